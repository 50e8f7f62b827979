// Stand-in for LikeButton's listener (com.like, a library not on Maven Central).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
