/*
 * Carries a three-part main application version to response listeners, set only through the
 * constructor.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

public class GetMainAppVersionResponseListenerArgs implements HasGetMainAppVersionResponseListenerArgs {
	private int		_major;
	private int		_minor;
	private int		_revision;

	@Override
	public int getMajor() {
		return _major;
	}

	@Override
	public int getMinor() {
		return _minor;
	}

	@Override
	public int getRevision() {
		return _revision;
	}
	
	/**
	 * Parameter order is major, minor, revision; there is no range check, so any int, even a
	 * negative one, is returned as passed.
	 */
	public GetMainAppVersionResponseListenerArgs(int major, int minor, int revision) {
		_major = major;
		_minor = minor;
		_revision = revision;
	}
}
