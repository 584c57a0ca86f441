/*
 * Builds and runs a modal dialog that picks which mesh outputs to write and where: a mesh-number
 * CSV, an area-ratio CSV with the DXF of polygons it needs, and a mesh shapefile, each behind its
 * own checkbox. Values persist through DialogInit: the constructor loads them after building the
 * controls, a valid OK saves them, and two buttons read or write an explicit settings file. A
 * caller calls initialize, shows the dialog, which blocks until OK or Cancel disposes it, and then
 * reads isOK and the getters.
 */
package ixdefen.main.flood;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * メッシュ(緯度経度) の ダイアログ
 */
class FloodMeshDialogBL extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title and passed to every DialogInit, validation and settings-file chooser call,
	 * so they all work under the same name.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a valid OK; initialize and Cancel reset it, and the caller reads it after
	 * the modal dialog returns.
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
	private final JCheckBox jCheckBoxCsvNumber = new JCheckBox("メッシュ番号のCSVを保存する");
	private final JTextField jTextFieldCsvNumberName = new JTextField();
	private final JButton jButtonCsvNumberName = new JButton("選択...");
	private final JPanel jPanelCsvNumberName = new JPanel();
	private final JCheckBox jCheckBoxAreaRatio = new JCheckBox("DXFのポリゴンの面積率のCSVを保存する");
	private final JTextField jTextFieldDxfAreaName = new JTextField();
	private final JButton jButtonDxfAreaName = new JButton("選択...");
	private final JPanel jPanelDxfAreaName = new JPanel();
	private final JTextField jTextFieldCsvAreaName = new JTextField();
	private final JButton jButtonCsvAreaName = new JButton("選択...");
	private final JPanel jPanelCsvAreaName = new JPanel();
	private final JCheckBox jCheckBoxShpMesh = new JCheckBox("メッシュのシェープファイルを保存する");
	private final JTextField jTextFieldShpMeshName = new JTextField();
	private final JButton jButtonShpMeshName = new JButton("選択...");
	private final JPanel jPanelShpMeshName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FloodMeshDialogBL(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A build failure is printed and ignored, so settings are still loaded and the dialog
		// still packed on the partly built controls.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so every control exists and its defaults are set before stored values
		// are applied; pack follows so the layout fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible(true) until a button disposes the dialog.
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
				DialogHelp.processHelp("FloodMeshDialogBL");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Only the mesh-number box starts checked here; the other boxes start unchecked before
		// settings are loaded.
		jCheckBoxCsvNumber.setSelected(true);
		jPanelCsvNumberName.setLayout(new BorderLayout(0, 0));
		jPanelCsvNumberName.add(new JLabel("メッシュ番号のCSV "), BorderLayout.WEST);
		jPanelCsvNumberName.add(jTextFieldCsvNumberName, BorderLayout.CENTER);
		jPanelCsvNumberName.add(jButtonCsvNumberName, BorderLayout.EAST);
		jButtonCsvNumberName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvNumberName, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxfAreaName.setLayout(new BorderLayout(0, 0));
		jPanelDxfAreaName.add(new JLabel("面積率を求めるポリゴンのDXF "), BorderLayout.WEST);
		jPanelDxfAreaName.add(jTextFieldDxfAreaName, BorderLayout.CENTER);
		jPanelDxfAreaName.add(jButtonDxfAreaName, BorderLayout.EAST);
		jButtonDxfAreaName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The only input path in this dialog, so it uses an open chooser; the other three
				// fields take output paths through save choosers.
				DialogOpen.selectOpenDxf(true, jTextFieldDxfAreaName, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvAreaName.setLayout(new BorderLayout(0, 0));
		jPanelCsvAreaName.add(new JLabel("面積率のCSV "), BorderLayout.WEST);
		jPanelCsvAreaName.add(jTextFieldCsvAreaName, BorderLayout.CENTER);
		jPanelCsvAreaName.add(jButtonCsvAreaName, BorderLayout.EAST);
		jButtonCsvAreaName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvAreaName, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpMeshName.setLayout(new BorderLayout(0, 0));
		jPanelShpMeshName.add(new JLabel("メッシュのシェープファイル "), BorderLayout.WEST);
		jPanelShpMeshName.add(jTextFieldShpMeshName, BorderLayout.CENTER);
		jPanelShpMeshName.add(jButtonShpMeshName, BorderLayout.EAST);
		jButtonShpMeshName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldShpMeshName, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows: a checkbox and path for the number CSV, a checkbox with the DXF and CSV
		// paths for area ratio, and a checkbox and path for the shapefile. The count must match
		// the components added below or GridLayout adds a column.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCsvNumber);
		jPanelSection0.add(jPanelCsvNumberName);
		jPanelSection0.add(jCheckBoxAreaRatio);
		jPanelSection0.add(jPanelDxfAreaName);
		jPanelSection0.add(jPanelCsvAreaName);
		jPanelSection0.add(jCheckBoxShpMesh);
		jPanelSection0.add(jPanelShpMeshName);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit each call. Reading loads the file before pushing values into the
		// controls; writing copies the controls in before saving, so reversing either order would
		// apply or save stale values. A null file means the default settings.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names and must stay stable, since each one links a control to its
		// stored value for both reading and writing.
		dialogInit.updateIni(jCheckBoxCsvNumber, "jCheckBoxCsvNumber", isRead);
		dialogInit.updateIni(jTextFieldCsvNumberName, "jTextFieldCsvNumberName", isRead);
		dialogInit.updateIni(jCheckBoxAreaRatio, "jCheckBoxAreaRatio", isRead);
		dialogInit.updateIni(jTextFieldDxfAreaName, "jTextFieldDxfAreaName", isRead);
		dialogInit.updateIni(jTextFieldCsvAreaName, "jTextFieldCsvAreaName", isRead);
		dialogInit.updateIni(jCheckBoxShpMesh, "jCheckBoxShpMesh", isRead);
		dialogInit.updateIni(jTextFieldShpMeshName, "jTextFieldShpMeshName", isRead);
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
		// Call before each showing; otherwise a previous OK would still be reported.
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
	 * メッシュ番号のCSVを保存する の場合true
	 * @return boolean
	 */
	boolean isCsvNumber() {
		// The getters read the live controls, which stay readable after dispose.
		return jCheckBoxCsvNumber.isSelected();
	}

	/**
	 * メッシュ番号のCSV
	 * @return String
	 */
	String getCsvNumberName() {
		// Returns the text even when its box is unchecked, and checkValid never checks it in that
		// case, so callers should consult isCsvNumber first.
		return jTextFieldCsvNumberName.getText();
	}

	/**
	 * DXFのポリゴンの面積率のCSVを保存する の場合true
	 * @return boolean
	 */
	boolean isAreaRatio() {
		return jCheckBoxAreaRatio.isSelected();
	}

	/**
	 * 面積率を求めるポリゴンのDXF
	 * @return String
	 */
	String getDxfAreaName() {
		// May be empty when isAreaRatio is false; only when that box is checked does checkValid
		// require both this path and getCsvAreaName.
		return jTextFieldDxfAreaName.getText();
	}

	/**
	 * 面積率のCSV
	 * @return String
	 */
	String getCsvAreaName() {
		return jTextFieldCsvAreaName.getText();
	}

	/**
	 * メッシュのシェープファイルを保存する の場合true
	 * @return boolean
	 */
	boolean isShpMesh() {
		return jCheckBoxShpMesh.isSelected();
	}

	/**
	 * メッシュのシェープファイル
	 * @return String
	 */
	String getShpMeshName() {
		return jTextFieldShpMeshName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// A path is required only when its box is checked, so unchecked outputs may keep empty
		// fields. With all three boxes unchecked every test is skipped and validation passes.
		if (jCheckBoxCsvNumber.isSelected() && !SwingUtil.checkString(menuName, "メッシュ番号のCSV", jTextFieldCsvNumberName)) {
			return false;
		}
		// Area ratio needs two paths, checked DXF first and then CSV; the first failure returns,
		// so later fields go unchecked.
		if (jCheckBoxAreaRatio.isSelected() && !SwingUtil.checkString(menuName, "面積率を求めるポリゴンのDXF", jTextFieldDxfAreaName)) {
			return false;
		}
		if (jCheckBoxAreaRatio.isSelected() && !SwingUtil.checkString(menuName, "面積率のCSV", jTextFieldCsvAreaName)) {
			return false;
		}
		if (jCheckBoxShpMesh.isSelected() && !SwingUtil.checkString(menuName, "メッシュのシェープファイル", jTextFieldShpMeshName)) {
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
		// Centers on the parent: parent at (0, 0) sized 1024x768 with a 500x400 dialog moves the
		// corner by (262, 184).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: a parent at x -300 gives x -38, which max raises to 0; a
		// dialog wider than the screen also ends at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open with isOK unchanged; only valid input is saved to
		// the default settings, then the flag is set and the dialog closed.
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
		// Nothing is saved on Cancel, so the default settings keep their previous values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result skips the write, because updateIni would treat null as a request to write
		// the default settings.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null result skips the read, because updateIni would treat null as a request to reload
		// the default settings.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
