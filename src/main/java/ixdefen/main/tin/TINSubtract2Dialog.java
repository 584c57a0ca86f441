/*
 * Modal Swing dialog that collects the inputs for replacing one area of an old TIN with a new TIN.
 * These are a DM folder with the class code of the boundary features, the old and new TIN input
 * folders with their split outputs, and the merged output folder with its map-level and rounding
 * options. The constructor builds the components, loads the saved settings through updateIni and
 * packs the window. The caller shows the dialog and, once it closes, checks isOK before reading
 * the getters. OK validates the fields, saves them as the default settings, sets isOK and
 * disposes. Cancel only clears isOK.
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
 * TINの差分と合併2 のダイアログ
 */
class TINSubtract2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name DialogInit keeps the settings under, and as the title
	 * passed to every validation warning.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents every file chooser and the report used when settings go
	 * to or come from a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Starts false and becomes true only in processButtonOk, after checkValid has passed and the
	 * settings have been saved.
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
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldClassCodeOpen = new JTextField();
	private final JPanel jPanelClassCodeOpen = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenTinOld = new JTextField();
	private final JButton jButtonOpenTinOld = new JButton("選択...");
	private final JPanel jPanelOpenTinOld = new JPanel();
	private final JTextField jTextFieldSaveTinOld = new JTextField();
	private final JButton jButtonSaveTinOld = new JButton("選択...");
	private final JPanel jPanelSaveTinOld = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOpenTinNew = new JTextField();
	private final JButton jButtonOpenTinNew = new JButton("選択...");
	private final JPanel jPanelOpenTinNew = new JPanel();
	private final JTextField jTextFieldSaveTinNew = new JTextField();
	private final JButton jButtonSaveTinNew = new JButton("選択...");
	private final JPanel jPanelSaveTinNew = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveTinMerge = new JTextField();
	private final JButton jButtonSaveTinMerge = new JButton("選択...");
	private final JPanel jPanelSaveTinMerge = new JPanel();
	/**
	 * Each ButtonGroup lets only one of its radio buttons be selected, so isMapLevel2500Four and
	 * isDecimalPlaceDefault are enough to tell both choices.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel2500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel2500Four = new JRadioButton("2500を4分割");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceDefault = new JRadioButton("DMに合わせる");
	private final JRadioButton jRadioButtonDecimalPlaceMilli = new JRadioButton("ミリメートル");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINSubtract2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If component setup throws, the exception is printed and construction goes on to load
			// the settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read only after jbInit has created and defaulted the fields, so stored
		// values are applied over the defaults. The read comes before pack so the packed size fits
		// the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until dispose runs in one of
		// the button handlers, and isOK is already set by then.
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
				// The literal is the help topic key; it must stay in step with whatever DialogHelp
				// looks up.
				DialogHelp.processHelp("TINSubtract2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Four rows of equal height, one for each titled section added below in order: range, old
		// TIN, new TIN and merge.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(new JLabel("DMのフォルダ "), BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into the text field, so the getters read it
				// from there and need no extra state.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelClassCodeOpen.setLayout(new BorderLayout(0, 0));
		jPanelClassCodeOpen.add(new JLabel("修正範囲の面・線の分類コード "), BorderLayout.WEST);
		jPanelClassCodeOpen.add(jTextFieldClassCodeOpen, BorderLayout.CENTER);
		// This default is set before the constructor's settings read, so it is the value shown
		// unless the read supplies another.
		jTextFieldClassCodeOpen.setText("9999");
		jPanelSection0.setBorder(new TitledBorder(null, "入れ替える範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDm);
		jPanelSection0.add(jPanelClassCodeOpen);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenTinOld.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinOld.add(new JLabel("旧TIN(.txt)のフォルダ(入力) "), BorderLayout.WEST);
		jPanelOpenTinOld.add(jTextFieldOpenTinOld, BorderLayout.CENTER);
		jPanelOpenTinOld.add(jButtonOpenTinOld, BorderLayout.EAST);
		jButtonOpenTinOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinOld.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinOld.add(new JLabel("範囲外の旧TIN(.txt)のフォルダ(出力) "), BorderLayout.WEST);
		jPanelSaveTinOld.add(jTextFieldSaveTinOld, BorderLayout.CENTER);
		jPanelSaveTinOld.add(jButtonSaveTinOld, BorderLayout.EAST);
		jButtonSaveTinOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "旧TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenTinOld);
		jPanelSection1.add(jPanelSaveTinOld);
		jPanelCenter.add(jPanelSection1);
		jPanelOpenTinNew.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinNew.add(new JLabel("新TIN(.txt)のフォルダ(入力) "), BorderLayout.WEST);
		jPanelOpenTinNew.add(jTextFieldOpenTinNew, BorderLayout.CENTER);
		jPanelOpenTinNew.add(jButtonOpenTinNew, BorderLayout.EAST);
		jButtonOpenTinNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinNew, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinNew.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinNew.add(new JLabel("範囲内の新TIN(.txt)のフォルダ(出力) "), BorderLayout.WEST);
		jPanelSaveTinNew.add(jTextFieldSaveTinNew, BorderLayout.CENTER);
		jPanelSaveTinNew.add(jButtonSaveTinNew, BorderLayout.EAST);
		jButtonSaveTinNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinNew, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "新TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelOpenTinNew);
		jPanelSection2.add(jPanelSaveTinNew);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveTinMerge.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinMerge.add(new JLabel("合併TIN(.txt)のフォルダ(出力) "), BorderLayout.WEST);
		jPanelSaveTinMerge.add(jTextFieldSaveTinMerge, BorderLayout.CENTER);
		jPanelSaveTinMerge.add(jButtonSaveTinMerge, BorderLayout.EAST);
		jButtonSaveTinMerge.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinMerge, 0, appMediator.getLandFrame());
			}
		});
		// One row with as many columns as components; the label added afterwards at index 0 is
		// placed ahead of the two radio buttons.
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500);
		jPanelMapLevel.add(jRadioButtonMapLevel2500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel2500Four);
		// A default selection keeps the group from starting with no button chosen when the
		// settings supply none.
		jRadioButtonMapLevel2500Four.setSelected(true);
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelDecimalPlace.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlaceDefault);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlaceDefault);
		jRadioButtonDecimalPlaceDefault.setSelected(true);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlaceMilli);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlaceMilli);
		jPanelDecimalPlace.add(new JLabel("座標の端数処理 "), 0);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("範囲のDXF(確認用、省略可) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other choosers this one passes true, and the field is also left out
				// of checkValid, in line with its label marking the DXF as optional.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "合併", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: merged TIN folder, map level, rounding choice and the optional DXF.
		jPanelSection3.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection3.add(jPanelSaveTinMerge);
		jPanelSection3.add(jPanelMapLevel);
		jPanelSection3.add(jPanelDecimalPlace);
		jPanelSection3.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call, so nothing carries over between calls except
		// what has been read from or saved to a file.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file reads the default settings for menuName; a chosen file is read by path,
			// with problems sent to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals its field name, and the same list serves reading and writing. A new
		// control needs one line here to be both restored and saved.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldClassCodeOpen, "jTextFieldClassCodeOpen", isRead);
		dialogInit.updateIni(jTextFieldOpenTinOld, "jTextFieldOpenTinOld", isRead);
		dialogInit.updateIni(jTextFieldSaveTinOld, "jTextFieldSaveTinOld", isRead);
		dialogInit.updateIni(jTextFieldOpenTinNew, "jTextFieldOpenTinNew", isRead);
		dialogInit.updateIni(jTextFieldSaveTinNew, "jTextFieldSaveTinNew", isRead);
		dialogInit.updateIni(jTextFieldSaveTinMerge, "jTextFieldSaveTinMerge", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel2500, "jRadioButtonMapLevel2500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel2500Four, "jRadioButtonMapLevel2500Four", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceDefault, "jRadioButtonDecimalPlaceDefault", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceMilli, "jRadioButtonDecimalPlaceMilli", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Saving comes after every control has been copied into dialogInit, so the file gets the
		// current screen values.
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
		// Clears only the result flag; field contents stay as they are.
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
	 * DMのフォルダ
	 * @return String
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 修正範囲の面・線の分類コード
	 * @return int
	 */
	int getClassCodeOpen() {
		// The text has passed checkPositiveInt when OK was pressed, so after a confirmed dialog
		// this parses a positive integer.
		return StringUtil.parseInt(jTextFieldClassCodeOpen.getText());
	}

	/**
	 * 旧TIN(.txt)のフォルダ(入力)
	 * @return String
	 */
	String getOpenTinOld() {
		return jTextFieldOpenTinOld.getText();
	}

	/**
	 * 範囲外の旧TIN(.txt)のフォルダ(出力)
	 * @return String
	 */
	String getSaveTinOld() {
		return jTextFieldSaveTinOld.getText();
	}

	/**
	 * 新TIN(.txt)のフォルダ(入力)
	 * @return String
	 */
	String getOpenTinNew() {
		return jTextFieldOpenTinNew.getText();
	}

	/**
	 * 範囲内の新TIN(.txt)のフォルダ(出力)
	 * @return String
	 */
	String getSaveTinNew() {
		return jTextFieldSaveTinNew.getText();
	}

	/**
	 * 合併TIN(.txt)のフォルダ(出力)
	 * @return String
	 */
	String getSaveTinMerge() {
		return jTextFieldSaveTinMerge.getText();
	}

	/**
	 * 2500を4分割 の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		// Only two choices exist in the group, so false means the plain 2500 level is selected.
		return jRadioButtonMapLevel2500Four.isSelected();
	}

	/**
	 * DMに合わせる の場合true
	 * @return boolean
	 */
	boolean isDecimalPlaceDefault() {
		return jRadioButtonDecimalPlaceDefault.isSelected();
	}

	/**
	 * 範囲のDXF(確認用、省略可)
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
		// Checks stop at the first failing field, so only one warning appears per OK press. The
		// DXF path is never checked, so it may be empty.
		if (!SwingUtil.checkString(menuName, "DMのフォルダ", jTextFieldOpenDm)) {
			return false;
		}
		// The class code must be a positive integer; the default 9999 passes.
		if (!SwingUtil.checkPositiveInt(menuName, "修正範囲の面・線の分類コード", jTextFieldClassCodeOpen, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "旧TIN(.txt)のフォルダ(入力)", jTextFieldOpenTinOld)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲外の旧TIN(.txt)のフォルダ(出力)", jTextFieldSaveTinOld)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "新TIN(.txt)のフォルダ(入力)", jTextFieldOpenTinNew)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲内の新TIN(.txt)のフォルダ(出力)", jTextFieldSaveTinNew)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "合併TIN(.txt)のフォルダ(出力)", jTextFieldSaveTinMerge)) {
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
		// Shifts the parent's top-left corner by half the size difference. A 400x300 dialog over
		// an 800x600 parent at (100, 50) moves to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. If the dialog is wider than the screen, the upper limit is
		// negative and Math.max pins x to 0, so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation runs first so that neither the saved settings nor isOK reflect fields that
		// fail the checks; the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Confirmed values become the default settings read the next time a dialog is built with
		// this menuName.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose so the caller, released when the modal dialog closes, already
		// sees true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are lost unless 設定を保存 was used.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null return (the user backed out of the chooser) changes nothing. Saving here neither
		// closes the dialog nor touches isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the controls without validating them; checkValid runs only
		// when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
