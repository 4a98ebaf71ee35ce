/*
 * Shows six devices side by side in one window, each with its own picture panel, and lets the user
 * start acquisitions on all of them at once. The constructor first reads the device ID list and
 * then lays out the buttons and panels. It then binds each panel to a frame object for the device
 * at the same list position, and labels each panel's first picture with that device's chipboard
 * ID. Pressing start runs one thread per device; each thread repeatedly acquires, fetches the
 * frame ID, loads that frame and redraws it while holding that device's frame as a lock. Positions
 * 0 to 5 of the list are read, so a list with fewer than six devices makes `List.get` throw during
 * construction.
 */
package welbedor;

import GarmeLio.NMpxFrame;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class deviceShow extends JFrameWithIcon {    
    
    /**
     * counts to acquire the time
     */
    private int acqCount = 1;
    /**
     * elementary time of acquisition
     */
    private double acqTime = 1;

    /**
     * list of devices to change and decide what they have to show
     */
    private List<Integer> deviceList;

    /**
     * all descriptions
     */
    private JMpxPicture picDescription1 = new JMpxPicture(),
            picDescription2 = new JMpxPicture(),
            picDescription3 = new JMpxPicture(),
            picDescription4 = new JMpxPicture(),
            picDescription5 = new JMpxPicture(),
            picDescription6 = new JMpxPicture();

    /**
     * the main panel
     */
    private JPanel mainPanel =
            new JPanel(new MigLayout("", "[]-2[]-2[]", "[][]-10[]"));
    /**
     * button to start settings & run
     */
    private JButton btnStart = new JButton("start"),
    /**
     * button to test
     */
    btnTest = new JButton("test");

    /**
     * panel for the devices
     */
    private JMpxPicturesPanel dev1Panel = new JMpxPicturesPanel(false, false), dev2Panel =
            new JMpxPicturesPanel(false, false),
                             dev3Panel = new JMpxPicturesPanel(false, false),
                             dev4Panel = new JMpxPicturesPanel(false, false),
                             dev5Panel = new JMpxPicturesPanel(false, false),
                             dev6Panel = new JMpxPicturesPanel(false, false);

    /**
     * interfaces for the devices
     */
    private NMpxFrame dev1Frame;
    /**
     * Only the first device uses `NMpxFrame`; the other five use `MpxFrame`, and all six are
     * driven through the same `setPicturesPanelInterface`, `initialize`, `loadFrameFromID` and
     * `updatePicture` calls.
     */
    private MpxFrame dev2Frame, dev3Frame, dev4Frame,
                     dev5Frame, dev6Frame;

    /**
     * this method designs layout of the plugin
     */
    private void swingLayout() {
        // The "wrap" after the test button ends the first row, so the two buttons sit alone above
        // the device grid.
        mainPanel.add(btnStart,"");
        mainPanel.add(btnTest,"wrap");
        // "width 256:256:" sets a minimum and preferred size of 256 pixels with no maximum, so a
        // panel never shrinks below 256x256 but may grow.
        mainPanel.add(dev1Panel,"width 256:256:,height 256:256:");
        mainPanel.add(dev2Panel,"width 256:256:,height 256:256:");
        // The wrap after the third panel starts a second row, giving a three-by-two grid with
        // devices 1 to 3 on top and 4 to 6 below.
        mainPanel.add(dev3Panel,"width 256:256:,height 256:256:,wrap");
        mainPanel.add(dev4Panel,"width 256:256:,height 256:256:");
        mainPanel.add(dev5Panel,"width 256:256:,height 256:256:");
        mainPanel.add(dev6Panel,"width 256:256:,height 256:256:,wrap");

        add(mainPanel);

        // `pack` sizes the window from the preferred sizes, so it opens at least three 256-pixel
        // panels wide and two high, plus the button row.
        pack();
    }

    /**
     * this method initializes panels + creates descriptions
     */
    private void panelInit() {
        // Frame N is bound to panel N and to the device at list position N-1; this pairing is the
        // one `createDescriptions` and the start threads also rely on.
        dev1Frame = new NMpxFrame(WelbeDor.mFuncs);
        dev1Frame.setPicturesPanelInterface(dev1Panel);
        // `initialize` receives the device ID taken from the list, not the position.
        dev1Frame.initialize(deviceList.get(0));
        
        dev2Frame = new MpxFrame(WelbeDor.mFuncs);
        dev2Frame.setPicturesPanelInterface(dev2Panel);
        dev2Frame.initialize(deviceList.get(1));

        dev3Frame = new MpxFrame(WelbeDor.mFuncs);
        dev3Frame.setPicturesPanelInterface(dev3Panel);
        dev3Frame.initialize(deviceList.get(2));

        dev4Frame = new MpxFrame(WelbeDor.mFuncs);
        dev4Frame.setPicturesPanelInterface(dev4Panel);
        dev4Frame.initialize(deviceList.get(3));

        dev5Frame = new MpxFrame(WelbeDor.mFuncs);
        dev5Frame.setPicturesPanelInterface(dev5Panel);
        dev5Frame.initialize(deviceList.get(4));

        dev6Frame = new MpxFrame(WelbeDor.mFuncs);
        dev6Frame.setPicturesPanelInterface(dev6Panel);
        dev6Frame.initialize(deviceList.get(5));

        // Labels are added only after every frame has been bound to its panel.
        createDescriptions();
    }

    /**
     * this method creates labels to each device describing it
     */
    private void createDescriptions() {
        // One font and one `DevInfo` are shared by all six labels; each `mpxCtrlGetDevInfo` call
        // overwrites the `DevInfo`, which works only because each label's text is built right
        // after its own call.
        Font f = new Font("Dialog", Font.BOLD, 13);
        DevInfo devInfo = new DevInfo();

        // The call's return value is ignored, so a failed lookup still produces a label from
        // whatever the `DevInfo` holds.
        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(0), devInfo);
        // The field's initial `JMpxPicture` is replaced by the panel's first picture, so the label
        // lands on the picture that is actually displayed.
        picDescription1 = dev1Panel.getPicture(0);
        // With a null layout, `setBounds` places the label absolutely: x=50, y=100 inside the
        // picture, 150 by 30 pixels.
        picDescription1.setLayout(null);
        JLabel dsc1 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc1.setBounds(50, 100, 150, 30);
        dsc1.setFont(f);
        dsc1.setForeground(Color.red);
        picDescription1.add(dsc1);
        
        // The same steps are repeated for list position 1 and panel 2, and below for positions 2
        // to 5.
        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(1), devInfo);
        picDescription2 = dev2Panel.getPicture(0);
        picDescription2.setLayout(null);
        JLabel dsc2 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc2.setBounds(50, 100, 150, 30);
        dsc2.setFont(f);
        dsc2.setForeground(Color.red);
        picDescription2.add(dsc2);

        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(2), devInfo);
        picDescription3 = dev3Panel.getPicture(0);
        picDescription3.setLayout(null);
        JLabel dsc3 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc3.setBounds(50, 100, 150, 30);
        dsc3.setFont(f);
        dsc3.setForeground(Color.red);
        picDescription3.add(dsc3);
        
        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(3), devInfo);
        picDescription4 = dev4Panel.getPicture(0);
        picDescription4.setLayout(null);
        JLabel dsc4 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc4.setBounds(50, 100, 150, 30);
        dsc4.setFont(f);
        dsc4.setForeground(Color.red);
        picDescription4.add(dsc4);
        
        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(4), devInfo);
        picDescription5 = dev5Panel.getPicture(0);
        picDescription5.setLayout(null);
        
        JLabel dsc5 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc5.setBounds(50, 100, 150, 30);
        dsc5.setFont(f);
        dsc5.setForeground(Color.red);
        picDescription5.add(dsc5);

        WelbeDor.mFuncs.mpxCtrlGetDevInfo(deviceList.get(5), devInfo);
        picDescription6 = dev6Panel.getPicture(0);
        picDescription6.setLayout(null);
        JLabel dsc6 = new JLabel("Chipboard: " + devInfo.chipboardID);
        dsc6.setBounds(50, 100, 150, 30);
        dsc6.setFont(f);
        dsc6.setForeground(Color.red);
        picDescription6.add(dsc6);
    }

    /**
     * this method handles with all listeners
     */
    private void listeners() {
        btnStart.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Six separate threads are started so the devices acquire in parallel; every press
                // starts six more, and threads for the same device take turns on each acquisition
                // pass.
                new device1start().start();
                new device2start().start();
                new device3start().start();
                new device4start().start();
                new device5start().start();
                new device6start().start();
            }
        });

        // Exercises `put` on the first device's frame and reads the written values back.
        btnTest.addActionListener(new ActionListener() {
           
               
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        
                        // `points` and `values` are parallel arrays: index 1 gets 11, index 4 gets
                        // 12 and index 65535 gets 13.
                        int[] points = { 1, 4, 65535 };
                        double[] values = { 11,12,13 };
                        int x = dev1Frame.put(points, values);
                        // The frame is reloaded from its own ID and redrawn before the values are
                        // read back through `getData`.
                        dev1Frame.loadFrameFromID(dev1Frame.getFrameID());
                        dev1Frame.updatePicture(0,2, false, false);
                        // These are three modal dialogs shown one after another on the event
                        // thread, each showing the same `put` result followed by the value at one
                        // of the written indices.
                        JOptionPane.showMessageDialog(rootPane, "res: "+ x + " value: " + dev1Frame.getData().get(1));
                        JOptionPane.showMessageDialog(rootPane, "res: "+ x + " value: " + dev1Frame.getData().get(4));
                        JOptionPane.showMessageDialog(rootPane, "res: "+ x + " value: " + dev1Frame.getData().get(65535));
                    }
                
        
        });

    }

    
    
    /**
     * constructor of class
     */
    public deviceShow() {
        super("Composite window");

        // The list must be fetched before `panelInit`, because that method and
        // `createDescriptions` index into it.
        deviceList = WelbeDor.mFuncs.mpxCtrlGetMpxsList();

        swingLayout();
        panelInit();
        // Listeners are attached last; both handlers dereference the frames created in
        // `panelInit`.
        listeners();
    }//constructor

    /**
     * this inner class starts thread associated with Frame NMpx
     */
    public class device1start extends Thread {

        @Override
        public void run() {
            // This one-element array serves as an out-parameter: `mpxCtrlGetFrameID` writes the
            // frame ID into `ID[0]`.
            int ID[] = new int[1];
            
            // The bound is inclusive, so each thread makes `acqCount`+1 passes; with the default
            // of 1, that is two acquisitions.
            for (int x = 0; x <= acqCount; x++) {
                // The lock spans the whole pass, from acquisition to redraw, so another thread on
                // the same device cannot acquire between this thread's acquisition, its ID read
                // and its load.
                synchronized (dev1Frame) {
                    // The device ID comes from list position 0, and `acqTime` is passed as the
                    // per-acquisition time.
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(0),1,acqTime,0,"");
                    // This reads the ID for index 0 of the just-acquired data into `ID[0]`.
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(0), 0, ID);
                    dev1Frame.loadFrameFromID(ID[0]);
                    // The redraw runs on this worker thread rather than the Swing event thread.
                    dev1Frame.updatePicture(0, 1, false, false);
                }
            }  
        }
    }

    /**
     * this inner class starts a thread associated with the second device frame
     */
    public class device2start extends Thread {

        @Override
        public void run() {
            int ID[] = new int[1];
            
            for (int x = 0; x <= acqCount; x++) {
                // This is the same locked pass as in `device1start`, for list position 1 and
                // `dev2Frame`.
                synchronized (dev2Frame) {
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(1),1,acqTime,0,"");
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(1), 0, ID);
                    dev2Frame.loadFrameFromID(ID[0]);
                    dev2Frame.updatePicture(0, 1, false, false);
                }
            }
        }
    }

    /**
     * this inner class starts a thread associated with the third device frame
     */
    public class device3start extends Thread {

        @Override
        public void run() {
            int ID[] = new int[1];

            for (int x = 0; x <= acqCount; x++) {
                // This is the same locked pass for list position 2 and `dev3Frame`.
                synchronized (dev3Frame) {
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(2),1,acqTime,0,"");
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(2), 0, ID);
                    dev3Frame.loadFrameFromID(ID[0]);
                    dev3Frame.updatePicture(0, 1, false, false);
                }
            }
        }
    }

    /**
     * this inner class starts a thread associated with the fourth device frame
     */
    public class device4start extends Thread {

        @Override
        public void run() {
            int ID[] = new int[1];

            for (int x = 0; x <= acqCount; x++) {
                // This is the same locked pass for list position 3 and `dev4Frame`.
                synchronized (dev4Frame) {
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(3),1,acqTime,0,"");
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(3), 0, ID);
                    dev4Frame.loadFrameFromID(ID[0]);
                    dev4Frame.updatePicture(0, 1, false, false);
                }
            }
        }
    }

    /**
     * this inner class starts a thread associated with the fifth device frame
     */
    public class device5start extends Thread {

        @Override
        public void run() {
            int ID[] = new int[1];

            for (int x = 0; x <= acqCount; x++) {
                // This is the same locked pass for list position 4 and `dev5Frame`.
                synchronized (dev5Frame) {
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(4),1,acqTime,0,"");
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(4), 0, ID);
                    dev5Frame.loadFrameFromID(ID[0]);
                    dev5Frame.updatePicture(0, 1, false, false);
                }
            }
        }
    }

    /**
     * this inner class starts a thread associated with the sixth device frame
     */
    public class device6start extends Thread {

        @Override
        public void run() {
            int ID[] = new int[1];

            for (int x = 0; x <= acqCount; x++) {
                // This is the same locked pass for list position 5 and `dev6Frame`.
                synchronized (dev6Frame) {
                    WelbeDor.mFuncs.mpxCtrlPerformFrameAcq(deviceList.get(5),1,acqTime,0,"");
                    WelbeDor.mFuncs.mpxCtrlGetFrameID(deviceList.get(5), 0, ID);
                    dev6Frame.loadFrameFromID(ID[0]);
                    dev6Frame.updatePicture(0, 1, false, false);
                }
            }
        }
    }
}//class
