/*
 * A modal Swing dialog that collects settings for turning JPEG EXIF data into KML and related
 * outputs. It takes an input JPEG file or folder and optional output locations for point KML, EXIF
 * CSV, PNG, JPG, KML and an adjustment CSV, plus a segment length in metres and a plane
 * rectangular coordinate system. The constructor builds the widgets in jbInit and then restores
 * saved settings through updateIni(true, file). Each output checkbox calls updateEnabled, so its
 * path field and chooser button follow it, and the JPG row also depends on the PNG checkbox. OK
 * validates the input, writes the settings back, sets isOK and disposes the dialog; the
 * package-level getters expose the chosen values.
 */
package ixdefen.main.jpg;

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
 * バッチ処理(複数メニュー指定)のJPGEXif変換ダイアログ
 */
class JPGExifToKml1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the parent frame for the file choosers, the report object for settings-file I/O and
	 * the warning dialog shown by checkValid.
	 */
	private final AppMediator appMediator;
	/**
	 * Set to true only by processButtonOk after validation succeeds; Cancel, initialize and
	 * closing the window leave it false.
	 */
	private boolean isOK;
	private String menuName;// タイトルバーなどに使用。
	private String classNameAction;// INIファイルに保存するときに使用。

	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenJpg = new JButton();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final BorderLayout bl_jPanelOpenJpg = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("保存");
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSegmentLength = new JPanel();
	private final JTextField jTextFieldSegmentLength = new JTextField();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace２ = new JLabel("");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("保存");
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSavePng = new JPanel();
	private final JCheckBox jCheckBoxSavePng = new JCheckBox("保存");
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelSaveCsvForEdit = new JPanel();
	private final JTextField jTextFieldSaveCsvForEdit = new JTextField();
	private final JCheckBox jCheckBoxSaveCsvForEdit = new JCheckBox("保存");
	private final JButton jButtonSaveCsvForEdit = new JButton();
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelSaveKmlPoint = new JPanel();
	private final JCheckBox jCheckBoxSaveKmlPoint = new JCheckBox("");
	private final JTextField jTextFieldSaveKmlPoint = new JTextField();
	private final JButton jButtonSaveKmlPoint = new JButton();
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton();
	private final JCheckBox jCheckBoxSaveJpg = new JCheckBox("保存");

	/**
	 * 
	 * @param menuName           メニュー名
	 * @param classNameAction    classNameAction
	 * @param appMediator        AppMediator
	 */
	JPGExifToKml1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// Three steps run in order: build the widgets, catch and print any failure, then load
		// settings. Because jbInit's exception is only printed, updateIni still runs on a partly
		// built dialog.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// A null file reads the default settings for this menu; a non-null file reads that
		// settings file instead.
		updateIni(true, file);
	}

	/**
	 * Builds the whole layout. Each row is added to jPanelCenter in display order. Default values
	 * set here, such as the segment length and the checkbox states, are overwritten by any stored
	 * values when updateIni runs afterwards.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonCancel();
			}
		});
		// Closing with the window button disposes the dialog without touching isOK, so it has the
		// same effect as Cancel, except that the window button does not reset isOK itself.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until dispose runs in the OK or Cancel
		// handler, or the window is closed.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenJpg.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The radio state is read on each click, so the chooser picks a single file when
				// "file" is selected and a folder otherwise.
				DialogOpen.selectOpenJpg(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenJpg, 0,
						appMediator.getLandFrame());
			}
		});
		// The 15 rows match the 15 components added below: 9 option panels and 6 spacer labels,
		// one row each in add order. Adding or removing a row means changing this count.
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder input is the default until a stored setting overrides it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenJpg.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "JPEGファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveKmlPoint.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"ポイントのKML（出力フォルダ） 撮影位置と撮影方向", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlPoint);
		jPanelSaveKmlPoint.setLayout(new BorderLayout());
		jCheckBoxSaveKmlPoint.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelSaveKmlPoint.add(jCheckBoxSaveKmlPoint, BorderLayout.WEST);
		jTextFieldSaveKmlPoint.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
		jButtonSaveKmlPoint.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPoint, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlPoint.setText("選択...");
		jPanelSaveKmlPoint.add(jButtonSaveKmlPoint, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelSegmentLength.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"カメラの方向を示す線分などの長さ（メートル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSegmentLength);
		jPanelSegmentLength.setLayout(new GridLayout(0, 5, 0, 0));
		// The default length is 3000.0 metres. getSegmentLength parses this text when it is read,
		// not here.
		jTextFieldSegmentLength.setText("3000.0");
		jTextFieldSegmentLength.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSegmentLength.add(jTextFieldSegmentLength);
		jPanelCenter.add(jLabelSpace２);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGExifToKml1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		// The combo must be filled before the constructor's updateIni call, so a stored selection
		// has items to choose from.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"Exifの情報CSV（出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jCheckBoxSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		// The CSV, PNG, JPG and KML outputs start checked, while the point KML and the adjustment
		// CSV start unchecked.
		jCheckBoxSaveCsv.setSelected(true);
		jPanelSaveCsv.add(jCheckBoxSaveCsv, BorderLayout.WEST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSavePng.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"PNGファイル（出力フォルダ） 画像の中央に縦と横の線を上書き", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());
		jCheckBoxSavePng.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jCheckBoxSavePng.setSelected(true);
		jPanelSavePng.add(jCheckBoxSavePng, BorderLayout.WEST);
		jTextFieldSavePng.setHorizontalAlignment(JTextField.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jButtonSavePng.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jPanelSaveJpg.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"JPGファイル（出力フォルダ） 画像の中央に縦と横の線を上書き", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveJpg);
		jPanelSaveJpg.setLayout(new BorderLayout());
		jTextFieldSaveJpg.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jButtonSaveJpg.setText("選択...");
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jCheckBoxSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		// The JPG checkbox starts selected but is enabled only while PNG is checked; see
		// updateEnabled.
		jCheckBoxSaveJpg.setSelected(true);
		jPanelSaveJpg.add(jCheckBoxSaveJpg, BorderLayout.WEST);
		JPanel jPanelSaveKml = new JPanel();
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"KMLファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jCheckBoxSaveKml.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jCheckBoxSaveKml.setSelected(true);
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace4);
		jPanelSaveCsvForEdit.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"Exifの情報CSV（出力ファイル）方位角と仰角の調整用", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvForEdit);
		jPanelSaveCsvForEdit.setLayout(new BorderLayout());
		jTextFieldSaveCsvForEdit.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsvForEdit.add(jTextFieldSaveCsvForEdit, BorderLayout.CENTER);
		jCheckBoxSaveCsvForEdit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelSaveCsvForEdit.add(jCheckBoxSaveCsvForEdit, BorderLayout.WEST);
		jButtonSaveCsvForEdit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvForEdit, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvForEdit.setText("選択...");
		jPanelSaveCsvForEdit.add(jButtonSaveCsvForEdit, BorderLayout.EAST);
	}

	/**
	 * Moves each widget's value between the dialog and a settings store under a key equal to the
	 * field name. Renaming a key orphans values saved under the old one. When isInput is true, the
	 * file is read before the widgets are filled. When it is false, the widgets are written first
	 * and the file is saved afterwards. Swapping this order would apply stale data or save before
	 * collecting.
	 */
	void updateIni(boolean isInput, File file) {
		DialogInit ini = new DialogInit(this.menuName, classNameAction);

		// A null file means the default settings location for this menu and action; a non-null
		// file comes from the "open settings" chooser.
		if (isInput) {
			if (file == null) {
				ini.readFile();
			} else {
				ini.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		ini.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInput);
		ini.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInput);
		ini.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isInput);
		ini.updateIni(jCheckBoxSaveKmlPoint, "jCheckBoxSaveKmlPoint", isInput);
		ini.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", isInput);
		ini.updateIni(jTextFieldSegmentLength, "jTextFieldSegmentLength", isInput);
		ini.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInput);
		ini.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", isInput);
		ini.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isInput);
		ini.updateIni(jCheckBoxSavePng, "jCheckBoxSavePng", isInput);
		ini.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isInput);
		ini.updateIni(jCheckBoxSaveJpg, "jCheckBoxSaveJpg", isInput);
		ini.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isInput);
		ini.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isInput);
		ini.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isInput);
		ini.updateIni(jCheckBoxSaveCsvForEdit, "jCheckBoxSaveCsvForEdit", isInput);
		ini.updateIni(jTextFieldSaveCsvForEdit, "jTextFieldSaveCsvForEdit", isInput);
		// Saving writes to the default location on OK and to the user-chosen file from the "save
		// settings" button.
		if (!isInput) {
			if (file == null) {
				ini.saveFile();
			} else {
				ini.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Setting checkbox values in code fires no ActionListener, so enabled states are
			// synced here after a load.
			updateEnabled();
		}
	}

	/**
	 * Makes each output path field and its chooser button follow their checkbox. The JPG row is
	 * nested under PNG: with PNG unchecked, the JPG checkbox, field and button are all disabled.
	 * The JPG checkbox keeps its selected state, so checking PNG again restores that row as it
	 * was.
	 */
	private void updateEnabled() {
		boolean isSelected5 = jCheckBoxSaveKmlPoint.isSelected();
		jTextFieldSaveKmlPoint.setEnabled(isSelected5);
		jButtonSaveKmlPoint.setEnabled(isSelected5);
		boolean isSelected0 = jCheckBoxSaveCsv.isSelected();
		jTextFieldSaveCsv.setEnabled(isSelected0);
		jButtonSaveCsv.setEnabled(isSelected0);
		boolean isSelected1 = jCheckBoxSavePng.isSelected();
		jTextFieldSavePng.setEnabled(isSelected1);
		jButtonSavePng.setEnabled(isSelected1);
		if (isSelected1) {
			boolean isSelected2 = jCheckBoxSaveJpg.isSelected();
			jCheckBoxSaveJpg.setEnabled(true);
			jTextFieldSaveJpg.setEnabled(isSelected2);
			jButtonSaveJpg.setEnabled(isSelected2);
		} else {
			jCheckBoxSaveJpg.setEnabled(false);
			jTextFieldSaveJpg.setEnabled(false);
			jButtonSaveJpg.setEnabled(false);
		}
		boolean isSelected4 = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(isSelected4);
		jButtonSaveKml.setEnabled(isSelected4);
		boolean isSelected6 = jCheckBoxSaveCsvForEdit.isSelected();
		jTextFieldSaveCsvForEdit.setEnabled(isSelected6);
		jButtonSaveCsvForEdit.setEnabled(isSelected6);
	}

	/**
	 * Clears the OK flag so a reused dialog does not report an earlier acceptance.
	 */
	void initialize() {
		this.isOK = false;
	}

	/**
	 * Checks the input path through SwingUtil.checkString, then checks one output clash. When the
	 * point KML is checked with a non-empty path and the KML output is checked with a non-empty
	 * path, the two must differ ignoring case. For example, "D:\out" and "d:\OUT" are rejected
	 * with a warning. Other outputs are not compared.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		String pathOut1 = getSaveKmlPoint();
		// getSaveKmlPoint returns null when its checkbox is off, so an unchecked point KML output
		// skips the clash test.
		if (pathOut1 != null && pathOut1.length() > 0) {
			if (isSaveKml()) {
				String pathOut2 = getSaveKml();
				if (pathOut2 != null && pathOut2.length() > 0 && pathOut2.compareToIgnoreCase(pathOut1) == 0) {
					appMediator.showWarningDialog(menuName, "「ポイントのKML（出力フォルダ） 撮影位置と撮影方向」と「KMLファイル（出力フォルダ）」は異なるフォルダにして下さい");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Meaningful only after the modal dialog has closed.
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * Returns null rather than the text when the point KML output is off, so callers can tell it
	 * is off without checking the box.
	 */
	String getSaveKmlPoint() {
		if (jCheckBoxSaveKmlPoint.isSelected()) {
			return jTextFieldSaveKmlPoint.getText();
		}
		return null;
	}

	double getSegmentLength() {
		return StringUtil.parseDouble(jTextFieldSegmentLength.getText());
	}

	/**
	 * Maps the combo index to a 1-based system number, so index 0 gives 1. With nothing selected
	 * the index is -1, which gives 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isSaveCsv() {
		return jCheckBoxSaveCsv.isSelected();
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	boolean isSavePng() {
		return jCheckBoxSavePng.isSelected();
	}

	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/**
	 * Requires both checkboxes, matching updateEnabled. A checked JPG box with PNG off counts as
	 * not saving.
	 */
	boolean isSaveJpg() {
		if (jCheckBoxSaveJpg.isSelected() && jCheckBoxSavePng.isSelected()) {
			return true;
		}
		return false;
	}

	String getSaveJpg() {
		if (jTextFieldSaveJpg.isEditable()) {
			return jTextFieldSaveJpg.getText();
		}
		return null;
	}

	boolean isSaveKml() {
		return jCheckBoxSaveKml.isSelected();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	boolean isSaveCsvForEdit() {
		return jCheckBoxSaveCsvForEdit.isSelected();
	}

	String getSaveCsvForEdit() {
		return jTextFieldSaveCsvForEdit.getText();
	}

	/**
	 * Centres the dialog over the frame and then clamps it to the screen. For example, a 400x300
	 * dialog over an 800x600 frame at (100,100) goes to (300,250). If the result would run past
	 * the right or bottom edge, it is pulled back. If the dialog is larger than the screen, min
	 * gives a negative value and max turns it into 0.
	 */
	void setLocationToCenter(JFrame frame) {
		// The sizes are read now, so the dialog should be packed or sized before this call or
		// size0 is zero.
		Dimension size0 = this.getSize();
		Dimension size1 = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point point = frame.getLocation();
		point.translate((size1.width - size0.width) / 2, (size1.height - size0.height) / 2);
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * An invalid input keeps the dialog open and unchanged. Otherwise the settings are saved to
	 * the default location before isOK is set and the dialog is disposed.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Closes without saving any settings.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Exports the current widget values to a user-chosen settings file. A cancelled chooser
	 * returns null and nothing happens.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads a user-chosen settings file into the widgets. Through updateIni this also refreshes
	 * the enabled states; a cancelled chooser does nothing.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
