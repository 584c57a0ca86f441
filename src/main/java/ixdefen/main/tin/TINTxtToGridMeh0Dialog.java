/*
 * Modal Swing dialog that collects the settings for turning a ground TIN text file and a tree TIN
 * text file (or folders of them) into a mesh file, a CSV file and an optional shapefile. The
 * constructor builds the widgets in jbInit, then loads saved values through updateIni, so stored
 * settings replace the built-in defaults. The OK button validates the fields, writes them back
 * through updateIni, sets isOK and disposes the window. The caller then checks isOK and reads the
 * getters. The same updateIni also serves the save-settings and open-settings buttons with a file
 * the user picks.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)からメッシュ(.meh) のダイアログ
 */
class TINTxtToGridMeh0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the key given to every DialogInit, and as the first argument of
	 * every validation call.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report object used when settings are
	 * read from or written to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag that the caller reads after the modal dialog closes. It becomes true only after
	 * processButtonOk passes validation, and false after Cancel or initialize.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** 地図情報レベル (コンボボックスの順) */
	private static final int[] MAP_LEVEL = {500, 1000, 2500, 2500, 5000, 10000};
	/**
	 * Items must keep the same order and count as MAP_LEVEL, because getMapLevel indexes that
	 * array with the selected index. The third and fourth items both yield 2500.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>(new String[] {"500", "1000", "2500", "2500を4分割", "5000", "10000"});
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Groups the file and folder radios so at most one is selected. The choice is read at click
	 * time by every path chooser button and by isFileOrFolderFile.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt0 = new JTextField();
	private final JButton jButtonOpenTxt0 = new JButton("選択...");
	private final JPanel jPanelOpenTxt0 = new JPanel();
	private final JTextField jTextFieldOpenTxt1 = new JTextField();
	private final JButton jButtonOpenTxt1 = new JButton("選択...");
	private final JPanel jPanelOpenTxt1 = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * Left unchecked by jbInit, so it is off unless the loaded settings turn it on.
	 */
	private final JCheckBox jCheckBoxSamplingBaze0 = new JCheckBox("図郭の端からサンプリングする(しない場合はピッチの中心)");
	private final JTextField jTextFieldElevationCorrection0 = new JTextField();
	private final JPanel jPanelElevationCorrection0 = new JPanel();
	private final JTextField jTextFieldElevationCorrection1 = new JTextField();
	private final JPanel jPanelElevationCorrection1 = new JPanel();
	/**
	 * Parsed by getMaxDifference; checkValid requires it to be a positive number.
	 */
	private final JTextField jTextFieldMaxDifference = new JTextField();
	private final JPanel jPanelMaxDifference = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveMeh = new JTextField();
	private final JButton jButtonSaveMeh = new JButton("選択...");
	private final JPanel jPanelSaveMeh = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JCheckBox jCheckBoxAddHeaderRow = new JCheckBox("CSVに見出し行を付ける");
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Not validated; it may stay empty, which is also its starting value.
	 */
	private final JTextField jTextFieldPostfix = new JTextField();
	private final JPanel jPanelPostfix = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToGridMeh0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the widgets is only printed. The dialog is still constructed,
		// possibly with components missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that values read from the default settings file overwrite the
		// hardcoded defaults set there. Passing null selects the default file rather than a
		// user-chosen one.
		updateIni(true, null);
		// Packed last so the window size fits the widgets and any text that was loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until one of the buttons disposes the
		// dialog.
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
				DialogHelp.processHelp("TINTxtToGridMeh0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("ファイル名の地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		// Index 2 is the plain 2500 entry, which is the starting level before settings are loaded.
		jComboBoxMapLevel.setSelectedIndex(2);
		// Three rows, one each for the input, mesh and output sections added below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the starting choice; the saved radio states may change it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt0.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt0.add(new JLabel("地盤のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt0.add(jTextFieldOpenTxt0, BorderLayout.CENTER);
		jPanelOpenTxt0.add(jButtonOpenTxt0, BorderLayout.EAST);
		jButtonOpenTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read on each click, so switching between file and folder
				// changes the chooser mode without rebuilding this listener.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTxt1.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt1.add(new JLabel("樹木のTIN(.txt)(地盤と同じファイル名) "), BorderLayout.WEST);
		jPanelOpenTxt1.add(jTextFieldOpenTxt1, BorderLayout.CENTER);
		jPanelOpenTxt1.add(jButtonOpenTxt1, BorderLayout.EAST);
		jButtonOpenTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("範囲指定のポリゴンのDXF(省略可) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true where the TIN choosers pass the file radio's state, so this chooser
				// ignores the file/folder choice.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲指定のポリゴンのシェープ(省略可) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, matching the six panels added next. Adding or removing a row panel needs this
		// count changed as well, or GridLayout rearranges the columns.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt0);
		jPanelSection0.add(jPanelOpenTxt1);
		jPanelSection0.add(jPanelMapLevel);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("0.5");
		jPanelElevationCorrection0.setLayout(new BorderLayout(0, 0));
		jPanelElevationCorrection0.add(new JLabel("地盤の標高値の微調整値(m) "), BorderLayout.WEST);
		jPanelElevationCorrection0.add(jTextFieldElevationCorrection0, BorderLayout.CENTER);
		jTextFieldElevationCorrection0.setText("0.0");
		jPanelElevationCorrection1.setLayout(new BorderLayout(0, 0));
		jPanelElevationCorrection1.add(new JLabel("樹木の標高値の微調整値(m) "), BorderLayout.WEST);
		jPanelElevationCorrection1.add(jTextFieldElevationCorrection1, BorderLayout.CENTER);
		jTextFieldElevationCorrection1.setText("0.0");
		jPanelMaxDifference.setLayout(new BorderLayout(0, 0));
		jPanelMaxDifference.add(new JLabel("樹高の最大値(m) "), BorderLayout.WEST);
		jPanelMaxDifference.add(jTextFieldMaxDifference, BorderLayout.CENTER);
		jTextFieldMaxDifference.setText("50.0");
		jPanelSection1.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: the pitch, the sampling checkbox, the two corrections and the maximum height.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jCheckBoxSamplingBaze0);
		jPanelSection1.add(jPanelElevationCorrection0);
		jPanelSection1.add(jPanelElevationCorrection1);
		jPanelSection1.add(jPanelMaxDifference);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveMeh.setLayout(new BorderLayout(0, 0));
		jPanelSaveMeh.add(new JLabel("メッシュ(.meh) "), BorderLayout.WEST);
		jPanelSaveMeh.add(jTextFieldSaveMeh, BorderLayout.CENTER);
		jPanelSaveMeh.add(jButtonSaveMeh, BorderLayout.EAST);
		jButtonSaveMeh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses selectSaveAny instead of a typed chooser, but still follows the file/folder
				// radio.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveMeh, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		// The header row is on by default.
		jCheckBoxAddHeaderRow.setSelected(true);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープ(省略可) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelPostfix.setLayout(new BorderLayout(0, 0));
		jPanelPostfix.add(new JLabel("フォルダの場合のファイル名の後ろに付ける文字 "), BorderLayout.WEST);
		jPanelPostfix.add(jTextFieldPostfix, BorderLayout.CENTER);
		// Empty by default, so folder output names get no suffix unless one is typed or loaded.
		jTextFieldPostfix.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "出力(フォルダを選んだ場合はフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: mesh, CSV, the header checkbox, shapefile and postfix.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveMeh);
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jCheckBoxAddHeaderRow);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelPostfix);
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
		// A new DialogInit is built on every call, so nothing carries over from an earlier read to
		// a later write.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded first so the per-widget calls can copy its values into
		// the widgets. When writing, the widgets are copied in first and the file is saved at the
		// end.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the widget's field name and must be the same for read and write, since
		// stored settings are found by these strings. Renaming a key drops the value saved under
		// the old name.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt0, "jTextFieldOpenTxt0", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt1, "jTextFieldOpenTxt1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxSamplingBaze0, "jCheckBoxSamplingBaze0", isRead);
		dialogInit.updateIni(jTextFieldElevationCorrection0, "jTextFieldElevationCorrection0", isRead);
		dialogInit.updateIni(jTextFieldElevationCorrection1, "jTextFieldElevationCorrection1", isRead);
		dialogInit.updateIni(jTextFieldMaxDifference, "jTextFieldMaxDifference", isRead);
		dialogInit.updateIni(jTextFieldSaveMeh, "jTextFieldSaveMeh", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jCheckBoxAddHeaderRow, "jCheckBoxAddHeaderRow", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldPostfix, "jTextFieldPostfix", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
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
		// Needed before the same dialog instance is shown again, since isOK otherwise keeps the
		// result of the previous showing.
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
		// False means folder mode, in which the path fields name folders, as the output section
		// title states.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 地盤のTIN(.txt)
	 * @return String
	 */
	String getOpenTxt0() {
		return jTextFieldOpenTxt0.getText();
	}

	/**
	 * 樹木のTIN(.txt)(地盤と同じファイル名)
	 * @return String
	 */
	String getOpenTxt1() {
		return jTextFieldOpenTxt1.getText();
	}

	/**
	 * 範囲指定のポリゴンのDXF(省略可)
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 範囲指定のポリゴンのシェープ(省略可)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		// Reads the field text on every call. Call it only after OK, when checkValid has already
		// accepted the text as a positive number.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 図郭の端からサンプリングする(しない場合はピッチの中心) の場合true
	 * @return boolean
	 */
	boolean isSamplingBaze0() {
		return jCheckBoxSamplingBaze0.isSelected();
	}

	/**
	 * 地盤の標高値の微調整値(m)
	 * @return double
	 */
	double getElevationCorrection0() {
		// May be zero or negative, because checkValid only requires a number here.
		return StringUtil.parseDouble(jTextFieldElevationCorrection0.getText());
	}

	/**
	 * 樹木の標高値の微調整値(m)
	 * @return double
	 */
	double getElevationCorrection1() {
		return StringUtil.parseDouble(jTextFieldElevationCorrection1.getText());
	}

	/**
	 * 樹高の最大値(m)
	 * @return double
	 */
	double getMaxDifference() {
		return StringUtil.parseDouble(jTextFieldMaxDifference.getText());
	}

	/**
	 * メッシュ(.meh)
	 * @return String
	 */
	String getSaveMeh() {
		return jTextFieldSaveMeh.getText();
	}

	/**
	 * CSV
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * CSVに見出し行を付ける の場合true
	 * @return boolean
	 */
	boolean isAddHeaderRow() {
		return jCheckBoxAddHeaderRow.isSelected();
	}

	/**
	 * シェープ(省略可)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * フォルダの場合のファイル名の後ろに付ける文字
	 * @return String
	 */
	String getPostfix() {
		return jTextFieldPostfix.getText();
	}

	/**
	 * 地図情報レベル (2500を4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Example: with the fourth item selected, index 3 gives MAP_LEVEL[3] = 2500, the same
		// result as the third item.
		return MAP_LEVEL[jComboBoxMapLevel.getSelectedIndex()];
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and return at the first failure, so at most one field is
		// reported per OK press.
		if (!SwingUtil.checkString(menuName, "地盤のTIN(.txt)", jTextFieldOpenTxt0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "樹木のTIN(.txt)", jTextFieldOpenTxt1)) {
			return false;
		}
		// The pitch must be positive, while the two elevation corrections below only need to parse
		// as numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "地盤の標高値の微調整値(m)", jTextFieldElevationCorrection0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "樹木の標高値の微調整値(m)", jTextFieldElevationCorrection1)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "樹高の最大値(m)", jTextFieldMaxDifference)) {
			return false;
		}
		// The DXF and shapefile inputs, the shapefile output and the postfix are never checked, so
		// they may be blank. The mesh and CSV outputs are required.
		if (!SwingUtil.checkString(menuName, "メッシュ(.meh)", jTextFieldSaveMeh)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSV", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 with a 400x300 dialog on a 1920x1080 screen
		// gives an offset of (200, 150). The position is then (300, 200), which both clamps leave
		// unchanged.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Uses integer division. A dialog larger than the parent gives a negative offset, which
		// moves it up and left of the parent's origin before clamping.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right edge on screen when the dialog fits. If the dialog is wider than the
		// screen the upper bound is negative, and Math.max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and isOK is left as it was.
		if (!checkValid()) {
			return;
		}
		// Writes to the default settings file before disposing, so the values entered now become
		// the starting values next time. This happens only after validation passes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel skips updateIni, so edits made during this showing are not written to the default
		// file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file ends the action without saving anything.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the widget values but does not validate them; checkValid runs only when
		// OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
