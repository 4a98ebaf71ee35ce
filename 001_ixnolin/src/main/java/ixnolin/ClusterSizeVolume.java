/*
 * Copies a 256 by 256 frame from the buffer into a matrix, then measures the horizontal run of
 * nonzero pixels through the given position. getRight and getLeft each walk outward by recursion,
 * adding to the shared size and volume until they meet a zero pixel or the frame edge.
 */
package ixnolin;

import java.nio.DoubleBuffer;

class ClusterSizeVolume {


    private DoubleBuffer allPixels;
    private int clusterSize = 2;
    private double clusterVolume;
    private double[][] matrix = new double[256][256];


    public ClusterSizeVolume(int positionX, int positionY, DoubleBuffer allpix){
        allPixels = allpix;
        int P = 0;
        for(int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // Rows are filled with y outer, so buffer index P equals y*256+x; for example,
                // P=257 lands in matrix[1][1].
                matrix[x][y] = allPixels.get(P);
                P++;
            }
        }

        clusterSize = 1;
        clusterVolume = matrix[positionX][positionY];
        // Example: row values 0,3,5,2,0 starting at x=2 give size 3 and volume 10.
        getRight(positionX, positionY);
        getLeft(positionX, positionY);


        System.out.println("size: " + clusterSize + "\nVolume: " +clusterVolume + "\n");
    }

    private void getRight(int X, int Y){
        if(X < 255) {
            double rPix = matrix[X + 1][Y];
            if(rPix != 0){
                clusterVolume += rPix;
                X++;
                clusterSize++;
                getRight(X, Y);
            }
        }
    }

    private void getLeft(int X, int Y){
        if(X > 0){
            double rPix = matrix[X-1][Y];
            if(rPix != 0){
                clusterVolume += rPix;
                X--;
                clusterSize++;
                getLeft(X, Y);
            }

        }

    }

    public int getSize(){
        return clusterSize;
    }


    public double getVolume(){
        return clusterVolume;
    }

}
