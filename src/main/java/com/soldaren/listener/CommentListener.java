/*
 * Observer callbacks for comments: a whole-list refresh without data, plus add, delete and update,
 * each carrying its CommentData.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.base.bean.CommentData;

public interface CommentListener extends BaseListener  {
    void onCommentsRefresh();
    void onCommentAdded(CommentData data);
    void onCommentDeleted(CommentData data);
    void onCommentUpdated(CommentData data);
}
