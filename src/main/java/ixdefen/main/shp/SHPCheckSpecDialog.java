/*
 * Builds a modal dialog that sets up a format check: whether to check the open shape data or a
 * folder, which five polygon checks to run, and where to write CSV results, with an optional OK
 * list CSV. It holds no mediator, so file-based settings use a fresh SimpleReport and the chooser
 * dialogs use this dialog as parent. The constructor lays out three titled sections in jbInit,
 * loads saved values through updateIni(true, null) so they override the defaults, and packs. A
 * caller clears the flag with initialize, shows the dialog, then reads isOK and the getters; OK
 * validates, writes the default settings store, sets isOK and disposes.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;

/**
 * フォーマットチェック の ダイアログ
 */
class SHPCheckSpecDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null here; passed with menuName to every DialogInit that updateIni creates.
	 */
	private String classNameAction;

	/**
	 * True only after processButtonOk passes validation; cancel and initialize set it false, and
	 * closing from the window frame leaves it as it was.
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
	/**
	 * Groups the two target radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpen = new JRadioButton("開いているシェープデータ");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ指定");
	private final JTextField jTextFieldFolderShp = new JTextField();
	private final JButton jButtonFolderShp = new JButton("選択...");
	private final JPanel jPanelFolderShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxPolygonNumber = new JCheckBox("頂点数が３点以下のポリゴン");
	private final JCheckBox jCheckBoxPolygonOpen = new JCheckBox("始点と終点が異なる座標のポリゴン");
	private final JCheckBox jCheckBoxPolygonArea = new JCheckBox("面積がゼロのポリゴン");
	private final JCheckBox jCheckBoxPolygonIntersection = new JCheckBox("自己交差があるポリゴン");
	private final JCheckBox jCheckBoxPolygonRotate = new JCheckBox("ポリゴンの回転方向");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("チェック結果をCSVに保存する");
	private final JTextField jTextFieldFolderCsv = new JTextField();
	private final JButton jButtonFolderCsv = new JButton("選択...");
	private final JPanel jPanelFolderCsv = new JPanel();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SHPCheckSpecDialog(String menuName) {
		// Only the window title gets the suffix; menuName stays unchanged for DialogInit keys,
		// chooser titles and warning dialogs.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = null;
		// A failure while building components is printed and swallowed, so construction still
		// finishes.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults set there, including which target
		// radio button is selected, and before pack so the size fits.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until dispose.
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
				DialogHelp.processHelp("SHPCheckSpecDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one for each titled section: target, polygon checks, output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// One row with zero columns lets the row widen to fit however many radio buttons are
		// added.
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpen);
		jPanelTarget.add(jRadioButtonTargetOpen);
		// The open shape data is the starting target; there is no getter for the folder button, so
		// callers learn the target only through isTargetOpen.
		jRadioButtonTargetOpen.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderShp.add(jTextFieldFolderShp, BorderLayout.CENTER);
		jPanelFolderShp.add(jButtonFolderShp, BorderLayout.EAST);
		jButtonFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// SHPCheckSpecDialog.this is needed because a bare this inside the anonymous
				// listener would be the listener itself; the chooser is parented to this dialog
				// rather than to a main frame.
				DialogOpen.selectOpenShp(false, jTextFieldFolderShp, 0, SHPCheckSpecDialog.this);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelFolderShp);
		jPanelCenter.add(jPanelSection0);
		// All five polygon checks start ticked; the settings read in the constructor may replace
		// these states.
		jCheckBoxPolygonNumber.setSelected(true);
		jCheckBoxPolygonOpen.setSelected(true);
		jCheckBoxPolygonArea.setSelected(true);
		jCheckBoxPolygonIntersection.setSelected(true);
		jCheckBoxPolygonRotate.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "ポリゴンのチェック項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five check boxes; the count has to follow the boxes added below to
		// keep one column.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jCheckBoxPolygonNumber);
		jPanelSection1.add(jCheckBoxPolygonOpen);
		jPanelSection1.add(jCheckBoxPolygonArea);
		jPanelSection1.add(jCheckBoxPolygonIntersection);
		jPanelSection1.add(jCheckBoxPolygonRotate);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderCsv.setLayout(new BorderLayout(0, 0));
		jPanelFolderCsv.add(new JLabel("CSVの保存フォルダ "), BorderLayout.WEST);
		jPanelFolderCsv.add(jTextFieldFolderCsv, BorderLayout.CENTER);
		jPanelFolderCsv.add(jButtonFolderCsv, BorderLayout.EAST);
		jButtonFolderCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the CSV folder text field to DialogSave.selectSaveCsv, with this dialog as
				// parent.
				DialogSave.selectSaveCsv(false, jTextFieldFolderCsv, 0, SHPCheckSpecDialog.this);
			}
		});
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV（省略可） "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the OK list text field to SwingUtil.selectCheckedListCsvOpen; no parent
				// window is passed.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the save check box, the CSV folder row and the OK list row.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSaveCsv);
		jPanelSection2.add(jPanelFolderCsv);
		jPanelSection2.add(jPanelOkListCsv);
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
		// A fresh DialogInit per call, keyed by menuName and classNameAction.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file selects the default store; a given file is read by absolute path with a
			// new SimpleReport, since this dialog holds no mediator to supply one.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Both radio buttons are stored under their own keys so the chosen target survives a save
		// and reload. The remaining keys follow the component names, and changing one stops
		// earlier saved values from loading.
		dialogInit.updateIni(jRadioButtonTargetOpen, "jRadioButtonTargetOpen", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldFolderShp, "jTextFieldFolderShp", isRead);
		dialogInit.updateIni(jCheckBoxPolygonNumber, "jCheckBoxPolygonNumber", isRead);
		dialogInit.updateIni(jCheckBoxPolygonOpen, "jCheckBoxPolygonOpen", isRead);
		dialogInit.updateIni(jCheckBoxPolygonArea, "jCheckBoxPolygonArea", isRead);
		dialogInit.updateIni(jCheckBoxPolygonIntersection, "jCheckBoxPolygonIntersection", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRotate, "jCheckBoxPolygonRotate", isRead);
		dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldFolderCsv, "jTextFieldFolderCsv", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// Writing happens after every component has been copied, so the saved file holds the
		// complete set.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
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
	 * 開いているシェープデータ の場合true
	 * @return boolean
	 */
	boolean isTargetOpen() {
		// The only target getter; callers learn the target through this value alone.
		return jRadioButtonTargetOpen.isSelected();
	}

	/**
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getFolderShp() {
		return jTextFieldFolderShp.getText();
	}

	/**
	 * 頂点数が３点以下のポリゴン の場合true
	 * @return boolean
	 */
	boolean isPolygonNumber() {
		return jCheckBoxPolygonNumber.isSelected();
	}

	/**
	 * 始点と終点が異なる座標のポリゴン の場合true
	 * @return boolean
	 */
	boolean isPolygonOpen() {
		return jCheckBoxPolygonOpen.isSelected();
	}

	/**
	 * 面積がゼロのポリゴン の場合true
	 * @return boolean
	 */
	boolean isPolygonArea() {
		return jCheckBoxPolygonArea.isSelected();
	}

	/**
	 * 自己交差があるポリゴン の場合true
	 * @return boolean
	 */
	boolean isPolygonIntersection() {
		return jCheckBoxPolygonIntersection.isSelected();
	}

	/**
	 * ポリゴンの回転方向 の場合true
	 * @return boolean
	 */
	boolean isPolygonRotate() {
		return jCheckBoxPolygonRotate.isSelected();
	}

	/**
	 * チェック結果をCSVに保存する の場合true
	 * @return boolean
	 */
	boolean isSaveCsv() {
		return jCheckBoxSaveCsv.isSelected();
	}

	/**
	 * CSVの保存フォルダ
	 * @return String
	 */
	String getFolderCsv() {
		return jTextFieldFolderCsv.getText();
	}

	/**
	 * OKリストCSV（省略可）
	 * @return String
	 */
	String getOkListCsv() {
		// Returns the text as typed; an empty value is accepted because checkValid never checks
		// this field.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The folder path is required only when the folder target is chosen; with the open data
		// target, an empty path passes.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldFolderShp)) {
			return false;
		}
		// The CSV folder is required only while saving is ticked; the OK list CSV is never
		// validated.
		if (jCheckBoxSaveCsv.isSelected() && !SwingUtil.checkString(menuName, "CSVの保存フォルダ", jTextFieldFolderCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. A 400x300 dialog over an 800x600
		// parent at (100, 50) on a 1920x1080 screen lands at (300, 200); a negative result, as
		// when the dialog is larger than the screen, becomes 0.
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
		// On invalid input nothing is saved and isOK stays unchanged.
		if (!checkValid()) {
			return;
		}
		// The default settings store is written only on OK.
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
		// When no file comes back, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the components without touching the default store until OK
		// follows.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
