/*
 * Collects, in a modal dialog, the settings for finding steep slopes in a folder of TIN text
 * files: the input folder, the plane rectangular coordinate system, the minimum inclination angle
 * and height difference, and up to five optional outputs (polygon and lower-edge shapefiles, a NIF
 * file, polygon and lower-edge KML), plus a flag for flat KML. The constructor lays the components
 * out in three titled sections through jbInit, then loads stored settings with updateIni. The same
 * updateIni handles saving on OK and the explicit save and open buttons. The caller shows the
 * dialog, waits for it to close, and reads isOK and the getters. The coordinate system is returned
 * as a one-based number derived from the combo box position.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から急傾斜地2 のダイアログ
 */
class TINTxtToSteepSlope2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the window title and as the name given to every DialogInit, so settings read at
	 * construction and saved on OK go through the same name.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the file choosers and the report object used when settings go
	 * to or come from a user-chosen file; listeners call it, so it must be set before any button
	 * is used.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk once validation passes and the settings are saved.
	 * Cancel and initialize clear it, but closing from the title bar leaves the previous value, so
	 * initialize before each reuse.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit. Its position, not its
	 * text, becomes the coordinate system number in getCoordSystemNumber.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldAngleOfInclination = new JTextField();
	private final JPanel jPanelAngleOfInclination = new JPanel();
	private final JTextField jTextFieldAltitudeDifference = new JTextField();
	private final JPanel jPanelAltitudeDifference = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveNif = new JTextField();
	private final JButton jButtonSaveNif = new JButton("選択...");
	private final JPanel jPanelSaveNif = new JPanel();
	private final JTextField jTextFieldSaveKmlPolygon = new JTextField();
	private final JButton jButtonSaveKmlPolygon = new JButton("選択...");
	private final JPanel jPanelSaveKmlPolygon = new JPanel();
	private final JTextField jTextFieldSaveKmlPolyline = new JTextField();
	private final JButton jButtonSaveKmlPolyline = new JButton("選択...");
	private final JPanel jPanelSaveKmlPolyline = new JPanel();
	/**
	 * Read through isKml2D; it applies to both KML outputs.
	 */
	private final JCheckBox jCheckBoxKml2D = new JCheckBox("KMLは2次元(高さなし)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToSteepSlope2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout errors are printed and swallowed, so the dialog is still built, loaded and packed
		// even if jbInit stopped partway.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Has to follow jbInit, since it writes stored values into the fields and the combo box
		// created there; stored values can replace the defaults 30.0 and 5.0 and the checked state
		// of the KML box.
		updateIni(true, null);
		// Packing after loading sizes the dialog to the restored contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The modal dialog blocks the caller until a handler calls dispose, so the caller can read
		// isOK as soon as the dialog is shown and returns.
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
				DialogHelp.processHelp("TINTxtToSteepSlope2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows: input, steep-slope thresholds and output files.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		// The items must be in place before the saved selection is restored in updateIni, which
		// the constructor runs only after jbInit.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A GridLayout with a fixed row count spills into extra columns once it holds more
		// components than rows, so any row added to a section needs its row count raised to match.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelAngleOfInclination.setLayout(new BorderLayout(0, 0));
		jPanelAngleOfInclination.add(new JLabel("傾斜角(度以上) "), BorderLayout.WEST);
		jPanelAngleOfInclination.add(jTextFieldAngleOfInclination, BorderLayout.CENTER);
		jTextFieldAngleOfInclination.setText("30.0");
		jPanelAltitudeDifference.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeDifference.add(new JLabel("標高差(m以上) "), BorderLayout.WEST);
		jPanelAltitudeDifference.add(jTextFieldAltitudeDifference, BorderLayout.CENTER);
		jTextFieldAltitudeDifference.setText("5.0");
		jPanelSection1.setBorder(new TitledBorder(null, "急傾斜地", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelAngleOfInclination);
		jPanelSection1.add(jPanelAltitudeDifference);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("急傾斜地のポリゴンのシェープ "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(new JLabel("急傾斜地の下端線のシェープ "), BorderLayout.WEST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveNif.setLayout(new BorderLayout(0, 0));
		jPanelSaveNif.add(new JLabel("NIF(.dat) "), BorderLayout.WEST);
		jPanelSaveNif.add(jTextFieldSaveNif, BorderLayout.CENTER);
		jPanelSaveNif.add(jButtonSaveNif, BorderLayout.EAST);
		jButtonSaveNif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveNif(true, jTextFieldSaveNif, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPolygon.add(new JLabel("急傾斜地のポリゴンのKML "), BorderLayout.WEST);
		jPanelSaveKmlPolygon.add(jTextFieldSaveKmlPolygon, BorderLayout.CENTER);
		jPanelSaveKmlPolygon.add(jButtonSaveKmlPolygon, BorderLayout.EAST);
		jButtonSaveKmlPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlPolygon, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPolyline.add(new JLabel("急傾斜地の下端線のKML "), BorderLayout.WEST);
		jPanelSaveKmlPolyline.add(jTextFieldSaveKmlPolyline, BorderLayout.CENTER);
		jPanelSaveKmlPolyline.add(jButtonSaveKmlPolyline, BorderLayout.EAST);
		jButtonSaveKmlPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlPolyline, appMediator.getLandFrame());
			}
		});
		// Checked by default, so KML is written without heights unless the user or the stored
		// settings clear the box.
		jCheckBoxKml2D.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "出力ファイル(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the five output paths, then the KML checkbox.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShpPolygon);
		jPanelSection2.add(jPanelSaveShpPolyline);
		jPanelSection2.add(jPanelSaveNif);
		jPanelSection2.add(jPanelSaveKmlPolygon);
		jPanelSection2.add(jPanelSaveKmlPolyline);
		jPanelSection2.add(jCheckBoxKml2D);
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
		// A new DialogInit each time. When reading, the store or the chosen file is loaded before
		// any component is updated; when writing, all components are copied in before the single
		// save at the end.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key links one component to its stored value. Renaming a key drops whatever was
		// saved under the old one, and keys must stay unique within the dialog.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldAngleOfInclination, "jTextFieldAngleOfInclination", isRead);
		dialogInit.updateIni(jTextFieldAltitudeDifference, "jTextFieldAltitudeDifference", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveNif, "jTextFieldSaveNif", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPolygon, "jTextFieldSaveKmlPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPolyline, "jTextFieldSaveKmlPolyline", isRead);
		// The checkbox state is stored like the text fields, so the default of checked applies
		// only while no stored value replaces it.
		dialogInit.updateIni(jCheckBoxKml2D, "jCheckBoxKml2D", isRead);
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
		// Clears a result left from an earlier showing; needed because closing from the title bar
		// does not reset isOK.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based combo position into a one-based number: index 0 gives 1 and index 8
		// gives 9. The list filled by initializeComboBoxCoordSystemNumber has to keep system 1
		// first, with the rest in order, for this mapping to hold. With nothing selected,
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 傾斜角(度以上)
	 * @return double
	 */
	double getAngleOfInclination() {
		// Parsed again on every call; after OK this text has passed checkPositiveDouble in
		// checkValid.
		return StringUtil.parseDouble(jTextFieldAngleOfInclination.getText());
	}

	/**
	 * 標高差(m以上)
	 * @return double
	 */
	double getAltitudeDifference() {
		// Like the angle, this is parsed from the live text each time, so calling it after a
		// settings load but before OK can see text that was never validated.
		return StringUtil.parseDouble(jTextFieldAltitudeDifference.getText());
	}

	/**
	 * 急傾斜地のポリゴンのシェープ
	 * @return String
	 */
	String getSaveShpPolygon() {
		// None of the output paths is validated, so this and the other output getters can return
		// an empty string, which marks that output as not wanted.
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 急傾斜地の下端線のシェープ
	 * @return String
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * NIF(.dat)
	 * @return String
	 */
	String getSaveNif() {
		return jTextFieldSaveNif.getText();
	}

	/**
	 * 急傾斜地のポリゴンのKML
	 * @return String
	 */
	String getSaveKmlPolygon() {
		return jTextFieldSaveKmlPolygon.getText();
	}

	/**
	 * 急傾斜地の下端線のKML
	 * @return String
	 */
	String getSaveKmlPolyline() {
		return jTextFieldSaveKmlPolyline.getText();
	}

	/**
	 * KMLは2次元(高さなし) の場合true
	 * @return boolean
	 */
	boolean isKml2D() {
		// Reads the live checkbox state; it is meaningful only when at least one KML path is
		// filled in.
		return jCheckBoxKml2D.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, so at most one warning appears per OK press. The
		// coordinate system is not checked because the combo always yields a number, and the
		// outputs are not checked because blank ones mean skip.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "傾斜角(度以上)", jTextFieldAngleOfInclination)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "標高差(m以上)", jTextFieldAltitudeDifference)) {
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
		// Moves the parent's top-left corner by half the size difference. With the parent at (0,
		// 0) and 1000x800, and the dialog 600x700, the offset is (200, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. With a 1366-wide screen and a 600-wide dialog, x = 900
		// becomes 766. Since max is taken last, a dialog wider than the screen lands at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry returns here, with the dialog still open, isOK untouched and nothing
		// saved.
		if (!checkValid()) {
			return;
		}
		// The default store is updated only for accepted input and before dispose, so the next
		// construction restores these values.
		updateIni(false, null);
		// Must be set before dispose so that the caller, released from the modal wait, reads true.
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
		// No file returned means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the component values with those from the chosen file; the dialog stays open and
		// isOK is unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
