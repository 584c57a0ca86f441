/*
 * Shows a modal Swing dialog that collects the settings for turning a folder of DM data into
 * shapefiles: the input folder, a plane rectangular coordinate system number, three output
 * folders, three optional attribute field names, and three building output files, two of them
 * optional. The constructor builds the widgets, fills the coordinate combo box and then loads
 * saved values through DialogInit, so the loaded state decides the enabled widgets. The caller is
 * expected to call initialize, show the dialog, and read the getters only when isOK is true. The
 * OK button validates the input folder, writes every widget back through the same updateIni path,
 * and closes the dialog.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

/**
 * <B>DMデータから、シェープファイルを生成する</B>
 * をするためのダイアログ。
 */
class DMToShpLXTtatemono0Dialog extends JDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	
	
	/**
	 * DMデータのフォルダを入力します。
	 */
	private final JTextField jTextFieldOpenDm = new JTextField();
	/**
	 * 出力ファイルを入力します。
	 */
	private final JTextField jTextFieldSaveShpTatemonoPolygon = new JTextField();
	
	/**
	 * Turns on the optional polyline output; when it is cleared, getSaveShpTatemonoPolyline
	 * returns null instead of the text.
	 */
	private final JCheckBox jCheckBoxSaveShpTatemonoPolyline = new JCheckBox("");
	private final JTextField jTextFieldSaveShpTatemonoPolyline = new JTextField();



	/**
	 * Turns on the optional multipoint output; when it is cleared, getSaveShpTatemonoPoint returns
	 * null instead of the text.
	 */
	private final JCheckBox jCheckBoxSaveShpTatemonoPoint = new JCheckBox("");
	private final JTextField jTextFieldSaveShpTatemonoPoint = new JTextField();


	
	/**
	 * レイヤ(LAYER)のフィールドを出力するかどうかです。
	 */
	private final JCheckBox jCheckBoxFieldNameLayer = new JCheckBox("");
	/**
	 * レイヤ(LAYER)のフィールド名を入力します。
	 */
	private final JTextField jTextFieldFieldNameLayer = new JTextField();
	/**
	 * Checked by default and disabled in jbInit, so the user cannot clear it; only a value loaded
	 * by updateIni can change its state.
	 */
	private final JCheckBox jCheckBoxFieldNameClassCode = new JCheckBox("");
	/**
	 * CODEのフィールド名を入力します。
	 */
	private final JTextField jTextFieldFieldNameClassCode = new JTextField();
	/**
	 * Unlike the layer and code boxes, this box is not preselected in jbInit, so the area field
	 * starts disabled unless a loaded setting checks it.
	 */
	private final JCheckBox jCheckBoxFieldNameArea = new JCheckBox("");
	/**
	 * 面積のフィールド名を入力します。
	 */
	private final JTextField jTextFieldFieldNameArea = new JTextField();




	/**
	 * Filled by SwingUtil after jbInit; its zero-based selected index plus one is reported as the
	 * coordinate system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();


	
	
	/**
	 * Empty label that only takes one of the thirteen grid rows as a gap.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	
	private final JPanel jPanelFieldNameLayer = new JPanel();
	private final JPanel jPanelFieldNameClassCode = new JPanel();
	private final JPanel jPanelFieldNameArea = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonOpenDm = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShpTatemonoPolygon = new JPanel();
	private final JPanel jPanelSaveShpTatemonoPolyline = new JPanel();
	private final JPanel jPanelSaveShpTatemonoPoint = new JPanel();
	
	/**
	 * borderLayout1 lays out the input folder panel and borderLayout7 the polygon panel; the other
	 * panels create their own BorderLayout.
	 */
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveShpTatemonoPoint = new JButton();
	private final JButton jButtonSaveShpTatemonoPolyline = new JButton();
	private final JButton jButtonSaveShpTatemonoPolygon = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonInitSave = new JButton();


	/**
	 * Used for the title, as the DialogInit section name, and as the caption of validation
	 * messages.
	 */
	private String menuName;
	/**
	 * Only passed on to DialogInit, together with menuName, to pick where settings are stored.
	 */
	private String classNameAction;
	
	/**
	 * [OK]ボタンが押された時に、ＯＫなのでtrueです。
	 */
	private boolean isOK;
	/**
	 * Provides the parent frame for the file choosers and the report that receives messages when
	 * an explicit INI file is read or written.
	 */
	private AppMediator appMediator;
	
	

	/**
	 * コンストラクタ。
	 * @param menuName メニュー名
	 * @param classNameAction アクションを呼び出すクラス名
	 * @param fileIni 初期設定ファイル(ヌルでＯＫ)
	 * @param appMediator アプリメディエータ
	 */
	DMToShpLXTtatemono0Dialog(String menuName,
			String classNameAction, File fileIni,
			AppMediator appMediator) {
		// The title is menuName followed by a fixed suffix.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator=appMediator;
		try {
			// A failure while building the widgets is only printed, and construction continues
			// with whatever was built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// プルダウンの選択肢の作成です。
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// 設定ファイルからＩＮＩファイルの読み込みと、コンポーネントへの設定を行います。
		updateIni(true, fileIni);
	}
	
	/**
	 * コンポーネントの初期化を行います。
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});


		// Being modal, setVisible blocks the caller until processButtonOK or processButtonCancel
		// disposes the dialog, so isOK is final when control returns.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}

		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}

		});

		
		// Thirteen rows match the thirteen components added below, in order: the input panel, the
		// coordinate panel, a spacer, three output folder panels, a spacer, three field name
		// panels and three building output panels.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);

		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(borderLayout1);
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into the text field; the first argument is
				// false here.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		
		
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));


		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
		

		// サイズ調整用なので作ってみました
		jPanelCenter.add(jLabelSpace0);
		
		
		jPanelSaveShpL.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "線（ライン）のシェープファイル（出力フォルダ）　面・線", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpL);
		jPanelSaveShpL.setLayout(new BorderLayout());
		jTextFieldSaveShpL.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpL.add(jTextFieldSaveShpL, BorderLayout.CENTER);
		jButtonSaveShpL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For the three panels whose titles say output folder, the first argument is
				// false; for the building panels, whose titles say output file, it is true.
				DialogSave.selectSaveShp(false, jTextFieldSaveShpL, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpL.setText("選択...");
		jPanelSaveShpL.add(jButtonSaveShpL, BorderLayout.EAST);
		
		
		jPanelSaveShpX.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点（ポイント）のシェープファイル（出力フォルダ）　円・円弧・点・方向", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpX);
		jPanelSaveShpX.setLayout(new BorderLayout());
		jTextFieldSaveShpX.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpX.add(jTextFieldSaveShpX, BorderLayout.CENTER);
		jButtonSaveShpX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpX, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpX.setText("選択...");
		jPanelSaveShpX.add(jButtonSaveShpX, BorderLayout.EAST);
		

		jPanelSaveShpT.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点（ポイント）のシェープファイル（出力フォルダ）　注記", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpT);
		jPanelSaveShpT.setLayout(new BorderLayout());
		jTextFieldSaveShpT.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpT.add(jTextFieldSaveShpT, BorderLayout.CENTER);
		jButtonSaveShpT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpT, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpT.setText("選択...");
		jPanelSaveShpT.add(jButtonSaveShpT, BorderLayout.EAST);
		
		

		// サイズ調整用なので作ってみました
		jPanelCenter.add(jLabelSpace1);
		
		
		jPanelFieldNameClassCode.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド名　DMの分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameClassCode);
		jPanelFieldNameClassCode.setLayout(new BorderLayout(0, 0));
		
		// Default field name, which a loaded INI value may replace.
		jTextFieldFieldNameClassCode.setText("CODE");
		jTextFieldFieldNameClassCode.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameClassCode.add(jTextFieldFieldNameClassCode, BorderLayout.CENTER);
		// Disabled before it is set selected, so it shows as checked but cannot be toggled from
		// the UI.
		jCheckBoxFieldNameClassCode.setEnabled(false);
		jCheckBoxFieldNameClassCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFieldNameClassCode.setSelected(true);
		jPanelFieldNameClassCode.add(jCheckBoxFieldNameClassCode, BorderLayout.WEST);


		jPanelFieldNameLayer.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド名　分類コードと図形区分=00と間断区分=0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameLayer);
		jPanelFieldNameLayer.setLayout(new BorderLayout(0, 0));
		jCheckBoxFieldNameLayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFieldNameLayer.setSelected(true);
		jPanelFieldNameLayer.add(jCheckBoxFieldNameLayer, BorderLayout.WEST);
		jTextFieldFieldNameLayer.setText("LAYER");
		jTextFieldFieldNameLayer.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameLayer.add(jTextFieldFieldNameLayer, BorderLayout.CENTER);
		
		jPanelFieldNameArea.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド名　面積", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameArea);
		jPanelFieldNameArea.setLayout(new BorderLayout(0, 0));
		jCheckBoxFieldNameArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameArea.add(jCheckBoxFieldNameArea, BorderLayout.WEST);
		jTextFieldFieldNameArea.setText("AREA");
		jTextFieldFieldNameArea.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameArea.add(jTextFieldFieldNameArea, BorderLayout.CENTER);
		
		
		
		
		
		jPanelCenter.add(jPanelSaveShpTatemonoPolygon);
		jPanelSaveShpTatemonoPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "建物のシェープファイル（出力ファイル）　２次元のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpTatemonoPolygon.setLayout(borderLayout7);
		jTextFieldSaveShpTatemonoPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShpTatemonoPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpTatemonoPolygon, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpTatemonoPolygon.setText("選択...");
		jPanelSaveShpTatemonoPolygon.add(jButtonSaveShpTatemonoPolygon, BorderLayout.EAST);
		jPanelSaveShpTatemonoPolygon.add(jTextFieldSaveShpTatemonoPolygon, BorderLayout.CENTER);
		
		
		jTextFieldSaveShpTatemonoPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelSaveShpTatemonoPolyline);
		jPanelSaveShpTatemonoPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "建物シェープファイル（出力ファイル）　２次元のポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpTatemonoPolyline.setLayout(new BorderLayout(0, 0));
		// No constraint is given, so BorderLayout places the text field in CENTER.
		jPanelSaveShpTatemonoPolyline.add(jTextFieldSaveShpTatemonoPolyline);
		jButtonSaveShpTatemonoPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpTatemonoPolyline, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpTatemonoPolyline.setText("選択...");
		jPanelSaveShpTatemonoPolyline.add(jButtonSaveShpTatemonoPolyline, BorderLayout.EAST);
		
		jCheckBoxSaveShpTatemonoPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveShpTatemonoPolyline.add(jCheckBoxSaveShpTatemonoPolyline, BorderLayout.WEST);
		
		
		jPanelCenter.add(jPanelSaveShpTatemonoPoint);
		jPanelSaveShpTatemonoPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "建物シェープファイル（出力ファイル）　２次元のマルチポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpTatemonoPoint.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveShpTatemonoPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpTatemonoPoint.add(jTextFieldSaveShpTatemonoPoint, BorderLayout.CENTER);
		jCheckBoxSaveShpTatemonoPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveShpTatemonoPoint.add(jCheckBoxSaveShpTatemonoPoint, BorderLayout.WEST);
		jButtonSaveShpTatemonoPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpTatemonoPoint, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpTatemonoPoint.setText("選択...");
		jPanelSaveShpTatemonoPoint.add(jButtonSaveShpTatemonoPoint, BorderLayout.EAST);
		

		
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		// The help button is added last, so the south row reads OK, Cancel, save settings, open
		// settings, Help.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMToShpLXTtatemono0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}
	
	
	/**
	 * iniファイルを更新します。
	 * @param isLoading 読み込みならtrue
	 * @param fileIni 初期設定ファイル(ヌルでＯＫ)
	 */
	void updateIni(boolean isLoading, File fileIni) {
		// Load and save use the same sequence of updateIni calls, so each widget is tied to one
		// fixed key string in both directions; a renamed key would stop earlier saved values from
		// loading.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isLoading) { // ＩＮＩファイルを読み込んでいる時だけ、読み込みます。
			// With no file, the no-argument readFile is used; an explicit file is read by absolute
			// path and reports to the land report.
			if (fileIni==null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isLoading);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoading);
		dialogInit.updateIni(jTextFieldSaveShpL, "jTextFieldSaveShpL", isLoading);
		dialogInit.updateIni(jTextFieldSaveShpX, "jTextFieldSaveShpX", isLoading);
		dialogInit.updateIni(jTextFieldSaveShpT, "jTextFieldSaveShpT", isLoading);

		dialogInit.updateIni(jCheckBoxFieldNameClassCode, "jCheckBoxFieldNameClassCode", isLoading);
		dialogInit.updateIni(jTextFieldFieldNameClassCode, "jTextFieldFieldNameClassCode", isLoading);
		dialogInit.updateIni(jCheckBoxFieldNameLayer, "jCheckBoxFieldNameLayer", isLoading);
		dialogInit.updateIni(jTextFieldFieldNameLayer, "jTextFieldFieldNameLayer", isLoading);
		dialogInit.updateIni(jCheckBoxFieldNameArea, "jCheckBoxFieldNameArea", isLoading);
		dialogInit.updateIni(jTextFieldFieldNameArea, "jTextFieldFieldNameArea", isLoading);
		
		
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPolygon, "jTextFieldSaveShpTatemonoPolygon", isLoading);
		dialogInit.updateIni(jCheckBoxSaveShpTatemonoPolyline, "jCheckBoxSaveShpTatemonoPolyline", isLoading);
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPolyline, "jTextFieldSaveShpTatemonoPolyline", isLoading);
		dialogInit.updateIni(jCheckBoxSaveShpTatemonoPoint, "jCheckBoxSaveShpTatemonoPoint", isLoading);
		dialogInit.updateIni(jTextFieldSaveShpTatemonoPoint, "jTextFieldSaveShpTatemonoPoint", isLoading);
		
			
		// When saving, the widget values are first collected by the calls above and then written;
		// the target is the no-argument saveFile for null, otherwise the chosen path.
		if (!isLoading) { // ＩＮＩファイルを保存しています時だけ保存します。
			if (fileIni==null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the checkbox states may have changed without firing their listeners,
			// so the enabled states are recomputed here.
			updateEnabled();
		}
	}

	
	/**
	 * コンポーネントの使用状態を決定します。
	 */
	private void updateEnabled() {
		// Each field name box enables or disables its text field, so a cleared box greys the name
		// out while keeping the text.
		jTextFieldFieldNameLayer.setEnabled(jCheckBoxFieldNameLayer.isSelected());
		jTextFieldFieldNameClassCode.setEnabled(jCheckBoxFieldNameClassCode.isSelected());
		jTextFieldFieldNameArea.setEnabled(jCheckBoxFieldNameArea.isSelected());

		boolean isDouble = jCheckBoxSaveShpTatemonoPolyline.isSelected();

		// For the two optional building outputs, the text field is made read-only rather than
		// disabled, and its Select button is disabled, so a stored path stays visible while the
		// output is switched off.
		jTextFieldSaveShpTatemonoPolyline.setEditable(isDouble);
		jButtonSaveShpTatemonoPolyline.setEnabled(isDouble);

		boolean isDouble2 = jCheckBoxSaveShpTatemonoPoint.isSelected();

		jTextFieldSaveShpTatemonoPoint.setEditable(isDouble2);
		jButtonSaveShpTatemonoPoint.setEnabled(isDouble2);
	}

	/**
	 * Although declared after jbInit, these are instance field initializers, which run before the
	 * constructor body, so they exist by the time jbInit uses them.
	 */
	private final JPanel jPanelSaveShpL = new JPanel();
	private final JTextField jTextFieldSaveShpL = new JTextField();
	private final JButton jButtonSaveShpL = new JButton();
	private final JPanel jPanelSaveShpX = new JPanel();
	private final JTextField jTextFieldSaveShpX = new JTextField();
	private final JButton jButtonSaveShpX = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveShpT = new JPanel();
	private final JTextField jTextFieldSaveShpT = new JTextField();
	private final JButton jButtonSaveShpT = new JButton();
	
	
	/**
	 * 呼び出し側での初期処理を行います。
	 * <BR>基本的には<CODE>isOK</CODE>の初期化のためだけに使われます。
	 */
	void initialize() {
		// isOK lives on the instance and survives dispose, so resetting it before the dialog is
		// shown again keeps an earlier OK from being read as a new one.
		isOK=false;
	}

	/**
	 * OKボタンが押されたかどうかを調べます。trueがOKです。
	 */
	boolean isOK() {
		return isOK;
	}
	
	
	
	/**
	 * DMデータフォルダ
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 平面直角座標系（系）
	 */
	int getCoordSystemNumber() {
		// Adds one to the zero-based index, e.g. the third entry (index 2) gives 3; with no
		// selection, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
	}

	/**
	 * 面・線（面・線）
	 */
	String getSaveShpL() {
		return jTextFieldSaveShpL.getText();
	}
	
	/**
	 * 点（点）
	 */
	String getSaveShpX() {
		return jTextFieldSaveShpX.getText();
	}
	
	/**
	 * 注記（注記）
	 */
	String getSaveShpT() {
		return jTextFieldSaveShpT.getText();
	}
	
	/**
	 * フィールド名　DMの分類コード（分類コード）
	 */
	boolean isFieldNameClassCode() {
		return jCheckBoxFieldNameClassCode.isSelected();
	}

	/**
	 * フィールド名　DMの分類コード(CODE)
	 */
	String getFieldNameClassCode() {
		return jTextFieldFieldNameClassCode.getText();
	}
	
	/**
	 * フィールド名　分類コードと図形区分=00と間断区分=0
	 */
	boolean isFieldNameLayer() {
		return jCheckBoxFieldNameLayer.isSelected();
	}

	/**
	 * フィールド名　分類コードと図形区分=00と間断区分=0(LAYER)
	 */
	String getFieldNameLayer() {
		return jTextFieldFieldNameLayer.getText();
	}

	/**
	 * フィールド名　面積（面積）
	 */
	boolean isFieldNameArea() {
		return jCheckBoxFieldNameArea.isSelected();
	}

	/**
	 * フィールド名　面積(AREA)
	 */
	String getFieldNameArea() {
		return jTextFieldFieldNameArea.getText();
	}

	
	

	
	
	/**
	 * 建物シェープファイル（出力ファイル）　２次元のポリゴン
	 */
	String getSaveShpTatemonoPolygon() {
		return jTextFieldSaveShpTatemonoPolygon.getText();
	}
	
	/**
	 * 建物シェープファイル（出力ファイル）　２次元のポリライン
	 */
	String getSaveShpTatemonoPolyline() {
		// Returns null, not an empty string, when the box is cleared, so the caller can tell that
		// the output was switched off from a blank path.
		if (jCheckBoxSaveShpTatemonoPolyline.isSelected()) {
			return jTextFieldSaveShpTatemonoPolyline.getText();
		} else {
			return null;
		}
	}

	/**
	 * 建物シェープファイル（出力ファイル）　２次元のマルチポイント
	 */
	String getSaveShpTatemonoPoint() {
		if (jCheckBoxSaveShpTatemonoPoint.isSelected()) {
			return jTextFieldSaveShpTatemonoPoint.getText();
		} else {
			return null;
		}
	}

	
	
	/**
	 * DMファイル入力フォルダの入力チェックを行います。
	 */
	private boolean checkValid() {
		// Only the input folder text is checked here; the output paths and field names are not
		// checked before OK is accepted.
		if (!SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの場所を決定します。
	 * <BR>親フレームの中心にこのダイアログがくるようにします。
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Reads the current size, so this is meaningful only after the dialog has been sized, for
		// example by pack.
		Dimension dSelf = getSize();	// 自分のサイズです。
		Dimension dParent = parentFrame.getSize();	// 親フレームのサイズです。
		Dimension dScreen = getToolkit().getScreenSize();	// 画面のサイズです。
		// 親画面の位置を起点として、自分の真ん中がダイアログの中心になるようにします。
		Point p = parentFrame.getLocation();
		// Centers the dialog on the parent, e.g. a parent at (100,50) sized 800x600 and a dialog
		// of 400x300 give a shift of (200,150) and a position of (300,200).
		p.translate((dParent.width - dSelf.width ) / 2, (dParent.height - dSelf.height) / 2);
		// 画面外にはみ出ないようにします。
		p.x = Math.max(0, Math.min(p.x, dScreen.width  - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, dScreen.height - this.getSize().height));
		this.setLocation(
			p.x,
			p.y);
	}

	/**
	 * [OK]ボタンのイベントです。
	 */
	private void processButtonOK() {
		// まずチェックを行います。そしてＯＫです。
		if (!checkValid()) {
			// Returning here leaves the dialog open, and isOK unchanged, so the user can correct
			// the input.
			return;
		}
		// Settings are saved to the no-argument target before closing, so the next dialog opens
		// with these values; an INI file opened via the open settings button is not overwritten.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	
	/**
	 * [キャンセル]ボタンのイベントです。
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are dropped from the stored
		// values.
		isOK = false;
		this.dispose();
	}

	/**
	 * ＩＮＩファイル保存ダイアログを開きます。
	 */
	private void processButtonInitSave() {
		// 保存先の選択をクラスDialogInitに依頼します。
		File fileIni = DialogInit.getFileSave(menuName, this);
		// A null result, for instance when no file is chosen, skips saving and changes nothing.
		if (fileIni != null) { // ＩＮＩファイルが選ばれているなら保存を開始します。
			updateIni(false, fileIni);
		}
	}
	
	/**
	 * ＩＮＩファイル開くダイアログを開きます。
	 */
	private void processButtonInitOpen() {
		// ファイルの選択をクラスDialogInitに依頼します。
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if (fileIni != null) { // ＩＮＩファイルが見つかっているなら設定します。
			// Loading applies the file's values to the widgets and then recomputes the enabled
			// states through updateIni.
			updateIni(true, fileIni);
		}

	}
	
}
