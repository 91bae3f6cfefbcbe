/*
 * Wraps an int stats identifier for response listeners; the constructor sets it and getStatsId
 * returns it unchanged.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public class GetStatsIdResponseListenerArgs implements HasGetStatsIdResponseListenerArgs {
	private int			_statsId;
	
	@Override
	public int getStatsId() {
		return _statsId;
	}

	public GetStatsIdResponseListenerArgs(int statsId) {
		_statsId = statsId;
	}

}
