/*
 * Shows a modal dialog that gathers the parameters for converting CityGML input into DM output:
 * input and output folders, header-record text fields, geodetic and sheet codes, default precision
 * digits, an acquisition date and a direction distance. The constructor builds the widgets, fills
 * the combo boxes, then loads stored settings through updateIni. Callers call initialize, show the
 * dialog, and check isOK once setVisible returns. The getters then turn widget contents into
 * fixed-width strings or numeric codes, sending warnings to a Reportable. Settings go to the
 * default ini file on OK, or to a user-chosen file through the save and open buttons.
 */
package jp.co.welratro.application.citygml.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * City GMLのファイルから数値地形モデル(DM)のファイルに変換パラメータ設定のダイアログ
 */

class CityGmlToDm0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Together with classNameAction, selects the DialogInit settings section, and also builds the
	 * window title and the save/open file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for the folder choosers and the report target used when an
	 * explicit ini file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOK after the settings are saved; reset by initialize and by
	 * cancel.
	 */
	private boolean isOK;

	private final JComboBox jConboBoxPreciseKind0 = new JComboBox();
	private final JComboBox jConboBoxPreciseKind1 = new JComboBox();
	private final JComboBox jComboBoxResultRecog = new JComboBox();
	private final JComboBox jComboBoxTransRecog = new JComboBox();
	private final JComboBox jComboBoxSheetRecog = new JComboBox();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JButton jButtonOpenGml = new JButton("選択...");

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JPanel jPanelSaveDm = new JPanel();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelLengthOfDirection = new JPanel();
	private final JTextField jTextFieldLengthOfDirection = new JTextField();
	private final JPanel jPanelPreciseKind0 = new JPanel();
	private final JPanel jPanelPreciseKind1 = new JPanel();
	private final JPanel jPanelDateGet = new JPanel();
	private final JTextField jTextFieldDateGet = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelTitleName = new JPanel();
	private final JTextField jTextFieldTitleName = new JTextField();
	private final JPanel jPanelCreateDate = new JPanel();
	private final JTextField jTextFieldCreateDate = new JTextField();
	private final JPanel jPanelSurveyData = new JPanel();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelInputDevice = new JPanel();
	private final JTextField jTextFieldInputDevice = new JTextField();
	private final JPanel jPanelPublicSurvey = new JPanel();
	private final JTextField jTextFieldPublicSurvey = new JTextField();
	private final JPanel jPanelResultRecog = new JPanel();
	private final JPanel jPanelSheetRecog = new JPanel();
	private final JPanel jPanelTransRecog = new JPanel();
	private final JPanel jPanelWorkOrganization = new JPanel();
	private final JTextField jTextFieldWorkOrganization = new JTextField();
	private final JLabel jLabelSpace2 = new JLabel("");

	private final JButton jButtonHelp = new JButton();

	/**
	 * City GMLからDMへの変換パラメータ設定のダイアログの構築子
	 */

	CityGmlToDm0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// A layout failure is only printed, so construction continues and the dialog may be
			// partly built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must come before updateIni so the combo boxes already hold their items when stored
		// values are restored into them.
		initComboBox();
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		// Alignment 4 is SwingConstants.RIGHT; the default text 1.0 matches the fallback that
		// getLengthOfDirection returns.
		jTextFieldLengthOfDirection.setHorizontalAlignment(4);
		jTextFieldLengthOfDirection.setText("1.0");
		jTextFieldLengthOfDirection.setColumns(10);
		// Alignment 2 is SwingConstants.LEFT, the same as JTextField.LEFT used for the later
		// fields.
		jTextFieldOpenGml.setHorizontalAlignment(2);
		jTextFieldOpenGml.setColumns(10);

		jPanelOpenXml.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"CityGML(.gml)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Because the dialog is modal, setVisible blocks the caller until processButtonOK or
		// processButtonCancel disposes it, so isOK can be read straight afterwards.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// Eighteen rows match the eighteen components added below, one per row; adding another row
		// without raising this count would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(18, 0, 0, 0));

		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.add(jTextFieldOpenGml, BorderLayout.CENTER);
		jButtonOpenGml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected folder into the text field, which getOpenGml
				// later returns unchanged.
				DialogOpen.selectOpenGml(false, jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jPanelOpenXml.add(jButtonOpenGml, BorderLayout.EAST);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this dialog's class name.
				DialogHelp.processHelp("CityGmlToDm0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// Empty labels act as blank spacer rows that separate the groups in the grid.
		jPanelCenter.add(jLabelSpace0);
		jPanelTitleName.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(a) タイトル名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTitleName);

		jPanelTitleName.setLayout(new GridLayout(0, 1, 0, 0));
		jTextFieldTitleName.setHorizontalAlignment(2);
		jTextFieldTitleName.setColumns(10);
		jPanelTitleName.add(jTextFieldTitleName);
		jPanelCreateDate.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 作成年月", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCreateDate);

		// A single field in a five-column grid takes one fifth of the panel width, keeping the
		// short date entries narrow; the same trick is used for the other date and distance
		// panels.
		jPanelCreateDate.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldCreateDate.setHorizontalAlignment(2);
		jTextFieldCreateDate.setColumns(10);
		jPanelCreateDate.add(jTextFieldCreateDate);
		jPanelSurveyData.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 現地調査年月", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSurveyData);

		jPanelSurveyData.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldSurveyDate.setHorizontalAlignment(2);
		jTextFieldSurveyDate.setColumns(10);
		jPanelSurveyData.add(jTextFieldSurveyDate);
		jPanelInputDevice.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 入力機器名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelInputDevice, null);

		jPanelInputDevice.setLayout(new GridLayout(0, 1, 0, 0));
		jTextFieldInputDevice.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldInputDevice.setColumns(10);
		jPanelInputDevice.add(jTextFieldInputDevice);
		jPanelPublicSurvey.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 公共測量承認届番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPublicSurvey, null);

		jPanelPublicSurvey.setLayout(new GridLayout(0, 1, 0, 0));
		jTextFieldPublicSurvey.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldPublicSurvey.setColumns(10);
		jPanelPublicSurvey.add(jTextFieldPublicSurvey);
		jPanelResultRecog.setBorder(new TitledBorder(null, "図郭レコード(c) 測地成果識別コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelResultRecog);

		jPanelResultRecog.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelResultRecog.add(jComboBoxResultRecog);
		jPanelSheetRecog.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 図郭識別コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSheetRecog);

		jPanelSheetRecog.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSheetRecog.add(jComboBoxSheetRecog);
		jPanelTransRecog.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(c) 変換手法識別コード", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTransRecog);

		jPanelTransRecog.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelTransRecog.add(jComboBoxTransRecog);
		jPanelWorkOrganization.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"図郭レコード(e) 作業機関名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelWorkOrganization);

		jPanelWorkOrganization.setLayout(new GridLayout(0, 1, 0, 0));
		jTextFieldWorkOrganization.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldWorkOrganization.setColumns(10);
		jPanelWorkOrganization.add(jTextFieldWorkOrganization);

		jPanelCenter.add(jLabelSpace1, null);
		jPanelPreciseKind0.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"精度区分上位桁（デフォルト）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPreciseKind0, null);

		jPanelPreciseKind0.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelPreciseKind0.add(jConboBoxPreciseKind0);
		jPanelPreciseKind1.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				" 精度区分下位桁（デフォルト）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPreciseKind1, null);

		jPanelPreciseKind1.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelPreciseKind1.add(jConboBoxPreciseKind1);
		jPanelDateGet.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"取得年月、例「2503」、未入力は「0000」（デフォルト）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDateGet, null);

		jPanelDateGet.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDateGet.setHorizontalAlignment(JTextField.LEFT);
		// Default shown when no setting is stored; updateIni may replace it with the saved value.
		jTextFieldDateGet.setText("2503");
		jTextFieldDateGet.setColumns(10);
		jPanelDateGet.add(jTextFieldDateGet);
		jPanelLengthOfDirection.setBorder(new TitledBorder(null, "方向(E6)の最初の座標と次の座標の距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLengthOfDirection);

		jPanelLengthOfDirection.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelLengthOfDirection.add(jTextFieldLengthOfDirection);

		jPanelCenter.add(jLabelSpace2, null);
		jPanelSaveDm.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"DM(.dm)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDm);

		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDm.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldSaveDm.setColumns(10);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jButtonSaveDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);

	}

	/**
	 * Item order is the contract with the getters below, which map each selected index to the code
	 * printed at the start of its label; reordering or inserting items requires changing the
	 * matching switch.
	 */
	private void initComboBox() {
		// The blank first item makes the result, sheet and trans getters return -1 for index 0.
		jComboBoxResultRecog.addItem(" .空白");
		jComboBoxResultRecog.addItem("0.日本測地系で作成");
		jComboBoxResultRecog.addItem("1.世界測地系で作成");
		jComboBoxResultRecog.addItem("2.日本測地系から世界測地系へ変換");
		jComboBoxResultRecog.addItem("3.世界測地系から地殻変動パラメータによる補正");

		jComboBoxSheetRecog.addItem(" .空白");
		jComboBoxSheetRecog.addItem("1.図郭が切り直された場合");
		jComboBoxSheetRecog.addItem("0.それ以外");

		jComboBoxTransRecog.addItem(" .空白");
		jComboBoxTransRecog.addItem("1.図郭代表点を座標変換");
		jComboBoxTransRecog.addItem("2.図郭四隅を座標変換");
		jComboBoxTransRecog.addItem("3.全座標データを座標変換");
		jComboBoxTransRecog.addItem("9.上記以外の座標変換");
		jComboBoxTransRecog.addItem("0.それ以外");

		jConboBoxPreciseKind0.addItem("1.基準点測量成果を用いる方法");
		jConboBoxPreciseKind0.addItem("2.TSを用いた数値実測");
		jConboBoxPreciseKind0.addItem("3.数値図化法・他のDMデータの利用");
		jConboBoxPreciseKind0.addItem("4.既成図数値化(無伸縮図面を使用)");
		jConboBoxPreciseKind0.addItem("5.既成図数値化(伸縮図面を使用)");
		jConboBoxPreciseKind0.addItem("6.航空レーザ測量成果を用いる方法");
		jConboBoxPreciseKind0.addItem("9.その他");

		jConboBoxPreciseKind1.addItem("1.1～50");
		jConboBoxPreciseKind1.addItem("2. ～100");
		jConboBoxPreciseKind1.addItem("3. ～250");
		jConboBoxPreciseKind1.addItem("4. ～500");
		jConboBoxPreciseKind1.addItem("5. ～1000");
		jConboBoxPreciseKind1.addItem("6. ～2500");
		jConboBoxPreciseKind1.addItem("7. ～5000");
		jConboBoxPreciseKind1.addItem("8. ～10000");
		jConboBoxPreciseKind1.addItem("9.その他");
	}

	/**
	 * 設定ファイルの更新
	 * @param isRead	読み込みfalseは書き込み
	 * @param fileIni	ini設定ファイル名、nullは標準
	 */
	void updateIni(boolean isRead, File fileIni){
		// The section is keyed by menuName and classNameAction, so dialogs for different menus
		// keep separate settings.
		DialogInit dInit = new DialogInit(menuName, classNameAction);
		// On read, the file is loaded before the per-widget calls so they have values to copy into
		// the widgets.
		if (isRead) {
			if (fileIni == null) {
				dInit.readFile();
			} else {
				dInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the field name; renaming a key makes previously saved files lose that
		// value.
		dInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);
		dInit.updateIni(jTextFieldTitleName, "jTextFieldTitleName", isRead);
		dInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dInit.updateIni(jTextFieldInputDevice, "jTextFieldInputDevice", isRead);
		dInit.updateIni(jTextFieldPublicSurvey, "jTextFieldPublicSurvey", isRead);
		dInit.updateIni(jComboBoxResultRecog, "jComboBoxResultRecog", null, isRead);
		dInit.updateIni(jComboBoxSheetRecog, "jComboBoxSheetRecog", null, isRead);
		dInit.updateIni(jComboBoxTransRecog, "jComboBoxTransRecog", null, isRead);
		dInit.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", isRead);
		dInit.updateIni(jConboBoxPreciseKind0, "jConboBoxPreciseKind0", null, isRead);
		dInit.updateIni(jConboBoxPreciseKind1, "jConboBoxPreciseKind1", null, isRead);
		dInit.updateIni(jTextFieldDateGet, "jTextFieldDateGet", isRead);
		dInit.updateIni(jTextFieldLengthOfDirection, "jTextFieldLengthOfDirection", isRead);
		dInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);

		// On write, the file is saved only after every widget has been copied into dInit, so the
		// file holds the full current state.
		if (isRead != true) {
			if (fileIni == null) {
				dInit.saveFile();
			} else {
				dInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Runs only after reading, so enabled states follow the values just loaded.
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Call before each showing so an OK from an earlier use is not mistaken for the current
	 * result.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}
	
	/**
	 * Returns exactly 15 full-width characters, padded or cut by getFullString.
	 */
	String getTitleName(Reportable reportable) {
		return getFullString(jTextFieldTitleName, "タイトル名", 15, reportable);
	}

	String getInputDevice(Reportable reportable) {
		return getFullString(jTextFieldInputDevice, "入力機器名", 15, reportable);
	}

	String getPublicNumber(Reportable reportable) {
		return getFullString(jTextFieldPublicSurvey, "公共測量承認番号", 15, reportable);
	}

	/**
	 * Index 0 (blank) gives -1 and indices 1 to 4 give codes 0 to 3, for example selecting the
	 * third item returns 1. Any other index, such as -1 when nothing is selected, is logged and
	 * treated as 0.
	 */
	int getResultRecog() {
		switch(jComboBoxResultRecog.getSelectedIndex()) {
		case 0:
			return -1;
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 3;
		default:
			ErrorLog.println("CityGmlToDm0Dialog::getResultRecog unknown");
			return 0;
		}
	}

	/**
	 * The list shows code 1 before code 0, so index 1 returns 1 and index 2 returns 0; index 0
	 * (blank) returns -1.
	 */
	int getSheetRecog() {
		switch(jComboBoxSheetRecog.getSelectedIndex()) {
		case 0:
			return -1;
		case 1:
			return 1;
		case 2:
			return 0;
		default:
			ErrorLog.println("CityGmlToDm0Dialog::getSheetRecog unknown");
			return 0;
		}
	}

	/**
	 * Indices 1 to 3 return their own value, index 4 returns 9 and index 5 returns 0, following
	 * the label order; the blank index 0 gives -1.
	 */
	int getTransRecog() {
		switch(jComboBoxTransRecog.getSelectedIndex()) {
		case 0:
			return -1;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 9;
		case 5:
			return 0;
		default:
			ErrorLog.println("CityGmlToDm0Dialog::getTransRecog unknown");
			return 0;
		}
	}

	/**
	 * Uses a width of 20 characters, unlike the 15 used for the other header text fields.
	 */
	String getWorkOrganization(Reportable reportable) {
		return getFullString(jTextFieldWorkOrganization, "作業機関名", 20, reportable);
	}

	/**
	 * There is no blank item, so indices 0 to 5 give codes 1 to 6 and index 6 gives 9; an
	 * unexpected index is logged and also gives 9.
	 */
	int getPreciseKind0() {
		switch(jConboBoxPreciseKind0.getSelectedIndex()) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 9;
		default:
			ErrorLog.println("CityGmlToDm0Dialog::getPrceiseKind0 unknown");
			return 9;
		}
	}

	/**
	 * Each index maps to index plus one, from 0 giving 1 to 8 giving 9; an unexpected index is
	 * logged and gives 9.
	 */
	int getPreciseKind1() {
		switch(jConboBoxPreciseKind1.getSelectedIndex()) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 9;
		default:
			ErrorLog.println("CityGmlToDm0Dialog::getPrceiseKind1 unknown");
			return 9;
		}
	}

	/**
	 * Called by processButtonOK before anything is saved; returning false would keep the dialog
	 * open with isOK unchanged.
	 */
	private boolean checkValid() {
		return true;
	}
	/**
	 * 指定長さに満たない場合、全角スペース分を足す
	 * @param jTextField	テキストフィールド
	 * @param name	名称
	 * @param len	長さ
	 * @param reportable	メッセージ
	 * @return	全角に変換し指定長さにそろえたテキスト
	 */
	private String getFullString(JTextField jTextField, String name, int len, Reportable reportable) {
		// Length is counted in Java chars after conversion, not in bytes.
		String s = jTextField.getText();
		// An empty field yields len ideographic spaces (U+3000), so the result width is the same
		// as for filled fields.
		if (s == null || s.length() == 0) {
			StringBuffer sb = new StringBuffer(len);
			for (int i = 0; i < len; i++) {
				sb.append("　");
			}
			return sb.toString();
		}
		// Converts the text with StringUtil before measuring, so the length check applies to the
		// converted form.
		s = StringUtil.getFullString(s, false);
		int sLen = s.length();
		// Longer text is cut to len characters with a warning; for example, 18 characters with len
		// 15 keep the first 15.
		if (sLen > len) {
			reportable.report(Reportable.WARNING, name + "が" + len + "文字以上になっています");
			return s.substring(0, len);
		} else if (sLen == len) {
			return s;
		}
		// Shorter text is padded on the right with ideographic spaces; for example, "ABC" with len
		// 15 becomes 3 characters plus 12 spaces.
		for (int i = sLen; i < len; i++) {
			s += "　";
		}

		return s;
	}

	String getDateGet(Reportable reportable) {
		return getDateString(jTextFieldDateGet, "取得年月", reportable);
	}

	String getCreateDate(Reportable reportable) {
		return getDateString(jTextFieldCreateDate, "作成年月", reportable);
	}

	String getSurveyDate(Reportable reportable) {
		return getDateString(jTextFieldSurveyDate, "現地調査年月", reportable);
	}

	/**
	 * 日付テキストの返却</br>
	 * 入力されていないときは半角スペース
	 * @param jTextField	テキストフィールド
	 * @param name	名称（日付種類）
	 * @param reportable	メッセージ
	 * @return	入力された日付のテキスト
	 */
	private String getDateString(JTextField jTextField, String name, Reportable reportable) {
		// Always returns four half-width characters, so the caller can rely on a fixed width.
		String s = jTextField.getText();
		if (s == null || s.length() == 0) {
			// Empty input becomes four half-width spaces rather than an error.
			return "    ";
		}
		// Input failing StringUtil.isSpaceNumber is reported and replaced by four spaces, so bad
		// text never reaches the output.
		if (StringUtil.isSpaceNumber(s) != true) {
			reportable.report(Reportable.WARNING, name + "に半角数値あるいは空白以外の文字が入力されています");
			return "    ";
		}

		// Short values are right-aligned with leading spaces, so "503" becomes " 503". Values
		// longer than four characters are reported and cut to the first four, so "250301" becomes
		// "2503".
		switch(s.length()) {
		case 1:
			return "   " + s;
		case 2:
			return "  "+ s;
		case 3:
			return " " + s;
		case 4:
			return s;
		default:
			reportable.report(Reportable.WARNING, name + "に４文字以上入力されています");
			return s.substring(0, 4);
		}
	}

	/**
	 * Falls back to 1.0 when the text is empty, not numeric, or zero or negative. For example,
	 * "0.5" returns 0.5, while "-2" and "abc" both return 1.0.
	 */
	double getLengthOfDirection() {
		String s = jTextFieldLengthOfDirection.getText();
		if (s == null || s.length() == 0) {
			return 1.0;
		}
		if (StringUtil.isNumber(s) != true) {
		return 1.0;
		}
		double d = StringUtil.parseDouble(s);
		if (d <= 0.0) {
			return 1.0;
		}
		return d;
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/**
	 * Centres the dialog over the frame, then clamps it to the screen. For example, an 800x600
	 * frame at (100,100) with a 400x300 dialog gives (300,250). On a screen 1024 wide, x is
	 * limited to 1024-400=624 and never goes below 0.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension frameSize = this.getSize();
		Dimension landFrameSize = frame.getSize();
		Dimension desktopSize = getToolkit().getScreenSize();
		Point landFramePoint = frame.getLocation();
		// Moves the frame's top-left corner by half the size difference in each direction, which
		// centres the dialog over the frame.
		landFramePoint.translate((landFrameSize.width - frameSize.width) / 2, (landFrameSize.height - frameSize.height) / 2);
		landFramePoint.x = Math.max(0, Math.min(landFramePoint.x, desktopSize.width - this.getSize().width));
		landFramePoint.y = Math.max(0, Math.min(landFramePoint.y, desktopSize.height - this.getSize().height));
		this.setLocation(landFramePoint.x, landFramePoint.y);
	}

	private void processButtonOK() {
		if (checkValid() != true) {
			return;
		}
		// Saves to the default ini file before setting isOK and disposing, so the next
		// construction of the dialog restores these values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Disposes without writing any settings, so the stored defaults stay as they were.
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Does nothing when no file is returned; otherwise writes the current widgets to the chosen
	 * file without closing the dialog.
	 */
	private void processButtonInitSave() {
		File f = DialogInit.getFileSave(menuName, this);
		if (f != null) {
			updateIni(false, f);
		}
	}

	/**
	 * Loads the chosen file into the widgets, replacing what is shown; the default ini file is not
	 * touched until OK.
	 */
	private void processButtonInitOpen() {
		File f = DialogInit.getFileOpen(menuName, this);
		if (f != null) {
			updateIni(true, f);
		}
	}
}
