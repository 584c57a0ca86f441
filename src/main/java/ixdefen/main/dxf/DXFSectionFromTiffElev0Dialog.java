/*
 * Collects, in a modal dialog, the settings for deriving longitudinal and cross sections from
 * elevation TIFF data. These settings cover where the alignment line comes from, the TIFF file or
 * folder, the station range, the cross-section spacing and widths, an approximation tolerance,
 * label text heights and up to four output folders. The constructor builds the form with jbInit,
 * then calls updateIni(true, null) so that the last saved values replace the built-in defaults. OK
 * runs checkValid, writes the settings back through updateIni(false, null), and only then sets
 * isOK and disposes. Callers then read isOK() and the getters, which read the live controls and
 * parse numbers on every call.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)から縦横断を取得 の ダイアログ
 */
class DXFSectionFromTiffElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to every DialogInit, and as the title of
	 * validation warnings, so saved settings are tied to this string.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for every file chooser, and the report object used when settings
	 * are read from or written to an explicitly chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving. Cancel and initialize clear
	 * it, so a dialog that is shown again needs initialize first or an earlier OK would still read
	 * true.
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
	 * Once jbInit selects the DXF button, the group keeps exactly one of the three line sources
	 * selected.
	 */
	private final ButtonGroup buttonGroupAcquisitionLine = new ButtonGroup();
	private final JPanel jPanelAcquisitionLine = new JPanel();
	private final JRadioButton jRadioButtonAcquisitionLineDxf = new JRadioButton("DXFファイル");
	private final JRadioButton jRadioButtonAcquisitionLineKml = new JRadioButton("KML・KMZファイル");
	private final JRadioButton jRadioButtonAcquisitionLineTmp = new JRadioButton("選択されている線");
	/**
	 * The single alignment path field, shared by the DXF and KML/KMZ sources; validation ignores
	 * it when the selected-line source is chosen.
	 */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	/**
	 * Items come from SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber turns
	 * the selected index into a 1-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Holds a file path or a folder path, depending on which button in buttonGroupFileOrFolder is
	 * selected.
	 */
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Gates jTextFieldDistanceInit: while unchecked, getDistanceInit ignores the text entirely.
	 */
	private final JCheckBox jCheckBoxDistanceInit = new JCheckBox("最初の側点を指定する（追加距離 m）");
	private final JTextField jTextFieldDistanceInit = new JTextField();
	private final JPanel jPanelDistanceInit = new JPanel();
	/**
	 * Gates jTextFieldDistanceTerm in the same way for getDistanceTerm.
	 */
	private final JCheckBox jCheckBoxDistanceTerm = new JCheckBox("最後の側点を指定する（追加距離 m）");
	private final JTextField jTextFieldDistanceTerm = new JTextField();
	private final JPanel jPanelDistanceTerm = new JPanel();
	private final JTextField jTextFieldCrossPitch = new JTextField();
	private final JPanel jPanelCrossPitch = new JPanel();
	private final JTextField jTextFieldCrossWidthLeft = new JTextField();
	private final JPanel jPanelCrossWidthLeft = new JPanel();
	private final JTextField jTextFieldCrossWidthRight = new JTextField();
	private final JPanel jPanelCrossWidthRight = new JPanel();
	private final JTextField jTextFieldApproximateDistance = new JTextField();
	private final JPanel jPanelApproximateDistance = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldFileNamePrefix = new JTextField();
	private final JPanel jPanelFileNamePrefix = new JPanel();
	private final JCheckBox jCheckBoxFormatNo0 = new JCheckBox("最初の測点を No.0 とする");
	private final JTextField jTextFieldTextHeightSectionNo = new JTextField();
	private final JPanel jPanelTextHeightSectionNo = new JPanel();
	private final JTextField jTextFieldTextHeightSectionDl = new JTextField();
	private final JPanel jPanelTextHeightSectionDl = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxfCross = new JTextField();
	private final JButton jButtonSaveDxfCross = new JButton("選択...");
	private final JPanel jPanelSaveDxfCross = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JPanel jPanelSaveSim = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFSectionFromTiffElev0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the form is only printed, and construction continues, so the
		// caller gets a possibly half-built dialog rather than an exception.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, because it writes into the controls created there; wherever a saved
		// value exists it replaces the default set in jbInit, such as the 20.0 pitch or the
		// "section" prefix.
		updateIni(true, null);
		// Sized last so the layout accounts for any longer text loaded from the saved settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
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
				// The help key is a literal string, so renaming the class does not change which
				// help entry opens.
				DialogHelp.processHelp("DXFSectionFromTiffElev0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections stack top to bottom in the order they are added below: line source, TIFF,
		// sections, output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelAcquisitionLine.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineDxf);
		jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineDxf);
		jRadioButtonAcquisitionLineDxf.setSelected(true);
		buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineKml);
		jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineKml);
		buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineTmp);
		jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineTmp);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("線形のファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result straight into the text field; the same call is
				// made whichever line source is selected.
				DialogOpen.selectOpenAny(true, jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		// Filled here, before the constructor's updateIni read, so a saved selection has items to
		// refer to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("KMLの平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "縦断の線形（1本のライン・ポリラインのレイヤ毎）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each GridLayout row count matches the number of children added; adding a child without
		// raising the count makes GridLayout open a second column instead.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelAcquisitionLine);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)ファイル "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is read at click time, so switching the radio button
				// before pressing 選択... changes the first argument passed to the chooser.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "TIFF(標高)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelFileOrFolder);
		jPanelSection1.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection1);
		jPanelDistanceInit.setLayout(new BorderLayout(0, 0));
		jPanelDistanceInit.add(new JLabel("最初の側点(m) "), BorderLayout.WEST);
		jPanelDistanceInit.add(jTextFieldDistanceInit, BorderLayout.CENTER);
		// 0.0 here matches what getDistanceInit returns when its box is unchecked, so ticking the
		// box without editing gives the same result.
		jTextFieldDistanceInit.setText("0.0");
		jPanelDistanceTerm.setLayout(new BorderLayout(0, 0));
		jPanelDistanceTerm.add(new JLabel("最後の側点(m) "), BorderLayout.WEST);
		jPanelDistanceTerm.add(jTextFieldDistanceTerm, BorderLayout.CENTER);
		jTextFieldDistanceTerm.setText("0.0");
		jPanelCrossPitch.setLayout(new BorderLayout(0, 0));
		jPanelCrossPitch.add(new JLabel("横断の間隔(m) "), BorderLayout.WEST);
		jPanelCrossPitch.add(jTextFieldCrossPitch, BorderLayout.CENTER);
		// The pitch and both widths must hold positive numbers, or checkValid blocks OK.
		jTextFieldCrossPitch.setText("20.0");
		jPanelCrossWidthLeft.setLayout(new BorderLayout(0, 0));
		jPanelCrossWidthLeft.add(new JLabel("横断の左側の幅(m) "), BorderLayout.WEST);
		jPanelCrossWidthLeft.add(jTextFieldCrossWidthLeft, BorderLayout.CENTER);
		jTextFieldCrossWidthLeft.setText("50.0");
		jPanelCrossWidthRight.setLayout(new BorderLayout(0, 0));
		jPanelCrossWidthRight.add(new JLabel("横断の右側の幅(m) "), BorderLayout.WEST);
		jPanelCrossWidthRight.add(jTextFieldCrossWidthRight, BorderLayout.CENTER);
		jTextFieldCrossWidthRight.setText("50.0");
		jPanelApproximateDistance.setLayout(new BorderLayout(0, 0));
		jPanelApproximateDistance.add(new JLabel("縦横断の近似の許容値(m)（0の場合は近似しない） "), BorderLayout.WEST);
		jPanelApproximateDistance.add(jTextFieldApproximateDistance, BorderLayout.CENTER);
		// checkValid requires only a number here, not a positive one, so the 0.0 default passes.
		jTextFieldApproximateDistance.setText("0.0");
		jPanelSection2.setBorder(new TitledBorder(null, "縦横断", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: a checkbox and a field for each of the start and end stations, then pitch,
		// left width, right width and tolerance.
		jPanelSection2.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection2.add(jCheckBoxDistanceInit);
		jPanelSection2.add(jPanelDistanceInit);
		jPanelSection2.add(jCheckBoxDistanceTerm);
		jPanelSection2.add(jPanelDistanceTerm);
		jPanelSection2.add(jPanelCrossPitch);
		jPanelSection2.add(jPanelCrossWidthLeft);
		jPanelSection2.add(jPanelCrossWidthRight);
		jPanelSection2.add(jPanelApproximateDistance);
		jPanelCenter.add(jPanelSection2);
		jPanelFileNamePrefix.setLayout(new BorderLayout(0, 0));
		jPanelFileNamePrefix.add(new JLabel("出力ファイル名の先頭 "), BorderLayout.WEST);
		jPanelFileNamePrefix.add(jTextFieldFileNamePrefix, BorderLayout.CENTER);
		// The prefix is never validated, so an empty prefix is accepted on OK.
		jTextFieldFileNamePrefix.setText("section");
		jCheckBoxFormatNo0.setSelected(true);
		jPanelTextHeightSectionNo.setLayout(new BorderLayout(0, 0));
		jPanelTextHeightSectionNo.add(new JLabel("測点名の文字の高さ(m) "), BorderLayout.WEST);
		jPanelTextHeightSectionNo.add(jTextFieldTextHeightSectionNo, BorderLayout.CENTER);
		jTextFieldTextHeightSectionNo.setText("2.0");
		jPanelTextHeightSectionDl.setLayout(new BorderLayout(0, 0));
		jPanelTextHeightSectionDl.add(new JLabel("DLの文字の高さ(m) "), BorderLayout.WEST);
		jPanelTextHeightSectionDl.add(jTextFieldTextHeightSectionDl, BorderLayout.CENTER);
		jTextFieldTextHeightSectionDl.setText("1.0");
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("平面・縦断・横断のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same call and arguments as the per-cross-section chooser below; only
				// the target field differs.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfCross.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfCross.add(new JLabel("横断毎のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxfCross.add(jTextFieldSaveDxfCross, BorderLayout.CENTER);
		jPanelSaveDxfCross.add(jButtonSaveDxfCross, BorderLayout.EAST);
		jButtonSaveDxfCross.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfCross, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(new JLabel("SIMA共通フォーマットファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
		jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, jTextFieldSaveSim, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// None of the four output folders is checked by checkValid, so all of them may be left
		// empty on OK.
		jPanelSection3.setBorder(new TitledBorder(null, "出力（フォルダが空の場合は出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection3.add(jPanelFileNamePrefix);
		jPanelSection3.add(jCheckBoxFormatNo0);
		jPanelSection3.add(jPanelTextHeightSectionNo);
		jPanelSection3.add(jPanelTextHeightSectionDl);
		jPanelSection3.add(jPanelSaveDxf);
		jPanelSection3.add(jPanelSaveDxfCross);
		jPanelSection3.add(jPanelSaveSim);
		jPanelSection3.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created on every call: when reading, stored values are loaded into
		// it first and then copied into the controls; when writing, the controls are copied into
		// it and it is saved at the end.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file selects DialogInit's default store, which the constructor and OK use; a
			// file from 設定を開く is read by absolute path, with the report from appMediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string equals its field name and ties a stored value to its control; changing a
		// key stops earlier saved values from reaching that control.
		dialogInit.updateIni(jRadioButtonAcquisitionLineDxf, "jRadioButtonAcquisitionLineDxf", isRead);
		dialogInit.updateIni(jRadioButtonAcquisitionLineKml, "jRadioButtonAcquisitionLineKml", isRead);
		dialogInit.updateIni(jRadioButtonAcquisitionLineTmp, "jRadioButtonAcquisitionLineTmp", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		// The combo box uses an overload with an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jCheckBoxDistanceInit, "jCheckBoxDistanceInit", isRead);
		dialogInit.updateIni(jTextFieldDistanceInit, "jTextFieldDistanceInit", isRead);
		dialogInit.updateIni(jCheckBoxDistanceTerm, "jCheckBoxDistanceTerm", isRead);
		dialogInit.updateIni(jTextFieldDistanceTerm, "jTextFieldDistanceTerm", isRead);
		dialogInit.updateIni(jTextFieldCrossPitch, "jTextFieldCrossPitch", isRead);
		dialogInit.updateIni(jTextFieldCrossWidthLeft, "jTextFieldCrossWidthLeft", isRead);
		dialogInit.updateIni(jTextFieldCrossWidthRight, "jTextFieldCrossWidthRight", isRead);
		dialogInit.updateIni(jTextFieldApproximateDistance, "jTextFieldApproximateDistance", isRead);
		dialogInit.updateIni(jTextFieldFileNamePrefix, "jTextFieldFileNamePrefix", isRead);
		dialogInit.updateIni(jCheckBoxFormatNo0, "jCheckBoxFormatNo0", isRead);
		dialogInit.updateIni(jTextFieldTextHeightSectionNo, "jTextFieldTextHeightSectionNo", isRead);
		dialogInit.updateIni(jTextFieldTextHeightSectionDl, "jTextFieldTextHeightSectionDl", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfCross, "jTextFieldSaveDxfCross", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// The save comes only after every control has been copied in, so a written file always
		// holds the full set of keys above.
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
	 * DXFファイル の場合true
	 * @return boolean
	 */
	boolean isAcquisitionLineDxf() {
		return jRadioButtonAcquisitionLineDxf.isSelected();
	}

	/**
	 * KML・KMZファイル の場合true
	 * @return boolean
	 */
	boolean isAcquisitionLineKml() {
		return jRadioButtonAcquisitionLineKml.isSelected();
	}

	/**
	 * 選択されている線 の場合true
	 * @return boolean
	 */
	boolean isAcquisitionLineTmp() {
		return jRadioButtonAcquisitionLineTmp.isSelected();
	}

	/**
	 * 線形のファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * KMLの平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 gives 1 and index 5 gives 6; with nothing selected getSelectedIndex returns -1,
		// which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIFF(標高)ファイル
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 横断の間隔(m)
	 * @return double
	 */
	double getCrossPitch() {
		// Parses on every call without checking; the text is proven positive only once checkValid
		// has passed on OK.
		return StringUtil.parseDouble(jTextFieldCrossPitch.getText());
	}

	/**
	 * 横断の左側の幅(m)
	 * @return double
	 */
	double getCrossWidthLeft() {
		return StringUtil.parseDouble(jTextFieldCrossWidthLeft.getText());
	}

	/**
	 * 横断の右側の幅(m)
	 * @return double
	 */
	double getCrossWidthRight() {
		return StringUtil.parseDouble(jTextFieldCrossWidthRight.getText());
	}

	/**
	 * 縦横断の近似の許容値(m)（0の場合は近似しない）
	 * @return double
	 */
	double getApproximateDistance() {
		// The text may be 0, which checkValid accepts for this field alone among the numeric
		// fields it checks.
		return StringUtil.parseDouble(jTextFieldApproximateDistance.getText());
	}

	/**
	 * 出力ファイル名の先頭
	 * @return String
	 */
	String getFileNamePrefix() {
		return jTextFieldFileNamePrefix.getText();
	}

	/**
	 * 最初の測点を No.0 とする の場合true
	 * @return boolean
	 */
	boolean isFormatNo0() {
		return jCheckBoxFormatNo0.isSelected();
	}

	/**
	 * 測点名の文字の高さ(m)
	 * @return double
	 */
	double getTextHeightSectionNo() {
		// Like the other text-height getter, relies on checkValid having required a positive
		// number before OK closed the dialog.
		return StringUtil.parseDouble(jTextFieldTextHeightSectionNo.getText());
	}

	/**
	 * DLの文字の高さ(m)
	 * @return double
	 */
	double getTextHeightSectionDl() {
		return StringUtil.parseDouble(jTextFieldTextHeightSectionDl.getText());
	}

	/**
	 * 平面・縦断・横断のDXFファイルのフォルダ
	 * @return String
	 */
	String getSaveDxf() {
		// May return an empty string, because the output folders are not validated.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 横断毎のDXFファイルのフォルダ
	 * @return String
	 */
	String getSaveDxfCross() {
		return jTextFieldSaveDxfCross.getText();
	}

	/**
	 * SIMA共通フォーマットファイルのフォルダ
	 * @return String
	 */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/**
	 * KMLファイルのフォルダ
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so each OK press shows one warning. The order is TIFF
		// path, pitch, widths, tolerance, text heights, then the alignment file, even though the
		// alignment file is at the top of the form.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)ファイル(入力)", jTextFieldOpenTif)) {
			return false;
		}
		// The same positivity check covers pitch, both widths and both text heights, so "0" or
		// "-5" in any of them blocks OK.
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の間隔(m)", jTextFieldCrossPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の左側の幅(m)", jTextFieldCrossWidthLeft)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の右側の幅(m)", jTextFieldCrossWidthRight)) {
			return false;
		}
		// checkDouble rather than checkPositiveDouble, so 0 passes here.
		if (!SwingUtil.checkDouble(menuName, "縦横断の近似の許容値(m)（0の場合は近似しない）", jTextFieldApproximateDistance)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "測点名の文字の高さ(m)", jTextFieldTextHeightSectionNo)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DLの文字の高さ(m)", jTextFieldTextHeightSectionDl)) {
			return false;
		}
		// The alignment file is required only for the DXF and KML/KMZ sources; with the
		// selected-line source an empty path passes.
		if (!jRadioButtonAcquisitionLineTmp.isSelected() && !SwingUtil.checkString(menuName, "線形のファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		// The start and end distance fields are never checked here; their getters fall back to 0.0
		// instead.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		// getSize is read when this method runs, so it reflects the size set by pack in the
		// constructor.
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (100, 80), 1000x700, dialog 600x500; the offset (200, 100) moves the
		// point to (300, 180).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The point is clamped to [0, screen - dialog] on each axis. On a 1920-wide screen a
		// 600-wide dialog can start at x 1320 at most; a dialog wider than the screen makes min
		// negative, and max then pins x to 0 so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open; checkValid has already shown the warning.
		if (!checkValid()) {
			return;
		}
		// Written to the default store on every successful OK, so the next construction starts
		// from the accepted values.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, so the caller sees isOK already true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits since opening are discarded; the next construction reloads
		// the last values written by OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was dismissed and nothing is written. Only the chosen file
		// is written; the default store changes only on OK.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading overwrites the controls immediately but does not validate them; validation
			// waits for OK.
			updateIni(true, file);
		}
	}

	/**
	 * 最初の側点までの距離（指定しない・空・数値でない場合は0.0）
	 * @return double
	 */
	double getDistanceInit() {
		// With the box unchecked, the method returns 0.0 whatever the field holds; for example,
		// "15.5" with the box off gives 0.0.
		if (!jCheckBoxDistanceInit.isSelected()) {
			return 0.0;
		}
		String s = jTextFieldDistanceInit.getText();
		// isNumber screens the text before parseDouble sees it, so "abc" or "" gives 0.0, while a
		// checked box with "15.5" gives 15.5.
		if (s == null || s.length() == 0 || !StringUtil.isNumber(s)) {
			return 0.0;
		}
		return StringUtil.parseDouble(s);
	}

	/**
	 * 最後の側点までの距離（指定しない・空・数値でない場合は0.0）
	 * @return double
	 */
	double getDistanceTerm() {
		// With the box unchecked, the method returns 0.0 and never reads the field.
		if (!jCheckBoxDistanceTerm.isSelected()) {
			return 0.0;
		}
		String s = jTextFieldDistanceTerm.getText();
		// Non-numeric or empty text gives 0.0 instead of reaching parseDouble, matching
		// getDistanceInit.
		if (s == null || s.length() == 0 || !StringUtil.isNumber(s)) {
			return 0.0;
		}
		return StringUtil.parseDouble(s);
	}
}
