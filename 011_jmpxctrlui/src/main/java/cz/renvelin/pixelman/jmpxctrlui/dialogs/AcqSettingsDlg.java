/*
 * Lets the user edit an AcqSettings object in a modal dialog that is built once in the constructor
 * and can be shown by many showDialog calls. showDialog copies the object's values into the
 * controls, then blocks in setVisible until the dialog is disposed. OK writes every control back
 * into that same object before disposing; Cancel or the window's close button disposes without
 * writing. The combo boxes map their selected index to the setting's value, and the spinners hold
 * the integer fields directly.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.pixelman.jmpxctrlui.data.AcqSettings;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.preview.ColorMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Modal editor of AcqSettings: output of repeats, images of the frames and the incremental
 * integral. Each combo box's index is the setting's value.
 */
public class AcqSettingsDlg {
    private JEscDialog mDialog;

    public static final String DIALOG_TITLE = "Acquisition Settings";
    /**
     * The object being edited, replaced by each showDialog call; OK writes into it in place, so
     * the caller's own reference sees the changes.
     */
    private AcqSettings mSettings;

    public AcqSettingsDlg(JFrame owner) {
        mDialog = new JEscDialog(owner, DIALOG_TITLE);
        // Modality is what makes setVisible in showDialog block until OK, Cancel or the close
        // button ends the dialog.
        mDialog.setModal(true);
        // Because closing only disposes, no handler runs on the close button, so it leaves the
        // settings unchanged just like Cancel.
        mDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        mDialog.setResizable(false);
        initComponents();
        // Packed after initComponents so the size fits the laid-out controls; since the dialog
        // cannot be resized, this size is final.
        mDialog.pack();
        mDialog.setLocationRelativeTo(null);
        // The buttons are field initializers, already built before the constructor body runs, so
        // the handlers can be attached last.
        addHandlers();
    }

    /**
     * Blocks until the dialog closes; the settings are changed in place only when OK is pressed.
     */
    public AcqSettings showDialog(AcqSettings settings) {
        // Must be set before setSettingsToUi, which reads it; the method returns this same object.
        mSettings = settings;
        // Refills every control from the settings, so values typed in an earlier cancelled showing
        // are never carried over.
        setSettingsToUi();
        mDialog.setVisible(true);
        return mSettings;
    }

    private void addHandlers() {
        jBtnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getSettingsFromUi();
                mDialog.dispose();
            }
        });
        jBtnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mDialog.dispose();
            }
        });
    }

    /**
     * Each index must lie within its combo box's items, or JComboBox.setSelectedIndex throws
     * IllegalArgumentException. For example, imgOutputType 3 selects "Raw and filtered frames",
     * and colorMap must be below the count of ColorMap.COLOR_MAPS.
     */
    private void setSettingsToUi() {
        jCmbRepOutput.setSelectedIndex(mSettings.repOutput);
        jSpnRepDigits.setValue(mSettings.repDigits);
        jCmbRepStart.setSelectedIndex(mSettings.repStart);
        jCmbImgOutput.setSelectedIndex(mSettings.imgOutputType);
        jCmbColorMap.setSelectedIndex(mSettings.colorMap);
        jCmbRangeFrame.setSelectedIndex(mSettings.imgRangeFrame);
        jSpnFrameFrom.setValue(mSettings.imgRangeFrameFrom);
        jSpnFrameTo.setValue(mSettings.imgRangeFrameTo);
        jCmbRangeIntegral.setSelectedIndex(mSettings.imgRangeIntegral);
        jSpnIntFrom.setValue(mSettings.imgRangeIntFrom);
        jSpnIntTo.setValue(mSettings.imgRangeIntTo);
        jCmbIncIntegral.setSelectedIndex(mSettings.incIntegral);
    }

    private void getSettingsFromUi() {
        mSettings.repOutput = jCmbRepOutput.getSelectedIndex();
        // The casts hold because each SpinnerNumberModel was built from int values, so its value
        // is an Integer.
        mSettings.repDigits = (Integer) jSpnRepDigits.getValue();
        mSettings.repStart = jCmbRepStart.getSelectedIndex();
        mSettings.imgOutputType = jCmbImgOutput.getSelectedIndex();
        mSettings.colorMap = jCmbColorMap.getSelectedIndex();
        mSettings.imgRangeFrame = jCmbRangeFrame.getSelectedIndex();
        mSettings.imgRangeFrameFrom = (Integer) jSpnFrameFrom.getValue();
        mSettings.imgRangeFrameTo = (Integer) jSpnFrameTo.getValue();
        mSettings.imgRangeIntegral = jCmbRangeIntegral.getSelectedIndex();
        mSettings.imgRangeIntFrom = (Integer) jSpnIntFrom.getValue();
        mSettings.imgRangeIntTo = (Integer) jSpnIntTo.getValue();
        mSettings.incIntegral = jCmbIncIntegral.getSelectedIndex();
    }

    // Combobox items, in the order of the settings' values
    String[] strRepOutput = {"File name suffix", "Directory a repeat"};
    String[] strRepStart = {"From 0", "Continue numbering"};
    String[] strImgOutput = {"None", "Raw frames", "Filtered frames", "Raw and filtered frames"};
    String[] strRange = {"Min - max", "Fixed range", "0 - smart range"};
    String[] strIncIntegral = {"None", "Data", "Image", "Data and image"};

    /**
     * Each string array is declared above the combo box that uses it, because field initializers
     * run in textual order and an array declared later would still be null here.
     */
    private JComboBox<String> jCmbRepOutput = new JComboBox<>(strRepOutput);
    /**
     * Digits from 0 to 9 in steps of 1, where 0 lets the digit count follow the repeat count.
     */
    private JSpinner jSpnRepDigits = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
    private JComboBox<String> jCmbRepStart = new JComboBox<>(strRepStart);
    private JComboBox<String> jCmbImgOutput = new JComboBox<>(strImgOutput);
    private JComboBox<String> jCmbColorMap = new JComboBox<>(ColorMap.COLOR_MAPS);
    private JComboBox<String> jCmbRangeFrame = new JComboBox<>(strRange);
    /**
     * These spinners accept any int. Their starting value of 0 is replaced by setSettingsToUi
     * before the dialog shows, and getSettingsFromUi stores them whatever range mode is selected.
     */
    private JSpinner jSpnFrameFrom = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
    private JSpinner jSpnFrameTo = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
    private JComboBox<String> jCmbRangeIntegral = new JComboBox<>(strRange);
    private JSpinner jSpnIntFrom = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
    private JSpinner jSpnIntTo = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
    private JComboBox<String> jCmbIncIntegral = new JComboBox<>(strIncIntegral);
    private JButton jBtnOK = new JButton("OK");
    private JButton jBtnCancel = new JButton("Cancel");

    private void initComponents() {
        JPanel main = new JPanel(new MigLayout("", "10 [grow, fill] 10", "10 [] [] [] 10"));
        mDialog.getContentPane().add(main);

        JPanel repeats = new JPanel(new MigLayout("", "r [] r [grow, fill] r", ""));
        repeats.setBorder(new TitledBorder("Repeats"));
        repeats.add(new JLabel("Output:"));
        repeats.add(jCmbRepOutput, "wrap");
        repeats.add(new JLabel("Digits (0 = auto):"));
        repeats.add(jSpnRepDigits, "wrap");
        repeats.add(new JLabel("Numbering:"));
        repeats.add(jCmbRepStart, "wrap");
        main.add(repeats, "wrap");

        // Four columns: the label, the growing combo box, and the from and to spinners of the
        // frame and integral rows. Rows without spinners span the last three columns.
        JPanel images = new JPanel(new MigLayout("", "r [] r [grow, fill] r [] r [] r", ""));
        images.setBorder(new TitledBorder("Images and incremental integral"));
        images.add(new JLabel("Image output:"));
        images.add(jCmbImgOutput, "span 3, wrap");
        images.add(new JLabel("Color map:"));
        images.add(jCmbColorMap, "span 3, wrap");
        images.add(new JLabel("Frame range:"));
        images.add(jCmbRangeFrame);
        images.add(jSpnFrameFrom, "w 70::");
        images.add(jSpnFrameTo, "w 70::, wrap");
        images.add(new JLabel("Integral range:"));
        images.add(jCmbRangeIntegral);
        images.add(jSpnIntFrom, "w 70::");
        images.add(jSpnIntTo, "w 70::, wrap");
        images.add(new JLabel("Incremental integral:"));
        images.add(jCmbIncIntegral, "span 3, wrap");
        main.add(images, "wrap");

        // Both buttons share one size group, so OK and Cancel get the same size.
        JPanel buttons = new JPanel(new MigLayout("align right", "r [] r [] r", "r [] 0"));
        buttons.add(jBtnOK, "sg x 5");
        buttons.add(jBtnCancel, "sg x 5");
        main.add(buttons);
    }
}
