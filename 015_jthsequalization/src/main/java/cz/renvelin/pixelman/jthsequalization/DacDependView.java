/*
 * Shows the DAC dependency scan of one device: a settings panel for the DACs, range, step and
 * output file, and a results panel with a read-only table of every step and a plot of the DAC now
 * being swept. setDACNames must fill the DAC list before setDacParams or getDacParams can map
 * check box i to bit i of selectedDACs. A scan is driven from outside through the Start and Abort
 * observers and the calls onStart, then newDAC and scanResult for each DAC and step, then
 * onFinish. Each of these posts its work to the Swing thread, so it can be called from the
 * scanning thread.
 */
package cz.renvelin.pixelman.jthsequalization;

import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Window of the DAC dependency scan: the DACs to sweep, their range and step, the text file of
 * the results, start and abort, and the analog value of each chip at each step (a table of all
 * steps, a plot of the DAC being swept). The controller scans on its own thread; the view updates
 * itself in the Swing thread.
 */
public class DacDependView extends DevView {

    /**
     * Fixed at construction; it sets both the table's column count and the number of plot lines
     * per DAC.
     */
    private final int mChipCount;
    private final DefaultTableModel mResults;
    private JPanel jPnlMainPanel;
    private JMenuBar mMenuBar = new JMenuBar();
    private CheckBoxList jLstDacs = new CheckBoxList();
    /**
     * mFrame is inherited from DevView; these initializers run only after DevView's constructor
     * has finished.
     */
    private JIntTextField jEdtFrom = new JIntTextField(0, mFrame, 0, 65535);
    private JIntTextField jEdtTo = new JIntTextField(0, mFrame, 0, 65535);
    private JIntTextField jEdtStep = new JIntTextField(1, mFrame, 1, 65535);
    private JCheckBox jChbDefaults = new JCheckBox("Sweep from the default DACs");
    private JCheckBox jChbAppend = new JCheckBox("Range and step in the file name");
    private JTextField jEdtFile = new JTextField();
    private JButton jBtnBrowse = new JButton("...");
    private ObservableJButton jBtnStart = new ObservableJButton("Start");
    private ObservableJButton jBtnAbort = new ObservableJButton("Abort");
    private JLabel jLblProgress = new JLabel(" ");
    /**
     * Written by newDAC and read by scanResult, and accessed only inside Swing-thread tasks.
     */
    private String mCurDac = "";
    private JTable jTblResults;
    private Plot2D jPltGraph = new Plot2D(1);

    public DacDependView(int mpxType, int chipCount) {
        mChipCount = chipCount;
        // Two leading columns plus one per chip: with chipCount 2 the headers are DAC, Value, Chip
        // 0 [V] and Chip 1 [V].
        String[] columns = new String[chipCount + 2];
        columns[0] = "DAC";
        columns[1] = "Value";
        for (int i = 0; i < chipCount; i++)
            columns[i + 2] = "Chip " + i + " [V]";
        mResults = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        jTblResults = new JTable(mResults);
        jPltGraph.setDefLineStyle(Plot2D.STYLE_LINE);
        jPltGraph.setAutoRangeX(true);
        jPltGraph.setAutoRangeY(true);
        jPltGraph.setAxisNames("DAC value", "Analog value [V]");
        layoutPanels();
        // A null file, as from a cancelled dialog, leaves the path field unchanged.
        jBtnBrowse.addActionListener(e -> {
            String file = OpenSaveFileDialog.showDialog(false, mFrame, "DACs dependency file",
                    OpenSaveFileDialog.ASCII_MATRIX);
            if (file != null)
                jEdtFile.setText(file);
        });
        enableGUI(true);
        mFrame.pack();
    }

    public void setDACNames(String[] names) {
        // Old boxes are removed first, so a second call replaces the list instead of appending to
        // it.
        jLstDacs.removeAllCheckBoxes();
        jLstDacs.addCheckBoxes(names);
    }

    public void setDacParams(DacDependParams params) {
        jEdtFrom.setIntValue(params.from);
        jEdtTo.setIntValue(params.to);
        jEdtStep.setIntValue(params.step);
        jChbDefaults.setSelected(params.setDefaults);
        jChbAppend.setSelected(params.append);
        jEdtFile.setText(params.filePath);
        // Box i is checked when bit i of selectedDACs is set. For example, selectedDACs 5 (binary
        // 101) checks boxes 0 and 2, and bits above the count of boxes are ignored.
        for (int i = 0; i < jLstDacs.getCheckboxesCount(); i++)
            jLstDacs.setChecboxSelected(i, (params.selectedDACs & (1 << i)) != 0);
    }

    public DacDependParams getDacParams() {
        // A new object on each call; its selectedDACs starts at 0, so only checked boxes set bits.
        DacDependParams params = new DacDependParams();
        params.from = jEdtFrom.getIntValue();
        params.to = jEdtTo.getIntValue();
        params.step = jEdtStep.getIntValue();
        params.setDefaults = jChbDefaults.isSelected();
        params.append = jChbAppend.isSelected();
        params.filePath = jEdtFile.getText();
        for (int i = 0; i < jLstDacs.getCheckboxesCount(); i++)
            if (jLstDacs.isCheckBoxSelected(i))
                params.selectedDACs |= 1 << i;
        return params;
    }

    public JFrame getFrame() {
        return mFrame;
    }

    /** Clears the results of the last scan and locks the inputs. */
    public void onStart() {
        SharedFuncs.runInSwingThread(() -> {
            enableGUI(false);
            // The rows and plot of a previous scan survive until here, so they stay visible after
            // onFinish.
            mResults.setRowCount(0);
            jPltGraph.clearAllLayers();
        });
    }

    /** A new DAC is swept: its curve of each chip starts anew. */
    public void newDAC(int dacId, String name) {
        SharedFuncs.runInSwingThread(() -> {
            mCurDac = name;
            jLblProgress.setText("DAC: " + name);
            // Clears the previous DAC's curves and adds one empty line per chip, so the point
            // scanResult adds for chip i goes to line i.
            jPltGraph.clearAllLayers();
            for (int i = 0; i < mChipCount; i++)
                jPltGraph.addEmptyLine(0);
            jPltGraph.setGraphTitle(name);
        });
    }

    /** The analog values of each chip with the DAC at dacVal. */
    public void scanResult(int dacId, int dacVal, double[] chipVals) {
        SharedFuncs.runInSwingThread(() -> {
            Object[] row = new Object[mChipCount + 2];
            row[0] = mCurDac;
            row[1] = dacVal;
            // Stops at the smaller of the chip count and the array length. With 4 chips and 2
            // values, the last two cells stay null and only two curves get a point.
            for (int i = 0; i < mChipCount && i < chipVals.length; i++) {
                row[i + 2] = chipVals[i];
                jPltGraph.addPoint(dacVal, chipVals[i], i, 0, true);
            }
            mResults.addRow(row);
            jLblProgress.setText("DAC: " + mCurDac + " = " + dacVal);
        });
    }

    public void onFinish() {
        // Unlocks the inputs but keeps the finished scan's table and plot.
        SharedFuncs.runInSwingThread(() -> enableGUI(true));
    }

    public void registerStartObserver(Observer<Object> o) {
        // The view does no scanning itself; pressing Start only notifies the observers registered
        // here.
        jBtnStart.addObserver(o);
    }

    public void registerAbortObserver(Observer<Object> o) {
        jBtnAbort.addObserver(o);
    }

    private void enableGUI(boolean enabled) {
        jBtnStart.setEnabled(enabled);
        // Abort is enabled exactly when the inputs are locked, so only one of the two buttons can
        // be used at a time.
        jBtnAbort.setEnabled(!enabled);
        jLstDacs.setEnabled(enabled);
        jEdtFrom.setEnabled(enabled);
        jEdtTo.setEnabled(enabled);
        jEdtStep.setEnabled(enabled);
        jChbDefaults.setEnabled(enabled);
        jChbAppend.setEnabled(enabled);
        jEdtFile.setEnabled(enabled);
        jBtnBrowse.setEnabled(enabled);
    }

    protected JPanel getMainPanel() {
        // Null until layoutPanels has run in the constructor.
        return jPnlMainPanel;
    }

    protected JMenuBar getMainMenuBar() {
        return mMenuBar;
    }

    private void layoutPanels() {
        mFrame.add(jPnlMainPanel = new JPanel(new MigLayout("", "10 [fill] [fill, grow] 10", "10 [fill, grow] 10")));
        JPanel settings = new JPanel(new MigLayout("", "[fill, grow] [fill, grow] [fill, grow]", ""));
        settings.setBorder(new TitledBorder("Settings"));
        settings.add(new JLabel("DACs:"), "wrap");
        settings.add(new JScrollPane(jLstDacs), "span 3, h 150:250:, wrap");
        settings.add(new JLabel("From"));
        settings.add(new JLabel("To"));
        settings.add(new JLabel("Step"), "wrap");
        settings.add(jEdtFrom, "w 60:");
        settings.add(jEdtTo, "w 60:");
        settings.add(jEdtStep, "w 60:, wrap");
        settings.add(jChbDefaults, "span 3, wrap");
        settings.add(new JLabel("Output file:"), "span 3, wrap");
        settings.add(jEdtFile, "span 2, w 150:");
        settings.add(jBtnBrowse, "w ::30, wrap");
        settings.add(jChbAppend, "span 3, wrap");
        settings.add(jBtnStart, "span 3, split 2");
        settings.add(jBtnAbort);
        jPnlMainPanel.add(settings);

        JPanel results = new JPanel(new MigLayout("", "[fill, grow]", "[] [fill, grow] [fill, grow]"));
        results.setBorder(new TitledBorder("Results"));
        results.add(jLblProgress, "wrap");
        results.add(new JScrollPane(jTblResults), "w 350:, h 120:, wrap");
        results.add(jPltGraph, "h 200:");
        jPnlMainPanel.add(results);

        // mDockingMenu comes from DevView and is the only menu on this bar.
        mMenuBar.add(mDockingMenu);
        mFrame.setJMenuBar(mMenuBar);
    }
}
