package cz.renvelin.pixelman.shared.multidevmgr;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import cz.renvelin.jplugininterface.structs.MenuItem;
import testutil.Program;

/**
 * The plugins' windows and widgets as a user reaches them, for the tests: the device's menu item
 * of the host, the frames shown, the widgets in them.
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
            SwingUtilities.invokeAndWait(() -> program.mFuncs.callMenuItemByID(id));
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
      for( Component k : c.getComponents() )
      {
         if( type.isInstance(k) )
            list.add(type.cast(k));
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
      fail("No " + type.getSimpleName() + " " + text);
      return null;
   }

   /**
    * The component after the label or button of that text, in its panel.
    */
   public static Component after( Container c, String label )
   {
      Component l = find(c, Component.class, label);
      Container parent = l.getParent();
      for( int i = 0; i < parent.getComponentCount() - 1; ++i )
         if( parent.getComponent(i) == l )
            return parent.getComponent(i + 1);
      return null;
   }

   /**
    * Waits up to ten seconds for the condition, then fails.
    */
   public static void waitFor( String what, BooleanSupplier condition ) throws InterruptedException
   {
      long end = System.currentTimeMillis() + 10000;
      while( !condition.getAsBoolean() )
      {
         if( System.currentTimeMillis() > end )
            fail("Timed out waiting: " + what);
         Thread.sleep(20);
      }
   }
}
