/*
 * Mutable model of one ring: scan data, connection bookkeeping (state, timeout handler, retry
 * count), attached listeners and its Toy. Each state change is logged. Equality and hashing use
 * nine of these fields and leave out the handler, retry count and listeners.
 */
package com.bravelio.jams.models

import android.os.Handler
import android.util.Log

import com.bravelio.android.convenience.Toy
import com.bravelio.android.convenience.commands.power.PowerEnums
import com.bravelio.jams.listeners.BatteryVoltageListener
import com.bravelio.jams.listeners.ColorPaletteListener
import com.bravelio.jams.listeners.FirmwareVersionListener
import com.bravelio.jams.listeners.MacAddressListener
import com.bravelio.jams.listeners.SleepListener

class Ring {
    var name: String? = null
    var macAddress: String? = null
    var rssi: Int? = null
    var firmwareVersion: FirmwareVersion? = null
    var lastSeenTime: Long = 0

    var connectionTimeoutHandler: Handler? = null
    var retryConnectionCount: Int = 0
    var batteryVoltageListener: BatteryVoltageListener? = null
    var macAddressListener: MacAddressListener? = null
    var sleepListener: SleepListener? = null
    var colorPaletteListener: ColorPaletteListener? = null
    var firmwareVersionListener: FirmwareVersionListener? = null
    var power: Int? = null

    /**
     * The setter stores the value first and then logs it, so the log line shows the new state next
     * to the ring's name.
     */
    var state: State = State.DISCONNECTED
        set(state) {
            field = state
            Log.i("RingsViewModel", "Ring: $name, state = $state")
        }

    var voltageState: PowerEnums.BatteryVoltageStates? = PowerEnums.BatteryVoltageStates.UNKNOWN
    var toy: Toy? = null


    /**
     * Rings are equal only when all nine compared fields match, so rings that differ only in
     * handler, retry count or listeners compare equal. The javaClass check also rejects null and
     * other types.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        val ring = other as Ring
        if (power != ring.power)
            return false
        if (name != ring.name)
            return false
        if (rssi != ring.rssi)
            return false
        if (state != ring.state)
            return false
        if (voltageState != ring.voltageState)
            return false
        if (firmwareVersion != ring.firmwareVersion)
            return false
        if (lastSeenTime != ring.lastSeenTime)
            return false
        if (toy != ring.toy)
            return false
        if (macAddress != ring.macAddress)
            return false
        return true
    }

    /**
     * Follows equals field for field, starting from power and folding in each value with 31, with
     * null counting as 0. For example, power 3 with a null name gives 93 after two steps. All
     * inputs are vars, so changing one moves the hash of a ring already held in a hash set or map.
     */
    override fun hashCode(): Int {
        var result = power ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (rssi ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + (voltageState?.hashCode() ?: 0)
        result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
        result = 31 * result + lastSeenTime.hashCode()
        result = 31 * result + (toy?.hashCode() ?: 0)
        result = 31 * result + (macAddress?.hashCode() ?: 0)
        return result
    }


    enum class State {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, ERROR, CORRUPT
    }

    enum class TapIntensity(val value: Int) {
        NO_TAP(0x00),
        SOFT_TAP(0x01),
        NORMAL_TAP(0x02)
    }
}
