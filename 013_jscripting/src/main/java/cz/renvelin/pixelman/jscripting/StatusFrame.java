/*
 * Shows a fixed-size frame with a Python icon beside a status label. initialize rebuilds the
 * content, lays it out, centres the frame and makes it visible. setStatusText then updates the
 * label, refitting the frame only when the new text is longer than the current one.
 */
package cz.renvelin.pixelman.jscripting;

import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;

import java.awt.Image;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Status Frame
 */
public class StatusFrame extends JFrameWithIcon
{

    public void initialize(String status)
    {
        // called on each show: the contents of the last show go first
        getContentPane().removeAll();
        setTitle("Python Scripting");
        setLayout(new MigLayout("", "r [] 20 [fill,grow,center] r ", "r [] r"));

        JPanel iconPanel = new JPanel();
        jLblStatus.setText(status);
        try {
            // Any failure loading the icon is swallowed, leaving the icon panel empty while the
            // label still shows.
            Image img = ImageIO.read(getClass().getResourceAsStream(PIXELMAN_ICON));
            ImageIcon icon = new ImageIcon(img);
            iconPanel.add(new JLabel(icon));
        } catch (Exception ex) {
        }

        add(iconPanel, "");
        add(jLblStatus, "");
        pack();
        // Width is padded 50 pixels beyond the packed size.
        setSize(getWidth() + 50, getHeight());
        setLocationRelativeTo(null);
        setResizable(false);
        setVisible(true);

        repaint();
    }

    /// python icon shown in the frame
    public static final String PIXELMAN_ICON = "/resources/python.png";

    private JLabel jLblStatus = new JLabel("");

    public void setStatusText(final String text)
    {
        // longer text needs the frame to be resized
        if (jLblStatus.getText().length() < text.length()) {
            // Only a longer text refits; for example "Idle" to "Running" (4 < 7) repacks, while
            // shorter text keeps the current width, so the frame never shrinks here.
            SharedFuncs.runInSwingThread(new Runnable() {
                @Override
                public void run()
                {
                    jLblStatus.setText(text);
                    StatusFrame.this.pack();
                    StatusFrame.this.setSize(getWidth() + 50, getHeight());
                    StatusFrame.this.setLocationRelativeTo(null);
                }
            });
        } else {
            jLblStatus.setText(text);
        }
        repaint();
    }

}
