package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook photo share content: the photos of one post.
 */
public final class SharePhotoContent {
    private final List<SharePhoto> m_photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        m_photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(photos));
    }

    /** Read by ShareDialog to describe the share. */
    public List<SharePhoto> getPhotos() {
        return m_photos;
    }

    public static final class Builder {
        private final List<SharePhoto> m_photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                m_photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(m_photos);
        }
    }
}
