/*
 * MIDlet entry point that builds the GameScreen2 canvas, whose constructor starts the game thread,
 * shows it on start, and ends the application through destroyApp or once the canvas loop stops.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {

    Display display = Display.getDisplay(this);
    Thread thread;
    static GameScreen2 canvas;
    static GameMIDlet instance;

    public static GameMIDlet getInstance() {
        if (instance == null) {
            instance = new GameMIDlet();
        }
        return instance;
    }

    public GameMIDlet() {
        instance = this;
        canvas = new GameScreen2(this);

    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            canvas.exitGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(canvas);
    }

    /**
     * Called at the end of GameScreen2.run, and destroys only when running is false.
     */
    void exitIfStopped() {
        if (!canvas.running) {
            notifyDestroyed();
        }
    }
}
