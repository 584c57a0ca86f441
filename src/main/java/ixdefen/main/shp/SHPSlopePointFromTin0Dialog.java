/*
 * Collects the settings for sampling points along polylines and computing their slope. These are
 * an input shapefile path, one of two elevation sources (TIN text or TIFF elevation) picked by a
 * radio pair, sampling pitch, upstream distance, a slope-angle range, optional output attribute
 * names, a plane rectangular coordinate system and three output paths. The constructor builds the
 * controls, fills the coordinate combo box, reads the default settings file through DialogInit and
 * then sets the enabled states. On OK the input paths are checked, all settings are written back
 * and isOK is set before disposing; Cancel only clears isOK. The caller then reads isOK and the
 * package-private getters, which read the live controls at call time.
 */
package ixdefen.main.shp;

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
 * <p>
 * タイトル：SHPSlopePointFromTin0Dialog
 * </p>
 * <p>
 * 説明：ポリラインに沿ったサンプリング点の傾斜を求める条件設定ダイアログ
 * </p>
 * 
 */
class SHPSlopePointFromTin0Dialog extends JDialog {

	private static final long		serialVersionUID	= 1L;

	/**
	 * Supplies the land frame that parents each file chooser, and the land report passed along
	 * when settings are read from or written to a user-chosen file.
	 */
	private AppMediator				appMediator;

	/**
	 * Result read through isOK(); only processButtonOk sets it to true, and closing from the title
	 * bar leaves it at its previous value, which is false after construction or initialize().
	 */
	private boolean					isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor; its selected
	 * index, not its text, becomes the number returned by getCoordSystemNumber.
	 */
	private final JComboBox<String>	jComboBoxCoordSystemNumber		= new JComboBox<>();

	private final JTextField		jTextFieldOpenShp				= new JTextField();
	private final JTextField		jTextFieldOpenTxt				= new JTextField();

	private final JPanel			jPanelSouth						= new JPanel();
	private final JButton			jButtonOk						= new JButton();
	private final JButton			jButtonCancel					= new JButton();
	private final BorderLayout		borderLayout1					= new BorderLayout();
	private final JButton			jButtonInitSave					= new JButton();
	private final JButton			jButtonInitOpen					= new JButton();
	private final JPanel			jPanelOpenShp					= new JPanel();
	private final BorderLayout		bl_jPanelOpenShp				= new BorderLayout();
	private final JButton			jButtonOpenShp					= new JButton();
	private final JButton			jButtonOpenTxt					= new JButton();
	private final BorderLayout		bl_jPanelOpenTxt				= new BorderLayout();
	private final JPanel			jPanelOpenTxt					= new JPanel();
	private final JPanel			jPanelSaveShpPoint				= new JPanel();
	private final JTextField		jTextFieldSaveShpPoint			= new JTextField();
	private final JLabel			jLabelSpace0					= new JLabel("");
	private final JButton			jButtonHelp						= new JButton("ヘルプ");
	private final JLabel			jLabelSpace1					= new JLabel("");
	private final JTextField		jTextFieldFieldNameSlopeAngle	= new JTextField();
	private final JPanel			jPanelFileOrFolder				= new JPanel();
	private final JRadioButton		jRadioButtonFileOrFolderFile	= new JRadioButton("ファイルを指定");
	private final JRadioButton		jRadioButtonFileOrFolderFolder	= new JRadioButton("フォルダを指定");
	private final ButtonGroup		buttonGroupFileOrFolder			= new ButtonGroup();
	private final JPanel			jPanelFieldNameSlopeAngle		= new JPanel();
	private final JPanel			jPanelFieldNameLength2D			= new JPanel();
	private final JTextField		jTextFieldFieldNameLength2D		= new JTextField();
	private final JCheckBox			jCheckBoxFieldNameLength2D		= new JCheckBox("追加する");
	private final JCheckBox			jCheckBoxFieldNameSlopeAngle	= new JCheckBox("追加する");
	private final JPanel			jPanelFieldNameRecordNumber		= new JPanel();
	private final JCheckBox			jCheckBoxFieldNameRecordNumber	= new JCheckBox("追加する");
	private final JTextField		jTextFieldFieldNameRecordNumber	= new JTextField();
	private final JPanel			jPanelFieldNameSamplingNumber	= new JPanel();
	private final JCheckBox			jCheckBoxFieldNameSamplingNumber	= new JCheckBox("追加する");
	private final JTextField		jTextFieldFieldNameSamplingNumber	= new JTextField();
	private final JPanel			jPanelSamplingPitch				= new JPanel();
	private final JTextField		jTextFieldSamplingPitch			= new JTextField();
	private final JPanel			jPanelSlopeAngle				= new JPanel();
	private final JTextField		jTextFieldSlopeAngleMin			= new JTextField();
	private final JPanel			jPanelCoordSystemNumber			= new JPanel();
	private final JPanel			jPanelSaveKml					= new JPanel();
	private final JTextField		jTextFieldSaveKml				= new JTextField();
	private final JButton			jButtonSaveKml					= new JButton();
	private final JPanel			jPanelCenter					= new JPanel();
	private final JPanel			jPanelCenterNorth				= new JPanel();
	private final JPanel			jPanelCenterSourth				= new JPanel();
	private final JPanel			jPanelCenterCenter				= new JPanel();
	private final JTextField		jTextFieldSlopeAngleMax			= new JTextField();
	private final JLabel			jLabelSlopeAngle				= new JLabel("～");
	private final JPanel			jPanelDistanceFromSamplingPoint	= new JPanel();
	private final JTextField		jTextFieldDistanceFromSaplingPoint	= new JTextField();
	private final JPanel			jPanelFieldNameDifferenceInElevation	= new JPanel();
	private final JCheckBox			jCheckBoxFieldNameDifferenceInElevation	= new JCheckBox("追加する");
	private final JTextField		jTextFieldFieldNameDifferenceInElevation	= new JTextField();
	private final JPanel			jPanelSaveShpPolyline			= new JPanel();
	private final JTextField		jTextFieldSaveShpPolyline		= new JTextField();
	private final JButton			jButtonSaveShpPolyline			= new JButton();
	private final JPanel			jPanelOpenTif					= new JPanel();
	private final JTextField		jTextFieldOpenTif				= new JTextField();
	private final JButton			jButtonOpenTif					= new JButton();
	/**
	 * Unlabelled radio pair placed at the west edge of the TIN and TIFF panels; buttonGroupOpen
	 * keeps at most one selected at a time, and each click toggles the matching path field and
	 * chooser button through updateEnabled.
	 */
	private final JRadioButton		jRadioButtonOpenTxt				= new JRadioButton("");
	private final JRadioButton		jRadioButtonOpenTif				= new JRadioButton("");
	private final ButtonGroup		buttonGroupOpen					= new ButtonGroup();

	/**
	 * コンストラクタ
	 * 
	 * @param title タイトル
	 * @param appMediator AppMediator
	 */
	SHPSlopePointFromTin0Dialog(String title, AppMediator appMediator) {

		setTitle(title);

		this.appMediator = appMediator;

		try {

			// The layout is built first because the combo fill and updateIni below work on the
			// controls it creates and wires up.
			jbInit();

		} catch (Exception e) {

			// An exception from jbInit is only printed; construction goes on, so the dialog can
			// still open partly built.
			e.printStackTrace();
		}

		// The combo box is filled after the layout and before the settings are read, so a saved
		// selection is applied to a populated list.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Reads the default settings file (no file argument), which ends by refreshing the enabled
		// states to match the restored check boxes and radio buttons.
		updateIni(true, null);
	}

	/**
	 * GUI初期化
	 * 
	 * @exception Exception jbInit()の例外
	 */
	private void jbInit() throws
			Exception {

		getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				processButtonOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				processButtonCancel();
			}
		});

		// Closing from the title bar disposes the dialog without running either button handler, so
		// no settings are written and isOK is not touched.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Modal, so a caller's setVisible(true) blocks until OK, Cancel or the close box disposes
		// the dialog, after which isOK() and the getters can be read.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				processButtonInitOpen();
			}
		});

		// Titled borders do two jobs: they label each section on screen, and processCheckValid
		// reads the titles of the input panels back, so changing a title also changes the text
		// passed to checkString.
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																		"ファイル指定あるいはフォルダ指定",
																		TitledBorder.LEADING,
																		TitledBorder.TOP,
																		null,
																		new Color(0, 0, 0)));

		// The file/folder pair is exclusive, with the file choice selected by default; its state
		// goes to the shapefile and KML choosers and is returned by isFileOrFolderFile.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The help topic is passed as a literal string, so renaming the class does not
				// change it.
				DialogHelp.processHelp("SHPSlopePointFromTin0Dialog");
			}
		});

		jPanelSouth.add(jButtonHelp);

		jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);

		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveKml.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Passes the file/folder choice as it stands at the moment of the click, so
				// switching the radio later does not alter a path already in the field.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(),
												jTextFieldSaveKml,
												appMediator.getLandFrame());
			}
		});

		jButtonSaveKml.setText("選択...");

		jPanelCenter.setLayout(new BorderLayout(0, 0));

		// Ten equal-height rows; the two empty labels act as spacer rows, one between the
		// shapefile input and the elevation sources and one between those and the numeric
		// parameters.
		jPanelCenterNorth.setLayout(new GridLayout(10, 0, 0, 0));

		jPanelCenterNorth.add(jPanelFileOrFolder, null);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterNorth.add(jPanelOpenShp, null);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
													"シェープファイル（入力ファイルまたはフォルダ）",
													TitledBorder.LEADING,
													TitledBorder.TOP,
													null,
													new Color(0, 0, 0)));

		jPanelOpenShp.setLayout(bl_jPanelOpenShp);

		jButtonOpenShp.setText("選択...");
		jButtonOpenShp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The input shapefile chooser gets the same file/folder choice as the output
				// choosers, so inputs and outputs are picked in the same mode.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(),
											jTextFieldOpenShp,
											0,
											appMediator.getLandFrame());
			}
		});

		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

		jPanelCenterNorth.add(jLabelSpace0, null);

		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenTxt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Unlike the shapefile chooser, the TIN chooser is always called with false,
				// regardless of the file/folder radio, in line with the folder-only title of its
				// panel.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 1, appMediator.getLandFrame());
			}
		});

		jButtonOpenTxt.setText("選択...");

		jPanelCenterNorth.add(jPanelOpenTxt, null);
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
													"TIN(.txt)ファイル（入力フォルダ）",
													TitledBorder.LEADING,
													TitledBorder.TOP,
													null,
													new Color(0, 0, 0)));

		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);

		buttonGroupOpen.add(jRadioButtonOpenTxt);
		jRadioButtonOpenTxt.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		// TIN is the initial elevation source; reading saved settings may replace this choice.
		jRadioButtonOpenTxt.setSelected(true);
		jPanelOpenTxt.add(jRadioButtonOpenTxt, BorderLayout.WEST);

		// This border is built through BorderFactory rather than the TitledBorder constructor, but
		// the result is still a TitledBorder, which the cast in processCheckValid depends on.
		jPanelOpenTif.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED,
																									new Color(255, 255, 255),
																									new Color(160, 160, 160)),
																	"TIFF(標高)ファイル（入力フォルダ）",
																	TitledBorder.LEADING,
																	TitledBorder.TOP,
																	null,
																	new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout());

		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);

		jButtonOpenTif.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Like the TIN chooser, the TIFF chooser ignores the file/folder radio and is
				// always called with false.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		buttonGroupOpen.add(jRadioButtonOpenTif);
		jRadioButtonOpenTif.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jPanelOpenTif.add(jRadioButtonOpenTif, BorderLayout.WEST);

		jPanelCenterNorth.add(jLabelSpace1, null);

		jPanelCenterNorth.add(jPanelSamplingPitch, null);
		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
														"ポリラインに沿ってのサンプリングピッチ（メートル）",
														TitledBorder.LEADING,
														TitledBorder.TOP,
														null,
														new Color(0, 0, 0)));

		// Five columns, so the single text field takes one fifth of the panel width and the
		// remaining cells stay blank.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 5, 0, 0));

		// Default pitch of 10.0 metres, shown until a saved value read by updateIni replaces it.
		jTextFieldSamplingPitch.setText("10.0");
		jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch);

		jPanelDistanceFromSamplingPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																	"サンプリング点から上流への距離（メートル）",
																	TitledBorder.LEADING,
																	TitledBorder.TOP,
																	null,
																	new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelDistanceFromSamplingPoint);
		jPanelDistanceFromSamplingPoint.setLayout(new GridLayout(0, 5, 0, 0));

		// Default upstream distance of 200.0 metres, returned by getDistanceFromSaplingPoint after
		// parsing.
		jTextFieldDistanceFromSaplingPoint.setText("200.0");
		jTextFieldDistanceFromSaplingPoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDistanceFromSamplingPoint.add(jTextFieldDistanceFromSaplingPoint);

		jPanelCenterNorth.add(jPanelSlopeAngle, null);
		jPanelSlopeAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
													"勾配の範囲（最低の角度と最高の角度）",
													TitledBorder.LEADING,
													TitledBorder.TOP,
													null,
													new Color(0, 0, 0)));

		// The slope range fills three of the five columns: the minimum field, the "～" separator
		// label, then the maximum field, with defaults of 1.0 and 2.0 degrees.
		jPanelSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));

		jTextFieldSlopeAngleMin.setText("1.0");
		jTextFieldSlopeAngleMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMin);

		jLabelSlopeAngle.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSlopeAngle.add(jLabelSlopeAngle);

		jTextFieldSlopeAngleMax.setText("2.0");
		jTextFieldSlopeAngleMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMax);

		// Four rows, one each for the coordinate system and the three output paths, filled in that
		// order below.
		jPanelCenterSourth.setLayout(new GridLayout(4, 0, 0, 0));

		jPanelCenterSourth.add(jPanelCoordSystemNumber, null);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
															"平面直角座標系",
															TitledBorder.LEADING,
															TitledBorder.TOP,
															null,
															null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelCenterCenter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
														"追加するフィールド（半角10文字、全角5文字まで）",
														TitledBorder.LEADING,
														TitledBorder.TOP,
														null,
														new Color(0, 0, 0)));

		// Six rows hold the five attribute panels added below (record number, sampling number,
		// slope angle, 2D length, elevation difference), leaving the last row empty.
		jPanelCenterCenter.setLayout(new GridLayout(6, 0, 0, 0));

		jPanelCenterCenter.add(jPanelFieldNameRecordNumber);
		jPanelFieldNameRecordNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																"ポリラインのシェープファイルのレコード番号",
																TitledBorder.LEADING,
																TitledBorder.TOP,
																null,
																new Color(0, 0, 0)));
		jPanelFieldNameRecordNumber.setLayout(new GridLayout(0, 5, 0, 0));

		// The record-number check box starts unchecked, while the other four start checked; every
		// one of these check boxes calls updateEnabled, so its name field can be edited only while
		// it is checked.
		jCheckBoxFieldNameRecordNumber.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jPanelFieldNameRecordNumber.add(jCheckBoxFieldNameRecordNumber);

		jTextFieldFieldNameRecordNumber.setText("ID");
		jTextFieldFieldNameRecordNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameRecordNumber.add(jTextFieldFieldNameRecordNumber);

		jPanelCenterCenter.add(jPanelFieldNameSamplingNumber);
		jPanelFieldNameSamplingNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																	"サンプリング番号",
																	TitledBorder.LEADING,
																	TitledBorder.TOP,
																	null,
																	new Color(0, 0, 0)));
		jPanelFieldNameSamplingNumber.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxFieldNameSamplingNumber.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jCheckBoxFieldNameSamplingNumber.setSelected(true);
		jPanelFieldNameSamplingNumber.add(jCheckBoxFieldNameSamplingNumber);

		jTextFieldFieldNameSamplingNumber.setText("SMPL_NO");
		jTextFieldFieldNameSamplingNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameSamplingNumber.add(jTextFieldFieldNameSamplingNumber);

		jPanelCenterCenter.add(jPanelFieldNameSlopeAngle);
		jPanelFieldNameSlopeAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																"傾斜角（度）",
																TitledBorder.LEADING,
																TitledBorder.TOP,
																null,
																new Color(0, 0, 0)));

		jPanelFieldNameSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxFieldNameSlopeAngle.setSelected(true);
		jCheckBoxFieldNameSlopeAngle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jPanelFieldNameSlopeAngle.add(jCheckBoxFieldNameSlopeAngle);

		jPanelFieldNameSlopeAngle.add(jTextFieldFieldNameSlopeAngle);
		jTextFieldFieldNameSlopeAngle.setText("SLOPE_DEG");
		jTextFieldFieldNameSlopeAngle.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterCenter.add(jPanelFieldNameLength2D);
		jPanelFieldNameLength2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
															"距離（メートル）",
															TitledBorder.LEADING,
															TitledBorder.TOP,
															null,
															new Color(0, 0, 0)));

		jPanelFieldNameLength2D.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxFieldNameLength2D.setSelected(true);
		jCheckBoxFieldNameLength2D.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jPanelFieldNameLength2D.add(jCheckBoxFieldNameLength2D);

		jTextFieldFieldNameLength2D.setText("LENGTH_2D");
		jTextFieldFieldNameLength2D.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameLength2D.add(jTextFieldFieldNameLength2D);
		// Kept as a local variable rather than a field; only its listener and its place in the
		// panel refer to it.
		JButton jButtonSaveShpPoint = new JButton();
		jButtonSaveShpPoint.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(),
											jTextFieldSaveShpPoint,
											0,
											appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPoint.setText("選択...");

		jPanelSaveShpPoint.setLayout(new BorderLayout());
		jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
														"ポイントのシェープファイル（出力ファイルまたはフォルダ）",
														TitledBorder.LEADING,
														TitledBorder.TOP,
														null,
														new Color(0, 0, 0)));
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);

		jPanelCenterSourth.add(jPanelSaveShpPoint);

		jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
															"ポリラインのシェープファイル（出力ファイルまたはフォルダ）",
															TitledBorder.LEADING,
															TitledBorder.TOP,
															null,
															new Color(0, 0, 0)));
		jPanelCenterSourth.add(jPanelSaveShpPolyline);

		jPanelSaveShpPolyline.setLayout(new BorderLayout());

		jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);

		jButtonSaveShpPolyline.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(),
											jTextFieldSaveShpPolyline,
											0,
											appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolyline.setText("選択...");
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);

		jPanelSaveKml.setLayout(new BorderLayout());
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
													"KMLファイル（出力ファイルまたはフォルダ）",
													TitledBorder.LEADING,
													TitledBorder.TOP,
													null,
													new Color(0, 0, 0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		jPanelCenterSourth.add(jPanelSaveKml);

		// The elevation-difference panel is added to this grid after the grid is placed in
		// jPanelCenter; it is still the fifth row, because row order depends only on the order of
		// add calls on jPanelCenterCenter.
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);

		jPanelFieldNameDifferenceInElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
																		"標高差（メートル）",
																		TitledBorder.LEADING,
																		TitledBorder.TOP,
																		null,
																		new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelFieldNameDifferenceInElevation);

		jPanelFieldNameDifferenceInElevation.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxFieldNameDifferenceInElevation.setSelected(true);
		jCheckBoxFieldNameDifferenceInElevation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		jPanelFieldNameDifferenceInElevation.add(jCheckBoxFieldNameDifferenceInElevation);

		jTextFieldFieldNameDifferenceInElevation.setText("DIFF_ELEV");
		jTextFieldFieldNameDifferenceInElevation.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameDifferenceInElevation.add(jTextFieldFieldNameDifferenceInElevation);

		// BorderLayout gives the north and south groups their preferred heights and lets the
		// attribute-field grid in the center take the remaining space when the dialog is resized.
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);

		jPanelCenter.add(jPanelCenterSourth, BorderLayout.SOUTH);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * INIファイルから読み込み/保存
	 * 
	 * @param read true：読み込み,false：保存
	 * @param file INIファイル（nullの場合は既定のファイル）
	 */
	private void updateIni(boolean read,
													File file) {

		// One DialogInit instance serves the file read, every control exchange and the file write,
		// so on a read the file must be loaded before the per-control calls copy values into the
		// controls.
		DialogInit i = new DialogInit(getTitle());

		// When reading, the file is loaded first and the calls below copy values into the
		// controls; when saving, the same calls collect the values and the file is written at the
		// end.
		if (read) {

			if (file == null) {

				i.readFile();

			} else {

				// A user-chosen file is read by absolute path with the land report passed along;
				// the default file is read with no arguments.
				i.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each call pairs a control with a string key and the direction flag; the key string, not
		// the variable name, ties the control to its stored value, so keys must stay unchanged for
		// values saved earlier to come back into the same controls.
		i.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		i.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		i.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
		i.updateIni(jRadioButtonOpenTxt, "jRadioButtonOpenTxt", read);
		i.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		i.updateIni(jRadioButtonOpenTif, "jRadioButtonOpenTif", read);
		i.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", read);
		i.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", read);
		i.updateIni(jTextFieldDistanceFromSaplingPoint, "jTextFieldDistanceFromSaplingPoint", read);
		i.updateIni(jTextFieldSlopeAngleMin, "jTextFieldSlopeAngleMin", read);
		i.updateIni(jTextFieldSlopeAngleMax, "jTextFieldSlopeAngleMax", read);
		// The record-number check box and text field are stored under keys that differ from their
		// variable names; those exact strings are what link them to values already saved.
		i.updateIni(jCheckBoxFieldNameRecordNumber, "jCheckBoxFieldNameElevDiff", read);
		i.updateIni(jTextFieldFieldNameRecordNumber, "jTextFieldFieldNameElevDiff", read);
		i.updateIni(jCheckBoxFieldNameSamplingNumber, "jCheckBoxFieldNameSamplingNumber", read);
		i.updateIni(jTextFieldFieldNameSamplingNumber, "jTextFieldFieldNameSamplingNumber", read);
		i.updateIni(jCheckBoxFieldNameSlopeAngle, "jCheckBoxFieldNameSlopeAngle", read);
		i.updateIni(jTextFieldFieldNameSlopeAngle, "jTextFieldFieldNameSlopeAngle", read);
		i.updateIni(jCheckBoxFieldNameLength2D, "jCheckBoxFieldNameLength2D", read);
		i.updateIni(jTextFieldFieldNameLength2D, "jTextFieldFieldNameLength2D", read);
		i.updateIni(jCheckBoxFieldNameDifferenceInElevation,
					"jCheckBoxFieldNameDifferenceInElevation",
					read);
		i.updateIni(jTextFieldFieldNameDifferenceInElevation,
					"jTextFieldFieldNameDifferenceInElevation",
					read);
		i.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		i.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", read);
		i.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", read);
		i.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);

		if (!read) {

			if (file == null) {

				i.saveFile();

			} else {

				i.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}

		} else {

			// After a read the enabled states are recomputed, because restoring values does not go
			// through the user clicks that normally call updateEnabled.
			updateEnabled();
		}
	}

	/**
	 * コントロールの状態更新
	 */
	private void updateEnabled() {

		// Only the selected elevation source has an editable path field and chooser button; the
		// radio buttons themselves stay enabled so the user can switch back.
		boolean enabled = jRadioButtonOpenTxt.isSelected();

		jTextFieldOpenTxt.setEnabled(enabled);

		jButtonOpenTxt.setEnabled(enabled);

		enabled = jRadioButtonOpenTif.isSelected();

		jTextFieldOpenTif.setEnabled(enabled);

		jButtonOpenTif.setEnabled(enabled);

		// Each attribute name field follows its check box, so an unchecked attribute's name is
		// greyed out but is still returned by its getter.
		jTextFieldFieldNameRecordNumber.setEnabled(jCheckBoxFieldNameRecordNumber.isSelected());

		jTextFieldFieldNameSamplingNumber.setEnabled(jCheckBoxFieldNameSamplingNumber.isSelected());

		jTextFieldFieldNameSlopeAngle.setEnabled(jCheckBoxFieldNameSlopeAngle.isSelected());

		jTextFieldFieldNameLength2D.setEnabled(jCheckBoxFieldNameLength2D.isSelected());

		jTextFieldFieldNameDifferenceInElevation.setEnabled(jCheckBoxFieldNameDifferenceInElevation.isSelected());
	}

	/**
	 * 変数初期化
	 */
	void initialize() {

		// Clears the result before the dialog is shown again; otherwise isOK would still be true
		// from an earlier OK.
		isOK = false;
	}

	/**
	 * データの入力チェック
	 * 
	 * @return true：有効データ，false：無効データ
	 */
	private boolean processCheckValid() {

		// The casts hold because every panel border read here is a TitledBorder; its title text is
		// passed to checkString along with the dialog title and the field being checked.
		TitledBorder tbOpenShp = (TitledBorder) jPanelOpenShp.getBorder();

		TitledBorder tbOpenTxt = (TitledBorder) jPanelOpenTxt.getBorder();

		TitledBorder tbOpenTif = (TitledBorder) jPanelOpenTif.getBorder();

		TitledBorder tbSaveShpPoint = (TitledBorder) jPanelSaveShpPoint.getBorder();

		// The input shapefile path is checked in every case; the first failing check returns false
		// at once, so later fields are not checked.
		if (!SwingUtil.checkString(getTitle(),
									tbOpenShp.getTitle(),
									jTextFieldOpenShp)) {

			return false;
		}

		// Only the path of the selected elevation source is checked; the unselected source's field
		// may be empty or stale without blocking OK.
		if (jRadioButtonOpenTxt.isSelected()) {
			if (!SwingUtil.checkString(getTitle(),
										tbOpenTxt.getTitle(),
										jTextFieldOpenTxt)) {

				return false;
			}
		}

		if (jRadioButtonOpenTif.isSelected()) {
			if (!SwingUtil.checkString(getTitle(),
										tbOpenTif.getTitle(),
										jTextFieldOpenTif)) {

				return false;
			}
		}

		// Only these checks decide the result; the output paths and numeric fields are read later
		// through the getters as they stand.
		return true;
	}

	/**
	 * 戻り値取得（OK）
	 * 
	 * @return true：OK，false：キャンセル
	 */
	boolean isOK() {

		return this.isOK;
	}

	/**
	 * getter
	 * 
	 * @return ファイルあるいはフォルダの指定（true：ファイル，false：フォルダ）
	 */
	boolean isFileOrFolderFile() {

		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return シェープファイルまたはフォルダ
	 */
	String getOpenShp() {

		return this.jTextFieldOpenShp.getText();
	}

	/**
	 * TIN(.txt)ファイル
	 * 
	 * @return true：TIN(.txt)ファイル使用，false：TIFF(標高)ファイル使用
	 */
	boolean isOpenTxt() {

		return this.jRadioButtonOpenTxt.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return TIN(.txt)ファイルまたはフォルダ
	 */
	String getOpenTxt() {

		return this.jTextFieldOpenTxt.getText();
	}

	/**
	 * TIFF(標高)ファイル
	 * 
	 * @return true：TIFF(標高)ファイル使用，false：TIN(.txt)ファイル使用
	 */
	boolean isOpenTif() {

		return this.jRadioButtonOpenTif.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return TIFF(標高)ファイルまたはフォルダ
	 */
	String getOpenTif() {

		return this.jTextFieldOpenTif.getText();
	}

	/**
	 * getter
	 * 
	 * @return ポリラインに沿ってのサンプリングピッチ（m）
	 */
	double getSamplingPitch() {

		// Parsed at call time from the current text through StringUtil.parseDouble, so each call
		// reads the field again; the three numeric getters below work the same way.
		return StringUtil.parseDouble(this.jTextFieldSamplingPitch.getText());
	}

	/**
	 * getter
	 * 
	 * @return サンプリング点から上流への距離（m）
	 */
	double getDistanceFromSaplingPoint() {

		return StringUtil.parseDouble(this.jTextFieldDistanceFromSaplingPoint.getText());
	}

	/**
	 * getter
	 * 
	 * @return 勾配の範囲：最低の角度（°）
	 */
	double getSlopeAngleMin() {

		return StringUtil.parseDouble(this.jTextFieldSlopeAngleMin.getText());
	}

	/**
	 * getter
	 * 
	 * @return 勾配の範囲：最高の角度（°）
	 */
	double getSlopeAngleMax() {

		return StringUtil.parseDouble(this.jTextFieldSlopeAngleMax.getText());
	}

	/**
	 * getter
	 * 
	 * @return フィールドを追加するか否か
	 */
	boolean isFieldNameRecordNumber() {

		return this.jCheckBoxFieldNameRecordNumber.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return ポリラインのシェープファイルのレコード番号フィールド名
	 */
	String getFieldNameRecordNumber() {

		return this.jTextFieldFieldNameRecordNumber.getText();
	}

	/**
	 * getter
	 * 
	 * @return フィールドを追加するか否か
	 */
	boolean isFieldNameSamplingNumber() {

		return this.jCheckBoxFieldNameSamplingNumber.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return サンプリング番号フィールド名
	 */
	String getFieldNameSamplingNumber() {

		return this.jTextFieldFieldNameSamplingNumber.getText();
	}

	/**
	 * getter
	 * 
	 * @return 傾斜角（度）フィールドを追加するか否か
	 */
	boolean isFieldNameSlopeAngle() {

		return this.jCheckBoxFieldNameSlopeAngle.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return 傾斜角（度）フィールド名
	 */
	String getFieldNameSlopeAngle() {

		return this.jTextFieldFieldNameSlopeAngle.getText();
	}

	/**
	 * getter
	 * 
	 * @return 距離（m）フィールドを追加するか否か
	 */
	boolean isFieldNameLength2D() {

		return this.jCheckBoxFieldNameLength2D.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return 距離（m）フィールド名
	 */
	String getFieldNameLength2D() {

		return this.jTextFieldFieldNameLength2D.getText();
	}

	/**
	 * getter
	 * 
	 * @return 標高差（m）フィールドを追加するか否か
	 */
	boolean isFieldNameDifferenceInElevation() {

		return this.jCheckBoxFieldNameDifferenceInElevation.isSelected();
	}

	/**
	 * getter
	 * 
	 * @return 標高差（m）フィールド名
	 */
	String getFieldNameDifferenceInElevation() {

		return this.jTextFieldFieldNameDifferenceInElevation.getText();
	}

	/**
	 * getter
	 * 
	 * @return 平面直角座標系の番号
	 */
	int getCoordSystemNumber() {

		// Turns the zero-based combo index into a one-based number: the first entry gives 1 and
		// the third gives 3. With nothing selected, getSelectedIndex returns -1, which gives 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * getter
	 * 
	 * @return ポイントのシェープファイルまたはフォルダ
	 */
	String getSaveShpPoint() {

		return this.jTextFieldSaveShpPoint.getText();
	}

	/**
	 * getter
	 * 
	 * @return ポリラインのシェープファイルまたはフォルダ
	 */
	String getSaveShpPolyline() {

		return this.jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * getter
	 * 
	 * @return KMLファイル
	 */
	String getSaveKml() {

		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * 画面の中央に表示させる
	 * 
	 * @param rawFrame 親フレーム
	 */
	void setLocationToCenter(JFrame rawFrame) {

		// d is the dialog size, p the parent frame size, c the screen size, and pos the parent's
		// top-left corner, which is shifted in place.
		Dimension d = getSize();
		Dimension p = rawFrame.getSize();
		Dimension c = getToolkit().getScreenSize();
		Point pos = rawFrame.getLocation();

		// Moves the parent's corner by half the size difference to centre the dialog over it: a
		// parent at (100, 50) sized 800×600 and a 400×300 dialog give an offset of (200, 150) and
		// a position of (300, 200).
		pos.translate((p.width - d.width) / 2, (p.height - d.height) / 2);

		// Clamps x so the dialog stays on screen: on a 1920-wide screen the upper bound is 1920 −
		// 400 = 1520, so 300 is kept. A negative x becomes 0, and a dialog wider than the screen
		// makes the bound negative, so max still gives 0.
		pos.x = Math.max(0, Math.min(pos.x, c.width - getSize().width));

		// The same clamp applies vertically: on a 1080-high screen the bound is 1080 − 300 = 780,
		// so y = 200 is kept.
		pos.y = Math.max(0, Math.min(pos.y, c.height - getSize().height));

		setLocation(pos.x, pos.y);
	}

	/**
	 * OKボタン押下
	 */
	private void processButtonOk() {

		// 入力チェック
		if (!processCheckValid()) {

			// Invalid input leaves the dialog open with isOK unchanged, so the user can correct
			// the fields and press OK again.
			return;
		}

		// INIファイルへ保存
		updateIni(false, null);

		// Settings are saved to the default file before this point, so the next construction reads
		// back what was confirmed. isOK must be set before dispose, because disposing releases the
		// caller blocked on the modal dialog.
		this.isOK = true;

		dispose();
	}

	/**
	 * キャンセルボタン押下
	 */
	private void processButtonCancel() {

		// Cancel neither checks the input nor writes the default settings file.
		this.isOK = false;

		dispose();
	}

	/**
	 * 設定を保存ボタン押下
	 */
	private void processButtonInitSave() {

		// The user picks a target file; a null result returns without writing anything.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file == null) {

			return;
		}

		// INIファイルへ保存
		updateIni(false, file);
	}

	/**
	 * 設定を開くボタン押下
	 * 
	 */
	private void processButtonInitOpen() {

		// A null file leaves the controls as they are; otherwise the chosen file's values replace
		// the current ones, and updateIni then refreshes the enabled states.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file == null) {

			return;
		}

		// INIファイルから読み込み
		updateIni(true, file);
	}
}
