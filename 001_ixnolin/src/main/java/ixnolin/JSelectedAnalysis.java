/*
 * Copies a rectangular selection out of a flat row-major array of doubles into a new native frame,
 * then drives the "clusteranalysis" plugin through the shared function table to classify the
 * clusters in it. The analysing methods repeat one sequence: create the frame, create an analysis
 * object, set criteria from the nine-entry criteria list, run Analyze, read the results, then
 * delete the analyses and close the frame. getAnalysis returns seven cluster counts and
 * getFrameSpectra seven spectra lists. getClustersInfo chains the private helpers to return one
 * fourteen-value list per cluster. Results are read only after Analyze, so the order Create,
 * SetCriteria, Analyze, read, delete must be kept.
 */
package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.CBuffer;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.buffersutils.U64;
import cz.renvelin.pixelman.shared.easyapi.Frame;

import java.awt.Rectangle;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Holds one selection, made of a rectangle, the source data, the source row width and the
 * criteria, fixed at construction; each call builds fresh frames and analyses from it.
 */
public class JSelectedAnalysis {
    
    /**
     * Static, so every instance shares one function table; the initializer captures
     * SimplePreview.mFuncs when the class loads, and each constructor call reloads it.
     */
    private static PixelmanFuncsInterface mFuncs = SimplePreview.mFuncs;  
    
    /**
     * Counts gathered by getAnalysis; indices 0 to 6 hold all, dots, small blobs, curly tracks,
     * heavy blobs, heavy tracks and straight tracks.
     */
    private ArrayList CA_results = new ArrayList();
    
    /**
     * Filled by getClustersInfo, which clears it first.
     */
    ArrayList clustersInfo = new ArrayList();
    
    /**
     * Selection in source-pixel coordinates: x and width index columns, y and height index rows.
     * It must lie inside the source data, or frameData.get throws IndexOutOfBoundsException during
     * the copy.
     */
    private Rectangle rctngl;
    /**
     * The whole source image as one row-major buffer, read with absolute get so its position is
     * never moved.
     */
    private DoubleBuffer frameData;
    /**
     * Row length of the source image, used as the stride between selection rows.
     */
    private int origWidth;
    /**
     * Must hold at least nine entries, with Integers at 0 to 4 and Doubles at 5 to 8, because each
     * entry is cast on use. Anything else throws ClassCastException, NullPointerException or
     * IndexOutOfBoundsException when the analysis is set up.
     */
    private ArrayList criteria;
    
    //constructor
    public JSelectedAnalysis( Rectangle rec, DoubleBuffer data, int width, ArrayList crit){ 
        // The references are stored rather than copied, so later changes to the rectangle, buffer
        // or list show up in later calls.
        rctngl = rec;
        frameData = data;
        origWidth = width;
        criteria = crit;
        mFuncs = SimplePreview.mFuncs; // the table of the plugin as last initialized
    }
    //method for calculation of Cluster Analysis data 
    //return counts of Serial clusterization
    public ArrayList getAnalysis(){
       
        // A one-element array lets createFrame hand back the new frame's ID.
        int ID[] = new int [1];
        // The frame is sized exactly to the selection, so its element count equals the rectangle's
        // width times its height.
        mFuncs.createFrame(ID, (long) rctngl.getWidth(), (long) rctngl.getHeight(), 267, "JSelectedAnalysis");    
        Frame CA_frame = Frame.loadFromID(ID[0]);
        // All writes into the frame happen between lock and unlock.
        CA_frame.lock();
        int width = origWidth;
        int posX = (int) rctngl.getX();
        int posY = (int) rctngl.getY();
        int deltaX = (int) rctngl.getWidth();
        int deltaY = (int) rctngl.getHeight(); 
        int subL = 0;
        // Copies row by row: ii counts rows, i walks one row of the source, and subL is the
        // running index in the frame. For x=2, y=3, width 4, height 2 and origWidth 10, the first
        // row copies source 32 to 35 into 0 to 3 and the second copies 42 to 45 into 4 to 7.
        for (int ii = 0; ii < deltaY; ii++) {
            for (int i = ((posY * width) + posX); i < ((posY * width) + posX + deltaX); i++) {
                CA_frame.putDouble(subL, frameData.get(i));
                subL++;
            }
            // Moves to the next source row, so the start index posY*width+posX jumps by one full
            // source row.
            posY++;
        }
        CA_frame.unlock();
        
        //create analysis
        Parameters params = new Parameters(new AbstractParameter[]{new U32()});
        // Create writes the new analysis object's ID into the single U32 output, and every later
        // call for this analysis passes that ID first.
        int rc = mFuncs.callFuncItem("clusteranalysis", "Create", null, params.getBuffer());
        long analysisObjectID = 0;
        analysisObjectID = params.getParams()[0].getU32();
        
        //set analyze criteria
        Parameters pClustersParam = new Parameters(new AbstractParameter[]{
           new U32(analysisObjectID),
           new I32((int) criteria.get(0)), // вычисление центра массы 0-area 1-volume
           new I32((int) criteria.get(1)),
           new I32((int) criteria.get(2)),
           new I32((int) criteria.get(3)),
           new I32((int) criteria.get(4)),
           new DOUBLE((double) criteria.get(5)), //noise level (sigmas !)
           new DOUBLE((double) criteria.get(6)), //gain [ADU/keV]
           new DOUBLE((double) criteria.get(7)),  //MinSmallBlobSize
           new DOUBLE((double) criteria.get(8)),  //MinSizeForHeavyClusters
           new DOUBLE(1.0),  //SignificantSizeFractionValue
           new DOUBLE(1E300)   //NonSignificantSizeFractionValue
        }); 
        // Criteria must be set on this object before Analyze runs.
        rc = mFuncs.callFuncItem("clusteranalysis", "SetCriteria", pClustersParam.getBuffer(), null);
         
        //set dataframe to analysis
        Parameters paramIn = new Parameters(new AbstractParameter[]{
           new U32(analysisObjectID),  //objectID
           new U32(CA_frame.getFrameID())});  //ClusterAnalysisFrame
        // Hands the filled frame to the analysis by its ID; the counts read below come from this
        // run.
        rc = mFuncs.callFuncItem("clusteranalysis", "Analyze", paramIn.getBuffer(), null);
        
        //get counts of different type clusters
        U32 all = new U32(); //parameters
        // Seven outputs in a fixed order. After GetClusterCounts the code reads index 0 through
        // out and the rest straight from these objects.
        U32 dots = new U32();
        U32 smallb = new U32();
        U32 curly = new U32();
        U32 heavyb = new U32();
        U32 heavyt = new U32();
        U32 straight = new U32();
        
        Parameters in = new Parameters(new AbstractParameter[]{new U32(analysisObjectID)});  
        Parameters out = new Parameters(new AbstractParameter[]{all, dots, smallb, curly, heavyb, heavyt, straight});
        rc = mFuncs.callFuncItem("clusteranalysis", "GetClusterCounts", in.getBuffer(), out.getBuffer());

        CA_results.add(0, out.getParams()[0].getU32());
        CA_results.add(1, dots.getU32());
        CA_results.add(2, smallb.getU32());
        CA_results.add(3, curly.getU32());
        CA_results.add(4, heavyb.getU32());
        CA_results.add(5, heavyt.getU32());
        CA_results.add(6, straight.getU32());
        
        //delete analysis
        rc = mFuncs.callFuncItem("clusteranalysis", "Delete", new Parameters(new AbstractParameter[]{
            new U32(analysisObjectID),
        }).getBuffer(), null);

        //delete all analyzes
        rc = mFuncs.callFuncItem("clusteranalysis", "DeleteAll", null, null);
        
        // delete Frame
        long[] refCount = new long[1];
        // Frames created here are closed once their analysis has been read; frames returned by
        // getFrameSelectionData are not closed in this class.
        rc = mFuncs.closeFrame(ID[0], refCount);
        
        // Returns the field itself, not a copy.
        return CA_results;
    }
    
    /**
     * Runs a full analysis on the selection and returns one info list per cluster; the frame made
     * here is closed afterwards.
     */
    public ArrayList getClustersInfo(){
        
        // Cleared first because analyzeClusters only appends to this list. The returned list is
        // the field itself, so a later call empties what an earlier caller still holds.
        clustersInfo.clear();
        Frame F = createSelectedData();        
        long analysisObjectID = setAndCreateAnalysis(F);
        // analyzeClusters ends with DeleteAll, which removes the analysis made in the previous
        // step, so no separate Delete is issued here.
        analyzeClusters(analysisObjectID);
        long[] refCount = new long[1];
        // The frame is closed only after the info has been read, since Analyze was given this
        // frame's ID.
        mFuncs.closeFrame((int) F.getFrameID(), refCount);
        return clustersInfo;
    }
    
    /**
     * Builds the selection frame alone, with no analysis run on it.
     */
    public Frame getFrameSelectionData(){
        Frame F = createSelectedData();
        return F;
    }
    
    /**
     * Runs the same frame and analysis steps as getAnalysis, then asks for spectra; spectType
     * chooses between "size" and "volume".
     */
    public ArrayList getFrameSpectra(String spectType){
        
        int ID[] = new int [1];
        mFuncs.createFrame(ID, (long) rctngl.getWidth(), (long) rctngl.getHeight(), 267, "JSelectedAnalysis");    
        Frame CA_frame = Frame.loadFromID(ID[0]);
        CA_frame.lock();
        int width = origWidth;
        int posX = (int) rctngl.getX();
        int posY = (int) rctngl.getY();
        int deltaX = (int) rctngl.getWidth();
        int deltaY = (int) rctngl.getHeight(); 
        int subL = 0;
        for (int ii = 0; ii < deltaY; ii++) {
            for (int i = ((posY * width) + posX); i < ((posY * width) + posX + deltaX); i++) {
                CA_frame.putDouble(subL, frameData.get(i));
                subL++;
            }
            posY++;
        }
        CA_frame.unlock();
        
        //create analysis
        Parameters params = new Parameters(new AbstractParameter[]{new U32()});
        int rc = mFuncs.callFuncItem("clusteranalysis", "Create", null, params.getBuffer());
        long analysisObjectID = params.getParams()[0].getU32();
        
        //set analyze criteria
        Parameters pClustersParam = new Parameters(new AbstractParameter[]{
           new U32(analysisObjectID), 
           new I32((int) criteria.get(0)), // вычисление центра массы 0-area 1-volume
           new I32((int) criteria.get(1)),
           new I32((int) criteria.get(2)),
           new I32((int) criteria.get(3)),
           new I32((int) criteria.get(4)),
           new DOUBLE((double) criteria.get(5)), //noise level (sigmas !)
           new DOUBLE((double) criteria.get(6)), //gain [ADU/keV]
           new DOUBLE((double) criteria.get(7)),  //MinSmallBlobSize
           new DOUBLE((double) criteria.get(8)),  //MinSizeForHeavyClusters
           new DOUBLE(1.0),  //SignificantSizeFractionValue
           new DOUBLE(1E300)   //NonSignificantSizeFractionValue
        }); 
        rc = mFuncs.callFuncItem("clusteranalysis", "SetCriteria", pClustersParam.getBuffer(), null);
        
        //set dataframe to analysis
        Parameters paramIn = new Parameters(new AbstractParameter[]{
           new U32(analysisObjectID),  //objectID
           new U32(CA_frame.getFrameID())});  //ClusterAnalys
        rc = mFuncs.callFuncItem("clusteranalysis", "Analyze", paramIn.getBuffer(), null);
        
        //get spectra
        int bufferSize = 0;
        // "size" asks for 1000 entries per spectrum and "volume" for 15000. Any other string
        // leaves the size at 0, so the buffers are empty, no spectrum call is made and seven empty
        // lists come back.
        if("size".equals(spectType))  bufferSize = 1000;
        else if("volume".equals(spectType))  bufferSize = 15000;
        // Four bytes per entry, since each buffer is read as ints; for "size" that is 4000 bytes
        // per buffer.
        CBuffer cbuffAll = new CBuffer(4 * bufferSize); //parameters buffers
        CBuffer cbuffDots = new CBuffer(4 * bufferSize);
        CBuffer cbuffSmallBlobs = new CBuffer(4 * bufferSize);
        CBuffer cbuffCurlyTracks = new CBuffer(4 * bufferSize);
        CBuffer cbuffHeavyBlobs = new CBuffer(4 * bufferSize);
        CBuffer cbuffHeavyTracks = new CBuffer(4 * bufferSize);
        CBuffer cbuffStraightTracks = new CBuffer(4 * bufferSize);
        
        // Int views over the same native memory whose addresses go to the plugin, so the filled
        // values are read here without a separate copy back.
        IntBuffer intBuffAll = cbuffAll.getBuffer().asIntBuffer(); //parameters buffers
        IntBuffer intBuffDots = cbuffDots.getBuffer().asIntBuffer();
        IntBuffer intBuffSmallBlobs = cbuffSmallBlobs.getBuffer().asIntBuffer();
        IntBuffer intBuffCurlyTracks = cbuffCurlyTracks.getBuffer().asIntBuffer();
        IntBuffer intBuffHeavyBlobs = cbuffHeavyBlobs.getBuffer().asIntBuffer();
        IntBuffer intBuffHeavyTracks = cbuffHeavyTracks.getBuffer().asIntBuffer();
        IntBuffer intBuffStraightTracks = cbuffStraightTracks.getBuffer().asIntBuffer();      
        // Passes the entry count and the native address of each of the seven buffers.
        // createCompactList reads them back in this same order.
        Parameters pIn = new Parameters(new AbstractParameter[]{
            new U32(analysisObjectID),
            new U32(bufferSize),
            new U64(cbuffAll.getPointer()),
            new U64(cbuffDots.getPointer()),
            new U64(cbuffSmallBlobs.getPointer()),
            new U64(cbuffCurlyTracks.getPointer()),
            new U64(cbuffHeavyBlobs.getPointer()),
            new U64(cbuffHeavyTracks.getPointer()),
            new U64(cbuffStraightTracks.getPointer())
        });

        //обработка результата
        // дб вызов двух прочедур для получения разных спектров
        if("size".equals(spectType))  rc = mFuncs.callFuncItem("clusteranalysis", 
                "GetSizeSpectra", pIn.getBuffer(), null);
        else if("volume".equals(spectType)) rc = mFuncs.callFuncItem("clusteranalysis", 
                "GetVolumeSpectra", pIn.getBuffer(), null);
        
        //составить список спектров
        ArrayList spectraList = createCompactList(bufferSize, intBuffAll,
                intBuffDots, intBuffSmallBlobs, intBuffCurlyTracks,
                intBuffHeavyBlobs, intBuffHeavyTracks, intBuffStraightTracks);
        
        //delete analysis
        rc = mFuncs.callFuncItem("clusteranalysis", "Delete", new Parameters(new AbstractParameter[]{
            new U32(analysisObjectID),
        }).getBuffer(), null);

        //delete all analyzes
        rc = mFuncs.callFuncItem("clusteranalysis", "DeleteAll", null, null);

        // delete Frame
        long[] refCount = new long[1];
        // The frame stays open until the spectra have been copied out of the buffers.
        rc = mFuncs.closeFrame(ID[0], refCount);
        
        // An outer list of seven entries, each an inner list of bufferSize Integers.
        return spectraList;
    }
    
    /**
     * Copy step shared by getClustersInfo and getFrameSelectionData. It returns the frame unlocked
     * and still open, so closing it is up to the caller.
     */
    private Frame createSelectedData(){
        
        int ID[] = new int [1];
        mFuncs.createFrame(ID, (long) rctngl.getWidth(), (long) rctngl.getHeight(), 267, "JSelectedAnalysis");    
        Frame CA_frame = Frame.loadFromID(ID[0]);
        CA_frame.lock();
        int width = origWidth;
        int posX = (int) rctngl.getX();
        int posY = (int) rctngl.getY();
        int deltaX = (int) rctngl.getWidth();
        int deltaY = (int) rctngl.getHeight();
        int subL = 0;
        for (int ii = 0; ii < deltaY; ii++) {
            for (int i = ((posY * width) + posX); i < ((posY * width) + posX + deltaX); i++) {
                CA_frame.putDouble(subL, frameData.get(i));
                subL++;
            }
            posY++;
        }
        CA_frame.unlock();   
        return CA_frame;        
    }
    
    /**
     * Runs Create, SetCriteria and Analyze on the given frame and returns the analysis ID for
     * reading results; the analysis itself is left alive.
     */
    private long setAndCreateAnalysis(Frame CA_frame){
        
        //create analysis
        Parameters params = new Parameters(new AbstractParameter[]{new U32()});
        int rc = mFuncs.callFuncItem("clusteranalysis", "Create", null, params.getBuffer());
        long analysisObjectID = params.getParams()[0].getU32();
           
        //set analyze criteria
            Parameters pClustersParam = new Parameters(new AbstractParameter[]{
               new U32(analysisObjectID), 
               new I32((int) criteria.get(0)), // вычисление центра массы 0-area 1-volume
               new I32((int) criteria.get(1)),
               new I32((int) criteria.get(2)),
               new I32((int) criteria.get(3)),
               new I32((int) criteria.get(4)),
               new DOUBLE((double) criteria.get(5)), //noise level (sigmas !)
               new DOUBLE((double) criteria.get(6)), //gain [ADU/keV]
               new DOUBLE((double) criteria.get(7)),  //MinSmallBlobSize
               new DOUBLE((double) criteria.get(8)),  //MinSizeForHeavyClusters
               new DOUBLE(1.0),  //SignificantSizeFractionValue
               new DOUBLE(1E300)   //NonSignificantSizeFractionValue
            }); 
            rc = mFuncs.callFuncItem("clusteranalysis", "SetCriteria", pClustersParam.getBuffer(), null);
            
        //set dataframe to analysis
            Parameters paramIn = new Parameters(new AbstractParameter[]{
               new U32(analysisObjectID),  //objectID
               new U32(CA_frame.getFrameID())});  //ClusterAnalys
            rc = mFuncs.callFuncItem("clusteranalysis", "Analyze", paramIn.getBuffer(), null); 
            
        return analysisObjectID;
    }
    
    /**
     * Reads per-cluster details from analysis ID and appends them to clustersInfo, then deletes
     * all analyses.
     */
    private void analyzeClusters(long ID){
      
        Parameters pIn = new Parameters(new AbstractParameter[]{new U32(ID)});
        Parameters pOut = new Parameters(new AbstractParameter[]{new U32()});
        
        int rc = mFuncs.callFuncItem("clusteranalysis", "GetClusterCount", pIn.getBuffer(), pOut.getBuffer());
        // When the count is 0 the loop is skipped and only DeleteAll runs.
        int clusterCount = (int) pOut.getParams()[0].getU32();
        
        if (clusterCount > 0){
            int y = 0;
            for (int x=0; x<clusterCount; x++){
            
                ArrayList clstrInf = new ArrayList();
            
                // The analysis ID and cluster index go in here as I32 values, while the count call
                // used U32.
                Parameters paramIn = new Parameters(new AbstractParameter[]{
                    new I32(ID), 
                    new I32(x)  
                });
        
                // Output slots in order: seven I32, six DOUBLE, then three I32. Each read below
                // must use getI32 or getDOUBLE to match its slot's type.
                Parameters paramOut = new Parameters(new AbstractParameter[]{
                    new I32(), new I32(), new I32(), new I32(), new I32(), new I32(), new I32(),
                    new  DOUBLE(), new DOUBLE(), new DOUBLE(), new DOUBLE(), new DOUBLE(), new DOUBLE(),
                    new I32(), new I32(), new I32()
                });

            rc = mFuncs.callFuncItem("clusteranalysis", "GetClusterInfo", paramIn.getBuffer(), paramOut.getBuffer());

            // Each cluster becomes a fourteen-entry list, with Integers at 0 to 6 and 13 and
            // Doubles at 7 to 12.
            clstrInf.add(0, paramOut.getParams()[0].getI32()); //LabelType
            clstrInf.add(1, paramOut.getParams()[1].getI32()); //size
            clstrInf.add(2, paramOut.getParams()[2].getI32()); //leftRow
            clstrInf.add(3, paramOut.getParams()[3].getI32()); //topCol
            clstrInf.add(4, paramOut.getParams()[4].getI32()); //rowsCount
            clstrInf.add(5, paramOut.getParams()[5].getI32()); //columnsCount
            clstrInf.add(6, paramOut.getParams()[6].getI32()); //volume
            clstrInf.add(7, paramOut.getParams()[7].getDOUBLE());  //weightedCenterOfMassRow
            clstrInf.add(8, paramOut.getParams()[8].getDOUBLE());  //weightedCenterOfMassColumn
            clstrInf.add(9, paramOut.getParams()[9].getDOUBLE());  //unweightedRMSRadius
            clstrInf.add(10, paramOut.getParams()[10].getDOUBLE()); //maxRMSRadius
            clstrInf.add(11, paramOut.getParams()[11].getDOUBLE()); //weightedRMSRadius
            clstrInf.add(12, paramOut.getParams()[12].getDOUBLE()); //kurtosis
            clstrInf.add(13, paramOut.getParams()[13].getI32());  //blobCountInCluster
          
            // y rises in step with x, so clusters are appended in index order.
            clustersInfo.add(y, clstrInf);
            y++;
            }
        }
        //delete all analyzes
        rc = mFuncs.callFuncItem("clusteranalysis", "DeleteAll", null, null);
    }
    /**
     * Copies the first bufferSize ints of each native buffer into a boxed list, so callers hold
     * plain Java data.
     */
    private ArrayList createCompactList(int bufferSize, IntBuffer intBuffAll,
            IntBuffer intBuffDots, IntBuffer intBuffSmallBlobs,
            IntBuffer intBuffCurlyTracks, IntBuffer intBuffHeavyBlobs,
            IntBuffer intBuffHeavyTracks, IntBuffer intBuffStraightTracks){
        
        ArrayList compactList = new ArrayList();
        
            
        ArrayList listSpectAll = new ArrayList(); //spectra lists
        ArrayList listSpectDots = new ArrayList();
        ArrayList listSpectSmallBlos = new ArrayList();
        ArrayList listSpectCurylTracks = new ArrayList();
        ArrayList listSpectHeavyBlobs = new ArrayList();
        ArrayList listSpectHeavyTracks = new ArrayList();
        ArrayList listSpectStraightTracks = new ArrayList();
            
        // Absolute get(z) reads index z without moving the buffer position; a bufferSize of 0
        // yields seven empty lists.
        for(int z = 0; z<bufferSize; z++){
            listSpectAll.add(z, intBuffAll.get(z));  //copy buffers into lists
            listSpectDots.add(z, intBuffDots.get(z));
            listSpectSmallBlos.add(z, intBuffSmallBlobs.get(z));
            listSpectCurylTracks.add(z, intBuffCurlyTracks.get(z));
            listSpectHeavyBlobs.add(z, intBuffHeavyBlobs.get(z));
            listSpectHeavyTracks.add(z, intBuffHeavyTracks.get(z));
            listSpectStraightTracks.add(z, intBuffStraightTracks.get(z));
        }
        // The outer order matches the order of the spectrum buffers passed to the plugin.
        compactList.add(0, listSpectAll);
        compactList.add(1, listSpectDots);
        compactList.add(2, listSpectSmallBlos);
        compactList.add(3, listSpectCurylTracks);
        compactList.add(4, listSpectHeavyBlobs);
        compactList.add(5, listSpectHeavyTracks);
        compactList.add(6, listSpectStraightTracks);
        
        return compactList;
    }
}
