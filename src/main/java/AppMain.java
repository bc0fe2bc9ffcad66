import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas, which starts with the ad screen.
 */
public class AppMain extends MIDlet {
    public static GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every resume, so this check keeps a single canvas and a single
        // pair of threads.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    /**
     * The intro is over: play begins.
     */
    public static void finishIntro() {
        canvas.screen = GameCanvas.PLAY;
    }
}
