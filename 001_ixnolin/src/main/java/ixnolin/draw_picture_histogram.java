/*
 * Panel that plots pixel count against intensity as one Plot2D line, using two lists where
 * matching indexes belong together. If the first intensity is exactly 0.0, that entry is dropped
 * from both lists before plotting. saveHistogram writes the plot to a PNG file, with the title
 * shown only in the saved image.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.util.ArrayList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class draw_picture_histogram extends JPanel{
    
    private ArrayList intensity;
    private ArrayList count;
    private ArrayList data;
    private Plot2D histogram;
    
    draw_picture_histogram(ArrayList intens, ArrayList pixCount, String xLabel, String yLabel, int lineStyle, boolean showGrid){
        this.setLayout(new MigLayout("", "[grow,fill]", "[grow,fill]"));
        intensity = intens;
        count = pixCount;
        data = createData(intensity, count);
        plotHistogram(data, xLabel, yLabel, lineStyle, showGrid);
        this.add(histogram, "width 200:,height 80:");
    }
    
    /**
     * A path without ".png" gets the suffix added, so "hist" becomes "hist.png". The title is
     * cleared again after saving.
     */
    public void saveHistogram(String cesta, String title){
        histogram.setGraphTitle(title);
        if (cesta.endsWith(".png")){
            histogram.savePlotToFile(cesta);
        }
        else{
            histogram.savePlotToFile(cesta+".png");
        }
        histogram.setGraphTitle("");
    }
    
    /**
     * intens must hold Doubles and pixCount Integers of at least the same length, and intens must
     * not be empty because get(0) is read first. The removals act on the lists passed in, so the
     * caller sees them shortened too.
     */
    private ArrayList createData(ArrayList intens, ArrayList pixCount){
        ArrayList outputData = new ArrayList();
        Point bod;
        double zero = 0;
        
        // zero is boxed to a Double here, so the match holds only for a Double 0.0. For example,
        // intensities [0.0, 1.5] with counts [9, 4] leave the single point (1.5, 4).
        if (intens.get(0).equals(zero)){
            intens.remove(0);
            pixCount.remove(0);
        }
        
        for (int x = 0; x < intens.size(); x++){
            bod = new Point();
            bod.x = (double) intens.get(x);
            bod.y = (int) pixCount.get(x);
            outputData.add(x, bod);
        }
        
        return outputData;
    }
    
    private void plotHistogram(ArrayList data, String xLabel, String yLabel, int lineStyle, boolean showGrid){
        histogram = new Plot2D(1);
        histogram.addEmptyLine(0);
        PlotLine line = new PlotLine();
        line.data = data;
        histogram.addLine(line, 0);
        histogram.setLineStyle(lineStyle, 0);
        histogram.setShowGrid(showGrid);
        histogram.setAxisNames(xLabel, yLabel);
    }
    
}
