/*
 * Creates a window titled for sorting devices; its constructor runs a layout step and then a
 * listener step.
 */
package welbedor;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class deviceSort extends JFrameWithIcon {
    
    private JPanel mainPanel = new JPanel(new MigLayout("", "", ""));

    private void swingLayout(){
        
    }
    
    private void listeners(){
    
    }
    
    public deviceSort(){
        super("Sort your devices");
        
        swingLayout();
        listeners();
    }
}
