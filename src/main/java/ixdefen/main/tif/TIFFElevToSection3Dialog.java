/*
 * Builds a modal Swing dialog that collects the parameters for taking cross sections along
 * polylines from an input shapefile against TIFF elevation data. Those parameters are a plane
 * coordinate system number, a file-or-folder mode, an attribute field name, the polyline point
 * order, a cross-section pitch, a one-sided width, a relative height, and output locations for
 * DXF, KML, SIMA and polygon shapefiles. Every field is loaded from a settings file through
 * DialogInit when the dialog is built, and written back when OK succeeds or the user saves
 * settings. After the dialog closes, the caller reads isOK and the getters; the number getters
 * replace empty or non-positive input with fixed defaults.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Because jbInit makes the dialog modal, showing it blocks until processButtonOK or
 * processButtonCancel disposes it, after which the component values are still readable through the
 * package-private getters.
 */
class TIFFElevToSection3Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Stays false unless processButtonOK passes validation; processButtonCancel and initialize set
	 * it back to false, so a reused dialog reports false unless OK is pressed again.
	 */
	private boolean isOK;

	/**
	 * The selected index is offset by one in getCoordSystemNumber, so the first entry means system
	 * number 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both mode buttons share buttonGroupFileOrFolder, so exactly one is selected; the file mode
	 * is selected in jbInit before settings loading may change it.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton();
	private final JPanel jPaneSaveDxf3D = new JPanel();
	private final JTextField jTextFieldSaveDxf3D = new JTextField();
	private final JButton jButtonSaveDxf3D = new JButton();
	private final JPanel jPanelSaveSimPoint = new JPanel();
	private final JTextField jTextFieldSaveSimPoint = new JTextField();
	private final JButton jButtonSaveSim = new JButton();
	private final JPanel jPanelFieldNameOpen = new JPanel();
	private final JTextField jTextFieldFieldNameOpen = new JTextField();
	private final JPanel jPanelPolylineOrder = new JPanel();
	/**
	 * These three order buttons share buttonGroupPolylineOrder, and callers test them through
	 * isPolylineOrderDefault, isPolylineOrderUpward and isPolylineOrderDownward.
	 */
	private final JRadioButton jRedioButtonPolylineOrderDefault = new JRadioButton("ファイルに記録されている順");
	private final JRadioButton jRedioButtonPolylineOrderUpward = new JRadioButton("低い方から高い方の順");
	private final JRadioButton jRedioButtonPolylineOrderDownward = new JRadioButton("高い方から低い方への順");
	private final ButtonGroup buttonGroupPolylineOrder = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelCrossSectionPitch = new JPanel();
	private final JTextField jTextFieldCrossSectionPitch = new JTextField();
	private final JPanel jPanelCrossSectionWidth = new JPanel();
	private final JTextField jTextFieldCrossSectionWidth = new JTextField();
	private final JPanel jPanelRelativeElevation = new JPanel();
	private final JTextField jTextFieldRelativeElevation = new JTextField();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton();

	// 初期化
	TIFFElevToSection3Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		// The title is the menu name with a fixed suffix, while menuName itself is kept unchanged
		// for DialogInit keys and for validation messages.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, so construction continues and updateIni still
		// runs against a possibly partly built dialog.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 設定ファイルを読み込み、各項目に反映する
		this.updateIni(true, fileIni);
	}

	// 初期化
	private void jbInit() throws Exception
	{
		// jButtonOK
		jButtonOK.setText("OK");
		// Each button's listener only delegates to a private process method, so the button
		// behaviour lives in those methods near the end of the class.
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		// jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// this
		this.setModal(true);
		// jButtonInitSave
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		// jButtonInitOpen
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// jPanelCenter
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		// jPanelSouth
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// this
		this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		// jPanelCoordSystemNumber
		jPanelCenter.add(jPanelCoordSystemNumber);
		// The center grid was set to 17 rows and exactly 17 children are added below (13 panels
		// and 4 blank spacer labels). Adding an eighteenth child would make GridLayout compute
		// (18+16)/17 = 2 columns, so the row count must change with any added or removed row.
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		// jPanelFileOrFolder
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Both mode buttons call updateEnabled when clicked, but its body is currently empty, so
		// switching modes changes no enabled state.
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// With three columns and only two radio buttons, the third cell stays empty, which keeps
		// each button at one third of the width.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 3, 0, 0));
		// jPanelOpenShp
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"断面取得線（河川）のポリラインのシェープファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(new BorderLayout());
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp, java.awt.BorderLayout.CENTER);
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read at click time, so the chooser follows
				// whichever mode is selected when the button is pressed, not the mode that was set
				// when the dialog opened.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), 
						jTextFieldOpenShp, 
						0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jButtonOpenShp, java.awt.BorderLayout.EAST);
		// jPanelFieldNameOpen
		jPanelFieldNameOpen.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力のシェープファイルのフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameOpen);
		// A six-column grid holding one text field gives the field about a sixth of the panel
		// width; the three number panels below use the same layout.
		jPanelFieldNameOpen.setLayout(new GridLayout(0, 6, 0, 0));
		jPanelFieldNameOpen.add(jTextFieldFieldNameOpen);
		// jPanelPolylineOrder
		jPanelPolylineOrder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"入力のシェープファイルのポリランの点列の順序、TIFF(標高)のZ値を参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPolylineOrder);
		jPanelPolylineOrder.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDefault);
		jRedioButtonPolylineOrderDefault.setSelected(true);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderDefault);
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderUpward);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderUpward);
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDownward);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderDownward);
		// jLabelSpace0
		jPanelCenter.add(jLabelSpace0);
		// jPanelOpenTif
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル(入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(borderLayout6);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the shapefile chooser, this passes a constant false instead of the
				// file-or-folder radio state, so the TIFF chooser does not follow that mode.
				DialogOpen.selectOpenTif(false, 
						jTextFieldOpenTif, 
						0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		// jLabelSpace1
		jPanelCenter.add(jLabelSpace1);
		// jPanelCrossSectionPitch
		jPanelCrossSectionPitch.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"横断面の取得間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCrossSectionPitch);
		jPanelCrossSectionPitch.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldCrossSectionPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		// This initial text matches the fallback in getCrossSectionPitch, and a value loaded from
		// the settings file replaces it; the width and relative-height fields follow the same
		// pattern with 350.0 and 5.0.
		jTextFieldCrossSectionPitch.setText("10.0");
		jTextFieldCrossSectionPitch.setColumns(10);
		jPanelCrossSectionPitch.add(jTextFieldCrossSectionPitch);
		// jPanelCrossSectionWidth
		jPanelCrossSectionWidth.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"横断の取得幅（片側）（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCrossSectionWidth);
		jPanelCrossSectionWidth.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldCrossSectionWidth.setText("350.0");
		jTextFieldCrossSectionWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCrossSectionWidth.setColumns(10);
		jPanelCrossSectionWidth.add(jTextFieldCrossSectionWidth);
		// jPanelRelativeElevation
		jPanelRelativeElevation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"比高（メートル）デフォルトは5m", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelRelativeElevation);
		jPanelRelativeElevation.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldRelativeElevation.setText("5.0");
		jTextFieldRelativeElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRelativeElevation.setColumns(10);
		jPanelRelativeElevation.add(jTextFieldRelativeElevation);
		// jLabelSpace2
		jPanelCenter.add(jLabelSpace2);
		// jPaneSaveDxf3D
		jPaneSaveDxf3D.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"DXFファイル（出力フォルダ）横断線の確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPaneSaveDxf3D);
		jPaneSaveDxf3D.setLayout(new BorderLayout());
		jTextFieldSaveDxf3D.setHorizontalAlignment(SwingConstants.LEFT);
		jPaneSaveDxf3D.add(jTextFieldSaveDxf3D, java.awt.BorderLayout.CENTER);
		jButtonSaveDxf3D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF, KML, SIMA and polygon shapefile output choosers all pass a constant
				// false rather than the file-or-folder mode.
				DialogSave.selectSaveDxf(false, 
						jTextFieldSaveDxf3D, 
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf3D.setText("選択...");
		jPaneSaveDxf3D.add(jButtonSaveDxf3D, java.awt.BorderLayout.EAST);
		// jTextFieldSaveKml
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		// jButtonSaveKml
		jButtonSaveKml.setText("選択...");
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// jPanelSaveKml
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "KMLファイル（出力フォルダ）横断線の確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// jPanelSaveKml
		jPanelSaveKml.setLayout(borderLayout7);
		// jPanelSaveKml
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		// jPanelSaveSimPoint
		jPanelSaveSimPoint.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"SIMA共通フォーマットファイル（出力フォルダ）座標データ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveSimPoint);
		jPanelSaveSimPoint.setLayout(new BorderLayout());
		jTextFieldSaveSimPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveSimPoint.add(jTextFieldSaveSimPoint, java.awt.BorderLayout.CENTER);
		jButtonSaveSim.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, 
						jTextFieldSaveSimPoint, 
						appMediator.getLandFrame());
			}
		});
		jButtonSaveSim.setText("選択...");
		jPanelSaveSimPoint.add(jButtonSaveSim, java.awt.BorderLayout.EAST);
		// jLabelSpace3
		jPanelCenter.add(jLabelSpace3);
		// jPanelSaveShpPolygon
		jPanelSaveShpPolygon.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"シェープファイル（出力フォルダ)　比高のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout());
		jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, java.awt.BorderLayout.CENTER);
		jButtonSaveShpPolygon.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false,
						jTextFieldSaveShpPolygon, 
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolygon.setText("選択...");
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, java.awt.BorderLayout.EAST);
		// jPanelSouth
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		// Help
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// The help topic is the fixed string "TIFFElevToSection3Dialog", passed as a
				// literal rather than taken from the class.
				DialogHelp.processHelp("TIFFElevToSection3Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	// 設定ファイル
	void updateIni(boolean isInit, File file)
	{
		// A fresh DialogInit is created on every call, keyed by menuName and classNameAction, so
		// loading and saving for this dialog go through one object for that pair.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// isInit picks the direction for the whole method: true reads a file and pushes values
		// into the components, false gathers component values and saves them. With isInit true and
		// a null file, the default file is read.
		if (isInit) {
			// 初期化時のみiniファイルを読み込み
			if (file == null) {
				// デフォルトのファイルを読み込み
				dialogInit.readFile();
			} else {
				// 指定されたファイルを読み込む
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 各フィールドとファイルの入出力を行う
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInit);
		// The same list of component and key pairs serves both loading and saving, so a new field
		// added once here is both restored and stored. Renaming a key string stops values saved
		// under the old key from loading.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInit);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInit);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isInit);
		dialogInit.updateIni(jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", isInit);
		dialogInit.updateIni(jRedioButtonPolylineOrderDefault, "jRedioButtonPolylineOrderDefault", isInit);
		dialogInit.updateIni(jRedioButtonPolylineOrderUpward, "jRedioButtonPolylineOrderUpward", isInit);
		dialogInit.updateIni(jRedioButtonPolylineOrderDownward, "jRedioButtonPolylineOrderDownward", isInit);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isInit);
		dialogInit.updateIni(jTextFieldCrossSectionPitch, "jTextFieldCrossSectionPitch", isInit);
		dialogInit.updateIni(jTextFieldCrossSectionWidth, "jTextFieldCrossSectionWidth", isInit);
		dialogInit.updateIni(jTextFieldRelativeElevation, "jTextFieldRelativeElevation", isInit);
		dialogInit.updateIni(jTextFieldSaveDxf3D, "jTextFieldSaveDxf3D", isInit);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isInit);
		// The key here is "jTextFieldSaveSim" rather than the field's own name, and existing
		// settings files hold the SIMA output path under this key.
		dialogInit.updateIni(jTextFieldSaveSimPoint, "jTextFieldSaveSim", isInit);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isInit);
		// 保存時はファイルへ書き出し、読み込み時は有効状態を更新する
		if (!isInit) {
			if (file == null) {
				// A null file means the default settings location, which is what processButtonOK
				// uses; processButtonInitSave passes the file the user picked.
				dialogInit.saveFile();
			} else {
				// 指定されたファイルに保存する
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Enabledを行う処理
			updateEnabled();
		}
	}

	// 項目の有効・無効の切り替え（現在は対象なし）
	private void updateEnabled() {
	}

	// 初期化
	void initialize() {
		// Resets isOK so that closing a reused dialog by any route other than a successful OK
		// reads as cancelled.
		this.updateEnabled();
		// DialogCancel
		this.isOK = false;
	}

	// DialogOK
	boolean isOK() {
		return this.isOK;
	}

	// 平面直角座標系番号
	int getCoordSystemNumber() {
		// The index is shifted to a 1-based number, so index 0 gives 1. With no selection,
		// getSelectedIndex returns -1 and this returns 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	// ファイル指定かどうか（falseならフォルダ指定）
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	// 入力のシェープファイル
	String getOpenShp() {
		return this.jTextFieldOpenShp.getText();
	}
	// 入力のシェープファイルのフィールド名
	String getFieldNameOpen() {
		return this.jTextFieldFieldNameOpen.getText();
	}
	// ポリラインの順序
	boolean isPolylineOrderDefault() {
		return this.jRedioButtonPolylineOrderDefault.isSelected();
	}
	// ポリラインの順序
	boolean isPolylineOrderUpward() {
		return this.jRedioButtonPolylineOrderUpward.isSelected();
	}
	// ポリラインの順序
	boolean isPolylineOrderDownward() {
		return this.jRedioButtonPolylineOrderDownward.isSelected();
	}
	// TIFF(標高)ファイル
	String getOpenTif() {
		return this.jTextFieldOpenTif.getText();
	}
	// 横断面の取得間隔。値が変な場合は、10.0
	double getCrossSectionPitch() {
		String text = this.jTextFieldCrossSectionPitch.getText();
		// Empty text returns 10.0 without parsing, and a parsed value of zero or below also
		// becomes 10.0. For example "-3" and "0" both give 10.0, while "25" gives 25.0.
		if (text == null || text.length() == 0) {
			return 10.0;
		}
		double value = StringUtil.parseDouble(text);
		if (value <= 0) {
			value = 10.0;
		}
		return value;
	}
	// 横断の取得幅（片側）。値が変な場合は、350.0
	double getCrossSectionWidth() {
		String text = this.jTextFieldCrossSectionWidth.getText();
		if (text == null || text.length() == 0) {
			return 350.0;
		}
		// Same rule as the pitch with a fallback of 350.0: "" or "-1" gives 350.0, and "200" gives
		// 200.0.
		double value = StringUtil.parseDouble(text);
		if (value <= 0) {
			value = 350.0;
		}
		return value;
	}
	// 比高。値が変な場合は、5.0
	double getRelativeElevation() {
		String text = this.jTextFieldRelativeElevation.getText();
		if (text == null || text.length() == 0) {
			return 5.0;
		}
		// Same rule with a fallback of 5.0: "" or "0" gives 5.0, and "2.5" gives 2.5.
		double value = StringUtil.parseDouble(text);
		if (value <= 0) {
			value = 5.0;
		}
		return value;
	}
	// DXFファイル
	String getSaveDxf3D() {
		return this.jTextFieldSaveDxf3D.getText();
	}
	// SIMA共通フォーマットファイル
	String getSaveSimPoint() {
		return this.jTextFieldSaveSimPoint.getText();
	}
	// KMLファイル
	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}
	// 必須項目の入力チェック
	private boolean checkValid() {
		// Only the TIFF folder field is checked; the input shapefile, field name and output paths
		// are not checked here. A false result makes processButtonOK return with the dialog still
		// open.
		if (!SwingUtil.checkString(this.menuName, "参照するTIFファイルのフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}
	// 比高のポリゴンのシェープファイル
	String getSaveShpPolygon() {
		return this.jTextFieldSaveShpPolygon.getText();
	}

	// 親ウインドウの中央に配置する
	void setLocationToCenter(JFrame frame)
	{
		// 自ウインドウのサイズ
		Dimension frameSize = this.getSize();
		// 対象ウインドウのサイズを取得
		Dimension parentSize = frame.getSize();
		// ディスプレイのサイズを取得
		Dimension desktopSize = this.getToolkit().getScreenSize();
		// 対象ウインドウの位置
		Point centerPoint = frame.getLocation();

		// 親ウインドウの中央へ移動
		centerPoint.translate((parentSize.width - frameSize.width) / 2, (parentSize.height - frameSize.height) / 2);
		// 画面内に収める
		centerPoint.x = Math.max(0, Math.min(centerPoint.x, desktopSize.width - this.getSize().width));
		// Centering shifts the parent's top-left corner by half the size difference; then min
		// keeps the dialog's far edge on screen and max keeps the near edge at or above 0. For
		// example, a parent at (100,50) sized 800x600 with a 400x300 dialog gives (300,200). If
		// the dialog is wider than the screen, the min goes negative and max puts it at 0.
		centerPoint.y = Math.max(0, Math.min(centerPoint.y, desktopSize.height - this.getSize().height));
		this.setLocation(centerPoint.x, centerPoint.y);
	}

	// ダイアログの項目でのOKボタンクリック
	private void processButtonOK()
	{
		// チェック→エラー分を表示して抜ける
		if (!this.checkValid()) {
			// On failed validation the dialog stays open, isOK is left unchanged, and nothing is
			// saved.
			return;
		}
		// ファイルにフィールドの値を保存
		this.updateIni(false, null);
		// 親にはダイアログを表示している部分からクローズ後にデータを取り出させるようにする
		isOK = true;
		// Before this point the values have already been written to the default settings file.
		// isOK is set before dispose so the caller, released from the modal wait, reads true and
		// then takes the values through the getters.
		this.dispose();
	}

	// ダイアログの項目でのキャンセルボタンクリック
	private void processButtonCancel() {
		// Cancel disposes without calling updateIni, so edits made in this session are not written
		// to the settings file.
		this.isOK = false;
		// ダイアログのdispose
		this.dispose();
	}

	// 設定を保存
	private void processButtonInitSave()
	{
		// A null result means the user picked no file, and nothing is written; otherwise the
		// current values go to the chosen file instead of the default one.
		File fileIni = DialogInit.getFileSave(menuName, this);
		if (fileIni != null) {
			// ファイル出力
			this.updateIni(false, fileIni);
		}
	}

	// 設定を開く
	private void processButtonInitOpen()
	{
		// Loading a chosen file goes through updateIni(true, ...), which overwrites every listed
		// component and then calls updateEnabled, just as in the constructor.
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if (fileIni != null) {
			// ファイル読み込み
			this.updateIni(true, fileIni);
		}
	}
}
