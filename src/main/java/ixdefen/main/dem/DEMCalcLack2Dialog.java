/*
 * Builds and runs a modal dialog that collects the settings for a mesh-based laser missing-rate
 * calculation: a grid-text folder, two optional polygon shapefiles, a mesh size, a minimum point
 * count, a display flag and an output CSV path. The constructor lays out the widgets, then loads
 * the last saved settings over the built-in defaults, then packs. The caller places the dialog,
 * shows it and, since it is modal, waits until OK or Cancel disposes it. It then reads isOK and,
 * only when that is true, the getters. The OK path validates first and persists settings only when
 * validation passes; the save and open buttons write or read a user-chosen settings file instead.
 */
package ixdefen.main.dem;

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
import ixdefen.util.StringUtil;

/**
 * レーザ欠測率算出２ の ダイアログ
 */
class DEMCalcLack2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog closes; only processButtonOk sets it
	 * to true.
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
	private final JTextField jTextFieldFolderTxt = new JTextField(30);
	private final JButton jButtonFolderTxt = new JButton("選択...");
	private final JPanel jPanelFolderTxt = new JPanel();
	private final JTextField jTextFieldShpRegion = new JTextField(30);
	private final JButton jButtonShpRegion = new JButton("選択...");
	private final JPanel jPanelShpRegion = new JPanel();
	private final JTextField jTextFieldShpWater = new JTextField(30);
	private final JButton jButtonShpWater = new JButton("選択...");
	private final JPanel jPanelShpWater = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMeshSize = new JTextField(10);
	private final JPanel jPanelMeshSize = new JPanel();
	private final JTextField jTextFieldPointCount = new JTextField(10);
	private final JPanel jPanelPointCount = new JPanel();
	private final JCheckBox jCheckBoxShowCheck = new JCheckBox("OK点とNG点を表示する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMCalcLack2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure during layout is printed and construction continues, so the dialog may still
		// open with missing widgets.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace the defaults set there, such as the mesh size
		// "5.0" and point count "1", and before pack so the preferred size reflects the loaded
		// text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality is what lets the caller block until processButtonOk or processButtonCancel
		// disposes the dialog.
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
				DialogHelp.processHelp("DEMCalcLack2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderTxt.setLayout(new BorderLayout(0, 0));
		jPanelFolderTxt.add(new JLabel("グリッドデータ(図郭名_grd.txt)のフォルダ "), BorderLayout.WEST);
		jPanelFolderTxt.add(jTextFieldFolderTxt, BorderLayout.CENTER);
		jPanelFolderTxt.add(jButtonFolderTxt, BorderLayout.EAST);
		jButtonFolderTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The false argument and the shared text field tie the chooser to this folder
				// entry; the result lands straight in the field.
				DialogOpen.selectOpenTxt(false, jTextFieldFolderTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpRegion.setLayout(new BorderLayout(0, 0));
		jPanelShpRegion.add(new JLabel("作業範囲ポリゴンのシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelShpRegion.add(jTextFieldShpRegion, BorderLayout.CENTER);
		jPanelShpRegion.add(jButtonShpRegion, BorderLayout.EAST);
		jButtonShpRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The two shapefile inputs use the same chooser call with true; neither is checked
				// in checkValid, so both may be left empty.
				DialogOpen.selectOpenShp(true, jTextFieldShpRegion, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpWater.setLayout(new BorderLayout(0, 0));
		jPanelShpWater.add(new JLabel("水部ポリゴンのシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelShpWater.add(jTextFieldShpWater, BorderLayout.CENTER);
		jPanelShpWater.add(jButtonShpWater, BorderLayout.EAST);
		jButtonShpWater.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldShpWater, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderTxt);
		jPanelSection0.add(jPanelShpRegion);
		jPanelSection0.add(jPanelShpWater);
		jPanelCenter.add(jPanelSection0);
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("メッシュサイズ(m) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		// Default used only when no saved value overrides it in updateIni.
		jTextFieldMeshSize.setText("5.0");
		jPanelPointCount.setLayout(new BorderLayout(0, 0));
		jPanelPointCount.add(new JLabel("メッシュ内の点数がこの値未満はNG "), BorderLayout.WEST);
		jPanelPointCount.add(jTextFieldPointCount, BorderLayout.CENTER);
		jTextFieldPointCount.setText("1");
		jPanelSection1.setBorder(new TitledBorder(null, "判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelMeshSize);
		jPanelSection1.add(jPanelPointCount);
		jPanelSection1.add(jCheckBoxShowCheck);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("欠測率のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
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
		// A fresh DialogInit is created per call, so nothing carries over between reads and writes
		// except what is in the file.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-widget calls so those calls have stored
		// values to apply; when writing, the save happens after them so every widget has been
		// collected first.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name; renaming a key separates it from values saved under the
		// old name.
		dialogInit.updateIni(jTextFieldFolderTxt, "jTextFieldFolderTxt", isRead);
		dialogInit.updateIni(jTextFieldShpRegion, "jTextFieldShpRegion", isRead);
		dialogInit.updateIni(jTextFieldShpWater, "jTextFieldShpWater", isRead);
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jTextFieldPointCount, "jTextFieldPointCount", isRead);
		dialogInit.updateIni(jCheckBoxShowCheck, "jCheckBoxShowCheck", isRead);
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
		// Clears the flag so a reused instance does not report an OK from an earlier showing.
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
	 * グリッドデータ(図郭名_grd.txt)のフォルダ
	 * @return String
	 */
	String getFolderTxt() {
		return jTextFieldFolderTxt.getText();
	}

	/**
	 * 作業範囲ポリゴンのシェープファイル(省略可)
	 * @return String
	 */
	String getShpRegion() {
		return jTextFieldShpRegion.getText();
	}

	/**
	 * 水部ポリゴンのシェープファイル(省略可)
	 * @return String
	 */
	String getShpWater() {
		return jTextFieldShpWater.getText();
	}

	/**
	 * メッシュサイズ(m)
	 * @return double
	 */
	double getMeshSize() {
		// Parsing happens on every call; the text is only guaranteed positive when checkValid has
		// passed, i.e. when isOK is true.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * メッシュ内の点数がこの値未満はNG
	 * @return int
	 */
	int getPointCount() {
		return StringUtil.parseInt(jTextFieldPointCount.getText());
	}

	/**
	 * OK点とNG点を表示する の場合true
	 * @return boolean
	 */
	boolean isShowCheck() {
		return jCheckBoxShowCheck.isSelected();
	}

	/**
	 * 欠測率のCSVファイル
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
		// Checks run in order and stop at the first failure, so at most one warning appears per OK
		// press; the optional shapefiles and the display checkbox are not validated.
		if (!SwingUtil.checkString(menuName, "グリッドデータ(図郭名_grd.txt)のフォルダ", jTextFieldFolderTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュサイズ(m)", jTextFieldMeshSize)) {
			return false;
		}
		// The trailing false is passed through to SwingUtil unchanged; its effect is decided
		// there.
		if (!SwingUtil.checkPositiveInt(menuName, "メッシュ内の点数がこの値未満はNG", jTextFieldPointCount, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "欠測率のCSVファイル", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the packed size, so this must be called after construction; for example, parent at
		// (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: with a 1024-wide screen x stays within 0..624; if the dialog is
		// wider than the screen the min goes negative and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and the saved settings untouched.
		if (!checkValid()) {
			return;
		}
		// Persisted before isOK is set and the dialog disposed, so the next construction starts
		// from what was just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel never saves, so edits made in this session are lost on the next construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file, e.g. a closed chooser, skips the write; the default settings file is not
		// touched.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a chosen file overwrites every widget with that file's values without
			// validation; checkValid still runs on OK.
			updateIni(true, file);
		}
	}
}
