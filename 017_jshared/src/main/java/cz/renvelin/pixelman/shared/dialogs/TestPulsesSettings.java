package cz.renvelin.pixelman.shared.dialogs;

import java.util.Arrays;

import cz.renvelin.pixelman.shared.Settings;

/**
 * Parameters of a test pulse acquisition, in the order mpxCtrlPerformTestPulseAcq takes them.
 */
public class TestPulsesSettings
{
   /** Spacing between the pixels that get the pulses. */
   public int spacing = 2;
   /** Pulse height of each chip [mV]. */
   public double[] height = { 50.0 };
   /** Pulse period [s]. */
   public double period = 0.003;
   /** Number of pulses. */
   public int count = 10;
   /** Use the test bits of the pixel configuration instead of the spacing. */
   public boolean manualTpBits = false;

   /**
    * Keys of the values start with "Tp", so the section can be shared with other values.
    */
   public void saveSettings( Settings settings, String section )
   {
      settings.putIntegerValue(section, "TpSpacing", spacing);
      // Stored as a comma list with no brackets or spaces: {50.0, 60.0} becomes "50.0,60.0".
      settings.putStringValue(section, "TpHeights", Arrays.toString(height).replaceAll("[\\[\\] ]", ""));
      settings.putDoubleValue(section, "TpPeriod", period);
      settings.putIntegerValue(section, "TpCount", count);
      settings.putBooleanValue(section, "TpManualBits", manualTpBits);
   }

   /**
    * Values missing in the settings keep their current ones.
    */
   public void loadSettings( Settings settings, String section )
   {
      spacing = settings.getIntegerValue(section, "TpSpacing", spacing);
      String heights = settings.getStringValue(section, "TpHeights", null);
      // A missing or empty value keeps the current heights. A part that is not a number throws
      // NumberFormatException.
      if( heights != null && !heights.isEmpty() )
         height = Arrays.stream(heights.split(",")).mapToDouble(Double::parseDouble).toArray();
      period = settings.getDoubleValue(section, "TpPeriod", period);
      count = settings.getIntegerValue(section, "TpCount", count);
      manualTpBits = settings.getBooleanValue(section, "TpManualBits", manualTpBits);
   }
}
