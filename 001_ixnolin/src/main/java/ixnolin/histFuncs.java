/*
 * Writes histogram count lists to files and prepares those lists beforehand: one plain-text
 * writer, two Excel sheet writers built with Apache POI, and helpers that trim and add count
 * lists. Counts are raw ArrayLists whose elements are unboxed to int, so each element must be an
 * Integer. In the sheets, row 0 holds headers from the resource bundle named by
 * SimplePreviewView.language. Row x holds bin number x in column 0, with entry x-1 of each list
 * beside it. The sum helpers write their results into one of their argument lists, so callers get
 * back an object they already hold.
 */
package ixnolin;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class histFuncs {

    /**
     * Writes one list as a single text line through export_list: for [3, 5, 7] the file gets "3 5
     * 7;\n", while an empty list gives just "0;" with no newline. If the file can't be opened, the
     * error is logged and the method returns without creating a writer.
     */
    public void export_data_txt(String cesta, ArrayList input) {

        FileWriter fstream = null;
        try {
            fstream = new FileWriter(cesta);
        } catch (IOException ex) {
            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        // The FileWriter was opened above, so fstream is set when the writer is created
        // here.
        BufferedWriter out = new BufferedWriter(fstream);

        if (input.isEmpty()) {
            try {
                out.write("0;");
            } catch (IOException ex) {
                Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        export_list(input, out);

        // Closing the buffered writer also flushes it; without this, the buffered text may never
        // reach the file.
        try {
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(histogram.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one list as a two-column sheet. histType 0 labels column 0 as size and 1 labels it as
     * volume; any other value leaves row 0 without a header.
     */
    public void export_data_xls(String cesta, ArrayList input, int histType) {
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cesta);
            } catch (FileNotFoundException e) {
                Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, e);
                return;
            }

            // HSSFWorkbook builds the binary .xls format, and the whole sheet stays in memory
            // until wb.write sends it to the stream.
            Workbook wb = new HSSFWorkbook();
            Sheet s = wb.createSheet();
            Row r = null;
            Cell c = null;
            if (histType == 0) {
                //SIZE
                r = s.createRow(0);
                c = r.createCell(0);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_SIZE"));
                c = r.createCell(1);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_COUNT"));
            } else if (histType == 1) {
                //VOLUME
                r = s.createRow(0);
                c = r.createCell(0);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_VOLUME"));
                c = r.createCell(1);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_COUNT"));
            }
            // The loop starts at 1 so row 0 stays free for the header. For input [4, 9], rows 1
            // and 2 hold (1, 4) and (2, 9).
            for (int x = 1; x < input.size() + 1; x++) {
                r = s.createRow(x);
                c = r.createCell(0);
                c.setCellValue(x);
                c = r.createCell(1);
                c.setCellValue((int) input.get(x - 1));
            }
            // The file was opened above, so out is set here.
            wb.write(out);
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Writes one sheet with a count column per particle class. extend_analysis chooses between
     * five count columns (all, alpha, beta, gamma, other) and seven (all plus six track shapes).
     * The row count comes from dataTotal, so every list read in the chosen layout must hold at
     * least dataTotal.size() entries.
     */
    public void export_all_data_xls(String cesta, int histType, boolean extend_analysis,
            ArrayList dataTotal, ArrayList dataDots, ArrayList dataSmallblobs, ArrayList dataCurlytracks, ArrayList dataHeavyblobs, ArrayList dataHeavytracks, ArrayList dataStraighttracks,
            ArrayList dataAlfa, ArrayList dataBeta) {
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cesta);
            } catch (FileNotFoundException e) {
                Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, e);
                return;
            }

            Workbook wb = new HSSFWorkbook();
            Sheet s = wb.createSheet();
            Row r = null;
            Cell c = null;
            if (histType == 0) {
                //SIZE
                r = s.createRow(0);
                c = r.createCell(0);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_SIZE"));
            } else if (histType == 1) {
                //VOLUME
                r = s.createRow(0);
                c = r.createCell(0);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_VOLUME"));
            }

            // Header cells are added to r, the row 0 created in the histType branch above.
            if (extend_analysis == false) {
                c = r.createCell(1);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"));
                c = r.createCell(2);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALPHA"));
                c = r.createCell(3);
                c.setCellValue("Beta");
                c = r.createCell(4);
                c.setCellValue("Gama");
                c = r.createCell(5);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER"));
            } else if (extend_analysis == true) {
                c = r.createCell(1);
                c.setCellValue(java.util.ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_ALL"));
                c = r.createCell(2);
                c.setCellValue("Dots");
                c = r.createCell(3);
                c.setCellValue("Small blobs");
                c = r.createCell(4);
                c.setCellValue("Curly tracks");
                c = r.createCell(5);
                c.setCellValue("Heavy blobs");
                c = r.createCell(6);
                c.setCellValue("Heavy tracks");
                c = r.createCell(7);
                c.setCellValue("Straight tracks");
            }

            // Column 0 gets the 1-based bin number and column 1 the total. For a dataTotal of
            // three entries, rows 1 to 3 are written.
            for (int x = 1; x < dataTotal.size() + 1; x++) {
                r = s.createRow(x);
                c = r.createCell(0);
                c.setCellValue(x);
                //ALL
                c = r.createCell(1);
                c.setCellValue((int) dataTotal.get(x - 1));
                // In the short layout, the gamma column is filled from dataDots and the other
                // column from dataStraighttracks, so those two lists feed both layouts. dataAlfa
                // and dataBeta are read only here, and dataSmallblobs, dataCurlytracks,
                // dataHeavyblobs and dataHeavytracks only in the long layout.
                if (extend_analysis == false) {
                    //alfa
                    c = r.createCell(2);
                    c.setCellValue((int) dataAlfa.get(x - 1));
                    //beta
                    c = r.createCell(3);
                    c.setCellValue((int) dataBeta.get(x - 1));
                    //gama
                    c = r.createCell(4);
                    c.setCellValue((int) dataDots.get(x - 1));
                    //other
                    c = r.createCell(5);
                    c.setCellValue((int) dataStraighttracks.get(x - 1));
                } else {
                    //dots
                    c = r.createCell(2);
                    c.setCellValue((int) dataDots.get(x - 1));
                    //small blobs
                    c = r.createCell(3);
                    c.setCellValue((int) dataSmallblobs.get(x - 1));
                    //curly tracks
                    c = r.createCell(4);
                    c.setCellValue((int) dataCurlytracks.get(x - 1));
                    //heavy blobs
                    c = r.createCell(5);
                    c.setCellValue((int) dataHeavyblobs.get(x - 1));
                    //heavy tracks
                    c = r.createCell(6);
                    c.setCellValue((int) dataHeavytracks.get(x - 1));
                    //straight tracks
                    c = r.createCell(7);
                    c.setCellValue((int) dataStraighttracks.get(x - 1));
                }
            }
            wb.write(out);
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(histFuncs.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Removes trailing zero entries from the end of the row
    public ArrayList get_histogram_row(ArrayList row) {
        boolean loop = true;
        // Walks back from the last index. [5, 0, 0] loses index 2, then index 1, and stops at the
        // 5, giving [5]. An all-zero list is emptied completely. The list passed in is changed and
        // returned, not copied.
        int y = row.size() - 1;
        while (loop == true) {
            if ((int) row.get(y) == 0) {
                row.remove(y);
                // Once index 0 has been removed, y stays at 0 and the loop ends, so the now-empty
                // list is not read again.
                if (y > 0) {
                    y--;
                } else {
                    loop = false;
                }
            } else if ((int) row.get(y) != 0) {
                loop = false;
            }
        }
        return row;
    }

    // Adds the lists element-wise into the longer one and returns it
    public ArrayList sumLists(ArrayList listA, ArrayList listB) {

        // The new list is replaced by one of the arguments in both branches, so the caller's
        // longer list is changed in place and returned. For A=[1,2] and B=[3,4,5], B becomes
        // [4,6,5]. When the sizes are equal, A is the list updated.
        ArrayList outputList = new ArrayList();

        if (listA.size() < listB.size()) {
            for (int x = 0; x < listA.size(); x++) {
                listB.set(x, (int)listA.get(x) + (int)listB.get(x));
            }
            outputList = listB;
        } else if (listB.size() <= listA.size()) {
            for (int x = 0; x < listB.size(); x++) {
                listA.set(x, (int)listA.get(x) + (int)listB.get(x));
            }
            outputList = listA;
        }

        return outputList;
    }

    /**
     * Adds A and B into the longer of the two, then adds C to that result the same way. For A=[1],
     * B=[2,3], C=[4], B first becomes [3,3] and then [7,3]; that same B object is returned, and C
     * is left unchanged.
     */
    public ArrayList sumLists(ArrayList lstA, ArrayList lstB, ArrayList lstC) {

        ArrayList lstOutput = new ArrayList();
        ArrayList lstTemp = new ArrayList();

        if (lstA.size() < lstB.size()) {
            for (int x = 0; x < lstA.size(); x++) {
                lstB.set(x, (int)lstA.get(x) + (int)lstB.get(x));
            }
            lstTemp = lstB;
        } else if (lstB.size() <= lstA.size()) {
            for (int x = 0; x < lstB.size(); x++) {
                lstA.set(x, (int)lstA.get(x) + (int)lstB.get(x));
            }
            lstTemp = lstA;
        }

        // lstTemp is now one of the caller's lists, so this second step modifies either it or lstC
        // in place.
        if (lstTemp.size() < lstC.size()) {
            for (int x = 0; x < lstTemp.size(); x++) {
                lstC.set(x, (int)lstTemp.get(x) + (int)lstC.get(x));
            }
            lstOutput = lstC;
        } else if (lstC.size() <= lstTemp.size()) {
            for (int x = 0; x < lstC.size(); x++) {
                lstTemp.set(x, (int)lstTemp.get(x) + (int)lstC.get(x));
            }
            lstOutput = lstTemp;
        }

        return lstOutput;
    }

    /**
     * Separates entries with spaces and ends the last one with ";\n"; an empty list writes
     * nothing. A failed write is logged and the loop goes on with the next entry, so the line can
     * come out with gaps.
     */
    public void export_list(ArrayList list, BufferedWriter out) {
        for (int x = 0; x < list.size(); x++) {
            if (x < (list.size() - 1)) {
                try {
                    out.write(String.valueOf(list.get(x)) + " ");
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (x == (list.size() - 1)) {
                try {
                    out.write(String.valueOf(list.get(x)) + ";\n");
                } catch (IOException ex) {
                    Logger.getLogger(histogram_rate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
