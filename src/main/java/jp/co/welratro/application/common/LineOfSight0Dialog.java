/*
 * A modal dialog that collects a viewpoint, a point in the viewing direction, a confirm-display
 * flag and an optional DXF path. The constructor builds the components with default values,
 * overwrites them from the saved settings for menuName, and packs. The caller shows the dialog,
 * then reads isOK and the getters. OK validates every field, saves the values to the default
 * settings and disposes; Cancel only disposes. The settings buttons read or write the same keys in
 * a file the user picks, through updateIni.
 */
package jp.co.welratro.application.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 視点と視線を設定 の ダイアログ
 */
class LineOfSight0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, the name given to DialogInit, the title passed to the SwingUtil checks
	 * and the name for the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by an OK that passes checkValid; the caller reads it after the modal dialog
	 * returns.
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
	private final JTextField jTextFieldVisualPointX = new JTextField(10);
	private final JPanel jPanelVisualPointX = new JPanel();
	private final JTextField jTextFieldVisualPointY = new JTextField(10);
	private final JPanel jPanelVisualPointY = new JPanel();
	private final JTextField jTextFieldVisualPointZ = new JTextField(10);
	private final JPanel jPanelVisualPointZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldReferencePointX = new JTextField(10);
	private final JPanel jPanelReferencePointX = new JPanel();
	private final JTextField jTextFieldReferencePointY = new JTextField(10);
	private final JPanel jPanelReferencePointY = new JPanel();
	private final JTextField jTextFieldReferencePointZ = new JTextField(10);
	private final JPanel jPanelReferencePointZ = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxDisplayConfirm = new JCheckBox("視線と視野を確認用に表示する");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LineOfSight0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is printed and construction goes on, so the
		// dialog can still open with only part of its layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values replace the 0.0 defaults. pack comes last so the
		// size covers the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel disposes the dialog.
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
				DialogHelp.processHelp("LineOfSight0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelVisualPointX.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointX.add(new JLabel("視点 X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelVisualPointX.add(jTextFieldVisualPointX, BorderLayout.CENTER);
		jTextFieldVisualPointX.setText("0.0");
		jPanelVisualPointY.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointY.add(new JLabel("視点 Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelVisualPointY.add(jTextFieldVisualPointY, BorderLayout.CENTER);
		jTextFieldVisualPointY.setText("0.0");
		jPanelVisualPointZ.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointZ.add(new JLabel("視点 Z (標高) "), BorderLayout.WEST);
		jPanelVisualPointZ.add(jTextFieldVisualPointZ, BorderLayout.CENTER);
		jTextFieldVisualPointZ.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "視点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelVisualPointX);
		jPanelSection0.add(jPanelVisualPointY);
		jPanelSection0.add(jPanelVisualPointZ);
		jPanelCenter.add(jPanelSection0);
		jPanelReferencePointX.setLayout(new BorderLayout(0, 0));
		jPanelReferencePointX.add(new JLabel("視線の方向の点 X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelReferencePointX.add(jTextFieldReferencePointX, BorderLayout.CENTER);
		jTextFieldReferencePointX.setText("0.0");
		jPanelReferencePointY.setLayout(new BorderLayout(0, 0));
		jPanelReferencePointY.add(new JLabel("視線の方向の点 Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelReferencePointY.add(jTextFieldReferencePointY, BorderLayout.CENTER);
		jTextFieldReferencePointY.setText("0.0");
		jPanelReferencePointZ.setLayout(new BorderLayout(0, 0));
		jPanelReferencePointZ.add(new JLabel("視線の方向の点 Z (標高) "), BorderLayout.WEST);
		jPanelReferencePointZ.add(jTextFieldReferencePointZ, BorderLayout.CENTER);
		jTextFieldReferencePointZ.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "視線の方向の点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelReferencePointX);
		jPanelSection1.add(jPanelReferencePointY);
		jPanelSection1.add(jPanelReferencePointZ);
		jPanelCenter.add(jPanelSection1);
		// The confirm display starts on. The DXF path starts empty, which the label says means
		// nothing is saved.
		jCheckBoxDisplayConfirm.setSelected(true);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("視線と視野のDXF (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxDisplayConfirm);
		jPanelSection2.add(jPanelSaveDxf);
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
		// A fresh DialogInit is made on every call. On read, the file is loaded before the fields
		// are updated; on write, the fields go first and the file is saved after. Because of this,
		// the order of the three blocks matters.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the field names, and one list serves both reading and writing. A key renamed
		// here no longer matches values saved under the old name, and a new component needs its
		// own entry here to be kept.
		dialogInit.updateIni(jTextFieldVisualPointX, "jTextFieldVisualPointX", isRead);
		dialogInit.updateIni(jTextFieldVisualPointY, "jTextFieldVisualPointY", isRead);
		dialogInit.updateIni(jTextFieldVisualPointZ, "jTextFieldVisualPointZ", isRead);
		dialogInit.updateIni(jTextFieldReferencePointX, "jTextFieldReferencePointX", isRead);
		dialogInit.updateIni(jTextFieldReferencePointY, "jTextFieldReferencePointY", isRead);
		dialogInit.updateIni(jTextFieldReferencePointZ, "jTextFieldReferencePointZ", isRead);
		dialogInit.updateIni(jCheckBoxDisplayConfirm, "jCheckBoxDisplayConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
	 * 視点 X (数学X、測量Y、東西)
	 * @return double
	 */
	double getVisualPointX() {
		// Parses the raw text. Only checkValid makes sure it is a number, so read the getters
		// after isOK is true.
		return StringUtil.parseDouble(jTextFieldVisualPointX.getText());
	}

	/**
	 * 視点 Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getVisualPointY() {
		return StringUtil.parseDouble(jTextFieldVisualPointY.getText());
	}

	/**
	 * 視点 Z (標高)
	 * @return double
	 */
	double getVisualPointZ() {
		return StringUtil.parseDouble(jTextFieldVisualPointZ.getText());
	}

	/**
	 * 視線の方向の点 X (数学X、測量Y、東西)
	 * @return double
	 */
	double getReferencePointX() {
		return StringUtil.parseDouble(jTextFieldReferencePointX.getText());
	}

	/**
	 * 視線の方向の点 Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getReferencePointY() {
		return StringUtil.parseDouble(jTextFieldReferencePointY.getText());
	}

	/**
	 * 視線の方向の点 Z (標高)
	 * @return double
	 */
	double getReferencePointZ() {
		return StringUtil.parseDouble(jTextFieldReferencePointZ.getText());
	}

	/**
	 * 視線と視野を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isDisplayConfirm() {
		return jCheckBoxDisplayConfirm.isSelected();
	}

	/**
	 * 視線と視野のDXF (空欄の場合 保存しない)
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and return at the first failure, so each press shows at most
		// one warning.
		if (!SwingUtil.checkDouble(menuName, "視点 X (数学X、測量Y、東西)", jTextFieldVisualPointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Y (数学Y、測量X、南北)", jTextFieldVisualPointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Z (標高)", jTextFieldVisualPointZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視線の方向の点 X (数学X、測量Y、東西)", jTextFieldReferencePointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視線の方向の点 Y (数学Y、測量X、南北)", jTextFieldReferencePointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視線の方向の点 Z (標高)", jTextFieldReferencePointZ)) {
			return false;
		}
		// Compared with == only after all six fields have parsed, so only an exact match of all
		// three coordinates is refused. The 0.0 defaults in every field fail here until one value
		// changes, while 0.0 against 0.001 passes.
		if (getVisualPointX() == getReferencePointX() && getVisualPointY() == getReferencePointY() && getVisualPointZ() == getReferencePointZ()) {
			appMediator.showWarningDialog("視点と視線の方向の点が同じです");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's own size, so it must be called after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// For example, a parent at (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1920-wide screen, x = 1700 for a 400-wide dialog
		// becomes 1520. A dialog wider than the screen makes the upper bound negative, and max
		// then gives 0.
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
		// Saving follows validation, so OK never writes values that fail checkValid. isOK is set
		// before dispose so the caller sees it once the modal call returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made before Cancel are not written to the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the save. Values go only to the chosen file, not to the default
		// settings.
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
			// Loads the chosen file into the fields without validating them. The default settings
			// are only written later, on OK.
			updateIni(true, file);
		}
	}
}
