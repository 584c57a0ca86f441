/*
 * Collects the parameters for a volume calculation over a TIN around a dam. It gathers the dam
 * elevation, the dam position given either as start and end coordinates or as a selected polyline,
 * and a length by which an outer polygon is extended. It also gathers the TIN source, either a
 * folder of TIN text files or the TIN already open, and optional CSV and shape output paths. The
 * constructor builds the components with default texts, overwrites them from the default settings
 * source, and packs the window. Once the modal dialog closes, the caller checks isOK and reads the
 * getters. Numeric getters parse the text at call time. checkValid decides which fields must hold
 * valid numbers or folders according to the two radio choices.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * 堆砂量・貯水量(簡易) のダイアログ
 */
class TINGetVolumeSimple0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * There is no classNameAction here, so every DialogInit is built from menuName alone.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only after checkValid passes and the values are saved as defaults. Cancel and
	 * initialize reset it. A frame close leaves it unchanged.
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
	private final JTextField jTextFieldDamElevation = new JTextField();
	private final JPanel jPanelDamElevation = new JPanel();
	private final ButtonGroup buttonGroupDamInput = new ButtonGroup();
	private final JPanel jPanelDamInput = new JPanel();
	/**
	 * Chooses how the dam position is given. Only the coordinate choice makes checkValid require
	 * the four coordinate fields, although those fields stay editable in both modes.
	 */
	private final JRadioButton jRadioButtonDamInputCoord = new JRadioButton("座標値で指定");
	private final JRadioButton jRadioButtonDamInputSelect = new JRadioButton("選択したポリライン");
	private final JTextField jTextFieldCoordInitX = new JTextField();
	private final JPanel jPanelCoordInitX = new JPanel();
	private final JTextField jTextFieldCoordInitY = new JTextField();
	private final JPanel jPanelCoordInitY = new JPanel();
	private final JTextField jTextFieldCoordTermX = new JTextField();
	private final JPanel jPanelCoordTermX = new JPanel();
	private final JTextField jTextFieldCoordTermY = new JTextField();
	private final JPanel jPanelCoordTermY = new JPanel();
	private final JTextField jTextFieldExtensionLength = new JTextField();
	private final JPanel jPanelExtensionLength = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupTinInput = new ButtonGroup();
	private final JPanel jPanelTinInput = new JPanel();
	/**
	 * Chooses the TIN source. The folder choice is preselected, and only that choice makes
	 * checkValid require the folder field.
	 */
	private final JRadioButton jRadioButtonTinInputFolder = new JRadioButton("TIN(.txt)のフォルダ");
	private final JRadioButton jRadioButtonTinInputOpened = new JRadioButton("開いているTIN");
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	/**
	 * The CSV and shape paths are optional. They are never validated, and the section title says a
	 * blank path means that output is not written.
	 */
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINGetVolumeSimple0Dialog(String menuName, AppMediator appMediator) {
		// Unlike a constructor that accepts a file, this one always loads from the default
		// settings source.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit sets the default texts first, so that updateIni can replace them with stored
		// values. A failure in jbInit is printed and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading the defaults before pack lets the window size itself to the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the calling code waits until OK, Cancel or a frame close hides the dialog.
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
				DialogHelp.processHelp("TINGetVolumeSimple0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: dam, TIN and output sections.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelDamElevation.setLayout(new BorderLayout(0, 0));
		jPanelDamElevation.add(new JLabel("ダムの標高(m) "), BorderLayout.WEST);
		jPanelDamElevation.add(jTextFieldDamElevation, BorderLayout.CENTER);
		// These texts are only starting values, and updateIni may replace them right away.
		jTextFieldDamElevation.setText("100.0");
		jPanelDamInput.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDamInput.add(jRadioButtonDamInputCoord);
		jPanelDamInput.add(jRadioButtonDamInputCoord);
		jRadioButtonDamInputCoord.setSelected(true);
		buttonGroupDamInput.add(jRadioButtonDamInputSelect);
		jPanelDamInput.add(jRadioButtonDamInputSelect);
		jPanelDamInput.add(new JLabel("ダムの位置 "), 0);
		jPanelCoordInitX.setLayout(new BorderLayout(0, 0));
		jPanelCoordInitX.add(new JLabel("始点X(m) "), BorderLayout.WEST);
		jPanelCoordInitX.add(jTextFieldCoordInitX, BorderLayout.CENTER);
		jTextFieldCoordInitX.setText("0.0");
		jPanelCoordInitY.setLayout(new BorderLayout(0, 0));
		jPanelCoordInitY.add(new JLabel("始点Y(m) "), BorderLayout.WEST);
		jPanelCoordInitY.add(jTextFieldCoordInitY, BorderLayout.CENTER);
		jTextFieldCoordInitY.setText("0.0");
		jPanelCoordTermX.setLayout(new BorderLayout(0, 0));
		jPanelCoordTermX.add(new JLabel("終点X(m) "), BorderLayout.WEST);
		jPanelCoordTermX.add(jTextFieldCoordTermX, BorderLayout.CENTER);
		jTextFieldCoordTermX.setText("0.0");
		jPanelCoordTermY.setLayout(new BorderLayout(0, 0));
		jPanelCoordTermY.add(new JLabel("終点Y(m) "), BorderLayout.WEST);
		jPanelCoordTermY.add(jTextFieldCoordTermY, BorderLayout.CENTER);
		jTextFieldCoordTermY.setText("0.0");
		jPanelExtensionLength.setLayout(new BorderLayout(0, 0));
		jPanelExtensionLength.add(new JLabel("外周の多角形を拡張する長さ(m) "), BorderLayout.WEST);
		jPanelExtensionLength.add(jTextFieldExtensionLength, BorderLayout.CENTER);
		jTextFieldExtensionLength.setText("10.0");
		jPanelSection0.setBorder(new TitledBorder(null, "ダム", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven panels added below. Adding an eighth panel without raising the
		// count makes GridLayout use (8 + 7 - 1) / 7 = 2 columns instead of a new row.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelDamElevation);
		jPanelSection0.add(jPanelDamInput);
		jPanelSection0.add(jPanelCoordInitX);
		jPanelSection0.add(jPanelCoordInitY);
		jPanelSection0.add(jPanelCoordTermX);
		jPanelSection0.add(jPanelCoordTermY);
		jPanelSection0.add(jPanelExtensionLength);
		jPanelCenter.add(jPanelSection0);
		jPanelTinInput.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTinInput.add(jRadioButtonTinInputFolder);
		jPanelTinInput.add(jRadioButtonTinInputFolder);
		jRadioButtonTinInputFolder.setSelected(true);
		buttonGroupTinInput.add(jRadioButtonTinInputOpened);
		jPanelTinInput.add(jRadioButtonTinInputOpened);
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelTinInput);
		jPanelSection1.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its pick into the text field that the getter reads. An empty
				// field after OK means no CSV file is written.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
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
		// Load before the component calls and save after them. Reversing either order would apply
		// stale values or write stale values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties one component to its stored entry. Keep them unique and unchanged
		// so earlier saved settings still restore.
		dialogInit.updateIni(jTextFieldDamElevation, "jTextFieldDamElevation", isRead);
		dialogInit.updateIni(jRadioButtonDamInputCoord, "jRadioButtonDamInputCoord", isRead);
		dialogInit.updateIni(jRadioButtonDamInputSelect, "jRadioButtonDamInputSelect", isRead);
		dialogInit.updateIni(jTextFieldCoordInitX, "jTextFieldCoordInitX", isRead);
		dialogInit.updateIni(jTextFieldCoordInitY, "jTextFieldCoordInitY", isRead);
		dialogInit.updateIni(jTextFieldCoordTermX, "jTextFieldCoordTermX", isRead);
		dialogInit.updateIni(jTextFieldCoordTermY, "jTextFieldCoordTermY", isRead);
		dialogInit.updateIni(jTextFieldExtensionLength, "jTextFieldExtensionLength", isRead);
		dialogInit.updateIni(jRadioButtonTinInputFolder, "jRadioButtonTinInputFolder", isRead);
		dialogInit.updateIni(jRadioButtonTinInputOpened, "jRadioButtonTinInputOpened", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
		// Clears the result before a reused instance is shown again. Otherwise a frame close would
		// keep reporting the earlier OK.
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
	 * ダムの標高(m)
	 * @return double
	 */
	double getDamElevation() {
		// Parsing happens at call time with StringUtil.parseDouble. The text has passed
		// checkDouble only when isOK is true.
		return StringUtil.parseDouble(jTextFieldDamElevation.getText());
	}

	/**
	 * 座標値で指定 の場合true
	 * @return boolean
	 */
	boolean isDamInputCoord() {
		return jRadioButtonDamInputCoord.isSelected();
	}

	/**
	 * 選択したポリライン の場合true
	 * @return boolean
	 */
	boolean isDamInputSelect() {
		return jRadioButtonDamInputSelect.isSelected();
	}

	/**
	 * 始点X(m)
	 * @return double
	 */
	double getCoordInitX() {
		// The four coordinate fields are checked only in coordinate mode. In polyline mode these
		// getters can be handed text that checkValid never examined.
		return StringUtil.parseDouble(jTextFieldCoordInitX.getText());
	}

	/**
	 * 始点Y(m)
	 * @return double
	 */
	double getCoordInitY() {
		return StringUtil.parseDouble(jTextFieldCoordInitY.getText());
	}

	/**
	 * 終点X(m)
	 * @return double
	 */
	double getCoordTermX() {
		return StringUtil.parseDouble(jTextFieldCoordTermX.getText());
	}

	/**
	 * 終点Y(m)
	 * @return double
	 */
	double getCoordTermY() {
		return StringUtil.parseDouble(jTextFieldCoordTermY.getText());
	}

	/**
	 * 外周の多角形を拡張する長さ(m)
	 * @return double
	 */
	double getExtensionLength() {
		return StringUtil.parseDouble(jTextFieldExtensionLength.getText());
	}

	/**
	 * TIN(.txt)のフォルダ の場合true
	 * @return boolean
	 */
	boolean isTinInputFolder() {
		// Exactly one of isTinInputFolder and isTinInputOpened is selected while their group keeps
		// a selection. Callers branch on this pair to choose the TIN source.
		return jRadioButtonTinInputFolder.isSelected();
	}

	/**
	 * 開いているTIN の場合true
	 * @return boolean
	 */
	boolean isTinInputOpened() {
		return jRadioButtonTinInputOpened.isSelected();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * CSV
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * シェープ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Elevation and extension length are checked in every mode, before anything depends on the
		// radio choices.
		if (!SwingUtil.checkDouble(menuName, "ダムの標高(m)", jTextFieldDamElevation)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "外周の多角形を拡張する長さ(m)", jTextFieldExtensionLength)) {
			return false;
		}
		// The || chain stops at the first coordinate field that fails, so at most one warning
		// appears. Polyline mode skips all four coordinate fields.
		if (isDamInputCoord()) {
			if (!SwingUtil.checkDouble(menuName, "始点X(m)", jTextFieldCoordInitX)
					|| !SwingUtil.checkDouble(menuName, "始点Y(m)", jTextFieldCoordInitY)
					|| !SwingUtil.checkDouble(menuName, "終点X(m)", jTextFieldCoordTermX)
					|| !SwingUtil.checkDouble(menuName, "終点Y(m)", jTextFieldCoordTermY)) {
				return false;
			}
		}
		// When the open TIN is chosen, the folder field may be blank and is not checked.
		if (isTinInputFolder() && !SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The result is centered on the parent and clamped to the screen. For example, with a 1024
		// high screen and a 300 high dialog, a centered y of 900 becomes 724.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Checking first keeps invalid numbers out of the saved defaults and leaves the dialog
		// open for correction.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the values typed in this session are lost unless they were written
		// through the save button.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// The chosen file receives the current values without validation. The dialog stays open
		// and isOK is not touched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the component values, including the radio choices that decide
		// what checkValid will later require.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
