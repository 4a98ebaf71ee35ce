package cz.renvelin.pixelman.shared.preview;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * Told by a JMpxPicture of what the user does on it. Points and rectangles are in frame pixels.
 */
public interface JMpxPictureObserverInterface
{
   /** The picture shows rect now (the whole frame when unzoomed). */
   void zoomChanged( JMpxPicture sender, Rectangle rect );

   /** The popup menu was asked for at pixel (x, y); rects are the selections. */
   void popupMenuActivated( JMpxPicture sender, List<Rectangle> rects, int x, int y );

   /**
    * A click on the picture; coords is the pixel under the mouse and button is the mouse button
    * used.
    */
   void onClick( JMpxPicture sender, Point coords, int button );

   /** The selections changed; rects are all of them, the newest last. */
   void rectanglesChanged( JMpxPicture sender, List<Rectangle> rects );

   /** A selection is being dragged. */
   void rectangleResizing( Rectangle rect );

   /** The mouse is over pixel coords. */
   void coordinatesChanged( JMpxPicture sender, Point coords );

   /** The tool tip for pixel coords, null for none. */
   String getToolTip( JMpxPicture sender, Point coords );
}
