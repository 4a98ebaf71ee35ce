/*
 * Draws lines held in numbered layers onto a child canvas, with a bar of buttons above it. Every
 * setter ends in changed(), which repaints unless auto repaint is off. Painting calls drawPlot:
 * getRanges gives the shown ranges, getPlotArea gives the axes rectangle, and a single affine
 * transform maps values to pixels. User zooms, from the buttons or a mouse drag, go through
 * setUserRanges, which pushes the previous ranges and auto flags onto a history that Back pops.
 * Line edits and painting synchronize on mLayers, so lines may be changed while the plot paints.
 */
package cz.renvelin.pixelman.shared.plot2D;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Plot of lines kept in layers (a layer holds lines, drawn in the layers' order), with axes,
 * axis names, a title and an optional grid. Each axis has a range set by the caller or, with auto
 * range, taken from the data (the Y range from the points inside the X range); an end fixed by
 * fixAxisRanges keeps its set value. Dragging a rectangle with the mouse zooms into it (Y only
 * when Y is not auto ranged); the buttons zoom, go back, fit the data, switch the grid and save
 * the plot. In a scroll pane it fits the view.
 */
public class Plot2D extends JPanel implements Scrollable
{
   /** Line styles: thin bars from 0, bars as wide as the point spacing, lines between points. */
   public static final int STYLE_SLIM = 1, STYLE_NORMAL = 2, STYLE_LINE = 3;
   /** Buttons of setVisibleButtons, as bits. */
   public static final int BUTTON_ZOOM_IN_X = 1, BUTTON_ZOOM_OUT_X = 2, BUTTON_ZOOM_IN_Y = 4,
         BUTTON_ZOOM_OUT_Y = 8, BUTTON_AUTO_RANGE = 16, BUTTON_GRID = 32, BUTTON_BACK = 64,
         BUTTON_SAVE = 128;
   /** Callback type: the user changed the X range. */
   public static final int CALLBACK_RANGE_X = 0;

   /**
    * Palette for lines without their own color, handed out in drawing order across all layers and
    * repeating after seven.
    */
   private static final Color[] LINE_COLORS = {Color.BLUE, Color.RED, new Color(0, 150, 0),
         Color.MAGENTA, Color.ORANGE, Color.CYAN.darker(), Color.BLACK};
   /**
    * Button i gets bit 1 << i, so this order must match the BUTTON_* constants.
    */
   private static final String[] BUTTON_TEXTS = {"X+", "X-", "Y+", "Y-", "Auto", "Grid", "Back",
         "Save"};

   private final List<List<PlotLine>> mLayers = new ArrayList<List<PlotLine>>();
   /**
    * Parallel to mLayers, one entry per layer; 0 means the layer uses mDefLineStyle.
    */
   private final List<Integer> mLayerStyles = new ArrayList<Integer>();
   private int mDefLineStyle = STYLE_LINE;
   /**
    * The set ranges {minX, maxX, minY, maxY}. Auto range works on a copy in getRanges, so these
    * keep their set values, which fixed ends still use.
    */
   private double[] mRange = {0, 1, 0, 1};
   private boolean mAutoRangeX = true;
   private boolean mAutoRangeY = true;
   /**
    * Same index order as mRange; true keeps that end at its set value.
    */
   private boolean[] mFixed = new boolean[4];
   private String mAxisXName = "";
   private String mAxisYName = "";
   private String mTitle = "";
   private boolean mShowGrid = false;
   private boolean mAutoRepaint = true;
   private Plot2DInterface mCallback = null;
   /**
    * Entries are {copy of mRange, auto X, auto Y}. Push and poll both work at the head, so Back
    * undoes the latest change first.
    */
   private final Deque<Object[]> mHistory = new ArrayDeque<Object[]>();
   private final JPanel mButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
   private final JButton[] mButtonList = new JButton[BUTTON_TEXTS.length];
   private final JComponent mCanvas;
   /**
    * Both stay null except during a drag; while set, drawPlot outlines the rectangle between them.
    */
   private java.awt.Point mDragStart = null;
   private java.awt.Point mDragEnd = null;

   /** A plot with layerCount empty layers. */
   public Plot2D( int layerCount )
   {
      super(new BorderLayout());
      // Creates layers 0..layerCount-1 now; higher layer numbers passed later create further
      // layers on demand.
      for( int i = 0; i < layerCount; i++ )
         getLayer(i);
      mCanvas = new JComponent()
      {
         @Override
         protected void paintComponent( Graphics g )
         {
            // Draws on a copy so the hints and colors drawPlot sets don't stay on the Graphics
            // Swing passed in.
            Graphics2D g2 = (Graphics2D) g.create();
            drawPlot(g2, getWidth(), getHeight());
            g2.dispose();
         }
      };
      MouseAdapter mouse = new MouseAdapter()
      {
         @Override
         public void mousePressed( MouseEvent e )
         {
            mDragStart = e.getPoint();
         }

         @Override
         public void mouseDragged( MouseEvent e )
         {
            mDragEnd = e.getPoint();
            // Repaints on each drag step so the outlined rectangle follows the mouse.
            mCanvas.repaint();
         }

         @Override
         public void mouseReleased( MouseEvent e )
         {
            // Only a drag wider than 3 pixels zooms; a click or a purely vertical drag just clears
            // the drag.
            if( mDragStart != null && mDragEnd != null && Math.abs(mDragEnd.x - mDragStart.x) > 3 )
               zoomToDrag();
            mDragStart = null;
            mDragEnd = null;
            mCanvas.repaint();
         }
      };
      mCanvas.addMouseListener(mouse);
      mCanvas.addMouseMotionListener(mouse);
      for( int i = 0; i < mButtonList.length; i++ )
      {
         // For example i = 6 gives bit 64, BUTTON_BACK, the text "Back".
         final int bit = 1 << i;
         mButtonList[i] = new JButton(BUTTON_TEXTS[i]);
         mButtonList[i].setMargin(new java.awt.Insets(0, 3, 0, 3));
         mButtonList[i].addActionListener(e -> onButton(bit));
         mButtons.add(mButtonList[i]);
      }
      add(mButtons, BorderLayout.NORTH);
      add(mCanvas, BorderLayout.CENTER);
      // The panel's preferred size is this plus the button bar.
      mCanvas.setPreferredSize(new java.awt.Dimension(300, 150));
   }

   public java.awt.Dimension getPreferredScrollableViewportSize()
   {
      return getPreferredSize();
   }

   public int getScrollableUnitIncrement( Rectangle visible, int orientation, int direction )
   {
      return 10;
   }

   public int getScrollableBlockIncrement( Rectangle visible, int orientation, int direction )
   {
      return 10;
   }

   public boolean getScrollableTracksViewportWidth()
   {
      // Tracking both viewport sizes makes a scroll pane stretch the plot to its view instead of
      // scrolling it.
      return true;
   }

   public boolean getScrollableTracksViewportHeight()
   {
      return true;
   }

   //--------------------------------------------------------------------------------------------
   // Lines

   /** Adds a line of n points: x from start by step, y from data. */
   public void addLine( double start, double step, int n, double[] data, int layer )
   {
      PlotLine line = new PlotLine();
      // Takes min(n, data.length) points, so null data adds an empty line. Example: start 10, step
      // 0.5, data {1, 2, 3}, n 5 gives (10,1), (10.5,2), (11,3).
      for( int i = 0; data != null && i < Math.min(n, data.length); i++ )
         line.data.add(new Point(start + i * step, data[i]));
      addLine(line, layer);
   }

   public void addLine( PlotLine line, int layer )
   {
      // Same lock as painting.
      synchronized( mLayers )
      {
         getLayer(layer).add(line);
      }
      changed();
   }

   /** Adds a line with no points, for addPoint. */
   public void addEmptyLine( int layer )
   {
      addLine(new PlotLine(), layer);
   }

   /** Appends a point to a line; does nothing if there is no such line. */
   public void addPoint( double x, double y, int line, int layer, boolean repaint )
   {
      synchronized( mLayers )
      {
         List<PlotLine> lines = getLayer(layer);
         // A missing line is ignored, though getLayer still creates the layer.
         if( line < 0 || line >= lines.size() )
            return;
         lines.get(line).data.add(new Point(x, y));
      }
      // Passing false lets a caller append many points and repaint once at the end.
      if( repaint )
         changed();
   }

   public int getLineCount( int layer )
   {
      synchronized( mLayers )
      {
         return getLayer(layer).size();
      }
   }

   /** Removes a line if it exists. */
   public void deleteLine( int line, int layer )
   {
      synchronized( mLayers )
      {
         List<PlotLine> lines = getLayer(layer);
         if( line >= 0 && line < lines.size() )
            lines.remove(line);
      }
      changed();
   }

   public void clearAllLayers()
   {
      synchronized( mLayers )
      {
         for( List<PlotLine> lines : mLayers )
            lines.clear();
      }
      changed();
   }

   public void setlineColor( Color color, int line, int layer )
   {
      synchronized( mLayers )
      {
         List<PlotLine> lines = getLayer(layer);
         if( line >= 0 && line < lines.size() )
            lines.get(line).mColor = color;
      }
      changed();
   }

   /** Style (STYLE_*) of the lines of a layer. */
   public void setLineStyle( int style, int layer )
   {
      synchronized( mLayers )
      {
         // getLayer grows the style list to cover the layer before set.
         getLayer(layer);
         mLayerStyles.set(layer, style);
      }
      changed();
   }

   /** Style of the layers with no style of their own. */
   public void setDefLineStyle( int style )
   {
      mDefLineStyle = style;
      changed();
   }

   //--------------------------------------------------------------------------------------------
   // Ranges

   /** Sets the X range and ends the X auto range. */
   public void setRangeX( double from, double to )
   {
      mRange[0] = from;
      mRange[1] = to;
      // Stored as given; mFixed only matters for auto range and zoom.
      mAutoRangeX = false;
      changed();
   }

   /** Sets the Y range and ends the Y auto range. */
   public void setRangeY( double from, double to )
   {
      mRange[2] = from;
      mRange[3] = to;
      mAutoRangeY = false;
      changed();
   }

   public void setRange( double fromX, double toX, double fromY, double toY )
   {
      setRangeX(fromX, toX);
      setRangeY(fromY, toY);
   }

   /** The X range shown: x = from, y = to. */
   public Point getRangeX()
   {
      // Includes auto-ranged values, so it is the range on screen rather than the set one.
      double[] r = getRanges();
      return new Point(r[0], r[1]);
   }

   public void setAutoRangeX( boolean auto )
   {
      mAutoRangeX = auto;
      changed();
   }

   public void setAutoRangeY( boolean auto )
   {
      mAutoRangeY = auto;
      changed();
   }

   /** Ends that keep their set value under auto range and zoom. */
   public void fixAxisRanges( boolean minX, boolean maxX, boolean minY, boolean maxY )
   {
      // Order minX, maxX, minY, maxY, as in mRange.
      mFixed = new boolean[] {minX, maxX, minY, maxY};
      changed();
   }

   //--------------------------------------------------------------------------------------------
   // Look

   public void setAxisXName( String name )
   {
      // Null is kept as "", so measuring and drawing never meet null.
      mAxisXName = name != null ? name : "";
      changed();
   }

   public void setAxisYName( String name )
   {
      mAxisYName = name != null ? name : "";
      changed();
   }

   public void setAxisNames( String xName, String yName )
   {
      setAxisXName(xName);
      setAxisYName(yName);
   }

   public void setGraphTitle( String title )
   {
      mTitle = title != null ? title : "";
      changed();
   }

   public void setShowGrid( boolean show )
   {
      mShowGrid = show;
      changed();
   }

   /** Shows or hides the buttons given as BUTTON_* bits. */
   public void setVisibleButtons( int buttons, boolean visible )
   {
      for( int i = 0; i < mButtonList.length; i++ )
         if( (buttons & (1 << i)) != 0 )
            mButtonList[i].setVisible(visible);
      // The whole bar is hidden when no button is visible, so it takes no room.
      boolean any = false;
      for( JButton b : mButtonList )
         any |= b.isVisible();
      mButtons.setVisible(any);
      revalidate();
   }

   /** While off, changes don't repaint the plot; turning it on repaints it. */
   public void setAutoRepaint( boolean autoRepaint )
   {
      mAutoRepaint = autoRepaint;
      // changed() repaints now if auto repaint was just turned on.
      changed();
   }

   public void setCallbackInterface( Plot2DInterface callback )
   {
      mCallback = callback;
   }

   /**
    * Saves the plot as an image of the plot's size (640x480 if it has none); the format follows
    * the file's extension, PNG when it names none known.
    */
   public boolean savePlotToFile( String fileName )
   {
      // Uses the canvas size, falls back to the panel size, then to 640x480.
      int w = mCanvas.getWidth() > 0 ? mCanvas.getWidth() : getWidth();
      int h = mCanvas.getHeight() > 0 ? mCanvas.getHeight() : getHeight();
      if( w <= 0 || h <= 0 )
      {
         w = 640;
         h = 480;
      }
      // No alpha channel; drawPlot fills the image white first.
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      drawPlot(g, w, h);
      g.dispose();
      return writeImage(image, fileName);
   }

   /** Writes an image in the format of the file's extension (PNG if unknown). */
   public static boolean writeImage( BufferedImage image, String fileName )
   {
      int dot = fileName.lastIndexOf('.');
      // "plot.PNG" gives "png"; a name without a dot gives an empty extension.
      String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
      // An empty or unknown extension is written as PNG, under the name as given.
      if( !ImageIO.getImageWritersBySuffix(ext).hasNext() )
         ext = "png";
      try
      {
         return ImageIO.write(image, ext, new File(fileName));
      }
      catch( IOException e )
      {
         // Write errors return false; ImageIO.write itself returns false when it finds no writer.
         return false;
      }
   }

   //--------------------------------------------------------------------------------------------
   // Internals

   private List<PlotLine> getLayer( int layer )
   {
      // Both lists grow together, so a layer's index is also the index of its style.
      while( mLayers.size() <= layer )
      {
         mLayers.add(new ArrayList<PlotLine>());
         mLayerStyles.add(0);
      }
      return mLayers.get(layer);
   }

   private void changed()
   {
      if( mAutoRepaint )
         repaint();
   }

   private int getStyle( int layer )
   {
      // A style of 0 falls back to the default style.
      int style = mLayerStyles.get(layer);
      return style != 0 ? style : mDefLineStyle;
   }

   /** The ranges shown {minX, maxX, minY, maxY}. */
   private double[] getRanges()
   {
      // Works on a copy, so auto ranges never overwrite the set values.
      double[] r = mRange.clone();
      synchronized( mLayers )
      {
         if( mAutoRangeX )
         {
            // Starts inverted; if no point is found it stays so, and setAuto keeps the set range.
            double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE};
            for( int layer = 0; layer < mLayers.size(); layer++ )
               for( PlotLine line : mLayers.get(layer) )
               {
                  int n = line.data.size();
                  for( int i = 0; i < n; i++ )
                  {
                     double x = ((Point) line.data.get(i)).x;
                     b[0] = Math.min(b[0], x);
                     b[1] = Math.max(b[1], x);
                  }
                  // a bar reaches to the next point: the last one is as wide as the one before
                  if( getStyle(layer) == STYLE_NORMAL && n > 1 )
                     b[1] += ((Point) line.data.get(n - 1)).x - ((Point) line.data.get(n - 2)).x;
               }
            // Example: STYLE_NORMAL points at x 0, 1, 2 give an X range of 0..3.
            setAuto(r, 0, b);
         }
         if( mAutoRangeY )
         {
            double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE};
            for( int layer = 0; layer < mLayers.size(); layer++ )
               for( PlotLine line : mLayers.get(layer) )
               {
                  for( Object o : line.data )
                  {
                     Point p = (Point) o;
                     // Only points inside the shown X range count, using the X range just
                     // computed. Zooming X therefore refits Y to the visible part.
                     if( p.x < r[0] || p.x > r[1] )
                        continue;
                     b[0] = Math.min(b[0], p.y);
                     b[1] = Math.max(b[1], p.y);
                  }
                  // Bar styles draw from 0, so 0 is taken into the Y range. For example, bars with
                  // y 3..7 give 0..7.
                  if( getStyle(layer) != STYLE_LINE && !line.data.isEmpty() )
                     b[0] = Math.min(b[0], 0);
               }
            setAuto(r, 2, b);
         }
      }
      // An empty, reversed or NaN range (the > test fails) becomes one unit wide. A single y of 3
      // gives 2.5..3.5; 5..2 gives 4.5..5.5.
      for( int i = 0; i < 4; i += 2 )
         if( !(r[i + 1] > r[i]) )
         {
            r[i] -= 0.5;
            r[i + 1] = r[i] + 1;
         }
      return r;
   }

   private void setAuto( double[] r, int i, double[] bounds )
   {
      // Inverted bounds mean no data, so the range stays as set.
      if( bounds[0] > bounds[1] )
         return;
      // A fixed end keeps its value from mRange.
      if( !mFixed[i] )
         r[i] = bounds[0];
      if( !mFixed[i + 1] )
         r[i + 1] = bounds[1];
   }

   /** Sets the shown ranges of the axes given as fixed ones, keeping the current ones for Back. */
   private void setUserRanges( double[] r, boolean setX, boolean setY )
   {
      // The state before the change is saved for Back.
      mHistory.push(new Object[] {mRange.clone(), mAutoRangeX, mAutoRangeY});
      // Index range: X only gives 0..1, Y only 2..3, both 0..3.
      for( int i = setX ? 0 : 2; i < (setY ? 4 : 2); i++ )
         if( !mFixed[i] )
            mRange[i] = r[i];
      // Auto range is switched off only for the axes that were set.
      mAutoRangeX &= !setX;
      mAutoRangeY &= !setY;
      changed();
      // Only X changes reach the callback; a Y-only zoom doesn't call it.
      if( setX && mCallback != null )
         mCallback.callback(CALLBACK_RANGE_X);
   }

   private void onButton( int bit )
   {
      // Starts from the shown ranges, so zooming an auto-ranged axis begins from what is on
      // screen.
      double[] r = getRanges();
      switch( bit )
      {
         case BUTTON_ZOOM_IN_X:
         case BUTTON_ZOOM_OUT_X:
         case BUTTON_ZOOM_IN_Y:
         case BUTTON_ZOOM_OUT_Y:
            // Bits 1 and 2 zoom X (index 0), bits 4 and 8 zoom Y (index 2).
            int i = bit <= BUTTON_ZOOM_OUT_X ? 0 : 2;
            // Zooming in keeps half the span and zooming out doubles it. For 0..10, middle 5: in
            // gives half 2.5, so 2.5..7.5; out gives half 10, so -5..15.
            double half = (r[i + 1] - r[i]) * (bit == BUTTON_ZOOM_IN_X || bit == BUTTON_ZOOM_IN_Y ? 0.25 : 1);
            double middle = (r[i] + r[i + 1]) / 2;
            r[i] = middle - half;
            r[i + 1] = middle + half;
            setUserRanges(r, i == 0, i == 2);
            break;
         case BUTTON_AUTO_RANGE:
            // Auto is saved in the history too, so Back returns to the previous set range.
            mHistory.push(new Object[] {mRange.clone(), mAutoRangeX, mAutoRangeY});
            mAutoRangeX = true;
            mAutoRangeY = true;
            changed();
            if( mCallback != null )
               mCallback.callback(CALLBACK_RANGE_X);
            break;
         case BUTTON_GRID:
            setShowGrid(!mShowGrid);
            break;
         case BUTTON_BACK:
            // Null when the history is empty, so Back does nothing then.
            Object[] last = mHistory.poll();
            if( last == null )
               return;
            // The array saved at push time becomes mRange again.
            mRange = (double[]) last[0];
            mAutoRangeX = (Boolean) last[1];
            mAutoRangeY = (Boolean) last[2];
            changed();
            if( mCallback != null )
               mCallback.callback(CALLBACK_RANGE_X);
            break;
         case BUTTON_SAVE:
            JFileChooser chooser = new JFileChooser();
            // Saves only when the user approves the dialog; the save result is not reported.
            if( chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
               savePlotToFile(chooser.getSelectedFile().getPath());
            break;
         default:
            break;
      }
   }

   /** Zooms into the dragged rectangle: X, and Y when it is not auto ranged. */
   private void zoomToDrag()
   {
      // Uses the same ranges and area as drawPlot at the current size, so pixel positions map back
      // to values.
      double[] r = getRanges();
      Rectangle area = getPlotArea(mCanvas.getFontMetrics(mCanvas.getFont()), mCanvas.getWidth(),
            mCanvas.getHeight(), r);
      // Value per pixel. Example: X range 0..100 over a 200-pixel area gives 0.5, and a drag from
      // 40 to 100 pixels right of area.x gives 20..50.
      double sx = (r[1] - r[0]) / Math.max(area.width, 1);
      double sy = (r[3] - r[2]) / Math.max(area.height, 1);
      // Pixel y grows downward, so Y values are counted up from the area's bottom edge.
      int bottom = area.y + area.height;
      double[] z = {r[0] + (Math.min(mDragStart.x, mDragEnd.x) - area.x) * sx,
            r[0] + (Math.max(mDragStart.x, mDragEnd.x) - area.x) * sx,
            r[2] + (bottom - Math.max(mDragStart.y, mDragEnd.y)) * sy,
            r[2] + (bottom - Math.min(mDragStart.y, mDragEnd.y)) * sy};
      // Y zooms only when it is not auto ranged and the drag is more than 3 pixels tall.
      setUserRanges(z, true, !mAutoRangeY && Math.abs(mDragEnd.y - mDragStart.y) > 3);
   }

   /** The rectangle of the axes, leaving room for the labels, names and title. */
   private Rectangle getPlotArea( FontMetrics fm, int w, int h, double[] r )
   {
      // Without font metrics, 15 pixels of height and 40 pixels per label are assumed.
      int fh = fm != null ? fm.getHeight() : 15;
      int labelWidth = 0;
      // The area is not known yet, so label widths come from ticks spread over the whole height.
      for( double y : ticks(r[2], r[3], Math.max(2, h / 40)) )
         labelWidth = Math.max(labelWidth, fm != null ? fm.stringWidth(format(y, r[3] - r[2])) : 40);
      int left = 8 + labelWidth + (mAxisYName.isEmpty() ? 0 : fh);
      int top = 8 + (mTitle.isEmpty() ? fh / 2 : fh);
      int bottom = 8 + fh + (mAxisXName.isEmpty() ? 0 : fh);
      // Leaves 15 pixels on the right. For very small sizes the width or height can drop below 2,
      // and drawPlot then draws only the background.
      return new Rectangle(left, top, w - left - 15, h - top - bottom);
   }

   /** Draws the whole plot into a w x h area. */
   private void drawPlot( Graphics2D g, int w, int h )
   {
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, w, h);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      FontMetrics fm = g.getFontMetrics();
      double[] r = getRanges();
      Rectangle area = getPlotArea(fm, w, h, r);
      // Too small to draw the axes: only the white background is left.
      if( area.width < 2 || area.height < 2 )
         return;
      AffineTransform t = new AffineTransform();
      // Maps value (x, y) to pixel (area.x + (x - minX) * width / spanX, bottom - (y - minY) *
      // height / spanY). For X 0..10 over area.x 50 and width 200, x = 5 lands at pixel 150.
      t.translate(area.x, area.y + area.height);
      t.scale(area.width / (r[1] - r[0]), -area.height / (r[3] - r[2]));
      t.translate(-r[0], -r[2]);

      // grid, ticks and their labels
      for( double x : ticks(r[0], r[1], Math.max(2, area.width / 80)) )
      {
         // Only the x pixel of the tick value is needed; the y used is the range's minimum.
         int px = (int) Math.round(t.transform(new java.awt.geom.Point2D.Double(x, r[2]), null).getX());
         g.setColor(Color.LIGHT_GRAY);
         // Grid lines are light gray and drawn only when the grid is on; the tick marks and labels
         // are always drawn in black.
         if( mShowGrid )
            g.drawLine(px, area.y, px, area.y + area.height);
         g.setColor(Color.BLACK);
         g.drawLine(px, area.y + area.height, px, area.y + area.height + 4);
         String s = format(x, r[1] - r[0]);
         // Label centered under its tick mark.
         g.drawString(s, px - fm.stringWidth(s) / 2, area.y + area.height + 4 + fm.getAscent());
      }
      for( double y : ticks(r[2], r[3], Math.max(2, area.height / 40)) )
      {
         int py = (int) Math.round(t.transform(new java.awt.geom.Point2D.Double(r[0], y), null).getY());
         g.setColor(Color.LIGHT_GRAY);
         if( mShowGrid )
            g.drawLine(area.x, py, area.x + area.width, py);
         g.setColor(Color.BLACK);
         g.drawLine(area.x - 4, py, area.x, py);
         String s = format(y, r[3] - r[2]);
         // Label right-aligned 6 pixels left of the axis and roughly centered on the tick.
         g.drawString(s, area.x - 6 - fm.stringWidth(s), py + fm.getAscent() / 2);
      }

      // lines, by layers
      Graphics2D gl = (Graphics2D) g.create();
      // Clipping to the area keeps lines outside the range off the labels and margins.
      gl.clip(area);
      synchronized( mLayers )
      {
         // Counts only uncolored lines, so the palette skips lines that have their own color.
         int count = 0;
         for( int layer = 0; layer < mLayers.size(); layer++ )
            for( PlotLine line : mLayers.get(layer) )
            {
               gl.setColor(line.mColor != null ? line.mColor : LINE_COLORS[count++ % LINE_COLORS.length]);
               // Bars start at 0 clamped into the Y range: 2..8 gives 2, -5..5 gives 0, -8..-2
               // gives -2.
               drawLine(gl, t, line, getStyle(layer), Math.max(r[2], Math.min(r[3], 0)));
            }
      }
      gl.dispose();

      // frame, names, title and the zoom being dragged
      g.setColor(Color.BLACK);
      g.drawRect(area.x, area.y, area.width, area.height);
      // Title centered across the full width at the top.
      g.drawString(mTitle, (w - fm.stringWidth(mTitle)) / 2, 4 + fm.getAscent());
      g.drawString(mAxisXName, area.x + (area.width - fm.stringWidth(mAxisXName)) / 2, h - 6);
      if( !mAxisYName.isEmpty() )
      {
         Graphics2D gy = (Graphics2D) g.create();
         // After rotating by -90 degrees, the x coordinate runs up the screen as minus the pixel
         // y, so the name reads bottom to top, centered on the area's height at the left edge.
         gy.rotate(-Math.PI / 2);
         gy.drawString(mAxisYName, -(area.y + (area.height + fm.stringWidth(mAxisYName)) / 2), 4 + fm.getAscent());
         gy.dispose();
      }
      if( mDragStart != null && mDragEnd != null )
      {
         g.setColor(Color.GRAY);
         g.drawRect(Math.min(mDragStart.x, mDragEnd.x), Math.min(mDragStart.y, mDragEnd.y),
               Math.abs(mDragEnd.x - mDragStart.x), Math.abs(mDragEnd.y - mDragStart.y));
      }
   }

   /** Draws one line in a style; base is the Y value the bars start from. */
   private static void drawLine( Graphics2D g, AffineTransform t, PlotLine line, int style, double base )
   {
      int n = line.data.size();
      if( style == STYLE_LINE )
      {
         Path2D.Double path = new Path2D.Double();
         for( int i = 0; i < n; i++ )
         {
            Point p = (Point) line.data.get(i);
            if( i == 0 )
               path.moveTo(p.x, p.y);
            else
               path.lineTo(p.x, p.y);
         }
         g.setStroke(new BasicStroke(1.5f));
         g.draw(t.createTransformedShape(path));
         // A path with only its moveTo draws nothing, so a lone point is marked with a 5-pixel
         // dot.
         if( n == 1 )
         {
            java.awt.geom.Point2D p = t.transform(new java.awt.geom.Point2D.Double(((Point) line.data.get(0)).x,
                  ((Point) line.data.get(0)).y), null);
            g.fillOval((int) p.getX() - 2, (int) p.getY() - 2, 5, 5);
         }
         return;
      }
      for( int i = 0; i < n; i++ )
      {
         Point p = (Point) line.data.get(i);
         if( style == STYLE_SLIM )
         {
            g.setStroke(new BasicStroke(1f));
            // Slim style draws a 1-pixel vertical line from the base to the point.
            g.draw(t.createTransformedShape(new java.awt.geom.Line2D.Double(p.x, base, p.x, p.y)));
            continue;
         }
         // A bar reaches the next point's x. The last bar mirrors the previous spacing, and a lone
         // point gets width 1. For x 0, 2, 5 the last bar spans 5..8.
         double next = i + 1 < n ? ((Point) line.data.get(i + 1)).x
               : n > 1 ? 2 * p.x - ((Point) line.data.get(i - 1)).x : p.x + 1;
         // min and abs keep the rectangle valid when y is below the base or x runs downward.
         Rectangle2D bar = new Rectangle2D.Double(Math.min(p.x, next), Math.min(base, p.y),
               Math.abs(next - p.x), Math.abs(p.y - base));
         g.fill(t.createTransformedShape(bar));
      }
   }

   /** Round tick values from..to, about count of them. */
   private static List<Double> ticks( double from, double to, int count )
   {
      List<Double> ticks = new ArrayList<Double>();
      double raw = (to - from) / count;
      double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
      // Raw step rounded up to 2, 5 or 10 times a power of ten. For 0..10 with count 4: raw 2.5,
      // magnitude 1, ratio 2.5 gives step 5, so ticks 0, 5, 10.
      double step = magnitude * (raw / magnitude < 2 ? 2 : raw / magnitude < 5 ? 5 : 10);
      // An empty span gives a step of 0; a NaN or infinite step gives no ticks either.
      if( !(step > 0) || Double.isInfinite(step) )
         return ticks;
      // Starts at the first multiple of the step not below from; the tiny tolerance keeps a tick
      // at to despite rounding.
      for( double v = Math.ceil(from / step) * step; v <= to + step * 1e-9; v += step )
         ticks.add(Math.abs(v) < step * 1e-9 ? 0 : v);
      return ticks;
   }

   private static String format( double value, double span )
   {
      double a = Math.abs(value);
      // Large or tiny nonzero values use scientific form, e.g. 2500000 prints as 2.50e+06.
      if( a != 0 && (a >= 1e6 || a < 1e-3) )
         return String.format(Locale.ROOT, "%.2e", value);
      // Decimals = 1 - floor(log10(span)), clamped to 0..6. A span of 10 gives 0 decimals, 0.5
      // gives 2, and 250 gives 0.
      int decimals = (int) Math.max(0, Math.min(6, 1 - Math.floor(Math.log10(span))));
      return String.format(Locale.ROOT, "%." + decimals + "f", value);
   }
}
