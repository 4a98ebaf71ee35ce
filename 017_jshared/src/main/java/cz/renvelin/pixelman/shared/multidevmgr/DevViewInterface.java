package cz.renvelin.pixelman.shared.multidevmgr;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * A device view as a dock view sees it: its panel, menu bar and title to show inside the dock, and
 * the notifications the dock sends it when it is shown, hidden or closed.
 */
public interface DevViewInterface
{
   /**
    * The style a dock wants the view drawn in; TilesDockView passes 1 before docking a view.
    */
   void setViewStyle( int viewStyle );

   JPanel getViewPanel();

   String getViewTitle();

   JMenuBar getViewMenuBar();

   /**
    * Called with the dock's visibility when the view is docked, and whenever the dock is shown or
    * hidden.
    */
   void notifyVisibleObservers( boolean visible );

   void notifyCloseObservers();
}
