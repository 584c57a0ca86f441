/*
 * Shows a modal dialog that gathers the inputs for a join check between two neighbouring work
 * areas: two XML folders, a plane rectangular coordinate system, an endpoint-match tolerance, a
 * search distance, and an optional CSV output path. The constructor builds the components, loads
 * the last saved values into them, and then sizes the window. OK validates the fields, writes them
 * back to the default settings store, sets the isOK flag and closes the dialog. The getters then
 * read the fields directly. The save and open buttons send the same fields to or from a file the
 * user picks.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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
 * 接合チェック の ダイアログ
 */
class FGDNextCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation and saving succeed. Cancel
	 * and initialize() clear it. Closing from the title bar leaves it unchanged, so initialize()
	 * is needed before the dialog is shown again.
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
	private final JTextField jTextFieldFolderXml0 = new JTextField(30);
	private final JButton jButtonFolderXml0 = new JButton("選択...");
	private final JPanel jPanelFolderXml0 = new JPanel();
	private final JTextField jTextFieldFolderXml1 = new JTextField(30);
	private final JButton jButtonFolderXml1 = new JButton("選択...");
	private final JPanel jPanelFolderXml1 = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldTolerance = new JTextField(10);
	private final JPanel jPanelTolerance = new JPanel();
	private final JTextField jTextFieldSearchDistance = new JTextField(10);
	private final JPanel jPanelSearchDistance = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDNextCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit fails, the stack trace is printed and construction carries on. The settings
		// load and pack still run on whatever components were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This must run after jbInit so stored values land on the finished components and replace
		// defaults such as 0.001 and 1.0. pack comes last so the size reflects the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose. The
		// caller can therefore read isOK and the getters as soon as the call returns.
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
				// The help key is a fixed string, not derived from the class, so renaming the
				// class does not change which help opens.
				DialogHelp.processHelp("FGDNextCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderXml0.setLayout(new BorderLayout(0, 0));
		jPanelFolderXml0.add(new JLabel("対象の作業地区のフォルダ "), BorderLayout.WEST);
		jPanelFolderXml0.add(jTextFieldFolderXml0, BorderLayout.CENTER);
		jPanelFolderXml0.add(jButtonFolderXml0, BorderLayout.EAST);
		jButtonFolderXml0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path straight into the text field. That field is
				// the only place getFolderXml0 reads from, so typing a path works the same as
				// browsing.
				DialogOpen.selectOpenXml(false, jTextFieldFolderXml0, appMediator.getLandFrame());
			}
		});
		jPanelFolderXml1.setLayout(new BorderLayout(0, 0));
		jPanelFolderXml1.add(new JLabel("隣接する作業地区のフォルダ "), BorderLayout.WEST);
		jPanelFolderXml1.add(jTextFieldFolderXml1, BorderLayout.CENTER);
		jPanelFolderXml1.add(jButtonFolderXml1, BorderLayout.EAST);
		jButtonFolderXml1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldFolderXml1, appMediator.getLandFrame());
			}
		});
		// getCoordNumber relies on the order in which this helper fills the entries, because it
		// turns the selected index into the system number.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "基盤地図情報(XML)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has three rows to match the three rows added below. Adding a row needs the row
		// count raised too.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderXml0);
		jPanelSection0.add(jPanelFolderXml1);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(new JLabel("端点が一致するとみなす距離(m) "), BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jTextFieldTolerance.setText("0.001");
		jPanelSearchDistance.setLayout(new BorderLayout(0, 0));
		jPanelSearchDistance.add(new JLabel("隣接データの線からこの距離以内の端点を調べる(m) "), BorderLayout.WEST);
		jPanelSearchDistance.add(jTextFieldSearchDistance, BorderLayout.CENTER);
		jTextFieldSearchDistance.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelTolerance);
		jPanelSection1.add(jPanelSearchDistance);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("接合していない箇所のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This field is the only optional one. checkValid never looks at it, so an empty
				// path passes validation.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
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
		// A new DialogInit is created on every call, keyed by the menu name. Each key string below
		// must stay the same, or previously saved values are no longer found.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the file is loaded first and then pushed into the components. On write, the
		// components are pulled into dialogInit first and then saved. Swapping these steps would
		// save or show stale values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderXml0, "jTextFieldFolderXml0", isRead);
		dialogInit.updateIni(jTextFieldFolderXml1, "jTextFieldFolderXml1", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jTextFieldSearchDistance, "jTextFieldSearchDistance", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
	 * 対象の作業地区のフォルダ
	 * @return String
	 */
	String getFolderXml0() {
		return jTextFieldFolderXml0.getText();
	}

	/**
	 * 隣接する作業地区のフォルダ
	 * @return String
	 */
	String getFolderXml1() {
		return jTextFieldFolderXml1.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// The combo index starts at 0 and the system number at 1. For example, the first entry
		// gives 1 and the tenth gives 10. With no selection, the index is -1, which gives 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 端点が一致するとみなす距離(m)
	 * @return double
	 */
	double getTolerance() {
		// The text is parsed on every call. Only after checkValid has passed is the field known to
		// hold a number.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * 隣接データの線からこの距離以内の端点を調べる(m)
	 * @return double
	 */
	double getSearchDistance() {
		return StringUtil.parseDouble(jTextFieldSearchDistance.getText());
	}

	/**
	 * 接合していない箇所のCSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom, and the first failure stops the method, so the user sees one
		// warning at a time. Tolerance only has to be a number, while the search distance must
		// also pass the positive check.
		if (!SwingUtil.checkString(menuName, "対象の作業地区のフォルダ", jTextFieldFolderXml0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "隣接する作業地区のフォルダ", jTextFieldFolderXml1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "端点が一致するとみなす距離(m)", jTextFieldTolerance)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "隣接データの線からこの距離以内の端点を調べる(m)", jTextFieldSearchDistance)) {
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
		// Worked example: parent at (100,50), size 800x600, dialog 400x300. Offsets are
		// (800-400)/2=200 and (600-300)/2=150, which places the dialog at (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The inner min keeps the right edge on screen and the outer max keeps the left edge at 0
		// or beyond. If the dialog is wider than the screen, min goes negative and max pins x to
		// 0.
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
		// Saving to the default store happens before closing, so the next construction reloads
		// exactly what was accepted here.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits are not written anywhere on cancel. Values in the components stay as typed until
		// updateIni reads again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write. Saving to a named file does not touch the default store and
		// does not close the dialog.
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
			// Loading a file only changes the components. The default store is updated only if OK
			// is pressed afterwards.
			updateIni(true, file);
		}
	}
}
