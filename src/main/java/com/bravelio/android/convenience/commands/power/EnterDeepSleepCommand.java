package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.HasEnterDeepSleepResponseListener;
import com.bravelio.android.convenience.targets.power.HasEnterDeepSleepWithTargetsCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the deep sleep command with a two-byte argument and reports each response or failure to
 * the registered listeners. Any response data is ignored.
 */
public class EnterDeepSleepCommand implements HasEnterDeepSleepCommand,
		HasEnterDeepSleepWithTargetsCommand, HasCommandListenerHandler {

	private List<HasEnterDeepSleepResponseListener> _enterDeepSleepResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain EnterDeepSleepCommand} class
	 * and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public EnterDeepSleepCommand(Toy toy) {
		_enterDeepSleepResponseListeners = new ArrayList<HasEnterDeepSleepResponseListener>();

		_toy = toy;
		// Both sendApiCommand calls below use this same pair of byte values, so keep them in step.
		_toy.registerApiCommand((byte) 19, (byte) 0x00, this);
	}

	/**
	 * Adds a listener for {@linkplain EnterDeepSleepCommand} response.
	 */
	@Override
	public void addEnterDeepSleepResponseListener(
			HasEnterDeepSleepResponseListener listener) {
		// Duplicates are skipped, so a listener is called at most once per response.
		if (!_enterDeepSleepResponseListeners.contains(listener)) {
			_enterDeepSleepResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain EnterDeepSleepCommand} response.
	 */
	@Override
	public void removeEnterDeepSleepResponseListener(
			HasEnterDeepSleepResponseListener listener) {
		_enterDeepSleepResponseListeners.remove(listener);
	}

	private void handleEnterDeepSleepResponse(byte[] response, long dataSize,
			byte sequence) {
		// Iterates over a copy so listeners can unregister themselves during the callback.
		List<HasEnterDeepSleepResponseListener> listeners = new ArrayList<HasEnterDeepSleepResponseListener>(
				_enterDeepSleepResponseListeners);

		for (HasEnterDeepSleepResponseListener l : listeners) {
			l.enterDeepSleepResponse(new ResponseStatus(sequence));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleEnterDeepSleepResponse(response, dataSize, sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasEnterDeepSleepResponseListener> listeners = new ArrayList<HasEnterDeepSleepResponseListener>(
				_enterDeepSleepResponseListeners);

		for (HasEnterDeepSleepResponseListener l : listeners) {
			// A failure goes to the same callback, with a status built from false and the failure
			// details.
			l.enterDeepSleepResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq));
		}
	}

	/**
	 * Sends the deep sleep command to the toy. The registered response
	 * listeners are notified when a response has been received.
	 * 
	 * @param decimalSeconds
	 *            Value sent as two bytes with the command
	 */
	@Override
	public void enterDeepSleep(short decimalSeconds) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(EnterDeepSleepCommand
						.toByteList(decimalSeconds));

		// The untargeted overload passes -1 in the slot where the targeted overload passes
		// targetDeviceIds.
		_toy.sendApiCommand((byte) 19, (byte) 0x00, bytes, (byte) -1);
	}

	/**
	 * Sends the deep sleep command to the toy. The registered response
	 * listeners are notified when a response has been received.
	 * 
	 * @param decimalSeconds
	 *            Value sent as two bytes with the command
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void enterDeepSleep(short decimalSeconds, byte targetDeviceIds) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(EnterDeepSleepCommand
						.toByteList(decimalSeconds));

		_toy.sendApiCommand((byte) 19, (byte) 0x00, bytes, targetDeviceIds);
	}

	/**
	 * Any short, including a negative one, is sent unchanged with no range check. The byte order
	 * comes from PrivateUtilities.convertShortToByte.
	 */
	static List<Byte> toByteList(short decimalSeconds) {
		List<Byte> responseBytes = new ArrayList<Byte>();
		responseBytes.addAll(PrivateUtilities.toByteList(PrivateUtilities
				.convertShortToByte(decimalSeconds)));
		return responseBytes;
	}
}
