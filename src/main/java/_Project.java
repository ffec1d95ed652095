import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the MIDlet: starts the game screen and its thread
public class _Project extends MIDlet {
    public static _Project instance;
    private GameScreen screen;

    public _Project() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen();
            screen.display = Display.getDisplay(this);
            screen.show();
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.running = false;
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
