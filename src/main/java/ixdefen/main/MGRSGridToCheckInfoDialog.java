/*
 * Builds a modal dialog for MGRS output around a reference point. It collects a plane rectangular
 * coordinate system, a UTM zone, whether to output one point or a 1 km grid over a given east-west
 * and north-south range, an elevation, which list receives the result, and optional DXF, shapefile
 * and KML paths with a text height. The constructor lays out the defaults and then loads the
 * stored settings over them. OK validates the numeric fields, saves the settings, sets isOK and
 * disposes. After the dialog closes, callers read the results through the getters, which query the
 * controls live.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * MGRSグリッド の ダイアログ
 */
class MGRSGridToCheckInfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Supplies the main frame for the file choosers and the report object for reading or saving a
	 * chosen settings file; it is assigned before updateIni runs.
	 */
	private AppMediator appMediator;

	/**
	 * Changed only by the OK and Cancel handlers and by initialize; closing the window any other
	 * way leaves its current value.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldZoneNumber = new JTextField();
	private final JPanel jPanelZoneNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupOutput = new ButtonGroup();
	private final JPanel jPanelOutput = new JPanel();
	private final JRadioButton jRadioButtonOutputReferPoint = new JRadioButton("参照点1点のMGRS座標");
	private final JRadioButton jRadioButtonOutputGridOneKiroMeter = new JRadioButton("参照点を中心とする範囲の1kmグリッド");
	private final JTextField jTextFieldSizeX = new JTextField();
	private final JPanel jPanelSizeX = new JPanel();
	private final JTextField jTextFieldSizeY = new JTextField();
	private final JPanel jPanelSizeY = new JPanel();
	private final JTextField jTextFieldElevation = new JTextField();
	private final JPanel jPanelElevation = new JPanel();
	private final ButtonGroup buttonGroupDestination = new ButtonGroup();
	private final JPanel jPanelDestination = new JPanel();
	private final JRadioButton jRadioButtonDestinationChecked = new JRadioButton("チェック済みリストに出す");
	private final JRadioButton jRadioButtonDestinationConfirm = new JRadioButton("確認済みリストに出す");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	MGRSGridToCheckInfoDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the layout is printed and then ignored, so the settings are
		// still loaded and the window is still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace every default set there, including the combo
		// selection and the radio choices.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so other windows get no input until dispose is called.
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
				DialogHelp.processHelp("MGRSGridToCheckInfoDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// The combo box must be filled before an index is selected; setSelectedIndex throws if it
		// has fewer than nine items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Index 8 is the entry that getCoordSystemNumber reports as 9, because that getter adds 1
		// to the index.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelZoneNumber.setLayout(new BorderLayout(0, 0));
		jPanelZoneNumber.add(new JLabel("UTMの帯番号 "), BorderLayout.WEST);
		jPanelZoneNumber.add(jTextFieldZoneNumber, BorderLayout.CENTER);
		jTextFieldZoneNumber.setText("53");
		jPanelSection0.setBorder(new TitledBorder(null, "座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelZoneNumber);
		jPanelCenter.add(jPanelSection0);
		// One row with as many columns as are added, so the two output radio buttons sit side by
		// side.
		jPanelOutput.setLayout(new GridLayout(1, 0, 0, 0));
		// Both radio buttons join buttonGroupOutput, so selecting one clears the other; the
		// reference-point option is selected to start with.
		buttonGroupOutput.add(jRadioButtonOutputReferPoint);
		jPanelOutput.add(jRadioButtonOutputReferPoint);
		jRadioButtonOutputReferPoint.setSelected(true);
		buttonGroupOutput.add(jRadioButtonOutputGridOneKiroMeter);
		jPanelOutput.add(jRadioButtonOutputGridOneKiroMeter);
		jPanelSizeX.setLayout(new BorderLayout(0, 0));
		jPanelSizeX.add(new JLabel("範囲の幅(東西 m) "), BorderLayout.WEST);
		jPanelSizeX.add(jTextFieldSizeX, BorderLayout.CENTER);
		jTextFieldSizeX.setText("10000.0");
		jPanelSizeY.setLayout(new BorderLayout(0, 0));
		jPanelSizeY.add(new JLabel("範囲の高さ(南北 m) "), BorderLayout.WEST);
		jPanelSizeY.add(jTextFieldSizeY, BorderLayout.CENTER);
		jTextFieldSizeY.setText("10000.0");
		jPanelElevation.setLayout(new BorderLayout(0, 0));
		jPanelElevation.add(new JLabel("標高値(m) "), BorderLayout.WEST);
		jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
		jTextFieldElevation.setText("0.0");
		jPanelDestination.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDestination.add(jRadioButtonDestinationChecked);
		jPanelDestination.add(jRadioButtonDestinationChecked);
		jRadioButtonDestinationChecked.setSelected(true);
		buttonGroupDestination.add(jRadioButtonDestinationConfirm);
		jPanelDestination.add(jRadioButtonDestinationConfirm);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each panel added below, in top-to-bottom order.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelOutput);
		jPanelSection1.add(jPanelSizeX);
		jPanelSection1.add(jPanelSizeY);
		jPanelSection1.add(jPanelElevation);
		jPanelSection1.add(jPanelDestination);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		// Passes the DXF path field to DialogSave with the main frame, not this dialog, as the
		// parent.
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("文字の高さ "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		jTextFieldTextHeight.setText("10.0");
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KMLファイル "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// Empty path fields are allowed; checkValid never checks the three paths, and the getters
		// return the raw text, even when it is empty.
		jPanelSection2.setBorder(new TitledBorder(null, "保存 (空欄のファイルは保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: DXF path, text height, shapefile path and KML path.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelTextHeight);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// One helper keyed by the menu name handles both directions: when isRead is true the
		// listed calls fill the controls from the file, and when it is false they copy the
		// controls out.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A chosen settings file is read by its absolute path, and its messages go to the
				// application report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The combo box call takes an extra null argument that none of the other controls pass.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldZoneNumber, "jTextFieldZoneNumber", isRead);
		// Both radio buttons in each group are stored under their own keys, so reading back
		// restores which one of the pair was selected.
		dialogInit.updateIni(jRadioButtonOutputReferPoint, "jRadioButtonOutputReferPoint", isRead);
		dialogInit.updateIni(jRadioButtonOutputGridOneKiroMeter, "jRadioButtonOutputGridOneKiroMeter", isRead);
		dialogInit.updateIni(jTextFieldSizeX, "jTextFieldSizeX", isRead);
		dialogInit.updateIni(jTextFieldSizeY, "jTextFieldSizeY", isRead);
		dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isRead);
		dialogInit.updateIni(jRadioButtonDestinationChecked, "jRadioButtonDestinationChecked", isRead);
		dialogInit.updateIni(jRadioButtonDestinationConfirm, "jRadioButtonDestinationConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// The file is written only after all thirteen controls have been copied in.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Only the result flag is reset; all field and selection values from the last run remain.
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
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to a one-based system number: the default index 8 returns
		// 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * UTMの帯番号
	 * @return int
	 */
	int getZoneNumber() {
		// The text is parsed on every call; checkValid ensures it was a positive integer when OK
		// was pressed.
		return StringUtil.parseInt(jTextFieldZoneNumber.getText());
	}

	/**
	 * 参照点1点のMGRS座標 の場合true
	 * @return boolean
	 */
	boolean isOutputReferPoint() {
		return jRadioButtonOutputReferPoint.isSelected();
	}

	/**
	 * 参照点を中心とする範囲の1kmグリッド の場合true
	 * @return boolean
	 */
	boolean isOutputGridOneKiroMeter() {
		return jRadioButtonOutputGridOneKiroMeter.isSelected();
	}

	/**
	 * 範囲の幅(東西 m)
	 * @return double
	 */
	double getSizeX() {
		// Parsed on every call, and checked as positive only when OK is pressed, even when the
		// single-point output is selected.
		return StringUtil.parseDouble(jTextFieldSizeX.getText());
	}

	/**
	 * 範囲の高さ(南北 m)
	 * @return double
	 */
	double getSizeY() {
		return StringUtil.parseDouble(jTextFieldSizeY.getText());
	}

	/**
	 * 標高値(m)
	 * @return double
	 */
	double getElevation() {
		return StringUtil.parseDouble(jTextFieldElevation.getText());
	}

	/**
	 * チェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isDestinationChecked() {
		return jRadioButtonDestinationChecked.isSelected();
	}

	/**
	 * 確認済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isDestinationConfirm() {
		return jRadioButtonDestinationConfirm.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveDxf() {
		// Returns the raw field text, which may be empty.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 文字の高さ
	 * @return double
	 */
	double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * KMLファイル
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in screen order and stop at the first failure, which is reported through
		// SwingUtil using the menu name and the field label.
		if (!SwingUtil.checkPositiveInt(menuName, "UTMの帯番号", jTextFieldZoneNumber, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "範囲の幅(東西 m)", jTextFieldSizeX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "範囲の高さ(南北 m)", jTextFieldSizeY)) {
			return false;
		}
		// Elevation only has to be a number, so zero and negative values pass, unlike the range
		// sizes and the text height.
		if (!SwingUtil.checkDouble(menuName, "標高値(m)", jTextFieldElevation)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "文字の高さ", jTextFieldTextHeight)) {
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
		// Moves the parent's top-left corner by half the size difference. Example: parent at (200,
		// 100), size 900x700, dialog 500x600, gives (400, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps x to the range 0 to screen width minus dialog width. If the dialog is wider than
		// the screen, the upper bound is negative and max forces 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The default settings are written only on a valid OK, so a cancelled run leaves the next
		// defaults unchanged.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel, and the controls keep any edits the user made.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the save chooser means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the controls without validation; they are checked only when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
