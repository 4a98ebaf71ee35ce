/*
 * Drives the multi-device manager through the DigitalTest plugin, started in a fresh program for
 * each test with a temporary folder as its root. One test checks that each device has a menu item
 * and that calling one opens only that device's view. The other docks a view into the plugin's
 * dock window, closes it, restarts the program on the same folder and expects the docked layout
 * back.
 */
package cz.renvelin.pixelman.shared.multidevmgr;

import static testutil.Views.callMenu;
import static testutil.Views.find;
import static testutil.Views.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.structs.MenuItem;
import cz.renvelin.pixelman.digitaltest.DigitalTest;
import testutil.Program;

/**
 * The multi-device manager and its device controllers and views, through the smallest plugin
 * that uses them (005 DigitalTest) as the loader starts it.
 */
public class MultiDevMgrTest
{
   /**
    * The plugin's long name is both the label of its menu items and the title the dock window
    * carries alone.
    */
   private static final String NAME = DigitalTest.PLUGIN_NAME_LONG;

   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private Program mProgram;

   @Before
   public void setUp()
   {
      // The folder root is passed again on the restart below, so both starts within one test share
      // it.
      mProgram = Program.start(mFolder.getRoot(), new DigitalTest());
   }

   @After
   public void tearDown()
   {
      mProgram.exit();
   }

   /** The shown window of the plugin's dock view, titled with the plugin's name alone. */
   private static JFrame dockFrame()
   {
      // Frame.getFrames also returns hidden frames, so only a visible one titled exactly NAME
      // counts as the dock window.
      for( Frame f : Frame.getFrames() )
         if( f.isVisible() && f.getTitle().equals(NAME) )
            return (JFrame)f;
      return null;
   }

   @Test
   public void oneControllerPerDeviceWhoseMenuItemOpensItsView() throws Exception
   {
      List<Integer> devices = new ArrayList<Integer>();
      // Each menu item labelled NAME carries a device id; collected in menu order, the ids must
      // equal the device list in its order, one item per device.
      for( MenuItem m : mProgram.mFuncs.getMenuItemsList() )
         if( m.label.equals(NAME) )
            devices.add(m.mpxID);
      assertEquals(mProgram.mFuncs.mpxCtrlGetMpxsList(), devices);

      // No view of C04-W0045 exists until menu item 2 is called; afterwards it does, while the
      // view of I05-W0112, reached through item 0 in the other test, stays closed.
      assertNull(frame(NAME, "C04-W0045"));
      callMenu(mProgram, 2, NAME);
      assertNotNull(frame(NAME, "C04-W0045"));
      assertNull(frame(NAME, "I05-W0112"));
   }

   @Test
   public void dockingChosenInTheViewSurvivesClosingAndReopening() throws Exception
   {
      callMenu(mProgram, 0, NAME);
      JFrame view = frame(NAME, "I05-W0112");
      JMenu docking = find(view.getJMenuBar(), JMenu.class, "Docking");
      AbstractButton dock = null;
      for( Component item : docking.getMenuComponents() )
         if( ((AbstractButton)item).getText().equals("Dock in " + NAME) )
            dock = (AbstractButton)item;
      // invokeAndWait runs the click on the event thread and lets it finish before the view's
      // visibility is checked.
      SwingUtilities.invokeAndWait(dock::doClick);
      assertFalse(view.isVisible());
      JFrame dockFrame = dockFrame();
      assertTrue(find(dockFrame, JButton.class, "Start tests").isShowing());
      // Sending WINDOW_CLOSING goes through the window's own close handling, as the close button
      // would.
      SwingUtilities.invokeAndWait(() -> dockFrame.dispatchEvent(new WindowEvent(dockFrame, WindowEvent.WINDOW_CLOSING)));
      assertFalse(dockFrame.isVisible());
      // The first program is exited before the restart, and mProgram is reassigned so tearDown
      // exits the second one.
      mProgram.exit();

      mProgram = Program.start(mFolder.getRoot(), new DigitalTest());
      callMenu(mProgram, 0, NAME);
      // After the restart, calling the menu leaves the separate view closed and shows the controls
      // in the dock window instead.
      assertNull(frame(NAME, "I05-W0112"));
      assertTrue(find(dockFrame(), JButton.class, "Start tests").isShowing());
   }
}
