/*
 * Wraps a SKU string for response listeners; the constructor stores it without checks, so a null
 * returns as given.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public class GetSkuResponseListenerArgs implements HasGetSkuResponseListenerArgs {
	private String			_sku;
	
	@Override
	public String getSku() {
		return _sku;
	}

	public GetSkuResponseListenerArgs(String sku) {
		_sku = sku;
	}

}
