/*
 * Panel that shows a list of counts as one line in a Plot2D. Each count is plotted against its
 * position in the list, starting at 1. update replaces the plot in place, and saveHistogram writes
 * the current plot to a PNG file.
 */
package ixnolin;

import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.util.ArrayList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class draw_histogram extends JPanel {
    
    private ArrayList dataInput;
    private ArrayList data;
    private Plot2D histogram;
    
    draw_histogram(ArrayList input, String xLabel, String yLabel, int lineStyle, boolean showGrid){
        this.setLayout(new MigLayout("", "[grow,fill]", "[grow,fill]"));
        dataInput = input;
        data = createData(dataInput);
        plotHistogram(data, xLabel, yLabel, lineStyle, showGrid);
        this.add(histogram, "width 200:,height 80:");
    }
    
    /**
     * The title appears only in the saved image: it is set, the file is written, and then the
     * title is cleared to "". A path without ".png" gets the suffix added, so "out" becomes
     * "out.png". The check is case-sensitive, so "a.PNG" becomes "a.PNG.png".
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
     * The new plot takes the old one's place in the panel.
     */
    public void update(ArrayList dataInput, String xLabel, String yLabel, int lineStyle, boolean showGrid){
        // The old plot is removed and a new one added; revalidate makes the layout take in the
        // swap.
        this.remove(histogram);
        data = createData(dataInput);
        plotHistogram(data, xLabel, yLabel, lineStyle, showGrid);
        this.add(histogram, "width 200:,height 80:");
        this.revalidate();
    }
    
    /**
     * Elements must be Integers, or the cast throws ClassCastException. Positions start at 1, so
     * [5, 7] gives the points (1,5) and (2,7). An empty list gives an empty line.
     */
    private ArrayList createData(ArrayList dataInput){
        ArrayList outputData = new ArrayList();
        Point bod;
        
        for(int x = 0; x < dataInput.size(); x++){
            bod = new Point();
            bod.x = x+1;
            bod.y = (int) dataInput.get(x);
            outputData.add(x, bod);
        }
        
        return outputData;
    }
    
    private void plotHistogram(ArrayList data, String xLabel, String yLabel, int lineStyle, boolean showGrid){
        // Builds a fresh Plot2D with one line slot, index 0. The line's style and the grid flag
        // apply to that slot.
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
