package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.HwInfoItem;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of a device's hw info items, a row an item: its value as text, description, type and
 * count. The value of an item the host lets change (MPX_HWINFO_CANCHANGE) can be edited; the new
 * value is set on the device at once.
 */
public class HwInfoItemsTableModel extends AbstractTableModel {

    protected static final String[] columnNames = {
            "Value", "Description", "Type", "Count"
    };

    private PixelmanFuncsInterface mFuncs;
    private int mDevID;
    private HwInfoItemMgr mMgr;
    /**
     * mValues.get(i) is the text of mItems.get(i); both lists are only replaced together, in the
     * Swing thread.
     */
    private List<HwInfoItem> mItems = new ArrayList<HwInfoItem>();
    private List<String> mValues = new ArrayList<String>();
    /** Set when an item flagged MPX_HWINFO_NEEDRECONNECT was changed. */
    private boolean mReconnectItemChanged = false;

    public HwInfoItemsTableModel(PixelmanFuncsInterface pixelmanFunctions, int devID) {
        mFuncs = pixelmanFunctions;
        mDevID = devID;
        mMgr = new HwInfoItemMgr(pixelmanFunctions, devID);
    }

    /**
     * Reads the items and their values from the device again and refreshes the table (in the
     * Swing thread); may be called from any thread.
     */
    public void updateHwInfoItemsValues() {
        // Built in local lists and swapped in afterwards in the Swing thread, so the table never
        // sees a half-read list.
        final List<HwInfoItem> items = new ArrayList<HwInfoItem>();
        final List<String> values = new ArrayList<String>();
        int[] count = new int[1];
        // If the count can't be read, the table is left empty.
        if (mFuncs.mpxCtrlGetHwInfoCount(mDevID, count) == 0) {
            for (int i = 0; i < count[0]; i++) {
                HwInfoItem item = new HwInfoItem();
                // An item that can't be read is skipped, so a row index need not equal the item's
                // hw info index.
                if (mFuncs.mpxCtrlGetHwInfoItem(mDevID, i, item, new int[1]) != 0)
                    continue;
                items.add(item);
                values.add(mMgr.getHwInfoItem(item.name));
            }
        }
        SharedFuncs.runInSwingThread(new Runnable() { public void run() {
            mItems = items;
            mValues = values;
            fireTableDataChanged();
        }});
    }

    /**
     * True when an item whose change needs the device reconnected was changed since the last
     * call.
     */
    public boolean isHwItemNeedingReconnectChanged() {
        // Read and clear, so each change is reported once.
        boolean changed = mReconnectItemChanged;
        mReconnectItemChanged = false;
        return changed;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return mItems.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        HwInfoItem item = mItems.get(row);
        switch (column) {
            case 0: return mValues.get(row);
            case 1: return item.descr;
            case 2: return DataTypes.dataTypeToString(item.type);
            case 3: return String.valueOf(item.count);
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the Value column is editable, and only for items flagged MPX_HWINFO_CANCHANGE.
        return column == 0 && (mItems.get(row).flags & PixelmanFuncsInterface.MPX_HWINFO_CANCHANGE) != 0;
    }

    /**
     * Sets the item's value on the device; the cell then shows the value the device holds.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Null values and values for read-only cells are ignored.
        if (!isCellEditable(row, column) || value == null)
            return;
        HwInfoItem item = mItems.get(row);
        // The reconnect flag is set only when the set succeeded and the item is flagged
        // MPX_HWINFO_NEEDRECONNECT.
        if (mMgr.setHwInfoItem(item.name, value.toString())
                && (item.flags & PixelmanFuncsInterface.MPX_HWINFO_NEEDRECONNECT) != 0)
            mReconnectItemChanged = true;
        // The value is read back even after a failed set, so the cell shows the device's value
        // rather than the typed text.
        mValues.set(row, mMgr.getHwInfoItem(item.name));
        fireTableRowsUpdated(row, row);
    }
}
