package ixnolin;

import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.util.ArrayList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/*
* Extends JPanel class,
* draws Plot2D class, which creates 2D graph.
* Data is in arraylist of objects containing x and y values.
*/
public class draw_graph extends JPanel {

    private ArrayList dataInput;
    private ArrayList data;
    private Plot2D graph;

    /**
     * acqTime scales the x axis, so point n is placed at n*acqTime.
     */
    draw_graph(ArrayList d, String xLabel, String yLabel, boolean showGrid, double acqTime){
        setLayout(new MigLayout("","[grow,fill]","[grow,fill]"));
        dataInput = d;
        data = createData(dataInput, acqTime);
        plotGraph(data, xLabel, yLabel, showGrid);
        add(graph, "width 200:,height 80:");
    }

    private ArrayList createData(ArrayList dataInput, double acqTime) {
        ArrayList outputData = new ArrayList<>();
        for(int x=0; x<dataInput.size(); x++){
            Point bod = new Point();
            // Samples start at one interval, not zero: with acqTime 0.5 the first three x values
            // are 0.5, 1.0, 1.5.
            bod.x = (x+1)*acqTime;
            // Each element must be a Double; any other boxed type throws ClassCastException.
            bod.y = (double) dataInput.get(x);
            outputData.add(x, bod);
        }
        return outputData;
    }

    private void plotGraph(ArrayList data, String xLabel, String yLabel, boolean showGrid) {

        graph = new Plot2D(1);                    // total number of lines displayed in one graph
        graph.addEmptyLine(0);
        PlotLine line = new PlotLine();
        line.data = data;
        graph.addLine(line, 0);                     //line is the data line itself, 0 is the assigned number of graph
        // Style 3 is fixed here; draw_histogram takes the style as a parameter.
        graph.setLineStyle(3, 0);
        graph.setShowGrid(showGrid);
        graph.setAxisNames(xLabel, yLabel);
    }
}
