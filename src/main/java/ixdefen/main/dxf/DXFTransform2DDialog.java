/*
 * A modal Swing dialog that gathers the settings for an affine transform of DXF XY coordinates.
 * The settings are an input file or folder, three source points, three destination points, an
 * output path, decimal places for XY and Z, and two check boxes. The constructor builds the
 * components with default text, then overwrites the defaults from the saved settings and packs. OK
 * validates every field in order, writes the settings back to the default settings file, sets the
 * OK flag and disposes. The package-private getters read the text fields at call time, parsing
 * numbers through StringUtil. The caller checks isOK after the modal dialog returns.
 */
package ixdefen.main.dxf;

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
 * DXFのXY座標をアフィン変換 の ダイアログ
 */
class DXFTransform2DDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk after validation passes. It is cleared by Cancel and by
	 * initialize. Nothing here resets it when the window is closed another way, so initialize
	 * clears any value left over from an earlier showing.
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
	/**
	 * Groups the two radio buttons so that only one of file mode or folder mode can be selected.
	 * File mode is the default set in jbInit.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSrc0x = new JTextField();
	private final JPanel jPanelSrc0x = new JPanel();
	private final JTextField jTextFieldSrc0y = new JTextField();
	private final JPanel jPanelSrc0y = new JPanel();
	private final JTextField jTextFieldSrc1x = new JTextField();
	private final JPanel jPanelSrc1x = new JPanel();
	private final JTextField jTextFieldSrc1y = new JTextField();
	private final JPanel jPanelSrc1y = new JPanel();
	private final JTextField jTextFieldSrc2x = new JTextField();
	private final JPanel jPanelSrc2x = new JPanel();
	private final JTextField jTextFieldSrc2y = new JTextField();
	private final JPanel jPanelSrc2y = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDst0x = new JTextField();
	private final JPanel jPanelDst0x = new JPanel();
	private final JTextField jTextFieldDst0y = new JTextField();
	private final JPanel jPanelDst0y = new JPanel();
	private final JTextField jTextFieldDst1x = new JTextField();
	private final JPanel jPanelDst1x = new JPanel();
	private final JTextField jTextFieldDst1y = new JTextField();
	private final JPanel jPanelDst1y = new JPanel();
	private final JTextField jTextFieldDst2x = new JTextField();
	private final JPanel jPanelDst2x = new JPanel();
	private final JTextField jTextFieldDst2y = new JTextField();
	private final JPanel jPanelDst2y = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldDecimalPlaceX = new JTextField();
	private final JPanel jPanelDecimalPlaceX = new JPanel();
	private final JTextField jTextFieldDecimalPlaceZ = new JTextField();
	private final JPanel jPanelDecimalPlaceZ = new JPanel();
	/**
	 * The label limits both check boxes to folder mode, but this class only reports their state
	 * and does not tie it to the radio buttons.
	 */
	private final JCheckBox jCheckBoxSaveDxfSrt = new JCheckBox("変換元の3点の確認用DXFを出力する（フォルダ指定の場合）");
	private final JCheckBox jCheckBoxSaveDxfDst = new JCheckBox("変換先の3点の確認用DXFを出力する（フォルダ指定の場合）");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFTransform2DDialog(String menuName, AppMediator appMediator) {
		// menuName is kept because it also keys the DialogInit settings and titles every
		// validation warning.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed. Construction then carries on
		// with whatever components were already added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit so the saved values overwrite the "0.0" and "3" defaults
		// set there; in the reverse order the defaults would win. pack comes last so the preferred
		// sizes reflect the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks until one of the buttons calls
		// dispose. That is why isOK and the getters are read afterwards.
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
				// The help topic is the literal class name, so renaming the class does not change
				// which help page opens.
				DialogHelp.processHelp("DXFTransform2DDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// A GridLayout with one row and zero columns lays the radio buttons out side by side in
		// equal widths.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The default selection is made here, before updateIni runs, so a saved radio state can
		// replace it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-mode flag is read when the button is clicked, so the chooser always
				// reflects the radio button currently selected.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelSrc0x.setLayout(new BorderLayout(0, 0));
		jPanelSrc0x.add(new JLabel("1点目 X "), BorderLayout.WEST);
		jPanelSrc0x.add(jTextFieldSrc0x, BorderLayout.CENTER);
		// Each coordinate field starts as "0.0". Saved settings read in the constructor replace
		// these defaults when present.
		jTextFieldSrc0x.setText("0.0");
		jPanelSrc0y.setLayout(new BorderLayout(0, 0));
		jPanelSrc0y.add(new JLabel("1点目 Y "), BorderLayout.WEST);
		jPanelSrc0y.add(jTextFieldSrc0y, BorderLayout.CENTER);
		jTextFieldSrc0y.setText("0.0");
		jPanelSrc1x.setLayout(new BorderLayout(0, 0));
		jPanelSrc1x.add(new JLabel("2点目 X "), BorderLayout.WEST);
		jPanelSrc1x.add(jTextFieldSrc1x, BorderLayout.CENTER);
		jTextFieldSrc1x.setText("0.0");
		jPanelSrc1y.setLayout(new BorderLayout(0, 0));
		jPanelSrc1y.add(new JLabel("2点目 Y "), BorderLayout.WEST);
		jPanelSrc1y.add(jTextFieldSrc1y, BorderLayout.CENTER);
		jTextFieldSrc1y.setText("0.0");
		jPanelSrc2x.setLayout(new BorderLayout(0, 0));
		jPanelSrc2x.add(new JLabel("3点目 X "), BorderLayout.WEST);
		jPanelSrc2x.add(jTextFieldSrc2x, BorderLayout.CENTER);
		jTextFieldSrc2x.setText("0.0");
		jPanelSrc2y.setLayout(new BorderLayout(0, 0));
		jPanelSrc2y.add(new JLabel("3点目 Y "), BorderLayout.WEST);
		jPanelSrc2y.add(jTextFieldSrc2y, BorderLayout.CENTER);
		jTextFieldSrc2y.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "変換元の3点（数学座標）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows hold X then Y for each of the three source points, in point order.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelSrc0x);
		jPanelSection1.add(jPanelSrc0y);
		jPanelSection1.add(jPanelSrc1x);
		jPanelSection1.add(jPanelSrc1y);
		jPanelSection1.add(jPanelSrc2x);
		jPanelSection1.add(jPanelSrc2y);
		jPanelCenter.add(jPanelSection1);
		jPanelDst0x.setLayout(new BorderLayout(0, 0));
		jPanelDst0x.add(new JLabel("1点目 X "), BorderLayout.WEST);
		jPanelDst0x.add(jTextFieldDst0x, BorderLayout.CENTER);
		jTextFieldDst0x.setText("0.0");
		jPanelDst0y.setLayout(new BorderLayout(0, 0));
		jPanelDst0y.add(new JLabel("1点目 Y "), BorderLayout.WEST);
		jPanelDst0y.add(jTextFieldDst0y, BorderLayout.CENTER);
		jTextFieldDst0y.setText("0.0");
		jPanelDst1x.setLayout(new BorderLayout(0, 0));
		jPanelDst1x.add(new JLabel("2点目 X "), BorderLayout.WEST);
		jPanelDst1x.add(jTextFieldDst1x, BorderLayout.CENTER);
		jTextFieldDst1x.setText("0.0");
		jPanelDst1y.setLayout(new BorderLayout(0, 0));
		jPanelDst1y.add(new JLabel("2点目 Y "), BorderLayout.WEST);
		jPanelDst1y.add(jTextFieldDst1y, BorderLayout.CENTER);
		jTextFieldDst1y.setText("0.0");
		jPanelDst2x.setLayout(new BorderLayout(0, 0));
		jPanelDst2x.add(new JLabel("3点目 X "), BorderLayout.WEST);
		jPanelDst2x.add(jTextFieldDst2x, BorderLayout.CENTER);
		jTextFieldDst2x.setText("0.0");
		jPanelDst2y.setLayout(new BorderLayout(0, 0));
		jPanelDst2y.add(new JLabel("3点目 Y "), BorderLayout.WEST);
		jPanelDst2y.add(jTextFieldDst2y, BorderLayout.CENTER);
		jTextFieldDst2y.setText("0.0");
		jPanelSection2.setBorder(new TitledBorder(null, "変換先の3点（数学座標）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows hold X then Y for each destination point, matching the source layout row for
		// row.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelDst0x);
		jPanelSection2.add(jPanelDst0y);
		jPanelSection2.add(jPanelDst1x);
		jPanelSection2.add(jPanelDst1y);
		jPanelSection2.add(jPanelDst2x);
		jPanelSection2.add(jPanelDst2y);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser receives the same file-mode flag as the input chooser, so
				// both follow the one radio selection.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelDecimalPlaceX.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlaceX.add(new JLabel("出力DXFの小数点以下桁数(XY) "), BorderLayout.WEST);
		jPanelDecimalPlaceX.add(jTextFieldDecimalPlaceX, BorderLayout.CENTER);
		// Both decimal-place fields default to "3" until saved settings replace them.
		jTextFieldDecimalPlaceX.setText("3");
		jPanelDecimalPlaceZ.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlaceZ.add(new JLabel("出力DXFの小数点以下桁数(Z) "), BorderLayout.WEST);
		jPanelDecimalPlaceZ.add(jTextFieldDecimalPlaceZ, BorderLayout.CENTER);
		jTextFieldDecimalPlaceZ.setText("3");
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows hold the save path, the two decimal-place fields and the two check boxes.
		jPanelSection3.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDxf);
		jPanelSection3.add(jPanelDecimalPlaceX);
		jPanelSection3.add(jPanelDecimalPlaceZ);
		jPanelSection3.add(jCheckBoxSaveDxfSrt);
		jPanelSection3.add(jCheckBoxSaveDxfDst);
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
		// A fresh DialogInit keyed by menuName is made on every call, so no settings state is
		// carried between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// On a read, the values are loaded before the loop below. A null file means the default
		// settings file; otherwise the chosen path is used and the land report is passed along.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string matches its field name. Saved files depend on these keys, so renaming a
		// key stops older settings from loading into that field. Both radio buttons are stored so
		// either one can be restored as selected.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldSrc0x, "jTextFieldSrc0x", isRead);
		dialogInit.updateIni(jTextFieldSrc0y, "jTextFieldSrc0y", isRead);
		dialogInit.updateIni(jTextFieldSrc1x, "jTextFieldSrc1x", isRead);
		dialogInit.updateIni(jTextFieldSrc1y, "jTextFieldSrc1y", isRead);
		dialogInit.updateIni(jTextFieldSrc2x, "jTextFieldSrc2x", isRead);
		dialogInit.updateIni(jTextFieldSrc2y, "jTextFieldSrc2y", isRead);
		dialogInit.updateIni(jTextFieldDst0x, "jTextFieldDst0x", isRead);
		dialogInit.updateIni(jTextFieldDst0y, "jTextFieldDst0y", isRead);
		dialogInit.updateIni(jTextFieldDst1x, "jTextFieldDst1x", isRead);
		dialogInit.updateIni(jTextFieldDst1y, "jTextFieldDst1y", isRead);
		dialogInit.updateIni(jTextFieldDst2x, "jTextFieldDst2x", isRead);
		dialogInit.updateIni(jTextFieldDst2y, "jTextFieldDst2y", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceX, "jTextFieldDecimalPlaceX", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlaceZ, "jTextFieldDecimalPlaceZ", isRead);
		dialogInit.updateIni(jCheckBoxSaveDxfSrt, "jCheckBoxSaveDxfSrt", isRead);
		dialogInit.updateIni(jCheckBoxSaveDxfDst, "jCheckBoxSaveDxfDst", isRead);
		// On a write, the file is saved only after the loop has gathered every field. A null file
		// again selects the default settings file.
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
		// Call this before showing the dialog so that isOK reports only the outcome of the coming
		// showing.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 1点目 X
	 * @return double
	 */
	double getSrc0x() {
		// Each coordinate getter parses the field text when it is called. Its value has passed
		// checkValid only if the dialog closed through OK.
		return StringUtil.parseDouble(jTextFieldSrc0x.getText());
	}

	/**
	 * 1点目 Y
	 * @return double
	 */
	double getSrc0y() {
		return StringUtil.parseDouble(jTextFieldSrc0y.getText());
	}

	/**
	 * 2点目 X
	 * @return double
	 */
	double getSrc1x() {
		return StringUtil.parseDouble(jTextFieldSrc1x.getText());
	}

	/**
	 * 2点目 Y
	 * @return double
	 */
	double getSrc1y() {
		return StringUtil.parseDouble(jTextFieldSrc1y.getText());
	}

	/**
	 * 3点目 X
	 * @return double
	 */
	double getSrc2x() {
		return StringUtil.parseDouble(jTextFieldSrc2x.getText());
	}

	/**
	 * 3点目 Y
	 * @return double
	 */
	double getSrc2y() {
		return StringUtil.parseDouble(jTextFieldSrc2y.getText());
	}

	/**
	 * 1点目 X
	 * @return double
	 */
	double getDst0x() {
		return StringUtil.parseDouble(jTextFieldDst0x.getText());
	}

	/**
	 * 1点目 Y
	 * @return double
	 */
	double getDst0y() {
		return StringUtil.parseDouble(jTextFieldDst0y.getText());
	}

	/**
	 * 2点目 X
	 * @return double
	 */
	double getDst1x() {
		return StringUtil.parseDouble(jTextFieldDst1x.getText());
	}

	/**
	 * 2点目 Y
	 * @return double
	 */
	double getDst1y() {
		return StringUtil.parseDouble(jTextFieldDst1y.getText());
	}

	/**
	 * 3点目 X
	 * @return double
	 */
	double getDst2x() {
		return StringUtil.parseDouble(jTextFieldDst2x.getText());
	}

	/**
	 * 3点目 Y
	 * @return double
	 */
	double getDst2y() {
		return StringUtil.parseDouble(jTextFieldDst2y.getText());
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 出力DXFの小数点以下桁数(XY)
	 * @return int
	 */
	int getDecimalPlaceX() {
		// The decimal-place getters parse the text with StringUtil.parseInt at call time. They
		// rely on checkPositiveInt having accepted the field on the OK path.
		return StringUtil.parseInt(jTextFieldDecimalPlaceX.getText());
	}

	/**
	 * 出力DXFの小数点以下桁数(Z)
	 * @return int
	 */
	int getDecimalPlaceZ() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceZ.getText());
	}

	/**
	 * 変換元の3点の確認用DXFを出力する（フォルダ指定の場合） の場合true
	 * @return boolean
	 */
	boolean isSaveDxfSrt() {
		return jCheckBoxSaveDxfSrt.isSelected();
	}

	/**
	 * 変換先の3点の確認用DXFを出力する（フォルダ指定の場合） の場合true
	 * @return boolean
	 */
	boolean isSaveDxfDst() {
		return jCheckBoxSaveDxfDst.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked from top to bottom and the first failure returns at once. Only one
		// warning is shown per click, and the dialog stays open.
		if (!SwingUtil.checkString(menuName, "DXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1点目 X", jTextFieldSrc0x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1点目 Y", jTextFieldSrc0y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目 X", jTextFieldSrc1x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目 Y", jTextFieldSrc1y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "3点目 X", jTextFieldSrc2x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "3点目 Y", jTextFieldSrc2y)) {
			return false;
		}
		// The destination fields reuse the point labels of the source fields.
		if (!SwingUtil.checkDouble(menuName, "1点目 X", jTextFieldDst0x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1点目 Y", jTextFieldDst0y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目 X", jTextFieldDst1x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目 Y", jTextFieldDst1y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "3点目 X", jTextFieldDst2x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "3点目 Y", jTextFieldDst2y)) {
			return false;
		}
		// The output path is checked only for a string value, the same check used for the input
		// path.
		if (!SwingUtil.checkString(menuName, "DXFファイル(出力)", jTextFieldSaveDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "出力DXFの小数点以下桁数(XY)", jTextFieldDecimalPlaceX, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "出力DXFの小数点以下桁数(Z)", jTextFieldDecimalPlaceZ, true)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent and then clamps it to the screen. getSize must already
		// hold the packed size, which the constructor provides.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 50) sized 800x600 and a dialog sized 400x300 translate by
		// (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Each coordinate is clamped to the range from 0 to screen size minus dialog size. If the
		// dialog is wider or taller than the screen, min gives a negative bound and max raises it
		// to 0, so the top-left corner stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation runs first, so values that fail it are never written to the default settings
		// file.
		if (!checkValid()) {
			return;
		}
		// The settings are saved to the default file on OK, so the next dialog built with the same
		// menuName starts from these values.
		updateIni(false, null);
		isOK = true;
		// dispose closes the dialog and returns control to the code that showed it, which then
		// reads isOK as true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Cancel leaves the default settings file untouched, so edits made in this showing are not
		// kept for the next one.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When getFileSave returns null, nothing is written. Otherwise the current field values
		// are saved to that file, not to the default one.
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
			// Loading a chosen file replaces the current field values at once. It does not
			// validate them or call pack again.
			updateIni(true, file);
		}
	}
}
