/*
 * Two independent tests share only the temporary folder. One starts the fast menu together with
 * the filter chain editor and picks an editor item from the menu window's popup. The other builds
 * the log viewer directly, points it at the folder by reflection, and checks that it tails a file.
 * With no @After, each test closes what it opened in a finally block.
 */
package cz.renvelin.pixelman.jfastmenu;

import static testutil.Views.all;
import static testutil.Views.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.pixelman.jfcheditor.JFChEditor;
import testutil.Program;

/**
 * The fast menu window as the loader starts it, and its log viewer.
 */
public class JDebugMenuTest
{
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   /** A right click on the window opens the host's menu; its item calls the host item it mirrors. */
   @Test
   public void popupCallsTheHostMenuItem() throws Exception
   {
      // The filter chain editor is loaded too, so its "Java Filter Chain Editor" item is in the
      // host's menu that the popup mirrors.
      Program program = Program.start(new JFChEditor(), new JDebugMenu());
      try
      {
         JPanel panel = null;
         // The panel to click is the first content component of the showing MenuFrame; if no such
         // window shows, panel stays null and the dispatch below fails.
         for( Window w : Window.getWindows() )
            if( w instanceof MenuFrame && w.isShowing() )
               panel = (JPanel)((MenuFrame)w).getContentPane().getComponent(0);
         JPanel p = panel;
         // A MOUSE_PRESSED event at (3, 3) with the popup-trigger flag and BUTTON3 opens the popup
         // without a real mouse.
         SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), 0, 3, 3, 1, true, MouseEvent.BUTTON3)));
         JPopupMenu popup = null;
         // The first showing popup found in any window is taken.
         for( Window w : Window.getWindows() )
            for( JPopupMenu menu : all(w, JPopupMenu.class) )
               popup = popup == null && menu.isShowing() ? menu : popup;
         assertNotNull(popup);
         JMenuItem item = menuItem(popup, "Java Filter Chain Editor");
         SwingUtilities.invokeAndWait(() -> item.doClick());
         boolean shown = false;
         for( Window w : Window.getWindows() )
            shown |= w.isShowing() && w instanceof JFrame && "Filter Chain Editor".equals(((JFrame)w).getTitle());
         assertTrue(shown);
      }
      finally
      {
         program.exit();
      }
   }

   /** The viewer shows a log once and adds what is written to it later. */
   @Test
   public void logViewerShowsAndTailsTheLog() throws Exception
   {
      File log = mFolder.newFile("host.log");
      try( FileWriter out = new FileWriter(log) )
      {
         out.write("one\ntwo\n");
      }
      LogsWindow logs = new LogsWindow();
      // The private mLogDir field is set by reflection so the viewer lists the temporary folder.
      Field dir = LogsWindow.class.getDeclaredField("mLogDir");
      dir.setAccessible(true);
      dir.set(logs, mFolder.getRoot().getPath());
      try
      {
         SwingUtilities.invokeAndWait(() -> {
            logs.showWindow();
            // Index 0 selects host.log, the only file in the folder.
            all(logs, JList.class).get(0).setSelectedIndex(0);
         });
         // The half-second sleeps let the viewer first show the file and then pick up the appended
         // line.
         Thread.sleep(500);
         try( FileWriter out = new FileWriter(log, true) )
         {
            out.write("three\n");
         }
         Thread.sleep(500);
         JTextPane pane = all(logs, JTextPane.class).get(0);
         // Trimming and adding one newline ignores trailing whitespace; the text must hold the
         // three lines once each, in order.
         assertEquals("one\ntwo\nthree\n", pane.getDocument().getText(0, pane.getDocument().getLength()).trim() + "\n");
      }
      finally
      {
         logs.dispose();
      }
   }
}
