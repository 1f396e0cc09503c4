/*
 * MIDlet entry point: the constructor takes the Display, hands it to the MainCanvas singleton,
 * builds the splash screen and publishes itself in a static field. startApp shows the splash
 * screen, while pauseApp and destroyApp do nothing.
 */
package com.galvino;

import com.galvino.game.stage.SplashScreen;
import com.galvino.screen.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ShowSword extends MIDlet {

    private static Display display;
    
    private SplashScreen canvas;
    
    public static ShowSword instance;
    
    private static boolean firstStart = true;

    /** 
     Constructor 
     */
    public ShowSword() {
        display = Display.getDisplay(this);
        
        MainCanvas.getInstance().setDisplay(display);
        canvas = new SplashScreen();
        instance = this;
    }

    /** 
     MIDlet interface 
     */
    public void startApp() throws MIDletStateChangeException {
        // firstStart is static, so only the first startApp sets the screen; a resume after a pause
        // keeps whatever screen is current.
        if(firstStart){
            MainCanvas.getInstance().setCurrentScreen(canvas);
            firstStart = false;
        }
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
