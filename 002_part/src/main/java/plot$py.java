/*
 * Jython module "plot" that wraps a Plot2D chart in its own Swing window, exposed to scripts as
 * the class Plot. Running the module body (f$0) imports the needed Java names into the module
 * namespace and builds Plot from the namespace that Plot$1 fills. Each Plot method reads self.plot
 * (the Plot2D) or self.frame (the JFrame), both set by __init__, so __init__ must run before any
 * other method. The constructor fills the shared static constants and PyCode objects, and
 * call_function maps each code object's index back to the Java method holding its body.
 */
import org.python.compiler.APIVersion;
import org.python.compiler.MTime;
import org.python.core.CodeBootstrap;
import org.python.core.CodeLoader;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyRunnableBootstrap;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.ThreadState;
import org.python.core.imp;

@APIVersion(32)
@MTime(1337165996000L)
public class plot$py extends PyFunctionTable implements PyRunnable {

    /**
     * Set by every constructor call to the newest instance; each PyCode built in the constructor
     * points at it as the table that runs its body.
     */
    static plot$py self;
    /**
     * Docstrings for the module, the class and each method. PyFunction objects in Plot$1 and the
     * __doc__ assignments read them, so they must be filled before the module body or class body
     * runs.
     */
    static PyString setRangeDoc;
    static PyString setTitleDoc;
    static PyString setAutoRangeXDoc;
    static PyString getPlotDoc;
    static PyString setAutoRangeYDoc;
    static PyString fileName;
    static PyString setAxisNamesDoc;
    /**
     * Default window size in pixels for __init__, paired with defaultHeight as (width, height).
     */
    static PyInteger defaultWidth;
    static PyString moduleDoc;
    static PyString setRangeXDoc;
    static PyString setAutoRangeDoc;
    static PyInteger defaultHeight;
    static PyString addPointDoc;
    static PyString addEmptyLineDoc;
    static PyString setWindowTitleDoc;
    static PyString setRangeYDoc;
    static PyString clearDoc;
    static PyString classDoc;
    static PyString defaultPlotName;
    /**
     * Shared small integer constants: one is the Plot2D constructor argument, and zero is the
     * default layer and line index.
     */
    static PyInteger one;
    static PyInteger zero;
    /**
     * Code objects, one per function body. Each one's index given to Py.newCode must equal its
     * case in call_function.
     */
    static PyCode f$0;
    static PyCode Plot$1;
    static PyCode __init__$2;
    static PyCode setAxisNames$3;
    static PyCode setTitle$4;
    static PyCode addPoint$5;
    static PyCode addEmptyLine$6;
    static PyCode setRangeX$7;
    static PyCode setRangeY$8;
    static PyCode setRange$9;
    static PyCode setAutoRange$10;
    static PyCode setAutoRangeX$11;
    static PyCode setAutoRangeY$12;
    static PyCode clear$13;
    static PyCode getPlot$14;
    static PyCode setWindowTitle$15;

    /**
     * Module body: sets __doc__, binds the imported Java names as module globals, then creates the
     * class Plot with no base classes. The methods later look up JFrame, Plot2D and JScrollPane
     * through getglobal, so these bindings must run before any Plot is built.
     */
    public PyObject f$0(PyFrame frame, ThreadState threadState) {
        frame.setglobal("__doc__", plot$py.moduleDoc);
        frame.setline(5);
        frame.setline(6);
        frame.setlocal("DataTypes",
                imp.importFrom("cz.renvelin.jplugininterface.structs", new String[]{"DataTypes"}, frame, -1)[0]);

        frame.setline(7);
        // importFrom returns one object per requested name, in the order the names are listed, so
        // imported[0] is Plot2D and imported[1] is PlotLine.
        PyObject[] imported = imp.importFrom("cz.renvelin.pixelman.shared.plot2D", new String[]{"Plot2D", "PlotLine"}, frame, -1);
        frame.setlocal("Plot2D", imported[0]);
        frame.setlocal("PlotLine", imported[1]);
        frame.setline(8);
        imported = imp.importFrom("javax.swing", new String[]{"JFrame", "JPanel", "JScrollPane"}, frame, -1);
        frame.setlocal("JFrame", imported[0]);
        frame.setlocal("JPanel", imported[1]);
        frame.setlocal("JScrollPane", imported[2]);
        frame.setline(9);
        frame.setlocal("MigLayout",
                imp.importFrom("net.miginfocom.swing", new String[]{"MigLayout"}, frame, -1)[0]);

        frame.setline(10);
        imported = imp.importFrom("jarray", new String[]{"array", "zeros"}, frame, -1);
        frame.setlocal("array", imported[0]);
        frame.setlocal("zeros", imported[1]);
        frame.setline(12);
        // Py.makeClass runs Plot$1 to collect the class namespace and uses Py.EmptyObjects as the
        // base list.
        PyObject plotClass = Py.makeClass("Plot", Py.EmptyObjects, Plot$1);
        frame.setlocal("Plot", plotClass);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Class body: sets __module__ and __doc__, then binds each method as a PyFunction in the
     * frame's locals, and returns those locals as the dict that becomes Plot's namespace. Python
     * defaults bind to the trailing parameters, which the default arrays below rely on.
     */
    public PyObject Plot$1(PyFrame frame, ThreadState threadState) {
        frame.setlocal("__module__", frame.getname("__name__"));
        frame.setlocal("__doc__", plot$py.classDoc);
        frame.setline(13);
        frame.setline(15);
        // Three defaults for the three parameters after self, so Plot() opens a window titled
        // "Plot" sized 500 by 300, and Plot("Energy") keeps 500 by 300.
        PyObject[] defaults = new PyObject[]{plot$py.defaultPlotName, plot$py.defaultWidth, plot$py.defaultHeight};
        // __init__ gets a null docstring, unlike the other methods.
        PyObject function = new PyFunction(frame.f_globals, defaults, __init__$2, (PyObject) null);
        frame.setlocal("__init__", function);
        frame.setline(23);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setAxisNames$3, plot$py.setAxisNamesDoc);
        frame.setlocal("setAxisNames", function);
        frame.setline(27);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setTitle$4, plot$py.setTitleDoc);
        frame.setlocal("setTitle", function);
        frame.setline(31);
        // Two defaults cover the last two parameters (line and layer), so p.addPoint(1.5, 2.0)
        // calls the Plot2D with (1.5, 2.0, 0, 0, True).
        defaults = new PyObject[]{plot$py.zero, plot$py.zero};
        function = new PyFunction(frame.f_globals, defaults, addPoint$5, plot$py.addPointDoc);
        frame.setlocal("addPoint", function);
        frame.setline(35);
        // The layer defaults to zero, matching the line __init__ creates.
        defaults = new PyObject[]{plot$py.zero};
        function = new PyFunction(frame.f_globals, defaults, addEmptyLine$6, plot$py.addEmptyLineDoc);
        frame.setlocal("addEmptyLine", function);
        frame.setline(39);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setRangeX$7, plot$py.setRangeXDoc);
        frame.setlocal("setRangeX", function);
        frame.setline(43);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setRangeY$8, plot$py.setRangeYDoc);
        frame.setlocal("setRangeY", function);
        frame.setline(47);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setRange$9, plot$py.setRangeDoc);
        frame.setlocal("setRange", function);
        frame.setline(51);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setAutoRange$10, plot$py.setAutoRangeDoc);
        frame.setlocal("setAutoRange", function);
        frame.setline(56);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setAutoRangeX$11, plot$py.setAutoRangeXDoc);
        frame.setlocal("setAutoRangeX", function);
        frame.setline(60);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setAutoRangeY$12, plot$py.setAutoRangeYDoc);
        frame.setlocal("setAutoRangeY", function);
        frame.setline(64);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, clear$13, plot$py.clearDoc);
        frame.setlocal("clear", function);
        frame.setline(68);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, getPlot$14, plot$py.getPlotDoc);
        frame.setlocal("getPlot", function);
        frame.setline(72);
        defaults = Py.EmptyObjects;
        function = new PyFunction(frame.f_globals, defaults, setWindowTitle$15, plot$py.setWindowTitleDoc);
        frame.setlocal("setWindowTitle", function);
        return frame.getf_locals();
    }

    /**
     * Builds the window and chart. Locals 1 to 3 are plotName, width and height, in the order set
     * by __init__'s varNames in the constructor.
     */
    public PyObject __init__$2(PyFrame frame, ThreadState threadState) {
        frame.setline(16);
        // The JFrame is built with keyword arguments title and size, and size gets the tuple
        // (width, height).
        PyObject value = frame.getglobal("JFrame").__call__(threadState,
                new PyObject[]{frame.getlocal(1), new PyTuple(new PyObject[]{frame.getlocal(2), frame.getlocal(3)})},
                new String[]{"title", "size"});
        frame.getlocal(0).__setattr__("frame", value);
        frame.setline(17);
        // Passing None to setLocationRelativeTo centers the window on the screen.
        frame.getlocal(0).__getattr__("frame").__getattr__("setLocationRelativeTo").__call__(threadState, frame.getglobal("None"));
        frame.setline(18);
        value = frame.getglobal("Plot2D").__call__(threadState, plot$py.one);
        frame.getlocal(0).__setattr__("plot", value);
        frame.setline(19);
        // Adds one empty line on layer zero right away, so addPoint with its defaults has a line
        // to write to.
        frame.getlocal(0).__getattr__("plot").__getattr__("addEmptyLine").__call__(threadState, plot$py.zero);
        frame.setline(20);
        // The Plot2D goes inside a JScrollPane, and the scroll pane is what the frame holds.
        frame.getlocal(0).__getattr__("frame").__getattr__("add").__call__(threadState, frame.getglobal("JScrollPane").__call__(threadState, frame.getlocal(0).__getattr__("plot")));
        frame.setline(21);
        // The window is shown only after the chart is added, so it first appears with its content.
        frame.getlocal(0).__getattr__("frame").__getattr__("setVisible").__call__(threadState, frame.getglobal("True"));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Forwards the x and y axis names unchanged to Plot2D.setAxisNames.
     */
    public PyObject setAxisNames$3(PyFrame frame, ThreadState threadState) {
        frame.setline(24);
        frame.setline(25);
        frame.getlocal(0).__getattr__("plot").__getattr__("setAxisNames").__call__(threadState, frame.getlocal(1), frame.getlocal(2));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Sets the chart's own title through Plot2D.setGraphTitle, not the window title, which
     * setWindowTitle changes.
     */
    public PyObject setTitle$4(PyFrame frame, ThreadState threadState) {
        frame.setline(28);
        frame.setline(29);
        frame.getlocal(0).__getattr__("plot").__getattr__("setGraphTitle").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Passes x, y, line and layer through and always adds True as a fifth argument to
     * Plot2D.addPoint.
     */
    public PyObject addPoint$5(PyFrame frame, ThreadState threadState) {
        frame.setline(32);
        frame.setline(33);
        frame.getlocal(0).__getattr__("plot").__getattr__("addPoint").__call__(threadState, new PyObject[]{frame.getlocal(1), frame.getlocal(2), frame.getlocal(3), frame.getlocal(4), frame.getglobal("True")});
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Forwards the layer to Plot2D.addEmptyLine. Its layer defaults to zero in the class body.
     */
    public PyObject addEmptyLine$6(PyFrame frame, ThreadState threadState) {
        frame.setline(36);
        frame.setline(37);
        frame.getlocal(0).__getattr__("plot").__getattr__("addEmptyLine").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Forwards the lower and upper X bounds in that order.
     */
    public PyObject setRangeX$7(PyFrame frame, ThreadState threadState) {
        frame.setline(40);
        frame.setline(41);
        frame.getlocal(0).__getattr__("plot").__getattr__("setRangeX").__call__(threadState, frame.getlocal(1), frame.getlocal(2));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Forwards the lower and upper Y bounds in that order.
     */
    public PyObject setRangeY$8(PyFrame frame, ThreadState threadState) {
        frame.setline(44);
        frame.setline(45);
        frame.getlocal(0).__getattr__("plot").__getattr__("setRangeY").__call__(threadState, frame.getlocal(1), frame.getlocal(2));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Forwards all four bounds to Plot2D.setRange in the order fromx, tox, fromy, toy.
     */
    public PyObject setRange$9(PyFrame frame, ThreadState threadState) {
        frame.setline(48);
        frame.setline(49);
        frame.getlocal(0).__getattr__("plot").__getattr__("setRange").__call__(threadState, frame.getlocal(1), frame.getlocal(2), frame.getlocal(3), frame.getlocal(4));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Has no defaults, so both flags are required. It makes two separate calls, X then Y, so if
     * the first call raises, the Y setting is left unchanged.
     */
    public PyObject setAutoRange$10(PyFrame frame, ThreadState threadState) {
        frame.setline(52);
        frame.setline(53);
        frame.getlocal(0).__getattr__("plot").__getattr__("setAutoRangeX").__call__(threadState, frame.getlocal(1));
        frame.setline(54);
        frame.getlocal(0).__getattr__("plot").__getattr__("setAutoRangeY").__call__(threadState, frame.getlocal(2));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Changes only the X axis. The Y setting stays as it was.
     */
    public PyObject setAutoRangeX$11(PyFrame frame, ThreadState threadState) {
        frame.setline(57);
        frame.setline(58);
        frame.getlocal(0).__getattr__("plot").__getattr__("setAutoRangeX").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Changes only the Y axis. The X setting stays as it was.
     */
    public PyObject setAutoRangeY$12(PyFrame frame, ThreadState threadState) {
        frame.setline(61);
        frame.setline(62);
        frame.getlocal(0).__getattr__("plot").__getattr__("setAutoRangeY").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Calls clearAllLayers on the chart. Nothing here adds back the empty line that __init__
     * created.
     */
    public PyObject clear$13(PyFrame frame, ThreadState threadState) {
        frame.setline(65);
        frame.setline(66);
        frame.getlocal(0).__getattr__("plot").__getattr__("clearAllLayers").__call__(threadState);
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Returns the Plot2D itself rather than a copy, so callers can use Plot2D methods this wrapper
     * does not expose.
     */
    public PyObject getPlot$14(PyFrame frame, ThreadState threadState) {
        frame.setline(69);
        frame.setline(70);
        PyObject result = frame.getlocal(0).__getattr__("plot");
        frame.f_lasti = -1;
        return result;
    }

    /**
     * Changes the JFrame title, not the chart title.
     */
    public PyObject setWindowTitle$15(PyFrame frame, ThreadState threadState) {
        frame.setline(73);
        frame.setline(74);
        frame.getlocal(0).__getattr__("frame").__getattr__("setTitle").__call__(threadState, frame.getlocal(1));
        frame.f_lasti = -1;
        return Py.None;
    }

    /**
     * Fills every shared static field, then builds one PyCode per function. Each Py.newCode call
     * gets an argument count equal to the length of its varNames and the index that call_function
     * dispatches on. Frame locals are looked up by position in varNames, so reordering a name
     * array changes which argument each getlocal index reads.
     */
    public plot$py(String name) {
        self = this;

        plot$py.setRangeDoc = PyString.fromInterned("Sets Range for both axis");
        plot$py.setTitleDoc = PyString.fromInterned("Sets title of the plot");
        plot$py.setAutoRangeXDoc = PyString.fromInterned("Sets automatical range for X axis");
        plot$py.getPlotDoc = PyString.fromInterned("Get directo access to Plot2D object");
        plot$py.setAutoRangeYDoc = PyString.fromInterned("Sets automatical range for Y axis");
        plot$py.fileName = PyString.fromInterned("scripts\\lib\\plot.py");
        plot$py.setAxisNamesDoc = PyString.fromInterned("Set names of axis x and y");
        plot$py.defaultWidth = Py.newInteger(500);
        plot$py.moduleDoc = PyString.fromInterned(
                "\nThis module is wrapper around Plot2D class to simplify visualisation of plots.\n");
        plot$py.setRangeXDoc = PyString.fromInterned("Sets X axis range");
        plot$py.setAutoRangeDoc = PyString.fromInterned("Sets automatical range for axis");
        plot$py.defaultHeight = Py.newInteger(300);
        plot$py.addPointDoc = PyString.fromInterned("Adds point to line");
        plot$py.addEmptyLineDoc = PyString
                .fromInterned("Adds empty line so that it can be used by addPoint fuction");
        plot$py.setWindowTitleDoc = PyString.fromInterned("Sets title of the plot window");
        plot$py.setRangeYDoc = PyString.fromInterned("Sets Y axis range");
        plot$py.clearDoc = PyString.fromInterned("Clear all lines in the plot");
        plot$py.classDoc = PyString.fromInterned(
                "Wrapper class around Plot2D java class. It automatically creates window with Plot object");
        plot$py.defaultPlotName = PyString.fromInterned("Plot");
        plot$py.one = Py.newInteger(1);
        plot$py.zero = Py.newInteger(0);
        String[] noVarNames = new String[0];
        // The module body and class body take no arguments, so they get an empty name list and an
        // argument count of zero.
        f$0 = Py.newCode(0, noVarNames, name, "<module>", 0, false, false, self, 0, null, null, 0, 4096);
        noVarNames = new String[0];
        Plot$1 = Py.newCode(0, noVarNames, name, "Plot", 12, false, false, self, 1, null, null, 0, 4096);
        String[] varNames = new String[]{"self", "plotName", "width", "height"};
        // Four arguments: self plus the three defaulted ones, which makes getlocal(1) plotName.
        __init__$2 = Py.newCode(4, varNames, name, "__init__", 15, false, false, self, 2, null, null, 0, 4097);
        varNames = new String[]{"self", "xAxis", "yAxis"};
        setAxisNames$3 = Py.newCode(3, varNames, name, "setAxisNames", 23, false, false, self, 3, null, null, 0,
                4097);
        varNames = new String[]{"self", "title"};
        setTitle$4 = Py.newCode(2, varNames, name, "setTitle", 27, false, false, self, 4, null, null, 0, 4097);
        varNames = new String[]{"self", "x", "y", "line", "layer"};
        // Index 5 here must match case 5 in call_function, or calling addPoint would run the wrong
        // body.
        addPoint$5 = Py.newCode(5, varNames, name, "addPoint", 31, false, false, self, 5, null, null, 0, 4097);
        varNames = new String[]{"self", "layer"};
        addEmptyLine$6 = Py.newCode(2, varNames, name, "addEmptyLine", 35, false, false, self, 6, null, null, 0,
                4097);
        varNames = new String[]{"self", "fromx", "tox"};
        setRangeX$7 = Py.newCode(3, varNames, name, "setRangeX", 39, false, false, self, 7, null, null, 0, 4097);
        varNames = new String[]{"self", "fromy", "toy"};
        setRangeY$8 = Py.newCode(3, varNames, name, "setRangeY", 43, false, false, self, 8, null, null, 0, 4097);
        varNames = new String[]{"self", "fromx", "tox", "fromy", "toy"};
        setRange$9 = Py.newCode(5, varNames, name, "setRange", 47, false, false, self, 9, null, null, 0, 4097);
        varNames = new String[]{"self", "xaxis", "yaxis"};
        setAutoRange$10 = Py.newCode(3, varNames, name, "setAutoRange", 51, false, false, self, 10, null, null, 0,
                4097);
        varNames = new String[]{"self", "auto"};
        setAutoRangeX$11 = Py.newCode(2, varNames, name, "setAutoRangeX", 56, false, false, self, 11, null, null, 0,
                4097);
        varNames = new String[]{"self", "auto"};
        setAutoRangeY$12 = Py.newCode(2, varNames, name, "setAutoRangeY", 60, false, false, self, 12, null, null, 0,
                4097);
        varNames = new String[]{"self"};
        clear$13 = Py.newCode(1, varNames, name, "clear", 64, false, false, self, 13, null, null, 0, 4097);
        varNames = new String[]{"self"};
        getPlot$14 = Py.newCode(1, varNames, name, "getPlot", 68, false, false, self, 14, null, null, 0, 4097);
        varNames = new String[]{"self", "title"};
        setWindowTitle$15 = Py.newCode(2, varNames, name, "setWindowTitle", 72, false, false, self,
                15, null, null, 0, 4097);
    }

    /**
     * Returns the module body's code object, which main and the bootstrap loader run to create the
     * module.
     */
    public PyCode getMain() {
        return f$0;
    }

    /**
     * Builds a fresh instance, which also resets the statics, and runs the module body as a
     * top-level script with the given arguments.
     */
    public static void main(String[] args) throws Exception {
        Py.runMain(CodeLoader.createSimpleBootstrap(new plot$py("plot$py").getMain()), args);
    }

    /**
     * Gives the loader a bootstrap that finds this class by reflection and calls its String
     * constructor.
     */
    public static CodeBootstrap getCodeBootstrap() {
        return PyRunnableBootstrap.getFilenameConstructorReflectionBootstrap(plot$py.class);
    }

    /**
     * Dispatches a code object's index to its method body. The cases must mirror the indices
     * passed to Py.newCode. Any index outside 0 to 15 returns Java null rather than Py.None.
     */
    public PyObject call_function(int index, PyFrame frame, ThreadState threadState) {
        switch (index) {
        case 0:
            return this.f$0(frame, threadState);
        case 1:
            return this.Plot$1(frame, threadState);
        case 2:
            return this.__init__$2(frame, threadState);
        case 3:
            return this.setAxisNames$3(frame, threadState);
        case 4:
            return this.setTitle$4(frame, threadState);
        case 5:
            return this.addPoint$5(frame, threadState);
        case 6:
            return this.addEmptyLine$6(frame, threadState);
        case 7:
            return this.setRangeX$7(frame, threadState);
        case 8:
            return this.setRangeY$8(frame, threadState);
        case 9:
            return this.setRange$9(frame, threadState);
        case 10:
            return this.setAutoRange$10(frame, threadState);
        case 11:
            return this.setAutoRangeX$11(frame, threadState);
        case 12:
            return this.setAutoRangeY$12(frame, threadState);
        case 13:
            return this.clear$13(frame, threadState);
        case 14:
            return this.getPlot$14(frame, threadState);
        case 15:
            return this.setWindowTitle$15(frame, threadState);
        default:
            return null;
        }
    }
}
