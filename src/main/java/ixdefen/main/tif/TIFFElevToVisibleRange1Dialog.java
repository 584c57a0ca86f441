/*
 * Modal Swing dialog that gathers the inputs for finding the visible range from TIFF elevation
 * data and an eye point: sampling pitch, eye point XYZ and eye-height offset, the input TIFF
 * folder, an optional radius limit, a DXF colour, a coordinate system number and output paths for
 * DXF, shapefile (2D or 3D), TIN text and KML. The constructor builds the layout in jbInit, fills
 * the coordinate system combo box, then loads the default saved settings through updateIni. A
 * caller resets isOK with initialize, shows the dialog (blocking, since it is modal), then reads
 * isOK and the getters. OK validates, writes the current values back to the default settings and
 * disposes. The settings save and open buttons reuse the same updateIni key list with a chosen
 * file, so each control that should persist needs one line there.
 */
package ixdefen.main.tif;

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
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIFFの標高と視点から可視範囲を求めるためのダイアログ
 */
class TIFFElevToVisibleRange1Dialog extends javax.swing.JDialog {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** OKボタンが押されたらtrue */
	private boolean isOK;
	/** アプリ媒介者インターフェース */
	private AppMediator appMediator;

	/** 座標系番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** TIFF入力ファイル */
	private final JTextField jTextFieldOpenTif = new JTextField();
	/** KML出力ファイル */
	private final JTextField jTextFieldSaveKml = new JTextField();
	/**
	 * Panels, buttons and layout objects from here on are placed by jbInit; only the text fields,
	 * radio buttons and check box among them are read back by the getters and stored by updateIni.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenTif = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Kept as a field only to be set as the layout of the coordinate system panel in jbInit.
	 */
	private final BorderLayout bl_jPanelCoordSystemNumber = new BorderLayout();
	/** 設定保存 */
	private final JButton jButtonInitSave = new JButton();
	/** 設定を開く*/
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Empty label used as a spacer row in the 14-row centre grid.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton();
	/**
	 * Second spacer row, placed between the eye offset row and the TIFF input row.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelShp2D3D = new JPanel();
	private final JRadioButton jRadioButtonShp2D = new JRadioButton();
	private final JRadioButton jRadioButtonShp3D = new JRadioButton();
	/**
	 * Makes the 2D and 3D shapefile choices exclusive; isShp2D reads only the 2D button, so 3D is
	 * its complement.
	 */
	private final ButtonGroup buttonGroupShp2D3D = new ButtonGroup();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/** ピッチ1/1 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
	/** ピッチ1/4 */
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
	/** ピッチ1/9 */
	private final JRadioButton jRadioButtonSampling003 = new JRadioButton();
	/** ピッチ1/16 */
	private final JRadioButton jRadioButtonSampling004 = new JRadioButton();
	/** ピッチ1/25 */
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
	/** ピッチ1/36 */
	private final JRadioButton jRadioButtonSampling006 = new JRadioButton();
	/** ピッチ1/49 */
	private final JRadioButton jRadioButtonSampling007 = new JRadioButton();
	/** ピッチ1/64 */
	private final JRadioButton jRadioButtonSampling008 = new JRadioButton();
	/**
	 * Groups all ten sampling buttons so at most one is selected; the group also holds buttons
	 * declared after it.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	/** ピッチ1/81 */
	private final JRadioButton jRadioButtonSampling009 = new JRadioButton();
	/** ピッチ1/100 */
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
	private final JPanel jPanelEyePoint = new JPanel();
	/** 視点X */
	private final JTextField jTextFieldEyePointX = new JTextField();
	/** 視点Y */
	private final JTextField jTextFieldEyePointY = new JTextField();
	/** 視点Z */
	private final JTextField jTextFieldEyePointZ = new JTextField();
	/** 参照点をセット */
	private final JButton jButtonEyePoint = new JButton("参照点をセット");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	/** TIN .txt */
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton();
	/**
	 * Row of seven colour choices whose leading digit is the value returned by getDxfColorNumber.
	 */
	private final JPanel jPanelDxfColor = new JPanel();
	private final JRadioButton jRadioButtonDxfColor001 = new JRadioButton("1 赤");
	private final JRadioButton jRadioButtonDxfColor002 = new JRadioButton("2 黄色");
	private final JRadioButton jRadioButtonDxfColor003 = new JRadioButton("3 緑");
	private final JRadioButton jRadioButtonDxfColor004 = new JRadioButton("4 水色");
	private final JRadioButton jRadioButtonDxfColor005 = new JRadioButton("5 青");
	private final JRadioButton jRadioButtonDxfColor006 = new JRadioButton("6 紫");
	private final JRadioButton jRadioButtonDxfColor007 = new JRadioButton("7 白/黒");
	/**
	 * Keeps the seven DXF colour buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupDxfColor = new ButtonGroup();
	private final JPanel jPanelEyePointOffsetZ = new JPanel();
	/** 目の高さ、始点を上げる高さ（メートル）*/
	private final JTextField jTextFieldEyePointOffsetZ = new JTextField();
	/**
	 * This label and the next are empty fillers for the first two of four grid columns, so the
	 * offset field lines up under the Z field of the eye point row.
	 */
	private final JLabel jLabelEyeX = new JLabel("");
	private final JLabel jLabelEyeY = new JLabel("");
	private final JPanel jPanelRadiusCircle2D = new JPanel();
	/**
	 * Radius text, enabled only while the check box is selected, as kept by updateEnabled.
	 */
	private final JTextField jTextFieldRadiusCercle2D = new JTextField();
	private final JCheckBox jCheckBoxRadiusCircle2D = new JCheckBox("円内");
	private final JLabel jLabelRadiusCircele2D = new JLabel("メートル");

	/**
	 * The constructor.
	 * @param title ダイアログのタイトル
	 * @param appMediator アプリ媒介者インターフェース
	 */
	TIFFElevToVisibleRange1Dialog(String title, AppMediator appMediator) {
		// The title must be set first because DialogInit keys the stored settings by getTitle,
		// both in updateIni and in the settings save and open buttons.
		setTitle(title);
		this.appMediator = appMediator;
		try {
			// An exception here is only printed, so the dialog can still open with part of its
			// layout missing.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled before updateIni so that a saved selection has items to apply
		// to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Loading the default settings overrides the hard-coded values set in jbInit and then
		// refreshes enabled states.
		updateIni(true, null);	
	}

	/**
	 * 初期化
	 */
	private void jbInit() throws Exception {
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
		// Modal, so making the dialog visible blocks the caller until OK or Cancel disposes it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// Fourteen rows, one for each component added to jPanelCenter below; adding a row means
		// raising this count.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのサンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelSamplingPitch);
		// Zero rows with ten columns keeps all ten pitch buttons on a single line.
		GridLayout gridLayoutPitch = new GridLayout();
		gridLayoutPitch.setColumns(10);
		gridLayoutPitch.setRows(0);
		jPanelSamplingPitch.setLayout(gridLayoutPitch);
		buttonGroupSamplingPitch.add(jRadioButtonSampling001);
		jRadioButtonSampling001.setText("1/1");
		jPanelSamplingPitch.add(jRadioButtonSampling001);
		buttonGroupSamplingPitch.add(jRadioButtonSampling002);
		jRadioButtonSampling002.setText("1/4");
		jPanelSamplingPitch.add(jRadioButtonSampling002);
		buttonGroupSamplingPitch.add(jRadioButtonSampling003);
		jRadioButtonSampling003.setText("1/9");
		jPanelSamplingPitch.add(jRadioButtonSampling003);
		buttonGroupSamplingPitch.add(jRadioButtonSampling004);
		jRadioButtonSampling004.setText("1/16");
		jPanelSamplingPitch.add(jRadioButtonSampling004);
		buttonGroupSamplingPitch.add(jRadioButtonSampling005);
		jRadioButtonSampling005.setText("1/25");
		jPanelSamplingPitch.add(jRadioButtonSampling005);
		buttonGroupSamplingPitch.add(jRadioButtonSampling006);
		jRadioButtonSampling006.setText("1/36");
		jPanelSamplingPitch.add(jRadioButtonSampling006);
		buttonGroupSamplingPitch.add(jRadioButtonSampling007);
		jRadioButtonSampling007.setText("1/49");
		jPanelSamplingPitch.add(jRadioButtonSampling007);
		buttonGroupSamplingPitch.add(jRadioButtonSampling008);
		jRadioButtonSampling008.setText("1/64");
		jPanelSamplingPitch.add(jRadioButtonSampling008);
		buttonGroupSamplingPitch.add(jRadioButtonSampling009);
		jRadioButtonSampling009.setText("1/81");
		jPanelSamplingPitch.add(jRadioButtonSampling009);
		buttonGroupSamplingPitch.add(jRadioButtonSampling010);
		// Default pitch is 1/100, which getSamplingPitch returns as 10.
		jRadioButtonSampling010.setSelected(true);
		jRadioButtonSampling010.setText("1/100");
		jPanelSamplingPitch.add(jRadioButtonSampling010);
		
		jPanelEyePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "視点（数学X(東西)、数学Y(南北)、標高）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				Color.black));
		jPanelCenter.add(jPanelEyePoint);
		jPanelEyePoint.setLayout(new GridLayout(0, 4, 0, 0));
		// Default eye point text, replaced by any saved value when updateIni reads the settings.
		jTextFieldEyePointX.setText("26216.459");
		jTextFieldEyePointX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelEyePoint.add(jTextFieldEyePointX);
		
		jTextFieldEyePointY.setText("-177393.115");
		jTextFieldEyePointY.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelEyePoint.add(jTextFieldEyePointY);
		
		jTextFieldEyePointZ.setText("8.0");
		jTextFieldEyePointZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelEyePoint.add(jTextFieldEyePointZ);
		
		// Copies the application's current reference point into the X, Y and Z fields.
		jButtonEyePoint.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processSetReferenceXyz();
			}
		});
		jPanelEyePoint.add(jButtonEyePoint);
		
		jPanelEyePointOffsetZ.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "目の高さ、始点を上げる高さ（メートル）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				Color.black));
		jPanelCenter.add(jPanelEyePointOffsetZ);
		// Four columns to match the eye point row above it.
		jPanelEyePointOffsetZ.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelEyePointOffsetZ.add(jLabelEyeX);
		jPanelEyePointOffsetZ.add(jLabelEyeY);
		
		// Default eye height offset; getEyePointOffsetZ returns it as 1.6.
		jTextFieldEyePointOffsetZ.setText("1.6");
		jTextFieldEyePointOffsetZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelEyePointOffsetZ.add(jTextFieldEyePointOffsetZ);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The file chooser writes the chosen path into jTextFieldOpenTif, which getOpenTif
				// and checkValid read later.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		
		jPanelRadiusCircle2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "視点を中心とした半径内のポイントを参照", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelRadiusCircle2D);
		jPanelRadiusCircle2D.setLayout(new GridLayout(0, 4, 0, 0));
		// Toggling the check box enables or disables the radius field and its unit label.
		jCheckBoxRadiusCircle2D.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelRadiusCircle2D.add(jCheckBoxRadiusCircle2D);
		
		// Default radius, only used when the radius check box is selected.
		jTextFieldRadiusCercle2D.setText("1000.0");
		jTextFieldRadiusCercle2D.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadiusCircle2D.add(jTextFieldRadiusCercle2D);
		jPanelRadiusCircle2D.add(jLabelRadiusCircele2D);
		jPanelCenter.add(jLabelSpace1);
		jPanelDxfColor.setBorder(new TitledBorder(null, "DXFのポリラインの色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDxfColor);
		jPanelDxfColor.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupDxfColor.add(jRadioButtonDxfColor001);
		jPanelDxfColor.add(jRadioButtonDxfColor001);
		buttonGroupDxfColor.add(jRadioButtonDxfColor002);
		jPanelDxfColor.add(jRadioButtonDxfColor002);
		buttonGroupDxfColor.add(jRadioButtonDxfColor003);
		jPanelDxfColor.add(jRadioButtonDxfColor003);
		buttonGroupDxfColor.add(jRadioButtonDxfColor004);
		jPanelDxfColor.add(jRadioButtonDxfColor004);
		buttonGroupDxfColor.add(jRadioButtonDxfColor005);
		jPanelDxfColor.add(jRadioButtonDxfColor005);
		buttonGroupDxfColor.add(jRadioButtonDxfColor006);
		jPanelDxfColor.add(jRadioButtonDxfColor006);
		buttonGroupDxfColor.add(jRadioButtonDxfColor007);
		// Colour 7 is the default, matching the fallback value in getDxfColorNumber.
		jRadioButtonDxfColor007.setSelected(true);
		jPanelDxfColor.add(jRadioButtonDxfColor007);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "閉じたポリラインのDXFファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelShp2D3D.setBorder(new TitledBorder(null, "シェープファイルのタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelShp2D3D);
		jPanelShp2D3D.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupShp2D3D.add(jRadioButtonShp2D);
		jRadioButtonShp2D.setText("2次元のポリゴン");
		jPanelShp2D3D.add(jRadioButtonShp2D);
		buttonGroupShp2D3D.add(jRadioButtonShp3D);
		// 3D is the default, so isShp2D returns false unless the user changes it.
		jRadioButtonShp3D.setSelected(true);
		jRadioButtonShp3D.setText("3次元のポリゴン");
		jPanelShp2D3D.add(jRadioButtonShp3D);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout());
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		// The TIN panel is configured fully here and added to the grid only further down, which
		// fixes its row position.
		jPanelSaveTinTxt.setLayout(new BorderLayout());
		jTextFieldSaveTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTinTxt);
		jComboBoxCoordSystemNumber.setBorder(BorderFactory.
				createEtchedBorder());
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(bl_jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "２次元のKML・KMZファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Unlike the other save choosers, this call takes no numeric argument.
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelCenter.add(jPanelSaveKml);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The help key is the class name, so renaming the class needs the help lookup
				// changed too.
				DialogHelp.processHelp("TIFFElevToVisibleRange1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// Centre grid fills the dialog body and the button row sits beneath it.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期値の設定値を更新する。
	 * @param fromDialog trueなら設定を読み込んでダイアログに反映、falseならダイアログの値を設定に保存
	 * @param file ファイル（nullなら既定の設定）
	 */
	private void updateIni(boolean fromDialog, File file) {
		// Settings are keyed by the dialog title; when loading, the file is read before the
		// per-control calls so values flow from the file into the controls.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (fromDialog) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// The same ordered key list serves both directions; a key left out here is neither loaded
		// nor saved.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, fromDialog);		
		// Each radio button is stored under its own key, so restoring all ten keys restores which
		// pitch was selected.
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling003, "jRadioButtonSampling003", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling004, "jRadioButtonSampling004", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling006, "jRadioButtonSampling006", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling007, "jRadioButtonSampling007", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling008, "jRadioButtonSampling008", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling009, "jRadioButtonSampling009", fromDialog);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", fromDialog);
		dialogInit.updateIni(jTextFieldEyePointX, "jTextFieldEyePointX", fromDialog);
		dialogInit.updateIni(jTextFieldEyePointY, "jTextFieldEyePointY", fromDialog);
		dialogInit.updateIni(jTextFieldEyePointZ, "jTextFieldEyePointZ", fromDialog);
		dialogInit.updateIni(jTextFieldEyePointOffsetZ, "jTextFieldEyePointOffsetZ", fromDialog);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", fromDialog);
		dialogInit.updateIni(jCheckBoxRadiusCircle2D, "jCheckBoxRadiusCircle2D", fromDialog);
		dialogInit.updateIni(jTextFieldRadiusCercle2D, "jTextFieldRadiusCercle2D", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor001, "jRadioButtonDxfColor001", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor002, "jRadioButtonDxfColor002", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor003, "jRadioButtonDxfColor003", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor004, "jRadioButtonDxfColor004", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor005, "jRadioButtonDxfColor005", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor006, "jRadioButtonDxfColor006", fromDialog);
		dialogInit.updateIni(jRadioButtonDxfColor007, "jRadioButtonDxfColor007", fromDialog);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", fromDialog);
		dialogInit.updateIni(jRadioButtonShp2D, "jRadioButtonShp2D", fromDialog);
		dialogInit.updateIni(jRadioButtonShp3D, "jRadioButtonShp3D", fromDialog);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", fromDialog);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", fromDialog);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", fromDialog);		
		// When saving, the collected values are written only after every control has been visited;
		// when loading, enabled states are refreshed because the check box may have changed.
		if (!fromDialog) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			updateEnabled();
		}
	}

	/**
	 * 各種項目の可能・不可能表示の更新
	 */
	private void updateEnabled() {
		// 円内
		boolean isRadiusCircle2D = jCheckBoxRadiusCircle2D.isSelected();
		// The label is disabled with the field so the unit text also greys out.
		jTextFieldRadiusCercle2D.setEnabled(isRadiusCircle2D);
		jLabelRadiusCircele2D.setEnabled(isRadiusCircle2D);
	}
	
	/**
	 * ダイアログの初期化
	 */
	void initialize() {
		// Call before each showing so an OK from an earlier use does not carry over.
		isOK = false;
	}
	
	/**
	 * @return OKボタンが押されたらtrue
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * @return 座標系番号
	 */
	int getCoordSystemNumber() {
		// Combo index 0 maps to system 1; selecting the ninth item (index 8) returns 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return ポイントのサンプリングの間隔
	 */
	int getSamplingPitch() {
		// A label of 1/n² maps to n, for example 1/25 returns 5 and 1/100 returns 10; when no
		// button is selected the method logs and returns 1.
		if (jRadioButtonSampling001.isSelected()) return 1;
		if (jRadioButtonSampling002.isSelected()) return 2;
		if (jRadioButtonSampling003.isSelected()) return 3;
		if (jRadioButtonSampling004.isSelected()) return 4;
		if ((jRadioButtonSampling005.isSelected()))return 5;
		if (jRadioButtonSampling006.isSelected()) return 6;
		if (jRadioButtonSampling007.isSelected()) return 7;
		if (jRadioButtonSampling008.isSelected()) return 8;
		if (jRadioButtonSampling009.isSelected()) return 9;
		if ((jRadioButtonSampling010.isSelected())) return 10;
		ErrorLog.println("TIFFElevToVisibleRange1Dialog::getSamplingPitch unknown");
		return 1;
	}
	
	/**
	 * @return 視点X
	 */
	double getEyePointX() {
		// Text is parsed as typed; there is no empty-text guard here as there is for the offset
		// and radius.
		return StringUtil.parseDouble(jTextFieldEyePointX.getText());
	}
	
	/**
	 * @return 視点Y
	 */
	double getEyePointY() {
		return StringUtil.parseDouble(jTextFieldEyePointY.getText());
	}
	
	/**
	 * @return 視点Z
	 */
	double getEyePointZ() {
		return StringUtil.parseDouble(jTextFieldEyePointZ.getText());
	}
	
	/**
	 * @return 目の高さ、始点を上げる高さ（メートル）
	 */
	double getEyePointOffsetZ() {
		String s = jTextFieldEyePointOffsetZ.getText();
		// An empty offset field yields 0.0 without calling the parser, so eye height may be left
		// blank.
		if (s == null || s.length() == 0) return 0.0;
		return StringUtil.parseDouble(s);
	}

	/**
	 * @return TIFF(標高)入力フォルダ
	 */
	String getOpenTif() {
		// Returns the raw text, which checkValid has checked before OK succeeds.
		return jTextFieldOpenTif.getText();
	}
	
	/**
	 * @return 円内
	 */
	boolean isRadiusCircle2D() {
		return jCheckBoxRadiusCircle2D.isSelected();
	}
	
	/**
	 * @return 半径
	 */
	double getRadiusCercle2D() {
		// Empty radius text yields 0.0; the value is returned even when the check box is off, so
		// callers should test isRadiusCircle2D first.
		String s = jTextFieldRadiusCercle2D.getText();
		if (s == null || s.length() == 0) return 0.0;
		return StringUtil.parseDouble(s);
	}
	
	/**
	 * @return DXFの色番号
	 */
	int getDxfColorNumber() {
		// The returned number equals the leading digit in the button label; with none selected it
		// logs and returns 7, the default colour.
		if (jRadioButtonDxfColor001.isSelected()) return 1;
		if (jRadioButtonDxfColor002.isSelected()) return 2;
		if (jRadioButtonDxfColor003.isSelected()) return 3;
		if (jRadioButtonDxfColor004.isSelected()) return 4;		
		if (jRadioButtonDxfColor005.isSelected())return 5;
		if (jRadioButtonDxfColor006.isSelected()) return 6;
		if (jRadioButtonDxfColor007.isSelected()) return 7;
		ErrorLog.println("TIFFElevToVisibleRange1Dialog::getDxfColorNumber unknown");
		return 7;
	}

	/**
	 * @return 閉じたポリラインのDXFファイル（出力ファイル）
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}
	
	/**
	 * @return シェープファイルが2次元のポリゴンならtrue
	 */
	boolean isShp2D() {
		// False means the 3D polygon option is selected, since the two buttons share one group.
		return jRadioButtonShp2D.isSelected();
	}
	
	/**
	 * @return ポリゴンのシェープファイル（出力ファイル）
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	
	/**
	 * @return ２次元のKML・KMZファイル
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * @return TIN .txtファイル
	 */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * チェックして正当ならtrue
	 * @return 入力が正当ならtrue
	 */
	private boolean checkValid() {
		// Only the TIFF input field is checked; numeric fields and output paths are not validated
		// here.
		String string = this.getTitle();
		if (!SwingUtil.checkString(string, "基盤地図情報の数値地形モデル（入力フォルダ）", this.jTextFieldOpenTif)) return false;
		return true;
	}

	/**
	 * centerを中心にする。
	 * @param center 中心となるウィンドウ
	 */
	void setLocationToCenter(JFrame center) {
		/// ダイアログの寸法
		Dimension dlgSize = getSize();
		/// センターフレーム寸法
		Dimension frmSize = center.getSize();
		/// センターフレーム位置
		Point frmLoc      = center.getLocation();
		/// 画面サイズ
		Dimension screenSize = this.getToolkit().getScreenSize();		
		// Offsets the frame's top-left by half the size difference; a 1000x800 frame at (100,50)
		// with a 400x300 dialog gives (400,300).
		frmLoc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Pulls the dialog back left or up when it would run past the screen's right or bottom
		// edge.
		if ((frmLoc.x + getSize().width) > screenSize.width) frmLoc.x = screenSize.width - getSize().width;
		if ((frmLoc.y + getSize().height) > screenSize.height) frmLoc.y = screenSize.height - getSize().height;
		// Applied after the right and bottom clamps so that, if the dialog is larger than the
		// screen, its top-left corner stays visible.
		if (frmLoc.x < 0) frmLoc.x = 0;
		if (frmLoc.y < 0) frmLoc.y = 0;
		// ダイアログの左上点を設定
		this.setLocation(frmLoc.x, frmLoc.y);
	}	
	
	/**
	 * OKボタン押下
	 */
	private void processButtonOK() {
		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) return;
		// Values are written to the default settings before dispose, so the next dialog built with
		// this title starts from them.
		updateIni(false, null);
        isOK = true;
        this.dispose();            
	}

	/**
	 * Cancelボタン押下
	 */
	private void processButtonCancel() {
        // Cancel discards edits; the default settings are not updated.
        isOK = false;
        this.dispose();
	}
	
	/**
	 * 設定保存
	 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, and nothing is written.
		File init = DialogInit.getFileSave(this.getTitle(), this);
		if (init != null) updateIni(false, init);
	}

	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {
		File init = DialogInit.getFileOpen(this.getTitle(), this);
		// Loading replaces the current field values with those from the chosen file and refreshes
		// enabled states.
		if (init != null) updateIni(true, init);
	}

	/**
	 * 参照点をセット
	 */
	private void processSetReferenceXyz() {
		// Uses reference point 0; when none is available the fields are left unchanged.
		Point3d xyz = appMediator.getReferencePoint(0);
		if (xyz == null) return;
		// Each coordinate is written with three decimals, the same precision as the default eye
		// point text.
		String sx = Fmt.fmt(xyz.x, 3);
		String sy = Fmt.fmt(xyz.y, 3);
		String sz = Fmt.fmt(xyz.z, 3);
		jTextFieldEyePointX.setText(sx);
		jTextFieldEyePointY.setText(sy);
		jTextFieldEyePointZ.setText(sz);		
	}

}
