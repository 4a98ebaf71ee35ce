/*
 * Drives the preview plugin in a program started in a temporary folder: frames are acquired on the
 * host, and what the device's preview tab shows is compared with values computed here. tab selects
 * the tab whose title contains the chipboard ID, and info reads the frame statistics table.
 * statistics recomputes min, max, count, total, mean and standard deviation from the host's frame
 * data and lays them out in the same text as shown, so one assertEquals compares every row. The
 * mouse helpers map pixel coordinates onto the scaled picture and dispatch synthetic events, and
 * popup also moves the real pointer with Robot. Pixel configuration is read back from the device
 * as one byte per pixel.
 */
package cz.renvelin.pixelman.jpreview;

import static testutil.Views.after;
import static testutil.Views.all;
import static testutil.Views.dialog;
import static testutil.Views.fileDialog;
import static testutil.Views.find;
import static testutil.Views.frame;
import static testutil.Views.menuItem;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import testutil.Program;

/**
 * The preview as the loader starts it: the device's tab of the preview window after acquisitions
 * made on the host, its widgets and popup menu, its function items.
 */
public class JPreviewTest
{
   /**
    * The chipboard ID of device 0, matched against the preview tab titles.
    */
   private static final String TIMEPIX = "I05-W0112";
   /** How the preview shows the values of these tests (between 1e-5 and 1e6). */
   private static final DecimalFormat FORMAT = new DecimalFormat("#.#####");

   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private Program mProgram;

   @Before
   public void setUp()
   {
      // Each test gets a new program rooted in its own folder; the count rate test restarts in
      // that same folder to check settings kept.
      mProgram = Program.start(mFolder.getRoot(), new JPreview());
   }

   @After
   public void tearDown()
   {
      mProgram.exit();
   }

   /** The device's tab of the preview window, selected as a user picks it. */
   private static JComponent tab( String chipboard ) throws Exception
   {
      JFrame window = frame("Preview Window", "");
      assertNotNull(window);
      // The window's first tabbed pane holds one tab per device.
      JTabbedPane tabs = all(window, JTabbedPane.class).get(0);
      for( int i = 0; i < tabs.getTabCount(); ++i )
         if( tabs.getTitleAt(i).contains(chipboard) )
         {
            int index = i;
            // The tab is selected and the window raised on the event thread.
            SwingUtilities.invokeAndWait(() -> {
               tabs.setSelectedIndex(index);
               window.toFront();
            });
            return (JComponent)tabs.getComponentAt(i);
         }
      throw new AssertionError("No preview of " + chipboard);
   }

   /** The value the frame statistics table of the tab shows in the row of that name. */
   private static String info( JComponent tab, String name )
   {
      // The tab's first table: column 0 holds row names and column 1 their values as text.
      JTable table = all(tab, JTable.class).get(0);
      for( int row = 0; row < table.getRowCount(); ++row )
         if( name.equals(table.getValueAt(row, 0)) )
            return (String)table.getValueAt(row, 1);
      throw new AssertionError("No row " + name);
   }

   /** The values of a frame of the host as doubles. */
   private double[] values( int frameID )
   {
      long[] width = new long[1], height = new long[1];
      mProgram.mFuncs.getFrameSize(frameID, width, height);
      // Eight bytes per pixel for doubles; asDoubleBuffer uses the buffer's byte order, set to
      // native here.
      ByteBuffer data = ByteBuffer.allocateDirect((int)(width[0] * height[0] * 8)).order(ByteOrder.nativeOrder());
      // The buffer size goes in as a one-element array, and TYPE_DOUBLE asks for the data as
      // doubles.
      assertEquals(0, mProgram.mFuncs.getFrameData(frameID, data, new long[] { data.capacity() }, DataTypes.TYPE_DOUBLE));
      double[] v = new double[(int)(width[0] * height[0])];
      data.asDoubleBuffer().get(v);
      return v;
   }

   private double[] acquired( int devID, int index )
   {
      int[] id = new int[1];
      // The index selects a frame of the device's last acquisition, e.g. 2 is the third of a
      // three-frame series.
      assertEquals(0, mProgram.mFuncs.mpxCtrlGetFrameID(devID, index, id));
      return values(id[0]);
   }

   private static final String[] ROWS = { "Min:", "Max:", "Pixel Count:", "Total:", "Mean:", "Std.Dev.:" };

   /** The statistics rows the preview must show for these values. */
   private static String statistics( double[] v )
   {
      // Min and max start from the first value, so an empty array would throw.
      double min = v[0], max = v[0], total = 0, squares = 0;
      for( double x : v )
      {
         min = Math.min(min, x);
         max = Math.max(max, x);
         total += x;
      }
      double mean = total / v.length;
      for( double x : v )
         squares += (x - mean) * (x - mean);
      // The deviation divides by n, not n - 1: for {1, 3} the mean is 2, the squares sum to 2, and
      // sqrt(2 / 2) = 1.
      double[] rows = { min, max, v.length, total, mean, Math.sqrt(squares / v.length) };
      StringBuilder text = new StringBuilder();
      for( int i = 0; i < ROWS.length; ++i )
         text.append(ROWS[i]).append(' ').append(FORMAT.format(rows[i])).append('\n');
      return text.toString();
   }

   /** The statistics rows the tab shows. */
   private static String shown( JComponent tab )
   {
      StringBuilder text = new StringBuilder();
      for( String row : ROWS )
         text.append(row).append(' ').append(info(tab, row)).append('\n');
      return text.toString();
   }

   private static void assertStatistics( JComponent tab, double[] v )
   {
      assertEquals(statistics(v), shown(tab));
   }

   private static JMpxPicture picture( JComponent tab )
   {
      return all(tab, JMpxPicture.class).get(0);
   }

   /** Where pixel (x, y) of the 256 x 256 frame is on the fitted picture. */
   private static Point at( JMpxPicture picture, int x, int y )
   {
      Dimension size = picture.getSize();
      // Maps to the pixel's centre: on a picture 512 wide, x = 10 gives (10.5 * 512 / 256) = 21.
      return new Point((int)((x + 0.5) * size.width / 256), (int)((y + 0.5) * size.height / 256));
   }

   private static void mouse( JMpxPicture picture, int id, int modifiers, Point p, int clicks, boolean popup, int button )
   {
      // dispatchEvent hands the event straight to the picture, so callers run this on the event
      // thread.
      picture.dispatchEvent(new MouseEvent(picture, id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks, popup, button));
   }

   /** Drags a selection with Shift held from pixel (x0, y0) to pixel (x1, y1). */
   private static void select( JMpxPicture picture, int x0, int y0, int x1, int y1 ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         // Press and drag hold Shift and button 1; the release keeps only Shift, as the button is
         // up by then.
         int held = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
         mouse(picture, MouseEvent.MOUSE_PRESSED, held, at(picture, x0, y0), 1, false, MouseEvent.BUTTON1);
         mouse(picture, MouseEvent.MOUSE_DRAGGED, held, at(picture, x1, y1), 0, false, MouseEvent.BUTTON1);
         mouse(picture, MouseEvent.MOUSE_RELEASED, InputEvent.SHIFT_DOWN_MASK, at(picture, x1, y1), 1, false, MouseEvent.BUTTON1);
      });
   }

   /** Right-clicks pixel (x, y) with the mouse over it, as the popup menu needs. */
   private static void popup( JMpxPicture picture, int x, int y ) throws Exception
   {
      Point p = at(picture, x, y);
      Point screen = picture.getLocationOnScreen();
      // The real pointer is placed over the pixel, then this waits until the picture reports a
      // mouse position before the right press.
      new Robot().mouseMove(screen.x + p.x, screen.y + p.y);
      waitFor("the mouse over the picture", () -> picture.getMousePosition() != null);
      SwingUtilities.invokeAndWait(() -> mouse(picture, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, p, 1, true, MouseEvent.BUTTON3));
   }

   /** Chooses the popup menu item of that text (opened by popup) without waiting for its dialog. */
   private static void choose( String item ) throws Exception
   {
      JMenuItem menuItem = null;
      // Searches every window for a showing item with exactly this text; if several match, the
      // last one found is used.
      for( Window w : Window.getWindows() )
         for( JMenuItem m : all(w, JMenuItem.class) )
            if( m.isShowing() && item.equals(m.getText()) )
               menuItem = m;
      assertNotNull(item, menuItem);
      // invokeLater, because the item may open a modal dialog that would block invokeAndWait.
      SwingUtilities.invokeLater(menuItem::doClick);
   }

   private ByteBuffer pixelsCfg( int devID )
   {
      // One byte per pixel of the 256 x 256 chip.
      ByteBuffer cfg = ByteBuffer.allocateDirect(65536).order(ByteOrder.nativeOrder());
      assertEquals(0, mProgram.mFuncs.mpxCtrlGetPixelsCfg(devID, cfg, 65536, -1));
      return cfg;
   }

   private static boolean inside( int pixel, int x0, int y0, int x1, int y1 )
   {
      // Pixel indices are row-major: 5130 gives x = 10, y = 20.
      int x = pixel % 256, y = pixel / 256;
      return x >= x0 && x <= x1 && y >= y0 && y <= y1;
   }

   @Test
   public void eachAcquiredFrameIsShownWithItsStatistics() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      for( double time : new double[] { 0.05, 0.2 } )
      {
         // A single frame is taken at each time, and the tab must show the statistics of frame
         // index 0 after each one.
         assertEquals(0, mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 1, time, 0, ""));
         assertStatistics(tab, acquired(0, 0));
      }
   }

   @Test
   public void maskingASelectedRectangleFromThePopupMasksItsPixelsOnTheDevice() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 1, 0.05, 0, "");
      JMpxPicture picture = picture(tab);
      // Selects columns 10 to 29 and rows 20 to 39 inclusive, 400 pixels, then opens the popup
      // inside them.
      select(picture, 10, 20, 29, 39);
      popup(picture, 15, 25);
      choose("Mask Selected");
      // The empty task waits until the click queued by choose has run on the event thread.
      SwingUtilities.invokeAndWait(() -> {});
      ByteBuffer cfg = pixelsCfg(0);
      // Bit 0 is cleared for every pixel inside the rectangle and set for every other.
      for( int i = 0; i < 65536; ++i )
         assertEquals("pixel " + i, inside(i, 10, 20, 29, 39) ? 0 : 1, cfg.get(i) & 1);
      // the selection's statistics leave the masked pixels out once they are ignored
      SwingUtilities.invokeAndWait(menuItem(frame("Preview Window", "").getJMenuBar(), "Ignore Masked Pixels")::doClick);
      // With masked pixels ignored, the fully masked selection counts 0 pixels.
      assertEquals(FORMAT.format(0), info(tab, "Pixel Count:"));
   }

   @Test
   public void pixelConfigDialogWritesTheFieldsItNamesToTheSelectedPixels() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      JMpxPicture picture = picture(tab);
      // Selects columns 40 to 44 and rows 50 to 52, 15 pixels.
      select(picture, 40, 50, 44, 52);
      popup(picture, 41, 51);
      choose("Set Pixel Cfg. Bits...");
      // The dialog opened by the menu item is found by the CheckBoxList it contains.
      JDialog dialog = dialog(CheckBoxList.class);
      CheckBoxList fields = all(dialog, CheckBoxList.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
         fields.setChecboxSelected(1, false);   // test bit
         fields.setChecboxSelected(3, false);   // THL adj.
         ((JComboBox<?>)after(dialog, "Mask Bit:")).setSelectedIndex(0);
         ((JComboBox<?>)after(dialog, "Timepix m.:")).setSelectedIndex(1);
         find(dialog, AbstractButton.class, "OK").doClick();
      });
      ByteBuffer cfg = pixelsCfg(0);
      for( int i = 0; i < 65536; ++i )
         assertEquals("pixel " + i, inside(i, 40, 50, 44, 52) ? 0x42 : 0x03, cfg.get(i) & 0xFF);
   }

   @Test
   public void steppingThroughAMultiFrameAcquisitionShowsTheChosenFrame() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      // After three frames the tab shows the last one, index 2.
      assertEquals(0, mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 3, 0.05, 0, ""));
      assertStatistics(tab, acquired(0, 2));
      // The click makes the tab show frame index 1.
      SwingUtilities.invokeAndWait(((AbstractButton)after(tab, "Update"))::doClick);
      assertStatistics(tab, acquired(0, 1));
      // a change of the pixel configuration reloads the frame chosen, not the last one
      mProgram.mFuncs.mpxCtrlSetPixelsCfg(0, pixelsCfg(0), 65536, -1);
      assertStatistics(tab, acquired(0, 1));
   }

   @Test
   public void countRateDividesByTheAcquisitionTimeAndIsKeptForTheNextStart() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      JCheckBox normalize = find(tab, JCheckBox.class, "Normalize");
      // Normalize is switched on once, before the loop, so the second pass checks that it survived
      // the restart.
      SwingUtilities.invokeAndWait(normalize::doClick);
      for( int start = 0; start < 2; ++start )
      {
         mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 1, 0.5, 0, "");
         double[] v = acquired(0, 0);
         for( int i = 0; i < v.length; ++i )
            v[i] /= 0.5;
         assertStatistics(tab, v);
         // Restarting in the same folder keeps the saved settings.
         mProgram.exit();
         mProgram = Program.start(mFolder.getRoot(), new JPreview());
         tab = tab(TIMEPIX);
      }
   }

   @Test
   public void picturesAndFrameDataSavedAndLoadedFromTheFileMenu() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      JFrame window = frame("Preview Window", "");
      mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 1, 0.05, 0, "");
      double[] first = acquired(0, 0);
      File image = new File(mFolder.getRoot(), "frame.png");
      File data = new File(mFolder.getRoot(), "frame.txt");
      // The same Save Picture item writes both files; the PNG is later read as an image and the
      // text file as frame data.
      for( File file : new File[] { image, data } )
      {
         fileDialog(window, "Save Picture...", file);
         waitFor("the file saved", () -> file.length() > 0);
      }
      assertNotNull(ImageIO.read(image));
      int[] id = new int[1];
      // The saved text loads back into a new host frame, whose values must print exactly like the
      // acquired ones.
      assertEquals(0, mProgram.mFuncs.loadFrame(id, data.getPath(), 0));
      assertEquals(java.util.Arrays.toString(first), java.util.Arrays.toString(values(id[0])));

      // A new acquisition changes the tab, so getting the first frame's statistics back shows that
      // the load worked.
      mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 1, 0.2, 0, "");
      fileDialog(window, "Load Picture...", data);
      waitFor("the file loaded", () -> statistics(first).equals(shown(tab)));
      assertStatistics(tab, first);
   }

   @Test
   public void previewDockedInTheOverviewShowsItsPictureOnly() throws Exception
   {
      tab(TIMEPIX);
      SwingUtilities.invokeAndWait(menuItem(frame("Preview Window", "").getJMenuBar(), "Dock in Preview Overview")::doClick);
      JFrame overview = frame("Preview Overview", "");
      assertNotNull(overview);
      // Docked, the overview holds exactly one picture and no statistics table.
      assertEquals(1, all(overview, JMpxPicture.class).size());
      assertTrue(all(overview, JTable.class).isEmpty());
      // undocked to its own frame, it shows all its parts again
      SwingUtilities.invokeAndWait(find(overview, AbstractButton.class, "Undock")::doClick);
      JFrame own = frame("Preview Window", TIMEPIX);
      assertNotNull(own);
      assertEquals(1, all(own, JTable.class).size());
   }

   @Test
   public void frameShownThroughTheFunctionItemOfTheDevice() throws Exception
   {
      JComponent tab = tab(TIMEPIX);
      int[] id = new int[1];
      // Each value is i % 5, so values range from 0 to 4 and Max shows 4.
      mProgram.mFuncs.createFrame(id, 256, 256, DataTypes.TYPE_DOUBLE, "known");
      ByteBuffer data = ByteBuffer.allocateDirect(65536 * 8).order(ByteOrder.nativeOrder());
      for( int i = 0; i < 65536; ++i )
         data.putDouble(8 * i, i % 5);
      mProgram.mFuncs.setFrameData(id[0], data, data.capacity());

      // Device 0 first, then the frame ID to show.
      Parameters in = new Parameters(new AbstractParameter[] { new U32(0L), new U32((long)id[0]) });
      assertEquals(0, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "ShowDevMpxFrame", in.getBuffer(), null));
      assertStatistics(tab, values(id[0]));
      assertEquals("4", info(tab, "Max:"));
   }

   @Test
   public void previewCreatedByItsFunctionItemLivesUntilDestroyed() throws Exception
   {
      Parameters in = new Parameters(new AbstractParameter[] { new U32(100L), new U32(50L), new BOOL(false),
         new STRING(new File(mFolder.getRoot(), "own.ini").getPath()) });
      Parameters out = new Parameters(new AbstractParameter[] { new U32() });
      // The out buffer receives the new preview's handle as a U32, used by the later calls.
      assertEquals(0, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "Create", in.getBuffer(), out.getBuffer()));
      long preview = out.getParams()[0].getU32();

      int[] frameID = new int[1];
      // FCREATE_ZERO is combined with the data type in the flags of this 100 x 50 frame.
      mProgram.mFuncs.createFrame(frameID, 100, 50, DataTypes.TYPE_DOUBLE | PixelmanFuncsInterface.FCREATE_ZERO, "small");
      in = new Parameters(new AbstractParameter[] { new U32(preview), new U32((long)frameID[0]) });
      assertEquals(0, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "ShowMpxFrame", in.getBuffer(), null));
      in = new Parameters(new AbstractParameter[] { new U32(preview), new BOOL(true) });
      assertEquals(0, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "Show", in.getBuffer(), null));

      Parameters id = new Parameters(new AbstractParameter[] { new U32(preview) });
      Parameters answer = new Parameters(new AbstractParameter[] { new BOOL() });
      // IsVisible writes its answer into the BOOL of the out buffer.
      mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "IsVisible", id.getBuffer(), answer.getBuffer());
      assertTrue(answer.getParams()[0].getBOOL());
      assertEquals(0, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "Destroy", id.getBuffer(), null));
      mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "Exists", id.getBuffer(), answer.getBuffer());
      assertFalse(answer.getParams()[0].getBOOL());
      // A second Destroy of the same handle returns -1.
      assertEquals(-1, mProgram.mFuncs.callFuncItem(JPreview.PLUGIN_NAME, "Destroy", id.getBuffer(), null));
   }
}
