/*
 * Window that acquires frames from the first listed device, sums them into an integral frame,
 * shows the sum and counts its clusters through the host's clusteranalysis functions. The start
 * button runs device1start on its own thread, and each pass acquires a frame, adds it to intFrame,
 * reloads workFrame from it and calls analyze. analyze creates an analysis object, sets fixed
 * criteria, analyzes workFrame, shows the total cluster count and deletes all analysis objects.
 * Both frames are created in swingLayout for deviceList.get(0), so at least one device must be
 * listed. Other buttons flip the displayed picture and load criteria from an ini file.
 */
package welbedor;

import GarmeLio.NMpxFrame;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class clusterAnalysis extends JFrame {
    private JMpxPicturesPanel dev1Panel = new JMpxPicturesPanel(false, false);
    /**
     * workFrame is bound to dev1Panel and shows the data; intFrame has no panel and only
     * accumulates the acquired frames.
     */
    private NMpxFrame workFrame, intFrame;
    private List<Integer> deviceList;
    private JButton btnStart = new JButton("start");
    private JButton btnSetCriteria = new JButton("set criteria");
    private JButton btnReadCrit = new JButton("read");
    private JButton btnLoadClLog = new JButton("load ClLog");

    /**
     * The acquisition loop runs for x from 0 to acqCount inclusive, so the value 1 gives two
     * acquisitions; acqTime is passed to each acquisition call.
     */
    private int acqCount = 1;
    private double acqTime = 0.1;
    private PixelmanFuncsInterface mFuncs;
    private JLabel lblClusterCount = new JLabel();
    private JLabel lblClusterType = new JLabel();
    private JLabel lblClusterSize = new JLabel();
    private JLabel lblClusterInnerPixelCount = new JLabel();
    private JLabel lblClusterBorderPixelCount= new JLabel();

    private JLabel lblClusterBorderLenght = new JLabel();
    private JLabel lblClusterSizeX= new JLabel();
    private JLabel lblClusterSizeY= new JLabel();
    
    private JLabel lblClusterVolume= new JLabel();
    private JLabel lblClusterDistance = new JLabel();
    
    
    private JLabel lblClusterCentroidX= new JLabel();
    private JLabel lblClusterCentroidY= new JLabel();
    
    private JLabel lblClusterVolumeCentroidX= new JLabel();
    private JLabel lblClusterVolumeCentroidY= new JLabel();
    
    private JLabel lblClusterInlinePixelCount= new JLabel();
    private JLabel lblClusterConvexHullPointCount= new JLabel();
    private JLabel lblClusterRegionIndex= new JLabel();
    
    
    private JLabel lblSizeAll= new JLabel();
    private JLabel lblSizeDots= new JLabel();
    private JLabel lblSizeSmallBlobs= new JLabel();
    private JLabel lblSizeCurlyTracks= new JLabel();
    private JLabel lblSizeHeavyBlobs= new JLabel();
    private JLabel lblSizeHeavyTracks= new JLabel();
    private JLabel lblSizeStraightTracks= new JLabel();
    
    private JLabel lblPosition = new JLabel();


    
    /**
     * mFuncs and deviceList must be set before swingLayout, which creates the frames for the first
     * device.
     */
    public clusterAnalysis() {
        mFuncs = WelbeDor.mFuncs;
        deviceList = mFuncs.mpxCtrlGetMpxsList();
        swingLayout();
        listeners();
        
    }
    
        private void swingLayout(){
            JPanel mainPanel = new JPanel(new MigLayout("","",""));
              
            // columns for pictures and frames
            
            mainPanel.add(dev1Panel, "width 256:256:,height 256:256:,span 2 16");
            
            // Each caption is followed by its value label with wrap, giving one row per property.
            mainPanel.add(new JLabel("Cluster type: "));
            mainPanel.add(lblClusterType,"wrap,w 50!");
            
            mainPanel.add(new JLabel("Size: "));
            mainPanel.add(lblClusterSize, "wrap");
            
            mainPanel.add(new JLabel("Inner pixel count: "));
            mainPanel.add(lblClusterInnerPixelCount, "wrap");
            
            mainPanel.add(new JLabel("Border Pixel Count: "));
            mainPanel.add(lblClusterBorderPixelCount, "wrap");
            
            mainPanel.add(new JLabel("Border Lenght: "));
            mainPanel.add(lblClusterBorderLenght, "wrap");
            
            mainPanel.add(new JLabel("Size x: "));
            mainPanel.add(lblClusterSizeX, "wrap");
            
            mainPanel.add(new JLabel("Size y: "));
            mainPanel.add(lblClusterSizeY, "wrap");
            
            mainPanel.add(new JLabel("Volume: "));
            mainPanel.add(lblClusterVolume, "wrap");
            
            mainPanel.add(new JLabel("Distance: "));
            mainPanel.add(lblClusterDistance, "wrap");
            
            mainPanel.add(new JLabel("Centroid x: "));
            mainPanel.add(lblClusterCentroidX, "wrap");
            
            mainPanel.add(new JLabel("Centroid y: "));
            mainPanel.add(lblClusterCentroidY, "wrap");
            
            mainPanel.add(new JLabel("Volume centroid x: "));
            mainPanel.add(lblClusterVolumeCentroidX, "wrap");
            
            mainPanel.add(new JLabel("Volume centroid y: "));
            mainPanel.add(lblClusterVolumeCentroidY, "wrap");
            
            mainPanel.add(new JLabel("Inline pixel count: "));
            mainPanel.add(lblClusterInlinePixelCount, "wrap");
            
            mainPanel.add(new JLabel("Convex hull point count: "));
            mainPanel.add(lblClusterConvexHullPointCount, "wrap");
            
            mainPanel.add(new JLabel("Region index: "));
            mainPanel.add(lblClusterRegionIndex, "wrap");
            
            mainPanel.add(btnStart,"wrap");
            mainPanel.add(btnSetCriteria,"wrap");
            mainPanel.add(btnReadCrit,"wrap");
            mainPanel.add(btnLoadClLog,"wrap");
                  
            mainPanel.add(new JLabel("Cluster count: "));
            mainPanel.add(lblClusterCount,"wrap");
            
            
            // Binds workFrame to dev1Panel and to the first device; deviceList.get(0) throws
            // IndexOutOfBoundsException when the host lists no device.
            workFrame = new NMpxFrame(WelbeDor.mFuncs);//this ceates NMpxFrame for one of devices
            workFrame.setPicturesPanelInterface(dev1Panel);
            workFrame.initialize(deviceList.get(0));
            // intFrame gets no pictures panel; device1start creates its frame at workFrame's size
            // before adding to it.
            intFrame = new NMpxFrame(WelbeDor.mFuncs);
            
            intFrame.initialize(deviceList.get(0));
            
            mainPanel.add(new JLabel("Sizes: "), "wrap");
            mainPanel.add(new JLabel("All: "));
            mainPanel.add(lblSizeAll, "wrap");
            mainPanel.add(new JLabel("Dots: "));
            mainPanel.add(lblSizeDots, "wrap");
            
            mainPanel.add(new JLabel("Small blobs: "));
            mainPanel.add(lblSizeSmallBlobs, "wrap");
            
            mainPanel.add(new JLabel("Curly tracks: "));
            mainPanel.add(lblSizeCurlyTracks, "wrap");
            
            mainPanel.add(new JLabel("Heavy blobs: "));
            mainPanel.add(lblSizeHeavyBlobs, "wrap");
            
            mainPanel.add(new JLabel("Heavy tracks: "));
            mainPanel.add(lblSizeHeavyTracks, "wrap");
            
            mainPanel.add(new JLabel("Straight tracks: "));
            mainPanel.add(lblSizeStraightTracks, "wrap");
            
            mainPanel.add(new JLabel("Volumes: "), "wrap");
            
            mainPanel.add(lblPosition);
            
            add(mainPanel);
            pack();
            add(mainPanel);
        }
        
        private void listeners(){
            
        dev1Panel.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
                
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                 // Shows only the mouse x coordinate within dev1Panel.
                 lblPosition.setText(String.valueOf(e.getX()));
                
            }
        });
            
            btnStart.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Acquisition runs off the event thread, so the window keeps responding while
                    // it works.
                    new device1start().start();
                }
            });
            
            btnSetCriteria.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Turns picture 0 of dev1Panel by 180 degrees, mirrors it and redraws it; no
                    // criteria are touched.
                    JMpxPicture pic = dev1Panel.getPicture(0);
                    pic.setRotation(180);
                    pic.setMirrored(true);
                    pic.updatePicture();
                    
                }
            });
            
            btnReadCrit.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Create cluster analysis object
                    Parameters params = new Parameters(new AbstractParameter[]{
            new U32()
        });
                // Create takes no input and writes the new analysis object's ID into the single
                // U32 of params, which the next line reads.
                int rc = mFuncs.callFuncItem("clusteranalysis", "Create", null, params.getBuffer());
                long analysisObjectID = params.getParams()[0].getU32();

                // Set clustering criteria
                Parameters pClustersParamIni = new Parameters(new AbstractParameter[]{
                new U32(analysisObjectID), 
                new STRING("d:\\CAparams.ini"), 
                new STRING("My cluster ini")
                });
                // ReadIni takes three inputs, the object ID, the ini path and a second string, and
                // is given no output buffer.
                rc = mFuncs.callFuncItem("clusteranalysis", "ReadIni", pClustersParamIni.getBuffer(), null);

                    
                }
            });

        btnLoadClLog.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                //TODO:vytvorit ClLog
            }
        });
        }
    
    
    
    /**
     * Worker thread for the start button; it uses workFrame, intFrame and deviceList built by
     * swingLayout.
     */
    public class device1start extends Thread{
        
        @Override
        public void run() {
            // Frame IDs come back through index 0.
            int[] ID = new int[1];
            
            // 267: frame type of the integral frame
            intFrame.createFrame(workFrame.getWidth(), workFrame.getHeight(),267,"integral frame", "preview");
            // Each pass acquires one frame, adds it to intFrame, and then reloads workFrame from
            // intFrame.
            for(int x = 0; x <= acqCount; x++){
                // Acquires one frame of acqTime from the first device; the other arguments are
                // passed as fixed values.
                mFuncs.mpxCtrlPerformFrameAcq
                (deviceList.get(0), 1, acqTime, 0, "");
                // Reads the ID of the frame just acquired into ID[0], which addToFrame then sums
                // into intFrame.
                mFuncs.mpxCtrlGetFrameID(deviceList.get(0), 0, ID);
                intFrame.addToFrame(ID[0]);
                // workFrame shows the running sum, not the last single frame; after the pass with
                // x = 1 it holds two frames added together.
                workFrame.loadFrameFromID(intFrame.getFrameID());
                workFrame.updatePicture(0.0,1.0,false,false);
                
                // The cluster count therefore describes the accumulated frame, and a new analysis
                // object is made on every pass.
                analyze();
                
                
                
            }

            
        }
     /**
      * Runs one full analysis of workFrame's current frame: Create, SetCriteria, Analyze,
      * GetClusterCounts and DeleteAll, in that order, with the three middle steps passing the
      * object ID from Create.
      */
     private void analyze(){
        Parameters params = new Parameters(new AbstractParameter[]{
            new U32()
        });
                int rc = mFuncs.callFuncItem("clusteranalysis", "Create", null, params.getBuffer());
                long analysisObjectID = params.getParams()[0].getU32();
        // Set clustering criteria
                Parameters pClustersParam = new Parameters(new AbstractParameter[]{
                new U32(analysisObjectID), 
                new I32(1), 
                new I32(2), 
                new I32(1), 
                new I32(3), 
                new I32(20), 
                new DOUBLE(1.1), 
                new DOUBLE(0.08), 
                new DOUBLE(0.2), 
                new DOUBLE(0.9), 
                new DOUBLE(1.0), 
                new DOUBLE(1.0e300)
                });
                // SetCriteria reads the object ID, then five I32 and six DOUBLE values, from the
                // buffer in this order and takes no output buffer.
                rc = mFuncs.callFuncItem("clusteranalysis", "SetCriteria", pClustersParam.getBuffer(), null);
                // Analyze runs on workFrame's frame ID, so workFrame must already hold the loaded
                // sum; params, whose first slot was read into analysisObjectID above, is passed
                // again as the output buffer.
                rc = mFuncs.callFuncItem("clusteranalysis", "Analyze", new Parameters(new AbstractParameter[]{
                new U32(analysisObjectID), 
                new U32(workFrame.getFrameID()) // performed on frame
                }).getBuffer(), params.getBuffer());

                // Get type structure of clusters sorted by type
                
                U32 all = new U32();
                U32 dots = new U32();
                U32 smallb = new U32();
                U32 curly = new U32();
                U32 heavyb = new U32();
                U32 heavyt = new U32();
                U32 heavys = new U32();
                
                Parameters in = new Parameters(new AbstractParameter[]{
                new U32(analysisObjectID)
                });

                // Seven U32 output slots that GetClusterCounts fills in this order; they are the
                // U32 objects created above, and index 0 (all) feeds lblSizeAll.
                Parameters out = new Parameters(new AbstractParameter[]{
                all,dots,smallb,curly,heavyb,heavyt,heavys 
                    });
                rc = mFuncs.callFuncItem("clusteranalysis", "GetClusterCounts", in.getBuffer(), out.getBuffer());
                lblSizeAll.setText(String.valueOf(out.getParams()[0].getU32()));
        out.getParams()[0].getU32();

        // Delete cluster analysis
        rc = mFuncs.callFuncItem("clusteranalysis", "DeleteAll", null, null);
    }
     
     }
    }
