/*
 * Collects the settings for a contour check on SHP data: which files to check (the open file or a
 * folder of files), how the SHP coordinates are given (plane rectangular with a zone number, or
 * latitude/longitude), and two acute-angle crossing checks with their degree limits. The
 * constructor builds the controls, loads the last saved settings over the built-in defaults, and
 * then packs. The dialog is modal: OK validates, saves the settings as the new defaults, sets the
 * flag and closes, while Cancel only clears the flag. The caller reads isOK and the getters after
 * the dialog closes, and can clear the flag with initialize before showing it again.
 */
package ixdefen.main.nti;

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
import ixdefen.util.StringUtil;

/**
 * NTI変換SHPの等高線チェック の ダイアログ
 */
class NTICheck1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings key given to DialogInit, and as the caption of
	 * validation warnings and settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the folder chooser and the report passed when settings are
	 * read from or written to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by an OK that passes validation; Cancel and initialize set it false.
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
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetFileOpen = new JRadioButton("開いているファイル");
	private final JRadioButton jRadioButtonTargetFileFolder = new JRadioButton("フォルダのファイル");
	private final JTextField jTextFieldInputFolderShp = new JTextField();
	private final JButton jButtonInputFolderShp = new JButton("選択...");
	private final JPanel jPanelInputFolderShp = new JPanel();
	private final ButtonGroup buttonGroupCoordinate = new ButtonGroup();
	private final JPanel jPanelCoordinate = new JPanel();
	private final JRadioButton jRadioButtonCoordinateXY = new JRadioButton("平面直角座標");
	private final JRadioButton jRadioButtonCoordinateBL = new JRadioButton("経緯度");
	/**
	 * Filled by SwingUtil. The selected index is zero-based, and getCoordNumber reports it plus
	 * one.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxContourRoadAngle = new JCheckBox("等高線と道路縁の鋭角交差");
	private final JTextField jTextFieldContourRoadAngle = new JTextField();
	private final JPanel jPanelContourRoadAngle = new JPanel();
	private final JCheckBox jCheckBoxContourRiverAngle = new JCheckBox("等高線と水涯線の鋭角交差");
	private final JTextField jTextFieldContourRiverAngle = new JTextField();
	private final JPanel jPanelContourRiverAngle = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTICheck1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If building the controls throws, the stack trace is printed and construction still goes
		// on to the settings load and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so values saved by an earlier OK replace the defaults set there,
		// such as 30.0 in both angle fields. pack comes last so the window size fits the loaded
		// content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The dialog is modal, so showing it blocks the caller until dispose; after that, isOK and
		// the getters hold the result.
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
				// The help key is the class name.
				DialogHelp.processHelp("NTICheck1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with one equal-width cell per component: the label and the two radio buttons.
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		// The group keeps the two target choices exclusive, so when isTargetFileOpen is false the
		// folder option is the one selected.
		buttonGroupTarget.add(jRadioButtonTargetFileOpen);
		jPanelTarget.add(jRadioButtonTargetFileOpen);
		jRadioButtonTargetFileOpen.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFileFolder);
		jPanelTarget.add(jRadioButtonTargetFileFolder);
		// Index 0 places the label before the radio buttons that were added first.
		jPanelTarget.add(new JLabel("対象 "), 0);
		jPanelInputFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp.add(new JLabel("SHP入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolderShp.add(jTextFieldInputFolderShp, BorderLayout.CENTER);
		jPanelInputFolderShp.add(jButtonInputFolderShp, BorderLayout.EAST);
		jButtonInputFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen location into the folder field; the false and 0 arguments are
				// passed through to DialogOpen.selectOpenShp unchanged.
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelCoordinate.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCoordinate.add(jRadioButtonCoordinateXY);
		jPanelCoordinate.add(jRadioButtonCoordinateXY);
		jRadioButtonCoordinateXY.setSelected(true);
		buttonGroupCoordinate.add(jRadioButtonCoordinateBL);
		jPanelCoordinate.add(jRadioButtonCoordinateBL);
		jPanelCoordinate.add(new JLabel("SHPの座標 "), 0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		// Default zone: index 8, which getCoordNumber reports as 9. A stored value loaded later in
		// the constructor replaces it.
		jComboBoxCoordNumber.setSelectedIndex(8);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: target, folder, coordinate kind and zone number.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelInputFolderShp);
		jPanelSection0.add(jPanelCoordinate);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		// Both crossing checks start enabled with a 30.0 degree limit until saved settings
		// override them.
		jCheckBoxContourRoadAngle.setSelected(true);
		jPanelContourRoadAngle.setLayout(new BorderLayout(0, 0));
		jPanelContourRoadAngle.add(new JLabel("角度(度)以下 "), BorderLayout.WEST);
		jPanelContourRoadAngle.add(jTextFieldContourRoadAngle, BorderLayout.CENTER);
		jTextFieldContourRoadAngle.setText("30.0");
		jCheckBoxContourRiverAngle.setSelected(true);
		jPanelContourRiverAngle.setLayout(new BorderLayout(0, 0));
		jPanelContourRiverAngle.add(new JLabel("角度(度)以下 "), BorderLayout.WEST);
		jPanelContourRiverAngle.add(jTextFieldContourRiverAngle, BorderLayout.CENTER);
		jTextFieldContourRiverAngle.setText("30.0");
		jPanelSection1.setBorder(new TitledBorder(null, "等高線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxContourRoadAngle);
		jPanelSection1.add(jPanelContourRoadAngle);
		jPanelSection1.add(jCheckBoxContourRiverAngle);
		jPanelSection1.add(jPanelContourRiverAngle);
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
		// A new DialogInit is made on every call. When reading, it is filled from storage before
		// values are pushed into the controls; when writing, the controls' values are collected
		// first and storage is written last.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default store, which the constructor and OK use. A non-null
			// file comes from the save or open settings buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key matches its field name. Renaming a key loses any value saved under the old
		// name.
		dialogInit.updateIni(jRadioButtonTargetFileOpen, "jRadioButtonTargetFileOpen", isRead);
		dialogInit.updateIni(jRadioButtonTargetFileFolder, "jRadioButtonTargetFileFolder", isRead);
		dialogInit.updateIni(jTextFieldInputFolderShp, "jTextFieldInputFolderShp", isRead);
		dialogInit.updateIni(jRadioButtonCoordinateXY, "jRadioButtonCoordinateXY", isRead);
		dialogInit.updateIni(jRadioButtonCoordinateBL, "jRadioButtonCoordinateBL", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxContourRoadAngle, "jCheckBoxContourRoadAngle", isRead);
		dialogInit.updateIni(jTextFieldContourRoadAngle, "jTextFieldContourRoadAngle", isRead);
		dialogInit.updateIni(jCheckBoxContourRiverAngle, "jCheckBoxContourRiverAngle", isRead);
		dialogInit.updateIni(jTextFieldContourRiverAngle, "jTextFieldContourRiverAngle", isRead);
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
		// Clears only the result flag. dispose does not reset it, so a reused dialog keeps its
		// last result until this runs.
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
	 * 開いているファイル の場合true
	 * @return boolean
	 */
	boolean isTargetFileOpen() {
		return jRadioButtonTargetFileOpen.isSelected();
	}

	/**
	 * SHP入力フォルダ
	 * @return String
	 */
	String getInputFolderShp() {
		return jTextFieldInputFolderShp.getText();
	}

	/**
	 * 平面直角座標 の場合true
	 * @return boolean
	 */
	boolean isCoordinateXY() {
		return jRadioButtonCoordinateXY.isSelected();
	}

	/**
	 * 経緯度 の場合true
	 * @return boolean
	 */
	boolean isCoordinateBL() {
		return jRadioButtonCoordinateBL.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Converts the zero-based index to a zone number, so the first entry gives 1 and the
		// default index 8 gives 9.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 等高線と道路縁の鋭角交差 の場合true
	 * @return boolean
	 */
	boolean isContourRoadAngle() {
		return jCheckBoxContourRoadAngle.isSelected();
	}

	/**
	 * 角度(度)以下
	 * @return double
	 */
	double getContourRoadAngle() {
		// Parses the text with StringUtil.parseDouble. After an accepted OK, checkValid has
		// already required a positive number in this field.
		return StringUtil.parseDouble(jTextFieldContourRoadAngle.getText());
	}

	/**
	 * 等高線と水涯線の鋭角交差 の場合true
	 * @return boolean
	 */
	boolean isContourRiverAngle() {
		return jCheckBoxContourRiverAngle.isSelected();
	}

	/**
	 * 角度(度)以下
	 * @return double
	 */
	double getContourRiverAngle() {
		// Parsed the same way as the road limit, but for the shoreline crossing field.
		return StringUtil.parseDouble(jTextFieldContourRiverAngle.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both angle fields are validated whether or not their check boxes are selected. The first
		// failure shows its warning and skips the remaining checks.
		if (!SwingUtil.checkPositiveDouble(menuName, "角度(度)以下", jTextFieldContourRoadAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "角度(度)以下", jTextFieldContourRiverAngle)) {
			return false;
		}
		// The folder is required only for the folder target; with the open-file target an empty
		// field passes.
		if (jRadioButtonTargetFileFolder.isSelected() && !SwingUtil.checkString(menuName, "SHP入力フォルダ", jTextFieldInputFolderShp)) {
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
		// Moves the parent's top-left corner by half the size difference. For example, a parent at
		// (100, 50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: the position is capped at the screen size minus the dialog
		// size and floored at 0. On a 1920-wide screen a 400-wide dialog at x=1700 moves to 1520.
		// If the dialog is wider than the screen, the cap goes negative and the floor puts it at
		// 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation runs first, so rejected input is neither saved nor reported as OK.
		if (!checkValid()) {
			return;
		}
		// Saving before dispose makes these values the defaults the next time the dialog is built.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the settings store, so edits made during this showing are not kept
		// as defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// When no file comes back, nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loads the chosen file into the controls without closing the dialog and without writing
		// the default store.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
