import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.jar.JarFile;

import javax.microedition.midlet.MIDlet;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Test helper: runs a test class inside MicroEmulator, headless. The emulator starts the MIDlet
 * that the class names with {@link Host} (HostMidlet, which does nothing, by default), and the
 * test class is loaded by that MIDlet's class loader, beside the game's classes; JUnit stays
 * with the system class loader. A static field "midlet" of the test class gets the MIDlet.
 */
public class InEmulator extends BlockJUnit4ClassRunner {
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Host {
    String value();
  }

  public InEmulator(Class<?> klass) throws InitializationError {
    super(loadInEmulator(klass));
  }

  private static Class<?> loadInEmulator(Class<?> klass) throws InitializationError {
    Host host = klass.getAnnotation(Host.class);
    String classPath = "target/classes" + File.pathSeparator + "target/test-classes";
    // Starts the emulator and its host MIDlet. The MIDlet is read from the bridge right after.
    Headless.main(new String[] {"--appclasspath", classPath, host == null ? "HostMidlet" : host.value()});
    try {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
      // JUnit and Hamcrest come from the system loader, so the runner and the test see the same
      // annotation and assertion classes.
      shareWithTests(loader, Test.class);
      shareWithTests(loader, Matcher.class);
      // the emulator's classes through which a test replaces its record stores
      String[] shared = {"MIDletBridge", "MicroEmulator", "RecordStoreManager", "app.Common", "util.MemoryRecordStoreManager", "util.RecordStoreImpl"};
      for (int i = 0; i < shared.length; i++) loader.disableClassPreporcessing("org.microemu." + shared[i]);
      // Loaded by the MIDlet's loader, the test shares the game classes and their static state
      // with the running MIDlet.
      Class<?> loaded = loader.loadClass(klass.getName());
      for (Field field : loaded.getDeclaredFields()) {
        // Must be a static field, because it is set on null. Any failure here becomes an
        // InitializationError.
        if (field.getName().equals("midlet")) {
          field.setAccessible(true);
          field.set(null, midlet);
        }
      }
      return loaded;
    } catch (Exception e) {
      throw new InitializationError(e);
    }
  }

  // the classes of the jar holding this one are taken from the system class loader
  private static void shareWithTests(MIDletClassLoader loader, Class<?> inJar) throws Exception {
    JarFile jar = new JarFile(new File(inJar.getProtectionDomain().getCodeSource().getLocation().toURI()));
    for (Enumeration<?> e = jar.entries(); e.hasMoreElements();) {
      String name = e.nextElement().toString();
      if (name.endsWith(".class")) {
        // Strips ".class", which is 6 characters, and turns the path into a class name. For
        // example, org/junit/Test.class becomes org.junit.Test.
        loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
      }
    }
    jar.close();
  }
}
