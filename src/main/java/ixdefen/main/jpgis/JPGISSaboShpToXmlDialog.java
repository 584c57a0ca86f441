/*
 * Modal dialog collecting everything needed to turn the shapefiles in a folder into theme XML
 * according to a definition CSV. It takes the input folder and CSV, the coordinate system number,
 * and exchange metadata: GI element attributes, dates, metadata title, converter name and version,
 * and time attribute date. It also takes the output folder and character encoding. Defaults are
 * set in jbInit, overwritten by the settings file in the constructor, checked by checkValid when
 * OK is pressed and then saved. The caller reads the result through the getters once the modal
 * call returns with isOK true, and getStringGI turns the free-text GI area into one trimmed
 * attribute per non-blank line.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * シェープファイルからXMLへ変換 (砂防) の ダイアログ (フォルダ内のシェープファイルを定義CSVに従って砂防主題のXMLにする)
 */
class JPGISSaboShpToXmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Reset by initialize and Cancel; only a validated OK sets it.
	 */
	private boolean isOK;
	private final JPanel jPanelGI = new JPanel();
	/**
	 * Four rows by forty columns is its preferred size, but GridLayout later gives its panel the
	 * same height as the single-line rows.
	 */
	private final JTextArea jTextAreaGI = new JTextArea(4, 40);
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolderShp = new JTextField();
	private final JButton jButtonFolderShp = new JButton("選択...");
	private final JPanel jPanelFolderShp = new JPanel();
	private final JTextField jTextFieldFileDefCsv = new JTextField();
	private final JButton jButtonFileDefCsv = new JButton("選択...");
	private final JPanel jPanelFileDefCsv = new JPanel();
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldCitationDate0 = new JTextField();
	private final JPanel jPanelCitationDate0 = new JPanel();
	private final JTextField jTextFieldCitationTitle1 = new JTextField();
	private final JPanel jPanelCitationTitle1 = new JPanel();
	private final JTextField jTextFieldCitationDate1 = new JTextField();
	private final JPanel jPanelCitationDate1 = new JPanel();
	private final JTextField jTextFieldToolName = new JTextField();
	private final JPanel jPanelToolName = new JPanel();
	private final JTextField jTextFieldToolVersion = new JTextField();
	private final JPanel jPanelToolVersion = new JPanel();
	private final JTextField jTextFieldTimeAttrDef = new JTextField();
	private final JPanel jPanelTimeAttrDef = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderXml = new JTextField();
	private final JButton jButtonFolderXml = new JButton("選択...");
	private final JPanel jPanelFolderXml = new JPanel();
	private final JComboBox<String> jComboBoxEncoding = new JComboBox<String>();
	private final JPanel jPanelEncoding = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISSaboShpToXmlDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so values from the default settings file replace the defaults set
		// there; pack follows so the dialog is sized for the loaded content.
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
				DialogHelp.processHelp("JPGISSaboShpToXmlDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelGI.setLayout(new BorderLayout(0, 0));
		// The label sits to the NORTH because the area below it spans several lines, unlike the
		// rows that put their label to the WEST.
		jPanelGI.add(new JLabel("GI要素の属性 (1行に1つ)"), BorderLayout.NORTH);
		jPanelGI.add(new JScrollPane(jTextAreaGI), BorderLayout.CENTER);
		// Prefills two namespace declarations, one per line, which getStringGI later splits into
		// separate attributes.
		jTextAreaGI.setText("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\nxmlns:jps=\"http://www.gsi.go.jp/GIS/jpgis/standardSchemas\"");
		jPanelFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderShp.add(jTextFieldFolderShp, BorderLayout.CENTER);
		jPanelFolderShp.add(jButtonFolderShp, BorderLayout.EAST);
		jButtonFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldFolderShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelFileDefCsv.setLayout(new BorderLayout(0, 0));
		jPanelFileDefCsv.add(new JLabel("定義CSVファイル "), BorderLayout.WEST);
		jPanelFileDefCsv.add(jTextFieldFileDefCsv, BorderLayout.CENTER);
		jPanelFileDefCsv.add(jButtonFileDefCsv, BorderLayout.EAST);
		jButtonFileDefCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileDefCsv, 0, appMediator.getLandFrame());
			}
		});
		// Filled by the shared helper; getSystemNumber adds one to the selected index.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three equal rows: shapefile folder, definition CSV and coordinate system.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderShp);
		jPanelSection0.add(jPanelFileDefCsv);
		jPanelSection0.add(jPanelSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelCitationDate0.setLayout(new BorderLayout(0, 0));
		jPanelCitationDate0.add(new JLabel("データ集合の日付(YYYY-MM-DD) "), BorderLayout.WEST);
		jPanelCitationDate0.add(jTextFieldCitationDate0, BorderLayout.CENTER);
		jPanelCitationTitle1.setLayout(new BorderLayout(0, 0));
		jPanelCitationTitle1.add(new JLabel("メタデータの名称 "), BorderLayout.WEST);
		jPanelCitationTitle1.add(jTextFieldCitationTitle1, BorderLayout.CENTER);
		jPanelCitationDate1.setLayout(new BorderLayout(0, 0));
		jPanelCitationDate1.add(new JLabel("メタデータの日付(YYYY-MM-DD) "), BorderLayout.WEST);
		jPanelCitationDate1.add(jTextFieldCitationDate1, BorderLayout.CENTER);
		jPanelToolName.setLayout(new BorderLayout(0, 0));
		jPanelToolName.add(new JLabel("変換ツールの名称 "), BorderLayout.WEST);
		jPanelToolName.add(jTextFieldToolName, BorderLayout.CENTER);
		// Default converter name and version, kept unless the settings file holds other values.
		jTextFieldToolName.setText("WelraTro3D");
		jPanelToolVersion.setLayout(new BorderLayout(0, 0));
		jPanelToolVersion.add(new JLabel("変換ツールのバージョン "), BorderLayout.WEST);
		jPanelToolVersion.add(jTextFieldToolVersion, BorderLayout.CENTER);
		jTextFieldToolVersion.setText("1.0");
		jPanelTimeAttrDef.setLayout(new BorderLayout(0, 0));
		jPanelTimeAttrDef.add(new JLabel("時間属性の日付(YYYY-MM-DD) "), BorderLayout.WEST);
		jPanelTimeAttrDef.add(jTextFieldTimeAttrDef, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "交換メタデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven equal-height rows. The GI panel is one of them, so its scroll pane shows only what
		// fits in one row's height.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelGI);
		jPanelSection1.add(jPanelCitationDate0);
		jPanelSection1.add(jPanelCitationTitle1);
		jPanelSection1.add(jPanelCitationDate1);
		jPanelSection1.add(jPanelToolName);
		jPanelSection1.add(jPanelToolVersion);
		jPanelSection1.add(jPanelTimeAttrDef);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderXml.setLayout(new BorderLayout(0, 0));
		jPanelFolderXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderXml.add(jTextFieldFolderXml, BorderLayout.CENTER);
		jPanelFolderXml.add(jButtonFolderXml, BorderLayout.EAST);
		jButtonFolderXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldFolderXml, appMediator.getLandFrame());
			}
		});
		// Only these two encodings are offered, and getEncoding returns the selected item's text
		// as is.
		jComboBoxEncoding.addItem("UTF-8");
		jComboBoxEncoding.addItem("Shift_JIS");
		jPanelEncoding.setLayout(new BorderLayout(0, 0));
		jPanelEncoding.add(new JLabel("XMLの文字コード "), BorderLayout.WEST);
		jPanelEncoding.add(jComboBoxEncoding, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: output folder and encoding.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelFolderXml);
		jPanelSection2.add(jPanelEncoding);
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
		// Settings are keyed by menuName alone.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderShp, "jTextFieldFolderShp", isRead);
		dialogInit.updateIni(jTextFieldFileDefCsv, "jTextFieldFileDefCsv", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldCitationDate0, "jTextFieldCitationDate0", isRead);
		dialogInit.updateIni(jTextFieldCitationTitle1, "jTextFieldCitationTitle1", isRead);
		dialogInit.updateIni(jTextFieldCitationDate1, "jTextFieldCitationDate1", isRead);
		dialogInit.updateIni(jTextFieldToolName, "jTextFieldToolName", isRead);
		dialogInit.updateIni(jTextFieldToolVersion, "jTextFieldToolVersion", isRead);
		dialogInit.updateIni(jTextFieldTimeAttrDef, "jTextFieldTimeAttrDef", isRead);
		dialogInit.updateIni(jTextFieldFolderXml, "jTextFieldFolderXml", isRead);
		dialogInit.updateIni(jComboBoxEncoding, "jComboBoxEncoding", null, isRead);
		// The GI text area is stored too, so custom attribute lines are kept between sessions.
		dialogInit.updateIni(jTextAreaGI, "jTextAreaGI", isRead);
		// Saving happens only after every control has been copied into dialogInit.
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
		// Only the OK flag is reset; fields keep their previous contents between showings.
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
	String getFolderShp() {
		return jTextFieldFolderShp.getText();
	}

	/**
	 * 定義CSVファイル
	 * @return String
	 */
	String getFileDefCsv() {
		return jTextFieldFileDefCsv.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getSystemNumber() {
		// Index 0 maps to system 1; with no selection the result is 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * データ集合の日付(YYYY-MM-DD)
	 * @return String
	 */
	String getCitationDate0() {
		return jTextFieldCitationDate0.getText();
	}

	/**
	 * メタデータの名称
	 * @return String
	 */
	String getCitationTitle1() {
		return jTextFieldCitationTitle1.getText();
	}

	/**
	 * メタデータの日付(YYYY-MM-DD)
	 * @return String
	 */
	String getCitationDate1() {
		return jTextFieldCitationDate1.getText();
	}

	/**
	 * 変換ツールの名称
	 * @return String
	 */
	String getToolName() {
		return jTextFieldToolName.getText();
	}

	/**
	 * 変換ツールのバージョン
	 * @return String
	 */
	String getToolVersion() {
		return jTextFieldToolVersion.getText();
	}

	/**
	 * 時間属性の日付(YYYY-MM-DD)
	 * @return String
	 */
	String getTimeAttrDef() {
		return jTextFieldTimeAttrDef.getText();
	}

	/**
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getFolderXml() {
		return jTextFieldFolderXml.getText();
	}

	/**
	 * XMLの文字コード
	 * @return String
	 */
	String getEncoding() {
		// The cast is needed because getSelectedItem returns Object.
		return (String) jComboBoxEncoding.getSelectedItem();
	}

	/**
	 * GI要素の属性 (1行に1つ) (1行ごと、空行は除く)
	 * @return String[]
	 */
	String[] getStringGI() {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		// Splitting on \r?\n accepts both CRLF and LF endings. Example: "a\r\n\n  b " gives "a",
		// "" and "  b ", and the loop keeps "a" and "b".
		String[] lines = jTextAreaGI.getText().split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			// Trimming both for the test and for the stored value drops blank lines and
			// surrounding spaces, so a line of spaces adds nothing.
			if (lines[i].trim().length() > 0) {
				list.add(lines[i].trim());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each text field is passed to SwingUtil.checkString in display order, and the first
		// failure stops with its warning. The GI area, coordinate system and encoding are not
		// checked.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldFolderShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "定義CSVファイル", jTextFieldFileDefCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "データ集合の日付(YYYY-MM-DD)", jTextFieldCitationDate0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "メタデータの名称", jTextFieldCitationTitle1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "メタデータの日付(YYYY-MM-DD)", jTextFieldCitationDate1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変換ツールの名称", jTextFieldToolName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変換ツールのバージョン", jTextFieldToolVersion)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "時間属性の日付(YYYY-MM-DD)", jTextFieldTimeAttrDef)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XMLファイルのフォルダ", jTextFieldFolderXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamp to the screen; a dialog larger than the screen is pinned to 0.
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
		// Written to the default settings file only after all checks pass.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// A null file means the chooser was cancelled, and nothing is written.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading a chosen file reloads all twelve controls, including the GI text and the
			// encoding.
			updateIni(true, file);
		}
	}
}
