/*
 * Callback for board revision replies: an implementer receives the response status together with
 * the revision arguments.
 */
package com.bravelio.android.convenience.listeners.systemInfo;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasGetBoardRevisionResponseListener {
	void getBoardRevisionResponse(HasResponseStatus status, HasGetBoardRevisionResponseListenerArgs args);
}
