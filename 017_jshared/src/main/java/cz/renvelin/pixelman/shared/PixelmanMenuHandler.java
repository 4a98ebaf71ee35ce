package cz.renvelin.pixelman.shared;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.MenuItem;

/**
 * Builds Swing menus that mirror the host's menu items (getMenuItemsList): an item's path "A/B"
 * becomes submenus A and B, an item without label a separator. Choosing an item calls it in the
 * host by its id.
 */
public class PixelmanMenuHandler
{
   private final PixelmanFuncsInterface mFuncs;

   public PixelmanMenuHandler( PixelmanFuncsInterface funcs )
   {
      mFuncs = funcs;
   }

   /**
    * Popup menu of all host items; a device's items lie under the device's menu path.
    */
   public JPopupMenu createPixelmanMenuSwing()
   {
      JPopupMenu popup = new JPopupMenu();
      for( MenuItem item : mFuncs.getMenuItemsList() )
      {
         String path = item.path;
         // mpxID -1 marks a global item; any other value marks an item of that device.
         if( item.mpxID != -1 )
         {
            // One-element array used as an output parameter for the device's menu path.
            String[] devicePath = { null };
            // Items of a device that has no menu path are left out.
            if( mFuncs.getMpxMenuPath(item.mpxID, devicePath) != 0 || devicePath[0] == null )
               continue;
            path = devicePath[0] + "/" + item.path;
         }
         addItem(popup, path, item);
      }
      return popup;
   }

   /**
    * Fills menu with the items of device devID (replacing what it held).
    */
   public void insertDeviceMenu( int devID, JMenu menu )
   {
      menu.removeAll();
      for( MenuItem item : mFuncs.getMenuItemsList() )
         if( item.mpxID == devID )
            addItem(menu, item.path, item);
   }

   /**
    * Fills menu (replacing what it held) with a submenu for each of the host's menu paths, e.g.
    * "Script", holding the global items under that path.
    */
   public void insertMenus( String[] paths, JMenu menu )
   {
      menu.removeAll();
      for( String path : paths )
      {
         // The last segment names the submenu: path "Tools/Script" and item "Tools/Script/Run"
         // give "Script/Run".
         String name = path.substring(path.lastIndexOf('/') + 1);
         for( MenuItem item : mFuncs.getMenuItemsList() )
            if( item.mpxID == -1 && (item.path.equals(path) || item.path.startsWith(path + "/")) )
               addItem(menu, name + item.path.substring(path.length()), item);
      }
   }

   private void addItem( Container menu, String path, MenuItem item )
   {
      // Empty segments (from a leading, trailing or doubled slash) are skipped, so an empty path
      // puts the item directly into menu.
      for( String name : path.split("/") )
         if( !name.isEmpty() )
            menu = getSubmenu(menu, name);
      if( item.label.isEmpty() )
      {
         menu.add(new JPopupMenu.Separator());
         return;
      }
      // A leading "~N~" in a label is a mark for the host's own menu, not text.
      JMenuItem mit = new JMenuItem(item.label.replaceFirst("^~\\d+~", ""));
      if( !item.description.isEmpty() )
         mit.setToolTipText(item.description);
      long id = item.menuItemID;
      mit.addActionListener(e -> mFuncs.callMenuItemByID(id));
      menu.add(mit);
   }

   private static JMenu getSubmenu( Container menu, String name )
   {
      // A JMenu keeps its items in its popup, so only getMenuComponents lists them; getComponents
      // would miss them.
      Component[] items = menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : menu.getComponents();
      // An existing submenu with the same text is reused, so items that share a path prefix end up
      // in one submenu.
      for( Component c : items )
         if( c instanceof JMenu && name.equals(((JMenu)c).getText()) )
            return (JMenu)c;
      JMenu submenu = new JMenu(name);
      menu.add(submenu);
      return submenu;
   }
}
