/*
 * Table model that mirrors one chip's attributes, held by ChipAttribsMgr, as rows of value,
 * description, type and element count. setChipID must run first, because it creates the manager
 * and sets the chip number that every other operation uses. mItems caches each attribute's info
 * and string value, and add and remove update both the manager and this cache before firing a
 * table change. Attributes whose element count reaches MIN_STREAM_LEN cannot be edited, and above
 * it they show STREAM instead of their value.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.mpxutils.ChipAttribsMgr;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ChipAttribsTableModel extends DefaultTableModel {

    protected static final String[] columnNames = {
            "Value", "Description", "Type", "Count"
    };

    /**
     * Placeholder in the value column for attributes added from a buffer or too long to show.
     */
    protected static final String STREAM = "STREAM";

    /**
     * MIN_STREAM_LEN counts elements, not bytes.
     */
    protected static final int COLUMNS_COUNT = 4,
            MIN_STREAM_LEN = 4096;

    protected PixelmanFuncsInterface mFuncs;
    protected List<ChipAttribsMgr.Item> mItems = null;
    private int mDevID;
    private ChipAttribsMgr mMgr = null;
    /**
     * Stays -1 until setChipID resolves a chip ID.
     */
    private int mChipNumber = -1;

    public ChipAttribsTableModel(PixelmanFuncsInterface pixelmanFunctions, int devID) {
        mFuncs = pixelmanFunctions;
        mItems = new ArrayList<ChipAttribsMgr.Item>(100);
        mDevID = devID;
    }

    /**
     * The manager is created on the first call and reused afterwards. Each call reloads that
     * chip's attributes and rebuilds the cache without firing a table event, so callers refresh
     * the view themselves.
     */
    public void setChipID(String chipID) {
        if (mMgr == null) {
            mMgr = new ChipAttribsMgr(mFuncs, mDevID);
        }

        mChipNumber = mMgr.getChipNumberFromID(chipID);
        mMgr.reloadChipAttributes(mChipNumber);
        loadAttribs();
    }

    /**
     * Rebuilds mItems in the manager's index order, so cache index and manager index match after a
     * load.
     */
    public void loadAttribs() {
        mItems.clear();
        for (int i = 0; i < mMgr.getCount(mChipNumber); i++) {

            ChipAttribsMgr.Item item = mMgr.getAttribInfo(mChipNumber, i);
            item.value = mMgr.getAttribStrValue(mChipNumber, i);
            mItems.add(item);
        }
    }

    /**
     * The row index addresses the cache, while the manager entry is removed by the cached item's
     * name.
     */
    public void removeAttrib(int index) {
        if (index < 0 || index >= mItems.size()) {
            throw new InvalidParameterException("Invalid attribute index." );
        }

        ChipAttribsMgr.Item item = mItems.get(index);
        mItems.remove(index);

        mMgr.removeAttrib(mChipNumber, item.name);
        fireTableDataChanged();
    }

    /**
     * Only after the manager accepts the attribute is its info fetched by name and appended as the
     * last row.
     */
    public boolean addAttrib(String name, String description, int type, int count, String value) {
        boolean rc = mMgr.addAttrib(mChipNumber, name, description, type, count, value);
        if (!rc) return false;

        ChipAttribsMgr.Item item = mMgr.getAttribInfo(mChipNumber, name);
        item.value = mMgr.getAttribStrValue(mChipNumber, name);
        mItems.add(item);
        fireTableDataChanged();

        return rc;
    }

    /**
     * The buffer variant caches STREAM as the value instead of reading back a string.
     */
    public boolean addAttrib(String name, String description, int type, int count, ByteBuffer data) {
        boolean rc = mMgr.addAttrib(mChipNumber, name, description, type, count, data);
        if (!rc) return false;

        ChipAttribsMgr.Item item = mMgr.getAttribInfo(mChipNumber, name);
        item.value = STREAM;
        mItems.add(item);
        fireTableDataChanged();

        return true;
    }

    public boolean loadAttribFromFile(int index, String fileName) {
        if (index < 0 || index > mItems.size()) {
            throw new InvalidParameterException("Invalid attribute index." );
        }

        return mMgr.loadAttribDataFromFile(mChipNumber, index, fileName);
    }

    public boolean saveAttribToFile(int index, String fileName) {
        if (index < 0 || index > mItems.size()) {
            throw new InvalidParameterException("Invalid attribute index." );
        }

        return mMgr.saveAttribDataToFile(mChipNumber, index, fileName);
    }

    /**
     * The name is read from the manager by index, not from the cache.
     */
    public String getAttribName(int index) {
        return mMgr.getAttributeName(mChipNumber, index);
    }



    /**
     * Implementation of AbstractTableModel methods
     */

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS_COUNT;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (mItems == null) return null;
        synchronized (this) {
            switch (column) {
                case 0:
                    // Element count is the byte size divided by the type size: 20000 bytes of a
                    // 4-byte type give 5000, above 4096, so STREAM is shown.
                    int count = (int) mItems.get(row).size /
                            SharedFuncsNative.getDataTypeSize(mItems.get(row).type);
                    if (count > MIN_STREAM_LEN) {
                        return STREAM;
                    }

                    return mItems.get(row).value;

                case 1: return mItems.get(row).desc;
                case 2: return DataTypes.dataTypeToString(mItems.get(row).type);
                // Same element count as the value column, shown as text.
                case 3: return String.valueOf(mItems.get(row).size /
                        SharedFuncsNative.getDataTypeSize(mItems.get(row).type));
            }
        }//sync
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        synchronized (this) {
            switch (column) {
                case 0:

                    // Only the value column is written; on success the cache takes the manager's
                    // string back, so the cell shows the stored form, not the raw input.
                    if (mMgr.setAttribStrValue(mChipNumber, row, value.toString())) {
                        mItems.get(row).value = mMgr.getAttribStrValue(mChipNumber, row );
                    }
                    break;
            }
        }//sync
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        synchronized (this) {
            // Editable only in the value column and below MIN_STREAM_LEN elements; exactly 4096
            // elements shows the value but cannot be edited.
            return
                    (mItems != null) &&
                            (column == 0) &&
                            ((mItems.get(row).size /
                                    SharedFuncsNative.getDataTypeSize(mItems.get(row).type)) < MIN_STREAM_LEN);
        }
    }

}
