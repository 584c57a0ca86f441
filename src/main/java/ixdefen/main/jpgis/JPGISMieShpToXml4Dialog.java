/*
 * A modal Swing dialog gathering the settings for a shapefile-to-XML conversion: a shapefile
 * folder, three CSV files, two XSD files, an output folder, an encoding, an ID prefix, a jps:
 * prefix flag and a per-file feature count. It matches JPGISMieShpToXml2Dialog except for the
 * extra face-and-line CSV (DmCode), which appears in the layout, the settings keys, a getter and
 * the checks; the two are separate classes, so shared behaviour has to be changed in both. The
 * constructor lays out the components in jbInit, fills them from the settings stored under the
 * menu name, then packs. Callers call initialize, show the dialog, then read isOK and the getters;
 * OK validates, saves and closes.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * シェープファイルからXMLへ変換 (その4) の ダイアログ (フォルダ内のシェープファイルを対応表とXSDに従って図形と描画のXMLにする)
 */
class JPGISMieShpToXml4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the title, the DialogInit name and the first argument of each SwingUtil check, so
	 * each menu name gets its own DialogInit.
	 */
	private String menuName;
	/**
	 * Provides the land frame that parents the file choosers and the land report passed to
	 * DialogInit for user-chosen files.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only on a validated OK; Cancel and initialize reset it, while a frame close
	 * leaves it unchanged.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenCsvDef = new JTextField();
	private final JButton jButtonOpenCsvDef = new JButton("選択...");
	private final JPanel jPanelOpenCsvDef = new JPanel();
	private final JTextField jTextFieldOpenCsvPoly = new JTextField();
	private final JButton jButtonOpenCsvPoly = new JButton("選択...");
	private final JPanel jPanelOpenCsvPoly = new JPanel();
	/**
	 * The only input this dialog has beyond JPGISMieShpToXml2Dialog; it takes part in the layout,
	 * updateIni, getOpenCsvDmCode and checkValid.
	 */
	private final JTextField jTextFieldOpenCsvDmCode = new JTextField();
	private final JButton jButtonOpenCsvDmCode = new JButton("選択...");
	private final JPanel jPanelOpenCsvDmCode = new JPanel();
	private final JTextField jTextFieldOpenXsdGeom = new JTextField();
	private final JButton jButtonOpenXsdGeom = new JButton("選択...");
	private final JPanel jPanelOpenXsdGeom = new JPanel();
	private final JTextField jTextFieldOpenXsdPort = new JTextField();
	private final JButton jButtonOpenXsdPort = new JButton("選択...");
	private final JPanel jPanelOpenXsdPort = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField();
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();
	private final JComboBox<String> jComboBoxEncoding = new JComboBox<String>();
	private final JPanel jPanelEncoding = new JPanel();
	private final JTextField jTextFieldPrefixString = new JTextField();
	private final JPanel jPanelPrefixString = new JPanel();
	private final JCheckBox jCheckBoxPrefixJpsAdd = new JCheckBox("位置と座標の要素に接頭辞 jps: を付ける");
	/**
	 * Feature count kept as text; processButtonOk has it checked by checkPositiveInt and
	 * getMultiFileCount parses it.
	 */
	private final JTextField jTextFieldMultiFileCount = new JTextField();
	private final JPanel jPanelMultiFileCount = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMieShpToXml4Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout failures are printed and swallowed, so the constructor still reads settings and
		// packs whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit: the other order would let the 5000 and check-box defaults in jbInit
		// overwrite values put there by updateIni, and the encoding items would not yet exist.
		updateIni(true, null);
		// Packed after loading so the text fields' preferred widths reflect their contents;
		// setLocationToCenter relies on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes setVisible return only after OK or Cancel disposes the dialog, which is
		// when the caller reads isOK.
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
				// Fixed help key matching this class name.
				DialogHelp.processHelp("JPGISMieShpToXml4Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Input section above output section in the center; buttons in the south.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvDef.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvDef.add(new JLabel("分類コードとXML要素の対応表CSV "), BorderLayout.WEST);
		jPanelOpenCsvDef.add(jTextFieldOpenCsvDef, BorderLayout.CENTER);
		jPanelOpenCsvDef.add(jButtonOpenCsvDef, BorderLayout.EAST);
		jButtonOpenCsvDef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvDef, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvPoly.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvPoly.add(new JLabel("面の要素名のCSV "), BorderLayout.WEST);
		jPanelOpenCsvPoly.add(jTextFieldOpenCsvPoly, BorderLayout.CENTER);
		jPanelOpenCsvPoly.add(jButtonOpenCsvPoly, BorderLayout.EAST);
		jButtonOpenCsvPoly.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvPoly, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvDmCode.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvDmCode.add(new JLabel("面と線の対応関係のCSV "), BorderLayout.WEST);
		jPanelOpenCsvDmCode.add(jTextFieldOpenCsvDmCode, BorderLayout.CENTER);
		jPanelOpenCsvDmCode.add(jButtonOpenCsvDmCode, BorderLayout.EAST);
		jButtonOpenCsvDmCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvDmCode, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenXsdGeom.setLayout(new BorderLayout(0, 0));
		jPanelOpenXsdGeom.add(new JLabel("図形のXSDファイル "), BorderLayout.WEST);
		jPanelOpenXsdGeom.add(jTextFieldOpenXsdGeom, BorderLayout.CENTER);
		jPanelOpenXsdGeom.add(jButtonOpenXsdGeom, BorderLayout.EAST);
		jButtonOpenXsdGeom.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldOpenXsdGeom, appMediator.getLandFrame());
			}
		});
		jPanelOpenXsdPort.setLayout(new BorderLayout(0, 0));
		jPanelOpenXsdPort.add(new JLabel("描画のXSDファイル "), BorderLayout.WEST);
		jPanelOpenXsdPort.add(jTextFieldOpenXsdPort, BorderLayout.CENTER);
		jPanelOpenXsdPort.add(jButtonOpenXsdPort, BorderLayout.EAST);
		jButtonOpenXsdPort.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldOpenXsdPort, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows here, one more than JPGISMieShpToXml2Dialog, for the six input panels added
		// below; GridLayout keeps the rows equal in height, so the count must follow the panel
		// count.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenCsvDef);
		jPanelSection0.add(jPanelOpenCsvPoly);
		jPanelSection0.add(jPanelOpenCsvDmCode);
		jPanelSection0.add(jPanelOpenXsdGeom);
		jPanelSection0.add(jPanelOpenXsdPort);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		// UTF-8, added first, becomes the initial selection; the non-editable box only offers
		// these two strings.
		jComboBoxEncoding.addItem("UTF-8");
		jComboBoxEncoding.addItem("Shift_JIS");
		jPanelEncoding.setLayout(new BorderLayout(0, 0));
		jPanelEncoding.add(new JLabel("XMLの文字コード "), BorderLayout.WEST);
		jPanelEncoding.add(jComboBoxEncoding, BorderLayout.CENTER);
		jPanelPrefixString.setLayout(new BorderLayout(0, 0));
		jPanelPrefixString.add(new JLabel("地物IDの接頭辞 "), BorderLayout.WEST);
		jPanelPrefixString.add(jTextFieldPrefixString, BorderLayout.CENTER);
		jTextFieldPrefixString.setText("");
		jCheckBoxPrefixJpsAdd.setSelected(true);
		jPanelMultiFileCount.setLayout(new BorderLayout(0, 0));
		jPanelMultiFileCount.add(new JLabel("等高線・傾斜の1ファイルの地物数 "), BorderLayout.WEST);
		jPanelMultiFileCount.add(jTextFieldMultiFileCount, BorderLayout.CENTER);
		// Starting value in place before the constructor calls updateIni.
		jTextFieldMultiFileCount.setText("5000");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five equal rows for the output settings.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveXml);
		jPanelSection1.add(jPanelEncoding);
		jPanelSection1.add(jPanelPrefixString);
		jPanelSection1.add(jCheckBoxPrefixJpsAdd);
		jPanelSection1.add(jPanelMultiFileCount);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit, named by the menu name, is made per call; nothing is kept between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// Load first so the per-component calls below have values to apply; a null file reads
		// through the no-argument readFile, a chosen file is read by path with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One call per component with a fixed key, used for both directions; isRead decides
		// whether values move into the components or out of them.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvDef, "jTextFieldOpenCsvDef", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvPoly, "jTextFieldOpenCsvPoly", isRead);
		// The extra DmCode key for this dialog.
		dialogInit.updateIni(jTextFieldOpenCsvDmCode, "jTextFieldOpenCsvDmCode", isRead);
		dialogInit.updateIni(jTextFieldOpenXsdGeom, "jTextFieldOpenXsdGeom", isRead);
		dialogInit.updateIni(jTextFieldOpenXsdPort, "jTextFieldOpenXsdPort", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		dialogInit.updateIni(jComboBoxEncoding, "jComboBoxEncoding", null, isRead);
		dialogInit.updateIni(jTextFieldPrefixString, "jTextFieldPrefixString", isRead);
		dialogInit.updateIni(jCheckBoxPrefixJpsAdd, "jCheckBoxPrefixJpsAdd", isRead);
		dialogInit.updateIni(jTextFieldMultiFileCount, "jTextFieldMultiFileCount", isRead);
		// The save runs after every component has been gathered, so it writes the current values;
		// null selects the no-argument saveFile.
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
		// Resets the flag so a frame close on the next showing reports no OK.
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
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 分類コードとXML要素の対応表CSV
	 * @return String
	 */
	String getOpenCsvDef() {
		return jTextFieldOpenCsvDef.getText();
	}

	/**
	 * 面の要素名のCSV
	 * @return String
	 */
	String getOpenCsvPoly() {
		return jTextFieldOpenCsvPoly.getText();
	}

	/**
	 * 面と線の対応関係のCSV
	 * @return String
	 */
	String getOpenCsvDmCode() {
		// Text of the face-and-line CSV field; checkString has passed it when OK succeeded.
		return jTextFieldOpenCsvDmCode.getText();
	}

	/**
	 * 図形のXSDファイル
	 * @return String
	 */
	String getOpenXsdGeom() {
		return jTextFieldOpenXsdGeom.getText();
	}

	/**
	 * 描画のXSDファイル
	 * @return String
	 */
	String getOpenXsdPort() {
		return jTextFieldOpenXsdPort.getText();
	}

	/**
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * XMLの文字コード
	 * @return String
	 */
	String getEncoding() {
		// One of the two strings added in jbInit, whichever is selected.
		return (String) jComboBoxEncoding.getSelectedItem();
	}

	/**
	 * 地物IDの接頭辞
	 * @return String
	 */
	String getPrefixString() {
		return jTextFieldPrefixString.getText();
	}

	/**
	 * 位置と座標の要素に接頭辞 jps: を付ける の場合true
	 * @return boolean
	 */
	boolean isPrefixJpsAdd() {
		return jCheckBoxPrefixJpsAdd.isSelected();
	}

	/**
	 * 等高線・傾斜の1ファイルの地物数
	 * @return int
	 */
	int getMultiFileCount() {
		// StringUtil.parseInt converts the text; it has passed checkPositiveInt only if OK went
		// through.
		return StringUtil.parseInt(jTextFieldMultiFileCount.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked top to bottom and the first failure returns at once, so one warning
		// appears per OK.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "分類コードとXML要素の対応表CSV", jTextFieldOpenCsvDef)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "面の要素名のCSV", jTextFieldOpenCsvPoly)) {
			return false;
		}
		// The DmCode CSV is checked in its screen position, between the polygon CSV and the XSD
		// files.
		if (!SwingUtil.checkString(menuName, "面と線の対応関係のCSV", jTextFieldOpenCsvDmCode)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図形のXSDファイル", jTextFieldOpenXsdGeom)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "描画のXSDファイル", jTextFieldOpenXsdPort)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XMLファイルのフォルダ", jTextFieldSaveXml)) {
			return false;
		}
		// The feature count comes last, after all the paths.
		if (!SwingUtil.checkPositiveInt(menuName, "等高線・傾斜の1ファイルの地物数", jTextFieldMultiFileCount, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The size read here is the one pack set in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres over the parent: a parent at (0, 0) sized 1000x800 with a 500x400 dialog gives a
		// shift of (250, 200), so the corner moves to (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: on a 1080-high screen a 400-high dialog at y = 900 becomes
		// min(900, 680) = 680, and a negative value becomes 0, so a dialog taller than the screen
		// sits at y = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and nothing is saved or flagged.
		if (!checkValid()) {
			return;
		}
		// Written to the default settings so the next construction with this menu name restores
		// these values.
		updateIni(false, null);
		isOK = true;
		// Releases the modal wait of whoever showed the dialog.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so the default settings keep what they held before this showing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Only a returned file is written to, and only that file; the default settings change only
		// on OK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values from the chosen file fill the fields but are stored as defaults only if OK
		// follows.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
