package cz.renvelin.pixelman.shared.multidevmgr;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Base of a device view: its own frame holding the main panel and menu bar. While docked, the
 * panel and menu bar show inside the dock view named by the dock view id and the frame stays
 * hidden. Closing the frame tells the controller the view was hidden and closed.
 */
public abstract class DevView implements DevViewInterface
{
   protected JFrame mFrame = new JFrame();
   /** Parent for dialogs: the own frame, or the dock view's frame while docked in a DockView. */
   protected JFrame mParentFrame = mFrame;
   /** 0 full view, 1 mini view. */
   protected int mViewStyle = 0;
   /** Filled by the controller with the dock views it knows; the view puts it in its menu bar. */
   protected JMenu mDockingMenu = new JMenu("Docking");

   private String mDockViewID = null;
   private Observable<Boolean> mVisibleObservable = new Observable<Boolean>();
   private Observable<Object> mCloseObservable = new Observable<Object>();

   public DevView()
   {
      mFrame.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing( WindowEvent e )
         {
            // A view that keeps its window open on close handles closing itself.
            if( mFrame.getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE )
               return;
            // Observers learn that the view was hidden before it is reported closed, and the
            // controller then saves the settings.
            notifyVisibleObservers(false);
            notifyCloseObservers();
         }
      });
   }

   protected abstract JPanel getMainPanel();

   protected abstract JMenuBar getMainMenuBar();

   public JPanel getViewPanel()
   {
      return getMainPanel();
   }

   public JMenuBar getViewMenuBar()
   {
      return getMainMenuBar();
   }

   public String getViewTitle()
   {
      return mFrame.getTitle();
   }

   public void setViewTitle( String title )
   {
      mFrame.setTitle(title);
   }

   public void setViewStyle( int viewStyle )
   {
      mViewStyle = viewStyle;
   }

   public String getDockViewID()
   {
      return mDockViewID;
   }

   public void setDockViewID( String dockViewID )
   {
      mDockViewID = dockViewID;
   }

   public boolean isDocked()
   {
      // Both null and "" mean undocked.
      return mDockViewID != null && !mDockViewID.isEmpty();
   }

   /**
    * Shows or hides the own frame; a docked view is shown by its dock view instead.
    */
   public void showView( boolean visible )
   {
      if( isDocked() )
         return;
      // Observers are told only on a real change; showing a view that is already visible just
      // brings it to the front.
      if( mFrame.isVisible() == visible )
      {
         if( visible )
            mFrame.toFront();
         return;
      }
      mFrame.setVisible(visible);
      notifyVisibleObservers(visible);
   }

   public Rectangle getViewBounds()
   {
      return mFrame.getBounds();
   }

   public void setViewBounds( Rectangle bounds )
   {
      mFrame.setBounds(bounds);
   }

   public void notifyVisibleObservers( boolean visible )
   {
      mVisibleObservable.notifyObservers(visible);
   }

   public void notifyCloseObservers()
   {
      mCloseObservable.notifyObservers();
   }

   void registerVisibleObserver( Observer<Boolean> observer )
   {
      mVisibleObservable.addObserver(observer);
   }

   void registerCloseObserver( Observer<Object> observer )
   {
      mCloseObservable.addObserver(observer);
   }

   /**
    * Puts the main panel and menu bar back into the own frame after undocking.
    */
   void restoreToFrame()
   {
      mParentFrame = mFrame;
      // The panel and menu bar are added back because docking moved them into the dock view, and a
      // Swing component has only one parent.
      mFrame.getContentPane().add(getMainPanel());
      mFrame.setJMenuBar(getMainMenuBar());
      // A view in mini style is reset to full style in its own frame.
      if( mViewStyle != 0 )
         setViewStyle(0);
      // validate() lays out the panel that was just added back.
      mFrame.validate();
   }
}
