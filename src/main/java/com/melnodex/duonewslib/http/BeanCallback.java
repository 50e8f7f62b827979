package com.melnodex.duonewslib.http;

import com.melnodex.duonewslib.bean.BaseBean;

/**
 * JsonHttpListener calls these on the main thread with the parsed bean.
 */
public interface BeanCallback<T extends BaseBean> {

    void onSuccess(final T t);

    void onFailure();

    void onCancel();

}
