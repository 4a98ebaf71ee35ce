package ixnolin;

import static testutil.Views.all;
import static testutil.Views.dialog;
import static testutil.Views.field;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import testutil.Program;
import testutil.Views;

/**
 * The preview plugin as the loader starts it: the view of device 0 (a Timepix), its cluster
 * analysis, histograms and their export.
 */
public class SimplePreviewTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private Program mProgram;
   private SimplePreviewView mView;
   private JFrame mFrame;

   /** Starts the program with the plugin and takes the view of device 0. */
   private void start( JPluginInterface plugin ) throws Exception
   {
      start(plugin, 0);
   }

   /** Starts the program with the plugin and takes the view of the device. */
   private void start( JPluginInterface plugin, int devID ) throws Exception
   {
      mProgram = Program.start(plugin);
      Object manager = field(plugin, "mManager");
      Object controller = manager.getClass().getMethod("getController", int.class).invoke(manager, devID);
      mView = (SimplePreviewView)field(controller, "mView");
      mFrame = (JFrame)field(mView, "mFrame");
   }

   @After
   public void exit()
   {
      for( Window w : Window.getWindows() )
         if( w instanceof histogram || w instanceof OnlineSizesHistogram || w instanceof OnlineSizeHistogram
            || w instanceof OnlineRateHistogram )
            w.dispose();
      if( mProgram != null )
         mProgram.exit();
   }

   /**
    * A dropped frame file with one cluster of each class fills the tables; the offline size and
    * volume histograms, exported, hold each cluster's size and volume.
    */
   @Test
   public void droppedFrameGivesItsClusters() throws Exception
   {
      start(new SimplePreview());
      dropClusterFrame();
      JTable extended = table(8);
      JTable basic = table(6);
      waitFor("the clusters", () -> "6".equals(String.valueOf(basic.getValueAt(5, 1))));
      for( int row = 1; row < 8; ++row )
         assertEquals(row == 1 ? "6" : "1", String.valueOf(extended.getValueAt(row, 1)));
      // Basic table, other source: alpha = heavy blobs + heavy tracks, beta = small blobs + curly.
      assertEquals("2", String.valueOf(basic.getValueAt(1, 1)));
      assertEquals("2", String.valueOf(basic.getValueAt(2, 1)));
      assertEquals("1", String.valueOf(basic.getValueAt(3, 1)));

      assertEquals(List.of(1, 4, 30, 39, 49, 90), exportedBins("Cluster size"));
      assertEquals(List.of(7, 20, 60, 156, 270, 490), exportedBins("Cluster energy"));

      // exported again under the name typed without ".xls", the file is asked for first
      onEdt(() -> menuItem("Cluster size").doClick());
      waitFor("the histogram", () -> histogramWindow() != null);
      histogram window = histogramWindow();
      SwingUtilities.invokeLater(() -> Views.menuItem(window.getJMenuBar(), "Export data").doClick());
      JFileChooser chooser = all(dialog(JFileChooser.class), JFileChooser.class).get(0);
      SwingUtilities.invokeLater(() -> {
         chooser.setSelectedFile(new File(mTemp.getRoot(), "Cluster_size"));
         chooser.approveSelection();
      });
      JDialog confirm = dialog(JOptionPane.class);
      onEdt(() -> Views.find(confirm, AbstractButton.class, "No").doClick());
      onEdt(window::dispose);
   }

   /**
    * The online size histograms, open during two acquisitions, hold the clusters of the last frame
    * and of both frames.
    */
   @Test
   public void onlineSizeHistogramsHoldTheAcquiredClusters() throws Exception
   {
      start(new SimplePreview());
      runTwoFramesWith("Cluster size", "Cluster size, all frames");
      List<Integer> ids = new ArrayList<Integer>((List<Integer>)field(mView, "IDlist"));
      assertEquals(2, ids.size());
      int[][] expected = new int[2][1000];
      for( int f = 0; f < 2; ++f )
         for( int size : clusterSizes(Frame.loadFromID(ids.get(f)).getDataCopy(), 256) )
            expected[f][Math.min(size, 999)]++;
      OnlineSizeHistogram last = (OnlineSizeHistogram)window(OnlineSizeHistogram.class);
      OnlineSizesHistogram all = (OnlineSizesHistogram)window(OnlineSizesHistogram.class);
      int clusters = 0;
      for( int size = 1; size < 999; ++size )
      {
         clusters += expected[0][size] + expected[1][size];
         assertEquals("last frame, size " + size, expected[1][size], bin(last.lstTotal, size - 1));
         assertEquals("both frames, size " + size, expected[0][size] + expected[1][size], bin(all.lstTotal, size - 1));
      }
      assertTrue("the frames hold clusters", clusters > 10);
      // switching the grid off redraws both frames' counts, without adding them again
      onEdt(() -> all(all, JMenuItem.class).stream().filter(m -> "Grid".equals(m.getText())).findFirst().get().doClick());
      for( int size = 1; size < 999; ++size )
         assertEquals("redrawn, size " + size, expected[0][size] + expected[1][size], bin(all.lstTotal, size - 1));
   }

   /**
    * The online count-rate histogram, open during two acquisitions, holds a count a frame; its
    * export of all histograms gives the dots as gamma, and after Reset a single zero frame.
    */
   @Test
   public void onlineRateHistogramHoldsACountAFrame() throws Exception
   {
      start(new SimplePreview());
      onEdt(() -> menuItem("Basic").doClick());
      runTwoFramesWith("Count rate");
      OnlineRateHistogram rate = (OnlineRateHistogram)window(OnlineRateHistogram.class);
      List<Long> dots = new ArrayList<Long>((List<Long>)field(rate, "lstDots"));
      assertEquals(2, dots.size());
      assertTrue("the frames hold dots", dots.get(0) + dots.get(1) > 0);
      // the grid switched off draws the same frames again
      onEdt(() -> Views.menuItem(rate.getJMenuBar(), "Grid").doClick());
      assertEquals(2, ((List<?>)field(rate, "lstTotal")).size());

      // row c + 1 of the gamma columns: c, then the count of frames with c dots
      List<double[]> rows = exportedRows(rate, "Export all histogram data", new File(mTemp.getRoot(), "rate"));
      for( long count : dots )
         if( count > 0 )
            assertEquals("frames with " + count + " dots", dots.stream().filter(d -> d == count).count(),
               rows.get((int)count)[7], 0);

      JMenu reset = Views.find(rate.getJMenuBar(), JMenu.class, "Reset");
      onEdt(() -> reset.dispatchEvent(new MouseEvent(reset, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1,
         false)));
      rows = exportedRows(rate, "Export all histogram data", new File(mTemp.getRoot(), "reset"));
      assertEquals(1, rows.size());
      assertEquals(0, rows.get(0)[0], 0);
   }

   /**
    * The view of the file device (3) offers to set the device's file, and a run shows the frames
    * of the file the host ships for it.
    */
   @Test
   public void fileDeviceRunShowsTheFramesOfItsFile() throws Exception
   {
      start(new SimplePreview(), 3);
      assertNotNull(menuItem("Set file of the file device"));
      assertNull(menuItem("Restart device"));
      setExposure(0.001);
      onEdt(() -> {
         select(checkBox("Integral frame"), false);
         all(mFrame, JSpinner.class).get(0).setValue(2);
         select(checkBox("Run continuously"), false);
         startButton().doClick();
      });
      waitFor("the end of the run", () -> startButton() != null && startButton().isEnabled() && !running());
      List<Integer> ids = (List<Integer>)field(mView, "IDlist");
      assertEquals(2, ids.size());
      for( int f = 0; f < 2; ++f )
      {
         int[] id = new int[1];
         assertEquals(0, mProgram.mFuncs.loadFrame(id, HwInfos.create(3).get(0), f));
         assertEquals(Frame.loadFromID(id[0]).getDataCopy(), Frame.loadFromID(ids.get(f)).getDataCopy());
      }
   }

   /**
    * Loaded alone, the extended preview opens the view of each device, whose analysis works.
    */
   @Test
   public void extendPreviewWorksAlone() throws Exception
   {
      SimplePreview.mFuncs = null; // SimplePreview not loaded
      start(new ExtendPreview());
      assertTrue(mFrame.isShowing());
      dropClusterFrame();
      JTable basic = table(6);
      waitFor("the clusters", () -> "6".equals(String.valueOf(basic.getValueAt(5, 1))));
   }

   // ------------------------------------------------------------------------------ helpers

   /**
    * Drops on the view a frame file with one cluster of each class (the criteria of the other
    * source).
    */
   private void dropClusterFrame() throws Exception
   {
      onEdt(() -> {
         menuItem("Other source").doClick();
         menuItem("Basic").doClick();
         select(checkBox("Run continuously"), false);
      });
      double[] m = new double[256 * 256];
      m[10 * 256 + 10] = 7;                              // dot: size 1, volume 7
      for( int i = 0; i < 4; ++i )
         m[(20 + i / 2) * 256 + 20 + i % 2] = 5;         // small blob: 4, 20
      for( int x = 30; x < 60; ++x )
         m[50 * 256 + x] = 2;                            // straight track: 30, 60
      for( int y = -4; y <= 4; ++y )
         for( int x = -4; x <= 4; ++x )
            if( x * x + y * y <= 16 )
               m[(100 + y) * 256 + 100 + x] = 10;        // heavy blob: 49, 490
      for( int y = 150; y < 153; ++y )
         for( int x = 20; x < 50; ++x )
            m[y * 256 + x] = 3;                          // heavy track: 90, 270
      for( int i = 0; i < 20; ++i )
      {
         m[200 * 256 + 150 + i] = 4;                     // curly track (an L): 39, 156
         m[(200 + i) * 256 + 150] = 4;
      }
      File file = mTemp.newFile("clusters.txt");
      try( PrintWriter out = new PrintWriter(file) )
      {
         for( int y = 0; y < 256; ++y )
         {
            StringBuilder row = new StringBuilder();
            for( int x = 0; x < 256; ++x )
               row.append(x > 0 ? " " : "").append((int)m[y * 256 + x]);
            out.println(row);
         }
      }
      JComponent pane = (JComponent)mFrame.getContentPane();
      pane.getTransferHandler().importData(pane, new Transferable() {
         public DataFlavor[] getTransferDataFlavors()
         {
            return new DataFlavor[] {DataFlavor.javaFileListFlavor};
         }

         public boolean isDataFlavorSupported( DataFlavor flavor )
         {
            return flavor.equals(DataFlavor.javaFileListFlavor);
         }

         public Object getTransferData( DataFlavor flavor )
         {
            return Collections.singletonList(file);
         }
      });
   }

   private static int bin( List<?> bins, int index )
   {
      return index < bins.size() ? (Integer)bins.get(index) : 0;
   }

   private static Window window( Class<?> type )
   {
      for( Window w : Window.getWindows() )
         if( type.isInstance(w) && w.isShowing() )
            return w;
      throw new AssertionError("no window " + type.getSimpleName());
   }

   /**
    * Opens the online windows of the Tools items, then runs two separate frames of 1 ms and waits
    * for the end of the run.
    */
   private void runTwoFramesWith( String... onlineItems ) throws Exception
   {
      onEdt(() -> {
         select(checkBox("Integral frame"), false);
         all(mFrame, JSpinner.class).get(0).setValue(2);
      });
      setExposure(0.001);
      onEdt(() -> {
         select(checkBox("Run continuously"), true);
         for( String item : onlineItems )
            menuItem(item).doClick();
         select(checkBox("Run continuously"), false);
         startButton().doClick();
      });
      waitFor("the end of the run", () -> startButton() != null && startButton().isEnabled() && !running());
   }

   private void setExposure( double seconds ) throws Exception
   {
      Object field = field(mView, "txtfAcqTime");
      onEdt(() -> ((javax.swing.JTextField)field).setText(String.valueOf(seconds)));
   }

   private boolean running()
   {
      return (Boolean)field(mView, "measurementRun");
   }

   /** Sizes of the clusters (touching nonzero pixels, also by a corner) of the data. */
   private static List<Integer> clusterSizes( DoubleBuffer data, int width )
   {
      int n = data.capacity();
      boolean[] seen = new boolean[n];
      List<Integer> sizes = new ArrayList<Integer>();
      for( int p = 0; p < n; ++p )
      {
         if( seen[p] || data.get(p) < 1 )
            continue;
         List<Integer> todo = new ArrayList<Integer>(List.of(p));
         seen[p] = true;
         for( int k = 0; k < todo.size(); ++k )
            for( int dy = -1; dy <= 1; ++dy )
               for( int dx = -1; dx <= 1; ++dx )
               {
                  int x = todo.get(k) % width + dx, q = todo.get(k) + dy * width + dx;
                  if( x >= 0 && x < width && q >= 0 && q < n && !seen[q] && data.get(q) >= 1 )
                  {
                     seen[q] = true;
                     todo.add(q);
                  }
               }
         sizes.add(todo.size());
      }
      return sizes;
   }

   /**
    * Opens the offline histogram of the Tools menu item, exports its data through the file
    * chooser and returns the bins of the workbook whose count is 1 or more.
    */
   private List<Integer> exportedBins( String item ) throws Exception
   {
      onEdt(() -> menuItem(item).doClick());
      waitFor("the histogram", () -> histogramWindow() != null);
      histogram window = histogramWindow();
      List<Integer> bins = new ArrayList<Integer>();
      for( double[] row : exportedRows(window, "Export data", new File(mTemp.getRoot(), item.replace(' ', '_'))) )
         for( int k = 0; k < row[1]; ++k )
            bins.add((int)row[0]);
      onEdt(window::dispose);
      return bins;
   }

   /**
    * Exports through the window's menu item and the file chooser, as Excel, and returns the
    * workbook's rows after the header.
    */
   private List<double[]> exportedRows( JFrame window, String item, File file ) throws Exception
   {
      SwingUtilities.invokeLater(() -> Views.menuItem(window.getJMenuBar(), item).doClick());
      JFileChooser chooser = all(dialog(JFileChooser.class), JFileChooser.class).get(0);
      onEdt(() -> {
         chooser.setSelectedFile(file);
         chooser.approveSelection();
      });
      onEdt(() -> {}); // the export runs on when the chooser closes
      File xls = new File(file.getPath() + ".xls");
      List<double[]> rows = new ArrayList<double[]>();
      try( HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls)) )
      {
         Sheet sheet = wb.getSheetAt(0);
         for( Row row : sheet )
            if( row.getRowNum() > 0 )
            {
               double[] values = new double[row.getLastCellNum()];
               for( int c = 0; c < values.length; ++c )
                  values[c] = row.getCell(c).getNumericCellValue();
               rows.add(values);
            }
      }
      return rows;
   }

   private static histogram histogramWindow()
   {
      for( Window w : Window.getWindows() )
         if( w instanceof histogram && w.isShowing() )
            return (histogram)w;
      return null;
   }

   private JTable table( int rows )
   {
      for( JTable t : all(mFrame, JTable.class) )
         if( t.getRowCount() == rows )
            return t;
      throw new AssertionError("no table of " + rows + " rows");
   }

   private JCheckBox checkBox( String text )
   {
      for( JCheckBox b : all(mFrame, JCheckBox.class) )
         if( text.equals(b.getText()) )
            return b;
      throw new AssertionError("no check box " + text);
   }

   private JButton startButton()
   {
      for( JButton b : all(mFrame, JButton.class) )
         if( b.getIcon() instanceof javax.swing.ImageIcon
            && String.valueOf(((javax.swing.ImageIcon)b.getIcon()).getDescription()).matches(".*ico(Start|Stop)2?\\.jpg") )
            return b;
      return null;
   }

   private static void select( AbstractButton b, boolean selected )
   {
      if( b.isSelected() != selected )
         b.doClick();
   }

   private JMenuItem menuItem( String text )
   {
      return Views.menuItem(mFrame.getJMenuBar(), text);
   }

   private static void onEdt( Runnable r ) throws Exception
   {
      SwingUtilities.invokeAndWait(r);
   }
}
