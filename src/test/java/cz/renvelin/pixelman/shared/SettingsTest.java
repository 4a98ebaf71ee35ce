/*
 * Writes values of each supported kind into a Settings file, including one outside any section
 * through a null section, and saves it. It then reads all of them back through a new Settings on
 * the same path. A key that was never written gives back the default passed in.
 */
package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   @Test
   public void valuesSavedAreReadBackFromTheFile() throws Exception
   {
      String file = new File(mFolder.getRoot(), "plugin.ini").getPath();
      Settings settings = new Settings(file);
      settings.putStringValue(null, "top", "before sections");
      // The value holds backslashes and an equals sign, and both must come back unchanged.
      settings.putStringValue("Acq", "File", "d:\\data\\f=1.txt");
      settings.putBooleanValue("Acq", "Repeat", true);
      settings.putIntegerValue("Acq", "Count", -7);
      settings.putDoubleValue("View", "Time", 0.125);
      settings.putRectangleValue("View", "Bounds", new Rectangle(1, 2, 300, 400));
      settings.saveToFile();

      Settings read = new Settings(file);
      assertEquals("before sections", read.getStringValue(null, "top", ""));
      assertEquals("d:\\data\\f=1.txt", read.getStringValue("Acq", "File", ""));
      assertEquals(true, read.getBooleanValue("Acq", "Repeat", false));
      assertEquals(-7, read.getIntegerValue("Acq", "Count", 0));
      assertEquals(0.125, read.getDoubleValue("View", "Time", 0.0), 0.0);
      assertEquals(new Rectangle(1, 2, 300, 400), read.getRectangleValue("View", "Bounds", null));
      // "Missing" was never written, so the default 5 is returned.
      assertEquals(5, read.getIntegerValue("View", "Missing", 5));
   }
}
