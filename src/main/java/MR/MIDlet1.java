/*
 * Registers itself as the shared instance and shows the single static MainCanvas when started.
 * Pausing calls that canvas's hideNotify. exitApp runs destroyApp, notifies the platform and then
 * clears instance, so it relies on the constructor having run first.
 */
package MR;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * Main MIDlet class
 */
public class MIDlet1 extends MIDlet {
    
    public static MIDlet1 instance;

    public static MainCanvas gameView = new MainCanvas();
    
    public MIDlet1() {
        instance = this;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(gameView);
    }

    public void pauseApp() {
        gameView.hideNotify();
    }
    public void destroyApp(boolean unconditional) {
    }
    
    public static void exitApp() {        
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }    
}
