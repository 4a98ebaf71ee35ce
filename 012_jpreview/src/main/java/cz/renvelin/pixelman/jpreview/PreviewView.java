/*
 * Builds and runs the Swing preview window for a device: a pictures panel, frame stepping
 * controls, min/max level fields and sliders, auto-range and histogram controls, an info table,
 * docked control and DAC panels, menus and a right-click pixel menu. The window does no processing
 * itself; user actions become notifications on Observable fields, which outside code subscribes to
 * through the register methods, while public setters push state back into the widgets. Slider
 * moves made by code are kept from echoing back to observers by the mNotifyAboutSlidersChange
 * flag, and some setters pause an observable while they work. The constructor's order matters:
 * arrow images load before components are built, menus exist before pack, and handlers attach
 * last. layoutGUI rebuilds the whole component tree whenever the view style, the docked panels or
 * their hidden state change.
 */
package cz.renvelin.pixelman.jpreview;

import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.dialogs.OpenSaveFileDialog;
import cz.renvelin.pixelman.shared.gui.Observable;
import cz.renvelin.pixelman.shared.gui.ObservableJChbMenuItem;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import cz.renvelin.pixelman.shared.gui.ObservableJMenuItem;
import cz.renvelin.pixelman.shared.gui.Observer;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import cz.renvelin.pixelman.shared.gui.validation.ExponentialFormat;
import cz.renvelin.pixelman.shared.multidevmgr.DevView;
import cz.renvelin.pixelman.shared.multidevmgr.DevViewInterface;
import cz.renvelin.pixelman.shared.plot2D.Plot2DInterface;
import cz.renvelin.pixelman.shared.preview.ColorMap;
import cz.renvelin.pixelman.shared.preview.JMpxPicture;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanel;
import cz.renvelin.pixelman.shared.preview.JMpxPicturesPanelInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

/** View of the frame preview window */
public class PreviewView extends DevView implements ComponentListener{
  //<editor-fold defaultstate="collapsed" desc="Auto-related constants">
  public static final int UPDATE_1 = 0;
  /**
   * UPDATE_* values are the indices 0..5 of the six Max Auto Updates radio items, in menu order;
   * they are what mMaxAutoUpdateObservable sends and what setMaxUpdate accepts.
   */
  public static final int UPDATE_2 = 1;
  public static final int UPDATE_5 = 2;
  public static final int UPDATE_10 = 3;
  public static final int UPDATE_20 = 4;
  public static final int UPDATE_UNLIMIT = 5;
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="Input image rotation constants">
  public static final int ROTATE_0 = 0;
  /**
   * ROTATE_* are degree values; setRotation uses them both as switch cases and as the angle handed
   * to the picture, and the rotation observable sends them unchanged.
   */
  public static final int ROTATE_90 = 90;
  public static final int ROTATE_180 = 180;
  public static final int ROTATE_270 = 270;
  //</editor-fold> 
  //<editor-fold defaultstate="collapsed" desc="Popup menu">
  public static final int MASK_PIXEL = 1;
  public static final int MASK_COLUMN = 2;
  public static final int MASK_ROW = 4;
  public static final int MASK_ALL = 8;
  public static final int MASK_SELECTED = 16;
  public static final int MASK_MASK = 32;
  /**
   * Popup codes are bit flags: MASK_PIXEL through MASK_MASK (1..32) name the target, and MASK (64)
   * or UNMASK (128) the action, so Mask Column sends 2|64 = 66 and Unmask Row sends 4|128 = 132.
   * SHIFT_THL_ADJ (256) and SET_PIX_CFG (512) are sent alone.
   */
  public static final int MASK = (MASK_MASK << 1);
  public static final int UNMASK = (MASK << 1);
  public static final int SHIFT_THL_ADJ = (UNMASK << 1);
  public static final int SET_PIX_CFG = (SHIFT_THL_ADJ << 1);
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="Service frame enable">
  public static final int SRVFRAME_ENABLE_MASK = 1;
  /**
   * Bit flags read by setServiceFramesEnabled(int), one per Service Frames item. They differ from
   * the indices 0..6 that the service-frame items send when chosen.
   */
  public static final int SRVFRAME_ENABLE_TEST = 2;
  public static final int SRVFRAME_ENABLE_THL = 4;
  public static final int SRVFRAME_ENABLE_THH = 8;
  public static final int SRVFRAME_ENABLE_MODE = 16;
  public static final int SRVFRAME_ENABLE_GAIN = 32;
  //</editor-fold>
  public static final int CHIP_VISIBLE_DELAY = 2000; // in ms
  /**
   * Classpath resource paths, read by loadResourceImages into the static arrow images.
   */
  public static final String LEFT_ARROW_IMAGE = "/resources/aleft.png";
  public static final String RIGHT_ARROW_IMAGE = "/resources/aright.png";
  /**
   * Selectors for updateTrackbar and getNewValueFromRangeEdit; any value other than MAX_RANGE is
   * handled as the min side.
   */
  private static final int MAX_RANGE = 0;
  private static final int MIN_RANGE = 1;
  /**
   * Preferred width of the info table's value column as first built; the two-argument
   * setFrameInfoSelections restores it when no means are shown.
   */
  private int mDefaultFrameInfoValueColumnWith = 0;
  private JMenuBar mMenuBar = new JMenuBar();
  /**
   * Formats and parses the level fields, the time label and double info values.
   */
  private ExponentialFormat mExpFormat = new ExponentialFormat(5,5);
  /**
   * Frame spinner model starting at value 1 with bounds 1..1; setFrameCount raises the maximum,
   * and its getNextValue/getPreviousValue returning null past the bounds drive the arrow buttons.
   */
  private SpinnerNumberModel mFrameModel = new SpinnerNumberModel(1,1,1,1);
  /**
   * Slider models with a fixed integer range 0..1000 and zero extent; a level maps onto them
   * linearly over mMinVal..mMaxVal, so slider resolution is one thousandth of that span.
   */
  private DefaultBoundedRangeModel mMinRangeModel = new DefaultBoundedRangeModel(0,0,0,1000);
  private DefaultBoundedRangeModel mMaxRangeModel = new DefaultBoundedRangeModel(0,0,0,1000);
  private DefaultComboBoxModel mFilterChainModel = new DefaultComboBoxModel();
  /**
   * Scale shared by both sliders: the values that slider positions 0 and 1000 stand for.
   * setMinRange and setMaxRange both overwrite it.
   */
  private double mMaxVal = 1.0;
  private double mMinVal = 0.0;
  /**
   * Current min and max levels as doubles; the text fields and observers use these, while the
   * sliders only approximate them at their 0..1000 resolution.
   */
  private double mMinRangeVal = 0.0;
  private double mMaxRangeVal = 0.0;
  private FrameInfoTableModel mFrameInfoModel = new FrameInfoTableModel();
  /**
   * Lowered by updateTrackbar while it moves a slider by code, so the slider change listeners
   * return early instead of treating the move as user input and notifying observers.
   */
  private boolean mNotifyAboutSlidersChange = true;
  /**
   * Each Observable below is fed from a handler in addHandlers or a private on... method and
   * reached by subscribers only through its register method; this class only notifies or pauses
   * them.
   */
  private Observable<String> mCtrlUiUndockObservable = new Observable<String>();
  private Observable<String> mDacPanelUndockObservable = new Observable<String>();
  private Observable<Boolean> mDacPanelHideObservable = new Observable<Boolean>();
  private Observable<Boolean> mCtrlUiHideObservable = new Observable<Boolean>();
  /**
   * Receives the spinner value on each spinner change, including changes made through mFrameModel
   * by setFrameIndex and the arrow buttons, since JSpinner forwards its model's change events.
   */
  private Observable<Integer> mFrameObservable = new Observable<Integer>();
  private Observable<Double> mMinObservable = new Observable<Double>();
  private Observable<Double> mMaxObservable = new Observable<Double>();
  /**
   * Receives the spinner value from updateFrame, after pending min/max text has been applied.
   */
  private Observable<Integer> mUpdateButtonObservable = new Observable<Integer>();
  private Observable<Boolean> mUnderWarningObservable = new Observable<Boolean>();
  private Observable<Boolean> mOverWarningObservable = new Observable<Boolean>();
  private Observable<Integer> mColorMapObservable = new Observable<Integer>();
  private Observable<Boolean> mAutoUpdateObservable = new Observable<Boolean>();
  private Observable<Boolean> mAutoRangeObservable = new Observable<Boolean>();
  private Observable<Integer> mAutoRangeTypeObservable = new Observable<Integer>();
  private Observable<Boolean> mCountRateObservable = new Observable<Boolean>();
  private Observable<Integer> mMaxAutoUpdateObservable = new Observable<Integer>();
  private Observable<Integer> mRotateImageObservable = new Observable<Integer>();
  private Observable<Double> mSetSizeObservable = new Observable<Double>();
  private Observable<Integer> mPopupMenuObservable = new Observable<Integer>();
  /**
   * Notified with no argument when the right-click menu is cancelled instead of used.
   */
  private Observable<Object> mPopupMenuCancelObservable = new Observable<Object>();
  private Observable<Integer> mServiceFramesObservable = new Observable<Integer>();
  private Observable<Boolean> mHistogramObservable = new Observable<Boolean>();
  private Observable<String> mSavePictureObservable = new Observable<String>();
  private Observable<Object> mFilterChainOpened = new Observable<Object>();
  private Observable<Integer> mFilterChainChanged = new Observable<Integer>();
  private Observable<String> mLoadPictureObservable = new Observable<String>();
  private Observable<Object> mDoAutoAspectRatio = new Observable<Object>();
  private boolean mCtrlUiHidden = false;
  private boolean mDacpanelHidden = false;
  private DevViewInterface mCtrlUiView = null;
  private DevViewInterface mDacPanelView = null;
  /**
   * Static so the arrow images are read once for all instances; a field stays null if reading
   * throws IOException.
   */
  public static Image mLeftArrowImg = null;
  public static Image mRightArrowImg = null;
  /**
   * Last accepted answers of the two count dialogs, offered as their defaults next time.
   */
  private int mShiftThlValue = 1;
  private int mMaskPixelsCountingValue = 1;
  /**
   * When false, showPopup returns at once; set through setFramePopupEnabled.
   */
  private boolean mFramePopupMenuEnabled = true;
  /**
   * True while the matching level field has focus; setMin and setMax then leave its text alone so
   * typing is not overwritten.
   */
  private boolean mEditMaxFocused = false;
  private boolean mEditMinFocused = false;

  /** Creates GUI */
  public PreviewView() {
    // Must run before initComponents, which wraps the arrow images into the step buttons' icons.
    loadResourceImages(); 
    mFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mFrame.setResizable(true);
    initComponents();
    createMenus();
    // pack follows createMenus so the computed size includes the menu bar, and centring follows
    // pack so it uses the final size.
    mFrame.pack();
    mFrame.setLocationRelativeTo(null);
    // Handlers attach after initComponents because the dock frames they listen to are only created
    // there.
    addHandlers();
    // componentResized then keeps the window at least as large as the main panel's minimum size.
    mFrame.addComponentListener(this);
    // Frame controls start disabled; setFrameCount enables the spinner and Update once a positive
    // count arrives, and setFrameButtonsEnabledState manages the arrows.
    jBtnUpdate.setEnabled(false);
    jSpnFrame.setEnabled(false);
    jBtnPreviousFrame.setEnabled(false);
    jBtnNextFrame.setEnabled(false);
  }
  
  protected JPanel getMainPanel(){
    return(jPnlMainPanel);
  }
  
  protected JMenuBar getMainMenuBar(){
    return(mMenuBar);
  }
  
  //<editor-fold defaultstate="collapsed" desc="Set view style and relayout GUI">
  @Override public void setViewStyle( int viewStyle ){
    // The style is passed on to each docked view that is set, before layoutGUI rebuilds the window
    // around them.
    super.setViewStyle(viewStyle);
    if (mCtrlUiView != null) {
      mCtrlUiView.setViewStyle(viewStyle);
    } //if
    if (mDacPanelView != null) {
      mDacPanelView.setViewStyle(viewStyle);
    } //if
    layoutGUI();
  } //setViewStyle  
  
  public void reLayout() {
    // Public way to rebuild the layout, needed after setCtrlUI or setDacPanel, which only swap
    // panel references.
    layoutGUI();
    mFrame.repaint();
  } //reLayout
  //</editor-fold>
   
  //<editor-fold defaultstate="collapsed" desc="Functions for GUI extension (handlers, additional widgets,...)">
  /** Display popoup menu at current cursor position */
  public void showPopup( boolean selectionOn ) {
    if (!mFramePopupMenuEnabled) return;
    // Mask Selected and Unmask Selected are enabled only when the caller reports an active
    // selection; the menu opens at the mouse position inside the currently selected picture, and
    // not at all if that picture is missing.
    jMitPopMaskSelected.setEnabled(selectionOn);
    jMitPopUnMaskSelected.setEnabled(selectionOn);
    JMpxPicture picture = jPicPicture.getPicture(jPicPicture.getSelectedPicture());
    if (picture != null) {
      jPopFrameMenu.show(picture,picture.getMousePosition().x,picture.getMousePosition().y);
    } //if
  } //showPopup
  
  public int getMaskPixelCount () {
    // Cancelling gives null, which Integer.valueOf rejects with an exception; that, other
    // non-numbers and negatives all return -1 and keep the old default. Example: typing 10 returns
    // 10 and makes 10 the next default; 0 is accepted.
    String value = JOptionPane.showInputDialog(null,"Mask pixels which counts more than:",mMaskPixelsCountingValue);
    try {
      int val = Integer.valueOf(value);
      if (val < 0) return(-1);
      else        mMaskPixelsCountingValue = val;
      return(val);
    } catch(Exception ex) {return(-1);}
  } //getMaskPixelCount
  
  public int getShiftTHLCount () {
    // Same contract as getMaskPixelCount, with its own remembered default in mShiftThlValue.
    String value = JOptionPane.showInputDialog(null,"Shift THL adj. (or mask if shift is not possible) for pixels counting more than:",mShiftThlValue);
    try {
      int val = Integer.valueOf(value);
      if (val < 0) return(-1);
      else        mShiftThlValue = val;
      return(val);
    } catch(Exception ex) {return(-1);}    
  } //getShiftTHLCount
  
  public void showChipNumbers(int index) {
    // Shows chip numbers on one picture and schedules a task on a new java.util.Timer that hides
    // them after CHIP_VISIBLE_DELAY ms; an index with no picture does nothing.
    final JMpxPicture picture = jPicPicture.getPicture(index);
    if (picture == null) return;
    picture.setChipNumberVisible(true);
    new Timer().schedule(new TimerTask(){
      public void run() {
        picture.setChipNumberVisible(false);
      } //run
    }, CHIP_VISIBLE_DELAY);
  } //showChipNumbers
  
  public void setAutoStart(boolean value) {
    jMitAutoStart.setSelected(value);
  } //setAutoStart
  
  public boolean getAutoStart() {
    return(jMitAutoStart.isSelected());
  } //getAutoStart
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="(Dock) panel methodes (detatch,attach,setView,...)">
  public void setCtrlUI( DevViewInterface view ){
    mCtrlUiView = view;
    if( view != null ) view.setViewStyle(mViewStyle);
    // Only the panel reference and title change here; the new panel appears at the next layoutGUI,
    // for example through reLayout or setViewStyle. Passing null drops the control panel from the
    // next layout and clears the title.
    jPnlCtrlUI = (view != null )? view.getViewPanel() : null;
    jPnlCtrlUIFrame.setTitle((view != null)? view.getViewTitle() : null);
  } //setCtrlUI
  
  public void setDacPanel( DevViewInterface view ){
    mDacPanelView = view;
    if( view != null ) view.setViewStyle(mViewStyle);
    // Same contract as setCtrlUI for the DAC panel; with a panel present, layoutGUI switches the
    // main panel to the layout that has an extra bottom row for it.
    jPnlDacPanel = (view != null )? view.getViewPanel() : null;
    jPnlDacFrame.setTitle((view != null) ? view.getViewTitle() : null);
  } //setDacPanel

  public JMpxPicturesPanelInterface getPictures(){
    // Callers get the panel itself, whose picture indices the per-index setters here address.
    return( jPicPicture );
  } //getPictures
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Warning setters and getters">
  public void setUnderWarning( boolean value ){
    // AbstractButton.setSelected fires no action event, so this does not notify
    // mUnderWarningObservable; only clicks do.
    jBtnUnderWarn.setSelected( value );
  } //setUnderWarning
  
  public void setOverWarning( boolean value ){
    jBtnOverWarn.setSelected( value );
  } //setOverWarning
  
  public boolean getUnderWarning( ){
    return( jBtnUnderWarn.isSelected() );
  } //getUnderWarning
  
  public boolean getOverWarning( ){
    return( jBtnOverWarn.isSelected() );
  } //getOverWarning
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Min/Max setters">
  public void setMin( double value ){
    // The level is stored, shown unless the field is being edited, and the slider follows.
    // updateTrackbar lowers mNotifyAboutSlidersChange, so the slider move does not notify min
    // observers; the pause on mMinObservable brackets the whole update.
    mMinObservable.pauseNotifications(true);
    mMinRangeVal = value;
    if( !mEditMinFocused ) {
      jEdtMinLevel.setText( mExpFormat.format(value) );
    } //if
    updateTrackbar( MIN_RANGE );
    mMinObservable.pauseNotifications(false);
  } //setMin

  public void setMax( double value ){
    // Mirror of setMin for the max level, field and slider.
    mMaxObservable.pauseNotifications(true);
    mMaxRangeVal = value;
    if( !mEditMaxFocused ) {
      jEdtMaxLevel.setText( mExpFormat.format(value) );
    } //if
    updateTrackbar( MAX_RANGE );
    mMaxObservable.pauseNotifications(false);
  } //setMax

  public void setMinRange( double min, double max ){
    // Both range setters write the one shared scale but refresh only their own slider, so after
    // setMinRange the max slider keeps its old position until updateTrackbar(MAX_RANGE) runs.
    // Example: scale 0..500 and min level 125 put the min slider at 250.
    mMinVal = min;
    mMaxVal = max;
    updateTrackbar( MIN_RANGE );
  } //setMinRange

  public void setMaxRange( double min, double max ){
    mMinVal = min;
    mMaxVal = max;
    updateTrackbar( MAX_RANGE );
  } //setMaxRange
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Frame setters and getters">
  public void setFrameCount( int count ){
    // A positive count enables the spinner and Update, and the spinner maximum becomes the count.
    // Example: count 5 with the spinner at 5 disables Next, because getNextValue returns null
    // above the maximum.
    jSpnFrame.setEnabled(count > 0);
    jBtnUpdate.setEnabled(count > 0);
    mFrameModel.setMaximum(count);
    setFrameButtonsEnabledState( );
  } //setFrameCount

  public void setFrameIndex( int index ){
    // SpinnerNumberModel fires only when the value changes, and the spinner forwards that to its
    // listener, so frame observers hear of a changed index.
    mFrameModel.setValue(index);
    setFrameButtonsEnabledState( );
  } //setFrameIndex

  public void setAutoUpdate( boolean enabled ){
    // setSelected fires no action event, so the red/black colouring done in the action listener is
    // repeated here, and auto-update observers are not notified.
    jChbAutoUpdate.setSelected(enabled);
    jChbAutoUpdate.setForeground(jChbAutoUpdate.isSelected() ? Color.black : Color.red);
  } //setAutoUpdate

  public boolean isAutoUpdate( ){
    return( jChbAutoUpdate.isSelected() );
  } //isAutoUpdate
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Range/Histogram setters and getters">
  public void setAutoRangeEnabled( boolean enabled ){
    // Programmatic setSelected fires no action event, so mAutoRangeObservable is not notified.
    jChbAutoRange.setSelected(enabled);
  } //setAutoRangeEnabled

  public void setCountRate( boolean enabled ){
    jChbCountRate.setSelected( enabled );
  } //setCountRate

  public void setAutoRangeType( int type ){
    // setSelectedIndex fires the combo's item listener when the index changes, so this also
    // notifies auto-range-type observers and checks Auto range, as a user choice would. Indices
    // follow strAutoRange.
    jCmbAutoRange.setSelectedIndex( type );
  } //setAutoRangeType

  public int getAutoRangeType( ){
    return( jCmbAutoRange.getSelectedIndex() );
  } //getAutoRangeType
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Whole panel image manipulation (selection, rotation, mirroring,...)">
  public void setAsyncUpdate( boolean async ){
    // The submenu is enabled here directly; user toggles reach the same setting through the
    // observer added in addHandlers.
    jMitAsyncUpdate.setSelected(async);
    jMenMaxAutoUpdates.setEnabled(async); // enable only if async mode is active
  } //setAsyncUpdate

  public boolean getAsycnUpdate(){
    return(jMitAsyncUpdate.isSelected());
  } //getAsyncUpdate

  public void setRotation( int index, int rot ){
    // Only 0..270 passes the guard; a value in that range other than the four constants matches no
    // case and leaves menu and rotation unchanged, though the picture is still refreshed.
    if( (rot < 0) || (rot > ROTATE_270) ) return;
    JMpxPicture picture = jPicPicture.getPicture( index );
    if( picture == null ) return;
    // Radio items are selected without firing their action listeners, so rotation observers are
    // not notified again.
    switch( rot ){
      case ROTATE_0:
        jMitRotate0.setSelected(true);
        picture.setRotation(0);
      break;

      case ROTATE_90:
        jMitRotate90.setSelected(true);
        picture.setRotation(90);
      break;

      case ROTATE_180:
        jMitRotate180.setSelected(true);
        picture.setRotation(180);
      break;

      case ROTATE_270:
        jMitRotate270.setSelected(true);
        picture.setRotation(270);
      break;
    } //switch
    picture.updatePicture();
  } //setRotation
  
  public void setRotation( int rot ){
    // Applies to every picture; the menu radio item is set once per picture to the same choice.
    for( int i = 0; i < jPicPicture.getPicturesCount(); i++ ){
      setRotation(i,rot);
    } //for i
  } //setRotation

  public void setMirrored( int index, boolean mirrored ) {
    JMpxPicture picture = jPicPicture.getPicture(index);
    if (picture == null) return;
    // Even the per-picture form sets the shared menu check, so the last call decides what the menu
    // shows.
    jMitMirrorImage.setSelected(mirrored);
    picture.setMirrored(mirrored);
    picture.updatePicture();
  } //setMirrored
  
  public void setMirrored( boolean mirrored ) {
    jMitMirrorImage.setSelected(mirrored);
    for( int i = 0; i < jPicPicture.getPicturesCount(); i++ ){
      setMirrored(i, mirrored);
    } //for i
  } //setMirrored
  
  public void setMaxUpdate( int update ) {
    // Out-of-range values are ignored. setSelected only moves the radio choice and fires no action
    // event, so mMaxAutoUpdateObservable is not notified.
    if( (update < UPDATE_1) || (update > UPDATE_UNLIMIT) ) return;
    switch( update ){
      case UPDATE_1:
        jMitUpdate1s.setSelected(true);
      break;

      case UPDATE_2:
        jMitUpdate2s.setSelected(true);
      break;

      case UPDATE_5:
        jMitUpdate5s.setSelected(true);
      break;

      case UPDATE_10:
        jMitUpdate10s.setSelected(true);
      break;

      case UPDATE_20:
        jMitUpdate20s.setSelected(true);
      break;

      case UPDATE_UNLIMIT:
        jMitUpdateUnlimit.setSelected(true);
      break;
    } //switch
  } //setMaxUpdate
  
  public void setInstantUpdate(boolean enabled) {
    jMitInstantUpdate.setSelected(enabled);
  } //setInstantUpdate
  
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Frame info panel (information, selections, ...)">
  public void setFrameInfoValue( int index, String value ){
    mFrameInfoModel.setStringValue(index,value);
  } //setFrameInfoValue

  public void setFrameInfoMouseCoords( Point coords ){
    // Index 0 of the info model holds the mouse position; example: pixel (0,0) is shown as (1,1).
    mFrameInfoModel.setPointValue(0,new Point(coords.x + 1, coords.y + 1)); //+1 because of 1 based indexing
  } //setFrameInfoMouseCoords

  public void setFrameInfoDoubleValue( int index, double value ){
    // Doubles are stored as text formatted by mExpFormat.
    mFrameInfoModel.setStringValue(index,mExpFormat.format(value));
  } //setFrameInfoDoubleValue

  public void setFrameInfoSelections( List<Rectangle> selections ){
    // Unlike the two-argument form, this leaves the value column width as it is.
    mFrameInfoModel.setSelections(selections, null);
  } //setFrameInfoSelections
  
  public void setFrameInfoSelections( List<Rectangle> selections, double[] means ){
    if(means != null){
      // Column 1 widens to 400 while per-selection means are shown and returns to the width
      // recorded in initComponents when means is null.
      jTblInfo.getColumnModel().getColumn(1).setPreferredWidth(400);
    } //if
    else {
      jTblInfo.getColumnModel().getColumn(1).setPreferredWidth(mDefaultFrameInfoValueColumnWith);
    } //else
    mFrameInfoModel.setSelections(selections, means);
  } //setFrameInfoSelections
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Other GUI update methods">
  public void setServiceFramesEnabled( int enabled ){
    // A set bit enables its item and a clear bit disables it; None is not touched, so it stays
    // available. Example: 36 = THL(4)|GAIN(32) enables THL Adj. and Gain Mode and disables the
    // other four.
    jMitMaskBits.setEnabled((enabled & SRVFRAME_ENABLE_MASK) > 0);
    jMitTestBits.setEnabled((enabled & SRVFRAME_ENABLE_TEST) > 0);
    jMitThlAdj.setEnabled((enabled & SRVFRAME_ENABLE_THL) > 0);
    jMitThhAdj.setEnabled((enabled & SRVFRAME_ENABLE_THH) > 0);
    jMitMode.setEnabled((enabled & SRVFRAME_ENABLE_MODE) > 0);
    jMitGainMode.setEnabled((enabled & SRVFRAME_ENABLE_GAIN) > 0);
  } //setServiceFramesEnabled

  public void setCtrlUiMenuBar( JMenuBar menubar ){
    // null empties the panel; a non-null bar is appended to whatever the panel already holds.
    // revalidate and repaint show the change at once.
    if( menubar == null ){
      jPnlCtrlUIMenu.removeAll();
    } //if
    else{
      jPnlCtrlUIMenu.add(menubar);
    } //else
    jPnlCtrlUIMenu.revalidate();
    mFrame.repaint();
  } //setCtrlUiMenuBar

  public void setDacPanelMenuBar( JMenuBar menubar ){
    // to-do, at moment does nothing
  } //setDacPanelomenuBar    

  public Dimension getPictureSize( int index ){
    JMpxPicture picture = jPicPicture.getPicture(index);
    // Gives 0x0 rather than null when the index has no picture.
    if( picture == null ) return( new Dimension(0,0) );
    return( picture.getPicureSize() );
  } //getPictureSize

  public void setGridVisible( int index, boolean visible ){
    JMpxPicture picture = jPicPicture.getPicture(index);
    if( picture == null ){ return; }
    picture.setGridVisible( visible );
  } //setGridVisible
  
  public void setGridVisible( boolean visible ){
    // Sets the menu check, then each picture; the per-index form leaves the check alone.
    jMitShowGrid.setSelected(visible);
    for( int i = 0; i < jPicPicture.getPicturesCount(); i++ ){
      setGridVisible(i,visible);
    } //for i
  } //setGridVisible
  
  public void setInterpolation( int index, boolean on ){
    JMpxPicture picture = jPicPicture.getPicture(index);
    if( picture == null ) return;
    picture.setInterpolation( on );
  } //setInterpolation

  public void setInterpolation( boolean on ){
    // Unlike setGridVisible, the Interpolate Image menu check is not updated here.
    for( int i = 0; i < jPicPicture.getPicturesCount(); i++ ){
      setInterpolation(i,on);
    } //for i
  } //setInterpolation

  public void setZoom( int index, double zoom ){
    JMpxPicture picture = jPicPicture.getPicture(index);
    if( picture == null ) return;
    picture.setZoom( zoom );
  } //setZoom

  public void setLoadRange( boolean load ){
    jMitLoadFrameRange.setSelected( load );
  } //setLoadRange

  public void setSaveRange( boolean save ){
    jMitSaveFrameRange.setSelected( save );
  } //setSaveRange
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Setters for other attributes and stats">
  public void setTime( double value ){
    jLblTimeLabel.setText("Time: " + mExpFormat.format( value ) + " s");
  } //setTime

  public void setHistogramData(double from, double to, double[] data ){
    // Auto-repaint is off while the plot is cleared and its x range set, and back on before the
    // single line is added. The bin width is the range over the bin count: 0 to 100 with 50 values
    // gives step 2. Null data uses divisor 1 and a point count of 0.
    jPnlHistogram.setAutoRepaint(false);
    jPnlHistogram.clearAllLayers();
    jPnlHistogram.setRangeX(from,to);
    jPnlHistogram.setAutoRepaint(true);
    double step = (to - from)/((data != null)? data.length: 1);
    jPnlHistogram.addLine(from,step,(data != null)? data.length: 0,data,0);
  } //setHistogramData

  public void setHistogramEnabled( boolean enabled ){
    jChbHistogram.setSelected( enabled );
  } //setHistogramEnabled

  public void setFilterChains( List<String> filterChains ){
    // The rebuild runs between pauseNotifications(true) and (false) on mFilterChainChanged, the
    // observable that the combo's own observer forwards to.
    mFilterChainChanged.pauseNotifications(true);
    // The previous selection is kept by name; if it is missing from the new list, index 0 is
    // selected. An empty list leaves nothing selected.
    String selected = (String)jCmbFilterChain.getSelectedItem();
    mFilterChainModel.removeAllElements();
    int index = 0;
    for( int i = 0; i < filterChains.size(); i++ ){
      String chain = filterChains.get(i);
      mFilterChainModel.addElement(chain);
      // If a name occurs twice the later match wins; when nothing was selected, selected is null,
      // equals never matches and index 0 is used. Example: old choice B and new list [A, B, C]
      // select index 1.
      if( chain.equals(selected) ) index = i;
    } //for i
    if( mFilterChainModel.getSize() > 0 ) jCmbFilterChain.setSelectedIndex(index);
    mFilterChainChanged.pauseNotifications(false);
  } //setFilterChains

  public void setFilerChainIndex( int index ){
    // Valid indices are 0..size-1; an empty model rejects every index because the upper bound
    // becomes -1.
    if( (index < 0) || (index > (mFilterChainModel.getSize() - 1) ) ) return;
    mFilterChainChanged.pauseNotifications(true);
    jCmbFilterChain.setSelectedIndex(index);
    mFilterChainChanged.pauseNotifications(false);
  } //setFilerChainIndex
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Other getters">
  public boolean getInterpolation( ){
    // Reports the setting of picture 0 only, and false when there is no picture.
    JMpxPicture picture = jPicPicture.getPicture(0);
    if( picture == null ) return( false );
    return( picture.getInterpolation() );
  } //getInterpolation

  public boolean isGridVisible( ){
    return( jMitShowGrid.isSelected() );
  } //isGridVisible
  
  public void setIgnoreMaskedPixels( boolean ignore ){
    jMitIgnoreMaskedPix.setSelected( ignore );
  } //setIgnoreMaskedPixels

  public void setColorMap( int index ){
    // setSelectedIndex fires the item listener when the index changes, so colour-map observers are
    // notified as for a user choice.
    jCmbColorMap.setSelectedIndex( index );
  } //setColorMap
  
  public void setServiceFramesEnabled( boolean enabled ){
    // Enables or disables the whole Service Frames menu, apart from the per-item bits of the int
    // overload.
    jMenServiceFrames.setEnabled( enabled );
  } //setServiceFramesEnabled
  
  public void setChipsEnabled( boolean enabled ){
    jMitShowChips.setEnabled( enabled );
  } //setChipsEnabled
  
  public void setCtrlUiHidden(boolean hidden) {
    // Unlike the hide button, this neither relayouts nor notifies hide observers.
    mCtrlUiHidden = hidden;
    jPnlCtrlUIFrame.setContentVisible(!mCtrlUiHidden);    
  } //setCtrlUiHidden
  
  public void setDacPanelHidden(boolean hidden) {
    mDacpanelHidden = hidden;
    jPnlDacFrame.setContentVisible(!mDacpanelHidden);
  } //setDacPanelHidden
  
  public boolean getCtrlUiHidden() {
    return(mCtrlUiHidden);
  } //getCtrlUiHidden

  public boolean getDacPanelHidden() {
    return(mDacpanelHidden);
  } //getDacPanelHidden
  
  public boolean getAutoAspectRatio() {
    return(jMitAutoAspectRatio.isSelected());
  } //getAutoAspectRatio
  
  public void setAutoAspectRatio(boolean value) {
    jMitAutoAspectRatio.setSelected(value);
  } //setAutoAspectRatio
  
  public boolean isFrameVisible() {
    return(mFrame.isVisible());
  } //isFrameVisible
  
  public void setFramePopupEnabled(boolean enabled) {
    mFramePopupMenuEnabled = enabled;
  } //setFramePopupEnabled
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Dock panel GUI changes">
  //<editor-fold defaultstate="collapsed" desc="hide panel">
  /** Hide/show ctrlUI panel and differently layout GUI */
  private void onCtrlUiPanelHideButtonClicked(){
    // Toggles, then relayouts, because with a docked control panel layoutGUI picks between two
    // parameter arrangements by its visibility. Observers receive the new visible state, true when
    // shown.
    mCtrlUiHidden = !mCtrlUiHidden;
    jPnlCtrlUIFrame.setContentVisible(!mCtrlUiHidden);
    layoutGUI();
    mCtrlUiHideObservable.notifyObservers( !mCtrlUiHidden );
  } //onCtrlUiPanelHideButtonClicked

  /** Hide/show dac panel and differently layout GUI */
  private void onDacPanelHideButtonClicked(){
    // The DAC panel only needs revalidation: its place in layoutGUI does not depend on visibility.
    // The aspect-ratio notice is queued with invokeLater and sent only when Auto Aspect Ratio is
    // checked.
    mDacpanelHidden = !mDacpanelHidden;
    jPnlDacFrame.setContentVisible(!mDacpanelHidden);
    jPnlMainPanel.revalidate();
    jPnlMainPanel.repaint();
    mDacPanelHideObservable.notifyObservers( !mDacpanelHidden );
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        if (jMitAutoAspectRatio.isSelected()) {
          mDoAutoAspectRatio.notifyObservers();
        } //if
      } //run
    });    
  } //onDacPanelHideButtonClicked
  //</editor-fold>

  /** Autorange was changed update window */
  private void onAutoRangeTypeChanged(){
    // Choosing a type also checks Auto range; that setSelected fires no action event, so
    // auto-range observers hear only the type.
    mAutoRangeTypeObservable.notifyObservers( new Integer( jCmbAutoRange.getSelectedIndex() ) );
    setAutoRangeEnabled(true);
  } //onAutoRangeTypeChanged

  private void onUpdateButtonClicked(){
    // The arrow buttons are refreshed before updateFrame applies pending levels and sends the
    // update notice.
    setFrameButtonsEnabledState( );
    updateFrame();
  } //onUpdateButtonClicked

  private void onNextFrameButtonClicked(){
    // getNextValue is null at the maximum, so the click does nothing there. Setting the value
    // fires the spinner listener, so frame observers are told before updateFrame sends the update
    // notice.
    if( mFrameModel.getNextValue() == null ) return;
    mFrameModel.setValue(mFrameModel.getNextValue());
    setFrameButtonsEnabledState( );
    updateFrame();
  } //onNextFrameButtonClicked

  private void onPreviousFrameButtonClicked(){
    // Mirror of the Next handler; nothing happens at the minimum of 1.
    if( mFrameModel.getPreviousValue() == null ) return;
    mFrameModel.setValue(mFrameModel.getPreviousValue());
    setFrameButtonsEnabledState( );
    updateFrame();
  } //onPreviousFrameButtonClicked

  private void onMinRangeTrackBarChange(){
    // Skipped while updateTrackbar moves the slider. A user move turns the position into a level,
    // stores it, writes it to the field and notifies. Example: scale 0..500 and position 250 give
    // 125.
    if( !mNotifyAboutSlidersChange ) return;
    double value = convertSliderValToValue( mMinRangeModel );
    mMinRangeVal = value;
    jEdtMinLevel.setText(mExpFormat.format(value));
    mMinObservable.notifyObservers( new Double(value) );
  } //onMinRangeTrackBarChange

  private void onMaxRangeTrackBarChange(){
    if(!mNotifyAboutSlidersChange)return;
    double value = convertSliderValToValue( mMaxRangeModel );
    mMaxRangeVal = value;
    jEdtMaxLevel.setText(mExpFormat.format(value));
    mMaxObservable.notifyObservers( new Double(value) );
  } //onMaxRangeTrackBarChange

  private void onMinEditTextChange(){
    // Only text that parses to a value different from the stored level moves the slider and
    // notifies; bad or unchanged text does nothing.
    if( getNewValueFromRangeEdit(MIN_RANGE) ) {
      updateTrackbar(MIN_RANGE);
      mMinObservable.notifyObservers(new Double(mMinRangeVal));
    } //if
  } //onMinEditTextChange

  private void onMaxEditTextChange(){
    if( getNewValueFromRangeEdit(MAX_RANGE) ) {
      updateTrackbar(MAX_RANGE);
      mMaxObservable.notifyObservers(new Double(mMaxRangeVal));
    } //if
  } //onMaxEditTextChange
  
  private void onLoadPicture() {
    // A null file name from the dialog notifies nothing; otherwise observers receive the chosen
    // path.
    String fileName = OpenSaveFileDialog.showDialog(true,jPnlMainPanel,"Load picture",OpenSaveFileDialog.ASCII_MATRIX);
    if (fileName != null) {
      mLoadPictureObservable.notifyObservers(fileName);
    } // if
  } //onLoadPicture
  
  private void onSavePicture() {
    String fileName = OpenSaveFileDialog.showDialog(false,jPnlMainPanel,"Save picture",OpenSaveFileDialog.IMAGE_ASCII_FILES);
    if (fileName != null) {
      mSavePictureObservable.notifyObservers(fileName);
    } //if
  } //onSavePicture

 /**
  * For callback type 0 the plot's x range becomes the levels: Auto range is unchecked and its
  * observers told, since setSelected alone would not notify them, then x becomes the min and y the
  * max level, sliders and fields follow, and min then max observers are notified. Other types are
  * ignored.
  */
 class HistogramCallback implements Plot2DInterface{
   public void callback(int type){
     if (type == 0) {
       setAutoRangeEnabled(false);
       mAutoRangeObservable.notifyObservers(jChbAutoRange.isSelected());
       cz.renvelin.pixelman.shared.plot2D.Point range = jPnlHistogram.getRangeX();
       mMinRangeVal = range.x;
       mMaxRangeVal = range.y;
       updateTrackbar(MIN_RANGE);
       updateTrackbar(MAX_RANGE);
       jEdtMinLevel.setText( mExpFormat.format(mMinRangeVal) );
       jEdtMaxLevel.setText( mExpFormat.format(mMaxRangeVal) );
       mMinObservable.notifyObservers(new Double(mMinRangeVal));
       mMaxObservable.notifyObservers(new Double(mMaxRangeVal));
     } //if
   } //callback
 } //HistogramCallback

  /**
   * Wires each widget to its observable or private handler; it relies on the widgets from the
   * field initializers and on the dock frames built in initComponents.
   */
  private void addHandlers(){
    jPnlCtrlUIFrame.addUndockButtonActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mCtrlUiUndockObservable.notifyObservers();
      } //actionPerformed
    });

    jPnlDacFrame.addUndockButtonActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mDacPanelUndockObservable.notifyObservers();
      } //actionPerformed
    });

    jPnlCtrlUIFrame.addHideButtonActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        onCtrlUiPanelHideButtonClicked();
      } //actionPerformed
    });

    jPnlDacFrame.addHideButtonActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        onDacPanelHideButtonClicked();
      } //actionPerformed
    });

    jCmbAutoRange.addItemListener(new ItemListener(){
      public void itemStateChanged( ItemEvent e ){
        onAutoRangeTypeChanged( );
      } //itemStateChanged
    });

    // The value is an Integer because the spinner model was built from int arguments.
    jSpnFrame.addChangeListener(new ChangeListener(){
      public void stateChanged( ChangeEvent e ){
        mFrameObservable.notifyObservers((Integer)jSpnFrame.getValue());
      }
    });

    jCmbColorMap.addItemListener(new ItemListener(){
      public void itemStateChanged( ItemEvent e ){
        mColorMapObservable.notifyObservers( new Integer(jCmbColorMap.getSelectedIndex()) );
      } //itemStateChanged
    });

    // The filter-chain combo reports an Integer through its own observer, which is forwarded
    // unchanged.
    jCmbFilterChain.addObserver(new Observer<Integer>(){
      public void update( Observable<Integer> observable, Integer arg ){
        mFilterChainChanged.notifyObservers( arg );
      } //update
    });

    // Notified as the drop-down list is about to appear, before the user can pick.
    jCmbFilterChain.addPopupMenuListener(new PopupMenuListener(){
      public void popupMenuWillBecomeInvisible( PopupMenuEvent e ){ }
      public void popupMenuCanceled( PopupMenuEvent e ){ }
      public void popupMenuWillBecomeVisible( PopupMenuEvent e ){
        mFilterChainOpened.notifyObservers( );
      } //popupMenuWillBecomeVisible
    });

    jBtnUpdate.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        onUpdateButtonClicked( );
      } //actionPerformed
    });

    jBtnUnderWarn.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mUnderWarningObservable.notifyObservers( new Boolean(jBtnUnderWarn.isSelected()) );
      } //actionPerformed
    });

    jBtnOverWarn.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mOverWarningObservable.notifyObservers( new Boolean(jBtnOverWarn.isSelected()) );
      } //actionPerformed
    });

    jBtnNextFrame.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        onNextFrameButtonClicked( );
      } //actionPerformed
    });

    jBtnPreviousFrame.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        onPreviousFrameButtonClicked( );
      } //actionPerformed
    });

    // Listeners sit on the models, not the sliders, so slider moves made by code also reach them;
    // mNotifyAboutSlidersChange filters those out.
    mMinRangeModel.addChangeListener(new ChangeListener(){
      public void stateChanged( ChangeEvent e ){
        onMinRangeTrackBarChange();
      }
    });

    mMaxRangeModel.addChangeListener(new ChangeListener(){
      public void stateChanged( ChangeEvent e ){
        onMaxRangeTrackBarChange();
      }
    });

    // Auto update off is drawn in red, on in black.
    jChbAutoUpdate.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mAutoUpdateObservable.notifyObservers( jChbAutoUpdate.isSelected() );
        jChbAutoUpdate.setForeground(jChbAutoUpdate.isSelected() ? Color.black : Color.red);
      } //actionPerformed
    });

    jChbAutoRange.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mAutoRangeObservable.notifyObservers( jChbAutoRange.isSelected() );
      } //actionPerformed
    });

    jChbCountRate.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mCountRateObservable.notifyObservers( jChbCountRate.isSelected() );
      } //actionPerformed
    });

    // Enter applies the text; with Instant Range Update checked every released key does, and text
    // that does not parse applies nothing.
    jEdtMinLevel.addKeyListener( new KeyAdapter() {
      @Override public void keyReleased(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER || jMitInstantUpdate.isSelected()) {
          onMinEditTextChange();
        }
      } //keyReleased
    });
    
    // Focusing a level field unchecks Auto range and tells its observers, and marks the field as
    // being edited so setMin leaves its text alone until focus leaves.
    jEdtMinLevel.addFocusListener(new FocusAdapter(){
      @Override public void focusGained(FocusEvent e) {
        jChbAutoRange.setSelected(false);
        mAutoRangeObservable.notifyObservers(jChbAutoRange.isSelected());        
        mEditMinFocused = true;
      } //focusGained
      @Override public void focusLost(FocusEvent e) {
        mEditMinFocused = false;
      } //focusLost
    });
    
    jEdtMaxLevel.addKeyListener( new KeyAdapter() {
      @Override public void keyReleased(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER || jMitInstantUpdate.isSelected()) {
          onMaxEditTextChange();
        } //if
      } //keyReleased
    });
    
    // Same focus rules as the min field, guarding setMax.
    jEdtMaxLevel.addFocusListener(new FocusAdapter(){
      @Override public void focusGained(FocusEvent e) {
        jChbAutoRange.setSelected(false);
        mAutoRangeObservable.notifyObservers(jChbAutoRange.isSelected());
        mEditMaxFocused = true;
      } //focusGained
      @Override public void focusLost(FocusEvent e) {
        mEditMaxFocused = false;
      } //focusLost
    });
    
    jChbHistogram.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        mHistogramObservable.notifyObservers( jChbHistogram.isSelected() );
      } //actionPerformed
    });

    // Menu rotation choices only notify observers; no picture is rotated here.
    jMitRotate0.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mRotateImageObservable.notifyObservers(new Integer(ROTATE_0));
      } //actionPerformed
    });
    
    jMitRotate90.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mRotateImageObservable.notifyObservers(new Integer(ROTATE_90));
      } //actionPerformed
    });

    jMitRotate180.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mRotateImageObservable.notifyObservers(new Integer(ROTATE_180));
      } //actionPerformed
    });

    jMitRotate270.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mRotateImageObservable.notifyObservers(new Integer(ROTATE_270));
      } //actionPerformed
    });
        
    // Each rate item sends its UPDATE_* index.
    jMitUpdate1s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_1));
      } //actionPerformed
    });
    
    jMitUpdate2s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_2));
      } //actionPerformed
    });
    
    jMitUpdate5s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_5));
      } //actionPerformed
    });
    
    jMitUpdate10s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_10));
      } //actionPerformed
    });
    
    jMitUpdate20s.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_20));
      } //actionPerformed
    });
    
    jMitUpdateUnlimit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mMaxAutoUpdateObservable.notifyObservers(new Integer(UPDATE_UNLIMIT));
      } //actionPerformed
    });
    
    // Enables the rate submenu according to the Boolean the Asynchronous Update item reports.
    jMitAsyncUpdate.addObserver( new Observer<Boolean>(){
      public void update(Observable o, Boolean arg) {
        jMenMaxAutoUpdates.setEnabled(arg);
      } //update
    }); //addObserver
    
    // Size items send the zoom factor as a Double: 1, 2, 3, 4, 0.5, 0.25 or 0.125.
    jMitSize1.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(1.0));
      } //actionPerformed
    });
    
    jMitSize2.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(2.0));
      } //actionPerformed
    });
    
    jMitSize3.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(3.0));
      } //actionPerformed
    });
    
    jMitSize4.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(4.0));
      } //actionPerformed
    });
    
    jMitSize05.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(0.5));
      } //actionPerformed
    });
    
    jMitSize025.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(0.25));
      } //actionPerformed
    });
    
    jMitSize0125.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mSetSizeObservable.notifyObservers(new Double(0.125));
      } //actionPerformed
    });
    
    jMitSavePicture.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        onSavePicture();
      } //actionPerformed
    });

    jMitLoadPicture.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        onLoadPicture();
      } //actionPerformed
    });    
            
    // Only cancellation is reported here; a chosen item reports through its own action listener.
    jPopFrameMenu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
      public void popupMenuCanceled(PopupMenuEvent e) {
        mPopupMenuCancelObservable.notifyObservers();
      } //popupMenuCanceled
    });
    
    // Each mask and unmask item sends its target bit OR its action bit, e.g. Mask Pixel sends 1|64
    // = 65.
    jMitPopMaskPixel.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_PIXEL | MASK));
      } //actionPerformed
    });
    
    jMitPopMaskColumn.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_COLUMN | MASK));
      } //actionPerformed
    });

    jMitPopMaskRow.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_ROW | MASK));
      } //actionPerformed
    });
    
    jMitPopMaskAll.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_ALL | MASK));
      } //actionPerformed
    });
    
    jMitPopMaskSelected.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_SELECTED | MASK));
      } //actionPerformeds
    });

    jMitPopMask.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_MASK | MASK));
      } //actionPerformeds
    });

    jMitPopUnMaskPixel.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_PIXEL | UNMASK));
      } //actionPerformed
    });
    
    jMitPopUnMaskColumn.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_COLUMN | UNMASK));
      } //actionPerformed
    });
    
    jMitPopUnMaskRow.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_ROW | UNMASK));
      } //actionPerformed
    });
    
    jMitPopUnMaskAll.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_ALL | UNMASK));
      } //actionPerformed
    });
    
    jMitPopUnMaskSelected.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(MASK_SELECTED | UNMASK));
      } //actionPerformeds
    });
    
    // These two send their action code alone, with no target bit.
    jMitPopShiftThlAdj.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(SHIFT_THL_ADJ));
      } //actionPerformeds
    });

    jMitPopSetPixCfg.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mPopupMenuObservable.notifyObservers(new Integer(SET_PIX_CFG));
      } //actionPerformeds
    });

    // Service-frame choices send indices 0 (None) to 6 (Gain Mode) in menu order, not the
    // SRVFRAME_ENABLE_* bits.
    jMitNone.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(0));
      } //actionPerformed
    });

    jMitMaskBits.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(1));
      } //actionPerformed
    });
    
    jMitTestBits.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(2));
      } //actionPerformed
    });
    
    jMitThlAdj.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(3));
      } //actionPerformed
    });

    jMitThhAdj.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(4));
      } //actionPerformed
    });

    jMitMode.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(5));
      } //actionPerformed
    });

    jMitGainMode.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        mServiceFramesObservable.notifyObservers(new Integer(6));
      } //actionPerformed
    });    
    
  } //addHandlers

  private void loadResourceImages() {
    // Each image is read only while its static field is null, so later instances reuse it; an
    // IOException is swallowed and leaves the field null.
    try {
      if (mLeftArrowImg == null) {
        mLeftArrowImg = ImageIO.read(this.getClass().getResourceAsStream(LEFT_ARROW_IMAGE));
      } //if
      if (mRightArrowImg == null) {
        mRightArrowImg = ImageIO.read(this.getClass().getResourceAsStream(RIGHT_ARROW_IMAGE));
      } //if
    } catch (IOException ex) {}
  } //loadResourceImages
  
  private void setFrameButtonsEnabledState( ){
    // Each arrow is enabled only if one more step in its direction stays within the spinner
    // bounds.
    jBtnNextFrame.setEnabled( mFrameModel.getNextValue() != null );
    jBtnPreviousFrame.setEnabled( mFrameModel.getPreviousValue() != null );
  } //setFrameButtonsEnabledState

  private double convertSliderValToValue(DefaultBoundedRangeModel model){
    // Linear map from slider position 0..maximum to mMinVal..mMaxVal; the product is already a
    // double before dividing, so no integer truncation occurs. Example: scale 10..110 and position
    // 500 of 1000 give 100*500/1000+10 = 60.
    return( (mMaxVal - mMinVal) * model.getValue() / model.getMaximum() + mMinVal );
  } //convertSliderValToValue

  private int convertValueToSliderVal( DefaultBoundedRangeModel model, double value ){
    // Inverse map, truncated toward zero by the int cast. Example: scale 10..110 and level 60 give
    // 50*1000/100 = 500. Results outside 0..1000 are clamped by DefaultBoundedRangeModel when the
    // slider is set.
    return( (int)((value - mMinVal) * model.getMaximum() / ( mMaxVal - mMinVal )) );
  } //convertValueToSliderVal

  private boolean getNewValueFromRangeEdit( int rangeSelection ) {
    // Reads the chosen field. It trims only if a space is present and writes the trimmed text
    // back, e.g. " 12 " becomes "12". It returns true and stores the level only when the text
    // parses and differs exactly from the stored level.
    String strVal = (rangeSelection == MAX_RANGE) ? jEdtMaxLevel.getText() : jEdtMinLevel.getText();
    // trim surrounding spaces
    if (strVal.contains(" ")) {
      strVal = strVal.trim();
      if (rangeSelection == MAX_RANGE) {
        jEdtMaxLevel.setText(strVal);
      } //if
      else {
        jEdtMinLevel.setText(strVal);
      } //else
    } //if
    double value;
    try {
      value = mExpFormat.parse(strVal).doubleValue();
    } // try
    catch (ParseException ex) {return (false);}
    if( rangeSelection == MAX_RANGE ){
      if( value == mMaxRangeVal ) return( false );
      mMaxRangeVal = value;
    } //if
    else{
      if( value == mMinRangeVal ) return( false );
      mMinRangeVal = value;
    } //else
    return( true );
  } //getNewValueFromRangeEdit

  private void updateTrackbar( int rangeSelection ){
    // The flag is lowered only around the slider move, so the listener ignores it. Afterwards both
    // level labels turn red when min and max levels are exactly equal, black otherwise.
    mNotifyAboutSlidersChange = false;
    if( rangeSelection == MAX_RANGE ){
      int val = convertValueToSliderVal(mMaxRangeModel, mMaxRangeVal);
      jSldMax.setValue(val);
    } //if
    else{
      int val = convertValueToSliderVal(mMinRangeModel, mMinRangeVal);
      jSldMin.setValue(val);
    } //else
    mNotifyAboutSlidersChange = true;
    jLblMinLevel.setForeground(((mMinRangeVal == mMaxRangeVal)) ? Color.red : Color.black);
    jLblMaxLevel.setForeground(((mMinRangeVal == mMaxRangeVal)) ? Color.red : Color.black);
  } //updateTrackbar

  private void updateFrame( ){
    // Pending text in both level fields is applied first, max then min, each notifying only if its
    // value changed, so a typed but unconfirmed level is used before the update notice goes out.
    onMaxEditTextChange();
    onMinEditTextChange();
    mUpdateButtonObservable.notifyObservers((Integer)jSpnFrame.getValue());
  } //updateFrame
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Method for event/data observers registration">
  public void registerMenuAutoStartObserver( Observer<Boolean> o ){
    jMitAutoStart.addObserver( o );
  } //registerMenuAutoStartObserver

  public void registerUndockObserver( Observer<String> o ){
    mCtrlUiUndockObservable.addObserver(o);
  } //registerUndockObserver

  public void registerDacPanelUndockObserver( Observer<String> o ){
    mDacPanelUndockObservable.addObserver(o);
  } //registerDacPanelUndockObserver

  public void registerFrameObserver( Observer<Integer> o ){
    mFrameObservable.addObserver(o);
  } //registerFrameObserver

  public void registerMinRangeObserver( Observer<Double> o ){
    mMinObservable.addObserver(o);
  } //registerMinRangeObserver

  public void registerMaxRangeObserver( Observer<Double> o ){
    mMaxObservable.addObserver(o);
  } //registerMaxRangeObserver

  public void registerUpdateButtonObserver( Observer<Integer> o ){
    mUpdateButtonObservable.addObserver(o);
  } //registerUpdateButtonObserver

  public void registerUnderWarningObserver( Observer<Boolean> o ){
    mUnderWarningObservable.addObserver(o);
  } //registerUnderWarningObserver

  public void registerOverWarningObserver( Observer<Boolean> o ){
    mOverWarningObservable.addObserver(o);
  } //registerOverWarningObserver

  public void registerColorMapObserver( Observer<Integer> o ){
    mColorMapObservable.addObserver(o);
  } //registerColorMapObserver

  public void registerAutoUpdateSelectedObserver( Observer<Boolean> o ){
    mAutoUpdateObservable.addObserver(o);
  } //registerAutoUpdateSelectedObserver

  public void registerAutoRangeSelectedObserver( Observer<Boolean> o ){
    mAutoRangeObservable.addObserver(o);
  } //registerAutoRangeSelectedObserver

  public void registerCountRateObserver( Observer<Boolean> o ){
    mCountRateObservable.addObserver(o);
  } //registerCountRateObserver

  public void registerAutoRangeTypeObserver( Observer<Integer> o ){
    mAutoRangeTypeObservable.addObserver(o);
  } //registerAutoRangeTypeObserver

  public void registerMenuSaveFrameRangeObserver( Observer<Boolean> o){
    jMitSaveFrameRange.addObserver(o);
  } //registerMenuSaveFrameRangeObserver

  public void registerMenuLoadFrameRange( Observer<Boolean> o){
    jMitLoadFrameRange.addObserver( o );
  } //registerMenuLoadFrameRange

  public void registerMenuInstantRangeUpdateObserver( Observer<Boolean> o ){
    jMitInstantUpdate.addObserver(o);
  } //registerMenuInstantRangeUpdateObserver

  public void registerMenuIgnoreMaskedPixObserver( Observer<Boolean> o ){
    jMitIgnoreMaskedPix.addObserver(o);
  } //registerMenuIgnoreMaskedPixObserver

  public void registerMenuAsyncUpdateObserver( Observer<Boolean> o ){
    jMitAsyncUpdate.addObserver(o);
  } //registerMenuAsyncUpdateObserver
  
  public void registerMenuPreferencesObserver( Observer<Object> o ){
    jMitPreferences.addObserver(o);
  } //registerMenuPreferencesObserver
  
  public void registerMenuMirrorImageObserver( Observer<Boolean> o ){
    jMitMirrorImage.addObserver(o);
  } //registerMenuMirrorImageObserver

  public void registerMenuEnsureRatioObserver( Observer<Object> o ) {
    jMitEnsureRatio.addObserver(o);
  } //registerMenuEnsureRatioObserver
  
  public void registerMenuInterpolateImageObserver( Observer<Boolean> o ) {
    jMitInterpolate.addObserver(o);
  } //registerMenuInterpolateImageObserver
  
  public void registerMenuShowGridObserver( Observer<Boolean> o ) {
    jMitShowGrid.addObserver(o);
  } //registerMenuShowGridObserver
  
  public void registerMenuShowChipsObserver( Observer<Object> o ) {
    jMitShowChips.addObserver(o);
  } //registerMenuShowChipsObserver
  
  public void registerMenuServiceFramesObserver( Observer<Integer> o ) {
    mServiceFramesObservable.addObserver(o);
  } //registerMenuServiceFramesObserver
  
  public void registerMenuMaxAutoUpdateObserver( Observer<Integer> o ) {
    mMaxAutoUpdateObservable.addObserver(o);
  } //registerMenuMaxAutoUpdateObserver
  
  public void registerPopUpMenuObserver( Observer<Integer> o ) {
    mPopupMenuObservable.addObserver(o);
  } //registerPopUpMenuObserver
  
  public void registerRotationObserver( Observer<Integer> o ) {
    mRotateImageObservable.addObserver(o);
  } //registerRotationObserver
  
  public void registerPopupMenuCancelation( Observer<Object> o ) {
    mPopupMenuCancelObservable.addObserver(o);
  } //registerPopupMenuCancelation
  
  public void registerFrameSizeObserver( Observer<Double> o ) {
    mSetSizeObservable.addObserver(o);
  } //registerFrameSizeObserver

  public void registerHistogramObserver( Observer<Boolean> o ){
    mHistogramObservable.addObserver(o);
  } //registerHistogramObserver

  public void registerSavePictureObserver( Observer<String> o ) {
    mSavePictureObservable.addObserver(o);
  } //registerSavePictureObserver
  
  public void registerLoadPictureObserver( Observer<String> o ) {
    // One observer receives both menu loads and files dropped on the pictures panel.
    mLoadPictureObservable.addObserver(o);
    jPicPicture.registerFileDropObserver(o);
  } //registerLoadPictureObserver
  
  public void registerFilterChainChangedObserver( Observer<Integer> o ){
    mFilterChainChanged.addObserver(o);
  } //registerFilterChainChangedObserver

  public void registerFilterChainOpenedObserver( Observer<Object> o ){
    mFilterChainOpened.addObserver(o);
  } //registerFilterChainOpenedObserver

  public void registerCtrlUiHideObserver( Observer<Boolean> o ){
    mCtrlUiHideObservable.addObserver(o);
  } //registerCtrlUiHideObserver
  
  public void registerDacPanelHideObserver( Observer<Boolean> o ){
    mDacPanelHideObservable.addObserver(o);
  } //registerDacPanelHideObserver

  public void registerDoAutoAspectRation( Observer<Object> o ) {
    mDoAutoAspectRatio.addObserver(o);
  } //registerDoAutoAspectRation
  //</editor-fold>
// <editor-fold defaultstate="collapsed" desc="GUI creation stuff">
private JMpxPicturesPanel jPicPicture = new JMpxPicturesPanel();
/**
 * Layouts swapped by layoutGUI: the three parameter-column layouts depend on the control panel's
 * state, and the four main-panel layouts on the view style and the DAC panel.
 */
private MigLayout mDefaultLayout;
private MigLayout mCtrlUIDockedLayout;
private MigLayout mCtrlUIDockedHiddenLayout;
private MigLayout mMainPanelDefaultLayout;
private MigLayout mMainPanelWithDacPanelLayout;
private MigLayout mMainPanelMinimal;
private MigLayout mMainPanelMinimalWithCtrlUi;
/**
 * Order matters: getAutoRangeType and setAutoRangeType work with positions in this list.
 */
private String strAutoRange[] = {"Min-Max","0.001 - 0.999 fractile","0.005 - 0.995 fractile","0.01 - 0.99 fractile","0.05 - 0.95 fractile","Smart"};
private JPanel jPnlMainPanel;
private JPanel jPnlPreview;
private JPanel jPnlParams;
private JPanel jPnlParams1;
private JPanel jPnlParams2;
private JPanel jPnlFrames;
private JPanel jPnlCtrlUI;
private JPanel jPnlCtrlUIMenu;
private JPanel jPnlDacPanel;
private JPanel jPnlDacPanelMenu;
private TitledPanel jPnlDacFrame;
private TitledPanel jPnlCtrlUIFrame;
private JLabel jLblFrame = new JLabel("Frame:");
/**
 * Shares mFrameModel, so the frame methods work on the model rather than on the spinner.
 */
private JSpinner jSpnFrame = new JSpinner( mFrameModel );
private JButton jBtnUpdate = new JButton("Update");
private JButton jBtnNextFrame = new JButton(">");
private JButton jBtnPreviousFrame = new JButton("<");
private JPanel jPnlMin;
private JLabel jLblMinLevel = new JLabel("Min Level:");
private JTextField jEdtMinLevel = new JTextField("");
private JToggleButton jBtnUnderWarn = new JToggleButton("Under w.");
private JCheckBox jChbLockMin = new JCheckBox("Lock");
/**
 * Built on the range models that the min/max change listeners observe.
 */
private JSlider jSldMin = new JSlider( mMinRangeModel );
private JPanel jPnlMax;
private JLabel jLblMaxLevel = new JLabel("Max Level:");
private JTextField jEdtMaxLevel = new JTextField("");
private JToggleButton jBtnOverWarn = new JToggleButton("Over w.");
private JCheckBox jChbLockMax = new JCheckBox("Lock");
private JSlider jSldMax = new JSlider( mMaxRangeModel );
private JPanel jPnlRange;
private JCheckBox jChbAutoRange = new JCheckBox("Auto range:");
private JComboBox jCmbAutoRange = new JComboBox( new DefaultComboBoxModel(strAutoRange) );
private JCheckBox jChbCountRate = new JCheckBox("Normalize");
private JLabel jLblTimeLabel = new JLabel("Time: -");
private JLabel jLblAcqTime   = new JLabel("-");
private JPanel jPnlHistogramPanel;
private JCheckBox jChbHistogram = new JCheckBox("Histogram:");
private cz.renvelin.pixelman.shared.plot2D.Plot2D jPnlHistogram;
private JPanel jPnlInfo;
private JPanel jPnlImageParams;
private JLabel jLblColorMap = new JLabel("Color map:");
/**
 * Entries come from ColorMap.COLOR_MAPS; the colour-map observable sends the selected position.
 */
private JComboBox jCmbColorMap = new JComboBox( new DefaultComboBoxModel(ColorMap.COLOR_MAPS) );
private JLabel jLblFilterChain = new JLabel("Filter chain:");
private ObservableJComboBox jCmbFilterChain = new ObservableJComboBox( mFilterChainModel );
private JCheckBox jChbAutoUpdate = new JCheckBox("Auto update preview");
/**
 * Backed by mFrameInfoModel, which the setFrameInfo methods fill.
 */
private JTable jTblInfo = new JTable(mFrameInfoModel);

// Menu
private JMenu jMenFile = new JMenu("File");
private JMenu jMenOptions = new JMenu("Options");
private JMenu jMenView = new JMenu("View");
private JMenu jMenServiceFrames = new JMenu("Service Frames");
/**
 * Observable menu items report to observers registered directly on them by the registerMenu
 * methods, not through fields of this class.
 */
private ObservableJMenuItem jMitLoadPicture = new ObservableJMenuItem("Load Picture...");
private ObservableJMenuItem jMitSavePicture = new ObservableJMenuItem("Save Picture...");
private ObservableJChbMenuItem jMitSaveFrameRange = new ObservableJChbMenuItem("Save Frame Range");
private ObservableJChbMenuItem jMitLoadFrameRange = new ObservableJChbMenuItem("Load Frame Range");
private ObservableJChbMenuItem jMitInstantUpdate = new ObservableJChbMenuItem("Instant Range Update");
private ObservableJChbMenuItem jMitIgnoreMaskedPix = new ObservableJChbMenuItem("Ignore Masked Pixels");
private ObservableJChbMenuItem jMitAsyncUpdate = new ObservableJChbMenuItem("Asynchronous Update");
private ObservableJChbMenuItem jMitAutoAspectRatio = new ObservableJChbMenuItem("Auto Aspect Ratio");
private ObservableJMenuItem<Object> jMitPreferences = new ObservableJMenuItem("Preferences...");
private JMenu jMenMaxAutoUpdates = new JMenu("Max Auto Updates");
private JRadioButtonMenuItem jMitUpdate1s = new JRadioButtonMenuItem("1 per Second");
private JRadioButtonMenuItem jMitUpdate2s = new JRadioButtonMenuItem("2 per Second");
private JRadioButtonMenuItem jMitUpdate5s = new JRadioButtonMenuItem("5 per Second");
private JRadioButtonMenuItem jMitUpdate10s = new JRadioButtonMenuItem("10 per Second");
private JRadioButtonMenuItem jMitUpdate20s = new JRadioButtonMenuItem("20 per Second");
private JRadioButtonMenuItem jMitUpdateUnlimit = new JRadioButtonMenuItem("Unlimited");
private ObservableJChbMenuItem jMitAutoStart = new ObservableJChbMenuItem("Autostart");
private ObservableJChbMenuItem jMitMirrorImage = new ObservableJChbMenuItem("Mirror Image");
private ObservableJMenuItem<Object> jMitEnsureRatio = new ObservableJMenuItem("Ensure Aspect Ratio");
private ObservableJChbMenuItem jMitInterpolate = new ObservableJChbMenuItem("Interpolate Image");
private ObservableJChbMenuItem jMitShowGrid = new ObservableJChbMenuItem("Show Grid");
private ObservableJMenuItem<Object> jMitShowChips = new ObservableJMenuItem("Show Chips Positions");
private JMenu jMenRotateImage = new JMenu("Rotate Image");
private JRadioButtonMenuItem jMitRotate0 = new JRadioButtonMenuItem("0");
private JRadioButtonMenuItem jMitRotate90 = new JRadioButtonMenuItem("90");
private JRadioButtonMenuItem jMitRotate180 = new JRadioButtonMenuItem("180");
private JRadioButtonMenuItem jMitRotate270 = new JRadioButtonMenuItem("270");
private JMenu jMenSetSize = new JMenu("Set Size");
private ObservableJMenuItem jMitSize1 = new ObservableJMenuItem("1x");
private ObservableJMenuItem jMitSize2 = new ObservableJMenuItem("2x");
private ObservableJMenuItem jMitSize3 = new ObservableJMenuItem("3x");
private ObservableJMenuItem jMitSize4 = new ObservableJMenuItem("4x");
private ObservableJMenuItem jMitSize05 = new ObservableJMenuItem("0.5x");
private ObservableJMenuItem jMitSize025 = new ObservableJMenuItem("0.25x");
private ObservableJMenuItem jMitSize0125 = new ObservableJMenuItem("0.125x");
private JRadioButtonMenuItem jMitNone = new JRadioButtonMenuItem("None");
private JRadioButtonMenuItem jMitMaskBits = new JRadioButtonMenuItem("Mask Bits");
private JRadioButtonMenuItem jMitTestBits = new JRadioButtonMenuItem("Test Bits");
private JRadioButtonMenuItem jMitThlAdj = new JRadioButtonMenuItem("THL Adj.");
private JRadioButtonMenuItem jMitThhAdj = new JRadioButtonMenuItem("THH Adj.");
private JRadioButtonMenuItem jMitMode = new JRadioButtonMenuItem("Mode");
private JRadioButtonMenuItem jMitGainMode = new JRadioButtonMenuItem("Gain Mode");

// Popup menu
private JPopupMenu jPopFrameMenu = new JPopupMenu();
/**
 * Popup items are plain JMenuItems whose actions become codes on mPopupMenuObservable.
 */
private JMenuItem jMitPopMaskPixel = new JMenuItem("Mask Pixel");
private JMenuItem jMitPopMaskColumn = new JMenuItem("Mask Column");
private JMenuItem jMitPopMaskRow = new JMenuItem("Mask Row");
private JMenuItem jMitPopMaskAll = new JMenuItem("Mask All");
private JMenuItem jMitPopMaskSelected = new JMenuItem("Mask Selected");
private JMenuItem jMitPopMask = new JMenuItem("Mask...");
private JMenuItem jMitPopUnMaskPixel = new JMenuItem("Unmask Pixel");
private JMenuItem jMitPopUnMaskColumn = new JMenuItem("Unmask Column");
private JMenuItem jMitPopUnMaskRow = new JMenuItem("Unmask Row");
private JMenuItem jMitPopUnMaskAll = new JMenuItem("Unmask All");
private JMenuItem jMitPopUnMaskSelected = new JMenuItem("Unmask Selected");
private JMenuItem jMitPopShiftThlAdj = new JMenuItem("Shift THL Adj...");
private JMenuItem jMitPopSetPixCfg = new JMenuItem("Set Pixel Cfg. Bits...");

  private void createMenus() {
    // TOOLTIPS
    jMitLoadPicture.setToolTipText("Load ASCII matrix and shows it in Preview");
    jMitSavePicture.setToolTipText("Saves current picture in selected format");
    jMitSaveFrameRange.setToolTipText("If checked current range is saved as \"Preview range\" attribute of frame");
    jMitLoadFrameRange.setToolTipText("if checked \"Preview range\" attribute is used for settings of current range");
    jMitInstantUpdate.setToolTipText("if checked frame range is changed immediately as you write to Min/Max");
    jMitIgnoreMaskedPix.setToolTipText("If checked masked pixels are painted by blue color and are not used for range or statistics computation");
    jMitAsyncUpdate.setToolTipText("if checked preview window is update asynchronously by selected frame rate.");
    jMitAutoAspectRatio.setToolTipText("Sets automatically auto aspect ratio when any panel is docked/undocked or hidden/unhidden");
    jMitPreferences.setToolTipText("Save image preferences (image dimension, color bar, ...)");
    jMitUpdate1s.setToolTipText("Preview is update max. 1x per second");
    jMitUpdate2s.setToolTipText("Preview is update max. 2x per second");
    jMitUpdate5s.setToolTipText("Preview is update max. 5x per second");
    jMitUpdate10s.setToolTipText("Preview is update max. 10x per second");
    jMitUpdate20s.setToolTipText("Preview is update max. 20x per second");
    jMitUpdateUnlimit.setToolTipText("There is no limit how often preview is updated");
    jMitMirrorImage.setToolTipText("Mirro image along X-axis");
    jMitRotate0.setToolTipText("Image not rotated");
    jMitRotate90.setToolTipText("Image rotated 90 degrees (clockwise)");
    jMitRotate180.setToolTipText("Image rotated 180 degrees");
    jMitRotate270.setToolTipText("Image rotated 270 degrees (clockwise)");
    jMitSize1.setToolTipText("Each pixel corresponds to 1 pixel on screen");
    jMitSize2.setToolTipText("Each pixel corresponds to 2x2 pixels on screen");
    jMitSize3.setToolTipText("Each pixel corresponds to 3x3 pixels on screen");
    jMitSize4.setToolTipText("Each pixel corresponds to 4x4 pixels on screen");
    jMitSize05.setToolTipText("Each pixel corresponds to 1/2 pixels on screen");
    jMitSize025.setToolTipText("Each pixel corresponds to 1/4 pixels on screen");
    jMitSize0125.setToolTipText("Each pixel corresponds to 1/8 pixels on screen");
    jMitEnsureRatio.setToolTipText("Resize window to ensure aspect ratio");
    jMitInterpolate.setToolTipText("Enable/disable image interpolation");
    jMitShowGrid.setToolTipText("Show/hide grid (to clearly separate individual pixels)");
    jMitShowChips.setToolTipText("Shows chip position (chip numbers) on the screen");
    jMitNone.setToolTipText("Show current image of frame instead of service frame");
    jMitMaskBits.setToolTipText("Show current mask bits as image instead of frame");
    jMitTestBits.setToolTipText("Show current test bits as image instead of frame");
    jMitThlAdj.setToolTipText("Show current THL adj. bits as image instead of frame");
    jMitThhAdj.setToolTipText("Show current THH adj. bits as image instead of frame");
    jMitMode.setToolTipText("Show current mode bits as image instead of frame");
    jMitGainMode.setToolTipText("Show current gain mode bits as image instead of frame");
    jMitPopMaskPixel.setToolTipText("Mask pixel on clicked position");
    jMitPopMaskColumn.setToolTipText("Mask column of pixels on clicked position");
    jMitPopMaskRow.setToolTipText("Mask row of pixels on clicked position");
    jMitPopMaskAll.setToolTipText("Mask all pixels");
    jMitPopMaskSelected.setToolTipText("Mask selected region of pixels (selection is done by draggin rectangle while holding CTRL/Command key)");
    jMitPopMask.setToolTipText("Mask pixels according to specified critera");
    jMitPopUnMaskPixel.setToolTipText("Unmask pixel on clicked position");
    jMitPopUnMaskColumn.setToolTipText("Unmask column of pixels on clicked position");
    jMitPopUnMaskRow.setToolTipText("Unmask row of pixels on clicked position");
    jMitPopUnMaskAll.setToolTipText("Unmask all pixels");
    jMitPopUnMaskSelected.setToolTipText("Unmask selected region of pixels (selection is done by draggin rectangle while holding CTRL/Command key)");
    jMitPopShiftThlAdj.setToolTipText("Shift THL adj. bit (or mask pixel) away from noise for pixels according to specified criteria");
    jMitPopSetPixCfg.setToolTipText("Display dialog to set pixel configuration bits");

    // Shortcuts
    jMitEnsureRatio.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));    
    jMitInterpolate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));    
    jMitShowGrid.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));    
    jMitShowChips.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    // Accelerators use the platform's menu shortcut modifier; keys 1-4 give sizes 1x-4x and keys
    // 5-7 give 0.5x, 0.25x and 0.125x.
    jMitSize1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize05.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize025.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    jMitSize0125.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    
    // Subsmenus
    jMenOptions.add(jMitAutoStart);
    
    // Main menu
    mMenuBar.add(jMenFile);
    mMenuBar.add(jMenOptions);
    mMenuBar.add(jMenView);
    mMenuBar.add(jMenServiceFrames);
    // The docking menu is appended after the view's four menus.
    mMenuBar.add(mDockingMenu);
    
    //File
    jMenFile.add(jMitLoadPicture);
    jMenFile.add(jMitSavePicture);
    
    // Options
    jMenOptions.add(jMitSaveFrameRange);
    jMenOptions.add(jMitLoadFrameRange);
    jMenOptions.add(jMitInstantUpdate);
    jMenOptions.addSeparator();
    jMenOptions.add(jMitIgnoreMaskedPix);
    jMenOptions.addSeparator();
    jMenOptions.add(jMitAsyncUpdate);
    jMenOptions.add(jMenMaxAutoUpdates);
    // The ButtonGroup makes the six rate items mutually exclusive; none is selected until
    // setMaxUpdate or a click.
    ButtonGroup updates = new ButtonGroup();    
    updates.add(jMitUpdate1s);
    updates.add(jMitUpdate2s);
    updates.add(jMitUpdate5s);
    updates.add(jMitUpdate10s);
    updates.add(jMitUpdate20s);
    updates.add(jMitUpdateUnlimit);
    jMenMaxAutoUpdates.add(jMitUpdate1s);
    jMenMaxAutoUpdates.add(jMitUpdate2s);
    jMenMaxAutoUpdates.add(jMitUpdate5s);
    jMenMaxAutoUpdates.add(jMitUpdate10s);
    jMenMaxAutoUpdates.add(jMitUpdate20s);
    jMenMaxAutoUpdates.add(jMitUpdateUnlimit);    
    jMenOptions.addSeparator();
    jMenOptions.add(jMitAutoAspectRatio);
    jMenOptions.add(jMitPreferences);        
    
//    View
    jMenView.add(jMitMirrorImage);
    jMenView.add(jMenRotateImage);
    jMenView.addSeparator();
    // Rotation items are likewise exclusive and start with none selected.
    ButtonGroup rotation = new ButtonGroup();
    rotation.add(jMitRotate0);
    rotation.add(jMitRotate90);
    rotation.add(jMitRotate180);
    rotation.add(jMitRotate270);
    jMenRotateImage.add(jMitRotate0);
    jMenRotateImage.add(jMitRotate90);
    jMenRotateImage.add(jMitRotate180);
    jMenRotateImage.add(jMitRotate270);
    jMenView.add(jMenSetSize);
    jMenSetSize.add(jMitSize1);
    jMenSetSize.add(jMitSize2);
    jMenSetSize.add(jMitSize3);
    jMenSetSize.add(jMitSize4);
    jMenSetSize.add(jMitSize05);
    jMenSetSize.add(jMitSize025);
    jMenSetSize.add(jMitSize0125);
    jMenView.add(jMitEnsureRatio);
    jMenView.add(jMitInterpolate);
    jMenView.add(jMitShowGrid);
    jMenView.add(jMitShowChips);

//    Service frames
    ButtonGroup serviceFrames = new ButtonGroup();
    serviceFrames.add(jMitNone);
    // None is the only radio item pre-selected anywhere in these menus.
    jMitNone.setSelected(true);
    serviceFrames.add(jMitMaskBits);
    serviceFrames.add(jMitTestBits);
    serviceFrames.add(jMitThlAdj);
    serviceFrames.add(jMitThhAdj);
    serviceFrames.add(jMitMode);
    serviceFrames.add(jMitGainMode);
    jMenServiceFrames.add(jMitNone);
    jMenServiceFrames.add(jMitMaskBits);
    jMenServiceFrames.add(jMitTestBits);
    jMenServiceFrames.add(jMitThlAdj);
    jMenServiceFrames.add(jMitThhAdj);
    jMenServiceFrames.add(jMitMode);
    jMenServiceFrames.add(jMitGainMode);
    
    // Set main menu
    mFrame.setJMenuBar(mMenuBar);
    
    // Popup menu
    jPopFrameMenu.add(jMitPopMaskPixel);
    jPopFrameMenu.add(jMitPopMaskColumn);
    jPopFrameMenu.add(jMitPopMaskRow);
    jPopFrameMenu.add(jMitPopMaskAll);
    jPopFrameMenu.add(jMitPopMaskSelected);
    jPopFrameMenu.add(jMitPopMask);
    jPopFrameMenu.addSeparator();
    jPopFrameMenu.add(jMitPopUnMaskPixel);
    jPopFrameMenu.add(jMitPopUnMaskColumn);
    jPopFrameMenu.add(jMitPopUnMaskRow);
    jPopFrameMenu.add(jMitPopUnMaskAll);
    jPopFrameMenu.add(jMitPopUnMaskSelected);
    jPopFrameMenu.addSeparator();
    jPopFrameMenu.add(jMitPopShiftThlAdj);
    jPopFrameMenu.add(jMitPopSetPixCfg);
  } //createMenus

  private void initComponents(){
    // MigLayout strings give gaps and cell specs for columns, then rows; "r" is the related gap.
    // The main panel's first column holds the preview and the second jPnlParams; the DAC variant
    // adds a filled bottom row for the DAC frame.
    mMainPanelDefaultLayout = new MigLayout("","1 [grow, fill] r [] 10","10 [t, grow, fill] 10");
    mMainPanelWithDacPanelLayout = new MigLayout("","1 [grow, fill] r [] 10","10 [t, grow, fill] 0 [fill]10");
    mDefaultLayout = new MigLayout("","r [fill] r","r [] 0 [] 0 [] 0  [] 0 [] 0 [] 0 []  0 [grow, fill] 0  [] 0 [] r");
    mCtrlUIDockedLayout = new MigLayout("","r [fill] r  [fill] r","r [] 0 [grow, fill] r");
    mCtrlUIDockedHiddenLayout = new MigLayout("","r [fill] r","r [] 0 [] 0 [] 0 [] 0  [] 0 [] 0 [] 0 []  0 [grow, fill] 0  [] 0 [] r");
    // Single-column layouts for view style 1, the preview growing and the control panel in a
    // second row when present.
    mMainPanelMinimalWithCtrlUi = new MigLayout("","0[grow,fill]0","0[grow,fill]r[]0");
    mMainPanelMinimal = new MigLayout("","0[grow,fill]0","0[grow,fill]0");
    jPnlMainPanel = new JPanel(mMainPanelDefaultLayout);
    jPnlParams = new JPanel();
    jPnlParams1 = new JPanel(new MigLayout("","r [fill, grow] r","r [] 0 [] 0 [] 0  [] 0  [grow, fill] r"));
    jPnlParams2 = new JPanel(new MigLayout("","r [fill, grow] r","r [] 0 [] 0 [] 0 [grow, fill] r"));
    jPnlCtrlUIMenu = new JPanel(new MigLayout("","0 [grow, fill] 0","0 [] 0"));
    jPnlDacPanelMenu = new JPanel(new MigLayout("","0 [grow, fill] 0","0 [] 0"));
    jPnlDacFrame = new TitledPanel("Dac Panel",new MigLayout("","0[grow, fill]0","0[grow, fill]0"));
    jPnlCtrlUIFrame = new TitledPanel("Control Panel",new MigLayout("","0[fill]0","0[top] 0 [fill]0"));

    // Arrow buttons show only icons, built from the images loaded before this method runs.
    jBtnNextFrame.setText("");
    jBtnPreviousFrame.setText("");
    jBtnNextFrame.setIcon(new ImageIcon(mRightArrowImg));
    jBtnPreviousFrame.setIcon(new ImageIcon(mLeftArrowImg));
    jBtnUpdate.setMargin(new Insets(1,1,1,1));
    jBtnPreviousFrame.setMargin(new Insets(1,1,1,1));
    jBtnNextFrame.setMargin(new Insets(1,1,1,1));

    jChbLockMin.setBorder( BorderFactory.createEmptyBorder() );
    jBtnUnderWarn.setText("<html><center>Under<br>warning</center></html>");
    jBtnUnderWarn.setMargin(new Insets(1,1,1,1));

    jChbLockMax.setBorder( BorderFactory.createEmptyBorder() );
    jBtnOverWarn.setText("<html><center>Over<br>warning</center></html>");
    jBtnOverWarn.setMargin(new Insets(1,1,1,1));

    jChbAutoRange.setBorder( BorderFactory.createEmptyBorder() );
    // Width fixed at 100 for both minimum and preferred size, keeping the combo's own height.
    jCmbAutoRange.setMinimumSize(new Dimension(100,jCmbAutoRange.getMinimumSize().height));
    jCmbAutoRange.setPreferredSize(new Dimension(100,jCmbAutoRange.getPreferredSize().height));

    jChbCountRate.setBorder( BorderFactory.createEmptyBorder() );
    jChbCountRate.setToolTipText("Normalize by time");
    
    jChbHistogram.setBorder( BorderFactory.createEmptyBorder() );
    
    jPnlHistogram = new cz.renvelin.pixelman.shared.plot2D.Plot2D(1);
    jPnlHistogram.setDefLineStyle(2);
    jPnlHistogram.setRangeY( 0, 1 );
    jPnlHistogram.fixAxisRanges( false, false, true, false );
    // With x auto-range off, the x range comes from setRangeX in setHistogramData;
    // HistogramCallback receives the plot's callbacks.
    jPnlHistogram.setAutoRangeX( false );
    jPnlHistogram.setAutoRangeY( true );
    jPnlHistogram.setCallbackInterface(new HistogramCallback());
    jPnlHistogram.setVisibleButtons(959,false);
    
    // No header and no auto-resize, so column widths come from preferred widths, which
    // setFrameInfoSelections adjusts.
    jTblInfo.setTableHeader(null);
    jTblInfo.setShowGrid(false);
    jTblInfo.setAutoscrolls(true);
    jTblInfo.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Recorded once the table exists, so the two-argument setFrameInfoSelections can restore it.
    mDefaultFrameInfoValueColumnWith = jTblInfo.getColumnModel().getColumn(1).getPreferredWidth();
        
    jChbAutoUpdate.setBorder( BorderFactory.createEmptyBorder() );

    // Sub-panels are built once here; layoutGUI only rearranges them, so it must come after all
    // layout builders.
    mFrame.add(jPnlMainPanel);
    layoutPreviewPanel();
    layoutFrames();
    layoutMin();
    layoutMax();
    layoutRange();
    layoutHistogram();
    layoutInfo();
    layoutImageParams();
    layoutGUI();
  } //initComponents

  private void layoutGUI( ) {
    // Runs the rebuild through SharedFuncs.runInSwingThread; every container is emptied and
    // refilled, so each relayout starts from scratch.
    SharedFuncs.runInSwingThread(new Runnable() {
      public void run() {
        jPnlParams.removeAll();
        jPnlMainPanel.removeAll();
        jPnlParams1.removeAll();
        jPnlParams2.removeAll();
        // View style 1 shows only the preview, plus the control panel below when one is set;
        // parameters, DAC panel and dock frames are left out.
        if (mViewStyle == 1) {
          if (jPnlCtrlUI != null) {
            jPnlMainPanel.setLayout(mMainPanelMinimalWithCtrlUi);
            jPnlMainPanel.add(jPnlPreview, "wrap");
            jPnlMainPanel.add(jPnlCtrlUI);
          } //if
          else {
            jPnlMainPanel.setLayout(mMainPanelMinimal);
            jPnlMainPanel.add(jPnlPreview);
          } //else
        } //if
        else {
          // The main panel's row layout depends only on whether a DAC panel is present.
          if (jPnlDacPanel != null) {
            jPnlMainPanel.setLayout(mMainPanelWithDacPanelLayout);
          } //if
          else {
            jPnlMainPanel.setLayout(mMainPanelDefaultLayout);
          } //else
          // Exactly one of this block and the next runs: this one when there is no control panel
          // or its content is hidden. Parameters form one column; with a hidden control panel its
          // frame sits on top and the layout has one extra leading row, so the growing row still
          // falls on jPnlInfo.
          if ((jPnlCtrlUI == null) || (!jPnlCtrlUIFrame.isContentVisible() && (jPnlCtrlUI != null))) {
            if (jPnlCtrlUI == null) {
              jPnlParams.setLayout(mDefaultLayout);
            } //if
            else {
              jPnlParams.setLayout(mCtrlUIDockedHiddenLayout);
              jPnlParams.add(jPnlCtrlUIFrame, "wrap");
            } //else
            jPnlMainPanel.add(jPnlPreview, "w :512:, h :512:");
            jPnlParams.add(jPnlFrames, "wrap");
            jPnlParams.add(new JSeparator(javax.swing.JSeparator.HORIZONTAL), "wrap");
            jPnlParams.add(jPnlMin, "wrap");
            jPnlParams.add(jPnlMax, "wrap");
            jPnlParams.add(new JSeparator(javax.swing.JSeparator.HORIZONTAL), "wrap");
            jPnlParams.add(jPnlRange, "wrap");
            jPnlParams.add(jPnlHistogramPanel, "wrap,h :150:");
            jPnlParams.add(jPnlInfo, "wrap, h :100:");
            jPnlParams.add(jPnlImageParams, "wrap");
          } //if          
          // Docked and visible: the control frame spans both columns above two parameter columns,
          // jPnlParams1 (at least 250 wide) with frames, levels and histogram, and jPnlParams2
          // with range, image params and info. Content is re-added and visibility reset from
          // mCtrlUiHidden on each layout.
          if ((jPnlCtrlUI != null) && (jPnlCtrlUIFrame.isContentVisible())) {
            jPnlParams.setLayout(mCtrlUIDockedLayout);
            jPnlMainPanel.add(jPnlPreview, "w :512:, h :512:");
            jPnlCtrlUIFrame.addContent(jPnlCtrlUIMenu, "h 20::, wrap");
            jPnlCtrlUIFrame.addContent(jPnlCtrlUI, "wrap, h :200:, w :200:");
            jPnlCtrlUIFrame.setContentVisible(!mCtrlUiHidden);
            jPnlParams.add(jPnlCtrlUIFrame, "wrap, span 2");
            jPnlParams.add(jPnlParams1, "w 250::");
            jPnlParams.add(jPnlParams2, "");
            jPnlParams1.add(jPnlFrames, "wrap");
            jPnlParams1.add(new JSeparator(javax.swing.JSeparator.HORIZONTAL), "wrap");
            jPnlParams1.add(jPnlMin, "wrap");
            jPnlParams1.add(jPnlMax, "wrap");
            jPnlParams1.add(jPnlHistogramPanel, "");
            jPnlParams2.add(jPnlRange, "wrap");
            jPnlParams2.add(new JSeparator(javax.swing.JSeparator.HORIZONTAL), "wrap");
            jPnlParams2.add(jPnlImageParams, "wrap");
            jPnlParams2.add(jPnlInfo, "");
          } //if
          // With a DAC panel, the parameters end the first row and the DAC frame spans both
          // columns of the second.
          if (jPnlDacPanel != null) {
            jPnlMainPanel.add(jPnlParams, "h 35::, wrap");
            jPnlDacFrame.addContent(jPnlDacPanel, "");
            jPnlDacFrame.setContentVisible(!mDacpanelHidden);
            jPnlMainPanel.add(jPnlDacFrame, "span 2");
          } //if
          else {
            jPnlMainPanel.add(jPnlParams, "h 30::");
          } //else
        } //else
        jPnlMainPanel.revalidate();
        mFrame.getContentPane().validate();        
      } //run
    }); //runInSwingThread
    // The aspect-ratio notice is queued with invokeLater and sent only when Auto Aspect Ratio is
    // checked.
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        if (jMitAutoAspectRatio.isSelected()) {
          mDoAutoAspectRatio.notifyObservers();
        } //if
      } //run
    });    
  } //layoutGUI

  private void layoutPreviewPanel(){
    jPnlPreview = new JPanel(new MigLayout("",
                                           "r [grow, fill]  r",
                                           "r [grow, fill] r [] r"));
    jPnlPreview.add( jPicPicture );
  } //layoutPreviewPanel

  private void layoutFrames(){
    jPnlFrames = new JPanel(new MigLayout("","r [] r [grow, fill] r [] 2 [] 0 [] r","r [fill] r"));
    jPnlFrames.add(jLblFrame, "");
    jPnlFrames.add(jSpnFrame, "w :50:");

    jPnlFrames.add(jBtnUpdate,"w ::70");
    // "w :25:25" sets preferred and maximum width to 25 for the arrows; "w ::70" caps Update at
    // 70.
    jPnlFrames.add(jBtnPreviousFrame,"w :25:25");
    jPnlFrames.add(jBtnNextFrame,"w :25:25");
  } //layoutFrames

  private void layoutMin(){
    jPnlMin = new JPanel(new MigLayout("","r [fill, grow] r [fill] r","r [] r [] r"));
    JPanel pnl = new JPanel(new MigLayout("","0[]r[fill, grow]0","0[]0"));
    pnl.add(jLblMinLevel);
    pnl.add(jEdtMinLevel);
    jPnlMin.add(pnl);
    // The warning toggle spans both rows to the right of the field and the slider.
    jPnlMin.add(jBtnUnderWarn, "wrap, spany 2, aligny top ");
    jPnlMin.add(jSldMin, "w :50:");    
  } //layoutMin

  private void layoutMax(){
    jPnlMax = new JPanel(new MigLayout("","r [fill, grow] r [fill] r","r [] r [] r"));
    JPanel pnl = new JPanel(new MigLayout("","0[]r[fill, grow]0","0[]0"));
    pnl.add(jLblMaxLevel,"");
    pnl.add(jEdtMaxLevel,"");
    jPnlMax.add(pnl);
    jPnlMax.add(jBtnOverWarn, "wrap, spany 2, aligny top");
    jPnlMax.add(jSldMax, "w :50:");
  } //layoutMax

  private void layoutRange(){
    jPnlRange = new JPanel(new MigLayout("","r [] r [fill, align right] r","r [] r [] r"));
    jPnlRange.add(jChbAutoRange,"");
    jPnlRange.add(jCmbAutoRange,"pushx, wrap");    
    jPnlRange.add(jChbCountRate,"");
    jPnlRange.add(jLblTimeLabel,"grow x");
  } //layoutRange

  private void layoutHistogram(){
    jPnlHistogramPanel = new JPanel( new MigLayout("","r [grow, fill]  r",
                                           "r [t] r [grow, fill] r"));
    jPnlHistogramPanel.add( jChbHistogram,"wrap" );
    // The plot sits in a scroll pane at least 150 high and 212 wide.
    jPnlHistogramPanel.add(new JScrollPane(jPnlHistogram),"h 150::, w 212::");
  } //layoutHistogram

  private void layoutInfo(){
    jPnlInfo = new JPanel(new MigLayout("","r [grow, fill] r","r [grow, fill] r"));
    JScrollPane pane = new JScrollPane(jTblInfo);
    pane.getViewport().setBackground( Color.white );
    pane.setAutoscrolls(true);
    jPnlInfo.add(pane,"h 100::, w 50:50:");
  } //layoutInfo

  private void layoutImageParams(){
    jPnlImageParams = new JPanel(new MigLayout("","r [] r [grow, fill] r","r [] r [] r"));
    jPnlImageParams.add(jLblColorMap,"");
    jPnlImageParams.add(jCmbColorMap,"wrap");
    jPnlImageParams.add(jLblFilterChain,"");
    jPnlImageParams.add(jCmbFilterChain,"wrap");
    // The auto-update checkbox spans both columns on the last row.
    jPnlImageParams.add(jChbAutoUpdate,"span 2");
  } //layoutImageParams
// </editor-fold>
  
  public void componentResized(ComponentEvent e) {
    // Enforces a minimum window size equal to the main panel's minimum size, per axis. Example:
    // panel minimum 600x400 and a drag to 500x450 reset the window to 600x450; a size meeting both
    // minimums does nothing.
    int width = mFrame.getWidth();
    int height = mFrame.getHeight();
    boolean resize = false;
    if (width < jPnlMainPanel.getMinimumSize().width) {
      resize = true;
      width = jPnlMainPanel.getMinimumSize().width;
    } //if
    if (height < jPnlMainPanel.getMinimumSize().height) {
      resize = true;
      height = jPnlMainPanel.getMinimumSize().height;
    } //if
    if (resize) {
      mFrame.setSize(width,height);
    } //if
  } //componentResized  

  /**
   * The other ComponentListener events are not used.
   */
  public void componentMoved(ComponentEvent e) {}
  
  public void componentShown(ComponentEvent e) {}
  
  public void componentHidden(ComponentEvent e) {}
  
} // PreviewView
