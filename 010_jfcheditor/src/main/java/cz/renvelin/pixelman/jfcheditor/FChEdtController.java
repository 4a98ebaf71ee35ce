package cz.renvelin.pixelman.jfcheditor;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ExtFilterChainInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.FilterInstItem;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.singlemgr.SingleControllerWithView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Filter Chain editor controller.
 */
public class FChEdtController extends SingleControllerWithView<FChEdtView>
{
	/**
	 * Largest unsigned 32-bit value, 4294967295, passed as a position to addToFilterChain.
	 */
	private static final long MAXDWORD = 0xFFFFFFFFL;
	
	/** Filter chains currently loaded in memory. */
	private List<ExtFilterChainInfo> mFilterChains;
	/** Contains list of filter IDs contained within currently selected filter chain. */
	private List<Long> mFilterChainsFilters = new LinkedList<Long>();
	/** ID of currently selected filter chain. */
	private long mSelectedFilterChainID;
	private boolean mObserversRegistered;
	
	public void initialize()
	{
		// Chains must be loaded before the view receives their names in setViewParameters.
		refreshFilterChains();
		// The view lives on between opens; its observers are registered once.
		if (!mObserversRegistered) registerObservers();
		mObserversRegistered = true;
		setViewParameters();
		loadAvailableFilters();
		mView.expandPluginsInTree();
	}
	
	public void deinitialize()
	{
		// save filter chains to file
		mFuncs.saveFilterChainsToFile(null);
	}

	public void setViewParameters()
	{
		mView.setFilterChains(getFilterChainList());
	}
	
	@Override
	public void init(PixelmanFuncsInterface pixelmanFuncs) {super.init(pixelmanFuncs);}
	@Override
	public void initializeView() {super.initializeView();}
	@Override
	public void loadSettings() {super.loadSettings();}
	@Override
	public void saveSettings() {super.saveSettings();}

	@Override
	protected FChEdtView createView() { return new FChEdtView(); }
	protected void onViewClose() 
	{ 
		deinitialize();
	}
	protected void onViewOpen() {initialize();}	
	protected String getPluginShortName() { return "jfcheditor"; }
	protected String getPluginLongName() { return "Java Filter Chain Editor"; }
	protected void viewVisibleChanged(boolean visible) {}

	/**
	 * Retrieves the list of currently loaded filter chains from Pixelman.
	 */
	private void refreshFilterChains()
	{
		mFilterChains = mFuncs.getFilterChainsList();
	}
	
	/**
	 * Returns the list of names of the currently loaded filter chains.
	 * 
	 * @return List of filter chain names.
	 */
	private List<String> getFilterChainList()
	{
		 List<String> list = new ArrayList<String>(mFilterChains.size());
		 for (ExtFilterChainInfo fchInfo : mFilterChains)
		 {
			 // Entries are shown as "pluginName:filterChainName", the same form addFilterChain
			 // uses for new entries.
			 list.add(fchInfo.pluginName + ":" +  fchInfo.filterChainName);
		 }
		 return list;
	}
	
	private int addFilterChain(String name)
	{
		long[] filterChainIDs = new long[] { 0 };
		// On success Pixelman writes the new chain ID into element 0 of the array; chains are
		// created under the plugin name "jfcheditor".
		int res = mFuncs.createFilterChain("jfcheditor", name, filterChainIDs);
		if (res == 0)
		{
			ExtFilterChainInfo info = new ExtFilterChainInfo();
			mFuncs.getFilterChainInfo(filterChainIDs[0], info );
			// assign the filter chain ID
			info.filterChainID = filterChainIDs[0];
			mFilterChains.add(info);
			mView.addFilterChain(info.pluginName + ":" + name);
		}
		return res;
	}
	
	/**
	 * Removes a filter chain.
	 * @param index Index of filter chain to be removed.
	 * @return 0 on successful delete, non-zero on failure.
	 */
	private int removeFilterChain(int index)
	{
		// List.get throws for an out-of-range index, so the null check only covers a null entry
		// stored in the list.
		ExtFilterChainInfo filterChain = mFilterChains.get(index);
		if (filterChain == null) return -1;	// filter chain doesn't exist
		mFuncs.removeFilterChain(filterChain.filterChainID);
	    // remove from memory
	    mFilterChains.remove(index);
	    mView.removeFilterChain(index);
	    
	    return 0;
	}
	
	private void loadAvailableFilters()
	{
		List<ExtFunctionInfo> regFunctions = mFuncs.getRegFuncsList();
		for (ExtFunctionInfo info : regFunctions)
		{
			// bit 0 of the flags marks filter functions
			if ((info.flags & 1L) != 0
				&& info.paramInCount == 2 && info.paramOutCount == 0)
			{
				List<FilterInstItem> instances = mFuncs.getFilterInstsList((int)info.funcID);
				mView.addFilter(info, instances);
			}
		}
	}
	
	private void addFilter(long id)
	{
		// MAXDWORD as the position argument; the filter is recorded locally only when the call
		// returns 0, and the list is then reloaded from Pixelman.
		if (mFuncs.addToFilterChain(mSelectedFilterChainID, id, MAXDWORD) == 0)
		{
			mFilterChainsFilters.add(id);
			getFilterChainFiltersList(mSelectedFilterChainID);
		}
	}
	
	private void deleteFilter(int index)
	{
		// The chain entry is removed from Pixelman before the local list, keeping both in the same
		// order.
		mFuncs.removeFromFilterChain(mSelectedFilterChainID, index);
		mFilterChainsFilters.remove(index);
		getFilterChainFiltersList(mSelectedFilterChainID);
	}
	
	// called when creating an instance from the popup menu
	private void createInstance(long filterID)
	{
		long[] instID = {0};
		String name = mView.getFilterInstanceName();
        // A null name means no name was given, so nothing is created.
        if (name == null) return;
        int res;
        if ((res = mFuncs.createFilterInst(filterID, name, instID)) != 0)
        {
        	// Result code -311 gets its own message for a duplicate instance name; every other
        	// non-zero code gets a generic one.
        	mView.showErrorBox((res == -311) ? "Filter instance with selected name already exists !" : "Filter instance creation failed !", "Error");
        	return;
        }
        mView.addFilterInstance(filterID, instID[0], name);
	}
	
	private void deleteInstance(long filterID, long instID)
	{
		mFuncs.deleteFilterInst(instID);
		mView.removeFilterInstance(filterID, instID);
		// the host takes the instance out of the chains too
		getFilterChainFiltersList(mSelectedFilterChainID);
	}
	
	// called when adjusting an instance from the popup menu
	private void adjustInstance(long instID)
	{
		// the parent frame is taken from the view
		AdjustWindow wnd = new AdjustWindow(mView.getFrame(), "", mFuncs, instID);
		wnd.showWindow();
	}
	
	// called when adjusting a filter instance of the selected filter chain
	private void adjustFilterChainFilterInstance(int ind)
	{
		// Out-of-range indexes from the view are ignored rather than throwing from List.get.
		if (ind < 0 || ind >= mFilterChainsFilters.size()) return;
		
		long instanceID = mFilterChainsFilters.get(ind);
		
		// check whether filter has any parameters
		int[] count = new int[] {0};
		// Passing index -1 with a null buffer asks only for the parameter count; a non-zero result
		// or a count of 0 means no window is opened.
		if (mFuncs.getFilterPar(instanceID, -1, null, count) != 0) return;
		if (count[0] == 0) return;
		
		AdjustWindow wnd = new AdjustWindow(mView.getFrame(), "", mFuncs, instanceID);
		wnd.showWindow();
	}
	
	/**
	 * Use PixelmanFuncsInterface.getFilterChainInfo to retrieve filters contained within filter chain.
	 * @param filterChainID ID of the filter chain whose filters are listed.
	 */
	private void getFilterChainFiltersList( long filterChainID )
	{
		// The cached ID list is rebuilt from Pixelman on every call, so indexes used by
		// deleteFilter and adjustFilterChainFilterInstance match the positions shown in the view.
		mFilterChainsFilters.clear();
		ExtFilterChainInfo info = new ExtFilterChainInfo();
		info.filterIDs = new long[1];
		mFuncs.getFilterChainInfo(filterChainID, info );
		
		// The first call uses a one-element array only to learn filterIDsSize; the array is then
		// resized to that count and the call repeated so every filter ID is filled in. Skipping
		// the first call would leave filterIDsSize unknown.
		info.filterIDs = new long[(int)info.filterIDsSize];
		mFuncs.getFilterChainInfo(filterChainID, info );
		
		String [] names = info.getFilterNames();
		for (int i=0; i<info.filterIDs.length; ++i)
		{
			mFilterChainsFilters.add(info.filterIDs[i]);
		}
		
		mView.setFilters( Arrays.asList(names) );
	}
	
	/**
	 * Registers all needed observers for all view events.
	 */
	private void registerObservers()
	{
		mView.registerNewFilterChainObserver(new Observer<String>() {
			@Override
			public void update(Observable<String> observable, String arg) {
				addFilterChain(arg);
			}
		});
		
		mView.registerRemoveFilterChainObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> observable, Integer arg) {
				removeFilterChain(arg);
			}
		});
		
		mView.registerAddFilterObserver(new Observer<Long>() {
			@Override
			public void update(Observable<Long> observable, Long arg) {
				addFilter(arg);
			}
		});
		
		mView.registerDeleteFilterObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> observable, Integer arg) {
				deleteFilter(arg);
			}
		});
		
		mView.registerPopAdjustObserver(new Observer<Long>() {
			@Override
			public void update(Observable<Long> observable, Long arg) {
				adjustInstance(arg);
			}
		});
		
		mView.registerPopAdjustFilterChainInstanceObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> observable, Integer arg) {
				adjustFilterChainFilterInstance(arg);
			}
		});
		
		mView.registerPopCreateInstanceObserver(new Observer<Long>() {
			@Override
			public void update(Observable<Long> observable, Long arg) {
				createInstance(arg);
			}
		});
		
		mView.registerPopDeleteInstanceObserver(new Observer<Long[]>() {
			@Override
			public void update(Observable<Long[]> observable, Long[] arg) {
				// The array holds the filter ID first and the instance ID second.
				deleteInstance(arg[0], arg[1]);
			}
		});
		
		mView.registerSelectedFilterChainChangedObserver(new Observer<Integer>() {
			@Override
			public void update(Observable<Integer> observable, Integer arg) {
				// Selection indexes outside the loaded chains, such as -1 when nothing is
				// selected, leave the current selection unchanged.
				if ((arg >= 0) && (arg < mFilterChains.size()))
				{
					ExtFilterChainInfo info = mFilterChains.get(arg);
				    if (info == null) return;
				    mSelectedFilterChainID = info.filterChainID;
				    getFilterChainFiltersList(mSelectedFilterChainID);
				}
			}
		});
	}
}
