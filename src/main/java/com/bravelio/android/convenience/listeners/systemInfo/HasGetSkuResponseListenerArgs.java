/*
 * Read-only view exposing the SKU of a reply as a string.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetSkuResponseListenerArgs {
	public String getSku();
}
