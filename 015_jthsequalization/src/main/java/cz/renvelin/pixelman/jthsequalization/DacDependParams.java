package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.pixelman.shared.Settings;

/**
 * Parameters of a DAC dependency scan: the DACs swept (bit n = DAC n), their range and the text
 * file the analog values go to ("" = none).
 */
public class DacDependParams {
    /**
     * All keys go to this one section.
     */
    private static final String SECTION = "DACsDependency";

    /** Sweep from the default DAC values instead of the present ones. */
    public boolean setDefaults = false;
    /** Add the range and step to the file name. */
    public boolean append = false;
    /**
     * Bit n selects DAC n. For example, 5 (binary 101) sweeps DACs 0 and 2.
     */
    public int selectedDACs = 0;
    public int from = 0;
    /**
     * Default sweep is 0 to 255 in steps of 1.
     */
    public int to = 255;
    public int step = 1;
    public String filePath = "";

    /**
     * Values missing in the settings keep the current ones.
     */
    public void loadFromSettings(Settings settings) {
        setDefaults = settings.getBooleanValue(SECTION, "SetDefaults", setDefaults);
        append = settings.getBooleanValue(SECTION, "Append", append);
        selectedDACs = settings.getIntegerValue(SECTION, "SelectedDACs", selectedDACs);
        from = settings.getIntegerValue(SECTION, "From", from);
        to = settings.getIntegerValue(SECTION, "To", to);
        step = settings.getIntegerValue(SECTION, "Step", step);
        filePath = settings.getStringValue(SECTION, "FilePath", filePath);
    }

    public void saveToSettings(Settings settings) {
        settings.putBooleanValue(SECTION, "SetDefaults", setDefaults);
        settings.putBooleanValue(SECTION, "Append", append);
        settings.putIntegerValue(SECTION, "SelectedDACs", selectedDACs);
        settings.putIntegerValue(SECTION, "From", from);
        settings.putIntegerValue(SECTION, "To", to);
        settings.putIntegerValue(SECTION, "Step", step);
        settings.putStringValue(SECTION, "FilePath", filePath);
    }
}
