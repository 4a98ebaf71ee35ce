/*
 * Runs Python scripts inside the host application through a Jython interpreter that has the host
 * functions bound as "pixelman", and provides an editor view, a console and menu items for doing
 * so. init registers the menu items and a log callback. loadSettings fills the option fields, and
 * start() then runs any startup scripts, opens the editor or console, and may start a loopback
 * listener that reloads and runs the current script on request. The flags mRunning, mAborting,
 * mOpening and mInterpreterInitialized tie the run, abort and startup paths together across the UI
 * and worker threads. Interpreter output reaches the view's log through MyOutputStream: code 0 for
 * stdout and 1 for errors, while host log items use code 2.
 */
package cz.renvelin.pixelman.jscripting;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.CallbackFuncInterface;
import cz.renvelin.jplugininterface.callbacks.MenuFuncInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.singlemgr.SingleControllerWithView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Single-view controller whose view is a ScriptingView. Every view access casts mView to that
 * type.
 */
public class ScriptingController extends SingleControllerWithView<ScriptingView> {

	/**
	 * Section and key names used with mSettings. Startup scripts and recent files are stored as
	 * keys of their own sections.
	 */
	protected static final String STG_SECT_SETTINGS = "Settings";
	protected static final String STG_SECT_SCRIPTS = "StartupScripts";
	protected static final String STG_SECT_RECENTLY = "Recently";
	protected static final String STG_RUN_ON_START = "RunOnStart";
	protected static final String STG_LAST_FILE = "LastFile";
	protected static final String STG_SAVE_BEFORE_RUN = "SaveBeforeRun";
	protected static final String STG_REPLACE_TABS_ON_SAVE = "ReplaceTabsOnSave";
	protected static final String STG_RELOAD_BEFORE_RUN = "ReloadBeforeRun";
	protected static final String STG_RELOAD_INTERPRETER_BEFORE_RUN = "ReloadInterpreterBeforeRun";
	protected static final String STG_CONSOLE_ON_STARTUP = "ConsoleOnStartup";
	protected static final String STG_RUN_SERVER = "RunServer";

	public static final String SCRIPT_DIR = "scripts";

	/**
	 * Maximum length of a script path shown in the status window before getShortPath abbreviates
	 * it.
	 */
	public static final int SHORT_PATH_LEN = 55;

	/**
	 * A .pyz archive must hold this file at its root, because runZippedPythonScript executes it
	 * after unpacking.
	 */
	public static final String MAIN_PY_IN_ZIP = "main.py";
	public static final String ZIP_PY_EXT = ".pyz";

	/**
	 * Shared interpreter used by editor runs, console commands, the console window and abort
	 * handling. Startup and menu-run scripts each get their own interpreter instead.
	 */
	private PythonInterpreter mPythonInterpreter;

	private boolean mViewInitialized = false;
	private boolean mInterpreterInitialized = false;
	/**
	 * Set on the calling thread when a run starts and cleared by the script thread when it ends,
	 * or by a forced abort.
	 */
	private boolean mRunning = false;
	/**
	 * Guards startup against re-entry while it is already opening the interpreter or windows.
	 */
	private boolean mOpening = false;
	private List<String> mStartupScripts = new ArrayList<String>();
	private Thread mScriptThread;
	private StatusFrame mStatusFrame = null;
	private boolean mScriptDirSet = false;
	/**
	 * Base directory under which .pyz archives are unpacked. It stays empty until setTempDir is
	 * called.
	 */
	private String mTempDir = "";

	private FunctionsListWnd mFunctionWnd;
	/**
	 * Script loaded into the editor when the view is first initialized. An empty value skips the
	 * load.
	 */
	private String mLastFile = SCRIPT_DIR + "/default.py";
	private List<String> mRecentlyUsed = new ArrayList<String>();
	private boolean mRunOnStartup = false;
	private boolean mSaveBeforeRun = true;
	private boolean mReplaceTabsOnSave = true;
	private boolean mReloadBeforeRun = false;
	private boolean mReloadInterpreterBeforeRun = true;
	private boolean mAborting = false;
	private boolean mConsoleOnStartup = false;

	/**
	 * Loop flag for the listener thread. mRunServer, below it, is the persisted option that
	 * decides whether the listener is started at all.
	 */
	private boolean mServerRunning = false;
	private boolean mRunServer = false;

	@Override
	public void init(PixelmanFuncsInterface pixelmanFuncs) {

		// Set before super.init and the menu helpers, which pass mMenuPath as the path of their
		// items.
		mMenuPath = "Script";
		super.init(pixelmanFuncs);

		addRunScriptMenuItem();
		addConsoleMenu();
		addFunctionListMenu();

		addNewLogItemCallback();

	}

	public void setTempDir(String dir)
	{
		mTempDir = dir;
	}

	public void start() {
		// Startup scripts run only when the run-on-startup option is set. mAutoStart decides
		// whether the editor window opens. The status window is requested in every case.
		startup(mRunOnStartup ? mStartupScripts : null, mAutoStart, mConsoleOnStartup, true);
		// The listener is started only after startup has returned.
		if (mRunServer)
			startServer();
	}

	@Override
	public void exit() {
		super.exit();
		if (mServerRunning)
		{
			// The listener loop checks this flag only after its pending accept returns.
			mServerRunning = false;
		}
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		// The early return keeps observers from being registered twice and the saved options from
		// being pushed into the view again.
		if (mViewInitialized)
			return;

		registerObservers();

		((ScriptingView)mView).setAutoStart(mAutoStart);
		((ScriptingView)mView).setRecentlyUsed(mRecentlyUsed);
		((ScriptingView)mView).setSaveBeforeRun(mSaveBeforeRun);
		((ScriptingView)mView).setReplaceTabsOnSave(mReplaceTabsOnSave);
		((ScriptingView)mView).setReloadBeforeRun(mReloadBeforeRun);
		((ScriptingView)mView).setReloadInterpreterBeforeRun(mReloadInterpreterBeforeRun);
		((ScriptingView)mView).setConsoleOnStartup(mConsoleOnStartup);

		if (mLastFile.equals("") == false)
			((ScriptingView)mView).loadScript(mLastFile);

		mViewInitialized = true;
	}

	private void onRun() {
		// While a run is in progress, the Run action works as abort.
		if (mRunning) {
			onAbort();
			return;
		}

		// By default every run gets a fresh interpreter, so names defined by an earlier run are
		// gone. Otherwise the interpreter is only created on the first run.
		if (mReloadInterpreterBeforeRun || mPythonInterpreter == null)
			reinitInterpreter();

		((ScriptingView)mView).clearLog();
		mRunning = true;
		mAborting = false;
		// The script runs on its own thread with the GUI disabled. An exception is written to the
		// log with code 1, and the GUI is re-enabled either way.
		mScriptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				((ScriptingView)mView).enableGUI(false);
				try {
					mPythonInterpreter.exec(((ScriptingView)mView).getScript());
				} catch (Exception e) {
					((ScriptingView)mView).appendText(e.toString(), 1);
				}
				((ScriptingView)mView).enableGUI(true);
				mRunning = false;
			}
		}, "ScriptThread");
		mScriptThread.start();
	}

	/**
	 * Abort escalates on repeated presses. The first press asks the script to stop, either by
	 * calling its OnAbort function or, if it has none, by setting its Aborting variable, and marks
	 * mAborting. A second press, or a script defining neither name, interrupts the script thread
	 * and resets the state at once.
	 */
	private void onAbort() {
		if (!mAborting)
			statusText("Aborting... (Press Abort one more time to force abort)");

		// OnAbort runs on a separate thread, so this handler returns while the script's own thread
		// keeps running.
		if (!mAborting && mPythonInterpreter.get("OnAbort") != null) { //execute OnAbort function
			pythonExecInThread("OnAbort()", "");
			mAborting = true;
		} else if (!mAborting && mPythonInterpreter.get("Aborting") != null) { //set Aborting variable to true
			mPythonInterpreter.exec("Aborting=True");
			mAborting = true;
		} else { //force abort
			// interrupt() only sets the interrupt flag of the script thread. The GUI and flags are
			// reset here without waiting for that thread to finish.
			mScriptThread.interrupt();
			((ScriptingView)mView).enableGUI(true);
			mRunning = false;
			mAborting = false;
			statusText("Aborted.");
		}
	}

	/**
	 * Handler for the view's Abort button. Unlike onAbort it never escalates or touches mAborting.
	 * It calls OnAbort, with "Aborted." shown afterwards, or sets Aborting=True if only that name
	 * exists, and otherwise does nothing.
	 */
	private void onSendAbort() {
		if (mPythonInterpreter.get("OnAbort") != null) {
			((ScriptingView)mView).setStatusText("Aborting...");
			pythonExecInThread("OnAbort()", "Aborted.");
		} else if (mPythonInterpreter.get("Aborting") != null) { //set Aborting variable to true
			mPythonInterpreter.exec("Aborting=True");
		}

	}

	private void onStartupScripts() {
		StartupScriptsDlg dlg = new StartupScriptsDlg(((ScriptingView)mView).getFrame());
		// The dialog's return value becomes the run-on-startup flag, and the current script list
		// is handed to it as is.
		mRunOnStartup = dlg.showDialog(mStartupScripts, mRunOnStartup);
	}

	/**
	 * Runs a single command line in the shared interpreter on the calling thread. Errors go to the
	 * log with code 1.
	 */
	private void onCommand(String cmd) {
		try {
			mPythonInterpreter.exec(cmd);
		} catch (Exception e) {
			((ScriptingView)mView).appendText(e.toString(), 1);
		}
	}

	private void onShowConsole() {
		// Builds the interpreter if none exists yet, showing the status window and then hiding it.
		if (mPythonInterpreter == null)
			initInterpreter(true, true);
		mPythonInterpreter.exec("from jc.console import main");
		PyObject main = mPythonInterpreter.get("main");
		// The console's main receives the interpreter's locals, so the console sees the same names
		// as editor scripts.
		main.__call__(mPythonInterpreter.getLocals());
	}

	private void startup(List<String> scripts, boolean showMainWnd, boolean showConsole, boolean showStatusWnd)
	{
		if (mOpening)
			return;
		// With nothing to run and no window to open, no interpreter is created. For example,
		// start() with run-on-startup, autostart and console-on-startup all off returns here.
		if ((scripts == null || scripts.isEmpty()) && !showMainWnd && !showConsole)
			return;
		mOpening = true;
		try {
			// The status window is shown here but not hidden. It stays up while scripts run and
			// windows open, and is hidden at the end.
			initInterpreter(showStatusWnd, false);
			runScripts(scripts, false, false);

			if (showMainWnd)
				showMainWindow();
			if (showConsole)
				onShowConsole();

			hideStatusWindow();
		}
		finally {
			// Cleared in finally, so a failed startup does not block later calls.
			mOpening = false;
		}
	}

	/**
	 * Executes each path in order with a brand-new interpreter, so scripts share no globals with
	 * each other or with the editor.
	 */
	private void runScripts(List<String> scripts, boolean showStatusWindow, boolean hideStatusWindow) {
		if (scripts == null || scripts.isEmpty())
			return;

		if (showStatusWindow)
			showStatusWindow();

		for (String script : scripts) {
			statusText("Executing script \"" +  getShortPath(script, SHORT_PATH_LEN) + "\"...");
			try {
				PythonInterpreter interpreter = createInterpreter();

				// A missing file is skipped silently, after its status line has already been
				// shown.
				if (new File(script).exists() == false)
					continue;

				if (script.endsWith(ZIP_PY_EXT))
					runZippedPythonScript(script, interpreter);
				else //normal python file
					interpreter.execfile(script);
			} catch (Exception ex) {
				// A failing script is reported in a modal dialog, and the loop continues with the
				// next one.
				JOptionPane.showMessageDialog(null, "Error executing script \"" + script + "\":\n" + ex.toString(), "JScripting", JOptionPane.ERROR_MESSAGE);
			}
		}
		if (hideStatusWindow)
			hideStatusWindow();
	}

	/**
	 * Runs a code string in the shared interpreter on a new thread. A null or empty
	 * statusAfterExec leaves the status text unchanged.
	 */
	private void pythonExecInThread(final String execText, final String statusAfterExec) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mPythonInterpreter.exec(execText);
				} catch (Exception e) {
					((ScriptingView)mView).appendText(e.toString(), 1);
				}

				if (statusAfterExec != null && !statusAfterExec.equals(""))
					statusText(statusAfterExec);
			}
		}, "ScriptingExecThread");
		thread.start();
	}

	private void showMainWindow()
	{
		// The editor is shown by handing showView to SharedFuncs.runInSwingThreadWithoutWait from
		// a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {
					@Override
					public void run() {
						showView();
					}
				});
			}
		}, "JScriptingInitThread").start();
	}

	private void reinitInterpreter()
	{
		// Clearing the flag lets initInterpreter pass its guard and replace the shared
		// interpreter.
		mInterpreterInitialized = false;
		initInterpreter(true, true);
	}

	private void initInterpreter(boolean showStatusWindow, boolean hideStatusWindow)
	{
		// Only the first call after a reset builds an interpreter. Later calls change nothing,
		// including the status window.
		if (mInterpreterInitialized)
			return;
		if (showStatusWindow)
			showStatusWindow();
		mPythonInterpreter = createInterpreter();
		mInterpreterInitialized = true;
		if (hideStatusWindow)
			hideStatusWindow();
	}

	private PythonInterpreter createInterpreter()
	{
		final PythonInterpreter pythonInterpreter = new PythonInterpreter();
		// Stdout and stderr are routed into the view's log with codes 0 and 1.
		pythonInterpreter.setOut(new MyOutputStream(0));
		pythonInterpreter.setErr(new MyOutputStream(1));
		pythonInterpreter.set("pixelman", mFuncs);

		// Scripts start with sys, jarray's array and zeros, and the plugin-interface structs and
		// callbacks already imported.
		pythonInterpreter.exec("import sys");
		pythonInterpreter.exec("from jarray import array, zeros");
		pythonInterpreter.exec("from cz.renvelin.jplugininterface.structs import *");
		pythonInterpreter.exec("from cz.renvelin.jplugininterface.callbacks import *");

		// These relative sys.path entries resolve against the process working directory.
		pythonInterpreter.exec("sys.path.append(\"lib/jythonlib.zip/lib\")");
		pythonInterpreter.exec("sys.path.append(\"scripts\")");
		pythonInterpreter.exec("sys.path.append(\"scripts/lib\")");
		return pythonInterpreter;
	}

	private void showStatusWindow()
	{

		SharedFuncs.runInSwingThread(new Runnable() {
			@Override
			public void run() {

				// The frame is created lazily on the Swing thread and reused by later calls.
				if (mStatusFrame == null)
					mStatusFrame = new StatusFrame();
				mStatusFrame.initialize("Initializing Python interpreter...");

			}});

	}

	private void runZippedPythonScript(String fileName, PythonInterpreter interp)
	{
		// For example, "scripts/tool.pyz" with temp dir "/tmp/pm" unpacks into "/tmp/pm/tool.pyz",
		// a directory named after the archive.
		String newDir = mTempDir + "/" + new File(fileName).getName();
		try {
			// A failed mkdir, for example because the directory already exists, is ignored, and
			// unzipping still proceeds.
			new File(newDir).mkdir();
		} catch (Exception e) {
		}
		Unzip.unzip(fileName, newDir);
		// Backslashes are turned into forward slashes because the path is placed inside a Python
		// string literal, where a backslash would start an escape.
		interp.exec(String.format("sys.path.append(\"%s\")", newDir.replace('\\', '/')));
		interp.execfile(newDir + "/" + MAIN_PY_IN_ZIP);
	}

	private void hideStatusWindow()
	{
		// Hiding keeps the frame, so showStatusWindow can reuse it.
		if (mStatusFrame != null)
			mStatusFrame.setVisible(false);
	}

	private void statusText(String text)
	{
		if (mStatusFrame != null)
			mStatusFrame.setStatusText(text);
	}

	private void startServer()
	{
		mServerRunning = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Listens only on the loopback address, port 50021, with a backlog of 50.
					ServerSocket socket = new ServerSocket(50021, 50, InetAddress.getLoopbackAddress());
					while (mServerRunning)
					{
						Socket connectionSocket = socket.accept();
						BufferedReader inFromClient = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));

						// Reads one line per connection and closes the connection before acting on
						// it. Any other text is ignored.
						String fromClient = inFromClient.readLine();
						connectionSocket.close();

						if ("run".equals(fromClient))
						{
							// The reload is queued on the Swing thread, while onRun is called
							// directly from this listener thread. If a run is in progress, a "run"
							// line therefore acts as abort.
							SharedFuncs.runInSwingThread(new Runnable() {
								@Override
								public void run() {
									((ScriptingView)mView).reloadScript();
								}
							});
							onRun();
						}

					}


				} catch (Exception e) {
				}

			}
		});

		thread.start();
	}

	/**
	 * The chosen file runs in its own interpreter through runScripts, without the status window.
	 */
	protected void addRunScriptMenuItem() {
		long[] param = { 0 };
		mFuncs.addMenuItem(getPluginShortName(), "Run Script...", mMenuPath, new MenuFuncInterface() {

			@Override
			public void menuFunction(long menuParam) {
				setOpenSaveDialogScriptDir();
				String fileName = OpenSaveFileDialog.showDialogNative(true, null, "Run Script", ScriptingView.PYTHON_FILES);
				if (fileName != null) {
					List<String> list = new ArrayList<String>(1);
					list.add(fileName);
					runScripts(list, false, false);
				}
			}

		}, 0, param, 0);
	}

	protected void addAddPythonPluginMenuItem()
	{
		long[] param = { 0 };
		// The "~2~" prefix is passed to the host as is on every platform except Windows.
		String name = "~2~Add Python Plugin";
		if (SharedFuncs.isWindows())
			name = "Add Python Plugin";
		mFuncs.addMenuItem("jscripting", name, "", new MenuFuncInterface() {

			@Override
			public void menuFunction(long menuParam) {
				setOpenSaveDialogScriptDir();
				String fileName = OpenSaveFileDialog.showDialogNative(true, null, "Add Python Plugin", ScriptingView.PYTHON_FILES);
				if (fileName == null)
					return;
				// The file is added to the startup list, which saveSettings persists, and also run
				// immediately.
				mStartupScripts.add(fileName);
				List<String> list = new ArrayList<String>(1);
				list.add(fileName);
				runScripts(list, false, false);
			}
		}, 0, param, 8);
	}

	protected void addConsoleMenu() {
		long[] param = { 0 };
		mFuncs.addMenuItem(getPluginShortName(), "Python Console", mMenuPath, new MenuFuncInterface() {

			@Override
			public void menuFunction(long menuParam) {
				onShowConsole();
			}

		}, 0, param, 0);
	}

	protected void addFunctionListMenu() {
		long[] param = { 0 };
		mFuncs.addMenuItem(getPluginShortName(), "Functions List", mMenuPath, new MenuFuncInterface() {

			@Override
			public void menuFunction(long menuParam) {
				// The functions window is created on first use and reused after that.
				if (mFunctionWnd == null)
					mFunctionWnd = new FunctionsListWnd(mFuncs);
				mFunctionWnd.showFunctionsWnd();
			}

		}, 0, param, 0);
	}

	private void addNewLogItemCallback()
	{
		// Host log items from "mpxmgr" arrive as one string parameter and are appended with code
		// 2. They are dropped while no view exists.
		mFuncs.registerCallback("mpxmgr", "NewLogItem", new CallbackFuncInterface() {

			@Override
			public void callbackFunction(long callbackParam, long userData) {
				if (mView != null)
				{
					Parameters params = new Parameters(callbackParam, new AbstractParameter[]{new STRING()});
					((ScriptingView)mView).appendText(params.getParams()[0].getSTRING(), 2);
				}
			}

		}, 0);
	}


	private void setOpenSaveDialogScriptDir()
	{
		// Runs only once, so later dialogs keep whatever directory the user last used.
		if (!mScriptDirSet){ //do it only once
			OpenSaveFileDialog.setLastDirectory(SCRIPT_DIR);
			mScriptDirSet = true;
		}
	}

	/**
	 * Shortens a long path to "prefix...suffix" cut at separators. For a 70-character path with
	 * separators at 3, 20, 40 and 50 and length 55, the backward search from index 27 finds 20 and
	 * the forward search from 43 finds 50. The result is chars 0–20, "...", then chars 50–69,
	 * which is 44 characters.
	 */
	private String getShortPath(String filePath, int length)
	{
		if (filePath.length() <= length)
			return filePath;

		int suffIdx = 0;
		int prefIdx = 0;
		for (int i = length/2; i >= 0; i--)
		{
			if (filePath.charAt(i) == '\\' || filePath.charAt(i) == '/')
			{
				prefIdx = i;
				break;
			}
		}
		for (int i = filePath.length()-(length/2); i < filePath.length(); i++)
		{
			if (filePath.charAt(i) == '\\' || filePath.charAt(i) == '/')
			{
				suffIdx = i;
				break;
			}
		}
		// The full path is returned unchanged when the first half has no separator past index 0,
		// the last half has none, or the suffix separator is the last character.
		if (prefIdx < 1 || suffIdx < 1 || suffIdx >= filePath.length()-1)
			return filePath;
		String ret = filePath.substring(0, prefIdx+1) + "..." + filePath.substring(suffIdx);
		return ret;
	}

	/**
	 * Connects view events to handlers. The Boolean observers only mirror the view's checkboxes
	 * into the fields that saveSettings writes.
	 */
	private void registerObservers()
	{
		((ScriptingView)mView).registerRunObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> observable, Object args) {
				onRun();
			}
		});
		((ScriptingView)mView).registerAbortObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> observable, Object args) {
				onSendAbort();
			}
		});
		((ScriptingView)mView).registerAutostartObserver(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable,
					Boolean checked) {
				mAutoStart = checked;
			}
		});
		((ScriptingView)mView).registerStartupScripts(new Observer<Object>() {
			@Override
			public void update(Observable<Object> observable, Object value) {
				onStartupScripts();
			}
		});
		((ScriptingView)mView).registerRunCmd(new Observer<String>() {
			@Override
			public void update(Observable<String> observable, String cmd) {
				onCommand(cmd);
			}
		});
		((ScriptingView)mView).registerReinitInterpreterObserver(new Observer<Object>() {
			@Override
			public void update(Observable<Object> observable, Object args) {
				reinitInterpreter();
			}
		});
		((ScriptingView)mView).registerSaveBeforeRun(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean args) {
				mSaveBeforeRun = args;
			}
		});
		((ScriptingView)mView).registerReplaceTabsOnSave(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean args) {
				mReplaceTabsOnSave = args;
			}
		});
		((ScriptingView)mView).registerReloadBeforeRun(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean args) {
				mReloadBeforeRun = args;
			}
		});
		((ScriptingView)mView).registerReloadInterpreterBeforeRun(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean args) {
				mReloadInterpreterBeforeRun = args;
			}
		});
		((ScriptingView)mView).registerConsoleOnStartup(new Observer<Boolean>() {
			@Override
			public void update(Observable<Boolean> observable, Boolean args) {
				mConsoleOnStartup = args;
			}
		});
		((ScriptingView)mView).registerShowConsole(new Observer<Object>() {
			@Override
			public void update(Observable<Object> observable, Object arg) {
				onShowConsole();
			}
		});
	}

	@Override
	public void loadSettings() {
		super.loadSettings();
		// Each read falls back to the field's current value, so missing keys keep the defaults.
		mRunOnStartup = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_RUN_ON_START, mRunOnStartup);
		mLastFile = mSettings.getStringValue(STG_SECT_SETTINGS, STG_LAST_FILE, mLastFile);
		mSaveBeforeRun = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_SAVE_BEFORE_RUN, mSaveBeforeRun);
		mReplaceTabsOnSave = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_REPLACE_TABS_ON_SAVE, mReplaceTabsOnSave);
		mReloadBeforeRun = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_RELOAD_BEFORE_RUN, mReloadBeforeRun);
		mReloadInterpreterBeforeRun = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_RELOAD_INTERPRETER_BEFORE_RUN, mReloadInterpreterBeforeRun);
		mConsoleOnStartup = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_CONSOLE_ON_STARTUP, mConsoleOnStartup);
		mRunServer = mSettings.getBooleanValue(STG_SECT_SETTINGS, STG_RUN_SERVER, mRunServer);

		Properties temp = mSettings.getSettingsForSection(STG_SECT_SCRIPTS);
		// An empty or missing section keeps the current list rather than replacing it. Script
		// paths are stored as the property keys, in the file's order; duplicates collapse into
		// one entry.
		if (temp != null && temp.size() > 0)
			mStartupScripts = new ArrayList<String>(temp.stringPropertyNames());
		temp = mSettings.getSettingsForSection(STG_SECT_RECENTLY);
		if (temp != null && temp.size() > 0)
			mRecentlyUsed = new ArrayList<String>(temp.stringPropertyNames());
	}

	@Override
	public void saveSettings() {
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_RUN_ON_START, mRunOnStartup);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_SAVE_BEFORE_RUN, mSaveBeforeRun);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_REPLACE_TABS_ON_SAVE, mReplaceTabsOnSave);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_RELOAD_BEFORE_RUN, mReloadBeforeRun);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_RELOAD_INTERPRETER_BEFORE_RUN, mReloadInterpreterBeforeRun);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_CONSOLE_ON_STARTUP, mConsoleOnStartup);
		mSettings.putBooleanValue(STG_SECT_SETTINGS, STG_RUN_SERVER, mRunServer);
		// Both sections are cleared before they are rewritten so removed entries do not persist.
		// The recently-used section is cleared only when there is a view to rewrite it from.
		mSettings.clearSection(STG_SECT_SCRIPTS);
		// Startup scripts are written as keys with empty values, matching how loadSettings reads
		// them back.
		for (String script : mStartupScripts)
			mSettings.putStringValue(STG_SECT_SCRIPTS, script, "");

		// Without a view, the last file, the recently-used list and super.saveSettings are all
		// skipped.
		if (mView == null)
			return; //view was never created

		// The file currently open in the editor becomes the one reloaded on the next
		// initializeView.
		mLastFile = ((ScriptingView)mView).getCurFile();
		mSettings.putStringValue(STG_SECT_SETTINGS, STG_LAST_FILE, mLastFile);
		mSettings.clearSection(STG_SECT_RECENTLY);
		List<String> recUsed = ((ScriptingView)mView).getRecentlyUsed();
		for (String recentlyItem : recUsed)
			mSettings.putStringValue(STG_SECT_RECENTLY, recentlyItem, "");

		super.saveSettings();
	}

	protected void menuActivated(long menuParam) {
		// Opens the editor with the status window, without running scripts or opening the console.
		startup(null, true, false, true);
	}

	@Override
	protected ScriptingView createView() {
		return new ScriptingView(mFuncs);
	}

	protected void onViewClose() {
	}

	protected void onViewOpen() {
	}

	protected String getPluginShortName() {
		return "jscripting";
	}

	protected String getPluginLongName() {
		return "Python Scripting";
	}

	protected void viewVisibleChanged(boolean visible) {

	}

	/**
	 * Adapter that feeds the interpreter's output bytes into the view's log with a fixed code.
	 */
	class MyOutputStream extends OutputStream
	{
		/**
		 * Log code passed to appendText: 0 for stdout and 1 for stderr in createInterpreter.
		 */
		private int mType = 0;
		public MyOutputStream(int type)
		{
			mType = type;
		}
		@Override
		public void write(int b) throws IOException {
			// A script run before the editor was ever opened (startup, "Run Script...") prints
			// into the editor's log pane too, so the view is made first.
			if (mView == null)
				initializeView();
			((ScriptingView)mView).appendText(String.valueOf((char)b), mType);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (mView == null)
				initializeView();
			((ScriptingView)mView).appendText(new String(b, off, len), mType);
		}

		@Override
		public void write(byte[] b) throws IOException {
			// Delegates to the range write so both array forms share one path.
			write(b, 0, b.length);
		}
	}
}
