/*
 * Collects the settings for a check of how adjoining DM map sheets join along a boundary line, in
 * a modal dialog whose buttons drive everything else. The constructor builds the components in
 * jbInit, applies stored values through updateIni and then packs the window. OK runs checkValid,
 * saves the current values and sets the isOK flag before disposing; Cancel only clears the flag.
 * Once the dialog has closed, the getters return the raw component state, report writes it to a
 * Reportable, and getIgnoreCode reads the optional classification-code CSV into an array supplied
 * by the caller.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 接合チェック の ダイアログ
 */
class DMRouteNextDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The menu name is used in four places: the window title, the section name handed to
	 * DialogInit, the bracketed header in report, and the caption of validation warnings.
	 */
	private String menuName;
	private String classNameAction;

	/**
	 * Only processButtonOk sets this to true, and only after validation and the save. It keeps its
	 * last value until initialize or Cancel resets it, so a dialog that is shown again needs
	 * initialize first or an earlier OK would still be read.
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
	 * report reads this title back as the section heading, so editing it also changes the report
	 * text.
	 */
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldDmFolder = new JTextField();
	private final JButton jButtonDmFolder = new JButton("選択...");
	private final JPanel jPanelDmFolder = new JPanel();
	private final JLabel jLabelDmFolder = new JLabel("DMフォルダ ");
	private final JTextField jTextFieldNextCsv = new JTextField();
	private final JButton jButtonNextCsv = new JButton("選択...");
	private final JPanel jPanelNextCsv = new JPanel();
	private final JLabel jLabelNextCsv = new JLabel("接合する図郭のCSVファイル ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "接合線", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldBoundary = new JTextField();
	private final JPanel jPanelBoundary = new JPanel();
	private final JLabel jLabelBoundary = new JLabel("接合線の分類コード ");
	/**
	 * Grouping the two radio buttons makes them exclusive. Because jbInit preselects the first
	 * one, exactly one of them is always on.
	 */
	private final ButtonGroup buttonGroupOverlap = new ButtonGroup();
	private final JPanel jPanelOverlap1 = new JPanel();
	private final JRadioButton jRadioButtonCheckOverlapNot = new JRadioButton("接合線以外の要素の接合をチェックする");
	private final JRadioButton jRadioButtonCheckOverlap = new JRadioButton("一致する接合線をチェックする");
	private final JTextField jTextFieldIgnoreCode = new JTextField();
	private final JButton jButtonIgnoreCode = new JButton("選択...");
	private final JPanel jPanelIgnoreCode = new JPanel();
	private final JLabel jLabelIgnoreCode = new JLabel("対象外の分類コード(CSV) (空白可) ");
	private final JCheckBox jCheckBoxAllowHidden = new JCheckBox("間断区分の違いを許容する");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldCsvFolder = new JTextField();
	private final JButton jButtonCsvFolder = new JButton("選択...");
	private final JPanel jPanelCsvFolder = new JPanel();
	private final JLabel jLabelCsvFolder = new JLabel("CSV出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	DMRouteNextDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// Construction carries on even if jbInit throws; the stack trace is only printed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so the defaults set there are in place first. The read path of
		// updateIni also refreshes the enabled states, and pack comes last so the window size fits
		// the loaded texts.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible blocks the caller until processButtonOk or
		// processButtonCancel disposes the dialog. Only then do isOK and the getters hold final
		// values.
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
				DialogHelp.processHelp("DMRouteNextDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener recomputes every enabled state from the current selections, so no
		// button needs its own bookkeeping.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonCheckOverlapNot.addActionListener(listenerEnabled);
		jRadioButtonCheckOverlap.addActionListener(listenerEnabled);
		jCheckBoxAllowHidden.addActionListener(listenerEnabled);
		jPanelDmFolder.setLayout(new BorderLayout(0, 0));
		jPanelDmFolder.add(jLabelDmFolder, BorderLayout.WEST);
		jPanelDmFolder.add(jTextFieldDmFolder, BorderLayout.CENTER);
		jPanelDmFolder.add(jButtonDmFolder, BorderLayout.EAST);
		jButtonDmFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is parented to this dialog and writes the chosen path straight into
				// the text field.
				DialogOpen.selectOpenDm(false, jTextFieldDmFolder, DMRouteNextDialog.this);
			}
		});
		jPanelNextCsv.setLayout(new BorderLayout(0, 0));
		jPanelNextCsv.add(jLabelNextCsv, BorderLayout.WEST);
		jPanelNextCsv.add(jTextFieldNextCsv, BorderLayout.CENTER);
		jPanelNextCsv.add(jButtonNextCsv, BorderLayout.EAST);
		jButtonNextCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldNextCsv, 0, DMRouteNextDialog.this);
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelDmFolder);
		jPanelSection0.add(jPanelNextCsv);
		jPanelBoundary.setLayout(new BorderLayout(0, 0));
		jPanelBoundary.add(jLabelBoundary, BorderLayout.WEST);
		jPanelBoundary.add(jTextFieldBoundary, BorderLayout.CENTER);
		// This is the default boundary-line code. A value read in updateIni during construction
		// may replace it.
		jTextFieldBoundary.setText("9999");
		jTextFieldBoundary.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOverlap1.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupOverlap.add(jRadioButtonCheckOverlapNot);
		jPanelOverlap1.add(jRadioButtonCheckOverlapNot);
		// Preselecting this radio enables the ignore-code field by default and guarantees that one
		// button of the group is on.
		jRadioButtonCheckOverlapNot.setSelected(true);
		buttonGroupOverlap.add(jRadioButtonCheckOverlap);
		jPanelOverlap1.add(jRadioButtonCheckOverlap);
		jPanelIgnoreCode.setLayout(new BorderLayout(0, 0));
		jPanelIgnoreCode.add(jLabelIgnoreCode, BorderLayout.WEST);
		jPanelIgnoreCode.add(jTextFieldIgnoreCode, BorderLayout.CENTER);
		jPanelIgnoreCode.add(jButtonIgnoreCode, BorderLayout.EAST);
		jButtonIgnoreCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldIgnoreCode, 0, DMRouteNextDialog.this);
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		// The four rows are the boundary code, the radio pair, the ignore-code CSV and the
		// allow-hidden check box.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelBoundary);
		jPanelSection1.add(jPanelOverlap1);
		jPanelSection1.add(jPanelIgnoreCode);
		jPanelSection1.add(jCheckBoxAllowHidden);
		jPanelCsvFolder.setLayout(new BorderLayout(0, 0));
		jPanelCsvFolder.add(jLabelCsvFolder, BorderLayout.WEST);
		jPanelCsvFolder.add(jTextFieldCsvFolder, BorderLayout.CENTER);
		jPanelCsvFolder.add(jButtonCsvFolder, BorderLayout.EAST);
		jButtonCsvFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldCsvFolder, 0, DMRouteNextDialog.this);
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelCsvFolder);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching it. The cap must be set after the section's contents are added, because the
		// preferred size is measured at this moment.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		// The glue takes any extra height when the dialog is enlarged, so the sections stay packed
		// at the top.
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// The order of the steps matters. A read first loads the source and then applies it
		// through the per-component calls; a save first runs the per-component calls and then
		// writes the file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The read path and the save path share these calls, so each key string is always the same
		// in both directions.
		dialogInit.updateIni(jTextFieldDmFolder, "jTextFieldDmFolder", isRead);
		dialogInit.updateIni(jTextFieldNextCsv, "jTextFieldNextCsv", isRead);
		dialogInit.updateIni(jTextFieldBoundary, "jTextFieldBoundary", isRead);
		dialogInit.updateIni(jRadioButtonCheckOverlapNot, "jRadioButtonCheckOverlapNot", isRead);
		dialogInit.updateIni(jRadioButtonCheckOverlap, "jRadioButtonCheckOverlap", isRead);
		dialogInit.updateIni(jTextFieldIgnoreCode, "jTextFieldIgnoreCode", isRead);
		dialogInit.updateIni(jCheckBoxAllowHidden, "jCheckBoxAllowHidden", isRead);
		dialogInit.updateIni(jTextFieldCsvFolder, "jTextFieldCsvFolder", isRead);
		// After a read the enabled states have to be recomputed, because loading changes the radio
		// buttons without a user click.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// The ignore-code CSV applies only when elements other than boundary lines are checked.
		// Choosing the matching-boundary radio disables the field and its button but leaves the
		// text in place.
		jTextFieldIgnoreCode.setEnabled(jRadioButtonCheckOverlapNot.isSelected());
		jButtonIgnoreCode.setEnabled(jRadioButtonCheckOverlapNot.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// This clears an earlier OK before the dialog is shown again and brings the enabled states
		// back in line with the current selections.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMフォルダ
	 * @return String
	 */
	String getDmFolder() {
		return jTextFieldDmFolder.getText();
	}

	/**
	 * 接合する図郭のCSVファイル
	 * @return String
	 */
	String getNextCsv() {
		return jTextFieldNextCsv.getText();
	}

	/**
	 * 接合線の分類コード
	 * @return int
	 */
	int getBoundary() {
		// The raw text is parsed here. Once OK has been accepted, checkValid has already passed
		// this text through SwingUtil.checkPositiveInt.
		return StringUtil.parseInt(jTextFieldBoundary.getText());
	}

	/**
	 * 一致する接合線をチェックする の場合true
	 * @return boolean
	 */
	boolean isCheckOverlap() {
		return jRadioButtonCheckOverlap.isSelected();
	}

	/**
	 * 間断区分の違いを許容する の場合true
	 * @return boolean
	 */
	boolean isAllowHidden() {
		return jCheckBoxAllowHidden.isSelected();
	}

	/**
	 * CSV出力フォルダ
	 * @return String
	 */
	String getCsvFolder() {
		return jTextFieldCsvFolder.getText();
	}

	/**
	 * 設定をレポートに出力する
	 * @param reportable レポート出力先
	 */
	void report(Reportable reportable) {
		// Writes the menu name first, then each section title followed by its values in the order
		// the dialog shows them. Text fields are written as raw text and buttons go through
		// SwingUtil.report.
		reportable.report(Reportable.REPORT, "[" + menuName + "]");
		reportable.report(Reportable.REPORT, titledBorder0.getTitle());
		reportable.report(Reportable.REPORT, " DMフォルダ = " + jTextFieldDmFolder.getText());
		reportable.report(Reportable.REPORT, " 接合する図郭のCSVファイル = " + jTextFieldNextCsv.getText());
		reportable.report(Reportable.REPORT, titledBorder1.getTitle());
		reportable.report(Reportable.REPORT, " 接合線の分類コード = " + jTextFieldBoundary.getText());
		SwingUtil.report(jRadioButtonCheckOverlapNot, reportable);
		SwingUtil.report(jRadioButtonCheckOverlap, reportable);
		reportable.report(Reportable.REPORT, " 対象外の分類コード(CSV) (空白可) = " + jTextFieldIgnoreCode.getText());
		SwingUtil.report(jCheckBoxAllowHidden, reportable);
		reportable.report(Reportable.REPORT, titledBorder2.getTitle());
		reportable.report(Reportable.REPORT, " CSV出力フォルダ = " + jTextFieldCsvFolder.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checking stops at the first failure, so the user sees one warning at a time in field
		// order. The ignore-code CSV is not checked because it may be left blank.
		if (!SwingUtil.checkString(menuName, "DMフォルダ", jTextFieldDmFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "接合する図郭のCSVファイル", jTextFieldNextCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "接合線の分類コード", jTextFieldBoundary, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSV出力フォルダ", jTextFieldCsvFolder)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: the parent is at (100, 50) and sized 800x600, the dialog is 400x300 and the
		// screen is 1920x1080. The translate moves the point by (200, 150) to (300, 200), which
		// lies inside both clamps and is kept.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The clamps keep the dialog on screen. With the same sizes and the parent at (1700, 900),
		// the point becomes (1900, 1050) and is clamped to (1520, 780). A dialog wider than the
		// screen makes the min negative, and the max then pins it to 0 so the top-left corner
		// stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged, so only values that pass
		// validation are ever saved here.
		if (!checkValid()) {
			return;
		}
		// The save happens before isOK is set and before dispose, so the stored settings match
		// what the caller is about to read.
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
		// If the chooser returns no file, nothing is written. Otherwise the values go to the
		// chosen file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the component values, and updateIni's read path then
		// refreshes the enabled states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 対象外の分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @param reportable レポート出力先
	 * @return 選択された分類コードの数 (ファイルの指定がない場合0)
	 */
	int getIgnoreCode(boolean[] selected, Reportable reportable) {
		String fileName = jTextFieldIgnoreCode.getText();
		// An empty field returns 0 without touching the array, so the array keeps whatever the
		// caller put in it.
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		// The file reading and the marking of the array are left to ElemSelectTable.readCsv, whose
		// count is returned as is. The text is read even while the field is disabled, so the
		// caller must decide with isCheckOverlap whether the result applies.
		return ElemSelectTable.readCsv(new File(fileName), selected, reportable);
	}
}
