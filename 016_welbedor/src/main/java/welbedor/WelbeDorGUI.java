/*
 * Main plugin window, which calls host functions and drives a line-based text connection to port
 * 50008 on localhost. The constructor reads the device list, builds the layout, attaches button
 * handlers, starts the connect thread and then registers myFunc with the host as myFunction. The
 * connect thread sets theSocket and holds it open; the data button writes move commands through it
 * and the disconnect button closes it, so both depend on that thread having connected. The picture
 * button calls myFunction back through the host.
 */
package welbedor;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Main plugin window. Its constructor reads the device list and registers myFunction, so
 * WelbeDor.mFuncs must already be set.
 */
public class WelbeDorGUI extends JFrameWithIcon {

    /**
     * Set by the connect thread once it connects and null until then, which is why setPosition and
     * the disconnect handler check for null.
     */
    Socket theSocket;
    private List<Integer> deviceList;
    private PixelmanFuncsInterface mFuncs;
    private JPanel mainPanel = new JPanel(new MigLayout("", "", ""));
    private JButton btnPic = new JButton("picture");
    private JButton btnShow = new JButton("data");
    private JButton btnTest = new JButton("disconnect");

    private JDoubleTextField txtDouble = new JDoubleTextField(0.0, this, 0, 10000);

    private void swingLayout() {
        mainPanel.add(btnPic, "wrap");
        mainPanel.add(btnShow, "wrap");
        mainPanel.add(btnTest, "wrap");

        // One slot per device, filled by mpxCtrlGetChipID; devInfo is a single object reused for
        // every device.
        String chipID[] = new String[deviceList.size()];
        DevInfo devInfo = new DevInfo();

        for (int x = 0; x < deviceList.size(); x++) {

            JLabel lblDevInfo = new JLabel(String.valueOf(deviceList.get(x)));

            mFuncs.mpxCtrlGetChipID(deviceList.get(x), 0, chipID);
            mFuncs.mpxCtrlGetDevInfo(deviceList.get(x), devInfo);

            mainPanel.add(lblDevInfo);
        }

        JButton nove_tlacitko = new JButton("nove");

        mainPanel.add(nove_tlacitko, "wrap");
        mainPanel.add(txtDouble, "w 300!");
        nove_tlacitko.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Calls testFunc of the plugin named welbedor with one BOOL true as input and one
                // BOOL slot as output, then prints the return code and the first element of the
                // output buffer.
                Parameters paramIn = new Parameters(new AbstractParameter[]{new BOOL(true)});
                Parameters paramOut = new Parameters(new AbstractParameter[]{new BOOL()});

                int rc = mFuncs.callFuncItem(
                        "welbedor", "testFunc", paramIn.getBuffer(), paramOut.getBuffer());
                System.out.println("vysledek: " + rc);

                System.out.println("vystupni parametr: " + paramOut.getBuffer().get(0));
            }
        });

        add(mainPanel);
        pack();
    }

    private void listeners() {

        btnPic.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Calls this plugin's own myFunction through the host, so the call reaches
                // myFunc.pluginFunc with the U32 10 and reads back its BOOL; myFunction exists
                // only after the constructor's addFuncItem has run.
                Parameters inputCallParams = new Parameters(new AbstractParameter[]{new U32(10L)});
                Parameters outputCallParams = new Parameters(new AbstractParameter[]{new BOOL()});

                mFuncs.callFuncItem(WelbeDor.PLUGIN_NAME, "myFunction", inputCallParams.getBuffer(), outputCallParams.getBuffer());

                System.out.println(outputCallParams.getParams()[0].getBOOL());
            }
        });

        btnShow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // x, y and z are never changed, so the loop sends move,0,0,0 ten times, or nothing
                // at all while theSocket is still null.
                int x, y, z;
                x = y = z = 0;
                for (int i = 0; i < 10; i++) {
                    try {
                        setPosition(x, y, z);

                    } catch (InterruptedException ex) {
                        Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });

        btnTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InetAddress hostname = null;
                try {
                    hostname = InetAddress.getByName("localhost");
                } catch (UnknownHostException ex) {
                    Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    // Opens a second connection to port 50008 only to send the line quit; flush is
                    // needed because PrintWriter buffers its output.
                    Socket socket = new Socket(hostname, 50008);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    out.println("quit");
                    out.flush();
                   
                } catch (IOException ex) {
                    Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                   // Closes theSocket, not the socket opened above, which ends the connect
                   // thread. It does nothing if connect could not connect.
                   try {
                    if (theSocket != null) {
                        theSocket.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
                }
                }
                
            }
        });

    }

    private void setPosition(int x, int y, int z) throws InterruptedException {

        // Without a connection from the connect thread, the command is dropped without any
        // message.
        if (theSocket == null) {
            return;
        }
        try {
            // A new PrintWriter over the same output stream on each call; flush sends the line at
            // once, so setPosition(1, 2, 3) sends move,1,2,3 followed by the line separator.
            PrintWriter out = new PrintWriter(theSocket.getOutputStream());
            String move = "move," + x + "," + y + "," + z;
            System.out.println(move);
            out.println(move);
            out.flush();

        } catch (IOException ex) {
            Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public WelbeDorGUI() {
        super("GUI for Work plugin");
        mFuncs = WelbeDor.mFuncs;
        // Read before swingLayout, which builds one label per entry.
        deviceList = WelbeDor.mFuncs.mpxCtrlGetMpxsList();

        swingLayout();
        listeners();
        // Started after the handlers are attached; it connects in the background, so theSocket may
        // still be null right after construction.
        new connect().start();

        // Describes one input and one output parameter under the plugin name and the name
        // myFunction, which btnPic calls; myFunc does the work.
        ExtFunctionInfo myFunctionIfo = new ExtFunctionInfo(new myFunc(), 1, 1,
                new ExtParamInfo[]{new ExtParamInfo(7, 1, "input parameter type U32")},
                new ExtParamInfo[]{new ExtParamInfo(0, 1, "output parameter type BOOL")},
                WelbeDor.PLUGIN_NAME, "myFunction", "description of new function", 0, 0, 0);

        mFuncs.addFuncItem(myFunctionIfo);

    }

    /**
     * Host callback behind myFunction: reads one U32 from the input pointer, writes one BOOL to
     * the output pointer and returns 0 on every call; userData is not read.
     */
    class myFunc implements PluginFuncInterface {

        @Override
        public int pluginFunc(long userData, long in, long out) {

            // Wraps the host's input pointer as one U32.
            Parameters paramIn = new Parameters(in, mFuncs, new AbstractParameter[]{new U32()});
            boolean result;
            // The output is true exactly when that value is 0. For example, input 0 gives true and
            // input 10 gives false.
            if (paramIn.getParams()[0].getU32() == 0) {
                result = true;
            } else {
                result = false;
            }

            Parameters paramOut = new Parameters(new AbstractParameter[]{new BOOL(result)});

            // Copies the BOOL into the host's memory at out, which is how the caller receives the
            // result.
            paramOut.setDataToPointer(out);

            return 0;
        }

    }

    /**
     * Background thread that opens theSocket to port 50008 with keep-alive and holds it until the
     * connection ends; connection errors are printed to standard error.
     */
    public class connect extends Thread {

        @Override
        public void run() {

            try {
                InetAddress hostname = InetAddress.getByName("localhost");
                PrintWriter out = null;
                BufferedReader networkIn = null;
                try {
                    theSocket = new Socket(hostname, 50008);
                    theSocket.setKeepAlive(true);
                    // Waits, without spinning, until the connection ends: the server closes it,
                    // or disconnect closes theSocket and the read throws an IOException.
                    while (theSocket.getInputStream().read() >= 0) {
                    }
                } catch (IOException e) {
                    System.err.println(e);
                } finally {
                    try {
                        if (networkIn != null) {
                            networkIn.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } catch (UnknownHostException ex) {
                Logger.getLogger(WelbeDorGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
