/*
 * Contract for adding and removing board-revision reply listeners and sending the request;
 * getBoardRevision takes no device mask argument.
 */
package com.bravelio.android.convenience.commands.systemInfo;

import com.bravelio.android.convenience.listeners.systemInfo.HasGetBoardRevisionResponseListener;

public interface HasGetBoardRevisionCommand {
	void addGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener);
	void removeGetBoardRevisionResponseListener(HasGetBoardRevisionResponseListener listener);
	void getBoardRevision();
}
