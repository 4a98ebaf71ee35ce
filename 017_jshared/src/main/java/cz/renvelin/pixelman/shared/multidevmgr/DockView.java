/*
 * Keeps the docked device views as tabs of one frame, in the order of mDevViews, so tab index i
 * always shows view i; subclasses replace the tabs by overriding layoutDevViews. Selecting a tab
 * puts that view's menu bar on the frame and tells the selected-view observers. A popup-trigger
 * click on a tab offers Undock, which calls the observer registered for that view. The first
 * showing sizes and centers the frame unless bounds were set before. Closing the window first
 * tells every docked view it is hidden, then that it is closed.
 */
package cz.renvelin.pixelman.shared.multidevmgr;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * A window holding the docked device views as tabs; the frame shows the menu bar of the selected
 * tab. A tab's popup menu undocks its view. Closing the window hides and closes every docked view.
 */
public class DockView implements DockViewInterface
{
   /**
    * Protected so subclasses can lay out the views themselves; the list order is the tab and
    * layout order.
    */
   protected JFrame mFrame = new JFrame();
   protected List<DevViewInterface> mDevViews = new ArrayList<DevViewInterface>();

   private final String mDockViewID;
   private final int mWidth;
   private final int mHeight;
   /**
    * Set once the frame has bounds, either given by setViewBounds or chosen on the first showing,
    * so showView never resizes it again.
    */
   private boolean mPlaced = false;
   private JTabbedPane mTabs = new JTabbedPane();
   /**
    * One undock observer per view; removeDevView drops the view's entry.
    */
   private Map<DevViewInterface, Observer<String>> mUndockObservers = new HashMap<DevViewInterface, Observer<String>>();
   private Observable<DevViewInterface> mSelectedObservable = new Observable<DevViewInterface>();

   public DockView( String dockViewID, String title )
   {
      // A size of 0 x 0 makes the first showing pack the frame.
      this(dockViewID, title, 0, 0);
   }

   /**
    * width and height give the size on the first show; 0 packs the window instead.
    */
   public DockView( String dockViewID, String title, int width, int height )
   {
      mDockViewID = dockViewID;
      mWidth = width;
      mHeight = height;
      mFrame.setTitle(title);
      mFrame.getContentPane().add(mTabs);
      mTabs.addChangeListener(e -> {
         int index = mTabs.getSelectedIndex();
         // The index is -1 with no tabs, and the bounds check covers moments inside layoutDevViews
         // when the tabs and the list differ; either way the view is null, which removes the menu
         // bar and tells the observers null.
         DevViewInterface view = index >= 0 && index < mDevViews.size() ? mDevViews.get(index) : null;
         setViewMenuBar(view != null ? view.getViewMenuBar() : null);
         mSelectedObservable.notifyObservers(view);
      });
      // Both press and release are checked because Swing platforms differ in which of them is the
      // popup trigger.
      mTabs.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            showTabPopup(e);
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            showTabPopup(e);
         }
      });
      mFrame.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing( WindowEvent e )
         {
            // Views learn they are hidden before they learn they are closed.
            notifyDevViewVisibleObservers(false);
            notifyDevViewCloseObservers();
         }
      });
   }

   /**
    * Puts the panels of the docked views into the frame.
    */
   protected void layoutDevViews()
   {
      // Rebuilding every tab from the list keeps tab index and list index equal.
      mTabs.removeAll();
      for( DevViewInterface view : mDevViews )
         mTabs.addTab(view.getViewTitle(), view.getViewPanel());
   }

   /**
    * Asks the view's controller to undock it.
    */
   protected void undock( DevViewInterface view )
   {
      Observer<String> observer = mUndockObservers.get(view);
      if( observer != null )
         observer.update(null, null);
   }

   private void showTabPopup( MouseEvent e )
   {
      int index = mTabs.indexAtLocation(e.getX(), e.getY());
      // Only popup triggers landing on an existing tab get the menu.
      if( !e.isPopupTrigger() || index < 0 || index >= mDevViews.size() )
         return;
      final DevViewInterface view = mDevViews.get(index);
      JPopupMenu menu = new JPopupMenu();
      JMenuItem item = new JMenuItem("Undock");
      // The view is captured now, so Undock acts on the tab that was clicked even if the tabs
      // change before the item is chosen.
      item.addActionListener(a -> undock(view));
      menu.add(item);
      menu.show(mTabs, e.getX(), e.getY());
   }

   void dispose()
   {
      mFrame.dispose();
   }

   @Override
   public void addDevView( DevViewInterface devView, String devKey )
   {
      // A view already docked is ignored, so it never gets two tabs.
      if( mDevViews.contains(devView) )
         return;
      mDevViews.add(devView);
      if( devView instanceof DevView )
         ((DevView)devView).mParentFrame = mFrame;
      layoutDevViews();
      // The frame may already be visible, so the changed layout is validated and repainted.
      mFrame.validate();
      mFrame.repaint();
      // The new view learns at once whether the dock is showing.
      devView.notifyVisibleObservers(isViewVisible());
   }

   @Override
   public void removeDevView( DevViewInterface devView )
   {
      // Removing a view that is not docked does nothing.
      if( !mDevViews.remove(devView) )
         return;
      mUndockObservers.remove(devView);
      layoutDevViews();
      mFrame.validate();
      mFrame.repaint();
      // An empty dock hides its frame; no view is left to notify.
      if( mDevViews.isEmpty() )
         mFrame.setVisible(false);
   }

   @Override
   public void notifyDevViewVisibleObservers( boolean visible )
   {
      // Iterates over a copy so a view's observer may add or remove views during the loop.
      for( DevViewInterface view : new ArrayList<DevViewInterface>(mDevViews) )
         view.notifyVisibleObservers(visible);
   }

   @Override
   public void notifyDevViewCloseObservers()
   {
      for( DevViewInterface view : new ArrayList<DevViewInterface>(mDevViews) )
         view.notifyCloseObservers();
   }

   @Override
   public void registerUndockObserver( DevViewInterface devView, Observer<String> observer )
   {
      mUndockObservers.put(devView, observer);
   }

   @Override
   public String getDockViewID()
   {
      return mDockViewID;
   }

   @Override
   public String getDockViewName()
   {
      return mFrame.getTitle();
   }

   @Override
   public Rectangle getViewBounds()
   {
      return mFrame.getBounds();
   }

   @Override
   public void setViewBounds( Rectangle bounds )
   {
      // Explicit bounds count as placement, so the first showing keeps them.
      mPlaced = true;
      mFrame.setBounds(bounds);
   }

   @Override
   public void showView( boolean visible )
   {
      // Asking for the current state only raises a visible frame, and views get no repeated
      // notification.
      if( mFrame.isVisible() == visible )
      {
         if( visible )
            mFrame.toFront();
         return;
      }
      if( visible && !mPlaced )
      {
         // Both sizes must be positive to be used; otherwise the frame takes its preferred size.
         // setLocationRelativeTo(null) then centers it on the screen.
         if( mWidth > 0 && mHeight > 0 )
            mFrame.setSize(mWidth, mHeight);
         else
            mFrame.pack();
         mFrame.setLocationRelativeTo(null);
         mPlaced = true;
      }
      mFrame.setVisible(visible);
      // Views are told after the frame has actually changed.
      notifyDevViewVisibleObservers(visible);
   }

   @Override
   public void focusView( DevViewInterface devView )
   {
      int index = mDevViews.indexOf(devView);
      // Views not docked (index -1) leave the selection unchanged.
      if( index >= 0 && index < mTabs.getTabCount() )
         mTabs.setSelectedIndex(index);
   }

   @Override
   public boolean isViewVisible()
   {
      return mFrame.isVisible();
   }

   @Override
   public boolean isDevViewVisible( DevViewInterface devView )
   {
      // True for any docked view while the frame is shown, whether or not its tab is selected.
      return isViewVisible() && mDevViews.contains(devView);
   }

   @Override
   public void setViewTitle( String title )
   {
      mFrame.setTitle(title);
   }

   @Override
   public void setViewMenuBar( JMenuBar menuBar )
   {
      mFrame.setJMenuBar(menuBar);
      // Validating makes the frame lay out again around the changed menu bar.
      mFrame.validate();
   }

   @Override
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public void registerSelectedViewChangedObserver( Observer observer )
   {
      mSelectedObservable.addObserver(observer);
   }

   @Override
   public void packView()
   {
      mFrame.pack();
   }
}
