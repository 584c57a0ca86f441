/*
 * Modal dialog that collects the settings for producing corrected images: input image folder, a
 * CSV of correspondence points and whether to use them reversed, a rotation choice with an
 * optional arbitrary angle, mirror and centre-mark options, and an output folder with a file-name
 * prefix and an optional start number. Values persist through DialogInit under the menu name; they
 * are loaded in the constructor and saved on OK or through the save-settings button. A caller
 * calls initialize, shows the dialog, checks isOK and then reads the getters, which report the
 * widget state as it was when the dialog closed.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
 * 補正画像作成 のダイアログ
 */
class IMGTRiviseDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after validation and saving succeed in processButtonOk.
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
	private final JTextField jTextFieldOpenBmp0 = new JTextField();
	private final JButton jButtonOpenBmp0 = new JButton("選択...");
	private final JPanel jPanelOpenBmp0 = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JCheckBox jCheckBoxReverse = new JCheckBox("対応点を逆向きに使う");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupRotation = new ButtonGroup();
	private final JPanel jPanelRotation = new JPanel();
	private final JRadioButton jRadioButtonRotationNone = new JRadioButton("なし");
	private final JRadioButton jRadioButtonRotationR = new JRadioButton("右90度");
	private final JRadioButton jRadioButtonRotationL = new JRadioButton("左90度");
	private final JRadioButton jRadioButtonRotationAny = new JRadioButton("任意");
	private final JTextField jTextFieldAngleDegree = new JTextField();
	private final JPanel jPanelAngleDegree = new JPanel();
	private final JCheckBox jCheckBoxMirror = new JCheckBox("鏡像にする");
	private final JCheckBox jCheckBoxMark = new JCheckBox("中心に印を付ける");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveBmp0 = new JTextField();
	private final JButton jButtonSaveBmp0 = new JButton("選択...");
	private final JPanel jPanelSaveBmp0 = new JPanel();
	private final JTextField jTextFieldPrefix = new JTextField();
	private final JPanel jPanelPrefix = new JPanel();
	private final JTextField jTextFieldStartNumber = new JTextField();
	private final JPanel jPanelStartNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	IMGTRiviseDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Errors while building the widgets are printed, and construction goes on to loading
			// settings.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved values override the defaults set in jbInit, such as the なし rotation and the angle
		// 0.0; pack runs afterwards so the size fits the loaded text.
		updateIni(true, null);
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
				DialogHelp.processHelp("IMGTRiviseDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three stacked sections: input, rotation and mirror, output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenBmp0.setLayout(new BorderLayout(0, 0));
		jPanelOpenBmp0.add(new JLabel("画像ファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenBmp0.add(jTextFieldOpenBmp0, BorderLayout.CENTER);
		jPanelOpenBmp0.add(jButtonOpenBmp0, BorderLayout.EAST);
		jButtonOpenBmp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenBmp(false, jTextFieldOpenBmp0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("補正の対応点CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Input rows: image folder, CSV file, reverse checkbox.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenBmp0);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jCheckBoxReverse);
		jPanelCenter.add(jPanelSection0);
		jPanelRotation.setLayout(new GridLayout(1, 0, 0, 0));
		// The ButtonGroup keeps a single rotation choice selected, and なし is selected at the start
		// so a choice exists before any settings are loaded.
		buttonGroupRotation.add(jRadioButtonRotationNone);
		jPanelRotation.add(jRadioButtonRotationNone);
		jRadioButtonRotationNone.setSelected(true);
		buttonGroupRotation.add(jRadioButtonRotationR);
		jPanelRotation.add(jRadioButtonRotationR);
		buttonGroupRotation.add(jRadioButtonRotationL);
		jPanelRotation.add(jRadioButtonRotationL);
		buttonGroupRotation.add(jRadioButtonRotationAny);
		jPanelRotation.add(jRadioButtonRotationAny);
		// Index 0 puts the label in front of the radio buttons, even though it is added after
		// them.
		jPanelRotation.add(new JLabel("回転 "), 0);
		jPanelAngleDegree.setLayout(new BorderLayout(0, 0));
		jPanelAngleDegree.add(new JLabel("任意の回転角度(度) "), BorderLayout.WEST);
		jPanelAngleDegree.add(jTextFieldAngleDegree, BorderLayout.CENTER);
		// The arbitrary angle defaults to 0.0 and is validated as a double on OK even when 任意 is
		// not chosen.
		jTextFieldAngleDegree.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "回転・鏡像", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelRotation);
		jPanelSection1.add(jPanelAngleDegree);
		jPanelSection1.add(jCheckBoxMirror);
		jPanelSection1.add(jCheckBoxMark);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveBmp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveBmp0.add(new JLabel("画像ファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveBmp0.add(jTextFieldSaveBmp0, BorderLayout.CENTER);
		jPanelSaveBmp0.add(jButtonSaveBmp0, BorderLayout.EAST);
		jButtonSaveBmp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveBmp(false, jTextFieldSaveBmp0, appMediator.getLandFrame());
			}
		});
		jPanelPrefix.setLayout(new BorderLayout(0, 0));
		jPanelPrefix.add(new JLabel("出力ファイル名の先頭 "), BorderLayout.WEST);
		jPanelPrefix.add(jTextFieldPrefix, BorderLayout.CENTER);
		jTextFieldPrefix.setText("");
		jPanelStartNumber.setLayout(new BorderLayout(0, 0));
		jPanelStartNumber.add(new JLabel("出力ファイルの開始番号(空白のときは元のファイル名) "), BorderLayout.WEST);
		jPanelStartNumber.add(jTextFieldStartNumber, BorderLayout.CENTER);
		jTextFieldStartNumber.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Output rows: folder, prefix, start number.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveBmp0);
		jPanelSection2.add(jPanelPrefix);
		jPanelSection2.add(jPanelStartNumber);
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
		// Reading fills the new DialogInit before the widgets are updated from it; writing copies
		// every widget in first and saves only at the end.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenBmp0, "jTextFieldOpenBmp0", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jCheckBoxReverse, "jCheckBoxReverse", isRead);
		// Each rotation radio button is stored under its own key rather than as a single group
		// value.
		dialogInit.updateIni(jRadioButtonRotationNone, "jRadioButtonRotationNone", isRead);
		dialogInit.updateIni(jRadioButtonRotationR, "jRadioButtonRotationR", isRead);
		dialogInit.updateIni(jRadioButtonRotationL, "jRadioButtonRotationL", isRead);
		dialogInit.updateIni(jRadioButtonRotationAny, "jRadioButtonRotationAny", isRead);
		dialogInit.updateIni(jTextFieldAngleDegree, "jTextFieldAngleDegree", isRead);
		dialogInit.updateIni(jCheckBoxMirror, "jCheckBoxMirror", isRead);
		dialogInit.updateIni(jCheckBoxMark, "jCheckBoxMark", isRead);
		dialogInit.updateIni(jTextFieldSaveBmp0, "jTextFieldSaveBmp0", isRead);
		dialogInit.updateIni(jTextFieldPrefix, "jTextFieldPrefix", isRead);
		// Every key here must match the one used in earlier saved files, or that field is not
		// restored.
		dialogInit.updateIni(jTextFieldStartNumber, "jTextFieldStartNumber", isRead);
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
	 * 画像ファイル入力フォルダ
	 * @return String
	 */
	String getFolderOpen0() {
		return jTextFieldOpenBmp0.getText();
	}

	/**
	 * 補正の対応点CSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 対応点を逆向きに使う の場合true
	 * @return boolean
	 */
	boolean isReverse() {
		return jCheckBoxReverse.isSelected();
	}

	/**
	 * 右90度 の場合true
	 * @return boolean
	 */
	boolean isRotationR() {
		// The three rotation getters each read one radio button; since the group always holds one
		// choice, all three returning false means なし.
		return jRadioButtonRotationR.isSelected();
	}

	/**
	 * 左90度 の場合true
	 * @return boolean
	 */
	boolean isRotationL() {
		return jRadioButtonRotationL.isSelected();
	}

	/**
	 * 任意 の場合true
	 * @return boolean
	 */
	boolean isRotationAny() {
		return jRadioButtonRotationAny.isSelected();
	}

	/**
	 * 任意の回転角度(度)
	 * @return double
	 */
	double getAngleDegree() {
		// Parses the field as typed; checkValid has already required it to be a double, whichever
		// rotation is chosen.
		return StringUtil.parseDouble(jTextFieldAngleDegree.getText());
	}

	/**
	 * 鏡像にする の場合true
	 * @return boolean
	 */
	boolean isMirror() {
		return jCheckBoxMirror.isSelected();
	}

	/**
	 * 中心に印を付ける の場合true
	 * @return boolean
	 */
	boolean isMark() {
		return jCheckBoxMark.isSelected();
	}

	/**
	 * 画像ファイル出力フォルダ
	 * @return String
	 */
	String getFolderSave0() {
		return jTextFieldSaveBmp0.getText();
	}

	/**
	 * 出力ファイル名の先頭
	 * @return String
	 */
	String getPrefix() {
		return jTextFieldPrefix.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, which shows its own warning.
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenBmp0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "補正の対応点CSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "任意の回転角度(度)", jTextFieldAngleDegree)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveBmp0)) {
			return false;
		}
		// The start number is optional: empty text skips its integer check, which matches the
		// label saying that an empty field keeps the original file names.
		if (jTextFieldStartNumber.getText().length() > 0 && !SwingUtil.checkInt(menuName, "出力ファイルの開始番号", jTextFieldStartNumber, true)) {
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
		// Example: a parent at (0, 0) sized 1000×700 with a dialog of 600×500 puts the dialog at
		// (200, 100); each axis is then clamped between 0 and the screen size minus the dialog
		// size.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, and no settings are saved.
		if (!checkValid()) {
			return;
		}
		// Accepted values are saved to the default settings file before closing, so they come back
		// the next time the dialog is built.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing and leaves the fields as they are; only isOK tells the caller to
		// ignore them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is saved when no file is returned.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A chosen file is loaded into the fields at once; they are validated only on OK.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 開始番号が空白の場合true
	 * @return boolean
	 */
	boolean isStartNumberEmpty() {
		// Trims first, so a field with only spaces counts as empty.
		return jTextFieldStartNumber.getText().trim().length() == 0;
	}

	/**
	 * 出力ファイルの開始番号
	 * @return int
	 */
	int getStartNumber() {
		// Trims before parsing; call it only when isStartNumberEmpty is false, since validation
		// covered only the non-empty case.
		return StringUtil.parseInt(jTextFieldStartNumber.getText().trim());
	}
}
