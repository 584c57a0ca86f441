/*
 * Collects the settings for per-file checks of a DM folder in a modal dialog. The checks cover
 * annotations whose code and character-size combinations are missing from a settings CSV, hidden
 * contour lines where contours cross roads, rivers, houses or slopes, and record-type and
 * figure-type consistency; the dialog also takes a CSV output folder. The constructor builds the
 * layout in jbInit, applies stored values with updateIni and packs the window. Each check box
 * enables only the inputs it needs, and checkValid requires those inputs only while the box is on.
 * OK validates, saves and sets isOK before disposing; afterwards the getters and report expose the
 * raw component state, and getCodeHidden fills a code array from the CSV.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイル毎チェック の ダイアログ
 */
class DMRouteOneDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * The menu name is used in four places: the window title, the section name handed to
	 * DialogInit, the bracketed header in report, and the caption of every validation warning.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * This supplies the frame that parents every file chooser in the dialog and the report used
	 * when settings are loaded from or saved to a chosen file. It is dereferenced whenever a
	 * chooser opens or such a file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation and the save. It stays set
	 * until initialize or Cancel clears it, so a dialog that is reused must be initialized before
	 * each showing.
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
	 * report reads each section title back as a heading, so editing a title also changes the
	 * report text.
	 */
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldDmFolder = new JTextField();
	private final JButton jButtonDmFolder = new JButton("選択...");
	private final JPanel jPanelDmFolder = new JPanel();
	private final JLabel jLabelDmFolder = new JLabel("DMフォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxAnnotation2 = new JCheckBox("分類コード・字大の組が設定ファイルにない注記");
	private final JCheckBox jCheckBoxAnnotation3 = new JCheckBox("分類コード・字大・字隔の組が設定ファイルにない注記");
	private final JTextField jTextFieldAnnotationCsv = new JTextField();
	private final JButton jButtonAnnotationCsv = new JButton("選択...");
	private final JPanel jPanelAnnotationCsv = new JPanel();
	private final JLabel jLabelAnnotationCsv = new JLabel("注記の設定ファイル(CSV) ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "等高線の陰線", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxContour = new JCheckBox("道路・河川・家屋・法面などと交わる等高線の陰線");
	private final JTextField jTextFieldCodeHidden = new JTextField();
	private final JButton jButtonCodeHidden = new JButton("選択...");
	private final JPanel jPanelCodeHidden = new JPanel();
	private final JLabel jLabelCodeHidden = new JLabel("道路・河川・家屋・法面などの分類コード(CSV) ");
	private final JTextField jTextFieldDistance = new JTextField();
	private final JPanel jPanelDistance = new JPanel();
	private final JLabel jLabelDistance = new JLabel("距離 ");
	private final JTextField jTextFieldWidthValue = new JTextField();
	private final JPanel jPanelWidthValue = new JPanel();
	private final JLabel jLabelWidthValue = new JLabel("幅 ");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "レコードタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxRecordTypeCheck = new JCheckBox("レコードタイプ・図形区分のチェック");
	private final JTextField jTextFieldRecordTypeCsv = new JTextField();
	private final JButton jButtonRecordTypeCsv = new JButton("選択...");
	private final JPanel jPanelRecordTypeCsv = new JPanel();
	private final JLabel jLabelRecordTypeCsv = new JLabel("分類コードとレコードタイプのCSV ");
	private final JCheckBox jCheckBoxRecordTypeRecord = new JCheckBox("レコードタイプ");
	private final JCheckBox jCheckBoxRecordTypeFigure = new JCheckBox("図形区分");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldCsvFolder = new JTextField();
	private final JButton jButtonCsvFolder = new JButton("選択...");
	private final JPanel jPanelCsvFolder = new JPanel();
	private final JLabel jLabelCsvFolder = new JLabel("CSV出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMRouteOneDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Construction continues even if jbInit throws; the stack trace is only printed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so the defaults set there exist before stored values are applied.
		// The read path of updateIni also recomputes the enabled states, and pack runs last so the
		// window size fits the loaded content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible blocks the caller until OK or Cancel disposes
		// the dialog. Only then do isOK and the getters hold final values.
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
				DialogHelp.processHelp("DMRouteOneDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// All six check boxes share one listener, which recomputes every enabled state from
		// scratch, so the order in which boxes are toggled never matters.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxAnnotation2.addActionListener(listenerEnabled);
		jCheckBoxAnnotation3.addActionListener(listenerEnabled);
		jCheckBoxContour.addActionListener(listenerEnabled);
		jCheckBoxRecordTypeCheck.addActionListener(listenerEnabled);
		jCheckBoxRecordTypeRecord.addActionListener(listenerEnabled);
		jCheckBoxRecordTypeFigure.addActionListener(listenerEnabled);
		jPanelDmFolder.setLayout(new BorderLayout(0, 0));
		jPanelDmFolder.add(jLabelDmFolder, BorderLayout.WEST);
		jPanelDmFolder.add(jTextFieldDmFolder, BorderLayout.CENTER);
		jPanelDmFolder.add(jButtonDmFolder, BorderLayout.EAST);
		jButtonDmFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the settings-file choosers further down, which are parented to this
				// dialog, the data choosers are parented to the frame from appMediator. Each one
				// writes the chosen path straight into its text field.
				DialogOpen.selectOpenDm(false, jTextFieldDmFolder, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelDmFolder);
		// By default only the code-and-size annotation check is on, so the annotation CSV starts
		// out enabled.
		jCheckBoxAnnotation2.setSelected(true);
		jPanelAnnotationCsv.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationCsv.add(jLabelAnnotationCsv, BorderLayout.WEST);
		jPanelAnnotationCsv.add(jTextFieldAnnotationCsv, BorderLayout.CENTER);
		jPanelAnnotationCsv.add(jButtonAnnotationCsv, BorderLayout.EAST);
		jButtonAnnotationCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldAnnotationCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		// The three rows are the two annotation check boxes and the shared settings-CSV row.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAnnotation2);
		jPanelSection1.add(jCheckBoxAnnotation3);
		jPanelSection1.add(jPanelAnnotationCsv);
		// The contour check is on by default, which enables its code CSV, the distance and the
		// width.
		jCheckBoxContour.setSelected(true);
		jPanelCodeHidden.setLayout(new BorderLayout(0, 0));
		jPanelCodeHidden.add(jLabelCodeHidden, BorderLayout.WEST);
		jPanelCodeHidden.add(jTextFieldCodeHidden, BorderLayout.CENTER);
		jPanelCodeHidden.add(jButtonCodeHidden, BorderLayout.EAST);
		jButtonCodeHidden.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeHidden, 0, appMediator.getLandFrame());
			}
		});
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(jLabelDistance, BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		// The unit label is created without a field, so updateEnabled never disables it, unlike
		// the "距離" label.
		jPanelDistance.add(new JLabel(" m"), BorderLayout.EAST);
		// The default distance is 1.0 metres, matching the unit label. This text is parsed only in
		// getDistance and validated only while the contour box is on.
		jTextFieldDistance.setText("1.0");
		jTextFieldDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelWidthValue.setLayout(new BorderLayout(0, 0));
		jPanelWidthValue.add(jLabelWidthValue, BorderLayout.WEST);
		jPanelWidthValue.add(jTextFieldWidthValue, BorderLayout.CENTER);
		jPanelWidthValue.add(new JLabel(" m"), BorderLayout.EAST);
		// The default width is 0.5 metres. It is handled the same way as the distance: parsed in
		// getWidthValue and validated only with the contour check on.
		jTextFieldWidthValue.setText("0.5");
		jTextFieldWidthValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		// The four rows are the contour check box, the code CSV, the distance and the width.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxContour);
		jPanelSection2.add(jPanelCodeHidden);
		jPanelSection2.add(jPanelDistance);
		jPanelSection2.add(jPanelWidthValue);
		// The record-type check is on by default, enabling the CSV row and both sub-options below
		// it.
		jCheckBoxRecordTypeCheck.setSelected(true);
		jPanelRecordTypeCsv.setLayout(new BorderLayout(0, 0));
		jPanelRecordTypeCsv.add(jLabelRecordTypeCsv, BorderLayout.WEST);
		jPanelRecordTypeCsv.add(jTextFieldRecordTypeCsv, BorderLayout.CENTER);
		jPanelRecordTypeCsv.add(jButtonRecordTypeCsv, BorderLayout.EAST);
		jButtonRecordTypeCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldRecordTypeCsv, 0, appMediator.getLandFrame());
			}
		});
		// Both sub-options start selected, so by default the record type and the figure type are
		// both checked.
		jCheckBoxRecordTypeRecord.setSelected(true);
		jCheckBoxRecordTypeFigure.setSelected(true);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection3.add(jCheckBoxRecordTypeCheck);
		jPanelSection3.add(jPanelRecordTypeCsv);
		jPanelSection3.add(jCheckBoxRecordTypeRecord);
		jPanelSection3.add(jCheckBoxRecordTypeFigure);
		jPanelCsvFolder.setLayout(new BorderLayout(0, 0));
		jPanelCsvFolder.add(jLabelCsvFolder, BorderLayout.WEST);
		jPanelCsvFolder.add(jTextFieldCsvFolder, BorderLayout.CENTER);
		jPanelCsvFolder.add(jButtonCsvFolder, BorderLayout.EAST);
		jButtonCsvFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldCsvFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelCsvFolder);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height keeps BoxLayout from
		// stretching it. The cap must follow the filling of the section, because the preferred
		// size is measured at this point.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection4);
		// The glue absorbs any extra height when the dialog is enlarged, so all five sections stay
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The order of the steps matters. A read loads the source before the per-component calls
		// apply it; a save runs the per-component calls before the file is written.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Reading or saving a chosen file reports through appMediator.getLandReport. The
				// default read and save without a file take no report argument.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The read and the save share these calls, so each component's key string is always
		// identical in both directions.
		dialogInit.updateIni(jTextFieldDmFolder, "jTextFieldDmFolder", isRead);
		dialogInit.updateIni(jCheckBoxAnnotation2, "jCheckBoxAnnotation2", isRead);
		dialogInit.updateIni(jCheckBoxAnnotation3, "jCheckBoxAnnotation3", isRead);
		dialogInit.updateIni(jTextFieldAnnotationCsv, "jTextFieldAnnotationCsv", isRead);
		dialogInit.updateIni(jCheckBoxContour, "jCheckBoxContour", isRead);
		dialogInit.updateIni(jTextFieldCodeHidden, "jTextFieldCodeHidden", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jTextFieldWidthValue, "jTextFieldWidthValue", isRead);
		dialogInit.updateIni(jCheckBoxRecordTypeCheck, "jCheckBoxRecordTypeCheck", isRead);
		dialogInit.updateIni(jTextFieldRecordTypeCsv, "jTextFieldRecordTypeCsv", isRead);
		dialogInit.updateIni(jCheckBoxRecordTypeRecord, "jCheckBoxRecordTypeRecord", isRead);
		dialogInit.updateIni(jCheckBoxRecordTypeFigure, "jCheckBoxRecordTypeFigure", isRead);
		dialogInit.updateIni(jTextFieldCsvFolder, "jTextFieldCsvFolder", isRead);
		// After a read the enabled states are recomputed, because loading changes the check boxes
		// without a user click.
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
		// The annotation CSV is needed when either annotation box is on. With both boxes off, the
		// field and its button are disabled but the text stays in place.
		jTextFieldAnnotationCsv.setEnabled(jCheckBoxAnnotation2.isSelected() || jCheckBoxAnnotation3.isSelected());
		jButtonAnnotationCsv.setEnabled(jCheckBoxAnnotation2.isSelected() || jCheckBoxAnnotation3.isSelected());
		// The contour box controls the code CSV field and button, the distance and width fields,
		// and their two labels.
		jTextFieldCodeHidden.setEnabled(jCheckBoxContour.isSelected());
		jButtonCodeHidden.setEnabled(jCheckBoxContour.isSelected());
		jTextFieldDistance.setEnabled(jCheckBoxContour.isSelected());
		jLabelDistance.setEnabled(jCheckBoxContour.isSelected());
		jTextFieldWidthValue.setEnabled(jCheckBoxContour.isSelected());
		jLabelWidthValue.setEnabled(jCheckBoxContour.isSelected());
		// The record-type box controls the CSV row and the two sub-option check boxes. Disabled
		// sub-options keep their selection, so isRecordTypeRecord can return true while
		// isRecordTypeCheck is false.
		jTextFieldRecordTypeCsv.setEnabled(jCheckBoxRecordTypeCheck.isSelected());
		jButtonRecordTypeCsv.setEnabled(jCheckBoxRecordTypeCheck.isSelected());
		jCheckBoxRecordTypeRecord.setEnabled(jCheckBoxRecordTypeCheck.isSelected());
		jCheckBoxRecordTypeFigure.setEnabled(jCheckBoxRecordTypeCheck.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// This clears an earlier OK before the dialog is shown again and brings the enabled states
		// back in line with the current check boxes.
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
	 * 分類コード・字大の組が設定ファイルにない注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotation2() {
		return jCheckBoxAnnotation2.isSelected();
	}

	/**
	 * 分類コード・字大・字隔の組が設定ファイルにない注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotation3() {
		return jCheckBoxAnnotation3.isSelected();
	}

	/**
	 * 注記の設定ファイル(CSV)
	 * @return String
	 */
	String getAnnotationCsv() {
		return jTextFieldAnnotationCsv.getText();
	}

	/**
	 * 道路・河川・家屋・法面などと交わる等高線の陰線 の場合true
	 * @return boolean
	 */
	boolean isContour() {
		return jCheckBoxContour.isSelected();
	}

	/**
	 * 距離
	 * @return double
	 */
	double getDistance() {
		// The raw text is parsed here. checkValid accepts OK only if this text passes
		// checkPositiveDouble, but it checks that only while the contour box is on; otherwise the
		// text may be anything.
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * 幅
	 * @return double
	 */
	double getWidthValue() {
		// The same rule applies as for the distance: the text is validated only when isContour is
		// true.
		return StringUtil.parseDouble(jTextFieldWidthValue.getText());
	}

	/**
	 * レコードタイプ・図形区分のチェック の場合true
	 * @return boolean
	 */
	boolean isRecordTypeCheck() {
		return jCheckBoxRecordTypeCheck.isSelected();
	}

	/**
	 * 分類コードとレコードタイプのCSV
	 * @return String
	 */
	String getRecordTypeCsv() {
		return jTextFieldRecordTypeCsv.getText();
	}

	/**
	 * レコードタイプ の場合true
	 * @return boolean
	 */
	boolean isRecordTypeRecord() {
		return jCheckBoxRecordTypeRecord.isSelected();
	}

	/**
	 * 図形区分 の場合true
	 * @return boolean
	 */
	boolean isRecordTypeFigure() {
		return jCheckBoxRecordTypeFigure.isSelected();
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
		// Writes the menu name first, then each section title followed by its values in dialog
		// order. Text fields are written as raw text, check boxes through SwingUtil.report, and
		// disabled inputs are included too.
		reportable.report(Reportable.REPORT, "[" + menuName + "]");
		reportable.report(Reportable.REPORT, titledBorder0.getTitle());
		reportable.report(Reportable.REPORT, " DMフォルダ = " + jTextFieldDmFolder.getText());
		reportable.report(Reportable.REPORT, titledBorder1.getTitle());
		SwingUtil.report(jCheckBoxAnnotation2, reportable);
		SwingUtil.report(jCheckBoxAnnotation3, reportable);
		reportable.report(Reportable.REPORT, " 注記の設定ファイル(CSV) = " + jTextFieldAnnotationCsv.getText());
		reportable.report(Reportable.REPORT, titledBorder2.getTitle());
		SwingUtil.report(jCheckBoxContour, reportable);
		reportable.report(Reportable.REPORT, " 道路・河川・家屋・法面などの分類コード(CSV) = " + jTextFieldCodeHidden.getText());
		reportable.report(Reportable.REPORT, " 距離 = " + jTextFieldDistance.getText());
		reportable.report(Reportable.REPORT, " 幅 = " + jTextFieldWidthValue.getText());
		reportable.report(Reportable.REPORT, titledBorder3.getTitle());
		SwingUtil.report(jCheckBoxRecordTypeCheck, reportable);
		reportable.report(Reportable.REPORT, " 分類コードとレコードタイプのCSV = " + jTextFieldRecordTypeCsv.getText());
		SwingUtil.report(jCheckBoxRecordTypeRecord, reportable);
		SwingUtil.report(jCheckBoxRecordTypeFigure, reportable);
		reportable.report(Reportable.REPORT, titledBorder4.getTitle());
		reportable.report(Reportable.REPORT, " CSV出力フォルダ = " + jTextFieldCsvFolder.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checking stops at the first failure, so the user sees only one warning at a time, in
		// field order.
		if (!SwingUtil.checkString(menuName, "DMフォルダ", jTextFieldDmFolder)) {
			return false;
		}
		// These conditions mirror updateEnabled: a field is required only while its controlling
		// box is on. For example, with both annotation boxes off, an empty annotation CSV passes.
		if ((jCheckBoxAnnotation2.isSelected() || jCheckBoxAnnotation3.isSelected()) && !SwingUtil.checkString(menuName, "注記の設定ファイル", jTextFieldAnnotationCsv)) {
			return false;
		}
		if (jCheckBoxContour.isSelected() && !SwingUtil.checkString(menuName, "分類コードのCSV", jTextFieldCodeHidden)) {
			return false;
		}
		// The distance and the width must pass checkPositiveDouble only while the contour box is
		// on. With it off, even an empty distance passes and getDistance is then given unchecked
		// text.
		if (jCheckBoxContour.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "距離", jTextFieldDistance)) {
			return false;
		}
		if (jCheckBoxContour.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "幅", jTextFieldWidthValue)) {
			return false;
		}
		// Only the CSV path is required here; the two sub-options are not checked, even if both
		// are off.
		if (jCheckBoxRecordTypeCheck.isSelected() && !SwingUtil.checkString(menuName, "レコードタイプのCSV", jTextFieldRecordTypeCsv)) {
			return false;
		}
		// The output folder is always required, whatever the check boxes say.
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
		// screen is 1920x1080. The translate gives (300, 200), which the clamps keep as it is.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// With the parent at (1700, 900) and the same sizes, the point becomes (1900, 1050) and is
		// clamped to (1520, 780). Negative results, and a dialog larger than the screen, are
		// pinned to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// The values are saved before isOK is set and before dispose, so only accepted input is
		// stored and the stored settings match what the caller then reads.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither saves nor validates, so edits made in this session are not written by
		// this path.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file comes back from the chooser, nothing is written; otherwise the values go to
		// the chosen file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the component values and, through updateIni's read path,
		// recomputes the enabled states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 道路・河川・家屋・法面などの分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @param reportable レポート出力先
	 * @return 選択された分類コードの数 (ファイルの指定がない場合0)
	 */
	int getCodeHidden(boolean[] selected, Reportable reportable) {
		String fileName = jTextFieldCodeHidden.getText();
		// An empty field returns 0 and leaves the caller's array untouched.
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		// Reading the file and marking the array are left to ElemSelectTable.readCsv, whose count
		// is returned unchanged. The text is read even when the contour box is off, so the caller
		// decides with isContour whether the result applies.
		return ElemSelectTable.readCsv(new File(fileName), selected, reportable);
	}
}
