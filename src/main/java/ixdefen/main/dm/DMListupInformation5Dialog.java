/*
 * A modal dialog that collects two paths: an input folder of DM files (.dm and .kih) and an output
 * CSV file. The constructor builds the components in jbInit, then fills both text fields from an
 * ini file through DialogInit. That ini file is the default one, or the given file when it is not
 * null. OK requires a non-empty input folder, writes the current values to the default ini, sets
 * isOK and disposes the dialog; Cancel clears isOK and disposes. Callers call initialize before
 * each showing and read isOK, getOpenDm and getSaveCsv afterwards.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMListupInformation5Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private String menuName;

	/** クラス名(アクション) */
	private String classNameAction;

	/** OKボタンが押された時、true */
	private boolean isOK;

	/** メディエータ */
	private AppMediator appMediator;

	/** 中央 */
	private final JPanel jPanelCenter = new JPanel();

	/** 入力フォルダ */
	final private JTextField jTextFieldOpenDm = new JTextField();
	final private JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();

	/**
	 * コンストラクタ
	 *
	 * @param menuName メニュー名
	 */
	DMListupInformation5Dialog(
			final String menuName,
			final String classNameAction,
			final File fileOpenIni,
			final AppMediator appMediator) {
		super();
		this.setTitle(""
				+ menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and swallowed, so construction still finishes,
		// possibly with a partly built dialog.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must come after jbInit because it writes the loaded values into the text fields;
		// with a null file the default ini is read.
		updateIni(true, fileOpenIni); // iniファイルを更新
	}

	/**
	 * Field initializers such as this one, and those at the end of the class, run before the
	 * constructor body regardless of where they appear, so jbInit can already use them.
	 */
	private final JButton jButtonHelp = new JButton();

	private void jbInit() throws Exception {
		// Three rows, filled in the order they are added: the input-folder panel, an empty spacer
		// label, then the CSV panel.
		jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Because the dialog is modal, a caller's setVisible(true) returns only after OK or Cancel
		// disposes it, so isOK read then reflects the button pressed.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);

		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
						false,
						jTextFieldOpenDm,
						DMListupInformation5Dialog.this.appMediator.getLandFrame());
			}
		});

		jButtonOpenDm.setText("選択...");
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setBorder(new TitledBorder(
				new EtchedBorder(
						EtchedBorder.LOWERED,
						new Color(255, 255, 255),
						new Color(160, 160, 160)),
				"DMファイル（.dmと.kih）（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(bl_jPanelOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, java.awt.BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, java.awt.BorderLayout.CENTER);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal copy of the class name, so renaming the class does not
				// update it.
				DialogHelp.processHelp("DMListupInformation5Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveCsv.setBorder(new TitledBorder(
				new EtchedBorder(
						EtchedBorder.LOWERED,
						new Color(255, 255, 255),
						new Color(160, 160, 160)),
				"情報の一覧のCSVファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, java.awt.BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(
						true,
						jTextFieldSaveCsv,
						0,
						DMListupInformation5Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, java.awt.BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルを更新する。
	 *
	 * @param isLoad     true:iniファイルを読み込む、false:iniファイルを保存する。
	 * @param fileOpenIni iniファイル
	 */
	void updateIni(final boolean isLoad, final File fileOpenIni) {
		// A new DialogInit is created on each call, keyed by menuName and classNameAction. When
		// loading, the file is read before the fields are filled; when saving, the fields are
		// copied in first and the file is written afterwards.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isLoad) {
			// ファイルを読み込むとき
			if (fileOpenIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileOpenIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These key strings are used for both load and save, so changing one orphans values saved
		// under the old key.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isLoad);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isLoad);
		if (!isLoad) {
			// ファイルを書き込むとき
			if (fileOpenIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileOpenIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの状態に合わせて、
	 * コンポーネントの使用可/不可を設定する。
	 * -- 未使用
	 */
	private void updateEnabled() {
	}

	/**
	 * 変数の初期化
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * @return isOK OKボタンが押された時、true。
	 */
	boolean isOK() {
		return isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力値が正しいとき、trueを返す。
	 */
	private boolean checkValid() {
		boolean valid = true;
		// Only the input folder is checked; an empty CSV path passes. A false result returns
		// early, so the dialog stays open.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		return valid;
	}

	/**
	 * 親の中央に移動する。
	 *
	 * @param parentFrame 親となるFrame
	 */
	void setLocationToCenter(final JFrame parentFrame) {
		// Example: parent at (100, 50), size 800x600, dialog 400x300. The dialog moves by (200,
		// 150) to (300, 200). It is then clamped so it stays inside the screen and never goes to a
		// negative coordinate.
		final Dimension centerComponentSize = this.getSize(); // 表示するDialogのサイズ
		final Dimension parentSize = parentFrame.getSize(); // 親のサイズ
		final Dimension screenSize = getToolkit().getScreenSize(); // 画面全体のサイズ
		final Point pCenter = parentFrame.getLocation(); // 親の左上位置
		pCenter.translate((parentSize.width - centerComponentSize.width) / 2, (parentSize.height - centerComponentSize.height) / 2); // Dialogを親の中央に移動させる左上位置
		pCenter.x = Math.max(0, Math.min(pCenter.x, screenSize.width - this.getSize().width)); // 親の表示位置は適切か
		pCenter.y = Math.max(0, Math.min(pCenter.y, screenSize.height - this.getSize().height)); // 親の表示位置は適切か
		this.setLocation(pCenter.x, pCenter.y);
	}

	/**
	 * OKボタンが押された時の処理
	 */
	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		// Saving to the default ini before closing means the next dialog built with a null ini
		// file starts with these values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタンが押された時の処理
	 */
	private void processButtonCancel() {
		// Closing the window by other means does not run this; isOK then keeps the false value set
		// by initialize.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存ボタンが押された時の処理
	 */
	private void processButtonInitSave() {
		// iniファイル名を取得する
		final File fileIni = DialogInit.getFileSave(menuName, this);
		// iniファイルを保存する
		if (fileIni != null) updateIni(false, fileIni);
	}

	/**
	 * 設定を開くボタンが押された時の処理
	 */
	private void processButtonInitOpen() {
		// iniファイル名を取得する
		final File fileIni = DialogInit.getFileOpen(menuName, this);
		// iniファイルを開く
		if (fileIni != null) {
			// Loading replaces both text fields with the values from the chosen file.
			updateIni(true, fileIni);
		}
	}
	private final JPanel jPanelSaveCsv = new JPanel();

	/** 出力ファイル */
	final private JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
}
