/*
 * Builds a modal dialog once in the constructor, with input fields whose limits come from the
 * device and one height field per chip. showDialog loads a settings object into the fields, blocks
 * until OK or Cancel hides the dialog, and copies the fields back only when OK has set the
 * confirmed flag. The same instance can be shown again, because each show resets the flag.
 */
package cz.renvelin.pixelman.shared.dialogs;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog editing test pulse settings, with a pulse height for each chip of the device and
 * the limits the device reports (a limit of 0 means none).
 */
public class TestPulseSettingsDlg
{
   private final JEscDialog mDialog;
   private final JIntTextField jEdtSpacing;
   private final JIntTextField jEdtCount;
   private final JDoubleTextField jEdtPeriod;
   private final JDoubleTextField[] jEdtHeights;
   private final JCheckBox jChbManual = new JCheckBox("Use test bits of the pixels configuration");
   private boolean mConfirmed;

   public TestPulseSettingsDlg( JFrame owner, DevInfo devInfo )
   {
      mDialog = new JEscDialog(owner, "Test Pulses Parameters");
      mDialog.setModal(true);
      mDialog.setLayout(new MigLayout("", "[] [grow, fill, 100::]", ""));
      jEdtSpacing = new JIntTextField(1, owner, 1, Integer.MAX_VALUE);
      // A limit of 0 or less means no bound; a larger limit is clamped to Integer.MAX_VALUE before
      // the int cast so it cannot wrap to a negative value.
      jEdtCount = new JIntTextField(1, owner, 1, devInfo.maxPulseCount > 0 ? (int)Math.min(devInfo.maxPulseCount, Integer.MAX_VALUE) : Integer.MAX_VALUE);
      jEdtPeriod = new JDoubleTextField(0, owner, 0, devInfo.maxPulsePeriod > 0 ? devInfo.maxPulsePeriod : Double.MAX_VALUE);
      add("Spacing:", jEdtSpacing);
      add("Pulse count:", jEdtCount);
      add("Period [s]:", jEdtPeriod);
      // There is always at least one height field, even when the device reports no chips.
      jEdtHeights = new JDoubleTextField[Math.max(devInfo.numberOfChips, 1)];
      for( int i = 0; i < jEdtHeights.length; i++ )
      {
         jEdtHeights[i] = new JDoubleTextField(0, owner, 0, devInfo.maxPulseHeight > 0 ? devInfo.maxPulseHeight : Double.MAX_VALUE);
         add("Height of chip " + i + " [mV]:", jEdtHeights[i]);
      }
      mDialog.add(jChbManual, "span 2, wrap");
      JButton jBtnOK = new JButton("OK");
      JButton jBtnCancel = new JButton("Cancel");
      mDialog.add(jBtnOK, "span 2, split 2, gapbefore push, sg 1");
      mDialog.add(jBtnCancel, "sg 1");
      // OK sets the flag before hiding the dialog, because hiding the modal dialog is what lets
      // showDialog continue.
      jBtnOK.addActionListener(e -> {
         mConfirmed = true;
         mDialog.setVisible(false);
      });
      // Cancel, Escape and the close button only hide the dialog and leave mConfirmed false, so
      // showDialog returns null.
      jBtnCancel.addActionListener(e -> mDialog.setVisible(false));
      mDialog.getRootPane().setDefaultButton(jBtnOK);
   }

   private void add( String label, Component field )
   {
      mDialog.add(new JLabel(label));
      mDialog.add(field, "wrap");
   }

   /**
    * Shows the settings; on OK they are changed in place and returned, on cancel null is
    * returned and they stay as they were.
    */
   public TestPulsesSettings showDialog( TestPulsesSettings settings )
   {
      jEdtSpacing.setIntValue(settings.spacing);
      jEdtCount.setIntValue(settings.count);
      jEdtPeriod.setDoubleValue(settings.period);
      for( int i = 0; i < jEdtHeights.length; i++ )
         jEdtHeights[i].setDoubleValue(settings.height[Math.min(i, settings.height.length - 1)]);
      jChbManual.setSelected(settings.manualTpBits);
      // The flag is reset so that a confirmation from an earlier show is not reused.
      mConfirmed = false;
      mDialog.pack();
      mDialog.setLocationRelativeTo(mDialog.getOwner());
      // Blocks here until OK, Cancel or Escape hides the modal dialog.
      mDialog.setVisible(true);
      if( !mConfirmed )
         return null;
      settings.spacing = jEdtSpacing.getIntValue();
      settings.count = jEdtCount.getIntValue();
      settings.period = jEdtPeriod.getDoubleValue();
      // A new array sized to the number of chip fields replaces the old one, so a one-entry
      // default grows to one height per chip.
      settings.height = new double[jEdtHeights.length];
      for( int i = 0; i < jEdtHeights.length; i++ )
         settings.height[i] = jEdtHeights[i].getDoubleValue();
      settings.manualTpBits = jChbManual.isSelected();
      return settings;
   }
}
