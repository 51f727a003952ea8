/*
 * Holds the state every ad unit shares: the load, ready, broken and shown flags, the unit ID
 * assigned at show time, the placement, the log tag, the ad type and the context. Subclasses
 * override destroy and onRestart, which do nothing here.
 */
package com.ralvemex.lib.ads;

import android.content.Context;

public class AdsBaseUnit {
    protected boolean       m_isInLoad              = false;
    protected boolean       m_isReady               = false;
    protected boolean       m_isBroken              = false;
    protected boolean       m_isInShown             = false;
    protected int           m_unitID                = 0;
    protected String        m_placementID           = null;
    protected String        m_logTag                = "";
    /**
     * Starts as Video. Subclasses set their own type, and banners use Other.
     */
    protected AdsGroupController.AdsType m_adsType          = AdsGroupController.AdsType.Video;
    protected boolean       m_isCompleted           = false;
    protected Context       m_context               = null;

    public String getPlacementID() {
        return m_placementID;
    }

    public void destroy(){

    }

    public void onRestart(){

    }
}
