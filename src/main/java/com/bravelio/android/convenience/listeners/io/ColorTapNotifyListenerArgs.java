/*
 * Carries one color-tap notification's readings as shorts: red, green, blue, confidence,
 * classification id and tap intensity. The constructor sets them once, and they are read back
 * through the args interface.
 */
package com.bravelio.android.convenience.listeners.io;

public class ColorTapNotifyListenerArgs implements HasColorTapNotifyListenerArgs {
	private short _red;
	private short _green;
	private short _blue;
	private short _confidence;
	private short _colorClassificationId;
	private short _tapIntensity;
	
	@Override
	public short getRed() {
		return _red;
	}
	
	@Override
	public short getGreen() {
		return _green;
	}
	
	@Override
	public short getBlue() {
		return _blue;
	}
	
	@Override
	public short getConfidence() {
		return _confidence;
	}
	
	@Override
	public short getColorClassificationId() {
		return _colorClassificationId;
	}
	
	@Override
	public short getTapIntensity() {
		return _tapIntensity;
	}
	
	/**
	 * Arguments are stored in the same order the getters list them, and no range checks are made,
	 * so any short value passes through.
	 */
	public ColorTapNotifyListenerArgs(short red, short green, short blue, short confidence, short colorClassificationId, short tapIntensity) {
		_red = red;
		_green = green;
		_blue = blue;
		_confidence = confidence;
		_colorClassificationId = colorClassificationId;
		_tapIntensity = tapIntensity;
	}
	

}
