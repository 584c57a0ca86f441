/*
 * A modal Swing dialog that collects the settings for taking the LAS points that lie along a
 * straight line: input file or folder, an optional latitude/longitude to plane-rectangular
 * transform with its coordinate system number, two distance limits, a minimum run of points, the
 * Generation Software choice, and output LAS and DXF paths. The constructor lays out the
 * components with jbInit, fills the coordinate combo box, then loads saved settings through
 * updateIni(true, file). updateIni runs in both directions over one DialogInit keyed by menuName
 * and classNameAction, so the same key strings serve for reading and writing. OK runs checkValid,
 * writes the default settings file, sets isOK and disposes the dialog. The package-private getters
 * then expose the chosen values, and initialize resets isOK before the dialog is shown again.
 */
package ixdefen.main.las;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import ixdefen.util.StringUtil;

///////////////////////////////////////////////////////////////////////////////
/**
 * 「バッチ処理（複数メニュー指定）」対応の、直線上のLASポイント取得ダイアログ。
 */
///////////////////////////////////////////////////////////////////////////////
class LASGetPointOnSegment0Dialog extends JDialog
{
	/**
	 * シリアルバージョンＵＩＤ。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名。
	 * @see #LASGetPointOnSegment0Dialog(String, String, File, AppMediator)
	 * @see #updateIni(boolean, File)
	 */
	private String menuName;
	/**
	 * バッチアクション名。
	 * @see #LASGetPointOnSegment0Dialog(String, String, File, AppMediator)
	 * @see #updateIni(boolean, File)
	 */
	private String classNameAction;
	/**
	 * アプリケーションの仲介人。エラーのときのログ出力、ダイアログの表示に使う。
	 * @see #LASGetPointOnSegment0Dialog(String, String, File, AppMediator)
	 * @see #updateIni(boolean, File)
	 */
	private AppMediator appMediator;

	/**
	 * 処理の成否。OK が押されたときだけ true.
	 */
	private boolean isOK;

	/**
	 * 平面直角座標系番号。
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * LASファイル／フォルダ（入力）。
	 * @see #jButtonOpenLas
	 * @see #jTextFieldSaveLas
	 * @see #jButtonSaveLas
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	/**
	 * LASファイル（出力）。
	 * @see #jTextFieldOpenLas
	 * @see #jButtonOpenLas
	 * @see #jButtonSaveLas
	 */
	private final JTextField jTextFieldSaveLas = new JTextField();
	/**
	 * 直線の近くに連続して位置するLASのポイントの最小数。
	 */
	private final JTextField jTextFieldPointCountMin = new JTextField();
	/**
	 * 入力項目をまとめた、中央パネル。
	 */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * OK Cancel をまとめた、南パネル。
	 */
	private final JPanel jPanelSouth = new JPanel();
	/**
	 * ＯＫ。クリックされたら okプロパティをＴｒｕｅにしてダイアログを disposeする。
	 */
	private final JButton jButtonOK = new JButton();
	/**
	 * キャンセル。クリックされたら okプロパティをＦａｌｓｅにしてダイアログを disposeする。
	 */
	private final JButton jButtonCancel = new JButton();
	/**
	 * LASファイル（入力）パネル。
	 */
	private final JPanel jPanelOpenLas = new JPanel();
	/**
	 * LASファイル（入力）選択。
	 */
	private final JButton jButtonOpenLas = new JButton();
	/**
	 * LASファイル（入力）パネルのレイアウト。
	 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	/**
	 * LASファイル（出力）パネルのレイアウト。
	 */
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	/**
	 * LASファイル（出力）選択。
	 */
	private final JButton jButtonSaveLas = new JButton();
	/**
	 * LASファイル（出力）パネル。
	 */
	private final JPanel jPanelSaveLas = new JPanel();
	/**
	 * 設定を保存。
	 */
	private final JButton jButtonInitSave = new JButton();
	/**
	 * 設定を開く。
	 */
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Generation Software
	 */
	private final JPanel jPanelGenerationSoftware = new JPanel();
	/**
	 * Generation Software
	 */
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	/**
	 * Generation Software
	 */
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	/**
	 * Generation Software
	 */
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	/**
	 * Generation Software
	 */
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	/**
	 * ヘルプ。
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	
	
	
	
	
	/**
	 * ファイル指定あるいはフォルダ指定パネル。
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * ファイルを指定。
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/**
	 * フォルダを指定。
	 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * ファイル指定／フォルダ指定のボタングループ。
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/**
	 * 空白。
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * DXF（出力）パネル。
	 */
	private final JPanel jPanelSaveDxf = new JPanel();
	/**
	 * DXFファイル（出力）
	 */
	private final JTextField jTextFieldSaveDxf = new JTextField();
	/**
	 * DXFファイル（出力）選択
	 */
	private final JButton jButtonSaveDxf = new JButton();

	/**
	 * 緯度経度から平面直角座標に変換する
	 */
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");

	/**
	 * 空白。
	 */
	private final JLabel jLabelSpace2 = new JLabel("");
	
	
	
	/**
	 * 直線からLASのポイントまでの距離（メートル）パネル
	 */
	private final JPanel jPanelDistanceFromSegment = new JPanel();
	/**
	 * 直線からLASのポイントまでの距離（メートル）
	 */
	private final JTextField jTextFieldDistanceFromSegment = new JTextField();
	
	/**
	 * 空白。
	 */
	private final JLabel jLabelSpace3 = new JLabel("");
	
	
	
	
	/**
	 * 次のLASポイントまでの最大距離（メートル）パネル
	 */
	private final JPanel jPanelDistanseFromPointToPoint = new JPanel();
	/**
	 * 次のLASポイントまでの最大距離（メートル）
	 */
	private final JTextField jTextFieldDistanseFromPointToPoint = new JTextField();
	
	
	
	/**
	 * このダイアログを構築する。
	 * 
	 * @param menuName メニュー名。
	 * @param classNameAction バッチアクション名。
	 * @param file 設定ファイル。null のときは既定の設定ファイル。
	 * @param appMediator アプリケーションの仲介人。
	 * @see #menuName
	 * @see #classNameAction
	 * @see #appMediator
	 * @see #jComboBoxCoordSystemNumber
	 * @see #updateIni(boolean, File)
	 */
	LASGetPointOnSegment0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		// No owner window is passed here; modality is turned on later inside jbInit.
		super();
		
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		// These three fields must be set before updateIni runs, because DialogInit is built from
		// menuName and classNameAction and a file read reports through appMediator; the button
		// listeners also read appMediator when clicked.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while laying out components is only printed, and construction goes on, so the
		// dialog can end up partly built but still usable.
		try
		{
			jbInit();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		// The combo box already sits in the center panel from jbInit; it is filled before
		// updateIni(true, file) so the stored selection is applied to a populated list rather than
		// an empty one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads the default file when file is null, otherwise the given file, and ends by syncing
		// the combo box enabled state.
		this.updateIni(true, file);
	}

	/**
	 * このダイアログのコンポーネントを配置する。
	 * 
	 * @see #buttonGroupFileOrFolder
	 * @see #jPanelFileOrFolder
	 * @see #jRadioButtonFileOrFolderFile
	 * @see #jRadioButtonFileOrFolderFolder
	 * 
	 * @see #jPanelOpenLas
	 * @see #jButtonOpenLas
	 * @see #jCheckBoxTransformBlToXy
	 * @see #jLabelSpace1 
	 * 
	 * @see #jTextFieldDistanceFromSegment
	 * @see #jLabelSpace2
	 * 
	 * @see #jTextFieldDistanseFromPointToPoint
	 * @see #jLabelSpace3
	 * 
	 * @see #jPanelSaveLas
	 * @see #jButtonSaveLas
	 * @see #jButtonSaveDxf
	 * 
	 */
	private void jbInit() throws Exception
	{
		/////////////////////
		// Control events
		/////////////////////

		// OK 押したとき
		jButtonOK.setText("OK");
		// The listeners only delegate to the outer dialog's methods, so the logic for each button
		// lives in processOk, processCancel, processInitSave and processInitOpen.
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				LASGetPointOnSegment0Dialog.this.processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				LASGetPointOnSegment0Dialog.this.processCancel();
			}
		});
		
		// このダイアログの表示中は親フレームを操作できない
		this.setModal(true);

		// Button Save
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				LASGetPointOnSegment0Dialog.this.processInitSave();
			}
		});

		// Button Open
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				LASGetPointOnSegment0Dialog.this.processInitOpen();
			}
		});

		/////////////////////
		// 入力フォルダ
		/////////////////////

		// 左寄せ
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		// 枠
		jPanelOpenLas.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル（入力）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));

		// レイアウト
		jPanelOpenLas.setLayout(borderLayout6);

		// 選択
		jButtonOpenLas.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				jRadioButtonFileOrFolderFile.isSelected();
				
				// The file-or-folder radio state is read at click time and passed with the text
				// field to DialogOpen.selectOpenLas; the parent for the chooser is the
				// application's land frame.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, JFileChooser.FILES_ONLY, LASGetPointOnSegment0Dialog.this.appMediator.getLandFrame());
			}
		});

		// Thirteen rows in one column match the thirteen components added to jPanelCenter below,
		// each getting equal height; with rows fixed, GridLayout derives columns as ceil(n / 13),
		// so a fourteenth component would split the panel into two columns.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows and two columns places the two radio buttons side by side, adding rows only if
		// more buttons are added.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until a saved setting selects the file button instead.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");

		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

		jPanelCenter.add(jPanelOpenLas);

		// Ticking the checkbox is what enables the coordinate system combo box, through
		// updateEnabled.
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				LASGetPointOnSegment0Dialog.this.updateEnabled();
			}
		});

		jPanelCenter.add(jCheckBoxTransformBlToXy);

		jPanelCenter.add(jComboBoxCoordSystemNumber);

		jPanelCenter.add(jLabelSpace1);

		////////////////////////////
		// 直線からLASのポイントまでの距離（メートル）
		////////////////////////////

		jPanelDistanceFromSegment.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "直線からLASのポイントまでの距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDistanceFromSegment);
		// With one component in a five-column GridLayout, the field takes one fifth of the panel
		// width; for example a 500 pixel wide panel gives a field about 100 pixels wide.
		jPanelDistanceFromSegment.setLayout(new GridLayout(0, 5, 0, 0));
		
		// 0.05 metres is only the starting text; updateIni replaces it whenever a saved value is
		// read.
		jTextFieldDistanceFromSegment.setText("0.05");
		jTextFieldDistanceFromSegment.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDistanceFromSegment.setColumns(10);
		jPanelDistanceFromSegment.add(jTextFieldDistanceFromSegment);
		
		jPanelDistanseFromPointToPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASのポイントと、次のLASポイントまでの最大距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDistanseFromPointToPoint);
		jPanelDistanseFromPointToPoint.setLayout(new GridLayout(0, 5, 0, 0));
		
		// Starting text of 1.0 metre, likewise overwritten by a saved value.
		jTextFieldDistanseFromPointToPoint.setText("1.0");
		jTextFieldDistanseFromPointToPoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDistanseFromPointToPoint.setColumns(10);
		jPanelDistanseFromPointToPoint.add(jTextFieldDistanseFromPointToPoint);
		
		// This panel is local, so the point-count field is only reachable through
		// jTextFieldPointCountMin, not through a panel field.
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"直線の近くに、連続して位置するLASのポイントの最小数（３点以上を指定）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		panel.setLayout(new GridLayout(0, 5, 0, 0));
		// The default of 10 passes checkValid, which rejects any value below 3.
		jTextFieldPointCountMin.setText("10");
		jTextFieldPointCountMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldPointCountMin.setColumns(10);
		panel.add(jTextFieldPointCountMin);

		////////////////////////
		// OK Cancel
		////////////////////////

		jPanelSouth.add(jButtonOK, null);
		// JPanel's default FlowLayout keeps the order of these adds, so the buttons read OK,
		// Cancel, Save settings, Open settings, with Help added last at the right.
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		/////////////////////
		// 出力ファイル
		/////////////////////
		// 左寄せ
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);

		// 選択
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// Same pattern as the input chooser: the current file-or-folder mode and the
				// target text field go to DialogSave.selectSaveLas with the land frame as parent.
				DialogSave.selectSaveLas(
					LASGetPointOnSegment0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					LASGetPointOnSegment0Dialog.this.jTextFieldSaveLas,
					LASGetPointOnSegment0Dialog.this.appMediator.getLandFrame());
			}
		});

		// 枠
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力）　直線をLINEに出力、確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDxf.setColumns(10);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);

		// 選択
		jButtonSaveDxf.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// The DXF output is chosen the same way; FILES_ONLY is passed as the chooser mode.
				DialogSave.selectSaveDxf(
						LASGetPointOnSegment0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					LASGetPointOnSegment0Dialog.this.jTextFieldSaveDxf,
					JFileChooser.FILES_ONLY,
					LASGetPointOnSegment0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);

		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Two columns and zero rows lay the two Generation Software radio buttons side by side.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				LASGetPointOnSegment0Dialog.this.updateEnabled();
			}
		});
		// Added at this point of the code, so the second blank row falls between the point-count
		// panel and the Generation Software panel.
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Keeping the string from the input LAS is the default choice.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				LASGetPointOnSegment0Dialog.this.updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// Added before the other button, so the default choice shows on the left.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);

		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				// The help topic is looked up by this literal string, so it must stay in step with
				// the help content.
				DialogHelp.processHelp("LASGetPointOnSegment0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace3);
		jPanelCenter.add(jPanelSaveDxf);
		// Everything else goes into the center area, with the buttons added at the south earlier.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 設定ファイルを読んでコンポーネントに反映する、あるいはコンポーネントの値を設定ファイルに保存する。
	 * @param input 初期化を行う場合はtrue、設定値をファイルに保存する場合は false を指定する
	 * @param file 設定ファイル。null のときは既定の設定ファイル。
	 * @see #jRadioButtonFileOrFolderFile
	 * @see #jRadioButtonFileOrFolderFolder
	 * @see #jTextFieldOpenLas
	 * @see #jCheckBoxTransformBlToXy
	 * @see #jComboBoxCoordSystemNumber
	 * @see #jTextFieldDistanceFromSegment
	 * @see #jTextFieldDistanseFromPointToPoint
	 * @see #jTextFieldPointCountMin
	 * @see #jRadioButtonGenerationSoftwareThis
	 * @see #jRadioButtonGenerationSoftwareOpen
 	 * @see #jTextFieldSaveLas
	 * @see #jTextFieldSaveDxf
	 * @see #updateEnabled()
	 */
	void updateIni(boolean input, File file)
	{
		// A fresh DialogInit is made on each call, keyed by the menu name and batch action name
		// given at construction.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (input)
		{
			// Reading happens before any component is touched, so each updateIni call below can
			// take its value from what was just loaded; a null file means the default settings
			// file.
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}
		// Each key string must be the same on read and on write, or a saved value no longer
		// reaches its component; both buttons of each radio group are stored under separate keys.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", input);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", input);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", input);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", input);
			// The combo box selection is stored like the other components, under its own key.
			dialogInit.updateIni(
					jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, input);

			dialogInit.updateIni(jTextFieldDistanceFromSegment, "jTextFieldDistanceFromSegment", input);
			dialogInit.updateIni(jTextFieldDistanseFromPointToPoint, "jTextFieldDistanseFromPointToPoint", input);
			dialogInit.updateIni(jTextFieldPointCountMin, "jTextFieldPointCountMin", input);

		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", input);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", input);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", input);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", input);

		// Writing comes after all components have been gathered, so the saved file holds the
		// values just collected; when reading, updateEnabled runs instead so the combo box matches
		// the checkbox restored from the file.
		if (!input)
		{
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}
		else
			updateEnabled();
	}

	/**
	 * 座標系番号の使用可能状態を、変換チェックボックスに合わせて変更する。
	 * @see #jComboBoxCoordSystemNumber
	 * @see #jCheckBoxTransformBlToXy
	 */
	private void updateEnabled()
	{
		{
			// The combo box is enabled exactly when the transform checkbox is ticked, and disabled
			// otherwise.
			jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
		}
	}
	
	/**
	 * ダイアログを初期化する。<br>
	 * @see #updateEnabled()
	 * @see #isOK
	 */
	void initialize()
	{
		// Syncs the combo box with the checkbox before display.
		this.updateEnabled();

		// Clears any earlier OK result so a reused dialog reports false unless OK is pressed
		// again.
		this.isOK = false;
	}

	/**
	 * 処理の成否。
	 * @return OK が押されたときだけ true
	 */
	boolean isOK()
	{
		return isOK;
	}
	
	/**
	 * ファイルを指定するとtrue
	 * @return jRadioButtonFileOrFolderFile
	 */
	boolean isFileOrFolderFile()
	{
		// False when folder mode is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力フォルダ
	 * @return jTextFieldOpenLas
	 */
	String getOpenLas()
	{
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 緯度経度から平面直角座標に変換する
	 * @return JCheckBox：緯度経度から平面直角座標に変換する
	 */
	final boolean isTransformBlToXy()
	{
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return ComboBox：平面直角座標系番号を選択
	 */
	final int getCoordSystemNumber()
	{
		// The list index is zero-based while the system numbers start at 1: index 0 gives 1 and
		// index 8 gives 9; with nothing selected getSelectedIndex returns -1, giving 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 直線からLASのポイントまでの距離（メートル）
	 * @return jTextFieldDistanceFromSegment
	 */
	double getDistanceFromSegment()
	{
		// The field text is parsed each time the getter is called, so the value reflects the text
		// at that moment.
		return StringUtil.parseDouble(jTextFieldDistanceFromSegment.getText());
	}
	
	/**
	 * 次のLASポイントまでの最大距離（メートル）
	 * @return jTextFieldDistanseFromPointToPoint
	 */
	double getDistanseFromPointToPoint()
	{
		return StringUtil.parseDouble(jTextFieldDistanseFromPointToPoint.getText());
	}

	/**
	 * 連続するLASのポイントの最小数
	 * @return jTextFieldPointCountMin
	 */
	int getPointCountMin()
	{
		// checkValid calls this same method to test the lower limit.
		return StringUtil.parseInt(jTextFieldPointCountMin.getText());
	}

	/**
	 * 作成アプリケーションにこのアプリケーションを書込む
	 * @return jRadioButtonGenerationSoftwareThis
	 */
	boolean isGenerationSoftwareThis()
	{
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	/**
	 * 作成アプリケーションに元のLASに記録されている文字列
	 * @return jRadioButtonGenerationSoftwareOpen
	 */
	boolean isGenerationSoftwareOpen()
	{
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * 出力LASファイル
	 * @return jTextFieldSaveLas
	 */
	String getSaveLas()
	{
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 直線を出力するDXFファイル
	 * @return jTextFieldSaveDxf
	 */
	String getSaveDxf()
	{
		return jTextFieldSaveDxf.getText();
	}
	
	
	/**
	 * 妥当か検査する。警告ダイアログを表示する場合がある。
	 * @see SwingUtil#checkString(String, String, JTextField)
	 * @see #jTextFieldOpenLas
	 * @see #getPointCountMin()
	 * @see AppMediator#showWarningDialog(String)
	 */
	private boolean checkValid()
	{
		// A false result stops OK before any settings are written; only the input path and the
		// minimum point count are checked here, not the distances or output paths.
		if (!SwingUtil.checkString(this.menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas))
			return false;
		
		// 連続するポイントの最小数
		int pointCount = getPointCountMin();
		// A count of 2 is rejected with a warning and the dialog stays open; 3 and above pass.
		if (pointCount < 3)
		{
			appMediator.showWarningDialog("LASのポイントの最小値は３点以上を指定して下さい");
			return false;
		}

		return true;
	}

	/**
	 * このダイアログを指定フレームの中央に表示するように、位置を変更する。<br>
	 * ただしディスプレイ境界からははみ出さないものとする。
	 * 
	 * @see java.awt.Component#getSize()
	 * @see java.awt.Frame#getSize()
	 * @see java.awt.Component#getLocation()
	 * @see java.awt.Frame#getLocation()
	 * @see java.awt.Component#setLocation(int, int)
	 */
	void setLocationToCenter(JFrame frame)
	{
		// Takes the dialog's current size, so it gives the intended position only after the dialog
		// has been sized.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		
		Point location = frame.getLocation();
		// Frame at (100, 100) sized 800x600 with a 400x300 dialog gives (100 + 200, 100 + 150) =
		// (300, 250).
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// The right or bottom edge is pulled back inside the screen first, then max(0, ...) keeps
		// the top-left on screen; a dialog wider than the screen therefore lands at x = 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		
		this.setLocation(location.x, location.y);
	}

	/**
	 * OK 押したとき。
	 * @see #isOK
	 * @see #jButtonOK
	 * @see #dispose
	 * @see #updateIni(boolean, File)
	 * @see #checkValid()
	 */
	private void processOk()
	{
		// On a failed check the dialog stays open and isOK keeps its current value.
		if (!checkValid())
			return;

		// The values are written to the default settings file, so the next construction with a
		// null file starts from them.
		updateIni(false, null);

		// isOK is set before dispose because disposing a modal dialog lets the caller's show call
		// return, and the caller then reads isOK.
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセル 押したとき。
	 * @see #isOK
	 * @see #jButtonCancel
	 * @see #dispose
	 */
	private void processCancel()
	{
		// Cancel writes no settings, so edits made in the dialog are not kept.
		this.isOK = false;
		dispose();
	}

	/**
	 * 設定を保存。
	 * @see #jButtonInitSave
	 * @see #updateIni(boolean, File)
	 */
	private void processInitSave()
	{
		// A null file leaves nothing written; otherwise the current values go to the chosen file
		// rather than the default one.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null)
			updateIni(false, fileSave);
	}

	/**
	 * 設定を開く。
	 * @see #jButtonInitOpen
	 * @see #updateIni(boolean, File)
	 */
	private void processInitOpen()
	{
		// Loading from a chosen file replaces the component values and re-syncs the combo box, but
		// nothing is written to the default file until OK.
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null)
			updateIni(true, fileOpen);
	}
}
