package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.GetChargerStateResponseListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasGetChargerStateResponseListener;
import com.bravelio.android.convenience.targets.power.HasGetChargerStateWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests the charger state and passes the decoded enum value, or the failure, to the registered
 * listeners.
 */
public class GetChargerStateCommand implements
		HasGetChargerStateCommand, HasGetChargerStateWithTargetsCommand,
		HasCommandListenerHandler {

	private List<HasGetChargerStateResponseListener> _getChargerStateResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain GetChargerStateCommand} class
	 * and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public GetChargerStateCommand(Toy toy) {
		_getChargerStateResponseListeners = new ArrayList<HasGetChargerStateResponseListener>();

		_toy = toy;
		// Both sendApiCommand calls below use this same pair of byte values, so keep them in step.
		_toy.registerApiCommand((byte) 19, (byte) 0x1F, this);
	}

	/**
	 * Adds a listener for {@linkplain GetChargerStateCommand} response.
	 */
	@Override
	public void addGetChargerStateResponseListener(
			HasGetChargerStateResponseListener listener) {
		// Duplicates are skipped, so a listener is called at most once per response.
		if (!_getChargerStateResponseListeners.contains(listener)) {
			_getChargerStateResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain GetChargerStateCommand} response.
	 */
	@Override
	public void removeGetChargerStateResponseListener(
			HasGetChargerStateResponseListener listener) {
		_getChargerStateResponseListeners.remove(listener);
	}

	private void handleGetChargerStateResponse(byte[] response,
			long dataSize, byte sequence) {
		// A null or empty response returns early, so no listener is called.
		if (response == null || dataSize == 0) {
			return;
		}

		// Only the first byte is read, then mapped through ChargerStates.valueOf after
		// PrivateUtilities.toShort.
		byte[] stateIdBytes = Arrays.copyOfRange(response,
				0, 1);
		PowerEnums.ChargerStates state = PowerEnums.ChargerStates.valueOf(PrivateUtilities.toShort(stateIdBytes));

		List<HasGetChargerStateResponseListener> listeners = new ArrayList<HasGetChargerStateResponseListener>(
				_getChargerStateResponseListeners);

		for (HasGetChargerStateResponseListener l : listeners) {
			l.getChargerStateResponse(new ResponseStatus(sequence),
					new GetChargerStateResponseListenerArgs(state));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleGetChargerStateResponse(response, dataSize, sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasGetChargerStateResponseListener> listeners = new ArrayList<HasGetChargerStateResponseListener>(
				_getChargerStateResponseListeners);

		for (HasGetChargerStateResponseListener l : listeners) {
			// On failure the args object is null, so listeners must check the status before
			// reading it.
			l.getChargerStateResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq), null);
		}
	}

	/**
	 * Requests the current charger state. The registered response listeners
	 * are notified when a response has been received.
	 */

	@Override
	public void getChargerState() {
		// This request carries no payload, so null is passed as the data.
		_toy.sendApiCommand((byte) 19, (byte) 0x1F, null, (byte) -1);
	}

	/**
	 * Requests the current charger state. The registered response listeners
	 * are notified when a response has been received.
	 * 
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void getChargerState(byte targetDeviceIds) {
		_toy.sendApiCommand((byte) 19, (byte) 0x1F, null, targetDeviceIds);
	}
}
