/*
 * A modal dialog that gathers the settings for a shapefile-to-GML conversion. It asks for a
 * shapefile folder, a schema (.xsd) file, an attribute-mapping CSV file, five Dataset attribute
 * lines, gml:name, gml:description, a plane rectangular coordinate system and an XML output
 * folder. The constructor builds the widgets in jbInit, loads the last values from the default
 * settings store through updateIni, then packs. OK validates the four path fields, writes every
 * value back to the store, sets isOK and disposes; Cancel only clears isOK. The getters read the
 * widgets directly, so after the dialog closes they return whatever the fields held at that
 * moment.
 */
package ixdefen.main.gml;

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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * シェープファイルからGMLへ変換2 の ダイアログ
 */
class GMLToyohashiShpToXml2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag returned by isOK(). Only initialize, the OK handler and the Cancel handler
	 * change it. Closing the window from its frame calls neither handler, so the flag keeps its
	 * previous value.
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
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenXsd = new JTextField(30);
	private final JButton jButtonOpenXsd = new JButton("選択...");
	private final JPanel jPanelOpenXsd = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * First of five free-form Dataset attribute lines. jbInit gives them namespace-declaration
	 * defaults, and getDataSetString returns them in the order 0 to 4.
	 */
	private final JTextField jTextFieldDataSet0 = new JTextField(10);
	private final JPanel jPanelDataSet0 = new JPanel();
	private final JTextField jTextFieldDataSet1 = new JTextField(10);
	private final JPanel jPanelDataSet1 = new JPanel();
	private final JTextField jTextFieldDataSet2 = new JTextField(10);
	private final JPanel jPanelDataSet2 = new JPanel();
	private final JTextField jTextFieldDataSet3 = new JTextField(10);
	private final JPanel jPanelDataSet3 = new JPanel();
	private final JTextField jTextFieldDataSet4 = new JTextField(10);
	private final JPanel jPanelDataSet4 = new JPanel();
	private final JTextField jTextFieldGmlTitle = new JTextField(10);
	private final JPanel jPanelGmlTitle = new JPanel();
	private final JTextField jTextFieldGmlDescription = new JTextField(10);
	private final JPanel jPanelGmlDescription = new JPanel();
	/**
	 * Its items come from SwingUtil.initializeComboBoxCoordSystemNumber in jbInit. getSystemNumber
	 * turns the selected index into a 1-based number.
	 */
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField(30);
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	GMLToyohashiShpToXml2Dialog(String menuName, AppMediator appMediator) {
		// Order matters here. jbInit sets the default texts and fills the combo box; only after
		// that does updateIni(true, null) read the default store, so loaded values come after the
		// defaults. pack comes last so the size fits the finished layout.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception from jbInit is only printed. Construction still goes on to read
			// settings and pack.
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
		// Because the dialog is modal, setVisible(true) blocks until a handler below calls
		// dispose. That is why the handlers set isOK before disposing.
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
				DialogHelp.processHelp("GMLToyohashiShpToXml2Dialog");
			}
		});
		// The south panel keeps JPanel's default FlowLayout, so the order of these adds is the
		// on-screen order of the buttons, left to right.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three titled sections stack top to bottom in the order they are added: input, GML,
		// then output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is false for the rows labelled as folders and true for the
				// rows labelled as files. The row's own text field is passed in, and the land
				// frame acts as the parent window.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenXsd.setLayout(new BorderLayout(0, 0));
		jPanelOpenXsd.add(new JLabel("スキーマ(.xsd)ファイル "), BorderLayout.WEST);
		jPanelOpenXsd.add(jTextFieldOpenXsd, BorderLayout.CENTER);
		jPanelOpenXsd.add(jButtonOpenXsd, BorderLayout.EAST);
		jButtonOpenXsd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldOpenXsd, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("属性対応表のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the three panels added below. With a fixed row count,
		// GridLayout would put a fourth panel in a new column instead of a new row.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenXsd);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelDataSet0.setLayout(new BorderLayout(0, 0));
		jPanelDataSet0.add(new JLabel("属性1 "), BorderLayout.WEST);
		jPanelDataSet0.add(jTextFieldDataSet0, BorderLayout.CENTER);
		// These defaults are namespace declarations. The fifth default, xsi:schemaLocation with an
		// empty quoted value, is not blank after trim, so getDataSetString keeps it unless the
		// user clears the field.
		jTextFieldDataSet0.setText("xmlns=\"http://fgd.gsi.go.jp/spec/2008/FGD_GMLSchema\"");
		jPanelDataSet1.setLayout(new BorderLayout(0, 0));
		jPanelDataSet1.add(new JLabel("属性2 "), BorderLayout.WEST);
		jPanelDataSet1.add(jTextFieldDataSet1, BorderLayout.CENTER);
		jTextFieldDataSet1.setText("xmlns:gml=\"http://www.opengis.net/gml/3.2\"");
		jPanelDataSet2.setLayout(new BorderLayout(0, 0));
		jPanelDataSet2.add(new JLabel("属性3 "), BorderLayout.WEST);
		jPanelDataSet2.add(jTextFieldDataSet2, BorderLayout.CENTER);
		jTextFieldDataSet2.setText("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		jPanelDataSet3.setLayout(new BorderLayout(0, 0));
		jPanelDataSet3.add(new JLabel("属性4 "), BorderLayout.WEST);
		jPanelDataSet3.add(jTextFieldDataSet3, BorderLayout.CENTER);
		jTextFieldDataSet3.setText("xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		jPanelDataSet4.setLayout(new BorderLayout(0, 0));
		jPanelDataSet4.add(new JLabel("属性5 "), BorderLayout.WEST);
		jPanelDataSet4.add(jTextFieldDataSet4, BorderLayout.CENTER);
		jTextFieldDataSet4.setText("xsi:schemaLocation=\"\"");
		jPanelGmlTitle.setLayout(new BorderLayout(0, 0));
		jPanelGmlTitle.add(new JLabel("gml:name "), BorderLayout.WEST);
		jPanelGmlTitle.add(jTextFieldGmlTitle, BorderLayout.CENTER);
		jTextFieldGmlTitle.setText("");
		jPanelGmlDescription.setLayout(new BorderLayout(0, 0));
		jPanelGmlDescription.add(new JLabel("gml:description "), BorderLayout.WEST);
		jPanelGmlDescription.add(jTextFieldGmlDescription, BorderLayout.CENTER);
		jTextFieldGmlDescription.setText("");
		// This must run before the constructor's updateIni call so that the combo box already has
		// items when a saved selection is applied.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "GML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: the five attribute lines, name, description and coordinate system. Keep this
		// in step with the adds below.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelDataSet0);
		jPanelSection1.add(jPanelDataSet1);
		jPanelSection1.add(jPanelDataSet2);
		jPanelSection1.add(jPanelDataSet3);
		jPanelSection1.add(jPanelDataSet4);
		jPanelSection1.add(jPanelGmlTitle);
		jPanelSection1.add(jPanelGmlDescription);
		jPanelSection1.add(jPanelSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("XMLの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output is a folder, so the first argument is false, as in the shapefile
				// folder row.
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveXml);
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
		// A fresh DialogInit keyed by menuName is made on every call, so the dialog keeps no
		// settings object between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the store is loaded before the per-widget calls so that they have values to
		// apply. On write, the per-widget calls run first and the save comes last.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key used in the settings store. Renaming a key leaves values saved
		// under the old name unused. A widget missing from this list is neither restored nor
		// saved.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenXsd, "jTextFieldOpenXsd", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldDataSet0, "jTextFieldDataSet0", isRead);
		dialogInit.updateIni(jTextFieldDataSet1, "jTextFieldDataSet1", isRead);
		dialogInit.updateIni(jTextFieldDataSet2, "jTextFieldDataSet2", isRead);
		dialogInit.updateIni(jTextFieldDataSet3, "jTextFieldDataSet3", isRead);
		dialogInit.updateIni(jTextFieldDataSet4, "jTextFieldDataSet4", isRead);
		dialogInit.updateIni(jTextFieldGmlTitle, "jTextFieldGmlTitle", isRead);
		dialogInit.updateIni(jTextFieldGmlDescription, "jTextFieldGmlDescription", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		if (!isRead) {
			if (file == null) {
				// A null file means the default store for this menu. A chosen file is saved to its
				// absolute path, with the land report passed along.
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call this before showing the dialog again, so that an earlier OK is not reported for a
		// session that was closed from the window frame.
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
	 * スキーマ(.xsd)ファイル
	 * @return String
	 */
	String getOpenXsd() {
		return jTextFieldOpenXsd.getText();
	}

	/**
	 * 属性対応表のCSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * gml:name
	 * @return String
	 */
	String getGmlTitle() {
		return jTextFieldGmlTitle.getText();
	}

	/**
	 * gml:description
	 * @return String
	 */
	String getGmlDescription() {
		return jTextFieldGmlDescription.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getSystemNumber() {
		// Converts the 0-based index to a 1-based number: index 0 gives 1 and index 8 gives 9.
		// With no selection, getSelectedIndex returns -1, so this returns 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * XMLの出力フォルダ
	 * @return String
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * Dataset要素の属性の行 (空欄の行はnull)
	 * @return String[]
	 */
	String[] getDataSetString() {
		// The array always has length 5, with slots in the fixed field order 0 to 4.
		String[] strings = new String[] {jTextFieldDataSet0.getText(), jTextFieldDataSet1.getText(), jTextFieldDataSet2.getText(), jTextFieldDataSet3.getText(), jTextFieldDataSet4.getText()};
		for (int i = 0; i < strings.length; i++) {
			// A field holding only whitespace counts as blank. Three spaces become null, while any
			// non-blank text is returned as typed, without trimming.
			if (strings[i].trim().length() == 0) {
				strings[i] = null;
			}
		}
		return strings;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checking stops at the first failing field, so each OK press reports at most one problem,
		// in the order listed here. The GML attribute, name and description fields and the combo
		// box are not checked.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "スキーマ(.xsd)ファイル", jTextFieldOpenXsd)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "属性対応表のCSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XMLの出力フォルダ", jTextFieldSaveXml)) {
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
		// Centres on the parent. For example, a parent at (100, 50) sized 800x600 and a 400x300
		// dialog shift by (200, 150), giving (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1920-wide screen a 400-wide dialog is capped at x 1520. If
		// the dialog is wider than the screen, min gives a negative value and max(0, ...) turns it
		// into 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the method returns with the dialog still open and isOK unchanged, so
		// the user can correct the field.
		if (!checkValid()) {
			return;
		}
		// Only a valid OK writes the default store. Cancel and the window close control leave the
		// stored settings as they were.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits made in this session, including settings loaded from a file, are not written to
		// the default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file ends the action with nothing written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes only to the chosen file. The default store is updated only when OK is pressed
			// later.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the widgets. Those values become the defaults only if OK
			// is then pressed.
			updateIni(true, file);
		}
	}
}
