/*
 * Modal dialog that gathers the inputs for building map XML from a parcel polygon shapefile and an
 * optional sheet-frame shapefile, for either one file or a whole folder. jbInit builds the widgets
 * with their defaults, and the constructor then lets updateIni(true, null) overwrite them with the
 * last saved settings before pack. The file/folder radio buttons are read each time a chooser
 * opens and again by isFileOrFolderFile, so the same path fields can hold files or folders. OK
 * checks the required fields, saves the settings, sets isOK and disposes the window. The caller
 * then reads the getters, including getFieldName for the eleven attribute field names.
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

/**
 * シェープから法務局の地図XML の ダイアログ (筆のポリゴンのシェープファイルと図郭から地図XMLを作る)
 */
class JPGISMinjiXmlFromShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit for settings storage and file
	 * choosing, and as the title of each validation warning.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for every chooser, and the report object passed along when a
	 * user-chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag that the caller reads after the modal dialog returns; only processButtonOk sets
	 * it true, and both initialize and cancel clear it.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both buttons are in buttonGroupFileOrFolder, so exactly one stays selected. File starts
	 * selected, and the choice is passed to the shapefile and XML choosers each time they open.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenShpFude = new JTextField();
	private final JButton jButtonOpenShpFude = new JButton("選択...");
	private final JPanel jPanelOpenShpFude = new JPanel();
	private final JTextField jTextFieldOpenShpSheet = new JTextField();
	private final JButton jButtonOpenShpSheet = new JButton("選択...");
	private final JPanel jPanelOpenShpSheet = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * First of eleven field-name inputs, numbered 0 to 10 in the order getFieldName returns them.
	 */
	private final JTextField jTextFieldFieldName0 = new JTextField();
	private final JPanel jPanelFieldName0 = new JPanel();
	private final JTextField jTextFieldFieldName1 = new JTextField();
	private final JPanel jPanelFieldName1 = new JPanel();
	private final JTextField jTextFieldFieldName2 = new JTextField();
	private final JPanel jPanelFieldName2 = new JPanel();
	private final JTextField jTextFieldFieldName3 = new JTextField();
	private final JPanel jPanelFieldName3 = new JPanel();
	private final JTextField jTextFieldFieldName4 = new JTextField();
	private final JPanel jPanelFieldName4 = new JPanel();
	private final JTextField jTextFieldFieldName5 = new JTextField();
	private final JPanel jPanelFieldName5 = new JPanel();
	private final JTextField jTextFieldFieldName6 = new JTextField();
	private final JPanel jPanelFieldName6 = new JPanel();
	private final JTextField jTextFieldFieldName7 = new JTextField();
	private final JPanel jPanelFieldName7 = new JPanel();
	private final JTextField jTextFieldFieldName8 = new JTextField();
	private final JPanel jPanelFieldName8 = new JPanel();
	private final JTextField jTextFieldFieldName9 = new JTextField();
	private final JPanel jPanelFieldName9 = new JPanel();
	private final JTextField jTextFieldFieldName10 = new JTextField();
	private final JPanel jPanelFieldName10 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldMapName = new JTextField();
	private final JPanel jPanelMapName = new JPanel();
	private final JTextField jTextFieldCityCode = new JTextField();
	private final JPanel jPanelCityCode = new JPanel();
	private final JTextField jTextFieldCityName = new JTextField();
	private final JPanel jPanelCityName = new JPanel();
	/**
	 * Holds nineteen numbered systems followed by the arbitrary system; getCoordSystemNumber
	 * returns the item text, not a number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldDatumDiscrimination = new JTextField();
	private final JPanel jPanelDatumDiscrimination = new JPanel();
	private final JTextField jTextFieldConvertProgram = new JTextField();
	private final JPanel jPanelConvertProgram = new JPanel();
	private final JTextField jTextFieldProgramVersion = new JTextField();
	private final JPanel jPanelProgramVersion = new JPanel();
	private final JTextField jTextFieldParamterVersion = new JTextField();
	private final JPanel jPanelParamterVersion = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField();
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();
	/**
	 * Starts selected; its label limits it to folder mode, but isRemovePostfix reports its state
	 * in either mode.
	 */
	private final JCheckBox jCheckBoxRemovePostfix = new JCheckBox("フォルダの場合、ファイル名の末尾の「_筆」を除く");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMinjiXmlFromShp0Dialog(String menuName, AppMediator appMediator) {
		// Widgets must exist before updateIni copies saved values into them, and pack must run
		// last so the window fits the restored contents. An exception in jbInit is only printed,
		// so construction still finishes with whatever was built.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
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
		// Because the dialog is modal, showing it blocks the caller until OK or cancel disposes
		// it; isOK and the getters are read after that.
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
				DialogHelp.processHelp("JPGISMinjiXmlFromShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row, with the column count taken from the two buttons added below.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShpFude.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpFude.add(new JLabel("筆のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpFude.add(jTextFieldOpenShpFude, BorderLayout.CENTER);
		jPanelOpenShpFude.add(jButtonOpenShpFude, BorderLayout.EAST);
		jButtonOpenShpFude.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is clicked, not when the listener is made, so
				// changing the radio button affects the next chooser without rebuilding anything.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShpFude, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpSheet.add(new JLabel("図郭のシェープファイル(省略可、フォルダでは「名前_図郭.shp」) "), BorderLayout.WEST);
		jPanelOpenShpSheet.add(jTextFieldOpenShpSheet, BorderLayout.CENTER);
		jPanelOpenShpSheet.add(jButtonOpenShpSheet, BorderLayout.EAST);
		jButtonOpenShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same click-time mode as the parcel chooser, so both inputs are always
				// picked in the same mode.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the mode buttons, the parcel shapefile and the sheet shapefile.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShpFude);
		jPanelSection0.add(jPanelOpenShpSheet);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldName0.setLayout(new BorderLayout(0, 0));
		jPanelFieldName0.add(new JLabel("「大字コード」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName0.add(jTextFieldFieldName0, BorderLayout.CENTER);
		// Each default equals the attribute named in its label, and a restored setting replaces
		// it. Per the section title, a name left blank means that attribute is not output.
		jTextFieldFieldName0.setText("大字コード");
		jPanelFieldName1.setLayout(new BorderLayout(0, 0));
		jPanelFieldName1.add(new JLabel("「丁目コード」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName1.add(jTextFieldFieldName1, BorderLayout.CENTER);
		jTextFieldFieldName1.setText("丁目コード");
		jPanelFieldName2.setLayout(new BorderLayout(0, 0));
		jPanelFieldName2.add(new JLabel("「小字コード」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName2.add(jTextFieldFieldName2, BorderLayout.CENTER);
		jTextFieldFieldName2.setText("小字コード");
		jPanelFieldName3.setLayout(new BorderLayout(0, 0));
		jPanelFieldName3.add(new JLabel("「予備コード」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName3.add(jTextFieldFieldName3, BorderLayout.CENTER);
		jTextFieldFieldName3.setText("予備コード");
		jPanelFieldName4.setLayout(new BorderLayout(0, 0));
		jPanelFieldName4.add(new JLabel("「大字名」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName4.add(jTextFieldFieldName4, BorderLayout.CENTER);
		jTextFieldFieldName4.setText("大字名");
		jPanelFieldName5.setLayout(new BorderLayout(0, 0));
		jPanelFieldName5.add(new JLabel("「丁目名」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName5.add(jTextFieldFieldName5, BorderLayout.CENTER);
		jTextFieldFieldName5.setText("丁目名");
		jPanelFieldName6.setLayout(new BorderLayout(0, 0));
		jPanelFieldName6.add(new JLabel("「小字名」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName6.add(jTextFieldFieldName6, BorderLayout.CENTER);
		jTextFieldFieldName6.setText("小字名");
		jPanelFieldName7.setLayout(new BorderLayout(0, 0));
		jPanelFieldName7.add(new JLabel("「予備名」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName7.add(jTextFieldFieldName7, BorderLayout.CENTER);
		jTextFieldFieldName7.setText("予備名");
		jPanelFieldName8.setLayout(new BorderLayout(0, 0));
		jPanelFieldName8.add(new JLabel("「地番」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName8.add(jTextFieldFieldName8, BorderLayout.CENTER);
		jTextFieldFieldName8.setText("地番");
		jPanelFieldName9.setLayout(new BorderLayout(0, 0));
		jPanelFieldName9.add(new JLabel("「精度区分」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName9.add(jTextFieldFieldName9, BorderLayout.CENTER);
		jTextFieldFieldName9.setText("精度区分");
		jPanelFieldName10.setLayout(new BorderLayout(0, 0));
		jPanelFieldName10.add(new JLabel("「座標値種別」のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName10.add(jTextFieldFieldName10, BorderLayout.CENTER);
		jTextFieldFieldName10.setText("座標値種別");
		jPanelSection1.setBorder(new TitledBorder(null, "筆の属性のフィールド名 (空白の場合は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eleven rows for the eleven field panels added below; adding a twelfth panel without
		// raising this count would make GridLayout open a second column.
		jPanelSection1.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelSection1.add(jPanelFieldName0);
		jPanelSection1.add(jPanelFieldName1);
		jPanelSection1.add(jPanelFieldName2);
		jPanelSection1.add(jPanelFieldName3);
		jPanelSection1.add(jPanelFieldName4);
		jPanelSection1.add(jPanelFieldName5);
		jPanelSection1.add(jPanelFieldName6);
		jPanelSection1.add(jPanelFieldName7);
		jPanelSection1.add(jPanelFieldName8);
		jPanelSection1.add(jPanelFieldName9);
		jPanelSection1.add(jPanelFieldName10);
		jPanelCenter.add(jPanelSection1);
		jPanelMapName.setLayout(new BorderLayout(0, 0));
		jPanelMapName.add(new JLabel("地図名 "), BorderLayout.WEST);
		jPanelMapName.add(jTextFieldMapName, BorderLayout.CENTER);
		jPanelCityCode.setLayout(new BorderLayout(0, 0));
		jPanelCityCode.add(new JLabel("市区町村コード "), BorderLayout.WEST);
		jPanelCityCode.add(jTextFieldCityCode, BorderLayout.CENTER);
		jPanelCityName.setLayout(new BorderLayout(0, 0));
		jPanelCityName.add(new JLabel("市区町村名 "), BorderLayout.WEST);
		jPanelCityName.add(jTextFieldCityName, BorderLayout.CENTER);
		// Items 0 to 18 are the numbered systems 1 to 19, and item 19 is the arbitrary system. The
		// selection is persisted under jComboBoxCoordSystemNumber.
		jComboBoxCoordSystemNumber.addItem("公共座標1系");
		jComboBoxCoordSystemNumber.addItem("公共座標2系");
		jComboBoxCoordSystemNumber.addItem("公共座標3系");
		jComboBoxCoordSystemNumber.addItem("公共座標4系");
		jComboBoxCoordSystemNumber.addItem("公共座標5系");
		jComboBoxCoordSystemNumber.addItem("公共座標6系");
		jComboBoxCoordSystemNumber.addItem("公共座標7系");
		jComboBoxCoordSystemNumber.addItem("公共座標8系");
		jComboBoxCoordSystemNumber.addItem("公共座標9系");
		jComboBoxCoordSystemNumber.addItem("公共座標10系");
		jComboBoxCoordSystemNumber.addItem("公共座標11系");
		jComboBoxCoordSystemNumber.addItem("公共座標12系");
		jComboBoxCoordSystemNumber.addItem("公共座標13系");
		jComboBoxCoordSystemNumber.addItem("公共座標14系");
		jComboBoxCoordSystemNumber.addItem("公共座標15系");
		jComboBoxCoordSystemNumber.addItem("公共座標16系");
		jComboBoxCoordSystemNumber.addItem("公共座標17系");
		jComboBoxCoordSystemNumber.addItem("公共座標18系");
		jComboBoxCoordSystemNumber.addItem("公共座標19系");
		jComboBoxCoordSystemNumber.addItem("任意座標系");
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelDatumDiscrimination.setLayout(new BorderLayout(0, 0));
		jPanelDatumDiscrimination.add(new JLabel("測地系判別(省略可) "), BorderLayout.WEST);
		jPanelDatumDiscrimination.add(jTextFieldDatumDiscrimination, BorderLayout.CENTER);
		jPanelConvertProgram.setLayout(new BorderLayout(0, 0));
		jPanelConvertProgram.add(new JLabel("変換プログラム(省略可) "), BorderLayout.WEST);
		jPanelConvertProgram.add(jTextFieldConvertProgram, BorderLayout.CENTER);
		jPanelProgramVersion.setLayout(new BorderLayout(0, 0));
		jPanelProgramVersion.add(new JLabel("変換プログラムバージョン "), BorderLayout.WEST);
		jPanelProgramVersion.add(jTextFieldProgramVersion, BorderLayout.CENTER);
		jPanelParamterVersion.setLayout(new BorderLayout(0, 0));
		jPanelParamterVersion.add(new JLabel("変換パラメータバージョン "), BorderLayout.WEST);
		jPanelParamterVersion.add(jTextFieldParamterVersion, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "地図の属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one for each map-attribute panel added below.
		jPanelSection2.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection2.add(jPanelMapName);
		jPanelSection2.add(jPanelCityCode);
		jPanelSection2.add(jPanelCityName);
		jPanelSection2.add(jPanelCoordSystemNumber);
		jPanelSection2.add(jPanelDatumDiscrimination);
		jPanelSection2.add(jPanelConvertProgram);
		jPanelSection2.add(jPanelProgramVersion);
		jPanelSection2.add(jPanelParamterVersion);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("地図XMLファイル (フォルダの場合は保存するフォルダ) "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same click-time mode flag is passed to the XML chooser, which matches the
				// label asking for a folder in folder mode.
				DialogSave.selectSaveXml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		// On by default; a restored setting can turn it off.
		jCheckBoxRemovePostfix.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the XML target and the postfix checkbox.
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelSaveXml);
		jPanelSection3.add(jCheckBoxRemovePostfix);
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
		// A new DialogInit is made on every call, so nothing carries over between calls; all
		// values travel through the widgets.
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before any widget is touched, so the per-widget calls below copy loaded
		// values in. A null file uses the default store for menuName; otherwise the chosen path is
		// read and appMediator's report is passed along.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key a widget's value is stored under, so renaming one means values
		// saved under the old key no longer reach that widget. Both mode buttons are stored, each
		// under its own key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShpFude, "jTextFieldOpenShpFude", isRead);
		dialogInit.updateIni(jTextFieldOpenShpSheet, "jTextFieldOpenShpSheet", isRead);
		// The eleven field names are persisted one by one, so restored names replace the defaults
		// set in jbInit.
		dialogInit.updateIni(jTextFieldFieldName0, "jTextFieldFieldName0", isRead);
		dialogInit.updateIni(jTextFieldFieldName1, "jTextFieldFieldName1", isRead);
		dialogInit.updateIni(jTextFieldFieldName2, "jTextFieldFieldName2", isRead);
		dialogInit.updateIni(jTextFieldFieldName3, "jTextFieldFieldName3", isRead);
		dialogInit.updateIni(jTextFieldFieldName4, "jTextFieldFieldName4", isRead);
		dialogInit.updateIni(jTextFieldFieldName5, "jTextFieldFieldName5", isRead);
		dialogInit.updateIni(jTextFieldFieldName6, "jTextFieldFieldName6", isRead);
		dialogInit.updateIni(jTextFieldFieldName7, "jTextFieldFieldName7", isRead);
		dialogInit.updateIni(jTextFieldFieldName8, "jTextFieldFieldName8", isRead);
		dialogInit.updateIni(jTextFieldFieldName9, "jTextFieldFieldName9", isRead);
		dialogInit.updateIni(jTextFieldFieldName10, "jTextFieldFieldName10", isRead);
		dialogInit.updateIni(jTextFieldMapName, "jTextFieldMapName", isRead);
		dialogInit.updateIni(jTextFieldCityCode, "jTextFieldCityCode", isRead);
		dialogInit.updateIni(jTextFieldCityName, "jTextFieldCityName", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldDatumDiscrimination, "jTextFieldDatumDiscrimination", isRead);
		dialogInit.updateIni(jTextFieldConvertProgram, "jTextFieldConvertProgram", isRead);
		dialogInit.updateIni(jTextFieldProgramVersion, "jTextFieldProgramVersion", isRead);
		dialogInit.updateIni(jTextFieldParamterVersion, "jTextFieldParamterVersion", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		dialogInit.updateIni(jCheckBoxRemovePostfix, "jCheckBoxRemovePostfix", isRead);
		// Writing happens only after every widget has been copied out, so the saved data holds the
		// current state of all fields.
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
		// Call before showing a reused dialog again; otherwise a previous OK would still be
		// reported.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// True in single-file mode; when false, the shapefile and XML fields hold folders, as
		// their labels describe.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 筆のシェープファイル
	 * @return String
	 */
	String getOpenShpFude() {
		// Required by checkValid, so after OK it is not empty.
		return jTextFieldOpenShpFude.getText();
	}

	/**
	 * 図郭のシェープファイル(省略可、フォルダでは「名前_図郭.shp」)
	 * @return String
	 */
	String getOpenShpSheet() {
		// May be empty, because checkValid does not require it; the label says that in folder mode
		// the sheet file is found by the name pattern 名前_図郭.shp.
		return jTextFieldOpenShpSheet.getText();
	}

	/**
	 * 地図名
	 * @return String
	 */
	String getMapName() {
		return jTextFieldMapName.getText();
	}

	/**
	 * 市区町村コード
	 * @return String
	 */
	String getCityCode() {
		return jTextFieldCityCode.getText();
	}

	/**
	 * 市区町村名
	 * @return String
	 */
	String getCityName() {
		return jTextFieldCityName.getText();
	}

	/**
	 * 座標系
	 * @return String
	 */
	String getCoordSystemNumber() {
		// Returns the display text, such as "公共座標9系" for index 8 or "任意座標系" for index 19; no
		// number is extracted here.
		return (String) jComboBoxCoordSystemNumber.getSelectedItem();
	}

	/**
	 * 測地系判別(省略可)
	 * @return String
	 */
	String getDatumDiscrimination() {
		// Optional per its label, and checkValid lets it through empty.
		return jTextFieldDatumDiscrimination.getText();
	}

	/**
	 * 変換プログラム(省略可)
	 * @return String
	 */
	String getConvertProgram() {
		// Optional per its label, and checkValid lets it through empty.
		return jTextFieldConvertProgram.getText();
	}

	/**
	 * 変換プログラムバージョン
	 * @return String
	 */
	String getProgramVersion() {
		return jTextFieldProgramVersion.getText();
	}

	/**
	 * 変換パラメータバージョン
	 * @return String
	 */
	String getParamterVersion() {
		return jTextFieldParamterVersion.getText();
	}

	/**
	 * 地図XMLファイル (フォルダの場合は保存するフォルダ)
	 * @return String
	 */
	String getSaveXml() {
		// In file mode this is the XML file, in folder mode the output folder; checkValid requires
		// it in both modes.
		return jTextFieldSaveXml.getText();
	}

	/**
	 * フォルダの場合、ファイル名の末尾の「_筆」を除く の場合true
	 * @return boolean
	 */
	boolean isRemovePostfix() {
		// Its label applies it only to folder mode; the value is returned as is, whatever the
		// mode.
		return jCheckBoxRemovePostfix.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the parcel shapefile, map name, city code, city name and XML target are required;
		// the sheet shapefile, field names, coordinate system and remaining map attributes are not
		// checked. Checks run in this order and stop at the first failure, so one warning appears
		// at a time.
		if (!SwingUtil.checkString(menuName, "筆のシェープファイル", jTextFieldOpenShpFude)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地図名", jTextFieldMapName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "市区町村コード", jTextFieldCityCode)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "市区町村名", jTextFieldCityName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地図XMLファイル (フォルダの場合は保存するフォルダ)", jTextFieldSaveXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call after pack so getSize returns the real size. For a parent at (0, 0) sized 1000x800
		// and a 600x900 dialog, the point becomes (200, -50). The y clamp then raises it to 0, and
		// x stays 200 when the screen is wide enough.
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
		// When validation fails, the dialog stays open and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before the dialog closes, so the next construction restores exactly
		// what was accepted.
		updateIni(false, null);
		isOK = true;
		// dispose releases only the window; the components are still held by this object, so the
		// getters keep returning the entered values.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made before cancelling are gone at the next
		// construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user chose nothing, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every persisted widget, including the mode buttons, with the file's
		// values; isOK is not touched and the dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 筆の属性のフィールド名 (大字コード、丁目コード、小字コード、予備コード、大字名、丁目名、小字名、予備名、地番、精度区分、座標値種別 の順)
	 * @return String[]
	 */
	String[] getFieldName() {
		// The array order fixes what each index means: index 0 is 大字コード, index 8 is 地番 and index
		// 10 is 座標値種別. The result always has eleven entries, whatever was typed.
		JTextField[] textFields = {jTextFieldFieldName0, jTextFieldFieldName1, jTextFieldFieldName2, jTextFieldFieldName3,
				jTextFieldFieldName4, jTextFieldFieldName5, jTextFieldFieldName6, jTextFieldFieldName7,
				jTextFieldFieldName8, jTextFieldFieldName9, jTextFieldFieldName10};
		String[] names = new String[textFields.length];
		for (int i = 0; i < textFields.length; i++) {
			// Each name is trimmed, so a field holding only spaces yields an empty string, which
			// the section title treats as not output.
			names[i] = textFields[i].getText().trim();
		}
		return names;
	}
}
