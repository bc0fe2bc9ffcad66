/*
 * Tests the ad screen of the MIDlet run under Harness: fetching an ad record over HTTP, saving the
 * last ad id in a record store, the wait screen and demo ad used when no ad comes, and the
 * screen's keys. Before each test the JAD properties are loaded and the ad URL points at a port
 * with no server, so no answer arrives unless a test starts AdServer and sets GAME-NAME itself.
 * Drawing is checked by painting into a 240 by 320 image and reading its pixels.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class AdScreenTest {
    static String dead; // an address where no ad service listens

    @BeforeEach
    void jad() throws Exception {
        // Each line of the form key, colon, space, value becomes a property; lines without that
        // separator, or starting with it, are skipped.
        BufferedReader r = new BufferedReader(new FileReader("src/main/jad/AppMain.jad"));
        for (String l; (l = r.readLine()) != null; ) {
            int i = l.indexOf(": ");
            if (i > 0) Harness.props.put(l.substring(0, i), l.substring(i + 2));
        }
        r.close();
        // Port 0 takes a free port; stopping the server at once leaves that port without a
        // listener, so requests to dead fail.
        HttpServer s = AdServer.start(0);
        s.stop(0);
        dead = "http://127.0.0.1:" + s.getAddress().getPort() + "/ad?game=1";
        Harness.props.put("GAME-NAME", dead);
        // setUp builds the emulator only on its first call, while the properties above are
        // reloaded before every test.
        Harness.setUp();
    }

    static Image paint(AdScreen a) {
        Image im = Image.createImage(240, 320);
        a.paint(im.getGraphics());
        return im;
    }

    static int pixel(Image im) {
        int[] p = new int[1];
        im.getRGB(p, 0, 1, 0, 0, 1, 1);
        return p[0] & 0xffffff;
    }

    // something drawn between rows y0 and y1, away from the side borders
    static boolean drawn(Image im, int y0, int y1) {
        int[] p = new int[160 * (y1 - y0)];
        // Reads a block 160 wide from x 40, so columns 40 to 199 of rows y0 to y1 - 1 are scanned;
        // any pixel that is not black counts.
        im.getRGB(p, 0, 160, 40, y0, 160, y1 - y0);
        for (int i = 0; i < p.length; i++) if ((p[i] & 0xffffff) != 0) return true;
        return false;
    }

    static void saveLastAd(String id) {
        // Built with null arguments only to carry lastAd through persistData, where 1 writes the
        // id and 0 reads it back.
        AdScreen a = new AdScreen(null, null);
        a.lastAd = id;
        a.persistData(1);
    }

    static String readLastAd() {
        AdScreen a = new AdScreen(null, null);
        a.lastAd = "none";
        a.persistData(0);
        return a.lastAd;
    }

    @Test
    void startShowsAdScreenFullScreen() throws Exception {
        GameCanvas g = Harness.start();
        assertSame(g, Display.getDisplay(g.midlet).getCurrent());
        assertEquals(GameCanvas.AD, g.screen);
        assertEquals(240, g.getWidth());
        assertEquals(320, g.getHeight());
        assertNotNull(g.adScreen.imgBorder);
    }

    @Test
    void adShownAndNextStartAsksForNextAd() throws Exception {
        HttpServer s = AdServer.start(0);
        try {
            String base = "http://127.0.0.1:" + s.getAddress().getPort();
            Harness.props.put("GAME-NAME", base + "/ad?game=1");
            // With "0" saved, the first start must show ad 1 and save "1"; the second start,
            // reading that, must get the next ad.
            saveLastAd("0");
            AdScreen a = Harness.start().adScreen;
            paint(a);
            assertEquals(Arrays.asList("1", "Star Run", base + "/icon/1.png", "Fly the ship through the stars.^Dodge the rocks.", base + "/store/1", "0"),
                Arrays.asList(a.lastAd, a.gameName, a.iconURL, a.gameDesc, a.gameOVI, a.gameUpdate));
            assertEquals(0xff4040, pixel(a.adImage.image));
            assertEquals("1", readLastAd());
            a.time = 1; // an ad shown is never replaced by the demo
            paint(a);
            assertEquals(base + "/store/1", a.gameOVI);

            a = Harness.start().adScreen;
            paint(a);
            assertEquals("Tank War", a.gameName);
            assertEquals("2", readLastAd());
        } finally {
            s.stop(0);
        }
    }

    @Test
    void adIsReadOffThePaintThread() throws Exception {
        final CountDownLatch held = new CountDownLatch(1);
        HttpServer s = AdServer.start(0);
        final String base = "http://127.0.0.1:" + s.getAddress().getPort();
        // The handler waits on the latch before answering, holding the ad request open until the
        // test releases it.
        s.createContext("/held", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
                byte[] b = ("1~Held~" + base + "/icon/1.png~Desc~link~0~").getBytes();
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        final GameCanvas g;
        try {
            Harness.props.put("GAME-NAME", base + "/held?game=1");
            g = Harness.launch();
            final Image screen = Image.createImage(240, 320);
            // the answer is held back: the screen is still painted at once
            assertTimeoutPreemptively(Duration.ofSeconds(2), new Executable() {
                public void execute() {
                    g.paint(screen.getGraphics());
                }
            });
            held.countDown();
            // Polls up to 100 times 50 ms, about five seconds, for the record to be parsed; the
            // further 200 ms give the icon time to load before the repaint.
            for (int i = 0; i < 100 && !"Held".equals(g.adScreen.gameName); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            g.paint(screen.getGraphics());
            int[] p = new int[1];
            screen.getRGB(p, 0, 1, 110, 150, 1, 1);
            assertEquals(0xff4040, p[0] & 0xffffff); // the icon, drawn by the ad screen's thread
            g.stop();
        } finally {
            // Released again here so the waiting handler ends even when an assertion above failed,
            // and the server can stop.
            held.countDown();
            s.stop(0);
        }
    }

    @Test
    void noAdShowsWaitThenDemo() throws Exception {
        AdScreen a = Harness.start().adScreen;
        Image wait = paint(a);
        assertTrue(drawn(wait, 160, 176));
        assertFalse(drawn(wait, 130, 150));
        // Nine seconds into the wait the demo must not be chosen yet, but at 10001 ms it must, so
        // the switch lies between these two ages.
        a.time = System.currentTimeMillis() - 9000;
        paint(a);
        assertFalse(a.flag);
        assertEquals("", a.gameOVI);
        a.time = System.currentTimeMillis() - 10001;
        assertTrue(drawn(paint(a), 130, 150));
        assertTrue(a.flag);
        assertNull(a.adImage);
        assertEquals(Harness.props.get("Demo-Ad-Link"), a.gameOVI);
    }

    @Test
    void adKeysScrollOpenStoreAndLeave() throws Exception {
        GameCanvas g = Harness.start();
        AdScreen a = g.adScreen;
        // time 1 dates the wait far back, so this first paint already shows the demo ad.
        a.time = 1;
        paint(a); // the demo ad
        g.keyPressed(g.getKeyCode(Canvas.DOWN));
        g.keyPressed(g.getKeyCode(Canvas.DOWN));
        assertEquals(2, a.scrollOffset);
        g.keyPressed(g.getKeyCode(Canvas.UP));
        assertEquals(1, a.scrollOffset);
        paint(a);
        assertEquals(0, a.scrollOffset); // the demo text fits: no scrolling
        Harness.requests.clear();
        g.keyPressed(g.getKeyCode(Canvas.FIRE));
        assertEquals(Arrays.asList(Harness.props.get("Demo-Ad-Link")), Harness.requests);
        // Key code -6 is the soft key that leaves for the intro, which must release the three ad
        // images.
        g.keyPressed(-6);
        assertEquals(GameCanvas.INTRO, g.screen);
        assertNull(a.imgBorder);
        assertNull(a.imgAdd);
        assertNull(a.imgOviStore);
    }

    @Test
    void recordParsing() throws Exception {
        // "3" is saved first so the last assertion can show that parsing a record alone does not
        // store its id.
        saveLastAd("3");
        AdScreen a = Harness.start().adScreen;
        // Fields are id, name, icon URL, description, store link and update flag, each ended by a
        // tilde; the icon URL is the dead one, so no icon loads.
        a.text = "9~Name~" + dead + "~Desc~link~1~";
        paint(a); // the answer can't be read anew: the record above is parsed
        assertEquals(Arrays.asList("9", "Name", dead, "Desc", "link", "1"),
            Arrays.asList(a.lastAd, a.gameName, a.iconURL, a.gameDesc, a.gameOVI, a.gameUpdate));
        assertEquals(0xe00000, pixel(a.imgNewLogo.image)); // update flag 1: the 13321 logo
        assertNull(a.adImage);
        assertEquals("3", readLastAd()); // no icon, no ad shown: the id is not saved

        a.text = "garbage";
        paint(a);
        assertEquals(Arrays.asList("9", "Name", dead, "Desc", "link", "1"),
            Arrays.asList(a.lastAd, a.gameName, a.iconURL, a.gameDesc, a.gameOVI, a.gameUpdate));

        a.gameName = "Supercalifragilistic"; // too long for a row, and no space to break it at
        // A blank 48 by 48 icon makes the icon layout paint even though the name cannot be
        // wrapped.
        a.adImage = new ImageSprite(Image.createImage(48, 48));
        assertTrue(drawn(paint(a), 130, 178)); // the icon below the name is drawn
    }

    @Test
    void lastAdRoundTrip() throws Exception {
        Harness.start();
        try {
            // Deleting the store first starts from no record; the exception when it is already
            // absent is ignored.
            RecordStore.deleteRecordStore("0a1");
        } catch (Exception e) {
        }
        assertEquals("none", readLastAd());
        saveLastAd("42");
        assertEquals("42", readLastAd());
        saveLastAd("7");
        assertEquals("7", readLastAd());
    }
}
