/*
 * Exercises the configs manager in a host started by Program.start; its window is already open at
 * start and is found by the plugin's title. start also connects to the host's config server and
 * keeps the session id. serverConfigs uses that id to list every config on the server, so each
 * test can check both the server and the window's table. press clicks a window button later on the
 * event thread and polls for the modal dialog it opens, and fill edits that dialog and presses OK.
 * exit ends the host after each test.
 */
package cz.renvelin.pixelman.jcfgmgr;

import static testutil.Views.all;
import static testutil.Views.find;
import static testutil.Views.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtConfigInfo;
import cz.renvelin.pixelman.shared.gui.JListTable;
import testutil.Program;

/**
 * The configs manager as the loader starts it (its window opens at start), against the host's
 * config server.
 */
public class JCfgMgrTest
{
   private Program mProgram;
   private Window mView;
   private JListTable mTable;
   private int mSession;

   @Before
   public void start() throws Exception
   {
      mProgram = Program.start(new JCfgMgr());
      // the window bears the plugin's name
      mView = frame("Configs Manager", "");
      // The first JListTable in the window is the config list whose rows and cells the tests read.
      mTable = all((Container)mView, JListTable.class).get(0);
      // serverConnect writes the session id into this one-element array; rc 0 means the connection
      // was made.
      int[] session = { 0 };
      assertEquals(0, mProgram.mFuncs.serverConnect("", "", "", session));
      mSession = session[0];
   }

   @After
   public void exit()
   {
      mProgram.exit();
   }

   /** Presses the view's button, which opens the modal dialog titled title, and returns it. */
   private JDialog press( String text, String title ) throws Exception
   {
      // invokeLater rather than invokeAndWait: showing a modal dialog blocks the click until the
      // dialog closes, so waiting for the click here would hang the test.
      SwingUtilities.invokeLater(() -> find((Container)mView, AbstractButton.class, text).doClick());
      // Polls every window up to 100 times, 50 ms apart (about five seconds), for a shown JDialog
      // with the title; after that it fails with an AssertionError.
      for( int i = 0; i < 100; i++, Thread.sleep(50) )
         for( Window w : Window.getWindows() )
            if( w.isShowing() && w instanceof JDialog && title.equals(((JDialog)w).getTitle()) )
               return (JDialog)w;
      throw new AssertionError("no dialog " + title);
   }

   /** Fills the config dialog (author, description, type) and presses OK. */
   private static void fill( JDialog dlg, String author, String description, int type ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         // A null author leaves the second text field as the dialog filled it; the edit test
         // relies on this.
         if( author != null )
            all(dlg, JTextField.class).get(1).setText(author);
         all(dlg, JTextPane.class).get(0).setText(description);
         all(dlg, JComboBox.class).get(0).setSelectedIndex(type);
         find(dlg, AbstractButton.class, "OK").doClick();
      });
      // The empty call returns only after events queued by the OK click have run, so the server
      // and table are checked after the dialog's work.
      SwingUtilities.invokeAndWait(() -> {});
   }

   /** The server's configs of all types. */
   private List<ExtConfigInfo> serverConfigs()
   {
      List<ExtConfigInfo> configs = new ArrayList<ExtConfigInfo>();
      // iter carries the server's iteration position from the first call into each next call.
      int[] iter = { 0 };
      ExtConfigInfo info = new ExtConfigInfo();
      // Type -1 with "*" patterns asks for configs of all types; the loop stops at the first
      // non-zero rc, so an empty server gives an empty list.
      for( int rc = mProgram.mFuncs.getServerFirstConfigInfo(mSession, -1, "*", "*", iter, info); rc == 0;
         rc = mProgram.mFuncs.getServerNextConfigInfo(mSession, iter, info) )
      {
         configs.add(info);
         // A new ExtConfigInfo is made each round because the call fills the object it is given,
         // and the list keeps the previous one.
         info = new ExtConfigInfo();
      }
      return configs;
   }

   private void selectRow() throws Exception
   {
      SwingUtilities.invokeAndWait(() -> mTable.setRowSelectionInterval(0, 0));
   }

   /**
    * A config added from the device's current configuration is on the server and listed; an
    * edit changes that config; a removal takes it from the server and the list.
    */
   @Test
   public void addedConfigIsListedEditedAndRemoved() throws Exception
   {
      // Adds one config with author "alice", description "first" and type index 0, so the server
      // then holds exactly one.
      fill(press("Add", "Add configuration"), "alice", "first", 0);
      List<ExtConfigInfo> configs = serverConfigs();
      assertEquals(1, configs.size());
      ExtConfigInfo added = configs.get(0);
      DevInfo dev = new DevInfo();
      mProgram.mFuncs.mpxCtrlGetDevInfo(0, dev);
      // The new config carries the chipboard ID that mpxCtrlGetDevInfo reports for device 0.
      assertEquals(dev.chipboardID, added.devID);
      assertEquals("alice", added.author);
      assertEquals("first", added.description);
      long[] size = { 0 };
      // With null data arguments only the size written into size[0] is used; a positive size shows
      // the config holds data.
      assertEquals(0, mProgram.mFuncs.getServerConfigData(mSession, 0, "*", "*", added.cfgID, null, null, size));
      assertTrue(size[0] > 0);
      assertEquals(1, mTable.getRowCount());
      // Column 5 of the table shows the description.
      assertEquals("first", mTable.getValueAt(0, 5));

      selectRow();
      fill(press("Edit", "Edit configuration"), null, "second", 0);
      configs = serverConfigs();
      assertEquals(1, configs.size());
      // The same cfgID after the edit shows the existing config was changed and no second one was
      // added.
      assertEquals(added.cfgID, configs.get(0).cfgID, 0);
      assertEquals("second", configs.get(0).description);
      assertEquals("second", mTable.getValueAt(0, 5));

      selectRow();
      JDialog confirm = press("Remove", "Remove configuration");
      // Yes in the confirm dialog performs the removal; the empty call that follows lets its
      // events run before the checks.
      SwingUtilities.invokeAndWait(() -> find(confirm, AbstractButton.class, "Yes").doClick());
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals(0, serverConfigs().size());
      assertEquals(0, mTable.getRowCount());
   }

   /** The list holds the configs of the type chosen in the window. */
   @Test
   public void configIsListedUnderItsType() throws Exception
   {
      // Type index 1 is not the type the window lists, so the config is on the server while the
      // table stays empty.
      fill(press("Add", "Add configuration"), "bob", "plugin config", 1);
      assertEquals(1, serverConfigs().size());
      assertEquals(0, mTable.getRowCount());
      // Switching the window's first combo box to index 1 lists the config: column 2 reads
      // "Plugin" and column 1 the author.
      SwingUtilities.invokeAndWait(() -> all((Container)mView, JComboBox.class).get(0).setSelectedIndex(1));
      assertEquals(1, mTable.getRowCount());
      assertEquals("Plugin", mTable.getValueAt(0, 2));
      assertEquals("bob", mTable.getValueAt(0, 1));
   }

   /** A config for one chip of a board carries that chip's ID. */
   @Test
   public void chipConfigCarriesTheChipID() throws Exception
   {
      JDialog dlg = press("Add", "Add configuration");
      String[] chip = { null };
      SwingUtilities.invokeAndWait(() -> {
         // The dialog's second combo box lists the devices; looping down from the last item leaves
         // the first "Chip " item selected.
         JComboBox<?> devices = all(dlg, JComboBox.class).get(1);
         for( int i = devices.getItemCount() - 1; i >= 0; i-- )
            if( devices.getItemAt(i).toString().startsWith("Chip ") )
               devices.setSelectedIndex(i);
         // The chip ID is the item text after the "Chip " prefix, which the saved config's devID
         // must equal.
         chip[0] = devices.getSelectedItem().toString().substring("Chip ".length());
      });
      fill(dlg, "carol", "chip config", 0);
      assertEquals(chip[0], serverConfigs().get(0).devID);
   }
}
