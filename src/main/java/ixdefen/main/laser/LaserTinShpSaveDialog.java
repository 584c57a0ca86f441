/*
 * Collects the inputs for saving TIN data as a shapefile. These are a folder of TIN text files,
 * the map-sheet scale, how the area is chosen, the rectangle corners and the reference-point width
 * and height, and the output shapefile. The area can be a rectangle, a width and height around a
 * reference point, or the extent of the open data. Values are loaded from the default settings
 * store on construction, checked and written back there on OK, and can also be saved to or loaded
 * from a settings file the user picks. The caller shows the modal dialog, checks isOK, then reads
 * the getters, which parse the numeric fields on every call.
 */
package ixdefen.main.laser;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TINからシェープ保存 の ダイアログ
 */
class LaserTinShpSaveDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit for settings, and as the first
	 * argument of every validation check.
	 */
	private String menuName;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolder1 = new JTextField();
	private final JButton jButtonFolder1 = new JButton("選択...");
	private final JPanel jPanelFolder1 = new JPanel();
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500Whole = new JRadioButton("1/2500");
	private final JRadioButton jRadioButtonScale2500Four = new JRadioButton("1/2500(4分割)");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupArea = new ButtonGroup();
	private final JPanel jPanelArea = new JPanel();
	private final JRadioButton jRadioButtonAreaRect = new JRadioButton("矩形の範囲");
	private final JRadioButton jRadioButtonAreaRefer = new JRadioButton("参照点を中心とする範囲");
	private final JRadioButton jRadioButtonAreaData = new JRadioButton("開いているデータの範囲");
	private final JTextField jTextFieldMinX = new JTextField();
	private final JPanel jPanelMinX = new JPanel();
	private final JTextField jTextFieldMinY = new JTextField();
	private final JPanel jPanelMinY = new JPanel();
	private final JTextField jTextFieldMaxX = new JTextField();
	private final JPanel jPanelMaxX = new JPanel();
	private final JTextField jTextFieldMaxY = new JTextField();
	private final JPanel jPanelMaxY = new JPanel();
	private final JTextField jTextFieldSizeW = new JTextField();
	private final JPanel jPanelSizeW = new JPanel();
	private final JTextField jTextFieldSizeH = new JTextField();
	private final JPanel jPanelSizeH = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserTinShpSaveDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loaded after jbInit so the defaults set there are in place for saved values to replace;
		// pack follows so the fields are sized with the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's show call returns only after OK or Cancel has called dispose.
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
				DialogHelp.processHelp("LaserTinShpSaveDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolder1.setLayout(new BorderLayout(0, 0));
		jPanelFolder1.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelFolder1.add(jTextFieldFolder1, BorderLayout.CENTER);
		jPanelFolder1.add(jButtonFolder1, BorderLayout.EAST);
		jButtonFolder1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the region dialog, the choosers here take this dialog as their parent, so
				// no application frame is needed.
				DialogOpen.selectOpenTxt(false, jTextFieldFolder1, 0, LaserTinShpSaveDialog.this);
			}
		});
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500Whole);
		jPanelScale.add(jRadioButtonScale2500Whole);
		// 1/2500 for the whole sheet is the default scale until saved settings are loaded; the
		// ButtonGroup keeps at most one selected.
		jRadioButtonScale2500Whole.setSelected(true);
		buttonGroupScale.add(jRadioButtonScale2500Four);
		jPanelScale.add(jRadioButtonScale2500Four);
		// Inserted at index 0 so the label comes first in the equal-width GridLayout row.
		jPanelScale.add(new JLabel("図郭の縮尺 "), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFolder1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelScale, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelArea.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupArea.add(jRadioButtonAreaRect);
		jPanelArea.add(jRadioButtonAreaRect);
		buttonGroupArea.add(jRadioButtonAreaRefer);
		jPanelArea.add(jRadioButtonAreaRefer);
		buttonGroupArea.add(jRadioButtonAreaData);
		jPanelArea.add(jRadioButtonAreaData);
		// The extent of the open data is the default area choice.
		jRadioButtonAreaData.setSelected(true);
		// Inserted at index 0 so the label leads the row of area buttons.
		jPanelArea.add(new JLabel("範囲 "), 0);
		jPanelMinX.setLayout(new BorderLayout(0, 0));
		jPanelMinX.add(new JLabel("矩形 最小X(数学座標) "), BorderLayout.WEST);
		jPanelMinX.add(jTextFieldMinX, BorderLayout.CENTER);
		// The defaults give a rectangle from 0.0 to 1000.0 on both axes and a 1000.0 by 1000.0
		// metre size. They show until saved settings are loaded, and they pass checkValid as
		// given.
		jTextFieldMinX.setText("0.0");
		jPanelMinY.setLayout(new BorderLayout(0, 0));
		jPanelMinY.add(new JLabel("矩形 最小Y(数学座標) "), BorderLayout.WEST);
		jPanelMinY.add(jTextFieldMinY, BorderLayout.CENTER);
		jTextFieldMinY.setText("0.0");
		jPanelMaxX.setLayout(new BorderLayout(0, 0));
		jPanelMaxX.add(new JLabel("矩形 最大X(数学座標) "), BorderLayout.WEST);
		jPanelMaxX.add(jTextFieldMaxX, BorderLayout.CENTER);
		jTextFieldMaxX.setText("1000.0");
		jPanelMaxY.setLayout(new BorderLayout(0, 0));
		jPanelMaxY.add(new JLabel("矩形 最大Y(数学座標) "), BorderLayout.WEST);
		jPanelMaxY.add(jTextFieldMaxY, BorderLayout.CENTER);
		jTextFieldMaxY.setText("1000.0");
		jPanelSizeW.setLayout(new BorderLayout(0, 0));
		jPanelSizeW.add(new JLabel("参照点を中心とする範囲の幅(メートル) "), BorderLayout.WEST);
		jPanelSizeW.add(jTextFieldSizeW, BorderLayout.CENTER);
		jTextFieldSizeW.setText("1000.0");
		jPanelSizeH.setLayout(new BorderLayout(0, 0));
		jPanelSizeH.add(new JLabel("参照点を中心とする範囲の高さ(メートル) "), BorderLayout.WEST);
		jPanelSizeH.add(jTextFieldSizeH, BorderLayout.CENTER);
		jTextFieldSizeH.setText("1000.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		// The area buttons take row 0 and the six value rows take gridy 1 to 6. All rows stay
		// visible and editable whatever area mode is selected.
		jPanelSection1.add(jPanelArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMinX, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMinY, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxX, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxY, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSizeW, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSizeH, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, LaserTinShpSaveDialog.this);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// On read the file is loaded before the controls are filled; on write the controls are
		// copied before the file is saved.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A chosen settings file reports to a new SimpleReport here, not to an application
				// report as in the region dialog.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolder1, "jTextFieldFolder1", isRead);
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Whole, "jRadioButtonScale2500Whole", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Four, "jRadioButtonScale2500Four", isRead);
		// All three area buttons are stored under their own names, like the scale buttons above.
		dialogInit.updateIni(jRadioButtonAreaRect, "jRadioButtonAreaRect", isRead);
		dialogInit.updateIni(jRadioButtonAreaRefer, "jRadioButtonAreaRefer", isRead);
		dialogInit.updateIni(jRadioButtonAreaData, "jRadioButtonAreaData", isRead);
		// The settings-save button calls updateIni without checkValid, so whatever is typed in
		// these fields is passed on even if it is not a number.
		dialogInit.updateIni(jTextFieldMinX, "jTextFieldMinX", isRead);
		dialogInit.updateIni(jTextFieldMinY, "jTextFieldMinY", isRead);
		dialogInit.updateIni(jTextFieldMaxX, "jTextFieldMaxX", isRead);
		dialogInit.updateIni(jTextFieldMaxY, "jTextFieldMaxY", isRead);
		dialogInit.updateIni(jTextFieldSizeW, "jTextFieldSizeW", isRead);
		dialogInit.updateIni(jTextFieldSizeH, "jTextFieldSizeH", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Clears the result of an earlier showing, so a reused instance reports cancel unless OK
		// is pressed again.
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
	String getFolder1() {
		return jTextFieldFolder1.getText();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 1/2500 の場合true
	 * @return boolean
	 */
	boolean isScale2500Whole() {
		return jRadioButtonScale2500Whole.isSelected();
	}

	/**
	 * 1/2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isScale2500Four() {
		return jRadioButtonScale2500Four.isSelected();
	}

	/**
	 * 矩形の範囲 の場合true
	 * @return boolean
	 */
	boolean isAreaRect() {
		// There is no getter for the third choice; the extent of the open data is chosen when both
		// isAreaRect and isAreaRefer are false.
		return jRadioButtonAreaRect.isSelected();
	}

	/**
	 * 参照点を中心とする範囲 の場合true
	 * @return boolean
	 */
	boolean isAreaRefer() {
		return jRadioButtonAreaRefer.isSelected();
	}

	/**
	 * 矩形 最小X(数学座標)
	 * @return double
	 */
	double getMinX() {
		// The text is parsed on every call; it is known to have passed checkDouble only after OK
		// has closed the dialog.
		return StringUtil.parseDouble(jTextFieldMinX.getText());
	}

	/**
	 * 矩形 最小Y(数学座標)
	 * @return double
	 */
	double getMinY() {
		return StringUtil.parseDouble(jTextFieldMinY.getText());
	}

	/**
	 * 矩形 最大X(数学座標)
	 * @return double
	 */
	double getMaxX() {
		return StringUtil.parseDouble(jTextFieldMaxX.getText());
	}

	/**
	 * 矩形 最大Y(数学座標)
	 * @return double
	 */
	double getMaxY() {
		return StringUtil.parseDouble(jTextFieldMaxY.getText());
	}

	/**
	 * 参照点を中心とする範囲の幅(メートル)
	 * @return double
	 */
	double getSizeW() {
		// Width in metres, centred on the reference point; checkValid has put it through
		// checkPositiveDouble before OK can close the dialog.
		return StringUtil.parseDouble(jTextFieldSizeW.getText());
	}

	/**
	 * 参照点を中心とする範囲の高さ(メートル)
	 * @return double
	 */
	double getSizeH() {
		// Height in metres, checked the same way as the width.
		return StringUtil.parseDouble(jTextFieldSizeH.getText());
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Every field is checked whatever area mode is selected. The rectangle values must parse
		// even when a reference-point area is chosen, and both sizes must pass the positive check
		// even in rectangle mode. The first failure stops the remaining checks.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldFolder1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最小X(数学座標)", jTextFieldMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最小Y(数学座標)", jTextFieldMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最大X(数学座標)", jTextFieldMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最大Y(数学座標)", jTextFieldMaxY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする範囲の幅(メートル)", jTextFieldSizeW)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする範囲の高さ(メートル)", jTextFieldSizeH)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0, 900) sized 600 x 400, dialog 500 x 500, screen 1920 x 1080.
		// Centring moves the point by (50, -50) to (50, 850); y is capped at 1080 - 500 = 580, and
		// x stays at 50. Integer division drops odd pixels, so a 1-pixel size difference moves the
		// point by 0.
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
		// On a failed check the dialog stays open, isOK is unchanged and no settings are written.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default store only after validation, so the next construction starts
		// from values that passed the checks.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this showing are not kept in the default
		// store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file comes back, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the control values, including the area mode, but neither closes the
		// dialog nor changes isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
