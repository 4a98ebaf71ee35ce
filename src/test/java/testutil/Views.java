package testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import cz.renvelin.jplugininterface.structs.MenuItem;

/**
 * The plugins' windows and widgets as a user reaches them, for the tests: the device's menu item
 * of the host, the frames shown, the widgets in them (the items of a menu too).
 */
public class Views
{
   /**
    * Calls the menu item of that label in the device's menu, in the Swing thread as the host's
    * menu does.
    */
   public static void callMenu( Program program, int devID, String label ) throws Exception
   {
      for( MenuItem m : program.mFuncs.getMenuItemsList() )
         if( m.mpxID == devID && m.label.equals(label) )
         {
            long id = m.menuItemID;
            int[] rc = { -1 };
            // The one-element array carries the return code out of the lambda, which cannot assign
            // a local variable.
            SwingUtilities.invokeAndWait(() -> rc[0] = program.mFuncs.callMenuItemByID(id));
            // A return code of 0 counts as success; the label names the failing item in the
            // message.
            assertEquals(label, 0, rc[0]);
            return;
         }
      fail("No menu item " + label + " of device " + devID);
   }

   /**
    * The shown frame whose title starts with title and holds part, or null.
    */
   public static JFrame frame( String title, String part )
   {
      for( Frame f : Frame.getFrames() )
         if( f.isVisible() && f.getTitle().startsWith(title) && f.getTitle().contains(part) )
            return (JFrame)f;
      return null;
   }

   /**
    * The components of that class inside c, in their order.
    */
   public static <T extends Component> List<T> all( Container c, Class<T> type )
   {
      List<T> list = new ArrayList<T>();
      // A JMenu keeps its items in its popup menu rather than among its own components, so
      // getMenuComponents is walked for it.
      for( Component k : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents() )
      {
         if( type.isInstance(k) )
            list.add(type.cast(k));
         // The walk is depth-first, so a container comes before the components inside it.
         if( k instanceof Container )
            list.addAll(all((Container)k, type));
      }
      return list;
   }

   /**
    * The button or label of that text inside c.
    */
   public static <T extends Component> T find( Container c, Class<T> type, String text )
   {
      for( T k : all(c, type) )
         if( k instanceof AbstractButton ? text.equals(((AbstractButton)k).getText())
            : k instanceof JLabel && text.equals(((JLabel)k).getText()) )
            return k;
      // fail throws, so the return below is never reached.
      fail("No " + type.getSimpleName() + " " + text);
      return null;
   }

   /**
    * The item of that label in menu or its submenus (a popup menu too), or null.
    */
   public static JMenuItem menuItem( MenuElement menu, String label )
   {
      for( MenuElement element : menu.getSubElements() )
      {
         Component c = element.getComponent();
         // A submenu never matches itself but is still searched, so a submenu of the same label
         // doesn't hide an item below it.
         if( c instanceof JMenuItem && !(c instanceof JMenu) && label.equals(((JMenuItem)c).getText()) )
            return (JMenuItem)c;
         JMenuItem found = menuItem(element, label);
         if( found != null )
            return found;
      }
      return null;
   }

   /**
    * The modal dialog shown next, holding a component of that class.
    */
   public static JDialog dialog( Class<? extends Component> holding ) throws InterruptedException
   {
      JDialog[] dialog = new JDialog[1];
      waitFor("a dialog", () -> {
         // The loop doesn't stop at a match, so when several showing dialogs qualify, the last one
         // in getWindows order is taken.
         for( Window w : Window.getWindows() )
            if( w instanceof JDialog && w.isShowing() && !all((JDialog)w, holding).isEmpty() )
               dialog[0] = (JDialog)w;
         return dialog[0] != null;
      });
      return dialog[0];
   }

   /**
    * Chooses the file in the file dialog that the window's menu item of that label opens.
    */
   public static void fileDialog( JFrame window, String item, File file ) throws Exception
   {
      // invokeLater, not invokeAndWait: the click shows a modal dialog whose show call blocks
      // until the dialog closes, and only this thread closes it.
      SwingUtilities.invokeLater(menuItem(window.getJMenuBar(), item)::doClick);
      JFileChooser chooser = all(dialog(JFileChooser.class), JFileChooser.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
         // Every filter that accepts the file is set in turn, so the last accepting filter stays
         // selected.
         for( FileFilter filter : chooser.getChoosableFileFilters() )
            if( filter.accept(file) )
               chooser.setFileFilter(filter);
         chooser.setSelectedFile(file);
         chooser.approveSelection();
      });
   }

   /**
    * The component after the label or button of that text, in its panel.
    */
   public static Component after( Container c, String label )
   {
      Component l = find(c, Component.class, label);
      Container parent = l.getParent();
      // The bound stops before the last child, so a label that comes last in its panel gives null.
      for( int i = 0; i < parent.getComponentCount() - 1; ++i )
         if( parent.getComponent(i) == l )
            return parent.getComponent(i + 1);
      return null;
   }

   /**
    * The value of the field of that name of object or of its superclasses, where the job can't
    * be reached otherwise.
    */
   public static Object field( Object object, String name )
   {
      // The most derived class is tried first, so a subclass field hides a superclass field of the
      // same name.
      for( Class<?> c = object.getClass(); c != null; c = c.getSuperclass() )
      {
         try
         {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
         }
         catch( ReflectiveOperationException e )
         {
            // in the superclass
         }
      }
      // Reached only when no class in the chain declares the name.
      throw new IllegalArgumentException(name);
   }

   /**
    * Waits up to thirty seconds for the condition, then fails.
    */
   public static void waitFor( String what, BooleanSupplier condition ) throws InterruptedException
   {
      // The condition is polled every 20 ms. It is checked again after the deadline passes, so a
      // condition that turns true just then still succeeds.
      long end = System.currentTimeMillis() + 30000;
      while( !condition.getAsBoolean() )
      {
         if( System.currentTimeMillis() > end )
            fail("Timed out waiting: " + what);
         Thread.sleep(20);
      }
   }
}
