/*
 * Wraps the short array from a color-identification report reply; the constructor keeps the
 * reference, and getIndexConfidenceByte returns that same array uncopied.
 */
package com.bravelio.android.convenience.listeners.io;

public class GetColorIdentificationReportResponseListenerArgs implements HasGetColorIdentificationReportResponseListenerArgs {
	private short[] _indexConfidenceByte;

	public short[] getIndexConfidenceByte() {
		return _indexConfidenceByte;
	}

	public GetColorIdentificationReportResponseListenerArgs(short[] indexConfidenceByte) {
		_indexConfidenceByte = indexConfidenceByte;
	}	
}
