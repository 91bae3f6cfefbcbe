package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.GetBatteryVoltageStateResponseListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateResponseListener;
import com.bravelio.android.convenience.targets.power.HasGetBatteryVoltageStateWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests the battery voltage state and passes the decoded enum value, or the failure, to the
 * registered listeners.
 */
public class GetBatteryVoltageStateCommand implements 
		HasGetBatteryVoltageStateCommand,
		HasGetBatteryVoltageStateWithTargetsCommand, HasCommandListenerHandler {

	private List<HasGetBatteryVoltageStateResponseListener> _getBatteryVoltageStateResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain GetBatteryVoltageStateCommand} class
	 * and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public GetBatteryVoltageStateCommand(Toy toy) {
		_getBatteryVoltageStateResponseListeners = new ArrayList<HasGetBatteryVoltageStateResponseListener>();

		_toy = toy;
		// Both sendApiCommand calls below use this same pair of byte values, so keep them in step.
		_toy.registerApiCommand((byte) 19, (byte) 0x17, this);
	}

	/**
	 * Adds a listener for {@linkplain GetBatteryVoltageStateCommand} response.
	 */
	@Override
	public void addGetBatteryVoltageStateResponseListener(
			HasGetBatteryVoltageStateResponseListener listener) {
		if (!_getBatteryVoltageStateResponseListeners.contains(listener)) {
			_getBatteryVoltageStateResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain GetBatteryVoltageStateCommand} response.
	 */
	@Override
	public void removeGetBatteryVoltageStateResponseListener(
			HasGetBatteryVoltageStateResponseListener listener) {
		_getBatteryVoltageStateResponseListeners.remove(listener);
	}

	private void handleGetBatteryVoltageStateResponse(byte[] response,
			long dataSize, byte sequence) {
		// A null or empty response returns early, so no listener is called.
		if (response == null || dataSize == 0) {
			return;
		}

		// Only the first byte is read. It is converted with PrivateUtilities.toShort and then
		// mapped through BatteryVoltageStates.valueOf.
		byte[] stateBytes = Arrays.copyOfRange(response,
				0, 1);
		PowerEnums.BatteryVoltageStates state = PowerEnums.BatteryVoltageStates.valueOf(
				PrivateUtilities.toShort(stateBytes));

		// Iterates over a copy so listeners can unregister themselves during the callback.
		List<HasGetBatteryVoltageStateResponseListener> listeners = new ArrayList<HasGetBatteryVoltageStateResponseListener>(
				_getBatteryVoltageStateResponseListeners);

		for (HasGetBatteryVoltageStateResponseListener l : listeners) {
			l.getBatteryVoltageStateResponse(new ResponseStatus(sequence),
					new GetBatteryVoltageStateResponseListenerArgs(state));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleGetBatteryVoltageStateResponse(response, dataSize, sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasGetBatteryVoltageStateResponseListener> listeners = new ArrayList<HasGetBatteryVoltageStateResponseListener>(
				_getBatteryVoltageStateResponseListeners);

		for (HasGetBatteryVoltageStateResponseListener l : listeners) {
			// On failure the args object is null, so listeners must check the status before
			// reading it.
			l.getBatteryVoltageStateResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq), null);
		}
	}

	/**
	 * Requests the current battery voltage state. The registered response
	 * listeners are notified when a response has been received.
	 */

	@Override
	public void getBatteryVoltageState() {
		// This request carries no payload, so null is passed as the data.
		_toy.sendApiCommand((byte) 19, (byte) 0x17, null, (byte) -1);

	}

	/**
	 * Requests the current battery voltage state. The registered response
	 * listeners are notified when a response has been received.
	 * 
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void getBatteryVoltageState(byte targetDeviceIds) {
		_toy.sendApiCommand((byte) 19, (byte) 0x17, null, targetDeviceIds);
	}
}
