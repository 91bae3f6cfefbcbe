/*
 * Read-only view exposing the MAC address of a reply as a string.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public interface HasGetMacAddressResponseListenerArgs {
	public String getMacAddress();
}
