/*
 * Shows a modal Swing dialog that collects the settings for building TIN files from shapefiles: an
 * input folder, whether to build only inside polygons, where Z values come from (3D shape, an
 * attribute field or a fixed value), an optional maximum triangle edge length, an output format
 * with its sub-options, and an output folder. The constructor builds the widgets in jbInit and
 * then fills them through updateIni(true, file). OK runs checkValid, stores the settings with
 * updateIni(false, null), sets isOK and disposes. Because the dialog is modal, the caller can read
 * isOK() and the getters right after it closes, and can call initialize() to clear the flag before
 * showing it again.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog whose widgets are the only store of the chosen options; every getter
 * reads a widget's current state directly, so values reflect whatever was last loaded or typed.
 */
class SHPShpToTinDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	//type
	private String menuName;
	/**
	 * Used only to build DialogInit together with menuName; nothing else in this class reads it.
	 */
	private String classNameAction;
	/**
	 * Becomes true only in processButtonOK after validation passes; Cancel and initialize() set it
	 * false, and closing the window by other means leaves it unchanged.
	 */
	private boolean isOK;

	//input
	private AppMediator appMediator;

	//GUI
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JTextField jTextFieldEdgeLength = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonOpenShp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveTin = new JPanel();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveTin = new JButton();
	private final JPanel jPanelFormatMain = new JPanel();
	private final JRadioButton jRadioButtonFormatDxf = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final JPanel jPanelFormatTxt = new JPanel();
	private final GridLayout gl_jPanelFormatTxt = new GridLayout();
	private final JRadioButton jRadioButtonFormatTxtCounter = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxtClock = new JRadioButton();
	private final JRadioButton jRadioButtonFormatObj = new JRadioButton();
	private final JRadioButton jRadioButtonFormatWrl = new JRadioButton();
	private final ButtonGroup buttonGroupFormatMain = new ButtonGroup();
	private final ButtonGroup buttonGroupFormatTxt = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFormatWrl = new JPanel();
	private final GridLayout gridLayout6 = new GridLayout();
	private final JRadioButton jRadioButtonFormatWrlRotate = new JRadioButton();
	private final ButtonGroup buttonGroupFormatWrl = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatWrlReverse = new JRadioButton();
	private final JPanel jPanelEdgeLength = new JPanel();
	private final JCheckBox jCheckBoxEdgeLength = new JCheckBox();
	private final JTextField jTextFieldElevFieldName = new JTextField();
	private final JRadioButton jRadioButtonElevIsField = new JRadioButton();
	private final JRadioButton jRadioButtonElevIs3D = new JRadioButton();
	private final ButtonGroup buttonGroupElev = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace = new JLabel("");
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JRadioButton jRadioButtonElevationValue = new JRadioButton();
	private final JTextField jTextFieldElevationValue = new JTextField();
	/**
	 * Not tied to updateEnabled, so it stays enabled whatever Z source or format is chosen.
	 */
	private final JCheckBox jCheckBoxInsidePolygon = new JCheckBox("ポリゴンの内側にTINを作成");

	/**
	 * Create the dialog.
	 */
	SHPShpToTinDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, so updateIni below still runs against whatever
		// widgets were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null file makes updateIni call DialogInit.readFile() with no arguments; a non-null
		// file reads from that file's absolute path.
		updateIni(true, file);
	}
	/**
	 * Builds the layout: input folder and polygon option at the top, then Z source, edge length
	 * and format in the middle, the output folder below, and the buttons along the bottom.
	 */
	private void jbInit() throws Exception {

		// Modal, so setVisible(true) blocks the caller until dispose() in an OK or Cancel handler,
		// and the caller can check isOK() immediately afterwards.
		setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}});

		// The buttons appear in the order OK, Cancel, save settings, open settings; the help
		// button is appended last, at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().setLayout(new BorderLayout(0, 0));

		getContentPane().add(jPanelCenter);
		jPanelSaveTin.setBorder(new TitledBorder(null, "TINファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveTin.setLayout(borderLayout7);
		jTextFieldSaveTin.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output-folder picker receives the text field and the land frame from
				// appMediator, so appMediator must be non-null by the time the button is pressed.
				DialogSave.selectSaveTxt(false, jTextFieldSaveTin, 0, appMediator.getLandFrame());
			}});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jButtonSaveTin.setText("選択...");
		jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
		jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		jPanelCenter.add(jPanelSaveTin, BorderLayout.SOUTH);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

		// One group holds all three Z-source radios; the third, the fixed-value radio, joins
		// further down, so exactly one Z source is selected at a time.
		buttonGroupElev.add(jRadioButtonElevIs3D);
		buttonGroupElev.add(jRadioButtonElevIsField);
		JPanel panelElev = new JPanel();
		jPanelCenterCenter.add(panelElev, BorderLayout.NORTH);
		panelElev.setBorder(new TitledBorder(null, "Z値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonElevIs3D.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		// A 3 by 2 grid that fills row by row: 3D radio plus blank label, field radio plus field
		// name, fixed-value radio plus value.
		panelElev.setLayout(new GridLayout(3, 2, 0, 0));
		jRadioButtonElevIs3D.setText("三次元のシェープ");
		jRadioButtonElevIs3D.setSelected(true);
		panelElev.add(jRadioButtonElevIs3D);
		jRadioButtonElevIsField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		// The empty label fills the right-hand cell of the first row so each later radio sits next
		// to its own text field.
		panelElev.add(jLabelSpace);
		jRadioButtonElevIsField.setText("標高値のフィールド名");
		panelElev.add(jRadioButtonElevIsField);
		// Defaults "ALTI", "0.0" and "100.0" are shown until updateIni replaces them with loaded
		// values.
		jTextFieldElevFieldName.setText("ALTI");
		jTextFieldElevFieldName.setHorizontalAlignment(JTextField.LEFT);
		panelElev.add(jTextFieldElevFieldName);

		buttonGroupElev.add(jRadioButtonElevationValue);
		jRadioButtonElevationValue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		jRadioButtonElevationValue.setText("標高値を指定（メートル）");
		panelElev.add(jRadioButtonElevationValue);
		jTextFieldElevationValue.setText("0.0");
		jTextFieldElevationValue.setHorizontalAlignment(JTextField.RIGHT);
		panelElev.add(jTextFieldElevationValue);

		jPanelCenterCenter.add(jPanelEdgeLength, BorderLayout.CENTER);
		jPanelEdgeLength.setBorder(new TitledBorder(null, "三角形の辺の最大長", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxEdgeLength.setText("最大辺長を指定(m)");
		jCheckBoxEdgeLength.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		// Zero rows with two columns lets the grid grow by rows as pairs are added.
		jPanelEdgeLength.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelEdgeLength.add(jCheckBoxEdgeLength);
		jTextFieldEdgeLength.setText("100.0");
		jTextFieldEdgeLength.setHorizontalAlignment(JTextField.RIGHT);
		jPanelEdgeLength.add(jTextFieldEdgeLength);
		jPanelCenterCenter.add(jPanelFormatMain, BorderLayout.SOUTH);
		jPanelFormatMain.setBorder(new TitledBorder(null, "TINファイルの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonFormatObj.setText("Wavefront(.obj)");
		jRadioButtonFormatObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		// Text output with counter-clockwise order and VRML rotate mode are the preselected
		// defaults.
		jRadioButtonFormatTxt.setSelected(true);
		jRadioButtonFormatTxt.setText("テキスト(.txt)");
		jRadioButtonFormatTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		// A single column, filled in this order: txt radio, txt vertex-order panel, wrl radio, wrl
		// axis panel, dxf radio, obj radio; the obj radio is created first but placed last.
		jPanelFormatMain.setLayout(new GridLayout(0, 1, 0, 0));

		buttonGroupFormatMain.add(jRadioButtonFormatTxt);
		jPanelFormatMain.add(jRadioButtonFormatTxt);
		jRadioButtonFormatWrl.setText("VRML(.wrl)");
		jRadioButtonFormatWrl.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		jPanelFormatTxt.setBorder(new TitledBorder(null, "三角形の頂点の順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormatTxt.setLayout(gl_jPanelFormatTxt);
		gl_jPanelFormatTxt.setColumns(2);
		gl_jPanelFormatTxt.setRows(0);
		jRadioButtonFormatTxtCounter.setSelected(true);
		jRadioButtonFormatTxtCounter.setText("上空からみて反時計回り");
		jRadioButtonFormatTxtClock.setText("上空からみて時計回り");
		buttonGroupFormatTxt.add(jRadioButtonFormatTxtClock);
		buttonGroupFormatTxt.add(jRadioButtonFormatTxtCounter);
		jPanelFormatTxt.add(jRadioButtonFormatTxtCounter, null);
		jPanelFormatTxt.add(jRadioButtonFormatTxtClock, null);
		jPanelFormatMain.add(jPanelFormatTxt);

		buttonGroupFormatMain.add(jRadioButtonFormatWrl);
		jPanelFormatMain.add(jRadioButtonFormatWrl);
		jPanelFormatWrl.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormatWrl.setLayout(gridLayout6);
		gridLayout6.setColumns(2);
		gridLayout6.setRows(0);
		jRadioButtonFormatWrlRotate.setSelected(true);
		jRadioButtonFormatWrlRotate.setText("座標軸回転(X,Y,Z)⇒(x,z,y)");
		jRadioButtonFormatWrlReverse.setText("南北符号反転(X,Y,Z)⇒(-z,x,y)");
		buttonGroupFormatWrl.add(jRadioButtonFormatWrlReverse);
		buttonGroupFormatWrl.add(jRadioButtonFormatWrlRotate);
		jPanelFormatWrl.add(jRadioButtonFormatWrlRotate, null);
		jPanelFormatWrl.add(jRadioButtonFormatWrlReverse, null);
		jPanelFormatMain.add(jPanelFormatWrl);
		jRadioButtonFormatDxf.setText("DXF(.dxf)");
		jRadioButtonFormatDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		buttonGroupFormatMain.add(jRadioButtonFormatDxf);
		jPanelFormatMain.add(jRadioButtonFormatDxf);
		buttonGroupFormatMain.add(jRadioButtonFormatObj);
		jPanelFormatMain.add(jRadioButtonFormatObj);
		{
			JPanel panel_1 = new JPanel();
			jPanelCenter.add(panel_1, BorderLayout.NORTH);
			// Two rows with a column count of zero stack the input-folder panel above the polygon
			// panel.
			panel_1.setLayout(new GridLayout(2, 0, 0, 0));
			panel_1.add(jPanelOpenShp);
			jPanelOpenShp.setBorder(new TitledBorder(null, "シェープファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
			jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
				}});
			jPanelOpenShp.setLayout(new BorderLayout(0, 0));
			jButtonOpenShp.setText("選択...");
			jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
			jPanelOpenShp.add(jTextFieldOpenShp);
			{
				JPanel panel_2 = new JPanel();
				panel_2.setBorder(new TitledBorder(null, "ポリゴンのシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panel_1.add(panel_2);
				panel_2.setLayout(new GridLayout(1, 0, 0, 0));
				panel_2.add(jCheckBoxInsidePolygon);
			}
		}
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is passed as a literal string, so renaming the class does not
				// change it.
				DialogHelp.processHelp("SHPShpToTinDialog");
			}
		});

		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * Runs the same list of widgets in both directions: with isShow true the settings source is
	 * read first, then each widget is handed to DialogInit, then enabling is refreshed; with
	 * isShow false the widgets are handed over first and saveFile runs last. The string keys match
	 * the field names and must stay identical for both paths.
	 */
	void updateIni(boolean isShow, File file) {

		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isShow) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Adding a new option means adding a line here, or it is neither loaded nor stored.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isShow);
		dialogInit.updateIni(jCheckBoxInsidePolygon, "jCheckBoxInsidePolygon", isShow);
		dialogInit.updateIni(jRadioButtonElevIs3D, "jRadioButtonElevIs3D", isShow);
		dialogInit.updateIni(jRadioButtonElevIsField, "jRadioButtonElevIsField", isShow);
		dialogInit.updateIni(jTextFieldElevFieldName, "jTextFieldElevFieldName", isShow);
		dialogInit.updateIni(jRadioButtonElevationValue, "jRadioButtonElevationValue",  isShow);
		dialogInit.updateIni(jTextFieldElevationValue, "jTextFieldElevationValue",  isShow);
		dialogInit.updateIni(jCheckBoxEdgeLength, "jCheckBoxEdgeLength", isShow);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isShow);
		dialogInit.updateIni(jRadioButtonFormatWrl, "jRadioButtonFormatWrl", isShow);
		dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", isShow);
		dialogInit.updateIni(jRadioButtonFormatTxtClock, "jRadioButtonFormatTxtClock", isShow);
		dialogInit.updateIni(jRadioButtonFormatTxtCounter, "jRadioButtonFormatTxtCounter", isShow);
		dialogInit.updateIni(jRadioButtonFormatWrlRotate, "jRadioButtonFormatWrlRotate", isShow);
		dialogInit.updateIni(jRadioButtonFormatWrlReverse, "jRadioButtonFormatWrlReverse", isShow);
		dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", isShow);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isShow);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isShow);

		// A null file means the default location for this menu; otherwise the chosen file's
		// absolute path is used together with the land report.
		if (!isShow) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loaded selections may differ from the jbInit defaults, so the dependent widgets are
			// re-enabled to match them.
			updateEnabled();
		}
	}
	/**
	 * Enables each dependent widget only while its controlling choice is selected; DXF and OBJ
	 * have no sub-options. Disabling keeps the text and selection, so the getters still return
	 * them and callers should check the matching isXxx first.
	 */
	private void updateEnabled() {
		jTextFieldElevFieldName.setEnabled(jRadioButtonElevIsField.isSelected());
		jTextFieldElevationValue.setEnabled(jRadioButtonElevationValue.isSelected());
		jTextFieldEdgeLength.setEnabled(jCheckBoxEdgeLength.isSelected());
		jRadioButtonFormatTxtClock.setEnabled(jRadioButtonFormatTxt.isSelected());
		jRadioButtonFormatTxtCounter.setEnabled(jRadioButtonFormatTxt.isSelected());
		jRadioButtonFormatWrlRotate.setEnabled(jRadioButtonFormatWrl.isSelected());
		jRadioButtonFormatWrlReverse.setEnabled(jRadioButtonFormatWrl.isSelected());
	}
	
	/**
	 * Resets the result flag so a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}
	boolean isOK() {
		return isOK;
	}
	//input
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	//option
	boolean isInsidePolygon() {
		return jCheckBoxInsidePolygon.isSelected();
	}

	boolean isEdgeLength() {
		return jCheckBoxEdgeLength.isSelected();
	}
	/**
	 * Parsed with StringUtil.parseDouble on every call; checkValid checks this text only while the
	 * edge-length box is ticked.
	 */
	double getEdgeLength() {
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}
	boolean isElevIs3D() {
		return jRadioButtonElevIs3D.isSelected();
	}
	boolean isElevIsField() {
		return jRadioButtonElevIsField.isSelected();
	}
	String getElevFieldName() {
		return jTextFieldElevFieldName.getText();
	}
	boolean isElevationValue() {
		return jRadioButtonElevationValue.isSelected();
	}
	/**
	 * checkValid does no check on this field, so the caller receives whatever
	 * StringUtil.parseDouble makes of the text.
	 */
	double getElevationValue() {
		return StringUtil.parseDouble(jTextFieldElevationValue.getText());
	}
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}
	boolean isFormatWrl() {
		return jRadioButtonFormatWrl.isSelected();
	}
	boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}
	boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}
	boolean isWrlRotate() {
		return jRadioButtonFormatWrlRotate.isSelected();
	}
	boolean isWrlReverse() {
		return jRadioButtonFormatWrlReverse.isSelected();
	}
	boolean isTxtCounter() {
		return jRadioButtonFormatTxtCounter.isSelected();
	}
	boolean isTxtClock() {
		return jRadioButtonFormatTxtClock.isSelected();
	}
	//output
	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}
	
	/**
	 * Stops at the first failed check, in this order: input folder, output folder, positive edge
	 * length if enabled, field name if the field source is chosen; the fixed elevation value is
	 * not checked.
	 */
	private boolean checkValid() {

		if (!SwingUtil.checkString(menuName, "シェープファイル入力フォルダ", jTextFieldOpenShp)) return false;

		if (!SwingUtil.checkString(menuName, "TINファイル出力フォルダ", jTextFieldSaveTin)) return false;
		if (jCheckBoxEdgeLength.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "最大辺長", jTextFieldEdgeLength)) return false;
		if (jRadioButtonElevIsField.isSelected() && !SwingUtil.checkString(menuName, "標高値のフィールド名", jTextFieldElevFieldName)) return false;

		return true;
	}
	/**
	 * Centres the dialog on appFrame and then clamps it onto the screen, using the dialog's
	 * current size, so it should be sized first. Example: a 400x300 dialog over a 1000x800 frame
	 * at (100,50) moves by (300,250) to (400,300); on a 1920x1080 screen x is capped at 1520 and y
	 * at 780, so the point stays (400,300).
	 */
	void setLocationToCenter(JFrame appFrame) {

		Dimension size1 = this.getSize();
		Dimension size2 = appFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		Point point = appFrame.getLocation();

		point.translate((size2.width - size1.width) / 2, (size2.height - size1.height) / 2);

		// Math.min keeps the right or bottom edge on screen and Math.max keeps the left or top
		// edge at zero or more; when the dialog is wider than the screen, the left edge wins.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));

		this.setLocation(point.x, point.y);
	}
	//EVENT処理
	private void processButtonOK() {

		// Invalid input returns here, leaving the dialog open with nothing stored and isOK
		// unchanged.
		if (!checkValid()) return;

		// Stores the settings at the default location before closing, so the next dialog for this
		// menu opens with them.
		updateIni(false, null);

		isOK = true;
		dispose();
	}
	/**
	 * Closes without storing settings, so edits made in this session are discarded.
	 */
	private void processButtonCancel() {
		 isOK = false;
		dispose();
	}
	/**
	 * Stores the current widget values to a user-chosen file; a null result from the chooser does
	 * nothing.
	 */
	private void processButtonInitSave() {
		//保存して、更新
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			 updateIni(false, file);
		}
	}
	/**
	 * Replaces the widget values with those in the chosen file and refreshes enabling; isOK and
	 * the default settings are not changed.
	 */
	private void processButtonInitOpen() {
		//ファイルを開き、更新
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
