/*
 * Provides a Swing panel for arranging a grid of numbered chips and their orientations.
 * setMatrixLayout loads the caller's chip and angle arrays, flipping rows so the caller's first
 * row is drawn at the bottom, and getChipsAngles flips them back out. Two linked spinner models
 * keep width times height equal to the chip count, and a change to either one reshapes the same
 * row-major arrays into the new grid. The inner ChipsPanel paints the grid and edits the shared
 * arrays directly: dragging swaps chips between cells and double-clicking rotates a chip's angle.
 * mChanged records any edit since the last load.
 */
package cz.renvelin.pixelman.jmpxctrlui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * mChips and mAngles are allocated only by setMatrixLayout, so that call has to come before the
 * grid is painted or read back with getChipsAngles.
 */
public class ChipLayouter extends JPanel {
	// 	 Constants .....................................................
	private static final int CHIP_WIDTH = 40;                // drawn chip width in pixels
	private static final int CHIP_HEIGHT = 40;               // drawn chip height in pixels
	private static final Color BG_COLOR = Color.LIGHT_GRAY;  // background color
	private static final Color BORDER_COLOR = Color.DARK_GRAY;
    private static final Color ARROW_COLOR = Color.DARK_GRAY;
    private static final Color SEL_COLOR = Color.BLUE;
    private static final Color SEL_TEXT_COLOR = Color.WHITE;

	// Member data ...................................................
	private ChipsPanel mChipsPanel;
	private int mWidth = 1;
    private int mHeight = 1;
	
    /**
     * Stored row-major at index y * mWidth + x, with row 0 drawn at the top; the length stays at
     * the count of the last load while mWidth and mHeight change.
     */
    private int[] mChips;   // chip numbers in layout order
    /**
     * Parallel to mChips; values 0 to 3 select an arrow pointing up, left, down or right, and any
     * other value draws no arrow.
     */
    private int[] mAngles;

    /**
     * Set by a drag, a rotation, a height spinner change or a checkbox toggle; cleared only at the
     * end of setMatrixLayout.
     */
    private boolean mChanged = false;

	
	// Methods .......................................................
    public ChipLayouter(int width, int height, 
    					int[] chips, int[] angles)
    {
    	mChipsPanel = new ChipsPanel();
    	layoutPanel(); 
    }
    

    public void setMatrixLayout(int width, int height, 
    							int[] chips, int[] angles, 
    							boolean createSubFrames)
    {
    	// set values from outside to controls
    	mWidth = width;
        mHeight = height;
 
    	mChips = new int[width * height];
    	mAngles = new int[width * height];
    	
    	for (int y = 0; y < height; y++)
    		for(int x = 0; x < width; x++) {
    			// Rows are mirrored: with width 2 and height 3, internal row 2 reads caller row 0,
    			// so chips[0] lands in mChips[4].
    			mChips[y * width + x] = chips[(height - y - 1) * width + x];
    			mAngles[y * width + x] = angles[(height - y - 1) * width + x];
    		}
    	
    	// Both models get the new chip count, so the spinners only offer divisors of width *
    	// height.
    	mWidthModel.setInitValue(width * height, width);
        mHeightModel.setInitValue(width * height, height);
        jChbSubFrames.setSelected(createSubFrames);
        
        // The init calls above fire change events and the height one sets mChanged through the
        // spinner listener, so the flag is cleared after them.
        mChanged = false;
    }

    public Dimension getMatrixSize()
    {
    	return new Dimension(mWidth, mHeight);
    }
    
    
    /**
     * The caller's arrays need at least mWidth * mHeight entries; rows are mirrored back using the
     * current spinner size, which may differ from the loaded one.
     */
    public void getChipsAngles(int[] chips, int[] angles)
    {
    	for (int y = 0; y < mHeight; y++)
    		for(int x = 0; x < mWidth; x++) {
    			chips[y * mWidth + x] = mChips[(mHeight - y - 1) * mWidth + x];
    			angles[y * mWidth + x] = mAngles[(mHeight - y - 1) * mWidth + x]; 
    		}
    }
    
    public boolean getCreateSubFrames()
    {
    	return jChbSubFrames.isSelected();
    }
    
    public boolean getChanged()
    {
        return mChanged;	
    }

	
	// layout GUI components
	private JSpinner jSpnWidth = new JSpinner();
	private JSpinner jSpnHeight = new JSpinner();
	private JCheckBox jChbSubFrames = new JCheckBox("Create subframes");
    private JScrollPane jScpChips;
    
	private JLabel jLblWidth = new JLabel("Width:");
	private JLabel jLblHeight = new JLabel("Height:");
	private JLabel jLblHint = 
		new JLabel("Hint: Drag chips to change position, double click for rotation.");
	
	private ChipSpinnerModel mWidthModel;
	private ChipSpinnerModel mHeightModel;
	
	
    private void layoutPanel()
    {
        // Ten-pixel outer gaps, and the middle row holding the chip grid's scroll pane grows to
        // take spare height.
        this.setLayout(new MigLayout("", "10 [fill, grow] 10", "10 [] 20 [grow, fill] r [] 10"));

        // parameters - row 1
        JPanel panel = new JPanel(new MigLayout("", "0 [] r []", "0 [] r [] 0"));
        panel.add(jLblWidth, "");
        panel.add(jSpnWidth, "w :50:, wrap");
        panel.add(jLblHeight, "");
        panel.add(jSpnHeight, "w :50:, wrap");
        panel.add(jChbSubFrames, "wrap");
        this.add(panel, "wrap");
        
        // chips grid
        this.add(jScpChips = new JScrollPane(mChipsPanel), "wrap");
        
        // hint
        this.add(jLblHint);
        
        
        // make action listeners
        mWidthModel = new ChipSpinnerModel(mWidth * mHeight, mWidth);
        mHeightModel = new ChipSpinnerModel(mWidth * mHeight, mHeight);
        
        // Linked both ways so that accepting a value in one model sets the other to count / value,
        // keeping the product fixed.
        mWidthModel.setOtherSpinner(mHeightModel);
        mHeightModel.setOtherSpinner(mWidthModel);
        
        jSpnWidth.setModel(mWidthModel);
        jSpnHeight.setModel(mHeightModel);
        
        
        // Only the width model resizes the grid. A width edit pushes the new height before firing,
        // and a height edit stores its value before pushing width, so in both cases this listener
        // reads the matching pair.
        mWidthModel.addChangeListener(
        		new ChangeListener() {
					public void stateChanged(ChangeEvent e)
					{
						mWidth = (Integer)jSpnWidth.getValue();
						mHeight = (Integer)jSpnHeight.getValue();
						
						mChipsPanel.updateAfterSizeChange();
					}
				});
       
        // Attached to the spinner, not the model; since a width edit also pushes a new height, an
        // accepted size change in either spinner ends up here.
        jSpnHeight.addChangeListener(
        		new ChangeListener() {
					public void stateChanged(ChangeEvent e)
					{
						mChanged = true;
					} 	
				});
        
        jChbSubFrames.addItemListener(
        		new ItemListener() {
					public void itemStateChanged(ItemEvent e)
					{
						mChanged = true;
					} 	
				});     
    }
	
	
	/**
	 * Accepts only divisors of mChipCount; with 12 chips the steps are 1, 2, 3, 4, 6 and 12.
	 */
	class ChipSpinnerModel extends AbstractSpinnerModel {
		private ChipSpinnerModel mOtherSpinner;
		private int mChipCount;
		private int mValue;

		public ChipSpinnerModel(int chipCount, int startValue)
		{
			mChipCount = chipCount;
			mValue = startValue;
		}

		public void setInitValue(int chipCount, int startValue)
		{
			mChipCount = chipCount;
			mValue = startValue;
			fireStateChanged();
		}

		public void setOtherSpinner(ChipSpinnerModel otherSpinner)
		{
			mOtherSpinner = otherSpinner;
		}

		public Object getValue() {
			return mValue;
		}

		/**
		 * Skips the divisor check and does not notify the partner, which keeps the two models from
		 * updating each other in a loop.
		 */
		public void setDirectValue(int value)
		{
			mValue = value;
			fireStateChanged();
		}

		public void setValue(Object value) {
			int val = (Integer)value;
			// The val >= 1 test comes first so the modulo never divides by zero; any other
			// rejected value, such as 5 with 12 chips, leaves the model unchanged without an
			// event.
			if(val >= 1 && mChipCount % val == 0) {
				mValue = val;
				
				if(mOtherSpinner != null)
					mOtherSpinner.setDirectValue(mChipCount / val);
				
				fireStateChanged();
			}
		}

		public Object getNextValue() 
		{
			// Searches upward for the next divisor, e.g. 12 chips at value 4 gives 6; the divisor
			// found is stored in mValue at once, and when none is larger the current value is
			// returned.
			for(int i = mValue + 1; i <= mChipCount; i++)
				if(mChipCount % i == 0) {
					mValue = i;
					break;
				}

			return mValue;
		}

		public Object getPreviousValue() 
		{
			// Same search downward; at value 1 the loop does not run and 1 is returned.
			for(int i = mValue - 1; i >= 1; i--)
				if(mChipCount % i == 0) {
					mValue = i;
					break;
				}

			return mValue;
		}
	}
	
		
	// ChipsPanel ====================================================
	class ChipsPanel extends JPanel implements MouseListener, MouseMotionListener {
		/**
		 * Cell that the dragged chip currently occupies, moved along with it; -1 until the first
		 * press.
		 */
		private int mOldX = -1;
		private int mOldY = -1;

		/**
		 * Highlighted cell, or -1 when no button is held.
		 */
		private int mSelX = -1;
		private int mSelY = -1;
		
		public ChipsPanel()
		{
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		public void updateAfterSizeChange()
		{
			// The resize and revalidate let the enclosing scroll pane recompute its scrollbars
			// from getPreferredSize.
			this.setSize(mWidth * CHIP_WIDTH, mHeight * CHIP_HEIGHT);
			this.revalidate();
		}		
		
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			Graphics2D g2d = (Graphics2D)g;

			// background
			g2d.setColor(BG_COLOR);
			g2d.fillRect(0, 0, mWidth * CHIP_WIDTH, mHeight * CHIP_HEIGHT);

			// chips and numbers
			g2d.setColor(BORDER_COLOR);

			for(int y = 0; y < mHeight; y++)
				for(int x = 0; x < mWidth; x++) {
					String number = String.valueOf(mChips[mWidth * y + x]);
					Rectangle2D rect = g.getFontMetrics().getStringBounds(number, g);
					
					int as = g.getFontMetrics().getAscent();
					
					if(mSelX == x && mSelY == y) {
						g2d.setColor(SEL_COLOR);
						g2d.fillRect(x * CHIP_WIDTH, y * CHIP_HEIGHT, CHIP_WIDTH, CHIP_HEIGHT);
						
						g2d.setColor(SEL_TEXT_COLOR);
						// The number is centred by subtracting half its measured width from the
						// cell centre; a 14-pixel label in column 1 starts at 60 - 7 = 53.
						g2d.drawString(number, 
								(int)((x + 0.5) * CHIP_WIDTH - rect.getWidth() / 2),
								(int)((y + 0.5) * CHIP_HEIGHT + rect.getHeight() / 2));
					}
					else {
						g2d.setColor(BG_COLOR);
						g2d.fillRect(x * CHIP_WIDTH, y * CHIP_HEIGHT, CHIP_WIDTH, CHIP_HEIGHT);
						
						g2d.setColor(BORDER_COLOR);
						g2d.drawString(number, 
									   (int)((x + 0.5) * CHIP_WIDTH - rect.getWidth() / 2),
									   (int)((y + 0.5) * CHIP_HEIGHT + as / 2));
					}
					
					// Drawn after the cell fill so the arrow stays visible, with the frame drawn
					// last over both.
					paintArrow(g, x, y, mAngles[y * mWidth + x]);
					
                    // frame
                    g2d.setColor(BORDER_COLOR);
                    g2d.drawRect(x * CHIP_WIDTH, y * CHIP_HEIGHT, CHIP_WIDTH, CHIP_HEIGHT);
				}
		}
		

		/**
		 * Each arrow is two strokes meeting at a tip 4 pixels inside one cell edge: 0 at the top
		 * centre, 1 at the left middle, 2 at the bottom centre and 3 at the right middle.
		 */
		private void paintArrow(Graphics g2d, int x, int y, int angle)
		{
			g2d.setColor(ARROW_COLOR);
			
			switch(angle)
			{
				case 0:
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH / 2 - 5, 
							 y * CHIP_HEIGHT + 5 + 4,
							 x * CHIP_WIDTH + CHIP_WIDTH / 2,
							 y * CHIP_HEIGHT + 4);
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH / 2 + 5, 
							 y * CHIP_HEIGHT + 5 + 4,
							 x * CHIP_WIDTH + CHIP_WIDTH / 2,
							 y * CHIP_HEIGHT + 4);
				break;
	
				case 1:
					g2d.drawLine(x * CHIP_WIDTH + 3 + 4, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2 - 3,
							 x * CHIP_WIDTH + 4,
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2);
					g2d.drawLine(x * CHIP_WIDTH + 3 + 4, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2 + 3,
							 x * CHIP_WIDTH + 4,
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2);
				break;
				
				case 2:
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH / 2 - 5, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT - 5 - 4,
							 x * CHIP_WIDTH + CHIP_WIDTH / 2,
							 y * CHIP_HEIGHT + CHIP_HEIGHT - 4);
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH / 2 + 5, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT - 5 - 4,
							 x * CHIP_WIDTH + CHIP_WIDTH / 2,
							 y * CHIP_HEIGHT + CHIP_HEIGHT - 4);
				break;
	
				case 3:
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH - 3 - 4, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2 - 3,
							 x * CHIP_WIDTH + CHIP_WIDTH - 4,
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2);
					g2d.drawLine(x * CHIP_WIDTH + CHIP_WIDTH - 3 - 4, 
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2 + 3,
							 x * CHIP_WIDTH + CHIP_WIDTH - 4,
							 y * CHIP_HEIGHT + CHIP_HEIGHT / 2);
				break;
			}
		}

		public Dimension getPreferredSize()
		{
			// The extra pixel holds the right and bottom frame lines, which drawRect paints at
			// mWidth * CHIP_WIDTH and mHeight * CHIP_HEIGHT.
			return new Dimension(CHIP_WIDTH * mWidth + 1, CHIP_HEIGHT * mHeight + 1);
		}


		/**
		 * Each time the pointer enters a new cell, the chip and angle in the stored cell swap with
		 * that cell's, so the chip follows the pointer; dragging A across [A,B,C] gives [B,A,C],
		 * then [B,C,A].
		 */
		public void mouseDragged(MouseEvent e)
		{
			int x = e.getX() / CHIP_WIDTH;
			int y = e.getY() / CHIP_HEIGHT;

			if(mOldX != x || mOldY != y) {
				// Leaving the grid mid-drag keeps mOldX and mOldY, so the drag resumes from the
				// last cell when the pointer comes back.
				if(x < 0 || x >= mWidth || y < 0 || y >= mHeight)
					return;

				// drag started outside the grid
				if(mOldX < 0 || mOldX >= mWidth || mOldY < 0 || mOldY >= mHeight)
					return;

				int chip = mChips[mOldY * mWidth + mOldX];
				int angle = mAngles[mOldY * mWidth + mOldX];
				
				mChips[mOldY * mWidth + mOldX] = mChips[y * mWidth + x];
				mAngles[mOldY * mWidth + mOldX] = mAngles[y * mWidth + x];
				
				mChips[y * mWidth + x] = chip;
				mAngles[y * mWidth + x] = angle;
				
				mOldX = x;
				mOldY = y;
				
				mSelX = x;
				mSelY = y;
				
				repaint();
				
				mChanged = true;
			}
		}

		public void mouseMoved(MouseEvent e) {}

		public void mousePressed(MouseEvent e)
		{
			// Recorded even when the press is outside the grid; mouseDragged then refuses to move
			// a chip from it.
			mOldX = e.getX() / CHIP_WIDTH;
			mOldY = e.getY() / CHIP_HEIGHT;
			
			mSelX = mOldX;
			mSelY = mOldY;
			
			repaint();
		}


		public void mouseReleased(MouseEvent e)
		{
			// Clears only the highlight; mOldX and mOldY are replaced on the next press.
			mSelX = -1;
			mSelY = -1;
			
			repaint();
		}


		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2) {
				int x = e.getX() / CHIP_WIDTH;
				int y = e.getY() / CHIP_HEIGHT;

				if(x < 0 || x >= mWidth || y < 0 || y >= mHeight)
					return;
				
				// Decrementing with a wrap from 0 to 3 turns the arrow clockwise: up, right, down,
				// left, then up again.
				if(mAngles[y * mWidth + x] == 0)
					mAngles[y * mWidth + x] = 3;
				else
					mAngles[y * mWidth + x] = mAngles[y * mWidth + x] - 1;
				
				repaint();
				
				mChanged = true;
			}
		}


		public void mouseEntered(MouseEvent e) {}


		public void mouseExited(MouseEvent e) {}
	}
}
