/*
 * Options.RequestFactory that builds a new FallbackActivityRequest for each Source passed to
 * create.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.Options;
import com.yanzhenjie.permission.source.Source;

public class FallbackActivityRequestFactory implements Options.RequestFactory {

    @Override
    public Request create(Source source) {
        return new FallbackActivityRequest(source);
    }
}
