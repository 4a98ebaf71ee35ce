package cz.renvelin.pixelman.digitaltest;

import static cz.renvelin.pixelman.shared.multidevmgr.Views.after;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.callMenu;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.find;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.frame;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Program;

/**
 * The multi-device digital test as the loader starts it: its window from the device's menu, N
 * tests run and counted, a run aborted by the same button.
 */
public class DigitalTestTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private String mOldWorkDir;
   private Program mProgram;
   private JFrame mFrame;
   private JButton mButton;

   @Before
   public void setUp() throws Exception
   {
      mOldWorkDir = System.setProperty("hoststub.workdir", mFolder.getRoot().getPath());
      mProgram = Program.start(new DigitalTest());
      callMenu(mProgram, 0, DigitalTest.PLUGIN_NAME_LONG);
      mFrame = frame(DigitalTest.PLUGIN_NAME_LONG, "I05-W0112");
      mButton = find(mFrame, JButton.class, "Start tests");
   }

   @After
   public void tearDown()
   {
      mProgram.exit();
      if( mOldWorkDir != null )
         System.setProperty("hoststub.workdir", mOldWorkDir);
   }

   private int count( String label )
   {
      return Integer.parseInt(((JLabel)after(mFrame, label)).getText());
   }

   private void start( int tests ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         ((JTextField)after(mFrame, "Test count:")).setText(String.valueOf(tests));
         mButton.doClick();
      });
   }

   @Test
   public void runsNTestsAndCountsThePasses() throws Exception
   {
      start(5);
      waitFor("five tests", () -> count("Total tests:") == 5 && mButton.getText().equals("Start tests"));
      assertEquals(5, count("Good Tests:"));
      assertEquals(0, count("Bad Tests:"));
   }

   @Test
   public void abortEndsTheRunEarly() throws Exception
   {
      start(1000000);
      waitFor("a first test", () -> count("Total tests:") > 0);
      SwingUtilities.invokeAndWait(() -> mButton.doClick());
      waitFor("the end of the run", () -> mButton.getText().equals("Start tests"));
      int total = count("Total tests:");
      Thread.sleep(200);
      assertEquals(total, count("Total tests:"));
      assertTrue(total < 1000000);
      assertEquals(total, count("Good Tests:"));
   }
}
