/*
 * Carries a board revision number to response listeners; the constructor sets it and getRevision
 * returns it unchanged.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public class GetBoardRevisionResponseListenerArgs implements HasGetBoardRevisionResponseListenerArgs {
	private short _revision;

	public short getRevision() {
		return _revision;
	}

	public GetBoardRevisionResponseListenerArgs(short revision) {
		_revision = revision;
	}
}
