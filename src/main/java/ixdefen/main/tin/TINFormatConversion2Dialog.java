/*
 * Collects the settings for converting a folder of TIN text files to VRML: the TIN folder, an
 * optional ortho image folder, one of two coordinate mappings, and the output folder. jbInit
 * builds the layout, updateIni restores stored values, and pack sizes the window, all in that
 * order within the constructor. The dialog is modal; after it closes, the caller checks isOK and
 * reads the getters, which read the components directly. OK validates only the TIN folder and the
 * output folder, saves the values as defaults and sets isOK. The save and open buttons write or
 * read a settings file the user picks.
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

/**
 * TINをフォーマット変換(wrlへ) のダイアログ
 */
class TINFormatConversion2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only when OK passes validation. Cancel and initialize reset it. Closing via the
	 * window frame leaves it as it was, since JDialog hides on close by default.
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
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();
	private final JPanel jPanelCoord = new JPanel();
	/**
	 * Both mapping buttons share buttonGroupCoord, so selecting one clears the other. Rotate is
	 * preselected in jbInit until stored settings replace it.
	 */
	private final JRadioButton jRadioButtonCoordRotate = new JRadioButton("座標軸回転(x,y,z)⇒(X,Z,Y)");
	private final JRadioButton jRadioButtonCoordReverse = new JRadioButton("南北符号反転(x,y,z)⇒(Y,Z,-X)");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveWrl = new JTextField();
	private final JButton jButtonSaveWrl = new JButton("選択...");
	private final JPanel jPanelSaveWrl = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINFormatConversion2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The file argument, when non-null, replaces the default settings source for the initial
		// load. The title marks the menu as usable in batch processing over several menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Components must be built before updateIni copies stored values into them. A failure
		// inside jbInit is only printed, so construction still finishes.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller's show call returns only after dispose or a frame close.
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
				DialogHelp.processHelp("TINFormatConversion2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: input, coordinate mapping and output. The image folder shares the input
		// section's two-row grid with the TIN folder.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result into the text field itself, so the getters see a
				// choice made this way.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("オルソ画像のフォルダ(省略可) "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenJpg);
		jPanelCenter.add(jPanelSection0);
		jPanelCoord.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCoord.add(jRadioButtonCoordRotate);
		jPanelCoord.add(jRadioButtonCoordRotate);
		jRadioButtonCoordRotate.setSelected(true);
		buttonGroupCoord.add(jRadioButtonCoordReverse);
		jPanelCoord.add(jRadioButtonCoordReverse);
		jPanelSection1.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A single-cell grid stretches the one row of radio buttons to the section's width.
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelCoord);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveWrl.setLayout(new BorderLayout(0, 0));
		jPanelSaveWrl.add(new JLabel("VRML(.wrl)のフォルダ "), BorderLayout.WEST);
		jPanelSaveWrl.add(jTextFieldSaveWrl, BorderLayout.CENTER);
		jPanelSaveWrl.add(jButtonSaveWrl, BorderLayout.EAST);
		jButtonSaveWrl.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveWrl, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveWrl);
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
		// Reading fills DialogInit before the component calls; saving happens after them so the
		// collected values are written.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings connect each component to its stored entry in both directions. Changing
		// one loses the value stored under the old key.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jRadioButtonCoordRotate, "jRadioButtonCoordRotate", isRead);
		dialogInit.updateIni(jRadioButtonCoordReverse, "jRadioButtonCoordReverse", isRead);
		dialogInit.updateIni(jTextFieldSaveWrl, "jTextFieldSaveWrl", isRead);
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * オルソ画像のフォルダ(省略可)
	 * @return String
	 */
	String getOpenJpg() {
		// The image folder is never validated, so this may return blank text even after OK.
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 座標軸回転(x,y,z)⇒(X,Z,Y) の場合true
	 * @return boolean
	 */
	boolean isCoordRotate() {
		// Because of the shared group, callers can branch on this method alone and treat false as
		// the reverse mapping.
		return jRadioButtonCoordRotate.isSelected();
	}

	/**
	 * 南北符号反転(x,y,z)⇒(Y,Z,-X) の場合true
	 * @return boolean
	 */
	boolean isCoordReverse() {
		return jRadioButtonCoordReverse.isSelected();
	}

	/**
	 * VRML(.wrl)のフォルダ
	 * @return String
	 */
	String getSaveWrl() {
		return jTextFieldSaveWrl.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The output check runs only after the TIN folder passes. The image folder is skipped,
		// matching its optional label.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveWrl)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: a parent at (0, 0) sized 600x400 and a dialog sized 700x300 give (-50,
		// 50). The max with 0 then moves x to 0, so a dialog wider than its parent stays on
		// screen.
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
		// An invalid field leaves the dialog open and writes nothing. Only validated values reach
		// the default settings.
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
		// No settings are written, so the next dialog starts from the last accepted values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current values to the chosen file without validating them, and leaves the
		// dialog open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the component values from the chosen file. The dialog stays open and isOK is
		// unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
