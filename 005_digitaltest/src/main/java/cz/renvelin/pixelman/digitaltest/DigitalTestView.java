/*
 * Swing window for one device's digital test, with a test count field, good, bad and total
 * tallies, a scrolling text log and one button. The button starts nothing itself; it notifies
 * observers registered through registerTestNowObserver, the controller decides whether the press
 * starts or aborts, and it calls setRunning to relabel the button. Results come back through
 * addTestResult, which appends a log line and rewrites the tallies, and clearLog resets them all.
 * The frame and docking menu used in layout are inherited.
 */
package cz.renvelin.pixelman.digitaltest;

import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class DigitalTestView extends DevView {


    private Observable<Object> mTestObservable = new Observable<Object>();


    /**
     * Creates new form DigitalTestView
     */
    public DigitalTestView() {
    	// Before any component is laid out, sets the current thread's context class loader to the
    	// one that loaded this class.
    	Thread.currentThread().setContextClassLoader(DigitalTestView.class.getClassLoader());
    	
        // jTxtLog has no field initializer, so it must exist before layoutPanels wraps it in a
        // scroll pane; the other components come from field initializers, which run before this
        // body.
        jTxtLog = new JTextPane();
    	layoutPanels();
        addHandlers();
        
        mFrame.pack();
        mFrame.setTitle(DigitalTest.PLUGIN_NAME_LONG);
        mFrame.setLocationRelativeTo(null);
        
    }

    public void showDialog() {
        mFrame.setVisible(true);
    }


/** Přidá řádek s výsledky testu do tabulky výsledků. kolik pixelů je bad, total, kolik to bylo špatných testů a kolik dobrých. */
  public void addTestResult(int bad, int total, int badTestCount, int goodTestCount){
      // Good pixels are total minus bad, as a double so the percentage keeps its fraction; total
      // 65536 and bad 6 give good 65530.0 and about 99.99 %. The test number is the sum of both
      // tallies, so it starts at 1 because the controller increments a tally first.
      double good = ((double)total-bad);
      append("Test " + (badTestCount+goodTestCount) + ": Bad Pix="
                          +bad+", Good Pix ="
                          +good
                          + " (" + (good/total*100) + " %)\n");
      jlblGood.setText(String.valueOf(goodTestCount));
      jlblBad.setText(String.valueOf(badTestCount));
      jlblTotal.setText(String.valueOf(goodTestCount+badTestCount));
  }

/**smažu staré hodnoty z obrazovky */
  public void clearLog() {
      jTxtLog.setText("");
      jlblGood.setText("0");
      jlblBad.setText("0");
      jlblTotal.setText("0");
  }

  public int getTestCount() {
      int testCount = 0;
      try {
          // Any text Integer.valueOf rejects, such as an empty field or letters, leaves the count
          // at 0.
          testCount = Integer.valueOf(jEdtTestCount.getText());
      } catch (Exception ex) {
      }
      return testCount;
  }

  public void registerTestNowObserver(Observer<Object> o) {
	  mTestObservable.addObserver(o);
  }

  /**
   * Only relabels the button; the controller's own flag decides what the next press does.
   */
  public void setRunning(boolean bRunning) {
      jBtnTest.setText(bRunning ? "Abort tests" : "Start tests");
  }
  
    public void append(String s) {
    	// With the caret at the end and nothing selected, replaceSelection inserts the text at the
    	// end of the log.
    	int len = jTxtLog.getDocument().getLength();
				jTxtLog.setCaretPosition(len);
        jTxtLog.replaceSelection(s);
    }
  	
  public void addHandlers() {
      jBtnTest.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
              // Sends no argument; observers act on the press alone.
              mTestObservable.notifyObservers();
          }
      });
  }
  
	//Main Menu
	private JMenuBar mMenuBar = new JMenuBar();

	//Buttons
	private JButton jBtnTest = new JButton("Start tests");
	
	//Labels
	private JLabel jlblGoodLabel = new JLabel("Good Tests:");
	private JLabel jlblBadLabel = new JLabel("Bad Tests:");
	private JLabel jlblTotalLabel = new JLabel("Total tests:");
	private JLabel jlblGood = new JLabel("0");
	private JLabel jlblBad = new JLabel("0");
	private JLabel jlblTotal = new JLabel("0");
	private JLabel jlblTestCount = new JLabel("Test count:");
	
	//TextFields
	private JTextField jEdtTestCount = new JTextField("10");
	private JTextPane jTxtLog;
  
	private void layoutPanels(){

		//================== Main view =================================================
		
		mFrame.add(jPnlMainPanel = new JPanel(new MigLayout("", "10 [fill] [grow, fill] 10", " 10 [] r [] r [] r [] r  [grow,fill] r []  10 ")));
		jPnlMainPanel.add(jlblTestCount, "");
		jPnlMainPanel.add(jEdtTestCount, "wrap");
		
		jPnlMainPanel.add(jlblGoodLabel, "");
		jPnlMainPanel.add(jlblGood, "wrap");
		
        jPnlMainPanel.add(jlblBadLabel, "");
        jPnlMainPanel.add(jlblBad, "wrap");
        
        jPnlMainPanel.add(jlblTotalLabel, "");
        jPnlMainPanel.add(jlblTotal, "wrap");
              
        // The log spans both columns and is at least 200 wide and 300 high.
        jPnlMainPanel.add(new JScrollPane(jTxtLog), "span 2, growx, wrap, w 200::, h 300::");
        
        jPnlMainPanel.add(jBtnTest, "");
		
		//================== Menu =====================================
	
		//Docking
	    mMenuBar.add(mDockingMenu);
	    //Insert menu bar
	    mFrame.setJMenuBar(mMenuBar);
	
	}

	@Override
	protected JPanel getMainPanel() {
		// jPnlMainPanel is assigned inside layoutPanels, so it stays null until the constructor
		// has run it.
		return jPnlMainPanel;
	}

	@Override
	protected JMenuBar getMainMenuBar() {
		return mMenuBar;
	}

	private JPanel jPnlMainPanel;
}
