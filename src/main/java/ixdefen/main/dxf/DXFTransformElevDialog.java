/*
 * Collects the settings for a linear transform of DXF Z values: an input folder, two source Z
 * values, the two Z values they should become, and an output folder. The constructor builds the
 * layout, loads stored values through updateIni and packs. The caller shows the dialog modally,
 * checks isOK once it returns, and reads the parsed values through the getters. OK runs
 * checkValid, which after the per-field checks requires the two source values to differ, then
 * saves the settings and sets isOK.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
 * DXFのZ座標を一次関数変換 の ダイアログ
 */
class DXFTransformElevDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving. Any close other than OK or
	 * Cancel leaves it unchanged, so initialize is what resets it between uses.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSrc0 = new JTextField();
	private final JPanel jPanelSrc0 = new JPanel();
	private final JTextField jTextFieldSrc1 = new JTextField();
	private final JPanel jPanelSrc1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDst0 = new JTextField();
	private final JPanel jPanelDst0 = new JPanel();
	private final JTextField jTextFieldDst1 = new JTextField();
	private final JPanel jPanelDst1 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFTransformElevDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A build failure is printed and construction continues, so settings are still loaded
			// and the window still packed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after loading sizes the column-less text fields to the restored text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible(true) until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("DXFTransformElevDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false as the first argument, as the Bl2Xy dialog does, matching the
				// folder label.
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelSrc0.setLayout(new BorderLayout(0, 0));
		jPanelSrc0.add(new JLabel("1点目 "), BorderLayout.WEST);
		jPanelSrc0.add(jTextFieldSrc0, BorderLayout.CENTER);
		// All four Z fields start at 0.0, so an untouched dialog fails the distinct-source check
		// on OK unless stored settings replace these values.
		jTextFieldSrc0.setText("0.0");
		jPanelSrc1.setLayout(new BorderLayout(0, 0));
		jPanelSrc1.add(new JLabel("2点目 "), BorderLayout.WEST);
		jPanelSrc1.add(jTextFieldSrc1, BorderLayout.CENTER);
		jTextFieldSrc1.setText("0.0");
		// The first source value pairs with the first destination and the second with the second.
		// Both sections use the same row labels, so only the border title tells them apart.
		jPanelSection1.setBorder(new TitledBorder(null, "変換元のZ座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSrc0);
		jPanelSection1.add(jPanelSrc1);
		jPanelCenter.add(jPanelSection1);
		jPanelDst0.setLayout(new BorderLayout(0, 0));
		jPanelDst0.add(new JLabel("1点目 "), BorderLayout.WEST);
		jPanelDst0.add(jTextFieldDst0, BorderLayout.CENTER);
		jTextFieldDst0.setText("0.0");
		jPanelDst1.setLayout(new BorderLayout(0, 0));
		jPanelDst1.add(new JLabel("2点目 "), BorderLayout.WEST);
		jPanelDst1.add(jTextFieldDst1, BorderLayout.CENTER);
		jTextFieldDst1.setText("0.0");
		jPanelSection2.setBorder(new TitledBorder(null, "変換先のZ座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelDst0);
		jPanelSection2.add(jPanelDst1);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDxf);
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
		// A new DialogInit keyed by menuName is made per call, and no state is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Null selects the default settings store. A user-chosen file is read by absolute path
			// with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, so renaming one orphans its stored value. Reading must come
		// before these calls and saving after, because the same calls serve both directions.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldSrc0, "jTextFieldSrc0", isRead);
		dialogInit.updateIni(jTextFieldSrc1, "jTextFieldSrc1", isRead);
		dialogInit.updateIni(jTextFieldDst0, "jTextFieldDst0", isRead);
		dialogInit.updateIni(jTextFieldDst1, "jTextFieldDst1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// The store is written only after every field has been handed over, so it receives the
		// current values.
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
	 * DXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 1点目
	 * @return double
	 */
	double getSrc0() {
		// Parses the text on every call. The value is meant to be used after checkValid has
		// accepted it.
		return StringUtil.parseDouble(jTextFieldSrc0.getText());
	}

	/**
	 * 2点目
	 * @return double
	 */
	double getSrc1() {
		return StringUtil.parseDouble(jTextFieldSrc1.getText());
	}

	/**
	 * 1点目
	 * @return double
	 */
	double getDst0() {
		return StringUtil.parseDouble(jTextFieldDst0.getText());
	}

	/**
	 * 2点目
	 * @return double
	 */
	double getDst1() {
		return StringUtil.parseDouble(jTextFieldDst1.getText());
	}

	/**
	 * DXFファイルのフォルダ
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
		if (!SwingUtil.checkString(menuName, "DXFファイルのフォルダ(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		// Every numeric field is checked before the source comparison below, so getSrc0 and
		// getSrc1 parse text already accepted as a double.
		if (!SwingUtil.checkDouble(menuName, "1点目", jTextFieldSrc0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目", jTextFieldSrc1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1点目", jTextFieldDst0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2点目", jTextFieldDst1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFファイルのフォルダ(出力)", jTextFieldSaveDxf)) {
			return false;
		}
		// Compares parsed values, not text, so entries of 1 and 1.0 are rejected together. A line
		// fixed by two points needs distinct source values, since its slope divides by their
		// difference.
		if (getSrc0() == getSrc1()) {
			appMediator.showWarningDialog(menuName, "変換元の1点目と2点目は異なる値にしてください");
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
		// Centers on the parent. For example, a parent at (0, 0) sized 1000x800 with a 300x200
		// dialog gives (350, 300).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. When the dialog is larger than the screen, the negative
		// upper bound is overridden by max, giving 0.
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
		// Only validated input is saved as the new defaults, and the flag is set after saving.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Marks the result as cancelled before releasing the caller's modal wait.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null return from the picker saves nothing.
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
			// Loading replaces all fields without validation; checkValid catches bad values on OK.
			updateIni(true, file);
		}
	}
}
