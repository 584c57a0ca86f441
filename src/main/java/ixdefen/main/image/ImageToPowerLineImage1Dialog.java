/*
 * Builds a modal dialog that collects a span CSV file, an input image folder, a pixel pattern
 * choice with an optional RGB colour table, and an optional shapefile output folder, and returns
 * them through getters once OK is pressed. The constructor builds the widgets, then loads either a
 * given settings file or the default one through DialogInit, and packs. OK validates the inputs,
 * checking the colour table only when the table pattern is chosen, then saves the settings, sets
 * the OK flag and disposes. The colour getters reparse the table text on every call and split it
 * into one array per channel.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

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
 * オルソ画像着色1 のダイアログ
 */
class ImageToPowerLineImage1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit this dialog creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK passed checkValid. Cancel and initialize set it false.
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
	private final JTextField jTextFieldOpenBmp = new JTextField();
	private final JButton jButtonOpenBmp = new JButton("選択...");
	private final JPanel jPanelOpenBmp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The group keeps the three pattern buttons mutually exclusive, so exactly one of
	 * isPatternWithoutWhite, isPatternWhole and isPatternTable is true once a button is selected.
	 */
	private final ButtonGroup buttonGroupPattern = new ButtonGroup();
	private final JPanel jPanelPattern = new JPanel();
	private final JRadioButton jRadioButtonPatternWithoutWhite = new JRadioButton("白を除く");
	private final JRadioButton jRadioButtonPatternWhole = new JRadioButton("全て");
	private final JRadioButton jRadioButtonPatternTable = new JRadioButton("色の表");
	private final JTextField jTextFieldColorTable = new JTextField();
	private final JPanel jPanelColorTable = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	ImageToPowerLineImage1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Unlike the default-only dialogs, a non-null file here is loaded instead of the default
		// settings. This comes after jbInit so stored values replace the defaults, and before pack
		// so the fields fit the loaded text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) returns only after OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("ImageToPowerLineImage1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("径間のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenBmp.setLayout(new BorderLayout(0, 0));
		jPanelOpenBmp.add(new JLabel("着色用画像ファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenBmp.add(jTextFieldOpenBmp, BorderLayout.CENTER);
		jPanelOpenBmp.add(jButtonOpenBmp, BorderLayout.EAST);
		jButtonOpenBmp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenBmp(false, jTextFieldOpenBmp, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelOpenBmp);
		jPanelCenter.add(jPanelSection0);
		jPanelPattern.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPattern.add(jRadioButtonPatternWithoutWhite);
		jPanelPattern.add(jRadioButtonPatternWithoutWhite);
		// "白を除く" starts selected, so a dialog with no stored settings always has one pattern
		// chosen.
		jRadioButtonPatternWithoutWhite.setSelected(true);
		buttonGroupPattern.add(jRadioButtonPatternWhole);
		jPanelPattern.add(jRadioButtonPatternWhole);
		buttonGroupPattern.add(jRadioButtonPatternTable);
		jPanelPattern.add(jRadioButtonPatternTable);
		jPanelColorTable.setLayout(new BorderLayout(0, 0));
		jPanelColorTable.add(new JLabel("色の表(R,G,B を空白区切りで並べる) "), BorderLayout.WEST);
		jPanelColorTable.add(jTextFieldColorTable, BorderLayout.CENTER);
		// The default is a single entry, one red triple, which parseColorTable accepts as a 1x3
		// table.
		jTextFieldColorTable.setText("255,0,0");
		jPanelSection1.setBorder(new TitledBorder(null, "切り出す画素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelPattern);
		jPanelSection1.add(jPanelColorTable);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("確認用のシェープファイル出力フォルダ(省略可) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading loads the file before the fields are filled. Writing copies the fields first and
		// saves afterwards, so both branches must stay around the updateIni calls.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldOpenBmp, "jTextFieldOpenBmp", isRead);
		// Each radio button is stored under its own key, so a new pattern needs both a button and
		// a matching key here.
		dialogInit.updateIni(jRadioButtonPatternWithoutWhite, "jRadioButtonPatternWithoutWhite", isRead);
		dialogInit.updateIni(jRadioButtonPatternWhole, "jRadioButtonPatternWhole", isRead);
		dialogInit.updateIni(jRadioButtonPatternTable, "jRadioButtonPatternTable", isRead);
		dialogInit.updateIni(jTextFieldColorTable, "jTextFieldColorTable", isRead);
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
	 * 径間のCSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 着色用画像ファイル入力フォルダ
	 * @return String
	 */
	String getOpenBmp() {
		return jTextFieldOpenBmp.getText();
	}

	/**
	 * 白を除く の場合true
	 * @return boolean
	 */
	boolean isPatternWithoutWhite() {
		return jRadioButtonPatternWithoutWhite.isSelected();
	}

	/**
	 * 全て の場合true
	 * @return boolean
	 */
	boolean isPatternWhole() {
		return jRadioButtonPatternWhole.isSelected();
	}

	/**
	 * 色の表 の場合true
	 * @return boolean
	 */
	boolean isPatternTable() {
		return jRadioButtonPatternTable.isSelected();
	}

	/**
	 * 確認用のシェープファイル出力フォルダ(省略可)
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
		// The shapefile folder is not checked, because its label marks it as optional.
		if (!SwingUtil.checkString(menuName, "径間のCSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "着色用画像ファイル入力フォルダ", jTextFieldOpenBmp)) {
			return false;
		}
		// The table is parsed only for the table pattern, so a malformed table with another
		// pattern selected does not block OK. This warning goes through appMediator rather than
		// SwingUtil.
		if (jRadioButtonPatternTable.isSelected() && parseColorTable() == null) {
			appMediator.showWarningDialog(menuName, "色の表が正しくありません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 100) sized 900x700 with a 700x300 dialog gives (200, 300). On
		// a 1280x1024 screen x is capped at 580, so 200 stays. A dialog wider than the screen gets
		// a negative cap, and Math.max moves x to 0.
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
		if (!checkValid()) {
			return;
		}
		// Settings go to the default file only after validation, even when the constructor loaded
		// a different file.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Leaves every settings file untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// No file means nothing is saved, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A chosen file replaces all seven stored values, the pattern buttons included, but not
		// the default settings file.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 色の表を読む（"R,G,B" を空白区切り）
	 * @return [色][R,G,B]、不正な場合 null
	 */
	private int[][] parseColorTable() {
		// Entries are separated by spaces and channels by commas, e.g. "255,0,0 0,128,255" gives
		// {{255,0,0},{0,128,255}}.
		ArrayList list = StringUtil.parseSpace(jTextFieldColorTable.getText());
		// An empty entry list is rejected, so the table pattern always yields at least one colour.
		if (list.isEmpty()) {
			return null;
		}
		int[][] table = new int[list.size()][];
		for (int i = 0; i < table.length; i++) {
			// split drops trailing empty strings, so "1,2,3," still gives three parts, while "1,2"
			// gives two and rejects the whole table.
			String[] rgb = ((String) list.get(i)).split(",");
			if (rgb.length != 3) {
				return null;
			}
			table[i] = new int[3];
			for (int j = 0; j < 3; j++) {
				// One bad entry rejects the whole table: a non-number fails here, and a value such
				// as 300 fails the 0–255 check below.
				if (!StringUtil.isNumber(rgb[j])) {
					return null;
				}
				table[i][j] = StringUtil.parseInt(rgb[j]);
				if (table[i][j] < 0 || 255 < table[i][j]) {
					return null;
				}
			}
		}
		return table;
	}

	/**
	 * 色の表の1列（0:R 1:G 2:B）
	 */
	private int[] getColor(int index) {
		// The text is reparsed on every call, so values follow the field's current text, and null
		// comes back whenever the table is invalid, whatever pattern is selected.
		int[][] table = parseColorTable();
		if (table == null) {
			return null;
		}
		// Selects one column: for {{255,0,0},{0,128,255}}, index 0 gives {255,0} and index 2 gives
		// {0,255}.
		int[] color = new int[table.length];
		for (int i = 0; i < table.length; i++) {
			color[i] = table[i][index];
		}
		return color;
	}

	/**
	 * 色の表の赤
	 * @return int[]
	 */
	int[] getColorR() {
		// getColorR, getColorG and getColorB each reparse separately, so they return arrays of
		// equal length as long as the text is not changed between the calls.
		return getColor(0);
	}

	/**
	 * 色の表の緑
	 * @return int[]
	 */
	int[] getColorG() {
		return getColor(1);
	}

	/**
	 * 色の表の青
	 * @return int[]
	 */
	int[] getColorB() {
		return getColor(2);
	}
}
