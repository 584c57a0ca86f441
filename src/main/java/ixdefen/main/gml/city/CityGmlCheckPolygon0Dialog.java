/*
 * Modal Swing dialog that gathers options for a CityGML polygon check: an input GML file or
 * folder, a plane rectangular coordinate system number, a tolerance distance between each
 * polygon's plane and its points, XY or decimal latitude/longitude output, 2D or 3D output, and an
 * output shapefile folder. The constructor builds the components in jbInit, fills the coordinate
 * combo, then loads saved settings through updateIni(true, ...). OK validates the input, saves the
 * current values to the default settings, sets isOK and disposes the dialog; Cancel only clears
 * isOK. After the dialog closes, the caller reads the choices through the getters. updateIni is
 * the only place that maps components to setting keys, and both loading and saving go through it.
 */
package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

/*
 * 表示ダイアログ
 * 
 */
class CityGmlCheckPolygon0Dialog extends JDialog {

	private static final long serialVersionUID = 1;

	private String menuName;
	private String classNameAction;
	/**
	 * Result flag read by the caller after the dialog closes. Only processOk sets it to true, and
	 * only after checkValid passes.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * 
	 * @param menuName
	 * @param classNameAction
	 * @param fileIniLoad
	 * @param appMediator
	 */
	CityGmlCheckPolygon0Dialog(
			String menuName, String classNameAction, File fileIniLoad, AppMediator appMediator) {

		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// If building the components throws, the stack trace is printed and the constructor still
		// goes on to set up the combo and load settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after jbInit and before updateIni, so the combo already has its items when saved
		// settings are applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 設定ファイル読込
		updateIni(true, fileIniLoad);

	}

	/**
	 * フレーム作成
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Because the dialog is modal, showing it blocks the caller until processOk or
		// processCancel disposes it, so isOK and the getters can be read right after that call
		// returns.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// The south row holds OK, Cancel, Save settings and Open settings in this order; the Help
		// button is added last, at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The nine rows are filled by the nine add calls below, in top-to-bottom order, with two
		// empty labels used as spacers. Adding a tenth component would make GridLayout compute two
		// columns ((10 + 9 - 1) / 9 = 2) instead of adding a row.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		// --- @@@@@@@@@@@@ 複数メニュー対応 @@@@@@@@@@@@

		// --- ファイル選択、あるいは、フォルダ選択
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Both radio buttons share one ButtonGroup, so selecting one deselects the other. File
		// mode is the default until settings are loaded.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);

		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));

		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);

		panel.add(jTextFieldOpenGml);

		JButton button = new JButton();
		button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read when the button is clicked, so the picker
				// follows the radio button selected at that moment.
				DialogOpen.selectOpenGml(
						jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml,
						appMediator.getLandFrame());
			}
		});

		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);

		// --- 平面直角座標系番号選択
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelCenter.add(jLabelSpace0);

		// --- 許容値距離
		jPanelDifferenceDistance.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"Polygonの平面と、Polygonの点の距離", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelDifferenceDistance);
		// Four columns with two components, the field and its unit label, so the text field takes
		// about a quarter of the row width.
		jPanelDifferenceDistance.setLayout(new GridLayout(0, 4, 0, 0));

		// Default tolerance before settings are loaded. The value is read back as text and parsed
		// only in getDifferenceDistance.
		jTextFieldDifferenceDistance.setText("0.01");
		jTextFieldDifferenceDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDifferenceDistance.add(jTextFieldDifferenceDistance);

		jPanelDifferenceDistance.add(jLabelDifferenceDistance);

		jPanelCenter.add(jLabelSpace1);

		// --- XYあるいはBL
		jPanelXyOrBl.setBorder(
				new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null,
						null));

		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 4, 0, 0));

		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		// XY, which means plane rectangular coordinates, is the default output form.
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);

		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);

		// ---- 2Dあるいは3D
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 4, 0, 0));

		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);

		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		// 3D is the default. The 2D button is added to the panel first, so it appears on the left.
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);

		// --- シェープファイル
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CityGmlCheckPolygon0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

	}

	// ---------------------------------------------------------
	/**
	 * 設定ファイル読込付きの、初期化
	 * 
	 * @param read          true：読み込み、false：保存
	 * @param fileIniLoad   null or 設定ファイル
	 */
	void updateIni(boolean read, File fileIniLoad) {
		// A new DialogInit is created on every call, keyed by menuName and classNameAction. When
		// read is true, the file is loaded first and each updateIni call below copies the stored
		// value into its component. When read is false, the calls copy component values out and
		// the file is written at the end. The key strings identify stored values, so changing one
		// stops earlier saved settings from loading into that component.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (read == true) {
			// A null file uses the default settings location; a chosen file is loaded by its
			// absolute path, with the land report passed along.
			if (fileIniLoad == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIniLoad.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);

		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);

		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);

		dialogInit.updateIni(jTextFieldDifferenceDistance, "jTextFieldDifferenceDistance", read);

		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);

		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);

		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

		// 設定ファイルの保存
		if (read == false) {
			if (fileIniLoad == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIniLoad.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}

	}

	/**
	 * 【処理報告】画面情報
	 * 
	 */
	void processReport(LandReport landReport) {
		// Reports the tolerance parsed from the text field at the time of the call.
		landReport.report(Reportable.REPORT,
				"Polygonの平面と、Polygonの点の距離 = " + getDifferenceDistance());

	}

	/**
	 * 画面の状態に合わせた、ボタン / ラベルなどの、使用可能・不可能の制御
	 */
	private void updateEnabled() {
	}

	// ---------------------------------------------------------
	//
	/**
	 * 既定値に初期化
	 */
	void initialize() {
		// Only the result flag is reset; component values keep whatever was last loaded or
		// entered.
		isOK = false;

	}

	/**
	 * @return isOK を戻します。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル指定の場合、trueになる
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return CityGML ファイルあるいは、CityGMLファイルの格納フォルダ
	 */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/**
	 * 平面直角座標系番号を取得
	 * 
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a number starting at 1: index 0 gives 1 and index
		// 2 gives 3. With no selection, getSelectedIndex returns -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 許容値距離
	 * 
	 * @return double 許容値距離
	 */
	double getDifferenceDistance() {
		// The text is parsed on every call. checkValid examines only the input GML field, so this
		// text reaches StringUtil.parseDouble exactly as typed.
		String strDistance = jTextFieldDifferenceDistance.getText();
		return StringUtil.parseDouble(strDistance);
	}

	/**
	 * @return XY座標にする場合、true
	 */
	boolean isSaveXyOrBl_xy() {
		// The XY and BL buttons share a ButtonGroup, so at most one of this method and
		// isSaveXyOrBl_bl returns true.
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	/**
	 * @return 十進緯度経度座標にする場合、true
	 */
	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	/**
	 * @return 2D座標にする場合、trueになる
	 */
	boolean isSave2DOr3D_2D() {
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}

	/**
	 * @return 3D座標にする場合、trueになる
	 */
	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}

	/**
	 * @return 結果となるShapeファイルのベースパス
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力値のチェック
	 * 
	 * @return 正しい場合、true
	 */
	private boolean checkValid() {
		// When SwingUtil.checkString rejects the GML path, processOk returns early: the dialog
		// stays open and nothing is saved.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親フレームの中央に配置（画面外にはみ出さないようにする）
	 * 
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: frame at (100, 50) sized 800x600 and dialog sized 400x300 gives (100+200,
		// 50+150) = (300, 200). On a 1024x768 screen, an x of 900 is clamped to 1024-400 = 624,
		// and a negative result becomes 0. The dialog's size must be set before this is called.
		Dimension size = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((frameSize.width - size.width) / 2, (frameSize.height - size.height) / 2);
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		setLocation(location.x, location.y);
	}

	/**
	 * OKボタン
	 */
	private void processOk() {
		// Order matters: validation first, then saving to the default settings, then the flag and
		// dispose. A failed check leaves isOK unchanged and writes no settings.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processCancel() {
		// Cancel saves nothing, so values edited in the dialog are not kept in the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存
	 */
	private void processInitSave() {
		// A null file returned by the chooser skips saving; otherwise the current values are
		// written to the chosen file, not to the default location.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	/**
	 * 設定を開く
	 */
	private void processInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		// Loading a chosen file overwrites the components with its stored values.
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
	}

	// ---------------------------------------------------------
	// 以下、コンポーネントの宣言
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Although declared at the end, these initializers run before the constructor body, so jbInit
	 * and updateIni always see non-null components.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Layout given to jPanelSaveShp in jbInit: the select button goes to EAST and the path field
	 * to CENTER.
	 */
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();

	// --- 複数メニュー対応
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	/**
	 * Empty labels used only as spacer rows in the nine-row center grid.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	// --- 平面直角座標系番号
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	// --- ＸＹ or BL
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();

	// --- ２Ｄ or ３Ｄ
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();

	// --- 許容値距離

	private final JPanel jPanelDifferenceDistance = new JPanel();
	private final JTextField jTextFieldDifferenceDistance = new JTextField();
	/**
	 * Unit label shown next to the tolerance field.
	 */
	private final JLabel jLabelDifferenceDistance = new JLabel("メートル以上");

}
