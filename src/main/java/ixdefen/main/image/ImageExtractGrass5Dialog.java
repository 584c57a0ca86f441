/*
 * Modal settings dialog that gathers the inputs for extracting green areas from TIFF images: an
 * input folder, a hue range in degrees, optional DSM and DEM LEM files with an
 * elevation-difference threshold, a background colour and output folders. The constructor builds
 * the components in jbInit, applies stored settings through updateIni, then packs. The caller
 * shows the dialog, which blocks until OK or Cancel disposes it, then reads isOK and the getters.
 * OK runs checkValid, saves the current values to the default settings file and sets isOK. The
 * save and open buttons move the same values to and from a file the user picks.
 */
package ixdefen.main.image;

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
 * 緑地を抽出(LEM参照) のダイアログ
 */
class ImageExtractGrass5Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to every DialogInit and as the first argument to
	 * each SwingUtil check.
	 */
	private String menuName;
	/**
	 * Supplies the main frame passed to the file choosers and the report passed when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk and set false by Cancel and initialize; closing the window
	 * any other way leaves it as it was, so initialize should be called before the dialog is shown
	 * again.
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
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JTextField jTextFieldHueMin = new JTextField();
	private final JPanel jPanelHueMin = new JPanel();
	private final JTextField jTextFieldHueMax = new JTextField();
	private final JPanel jPanelHueMax = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenLemDsm = new JTextField();
	private final JButton jButtonOpenLemDsm = new JButton("選択...");
	private final JPanel jPanelOpenLemDsm = new JPanel();
	private final JTextField jTextFieldOpenLemDem = new JTextField();
	private final JButton jButtonOpenLemDem = new JButton("選択...");
	private final JPanel jPanelOpenLemDem = new JPanel();
	private final JTextField jTextFieldLemElevDiff = new JTextField();
	private final JPanel jPanelLemElevDiff = new JPanel();
	private final JCheckBox jCheckBoxKeepLemCache = new JCheckBox("LEMのデータをメモリに保持する");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupBackground = new ButtonGroup();
	private final JPanel jPanelBackground = new JPanel();
	private final JRadioButton jRadioButtonBackgroundWhite = new JRadioButton("白");
	private final JRadioButton jRadioButtonBackgroundBlack = new JRadioButton("黒");
	private final JTextField jTextFieldSaveTifMatch = new JTextField();
	private final JButton jButtonSaveTifMatch = new JButton("選択...");
	private final JPanel jPanelSaveTifMatch = new JPanel();
	private final JTextField jTextFieldSaveTifCec = new JTextField();
	private final JButton jButtonSaveTifCec = new JButton("選択...");
	private final JPanel jPanelSaveTifCec = new JPanel();
	private final JTextField jTextFieldSaveTifHue = new JTextField();
	private final JButton jButtonSaveTifHue = new JButton("選択...");
	private final JPanel jPanelSaveTifHue = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageExtractGrass5Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored values are applied over the defaults it sets (hue 60 to
		// 180, difference 2.0, cache on, white background); a default stays only where reading
		// does not replace it.
		updateIni(true, null);
		// Packing after the settings are loaded lets the text fields, which have no column count,
		// take their preferred width from the loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) returns only after
		// processButtonOk or processButtonCancel disposes it, and by then isOK is already set.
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
				DialogHelp.processHelp("ImageExtractGrass5Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows stacked top to bottom: the input, elevation and output sections.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFFファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		// Each selection button passes its own text field and the main frame to DialogOpen or
		// DialogSave; the frame is fetched from appMediator when the button is clicked, not at
		// construction.
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelHueMin.setLayout(new BorderLayout(0, 0));
		jPanelHueMin.add(new JLabel("色相の開始角(度) "), BorderLayout.WEST);
		jPanelHueMin.add(jTextFieldHueMin, BorderLayout.CENTER);
		jTextFieldHueMin.setText("60");
		jPanelHueMax.setLayout(new BorderLayout(0, 0));
		jPanelHueMax.add(new JLabel("色相の終了角(度) "), BorderLayout.WEST);
		jPanelHueMax.add(jTextFieldHueMax, BorderLayout.CENTER);
		jTextFieldHueMax.setText("180");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelHueMin);
		jPanelSection0.add(jPanelHueMax);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenLemDsm.setLayout(new BorderLayout(0, 0));
		jPanelOpenLemDsm.add(new JLabel("DSMのLEMファイル "), BorderLayout.WEST);
		jPanelOpenLemDsm.add(jTextFieldOpenLemDsm, BorderLayout.CENTER);
		jPanelOpenLemDsm.add(jButtonOpenLemDsm, BorderLayout.EAST);
		jButtonOpenLemDsm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(true, jTextFieldOpenLemDsm, appMediator.getLandFrame());
			}
		});
		jPanelOpenLemDem.setLayout(new BorderLayout(0, 0));
		jPanelOpenLemDem.add(new JLabel("DEMのLEMファイル "), BorderLayout.WEST);
		jPanelOpenLemDem.add(jTextFieldOpenLemDem, BorderLayout.CENTER);
		jPanelOpenLemDem.add(jButtonOpenLemDem, BorderLayout.EAST);
		jButtonOpenLemDem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(true, jTextFieldOpenLemDem, appMediator.getLandFrame());
			}
		});
		jPanelLemElevDiff.setLayout(new BorderLayout(0, 0));
		jPanelLemElevDiff.add(new JLabel("DSMとDEMの標高差(m)：これ以上を緑地と判定 "), BorderLayout.WEST);
		jPanelLemElevDiff.add(jTextFieldLemElevDiff, BorderLayout.CENTER);
		// Default threshold; the label says a place counts as green when the DSM-DEM difference is
		// this many metres or more.
		jTextFieldLemElevDiff.setText("2.0");
		jCheckBoxKeepLemCache.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "標高(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the DSM file, the DEM file, the threshold and the cache checkbox.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelOpenLemDsm);
		jPanelSection1.add(jPanelOpenLemDem);
		jPanelSection1.add(jPanelLemElevDiff);
		jPanelSection1.add(jCheckBoxKeepLemCache);
		jPanelCenter.add(jPanelSection1);
		// One row with as many columns as there are components, so the label and both radio
		// buttons share the width equally.
		jPanelBackground.setLayout(new GridLayout(1, 0, 0, 0));
		// The group makes white and black mutually exclusive, and white is preselected, so
		// isBackgroundWhite is true unless black is chosen.
		buttonGroupBackground.add(jRadioButtonBackgroundWhite);
		jPanelBackground.add(jRadioButtonBackgroundWhite);
		jRadioButtonBackgroundWhite.setSelected(true);
		buttonGroupBackground.add(jRadioButtonBackgroundBlack);
		jPanelBackground.add(jRadioButtonBackgroundBlack);
		// Index 0 places the label before the radio buttons even though it is added last.
		jPanelBackground.add(new JLabel("背景色 "), 0);
		jPanelSaveTifMatch.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifMatch.add(new JLabel("緑地のTIFF出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTifMatch.add(jTextFieldSaveTifMatch, BorderLayout.CENTER);
		jPanelSaveTifMatch.add(jButtonSaveTifMatch, BorderLayout.EAST);
		jButtonSaveTifMatch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifMatch, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifCec.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifCec.add(new JLabel("標高差のTIFF出力フォルダ(省略可) "), BorderLayout.WEST);
		jPanelSaveTifCec.add(jTextFieldSaveTifCec, BorderLayout.CENTER);
		jPanelSaveTifCec.add(jButtonSaveTifCec, BorderLayout.EAST);
		jButtonSaveTifCec.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifCec, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifHue.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifHue.add(new JLabel("色相のTIFF出力フォルダ(省略可) "), BorderLayout.WEST);
		jPanelSaveTifHue.add(jTextFieldSaveTifHue, BorderLayout.CENTER);
		jPanelSaveTifHue.add(jButtonSaveTifHue, BorderLayout.EAST);
		jButtonSaveTifHue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifHue, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelBackground);
		jPanelSection2.add(jPanelSaveTifMatch);
		jPanelSection2.add(jPanelSaveTifCec);
		jPanelSection2.add(jPanelSaveTifHue);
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
		// A new DialogInit is made on every call, so nothing carries over between reads and writes
		// except through the files.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the components are updated; when writing, the
		// components are collected first and the file is saved last. Swapping these blocks would
		// apply or save stale values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the component's field name; renaming a key leaves values saved under the old
		// key unread.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldHueMin, "jTextFieldHueMin", isRead);
		dialogInit.updateIni(jTextFieldHueMax, "jTextFieldHueMax", isRead);
		dialogInit.updateIni(jTextFieldOpenLemDsm, "jTextFieldOpenLemDsm", isRead);
		dialogInit.updateIni(jTextFieldOpenLemDem, "jTextFieldOpenLemDem", isRead);
		dialogInit.updateIni(jTextFieldLemElevDiff, "jTextFieldLemElevDiff", isRead);
		dialogInit.updateIni(jCheckBoxKeepLemCache, "jCheckBoxKeepLemCache", isRead);
		// Both radio buttons are stored, each under its own key.
		dialogInit.updateIni(jRadioButtonBackgroundWhite, "jRadioButtonBackgroundWhite", isRead);
		dialogInit.updateIni(jRadioButtonBackgroundBlack, "jRadioButtonBackgroundBlack", isRead);
		dialogInit.updateIni(jTextFieldSaveTifMatch, "jTextFieldSaveTifMatch", isRead);
		dialogInit.updateIni(jTextFieldSaveTifCec, "jTextFieldSaveTifCec", isRead);
		dialogInit.updateIni(jTextFieldSaveTifHue, "jTextFieldSaveTifHue", isRead);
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
	 * TIFFファイル入力フォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 色相の開始角(度)
	 * @return double
	 */
	double getHueMin() {
		// Parses the text on each call; the value has passed checkDouble only if it is read after
		// OK has closed the dialog.
		return StringUtil.parseDouble(jTextFieldHueMin.getText());
	}

	/**
	 * 色相の終了角(度)
	 * @return double
	 */
	double getHueMax() {
		return StringUtil.parseDouble(jTextFieldHueMax.getText());
	}

	/**
	 * DSMのLEMファイル
	 * @return String
	 */
	String getOpenLemDsm() {
		return jTextFieldOpenLemDsm.getText();
	}

	/**
	 * DEMのLEMファイル
	 * @return String
	 */
	String getOpenLemDem() {
		return jTextFieldOpenLemDem.getText();
	}

	/**
	 * DSMとDEMの標高差(m)：これ以上を緑地と判定
	 * @return double
	 */
	double getLemElevDiff() {
		return StringUtil.parseDouble(jTextFieldLemElevDiff.getText());
	}

	/**
	 * LEMのデータをメモリに保持する の場合true
	 * @return boolean
	 */
	boolean isKeepLemCache() {
		return jCheckBoxKeepLemCache.isSelected();
	}

	/**
	 * 白 の場合true
	 * @return boolean
	 */
	boolean isBackgroundWhite() {
		return jRadioButtonBackgroundWhite.isSelected();
	}

	/**
	 * 緑地のTIFF出力フォルダ
	 * @return String
	 */
	String getSaveTifMatch() {
		return jTextFieldSaveTifMatch.getText();
	}

	/**
	 * 標高差のTIFF出力フォルダ(省略可)
	 * @return String
	 */
	String getSaveTifCec() {
		return jTextFieldSaveTifCec.getText();
	}

	/**
	 * 色相のTIFF出力フォルダ(省略可)
	 * @return String
	 */
	String getSaveTifHue() {
		return jTextFieldSaveTifHue.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so each click reports at most one warning, in the
		// order listed here.
		if (!SwingUtil.checkString(menuName, "TIFFファイル入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "色相の開始角(度)", jTextFieldHueMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "色相の終了角(度)", jTextFieldHueMax)) {
			return false;
		}
		// The threshold is always checked as a number, even when no LEM files are given, since its
		// field starts filled in.
		if (!SwingUtil.checkDouble(menuName, "DSMとDEMの標高差(m)：これ以上を緑地と判定", jTextFieldLemElevDiff)) {
			return false;
		}
		// Only the green output folder is required. The DSM and DEM files and the difference and
		// hue output folders, marked optional in their labels, are not checked.
		if (!SwingUtil.checkString(menuName, "緑地のTIFF出力フォルダ", jTextFieldSaveTifMatch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so the result is centred only after pack, which the constructor
		// has already called.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts from the parent's top-left by half the size difference: a parent at (100, 50)
		// sized 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on a 1920x1080 screen x must stay within 0..1520, so 300 is
		// kept. If the dialog is wider than the screen the upper bound is negative and max pins x
		// to 0, keeping the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open, isOK is unchanged and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Writing to the default settings file means the next construction of this dialog starts
		// from the values just accepted.
		updateIni(false, null);
		// Set before dispose so the caller, which resumes when the modal dialog closes, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor saves.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned nothing is written; the values are saved as typed, without
		// checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields without validation; checkValid runs only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
