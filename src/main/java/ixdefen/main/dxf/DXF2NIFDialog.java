/*
 * A modal Swing dialog that collects the settings for one DXF to NIF2 conversion: a
 * conversion-table CSV path, a scale denominator, two flags for entities whose Z value is 0.0, and
 * the output .dat path. The constructor builds the components in jbInit and then reads the stored
 * settings over the built-in defaults. If no output path is stored, it falls back to the file name
 * it was given. OK validates the input, saves the settings, sets isOK and disposes the dialog.
 * After that, the caller reads the values through the getters, which simply return the current
 * contents of the fields.
 */
package ixdefen.main.dxf;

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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXF から NIF2 への変換 の ダイアログ
 */
class DXF2NIFDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is used as the window title, as the settings key handed to DialogInit, and as the
	 * title of validation warnings, so these three all follow the same string.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the land report that is passed when an
	 * explicitly chosen settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after checkValid passes; Cancel and
	 * initialize clear it.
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
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldScale = new JTextField();
	private final JPanel jPanelScale = new JPanel();
	private final JCheckBox jCheckBoxZeroLine = new JCheckBox("Z値が0.0のラインは２次元の線分に変換する");
	private final JCheckBox jCheckBoxZeroPoint = new JCheckBox("Z値が0.0のポイントエンティティは２次元のシンボルに変換する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveNif = new JTextField();
	private final JButton jButtonSaveNif = new JButton("選択...");
	private final JPanel jPanelSaveNif = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param fileName 入力ファイル名
	 * @param appMediator AppMediator
	 */
	DXF2NIFDialog(String menuName, String fileName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, and construction goes on with
		// whatever was added before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The stored values are read after jbInit, so they replace defaults such as the "2500"
		// scale; the fields must already exist when updateIni copies values into them.
		updateIni(true, null);
		// The given file name fills the output field only when the stored settings left it empty,
		// so a remembered output path takes precedence.
		if (jTextFieldSaveNif.getText().length() == 0) {
			jTextFieldSaveNif.setText(fileName);
		}
		// pack must run before setLocationToCenter, because that method centres the dialog using
		// getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until dispose, after which
		// isOK and the getters can be read.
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
				DialogHelp.processHelp("DXF2NIFDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The input, settings and output sections are stacked vertically in the order they are
		// added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("変換表CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelScale.setLayout(new BorderLayout(0, 0));
		jPanelScale.add(new JLabel("縮尺(分母) "), BorderLayout.WEST);
		jPanelScale.add(jTextFieldScale, BorderLayout.CENTER);
		// The default scale denominator is 2500; the constructor replaces it with any value found
		// in the stored settings.
		jTextFieldScale.setText("2500");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three equal-height rows: the scale row followed by the two Z-value checkboxes.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelScale);
		jPanelSection1.add(jCheckBoxZeroLine);
		jPanelSection1.add(jCheckBoxZeroPoint);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveNif.setLayout(new BorderLayout(0, 0));
		jPanelSaveNif.add(new JLabel("NIF2(.dat)ファイル "), BorderLayout.WEST);
		jPanelSaveNif.add(jTextFieldSaveNif, BorderLayout.CENTER);
		jPanelSaveNif.add(jButtonSaveNif, BorderLayout.EAST);
		jButtonSaveNif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveNif(true, jTextFieldSaveNif, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveNif);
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
		// A new DialogInit keyed by menuName is created on every call, so no settings state is
		// kept between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-field transfers; when writing, the
		// fields are transferred first and the file is saved afterwards.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicitly chosen file is addressed by its absolute path, with the mediator's
				// land report passed along.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys identify the stored values, so renaming one stops previously saved
		// settings from being matched to its field.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldScale, "jTextFieldScale", isRead);
		dialogInit.updateIni(jCheckBoxZeroLine, "jCheckBoxZeroLine", isRead);
		dialogInit.updateIni(jCheckBoxZeroPoint, "jCheckBoxZeroPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveNif, "jTextFieldSaveNif", isRead);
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
		// Resets only the OK flag; field contents stay as they are.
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
	 * 変換表CSVファイル（空の場合はレイヤ・キーコード・ラインタイプを0とする）
	 * @return String
	 */
	String getCsv() {
		// Returns the raw text, which may be empty, because checkValid does not check this field.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 縮尺(分母)
	 * @return int
	 */
	int getScale() {
		// The text is parsed again on every call; before accepting OK, checkValid has required it
		// to be a positive integer.
		return StringUtil.parseInt(jTextFieldScale.getText());
	}

	/**
	 * Z値が0.0のラインは２次元の線分に変換する の場合true
	 * @return boolean
	 */
	boolean isZeroLine() {
		return jCheckBoxZeroLine.isSelected();
	}

	/**
	 * Z値が0.0のポイントエンティティは２次元のシンボルに変換する の場合true
	 * @return boolean
	 */
	boolean isZeroPoint() {
		return jCheckBoxZeroPoint.isSelected();
	}

	/**
	 * NIF2(.dat)ファイル
	 * @return String
	 */
	String getNif() {
		return jTextFieldSaveNif.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so at most one warning appears;
		// the CSV field is not checked, so an empty path passes.
		if (!SwingUtil.checkPositiveInt(menuName, "縮尺(分母)", jTextFieldScale, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)ファイル(出力)", jTextFieldSaveNif)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 and a dialog sized 400x300 give (100+200,
		// 50+150) = (300, 200). On a 1920x1080 screen, x is limited to at most 1520 and then to at
		// least 0, so a dialog wider than the screen is placed at x = 0.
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
		// On invalid input the dialog stays open and isOK is not changed.
		if (!checkValid()) {
			return;
		}
		// The settings are saved to the default store only when the input is valid, so the next
		// dialog built reopens with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel closes the dialog without saving, so any edits are lost the next time the dialog
		// is constructed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result skips the save, and the fields are left unchanged.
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
			// Loading a chosen file overwrites the current fields; they reach the default store
			// only if OK is pressed afterwards.
			updateIni(true, file);
		}
	}
}
