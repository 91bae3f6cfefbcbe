/*
 * Wraps the short array from an active-palette reply and hands the same array reference back from
 * getRgbIndexBytes, without copying it.
 */
package com.bravelio.android.convenience.listeners.io;

public class GetActiveColorPaletteResponseListenerArgs implements HasGetActiveColorPaletteResponseListenerArgs {
	private short[] _rgbIndexBytes;
	
	public short[] getRgbIndexBytes() {
		return _rgbIndexBytes;
	}
	
	public GetActiveColorPaletteResponseListenerArgs(short[] rgbIndexBytes) {
		_rgbIndexBytes = rgbIndexBytes;
	}	

}
