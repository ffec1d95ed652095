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

    // the host pauses the MIDlet when it is put away: the game pauses as when it is hidden
    protected void pauseApp() {
        if (screen != null) {
            screen.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.running = false;
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
