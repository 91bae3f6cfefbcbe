/*
 * Implemented by GetStatsIdCommand; getStatsId() sends with mask (byte) -1, and listeners receive
 * a two-byte stats ID.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetStatsIdResponseListener;

public interface HasGetStatsIdCommand {
	void addGetStatsIdResponseListener(HasGetStatsIdResponseListener listener);
	void removeGetStatsIdResponseListener(HasGetStatsIdResponseListener listener);
	void getStatsId();
}
