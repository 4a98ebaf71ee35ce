/*
 * Holds the settings of one DAC scan as public fields with defaults, which the controller and view
 * read and write, and stores them in or restores them from a Settings object under the "DACsScan"
 * section.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.dialogs.TestPulsesSettings;

public class DacScanParams {
    /**
     * Values of acqType: ACQ_NORMAL takes plain frames for acqTime, and ACQ_TP takes test-pulse
     * acquisitions using tpSettings.
     */
    public static final int ACQ_NORMAL = 0;
    public static final int ACQ_TP = 1;

    /**
     * from, to and step define the sweep: the scan measures values starting at from while they
     * stay below to, and step must not be zero because the range is divided by it.
     */
    public int from = 0;
    public int to = 255;
    public int step = 1;
    public int dacIndex = 0;
    public int dacIndex2 = 0;
    public int acqType = ACQ_NORMAL;
    public int acqCount = 1;
    /**
     * Number of passes when repeatEnabled is set; values below 1 still give one pass.
     */
    public int repeat = 0;
    public int spacing = 1;
    /**
     * Offset of the second DAC from the swept value in window mode.
     */
    public int delta = 0;
    public int outputType = 0;

    public double acqTime = 0.1;


    public boolean holdLines = false;
    public boolean window = false;
    public boolean repeatEnabled = false;
    public boolean outputEnabled = false;
    public boolean ignoreMasked = false;
    public boolean integral = false;
    public boolean differential = false;
    public boolean singleFile = false;

    /**
     * Base name for output files; it has no default and stays null until it is loaded or set by
     * the view.
     */
    public String outputFile;

    public TestPulsesSettings tpSettings = new TestPulsesSettings();

    /**
     * Writes each persisted field under its key; differential and singleFile have no key and are
     * not stored. Key strings must match those in loadFromSettings exactly, including
     * "IgnoreMaksed", or stored values will no longer be found.
     */
    public void saveToSettings(Settings settings) {
        settings.putIntegerValue("DACsScan", "From", from);
        settings.putIntegerValue("DACsScan", "To", to);
        settings.putIntegerValue("DACsScan", "Step", step);
        settings.putIntegerValue("DACsScan", "DacIndex", dacIndex);
        settings.putIntegerValue("DACsScan", "DacIndex2",dacIndex2);
        settings.putIntegerValue("DACsScan", "AcqType", acqType);
        settings.putDoubleValue("DACsScan", "AcqTime", acqTime);
        settings.putBooleanValue("DACsScan", "HoldLines", holdLines);
        settings.putIntegerValue("DACsScan", "AcqCount", acqCount);
        settings.putIntegerValue("DACsScan","Repeat",repeat);
        settings.putIntegerValue("DACsScan", "Spacing", spacing);
        settings.putIntegerValue("DACsScan", "Delta", delta);
        settings.putBooleanValue("DACsScan","RepeatEnabled", repeatEnabled);
        settings.putBooleanValue("DACsScan","Window",window);
        settings.putBooleanValue("DACsScan", "OutputEnabled", outputEnabled);
        settings.putBooleanValue("DACsScan","IgnoreMaksed",ignoreMasked);
        settings.putBooleanValue("DACsScan","Integral",integral);
        settings.putStringValue("DACsScan", "OutputFile", outputFile);
        settings.putIntegerValue("DACsScan","OutputType", outputType);
        tpSettings.saveSettings(settings, "DACsScan");
    }

    /**
     * Each read passes the field's current value as the fallback, so a missing key leaves that
     * field unchanged.
     */
    public void loadFromSettings(Settings settings) {
        from = settings.getIntegerValue("DACsScan", "From", from);
        to = settings.getIntegerValue("DACsScan", "To", to);
        step = settings.getIntegerValue("DACsScan", "Step", step );
        dacIndex = settings.getIntegerValue("DACsScan", "DacIndex", dacIndex );
        dacIndex2 = settings.getIntegerValue("DACsScan", "DacIndex2", dacIndex2);
        holdLines = settings.getBooleanValue("DACsScan", "HoldLines", holdLines );
        acqType = settings.getIntegerValue("DACsScan", "AcqType", acqType );
        acqTime = settings.getDoubleValue("DACsScan", "AcqTime", acqTime );
        acqCount = settings.getIntegerValue("DACsScan", "AcqCount", acqCount);
        repeat = settings.getIntegerValue("DACsScan","Repeat",repeat);
        spacing = settings.getIntegerValue("DACsScan", "Spacing", spacing);
        delta = settings.getIntegerValue("DACsScan", "Delta", delta);
        repeatEnabled = settings.getBooleanValue("DACsScan", "RepeatEnabled",repeatEnabled);
        window =  settings.getBooleanValue("DACsScan","Window", window);
        outputEnabled = settings.getBooleanValue("DACsScan", "OutputEnabled", outputEnabled);
        ignoreMasked = settings.getBooleanValue("DACsScan", "IgnoreMaksed", ignoreMasked);
        integral = settings.getBooleanValue("DACsScan", "Integral",integral);
        outputFile = settings.getStringValue("DACsScan", "OutputFile", outputFile);
        outputType = settings.getIntegerValue("DACsScan","OutputType", outputType);
        tpSettings.loadSettings(settings, "DACsScan");
    }
}
