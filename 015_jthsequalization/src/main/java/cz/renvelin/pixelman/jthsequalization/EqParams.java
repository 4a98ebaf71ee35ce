/*
 * Holds the equalization parameters as public fields with their defaults, and copies them to and
 * from the "ThsEqualization" section of a Settings object, one fixed key per field.
 * loadFromSettings passes each field's current value as the default, so a key that is missing or
 * won't parse leaves that field unchanged. saveToSettings writes all twenty fields into memory,
 * and they reach the file only when Settings.saveToFile runs. The view builds a fresh instance
 * from its controls and passes its fields to the native setters before a run.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.pixelman.shared.Settings;

/**
 * Parameters of a threshold equalization as the native plugin takes them (SetEqParams,
 * SetAcqParams, SetTpParams and the Enable/Set switches), with the values of the actions done on
 * its result.
 */
public class EqParams {
    /**
     * Values of eqType, which are also the item indices of the view's type combo box: 0 is noise
     * from frames, 1 is test pulses.
     */
    public static final int TYPE_NOISE = 0;
    public static final int TYPE_TP = 1;
    /**
     * Every key lives under this section name, so renaming it would make values stored under the
     * old name fall back to the defaults here.
     */
    private static final String SECTION = "ThsEqualization";

    public int eqType = TYPE_NOISE;
    public boolean interpolate = true;
    /** THL range scanned. */
    public int from = 0;
    /**
     * Upper end of the THL scan. The view's fields narrow its range to the device maximum once
     * they are initialized.
     */
    public int to = 1023;
    public int step = 1;
    public int acqCount = 1;
    /** Sub-acquisition spacing of the unmasked pixels, of frames and test pulses alike. */
    public int spacing = 1;
    /**
     * Seconds, as the view's label states. The view lets the user edit this, like countLimit, only
     * for the noise type.
     */
    public double acqTime = 0.01;
    public int countLimit = 10;
    /**
     * Test-pulse count, height in mV and period in seconds. The view enables these only for the
     * test-pulse type.
     */
    public int tpCount = 100;
    public double tpHeight = 50;
    public double tpPeriod = 0.001;
    public boolean thsOptim = false;
    /**
     * The view passes this as enabled only when the native plugin also reports auto-range support
     * for the chosen type.
     */
    public boolean thAutoRange = true;
    public boolean maskDigBad = false;
    public boolean setThCoarse = false;
    /**
     * This and chipsSeparately can be edited in the view only when the device has more than one
     * chip.
     */
    public boolean balanceChipsThl = false;
    public boolean chipsSeparately = false;
    /** Distance from the mean (THL) beyond which MaskDistantPixels masks a pixel. */
    public double maskDistance = 10;
    /** THL set below the noise edge by SetThRelativeToNoise. */
    public double noisyLess = 10;

    /**
     * Reads each field under its key. A key that is absent or not parseable keeps the field's
     * current value, for example "Step=abc" leaves step at 1.
     */
    public void loadFromSettings(Settings settings) {
        eqType = settings.getIntegerValue(SECTION, "EqType", eqType);
        interpolate = settings.getBooleanValue(SECTION, "Interpolate", interpolate);
        from = settings.getIntegerValue(SECTION, "From", from);
        to = settings.getIntegerValue(SECTION, "To", to);
        step = settings.getIntegerValue(SECTION, "Step", step);
        acqCount = settings.getIntegerValue(SECTION, "AcqCount", acqCount);
        spacing = settings.getIntegerValue(SECTION, "Spacing", spacing);
        acqTime = settings.getDoubleValue(SECTION, "AcqTime", acqTime);
        countLimit = settings.getIntegerValue(SECTION, "CountLimit", countLimit);
        tpCount = settings.getIntegerValue(SECTION, "TpCount", tpCount);
        tpHeight = settings.getDoubleValue(SECTION, "TpHeight", tpHeight);
        tpPeriod = settings.getDoubleValue(SECTION, "TpPeriod", tpPeriod);
        thsOptim = settings.getBooleanValue(SECTION, "ThsOptim", thsOptim);
        thAutoRange = settings.getBooleanValue(SECTION, "ThAutoRange", thAutoRange);
        maskDigBad = settings.getBooleanValue(SECTION, "MaskDigBad", maskDigBad);
        setThCoarse = settings.getBooleanValue(SECTION, "SetThCoarse", setThCoarse);
        balanceChipsThl = settings.getBooleanValue(SECTION, "BalanceChipsThl", balanceChipsThl);
        chipsSeparately = settings.getBooleanValue(SECTION, "ChipsSeparately", chipsSeparately);
        maskDistance = settings.getDoubleValue(SECTION, "MaskDistance", maskDistance);
        noisyLess = settings.getDoubleValue(SECTION, "NoisyLess", noisyLess);
    }

    /**
     * Overwrites all twenty keys in the section in memory. Call Settings.saveToFile afterwards to
     * persist them.
     */
    public void saveToSettings(Settings settings) {
        settings.putIntegerValue(SECTION, "EqType", eqType);
        settings.putBooleanValue(SECTION, "Interpolate", interpolate);
        settings.putIntegerValue(SECTION, "From", from);
        settings.putIntegerValue(SECTION, "To", to);
        settings.putIntegerValue(SECTION, "Step", step);
        settings.putIntegerValue(SECTION, "AcqCount", acqCount);
        settings.putIntegerValue(SECTION, "Spacing", spacing);
        settings.putDoubleValue(SECTION, "AcqTime", acqTime);
        settings.putIntegerValue(SECTION, "CountLimit", countLimit);
        settings.putIntegerValue(SECTION, "TpCount", tpCount);
        settings.putDoubleValue(SECTION, "TpHeight", tpHeight);
        settings.putDoubleValue(SECTION, "TpPeriod", tpPeriod);
        settings.putBooleanValue(SECTION, "ThsOptim", thsOptim);
        settings.putBooleanValue(SECTION, "ThAutoRange", thAutoRange);
        settings.putBooleanValue(SECTION, "MaskDigBad", maskDigBad);
        settings.putBooleanValue(SECTION, "SetThCoarse", setThCoarse);
        settings.putBooleanValue(SECTION, "BalanceChipsThl", balanceChipsThl);
        settings.putBooleanValue(SECTION, "ChipsSeparately", chipsSeparately);
        settings.putDoubleValue(SECTION, "MaskDistance", maskDistance);
        settings.putDoubleValue(SECTION, "NoisyLess", noisyLess);
    }
}
