/*
 * Runs a per-device DAC panel: it reads DAC values from the device into a cache, shows the
 * selected chip's slice in the view, and writes user edits back to the hardware. The panel is set
 * up the first time it is shown (or after reconnect): viewVisibleChanged calls initDacPanel, which
 * builds the DacInfo list, applies the saved visibility and lock bitmasks, and reads the current
 * values. Edits reach the cached array through observers that init registers, and each edit then
 * writes the whole array back. When the device cannot be locked, a request flag is raised and
 * acqCompleted retries after the next acquisition; mLock serializes this shared state.
 */
package cz.renvelin.pixelman.jdacpanel;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.mpxutils.DacsController;
import cz.renvelin.pixelman.shared.multidevmgr.DevControllerWithView;
import cz.renvelin.pixelman.shared.multidevmgr.DockViewInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DacPanelController extends DevControllerWithView<DacPanelView> {
    public static final String PLUGIN_NAME = "jdacpanel";
    public static final String VIEW_NAME = "DAC Control Panel";

    public static final String STG_PLUGIN_NAME = PLUGIN_NAME; //name for settings
    public static final String STG_ACTIVE_DACS = "ActiveDacs";
    public static final String STG_LOCKED_DACS = "LockedDacs";
    public static final String STG_RELATIVE = "Relative";
    public static final String STG_SENSECOUNT = "SenseCount";

    private static final String FBK_NAME = "FBK";
    private static final String THL_NAME = "THL";
    private static final String THH_NAME = "THH";
    private static final String TRESHOLD1_NAME = "Threshold0";
    private static final String TRESHOLD2_NAME = "Threshold1";

    private List<DacInfo> mDacsInfo;
    private DacSettingsDialog mDialog = new DacSettingsDialog();
    /**
     * Reentrant, so nested calls such as acqCompleted → getDacValues → setGetDacRequested can take
     * it again on the same thread.
     */
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Chip DACs only; the external DAC is not counted. It is also the stride of the per-chip
     * blocks in mDacVals.
     */
    private int mDacsCount = 0;              //Pocet nactenych DACu
    private boolean mRelative = false;       //Nastaveni jestli jsou dacy migrovani absolutne nebo relativne
    private DacsController mDacController = null;                           //Modul pro praci s DAC
    private DockViewInterface mPreviewDockView = null;

    /**
     * Flat array for all chips: the value of DAC d on chip c is at c * mDacsCount + d.
     */
    private short[] mDacVals = null;
    private boolean mGetDacsRequested = false;
    private boolean mSetDacsRequested = false;

    /**
     * Both stay -1 until getExtDacValue reads them from the device.
     */
    private int mExtDacIndex = -1;
    private double mExtDacValue = -1;

    /**
     * Chip whose values the view shows and whose entries edits change directly.
     */
    private int mChipIndex = 0;

    private boolean mInitialized = false;

    private boolean mDacPanelVisible = true;
    private boolean mAnalogVisible = false;

    private double[] mAnalogValues = null;

    public DacPanelController() {
        mDockViewID = "previewdacdock";
    }

	/**
	 * Sets view status 1 while a read waits for the device and 0 when cleared; the view must
	 * already exist.
	 */
	public void setGetDacRequested(boolean value) {
        mLock.lock();
        try {
            mGetDacsRequested = value;
            mView.setStatusType(value ? 1 : 0);
        } finally {
            mLock.unlock();
        }
    }

    public void setSetDacRequested(boolean value) {
        mLock.lock();
        try {
            mSetDacsRequested = value;
            mView.setStatusType(value ? 2 : 0);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Ignored before initialization. On a successful lock it replaces the whole cache with device
     * values, shows them, releases the device and clears the pending flag. If the lock fails, the
     * flag is raised and acqCompleted retries.
     */
    public void getDacValues() {
        if (!mInitialized) return;
        mLock.lock();
        try {
            boolean[] lockSuccess = new boolean[1];
            mFuncs.mpxCtrlTryLockDevice(mDevID, lockSuccess, 0);
            if (lockSuccess[0]) {
                mDacController.loadDacsValues(-1);
                mDacVals = mDacController.getDacsValues();
                setDacsToGUI();
                getAnalogValues(false);
                mFuncs.mpxCtrlReleaseDevice(mDevID);
                setGetDacRequested(false);
            } else
                setGetDacRequested(true);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Unlike getDacValues, a failed lock raises no flag here. It is retried only through
     * acqCompleted when a DAC read is also pending.
     */
    public void getExtDacValue() {
        if (!mInitialized) return;

        mLock.lock();
        try {
            boolean[] lockSuccess = new boolean[1];
            mFuncs.mpxCtrlTryLockDevice(mDevID, lockSuccess, 0);
            if (lockSuccess[0]) {
                mDacController.loadExtDacIndexAndValue();
                mExtDacIndex = mDacController.getExtDacIndex();;
                mExtDacValue = mDacController.getExtDacValue();
                setDacsToGUI();
                getAnalogValues(false);
                mFuncs.mpxCtrlReleaseDevice(mDevID);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Writes the whole cache and the external DAC in one locked section, so every chip gets its
     * values even after a single edit. This method does not check mInitialized.
     */
    public void setDacValues() {
        mLock.lock();
        try {
            boolean[] lockSuccess = new boolean[1];
            mFuncs.mpxCtrlTryLockDevice(mDevID, lockSuccess, 0);
            if (lockSuccess[0]) {
                mDacController.setDacsValues(mDacVals, -1);
                mDacController.setExtDac(mExtDacIndex, mExtDacValue);

                mFuncs.mpxCtrlReleaseDevice(mDevID);
                setSetDacRequested(false);
            } else
                setSetDacRequested(true);
        } finally {
            mLock.unlock();
        }
    }

    public void acqCompleted() {
        mLock.lock();
        try {
            // A retry that finds the device busy again keeps its flag, so the next completed
            // acquisition tries once more.
            if (mSetDacsRequested) {
                // The write runs before the read because getDacValues replaces mDacVals with
                // device values, which would throw away pending edits that were not yet written.
                setDacValues();
            }
            if (mGetDacsRequested) {
                getDacValues();
                getExtDacValue();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Notifications are dropped while the panel is hidden; viewVisibleChanged reads the values
     * again when it is shown.
     */
    public void dacChanged() {
        if (!mDacPanelVisible)
            return;

        mLock.lock();
        try {
            getDacValues();
        } finally {
            mLock.unlock();
        }
    }

    public void extDacChanged() {
        if (!mDacPanelVisible)
            return;

        mLock.lock();
        try {
            getExtDacValue();
        } finally {
            mLock.unlock();
        }
    }

    public void setPreview(DockViewInterface previewDockView) {
        mPreviewDockView = previewDockView;
        addDockView(previewDockView);
    }

    public boolean hasPreview() {
        return mPreviewDockView != null;
    }

    /**
     * Runs only once per connection. An existing controller only reloads its DAC names, while
     * reconnect clears it so that a new one is created.
     */
    private void initDacPanel() {
        if (mInitialized)
            return;

        if (mDacController == null)
            mDacController = new DacsController(mFuncs, mDevID);
        else
            mDacController.loadDacsNames();

        getDacsInfo();
        // Visibility is applied to mDacsInfo before the view receives the list, so the first
        // layout already hides inactive DACs.
        loadDacsSettings(mSettings);

        mView.setChipCount(mDeviceInfo.numberOfChips);
        mView.setDacInfo(mDacsInfo);

        mView.setAnalogVisible(mAnalogVisible);
        mView.setRelative(mRelative);

        if( mAnalogVisible ) {
            mView.relayoutDacs(mDacsInfo);
        }

        // Locks are applied only after the view has received the DAC list they index into.
        loadDacsLockSettings(mSettings);
        // Must be set before the reads below, because getDacValues and getExtDacValue return at
        // once while it is false.
        mInitialized = true;

        //getting dac and ext dac values..
        Thread thread = new Thread(new Runnable() {
            public void run() {
                getDacValues();
                getExtDacValue();
                if( mAnalogVisible )
                    getAnalogValues(true);
            }
        });
        // run() executes the body on the calling thread, so the values are loaded before
        // initDacPanel returns.
        thread.run();

    }

    /**
     * Builds one entry per chip DAC with the range 0 to 2^precision − 1 (precision 10 gives
     * 0..1023). A trailing "Ext DAC" entry follows, with a fractional range of 0..5.0 and an index
     * equal to the DAC count. The precisions array needs at least as many entries as there are
     * names.
     */
    private void getDacsInfo() {
        ArrayList<DacInfo> dacs = new ArrayList<DacInfo>();

        List<String> dacNames = mDacController.getDacsNames();
        int[] precisions = mDacController.getDacsPrecisions();
        //Filling dacs
        for (int i = 0; i < dacNames.size(); i++) {
            DacInfo dacInfo = new DacInfo();
            dacInfo.dacName = dacNames.get(i);
            dacInfo.from = 0;
            dacInfo.to = (1 << precisions[i]) - 1;
            dacInfo.lock = true;
            dacInfo.doubleDac = false;
            dacInfo.dacIndex = i;
            dacInfo.visible = true;

            dacs.add(dacInfo);
        }
        //External DAC
        DacInfo dacInfo;
        dacInfo = new DacInfo();
        dacInfo.dacName = "Ext DAC";
        dacInfo.from = 0;
        dacInfo.to = 5.0;
        dacInfo.lock = false;
        dacInfo.doubleDac = true;
        dacInfo.dacIndex = dacNames.size();
        dacInfo.visible = true;
        dacs.add(dacInfo);
        mDacsInfo = dacs;

        mDacsCount = dacNames.size();
    }

    private void saveDacsSettings(Settings settings, long activeDacs) {
        settings.putLongValue(null, STG_ACTIVE_DACS, activeDacs);
    }

    /**
     * Bit i of the mask is set when row i is locked. With DACs 0 and 2 locked, the mask is 1 + 4 =
     * 5.
     */
    private void saveDacsLockSettings(Settings settings) {
        // With a single chip, locks are neither saved nor loaded; nor before the panel was first
        // shown, when it has no DACs yet.
        if (mDeviceInfo.numberOfChips == 1 || mView == null || mDacsInfo == null) return;

        long lockedDacs = 0;
        for (int i = 0; i < mDacsInfo.size(); i++)
            lockedDacs += (mView.isDacLocked(i) ? (1 << i) : 0);
        settings.putLongValue(null, STG_LOCKED_DACS, lockedDacs);
    }

    private void loadDacsLockSettings(Settings settings) {
        if (mDeviceInfo.numberOfChips == 1) return;

        // With no stored mask the default is 0, so every row ends up unlocked.
        long lockedDacs = settings.getLongValue(null, STG_LOCKED_DACS, 0L);
        for (int i = 0; i < mDacsInfo.size(); i++)
            mView.setDacLock(i, (lockedDacs & (1 << i)) > 0);
    }

    private void loadDacsSettings(Settings settings) {
        // The default is the mask of the current visibility. Right after getDacsInfo every entry
        // is visible, so a first run shows all DACs.
        long activeDacs = settings.getLongValue(null, STG_ACTIVE_DACS, getActiveDacs());
        fillDacVisibilityByActiveDacs(activeDacs);
    }

    /**
     * Bit i decides the visibility of entry i, including the external DAC at the last index.
     */
    private void fillDacVisibilityByActiveDacs(long activeDacs) {
        for (int i = 0; i < mDacsInfo.size(); i++)
            mDacsInfo.get(i).visible = (activeDacs & (1 << i)) > 0;
    }

    /**
     * Returns 0 before the DAC list exists.
     */
    public long getActiveDacs() {
        long activeDacs = 0;
        if (mDacsInfo == null)
            return activeDacs;

        for (int i = 0; i < mDacsInfo.size(); i++)
            if (mDacsInfo.get(i).visible)
                activeDacs |= 1 << i;

        return activeDacs;
    }

    /**
     * Shows only the selected chip's block. With 14 DACs and chip 2, it reads mDacVals[28..41].
     * The external DAC value goes to row mDacsCount, after the chip DACs.
     */
    private void setDacsToGUI() {
        if (mDacsInfo == null) return;

        if (mView == null) return;

        if (mDacVals == null || mDacVals.length == 0) return;

        for (int i = 0; i < mDacsCount; i++) {
            mView.setDacValue(i, mDacVals[mChipIndex * mDacsCount + i]);
            // Analog values are indexed per DAC within the chip, because they are loaded for the
            // selected chip only.
            if( mAnalogValues != null && i < mAnalogValues.length )
                mView.setDacAnalogValue(i, mAnalogValues[i]);
        }
        mView.setDacValue(mDacsCount, mExtDacValue);

        mView.setExtDac(mExtDacIndex);
    }

    /**
     * If nothing is cached, it first tries to read from the device. If the cache is still empty
     * (device busy), the edit is dropped.
     */
    private void setDacValue(int dacIndex, short value, boolean locked) {
        if (mDacVals == null || mDacController.getDacsValues() == null) {
            getDacValues();
            getExtDacValue();
        }

        if (mDacVals == null || mDacController.getDacsValues() == null) return;

        if (locked) {
            // The difference is taken against the selected chip's old value, which is why that
            // value is overwritten only at the end.
            int diff = value - mDacVals[mChipIndex * mDacsCount + dacIndex];
            //Pro vsechny ostatni ferokipy...
            for (int i = 0; i < mDeviceInfo.numberOfChips; i++)
                if (i != mChipIndex) {
                    //Ziskal jsem hodnotu aktualniho
                    short val = mDacVals[i * mDacsCount + dacIndex];
                    // Relative mode shifts the other chips by the same amount and clamps to 0..to.
                    // With a change of 100→120 (diff 20), 50 becomes 70 and 1020 becomes 1023 when
                    // to is 1023. Absolute mode copies the new value.
                    if (mRelative) {
                        val += diff;
                        if (val < 0) val = 0;
                        else if (val > mDacsInfo.get(dacIndex).to) val = (short) mDacsInfo.get(dacIndex).to;
                    } else
                        val = value;
                    //Ulozil jsem upravenou hodnotu...
                    mDacVals[i * mDacsCount + dacIndex] = val;

                }
        }

        mDacVals[mChipIndex * mDacsCount + dacIndex] = value;
    }

    /**
     * Loads anything only when analog display is on and allDacs is true, and then only for the
     * selected chip. With false, the cached analog values are kept.
     */
    private void getAnalogValues(boolean allDacs) {
        if( ! mAnalogVisible )
            return;
        if( allDacs ) {
            mDacController.loadDacsAnalogValues(mChipIndex);
            mAnalogValues = mDacController.getDacsAnalogValues();
        }
    }

    /**
     * Most handlers ignore events until the panel is initialized; the default and refresh handlers
     * do not check.
     */
    private void registerObservers() {
        mView.setDacsPanelObvers(new JDacsPanelObserver() {
            @Override
            public void dacValueChanged(int dacIndex, double value, boolean locked) {
                if( ! mInitialized )
                    return;
                // Index mDacsCount is the external DAC row; it holds a fractional value and is not
                // stored in mDacVals.
                if (dacIndex == mDacsCount)
                    mExtDacValue = value;
                else
                    setDacValue(dacIndex, (short) value, locked);
                // Each edit writes every cached value. If the device is busy, the write is
                // deferred to acqCompleted.
                setDacValues();
            }
        });
        mView.registerSettingsObserver(new Observer<Object>() {
            public void update(Observable o, Object arg) {
                if( ! mInitialized )
                    return;
                boolean res = mDialog.showDialog(mDacsInfo);
                // The mask is read even when the dialog is cancelled, because the save-default
                // step below also uses it.
                long activeDacs = mDialog.getActiveDacs();
                if (res) {
                    fillDacVisibilityByActiveDacs(activeDacs);
                    saveDacsSettings(mSettings, activeDacs);
                    mView.relayoutDacs(mDacsInfo);
                }
                if (mDialog.getSaveDefault()) {
                    // Writes only the active-DAC mask to a separate "<prefix>.ini" (for example
                    // jdacpanel.ini) at the path derived from the current settings file name.
                    String fileName = SharedFuncs.getFilePath(mSettings.getFileName());
                    fileName += "/" + getSettingsFileNamePrefix() + ".ini";
                    Settings settings = new Settings(fileName);
                    saveDacsSettings(settings, activeDacs);
                    settings.saveToFile();
                }

            }
        });
        mView.registerExtDacObserver(new Observer<Integer>() {
            @Override
            public void update(Observable o, Integer arg) {
                if( ! mInitialized )
                    return;
                mExtDacIndex = arg;
                setDacValues();
            }
        });

        mView.registerChipNumberObserver(new Observer<Integer>() {
            @Override
            public void update(Observable o, Integer arg) {
                if( ! mInitialized )
                    return;
                // Switching chips only redisplays; the cache already holds every chip's values, so
                // no device read is needed.
                mChipIndex = arg;
                setDacsToGUI();
            }
        });
        mView.registerRelativeObserver(new Observer<Boolean>() {
            @Override
            public void update(Observable o, Boolean arg) {
                if( ! mInitialized )
                    return;
                mRelative = arg;
            }
        });
        mView.registerDefaultDacsObserver(new Observer<Object>() {
            public void update(Observable<Object> observable, Object arg) {
                mFuncs.mpxCtrlSetDACsDefault(mDevID);
            }
        });

        mView.registerRefreshObserver(new Observer<Object>() {
            public void update(Observable<Object> observable, Object arg) {
                // Reloads analog values for the selected chip but redisplays the cached digital
                // values without reading them from the device.
                getAnalogValues(true);
                setDacsToGUI();
            }
        });

        mView.registerShowAnalogValues(new Observer<Boolean>() {
            @Override
            public void update(Observable<Boolean> booleanObservable, Boolean aBoolean) {
                // The relayout runs before the values are set, so the rows match the new analog
                // columns.
                mAnalogVisible = aBoolean;
                getAnalogValues(true);
                mView.setAnalogVisible(mAnalogVisible);

                mView.relayoutDacs(mDacsInfo);
                setDacsToGUI();
            }
        });
    }

    @Override
    public void init(PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo) {
        super.init(pixelmanFuncs, devID, deviceInfo);

        registerObservers();
    }

    @Override
    public void saveSettings() {
        // The relative flag and lock mask are put into mSettings before super.saveSettings runs.
        mSettings.putBooleanValue(null, STG_RELATIVE, mRelative);
        saveDacsLockSettings(mSettings);
        super.saveSettings();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // The current value serves as the default, so an absent key leaves the mode unchanged.
        mRelative = mSettings.getBooleanValue(null, STG_RELATIVE, mRelative);
    }

    @Override
    public void reconnect() {
        super.reconnect();
        // Clearing both forces initDacPanel to rebuild the controller, the DAC list and the values
        // for the new connection, even if the panel is hidden.
        mDacController = null;
        mInitialized = false;
        initDacPanel();
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    protected DacPanelView createView() {
        DacPanelView view = new DacPanelView();
        return view;
    }

    protected List<DockViewInterface> getDockDevViewsList() {
        return null;
    }

    protected void onViewCloseAction() {
    }

    protected String getPluginShortName() {
        return PLUGIN_NAME;
    }

    protected String getPluginLongName() {
        return VIEW_NAME;
    }

    public String getSettingsFileNamePrefix() {
        return STG_PLUGIN_NAME;
    }

    /**
     * On first show, initDacPanel already reads the values. The extra read on every show picks up
     * changes made while hidden, because dacChanged ignores them then.
     */
    protected void viewVisibleChanged(boolean visible) {
        mDacPanelVisible = visible;
        if( visible )
            initDacPanel();

        //Natahnout z detektoru...
        if (visible)
            getDacValues();
    }
}
