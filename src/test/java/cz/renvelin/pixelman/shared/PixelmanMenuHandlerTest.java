package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.junit.Test;

import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import testutil.Program;

public class PixelmanMenuHandlerTest
{
   private static JMenuItem find( MenuElement menu, String label )
   {
      for( MenuElement element : menu.getSubElements() )
      {
         Component c = element.getComponent();
         if( c instanceof JMenuItem && !(c instanceof JMenu) && label.equals(((JMenuItem)c).getText()) )
            return (JMenuItem)c;
         JMenuItem found = find(element, label);
         if( found != null )
            return found;
      }
      return null;
   }

   /** The Swing menu made from the host's menu calls the host item it mirrors. */
   @Test
   public void clickedMenuItemCallsTheHostItem()
   {
      Program program = Program.start();
      try
      {
         final AtomicLong called = new AtomicLong(-1);
         program.mFuncs.addMenuItem("test", "Do It", "Tools/Sub", new MenuFuncInterface() {
            @Override
            public void menuFunction( long param )
            {
               called.set(param);
            }
         }, 42, new long[1], 0);

         JPopupMenu popup = new PixelmanMenuHandler(program.mFuncs).createPixelmanMenuSwing();
         JMenuItem item = find(popup, "Do It");
         assertNotNull(item);
         item.doClick();
         assertEquals(42, called.get());
      }
      finally
      {
         program.exit();
      }
   }
}
