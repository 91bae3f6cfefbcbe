/*
 * Callback contract for a ping reply, receiving the reply status and its argument object.
 */
package com.bravelio.android.convenience.listeners.apiAndShell;

import com.bravelio.android.convenience.HasResponseStatus;

public interface HasPingResponseListener {
	void pingResponse(HasResponseStatus status, HasPingResponseListenerArgs args);
}
