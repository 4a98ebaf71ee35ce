/*
 * Builds the Swing control view for one Medipix device. It holds acquisition settings, a progress
 * readout, filtered-output, comment and log panels, an optional device-specific panel, and a full
 * menu bar. The view holds no device logic: user actions become notifications on Observable fields
 * or observable menu items, and outside code subscribes through the register methods at the end.
 * Outside code pushes state in through setAcqParameters, setAcqProgress, setUiEnableState,
 * setLogMessages and the menu setters, and reads the controls back with getAcqParameters. The
 * constructor must run createMenu, initComponents and addHandlers in that order. layoutFrame
 * rebuilds the main panel whenever the view style or panel visibility changes.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import cz.renvelin.pixelman.jmpxctrlui.data.AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.data.AcqStatus;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.dialogs.SaveFrameDialog;
import cz.renvelin.pixelman.shared.gui.Colors;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJMenuItem;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import cz.renvelin.pixelman.shared.gui.validation.DecimalRangeValidator;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.multidevmgr.DevViewInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

/**
 * Relies on fields inherited from DevView (mFrame, mParentFrame, mViewStyle, mDockingMenu) for the
 * window, the owner of dialogs and validators, switching between full and mini style, and the
 * docking menu placed in the menu bar.
 */
public class MpxDeviceView extends DevView {

    /** Name of the filter chain item meaning that no filter chain is used. */
    public static final String FILTER_CHAIN_NONE = "None";

    /** Text on start button when idle. */
    public static final String BTN_START_STARTTXT = "Start";

    /** Text on start button when busy. */
    public static final String BTN_START_ABORTTXT = "Abort";

    /** Indicates that the view is shown in a separate window. */
    public static final int FRAMETYPE_SEPARATE_WINDOW = 0;

    /** Indicates that the view is just a panel. */
    public static final int FRAMETYPE_JUST_PANEL = 1;

    /** Set Medipix Mode from menu */
    public static final int MENU_MODE_MEDIPIX = 0;

    /** Set Time over Threshold from menu */
    public static final int MENU_MODE_TIMEOVER = 1;

    /** Set Timepix 1 Hit from menu */
    public static final int MENU_MODE_TIMEPIXHIT = 2;

    /** Set Timepix mode from menu */
    public static final int MENU_MODE_TIMEPIX = 3;

    /** Reset all pixel bits on menu */
    public static final int MENU_ALL = 0;

    /** Reset mask bits from menu */
    public static final int MENU_MASKED = 1;

    /** Reset test bits from menu */
    public static final int MENU_TEST = 2;

    /** Reset THL adj bits from menu */
    public static final int MENU_THL = 3;

    /** Reset THH adj bits from menu */
    public static final int MENU_THH = 4;

    /** Reset pix mode bits - Timepix mode mask */
    public static final int MENU_MODE = 5;

    /**
     * Lower bound, in seconds, that the DecimalRangeValidator on the delay field accepts, so a
     * zero delay between repeated acquisitions is allowed.
     */
    public static final double MIN_DELAY_VAL = 0;

    /**
     * Upper bound for the delay field, 1e9 seconds, enforced by the same validator installed in
     * initComponents.
     */
    public static final double MAX_DELAY_VAL = 1e9;

    /**
     * Smallest acquisition time the acq. time field accepts, 1e-9 s; unlike the delay, zero is
     * rejected by its validator.
     */
    public static final double MIN_ACQ_TIME = 1e-9;

    /**
     * Largest acquisition time accepted by the acq. time validator, 1e9 s.
     */
    public static final double MAX_ACQ_TIME = 1e9;

    /**
     * Final log line that setLogMessages checks for: a log ending in this text plus a newline does
     * not force the log panel open.
     */
    private static final String ACQ_ABORTED = "Acquisition aborted.";

    /**
     * Label for the count spinner for every acquisition type index except 2.
     */
    private static final String ACQ_COUNT_TEXT = "Acq. count:";

    /**
     * Label for the count spinner when acquisition type index 2 is selected, so the same spinner
     * reads as a limit rather than a number of acquisitions.
     */
    private static final String COUNT_LIMIT_TEXT = "Count limit:";

    /** Ready status for acquisition progress label */
    public static final String ACQ_STAT_READY = "-";

    /** Getting DAC values for acquisition progress label */
    public static final String ACQ_STAT_DACS = "DACs...";

    /** Getting pixel cfg for acquisition progress label */
    public static final String ACQ_STAT_PIXCFG = "Pix.Cfg...";

    /** Acquisition progress label */
    public static final String ACQ_STAT_ACQ = "Acquiring...";

    /** Waiting for acq repeat progress label */
    public static final String ACQ_STAT_WAITING = "Waiting...";

    /** Reading frame progress label */
    public static final String ACQ_STAT_READING = "Reading...";

    /** Error state for acquisition progress label */
    public static final String ACQ_STAT_ERROR = "Error !";

    /** Index of Compressed data acquisition type. */
    public static final int ACQ_TYPE_COMPDATA = 4;

    /**
     * Status texts indexed by AcqStatus.status in setAcqProgress, so the array order is the status
     * code: 0 ready through 6 error. A status outside 0..6 throws ArrayIndexOutOfBoundsException
     * there.
     */
    private static final String[] ACQ_STATS = {
            ACQ_STAT_READY,
            ACQ_STAT_DACS,
            ACQ_STAT_PIXCFG,
            ACQ_STAT_ACQ,
            ACQ_STAT_WAITING,
            ACQ_STAT_READING,
            ACQ_STAT_ERROR};

    // <editor-fold desc="Members" defaultstate="collapsed">
    //=========================================================================/
    //  Members.
    //=========================================================================/

    /** Formatter for acq time values. */
    private ExponentialFormat mExpFormat = new ExponentialFormat();

    /** Formatter for percentage values. */
    private DecimalFormat mPerCentFormat = new DecimalFormat("#0.0 %");

    /** Formatter for time values. */
    private DecimalFormat mTimeFormat = new DecimalFormat("#0.0 s");

    /** Model that serves to repeat spinner. */
    private SpinnerModel mRepeatSpinnerModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);

    /** Model that serves to acq mCount spinner */
    private SpinnerModel mAcqCountSpinnerModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);

    /** Menu bar.*/
    private JMenuBar mMenuBar = new JMenuBar();

    /** Type of connected Medipix device.*/
    private int mMpxType = 2;

    /** Number of acquisitions after which DAC values wil be sent to device (0 = off).*/
    private int mRefreshDACsFrames;

    /** Number of acquisitions after which pixel configuration will be sent to device (0 = off).*/
    private int mRefreshPixCfgFrames;

    /** Holds acq. parameters. */
    private AcqParameters mAcqParams = new AcqParameters();

    /**
     * True while the device-specific frame shows its content. It is toggled by the frame's hide
     * button or set from outside, and layoutFrame reads it to decide whether a growing row is
     * reserved for that frame.
     */
    private boolean mDevSpecificPanelVisible = false;

    /**
     * Set when setDevSpecificPanel supplies a panel. layoutFrame then swaps that panel into the
     * titled frame once and clears the flag, so later relayouts reuse the content already
     * embedded.
     */
    private boolean mDevSpecificPanelChanged =false;


    // --- Observer Objects ---------------------------------------------------/

    /** Observable for "Start" button */
    private Observable<Object> mStartObservable = new Observable<Object>();

    /** Observable for "Abort" button */
    private Observable<Object> mAbortObservable = new Observable<Object>();

    /** Observable for "Clear log" button */
    private Observable<Object> mClearLogObservable = new Observable<Object>();

    /** Observable which notifies about mode should be set */
    private Observable<Integer> mMenuSetModeObservable = new Observable<Integer>();

    /** Observable which notifies about reset pixel configuration */
    private Observable<Integer> mMenuResetPixCfgObservable = new Observable<Integer>();

    /** Observable which notifies about reading an Ascii configuration file */
    private Observable<Object[]> mMenuLoadAsciiObservable = new Observable<Object[]>();

    /** Observable which notifies about saving an Ascii configuration file */
    private Observable<Object[]> mMenuSaveAsciiObservable = new Observable<Object[]>();

    /** Observable which notifies about changes of acq parameters */
    private Observable<Object> mAcqParamsObservable = new Observable<Object>();

    /** Observable whitch notifies that comment field was changed */
    private Observable<String> mCommentChangeObservable = new Observable<String>();

    /** Observable which notifies about it can be expected that content
        of filter cmb box should be refreshed (before it is opened by user). */
    private Observable<Object> mFilterChainOpenedObservable = new Observable<Object>();

    /** Observable which notifies about the Reresh DACs every Xth acq. is changed */
    private Observable<Integer> mRefreshDacsFramesObservable = new Observable<Integer>();

    /** Observable which notifies about the Reresh Pixel Cfg. every Xth acq. is changed */
    private Observable<Integer> mRefreshPixCfgFramesObservable = new Observable<Integer>();

    /** Notifies about the "Undock" button has been clicked on device specific window */
    private Observable<String> mDevSpecificUndockObservable = new Observable<String>();

    /** Notifies about the "Hide" button has been clicked on device specific window */
    private Observable<Boolean> mDevSpecificHideObservable = new Observable<Boolean>();


    // </editor-fold>

    //=========================================================================/
    // <editor-fold desc="Construction & initialization" defaultstate="collapsed">
    //=========================================================================/

    /**
     * @param frameType Either <code>FRAMETYPE_SEPARATE_WINDOW</code> or
     *      <code>FRAMETYPE_JUST_PANEL</code>.
     */
    public MpxDeviceView(int frameType)
    {
        // Resizable so the rows that layoutFrame marks as grow (log and device-specific panel) can
        // take extra space when the user enlarges the window.
        mFrame.setResizable(true);
        // Order matters: the menu is built first, then initComponents creates the panels and the
        // device-specific frame, and only then can addHandlers attach listeners. Without that
        // order the frame's undock and hide listeners would be registered on a null field.
        createMenu();
        initComponents();
        addHandlers();
        // Packs once all panels and menus exist, so the first window size matches the full layout.
        mFrame.pack();
    }

    /**
     * Returns main panel of this view.
     * @return Main panel.
     */
    protected JPanel getMainPanel()
    {
        // Returns the same panel whose content and layout layoutFrame replaces, so code embedding
        // it sees every style or visibility change.
        return jPnlMainPanel;
    }

    /**
     * Returns menubar of this view.
     * @return MenuBar.
     */
    protected JMenuBar getMainMenuBar() {
        // The same bar that createMenu installs on the frame.
        return mMenuBar;
    }

    @Override
    public void setDockViewID(String dockViewID)
    {
        // isDocked is queried only after the parent has taken the new ID. The Dock item is then
        // enabled only while undocked, and Undock only while docked.
        super.setDockViewID(dockViewID);
        final boolean docked = isDocked();
        jMitDocked.setEnabled(!docked);
        jMitUnDocked.setEnabled(docked);
    }

    @Override
    public void setViewStyle(int viewStyle) {
        // The parent stores the style before the relayout, because layoutFrame branches on
        // mViewStyle: 0 builds the full view, 1 the mini progress strip.
        super.setViewStyle(viewStyle);
        layoutFrame();
    }

    /**
     * Initializes device specific panel for plugin.
     */
    public void setDevSpecificPanel(DevViewInterface view)
    {
        // The plugin panel is given this view's style before it is embedded. A null view clears
        // both the panel and the frame title.
        if (view != null)
            view.setViewStyle(mViewStyle);
        // Makes the next layoutFrame call replace the frame content instead of keeping the
        // previous panel.
        mDevSpecificPanelChanged=true;
        jPnlDevSpecificPanel = view!=null? view.getViewPanel() : null;
        jPnlDevSpecificFrame.setTitle(view!=null? view.getViewTitle() : null);
        layoutFrame();
    }

    // --- Method Handlers ----------------------------------------------------/

    /**
     * Called when <code>jChbRepeat</code> check box is clicked.
     * @param evt ActionEvent.
     */
    private void onChbRepeatClicked(ActionEvent evt)
    {
        // Enabled states are recomputed before observers are notified. Every click notifies,
        // whether the box ends up checked or unchecked.
        adjustGuiRepeatEnabled();
        mAcqParamsObservable.notifyObservers();
    }

    /**
     * Called when <code>jChbFileOutput</code> check box is clicked.
     * @param evt ActionEvent.
     */
    private void onChbFileOutputClicked(ActionEvent evt)
    {
        // Same order as the repeat box: enable or disable the path, format and single-file
        // controls first, then notify.
        adjustGuiFileOutputEnabled();
        mAcqParamsObservable.notifyObservers();
    }

    /**
     * Called when <code>jBtnFileOutputSel</code> check button is clicked to
     * open file output.
     * @param evt ActionEvent.
     */
    private void onBtnFileOutputSelClicked(ActionEvent evt)
    {
        // A null result from the dialog leaves the path field unchanged and sends no notification;
        // a chosen name is written to the field before observers hear of it.
        String fileName=OpenSaveFileDialog.showDialogNative(false,jPnlMainPanel,"File output",OpenSaveFileDialog.ALL_FILES);
        if (fileName!=null)
        {
            jEdtFileOutput.setText(fileName);
            mAcqParamsObservable.notifyObservers();
        }
    }

    /**
     * Called when <code>jBtnStart</code> start/abort button is clicked.
     * @param evt ActionEvent.
     */
    private void onBtnStartClicked(ActionEvent evt)
    {
        // The choice rests on the button text, which setStartButtonText keeps at Start while idle
        // and Abort while running. The mini button and both Acquisition menu items also land here,
        // so each of them follows the button text, not which control was used.
        if (jBtnStart.getText().equals(BTN_START_STARTTXT))
            mStartObservable.notifyObservers();
        else
            mAbortObservable.notifyObservers();
    }

    /**
     * Called when <code>jCmbFilterChain</code> combo box is changed.
     * @param ie ItemEvent.
     */
    private void onCmbFilterChainChanged(ItemEvent ie)
    {
        // Runs on every item event of the filter chain combo, re-evaluating the filter output
        // controls before observers are told.
        adjustGuiFilterChain();
        mAcqParamsObservable.notifyObservers();
    }

    /**
     * Called when <code>jBtnFilterOutputSel</code> file output button is clicked.
     * @param evt ActionEvent.
     */
    private void onBtnFileNameClicked(ActionEvent evt)
    {
        // Same pattern as the file output selector, but fills the filter output path field.
        String fileName=OpenSaveFileDialog.showDialogNative(false,jPnlMainPanel,"Filter output",OpenSaveFileDialog.ALL_FILES);
        if (fileName!=null)
        {
            jEdtFilterOutput.setText(fileName);
            mAcqParamsObservable.notifyObservers();
        }
    }


    /**
     * Called when "Load Config" menu item is activated.
     */
    private void onLoadConfig()
    {
        // The chosen path becomes the payload of the Load Config item's own observable, so
        // observers from registerMenuLoadConfigObserver receive the String path; nothing is sent
        // on null.
        String fileName = OpenSaveFileDialog.showDialogNative(
                true, jPnlMainPanel,
                "Open config", OpenSaveFileDialog.MPX_CONFIG_FILTER);
        if (fileName!=null)
            jMitLoadConfig.getObservable().notifyObservers(fileName);
    }

    /**
     * Called when "Save Config" menu item is activated.
     */
    private void onSaveConfig()
    {
        // Save counterpart: a save dialog with the same config filter, and the item's observable
        // carries the target path.
        String fileName = OpenSaveFileDialog.showDialog(
                false, jPnlMainPanel,
                "Save config", OpenSaveFileDialog.MPX_CONFIG_FILTER);
        if (fileName!=null)
            jMitSaveConfig.getObservable().notifyObservers(fileName);
    }

    /**
     * Called when "Load Binary Pixels Cfg" menu item is activated.
     */
    private void onLoadBinPixCfg()
    {
        // Binary pixel config load: the item's observable carries the chosen path only when the
        // dialog returns one.
        String fileName = OpenSaveFileDialog.showDialogNative(
                true, jPnlMainPanel,
                "Load binary config", OpenSaveFileDialog.MPX_BINARY_FILTER);
        if (fileName!=null)
            jMitLoadBinPixCfg.getObservable().notifyObservers(fileName);
    }

    /**
     * Called when "Save Binary Pixels Cfg" menu item is activated.
     */
    private void onSaveBinPixCfg()
    {
        // Binary pixel config save, same shape as the load handler.
        String fileName = OpenSaveFileDialog.showDialog(
                false, jPnlMainPanel,
                "Save binary config", OpenSaveFileDialog.MPX_BINARY_FILTER);
        if (fileName!=null)
            jMitSaveBinPixCfg.getObservable().notifyObservers(fileName);
    }

    /**
     * Called when "Load Frames" menu item is activated.
     */
    private void onLoadFrames()
    {
        // Load Frame observers receive just the path String.
        String fileName = OpenSaveFileDialog.showDialog(
                true, jPnlMainPanel,
                "Load frame",OpenSaveFileDialog.MPX_FRAMEDSC_FILTER);

        if (fileName != null)
            jMitLoadFrames.getObservable().notifyObservers(fileName);
    }

    /**
     * Called when "Save Frames" menu item is activated.
     */
    private void onSaveFrames()
    {
        // The dialog both picks the file and records the chosen format flags, so the instance is
        // kept to read getFileFlags after show returns.
        SaveFrameDialog dialog = new SaveFrameDialog();
        String fileName = dialog.show(mParentFrame);
        if (fileName != null)
        {
            // The payload is a two-element array: index 0 is the path and index 1 the dialog's
            // file flags as an Integer. Save Frames observers must unpack it in that order.
            jMitSaveFrames.getObservable().notifyObservers(
                new Object[] {fileName,new Integer(dialog.getFileFlags())});
        }
    }

    /**
     * Called when "Refresh DACs each Xth acq..." menu item is activated.
     */
    private void onRefreshDACsFrames()
    {
        // The input dialog is seeded with the current count. JOptionPane returns null on Cancel,
        // and a non-numeric entry returns text that Integer.parseInt rejects.
        String value = JOptionPane.showInputDialog(
                mFrame,
                "Insert number of acq. after which DACs will be refreshed (0 = off):",
                Integer.valueOf(mRefreshDACsFrames));
        try
        {
            // Any parse failure, including the null from Cancel, throws before the field or
            // observers change, so the old count stays. E.g. entering 5 stores 5 and notifies with
            // 5, and entering abc changes nothing. Any integer, including a negative one, is
            // accepted here.
            mRefreshDACsFrames = Integer.parseInt(value);
            mRefreshDacsFramesObservable.notifyObservers(Integer.valueOf(mRefreshDACsFrames));
        }
        catch (Exception ex)
        { }
        // If values are cancelled just make sure checkbox is
        // un/selected as it should be without notifying observers.
        jMitRefreshDACsFrames.setSelected(mRefreshDACsFrames > 0);
    }

    /**
     * Called when "Refresh Pixels Cfg. each Xth acq..." menu item is activated.
     */
    private void onRefreshPixCfgFrames()
    {
        String value = JOptionPane.showInputDialog(
                mFrame,
                "Insert number of acq. after which Pixel Configuration will be refreshed (0 = off):",
                Integer.valueOf(mRefreshPixCfgFrames));
        try
        {
            // Same flow as the DAC count: a parsed integer is stored and sent to the pixel-config
            // count observers, and Cancel or bad text leaves the count as it was.
            mRefreshPixCfgFrames = Integer.parseInt(value);
            mRefreshPixCfgFramesObservable.notifyObservers(Integer.valueOf(mRefreshPixCfgFrames));
        }
        catch (Exception ex)
        { }
        // If values are cancelled just make sure checkbox is
        // un/selected as it should be without notifying observers.
        jMitRefreshPixCfgFrames.setSelected(mRefreshPixCfgFrames > 0);
    }

    /**
     * Called when one of "Load ASCII config change" menu items is activated.
     * @param index Index of pixel configuration.
     */
    private void onLoadAsciiConfigChange(int index)
    {
        // The index names the pixel bit layer the file holds. The menu handlers pass 1 to 5, the
        // same numbers as MENU_MASKED through MENU_MODE.
        String fileName = OpenSaveFileDialog.showDialog(
                true, jPnlMainPanel,
                "Open Pixel configuration",
                OpenSaveFileDialog.MPX_ASCII_FILTER);

        // Observers get an array of {path, Integer index}; nothing is sent when the dialog returns
        // null.
        if (fileName != null)
            mMenuLoadAsciiObservable.notifyObservers(
                    new Object[] {fileName, new Integer(index)});
    }

    /**
     * Called when one of "Save ASCII configuration change" menu items is
     * activated.
     * @param index Index of pixel configuration.
     */
    private void onSaveAsciiConfigChange(int index)
    {
        // Save counterpart of the ASCII loader, using a save dialog with the same ASCII filter.
        String fileName = OpenSaveFileDialog.showDialog(
                    false, jPnlMainPanel,
                    "Save Pixel configuration",
                    OpenSaveFileDialog.MPX_ASCII_FILTER);

        // Payload shape matches the load case: {path, Integer index}.
        if (fileName != null)
            mMenuSaveAsciiObservable.notifyObservers(
                    new Object[] {fileName, new Integer(index)});

    }

    // --- GUI manipulation methods -------------------------------------------/

    /**
     * Enables / disables controls for repetition.
     */
    private void adjustGuiRepeatEnabled()
    {
        // Repeat controls are enabled only when Repeat is checked and the acq. time field is
        // enabled, which ties them to the idle, non-test-pulse state set by setUiEnableState. E.g.
        // during an acquisition acq. time is disabled, so toggling Repeat leaves delay and repeat
        // count disabled.
        jEdtDelay.setEnabled(jChbRepeat.isSelected() && jEdtAcqTime.isEnabled());
        jSpnRepeat.setEnabled(jChbRepeat.isSelected() && jEdtAcqTime.isEnabled());
    }

    /**
     * Enables/Disables Low Level File output and Output file conttrols
     */
    private void adjustGuiFileOutputEnabled()
    {
        // Index ACQ_TYPE_COMPDATA exists only after fillAcqTypes has supplied at least five names,
        // since the built-in list has four.
        boolean isComp=(jCmbAcqType.getSelectedIndex()==ACQ_TYPE_COMPDATA);
        jEdtFileOutput.setEnabled(jChbFileOutput.isSelected());
        jBtnFileOutputSel.setEnabled(jChbFileOutput.isSelected());
        // With compressed data the format is fixed to the added Compressed File entry, and
        // changeAcqType forces single file on. Those two controls therefore stay disabled even
        // when file output is checked.
        jCmbFileOutput.setEnabled(jChbFileOutput.isSelected() && !isComp);
        jChbSingleFile.setEnabled(jChbFileOutput.isSelected() && !isComp);
    }

    /**
     * Adjusts enabled/disabled state of controls in Filter Panel.
     */
    private void adjustGuiFilterChain()
    {
        // Index 0 is the None entry, which fillFilterChain always puts first, so any index above 0
        // means a real chain is chosen and its output controls become usable.
        jCmbFilterOutputType.setEnabled(jCmbFilterChain.getSelectedIndex() > 0);
        jEdtFilterOutput.setEnabled(jCmbFilterChain.getSelectedIndex() > 0);
        jBtnFilterOutputSel.setEnabled(jCmbFilterChain.getSelectedIndex() > 0);
        jChbFilterSingleFile.setEnabled(jCmbFilterChain.getSelectedIndex() > 0);
    }

    /**
     * Sets filter chain depending on <code>filterChain</code> parameter.
     * If there is no filter chain with the same name found, then "None" filter
     * is selected.
     * @param filterChain This string is searched in filterChain combo box
     *  field and if found new filter chain is set.
     */
    private void setFilterChain(String filterChain)
    {
        // Notifications are paused so the item events fired by setSelectedIndex do not produce
        // acq. parameter notifications. onCmbFilterChainChanged still runs and updates the enabled
        // states.
        mAcqParamsObservable.pauseNotifications(true);
        try
        {
            // getIndexOf returns -1 for a name not in the list, e.g. a stored chain no longer
            // offered. That maps to index 0, None.
            int index = ((DefaultComboBoxModel)jCmbFilterChain.getModel()).
                    getIndexOf(filterChain);
            jCmbFilterChain.setSelectedIndex(index >= 0 ? index : 0);
        }
        catch (Exception e)
        {
            // Any exception while looking up or selecting also falls back to None.
            jCmbFilterChain.setSelectedIndex(0);
        }
        mAcqParamsObservable.pauseNotifications(false);
    }

    /**
     * Checks <code>numberThatShouldBePositive</code> number. If the number is
     * negative then dash char ("-") is returned, if positive then
     * <code>text</code> paramater is returned.
     * @param text This will be returned if
     *      <code>numberThatShouldBePositive</code> is positive.
     * @param numberThatShouldBePositive This number is checked whether is
     *      less than zero.
     * @return If <code>numberThatShouldBePositive</code> is negative then "-"
     *      is returned, otherwise <code>text</code> is returned.
     */
    private String getValidText(String text, double numberThatShouldBePositive)
    {
        // A negative value replaces the text with a dash. E.g. totalProgress -1 shows "-", while
        // 0.25 shows the already formatted "25.0 %".
        return (numberThatShouldBePositive < 0 ? "-" : text);
    }

    /**
     * Changes GUI when particualt acquisition type is selcted.
     * @param index Index of <code>jCmbAcqType</code> combobox. If the value
     *      is <code>ACQ_TYPE_COMPDATA</code> then "Compressed File" output
     *      type is offered and selected.
     */
    private void changeAcqType(int index)
    {
        // Index 2 reuses the count spinner as a limit, so only its label changes; the built-in
        // list names that entry "Int. count lim.".
        if (index == 2)
        {
            jLblAcqCount.setText(COUNT_LIMIT_TEXT);
        }
        else
        {
            jLblAcqCount.setText(ACQ_COUNT_TEXT);
        }

        // Selecting compressed data rebuilds the format list with the extra entry selected and
        // forces single file. Leaving it rebuilds the plain list, detected by a size mismatch:
        // with N shared formats, compressed mode holds N+1 entries, and switching away sees N+1 !=
        // N and restores the N. Switching between two non-compressed types leaves the list and its
        // selection alone.
        if (index == ACQ_TYPE_COMPDATA)
        {
            changeFileOutputType(true);
            jChbSingleFile.setSelected(true);

        } else if ((jCmbFileOutput.getModel().getSize() !=
                SharedFuncs.getGuiFileOutputTypeList().length))
        {
            changeFileOutputType(false);
        }
        // Enabled states are recomputed with enabled true, because several depend on the
        // acquisition type (index 3 and compressed data).
        setUiEnableState(true);
    }

    private void onDevSpecificPanelHideButtonClicked()
    {
        // Toggles this field rather than reading the frame, so the field is the only record of
        // visibility. The layout is rebuilt so the main panel's row constraints match, and
        // observers receive the new Boolean.
        mDevSpecificPanelVisible = !mDevSpecificPanelVisible;
        jPnlDevSpecificFrame.setContentVisible(mDevSpecificPanelVisible);
        layoutFrame();
        mDevSpecificHideObservable.notifyObservers(mDevSpecificPanelVisible);
    }

    /**
    * Removes all elements in a combo bos with low level file format and
    * inserts new elements.
    * @param compressedData If true then "Compressed File" item is added to
    *      the list with file output types and selected
    */
    private void changeFileOutputType(boolean compressedData)
    {
        // Removing all elements clears the selection, and adding the first element selects it
        // again. The plain list therefore ends on its first format unless the compressed entry is
        // selected afterwards.
        DefaultComboBoxModel model = (DefaultComboBoxModel)jCmbFileOutput.getModel();
        model.removeAllElements();

        for (String item : SharedFuncs.getGuiFileOutputTypeList())
            model.addElement(item);

         if (compressedData)
         {
            model.addElement("Compressed File");
             // The compressed entry is appended last, so its index is size - 1; e.g. with 6 shared
             // formats it is index 6.
             jCmbFileOutput.setSelectedIndex(model.getSize() - 1);
         }
    }

    /**
     * Sets acquisition parameters.
     */
    public void setAcqParameters(AcqParameters parameters)
    {
        // Notifications stay paused for the whole transfer, so observers are not told about each
        // control changed while the parameters are being applied.
        mAcqParamsObservable.pauseNotifications(true);

        // The passed object is kept, and getAcqParameters later fills this same instance from the
        // controls, so the caller's object reflects later GUI edits once they are read back.
        mAcqParams = parameters;
        // Each setter is guarded. JComboBox.setSelectedIndex throws IllegalArgumentException for
        // an index outside the list, e.g. acqType 4 while only the four built-in types are loaded,
        // and the control then falls back to its first entry.
        try { jCmbAcqType.setSelectedIndex(parameters.acqType);
        } catch (Exception ex) {
            jCmbAcqType.setSelectedIndex(0);
        }

        // If the spinner rejects the stored count, the count shows 0 instead of aborting the whole
        // transfer.
        try {   jSpnAcqCount.setValue(parameters.acqCount);
        } catch (Exception ex) {
            jSpnAcqCount.setValue(0);
        }

        // SharedFuncs converts file flags to a combo index. If the conversion or selection fails,
        // the first format is selected.
        try { jCmbFileOutput.setSelectedIndex(
                SharedFuncs.getIndexFromFileFlags(parameters.fileOutputType));
        } catch (Exception ex) {
            jCmbFileOutput.setSelectedIndex(0);
        }

        // Repeat count gets the same guarded treatment as the acquisition count, falling back to
        // 0.
        try { jSpnRepeat.setValue(parameters.repeatCount);
        } catch (Exception e) {
            jSpnRepeat.setValue(0);
        }

        // The filter output format uses the same flag-to-index conversion and falls back to the
        // first entry.
        try { jCmbFilterOutputType.setSelectedIndex(
                SharedFuncs.getIndexFromFileFlags(parameters.filterOutputType));
        } catch (Exception e) {
            jCmbFilterOutputType.setSelectedIndex(0);
        }

        // A chain name wins over the numeric ID. A non-empty name is looked up by text, falling
        // back to None when absent; only a null or empty name uses filterChainID directly as the
        // combo index.
        if (parameters.filterChain != null && !parameters.filterChain.equals(""))
            setFilterChain(parameters.filterChain);
        else
            jCmbFilterChain.setSelectedIndex((int)parameters.filterChainID);

        // Sends the same refresh signal that opening the chain popup sends, so observers can
        // reload the chain list for the new parameters.
        mFilterChainOpenedObservable.notifyObservers();

        // Times are rendered with the ExponentialFormat that backs the formatted fields, so
        // getAcqParameters can parse them back.
        jEdtAcqTime.setText(mExpFormat.format(parameters.acqTime));
        jChbFileOutput.setSelected(parameters.fileOutputEnabled);
        jEdtFileOutput.setText(parameters.fileOutput);
        jChbRepeat.setSelected(parameters.repeatEnabled);
        jChbSingleFile.setSelected(parameters.singleFile);
        jChbFilterSingleFile.setSelected(parameters.filterSingleFile);
        jEdtDelay.setText(mExpFormat.format(parameters.delay));
        jEdtFilterOutput.setText(parameters.filterOutput);

        // setSelected on a checkbox does not fire the ActionListeners that normally adjust enabled
        // states. The three adjustments are therefore applied explicitly once all values are in
        // place.
        adjustGuiRepeatEnabled();
        adjustGuiFileOutputEnabled();
        adjustGuiFilterChain();

        // Resumed only after every control holds its new value.
        mAcqParamsObservable.pauseNotifications(false);
    }

    /**
     * Returns acquisition parameters.
     * @return Acquisition parameters filled from the GUI controls.
     */
    public AcqParameters getAcqParameters()
    {
        // Copies every control into the retained mAcqParams object and returns that same instance,
        // so repeated calls hand out one shared object.
        mAcqParams.acqType = jCmbAcqType.getSelectedIndex();
        mAcqParams.acqCount = (Integer)jSpnAcqCount.getValue();
        // Text is upper-cased before parsing, matching how EditFocusListener compares values; e.g.
        // "1e-3" is parsed as "1E-3".
        mAcqParams.acqTime = mExpFormat.parse(jEdtAcqTime.getText().
                toUpperCase(), 0).doubleValue();
        mAcqParams.fileOutputEnabled = jChbFileOutput.isSelected();
        mAcqParams.fileOutputType = SharedFuncs.getFileFlagsFromIndex(
                jCmbFileOutput.getSelectedIndex());
        mAcqParams.fileOutput = jEdtFileOutput.getText();
        mAcqParams.repeatCount = (Integer)jSpnRepeat.getValue();
        mAcqParams.repeatEnabled = jChbRepeat.isSelected();
        mAcqParams.singleFile = jChbSingleFile.isSelected();
        mAcqParams.delay = mExpFormat.parse(jEdtDelay.getText().
                toUpperCase(), 0).doubleValue();
        // The GUI has one delay field, so both ends of the delay range receive the same value.
        mAcqParams.delayFrom = mAcqParams.delay;
        mAcqParams.delayTo = mAcqParams.delay;

        mAcqParams.filterChain = (String)jCmbFilterChain.getSelectedItem();
        mAcqParams.filterOutputType = SharedFuncs.getFileFlagsFromIndex(
                jCmbFilterOutputType.getSelectedIndex());
        mAcqParams.filterOutput = jEdtFilterOutput.getText();
        // The chain is recorded both by name and by index. Filter output counts as enabled
        // whenever anything but None (index 0) is selected.
        mAcqParams.filterChainID = jCmbFilterChain.getSelectedIndex();
        mAcqParams.filterOutputEnabled = mAcqParams.filterChainID > 0;
        mAcqParams.filterSingleFile = jChbFilterSingleFile.isSelected();

        return mAcqParams;
    }

    /**
     * Fills filter combo box with the items of the given list.
     * @param filterChains List with filter names that are offered for this
     *  plugin.
     */
    public void fillFilterChain(List<String> filterChains)
    {
        // A null list leaves the combo and its selection as they were.
        if (filterChains == null)
            return;

        mAcqParamsObservable.pauseNotifications(true);

        DefaultComboBoxModel filterChainModel = (DefaultComboBoxModel)
                jCmbFilterChain.getModel();
        // The current selection is captured before clearing, so it can be restored by name once
        // the new list is in.
        String selectedFilterChain = (String)jCmbFilterChain.getSelectedItem();
        filterChainModel.removeAllElements();
        // None always goes first, which keeps index 0 meaning no filter throughout this view.
        filterChainModel.addElement(FILTER_CHAIN_NONE);

        for (String item : filterChains)
            filterChainModel.addElement(item);

        // If the previous chain is absent from the new list, None is selected; e.g. selected "X"
        // with new list ["Y"] ends on None.
        setFilterChain(selectedFilterChain);

        mAcqParamsObservable.pauseNotifications(false);

    }

    /**
     * Fills acq type chain combobox.
     * @param acqTypes Acq type names.
     */
    public void fillAcqTypes(String[] acqTypes)
    {
        // Replaces the acquisition type names, e.g. with a fifth entry that makes
        // ACQ_TYPE_COMPDATA selectable. The first added name becomes the selection.
        DefaultComboBoxModel model = (DefaultComboBoxModel) jCmbAcqType.getModel();
        model.removeAllElements();
        for (String item : acqTypes)
            model.addElement(item);
    }

    /**
     * Sets acquisition progress text values.
     * @param acqStatus Current acq status.
     */
    public void setAcqProgress(AcqStatus acqStatus)
    {
        // Each label shows a dash when its source value is negative. Percentages use "#0.0 %",
        // which multiplies by 100, so totalProgress 0.437 reads "43.7 %".
        jLblStatTotalProg.setText(getValidText(
                mPerCentFormat.format(acqStatus.totalProgress),
                acqStatus.totalProgress));

        // Times use "#0.0 s", e.g. 12.34 reads "12.3 s".
        jLblStatTotalTime.setText(getValidText(
                mTimeFormat.format(acqStatus.totalTime), acqStatus.totalTime));

        // The dash test uses acqIndex alone, so a negative index hides the whole pair; index 3 of
        // count 10 shows "3/10".
        jLblStatAcq.setText(getValidText(
                String.format("%d/%d", acqStatus.acqIndex, acqStatus.acqCount),
                acqStatus.acqIndex));

        jLblStatAcqProg.setText(getValidText(
                mPerCentFormat.format(acqStatus.acqProgress),
                acqStatus.acqProgress));

        jLblStatWaitTime.setText(getValidText(
                mTimeFormat.format(acqStatus.waitTime), acqStatus.waitTime));

        // A non-positive repeat count with a valid index shows an open-ended counter such as
        // "4/-". Otherwise the count is shown, e.g. "4/10", and a negative index gives "-".
        if (acqStatus.repeatCount <= 0 && acqStatus.repeatIndex >= 0)
            jLblStatRepetition.setText(getValidText(
                    String.format("%d/-", acqStatus.repeatIndex),
                    acqStatus.repeatIndex));
        else
            jLblStatRepetition.setText(getValidText(
                    String.format("%d/%d", acqStatus.repeatIndex, acqStatus.repeatCount),
                    acqStatus.repeatIndex));

        // While waiting for a trigger the run-time label shows a fixed message instead of the
        // elapsed time.
        if (acqStatus.triggerWaiting)
            jLblStatAcqTime.setText("Trig. waiting.");
        else
            jLblStatAcqTime.setText(getValidText(
                    mTimeFormat.format(acqStatus.acqRunTime), acqStatus.acqRunTime));

        // Mini progress view style
        if (mViewStyle == 1)
        {
            // The bar range is 0..100, so a progress of 0.437 becomes 43 after truncation to int.
            jPrbProgress.setValue((int)(acqStatus.totalProgress * 100));
            // Builds the compact mini summary; e.g. total time 12.3 s at acquisition 3 of 10 gives
            // " T: 12.3 s,  A:3/10 ".
            jLblProgress.setText(new StringBuilder().
                    append(" T: ").append(
                        getValidText(mTimeFormat.format(acqStatus.totalTime),
                        acqStatus.totalTime)).
                        append(", ").
                    append(" A:").append(
                        getValidText(
                        String.format("%d/%d ",acqStatus.acqIndex,acqStatus.acqCount),
                        acqStatus.acqIndex)).toString());
        }

        // The status text is looked up by code in ACQ_STATS, so status must lie in 0..6.
        jLblAcqStatus.setText(ACQ_STATS[acqStatus.status]);

        // Error status
        if (acqStatus.status == 6)
        {
            // Status 6 is the error entry of ACQ_STATS. Its message, if non-empty, is appended to
            // the log area, and any other status restores black text.
            jLblAcqStatus.setForeground(Colors.DARK_RED);

            if (!acqStatus.errorMessage.isEmpty())
                jTxtLog.append(acqStatus.errorMessage +"\n");
        }
        else
            jLblAcqStatus.setForeground(Color.BLACK);
    }

    /**
     * Enables/disables basic controls of plugin according to
     * <code>enabled</code> value. GUI menu is enabled/disabled regarding
     * <code>enabled</code> state and connected Medipix type.
     * @param enabled
     */
    public void setUiEnableState(boolean enabled)
    {
        // Acq. type index 3 (Test pulses in the built-in list) and ACQ_TYPE_COMPDATA drive most of
        // the conditions below.
        boolean isComp=jCmbAcqType.getSelectedIndex() == ACQ_TYPE_COMPDATA;
        boolean isTp=jCmbAcqType.getSelectedIndex()==3;

        // Start and Abort menu items are always opposite: Start enabled while idle, Abort while
        // running.
        jMitStartAcq.setEnabled(enabled);
        jMitAbortAcq.setEnabled(!enabled);
        jMitDevSettings.setEnabled(enabled);
        jMitAcqSettings.setEnabled(enabled);
        jMitTestPulses.setEnabled(enabled);
        jMitLoadConfig.setEnabled(enabled);
        jMitSaveConfig.setEnabled(enabled);
        jMitLoadFrames.setEnabled(enabled);
        jMitSaveFrames.setEnabled(enabled);
        jMenLoadAsciiPixCfg.setEnabled(enabled);
        jMenSaveAsciiPixCfg.setEnabled(enabled);
        jMenResetPixCfg.setEnabled(enabled);
        jMitSaveBinPixCfg.setEnabled(enabled);
        jMitLoadBinPixCfg.setEnabled(enabled);
        jMitSaveConfigDef.setEnabled(enabled);

        // Some items depend on the device type from setMpxType: specific acq. settings need type 4
        // or higher, and mode set/load/save need exactly type 3. With the default type 2 all four
        // stay disabled.
        jMitSpecAcqSettings.setEnabled(enabled && mMpxType >= 4);
        jMenSetMode.setEnabled(enabled && mMpxType == 3);
        jMitSaveMode.setEnabled(enabled && mMpxType == 3);
        jMitLoadMode.setEnabled(enabled && mMpxType == 3);

        // Button text follows the same flag, and onBtnStartClicked reads it to choose between
        // start and abort.
        setStartButtonText(enabled);
        // The test pulse type (index 3) locks acq. time, count and file output, while compressed
        // data locks the format combo and every filter control.
        jEdtAcqTime.setEnabled(enabled && !isTp);
        jEdtDelay.setEnabled(enabled && jChbRepeat.isSelected());
        jEdtFileOutput.setEnabled(enabled && jChbFileOutput.isSelected() && !isTp);
        jEdtFilterOutput.setEnabled(enabled && jCmbFilterChain.getSelectedIndex() > 0 && !isComp);

        jSpnAcqCount.setEnabled(enabled && !isTp);
        jSpnRepeat.setEnabled(enabled && jChbRepeat.isSelected());
        jCmbAcqType.setEnabled(enabled);
        jCmbFileOutput.setEnabled(enabled && jChbFileOutput.isSelected() && !isTp && !isComp);
        jCmbFilterChain.setEnabled(enabled && !isComp);
        jCmbFilterOutputType.setEnabled(enabled && jCmbFilterChain.getSelectedIndex() > 0 && !isComp);

        jChbFileOutput.setEnabled(enabled && !isTp);
        jChbRepeat.setEnabled(true);
        jBtnFileOutputSel.setEnabled(enabled && jChbFileOutput.isSelected() && !isTp);
        jBtnFilterOutputSel.setEnabled(enabled && jCmbFilterChain.getSelectedIndex() > 0 && !isComp);
        // Single file is offered only for type indexes 0 to 2, which also leaves it disabled for
        // compressed data.
        jChbSingleFile.setEnabled(enabled && jCmbAcqType.getSelectedIndex() < 3 && !isComp);
        jChbFilterSingleFile.setEnabled(enabled && jCmbFilterChain.getSelectedIndex() > 0 && !isComp);
    }

    /**
     * Sets messages displayed in log part of this GUI.
     * @param messages
     */
    public void setLogMessages(final String messages)
    {
        // The update is wrapped in a Runnable handed to SharedFuncs.runInSwingThreadWithoutWait;
        // messages is final so the Runnable can capture it.
        SharedFuncs.runInSwingThreadWithoutWait(new Runnable() { public void run() {
            // The log panel is switched on for any non-empty log unless the log ends with the
            // abort line. The area's text is always replaced, not appended.
            if (!jMitShowLogPanel.isSelected() && !messages.equals("")
                    && !messages.endsWith(ACQ_ABORTED + "\n"))
                jMitShowLogPanel.setSelected(true);

            jTxtLog.setText(messages);
        }});
    }

    /**
     * Sets text of Start button.
     * @param start If <code>true</code> then text BTN_START_STARTTXT is
     * set, otherwise text BTN_START_ABORTTXT is set.
     */
    public void setStartButtonText(boolean start)
    {
        // Both the full-view and mini buttons carry the same text, so either one can serve as
        // start or abort.
        final String text = start ? BTN_START_STARTTXT : BTN_START_ABORTTXT;
        jBtnStart.setText(text);
        jBtnStartMini.setText(text);
    }

    public void setAutoStart(boolean value)
    {
        jMitAutoStart.setSelected(value);
    }

    public boolean getAutoStart()
    {
        return jMitAutoStart.isSelected();
    }

    public boolean getLoadSaveDacsPixCfg()
    {
        return jMitLoadSaveDacPixCfg.isSelected();
    }

    public void setLoadSaveDacsPixCfg(boolean value)
    {
        jMitLoadSaveDacPixCfg.setSelected(value);
    }

    public boolean getSaveSettingsBeforeAcq()
    {
        return jMitSaveSettingsBeforeAcq.isSelected();
    }

    public void setSaveSettingsBeforeAcq(boolean value)
    {
        jMitSaveSettingsBeforeAcq.setSelected(value);
    }

    public boolean getSuppressedMask()
    {
        return jMitSupressMaskedPix.isSelected();
    }

    public void setSuppressedMask(boolean value)
    {
        jMitSupressMaskedPix.setSelected(value);
    }

    /**
     * The Xth-acq. check mark is derived from frames: 0 leaves it unchecked and 5 checks it. The
     * count is also what the input dialog offers next time.
     */
    public void setRefreshDacs(boolean value, int frames)
    {
        jMitRefreshDACs.setSelected(value);
        mRefreshDACsFrames = frames;
        jMitRefreshDACsFrames.setSelected(mRefreshDACsFrames > 0);
    }

    /**
     * Same rule for pixel configuration: the Xth-acq. check mark is set only for a positive count.
     */
    public void setRefreshPixCfg(boolean value, int frames)
    {
        jMitRefreshPixCfg.setSelected(value);
        mRefreshPixCfgFrames = frames;
        jMitRefreshPixCfgFrames.setSelected(mRefreshPixCfgFrames > 0);
    }

    public void setReconnectOnError(boolean value)
    {
        jMitReconnectOnError.setSelected(value);
    }

    public void setPreviewVisible(boolean value)
    {
        jMitPreview.setSelected(value);
    }

    public JFrame getParentFrame()
    {
        return mParentFrame;
    }

    /**
     * Only stored; the type-dependent menu items change on the next setUiEnableState call.
     */
    public void setMpxType(int mpxType)
    {
        mMpxType = mpxType;
    }

    /**
     * layoutFrame is needed because the main panel's row constraints are built from these View
     * check marks.
     */
    public void setShowFilterPanel(boolean show)
    {
        jMitShowFilterPanel.setSelected(show);
        layoutFrame();
    }

    /**
     * Same relayout rule for the log panel.
     */
    public void setShowLogPanel(boolean show)
    {
        jMitShowLogPanel.setSelected(show);
        layoutFrame();
    }

    /**
     * Same relayout rule for the comment panel.
     */
    public void setShowCommentPanel(boolean show)
    {
        jMitShowCommentPanel.setSelected(show);
        layoutFrame();
    }

    public JMenu getToolsMenu()
    {
        return mToolsMenu;
    }

    public JMenu getUtilitiesMenu()
    {
        return mUtilitiesMenu;
    }

    /**
     * Unlike the hide button, this neither relayouts nor notifies the hide observers.
     */
    public void setDevSpecificPanelVisible(boolean visible)
    {
        mDevSpecificPanelVisible = visible;
        jPnlDevSpecificFrame.setContentVisible(mDevSpecificPanelVisible);
    }

    public void setDevSpecificPanelMenuBar(JMenuBar menubar)
    {
        // A null bar removes every component from the menu holder; a non-null bar is added next to
        // whatever is already there.
        if (menubar == null)
        {
            jPnlDevSpecificPanelMenu.removeAll();
        }
        else
            jPnlDevSpecificPanelMenu.add(menubar);

        // Revalidation and a frame repaint make the changed holder visible.
        jPnlDevSpecificPanelMenu.revalidate();
        mFrame.repaint();
    }

    public void setFrameComment(String comment)
    {
        // Sets the text without notifying; comment observers hear only when the text area loses
        // focus.
        jTxtComment.setText(comment);
    }

    public boolean getDevSpecificVisible()
    {
        return mDevSpecificPanelVisible;
    }
    public boolean isFrameVisible()
    {
        return mFrame.isVisible();
    }


    //=========================================================================/
    // </editor-fold>

    //=========================================================================/
    //  <editor-fold defaultstate="collapsed" desc="GUI menu layouting">
    //=========================================================================/


    // <editor-fold desc="initComponents, layoutPaneles & layoutFrame" defaultstate="collapsed">
    /**
     * Create panels and initializes controls.
     */
    private void initComponents()
    {
        // The main panel starts with mDefaultLayout until layoutFrame replaces it with constraints
        // built for the panels currently shown.
        jPnlMainPanel = new JPanel(mDefaultLayout);
        mFrame.getContentPane().add(jPnlMainPanel);
        // The grid has two growing columns and one filling column, matching the three-cell rows
        // added in layoutAcqCtrlPanel.
        jPnlAcqControl = new JPanel(new MigLayout("",
                "r [grow, fill] [grow, fill] [fill] r",
                "r [] r [] 6:: [] rel[] 8:: [] r [] r"));
        jPnlAcqStatus = new JPanel(new MigLayout("",
                " [] [grow, fill] r",
                "r []  []  []  []  []  []  [] [] [] r"));
        jPnlFilter = new JPanel(new MigLayout("",
                "r [] [] [grow, fill] r [] r",
                "r [] r [] r"));
        jPnlLog = new JPanel(new MigLayout("",
                "r [grow, fill] [] [] r",
                " r [] r [grow, fill] r"));
        jPnlComment = new JPanel(new MigLayout("",
                "r [grow, fill] r",
                " r [] r [grow, fill] r"));

        // Inner panel keeps the output path field and its "..." button on one row spanning the
        // control grid.
        jPnlFileOutput = new JPanel(new MigLayout("", "0 [grow, fill] r [] 0 ", "0 [] 0"));

        jPnlAcqControl.setBorder(new TitledBorder("Acquisition control"));
        jPnlAcqStatus.setBorder(new TitledBorder("Progress"));
        jPnlFilter.setBorder(new TitledBorder("Filtered output"));

        // The device-specific frame and its menu holder are created here, before addHandlers
        // registers the frame's undock and hide listeners.
        jPnlDevSpecificFrame = new TitledPanel("Device Specific Parameters",
                new MigLayout("", "0[grow, fill]0", "0[grow, fill]0"));
        jPnlDevSpecificPanelMenu = new JPanel(new MigLayout("", "0 [grow, fill] 0", "0 [] 0"));

        // Mac gets a wider minimum. The file output combo is 25 wider still: 125 on Mac, 95
        // elsewhere.
        int MINWIDTH = SharedFuncs.isMac() ? 100 : 70;
        jCmbAcqType.setMinimumSize(new Dimension(MINWIDTH, jCmbAcqType.getMinimumSize().height));
        jCmbAcqType.setPreferredSize(new Dimension(MINWIDTH, jCmbAcqType.getPreferredSize().height));
        jSpnAcqCount.setMinimumSize(new Dimension(MINWIDTH, jSpnAcqCount.getMinimumSize().height));
        jSpnAcqCount.setPreferredSize(new Dimension(MINWIDTH, jSpnAcqCount.getPreferredSize().height));
        jCmbFileOutput.setMinimumSize(new Dimension(MINWIDTH + 25, jCmbFileOutput.getMinimumSize().height));
        jCmbFileOutput.setPreferredSize(new Dimension(MINWIDTH + 25, jCmbFileOutput.getPreferredSize().height));
        jSpnRepeat.setMinimumSize(new Dimension(MINWIDTH, jSpnRepeat.getMinimumSize().height));
        jSpnRepeat.setPreferredSize(new Dimension(MINWIDTH, jSpnRepeat.getPreferredSize().height));

        jChbFileOutput.setBorder(BorderFactory.createEmptyBorder());
        jChbRepeat.setBorder(BorderFactory.createEmptyBorder());
        jChbFilterSingleFile.setBorder(BorderFactory.createEmptyBorder());

        // Validators keep entries inside the class ranges: acq. time 1e-9..1e9 s, delay 0..1e9 s.
        jEdtAcqTime.setInputVerifier(
                new DecimalRangeValidator(mParentFrame,jEdtAcqTime,MIN_ACQ_TIME,MAX_ACQ_TIME));

        jEdtDelay.setInputVerifier(
                new DecimalRangeValidator(mParentFrame,jEdtDelay,MIN_DELAY_VAL,MAX_DELAY_VAL));
        // Panels are filled once; layoutFrame only decides which of them appear in the main panel.
        layoutPanels();
        layoutFrame();
    }

    private void layoutFrame()
    {
        // All layout work is wrapped in a Runnable for SharedFuncs.runInSwingThread, since this is
        // reached from setters as well as from construction.
        SharedFuncs.runInSwingThread(new Runnable() { public void run() {

        // Full view style
        if (mViewStyle == 0)
        {
            jPnlMainPanel.removeAll();
            // Row constraints are built to match the panels added below. E.g. filter and log
            // shown, comment and device panel hidden, gives "r [] 0 [] 0 [fill, grow] 8".
            String layoutY = "r [] ";
            if (jMitShowFilterPanel.isSelected())
                layoutY += "0 [] ";

            if (jMitShowCommentPanel.isSelected())
                layoutY += "0 [fill] ";

            if (jMitShowLogPanel.isSelected())
                layoutY += "0 [fill, grow] ";

            // A growing row is reserved for the device-specific frame only while it is expanded
            // and a panel exists, so a collapsed frame gets no growing row.
            if (mDevSpecificPanelVisible && jPnlDevSpecificPanel != null)
                layoutY += "0 [fill, grow] ";

            layoutY += "8";


            // Two equal growing columns: acquisition control and progress share the first row, and
            // every other panel spans both.
            jPnlMainPanel.setLayout(
                    new MigLayout("", "8 [fill, grow] 8 [fill, grow] 8", layoutY));

            jPnlMainPanel.add(jPnlAcqControl);
            jPnlMainPanel.add(jPnlAcqStatus, "wrap, grow y");

            if (jMitShowFilterPanel.isSelected())
                jPnlMainPanel.add(jPnlFilter, "span 2, grow x, wrap");

            if (jMitShowCommentPanel.isSelected())
                jPnlMainPanel.add(jPnlComment, "span 2, grow x, wrap");

            if (jMitShowLogPanel.isSelected())
                jPnlMainPanel.add(jPnlLog, "span 2, grow x, wrap");

            if (jPnlDevSpecificPanel != null)
            {
                // Content is replaced only after setDevSpecificPanel, then the flag is cleared so
                // plain relayouts keep the embedded panel.
                if (mDevSpecificPanelChanged)
                {
                    jPnlDevSpecificFrame.removeContent();
                    jPnlDevSpecificFrame.addContent(jPnlDevSpecificPanel, "");
                    jPnlDevSpecificFrame.revalidate();
                    jPnlDevSpecificFrame.setContentVisible(mDevSpecificPanelVisible);
                    mDevSpecificPanelChanged = false;
                }
                // The frame is added whenever a panel is set, so it stays in the layout even while
                // collapsed.
                jPnlMainPanel.add(jPnlDevSpecificFrame, "span 2, grow x");
            }
        }

        // Mini progress view style
        if (mViewStyle == 1)
        {
            // Mini style shows only the progress bar, the summary label and the second Start
            // button.
            jPnlMainPanel.removeAll();
            jPnlMainPanel.setLayout(mMiniLayout);
            jPnlMainPanel.add(jPrbProgress, "w 30::");
            jPnlMainPanel.add(jLblProgress);
            jPnlMainPanel.add(jBtnStartMini);
        }
        // After packing the frame, the main panel is explicitly given its preferred size.
        jPnlMainPanel.revalidate();
        mFrame.pack();
        jPnlMainPanel.setSize(jPnlMainPanel.getPreferredSize());
        }});
    }

    private void layoutPanels()
    {
        // Each panel receives its controls once here; inside each method the order follows
        // MigLayout's wrap flow.
        layoutAcqCtrlPanel();
        layoutAcqStatusPanel();
        layoutFilterPanel();
        layoutCommentPanel();
        layoutLogPanel();
    }

    private void layoutAcqCtrlPanel()
    {
        // Three rows of three cells: labels first, then type, count and time inputs, with "wrap"
        // ending each row.
        jPnlAcqControl.add(jLblAcqType,"");
        jPnlAcqControl.add(jLblAcqCount,"");
        jPnlAcqControl.add(jLblAcqTime,"wrap");
        jPnlAcqControl.add(jCmbAcqType, "");
        jPnlAcqControl.add(jSpnAcqCount,"");
        jPnlAcqControl.add(jEdtAcqTime," wrap");
        jPnlAcqControl.add(jChbFileOutput, "");
        jPnlAcqControl.add(jCmbFileOutput, "growx");
        jPnlAcqControl.add(jChbSingleFile, "growx, wrap");
        // The path field row spans all three columns through the inner file output panel.
        jPnlAcqControl.add(jPnlFileOutput, "span 3, wrap, grow x");
        jPnlFileOutput.add(jEdtFileOutput, "grow x");
        jPnlFileOutput.add(jBtnFileOutputSel, "wrap,w ::20, right");
        jPnlAcqControl.add(jChbRepeat, "");
        jPnlAcqControl.add(jLblDelay, "wrap");
        // Repeat spinner and delay field share "sgx 2" for equal widths, and Start fills the third
        // cell of the last row.
        jPnlAcqControl.add(jSpnRepeat, "growx,sgx 2");
        jPnlAcqControl.add(jEdtDelay, "grow x, sgx 2");
        jPnlAcqControl.add(jBtnStart, "");
    }

    private void layoutAcqStatusPanel()
    {
        // Label and value pairs, one per row.
        jPnlAcqStatus.add(jLblStatTotalProgLabel, "");
        // "w 80::" sets a minimum width on the value column, so changing text does not shrink it.
        jPnlAcqStatus.add(jLblStatTotalProg, "wrap, w 80::");
        jPnlAcqStatus.add(jLblStatTotalTimeLabel, "");
        jPnlAcqStatus.add(jLblStatTotalTime, "wrap");
        jPnlAcqStatus.add(jLblStatAcqLabel, "");
        jPnlAcqStatus.add(jLblStatAcq, "wrap");
        jPnlAcqStatus.add(jLblStatAcqProgLabel, "");
        jPnlAcqStatus.add(jLblStatAcqProg, "wrap");
        jPnlAcqStatus.add(jLblStatAcqTimeLabel, "");
        jPnlAcqStatus.add(jLblStatAcqTime, "wrap");
        jPnlAcqStatus.add(jLblStatWaitTimeLabel, "");
        jPnlAcqStatus.add(jLblStatWaitTime, "wrap");
        jPnlAcqStatus.add(jLblStatRepetitionLabel, "");
        jPnlAcqStatus.add(jLblStatRepetition, "wrap");
        jPnlAcqStatus.add(jLblAcqStatusLabel, "");
        jPnlAcqStatus.add(jLblAcqStatus, "wrap");
    }

    private void layoutFilterPanel()
    {
        // The top row holds the labels and the single-file box. The bottom row holds the chain
        // combo, format combo, path field and "..." button, with the two combos sized as a group
        // by "sgx 4".
        jPnlFilter.add(jLblFilterChain, "");
        jPnlFilter.add(jChbFilterSingleFile, "");
        jPnlFilter.add(jLblFileName, "wrap, span 2");
        jPnlFilter.add(jCmbFilterChain, "w ::100, sgx 4");
        jPnlFilter.add(jCmbFilterOutputType, "sgx 4,w ::100");
        jPnlFilter.add(jEdtFilterOutput, "grow x");
        jPnlFilter.add(jBtnFilterOutputSel, "w ::20,wrap");
    }

    private void layoutCommentPanel()
    {
        jPnlComment.add(jLblComment, "wrap");
        // The comment area sits in a scroll pane at least 50 high and reuses the text field font.
        jPnlComment.add(new JScrollPane(jTxtComment), "grow y, h 50::");
        jTxtComment.setFont(jEdtFileOutput.getFont());
    }

    private void layoutLogPanel()
    {
        jPnlLog.add(jLblLogLabel, "");
        jPnlLog.add(jBtnHideLog,"al right, h ::16");
        jPnlLog.add(jBtnClear, "al right, h ::16,wrap");
        // The log area spans the label and both button columns and grows vertically.
        jPnlLog.add(new JScrollPane(jTxtLog), "span 3, grow y, h 50::");
        jTxtLog.setFont(jEdtFileOutput.getFont());
    }

    //=========================================================================/
    // </editor-fold>

    //=========================================================================/
    //  <editor-fold defaultstate="collapsed" desc="Creation of menu">
    //=========================================================================/


    /**
     * Creates GUI menu and initializes menu items.
     */
    private void createMenu()
    {
        // --- File menu ------------------------------------------------------/
        jMitReconnectDev.setToolTipText("If Medipix device is changed on this "
                + "interface you can force autodetection and initialization of "
                + "new device");
        jMitRestartDev.setToolTipText("Reinitializes device, current "
                + "configuration (DAC, pixels cfg, ...) is preserved");
        jMitLoadConfig.setToolTipText("Loads Medipix configuration file "
                + "(*.mcf) and binary pixels cfg (*.bpc)");
        jMitSaveConfig.setToolTipText("Saves current configuration (DACs, "
                + "polarity, timer, ...) to specified file (*.mcf) and "
                + "binary pix. cfg (*.bpc)");
        jMitSaveConfigDef.setToolTipText("Saves current configuration (DACs, "
                + "polarity, timer, ...) as default coniguration (This setting "
                + "will be set if new device is connected)");

        // File menu order: device items, config items, then the mode and pixel-config submenus,
        // then frames.
        mFileMenu.add(jMitReconnectDev);
        mFileMenu.add(jMitRestartDev);
        mFileMenu.addSeparator();
        mFileMenu.add(jMitLoadConfig);
        mFileMenu.add(jMitSaveConfig);
        mFileMenu.add(jMitSaveConfigDef);
        mFileMenu.addSeparator();

        // Mode items are always present but setUiEnableState enables them only for device type 3.
        mFileMenu.add(jMenSetMode);
        jMitModeMedipix.setToolTipText("Set Medipix mode for all pixels");
        jMitModeTimeTreshold.setToolTipText("Sets Time over Threshold mode for all pixels");
        jMitModeTimeHit.setToolTipText("Ses Timepix 1h mode for all pixels");
        jMitModeTimePix.setToolTipText("Sets Timepix mode for all pixels");
        jMenSetMode.add(jMitModeMedipix);
        jMenSetMode.add(jMitModeTimeTreshold);
        jMenSetMode.add(jMitModeTimeHit);
        jMenSetMode.add(jMitModeTimePix);

        mFileMenu.add(jMenResetPixCfg);
        jMitResetPixAll.setToolTipText("Resets pix. cfg. for all pixels to default "
                + "state (adj. bit off, all pixels unmasked, test bit off, "
                + "Medipix mode for Timepix");
        jMitResetPixMask.setToolTipText("Umasks all pixels.");
        jMitResetPixTestBits.setToolTipText("Sets test bit to all pixels to off");
        jMitResetPixThl.setToolTipText("Sets THL adj. bits for all pixels to off");
        jMitResetPixThh.setToolTipText("Sets THH adj. bits for all pixels to off");
        // Reset items post MENU_ALL through MENU_THH codes through their ActionListeners in
        // addHandlers.
        jMenResetPixCfg.add(jMitResetPixAll);
        jMenResetPixCfg.add(jMitResetPixMask);
        jMenResetPixCfg.add(jMitResetPixTestBits);
        jMenResetPixCfg.add(jMitResetPixThl);
        jMenResetPixCfg.add(jMitResetPixThh);

        jMitLoadBinPixCfg.setToolTipText("Loads pixel configurations from binary file (*.bpc)");
        jMitSaveBinPixCfg.setToolTipText("Saves current pixel configurations to selected binary file (*.bpc)");
        mFileMenu.add(jMitLoadBinPixCfg);
        mFileMenu.add(jMitSaveBinPixCfg);

        // The ASCII load submenu holds mask, test, THL, THH and mode entries, which addHandlers
        // maps to indexes 1 to 5.
        mFileMenu.add(jMenLoadAsciiPixCfg);
        jMitLoadPixMask.setToolTipText("Loads mask bits from ASCII file");
        jMitLoadPixTest.setToolTipText("Loads test bits from ASCII file");
        jMitLoadPixTHL.setToolTipText("Loads THL adj. bits from ASCII file");
        jMitLoadPixTHH.setToolTipText("Loads THH adj. bits from ASCII file");
        jMitLoadMode.setToolTipText("Loads Timepix mode mask from ASCII file");
        jMenLoadAsciiPixCfg.add(jMitLoadPixMask);
        jMenLoadAsciiPixCfg.add(jMitLoadPixTest);
        jMenLoadAsciiPixCfg.add(jMitLoadPixTHL);
        jMenLoadAsciiPixCfg.add(jMitLoadPixTHH);
        jMenLoadAsciiPixCfg.add(jMitLoadMode);

        // The save submenu mirrors the load submenu with the same five entries and indexes.
        mFileMenu.add(jMenSaveAsciiPixCfg);
        jMitSavePixMask.setToolTipText("Saves current mask bits values to ASCII file");
        jMitSavePixTest.setToolTipText("Saves current test bits values to ASCII file");
        jMitSavePixTHL.setToolTipText("Saves current THL adj. bits values to ASCII file");
        jMitSavePixTHH.setToolTipText("Saves current THH adj. bits values to ASCII file");
        jMitSaveMode.setToolTipText("Saves Timepix mode mask to ASCII file");
        jMenSaveAsciiPixCfg.add(jMitSavePixMask);
        jMenSaveAsciiPixCfg.add(jMitSavePixTest);
        jMenSaveAsciiPixCfg.add(jMitSavePixTHL);
        jMenSaveAsciiPixCfg.add(jMitSavePixTHH);
        jMenSaveAsciiPixCfg.add(jMitSaveMode);
        mFileMenu.addSeparator();

        jMitLoadFrames.setToolTipText(
                "Load frame to Pixelman (More option in Frame Browser plugin) ");
        jMitSaveFrames.setToolTipText(
                "Save frames from last acq. series to fiels (ASCII or binary "
                + "format can be selected in dialog)");
        jMitExit.setToolTipText("Exit Device Control plugin");

        mFileMenu.add(jMitLoadFrames);
        mFileMenu.add(jMitSaveFrames);

        jMitStartAcq.setToolTipText("Starts acquisition");
        jMitAbortAcq.setToolTipText("Aborts acquisition");
        jMitTestPulses.setToolTipText("Invokes dialog for setting Test pulse parameters");
        // Start uses the platform menu shortcut key plus S and Abort the shortcut plus A;
        // getMenuShortcutKeyMask picks Command on macOS and Ctrl elsewhere.
        jMitStartAcq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMitAbortAcq.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        mAcqMenu.add(jMitStartAcq);
        mAcqMenu.add(jMitAbortAcq);
        mAcqMenu.add(jMitTestPulses);

        jMitDevSettings.setToolTipText("Opens chip and device interface settings window");
        jMitAcqSettings.setToolTipText("Additional acquistion settings");
        jMitSpecAcqSettings.setToolTipText("Additional acquisition settings specific for device");
        jMitPreview.setToolTipText("Shows Preview Window");
        jMitAutoStart.setToolTipText("If checked Medipix Control window will be automaticaly opened for this device during Pixelman startup");
        mOptionsMenu.add(jMitDevSettings);
        mOptionsMenu.add(jMitAcqSettings);
        mOptionsMenu.add(jMitSpecAcqSettings);
        mOptionsMenu.add(jMitPreview);
        mOptionsMenu.add(jMitAutoStart);

        mOptionsMenu.addSeparator();

        jMitRefreshDACs.setToolTipText("If checked DAC values are sent to chip"
                + " after clicking Start (that means that DAC values are "
                + "\"refreshed\" before each acq. series/repeat is started.");

        jMitRefreshDACsFrames.setToolTipText("If checked DAC values are sent to chip"
                + " after clicking Start (that means that DAC values are "
                + "\"refreshed\" after each Xth acquisition");

        mOptionsMenu.add(jMitRefreshDACs);
        mOptionsMenu.add(jMitRefreshDACsFrames);

        jMitRefreshPixCfg.setToolTipText("If checked pixel configurations (mask "
                + "bits, test bits, THL/THH adj. bits, mode bits for Timepix) "
                + "are sent to chip before each acq. series/repeat is started.");

        jMitRefreshPixCfgFrames.setToolTipText("If checked pixel configurations (mask "
                + "bits, test bits, THL/THH adj. bits, mode bits for Timepix) "
                + "are sent to chip after each Xth acquisition");

        jMitReconnectOnError.setToolTipText("Tries to reconnect device when error occurs.");
        mOptionsMenu.add(jMitRefreshPixCfg);
        mOptionsMenu.add(jMitRefreshPixCfgFrames);
        mOptionsMenu.add(jMitReconnectOnError);

        mOptionsMenu.addSeparator();

        jMitLoadSaveDacPixCfg.setToolTipText("If checked pixel configurations "
                + "is saved also with DAC values are saved. If checked when "
                + "pix. cfg. is loaded, DACs are also loaded");

        jMitSaveSettingsBeforeAcq.setToolTipText("If checked device cfg. and panel settings will be saved before starting acquisition.");

        jMitSupressMaskedPix.setToolTipText("If checked masked pixels count 0");

        // Device Settings gets shortcut+O and Preview shortcut+P.
        jMitDevSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMitPreview.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

        mOptionsMenu.add(jMitLoadSaveDacPixCfg);
        mOptionsMenu.add(jMitSaveSettingsBeforeAcq);
        mOptionsMenu.add(jMitSupressMaskedPix);

        //-------------------------View Menu------------------------------------
        jMitShowFilterPanel.setToolTipText("If checked Filter panel is visible");
        jMitShowCommentPanel.setToolTipText("if checked Comment panel is visible");
        jMitShowLogPanel.setToolTipText("if checked error log is visible");

        mViewMenu.add(jMitShowFilterPanel);
        mViewMenu.add(jMitShowCommentPanel);
        mViewMenu.add(jMitShowLogPanel);
        //-------------------------Debug Menu-----------------------------------
        jMitSwTrigerStart.setToolTipText("Sends \"software\" trigger start");
        jMitSwTrigerStop.setToolTipText("Sends \"software\" trigger stop");
        jMitAbortOperation.setToolTipText("Aborts current operation (even when started by other plugin)");
        mDebugMenu.add(jMitSwTrigerStart);
        mDebugMenu.add(jMitSwTrigerStop);
        mDebugMenu.add(jMitAbortOperation);

        // --- Disable controls by default-------------------------------------/
        jMitAbortAcq.setEnabled(false);

        // --- Aadd all menus to main menu bar --------------------------------/
        mMenuBar.add(mFileMenu);
        // Menus are added in a fixed order. Tools and Utilities receive no items here and are
        // exposed through getToolsMenu and getUtilitiesMenu.
        mMenuBar.add(mAcqMenu);
        mMenuBar.add(mOptionsMenu);
        mMenuBar.add(mToolsMenu);
        mMenuBar.add(mViewMenu);
        mMenuBar.add(mUtilitiesMenu);
        mMenuBar.add(mDebugMenu);
        mMenuBar.add(mDockingMenu);
        // The bar is installed on the frame; getMainMenuBar returns this same bar.
        mFrame.setJMenuBar(mMenuBar);

    }

    // </editor-fold>

    //=========================================================================/
    //  <editor-fold defaultstate="collapsed" desc="Member declaration & instantiation">
    //=========================================================================/

    String[] strAcqType = { "Frames", "Integral", "Int. count lim.", "Test pulses" };

    /**
     * Shared format names, used for both the file output and filter output combos;
     * changeFileOutputType compares the file combo's size against this length.
     */
    String[] strFileOutput = SharedFuncs.getGuiFileOutputTypeList();

    /**
     * Initial layout, used only until layoutFrame replaces it.
     */
    private MigLayout mDefaultLayout =
            new MigLayout("", "8 [] 8 [] 8", " r[] 0 [] 0 [fill] 0[grow, fill] 8");

    /**
     * Mini layout: a growing progress bar followed by the label and the button.
     */
    private MigLayout mMiniLayout = new MigLayout("", "r [grow, fill] r [] r [] r", "r[]r");

    String[] strDefs = { "-" };

    private JPanel jPnlMainPanel;

    private JPanel jPnlAcqControl;

    // <editor-fold desc="Panel AcqControl" defaultstate="collapsed">
    // Label
    private JLabel jLblAcqType = new JLabel("Acq. type:");
    /**
     * Text switched by changeAcqType between count and limit wording.
     */
    private JLabel jLblAcqCount = new JLabel("Acq. count:");
    private JLabel jLblAcqTime = new JLabel("Acq. time [s]:");
    private JLabel jLblDelay = new JLabel("Delay[s]:");

    // Combo Box
    private JComboBox jCmbAcqType = new JComboBox(new DefaultComboBoxModel(strAcqType));
    /**
     * The model must stay a DefaultComboBoxModel because changeFileOutputType and
     * setFilterChain-style code cast to it.
     */
    private JComboBox jCmbFileOutput = new JComboBox(new DefaultComboBoxModel(strFileOutput));

    // Spinner
    private JSpinner jSpnAcqCount = new JSpinner(mAcqCountSpinnerModel);
    /**
     * Both spinners use the 0..Integer.MAX_VALUE, step 1 models declared among the members.
     */
    private JSpinner jSpnRepeat = new JSpinner(mRepeatSpinnerModel);

    // Text Field
    private JFormattedTextField jEdtAcqTime = new JFormattedTextField(mExpFormat);
    private JTextField jEdtFileOutput = new JTextField("");
    /**
     * Typed as JTextField but built as JFormattedTextField, which EditFocusListener detects in
     * order to call commitEdit.
     */
    private JTextField jEdtDelay = new JFormattedTextField(mExpFormat);

    // Check Box
    private JCheckBox jChbFileOutput = new JCheckBox("File output:");
    private JCheckBox jChbRepeat = new JCheckBox("Repeat");

    // Panels
    private JPanel jPnlFileOutput;

    // Buttons
    private JButton jBtnFileOutputSel = new JButton("...");
    /**
     * Created with the idle text, matching the initial enabled state.
     */
    private JButton jBtnStart = new JButton(BTN_START_STARTTXT);

    // </editor-fold>

    private JButton jBtnStartMini = new JButton(BTN_START_STARTTXT);

    private JPanel jPnlAcqStatus;

    // <editor-fold desc="Panel AcqStatus" defaultstate="collapsed">
    // Label
    private JLabel jLblStatTotalProgLabel = new JLabel("Total prog.:");
    /**
     * Value labels start at the ready dash until setAcqProgress fills them.
     */
    private JLabel jLblStatTotalProg = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatTotalTimeLabel = new JLabel("Total time.:");
    private JLabel jLblStatTotalTime = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatAcqLabel = new JLabel("Acquisition:");
    private JLabel jLblStatAcq = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatAcqProgLabel= new JLabel("Acq prog.:");
    private JLabel jLblStatAcqProg = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatAcqTimeLabel = new JLabel("A. run time:");
    private JLabel jLblStatAcqTime = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatWaitTimeLabel = new JLabel("Wait time:");
    private JLabel jLblStatWaitTime = new JLabel(ACQ_STAT_READY);
    private JLabel jLblStatRepetitionLabel = new JLabel("Repetitions:");
    private JLabel jLblStatRepetition = new JLabel(ACQ_STAT_READY);
    private JLabel jLblAcqStatusLabel = new JLabel("Status:");
    /**
     * Starts as "Ready", which differs from ACQ_STAT_READY until the first setAcqProgress call.
     */
    private JLabel jLblAcqStatus = new JLabel("Ready");

    // </editor-fold>

    private JPanel jPnlFilter;

    // <editor-fold desc="Panel Filter" defaultstate="collapsed">
    // Label
    private JLabel jLblFilterChain = new JLabel("Filter chain:");
    private JLabel jLblFormat = new JLabel("Format:");
    private JLabel jLblFileName = new JLabel("File name:");
    // Combo Box
    private JComboBox jCmbFilterChain = new JComboBox(new String[]{FILTER_CHAIN_NONE});
    /**
     * The filter format combo builds its own model from the same shared names; setAcqParameters
     * maps flags into it through SharedFuncs.
     */
    private JComboBox jCmbFilterOutputType = new JComboBox(strFileOutput);
    // Text Filed
    private JTextField jEdtFilterOutput = new JTextField("");
    // Buttons
    private JButton jBtnFilterOutputSel = new JButton("...");
    // </editor-fold>

    private JPanel jPnlLog;

    // <editor-fold desc="Panel Log" defaultstate="collapsed">
    // Label
    private JLabel jLblLogLabel = new JLabel("Info and error messages:");
    // Buttons
    private JButton jBtnClear = new JButton("Clear");
    /**
     * Hide only clears the Show Error Messages check mark.
     */
    private JButton jBtnHideLog = new JButton("Hide");
    // Text Area
    private JTextArea jTxtLog = new JTextArea();
    // </editor-fold>

    // <editor-fold desc="File output check boxes" defaultstate="collapsed">
    private JCheckBox jChbSingleFile = new JCheckBox("Single file");
    private JCheckBox jChbFilterSingleFile = new JCheckBox("Single file");
    //</editor-fold>

    private JPanel jPnlComment;

    // <editor-fold desc="Panel Comment" defaultstate="collapsed">
    private JLabel jLblComment = new JLabel("Comment:");
    /**
     * Its text is sent to observers only on focus loss.
     */
    private JTextArea jTxtComment = new JTextArea();
    // </editor-fold>

    private JPanel jPnlDevSpecificPanel;
    private JPanel jPnlDevSpecificPanelMenu;
    /**
     * Titled container with undock and hide buttons, wrapping whatever panel setDevSpecificPanel
     * supplies.
     */
    private TitledPanel jPnlDevSpecificFrame;

    // <editor-fold desc="Panel minimal progress view" defaultstate="collapsed">
    private JProgressBar jPrbProgress = new JProgressBar(0, 0, 100);
    /**
     * Summary text for the mini style, filled by setAcqProgress.
     */
    private JLabel jLblProgress = new JLabel("");
    // </editor-fold>

    //<editor-fold desc="Menus" defaultstate="collapsed">
    private JMenu mFileMenu = new JMenu("File");
    private JMenu mAcqMenu = new JMenu("Acquisition");
    private JMenu mOptionsMenu = new JMenu("Options");
    private JMenu mToolsMenu = new JMenu("Tools");
    private JMenu mUtilitiesMenu = new JMenu("Utilities");
    private JMenu mDebugMenu = new JMenu("Debug");
    private JMenu mViewMenu = new JMenu("View");
    //</editor-fold>

    // <editor-fold desc="File Menu" defaultstate="collapsed">
    private JMenu jMenSetMode = new JMenu("Set Mode");
    private JMenu jMenResetPixCfg = new JMenu("Reset Pixels Cfg");
    private JMenu jMenLoadAsciiPixCfg = new JMenu("Load ASCII Pixels Cfg");
    private JMenu jMenSaveAsciiPixCfg = new JMenu("Save ASCII Pixels Cfg");
    /**
     * The type argument is the payload these items' observers receive, e.g. String paths for
     * config loads and Object[] for Save Frames.
     */
    private ObservableJMenuItem<Object> jMitReconnectDev = new ObservableJMenuItem("Reconnect Device");
    private ObservableJMenuItem<Object> jMitRestartDev = new ObservableJMenuItem("Restart Device");
    private ObservableJMenuItem<String> jMitLoadConfig = new ObservableJMenuItem("Load Config...");
    private ObservableJMenuItem<String> jMitSaveConfig = new ObservableJMenuItem("Save Config...");
    private ObservableJMenuItem<Object> jMitSaveConfigDef = new ObservableJMenuItem("Save Config as Default");
    private ObservableJMenuItem<String> jMitLoadBinPixCfg = new ObservableJMenuItem("Load Binary Pixels Cfg...");
    private ObservableJMenuItem<String> jMitSaveBinPixCfg = new ObservableJMenuItem("Save Binary Pixels Cfg...");
    private ObservableJMenuItem<String> jMitLoadFrames = new ObservableJMenuItem("Load Frame...");
    private ObservableJMenuItem<Object[]> jMitSaveFrames = new ObservableJMenuItem("Save Frames...");
    private ObservableJMenuItem<Object> jMitExit = new ObservableJMenuItem("Exit");

    /**
     * Reset and mode items use plain ActionListeners that feed shared Integer observables rather
     * than their own.
     */
    private JMenuItem jMitResetPixAll = new ObservableJMenuItem("All Bits");
    private JMenuItem jMitResetPixMask = new ObservableJMenuItem("Mask Bits");
    private JMenuItem jMitResetPixTestBits = new ObservableJMenuItem("Test Bits");
    private JMenuItem jMitResetPixThh = new ObservableJMenuItem("THH Adj. Bits");
    private JMenuItem jMitResetPixThl = new ObservableJMenuItem("THL Adj. Bits");

    private JMenuItem jMitModeMedipix = new ObservableJMenuItem("Medipix");
    private JMenuItem jMitModeTimeTreshold = new ObservableJMenuItem("Time over Threshold");
    private JMenuItem jMitModeTimeHit = new ObservableJMenuItem("Timepix 1 hit");
    private JMenuItem jMitModeTimePix = new ObservableJMenuItem("Timepix");

    /**
     * ASCII load and save items forward fixed indexes 1 to 5 through onLoadAsciiConfigChange and
     * onSaveAsciiConfigChange.
     */
    private JMenuItem jMitLoadPixMask = new ObservableJMenuItem("Load Mask Bits...");
    private JMenuItem jMitLoadPixTest = new ObservableJMenuItem("Load Test Bits...");
    private JMenuItem jMitLoadPixTHL = new ObservableJMenuItem("Load Low Treshold...");
    private JMenuItem jMitLoadPixTHH = new ObservableJMenuItem("Load Hight Threshold...");
    private JMenuItem jMitLoadMode = new ObservableJMenuItem("Load Mode Mask...");

    private JMenuItem jMitSavePixMask = new ObservableJMenuItem("Save Mask Bits...");
    private JMenuItem jMitSavePixTest = new ObservableJMenuItem("Save Test Bits...");
    private JMenuItem jMitSavePixTHL = new ObservableJMenuItem("Save Low Treshold...");
    private JMenuItem jMitSavePixTHH = new ObservableJMenuItem("Save Hight Threshold...");
    private JMenuItem jMitSaveMode = new ObservableJMenuItem("Save Mode Mask...");
    // </editor-fold>

    private JMenuItem jMitStartAcq = new JMenuItem("Start");
    /**
     * Start and Abort are plain JMenuItems routed through onBtnStartClicked.
     */
    private JMenuItem jMitAbortAcq = new JMenuItem("Abort");
    private ObservableJMenuItem<Object> jMitTestPulses = new ObservableJMenuItem("Test Pulses Parameters");
    private ObservableJMenuItem<Object> jMitSetComment = new ObservableJMenuItem("Set Comment");

    // <editor-fold desc="Options Menu" defaultstate="collapsed">
    private ObservableJMenuItem<Object> jMitDevSettings = new ObservableJMenuItem("Device Settings...");
    private ObservableJMenuItem<Object> jMitAcqSettings = new ObservableJMenuItem("Acquisition Settings...");
    private ObservableJMenuItem<Object> jMitSpecAcqSettings = new ObservableJMenuItem("Specific Acq. Settings...");
    private ObservableJMenuItem<Object> jMitPreview = new ObservableJMenuItem("Show Preview");
    /**
     * Check-box items expose Boolean observables through getObservable, which the register methods
     * subscribe to.
     */
    private ObservableJChbMenuItem jMitAutoStart = new ObservableJChbMenuItem("Autostart");
    private ObservableJChbMenuItem jMitRefreshDACs = new ObservableJChbMenuItem("Refresh DACs");
    private ObservableJChbMenuItem jMitRefreshPixCfg = new ObservableJChbMenuItem("Refresh Pixels Cfg");
    /**
     * Plain check-box items: their check marks are recomputed from the stored counts after each
     * dialog rather than left as toggled.
     */
    private JCheckBoxMenuItem jMitRefreshDACsFrames = new JCheckBoxMenuItem("Refresh DACs each Xth acq...");
    private JCheckBoxMenuItem jMitRefreshPixCfgFrames = new JCheckBoxMenuItem("Refresh Pixels Cfg each Xth acq...");
    private ObservableJChbMenuItem jMitLoadSaveDacPixCfg = new ObservableJChbMenuItem("Load/Save DACs with Pix. Cfg.");
    private ObservableJChbMenuItem jMitSaveSettingsBeforeAcq = new ObservableJChbMenuItem("Save Settings before acq");
    private ObservableJChbMenuItem jMitSupressMaskedPix = new ObservableJChbMenuItem("Supress Masked Pixels");
    private ObservableJChbMenuItem jMitReconnectOnError = new ObservableJChbMenuItem("Reconnect On Error");
    // </editor-fold>

    // <editor-fold desc="View Menu" defaultstate="collapsed">
    private ObservableJChbMenuItem jMitShowLogPanel = new ObservableJChbMenuItem("Show Error Messages");
    /**
     * The View check marks drive which panels layoutFrame places.
     */
    private ObservableJChbMenuItem jMitShowFilterPanel = new ObservableJChbMenuItem("Show Filtered Output");
    private ObservableJChbMenuItem jMitShowCommentPanel = new ObservableJChbMenuItem("Show Comment");
    //</editor-fold>

    private ObservableJMenuItem<Object> jMitSwTrigerStart = new ObservableJMenuItem("Sw Trigger Start");
    private ObservableJMenuItem<Object> jMitSwTrigerStop = new ObservableJMenuItem("Sw Trigger Stop");
    private ObservableJMenuItem<Object> jMitAbortOperation = new ObservableJMenuItem("Abort Operation");

    /**
     * Dock and Undock are enabled as opposites in setDockViewID.
     */
    private ObservableJMenuItem<Object> jMitUnDocked = new ObservableJMenuItem("Undock");
    private ObservableJMenuItem<Object> jMitDocked = new ObservableJMenuItem("Dock");
    private ObservableJMenuItem<Object> jMitPreviewDocked = new ObservableJMenuItem("Dock in Preview");


    // </editor-fold>

    //=========================================================================/
    //  <editor-fold defaultstate="collapsed" desc="Handler registration">
    //=========================================================================/

    /**
     * Class that listens changes of value of a text field and notifies
     * acq. parameters observers when the value changed.
     */
    class EditFocusListener implements FocusListener
    {
        /**
         * Text captured at focus gain, upper-cased, as the baseline for detecting a change.
         */
        private String mOld="";
        private JTextField mField;

        public EditFocusListener(JTextField field)
        {
            mField = field;
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Upper-casing makes "1e-3" and "1E-3" count as the same value.
            mOld = mField.getText().toUpperCase();
        }

        @Override
        public void focusLost(FocusEvent e) {
            try
            {
                // commitEdit turns the edited text into the field value and throws ParseException
                // on invalid input. The exception is caught, so invalid text sends no
                // notification.
                if (mField instanceof JFormattedTextField)
                    ((JFormattedTextField)mField).commitEdit();

                // Observers are told only when the text differs from the focus-gain snapshot,
                // ignoring case.
                if (!mOld.equals(mField.getText().toUpperCase()))
                    mAcqParamsObservable.notifyObservers();
            }
            catch (Exception ex)
            {}
        }
    };

    /**
     * Registers handlers for buttons, etc.
     */
    private void addHandlers()
    {
        // Text fields notify on focus loss, not on each keystroke.
        jEdtAcqTime.addFocusListener(new EditFocusListener(jEdtAcqTime));

        jEdtDelay.addFocusListener(new EditFocusListener(jEdtDelay));

        jEdtFileOutput.addFocusListener(new EditFocusListener(jEdtFileOutput));

        jEdtFilterOutput.addFocusListener(new EditFocusListener(jEdtFilterOutput));

        // JComboBox fires a DESELECTED and a SELECTED ItemEvent for one change, so changeAcqType
        // and the notification run twice per change. Each must tolerate repeated calls.
        jCmbAcqType.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                changeAcqType(jCmbAcqType.getSelectedIndex());
                mAcqParamsObservable.notifyObservers();
            }
        });

        jChbFileOutput.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onChbFileOutputClicked(evt);
        }});

        // Any selection change of the format combo notifies, including those caused by
        // changeFileOutputType rebuilding it.
        jCmbFileOutput.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent ie) {
            mAcqParamsObservable.notifyObservers();
        }});

        jBtnFileOutputSel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onBtnFileOutputSelClicked(evt);
        }});

        jChbRepeat.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onChbRepeatClicked(evt);
        }});

        // Full and mini Start buttons share one handler, so both follow the same start/abort text
        // rule.
        jBtnStart.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onBtnStartClicked(evt);
        }});

        jBtnStartMini.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onBtnStartClicked(evt);
        }});

        jCmbFilterChain.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent ie) {
            onCmbFilterChainChanged(ie);
        }});

        jCmbFilterOutputType.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent ie) {
            mAcqParamsObservable.notifyObservers();
        }});

        jBtnFilterOutputSel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            onBtnFileNameClicked(evt);
        }});


        // Clear only notifies observers; this view does not touch the log text itself.
        jBtnClear.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            mClearLogObservable.notifyObservers();
        }});

        // Hide just clears the View menu check mark for the log panel.
        jBtnHideLog.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
            jMitShowLogPanel.setSelected(false);
        }});

        // Spinner changes notify on every value change, including each arrow step.
        jSpnAcqCount.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent e) {
            mAcqParamsObservable.notifyObservers();
        }});

        jSpnRepeat.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent e) {
            mAcqParamsObservable.notifyObservers();
        }});

        // The comment is reported with its full text on each focus loss, whether or not it
        // changed.
        jTxtComment.addFocusListener(new FocusListener() { public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            mCommentChangeObservable.notifyObservers(jTxtComment.getText());
        }});

        // Both Acquisition menu items go through onBtnStartClicked, which chooses by button text,
        // not by which item was used.
        jMitStartAcq.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onBtnStartClicked(e);
        }});

        jMitAbortAcq.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onBtnStartClicked(e);
        }});

        // Before the chain list opens, observers are asked to refresh it, e.g. by calling
        // fillFilterChain with current names.
        jCmbFilterChain.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {}
            public void popupMenuCanceled(PopupMenuEvent e)
            {}
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                mFilterChainOpenedObservable.notifyObservers();
            }
        });

        // --- File menu handlers -----------------------------------------/
        jMitModeMedipix.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            // Mode items post MENU_MODE codes 0 to 3 to the shared set-mode observable.
            mMenuSetModeObservable.notifyObservers(new Integer(MENU_MODE_MEDIPIX));
        }});

        jMitModeTimeTreshold.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuSetModeObservable.notifyObservers(new Integer(MENU_MODE_TIMEOVER));
        }});

        jMitModeTimeHit.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuSetModeObservable.notifyObservers(new Integer(MENU_MODE_TIMEPIXHIT));
        }});

        jMitModeTimePix.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuSetModeObservable.notifyObservers(new Integer(MENU_MODE_TIMEPIX));
        }});

        // Reset items post MENU codes; the THH item posts 4 and the THL item posts 3.
        jMitResetPixAll.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuResetPixCfgObservable.notifyObservers(new Integer(MENU_ALL));
        }});

        jMitResetPixMask.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuResetPixCfgObservable.notifyObservers(new Integer(MENU_MASKED));
        }});

        jMitResetPixTestBits.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuResetPixCfgObservable.notifyObservers(new Integer(MENU_TEST));
        }});

        jMitResetPixThh.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuResetPixCfgObservable.notifyObservers(new Integer(MENU_THH));
        }});

        jMitResetPixThl.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            mMenuResetPixCfgObservable.notifyObservers(new Integer(MENU_THL));
        }});

        // ASCII load indexes 1 to 5 equal MENU_MASKED, MENU_TEST, MENU_THL, MENU_THH and
        // MENU_MODE.
        jMitLoadPixMask.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadAsciiConfigChange(1);
        }});

        jMitLoadPixTest.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadAsciiConfigChange(2);
        }});

        jMitLoadPixTHH.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadAsciiConfigChange(4);
        }});

        jMitLoadPixTHL.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadAsciiConfigChange(3);
        }});

        jMitLoadMode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadAsciiConfigChange(5);
        }});


        // Save indexes use the same 1 to 5 mapping as the load items.
        jMitSavePixMask.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveAsciiConfigChange(1);
        }});

        jMitSavePixTest.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveAsciiConfigChange(2);
        }});

        jMitSavePixTHH.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveAsciiConfigChange(4);
        }});

        jMitSavePixTHL.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveAsciiConfigChange(3);
        }});

        jMitSaveMode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveAsciiConfigChange(5);
        }});

        // Config, binary pixel config and frame items first open a file dialog; their own
        // observables fire only with a chosen path.
        jMitLoadConfig.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadConfig();
        }});

        jMitSaveConfig.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveConfig();
        }});

        jMitLoadBinPixCfg.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadBinPixCfg();
        }});

        jMitSaveBinPixCfg.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveBinPixCfg();
        }});

        jMitLoadFrames.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onLoadFrames();
        }});

        jMitSaveFrames.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onSaveFrames();
        }});

        // --- Options menu handlers --------------------------------------/
        jMitLoadSaveDacPixCfg.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            // Each click notifies this item's observable with no payload.
            jMitLoadSaveDacPixCfg.getObservable().notifyObservers();
        }});

        // The Xth-acq. items open an input dialog instead of just toggling a setting.
        jMitRefreshDACsFrames.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onRefreshDACsFrames();
        }});

        jMitRefreshPixCfgFrames.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            onRefreshPixCfgFrames();
        }});

        // The frame's Undock button notifies with no payload.
        jPnlDevSpecificFrame.addUndockButtonActionListener(
                new ActionListener() { public void actionPerformed(ActionEvent e) {
            mDevSpecificUndockObservable.notifyObservers();
        }});

        // The hide button toggles content visibility through onDevSpecificPanelHideButtonClicked.
        jPnlDevSpecificFrame.addHideButtonActionListener(
                new ActionListener() { public void actionPerformed(ActionEvent e) {
            onDevSpecificPanelHideButtonClicked();
        }});


    }

    //=========================================================================/
    // </editor-fold>

    //=========================================================================/
    //  <editor-fold defaultstate="collapsed" desc="Observer registration">
    //=========================================================================/

    public void registerAcqParamsObserver(Observer<Object> o)
    {
        // Acq. parameter observers hear of each control edit, except while notifications are
        // paused in setAcqParameters, setFilterChain and fillFilterChain.
        mAcqParamsObservable.addObserver(o);
    }

    public void registerStartObserver(Observer<Object> o)
    {
        // Start observers fire from the Start button, the mini button or the Start menu item while
        // the button reads Start.
        mStartObservable.addObserver(o);
    }
    public void registerAbortObserver(Observer<Object> o)
    {
        // Abort observers fire from the same controls while the button reads Abort.
        mAbortObservable.addObserver(o);
    }

    public void registerClearLogObserver(Observer<Object> o)
    {
        mClearLogObservable.addObserver(o);
    }
    public void registerCommentChangedObserver(Observer<String> o)
    {
        mCommentChangeObservable.addObserver(o);
    }

    public void registerFilterChainNeedRefreshObserver(Observer<Object> o)
    {
        // Receives the refresh signal when the chain popup opens and at the end of
        // setAcqParameters.
        mFilterChainOpenedObservable.addObserver(o);
    }

    public void registerMenuReconnectDevObserver(Observer<Object> o)
    {
        jMitReconnectDev.addObserver(o);
    }

    public void registerMenuRestartDevObserver(Observer<Object> o)
    {
        jMitRestartDev.addObserver(o);
    }

    public void registerMenuLoadConfigObserver(Observer<String> o)
    {
        jMitLoadConfig.addObserver(o);
    }

    public void registerMenuSaveConfigObserver(Observer<String> o)
    {
        jMitSaveConfig.addObserver(o);
    }

    public void registerMenuSaveConfigDefObserver(Observer<Object> o)
    {
        jMitSaveConfigDef.addObserver(o);
    }

    public void registerMenuLoadBinPixCfgObserver(Observer<String> o)
    {
        jMitLoadBinPixCfg.addObserver(o);
    }

    public void registerMenuSaveBinPixCfgObserver(Observer<String> o)
    {
        jMitSaveBinPixCfg.addObserver(o);
    }

    public void registerMenuLoadFramesObserver(Observer<String> o)
    {
        jMitLoadFrames.addObserver(o);
    }

    public void registerMenuSaveFramesObserver(Observer<Object[]> o)
    {
        // Payload is {path, Integer file flags}.
        jMitSaveFrames.addObserver(o);
    }

    public void registerMenuExitObserver(Observer<Object> o)
    {
        jMitExit.addObserver(o);
    }

    public void registerMenuSetModeObserver(Observer<Integer> o)
    {
        // Payload is one of MENU_MODE_MEDIPIX through MENU_MODE_TIMEPIX.
        mMenuSetModeObservable.addObserver(o);
    }

    public void registerMenuResetPixCfgObserver(Observer<Integer> o)
    {
        // Payload is one of MENU_ALL through MENU_THH; MENU_MODE is never sent by this view.
        mMenuResetPixCfgObservable.addObserver(o);
    }

    public void registerMenuLoadAsciiObserver(Observer<Object[]> o)
    {
        // Payload is {path, Integer index 1 to 5}.
        mMenuLoadAsciiObservable.addObserver(o);
    }

    public void registerMenuSaveAsciiObserver(Observer<Object[]> o)
    {
        mMenuSaveAsciiObservable.addObserver(o);
    }

    public void registerMenuTestPulsesObserver(Observer<Object> o)
    {
        jMitTestPulses.addObserver(o);
    }

    public void registerMenuSetCommentObserver(Observer<Object> o)
    {
        jMitSetComment.addObserver(o);
    }


    public void registerMenuDevSettingsObserver(Observer<Object> o)
    {
        jMitDevSettings.addObserver(o);
    }

    public void registerMenuAcqSettingsObserver(Observer<Object> o)
    {
        jMitAcqSettings.addObserver(o);
    }

    public void registerMenuSpecAcqSettingsObserver(Observer<Object> o)
    {
        jMitSpecAcqSettings.addObserver(o);
    }

    public void registerMenuPreviewObserver(Observer<Object> o)
    {
        jMitPreview.addObserver(o);
    }

    public void registerMenuAutoStartObserver(Observer<Boolean> o)
    {
        jMitAutoStart.getObservable().addObserver(o);
    }

    public void registerMenuRefreshDacsObserver(Observer<Boolean> o)
    {
        jMitRefreshDACs.getObservable().addObserver(o);
    }

    public void registerMenuRefreshPixCfgObserver(Observer<Boolean> o)
    {
        jMitRefreshPixCfg.getObservable().addObserver(o);
    }

    public void registerMenuRefreshDacsFramesObserver(Observer<Integer> o)
    {
        // Payload is the integer entered in the dialog, sent only when it parses.
        mRefreshDacsFramesObservable.addObserver(o);
    }

    public void registerMenuRefreshPixCfgFramesObserver(Observer<Integer> o)
    {
        // Same rule for the pixel-config count: only parsed input is sent.
        mRefreshPixCfgFramesObservable.addObserver(o);
    }

    public void registerMenuSupressMaskedPixObserver(Observer<Boolean> o)
    {
        jMitSupressMaskedPix.getObservable().addObserver(o);
    }

    public void registerMenuLoadSaveDacsPixCfgObserver(Observer<Boolean> o)
    {
        jMitLoadSaveDacPixCfg.getObservable().addObserver(o);
    }

    public void registerMenuSaveSettingsBeforeAcq(Observer<Boolean> o)
    {
        jMitSaveSettingsBeforeAcq.getObservable().addObserver(o);
    }

    public void registerMenuReconnectOnErrorObserver(Observer<Boolean> o)
    {
        jMitReconnectOnError.getObservable().addObserver(o);
    }

    public void registerMenuShowLogPanelObserver(Observer<Boolean> o)
    {
        jMitShowLogPanel.addObserver(o);
    }

    public void registerMenuShowFilterPanelObserver(Observer<Boolean> o)
    {
        jMitShowFilterPanel.addObserver(o);
    }

    public void registerMenuShowCommentPanelObserver(Observer<Boolean> o)
    {
        jMitShowCommentPanel.addObserver(o);
    }

    public void registerMenuSwTriggerStartObsever(Observer<Object> o)
    {
        jMitSwTrigerStart.addObserver(o);
    }

    public void registerMenuSwTriggerStopObserver(Observer<Object> o)
    {
        jMitSwTrigerStop.addObserver(o);
    }

    public void registerMenuAbortOperationObserver(Observer<Object> o)
    {
        jMitAbortOperation.addObserver(o);
    }

    public void registerMenuUndockedObserver(Observer<Object> o)
    {
        jMitUnDocked.addObserver(o);
    }

    public void registerMenuDockedObserver(Observer<Object> o)
    {
        jMitDocked.addObserver(o);
    }

    public void registerMenuPreviewDockedObserver(Observer<Object> o)
    {
        jMitPreviewDocked.addObserver(o);
    }

    public void registerUndockObserver(Observer<String> o)
    {
        // Notified with no payload by the device-specific frame's Undock button.
        mDevSpecificUndockObservable.addObserver(o);
    }

    public void registerDeviceSpecificHideObservable(Observer<Boolean> o)
    {
        // Payload is the new visibility after the hide button toggles it.
        mDevSpecificHideObservable.addObserver(o);
    }

    //=========================================================================/
    // </editor-fold>

}
