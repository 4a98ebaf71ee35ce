/*
 * Builds the Swing window of a Python scripting tool: a syntax-highlighted script editor, a
 * one-line command field, a coloured read-only log and a menu bar. The view runs nothing itself;
 * Run, Abort, command entry and the option checkboxes are broadcast through Observable objects to
 * observers added by the register methods. Loading and saving go through loadScript and
 * saveScript, which keep the current file name, the window title and the recently-used list in
 * step. That list drives extra File menu items placed after a fixed block of seven menu
 * components, so the order of createMenus matters.
 */
package cz.renvelin.pixelman.jscripting;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.Colors;
import cz.renvelin.pixelman.shared.gui.ExtFileFilter;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJMenuItem;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.logging.FileLogger;
import cz.renvelin.pixelman.shared.singlemgr.SingleView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import jsyntaxpane.DefaultSyntaxKit;

import net.miginfocom.swing.MigLayout;

public class ScriptingView extends SingleView 
{
	
	/** Python source file filter
	 */
	public static final FileFilter PYTHON_SRC_FILE = new ExtFileFilter("Python script (*.py)","");
	/** Package of Python scripts
	 */
	public static final FileFilter PYTHON_ZIP_FILE = new ExtFileFilter("Python script package (*.pyz)","");
	
	/**
	 * Both filters in one array, with the package filter first.
	 */
	public static final FileFilter PYTHON_FILES[] = { PYTHON_ZIP_FILE, PYTHON_SRC_FILE };
	
	/**
	 * Style codes for appendText; appendText ignores any other value.
	 */
	public static final int NORMAL_TEXT = 0;
	public static final int ERROR_TEXT = 1;
	public static final int PIXELMAN_MSG = 2;
	
	/**
	 * Upper bound on the recently-used list; updateRecentlyUsed drops the oldest entry when a new
	 * one would exceed it.
	 */
	public static final int RECENTLY_USED_COUNT = 5;
	/**
	 * Matches the components createMenus adds to File before any recent file: four items, a
	 * separator, the interpreter item and a second separator, which is 7 in all.
	 */
	public static final int FILE_MEN_ITEM_COUNT = 7;        // item count except of recently used items
	
	/** Current script file name
	 */
	private String mCurFileName = "";
	
	/** Indicates that the open/save in-dialog directory was already set to the "scripts" folder
	 */
	private boolean mScriptDirSet = false;
	
	/** Handler for a command from the command line
	 */
	private Observable<String> mCommandObservable = new Observable<String>();
	/**
	 * A broadcaster that broadcasts when user hits the RUN button
	 */
	private Observable<Object> mBtnRunObservable = new Observable<Object>();
	/**
	 * A broadcaster that broadcasts when the user hits the Send Abort button
	 */
	private Observable<Object> mAbortObservable = new Observable<Object>();
	
	/** The function list window
	 */
	private FunctionsListWnd mFuncsWnd;
	
	/**
	 * A collection of paths to recently used files
	 */
	private List<String> mRecentlyUsed = new ArrayList<String>();
	
	
	/**
	 * The order is fixed: jTxtLog must exist before layoutPanels wraps it in a scroll pane, and
	 * createMenus fills the menus before layoutPanels installs the bar and pack sizes the frame.
	 */
	public ScriptingView( PixelmanFuncsInterface funcs )
	{
		

		// use this class's loader as the thread's context class loader
		Thread.currentThread().setContextClassLoader( ScriptingView.class.getClassLoader() );
		
		jTxtLog = new JTextPane();
		
		
		
		mFuncsWnd = new FunctionsListWnd(funcs);
		
		createMenus();
		layoutPanels();
		
		mFrame.pack();
		
		addHandlers();
		
		// Registers the jsyntaxpane editor kits; it must run before setContentType, or the
		// "text/python" kit is not found and the editor gets no highlighting.
		DefaultSyntaxKit.initKit();
		
		jEdtScript.setContentType("text/python");
		
		// only on OS X:
		if (SharedFuncs.isMac()){
			jEdtScript.setFont(new Font("Monaco", Font.PLAIN, 12));
		}	
	 
		
	}
	
	
	/**
	 * Appends a text into the output read-only editbox.
	 * Text appended has a style defined by its <code>type</code> parameter.
	 */
	public void appendText( String text, int aType )
	{
		// Example: PIXELMAN_MSG with "done" appends "Pixelman: done\n" in dark blue, while
		// NORMAL_TEXT and ERROR_TEXT append the text with no added newline.
		switch (aType)
		{
			case NORMAL_TEXT:
				append( Color.black, text );
				break;
			case ERROR_TEXT:
				append( Color.red, text );
				break;
			case PIXELMAN_MSG:
				append( Colors.DARK_BLUE, "Pixelman: " + text + "\n" );
				break;
			default:break;
		}
	}
	
	public String getScript()
	{
		return jEdtScript.getText();
	}

	public void clearLog()
	{
		jTxtLog.setText("");
	}
	
	/**
	 * Passing false puts the window in its running state: the status reads "Running...", the run
	 * button reads "Abort", and Abort is the only one of these menu items left enabled.
	 */
	public void enableGUI( boolean enable )
	{
		jEdtScript.setEnabled( enable );
		jEdtScript.setEnabled(enable);
		jLblStatus.setText( enable ? "Idle." : "Running..." );
		jBtnRun.setText( enable ? "Run Script" : "Abort" );
		
		jMitNew.setEnabled( enable );
		jMitOpen.setEnabled( enable );
		jMitAbort.setEnabled( !enable );
		jMitRun.setEnabled( enable );
		
		jMitStartupScripts.setEnabled( enable );
	}
	
	public void setStatusText( String aText )
	{
		jLblStatus.setText( aText );
	}
	
	public void setAutoStart( boolean aAutoStart )
	{
		jMitAutoStart.setSelected( aAutoStart );
	}
	
	public void setSaveBeforeRun( boolean aReload )
	{
		jMitSaveBeforeRun.setSelected( aReload );
	}
	
	public void setReloadBeforeRun( boolean aReload )
	{
		jMitReloadBeforeRun.setSelected( aReload );
	}
	
	public void setReloadInterpreterBeforeRun( boolean aReload )
	{
		jMitReloadInterpreterBeforeRun.setSelected( aReload );
	}
	
	public void setConsoleOnStartup( boolean aReload )
	{
		jMitConsoleOnStartup.setSelected( aReload );
	}
	
	public void setReplaceTabsOnSave( boolean aReplace )
	{
		jMitReplaceTabsOnSave.setSelected( aReplace );
	}
	
	public JFrame getFrame()
	{
		return mFrame;
	}
	
	public void loadScript( String aFileName ) 
	{
		try
		{
			// A missing file returns silently, leaving the editor, title, current name and recent
			// list as they were.
			if( !(new File(aFileName)).exists() )
				return;
			
			BufferedReader input = new BufferedReader( new FileReader(aFileName) );
			String line = input.readLine();
			
			String res = "";
			
			// Each line is re-joined with "\n", so CRLF endings become LF and the text always ends
			// with a newline, even when the file did not.
			while( line != null )
			{
				res += line + "\n";
				line = input.readLine();
			}
			
			jEdtScript.setText(res);
			
			input.close();
			// The current name, title and recent list change only after the whole file has been
			// read into the editor.
			mCurFileName = aFileName;
			mFrame.setTitle("Python Scripting: " + aFileName);
			updateRecentlyUsed(aFileName);
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			JOptionPane.showMessageDialog(mFrame, "Could not load the script.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveScript( String aFileName ) 
	{
		try
		{
			// Tabs are replaced in the editor itself before writing, so the editor shows the same
			// spaces that go to disk.
			if(jMitReplaceTabsOnSave.isSelected())
			{
				replaceTabs();
			}
			// FileWriter truncates and overwrites an existing file.
			BufferedWriter output = new BufferedWriter( new FileWriter(aFileName) );
			output.write( jEdtScript.getText() );
			
			output.close();
			
			mFrame.setTitle("Python Scripting: " + aFileName);
			mCurFileName = aFileName;
			updateRecentlyUsed(aFileName);
		} catch (Exception ex)
		{
			FileLogger.logException(ex);
			JOptionPane.showMessageDialog(mFrame, "Could not save the script.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Sets the list of recently used files.
	 * This method creates its own copy of the parameter
	 */
	public void setRecentlyUsed(List<String> files)
	{
		// Keeps at most RECENTLY_USED_COUNT entries, taken from the front; with seven names, only
		// the first five are kept.
		mRecentlyUsed = new ArrayList<String>(RECENTLY_USED_COUNT);
		for(int i = 0; i < Math.min(RECENTLY_USED_COUNT, files.size()); i++)
		{
			mRecentlyUsed.add(files.get(i));
		}
		// The first name is already at index 0, so it stays on top; the call is made so that the
		// File menu items are created or renamed to match the new list.
		if(files.size() > 0)
		{
			updateRecentlyUsed(files.get(0));
		}
	}
	/**
	 * @return list of recently opened files.
	 */
	public List<String> getRecentlyUsed()
	{
		// Returns the internal list itself, not a copy; menu listeners read it by index, so
		// changing it changes what those items open.
		return mRecentlyUsed;
	}
	
	
	public String getCurFile(){ return mCurFileName; }
	
	
	public void reloadScript()
	{
		loadScript(mCurFileName);
	}

	/**
	 * Reload runs before save: with both options on, edits are discarded, and the reloaded file is
	 * then written back. With save-before-run and no current file, a save dialog appears, and the
	 * run is broadcast even if the dialog is cancelled.
	 */
	protected void onRun()
	{
		if( jMitReloadBeforeRun.isSelected() && !mCurFileName.equals( "" ) )
			loadScript( mCurFileName );
		
		if (jMitSaveBeforeRun.isSelected())
			menuSaveScript();
		
		mBtnRunObservable.notifyObservers();
	}
	
	/**
	 * Updates the list of the recently used files in the File menu.
	 * Creates the menu if not yet created.
	 * @param fileName - last load/save file name
	 */
	private void updateRecentlyUsed(final String fileName)
	{
		// Example: with [a,b,c,d,e], passing c gives [c,a,b,d,e]; passing f gives [f,a,b,c,d], and
		// e drops off the end.
		int index = mRecentlyUsed.indexOf(fileName);
		if(index > -1)
		{
			// move the file to the top
			mRecentlyUsed.remove(index);
			mRecentlyUsed.add(0, fileName);
		}else
		{
			mRecentlyUsed.add(0, fileName);
			if(mRecentlyUsed.size() > RECENTLY_USED_COUNT)
			{
				mRecentlyUsed.remove(mRecentlyUsed.size()-1);
			}
		}

		// Recent entry i sits at File menu index i + FILE_MEN_ITEM_COUNT. An item is created only
		// when the menu has fewer recent items than i+1; otherwise the existing item is renamed.
		// Items are never removed here.
		for(int i = 0; i < mRecentlyUsed.size(); i++)
		{
			// new menu item needed?
			if(jMenFile.getItemCount() - FILE_MEN_ITEM_COUNT < i+1)
			{
				// create new menu item and its listener
				JMenuItem menuItem;
				menuItem = jMenFile.add(mRecentlyUsed.get(i));
				// The listener keeps the position, not the name, and reads the list when clicked,
				// so after reordering the item opens whatever entry now sits at that position.
				final int menIndex = i;
				menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e)
					{
						final String fileName = mRecentlyUsed.get(menIndex);
						loadScript(fileName);
						jLblStatus.setText("Loaded.");
					}
				});
			}else
			{
				// set the used file's name to the recently-used menu item
				final JMenuItem item = jMenFile.getItem(i + FILE_MEN_ITEM_COUNT);
				item.setText(mRecentlyUsed.get(i));
			}
		}
	}
	
	private void replaceTabs()
	{
		String text = jEdtScript.getText();
		// The regex matches each tab character, and each one becomes exactly four spaces whatever
		// its column.
		jEdtScript.setText(text.replaceAll("\\t", "    "));
	}
	
	private void append( Color c, String s ) 
			{
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
		
		// The caret must move to the end first; with no selection, setCharacterAttributes sets the
		// JTextPane's input attributes, and replaceSelection then inserts s at the end in colour
		// c.
		int len = jTxtLog.getDocument().getLength();
		jTxtLog.setCaretPosition(len);
		jTxtLog.setCharacterAttributes(aset, false);
		jTxtLog.replaceSelection(s);
			}
	
	private void addHandlers()
	{
		jBtnClear.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						jTxtLog.setText("");
					}
				});
		
		jBtnRun.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						onRun();
					}
				});
		
		jBtnRunCmd.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						// Sends the command field's text as it stands; the field is not cleared.
						mCommandObservable.notifyObservers(jEdtCommand.getText());
					}
				});
		
		jBtnSendAbort.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						mAbortObservable.notifyObservers();
					}
				});
		
		jMitNew.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						// Resets the editor, log and file name but not the recent list; a later
						// Save then asks for a name through menuSaveScript.
						clearLog();
						jEdtScript.setText( "" );
						
						mCurFileName = "";
						mFrame.setTitle("Python Scripting: [Untitled]");
					}
				});
		
		jMitOpen.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						setOpenSaveDialogScriptDir(); 
						// The dialog result is null when cancelled, and then nothing is loaded and
						// the status is unchanged.
						String fileName = OpenSaveFileDialog.showDialogNative( true, mFrame, "Load script", PYTHON_SRC_FILE );
						if( fileName != null )
						{
							loadScript( fileName );
							jLblStatus.setText( "Loaded." );
						}
					}
				});
		
		jMitSave.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						menuSaveScript();
					}
				});
		
		jMitSaveAs.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						setOpenSaveDialogScriptDir();
						String fileName = OpenSaveFileDialog.showDialogNative( false, mFrame, "Save script", PYTHON_SRC_FILE );
						if( fileName != null )
						{
							saveScript( fileName );
							jLblStatus.setText( "Saved." );
						}
					}
				});
		
		jMitRun.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent arg0 )
					{
						onRun();
					}
				});
		
		jMitAbort.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent arg0 )
					{
						// Abort fires the same run broadcaster as the Run button, but skips the
						// reload and save steps of onRun.
						mBtnRunObservable.notifyObservers();
					}
				});
		
		jMitReload.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent arg0 )
					{
						// With no current file there is nothing to reload, so the item does
						// nothing.
						if( !mCurFileName.equals( "" ) )
							loadScript( mCurFileName );
					}
				});
		
		jMitListFunctions.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						mFuncsWnd.showFunctionsWnd();
					}
				});
		
		jMitReplaceTabs.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						ScriptingView.this.replaceTabs();
					}
				});
	}
	
	/**
	 * Initializes the open-/save-dialog script directory configuration.<br>
	 * The init is done only at the first call,
	 * so it is to be fired just before the dialog appears
	 */
	private void setOpenSaveDialogScriptDir()
	{
		// The flag makes "scripts" the dialog directory only on the first open or save of this
		// view; later dialogs are left to OpenSaveFileDialog's own last directory.
		if( !mScriptDirSet )
		{
			// A relative path, so it resolves against the process working directory.
			OpenSaveFileDialog.setLastDirectory("scripts");
			mScriptDirSet = true;
		}
	}
	
	private void menuSaveScript() 
	{
		// An empty name means the script has never been saved or loaded, so Save behaves like Save
		// As; if that dialog is cancelled, nothing is written.
		if( mCurFileName.equals( "" ) )
		{
			setOpenSaveDialogScriptDir();
			String fileName = OpenSaveFileDialog.showDialogNative( false, mFrame, "Save script", PYTHON_SRC_FILE );
			if( fileName != null )
			{
				saveScript( fileName );
				jLblStatus.setText( "Saved." );
			}
		} else
		{
			saveScript( mCurFileName );
			jLblStatus.setText( "Saved." );
		}
	}
	
	public void registerRunObserver( Observer<Object> aObserver )
	{
		mBtnRunObservable.addObserver( aObserver );
	}
	
	/**
	 * The register methods only forward observers: checkbox items send their Boolean state, and
	 * the plain items and broadcasters send Object or the command text.
	 */
	public void registerStartupScripts( Observer<Object> aObserver )
	{
		jMitStartupScripts.addObserver( aObserver );
	}
	
	public void registerAutostartObserver( Observer<Boolean> aObserver )
	{
		jMitAutoStart.addObserver( aObserver );
	}
	
	public void registerRunCmd( Observer<String> aObserver )
	{
		mCommandObservable.addObserver( aObserver );
	}
	
	public void registerAbortObserver( Observer<Object> aObserver )
	{
		mAbortObservable.addObserver( aObserver );
	}
	
	public void registerReinitInterpreterObserver( Observer<Object> aObserver )
	{
		jMitReinitInterpreter.addObserver( aObserver );
	}
	
	public void registerSaveBeforeRun( Observer<Boolean> aObserver )
	{
		jMitSaveBeforeRun.addObserver( aObserver );
	}
	
	public void registerReplaceTabsOnSave( Observer<Boolean> aObserver )
	{
		jMitReplaceTabsOnSave.addObserver( aObserver );
	}
	
	
	public void registerReloadBeforeRun( Observer<Boolean> aObserver )
	{
		jMitReloadBeforeRun.addObserver( aObserver );
	}
	
	public void registerReloadInterpreterBeforeRun( Observer<Boolean> aObserver )
	{
		jMitReloadInterpreterBeforeRun.addObserver( aObserver );
	}
	
	public void registerConsoleOnStartup( Observer<Boolean> aObserver )
	{
		jMitConsoleOnStartup.addObserver( aObserver );	
	}
	
	public void registerShowConsole( Observer<Object> aObserver )
	{
		jMitShowConsole.addObserver( aObserver );
	}

	
	/**
	 * These initializers run before the constructor body, so every component here exists when
	 * createMenus and layoutPanels run; jTxtLog alone is created in the constructor.
	 */
	private JEditorPane jEdtScript = new JEditorPane();
	private JPanel jPnlControls;
	
	private ObservableJButton jBtnRun = new ObservableJButton( "Run script" );
	private JTextPane jTxtLog;
	private JPanel jPnlMainPanel;
	
	private JMenuBar mMenuBar = new JMenuBar();
	
	private JLabel jLblStatus = new JLabel( "Idle" );
	
	private JButton jBtnClear = new JButton( "Clear log" );
	private JButton jBtnRunCmd = new JButton( "Run command" );
	private JButton jBtnSendAbort = new JButton( "Send Abort" );
	
	private JTextField jEdtCommand = new JTextField();
	
	
	private JSplitPane jSplSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
	
	
	private JMenu jMenFile = new JMenu( "File" );
	private ObservableJMenuItem jMitNew = new ObservableJMenuItem( "New Script" );
	private ObservableJMenuItem jMitOpen = new ObservableJMenuItem( "Load Script..." );
	private ObservableJMenuItem jMitSave = new ObservableJMenuItem( "Save Script" );
	private ObservableJMenuItem jMitSaveAs = new ObservableJMenuItem( "Save Script As..." );
	private ObservableJMenuItem<Object> jMitReinitInterpreter = new ObservableJMenuItem<Object>( "Reload interpreter" );
	private ObservableJMenuItem jMitReload = new ObservableJMenuItem( "Reload Script" );
	
	private JMenu jMenScript = new JMenu( "Script" );
	private ObservableJMenuItem jMitRun = new ObservableJMenuItem( "Run" );
	private ObservableJMenuItem jMitAbort = new ObservableJMenuItem( "Abort" );
	
	private JMenu jMenOptions = new JMenu( "Options" );
	private ObservableJChbMenuItem jMitAutoStart = new ObservableJChbMenuItem( "Autostart" );
	private ObservableJMenuItem<Object> jMitStartupScripts = new ObservableJMenuItem<Object>( "Startup scripts..." );
	private ObservableJChbMenuItem jMitSaveBeforeRun = new ObservableJChbMenuItem( "Save script before run" );
	private ObservableJChbMenuItem jMitReplaceTabsOnSave = new ObservableJChbMenuItem( "Replace tabs to spaces when saving" );
	private ObservableJChbMenuItem jMitReloadBeforeRun = new ObservableJChbMenuItem( "Reload script before run" );
	private ObservableJChbMenuItem jMitReloadInterpreterBeforeRun = new ObservableJChbMenuItem( "Reload interpreter before run" );
	private ObservableJChbMenuItem jMitConsoleOnStartup = new ObservableJChbMenuItem( "Show Console on startup" );
	
	private JMenu jMenTools = new JMenu("Tools");
	private ObservableJMenuItem<Object> jMitShowConsole = new ObservableJMenuItem<Object>("Show Console...");
	private ObservableJMenuItem<Object> jMitReplaceTabs = new ObservableJMenuItem<Object>("Replace tabs to spaces");
	 
	private JMenu jMenHelp = new JMenu( "Help" );
	private ObservableJMenuItem jMitListFunctions = new ObservableJMenuItem( "List Pixelman functions..." );
	
	
	private void layoutPanels()
	{
	    // Ten-pixel margins around a single cell that grows in both directions and holds the split
	    // pane.
	    mFrame.add(jPnlMainPanel = new JPanel( new MigLayout("", "10 [grow, fill] 10", " 10 [grow, fill] 10 ")));
		JPanel topPanel = new JPanel( new MigLayout("", "0 [fill,grow] r [fill] 0", "0 [fill,grow] [] 0"));
		
		// The editor fills the growing first column with a minimum of 500x300; the control column
		// beside it takes its preferred width.
		topPanel.add(new JScrollPane(jEdtScript),"w 500::, h 300::");
		
		topPanel.add(jPnlControls = new JPanel(new MigLayout("","0 [fill] 0","0 [] [] push [b] 0")), "wrap" );
		// sgx 1 puts the run, abort and clear buttons in one size group, so they share a width.
		jPnlControls.add(jBtnRun, "wrap, sgx 1");
		jPnlControls.add(jBtnSendAbort, "wrap, sgx 1");
		
		// Row two splits the first column between the growing command field and its button, while
		// Clear sits under the control buttons.
		topPanel.add(jEdtCommand,"split 2, grow");
		topPanel.add( jBtnRunCmd, "" );
		topPanel.add( jBtnClear, "sgx 1");

		
		JPanel bottomPanel = new JPanel( new MigLayout("", "0[fill, grow] [r] 0", "0 [fill,grow] r []0"));
		
		// The log is at least 50 and by default 100 high, spans both columns, and has the status
		// label under it.
		bottomPanel.add( new JScrollPane( jTxtLog ), "h 50:100:, growx, span 2,wrap");
		bottomPanel.add( jLblStatus, "span 2");
		

		jSplSplit.setTopComponent( topPanel );
		jSplSplit.setBottomComponent( bottomPanel );

		
		// A weight of 1.0 gives all extra height to the editor half when the window is resized;
		// the log keeps its size.
		jSplSplit.setResizeWeight( 1.0 );
		jSplSplit.setUI( new NoBorderSplitPaneUI() );
		jSplSplit.setBorder(null);
		
		
		
		jPnlMainPanel.add(jSplSplit, "");
		
		// Enter in the command field sends the text, the same as the Run command button.
		jEdtCommand.addKeyListener( new EditKeyListener(jEdtCommand) );
		
		// Lay out the menus
	    mFrame.setJMenuBar(mMenuBar);
	    
		
	}
	
	private void createMenus()
	{
	    mMenuBar.add(jMenFile);
	    jMenFile.add(jMitNew);
	    jMenFile.add(jMitOpen);
	    jMenFile.add(jMitSave);
	    jMenFile.add(jMitSaveAs);
	    // The separators count as menu components, so adding or removing anything before the
	    // recent files means FILE_MEN_ITEM_COUNT must change to match.
	    jMenFile.addSeparator();
	    jMenFile.add(jMitReinitInterpreter);
	    jMenFile.addSeparator();
	    
	    
	    // getMenuShortcutKeyMask gives the platform's menu modifier, Command on OS X and Control
	    // elsewhere.
	    jMitNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	    jMitOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	    jMitSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	    jMitReinitInterpreter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	   
	    
	    mMenuBar.add(jMenScript);
	    jMenScript.add(jMitRun);
	    jMenScript.add(jMitAbort);
	    jMenScript.addSeparator();
	    jMenScript.add(jMitReload);
	    
	    // Zero modifiers: F5 alone runs the script and F11 alone opens the console.
	    jMitRun.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5,0));
	    jMitAbort.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	    jMitReload.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	   
	    mMenuBar.add(jMenOptions);
	    jMenOptions.add(jMitAutoStart);
	    jMenOptions.add(jMitStartupScripts);
	    jMenOptions.addSeparator();
	    jMenOptions.add(jMitSaveBeforeRun);
	    jMenOptions.add(jMitReplaceTabsOnSave);
	    jMenOptions.add(jMitReloadBeforeRun);
	    jMenOptions.add(jMitReloadInterpreterBeforeRun);
	    jMenOptions.add(jMitConsoleOnStartup);
	    
	    mMenuBar.add(jMenTools);
	    jMenTools.add(jMitShowConsole);
	    jMenTools.add(jMitReplaceTabs);
	    jMitShowConsole.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11,0));
	    
	    
	    mMenuBar.add(jMenHelp);
	    jMenHelp.add(jMitListFunctions);
	    jMitListFunctions.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
	}
	
	/**
	 * Reacts on key release, so text typed up to Enter is already in the field when it is read.
	 */
	class EditKeyListener implements KeyListener
	{
		private String mOld = "";
		private JTextField mField;
		
		public EditKeyListener( JTextField aField )
		{
			mField = aField;
		}
		
		public void keyTyped( KeyEvent aKey ){}
		public void keyPressed( KeyEvent aKey ){}
		public void keyReleased( KeyEvent aKey ) 
		{
			if( aKey.getKeyCode() == KeyEvent.VK_ENTER )
				mCommandObservable.notifyObservers(mField.getText());
		}
	}
	
	/**
	 * A split pane UI that uses a divider with no border
	 */
	class NoBorderSplitPaneUI extends BasicSplitPaneUI
	{
        public NoBorderSplitPaneUI() 
        {}

        @Override
        public BasicSplitPaneDivider createDefaultDivider()
        {
            // The divider ignores every setBorder call, including the default border the basic UI
            // installs, so it is drawn with no border.
            return new BasicSplitPaneDivider( this )
            {
                @Override
                public void setBorder( Border b ) 
                {}
            };
        }
	}
	
}
