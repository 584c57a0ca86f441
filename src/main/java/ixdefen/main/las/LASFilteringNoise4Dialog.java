/*
 * Modal Swing dialog that gathers the settings for a LAS point-noise filter: the input file or
 * folder, an optional range file, a sphere radius, a neighbour-count threshold, header options and
 * up to three outputs. The constructor builds the widgets in jbInit with built-in defaults, then
 * overlays saved values through updateIni(true, …). OK validates the input path, writes every
 * setting back through updateIni(false, null), sets m_isOK and disposes the dialog. The caller
 * then reads the result through the package-private getters, which read the live widget state.
 * Each output's checkbox enables its path widgets through updateEnabled, and an unchecked output's
 * getter returns null.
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
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only code in ixdefen.main.las can build it. Every value it returns comes
 * straight from its own Swing components; it keeps no separate model of the settings.
 */
class LASFilteringNoise4Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the window title, as the settings section name for DialogInit, and as the caption
	 * for validation messages.
	 */
	private String menuName;
	/**
	 * Passed only to DialogInit, together with menuName, so the stored settings belong to this
	 * menu and action pair.
	 */
	private String classNameAction;
	/**
	 * Gives access to the main frame, which parents the file choosers, and to the report that the
	 * settings-file read and save calls receive.
	 */
	private AppMediator m_appMediator;

	/**
	 * Starts false and is set true only by processButtonOk after validation passes. Cancel and
	 * initialize reset it to false.
	 */
	private boolean m_isOK;

	private final JTextField jTextFieldOpenLasOriginal = new JTextField();

	private final JTextField jTextFieldSaveLasOriginal = new JTextField();

	private final JTextField jTextFieldDxfCircleRadius = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenLasOriginal = new JPanel();
	private final JButton jButtonOpenLasOriginal = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();

	private final BorderLayout bl_jPanelSaveLasOriginal = new BorderLayout();
	private final JButton jButtonSaveLasOriginal = new JButton();
	private final JPanel jPanelSaveLasOriginal = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();

	/**
	 * Opens help through DialogHelp using this class's name as the key.
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveDxfFiltered = new JPanel();
	private final JTextField jTextFieldSaveDxfFiltered = new JTextField();
	private final JButton jButtonSaveDxfFiltered = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelRadiusSphere = new JPanel();
	private final JTextField jTextFieldRadiusSphere = new JTextField();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSaveLasFiltered = new JPanel();
	private final JTextField jTextFieldSaveLasFiltered = new JTextField();
	private final JButton jButtonSaveLasFiltered = new JButton();

	private final JPanel jPanelCheckOver = new JPanel();
	/**
	 * Checked by default. When set, a point with other points above its sphere is not classed as
	 * noise. The caller reads it through isCheckOver.
	 */
	private final JCheckBox jCheckBoxCheckOver = new JCheckBox("球の上方に他の点があればノイズとしない");
	private final JPanel jPanelCountOfOtherPoint = new JPanel();
	private final JRadioButton jRadioButtonCountOfOther000 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther001 = new JRadioButton();

	private final JRadioButton jRadioButtonCountOfOther002 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther003 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther004 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther005 = new JRadioButton();
	/**
	 * Groups the six neighbour-count radios so only one can be on. getCountOfOther maps whichever
	 * is on to an int from 0 to 5.
	 */
	private final ButtonGroup buttonGroupCiountOfOther = new ButtonGroup();
	/**
	 * Each of these three boxes switches one output on or off. When a box is clear, its getter
	 * returns null instead of the path text, and updateEnabled greys out that output's field and
	 * button.
	 */
	private final JCheckBox jCheckBoxSaveLasOriginal = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveLasFiltered = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveDxfFiltered = new JCheckBox("");
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelPostfixFiltered = new JPanel();
	private final JTextField jTextFieldPostfixFiltered = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JButton jButtonOpenFile = new JButton();

	/**
	 * initDefaultFile may be null, which reads the default settings file. Otherwise settings are
	 * read from the given file.
	 */
	LASFilteringNoise4Dialog(
		String menuName,
		String classNameAction,
		File initDefaultFile,
		AppMediator appMediator) {
		// The title is the menu name plus a fixed note that the dialog supports batch processing
		// over several menus.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;

		m_appMediator = appMediator;
		// A failure while building the widgets is only printed. Construction then continues, so
		// the dialog may appear partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Runs after jbInit so that saved values overwrite the defaults set there. Reversing the
		// order would discard the stored settings.
		updateIni(true, initDefaultFile);

	}

	/**
	 * コンポーネントの初期化
	 * 
	 * @throws Exception
	 *             例外
	 */
	private void jbInit() throws Exception {
		//■「OK」ボタン
		jButtonOK.setText("OK");
		// Each button delegates to a private process method, keeping the action logic out of the
		// layout code.
		jButtonOK.addActionListener(
			new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			});
		//■「キャンセル」ボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});
		//■ダイアログ
		this.setModal(true);
		//■ボタン： プロパティ設定(直接ファイル出力)
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		//■ボタン： プロパティ設定(直接ファイル入力)
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		//■LAS(.las)（入力）オリジナル
		jTextFieldOpenLasOriginal.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)（入力）オリジナル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLasOriginal.setLayout(borderLayout6);
		// The File/Folder radio decides whether the chooser picks one LAS file or a folder. The
		// chosen path is written into jTextFieldOpenLasOriginal.
		jButtonOpenLasOriginal.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        boolean selectedFile =
		            jRadioButtonFileOrFolderFile.isSelected();
		        DialogOpen.selectOpenLas(
		            jRadioButtonFileOrFolderFile.isSelected(),
		            jTextFieldOpenLasOriginal,
		            0,
		            m_appMediator.getLandFrame());
		    }
		});

		// The centre panel has exactly 17 single-column rows, one per component added below,
		// counting the blank JLabel spacers. With rows fixed at 17, an 18th component would make
		// GridLayout compute 2 columns. Adding or removing a row therefore means changing this
		// count.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until saved settings say otherwise.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLasOriginal.setText("選択...");
		jPanelOpenLasOriginal.add(jTextFieldOpenLasOriginal, BorderLayout.CENTER);
		jPanelOpenLasOriginal.add(jButtonOpenLasOriginal, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLasOriginal);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Toggling the range-file box refreshes which widgets are enabled. Setting the box from
		// code, as updateIni does, fires no action event, so updateIni calls updateEnabled itself.
		jCheckBoxOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the chooser returns null, the text field keeps its previous value.
				File file = DifferentExtensions.selectOpenFile(m_appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelRadiusSphere.setBorder(new TitledBorder(null, "球の半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRadiusSphere);
		// A 5-column grid with a single field keeps the radius box at one fifth of the row width.
		// The same pattern is used for the suffix and circle-radius rows.
		jPanelRadiusSphere.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldRadiusSphere.setText("1.0");
		jTextFieldRadiusSphere.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRadiusSphere.setColumns(10);
		jPanelRadiusSphere.add(jTextFieldRadiusSphere);
		// The OK, Cancel, Save settings and Open settings buttons sit in the south panel. Help is
		// appended at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		//■LAS(.las)（出力フォルダ）オリジナル、ノイズ以外
		jTextFieldSaveLasOriginal.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveLasOriginal.setText("選択...");
		jButtonSaveLasOriginal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same chooser call as for the noise LAS output. Each writes only into its own
				// text field.
				DialogSave.selectSaveLas(false, jTextFieldSaveLasOriginal, m_appMediator.getLandFrame());
			}
		});
		jPanelCountOfOtherPoint.setBorder(new TitledBorder(null, "ノイズと判定できる近傍の他のポイント数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCountOfOtherPoint);
		// Six columns, so all six count options appear in one row.
		jPanelCountOfOtherPoint.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther000);
		jRadioButtonCountOfOther000.setText("0");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther000);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther001);
		jRadioButtonCountOfOther001.setText("1点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther001);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther002);
		// The default threshold is "2 or fewer", so getCountOfOther returns 2 unless saved
		// settings select another radio.
		jRadioButtonCountOfOther002.setSelected(true);
		jRadioButtonCountOfOther002.setText("2点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther002);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther003);
		jRadioButtonCountOfOther003.setText("3点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther003);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther004);
		jRadioButtonCountOfOther004.setText("4点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther004);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther005);
		jRadioButtonCountOfOther005.setText("5点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther005);
		jPanelCheckOver.setBorder(new TitledBorder(null, "特例", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCheckOver);
		jPanelCheckOver.setLayout(new GridLayout(1, 0, 0, 0));
		// The special case about points above the sphere is on by default.
		jCheckBoxCheckOver.setSelected(true);
		jPanelCheckOver.add(jCheckBoxCheckOver);
		jPanelCenter.add(jLabelSpace2);
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Selected by default, so the output header keeps the generation-software string recorded
		// in the source LAS unless this application is chosen.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// The "original" option is added first, so it shows in the left column of the 2-column
		// grid.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)（出力フォルダ）オリジナル、ノイズ以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasOriginal.setLayout(bl_jPanelSaveLasOriginal);
		jPanelSaveLasOriginal.add(jTextFieldSaveLasOriginal, BorderLayout.CENTER);
		jPanelSaveLasOriginal.add(jButtonSaveLasOriginal, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasOriginal);
		jCheckBoxSaveLasOriginal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// All three outputs start enabled. Their fields stay editable until updateEnabled runs
		// with a box cleared.
		jCheckBoxSaveLasOriginal.setSelected(true);
		jPanelSaveLasOriginal.add(jCheckBoxSaveLasOriginal, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace3);
		jPanelPostfixFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ノイズのファイルの接尾辞（不要な場合は空白）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPostfixFiltered);
		jPanelPostfixFiltered.setLayout(new GridLayout(0, 5, 0, 0));
		// The default suffix is "_ノイズ点". The panel title says the field may be left empty when no
		// suffix is wanted.
		jTextFieldPostfixFiltered.setText("_ノイズ点");
		jTextFieldPostfixFiltered.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldPostfixFiltered.setColumns(10);
		jPanelPostfixFiltered.add(jTextFieldPostfixFiltered);
		jPanelSaveLasFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)（出力フォルダ）ノイズ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasFiltered);
		jPanelSaveLasFiltered.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveLasFiltered.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveLasFiltered.setColumns(10);
		jPanelSaveLasFiltered.add(jTextFieldSaveLasFiltered, BorderLayout.CENTER);
		jButtonSaveLasFiltered.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasFiltered, m_appMediator.getLandFrame());
			}
		});
		jButtonSaveLasFiltered.setText("選択...");
		jPanelSaveLasFiltered.add(jButtonSaveLasFiltered, BorderLayout.EAST);
		jCheckBoxSaveLasFiltered.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveLasFiltered.setSelected(true);
		jPanelSaveLasFiltered.add(jCheckBoxSaveLasFiltered, BorderLayout.WEST);
		// A local panel, not a field. Its radius text field is still a field and is saved with the
		// other settings.
		final JPanel jPanelSaveCircle = new JPanel();
		jPanelCenter.add(jPanelSaveCircle);
		jPanelSaveCircle.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"保存するDXFの円の半径（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveCircle.setLayout(new GridLayout(0, 5, 0, 0));

		// Parsed by getDxfCircleRadius. It is separate from the sphere radius, so the drawn circle
		// size does not change the filtering.
		jTextFieldDxfCircleRadius.setText("1.0");
		jTextFieldDxfCircleRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDxfCircleRadius.setColumns(10);
		jPanelSaveCircle.add(jTextFieldDxfCircleRadius);

		//■DXF(.dxf)（出力フォルダ）ノイズを囲む水平な円
		jPanelSaveDxfFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF(.dxf)（出力フォルダ）ノイズを囲む水平な円", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfFiltered);
		jPanelSaveDxfFiltered.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDxfFiltered.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDxfFiltered.setColumns(10);
		jPanelSaveDxfFiltered.add(jTextFieldSaveDxfFiltered, BorderLayout.CENTER);
		jButtonSaveDxfFiltered.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Picks the output location for the DXF of horizontal circles around the noise
				// points.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfFiltered, 0, m_appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfFiltered.setText("選択...");
		jPanelSaveDxfFiltered.add(jButtonSaveDxfFiltered, BorderLayout.EAST);
		jCheckBoxSaveDxfFiltered.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveDxfFiltered.setSelected(true);
		jPanelSaveDxfFiltered.add(jCheckBoxSaveDxfFiltered, BorderLayout.WEST);
		// The south button row is attached here, after the centre panel was attached earlier.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic string must match this class name as the help system expects it.
				DialogHelp.processHelp("LASFilteringNoise4Dialog");
			}
		});

		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * 初期化ファイルを入出力する<BR>
	 * isOpen==true ：ini => フィールド<BR>
	 * isOpen==false：フィールド => ini<BR>
	 * 
	 * @param isOpen
	 *            初期化ファイルを入出力するかどうか。
	 *            trueの場合は、初期化ファイルを読み込み、フィールドに入力値を入れる。
	 *            falseの場合は、フィールドの値を初期化ファイルに書き出す。
	 * @param initDefaultFile
	 *            他の「*.ini」ファイルを使う場合のファイル
	 */
	void updateIni(boolean isOpen, File initDefaultFile) {
		// A new DialogInit is built on every call. Reads and writes therefore go through a fresh
		// instance scoped by menuName and classNameAction.
		DialogInit dialogIni = new DialogInit(menuName, classNameAction);
		// On open, the file is read before any field is touched, so the updateIni calls below copy
		// stored values into the widgets. On save, nothing is read; the same calls copy widget
		// values out.
		if (isOpen) {
			if (initDefaultFile == null) {
				dialogIni.readFile();
			} else {
				dialogIni.readFile(
					initDefaultFile.getAbsolutePath(),
					m_appMediator.getLandReport());
			}
		}
		// One call per persisted widget, each keyed by a string, and the same list serves both
		// directions. A widget left out of this list is neither restored nor saved.
		dialogIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogIni.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
		dialogIni.updateIni(jTextFieldOpenLasOriginal, "jTextFieldOpenLasOriginal", isOpen);
		dialogIni.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isOpen);
		dialogIni.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isOpen);
		dialogIni.updateIni(jTextFieldRadiusSphere, "jTextFieldRadiusSphere", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther000, "jRadioButtonCountOfOther000", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther001, "jRadioButtonCountOfOther001", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther002, "jRadioButtonCountOfOther002", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther003, "jRadioButtonCountOfOther003", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther004, "jRadioButtonCountOfOther004", isOpen);
		dialogIni.updateIni(jRadioButtonCountOfOther005, "jRadioButtonCountOfOther005", isOpen);
		dialogIni.updateIni(jCheckBoxCheckOver, "jCheckBoxCheckOver", isOpen);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen);
		dialogIni.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isOpen);
		dialogIni.updateIni(jCheckBoxSaveLasOriginal, "jCheckBoxSaveLasOriginal", isOpen);
		dialogIni.updateIni(jTextFieldSaveLasOriginal, "jTextFieldSaveLasOriginal", isOpen);
		dialogIni.updateIni(jTextFieldPostfixFiltered, "jTextFieldPostfixFiltered", isOpen);
		dialogIni.updateIni(jCheckBoxSaveLasFiltered, "jCheckBoxSaveLasFiltered", isOpen);
		dialogIni.updateIni(jTextFieldSaveLasFiltered, "jTextFieldSaveLasFiltered", isOpen);
		// This key does not follow its field name. Changing it would change which stored entry is
		// read and written for this checkbox.
		dialogIni.updateIni(jCheckBoxSaveDxfFiltered, "jCheckBoxSaveLDxfilterd", isOpen);
		dialogIni.updateIni(jTextFieldDxfCircleRadius, "jTextFieldDxfCircleRadius", isOpen);
		dialogIni.updateIni(jTextFieldSaveDxfFiltered, "jTextFieldSaveDxfFiltered", isOpen);

		// Saving happens only after every widget has been copied. A null file writes the default
		// settings file, as processButtonOk does. A chosen file writes there, as
		// processButtonInitSave does.
		if (!isOpen) {
			if (initDefaultFile == null) {
				dialogIni.saveFile();
			} else {
				dialogIni.saveFile(
					initDefaultFile.getAbsolutePath(),
					m_appMediator.getLandReport());
			}
		} else {
			// After loading, enabled states are recomputed because setting values from code fires
			// no action listeners. Without this, a cleared output box could leave its path field
			// editable.
			updateEnabled();
		}
	}

	/**
	 * 入力・出力に合わせて「使用可」「使用不可」を切り替える
	 */
	private void updateEnabled() {
		{
			// Each block ties one checkbox to its text field and chooser button. All four blocks
			// are independent, so their order does not matter.
			boolean isSelected = jCheckBoxOpenFile.isSelected();
			jTextFieldOpenFile.setEnabled(isSelected);
			jButtonOpenFile.setEnabled(isSelected);
		}
		{
			boolean isSelected = jCheckBoxSaveLasOriginal.isSelected();
			jTextFieldSaveLasOriginal.setEnabled(isSelected);
			jButtonSaveLasOriginal.setEnabled(isSelected);
		}
		{
			boolean isSelected = jCheckBoxSaveLasFiltered.isSelected();
			jTextFieldSaveLasFiltered.setEnabled(isSelected);
			jButtonSaveLasFiltered.setEnabled(isSelected);
		}
		{
			boolean isSelected = jCheckBoxSaveDxfFiltered.isSelected();
			jTextFieldSaveDxfFiltered.setEnabled(isSelected);
			jButtonSaveDxfFiltered.setEnabled(isSelected);
		}
	}

	/**
	 * 初期化する。
	 */
	void initialize() {
		// Meant to be called before the dialog is shown again. It clears any earlier OK result and
		// refreshes the enabled states.
		updateEnabled();
		m_isOK = false;
	}

	/**
	 * 「OK」ボタンが押され次の処理が実行すべきかを戻す。
	 * 
	 * @return true ／ false
	 */
	boolean isOK() {
		// Valid only after the modal dialog closes. It is true only when OK passed validation.
		return m_isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLasOriginal() {
		return jTextFieldOpenLasOriginal.getText();
	}
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}
	/**
	 * The text is parsed by StringUtil.parseDouble at read time. checkValid does not check this
	 * field, so a bad entry surfaces only through the parser's result.
	 */
	double getRadiusSphere() {
		String text = jTextFieldRadiusSphere.getText();
		return StringUtil.parseDouble(text);
	}
	/**
	 * The radios are tested in ascending order and the first selected one wins. In normal use the
	 * button group allows only one.
	 */
	int getCountOfOther() {
		if (jRadioButtonCountOfOther000.isSelected())
			return 0;
		if (jRadioButtonCountOfOther001.isSelected())
			return 1;
		if (jRadioButtonCountOfOther002.isSelected())
			return 2;
		if (jRadioButtonCountOfOther003.isSelected())
			return 3;
		if (jRadioButtonCountOfOther004.isSelected())
			return 4;
		if (jRadioButtonCountOfOther005.isSelected())
			return 5;
		// Reached only if no radio is selected, for example when loaded settings cleared them all.
		// The case is logged and treated as 0.
		ErrorLog.println(
			"LASFilteringNoise4Dialog::getCountOfOther unknonw");
		return 0;
	}
	boolean isCheckOver() {
		return jCheckBoxCheckOver.isSelected();
	}

	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	/**
	 * LAS（出力フォルダ）オリジナル、ノイズ以外
	 * 
	 * @return LAS（出力フォルダ）オリジナル、ノイズ以外
	 */
	String getSaveLasOriginal() {
		// null means this output is off. Callers must tell null apart from an empty path, which is
		// returned as the text field's empty string.
		if (!jCheckBoxSaveLasOriginal.isSelected())
			return null;
		return jTextFieldSaveLasOriginal.getText();
	}

	/**
	 * ノイズのファイルの接尾辞（不要な場合は空白）。
	 * 
	 * @return ノイズのファイルの接尾辞（不要な場合は空白）。
	 */
	String getPostfixFiltered() {
		String text = jTextFieldPostfixFiltered.getText();
		// Guards against a null text so callers always get a string. An empty result means no
		// suffix is added.
		if (text == null) {
			return "";
		}
		return text;
	}

	/**
	 * LAS（出力フォルダ）ノイズ
	 * 
	 * @return LAS（出力フォルダ）ノイズ
	 */
	String getSaveLasFiltered() {
		if (!jCheckBoxSaveLasFiltered.isSelected())
			return null;
		return jTextFieldSaveLasFiltered.getText();
	}

	/**
	 * DXFの円の半径（メートル）
	 * 
	 * @return DXFの円の半径（メートル）
	 */
	double getDxfCircleRadius() {
		// Parsed the same way as the sphere radius and likewise not checked in checkValid.
		String text = jTextFieldDxfCircleRadius.getText();
		return StringUtil.parseDouble(text);
	}

	/**
	 * DXF(.dxf)（出力フォルダ）ノイズを囲む水平な円
	 * 
	 * @return DXF(.dxf)（出力フォルダ）ノイズを囲む水平な円
	 */
	String getSaveDxfFiltered() {
		// null when the DXF output box is cleared, otherwise the raw field text.
		if (!jCheckBoxSaveDxfFiltered.isSelected())
			return null;
		return jTextFieldSaveDxfFiltered.getText();
	}

	/**
	 * 入力チェック
	 */
	private boolean checkValid() {
		//■■■ LAS(.las)（入力）オリジナル
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLasOriginal))
			return false;
		// Only the LAS input path is checked, through SwingUtil.checkString, which gets menuName
		// as the message caption. Output paths and numeric fields are not checked here.
		return true;
	}

	/**
	 * ダイアログの位置と大きさを、中央となるように設定する。
	 * 
	 * @param frame
	 *            ダイアログの親コンポーネントとして指定したフレーム。
	 */
	void setLocationToCenter(JFrame frame) {
		// The dialog is centred on the parent frame, then clamped to the screen. Example: frame at
		// (100,50) of size 800×600, dialog 400×300 on a 1920×1080 screen, gives (100+200, 50+150)
		// = (300,200). That is within the limits 1520 and 780, so it stays unchanged.
		Dimension size = this.getSize();
		Dimension parentSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();

		// Integer division rounds the offset toward zero. If the dialog is larger than the frame,
		// the offset is negative.
		location.translate(
			(parentSize.width - size.width) / 2,
			(parentSize.height - size.height) / 2);
		// The lower bound is applied last, so an off-screen result becomes 0. A dialog wider than
		// the screen is pinned to the left edge.
		location.x =
			Math.max(
				0,
				Math.min(location.x, screenSize.width - this.getSize().width));
		location.y =
			Math.max(
				0,
				Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	//	 =============================================================
	//				アクション系統の処理
	//	 =============================================================

	/**
	 * 「OK」ボタンが押された場合の処理を行う。
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and m_isOK is unchanged.
		if (!checkValid())
			return;
		// Current values are written to the default settings file before closing, so the next
		// constructor call restores them.
		updateIni(false, null);
		// Set before dispose so that the caller sees true once the modal show call returns.
		m_isOK = true;
		// dispose closes the modal dialog. The caller's getters then read the values left in the
		// components.
		dispose();
	}

	/**
	 * 「キャンセル」ボタンが押された場合の処理を行う。
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are not stored in the default
		// settings file.
		m_isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」ボタンが押された場合の処理を行う。
	 */
	private void processButtonInitSave() {
		//		ファイルのダイアログを表示し、ファイル名を取得する。
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser means nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタンが押された場合の処理を行う。
	 */
	private void processButtonInitOpen() {
		//		ファイルのダイアログを表示し、ファイル名を取得する。
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading from a chosen file replaces the current widget values and ends with
			// updateEnabled. The default settings file is written only when OK is pressed.
			updateIni(true, file);
		}
	}

}
