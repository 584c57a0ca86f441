/*
 * Modal settings dialog for checking annotation elevation values against the TIN. It chooses the
 * target annotations (by classification code or by the fixed annotation code, optionally only
 * numbers with a decimal point), whether the elevation is taken at the annotation centre, the
 * tolerance, and whether results go to the report. The constructor builds the widgets and then
 * loads saved settings through updateIni, which also builds the code-selection sub-dialog. Before
 * each showing the caller runs initialize, and after setVisible returns it reads isOK and the
 * getters. Save and Open settings move the same values to and from a chosen file.
 */
package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TINからの標高差(注記) の ダイアログ
 */
class DMTinAnnotationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JCheckBox jCheckBoxUseCodeList = new JCheckBox("分類コードで指定する (しない場合は注記コード8173)");
	/**
	 * Built anew each time settings are read in updateIni, so opening a settings file replaces it.
	 * getSelectedCode and the code button both work on whichever instance is current.
	 */
	private ElemSelectDialog elemSelectDialogCode;
	private final JButton jButtonCode = new JButton("分類コード選択...");
	private final JPanel jPanelCode = new JPanel();
	private final JCheckBox jCheckBoxOnlyReal = new JCheckBox("小数点のある数値だけを対象にする");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxCenter = new JCheckBox("注記の中心で標高値を求める");
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JPanel jPanelTolerance = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	/**
	 * Annotation count per classification code, shown in the selection sub-dialog. It is replaced
	 * by initialize and passed on only when the code button re-initializes the sub-dialog.
	 */
	private int[] codeCount;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param codeCount 分類コード毎の注記の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMTinAnnotationDialog(int[] codeCount, boolean isExtend, JFrame frame, String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.codeCount = codeCount;
		this.isExtend = isExtend;
		// A failure while building widgets is only printed. Settings are still loaded and the
		// dialog is packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading here, after jbInit, replaces the widget defaults (0.5, checked boxes) with saved
		// values and creates elemSelectDialogCode, which the getters rely on from now on.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible blocks until OK or Cancel disposes the dialog, and the caller can
		// read isOK right after it returns.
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
				DialogHelp.processHelp("DMTinAnnotationDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCode.setLayout(new BorderLayout(0, 0));
		jPanelCode.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelCode.add(jButtonCode, BorderLayout.EAST);
		jButtonCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the sub-dialog's current selection and re-initializes it with the
				// codeCount and isExtend from the latest initialize call. Counts for newly loaded
				// data therefore appear while the chosen codes are kept.
				boolean[] codes = new boolean[10000];
				elemSelectDialogCode.getSelectedCode(codes);
				elemSelectDialogCode.initialize(codeCount, null, codes, isExtend);
				elemSelectDialogCode.setLocationRelativeTo(DMTinAnnotationDialog.this);
				elemSelectDialogCode.setVisible(true);
			}
		});
		// These defaults hold only until updateIni reads saved values.
		jCheckBoxOnlyReal.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "対象の注記", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxUseCodeList);
		jPanelSection0.add(jPanelCode);
		jPanelSection0.add(jCheckBoxOnlyReal);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxCenter.setSelected(true);
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(new JLabel("標高差の許容値(m) "), BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jTextFieldTolerance.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "標高差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCenter);
		jPanelSection1.add(jPanelTolerance);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jCheckBoxReport);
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
		// Each dialogInit.updateIni call either loads the named value into the widget (isRead) or
		// stores the widget value under that name. Renaming a key string stops earlier saved
		// settings from matching.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxUseCodeList, "jCheckBoxUseCodeList", isRead);
		// One flag per classification code, 10000 slots. On write it is filled from the
		// sub-dialog; on read it starts all false, is filled from the settings, and then seeds a
		// fresh sub-dialog.
		boolean[] codesCode = new boolean[10000];
		// With no sub-dialog yet, a write stores an all-false selection.
		if (!isRead && elemSelectDialogCode != null) {
			elemSelectDialogCode.getSelectedCode(codesCode);
		}
		dialogInit.updateIni(codesCode, "elemSelectDialogCode", isRead);
		if (isRead) {
			elemSelectDialogCode = new ElemSelectDialog(0, getTitle());
			elemSelectDialogCode.initialize(codeCount, null, codesCode, isExtend);
			elemSelectDialogCode.pack();
		}
		dialogInit.updateIni(jCheckBoxOnlyReal, "jCheckBoxOnlyReal", isRead);
		dialogInit.updateIni(jCheckBoxCenter, "jCheckBoxCenter", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// The file is written only after every value has been stored in dialogInit.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param codeCount 分類コード毎の注記の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(int[] codeCount, boolean isExtend) {
		// Only the stored codeCount and isExtend change here. The existing sub-dialog keeps its
		// old counts until the code button re-initializes it.
		isOK = false;
		this.codeCount = codeCount;
		this.isExtend = isExtend;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 分類コードで指定する (しない場合は注記コード8173) の場合true
	 * @return boolean
	 */
	boolean isUseCodeList() {
		return jCheckBoxUseCodeList.isSelected();
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCode(boolean[] codes) {
		// Delegates to the sub-dialog; the array needs a slot for every code, as with the
		// 10000-entry arrays used here.
		return elemSelectDialogCode.getSelectedCode(codes);
	}

	/**
	 * 小数点のある数値だけを対象にする の場合true
	 * @return boolean
	 */
	boolean isOnlyReal() {
		return jCheckBoxOnlyReal.isSelected();
	}

	/**
	 * 注記の中心で標高値を求める の場合true
	 * @return boolean
	 */
	boolean isCenter() {
		return jCheckBoxCenter.isSelected();
	}

	/**
	 * 標高差の許容値(m)
	 * @return double
	 */
	double getTolerance() {
		// Parsed from the text at call time; after OK the text has already passed
		// checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// checkPositiveDouble shows its own warning and leaves the dialog open when the text is
		// rejected.
		if (!SwingUtil.checkPositiveDouble(menuName, "標高差の許容値(m)", jTextFieldTolerance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 and a dialog of 400x300 give (100+200,
		// 50+150) = (300, 200). The clamp keeps the whole dialog on screen and never goes below 0.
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
		if (!checkValid()) {
			return;
		}
		// Stores the values as the default settings that the next construction reads back; this
		// happens before isOK is set and the dialog closes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but the edited widget values are not reset either.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes only the chosen file; the default settings are left as they are.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the widget values and rebuilds the code sub-dialog without closing the
		// dialog or changing isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
