/*
 * Browses the .log files in a logs directory: the left list shows their names, and selecting one
 * loads the end of that file into a styled text pane and then follows it as it grows. showLog
 * clears the pane, reads the tail through FitpixFilter, records the file length as the resume
 * offset and starts a 200 ms timer. Each tick hands appendFile to the event thread, which reads
 * any bytes past that offset through the same filter. The filter buffers consecutive lines that
 * share a colour and inserts each run via append, so appendOldText must follow every read to push
 * out the last run.
 */
package cz.renvelin.pixelman.jfastmenu;

import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.miginfocom.swing.MigLayout;

public class LogsWindow extends JFrameWithIcon {


    public static final String FONT_FILE = "/resources/monaco.ttf";    
    /**
     * Maximum number of bytes shown when a log is opened; a 3,000,000-byte file starts reading at
     * offset 2,000,000.
     */
    private static final int VIEW_LOG_SIZE = 1000000;
    
    /**
     * Indexes into mStyles, matching the order in which initializeStyles adds them.
     */
    private static final int STYLE_BLACK = 0;
    private static final int STYLE_GREEN = 1;
    private static final int STYLE_BLUE = 2;
    private static final int STYLE_RED = 3;
    private static final int STYLE_BLACK_BOLD = 4;
    
    private JTextPane jTxtLog;
    private DefaultListModel mLogsModel = new DefaultListModel();
    private JList jLstLogs = new JList(mLogsModel);
    private JCheckBox jChbScrollToBottom = new JCheckBox("Scroll to bottom");
    
    private String mLogDir = "logs";    
    private String mCurLogFile = "";   
    /**
     * Byte offset in mCurLogFile up to which content has been read; appendFile reads only past it.
     */
    private long mOldPos = 0;        
    private Font mFont;   
    private List<Style> mStyles;    
    private Timer mTimer;   
    private FitpixFilter mFitpixFilter = new FitpixFilter();    
    private JScrollPane mScrollPane;
    
    
    public LogsWindow() {
        setTitle("Logs");
               
        // Makes lookups through the current thread's context class loader use the loader that
        // loaded this class.
        Thread.currentThread().setContextClassLoader(LogsWindow.class.getClassLoader());
        
        jTxtLog = new JTextPane();
        jTxtLog.setContentType("text/html");
        
        // Two columns with no outer gap (the list, then the growing text area); the first row
        // grows and the second holds the checkbox.
        JPanel panel = new JPanel(new MigLayout("", "0[fill][fill, grow, center]0", "[fill, grow][]"));
        
        
        panel.add(new JScrollPane(jLstLogs), "w 200::");
        panel.add(mScrollPane = new JScrollPane(jTxtLog), "wrap, w 700::, h 550::");
        panel.add(jChbScrollToBottom, "");
        
        

        add(panel);
        pack();
        setLocationRelativeTo(null);
        
        // Fires for each selection change, including a cleared selection, which reaches showLog as
        // index -1.
        jLstLogs.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                showLog(jLstLogs.getSelectedIndex());
            }        
        });   
        
        mStyles = initializeStyles();
        
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Stops the polling timer once the window has been closed, so no further ticks
                // queue work for it.
                if (mTimer != null) mTimer.cancel();
            }        
        });  
        
        
        mScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // While the box is ticked, every scrollbar adjustment, including a user drag, is
                // pushed back to the maximum, pinning the view to the last line as text arrives.
                if (jChbScrollToBottom.isSelected()){
                    e.getAdjustable().setValue(e.getAdjustable().getMaximum());
                    
                }
            }
        });        
    }    
    
    public void showLog(int index) {        
        
        // The previous log's timer is cancelled before the pane is cleared, so it stops following
        // the old file.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
                
        clearLog();
        
        // Selection was cleared (e.g. when the list is reloaded)
        if (index < 0) return;
        
        String fileName = mLogDir + File.separator + mLogsModel.get(index);
        File f = new File(fileName);
        // A missing file leaves the pane empty and no timer running.
        if (!f.exists()) return;
        
        // Wait cursors and a disabled list cover the synchronous read, which runs on the calling
        // thread.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        jLstLogs.setEnabled(false);
        jTxtLog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        
        // Only the tail of large logs is shown
        long pos = f.length()>VIEW_LOG_SIZE ? f.length()-VIEW_LOG_SIZE : 0;
        loadLogFromPos(fileName, pos, mFitpixFilter);
        
        mCurLogFile = fileName;
        // the tail goes on from the end of what was loaded
        mOldPos = f.length();
        // Flushes the final run still buffered by the filter after the read.
        mFitpixFilter.appendOldText();

        
        // The timer only polls; the reading and appending run on the event thread, and only while
        // this timer is still the current one, so a tick queued before another log is chosen adds
        // nothing to the new view.
        final Timer timer = mTimer = new Timer();
        // Starts immediately with a 200 ms period; the TimerTask runs on the timer's own thread,
        // so it touches no Swing state itself.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               SwingUtilities.invokeLater(new Runnable() {
                   @Override
                   public void run() {
                       if (mTimer == timer) appendFile();
                   }
               });
            }        
        }, new Date(), 200);        

        
        
        setCursor(Cursor.getDefaultCursor());
        jLstLogs.setEnabled(true);
        jTxtLog.setCursor(Cursor.getDefaultCursor());               
        
    }
    
    
    /**
     * Does nothing unless the file has grown past mOldPos; e.g. with mOldPos 500 and length 650,
     * bytes from 500 on are read and mOldPos becomes 650.
     */
    public void appendFile() {        
        File f = new File(mCurLogFile);
        if (!f.exists()) return;        
        
        if (f.length() > mOldPos){
            long pos = mOldPos;  
            mOldPos = f.length();
            loadLogFromPos(mCurLogFile, pos, mFitpixFilter);
            mFitpixFilter.appendOldText();            
        }
    }        
        
    
    public void showWindow() {             
        // The list is rebuilt on every show, so logs created since the last show appear.
        loadLogFilesList(mLogDir);
        setVisible(true);
    }
    
    private void loadLogFilesList(String dir) {        
        File f = new File(dir);
        
        String[] files = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }        
        });
               
        mLogsModel.removeAllElements();
        
        // File.list yields null when the directory is missing or cannot be read, leaving the list
        // empty.
        if (files == null) return;
        
        // Names are added in the order File.list returns them, which is not guaranteed to be
        // sorted.
        for (String fil : files){
            mLogsModel.addElement(fil);
        }
    }
    
    /**
     * Streams the file from byte offset pos through filter one line at a time; returns -1 when pos
     * lies past the end of the file, otherwise 0, including when an IOException is absorbed.
     */
    private int loadLogFromPos(String fileName, long pos, LogFilter filter) {
        
        try {
            File f = new File(fileName);
            if (f.length() < pos) return -1;
            
            FileInputStream fi = new FileInputStream(f);

            // The offset is in bytes, so the first line passed to the filter may be the remainder
            // of a line cut at pos.
            fi.skip(pos);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fi));
            
            
            // ready() turns false once no buffered or readily available input remains, which for a
            // file means its current end.
            while (reader.ready()) {                
               filter.filter(reader.readLine());               
            }
            fi.close();
            

        } catch (IOException ex) {
            
        }  
        
        return 0;
    }
    
    /**
     * Receives each line read by loadLogFromPos, without its line terminator.
     */
    interface LogFilter {
        public void filter(String line);
    }
    
    
    
    /**
     * Inserts s at the end of the document with the style at index style, which must be one of the
     * STYLE_ constants.
     */
    private void append(int style, String s) {
      StyledDocument doc = (StyledDocument)jTxtLog.getDocument();
      try {
          doc.insertString(doc.getLength(), s, mStyles.get(style)); 
      } catch (BadLocationException ex) {
      }
      
     
   }  
   
   
    /**
     * Adds the styles in the index order of the STYLE_ constants; all use Courier New, and every
     * one except the first is bold.
     */
    private List<Style> initializeStyles() {
        
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fontName = "Courier New";
        
        Style style;
        
        ArrayList<Style> list = new ArrayList<Style>();
                
        StyledDocument doc = (StyledDocument)jTxtLog.getDocument();
        
        style = doc.addStyle("Black", null);
        StyleConstants.setFontFamily(style, fontName);
        StyleConstants.setForeground(style, Color.black);
        list.add(style); 
        
        style = doc.addStyle("Green", null);
        StyleConstants.setFontFamily(style, fontName);
        StyleConstants.setBold(style, true);        
        StyleConstants.setForeground(style, Color.green);
        list.add(style); 
        
        style = doc.addStyle("Blue", null);
        StyleConstants.setFontFamily(style, fontName);
        StyleConstants.setBold(style, true);        
        StyleConstants.setForeground(style, Color.blue);
        list.add(style); 
        
        style = doc.addStyle("Red", null);
        StyleConstants.setFontFamily(style, fontName);
        StyleConstants.setBold(style, true);        
        StyleConstants.setForeground(style, Color.red);
        list.add(style); 
        
        style = doc.addStyle("BlackBold", null);
        StyleConstants.setFontFamily(style, fontName);
        StyleConstants.setBold(style, true);
        StyleConstants.setForeground(style, Color.black);
        list.add(style);        
        
        return list;
        
    }
    
    private void clearLog() {
        jTxtLog.setText("");
    }
    
    // Collects consecutive lines of the same style and appends them as one block
    class FitpixFilter implements LogFilter {
        
        /**
         * Text of the current run of same-styled lines that has not yet been inserted into the
         * document.
         */
        StringBuilder builder = new StringBuilder();
        /**
         * Style of the run held in builder.
         */
        int oldStyle = STYLE_BLACK;
        
        /**
         * Inserts the buffered run in its style and starts a new buffer; with an empty buffer it
         * inserts an empty string.
         */
        public void appendOldText() {
            append(oldStyle, builder.toString());
            builder = new StringBuilder();
        }

        @Override
        public void filter(String line) {

            int style = STYLE_BLACK;

            // The CMD check runs last, so a line holding both markers, such as "a: ERR b: CMD", is
            // styled blue.
            if (line.contains(": ERR")) style = STYLE_RED;
            if (line.contains(": CMD")) style = STYLE_BLUE;

            // A style change flushes the previous run before the new line is buffered, so each run
            // is inserted with a single call.
            if (oldStyle != style){
               appendOldText();
               oldStyle = style;
            }
            
            builder.append(line).append("\n");

        }    
    }
    
    /**
     * Loads a TrueType font from a classpath resource; on any exception it prints the stack trace
     * and falls back to plain 24-point Courier New.
     */
    public static Font getFont(String path){
        Font font = null;
        
        try {
            InputStream is = LogsWindow.class.getResourceAsStream(path);
            font = Font.createFont(Font.TRUETYPE_FONT, is);
        } catch (Exception ex) {
            ex.printStackTrace();
            font = new Font("Courier New", Font.PLAIN, 24);
        }
        
        return font;
    }  
    
}
