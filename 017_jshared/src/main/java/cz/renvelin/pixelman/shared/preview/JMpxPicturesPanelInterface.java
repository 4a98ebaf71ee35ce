package cz.renvelin.pixelman.shared.preview;

import cz.renvelin.pixelman.shared.gui.Observer;

/**
 * Pictures of a frame and its subframes, picture i showing subframe i.
 */
public interface JMpxPicturesPanelInterface
{
   /** The picture of index, null if there is none. */
   JMpxPicture getPicture( int index );

   /**
    * Index of the selected picture.
    */
   int getSelectedPicture();

   int getPicturesCount();

   /** The observer of all pictures, those to come too. */
   void setPicturesObserver( JMpxPictureObserverInterface observer );

   /** Observer of the selected picture's index. */
   void registerSelectedPictureChangeObserver( Observer<Integer> observer );

   /**
    * Adds a picture named name at the end and returns it.
    */
   JMpxPicture addPicture( String name );

   void removePicture( int index );

   void removeAllPictures();
}
