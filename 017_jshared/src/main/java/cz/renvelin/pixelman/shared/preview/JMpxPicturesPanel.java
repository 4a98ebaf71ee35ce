/*
 * Keeps two parallel lists, the pictures and the views that show them (a scroll pane around each
 * picture, or the picture itself), with entry i of both for the same picture. Each change to the
 * lists ends in rebuild, which lays the views out on the Swing event thread: a lone view fills the
 * panel, and several go into tabs. A tab change updates the selected index and notifies its
 * observers. The panel's transfer handler is shared with every picture, so a drop on any picture
 * sends the file paths to the same observers.
 */
package cz.renvelin.pixelman.shared.preview;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * The pictures of a frame and its subframes: one picture alone, several in tabs named after them
 * (the selected tab is the selected picture). Files dropped on it are told to the file drop
 * observers.
 */
public class JMpxPicturesPanel extends JPanel implements JMpxPicturesPanelInterface
{
   private final boolean mScrollBars;
   private final boolean mMouseEnabled;
   /**
    * Copy-on-write lists, so rebuild can read them on the event thread while a picture is added or
    * removed from another thread.
    */
   private final List<JMpxPicture> mPictures = new CopyOnWriteArrayList<JMpxPicture>();
   private final List<JComponent> mViews = new CopyOnWriteArrayList<JComponent>();
   private final JTabbedPane mTabs = new JTabbedPane();
   private final Observable<Integer> mSelectedChanged = new Observable<Integer>();
   private final Observable<String> mFileDropped = new Observable<String>();
   private JMpxPictureObserverInterface mObserver = null;
   private int mSelected = 0;
   /**
    * Set while rebuild clears and refills the tabs, because those steps fire tab change events
    * that must not move the selection halfway.
    */
   private boolean mRebuilding = false;

   /** Pictures with scroll bars and mouse actions. */
   public JMpxPicturesPanel()
   {
      this(true, true);
   }

   /**
    * @param scrollBars    pictures in scroll panes, to scroll a zoomed picture
    * @param mouseEnabled  zoom, selections and popup by the mouse
    */
   public JMpxPicturesPanel( boolean scrollBars, boolean mouseEnabled )
   {
      super(new BorderLayout());
      mScrollBars = scrollBars;
      mMouseEnabled = mouseEnabled;
      mTabs.addChangeListener(e -> {
         if( !mRebuilding )
            setSelected(mTabs.getSelectedIndex());
      });
      setTransferHandler(new TransferHandler()
      {
         @Override
         public boolean canImport( TransferSupport support )
         {
            return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
         }

         @Override
         public boolean importData( TransferSupport support )
         {
            try
            {
               // Each element is cast to File; a failure on one returns false, but the paths
               // already sent stay sent.
               for( Object file : (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor) )
                  mFileDropped.notifyObservers(((File) file).getPath());
               return true;
            }
            catch( Exception e )
            {
               return false;
            }
         }
      });
   }

   public JMpxPicture addPicture( String name )
   {
      JMpxPicture picture = new JMpxPicture();
      picture.setPictureName(name);
      // The ID is the index in the list; removePicture renumbers the rest so this stays true.
      picture.setPictureID(mPictures.size());
      picture.setPictureObserver(mObserver);
      picture.setMouseEnabled(mMouseEnabled);
      // Sharing the handler lets a drop on the picture itself, not only on the panel, reach the
      // file drop observers.
      picture.setTransferHandler(getTransferHandler());
      picture.addPropertyChangeListener("pictureName", e -> {
         int i = mPictures.indexOf(picture);
         // With a single picture there are no tabs, so the tab count check skips the title.
         if( i >= 0 && i < mTabs.getTabCount() )
            mTabs.setTitleAt(i, picture.getPictureName());
      });
      mPictures.add(picture);
      mViews.add(mScrollBars ? new JScrollPane(picture) : picture);
      rebuild();
      return picture;
   }

   public void removePicture( int index )
   {
      if( index < 0 || index >= mPictures.size() )
         return;
      mPictures.remove(index);
      mViews.remove(index);
      // For example, removing index 1 of three pictures gives the old picture 2 the ID 1.
      for( int i = 0; i < mPictures.size(); i++ )
         mPictures.get(i).setPictureID(i);
      rebuild();
   }

   public void removeAllPictures()
   {
      mPictures.clear();
      mViews.clear();
      rebuild();
   }

   public JMpxPicture getPicture( int index )
   {
      return index >= 0 && index < mPictures.size() ? mPictures.get(index) : null;
   }

   public int getPicturesCount()
   {
      return mPictures.size();
   }

   public int getSelectedPicture()
   {
      return mSelected;
   }

   public void setPicturesObserver( JMpxPictureObserverInterface observer )
   {
      // Pictures added later get this observer in addPicture.
      mObserver = observer;
      for( JMpxPicture picture : mPictures )
         picture.setPictureObserver(observer);
   }

   public void registerSelectedPictureChangeObserver( Observer<Integer> observer )
   {
      mSelectedChanged.addObserver(observer);
   }

   /** Observer of the paths of files dropped on the pictures. */
   public void registerFileDropObserver( Observer<String> observer )
   {
      mFileDropped.addObserver(observer);
   }

   /** Shows the pictures again, in the Swing thread: one alone, several in tabs. */
   private void rebuild()
   {
      if( !SwingUtilities.isEventDispatchThread() )
      {
         // Off the event thread the rebuild is posted and returns, so the layout can lag behind
         // the lists for a moment.
         SwingUtilities.invokeLater(this::rebuild);
         return;
      }
      mRebuilding = true;
      removeAll();
      mTabs.removeAll();
      if( mViews.size() == 1 )
         add(mViews.get(0), BorderLayout.CENTER);
      else if( mViews.size() > 1 )
      {
         for( int i = 0; i < mViews.size(); i++ )
            mTabs.addTab(mPictures.get(i).getPictureName(), mViews.get(i));
         // Keeps the earlier selection, clamped to the last tab: a selection of 3 with two views
         // picks tab 1.
         mTabs.setSelectedIndex(Math.min(mSelected, mViews.size() - 1));
         add(mTabs, BorderLayout.CENTER);
      }
      mRebuilding = false;
      revalidate();
      repaint();
      // A single view, or none, counts as picture 0.
      setSelected(mViews.size() > 1 ? mTabs.getSelectedIndex() : 0);
   }

   private void setSelected( int index )
   {
      // A tab pane with no selection gives -1, which is ignored; an unchanged index notifies no
      // one.
      if( index < 0 || index == mSelected )
         return;
      mSelected = index;
      mSelectedChanged.notifyObservers(index);
   }
}
