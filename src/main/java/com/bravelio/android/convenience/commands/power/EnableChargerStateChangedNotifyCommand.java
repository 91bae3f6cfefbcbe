package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasEnableChargerStateChangedNotifyResponseListener;
import com.bravelio.android.convenience.targets.power.HasEnableChargerStateChangedNotifyWithTargetsCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the request to turn charger state changed notifications on or off and reports each
 * response or failure to the registered listeners. The response payload is never read, so
 * listeners only get the sequence.
 */
public class EnableChargerStateChangedNotifyCommand implements
		HasEnableChargerStateChangedNotifyCommand,
		HasEnableChargerStateChangedNotifyWithTargetsCommand,
		HasCommandListenerHandler {

	private List<HasEnableChargerStateChangedNotifyResponseListener> _enableChargerStateChangedNotifyResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain EnableChargerStateChangedNotifyCommand} class
	 * and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public EnableChargerStateChangedNotifyCommand(Toy toy) {
		_enableChargerStateChangedNotifyResponseListeners = new ArrayList<HasEnableChargerStateChangedNotifyResponseListener>();

		_toy = toy;
		// Both sendApiCommand calls below use this same pair of byte values, so change all three
		// together.
		_toy.registerApiCommand((byte) 19, (byte) 0x20, this);
	}

	/**
	 * Adds a listener for {@linkplain EnableChargerStateChangedNotifyCommand} response.
	 */
	@Override
	public void addEnableChargerStateChangedNotifyResponseListener(
			HasEnableChargerStateChangedNotifyResponseListener listener) {
		// A listener already in the list is not added again, so each one is called once per
		// response.
		if (!_enableChargerStateChangedNotifyResponseListeners
				.contains(listener)) {
			_enableChargerStateChangedNotifyResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain EnableChargerStateChangedNotifyCommand} response.
	 */
	@Override
	public void removeEnableChargerStateChangedNotifyResponseListener(
			HasEnableChargerStateChangedNotifyResponseListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		_enableChargerStateChangedNotifyResponseListeners.remove(listener);
	}

	private void handleEnableChargerStateChangedNotifyResponse(
			byte[] response, long dataSize, byte sequence) {
		// Iterates over a copy so a listener can add or remove listeners from its callback without
		// a ConcurrentModificationException on the live list.
		List<HasEnableChargerStateChangedNotifyResponseListener> listeners = new ArrayList<HasEnableChargerStateChangedNotifyResponseListener>(
				_enableChargerStateChangedNotifyResponseListeners);

		for (HasEnableChargerStateChangedNotifyResponseListener l : listeners) {
			l.enableChargerStateChangedNotifyResponse(new ResponseStatus(sequence));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleEnableChargerStateChangedNotifyResponse(response, dataSize,
				sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasEnableChargerStateChangedNotifyResponseListener> listeners = new ArrayList<HasEnableChargerStateChangedNotifyResponseListener>(
				_enableChargerStateChangedNotifyResponseListeners);

		for (HasEnableChargerStateChangedNotifyResponseListener l : listeners) {
			// Failures reach the same callback as successes, with a status built from false, the
			// response code, the info and the sequence.
			l.enableChargerStateChangedNotifyResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq));
		}
	}

	/**
	 * Enables or disables the charger state changed notifications. The
	 * registered response listeners are notified when a response has been
	 * received.
	 * 
	 * @param state
	 *            Boolean enabling or disabling notifications
	 */
	@Override
	public void enableChargerStateChangedNotify(boolean state) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(EnableChargerStateChangedNotifyCommand
						.toByteList(state));

		// The untargeted overload passes -1 in the slot where the targeted overload passes
		// targetDeviceIds.
		_toy.sendApiCommand((byte) 19, (byte) 0x20, bytes, (byte) -1);
	}

	/**
	 * Enables or disables the charger state changed notifications. The
	 * registered response listeners are notified when a response has been
	 * received.
	 * 
	 * @param state
	 *            Boolean enabling or disabling notifications
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void enableChargerStateChangedNotify(boolean state,
			byte targetDeviceIds) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(EnableChargerStateChangedNotifyCommand
						.toByteList(state));

		_toy.sendApiCommand((byte) 19, (byte) 0x20, bytes, targetDeviceIds);
	}

	/**
	 * Always one byte: true gives 0x01 and false gives 0x00.
	 */
	static List<Byte> toByteList(boolean state) {
		List<Byte> responseBytes = new ArrayList<Byte>();
		responseBytes.add((byte) (state ? 0x01 : 0x00));
		return responseBytes;
	}
}
