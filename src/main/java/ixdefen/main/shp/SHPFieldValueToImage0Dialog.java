/*
 * A modal Swing dialog that gathers settings for turning a shapefile field's values into PNG
 * output: the input shapefile path (file or folder mode), the field name, a pattern choice and the
 * output path. The constructor builds the widgets in jbInit and then loads stored values with
 * updateIni(true, file). updateIni binds each widget to a named key in one DialogInit, so the same
 * call sequence serves both loading and saving. OK validates both paths, writes the current values
 * through the no-argument saveFile, sets isOK and disposes. The caller then reads isOK and the
 * getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * シェープファイルのフィールド値をPNGイメージ化する設定ダイアログ
 */
class SHPFieldValueToImage0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// 選択メニュー名
	// このプログラムを呼び出したメニュー、またはランチャー名、ini保存時に使う
	private String menuName;

	// 選択メニューアクション名
	// このプログラムを呼び出したアクション、ini保存時に使う
	private String classNameAction;

	// OK押下有無
	private boolean isOK;

	/**
	 * Supplies the owner frame for the file choosers and the report object passed when a settings
	 * file is read or written.
	 */
	private AppMediator appMediator;

	// 変数
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	// フィールド
	private final JTextField jTextFieldSavePng = new JTextField();

	// south
	private final JPanel jPanelSouth = new JPanel();

	// 変数
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	// CENTER
	private final JPanel jPanelCenter = new JPanel();

	// 変数 jPanelSavePng
	private final JPanel jPanelSavePng = new JPanel();
	private final BorderLayout bl_jPanelSavePng = new BorderLayout();
	private final JButton jButtonSavePng = new JButton();

	// 変数
	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	// 変数
	private final JTextField jTextFieldOpenShp = new JTextField();

	// 変数
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both file/folder buttons share buttonGroupFileOrFolder, so exactly one stays selected; the
	 * File choice decides whether the open and save choosers pick files or folders.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");

	private final JButton jButtonHelp = new JButton();

	// 変数
	private final JPanel jPanelFieldName = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();

	// 変数
	private final ButtonGroup buttonGroupPattern = new ButtonGroup();
	/**
	 * This is the only member of buttonGroupPattern, so once selected it cannot be cleared by
	 * clicking; its state is still saved and restored.
	 */
	private final JRadioButton jRadioButtonPatternRectangle = new JRadioButton(
			"シェープは全て同じサイズの長方形ポリゴンが隣接している、フィールドには色が記録されている");

	private final JPanel jPanelPatternRectangle = new JPanel();

	/**
	 * These empty labels occupy rows of jPanelCenter's grid and act as vertical spacers between
	 * panels.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	// コンストラクター
	SHPFieldValueToImage0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so the dialog still proceeds with whatever
		// components were built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Settings are loaded after jbInit so the keyed widgets already exist; a null file selects
		// the no-argument readFile.
		updateIni(true, file);
	}

	// jbInit
	private void jbInit() throws Exception {

		// OK
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processOk();
			}
		});

		// Cancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processCancel();
			}
		});

		// Being modal, showing the dialog blocks the caller until processOk or processCancel
		// disposes it.
		setModal(true);

		// 設定ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processInitSave();
			}
		});

		// 設定ボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processInitOpen();
			}
		});

		// jPanelSouth
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// jPanelCenter later gets a 7-row GridLayout, one row per child in add order: file/folder,
		// input, field name, spacer, pattern, spacer, output.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// jPanelCenter
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

		// ラジオボタン、ファイルまたはフォルダ
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default only until updateIni restores a saved selection.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// パネル、開くフォルダ
		JPanel jPanel = new JPanel();
		jPanelCenter.add(jPanel);
		jPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"シェープファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);// left
		jPanel.add(jTextFieldOpenShp);

		JButton jButton = new JButton();
		jButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The radio state is read at click time, so switching mode changes what the next
				// pick accepts.
				DialogOpen.selectOpenShp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jButton.setText("選択...");
		jPanel.add(jButton, BorderLayout.EAST);

		// フィールド名
		jPanelCenter.add(jPanelFieldName);
		jPanelFieldName.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "シェープファイルのフィールド名",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// With five columns, the single text field takes about one fifth of the panel width.
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));

		// "COLOR" is the default unless a loaded setting replaces it.
		jTextFieldFieldName.setText("COLOR");
		jTextFieldFieldName.setHorizontalAlignment(JTextField.LEFT);// left
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);

		jPanelCenter.add(jLabelSpace0);

		// 既定値
		jPanelPatternRectangle.setBorder(new TitledBorder(null, "状況",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPatternRectangle);
		jPanelPatternRectangle.setLayout(new GridLayout(1, 0, 0, 0));

		jRadioButtonPatternRectangle.setSelected(true);
		// This calls updateEnabled, whose body is empty, so selecting the button changes no other
		// widget.
		jRadioButtonPatternRectangle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		jPanelPatternRectangle.add(jRadioButtonPatternRectangle);

		buttonGroupPattern.add(jRadioButtonPatternRectangle);

		jPanelCenter.add(jLabelSpace1);

		// 出力PNGファイル
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"PNGファイル出力（ファイルまたはフォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSavePng.setLayout(bl_jPanelSavePng);

		jTextFieldSavePng.setHorizontalAlignment(JTextField.LEFT);// left
		jButtonSavePng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The save chooser follows the same file/folder radio as the input chooser, so
				// both paths use one mode.
				DialogSave.selectSaveJpg(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// Help
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DialogHelp.processHelp("SHPFieldValueToImage0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

	}

	// 画面の値とiniの相互更新（isInputIniがtrueなら読み込み、falseなら保存）
	void updateIni(boolean isInputIni, File file) {
		// A fresh DialogInit is made on each call, keyed by menuName and classNameAction, so
		// stored values belong to that menu/action pair.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isInputIni) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}
		// ラジオボタン、ファイルまたはフォルダ
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isInputIni);
		// Load and save run through this one list of keys, so each key string must stay identical
		// in both directions for values to round-trip.
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isInputIni);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp",
				isInputIni);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName",
				isInputIni);

		dialogInit.updateIni(jRadioButtonPatternRectangle,
				"jRadioButtonPatternRectangle", isInputIni);
		dialogInit
				.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isInputIni);

		// In save mode the values registered above are written out; in load mode they are already
		// in the widgets, so only the enabled state is refreshed.
		if (isInputIni == false) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	// 入力値などに応じてEnabled更新
	private void updateEnabled() {
	}

	// 初期化
	void initialize() {
		// Clears the result so a dialog shown again does not report an earlier OK.
		isOK = false;
	}

	// OK押下有無
	boolean isOK() {
		return isOK;
	}

	// ラジオボタン、ファイルまたはフォルダ
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	// TextField、開くフォルダ
	String getOpenShp() {
		// Returns the raw text as typed; the value is not trimmed or checked for existence here.
		return jTextFieldOpenShp.getText();
	}

	// 変数
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	// 変数
	boolean isPatternRectangle() {
		return jRadioButtonPatternRectangle.isSelected();
	}

	// TextField、出力PNGファイル
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	//
	// 入力値チェック
	// 条件エラーの場合、ダイアログを表示しfalse、
	//
	private boolean checkValid() {
		// 変数
		if (SwingUtil.checkString(menuName, "入力シェープファイル",
				jTextFieldOpenShp) == false) {
			// Validation stops at the first failure, so only one message appears even if both
			// paths are empty.
			return false;
		}
		// TextField、出力PNGファイル
		if (SwingUtil.checkString(menuName, "出力CSV", jTextFieldSavePng) == false) {
			return false;
		}
		return true;
	}

	// 標準機能コンポーネント

	// 中央に表示
	void setLocationToCenter(JFrame jFrame) {

		// 座標設定
		Dimension dialogSize = getSize();
		// Uses getSize, so the dialog must already be sized before this is called. Example: owner
		// at (100,100) sized 800x600, dialog 400x300 gives (300,250); on a 1280-wide screen an x
		// of 1000 is clamped to min(1000, 880) = 880, and a negative x becomes 0.
		Dimension ownerSize = jFrame.getSize();

		// display
		Dimension displaySize = getToolkit().getScreenSize();

		// Position ( start points )
		Point assumptionPosition = jFrame.getLocation();
		assumptionPosition.translate((ownerSize.width - dialogSize.width) / 2,
				(ownerSize.height - dialogSize.height) / 2);

		// 画面内に収める
		assumptionPosition.x = Math.max(0, Math.min(assumptionPosition.x,
				displaySize.width - getSize().width));
		assumptionPosition.y = Math.max(0, Math.min(assumptionPosition.y,
				displaySize.height - getSize().height));

		setLocation(assumptionPosition.x, assumptionPosition.y);

	}

	//
	// OK押下
	//
	private void processOk() {

		// 入力値チェック
		// 条件エラーの場合、ダイアログを表示しfalse、
		if (checkValid() == false) {
			return;
		}

		// 画面上の値を（再）記録
		updateIni(false, null);

		// isOK becomes true only after validation passes and the values are saved.
		isOK = true;

		// ダイアログを消去
		dispose();

	}

	//
	// Cancel押下
	//
	private void processCancel() {

		// Cancel discards edits: nothing is written to the settings.
		isOK = false;

		// ダイアログを消去
		dispose();

	}

	//
	// 設定ボタン、初期化の保存
	//
	private void processInitSave() {
		// A null file means the chooser was cancelled, so nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		// 結果
		if (file == null) {
			return;
		}
		// Writes to the chosen file only; the no-argument store is rewritten only when OK is
		// pressed.
		updateIni(false, file);
	}

	//
	// 設定ボタン、初期化の読み込み
	//
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// 結果
		if (file == null) {
			return;
		}
		// Loading replaces the widget values and refreshes the enabled state; nothing is stored
		// until OK or an explicit save.
		updateIni(true, file);
	}

}
