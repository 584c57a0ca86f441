/*
 * Collects the options for checking point elements of a DM data set in a modal dialog: the target
 * classification codes, checks for duplicate positions and elevations, height tolerances against a
 * TIN or nearby lines and contours, and output settings. The constructor first builds the controls
 * in jbInit, then loads saved values through updateIni, then packs. The caller shows the dialog
 * and, after it closes, reads isOK and the getters. OK runs checkValid, writes the settings back
 * to the default settings file and sets isOK before disposing, while Cancel only clears isOK. The
 * per-code point counts given to the constructor or to initialize feed the ElemSelectDialog that
 * holds the code selection, and updateEnabled keeps dependent fields in step with their check
 * boxes.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 点要素チェック の ダイアログ
 */
class DMPointCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-classification-code point counts, kept so the code-selection dialog can be rebuilt from
	 * them; initialize replaces all three arrays.
	 */
	private int[] count2D;
	private int[] count3DUndef;
	private int[] count3DValid;
	private boolean isExtendDm;
	/**
	 * When false, updateEnabled disables the TIN height check box and checkValid skips its
	 * tolerance.
	 */
	private boolean isTin;
	private JFrame jFrame;

	/**
	 * Set true only by processButtonOk after validation and saving; cleared by initialize and by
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Recreated on every settings read in updateIni, so it is non-null after construction;
	 * getSelectedCodes and checkValid still treat null as no selection.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonCheckAll = new JRadioButton("すべての点");
	private final JRadioButton jRadioButtonCheckSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxListupPoint = new JCheckBox("点要素をリストアップする");
	private final JCheckBox jCheckBoxSameXY0 = new JCheckBox("同一XYの点要素");
	private final JCheckBox jCheckBoxDeleteSameXY0 = new JCheckBox("削除する");
	private final JCheckBox jCheckBoxSameXYZ = new JCheckBox("同一XYZの点要素");
	private final JCheckBox jCheckBoxDeleteSameXYZ = new JCheckBox("削除する");
	private final JCheckBox jCheckBoxCheckZeroElev = new JCheckBox("標高が0の点要素");
	private final JCheckBox jCheckBoxElevationOut = new JCheckBox("標高が範囲外の点要素");
	private final JTextField jTextFieldOutMin = new JTextField();
	private final JPanel jPanelOutMin = new JPanel();
	private final JLabel jLabelOutMin = new JLabel("最小 ");
	private final JPanel jPanelOutMinValue = new JPanel();
	private final JTextField jTextFieldOutMax = new JTextField();
	private final JPanel jPanelOutMax = new JPanel();
	private final JLabel jLabelOutMax = new JLabel("最大 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "高さ", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckDistTin = new JCheckBox("TINからの高さ");
	private final JTextField jTextFieldDistTin = new JTextField();
	private final JPanel jPanelDistTin = new JPanel();
	private final JLabel jLabelDistTin = new JLabel("許容値 ");
	private final JPanel jPanelDistTinValue = new JPanel();
	private final JCheckBox jCheckBoxAltitudeDiffAll = new JCheckBox("近傍の面・線との標高差");
	private final JTextField jTextFieldAltitudeDiffAll = new JTextField();
	private final JPanel jPanelAltitudeDiffAll = new JPanel();
	private final JLabel jLabelAltitudeDiffAll = new JLabel("許容値 ");
	private final JPanel jPanelAltitudeDiffAllValue = new JPanel();
	private final JCheckBox jCheckBoxAltitudeDiffContour = new JCheckBox("近傍の等高線との標高差");
	private final JTextField jTextFieldAltitudeDiffContour = new JTextField();
	private final JPanel jPanelAltitudeDiffContour = new JPanel();
	private final JLabel jLabelAltitudeDiffContour = new JLabel("許容値 ");
	private final JPanel jPanelAltitudeDiffContourValue = new JPanel();
	private final JCheckBox jCheckBoxAltitudeDiffContour2 = new JCheckBox("周囲の等高線との標高");
	private final JTextField jTextFieldAltitudeDiffContour2 = new JTextField();
	private final JPanel jPanelAltitudeDiffContour2 = new JPanel();
	private final JLabel jLabelAltitudeDiffContour2 = new JLabel("距離 ");
	private final JPanel jPanelAltitudeDiffContour2Value = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの2次元の点の数
	 * @param count3DUndef 分類コードごとの標高未定(Z=-999)の点の数
	 * @param count3DValid 分類コードごとの標高のある点の数
	 * @param isExtendDm 拡張DMの場合true
	 * @param isTin TINがある場合true (TINからの高さのチェックが選べる)
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMPointCheckDialog(String menuName, int[] count2D, int[] count3DUndef, int[] count3DValid, boolean isExtendDm, boolean isTin, File file, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3DUndef = count3DUndef;
		this.count3DValid = count3DValid;
		this.isExtendDm = isExtendDm;
		this.isTin = isTin;
		this.jFrame = jFrame;
		// Component setup must come before loading: jbInit sets default texts and selections,
		// which would otherwise overwrite the values just read.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values replace the defaults; a null file reads the
		// default settings file.
		updateIni(true, file);
		// pack runs last so the size reflects the fully built and loaded components.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible blocks the caller until OK or Cancel disposes the dialog, after
		// which the getters can be read.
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
				DialogHelp.processHelp("DMPointCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener re-derives every enabled state after any toggle, so no toggle needs
		// to know which controls depend on it.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonCheckAll.addActionListener(listenerEnabled);
		jRadioButtonCheckSelect.addActionListener(listenerEnabled);
		jCheckBoxListupPoint.addActionListener(listenerEnabled);
		jCheckBoxSameXY0.addActionListener(listenerEnabled);
		jCheckBoxDeleteSameXY0.addActionListener(listenerEnabled);
		jCheckBoxSameXYZ.addActionListener(listenerEnabled);
		jCheckBoxDeleteSameXYZ.addActionListener(listenerEnabled);
		jCheckBoxCheckZeroElev.addActionListener(listenerEnabled);
		jCheckBoxElevationOut.addActionListener(listenerEnabled);
		jCheckBoxCheckDistTin.addActionListener(listenerEnabled);
		jCheckBoxAltitudeDiffAll.addActionListener(listenerEnabled);
		jCheckBoxAltitudeDiffContour.addActionListener(listenerEnabled);
		jCheckBoxAltitudeDiffContour2.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// Two columns with as many rows as needed, so the four components added below form a 2x2
		// grid.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonCheckAll);
		jRadioButtonCheckAll.setSelected(true);
		buttonGroupCodesTarget.add(jRadioButtonCheckSelect);
		jPanelCodesTarget.add(jRadioButtonCheckAll);
		// Empty filler beside the first radio button, so the select button lines up with the
		// second radio button.
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonCheckSelect);
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		// These three checks start selected, but values read from settings in the constructor then
		// replace these defaults.
		jCheckBoxSameXY0.setSelected(true);
		jCheckBoxSameXYZ.setSelected(true);
		jCheckBoxCheckZeroElev.setSelected(true);
		jPanelOutMin.setLayout(new BorderLayout(0, 0));
		// The range check box shares its row with the minimum label and field; the maximum sits on
		// the next row, and both are enabled only while the box is checked.
		jPanelOutMin.add(jCheckBoxElevationOut, BorderLayout.WEST);
		jPanelOutMin.add(jLabelOutMin, BorderLayout.CENTER);
		jPanelOutMinValue.setLayout(new BorderLayout(0, 0));
		jPanelOutMinValue.add(jTextFieldOutMin, BorderLayout.CENTER);
		jPanelOutMin.add(jPanelOutMinValue, BorderLayout.EAST);
		jTextFieldOutMin.setColumns(8);
		jTextFieldOutMin.setText("0.0");
		jTextFieldOutMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOutMax.setLayout(new BorderLayout(0, 0));
		jPanelOutMax.add(jLabelOutMax, BorderLayout.WEST);
		jPanelOutMax.add(jTextFieldOutMax, BorderLayout.CENTER);
		jTextFieldOutMax.setText("4000.0");
		jTextFieldOutMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		// Eight rows, one per component added below; adding a row without raising this count makes
		// GridLayout add a second column.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxListupPoint);
		jPanelSection1.add(jCheckBoxSameXY0);
		jPanelSection1.add(jCheckBoxDeleteSameXY0);
		jPanelSection1.add(jCheckBoxSameXYZ);
		jPanelSection1.add(jCheckBoxDeleteSameXYZ);
		jPanelSection1.add(jCheckBoxCheckZeroElev);
		jPanelSection1.add(jPanelOutMin);
		jPanelSection1.add(jPanelOutMax);
		// Each height row puts its check box on the left, the label in the middle and the field
		// with its unit on the right; the same pattern repeats for the three rows after it.
		jPanelDistTin.setLayout(new BorderLayout(0, 0));
		jPanelDistTin.add(jCheckBoxCheckDistTin, BorderLayout.WEST);
		jPanelDistTin.add(jLabelDistTin, BorderLayout.CENTER);
		jPanelDistTinValue.setLayout(new BorderLayout(0, 0));
		jPanelDistTinValue.add(jTextFieldDistTin, BorderLayout.CENTER);
		jPanelDistTinValue.add(new JLabel(" m"), BorderLayout.EAST);
		jPanelDistTin.add(jPanelDistTinValue, BorderLayout.EAST);
		jTextFieldDistTin.setColumns(8);
		jTextFieldDistTin.setText("1.0");
		jTextFieldDistTin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeDiffAll.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffAll.add(jCheckBoxAltitudeDiffAll, BorderLayout.WEST);
		jPanelAltitudeDiffAll.add(jLabelAltitudeDiffAll, BorderLayout.CENTER);
		jPanelAltitudeDiffAllValue.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffAllValue.add(jTextFieldAltitudeDiffAll, BorderLayout.CENTER);
		jPanelAltitudeDiffAllValue.add(new JLabel(" m"), BorderLayout.EAST);
		jPanelAltitudeDiffAll.add(jPanelAltitudeDiffAllValue, BorderLayout.EAST);
		jTextFieldAltitudeDiffAll.setColumns(8);
		jTextFieldAltitudeDiffAll.setText("1.0");
		jTextFieldAltitudeDiffAll.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeDiffContour.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffContour.add(jCheckBoxAltitudeDiffContour, BorderLayout.WEST);
		jPanelAltitudeDiffContour.add(jLabelAltitudeDiffContour, BorderLayout.CENTER);
		jPanelAltitudeDiffContourValue.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffContourValue.add(jTextFieldAltitudeDiffContour, BorderLayout.CENTER);
		jPanelAltitudeDiffContourValue.add(new JLabel(" m"), BorderLayout.EAST);
		jPanelAltitudeDiffContour.add(jPanelAltitudeDiffContourValue, BorderLayout.EAST);
		jTextFieldAltitudeDiffContour.setColumns(8);
		jTextFieldAltitudeDiffContour.setText("1.0");
		jTextFieldAltitudeDiffContour.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeDiffContour2.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffContour2.add(jCheckBoxAltitudeDiffContour2, BorderLayout.WEST);
		jPanelAltitudeDiffContour2.add(jLabelAltitudeDiffContour2, BorderLayout.CENTER);
		jPanelAltitudeDiffContour2Value.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDiffContour2Value.add(jTextFieldAltitudeDiffContour2, BorderLayout.CENTER);
		jPanelAltitudeDiffContour2Value.add(new JLabel(" m"), BorderLayout.EAST);
		jPanelAltitudeDiffContour2.add(jPanelAltitudeDiffContour2Value, BorderLayout.EAST);
		jTextFieldAltitudeDiffContour2.setColumns(8);
		// The surrounding-contour row takes a distance, with a default of 50.0, while the
		// tolerances above default to 1.0.
		jTextFieldAltitudeDiffContour2.setText("50.0");
		jTextFieldAltitudeDiffContour2.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelDistTin);
		jPanelSection2.add(jPanelAltitudeDiffAll);
		jPanelSection2.add(jPanelAltitudeDiffContour);
		jPanelSection2.add(jPanelAltitudeDiffContour2);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// SwingUtil puts the chosen path into the text field, which is the only place it
				// is kept.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelSection3.add(jPanelOkListCsv);
		// Two equal-width columns: checks on the left, height and output on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching it, and the vertical glue then takes any extra height. The cap must follow
		// adding the section's children so that the preferred size is complete.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built on each call, so reads and writes share no state between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The file must be read before the per-control transfers below pull values from it.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call copies in the direction given by isRead, so reading and writing use the same
		// key list; a renamed key will not find values saved under the old name.
		dialogInit.updateIni(jRadioButtonCheckAll, "jRadioButtonCheckAll", isRead);
		dialogInit.updateIni(jRadioButtonCheckSelect, "jRadioButtonCheckSelect", isRead);
		dialogInit.updateIni(jCheckBoxListupPoint, "jCheckBoxListupPoint", isRead);
		dialogInit.updateIni(jCheckBoxSameXY0, "jCheckBoxSameXY0", isRead);
		dialogInit.updateIni(jCheckBoxDeleteSameXY0, "jCheckBoxDeleteSameXY0", isRead);
		dialogInit.updateIni(jCheckBoxSameXYZ, "jCheckBoxSameXYZ", isRead);
		dialogInit.updateIni(jCheckBoxDeleteSameXYZ, "jCheckBoxDeleteSameXYZ", isRead);
		dialogInit.updateIni(jCheckBoxCheckZeroElev, "jCheckBoxCheckZeroElev", isRead);
		dialogInit.updateIni(jCheckBoxElevationOut, "jCheckBoxElevationOut", isRead);
		dialogInit.updateIni(jTextFieldOutMin, "jTextFieldOutMin", isRead);
		dialogInit.updateIni(jTextFieldOutMax, "jTextFieldOutMax", isRead);
		dialogInit.updateIni(jCheckBoxCheckDistTin, "jCheckBoxCheckDistTin", isRead);
		dialogInit.updateIni(jTextFieldDistTin, "jTextFieldDistTin", isRead);
		dialogInit.updateIni(jCheckBoxAltitudeDiffAll, "jCheckBoxAltitudeDiffAll", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDiffAll, "jTextFieldAltitudeDiffAll", isRead);
		dialogInit.updateIni(jCheckBoxAltitudeDiffContour, "jCheckBoxAltitudeDiffContour", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDiffContour, "jTextFieldAltitudeDiffContour", isRead);
		dialogInit.updateIni(jCheckBoxAltitudeDiffContour2, "jCheckBoxAltitudeDiffContour2", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDiffContour2, "jTextFieldAltitudeDiffContour2", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// Reading rebuilds the code-selection dialog from the saved DMTarget codes and the current
		// counts, replacing any earlier instance along with its selection.
		if (isRead) {
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(4, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3DUndef, count3DValid, selectedTarget, isExtendDm);
			elemSelectDialogTarget.pack();
			// The shared action listener reacts to user clicks, not to values set in code, so
			// enabled states are refreshed explicitly after loading.
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// DMTarget is written only when at least one code is selected; with none, the key is
			// left out of what is saved.
			if (getSelectedCodes(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			// A null file saves to the default settings file, as OK does; otherwise the chosen
			// file is written, with messages going to the land report.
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
		// Each dependent control follows its check box, but disabling does not clear a selection,
		// so a disabled delete box keeps its state and its getter still reports it.
		jButtonSelectTarget.setEnabled(jRadioButtonCheckSelect.isSelected());
		jCheckBoxDeleteSameXY0.setEnabled(jCheckBoxSameXY0.isSelected());
		jCheckBoxDeleteSameXYZ.setEnabled(jCheckBoxSameXYZ.isSelected());
		jTextFieldOutMin.setEnabled(jCheckBoxElevationOut.isSelected());
		jLabelOutMin.setEnabled(jCheckBoxElevationOut.isSelected());
		jTextFieldOutMax.setEnabled(jCheckBoxElevationOut.isSelected());
		jLabelOutMax.setEnabled(jCheckBoxElevationOut.isSelected());
		// The TIN check box is disabled whenever there is no TIN, yet it may stay selected from
		// settings; checkValid skips its tolerance in that case.
		jCheckBoxCheckDistTin.setEnabled(isTin);
		jTextFieldDistTin.setEnabled(isTin && jCheckBoxCheckDistTin.isSelected());
		jLabelDistTin.setEnabled(isTin && jCheckBoxCheckDistTin.isSelected());
		jTextFieldAltitudeDiffAll.setEnabled(jCheckBoxAltitudeDiffAll.isSelected());
		jLabelAltitudeDiffAll.setEnabled(jCheckBoxAltitudeDiffAll.isSelected());
		jTextFieldAltitudeDiffContour.setEnabled(jCheckBoxAltitudeDiffContour.isSelected());
		jLabelAltitudeDiffContour.setEnabled(jCheckBoxAltitudeDiffContour.isSelected());
		jTextFieldAltitudeDiffContour2.setEnabled(jCheckBoxAltitudeDiffContour2.isSelected());
		jLabelAltitudeDiffContour2.setEnabled(jCheckBoxAltitudeDiffContour2.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの2次元の点の数
	 * @param count3DUndef 分類コードごとの標高未定(Z=-999)の点の数
	 * @param count3DValid 分類コードごとの標高のある点の数
	 * @param isExtendDm 拡張DMの場合true
	 * @param isTin TINがある場合true (TINからの高さのチェックが選べる)
	 */
	void initialize(int[] count2D, int[] count3DUndef, int[] count3DValid, boolean isExtendDm, boolean isTin) {
		// Prepares the dialog for reuse with new data: clears isOK and swaps in new counts and TIN
		// availability, but keeps all control values. The code-selection dialog picks up the new
		// counts only when processSelectTarget next rebuilds it.
		isOK = false;
		this.count2D = count2D;
		this.count3DUndef = count3DUndef;
		this.count3DValid = count3DValid;
		this.isExtendDm = isExtendDm;
		this.isTin = isTin;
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
	 * すべての点 の場合true
	 * @return boolean
	 */
	boolean isCheckAll() {
		return jRadioButtonCheckAll.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodes(boolean[] selected) {
		// Before any code-selection dialog exists, the result is 0 and the array is left
		// untouched.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 点要素をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupPoint() {
		return jCheckBoxListupPoint.isSelected();
	}

	/**
	 * 同一XYの点要素 の場合true
	 * @return boolean
	 */
	boolean isSameXY0() {
		return jCheckBoxSameXY0.isSelected();
	}

	/**
	 * 削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteSameXY0() {
		return jCheckBoxDeleteSameXY0.isSelected();
	}

	/**
	 * 同一XYZの点要素 の場合true
	 * @return boolean
	 */
	boolean isSameXYZ() {
		return jCheckBoxSameXYZ.isSelected();
	}

	/**
	 * 削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteSameXYZ() {
		return jCheckBoxDeleteSameXYZ.isSelected();
	}

	/**
	 * 標高が0の点要素 の場合true
	 * @return boolean
	 */
	boolean isCheckZeroElev() {
		return jCheckBoxCheckZeroElev.isSelected();
	}

	/**
	 * 標高が範囲外の点要素 の場合true
	 * @return boolean
	 */
	boolean isElevationOut() {
		return jCheckBoxElevationOut.isSelected();
	}

	/**
	 * 標高が範囲外の点要素 最小
	 * @return double
	 */
	double getOutMin() {
		// Parsed again on each call; checkValid validates this text only while the range check box
		// is selected.
		return StringUtil.parseDouble(jTextFieldOutMin.getText());
	}

	/**
	 * 最大
	 * @return double
	 */
	double getOutMax() {
		return StringUtil.parseDouble(jTextFieldOutMax.getText());
	}

	/**
	 * TINからの高さ の場合true
	 * @return boolean
	 */
	boolean isCheckDistTin() {
		return jCheckBoxCheckDistTin.isSelected();
	}

	/**
	 * TINからの高さ 許容値
	 * @return double
	 */
	double getDistTin() {
		// Validated as positive only when a TIN exists and the box is selected.
		return StringUtil.parseDouble(jTextFieldDistTin.getText());
	}

	/**
	 * 近傍の面・線との標高差 の場合true
	 * @return boolean
	 */
	boolean isAltitudeDiffAll() {
		return jCheckBoxAltitudeDiffAll.isSelected();
	}

	/**
	 * 近傍の面・線との標高差 許容値
	 * @return double
	 */
	double getAltitudeDiffAll() {
		// Validated as positive only while its check box is selected; the two contour values below
		// follow the same rule.
		return StringUtil.parseDouble(jTextFieldAltitudeDiffAll.getText());
	}

	/**
	 * 近傍の等高線との標高差 の場合true
	 * @return boolean
	 */
	boolean isAltitudeDiffContour() {
		return jCheckBoxAltitudeDiffContour.isSelected();
	}

	/**
	 * 近傍の等高線との標高差 許容値
	 * @return double
	 */
	double getAltitudeDiffContour() {
		return StringUtil.parseDouble(jTextFieldAltitudeDiffContour.getText());
	}

	/**
	 * 周囲の等高線との標高 の場合true
	 * @return boolean
	 */
	boolean isAltitudeDiffContour2() {
		return jCheckBoxAltitudeDiffContour2.isSelected();
	}

	/**
	 * 周囲の等高線との標高 距離
	 * @return double
	 */
	double getAltitudeDiffContour2() {
		return StringUtil.parseDouble(jTextFieldAltitudeDiffContour2.getText());
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, each showing its own warning. When selection by code
		// is chosen, a missing dialog or zero selected codes fails here.
		if (jRadioButtonCheckSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Minimum and maximum only need to parse as numbers, and only while the range check is on;
		// the tolerances and distance below must be positive.
		if (jCheckBoxElevationOut.isSelected() && !SwingUtil.checkDouble(menuName, "標高が範囲外の点要素 最小", jTextFieldOutMin)) {
			return false;
		}
		if (jCheckBoxElevationOut.isSelected() && !SwingUtil.checkDouble(menuName, "最大", jTextFieldOutMax)) {
			return false;
		}
		// Skipped without a TIN, because the check box is disabled then and the user could not
		// correct the field.
		if (isTin && jCheckBoxCheckDistTin.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "TINからの高さ 許容値", jTextFieldDistTin)) {
			return false;
		}
		if (jCheckBoxAltitudeDiffAll.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "近傍の面・線との標高差 許容値", jTextFieldAltitudeDiffAll)) {
			return false;
		}
		if (jCheckBoxAltitudeDiffContour.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "近傍の等高線との標高差 許容値", jTextFieldAltitudeDiffContour)) {
			return false;
		}
		if (jCheckBoxAltitudeDiffContour2.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "周囲の等高線との標高 距離", jTextFieldAltitudeDiffContour2)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// Carries over the current selection: codes are copied out, then the same dialog is
		// reinitialised with the current counts, so counts passed to initialize appear while
		// earlier choices remain.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			// Created here only if no settings read has built one yet.
			elemSelectDialogTarget = new ElemSelectDialog(4, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3DUndef, count3DValid, selected, isExtendDm);
		elemSelectDialogTarget.pack();

		// Centred over the land frame from appMediator, not over the jFrame passed to the
		// constructor.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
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
		// Centres over the parent, then clamps to the screen. For example, a parent at (100, 50)
		// sized 800x600 and a 400x300 dialog give (300, 200); on a 1024x768 screen this stays,
		// since 300 ≤ 624 and 200 ≤ 468.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.max is applied last, so a dialog wider or taller than the screen is pinned at 0 on
		// the left or top edge instead of going negative.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and leaves isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default settings file before isOK is set, so the next dialog built
		// starts from the accepted values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved to the default settings, though the control values remain in this
		// instance until the next read.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is written; saving here neither closes the dialog nor
		// sets isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading through updateIni also rebuilds the code-selection dialog and refreshes the
		// enabled states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
