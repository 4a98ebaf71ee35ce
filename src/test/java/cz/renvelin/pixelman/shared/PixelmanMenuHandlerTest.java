package cz.renvelin.pixelman.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testutil.Views.menuItem;

import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import testutil.Program;

public class PixelmanMenuHandlerTest
{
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
         JMenuItem item = menuItem(popup, "Do It");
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
