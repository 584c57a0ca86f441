/*
 * A modal Swing dialog that collects the settings for a CityGML triangle check. It takes an input
 * GML file or folder, a plane-rectangular coordinate system number and two check options. When the
 * outline check is on, it also takes the coordinate type, the 2D/3D choice and the output
 * shapefile path. The constructor builds the widgets in jbInit, fills the coordinate combo box,
 * then calls updateIni(true, file) to load stored values and refresh which controls are enabled.
 * OK validates, stores the current values, sets isOK and disposes the dialog; the caller then
 * reads the result through the getters.
 */
package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

class CityGmlCheckTriangle0Dialog extends JDialog
{

	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;

	/**
	 * Set true only by processOk after validation and the settings save; set false by initialize
	 * and processCancel.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private final JPanel jPanelCheckClosed = new JPanel();
	private final JCheckBox jCheckBoxCheckClosed = new JCheckBox("Triangleの始点と終点が一致");
	private final JPanel jPanelCheckOutline = new JPanel();
	private final JCheckBox jCheckBoxCheckOutline = new JCheckBox("Triangle全体の輪郭線表示・保存");

	
	/**
	 * A non-null file is read as a settings file in place of the default store. The combo box is
	 * filled before updateIni runs, because updateIni applies stored values to every widget, this
	 * combo box included.
	 */
	CityGmlCheckTriangle0Dialog(String menuName_, String classNameAction_, File file, AppMediator appMediator_)
	{
		super();
		setTitle(menuName_ + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		menuName = menuName_;
		classNameAction = classNameAction_;
		appMediator = appMediator_;

		// An exception from jbInit is only printed, so construction continues with whatever
		// widgets were built up to that point.
		try
		{
			jbInit();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		updateIni(true, file);

		return;
	}

	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { processOk(); }});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { processCancel(); }});
		// Because the dialog is modal, setVisible(true) blocks until processOk or processCancel
		// disposes it, and only then is isOK meaningful to the caller.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { processInitSave(); }});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { processInitOpen(); }});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		// Ten rows match the ten components added to jPanelCenter below. With one more component
		// GridLayout computes (11+9)/10 = 2 columns, so raise the row count when adding a row.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		
		panel.add(jTextFieldOpenGml);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				// The file/folder radio choice is read at click time, so the chooser follows
				// whichever option is selected when the button is pressed.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		
		jPanelCheckClosed.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "チェック 2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCheckClosed);
		jPanelCheckClosed.setLayout(new GridLayout(1, 0, 0, 0));
		
		// Both check boxes call updateEnabled, but only the outline box changes what it enables.
		jCheckBoxCheckClosed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		jCheckBoxCheckClosed.setSelected(true);
		jPanelCheckClosed.add(jCheckBoxCheckClosed);
		
		jPanelCheckOutline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "チェック 1", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCheckOutline);
		jPanelCheckOutline.setLayout(new GridLayout(1, 0, 0, 0));
		
		jCheckBoxCheckOutline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		jCheckBoxCheckOutline.setSelected(true);
		jPanelCheckOutline.add(jCheckBoxCheckOutline);
		jPanelCenter.add(jLabelSpace1);
		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		
		jPanelCenter.add(jPanelSaveShp);

		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help lookup key is the class name, so renaming the class does not change which help
		// entry opens.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("CityGmlCheckTriangle0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		return;
	}

	/**
	 * With isInit true, stored values are read from the default store or the given file and pushed
	 * into the widgets. With isInit false, widget values are pulled and written back. One key list
	 * serves both directions, so a new widget must be listed here to persist. Changing a key
	 * string, including the "jRedio" spellings, means values saved under the old key are no longer
	 * found.
	 */
	void updateIni(boolean isInit, File file)
	{
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if ( isInit == true ) {
			if ( file == null ) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInit);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInit);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isInit);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInit);
		dialogInit.updateIni(jCheckBoxCheckClosed, "jCheckBoxCheckClosed", isInit);
		dialogInit.updateIni(jCheckBoxCheckOutline, "jCheckBoxCheckOutline", isInit);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isInit);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isInit);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", isInit);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", isInit);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isInit);

		if ( isInit == false ) {
			if ( file == null ) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Refreshing is needed after loading because setSelected on a check box fires no
			// ActionEvent, so the listeners that call updateEnabled do not run during the load.
			updateEnabled();
		}

		return;
	}

	/**
	 * Only the two check options are written to the report; the paths, coordinate system and
	 * output choices are not.
	 */
	void processReport(LandReport landReport)
	{
		landReport.report(Reportable.REPORT, "Triangleの始点と終点が一致 = " + jCheckBoxCheckClosed.isSelected());
		landReport.report(Reportable.REPORT, "Triangle全体の輪郭線表示・保存 = " + jCheckBoxCheckOutline.isSelected());

		return;
	}
	
	/**
	 * The coordinate-type buttons, the 2D/3D buttons and the shapefile path are usable only while
	 * the outline check is on. Disabled widgets keep their values, and their getters still return
	 * them.
	 */
	private void updateEnabled()
	{
		boolean isCheckOutline = jCheckBoxCheckOutline.isSelected();

		jRadioButtonSaveXyOrBl_xy.setEnabled(isCheckOutline);
		jRadioButtonSaveXyOrBl_bl.setEnabled(isCheckOutline);
		
		jRedioButtonSave2DOr3D_2D.setEnabled(isCheckOutline);
		jRedioButtonSave2DOr3D_3D.setEnabled(isCheckOutline);
		
		jTextFieldSaveShp.setEnabled(isCheckOutline);
		jButtonSaveShp.setEnabled(isCheckOutline);
		
		return;
	}

	/**
	 * Clears the OK flag so that a reused dialog does not report an earlier OK when it is closed
	 * by the window frame rather than a button.
	 */
	void initialize()
	{
		isOK = false;
		
		return;
	}

	boolean isOK() {
		return isOK;
	}
	
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/**
	 * The combo index is 0-based while system numbers start at 1, so index 0 gives 1 and index 8
	 * gives 9. With no selection, the index is -1 and the result is 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
	}

	boolean isCheckClosed() {
		return jCheckBoxCheckClosed.isSelected();
	}
	
	boolean isCheckOutline() {
		return jCheckBoxCheckOutline.isSelected();
	}

	boolean isSaveXyOrBl_xy() {
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	boolean isSave2DOr3D_2D() {
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}
	
	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	
	/**
	 * Only the input GML field is checked; an empty shapefile path passes even when the outline
	 * check is on.
	 */
	private boolean checkValid()
	{
		if ( SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml) == false ) return false;
		return true;
	}

	/**
	 * The dialog is centred on the frame and then clamped to the screen, so it must already have
	 * its size. For example, a frame at (100,50) of 800x600 and a dialog of 400x300 give
	 * (300,200). If the dialog is wider than the screen, min yields a negative x and max raises it
	 * to 0.
	 */
	void setLocationToCenter(JFrame frame)
	{
		Dimension dialogSize = this.getSize();
		
		Dimension viewerSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point pointFrame = frame.getLocation();
		
		pointFrame.translate( (viewerSize.width - dialogSize.width)/2 , (viewerSize.height - dialogSize.height)/2 );

		pointFrame.x = Math.max(0, Math.min(pointFrame.x, screenSize.width - getSize().width));
		pointFrame.y = Math.max(0, Math.min(pointFrame.y, screenSize.height - getSize().height));
		this.setLocation(pointFrame.x,pointFrame.y);
		
		return;
	}
	
	/**
	 * Invalid input returns early and leaves the dialog open. Settings go to the default store
	 * before isOK is set, so a later dialog starts from these values.
	 */
	private void processOk()
	{
		if ( checkValid() == false ) return;
		updateIni(false, null);
		isOK = true;
		this.dispose();
		return;
	}

	/**
	 * Cancel writes no settings, so edits made in the dialog are lost.
	 */
	private void processCancel()
	{
		isOK = false;
		this.dispose();
		return;
	}

	/**
	 * A null result from the chooser skips the save. Otherwise the current widget values are
	 * written to the chosen file, not to the default store.
	 */
	private void processInitSave()
	{
		File file = DialogInit.getFileSave(menuName, this);
		if ( file != null ) updateIni(false, file);
		return;
	}

	/**
	 * Loading overwrites every listed widget with the file's values and then refreshes enablement
	 * through updateIni's init branch.
	 */
	private void processInitOpen()
	{
		File file = DialogInit.getFileOpen(menuName, this);
		if ( file != null ) updateIni(true, file);
		return;
	}
	
}
