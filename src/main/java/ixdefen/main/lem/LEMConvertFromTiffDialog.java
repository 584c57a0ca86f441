/*
 * Modal dialog that collects the settings for converting TIFF images into four LEM outputs: the
 * TIFF folder, the image width and height in pixels, a plane rectangular coordinate system,
 * separate save folders for red, green, blue and hue, a decimal grid spacing in metres and two
 * year fields. The constructor builds the form and then restores stored values from the default
 * settings file named by menuName. OK validates the fields in form order, saves them to that
 * default file, sets isOK and disposes the dialog, which ends the caller's modal wait. The caller
 * then reads isOK and the getters. The save and open settings buttons move the same fields to or
 * from a user-chosen file.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * TIFFをLEMへ変換 の ダイアログ
 */
class LEMConvertFromTiffDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the key for DialogInit settings, and as the title of
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true. Closing the window from its frame skips both OK and
	 * Cancel and keeps the previous value, so initialize should clear it before each showing.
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
	private final JTextField jTextFieldImageWidth = new JTextField();
	private final JPanel jPanelImageWidth = new JPanel();
	private final JTextField jTextFieldImageHeight = new JTextField();
	private final JPanel jPanelImageHeight = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveLemR = new JTextField();
	private final JButton jButtonSaveLemR = new JButton("選択...");
	private final JPanel jPanelSaveLemR = new JPanel();
	private final JTextField jTextFieldSaveLemG = new JTextField();
	private final JButton jButtonSaveLemG = new JButton("選択...");
	private final JPanel jPanelSaveLemG = new JPanel();
	private final JTextField jTextFieldSaveLemB = new JTextField();
	private final JButton jButtonSaveLemB = new JButton("選択...");
	private final JPanel jPanelSaveLemB = new JPanel();
	private final JTextField jTextFieldSaveLemH = new JTextField();
	private final JButton jButtonSaveLemH = new JButton("選択...");
	private final JPanel jPanelSaveLemH = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JTextField jTextFieldModifyDate = new JTextField();
	private final JPanel jPanelModifyDate = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMConvertFromTiffDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Building the components first means the defaults written in jbInit are then overwritten
		// by the stored settings, not the other way round. Exceptions are only printed, so a
		// layout failure still yields a dialog.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restores the stored values before pack, so the packed size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible(true) until OK or Cancel calls dispose.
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
				DialogHelp.processHelp("LEMConvertFromTiffDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFFのフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelImageWidth.setLayout(new BorderLayout(0, 0));
		jPanelImageWidth.add(new JLabel("画像の幅(画素) "), BorderLayout.WEST);
		jPanelImageWidth.add(jTextFieldImageWidth, BorderLayout.CENTER);
		// Default width of 2000 pixels and default height of 1500, both replaced by any stored
		// values.
		jTextFieldImageWidth.setText("2000");
		jPanelImageHeight.setLayout(new BorderLayout(0, 0));
		jPanelImageHeight.add(new JLabel("画像の高さ(画素) "), BorderLayout.WEST);
		jPanelImageHeight.add(jTextFieldImageHeight, BorderLayout.CENTER);
		jTextFieldImageHeight.setText("1500");
		// The order of the entries filled in here fixes the mapping used by getCoordNumber, which
		// returns the selected index plus one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one each for the folder, width, height and coordinate system panels added
		// below. With the row count fixed, GridLayout adds columns when there are more components
		// than rows, so the number must grow with the panel list.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelImageWidth);
		jPanelSection0.add(jPanelImageHeight);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		// The four save-folder rows share one layout. Each one's select button writes only to its
		// own text field, so each colour output can go to a different folder.
		jPanelSaveLemR.setLayout(new BorderLayout(0, 0));
		jPanelSaveLemR.add(new JLabel("赤のLEMの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveLemR.add(jTextFieldSaveLemR, BorderLayout.CENTER);
		jPanelSaveLemR.add(jButtonSaveLemR, BorderLayout.EAST);
		jButtonSaveLemR.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(false, jTextFieldSaveLemR, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLemG.setLayout(new BorderLayout(0, 0));
		jPanelSaveLemG.add(new JLabel("緑のLEMの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveLemG.add(jTextFieldSaveLemG, BorderLayout.CENTER);
		jPanelSaveLemG.add(jButtonSaveLemG, BorderLayout.EAST);
		jButtonSaveLemG.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(false, jTextFieldSaveLemG, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLemB.setLayout(new BorderLayout(0, 0));
		jPanelSaveLemB.add(new JLabel("青のLEMの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveLemB.add(jTextFieldSaveLemB, BorderLayout.CENTER);
		jPanelSaveLemB.add(jButtonSaveLemB, BorderLayout.EAST);
		jButtonSaveLemB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(false, jTextFieldSaveLemB, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLemH.setLayout(new BorderLayout(0, 0));
		jPanelSaveLemH.add(new JLabel("色相のLEMの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveLemH.add(jTextFieldSaveLemH, BorderLayout.CENTER);
		jPanelSaveLemH.add(jButtonSaveLemH, BorderLayout.EAST);
		jButtonSaveLemH.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(false, jTextFieldSaveLemH, 0, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("LEMのグリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// Written with a decimal point because this dialog reads the spacing as a double,
		// validated by checkPositiveDouble, and not as the integer the LOD dialog uses.
		jTextFieldGridSize.setText("1.0");
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(new JLabel("測量年 "), BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("2024");
		jPanelModifyDate.setLayout(new BorderLayout(0, 0));
		jPanelModifyDate.add(new JLabel("修正年 "), BorderLayout.WEST);
		jPanelModifyDate.add(jTextFieldModifyDate, BorderLayout.CENTER);
		jTextFieldModifyDate.setText("2024");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven output panels: four folders, the grid spacing and the two
		// years. Add a panel only together with a higher row count, or GridLayout will open a
		// second column.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelSaveLemR);
		jPanelSection1.add(jPanelSaveLemG);
		jPanelSection1.add(jPanelSaveLemB);
		jPanelSection1.add(jPanelSaveLemH);
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelSurveyDate);
		jPanelSection1.add(jPanelModifyDate);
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
		// A new DialogInit keyed by menuName on each call, so every call handles the full field
		// set at once.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// The file is loaded before the per-field calls so that those calls have values to
				// copy into the components.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys repeat the field names, and one list serves both reading and writing through
		// isRead. A component missing from this list is neither restored nor saved. The order does
		// not matter because each call addresses its own key.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jTextFieldImageHeight, "jTextFieldImageHeight", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveLemR, "jTextFieldSaveLemR", isRead);
		dialogInit.updateIni(jTextFieldSaveLemG, "jTextFieldSaveLemG", isRead);
		dialogInit.updateIni(jTextFieldSaveLemB, "jTextFieldSaveLemB", isRead);
		dialogInit.updateIni(jTextFieldSaveLemH, "jTextFieldSaveLemH", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", isRead);
		if (!isRead) {
			if (file == null) {
				// Saving happens after every component has been copied into dialogInit above.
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
	 * TIFFのフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 画像の幅(画素)
	 * @return int
	 */
	int getImageWidth() {
		// Meaningful only after checkValid has accepted the width as a positive integer. The same
		// holds for the height.
		return StringUtil.parseInt(jTextFieldImageWidth.getText());
	}

	/**
	 * 画像の高さ(画素)
	 * @return int
	 */
	int getImageHeight() {
		return StringUtil.parseInt(jTextFieldImageHeight.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Index 0 maps to system 1 and index 8 to system 9. An empty selection (-1) would give 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 赤のLEMの保存フォルダ
	 * @return String
	 */
	String getSaveLemR() {
		return jTextFieldSaveLemR.getText();
	}

	/**
	 * 緑のLEMの保存フォルダ
	 * @return String
	 */
	String getSaveLemG() {
		return jTextFieldSaveLemG.getText();
	}

	/**
	 * 青のLEMの保存フォルダ
	 * @return String
	 */
	String getSaveLemB() {
		return jTextFieldSaveLemB.getText();
	}

	/**
	 * 色相のLEMの保存フォルダ
	 * @return String
	 */
	String getSaveLemH() {
		return jTextFieldSaveLemH.getText();
	}

	/**
	 * LEMのグリッドの間隔(m)
	 * @return double
	 */
	double getGridSizeDouble() {
		// Returns the spacing as a double, so values such as 0.5 pass through unchanged. Valid
		// only after checkValid's checkPositiveDouble has accepted the text.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 測量年
	 * @return String
	 */
	String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	/**
	 * 修正年
	 * @return String
	 */
	String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Validation follows the on-screen order, and the first failure shows its warning and
		// returns, so later fields are not checked. The coordinate system combo is never checked.
		if (!SwingUtil.checkString(menuName, "TIFFのフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		// Width and height go through the same positive-integer check as the LOD dialog's grid
		// spacing.
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(画素)", jTextFieldImageWidth, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の高さ(画素)", jTextFieldImageHeight, false)) {
			return false;
		}
		// Each of the four output folders must be filled in, even if only one colour is wanted.
		if (!SwingUtil.checkString(menuName, "赤のLEMの保存フォルダ", jTextFieldSaveLemR)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "緑のLEMの保存フォルダ", jTextFieldSaveLemG)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "青のLEMの保存フォルダ", jTextFieldSaveLemB)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "色相のLEMの保存フォルダ", jTextFieldSaveLemH)) {
			return false;
		}
		// The grid spacing uses the decimal check, unlike the integer checks for the pixel sizes
		// above.
		if (!SwingUtil.checkPositiveDouble(menuName, "LEMのグリッドの間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "測量年", jTextFieldSurveyDate)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "修正年", jTextFieldModifyDate)) {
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
		// Moves the parent's top-left corner by half of each size difference. For example, a
		// parent at (0, 0) sized 1200x900 and a dialog sized 600x500 give (300, 200). The dialog's
		// size is only meaningful after pack.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog fully on screen by clamping x into the range 0 to screen width minus
		// dialog width, and y likewise. A dialog larger than the screen gets a negative bound, so
		// the max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			// A failed check keeps the dialog open, saves nothing and leaves isOK as it was.
			return;
		}
		// Persists the accepted values to the default file, so reopening this dialog shows them.
		updateIni(false, null);
		// Set before dispose so the caller, resumed by dispose, reads true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so the default file keeps the values from the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, so nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading replaces all eleven fields with the chosen file's values. The default settings
		// file is updated only when OK is pressed later.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
