/*
 * Shows a modal dialog that collects the settings for converting a folder of XML files into
 * shapefiles, using a CSV correspondence table. The inputs are the XML folder, the recursion flag
 * and the CSV path; the options are coordinate transform, system number and outer/inner ring
 * split; the outputs are the output folder, one-to-one or merged output, and prefix removal. On
 * construction the controls are built and then filled from the saved settings. OK validates the
 * three paths, saves the settings, sets the OK flag and closes. The caller then reads each choice
 * through the getters. Save and Open write or load the same keys to a file the user picks.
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
 * XMLからシェープファイルへ変換 の ダイアログ (地物型と属性の対応表CSVに従ってXMLをシェープファイルにする)
 */
class JPGISConvertXml2ShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result of the last close: true only when OK passed validation, false after Cancel or after
	 * initialize; the caller reads it through isOK().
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
	private final JTextField jTextFieldInputFolderXml = new JTextField();
	private final JButton jButtonInputFolderXml = new JButton("選択...");
	private final JPanel jPanelInputFolderXml = new JPanel();
	private final JCheckBox jCheckBoxFolderRecursive = new JCheckBox("子フォルダのXMLファイルも対象にする");
	private final JTextField jTextFieldInputFileCsv = new JTextField();
	private final JButton jButtonInputFileCsv = new JButton("選択...");
	private final JPanel jPanelInputFileCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxTransform = new JCheckBox("緯度経度を平面直角座標に変換する");
	/**
	 * Its entries come from SwingUtil.initializeComboBoxCoordSystemNumber; getCoordNumber turns
	 * the selected position into the number, not the item text.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JCheckBox jCheckBoxSeparateToOuterAndInnder = new JCheckBox("面の外周と内周を分ける");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOutputFolderShp = new JTextField();
	private final JButton jButtonOutputFolderShp = new JButton("選択...");
	private final JPanel jPanelOutputFolderShp = new JPanel();
	/**
	 * Groups the two radio buttons so that selecting one clears the other; isOneToOne reads only
	 * the On button.
	 */
	private final ButtonGroup buttonGroupOneToOne = new ButtonGroup();
	private final JPanel jPanelOneToOne = new JPanel();
	private final JRadioButton jRadioButtonOneToOneOn = new JRadioButton("1つのXMLを1組のシェープファイルに");
	private final JRadioButton jRadioButtonOneToOneOff = new JRadioButton("すべてのXMLをまとめる");
	private final JCheckBox jCheckBoxRemove_fgoid_fmdid = new JCheckBox("属性値の接頭辞 fgoid: と fmdid: を除く");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISConvertXml2ShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so the dialog is still created
		// and the settings are still read into whatever controls were set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read only after jbInit has set the defaults, so saved values override them.
		// Packing comes last so the sizes fit the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller's setVisible(true) until a button handler
		// calls dispose, so isOK can be read right after it returns.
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
				DialogHelp.processHelp("JPGISConvertXml2ShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputFolderXml.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderXml.add(jTextFieldInputFolderXml, BorderLayout.CENTER);
		jPanelInputFolderXml.add(jButtonInputFolderXml, BorderLayout.EAST);
		jButtonInputFolderXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldInputFolderXml, appMediator.getLandFrame());
			}
		});
		jPanelInputFileCsv.setLayout(new BorderLayout(0, 0));
		jPanelInputFileCsv.add(new JLabel("変換設定(対応表)のCSVファイル "), BorderLayout.WEST);
		jPanelInputFileCsv.add(jTextFieldInputFileCsv, BorderLayout.CENTER);
		jPanelInputFileCsv.add(jButtonInputFileCsv, BorderLayout.EAST);
		jButtonInputFileCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputFileCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolderXml);
		jPanelSection0.add(jCheckBoxFolderRecursive);
		jPanelSection0.add(jPanelInputFileCsv);
		jPanelCenter.add(jPanelSection0);
		// Default only; the settings read in the constructor or by Open can change it.
		jCheckBoxTransform.setSelected(true);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "座標と図形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxTransform);
		jPanelSection1.add(jPanelCoordNumber);
		jPanelSection1.add(jCheckBoxSeparateToOuterAndInnder);
		jPanelCenter.add(jPanelSection1);
		jPanelOutputFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolderShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOutputFolderShp.add(jTextFieldOutputFolderShp, BorderLayout.CENTER);
		jPanelOutputFolderShp.add(jButtonOutputFolderShp, BorderLayout.EAST);
		jButtonOutputFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputFolderShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOneToOne.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupOneToOne.add(jRadioButtonOneToOneOn);
		jPanelOneToOne.add(jRadioButtonOneToOneOn);
		// One XML to one set of shapefiles is the default; the restored settings can replace it.
		jRadioButtonOneToOneOn.setSelected(true);
		buttonGroupOneToOne.add(jRadioButtonOneToOneOff);
		jPanelOneToOne.add(jRadioButtonOneToOneOff);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelOutputFolderShp);
		jPanelSection2.add(jPanelOneToOne);
		jPanelSection2.add(jCheckBoxRemove_fgoid_fmdid);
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
		// A new DialogInit keyed by the menu name is made on every call, so a read always starts
		// from the file contents and a write always starts from the current controls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings file; a non-null file is read by absolute
			// path, and its problems go to the LandReport.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list serves both read and write, so a control that should be persisted needs a
		// line here with a fixed key; renaming a key orphans values already saved under the old
		// one.
		dialogInit.updateIni(jTextFieldInputFolderXml, "jTextFieldInputFolderXml", isRead);
		dialogInit.updateIni(jCheckBoxFolderRecursive, "jCheckBoxFolderRecursive", isRead);
		dialogInit.updateIni(jTextFieldInputFileCsv, "jTextFieldInputFileCsv", isRead);
		dialogInit.updateIni(jCheckBoxTransform, "jCheckBoxTransform", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxSeparateToOuterAndInnder, "jCheckBoxSeparateToOuterAndInnder", isRead);
		dialogInit.updateIni(jTextFieldOutputFolderShp, "jTextFieldOutputFolderShp", isRead);
		// Both radio buttons are stored. Restoring one as selected through the ButtonGroup
		// deselects the other, so the later line decides if the stored pair disagrees.
		dialogInit.updateIni(jRadioButtonOneToOneOn, "jRadioButtonOneToOneOn", isRead);
		dialogInit.updateIni(jRadioButtonOneToOneOff, "jRadioButtonOneToOneOff", isRead);
		dialogInit.updateIni(jCheckBoxRemove_fgoid_fmdid, "jCheckBoxRemove_fgoid_fmdid", isRead);
		// Writing happens only after every control has been passed to dialogInit, so the saved
		// file holds the complete set.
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
		// Cleared before each showing so that a stale true from an earlier OK is not taken as this
		// run's result.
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
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getInputFolderXml() {
		return jTextFieldInputFolderXml.getText();
	}

	/**
	 * 子フォルダのXMLファイルも対象にする の場合true
	 * @return boolean
	 */
	boolean isFolderRecursive() {
		return jCheckBoxFolderRecursive.isSelected();
	}

	/**
	 * 変換設定(対応表)のCSVファイル
	 * @return String
	 */
	String getInputFileCsv() {
		return jTextFieldInputFileCsv.getText();
	}

	/**
	 * 緯度経度を平面直角座標に変換する の場合true
	 * @return boolean
	 */
	boolean isTransform() {
		return jCheckBoxTransform.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordNumber() {
		// Converts the 0-based position into a 1-based system number: the first entry gives 1, the
		// fifth gives 5. With nothing selected getSelectedIndex is -1, which gives 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 面の外周と内周を分ける の場合true
	 * @return boolean
	 */
	boolean isSeparateToOuterAndInnder() {
		return jCheckBoxSeparateToOuterAndInnder.isSelected();
	}

	/**
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getOutputFolderShp() {
		return jTextFieldOutputFolderShp.getText();
	}

	/**
	 * 1つのXMLを1組のシェープファイルに の場合true
	 * @return boolean
	 */
	boolean isOneToOne() {
		// True when the On button is selected. Because the buttons are grouped, false means the
		// merge option is selected, unless neither is.
		return jRadioButtonOneToOneOn.isSelected();
	}

	/**
	 * 属性値の接頭辞 fgoid: と fmdid: を除く の場合true
	 * @return boolean
	 */
	boolean isRemove_fgoid_fmdid() {
		return jCheckBoxRemove_fgoid_fmdid.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first field that fails, so the user sees one warning at a time, in
		// the order input folder, CSV file, output folder.
		if (!SwingUtil.checkString(menuName, "XMLファイルのフォルダ", jTextFieldInputFolderXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変換設定(対応表)のCSVファイル", jTextFieldInputFileCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldOutputFolderShp)) {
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
		// Moves the parent's top-left corner by half the size difference. For example, a parent at
		// (100,50) of size 800x600 and a dialog of 400x300 gives (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1024-wide screen, x can be at most 1024-400=624. If the
		// dialog is wider than the screen, min gives a negative value and max raises it to 0, so
		// the left edge stays visible.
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
		// Only a valid OK writes to the default settings file, so Cancel leaves the stored
		// settings unchanged.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor saves; the flag is set to false explicitly in case it still
		// held true.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, and then nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file leaves the current controls untouched; otherwise the chosen file's values
		// replace them.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
