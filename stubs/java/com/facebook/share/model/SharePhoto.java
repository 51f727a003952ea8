package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for a Facebook share photo: one bitmap to share.
 */
public final class SharePhoto {
    /**
     * Bitmap only, unlike the SDK photo, which also has a caption.
     */
    private final Bitmap m_bitmap;

    private SharePhoto(Bitmap bitmap) {
        m_bitmap = bitmap;
    }

    public static final class Builder {
        private Bitmap m_bitmap = null;

        public Builder setBitmap(Bitmap bitmap) {
            m_bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(m_bitmap);
        }
    }
}
