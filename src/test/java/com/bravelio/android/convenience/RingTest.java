/*
 * Drives the SDK through its public calls against RingCore, which holds the rings the tests add
 * and answers the SDK's commands. Before each test the SDK's statics are cleared, RingCore is
 * reset with one ring named NAME, the SDK is initialised and toyBoxListener is registered.
 * Callbacks arrive posted to the main looper, so every step idles it before asserting. Each
 * listener appends to the shared events list, and the tests compare that list whole, in order.
 * readyRing connects the ring and clears the log, so later assertions see only what the test
 * itself triggers.
 */
package com.bravelio.android.convenience;

import android.content.Context;

import com.bravelio.android.convenience.commands.power.PowerEnums.BatteryVoltageStates;
import com.bravelio.android.convenience.enums.FirmwareUpdatePath;
import com.bravelio.android.convenience.toys.SpecdrumsToy;
import com.bravelio.stub.RingCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The SDK as the app drives it, against the core/ring stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {
    private static final String NAME = "SD-1A2B";
    /**
     * Compared whole by the tests, so any unexpected extra callback makes an assertion fail.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Holds the latest toy reported by toyReady; the firmware test reads it again after the ring
     * reconnects.
     */
    private Toy ready;

    private final HasToyBoxListener toyBoxListener = new HasToyBoxListener() {
        public void pairedClassicDevices(List<String> names) { }
        public void toyFound(String name, int rssi, int power) { events.add("found " + name); }
        public void toyReady(Toy toy) { ready = toy; events.add("ready " + toy.getName()); }
        public void readyToyFailed(String name) { events.add("failed " + name); }
        public void toyCorrupt(Toy toy) { events.add("corrupt " + toy.getName()); }
        public void toyPutAway(String name) { events.add("put away " + name); }
    };

    @Before
    public void startSdk() {
        // as in a new process: the SDK keeps its bridge and toy box in statics, which outlive a test here
        ReflectionHelpers.setStaticField(ToyBox.class, "_toyBox", null);
        // Clearing both statics and resetting RingCore before initSdk gives every test the same
        // empty starting point.
        ReflectionHelpers.setStaticField(CoreBridge.class, "_bridge", null);
        RingCore.reset();
        // The version 1.2.3 is what requestsComeBackWithTheRingsValues expects back from
        // getMainAppVersion.
        RingCore.addRing(NAME, "1.2.3", 1);
        new BravelioUtilities().initSdk(RuntimeEnvironment.getApplication());
        ToyBox.getToyBox().addListener(toyBoxListener);
    }

    private SpecdrumsToy readyRing() {
        ToyBox.getToyBox().readyToy(NAME);
        // toyReady is delivered through the main looper, so it must run before events is cleared,
        // or the ready event would stay in the log and ready would still be unset.
        ShadowLooper.idleMainLooper();
        events.clear();
        return (SpecdrumsToy) ready;
    }

    private static String version(int major, int minor, int revision) {
        // Joins the three parts with dots, e.g. 1, 2 and 3 give 1.2.3, the form RingCore.addRing
        // received.
        return major + "." + minor + "." + revision;
    }

    @Test
    public void scanFindsTheRingAndReadyingItReachesToyReady() {
        ToyFilter filter = new ToyFilter();
        // The filter asks for type SD, which NAME carries, so exactly one toyFound is expected.
        filter.filterTypes(new String[]{"SD"});
        ToyBox.getToyBox().lookForToys(filter);
        ShadowLooper.idleMainLooper();
        assertEquals(singletonList("found " + NAME), events);

        // Finding the toy does not connect it; only readyToy leads to toyReady and the CONNECTED
        // state.
        ToyBox.getToyBox().readyToy(NAME);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("found " + NAME, "ready " + NAME), events);
        assertEquals(Constants.TOY.STATE.CONNECTED, ready.getState());
    }

    @Test
    public void lookingAgainWithTheSameFilterKeepsOneScannerThatStoppingDestroys() {
        ToyFilter filter = new ToyFilter();
        filter.filterTypes(new String[]{"SD"});
        ToyBox.getToyBox().lookForToys(filter);
        // The second call with the same filter must reuse the scanner, so the single
        // stopLookingForToys below has to leave no core object behind.
        ToyBox.getToyBox().lookForToys(filter);
        ToyBox.getToyBox().stopLookingForToys(filter);
        // RingCore's objects map holds the core objects still alive; its being empty shows the
        // scanner was destroyed.
        Map<Long, Integer> coreObjects = ReflectionHelpers.getStaticField(RingCore.class, "objects");
        assertEquals(0, coreObjects.size());
    }

    @Test
    public void requestsComeBackWithTheRingsValues() {
        // Set before the ring is readied, so the ring already reports LOW when the request
        // arrives.
        RingCore.ring(NAME).battery = BatteryVoltageStates.LOW.getIndex();
        SpecdrumsToy toy = readyRing();
        toy.addGetMainAppVersionResponseListener((status, args) ->
                events.add(version(args.getMajor(), args.getMinor(), args.getRevision())));
        toy.addGetBatteryVoltageStateResponseListener((status, args) -> events.add(args.getState()));
        toy.getMainAppVersion();
        toy.getBatteryVoltageState();
        // Both responses are posted to the main looper, and the expected list requires them in the
        // order the requests were sent.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1.2.3", BatteryVoltageStates.LOW), events);
    }

    @Test
    public void aColourTapReachesTheTapListener() {
        SpecdrumsToy toy = readyRing();
        toy.addColorTapNotifyListener((status, tap) -> events.add(Arrays.asList(tap.getRed(), tap.getGreen(),
                tap.getBlue(), tap.getConfidence(), tap.getColorClassificationId(), tap.getTapIntensity())));
        // Enabling is flushed through the looper before the tap, so notifications are on when the
        // ring is tapped.
        toy.enableColorTapNotify(true);
        ShadowLooper.idleMainLooper();

        // the default palette's pad 0, exactly
        RingCore.tap(NAME, 255, 80, 93, 0, 200);
        ShadowLooper.idleMainLooper();
        // The listener records red, green, blue, confidence, classification id and intensity;
        // tap's fourth and fifth arguments arrive as the last two, and confidence is expected at
        // its full 255.
        List<Short> sixValues = Arrays.asList((short) 255, (short) 80, (short) 93, (short) 255, (short) 0, (short) 200);
        assertEquals(singletonList(sixValues), events);
    }

    @Test
    public void sleepNotifiesAndPuttingTheToyAwayReachesToyPutAway() {
        SpecdrumsToy toy = readyRing();
        toy.addWillSleepNotifyListener(status -> events.add("will sleep"));
        toy.addDidSleepNotifyListener(status -> events.add("did sleep"));
        // sleep must produce willSleep then didSleep, and putAwayToy then reports toyPutAway,
        // after which the toy no longer counts as connected.
        toy.sleep();
        ShadowLooper.idleMainLooper();
        ToyBox.getToyBox().putAwayToy(NAME);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("will sleep", "did sleep", "put away " + NAME), events);
        assertFalse(ToyBox.getToyBox().toyConnected(NAME));
    }

    @Test
    public void firmwareUpdateReportsProgressCompletesAndTheRingComesBackWithTheNewVersion() throws Exception {
        SpecdrumsToy toy = readyRing();
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "2.0.1.zip");
        // The file opens with PK, the signature at the start of a ZIP file.
        Files.write(image.toPath(), new byte[]{'P', 'K', 5, 6});
        List<Integer> progress = new ArrayList<>();
        toy.getFirmwareUpdateControl().addListener(new FirmwareUpdateControlListener() {
            public void firmwareUpdateProgress(int percentComplete) { progress.add(percentComplete); }
            public void firmwareUpdateComplete() { events.add("complete"); }
            public void firmwareUpdateCancelled() { events.add("cancelled"); }
            public void firmwareUpdateFailed() { events.add("failed"); }
            public void firmwareUpdaterWaitingForInterrupt() { events.add("waiting"); }
            public void firmwareUpdaterCleanedUp() { events.add("cleaned up"); }
            public void bluetoothStateChanged(boolean on) { events.add("bluetooth " + on); }
        });
        // The image has to be in the path map before start is called.
        toy.getFirmwareUpdateControl().getPaths().put(FirmwareUpdatePath.NORDIC, image.getAbsolutePath());
        toy.getFirmwareUpdateControl().start();
        // idleFor moves the looper's clock forward 10 seconds, so delayed steps of the update also
        // run, which a plain idle would leave pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The toy is put away first, then the update completes and cleans up, and the ring comes
        // back as a new toyReady; no failure, cancel, waiting or bluetooth event may appear.
        assertEquals(Arrays.asList("put away " + NAME, "complete", "cleaned up", "ready " + NAME), events);
        assertFalse(progress.isEmpty());
        // Progress may arrive in many steps, but the last report must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));

        events.clear();
        // ready now holds the toy from the reconnection's toyReady.
        SpecdrumsToy updated = (SpecdrumsToy) ready;
        updated.addGetMainAppVersionResponseListener((status, args) ->
                events.add(version(args.getMajor(), args.getMinor(), args.getRevision())));
        updated.getMainAppVersion();
        ShadowLooper.idleMainLooper();
        assertEquals(singletonList("2.0.1"), events);
    }
}
