/*
 * Fixed-size window that hides instead of closing. Its title is the ABOUT_BOX_TITLE entry from the
 * resource bundle named by SimplePreviewView.language, followed by the version string. Its only
 * content is a logo button, and clicking the button hides the window.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class aboutBox extends JFrameWithIcon{
    
    /**
     * The negative gaps in the column and row constraints pull the button out toward the panel
     * edges.
     */
    private final JPanel mainPanel = new JPanel (new MigLayout("", "-10[]-10", "-10[]-10"));
    private final JButton btnOK = new JButton ();
    
    private void swingLayout(){
        ClassLoader  cldr = this.getClass().getClassLoader();

        // The path is resolved from the class loader root, so the logo must sit at
        // ixnolin/icons/logo.png on the classpath.
        URL imageURL = cldr.getResource("ixnolin/icons/logo.png");
        
        ImageIcon icon = new ImageIcon(imageURL);
        btnOK.setIcon(icon);
        // The "!" marks fix the button at 400 by 198 pixels, so the layout cannot stretch or
        // shrink it.
        mainPanel.add(btnOK, "w 400!,h 198!");        
        
        add (mainPanel);
        pack();
    }
    
    private void listeners () {
        btnOK.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent e) {
                setVisible(false);
            }
        });
    }
    
    public aboutBox (String programVersion) {
        
        // The bundle is looked up once, here, so the title keeps the language that was set when
        // the window was built.
        super (ResourceBundle.getBundle(SimplePreviewView.language).getString("ABOUT_BOX_TITLE") + " "+programVersion);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setResizable(false);
        setSize (400, 200);
        swingLayout();
        listeners();
    }
}
