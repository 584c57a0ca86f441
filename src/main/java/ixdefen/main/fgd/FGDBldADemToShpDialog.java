/*
 * A modal Swing dialog that gathers the inputs for converting building XML data and a folder of
 * DEM elevation points into shapefiles. It collects the XML format choice, the plane rectangular
 * coordinate system, the output folder, a 2D or 3D shape type, whether to append XML attributes,
 * and an optional DXF output. The caller calls initialize, shows the dialog, and then reads isOK
 * and the getters. Every control is persisted through DialogInit: the constructor reads the
 * default store, OK writes it after validation, and the save/open buttons use a file the user
 * picks.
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

/**
 * 基盤地図情報の建築物をシェープファイルに変換 の ダイアログ
 */
class FGDBldADemToShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and Cancel, and set true only after checkValid passes and the settings
	 * are saved. Closing the window from its title bar leaves it unchanged.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	/**
	 * The ButtonGroup makes the two format radios mutually exclusive. Because one is preselected
	 * in jbInit, exactly one is always on.
	 */
	private final ButtonGroup buttonGroupFgd = new ButtonGroup();
	private final JPanel jPanelFgd = new JPanel();
	private final JRadioButton jRadioButtonFgdDld = new JRadioButton("基盤地図情報ダウンロードデータ");
	private final JRadioButton jRadioButtonFgdFgd = new JRadioButton("基盤地図情報");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * Entries come from SwingUtil.initializeComboBoxCoordSystemNumber. getCoordNumber turns the
	 * zero-based selection into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final ButtonGroup buttonGroupShpDimension = new ButtonGroup();
	private final JPanel jPanelShpDimension = new JPanel();
	private final JRadioButton jRadioButtonShpDimension2 = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonShpDimension3 = new JRadioButton("3次元");
	private final JCheckBox jCheckBoxAppendXmlAttribute = new JCheckBox("XMLの属性をシェープファイルに追加する");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDBldADemToShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and swallowed, and construction still goes on to
		// load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so the controls already hold their defaults and the filled combo
		// box before stored values are applied. pack comes last so sizing uses the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until dispose, so the caller reads the
		// results immediately afterwards.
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
				DialogHelp.processHelp("FGDBldADemToShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報(建築物)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelFgd.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFgd.add(new JLabel("XMLの形式"));
		buttonGroupFgd.add(jRadioButtonFgdDld);
		jPanelFgd.add(jRadioButtonFgdDld);
		jRadioButtonFgdDld.setSelected(true);
		buttonGroupFgd.add(jRadioButtonFgdFgd);
		jPanelFgd.add(jRadioButtonFgdFgd);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("標高の点(DEM)のファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		// The combo box is filled here, before updateIni in the constructor restores a stored
		// selection, so the stored choice has entries to match.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the four rows added below. A GridLayout with a fixed row count
		// adds columns when more components arrive.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelFgd);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpDimension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShpDimension.add(new JLabel("シェープファイルのタイプ"));
		// Same pattern as the format radios: grouped and preselected, so exactly one dimension
		// radio is on.
		buttonGroupShpDimension.add(jRadioButtonShpDimension2);
		jPanelShpDimension.add(jRadioButtonShpDimension2);
		jRadioButtonShpDimension2.setSelected(true);
		buttonGroupShpDimension.add(jRadioButtonShpDimension3);
		jPanelShpDimension.add(jRadioButtonShpDimension3);
		jCheckBoxAppendXmlAttribute.setSelected(true);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("標高差のDXF(省略可) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		// The DXF field is optional. checkValid leaves it unchecked, so getSaveDxf may return an
		// empty string.
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp);
		jPanelSection1.add(jPanelShpDimension);
		jPanelSection1.add(jCheckBoxAppendXmlAttribute);
		jPanelSection1.add(jPanelSaveDxf);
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
		// A fresh DialogInit is built on every call, keyed by menuName. Reading precedes the
		// per-control calls so they load values, and saving follows them so they first capture
		// values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, so renaming one loses the link to settings saved earlier.
		// Both radios of each group are stored under separate keys.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonFgdDld, "jRadioButtonFgdDld", isRead);
		dialogInit.updateIni(jRadioButtonFgdFgd, "jRadioButtonFgdFgd", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonShpDimension2, "jRadioButtonShpDimension2", isRead);
		dialogInit.updateIni(jRadioButtonShpDimension3, "jRadioButtonShpDimension3", isRead);
		dialogInit.updateIni(jCheckBoxAppendXmlAttribute, "jCheckBoxAppendXmlAttribute", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Only the flag is reset. Text fields and selections keep their previous values, so
		// reopening the dialog shows the last entries.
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
	 * 基盤地図情報(建築物)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 基盤地図情報ダウンロードデータ の場合true
	 * @return boolean
	 */
	boolean isFgdDld() {
		// Because the group is exclusive with a preselected member, false here means the other
		// format radio is selected.
		return jRadioButtonFgdDld.isSelected();
	}

	/**
	 * 標高の点(DEM)のファイルのフォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// The zero-based index becomes one-based. For example, the ninth entry (index 8) returns
		// 9. If nothing were selected the index would be -1 and this would return 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * シェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isShpDimension2() {
		// false means the 3D radio is selected, since the group always has exactly one member on.
		return jRadioButtonShpDimension2.isSelected();
	}

	/**
	 * XMLの属性をシェープファイルに追加する の場合true
	 * @return boolean
	 */
	boolean isAppendXmlAttribute() {
		return jCheckBoxAppendXmlAttribute.isSelected();
	}

	/**
	 * 標高差のDXF(省略可)
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The three required paths are checked in order, and only the first failure is reported.
		// The XML format, coordinate system and DXF path are not validated.
		if (!SwingUtil.checkString(menuName, "基盤地図情報(建築物)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高の点(DEM)のファイルのフォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイルの保存フォルダ", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call this after pack, since it uses the current size. Example: parent at (0,0) sized
		// 1000x800 and dialog 500x400 give (250,200). Clamping with min(…, screen minus dialog)
		// and max(0, …) keeps the top-left corner on screen even if the dialog is larger than the
		// screen.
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
		// Settings go to the default store only after validation passes, before the flag is set
		// and dispose releases the caller's modal wait.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel skips validation and saving, so edits from this session are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything as it was. Otherwise every persisted control is written to
		// that file, and the dialog stays open with isOK unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every persisted control from the chosen file, including the radio
		// pairs and the coordinate system selection. The dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
