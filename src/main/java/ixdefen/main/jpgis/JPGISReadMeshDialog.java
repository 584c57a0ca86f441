/*
 * Modal dialog collecting the settings for reading DEM mesh XML or ZIP files from a folder: a
 * reference point, the side of a square centred on it, and the plane rectangular coordinate system
 * number. It also collects 2nd or 3rd mesh, the folder, and whether to include subfolders and to
 * read no-data points. Values are loaded from a settings file at construction, validated by
 * checkValid on OK, saved to the default settings file, and then read by the caller through the
 * getters. Settings are stored under both the menu name and the action class name, and the help
 * key carries helpID, so one dialog class can serve several menus.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;
import org.jogamp.vecmath.Point3d;

/**
 * 開く JPGIS-XML DEM の ダイアログ (参照点を中心とする正方形にかかるメッシュのXMLファイルをフォルダから読む)
 */
class JPGISReadMeshDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed with menuName to DialogInit, so settings are kept per menu and per action class.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldSquareSize = new JTextField();
	private final JPanel jPanelSquareSize = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMesh = new ButtonGroup();
	private final JPanel jPanelMesh = new JPanel();
	private final JRadioButton jRadioButtonMesh2 = new JRadioButton("2次メッシュ");
	private final JRadioButton jRadioButtonMesh3 = new JRadioButton("3次メッシュ");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolder = new JTextField();
	private final JButton jButtonFolder = new JButton("選択...");
	private final JPanel jPanelFolder = new JPanel();
	private final JCheckBox jCheckBoxChildFolder = new JCheckBox("子フォルダも対象にする");
	private final JCheckBox jCheckBoxReadDemNoData = new JCheckBox("データの無い点(-9999.)も読む");
	/**
	 * Appended to the help key, so each menu using this dialog opens its own help entry.
	 */
	private int helpID;
	private final JPanel jPanelReferencePoint = new JPanel();
	/**
	 * Each reference field starts at "0.0", so an untouched point still parses as a number.
	 */
	private final JTextField jTextFieldReferencePointX = new JTextField("0.0");
	private final JTextField jTextFieldReferencePointY = new JTextField("0.0");
	private final JTextField jTextFieldReferencePointZ = new JTextField("0.0");
	private final JButton jButtonReferencePoint = new JButton("参照点から取得");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param helpID ヘルプの番号 (メニューごと)
	 * @param appMediator AppMediator
	 */
	JPGISReadMeshDialog(String menuName, String classNameAction, File file, int helpID, AppMediator appMediator) {
		// The title marks the dialog as usable from batch processing with several menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.helpID = helpID;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// file may be null, in which case the default settings file is read. This runs after
		// jbInit so stored values replace the defaults set there, and pack comes last so the sizes
		// reflect the loaded text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is the class name followed by helpID.
				DialogHelp.processHelp("JPGISReadMeshDialog" + helpID);
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelReferencePoint.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReferencePoint.add(new JLabel("参照点(測量X、測量Y、標高) "));
		// 測量X(南北)は y、測量Y(東西)は x の欄
		jPanelReferencePoint.add(jTextFieldReferencePointY);
		jPanelReferencePoint.add(jTextFieldReferencePointX);
		jPanelReferencePoint.add(jTextFieldReferencePointZ);
		jPanelReferencePoint.add(jButtonReferencePoint);
		jButtonReferencePoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processReferencePoint();
			}
		});
		jPanelSquareSize.setLayout(new BorderLayout(0, 0));
		jPanelSquareSize.add(new JLabel("参照点を中心とする正方形の1辺(メートル) "), BorderLayout.WEST);
		jPanelSquareSize.add(jTextFieldSquareSize, BorderLayout.CENTER);
		// Default of 1000 metres; checkValid later requires a positive number here.
		jTextFieldSquareSize.setText("1000.0");
		// getCoordSystemNumber turns the selected entry of this box into a number by adding one to
		// its index.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMesh.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMesh.add(jRadioButtonMesh2);
		jPanelMesh.add(jRadioButtonMesh2);
		buttonGroupMesh.add(jRadioButtonMesh3);
		jPanelMesh.add(jRadioButtonMesh3);
		// 3rd mesh is the default, and the ButtonGroup keeps at most one of the pair selected.
		jRadioButtonMesh3.setSelected(true);
		// Inserted at index 0 so the label comes before the radio buttons added above.
		jPanelMesh.add(new JLabel("メッシュ "), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four equal-height rows: reference point, square size, coordinate system and mesh.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelReferencePoint);
		jPanelSection0.add(jPanelSquareSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelMesh);
		jPanelCenter.add(jPanelSection0);
		jPanelFolder.setLayout(new BorderLayout(0, 0));
		jPanelFolder.add(new JLabel("XML・ZIPファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolder.add(jTextFieldFolder, BorderLayout.CENTER);
		jPanelFolder.add(jButtonFolder, BorderLayout.EAST);
		jButtonFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldFolder, appMediator.getLandFrame());
			}
		});
		// Subfolders are included by default.
		jCheckBoxChildFolder.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelFolder);
		jPanelSection1.add(jCheckBoxChildFolder);
		jPanelSection1.add(jCheckBoxReadDemNoData);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each key string names a stored entry; changing a key means values saved under the old
		// key are no longer picked up.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldReferencePointX, "jTextFieldReferencePointX", isRead);
		dialogInit.updateIni(jTextFieldReferencePointY, "jTextFieldReferencePointY", isRead);
		dialogInit.updateIni(jTextFieldReferencePointZ, "jTextFieldReferencePointZ", isRead);
		dialogInit.updateIni(jTextFieldSquareSize, "jTextFieldSquareSize", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Both radio states are stored, so reading restores whichever of the pair was selected.
		dialogInit.updateIni(jRadioButtonMesh2, "jRadioButtonMesh2", isRead);
		dialogInit.updateIni(jRadioButtonMesh3, "jRadioButtonMesh3", isRead);
		dialogInit.updateIni(jTextFieldFolder, "jTextFieldFolder", isRead);
		dialogInit.updateIni(jCheckBoxChildFolder, "jCheckBoxChildFolder", isRead);
		dialogInit.updateIni(jCheckBoxReadDemNoData, "jCheckBoxReadDemNoData", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the OK flag is reset; field contents carry over between showings.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 参照点を中心とする正方形の1辺(メートル)
	 * @return double
	 */
	double getSquareSize() {
		// Parsed on each call; when OK was pressed, checkValid had already rejected text that is
		// not a positive number.
		return StringUtil.parseDouble(jTextFieldSquareSize.getText());
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Example: index 0 gives system 1; with nothing selected, getSelectedIndex is -1 and the
		// result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2次メッシュ の場合true
	 * @return boolean
	 */
	boolean isMesh2() {
		return jRadioButtonMesh2.isSelected();
	}

	/**
	 * 3次メッシュ の場合true
	 * @return boolean
	 */
	boolean isMesh3() {
		return jRadioButtonMesh3.isSelected();
	}

	/**
	 * XML・ZIPファイルのフォルダ
	 * @return String
	 */
	String getFolder() {
		return jTextFieldFolder.getText();
	}

	/**
	 * 子フォルダも対象にする の場合true
	 * @return boolean
	 */
	boolean isChildFolder() {
		return jCheckBoxChildFolder.isSelected();
	}

	/**
	 * データの無い点(-9999.)も読む の場合true
	 * @return boolean
	 */
	boolean isReadDemNoData() {
		return jCheckBoxReadDemNoData.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, which shows its own warning. The order is square size,
		// folder, then the three reference values.
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする正方形の1辺(メートル)", jTextFieldSquareSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XML・ZIPファイルのフォルダ", jTextFieldFolder)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "参照点の測量X", jTextFieldReferencePointX)
				|| !SwingUtil.checkDouble(menuName, "参照点の測量Y", jTextFieldReferencePointY)
				|| !SwingUtil.checkDouble(menuName, "参照点の標高", jTextFieldReferencePointZ)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamp to the screen; a dialog larger than the screen is pinned to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Saved to the default settings file only after all checks pass.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading a chosen file reloads all ten stored controls at once, including the radio
			// pair.
			updateIni(true, file);
		}
	}

	/**
	 * 参照点 (測量X、測量Y、標高)
	 * @return Point3d
	 */
	Point3d getReferencePoint() {
		// x comes from the X field, which is shown under survey Y, and y from the Y field, shown
		// under survey X; z is the elevation.
		return new Point3d(StringUtil.parseDouble(jTextFieldReferencePointX.getText()),
				StringUtil.parseDouble(jTextFieldReferencePointY.getText()),
				StringUtil.parseDouble(jTextFieldReferencePointZ.getText()));
	}

	/**
	 * 参照点から取得ボタンの処理
	 */
	private void processReferencePoint() {
		// Uses reference point 0 from the mediator; a null point leaves the fields untouched.
		Point3d point3d = appMediator.getReferencePoint(0);
		if (point3d == null) {
			return;
		}
		// Each coordinate is formatted with Fmt.fmt at 3 and copied into the matching field
		// without swapping axes. getReferencePoint later parses this formatted text, not the
		// original double.
		jTextFieldReferencePointX.setText(Fmt.fmt(point3d.x, 3));
		jTextFieldReferencePointY.setText(Fmt.fmt(point3d.y, 3));
		jTextFieldReferencePointZ.setText(Fmt.fmt(point3d.z, 3));
	}
}
