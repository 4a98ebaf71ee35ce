package cz.renvelin.pixelman.shared.multidevmgr;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dock view showing all its docked device views at once, as tiles of a grid, each with its
 * title and an Undock button; the views show in their mini style (1) there.
 */
public class TilesDockView extends DockView
{
   public TilesDockView( String dockViewID, String title )
   {
      super(dockViewID, title);
   }

   @Override
   public void addDevView( DevViewInterface devView, String devKey )
   {
      // The style is set before docking so the panel is laid out in its mini style, even when
      // super ignores a duplicate add.
      devView.setViewStyle(1);
      super.addDevView(devView, devKey);
   }

   @Override
   protected void layoutDevViews()
   {
      // ceil(sqrt(n)) columns with rows added as needed: 5 views give 3 columns by 2 rows; 0 views
      // give 1 column.
      int columns = Math.max(1, (int)Math.ceil(Math.sqrt(mDevViews.size())));
      JPanel tiles = new JPanel(new GridLayout(0, columns));
      for( final DevViewInterface view : mDevViews )
      {
         JButton undock = new JButton("Undock");
         undock.addActionListener(e -> undock(view));
         JPanel header = new JPanel(new BorderLayout());
         header.add(new JLabel(view.getViewTitle()), BorderLayout.CENTER);
         header.add(undock, BorderLayout.EAST);
         JPanel tile = new JPanel(new BorderLayout());
         tile.add(header, BorderLayout.NORTH);
         tile.add(view.getViewPanel(), BorderLayout.CENTER);
         tiles.add(tile);
      }
      // Replaces the whole content, the base class's tab pane included.
      mFrame.getContentPane().removeAll();
      mFrame.getContentPane().add(tiles);
   }
}
