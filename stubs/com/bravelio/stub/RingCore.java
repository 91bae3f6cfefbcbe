// Stand-in for the ring SDK's missing native core (libCore, libConvenience) and the Specdrums rings it talks to.
package com.bravelio.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravelio.android.convenience.Sistr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The core and the simulated rings behind the natives of CoreBridge, core.Core and FirmwareUpdaterCoreBridge
 * (Robolectric shadows, registered in robolectric.properties). The state is static, as the SDK makes a new bridge
 * after each firmware update; every up-call is posted to the main Looper and goes to the bridge last initialised.
 * Multi-byte fields are big-endian, single bytes unsigned.
 */
public class RingCore {
    /** A simulated ring: what it answers is read from these fields. */
    public static class Ring {
        public final String name;
        public String mac, sku = "SD-RING";
        public int[] version, bootloader = {1, 0, 0};
        public int boardRevision = 1, statsId, rssi = -50;
        /** PowerEnums: battery 0 unknown, 1 ok, 2 low, 3 critical; charger 0 unknown, 1 not charging, 2 charging,
         *  3 charged. */
        public int battery, charger = 1;
        public float volts = 3.9f;
        /** Firmware damaged: connecting reports state 5 until an update. */
        public boolean corrupt;
        byte[] palette = DEFAULT_PALETTE.clone();
        int[] lastColor = {0, 0, 0};
        long object;
        boolean tapNotify, batteryNotify, deepSleep;

        Ring(String name) { this.name = name; }
    }

    private static final int DISCOVER = 1, NATIVE_TOY = 2, CLASSIC = 3;
    private static final int BAD_COMMAND_ID = 2, BAD_DATA_LENGTH = 5, BAD_PARAMETER_VALUE = 7, TARGET_UNAVAILABLE = 10;
    private static final float[] THRESHOLDS = {3.3f, 3.5f, 0.05f};   // critical, low, hysteresis (V)
    private static final int UPDATE_STEPS = 10, UPDATE_STEP_MS = 250, SCAN_REPEAT_MS = 1000;
    /** The default palette, [index, red, green, blue] per pad: the app's default pad colours. */
    private static final byte[] DEFAULT_PALETTE = bytes(0, 255, 80, 93, 1, 250, 170, 23, 2, 248, 239, 34,
            3, 116, 192, 67, 4, 0, 163, 131, 5, 0, 123, 194, 6, 127, 80, 155, 7, 202, 86, 161, 8, 246, 146, 121,
            9, 253, 198, 121, 10, 177, 216, 156, 11, 136, 159, 209);

    private static final Map<String, Ring> rings = new LinkedHashMap<>();
    private static final Map<Long, Integer> objects = new HashMap<>();
    private static long nextId = 1;
    private static String[] prefixes;
    private static boolean scanning;
    private static int scan;
    private static Object bridge, updater;
    private static Update update;

    private static class Update {
        final long id;
        final String name, path;
        boolean over;
        Update(long id, String name, String path) { this.id = id; this.name = name; this.path = path; }
    }

    /** Adds a ring that is switched on and advertising, e.g. addRing("SD-1A2B", "1.2.3", 1). */
    public static Ring addRing(String name, String version, int battery) {
        Ring ring = new Ring(name);
        ring.version = parseVersion(version);
        ring.battery = battery;
        int serial = rings.size() + 1;
        ring.statsId = 0x100 + serial;
        ring.mac = String.format("D0:5F:B8:00:%02X:%02X", serial >> 8 & 0xFF, serial & 0xFF);
        rings.put(name, ring);
        return ring;
    }

    public static Ring ring(String name) { return rings.get(name); }

    /** Forgets every ring, object, scan and update. */
    public static void reset() {
        rings.clear();
        objects.clear();
        prefixes = null;
        scanning = false;
        update = null;
    }

    /**
     * The player's hand: the ring sees a colour (red, green, blue), classified as a pad index or 255 for none, with
     * an intensity (0 = release). A tap wakes a ring from deep sleep. Returns whether a ColorTapNotify was sent.
     */
    public static boolean tap(String name, int red, int green, int blue, int pad, int intensity) {
        Ring ring = rings.get(name);
        if (ring == null) return false;
        ring.lastColor = new int[]{red, green, blue};
        ring.deepSleep = false;
        if (ring.object == 0 || !ring.tapNotify) return false;
        int confidence = 0;
        for (int i = 0; i + 3 < ring.palette.length; i += 4) {
            int match = match(ring.lastColor, ring.palette, i);
            if ((ring.palette[i] & 0xFF) == pad) { confidence = match; break; }
            if (pad == 255) confidence = Math.max(confidence, match);
        }
        respond(0, ring.object, 0x1A, 0x1E, bytes(red, green, blue, confidence, pad, intensity), 0xFF);
        return true;
    }

    /** The battery changes state; a connected ring that was asked to tells it in BatteryVoltageStateChangeNotify. */
    public static void setBattery(String name, int state) {
        Ring ring = rings.get(name);
        ring.battery = state;
        if (ring.object != 0 && ring.batteryNotify) respond(0, ring.object, 0x13, 0x1C, bytes(state), 0xFF);
    }

    // ---- the core: bridge SISTRs ----

    static int handleSistr(long id, Sistr sistr) {
        Map<String, String> args = sistr.getArguments();
        switch (sistr.getName()) {
            case "settoyfilter":
                prefixes = args.containsKey("prefixes") ? args.get("prefixes").toUpperCase().split(",") : null;
                return 0;
            case "lookfortoys":
                scanning = true;
                final int pass = ++scan;
                post(0, () -> scanPass(pass));
                return 0;
            case "stoplookfortoys":
                scanning = false;
                return 0;
            case "connecttoyds": {
                if (!Integer.valueOf(NATIVE_TOY).equals(objects.get(id))) return -1;
                Ring ring = rings.get(args.get("ds").split("/")[0]);
                if (ring == null || ring.object != 0 || ring.deepSleep) {
                    changedState(id, 3);
                } else {
                    ring.object = id;
                    changedState(id, ring.corrupt ? 5 : 2);
                }
                return 0;
            }
            case "disconnecttoy": {
                if (!Integer.valueOf(NATIVE_TOY).equals(objects.get(id))) return -1;
                Ring ring = ringOn(id);
                if (ring != null) drop(ring);
                changedState(id, 0);
                return 0;
            }
            case "setlogs":
                return 0;
            default:
                return -1;
        }
    }

    /** One pass of a scan: every advertising ring that passes the filter, again each second while scanning. */
    private static void scanPass(int pass) {
        for (Ring ring : rings.values().toArray(new Ring[0])) {
            if (!scanning || pass != scan) return;
            if (ring.object == 0 && !ring.deepSleep && passesFilter(ring.name))
                upcall(0, "toyfound", "ds", ring.name + "/L/" + ring.mac + "/" + ring.rssi);
        }
        if (scanning && pass == scan) post(SCAN_REPEAT_MS, () -> scanPass(pass));
    }

    private static boolean passesFilter(String name) {
        if (prefixes == null) return true;
        for (String prefix : prefixes) if (name.toUpperCase().startsWith(prefix)) return true;
        return false;
    }

    // ---- the ring: API commands ----

    static void handleApiCommand(long id, int did, int cid, byte[] data, int seq) {
        Ring ring = ringOn(id);
        if (ring == null) { fail(id, did, cid, TARGET_UNAVAILABLE, seq); return; }
        byte[] in = data == null ? new byte[0] : data;
        ByteBuffer out = ByteBuffer.allocate(64 + in.length);
        int error = 0;
        switch (did << 8 | cid) {
            case 0x1000: out.put(in); break;                                // ping: echoed
            case 0x1100: putVersion(out, ring.version); break;              // main app version
            case 0x1101: putVersion(out, ring.bootloader); break;           // bootloader version
            case 0x1103: out.put((byte) ring.boardRevision); break;
            case 0x1106: out.put(ascii(ring.mac)); break;                   // zero-terminated
            case 0x1113: out.putShort((short) ring.statsId); break;
            case 0x1138: out.put(ascii(ring.sku)); break;
            case 0x1300:                                                    // deep sleep [tenths of s]
                if (in.length < 1) error = BAD_DATA_LENGTH;
                break;
            case 0x1301: break;                                             // sleep
            case 0x1317: out.put((byte) ring.battery); break;
            case 0x131B:                                                    // battery-state notify on/off
            case 0x1A1D:                                                    // colour-tap notify on/off
                if (in.length < 1) { error = BAD_DATA_LENGTH; break; }
                if (cid == 0x1B) ring.batteryNotify = in[0] != 0; else ring.tapNotify = in[0] != 0;
                break;
            case 0x131F: out.put((byte) ring.charger); break;
            case 0x1320:                                                    // charger notify: acknowledged
            case 0x1A1C:                                                    // LEDs: acknowledged
                if (in.length < 1) error = BAD_DATA_LENGTH;
                break;
            case 0x1325:                                                    // volts [reading type]
                if (in.length < 1) error = BAD_DATA_LENGTH; else out.putFloat(ring.volts);
                break;
            case 0x1326: for (float t : THRESHOLDS) out.putFloat(t); break;
            case 0x1A44: out.put(ring.palette); break;
            case 0x1A45:                                                    // [index, red, green, blue] x <= 12
                if (in.length % 4 != 0 || in.length > 48) error = BAD_DATA_LENGTH; else ring.palette = in.clone();
                break;
            case 0x1A46:                                                    // [red, green, blue, threshold]
                if (in.length < 4) { error = BAD_DATA_LENGTH; break; }
                // (index, confidence) of each palette colour that the last colour seen could be taken for (the app
                // sends that same colour, the one of the tap it last got)
                for (int i = 0; i + 3 < ring.palette.length; i += 4) {
                    int match = match(ring.lastColor, ring.palette, i);
                    if (match >= (in[3] & 0xFF)) out.put(ring.palette[i]).put((byte) match);
                }
                break;
            case 0x1A47:                                                    // [palette]: only DEFAULT is held
                if (in.length < 1) error = BAD_DATA_LENGTH;
                else if (in[0] != 0) error = BAD_PARAMETER_VALUE;
                else ring.palette = DEFAULT_PALETTE.clone();
                break;
            default:
                error = BAD_COMMAND_ID;
        }
        if (error != 0) fail(id, did, cid, error, seq);
        else respond(0, id, did, cid, Arrays.copyOf(out.array(), out.position()), seq);
        if (error == 0 && did == 0x13 && cid <= 1) sleep(ring, id, cid == 0 ? (in[0] & 0xFF) * 100 : 0, cid == 0);
    }

    /** Will sleep, did sleep; from deep sleep the ring drops its link and stops advertising until tapped. */
    private static void sleep(Ring ring, long id, int delayMs, boolean deep) {
        respond(delayMs, id, 0x13, 0x19, new byte[0], 0xFF);
        respond(delayMs, id, 0x13, 0x1A, new byte[0], 0xFF);
        if (deep) post(delayMs, () -> {
            if (ring.object != id) return;
            drop(ring);
            ring.deepSleep = true;
            upcall(id, "toychangedstate", "state", "0");
        });
    }

    // ---- firmware updater ----

    static int handleUpdaterSistr(Sistr sistr) {
        Map<String, String> args = sistr.getArguments();
        Update current = update;
        boolean ours = current != null && String.valueOf(current.id).equals(args.get("id"));
        switch (sistr.getName()) {
            case "create":
                update = new Update(nextId++, args.get("name"), args.get("nordicpath"));
                updaterUpcall(0, "created", "id", String.valueOf(update.id));
                return 0;
            case "start":
                if (!ours) return -1;
                Ring ring = rings.get(current.name);
                String file = current.path == null ? "" : new File(current.path).getName();
                int[] version = file.endsWith(".zip") ? parseVersion(file.substring(0, file.length() - 4)) : null;
                if (ring == null || ring.object != 0 || version == null || !new File(current.path).isFile()) {
                    current.over = true;
                    updaterUpcall(0, "failed");
                    return 0;
                }
                for (int step = 1; step <= UPDATE_STEPS; step++) {
                    final int done = step;
                    post(step * UPDATE_STEP_MS, () -> {
                        if (update != current || current.over) return;
                        updaterUpcall(0, "progress", "value", String.valueOf((float) done / UPDATE_STEPS));
                        if (done < UPDATE_STEPS) return;
                        current.over = true;
                        ring.version = version;
                        ring.corrupt = false;
                        updaterUpcall(0, "succeeded");
                    });
                }
                return 0;
            case "messagepump":                     // the transfer keeps its own time on the main Looper
                return 0;
            case "cancel":
                if (!ours || current.over) return -1;
                current.over = true;
                updaterUpcall(0, "cancelled");
                return 0;
            case "destroy":
                if (!ours) return -1;
                update = null;
                updaterUpcall(0, "destroyed");
                return 0;
            default:
                return -1;
        }
    }

    // ---- up-calls, always posted to the main Looper ----

    private static void post(long delayMs, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    private static void changedState(long id, int state) {
        post(0, () -> upcall(id, "toychangedstate", "state", String.valueOf(state)));
    }

    private static void upcall(long id, String name, String... args) {
        if (bridge == null) return;
        ReflectionHelpers.callInstanceMethod(bridge, "sistrReceived", ClassParameter.from(long.class, id),
                ClassParameter.from(String.class, sistr(name, args)));
    }

    private static void updaterUpcall(long delayMs, String name, String... args) {
        post(delayMs, () -> {
            if (updater != null) ReflectionHelpers.callInstanceMethod(updater, "handleSistrReceived",
                    ClassParameter.from(String.class, sistr(name, args)));
        });
    }

    private static void respond(long delayMs, long id, int did, int cid, byte[] data, int seq) {
        post(delayMs, () -> {
            if (bridge != null) ReflectionHelpers.callInstanceMethod(bridge, "apiCommandResponseReceived",
                    ClassParameter.from(long.class, id), ClassParameter.from(byte.class, (byte) did),
                    ClassParameter.from(byte.class, (byte) cid), ClassParameter.from(byte[].class, data),
                    ClassParameter.from(byte.class, (byte) seq));
        });
    }

    private static void fail(long id, int did, int cid, int error, int seq) {
        post(0, () -> {
            if (bridge != null) ReflectionHelpers.callInstanceMethod(bridge, "apiCommandFailureReceived",
                    ClassParameter.from(long.class, id), ClassParameter.from(byte.class, (byte) did),
                    ClassParameter.from(byte.class, (byte) cid), ClassParameter.from(byte.class, (byte) error),
                    ClassParameter.from(byte.class, (byte) seq));
        });
    }

    // ---- helpers ----

    private static String sistr(String name, String... args) {
        Sistr sistr = new Sistr('a', name);
        for (int i = 0; i + 1 < args.length; i += 2) sistr.addArgument(args[i], args[i + 1]);
        return sistr.getString();
    }

    private static Ring ringOn(long id) {
        for (Ring ring : rings.values()) if (ring.object == id) return ring;
        return null;
    }

    private static void drop(Ring ring) {
        ring.object = 0;
        ring.tapNotify = ring.batteryNotify = false;
    }

    /** How surely colour c is palette entry i: 255 for the same colour, less by the widest channel difference. */
    private static int match(int[] c, byte[] palette, int i) {
        int diff = 0;
        for (int k = 0; k < 3; k++) diff = Math.max(diff, Math.abs(c[k] - (palette[i + 1 + k] & 0xFF)));
        return 255 - diff;
    }

    private static void putVersion(ByteBuffer out, int[] version) {
        for (int part : version) out.putShort((short) part);
    }

    private static int[] parseVersion(String version) {
        String[] parts = version.split("\\.");
        if (parts.length != 3) return null;
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static byte[] ascii(String text) {
        return Arrays.copyOf(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII), text.length() + 1);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    // ---- the shadows of the natives ----

    @Implements(className = "com.bravelio.android.convenience.CoreBridge", isInAndroidSdk = false)
    public static class ShadowCoreBridge {
        @RealObject Object real;

        @Implementation protected void sdkCoreInit() { bridge = real; }

        @Implementation protected void sdkCoreFinal() { if (bridge == real) bridge = null; }

        @Implementation protected int sdkCoreSendSistr(long id, String sistr, String[] response) {
            return handleSistr(id, new Sistr(sistr));
        }

        @Implementation
        protected int sdkCoreSendApiCommand(long id, byte deviceId, byte commandId, byte[] data, byte sequenceNum) {
            handleApiCommand(id, deviceId & 0xFF, commandId & 0xFF, data, sequenceNum & 0xFF);
            return 0;
        }

        @Implementation protected int sdkCoreCreateObject(long[] id, int type) {
            if (type != DISCOVER && type != NATIVE_TOY && type != CLASSIC) return -1;
            id[0] = nextId++;
            objects.put(id[0], type);
            return 0;
        }

        @Implementation protected void sdkCoreDestroyObject(long id, int type) { objects.remove(id); }
    }

    @Implements(className = "com.bravelio.core.Core", isInAndroidSdk = false)
    public static class ShadowCore {
        @Implementation protected static void prepareCore(Context context) { }

        @Implementation protected static void destroyCore() { scanning = false; }
    }

    @Implements(className = "com.bravelio.android.convenience.FirmwareUpdaterCoreBridge", isInAndroidSdk = false)
    public static class ShadowFirmwareUpdaterCoreBridge {
        @RealObject Object real;

        @Implementation protected void FWU_Init() { updater = real; }

        @Implementation protected void FWU_Final() { if (updater == real) updater = null; }

        @Implementation protected int FWU_HandleSistr(String sistr) { return handleUpdaterSistr(new Sistr(sistr)); }

        /** Only ever passed null; FWU_Init registers handleSistrReceived. */
        @Implementation protected void FWU_SetSistrReceivedCallback(Object[] callbacks) { }
    }
}
