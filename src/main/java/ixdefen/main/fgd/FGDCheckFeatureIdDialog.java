/*
 * Modal dialog that collects two paths: a folder of base map XML files to read and a CSV file for
 * the results. The constructor builds the controls, loads the stored values of both fields and
 * packs; after the dialog closes the caller checks isOK and reads getFolderXml and getSaveCsv. OK
 * accepts only when both fields pass checkString, then saves the fields to the default settings,
 * sets the flag and disposes. The save and open buttons exchange the same two fields with a
 * user-chosen settings file, reporting through the mediator's land report.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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
 * 地物IDの構成 の ダイアログ
 */
class FGDCheckFeatureIdDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name under which DialogInit reads and writes settings, and
	 * as the title passed to checkString warnings.
	 */
	private String menuName;
	/**
	 * Supplies the frame that parents the XML and CSV choosers and the report used when a chosen
	 * settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only after validation and saving in processButtonOk, and cleared by initialize and
	 * Cancel.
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
	private final JTextField jTextFieldFolderXml = new JTextField(30);
	private final JButton jButtonFolderXml = new JButton("選択...");
	private final JPanel jPanelFolderXml = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDCheckFeatureIdDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A failure here is printed and construction continues, so the settings read and pack
			// still run.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The read follows jbInit because it fills controls that must already exist; pack follows
		// so the window fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("FGDCheckFeatureIdDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderXml.setLayout(new BorderLayout(0, 0));
		jPanelFolderXml.add(new JLabel("基盤地図情報XMLのフォルダ "), BorderLayout.WEST);
		jPanelFolderXml.add(jTextFieldFolderXml, BorderLayout.CENTER);
		jPanelFolderXml.add(jButtonFolderXml, BorderLayout.EAST);
		jButtonFolderXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The XML chooser is given the folder field directly, so whatever it fills in is
				// what getFolderXml returns and updateIni stores.
				DialogOpen.selectOpenXml(false, jTextFieldFolderXml, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One row per section; each section holds a single path panel, and the two sections stack
		// vertically in jPanelCenter.
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelFolderXml);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("結果のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV chooser likewise receives its text field, which is the only holder of
				// the output path.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv);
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
		// Read and write share this method. On read the file is loaded before the two fields are
		// set from it, and on write the fields are copied out before the save. A null file uses
		// the no-argument readFile and saveFile; any other file uses its absolute path with the
		// mediator's land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings equal the field names, so renaming a key leaves the value stored under
		// the old name unread.
		dialogInit.updateIni(jTextFieldFolderXml, "jTextFieldFolderXml", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Needed before reshowing a reused dialog, since closing through the window frame runs
		// neither button handler and would keep the flag's last value.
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
	 * 基盤地図情報XMLのフォルダ
	 * @return String
	 */
	String getFolderXml() {
		// Returns the raw field text with no trimming here; only checkValid has looked at it, and
		// only when OK was pressed.
		return jTextFieldFolderXml.getText();
	}

	/**
	 * 結果のCSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The folder is checked first and the method stops at the first failure, so with both
		// fields empty only the folder warning appears.
		if (!SwingUtil.checkString(menuName, "基盤地図情報XMLのフォルダ", jTextFieldFolderXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "結果のCSVファイル", jTextFieldSaveCsv)) {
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
		// Centres on the parent: a parent at (200, 100) sized 600×400 with a 400×200 dialog shifts
		// by (100, 100) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each coordinate between 0 and the screen size minus the dialog size, so the
		// dialog is not placed past the right or bottom edge. When the dialog is larger than the
		// screen the bound is negative, and max keeps it at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with the flag unchanged. Valid input is saved to
		// the default settings before the flag is set and the window disposed.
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
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips the write; the dialog stays open either way.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A chosen file only refreshes the two fields; the default settings change only when OK is
		// accepted later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
