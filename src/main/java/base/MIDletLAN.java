package base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MIDletLAN extends MIDlet {
    private GameCanvas canvas = null;

    protected void startApp() {
        // pauseApp leaves the game thread running, so a later startApp only shows the canvas again
        // (GameCanvas.start() would start the same thread twice).
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stop();
        notifyDestroyed();
    }
}
