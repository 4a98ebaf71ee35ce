/*
 * Small borderless frame showing an icon beside three buttons. One button asks the host, through
 * callFuncItem, to show its log, another opens a LogsWindow that lists log files, and the third
 * asks the host to exit. initialize must run before setPopupMenu, since it creates the panel that
 * the popup listener and the drag handlers attach to. Dragging anywhere on the panel moves the
 * frame, using the press point stored in mPoint as the anchor.
 */
package cz.renvelin.pixelman.jfastmenu;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MenuFrame extends JFrame {

    private JPanel mPanel;
    /**
     * Panel-relative position of the last mouse press, used as the anchor while dragging.
     */
    private Point mPoint = new Point();
    private PopupListener mPopupListener = null;
    private PixelmanFuncsInterface mFuncs;
        
    private JButton jBtnLog = new JButton("Pix Log");
    private JButton jBtnLogs = new JButton("All Logs");
    private JButton jBtnExit = new JButton("Exit");
    
    /**
     * Created together with the frame and reused on every All Logs click.
     */
    private LogsWindow mLogs = new LogsWindow();
    
    public MenuFrame(){
        
    }
    
    
    public void initialize(String pixelmanIcon, PixelmanFuncsInterface funcs){
        
        mFuncs = funcs;

        // Has to be set before the frame first becomes displayable; here it precedes pack.
        setUndecorated(true);
                
        add(mPanel = new JPanel(new MigLayout("", "[fill, grow][fill]", "[][][]")));       
        
        mPanel.setBorder(new TitledBorder(""));
        
        try {
        
            Image img = ImageIO.read(new File(pixelmanIcon));
            ImageIcon icon = new ImageIcon(img);
            // spany 3 lets the icon span the three button rows.
            mPanel.add(new JLabel(icon), "spany 3");
            
        } catch (IOException ex) {
            // Without the icon, the buttons are still added and only the label is omitted.
            setSize(50, 50);
        }        
        
        
        mPanel.add(jBtnLog, "wrap");
        mPanel.add(jBtnLogs, "wrap");
        mPanel.add(jBtnExit, "");
        
        jBtnLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the target plugin name and function name to the host; both extra
                // arguments are null.
                mFuncs.callFuncItem("jmpxloader", "ShowLog", null, null);
            }
        });
        
        jBtnLogs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mLogs.showWindow();
            }
        });

        jBtnExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mFuncs.callFuncItem("jmpxloader", "Exit", null, null);
            }
        });        

        
        pack();        
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Puts the frame's right edge 2 pixels left of the screen's horizontal centre, at the top;
        // e.g. on a 1920-pixel screen a 150-pixel frame lands at x = 960 - 150 - 2 = 808.
        setLocation(dim.width / 2 - getWidth() - 2, 0);
        
        
        mPanel.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                mPoint.x = e.getX();
                mPoint.y = e.getY();
            }
        });

        // Move the undecorated frame by dragging the panel
        mPanel.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = MenuFrame.this.getLocation();
                // Moves the frame by the drag offset from the press point; e.g. a press at (10,5)
                // followed by a drag event at (30,8) shifts it by (20,3).
                MenuFrame.this.setLocation(p.x + e.getX() - mPoint.x, p.y + e.getY() - mPoint.y);
            }
        });
    }
        
    public void setPopupMenu(JPopupMenu menu){
        // Removing the old listener first keeps repeated calls from stacking popups; on the first
        // call the listener is null, which removeMouseListener ignores.
        mPanel.removeMouseListener(mPopupListener);
        
        mPopupListener = new PopupListener(menu);
        mPanel.addMouseListener(mPopupListener);        
    }
    
    class PopupListener extends MouseAdapter {
        JPopupMenu mPopup;

        PopupListener(JPopupMenu popupMenu) {
            mPopup = popupMenu;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it.
            if (e.isPopupTrigger()) {
                mPopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                mPopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }
    }    
    
    
    
}
