/*
 * Shows the filter chain editor: a list of chains, a list of the filters in the selected chain,
 * and a tree of plugins, their filter functions and the functions' instances. User actions are not
 * carried out here. Each one notifies one of the Observables, with a list index, an id or a name,
 * and the controller registers for these through the register methods. The controller pushes state
 * back through the public setters (setFilterChains, setFilters, addFilter, addFilterInstance and
 * the rest), which rebuild the list and tree models.
 */
package cz.renvelin.pixelman.jfcheditor;

import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.FilterInstItem;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.singlemgr.SingleView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Filter chain editor window: the filter chains, the filters of the selected chain and a tree of
 * the filter functions (under their plugins) with their instances. The user's actions reach the
 * controller through the observers registered here.
 */
public class FChEdtView extends SingleView
{
	/**
	 * Payloads are the new chain's name, the chain index to remove, the function or instance id to
	 * add, the index of the filter to delete within the chain, the instance id to adjust, the
	 * index of the chain filter to adjust, the function id to instantiate, a {funcID, instID} pair
	 * to delete, and the selected chain index.
	 */
	private Observable<String> mNewFilterChain = new Observable<String>();
	private Observable<Integer> mRemoveFilterChain = new Observable<Integer>();
	private Observable<Long> mAddFilter = new Observable<Long>();
	private Observable<Integer> mDeleteFilter = new Observable<Integer>();
	private Observable<Long> mPopAdjust = new Observable<Long>();
	private Observable<Integer> mPopAdjustFilterChainInstance = new Observable<Integer>();
	private Observable<Long> mPopCreateInstance = new Observable<Long>();
	private Observable<Long[]> mPopDeleteInstance = new Observable<Long[]>();
	private Observable<Integer> mSelectedFilterChainChanged = new Observable<Integer>();

	private DefaultListModel<String> mChainsModel = new DefaultListModel<String>();
	private JList<String> jLstChains = new JList<String>(mChainsModel);
	private DefaultListModel<String> mFiltersModel = new DefaultListModel<String>();
	private JList<String> jLstFilters = new JList<String>(mFiltersModel);
	/**
	 * The hidden root. Its children must all be FilterNodes, and so must theirs, because findNode,
	 * findFunction and addFilter cast every child they visit to FilterNode.
	 */
	private DefaultMutableTreeNode mRoot = new DefaultMutableTreeNode("Filters");
	private DefaultTreeModel mTreeModel = new DefaultTreeModel(mRoot);
	private JTree jTreeFilters = new JTree(mTreeModel);
	private JTextField jEdtChainName = new JTextField();
	private JButton jBtnNewChain = new JButton("New chain");
	private JButton jBtnRemoveChain = new JButton("Remove chain");
	private JButton jBtnRemoveFilter = new JButton("Remove filter");
	private JButton jBtnAdjustFilter = new JButton("Adjust...");
	private JButton jBtnAddFilter = new JButton("<< Add to chain");
	private JPopupMenu mTreePopup = new JPopupMenu();
	private JMenuItem jMitAdd = new JMenuItem("Add to chain");
	private JMenuItem jMitCreate = new JMenuItem("Create instance...");
	private JMenuItem jMitAdjust = new JMenuItem("Adjust...");
	private JMenuItem jMitDelete = new JMenuItem("Delete instance");

	/**
	 * A node of the filters tree: a plugin (ids 0), a filter function (instID 0) or an instance.
	 */
	private static class FilterNode extends DefaultMutableTreeNode
	{
		long mFuncID;
		long mInstID;

		FilterNode(String name, long funcID, long instID)
		{
			super(name);
			mFuncID = funcID;
			mInstID = instID;
		}
	}

	public FChEdtView()
	{
		mFrame.setTitle("Filter Chain Editor");
		// Closing only hides the frame, so the same window and its models can be shown again
		// later.
		mFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		layoutPanels();
		addHandlers();
		mFrame.pack();
	}

	private void layoutPanels()
	{
		// Three equal columns, with only the middle row growing. The bottom row splits column one
		// into the name field and two chain buttons, column two into the remove and adjust
		// buttons, and puts the add button in column three.
		JPanel panel = new JPanel(new MigLayout("", "[grow, fill][grow, fill][grow, fill]", "[][grow, fill][]"));
		panel.add(new JLabel("Filter chains:"));
		panel.add(new JLabel("Filters of the chain:"));
		panel.add(new JLabel("Filters and instances:"), "wrap");
		panel.add(new JScrollPane(jLstChains), "w 180::, h 250::");
		panel.add(new JScrollPane(jLstFilters), "w 180::");
		panel.add(new JScrollPane(jTreeFilters), "w 220::, wrap");
		panel.add(jEdtChainName, "split 3, w 80::");
		panel.add(jBtnNewChain);
		panel.add(jBtnRemoveChain);
		panel.add(jBtnRemoveFilter, "split 2");
		panel.add(jBtnAdjustFilter);
		panel.add(jBtnAddFilter);
		mFrame.add(panel);

		jTreeFilters.setRootVisible(false);
		jTreeFilters.setShowsRootHandles(true);
		mTreePopup.add(jMitAdd);
		mTreePopup.add(jMitCreate);
		mTreePopup.add(jMitAdjust);
		mTreePopup.add(jMitDelete);
	}

	private void addHandlers()
	{
		jBtnNewChain.addActionListener(e -> newFilterChain());
		// Pressing Enter in the name field does the same as the New chain button.
		jEdtChainName.addActionListener(e -> newFilterChain());
		jBtnRemoveChain.addActionListener(e -> notifyIndex(mRemoveFilterChain, jLstChains));
		jBtnRemoveFilter.addActionListener(e -> notifyIndex(mDeleteFilter, jLstFilters));
		jBtnAdjustFilter.addActionListener(e -> notifyIndex(mPopAdjustFilterChainInstance, jLstFilters));
		// Intermediate selection events are skipped. When the selection is cleared, the filter
		// list is emptied here and observers get -1 as the index.
		jLstChains.addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) return;
			if (jLstChains.getSelectedIndex() < 0) mFiltersModel.clear();
			mSelectedFilterChainChanged.notifyObservers(jLstChains.getSelectedIndex());
		});
		jLstFilters.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on a filter in the chain does the same as the Adjust button.
				if (e.getClickCount() == 2) notifyIndex(mPopAdjustFilterChainInstance, jLstFilters);
			}
		});

		jBtnAddFilter.addActionListener(e -> addSelectedFilter());
		jMitAdd.addActionListener(e -> addSelectedFilter());
		// These menu items are reachable only through the popup, which showTreePopup shows only
		// after selecting a FilterNode with a non-zero function id, so getSelectedNode is not null
		// here.
		jMitCreate.addActionListener(e -> mPopCreateInstance.notifyObservers(getSelectedNode().mFuncID));
		jMitAdjust.addActionListener(e -> mPopAdjust.notifyObservers(getSelectedNode().mInstID));
		jMitDelete.addActionListener(e -> mPopDeleteInstance.notifyObservers(
			new Long[] { getSelectedNode().mFuncID, getSelectedNode().mInstID }));
		// the node under a right click is selected and the popup offers what fits it
		jTreeFilters.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { showTreePopup(e); }
			@Override
			public void mouseReleased(MouseEvent e) { showTreePopup(e); }
		});
	}

	/**
	 * Called on both press and release because Swing reports the popup trigger on either one,
	 * depending on the platform. The node under the pointer is selected first. Plugin nodes
	 * (function id 0) get no popup. Create is enabled only on function nodes, while Adjust and
	 * Delete are enabled only on instance nodes.
	 */
	private void showTreePopup(MouseEvent e)
	{
		if (!e.isPopupTrigger()) return;
		TreePath path = jTreeFilters.getPathForLocation(e.getX(), e.getY());
		if (path == null) return;
		jTreeFilters.setSelectionPath(path);
		FilterNode node = getSelectedNode();
		if (node == null || node.mFuncID == 0) return;
		jMitCreate.setEnabled(node.mInstID == 0);
		jMitAdjust.setEnabled(node.mInstID != 0);
		jMitDelete.setEnabled(node.mInstID != 0);
		mTreePopup.show(jTreeFilters, e.getX(), e.getY());
	}

	private void newFilterChain()
	{
		String name = jEdtChainName.getText().trim();
		// A blank name sends nothing. The field is cleared before observers run, so it is empty
		// whatever they do.
		if (name.isEmpty()) return;
		jEdtChainName.setText("");
		mNewFilterChain.notifyObservers(name);
	}

	private static void notifyIndex(Observable<Integer> observable, JList<String> list)
	{
		// Nothing is sent when no row is selected, so observers only ever receive a valid model
		// index.
		if (list.getSelectedIndex() >= 0) observable.notifyObservers(list.getSelectedIndex());
	}

	/** The selected filter function or instance goes to the end of the selected chain. */
	private void addSelectedFilter()
	{
		// An instance node sends its instance id and a function node sends its function id. A
		// plugin node or an empty selection sends nothing.
		FilterNode node = getSelectedNode();
		if (node != null && node.mFuncID != 0)
			mAddFilter.notifyObservers(node.mInstID != 0 ? node.mInstID : node.mFuncID);
	}

	private FilterNode getSelectedNode()
	{
		Object node = jTreeFilters.getLastSelectedPathComponent();
		return node instanceof FilterNode ? (FilterNode)node : null;
	}

	/** The child of parent with that function and instance id, or null. */
	private static FilterNode findNode(DefaultMutableTreeNode parent, long funcID, long instID)
	{
		// Compares both ids, so passing instID 0 finds the function node itself and not one of its
		// instances.
		for (Enumeration<?> en = parent.children(); en.hasMoreElements();)
		{
			FilterNode node = (FilterNode)en.nextElement();
			if (node.mFuncID == funcID && node.mInstID == instID) return node;
		}
		return null;
	}

	/**
	 * Searches only the direct children of each plugin node, that is, the function nodes, and
	 * returns the first match.
	 */
	private FilterNode findFunction(long funcID)
	{
		for (Enumeration<?> en = mRoot.children(); en.hasMoreElements();)
		{
			FilterNode node = findNode((DefaultMutableTreeNode)en.nextElement(), funcID, 0);
			if (node != null) return node;
		}
		return null;
	}

	public void expandPluginsInTree()
	{
		// Expands each plugin node so its function nodes show; the instances under the functions
		// stay as they are.
		for (int i = 0; i < mRoot.getChildCount(); ++i)
			jTreeFilters.expandPath(new TreePath(((DefaultMutableTreeNode)mRoot.getChildAt(i)).getPath()));
	}

	public void setFilterChains(List<String> names)
	{
		// Replacing all chains leaves none selected, so the filter list is emptied as well.
		mChainsModel.clear();
		for (String name : names) mChainsModel.addElement(name);
		mFiltersModel.clear();
	}

	/** Adds the chain to the list and selects it. */
	public void addFilterChain(String name)
	{
		mChainsModel.addElement(name);
		// Selecting the new row fires the selection listener, so observers of the selected chain
		// also receive the new index.
		jLstChains.setSelectedIndex(mChainsModel.size() - 1);
	}

	public void removeFilterChain(int index)
	{
		// index is a position in the list model, the same kind of index notifyIndex sends for
		// Remove chain.
		mChainsModel.remove(index);
	}

	/** The filters of the selected chain. */
	public void setFilters(List<String> names)
	{
		mFiltersModel.clear();
		for (String name : names) mFiltersModel.addElement(name);
	}

	/**
	 * Puts a filter function with its instances under its plugin's node (replacing the instances
	 * of a function already there).
	 */
	public void addFilter(ExtFunctionInfo info, List<FilterInstItem> instances)
	{
		// The plugin node is matched by its label equal to info.pluginName, and the last match
		// wins. If none matches, a new plugin node with ids 0 is appended.
		FilterNode plugin = null;
		for (Enumeration<?> en = mRoot.children(); en.hasMoreElements();)
		{
			FilterNode node = (FilterNode)en.nextElement();
			if (node.getUserObject().equals(info.pluginName)) plugin = node;
		}
		if (plugin == null) mRoot.add(plugin = new FilterNode(info.pluginName, 0, 0));
		FilterNode func = findNode(plugin, info.funcID, 0);
		if (func == null) plugin.add(func = new FilterNode(info.functionName, info.funcID, 0));
		// The function node is kept but its instances are rebuilt from the given list, so a
		// repeated call with the same funcID leaves exactly the instances passed in.
		func.removeAllChildren();
		for (FilterInstItem inst : instances)
			func.add(new FilterNode(inst.name, info.funcID, inst.instID));
		// reload redraws the whole tree, and expanded paths under the root are closed;
		// expandPluginsInTree opens the plugin level again.
		mTreeModel.reload();
	}

	public void addFilterInstance(long filterID, long instID, String name)
	{
		// An unknown function id changes nothing. Inserting through the model updates only that
		// branch of the tree, and scrolling to the new node opens its parent.
		FilterNode func = findFunction(filterID);
		if (func == null) return;
		FilterNode node = new FilterNode(name, filterID, instID);
		mTreeModel.insertNodeInto(node, func, func.getChildCount());
		jTreeFilters.scrollPathToVisible(new TreePath(node.getPath()));
	}

	public void removeFilterInstance(long filterID, long instID)
	{
		FilterNode func = findFunction(filterID);
		// Nothing happens when either the function or the instance is not in the tree.
		FilterNode node = func == null ? null : findNode(func, filterID, instID);
		if (node != null) mTreeModel.removeNodeFromParent(node);
	}

	/** Asks for the name of a new filter instance; null when none was given. */
	public String getFilterInstanceName()
	{
		String name = JOptionPane.showInputDialog(mFrame, "Name of the new filter instance:", "Create instance",
			JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog or a blank answer gives null; any other answer comes back trimmed.
		return name == null || name.trim().isEmpty() ? null : name.trim();
	}

	public void showErrorBox(String msg, String title)
	{
		JOptionPane.showMessageDialog(mFrame, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public JFrame getFrame()
	{
		return mFrame;
	}

	/**
	 * Each register method adds an observer to one Observable above; observers registered here are
	 * notified on the matching user action.
	 */
	public void registerNewFilterChainObserver(Observer<String> observer)
	{
		mNewFilterChain.addObserver(observer);
	}

	public void registerRemoveFilterChainObserver(Observer<Integer> observer)
	{
		mRemoveFilterChain.addObserver(observer);
	}

	public void registerAddFilterObserver(Observer<Long> observer)
	{
		mAddFilter.addObserver(observer);
	}

	public void registerDeleteFilterObserver(Observer<Integer> observer)
	{
		mDeleteFilter.addObserver(observer);
	}

	public void registerPopAdjustObserver(Observer<Long> observer)
	{
		mPopAdjust.addObserver(observer);
	}

	public void registerPopAdjustFilterChainInstanceObserver(Observer<Integer> observer)
	{
		mPopAdjustFilterChainInstance.addObserver(observer);
	}

	public void registerPopCreateInstanceObserver(Observer<Long> observer)
	{
		mPopCreateInstance.addObserver(observer);
	}

	public void registerPopDeleteInstanceObserver(Observer<Long[]> observer)
	{
		mPopDeleteInstance.addObserver(observer);
	}

	public void registerSelectedFilterChainChangedObserver(Observer<Integer> observer)
	{
		mSelectedFilterChainChanged.addObserver(observer);
	}
}
