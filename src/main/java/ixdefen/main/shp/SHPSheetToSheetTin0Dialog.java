/*
 * Modal Swing dialog that collects the settings for building TINs from per-sheet point and
 * polyline shapefiles: input mode and paths, map level, offset, maximum triangle side, plane
 * rectangular coordinate system number and four output paths. The constructor builds the widgets
 * in jbInit, then overwrites their defaults with saved values through updateIni, and only then
 * packs. OK runs checkValid, writes the current values back to the default settings store and sets
 * isOK before disposing, while Cancel only clears isOK. Once the dialog closes, the getters read
 * the widgets directly and turn the map level, numbers and combo index into typed values.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.JOptionPane;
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
 * 図郭別のシェープからTIN作成 の ダイアログ
 */
class SHPSheetToSheetTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the settings key for DialogInit, as the base of the title and as the title of the
	 * warning dialogs.
	 */
	private String menuName;
	/**
	 * Only passed on to DialogInit together with menuName, so together they pick which saved
	 * settings this dialog reads and writes.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by the OK and Cancel handlers and reset by initialize; it is not cleared when the
	 * dialog is shown again, so a stale true survives unless initialize is called first.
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
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenShpPoint = new JTextField();
	private final JButton jButtonOpenShpPoint = new JButton("選択...");
	private final JPanel jPanelOpenShpPoint = new JPanel();
	private final JTextField jTextFieldOpenShpPolyline = new JTextField();
	private final JButton jButtonOpenShpPolyline = new JButton("選択...");
	private final JPanel jPanelOpenShpPolyline = new JPanel();
	private final JTextField jTextFieldOpenCsvSheet = new JTextField();
	private final JButton jButtonOpenCsvSheet = new JButton("選択...");
	private final JPanel jPanelOpenCsvSheet = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JTextField jTextFieldExpandDistance = new JTextField();
	private final JPanel jPanelExpandDistance = new JPanel();
	private final JTextField jTextFieldMaxSideLength = new JTextField();
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JTextField jTextFieldSaveShpSheet = new JTextField();
	private final JButton jButtonSaveShpSheet = new JButton("選択...");
	private final JPanel jPanelSaveShpSheet = new JPanel();
	private final JTextField jTextFieldSaveShpWhole = new JTextField();
	private final JButton jButtonSaveShpWhole = new JButton("選択...");
	private final JPanel jPanelSaveShpWhole = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	SHPSheetToSheetTin0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title gets a suffix here, but menuName itself is stored unchanged, so settings keys
		// and warning titles use the plain name.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction still goes on to load settings
		// and pack a possibly partial layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must come after jbInit: jbInit sets defaults such as 50.0 and 100.0, and loading
		// afterwards lets saved values replace them; a null file means the default settings store.
		updateIni(true, file);
		// Packing after loading makes the preferred size reflect the restored text, not just the
		// defaults.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal means setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel disposes the dialog, and isOK can then be read.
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
				// The help topic key is the class name as a literal, so renaming the class does
				// not change which help page opens.
				DialogHelp.processHelp("SHPSheetToSheetTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; a value saved for either radio button can override this when
		// updateIni reads settings.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Inserted at index 0 so the label sits before the two radio buttons; GridLayout(1, 0)
		// gives one row with one equal-width column per component, three here.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpPoint.add(new JLabel("ポイントのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpPoint.add(jTextFieldOpenShpPoint, BorderLayout.CENTER);
		jPanelOpenShpPoint.add(jButtonOpenShpPoint, BorderLayout.EAST);
		jButtonOpenShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File radio state is read at click time, so switching between file and folder
				// mode changes what the chooser is asked for without rebuilding the listener.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpPolyline.add(new JLabel("ポリラインのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpPolyline.add(jTextFieldOpenShpPolyline, BorderLayout.CENTER);
		jPanelOpenShpPolyline.add(jButtonOpenShpPolyline, BorderLayout.EAST);
		jButtonOpenShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvSheet.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvSheet.add(new JLabel("処理する図郭名のCSVファイル (フォルダの場合、省略可) "), BorderLayout.WEST);
		jPanelOpenCsvSheet.add(jTextFieldOpenCsvSheet, BorderLayout.CENTER);
		jPanelOpenCsvSheet.add(jButtonOpenCsvSheet, BorderLayout.EAST);
		jButtonOpenCsvSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true here, whatever the input mode; the label notes the CSV may be
				// left empty in folder mode, and checkValid does not require it.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpPolyline, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenCsvSheet, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// The order of these items must stay the same as MAP_LEVELS, because getMapLevel maps the
		// selected index, not the item text, to the returned number.
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		// Index 2 selects the third item, so the default level is 2500.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("ファイル名の地図情報レベル(入力と出力) "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelExpandDistance.setLayout(new BorderLayout(0, 0));
		jPanelExpandDistance.add(new JLabel("図郭外のデータを参照するオフセット(メートル) "), BorderLayout.WEST);
		jPanelExpandDistance.add(jTextFieldExpandDistance, BorderLayout.CENTER);
		jTextFieldExpandDistance.setText("50.0");
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxSideLength.add(new JLabel("三角形の辺の最大長(メートル) "), BorderLayout.WEST);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength, BorderLayout.CENTER);
		jTextFieldMaxSideLength.setText("100.0");
		// getCoordSystemNumber returns the selected index plus one, so this fill must put system 1
		// at index 0 and keep the rest in order.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelMapLevel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelExpandDistance, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxSideLength, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)の出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other output choosers this one passes false; the field is labelled as
				// an output folder.
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSheet.add(new JLabel("図郭別のTINのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpSheet.add(jTextFieldSaveShpSheet, BorderLayout.CENTER);
		jPanelSaveShpSheet.add(jButtonSaveShpSheet, BorderLayout.EAST);
		jButtonSaveShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpWhole.add(new JLabel("全体のTINのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpWhole.add(jTextFieldSaveShpWhole, BorderLayout.CENTER);
		jPanelSaveShpWhole.add(jButtonSaveShpWhole, BorderLayout.EAST);
		jButtonSaveShpWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KMLファイル "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveTxt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveShpSheet, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveShpWhole, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveKml, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		// The three sections stack top to bottom in jPanelCenter because of its Y_AXIS BoxLayout,
		// with the buttons below in the south slot.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call, so nothing read or written persists in this
		// object between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On read the store is loaded before the widget bindings below, so each binding can copy a
		// loaded value into its widget.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key a widget's value is stored under; it matches the field name, and
		// changing one would stop earlier saved values from being found under it.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShpPoint, "jTextFieldOpenShpPoint", isRead);
		dialogInit.updateIni(jTextFieldOpenShpPolyline, "jTextFieldOpenShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvSheet, "jTextFieldOpenCsvSheet", isRead);
		// Both combo boxes pass null as the third argument while text fields and radio buttons use
		// the shorter form.
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jTextFieldExpandDistance, "jTextFieldExpandDistance", isRead);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSheet, "jTextFieldSaveShpSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveShpWhole, "jTextFieldSaveShpWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// On write the store is saved only after every binding above has copied its widget's value
		// in, so the file holds the full current state.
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
		// Clears the result of any earlier run, since dispose leaves isOK as it was.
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ポイントのシェープファイル
	 * @return String
	 */
	String getOpenShpPoint() {
		return jTextFieldOpenShpPoint.getText();
	}

	/**
	 * ポリラインのシェープファイル
	 * @return String
	 */
	String getOpenShpPolyline() {
		return jTextFieldOpenShpPolyline.getText();
	}

	/**
	 * 処理する図郭名のCSVファイル (フォルダの場合、省略可)
	 * @return String
	 */
	String getOpenCsvSheet() {
		return jTextFieldOpenCsvSheet.getText();
	}

	/**
	 * 図郭外のデータを参照するオフセット(メートル)
	 * @return double
	 */
	double getExpandDistance() {
		// The text is parsed on every call; checkValid runs checkDouble on this field before OK is
		// accepted, so after OK it holds a value that check accepted.
		return StringUtil.parseDouble(jTextFieldExpandDistance.getText());
	}

	/**
	 * 三角形の辺の最大長(メートル)
	 * @return double
	 */
	double getMaxSideLength() {
		// checkValid requires this text to pass checkPositiveDouble before OK, so after OK the
		// value is one that check accepted as positive.
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a system number: index 0 gives 1, index 8 gives
		// 9; with no selection the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * TIN(.txt)の出力フォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 図郭別のTINのシェープファイル
	 * @return String
	 */
	String getSaveShpSheet() {
		return jTextFieldSaveShpSheet.getText();
	}

	/**
	 * 全体のTINのシェープファイル
	 * @return String
	 */
	String getSaveShpWhole() {
		return jTextFieldSaveShpWhole.getText();
	}

	/**
	 * KMLファイル
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so only one warning appears per
		// OK press; the SwingUtil checks are given menuName and the field label for their own
		// messages.
		if (!SwingUtil.checkDouble(menuName, "図郭外のデータを参照するオフセット(メートル)", jTextFieldExpandDistance)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "三角形の辺の最大長(メートル)", jTextFieldMaxSideLength)) {
			return false;
		}
		// At least one of the two input shapefile fields must be non-empty; the output fields are
		// not checked here.
		if (jTextFieldOpenShpPoint.getText().length() == 0 && jTextFieldOpenShpPolyline.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "ポイントかポリラインのシェープファイルを指定してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog size is read before it is moved, so it should be called after pack or the
		// size will still be zero.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives a shift of (200,
		// 150), so the point becomes (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps x into 0..screenWidth-dialogWidth, so on a 1920-wide screen a 400-wide dialog
		// computed at x=1700 ends at 1520; max is applied last, so a dialog wider than the screen
		// is pinned at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid input keeps the dialog open with isOK unchanged and nothing written to the
		// settings store.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default store only after validation passes, so rejected input
		// is never stored for the next opening.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file, as returned when the chooser gives no file, leaves everything unchanged;
		// otherwise the current widget values are written to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites the widgets in place; the dialog is not packed
		// again, so its size stays as it was.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/** 地図情報レベルの選択肢 */
	private static final int[] MAP_LEVELS = {500, 1000, 2500, 5000};

	/**
	 * ファイル名の地図情報レベル(入力と出力)
	 * @return int
	 */
	int getMapLevel() {
		// The index is floored at 0, so with no selection (index -1) the result is 500; with the
		// default selection, index 2, it is 2500.
		return MAP_LEVELS[Math.max(0, jComboBoxMapLevel.getSelectedIndex())];
	}
}
