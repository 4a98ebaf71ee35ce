/*
 * Shows a modal Swing dialog for editing the acquisition settings held in a Mpx3AcqParameters
 * object. The constructor builds and lays out the components once. Each call to showDialog loads
 * the object's fields into combo boxes and check boxes, then blocks while the dialog is open. OK
 * copies the UI state back into that same object before closing, while Cancel closes without
 * touching it. Each combo setting is stored as the selected index, so the order of the string
 * arrays defines the numeric values.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.pixelman.shared.dialogs.JEscDialog;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class Mpx3AcqSettingsDlg {
    private JEscDialog mDialog;
    
    public static final String DIALOG_TITLE="Specific Acquisition Settings";
    /**
     * Holds the object passed to the latest showDialog call; only the OK handler writes into it.
     */
    private Mpx3AcqParameters mAcqParams;
    private ExponentialFormat mExpFormat = new ExponentialFormat();

    /**
     * Field initializers have already created every component, so initComponents can add them
     * here. pack runs before centering so the dialog size is known when
     * setLocationRelativeTo(null) centers it on screen.
     */
    public Mpx3AcqSettingsDlg( JFrame owner) {
        mDialog = new JEscDialog( owner, DIALOG_TITLE);
        mDialog.setModal(true);
        mDialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
        mDialog.setResizable(false);
        this.initComponents();
        mDialog.pack();
        mDialog.setLocationRelativeTo(null); // center the dialog
        
        this.addHandlers();
    }
    
    /**
     * The counter depth model is swapped before loading values because the two lists label the
     * same four indices differently. For example, index 1 shows "4" normally and "6" when mpx3Rx
     * is true, and the stored value stays 1 either way. setVisible blocks because the dialog is
     * modal, so the return happens only after OK or Cancel disposes it. The returned reference is
     * the argument itself.
     */
    public Mpx3AcqParameters showDialog( Mpx3AcqParameters acqParams, boolean mpx3Rx) {
        
        jCmbCounterDepth.setModel( new DefaultComboBoxModel<>( mpx3Rx ? strDepthRx : strDepth));
        
        mAcqParams = acqParams;
        
        setAcqParamsToUi();
        mDialog.setVisible(true);
        return mAcqParams;
    }
    
    
    private void addHandlers() {
        jBtnOK.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt) {
                getAcqParamsFromUi();
                mDialog.dispose();
            }
        });
        jBtnCancel.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt) {
                // Cancel disposes without reading the UI, so the parameter object keeps the values
                // it had on entry.
                mDialog.dispose();
            }
        });
    }    
    
    private void setAcqParamsToUi() {        
        // Each int field is used directly as a combo index. JComboBox.setSelectedIndex throws
        // IllegalArgumentException for values below -1 or at or above the item count; for example,
        // gain 4 fails against the four gain entries.
        jCmbOpMode.setSelectedIndex( mAcqParams.opMode);
        
        jCmbColumnBlock.setSelectedIndex( mAcqParams.columnBlock);
        jCmbRowBlock.setSelectedIndex( mAcqParams.rowBlock);
        
        jCmbCounterDepth.setSelectedIndex( mAcqParams.counterDepth);        
        jCmbCounterSel.setSelectedIndex( mAcqParams.counterSel);
        
        jCmbGain.setSelectedIndex( mAcqParams.gain);

        jChbDiscCsmSpm.setSelected( mAcqParams.discCsmSpm);
        jChbEqualize.setSelected( mAcqParams.equalization);
        jChbInfoHeader.setSelected( mAcqParams.infoHeader);
    }
    
    private void getAcqParamsFromUi() {
        mAcqParams.opMode = jCmbOpMode.getSelectedIndex();
        
        mAcqParams.columnBlock = jCmbColumnBlock.getSelectedIndex();
        mAcqParams.rowBlock = jCmbRowBlock.getSelectedIndex();

        mAcqParams.counterDepth = jCmbCounterDepth.getSelectedIndex();       
        mAcqParams.counterSel = jCmbCounterSel.getSelectedIndex();
        
        mAcqParams.gain = jCmbGain.getSelectedIndex();

        mAcqParams.discCsmSpm = jChbDiscCsmSpm.isSelected();
        mAcqParams.equalization = jChbEqualize.isSelected();
        mAcqParams.infoHeader = jChbInfoHeader.isSelected();
    }
    
       
    

    // Combobox items
    String[] strGain = { "0 (Super High Gain Mode)", "1 (High Gain Mode)", "2 (Low Gain Mode)", "3 (Super Low Gain Mode)"};
    String[] strCounter = { "First", "Second", "Both"};
    /**
     * strDepth and strDepthRx both have four entries, so a stored counterDepth index stays valid
     * whichever list showDialog installs.
     */
    String[] strDepth = { "1", "4", "12", "24"};
    String[] strDepthRx = { "1", "6", "12", "24"};
    String[] strRows = { "All rows", "1-1", "1-2", "1-4", "1-8", "1-16", "1-32", "1-64", "1-128"};
    /**
     * Index 0 selects all columns, 1 to 8 are the 32-column blocks, 9 to 12 the 64-column blocks,
     * and 13 to 14 the 128-column blocks; columnBlock stores this position.
     */
    String[] strColumns = { "All columns", 
                            "(32) 1 - 32", "(32) 33 - 64", "(32) 65 - 96", "(32) 97 - 128", "(32) 129 - 160", "(32) 161 - 192", "(32) 193 - 224", "(32) 225 - 256", 
                            "(64) 1 - 64", "(64) 65 - 128", "(64) 129 - 192", "(64) 193 - 256","(128) 1 - 128 ", "(128) 129 - 256"};
    String[] strOpModes = { "Single pixel mode + sequential RW", "Single pixel mode + continuous RW", "Charge summing mode + sequential RW", "Charge summing mode + continuous RW",
                            "Color in single pixel mode + sequential RW", "Color in single pixel mode + continuous RW", "Color in charge summing mode + sequential RW", "Color in charge summing mode + continuous RW"};
    
    // Components
    private JPanel jPnlMainPanel;
        private JPanel jPnlOpMode;
            private JLabel jLblOpMode = new JLabel( "Operation Mode:");
            /**
             * The string arrays above are initialized first because instance initializers run in
             * declaration order. If they were moved below these fields, the models would receive
             * null.
             */
            private JComboBox jCmbOpMode = new JComboBox<>( new DefaultComboBoxModel( strOpModes));
            
            private JLabel jLblColumnBlock = new JLabel( "Column Block:");
            private JComboBox jCmbColumnBlock = new JComboBox<>( new DefaultComboBoxModel( strColumns));
            
            private JLabel jLblRowBlock = new JLabel( "Row Block:");
            private JComboBox jCmbRowBlock = new JComboBox<>( new DefaultComboBoxModel( strRows));
            
            private JLabel jLblCounterSel = new JLabel( "Counter:");
            private JComboBox jCmbCounterSel = new JComboBox<>( new DefaultComboBoxModel( strCounter));
            
            private JLabel jLblCounterDepth = new JLabel( "Counter Depth:");
            private JComboBox jCmbCounterDepth = new JComboBox<>( new DefaultComboBoxModel( strDepth));
            
            private JLabel jLblGain = new JLabel( "Gain Mode:");
            private JComboBox jCmbGain = new JComboBox<>( new DefaultComboBoxModel( strGain));
            
        private JPanel jPnlButtons;
            private JButton jBtnOK = new JButton( "OK");
            private JButton jBtnCancel = new JButton( "Cancel");
            
        private JCheckBox jChbDiscCsmSpm = new JCheckBox( "DiscCsmSpm");
        private JCheckBox jChbEqualize = new JCheckBox( "Equalize");
        private JCheckBox jChbInfoHeader = new JCheckBox( "InfoHeader");
                
    private void initComponents() {
        // The main panel stacks the settings panel above the button panel in one growing column
        // with 10-pixel outer gaps.
        mDialog.getContentPane().add( jPnlMainPanel = new JPanel( 
                new MigLayout( "", "10 [grow, fill] 10", "10 [] 0  [] 10")));
        
        jPnlMainPanel.add( jPnlOpMode = new JPanel( 
                new MigLayout( "", "r [] r [grow, fill]  r", "r [] r [] r [] [] [] r  ")), "wrap");
            
            jPnlOpMode.add( jLblOpMode, "");
            jPnlOpMode.add( jCmbOpMode, "wrap, sg x 1");
            
            jPnlOpMode.add( jLblColumnBlock, "");
            // split 3 puts this combo, the Row Block label and its combo into one cell, so the row
            // holds two label/combo pairs; sg x 2 gives all combos in that group the same width.
            jPnlOpMode.add( jCmbColumnBlock, "split 3, grow x, sg x 2");
            
            jPnlOpMode.add( jLblRowBlock, "");
            jPnlOpMode.add( jCmbRowBlock, "wrap, grow x, sg x 2");
     
            jPnlOpMode.add( jLblCounterDepth, "");
            jPnlOpMode.add( jCmbCounterDepth, "sg x 2, split 3, grow x");
            
            jPnlOpMode.add( jLblCounterSel, "");
            jPnlOpMode.add( jCmbCounterSel, "sg x 2, grow x, wrap");
            
            jPnlOpMode.add( jLblGain, "");
            jPnlOpMode.add( jCmbGain, "sg x 2, wrap");
            
            // skip 1 leaves the label column empty so the check boxes line up under the combos,
            // and split 3 keeps all three check boxes in one cell.
            jPnlOpMode.add( jChbDiscCsmSpm, "skip 1, split 3");
            jPnlOpMode.add( jChbEqualize, "");
            jPnlOpMode.add( jChbInfoHeader, "");
            
        jPnlMainPanel.add( jPnlButtons = new JPanel( 
                new MigLayout( "align right", "r [] r [] r", " r [] 0")), "");
            // The shared size group gives OK and Cancel equal widths.
            jPnlButtons.add( jBtnOK, "sg x 5");
            jPnlButtons.add( jBtnCancel, "sg x 5");
    }
}
