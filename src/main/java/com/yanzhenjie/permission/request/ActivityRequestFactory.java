/*
 * Options.RequestFactory that builds a new ActivityRequest for each Source passed to create.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.Options;
import com.yanzhenjie.permission.source.Source;

public class ActivityRequestFactory implements Options.RequestFactory {

    @Override
    public Request create(Source source) {
        return new ActivityRequest(source);
    }
}
