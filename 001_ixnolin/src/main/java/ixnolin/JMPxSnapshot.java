/*
 * Shows a selected rectangle of a frame in its own window, colored, rotated and flipped as given,
 * with optional counts from an analysis and a button that saves the picture as a PNG. Each
 * constructor sets the title and calls initialize, which copies the selection into a work frame,
 * renders it into the pictures panel, builds the layout and then attaches the save listener. The
 * analysis counts come from a list whose size picks which labels are shown. The last used
 * directory is read from and written back to SimplePreviewView around each save.
 */
package ixnolin;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.dialogs.JFrameWithIcon;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.easyapi.Frame;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.MpxFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class JMPxSnapshot extends JFrameWithIcon {
	private PixelmanFuncsInterface mFuncs;

	private MpxFrame workFrame = new MpxFrame(mFuncs);
	private ArrayList listAnalysis;

	/**
	 * Selection in frame coordinates; its width and height set the size of the work frame and of
	 * the saved image.
	 */
	private Rectangle rctgSelection;

	// data matrix for calculations
	private DoubleBuffer frameData;
	private URL imageURL;
	private ImageIcon icon;
	private String sttLastDir;

	// ---------------------------------------------------------------------------------------------
	private void swingLayout() {
		mainPanel.add(Picture, "width 256:256:,height 256:256:");
		add(mainPanel);

		pnlAnalysis = new JPanel(new MigLayout("", "", ""));
		// ALPHA - BETA - GAMA - OTHER - ALL - TOTAL
		// ALL - DOTS - SMALLBLOBS - CURLY - HEAVYBLOBS - HEAVYTRACKS -
		// STRAIGHTTRACKS - TOTAL
		if (listAnalysis != null) {
			// A six-value list holds alpha, beta, gamma, other, all and total, in that order; an
			// eight-value list holds all, dots, small blobs, curly tracks, heavy blobs, heavy
			// tracks, straight tracks and total. A null list, from the first constructor, or any
			// other size adds no labels.
			if (listAnalysis.size() == 6) {
				pnlAnalysis.add(new JLabel(
						ResourceBundle.getBundle(SimplePreviewView.language).getString("ALPHA") + ": "));
				// Each value is shown through String.valueOf, so any element type prints, and
				// "wrap" starts a new row after each label pair.
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(0))), "wrap");

				pnlAnalysis.add(new JLabel(ResourceBundle.getBundle(SimplePreviewView.language).getString("BETA") + ": "));
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(1))), "wrap");

				pnlAnalysis.add(new JLabel(ResourceBundle.getBundle(SimplePreviewView.language).getString("GAMA") + ": "));
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(2))), "wrap");

				pnlAnalysis.add(new JLabel(
						ResourceBundle.getBundle(SimplePreviewView.language).getString("histogram_TAB_OTHER") + ": "));
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(3))), "wrap");

				pnlAnalysis.add(new JLabel(ResourceBundle.getBundle(SimplePreviewView.language).getString("ALL") + ": "));
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(4))), "wrap");

				pnlAnalysis.add(
						new JLabel(ResourceBundle.getBundle(SimplePreviewView.language).getString("TAB_INFO_TOTAL") + ": "));
				pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(5))), "wrap");
				mainPanel.add(pnlAnalysis);

			} else {
				if (listAnalysis.size() == 8) {
					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("ALL") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(0))), "wrap");

					pnlAnalysis.add(
							new JLabel(ResourceBundle.getBundle(SimplePreviewView.language).getString("DOTS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(1))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("SMALLBLOBS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(2))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("CURLYTRACKS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(3))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("HEAVYBLOBS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(4))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("HEAVYTRACKS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(5))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("STRAIGHTTRACKS") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(6))), "wrap");

					pnlAnalysis.add(new JLabel(
							ResourceBundle.getBundle(SimplePreviewView.language).getString("TAB_INFO_TOTAL") + ": "));
					pnlAnalysis.add(new JLabel(String.valueOf(listAnalysis.get(7))), "wrap");
					mainPanel.add(pnlAnalysis);
				}
			}
		}

		// The save icon is loaded as a classpath resource through this class's loader, so it
		// resolves inside the packaged jar.
		ClassLoader cldr = this.getClass().getClassLoader();
		imageURL = cldr.getResource("ixnolin/icons/icoSave.jpg");
		icon = new ImageIcon(imageURL);
		btnSave = new JButton(icon);
		btnSave.setToolTipText(ResourceBundle.getBundle(SimplePreviewView.language).getString("HINT_SAVE_SNAPSHOT"));
		pnlAnalysis.add(btnSave);

		// Packing here fixes the window size that the constructors then read as the minimum size.
		pack();
	}

	// ---------------------------------------------------------------------------------------------
	private void initialize(DoubleBuffer pFrame, Rectangle pRectSelection, int pOrdinary, double pMin, double pMax,
			boolean pUW, boolean pOW, int pColorMap, int pRotation, boolean pFlip) {
		rctgSelection = pRectSelection;

		frameData = pFrame;
		// The plugin functions come from a static on SimplePreview when a snapshot is opened.
		mFuncs = SimplePreview.mFuncs;

		workFrame.setPicturesPanelInterface(Picture);

		// The work frame is sized to the selection before the selection's data is copied into it.
		workFrame.initialize(rctgSelection.width, rctgSelection.height);

		// The analysis object only supplies the selected region as a Frame here; its data copy
		// fills the work frame's buffer.
		JSelectedAnalysis analysis = new JSelectedAnalysis(rctgSelection, frameData, pOrdinary, null);
		Frame F = analysis.getFrameSelectionData();
		workFrame.getData().put(F.getDataCopy());
		workFrame.setColorMap(0, pColorMap);

		// Picture Rotation and Flip
		JMpxPicture pictureSet = Picture.getPicture(0);
		// Rotation and mirroring are set on the panel's picture before updatePicture renders it
		// with the given min, max and under/over flags.
		pictureSet.setRotation(pRotation);
		pictureSet.setMirrored(pFlip);

		workFrame.updatePicture(pMin, pMax, pUW, pOW);

		// Layout needs the rendered picture and the analysis list, and listeners needs btnSave,
		// which swingLayout creates, so this order cannot be swapped.
		swingLayout();

		listeners();
	}

	// ---------------------------------------------------------------------------------------------
	private void listeners() {
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The shared last directory opens the dialog; it is written back at the end,
				// unchanged if no file was chosen.
				sttLastDir = SimplePreviewView.getLastDir();

				// Create the save file dialog
				OpenSaveFileDialog dialog = new OpenSaveFileDialog();
				dialog.setCurrentDirectory(sttLastDir);

				// Turning off the accept-all filter leaves only the PNG filter in the dialog.
				dialog.getDialog().setAcceptAllFileFilterUsed(false);

				String cesta = dialog.show(false, mainPanel,
						ResourceBundle.getBundle(SimplePreviewView.language).getString("DIALOG_SAVE2FILE"),
						OpenSaveFileDialog.PNG_FILE);

				// When no file is chosen cesta is null; it is only used inside the check.

				if (dialog.getDialog().getSelectedFile() != null) {

					// A chosen file moves the remembered directory to where the user saved.
					sttLastDir = OpenSaveFileDialog.getLastDirectory();

					// show adds ".png" when the name lacks it, so an existing file is
					// overwritten only after confirmation.
					boolean exists = new File(cesta).exists();
					if (exists) {
						int response = JOptionPane.showConfirmDialog(JMPxSnapshot.this,
								ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_FILE_EXISTS"),
								ResourceBundle.getBundle(SimplePreviewView.language).getString("MSG_CONNFIRM_SAVE"),
								JOptionPane.YES_NO_OPTION);

						if (response == JOptionPane.YES_OPTION) {
							JMpxPicture obrazakTemp = new JMpxPicture();
							// The new picture is replaced at once by the panel's first picture, so
							// the saved image is the one shown in this window, at the work frame's
							// width and height.
							obrazakTemp = Picture.getPicture(0);
							obrazakTemp.saveImage(cesta, workFrame.getWidth(), workFrame.getHeight(), 2, 3);
						}
					} else {
						JMpxPicture obrazakTemp = new JMpxPicture();
						obrazakTemp = Picture.getPicture(0);
						obrazakTemp.saveImage(cesta, workFrame.getWidth(), workFrame.getHeight(), 2, 3);
					}
				}
				// Runs on every click, so a cancelled dialog still stores the directory that was
				// read at the start.
				SimplePreviewView.setLastDir(sttLastDir);
			}
		});
	}

	// VARIABLES
	// =================================================================================================

	private JMpxPicturesPanel Picture = new JMpxPicturesPanel();
	private JButton btnSave;
	/**
	 * Field initializers run before the constructor body, so this panel and Picture exist when
	 * initialize uses them although they are declared below it; the first column and row grow and
	 * fill around the picture.
	 */
	private JPanel mainPanel = new JPanel(new MigLayout("", "[grow,fill,shrink 0][]", "[grow,fill][]"));
	private JPanel pnlAnalysis;

	// CONSTRUCTOR
	// =================================================================================================

	JMPxSnapshot(String pPixelManName, DoubleBuffer pFrame, Rectangle pRectSelection, int pOrdinary, double pMin,
			double pMax, boolean pUW, boolean pOW, int pColorMap, int pRotation, boolean pFlip) {
		super(ResourceBundle.getBundle(SimplePreviewView.language).getString("SNAP_NAME") + " " + pPixelManName);

		initialize(pFrame, pRectSelection, pOrdinary, pMin, pMax, pUW, pOW, pColorMap, pRotation, pFlip);

		// The packed size becomes the minimum, so the window can grow but never shrinks below its
		// content.
		setMinimumSize(getSize());
	}

	// ---------------------------------------------------------------------------------------------
	JMPxSnapshot(String pPixelManName, DoubleBuffer pFrame, Rectangle pRectSelection, int pOrdinary, double pMin,
			double pMax, boolean pUW, boolean pOW, int pColorMap, int pRotation, boolean pFlip,
			ArrayList pListAnalysis) {
		super(ResourceBundle.getBundle(SimplePreviewView.language).getString("SNAP_NAME") + " " + pPixelManName);

		listAnalysis = new ArrayList();
		// The list must be stored before initialize, since swingLayout reads it to choose the
		// labels.
		listAnalysis = pListAnalysis;

		initialize(pFrame, pRectSelection, pOrdinary, pMin, pMax, pUW, pOW, pColorMap, pRotation, pFlip);

		setMinimumSize(getSize());
	}

	// =============================================================================================

}
