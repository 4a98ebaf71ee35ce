package cz.renvelin.pixelman.shared.multidevmgr;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Rectangle;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * Controller of one plugin's view for one device. MultiDevMgrWithDockView makes it with the
 * no-argument constructor and calls init, which loads the settings and makes the view; the host's
 * menu item of the device shows the view. The view docks into the dock view whose id is
 * mDockViewID once that dock view is added, and its Docking menu moves it between the known dock
 * views and its own frame. Closing the view saves the settings to the plugin's file for the
 * device.
 */
public abstract class DevControllerWithView<V extends DevView>
{
   private static final String STG_AUTOSTART = "AutoStart";
   private static final String STG_DOCKVIEWID = "DockViewID";
   private static final String STG_VIEWBOUNDS = "ViewBounds";

   protected PixelmanFuncsInterface mFuncs;
   protected int mDevID = -1;
   protected DevInfo mDeviceInfo;
   protected Settings mSettings;
   protected V mView;
   /** Id of the dock view the view docks into; null or "" keeps it in its own frame. */
   protected String mDockViewID = "";
   /** Dock views the view can dock into, by their ids. */
   protected Map<String, DockViewInterface> mDockViews = new LinkedHashMap<String, DockViewInterface>();
   /** Shows the view when the plugin starts. */
   protected boolean mAutoStart = false;
   /** The device's custom name from the host, "" when it has none. */
   protected String mCustomName = "";

   private Rectangle mViewBounds;
   /**
    * A single observer instance is kept, so the same one is registered with every dock view.
    */
   private Observer<String> mUndockObserver = (o, dockViewID) -> dockViewIDChanged(dockViewID);

   public void init( PixelmanFuncsInterface pixelmanFuncs, int devID, DevInfo deviceInfo )
   {
      mFuncs = pixelmanFuncs;
      mDevID = devID;
      mDeviceInfo = deviceInfo;
      // The device info and name are set before the settings file name is built from the chipboard
      // ID.
      readCustomName();
      // A settings file given beforehand (JPreviewAPI) is kept. A device without a settings file
      // of its own starts from the plugin's default file, "prefix.ini" beside it.
      if( mSettings == null )
      {
         File file = new File(getSettingsFile());
         // The second path is the plugin's default file, "prefix.ini" in the same folder.
         mSettings = new Settings(file.getPath(), new File(file.getParentFile(), getSettingsFileNamePrefix() + ".ini").getPath());
      }
      // Settings are loaded before the view is made, so the bounds and dock view id are known when
      // it is created.
      loadSettings();
      initView();
      // Dock views are added after the view exists, so the one whose id matches mDockViewID docks
      // it.
      List<DockViewInterface> dockViews = getDockDevViewsList();
      if( dockViews != null )
         for( DockViewInterface dockView : dockViews )
            addDockView(dockView);
   }

   /**
    * Makes the view, docked when its dock view is known. DevControllerWithViewDynamic makes it
    * later.
    */
   void initView()
   {
      mView = createView();
      if( mView == null )
         return;
      mView.registerVisibleObserver((o, visible) -> viewVisibleChanged(visible));
      // Close order: the subclass's action first, then the values are put into mSettings, then the
      // file is written.
      mView.registerCloseObserver((o, arg) -> {
         onViewCloseAction();
         saveSettings();
         mSettings.saveToFile();
      });
      if( mViewBounds != null )
         mView.setViewBounds(mViewBounds);
      setViewTitle();
      // An empty or unknown id finds no dock view, so the view stays in its own frame.
      DockViewInterface dockView = mDockViews.get(mDockViewID);
      if( dockView != null )
         dockTo(dockView);
      updateDockingMenu();
   }

   /**
    * Adds the host's menu item that shows the view, in the menu of the device.
    */
   void addMenuItem()
   {
      // The menu item's action shows the view, making it first for DevControllerWithViewDynamic.
      mFuncs.addMpxMenuItem(mDevID, getPluginShortName(), getPluginLongName(), "", param -> showView(true), 0,
            new long[1], 0);
   }

   public int getDevID()
   {
      return mDevID;
   }

   public void start()
   {
      if( mAutoStart )
         showView(true);
   }

   /**
    * Reads the device's info and name again, after the host reconnected it.
    */
   public void reconnect()
   {
      // Without device info there is nothing to refresh, but the title is still set.
      if( mDeviceInfo != null )
      {
         mFuncs.mpxCtrlGetDevInfo(mDevID, mDeviceInfo);
         readCustomName();
      }
      setViewTitle();
   }

   public void exit()
   {
      saveSettings();
      mSettings.saveToFile();
      // The view's own frame is disposed, whether or not the view is docked.
      if( mView != null )
         mView.mFrame.dispose();
   }

   /**
    * Reads the values this class keeps; a subclass reads its own after calling this.
    */
   public void loadSettings()
   {
      mAutoStart = mSettings.getBooleanValue(null, STG_AUTOSTART, mAutoStart);
      mDockViewID = mSettings.getStringValue(null, STG_DOCKVIEWID, mDockViewID);
      // Missing bounds give null, which leaves the frame's bounds as they are.
      mViewBounds = mSettings.getRectangleValue(null, STG_VIEWBOUNDS, null);
      if( mView != null && mViewBounds != null )
         mView.setViewBounds(mViewBounds);
   }

   /**
    * Puts the values this class keeps into mSettings; the file is written on close and exit.
    */
   public void saveSettings()
   {
      mSettings.putBooleanValue(null, STG_AUTOSTART, mAutoStart);
      mSettings.putStringValue(null, STG_DOCKVIEWID, mDockViewID == null ? "" : mDockViewID);
      // Bounds are saved only while undocked, so the last own-frame bounds survive docking.
      if( mView != null && !mView.isDocked() )
         mSettings.putRectangleValue(null, STG_VIEWBOUNDS, mView.getViewBounds());
   }

   /**
    * Shows the view: in its dock view when docked, else in its own frame.
    */
   public void showView( boolean visible )
   {
      if( mView == null )
         return;
      // A docked view whose dock view is not known falls back to its own frame's showView, which
      // does nothing while docked.
      DockViewInterface dockView = mView.isDocked() ? mDockViews.get(mView.getDockViewID()) : null;
      if( dockView == null )
         mView.showView(visible);
      else if( visible )
      {
         dockView.showView(true);
         dockView.focusView(mView);
      }
   }

   /**
    * Makes a dock view known to the view; the view docks into it when its id is mDockViewID.
    */
   public void addDockView( DockViewInterface dockView )
   {
      if( dockView == null )
         return;
      // A dock view with an id already known replaces the earlier one.
      mDockViews.put(dockView.getDockViewID(), dockView);
      if( mView == null )
         return;
      // A view that is already docked stays where it is.
      if( !mView.isDocked() && dockView.getDockViewID().equals(mDockViewID) )
         dockTo(dockView);
      updateDockingMenu();
   }

   protected DockViewInterface getDevViewDockInterface( DevViewInterface devView, String dockViewID )
   {
      return mDockViews.get(dockViewID);
   }

   /**
    * Moves the view into the dock view of that id; null or "" undocks it to its own frame.
    */
   protected void dockViewIDChanged( String dockViewID )
   {
      // null becomes "", so later equals calls and the saved value never see null.
      mDockViewID = dockViewID == null ? "" : dockViewID;
      if( mView == null )
         return;
      if( mView.isDocked() )
      {
         // Docking into the dock view it is already in does nothing.
         if( mDockViewID.equals(mView.getDockViewID()) )
            return;
         undock();
      }
      // An unknown id leaves the view undocked but keeps mDockViewID, so the view docks when that
      // dock view is added later.
      DockViewInterface dockView = mDockViews.get(mDockViewID);
      if( dockView != null )
         dockTo(dockView);
      updateDockingMenu();
   }

   private void dockTo( DockViewInterface dockView )
   {
      // Visibility is read before the frame is hidden, then restored inside the dock view.
      boolean visible = mView.mFrame.isVisible();
      mView.mFrame.setVisible(false);
      mView.setDockViewID(dockView.getDockViewID());
      dockView.addDevView(mView, mView.getViewTitle());
      dockView.registerUndockObserver(mView, mUndockObserver);
      if( visible )
         showView(true);
   }

   private void undock()
   {
      DockViewInterface dockView = mDockViews.get(mView.getDockViewID());
      // Visibility is read before the view is removed from the dock view.
      boolean visible = dockView != null && dockView.isDevViewVisible(mView);
      if( dockView != null )
         dockView.removeDevView(mView);
      // The id is cleared before showing, because showView does nothing while the view counts as
      // docked.
      mView.setDockViewID(null);
      mView.restoreToFrame();
      if( visible )
         mView.showView(true);
   }

   private void updateDockingMenu()
   {
      // The menu is rebuilt from scratch each time, with "Undocked" first and then the dock views
      // in the order they were added.
      mView.mDockingMenu.removeAll();
      ButtonGroup group = new ButtonGroup();
      addDockingMenuItem(group, "Undocked", "");
      for( DockViewInterface dockView : mDockViews.values() )
      {
         String name = dockView.getDockViewName();
         addDockingMenuItem(group, "Dock in " + (name == null || name.isEmpty() ? dockView.getDockViewID() : name),
               dockView.getDockViewID());
      }
   }

   private void addDockingMenuItem( ButtonGroup group, String label, final String dockViewID )
   {
      String current = mView.isDocked() ? mView.getDockViewID() : "";
      // "" marks the Undocked item as selected when the view is not docked.
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(label, dockViewID.equals(current));
      item.addActionListener(e -> dockViewIDChanged(dockViewID));
      group.add(item);
      mView.mDockingMenu.add(item);
   }

   /**
    * Title of the view: the long name with the device's custom name, or its interface, serial and
    * chipboard.
    */
   protected void setViewTitle()
   {
      if( mView == null )
         return;
      if( mDeviceInfo == null )
      {
         mView.setViewTitle(getPluginLongName());
         return;
      }
      // The custom name, when there is one, replaces the interface, serial and chipboard text.
      String device = !mCustomName.isEmpty() ? mCustomName
            : mDeviceInfo.ifaceName + ": " + mDeviceInfo.ifaceSerial + ", Chip: " + mDeviceInfo.chipboardID;
      mView.setViewTitle(getPluginLongName() + " (" + device + ")");
   }

   /**
    * Prefix of the settings file name; the file is "prefix_device.ini" in the configs folder,
    * and "prefix.ini" there holds the plugin's defaults.
    */
   public String getSettingsFileNamePrefix()
   {
      return getPluginShortName();
   }

   private String getSettingsFile()
   {
      String[] path = { null };
      // When the host gives no configs path, the relative "configs" folder is used.
      if( mFuncs.getCfgsPath(path) != 0 || path[0] == null || path[0].isEmpty() )
         path[0] = "configs";
      // A device without a chipboard ID is named by its device ID.
      String device = mDeviceInfo != null && !mDeviceInfo.chipboardID.isEmpty() ? mDeviceInfo.chipboardID
            : String.valueOf(mDevID);
      // Characters other than letters, digits, "_", "." and "-" become "_"; for example, chipboard
      // "A/B 1" with prefix "Foo" gives "Foo_A_B_1.ini".
      return new File(path[0], getSettingsFileNamePrefix() + "_" + device.replaceAll("[^\\w.-]", "_") + ".ini").getPath();
   }

   private void readCustomName()
   {
      String[] name = { "" };
      // If the host fails or gives null, the earlier name, initially "", is kept.
      if( mDeviceInfo != null && mFuncs.mpxCtrlGetCustomName(mDevID, name) == 0 && name[0] != null )
         mCustomName = name[0];
   }

   protected abstract V createView();

   /** Dock views to add to the view at init; null for none. */
   protected abstract List<DockViewInterface> getDockDevViewsList();

   /** Called when the view is closed, before the settings are saved. */
   protected abstract void onViewCloseAction();

   protected abstract String getPluginShortName();

   protected abstract String getPluginLongName();

   /** Called when the view is shown or hidden, in its frame or its dock view. */
   protected abstract void viewVisibleChanged( boolean visible );
}
