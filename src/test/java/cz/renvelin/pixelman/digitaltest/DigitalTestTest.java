/*
 * Drives the digital test plugin inside a host that Program.start builds in a temporary folder.
 * setUp opens the plugin's window from device 0's menu, finds it by the plugin name and chipboard
 * "I05-W0112", and keeps its start button. Each test puts a count in the test count field, clicks
 * the button on the event thread, and polls the counters shown beside their captions. A run is
 * taken as ended when the button reads "Start tests" again. tearDown exits the host, so each test
 * gets a fresh one.
 */
package cz.renvelin.pixelman.digitaltest;

import static testutil.Views.after;
import static testutil.Views.all;
import static testutil.Views.callMenu;
import static testutil.Views.find;
import static testutil.Views.frame;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;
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

   private Program mProgram;
   private JFrame mFrame;
   private JButton mButton;

   @Before
   public void setUp() throws Exception
   {
      mProgram = Program.start(mFolder.getRoot(), new DigitalTest());
      // The menu item must be called before frame looks up the window, since the window exists
      // only after the item has opened it.
      callMenu(mProgram, 0, DigitalTest.PLUGIN_NAME_LONG);
      mFrame = frame(DigitalTest.PLUGIN_NAME_LONG, "I05-W0112");
      mButton = find(mFrame, JButton.class, "Start tests");
   }

   @After
   public void tearDown()
   {
      mProgram.exit();
   }

   private int count( String label )
   {
      // Parses the text of the JLabel that after returns for the caption; a non-numeric text
      // throws NumberFormatException and fails the test.
      return Integer.parseInt(((JLabel)after(mFrame, label)).getText());
   }

   private void start( int tests ) throws Exception
   {
      // The field edit and the click share one event-thread call, so the count is already in the
      // field when the button's action runs.
      SwingUtilities.invokeAndWait(() -> {
         ((JTextField)after(mFrame, "Test count:")).setText(String.valueOf(tests));
         mButton.doClick();
      });
   }

   @Test
   public void runsNTestsAndCountsThePasses() throws Exception
   {
      start(5);
      // Waits for both a total of 5 and the start text on the button, so the counters are read
      // only after the run has ended.
      waitFor("five tests", () -> count("Total tests:") == 5 && mButton.getText().equals("Start tests"));
      // the device has six bad pixels: no test passes
      assertEquals(0, count("Good Tests:"));
      assertEquals(5, count("Bad Tests:"));
      // The first text pane holds the per-test lines; the first one reports the six bad pixels.
      assertTrue(all(mFrame, JTextPane.class).get(0).getText().startsWith("Test 1: Bad Pix=6,"));
   }

   @Test
   public void abortEndsTheRunEarly() throws Exception
   {
      // One million tests keeps the run going long enough to press the same button again, which
      // aborts it.
      start(1000000);
      waitFor("a first test", () -> count("Total tests:") > 0);
      SwingUtilities.invokeAndWait(() -> mButton.doClick());
      waitFor("the end of the run", () -> mButton.getText().equals("Start tests"));
      int total = count("Total tests:");
      // The 200 ms pause shows that no test is counted after the run ends; a total below one
      // million shows the run stopped early, and every counted test is bad.
      Thread.sleep(200);
      assertEquals(total, count("Total tests:"));
      assertTrue(total < 1000000);
      assertEquals(total, count("Bad Tests:"));
   }
}
