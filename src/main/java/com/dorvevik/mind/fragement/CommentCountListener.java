package com.dorvevik.mind.fragement;

/**
 * Implemented by the host of ShopEvaluateFragment: told how many comments the last page held,
 * all of them and those with pictures.
 */
public interface CommentCountListener {

    void onCommentCountLoaded(int allCount, int imgCount);
}
