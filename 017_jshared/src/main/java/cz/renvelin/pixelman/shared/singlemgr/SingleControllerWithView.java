package cz.renvelin.pixelman.shared.singlemgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.Settings;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

/**
 * Controller of a plugin with one view. init loads the settings (the file "shortname.ini" in the
 * configs folder), adds the host's menu item under mMenuPath that shows the view, and shows it at
 * once when mAutoStart is set. The view is made on its first show; closing it saves the settings,
 * and exit closes an open view as the user does.
 */
public abstract class SingleControllerWithView<V extends SingleView>
{
   private static final String STG_AUTOSTART = "AutoStart";
   private static final String STG_VIEWBOUNDS = "ViewBounds";

   protected PixelmanFuncsInterface mFuncs;
   protected V mView;
   protected Settings mSettings;
   /** Host menu that gets the item showing the view; set before init. */
   protected String mMenuPath = "Utilities";
   protected boolean mAutoStart = false;

   private Rectangle mViewBounds;

   public void init( PixelmanFuncsInterface pixelmanFuncs )
   {
      mFuncs = pixelmanFuncs;
      String[] path = { null };
      // A failed call or no path gives the relative folder "configs".
      if( mFuncs.getCfgsPath(path) != 0 || path[0] == null || path[0].isEmpty() )
         path[0] = "configs";
      mSettings = new Settings(new File(path[0], getPluginShortName() + ".ini").getPath());
      loadSettings();
      mFuncs.addMenuItem(getPluginShortName(), getPluginLongName(), mMenuPath, param -> menuActivated(param), 0,
            new long[1], 0);
      if( mAutoStart )
         showView();
   }

   public void exit()
   {
      // an open view is closed as the user closes it
      if( mView != null && mView.mFrame.isVisible() )
      {
         // The same steps as a user's close, so subclasses see one close path.
         viewVisibleChanged(false);
         onViewClose();
      }
      saveSettings();
      mSettings.saveToFile();
      // Disposed only after the bounds have been read into the settings.
      if( mView != null )
         mView.mFrame.dispose();
   }

   /**
    * Makes the view when there is none yet; may be called again.
    */
   protected void initializeView()
   {
      if( mView != null )
         return;
      mView = createView();
      // titled as the device views are, unless the view names itself
      if( mView.mFrame.getTitle().isEmpty() )
         mView.mFrame.setTitle(getPluginLongName());
      if( mViewBounds != null )
         mView.mFrame.setBounds(mViewBounds);
      mView.mFrame.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing( WindowEvent e )
         {
            // With DO_NOTHING_ON_CLOSE the window stays open, so this is not treated as a close.
            if( mView.mFrame.getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE )
               return;
            viewVisibleChanged(false);
            onViewClose();
            saveSettings();
            mSettings.saveToFile();
         }
      });
   }

   public void showView()
   {
      initializeView();
      // A second show only brings the view to the front; onViewOpen is not called again.
      if( mView.mFrame.isVisible() )
      {
         mView.mFrame.toFront();
         return;
      }
      mView.mFrame.setVisible(true);
      onViewOpen();
      viewVisibleChanged(true);
   }

   /**
    * Called when the plugin's menu item is chosen.
    */
   protected void menuActivated( long menuParam )
   {
      showView();
   }

   public void loadSettings()
   {
      // The current value is the default when the file has none.
      mAutoStart = mSettings.getBooleanValue(null, STG_AUTOSTART, mAutoStart);
      mViewBounds = mSettings.getRectangleValue(null, STG_VIEWBOUNDS, null);
   }

   /**
    * Puts the values this class keeps into mSettings; the file is written on close and exit.
    */
   public void saveSettings()
   {
      mSettings.putBooleanValue(null, STG_AUTOSTART, mAutoStart);
      // Without a view the bounds in mSettings stay as they were loaded.
      if( mView != null )
         mSettings.putRectangleValue(null, STG_VIEWBOUNDS, mView.mFrame.getBounds());
   }

   protected abstract V createView();

   protected abstract void onViewOpen();

   protected abstract void onViewClose();

   protected abstract String getPluginShortName();

   protected abstract String getPluginLongName();

   protected abstract void viewVisibleChanged( boolean visible );
}
