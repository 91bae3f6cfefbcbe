/*
 * Holds a ping reply's short array and returns that same array reference through getData, without
 * copying it.
 */
package com.bravelio.android.convenience.listeners.apiAndShell;

public class PingResponseListenerArgs implements HasPingResponseListenerArgs {
	private short[] _data;
	
	public short[] getData() {
		return _data;
	}
	
	public PingResponseListenerArgs(short[] data) {
		_data = data;
	}	
}
