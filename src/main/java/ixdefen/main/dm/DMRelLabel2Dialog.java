/*
 * Builds and runs a modal settings dialog for generating representative points in polygons that
 * have none. It collects two CSV paths for boundary-line and representative-point classification
 * codes, a choice between centroid and interior-point generation with a numeric code for each, two
 * review-TIN check boxes and an OK-list CSV path. The constructor lays out the widgets, loads the
 * last saved values through DialogInit and packs. OK validates the input, saves it back and raises
 * the flag that callers read after the modal setVisible returns. The getters then expose the
 * choices, and the two getSelectedCode methods read the named CSV files into arrays indexed by
 * code.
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ポリゴン内の代表点(セントロイド発生) の ダイアログ
 */
class DMRelLabel2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the DialogInit settings key, the heading written by report and
	 * the caption of validation warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean extendDm;
	private JFrame jFrame;
	/**
	 * Kept from the constructor and handed to ElemSelectTable.readCsv when the CSV files are read;
	 * report writes to the target passed to it instead.
	 */
	private Reportable reportable;

	/**
	 * Only the OK path sets this true, and only after validation and saving succeed. Cancel and
	 * initialize clear it, so a dialog shown again starts as not confirmed.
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
	 * Each section title is also printed as a heading by report, so changing a border title
	 * changes the report text too.
	 */
	private final TitledBorder titledBorder0 = new TitledBorder(null, "分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldPolylineCsv = new JTextField();
	private final JButton jButtonPolylineCsv = new JButton("選択...");
	private final JPanel jPanelPolylineCsv = new JPanel();
	private final JLabel jLabelPolylineCsv = new JLabel("境界線の分類コード(CSV) ");
	private final JTextField jTextFieldPointCsv = new JTextField();
	private final JButton jButtonPointCsv = new JButton("選択...");
	private final JPanel jPanelPointCsv = new JPanel();
	private final JLabel jLabelPointCsv = new JLabel("代表点の分類コード(CSV) ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "代表点の発生", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Keeps the two generation modes mutually exclusive; updateEnabled decides which code field is
	 * editable from the selected mode.
	 */
	private final ButtonGroup buttonGroupCentroid = new ButtonGroup();
	private final JPanel jPanelCentroid0 = new JPanel();
	private final JRadioButton jRadioButtonCentroidOutside = new JRadioButton("代表点のないポリゴンにセントロイドを発生する");
	private final JRadioButton jRadioButtonCentroidInside = new JRadioButton("代表点のないポリゴンの内部に点を発生する");
	/**
	 * Code field for the centroid mode; jbInit prefills it with 9991, and saved settings may
	 * replace that.
	 */
	private final JTextField jTextFieldCode9991 = new JTextField();
	private final JPanel jPanelCode9991 = new JPanel();
	private final JLabel jLabelCode9991 = new JLabel("セントロイドの分類コード ");
	private final JTextField jTextFieldCode9992 = new JTextField();
	private final JPanel jPanelCode9992 = new JPanel();
	private final JLabel jLabelCode9992 = new JLabel("内部の点の分類コード ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "確認用のTIN", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxTinLabel = new JCheckBox("代表点のあるポリゴン");
	private final JCheckBox jCheckBoxTinNoLabel = new JCheckBox("代表点のないポリゴン");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param extendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 * @param reportable レポート出力先
	 * @param appMediator AppMediator
	 */
	DMRelLabel2Dialog(String menuName, boolean extendDm, JFrame jFrame, Reportable reportable, AppMediator appMediator) {
		// The title comes from the menu name, which also keys the saved settings read below.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.extendDm = extendDm;
		this.jFrame = jFrame;
		this.reportable = reportable;
		// jbInit must run before updateIni. The values set in jbInit are the defaults, and
		// updateIni then overwrites them with saved ones and recomputes enabled states. An
		// exception from jbInit is only printed, and construction still goes on to load settings
		// and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// pack runs after the settings load so the window size fits the final widget contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes it; the caller then reads isOK and the getters.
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
				DialogHelp.processHelp("DMRelLabel2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener recomputes enabled states whenever a generation mode or TIN box is
		// clicked.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonCentroidOutside.addActionListener(listenerEnabled);
		jRadioButtonCentroidInside.addActionListener(listenerEnabled);
		jCheckBoxTinLabel.addActionListener(listenerEnabled);
		jCheckBoxTinNoLabel.addActionListener(listenerEnabled);
		jPanelPolylineCsv.setLayout(new BorderLayout(0, 0));
		jPanelPolylineCsv.add(jLabelPolylineCsv, BorderLayout.WEST);
		jPanelPolylineCsv.add(jTextFieldPolylineCsv, BorderLayout.CENTER);
		jPanelPolylineCsv.add(jButtonPolylineCsv, BorderLayout.EAST);
		jButtonPolylineCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldPolylineCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelPointCsv.setLayout(new BorderLayout(0, 0));
		jPanelPointCsv.add(jLabelPointCsv, BorderLayout.WEST);
		jPanelPointCsv.add(jTextFieldPointCsv, BorderLayout.CENTER);
		jPanelPointCsv.add(jButtonPointCsv, BorderLayout.EAST);
		jButtonPointCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldPointCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Two rows, one each for the boundary-line CSV row and the point CSV row.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelPolylineCsv);
		jPanelSection0.add(jPanelPointCsv);
		jPanelCentroid0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupCentroid.add(jRadioButtonCentroidOutside);
		jPanelCentroid0.add(jRadioButtonCentroidOutside);
		// Centroid mode is the default, and the TIN box for polygons without a point is the
		// default check; saved settings can override both.
		jRadioButtonCentroidOutside.setSelected(true);
		buttonGroupCentroid.add(jRadioButtonCentroidInside);
		jPanelCentroid0.add(jRadioButtonCentroidInside);
		jPanelCode9991.setLayout(new BorderLayout(0, 0));
		jPanelCode9991.add(jLabelCode9991, BorderLayout.WEST);
		jPanelCode9991.add(jTextFieldCode9991, BorderLayout.CENTER);
		// Default code text, right-aligned so the numbers line up; checkValid checks it as a
		// positive int only in centroid mode.
		jTextFieldCode9991.setText("9991");
		jTextFieldCode9991.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCode9992.setLayout(new BorderLayout(0, 0));
		jPanelCode9992.add(jLabelCode9992, BorderLayout.WEST);
		jPanelCode9992.add(jTextFieldCode9992, BorderLayout.CENTER);
		jTextFieldCode9992.setText("9992");
		jTextFieldCode9992.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelCentroid0);
		jPanelSection1.add(jPanelCode9991);
		jPanelSection1.add(jPanelCode9992);
		jCheckBoxTinNoLabel.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxTinLabel);
		jPanelSection2.add(jCheckBoxTinNoLabel);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelOkListCsv);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section at its preferred height stops the vertical BoxLayout from
		// stretching it. The glue added after the last section takes up the spare height instead.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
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
		// Both directions use the same key per widget, so a key renamed here loses the saved value
		// on the next read. When file is null the default settings store is used; otherwise the
		// chosen file is used, with messages going to the land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldPolylineCsv, "jTextFieldPolylineCsv", isRead);
		dialogInit.updateIni(jTextFieldPointCsv, "jTextFieldPointCsv", isRead);
		dialogInit.updateIni(jRadioButtonCentroidOutside, "jRadioButtonCentroidOutside", isRead);
		dialogInit.updateIni(jRadioButtonCentroidInside, "jRadioButtonCentroidInside", isRead);
		dialogInit.updateIni(jTextFieldCode9991, "jTextFieldCode9991", isRead);
		dialogInit.updateIni(jTextFieldCode9992, "jTextFieldCode9992", isRead);
		dialogInit.updateIni(jCheckBoxTinLabel, "jCheckBoxTinLabel", isRead);
		dialogInit.updateIni(jCheckBoxTinNoLabel, "jCheckBoxTinNoLabel", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// After a read, the radio buttons may have changed without a click, so enabled states are
		// recomputed. On a write, saving happens only after every widget has been copied in.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Each code field and its label follow their own radio button, so only the code for the
		// chosen mode can be edited. For example, choosing the interior mode disables the 9991
		// field and enables the 9992 field.
		jTextFieldCode9991.setEnabled(jRadioButtonCentroidOutside.isSelected());
		jLabelCode9991.setEnabled(jRadioButtonCentroidOutside.isSelected());
		jTextFieldCode9992.setEnabled(jRadioButtonCentroidInside.isSelected());
		jLabelCode9992.setEnabled(jRadioButtonCentroidInside.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(boolean extendDm) {
		// Prepares the dialog to be shown again: it clears the OK flag and takes the new extendDm
		// value. It keeps the widget values from the last showing and does not reread settings.
		isOK = false;
		this.extendDm = extendDm;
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
	 * 代表点のないポリゴンにセントロイドを発生する の場合true
	 * @return boolean
	 */
	boolean isCentroidOutside() {
		// Exactly one of this and isCentroidInside is true, because both radios share one group
		// and one of them starts selected.
		return jRadioButtonCentroidOutside.isSelected();
	}

	/**
	 * 代表点のないポリゴンの内部に点を発生する の場合true
	 * @return boolean
	 */
	boolean isCentroidInside() {
		return jRadioButtonCentroidInside.isSelected();
	}

	/**
	 * セントロイドの分類コード
	 * @return int
	 */
	int getCode9991() {
		// Parses the field text with StringUtil.parseInt. checkValid checks this field only in
		// centroid mode, so the value has been validated only when isCentroidOutside is true.
		return StringUtil.parseInt(jTextFieldCode9991.getText());
	}

	/**
	 * 内部の点の分類コード
	 * @return int
	 */
	int getCode9992() {
		// Counterpart of getCode9991; the field is checked only when the interior mode is
		// selected.
		return StringUtil.parseInt(jTextFieldCode9992.getText());
	}

	/**
	 * 代表点のあるポリゴン の場合true
	 * @return boolean
	 */
	boolean isTinLabel() {
		return jCheckBoxTinLabel.isSelected();
	}

	/**
	 * 代表点のないポリゴン の場合true
	 * @return boolean
	 */
	boolean isTinNoLabel() {
		return jCheckBoxTinNoLabel.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returns the raw field text; an empty string means no OK list.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 設定をレポートに出力する
	 * @param reportable レポート出力先
	 */
	void report(Reportable reportable) {
		// Writes the heading, then each section title followed by its values, in the order they
		// appear on screen. Text fields are written with fixed labels, and buttons are written
		// through SwingUtil.report.
		reportable.report(Reportable.REPORT, "[" + menuName + "]");
		reportable.report(Reportable.REPORT, titledBorder0.getTitle());
		reportable.report(Reportable.REPORT, " 境界線の分類コード(CSV) = " + jTextFieldPolylineCsv.getText());
		reportable.report(Reportable.REPORT, " 代表点の分類コード(CSV) = " + jTextFieldPointCsv.getText());
		reportable.report(Reportable.REPORT, titledBorder1.getTitle());
		SwingUtil.report(jRadioButtonCentroidOutside, reportable);
		SwingUtil.report(jRadioButtonCentroidInside, reportable);
		reportable.report(Reportable.REPORT, " セントロイドの分類コード = " + jTextFieldCode9991.getText());
		reportable.report(Reportable.REPORT, " 内部の点の分類コード = " + jTextFieldCode9992.getText());
		reportable.report(Reportable.REPORT, titledBorder2.getTitle());
		SwingUtil.report(jCheckBoxTinLabel, reportable);
		SwingUtil.report(jCheckBoxTinNoLabel, reportable);
		reportable.report(Reportable.REPORT, titledBorder3.getTitle());
		reportable.report(Reportable.REPORT, " OKリストCSV = " + jTextFieldOkListCsv.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, and each failure shows its own
		// warning, so the user sees one problem at a time. Both CSV fields are always checked.
		// Each code field is checked only for its own mode; for example, with the interior mode
		// chosen, non-numeric text in the 9991 field still passes.
		if (!SwingUtil.checkString(menuName, "境界線の分類コード", jTextFieldPolylineCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "代表点の分類コード", jTextFieldPointCsv)) {
			return false;
		}
		if (jRadioButtonCentroidOutside.isSelected() && !SwingUtil.checkPositiveInt(menuName, "セントロイドの分類コード", jTextFieldCode9991, false)) {
			return false;
		}
		if (jRadioButtonCentroidInside.isSelected() && !SwingUtil.checkPositiveInt(menuName, "内部の点の分類コード", jTextFieldCode9992, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps it to the screen. For example, a parent at
		// (100,50) sized 800x600 and a dialog of 400x300 move the point by (200,150) to (300,200),
		// which fits a 1920x1080 screen unchanged. A dialog wider than the screen makes the upper
		// bound negative, so max pins x to 0.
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
		// Validation comes first, so invalid input neither closes the dialog nor overwrites the
		// saved settings. The flag is set before dispose, so the blocked caller sees it once
		// setVisible returns.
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
		// Cancel writes nothing to settings; the edited values stay in the widgets for the next
		// showing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every widget value from the chosen file and recomputes the enabled
		// states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 確認用のTINを作成しない場合true
	 * @return boolean
	 */
	boolean isTinNone() {
		// True only when both TIN boxes are unchecked.
		return !isTinLabel() && !isTinNoLabel();
	}

	/**
	 * 境界線の分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodePolyline(boolean[] selected) {
		// Builds a File from the current field text on every call, so the CSV is read again each
		// time. The selected array is indexed by classification code, and the return value is the
		// number of codes selected.
		return ElemSelectTable.readCsv(new File(jTextFieldPolylineCsv.getText()), selected, reportable);
	}

	/**
	 * 代表点の分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodePoint(boolean[] selected) {
		// Same as the boundary-line reader, but uses the representative-point CSV path.
		return ElemSelectTable.readCsv(new File(jTextFieldPointCsv.getText()), selected, reportable);
	}
}
