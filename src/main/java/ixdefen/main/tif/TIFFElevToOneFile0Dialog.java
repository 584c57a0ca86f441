/*
 * Builds a modal dialog that collects the settings for merging elevation TIFFs into one file: an
 * input folder, an optional west/south/east/north rectangle in metres, an output TIFF path and a
 * plane rectangular coordinate system number. The constructor lays out the controls in jbInit,
 * fills them in updateIni from the default settings or from a given settings file, and only then
 * packs. When OK passes validation, the values are written back to the default settings, isOK is
 * set and the dialog is disposed. The caller then checks isOK and reads the getters. Cancel only
 * clears isOK, and the two settings buttons read or write a file the user picks.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * TIFF(標高)を1つのファイルに統合 の ダイアログ
 */
class TIFFElevToOneFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title passed to the validation helpers and, with classNameAction, to build the
	 * DialogInit that holds this dialog's saved settings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes.
	 * processButtonCancel and initialize reset it to false. A caller that shows the same instance
	 * again must call initialize first, or an earlier OK carries over.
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
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxAreaRectangle = new JCheckBox("範囲を指定する");
	private final JTextField jTextFieldRectangMinX = new JTextField();
	private final JPanel jPanelRectangMinX = new JPanel();
	private final JTextField jTextFieldRectangMinY = new JTextField();
	private final JPanel jPanelRectangMinY = new JPanel();
	private final JTextField jTextFieldRectangMaxX = new JTextField();
	private final JPanel jPanelRectangMaxX = new JPanel();
	private final JTextField jTextFieldRectangMaxY = new JTextField();
	private final JPanel jPanelRectangMaxY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param appMediator AppMediator
	 */
	TIFFElevToOneFile0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title suffix marks the dialog as usable in multi-menu batch processing. A non-null
		// file is loaded in place of the default settings.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// A failure while building the components is only printed. Construction goes on, so
			// settings are still loaded and the window is still packed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so the defaults set there (the 0.0 bounds and combo index 8) are
		// replaced by any saved values. Packing comes after it, so preferred sizes reflect the
		// loaded text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// closed, after which isOK and the getters can be read.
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
				DialogHelp.processHelp("TIFFElevToOneFile0Dialog");
			}
		});
		// The south row shows the buttons in the order they are added: OK, Cancel, save settings,
		// open settings, help.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed at false for this input. The helper gets the text
				// field itself and the main frame from appMediator as its parent.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A 1x1 grid stretches the single input row to the full width of the titled section.
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelRectangMinX.setLayout(new BorderLayout(0, 0));
		jPanelRectangMinX.add(new JLabel("西(数学座標X最小)(m) "), BorderLayout.WEST);
		jPanelRectangMinX.add(jTextFieldRectangMinX, BorderLayout.CENTER);
		// All four bounds start at 0.0, so checkDouble passes on a fresh dialog even when the area
		// checkbox is never used. Saved values replace these in updateIni.
		jTextFieldRectangMinX.setText("0.0");
		jPanelRectangMinY.setLayout(new BorderLayout(0, 0));
		jPanelRectangMinY.add(new JLabel("南(数学座標Y最小)(m) "), BorderLayout.WEST);
		jPanelRectangMinY.add(jTextFieldRectangMinY, BorderLayout.CENTER);
		jTextFieldRectangMinY.setText("0.0");
		jPanelRectangMaxX.setLayout(new BorderLayout(0, 0));
		jPanelRectangMaxX.add(new JLabel("東(数学座標X最大)(m) "), BorderLayout.WEST);
		jPanelRectangMaxX.add(jTextFieldRectangMaxX, BorderLayout.CENTER);
		jTextFieldRectangMaxX.setText("0.0");
		jPanelRectangMaxY.setLayout(new BorderLayout(0, 0));
		jPanelRectangMaxY.add(new JLabel("北(数学座標Y最大)(m) "), BorderLayout.WEST);
		jPanelRectangMaxY.add(jTextFieldRectangMaxY, BorderLayout.CENTER);
		jTextFieldRectangMaxY.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: the checkbox, followed by the west, south, east and north fields in that
		// order.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAreaRectangle);
		jPanelSection1.add(jPanelRectangMinX);
		jPanelSection1.add(jPanelRectangMinY);
		jPanelSection1.add(jPanelRectangMaxX);
		jPanelSection1.add(jPanelRectangMaxY);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("TIFF(標高) "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(true, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// This must come after the combo is filled, or there is no index 8 to select. Because
		// getCoordSystemNumber adds 1 to the index, this default yields system number 9.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the output path and the coordinate system selector.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelCoordSystemNumber);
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
		// A new DialogInit is built on every call, keyed by menuName and classNameAction, so no
		// state is kept between one read or write and the next.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings. Otherwise the file is read by its absolute
			// path, and the land report from appMediator is passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a key equal to its field name, and one call serves both
		// directions depending on isRead. If a key is renamed, values saved under the old key are
		// no longer restored.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jCheckBoxAreaRectangle, "jCheckBoxAreaRectangle", isRead);
		dialogInit.updateIni(jTextFieldRectangMinX, "jTextFieldRectangMinX", isRead);
		dialogInit.updateIni(jTextFieldRectangMinY, "jTextFieldRectangMinY", isRead);
		dialogInit.updateIni(jTextFieldRectangMaxX, "jTextFieldRectangMaxX", isRead);
		dialogInit.updateIni(jTextFieldRectangMaxY, "jTextFieldRectangMaxY", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		// The combo box overload takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Saving happens only after every control has been copied into dialogInit, so the written
		// settings cover the whole form.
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
	 * TIFF(標高)のフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 範囲を指定する の場合true
	 * @return boolean
	 */
	boolean isAreaRectangle() {
		return jCheckBoxAreaRectangle.isSelected();
	}

	/**
	 * 西(数学座標X最小)(m)
	 * @return double
	 */
	double getRectangMinX() {
		// Parses the field's text at the moment of the call. On an OK close, checkDouble has
		// already accepted this text, so read it only after isOK is true.
		return StringUtil.parseDouble(jTextFieldRectangMinX.getText());
	}

	/**
	 * 南(数学座標Y最小)(m)
	 * @return double
	 */
	double getRectangMinY() {
		return StringUtil.parseDouble(jTextFieldRectangMinY.getText());
	}

	/**
	 * 東(数学座標X最大)(m)
	 * @return double
	 */
	double getRectangMaxX() {
		return StringUtil.parseDouble(jTextFieldRectangMaxX.getText());
	}

	/**
	 * 北(数学座標Y最大)(m)
	 * @return double
	 */
	double getRectangMaxY() {
		return StringUtil.parseDouble(jTextFieldRectangMaxY.getText());
	}

	/**
	 * TIFF(標高)
	 * @return String
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to 1, so the result is a 1-based system number. With the default index 8 it
		// returns 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run top to bottom and stop at the first failure, so each OK press gives at
		// most one warning and leaves the later fields unchecked.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)のフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		// The four bounds are checked as numbers whether or not jCheckBoxAreaRectangle is
		// selected.
		if (!SwingUtil.checkDouble(menuName, "西(数学座標X最小)(m)", jTextFieldRectangMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南(数学座標Y最小)(m)", jTextFieldRectangMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東(数学座標X最大)(m)", jTextFieldRectangMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "北(数学座標Y最大)(m)", jTextFieldRectangMaxY)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFF(標高)", jTextFieldSaveTif)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call this after pack, so that getSize returns the laid-out size and not zero.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100,50) sized 800x600 and a dialog sized 400x300 give offsets
		// (200,150), so the point becomes (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// This clamps the dialog onto the screen. On a 1920-wide screen a 400-wide dialog gets at
		// most x=1520, so x=2000 becomes 1520. If the dialog is wider than the screen, the min
		// goes negative and the max pulls it back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// The values are saved to the default settings before closing, so the next construction
		// with a null file starts from them.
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
		// If getFileSave returns null, nothing is written.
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
			// Loading replaces the current values of every listed control. The dialog is not
			// re-packed afterwards.
			updateIni(true, file);
		}
	}
}
