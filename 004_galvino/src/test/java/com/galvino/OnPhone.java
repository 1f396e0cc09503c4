package com.galvino;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator, headless: the emulator starts
 * ShowSword as a phone would, and the test class is loaded by the same
 * MIDlet class loader, so it sees the game's own classes and resources.
 * JUnit's and the emulator's own classes stay with the test runner's loader.
 */
public final class OnPhone extends BlockJUnit4ClassRunner {

    public OnPhone(Class testClass) throws InitializationError {
        super(load(testClass));
    }

    private static Class load(Class testClass) throws InitializationError {
        try {
            // The emulator starts only if no MIDlet runs yet; otherwise the running one is reused.
            if (MIDletBridge.getCurrentMIDlet() == null) {
                // 240x320 matches Config's default screen size.
                Headless.main(new String[] {"--resizableDevice", "240", "320", "com.galvino.ShowSword"});
            }
            // The test class must come from the MIDlet's loader so it shares the game's statics,
            // such as MainCanvas.currentScreen. A copy loaded by the runner's loader would see
            // statics that the running game never touches.
            MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // JUnit and the emulator stay with the runner's loader, so the @Test the runner looks
            // for and the MIDletBridge the emulator set are the same classes the test sees.
            shareWithRunner(loader, Test.class);
            shareWithRunner(loader, MIDletBridge.class);
            // Lets the MIDlet loader find the test classes themselves.
            loader.addURL(OnPhone.class.getProtectionDomain().getCodeSource().getLocation());
            return loader.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** Every class of the jar that holds the given one is loaded by the runner's loader only. */
    private static void shareWithRunner(MIDletClassLoader loader, Class inJar) throws Exception {
        JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()));
        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            String name = ((JarEntry) e.nextElement()).getName();
            if (name.endsWith(".class")) {
                // Drops ".class" (6 chars) and turns the path into a class name:
                // "org/junit/Test.class" becomes "org.junit.Test".
                loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
            }
        }
        jar.close();
    }
}
