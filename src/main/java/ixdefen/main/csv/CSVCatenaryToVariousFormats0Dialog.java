/*
 * Modal Swing dialog that gathers the settings for turning catenary text files (.csv or .txt) into
 * a coefficient CSV, a DXF polyline and a vertex TXT. The constructor builds the widgets in jbInit
 * and then loads stored values through updateIni, whose single list of widget and key pairs serves
 * both loading and saving. updateEnabled ties the extension buttons to the file-or-folder choice
 * and ties the layer name field to its checkbox. OK checks the input path, saves to the default
 * ini, sets isOK and disposes the dialog. The caller then reads the results through the
 * package-private getters, which read the widgets directly.
 */
package ixdefen.main.csv;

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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//****************************************************************************
/**
// カテナリーのテキストファイル(.csv .txt)を各種形式で出力するための設定ダイアログ
*/
class CSVCatenaryToVariousFormats0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title, as the first key of each DialogInit in updateIni, as the title for
	 * the ini file choosers, and as the first argument of the input check on OK.
	 */
	private String					menuName;				// メニュー名
	/**
	 * Handed only to the DialogInit built in updateIni, together with menuName.
	 */
	private String					classNameAction;		// 現アクションのクラス名
	/**
	 * Supplies the land frame that parents the file choosers and the land report used when an
	 * explicit ini file is read or written; both uses dereference it.
	 */
	private AppMediator				appMediator;
	/**
	 * Set true only in processButtonOk after the input check passes and the settings are saved;
	 * Cancel and initialize set it back to false.
	 */
	private boolean					isOK;					// OKならばtrue、キャンセルならばfalse

	/**
	 * In file mode this holds one text file path, and in folder mode it holds the start folder. It
	 * is the only field checkValid requires before OK is accepted.
	 */
	private final JTextField	jTextFieldOpenAny = new JTextField();
	// （参照／設定）フォルダ再帰探索起点フォルダ or ファイル
	private final JTextField	jTextFieldSaveCsv = new JTextField();
	// （参照／設定）カテナリー係数のCSV（出力）

	private final JPanel jPanelCenter = new JPanel();				// 中央側パネル
	private final JPanel jPanelSouth = new JPanel();				// 南側パネル
	private final JButton	jButtonOK = new JButton();				// OKボタン
	private final JButton	jButtonCancel = new JButton();		// キャンセルボタン
	private final JPanel jPanelOpenAny = new JPanel();			// （設定）ファイル or フォルダ選択ボタン附
	private final JButton jButtonOpenAny = new JButton();		// （設定）ファイル or フォルダ選択ボタン
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();		// （設定）カテナリー係数のCSV選択ボタン
	private final JPanel jPanelSaveCsv = new JPanel();			// （設定）カテナリー係数のCSV選択ボタン附
	private final JButton jButtonInitSave = new JButton();		// 「設定を保存」ボタン
	private final JButton jButtonInitOpen = new JButton();		// 「設定を開く」ボタン
	/**
	 * Its two radio buttons matter only in folder mode, so updateEnabled disables them while file
	 * mode is chosen.
	 */
	private final JPanel jPanelExtension = new JPanel();			// （設定）拡張子パネル
	private final GridLayout gl_jPanelExtension = new GridLayout();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	// （設定）拡張子 .csv
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	// （設定）拡張子 .txt
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	// 拡張子排他

	private final JButton jButtonHelp = new JButton("ヘルプ");	// ヘルプボタン
	private final JLabel jLabelSpace0 = new JLabel("");			// デザイン用空欄

	// （設定）ヘッダの行数
	private final JPanel jPanelHeaderRow = new JPanel();	// （設定）ヘッダの行数パネル
	/**
	 * The four header-row buttons share buttonGroupHeaderRow, and getHeaderRow maps the selected
	 * one to a value from 0 to 3 in this order.
	 */
	private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");	// （設定）ヘッダの行数 0
	private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");	// （設定）ヘッダの行数 1
	private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");	// （設定）ヘッダの行数 2
	private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");	// （設定）ヘッダの行数 3
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();		// ヘッダの行数用ボタングループ

	// （設定）ファイル指定又はフォルダ指定
	private final JPanel jPanelFileOrFolder = new JPanel();	// （設定）ファイル指定又はフォルダ指定パネル
	/**
	 * This choice decides how jTextFieldOpenAny is read, and each chooser button passes it on as
	 * the file-mode flag; jbInit makes folder mode the default.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定"); // （設定） ファイル指定ボタン
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定"); // （設定） フォルダ指定ボタン
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup(); // ファイル指定又はフォルダ指定用ボタングループ

	// （出力）懸垂曲線のポリラインのDXF
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");	// デザイン用空欄

	// サンプリング点の間隔（おおよその値）（メートル）
	private final JPanel jPanelSamplingPitch = new JPanel();
	//（設定）サンプリング点の間隔（おおよその値）
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	//（設定）サンプリング点の間隔（おおよその値）
	private final JLabel jLabelSpace2 = new JLabel("");	// デザイン用空欄

	// 懸垂曲線のポリラインのDXFの詳細設定
	private final JPanel jPanelSaveDxfSetting = new JPanel();
	/**
	 * Starts checked in jbInit and is read back through isSaveDxfAddThreePointPolyline.
	 */
	private final JCheckBox jCheckBoxSaveDxfAddThreePointPolyline = new JCheckBox("３点のポリラインを出力");
	/**
	 * Toggling this box calls updateEnabled, which enables the layer name field only while the box
	 * is checked.
	 */
	private final JCheckBox jCheckBoxSaveDxfLayerName = new JCheckBox("レイヤ名を指定");
	private final JTextField jTextFieldSaveDxfLayerName = new JTextField();
	/**
	 * Free text with a default of 7; getSaveDxfColorNumber validates it only when called, not
	 * while it is typed.
	 */
	private final JTextField jTextFieldSaveDxfColorNumber = new JTextField();
	private final JLabel jLabelSpace3 = new JLabel("");	// デザイン用空欄


	// 懸垂曲線のポリラインの頂点座標のTXT（出力）
	private final JPanel jPanelSaveTxtVertex = new JPanel();
	private final JTextField jTextFieldSaveTxtVertex = new JTextField();
	private final JButton jButtonSaveTxtVertex = new JButton();

	// 頂点座標の順序
	private final JPanel jPanelVertexOrder = new JPanel();
	/**
	 * XYZ is the default, and both buttons share buttonGroupVertexOrder, so at most one of them is
	 * selected at a time.
	 */
	private final JRadioButton jRadioButtonVertexOrder_XYZ = new JRadioButton();
	private final JRadioButton jRadioButtonVertexOrder_YXZ = new JRadioButton();
	private final ButtonGroup buttonGroupVertexOrder = new ButtonGroup();

	//========================================================================
	/**
	// JDialog継承クラス内部ダイアログの生成

	@param	menuName			メニュー名
	@param	classNameAction	クラス名
	@param	iniFile			外部から指定するiniファイル（nullなら既定の設定を読み込む）
	@param	appMediator		AppMediator
	*/
	CSVCatenaryToVariousFormats0Dialog(
		String				menuName,
		String				classNameAction,
		File					iniFile,
		AppMediator			appMediator
	)
	{
		// JDialog
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		// メニュー名・クラス名などを一時保存
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the widgets is only printed; construction goes on, and the
		// settings are still loaded into whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit, so values read from the ini replace the defaults set there. The call
		// ends with updateEnabled, so the dependent controls match the loaded state.
		updateIni(true, iniFile);
	}
	//========================================================================
	private void jbInit() throws Exception {
		// jButtonOK
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		// jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel calls
		// dispose; isOK and the getters can be read after that.
		setModal(true);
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

		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"テキストファイル(.csv .txt)入力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-mode flag, the field to fill and the land frame are read at each click,
				// not when the listener is created.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		// Fourteen rows, one for each component added to jPanelCenter below, shown in the order
		// they are added. Adding a fifteenth component without raising this count makes GridLayout
		// open a second column.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both mode buttons call updateEnabled, so the extension buttons follow each
				// switch at once.
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Folder mode is the starting choice, so the extension buttons begin enabled.
		jRadioButtonFileOrFolderFolder.setSelected(true);

		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenAny);
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExtension.setLayout(gl_jPanelExtension);
		gl_jPanelExtension.setColumns(3);
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		// .csv is the default search extension.
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelExtension.add(jRadioButtonExtensionCsv, null);
		jPanelExtension.add(jRadioButtonExtensionTxt, null);
		jPanelCenter.add(jPanelExtension);
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the DXF and TXT save choosers, it gets the file-mode flag at click time
				// together with a fixed 0.
				DialogSave.selectSaveCsv(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveCsv,
					0,
					appMediator.getLandFrame()
				);
			}
		});
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"カテナリ―係数のCSV（出力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ヘッダの行数",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		// Zero rows with four columns puts the four header-row buttons on one line.
		GridLayout gl_jPanelHeaderRow = new GridLayout();
		gl_jPanelHeaderRow.setColumns(4);
		gl_jPanelHeaderRow.setRows(0);
		jPanelHeaderRow.setLayout(gl_jPanelHeaderRow);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
		jRadioButtonHeaderRow0.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow0);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
		jPanelHeaderRow.add(jRadioButtonHeaderRow1);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
		jPanelHeaderRow.add(jRadioButtonHeaderRow2);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
		jPanelHeaderRow.add(jRadioButtonHeaderRow3);
		// Each empty label fills a whole grid row and acts as a spacer between groups.
		jPanelCenter.add(jLabelSpace0);

		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"サンプリング点の間隔（おおよその値）（メートル）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new GridLayout(0, 4, 0, 0));
		// The default pitch of 1.0 is the same value getSamplingPitch returns for an empty field.
		jTextFieldSamplingPitch.setText("1.0");
		jTextFieldSamplingPitch.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch);

		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// The 14-row panel fills the centre, and the button row sits at the bottom.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// jButtonHelp
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CSVCatenaryToVariousFormats0Dialog");
			}
		});
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveDxfSetting.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"出力DXFの内容、最初の項目は色番号（１から２５５、デフォルトは７）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfSetting);
		jPanelSaveDxfSetting.setLayout(new GridLayout(0, 4, 0, 0));
		// The default colour 7 is the same value getSaveDxfColorNumber falls back to.
		jTextFieldSaveDxfColorNumber.setText("7");
		jTextFieldSaveDxfColorNumber.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSaveDxfSetting.add(jTextFieldSaveDxfColorNumber);
		jCheckBoxSaveDxfAddThreePointPolyline.setSelected(true);
		jPanelSaveDxfSetting.add(jCheckBoxSaveDxfAddThreePointPolyline);
		jCheckBoxSaveDxfLayerName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxfSetting.add(jCheckBoxSaveDxfLayerName);
		// The default layer name is 0. The field stays disabled until the layer checkbox is
		// ticked, because updateEnabled follows the box.
		jTextFieldSaveDxfLayerName.setText("0");
		jTextFieldSaveDxfLayerName.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxfSetting.add(jTextFieldSaveDxfLayerName);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"懸垂曲線のポリラインのDXF（出力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveDxf,
					0,
					appMediator.getLandFrame()
				);
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);

		jPanelVertexOrder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"頂点座標の順序",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelVertexOrder);
		// Three columns hold the two vertex-order buttons, leaving the third cell empty.
		GridLayout gl_jPanelVertexOrder = new GridLayout();
		gl_jPanelVertexOrder.setColumns(3);
		gl_jPanelVertexOrder.setRows(0);
		jPanelVertexOrder.setLayout(gl_jPanelVertexOrder);
		buttonGroupVertexOrder.add(jRadioButtonVertexOrder_XYZ);
		jRadioButtonVertexOrder_XYZ.setText("数学X(東西),数学Y(南北),標高");
		jRadioButtonVertexOrder_XYZ.setSelected(true);
		jPanelVertexOrder.add(jRadioButtonVertexOrder_XYZ);
		buttonGroupVertexOrder.add(jRadioButtonVertexOrder_YXZ);
		jRadioButtonVertexOrder_YXZ.setText("測量X(南北),測量Y(東西),標高");
		jPanelVertexOrder.add(jRadioButtonVertexOrder_YXZ);

		jPanelSaveTxtVertex.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"懸垂曲線のポリラインの頂点座標のTXT（出力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTxtVertex);
		jPanelSaveTxtVertex.setLayout(new BorderLayout());
		jTextFieldSaveTxtVertex.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveTxtVertex.add(jTextFieldSaveTxtVertex, BorderLayout.CENTER);
		jButtonSaveTxtVertex.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveTxtVertex,
					0,
					appMediator.getLandFrame()
				);
			}
		});
		jButtonSaveTxtVertex.setText("選択...");
		jPanelSaveTxtVertex.add(jButtonSaveTxtVertex, BorderLayout.EAST);

		// Added last, so the help button ends the south row after OK, Cancel, save and open.
		jPanelSouth.add(jButtonHelp);
	}
	//------------------------------------------------------------------------
	/**
	//	iniファイルから設定しjDialogに反映、あるいはjDialogの状態をiniファイルに保存

	@param	to				true=iniファイルから設定しjDialogに反映、false=jDialogの状態をiniファイルに保存
	@param	iniFile			外部から指定するiniファイル（nullなら既定のiniファイル）
	*/
	void updateIni(boolean to, File iniFile) {
		// A fresh DialogInit is built on each call. When loading, the file is read before the
		// per-widget calls; when saving, it is written after them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// 読込
		if ( to ) {
			// A null iniFile means the default ini; otherwise the given absolute path is used, and
			// the land report is passed along.
			if ( iniFile == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport()); // 指定したiniファイルから設定
		}
		// Each call pairs a widget with the key string it is stored under and moves its value in
		// the direction given by to. Loading and saving share this list, so a new widget needs one
		// line here to be both restored and saved, and each key must be unique.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", to);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", to);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", to);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", to);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", to);
		dialogInit.updateIni(jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", to);
		dialogInit.updateIni(jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", to);
		dialogInit.updateIni(jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", to);
		dialogInit.updateIni(jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", to);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", to);

		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", to);

		dialogInit.updateIni(jTextFieldSaveDxfColorNumber, "jTextFieldSaveDxfColorNumber", to);
		dialogInit.updateIni(jCheckBoxSaveDxfAddThreePointPolyline, "jCheckBoxSaveDxfAddThreePointPolyline", to);
		dialogInit.updateIni(jCheckBoxSaveDxfLayerName, "jCheckBoxSaveDxfLayerName", to);
		dialogInit.updateIni(jTextFieldSaveDxfLayerName, "jTextFieldSaveDxfLayerName", to);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", to);
		dialogInit.updateIni(jRadioButtonVertexOrder_XYZ, "jRadioButtonVertexOrder_XYZ", to);
		dialogInit.updateIni(jRadioButtonVertexOrder_YXZ, "jRadioButtonVertexOrder_YXZ", to);
		dialogInit.updateIni(jTextFieldSaveTxtVertex, "jTextFieldSaveTxtVertex", to);
		// 保存
		if ( !to ) {
			// Saving runs only after every widget has been copied into dialogInit. When loading,
			// the else branch calls updateEnabled so the enabled states follow the loaded values.
			if ( iniFile == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport()); // 指定したiniファイルを保存
		}
		else // 連動している項目の制御
			updateEnabled();
	}
	//------------------------------------------------------------------------
	/**
	// 連動している項目の制御
	*/
	private void updateEnabled() {
		// The extension buttons matter only when a folder is searched. Choosing file mode greys
		// out both .csv and .txt but keeps whichever one is selected.
		jRadioButtonExtensionCsv.setEnabled(jRadioButtonFileOrFolderFolder.isSelected());
		jRadioButtonExtensionTxt.setEnabled(jRadioButtonFileOrFolderFolder.isSelected());
		// The layer name can be edited only while the layer checkbox is ticked.
		jTextFieldSaveDxfLayerName.setEnabled(jCheckBoxSaveDxfLayerName.isSelected());
	}
	//------------------------------------------------------------------------
	/**
	//	再setVisibleを行う場合の初期化処理
	*/
	void initialize() {
		// 連動している中間ダイアログの項目を制御
		updateEnabled();

		// Reset before each new showing so an earlier OK does not carry over; the widget values
		// from the last showing are kept.
		isOK = false;
	}
	//------------------------------------------------------------------------
	/**
	// 終了時のステイタス

	@return			true=OKで終了、false=キャンセルで終了など
	*/
	boolean isOK() {
		return isOK;
	}
	//------------------------------------------------------------------------
	/**
	// ファイル指定時ならtrue、フォルダ指定時ならばfalseを返す

	@return			ファイル指定時ならtrue、フォルダ指定時ならばfalse
	*/
	boolean isFileOrFolderFile() {
		// Reads the radio button directly, so the result reflects the state at the moment of the
		// call.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// （フォルダ指定時は）フォルダ再帰探索起点フォルダを返す
	//	（ファイル指定時は）テキストファイル名を返す

	@return			（フォルダ指定時は）フォルダ再帰探索起点フォルダ
					（ファイル指定時は）テキストファイル名
	*/
	String getOpenAny() {
		// Whether this is a file or a folder depends on isFileOrFolderFile; the text is returned
		// as typed.
		return jTextFieldOpenAny.getText();
	}
	//------------------------------------------------------------------------
	/**
	// （フォルダ指定時の）検索対象拡張子用.csvならtrue

	@return			（フォルダ指定時の）検索対象拡張子用.csvならtrue
	*/
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// （フォルダ指定時の）検索対象拡張子用.txtならtrue

	@return			（フォルダ指定時の）検索対象拡張子用.txtならtrue
	*/
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// ヘッダの行数を返す

	@return			ヘッダの行数
	*/
	int getHeaderRow() {
		// Tested in order from 0 to 3, and the first selected button wins. For example, with
		// button 2 selected the first two tests fail and 2 is returned.
		if ( jRadioButtonHeaderRow0.isSelected() )
			return 0;
		else if ( jRadioButtonHeaderRow1.isSelected() )
			return 1;
		else if ( jRadioButtonHeaderRow2.isSelected() )
			return 2;
		else if ( jRadioButtonHeaderRow3.isSelected() )
			return 3;

		// Reached only if no header-row button is selected; the case is logged and treated as zero
		// header rows.
		ErrorLog.println("CSVCatenaryToVariousFormats0Dialog::getHeaderRow unknown");
		return 0;
	}
	//------------------------------------------------------------------------
	/**
	// サンプリング点の間隔を返す（空欄なら1.0）

	@return			サンプリング点の間隔
	*/
	double getSamplingPitch() {
		String samplingPitch = jTextFieldSamplingPitch.getText();
		// Only an empty field gets the 1.0 default; any other text, including blanks, goes to
		// StringUtil.parseDouble as it is.
		if ( samplingPitch == null || samplingPitch.length() == 0)
			return 1.0;
		return StringUtil.parseDouble(samplingPitch);
	}
	//------------------------------------------------------------------------
	/**
	// カテナリー係数のCSV（出力）を返す

	@return			カテナリー係数のCSV（出力）
	*/
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	//------------------------------------------------------------------------
	/**
	// DXFの色番号（１から２５５、デフォルトは７）を返す

	@param	 reporter	警告表示用クラス
	@return			DXFの色番号（１から２５５、デフォルトは７）
	*/
	int getSaveDxfColorNumber(Reportable reporter) {
		String colorNumber = jTextFieldSaveDxfColorNumber.getText();
		// Three checks run in turn, and each one warns through reporter and returns 7 on failure:
		// empty text, text that is not an integer, and an integer outside 1 to 255.
		if ( colorNumber == null || colorNumber.length() == 0) {
			reporter.report(Reportable.WARNING, "ダイアログでDXFの色番号が空白です");
			return 7;
		}
		// reporter is used only when the text is rejected; an accepted value returns without any
		// report.
		if ( !StringUtil.isIntegerNumber(colorNumber) ) {
			reporter.report(Reportable.WARNING, "ダイアログでDXFの色番号が整数値ではありません " + colorNumber);
			return 7; // デフォルトは７
		}
		int colorNumberInt = StringUtil.parseInt(colorNumber);
		// Both bounds are inclusive: 1 and 255 pass, while 0 and 256 fail. For example, "300"
		// passes the integer test, fails here and gives 7, while "12" gives 12.
		if ( colorNumberInt < 1 || colorNumberInt > 255 ) {
			reporter.report(Reportable.WARNING, "ダイアログでDXFの色番号が1から255の範囲ではありません " + colorNumber);
			return 7; // デフォルトは７
		}
		return colorNumberInt;
	}
	//------------------------------------------------------------------------
	/**
	// DXFの３点のポリライン出力なら true を返す

	@return			DXFの３点のポリライン出力なら true
	*/
	boolean isSaveDxfAddThreePointPolyline() {
		return jCheckBoxSaveDxfAddThreePointPolyline.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// DXFのレイヤ指定なら true を返す

	@return			DXFのレイヤ指定なら true
	*/
	boolean isSaveDxfLayerName() {
		return jCheckBoxSaveDxfLayerName.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// DXFのレイヤ名を返す

	@return			DXFのレイヤ名
	*/
	String getSaveDxfLayerName() {
		return jTextFieldSaveDxfLayerName.getText();
	}
	//------------------------------------------------------------------------
	/**
	// DXFを返す

	@return			DXF
	*/
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}
	//------------------------------------------------------------------------
	/**
	// テキストの頂点の x y z の順序が数学X(東西),数学Y(南北),標高のとき true を返す

	@return			テキストの頂点の x y z の順序が数学X(東西),数学Y(南北),標高のとき true を返す
	*/
	boolean isVertexOrder_XYZ() {
		return jRadioButtonVertexOrder_XYZ.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// テキストの頂点の x y z の順序が測量X(南北),測量Y(東西),標高のとき true を返す

	@return			テキストの頂点の x y z の順序が測量X(南北),測量Y(東西),標高のとき true を返す
	*/
	boolean isVertexOrder_YXZ() {
		return jRadioButtonVertexOrder_YXZ.isSelected();
	}
	//------------------------------------------------------------------------
	/**
	// 懸垂曲線のポリライン頂点座標のTXT（出力）を返す

	@return			懸垂曲線のポリライン頂点座標のTXT（出力）
	*/
	String getSaveTxtVertex() {
		return jTextFieldSaveTxtVertex.getText();
	}
	//------------------------------------------------------------------------
	/**
	//	適合判定・警告

	@return			エラー無しならtrue
	*/
	private boolean checkValid() {
		// Only the input path is required; the output fields may be left empty and still pass.
		if ( !SwingUtil.checkString(menuName, "入力ファイル", jTextFieldOpenAny) )
			return false;
		return true;
	}
	//------------------------------------------------------------------------
	/**
	// このJDialogの位置を指定したJFrameの中央に移動する

	@param	jFrame			位置決め対象JDialogの親
	*/
	void setLocationToCenter(JFrame jFrame) {
		// The dialog's current size is used, so it must already be packed or sized; otherwise it
		// is centred as if it had zero size.
		Dimension dialogDimension   = this.getSize();
		Dimension baseFrameDimension = jFrame.getSize();
		Dimension screenDimension = this.getToolkit().getScreenSize();

		// getLocation returns a new Point, so translating it does not move the frame. For example,
		// a frame at (100, 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,
		// 200).
		Point newPoint = jFrame.getLocation();
		newPoint.translate( (baseFrameDimension.width  - dialogDimension.width ) / 2,
							(baseFrameDimension.height - dialogDimension.height) / 2
						  );
		// Clamping keeps the dialog on screen: x stays between 0 and the screen width minus the
		// dialog width. If the dialog is wider than the screen, the upper bound is negative and
		// max pins x to 0; y is handled the same way.
		newPoint.x = Math.max(0, Math.min(newPoint.x, screenDimension.width  - this.getSize().width));
		newPoint.y = Math.max(0, Math.min(newPoint.y, screenDimension.height - this.getSize().height));

		this.setLocation(newPoint.x, newPoint.y);
	}
	//------------------------------------------------------------------------
	/**
	// 「OK」ボタンを操作した場合の処理
	*/
	private void processButtonOk() {
		// 適合判定・警告
		if ( !checkValid() )
			return;
		// Settings reach the default ini only after the check passes, so a rejected OK leaves both
		// the file and the open dialog unchanged.
		updateIni(false, null); // JDialogの状態を設定ファイルに記録
		// isOK is set before dispose, so it is already true when the blocked setVisible call
		// returns.
		isOK = true;
		dispose();
	}
	//------------------------------------------------------------------------
	/**
	// 「キャンセル」ボタンを操作した場合の処理
	*/
	private void processButtonCancel() {
		// Cancel writes nothing to the ini, but the widgets keep any edits, so they remain if the
		// same instance is shown again.
		isOK = false;
		dispose();
	}
	//------------------------------------------------------------------------
	/**
	// 「設定を保存」ボタンを操作した場合の処理
	*/
	private void processButtonInitSave() {
		// A null result skips saving. Either way the dialog stays open and isOK is not changed.
		File iniFile = DialogInit.getFileSave(menuName, this); // 保存先のiniファイルを選択
		if ( iniFile != null )
			updateIni(false, iniFile); // JDialogの状態を指定したiniファイルに記録
	}
	//------------------------------------------------------------------------
	/**
	// 「設定を開く」ボタンを操作した場合の処理
	*/
	private void processButtonInitOpen() {
		// Loading goes through updateIni, which also runs updateEnabled, so dependent fields
		// follow the opened settings; the default ini is not written.
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if ( iniFile != null )
			updateIni(true, iniFile); // 指定したiniファイルからJDialogの状態を設定
	}
} // class CSVCatenaryToVariousFormats0Dialog
