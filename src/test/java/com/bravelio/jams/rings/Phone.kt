package com.bravelio.jams.rings

import com.bravelio.jams.resetSdk
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bravelio.jams.R
import com.bravelio.jams.core.SessionManager
import com.bravelio.jams.viewmodel.RingsViewModel
import com.bravelio.jams.views.activities.MainActivity
import com.bravelio.jams.views.fragments.dialogs.RingsManagerDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The phone the ring tests drive: a new process with an onboarded user, location granted and Bluetooth on. */
object Phone {
    val app get() = RuntimeEnvironment.getApplication()

    fun newProcess() {
        resetSdk()
        ReflectionHelpers.setStaticField(Class.forName("com.bravelio.android.convenience.FirmwareUpdaterCoreBridge"), "_instance", null)
        RingsViewModel.ringsToAutoConnect.clear()
        SessionManager(app).userPassedOnboarding = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    /** The dialog of type [T] showing on [activity], if any. */
    inline fun <reified T> shown(activity: MainActivity): T? = activity.fragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /** The rings manager's row of the ring [name], after the connect icon opened it. */
    fun row(activity: MainActivity, name: String): View {
        if (shown<RingsManagerDialog>(activity) == null) {
            activity.findViewById<View>(R.id.connectImageView).performClick()
            idle(1500)
        }
        val list = shown<RingsManagerDialog>(activity)!!.view!!.findViewById<RecyclerView>(R.id.ringsRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.nameTextView).text == name }
    }

    /** Connects the ring [name] from the rings manager, as the player does. */
    fun connect(activity: MainActivity, name: String) {
        row(activity, name).findViewById<View>(R.id.connectButton).performClick()
        idle(3000)
    }
}
