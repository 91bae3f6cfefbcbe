/*
 * Implemented by GetSkuCommand; getSku() sends with mask (byte) -1, and listeners receive the
 * parsed SKU string.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetSkuResponseListener;

public interface HasGetSkuCommand {
	void addGetSkuResponseListener(HasGetSkuResponseListener listener);
	void removeGetSkuResponseListener(HasGetSkuResponseListener listener);
	void getSku();
}
