/*
 * Builds a searchable window that lists scripting functions with their documentation. Each showing
 * rebuilds the master list mFuncItems and the visible list model from three sources in turn: a
 * bundled text resource, then the registered functions reported by the functions interface, then
 * Python files in a scripts directory. Typing in the name field refilters the model from the
 * master list. Selecting an entry shows its comment followed by its name in a read-only,
 * Java-highlighted pane.
 */
package cz.renvelin.pixelman.jscripting;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jsyntaxpane.DefaultSyntaxKit;
import jsyntaxpane.syntaxkits.JavaSyntaxKit;

import net.miginfocom.swing.MigLayout;

public class FunctionsListWnd extends JFrameWithIcon
{

    /**
     * Looked up on the classpath with getResourceAsStream, not on disk.
     */
    public static final String FUNC_FILE = "/resources/pixelman.txt";
    /**
     * Relative path, resolved against the working directory of the process.
     */
    public static final String PIXSCRIPTS_DIR = "scripts/lib";
    
    /**
     * Master list of all loaded items; filtering always starts again from it and copies the
     * matches into the model.
     */
    private List<FuncItem> mFuncItems = new ArrayList<FuncItem>(150);
    private PixelmanFuncsInterface mFuncs;
    
    private JPanel jPnlMainPanel;
    
    public FunctionsListWnd(PixelmanFuncsInterface aFuncs)
    {
        super("Functions List");
        // nastaví class loader vlákna na class loader tohoto jar archivu
        Thread.currentThread().setContextClassLoader(ScriptingView.class.getClassLoader());
        mFuncs = aFuncs;
        initComponents();
        // Registers the jsyntaxpane kits that the getConfig and setContentType calls below rely
        // on.
        DefaultSyntaxKit.initKit();
        // the Java kit's "insert-date" action runs a script that needs a JavaScript engine with
        // importPackage, which Java 17 lacks: installing the kit would fail on it
        DefaultSyntaxKit.getConfig(JavaSyntaxKit.class).remove("Action.insert-date");
        jEdtFuncInfo.setContentType("text/java");
        if (SharedFuncs.isMac())
        {
            jEdtFuncInfo.setFont(new Font("Monaco", Font.PLAIN, 12));
        }
        jEdtFuncInfo.setEditable(false);
        pack();
        setSize(800, 600);
        setLocationRelativeTo(null);
        addHandlers();
    }
    
    public void showFunctionsWnd()
    {
        // Items are loaded anew each time the window is shown.
        loadFuncItems();
        this.setVisible(true);
    }
    
    private void loadFuncItems()
    {
        // Both are emptied so that showing the window again does not duplicate every item.
        mFuncItems.clear();
        mFuncsModel.clear();
        try
        { 
            // If the resource is absent, the stream is null and building the reader throws; the
            // catch then leaves both lists empty, and the registered and script functions are not
            // loaded.
            BufferedReader read = new BufferedReader(
                    new InputStreamReader(getClass().getResourceAsStream(FUNC_FILE)));
            String line = read.readLine();
            String comment = "";
            while (line != null)
            {
                if (line.contains("*"))
               {
                   comment+=line + "\n";
               }
                else if (line.contains("final") || line.contains("pixelman"))
               {
                   // A line with "pixelman" is FUNC even if it also contains "final".
                   mFuncItems.add(new FuncItem(line, comment, line.contains("pixelman")?FuncItem.FUNC:FuncItem.CONST));
                   mFuncsModel.addElement(new FuncItem(line, comment, line.contains("pixelman")?FuncItem.FUNC:FuncItem.CONST));
                   comment = "";
               }
               line = read.readLine();
            }
            read.close();
            loadRegFuncs();
            loadPixelmanScriptFuncs();
        } 
        catch (Exception ex)
        {
           
        }
    }
    
    private void loadRegFuncs()
    {
        List<ExtFunctionInfo> funcs = mFuncs.getRegFuncsList();
        for (ExtFunctionInfo func : funcs)
        {
            // Dots, hyphens and spaces become underscores and the plugin name is prefixed, so "Get
            // Frame-Data.v2" of plugin "mpx" becomes "mpx.Get_Frame_Data_v2"; the parameter list
            // is appended later.
            String name = func.functionName.replaceAll("\\.", "_");
            name = name.replaceAll("\\-", "_");
            name = name.replaceAll(" "  , "_");
            name = func.pluginName + "." + name;
            String comment = "/**\n * REGISTERED FUNCTION \n * " + func.description + "\n";
            String pars = "";
            // Left-hand side of the usage line: two outputs give "rc, A, B = ". The comment ends
            // with this text, so it comes before the name when the item is shown.
            String outputPars = "rc";
            ExtParamInfo[] inPars = func.paramsInfoIn;
            // Bounded by paramInCount, so the array must hold at least that many entries.
            for (int i=0; i<func.paramInCount;i++)
            {
                String param = DataTypes.dataTypeToString(inPars[i].type);
                if (inPars[i].count > 1)
                    param += "[" + String.valueOf(inPars[i].count) + "]";
                pars += (pars.length() > 0 ? ", "+param : param);
                comment += " * [in] " + param + " - " + inPars[i].description + "\n";
            }
            ExtParamInfo[] outPars = func.paramsInfoOut;
            for (int i=0; i<func.paramOutCount;i++)
            {
                String param = DataTypes.dataTypeToString(outPars[i].type);
                if (outPars[i].count > 1)
                    param += "[" + String.valueOf(outPars[i].count) + "]";
                outputPars += ", "+param;
                comment += " * [out] " + param + " - " + outPars[i].description + "\n";
            }
            // The closing marker and the import lines turn the description into a usage snippet
            // that ends just before the call.
            comment += " */\nimport pixelman_regfuncs\n";
            comment += "import " + func.pluginName + "\n";
            comment += outputPars + " = ";
            name+="(" + pars+")";
            mFuncItems.add(new FuncItem(name, comment, FuncItem.EXP_FUNC));
            mFuncsModel.addElement(new FuncItem(name, comment, FuncItem.EXP_FUNC));
        }
    }
    
    private void loadPixelmanScriptFuncs()
    {
        File dir = new File(PIXSCRIPTS_DIR);
        // When the directory is missing, listFiles returns null and the resulting exception is
        // caught in loadFuncItems, after the other items are already loaded.
        for (File file:dir.listFiles())
        {
            if (file.getName().toLowerCase().endsWith(".py") && file.isFile())
            {
                loadDocsFromFile(file.getAbsolutePath());
            }
        }
    }
    
    private void loadDocsFromFile(String filePath)
    {
        try
        {
            String module = SharedFuncs.getFileNameWithoutExt(new File(filePath).getName());
            BufferedReader read = new BufferedReader(new FileReader(filePath));
            String curClass = "";
            while (read.ready())
            {
                String line = read.readLine().trim();
                // "class Foo():" becomes "Foo" by removing "class ", "()" and ":". The name stays
                // set for the methods that follow, until the next class line.
                if (line.startsWith("class"))
                {
                    curClass = line.replace("class ", "");
                    curClass = curClass.replace("()", "");
                    curClass = curClass.replace(":", "");
                }
                if (line.startsWith("def"))
                {
                    String func = line.replaceFirst("def ", "");
                    // A "(self" parameter marks a method: self is dropped and the module and class
                    // are prefixed, so "def run(self, x):" in class Foo of util.py becomes
                    // "util.Foo.run(x):".
                    if (func.contains("(self"))
                    {
                        func = func.replace("self, ", "");
                        func = func.replace("self,", "");
                        func = func.replace("self", "");
                        func = module + "." + curClass + "." + func;
                    }
                    else
                    {
                        func = module + "." + func;
                    }
                            
                    String comment = "";
                    // Reads the docstring until a line that ends with, or equals, the closing
                    // quotes. For the one-line docstring """Does x.""" the opening quotes are
                    // removed and " * Does x." plus the closing quotes is added. The loop then
                    // stops because the line ends with them, and the leftover quotes are stripped
                    // below.
                    while (read.ready() && !line.endsWith("\"\"\""))
                    {
                        line = read.readLine();
                        // Only the first line after the def decides whether a docstring exists.
                        if (comment.equals(""))
                        {
                            if (!line.contains("\"\"\"")) // nema komentar
                                break;
                            else
                                line = line.replaceFirst("\"\"\"", "");
                        }    
                        if (line.equals("\"\"\""))
                            break;
                        comment+=" * " + line.trim() + "\n";
                    }
                    comment = comment.replaceAll("\"\"\"", "");
                    comment += " */\nimport " + module + "\n";
                    // The shown text becomes a doc block, an import of the module and then the
                    // name.
                    comment = "/**\n * SCRIPT FUNCTION\n" + comment;
                    mFuncItems.add(new FuncItem(func, comment, FuncItem.SCRIPT_FUNC));
                    mFuncsModel.addElement(new FuncItem(func, comment, FuncItem.SCRIPT_FUNC));
                }
                else if (line.length() > 2 && line.contains("=") && line.toUpperCase().equals(line))
                {
                    // je to konstanta
                    mFuncItems.add(new FuncItem(module + "." + line, "", FuncItem.CONST));
                    // Reached for lines longer than two characters that contain "=" and no
                    // lowercase letters, so "MAX_SIZE = 10" in util.py becomes the item
                    // "util.MAX_SIZE = 10" with no comment.
                    mFuncsModel.addElement(new FuncItem(module + "." + line, "", FuncItem.CONST));
                }
            }
            read.close();
        }
        catch (Exception ex)
        {
            
        }
    }
    
    /**
     * Lowercase input matches against nameLowCase, ignoring case. Any uppercase letter switches to
     * a case-sensitive match on name, so "frame" finds "getFrame" but "Frame" does not find
     * "getframe". Empty input matches every item.
     */
    private void onEdtFuncChanged()
    {
        mFuncsModel.clear();
        String funcName = jEdtFunc.getText();
        // nepoužito MixedCase, vyhledává se bez ohledu na velikost písmen
        if (funcName.toLowerCase().equals(funcName))
         {
            for (FuncItem item:mFuncItems)
            {
                if (item.nameLowCase.contains(funcName))
                {
                    mFuncsModel.addElement(item);
                }
            }
         }
        // je použito MixedCase, vyhledává se s ohledem na velikost písmen
        else
        {
            for (FuncItem item:mFuncItems)
            {
                if (item.name.contains(funcName))
                {
                    mFuncsModel.addElement(item);
                }
            }
        }
    }
    
    private void addHandlers()
    {
        jLstFuncs.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) 
            {
                JList list = (JList)e.getSource();
                FuncItem item = (FuncItem)list.getSelectedValue();
                // The selection is null when the model is cleared or emptied; the description then
                // keeps its old text.
                if (item == null)
                    return;
                jEdtFuncInfo.setText(item.comment + item.name);
            }
        });
    }
    
    /**
     * Field initializers run before the constructor body, so these objects exist when
     * initComponents runs. The model must stay above the list, which takes it at construction.
     */
    private DefaultListModel mFuncsModel = new DefaultListModel();
    private JTextField jEdtFunc = new JTextField();
    private JList jLstFuncs = new JList(mFuncsModel);
    private JEditorPane jEdtFuncInfo = new JEditorPane();
    private JSplitPane jSplSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    private void initComponents()
    {
        // inicializace okna
        jPnlMainPanel = new JPanel(new MigLayout("", "10 [fill, grow]  10", "10 [] r [] r  [fill, grow] 10"));
        jPnlMainPanel.add(new JLabel("Function name:"), "wrap");
        jPnlMainPanel.add(jEdtFunc, "wrap");
        jPnlMainPanel.add(jSplSplit, "");
        JPanel topPanel = new JPanel(new MigLayout("", "0[fill, grow]0", "0[]r[fill, grow]0"));
        topPanel.add(new JLabel("Found functions:"), "wrap");
        topPanel.add(new JScrollPane(jLstFuncs));
        JPanel bottomPanel = new JPanel(new MigLayout("", "0[fill, grow]0", "0[]r[fill, grow]0"));
        bottomPanel.add(new JLabel("Function descrtiption:"), "wrap");
        bottomPanel.add(new JScrollPane(jEdtFuncInfo));
        jSplSplit.setTopComponent(topPanel);
        jSplSplit.setBottomComponent(bottomPanel);
        jSplSplit.setResizeWeight(1);
        jSplSplit.setBorder(null);
        // The later call wins: the list pane gets 20% of any extra height.
        jSplSplit.setResizeWeight(0.2);
        jPnlMainPanel.add(jSplSplit, "");
        jEdtFunc.addKeyListener(new KeyAdapter() 
        {
            @Override
            public void keyReleased(KeyEvent e) {
                onEdtFuncChanged();
            }

        });
        this.add(jPnlMainPanel);

    }

}
