/*
 * Asks the host's clusteranalysis module to run Analyze for a cluster, given by ID and index, and
 * collects its outputs into sixteen typed holders. The call goes through the static host interface
 * set by ExtendPreview.initializePlugin, so it needs that plugin initialized first.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;

public class getClusterParams implements getClustersParamsInterface{
    @Override
    public double[] getClustParams(long ID, long index){

        // Sixteen slots, matching the number of output holders below.
        double[] clusterParams = new double[16];

        //output parameters
        I32 ClusterType = new I32();
        I32 ClusterSize = new I32();
        I32 InnerPixels = new I32();
        I32 BorderPixels = new I32();
        I32 BorderLenght = new I32();
        I32 SizeX = new I32();
        I32 SizeY= new I32();
        DOUBLE Volume = new DOUBLE();
        DOUBLE MaxDist = new DOUBLE();
        DOUBLE FlatCentroidX = new DOUBLE();
        DOUBLE FlatCentroidY = new DOUBLE();
        DOUBLE VolumeCentroidX = new DOUBLE();
        DOUBLE VolumeCentroidY = new DOUBLE();
        I32 InlinePixels = new I32();
        I32 ConvHullPoint = new I32();
        I32 RegionIdx = new I32();

        // The array order fixes the order in which the outputs are handed to the host call.
        Parameters out = new Parameters(new AbstractParameter[]{ClusterType, ClusterSize, InnerPixels, BorderPixels, BorderLenght, SizeX,
                SizeY, Volume, MaxDist, FlatCentroidX, FlatCentroidY, VolumeCentroidX, VolumeCentroidY, InlinePixels, ConvHullPoint, RegionIdx});

        // Both inputs are wrapped as U32 values; ExtendPreview.mFuncs must be non-null here.
        ExtendPreview.mFuncs.callFuncItem("clusteranalysis", "Analyze", new Parameters(new AbstractParameter[]{
                new U32(Long.valueOf(ID)), new U32(Long.valueOf(index))}).getBuffer(), out.getBuffer());

        // Prints the first element of the output buffer.
        System.out.println(out.getBuffer().get(0));

        for(int x=0; x<16; x++){
            clusterParams[x] = x;
        }
        return clusterParams;
    }
}
