/*
 * Builds a BorderLayout panel with a title bar on top, holding a label and right-aligned buttons,
 * and below it a content panel with the caller's layout. The menu button starts hidden. addContent
 * reveals it once any added component implements DropMenuInterface, and removeContent hides it
 * again. A click on it asks the first such content component for its popup and shows it under the
 * button. setContentVisible shows or hides only the content and switches the hide button's label.
 * The undock and hide buttons act only through listeners the owner adds.
 */
package cz.renvelin.pixelman.shared.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Panel with a title bar above its content. The bar holds the title, a menu button (shown while
 * a content component implements DropMenuInterface, it drops that component's menu), and the
 * undock and hide buttons, whose actions the owner handles.
 */
public class TitledPanel extends JPanel
{
   /**
    * Content that offers a menu in the title bar of its TitledPanel.
    */
   public interface DropMenuInterface
   {
      JPopupMenu getDropMenu();
   }

   private final JLabel mTitle = new JLabel();
   private final JPanel mContent;
   private final JButton mMenuButton = createButton("Menu");
   private final JButton mUndockButton = createButton("Undock");
   private final JButton mHideButton = createButton("Hide");

   public TitledPanel( String title, LayoutManager contentLayout )
   {
      super(new BorderLayout());
      setBorder(BorderFactory.createEtchedBorder());
      mContent = new JPanel(contentLayout);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
      buttons.add(mMenuButton);
      buttons.add(mUndockButton);
      buttons.add(mHideButton);
      JPanel bar = new JPanel(new BorderLayout());
      bar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
      bar.add(mTitle, BorderLayout.CENTER);
      bar.add(buttons, BorderLayout.EAST);
      add(bar, BorderLayout.NORTH);
      add(mContent, BorderLayout.CENTER);
      setTitle(title);
      mMenuButton.setVisible(false);
      mMenuButton.addActionListener(e -> {
         // The menu is fetched on every click, so the content may return a different menu each
         // time; a null menu shows nothing.
         JPopupMenu menu = getDropMenu();
         if( menu != null )
            menu.show(mMenuButton, 0, mMenuButton.getHeight());
      });
   }

   private static JButton createButton( String text )
   {
      JButton button = new JButton(text);
      button.setMargin(new Insets(0, 4, 0, 4));
      // Not focusable, so clicking a bar button does not take the focus away from the content.
      button.setFocusable(false);
      return button;
   }

   private JPopupMenu getDropMenu()
   {
      // Only the first DropMenuInterface among the direct children counts; nested components are
      // not searched.
      for( Component c : mContent.getComponents() )
         if( c instanceof DropMenuInterface )
            return ((DropMenuInterface)c).getDropMenu();
      return null;
   }

   public void setTitle( String title )
   {
      mTitle.setText(title);
   }

   public void addContent( Component component, Object constraints )
   {
      mContent.add(component, constraints);
      // Once shown, the button stays shown for later additions; only removeContent hides it.
      mMenuButton.setVisible(mMenuButton.isVisible() || component instanceof DropMenuInterface);
   }

   public void removeContent()
   {
      mContent.removeAll();
      mMenuButton.setVisible(false);
   }

   public void setContentVisible( boolean visible )
   {
      mContent.setVisible(visible);
      mHideButton.setText(visible ? "Hide" : "Show");
      // Revalidates so the layout recomputes the panel's size when the content is hidden or shown
      // again.
      revalidate();
   }

   public boolean isContentVisible()
   {
      return mContent.isVisible();
   }

   public void addUndockButtonActionListener( ActionListener listener )
   {
      mUndockButton.addActionListener(listener);
   }

   public void addHideButtonActionListener( ActionListener listener )
   {
      mHideButton.addActionListener(listener);
   }
}
