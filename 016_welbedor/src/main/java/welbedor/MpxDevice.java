/*
 * A panel tied to one device: the constructor stores the device number and init builds an MpxFrame
 * that draws into devPanel and is initialized for that device. createDescription reads that
 * device's info through the shared WelbeDor.mFuncs and puts a red label with its chipboard ID on
 * the panel's first picture.
 */
package welbedor;

import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MpxDevice extends JPanel
{
    private int devID;
    private JMpxPicture picDescription = new JMpxPicture();
    private JMpxPicturesPanel devPanel = new JMpxPicturesPanel(false, false);
    private MpxFrame devFrame;
    
    
    private void init(){
        // Needs WelbeDor.mFuncs to be set already.
        devFrame = new MpxFrame(WelbeDor.mFuncs);
        devFrame.setPicturesPanelInterface(devPanel);
        devFrame.initialize(devID);
        
        
    }
    
    private void createDescription(){
        Font f = new Font("Dialog", 1, 13);
        
        DevInfo devInfo = new DevInfo();
        WelbeDor.mFuncs.mpxCtrlGetDevInfo(devID, devInfo);
        // Replaces the picture made at field initialization with devPanel's picture 0; the null
        // layout keeps the label at its setBounds position.
        picDescription = devPanel.getPicture(0);
        picDescription.setLayout(null);
        JLabel dsc = new JLabel("Chipboard: " +devInfo.chipboardID);
        dsc.setBounds(50,100,150,30);
        dsc.setFont(f);
        dsc.setForeground(Color.red);
        picDescription.add(dsc);
        
        
    }
    public MpxDevice(int deviceID){
        devID = deviceID;
        init();
        
        
        
    }

}
