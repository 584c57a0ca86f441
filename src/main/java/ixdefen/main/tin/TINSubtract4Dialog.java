/*
 * Builds a modal Swing dialog that gathers the settings for replacing the part of an old TIN
 * inside a range polygon with a new TIN. The settings cover the input folders, the coordinate
 * system number, the polygon shapefile, a polygon expansion width, class-code options, optional
 * check outputs and the merged output folder. The constructor lays out the widgets, fills the
 * coordinate combo box and restores the last saved settings through DialogInit. While the dialog
 * is open, checkboxes call updateEnabled; OK validates the required inputs, saves the settings and
 * closes with isOK true. After the modal show returns, the caller reads isOK and the getters, and
 * initialize resets the result before another showing.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 旧TINの範囲指定ポリゴン内を新TINで入れ替える処理の設定ダイアログ。
 */
class TINSubtract4Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Result of the last showing: set true only in processButtonOk after validation passes, set
	 * false by Cancel; closing the window with the title-bar button leaves the value as it was.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil in the constructor; getCoordSystemNumber turns its zero-based index into
	 * a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenTinOld = new JTextField();
	private final JTextField jTextFieldSaveTinOld = new JTextField();
	private final JTextField jTextFieldSaveTinNew = new JTextField();
	private final JTextField jTextFieldOpenTinNew = new JTextField();
	private final JTextField jTextFieldSaveTinMerge = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelSaveTinOld = new JPanel();
	private final JButton jButtonSaveTinOld = new JButton();
	private final BorderLayout bl_jPanelSaveTinOld = new BorderLayout();
	private final BorderLayout bl_jPanelOpenTinOld = new BorderLayout();
	private final JPanel jPanelOpenTinOld = new JPanel();
	private final JButton jButtonOpenTinOld = new JButton();
	private final BorderLayout bl_jPanelSaveTinMerge = new BorderLayout();
	private final JPanel jPanelSaveTinMerge = new JPanel();
	private final JButton jButtonSaveTinMerge = new JButton();
	private final JButton jButtonSaveTinNew = new JButton();
	private final BorderLayout bl_jPanelSaveTinNew = new BorderLayout();
	private final JPanel jPanelSaveTinNew = new JPanel();
	private final JPanel jPanelOpenTinNew = new JPanel();
	private final JButton jButtonOpenTinNew = new JButton();
	private final BorderLayout bl_jPanelOpenTinNew = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JTextField jTextFieldSaveTinChk = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveDxfPolygon = new JPanel();
	private final JTextField jTextFieldSaveDxfPolygon = new JTextField();
	private final JButton jButtonSaveDxfPolygon = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JLabel jLabelSpace5 = new JLabel("");
	/**
	 * Each optional-output checkbox does two jobs: updateEnabled uses it to enable or disable its
	 * row, and the matching getter uses it to return either the path or null.
	 */
	private final JCheckBox jCheckBoxSaveDxfPolygon = new JCheckBox("");
	private final JPanel jPanelSaveTinPad = new JPanel();
	private final JTextField jTextFieldSaveTinPad = new JTextField();
	private final JCheckBox jCheckBoxSaveTinPad = new JCheckBox("");
	private final JButton jButtonSaveTinPad = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxSaveTinChk = new JCheckBox("");
	private final JButton jButtonSaveTinChk = new JButton();
	private final JCheckBox jCheckBoxSaveTinOld = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveTinNew = new JCheckBox("");
	private final JPanel jPanelExpandWidth = new JPanel();
	/**
	 * The three expansion radio buttons share buttonGroupExpandPolygon, so at most one is
	 * selected; getExpandWidth maps them to -0.1, 0.0 or 0.1.
	 */
	private final JRadioButton jRadioButtonExpandWidth_000000 = new JRadioButton("0.0m（拡大しない）");
	private final JRadioButton jRadioButtonExpandWidth_000100 = new JRadioButton("0.1m（10cm）");
	private final ButtonGroup buttonGroupExpandPolygon = new ButtonGroup();
	/**
	 * Source of the parent frame for every file chooser and of the report passed when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;
	private final JLabel jLabelSpace6 = new JLabel("");
	private final JPanel jPanelFirstClassCode = new JPanel();
	/**
	 * When checked, enables the road and erosion-control-dam polygon shapefile rows; only then do
	 * getOpenShpClassCode2101 and getOpenShpClassCode6114 return their text instead of null.
	 */
	private final JCheckBox jCheckBoxFirstClassCode = new JCheckBox("TIN(.txt)の１列目は分類コード");
	private final JPanel jPanelOpenShpClassCode2101 = new JPanel();
	private final JTextField jTextFieldOpenShpClassCode2101 = new JTextField();
	private final JButton jButtonOpenShpClassCode2101 = new JButton();
	private final JPanel jPanelOpenShpClassCode6114 = new JPanel();
	private final JTextField jTextFieldOpenShpClassCode6114 = new JTextField();
	private final JButton jButtonOpenShpClassCode6114 = new JButton();
	private final JRadioButton jRadioButtonExpandWidth_minus_000100 = new JRadioButton("-0.1m（-10cm）");
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelReduceMemoryUsage = new JPanel();
	private final JCheckBox jCheckBoxReduceMemoryUsage = new JCheckBox("メモリー使用量を減らす");
	
	/**
	 * Order matters: jbInit builds and wires every widget, then the coordinate combo box is
	 * filled, and only then does updateIni(true, null) load the default saved settings into the
	 * widgets and recompute the enabled states. An exception from jbInit is only printed, and
	 * construction continues with whatever was built up to that point.
	 */
	TINSubtract4Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, null);
	}

	/**
	 * Builds the content pane: a south bar holds OK, Cancel, save settings, open settings and
	 * help, and a center grid holds one setting per row. Each path row is a titled panel with the
	 * text field in the center and the chooser button to the east; optional outputs also have
	 * their enabling checkbox to the west.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so the caller's setVisible(true) blocks until processButtonOk or
		// processButtonCancel disposes the dialog; the widgets keep their values after dispose, so
		// the getters still work.
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// The 22 rows match the 22 children added below, counting panels and spacer labels.
		// GridLayout with a fixed row count adds a second column once a 23rd child appears, so
		// change this number whenever a row is added or removed.
		jPanelCenter.setLayout(new GridLayout(22, 1, 0, 0));
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINSubtract4Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldOpenTinOld.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTinOld);
		jPanelOpenTinOld.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "旧TIN(.txt)（入力フォルダ）図郭別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinOld.setLayout(bl_jPanelOpenTinOld);
		jButtonOpenTinOld.setText("選択...");
		jButtonOpenTinOld.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenTxt(false, jTextFieldOpenTinOld, 0, appMediator.getLandFrame());
				}
			});
		jPanelOpenTinOld.add(jTextFieldOpenTinOld, BorderLayout.CENTER);
		jPanelOpenTinOld.add(jButtonOpenTinOld, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jTextFieldOpenTinNew.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTinNew);
		jPanelOpenTinNew.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "新TIN(.txt)（入力フォルダ）図郭別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinNew.setLayout(bl_jPanelOpenTinNew);
		jButtonOpenTinNew.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenTxt(
						false,
						jTextFieldOpenTinNew,
						1,
						appMediator.getLandFrame());
				}
			});
		jButtonOpenTinNew.setText("選択...");
		jPanelOpenTinNew.add(jTextFieldOpenTinNew, BorderLayout.CENTER);
		jPanelOpenTinNew.add(jButtonOpenTinNew, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOpenAny.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"範囲指定ポリゴン、TINの三角形を入れ替える範囲ポリゴンのシェープファイル（入力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout());
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenAny, 0, appMediator.getLandFrame());
			
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelExpandWidth.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"),
			"範囲指定のポリゴンの拡大", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelExpandWidth);
		// Five columns for three buttons leave the last two cells empty, so each button takes a
		// fifth of the row width.
		jPanelExpandWidth.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupExpandPolygon.add(jRadioButtonExpandWidth_minus_000100);
		jPanelExpandWidth.add(jRadioButtonExpandWidth_minus_000100);
		buttonGroupExpandPolygon.add(jRadioButtonExpandWidth_000000);
		// Default selection, so getExpandWidth finds a selected button even when no saved setting
		// is loaded.
		jRadioButtonExpandWidth_000000.setSelected(true);
		jPanelExpandWidth.add(jRadioButtonExpandWidth_000000);
		buttonGroupExpandPolygon.add(jRadioButtonExpandWidth_000100);
		jPanelExpandWidth.add(jRadioButtonExpandWidth_000100);
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveTinOld.setText("選択...");
		jButtonSaveTinOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTinOld,
						0,
						appMediator.getLandFrame());
			}
		});
		jPanelFirstClassCode.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "構造化TIN（コード付きTIN）対応", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFirstClassCode);
		jPanelFirstClassCode.setLayout(new GridLayout(1, 0, 0, 0));
		// Toggling the class-code option re-runs updateEnabled, which switches both class-code
		// shapefile rows on or off together.
		jCheckBoxFirstClassCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFirstClassCode.add(jCheckBoxFirstClassCode);
		jPanelOpenShpClassCode2101.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "道路のポリゴンのシェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShpClassCode2101);
		jPanelOpenShpClassCode2101.setLayout(new BorderLayout());
		jTextFieldOpenShpClassCode2101.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpClassCode2101.add(jTextFieldOpenShpClassCode2101, BorderLayout.CENTER);
		jButtonOpenShpClassCode2101.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpClassCode2101, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShpClassCode2101.setText("選択...");
		jPanelOpenShpClassCode2101.add(jButtonOpenShpClassCode2101, BorderLayout.EAST);
		jPanelOpenShpClassCode6114.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "砂防ダムのポリゴンのシェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShpClassCode6114);
		jPanelOpenShpClassCode6114.setLayout(new BorderLayout());
		jTextFieldOpenShpClassCode6114.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpClassCode6114.add(jTextFieldOpenShpClassCode6114, BorderLayout.CENTER);
		jButtonOpenShpClassCode6114.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpClassCode6114, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShpClassCode6114.setText("選択...");
		jPanelOpenShpClassCode6114.add(jButtonOpenShpClassCode6114, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);
		jPanelReduceMemoryUsage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリー使用量を減らす（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelReduceMemoryUsage);
		jPanelReduceMemoryUsage.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReduceMemoryUsage.add(jCheckBoxReduceMemoryUsage);
		jPanelCenter.add(jLabelSpace4);
		jPanelSaveDxfPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "旧輪郭ポリゴンと新輪郭ポリゴンのDXF（出力ファイル）確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfPolygon);
		jPanelSaveDxfPolygon.setLayout(new BorderLayout());
		jTextFieldSaveDxfPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfPolygon.add(jTextFieldSaveDxfPolygon, BorderLayout.CENTER);
		jButtonSaveDxfPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(
						true,
						jTextFieldSaveDxfPolygon,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfPolygon.setText("選択...");
		jPanelSaveDxfPolygon.add(jButtonSaveDxfPolygon, BorderLayout.EAST);
		jPanelSaveDxfPolygon.add(jCheckBoxSaveDxfPolygon, BorderLayout.WEST);
		jCheckBoxSaveDxfPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Kept as a local because nothing else refers to the panel; its text field, button and
		// checkbox are fields, read by updateEnabled and getSaveTinChk.
		JPanel panelCheck = new JPanel();
		panelCheck.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "新旧の間に発生した全ての三角形の確認用TIN(.txt)（出力ファイル）確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panelCheck);
		panelCheck.setLayout(new BorderLayout());
		jTextFieldSaveTinChk.setHorizontalAlignment(SwingConstants.LEFT);
		panelCheck.add(jTextFieldSaveTinChk, BorderLayout.CENTER);
		jButtonSaveTinChk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						true,
						jTextFieldSaveTinChk,
						1,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTinChk.setText("選択...");
		panelCheck.add(jButtonSaveTinChk, BorderLayout.EAST);
		jCheckBoxSaveTinChk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		panelCheck.add(jCheckBoxSaveTinChk, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace5);
		jPanelCenter.add(jPanelSaveTinOld);
		jPanelSaveTinOld.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"範囲指定ポリゴンの外側の旧TIN（出力フォルダ）確認用。図郭別",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTinOld.setLayout(bl_jPanelSaveTinOld);
		jTextFieldSaveTinOld.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinOld.add(jTextFieldSaveTinOld, BorderLayout.CENTER);
		jPanelSaveTinOld.add(jButtonSaveTinOld, BorderLayout.EAST);
		jCheckBoxSaveTinOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveTinOld.add(jCheckBoxSaveTinOld, BorderLayout.WEST);
		jTextFieldSaveTinNew.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTinNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTinNew,
						1,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTinNew.setText("選択...");
		jPanelCenter.add(jPanelSaveTinNew);
		jPanelSaveTinNew.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"範囲指定ポリゴンの内側の新TIN（出力フォルダ）確認用。図郭別",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTinNew.setLayout(bl_jPanelSaveTinNew);
		jPanelSaveTinNew.add(jTextFieldSaveTinNew, BorderLayout.CENTER);
		jPanelSaveTinNew.add(jButtonSaveTinNew, BorderLayout.EAST);
		jCheckBoxSaveTinNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveTinNew.add(jCheckBoxSaveTinNew, BorderLayout.WEST);
		jPanelSaveTinPad.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定ポリゴン付近で、新旧の間を埋めるTIN（出力フォルダ）確認用。図郭別", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTinPad);
		jPanelSaveTinPad.setLayout(new BorderLayout());
		jTextFieldSaveTinPad.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinPad.add(jTextFieldSaveTinPad, BorderLayout.CENTER);
		jCheckBoxSaveTinPad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveTinPad.add(jCheckBoxSaveTinPad, BorderLayout.WEST);
		jButtonSaveTinPad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTinPad,
						1,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTinPad.setText("選択...");
		jPanelSaveTinPad.add(jButtonSaveTinPad, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace6);
		// The merge row is the last grid row and has no checkbox; it is always enabled, and
		// getSaveTinMerge always returns its text.
		jPanelCenter.add(jPanelSaveTinMerge);
		jPanelSaveTinMerge.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"合併TIN(.txt)ファイル（出力フォルダ）。図郭別",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTinMerge.setLayout(bl_jPanelSaveTinMerge);
		jButtonSaveTinMerge.setText("選択...");
		jButtonSaveTinMerge.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTinMerge,
						2,
						appMediator.getLandFrame());
			}
		});
		jTextFieldSaveTinMerge.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinMerge.add(jTextFieldSaveTinMerge, BorderLayout.CENTER);
		jPanelSaveTinMerge.add(jButtonSaveTinMerge, BorderLayout.EAST);
	}

	/**
	 * One routine serves both directions. With isOpen true it first reads the settings file, the
	 * default one when iniFile is null and otherwise the chosen path, and each call below then
	 * copies the stored value into its widget. With isOpen false each call copies the widget's
	 * value into DialogInit, and the file is written at the end. Because the same call and key
	 * string are used both ways, renaming a key here stops values saved under the old key from
	 * loading.
	 */
	private void updateIni(boolean isOpen, File iniFile) {
		DialogInit dialogIni = new DialogInit(getTitle());
		if (isOpen) {
			if (iniFile == null) {
				dialogIni.readFile();
			}
			else {
				dialogIni.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogIni.updateIni(jTextFieldOpenTinOld, "jTextFieldOpenTinOld", isOpen);
		dialogIni.updateIni(jTextFieldOpenTinNew, "jTextFieldOpenTinNew", isOpen);
		dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
		dialogIni.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isOpen);
		dialogIni.updateIni(jRadioButtonExpandWidth_minus_000100, "jRadioButtonExpandWidth_minus_000100", isOpen);
		dialogIni.updateIni(jRadioButtonExpandWidth_000000, "jRadioButtonExpandWidth_000000", isOpen);
		dialogIni.updateIni(jRadioButtonExpandWidth_000100, "jRadioButtonExpandWidth_000100", isOpen);
		dialogIni.updateIni(jCheckBoxFirstClassCode, "jCheckBoxFirstClassCode", isOpen);
		dialogIni.updateIni(jTextFieldOpenShpClassCode2101, "jTextFieldOpenShpClassCode2101", isOpen);
		dialogIni.updateIni(jTextFieldOpenShpClassCode6114, "jTextFieldOpenShpClassCode6114", isOpen);
		dialogIni.updateIni(jCheckBoxReduceMemoryUsage, "jCheckBoxReduceMemoryUsage", isOpen);
		dialogIni.updateIni(jTextFieldSaveDxfPolygon, "jTextFieldSaveDxfPolygon", isOpen);
		dialogIni.updateIni(jCheckBoxSaveDxfPolygon, "jCheckBoxSaveDxfPolygon", isOpen);
		dialogIni.updateIni(jCheckBoxSaveTinChk, "jCheckBoxSaveTinChk", isOpen);
		dialogIni.updateIni(jTextFieldSaveTinChk, "jTextFieldSaveTinChk", isOpen);
		dialogIni.updateIni(jCheckBoxSaveTinOld, "jCheckBoxSaveTinOld", isOpen);
		dialogIni.updateIni(jTextFieldSaveTinOld, "jTextFieldSaveTinOld", isOpen);
		dialogIni.updateIni(jCheckBoxSaveTinNew, "jCheckBoxSaveTiNewd", isOpen);
		dialogIni.updateIni(jTextFieldSaveTinNew, "jTextFieldSaveTinNew", isOpen);
		dialogIni.updateIni(jCheckBoxSaveTinPad, "jCheckBoxSaveTinPad", isOpen);
		dialogIni.updateIni(jTextFieldSaveTinPad, "jTextFieldSaveTinPad", isOpen);
		dialogIni.updateIni(jTextFieldSaveTinMerge, "jTextFieldSaveTinMerge", isOpen);
		// Loading may change checkbox states without any click, so the enabled states are
		// recomputed here to match them.
		if (isOpen) {
			updateEnabled();
		}
		else {
			if (iniFile == null) {
				dialogIni.saveFile();
			}
			else {
				dialogIni.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * Keeps each optional row's text field and chooser button enabled exactly when its controlling
	 * checkbox is selected; the class-code checkbox controls two rows, and each output checkbox
	 * controls one. It changes only the enabled state, never the text, so a path typed earlier
	 * survives the row being switched off and on again.
	 */
	private void updateEnabled() {
		boolean isSelected = jCheckBoxFirstClassCode.isSelected();
		jTextFieldOpenShpClassCode2101.setEnabled(isSelected);
		jTextFieldOpenShpClassCode6114.setEnabled(isSelected);
		jButtonOpenShpClassCode2101.setEnabled(isSelected);
		jButtonOpenShpClassCode6114.setEnabled(isSelected);
		
		isSelected = jCheckBoxSaveDxfPolygon.isSelected();
		jTextFieldSaveDxfPolygon.setEnabled(isSelected);
		jButtonSaveDxfPolygon.setEnabled(isSelected);
		
		isSelected = jCheckBoxSaveTinChk.isSelected();
		jTextFieldSaveTinChk.setEnabled(isSelected);
		jButtonSaveTinChk.setEnabled(isSelected);

		isSelected = jCheckBoxSaveTinNew.isSelected();
		jTextFieldSaveTinNew.setEnabled(isSelected);
		jButtonSaveTinNew.setEnabled(isSelected);

		isSelected = jCheckBoxSaveTinOld.isSelected();
		jTextFieldSaveTinOld.setEnabled(isSelected);
		jButtonSaveTinOld.setEnabled(isSelected);

		isSelected = jCheckBoxSaveTinPad.isSelected();
		jTextFieldSaveTinPad.setEnabled(isSelected);
		jButtonSaveTinPad.setEnabled(isSelected);
	}

	/**
	 * Clears the result before the dialog is shown again; a window closed with the title-bar
	 * button never touches isOK, so without this a previous OK would still read as true.
	 */
	void initialize() {
		isOK = false;
	}
	
	/**
	 * Checks the three required inputs in order (old TIN folder, new TIN folder, range polygon
	 * shapefile) and stops at the first one that SwingUtil.checkString rejects; each call passes
	 * the dialog title, a label for the field and the field itself. The optional outputs and the
	 * merge folder are not checked here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(
				this.getTitle(),
				"旧TIN(.txt)ファイルのフォルダ(入力)",
				jTextFieldOpenTinOld)) {
			return false ;
		}
		if (!SwingUtil.checkString(
				this.getTitle(),
				"新TIN(.txt)ファイルのフォルダ(入力)",
				jTextFieldOpenTinNew)) {
			return false ;
		}
		if (!SwingUtil.checkString(
				this.getTitle(),
				"TINの三角形を入れ替える範囲ポリゴンのシェープファイル",
				jTextFieldOpenAny)) {
			return false;
		}
		return true;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	String getOpenTinOld() {
		return jTextFieldOpenTinOld.getText();
	}
	
	String getOpenTinNew() {
		return jTextFieldOpenTinNew.getText();
	}

	/**
	 * Index 0 gives 1 and index 8 gives 9; with nothing selected getSelectedIndex is -1, so this
	 * returns 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * Maps the selected radio button to a width in meters. Because the 0.0 button starts selected,
	 * the fallback that logs and returns 0.0 is reached only if no button in the group is
	 * selected.
	 */
	double getExpandWidth() {
		if (jRadioButtonExpandWidth_minus_000100.isSelected()) {
			return -0.1;
		}
		else if (jRadioButtonExpandWidth_000000.isSelected()) {
			return 0.0;
		}
		else if (jRadioButtonExpandWidth_000100.isSelected()) {
			return 0.1;
		}
		ErrorLog.println("TINSubtract4Dialog::getExpandWidth unknown");
		return 0.0;
	}
	
	boolean isFirstClassCode() {
		return jCheckBoxFirstClassCode.isSelected();
	}
	
	/**
	 * Returns null rather than the text when the class-code option is off, so a path left in the
	 * disabled field is not passed on.
	 */
	String getOpenShpClassCode2101() {
		if (jCheckBoxFirstClassCode.isSelected()) {
			return jTextFieldOpenShpClassCode2101.getText();
		}
		return null;
	}
	
	String getOpenShpClassCode6114() {
		if (jCheckBoxFirstClassCode.isSelected()) {
			return jTextFieldOpenShpClassCode6114.getText();
		}
		return null;
	}
	
	boolean isReduceMemoryUsage() {
		return jCheckBoxReduceMemoryUsage.isSelected();
	}
	
	/**
	 * Like the other optional outputs, null means the checkbox is off, while an empty string means
	 * the checkbox is on but no path was entered.
	 */
	String getSaveDxfPolygon() {
		if (jCheckBoxSaveDxfPolygon.isSelected()) {
			return jTextFieldSaveDxfPolygon.getText();
		}
		return null;
	}

	String getSaveTinChk() {
		if (jCheckBoxSaveTinChk.isSelected()) {
			return jTextFieldSaveTinChk.getText();
		}
		return null;
	}

	String getSaveTinOld() {
		if (jCheckBoxSaveTinOld.isSelected()) {
			return jTextFieldSaveTinOld.getText();
		}
		return null;
	}

	String getSaveTinNew() {
		if (jCheckBoxSaveTinNew.isSelected()) {
			return jTextFieldSaveTinNew.getText();
		}
		return null;
	}

	String getSaveTinPad() {
		if (jCheckBoxSaveTinPad.isSelected()) {
			return jTextFieldSaveTinPad.getText();
		}
		return null;
	}

	/**
	 * Returns the text even when it is empty, since this output has no checkbox and checkValid
	 * does not require it.
	 */
	String getSaveTinMerge() {
		return jTextFieldSaveTinMerge.getText();
	}

	/**
	 * Centers on the parent, then clamps the position onto the screen. Example: a parent at (100,
	 * 100) sized 800x600 with a 400x300 dialog gives (100+200, 100+150) = (300, 250), which stays
	 * as is on a 1920x1080 screen. A parent at x=1800 would give x=2000, which is clamped to
	 * 1920-400 = 1520, and negative results clamp to 0. The dialog's size must already be set, for
	 * example by pack, or the dialog is treated as 0x0.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dlg = getSize();
		Dimension frameSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point pos = parent.getLocation();
		pos.translate((frameSize.width - dlg.width) / 2, (frameSize.height - dlg.height) / 2);
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - this.getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - this.getSize().height));
		this.setLocation(pos.x, pos.y);
	}

	/**
	 * On a failed check it returns with the dialog still open. On success the current values are
	 * saved as the default settings before isOK is set and the dialog disposed, so the next
	 * construction restores them.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Nothing is saved here, so edits made before Cancel do not reach the default settings that
	 * the next construction loads.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	   
	/**
	 * Writes the current values to a file the user picks; a null file leaves everything unchanged.
	 * Only processButtonOk writes the default settings file.
	 */
	private void processButtonInitSave() {
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}
	
	/**
	 * Loads a file the user picks into the widgets, and updateIni then refreshes the enabled
	 * states; the dialog stays open, and isOK is not changed.
	 */
	private void processButtonInitOpen() {
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}
}
