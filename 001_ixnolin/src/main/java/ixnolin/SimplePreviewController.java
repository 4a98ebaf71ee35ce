/*
 * Device-controller plugin that owns a SimplePreviewView for one device and carries its settings
 * to and from storage. init stores the device id, which createView later passes to the view, and
 * switches on auto start. loadSettings reads thirty-four values, grouped into named sections of
 * mSettings, and hands each to a static setter on SimplePreviewView; saveSettings reads the same
 * values back through static getters and writes them out. Because the setters and getters are
 * static, the values live at class level in SimplePreviewView, not in one view instance. Each key
 * has to be read and written with the same section and type, or a save followed by a load will not
 * return what was saved.
 */
package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.List;

public class SimplePreviewController extends DevControllerWithView<SimplePreviewView> {
    
    /**
     * Device id from init; createView builds the view from it, so it must be set before any
     * createView call.
     */
    private int devID;
    private SimplePreviewView sp;
    
    /**
     * Section and key names for mSettings: each STG_SECTION_* constant names a section, and the
     * constants after it are keys inside that section.
     */
    public static final String STG_SECTION_ACQ = "Acquisition";
    public static final String STG_FINITE_COUNTS = "FiniteCounts";
    public static final String STG_INTEGRAL_FRAME = "IntegralFrame";
    public static final String STG_EXP_COUNT = "ExpCount";
    public static final String STG_EXP_TIME = "ExpTime";
    public static final String STG_DELAY = "Delay";
    public static final String STG_MODE = "DetectorMode";
    
    public static final String STG_SECTION_SETTINGS = "Settings";
    public static final String STG_SLID_MIN_MINIMUM = "MinMinimum";
    public static final String STG_SLID_MIN_MAXIMUM = "MinMaximum";
    public static final String STG_SLID_MIN_VALUE = "MinValue";
    public static final String STG_SLID_MAX_MINIMUM = "MaxMinimum";
    public static final String STG_SLID_MAX_MAXIMUM = "MaxMaximum";
    public static final String STG_SLID_MAX_VALUE = "MaxValue";
    public static final String STG_COLORMAP = "Colormap";
    public static final String STG_AUTO_RANGE = "AutoRange";
    public static final String STG_RANGE = "Range";
    
    public static final String STG_SECTION_PICTURE = "Picture";
    public static final String STG_MIRROR = "Mirror";
    public static final String STG_ROTATION = "Rotation";
    public static final String STG_GRID = "Grid";
    public static final String STG_OVER_WARNING = "OverWarning";
    public static final String STG_UNDER_WARNING = "UnderWarning";
    
    /**
     * The analysis choice is stored under key "Analysis" in section "StgAnalysis". Section
     * "Analysis", defined lower down, holds the cluster values, so the two do not clash even
     * though the strings match.
     */
    public static final String STG_SECTION_ANALYSIS = "StgAnalysis";
    public static final String STG_ANALYSIS = "Analysis";
    
    public static final String STG_SECTION_PANELS = "Panels";
    public static final String STG_SETTINGS = "Settings";
    
    public static final String STG_SECTION_OTHER = "Other";
    public static final String STG_LAST_DIR = "LastDir";
    public static final String STG_LANGUAGE = "Language";
    public static final String STG_RADIATION_SOURCE = "RadSource";
    public static final String STG_BIAS = "Bias";
    
    /**
     * Keys in this section are read as integers or doubles in loadSettings; saveSettings must keep
     * the same type for each key.
     */
    public static final String STG_SECTION_CLSTRANALYSIS = "Analysis";
    public static final String STG_sttDotPixCount = "DotPixCount";
    public static final String STG_sttSBXY = "SBXY";
    public static final String STG_sttHBIPC = "HBIPC";
    public static final String STG_sttHTIPC = "HTIPC";
    public static final String STG_sttSTMIC = "STMIC";
    public static final String STG_sttHBRD = "HBRD";
    public static final String STG_sttHBIBR = "HBIBR";
    public static final String STG_sttHTIBR = "HTIBR";
    public static final String STG_sttSTIR = "STIR";


    /**
     * Sets devID first, then lets the base class do its setup, then sets mAutoStart.
     */
    public void init(PixelmanFuncsInterface pixelmanFuncs, int devId, DevInfo deviceInfo) {
        this.devID = devId;
        super.init(pixelmanFuncs, devId, deviceInfo);
        // Assigned after super.init, so true stands whatever value super.init left in the field.
        mAutoStart = true;
    }
    
    protected SimplePreviewView createView() {        
        return new SimplePreviewView(devID);
    }

    /**
     * Supplies no list of dock views; it returns null, not an empty list.
     */
    protected List<DockViewInterface> getDockDevViewsList() {
        return null; 
    }

    /**
     * Nothing is done when the view closes or when its visibility changes; both hooks are empty.
     */
    protected void onViewCloseAction() {
        
    }

    protected String getPluginShortName() {
        return "ixnolin";
    }

    protected String getPluginLongName() {
        return "Pixelman Simple Preview";
    }

    protected void viewVisibleChanged(boolean b) {
        
    }
    
    /**
     * The base load runs first, then each value is read from mSettings and pushed into
     * SimplePreviewView. The third argument of each getter is the value used when the key is
     * absent.
     */
    public void loadSettings() {
        super.loadSettings();
         
        SimplePreviewView.setFiniteCounts(mSettings.getBooleanValue(STG_SECTION_ACQ, STG_FINITE_COUNTS, false));
        SimplePreviewView.setIntegral(mSettings.getBooleanValue(STG_SECTION_ACQ, STG_INTEGRAL_FRAME, true));
        SimplePreviewView.setAcqCount(mSettings.getIntegerValue(STG_SECTION_ACQ, STG_EXP_COUNT, 100));
        SimplePreviewView.setAcqTime(mSettings.getDoubleValue(STG_SECTION_ACQ, STG_EXP_TIME, 0.1));
        SimplePreviewView.setDelay(mSettings.getDoubleValue(STG_SECTION_ACQ, STG_DELAY, 0));
        SimplePreviewView.setMpxMode(mSettings.getStringValue(STG_SECTION_ACQ, STG_MODE, "timepix"));
        
        // Slider bounds with no stored values: the min slider gets range 0 to 1 at 0, and the max
        // slider gets range 0 to 50 at 50.
        SimplePreviewView.setSlidMinMinimum(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_MINIMUM, 0));
        SimplePreviewView.setSlidMinMaximum(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_MAXIMUM, 1));
        SimplePreviewView.setSlidMinValue(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_VALUE, 0));
        SimplePreviewView.setSlidMaxMinimum(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_MINIMUM, 0));
        SimplePreviewView.setSlidMaxMaximum(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_MAXIMUM, 50));
        SimplePreviewView.setSlidMaxValue(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_VALUE, 50));
        SimplePreviewView.setColorMap(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_COLORMAP, 2));
        SimplePreviewView.setAutoRange(mSettings.getBooleanValue(STG_SECTION_SETTINGS, STG_AUTO_RANGE, false));
        SimplePreviewView.setRange(mSettings.getIntegerValue(STG_SECTION_SETTINGS, STG_RANGE, 0));
        
        // Picture options default to no rotation, no mirroring, no grid and no under- or
        // over-range warnings.
        SimplePreviewView.setRotation(mSettings.getIntegerValue(STG_SECTION_PICTURE, STG_ROTATION, 0));
        SimplePreviewView.setMirrored(mSettings.getBooleanValue(STG_SECTION_PICTURE, STG_MIRROR, false));
        SimplePreviewView.setShowGrid(mSettings.getBooleanValue(STG_SECTION_PICTURE, STG_GRID, false));
        SimplePreviewView.setUnderWarn(mSettings.getBooleanValue(STG_SECTION_PICTURE, STG_UNDER_WARNING, false));
        SimplePreviewView.setOverWarn(mSettings.getBooleanValue(STG_SECTION_PICTURE, STG_OVER_WARNING, false));
        
        SimplePreviewView.setAnalysis(mSettings.getIntegerValue(STG_SECTION_ANALYSIS, STG_ANALYSIS, 0));
        
        // Last directory, language code and bias voltage are stored as strings. The radiation
        // source is stored as an integer with default 3.
        SimplePreviewView.setLastDir(mSettings.getStringValue(STG_SECTION_OTHER, STG_LAST_DIR, "DialogDirectory"));
        SimplePreviewView.setLanguage(mSettings.getStringValue(STG_SECTION_OTHER, STG_LANGUAGE, "en"));
        SimplePreviewView.setRadiationSource(mSettings.getIntegerValue(STG_SECTION_OTHER, STG_RADIATION_SOURCE, 3));
        SimplePreviewView.setBiasVoltage(mSettings.getStringValue(STG_SECTION_OTHER, STG_BIAS, "20"));
        
        // The cluster values are split by type: the first five are integers (defaults 3, 2, 4, 4,
        // 20) and the last four are doubles (defaults 1.2, 0.5, 0.3, 0.9).
        SimplePreviewView.setDotPixCount(mSettings.getIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttDotPixCount, 3));
        SimplePreviewView.setsttSBXY(mSettings.getIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttSBXY, 2));
        SimplePreviewView.setsttHBIPC(mSettings.getIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBIPC, 4));
        SimplePreviewView.setsttHTIPC(mSettings.getIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttHTIPC, 4));
        SimplePreviewView.setsttSTMIC(mSettings.getIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttSTMIC, 20));
        SimplePreviewView.setsttHBRD(mSettings.getDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBRD, 1.2));
        SimplePreviewView.setsttHBIBR(mSettings.getDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBIBR, 0.5));
        SimplePreviewView.setsttHTIBR(mSettings.getDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHTIBR, 0.3));
        SimplePreviewView.setsttSTIR(mSettings.getDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttSTIR, 0.9));
    }
    
    /**
     * Reverses loadSettings: the base save runs first, then each value is read from
     * SimplePreviewView and written to the same section and key with the same type it is loaded
     * with.
     */
    public void saveSettings(){
        super.saveSettings();
        
        mSettings.putBooleanValue(STG_SECTION_ACQ, STG_FINITE_COUNTS, SimplePreviewView.getFiniteCounts());
        mSettings.putBooleanValue(STG_SECTION_ACQ, STG_INTEGRAL_FRAME, SimplePreviewView.getIntegral());
        mSettings.putIntegerValue(STG_SECTION_ACQ, STG_EXP_COUNT, SimplePreviewView.getAcqCount());
        mSettings.putDoubleValue(STG_SECTION_ACQ, STG_EXP_TIME, SimplePreviewView.getAcqTime());
        mSettings.putDoubleValue(STG_SECTION_ACQ, STG_DELAY, SimplePreviewView.getDelay());
        mSettings.putStringValue(STG_SECTION_ACQ, STG_MODE, SimplePreviewView.getMpxMode());
        
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_MINIMUM, SimplePreviewView.getSlidMinMinimum());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_MAXIMUM, SimplePreviewView.getSlidMinMaximum());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MIN_VALUE, SimplePreviewView.getSlidMinValue());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_MINIMUM, SimplePreviewView.getSlidMaxMinimum());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_MAXIMUM, SimplePreviewView.getSlidMaxMaximum());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_SLID_MAX_VALUE, SimplePreviewView.getSlidMaxValue());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_COLORMAP, SimplePreviewView.getColorMap());
        mSettings.putBooleanValue(STG_SECTION_SETTINGS, STG_AUTO_RANGE, SimplePreviewView.getAutoRange());
        mSettings.putIntegerValue(STG_SECTION_SETTINGS, STG_RANGE, SimplePreviewView.getRange());
        
        mSettings.putIntegerValue(STG_SECTION_PICTURE, STG_ROTATION, SimplePreviewView.getRotation());
        mSettings.putBooleanValue(STG_SECTION_PICTURE, STG_MIRROR, SimplePreviewView.getMirrored());
        mSettings.putBooleanValue(STG_SECTION_PICTURE, STG_GRID, SimplePreviewView.getShowGrid());
        mSettings.putBooleanValue(STG_SECTION_PICTURE, STG_UNDER_WARNING, SimplePreviewView.getUnderWarn());
        mSettings.putBooleanValue(STG_SECTION_PICTURE, STG_OVER_WARNING, SimplePreviewView.getOverWarn());
        
        mSettings.putIntegerValue(STG_SECTION_ANALYSIS, STG_ANALYSIS, SimplePreviewView.getAnalysis());
        
        mSettings.putStringValue(STG_SECTION_OTHER, STG_LAST_DIR, SimplePreviewView.getLastDir());
        mSettings.putStringValue(STG_SECTION_OTHER, STG_LANGUAGE, SimplePreviewView.getLanguage());
        mSettings.putIntegerValue(STG_SECTION_OTHER, STG_RADIATION_SOURCE, SimplePreviewView.getRadiationSource());
        mSettings.putStringValue(STG_SECTION_OTHER, STG_BIAS, SimplePreviewView.getBiasVoltage());
        
        mSettings.putIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttDotPixCount, SimplePreviewView.getDotPixCount());
        mSettings.putIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttSBXY, SimplePreviewView.getsttSBXY());
        mSettings.putIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBIPC, SimplePreviewView.getsttHBIPC());
        mSettings.putIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttHTIPC, SimplePreviewView.getsttHTIPC());
        mSettings.putIntegerValue(STG_SECTION_CLSTRANALYSIS, STG_sttSTMIC, SimplePreviewView.getsttSTMIC());
        mSettings.putDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBRD, SimplePreviewView.getsttHBRD());
        mSettings.putDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHBIBR, SimplePreviewView.getsttHBIBR());
        mSettings.putDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttHTIBR, SimplePreviewView.getsttHTIBR());
        mSettings.putDoubleValue(STG_SECTION_CLSTRANALYSIS, STG_sttSTIR, SimplePreviewView.getsttSTIR());
    }
    
    /**
     * Only hands off to the base exit; no cleanup of its own.
     */
    public void exit () {
        super.exit();
    }
}
