/*
 * A modal Swing form gathers the settings for a point step; its labels name adding the highest
 * elevation value within a radius in metres, from LAS input, a text input folder and text or DXF
 * output folders. The constructor builds the widgets in jbInit, fills the coordinate-system combo
 * box, then applies saved settings through updateIni(true, ...). OK checks the first LAS field,
 * saves every widget's state to the default settings file, sets isOK and disposes. The caller then
 * reads isOK and the getters. initialize must run before the dialog is shown again, so a stale OK
 * is not reported.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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

/**
 * Package-private. After setVisible returns, the caller should trust the getters only when isOK()
 * is true, because closing leaves every widget holding whatever the user typed.
 */
class LASGetHighestPoint0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * This value serves three purposes: the title prefix, half of the DialogInit key that locates
	 * saved settings, and the title passed to the input check.
	 */
	private String menuName;
	/**
	 * It is used only as the second argument to the DialogInit constructor, beside menuName.
	 */
	private String classNameAction;

	/**
	 * It becomes true only in processButtonOK after checkValid passes. Cancel and initialize set
	 * it back to false.
	 */
	private boolean isOK;

	// Application
	private AppMediator appMediator;

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelOpenLas0 = new JPanel();
	private final JTextField jTextFieldOpenLas0 = new JTextField();
	private final JButton jButtonOpenLas0 = new JButton();
	private final BorderLayout bl_jPanelOpenLas0 = new BorderLayout();

	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");

	/**
	 * This is a raw JComboBox. Its items come from SwingUtil.initializeComboBoxCoordSystemNumber,
	 * and getCoordSystemNumber turns the selected index into a 1-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton();

	private final JPanel jPanelSeparator = new JPanel();
	private final JRadioButton jRadioButtonSeparatorComma = new JRadioButton("カンマ");
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton("半角スペース");
	private final ButtonGroup buttonGroupSeparator = new ButtonGroup();

	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();

	private final JPanel jPanelCenterCenter = new JPanel();

	private final JPanel jPanelProcessType01 = new JPanel();
	private final JRadioButton jRadioButtonProcess01 = new JRadioButton("最も高い標高値を付加");
	private final JTextField jTextFieldRadius01 = new JTextField();

	private final JPanel jPanelTxtXyToLasXy = new JPanel();
	private final JCheckBox jCheckBoxTxtXyToLasXy = new JCheckBox("最も高い標高値のポイントのXY座標を出力する");

	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final BorderLayout bl_jPanelSaveTxt0 = new BorderLayout();
	private final JButton jButtonSaveTxt0 = new JButton();

	private final JPanel jPaneSaveTxt1 = new JPanel();
	private final JTextField jTextFieldSaveTxt1 = new JTextField();
	private final JButton jButtonSaveTxt1 = new JButton();

	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton();

	private final JPanel jPanelOpenLas1 = new JPanel();
	private final JTextField jTextFieldOpenLas1 = new JTextField();
	private final JButton jButtonOpenLas1 = new JButton();

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	private final JButton jButtonHelp = new JButton();

	/**
	 * The order matters: widgets are built first, then the combo box is filled, then saved
	 * settings are applied. A null fileDialogIni reads the default settings location, and any
	 * other file is read by absolute path.
	 */
	LASGetHighestPoint0Dialog(String menuName, String classNameAction, File fileDialogIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// An exception from jbInit is only printed. The constructor still fills the combo box and
		// loads settings into a possibly half-built form.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// CoordSystemNumber
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 初期化
		this.updateIni(true, fileDialogIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the caller until processButtonOK or
		// processButtonCancel calls dispose.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// The Help button is appended last at the end of jbInit, so it sits to the right of these
		// four.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// There are five rows for exactly five children: a spacer label, the XY checkbox panel and
		// three output-folder panels.
		jPanelCenterSouth.setLayout(new GridLayout(5, 0, 0, 0));
		jPanelCenterSouth.add(jLabelSpace1);

		jPanelTxtXyToLasXy.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterSouth.add(jPanelTxtXyToLasXy);
		jPanelTxtXyToLasXy.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelTxtXyToLasXy.add(jCheckBoxTxtXyToLasXy);

		jPanelSaveTxt0.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"テキストファイル(.txt)(出力フォルダ) 10+1列",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelSaveTxt0);
		jPanelSaveTxt0.setLayout(bl_jPanelSaveTxt0);
		jTextFieldSaveTxt0.setHorizontalAlignment(SwingConstants.LEFT);

		// The two text-output choosers pass identical arguments and differ only in the target
		// field.
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTxt0,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTxt0.setText("選択...");
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);

		jPaneSaveTxt1.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"テキストファイル(.txt)(出力フォルダ) 4列",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPaneSaveTxt1);
		jPaneSaveTxt1.setLayout(new BorderLayout());
		jTextFieldSaveTxt1.setHorizontalAlignment(SwingConstants.LEFT);
		jPaneSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);

		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
						false,
						jTextFieldSaveTxt1,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTxt1.setText("選択...");
		jPaneSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);

		jPanelSaveDxf0.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(.dxf)(出力フォルダ)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);

		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(
						false,
						jTextFieldSaveDxf0,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);

		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// GridLayout with 8 rows and 0 columns gets one column for the seven children added below,
		// so the eighth row stays empty.
		jPanelCenterNorth.setLayout(new GridLayout(8, 0, 0, 0));
		jPanelCenterNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default. The LAS choosers read this radio button at click time, so
		// switching to folder mode changes what later chooser opens select.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jTextFieldOpenLas0.setHorizontalAlignment(SwingConstants.LEFT);

		// The file-or-folder choice is read when the button is clicked, not when the listener is
		// created.
		jButtonOpenLas0.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas0,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas0.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenLas0);
		jPanelOpenLas0.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenLas0.setLayout(bl_jPanelOpenLas0);
		jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
		jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);

		jPanelOpenLas1.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelOpenLas1);
		jPanelOpenLas1.setLayout(new BorderLayout());
		jTextFieldOpenLas1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);

		jButtonOpenLas1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This is the same call as for the first LAS field, except it uses index 1 instead
				// of 0 and targets jTextFieldOpenLas1.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas1,
						1,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas1.setText("選択...");
		jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterNorth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));

		jPanelCoordSystemNumber.add(jCheckBoxTransformBlToXy, BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

		// チェックボックス
		jCheckBoxTransformBlToXy.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelCenterNorth.add(jLabelSpace0);

		jPanelCenterNorth.add(jPanelOpenTxt);

		jPanelOpenTxt.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"テキストファイル(.txt)(入力フォルダ)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(new BorderLayout());
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(
						false,
						jTextFieldOpenTxt,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);

		jPanelSeparator.setBorder(new TitledBorder(null, "区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterNorth.add(jPanelSeparator);

		jPanelSeparator.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSeparator.add(jRadioButtonSeparatorComma);
		jRadioButtonSeparatorComma.setSelected(true);
		jPanelSeparator.add(jRadioButtonSeparatorComma);
		buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
		jPanelSeparator.add(jRadioButtonSeparatorSpace);

		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new GridLayout(1, 0, 0, 0));

		// The process panel holds one radio button and the radius field side by side in a
		// two-column grid.
		jPanelProcessType01.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "最も高い標高値を付加、半径(メートル)を指定", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelProcessType01);
		jPanelProcessType01.setLayout(new GridLayout(0, 2, 0, 0));

		jPanelProcessType01.add(jRadioButtonProcess01);
		// This radio button is in no ButtonGroup. It starts selected, and its state is saved and
		// restored like the others.
		jRadioButtonProcess01.setSelected(true);
		// This default radius of 1.0 is overwritten whenever loaded settings contain a value for
		// jTextFieldRadius01.
		jTextFieldRadius01.setText("1.0");
		jTextFieldRadius01.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelProcessType01.add(jTextFieldRadius01);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプ
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help key is a string literal, so renaming the class does not change which
				// help entry opens.
				DialogHelp.processHelp("LASGetHighestPoint0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	// 初期化
	void updateIni(boolean readIni, File inputFile) {
		// readIni chooses the direction. When true, every updateIni call copies stored values into
		// the widgets. When false, it copies widget values into dialogInit for saving. The string
		// keys equal the field names, so a new persisted widget needs one line in this list to
		// work both ways.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (readIni) {
			// A null inputFile uses the default settings location. Otherwise the chosen file's
			// absolute path is read, with messages going to the land report.
			if (inputFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", readIni);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", readIni);
		dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", readIni);
		dialogInit.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", readIni);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", readIni);
		// The combo box overload takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, readIni);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", readIni);
		dialogInit.updateIni(jRadioButtonSeparatorComma, "jRadioButtonSeparatorComma", readIni);
		dialogInit.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", readIni);
		dialogInit.updateIni(jRadioButtonProcess01, "jRadioButtonProcess01", readIni);
		dialogInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", readIni);
		dialogInit.updateIni(jCheckBoxTxtXyToLasXy, "jCheckBoxTxtXyToLasXy", readIni);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", readIni);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", readIni);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", readIni);

		// Saving happens only after all widgets have been gathered. The null and non-null
		// inputFile cases mirror the reading branch above.
		if (readIni == false) {
			if (inputFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the combo box's enabled state is recomputed so it matches the
			// restored checkbox. Saving leaves the widgets untouched, so no refresh is needed
			// there.
			this.updateEnabled();
		}
	}

	/**
	 * The coordinate-system choice is editable only while conversion from latitude and longitude
	 * to plane rectangular coordinates is checked.
	 */
	private void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
	}

	/**
	 * Call this before reusing the dialog. Otherwise a previous OK keeps isOK true even if the
	 * user later closes the window without pressing a button.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas0() {
		return jTextFieldOpenLas0.getText();
	}

	String getOpenLas1() {
		return jTextFieldOpenLas1.getText();
	}

	final boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * This converts the 0-based index to a 1-based number: the first item gives 1 and the fifth
	 * gives 5. With no selection, getSelectedIndex returns -1, which yields 0.
	 */
	final int getCoordSystemNumber() {
		return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * Comma and space share a ButtonGroup, so at most one is selected. Comma is the default before
	 * settings load.
	 */
	boolean isSeparatorComma() {
		return jRadioButtonSeparatorComma.isSelected();
	}

	boolean isSeparatorSpace() {
		return jRadioButtonSeparatorSpace.isSelected();
	}

	/**
	 * The text is parsed on each call, so the default "1.0" gives 1.0. What StringUtil.parseDouble
	 * returns for non-numeric text decides the radius the caller receives.
	 */
	double getRadius01() {
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}

	boolean isTxtXyToLasXy() {
		return jCheckBoxTxtXyToLasXy.isSelected();
	}

	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	// 入力チェック
	private boolean checkValid() {
		if (SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas0) == false) {
			return false;
		}

		return true;
	}

	// Dialogを中心に表示
	void setLocationToCenter(JFrame landFrame) {
		final Dimension dialogSize = this.getSize(); // Dialog
		final Dimension landFrameSize = landFrame.getSize(); // MainFrame
		final Dimension screenSize = this.getToolkit().getScreenSize(); // Screen

		Point p = landFrame.getLocation();
		{
			p.translate((landFrameSize.width - dialogSize.width) / 2, (landFrameSize.height - dialogSize.height) / 2);

			// The inner min keeps the right edge on screen and the outer max stops negative
			// coordinates. A dialog wider than the screen ends up at x = 0.
			p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
			p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));

			this.setLocation(p.x, p.y);
		}
	}

	/**
	 * If validation fails, the method returns with the dialog still open, isOK unchanged and
	 * nothing saved. If it passes, settings go to the default file before closing, so the next
	 * opening restores them.
	 */
	private void processButtonOK() {
		// 入力チェック
		if (checkValid() == false) {
			return;
		} else {
			// 初期化保存
			updateIni(false, null);
		}

		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * This writes the current widget values to a user-chosen file. The dialog stays open and isOK
	 * is not touched.
	 */
	private void processButtonInitSave() {
		File inputFile = DialogInit.getFileSave(menuName, this);
		if (inputFile == null) {
			// ユーザーがキャンセルした
			return;
		} else {
			// 初期化保存
			updateIni(false, inputFile);
		}
	}

	/**
	 * This loads a user-chosen settings file into the widgets and refreshes the combo box's
	 * enabled state. It does not validate the loaded values or change isOK.
	 */
	private void processButtonInitOpen() {
		File inputFile = DialogInit.getFileOpen(menuName, this);
		if (inputFile == null) {
			// ユーザーがキャンセルした
			return;
		} else {
			// 初期化読込
			updateIni(true, inputFile);
		}
	}

}
