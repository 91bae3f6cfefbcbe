/*
 * Asks the toy for three battery voltage threshold values and hands them to registered listeners.
 * The constructor registers this object under device 19, command 0x26, and the two request methods
 * send that same pair with no payload. A successful reply reaches handleResponse, which reads
 * three floats; a failed one reaches handleFailure, which passes listeners a failed status and
 * null arguments.
 */
package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.GetBatteryVoltageStateThresholdsResponseListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageStateThresholdsResponseListener;
import com.bravelio.android.convenience.targets.power.HasGetBatteryVoltageStateThresholdsWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetBatteryVoltageStateThresholdsCommand implements 
		HasGetBatteryVoltageStateThresholdsCommand,
		HasGetBatteryVoltageStateThresholdsWithTargetsCommand,
		HasCommandListenerHandler {

	/**
	 * Kept free of duplicates by the add method; read only through copies while listeners are
	 * notified.
	 */
	private List<HasGetBatteryVoltageStateThresholdsResponseListener> _getBatteryVoltageStateThresholdsResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain GetBatteryVoltageStateThresholdsCommand}
	 * class and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public GetBatteryVoltageStateThresholdsCommand(Toy toy) {
		_getBatteryVoltageStateThresholdsResponseListeners = new ArrayList<HasGetBatteryVoltageStateThresholdsResponseListener>();

		_toy = toy;
		// The device and command bytes here must match the ones the request methods send.
		_toy.registerApiCommand((byte) 19, (byte) 0x26, this);
	}

	/**
	 * Adds a listener for {@linkplain GetBatteryVoltageStateThresholdsCommand} response.
	 */
	@Override
	public void addGetBatteryVoltageStateThresholdsResponseListener(
			HasGetBatteryVoltageStateThresholdsResponseListener listener) {
		// The contains check means adding the same listener twice still notifies it once per
		// response.
		if (!_getBatteryVoltageStateThresholdsResponseListeners
				.contains(listener)) {
			_getBatteryVoltageStateThresholdsResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain GetBatteryVoltageStateThresholdsCommand} response.
	 */
	@Override
	public void removeGetBatteryVoltageStateThresholdsResponseListener(
			HasGetBatteryVoltageStateThresholdsResponseListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		_getBatteryVoltageStateThresholdsResponseListeners.remove(listener);
	}

	private void handleGetBatteryVoltageStateThresholdsResponse(
			byte[] response, long dataSize, byte sequence) {
		// A null or empty reply notifies no listener at all, not even with a failed status.
		if (response == null || dataSize == 0) {
			return;
		}

		// The reply holds three 4-byte floats in a row at offsets 0, 4 and 8, so a full reply is
		// 12 bytes.
		byte[] threshold1Bytes = Arrays.copyOfRange(response,
				0, 4);
		float threshold1 = PrivateUtilities.toFloat(threshold1Bytes);

		// With a 6-byte reply, the second copy pads bytes 6 and 7 with zeros, and the third copy,
		// which starts at 8, throws because copyOfRange rejects a start past the array's end.
		int byteIndex = threshold1Bytes.length;

		byte[] threshold2Bytes = Arrays.copyOfRange(response,
				byteIndex, byteIndex + 4);
		float threshold2 = PrivateUtilities.toFloat(threshold2Bytes);

		byteIndex += threshold2Bytes.length;

		byte[] threshold3Bytes = Arrays.copyOfRange(response,
				byteIndex, byteIndex + 4);
		float threshold3 = PrivateUtilities.toFloat(threshold3Bytes);

		byteIndex += threshold3Bytes.length;

		// Notifying from a copy lets a listener add or remove listeners during its callback
		// without breaking the loop.
		List<HasGetBatteryVoltageStateThresholdsResponseListener> listeners = new ArrayList<HasGetBatteryVoltageStateThresholdsResponseListener>(
				_getBatteryVoltageStateThresholdsResponseListeners);

		for (HasGetBatteryVoltageStateThresholdsResponseListener l : listeners) {
			l.getBatteryVoltageStateThresholdsResponse(new ResponseStatus(sequence),
					new GetBatteryVoltageStateThresholdsResponseListenerArgs(
							threshold1, threshold2, threshold3));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleGetBatteryVoltageStateThresholdsResponse(response, dataSize,
				sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasGetBatteryVoltageStateThresholdsResponseListener> listeners = new ArrayList<HasGetBatteryVoltageStateThresholdsResponseListener>(
				_getBatteryVoltageStateThresholdsResponseListeners);

		for (HasGetBatteryVoltageStateThresholdsResponseListener l : listeners) {
			// Listeners must check the status first, because the argument object is null on
			// failure.
			l.getBatteryVoltageStateThresholdsResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq), null);
		}
	}

	/**
	 * Requests the battery voltage state thresholds. The registered response
	 * listeners receive three floating-point threshold values when a response
	 * has been received.
	 */

	@Override
	public void getBatteryVoltageStateThresholds() {
		_toy.sendApiCommand((byte) 19, (byte) 0x26, null, (byte) -1);

	}

	/**
	 * Requests the battery voltage state thresholds. The registered response
	 * listeners receive three floating-point threshold values when a response
	 * has been received.
	 * 
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void getBatteryVoltageStateThresholds(byte targetDeviceIds) {
		// Differs from the overload above only in passing the caller's target byte instead of -1.
		_toy.sendApiCommand((byte) 19, (byte) 0x26, null, targetDeviceIds);
	}
}
