/*
 * Holds image-export preferences and copies them to and from a Settings section under fixed keys,
 * also packing the three drawing switches into an int bit mask.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.pixelman.shared.Settings;

/**
 * Structure containing plot preferences
 */
public class ImagePref {
		
	/**
	 * Keys under which each field is stored; renaming one means earlier saved values are no longer
	 * found on load.
	 */
	public static final String
		STG_IMAGESIZE = "ImageSize",
		STG_IMAGEWIDTH = "ImageWidth",
		STG_IMAGEHEIGHT = "ImageHeight",
		STG_DRAW_BORDER ="DrawBorders",
		STG_DRAW_LABELS = "DrawLabels",
		STG_DRAW_COLORBAR ="DrawColorbar";
	
	
	/**
	 * Size mode 1 to 4, mapped by ImagePrefDialog onto its four image size choices.
	 */
	public int imageSize = 1;

	public int width = 256;

	public int height = 256;

	public boolean drawBorder = true;

	public boolean drawLabels = true;
	
	public boolean drawColorBar = true;
	
	
	
	public void saveToSettings(Settings settings, String sectionName){
		
		settings.putIntegerValue(sectionName, STG_IMAGESIZE, imageSize);
		settings.putIntegerValue(sectionName, STG_IMAGEWIDTH, width);
		settings.putIntegerValue(sectionName, STG_IMAGEHEIGHT, height);
		settings.putBooleanValue(sectionName, STG_DRAW_BORDER, drawBorder);
		settings.putBooleanValue(sectionName, STG_DRAW_LABELS, drawLabels);
		settings.putBooleanValue(sectionName, STG_DRAW_COLORBAR, drawColorBar);	
	}
	
	
	public void loadFromSettings(Settings settings, String sectionName){
		
		// Each current field value is passed as the default, so keys absent from the section leave
		// that field unchanged.
		imageSize = settings.getIntegerValue(sectionName, STG_IMAGESIZE, imageSize);
		width = settings.getIntegerValue(sectionName, STG_IMAGEWIDTH, width);
		height = settings.getIntegerValue(sectionName, STG_IMAGEHEIGHT, height);
		drawBorder = settings.getBooleanValue(sectionName, STG_DRAW_BORDER, drawBorder);
		drawLabels = settings.getBooleanValue(sectionName, STG_DRAW_LABELS, drawLabels);
		drawColorBar = settings.getBooleanValue(sectionName, STG_DRAW_COLORBAR, drawColorBar);
	}

	
	
	// getImageFlags - bit flags: 4 = border, 1 = labels, 2 = color bar
	public int getImageFlags(){				
		// Example: border and color bar without labels give 4+2=6; all three switches give 7.
		int result = 0;
		if ( drawBorder   ) result = result + 4;
		if ( drawLabels   ) result = result + 1;
		if ( drawColorBar ) result = result + 2;
		return result;
	}
	
	
}
