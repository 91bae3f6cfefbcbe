/*
 * Callback for SKU replies, given the response status and the SKU arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetSkuResponseListener {
	void getSkuResponse(HasResponseStatus status, HasGetSkuResponseListenerArgs args);
}
