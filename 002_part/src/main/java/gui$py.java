/*
 * Provides a Python module, run under Jython, of Swing helper dialogs and a small status window.
 * The module body imports Swing classes, MigLayout, JFileChooser, File and OpenSaveFileDialog into
 * the module namespace, then binds each helper function and the StatusWnd class there. The
 * constructor must run first, because it fills the shared static strings, numbers and code objects
 * that the module body and every function read. Each code object carries an index; the runtime
 * passes that index to call_function to reach the matching body method, which reads its arguments
 * from frame slots in the order of the code object's variable names.
 */
import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.Py;
import org.python.core.PyString;

/**
 * Extends PyFunctionTable so that one instance serves as the function table for all eighteen code
 * objects (indices 0 to 17), and implements PyRunnable so the runtime can fetch the module code
 * through getMain.
 */
@APIVersion(32)
@MTime(1337165996000L)
public class gui$py extends org.python.core.PyFunctionTable implements org.python.core.PyRunnable {
    /**
     * Holds the last instance built. The constructor stores itself here before creating the code
     * objects, because each Py.newCode call passes self as the table whose call_function will run
     * that code. Every construction overwrites this field and all the other statics.
     */
    static gui$py self;
    static org.python.core.PyString SHOW_WARNING_MSG_DOC;
    static org.python.core.PyString SELECT_DIRECTORY_TITLE;
    static org.python.core.PyString SHOW_SELECT_DIR_DIALOG_DOC;
    static org.python.core.PyString SHOW_ERROR_MSG_DOC;
    /**
     * Status window width in pixels. It is paired with HEIGHT into the (WIDTH, HEIGHT) tuple
     * passed as the size keyword to JFrame, giving a 600 by 120 window.
     */
    static org.python.core.PyInteger WIDTH;
    static org.python.core.PyString SHOW_INPUT_MSG_DOC;
    static org.python.core.PyString WARNING_TITLE;
    static org.python.core.PyString SAVE_DIALOG_TITLE;
    /**
     * MigLayout component constraint used when the status label is added, so that the next
     * component, the Abort button, starts a new row.
     */
    static org.python.core.PyString WRAP;
    static org.python.core.PyInteger HEIGHT;
    static org.python.core.PyString ABORT_LABEL;
    static org.python.core.PyString STATUS_WND_DOC;
    static org.python.core.PyString INFO_TITLE;
    static org.python.core.PyString SHOW_INFO_MSG_DOC;
    static org.python.core.PyString QUESTION_TITLE;
    /**
     * MigLayout row constraints for two rows, the label's and the button's, with a gap of 15
     * between them.
     */
    static org.python.core.PyString ROW_CONSTRAINTS;
    /**
     * MigLayout column constraints for a single column whose cells are centred and grow to the
     * frame width, so the label and the button sit centred.
     */
    static org.python.core.PyString COLUMN_CONSTRAINTS;
    static org.python.core.PyString SHOW_OPEN_DIALOG_DOC;
    static org.python.core.PyString STATUS_TITLE;
    static org.python.core.PyString SHOW_YES_NO_MSG_DOC;
    static org.python.core.PyString MODULE_DOC;
    static org.python.core.PyString SHOW_MSG_DOC;
    static org.python.core.PyString SHOW_CHOOSE_MSG_DOC;
    static org.python.core.PyString FILE_NAME;
    static org.python.core.PyString SHOW_SAVE_DIALOG_DOC;
    static org.python.core.PyString ERROR_TITLE;
    /**
     * Empty MigLayout constraint. It is passed both as the panel's layout constraints and as the
     * button's component constraint, so both take MigLayout defaults.
     */
    static org.python.core.PyString EMPTY;
    static org.python.core.PyString OPEN_DIALOG_TITLE;
    /**
     * Code object for the module body (index 0), returned by getMain. The PyCode fields below hold
     * one code object per function or class body, each built in the constructor with the index
     * that call_function routes on.
     */
    static org.python.core.PyCode moduleCode;
    static org.python.core.PyCode showMsgCode;
    static org.python.core.PyCode showErrorMsgCode;
    static org.python.core.PyCode showInfoMsgCode;
    static org.python.core.PyCode showWarningMsgCode;
    static org.python.core.PyCode showYesNoMsgCode;
    static org.python.core.PyCode showInputMsgCode;
    static org.python.core.PyCode showChooseMsgCode;
    static org.python.core.PyCode showOpenDialogCode;
    static org.python.core.PyCode showSelectDirDialogCode;
    static org.python.core.PyCode showSaveDialogCode;
    static org.python.core.PyCode statusWndCode;
    static org.python.core.PyCode initCode;
    static org.python.core.PyCode abortCode;
    static org.python.core.PyCode setTextCode;
    static org.python.core.PyCode closeCode;
    static org.python.core.PyCode setTitleCode;
    static org.python.core.PyCode setCloseOnAbortCode;
    /**
     * Runs the module body: the imports first, then the functions and the class, bound in source
     * order. Each PyFunction takes the module globals, a defaults array and a code object. The
     * defaults fill trailing parameters, so for showErrorMsg(message, title) the single default
     * ERROR_TITLE lets callers pass only message. Names stored with setlocal at this level land in
     * the module namespace, which is also the functions' globals, so getglobal("JOptionPane")
     * inside the helpers finds them.
     */
    public org.python.core.PyObject f$0(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setglobal("__doc__", MODULE_DOC);
        // setline records the current Python source line for tracebacks and tracing; it does not
        // affect control flow.
        frame.setline(5);
        // The docstring is evaluated as a statement and its value is discarded; __doc__ comes from
        // MODULE_DOC, set just above.
        PyString.fromInterned("\nThis module is just helper wrapper around often used GUI stuff such as Dialogs, Progress window ...\n");
        frame.setline(6);
        String[] fromlist = new String[]{"JButton", "JFrame", "JPanel", "JOptionPane", "JLabel", "JPanel"};
        // importFrom returns one object per requested name, in fromlist order, so imps[i] pairs
        // with fromlist[i]. A name that cannot be imported raises ImportError here and stops the
        // module load.
        org.python.core.PyObject[] imps = org.python.core.imp.importFrom("javax.swing", fromlist, frame, -1);
        Object JButton = imps[0];
        frame.setlocal("JButton", (org.python.core.PyObject)JButton);
        JButton = null;
        Object JFrame = imps[1];
        frame.setlocal("JFrame", (org.python.core.PyObject)JFrame);
        JFrame = null;
        Object JPanel = imps[2];
        frame.setlocal("JPanel", (org.python.core.PyObject)JPanel);
        JPanel = null;
        Object JOptionPane = imps[3];
        frame.setlocal("JOptionPane", (org.python.core.PyObject)JOptionPane);
        JOptionPane = null;
        Object JLabel = imps[4];
        frame.setlocal("JLabel", (org.python.core.PyObject)JLabel);
        JLabel = null;
        JPanel = imps[5];
        frame.setlocal("JPanel", (org.python.core.PyObject)JPanel);
        JPanel = null;
        frame.setline(7);
        fromlist = new String[]{"OpenSaveFileDialog"};
        // OpenSaveFileDialog supplies the open, save and default directory dialogs that the
        // helpers below delegate to.
        imps = org.python.core.imp.importFrom("cz.renvelin.pixelman.shared.dialogs", fromlist, frame, -1);
        Object OpenSaveFileDialog = imps[0];
        frame.setlocal("OpenSaveFileDialog", (org.python.core.PyObject)OpenSaveFileDialog);
        OpenSaveFileDialog = null;
        frame.setline(8);
        fromlist = new String[]{"MigLayout"};
        imps = org.python.core.imp.importFrom("net.miginfocom.swing", fromlist, frame, -1);
        Object MigLayout = imps[0];
        frame.setlocal("MigLayout", (org.python.core.PyObject)MigLayout);
        MigLayout = null;
        frame.setline(9);
        fromlist = new String[]{"JFileChooser"};
        imps = org.python.core.imp.importFrom("javax.swing", fromlist, frame, -1);
        Object JFileChooser = imps[0];
        frame.setlocal("JFileChooser", (org.python.core.PyObject)JFileChooser);
        JFileChooser = null;
        frame.setline(10);
        fromlist = new String[]{"File"};
        imps = org.python.core.imp.importFrom("java.io", fromlist, frame, -1);
        Object File = imps[0];
        frame.setlocal("File", (org.python.core.PyObject)File);
        File = null;
        frame.setline(13);
        org.python.core.PyObject[] defaults = org.python.core.Py.EmptyObjects;
        org.python.core.PyFunction function = new org.python.core.PyFunction(frame.f_globals, defaults, showMsgCode, SHOW_MSG_DOC);
        frame.setlocal("showMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(17);
        defaults = new org.python.core.PyObject[]{ERROR_TITLE};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showErrorMsgCode, SHOW_ERROR_MSG_DOC);
        frame.setlocal("showErrorMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(21);
        defaults = new org.python.core.PyObject[]{INFO_TITLE};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showInfoMsgCode, SHOW_INFO_MSG_DOC);
        frame.setlocal("showInfoMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(25);
        defaults = new org.python.core.PyObject[]{WARNING_TITLE};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showWarningMsgCode, SHOW_WARNING_MSG_DOC);
        frame.setlocal("showWarningMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(29);
        defaults = new org.python.core.PyObject[]{QUESTION_TITLE};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showYesNoMsgCode, SHOW_YES_NO_MSG_DOC);
        frame.setlocal("showYesNoMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(35);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showInputMsgCode, SHOW_INPUT_MSG_DOC);
        frame.setlocal("showInputMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(41);
        defaults = new org.python.core.PyObject[]{QUESTION_TITLE};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showChooseMsgCode, SHOW_CHOOSE_MSG_DOC);
        frame.setlocal("showChooseMsg", (org.python.core.PyObject)function);
        function = null;
        frame.setline(45);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showOpenDialogCode, SHOW_OPEN_DIALOG_DOC);
        frame.setlocal("showOpenDialog", (org.python.core.PyObject)function);
        function = null;
        frame.setline(49);
        // The default for startdir is Python None, so calling showSelectDirDialog() with no
        // argument takes the OpenSaveFileDialog branch.
        defaults = new org.python.core.PyObject[]{frame.getname("None")};
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showSelectDirDialogCode, SHOW_SELECT_DIR_DIALOG_DOC);
        frame.setlocal("showSelectDirDialog", (org.python.core.PyObject)function);
        function = null;
        frame.setline(62);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, showSaveDialogCode, SHOW_SAVE_DIALOG_DOC);
        frame.setlocal("showSaveDialog", (org.python.core.PyObject)function);
        function = null;
        frame.setline(66);
        defaults = org.python.core.Py.EmptyObjects;
        // makeClass runs the StatusWnd class body (index 11) to collect its namespace, then builds
        // a class from it with no bases.
        Object statusWndClass = org.python.core.Py.makeClass("StatusWnd", defaults, statusWndCode);
        frame.setlocal("StatusWnd", (org.python.core.PyObject)statusWndClass);
        statusWndClass = null;
        java.util.Arrays.fill(defaults, (Object)null);
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Shows a modal plain message box with a null parent, so it is tied to no window, and blocks
     * until the user closes it. Slot 0 is message.
     */
    public org.python.core.PyObject showMsg$1(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(14);
        PyString.fromInterned("Show message box with a message");
        frame.setline(15);
        frame.getglobal("JOptionPane").__getattr__("showMessageDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Works like showMsg but also passes the title (default "Error") and ERROR_MESSAGE, which
     * selects the error icon. Slots 0 and 1 are message and title, matching the variable names in
     * showErrorMsgCode.
     */
    public org.python.core.PyObject showErrorMsg$2(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(18);
        PyString.fromInterned("Shows message box with error message");
        frame.setline(19);
        frame.getglobal("JOptionPane").__getattr__("showMessageDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0), frame.getlocal(1), frame.getglobal("JOptionPane").__getattr__("ERROR_MESSAGE"));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Same call as showErrorMsg with INFORMATION_MESSAGE; the title defaults to "Information".
     */
    public org.python.core.PyObject showInfoMsg$3(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(22);
        PyString.fromInterned("Shows message box with information message");
        frame.setline(23);
        frame.getglobal("JOptionPane").__getattr__("showMessageDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0), frame.getlocal(1), frame.getglobal("JOptionPane").__getattr__("INFORMATION_MESSAGE"));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Same call as showErrorMsg with WARNING_MESSAGE; the title defaults to "Warning".
     */
    public org.python.core.PyObject showWarningMsg$4(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(26);
        PyString.fromInterned("Shows message box with warning message");
        frame.setline(27);
        frame.getglobal("JOptionPane").__getattr__("showMessageDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0), frame.getlocal(1), frame.getglobal("JOptionPane").__getattr__("WARNING_MESSAGE"));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * showConfirmDialog with YES_NO_OPTION returns an int, and comparing it with YES_OPTION gives
     * a Python bool. Only a Yes click returns True. For example, No returns NO_OPTION (1), which
     * differs from YES_OPTION (0) and gives False, and closing the dialog returns CLOSED_OPTION
     * (-1), which also gives False.
     */
    public org.python.core.PyObject showYesNoMsg$5(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(32);
        PyString.fromInterned("Shows message box with question message and gets response of the user\n    returns True if user select Yes, and False when No is selected\n    ");
        frame.setline(33);
        org.python.core.PyObject result = frame.getglobal("JOptionPane").__getattr__("showConfirmDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0), frame.getlocal(1), frame.getglobal("JOptionPane").__getattr__("YES_NO_OPTION"))._eq(frame.getglobal("JOptionPane").__getattr__("YES_OPTION"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Uses the three-argument showInputDialog(parent, message, initialSelectionValue), so
     * defaultValue pre-fills the text field. It returns the typed string, or None when the user
     * cancels, because Swing returns null in that case. Neither parameter has a default.
     */
    public org.python.core.PyObject showInputMsg$6(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(38);
        PyString.fromInterned("Shows message box with input box and return value inputed by user. defaultValue is filled into input box when \n    dialog is shown.\n    ");
        frame.setline(39);
        org.python.core.PyObject result = frame.getglobal("JOptionPane").__getattr__("showInputDialog").__call__(ts, frame.getglobal("None"), frame.getlocal(0), frame.getlocal(1));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Frame slots follow showChooseMsgCode's names: 0 message, 1 values, 2 defaultValue, 3 title.
     * They are reordered into the seven-argument showInputDialog(parent, message, title,
     * messageType, icon, selectionValues, initialSelectionValue). Passing values as
     * selectionValues makes Swing offer a selection instead of free text; the call returns the
     * chosen element, or None on cancel. Only title has a default, so message, values and
     * defaultValue are required.
     */
    public org.python.core.PyObject showChooseMsg$7(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(42);
        PyString.fromInterned("Shows message box with possiblity to choose from several values. Chosen value is returned");
        frame.setline(43);
        org.python.core.PyObject result = frame.getglobal("JOptionPane").__getattr__("showInputDialog").__call__(ts, new org.python.core.PyObject[]{frame.getglobal("None"), frame.getlocal(0), frame.getlocal(3), frame.getglobal("JOptionPane").__getattr__("QUESTION_MESSAGE"), frame.getglobal("None"), frame.getlocal(1), frame.getlocal(2)});
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Passes True as the first argument, together with OPEN_DIALOG_TITLE and the ALL_FILES filter,
     * to OpenSaveFileDialog.showDialog and returns its result unchanged. showSaveDialog makes the
     * same call with False and its own title, so the two differ only in that flag and the title.
     */
    public org.python.core.PyObject showOpenDialog$8(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(46);
        PyString.fromInterned("Shows open dialog with default filter all files \"*.*\" and returns selected file. None is returned if user cancels dialog.");
        frame.setline(47);
        org.python.core.PyObject result = frame.getglobal("OpenSaveFileDialog").__getattr__("showDialog").__call__(ts, frame.getglobal("True"), frame.getglobal("None"), OPEN_DIALOG_TITLE, frame.getglobal("OpenSaveFileDialog").__getattr__("ALL_FILES"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Picks a directory in one of two ways, depending on startdir. Slots are 0 startdir, 1 dialog,
     * 2 res and 3 fileName; only startdir is a parameter.
     */
    public org.python.core.PyObject showSelectDirDialog$9(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(50);
        PyString.fromInterned("Shows open dialog where user can select directory");
        frame.setline(51);
        // With no start directory, the work is delegated to OpenSaveFileDialog and its result is
        // returned as is.
        org.python.core.PyObject result = frame.getlocal(0)._is(frame.getglobal("None"));
        if (result.__nonzero__()) {
            frame.setline(52);
            result = frame.getglobal("OpenSaveFileDialog").__getattr__("showDirectorySelectDialog").__call__(ts, frame.getglobal("None"), SELECT_DIRECTORY_TITLE);
            frame.f_lasti = -1;
            return result;
        } else {
            frame.setline(53);
            // Otherwise a new JFileChooser is built, restricted to directories, titled, and opened
            // at File(startdir).
            frame.setlocal(1, frame.getglobal("JFileChooser").__call__(ts));
            frame.setline(54);
            frame.getlocal(1).__getattr__("setFileSelectionMode").__call__(ts, frame.getglobal("JFileChooser").__getattr__("DIRECTORIES_ONLY"));
            frame.setline(55);
            frame.getlocal(1).__getattr__("setDialogTitle").__call__(ts, SELECT_DIRECTORY_TITLE);
            frame.setline(56);
            frame.getlocal(1).__getattr__("setCurrentDirectory").__call__(ts, frame.getglobal("File").__call__(ts, frame.getlocal(0)));
            frame.setline(57);
            // showOpenDialog is modal and returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION;
            // only approval yields a path.
            frame.setlocal(2, frame.getlocal(1).__getattr__("showOpenDialog").__call__(ts, frame.getglobal("None")));
            frame.setline(58);
            result = frame.getlocal(2)._eq(frame.getglobal("JFileChooser").__getattr__("APPROVE_OPTION"));
            if (result.__nonzero__()) {
                frame.setline(59);
                // Returns the chosen directory as an absolute path string rather than a File
                // object.
                frame.setlocal(3, frame.getlocal(1).__getattr__("getSelectedFile").__call__(ts).__getattr__("getAbsolutePath").__call__(ts));
                frame.setline(60);
                result = frame.getlocal(3);
                frame.f_lasti = -1;
                return result;
            } else {
                // Cancel or error in the chooser returns None.
                frame.f_lasti = -1;
                return org.python.core.Py.None;
            }
        }
    }

    /**
     * Mirrors showOpenDialog but passes False and SAVE_DIALOG_TITLE; the result comes back from
     * OpenSaveFileDialog unchanged.
     */
    public org.python.core.PyObject showSaveDialog$10(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(63);
        PyString.fromInterned("Shows save dialog with default filter all files \"*.*\" and returns selected file. None is returned if use cancels dialog");
        frame.setline(64);
        org.python.core.PyObject result = frame.getglobal("OpenSaveFileDialog").__getattr__("showDialog").__call__(ts, frame.getglobal("False"), frame.getglobal("None"), SAVE_DIALOG_TITLE, frame.getglobal("OpenSaveFileDialog").__getattr__("ALL_FILES"));
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Runs once, when makeClass builds StatusWnd. It copies the module's __name__ into __module__,
     * binds the methods into the class namespace, and returns that namespace for the class to be
     * made from.
     */
    public org.python.core.PyObject StatusWnd$11(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", STATUS_WND_DOC);
        frame.setline(76);
        PyString.fromInterned("Class that shows small window in the center of screen with adjustable message. Usefull for all kinds\n    of progress and status messages. \n    Example of usage:\n    def abortFunction():\n        print \"Status window: abort button pressed\"\n\n    statusWnd = gui.StatusWindow(\"Progress message\", abortFunction\")\n    # something .....\n    statusWnd.close()\n    ");
        frame.setline(77);
        // The single default, False, lines up with __init__'s last parameter, closeOnAbort.
        // abortFunc is therefore required, and by default the window stays open after Abort.
        org.python.core.PyObject[] defaults = new org.python.core.PyObject[]{frame.getname("False")};
        org.python.core.PyFunction function = new org.python.core.PyFunction(frame.f_globals, defaults, initCode);
        frame.setlocal("__init__", (org.python.core.PyObject)function);
        function = null;
        frame.setline(90);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, abortCode);
        frame.setlocal("abort", (org.python.core.PyObject)function);
        function = null;
        frame.setline(95);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, setTextCode);
        frame.setlocal("setText", (org.python.core.PyObject)function);
        function = null;
        frame.setline(98);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, closeCode);
        frame.setlocal("close", (org.python.core.PyObject)function);
        function = null;
        frame.setline(101);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, setTitleCode);
        frame.setlocal("setTitle", (org.python.core.PyObject)function);
        function = null;
        frame.setline(104);
        defaults = org.python.core.Py.EmptyObjects;
        function = new org.python.core.PyFunction(frame.f_globals, defaults, setCloseOnAbortCode);
        frame.setlocal("setCloseOnAbort", (org.python.core.PyObject)function);
        function = null;
        return frame.getf_locals();
    }

    /**
     * Slots are 0 self, 1 message, 2 abortFunc, 3 closeOnAbort. Builds the panel, label and
     * button, places them in a frame, shows it, and only then stores closeOnAbort.
     */
    public org.python.core.PyObject __init__$12(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(78);
        Object value = frame.getlocal(2);
        frame.getlocal(0).__setattr__("abortFunc", (org.python.core.PyObject)value);
        value = null;
        frame.setline(79);
        // MigLayout takes layout, column and row constraints, in that order: here empty, one
        // centred growing column, and two rows with a gap of 15.
        value = frame.getglobal("JPanel").__call__(ts, frame.getglobal("MigLayout").__call__(ts, EMPTY, COLUMN_CONSTRAINTS, ROW_CONSTRAINTS));
        frame.getlocal(0).__setattr__("pnlMain", (org.python.core.PyObject)value);
        value = null;
        frame.setline(80);
        value = frame.getglobal("JLabel").__call__(ts, frame.getlocal(1));
        frame.getlocal(0).__setattr__("lblStatus", (org.python.core.PyObject)value);
        value = null;
        frame.setline(81);
        // The actionPerformed keyword makes Jython attach the bound method self.abort as the
        // button's action listener, so each click calls abort(event). abort is read from the class
        // here, so it must exist before the button is built.
        value = frame.getglobal("JButton").__call__((org.python.core.ThreadState)ts, (org.python.core.PyObject[])(new org.python.core.PyObject[]{ABORT_LABEL, frame.getlocal(0).__getattr__("abort")}), (String[])(new String[]{"actionPerformed"}));
        frame.getlocal(0).__setattr__("btnAbort", (org.python.core.PyObject)value);
        value = null;
        frame.setline(82);
        // WRAP ends the first row after the label, so the button lands in the second row.
        frame.getlocal(0).__getattr__("pnlMain").__getattr__("add").__call__(ts, frame.getlocal(0).__getattr__("lblStatus"), WRAP);
        frame.setline(83);
        frame.getlocal(0).__getattr__("pnlMain").__getattr__("add").__call__(ts, frame.getlocal(0).__getattr__("btnAbort"), EMPTY);
        frame.setline(84);
        // The size keyword sets the JFrame size from the tuple, 600 by 120, and STATUS_TITLE gives
        // the initial title "Status".
        value = frame.getglobal("JFrame").__call__((org.python.core.ThreadState)ts, (org.python.core.PyObject[])(new org.python.core.PyObject[]{STATUS_TITLE, new org.python.core.PyTuple(new org.python.core.PyObject[]{WIDTH, HEIGHT})}), (String[])(new String[]{"size"}));
        frame.getlocal(0).__setattr__("frame", (org.python.core.PyObject)value);
        value = null;
        frame.setline(85);
        frame.getlocal(0).__getattr__("frame").__getattr__("add").__call__(ts, frame.getlocal(0).__getattr__("pnlMain"));
        frame.setline(86);
        // A null relative component centres the frame on the screen.
        frame.getlocal(0).__getattr__("frame").__getattr__("setLocationRelativeTo").__call__(ts, frame.getglobal("None"));
        frame.setline(87);
        // The window appears during construction, so callers need no separate show call.
        frame.getlocal(0).__getattr__("frame").__getattr__("setVisible").__call__(ts, frame.getglobal("True"));
        frame.setline(88);
        value = frame.getlocal(3);
        frame.getlocal(0).__setattr__("closeOnAbort", (org.python.core.PyObject)value);
        value = null;
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Receives the button's event in slot 1 and ignores it. abortFunc is called with no arguments,
     * so it must accept none. closeOnAbort is read at click time, so setCloseOnAbort takes effect
     * for later clicks. If abortFunc raises, the exception propagates and close is not reached.
     */
    public org.python.core.PyObject abort$13(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(91);
        frame.getlocal(0).__getattr__("abortFunc").__call__(ts);
        frame.setline(92);
        if (frame.getlocal(0).__getattr__("closeOnAbort").__nonzero__()) {
            frame.setline(93);
            frame.getlocal(0).__getattr__("close").__call__(ts);
        }

        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Replaces the label text. It can be called repeatedly to report progress while the window
     * stays open.
     */
    public org.python.core.PyObject setText$14(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(96);
        frame.getlocal(0).__getattr__("lblStatus").__getattr__("setText").__call__(ts, frame.getlocal(1));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Only hides the window with setVisible(False); this StatusWnd still holds the frame and its
     * components.
     */
    public org.python.core.PyObject close$15(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(99);
        frame.getlocal(0).__getattr__("frame").__getattr__("setVisible").__call__(ts, frame.getglobal("False"));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Changes the frame title, which starts as "Status".
     */
    public org.python.core.PyObject setTitle$16(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(102);
        frame.getlocal(0).__getattr__("frame").__getattr__("setTitle").__call__(ts, frame.getlocal(1));
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Stores the flag that abort reads on each click; any truthy value makes a later Abort also
     * close the window.
     */
    public org.python.core.PyObject setCloseOnAbort$17(org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        frame.setline(105);
        Object value = frame.getlocal(1);
        frame.getlocal(0).__setattr__("closeOnAbort", (org.python.core.PyObject)value);
        value = null;
        frame.f_lasti = -1;
        return org.python.core.Py.None;
    }

    /**
     * Fills every static constant and code object and records this instance in self. It must run
     * before getMain or call_function is used, because the module body and the functions read
     * these statics. The filename argument is stored in every code object.
     */
    public gui$py(String filename) {
        self = this;
        MODULE_DOC = PyString.fromInterned("\nThis module is just helper wrapper around often used GUI stuff such as Dialogs, Progress window ...\n");
        SHOW_MSG_DOC = PyString.fromInterned("Show message box with a message");
        ERROR_TITLE = PyString.fromInterned("Error");
        SHOW_ERROR_MSG_DOC = PyString.fromInterned("Shows message box with error message");
        INFO_TITLE = PyString.fromInterned("Information");
        SHOW_INFO_MSG_DOC = PyString.fromInterned("Shows message box with information message");
        WARNING_TITLE = PyString.fromInterned("Warning");
        SHOW_WARNING_MSG_DOC = PyString.fromInterned("Shows message box with warning message");
        QUESTION_TITLE = PyString.fromInterned("Question");
        SHOW_YES_NO_MSG_DOC = PyString.fromInterned("Shows message box with question message and gets response of the user\n    returns True if user select Yes, and False when No is selected\n    ");
        SHOW_INPUT_MSG_DOC = PyString.fromInterned("Shows message box with input box and return value inputed by user. defaultValue is filled into input box when \n    dialog is shown.\n    ");
        SHOW_CHOOSE_MSG_DOC = PyString.fromInterned("Shows message box with possiblity to choose from several values. Chosen value is returned");
        OPEN_DIALOG_TITLE = PyString.fromInterned("Open dialog");
        SHOW_OPEN_DIALOG_DOC = PyString.fromInterned("Shows open dialog with default filter all files \"*.*\" and returns selected file. None is returned if user cancels dialog.");
        SELECT_DIRECTORY_TITLE = PyString.fromInterned("Select directory");
        SHOW_SELECT_DIR_DIALOG_DOC = PyString.fromInterned("Shows open dialog where user can select directory");
        SAVE_DIALOG_TITLE = PyString.fromInterned("Save dialog");
        SHOW_SAVE_DIALOG_DOC = PyString.fromInterned("Shows save dialog with default filter all files \"*.*\" and returns selected file. None is returned if use cancels dialog");
        STATUS_TITLE = PyString.fromInterned("Status");
        ABORT_LABEL = PyString.fromInterned("Abort");
        WRAP = PyString.fromInterned("wrap");
        EMPTY = PyString.fromInterned("");
        COLUMN_CONSTRAINTS = PyString.fromInterned("[center,grow]");
        ROW_CONSTRAINTS = PyString.fromInterned("[] 15  []");
        WIDTH = Py.newInteger(600);
        HEIGHT = Py.newInteger(120);
        STATUS_WND_DOC = PyString.fromInterned("Class that shows small window in the center of screen with adjustable message. Usefull for all kinds\n    of progress and status messages. \n    Example of usage:\n    def abortFunction():\n        print \"Status window: abort button pressed\"\n\n    statusWnd = gui.StatusWindow(\"Progress message\", abortFunction\")\n    # something .....\n    statusWnd.close()\n    ");
        FILE_NAME = PyString.fromInterned("scripts\\lib\\gui.py");
        // The module code takes no arguments and has index 0, the index call_function routes to
        // f$0.
        moduleCode = org.python.core.Py.newCode(0, new String[0], filename, "<module>", 0, false, false, self, 0, (String[])null, (String[])null, 0, 4096);
        // For each code object, varNames gives the slot order read by getlocal(n) in its body, the
        // first number is the count of positional parameters, and the number after self is the
        // call_function index. For example, initCode declares four parameters (self, message,
        // abortFunc, closeOnAbort) and index 12, so __init__$12 reads abortFunc from slot 2.
        String[] varNames = new String[]{"message"};
        showMsgCode = org.python.core.Py.newCode(1, varNames, filename, "showMsg", 13, false, false, self, 1, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "title"};
        showErrorMsgCode = org.python.core.Py.newCode(2, varNames, filename, "showErrorMsg", 17, false, false, self, 2, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "title"};
        showInfoMsgCode = org.python.core.Py.newCode(2, varNames, filename, "showInfoMsg", 21, false, false, self, 3, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "title"};
        showWarningMsgCode = org.python.core.Py.newCode(2, varNames, filename, "showWarningMsg", 25, false, false, self, 4, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "title"};
        showYesNoMsgCode = org.python.core.Py.newCode(2, varNames, filename, "showYesNoMsg", 29, false, false, self, 5, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "defaultValue"};
        showInputMsgCode = org.python.core.Py.newCode(2, varNames, filename, "showInputMsg", 35, false, false, self, 6, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"message", "values", "defaultValue", "title"};
        showChooseMsgCode = org.python.core.Py.newCode(4, varNames, filename, "showChooseMsg", 41, false, false, self, 7, (String[])null, (String[])null, 0, 4097);
        varNames = new String[0];
        showOpenDialogCode = org.python.core.Py.newCode(0, varNames, filename, "showOpenDialog", 45, false, false, self, 8, (String[])null, (String[])null, 0, 4097);
        // showSelectDirDialog declares one parameter but four slots; dialog, res and fileName are
        // locals assigned in its body.
        varNames = new String[]{"startdir", "dialog", "res", "fileName"};
        showSelectDirDialogCode = org.python.core.Py.newCode(1, varNames, filename, "showSelectDirDialog", 49, false, false, self, 9, (String[])null, (String[])null, 0, 4097);
        varNames = new String[0];
        showSaveDialogCode = org.python.core.Py.newCode(0, varNames, filename, "showSaveDialog", 62, false, false, self, 10, (String[])null, (String[])null, 0, 4097);
        varNames = new String[0];
        // The class body code takes no parameters; its index, 11, routes to StatusWnd$11, which
        // returns the class namespace.
        statusWndCode = org.python.core.Py.newCode(0, varNames, filename, "StatusWnd", 66, false, false, self, 11, (String[])null, (String[])null, 0, 4096);
        varNames = new String[]{"self", "message", "abortFunc", "closeOnAbort"};
        initCode = org.python.core.Py.newCode(4, varNames, filename, "__init__", 77, false, false, self, 12, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"self", "event"};
        abortCode = org.python.core.Py.newCode(2, varNames, filename, "abort", 90, false, false, self, 13, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"self", "text"};
        setTextCode = org.python.core.Py.newCode(2, varNames, filename, "setText", 95, false, false, self, 14, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"self"};
        closeCode = org.python.core.Py.newCode(1, varNames, filename, "close", 98, false, false, self, 15, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"self", "title"};
        setTitleCode = org.python.core.Py.newCode(2, varNames, filename, "setTitle", 101, false, false, self, 16, (String[])null, (String[])null, 0, 4097);
        varNames = new String[]{"self", "closeOnAbort"};
        setCloseOnAbortCode = org.python.core.Py.newCode(2, varNames, filename, "setCloseOnAbort", 104, false, false, self, 17, (String[])null, (String[])null, 0, 4097);
    }

    /**
     * Returns the module code object that the runtime executes to load or run the module.
     */
    public org.python.core.PyCode getMain() {
        return moduleCode;
    }

    /**
     * Runs the module as a script. It builds an instance with "gui$py" as the filename recorded in
     * every code object, then hands the module code to Py.runMain together with the command-line
     * arguments.
     */
    public static void main(String[] args) throws Exception {
        org.python.core.Py.runMain(org.python.core.CodeLoader.createSimpleBootstrap(new gui$py("gui$py").getMain()), args);
    }

    /**
     * Gives the runtime a bootstrap that creates this class by reflection through its String
     * filename constructor.
     */
    public static org.python.core.CodeBootstrap getCodeBootstrap() {
        return org.python.core.PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(gui$py.class);
    }

    // Dispatches a code object's function id to its body.
    public org.python.core.PyObject call_function(int index, org.python.core.PyFrame frame, org.python.core.ThreadState ts) {
        // The case numbers match the indices passed to Py.newCode in the constructor; for example,
        // showSelectDirDialogCode is built with 9 and reaches case 9. Any other index returns
        // null.
        switch (index){
            case 0:
                return this.f$0(frame, ts);
            case 1:
                return this.showMsg$1(frame, ts);
            case 2:
                return this.showErrorMsg$2(frame, ts);
            case 3:
                return this.showInfoMsg$3(frame, ts);
            case 4:
                return this.showWarningMsg$4(frame, ts);
            case 5:
                return this.showYesNoMsg$5(frame, ts);
            case 6:
                return this.showInputMsg$6(frame, ts);
            case 7:
                return this.showChooseMsg$7(frame, ts);
            case 8:
                return this.showOpenDialog$8(frame, ts);
            case 9:
                return this.showSelectDirDialog$9(frame, ts);
            case 10:
                return this.showSaveDialog$10(frame, ts);
            case 11:
                return this.StatusWnd$11(frame, ts);
            case 12:
                return this.__init__$12(frame, ts);
            case 13:
                return this.abort$13(frame, ts);
            case 14:
                return this.setText$14(frame, ts);
            case 15:
                return this.close$15(frame, ts);
            case 16:
                return this.setTitle$16(frame, ts);
            case 17:
                return this.setCloseOnAbort$17(frame, ts);
            default:
                return null;
        }
    }
}
