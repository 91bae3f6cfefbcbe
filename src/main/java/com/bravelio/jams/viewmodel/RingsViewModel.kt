/*
 * Tracks the rings that ToyBox discovers and keeps them in one LiveData list of Ring models,
 * driving each ring through connecting, setup, sleep, disconnect and firmware update. Scan results
 * reach toyFound, which adds or refreshes rings; connectRing marks a target and starts scanning,
 * and the scan hit calls connect. toyReady then attaches the toy and requests MAC address, battery
 * and firmware version, and didGetMainAppVersion marks the ring CONNECTED and either flags an
 * update or runs setup. updateFirmware saves the connected rings, puts the others away and arms a
 * timeout watchdog; firmwareUpdateFinished or firmwareUpdateFailed reconnect the saved rings. The
 * rings list is changed in place and republished through notifyRingsUpdated, and
 * ringsToAutoConnect lives in the companion object.
 */
package com.bravelio.jams.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.util.Log

import com.bravelio.android.convenience.HasToyBoxListener
import com.bravelio.android.convenience.Toy
import com.bravelio.android.convenience.ToyBox
import com.bravelio.android.convenience.ToyFilter
import com.bravelio.android.convenience.commands.io.IoEnums.SpecdrumsColorPaletteIndicies
import com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates
import com.bravelio.android.convenience.enums.FirmwareUpdatePath
import com.bravelio.android.convenience.toys.SpecdrumsToy
import com.bravelio.jams.listeners.BatteryVoltageListener
import com.bravelio.jams.listeners.ColorPaletteListener
import com.bravelio.jams.listeners.FirmwareVersionListener
import com.bravelio.jams.listeners.MacAddressListener
import com.bravelio.jams.listeners.SleepListener
import com.bravelio.jams.listeners.BravelioFirmwareUpdateListener
import com.bravelio.jams.listeners.TapNotifyListener
import com.bravelio.jams.models.ColorIdentificationReportItem
import com.bravelio.jams.models.ColorPalette
import com.bravelio.jams.models.Ring
import com.bravelio.jams.models.Tap
import com.bravelio.jams.utils.Constants
import com.bravelio.jams.utils.Run

import java.util.Calendar

/**
 * Receives every ToyBox callback once init registers it, and applicationDidBecomeActive registers
 * it again; ring lookups everywhere go by name through the shared rings list.
 */
class RingsViewModel(application: Application) : AndroidViewModel(application), HasToyBoxListener {

    companion object {
        const val TAG = "RingsViewModel"
        /**
         * Kept in the companion object, so it outlives any one view model and is shared by all
         * instances. updateFirmware and applicationWillResignActive fill it;
         * firmwareUpdateFinished, firmwareUpdateFailed and applicationDidBecomeActive reconnect
         * its rings and then clear it.
         */
        var ringsToAutoConnect: ArrayList<Ring> = arrayListOf()
    }

    interface DisconnectHandlerListener {
        fun disconnectLowBattery()
    }

    /**
     * Must be assigned before a connected ring reports LOW or CRITICAL battery, because
     * didBatteryVoltageChange calls it then; an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var disconnectHandler: DisconnectHandlerListener

    /**
     * connect sets this to true, and the two firmware update outcome methods set it back to false.
     */
    var tryConnecting: Boolean = false

    /**
     * The single list of known rings. It is mutated in place, so observers only see a change after
     * notifyRingsUpdated reposts it.
     */
    var rings = MutableLiveData<ArrayList<Ring>>()
    var isLookingForRings = MutableLiveData<Boolean>()
    var colorIdentificationReport: MutableLiveData<ArrayList<ColorIdentificationReportItem>> = MutableLiveData()
    var latestTap: MutableLiveData<Tap> = MutableLiveData()
    /**
     * Holds the ring currently offered for a firmware update. retryFirmwareUpdate reads its name,
     * and toyCorrupt skips a ring that already sits here.
     */
    var needsFirmwareUpdate: MutableLiveData<Ring> = MutableLiveData()
    var needsPlugRingIn: MutableLiveData<Ring> = MutableLiveData()
    var connectingRingFailed: MutableLiveData<Ring> = MutableLiveData()
    /**
     * Holds the ring being flashed. While isUpdatingFirmware matches it, didSleep and toyPutAway
     * skip their disconnect handling. firmwareUpdateFinished clears it only after a 10 second
     * delay.
     */
    private var updatingFirmwareRing: Ring? = null
    /**
     * Set whenever the firmware is out of date, whatever the battery level, so that
     * didBatteryVoltageChange can offer the update later once the battery reports OK.
     */
    private var internalNeedsFirmwareUpdate:Ring? = null
    var toyFilter:ToyFilter
    var colorPalette: ColorPalette? = null

    var bravelioFirmwareUpdateListener = BravelioFirmwareUpdateListener()
    var onFirmwareUpdateListener: OnFirmwareUpdateListener? = null
    /**
     * Timeout watchdog for an update. Every progress report reposts it, so the update fails only
     * after FIRMWARE_UPDATE_TIMEOUT passes with no progress.
     */
    private val firmwareUpdateHandler = Handler()

    /**
     * Set when an update finishes. If that ring comes back through toyReady, the listener gets
     * onSuccess; if toyPutAway sees it first, the listener gets onFailed.
     */
    var controllingToRing: Ring? = null
    /**
     * The ring that connectRing is waiting for. toyFound compares scan results to its name. It is
     * replaced with a fresh Ring() once the connection completes or times out.
     */
    var connectingToRing = Ring()
    /**
     * connectRing replaces this with the handler from Run.after. Clearing its callbacks in
     * toyReady and didGetMainAppVersion cancels the connect timeout.
     */
    var connectionHandler = Handler()

    var disconnectingFromRing = Ring()

    var disconnectionHandler = Handler()

    /**
     * Built again on every read as a new filtered list, so changing it never touches rings. It is
     * null only when rings holds no list.
     */
    var connectedRings: ArrayList<Ring>? = null
        get() {
            return rings.value?.filter { it.state == Ring.State.CONNECTED }?.toCollection(arrayListOf<Ring>())
        }

    /**
     * The empty list is set before registering as listener so that callbacks which add rings
     * always find a list. The same toyFilter object is passed to both lookForToys and
     * stopLookingForToys.
     */
    init {
        rings.value = arrayListOf()

        ToyBox.getToyBox().addListener(this)
        val toysToSearchFor = arrayOfNulls<String>(1)
        toysToSearchFor[0] = "SD"
        toyFilter = ToyFilter()
        toyFilter.filterTypes(toysToSearchFor)
    }

    /**
     * Uses postValue so that scanning can be started from any thread.
     */
    fun startLookingForRings() {
        val toyBox = ToyBox.getToyBox()
        toyBox?.lookForToys(toyFilter)

        isLookingForRings.postValue(true)

        Log.i(TAG, "startLookingForRings")
    }

    fun stopLookingForRings() {
        val toyBox = ToyBox.getToyBox()
        toyBox?.stopLookingForToys(toyFilter)

        isLookingForRings.postValue(false)

        Log.i(TAG, "stopLookingForRings")
    }

    /**
     * Clears connectingRingFailed even when the name is unknown. A ring that is already CONNECTED
     * is left alone. If ToyBox still holds the toy and the ring is not DISCONNECTED, toyReady
     * replays the ready steps directly. Otherwise ConnectRingRunnable is posted after 300 ms.
     */
    fun connect(name: String) {
        tryConnecting = true

        connectingRingFailed.postValue(null)

        val ring = getRing(name) ?: return

        if (ring.state == Ring.State.CONNECTED) {
            return
        }

        if (ring.state != Ring.State.DISCONNECTED && ToyBox.getToyBox().toyConnected(ring.name) && ring.toy != null) {
            toyReady(ring.toy)
            return
        }

        Log.i(TAG, "connect: ${ring.name}")

        Handler().postDelayed(ConnectRingRunnable(name), 300)
    }

    /**
     * Resets the ring's retry count and cancels any pending callbacks on its connection timeout
     * handler before dropping that handler.
     */
    private fun stopConnectionRetryHandler(name:String) {
        var ring = getRing(name)
        ring?.retryConnectionCount = 0
        ring?.connectionTimeoutHandler?.removeCallbacksAndMessages(null)
        ring?.connectionTimeoutHandler = null
    }

    /**
     * Only marks the ring DISCONNECTING and asks it to sleep; putting the toy away happens in
     * didSleep. A ring without a toy stays DISCONNECTING until toyFound resets it. The list is
     * republished in every case.
     */
    fun disconnect(name: String) {
        getRing(name) ?: return

        if (getRing(name)?.state != Ring.State.DISCONNECTED) {
            Log.i(TAG, "disconnect: $name")

            getRing(name)?.state = Ring.State.DISCONNECTING

            val toy = getRing(name)?.toy
            if (toy != null) {
                sleep(name)
                stopConnectionRetryHandler(name)
            }
        }

        notifyRingsUpdated()
    }

    private fun sleep(name: String) {
        val ring = getRing(name) ?:return

        Log.d(TAG, "Sleep ring: $name")
        (ring.toy as? SpecdrumsToy)?.sleep()
    }

    /**
     * A ring that was being flashed is ignored entirely. Only a ring in DISCONNECTING is put away;
     * for any other ring the sleep just refreshes lastSeenTime.
     */
    fun didSleep(name: String) {
        val ring = getRing(name) ?: return

        Log.d(TAG, "Did sleep ring: $name")

        if (isUpdatingFirmware(ring)) return

        if (ring.state == Ring.State.DISCONNECTING) {
            ToyBox.getToyBox().putAwayToy(name)
        }

        updateLastSeenTime(name)
        notifyRingsUpdated()
    }

    /**
     * The listener is stored on the ring so that removeListeners can detach it from all three
     * sleep events.
     */
    private fun setupSleepListener(name: String) {
        val ring = getRing(name) ?:return
        val toy = ring.toy as? SpecdrumsToy ?: return

        Log.i(TAG, "setup sleep listener: $name")

        val listener = SleepListener()
        listener.ring = ring
        listener.ringsViewModel = this
        ring.sleepListener = listener
        toy.addWillSleepNotifyListener(listener)
        toy.addDidSleepNotifyListener(listener)
        toy.addEnterDeepSleepResponseListener(listener)
    }

    /**
     * Drops the ring from the list at once rather than waiting for a callback. The retry handler
     * is stopped even when the ring has no Specdrums toy.
     */
    fun enterDeepSleep(name: String) {
        val ring = getRing(name) ?: return
        val toy = ring.toy as? SpecdrumsToy

        if (toy != null) {
            toy.enterDeepSleep(0)

            rings.value?.remove(ring)

            notifyRingsUpdated()
        }

        stopConnectionRetryHandler(name)

        Log.d(TAG, "Enter deep sleep ring: $name")
    }

    /**
     * The listener is kept on the ring so removeListeners can detach it; the request itself is
     * sent only after the listener is added.
     */
    private fun getMacAddress(name: String) {
        val ring = getRing(name) ?: return
        val toy = ring.toy as? SpecdrumsToy ?: return

        Log.i(TAG, "getMacAddress: ${ring.name}")

        val listener = MacAddressListener()
        listener.ring = ring
        listener.ringsViewModel = this
        ring.macAddressListener = listener
        toy.addGetMacAddressResponseListener(listener)

        toy.getMacAddress()
    }

    /**
     * The listener is registered before getMainAppVersion is sent and kept on the ring so
     * removeListeners can detach it.
     */
    private fun getFirmwareVersion(name: String) {
        val ring = getRing(name) ?: return
        val toy = ring.toy as? SpecdrumsToy ?: return

        Log.i(TAG, "getFirmwareVersion: $name")

        val listener = FirmwareVersionListener()
        listener.ring = ring
        listener.ringsViewModel = this
        ring.firmwareVersionListener = listener
        toy.addGetMainAppVersionResponseListener(listener)

        toy.getMainAppVersion()
    }

    /**
     * CORRUPT is accepted because toyCorrupt puts a ring into that state and offers it through
     * needsFirmwareUpdate.
     */
    fun canUpdateFirmware(name: String):Boolean {
        val ring = getRing(name) ?: return false

        return ring.state == Ring.State.CONNECTED
                || ring.state == Ring.State.CONNECTING
                || ring.state == Ring.State.CORRUPT
    }

    /**
     * Scanning stops and the ring is marked as updating before the latest firmware file is loaded.
     * If the file exists, the connected rings are saved for reconnection and their listeners
     * detached. The file is then handed to the control under the NORDIC path and the update
     * started. Every other ring is put away, progress 0 is reported and the watchdog is armed. A
     * missing file goes straight to firmwareUpdateFailed. A toy that is not a SpecdrumsToy makes
     * this a no-op.
     */
    fun updateFirmware(name: String) {
        var ring = getRing(name) ?: return

        Log.d(TAG, "update firmware for: $name}")

        val toy = ring.toy

        if (toy is SpecdrumsToy) {

            stopLookingForRings()

            updatingFirmwareRing = ring

            bravelioFirmwareUpdateListener.ringsViewModel = this

            var context = getApplication<Application>()

            var latestVersion = FirmwareViewModel.getLatestFirmwareVersion(context)
            var file = FirmwareViewModel.getFirmwareFile(context, latestVersion)

            if (file.exists()) {
                ringsToAutoConnect.clear()
                connectedRings?.forEach {
                    ringsToAutoConnect.add(it)
                    removeListeners(it)
                }

                bravelioFirmwareUpdateListener.onFirmwareUpdateListener = onFirmwareUpdateListener

                var firmwareUpdateControl = toy.firmwareUpdateControl
                firmwareUpdateControl.addListener(bravelioFirmwareUpdateListener)

                var paths = firmwareUpdateControl.paths
                paths[FirmwareUpdatePath.NORDIC] = file.absolutePath
                firmwareUpdateControl.start()

                // Other rings are put away only after start() has been called. The updating ring
                // itself stays, and toyPutAway ignores it while isUpdatingFirmware matches.
                rings.value?.map { it.name }?.forEach {
                    if (it != ring.name) {
                        ToyBox.getToyBox().putAwayToy(it)
                    }
                }

                onFirmwareUpdateListener?.onProgressMade(0)

                firmwareUpdateHandler?.postDelayed(Runnable {
                    Log.d(TAG, "firmwareUpdateHandler fired")
                    timeOutFirmwareUpdate(toy)
                }, Constants.FIRMWARE_UPDATE_TIMEOUT)
            } else {
                firmwareUpdateFailed()
            }
        }
    }

    /**
     * Cancels the control and reports onFailed, then runs the same cleanup as any other failure.
     */
    private fun timeOutFirmwareUpdate(toy: SpecdrumsToy) {
        Log.d(TAG, "timeOutFirmwareUpdate")

        var control = toy.firmwareUpdateControl
        control.cancel()

        onFirmwareUpdateListener?.onFailed()

        firmwareUpdateFailed()
    }

    private fun cancelFirmwareUpdateTimeout() {
        firmwareUpdateHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Does nothing when no ring is offered. Otherwise updateFirmware looks the ring up again by
     * name.
     */
    fun retryFirmwareUpdate() {
        needsFirmwareUpdate.value?.name?.let {
            updateFirmware(it)
        }
    }

    /**
     * controllingToRing is read from needsFirmwareUpdate before that value is cleared, so toyReady
     * can later report success. The updated ring stays marked for 10 s, so put-away and sleep
     * events in that window are ignored. Saved rings other than the updated one are reconnected,
     * scanning restarts and the watchdog is cancelled.
     */
    fun firmwareUpdateFinished() {
        Log.d(TAG, "firmwareUpdateFinished")

        controllingToRing = needsFirmwareUpdate.value

        needsFirmwareUpdate.postValue(null)
        internalNeedsFirmwareUpdate = null

        tryConnecting = false

        rings.value?.forEach {
            if (isUpdatingFirmware(it)) {
                Handler().postDelayed({
                    updatingFirmwareRing = null

                    notifyRingsUpdated()
                }, 10000)
            }
        }

        ringsToAutoConnect.forEach {
            if (!isUpdatingFirmware(it)) {
                it.name?.let { ringName -> connect(ringName) }
            }
        }
        ringsToAutoConnect.clear()

        startLookingForRings()

        notifyRingsUpdated()

        cancelFirmwareUpdateTimeout()
    }

    /**
     * When a ring was offered, the connect timeout is cancelled and the update mark is cleared
     * before toyPutAway runs. toyPutAway therefore resets that ring instead of ignoring it. The
     * remaining saved rings are then reconnected, except the failed one.
     */
    fun firmwareUpdateFailed() {
        Log.d(TAG, "firmwareUpdateFailed")

        var name = needsFirmwareUpdate.value?.name

        if (name != null) {
            connectionHandler?.removeCallbacksAndMessages(null)

            updatingFirmwareRing = null

            tryConnecting = false

            toyPutAway(name)
        }

        ringsToAutoConnect.forEach {
            Log.d(TAG, "ring: $it to auto connect")
            if (!isUpdatingFirmware(it)) {
                it.name?.let { ringName ->
                    if (ringName != name) {
                        connect(ringName)
                    }
                }
            }
        }

        ringsToAutoConnect.clear()

        needsFirmwareUpdate.postValue(null)

        cancelFirmwareUpdateTimeout()
    }

    /**
     * Every report restarts the watchdog. The delayed check reads updatingFirmwareRing when it
     * fires, so it does nothing if that ring has been cleared by then.
     */
    fun firmwareUpdateProgressMade(progress: Int) {
        Log.d(TAG, "firmwareUpdateProgressMade: $progress")
        cancelFirmwareUpdateTimeout()

        firmwareUpdateHandler?.postDelayed(Runnable {
            Log.d(TAG, "firmwareUpdateHandler fired")
            var toy = updatingFirmwareRing?.toy

            if (toy is SpecdrumsToy) {
                timeOutFirmwareUpdate(toy)
            }
        }, Constants.FIRMWARE_UPDATE_TIMEOUT)
    }

    /**
     * Compares with Ring equality against the ring being flashed; it is false whenever no update
     * is running.
     */
    fun isUpdatingFirmware(ring: Ring) = updatingFirmwareRing == ring

    /**
     * Runs only for a ring with a SpecdrumsToy, and only after didGetMainAppVersion finds its
     * firmware current. Steps: tap notifications, battery, color listeners, then palette.
     */
    private fun setup(name: String) {
        var ring = getRing(name)
        val toy = ring?.toy as? SpecdrumsToy

        if (ring != null && toy != null) {
            Log.i(TAG, "setup: ${ring.name}")

            enableTapNotifications(toy, ring)
            getBatteryVoltage(toy, ring)
            registerColorListener(toy, ring)
            setColorPalette(toy, ring)
        }
    }


    /**
     * Subscribes to voltage change notifications and asks for the current state. While the state
     * stays UNKNOWN and the ring is not DISCONNECTED, it calls itself again every 1000 ms. Each
     * retry registers a fresh listener.
     */
    private fun getBatteryVoltage(toy: SpecdrumsToy, ring: Ring) {
        Log.i(TAG, "getBatteryVoltage: ${ring.name}")

        val listener = BatteryVoltageListener()
        listener.ring = ring
        listener.ringsViewModel = this
        ring.batteryVoltageListener = listener
        toy.addBatteryVoltageStateChangeNotifyListener(listener)
        toy.addGetBatteryVoltageStateResponseListener(listener)
        toy.enableBatteryVoltageStateChangeNotify(true)

        toy.getBatteryVoltageState()

        Handler().postDelayed(
            {
                if (ring.voltageState == BatteryVoltageStates.UNKNOWN
                    && ring.state != Ring.State.DISCONNECTED) {

                    Log.i(TAG, "retry getBatteryVoltage: ${ring.name}")
                    getBatteryVoltage(toy, ring)
                }
            },
            1000)
    }


    /**
     * Only registers for palette and identification responses; the requests themselves are sent by
     * setColorPalette, getActiveColorPalette and getColorIdentificationReport.
     */
    private fun registerColorListener(toy: SpecdrumsToy, ring: Ring) {
        Log.i(TAG, "registerColorListener: ${ring.name}")

        val listener = ColorPaletteListener()
        listener.ring = ring
        listener.ringsViewModel = this
        ring.colorPaletteListener = listener

        toy.addGetActiveColorPaletteResponseListener(listener)
        toy.addGetColorIdentificationReportResponseListener(listener)
        toy.addSetActiveColorPaletteResponseListener(listener)
    }


    /**
     * Adds the tap listener before enabling notifications on the ring.
     */
    private fun enableTapNotifications(toy: SpecdrumsToy, ring: Ring) {
        Log.i(TAG, "enableTapNotifications: ${ring.name}")

        val listener = TapNotifyListener()
        listener.ring = ring
        listener.ringsViewModel = this
        toy.addColorTapNotifyListener(listener)
        toy.addEnableColorTapNotifyResponseListener(listener)

        toy.enableColorTapNotify(true)
    }


    /**
     * With no palette chosen, the ring loads its DEFAULT palette index; otherwise the shared
     * palette is converted and sent.
     */
    private fun setColorPalette(toy: SpecdrumsToy, ring: Ring) {

        if (colorPalette == null) {
            resetRingColorPalette(toy)
        } else {
            toy.setActiveColorPalette(colorPalette!!.convertToData())
        }
    }

    /**
     * Acts only on CONNECTED rings. LOW or CRITICAL publishes needsPlugRingIn, puts the toy away
     * and calls disconnectHandler. OK offers a pending update once. Example: version read while
     * voltage is UNKNOWN sets internalNeedsFirmwareUpdate but offers nothing; a later OK report
     * posts needsFirmwareUpdate.
     */
    fun didBatteryVoltageChange(name: String) {
        val ring = getRing(name) ?: return

        Log.i(TAG, "didBatteryVoltageChange: $name")

        if (ring.state == Ring.State.CONNECTED) {

            val needsFwUpdate = ring.name == internalNeedsFirmwareUpdate?.name

            when (ring.voltageState) {
                BatteryVoltageStates.CRITICAL,
                BatteryVoltageStates.LOW -> {
                    needsPlugRingIn.postValue(ring)
                    ToyBox.getToyBox().putAwayToy(name)
                    disconnectHandler.disconnectLowBattery()
                }
                BatteryVoltageStates.OK -> {
                    if (needsFwUpdate && (needsFirmwareUpdate.value?.name != ring.name)) {
                        needsFirmwareUpdate.postValue(ring)
                    }
                }
                else -> { }
            }
        }

        notifyRingsUpdated()
    }

    /**
     * Marks the ring CONNECTED and cancels both timeouts. A null stored version counts as current.
     * When the file version is newer, setup is skipped and the battery state decides between
     * asking for charging and offering the update. A current ring gets full setup, a sleep
     * listener and a scan restart after 500 ms.
     */
    fun didGetMainAppVersion(name: String) {
        val ring = getRing(name) ?: return

        Log.i(TAG, "didGetMainAppVersion: ${ring.name}")

        updateLastSeenTime(name)

        var ringFwVersion = ring.firmwareVersion
        var fileFwVersion = FirmwareViewModel.getLatestFirmwareVersion(getApplication<Application>())

        ring.state = Ring.State.CONNECTED
        connectionHandler.removeCallbacksAndMessages(null)

        stopConnectionRetryHandler(name)

        if (ringFwVersion != null && fileFwVersion.isNewerThan(ringFwVersion)) {

            internalNeedsFirmwareUpdate = ring

            when (ring.voltageState) {
                BatteryVoltageStates.CRITICAL,
                BatteryVoltageStates.LOW -> {
                    needsPlugRingIn.postValue(ring)
                    ToyBox.getToyBox().putAwayToy(name)
                }
                BatteryVoltageStates.OK -> {
                    needsFirmwareUpdate.postValue(ring)
                }
                else -> { }
            }

        } else {
            setup(name)

            setupSleepListener(name)

            Handler().postDelayed({ startLookingForRings() }, 500)
        }

        notifyRingsUpdated()
    }

    /**
     * Stores the wall clock time in milliseconds.
     */
    private fun updateLastSeenTime(name: String) {
        var ring = getRing(name) ?: return
        ring.lastSeenTime = System.currentTimeMillis()
    }

    /**
     * Detaches each stored listener and nulls its field, so a second call finds nothing to remove.
     * A ring without a SpecdrumsToy is skipped.
     */
    private fun removeListeners(ring: Ring) {
        Log.i(TAG, "removeListeners: ${ring.name}")

        val toy = ring.toy as? SpecdrumsToy ?: return

        ring.macAddressListener?.let {
            toy.removeGetMacAddressResponseListener(it)
            ring.macAddressListener = null
        }

        ring.batteryVoltageListener?.let {
            toy.removeBatteryVoltageStateChangeNotifyListener(it)
            toy.removeGetBatteryVoltageStateResponseListener(it)
            ring.batteryVoltageListener = null
        }

        ring.colorPaletteListener?.let {
            toy.removeGetActiveColorPaletteResponseListener(it)
            toy.removeGetColorIdentificationReportResponseListener(it)
            toy.removeSetActiveColorPaletteResponseListener(it)
            ring.colorPaletteListener = null
        }

        ring.firmwareVersionListener?.let {
            toy.removeGetMainAppVersionResponseListener(it)
            ring.firmwareVersionListener = null
        }

        ring.sleepListener?.let {
            toy.removeWillSleepNotifyListener(it)
            toy.removeDidSleepNotifyListener(it)
            toy.removeEnterDeepSleepResponseListener(it)
            ring.sleepListener = null
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun onColorTap(tap: Tap) {
        latestTap.value = tap
    }

    /**
     * Reposts the same list instance so observers re-read it after in-place changes.
     */
    fun notifyRingsUpdated() {
        rings.postValue(rings.value)
    }

    /**
     * Silently ignored when the ring has no SpecdrumsToy.
     */
    fun getColorIdentificationReport(ring: Ring, red: Short, green: Short, blue: Short, confidenceThreshold: Short) {
        val toy = ring.toy as? SpecdrumsToy ?: return
        toy.getColorIdentificationReport(red, green, blue, confidenceThreshold)
    }

    private fun resetRingColorPalette(toy: SpecdrumsToy) {
        toy.loadColorPalette(SpecdrumsColorPaletteIndicies.DEFAULT)
    }

    /**
     * Reloads the DEFAULT palette on every connected ring that has a SpecdrumsToy.
     */
    fun resetAllRingsColorPalette() {
        connectedRings?.forEach {
            var toy = it.toy as? SpecdrumsToy
            if (toy != null) {
                resetRingColorPalette(toy)
            }
        }
    }

    /**
     * Sends the raw palette data to each connected ring; rings without a SpecdrumsToy are skipped.
     */
    fun updateColorPaletteOnAllRings(palette: ShortArray) {
        connectedRings?.forEach {
            var toy = it.toy as? SpecdrumsToy
            toy?.setActiveColorPalette(palette)
        }
    }

    /**
     * Returns the first ring with that name, or null when none matches or the list is missing.
     */
    private fun getRing(name: String) = rings.value?.firstOrNull { it.name == name }

    // HasToyBoxListener

    override fun toyFound(name: String?, rssi: Int, power: Int) {
        // A hit for the ring being connected stops scanning and calls connect. A hit for the ring
        // being disconnected calls disconnect. Both return before the list is updated. Any other
        // name is added as a DISCONNECTED ring if it is new.
        if (name == connectingToRing.name) {
            name?.let {
                stopLookingForRings()

                connect(it)
            }

            return
        } else if (name == disconnectingFromRing.name) {
            name?.let {
                stopLookingForRings()

                disconnect(it)
            }

            return
        }

        var ring = rings.value?.firstOrNull { it.name == name }

        if (ring == null) {
            ring = Ring()
            ring.name = name
            ring.state = Ring.State.DISCONNECTED
            rings.value?.add(ring)
        }

        // A ring seen by the scan while CORRUPT, ERROR or DISCONNECTING is reset to DISCONNECTED
        // and moved to the end of the list; sortRings then reorders it.
        when (ring.state) {
            Ring.State.CORRUPT,
            Ring.State.ERROR,
            Ring.State.DISCONNECTING -> {

                ring?.state = Ring.State.DISCONNECTED
                rings.value?.remove(ring)
                rings.value?.add(ring!!)
            }
            else -> {

            }
        }

        notifyRingsUpdated()

        // The RSSI is stored after the repost, so observers only see it on the next
        // notifyRingsUpdated.
        ring.rssi = rssi
        sortRings()
    }

    private fun sortRings() {
        rings.value?.sortWith(RingImportanceComparator())
    }

    /**
     * connectingToRing is reset first, so later scan hits for this name do not call connect again.
     * The toy is attached and the connect timeout cancelled. MAC, battery and firmware requests
     * then go out, and the version response decides whether setup runs. A ring not yet in the list
     * is added with the toy's RSSI.
     */
    override fun toyReady(toy: Toy?) {
        Log.i(TAG, "toyReady")

        connectingToRing = Ring()

        if (toy is SpecdrumsToy) {
            var ring = rings.value?.firstOrNull { it.name == toy.name }

            if (ring != null) {
                updateLastSeenTime(toy.name)
            } else {
                ring = Ring()
                ring.name = toy.name
                ring.rssi = toy.rssi
                rings.value?.add(ring!!)
            }

            Log.d(TAG, "Connecting to ring: ${ring.name}")

            ring.toy = toy

            connectionHandler.removeCallbacksAndMessages(null)

            getMacAddress(toy.name)

            getBatteryVoltage(toy, ring!!)

            getFirmwareVersion(toy.name)

            notifyRingsUpdated()

            sortRings()

            // When the ring reconnects after a finished firmware update,
            // the listener is told the update was successful.
            if (controllingToRing != null && controllingToRing!!.name == toy.name) {
                onFirmwareUpdateListener?.onSuccess()
                controllingToRing = null
            }

            println("${ring.name} Toy Ready in ${Calendar.getInstance().time}")
        }
    }

    /**
     * Only logs; a failed connect is reported through the timeout set up in connectRing.
     */
    override fun readyToyFailed(name: String?) {
        Log.d(TAG, "readyToyFailed: $name")
    }

    /**
     * A null name throws. A ring being flashed returns early and skips the handler clearing,
     * sorting and controllingToRing check. A CONNECTING ring is retried through connect. Any other
     * ring becomes DISCONNECTED and is reset. If the put-away ring just finished an update, the
     * listener gets onFailed.
     */
    override fun toyPutAway(name: String?) {
        Log.d(TAG, "toyPutAway: $name")

        disconnectingFromRing = Ring()

        name ?: throw NullPointerException()

        val ring = getRing(name)

        if (ring != null) {
            updateLastSeenTime(name)

            when {
                isUpdatingFirmware(ring) -> {
                    Log.d(TAG, "Toy put away cancelled by firmware update: $name")
                    return
                }
                ring.state == Ring.State.CONNECTING -> {
                    Log.d(TAG, "Toy put away, retrying connection: $name")

                    connect(name)
                }
                else -> {

                    ring.state = Ring.State.DISCONNECTED

                    resetRing(name)

                    notifyRingsUpdated()

                    Log.d(TAG, "Disconnected ring: ${ring.name}")
                }
            }

            disconnectionHandler.removeCallbacksAndMessages(null)

            sortRings()
        }

        if (controllingToRing != null && controllingToRing!!.name == name) {
            onFirmwareUpdateListener?.onFailed()
            controllingToRing = null
        }
    }

    /**
     * Clears per-connection data, so the next connection starts with UNKNOWN battery, no firmware
     * version and a lastSeenTime and RSSI of zero.
     */
    private fun resetRing(name: String) {
        val ring = getRing(name)

        ring?.retryConnectionCount = 0
        ring?.connectionTimeoutHandler = null
        ring?.toy = null
        ring?.voltageState = BatteryVoltageStates.UNKNOWN
        ring?.firmwareVersion = null
        ring?.macAddress = null
        ring?.lastSeenTime = 0
        ring?.rssi = 0

        ring?.let { removeListeners(it) }
    }

    override fun pairedClassicDevices(devicesNames: MutableList<String>?) {
        Log.i(TAG, "pairedDevices: $devicesNames")
    }

    /**
     * Unknown rings are ignored. The toy is attached even though it is not ready, so
     * canUpdateFirmware accepts the CORRUPT ring and updateFirmware can reach its
     * firmwareUpdateControl.
     */
    override fun toyCorrupt(toy: Toy?) {
        if (toy is SpecdrumsToy) {

            var ring = rings.value?.firstOrNull { it.name == toy.name } ?: return

            // Ignore a ring that is already waiting for a firmware update
            if (needsFirmwareUpdate.value?.name == ring.name) {
                return
            }

            // Only the ring currently being connected to is marked corrupt
            if (ring!!.name == connectingToRing.name) {

                stopConnectionRetryHandler(toy.name)

                ring.toy = toy
                ring.state = Ring.State.CORRUPT

                needsFirmwareUpdate.postValue(ring)

                Log.d(TAG, "toyCorrupt: ${ring.name}")
            }
        }
    }

    /**
     * Asks only the first connected ring.
     */
    fun getActiveColorPalette() {
        (connectedRings?.firstOrNull()?.toy as? SpecdrumsToy)?.getActiveColorPalette()
    }

    fun setActiveColorPalette(colorPalette: ColorPalette) {
        connectedRings?.forEach {
            (it.toy as? SpecdrumsToy)?.setActiveColorPalette(colorPalette.convertToData())
        }
    }

    /**
     * False both when the list is empty and when rings holds no list.
     */
    fun hasConnectedRings() = (connectedRings?.size ?: 0) > 0

    /**
     * Appends every named connected ring to ringsToAutoConnect, sends it to sleep and puts it
     * away. It then stops scanning and empties the list, so later toyPutAway callbacks find no
     * ring to reset.
     */
    fun applicationWillResignActive() {
        connectedRings?.forEach {

            var name = it.name
            if (name != null) {

                ringsToAutoConnect.add(it)

                (it.toy as? SpecdrumsToy)?.sleep()

                ToyBox.getToyBox().putAwayToy(name)

            }
        }

        stopLookingForRings()

        rings.value?.clear()
    }

    /**
     * Re-adds each remembered Ring object as DISCONNECTED before connect, because connect looks
     * the ring up in the list by name.
     */
    fun applicationDidBecomeActive() {
        ringsToAutoConnect.forEach {
            val name = it.name
            if (name != null) {

                it?.state = Ring.State.DISCONNECTED

                rings.value?.add(it)

                connect(name)
            }
        }

        ringsToAutoConnect.clear()

        notifyRingsUpdated()

        ToyBox.getToyBox().addListener(this);
    }

    /**
     * Sets the target and starts scanning; toyFound calls connect when that ring is seen. After
     * CONNECTION_HANDLER_TIMEOUT with no firmware update running, the ring goes back to
     * DISCONNECTED, the target is reset, scanning stops and onError runs.
     */
    fun connectRing(ring: Ring, onError: () -> Unit) {
        connectingToRing = ring

        startLookingForRings()

        ring.state = Ring.State.CONNECTING

        notifyRingsUpdated()

        connectionHandler = Run.after(Constants.CONNECTION_HANDLER_TIMEOUT) {

            if (connectingToRing?.name != null && updatingFirmwareRing?.name.isNullOrBlank()) {

                ring.state = Ring.State.DISCONNECTED

                notifyRingsUpdated()

                connectionHandler.removeCallbacksAndMessages(null)

                connectingToRing = Ring()

                stopLookingForRings()

                onError()
            }
        }
    }

    /**
     * Delegates to disconnect by name; a ring without a name is ignored.
     */
    fun disconnectRing(ring: Ring, onError: () -> Unit) {
        ring.name?.let { disconnect(it) }
    }
}
