import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet inside MicroEmulator without a window, as the emulator would start it.
 */
public class Harness {
    /** The JAD properties getAppProperty answers; a test may change them before start(). */
    public static Hashtable props = new Hashtable();
    /** The URLs the MIDlet asked the platform to open. */
    public static ArrayList requests = new ArrayList();
    /**
     * Guards setUp so the emulator is built once per JVM. The method is synchronized so two
     * callers can't both build it.
     */
    static boolean ready;

    static synchronized void setUp() {
        if (ready) {
            return;
        }
        ready = true;
        EmulatorContext ctx = new EmulatorContext() {
            DisplayComponent dc = new NoUiDisplayComponent();
            InputMethod im = new J2SEInputMethod();
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            // Resources come from the current MIDlet's class, so "/<id>.png" loads from the
            // classpath.
            public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
            // Records the URL for tests to check and returns false.
            public boolean platformRequest(String url) { requests.add(url); return false; }
        };
        Common common = new Common(ctx) {
            // props is read on each call, so changes made before start take effect.
            public String getAppProperty(String key) { return (String) props.get(key); }
        };
        // "--rms memory" keeps record stores in memory, not in files.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
            new DeviceEntry("Large device", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
    }

    /** Starts AppMain as the emulator does: its loops run. */
    public static GameCanvas launch() throws Exception {
        setUp();
        // Each launch gets a fresh MIDlet context, with the record store manager initialised for
        // it.
        MIDletContext c = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(c);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        // Cleared so that the canvas returned is the one this start made.
        AppMain.canvas = null;
        AppMain m = new AppMain();
        MIDletBridge.getMIDletAccess(m).startApp();
        return AppMain.canvas;
    }

    /** Starts AppMain and stops its loops, so that the test drives it; the ad screen shows. */
    public static GameCanvas start() throws Exception {
        GameCanvas g = launch();
        g.stop();
        // Waits up to 5 s for each thread of a GameCanvas inner class, then 200 ms more.
        Object[] t = Thread.getAllStackTraces().keySet().toArray();
        for (int i = 0; i < t.length; i++) {
            if (t[i].getClass().getName().startsWith("GameCanvas$")) {
                ((Thread) t[i]).join(5000); // the ad screen's thread ends its paint
            }
        }
        Thread.sleep(200);
        return g;
    }

    /** Leaves the ad screen with a soft key and plays the intro to its end. */
    public static GameCanvas play() throws Exception {
        GameCanvas g = start();
        g.keyPressed(-6);
        Graphics gr = Image.createImage(240, 320).getGraphics();
        // Makes at most 1000 paints and returns even if PLAY was not reached.
        for (int i = 0; g.screen != GameCanvas.PLAY && i < 1000; i++) {
            g.paint(gr);
        }
        return g;
    }

    public static void ticks(GameCanvas g, int n) {
        for (int i = 0; i < n; i++) {
            g.tick();
        }
    }
}
