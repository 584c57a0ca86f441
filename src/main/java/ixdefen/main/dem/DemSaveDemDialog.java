/*
 * Modal settings dialog for writing a DEM file: it shows three corners of a TIN's extent in survey
 * order and asks for the UTM X (east-west) and Y (north-south) of each, plus a grid pitch and an
 * output file name. The constructor lays out the fields and loads the saved settings, and
 * initialize must run before each showing to fill the corner labels from a Rect3d and clear the OK
 * flag. OK validates all fields, saves them as the default settings and disposes, after which the
 * caller reads the getters. Save and Open write or read the same keys in a file chosen by the
 * user.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * UTMのDEMファイル作成 の ダイアログ
 */
class DemSaveDemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the section name given to DialogInit and as the title of
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and by Cancel, and set true only by OK after checkValid passes, so
	 * closing the window any other way leaves it false.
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
	/**
	 * The three corner labels are written only by initialize; each one is placed directly above
	 * the X and Y fields for the same corner.
	 */
	private final JLabel jLabelRectLeftUnder = new JLabel(" ");
	/**
	 * The column count of 10 sets the preferred width that pack uses when it sizes the dialog.
	 */
	private final JTextField jTextFieldUTMLeftUnderX = new JTextField(10);
	private final JPanel jPanelUTMLeftUnderX = new JPanel();
	private final JTextField jTextFieldUTMLeftUnderY = new JTextField(10);
	private final JPanel jPanelUTMLeftUnderY = new JPanel();
	private final JLabel jLabelRectRightUnder = new JLabel(" ");
	private final JTextField jTextFieldUTMRightUnderX = new JTextField(10);
	private final JPanel jPanelUTMRightUnderX = new JPanel();
	private final JTextField jTextFieldUTMRightUnderY = new JTextField(10);
	private final JPanel jPanelUTMRightUnderY = new JPanel();
	private final JLabel jLabelRectLeftOver = new JLabel(" ");
	private final JTextField jTextFieldUTMLeftOverX = new JTextField(10);
	private final JPanel jPanelUTMLeftOverX = new JPanel();
	private final JTextField jTextFieldUTMLeftOverY = new JTextField(10);
	private final JPanel jPanelUTMLeftOverY = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldPitch = new JTextField(10);
	private final JPanel jPanelPitch = new JPanel();
	/**
	 * Thirty columns make the file-name row the widest, so pack sizes the dialog around it.
	 */
	private final JTextField jTextFieldFileName = new JTextField(30);
	private final JButton jButtonFileName = new JButton("選択...");
	private final JPanel jPanelFileName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DemSaveDemDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved values are loaded after jbInit so they replace the 0.0 and 5.0 defaults set there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so that the caller's setVisible(true) blocks until OK or Cancel disposes the
		// dialog.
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
				// Help is looked up by a fixed string, so renaming the class does not change the
				// help key.
				DialogHelp.processHelp("DemSaveDemDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelUTMLeftUnderX.setLayout(new BorderLayout(0, 0));
		jPanelUTMLeftUnderX.add(new JLabel("左下のUTMのX(東西) "), BorderLayout.WEST);
		jPanelUTMLeftUnderX.add(jTextFieldUTMLeftUnderX, BorderLayout.CENTER);
		jTextFieldUTMLeftUnderX.setText("0.0");
		jPanelUTMLeftUnderY.setLayout(new BorderLayout(0, 0));
		jPanelUTMLeftUnderY.add(new JLabel("左下のUTMのY(南北) "), BorderLayout.WEST);
		jPanelUTMLeftUnderY.add(jTextFieldUTMLeftUnderY, BorderLayout.CENTER);
		jTextFieldUTMLeftUnderY.setText("0.0");
		jPanelUTMRightUnderX.setLayout(new BorderLayout(0, 0));
		jPanelUTMRightUnderX.add(new JLabel("右下のUTMのX(東西) "), BorderLayout.WEST);
		jPanelUTMRightUnderX.add(jTextFieldUTMRightUnderX, BorderLayout.CENTER);
		jTextFieldUTMRightUnderX.setText("0.0");
		jPanelUTMRightUnderY.setLayout(new BorderLayout(0, 0));
		jPanelUTMRightUnderY.add(new JLabel("右下のUTMのY(南北) "), BorderLayout.WEST);
		jPanelUTMRightUnderY.add(jTextFieldUTMRightUnderY, BorderLayout.CENTER);
		jTextFieldUTMRightUnderY.setText("0.0");
		jPanelUTMLeftOverX.setLayout(new BorderLayout(0, 0));
		jPanelUTMLeftOverX.add(new JLabel("左上のUTMのX(東西) "), BorderLayout.WEST);
		jPanelUTMLeftOverX.add(jTextFieldUTMLeftOverX, BorderLayout.CENTER);
		jTextFieldUTMLeftOverX.setText("0.0");
		jPanelUTMLeftOverY.setLayout(new BorderLayout(0, 0));
		jPanelUTMLeftOverY.add(new JLabel("左上のUTMのY(南北) "), BorderLayout.WEST);
		jPanelUTMLeftOverY.add(jTextFieldUTMLeftOverY, BorderLayout.CENTER);
		jTextFieldUTMLeftOverY.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "TINの範囲の角に対応するUTMの座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows hold a corner label followed by its X and Y fields, three times; adding
		// components without raising the count makes GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jLabelRectLeftUnder);
		jPanelSection0.add(jPanelUTMLeftUnderX);
		jPanelSection0.add(jPanelUTMLeftUnderY);
		jPanelSection0.add(jLabelRectRightUnder);
		jPanelSection0.add(jPanelUTMRightUnderX);
		jPanelSection0.add(jPanelUTMRightUnderY);
		jPanelSection0.add(jLabelRectLeftOver);
		jPanelSection0.add(jPanelUTMLeftOverX);
		jPanelSection0.add(jPanelUTMLeftOverY);
		jPanelCenter.add(jPanelSection0);
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(new JLabel("ピッチ(m) "), BorderLayout.WEST);
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		jTextFieldPitch.setText("5.0");
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(new JLabel("DEMファイル "), BorderLayout.WEST);
		jPanelFileName.add(jTextFieldFileName, BorderLayout.CENTER);
		jPanelFileName.add(jButtonFileName, BorderLayout.EAST);
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-name field itself is handed to DialogSave.selectSaveAny, the same field
				// that checkValid, getFileName and the settings file read.
				DialogSave.selectSaveAny(true, jTextFieldFileName, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "DEM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows match the pitch row and the file-name row added below.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelPitch);
		jPanelSection1.add(jPanelFileName);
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
		// Same read, update and write order as the cut-bank dialog's updateIni, with a null file
		// meaning the default settings file; the file name is one of the saved keys, so the last
		// output path is filled in again on the next construction.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldUTMLeftUnderX, "jTextFieldUTMLeftUnderX", isRead);
		dialogInit.updateIni(jTextFieldUTMLeftUnderY, "jTextFieldUTMLeftUnderY", isRead);
		dialogInit.updateIni(jTextFieldUTMRightUnderX, "jTextFieldUTMRightUnderX", isRead);
		dialogInit.updateIni(jTextFieldUTMRightUnderY, "jTextFieldUTMRightUnderY", isRead);
		dialogInit.updateIni(jTextFieldUTMLeftOverX, "jTextFieldUTMLeftOverX", isRead);
		dialogInit.updateIni(jTextFieldUTMLeftOverY, "jTextFieldUTMLeftOverY", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
		dialogInit.updateIni(jTextFieldFileName, "jTextFieldFileName", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします<br>TINの範囲の角の測量座標を表示します
	 * @param rect3d TINの範囲 */
	void initialize(Rect3d rect3d) {
		// Only the labels and the flag change; the UTM fields keep whatever was typed or loaded.
		// Survey X is taken from the rectangle's y and survey Y from its x. For minX 1000, maxX
		// 1500, minY 2000 and maxY 2600, the labels read lower-left X=2000 Y=1000, lower-right
		// X=2000 Y=1500 and upper-left X=2600 Y=1000.
		isOK = false;
		jLabelRectLeftUnder.setText("左下 測量X=" + Fmt.fmt(rect3d.minY, 3) + " 測量Y=" + Fmt.fmt(rect3d.minX, 3));
		jLabelRectRightUnder.setText("右下 測量X=" + Fmt.fmt(rect3d.minY, 3) + " 測量Y=" + Fmt.fmt(rect3d.maxX, 3));
		jLabelRectLeftOver.setText("左上 測量X=" + Fmt.fmt(rect3d.maxY, 3) + " 測量Y=" + Fmt.fmt(rect3d.minX, 3));
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 左下のUTMのX(東西)
	 * @return double
	 */
	double getUTMLeftUnderX() {
		// Parsed from the text at call time; the caller reads these after OK, when checkValid has
		// accepted every field.
		return StringUtil.parseDouble(jTextFieldUTMLeftUnderX.getText());
	}

	/**
	 * 左下のUTMのY(南北)
	 * @return double
	 */
	double getUTMLeftUnderY() {
		return StringUtil.parseDouble(jTextFieldUTMLeftUnderY.getText());
	}

	/**
	 * 右下のUTMのX(東西)
	 * @return double
	 */
	double getUTMRightUnderX() {
		return StringUtil.parseDouble(jTextFieldUTMRightUnderX.getText());
	}

	/**
	 * 右下のUTMのY(南北)
	 * @return double
	 */
	double getUTMRightUnderY() {
		return StringUtil.parseDouble(jTextFieldUTMRightUnderY.getText());
	}

	/**
	 * 左上のUTMのX(東西)
	 * @return double
	 */
	double getUTMLeftOverX() {
		return StringUtil.parseDouble(jTextFieldUTMLeftOverX.getText());
	}

	/**
	 * 左上のUTMのY(南北)
	 * @return double
	 */
	double getUTMLeftOverY() {
		return StringUtil.parseDouble(jTextFieldUTMLeftOverY.getText());
	}

	/**
	 * ピッチ(m)
	 * @return double
	 */
	double getPitch() {
		// Parsed like the corner values; checkValid has already required it to be a positive
		// number.
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}

	/**
	 * DEMファイル
	 * @return String
	 */
	String getFileName() {
		// Returned exactly as typed; the only check made on it is checkValid's
		// SwingUtil.checkString call.
		return jTextFieldFileName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field, so only one warning appears at a time; the six
		// coordinates, then the pitch and finally the file name are checked.
		if (!SwingUtil.checkDouble(menuName, "左下のUTMのX(東西)", jTextFieldUTMLeftUnderX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左下のUTMのY(南北)", jTextFieldUTMLeftUnderY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右下のUTMのX(東西)", jTextFieldUTMRightUnderX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右下のUTMのY(南北)", jTextFieldUTMRightUnderY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左上のUTMのX(東西)", jTextFieldUTMLeftOverX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左上のUTMのY(南北)", jTextFieldUTMLeftOverY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ピッチ(m)", jTextFieldPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DEMファイル", jTextFieldFileName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Same centering and clamping as the cut-bank dialog. For a parent at (900, 700) sized
		// 800x600, a 300x200 dialog and a 1024x768 screen, the point moves to (1150, 900) and is
		// clamped to (724, 568), which keeps the dialog on screen.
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
		// Invalid input leaves the dialog open with isOK false; valid input is saved as the
		// default settings before dispose, so the next construction reloads it.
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
		// Cancel leaves the settings file untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When the chooser returns null nothing is written; either way the dialog stays open and
		// isOK is unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites the fields, including the file name, but not isOK,
		// so the dialog still waits for OK or Cancel.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
