/*
 * Builds a modal Swing dialog that gathers settings for extracting valley lines from Fundamental
 * Geospatial Data elevation-model XML and writing them as DXF, shapefile and KML polylines. The
 * constructor lays out the widgets in jbInit, fills the coordinate-system combo box, then restores
 * stored settings through a DialogInit built from the dialog title. OK validates the input folder,
 * writes the settings back, sets isOK and disposes the dialog. Cancel disposes with isOK false.
 * The package-private getters read the widgets' live state, so they return whatever the user left
 * selected.
 */
package ixdefen.main.fgd;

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
import ixdefen.util.StringUtil;

/** 基盤地図情報の数値標高モデルから谷線を抽出し、ＤＸＦ・シェープファイル・ＫＭＬのポリラインとして書き出すための設定ダイアログです。 */
class FGDDem2XyValleyLine0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * 谷線抽出ダイアログのコンストラクタです。<br>
	 * 
	 * @param title
	 *            ダイアログのタイトル文字列
	 * @param appMediator
	 *            画面クラスと処理クラスとの仲介クラス
	 */
	FGDDem2XyValleyLine0Dialog(final String title, final AppMediator appMediator) {
		// The title is set before anything else because updateIni and the settings buttons all
		// build their DialogInit from getTitle().
		this.setTitle(title);
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, so construction goes on and the dialog may open
		// with part of its layout missing.
		try {
			this.jbInit();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// The combo box is filled after layout and before updateIni(true, null), so stored
		// settings are applied to a populated list.
		SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);
		// Reads the default settings store (file is null) and, through updateIni, then syncs the
		// tilt-angle field's enabled state.
		this.updateIni(true, null);
	}

	/**
	 * 画面クラスと処理クラスとの仲介クラス
	 */
	private AppMediator appMediator = null;

	/**
	 * ＯＫボタンで閉じられたかどうかのフラグ
	 */
	private boolean isOK = false;

	/**
	 * 平面直角座標系番号
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * 入力ファイル
	 */
	private final JTextField jTextFieldOpenXml = new JTextField();

	/**
	 * 出力ファイル：ＫＭＬ
	 */
	private final JTextField jTextFieldSaveKml = new JTextField();

	/**
	 * Bottom button bar: OK, Cancel, save settings, open settings, and Help, in the order they are
	 * added.
	 */
	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JButton jButtonOpenXml = new JButton();

	private final JPanel jPanelOpenXml = new JPanel();

	/**
	 * Main column holding 14 rows, one per setting panel or spacer label.
	 */
	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSaveKml = new JPanel();

	private final JButton jButtonSaveKml = new JButton();

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * Layout for the coordinate panel, which places the combo box in CENTER so it spans the
	 * panel's full width.
	 */
	private final BorderLayout bl_jPanelCoordSystemNumber = new BorderLayout();

	/**
	 * Keeps the three mesh-size buttons mutually exclusive, so at most one of isMeshSize01/05/10
	 * returns true.
	 */
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JPanel jPanelMeshSize = new JPanel();

	private final JRadioButton jRadioButtonMeshSize05 = new JRadioButton();

	private final JRadioButton jRadioButtonMeshSize10 = new JRadioButton();

	/**
	 * Empty spacer that takes a full row in jPanelCenter's grid and separates the extraction
	 * settings from the output settings.
	 */
	private final JLabel jLabelSpace1 = new JLabel(""); // デコレーション：床

	private final JPanel jPanelSaveDxf = new JPanel();

	private final JTextField jTextFieldSaveDxf = new JTextField();

	private final JButton jButtonSaveDxf = new JButton();

	private final JPanel jPanelSaveShp = new JPanel();

	private final JTextField jTextFieldSaveShp = new JTextField();

	private final JButton jButtonSaveShp = new JButton();

	private final JLabel jLabelSpace0 = new JLabel(""); // デコレーション：天井

	private final JPanel jPanelShp2D3D = new JPanel();

	private final JRadioButton jRadioButtonShp2D = new JRadioButton();

	private final JRadioButton jRadioButtonShp3D = new JRadioButton();

	private final ButtonGroup buttonGroupShp2D3D = new ButtonGroup();

	private final JPanel jPanelGridCountMin = new JPanel();

	private final JTextField jTextFieldGridCountMin = new JTextField();

	// ポイントのサンプリング
	private final JPanel jPanelSamplingPitch = new JPanel();

	/**
	 * Ten sampling buttons whose labels run 1/1, 1/4 … 1/100 (1/n²). getSamplingPitch returns n
	 * for the chosen button.
	 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling002 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling003 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling004 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling005 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling006 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling007 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling008 = new JRadioButton();

	/**
	 * Only one sampling button can be selected, so the if-chain in getSamplingPitch never sees two
	 * matches.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	private final JRadioButton jRadioButtonSampling009 = new JRadioButton();

	private final JRadioButton jRadioButtonSampling010 = new JRadioButton();

	// DXFのポリラインの色
	private final JPanel jPanelDxfColor = new JPanel();

	/**
	 * Each colour label starts with the number that getDxfColorNumber returns for that button.
	 */
	private final JRadioButton jRadioButtonDxfColor001 = new JRadioButton("1 赤");

	private final JRadioButton jRadioButtonDxfColor002 = new JRadioButton("2 黄色");

	private final JRadioButton jRadioButtonDxfColor003 = new JRadioButton("3 緑");

	private final JRadioButton jRadioButtonDxfColor004 = new JRadioButton("4 水色");

	private final JRadioButton jRadioButtonDxfColor005 = new JRadioButton("5 青");

	private final JRadioButton jRadioButtonDxfColor006 = new JRadioButton("6 紫");

	private final JRadioButton jRadioButtonDxfColor007 = new JRadioButton("7 白/黒");

	private final ButtonGroup buttonGroupDxfColor = new ButtonGroup();

	// ＫＭＬファイル
	private final JPanel jPanelKmlPath = new JPanel();

	/**
	 * Two-button choice whose state is read only through isKmlPathAndPlacemark; false means the
	 * path-only option.
	 */
	private final JRadioButton jRadioButtonKmlPathOnly = new JRadioButton();

	private final JRadioButton jRadioButtonKmlPathAndPlacemark = new JRadioButton();

	private final ButtonGroup buttonGroupKmlPath = new ButtonGroup();

	// ほとんど水平な谷線を削除する
	private final JPanel jPanelTiltAngle = new JPanel();

	/**
	 * Threshold angle in degrees. It is enabled only while jCheckBoxTiltAngleMin is ticked, as
	 * kept in sync by updateEnabled.
	 */
	private final JTextField jTextFieldTiltAngleMin = new JTextField();

	/**
	 * Toggling this box calls updateEnabled through its ActionListener, which enables or disables
	 * the angle field.
	 */
	private final JCheckBox jCheckBoxTiltAngleMin = new JCheckBox("削除");

	private final JLabel jLabelTiltAngleMin = new JLabel("度未満");

	/**
	 * Declared after the other mesh buttons but added first in jbInit, so it appears leftmost in
	 * the mesh panel.
	 */
	private final JRadioButton jRadioButtonMeshSize01 = new JRadioButton();

	/**
	 * 初期化します。<br>
	 * 
	 * @throws Exception
	 *             例外
	 */
	private void jbInit() throws Exception {
		// 処理
		this.jButtonOK.setText("OK");
		// Each button routes to a private handler on the dialog; the anonymous classes use the
		// outer-instance reference to reach it.
		this.jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				FGDDem2XyValleyLine0Dialog.this.processOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				FGDDem2XyValleyLine0Dialog.this.processCancel();
			}
		});
		// Being modal, setVisible(true) blocks the caller until dispose is called, so isOK can be
		// read as soon as it returns.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				FGDDem2XyValleyLine0Dialog.this.processInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				FGDDem2XyValleyLine0Dialog.this.processInitOpen();
			}
		});

		// パネル
		this.jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

		// 基盤地図情報の数値標高モデル
		this.jPanelOpenXml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基盤地図情報の数値標高モデル（入力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelOpenXml);
		this.jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		this.jPanelOpenXml.add(this.jTextFieldOpenXml, BorderLayout.CENTER);
		this.jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelOpenXml.add(this.jButtonOpenXml, BorderLayout.EAST);
		this.jButtonOpenXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The chooser is given the text field and the main frame, so the chosen location
				// lands directly in jTextFieldOpenXml.
				DialogOpen.selectOpenXml(false, FGDDem2XyValleyLine0Dialog.this.jTextFieldOpenXml,
						FGDDem2XyValleyLine0Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonOpenXml.setText("選択...");

		// メッシュサイズ
		this.jPanelMeshSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力ファイルのメッシュ", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelMeshSize);
		final GridLayout gridLayoutMeshSize = new GridLayout();
		gridLayoutMeshSize.setColumns(3);
		// Zero rows with three columns lets GridLayout grow rows as needed; the three mesh buttons
		// fill a single row.
		gridLayoutMeshSize.setRows(0);
		this.jPanelMeshSize.setLayout(gridLayoutMeshSize);
		this.buttonGroupMeshSize.add(this.jRadioButtonMeshSize01);
		this.jRadioButtonMeshSize01.setText("1mメッシュ（標高）");
		this.jPanelMeshSize.add(this.jRadioButtonMeshSize01);
		this.buttonGroupMeshSize.add(this.jRadioButtonMeshSize05);
		this.jRadioButtonMeshSize05.setText("5mメッシュ（標高）");
		// Default mesh is 5 m. jbInit runs before updateIni in the constructor, so stored settings
		// can replace this starting value.
		this.jRadioButtonMeshSize05.setSelected(true);
		this.jPanelMeshSize.add(this.jRadioButtonMeshSize05);
		this.buttonGroupMeshSize.add(this.jRadioButtonMeshSize10);
		this.jRadioButtonMeshSize10.setText("10mメッシュ（標高）");
		this.jPanelMeshSize.add(this.jRadioButtonMeshSize10);

		this.jPanelCenter.add(this.jLabelSpace0);

		// 平面直角座標系
		this.jComboBoxCoordSystemNumber.setBorder(BorderFactory.createEtchedBorder());
		this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCoordSystemNumber.setLayout(this.bl_jPanelCoordSystemNumber);
		this.jPanelCoordSystemNumber.add(this.jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		this.jPanelCenter.add(this.jPanelCoordSystemNumber);

		// サンプリングピッチ
		this.jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのサンプリング", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSamplingPitch);
		final GridLayout gridLayoutSamplingPitch = new GridLayout();
		// Ten columns and zero rows put all ten sampling buttons on one line.
		gridLayoutSamplingPitch.setColumns(10);
		gridLayoutSamplingPitch.setRows(0);
		this.jPanelSamplingPitch.setLayout(gridLayoutSamplingPitch);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling001);
		this.jRadioButtonSampling001.setText("1/1");
		// Default 1/1 matches getSamplingPitch's fallback value of 1.
		this.jRadioButtonSampling001.setSelected(true);
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling001);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling002);
		this.jRadioButtonSampling002.setText("1/4");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling002);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling003);
		this.jRadioButtonSampling003.setText("1/9");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling003);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling004);
		this.jRadioButtonSampling004.setText("1/16");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling004);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling005);
		this.jRadioButtonSampling005.setText("1/25");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling005);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling006);
		this.jRadioButtonSampling006.setText("1/36");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling006);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling007);
		this.jRadioButtonSampling007.setText("1/49");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling007);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling008);
		this.jRadioButtonSampling008.setText("1/64");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling008);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling009);
		this.jRadioButtonSampling009.setText("1/81");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling009);
		this.buttonGroupSamplingPitch.add(this.jRadioButtonSampling010);
		this.jRadioButtonSampling010.setText("1/100");
		this.jPanelSamplingPitch.add(this.jRadioButtonSampling010);

		// 谷線のグリッドの最小数
		this.jPanelGridCountMin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "谷線のグリッドの最小数", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelGridCountMin);
		// Five columns with one text field makes the field take one fifth of the row, leaving the
		// rest empty.
		this.jPanelGridCountMin.setLayout(new GridLayout(0, 5, 0, 0));
		// Default minimum grid count; getGridCountMin parses this text each time it is called.
		this.jTextFieldGridCountMin.setText("100");
		this.jTextFieldGridCountMin.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jPanelGridCountMin.add(this.jTextFieldGridCountMin);

		// ほとんど水平な谷線は削除する
		this.jPanelTiltAngle
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ほとんど水平な谷線を削除する（全ての線分の傾斜角が指定値より小さい場合）", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelTiltAngle);
		// Three components in five columns: checkbox, angle field and the unit label, followed by
		// two empty cells.
		this.jPanelTiltAngle.setLayout(new GridLayout(0, 5, 0, 0));
		this.jCheckBoxTiltAngleMin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				FGDDem2XyValleyLine0Dialog.this.updateEnabled();
			}
		});
		// Setting the box programmatically fires no ActionEvent, so the field's enabled state here
		// comes only from updateIni's later updateEnabled call.
		this.jCheckBoxTiltAngleMin.setSelected(true);
		this.jPanelTiltAngle.add(this.jCheckBoxTiltAngleMin);
		// Default threshold of 5.0 degrees, applied only while the delete checkbox is ticked.
		this.jTextFieldTiltAngleMin.setText("5.0");
		this.jTextFieldTiltAngleMin.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jPanelTiltAngle.add(this.jTextFieldTiltAngleMin);
		this.jPanelTiltAngle.add(this.jLabelTiltAngleMin);

		this.jPanelCenter.add(this.jLabelSpace1);

		// ＤＸＦのポリラインの色
		this.jPanelDxfColor.setBorder(new TitledBorder(null, "DXFのポリラインの色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelDxfColor);
		this.jPanelDxfColor.setLayout(new GridLayout(0, 7, 0, 0));
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor001);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor001);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor002);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor002);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor003);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor003);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor004);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor004);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor005);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor005);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor006);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor006);
		this.buttonGroupDxfColor.add(this.jRadioButtonDxfColor007);
		// Colour 7 is the default and also the value getDxfColorNumber falls back to when no
		// button reports selected.
		this.jRadioButtonDxfColor007.setSelected(true);
		this.jPanelDxfColor.add(this.jRadioButtonDxfColor007);

		// DXFファイル
		this.jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのDXFファイル（出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveDxf);
		this.jPanelSaveDxf.setLayout(new BorderLayout());
		this.jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveDxf.add(this.jTextFieldSaveDxf, BorderLayout.CENTER);
		this.jButtonSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Chooser result goes straight into jTextFieldSaveDxf; the frame from appMediator
				// is the chooser's parent.
				DialogSave.selectSaveDxf(true, FGDDem2XyValleyLine0Dialog.this.jTextFieldSaveDxf, 0,
						FGDDem2XyValleyLine0Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonSaveDxf.setText("選択...");
		this.jPanelSaveDxf.add(this.jButtonSaveDxf, BorderLayout.EAST);

		// シェープファイルのタイプ
		this.jPanelShp2D3D.setBorder(new TitledBorder(null, "シェープファイルのタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelShp2D3D);
		this.jPanelShp2D3D.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupShp2D3D.add(this.jRadioButtonShp2D);
		this.jRadioButtonShp2D.setText("2次元のポリライン");
		// Default is a 2D shapefile; isShp2D returns false only when the 3D button is chosen,
		// since the group has two buttons.
		this.jRadioButtonShp2D.setSelected(true);
		this.jPanelShp2D3D.add(this.jRadioButtonShp2D);
		this.buttonGroupShp2D3D.add(this.jRadioButtonShp3D);
		this.jRadioButtonShp3D.setText("3次元のポリライン");
		this.jPanelShp2D3D.add(this.jRadioButtonShp3D);

		// シェープファイル
		this.jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveShp);
		this.jPanelSaveShp.setLayout(new BorderLayout());
		this.jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveShp.add(this.jTextFieldSaveShp, BorderLayout.CENTER);
		this.jButtonSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveShp(true, FGDDem2XyValleyLine0Dialog.this.jTextFieldSaveShp, 0,
						FGDDem2XyValleyLine0Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonSaveShp.setText("選択...");
		this.jPanelSaveShp.add(this.jButtonSaveShp, BorderLayout.EAST);

		// ＫＭＬの内容
		this.jPanelKmlPath.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML・KMZファイルの内容", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelKmlPath);
		this.jPanelKmlPath.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupKmlPath.add(this.jRadioButtonKmlPathOnly);
		this.jRadioButtonKmlPathOnly.setText("パスのみ");
		// Path-only is the default, so isKmlPathAndPlacemark starts as false.
		this.jRadioButtonKmlPathOnly.setSelected(true);
		this.jPanelKmlPath.add(this.jRadioButtonKmlPathOnly);
		this.buttonGroupKmlPath.add(this.jRadioButtonKmlPathAndPlacemark);
		this.jRadioButtonKmlPathAndPlacemark.setText("パスとプレイスマーク");
		this.jPanelKmlPath.add(this.jRadioButtonKmlPathAndPlacemark);

		// ＫＭＬファイル
		this.jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "２次元のKML・KMZファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveKml);
		this.jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		this.jPanelSaveKml.add(this.jTextFieldSaveKml, BorderLayout.CENTER);
		this.jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		// The button is placed EAST and the text field CENTER, so the field absorbs all extra
		// width when the dialog resizes.
		this.jPanelSaveKml.add(this.jButtonSaveKml, BorderLayout.EAST);
		this.jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveKml(true, FGDDem2XyValleyLine0Dialog.this.jTextFieldSaveKml, FGDDem2XyValleyLine0Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonSaveKml.setText("選択...");

		// パネルの貼り付け
		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);
		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);

		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The help page is looked up by the class name string, so renaming the class would
				// not change which page opens.
				DialogHelp.processHelp("FGDDem2XyValleyLine0Dialog");
			}
		});
		this.jPanelSouth.add(this.jButtonHelp);

	}

	/**
	 * 設定ＩＮＩファイルを入出力する。
	 * 
	 * @param read
	 *            ＩＮＩファイルを読む場合「真」を指定する
	 * @param file
	 *            保存・復旧ファイル
	 */
	private void updateIni(final boolean read, final File file) {
		// 初期化
		final DialogInit init = new DialogInit(this.getTitle());
		// Reading happens before the per-widget calls so the loaded values are available for them;
		// a null file means the default store, otherwise the chosen file with the land report
		// passed along.
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// 入力フォルダ
		init.updateIni(this.jTextFieldOpenXml, "jTextFieldOpenXml", read);
		// メッシュサイズ
		init.updateIni(this.jRadioButtonMeshSize01, "jRadioButtonMeshSize01", read);
		init.updateIni(this.jRadioButtonMeshSize05, "jRadioButtonMeshSize05", read);
		init.updateIni(this.jRadioButtonMeshSize10, "jRadioButtonMeshSize10", read);
		// 座標変換 座標系
		init.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		// サンプリングピッチ
		init.updateIni(this.jRadioButtonSampling001, "jRadioButtonSampling001", read);
		init.updateIni(this.jRadioButtonSampling002, "jRadioButtonSampling002", read);
		init.updateIni(this.jRadioButtonSampling003, "jRadioButtonSampling003", read);
		init.updateIni(this.jRadioButtonSampling004, "jRadioButtonSampling004", read);
		init.updateIni(this.jRadioButtonSampling005, "jRadioButtonSampling005", read);
		init.updateIni(this.jRadioButtonSampling006, "jRadioButtonSampling006", read);
		init.updateIni(this.jRadioButtonSampling007, "jRadioButtonSampling007", read);
		init.updateIni(this.jRadioButtonSampling008, "jRadioButtonSampling008", read);
		init.updateIni(this.jRadioButtonSampling009, "jRadioButtonSampling009", read);
		init.updateIni(this.jRadioButtonSampling010, "jRadioButtonSampling010", read);
		// ほとんど水平な谷線を削除する
		init.updateIni(this.jCheckBoxTiltAngleMin, "jCheckBoxTiltAngleMin", read);
		init.updateIni(this.jTextFieldTiltAngleMin, "jTextFieldTiltAngleMin", read);
		// 谷線のグリッドの最小数
		init.updateIni(this.jTextFieldGridCountMin, "jTextFieldGridCountMin", read);
		// DXFの色　谷線（デフォルトは７：白/黒）
		init.updateIni(this.jRadioButtonDxfColor001, "jRadioButtonDxfColor001", read);
		init.updateIni(this.jRadioButtonDxfColor002, "jRadioButtonDxfColor002", read);
		init.updateIni(this.jRadioButtonDxfColor003, "jRadioButtonDxfColor003", read);
		init.updateIni(this.jRadioButtonDxfColor004, "jRadioButtonDxfColor004", read);
		init.updateIni(this.jRadioButtonDxfColor005, "jRadioButtonDxfColor005", read);
		init.updateIni(this.jRadioButtonDxfColor006, "jRadioButtonDxfColor006", read);
		init.updateIni(this.jRadioButtonDxfColor007, "jRadioButtonDxfColor007", read);
		// DXFファイル
		init.updateIni(this.jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
		// シェープファイルのタイプ
		init.updateIni(this.jRadioButtonShp2D, "jRadioButtonShp2D", read);
		init.updateIni(this.jRadioButtonShp3D, "jRadioButtonShp3D", read);
		// シェープファイル
		init.updateIni(this.jTextFieldSaveShp, "jTextFieldSaveShp", read);
		// ＫＭＬの内容：パスのみ、パスとプレイスマーク
		init.updateIni(this.jRadioButtonKmlPathOnly, "jRadioButtonKmlPathOnly", read);
		init.updateIni(this.jRadioButtonKmlPathAndPlacemark, "jRadioButtonKmlPathAndPlacemark", read);
		// ＫＭＬファイル
		init.updateIni(this.jTextFieldSaveKml, "jTextFieldSaveKml", read);

		// Writing happens only after every widget has been passed through, so the saved store
		// holds a full snapshot of the dialog.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			// After a read, the angle field's enabled state is re-derived from the restored
			// checkbox, because restoring it fires no ActionEvent.
			this.updateEnabled();
		}
	}

	/**
	 * 入力と出力の状態により有効・無効の項目を設定します。<br>
	 */
	private void updateEnabled() {
		// Enables the angle field exactly when the checkbox is ticked; for example, an unticked
		// box greys out "5.0" while keeping its text.
		this.jTextFieldTiltAngleMin.setEnabled(this.jCheckBoxTiltAngleMin.isSelected());
	}

	/**
	 * ダイアログの状態を初期化します。
	 */
	void initialize() {
		// Resets the result flag so a reused dialog does not report an earlier OK.
		this.isOK = false;
	}

	/**
	 * ダイアログの状態を返します。
	 * 
	 * @return ＯＫボタンで閉じられた場合「真」
	 */
	boolean isOK() {
		// True only after processOk passed validation and saved settings; Cancel and initialize
		// set it to false.
		return this.isOK;
	}

	/**
	 * 基盤地図情報の数値標高モデル（入力フォルダ）を返します。
	 * 
	 * @return 基盤地図情報の数値標高モデル（入力フォルダ）
	 */
	String getOpenXml() {
		// Returns the raw field text, with no trimming or existence check beyond checkValid's test
		// at OK time.
		return this.jTextFieldOpenXml.getText();
	}

	/**
	 * 入力ファイルの標高メッシュが１ｍであることを返します。
	 * 
	 * @return 標高メッシュが１ｍであることを表す「真」
	 */
	boolean isMeshSize01() {
		return this.jRadioButtonMeshSize01.isSelected();
	}

	/**
	 * 入力ファイルの標高メッシュが５ｍであることを返します。
	 * 
	 * @return 標高メッシュが５ｍであることを表す「真」
	 */
	boolean isMeshSize05() {
		return this.jRadioButtonMeshSize05.isSelected();
	}

	/**
	 * 入力ファイルの標高メッシュが１０ｍであることを返します。
	 * 
	 * @return 標高メッシュが１０ｍであることを表す「真」
	 */
	boolean isMeshSize10() {
		return this.jRadioButtonMeshSize10.isSelected();
	}

	/**
	 * 座標系の番号を返します（コンボボックスの選択位置＋１）。
	 * 
	 * @return 座標系の番号
	 */
	int getCoordSystemNumber() {
		// Combo index 0 maps to system number 1, index 1 to 2, and so on. With no selection
		// getSelectedIndex returns -1, giving 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ポイントのサンプリング数
	 *
	 * @return ポイントのサンプリング数
	 */
	int getSamplingPitch() {
		// The value is the side of the sampling step, not the fraction shown; for example, the
		// "1/9" button returns 3 and "1/100" returns 10.
		if (this.jRadioButtonSampling001.isSelected()) {
			return 1;
		} else if (this.jRadioButtonSampling002.isSelected()) {
			return 2;
		} else if (this.jRadioButtonSampling003.isSelected()) {
			return 3;
		} else if (this.jRadioButtonSampling004.isSelected()) {
			return 4;
		} else if (this.jRadioButtonSampling005.isSelected()) {
			return 5;
		} else if (this.jRadioButtonSampling006.isSelected()) {
			return 6;
		} else if (this.jRadioButtonSampling007.isSelected()) {
			return 7;
		} else if (this.jRadioButtonSampling008.isSelected()) {
			return 8;
		} else if (this.jRadioButtonSampling009.isSelected()) {
			return 9;
		} else if (this.jRadioButtonSampling010.isSelected()) {
			return 10;
		} else {
			// Reached only when no sampling button reports selected; the call logs and falls back
			// to 1, the same as "1/1".
			ErrorLog.println("FGDDem2XyValleyLine0Dialog::getSamplingPitch unknown");
			return 1;
		}
	}

	/**
	 * ほとんど水平な谷線を削除する設定の可否
	 * 
	 * @return ほとんど水平な谷線を削除する設定
	 */
	boolean isTiltAngleMin() {
		// Reports the checkbox alone; callers decide whether to use getTiltAngleMin based on it.
		return this.jCheckBoxTiltAngleMin.isSelected();
	}

	/**
	 * ほとんど水平な谷線の閾値
	 * 
	 * @return ほとんど水平な谷線の閾値
	 */
	double getTiltAngleMin() {
		// Parsed at call time from the current text, so the result depends on how
		// StringUtil.parseDouble handles non-numeric or empty text.
		return StringUtil.parseDouble(this.jTextFieldTiltAngleMin.getText());
	}

	/**
	 * 谷線のグリッドの最小数
	 * 
	 * @return 谷線のグリッドの最小数
	 */
	int getGridCountMin() {
		// Parsed from the text each call; the value shown in the field at that moment is what the
		// caller gets.
		return StringUtil.parseInt(this.jTextFieldGridCountMin.getText());
	}

	/**
	 * DXFのポリラインの色
	 * 
	 * @return DXFのポリラインの色
	 */
	int getDxfColorNumber() {
		// Returns the leading number of the chosen label, 1 to 7; the first selected button in the
		// chain wins.
		if (this.jRadioButtonDxfColor001.isSelected()) {
			return 1;
		} else if (this.jRadioButtonDxfColor002.isSelected()) {
			return 2;
		} else if (this.jRadioButtonDxfColor003.isSelected()) {
			return 3;
		} else if (this.jRadioButtonDxfColor004.isSelected()) {
			return 4;
		} else if (this.jRadioButtonDxfColor005.isSelected()) {
			return 5;
		} else if (this.jRadioButtonDxfColor006.isSelected()) {
			return 6;
		} else if (this.jRadioButtonDxfColor007.isSelected()) {
			return 7;
		} else {
			// Logs and returns 7, matching the default selection set in jbInit.
			ErrorLog.println("FGDDem2XyValleyLine0Dialog::getDxfColorNumber unknown");
			return 7;
		}
	}

	/**
	 * ＤＸＦファイルを返します。
	 * 
	 * @return ＤＸＦファイル
	 */
	String getSaveDxf() {
		// Returned unvalidated; an empty string is possible because checkValid checks only the
		// input folder.
		return this.jTextFieldSaveDxf.getText();
	}

	/**
	 * ２次元のポリライン
	 * 
	 * @return ２次元のポリライン（シェープファイル）の場合「真」
	 */
	boolean isShp2D() {
		// With a two-button group, false from here means the 3D button is selected.
		return this.jRadioButtonShp2D.isSelected();
	}

	/**
	 * シェープファイルを返します。
	 * 
	 * @return シェープファイル
	 */
	String getSaveShp() {
		return this.jTextFieldSaveShp.getText();
	}

	/**
	 * ＫＭＬの内容
	 * 
	 * @return パスとプレイスマークの場合「真」
	 */
	boolean isKmlPathAndPlacemark() {
		// False means the path-only button, the default, is selected.
		return this.jRadioButtonKmlPathAndPlacemark.isSelected();
	}

	/**
	 * ＫＭＬファイルを返します。
	 * 
	 * @return ＫＭＬファイル
	 */
	String getSaveKml() {
		// Returned as typed or chosen, with no check that the location is writable.
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * 画面の入力状態をチェックします。<br>
	 * 
	 * @return 「真：正常」「偽：異常」
	 */
	private boolean checkValid() {
		// 基盤地図情報の数値標高モデル
		if (!SwingUtil.checkString(this.getTitle(), "基盤地図情報の数値地形モデル（入力フォルダ）", this.jTextFieldOpenXml)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを画面の中央に表示します。
	 * 
	 * @param frame
	 *            画面クラス
	 */
	void setLocationToCenter(final JFrame frame) {
		// Dialog大きさ(Dimension)
		final Dimension dialogSize = this.getSize();
		// 親システム画面大きさ(Dimension)
		final Dimension frameSize = frame.getSize();
		// スクリーン・デバイス大きさ(Dimension)
		final Dimension screenSize = this.getToolkit().getScreenSize();
		// 親システム画面位置(Point)
		final Point loc = frame.getLocation();
		// 画面位置
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamps the position to the screen. When the dialog is wider than the screen, the upper
		// bound goes negative and Math.max pins x to 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		// 位置設定
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタンアクション処理です。
	 */
	private void processOk() {
		// 画面の入力状態をチェックします。<br>
		if (!this.checkValid()) {
			return;
		}
		// Settings are written to the default store before closing, so the next dialog built with
		// this title starts from these values.
		this.updateIni(false, null);
		this.isOK = true;
		// dispose returns control to the code that showed this modal dialog, which can then read
		// isOK and the getters.
		this.dispose();
	}

	/**
	 * キャンセルボタンアクション処理です。
	 */
	private void processCancel() {
		// Settings are not written on cancel, so the default store keeps the values from the last
		// OK or save.
		this.isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存ボタンアクション処理です。
	 */
	private void processInitSave() {
		// 保存・復旧
		final File file = DialogInit.getFileSave(this.getTitle(), this);
		// A null file from the chooser leaves the current settings and the stored ones unchanged.
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンアクション処理です。
	 */
	private void processInitOpen() {
		// 保存・復旧
		final File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			// Loading a file refreshes every field and the angle field's enabled state, but leaves
			// isOK unchanged.
			this.updateIni(true, file);
		}
	}

}
