package cz.renvelin.pixelman.jfcheditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
      SwingUtilities.invokeAndWait(() -> mProgram.mFuncs.callMenuItemByName("Java Filter Chain Editor"));
      mView = (JFrame)window("Filter Chain Editor");
   }

   private static Window window( String title ) throws Exception
   {
      for( int i = 0; i < 100; i++, Thread.sleep(50) )
         for( Window w : Window.getWindows() )
            if( w.isShowing() && title.equals(w instanceof JFrame ? ((JFrame)w).getTitle() : w instanceof JDialog ? ((JDialog)w).getTitle() : null) )
               return w;
      throw new AssertionError("no window " + title);
   }

   private static <T extends Component> T find( Container c, Class<T> cls, String text )
   {
      for( Component k : c.getComponents() )
      {
         if( cls.isInstance(k) && k.isShowing() && (text == null || text.equals(((AbstractButton)k).getText())) )
            return cls.cast(k);
         T found = k instanceof Container ? find((Container)k, cls, text) : null;
         if( found != null )
            return found;
      }
      return null;
   }

   /** The window's lists: the chains, then the filters of the chain. */
   private static List<JList<?>> lists( Container c, List<JList<?>> found )
   {
      for( Component k : c.getComponents() )
         if( k instanceof JList )
            found.add((JList<?>)k);
         else if( k instanceof Container )
            lists((Container)k, found);
      return found;
   }

   private void click( String button ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> find(mView, AbstractButton.class, button).doClick());
   }

   private void newChain( String name ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> find(mView, JTextField.class, null).setText(name));
      click("New chain");
   }

   private Rectangle row( String node ) throws Exception
   {
      JTree tree = find(mView, JTree.class, null);
      Rectangle[] bounds = { null };
      SwingUtilities.invokeAndWait(() -> {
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
      JTree tree = find(mView, JTree.class, null);
      SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
         System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3)));
      AbstractButton mit = null;
      for( Window w : Window.getWindows() )
         if( mit == null && w.isShowing() )
            mit = find(w, AbstractButton.class, item);
      assertNotNull(item, mit);
      AbstractButton m = mit;
      Runnable choose = () -> {
         m.getParent().setVisible(false);
         m.doClick();
      };
      if( wait )
         SwingUtilities.invokeAndWait(choose);
      else
         SwingUtilities.invokeLater(choose);
   }

   /** The ids of the filters of the host's chain. */
   private long[] chainFilters( String chain )
   {
      ExtFilterChainInfo info = new ExtFilterChainInfo();
      info.filterIDs = new long[10];
      assertEquals(0, mProgram.mFuncs.getFilterChainInfo(chainID(chain), info));
      return Arrays.copyOf(info.filterIDs, (int)info.filterIDsSize);
   }

   private long chainID( String chain )
   {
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
      assertEquals(0, funcs.createFrame(frame, values.length, 1, DataTypes.TYPE_DOUBLE | PixelmanFuncsInterface.FCREATE_ZERO, "in"));
      ByteBuffer data = ByteBuffer.allocateDirect(8 * values.length).order(ByteOrder.nativeOrder());
      data.asDoubleBuffer().put(values);
      assertEquals(0, funcs.setFrameData(frame[0], data, 8 * values.length));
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
      SwingUtilities.invokeAndWait(() -> find(mView, JTree.class, null).setSelectionRow(2));
      assertEquals("Scale", find(mView, JTree.class, null).getLastSelectedPathComponent().toString());
      click("<< Add to chain");
      assertArrayEquals(new double[] { 2, 4, 6, 8 }, filter("doubling", 1, 2, 3, 4), 0);
   }

   /** An instance made from the popup and adjusted in its window filters with its own parameter. */
   @Test
   public void adjustedInstanceFiltersWithItsParameter() throws Exception
   {
      newChain("cut");
      popup("Threshold", "Create instance...", false);
      Window ask = window("Create instance");
      SwingUtilities.invokeAndWait(() -> {
         find((Container)ask, JTextField.class, null).setText("five");
         find((Container)ask, AbstractButton.class, "OK").doClick();
      });
      popup("five", "Adjust...", true);
      Window adjust = window("Filter parameters");
      SwingUtilities.invokeAndWait(() -> {
         find((Container)adjust, JTextField.class, null).setText("5");
         find((Container)adjust, AbstractButton.class, "Set").doClick();
         find((Container)adjust, AbstractButton.class, "Close").doClick();
      });
      popup("five", "Add to chain", true);
      assertArrayEquals(new double[] { 0, 0, 5, 6 }, filter("cut", 3, 4, 5, 6), 0);

      // a deleted instance leaves the chain, as the window shows
      popup("five", "Delete instance", true);
      assertEquals(0, chainFilters("cut").length);
      assertEquals(0, lists(mView, new ArrayList<JList<?>>()).get(1).getModel().getSize());
   }

   /**
    * Removing another chain leaves a chain's filters as they are, and after the window is closed
    * and opened again a filter is added once.
    */
   @Test
   public void chainKeepsItsFiltersAcrossRemovalAndReopen() throws Exception
   {
      newChain("kept");
      SwingUtilities.invokeAndWait(() -> find(mView, JTree.class, null).setSelectionRow(2));
      click("<< Add to chain");
      long scale = chainFilters("kept")[0];
      newChain("other");
      click("Remove chain");
      assertArrayEquals(new long[] { scale }, chainFilters("kept"));

      SwingUtilities.invokeAndWait(() -> mView.dispatchEvent(new WindowEvent(mView, WindowEvent.WINDOW_CLOSING)));
      open();
      SwingUtilities.invokeAndWait(() -> {
         find(mView, JList.class, null).setSelectedIndex(0);
         find(mView, JTree.class, null).setSelectionRow(2);
      });
      click("<< Add to chain");
      assertArrayEquals(new long[] { scale, scale }, chainFilters("kept"));
   }
}
