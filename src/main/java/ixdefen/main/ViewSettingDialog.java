/*
 * A modal Swing dialog for view options: reference-cube sizes for 3D views, scale-bar and
 * field-of-view lines for 2D views, and the display and length of direction arrows. The
 * constructor builds the components in jbInit, restores their stored state through
 * updateIni(true), and then removes the 2D or 3D tab depending on AppOpt.getOptKeyType(). A caller
 * then calls initialize to seed the arrow and 2D values, shows the dialog (which blocks because it
 * is modal), and afterwards reads isOK and the getters. OK validates with checkContent, saves
 * every component through updateIni(false) and disposes the dialog, while Cancel disposes it
 * without saving. The arrow controls and the custom cube-length checkbox send their action events
 * to updateEnabled, which keeps the dependent fields' enabled state in line with the selections.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.StringUtil;

class ViewSettingDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Result flag read through isOK() after the modal dialog returns. It becomes true only in
	 * processButtonOK, after validation and saving. initialize and Cancel reset it to false, so
	 * closing the window from its title bar after initialize leaves it false.
	 */
	private boolean isOK = false;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JTabbedPane jTabbedPane = new JTabbedPane();

	/**
	 * Tab content for the direction-arrow options. It is added last in jbInit and is never removed
	 * by the constructor, so it is the one tab present for every option key type.
	 */
	private final JPanel jPanelViewArrow0 = new JPanel();
	private final JCheckBox jCheckBoxShowArrow = new JCheckBox();
	private final JPanel jPanelArrowInput = new JPanel();
	private final JTextField jTextFieldArrowLength = new JTextField();
	private final JLabel jLabelArrowLength1 = new JLabel();
	private final JPanel jPanelArrowLenSelect = new JPanel();
	private final JRadioButton jRadioButtonArrowLength001 = new JRadioButton();
	private final JRadioButton jRadioButtonArrowLength005 = new JRadioButton();
	private final JRadioButton jRadioButtonArrowLength010 = new JRadioButton();
	private final JRadioButton jRadioButtonArrowLength050 = new JRadioButton();
	private final JRadioButton jRadioButtonArrowLength100 = new JRadioButton();
	private final JRadioButton jRadioButtonArrowLengthInput = new JRadioButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Holds all six arrow-length radio buttons, so selecting one deselects the others;
	 * getArrowLength checks the five presets in order and falls through to the typed value
	 * otherwise.
	 */
	private final ButtonGroup buttonGroupArrowLength = new ButtonGroup();

	/**
	 * 2D tab; the constructor removes it unless the option key type is in its first switch list.
	 */
	private final JPanel jPanelView2D = new JPanel();
	private final JCheckBox jCheckBoxScaleBar = new JCheckBox();
	/**
	 * 3D tab holding the reference-cube panel; the constructor removes it unless the option key
	 * type is in its second switch list.
	 */
	private final JPanel jPanelView3D = new JPanel();
	private final JPanel jPanelReferCube = new JPanel();
	private final JCheckBox jCheckBoxReferCube1cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube2cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube5cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube10cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube20cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube50cm = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube1m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube2m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube5m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube10m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube20m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube50m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube100m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube200m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube500m = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube1km = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube2km = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube5km = new JCheckBox();
	private final JCheckBox jCheckBoxReferCube10km = new JCheckBox();
	/**
	 * Custom cube edge length, labelled in metres by jCheckBoxReferCubeAny; updateEnabled enables
	 * it only while that checkbox is selected.
	 */
	private final JTextField jTextFieldReferCubeLength = new JTextField();
	private final JCheckBox jCheckBoxReferCubeAny = new JCheckBox();
	private final GridBagLayout gridBagLayout2 = new GridBagLayout();
	private final FlowLayout flowLayout1 = new FlowLayout();
	/**
	 * Has no listener of its own; updateEnabled enables it only while jCheckBoxShowArrow is
	 * selected.
	 */
	private final JCheckBox jCheckBoxFillArrow = new JCheckBox("矢印を塗りつぶす");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JCheckBox jCheckBoxDrawFieldOfView2D = new JCheckBox();
	private final JPanel jPanelView2D_north = new JPanel();

	/**
	 * コンストラクタ
	 */
	ViewSettingDialog(String title) {
		// Dialogの初期化
		setTitle(title);
		// A failure in jbInit is only printed, so the constructor still goes on to restore state
		// and adjust tabs on a partly built dialog.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 状態の復元
		updateIni(true);
		// 2Dモード設定処理
		switch (AppOpt.getOptKeyType()) {
		case 2:
		case 7:
		case 13:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 35:
		case 44:
		case 45:
		case 51:
		case 53:
		case 54:
		case 55:
		case 59:
		case 61:
		case 62:
		case 63:
		case 64:
			break;
		default:
			jTabbedPane.remove(jPanelView2D);
			break;
		}
		// 3Dモード設定処理
		switch (AppOpt.getOptKeyType()) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 61:
		case 62:
		case 63:
			break;
		default:
			jTabbedPane.remove(jPanelView3D);
			break;
		}
	}

	/**
	 * ダイアログ初期化
	 */
	private void jbInit() throws Exception {
		// Being modal means the caller's setVisible(true) blocks until OK, Cancel or the window
		// close button disposes the dialog.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelView3D.setLayout(flowLayout1);
		// Reference-cube checkboxes go one per row in column 0, from 1cm at row 0 to 10km at row
		// 18, with the custom-length row at 19. The -8 ipady shrinks each row below the checkbox's
		// preferred height.
		jPanelReferCube.setBorder(new TitledBorder(null, "参照立方体(参照点を囲む立方体)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelReferCube.setLayout(gridBagLayout2);
		jCheckBoxReferCube1cm.setText("1cm");
		jCheckBoxReferCube2cm.setText("2cm");
		jCheckBoxReferCube5cm.setText("5cm");
		jCheckBoxReferCube10cm.setText("10cm");
		jCheckBoxReferCube20cm.setText("20cm");
		jCheckBoxReferCube50cm.setText("50cm");
		jCheckBoxReferCube1m.setText("1m");
		jCheckBoxReferCube2m.setText("2m");
		jCheckBoxReferCube5m.setText("5m");
		jCheckBoxReferCube10m.setText("10m");
		jCheckBoxReferCube20m.setText("20m");
		jCheckBoxReferCube50m.setText("50m");
		jCheckBoxReferCube100m.setText("100m");
		jCheckBoxReferCube200m.setText("200m");
		jCheckBoxReferCube500m.setText("500m");
		jCheckBoxReferCube1km.setText("1km");
		jCheckBoxReferCube2km.setText("2km");
		jCheckBoxReferCube5km.setText("5km");
		jCheckBoxReferCube10km.setText("10km");
		jTextFieldReferCubeLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldReferCubeLength.setText("1.0");
		jCheckBoxReferCubeAny.setText("辺長指定(m)");
		// Toggling the custom-length checkbox must re-run updateEnabled so the length field is
		// enabled or disabled with it.
		jCheckBoxReferCubeAny
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jCheckBoxReferCubeAny_actionPerformed(e);
					}
				});
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jPanelReferCube.add(jCheckBoxReferCube1cm, new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube2cm, new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube5cm, new GridBagConstraints(0, 2,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube10cm, new GridBagConstraints(0, 3,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 41, -8));
		jPanelReferCube.add(jCheckBoxReferCube20cm, new GridBagConstraints(0, 4,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 41, -8));
		jPanelReferCube.add(jCheckBoxReferCube50cm, new GridBagConstraints(0, 5,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 41, -8));
		jPanelReferCube.add(jCheckBoxReferCube1m, new GridBagConstraints(0, 6,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 54, -8));
		jPanelReferCube.add(jCheckBoxReferCube2m, new GridBagConstraints(0, 7,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 54, -8));
		jPanelReferCube.add(jCheckBoxReferCube5m, new GridBagConstraints(0, 8,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 54, -8));
		jPanelReferCube.add(jCheckBoxReferCube10m, new GridBagConstraints(0, 9,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 47, -8));
		jPanelReferCube.add(jCheckBoxReferCube20m, new GridBagConstraints(0,
				10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 47, -8));
		jPanelReferCube.add(jCheckBoxReferCube50m, new GridBagConstraints(0,
				11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 47, -8));
		jPanelReferCube.add(jCheckBoxReferCube100m, new GridBagConstraints(0,
				12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 40, -8));
		jPanelReferCube.add(jCheckBoxReferCube200m, new GridBagConstraints(0,
				13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 40, -8));
		jPanelReferCube.add(jCheckBoxReferCube500m, new GridBagConstraints(0,
				14, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 40, -8));
		jPanelReferCube.add(jCheckBoxReferCube1km, new GridBagConstraints(0,
				15, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube2km, new GridBagConstraints(0,
				16, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube5km, new GridBagConstraints(0,
				17, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 48, -8));
		jPanelReferCube.add(jCheckBoxReferCube10km, new GridBagConstraints(0,
				18, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 41, -8));
		jPanelReferCube.add(jCheckBoxReferCubeAny, new GridBagConstraints(0,
				19, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 5, -8));
		// The length field sits in column 1 of the custom row with weightx 1.0 and HORIZONTAL
		// fill, so it is the only cell that stretches to take any extra width in the panel.
		jPanelReferCube.add(jTextFieldReferCubeLength,
				new GridBagConstraints(1, 19, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 2, 19), 51, -4));

		jPanelView3D.add(jPanelReferCube, null);
		// Tabs are added in the order 3D, 2D and then arrows (below). The constructor may remove
		// the first two afterwards.
		jTabbedPane.add(jPanelView3D, "3D表示");
		jTabbedPane.add(jPanelView2D, "2D表示");
		jPanelView2D.setLayout(new BorderLayout(0, 0));

		jPanelView2D.add(jPanelView2D_north, BorderLayout.NORTH);
		// Two rows, one for each 2D checkbox.
		jPanelView2D_north.setLayout(new GridLayout(2, 0, 0, 0));

		jPanelView2D_north.add(jCheckBoxScaleBar);
		// Default that stays in effect unless updateIni(true) or initialize later replaces it.
		jCheckBoxScaleBar.setSelected(true);
		jCheckBoxScaleBar.setText("スケールバーを表示する");
		jPanelView2D_north.add(jCheckBoxDrawFieldOfView2D);
		jCheckBoxDrawFieldOfView2D.setText("視線と視野の線を表示する");
		jTabbedPane.add(jPanelViewArrow0, "方向矢印");
		jPanelViewArrow0.setLayout(new BorderLayout(0, 0));

		JPanel panelArrow = new JPanel();
		jPanelViewArrow0.add(panelArrow, BorderLayout.NORTH);
		panelArrow.setLayout(new BorderLayout(0, 0));

		JPanel panelArrowCheck = new JPanel();
		panelArrow.add(panelArrowCheck, BorderLayout.NORTH);
		panelArrowCheck.setLayout(new GridLayout(2, 0, 0, 0));

		panelArrowCheck.add(jCheckBoxShowArrow);
		jCheckBoxShowArrow.setText("選択された点列の方向を矢印表示する");
		panelArrowCheck.add(jCheckBoxFillArrow);
		// The custom-length button is placed in jPanelArrowInput to the left of the text field,
		// with the "m" label to the right, so the last row reads button, value, unit.
		this.jRadioButtonArrowLengthInput.setText("数値指定");
		this.jRadioButtonArrowLengthInput
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLengthInput_actionPerformed(e);
					}
				});
		jPanelArrowInput.setLayout(borderLayout1);
		jTextFieldArrowLength.setText("1.0");
		jTextFieldArrowLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelArrowLength1.setText("m");
		jPanelArrowLenSelect.setBorder(new TitledBorder(null, "矢印の長さ",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelArrow.add(jPanelArrowLenSelect, BorderLayout.CENTER);
		jRadioButtonArrowLength001.setText("1cm");
		jRadioButtonArrowLength001
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLength001_actionPerformed(e);
					}
				});
		jRadioButtonArrowLength005.setText("5cm");
		jRadioButtonArrowLength005
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLength005_actionPerformed(e);
					}
				});
		// Buttons join the group in several places; all six are members once the 1m button is
		// added below.
		buttonGroupArrowLength.add(jRadioButtonArrowLength001);
		buttonGroupArrowLength.add(jRadioButtonArrowLength005);
		buttonGroupArrowLength.add(jRadioButtonArrowLengthInput);
		jPanelArrowInput.add(jLabelArrowLength1, BorderLayout.EAST);
		jPanelArrowInput.add(jTextFieldArrowLength, BorderLayout.CENTER);
		jPanelArrowInput.add(jRadioButtonArrowLengthInput, BorderLayout.WEST);
		// A single column whose rows grow as components are added; the order of the add calls
		// (1cm, 5cm, 10cm, 50cm, 1m, then the custom row) is the display order.
		jPanelArrowLenSelect.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelArrowLenSelect.add(jRadioButtonArrowLength001);
		jPanelArrowLenSelect.add(jRadioButtonArrowLength005);
		// 1m is the preset selection until stored state or initialize changes it.
		jRadioButtonArrowLength100.setSelected(true);
		jRadioButtonArrowLength100.setText("1m");
		jRadioButtonArrowLength100
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLength100_actionPerformed(e);
					}
				});
		jRadioButtonArrowLength050.setText("50cm");
		jRadioButtonArrowLength050
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLength050_actionPerformed(e);
					}
				});
		jRadioButtonArrowLength010
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jRadioButtonArrowLength010_actionPerformed(e);
					}
				});
		jRadioButtonArrowLength010.setText("10cm");
		buttonGroupArrowLength.add(jRadioButtonArrowLength010);
		jPanelArrowLenSelect.add(jRadioButtonArrowLength010);
		buttonGroupArrowLength.add(jRadioButtonArrowLength050);
		jPanelArrowLenSelect.add(jRadioButtonArrowLength050);
		buttonGroupArrowLength.add(jRadioButtonArrowLength100);
		jPanelArrowLenSelect.add(jRadioButtonArrowLength100);
		jPanelArrowLenSelect.add(jPanelArrowInput);
		jCheckBoxShowArrow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxShowArrow_actionPerformed(e);
			}
		});
		// The tabbed pane is wrapped in jPanelCenter rather than added straight to the content
		// pane's centre.
		jPanelCenter.add(jTabbedPane, null);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by the fixed key "ViewSettingDialog", not by the dialog title.
				DialogHelp.processHelp("ViewSettingDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	// 状態の復元(load=false のときは保存)
	private void updateIni(boolean load) {
		// DialogInit is built from the dialog title, so the constructor has to call setTitle
		// before it calls this method.
		DialogInit dinit = new DialogInit(getTitle());
		// The store is read only when loading; when saving, the same updateIni calls run in the
		// other direction and saveFile writes the result at the end.
		if (load) {
			dinit.readFile();
		}
		dinit.updateIni(jCheckBoxReferCube1cm, "jCheckBoxReferCube1cm", load);
		dinit.updateIni(jCheckBoxReferCube2cm, "jCheckBoxReferCube2cm", load);
		dinit.updateIni(jCheckBoxReferCube5cm, "jCheckBoxReferCube5cm", load);
		dinit.updateIni(jCheckBoxReferCube10cm, "jCheckBoxReferCube10cm", load);
		dinit.updateIni(jCheckBoxReferCube20cm, "jCheckBoxReferCube20cm", load);
		dinit.updateIni(jCheckBoxReferCube50cm, "jCheckBoxReferCube50cm", load);
		dinit.updateIni(jCheckBoxReferCube1m, "jCheckBoxReferCube1m", load);
		dinit.updateIni(jCheckBoxReferCube2m, "jCheckBoxReferCube2m", load);
		dinit.updateIni(jCheckBoxReferCube5m, "jCheckBoxReferCube5m", load);
		dinit.updateIni(jCheckBoxReferCube10m, "jCheckBoxReferCube10m", load);
		dinit.updateIni(jCheckBoxReferCube20m, "jCheckBoxReferCube20m", load);
		dinit.updateIni(jCheckBoxReferCube50m, "jCheckBoxReferCube50m", load);
		dinit.updateIni(jCheckBoxReferCube100m, "jCheckBoxReferCube100m", load);
		dinit.updateIni(jCheckBoxReferCube200m, "jCheckBoxReferCube200m", load);
		dinit.updateIni(jCheckBoxReferCube500m, "jCheckBoxReferCube500m", load);
		dinit.updateIni(jCheckBoxReferCube1km, "jCheckBoxReferCube1km", load);
		dinit.updateIni(jCheckBoxReferCube2km, "jCheckBoxReferCube2km", load);
		dinit.updateIni(jCheckBoxReferCube5km, "jCheckBoxReferCube5km", load);
		dinit.updateIni(jCheckBoxReferCube10km, "jCheckBoxReferCube10km", load);

		dinit.updateIni(jCheckBoxReferCubeAny, "jCheckBoxReferCubeAny", load);
		dinit.updateIni(jTextFieldReferCubeLength, "jTextFieldReferCubeLength",
				load);

		dinit.updateIni(jCheckBoxScaleBar, load);
		dinit.updateIni(jCheckBoxDrawFieldOfView2D, "jCheckBoxDrawFieldOfView2D", load);

		dinit.updateIni(jCheckBoxShowArrow, load);
		dinit.updateIni(jCheckBoxFillArrow, "jCheckBoxFillArrow",
				load);
		dinit.updateIni(jRadioButtonArrowLength001, load);
		dinit.updateIni(jRadioButtonArrowLength005, load);
		dinit.updateIni(jRadioButtonArrowLength010, load);
		dinit.updateIni(jRadioButtonArrowLength050, load);
		dinit.updateIni(jRadioButtonArrowLength100, load);
		dinit.updateIni(jRadioButtonArrowLengthInput, load);
		dinit.updateIni(jTextFieldArrowLength, "jTextFieldArrowLength", load);

		// On load, updateEnabled is required because setSelected does not fire ActionEvents, so
		// the listeners never see the restored selections.
		if (!load) {
			dinit.saveFile();
		} else {
			updateEnabled();
		}
	}

	/**
	 * 選択状態に応じて各部品の有効/無効を切り替える
	 */
	private void updateEnabled() {
		// Every arrow option follows the show-arrow checkbox. The typed length and its "m" label
		// are enabled only when arrows are shown and the custom button is selected. For example,
		// with arrows shown and 50cm selected, the radio buttons are enabled but the text field is
		// not.
		boolean isShow = jCheckBoxShowArrow.isSelected();
		jCheckBoxFillArrow.setEnabled(isShow);
		jRadioButtonArrowLength001.setEnabled(isShow);
		jRadioButtonArrowLength005.setEnabled(isShow);
		jRadioButtonArrowLength010.setEnabled(isShow);
		jRadioButtonArrowLength050.setEnabled(isShow);
		jRadioButtonArrowLength100.setEnabled(isShow);
		jRadioButtonArrowLengthInput.setEnabled(isShow);
		if (!isShow || !jRadioButtonArrowLengthInput.isSelected()) {
			jLabelArrowLength1.setEnabled(false);
			jTextFieldArrowLength.setEnabled(false);
		} else {
			jLabelArrowLength1.setEnabled(true);
			jTextFieldArrowLength.setEnabled(true);
		}
		// The cube length field depends only on its own checkbox, whichever tab is visible.
		jTextFieldReferCubeLength.setEnabled(jCheckBoxReferCubeAny.isSelected());
	}

	/**
	 * 表示設定の初期値を設定する
	 */
	void initialize(boolean isShowArrow, double arrowLen, boolean isScaleBar, boolean isDrawFieldOfView2D) {
		// Resets the result so that an earlier OK does not carry over. Only the arrow and 2D
		// values are overwritten here; the reference-cube options and the fill-arrow checkbox keep
		// their restored state.
		isOK = false;
		jCheckBoxShowArrow.setSelected(isShowArrow);
		// Uses exact double comparison, so only values equal to these literals select a preset.
		// For example, 0.25 selects the custom button and writes "0.25" into the field. When a
		// preset matches, the text field keeps whatever text it already had.
		if (arrowLen == 0.01) {
			jRadioButtonArrowLength001.setSelected(true);
		} else if (arrowLen == 0.05) {
			jRadioButtonArrowLength005.setSelected(true);
		} else if (arrowLen == 0.1) {
			jRadioButtonArrowLength010.setSelected(true);
		} else if (arrowLen == 0.5) {
			jRadioButtonArrowLength050.setSelected(true);
		} else if (arrowLen == 1.0) {
			jRadioButtonArrowLength100.setSelected(true);
		} else {
			jRadioButtonArrowLengthInput.setSelected(true);
			jTextFieldArrowLength.setText(String.valueOf(arrowLen));
		}
		jCheckBoxScaleBar.setSelected(isScaleBar);
		jCheckBoxDrawFieldOfView2D.setSelected(isDrawFieldOfView2D);
		// Needed because these setSelected calls fire no action events.
		updateEnabled();
	}

	/**
	 * 属性の妥当性をチェック
	 */
	private boolean checkContent() {
		// Each text field is checked only while it is in use, so a disabled field with bad text
		// does not block OK. The cube length is checked first and then the arrow length; the first
		// failure returns false and the dialog stays open.
		if (jCheckBoxReferCubeAny.isSelected()
				&& !SwingUtil.checkPositiveDouble(getTitle(), "参照立方体の辺長指定",
						jTextFieldReferCubeLength)) {
			return false;
		}
		// The arrow length is validated only when arrows are shown and the custom button is
		// selected, matching the condition under which updateEnabled enables the field.
		if (jCheckBoxShowArrow.isSelected()
				&& jRadioButtonArrowLengthInput.isSelected()
				&& !SwingUtil.checkPositiveDouble(getTitle(), "矢印の長さ",
						jTextFieldArrowLength)) {
			return false;
		}
		return true;
	}

	/**
	 * Dialogの結果
	 */
	boolean isOK() {
		// Meaningful only after the modal dialog has closed; it is true only if OK passed
		// validation.
		return isOK;
	}

	/**
	 * 1cmが選択されたかどうか
	 */
	boolean isReferCube1cm() {
		return jCheckBoxReferCube1cm.isSelected();
	}

	/**
	 * 2cmが選択されたかどうか
	 */
	boolean isReferCube2cm() {
		return jCheckBoxReferCube2cm.isSelected();
	}

	/**
	 * 5cmが選択されたかどうか
	 */
	boolean isReferCube5cm() {
		return jCheckBoxReferCube5cm.isSelected();
	}

	/**
	 * 10cmが選択されたかどうか
	 */
	boolean isReferCube10cm() {
		return jCheckBoxReferCube10cm.isSelected();
	}

	/**
	 * 20cmが選択されたかどうか
	 */
	boolean isReferCube20cm() {
		return jCheckBoxReferCube20cm.isSelected();
	}

	/**
	 * 50cmが選択されたかどうか
	 */
	boolean isReferCube50cm() {
		return jCheckBoxReferCube50cm.isSelected();
	}

	/**
	 * 1mが選択されたかどうか
	 */
	boolean isReferCube1m() {
		return jCheckBoxReferCube1m.isSelected();
	}

	/**
	 * 2mが選択されたかどうか
	 */
	boolean isReferCube2m() {
		return jCheckBoxReferCube2m.isSelected();
	}

	/**
	 * 5mが選択されたかどうか
	 */
	boolean isReferCube5m() {
		return jCheckBoxReferCube5m.isSelected();
	}

	/**
	 * 10mが選択されたかどうか
	 */
	boolean isReferCube10m() {
		return jCheckBoxReferCube10m.isSelected();
	}

	/**
	 * 20mが選択されたかどうか
	 */
	boolean isReferCube20m() {
		return jCheckBoxReferCube20m.isSelected();
	}

	/**
	 * 50mが選択されたかどうか
	 */
	boolean isReferCube50m() {
		return jCheckBoxReferCube50m.isSelected();
	}

	/**
	 * 100mが選択されたかどうか
	 */
	boolean isReferCube100m() {
		return jCheckBoxReferCube100m.isSelected();
	}

	/**
	 * 200mが選択されたかどうか
	 */
	boolean isReferCube200m() {
		return jCheckBoxReferCube200m.isSelected();
	}

	/**
	 * 500mが選択されたかどうか
	 */
	boolean isReferCube500m() {
		return jCheckBoxReferCube500m.isSelected();
	}

	/**
	 * 1kmが選択されたかどうか
	 */
	boolean isReferCube1km() {
		return jCheckBoxReferCube1km.isSelected();
	}

	/**
	 * 2kmが選択されたかどうか
	 */
	boolean isReferCube2km() {
		return jCheckBoxReferCube2km.isSelected();
	}

	/**
	 * 5kmが選択されたかどうか
	 */
	boolean isReferCube5km() {
		return jCheckBoxReferCube5km.isSelected();
	}

	/**
	 * 10kmが選択されたかどうか
	 */
	boolean isReferCube10km() {
		return jCheckBoxReferCube10km.isSelected();
	}

	/**
	 * 辺長が指定されたかどうか
	 */
	boolean isReferCubeAny() {
		return jCheckBoxReferCubeAny.isSelected();
	}

	/**
	 * 参照立方体の辺長値
	 */
	double getReferCubeLength() {
		// Parses the field whether or not isReferCubeAny() is true, so callers should check that
		// flag before using this value.
		return StringUtil.parseDouble(jTextFieldReferCubeLength.getText());
	}

	/**
	 * 矢印表示がチェックされたかどうか
	 */
	boolean isShowArrow() {
		return jCheckBoxShowArrow.isSelected();
	}

	/**
	 * 矢印塗りつぶすがチェックされたかどうか
	 */
	boolean isFillArrow() {
		return jCheckBoxFillArrow.isSelected();
	}

	/**
	 * 矢印長さの選択
	 */
	double getArrowLength() {
		// Maps the selected preset to metres, for example 10cm to 0.1 and 1m to 1.0. With the
		// custom button selected, it parses the typed text. It does not consult isShowArrow().
		if (jRadioButtonArrowLength001.isSelected()) {
			return 0.01;
		} else if (jRadioButtonArrowLength005.isSelected()) {
			return 0.05;
		} else if (jRadioButtonArrowLength010.isSelected()) {
			return 0.1;
		} else if (jRadioButtonArrowLength050.isSelected()) {
			return 0.5;
		} else if (jRadioButtonArrowLength100.isSelected()) {
			return 1.0;
		} else {
			return StringUtil.parseDouble(jTextFieldArrowLength.getText());
		}
	}

	/**
	 * スケールバー表示がチェックされたかどうか
	 */
	boolean isScaleBar() {
		return jCheckBoxScaleBar.isSelected();
	}

	/**
	 * 視線と視野の線を表示するがチェックされたかどうか
	 */
	boolean isDrawFieldOfView2D() {
		return jCheckBoxDrawFieldOfView2D.isSelected();
	}

	/**
	 * 親Windowの中央に位置付ける。
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Centres the dialog on the frame and then clamps it to the screen. With the frame at
		// (100,50) and size 800x600 and the dialog at 400x300, p becomes (300,200). Clamping keeps
		// a dialog that fits fully on screen, and max(0, ...) pins a dialog larger than the screen
		// to the top-left. getSize() must already be set, for example by pack, before this is
		// called.
		Dimension dialogSize = getSize();
		Dimension frameSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = parentFrame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	/**
	 * OKイベント
	 */
	private void processButtonOK() {
		// Invalid input returns without closing or saving, and isOK keeps its current value.
		if (!checkContent()) {
			return;
		}
		// Settings are stored only after validation succeeds, so stored state never holds a length
		// that checkContent rejected.
		updateIni(false);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルイベント
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the stored settings keep the values from the last successful OK.
		isOK = false;
		dispose();
	}

	/**
	 * 矢印表示イベント
	 */
	private void jCheckBoxShowArrow_actionPerformed(ActionEvent e) {
		// Showing or hiding arrows enables or disables every arrow option together.
		updateEnabled();
	}

	/**
	 * 1cmイベント
	 */
	private void jRadioButtonArrowLength001_actionPerformed(ActionEvent e) {
		// Selecting a preset disables the custom length field.
		updateEnabled();
	}

	/**
	 * 5cmイベント
	 */
	private void jRadioButtonArrowLength005_actionPerformed(ActionEvent e) {
		// Selecting a preset disables the custom length field.
		updateEnabled();
	}

	/**
	 * 10cmイベント
	 */
	private void jRadioButtonArrowLength010_actionPerformed(ActionEvent e) {
		// Selecting a preset disables the custom length field.
		updateEnabled();
	}

	/**
	 * 50cmイベント
	 */
	private void jRadioButtonArrowLength050_actionPerformed(ActionEvent e) {
		// Selecting a preset disables the custom length field.
		updateEnabled();
	}

	/**
	 * 1mイベント
	 */
	private void jRadioButtonArrowLength100_actionPerformed(ActionEvent e) {
		// Selecting a preset disables the custom length field.
		updateEnabled();
	}

	/**
	 * 数値指定イベント
	 */
	private void jRadioButtonArrowLengthInput_actionPerformed(ActionEvent e) {
		// Enables the custom length field and its unit label, provided arrows are shown.
		updateEnabled();
	}

	/**
	 * 辺長指定イベント
	 */
	private void jCheckBoxReferCubeAny_actionPerformed(ActionEvent e) {
		// Enables or disables the cube length field to match the checkbox.
		updateEnabled();
	}
}
