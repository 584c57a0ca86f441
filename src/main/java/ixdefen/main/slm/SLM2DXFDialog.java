/*
 * Shows a modal dialog that collects the settings for building per-sheet DXF files: a 数値地図2500
 * source folder, a plane rectangular coordinate system, a folder of TIN text files and a DXF
 * output folder. The constructor builds the controls in jbInit, fills them from the stored
 * settings through updateIni and packs the window. The caller positions it with
 * setLocationToCenter, shows it, then reads isOK and the getters once it closes. OK validates,
 * writes the values back to the default settings and disposes.
 */
package ixdefen.main.slm;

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

/**
 * 数値地図2500(空間データ基盤)から図郭別DXFファイル作成 の ダイアログ
 */
class SLM2DXFDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the key DialogInit stores settings under, as the caption of
	 * validation warnings and as the argument to the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving; Cancel and initialize set it
	 * false, and closing from the window frame leaves it as it was, so call initialize before
	 * showing the dialog again.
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
	private final JTextField jTextFieldFolderOpenSlm = new JTextField();
	private final JButton jButtonFolderOpenSlm = new JButton("選択...");
	private final JPanel jPanelFolderOpenSlm = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JTextField jTextFieldFolderOpenTin = new JTextField();
	private final JButton jButtonFolderOpenTin = new JButton("選択...");
	private final JPanel jPanelFolderOpenTin = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSaveDxf = new JTextField();
	private final JButton jButtonFolderSaveDxf = new JButton("選択...");
	private final JPanel jPanelFolderSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SLM2DXFDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the components exist; values loaded from the default settings
		// replace anything set while building.
		updateIni(true, null);
		// Packing after loading lets the layout size to the loaded paths, since a JTextField with
		// no column count takes its preferred width from its text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel calls dispose, which is
		// why the caller can read isOK right after showing.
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
				DialogHelp.processHelp("SLM2DXFDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenSlm.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenSlm.add(new JLabel("数値地図2500(空間データ基盤)のフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenSlm.add(jTextFieldFolderOpenSlm, BorderLayout.CENTER);
		jPanelFolderOpenSlm.add(jButtonFolderOpenSlm, BorderLayout.EAST);
		jButtonFolderOpenSlm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every chooser here passes false as the first argument, the value the STL dialog
				// passes from its radio when folder is selected.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenSlm, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelFolderOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenTin.add(new JLabel("図郭のTIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenTin.add(jTextFieldFolderOpenTin, BorderLayout.CENTER);
		jPanelFolderOpenTin.add(jButtonFolderOpenTin, BorderLayout.EAST);
		jButtonFolderOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolderOpenTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenSlm);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelSection0.add(jPanelFolderOpenTin);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelFolderSaveDxf.add(new JLabel("DXFの保存フォルダ "), BorderLayout.WEST);
		jPanelFolderSaveDxf.add(jTextFieldFolderSaveDxf, BorderLayout.CENTER);
		jPanelFolderSaveDxf.add(jButtonFolderSaveDxf, BorderLayout.EAST);
		jButtonFolderSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldFolderSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSaveDxf);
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
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading comes before the per-control calls so they have loaded values to apply.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field's name; renaming a key makes previously stored values stop
		// matching that control.
		dialogInit.updateIni(jTextFieldFolderOpenSlm, "jTextFieldFolderOpenSlm", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldFolderOpenTin, "jTextFieldFolderOpenTin", isRead);
		dialogInit.updateIni(jTextFieldFolderSaveDxf, "jTextFieldFolderSaveDxf", isRead);
		// Saving comes after the per-control calls so the written data holds the current control
		// values.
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
	 * 数値地図2500(空間データ基盤)のフォルダ
	 * @return String
	 */
	String getFolderOpenSlm() {
		return jTextFieldFolderOpenSlm.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// The combo index is zero based: index 0 gives system 1, index 8 gives 9; with nothing
		// selected getSelectedIndex is -1 and this returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 図郭のTIN(.txt)のフォルダ
	 * @return String
	 */
	String getFolderOpenTin() {
		return jTextFieldFolderOpenTin.getText();
	}

	/**
	 * DXFの保存フォルダ
	 * @return String
	 */
	String getFolderSaveDxf() {
		return jTextFieldFolderSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field, so only one field is reported per press; the
		// coordinate combo is not checked.
		if (!SwingUtil.checkString(menuName, "数値地図2500(空間データ基盤)のフォルダ", jTextFieldFolderOpenSlm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭のTIN(.txt)のフォルダ", jTextFieldFolderOpenTin)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFの保存フォルダ", jTextFieldFolderSaveDxf)) {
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
		// Shifts the parent's top-left by half the size difference: parent at (100, 50) sized
		// 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right edge on screen, then floors at 0; a dialog wider than the screen makes
		// the min negative and the max pins it to 0, keeping its left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry returns without disposing, so the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values as defaults before closing, so the next dialog for this menu
		// starts from them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file changes only the controls; the default settings change only when
		// OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
