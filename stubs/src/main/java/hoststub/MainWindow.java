package hoststub;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import cz.renvelin.jplugininterface.structs.MenuItem;

/**
 * Part of the host stand-in (stubs/): the host's main window, whose menu bar is built from the
 * menu items the plugins add, and the log window.
 */
class MainWindow
{
   /** Menu of the items whose path is empty. */
   static final String DEFAULT_MENU = "Plugins";

   private final JFrame mFrame = new JFrame("Medipix host stand-in");
   private final JFrame mLogFrame = new JFrame("Log");
   private final JTextArea mLogText = new JTextArea();
   private final JLabel mDevices = new JLabel();
   private Runnable mCloseAction;

   /**
    * One menu item and what a click does.
    */
   static class Entry
   {
      final MenuItem mItem;
      final MenuFuncInterface mFunc;
      final long mParam;

      Entry( MenuItem item, MenuFuncInterface func, long param )
      {
         mItem = item;
         mFunc = func;
         mParam = param;
      }
   }

   MainWindow()
   {
      mFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      mFrame.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing( WindowEvent e )
         {
            close();
         }
      });
      mFrame.add(mDevices, BorderLayout.CENTER);
      mFrame.setPreferredSize(new Dimension(520, 160));
      mLogText.setEditable(false);
      mLogFrame.add(new JScrollPane(mLogText));
      mLogFrame.setSize(700, 400);
      mLogFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
   }

   /**
    * What closing the window (or File/Exit) does.
    */
   void setCloseAction( Runnable action )
   {
      mCloseAction = action;
   }

   private void close()
   {
      if( mCloseAction != null )
         mCloseAction.run();
   }

   void show( String devicesText )
   {
      SwingUtilities.invokeLater(() -> {
         mDevices.setText("<html>" + devicesText.replace("\n", "<br>") + "</html>");
         mFrame.pack();
         mFrame.setVisible(true);
      });
   }

   void hide()
   {
      SwingUtilities.invokeLater(() -> {
         mFrame.dispose();
         mLogFrame.dispose();
      });
   }

   void showLog( boolean show )
   {
      SwingUtilities.invokeLater(() -> mLogFrame.setVisible(show));
   }

   void appendLog( String line )
   {
      SwingUtilities.invokeLater(() -> mLogText.append(line + "\n"));
   }

   /**
    * Rebuilds the menu bar: File, then a menu per first path part; device items go under
    * "Device &lt;id&gt;". A label "~n~text" shows as "text"; an empty label is a separator.
    */
   void setMenus( final List<Entry> entries )
   {
      SwingUtilities.invokeLater(() -> {
         JMenuBar bar = new JMenuBar();
         JMenu file = new JMenu("File");
         JMenuItem log = new JMenuItem("Log window");
         log.addActionListener(e -> mLogFrame.setVisible(true));
         JMenuItem exit = new JMenuItem("Exit");
         exit.addActionListener(e -> close());
         file.add(log);
         file.add(exit);
         bar.add(file);
         for( final Entry entry : entries )
         {
            JMenu menu = null;
            for( String part : menuPath(entry.mItem).split("/") )
               menu = subMenu(bar, menu, part);
            if( entry.mItem.label.isEmpty() )
            {
               menu.addSeparator();
               continue;
            }
            JMenuItem item = new JMenuItem(entry.mItem.label.replaceFirst("^~\\d+~", ""));
            item.setToolTipText(entry.mItem.description.isEmpty() ? null : entry.mItem.description);
            item.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed( ActionEvent e )
               {
                  entry.mFunc.menuFunction(entry.mParam);
               }
            });
            menu.add(item);
         }
         mFrame.setJMenuBar(bar);
         mFrame.revalidate();
      });
   }

   /**
    * The menu path an item is shown under.
    */
   static String menuPath( MenuItem item )
   {
      String path = item.path.replaceAll("^/+|/+$", "");
      if( item.mpxID >= 0 )
         return deviceMenu(item.mpxID) + (path.isEmpty() ? "" : "/" + path);
      return path.isEmpty() ? DEFAULT_MENU : path;
   }

   static String deviceMenu( int devID )
   {
      return "Device " + devID;
   }

   private static JMenu subMenu( JMenuBar bar, JMenu parent, String name )
   {
      int count = parent == null ? bar.getMenuCount() : parent.getMenuComponentCount();
      for( int i = 0; i < count; ++i )
      {
         Object c = parent == null ? bar.getMenu(i) : parent.getMenuComponent(i);
         if( c instanceof JMenu && ((JMenu)c).getText().equals(name) )
            return (JMenu)c;
      }
      JMenu menu = new JMenu(name);
      if( parent == null )
         bar.add(menu);
      else
         parent.add(menu);
      return menu;
   }
}
