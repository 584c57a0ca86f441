/*
 * Swing dialog that collects the options for building a TIN (triangulated surface) from 3D map
 * elements and keeps them between sessions. The constructor builds the controls in jbInit, then
 * updateIni(true, null) restores saved settings, creates the class-code selector and runs
 * updateEnabled. A caller then runs initialize, shows the dialog and, once isOK is true, reads the
 * choices through the getters. The OK button validates the values with checkValues, saves them
 * with updateIni(false, null) and disposes the dialog. Most listeners only call updateEnabled, and
 * several getters report a choice only while its control is enabled, so that method decides what
 * callers see.
 */
package ixdefen.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class TINCreateDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Length of the per-class-code flag arrays passed to getSelectedCode and DialogInit, so class
	 * codes 0 to 9999 can be used directly as indexes.
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	/**
	 * Set to true by initialize; nothing in this class resets it.
	 */
	private boolean initDone = false;

	/**
	 * True only after OK passed checkValues and the settings were saved; initialize and the cancel
	 * button reset it to false.
	 */
	private boolean isOK;

	/**
	 * Element counts handed to the class-code selector; initialize replaces them, and the select
	 * button passes the current array on.
	 */
	private int[] count3D;
	private boolean isExtendDm;

	/**
	 * Class-code selector that holds the "select by class code" choice. It stays null until the
	 * first settings read, and each read replaces it with a new instance built from the loaded
	 * flags.
	 */
	private ElemSelectDialog elemSelectDialog;

	/**
	 * Sheet names that fill jComboBoxSheet; replaced by initialize.
	 */
	private String[] nameItems;
	/**
	 * getSelectedFiles returns null while this is null.
	 */
	private ListSelectionDialog nameListDialog;
	private JFrame jFrame;

	private AppMediator appMediator;

	private final JComboBox jComboBoxSheet = new JComboBox();
	private final JCheckBox useSegmentCheckBox = new JCheckBox();
	private final JCheckBox doFlatApproxCheckBox = new JCheckBox();
	private final JCheckBox doFlatRidgeCheckBox = new JCheckBox();
	private final JCheckBox doVerticalCheckBox = new JCheckBox();
	private final JCheckBox jCheckBoxShortSegment = new JCheckBox();
	private final JCheckBox jCheckBoxConcave = new JCheckBox();
	private final JCheckBox jCheckBoxAroundSheet = new JCheckBox();
	private final JCheckBox jCheckBoxListupOn = new JCheckBox();
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox();
	private final JCheckBox jCheckBoxCoastlineOutskirts = new JCheckBox();
	private final JCheckBox jCheckBoxSaveOne = new JCheckBox();

	private final JRadioButton jRadioButtonObjectAll = new JRadioButton();
	private final JRadioButton jRadioButtonObjectBridge = new JRadioButton();
	private final JRadioButton jRadioButtonObjectContour = new JRadioButton();
	private final JRadioButton jRadioButtonObjectSelect = new JRadioButton();
	private final JRadioButton jRadioButtonSheetWhole = new JRadioButton();
	private final JRadioButton jRadioButtonSheetLT = new JRadioButton();
	private final JRadioButton jRadioButtonSheetRT = new JRadioButton();
	private final JRadioButton jRadioButtonSheetLB = new JRadioButton();
	private final JRadioButton jRadioButtonSheetRB = new JRadioButton();
	private final JRadioButton jRadioButtonSheetOne = new JRadioButton();
	private final JRadioButton jRadioButtonSaveAll = new JRadioButton();

	private final JPanel panelMain = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton okButton = new JButton();
	private final JButton cancelButton = new JButton();
	private final JButton jButtonSelectCode = new JButton();
	private final ButtonGroup buttonGroupObject = new ButtonGroup();
	private final JTextField jTextFieldShortSegment = new JTextField();
	private final JLabel jLabelShortSegment = new JLabel();
	private final JLabel jLabelSheet = new JLabel();
	private final JTextField jTextFieldSheet = new JTextField();
	private final ButtonGroup buttonGroupSheetArea = new ButtonGroup();
	private final JPanel jPanelShortSegment = new JPanel();
	private final BorderLayout bl_jPanelShortSegment = new BorderLayout();
	private final JPanel jPanelListupOn = new JPanel();
	private final BorderLayout bl_jPanelListupOn = new BorderLayout();
	private final JPanel jPanelUseSegment = new JPanel();
	private final BorderLayout bl_jPanelUseSegment = new BorderLayout();
	private final JPanel jPanelApproxi = new JPanel();
	private final BorderLayout bl_jPanelApproxi = new BorderLayout();
	private final JPanel jPanelVertical = new JPanel();
	private final BorderLayout bl_jPanelVertical = new BorderLayout();
	private final JPanel jPanelConcave = new JPanel();
	private final BorderLayout bl_jPanelConcave = new BorderLayout();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final ButtonGroup buttonGroupSheetFile = new ButtonGroup();
	private final GridBagLayout gridBagLayout6 = new GridBagLayout();
	private final JCheckBox jCheckBoxValidNext = new JCheckBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelNorth = new JPanel();
	private final JLabel jLabelNorth = new JLabel("分類コード=9999の面(E1)・線(E2)はTINの境界線として処理します");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterCenterNorth = new JPanel();
	private final JPanel jPanelRow00 = new JPanel();
	private final JPanel jPanelRow01 = new JPanel();
	private final JPanel jPanelSheet00 = new JPanel();
	private final JPanel jPanelRadioOne = new JPanel();
	private final JPanel jPanelCenterCenterCenter = new JPanel();
	private final JLabel jLabelSpace_1_0 = new JLabel("");
	private final JLabel jLabelSpace_1_1 = new JLabel("");
	private final JLabel jLabelSpace_1_2 = new JLabel("");
	private final JLabel jLabelSpace_1_3 = new JLabel("");
	private final JLabel jLabelSpace_1_4 = new JLabel("");
	private final JPanel jPanelCenterCenterSouth = new JPanel();
	private final JPanel jPanelSaveAll = new JPanel();
	private final JPanel jPanelValidNext = new JPanel();
	private final JPanel jPanelDecimalPlace = new JPanel();
	/**
	 * The two decimal-place radios share buttonGroupDecimalPlace and are enabled only while "save
	 * all sheets" is the active choice.
	 */
	private final JRadioButton jCheckBoxDecimalPlaceDefault = new JRadioButton("小数点以下2桁目(3桁目が0)");
	private final JRadioButton jCheckBoxDecimalPlaceThree = new JRadioButton("小数点以下3桁まで");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JLabel jLabelSpace3_1 = new JLabel("");

	public TINCreateDialog(int[] count3D, boolean isExtendDm, JFrame jframe,
			String dlgName, boolean modal, AppMediator mediator) {
		super(jframe, dlgName, modal);

		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jframe;
		this.appMediator = mediator;

		// A failure while building the layout is only printed, and construction goes on to restore
		// settings on whatever controls were set up.
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Must run after jbInit: it copies saved values into the finished controls, builds
		// elemSelectDialog and then fixes the enabled states.
		updateIni(true, null);
		// When the option key type is 12, the single-sheet and whole-sheet radios are forced on
		// over the restored settings. setSelected fires no ActionEvent, so the enabled states that
		// updateIni computed are not recomputed here.
		switch (AppOpt.getOptKeyType()) {
		case 12:
			jRadioButtonSheetOne.setSelected(true);
			jRadioButtonSheetWhole.setSelected(true);
			break;
		}
	}

	/**
	 * Creates every control, sets its default state and wires its listener, then nests the panels.
	 * Defaults: segment edges on, no triangles in concave parts on, hidden contours ignored,
	 * coastline as outer edge on, bridge exclusion selected, long segment at 10.0 m, sheet offset
	 * at 200.0 m, single sheet and whole sheet selected, two decimal places. Saved settings read
	 * later override these.
	 */
	private void jbInit() throws Exception {
		panelMain.setLayout(borderLayout1);
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setText("キャンセル");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		doFlatRidgeCheckBox.setText("水平な三角形を少なくする(尾根と谷)");
		doFlatRidgeCheckBox
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doFlatRidgeCheckBox_actionPerformed(e);
					}
				});
		useSegmentCheckBox.setSelected(true);
		useSegmentCheckBox.setText("地図データの線分を三角形の辺にする");
		useSegmentCheckBox
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						useSegmentCheckBox_actionPerformed(e);
					}
				});
		doVerticalCheckBox.setText("垂直な面がある");
		jRadioButtonObjectSelect.setText("分類コードで指定");
		jRadioButtonObjectSelect
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonObjectSelect_actionPerformed(e);
					}
				});
		jRadioButtonObjectAll.setText("すべての３次元要素(面線点)");
		jRadioButtonObjectAll
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonObjectAll_actionPerformed(e);
					}
				});
		// Starts disabled because the "by class code" radio is not the default; updateEnabled ties
		// it to that radio.
		jButtonSelectCode.setEnabled(false);
		jButtonSelectCode.setText("選択...");
		jButtonSelectCode
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonSelectCode_actionPerformed(e);
					}
				});
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(gridBagLayout6);
		jRadioButtonObjectContour.setText("等高線と基準点のみ");
		jRadioButtonObjectContour
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonObjectContour_actionPerformed(e);
					}
				});
		// Depends on both the segment-edge box and the ridge box; updateEnabled turns it on only
		// when both are checked.
		doFlatApproxCheckBox.setEnabled(false);
		doFlatApproxCheckBox.setText("水平な三角形を少なくする(内挿外挿)");
		jRadioButtonObjectBridge
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonObjectBridge_actionPerformed(e);
					}
				});
		jRadioButtonObjectBridge.setText("道路橋(2203)以外の３次元要素(面線点)");
		jRadioButtonObjectBridge.setSelected(true);
		jCheckBoxShortSegment.setText("長い線分に点を挿入する");
		jCheckBoxShortSegment
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jCheckBoxShortSegment_actionPerformed(e);
					}
				});
		// Editable only while jCheckBoxShortSegment is checked. Its value is validated only in
		// that case.
		jTextFieldShortSegment.setEnabled(false);
		jTextFieldShortSegment.setText("10.0");
		jTextFieldShortSegment.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelShortSegment.setText("m以上");
		jCheckBoxConcave.setToolTipText("");
		jCheckBoxConcave.setSelected(true);
		jCheckBoxConcave.setText("地図領域の凹部に三角形を作らない");
		jCheckBoxListupOn.setText("TIN上にのってない要素をリストアップ");
		// The four quadrant radios, the combo box and the whole-sheet radio start disabled; they
		// come on only when the sheet box is checked and the single-sheet radio is selected.
		jRadioButtonSheetLT.setEnabled(false);
		jRadioButtonSheetLT.setText("左上");
		jRadioButtonSheetLT
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSheetLT_actionPerformed(e);
					}
				});
		jRadioButtonSheetRT.setEnabled(false);
		jRadioButtonSheetRT.setText("右上");
		jRadioButtonSheetRT
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSheetRT_actionPerformed(e);
					}
				});
		jRadioButtonSheetLB.setEnabled(false);
		jRadioButtonSheetLB.setText("左下");
		jRadioButtonSheetLB
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSheetLB_actionPerformed(e);
					}
				});
		jRadioButtonSheetRB.setEnabled(false);
		jRadioButtonSheetRB.setText("右下");
		jRadioButtonSheetRB
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSheetRB_actionPerformed(e);
					}
				});
		jComboBoxSheet.setEnabled(false);
		// The quoted value 1 is the break class of a hidden contour line that is left out when
		// this box is checked.
		jCheckBoxIgnoreHiddenContour.setSelected(true);
		jCheckBoxIgnoreHiddenContour.setText("等高線の陰線(間断区分=1)は対象外");
		jPanelShortSegment.setLayout(bl_jPanelShortSegment);
		jPanelListupOn.setBorder(BorderFactory.createEtchedBorder());
		jPanelListupOn.setLayout(bl_jPanelListupOn);
		jPanelUseSegment.setLayout(bl_jPanelUseSegment);
		jPanelApproxi.setBorder(BorderFactory.createEtchedBorder());
		jPanelApproxi.setLayout(bl_jPanelApproxi);
		jPanelVertical.setBorder(BorderFactory.createEtchedBorder());
		jPanelVertical.setLayout(bl_jPanelVertical);
		jPanelConcave.setLayout(bl_jPanelConcave);
		jCheckBoxSaveOne.setEnabled(false);
		jCheckBoxSaveOne.setText("ファイルに保存する");
		jRadioButtonSheetOne.setEnabled(false);
		jRadioButtonSheetOne.setSelected(true);
		jRadioButtonSheetOne.setText("１図郭");
		jRadioButtonSheetOne
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSheetOne_actionPerformed(e);
					}
				});
		jRadioButtonSaveAll.setEnabled(false);
		jRadioButtonSaveAll
				.setText("全図郭(すべての図郭についてファイルに保存する)");
		jRadioButtonSaveAll
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonSaveAll_actionPerformed(e);
					}
				});
		jCheckBoxValidNext.setEnabled(false);
		jCheckBoxValidNext.setText("隣接する図郭が開かれている場合のみ保存する");
		jCheckBoxCoastlineOutskirts.setSelected(true);
		jCheckBoxCoastlineOutskirts
				.setText("海岸線(5106)と標高値が全て0.0の河川(5101)をTINの外周線とする");
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		// Four groups make each choice exclusive: element scope (four radios), sheet area (four
		// quadrants plus whole sheet, added further down), sheet output (one sheet or all sheets)
		// and decimal places.
		buttonGroupObject.add(jRadioButtonObjectAll);
		buttonGroupObject.add(jRadioButtonObjectSelect);
		buttonGroupObject.add(jRadioButtonObjectContour);
		buttonGroupObject.add(jRadioButtonObjectBridge);
		buttonGroupSheetArea.add(jRadioButtonSheetRT);
		buttonGroupSheetArea.add(jRadioButtonSheetLT);
		buttonGroupSheetArea.add(jRadioButtonSheetLB);
		buttonGroupSheetArea.add(jRadioButtonSheetRB);
		buttonGroupSheetFile.add(jRadioButtonSheetOne);
		buttonGroupSheetFile.add(jRadioButtonSaveAll);

		jPanelVertical.add(doVerticalCheckBox, BorderLayout.WEST);
		jPanelConcave.add(jCheckBoxConcave, BorderLayout.WEST);
		jPanelUseSegment.add(useSegmentCheckBox, BorderLayout.WEST);
		// The approximation box sits in CENTER and the ridge box in WEST, so both share one row
		// with the ridge option first.
		jPanelApproxi.add(doFlatApproxCheckBox,
				BorderLayout.CENTER);
		jPanelApproxi.add(doFlatRidgeCheckBox, BorderLayout.WEST);
		jPanelListupOn.add(jCheckBoxListupOn, BorderLayout.WEST);
		jPanelShortSegment.add(jCheckBoxShortSegment, BorderLayout.WEST);
		jPanelShortSegment.add(jTextFieldShortSegment, BorderLayout.CENTER);
		jPanelShortSegment.add(jLabelShortSegment, BorderLayout.EAST);
		jPanelSouth.add(okButton, null);
		jPanelSouth.add(cancelButton, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this class's simple name.
				DialogHelp.processHelp(TINCreateDialog.class.getSimpleName());
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelNorth.add(jLabelNorth);
		panelMain.add(jPanelSouth, BorderLayout.SOUTH);
		panelMain.add(jPanelNorth, BorderLayout.NORTH);
		// The main panel fills the content pane (weights 1.0) with internal padding of 8 by 5
		// pixels.
		this.getContentPane().add(
				panelMain,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 8, 5));
		panelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// Four rows of two cells: each scope radio is paired with an empty label, except the
		// class-code radio, which is paired with its select button.
		jPanelCenterNorth.setLayout(new GridLayout(4, 2, 0, 0));
		jPanelCenterNorth.add(jRadioButtonObjectAll);
		jPanelCenterNorth.add(jLabelSpace0);
		jPanelCenterNorth.add(jRadioButtonObjectBridge);
		jPanelCenterNorth.add(jLabelSpace1);
		jPanelCenterNorth.add(jRadioButtonObjectContour);
		jPanelCenterNorth.add(jLabelSpace2);
		jPanelCenterNorth.add(jRadioButtonObjectSelect);
		jPanelCenterNorth.add(jButtonSelectCode);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenterCenter.add(jPanelCenterCenterNorth, BorderLayout.NORTH);
		// Twelve rows, matching the twelve components added below, from the hidden-contour row
		// down to the single-sheet row.
		jPanelCenterCenterNorth.setLayout(new GridLayout(12, 0, 0, 0));
		jPanelCenterCenterNorth.add(jPanelRow00);
		jPanelRow00.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelRow00.add(jCheckBoxIgnoreHiddenContour);
		jPanelCenterCenterNorth.add(jPanelRow01);
		jPanelRow01.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelRow01.add(jCheckBoxCoastlineOutskirts);
		jPanelCenterCenterNorth.add(jLabelSpace3_1);
		jPanelCenterCenterNorth.add(jPanelUseSegment);
		jPanelCenterCenterNorth.add(jPanelConcave);
		jPanelCenterCenterNorth.add(jPanelShortSegment);
		jPanelCenterCenterNorth.add(jPanelApproxi);
		jPanelCenterCenterNorth.add(jPanelVertical);
		jPanelCenterCenterNorth.add(jPanelListupOn);
		jPanelCenterCenterNorth.add(jLabelSpace3);
		jCheckBoxAroundSheet.setText("図郭を指定");
		jCheckBoxAroundSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxAroundSheet_actionPerformed(e);
			}
		});
		jLabelSheet.setEnabled(false);
		jLabelSheet.setText("オフセット(m)");
		jTextFieldSheet.setEnabled(false);
		jTextFieldSheet.setMinimumSize(new Dimension(50, 21));
		jTextFieldSheet.setPreferredSize(new Dimension(50, 21));
		jTextFieldSheet.setText("200.0");
		jTextFieldSheet.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCenterCenterNorth.add(jPanelSheet00);
		// Four columns hold three components, so the last cell stays empty.
		jPanelSheet00.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelSheet00.add(jCheckBoxAroundSheet);
		jPanelSheet00.add(jLabelSheet);
		jPanelSheet00.add(jTextFieldSheet);
		jPanelCenterCenterNorth.add(jPanelRadioOne);
		jPanelRadioOne.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelRadioOne.add(jRadioButtonSheetOne);
		jPanelRadioOne.add(jComboBoxSheet);
		jPanelCenterCenterCenter.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jPanelCenterCenter.add(jPanelCenterCenterCenter, BorderLayout.CENTER);
		// Four rows of three cells: the whole-sheet radio on top, then the left and right quadrant
		// pairs under it, each row led by a spacer, and the save-to-file box in the last row.
		jPanelCenterCenterCenter.setLayout(new GridLayout(4, 3, 0, 0));
		jPanelCenterCenterCenter.add(jLabelSpace_1_0);
		jRadioButtonSheetWhole.setEnabled(false);
		jRadioButtonSheetWhole.setSelected(true);
		jRadioButtonSheetWhole.setText("図郭全体");
		jRadioButtonSheetWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonSheetWhole_actionPerformed(e);
			}
		});
		this.buttonGroupSheetArea.add(jRadioButtonSheetWhole);
		jPanelCenterCenterCenter.add(jRadioButtonSheetWhole);
		jPanelCenterCenterCenter.add(jLabelSpace_1_1);
		jPanelCenterCenterCenter.add(jLabelSpace_1_2);
		jPanelCenterCenterCenter.add(jRadioButtonSheetLT);
		jPanelCenterCenterCenter.add(jRadioButtonSheetRT);
		jPanelCenterCenterCenter.add(jLabelSpace_1_3);
		jPanelCenterCenterCenter.add(jRadioButtonSheetLB);
		jPanelCenterCenterCenter.add(jRadioButtonSheetRB);
		jPanelCenterCenterCenter.add(jLabelSpace_1_4);
		jPanelCenterCenterCenter.add(jCheckBoxSaveOne);
		jPanelCenterCenter.add(jPanelCenterCenterSouth, BorderLayout.SOUTH);
		// Three rows for the all-sheets radio, the neighbour-sheet condition and the decimal-place
		// choice.
		jPanelCenterCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelSaveAll.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelSaveAll.add(jRadioButtonSaveAll);
		jPanelCenterCenterSouth.add(jPanelSaveAll);
		jPanelCenterCenterSouth.add(jPanelValidNext);
		jPanelValidNext.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelValidNext.add(jCheckBoxValidNext);
		jPanelDecimalPlace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "図郭線で分割された三角形のXY座標の小数点以下の有効数字(地図情報レベル2500以上)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterCenterSouth.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupDecimalPlace.add(jCheckBoxDecimalPlaceDefault);
		jCheckBoxDecimalPlaceDefault.setSelected(true);
		jPanelDecimalPlace.add(jCheckBoxDecimalPlaceDefault);
		this.buttonGroupDecimalPlace.add(jCheckBoxDecimalPlaceThree);
		jPanelDecimalPlace.add(jCheckBoxDecimalPlaceThree);
	}

	/**
	 * Moves every setting between the controls and a DialogInit keyed by the dialog title, in the
	 * direction given by read. A null iniFile means the default settings store; a file chosen by
	 * the user is read or written together with the land report from the mediator.
	 */
	private void updateIni(boolean read, File iniFile) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (read) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of controls serves both directions, so a control added to the dialog must
		// be added here to be saved and restored.
		dialogInit.updateIni(useSegmentCheckBox, read);
		dialogInit.updateIni(doFlatApproxCheckBox, read);
		dialogInit.updateIni(doFlatRidgeCheckBox, read);
		dialogInit.updateIni(doVerticalCheckBox, read);
		dialogInit.updateIni(jCheckBoxShortSegment, read);
		dialogInit.updateIni(jCheckBoxConcave, read);
		dialogInit.updateIni(jCheckBoxAroundSheet, read);
		dialogInit.updateIni(jCheckBoxListupOn, read);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, read);
		dialogInit.updateIni(jCheckBoxCoastlineOutskirts, read);
		dialogInit.updateIni(jCheckBoxSaveOne, read);
		dialogInit.updateIni(jRadioButtonObjectAll, read);
		dialogInit.updateIni(jRadioButtonObjectBridge, read);
		dialogInit.updateIni(jRadioButtonObjectContour, read);
		dialogInit.updateIni(jRadioButtonObjectSelect, read);
		dialogInit.updateIni(jRadioButtonSheetWhole, read);
		dialogInit.updateIni(jRadioButtonSheetLT, read);
		dialogInit.updateIni(jRadioButtonSheetRT, read);
		dialogInit.updateIni(jRadioButtonSheetLB, read);
		dialogInit.updateIni(jRadioButtonSheetRB, read);
		dialogInit.updateIni(jRadioButtonSheetOne, read);
		dialogInit.updateIni(jRadioButtonSaveAll, read);
		dialogInit.updateIni(jCheckBoxValidNext, read);
		// The text fields pass their label text as the second argument, and the decimal radios
		// pass fixed names.
		dialogInit.updateIni(jTextFieldShortSegment, jLabelShortSegment.getText(), read);
		dialogInit.updateIni(jCheckBoxDecimalPlaceDefault, "jCheckBoxDecimalPlaceDefault", read);
		dialogInit.updateIni(jCheckBoxDecimalPlaceThree, "jCheckBoxDecimalPlaceThree", read);
		dialogInit.updateIni(jTextFieldSheet, jLabelSheet.getText(), read);
		// Writing: the selected class codes are gathered into a flag array indexed by code and
		// stored under "DM" only when getSelectedCode returns more than 0. It returns 0 when no
		// selector exists.
		if (!read) {
			// 書き込み時
			boolean[] isSaveCode = new boolean[CLASS_CODE_COUNT];
			if (getSelectedCode(isSaveCode) > 0) {
				dialogInit.updateIni(isSaveCode, "DM", read);
			}
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 読み込み時
			boolean[] isSaveCode = new boolean[CLASS_CODE_COUNT];
			dialogInit.updateIni(isSaveCode, "DM", true);
			elemSelectDialog = new ElemSelectDialog(2, getTitle());
			elemSelectDialog.initialize(null, count3D, isSaveCode, isExtendDm);
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);

			// 編集不可・可
			updateEnabled();
		}
	}

	/**
	 * Derives every enabled state from the current selections, in dependency order. Example: with
	 * the sheet box checked, the single-sheet radio and the whole-sheet radio selected, the combo
	 * box, the quadrants and the save-to-file box are enabled, while the neighbour condition and
	 * the decimal radios are disabled. Selecting "all sheets" instead reverses that.
	 */
	private void updateEnabled() {
		jButtonSelectCode.setEnabled(jRadioButtonObjectSelect.isSelected());
		jTextFieldShortSegment.setEnabled(jCheckBoxShortSegment.isSelected());
		// Ridge, approximation and vertical options only make sense with segment edges;
		// approximation additionally requires the ridge option.
		if (useSegmentCheckBox.isSelected()) {
			doFlatRidgeCheckBox.setEnabled(true);
			doFlatApproxCheckBox.setEnabled(doFlatRidgeCheckBox.isSelected());
			doVerticalCheckBox.setEnabled(true);
		} else {
			doFlatRidgeCheckBox.setEnabled(false);
			doFlatApproxCheckBox.setEnabled(false);
			doVerticalCheckBox.setEnabled(false);
		}
		jLabelSheet.setEnabled(jCheckBoxAroundSheet.isSelected());
		jTextFieldSheet.setEnabled(jCheckBoxAroundSheet.isSelected());
		jRadioButtonSheetOne.setEnabled(jCheckBoxAroundSheet.isSelected());
		jRadioButtonSaveAll.setEnabled(jCheckBoxAroundSheet.isSelected());
		// The neighbour-sheet condition applies only to saving all sheets.
		if (jRadioButtonSaveAll.isEnabled() && jRadioButtonSaveAll.isSelected()) {
			jCheckBoxValidNext.setEnabled(true);
		} else {
			jCheckBoxValidNext.setEnabled(false);
		}
		// The sheet choices below depend on the single-sheet radio being both reachable (sheet box
		// checked) and selected.
		boolean enabled = (jRadioButtonSheetOne.isEnabled() && jRadioButtonSheetOne.isSelected());
		jComboBoxSheet.setEnabled(enabled);
		jRadioButtonSheetWhole.setEnabled(enabled);
		jRadioButtonSheetLT.setEnabled(enabled);
		jRadioButtonSheetRT.setEnabled(enabled);
		jRadioButtonSheetLB.setEnabled(enabled);
		jRadioButtonSheetRB.setEnabled(enabled);
		if (enabled && jRadioButtonSheetWhole.isEnabled() && jRadioButtonSheetWhole.isSelected()) {
			jCheckBoxSaveOne.setEnabled(true);
		} else {
			jCheckBoxSaveOne.setEnabled(false);
		}
		// The decimal places apply only to triangles saved for all sheets.
		enabled = (jRadioButtonSaveAll.isEnabled() && jRadioButtonSaveAll.isSelected());
		jCheckBoxDecimalPlaceDefault.setEnabled(enabled);
		jCheckBoxDecimalPlaceThree.setEnabled(enabled);
	}

	/**
	 * 初期化
	 * @param isSaveShort true:道路橋以外を対象とする選択肢を有効にする
	 * @param count3D 図形要素数
	 * @param isExtendDm 拡張DMか
	 * @param nameItems 図郭名称
	 */
	public void initialize(boolean isSaveShort, int[] count3D, boolean isExtendDm,
			String[] nameItems) {
		// Cleared so that a reused dialog does not report an earlier OK.
		isOK = false;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.nameItems = nameItems;
		// When the bridge-excluding option is unavailable and was selected, the selection moves to
		// "all elements" so no disabled radio stays selected. Enabling it again later does not
		// reselect it.
		if (isSaveShort) {
			jRadioButtonObjectBridge.setEnabled(true);
		} else {
			if (jRadioButtonObjectBridge.isSelected()) {
				jRadioButtonObjectBridge.setSelected(false);
				jRadioButtonObjectAll.setSelected(true);
			}
			jRadioButtonObjectBridge.setEnabled(false);
		}
		// Refills the sheet combo box; getSelectedSheet returns an index into these names.
		SwingUtil.updateComboBox(jComboBoxSheet, nameItems);
		initDone = true;
	}

	/**
	 * Runs the OK-time checks in order and stops at the first failure, leaving the dialog open. A
	 * class-code scope needs at least one selected code; the long-segment length and the sheet
	 * offset must be positive numbers, but only while their options are active.
	 */
	private boolean checkValues() {
		if (jRadioButtonObjectSelect.isSelected()) {
			if (elemSelectDialog == null || elemSelectDialog.getSelectedCount() == 0) {
				// Also shown when no selector exists yet.
				JOptionPane.showMessageDialog(jFrame, "要素の分類コードが選択されていません",
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if (jCheckBoxShortSegment.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelShortSegment.getText(),
					jTextFieldShortSegment)) {
				return false;
			}
		}
		if (jCheckBoxAroundSheet.isEnabled() && jCheckBoxAroundSheet.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelSheet.getText(),
					jTextFieldSheet)) {
				return false;
			}
		}
		return true;
	}

	/**
	 *
	 * @return 選択された図郭
	 */
	public Object[] getSelectedFiles() {
		// Returns null unless nameListDialog has been set.
		if (nameListDialog != null) {
			return nameListDialog.getSelectedValues();
		}
		return null;
	}

	/**
	 * OKボタンが押されたか
	 * @return true:OK
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * TINの作成オプション
	 * @param info TINの作成オプション
	 */
	public void getOptions(TINCreateInfo info) {
		// Passes 1 for segment edges, 2 for ridge/valley, 4 for approximation and 8 for vertical
		// faces, and only ever sets options to true. Example: segments, ridge and approximation
		// checked with vertical unchecked gives calls with 1, 2 and 4.
		if (useSegmentCheckBox.isSelected()) {
			info.setOption(1, true);
		}
		// The enabled checks drop options hidden by updateEnabled, for example ridge when segment
		// edges are off, even if they are still checked.
		if (doFlatRidgeCheckBox.isEnabled() && doFlatRidgeCheckBox.isSelected()) {
			info.setOption(2, true);
		}
		if (doFlatApproxCheckBox.isEnabled() && doFlatApproxCheckBox.isSelected()) {
			info.setOption(4, true);
		}
		if (doVerticalCheckBox.isEnabled() && doVerticalCheckBox.isSelected()) {
			info.setOption(8, true);
		}
	}

	public boolean isShortSegment() {
		return jCheckBoxShortSegment.isSelected();
	}

	public boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	public boolean isCoastlineOutskirts() {
		return jCheckBoxCoastlineOutskirts.isSelected();
	}

	/**
	 * Parses the field whether or not the long-segment box is checked, and the text is validated
	 * only when it is, so callers should test isShortSegment first.
	 */
	public double getShortSegment() {
		return StringUtil.parseDouble(jTextFieldShortSegment.getText());
	}

	public boolean isConcave() {
		return jCheckBoxConcave.isSelected();
	}

	/**
	 * Fills the caller's array, which should have CLASS_CODE_COUNT entries, and returns 0 without
	 * touching it when no selector exists.
	 */
	public int getSelectedCode(boolean[] isSaveCode) {
		if (elemSelectDialog != null) {
			return elemSelectDialog.getSelectedCode(isSaveCode);
		}
		return 0;
	}

	public boolean isUseCodeList() {
		return jRadioButtonObjectSelect.isSelected();
	}

	public boolean isOnlyContour() {
		return jRadioButtonObjectContour.isSelected();
	}

	public boolean isExcludeBridge() {
		return jRadioButtonObjectBridge.isSelected();
	}

	public boolean isListupOn() {
		return jCheckBoxListupOn.isSelected();
	}

	/**
	 * Like the other "is" methods below that test isEnabled, this reports false for a checked
	 * choice that is currently disabled.
	 */
	public boolean isAroundSheet() {
		if (jCheckBoxAroundSheet.isEnabled() && jCheckBoxAroundSheet.isSelected()) {
			return true;
		}
		return false;
	}

	public boolean isSheetOne() {
		if (jRadioButtonSheetOne.isEnabled() && jRadioButtonSheetOne.isSelected()) {
			return true;
		}
		return false;
	}

	public boolean isSaveOne() {
		boolean ret = false;
		if (jCheckBoxSaveOne.isEnabled()) {
			ret = jCheckBoxSaveOne.isSelected();
		}
		return ret;
	}

	public boolean isSaveAll() {
		if (jRadioButtonSaveAll.isEnabled() && jRadioButtonSaveAll.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * 隣接する図郭が開かれている場合のみ保存するか
	 * @return true:隣接する図郭が開かれている場合のみ保存する
	 */
	public boolean isValidNext() {
		if (jCheckBoxValidNext.isEnabled() && jCheckBoxValidNext.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * 選択された図郭
	 * @return 図郭のインデックス
	 */
	public int getSelectedSheet() {
		// JComboBox gives -1 when the list is empty or nothing is selected.
		return jComboBoxSheet.getSelectedIndex();
	}

	public double getSheetOffset() {
		// Validated at OK only while the sheet option is active, so callers should test
		// isAroundSheet first.
		return StringUtil.parseDouble(jTextFieldSheet.getText());
	}

	/**
	 * The quadrant getters return the raw selection without an enabled check, so they describe the
	 * chosen area only when isSheetOne is true.
	 */
	public boolean isSheetLT() {
		return jRadioButtonSheetLT.isSelected();
	}

	public boolean isSheetRT() {
		return jRadioButtonSheetRT.isSelected();
	}

	public boolean isSheetLB() {
		return jRadioButtonSheetLB.isSelected();
	}

	public boolean isSheetRB() {
		return jRadioButtonSheetRB.isSelected();
	}

	/**
	 * 図郭線で分割された三角形のXY座標の小数点以下の有効数字(2)
	 * @return 小数点以下の有効数字(2)
	 */
	public boolean isDecimalPlaceDefault() {
		return jCheckBoxDecimalPlaceDefault.isSelected();
	}

	/**
	 * 図郭線で分割された三角形のXY座標の小数点以下の有効数字(3)
	 * @return 小数点以下の有効数字(3)
	 */
	public boolean isDecimalPlaceThree() {
		return jCheckBoxDecimalPlaceThree.isSelected();
	}

	/**
	 * ダイアログの位置設定
	 * @param jframe メインフレーム
	 */
	public void setLocationToCenter(JFrame jframe) {
		// Also stores the frame as the owner for the warning messages shown by checkValues.
		jFrame = jframe;
		Dimension sz = this.getSize(); // 対象ダイアログサイズ
		Dimension fsz = jframe.getSize(); // 親フレームサイズ
		Dimension ssz = this.getToolkit().getScreenSize(); // 画面全体のサイズ
		Point point = jframe.getLocation(); // 親フレームの左上座標
		// 座標移動
		point.translate((fsz.width - sz.width) / 2, (fsz.height - sz.height) / 2);
		point.x = Math.max(0, Math.min(point.x, ssz.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, ssz.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * The scope radios, like most listeners here, only refresh enabled states; the choice itself
	 * is read through the getters.
	 */
	private void jRadioButtonObjectSelect_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonObjectAll_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonObjectBridge_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonObjectContour_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jButtonSelectCode_actionPerformed(ActionEvent e) {
		// Only reachable with a null selector if the settings read in the constructor did not
		// complete.
		if (elemSelectDialog == null) {
			ErrorLog.println("TINCreateDialog null elemSelectDialog");
			return;
		}
		// Hands the current element counts to the selector before showing it, so counts supplied
		// later by initialize are used.
		elemSelectDialog.initialize(null, count3D, isExtendDm);
		elemSelectDialog.show();
	}

	private void useSegmentCheckBox_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void doFlatRidgeCheckBox_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jCheckBoxShortSegment_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jCheckBoxAroundSheet_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * Invalid values keep the dialog open with isOK false. Settings are saved before isOK is set,
	 * so the next dialog starts from these values.
	 */
	private void okButton_actionPerformed(ActionEvent e) {
		if (!checkValues()) {
			return;
		}

		updateIni(false, null);

		isOK = true;
		this.dispose();
	}

	/**
	 * Nothing is saved, so changes made in this session are not kept.
	 */
	private void cancelButton_actionPerformed(ActionEvent e) {
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定保存
	 * @param e ActionEvent
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// Saves the current values to a chosen file without validating them and leaves the dialog
		// open. A cancelled file chooser (null) does nothing.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定読み込み
	 * @param e ActionEvent
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// Loads a chosen file into the controls, rebuilds the class-code selector from it and
		// recomputes enabled states.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * The sheet area and output radios only refresh enabled states, since they control the
	 * quadrants, the save-to-file box, the neighbour condition and the decimal places.
	 */
	private void jRadioButtonSheetWhole_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSheetLT_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSheetRT_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSheetLB_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSheetRB_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSheetOne_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jRadioButtonSaveAll_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

}
