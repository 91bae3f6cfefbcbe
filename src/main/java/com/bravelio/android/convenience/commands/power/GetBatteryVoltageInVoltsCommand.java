package com.bravelio.android.convenience.commands.power;

import com.bravelio.android.convenience.HasCommandListenerHandler;
import com.bravelio.android.convenience.PrivateUtilities;
import com.bravelio.android.convenience.ResponseStatus;
import com.bravelio.android.convenience.Toy;
import com.bravelio.android.convenience.listeners.power.GetBatteryVoltageInVoltsResponseListenerArgs;
import com.bravelio.android.convenience.listeners.power.HasGetBatteryVoltageInVoltsResponseListener;
import com.bravelio.android.convenience.targets.power.HasGetBatteryVoltageInVoltsWithTargetsCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests a battery voltage reading of a chosen type and passes the decoded float, or the
 * failure, to the registered listeners.
 */
public class GetBatteryVoltageInVoltsCommand implements
		HasGetBatteryVoltageInVoltsCommand,
		HasGetBatteryVoltageInVoltsWithTargetsCommand,
		HasCommandListenerHandler {

	private List<HasGetBatteryVoltageInVoltsResponseListener> _getBatteryVoltageInVoltsResponseListeners;
	private Toy _toy;

	/**
	 * Creates a new instance of the {@linkplain GetBatteryVoltageInVoltsCommand} class
	 * and registers it with the toy.
	 * 
	 * @param toy
	 *            The toy the command is sent to.
	 */
	public GetBatteryVoltageInVoltsCommand(Toy toy) {
		_getBatteryVoltageInVoltsResponseListeners = new ArrayList<HasGetBatteryVoltageInVoltsResponseListener>();

		_toy = toy;
		// Both sendApiCommand calls below use this same pair of byte values, so keep them in step.
		_toy.registerApiCommand((byte) 19, (byte) 0x25, this);
	}

	/**
	 * Adds a listener for {@linkplain GetBatteryVoltageInVoltsCommand} response.
	 */
	@Override
	public void addGetBatteryVoltageInVoltsResponseListener(
			HasGetBatteryVoltageInVoltsResponseListener listener) {
		// Duplicates are skipped, so a listener is called at most once per response.
		if (!_getBatteryVoltageInVoltsResponseListeners.contains(listener)) {
			_getBatteryVoltageInVoltsResponseListeners.add(listener);
		}
	}

	/**
	 * Removes a listener for {@linkplain GetBatteryVoltageInVoltsCommand} response.
	 */
	@Override
	public void removeGetBatteryVoltageInVoltsResponseListener(
			HasGetBatteryVoltageInVoltsResponseListener listener) {
		_getBatteryVoltageInVoltsResponseListeners.remove(listener);
	}

	private void handleGetBatteryVoltageInVoltsResponse(byte[] response,
			long dataSize, byte sequence) {
		// A null or empty response returns early, so listeners get no callback at all, unlike a
		// failure, which always reaches them.
		if (response == null || dataSize == 0) {
			return;
		}

		// The voltage is the first four bytes read as a float, and any later bytes are ignored. If
		// the array is shorter than four bytes, Arrays.copyOfRange pads the missing bytes with
		// zeros.
		byte[] voltageBytes = Arrays.copyOfRange(response,
				0, 4);
		float voltage = PrivateUtilities.toFloat(voltageBytes);

		// Iterates over a copy so listeners can unregister themselves during the callback.
		List<HasGetBatteryVoltageInVoltsResponseListener> listeners = new ArrayList<HasGetBatteryVoltageInVoltsResponseListener>(
				_getBatteryVoltageInVoltsResponseListeners);

		for (HasGetBatteryVoltageInVoltsResponseListener l : listeners) {
			l.getBatteryVoltageInVoltsResponse(new ResponseStatus(sequence),
					new GetBatteryVoltageInVoltsResponseListenerArgs(voltage));
		}
	}

	@Override
	public void handleResponse(byte[] response, long dataSize, byte sequence) {
		handleGetBatteryVoltageInVoltsResponse(response, dataSize, sequence);
	}

	@Override
	public void handleFailure(byte responseCode, String responseInfo,
			byte seq) {

		List<HasGetBatteryVoltageInVoltsResponseListener> listeners = new ArrayList<HasGetBatteryVoltageInVoltsResponseListener>(
				_getBatteryVoltageInVoltsResponseListeners);

		for (HasGetBatteryVoltageInVoltsResponseListener l : listeners) {
			// On failure the args object is null, so listeners must check the status before
			// reading it.
			l.getBatteryVoltageInVoltsResponse(new ResponseStatus(false, responseCode,
					responseInfo, seq), null);
		}
	}

	/**
	 * Requests the battery voltage in Volts. The registered response listeners
	 * receive the voltage as a floating-point number when a response has been
	 * received.
	 * 
	 * @param batteryVoltageType
	 *            The type of voltage reading requested
	 */
	@Override
	public void getBatteryVoltageInVolts(
			PowerEnums.BatteryVoltageReadingTypes batteryVoltageType) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(GetBatteryVoltageInVoltsCommand
						.toByteList(batteryVoltageType));

		_toy.sendApiCommand((byte) 19, (byte) 0x25, bytes, (byte) -1);
	}

	/**
	 * Requests the battery voltage in Volts. The registered response listeners
	 * receive the voltage as a floating-point number when a response has been
	 * received.
	 * 
	 * @param batteryVoltageType
	 *            The type of voltage reading requested
	 * @param targetDeviceIds
	 *            The target device IDs
	 */
	@Override
	public void getBatteryVoltageInVolts(
			PowerEnums.BatteryVoltageReadingTypes batteryVoltageType, byte targetDeviceIds) {
		byte[] bytes = PrivateUtilities
				.unwrapByteList(GetBatteryVoltageInVoltsCommand
						.toByteList(batteryVoltageType));

		_toy.sendApiCommand((byte) 19, (byte) 0x25, bytes, targetDeviceIds);
	}

	/**
	 * The reading type is sent as one byte cast from the enum's index.
	 */
	static List<Byte> toByteList(PowerEnums.BatteryVoltageReadingTypes batteryVoltageType) {
		List<Byte> responseBytes = new ArrayList<Byte>();
		responseBytes.addAll(PrivateUtilities.toByteList((byte) batteryVoltageType.getIndex()));
		return responseBytes;
	}
}
