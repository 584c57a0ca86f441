/*
 * Modal dialog that gathers the settings for building DEM points, either on a mesh over a survey
 * rectangle with given pitches or at TIN vertices, for writing them to a DEM file, a DXF file with
 * elevation labels, or both, and for a set of point checks. The constructor builds the components
 * and then loads the saved settings over their defaults. The owner calls initialize, shows the
 * dialog and reads isOK; the OK button validates every input, saves them as the new defaults and
 * closes. Getters parse the field text on each call, so they are meant to be read after OK passes
 * checkValid.
 */
package ixdefen.main;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DEMファイル保存 の ダイアログ
 */
class DEMMake0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the section name for DialogInit and as the title of
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK press; cleared by initialize and by Cancel.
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
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodMesh = new JRadioButton("メッシュ(測量範囲と間隔を指定)");
	private final JRadioButton jRadioButtonMethodVertex = new JRadioButton("TINの頂点");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSurveyMinX = new JTextField();
	private final JPanel jPanelSurveyMinX = new JPanel();
	private final JTextField jTextFieldSurveyMinY = new JTextField();
	private final JPanel jPanelSurveyMinY = new JPanel();
	private final JTextField jTextFieldSurveyMaxX = new JTextField();
	private final JPanel jPanelSurveyMaxX = new JPanel();
	private final JTextField jTextFieldSurveyMaxY = new JTextField();
	private final JPanel jPanelSurveyMaxY = new JPanel();
	private final JTextField jTextFieldSurveyPitchX = new JTextField();
	private final JPanel jPanelSurveyPitchX = new JPanel();
	private final JTextField jTextFieldSurveyPitchY = new JTextField();
	private final JPanel jPanelSurveyPitchY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxFileDem = new JCheckBox("DEMファイルを保存する");
	private final JCheckBox jCheckBoxDemSurvey = new JCheckBox("X(北), Y の順で書く");
	private final JTextField jTextFieldFileDem = new JTextField();
	private final JButton jButtonFileDem = new JButton("選択...");
	private final JPanel jPanelFileDem = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxFileDxf = new JCheckBox("DXFファイルを保存する");
	private final JTextField jTextFieldFileDxf = new JTextField();
	private final JButton jButtonFileDxf = new JButton("選択...");
	private final JPanel jPanelFileDxf = new JPanel();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldTextLayer = new JTextField();
	private final JPanel jPanelTextLayer = new JPanel();
	private final JTextField jTextFieldTextColor = new JTextField();
	private final JPanel jPanelTextColor = new JPanel();
	private final JTextField jTextFieldTextShiftX = new JTextField();
	private final JPanel jPanelTextShiftX = new JPanel();
	private final JTextField jTextFieldTextShiftY = new JTextField();
	private final JPanel jPanelTextShiftY = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxSameAlti = new JCheckBox("まわりの8点と同じ標高値");
	private final JCheckBox jCheckBoxHighAlti = new JCheckBox("まわりの点との高度差");
	private final JTextField jTextFieldAltiDiff = new JTextField();
	private final JPanel jPanelAltiDiff = new JPanel();
	private final JCheckBox jCheckBoxMinusAlti0 = new JCheckBox("標高値が0.0か負値");
	private final JCheckBox jCheckBoxMinusAlti1 = new JCheckBox("標高値が負値");
	private final JCheckBox jCheckBoxCheckList = new JCheckBox("全点をチェック済みリストに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMMake0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run before updateIni: it writes the default texts and selections, and
		// reading the saved settings afterwards lets stored values replace them. pack comes last
		// so sizes fit the loaded text. An exception from jbInit is only printed, and construction
		// continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// A modal dialog makes setVisible(true) block until dispose is called, which is why a
		// caller can read isOK straight after showing it.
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
				DialogHelp.processHelp("DEMMake0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal columns: method, survey range and DEM options on the left, DXF and check
		// options on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		jPanelMethod.setLayout(new GridLayout(1, 0, 0, 0));
		// The ButtonGroup keeps the two methods mutually exclusive; mesh is preselected and stays
		// so unless a saved value says otherwise.
		buttonGroupMethod.add(jRadioButtonMethodMesh);
		jPanelMethod.add(jRadioButtonMethodMesh);
		jRadioButtonMethodMesh.setSelected(true);
		buttonGroupMethod.add(jRadioButtonMethodVertex);
		jPanelMethod.add(jRadioButtonMethodVertex);
		jPanelSection0.setBorder(new TitledBorder(null, "方式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelMethod);
		jPanelColumn0.add(jPanelSection0);
		jPanelSurveyMinX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinX.add(new JLabel("左下 X "), BorderLayout.WEST);
		jPanelSurveyMinX.add(jTextFieldSurveyMinX, BorderLayout.CENTER);
		jTextFieldSurveyMinX.setText("0.0");
		jPanelSurveyMinY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinY.add(new JLabel("左下 Y "), BorderLayout.WEST);
		jPanelSurveyMinY.add(jTextFieldSurveyMinY, BorderLayout.CENTER);
		jTextFieldSurveyMinY.setText("0.0");
		jPanelSurveyMaxX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxX.add(new JLabel("右上 X "), BorderLayout.WEST);
		jPanelSurveyMaxX.add(jTextFieldSurveyMaxX, BorderLayout.CENTER);
		jTextFieldSurveyMaxX.setText("100.0");
		jPanelSurveyMaxY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxY.add(new JLabel("右上 Y "), BorderLayout.WEST);
		jPanelSurveyMaxY.add(jTextFieldSurveyMaxY, BorderLayout.CENTER);
		jTextFieldSurveyMaxY.setText("100.0");
		jPanelSurveyPitchX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchX.add(new JLabel("X 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchX.add(jTextFieldSurveyPitchX, BorderLayout.CENTER);
		jTextFieldSurveyPitchX.setText("10.0");
		jPanelSurveyPitchY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchY.add(new JLabel("Y 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchY.add(jTextFieldSurveyPitchY, BorderLayout.CENTER);
		jTextFieldSurveyPitchY.setText("10.0");
		jPanelSection1.setBorder(new TitledBorder(null, "測量範囲 (X は北方向)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each section's GridLayout row count equals the number of children added to it (6 here,
		// 3, 7 and 6 below); adding a field means raising the count as well, or GridLayout spreads
		// the children over another column.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelSurveyMinX);
		jPanelSection1.add(jPanelSurveyMinY);
		jPanelSection1.add(jPanelSurveyMaxX);
		jPanelSection1.add(jPanelSurveyMaxY);
		jPanelSection1.add(jPanelSurveyPitchX);
		jPanelSection1.add(jPanelSurveyPitchY);
		jPanelColumn0.add(jPanelSection1);
		jCheckBoxFileDem.setSelected(true);
		jCheckBoxDemSurvey.setSelected(true);
		jPanelFileDem.setLayout(new BorderLayout(0, 0));
		jPanelFileDem.add(new JLabel("DEMファイル "), BorderLayout.WEST);
		jPanelFileDem.add(jTextFieldFileDem, BorderLayout.CENTER);
		jPanelFileDem.add(jButtonFileDem, BorderLayout.EAST);
		jButtonFileDem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is handed the text field itself, and getFileDem later returns
				// whatever that field holds, typed or chosen.
				DialogSave.selectSaveAny(true, jTextFieldFileDem, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "DEMファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxFileDem);
		jPanelSection2.add(jCheckBoxDemSurvey);
		jPanelSection2.add(jPanelFileDem);
		jPanelColumn0.add(jPanelSection2);
		jPanelFileDxf.setLayout(new BorderLayout(0, 0));
		jPanelFileDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelFileDxf.add(jTextFieldFileDxf, BorderLayout.CENTER);
		jPanelFileDxf.add(jButtonFileDxf, BorderLayout.EAST);
		jButtonFileDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldFileDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("標高文字の高さ(0 で書かない) "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		jTextFieldTextHeight.setText("1.0");
		jPanelTextLayer.setLayout(new BorderLayout(0, 0));
		jPanelTextLayer.add(new JLabel("標高文字のレイヤ "), BorderLayout.WEST);
		jPanelTextLayer.add(jTextFieldTextLayer, BorderLayout.CENTER);
		jTextFieldTextLayer.setText("TEXT");
		jPanelTextColor.setLayout(new BorderLayout(0, 0));
		jPanelTextColor.add(new JLabel("標高文字の色番号 "), BorderLayout.WEST);
		jPanelTextColor.add(jTextFieldTextColor, BorderLayout.CENTER);
		jTextFieldTextColor.setText("7");
		jPanelTextShiftX.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftX.add(new JLabel("標高文字のずれ(東) "), BorderLayout.WEST);
		jPanelTextShiftX.add(jTextFieldTextShiftX, BorderLayout.CENTER);
		jTextFieldTextShiftX.setText("0.5");
		jPanelTextShiftY.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftY.add(new JLabel("標高文字のずれ(北) "), BorderLayout.WEST);
		jPanelTextShiftY.add(jTextFieldTextShiftY, BorderLayout.CENTER);
		jTextFieldTextShiftY.setText("0.5");
		jPanelSection3.setBorder(new TitledBorder(null, "DXFファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection3.add(jCheckBoxFileDxf);
		jPanelSection3.add(jPanelFileDxf);
		jPanelSection3.add(jPanelTextHeight);
		jPanelSection3.add(jPanelTextLayer);
		jPanelSection3.add(jPanelTextColor);
		jPanelSection3.add(jPanelTextShiftX);
		jPanelSection3.add(jPanelTextShiftY);
		jPanelColumn1.add(jPanelSection3);
		jPanelAltiDiff.setLayout(new BorderLayout(0, 0));
		jPanelAltiDiff.add(new JLabel("高度差(m) "), BorderLayout.WEST);
		jPanelAltiDiff.add(jTextFieldAltiDiff, BorderLayout.CENTER);
		jTextFieldAltiDiff.setText("1.0");
		jPanelSection4.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection4.add(jCheckBoxSameAlti);
		jPanelSection4.add(jCheckBoxHighAlti);
		jPanelSection4.add(jPanelAltiDiff);
		jPanelSection4.add(jCheckBoxMinusAlti0);
		jPanelSection4.add(jCheckBoxMinusAlti1);
		jPanelSection4.add(jCheckBoxCheckList);
		jPanelColumn1.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on each call, keyed by menuName; a null file means the
		// default settings store, otherwise the given file is used and problems go to the land
		// report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the component's field name, so renaming a key loses its stored value.
		// Reading loads the file before this pass and writing saves after it, which lets one list
		// serve both directions; a new component must be added here to be kept.
		dialogInit.updateIni(jRadioButtonMethodMesh, "jRadioButtonMethodMesh", isRead);
		dialogInit.updateIni(jRadioButtonMethodVertex, "jRadioButtonMethodVertex", isRead);
		dialogInit.updateIni(jTextFieldSurveyMinX, "jTextFieldSurveyMinX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMinY, "jTextFieldSurveyMinY", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxX, "jTextFieldSurveyMaxX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxY, "jTextFieldSurveyMaxY", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchX, "jTextFieldSurveyPitchX", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchY, "jTextFieldSurveyPitchY", isRead);
		dialogInit.updateIni(jCheckBoxFileDem, "jCheckBoxFileDem", isRead);
		dialogInit.updateIni(jCheckBoxDemSurvey, "jCheckBoxDemSurvey", isRead);
		dialogInit.updateIni(jTextFieldFileDem, "jTextFieldFileDem", isRead);
		dialogInit.updateIni(jCheckBoxFileDxf, "jCheckBoxFileDxf", isRead);
		dialogInit.updateIni(jTextFieldFileDxf, "jTextFieldFileDxf", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldTextLayer, "jTextFieldTextLayer", isRead);
		dialogInit.updateIni(jTextFieldTextColor, "jTextFieldTextColor", isRead);
		dialogInit.updateIni(jTextFieldTextShiftX, "jTextFieldTextShiftX", isRead);
		dialogInit.updateIni(jTextFieldTextShiftY, "jTextFieldTextShiftY", isRead);
		dialogInit.updateIni(jCheckBoxSameAlti, "jCheckBoxSameAlti", isRead);
		dialogInit.updateIni(jCheckBoxHighAlti, "jCheckBoxHighAlti", isRead);
		dialogInit.updateIni(jTextFieldAltiDiff, "jTextFieldAltiDiff", isRead);
		dialogInit.updateIni(jCheckBoxMinusAlti0, "jCheckBoxMinusAlti0", isRead);
		dialogInit.updateIni(jCheckBoxMinusAlti1, "jCheckBoxMinusAlti1", isRead);
		dialogInit.updateIni(jCheckBoxCheckList, "jCheckBoxCheckList", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Only the OK flag is reset; field contents keep their last values between showings.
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
	 * メッシュ(測量範囲と間隔を指定) の場合true
	 * @return boolean
	 */
	boolean isMethodMesh() {
		// The two radio buttons share a group, so at most one of isMethodMesh and isMethodVertex
		// is true, and mesh starts selected.
		return jRadioButtonMethodMesh.isSelected();
	}

	/**
	 * TINの頂点 の場合true
	 * @return boolean
	 */
	boolean isMethodVertex() {
		return jRadioButtonMethodVertex.isSelected();
	}

	/**
	 * 左下 X
	 * @return double
	 */
	double getSurveyMinX() {
		// Parsed from the current text on every call; the format has been confirmed only once
		// checkValid has passed, so before OK the text may be anything typed.
		return StringUtil.parseDouble(jTextFieldSurveyMinX.getText());
	}

	/**
	 * 左下 Y
	 * @return double
	 */
	double getSurveyMinY() {
		return StringUtil.parseDouble(jTextFieldSurveyMinY.getText());
	}

	/**
	 * 右上 X
	 * @return double
	 */
	double getSurveyMaxX() {
		return StringUtil.parseDouble(jTextFieldSurveyMaxX.getText());
	}

	/**
	 * 右上 Y
	 * @return double
	 */
	double getSurveyMaxY() {
		return StringUtil.parseDouble(jTextFieldSurveyMaxY.getText());
	}

	/**
	 * X 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchX() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchX.getText());
	}

	/**
	 * Y 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchY() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchY.getText());
	}

	/**
	 * DEMファイルを保存する の場合true
	 * @return boolean
	 */
	boolean isFileDem() {
		return jCheckBoxFileDem.isSelected();
	}

	/**
	 * X(北), Y の順で書く の場合true
	 * @return boolean
	 */
	boolean isDemSurvey() {
		return jCheckBoxDemSurvey.isSelected();
	}

	/**
	 * DEMファイル
	 * @return String
	 */
	String getFileDem() {
		// Returns the raw field text; checkValid requires it only while DEM output is ticked.
		return jTextFieldFileDem.getText();
	}

	/**
	 * DXFファイルを保存する の場合true
	 * @return boolean
	 */
	boolean isFileDxf() {
		return jCheckBoxFileDxf.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getFileDxf() {
		return jTextFieldFileDxf.getText();
	}

	/**
	 * 標高文字の高さ(0 で書かない)
	 * @return double
	 */
	double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 標高文字のレイヤ
	 * @return String
	 */
	String getTextLayer() {
		return jTextFieldTextLayer.getText();
	}

	/**
	 * 標高文字の色番号
	 * @return int
	 */
	int getTextColor() {
		// Read as an int, in line with the integer check in checkValid.
		return StringUtil.parseInt(jTextFieldTextColor.getText());
	}

	/**
	 * 標高文字のずれ(東)
	 * @return double
	 */
	double getTextShiftX() {
		return StringUtil.parseDouble(jTextFieldTextShiftX.getText());
	}

	/**
	 * 標高文字のずれ(北)
	 * @return double
	 */
	double getTextShiftY() {
		return StringUtil.parseDouble(jTextFieldTextShiftY.getText());
	}

	/**
	 * まわりの8点と同じ標高値 の場合true
	 * @return boolean
	 */
	boolean isSameAlti() {
		return jCheckBoxSameAlti.isSelected();
	}

	/**
	 * まわりの点との高度差 の場合true
	 * @return boolean
	 */
	boolean isHighAlti() {
		return jCheckBoxHighAlti.isSelected();
	}

	/**
	 * 高度差(m)
	 * @return double
	 */
	double getAltiDiff() {
		return StringUtil.parseDouble(jTextFieldAltiDiff.getText());
	}

	/**
	 * 標高値が0.0か負値 の場合true
	 * @return boolean
	 */
	boolean isMinusAlti0() {
		return jCheckBoxMinusAlti0.isSelected();
	}

	/**
	 * 標高値が負値 の場合true
	 * @return boolean
	 */
	boolean isMinusAlti1() {
		return jCheckBoxMinusAlti1.isSelected();
	}

	/**
	 * 全点をチェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isCheckList() {
		return jCheckBoxCheckList.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first invalid field, so each OK press shows one warning at most, and
		// the order here decides which field is reported first.
		if (!SwingUtil.checkDouble(menuName, "左下 X", jTextFieldSurveyMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左下 Y", jTextFieldSurveyMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右上 X", jTextFieldSurveyMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右上 Y", jTextFieldSurveyMaxY)) {
			return false;
		}
		// Both pitches and the height difference must be positive, while the corners and label
		// offsets accept any number, including negatives.
		if (!SwingUtil.checkPositiveDouble(menuName, "X 方向の間隔(m)", jTextFieldSurveyPitchX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "Y 方向の間隔(m)", jTextFieldSurveyPitchY)) {
			return false;
		}
		// Text height is checked only as a number, so 0 passes, which the label uses to mean no
		// elevation text.
		if (!SwingUtil.checkDouble(menuName, "標高文字の高さ(0 で書かない)", jTextFieldTextHeight)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "標高文字の色番号", jTextFieldTextColor, true)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高文字のずれ(東)", jTextFieldTextShiftX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高文字のずれ(北)", jTextFieldTextShiftY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "高度差(m)", jTextFieldAltiDiff)) {
			return false;
		}
		// A file name is required only for an output whose checkbox is ticked, and the final check
		// demands at least one of the two outputs.
		if (jCheckBoxFileDem.isSelected() && !SwingUtil.checkString(menuName, "DEMファイル", jTextFieldFileDem)) {
			return false;
		}
		if (jCheckBoxFileDxf.isSelected() && !SwingUtil.checkString(menuName, "DXFファイル", jTextFieldFileDxf)) {
			return false;
		}
		if (!jCheckBoxFileDem.isSelected() && !jCheckBoxFileDxf.isSelected()) {
			appMediator.showWarningDialog(menuName, "保存するファイルが指定されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps it into the screen; the dialog must
		// already be sized, so it is packed first. Example: parent at (100, 50) sized 800x600,
		// dialog 400x300, screen 1920x1080: the offset (200, 150) gives (300, 200), within limits.
		// A parent at (1700, 0) gives x = 1900, clamped to 1920 - 400 = 1520. Math.max is applied
		// last, so a dialog larger than the screen is pinned at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Valid settings are saved as the defaults before closing, so the next construction or
		// updateIni(true, null) starts from them; isOK is set before dispose so the blocked
		// setVisible returns with it already true.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, but the edited values stay in the fields for the next showing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips the write; the dialog stays open and isOK is untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the fields without validating them; checkValid still runs
		// when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
