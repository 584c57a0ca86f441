/*
 * Collects the settings for converting XML files from an input folder into TIN files in an output
 * folder, and keeps them in step with stored settings through DialogInit. The constructor builds
 * the controls with their defaults in jbInit, then overwrites them from stored settings, then
 * packs the window. The dialog is modal: the caller shows it, is blocked until it closes, then
 * reads isOK and, when it is true, the typed getters, which read the live controls on every call.
 * OK validates, writes the current values to the default settings and disposes; Cancel disposes
 * without saving; the two settings buttons read or write a file the user picks.
 */
package ixdefen.main.fgd;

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
 * XMLをTINファイル(XY)へ変換 の ダイアログ
 */
class FGDDem2XyTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title prefix, as the key given to DialogInit, and as the first argument
	 * to the validation checks and the settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed only to DialogInit, alongside menuName, whenever settings are read or written.
	 */
	private String classNameAction;
	/**
	 * Supplies the frame that parents the path choosers and the report passed when settings are
	 * read from or written to an explicit file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only after OK has passed validation; Cancel and initialize clear it. Closing
	 * the window from its frame touches neither, so the earlier value stays.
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
	private final JTextField jTextFieldInputFolder = new JTextField(30);
	private final JButton jButtonInputFolder = new JButton("選択...");
	private final JPanel jPanelInputFolder = new JPanel();
	private final JTextField jTextFieldOutputFolder = new JTextField(30);
	private final JButton jButtonOutputFolder = new JButton("選択...");
	private final JPanel jPanelOutputFolder = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit; getCoordNumber turns its
	 * zero-based index into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JCheckBox jCheckBoxTransformToTokyo97 = new JCheckBox("日本測地系に変換する");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
	private final JPanel jPanelSheetClip = new JPanel();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton("図郭線で三角形を分割する");
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton("三角形の重心で図郭を決める");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupEdgeLengthMode = new ButtonGroup();
	private final JPanel jPanelEdgeLengthMode = new JPanel();
	private final JRadioButton jRadioButtonEdgeLength0 = new JRadioButton("メッシュの対角線程度");
	private final JRadioButton jRadioButtonEdgeLength1 = new JRadioButton("指定する");
	/**
	 * Starts at 10.0 and must pass the positive-double check on OK even when the diagonal mode,
	 * not the given length, is chosen.
	 */
	private final JTextField jTextFieldEdgeLength = new JTextField(10);
	private final JPanel jPanelEdgeLength = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("テキスト(.txt)");
	private final JRadioButton jRadioButtonFormatWrl = new JRadioButton("VRML(.wrl)");
	private final JRadioButton jRadioButtonFormatDxf = new JRadioButton("DXF(.dxf)");
	private final JRadioButton jRadioButtonFormatObj = new JRadioButton("OBJ(.obj)");
	private final JCheckBox jCheckBoxTxtCounter = new JCheckBox("上空からみて反時計回り");
	private final JCheckBox jCheckBoxWrlRotate = new JCheckBox("VRMLの座標軸を回転する");
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JCheckBox jCheckBoxSection = new JCheckBox("断面のシェープファイルを出力する");
	/**
	 * Starts at 4 and must pass the positive-integer check on OK even when the section checkbox is
	 * off.
	 */
	private final JTextField jTextFieldSection = new JTextField(10);
	private final JPanel jPanelSection = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	FGDDem2XyTinDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If building the controls throws, the trace is printed and construction goes on, so the
		// dialog can open with only the controls built before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace the defaults set there; a null file reads the
		// default settings, otherwise the given file is read.
		updateIni(true, file);
		// Sizes the window only after the controls hold their loaded text, so long restored paths
		// widen it.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it or the
		// window is closed.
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
				DialogHelp.processHelp("FGDDem2XyTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections are stacked top to bottom in the order they are added below: folders,
		// coordinates and sheets, triangles, format, check outputs.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputFolder.setLayout(new BorderLayout(0, 0));
		jPanelInputFolder.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolder.add(jTextFieldInputFolder, BorderLayout.CENTER);
		jPanelInputFolder.add(jButtonInputFolder, BorderLayout.EAST);
		jButtonInputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldInputFolder, appMediator.getLandFrame());
			}
		});
		jPanelOutputFolder.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolder.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelOutputFolder.add(jTextFieldOutputFolder, BorderLayout.CENTER);
		jPanelOutputFolder.add(jButtonOutputFolder, BorderLayout.EAST);
		jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldOutputFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// With a non-zero row count GridLayout ignores the column count and derives columns from
		// the number of components, so a third component here would open a second column instead
		// of a new row; keep each section's row count equal to its adds.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolder);
		jPanelSection0.add(jPanelOutputFolder);
		jPanelCenter.add(jPanelSection0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		// Zero columns with one row lets GridLayout size the row to its contents: the label plus
		// four buttons give five equal cells.
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル(図郭)"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the level getMapLevel reports until stored settings select another button.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		jPanelSheetClip.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSheetClip.add(new JLabel("図郭"));
		buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jPanelSheetClip.add(jRadioButtonSheetClipTrue);
		// Splitting triangles at the sheet lines is the default; the two clip buttons share a
		// group, so at most one is selected.
		jRadioButtonSheetClipTrue.setSelected(true);
		buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSection1.setBorder(new TitledBorder(null, "座標と図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelCoordNumber);
		jPanelSection1.add(jCheckBoxTransformToTokyo97);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelSheetClip);
		jPanelCenter.add(jPanelSection1);
		jPanelEdgeLengthMode.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelEdgeLengthMode.add(new JLabel("辺の最大長"));
		buttonGroupEdgeLengthMode.add(jRadioButtonEdgeLength0);
		jPanelEdgeLengthMode.add(jRadioButtonEdgeLength0);
		// The diagonal mode is the default; the length field stays editable and validated in
		// either mode.
		jRadioButtonEdgeLength0.setSelected(true);
		buttonGroupEdgeLengthMode.add(jRadioButtonEdgeLength1);
		jPanelEdgeLengthMode.add(jRadioButtonEdgeLength1);
		jPanelEdgeLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeLength.add(new JLabel("辺の最大長(m) "), BorderLayout.WEST);
		jPanelEdgeLength.add(jTextFieldEdgeLength, BorderLayout.CENTER);
		jTextFieldEdgeLength.setText("10.0");
		jPanelSection2.setBorder(new TitledBorder(null, "三角形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelEdgeLengthMode);
		jPanelSection2.add(jPanelEdgeLength);
		jPanelCenter.add(jPanelSection2);
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		// Text output is the default format.
		jRadioButtonFormatTxt.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatWrl);
		jPanelFormat.add(jRadioButtonFormatWrl);
		buttonGroupFormat.add(jRadioButtonFormatDxf);
		jPanelFormat.add(jRadioButtonFormatDxf);
		buttonGroupFormat.add(jRadioButtonFormatObj);
		jPanelFormat.add(jRadioButtonFormatObj);
		// Both checkboxes start on and are not tied to the format buttons; their getters report
		// them whatever format is chosen.
		jCheckBoxTxtCounter.setSelected(true);
		jCheckBoxWrlRotate.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "TINファイルの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelFormat);
		jPanelSection3.add(jCheckBoxTxtCounter);
		jPanelSection3.add(jCheckBoxWrlRotate);
		jPanelCenter.add(jPanelSection3);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("図郭のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("図郭のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection.setLayout(new BorderLayout(0, 0));
		jPanelSection.add(new JLabel("図郭ごとの断面の数 "), BorderLayout.WEST);
		jPanelSection.add(jTextFieldSection, BorderLayout.CENTER);
		jTextFieldSection.setText("4");
		jPanelSection4.setBorder(new TitledBorder(null, "確認用の出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection4.add(jPanelSaveDxf);
		jPanelSection4.add(jPanelSaveKml);
		jPanelSection4.add(jCheckBoxSection);
		jPanelSection4.add(jPanelSection);
		jPanelCenter.add(jPanelSection4);
		// The sections go in the centre and the button row in the south, so extra height from pack
		// falls to the sections.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit, keyed by menuName and classNameAction, is built on every call.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The source is loaded before any control is touched, so the calls below copy loaded
		// values into the controls.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One list serves both directions, each control paired with a fixed key string; a control
		// added to the dialog but left out of this list is neither restored nor saved.
		dialogInit.updateIni(jTextFieldInputFolder, "jTextFieldInputFolder", isRead);
		dialogInit.updateIni(jTextFieldOutputFolder, "jTextFieldOutputFolder", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxTransformToTokyo97, "jCheckBoxTransformToTokyo97", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipTrue, "jRadioButtonSheetClipTrue", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipFalse, "jRadioButtonSheetClipFalse", isRead);
		dialogInit.updateIni(jRadioButtonEdgeLength0, "jRadioButtonEdgeLength0", isRead);
		dialogInit.updateIni(jRadioButtonEdgeLength1, "jRadioButtonEdgeLength1", isRead);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatWrl, "jRadioButtonFormatWrl", isRead);
		dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", isRead);
		dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", isRead);
		dialogInit.updateIni(jCheckBoxTxtCounter, "jCheckBoxTxtCounter", isRead);
		dialogInit.updateIni(jCheckBoxWrlRotate, "jCheckBoxWrlRotate", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jCheckBoxSection, "jCheckBoxSection", isRead);
		dialogInit.updateIni(jTextFieldSection, "jTextFieldSection", isRead);
		// Writing happens only after every control has been copied out, to the default settings
		// when file is null and otherwise to the chosen path.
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
		// Call before showing a reused dialog again: only the OK and Cancel buttons change isOK,
		// so a close from the window frame would otherwise leave an earlier OK standing.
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
	 * 入力フォルダ
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldInputFolder.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getOutputFolderName() {
		return jTextFieldOutputFolder.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Index 0 gives system 1 and index 8 gives 9; with no selection getSelectedIndex returns
		// -1, so the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 日本測地系に変換する の場合true
	 * @return boolean
	 */
	boolean isTransformToTokyo97() {
		return jCheckBoxTransformToTokyo97.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Buttons are tested in ascending order; any state where none of the first three is
		// selected, including none at all, yields 5000.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		return 5000;
	}

	/**
	 * 図郭線で三角形を分割する の場合true
	 * @return boolean
	 */
	boolean isSheetClipTrue() {
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * 三角形の重心で図郭を決める の場合true
	 * @return boolean
	 */
	boolean isSheetClipFalse() {
		return jRadioButtonSheetClipFalse.isSelected();
	}

	/**
	 * メッシュの対角線程度 の場合true
	 * @return boolean
	 */
	boolean isEdgeLength0() {
		return jRadioButtonEdgeLength0.isSelected();
	}

	/**
	 * 指定する の場合true
	 * @return boolean
	 */
	boolean isEdgeLength1() {
		return jRadioButtonEdgeLength1.isSelected();
	}

	/**
	 * 辺の最大長(m)
	 * @return double
	 */
	double getEdgeLength() {
		// Parsed afresh on each call; OK only closes once checkValid has passed this text through
		// SwingUtil.checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}

	/**
	 * テキスト(.txt) の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * VRML(.wrl) の場合true
	 * @return boolean
	 */
	boolean isFormatWrl() {
		return jRadioButtonFormatWrl.isSelected();
	}

	/**
	 * DXF(.dxf) の場合true
	 * @return boolean
	 */
	boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}

	/**
	 * OBJ(.obj) の場合true
	 * @return boolean
	 */
	boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}

	/**
	 * 上空からみて反時計回り の場合true
	 * @return boolean
	 */
	boolean isTxtCounter() {
		return jCheckBoxTxtCounter.isSelected();
	}

	/**
	 * VRMLの座標軸を回転する の場合true
	 * @return boolean
	 */
	boolean isWrlRotate() {
		return jCheckBoxWrlRotate.isSelected();
	}

	/**
	 * 図郭のDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 図郭のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 断面のシェープファイルを出力する の場合true
	 * @return boolean
	 */
	boolean isSection() {
		return jCheckBoxSection.isSelected();
	}

	/**
	 * 図郭ごとの断面の数
	 * @return int
	 */
	int getSection() {
		// Parsed afresh on each call; OK only closes once checkValid has passed this text through
		// SwingUtil.checkPositiveInt.
		return StringUtil.parseInt(jTextFieldSection.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so the user meets one warning at a time, in this
		// order: input folder, output folder, edge length, section count. The DXF and KML paths
		// are not checked, so they may be left empty.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInputFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldOutputFolder)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "辺の最大長(m)", jTextFieldEdgeLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "図郭ごとの断面の数", jTextFieldSection, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize reflects the packed size only after pack has run; parent is used directly, so it
		// must not be null.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent: a parent at (100, 50) sized 800×600 and a 400×300 dialog move by
		// (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen: on a 1024-wide screen x is capped at 624; if the
		// dialog is wider than the screen the cap is negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged, after SwingUtil has shown its
		// warning.
		if (!checkValid()) {
			return;
		}
		// Only validated values reach the default settings, which the next construction reads.
		updateIni(false, null);
		// Set before dispose so the caller, resumed when the modal dialog closes, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the default settings, so the next construction starts from the
		// values saved by the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// No validation runs here, so whatever the fields hold is written to the chosen file; a
		// null return writes nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the current ones without validation, which happens only on OK; a
		// null return leaves the controls as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
