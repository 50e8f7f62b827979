/*
 * Search callbacks: start, a suggestion string, and a result string paired with its key.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;

public interface SearchListener extends BaseListener {
    void onSearchStart() ;
    void onSuggest(String result) ;
    void onSearchResult(String key, String result) ;
}
