/*
 * Callback for a list load: delivers the loaded items, reports failure, and signals completion.
 */
package com.soldaren.ui.video.local;

import java.util.List;

public interface ListCallback<T> {
	void onLoaded(List<T> result);
	void onFailed();
	void onFinished();
}
