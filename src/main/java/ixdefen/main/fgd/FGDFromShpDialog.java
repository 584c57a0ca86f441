/*
 * A modal Swing dialog that collects the settings for turning shapefiles from an input folder into
 * XML files in an output folder. It covers coordinate options, the GI element attributes,
 * specification, ID numbering, file split size and geodetic datum year. jbInit builds the form
 * with defaults, then updateIni reads the saved settings over them. OK validates with checkValid,
 * writes the settings back and sets isOK. The caller then reads the result through the
 * package-private getters. The same updateIni path also serves the save-settings and open-settings
 * buttons with a file the user picks.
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

import ixdefen.file.fgd.FGDSetup;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

/**
 * XMLファイルへ変換 の ダイアログ
 */
class FGDFromShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings key given to DialogInit, and as the title for
	 * validation warnings and the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog closes. Only processButtonOk sets it
	 * true, and initialize or Cancel clear it.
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
	private final JTextField jTextFieldFolderInput = new JTextField(30);
	private final JButton jButtonFolderInput = new JButton("選択...");
	private final JPanel jPanelFolderInput = new JPanel();
	private final JTextField jTextFieldFolderOutput = new JTextField(30);
	private final JButton jButtonFolderOutput = new JButton("選択...");
	private final JPanel jPanelFolderOutput = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShapeXY = new JCheckBox("座標は平面直角座標系");
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxThirdMesh = new JCheckBox("3次メッシュを図形から求める");
	private final JCheckBox jCheckBoxOutputProxy = new JCheckBox("代理の地物を出力する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldGi0 = new JTextField(10);
	private final JPanel jPanelGi0 = new JPanel();
	private final JTextField jTextFieldGi1 = new JTextField(10);
	private final JPanel jPanelGi1 = new JPanel();
	private final JTextField jTextFieldGi2 = new JTextField(10);
	private final JPanel jPanelGi2 = new JPanel();
	private final JTextField jTextFieldGi3 = new JTextField(10);
	private final JPanel jPanelGi3 = new JPanel();
	private final JTextField jTextFieldGi4 = new JTextField(10);
	private final JPanel jPanelGi4 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final ButtonGroup buttonGroupSpecification = new ButtonGroup();
	private final JPanel jPanelSpecification = new JPanel();
	private final JRadioButton jRadioButtonSpecification2 = new JRadioButton("基盤地図情報 仕様2");
	private final JRadioButton jRadioButtonSpecification3 = new JRadioButton("基盤地図情報 仕様3");
	private final JCheckBox jCheckBoxSequenceID = new JCheckBox("地物IDを通し番号にする");
	private final JTextField jTextFieldSequenceID = new JTextField(10);
	private final JPanel jPanelSequenceID = new JPanel();
	private final JTextField jTextFieldFundamentalMetaData = new JTextField(10);
	private final JPanel jPanelFundamentalMetaData = new JPanel();
	private final JTextField jTextFieldEditWorkNumber = new JTextField(10);
	private final JPanel jPanelEditWorkNumber = new JPanel();
	private final JTextField jTextFieldCreateDate = new JTextField(10);
	private final JPanel jPanelCreateDate = new JPanel();
	private final JTextField jTextFieldCityName = new JTextField(10);
	private final JPanel jPanelCityName = new JPanel();
	private final JTextField jTextFieldFileSize = new JTextField(10);
	private final JPanel jPanelFileSize = new JPanel();
	private final ButtonGroup buttonGroupJgdYear = new ButtonGroup();
	private final JPanel jPanelJgdYear = new JPanel();
	private final JRadioButton jRadioButtonJgdYear2000 = new JRadioButton("JGD2000");
	private final JRadioButton jRadioButtonJgdYear2011 = new JRadioButton("JGD2011");
	private final JRadioButton jRadioButtonJgdYear2024 = new JRadioButton("JGD2024");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDFromShpDialog(String menuName, AppMediator appMediator) {
		// menuName is stored before jbInit and updateIni run because both the validation messages
		// and DialogInit depend on it.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building the form is only printed, so the dialog can still be
			// created with a partly built layout.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit so saved values overwrite the defaults set there. pack
		// must come last so the size fits the final contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the showing code until dispose runs in the OK or Cancel
		// handler, and only then are isOK and the getters meaningful.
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
				DialogHelp.processHelp("FGDFromShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderInput.setLayout(new BorderLayout(0, 0));
		jPanelFolderInput.add(new JLabel("シェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelFolderInput.add(jTextFieldFolderInput, BorderLayout.CENTER);
		jPanelFolderInput.add(jButtonFolderInput, BorderLayout.EAST);
		jButtonFolderInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser receives the input text field itself, so getFolderInput later
				// returns whatever text the chooser or the user leaves in it.
				DialogOpen.selectOpenShp(false, jTextFieldFolderInput, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutput.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutput.add(new JLabel("XMLの出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
		jPanelFolderOutput.add(jButtonFolderOutput, BorderLayout.EAST);
		jButtonFolderOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output field is likewise handed to the save chooser, which works on the
				// field directly rather than returning a path here.
				DialogSave.selectSaveXml(false, jTextFieldFolderOutput, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// GridLayout row counts match the number of children added to each section (2, 4, 5 and
		// 9). With rows fixed, a tenth child in the nine-row grid would give ceil(10/9) = 2
		// columns and split the section.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderInput);
		jPanelSection0.add(jPanelFolderOutput);
		jPanelCenter.add(jPanelSection0);
		// Defaults set in jbInit apply only until updateIni reads stored values, which replace
		// them for every persisted component.
		jCheckBoxShapeXY.setSelected(true);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxShapeXY);
		jPanelSection1.add(jPanelSystemNumber);
		jPanelSection1.add(jCheckBoxThirdMesh);
		jPanelSection1.add(jCheckBoxOutputProxy);
		jPanelCenter.add(jPanelSection1);
		jPanelGi0.setLayout(new BorderLayout(0, 0));
		jPanelGi0.add(new JLabel("xsi:schemaLocation "), BorderLayout.WEST);
		jPanelGi0.add(jTextFieldGi0, BorderLayout.CENTER);
		// Gi0 through Gi4 hold the GI element attributes in the order schemaLocation, xmlns:jps,
		// xmlns, version and timeStamp, and getStringGI returns them in that same order.
		jTextFieldGi0.setText("http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema FGD_CDB_Schema.xsd");
		jPanelGi1.setLayout(new BorderLayout(0, 0));
		jPanelGi1.add(new JLabel("xmlns:jps "), BorderLayout.WEST);
		jPanelGi1.add(jTextFieldGi1, BorderLayout.CENTER);
		jTextFieldGi1.setText("http://www.gsi.go.jp/GIS/jpgis/standardSchemas");
		jPanelGi2.setLayout(new BorderLayout(0, 0));
		jPanelGi2.add(new JLabel("xmlns "), BorderLayout.WEST);
		jPanelGi2.add(jTextFieldGi2, BorderLayout.CENTER);
		jTextFieldGi2.setText("http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema");
		jPanelGi3.setLayout(new BorderLayout(0, 0));
		jPanelGi3.add(new JLabel("version "), BorderLayout.WEST);
		jPanelGi3.add(jTextFieldGi3, BorderLayout.CENTER);
		jTextFieldGi3.setText("1.0");
		jPanelGi4.setLayout(new BorderLayout(0, 0));
		jPanelGi4.add(new JLabel("timeStamp "), BorderLayout.WEST);
		jPanelGi4.add(jTextFieldGi4, BorderLayout.CENTER);
		// timeStamp starts empty and, unlike the folder, date and city fields, is not checked by
		// checkValid.
		jTextFieldGi4.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "GI要素の属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelGi0);
		jPanelSection2.add(jPanelGi1);
		jPanelSection2.add(jPanelGi2);
		jPanelSection2.add(jPanelGi3);
		jPanelSection2.add(jPanelGi4);
		jPanelCenter.add(jPanelSection2);
		jPanelSpecification.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSpecification.add(new JLabel("仕様"));
		buttonGroupSpecification.add(jRadioButtonSpecification2);
		jPanelSpecification.add(jRadioButtonSpecification2);
		buttonGroupSpecification.add(jRadioButtonSpecification3);
		jPanelSpecification.add(jRadioButtonSpecification3);
		// Spec 3 is the default, and getSpecification also falls back to spec 3 whenever the spec
		// 2 button is not selected.
		jRadioButtonSpecification3.setSelected(true);
		jPanelSequenceID.setLayout(new BorderLayout(0, 0));
		jPanelSequenceID.add(new JLabel("通し番号の開始 "), BorderLayout.WEST);
		jPanelSequenceID.add(jTextFieldSequenceID, BorderLayout.CENTER);
		jTextFieldSequenceID.setText("1");
		jPanelFundamentalMetaData.setLayout(new BorderLayout(0, 0));
		jPanelFundamentalMetaData.add(new JLabel("基盤地図情報メタデータID (例 0-6) "), BorderLayout.WEST);
		jPanelFundamentalMetaData.add(jTextFieldFundamentalMetaData, BorderLayout.CENTER);
		jTextFieldFundamentalMetaData.setText("0-6");
		jPanelEditWorkNumber.setLayout(new BorderLayout(0, 0));
		jPanelEditWorkNumber.add(new JLabel("編集作業番号 "), BorderLayout.WEST);
		jPanelEditWorkNumber.add(jTextFieldEditWorkNumber, BorderLayout.CENTER);
		jTextFieldEditWorkNumber.setText("");
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(new JLabel("作成日 (例 2009-03-31) "), BorderLayout.WEST);
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jTextFieldCreateDate.setText("");
		jPanelCityName.setLayout(new BorderLayout(0, 0));
		jPanelCityName.add(new JLabel("地区名 (ファイル名の先頭) "), BorderLayout.WEST);
		jPanelCityName.add(jTextFieldCityName, BorderLayout.CENTER);
		jTextFieldCityName.setText("");
		jPanelFileSize.setLayout(new BorderLayout(0, 0));
		jPanelFileSize.add(new JLabel("ファイルの分割サイズ(MB) "), BorderLayout.WEST);
		jPanelFileSize.add(jTextFieldFileSize, BorderLayout.CENTER);
		jTextFieldFileSize.setText("10");
		jPanelJgdYear.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelJgdYear.add(new JLabel("座標参照系の測地原子"));
		buttonGroupJgdYear.add(jRadioButtonJgdYear2000);
		jPanelJgdYear.add(jRadioButtonJgdYear2000);
		buttonGroupJgdYear.add(jRadioButtonJgdYear2011);
		jPanelJgdYear.add(jRadioButtonJgdYear2011);
		// JGD2011 is preselected; the ButtonGroup keeps at most one of the three datum buttons
		// selected while the user edits.
		jRadioButtonJgdYear2011.setSelected(true);
		buttonGroupJgdYear.add(jRadioButtonJgdYear2024);
		jPanelJgdYear.add(jRadioButtonJgdYear2024);
		jPanelSection3.setBorder(new TitledBorder(null, "基盤地図情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection3.add(jPanelSpecification);
		jPanelSection3.add(jCheckBoxSequenceID);
		jPanelSection3.add(jPanelSequenceID);
		jPanelSection3.add(jPanelFundamentalMetaData);
		jPanelSection3.add(jPanelEditWorkNumber);
		jPanelSection3.add(jPanelCreateDate);
		jPanelSection3.add(jPanelCityName);
		jPanelSection3.add(jPanelFileSize);
		jPanelSection3.add(jPanelJgdYear);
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
		// A fresh DialogInit is made on every call, so nothing read earlier carries over between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must happen before the per-component calls, which then copy loaded values into
		// the components. With a null file the default settings file for menuName is used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is paired with a fixed key string. Renaming a key orphans values already
		// saved under the old name.
		dialogInit.updateIni(jTextFieldFolderInput, "jTextFieldFolderInput", isRead);
		dialogInit.updateIni(jTextFieldFolderOutput, "jTextFieldFolderOutput", isRead);
		dialogInit.updateIni(jCheckBoxShapeXY, "jCheckBoxShapeXY", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxThirdMesh, "jCheckBoxThirdMesh", isRead);
		dialogInit.updateIni(jCheckBoxOutputProxy, "jCheckBoxOutputProxy", isRead);
		dialogInit.updateIni(jTextFieldGi0, "jTextFieldGi0", isRead);
		dialogInit.updateIni(jTextFieldGi1, "jTextFieldGi1", isRead);
		dialogInit.updateIni(jTextFieldGi2, "jTextFieldGi2", isRead);
		dialogInit.updateIni(jTextFieldGi3, "jTextFieldGi3", isRead);
		dialogInit.updateIni(jTextFieldGi4, "jTextFieldGi4", isRead);
		// Radio buttons are stored one key each rather than as a group, so the stored selection is
		// only as consistent as the values written together by this method.
		dialogInit.updateIni(jRadioButtonSpecification2, "jRadioButtonSpecification2", isRead);
		dialogInit.updateIni(jRadioButtonSpecification3, "jRadioButtonSpecification3", isRead);
		dialogInit.updateIni(jCheckBoxSequenceID, "jCheckBoxSequenceID", isRead);
		dialogInit.updateIni(jTextFieldSequenceID, "jTextFieldSequenceID", isRead);
		dialogInit.updateIni(jTextFieldFundamentalMetaData, "jTextFieldFundamentalMetaData", isRead);
		dialogInit.updateIni(jTextFieldEditWorkNumber, "jTextFieldEditWorkNumber", isRead);
		dialogInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dialogInit.updateIni(jTextFieldCityName, "jTextFieldCityName", isRead);
		dialogInit.updateIni(jTextFieldFileSize, "jTextFieldFileSize", isRead);
		dialogInit.updateIni(jRadioButtonJgdYear2000, "jRadioButtonJgdYear2000", isRead);
		dialogInit.updateIni(jRadioButtonJgdYear2011, "jRadioButtonJgdYear2011", isRead);
		dialogInit.updateIni(jRadioButtonJgdYear2024, "jRadioButtonJgdYear2024", isRead);
		// When writing, the per-component calls first gather current values, and only then is the
		// file saved. Reversing the order would save stale data.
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
		// Call before showing the dialog again so a previous OK does not leak into the next use.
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
	 * シェープファイルの入力フォルダ
	 * @return String
	 */
	String getFolderInput() {
		return jTextFieldFolderInput.getText();
	}

	/**
	 * XMLの出力フォルダ
	 * @return String
	 */
	String getFolderOutput() {
		return jTextFieldFolderOutput.getText();
	}

	/**
	 * 座標は平面直角座標系 の場合true
	 * @return boolean
	 */
	boolean isShapeXY() {
		return jCheckBoxShapeXY.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getSystemNumber() {
		// Converts the zero-based combo index into a system number, so the first item gives 1.
		// With no selection Swing reports -1, which yields 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 3次メッシュを図形から求める の場合true
	 * @return boolean
	 */
	boolean isThirdMesh() {
		return jCheckBoxThirdMesh.isSelected();
	}

	/**
	 * 代理の地物を出力する の場合true
	 * @return boolean
	 */
	boolean isOutputProxy() {
		return jCheckBoxOutputProxy.isSelected();
	}

	/**
	 * 基盤地図情報の仕様 (FGDSetup.SPECIFICATION_2 か 3)
	 * @return int
	 */
	int getSpecification() {
		// Only spec 2 is tested explicitly; any other state, including no selection, maps to
		// FGDSetup.SPECIFICATION_3.
		if (jRadioButtonSpecification2.isSelected()) {
			return FGDSetup.SPECIFICATION_2;
		}
		return FGDSetup.SPECIFICATION_3;
	}

	/**
	 * 地物IDを通し番号にする の場合true
	 * @return boolean
	 */
	boolean isSequenceID() {
		return jCheckBoxSequenceID.isSelected();
	}

	/**
	 * 通し番号の開始
	 * @return int
	 */
	int getSequenceID() {
		// The value is parsed from raw text. After OK, checkValid has already run checkInt on this
		// field.
		return StringUtil.parseInt(jTextFieldSequenceID.getText());
	}

	/**
	 * 基盤地図情報メタデータID (例 0-6)
	 * @return String
	 */
	String getFundamentalMetaData() {
		return jTextFieldFundamentalMetaData.getText();
	}

	/**
	 * 編集作業番号
	 * @return String
	 */
	String getEditWorkNumber() {
		return jTextFieldEditWorkNumber.getText();
	}

	/**
	 * 作成日 (例 2009-03-31)
	 * @return String
	 */
	String getCreateDate() {
		return jTextFieldCreateDate.getText();
	}

	/**
	 * 地区名 (ファイル名の先頭)
	 * @return String
	 */
	String getCityName() {
		return jTextFieldCityName.getText();
	}

	/**
	 * ファイルの分割サイズ(MB)
	 * @return int
	 */
	int getFileSize() {
		// After OK, the text has passed checkPositiveInt in checkValid.
		return StringUtil.parseInt(jTextFieldFileSize.getText());
	}

	/**
	 * 測地原子の年 (SpacialRef.JGD_YEAR_xxxx)
	 * @return int
	 */
	int getJgdYearXxxx() {
		// Tests 2000, then 2011, and returns JGD_YEAR_2024 for anything else, including no
		// selection.
		if (jRadioButtonJgdYear2000.isSelected()) {
			return SpacialRef.JGD_YEAR_2000;
		}
		if (jRadioButtonJgdYear2011.isSelected()) {
			return SpacialRef.JGD_YEAR_2011;
		}
		return SpacialRef.JGD_YEAR_2024;
	}

	/**
	 * GI要素の属性 (schemaLocation, xmlns:jps, xmlns, version, timeStamp の順)
	 * @return String[]
	 */
	String[] getStringGI() {
		return new String[] {jTextFieldGi0.getText(), jTextFieldGi1.getText(), jTextFieldGi2.getText(), jTextFieldGi3.getText(), jTextFieldGi4.getText()};
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in form order and stop at the first failure, so the user sees one warning at
		// a time. Only these six fields are checked, and the rest are accepted as typed.
		if (!SwingUtil.checkString(menuName, "シェープファイルの入力フォルダ", jTextFieldFolderInput)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XMLの出力フォルダ", jTextFieldFolderOutput)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "通し番号の開始", jTextFieldSequenceID, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "作成日 (例 2009-03-31)", jTextFieldCreateDate)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地区名 (ファイル名の先頭)", jTextFieldCityName)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "ファイルの分割サイズ(MB)", jTextFieldFileSize, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent, then clamps it onto the screen. For example, a parent
		// at (100,50) sized 800x600 and a 400x300 dialog give (300,200). On a 1024-wide screen x
		// may be at most 624, and a negative result becomes 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// If the dialog is wider than the screen, min yields a negative value and max pulls it
		// back to 0, so the left edge stays visible.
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
		// Only validated input reaches the default settings file, and it is saved before dispose
		// so the next opening restores these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait; isOK is set just before it so the caller sees true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are lost unless saved with the
		// save-settings button.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null return from the chooser skips saving. Otherwise the current values go to the
		// chosen file, and the default settings file is left untouched.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loading a chosen file overwrites the form immediately, without validation.
			// checkValid runs only when OK is pressed.
			updateIni(true, file);
		}
	}

	/**
	 * コンボボックスの項目を作り直します (選択は設定ファイルの読み込みで戻します)
	 */
	void initComboBox() {
		// Clearing and refilling drops the current selection. getSystemNumber relies on the
		// refilled item order, since it derives the number from the index.
		jComboBoxSystemNumber.removeAllItems();
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
	}
}
