/*
 * Modal dialog that collects the settings for converting shapefiles into XML: the input folder,
 * the coordinate system number, whether to build a line network, the shape-to-feature CSV, the
 * theme-attribute CSV, the template XML, the geometry and drawing schemas, and the output
 * settings. For output it offers a choice between one file per feature in a folder and a single
 * XML file. The constructor builds three titled sections, loads the stored settings and packs. A
 * caller calls initialize, shows the dialog, then reads isOK and the getters. OK validates the
 * fields, including whichever output target the chosen style needs, saves them to the default ini
 * and closes.
 */
package ixdefen.main.jpgis;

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
 * シェープファイルからXMLへ変換 の ダイアログ (シェープと地物の対応表、主題属性、テンプレートとスキーマに従ってシェープファイルをXMLにする)
 */
class JPGISConvertShp2XmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after checkValid passes on OK. It is cleared by initialize and by Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * The input section. Sections 1 and 2 hold the conversion files and the output settings.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolderInputShp = new JTextField();
	private final JButton jButtonFolderInputShp = new JButton("選択...");
	private final JPanel jPanelFolderInputShp = new JPanel();
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	/**
	 * Its state is stored in the ini and is reported by isTopology.
	 */
	private final JCheckBox jCheckBoxTopology = new JCheckBox("線のネットワーク(位相)を作る");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldShapeFeatureCsv = new JTextField();
	private final JButton jButtonShapeFeatureCsv = new JButton("選択...");
	private final JPanel jPanelShapeFeatureCsv = new JPanel();
	private final JTextField jTextFieldThemeValueCsv = new JTextField();
	private final JButton jButtonThemeValueCsv = new JButton("選択...");
	private final JPanel jPanelThemeValueCsv = new JPanel();
	private final JTextField jTextFieldTemplateXml = new JTextField();
	private final JButton jButtonTemplateXml = new JButton("選択...");
	private final JPanel jPanelTemplateXml = new JPanel();
	private final JTextField jTextFieldSchemaGeom = new JTextField();
	private final JButton jButtonSchemaGeom = new JButton("選択...");
	private final JPanel jPanelSchemaGeom = new JPanel();
	private final JTextField jTextFieldSchemaPort = new JTextField();
	private final JButton jButtonSchemaPort = new JButton("選択...");
	private final JPanel jPanelSchemaPort = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Groups the two file-style buttons so that selecting one deselects the other. isFileStyleEach
	 * and isFileStyleOne therefore cannot both be true through user clicks.
	 */
	private final ButtonGroup buttonGroupFileStyle = new ButtonGroup();
	private final JPanel jPanelFileStyle = new JPanel();
	private final JRadioButton jRadioButtonFileStyleEach = new JRadioButton("地物ごとのXMLファイルをフォルダに保存");
	private final JRadioButton jRadioButtonFileStyleOne = new JRadioButton("1つのXMLファイルに保存");
	private final JTextField jTextFieldFolderOutputXml = new JTextField();
	private final JButton jButtonFolderOutputXml = new JButton("選択...");
	private final JPanel jPanelFolderOutputXml = new JPanel();
	/**
	 * Used only for single-file output. The output folder field serves the per-feature style.
	 */
	private final JTextField jTextFieldXmlFileName = new JTextField();
	private final JButton jButtonXmlFileName = new JButton("選択...");
	private final JPanel jPanelXmlFileName = new JPanel();
	private final JTextField jTextFieldBeginID = new JTextField();
	private final JPanel jPanelBeginID = new JPanel();
	private final JTextField jTextFieldIdDigit = new JTextField();
	private final JPanel jPanelIdDigit = new JPanel();
	private final JTextField jTextFieldFileSize = new JTextField();
	private final JPanel jPanelFileSize = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISConvertShp2XmlDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the layout is only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading before pack lets text fields, whose preferred width follows their text, size
		// themselves to the loaded paths.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("JPGISConvertShp2XmlDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three sections are stacked vertically in the order they are added.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderInputShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderInputShp.add(jTextFieldFolderInputShp, BorderLayout.CENTER);
		jPanelFolderInputShp.add(jButtonFolderInputShp, BorderLayout.EAST);
		jButtonFolderInputShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldFolderInputShp, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the folder, the coordinate system and the topology checkbox. The row count
		// must follow the number of children.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderInputShp);
		jPanelSection0.add(jPanelSystemNumber);
		jPanelSection0.add(jCheckBoxTopology);
		jPanelCenter.add(jPanelSection0);
		jPanelShapeFeatureCsv.setLayout(new BorderLayout(0, 0));
		jPanelShapeFeatureCsv.add(new JLabel("シェープファイルと地物の対応表CSV "), BorderLayout.WEST);
		jPanelShapeFeatureCsv.add(jTextFieldShapeFeatureCsv, BorderLayout.CENTER);
		jPanelShapeFeatureCsv.add(jButtonShapeFeatureCsv, BorderLayout.EAST);
		jButtonShapeFeatureCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldShapeFeatureCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelThemeValueCsv.setLayout(new BorderLayout(0, 0));
		jPanelThemeValueCsv.add(new JLabel("主題属性の設定CSV "), BorderLayout.WEST);
		jPanelThemeValueCsv.add(jTextFieldThemeValueCsv, BorderLayout.CENTER);
		jPanelThemeValueCsv.add(jButtonThemeValueCsv, BorderLayout.EAST);
		jButtonThemeValueCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldThemeValueCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelTemplateXml.setLayout(new BorderLayout(0, 0));
		jPanelTemplateXml.add(new JLabel("テンプレートのXMLファイル "), BorderLayout.WEST);
		jPanelTemplateXml.add(jTextFieldTemplateXml, BorderLayout.CENTER);
		jPanelTemplateXml.add(jButtonTemplateXml, BorderLayout.EAST);
		jButtonTemplateXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldTemplateXml, appMediator.getLandFrame());
			}
		});
		jPanelSchemaGeom.setLayout(new BorderLayout(0, 0));
		jPanelSchemaGeom.add(new JLabel("図形のスキーマ(XSD) "), BorderLayout.WEST);
		jPanelSchemaGeom.add(jTextFieldSchemaGeom, BorderLayout.CENTER);
		jPanelSchemaGeom.add(jButtonSchemaGeom, BorderLayout.EAST);
		jButtonSchemaGeom.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldSchemaGeom, appMediator.getLandFrame());
			}
		});
		jPanelSchemaPort.setLayout(new BorderLayout(0, 0));
		jPanelSchemaPort.add(new JLabel("描画のスキーマ(XSD、省略可) "), BorderLayout.WEST);
		jPanelSchemaPort.add(jTextFieldSchemaPort, BorderLayout.CENTER);
		jPanelSchemaPort.add(jButtonSchemaPort, BorderLayout.EAST);
		jButtonSchemaPort.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldSchemaPort, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "変換の設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each file selector added below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelShapeFeatureCsv);
		jPanelSection1.add(jPanelThemeValueCsv);
		jPanelSection1.add(jPanelTemplateXml);
		jPanelSection1.add(jPanelSchemaGeom);
		jPanelSection1.add(jPanelSchemaPort);
		jPanelCenter.add(jPanelSection1);
		// One row with as many columns as there are children, so the two style buttons sit side by
		// side.
		jPanelFileStyle.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileStyle.add(jRadioButtonFileStyleEach);
		jPanelFileStyle.add(jRadioButtonFileStyleEach);
		// Per-feature files is the default style until the stored settings say otherwise.
		jRadioButtonFileStyleEach.setSelected(true);
		buttonGroupFileStyle.add(jRadioButtonFileStyleOne);
		jPanelFileStyle.add(jRadioButtonFileStyleOne);
		jPanelFolderOutputXml.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutputXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderOutputXml.add(jTextFieldFolderOutputXml, BorderLayout.CENTER);
		jPanelFolderOutputXml.add(jButtonFolderOutputXml, BorderLayout.EAST);
		jButtonFolderOutputXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldFolderOutputXml, appMediator.getLandFrame());
			}
		});
		jPanelXmlFileName.setLayout(new BorderLayout(0, 0));
		jPanelXmlFileName.add(new JLabel("XMLファイル "), BorderLayout.WEST);
		jPanelXmlFileName.add(jTextFieldXmlFileName, BorderLayout.CENTER);
		jPanelXmlFileName.add(jButtonXmlFileName, BorderLayout.EAST);
		jButtonXmlFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the folder chooser above, this call passes true, because this field holds
				// a single output file.
				DialogSave.selectSaveXml(true, jTextFieldXmlFileName, appMediator.getLandFrame());
			}
		});
		jPanelBeginID.setLayout(new BorderLayout(0, 0));
		jPanelBeginID.add(new JLabel("IDの開始番号 "), BorderLayout.WEST);
		jPanelBeginID.add(jTextFieldBeginID, BorderLayout.CENTER);
		// Defaults for the starting ID, the digit count and the size limit. The settings read
		// later in the constructor can replace them.
		jTextFieldBeginID.setText("1");
		jPanelIdDigit.setLayout(new BorderLayout(0, 0));
		jPanelIdDigit.add(new JLabel("IDの番号の桁数 "), BorderLayout.WEST);
		jPanelIdDigit.add(jTextFieldIdDigit, BorderLayout.CENTER);
		jTextFieldIdDigit.setText("7");
		jPanelFileSize.setLayout(new BorderLayout(0, 0));
		jPanelFileSize.add(new JLabel("1ファイルの大きさの上限(MB) "), BorderLayout.WEST);
		jPanelFileSize.add(jTextFieldFileSize, BorderLayout.CENTER);
		jTextFieldFileSize.setText("100");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the style choice, the folder, the file name, the starting ID, the digit count
		// and the size limit.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelFileStyle);
		jPanelSection2.add(jPanelFolderOutputXml);
		jPanelSection2.add(jPanelXmlFileName);
		jPanelSection2.add(jPanelBeginID);
		jPanelSection2.add(jPanelIdDigit);
		jPanelSection2.add(jPanelFileSize);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// Order matters: read the file first, then sync each widget, then write only after all of
		// them have stored their values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderInputShp, "jTextFieldFolderInputShp", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxTopology, "jCheckBoxTopology", isRead);
		dialogInit.updateIni(jTextFieldShapeFeatureCsv, "jTextFieldShapeFeatureCsv", isRead);
		dialogInit.updateIni(jTextFieldThemeValueCsv, "jTextFieldThemeValueCsv", isRead);
		dialogInit.updateIni(jTextFieldTemplateXml, "jTextFieldTemplateXml", isRead);
		dialogInit.updateIni(jTextFieldSchemaGeom, "jTextFieldSchemaGeom", isRead);
		dialogInit.updateIni(jTextFieldSchemaPort, "jTextFieldSchemaPort", isRead);
		// Both buttons of the group are stored, so reading restores whichever style was selected
		// when the settings were saved.
		dialogInit.updateIni(jRadioButtonFileStyleEach, "jRadioButtonFileStyleEach", isRead);
		dialogInit.updateIni(jRadioButtonFileStyleOne, "jRadioButtonFileStyleOne", isRead);
		dialogInit.updateIni(jTextFieldFolderOutputXml, "jTextFieldFolderOutputXml", isRead);
		dialogInit.updateIni(jTextFieldXmlFileName, "jTextFieldXmlFileName", isRead);
		dialogInit.updateIni(jTextFieldBeginID, "jTextFieldBeginID", isRead);
		dialogInit.updateIni(jTextFieldIdDigit, "jTextFieldIdDigit", isRead);
		dialogInit.updateIni(jTextFieldFileSize, "jTextFieldFileSize", isRead);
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
		// Resets only the flag. Every field keeps the values from the previous use.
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
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getFolderInputShp() {
		return jTextFieldFolderInputShp.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getSystemNumber() {
		// The first combo entry gives 1. With no selection the index is -1, which gives 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 線のネットワーク(位相)を作る の場合true
	 * @return boolean
	 */
	boolean isTopology() {
		return jCheckBoxTopology.isSelected();
	}

	/**
	 * シェープファイルと地物の対応表CSV
	 * @return String
	 */
	String getShapeFeatureCsv() {
		return jTextFieldShapeFeatureCsv.getText();
	}

	/**
	 * 主題属性の設定CSV
	 * @return String
	 */
	String getThemeValueCsv() {
		return jTextFieldThemeValueCsv.getText();
	}

	/**
	 * テンプレートのXMLファイル
	 * @return String
	 */
	String getTemplateXml() {
		return jTextFieldTemplateXml.getText();
	}

	/**
	 * 図形のスキーマ(XSD)
	 * @return String
	 */
	String getSchemaGeom() {
		return jTextFieldSchemaGeom.getText();
	}

	/**
	 * 描画のスキーマ(XSD、省略可)
	 * @return String
	 */
	String getSchemaPort() {
		return jTextFieldSchemaPort.getText();
	}

	/**
	 * 地物ごとのXMLファイルをフォルダに保存 の場合true
	 * @return boolean
	 */
	boolean isFileStyleEach() {
		// Callers can branch on this alone, since the ButtonGroup keeps the two style buttons
		// exclusive.
		return jRadioButtonFileStyleEach.isSelected();
	}

	/**
	 * 1つのXMLファイルに保存 の場合true
	 * @return boolean
	 */
	boolean isFileStyleOne() {
		return jRadioButtonFileStyleOne.isSelected();
	}

	/**
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getFolderOutputXml() {
		return jTextFieldFolderOutputXml.getText();
	}

	/**
	 * XMLファイル
	 * @return String
	 */
	String getXmlFileName() {
		return jTextFieldXmlFileName.getText();
	}

	/**
	 * IDの開始番号
	 * @return int
	 */
	int getBeginID() {
		// Parsed from the text on each call. It is range-checked only on the OK path.
		return StringUtil.parseInt(jTextFieldBeginID.getText());
	}

	/**
	 * IDの番号の桁数
	 * @return int
	 */
	int getIdDigit() {
		return StringUtil.parseInt(jTextFieldIdDigit.getText());
	}

	/**
	 * 1ファイルの大きさの上限(MB)
	 * @return int
	 */
	int getFileSize() {
		return StringUtil.parseInt(jTextFieldFileSize.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field and shows one warning. The drawing schema is never
		// required.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldFolderInputShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイルと地物の対応表CSV", jTextFieldShapeFeatureCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "主題属性の設定CSV", jTextFieldThemeValueCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "テンプレートのXMLファイル", jTextFieldTemplateXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図形のスキーマ(XSD)", jTextFieldSchemaGeom)) {
			return false;
		}
		// The starting ID only has to be an integer, while the digit count and the size limit must
		// pass the positive-integer check.
		if (!SwingUtil.checkInt(menuName, "IDの開始番号", jTextFieldBeginID, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "IDの番号の桁数", jTextFieldIdDigit, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "1ファイルの大きさの上限(MB)", jTextFieldFileSize, false)) {
			return false;
		}
		// The output target is checked only for the selected style. In per-feature mode an empty
		// file name is accepted, and in single-file mode an empty folder is accepted.
		if (jRadioButtonFileStyleEach.isSelected() && !SwingUtil.checkString(menuName, "XMLファイルのフォルダ", jTextFieldFolderOutputXml)) {
			return false;
		}
		if (jRadioButtonFileStyleOne.isSelected() && !SwingUtil.checkString(menuName, "XMLファイル", jTextFieldXmlFileName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs the size set by pack in the constructor. Example: parent at (200,100) sized
		// 1200x900 and dialog 600x700 gives (500,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. Because max is applied last, a dialog taller than the screen is
		// placed at y=0.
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
		// Stores the validated input as the default settings before closing.
		updateIni(false, null);
		isOK = true;
		// dispose returns from the modal show. The widget values remain for the caller to read.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without saving, so the next construction loads the previously saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when no file is returned.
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
			// Loading fills the widgets immediately, including the file-style selection, and
			// leaves the dialog open.
			updateIni(true, file);
		}
	}
}
