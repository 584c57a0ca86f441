/*
 * Shows a modal dialog whose fields mirror an LF2HedElem: city code and name, coordinate system,
 * conversion and coordinate-kind numbers, creator, date, region, land-area text and version. The
 * constructor lays out the components with jbInit and then reads the dialog's default settings
 * file, so saved values replace the defaults set in jbInit. A caller then calls initialize with an
 * element, which may overwrite the fields, and the AppMediator, shows the dialog and reads isOK.
 * On OK the fields are checked and written back to the settings file. In create mode (isEdit
 * false) they are also written to a .hed file; in edit mode nothing is written, and the values are
 * read through updateHedElem.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2Writer;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 地区別情報 の ダイアログ
 */
class LF2HedDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit settings name and as the title of validation
	 * warnings.
	 */
	private String menuName;
	/**
	 * Set only by initialize, so it is null after construction. The save-file chooser, settings
	 * load or save from a chosen file, and saveHedFile all read it, so initialize must run before
	 * the dialog is shown.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only after validation passes and, in create mode, the .hed file has been
	 * written.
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
	private final JTextField jTextFieldCityCode = new JTextField();
	private final JPanel jPanelCityCode = new JPanel();
	private final JTextField jTextFieldCityName = new JTextField();
	private final JPanel jPanelCityName = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystem = new JComboBox<String>();
	private final JPanel jPanelCoordSystem = new JPanel();
	private final JTextField jTextFieldTransInfo = new JTextField();
	private final JPanel jPanelTransInfo = new JPanel();
	private final JTextField jTextFieldCreatorName = new JTextField();
	private final JPanel jPanelCreatorName = new JPanel();
	private final JTextField jTextFieldCreateDate = new JTextField();
	private final JPanel jPanelCreateDate = new JPanel();
	private final JTextField jTextFieldRegionName = new JTextField();
	private final JPanel jPanelRegionName = new JPanel();
	private final JTextField jTextFieldLandArea = new JTextField();
	private final JPanel jPanelLandArea = new JPanel();
	private final JTextField jTextFieldCoordKind = new JTextField();
	private final JPanel jPanelCoordKind = new JPanel();
	private final ButtonGroup buttonGroupVersion = new ButtonGroup();
	private final JPanel jPanelVersion = new JPanel();
	private final JRadioButton jRadioButtonVersion10 = new JRadioButton("Ver.1.0");
	private final JRadioButton jRadioButtonVersion11 = new JRadioButton("Ver.1.1");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveHed = new JTextField();
	private final JButton jButtonSaveHed = new JButton("選択...");
	private final JPanel jPanelSaveHed = new JPanel();
	/**
	 * Fixed at construction. When true, the save-file row is disabled and the file-name check and
	 * the file write are skipped.
	 */
	private boolean isEdit;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param isEdit 開いているデータの地区別情報を編集する場合true (false はファイルを作成する)
	 */
	LF2HedDialog(String menuName, boolean isEdit) {
		setTitle(menuName);
		this.menuName = menuName;
		this.isEdit = isEdit;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs with a null file, so it reads the default settings file and never touches
		// appMediator, which is still null here. It comes after jbInit so that stored values
		// overwrite the defaults set there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible block until dispose, so the caller can read isOK right
		// after showing the dialog.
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
				DialogHelp.processHelp("LF2HedDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCityCode.setLayout(new BorderLayout(0, 0));
		jPanelCityCode.add(new JLabel("市町村コード "), BorderLayout.WEST);
		jPanelCityCode.add(jTextFieldCityCode, BorderLayout.CENTER);
		// These defaults only show when neither the settings file nor initialize supplies a value.
		jTextFieldCityCode.setText("0");
		jPanelCityName.setLayout(new BorderLayout(0, 0));
		jPanelCityName.add(new JLabel("市町村名 "), BorderLayout.WEST);
		jPanelCityName.add(jTextFieldCityName, BorderLayout.CENTER);
		jTextFieldCityName.setText("");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystem);
		// updateHedElem stores index + 1, so index 8 gives coordinate system number 9.
		jComboBoxCoordSystem.setSelectedIndex(8);
		jPanelCoordSystem.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystem.add(new JLabel("座標系 "), BorderLayout.WEST);
		jPanelCoordSystem.add(jComboBoxCoordSystem, BorderLayout.CENTER);
		jPanelTransInfo.setLayout(new BorderLayout(0, 0));
		jPanelTransInfo.add(new JLabel("数値変換指定(1か2) "), BorderLayout.WEST);
		jPanelTransInfo.add(jTextFieldTransInfo, BorderLayout.CENTER);
		jTextFieldTransInfo.setText("1");
		jPanelCreatorName.setLayout(new BorderLayout(0, 0));
		jPanelCreatorName.add(new JLabel("作成者名 "), BorderLayout.WEST);
		jPanelCreatorName.add(jTextFieldCreatorName, BorderLayout.CENTER);
		jTextFieldCreatorName.setText("");
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(new JLabel("作成日 "), BorderLayout.WEST);
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jTextFieldCreateDate.setText("");
		jPanelRegionName.setLayout(new BorderLayout(0, 0));
		jPanelRegionName.add(new JLabel("登記地域名 "), BorderLayout.WEST);
		jPanelRegionName.add(jTextFieldRegionName, BorderLayout.CENTER);
		jTextFieldRegionName.setText("");
		jPanelLandArea.setLayout(new BorderLayout(0, 0));
		jPanelLandArea.add(new JLabel("地積関数 "), BorderLayout.WEST);
		jPanelLandArea.add(jTextFieldLandArea, BorderLayout.CENTER);
		jTextFieldLandArea.setText("");
		jPanelCoordKind.setLayout(new BorderLayout(0, 0));
		jPanelCoordKind.add(new JLabel("座標種別(1か2) "), BorderLayout.WEST);
		jPanelCoordKind.add(jTextFieldCoordKind, BorderLayout.CENTER);
		jTextFieldCoordKind.setText("1");
		jPanelVersion.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupVersion.add(jRadioButtonVersion10);
		jPanelVersion.add(jRadioButtonVersion10);
		jRadioButtonVersion10.setSelected(true);
		buttonGroupVersion.add(jRadioButtonVersion11);
		jPanelVersion.add(jRadioButtonVersion11);
		jPanelSection0.setBorder(new TitledBorder(null, "地区別情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows match the ten panels added below. GridLayout keeps the row count and adds
		// columns, so an eleventh panel would make the grid two columns wide.
		jPanelSection0.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection0.add(jPanelCityCode);
		jPanelSection0.add(jPanelCityName);
		jPanelSection0.add(jPanelCoordSystem);
		jPanelSection0.add(jPanelTransInfo);
		jPanelSection0.add(jPanelCreatorName);
		jPanelSection0.add(jPanelCreateDate);
		jPanelSection0.add(jPanelRegionName);
		jPanelSection0.add(jPanelLandArea);
		jPanelSection0.add(jPanelCoordKind);
		jPanelSection0.add(jPanelVersion);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveHed.setLayout(new BorderLayout(0, 0));
		jPanelSaveHed.add(new JLabel("地区別情報ファイル "), BorderLayout.WEST);
		jPanelSaveHed.add(jTextFieldSaveHed, BorderLayout.CENTER);
		jPanelSaveHed.add(jButtonSaveHed, BorderLayout.EAST);
		jButtonSaveHed.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Depends on appMediator.getLandFrame(), so the button only works after initialize
				// has set appMediator.
				DialogSave.selectSaveAny(true, jTextFieldSaveHed, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "保存 (地区別情報ファイル作成)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveHed);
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
		// A new DialogInit is made on every call, so nothing is kept between a read and a later
		// write.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings file. A chosen file also passes the land
			// report, which needs appMediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One list of calls serves both directions: with isRead true it fills the components, with
		// false it collects them. The string keys identify each value, so the order of reads and
		// writes always matches.
		dialogInit.updateIni(jTextFieldCityCode, "jTextFieldCityCode", isRead);
		dialogInit.updateIni(jTextFieldCityName, "jTextFieldCityName", isRead);
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jTextFieldTransInfo, "jTextFieldTransInfo", isRead);
		dialogInit.updateIni(jTextFieldCreatorName, "jTextFieldCreatorName", isRead);
		dialogInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dialogInit.updateIni(jTextFieldRegionName, "jTextFieldRegionName", isRead);
		dialogInit.updateIni(jTextFieldLandArea, "jTextFieldLandArea", isRead);
		dialogInit.updateIni(jTextFieldCoordKind, "jTextFieldCoordKind", isRead);
		dialogInit.updateIni(jRadioButtonVersion10, "jRadioButtonVersion10", isRead);
		dialogInit.updateIni(jRadioButtonVersion11, "jRadioButtonVersion11", isRead);
		dialogInit.updateIni(jTextFieldSaveHed, "jTextFieldSaveHed", isRead);
		// The write happens only after every component has been collected into dialogInit.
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
	 * @param lf2HedElem 地区別情報 (null 可)
	 * @param appMediator appMediator
	 */
	void initialize(LF2HedElem lf2HedElem, AppMediator appMediator) {
		// Resetting isOK means a Cancel or a window close after an earlier OK still reports false.
		isOK = false;
		this.appMediator = appMediator;
		// The output file can be chosen only when creating a file, not when editing loaded data.
		jTextFieldSaveHed.setEnabled(!isEdit);
		jButtonSaveHed.setEnabled(!isEdit);
		// With a null element the fields keep their current values, whether they came from the
		// settings file or from the last showing.
		if (lf2HedElem == null) {
			return;
		}
		jTextFieldCityCode.setText("" + lf2HedElem.getCityCode());
		jTextFieldCityName.setText(nullToEmpty(lf2HedElem.getCityName()));
		// Coordinate system n selects index n - 1; for example 9 selects index 8. A value outside
		// 1 to the item count, such as 0, leaves the current selection as it is.
		if (1 <= lf2HedElem.getCoordSystem() && lf2HedElem.getCoordSystem() <= jComboBoxCoordSystem.getItemCount()) {
			jComboBoxCoordSystem.setSelectedIndex(lf2HedElem.getCoordSystem() - 1);
		}
		jTextFieldTransInfo.setText("" + lf2HedElem.getTransInfo());
		jTextFieldCreatorName.setText(nullToEmpty(lf2HedElem.getCreatorName()));
		jTextFieldCreateDate.setText(nullToEmpty(lf2HedElem.getCreateDate()));
		jTextFieldRegionName.setText(nullToEmpty(lf2HedElem.getRegionName()));
		jTextFieldLandArea.setText(nullToEmpty(lf2HedElem.getLandArea()));
		jTextFieldCoordKind.setText("" + lf2HedElem.getCoordKind());
		// Any version code other than VERSION_CODE_11 selects Ver.1.0.
		if (lf2HedElem.getVersion() == LF2HedElem.VERSION_CODE_11) {
			jRadioButtonVersion11.setSelected(true);
		} else {
			jRadioButtonVersion10.setSelected(true);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so at most one warning appears
		// for each OK press.
		if (!SwingUtil.checkInt(menuName, "市町村コード", jTextFieldCityCode, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "数値変換指定(1か2)", jTextFieldTransInfo, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "座標種別(1か2)", jTextFieldCoordKind, false)) {
			return false;
		}
		// The output file name is required only in create mode.
		if (!isEdit && !SwingUtil.checkString(menuName, "地区別情報ファイル", jTextFieldSaveHed)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over the parent, then clamps it to the screen. Example: a parent at
		// (100,100) of 800x600 and a dialog of 400x300 give (100+200, 100+150) = (300,250).
		// Math.max(0, …) is applied last, so a dialog larger than the screen is placed with its
		// top-left corner at 0.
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
		// Settings are saved before the .hed file is written, so they are kept even if the write
		// fails. A failed write returns early, which leaves the dialog open and isOK false.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		if (!isEdit && !saveHedFile()) {
			return;
		}
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the settings file keeps its earlier contents.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, nothing changes. Otherwise the current field values are written
		// to that file instead of the default settings file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file straight into the fields. The default settings file is updated
		// only on a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	private static String nullToEmpty(String string) {
		return string != null ? string : "";
	}

	/**
	 * ダイアログの値を地区別情報に設定する
	 * @param lf2HedElem 地区別情報
	 */
	void updateHedElem(LF2HedElem lf2HedElem) {
		// The integer fields are parsed with StringUtil.parseInt, and the coordinate system is the
		// selected index + 1, the reverse of the mapping in initialize.
		lf2HedElem.setMisc(StringUtil.parseInt(jTextFieldCityCode.getText()), jTextFieldCityName.getText(),
				jComboBoxCoordSystem.getSelectedIndex() + 1, StringUtil.parseInt(jTextFieldTransInfo.getText()),
				jTextFieldCreatorName.getText(), jTextFieldCreateDate.getText(), jTextFieldRegionName.getText(),
				jTextFieldLandArea.getText(), StringUtil.parseInt(jTextFieldCoordKind.getText()));
		// The version follows the radio button: Ver.1.1 selected gives VERSION_CODE_11, otherwise
		// VERSION_CODE_10.
		lf2HedElem.setVertionCode(jRadioButtonVersion11.isSelected() ? LF2HedElem.VERSION_CODE_11 : LF2HedElem.VERSION_CODE_10);
	}

	/**
	 * 地区別情報ファイルを保存する
	 * @return 保存した場合true
	 */
	private boolean saveHedFile() {
		// Builds a fresh element from the fields rather than editing loaded data. The file name
		// comes from the field text passed through StringUtil.appendExtension with "hed", and the
		// same name is used in the report.
		LF2HedElem lf2HedElem = new LF2HedElem();
		updateHedElem(lf2HedElem);
		String fileName = StringUtil.appendExtension(jTextFieldSaveHed.getText(), "hed", true);
		LandReport landReport = appMediator.getLandReport();
		// A false result from the writer is passed back to processButtonOk, which keeps the dialog
		// open.
		if (!new LF2Writer().writeHedFile(fileName, lf2HedElem.getVersion(), lf2HedElem, false, true, landReport)) {
			return false;
		}
		landReport.report(Reportable.REPORT, fileName + "(地区別情報ファイル)を保存しました");
		return true;
	}
}
