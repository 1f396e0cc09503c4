/*
 * MIDlet entry point. The first startApp builds an engine Sprite with this MIDlet and starts it,
 * and every later startApp goes to showMenu. initialize, via initDisplay, attaches MainCanvas to
 * the Display, creates the SplashScreen and publishes the static instance. It must run before
 * showMenu, because screen is assigned only there. showMenu and resume put the splash screen on
 * MainCanvas at most once per process, guarded by the static firstLaunch flag.
 */
package com.galvino;

import com.galvino.engine.Sprite;
import com.galvino.game.MainCanvas;
import com.galvino.game2.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ShowSword extends MIDlet {

    private static Display display;
    private SplashScreen screen;

    public static ShowSword instance;
    private static boolean firstLaunch = true;
    public static int launchCount = 0;


    protected void startApp() throws MIDletStateChangeException {

        // launchCount only goes from 0 to 1 here, so any later startApp, such as one after a
        // pause, skips the engine start.
        if (launchCount == 0) {
            Sprite sprite = new com.galvino.engine.Sprite(this, 0, 0);
            sprite.start();
            launchCount ++;

        } else {
            
            showMenu();
        }

    }

    protected void pauseApp() {
        
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        
    }

    public void initDisplay() {
        display = Display.getDisplay(this);
        MainCanvas.getInstance();
        MainCanvas.show(display);
        screen = new SplashScreen();
        instance = this;
    }


    public void showMenu() throws MIDletStateChangeException {
        if (firstLaunch) {
            MainCanvas.getInstance();
            MainCanvas.setCurrentScreen(screen);
            firstLaunch = false;
        }
    }

    public void initialize() {
        initDisplay();
    }

    public void resume() {
        try {
            showMenu();
        } catch (MIDletStateChangeException e) {
            // showMenu never actually throws
        }
    }
}
