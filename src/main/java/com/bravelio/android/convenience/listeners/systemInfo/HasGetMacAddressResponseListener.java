/*
 * Callback for MAC address replies, given the response status and the address arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetMacAddressResponseListener {
	void getMacAddressResponse(HasResponseStatus status, HasGetMacAddressResponseListenerArgs args);
}
