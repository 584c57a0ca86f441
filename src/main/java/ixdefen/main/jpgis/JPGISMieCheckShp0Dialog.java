/*
 * Modal dialog that gathers the settings for the shape file check. Its inputs are a shape folder,
 * a CSV table mapping classification codes to XML elements, three check switches with their
 * file-name lists, and two optional log destinations. The constructor builds the widgets, loads
 * the default settings through updateIni(true, null) and packs; the caller shows it, then reads
 * isOK and the getters. OK runs checkValid, stores the fields as defaults and sets isOK before
 * dispose. An AppMediator supplies the main frame that parents the file choosers and the report
 * target used with named settings files.
 */
package ixdefen.main.jpgis;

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
 * シェープファイルチェック の ダイアログ (フォルダ内のシェープファイルの交差と連続する同一座標点を調べる)
 */
class JPGISMieCheckShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Used at the moment of need: getLandFrame is called each time a chooser button is pressed,
	 * and getLandReport each time a named settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the dialog closes; only a validated OK sets it true.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenCsvDef = new JTextField();
	private final JButton jButtonOpenCsvDef = new JButton("選択...");
	private final JPanel jPanelOpenCsvDef = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Building check; its text field lists target shape file names separated by commas and is
	 * required only while this box is ticked.
	 */
	private final JCheckBox jCheckBoxCheckBuilding = new JCheckBox("建物の中庭線と外周線との交差");
	private final JTextField jTextFieldCheckBuilding = new JTextField();
	private final JPanel jPanelCheckBuilding = new JPanel();
	private final JCheckBox jCheckBoxCheckDuplicate = new JCheckBox("連続する同一座標点");
	/**
	 * Self-intersection check; its text field holds comma-separated leading parts of shape file
	 * names to leave out, and checkValid never tests it.
	 */
	private final JCheckBox jCheckBoxCheckSelfIntersection = new JCheckBox("自己交差");
	private final JTextField jTextFieldCheckSelfIntersection = new JTextField();
	private final JPanel jPanelCheckSelfIntersection = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Both log paths may stay empty, which the section title says means no log is written;
	 * checkValid does not test either.
	 */
	private final JTextField jTextFieldSaveLogEach = new JTextField();
	private final JButton jButtonSaveLogEach = new JButton("選択...");
	private final JPanel jPanelSaveLogEach = new JPanel();
	private final JTextField jTextFieldSaveLogWhole = new JTextField();
	private final JButton jButtonSaveLogWhole = new JButton("選択...");
	private final JPanel jPanelSaveLogWhole = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMieCheckShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// jbInit ticks the three check boxes, then updateIni runs, so saved settings can
			// override those defaults; pack comes last so the size reflects loaded text.
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building the widgets is only printed, and construction goes on.
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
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
				DialogHelp.processHelp("JPGISMieCheckShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosers here are parented to the main frame taken from appMediator, not to this
				// dialog.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvDef.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvDef.add(new JLabel("分類コードとXML要素の対応表CSV "), BorderLayout.WEST);
		jPanelOpenCsvDef.add(jTextFieldOpenCsvDef, BorderLayout.CENTER);
		jPanelOpenCsvDef.add(jButtonOpenCsvDef, BorderLayout.EAST);
		jButtonOpenCsvDef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV chooser passes true where the shape folder chooser passes false.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvDef, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenCsvDef);
		jPanelCenter.add(jPanelSection0);
		// Default on; settings loaded later in the constructor may replace it.
		jCheckBoxCheckBuilding.setSelected(true);
		jPanelCheckBuilding.setLayout(new BorderLayout(0, 0));
		// The leading spaces in the label indent this row beneath its check box.
		jPanelCheckBuilding.add(new JLabel("  対象のシェープファイル名(カンマ区切り) "), BorderLayout.WEST);
		jPanelCheckBuilding.add(jTextFieldCheckBuilding, BorderLayout.CENTER);
		jCheckBoxCheckDuplicate.setSelected(true);
		jCheckBoxCheckSelfIntersection.setSelected(true);
		jPanelCheckSelfIntersection.setLayout(new BorderLayout(0, 0));
		jPanelCheckSelfIntersection.add(new JLabel("  対象外のシェープファイル名の先頭(カンマ区切り) "), BorderLayout.WEST);
		jPanelCheckSelfIntersection.add(jTextFieldCheckSelfIntersection, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five components added next, in this order: building box, its names
		// row, duplicate box, self-intersection box, its exclusion row.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCheckBuilding);
		jPanelSection1.add(jPanelCheckBuilding);
		jPanelSection1.add(jCheckBoxCheckDuplicate);
		jPanelSection1.add(jCheckBoxCheckSelfIntersection);
		jPanelSection1.add(jPanelCheckSelfIntersection);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLogEach.setLayout(new BorderLayout(0, 0));
		jPanelSaveLogEach.add(new JLabel("地物ごとのログファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveLogEach.add(jTextFieldSaveLogEach, BorderLayout.CENTER);
		jPanelSaveLogEach.add(jButtonSaveLogEach, BorderLayout.EAST);
		jButtonSaveLogEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The per-feature log and the whole log both use selectSaveTxt, differing only in
				// the first argument.
				DialogSave.selectSaveTxt(false, jTextFieldSaveLogEach, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLogWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveLogWhole.add(new JLabel("一括のログファイル(.log) "), BorderLayout.WEST);
		jPanelSaveLogWhole.add(jTextFieldSaveLogWhole, BorderLayout.CENTER);
		jPanelSaveLogWhole.add(jButtonSaveLogWhole, BorderLayout.EAST);
		jButtonSaveLogWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveLogWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "ログ (指定しない場合は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveLogEach);
		jPanelSection2.add(jPanelSaveLogWhole);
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
		// A new DialogInit is made per call; reading loads the file before the per-field calls and
		// writing saves after them. A null file selects the no-argument read or save, a chosen
		// file passes its absolute path and the report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// DialogInit accepts check boxes as well as text fields; each key must match between read
		// and write, and a new widget needs one line here.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvDef, "jTextFieldOpenCsvDef", isRead);
		dialogInit.updateIni(jCheckBoxCheckBuilding, "jCheckBoxCheckBuilding", isRead);
		dialogInit.updateIni(jTextFieldCheckBuilding, "jTextFieldCheckBuilding", isRead);
		dialogInit.updateIni(jCheckBoxCheckDuplicate, "jCheckBoxCheckDuplicate", isRead);
		dialogInit.updateIni(jCheckBoxCheckSelfIntersection, "jCheckBoxCheckSelfIntersection", isRead);
		dialogInit.updateIni(jTextFieldCheckSelfIntersection, "jTextFieldCheckSelfIntersection", isRead);
		dialogInit.updateIni(jTextFieldSaveLogEach, "jTextFieldSaveLogEach", isRead);
		dialogInit.updateIni(jTextFieldSaveLogWhole, "jTextFieldSaveLogWhole", isRead);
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
		// Callers clear the flag before reuse, since closing the window other than by OK or Cancel
		// leaves the old value.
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
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 分類コードとXML要素の対応表CSV
	 * @return String
	 */
	String getOpenCsvDef() {
		return jTextFieldOpenCsvDef.getText();
	}

	/**
	 * 建物の中庭線と外周線との交差 の場合true
	 * @return boolean
	 */
	boolean isCheckBuilding() {
		return jCheckBoxCheckBuilding.isSelected();
	}

	/**
	 *   対象のシェープファイル名(カンマ区切り)
	 * @return String
	 */
	String getCheckBuilding() {
		return jTextFieldCheckBuilding.getText();
	}

	/**
	 * 連続する同一座標点 の場合true
	 * @return boolean
	 */
	boolean isCheckDuplicate() {
		return jCheckBoxCheckDuplicate.isSelected();
	}

	/**
	 * 自己交差 の場合true
	 * @return boolean
	 */
	boolean isCheckSelfIntersection() {
		return jCheckBoxCheckSelfIntersection.isSelected();
	}

	/**
	 *   対象外のシェープファイル名の先頭(カンマ区切り)
	 * @return String
	 */
	String getCheckSelfIntersection() {
		return jTextFieldCheckSelfIntersection.getText();
	}

	/**
	 * 地物ごとのログファイルのフォルダ
	 * @return String
	 */
	String getSaveLogEach() {
		return jTextFieldSaveLogEach.getText();
	}

	/**
	 * 一括のログファイル(.log)
	 * @return String
	 */
	String getSaveLogWhole() {
		return jTextFieldSaveLogWhole.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Tests run in order and stop at the first failure. With the shape folder filled but the
		// CSV field empty, the second test fails and the dialog stays open. The building names
		// field is tested only while its box is ticked, so unticking it lets an empty list
		// through.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "分類コードとXML要素の対応表CSV", jTextFieldOpenCsvDef)) {
			return false;
		}
		if (jCheckBoxCheckBuilding.isSelected() && !SwingUtil.checkString(menuName, "対象のシェープファイル名", jTextFieldCheckBuilding)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres over parent and clamps to the screen: parent at (0, 0) sized 1000x800 with a
		// 500x400 dialog gives (250, 200). Must run after pack, because getSize is read.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// When the dialog is wider or taller than the screen, min yields a negative bound and max
		// pins the position at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Defaults are saved only after validation passes, so Cancel stores nothing.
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
		// A null file means the chooser was cancelled and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces every field but leaves isOK and the dialog as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
