/*
 * A full-screen MIDP canvas that forwards visibility, key, command, resize and paint events to the
 * static GameMain and KeyState handlers, and whose run method hands the thread to
 * GameMain.runLoop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
   implements Runnable, CommandListener {

   public GameCanvas() {
         setFullScreenMode(true);
    }

    /**
     * Pausing on hide and resuming on show are both skipped while GameMain.ignoreNotify is set.
     */
    public final void hideNotify() {
        if(!GameMain.ignoreNotify) {
            GameMain.pause();
        }
    }
    public final void showNotify() {
        if(!GameMain.ignoreNotify) {
            GameMain.resume();
        }
    }
 
    /**
     * Press and release share KeyState.pressKey, with the boolean telling whether the key is now
     * down.
     */
    public final void keyPressed(int key) {
        KeyState.pressKey(key, true);
    }

    public final void keyReleased(int key) {
        KeyState.pressKey(key, false);
    }

    /**
     * A failing platformRequest is printed and the MIDlet is still destroyed; the outer catch
     * destroys it as well if anything else throws.
     */
    public static void launchUrl(MIDlet midlet, String url) {
        try {
            try {
                midlet.platformRequest(url);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            midlet.notifyDestroyed();
        } catch (Exception exception) {
            midlet.notifyDestroyed();
        }
    }

    public final void run() {
        GameMain.runLoop();
    }
    public final void paint(Graphics g) { GameMain.paint(g); }

    public final void commandAction(Command c, Displayable s) {
        KeyState.handleCommand(c);
    }
    public final void sizeChanged(int width, int height) {
        GameMain.resize(width, height);
    }
    public final void pointerDragged(int x, int y) {}
    public final void pointerPressed(int x, int y) {}
    public final void pointerReleased(int x, int y) {}
}
