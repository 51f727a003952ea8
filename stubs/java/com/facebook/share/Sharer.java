package com.facebook.share;

/**
 * Stand-in for the Facebook sharer interface; only its result type is used.
 */
public interface Sharer {

    /** The outcome of a successful share: the id of the created post, may be null. */
    class Result {
        private final String m_postId;

        public Result(String postId) {
            m_postId = postId;
        }

        public String getPostId() {
            return m_postId;
        }
    }
}
