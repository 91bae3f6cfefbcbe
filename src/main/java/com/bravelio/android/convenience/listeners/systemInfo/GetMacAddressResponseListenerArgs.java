/*
 * Wraps a MAC address string for response listeners, stored without checks, so a null comes back
 * from getMacAddress as given.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public class GetMacAddressResponseListenerArgs implements HasGetMacAddressResponseListenerArgs {
	private String			_macAddress;

	@Override
	public String getMacAddress() {
		return _macAddress;
	}

	public GetMacAddressResponseListenerArgs(String macAddress) {
		_macAddress = macAddress;
	}
}
