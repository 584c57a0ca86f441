/*
 * Modal Swing dialog that gathers the options for a building check on CityGML data: the input file
 * or folder, the plane rectangular coordinate system number, which LOD1/LOD2 solids to check, the
 * facing-angle threshold, an optional distance from triangle edges, the output coordinate form, 2D
 * or 3D, and the output polyline shapefile. The constructor builds the widgets, fills the
 * coordinate combo box and then restores saved values through updateIni. OK validates the input,
 * saves the settings to the default store, sets isOK and disposes. Cancel only clears isOK. After
 * the dialog closes, callers read the choices through the package-private getters.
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
import ixdefen.util.StringUtil;

/**
 * Holds no copy of the user's choices; every getter reads the live widget state, so values stay
 * readable after dispose.
 */
class CityGmlCheckBuilding2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;

	/**
	 * Set to true only by processOk after validation passes; cleared by initialize and
	 * processCancel, so the caller can tell OK from Cancel or window close.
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
	// 入力GML ---
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	// 入力GML --- ここまで
	private final JButton jButtonHelp = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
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
	private final JPanel jPanelPatternTargetLod1 = new JPanel();
	private final JCheckBox jCheckBoxPatternTargetLod1 = new JCheckBox("LOD1のSolid");
	private final JPanel jPanelPatternTargetLod2 = new JPanel();
	private final JCheckBox jCheckBoxPatternTargetLod2 = new JCheckBox("LOD2のSolid");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelDistanceFromTriangleEdge = new JPanel();
	private final JCheckBox jCheckBoxDistanceFromTriangleEdge = new JCheckBox("指定する");
	private final JTextField jTextFieldDistanceFromTriangleEdge = new JTextField();
	private final JLabel jLabelDistanceFromTriangleEdge = new JLabel("メートル未満は三角形の辺上とする");

	private final JPanel jPanelFacingAngleDegree = new JPanel();
	private final JTextField jTextFieldFacingAngleDegree = new JTextField();
	private final JLabel label = new JLabel("度以上は向き合っているとする");

	/**
	 * Order matters: widgets must exist (jbInit) and the combo box must be filled before updateIni
	 * restores its selection, otherwise there would be no items to select.
	 */
	CityGmlCheckBuilding2Dialog(String menuName, String classNameAction, File fileDefaultDir, AppMediator appMediator) {
		super();
		// distanceFromTriangleEdge
		{
			// Default of 0.1 metres, used when no saved setting overrides it.
			jTextFieldDistanceFromTriangleEdge.setHorizontalAlignment(SwingConstants.RIGHT);
			jTextFieldDistanceFromTriangleEdge.setText("0.1");
			jTextFieldDistanceFromTriangleEdge.setColumns(10);
		}

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the layout is only printed, so the dialog can still open with
		// whatever components were added before the exception.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo box is empty until here; getCoordSystemNumber relies on the item order set by
		// this call.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// 設定ファイルの読み込み
		updateIni(true, fileDefaultDir);
	}

	/**
	 * Builds the whole layout: a centre grid of option panels plus a south row of OK, Cancel,
	 * save-settings, open-settings and Help buttons, each wired to its process method.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, setVisible blocks the caller until processOk or processCancel calls
		// dispose.
		this.setModal(true);
		// 設定ファイル用
		// 初期化、保存 ---
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processInitSave();
			}
		});
		// 初期化、開く ---
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processInitOpen();
			}
		});
		// 初期化、開く --- ここまで
		// 設定ファイル用、ここまで

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		// 設定ファイル用
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// 設定ファイル用、ここまで

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Exactly 13 rows match the 13 components added below (ten panels and three spacer
		// labels). Adding a 14th would make GridLayout compute (14 + 12) / 13 = 2 columns and
		// split the layout, so update the count when adding a row.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));

		// ファイルまたはフォルダの指定
		{
			jPanelCenter.add(jPanelFileOrFolder);
			jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

			buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
			jRadioButtonFileOrFolderFile.setSelected(true);
			jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

			buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
			jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		}

		// CityGML入力ファイル
		{
			JPanel panel = new JPanel();
			jPanelCenter.add(panel);
			panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			panel.setLayout(new BorderLayout(0, 0));

			// 入力GML ---
			jTextFieldOpenGml.setHorizontalAlignment(JTextField.LEFT);
			panel.add(jTextFieldOpenGml);
			// 入力GML --- ここまで

			JButton button = new JButton();
			button.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// The chooser mode follows the radio buttons: with the file option selected it
					// picks a single GML file, otherwise a folder; the result is written into
					// jTextFieldOpenGml.
					DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml,
							CityGmlCheckBuilding2Dialog.this.appMediator.getLandFrame());
				}
			});
			button.setText("選択...");
			panel.add(button, BorderLayout.EAST);

		}

		// 平面直角座標系ゾーン番号 {
		{
			jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCenter.add(jPanelCoordSystemNumber);
			jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

			jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		}
		// 平面直角座標系ゾーン番号 } --- ここまで

		jPanelCenter.add(jLabelSpace0);

		jPanelPatternTargetLod1.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPatternTargetLod1);
		jPanelPatternTargetLod1.setLayout(new GridLayout(1, 0, 0, 0));
		// Both LOD targets start selected; saved settings may override this in updateIni.
		jCheckBoxPatternTargetLod1.setSelected(true);
		jPanelPatternTargetLod1.add(jCheckBoxPatternTargetLod1);

		jPanelPatternTargetLod2.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPatternTargetLod2);
		jPanelPatternTargetLod2.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxPatternTargetLod2.setSelected(true);
		jPanelPatternTargetLod2.add(jCheckBoxPatternTargetLod2);

		jPanelCenter.add(jLabelSpace1);
		
		jPanelFacingAngleDegree.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "面が向き合っていると判定する角度（度）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFacingAngleDegree);
		jPanelFacingAngleDegree.setLayout(new GridLayout(0, 3, 0, 0));
		// Default facing threshold of 179.0 degrees, kept as text and parsed only when
		// getFacingAngleDegree is called.
		jTextFieldFacingAngleDegree.setText("179.0");
		jTextFieldFacingAngleDegree.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFacingAngleDegree.setColumns(10);
		jPanelFacingAngleDegree.add(jTextFieldFacingAngleDegree);
		jPanelFacingAngleDegree.add(label);

		jPanelDistanceFromTriangleEdge.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "交線と三角形の辺との距離（メートル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDistanceFromTriangleEdge);
		jPanelDistanceFromTriangleEdge.setLayout(new GridLayout(0, 3, 0, 0));
		
		// Toggling the check box by mouse fires this ActionEvent, keeping the distance field
		// enabled only while the option is on.
		jCheckBoxDistanceFromTriangleEdge.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelDistanceFromTriangleEdge.add(jCheckBoxDistanceFromTriangleEdge);
		jPanelDistanceFromTriangleEdge.add(jTextFieldDistanceFromTriangleEdge);
		jPanelDistanceFromTriangleEdge.add(jLabelDistanceFromTriangleEdge);

		jPanelCenter.add(jLabelSpace2);

		// 出力する座標の系を選択
		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		// Plane rectangular output is the default; the button group keeps exactly one of the two
		// choices selected.
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);

		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);

		// 2Dか3D {
		{
			jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null,
					new Color(0, 0, 0)));
			jPanelCenter.add(jPanelSave2DOr3D);
			jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));

			buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
			jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);

			buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
			// 3D output is the default.
			jRedioButtonSave2DOr3D_3D.setSelected(true);
			jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		}
		// 2Dか3D } --- ここまで

		// 座標の出力ファイル設定 {
		{
			jPanelCenter.add(jPanelSaveShp);

			{ // ポリラインのシェープファイル設定等
				{
					jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力ファイル）",
							TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
					jPanelSaveShp.setLayout(bl_jPanelSaveShp);

					jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);
					jButtonSaveShp.addActionListener(new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent event) {
							// The chosen shapefile path is written back into jTextFieldSaveShp,
							// which getSaveShp returns as is.
							DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, CityGmlCheckBuilding2Dialog.this.appMediator.getLandFrame());
						}
					});
					jButtonSaveShp.setText("選択...");
					jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
					jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
				}
			}
		}
		// 座標の出力ファイル設定 }

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the help key for this dialog; it must stay in step with whatever
				// DialogHelp looks it up by.
				DialogHelp.processHelp("CityGmlCheckBuilding2Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	// ffRead true:設定を読み込む、false:設定を保存する
	void updateIni(boolean ffRead, File fileDefaultDir) {
		// One routine serves both directions: for a read the store is loaded first and each widget
		// is then filled from its key, for a save each widget is copied into the store and the
		// store is then written. A null directory uses DialogInit's default location; otherwise
		// the given file's absolute path is used and messages go to the land report. The key
		// strings are the persisted names, so renaming one loses previously saved values for that
		// widget.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (ffRead) {
			if (fileDefaultDir == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileDefaultDir.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Both radio buttons of each group are stored separately; on read, whichever is restored
		// as selected wins within its button group.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", ffRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", ffRead);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", ffRead);
		// 平面直角座標系番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, ffRead);
		dialogInit.updateIni(jCheckBoxPatternTargetLod1, "jCheckBoxPatternTargetLod1", ffRead);
		dialogInit.updateIni(jCheckBoxPatternTargetLod2, "jCheckBoxPatternTargetLod2", ffRead);
		dialogInit.updateIni(jTextFieldFacingAngleDegree, "jTextFieldFacingAngleDegree", ffRead);
		dialogInit.updateIni(jCheckBoxDistanceFromTriangleEdge, "jCheckBoxDistanceFromTriangleEdge", ffRead);
		dialogInit.updateIni(jTextFieldDistanceFromTriangleEdge, "jTextFieldDistanceFromTriangleEdge", ffRead);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", ffRead);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", ffRead);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", ffRead);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", ffRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", ffRead);
		if (!ffRead) {
			if (fileDefaultDir == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileDefaultDir.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Restoring the check box with setSelected does not fire an ActionEvent, so the
			// enabled state of the distance field must be re-synced here after a load.
			updateEnabled();
		}
	}

	/**
	 * Writes the check parameters to the report: the two LOD flags, the angle text and the
	 * distance on/off flag, followed by the distance value only when that option is on.
	 */
	void processReport(LandReport landReport) {
		landReport.report(Reportable.REPORT, jCheckBoxPatternTargetLod1.getText() + " = " + jCheckBoxPatternTargetLod1.isSelected());
		landReport.report(Reportable.REPORT, jCheckBoxPatternTargetLod2.getText() + " = " + jCheckBoxPatternTargetLod2.isSelected());
		landReport.report(Reportable.REPORT, "面が向き合っていると判定する角度（度） = " + jTextFieldFacingAngleDegree.getText());
		landReport.report(Reportable.REPORT, "交線と三角形の辺との距離（メートル） = " + jCheckBoxDistanceFromTriangleEdge.isSelected());
		if (jCheckBoxDistanceFromTriangleEdge.isSelected()) {
			landReport.report(Reportable.REPORT, " 値 = " + jTextFieldDistanceFromTriangleEdge.getText());
		}
	}

	private void updateEnabled() {
		// Also called after every settings load, since the check box listener does not run for
		// programmatic changes.
		jTextFieldDistanceFromTriangleEdge.setEnabled(jCheckBoxDistanceFromTriangleEdge.isSelected());
	}

	void initialize() {
		// Resets the result flag before the dialog is shown again.
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	// 処理の対象となるファイルフォルダ指定
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	int getCoordSystemNumber() {
		// Combo indices start at 0 while system numbers start at 1: the first item (index 0) gives
		// 1, the ninth (index 8) gives 9; with no selection getSelectedIndex returns -1 and this
		// yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isPatternTargetLod1() {
		return jCheckBoxPatternTargetLod1.isSelected();
	}
	
	boolean isPatternTargetLod2() {
		return jCheckBoxPatternTargetLod2.isSelected();
	}
	
	double getFacingAngleDegree() {
		// Parses the current text with StringUtil.parseDouble each time it is called, so edits
		// made after OK are not possible but the value is never cached.
		return StringUtil.parseDouble(jTextFieldFacingAngleDegree.getText());
	}
	
	boolean isDistanceFromTriangleEdge() {
		return jCheckBoxDistanceFromTriangleEdge.isSelected();
	}
	
	double getDistanceFromTriangleEdge() {
		// Returns the typed value whether or not the check box is on; callers should check
		// isDistanceFromTriangleEdge first.
		return StringUtil.parseDouble(jTextFieldDistanceFromTriangleEdge.getText());
	}

	
	boolean isSaveXyOrBl_xy() {
		return jRadioButtonSaveXyOrBl_xy.isSelected();// 平面直角座標系でtrue
	}

	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();// 地理座標系でtrue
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

	private boolean checkValid() {
		// Only the input GML field is checked here; when SwingUtil.checkString rejects it, OK
		// leaves the dialog open.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml))
			return false;

		return true;
	}

	void setLocationToCenter(JFrame f) {
		// ダイアログを親ウィンドウの中央に配置する。
		Dimension dialogSize = this.getSize();
		// Worked example: a parent at (100, 100) of size 800x600 and a dialog of 400x300 give (100
		// + 200, 100 + 150) = (300, 250).
		Dimension parentSize = f.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		// 親に対する相対値をもとめる。
		Point p = f.getLocation();
		p.translate((parentSize.width - dialogSize.width) / 2, (parentSize.height - dialogSize.height) / 2);

		// ダイアログが画面外になるなら画面内に補正する。
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	private void processOk() {
		// On failed validation the dialog stays open and isOK is unchanged.
		if (!checkValid())
			return;

		// Saving to the default store happens only on a valid OK, so the next construction
		// restores these values.
		updateIni(false, null);

		isOK = true;
		// Disposing ends the modal wait, returning control to the code that showed the dialog.
		dispose();
	}

	private void processCancel() {
		// Cancel does not save the settings, so edits made in this session are discarded from the
		// default store.
		isOK = false;
		dispose();
	}

	private void processInitSave() { // 初期化、保存ボタンがクリックされたとき
		// A null file means the user cancelled the chooser, in which case nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() { // 初期化、開くボタンがクリックされたとき
		// Loading from a chosen file overwrites every widget with the stored values and re-syncs
		// the enabled state through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
