/*
 * Contract for registering and removing MAC address reply listeners and issuing the request,
 * without a device mask.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetMacAddressResponseListener;

public interface HasGetMacAddressCommand {
	void addGetMacAddressResponseListener(HasGetMacAddressResponseListener listener);
	void removeGetMacAddressResponseListener(HasGetMacAddressResponseListener listener);
	void getMacAddress();
}
