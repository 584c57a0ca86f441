/*
 * Collects the settings for converting TIN data from one file format to another: an input folder
 * with one of three extensions, and an output folder with one of three extensions. The constructor
 * builds the layout in jbInit, fills the components from a settings source through updateIni, and
 * then packs the window. The dialog is modal, so the caller's show call returns only once the
 * dialog is hidden. The caller then checks isOK and reads the choices through the getters, which
 * read the components directly. OK validates the input, stores the current values as the default
 * settings and sets isOK. The save and open buttons write or read a settings file the user picks.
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
 * TINをフォーマット変換 のダイアログ
 */
class TINFormatConversion0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title prefix, as the heading passed to the field checks and file
	 * choosers, and, with classNameAction, to build each DialogInit. It must therefore be set
	 * before jbInit and updateIni run.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only after OK passes checkValid. Cancel, initialize and a new instance leave it
	 * false. Closing the window by its frame does not touch it, because JDialog only hides on
	 * close by default.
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
	private final JTextField jTextFieldOpenTin = new JTextField();
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	private final ButtonGroup buttonGroupOpenExtension = new ButtonGroup();
	private final JPanel jPanelOpenExtension = new JPanel();
	/**
	 * The open and save extension rows use separate ButtonGroups, so a choice in one row never
	 * changes the other. jbInit preselects .txt here and .obj on the save side.
	 */
	private final JRadioButton jRadioButtonOpenExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonOpenExtensionObj = new JRadioButton(".obj");
	private final JRadioButton jRadioButtonOpenExtensionDxf = new JRadioButton(".dxf");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JButton jButtonSaveTin = new JButton("選択...");
	private final JPanel jPanelSaveTin = new JPanel();
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
	private final JPanel jPanelSaveExtension = new JPanel();
	private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonSaveExtensionObj = new JRadioButton(".obj");
	private final JRadioButton jRadioButtonSaveExtensionDxf = new JRadioButton(".dxf");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINFormatConversion0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title adds a note that this menu supports batch processing over several menus. A
		// non-null file makes the constructor load settings from that file instead of the default
		// source.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// jbInit runs before updateIni so that every component exists and holds its default before
		// stored values are applied. An exception from it is printed and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		// pack comes last so the window is sized for its final contents. setLocationToCenter
		// relies on that size, so it must be called after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, making it visible blocks the calling code until the dialog
		// is hidden, normally by dispose from OK or Cancel.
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
				DialogHelp.processHelp("TINFormatConversion0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows, one for each titled section. Each GridLayout row count here and below matches
		// the number of panels added. An extra panel would not add a row: three panels in this
		// two-row grid would be laid out in two columns.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("TINのフォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenTin, appMediator.getLandFrame());
			}
		});
		jPanelOpenExtension.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupOpenExtension.add(jRadioButtonOpenExtensionTxt);
		jPanelOpenExtension.add(jRadioButtonOpenExtensionTxt);
		jRadioButtonOpenExtensionTxt.setSelected(true);
		buttonGroupOpenExtension.add(jRadioButtonOpenExtensionObj);
		jPanelOpenExtension.add(jRadioButtonOpenExtensionObj);
		buttonGroupOpenExtension.add(jRadioButtonOpenExtensionDxf);
		jPanelOpenExtension.add(jRadioButtonOpenExtensionDxf);
		// Index 0 puts the label ahead of the radio buttons that were added earlier, so the row
		// reads: label, .txt, .obj, .dxf.
		jPanelOpenExtension.add(new JLabel("拡張子 "), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTin);
		jPanelSection0.add(jPanelOpenExtension);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTin.setLayout(new BorderLayout(0, 0));
		jPanelSaveTin.add(new JLabel("TINのフォルダ "), BorderLayout.WEST);
		jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
		jButtonSaveTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTin, appMediator.getLandFrame());
			}
		});
		jPanelSaveExtension.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt);
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionObj);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionObj);
		jRadioButtonSaveExtensionObj.setSelected(true);
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionDxf);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionDxf);
		jPanelSaveExtension.add(new JLabel("拡張子 "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTin);
		jPanelSection1.add(jPanelSaveExtension);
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
		// A fresh DialogInit is created on every call. Reading must happen before the
		// per-component calls so they see the loaded values. Saving must come after them so it
		// sees the values just collected.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file selects the default settings source. OK always passes null, so accepted
			// choices become the starting values the next time the dialog is built with a null
			// file.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call handles both directions, chosen by isRead. The key string is the only link
		// between a component and its stored entry, so keep every key unchanged and unique.
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jRadioButtonOpenExtensionTxt, "jRadioButtonOpenExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonOpenExtensionObj, "jRadioButtonOpenExtensionObj", isRead);
		dialogInit.updateIni(jRadioButtonOpenExtensionDxf, "jRadioButtonOpenExtensionDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionObj, "jRadioButtonSaveExtensionObj", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionDxf, "jRadioButtonSaveExtensionDxf", isRead);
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
	 * TINのフォルダ
	 * @return String
	 */
	String getOpenTin() {
		// The getters read the live components, so they report whatever was last shown. Those
		// values have passed checkValid only when isOK is true.
		return jTextFieldOpenTin.getText();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isOpenExtensionTxt() {
		return jRadioButtonOpenExtensionTxt.isSelected();
	}

	/**
	 * .obj の場合true
	 * @return boolean
	 */
	boolean isOpenExtensionObj() {
		return jRadioButtonOpenExtensionObj.isSelected();
	}

	/**
	 * .dxf の場合true
	 * @return boolean
	 */
	boolean isOpenExtensionDxf() {
		return jRadioButtonOpenExtensionDxf.isSelected();
	}

	/**
	 * TINのフォルダ
	 * @return String
	 */
	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isSaveExtensionTxt() {
		return jRadioButtonSaveExtensionTxt.isSelected();
	}

	/**
	 * .obj の場合true
	 * @return boolean
	 */
	boolean isSaveExtensionObj() {
		return jRadioButtonSaveExtensionObj.isSelected();
	}

	/**
	 * .dxf の場合true
	 * @return boolean
	 */
	boolean isSaveExtensionDxf() {
		return jRadioButtonSaveExtensionDxf.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure. The output folder is checked only once the input
		// folder passes, so each click shows at most one warning.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTin)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveTin)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: a parent at (100, 50) sized 800x600 and a dialog sized 400x300 give
		// (100+200, 50+150) = (300, 200). Each coordinate is then clamped to the range from 0 to
		// the screen size minus the dialog size. On a screen 1280 wide, an x of 1000 becomes 880.
		// A dialog wider than the screen goes to 0, because max is applied last.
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
		// Returning without dispose keeps the dialog open for correction. Validating before
		// updateIni keeps rejected values out of the default settings.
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
		// Cancel does not write any settings, so edits made in this session are not kept as
		// defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when no file comes back. The dialog stays open either way and isOK is
		// not changed.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the components in place. The dialog stays open, so the loaded values
		// still have to pass OK before they are saved as defaults.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
