/*
 * A modal Swing dialog that sets up splitting a TIN into layers by elevation: an input text
 * folder, optional DXF and JPEG output folders, and a table of SET_SIZE rows, each with a save
 * check box, a min and max elevation, a colour held as a button's background, and a layer name.
 * jbInit builds the table with numbered defaults, the constructor overlays stored settings through
 * updateIni and packs, and OK saves the settings and sets isOK only if checkValid accepts every
 * checked row. The caller then walks the rows from 0 to getSetSize()-1, using isSave, getMin,
 * getMax, getColor and getLayer.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
 * TIN(.txt)から標高別レイヤ分け のダイアログ
 */
class TINDivideByAltitudeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is the window title, the DialogInit settings name, and the title of every warning
	 * this dialog shows.
	 */
	private String menuName;
	/**
	 * appMediator supplies the parent frame for the choosers, the report object for settings files
	 * the user picks, and the warning dialogs used by checkValid.
	 */
	private AppMediator appMediator;

	/**
	 * This is true only after an OK press that passed validation; Cancel or initialize sets it
	 * back to false.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	/** 標高範囲の行数 */
	private static final int SET_SIZE = 10;
	private final JPanel jPanelSet = new JPanel();
	private final JCheckBox[] jCheckBoxSave = new JCheckBox[SET_SIZE];
	private final JTextField[] jTextFieldMin = new JTextField[SET_SIZE];
	private final JTextField[] jTextFieldMax = new JTextField[SET_SIZE];
	/**
	 * A row's colour lives only in its button's background: the colour chooser sets it, getColor
	 * reads it, and updateIniBackgroundColor stores it.
	 */
	private final JButton[] jButtonColor = new JButton[SET_SIZE];
	private final JTextField[] jTextFieldLayer = new JTextField[SET_SIZE];

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINDivideByAltitudeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed rather than thrown, so the rows may be missing;
		// updateIni and the getters index these arrays.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored settings are loaded after jbInit has created every row, so they can replace the
		// numbered defaults; pack then sizes the window to the result.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it.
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
				DialogHelp.processHelp("TINDivideByAltitudeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)フォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEG "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		// The outputs are never checked in checkValid, in line with this section's title, which
		// says a blank folder means that output is not written.
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveDxf);
		jPanelSection1.add(jPanelSaveJpg);
		jPanelCenter.add(jPanelSection1);
		// 標高範囲ごとの行 (保存する, 最小, 最大, 色, レイヤ名)
		jPanelSet.setBorder(new TitledBorder(null, "標高範囲(m)ごとのレイヤ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One header row plus SET_SIZE data rows, each with five columns. The components must be
		// added in row order: the five labels first, then five components per row.
		jPanelSet.setLayout(new GridLayout(SET_SIZE + 1, 5, 2, 2));
		jPanelSet.add(new JLabel("保存する"));
		jPanelSet.add(new JLabel("最小値(m)"));
		jPanelSet.add(new JLabel("最大値(m)"));
		jPanelSet.add(new JLabel("色"));
		jPanelSet.add(new JLabel("レイヤ名"));
		for (int i = 0; i < SET_SIZE; i++) {
			jCheckBoxSave[i] = new JCheckBox("" + (i + 1));
			// Default bands are 100 m wide and end to end. For example, index 3 gets min 300, max
			// 400, layer name ALT4 and check box label 4.
			jTextFieldMin[i] = new JTextField("" + (i * 100));
			jTextFieldMax[i] = new JTextField("" + ((i + 1) * 100));
			jButtonColor[i] = new JButton("選択...");
			// Hues are spread evenly around the colour wheel: index 0 has hue 0, index 5 has hue
			// 0.5; saturation is 0.8 and brightness 1.0.
			jButtonColor[i].setBackground(Color.getHSBColor(i / (float) SET_SIZE, 0.8f, 1.0f));
			jTextFieldLayer[i] = new JTextField("ALT" + (i + 1));
			// A final copy of the button is captured, because the anonymous listener cannot refer
			// to the changing loop index.
			final JButton jButton = jButtonColor[i];
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color color = JColorChooser.showDialog(TINDivideByAltitudeDialog.this, "色", jButton.getBackground());
					// The chooser returns null when it is cancelled, so the previous colour is
					// kept.
					if (color != null) {
						jButton.setBackground(color);
					}
				}
			});
			jPanelSet.add(jCheckBoxSave[i]);
			jPanelSet.add(jTextFieldMin[i]);
			jPanelSet.add(jTextFieldMax[i]);
			jPanelSet.add(jButtonColor[i]);
			jPanelSet.add(jTextFieldLayer[i]);
		}
		// Only the first row is checked by default, which lets the at-least-one-row rule in
		// checkValid pass out of the box.
		jCheckBoxSave[0].setSelected(true);
		// The row table sits above the input and output sections.
		getContentPane().add(jPanelSet, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the per-control calls so that they receive loaded values; on a
		// write the file is saved after every control has been collected.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		// Keys are built from the 0-based index, so the fourth row's minimum is stored as
		// jTextFieldMin3. Changing SET_SIZE or these prefixes changes which stored values reach
		// which row.
		for (int i = 0; i < SET_SIZE; i++) {
			dialogInit.updateIni(jCheckBoxSave[i], "jCheckBoxSave" + i, isRead);
			dialogInit.updateIni(jTextFieldMin[i], "jTextFieldMin" + i, isRead);
			dialogInit.updateIni(jTextFieldMax[i], "jTextFieldMax" + i, isRead);
			dialogInit.updateIniBackgroundColor(jButtonColor[i], "jButtonColor" + i, isRead);
			dialogInit.updateIni(jTextFieldLayer[i], "jTextFieldLayer" + i, isRead);
		}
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
		// Clears an OK result that may remain from an earlier showing of this dialog object.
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
	 * TIN(.txt)フォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * JPEG
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input folder is the only text required outside the table.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		boolean hasSave = false;
		for (int i = 0; i < SET_SIZE; i++) {
			// Unchecked rows are skipped entirely, so they may hold non-numeric limits or an empty
			// layer name without blocking OK.
			if (!jCheckBoxSave[i].isSelected()) {
				continue;
			}
			hasSave = true;
			// Each checked row is checked in the order min, max, layer name, then min < max, and
			// the first failure ends the validation with a single warning.
			if (!SwingUtil.checkDouble(menuName, "最小値(m)", jTextFieldMin[i])) {
				return false;
			}
			if (!SwingUtil.checkDouble(menuName, "最大値(m)", jTextFieldMax[i])) {
				return false;
			}
			if (!SwingUtil.checkString(menuName, "レイヤ名", jTextFieldLayer[i])) {
				return false;
			}
			// Equal limits are rejected too. The message numbers rows from 1, matching the check
			// box labels, so index 2 is reported as row 3.
			if (getMin(i) >= getMax(i)) {
				appMediator.showWarningDialog(menuName, (i + 1) + "行目の最小値が最大値以上です");
				return false;
			}
		}
		// At least one row must be checked, otherwise there would be nothing to save.
		if (!hasSave) {
			appMediator.showWarningDialog(menuName, "保存する標高範囲を指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The packed size is what gets used here, so this belongs after construction.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centre over the parent. For example, a parent at (0,0) of size 1200x900 and a dialog of
		// 600x500 give (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Then clamp to the screen. The max is applied last, so on an 800-wide screen a 1000-wide
		// dialog gets min(x, -200), which the max raises to 0, pinning the left edge.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and writes no settings.
		if (!checkValid()) {
			return;
		}
		// Only validated rows reach the default settings, and isOK is set before dispose so that
		// the resumed caller sees true.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, but the row edits and colours stay in this dialog object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites fields and colours but leaves isOK and the default
		// settings untouched.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 標高範囲の行数
	 * @return int
	 */
	int getSetSize() {
		return SET_SIZE;
	}

	/**
	 * 行を保存する場合true
	 * @param index 行
	 * @return boolean
	 */
	boolean isSave(int index) {
		// The index runs from 0 to SET_SIZE-1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return jCheckBoxSave[index].isSelected();
	}

	/**
	 * 行の標高の最小値(m)
	 * @param index 行
	 * @return double
	 */
	double getMin(int index) {
		// The text is parsed on each call and is guaranteed numeric only for rows that were
		// checked when OK passed validation.
		return StringUtil.parseDouble(jTextFieldMin[index].getText());
	}

	/**
	 * 行の標高の最大値(m)
	 * @param index 行
	 * @return double
	 */
	double getMax(int index) {
		return StringUtil.parseDouble(jTextFieldMax[index].getText());
	}

	/**
	 * 行の色
	 * @param index 行
	 * @return Color
	 */
	Color getColor(int index) {
		// Returns the button's current background, meaning the default hue, a loaded colour, or
		// the last colour picked.
		return jButtonColor[index].getBackground();
	}

	/**
	 * 行のDXFのレイヤ名
	 * @param index 行
	 * @return String
	 */
	String getLayer(int index) {
		// For checked rows, OK has already required this to be non-empty through checkString.
		return jTextFieldLayer[index].getText();
	}
}
