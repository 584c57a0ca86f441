/*
 * Collects, in a modal dialog, the inputs for taking part of the original point data: a folder of
 * point text files, the column layout of those files, a DXF file holding a closed polyline that
 * bounds the range, and an output folder for the extracted points. The constructor builds the
 * components, then restores their last values from the menu's settings over the built-in defaults,
 * and packs the window. OK validates the three paths, writes the current values back to the
 * settings, sets the isOK flag and disposes, after which the caller reads the getters. Settings
 * can also be saved to or loaded from a chosen file at any time, without validation.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * オリジナルデータの一部を取り出す の ダイアログ
 */
class LaserSavePartDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the key handed to DialogInit, and as the caption of
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that owns the file choosers, and the land report passed to
	 * DialogInit when a chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read through isOK(). Only processButtonOk sets it, and only after validation
	 * passes; Cancel and initialize() clear it.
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
	private final JTextField jTextFieldOpenTxtFolder = new JTextField();
	private final JButton jButtonOpenTxtFolder = new JButton("選択...");
	private final JPanel jPanelOpenTxtFolder = new JPanel();
	/**
	 * Groups the four column layouts so that selecting one deselects the others, which means at
	 * most one of the isTxtType getters returns true.
	 */
	private final ButtonGroup buttonGroupTxtType = new ButtonGroup();
	private final JPanel jPanelTxtType = new JPanel();
	private final JRadioButton jRadioButtonTxtType123Camma = new JRadioButton("X,Y,Z (カンマ区切り)");
	private final JRadioButton jRadioButtonTxtType123Space = new JRadioButton("X Y Z (空白区切り)");
	private final JRadioButton jRadioButtonTxtType234Camma = new JRadioButton("点名,X,Y,Z");
	private final JRadioButton jRadioButtonTxtType345Camma = new JRadioButton("点名,コード,X,Y,Z");
	private final JTextField jTextFieldOpenDxfFile = new JTextField();
	private final JButton jButtonOpenDxfFile = new JButton("選択...");
	private final JPanel jPanelOpenDxfFile = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserSavePartDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, and construction still goes on to restore settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that values read from the menu's settings replace the defaults set
		// there, such as the comma-separated X,Y,Z choice. pack then sizes the window to fit the
		// filled-in components.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, a caller's setVisible(true) blocks until one of the buttons
		// disposes it.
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
				DialogHelp.processHelp("LaserSavePartDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTxtFolder.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxtFolder.add(new JLabel("オリジナルデータのフォルダ "), BorderLayout.WEST);
		jPanelOpenTxtFolder.add(jTextFieldOpenTxtFolder, BorderLayout.CENTER);
		jPanelOpenTxtFolder.add(jButtonOpenTxtFolder, BorderLayout.EAST);
		jButtonOpenTxtFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the folder field from a chooser owned by the application's land frame.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtFolder, 0, appMediator.getLandFrame());
			}
		});
		// Uses one row with as many columns as it has components, so the caption and the four
		// buttons share the width in equal cells.
		jPanelTxtType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTxtType.add(jRadioButtonTxtType123Camma);
		jPanelTxtType.add(jRadioButtonTxtType123Camma);
		jRadioButtonTxtType123Camma.setSelected(true);
		buttonGroupTxtType.add(jRadioButtonTxtType123Space);
		jPanelTxtType.add(jRadioButtonTxtType123Space);
		buttonGroupTxtType.add(jRadioButtonTxtType234Camma);
		jPanelTxtType.add(jRadioButtonTxtType234Camma);
		buttonGroupTxtType.add(jRadioButtonTxtType345Camma);
		jPanelTxtType.add(jRadioButtonTxtType345Camma);
		// Index 0 inserts the caption in front of the radio buttons that were already added,
		// making it the first cell of the row.
		jPanelTxtType.add(new JLabel("テキストの列 "), 0);
		jPanelOpenDxfFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfFile.add(new JLabel("範囲の閉じたポリラインのDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxfFile.add(jTextFieldOpenDxfFile, BorderLayout.CENTER);
		jPanelOpenDxfFile.add(jButtonOpenDxfFile, BorderLayout.EAST);
		jButtonOpenDxfFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfFile, 0, appMediator.getLandFrame());
			}
		});
		// Each section stacks its rows in column 0 with increasing gridy. weightx 1.0 with
		// HORIZONTAL fill stretches every row to the section's width.
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenTxtFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelTxtType, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenDxfFile, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("取り出した点のファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelSaveTxt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit is created on every call and keyed by menuName, so reading and
		// writing both address this menu's entries.
		DialogInit dialogInit = new DialogInit(menuName);
		// Loading happens before the component calls so that those calls can copy the loaded
		// values into the components. A null file means the menu's default settings are used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is passed with its own key and the direction flag. The same key list
		// serves both reading and writing, so renaming a key here stops it from finding values
		// saved under the old name.
		dialogInit.updateIni(jTextFieldOpenTxtFolder, "jTextFieldOpenTxtFolder", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123Camma, "jRadioButtonTxtType123Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123Space, "jRadioButtonTxtType123Space", isRead);
		dialogInit.updateIni(jRadioButtonTxtType234Camma, "jRadioButtonTxtType234Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType345Camma, "jRadioButtonTxtType345Camma", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfFile, "jTextFieldOpenDxfFile", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		// Writing happens after every component has been handed to dialogInit. With a null file
		// the default settings are written; otherwise the chosen file is written, with the land
		// report passed along.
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
		// Only clears the result. Field contents are kept, so the dialog shows the values from its
		// previous use.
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
	 * オリジナルデータのフォルダ
	 * @return String
	 */
	String getOpenTxtFolder() {
		return jTextFieldOpenTxtFolder.getText();
	}

	/**
	 * X,Y,Z (カンマ区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Camma() {
		return jRadioButtonTxtType123Camma.isSelected();
	}

	/**
	 * X Y Z (空白区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Space() {
		return jRadioButtonTxtType123Space.isSelected();
	}

	/**
	 * 点名,X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isTxtType234Camma() {
		return jRadioButtonTxtType234Camma.isSelected();
	}

	/**
	 * 点名,コード,X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isTxtType345Camma() {
		return jRadioButtonTxtType345Camma.isSelected();
	}

	/**
	 * 範囲の閉じたポリラインのDXFファイル
	 * @return String
	 */
	String getOpenDxfFile() {
		return jTextFieldOpenDxfFile.getText();
	}

	/**
	 * 取り出した点のファイルの出力フォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and stop at the first failing field, so each OK press shows
		// at most one warning. The column layout is not checked here.
		if (!SwingUtil.checkString(menuName, "オリジナルデータのフォルダ", jTextFieldOpenTxtFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲の閉じたポリラインのDXFファイル", jTextFieldOpenDxfFile)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "取り出した点のファイルの出力フォルダ", jTextFieldSaveTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent, then clamps it to the screen. Example: a parent at
		// (100, 50) sized 800x600 and a dialog of 400x300 give (100+200, 50+150) = (300, 200). On
		// a 1920x1080 screen, x is capped at 1920-400 = 1520 and y at 1080-300 = 780, so (300,
		// 200) is kept.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Integer division truncates. A dialog larger than the parent gets a negative offset,
		// which moves it up and to the left of the parent's corner.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The upper bound keeps the right edge on screen, and max(0, …) is applied last. A dialog
		// wider than the screen therefore sits at x = 0 with its right side cut off.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving before dispose stores the accepted values in the default settings, so the next
		// construction restores them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Settings are not written, so edits made before Cancel are not restored by a new
		// construction, although the components still hold them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything untouched. Otherwise the current values are written to the
		// file without running checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values overwrite the fields in place. The default settings are not updated until
		// OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
