/*
 * Modal settings dialog for the contour check, with about forty options grouped into eight titled
 * sections and laid out in three columns: elevation values, shape, hidden lines, TIN, other
 * elements, places a contour should pass, standardization and output. The constructor builds the
 * widgets in jbInit, then loads saved values and the stored class-code selection through
 * updateIni, then packs. A shared listener re-runs updateEnabled after every toggle so dependent
 * fields follow their parent control. OK runs checkValid, saves to the default settings and sets
 * isOK. The caller then reads the getters, which parse text fields on demand, and calls initialize
 * with the TIN flag and class-code counts before each showing.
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 等高線チェック の ダイアログ
 */
class DMContourCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-class-code element counts handed to the class-code selection dialog; replaced by
	 * initialize.
	 */
	private int[] classCodeCount;
	private boolean isExtendDm;
	private JFrame jFrame;
	/**
	 * Stays false until initialize sets it, so after construction the TIN options are disabled
	 * until a caller passes true.
	 */
	private boolean isTin;

	/**
	 * Result read through isOK(); only processButtonOk sets it true, after checkValid passes.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxContourDiffElev = new JCheckBox("同じ等高線で標高値が異なる");
	private final JCheckBox jCheckBoxContourFraction = new JCheckBox("標高値に端数がある");
	private final JCheckBox jCheckBoxContourPitch = new JCheckBox("標高値が等高線の間隔に合わない");
	private final JCheckBox jCheckBoxContourElevationCode = new JCheckBox("等高線の種類(分類コード)と標高値が合わない");
	private final JCheckBox jCheckBoxProcessDelete = new JCheckBox("合わない等高線を削除する");
	private final JCheckBox jCheckBoxContourZero = new JCheckBox("標高値が0の等高線");
	private final JCheckBox jCheckBoxContour999 = new JCheckBox("標高値が-999の等高線");
	private final JCheckBox jCheckBoxContourOut = new JCheckBox("標高値が範囲外");
	private final JTextField jTextFieldOutMin = new JTextField();
	private final JPanel jPanelOutMin = new JPanel();
	private final JLabel jLabelOutMin = new JLabel("最小 ");
	private final JPanel jPanelOutMinValue = new JPanel();
	private final JTextField jTextFieldOutMax = new JTextField();
	private final JPanel jPanelOutMax = new JPanel();
	private final JLabel jLabelOutMax = new JLabel("最大 ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "形状", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxContourBranch = new JCheckBox("分岐している等高線");
	private final ButtonGroup buttonGroupPrincipalCurve = new ButtonGroup();
	private final JPanel jPanelPrincipalCurve1 = new JPanel();
	private final JRadioButton jRadioButtonPrincipalCurveDefault = new JRadioButton("主曲線の間隔は地図情報レベルによる");
	private final JRadioButton jRadioButtonPrincipalCurve1meter = new JRadioButton("主曲線の間隔は1m");
	private final JCheckBox jCheckBoxTermDist = new JCheckBox("端点間の隙間");
	private final JTextField jTextFieldTermDistMin = new JTextField();
	private final JPanel jPanelTermDistMin = new JPanel();
	private final JLabel jLabelTermDistMin = new JLabel("最小 ");
	private final JPanel jPanelTermDistMinValue = new JPanel();
	private final JTextField jTextFieldTermDistMax = new JTextField();
	private final JPanel jPanelTermDistMax = new JPanel();
	private final JLabel jLabelTermDistMax = new JLabel("最大 ");
	private final JCheckBox jCheckBoxTermConnectNear = new JCheckBox("隙間の端点を接続する");
	private final JCheckBox jCheckBoxSkipAuxiliaryContour = new JCheckBox("補助曲線は対象外");
	private final JCheckBox jCheckBoxTermConnectSame = new JCheckBox("同じ分類コード・間断区分の等高線を端点で接続する");
	private final JCheckBox jCheckBoxAngle = new JCheckBox("鋭角に折れている");
	private final JTextField jTextFieldAngle = new JTextField();
	private final JPanel jPanelAngle = new JPanel();
	private final JLabel jLabelAngle = new JLabel("角度 ");
	private final JPanel jPanelAngleValue = new JPanel();
	private final JCheckBox jCheckBoxDiffElabtionAtTerminal = new JCheckBox("端点での標高値の差");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "陰線", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxHiddenDiff = new JCheckBox("陰線(間断区分)が異なる");
	private final JCheckBox jCheckBoxHiddenOff = new JCheckBox("他の要素と交わらない陰線");
	private final JCheckBox jCheckBoxHiddenAnnotation = new JCheckBox("注記も交わる要素とする");
	private final JCheckBox jCheckBoxHiddenClosed = new JCheckBox("閉じた等高線は対象外");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxContourDirectionTin = new JCheckBox("点列の方向をTINの高さで判断する");
	private final JCheckBox jCheckBoxContourReverse = new JCheckBox("逆向きの点列を反転する");
	private final JCheckBox jCheckBoxContourElevationTin = new JCheckBox("隣接する等高線の標高値をTINでチェックする");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "他の要素", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxOverlapCheck = new JCheckBox("他の要素と重複している");
	private final JCheckBox jCheckBoxOverlapSkipHidden = new JCheckBox("注記も対象とする");
	private final JCheckBox jCheckBoxSpaceCheck = new JCheckBox("端点と他の要素との隙間");
	private final JTextField jTextFieldSpaceMin = new JTextField();
	private final JPanel jPanelSpaceMin = new JPanel();
	private final JLabel jLabelSpaceMin = new JLabel("最小 ");
	private final JPanel jPanelSpaceMinValue = new JPanel();
	private final JTextField jTextFieldSpaceMax = new JTextField();
	private final JPanel jPanelSpaceMax = new JPanel();
	private final JLabel jLabelSpaceMax = new JLabel("最大 ");
	private final JCheckBox jCheckBoxSpaceSheet = new JCheckBox("図郭線も対象とする");
	private final JCheckBox jCheckBoxContourOnRoad = new JCheckBox("真幅道路上にある等高線");
	private final JCheckBox jCheckBoxRoadCreate = new JCheckBox("真幅道路の間に等高線(間断区分=1)を作成する");
	private final JTextField jTextFieldRoadDist = new JTextField();
	private final JPanel jPanelRoadDist = new JPanel();
	private final JLabel jLabelRoadDist = new JLabel("最大長 ");
	private final JPanel jPanelRoadDistValue = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "等高線が通るべきところ", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxNoContour = new JCheckBox("等高線が通るべきところに等高線がない");
	private final JTextField jTextFieldNoContourTolerance = new JTextField();
	private final JPanel jPanelNoContourTolerance = new JPanel();
	private final JLabel jLabelNoContourTolerance = new JLabel("許容値 ");
	/**
	 * Holds the class-code selection for the no-contour check. It is replaced by a new instance on
	 * every settings read, created on demand by processSelectNoContour if still null, and read by
	 * getSelectedCode and checkValid.
	 */
	private ElemSelectDialog elemSelectDialogNoContour;
	private final JButton jButtonSelectNoContour = new JButton("選択...");
	private final JPanel jPanelCodesNoContour = new JPanel();
	private final ButtonGroup buttonGroupCodesNoContour = new ButtonGroup();
	private final JRadioButton jRadioButtonNoContourAll = new JRadioButton("すべての要素");
	private final JRadioButton jRadioButtonNoContourSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection6 = new JPanel();
	private final TitledBorder titledBorder6 = new TitledBorder(null, "標準化", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOpenDmi = new JTextField();
	private final JButton jButtonOpenDmi = new JButton("選択...");
	private final JPanel jPanelOpenDmi = new JPanel();
	private final JLabel jLabelOpenDmi = new JLabel("インデックスファイル(.dmi) (空白可) ");
	private final JPanel jPanelSection7 = new JPanel();
	private final TitledBorder titledBorder7 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JCheckBox jCheckBoxSort = new JCheckBox("結果をソートする");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCount 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMContourCheckDialog(String menuName, int[] classCodeCount, boolean isExtendDm, File file, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.classCodeCount = classCodeCount;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		// classCodeCount and isExtendDm are stored before updateIni runs, because its read path
		// uses them to build the class-code selection dialog. jbInit sets the defaults that
		// updateIni then overrides, and pack comes last so the size fits the loaded content. An
		// exception from jbInit is only printed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it.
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
				// The help topic is picked by this literal key, independent of the class name.
				DialogHelp.processHelp("DMContourCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener is shared by every checkbox and radio button, so any click recomputes all
		// enable states. A new control that gates others must be registered here as well, or its
		// dependents will not change until some other control is clicked.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxContourDiffElev.addActionListener(listenerEnabled);
		jCheckBoxContourFraction.addActionListener(listenerEnabled);
		jCheckBoxContourPitch.addActionListener(listenerEnabled);
		jCheckBoxContourElevationCode.addActionListener(listenerEnabled);
		jCheckBoxProcessDelete.addActionListener(listenerEnabled);
		jCheckBoxContourZero.addActionListener(listenerEnabled);
		jCheckBoxContour999.addActionListener(listenerEnabled);
		jCheckBoxContourOut.addActionListener(listenerEnabled);
		jCheckBoxContourBranch.addActionListener(listenerEnabled);
		jRadioButtonPrincipalCurveDefault.addActionListener(listenerEnabled);
		jRadioButtonPrincipalCurve1meter.addActionListener(listenerEnabled);
		jCheckBoxTermDist.addActionListener(listenerEnabled);
		jCheckBoxTermConnectNear.addActionListener(listenerEnabled);
		jCheckBoxSkipAuxiliaryContour.addActionListener(listenerEnabled);
		jCheckBoxTermConnectSame.addActionListener(listenerEnabled);
		jCheckBoxAngle.addActionListener(listenerEnabled);
		jCheckBoxDiffElabtionAtTerminal.addActionListener(listenerEnabled);
		jCheckBoxHiddenDiff.addActionListener(listenerEnabled);
		jCheckBoxHiddenOff.addActionListener(listenerEnabled);
		jCheckBoxHiddenAnnotation.addActionListener(listenerEnabled);
		jCheckBoxHiddenClosed.addActionListener(listenerEnabled);
		jCheckBoxContourDirectionTin.addActionListener(listenerEnabled);
		jCheckBoxContourReverse.addActionListener(listenerEnabled);
		jCheckBoxContourElevationTin.addActionListener(listenerEnabled);
		jCheckBoxOverlapCheck.addActionListener(listenerEnabled);
		jCheckBoxOverlapSkipHidden.addActionListener(listenerEnabled);
		jCheckBoxSpaceCheck.addActionListener(listenerEnabled);
		jCheckBoxSpaceSheet.addActionListener(listenerEnabled);
		jCheckBoxContourOnRoad.addActionListener(listenerEnabled);
		jCheckBoxRoadCreate.addActionListener(listenerEnabled);
		jCheckBoxNoContour.addActionListener(listenerEnabled);
		jRadioButtonNoContourAll.addActionListener(listenerEnabled);
		jRadioButtonNoContourSelect.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		jCheckBoxSort.addActionListener(listenerEnabled);
		// Defaults set in jbInit stay in effect only until updateIni reads stored values over
		// them.
		jCheckBoxContourDiffElev.setSelected(true);
		jCheckBoxContourFraction.setSelected(true);
		jCheckBoxContourPitch.setSelected(true);
		jCheckBoxContourElevationCode.setSelected(true);
		jCheckBoxContourZero.setSelected(true);
		jCheckBoxContour999.setSelected(true);
		// The elevation range is split over two grid rows. The first holds the checkbox, the Min
		// label and an 8-column field placed in EAST; the second holds the Max label and a field
		// that stretches in CENTER. The same pattern is used for the gap and space ranges.
		jPanelOutMin.setLayout(new BorderLayout(0, 0));
		jPanelOutMin.add(jCheckBoxContourOut, BorderLayout.WEST);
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
		jPanelSection0.setBorder(titledBorder0);
		// Nine rows for the nine components added below. With a fixed row count, GridLayout adds a
		// column instead of a row if a tenth is added, so this number must change with the list.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jCheckBoxContourDiffElev);
		jPanelSection0.add(jCheckBoxContourFraction);
		jPanelSection0.add(jCheckBoxContourPitch);
		jPanelSection0.add(jCheckBoxContourElevationCode);
		jPanelSection0.add(jCheckBoxProcessDelete);
		jPanelSection0.add(jCheckBoxContourZero);
		jPanelSection0.add(jCheckBoxContour999);
		jPanelSection0.add(jPanelOutMin);
		jPanelSection0.add(jPanelOutMax);
		jCheckBoxContourBranch.setSelected(true);
		// Zero rows lets the grid grow one row per radio button. Both buttons join
		// buttonGroupPrincipalCurve, so selecting one deselects the other; the map-level option
		// starts selected.
		jPanelPrincipalCurve1.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupPrincipalCurve.add(jRadioButtonPrincipalCurveDefault);
		jPanelPrincipalCurve1.add(jRadioButtonPrincipalCurveDefault);
		jRadioButtonPrincipalCurveDefault.setSelected(true);
		buttonGroupPrincipalCurve.add(jRadioButtonPrincipalCurve1meter);
		jPanelPrincipalCurve1.add(jRadioButtonPrincipalCurve1meter);
		jPanelTermDistMin.setLayout(new BorderLayout(0, 0));
		jPanelTermDistMin.add(jCheckBoxTermDist, BorderLayout.WEST);
		jPanelTermDistMin.add(jLabelTermDistMin, BorderLayout.CENTER);
		jPanelTermDistMinValue.setLayout(new BorderLayout(0, 0));
		jPanelTermDistMinValue.add(jTextFieldTermDistMin, BorderLayout.CENTER);
		jPanelTermDistMin.add(jPanelTermDistMinValue, BorderLayout.EAST);
		jTextFieldTermDistMin.setColumns(8);
		jTextFieldTermDistMin.setText("0.0");
		jTextFieldTermDistMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTermDistMax.setLayout(new BorderLayout(0, 0));
		jPanelTermDistMax.add(jLabelTermDistMax, BorderLayout.WEST);
		jPanelTermDistMax.add(jTextFieldTermDistMax, BorderLayout.CENTER);
		jPanelTermDistMax.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldTermDistMax.setText("1.0");
		jTextFieldTermDistMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAngle.setLayout(new BorderLayout(0, 0));
		jPanelAngle.add(jCheckBoxAngle, BorderLayout.WEST);
		jPanelAngle.add(jLabelAngle, BorderLayout.CENTER);
		jPanelAngleValue.setLayout(new BorderLayout(0, 0));
		jPanelAngleValue.add(jTextFieldAngle, BorderLayout.CENTER);
		jPanelAngleValue.add(new JLabel(" 度以下"), BorderLayout.EAST);
		jPanelAngle.add(jPanelAngleValue, BorderLayout.EAST);
		jTextFieldAngle.setColumns(8);
		jTextFieldAngle.setText("30.0");
		jTextFieldAngle.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxDiffElabtionAtTerminal.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		// Nine rows matching the nine components added to the shape section.
		jPanelSection1.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection1.add(jCheckBoxContourBranch);
		jPanelSection1.add(jPanelPrincipalCurve1);
		jPanelSection1.add(jPanelTermDistMin);
		jPanelSection1.add(jPanelTermDistMax);
		jPanelSection1.add(jCheckBoxTermConnectNear);
		jPanelSection1.add(jCheckBoxSkipAuxiliaryContour);
		jPanelSection1.add(jCheckBoxTermConnectSame);
		jPanelSection1.add(jPanelAngle);
		jPanelSection1.add(jCheckBoxDiffElabtionAtTerminal);
		jCheckBoxHiddenDiff.setSelected(true);
		jCheckBoxHiddenOff.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxHiddenDiff);
		jPanelSection2.add(jCheckBoxHiddenOff);
		jPanelSection2.add(jCheckBoxHiddenAnnotation);
		jPanelSection2.add(jCheckBoxHiddenClosed);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jCheckBoxContourDirectionTin);
		jPanelSection3.add(jCheckBoxContourReverse);
		jPanelSection3.add(jCheckBoxContourElevationTin);
		jCheckBoxOverlapCheck.setSelected(true);
		jPanelSpaceMin.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMin.add(jCheckBoxSpaceCheck, BorderLayout.WEST);
		jPanelSpaceMin.add(jLabelSpaceMin, BorderLayout.CENTER);
		jPanelSpaceMinValue.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMinValue.add(jTextFieldSpaceMin, BorderLayout.CENTER);
		jPanelSpaceMin.add(jPanelSpaceMinValue, BorderLayout.EAST);
		jTextFieldSpaceMin.setColumns(8);
		jTextFieldSpaceMin.setText("0.0");
		jTextFieldSpaceMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSpaceMax.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMax.add(jLabelSpaceMax, BorderLayout.WEST);
		jPanelSpaceMax.add(jTextFieldSpaceMax, BorderLayout.CENTER);
		jPanelSpaceMax.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldSpaceMax.setText("1.0");
		jTextFieldSpaceMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxContourOnRoad.setSelected(true);
		jPanelRoadDist.setLayout(new BorderLayout(0, 0));
		jPanelRoadDist.add(jCheckBoxRoadCreate, BorderLayout.WEST);
		jPanelRoadDist.add(jLabelRoadDist, BorderLayout.CENTER);
		jPanelRoadDistValue.setLayout(new BorderLayout(0, 0));
		jPanelRoadDistValue.add(jTextFieldRoadDist, BorderLayout.CENTER);
		jPanelRoadDistValue.add(new JLabel(" m"), BorderLayout.EAST);
		jPanelRoadDist.add(jPanelRoadDistValue, BorderLayout.EAST);
		jTextFieldRoadDist.setColumns(8);
		jTextFieldRoadDist.setText("30.0");
		jTextFieldRoadDist.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection4.add(jCheckBoxOverlapCheck);
		jPanelSection4.add(jCheckBoxOverlapSkipHidden);
		jPanelSection4.add(jPanelSpaceMin);
		jPanelSection4.add(jPanelSpaceMax);
		jPanelSection4.add(jCheckBoxSpaceSheet);
		jPanelSection4.add(jCheckBoxContourOnRoad);
		jPanelSection4.add(jPanelRoadDist);
		jPanelNoContourTolerance.setLayout(new BorderLayout(0, 0));
		jPanelNoContourTolerance.add(jLabelNoContourTolerance, BorderLayout.WEST);
		jPanelNoContourTolerance.add(jTextFieldNoContourTolerance, BorderLayout.CENTER);
		jPanelNoContourTolerance.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldNoContourTolerance.setText("0.5");
		jTextFieldNoContourTolerance.setHorizontalAlignment(SwingConstants.RIGHT);
		// Two columns. The empty JPanel fills the cell beside the all-elements button so the
		// Select button lands next to the class-code radio button.
		jPanelCodesNoContour.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesNoContour.add(jRadioButtonNoContourAll);
		jRadioButtonNoContourAll.setSelected(true);
		buttonGroupCodesNoContour.add(jRadioButtonNoContourSelect);
		jPanelCodesNoContour.add(jRadioButtonNoContourAll);
		jPanelCodesNoContour.add(new JPanel());
		jPanelCodesNoContour.add(jRadioButtonNoContourSelect);
		jPanelCodesNoContour.add(jButtonSelectNoContour);
		// Opens the class-code list. updateEnabled enables this button only when the no-contour
		// check and the class-code radio button are both selected.
		jButtonSelectNoContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectNoContour();
			}
		});
		jPanelSection5.setBorder(titledBorder5);
		jPanelSection5.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection5.add(jCheckBoxNoContour);
		jPanelSection5.add(jPanelNoContourTolerance);
		jPanelSection5.add(jPanelCodesNoContour);
		jPanelOpenDmi.setLayout(new BorderLayout(0, 0));
		jPanelOpenDmi.add(jLabelOpenDmi, BorderLayout.WEST);
		jPanelOpenDmi.add(jTextFieldOpenDmi, BorderLayout.CENTER);
		jPanelOpenDmi.add(jButtonOpenDmi, BorderLayout.EAST);
		// The chooser writes the picked path into the text field. An empty field is allowed and is
		// returned unchanged by getOpenDmi.
		jButtonOpenDmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenDmi, appMediator.getLandFrame());
			}
		});
		jPanelSection6.setBorder(titledBorder6);
		jPanelSection6.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection6.add(jPanelOpenDmi);
		jCheckBoxSort.setSelected(true);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// The picked CSV path goes into the text field, and getOkListCsv returns that text
		// unchanged.
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection7.setBorder(titledBorder7);
		jPanelSection7.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection7.add(jCheckBoxReport);
		jPanelSection7.add(jCheckBoxSort);
		jPanelSection7.add(jPanelOkListCsv);
		// Three equal columns, each a vertical BoxLayout. Its sections are capped at their
		// preferred height and followed by glue, so sections keep their natural height and spare
		// space collects at the bottom.
		jPanelCenter.setLayout(new GridLayout(1, 3, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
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
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		JPanel jPanelColumn2 = new JPanel();
		jPanelColumn2.setLayout(new BoxLayout(jPanelColumn2, BoxLayout.Y_AXIS));
		jPanelSection5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection5.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection5);
		jPanelSection6.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection6.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection6);
		jPanelSection7.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection7.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection7);
		jPanelColumn2.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading loads the file before touching any component; writing pushes every component
		// first and saves last, so the phases must keep this order. A null file targets the
		// default settings; otherwise the chosen path is used and the land report is passed along.
		// Each component uses the same key string for reading and writing.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxContourDiffElev, "jCheckBoxContourDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxContourFraction, "jCheckBoxContourFraction", isRead);
		dialogInit.updateIni(jCheckBoxContourPitch, "jCheckBoxContourPitch", isRead);
		dialogInit.updateIni(jCheckBoxContourElevationCode, "jCheckBoxContourElevationCode", isRead);
		dialogInit.updateIni(jCheckBoxProcessDelete, "jCheckBoxProcessDelete", isRead);
		dialogInit.updateIni(jCheckBoxContourZero, "jCheckBoxContourZero", isRead);
		dialogInit.updateIni(jCheckBoxContour999, "jCheckBoxContour999", isRead);
		dialogInit.updateIni(jCheckBoxContourOut, "jCheckBoxContourOut", isRead);
		dialogInit.updateIni(jTextFieldOutMin, "jTextFieldOutMin", isRead);
		dialogInit.updateIni(jTextFieldOutMax, "jTextFieldOutMax", isRead);
		dialogInit.updateIni(jCheckBoxContourBranch, "jCheckBoxContourBranch", isRead);
		dialogInit.updateIni(jRadioButtonPrincipalCurveDefault, "jRadioButtonPrincipalCurveDefault", isRead);
		dialogInit.updateIni(jRadioButtonPrincipalCurve1meter, "jRadioButtonPrincipalCurve1meter", isRead);
		dialogInit.updateIni(jCheckBoxTermDist, "jCheckBoxTermDist", isRead);
		dialogInit.updateIni(jTextFieldTermDistMin, "jTextFieldTermDistMin", isRead);
		dialogInit.updateIni(jTextFieldTermDistMax, "jTextFieldTermDistMax", isRead);
		dialogInit.updateIni(jCheckBoxTermConnectNear, "jCheckBoxTermConnectNear", isRead);
		dialogInit.updateIni(jCheckBoxSkipAuxiliaryContour, "jCheckBoxSkipAuxiliaryContour", isRead);
		dialogInit.updateIni(jCheckBoxTermConnectSame, "jCheckBoxTermConnectSame", isRead);
		dialogInit.updateIni(jCheckBoxAngle, "jCheckBoxAngle", isRead);
		dialogInit.updateIni(jTextFieldAngle, "jTextFieldAngle", isRead);
		dialogInit.updateIni(jCheckBoxDiffElabtionAtTerminal, "jCheckBoxDiffElabtionAtTerminal", isRead);
		dialogInit.updateIni(jCheckBoxHiddenDiff, "jCheckBoxHiddenDiff", isRead);
		dialogInit.updateIni(jCheckBoxHiddenOff, "jCheckBoxHiddenOff", isRead);
		dialogInit.updateIni(jCheckBoxHiddenAnnotation, "jCheckBoxHiddenAnnotation", isRead);
		dialogInit.updateIni(jCheckBoxHiddenClosed, "jCheckBoxHiddenClosed", isRead);
		dialogInit.updateIni(jCheckBoxContourDirectionTin, "jCheckBoxContourDirectionTin", isRead);
		dialogInit.updateIni(jCheckBoxContourReverse, "jCheckBoxContourReverse", isRead);
		dialogInit.updateIni(jCheckBoxContourElevationTin, "jCheckBoxContourElevationTin", isRead);
		dialogInit.updateIni(jCheckBoxOverlapCheck, "jCheckBoxOverlapCheck", isRead);
		dialogInit.updateIni(jCheckBoxOverlapSkipHidden, "jCheckBoxOverlapSkipHidden", isRead);
		dialogInit.updateIni(jCheckBoxSpaceCheck, "jCheckBoxSpaceCheck", isRead);
		dialogInit.updateIni(jTextFieldSpaceMin, "jTextFieldSpaceMin", isRead);
		dialogInit.updateIni(jTextFieldSpaceMax, "jTextFieldSpaceMax", isRead);
		dialogInit.updateIni(jCheckBoxSpaceSheet, "jCheckBoxSpaceSheet", isRead);
		dialogInit.updateIni(jCheckBoxContourOnRoad, "jCheckBoxContourOnRoad", isRead);
		dialogInit.updateIni(jCheckBoxRoadCreate, "jCheckBoxRoadCreate", isRead);
		dialogInit.updateIni(jTextFieldRoadDist, "jTextFieldRoadDist", isRead);
		dialogInit.updateIni(jCheckBoxNoContour, "jCheckBoxNoContour", isRead);
		dialogInit.updateIni(jTextFieldNoContourTolerance, "jTextFieldNoContourTolerance", isRead);
		dialogInit.updateIni(jRadioButtonNoContourAll, "jRadioButtonNoContourAll", isRead);
		dialogInit.updateIni(jRadioButtonNoContourSelect, "jRadioButtonNoContourSelect", isRead);
		dialogInit.updateIni(jTextFieldOpenDmi, "jTextFieldOpenDmi", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The no-contour class codes are kept as a boolean array indexed by class code, sized
			// 10000 as in every other place that builds one. Each read builds a fresh
			// ElemSelectDialog from that array and the current classCodeCount, discarding any
			// selection made earlier in this dialog.
			boolean[] selectedNoContour = new boolean[10000];
			dialogInit.updateIni(selectedNoContour, "DMNoContour", true);
			elemSelectDialogNoContour = new ElemSelectDialog(0, getTitle());
			elemSelectDialogNoContour.initialize(classCodeCount, null, selectedNoContour, isExtendDm);
			elemSelectDialogNoContour.pack();
			updateEnabled();
		} else {
			boolean[] selectedNoContour = new boolean[10000];
			// When getSelectedCode returns 0, as it does while no selection dialog exists, the
			// DMNoContour entry is not passed to dialogInit at all. Example: with class codes 12
			// and 34 chosen, slots 12 and 34 are true and a positive count lets the array be
			// written.
			if (getSelectedCode(selectedNoContour) > 0) {
				dialogInit.updateIni(selectedNoContour, "DMNoContour", false);
			}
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
		// Each dependent control is enabled from its parent's current state, so the method can
		// safely run after any change or load. Some gates need two conditions: with on-road
		// checked and road creation unchecked, the road-length field stays disabled. The TIN
		// options follow isTin, and reversing also needs direction-by-TIN. Disabling only greys a
		// control; its selection and text are kept, and the getters still return them.
		jCheckBoxProcessDelete.setEnabled(jCheckBoxContourElevationCode.isSelected());
		jTextFieldOutMin.setEnabled(jCheckBoxContourOut.isSelected());
		jLabelOutMin.setEnabled(jCheckBoxContourOut.isSelected());
		jTextFieldOutMax.setEnabled(jCheckBoxContourOut.isSelected());
		jLabelOutMax.setEnabled(jCheckBoxContourOut.isSelected());
		jTextFieldTermDistMin.setEnabled(jCheckBoxTermDist.isSelected());
		jLabelTermDistMin.setEnabled(jCheckBoxTermDist.isSelected());
		jTextFieldTermDistMax.setEnabled(jCheckBoxTermDist.isSelected());
		jLabelTermDistMax.setEnabled(jCheckBoxTermDist.isSelected());
		jCheckBoxTermConnectNear.setEnabled(jCheckBoxTermDist.isSelected());
		jCheckBoxSkipAuxiliaryContour.setEnabled(jCheckBoxTermDist.isSelected());
		jTextFieldAngle.setEnabled(jCheckBoxAngle.isSelected());
		jLabelAngle.setEnabled(jCheckBoxAngle.isSelected());
		jCheckBoxHiddenAnnotation.setEnabled(jCheckBoxHiddenOff.isSelected());
		jCheckBoxHiddenClosed.setEnabled(jCheckBoxHiddenOff.isSelected());
		jCheckBoxContourDirectionTin.setEnabled(isTin);
		jCheckBoxContourReverse.setEnabled(isTin && jCheckBoxContourDirectionTin.isSelected());
		jCheckBoxContourElevationTin.setEnabled(isTin);
		jCheckBoxOverlapSkipHidden.setEnabled(jCheckBoxOverlapCheck.isSelected());
		jTextFieldSpaceMin.setEnabled(jCheckBoxSpaceCheck.isSelected());
		jLabelSpaceMin.setEnabled(jCheckBoxSpaceCheck.isSelected());
		jTextFieldSpaceMax.setEnabled(jCheckBoxSpaceCheck.isSelected());
		jLabelSpaceMax.setEnabled(jCheckBoxSpaceCheck.isSelected());
		jCheckBoxSpaceSheet.setEnabled(jCheckBoxSpaceCheck.isSelected());
		jCheckBoxRoadCreate.setEnabled(jCheckBoxContourOnRoad.isSelected());
		jTextFieldRoadDist.setEnabled(jCheckBoxContourOnRoad.isSelected() && jCheckBoxRoadCreate.isSelected());
		jLabelRoadDist.setEnabled(jCheckBoxContourOnRoad.isSelected() && jCheckBoxRoadCreate.isSelected());
		jTextFieldNoContourTolerance.setEnabled(jCheckBoxNoContour.isSelected());
		jLabelNoContourTolerance.setEnabled(jCheckBoxNoContour.isSelected());
		jButtonSelectNoContour.setEnabled(jRadioButtonNoContourSelect.isSelected() && jCheckBoxNoContour.isSelected());
		jRadioButtonNoContourAll.setEnabled(jCheckBoxNoContour.isSelected());
		jRadioButtonNoContourSelect.setEnabled(jCheckBoxNoContour.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param isTin TINがある場合true (TINを使うチェックが選べる)
	 * @param classCodeCount 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(boolean isTin, int[] classCodeCount, boolean isExtendDm) {
		// Resets isOK so a new showing must be confirmed again. The TIN flag and class-code counts
		// are replaced for updateEnabled and processSelectNoContour. updateEnabled runs last so
		// the TIN checkboxes reflect the new flag.
		isOK = false;
		this.isTin = isTin;
		this.classCodeCount = classCodeCount;
		this.isExtendDm = isExtendDm;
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
	 * 同じ等高線で標高値が異なる の場合true
	 * @return boolean
	 */
	boolean isContourDiffElev() {
		return jCheckBoxContourDiffElev.isSelected();
	}

	/**
	 * 標高値に端数がある の場合true
	 * @return boolean
	 */
	boolean isContourFraction() {
		return jCheckBoxContourFraction.isSelected();
	}

	/**
	 * 標高値が等高線の間隔に合わない の場合true
	 * @return boolean
	 */
	boolean isContourPitch() {
		return jCheckBoxContourPitch.isSelected();
	}

	/**
	 * 等高線の種類(分類コード)と標高値が合わない の場合true
	 * @return boolean
	 */
	boolean isContourElevationCode() {
		return jCheckBoxContourElevationCode.isSelected();
	}

	/**
	 * 合わない等高線を削除する の場合true
	 * @return boolean
	 */
	boolean isProcessDelete() {
		return jCheckBoxProcessDelete.isSelected();
	}

	/**
	 * 標高値が0の等高線 の場合true
	 * @return boolean
	 */
	boolean isContourZero() {
		return jCheckBoxContourZero.isSelected();
	}

	/**
	 * 標高値が-999の等高線 の場合true
	 * @return boolean
	 */
	boolean isContour999() {
		return jCheckBoxContour999.isSelected();
	}

	/**
	 * 標高値が範囲外 の場合true
	 * @return boolean
	 */
	boolean isContourOut() {
		return jCheckBoxContourOut.isSelected();
	}

	/**
	 * 標高値が範囲外 最小
	 * @return double
	 */
	double getOutMin() {
		// Parsed from the current text on every call. checkValid checks this field only while the
		// range check is on, so callers should read it only when isContourOut is true. The same
		// holds for getOutMax.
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
	 * 分岐している等高線 の場合true
	 * @return boolean
	 */
	boolean isContourBranch() {
		return jCheckBoxContourBranch.isSelected();
	}

	/**
	 * 主曲線の間隔は地図情報レベルによる の場合true
	 * @return boolean
	 */
	boolean isPrincipalCurveDefault() {
		// This radio button shares a group with the 1 m option, so normally only one of the two
		// getters returns true.
		return jRadioButtonPrincipalCurveDefault.isSelected();
	}

	/**
	 * 主曲線の間隔は1m の場合true
	 * @return boolean
	 */
	boolean isPrincipalCurve1meter() {
		return jRadioButtonPrincipalCurve1meter.isSelected();
	}

	/**
	 * 端点間の隙間 の場合true
	 * @return boolean
	 */
	boolean isTermDist() {
		return jCheckBoxTermDist.isSelected();
	}

	/**
	 * 端点間の隙間 最小
	 * @return double
	 */
	double getTermDistMin() {
		// Lower end of the endpoint gap range. checkValid accepts any number checkDouble allows
		// here but puts the maximum through checkPositiveDouble, and checks both only while
		// isTermDist is true.
		return StringUtil.parseDouble(jTextFieldTermDistMin.getText());
	}

	/**
	 * 最大
	 * @return double
	 */
	double getTermDistMax() {
		return StringUtil.parseDouble(jTextFieldTermDistMax.getText());
	}

	/**
	 * 隙間の端点を接続する の場合true
	 * @return boolean
	 */
	boolean isTermConnectNear() {
		return jCheckBoxTermConnectNear.isSelected();
	}

	/**
	 * 補助曲線は対象外 の場合true
	 * @return boolean
	 */
	boolean isSkipAuxiliaryContour() {
		return jCheckBoxSkipAuxiliaryContour.isSelected();
	}

	/**
	 * 同じ分類コード・間断区分の等高線を端点で接続する の場合true
	 * @return boolean
	 */
	boolean isTermConnectSame() {
		return jCheckBoxTermConnectSame.isSelected();
	}

	/**
	 * 鋭角に折れている の場合true
	 * @return boolean
	 */
	boolean isAngle() {
		return jCheckBoxAngle.isSelected();
	}

	/**
	 * 鋭角に折れている 角度
	 * @return double
	 */
	double getAngle() {
		// Validated by checkPositiveDouble only when isAngle is true; the label beside the field
		// marks the value as degrees or below.
		return StringUtil.parseDouble(jTextFieldAngle.getText());
	}

	/**
	 * 端点での標高値の差 の場合true
	 * @return boolean
	 */
	boolean isDiffElabtionAtTerminal() {
		return jCheckBoxDiffElabtionAtTerminal.isSelected();
	}

	/**
	 * 陰線(間断区分)が異なる の場合true
	 * @return boolean
	 */
	boolean isHiddenDiff() {
		return jCheckBoxHiddenDiff.isSelected();
	}

	/**
	 * 他の要素と交わらない陰線 の場合true
	 * @return boolean
	 */
	boolean isHiddenOff() {
		return jCheckBoxHiddenOff.isSelected();
	}

	/**
	 * 注記も交わる要素とする の場合true
	 * @return boolean
	 */
	boolean isHiddenAnnotation() {
		return jCheckBoxHiddenAnnotation.isSelected();
	}

	/**
	 * 閉じた等高線は対象外 の場合true
	 * @return boolean
	 */
	boolean isHiddenClosed() {
		return jCheckBoxHiddenClosed.isSelected();
	}

	/**
	 * 点列の方向をTINの高さで判断する の場合true
	 * @return boolean
	 */
	boolean isContourDirectionTin() {
		return jCheckBoxContourDirectionTin.isSelected();
	}

	/**
	 * 逆向きの点列を反転する の場合true
	 * @return boolean
	 */
	boolean isContourReverse() {
		return jCheckBoxContourReverse.isSelected();
	}

	/**
	 * 隣接する等高線の標高値をTINでチェックする の場合true
	 * @return boolean
	 */
	boolean isContourElevationTin() {
		return jCheckBoxContourElevationTin.isSelected();
	}

	/**
	 * 他の要素と重複している の場合true
	 * @return boolean
	 */
	boolean isOverlapCheck() {
		return jCheckBoxOverlapCheck.isSelected();
	}

	/**
	 * 注記も対象とする の場合true
	 * @return boolean
	 */
	boolean isOverlapSkipHidden() {
		return jCheckBoxOverlapSkipHidden.isSelected();
	}

	/**
	 * 端点と他の要素との隙間 の場合true
	 * @return boolean
	 */
	boolean isSpaceCheck() {
		return jCheckBoxSpaceCheck.isSelected();
	}

	/**
	 * 端点と他の要素との隙間 最小
	 * @return double
	 */
	double getSpaceMin() {
		// Lower end of the endpoint-to-element gap. It is checked with checkDouble, while
		// getSpaceMax is checked with checkPositiveDouble, and both only while isSpaceCheck is
		// true.
		return StringUtil.parseDouble(jTextFieldSpaceMin.getText());
	}

	/**
	 * 最大
	 * @return double
	 */
	double getSpaceMax() {
		return StringUtil.parseDouble(jTextFieldSpaceMax.getText());
	}

	/**
	 * 図郭線も対象とする の場合true
	 * @return boolean
	 */
	boolean isSpaceSheet() {
		return jCheckBoxSpaceSheet.isSelected();
	}

	/**
	 * 真幅道路上にある等高線 の場合true
	 * @return boolean
	 */
	boolean isContourOnRoad() {
		return jCheckBoxContourOnRoad.isSelected();
	}

	/**
	 * 真幅道路の間に等高線(間断区分=1)を作成する の場合true
	 * @return boolean
	 */
	boolean isRoadCreate() {
		return jCheckBoxRoadCreate.isSelected();
	}

	/**
	 * 真幅道路の間に等高線(間断区分=1)を作成する 最大長
	 * @return double
	 */
	double getRoadDist() {
		// Validated only when both the on-road check and road creation are selected, the same pair
		// that enables the field; the unit label is metres.
		return StringUtil.parseDouble(jTextFieldRoadDist.getText());
	}

	/**
	 * 等高線が通るべきところに等高線がない の場合true
	 * @return boolean
	 */
	boolean isNoContour() {
		return jCheckBoxNoContour.isSelected();
	}

	/**
	 * 許容値
	 * @return double
	 */
	double getNoContourTolerance() {
		// Validated by checkPositiveDouble only while isNoContour is true; the unit label is
		// metres.
		return StringUtil.parseDouble(jTextFieldNoContourTolerance.getText());
	}

	/**
	 * すべての要素 の場合true
	 * @return boolean
	 */
	boolean isNoContourAll() {
		return jRadioButtonNoContourAll.isSelected();
	}

	/**
	 * 等高線が通るべきところ の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode(boolean[] selected) {
		// Without a selection dialog the array is left untouched and 0 is returned; otherwise the
		// dialog fills it. The array is indexed by class code, so callers pass one sized 10000 as
		// the rest of this class does.
		if (elemSelectDialogNoContour == null) {
			return 0;
		}
		return elemSelectDialogNoContour.getSelectedCode(selected);
	}

	/**
	 * インデックスファイル(.dmi) (空白可)
	 * @return String
	 */
	String getOpenDmi() {
		return jTextFieldOpenDmi.getText();
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 結果をソートする の場合true
	 * @return boolean
	 */
	boolean isSort() {
		return jCheckBoxSort.isSelected();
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
		// The checks run in a fixed order and stop at the first failure, so one OK press shows at
		// most one warning. Each field is checked only when the option that enables it is
		// selected, matching updateEnabled. Minimum fields go through checkDouble, while maximums,
		// angle, road length and tolerance go through checkPositiveDouble.
		if (jCheckBoxContourOut.isSelected() && !SwingUtil.checkDouble(menuName, "標高値が範囲外 最小", jTextFieldOutMin)) {
			return false;
		}
		if (jCheckBoxContourOut.isSelected() && !SwingUtil.checkDouble(menuName, "最大", jTextFieldOutMax)) {
			return false;
		}
		if (jCheckBoxTermDist.isSelected() && !SwingUtil.checkDouble(menuName, "端点間の隙間 最小", jTextFieldTermDistMin)) {
			return false;
		}
		if (jCheckBoxTermDist.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "最大", jTextFieldTermDistMax)) {
			return false;
		}
		if (jCheckBoxAngle.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "鋭角に折れている 角度", jTextFieldAngle)) {
			return false;
		}
		if (jCheckBoxSpaceCheck.isSelected() && !SwingUtil.checkDouble(menuName, "端点と他の要素との隙間 最小", jTextFieldSpaceMin)) {
			return false;
		}
		if (jCheckBoxSpaceCheck.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "最大", jTextFieldSpaceMax)) {
			return false;
		}
		if (jCheckBoxContourOnRoad.isSelected() && jCheckBoxRoadCreate.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "真幅道路の間に等高線(間断区分=1)を作成する 最大長", jTextFieldRoadDist)) {
			return false;
		}
		if (jCheckBoxNoContour.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "許容値", jTextFieldNoContourTolerance)) {
			return false;
		}
		// Choosing by class code needs a selection dialog with at least one chosen code. If the
		// dialog was never created, or its count is 0, the warning is shown and OK is blocked.
		if (jCheckBoxNoContour.isSelected() && jRadioButtonNoContourSelect.isSelected() && (elemSelectDialogNoContour == null || elemSelectDialogNoContour.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectNoContour() {
		// The current selection is copied into a fresh array before initialize rebuilds the list,
		// so choices survive even if classCodeCount has changed since the last showing. With no
		// dialog yet, the array stays all false and a new dialog is created. The list is then
		// packed, centred on the land frame and shown.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogNoContour != null) {
			elemSelectDialogNoContour.getSelectedCode(selected);
		} else {
			elemSelectDialogNoContour = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogNoContour.initialize(classCodeCount, null, selected, isExtendDm);
		elemSelectDialogNoContour.pack();

		elemSelectDialogNoContour.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogNoContour.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so it must be called after pack. Example: a parent at
		// (0, 0) sized 1200x800 and a 1000x700 dialog give (100, 50). On a 1366x768 screen, y
		// stays min(50, 68) = 50. A dialog 900 pixels high gives a limit of -132, which Math.max
		// raises to 0.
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
		// On a validation failure the warning has already been shown and the dialog stays open.
		// Otherwise values, including the class-code selection, are saved to the default settings
		// before isOK is set and the dialog disposed.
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
		// Nothing is saved. Edits stay in this instance's components, including the selection
		// dialog, until the next settings read replaces them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When the chooser returns null nothing is written. Otherwise all values and the
		// class-code selection go to that file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// When the chooser returns null nothing changes. Otherwise the loaded values replace the
		// components, and the selection dialog is rebuilt from the file's class codes.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
