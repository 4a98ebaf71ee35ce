package cz.renvelin.pixelman.jsensorscan;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BYTE;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;

import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SCFunctions {	

    private static PixelmanFuncsInterface mFuncs = JSensorScan.mFuncs;
    private msgSender sender;
    
    /**
     * Method to send command to detector
     * @param deviceID deviceID of detector
     * @return byte[] answer from detector
     */
    public byte[] sendFitpixCommand(long deviceID, byte param1, byte param2, byte param3, byte param4) {
        byte[] response = new byte[2];
        Parameters paramIn = new Parameters(new AbstractParameter[]{
            new U32(deviceID),
            new BYTE(param1),
            new BYTE(param2),
            new BYTE(param3),
            new BYTE(param4)
        });
        
        Parameters paramOut = new Parameters(new AbstractParameter[]{
            new BYTE(),
            new BYTE()
        });
        
        // Returns the plugin's status code; any nonzero value is reported through the sender, and
        // the two reply bytes are still read and returned.
        int i = mFuncs.callFuncItem("fitpix", "SendCommand", paramIn.getBuffer(), paramOut.getBuffer());
        
        // The sender must have been set through setMsgSender before a failing call, or this line
        // throws a NullPointerException.
        if (i != 0) sender.sendMessage("Fitpix - send command fail!");
        
        response[0] = paramOut.getBuffer().get(0);
        response[1] = paramOut.getBuffer().get(1);
        return response;
    }
    
    /**
     * Set object to send messages to
     * @param messageSender object
     */
    public void setMsgSender(msgSender messageSender) {
        this.sender = messageSender;
    }

    /**
     * Save vector of values to txt file
     * @param values
     * @param absFileName
     */
    public void saveVectorDouble(double[] values, String absFileName) {
        File F = new File(absFileName);

        try {
            // mkdirs creates any missing parent directories. A bare file name with no parent
            // directory makes getParentFile return null.
            F.getParentFile().mkdirs();
            F.createNewFile();
        } catch (IOException ex) {
            Logger.getLogger(SCFunctions.class.getName()).log(Level.SEVERE, null, ex);
        }

        // FileWriter truncates an existing file, so each call replaces the old contents. Values
        // are written space-separated with a trailing space.
        try(PrintWriter output = new PrintWriter(new FileWriter(absFileName))) {
            for (int x = 0; x < values.length; x++) {
                output.print(values[x] + " ");
            }
        } catch (IOException ex) {
            Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Method to save array of two-dimensional values into txt file.
     *
     * @param values array of values
     * @param rows count of rows in array
     * @param columns count of cols in array
     * @param absFileName Name of file
     */
    public void saveMatrixDouble(double[][] values, int rows, int columns, String absFileName) {
        File F = new File(absFileName);

        try {
            F.getParentFile().mkdirs();
            F.createNewFile();
        } catch (IOException ex) {
            Logger.getLogger(SCFunctions.class.getName()).log(Level.SEVERE, null, ex);
        }

        try(PrintWriter output = new PrintWriter(new FileWriter(absFileName))){
            for (int x = 0; x < rows; x++) {
                for (int y = 0; y < columns; y++) {
                    // The last value of each row ends with a comma and newline, so each line in
                    // the file holds one matrix row.
                    if (y == columns - 1) {
                        output.print(values[x][y] + ",\n");
                    } else {
                        output.print(values[x][y] + " ");
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(JSensorScanView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Method to get horizontal and vertical slices defined point in frame data
     * defined in $frameData.
     *
     * @param point XY coordinates of slices
     * @param frameData frame data for slices to get from
     * @param width width of frame
     * @param height height of frame
     * @return ArrayList with two ArrayList of Plot2D.Point arrays
     */
    public ArrayList getFrameSlices(Point point, DoubleBuffer frameData, int width, int height) {
        ArrayList lstSlices = new ArrayList();
        ArrayList lstRowValues = new ArrayList();
        ArrayList lstColumnValues = new ArrayList();

        // The frame is row-major. With width 256 and point.y 3, the row slice reads indexes 768 to
        // 1023.
        int rowStart = point.y * width;
        double rowValues[] = new double[width];
        int i = 0;

        for (int x = rowStart; x < rowStart + width; x++) {
            cz.renvelin.pixelman.shared.plot2D.Point P = new cz.renvelin.pixelman.shared.plot2D.Point();
            P.x = i;
            P.y = frameData.get(x);
            // The slot index equals the current list size, so each point goes onto the end of the
            // list.
            lstRowValues.add(i, P);
            i++;
        }

        double columnValues[] = new double[height];
        int valuePosition = point.x;

        for (int x = 0; x < height; x++) {
            cz.renvelin.pixelman.shared.plot2D.Point P = new cz.renvelin.pixelman.shared.plot2D.Point();
            P.x = x;
            // Each column value lies one full row further on. With point.x 5 and width 256, the
            // reads are indexes 5, 261, 517 and so on.
            P.y = frameData.get(valuePosition + (x * width));
            lstColumnValues.add(x, P);
        }

        // Index 0 holds the horizontal slice and index 1 the vertical one, and callers rely on
        // that order.
        lstSlices.add(0, lstRowValues);
        lstSlices.add(1, lstColumnValues);

        return lstSlices;
    }

    /**
     * Saves each column of the matrix as a 256x256 frame into its own txt file,
     * named by its index and bias value.
     *
     * @param path directory prefix of the files
     * @param bias bias value of each column
     * @param matrix values, one column per frame
     */
    public void saveDataMatrixAsFrames(String path, int[] bias, double[][] matrix) {
        for (int x = 0; x < bias.length; x++) {
            // Pads the index to the digit count of the number of frames. With 120 biases the files
            // run from F000_Bias=... to F119_Bias=..., so they sort by name.
            int biasRange = String.valueOf(bias.length).length();
            String fileName = String.format(
                "F%0" + biasRange + 
                "d_Bias=" + bias[x] + ".txt",
                x);
            String filenameThick = path + fileName;
            
            double frame[][] = new double[256][256];
            int z = 0; // position in input matrix

            for (int i = 0; i < 256; i++) {
                for (int y = 0; y < 256; y++) {
                    // The matrix holds one frame per column, with its 65536 pixels in row-major
                    // order down the rows, so row z = i * 256 + y. For example, pixel (1, 0) comes
                    // from row 256.
                    frame[i][y] = matrix[z][x];
                    z++;
                }
            }
            saveMatrixDouble(frame, 256, 256, filenameThick);
        }
    }
        
}
