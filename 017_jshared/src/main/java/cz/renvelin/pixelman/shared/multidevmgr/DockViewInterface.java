package cz.renvelin.pixelman.shared.multidevmgr;

import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Rectangle;

import javax.swing.JMenuBar;

/**
 * A window (or a part of one) that device views dock into. Its id is what a controller's
 * mDockViewID names; the dock tells its device views when it is shown, hidden or closed.
 */
public interface DockViewInterface
{
   /**
    * DockView does not use devKey.
    */
   void addDevView( DevViewInterface devView, String devKey );

   /**
    * In DockView the window hides when its last view is removed.
    */
   void removeDevView( DevViewInterface devView );

   void notifyDevViewVisibleObservers( boolean visible );

   void notifyDevViewCloseObservers();

   /**
    * The observer gets the id of the dock view to move to; null or "" undocks.
    */
   void registerUndockObserver( DevViewInterface devView, Observer<String> observer );

   String getDockViewID();

   String getDockViewName();

   Rectangle getViewBounds();

   void setViewBounds( Rectangle bounds );

   void showView( boolean visible );

   void focusView( DevViewInterface devView );

   boolean isViewVisible();

   /**
    * True only when the dock is visible and holds the view, whatever is selected.
    */
   boolean isDevViewVisible( DevViewInterface devView );

   void setViewTitle( String title );

   void setViewMenuBar( JMenuBar menuBar );

   /**
    * In DockView the observer gets the newly selected view, or null when no tab is selected.
    */
   @SuppressWarnings("rawtypes")
   void registerSelectedViewChangedObserver( Observer observer );

   void packView();
}
