/*
 * Shows the settings, progress readouts and plot for a DAC scan, and lets a controller outside
 * this class drive them. setToGUI copies a DacScanParams into the controls and getFromGUI builds a
 * new one from them, and the test pulse settings object travels between both through mTpSettings.
 * During a run the controller calls onStart, then onNewDac, onNewPoint and onAcqProgress as data
 * arrives, and finally onFinish. onStart adds the empty plot line that onNewPoint appends to, and
 * it locks the inputs until onFinish unlocks them. The register methods attach outside observers
 * to the buttons, combo boxes and the Differential checkbox, so the controller reacts to user
 * actions without this class knowing about it.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.dialogs.TestPulseSettingsDlg;
import cz.renvelin.pixelman.shared.dialogs.TestPulsesSettings;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class DacScanView extends DevView {

    private TestPulsesSettings mTpSettings = new TestPulsesSettings();
    private ExponentialFormat mFormat = new ExponentialFormat();

    /**
     * Instance field initializers run before this body, so every control below already exists here
     * even though the fields are declared further down. initComponents must run before
     * layoutPanels, because the layout adds the plot and menu bar that it creates. The fixed
     * 815x600 size replaces whatever size pack chose, and the final enableGUI(true) sets the
     * starting enabled state of the dependent controls.
     */
    public DacScanView() {
        initComponents();
        layoutPanels();
        addHandlers();
        mFrame.pack();
        mFrame.setSize(815, 600);
        enableGUI(true);        
    }
    

    /**
     * Both DAC selectors share one name list, each in its own model. Call this before setToGUI so
     * that the stored DAC indices point at entries that exist.
     */
    public void setDACNames(String[] dacs) {
        jCmbDacs.setModel(new DefaultComboBoxModel<>(dacs));
        jCmbDacs2.setModel(new DefaultComboBoxModel<>(dacs));
    }
    
    /**
     * Builds the labels "Chip 0" to "Chip n-1", so a count of 3 gives three entries ending at
     * "Chip 2". A count of zero leaves the list empty, and a negative count throws
     * NegativeArraySizeException when the array is created.
     */
    public void setChipCount(int chipCount) {
        String[] chips = new String[chipCount];
        for (int i=0; i<chipCount; i++) {
            chips[i] = "Chip "+i;
        }
        jCmbChip.setModel(new DefaultComboBoxModel<>(chips));        
    }
    
    /**
     * Lower bound stays 0. Only the upper limit of the From field follows the device.
     */
    public void setDacFromMax(int max) {
        jEdtFrom.setRange(0, max);
    }

    public void setDacToMax(int max) {
        jEdtTo.setRange(0, max);
    }
    
    /**
     * The field-by-field copy mirrors getFromGUI. The test pulse settings object is stored by
     * reference, so the view and the params end up sharing one instance.
     */
    public void setToGUI(DacScanParams params) {
        jEdtFrom.setIntValue(params.from);
        jEdtTo.setIntValue(params.to);
        jEdtStep.setIntValue(params.step);
        jEdtAcqTime.setDoubleValue(params.acqTime);
        // acqType 1 = test pulses
        jChbTestPulses.setSelected(params.acqType==1);
        jChbHoldLines.setSelected(params.holdLines);
        jCmbDacs.setSelectedIndex(params.dacIndex);
        jCmbDacs2.setSelectedIndex(params.dacIndex2);
        jChbIntegral.setSelected(params.integral);
        jChbOutputFile.setSelected(params.outputEnabled);
        jChbRepeat.setSelected(params.repeatEnabled);
        jChbWindow.setSelected(params.window);
        jEdtAcqCount.setIntValue(params.acqCount);
        jEdtDelta.setIntValue(params.delta);
        jEdtSpacing.setIntValue(params.spacing);
        jEdtFile.setText(params.outputFile);
        jEdtRepeat.setIntValue(params.repeat);
        jChbIgnoreMasked.setSelected(params.ignoreMasked);
        jChbDifferential.setSelected(params.differential);
        jCmbOutputType.setSelectedIndex(params.outputType);
        jChbOutputFile.setSelected(params.outputEnabled);
        jChbSingle.setSelected(params.singleFile);
        mTpSettings = params.tpSettings;
        // setSelected does not fire ActionEvents, so the checkbox listeners from addHandlers do
        // not run here. This call updates the dependent fields, such as Delta, Repeat and the file
        // inputs, to match the new checkbox states.
        enableGUI(true);
    }
    
    /**
     * Returns a fresh params object every time, but tpSettings is the same instance held in
     * mTpSettings, not a copy.
     */
    public DacScanParams getFromGUI() {
        DacScanParams params = new DacScanParams();
        params.from = jEdtFrom.getIntValue();
        params.to = jEdtTo.getIntValue();
        params.step = jEdtStep.getIntValue();
        params.acqTime = jEdtAcqTime.getDoubleValue();
        params.dacIndex = jCmbDacs.getSelectedIndex();
        params.dacIndex2 = jCmbDacs2.getSelectedIndex();
        params.holdLines = jChbHoldLines.isSelected();
        // Only two acquisition types can come from this view: 1 when test pulses are checked, 0
        // otherwise.
        params.acqType = jChbTestPulses.isSelected() ? 1 : 0;
        params.integral = jChbIntegral.isSelected();
        params.repeatEnabled = jChbRepeat.isSelected();
        params.window = jChbWindow.isSelected();
        params.acqCount = jEdtAcqCount.getIntValue();
        params.delta = jEdtDelta.getIntValue();
        params.spacing = jEdtSpacing.getIntValue();
        params.outputFile = jEdtFile.getText();
        params.repeat = jEdtRepeat.getIntValue();
        params.ignoreMasked = jChbIgnoreMasked.isSelected();
        params.differential = jChbDifferential.isSelected();
        params.outputType = jCmbOutputType.getSelectedIndex();
        params.outputEnabled = jChbOutputFile.isSelected();
        params.singleFile = jChbSingle.isSelected();
        params.tpSettings = mTpSettings;
        return params;
    }
    
    public JFrame getFrame() {
        return mFrame;
    }

    /**
     * A null result from the dialog keeps the previous settings, so only a returned object
     * replaces them.
     */
    public void showTpSettingsDlg(DevInfo devInfo) {
        TestPulseSettingsDlg dlg = new TestPulseSettingsDlg(mFrame, devInfo);
        TestPulsesSettings tpStg = dlg.showDialog(mTpSettings);
        if (tpStg != null)
            mTpSettings = tpStg;        
    }
    
    /**
     * Unless lines are held, the old plot is cleared first. A new empty line is then always added,
     * and onNewPoint writes into it. The X range pads the scan by 4 DAC units on each side without
     * going below zero: from 2 to 100 gives 0 to 104, and from 1 gives a lower limit of 0.
     */
    public void onStart() {
        if (!jChbHoldLines.isSelected())
            jPltGraph.clearAllLayers();
        jPltGraph.addEmptyLine(0);
        jPltGraph.setRangeX(Math.max(jEdtFrom.getIntValue()-4,0), jEdtTo.getIntValue()+4);
        enableGUI(false);
    }
    
    /**
     * Unlocks the inputs and turns plot auto-repaint on, whatever the result.
     */
    public void onFinish(boolean result) {
        enableGUI(true);
        jPltGraph.setAutoRepaint(true);
    }

    public void onNewDac(int dac) {
        jLblPrgDac.setText(String.valueOf(dac)+" ");
    }
    
    /**
     * Appends to the newest line in layer 0, which is the one added by onStart or clearGraph.
     * Points from one run therefore never go into a held line from an earlier run.
     */
    public void onNewPoint(int x, double val) {
        int lineIdx = jPltGraph.getLineCount(0) - 1;
        jPltGraph.addPoint(x, val, lineIdx, 0, true);        
    }
    
    /**
     * time is divided by 1000 before the "s" suffix, using integer division, so 2500 is shown as
     * "2s". The progress value goes through the shared ExponentialFormat and is followed by a
     * percent sign.
     */
    public void onAcqProgress(int curAcq, int acqCount, int curRepeat, int repeat, double progress, long time) {
        jLblPrgAcq.setText(""+curAcq+"/"+acqCount+" ");
        jLblPrgRepeat.setText(""+curRepeat+"/"+repeat+" ");
        jLblPrgPrg.setText(mFormat.format(progress)+" % ");
        jLblPrgTime.setText((time/1000)+"s ");
    }
    
    /**
     * from and step are parallel to lines and need at least lines.size() entries. Line i starts at
     * from[i], advances by step[i], and its point count comes from the length of its array.
     */
    public void onReplacePlot(List<double[]> lines, int from[], int step[]) {
        jPltGraph.clearAllLayers();
        for (int i=0; i<lines.size(); i++) {
            jPltGraph.addLine(from[i], step[i], lines.get(i).length, lines.get(i), 0);
        }
    }
    
    
    /**
     * Passing false locks everything for a running scan and enables only Abort. Passing true does
     * the reverse, except that controls depending on a checkbox also need that box to be ticked.
     * For example, Delta and the second DAC need Window, and the file name, output type, Single
     * and Browse need Output file.
     */
    private void enableGUI(boolean enabled) {
        jBtnAbort.setEnabled(!enabled);
        jBtnStart.setEnabled(enabled);
        jEdtFrom.setEnabled(enabled);
        jEdtTo.setEnabled(enabled);
        jEdtStep.setEnabled(enabled);
        jChbHoldLines.setEnabled(enabled);
        jChbTestPulses.setEnabled(enabled);
        jEdtAcqTime.setEnabled(enabled);
        jBtnTestPulses.setEnabled(enabled && jChbTestPulses.isSelected());
        jEdtDelta.setEnabled(enabled && jChbWindow.isSelected());
        jCmbDacs2.setEnabled(enabled && jChbWindow.isSelected());
        jEdtAcqCount.setEnabled(enabled);
        jEdtSpacing.setEnabled(enabled);
        jChbIntegral.setEnabled(enabled);
        jChbRepeat.setEnabled(enabled);
        jEdtRepeat.setEnabled(enabled && jChbRepeat.isSelected());
        jEdtFile.setEnabled(enabled && jChbOutputFile.isSelected());
        jCmbOutputType.setEnabled(enabled && jChbOutputFile.isSelected());
        jChbOutputFile.setEnabled(enabled);
        jBtnBrowseFile.setEnabled(enabled);
        jChbWindow.setEnabled(enabled);
        jBtnBrowseFile.setEnabled(enabled && jChbOutputFile.isSelected());
        jChbIgnoreMasked.setEnabled(enabled);
        jBtnClearGraph.setEnabled(enabled);
        jChbSingle.setEnabled(enabled && jChbOutputFile.isSelected());
    }
      
    protected JPanel getMainPanel() {
        return jPnlMainPanel;
    }

    protected JMenuBar getMainMenuBar() {
        return mMenuBar;
    }       
    
    /**
     * Unlike onStart, this always clears held lines. It adds a fresh empty line so that later
     * points still have a target.
     */
    public void clearGraph() {
        jPltGraph.clearAllLayers();
        jPltGraph.addEmptyLine(0);
    }
    
    /**
     * Observers are notified by the observable components themselves. This class only forwards the
     * registration.
     */
    public void registerStartObserver(Observer<Object> o) {
        jBtnStart.addObserver(o);
    }
    
    public void registerAbortObserver(Observer<Object> o) {
        jBtnAbort.addObserver(o);
    }    
    
    public void registerTestPulsesObserver(Observer<Object> o) {
        jBtnTestPulses.addObserver(o);
    }
    
    public void registerChipChangeObserver(Observer<Integer> o) {
        jCmbChip.addObserver(o);    
    }
    
    public void registerTypeChangeObserver(Observer<Integer> o) {
        jCmbType.addObserver(o);    
    }
    
    public void registerClearObserver(Observer<Object> o) {
        jBtnClearGraph.addObserver(o);    
    }
    
    public void registerDacs1Changed(Observer<Integer> o) {
        jCmbDacs.addObserver(o);
    }

    public void registerDacs2Changed(Observer<Integer> o) {
        jCmbDacs2.addObserver(o);
    }
    
    public void registerDifferential(Observer<Boolean> o) {
        jChbDifferential.addObserver(o);
    }
    
    /**
     * Textual order matters here: this field initializer runs before jCmbOutputType's, which
     * builds its list from this array.
     */
    String strFileOutput[] = SharedFuncs.getGuiFileOutputTypeList();
    /**
     * Option list for the Type selector, whose changes reach observers registered through
     * registerTypeChangeObserver.
     */
    String strType[] = new String[] { "Total", "Mean", "Median" };
    private JPanel jPnlMainPanel;
    private JPanel jPnlControl;
    private JPanel jPnlProgress;
    private JPanel jPnlAcqStg;
    private Plot2D jPltGraph;
    private ObservableJCheckBox jChbHoldLines = new ObservableJCheckBox("Hold lines in plot");
    private ObservableJCheckBox jChbIgnoreMasked = new ObservableJCheckBox("Ignore masked");    
    private ObservableJCheckBox jChbDifferential = new ObservableJCheckBox("Differential");    
    private ObservableJCheckBox jChbWindow = new ObservableJCheckBox("Window");    
    private ObservableJButton jBtnStart = new ObservableJButton("Start");
    private ObservableJButton jBtnAbort = new ObservableJButton("Abort");
    /**
     * From and To start with limits of 0 to 512, which setDacFromMax and setDacToMax replace for
     * the device. The initial plot X range of 0 to 512 matches them.
     */
    private JIntTextField jEdtFrom = new JIntTextField(0, mFrame, 0, 512);  
    private JIntTextField jEdtTo = new JIntTextField(0, mFrame, 0, 512);  
    private JIntTextField jEdtStep = new JIntTextField(0, mFrame, 0, 100);
    private JIntTextField jEdtDelta = new JIntTextField(0, mFrame, 0, 1000);
    private ObservableJComboBox jCmbDacs = new ObservableJComboBox();
    private ObservableJComboBox jCmbDacs2 = new ObservableJComboBox();
    private JComboBox jCmbOutputType = new JComboBox(strFileOutput);
    private ObservableJComboBox jCmbType = new ObservableJComboBox(strType);
    private ObservableJComboBox jCmbChip = new ObservableJComboBox();
    private JLabel jLblPrgDac = new JLabel("- ");
    private JLabel jLblPrgAcq = new JLabel("0/0 ");
    private JLabel jLblPrgPrg = new JLabel("0% ");
    private JLabel jLblPrgTime = new JLabel("0 ");
    private JLabel jLblPrgRepeat = new JLabel("-/- ");
    private JIntTextField jEdtAcqCount = new JIntTextField(0, mFrame, 0, 100000000);
    /**
     * Acquisition time defaults to 0.1 within limits of 1e-9 to 1e6.
     */
    private JDoubleTextField jEdtAcqTime = new JDoubleTextField(0.1, mFrame, 1e-9, 1e6);
    private JIntTextField jEdtSpacing = new JIntTextField(0, mFrame, 0, 1000);
    private JCheckBox jChbIntegral = new JCheckBox("Integral");
    private JCheckBox jChbTestPulses = new JCheckBox("Test pulses:");
    private JCheckBox jChbOutputFile = new JCheckBox("Output file:");
    private JCheckBox jChbSingle = new JCheckBox("Single");
    private JCheckBox jChbRepeat = new JCheckBox("Repeat:");
    private JIntTextField jEdtRepeat = new JIntTextField(0, mFrame, 0, 10000);
    private JTextField jEdtFile = new JTextField("");
    private ObservableJButton jBtnTestPulses = new ObservableJButton("...");
    private ObservableJButton jBtnBrowseFile = new ObservableJButton("...");
    private ObservableJButton jBtnClearGraph = new ObservableJButton("Clear");
    private JMenuBar mMenuBar;
    
    /**
     * Each of the four checkbox listeners just calls enableGUI(true) again, so the inputs that
     * depend on that box become enabled or disabled as soon as the user toggles it.
     */
    private void addHandlers() {
        jChbTestPulses.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DacScanView.this.enableGUI(true);
            }
        });
        jChbWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DacScanView.this.enableGUI(true);
            }
        });
        jChbRepeat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DacScanView.this.enableGUI(true);
            }
        });        
        jChbOutputFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DacScanView.this.enableGUI(true);
            }
        });        
        jBtnBrowseFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the save form of the shared file dialog with the all-files filter.
                // Cancelling returns null and leaves the current file name unchanged.
                String fileName = OpenSaveFileDialog.showDialog(false, mFrame, "Save frames", 
                        new FileFilter[] {OpenSaveFileDialog.ALL_FILES});
                if (fileName != null)
                    jEdtFile.setText(fileName);
            }
        });          
    }
    /**
     * The plot is created with one layer, layer 0, which all plotting calls in this class use. Y
     * auto-ranges, while X is set explicitly, here and in onStart.
     */
    private void initComponents() {
        jPltGraph = new Plot2D(1);
        jPltGraph.setAutoRepaint(true);
        jPltGraph.setDefLineStyle(3);
        jPltGraph.setAutoRangeY(true);
        jPltGraph.setRangeX(0.0, 512.0);
        jLblPrgAcq.setHorizontalAlignment(SwingConstants.RIGHT);
        jLblPrgDac.setHorizontalAlignment(SwingConstants.RIGHT);
        jLblPrgPrg.setHorizontalAlignment(SwingConstants.RIGHT);
        jLblPrgRepeat.setHorizontalAlignment(SwingConstants.RIGHT);
        jLblPrgTime.setHorizontalAlignment(SwingConstants.RIGHT);
        // The menu bar is filled later, in layoutPanels.
        mMenuBar = new JMenuBar();        
    }

    private void layoutPanels() {
        
        // The main grid has three growing columns. Its rows hold the three settings panels side by
        // side, then the button bar, then the plot, which takes the extra height.
        mFrame.add(jPnlMainPanel = new JPanel(new MigLayout("","10 [fill, grow] [fill, grow] [fill, grow] 10",
                "10 [fill] [] [grow] 10")));
        
        // Controls panel
        jPnlMainPanel.add(jPnlControl = new JPanel(new MigLayout("", 
                "r  [fill, grow] r",
                "r [] [] [] [] [nogrid]r")), "");
        jPnlControl.setBorder(new TitledBorder("Settings"));
        jPnlControl.add(new JLabel("DAC1:"),"split 2");
        jPnlControl.add(new JLabel("DAC2:"),"wrap");
        // The two DAC selectors share one row through split, each with a minimum width of 65.
        jPnlControl.add(jCmbDacs,"split 2, w :65:");
        jPnlControl.add(jCmbDacs2,"wrap, w :65:");
        jPnlControl.add(new JLabel("From"), "split 3");
        jPnlControl.add(new JLabel("To"), "");
        jPnlControl.add(new JLabel("Step"), "wrap");
        // The sgx2 group gives From, To and Step the same width.
        jPnlControl.add(jEdtFrom, "sgx2, w :65:, split 3");
        jPnlControl.add(jEdtTo, "sgx2, w :65:");
        jPnlControl.add(jEdtStep, "sgx2, w :65:, wrap");
        jPnlControl.add(new JLabel("Delta"), "split 3, wrap");
        jPnlControl.add(jEdtDelta, "sgx 2, split 3, pushx");
        jPnlControl.add(jChbWindow, "wrap");
                                          
        // Acq. stg. panel      
        jPnlMainPanel.add(jPnlAcqStg = new JPanel(new MigLayout("", "r [fill, grow] [fill, grow] [fill, grow] ",
                "r [] [] [] [nogrid] [nogrid] [] r")), "");
        jPnlAcqStg.setBorder(new TitledBorder("Acquisition"));
        jPnlAcqStg.add(new JLabel("Acq. count:"), "");
        jPnlAcqStg.add(new JLabel("Acq. time:"), "");
        jPnlAcqStg.add(new JLabel("Spacing:"), "wrap");        
        jPnlAcqStg.add(jEdtAcqCount, "");        
        jPnlAcqStg.add(jEdtAcqTime, "");        
        jPnlAcqStg.add(jEdtSpacing, "wrap");        
        jPnlAcqStg.add(jChbIntegral, "");        
        jPnlAcqStg.add(jChbTestPulses, "");
        // The width is capped at 20 so the "..." button stays small next to its checkbox.
        jPnlAcqStg.add(jBtnTestPulses, "w ::20, wrap");
        jPnlAcqStg.add(jChbOutputFile, "");
        jPnlAcqStg.add(jChbSingle, "");        
        jPnlAcqStg.add(jCmbOutputType, "w ::100, wrap");
        jPnlAcqStg.add(jEdtFile, "growx");        
        jPnlAcqStg.add(jBtnBrowseFile, "w ::20, wrap");
        jPnlAcqStg.add(jChbRepeat, "growx");        
        jPnlAcqStg.add(jEdtRepeat, "w 100::");
                
        // Progress panel
        jPnlMainPanel.add(jPnlProgress = new JPanel(new MigLayout("", "r [fill, grow] r [right, fill, grow] r",
                         "r [][][][][][][] r")), "wrap");
        jPnlProgress.setBorder(new TitledBorder("Progress"));
        jPnlProgress.add(new JLabel("Chip:"),"");
        jPnlProgress.add(jCmbChip,"wrap");
        jPnlProgress.add(new JLabel("Type:"),"");
        jPnlProgress.add(jCmbType,"wrap");            
        jPnlProgress.add(new JLabel("Dac:"),"");
        jPnlProgress.add(jLblPrgDac,"wrap");
        jPnlProgress.add(new JLabel("Acq:"),"");
        jPnlProgress.add(jLblPrgAcq,"wrap");
        jPnlProgress.add(new JLabel("Progress:"),"");
        jPnlProgress.add(jLblPrgPrg,"wrap");    
        jPnlProgress.add(new JLabel("Time:"),"");
        jPnlProgress.add(jLblPrgTime,"wrap");    
        jPnlProgress.add(new JLabel("Repeat:"),"");
        jPnlProgress.add(jLblPrgRepeat,"wrap");
        
        // Bottom buttons
        JPanel pnlButtons = new JPanel(new MigLayout("", "0[][][]push[][]0", "0[]0"));
        pnlButtons.add(jChbHoldLines, "");
        pnlButtons.add(jChbIgnoreMasked, "");
        pnlButtons.add(jChbDifferential, "");        
        pnlButtons.add(jBtnClearGraph, "");
        pnlButtons.add(jBtnStart, "");
        pnlButtons.add(jBtnAbort, "");
        jPnlMainPanel.add(pnlButtons, "wrap, span 3");
        
        // Plot panel
        jPnlMainPanel.add(new JScrollPane(jPltGraph), "span 3, growx, growy, h 300:300:");

        mMenuBar.add(mDockingMenu);
    }
    
    /**
     * Opens the view on its own, with no controller attached, so the layout can be checked.
     */
    public static void main(String[] args) {
        DacScanView view = new DacScanView();
        view.showView(true);
    }
}
