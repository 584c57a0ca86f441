/*
 * Modal Swing dialog that collects the settings for turning a folder of elevation model data into
 * Esri ASCII raster files: the input folder, the mesh type, an optional range file, the plane
 * coordinate system number, the map level, the sampling pitch, the elevation decimal places and
 * the output folder. The constructor builds the layout in jbInit, fills the coordinate combo box,
 * then loads the last saved settings through updateIni, which also syncs which controls are
 * enabled. OK validates the two folder fields, writes the settings back, sets isOK and disposes;
 * Cancel only clears the flag. After the modal show returns, callers read isOK and the typed
 * getters, and initialize resets the flag before reuse.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 基盤地図情報の数値標高モデルからEsriASCIIラスター(.asc)ファイルへの変換。設定ダイアログ
 */
class FGDDem2XyEsriAscii0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only by processButtonOk after validation and the settings save succeed;
	 * initialize and Cancel clear it, and closing the window by its frame leaves it as it was.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the report passed to DialogInit when
	 * settings go to or come from a user-chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * Filled by SwingUtil in the constructor; getCoordSystemNumber turns its zero-based selected
	 * index into the system number by adding one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JTextField jTextFieldSaveAsc = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonOpenXml = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveAsc = new JPanel();
	private final BorderLayout bl_jPanelSaveAsc = new BorderLayout();
	private final JButton jButtonSaveAsc = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton();
	/**
	 * Its state decides, through updateEnabled, whether the range file field and its chooser
	 * button can be used.
	 */
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton();
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton();
	/**
	 * Keeps at most one of the three mesh radio buttons selected; the other ButtonGroup fields do
	 * the same for their own panels.
	 */
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel000250 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel000500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel001000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel002500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel005000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel010000 = new JRadioButton();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JRadioButton jRadioButtonSamplingPitch001000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch005000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch020000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch025000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch050000 = new JRadioButton();
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JPanel jPanelDecimalPlaceVertical = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceVertical_02 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlaceVertical_03 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlaceVertical_04 = new JRadioButton();
	private final ButtonGroup buttonGroupDecimalPlaceVertical = new ButtonGroup();
	/**
	 * Declared last, but jbInit adds it first, so it appears leftmost in the mesh type row.
	 */
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton();

	/**
	 * コンストラクタ
	 * @param title ダイアログタイトル
	 * @param appMediator 仲介者
	 */
	FGDDem2XyEsriAscii0Dialog(
		String title,
		AppMediator appMediator
	) {
		// The title is also the key DialogInit uses for stored settings and the caption of
		// validation messages, so it must be set before updateIni runs.
		setTitle(title);
		this.appMediator = appMediator;

		// 初期化
		try {
			// A failure while building the layout is only printed; construction goes on, so the
			// dialog may come up partly built.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// 座標系番号リストの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// GridLayout
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		// 設定の読込
		updateIni(true, null);
	}

	/**
	 * 初期化
	 * @exception Exception
	 */
	private void jbInit() throws Exception {
		// jPanelCenter
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		{
			// jButtonOK
			jButtonOK.setText("OK");
			// Each button only forwards to a private handler, which keeps the logic in named
			// methods that the other buttons can reuse.
			jButtonOK.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});

			// jButtonCancel
			jButtonCancel.setText("キャンセル");
			jButtonCancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
		}
		{
			// modal
			setModal(true);

			// jButtonInitSave
			jButtonInitSave.setText("設定を保存");
			jButtonInitSave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});

			// jButtonInitOpen
			jButtonInitOpen.setText("設定を開く");
			jButtonInitOpen.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
		}
		// jPanelOpenXml
		{
			TitledBorder titledBorder = new TitledBorder(null, "基盤地図情報の数値標高モデル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelOpenXml.setBorder(titledBorder);
			// BorderLayout
			jPanelOpenXml.setLayout(bl_jPanelOpenXml);

			// The chooser at the EAST edge writes the picked folder straight into this field,
			// while the user can also type a path.
			jTextFieldOpenXml.setHorizontalAlignment(JTextField.LEFT);

			// jButtonOpenXml
			jButtonOpenXml.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
					}
				});
			jButtonOpenXml.setText("選択...");
			jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
			jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		}
		// jPanelMeshType
		{
			TitledBorder titledBorder = new TitledBorder(null, "タイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelMeshType.setBorder(titledBorder);
			// With rows set to 0, GridLayout computes the row count from the column count, so
			// three buttons in three columns fill exactly one row.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setColumns(3);
			gridLayout.setRows(0);
			jPanelMeshType.setLayout(gridLayout);

			buttonGroupMeshType.add(jRadioButtonMeshType001);
			jRadioButtonMeshType001.setText("1mメッシュ(標高)");
			jPanelMeshType.add(jRadioButtonMeshType001);

			buttonGroupMeshType.add(jRadioButtonMeshType005);
			jRadioButtonMeshType005.setText("5mメッシュ(標高)");
			// This is only the default; updateIni, called after jbInit, may replace it with the
			// stored selection.
			jRadioButtonMeshType005.setSelected(true);
			jPanelMeshType.add(jRadioButtonMeshType005);

			buttonGroupMeshType.add(jRadioButtonMeshType010);
			jRadioButtonMeshType010.setText("10mメッシュ(標高)");
			jPanelMeshType.add(jRadioButtonMeshType010);
		}
		// jPanelOpenFile
		{
			TitledBorder titledBorder = new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelOpenFile.setBorder(titledBorder);

			jPanelOpenFile.setLayout(new BorderLayout());

			jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
			jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);

			// jButtonOpenFile
			jButtonOpenFile.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A null file means the chooser was cancelled, and the current text is
						// kept.
						File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
						if( file != null ) jTextFieldOpenFile.setText(file.getAbsolutePath());
					}
				});
			jButtonOpenFile.setText("選択...");
			jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);

			// jCheckBoxOpenFile
			jCheckBoxOpenFile.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Runs on each click, so the field and its button follow the checkbox at
						// once.
						updateEnabled();
					}
				});
			jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		}
		// jPanelCoordSystemNumber
		{
			// This panel's layout is replaced by a one-column GridLayout in the constructor after
			// jbInit returns.
			TitledBorder titledBorder = new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP);
			jPanelCoordSystemNumber.setBorder(titledBorder);
			jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		}
		// jPanelCenter
		{
			// jPanelSaveAsc
			{
				TitledBorder titledBorder = new TitledBorder(UIManager
					.getBorder("TitledBorder.border"), "EsriASCIIラスター(.asc)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
				jPanelSaveAsc.setBorder(titledBorder);

				// BorderLayout
				jPanelSaveAsc.setLayout(bl_jPanelSaveAsc);

				jTextFieldSaveAsc.setHorizontalAlignment(JTextField.LEFT);

				// jButtonSaveAsc
				jButtonSaveAsc.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Like the input chooser, this writes the chosen output location into
							// the text field and returns nothing to check.
							DialogSave.selectSaveAsc(false, jTextFieldSaveAsc, appMediator.getLandFrame());
						}
					});
				jButtonSaveAsc.setText("選択...");
				jPanelSaveAsc.add(jButtonSaveAsc, BorderLayout.EAST);
				jPanelSaveAsc.add(jTextFieldSaveAsc, BorderLayout.CENTER);
			}

			// jButtonHelp
			jButtonHelp.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The help key is a fixed string, so it does not change with the dialog
						// title.
						DialogHelp.processHelp("FGDDem2XyEsriAscii0Dialog");
					}
				});

			// jPanelCenter has an 11 by 1 grid, and the add order sets the row order: input
			// folder, mesh type, spacer, range file, spacer, coordinate system, map level,
			// sampling pitch, spacer, decimal places, output folder. That is eleven components,
			// one per row; adding or removing one without changing the grid size shifts the
			// layout.
			jPanelCenter.add(jPanelOpenXml);
			jPanelCenter.add(jPanelMeshType);
			jPanelCenter.add(jLabelSpace0);
			jPanelCenter.add(jPanelOpenFile);
			jPanelCenter.add(jLabelSpace1);
			jPanelCenter.add(jPanelCoordSystemNumber);

			// jPanelMapLevel
			{
				TitledBorder titledBorder = new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"図郭別に保存するファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
				jPanelMapLevel.setBorder(titledBorder);
				// Added here, inside its own block, so its position in the grid falls between the
				// coordinate system panel and the sampling pitch panel.
				jPanelCenter.add(jPanelMapLevel);

				GridLayout gridLayout = new GridLayout();
				// Six columns for six map levels give one row of buttons.
				gridLayout.setColumns(6);
				gridLayout.setRows(0);
				jPanelMapLevel.setLayout(gridLayout);
				// jRadioButtonMapLevel000250
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel000250);
					jRadioButtonMapLevel000250.setText("250");
					jPanelMapLevel.add(jRadioButtonMapLevel000250);
				}
				// jRadioButtonMapLevel000500
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel000500);
					jRadioButtonMapLevel000500.setText("500");
					jPanelMapLevel.add(jRadioButtonMapLevel000500);
				}
				// jRadioButtonMapLevel001000
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel001000);
					jRadioButtonMapLevel001000.setText("1000");
					jPanelMapLevel.add(jRadioButtonMapLevel001000);
				}
				// jRadioButtonMapLevel002500
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
					jRadioButtonMapLevel002500.setText("2500");
					jPanelMapLevel.add(jRadioButtonMapLevel002500);
				}
				// jRadioButtonMapLevel005000
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel005000);
					// The default map level is 5000 until the stored settings are loaded.
					jRadioButtonMapLevel005000.setSelected(true);
					jRadioButtonMapLevel005000.setText("5000");
					jPanelMapLevel.add(jRadioButtonMapLevel005000);
				}
				// jRadioButtonMapLevel010000
				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel010000);
					jRadioButtonMapLevel010000.setText("10000");
					jPanelMapLevel.add(jRadioButtonMapLevel010000);
				}
			}

			// jPanelSamplingPitch
			{
				TitledBorder titledBorder = new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"サンプリングピッチ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
				jPanelSamplingPitch.setBorder(titledBorder);
				jPanelCenter.add(jPanelSamplingPitch);

				GridLayout gridLayout = new GridLayout();
				// Seven columns for seven pitches; the buttons are added in ascending order even
				// though the 20m field is declared before the 10m one.
				gridLayout.setColumns(7);
				gridLayout.setRows(0);
				jPanelSamplingPitch.setLayout(gridLayout);
				// jRadioButtonSamplingPitch001000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch001000);
					jRadioButtonSamplingPitch001000.setText("1m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch001000);
				}
				// jRadioButtonSamplingPitch002000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002000);
					jRadioButtonSamplingPitch002000.setText("2m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch002000);
				}
				// jRadioButtonSamplingPitch005000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch005000);
					jRadioButtonSamplingPitch005000.setText("5m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch005000);
				}
				// jRadioButtonSamplingPitch010000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010000);
					// The default pitch is 10m until the stored settings are loaded.
					jRadioButtonSamplingPitch010000.setSelected(true);
					jRadioButtonSamplingPitch010000.setText("10m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch010000);
				}
				// jRadioButtonSamplingPitch020000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch020000);
					jRadioButtonSamplingPitch020000.setText("20m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch020000);
				}
				// jRadioButtonSamplingPitch025000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch025000);
					jRadioButtonSamplingPitch025000.setText("25m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch025000);
				}
				// jRadioButtonSamplingPitch050000
				{
					buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch050000);
					jRadioButtonSamplingPitch050000.setText("50m");
					jPanelSamplingPitch.add(jRadioButtonSamplingPitch050000);
				}
			}

			jPanelCenter.add(jLabelSpace2);

			// jPanelDecimalPlaceVertical
			{
				TitledBorder titledBorder = new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"標高値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
				jPanelDecimalPlaceVertical.setBorder(titledBorder);
				jPanelCenter.add(jPanelDecimalPlaceVertical);

				GridLayout gridLayout = new GridLayout();
				// Six columns with only three buttons: GridLayout computes one row of six cells,
				// so the three choices take the left half and the rest stays empty.
				gridLayout.setColumns(6);
				gridLayout.setRows(0);
				jPanelDecimalPlaceVertical.setLayout(gridLayout);
				// jRadioButtonDecimalPlaceVertical_02
				{
					buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_02);
					jRadioButtonDecimalPlaceVertical_02.setText("2");
					// The default is two decimal places, the same value getDecimalPlaceVertical
					// falls back to.
					jRadioButtonDecimalPlaceVertical_02.setSelected(true);
					jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_02);
				}
				// jRadioButtonDecimalPlaceVertical_03
				{
					buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_03);
					jRadioButtonDecimalPlaceVertical_03.setText("3");
					jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_03);
				}
				// jRadioButtonDecimalPlaceVertical_04
				{
					buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_04);
					jRadioButtonDecimalPlaceVertical_04.setText("4");
					jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_04);
				}
			}

			// jPanelSaveAsc
			jPanelCenter.add(jPanelSaveAsc);
		}

		// jPanelSouth
		jPanelSouth.add(jButtonOK, null);
		// The buttons sit in the panel's default flow layout in the order OK, Cancel, save
		// settings, open settings, help.
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);

		// panel
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The centre grid takes the spare space and the button row stays at the bottom.
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期設定
	 * @param isRead ファイルから読み込む
	 * @param file ファイル
	 */
	private void updateIni(
		boolean isRead,
		File file
	) {
		// A fresh DialogInit keyed by the title is made on each call, so all dialogs sharing a
		// title share one stored set of values.
		DialogInit init = new DialogInit(getTitle());
		if( isRead ){
			// With no file the default settings location is read; with a file, that path is read
			// and the report is passed along for messages.
			if( file == null ) init.readFile();
			else init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Each call pairs a component with its key, and isRead picks the direction, from storage
		// into the component or from the component into storage. So the read and write paths
		// always cover the same keys.
		init.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		init.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		init.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		init.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", isRead);
		init.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		init.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
        // Each radio button is stored as its own flag, so a group's selection is kept as separate
        // booleans, not as one chosen value.
        init.updateIni(jRadioButtonMapLevel000250, "jRadioButtonMapLevel000250", isRead);
        init.updateIni(jRadioButtonMapLevel000500, "jRadioButtonMapLevel000500", isRead);
        init.updateIni(jRadioButtonMapLevel001000, "jRadioButtonMapLevel001000", isRead);
        init.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", isRead);
        init.updateIni(jRadioButtonMapLevel005000, "jRadioButtonMapLevel005000", isRead);
        init.updateIni(jRadioButtonMapLevel010000, "jRadioButtonMapLevel010000", isRead);
        init.updateIni(jRadioButtonSamplingPitch001000, "jRadioButtonSamplingPitch001000", isRead);
        init.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", isRead);
        init.updateIni(jRadioButtonSamplingPitch005000, "jRadioButtonSamplingPitch005000", isRead);
        init.updateIni(jRadioButtonSamplingPitch010000, "jRadioButtonSamplingPitch010000", isRead);
        init.updateIni(jRadioButtonSamplingPitch020000, "jRadioButtonSamplingPitch020000", isRead);
        init.updateIni(jRadioButtonSamplingPitch025000, "jRadioButtonSamplingPitch025000", isRead);
        init.updateIni(jRadioButtonSamplingPitch050000, "jRadioButtonSamplingPitch050000", isRead);
        init.updateIni(jRadioButtonDecimalPlaceVertical_02, "jRadioButtonDecimalPlaceVertical_02", isRead);
        init.updateIni(jRadioButtonDecimalPlaceVertical_03, "jRadioButtonDecimalPlaceVertical_03", isRead);
        init.updateIni(jRadioButtonDecimalPlaceVertical_04, "jRadioButtonDecimalPlaceVertical_04", isRead);
		init.updateIni(jTextFieldSaveAsc, "jTextFieldSaveAsc", isRead);
		if( !isRead ){
			// The write path saves only after every component has been copied into init, to the
			// default location or to the chosen file.
			if( file == null ) init.saveFile();
			else init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// enabled
			updateEnabled();
		}
	}

	/**
	 * 入力可チェック
	 */
	private void updateEnabled() {
		// Loading a checkbox state may change it without its click listener running, so updateIni
		// calls this after reading to keep the field and button in step.
		boolean isEnabled = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(isEnabled);
		jButtonOpenFile.setEnabled(isEnabled);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result so a reused dialog counts as not OK until OK succeeds again.
		isOK = false;
	}

	/**
	 * OKならtrue
	 * @return OKならtrue
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * XML入力フォルダ取得
	 * @return XML入力フォルダ
	 */
	String getOpenXml() {return jTextFieldOpenXml.getText();}

	/**
	 * 1mメッシュならtrue
	 * @return 1mメッシュならtrue
	 */
	boolean isMeshType001() {
		// These three getters read the ButtonGroup directly, so at most one of them is true at a
		// time.
		return jRadioButtonMeshType001.isSelected();
	}

	/**
	 * 5mメッシュならtrue
	 * @return 5mメッシュならtrue
	 */
	boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 10mメッシュならtrue
	 * @return 10mメッシュならtrue
	 */
	boolean isMeshType010() {
		return jRadioButtonMeshType010.isSelected();
	}

	/**
	 * 平面直角座標系番号取得
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// The selected index is zero-based, so index 0 gives system 1 and index 8 gives 9; with no
		// selection the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ファイル指定ならtrue
	 * @return ファイル指定ならtrue
	 */
	boolean isOpenFile() {return jCheckBoxOpenFile.isSelected();}

	/**
	 * 範囲指定入力ファイル取得
	 * @return 範囲指定入力ファイル
	 */
	String getOpenFile() {return jTextFieldOpenFile.getText();}

	/**
	 * 地図情報レベル取得
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// The buttons are checked in ascending order and the first selected one wins; the
		// ButtonGroup allows at most one.
		if (jRadioButtonMapLevel000250.isSelected()) {
			return 250;
		}
		if (jRadioButtonMapLevel000500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel001000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel002500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel005000.isSelected()) {
			return 5000;
		}
		if (jRadioButtonMapLevel010000.isSelected()) {
			return 10000;
		}
		// Reached only when no map level button is selected; the miss is logged and 2500 is
		// returned.
		ErrorLog.println("FGDDem2XyEsriAscii0Dialog::getMapLevel unknown");
		return 2500;
	}

	/**
	 * サンプリングピッチ取得
	 * @return サンプリングピッチ
	 */
	double getSamplingPitch() {
		// Same first-match scan as getMapLevel, returning the pitch in metres as a double.
		if (jRadioButtonSamplingPitch001000.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonSamplingPitch002000.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonSamplingPitch005000.isSelected()) {
			return 5.0;
		}
		if (jRadioButtonSamplingPitch010000.isSelected()) {
			return 10.0;
		}
		if (jRadioButtonSamplingPitch020000.isSelected()) {
			return 20.0;
		}
		if (jRadioButtonSamplingPitch025000.isSelected()) {
			return 25.0;
		}
		if (jRadioButtonSamplingPitch050000.isSelected()) {
			return 50.0;
		}
		// With no pitch selected the miss is logged and the result falls back to 50.0.
		ErrorLog.println("FGDDem2XyEsriAscii0Dialog::getSamplingPitch unknown");
		return 50.0;
	}

	/**
	 * 標高値の小数点以下桁数
	 * @return 標高値の小数点以下桁数
	 */
	int getDecimalPlaceVertical() {
		if (jRadioButtonDecimalPlaceVertical_02.isSelected()) {
			return 2;
		}
		if (jRadioButtonDecimalPlaceVertical_03.isSelected()) {
			return 3;
		}
		if (jRadioButtonDecimalPlaceVertical_04.isSelected()) {
			return 4;
		}
		// With no choice selected the miss is logged and the result falls back to 2, the same
		// value as the default selection.
		ErrorLog.println("FGDDem2XyEsriAscii0Dialog::getDecimalPlaceVertical unknown");
		return 2;
	}

	/**
	 * asc出力フォルダ取得
	 * @return asc出力フォルダ
	 */
	String getSaveAsc() {return jTextFieldSaveAsc.getText();}

	/**
	 * 入力可チェック
	 * @return 入力可ならtrue
	 */
	private boolean checkValid() {
		// XML入力フォルダ
		if( !SwingUtil.checkString(getTitle(), "XML入力フォルダ", jTextFieldOpenXml) ) return false;
		// 出力フォルダ
		if( !SwingUtil.checkString(getTitle(), "LAS出力フォルダ", jTextFieldSaveAsc) ) return false;
		// Reaching here means both the input folder and the output folder passed
		// SwingUtil.checkString; the range file and its checkbox are not checked here.
		return true;
	}

	/**
	 * 指定フレームに対して中央に位置させる
	 * @param parent 指定フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the dialog's current size, so it must be called after the dialog has been sized; a
		// zero size would place its corner at the parent's centre.
		Dimension size = this.getSize();
		Dimension parentSize = parent.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = parent.getLocation();
		// Example: parent at (100, 50), size 800x600, dialog 400x300, gives (100 + 200, 50 + 150)
		// = (300, 200).
		location.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);
		// min keeps the right edge on screen, then max keeps x at 0 or more; when the dialog is
		// wider than the screen, max wins and x becomes 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		setLocation(location.x, location.y);
	}

	/**
	 * OKボタンがクリックされた場合
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing saved and isOK unchanged.
		if( !checkValid() ) return;
		// Settings are written to the default location before isOK is set, so the next dialog
		// opens with these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal show, and control returns to the caller, which reads isOK and the
		// getters.
		dispose();
	}

	/**
	 * Cancelボタンがクリックされた場合
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so the next open reloads the settings last saved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存ボタンがクリックされた場合
	 */
	private void processButtonInitSave() {
		// A null file means the save chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if( file != null ) updateIni(false, file);
	}

	/**
	 * 設定開くボタンがクリックされた場合
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		// Loading from a file goes through the same read path as the constructor, including the
		// updateEnabled resync.
		if( file != null ) updateIni(true, file);
	}
}
