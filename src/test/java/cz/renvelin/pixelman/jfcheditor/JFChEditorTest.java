/*
 * Starts the filter chain editor in a host rooted in a temporary folder and opens its window from
 * the host's menu before each test. Helpers drive the window on the event thread: newChain types a
 * name and presses "New chain", row and popup find a tree node and right-click it, and window
 * polls for a titled frame or dialog. Results are checked against the host itself: chainID and
 * chainFilters read its chain list, and filter runs a frame of doubles through a chain. The
 * restart test reuses the same folder, so chains kept at exit are loaded again.
 */
package cz.renvelin.pixelman.jfcheditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testutil.Views.all;
import static testutil.Views.find;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import testutil.Program;

/**
 * The filter chain editor as the loader starts it, its window opened from the host's menu.
 */
public class JFChEditorTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private Program mProgram;
   private JFrame mView;

   @Before
   public void start() throws Exception
   {
      // the host keeps its filter chains in its work folder between starts
      mProgram = Program.start(mFolder.getRoot(), new JFChEditor());
      open();
   }

   @After
   public void exit()
   {
      mProgram.exit();
   }

   private void open() throws Exception
   {
      // The menu item opens a Swing window, so it is called on the event thread.
      SwingUtilities.invokeAndWait(() -> mProgram.mFuncs.callMenuItemByName("Java Filter Chain Editor"));
      mView = (JFrame)window("Filter Chain Editor");
   }

   private static Window window( String title ) throws Exception
   {
      // Up to 100 polls, 50 ms apart (about five seconds); titles of both frames and dialogs are
      // compared, and any other window gives null, which never matches.
      for( int i = 0; i < 100; i++, Thread.sleep(50) )
         for( Window w : Window.getWindows() )
            if( w.isShowing() && title.equals(w instanceof JFrame ? ((JFrame)w).getTitle() : w instanceof JDialog ? ((JDialog)w).getTitle() : null) )
               return w;
      throw new AssertionError("no window " + title);
   }

   private void click( String button ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> find(mView, AbstractButton.class, button).doClick());
   }

   private void newChain( String name ) throws Exception
   {
      // The window's first text field takes the name of the new chain.
      SwingUtilities.invokeAndWait(() -> all(mView, JTextField.class).get(0).setText(name));
      click("New chain");
   }

   private Rectangle row( String node ) throws Exception
   {
      JTree tree = all(mView, JTree.class).get(0);
      Rectangle[] bounds = { null };
      SwingUtilities.invokeAndWait(() -> {
         // If several rows show the node's text, the last one wins; with none, assertNotNull fails
         // with the node as its message.
         for( int i = 0; i < tree.getRowCount(); i++ )
            if( tree.getPathForRow(i).getLastPathComponent().toString().equals(node) )
               bounds[0] = tree.getRowBounds(i);
      });
      assertNotNull(node, bounds[0]);
      return bounds[0];
   }

   /** Chooses an item of the tree's popup menu, opened by a right click on the node. */
   private void popup( String node, String item, boolean wait ) throws Exception
   {
      Rectangle r = row(node);
      JTree tree = all(mView, JTree.class).get(0);
      // The right-press lands 5 pixels into the row at half its height, so the tree sees it on
      // that node.
      SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
         System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3)));
      AbstractButton mit = null;
      // The first showing button with the item's text, in any window, is the popup menu item.
      for( Window w : Window.getWindows() )
         for( AbstractButton b : all(w, AbstractButton.class) )
            mit = mit == null && b.isShowing() && item.equals(b.getText()) ? b : mit;
      assertNotNull(item, mit);
      AbstractButton m = mit;
      Runnable choose = () -> {
         // The popup is hidden before the click, as choosing an item closes a real menu.
         m.getParent().setVisible(false);
         m.doClick();
      };
      // Pass wait false for an item that opens a modal dialog, which would block invokeAndWait
      // until the dialog closes.
      if( wait )
         SwingUtilities.invokeAndWait(choose);
      else
         SwingUtilities.invokeLater(choose);
   }

   /** The ids of the filters of the host's chain. */
   private long[] chainFilters( String chain )
   {
      ExtFilterChainInfo info = new ExtFilterChainInfo();
      // The array gives room for 10 ids; the host sets filterIDsSize, and copyOf trims the result
      // to that count.
      info.filterIDs = new long[10];
      assertEquals(0, mProgram.mFuncs.getFilterChainInfo(chainID(chain), info));
      return Arrays.copyOf(info.filterIDs, (int)info.filterIDsSize);
   }

   private long chainID( String chain )
   {
      // Returns the first chain with the name, or throws AssertionError, so a bare call works as
      // an assertion that the chain exists.
      for( ExtFilterChainInfo info : mProgram.mFuncs.getFilterChainsList() )
         if( info.filterChainName.equals(chain) )
            return info.filterChainID;
      throw new AssertionError("no chain " + chain);
   }

   /** The values of a frame of the given values, filtered by the host's chain. */
   private double[] filter( String chain, double... values )
   {
      PixelmanFuncsInterface funcs = mProgram.mFuncs;
      int[] frame = { 0 };
      int[] filtered = { 0 };
      // A frame one row high and values.length wide, of zero-filled doubles, named "in"; the host
      // writes its id into frame[0].
      assertEquals(0, funcs.createFrame(frame, values.length, 1, DataTypes.TYPE_DOUBLE | PixelmanFuncsInterface.FCREATE_ZERO, "in"));
      // Eight bytes per double in native order; four values make a 32-byte buffer.
      ByteBuffer data = ByteBuffer.allocateDirect(8 * values.length).order(ByteOrder.nativeOrder());
      data.asDoubleBuffer().put(values);
      assertEquals(0, funcs.setFrameData(frame[0], data, 8 * values.length));
      // The chain's output is a new frame whose id is written into filtered[0].
      assertEquals(0, funcs.getFilteredFrame(chainID(chain), frame[0], filtered));
      DoubleBuffer out = ByteBuffer.allocateDirect(8 * values.length).order(ByteOrder.nativeOrder()).asDoubleBuffer();
      assertEquals(0, funcs.getFrameData(filtered[0], out, new long[] { 8 * values.length }, DataTypes.TYPE_DOUBLE));
      double[] result = new double[values.length];
      out.get(result);
      return result;
   }

   /** A chain made in the window with the Scale filter added doubles a frame. */
   @Test
   public void chainWithFilterFiltersFrame() throws Exception
   {
      newChain("doubling");
      SwingUtilities.invokeAndWait(() -> all(mView, JTree.class).get(0).setSelectionRow(2));
      // Row 2 of the filter tree must be Scale before it is added; it turns the frame 1, 2, 3, 4
      // into 2, 4, 6, 8.
      assertEquals("Scale", all(mView, JTree.class).get(0).getLastSelectedPathComponent().toString());
      click("<< Add to chain");
      assertArrayEquals(new double[] { 2, 4, 6, 8 }, filter("doubling", 1, 2, 3, 4), 0);
   }

   /** An instance made from the popup and adjusted in its window filters with its own parameter. */
   @Test
   public void adjustedInstanceFiltersWithItsParameter() throws Exception
   {
      newChain("cut");
      // The "Create instance..." item opens a modal dialog, so it is chosen without waiting.
      popup("Threshold", "Create instance...", false);
      Window ask = window("Create instance");
      SwingUtilities.invokeAndWait(() -> {
         // The new instance is named "five" and appears as its own tree node.
         all((Container)ask, JTextField.class).get(0).setText("five");
         find((Container)ask, AbstractButton.class, "OK").doClick();
      });
      popup("five", "Adjust...", true);
      Window adjust = window("Filter parameters");
      SwingUtilities.invokeAndWait(() -> {
         // With the parameter at 5, the frame 3, 4, 5, 6 filters to 0, 0, 5, 6: values below 5
         // become 0 and the rest pass unchanged.
         all((Container)adjust, JTextField.class).get(0).setText("5");
         find((Container)adjust, AbstractButton.class, "Set").doClick();
         find((Container)adjust, AbstractButton.class, "Close").doClick();
      });
      popup("five", "Add to chain", true);
      assertArrayEquals(new double[] { 0, 0, 5, 6 }, filter("cut", 3, 4, 5, 6), 0);

      // a deleted instance leaves the chain, as the window shows
      popup("five", "Delete instance", true);
      // The chain has no filters left, and the window's second list, the chain's filters, is empty
      // too.
      assertEquals(0, chainFilters("cut").length);
      assertEquals(0, all(mView, JList.class).get(1).getModel().getSize());
   }

   /** A chain made while the window stays open is kept by the exit, as closing the window keeps it. */
   @Test
   public void chainMadeWithTheWindowOpenIsKeptAtExit() throws Exception
   {
      newChain("unclosed");
      // The host exits with the window still open; the second start on the same folder must find
      // the chain, or chainID throws.
      mProgram.exit();
      mProgram = Program.start(mFolder.getRoot(), new JFChEditor());
      chainID("unclosed");
   }

   /**
    * Removing another chain leaves a chain's filters as they are, and after the window is closed
    * and opened again a filter is added once.
    */
   @Test
   public void chainKeepsItsFiltersAcrossRemovalAndReopen() throws Exception
   {
      newChain("kept");
      SwingUtilities.invokeAndWait(() -> all(mView, JTree.class).get(0).setSelectionRow(2));
      click("<< Add to chain");
      // The id of the Scale filter just added to "kept".
      long scale = chainFilters("kept")[0];
      newChain("other");
      // "Remove chain" removes "other", the chain made last; "kept" must still hold only the Scale
      // id.
      click("Remove chain");
      assertArrayEquals(new long[] { scale }, chainFilters("kept"));

      // WINDOW_CLOSING is what the close button sends; the window is then reopened from the host's
      // menu.
      SwingUtilities.invokeAndWait(() -> mView.dispatchEvent(new WindowEvent(mView, WindowEvent.WINDOW_CLOSING)));
      open();
      SwingUtilities.invokeAndWait(() -> {
         // With "other" removed, list index 0 selects "kept", and tree row 2 selects Scale again.
         all(mView, JList.class).get(0).setSelectedIndex(0);
         all(mView, JTree.class).get(0).setSelectionRow(2);
      });
      click("<< Add to chain");
      // Exactly two copies of the Scale id: the reopened window adds a filter once, not once per
      // opening.
      assertArrayEquals(new long[] { scale, scale }, chainFilters("kept"));
   }
}
