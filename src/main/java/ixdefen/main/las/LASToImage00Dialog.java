/*
 * Builds a modal dialog that collects the settings for making an image from LAS input over a
 * rectangle given by minimum and maximum X and Y. The settings are the input file or folder, the
 * image width in pixels and its format, whether each pixel takes the colour of the lowest or the
 * highest point, a neighbour-fill count, the image path, an optional KML path and the plane
 * coordinate system. The constructor lays out the widgets in jbInit, applies stored values through
 * updateIni, then packs. Because the dialog is modal, showing it blocks the caller, which
 * afterwards checks isOK and reads the getters. OK validates the input, stores the settings and
 * disposes the dialog.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * LASからオルソ画像作成(矩形範囲) の ダイアログ
 */
class LASToImage00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to every DialogInit, and as the title passed to
	 * each SwingUtil check.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after checkValid passes. Cancel and
	 * initialize clear it, so a caller reading it after the modal dialog closes learns how the
	 * dialog was closed.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Holds the two input-mode radios, so selecting one deselects the other; isFileOrFolderFile
	 * reports only the file button.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMinX = new JTextField();
	private final JPanel jPanelMinX = new JPanel();
	private final JTextField jTextFieldMinY = new JTextField();
	private final JPanel jPanelMinY = new JPanel();
	private final JTextField jTextFieldMaxX = new JTextField();
	private final JPanel jPanelMaxX = new JPanel();
	private final JTextField jTextFieldMaxY = new JTextField();
	private final JPanel jPanelMaxY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldImageSizeX = new JTextField();
	private final JPanel jPanelImageSizeX = new JPanel();
	private final JComboBox<String> jComboBoxImageFormat = new JComboBox<String>();
	private final JPanel jPanelImageFormat = new JPanel();
	/**
	 * Pairs the lowest-point and highest-point radios; isHoldUnder reads only the lowest-point
	 * button, so false means the highest-point option.
	 */
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("ピクセルごとに最も低い点の色");
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("ピクセルごとに最も高い点の色");
	private final JTextField jTextFieldExpandCount = new JTextField();
	private final JPanel jPanelExpandCount = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	/**
	 * jbInit fills this through SwingUtil; getCoordSystemNumber turns its zero-based index into
	 * the number it returns.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LASToImage00Dialog(String menuName, AppMediator appMediator) {
		// The title is set before jbInit builds the content, so the value that packs with the
		// layout is already in place.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction carries on with whatever
		// widgets were added up to that point.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so values read from the default store land on top of the defaults that
		// jbInit typed into the fields.
		updateIni(true, null);
		// Packing last sizes the window to its final content; setLocationToCenter depends on this
		// size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so making the dialog visible blocks the calling code until one of the button
		// handlers calls dispose.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a fixed string, so renaming the class does not change which help
				// entry opens.
				DialogHelp.processHelp("LASToImage00Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The vertical BoxLayout stacks the sections in the order they are added below: input,
		// rectangle, image, then output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with as many equal-width columns as there are children: the label and the two
		// radios.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until the read in the constructor replaces it with a stored
		// choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 puts the label in front of the two radios that were added earlier.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser follows the current file
				// or folder mode and writes its choice into the text field.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// gridy sets the row. weightx 1.0 with HORIZONTAL fill stretches each row to the width of
		// the section, and every section below repeats this pattern.
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelMinX.setLayout(new BorderLayout(0, 0));
		jPanelMinX.add(new JLabel("最小X "), BorderLayout.WEST);
		jPanelMinX.add(jTextFieldMinX, BorderLayout.CENTER);
		// The defaults give a 0.0 to 100.0 square. They stay in the fields only when the stored
		// settings hold no value for them.
		jTextFieldMinX.setText("0.0");
		jPanelMinY.setLayout(new BorderLayout(0, 0));
		jPanelMinY.add(new JLabel("最小Y "), BorderLayout.WEST);
		jPanelMinY.add(jTextFieldMinY, BorderLayout.CENTER);
		jTextFieldMinY.setText("0.0");
		jPanelMaxX.setLayout(new BorderLayout(0, 0));
		jPanelMaxX.add(new JLabel("最大X "), BorderLayout.WEST);
		jPanelMaxX.add(jTextFieldMaxX, BorderLayout.CENTER);
		jTextFieldMaxX.setText("100.0");
		jPanelMaxY.setLayout(new BorderLayout(0, 0));
		jPanelMaxY.add(new JLabel("最大Y "), BorderLayout.WEST);
		jPanelMaxY.add(jTextFieldMaxY, BorderLayout.CENTER);
		jTextFieldMaxY.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "矩形範囲(数学座標)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelMinX, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMinY, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxX, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxY, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelImageSizeX.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeX.add(new JLabel("画像の幅(ピクセル) "), BorderLayout.WEST);
		jPanelImageSizeX.add(jTextFieldImageSizeX, BorderLayout.CENTER);
		// Default width of 1000 pixels; checkValid requires a positive integer here.
		jTextFieldImageSizeX.setText("1000");
		jComboBoxImageFormat.addItem("jpg");
		jComboBoxImageFormat.addItem("png");
		jComboBoxImageFormat.addItem("bmp");
		jPanelImageFormat.setLayout(new BorderLayout(0, 0));
		jPanelImageFormat.add(new JLabel("画像の形式 "), BorderLayout.WEST);
		jPanelImageFormat.add(jComboBoxImageFormat, BorderLayout.CENTER);
		jPanelHold.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupHold.add(jRadioButtonHoldUnder);
		jPanelHold.add(jRadioButtonHoldUnder);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);
		// Highest point is the default, so isHoldUnder returns false unless the user or the stored
		// settings change it.
		jRadioButtonHoldUpper.setSelected(true);
		jPanelExpandCount.setLayout(new BorderLayout(0, 0));
		jPanelExpandCount.add(new JLabel("隣接するピクセルを参照して色を付ける回数 "), BorderLayout.WEST);
		jPanelExpandCount.add(jTextFieldExpandCount, BorderLayout.CENTER);
		// Default of one neighbour-fill pass. checkValid tests it with SwingUtil.checkInt rather
		// than the positive check used for the width.
		jTextFieldExpandCount.setText("1");
		jPanelSection2.setBorder(new TitledBorder(null, "画像", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelImageSizeX, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelImageFormat, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelHold, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelExpandCount, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("画像ファイル "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The image chooser receives the input file-mode flag, while the KML chooser below
				// always passes true.
				DialogSave.selectSaveJpg(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("範囲のKMLファイル (空欄の場合は保存しない) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The combo is filled before it is placed, so the stored selection that updateIni applies
		// later has items to match.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelSaveJpg, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSaveKml, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		// Sections fill the centre and the button row sits at the bottom of the content pane.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call from menuName alone. The same method serves the
		// constructor, OK and both settings buttons.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default store; otherwise the chosen path is read, with the
			// land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of widgets and keys runs in both directions. Each key string must stay
		// unchanged, or values saved earlier will no longer load into that widget. Both radios of
		// each group are stored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldMinX, "jTextFieldMinX", isRead);
		dialogInit.updateIni(jTextFieldMinY, "jTextFieldMinY", isRead);
		dialogInit.updateIni(jTextFieldMaxX, "jTextFieldMaxX", isRead);
		dialogInit.updateIni(jTextFieldMaxY, "jTextFieldMaxY", isRead);
		dialogInit.updateIni(jTextFieldImageSizeX, "jTextFieldImageSizeX", isRead);
		dialogInit.updateIni(jComboBoxImageFormat, "jComboBoxImageFormat", null, isRead);
		dialogInit.updateIni(jRadioButtonHoldUnder, "jRadioButtonHoldUnder", isRead);
		dialogInit.updateIni(jRadioButtonHoldUpper, "jRadioButtonHoldUpper", isRead);
		dialogInit.updateIni(jTextFieldExpandCount, "jTextFieldExpandCount", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Writing happens only after every widget has been passed to dialogInit, so the saved data
		// reflects the whole form.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Lets the same instance be shown again without a stale true left over from an earlier OK.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 最小X
	 * @return double
	 */
	double getMinX() {
		// The text is parsed with no check here. Only the OK path runs checkValid first, so these
		// getters are meant to be read after isOK is true.
		return StringUtil.parseDouble(jTextFieldMinX.getText());
	}

	/**
	 * 最小Y
	 * @return double
	 */
	double getMinY() {
		return StringUtil.parseDouble(jTextFieldMinY.getText());
	}

	/**
	 * 最大X
	 * @return double
	 */
	double getMaxX() {
		return StringUtil.parseDouble(jTextFieldMaxX.getText());
	}

	/**
	 * 最大Y
	 * @return double
	 */
	double getMaxY() {
		return StringUtil.parseDouble(jTextFieldMaxY.getText());
	}

	/**
	 * 画像の幅(ピクセル)
	 * @return int
	 */
	int getImageSizeX() {
		// Parsed with no check here; checkValid requires a positive integer before OK can succeed.
		return StringUtil.parseInt(jTextFieldImageSizeX.getText());
	}

	/**
	 * 画像の形式
	 * @return String
	 */
	String getImageFormat() {
		// The combo holds only the three strings added in jbInit, which is why the cast to String
		// is used here.
		return (String) jComboBoxImageFormat.getSelectedItem();
	}

	/**
	 * ピクセルごとに最も低い点の色 の場合true
	 * @return boolean
	 */
	boolean isHoldUnder() {
		// The ButtonGroup keeps one of the two hold radios selected, so false here means the
		// highest-point option.
		return jRadioButtonHoldUnder.isSelected();
	}

	/**
	 * 隣接するピクセルを参照して色を付ける回数
	 * @return int
	 */
	int getExpandCount() {
		// Parsed with no check here; checkValid runs SwingUtil.checkInt on this field before OK
		// can succeed.
		return StringUtil.parseInt(jTextFieldExpandCount.getText());
	}

	/**
	 * 画像ファイル
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 範囲のKMLファイル (空欄の場合は保存しない)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to a one-based number, for example index 0 gives 1 and
		// index 8 gives 9. With no selection, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in on-screen order and stop at the first failure, whose message comes from
		// SwingUtil. The KML path is not checked, since a blank value means no KML output.
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最小X", jTextFieldMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最小Y", jTextFieldMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最大X", jTextFieldMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最大Y", jTextFieldMaxY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(ピクセル)", jTextFieldImageSizeX, false)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "隣接するピクセルを参照して色を付ける回数", jTextFieldExpandCount, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル", jTextFieldSaveJpg)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs a packed dialog, because the centring uses getSize of both windows as well as the
		// screen size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Worked example: parent at (100, 50) and 800x600 with a 400x300 dialog moves by (200,
		// 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog stays on screen. On a 1920-wide screen x may go up to
		// 1520. If the dialog is wider than the screen, the upper bound turns negative and max
		// pulls x back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Stores the settings in the default store before setting the flag, so the next
		// construction starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When getFileSave returns null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values with those from the chosen file. The values are not
		// validated until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
