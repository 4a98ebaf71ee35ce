/*
 * Turns a buffer of frame values into an RGB image through a 256-colour palette and shows it
 * scaled on a Swing panel, with overlays for the grid, chip numbers, selections and the rectangle
 * being dragged. One chain links the coordinate spaces: getDisplayTransform mirrors and rotates
 * frame pixels into display pixels, getScale scales them, and getOrigin shifts them onto the
 * component. toFrame runs that chain backwards for mouse points, and saveImage builds its own
 * chain onto an off-screen image. The zoomed rectangle, the fixed zoom and the enclosing
 * viewport's extent together decide the scale, preferred size and scroll position, so changing any
 * of them is followed by revalidate and repaint.
 */
package cz.renvelin.pixelman.shared.preview;

import cz.renvelin.pixelman.shared.plot2D.Plot2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * A frame drawn through a colour map and a range, rotated and mirrored as set, with an optional
 * pixel grid, interpolation and chip numbers. It shows the zoomed rectangle of the frame (the
 * whole frame unzoomed) fitted to its view, or at a fixed zoom set by setZoom; inside a
 * JScrollPane the rest of the frame is reached by scrolling.
 * <p>
 * Mouse: dragging zooms into a rectangle, dragging with Shift or Ctrl adds a selection, a double
 * click unzooms (with Shift or Ctrl: drops the selections), the popup trigger asks for the popup
 * menu. The observer gets these, the pixel under the mouse, clicks and tool tips, all in frame
 * pixels.
 */
public class JMpxPicture extends JPanel implements JMpxPictureInterface, Scrollable
{
   /** Colours of the values under and over the range when the warnings are on. */
   public static final int UNDER_COLOR = 0x0000FF, OVER_COLOR = 0xFF0000;
   /** saveImage flags. */
   public static final int IMAGE_LABELS = 1, IMAGE_COLORBAR = 2, IMAGE_BORDER = 4;
   /** saveImage size modes: data area as the frame, as shown, width x height; all width x height. */
   public static final int SIZE_DATA = 1, SIZE_WINDOW = 2, SIZE_CUSTOM_DATA = 3, SIZE_CUSTOM_TOTAL = 4;

   /**
    * Replaced whole by updatePicture; readers copy it into a local once, so one paint or save uses
    * a single image even if a new one arrives meanwhile.
    */
   private volatile BufferedImage mImage = null;
   /**
    * Frame size of the last update; a change of it resets the zoom and the selections.
    */
   private int mFrameWidth = 0;
   private int mFrameHeight = 0;
   /**
    * Kept with mMin and mMax for the colour bar of saveImage.
    */
   private int mColorMap = 0;
   private double mMin = 0;
   private double mMax = 0;
   /**
    * Always 0, 90, 180 or 270 after setRotation.
    */
   private int mRotation = 0;
   private boolean mMirrored = false;
   /**
    * 0 fits the zoomed rectangle to the view; above 0 it is a fixed number of screen pixels per
    * frame pixel on both axes.
    */
   private double mZoom = 0;
   /**
    * In frame pixels; the whole frame when not zoomed.
    */
   private Rectangle mZoomRect = new Rectangle();
   /**
    * In frame pixels; the list is locked while paint, the mouse handlers and getSelectedRects read
    * or change it.
    */
   private final List<Rectangle> mSelections = new ArrayList<Rectangle>();
   private boolean mGridVisible = false;
   private boolean mInterpolation = false;
   private boolean mChipNumberVisible = false;
   /**
    * Chip numbers row by row, mChipsWidth per row.
    */
   private int[] mChips = null;
   private int mChipsWidth = 0;
   private int mChipsHeight = 0;
   private String mPictureName = "";
   private int mPictureID = 0;
   private boolean mMouseEnabled = true;
   private JMpxPictureObserverInterface mObserver = null;
   /**
    * Frame pixel under a left press, or null after a press outside the frame or with another
    * button, which turns dragging off.
    */
   private Point mDragStart = null;
   /**
    * Rectangle being dragged, in frame pixels, including both end pixels.
    */
   private Rectangle mDragRect = null;
   /**
    * Shift or Ctrl at the press makes the drag end in a selection instead of a zoom.
    */
   private boolean mDragSelects = false;
   /**
    * The fitted scale depends on the viewport's extent, so a resize of the viewport must recompute
    * the preferred size.
    */
   private final ComponentAdapter mViewportListener = new ComponentAdapter()
   {
      @Override
      public void componentResized( ComponentEvent e )
      {
         revalidate();
      }
   };

   public JMpxPicture()
   {
      setBackground(Color.DARK_GRAY);
      // Registering makes Swing ask getToolTipText at each mouse position.
      ToolTipManager.sharedInstance().registerComponent(this);
      MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            onMousePressed(e);
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            onMouseReleased(e);
         }

         @Override
         public void mouseDragged( MouseEvent e )
         {
            onMouseDragged(e);
         }

         @Override
         public void mouseMoved( MouseEvent e )
         {
            // Moves outside the frame are not reported.
            Point p = toFrame(e.getPoint(), false);
            if( p != null && mObserver != null )
               mObserver.coordinatesChanged(JMpxPicture.this, p);
         }
      };
      addMouseListener(mouse);
      addMouseMotionListener(mouse);
   }

   //--------------------------------------------------------------------------------------------
   // Drawing

   public void updatePicture( DoubleBuffer data, int width, int height, int colorMap, double min, double max,
         boolean underWarning, boolean overWarning )
   {
      BufferedImage image = null;
      // With no size the image stays null, and paint and save then draw nothing.
      if( width > 0 && height > 0 )
      {
         image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
         int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
         int[] palette = ColorMap.getPalette(colorMap);
         // Pixels are filled row by row; if the buffer is shorter than the frame, the rest stays
         // black, and data beyond the frame is ignored.
         int n = data == null ? 0 : Math.min(pixels.length, data.capacity());
         // Maps min to index 0 and max to 255: with min 0 and max 100, a value of 50 gives 50 *
         // 2.55 = 127.5, truncated to index 127.
         double scale = max > min ? 255 / (max - min) : 0;
         for( int i = 0; i < n; i++ )
         {
            double v = data.get(i);
            // Warnings come first, so out-of-range values show the warning colour instead of the
            // end colours.
            if( underWarning && v < min )
               pixels[i] = UNDER_COLOR;
            else if( overWarning && v > max )
               pixels[i] = OVER_COLOR;
            else if( max > min )
               pixels[i] = palette[(int) Math.max(0, Math.min(255, (v - min) * scale))];
            else
               pixels[i] = palette[v > max ? 255 : 0];
         }
      }
      mColorMap = colorMap;
      mMin = min;
      mMax = max;
      // Old zoom and selections may lie outside a frame of another size, so they are dropped;
      // updates of the same size keep them.
      if( width != mFrameWidth || height != mFrameHeight )
      {
         mFrameWidth = width;
         mFrameHeight = height;
         mZoomRect = new Rectangle(0, 0, width, height);
         mSelections.clear();
      }
      // Set after the fields above, so a paint that picks up the new image already sees its size
      // and range.
      mImage = image;
      updatePicture();
   }

   /** Draws the picture again, after a change of rotation, mirroring or size. */
   public void updatePicture()
   {
      // Preferred size depends on frame size, rotation and zoom, so layout is redone before the
      // repaint.
      revalidate();
      repaint();
   }

   @Override
   protected void paintComponent( Graphics g0 )
   {
      super.paintComponent(g0);
      BufferedImage image = mImage;
      if( image == null )
         return;
      // A copy, so the stroke, font and hints set here stay out of the caller's Graphics.
      Graphics2D g = (Graphics2D) g0.create();
      double[] s = getScale();
      Point2D o = getOrigin(s);
      // A frame point is first mirrored and rotated, then scaled, then shifted by the origin.
      AffineTransform t = AffineTransform.getTranslateInstance(o.getX(), o.getY());
      t.scale(s[0], s[1]);
      t.concatenate(getDisplayTransform());
      drawFrame(g, image, t);
      // Lines are drawn only when each frame pixel is at least 4 screen pixels on both axes;
      // denser grids would cover the picture.
      if( mGridVisible && Math.min(s[0], s[1]) >= 4 )
      {
         g.setColor(Color.GRAY);
         for( int x = 0; x <= mFrameWidth; x++ )
            g.draw(t.createTransformedShape(new java.awt.geom.Line2D.Double(x, 0, x, mFrameHeight)));
         for( int y = 0; y <= mFrameHeight; y++ )
            g.draw(t.createTransformedShape(new java.awt.geom.Line2D.Double(0, y, mFrameWidth, y)));
      }
      if( mChipNumberVisible && mChips != null && mChipsWidth > 0 && mChipsHeight > 0 )
      {
         // Frame split into equal chips: a 512 x 256 frame with 2 x 1 chips gives 256 x 256 chips,
         // chip 1 starting at x 256. Entries beyond the chip count are skipped.
         int cw = mFrameWidth / mChipsWidth, ch = mFrameHeight / mChipsHeight;
         for( int i = 0; i < mChips.length && i < mChipsWidth * mChipsHeight; i++ )
         {
            Rectangle r = t.createTransformedShape(new Rectangle(i % mChipsWidth * cw, i / mChipsWidth * ch, cw, ch)).getBounds();
            String text = String.valueOf(mChips[i]);
            // Font a quarter of the chip's smaller screen side, at least 10 points, centred on the
            // chip below.
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(r.width, r.height) / 4)));
            int tw = g.getFontMetrics().stringWidth(text);
            g.setColor(Color.MAGENTA);
            g.drawString(text, r.x + (r.width - tw) / 2, r.y + (r.height + g.getFontMetrics().getAscent()) / 2);
         }
      }
      g.setColor(Color.YELLOW);
      synchronized( mSelections )
      {
         for( Rectangle r : mSelections )
            g.draw(t.createTransformedShape(r).getBounds());
      }
      if( mDragRect != null )
      {
         // Dashed; yellow when the drag will add a selection, white when it will zoom.
         g.setColor(mDragSelects ? Color.YELLOW : Color.WHITE);
         g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f}, 0f));
         g.draw(t.createTransformedShape(mDragRect).getBounds());
      }
      g.dispose();
   }

   private void drawFrame( Graphics2D g, BufferedImage image, AffineTransform t )
   {
      // Bilinear smooths between pixels; nearest neighbour keeps each frame pixel a sharp block.
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, mInterpolation
            ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      g.drawImage(image, t, null);
   }

   /**
    * Saves the shown area as an image, in the format of the file's extension (PNG if unknown).
    * sizeMode (SIZE_*) gives the data area's size; flags (IMAGE_*) add pixel labels, a colour bar
    * and a border around it.
    * @return 0 if saved
    */
   public int saveImage( String fileName, int width, int height, int sizeMode, int flags )
   {
      BufferedImage image = mImage;
      if( image == null )
         return -1;
      // Zoomed rectangle in display pixels, after rotation and mirroring, so the saved area
      // matches what is shown.
      Rectangle z = getDisplayTransform().createTransformedShape(mZoomRect).getBounds();
      // Margins around the data area: 10 on each side for the border, plus 40 on the left and 16
      // below for labels, and 70 on the right for the colour bar.
      int pad = (flags & IMAGE_BORDER) != 0 ? 10 : 0;
      int left = pad + ((flags & IMAGE_LABELS) != 0 ? 40 : 0);
      int bottom = pad + ((flags & IMAGE_LABELS) != 0 ? 16 : 0);
      int right = pad + ((flags & IMAGE_COLORBAR) != 0 ? 70 : 0);
      // SIZE_CUSTOM_DATA, like any mode not tested below, uses width and height as given.
      int dw = width, dh = height;
      if( sizeMode == SIZE_DATA )
      {
         dw = z.width;
         dh = z.height;
      }
      else if( sizeMode == SIZE_WINDOW )
      {
         dw = getPicureSize().width;
         dh = getPicureSize().height;
      }
      else if( sizeMode == SIZE_CUSTOM_TOTAL )
      {
         // For example, 600 x 400 with all flags gives left 50, right 80, top 10 and bottom 26,
         // leaving a 470 x 364 data area.
         dw = width - left - right;
         dh = height - pad - bottom;
      }
      if( dw < 1 || dh < 1 )
         return -1;
      BufferedImage out = new BufferedImage(left + dw + right, pad + dh + bottom, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = out.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, out.getWidth(), out.getHeight());
      AffineTransform t = AffineTransform.getTranslateInstance(left, pad);
      // Maps the zoomed display rectangle onto the data area, scaling each axis on its own, so the
      // aspect ratio follows dw and dh.
      t.scale(dw / (double) z.width, dh / (double) z.height);
      t.translate(-z.x, -z.y);
      t.concatenate(getDisplayTransform());
      // Clipped to the data area so interpolated pixels stay out of the margins; translating back
      // lets t keep output-image coordinates.
      Graphics2D gd = (Graphics2D) g.create(left, pad, dw, dh);
      gd.translate(-left, -pad);
      drawFrame(gd, image, t);
      gd.dispose();
      g.setColor(Color.BLACK);
      if( (flags & IMAGE_BORDER) != 0 )
         g.drawRect(left - 1, pad - 1, dw + 1, dh + 1);
      if( (flags & IMAGE_LABELS) != 0 )
      {
         int a = g.getFontMetrics().getAscent();
         // Edges of the zoomed area in display pixels: the x range under the data, and the y range
         // to its left from top to bottom.
         g.drawString(String.valueOf(z.x), left, pad + dh + a + 2);
         String s = String.valueOf(z.x + z.width);
         g.drawString(s, left + dw - g.getFontMetrics().stringWidth(s), pad + dh + a + 2);
         g.drawString(String.valueOf(z.y), left - 4 - g.getFontMetrics().stringWidth(String.valueOf(z.y)), pad + a);
         s = String.valueOf(z.y + z.height);
         g.drawString(s, left - 4 - g.getFontMetrics().stringWidth(s), pad + dh);
      }
      if( (flags & IMAGE_COLORBAR) != 0 )
      {
         int[] palette = ColorMap.getPalette(mColorMap);
         int x = left + dw + 10;
         for( int y = 0; y < dh; y++ )
         {
            // Top row gets palette entry 255 (the maximum) and the bottom row entry 0; with dh
            // 256, row y gets 255 - y.
            g.setColor(new Color(palette[dh > 1 ? 255 - y * 255 / (dh - 1) : 255]));
            g.drawLine(x, pad + y, x + 14, pad + y);
         }
         g.setColor(Color.BLACK);
         g.drawString(String.format("%.4g", mMax), x + 18, pad + g.getFontMetrics().getAscent());
         g.drawString(String.format("%.4g", mMin), x + 18, pad + dh);
      }
      g.dispose();
      return Plot2D.writeImage(out, fileName) ? 0 : -1;
   }

   //--------------------------------------------------------------------------------------------
   // View settings

   /** Rotation clockwise in degrees: 0, 90, 180 or 270. */
   public void setRotation( int degrees )
   {
      // Whole quarter turns only, normalised into 0..270: -90 gives ((-1 % 4) + 4) % 4 = 3, so
      // 270; 450 gives 90; 100 is truncated to 90. Nothing is repainted until updatePicture.
      mRotation = ((degrees / 90) % 4 + 4) % 4 * 90;
   }

   /** Mirrored left to right (before the rotation). */
   public void setMirrored( boolean mirrored )
   {
      mMirrored = mirrored;
   }

   public void setGridVisible( boolean visible )
   {
      mGridVisible = visible;
      repaint();
   }

   public void setInterpolation( boolean on )
   {
      mInterpolation = on;
      repaint();
   }

   public boolean getInterpolation()
   {
      return mInterpolation;
   }

   public void setChipNumbers( int[] chips, int width, int height )
   {
      mChips = chips;
      mChipsWidth = width;
      mChipsHeight = height;
      repaint();
   }

   public void setChipNumberVisible( boolean visible )
   {
      mChipNumberVisible = visible;
      repaint();
   }

   /** Screen pixels per frame pixel, the zoomed rectangle kept; 0 fits it to the view again. */
   public void setZoom( double zoom )
   {
      // Negative zooms count as 0, which means fit.
      mZoom = Math.max(0, zoom);
      updatePicture();
   }

   public double getZoomFactorX()
   {
      return getScale()[0];
   }

   public double getZoomFactorY()
   {
      return getScale()[1];
   }

   public boolean isZoomed()
   {
      // Compared with the full frame, so zooming into the whole frame counts as not zoomed.
      return !mZoomRect.equals(new Rectangle(0, 0, mFrameWidth, mFrameHeight));
   }

   public Rectangle getZoomedRect()
   {
      return new Rectangle(mZoomRect);
   }

   /** Size of the area the picture is seen in. */
   public Dimension getPicureSize()
   {
      JViewport viewport = getViewport();
      // Inside a viewport this is the visible extent, not the panel's possibly larger size.
      return viewport != null ? viewport.getExtentSize() : getSize();
   }

   public boolean isScrollBarsVisible()
   {
      JViewport viewport = getViewport();
      if( viewport == null || !(viewport.getParent() instanceof JScrollPane) )
         return false;
      JScrollPane pane = (JScrollPane) viewport.getParent();
      return pane.getHorizontalScrollBar().isVisible() || pane.getVerticalScrollBar().isVisible();
   }

   /** Scrolls the view to the zoomed rectangle. */
   public void scrollToZoomedRect()
   {
      JViewport viewport = getViewport();
      if( viewport == null )
         return;
      double[] s = getScale();
      // Scroll position is the zoomed rectangle's top-left in scaled display pixels, clamped to
      // [0, view - extent]; scale 2 with the rectangle at x 100, view 1600 and extent 400 gives
      // 200.
      Rectangle r = getDisplayTransform().createTransformedShape(mZoomRect).getBounds();
      Dimension view = getPreferredSize(), extent = viewport.getExtentSize();
      viewport.setViewPosition(new Point(
            (int) Math.max(0, Math.min(view.width - extent.width, Math.round(r.x * s[0]))),
            (int) Math.max(0, Math.min(view.height - extent.height, Math.round(r.y * s[1])))));
   }

   public List<Rectangle> getSelectedRects()
   {
      synchronized( mSelections )
      {
         // A new list, so callers may iterate it while the mouse adds selections.
         return new ArrayList<Rectangle>(mSelections);
      }
   }

   public void setPictureName( String name )
   {
      String old = mPictureName;
      mPictureName = name;
      firePropertyChange("pictureName", old, name);
   }

   public String getPictureName()
   {
      return mPictureName;
   }

   /** Index of the picture in its panel, the subframe it shows. */
   public int getPictureID()
   {
      return mPictureID;
   }

   void setPictureID( int id )
   {
      mPictureID = id;
   }

   void setMouseEnabled( boolean enabled )
   {
      mMouseEnabled = enabled;
   }

   public void setPictureObserver( JMpxPictureObserverInterface observer )
   {
      mObserver = observer;
   }

   @Override
   public String getToolTipText( MouseEvent e )
   {
      Point p = toFrame(e.getPoint(), false);
      // The observer supplies all tool text; there is none outside the frame or without an
      // observer.
      return p != null && mObserver != null ? mObserver.getToolTip(this, p) : null;
   }

   //--------------------------------------------------------------------------------------------
   // Size and scrolling

   @Override
   public Dimension getPreferredSize()
   {
      if( isPreferredSizeSet() )
         return super.getPreferredSize();
      Dimension d = getDisplaySize();
      double[] s = getScale();
      if( getViewport() == null )
      {
         // Outside a viewport, a fixed zoom gives the zoomed rectangle times the zoom, rounded up;
         // fitting gives the unscaled display size.
         Rectangle z = getDisplayTransform().createTransformedShape(mZoomRect).getBounds();
         return mZoom > 0 ? new Dimension((int) Math.ceil(z.width * mZoom), (int) Math.ceil(z.height * mZoom)) : d;
      }
      // In a viewport the whole frame is laid out at the current scale, and scrolling reaches the
      // zoomed part.
      return new Dimension((int) Math.round(d.width * s[0]), (int) Math.round(d.height * s[1]));
   }

   /** In a viewport, the fitted size follows the viewport's. */
   @Override
   public void addNotify()
   {
      super.addNotify();
      JViewport viewport = getViewport();
      if( viewport != null )
      {
         // Removed first, so adding the panel again does not register the listener twice.
         viewport.removeComponentListener(mViewportListener);
         viewport.addComponentListener(mViewportListener);
      }
   }

   public Dimension getPreferredScrollableViewportSize()
   {
      Dimension d = getDisplaySize();
      // The initial view asks for the frame at the fixed zoom, or at one screen pixel per frame
      // pixel when fitting.
      double zoom = mZoom > 0 ? mZoom : 1;
      return new Dimension((int) Math.ceil(d.width * zoom), (int) Math.ceil(d.height * zoom));
   }

   public int getScrollableUnitIncrement( Rectangle visible, int orientation, int direction )
   {
      return 10;
   }

   public int getScrollableBlockIncrement( Rectangle visible, int orientation, int direction )
   {
      return orientation == javax.swing.SwingConstants.HORIZONTAL ? visible.width : visible.height;
   }

   public boolean getScrollableTracksViewportWidth()
   {
      // Only unzoomed fitting follows the viewport's width, which avoids scroll bars; a zoom
      // rectangle or fixed zoom makes the panel scrollable.
      return mZoom == 0 && !isZoomed();
   }

   public boolean getScrollableTracksViewportHeight()
   {
      return mZoom == 0 && !isZoomed();
   }

   //--------------------------------------------------------------------------------------------
   // Internals

   private JViewport getViewport()
   {
      return getParent() instanceof JViewport ? (JViewport) getParent() : null;
   }

   /** Frame pixels to display pixels: mirroring, then the rotation. */
   private AffineTransform getDisplayTransform()
   {
      AffineTransform t = new AffineTransform();
      int w = mFrameWidth, h = mFrameHeight;
      // Clockwise 90: (x, y) goes to (h - y, x), so the frame's top-left corner lands at the top
      // right of the display.
      if( mRotation == 90 )
         t.setTransform(0, 1, -1, 0, h, 0);
      else if( mRotation == 180 )
         t.setTransform(-1, 0, 0, -1, w, h);
      else if( mRotation == 270 )
         t.setTransform(0, -1, 1, 0, 0, w);
      // Concatenated, so mirroring x to w - x acts on the frame point before the rotation.
      if( mMirrored )
         t.concatenate(new AffineTransform(-1, 0, 0, 1, w, 0));
      return t;
   }

   private Dimension getDisplaySize()
   {
      boolean turned = mRotation == 90 || mRotation == 270;
      return new Dimension(turned ? mFrameHeight : mFrameWidth, turned ? mFrameWidth : mFrameHeight);
   }

   /** Screen pixels per display pixel, {x, y}. */
   private double[] getScale()
   {
      Rectangle z = getDisplayTransform().createTransformedShape(mZoomRect).getBounds();
      Dimension view = getPicureSize();
      // A fixed zoom, an empty rectangle or an unlaid view give the same scale on both axes; the
      // last two give 1.
      if( mZoom > 0 || z.isEmpty() || view.width <= 0 || view.height <= 0 )
         return new double[] {mZoom > 0 ? mZoom : 1, mZoom > 0 ? mZoom : 1};
      // Fitting stretches each axis on its own: a 400 x 300 zoomed area in an 800 x 450 view gives
      // 2 x 1.5.
      return new double[] {view.width / (double) z.width, view.height / (double) z.height};
   }

   /** Where display pixel (0, 0) is on the component. */
   private Point2D getOrigin( double[] s )
   {
      // In a viewport the panel holds the whole frame from (0, 0); outside one, it is shifted so
      // the zoomed rectangle's corner sits at the panel's corner.
      if( getViewport() != null )
         return new Point2D.Double();
      Rectangle z = getDisplayTransform().createTransformedShape(mZoomRect).getBounds();
      return new Point2D.Double(-z.x * s[0], -z.y * s[1]);
   }

   /** The frame pixel at a component point; clamped to the frame, or null outside it. */
   private Point toFrame( Point p, boolean clamp )
   {
      if( mImage == null )
         return null;
      double[] s = getScale();
      Point2D o = getOrigin(s);
      // Undoes the origin and scale, then the display transform: scale 2 at origin 0 with no
      // rotation maps component (5, 7) to display (2.5, 3.5), then to frame (2, 3).
      Point2D d = new Point2D.Double((p.x - o.getX()) / s[0], (p.y - o.getY()) / s[1]);
      try
      {
         Point2D f = getDisplayTransform().inverseTransform(d, null);
         // Floor instead of a cast, so points just left of or above the frame give -1 and fall
         // outside.
         int x = (int) Math.floor(f.getX()), y = (int) Math.floor(f.getY());
         if( x >= 0 && y >= 0 && x < mFrameWidth && y < mFrameHeight )
            return new Point(x, y);
         if( !clamp )
            return null;
         // Clamping keeps drags and popups that leave the frame on its edge pixels.
         return new Point(Math.max(0, Math.min(mFrameWidth - 1, x)), Math.max(0, Math.min(mFrameHeight - 1, y)));
      }
      catch( NoninvertibleTransformException e )
      {
         return null;
      }
   }

   private void onMousePressed( MouseEvent e )
   {
      if( !mMouseEnabled || mImage == null )
         return;
      // Checked on both press and release, because platforms differ in which event is the popup
      // trigger.
      if( e.isPopupTrigger() )
      {
         showPopup(e);
         return;
      }
      if( SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 )
      {
         if( e.isShiftDown() || e.isControlDown() )
         {
            synchronized( mSelections )
            {
               mSelections.clear();
            }
            repaint();
            if( mObserver != null )
               mObserver.rectanglesChanged(this, getSelectedRects());
         }
         else
            zoomTo(new Rectangle(0, 0, mFrameWidth, mFrameHeight));
         return;
      }
      // Only a left press inside the frame starts a drag.
      mDragStart = SwingUtilities.isLeftMouseButton(e) ? toFrame(e.getPoint(), false) : null;
      mDragSelects = e.isShiftDown() || e.isControlDown();
   }

   private void onMouseDragged( MouseEvent e )
   {
      if( mDragStart == null )
         return;
      Point p = toFrame(e.getPoint(), true);
      // Covers both end pixels: start (3, 4) dragged to (1, 6) gives x 1, y 4, 3 x 3.
      mDragRect = new Rectangle(Math.min(p.x, mDragStart.x), Math.min(p.y, mDragStart.y),
            Math.abs(p.x - mDragStart.x) + 1, Math.abs(p.y - mDragStart.y) + 1);
      if( mObserver != null )
      {
         // Only selections are reported while they grow; a zoom is reported at release.
         if( mDragSelects )
            mObserver.rectangleResizing(new Rectangle(mDragRect));
         mObserver.coordinatesChanged(this, p);
      }
      repaint();
   }

   private void onMouseReleased( MouseEvent e )
   {
      if( !mMouseEnabled || mImage == null )
         return;
      if( e.isPopupTrigger() )
      {
         showPopup(e);
         return;
      }
      // Drag state is cleared before acting, so the next press starts clean.
      Rectangle rect = mDragRect;
      Point start = mDragStart;
      mDragStart = null;
      mDragRect = null;
      // A 1 x 1 rectangle means the drag never left the pressed pixel, so it counts as a click.
      // Only left presses set the start, so only left clicks reach onClick.
      if( rect != null && (rect.width > 1 || rect.height > 1) )
      {
         if( mDragSelects )
         {
            synchronized( mSelections )
            {
               mSelections.add(rect);
            }
            repaint();
            if( mObserver != null )
               mObserver.rectanglesChanged(this, getSelectedRects());
         }
         else
            zoomTo(rect);
      }
      else if( start != null && mObserver != null )
         mObserver.onClick(this, start, e.getButton());
      // Removes the dashed rectangle from the screen.
      repaint();
   }

   private void showPopup( MouseEvent e )
   {
      // Clamped, so p is never null here while an image exists; both callers check for one.
      Point p = toFrame(e.getPoint(), true);
      if( mObserver != null )
         mObserver.popupMenuActivated(this, getSelectedRects(), p.x, p.y);
   }

   private void zoomTo( Rectangle rect )
   {
      // Clipped to the frame; a rectangle wholly outside it gives an empty zoom rectangle, which
      // getScale treats as scale 1.
      mZoomRect = rect.intersection(new Rectangle(0, 0, mFrameWidth, mFrameHeight));
      // Zooming returns to fit mode, so the zoomed rectangle fills the view.
      mZoom = 0;
      updatePicture();
      // Deferred until revalidation has resized the panel; scrolling earlier would clamp against
      // the old size.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            scrollToZoomedRect();
         }
      });
      if( mObserver != null )
         mObserver.zoomChanged(this, new Rectangle(mZoomRect));
   }
}
