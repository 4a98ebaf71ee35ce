/*
 * Window that plots a matrix of rows, each with 256 samples, as curves against the sample index 0
 * to 255, with radio buttons that choose which rows are drawn and a check box that swaps in a copy
 * of the data with every row divided by the last row. The constructor builds the divided copy,
 * lays out the plot and controls, wires the listeners and draws all rows. Each radio listener
 * builds a sub-matrix and hands it to plotData, which clears the plot and redraws; toggling the
 * check box re-clicks the selected button so the current choice is redrawn from the other matrix.
 */
package cz.renvelin.pixelman.jsensorscan;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.plot2D.Plot2D;
import cz.renvelin.pixelman.shared.plot2D.PlotLine;
import cz.renvelin.pixelman.shared.plot2D.Point;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class JSensorScanGraphs extends JFrameWithIcon {

    /**
     * Raw rows as passed in; each must hold at least 256 values, since only the first 256 are
     * read.
     */
    private double[][] plotData;
    /**
     * Same shape as plotData, filled once by createDevidedData in the constructor.
     */
    private double[][] devidedData;
    /**
     * Row count drawn by "All" and the base for the every-N-th choices; it comes from the caller
     * and is not compared with plotData.length.
     */
    private int numLines;
    private JPanel pnlMain;
    private JPanel pnlSettings;
    private Plot2D p2dGraph;
    private final String labelX;
    private final String labelY;
    private final JRadioButton radBtnAll = new JRadioButton("All");
    private final JRadioButton radBtnTwo = new JRadioButton("Devide 2");
    private final JRadioButton radBtnThree = new JRadioButton("Devide 3");
    private final JRadioButton radBtnFive = new JRadioButton("Devide 5");
    private final JRadioButton radBtnTen = new JRadioButton("Devide 10");
    private final JRadioButton radBtnFirst = new JRadioButton("Only first");
    private final JRadioButton radBtnLast = new JRadioButton("Only last");
    /**
     * The group makes the seven row choices exclusive; the check box stays outside it so it
     * combines with any of them.
     */
    private final ButtonGroup btngRowSelect = new ButtonGroup();
    private final JCheckBox chbxDevideLast = new JCheckBox("Devide by last");

    private void swingLayout() {
        // Column one grows to fill with the plot; column two holds the fixed-width settings panel.
        pnlMain = new JPanel(new MigLayout("", "[grow,fill][]", "[grow,fill]"));
        pnlSettings = new JPanel(new MigLayout("", "", ""));

        p2dGraph = new Plot2D(1);

        pnlMain.add(p2dGraph, "w 800,h 600");
        pnlMain.add(pnlSettings, "w 150!");
        pnlSettings.add(radBtnAll, "w 120!,wrap");
        pnlSettings.add(radBtnTwo, "w 120!,wrap");
        pnlSettings.add(radBtnThree, "w 120!,wrap");
        pnlSettings.add(radBtnFive, "w 120!,wrap");
        pnlSettings.add(radBtnTen, "w 120!,wrap");
        pnlSettings.add(radBtnFirst, "w 120!,wrap");
        pnlSettings.add(radBtnLast, "w 120!,wrap");
        pnlSettings.add(chbxDevideLast, "w 120!,wrap");

        // "All" starts selected to match the full plot drawn by the constructor.
        radBtnAll.setSelected(true);

        btngRowSelect.add(radBtnAll);
        btngRowSelect.add(radBtnTwo);
        btngRowSelect.add(radBtnThree);
        btngRowSelect.add(radBtnFive);
        btngRowSelect.add(radBtnTen);
        btngRowSelect.add(radBtnFirst);
        btngRowSelect.add(radBtnLast);

        add(pnlMain);
        pack();
    }

    private void listeners() {
        radBtnAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The check box state is read on every redraw to pick divided or raw rows.
                if (chbxDevideLast.isSelected()) {
                    plotData(devidedData, numLines, labelX, labelY);
                } else {
                    plotData(plotData, numLines, labelX, labelY);
                }
            }
        });

        // The "Devide N" buttons plot every N-th row
        radBtnTwo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // With numLines 7, 7/2 is 3, so rows 0, 2 and 4 are copied and row 6 is not drawn.
                int lines = (int) Math.floor(numLines / 2);
                double[][] data = new double[lines][256];
                if (chbxDevideLast.isSelected()) {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = devidedData[i * 2][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                } else {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = plotData[i * 2][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                }
            }
        });
        radBtnThree.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // With numLines 10, lines is 3 and rows 0, 3 and 6 are copied; row 9 is not drawn
                // because the copy count is rounded down.
                int lines = (int) Math.floor(numLines / 3);
                double[][] data = new double[lines][256];
                if (chbxDevideLast.isSelected()) {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = devidedData[i * 3][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                } else {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = plotData[i * 3][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                }
            }
        });
        radBtnFive.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // With fewer than 5 lines, lines is 0 and plotData only clears the graph.
                int lines = (int) Math.floor(numLines / 5);
                double[][] data = new double[lines][256];
                if (chbxDevideLast.isSelected()) {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = devidedData[i * 5][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                } else {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = plotData[i * 5][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                }
            }
        });
        radBtnTen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // With numLines 25, lines is 2 and rows 0 and 10 are drawn.
                int lines = (int) Math.floor(numLines / 10);
                double[][] data = new double[lines][256];
                if (chbxDevideLast.isSelected()) {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = devidedData[i * 10][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                } else {
                    for (int i = 0; i < lines; i++) {
                        for (int x = 0; x < 256; x++) {
                            data[i][x] = plotData[i * 10][x];
                        }
                    }
                    plotData(data, lines, labelX, labelY);
                }
            }
        });
        radBtnFirst.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                double[][] data = new double[1][256];
                if (chbxDevideLast.isSelected()) {
                    for (int x = 0; x < 256; x++) {
                        data[0][x] = devidedData[0][x];
                    }
                    plotData(data, 1, labelX, labelY);
                } else {
                    for (int x = 0; x < 256; x++) {
                        data[0][x] = plotData[0][x];
                    }
                    plotData(data, 1, labelX, labelY);
                }
            }
        });
        radBtnLast.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                double[][] data = new double[1][256];
                if (chbxDevideLast.isSelected()) {
                    for (int x = 0; x < 256; x++) {
                        // Uses the last row of the array itself, not numLines, so it is the same
                        // row createDevidedData divides by; in the divided set this row is 1
                        // wherever the last row is non-zero.
                        data[0][x] = devidedData[devidedData.length - 1][x];
                    }
                    plotData(data, 1, labelX, labelY);
                } else {
                    for (int x = 0; x < 256; x++) {
                        data[0][x] = plotData[plotData.length - 1][x];
                    }
                    plotData(data, 1, labelX, labelY);
                }
            }
        });
        chbxDevideLast.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // doClick on an already selected radio button keeps the selection and fires its
                // action listener, so the current row choice is redrawn from the other data set.
                if (radBtnAll.isSelected()) {
                    radBtnAll.doClick();
                } else if (radBtnTwo.isSelected()) {
                    radBtnTwo.doClick();
                } else if (radBtnThree.isSelected()) {
                    radBtnThree.doClick();
                } else if (radBtnFive.isSelected()) {
                    radBtnFive.doClick();
                } else if (radBtnTen.isSelected()) {
                    radBtnTen.doClick();
                } else if (radBtnFirst.isSelected()) {
                    radBtnFirst.doClick();
                } else if (radBtnLast.isSelected()) {
                    radBtnLast.doClick();
                }
            }
        });
    }

    JSensorScanGraphs(double[][] matrixData, int lines, String name, String axisX, String axisY) {
        super(name);
        this.plotData = matrixData;
        // Runs before numLines is set; it only needs plotData, which is assigned on the line
        // above.
        createDevidedData();
        this.numLines = lines;
        this.labelX = axisX;
        this.labelY = axisY;
        swingLayout();
        listeners();
        // swingLayout must run before this, since plotData draws into the p2dGraph created there.
        plotData(matrixData, lines, axisX, axisY);
        setVisible(true);
    }

    private void plotData(double[][] graphData, int lines, String axisX, String axisY) {
        // Clears every layer so each call replaces, rather than adds to, the previous curves.
        p2dGraph.clearAllLayers();
        for (int x = 0; x < lines; x++) {
            ArrayList lineList = new ArrayList();
            // Each curve has one point per column: x is the column index 0 to 255 and y the cell
            // value.
            for (int i = 0; i < 256; i++) {
                Point P = new Point();
                P.x = i;
                P.y = graphData[x][i];
                lineList.add(i, P);
            }
            PlotLine line = new PlotLine();
            line.data = lineList;
            // All curves go to layer 0.
            p2dGraph.addLine(line, 0);
            p2dGraph.setAxisXName(axisX);
            p2dGraph.setAxisYName(axisY);
        }
    }

    // Normalizes every row by the last row, column by column
    private void createDevidedData() {
        // Example: in a column whose last value is 4, a value of 2 becomes 0.5 and the last value
        // itself becomes 1.
        double[] lastRow = new double[256];
        for (int x = 0; x < 256; x++) {
            lastRow[x] = plotData[plotData.length - 1][x];
        }
        // Built as a new array, so plotData itself is left unchanged.
        devidedData = new double[plotData.length][256];
        for (int x = 0; x < plotData.length; x++) {
            for (int i = 0; i < 256; i++) {
                // A zero in the last row gives Infinity, or NaN when the value is also zero, under
                // double division; no exception is thrown.
                devidedData[x][i] = plotData[x][i] / lastRow[i];
            }
        }

    }

}
