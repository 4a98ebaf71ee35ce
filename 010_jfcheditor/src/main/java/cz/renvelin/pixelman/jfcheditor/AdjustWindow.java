/*
 * Builds a dialog for the parameters of one filter instance and writes new values back to it. The
 * constructor asks the host's getFilterPar for the parameter count, then for each parameter's
 * ItemInfo and byte size, and keeps these in parallel lists with a text field and a description
 * label for each row. Set runs setParameters, which turns each filled field into a buffer with
 * SharedFuncsNative.setDataFromString, passes it to setFilterPar and then reads the description
 * again.
 */
package cz.renvelin.pixelman.jfcheditor;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ItemInfo;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

import java.awt.Frame;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Window with the parameters of a filter instance: each one's name and description as the host
 * gives them (getFilterPar) and a field for a new value, which Set hands to setFilterPar.
 */
public class AdjustWindow extends JDialog
{
	private PixelmanFuncsInterface mFuncs;
	private long mInstID;
	/** Index, description and byte size of each parameter shown. */
	private List<Integer> mIndexes = new ArrayList<Integer>();
	private List<ItemInfo> mInfos = new ArrayList<ItemInfo>();
	private List<Integer> mSizes = new ArrayList<Integer>();
	/**
	 * The five lists run in parallel: position k in each belongs to the same shown row, because
	 * the constructor adds to all of them together.
	 */
	private List<JTextField> mFields = new ArrayList<JTextField>();
	private List<JLabel> mDescriptions = new ArrayList<JLabel>();

	public AdjustWindow(Frame parent, String title, PixelmanFuncsInterface funcs, long instID)
	{
		super(parent, title == null || title.isEmpty() ? "Filter parameters" : title);
		mFuncs = funcs;
		mInstID = instID;
		JPanel panel = new JPanel(new MigLayout("", "[][fill, grow][]", ""));
		int[] count = new int[] {0};
		// With index -1 and no ItemInfo, this call is used only to fill count[0], the number of
		// parameters to loop over.
		mFuncs.getFilterPar(mInstID, -1, null, count);
		for (int i = 0; i < count[0]; ++i)
		{
			ItemInfo info = new ItemInfo();
			int[] size = new int[] {0};
			// A parameter the host fails to describe gets no row, so row positions can differ from
			// parameter indexes. If parameter 1 fails, row 1 holds parameter 2, which is why
			// mIndexes keeps the real index.
			if (mFuncs.getFilterPar(mInstID, i, info, size) != 0) continue;
			JTextField field = new JTextField(10);
			field.setEnabled((info.flags & PixelmanFuncsInterface.ITEMINFO_CANCHANGE) != 0);
			field.setName(info.name);
			JLabel description = new JLabel(info.description);
			panel.add(new JLabel(info.name + ":"));
			panel.add(field);
			panel.add(description, "wrap");
			mIndexes.add(i);
			mInfos.add(info);
			mSizes.add(size[0]);
			mFields.add(field);
			mDescriptions.add(description);
		}
		if (mInfos.isEmpty()) panel.add(new JLabel("The filter has no parameters."), "span, wrap");
		JButton btnSet = new JButton("Set");
		JButton btnClose = new JButton("Close");
		panel.add(btnSet, "span, split 2, gapbefore push");
		panel.add(btnClose);
		btnSet.addActionListener(e -> setParameters());
		btnClose.addActionListener(e -> dispose());
		add(panel);
		pack();
		setLocationRelativeTo(parent);
	}

	public void showWindow()
	{
		setVisible(true);
	}

	/**
	 * Sets every parameter whose field holds a value, then shows the descriptions anew.
	 */
	private void setParameters()
	{
		for (int i = 0; i < mInfos.size(); ++i)
		{
			String text = mFields.get(i).getText().trim();
			if (text.isEmpty()) continue;
			ItemInfo info = mInfos.get(i);
			int size = mSizes.get(i);
			ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
			// Number of values in the buffer. For a byte size of 12 and a type size of 4 it is 3;
			// a type size of 0 is replaced by 1, so the count then equals the byte size.
			int count = size / Math.max(SharedFuncsNative.getDataTypeSize(info.type), 1);
			int rc = SharedFuncsNative.setDataFromString(info.type, text, data, count);
			if (rc == 0) rc = mFuncs.setFilterPar(mInstID, mIndexes.get(i), data, size);
			// The first failure shows a message and stops. Rows before it are already set; later
			// rows keep their text and are not sent.
			if (rc != 0)
			{
				JOptionPane.showMessageDialog(this, "Cannot set " + info.name + " (error " + rc + ").", "Error",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			mFields.get(i).setText("");
			mFuncs.getFilterPar(mInstID, mIndexes.get(i), info, new int[] {size});
			mDescriptions.get(i).setText(info.description);
		}
		pack();
	}
}
