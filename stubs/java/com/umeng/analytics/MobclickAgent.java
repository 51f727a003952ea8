package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics agent; only its scenario types are used here.
 */
public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL,
        E_DUM_GAME
    }
}
