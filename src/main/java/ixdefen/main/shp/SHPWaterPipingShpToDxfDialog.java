/*
 * Shows a modal dialog that gathers the settings for converting shapefiles to DXF: a frame
 * shapefile, the field holding each frame's name, an input folder of water-related shapefiles, a
 * text string for DXF labels, a text height and a DXF output folder. The constructor lays out
 * three titled sections, then loads saved values into the fields through DialogInit under
 * menuName. OK validates the fields, saves them back, sets isOK and closes. The caller reads the
 * getters only after isOK() is true, and calls initialize before showing the dialog again.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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
 * シェープファイルからDXFファイル の ダイアログ
 */
class SHPWaterPipingShpToDxfDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the DialogInit section name and the title for validation
	 * messages.
	 */
	private String menuName;
	/**
	 * Provides the land frame that owns the file choosers and the land report used when settings
	 * come from or go to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after every check passes.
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
	private final JTextField jTextFieldOpenShp0 = new JTextField();
	private final JButton jButtonOpenShp0 = new JButton("選択...");
	private final JPanel jPanelOpenShp0 = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JPanel jPanelFieldName = new JPanel();
	private final JTextField jTextFieldOpenShp1 = new JTextField();
	private final JButton jButtonOpenShp1 = new JButton("選択...");
	private final JPanel jPanelOpenShp1 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFielNameText = new JTextField();
	private final JPanel jPanelFielNameText = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPWaterPipingShpToDxfDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception during layout is printed, and the dialog is still finished and loaded.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so the fields exist, and any stored value it applies replaces the
		// defaults set there, such as 2.0 for text height.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) returns to the caller only once OK or Cancel has disposed the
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
				// The class name is the help key, so it has to be kept in step with any rename.
				DialogHelp.processHelp("SHPWaterPipingShpToDxfDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp0.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp0.add(new JLabel("図郭のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp0.add(jTextFieldOpenShp0, BorderLayout.CENTER);
		jPanelOpenShp0.add(jButtonOpenShp0, BorderLayout.EAST);
		jButtonOpenShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path lands in jTextFieldOpenShp0. The folder chooser below passes
				// false instead of true.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldName.setLayout(new BorderLayout(0, 0));
		jPanelFieldName.add(new JLabel("図郭名のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
		jTextFieldFieldName.setText("");
		jPanelOpenShp1.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp1.add(new JLabel("水道関係のシェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenShp1.add(jTextFieldOpenShp1, BorderLayout.CENTER);
		jPanelOpenShp1.add(jButtonOpenShp1, BorderLayout.EAST);
		jButtonOpenShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Rows share column 0 with weightx 1.0 and HORIZONTAL fill, so each row widens with the
		// section, and gridy fixes the order.
		jPanelSection0.add(jPanelOpenShp0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFieldName, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShp1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelFielNameText.setLayout(new BorderLayout(0, 0));
		jPanelFielNameText.add(new JLabel("DXFのテキストに変換するシェープファイル名の文字列 "), BorderLayout.WEST);
		jPanelFielNameText.add(jTextFieldFielNameText, BorderLayout.CENTER);
		// Starts empty, and a saved value, when present, is applied by the constructor's load.
		jTextFieldFielNameText.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "DXFのテキスト", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelFielNameText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The text section sits between input and output because the center panel stacks sections
		// in the order they are added.
		jPanelCenter.add(jPanelSection1);
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("DXFのテキストの文字高 "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		// Default height, shown until a stored value replaces it.
		jTextFieldTextHeight.setText("2.0");
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("図郭別のDXFファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelTextHeight, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveDxf, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// Built fresh on each call, so no state is kept between calls except what the settings
		// store holds for menuName.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must come before the per-field copies so they pull loaded values. A null file
		// selects the default store, and otherwise the chosen file is read, with problems reported
		// to the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the variable names, including the spelling jTextFieldFielNameText, and changing
		// one strands values saved under the old key.
		dialogInit.updateIni(jTextFieldOpenShp0, "jTextFieldOpenShp0", isRead);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
		dialogInit.updateIni(jTextFieldOpenShp1, "jTextFieldOpenShp1", isRead);
		dialogInit.updateIni(jTextFieldFielNameText, "jTextFieldFielNameText", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Writing happens only after all six fields have been copied into dialogInit.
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
		// Clears a leftover true so a reused dialog does not report an earlier OK.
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
	 * 図郭のシェープファイル
	 * @return String
	 */
	String getOpenShp0() {
		return jTextFieldOpenShp0.getText();
	}

	/**
	 * 図郭名のフィールド名
	 * @return String
	 */
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	/**
	 * 水道関係のシェープファイルの入力フォルダ
	 * @return String
	 */
	String getOpenShp1() {
		return jTextFieldOpenShp1.getText();
	}

	/**
	 * DXFのテキストに変換するシェープファイル名の文字列
	 * @return String
	 */
	String getFielNameText() {
		return jTextFieldFielNameText.getText();
	}

	/**
	 * DXFのテキストの文字高
	 * @return double
	 */
	double getTextHeight() {
		// Parses the text directly, and the positive check in checkValid runs only on OK.
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 図郭別のDXFファイルの出力フォルダ
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and return at the first failure, so later fields are not
		// looked at on that click.
		if (!SwingUtil.checkString(menuName, "図郭のシェープファイル", jTextFieldOpenShp0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭名のフィールド名", jTextFieldFieldName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "水道関係のシェープファイルの入力フォルダ", jTextFieldOpenShp1)) {
			return false;
		}
		// The text height gets a positive-number check, and the other fields get string checks.
		if (!SwingUtil.checkPositiveDouble(menuName, "DXFのテキストの文字高", jTextFieldTextHeight)) {
			return false;
		}
		// jTextFieldFielNameText is not checked, so getFielNameText may return an empty string.
		if (!SwingUtil.checkString(menuName, "図郭別のDXFファイルの出力フォルダ", jTextFieldSaveDxf)) {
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
		// Centers on the parent. For a parent at (0,0) sized 1000x800 and a dialog of 500x400, the
		// shift is (250,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. With a 1280-wide screen and a 500-wide dialog, x is capped
		// at 780, and a dialog wider than the screen gets x = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, with no save and no change to isOK.
		if (!checkValid()) {
			return;
		}
		// The default store is updated, so the next dialog built for this menu starts from these
		// values.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose so the blocked caller reads the final result.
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
		// Skips writing when the chooser returns null.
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
			// Replaces field values from the chosen file, and the dialog stays open with isOK
			// unchanged.
			updateIni(true, file);
		}
	}
}
