/*
 * Modal Swing dialog that collects an SHP input folder, a CSV table, an SHP output folder and two
 * listing options for removing elements inside tiles. Settings stored under menuName are loaded
 * into the widgets when the dialog is built. OK checks that all three paths are filled, saves
 * every widget back, sets the OK flag and disposes. The caller reads isOK and then the getters,
 * which return the widgets' current values. The save and open settings buttons use the same keys
 * against a user-chosen file without closing the dialog.
 */
package ixdefen.main.nti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * 区画の内側の要素を除く の ダイアログ
 */
class NTISubtractInsideDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the title, the settings section name, and the label used in validation warnings
	 * and the settings choosers.
	 */
	private String menuName;
	/**
	 * Source of the parent frame for the choosers and of the report used with user-chosen settings
	 * files.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK; Cancel and initialize clear it.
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
	private final JTextField jTextFieldInputShp = new JTextField();
	private final JButton jButtonInputShp = new JButton("選択...");
	private final JPanel jPanelInputShp = new JPanel();
	private final JTextField jTextFieldInputCsv = new JTextField();
	private final JButton jButtonInputCsv = new JButton("選択...");
	private final JPanel jPanelInputCsv = new JPanel();
	private final JTextField jTextFieldOutputShp = new JTextField();
	private final JButton jButtonOutputShp = new JButton("選択...");
	private final JPanel jPanelOutputShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Both listing options start selected in jbInit, and stored settings may replace that.
	 */
	private final JCheckBox jCheckBoxListupPoint = new JCheckBox("除いた点");
	private final JCheckBox jCheckBoxListupPolyline = new JCheckBox("除いた線");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTISubtractInsideDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Failures are only printed, and construction still goes on to load settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, because the text fields and checkboxes have to exist before stored
		// values go into them.
		updateIni(true, null);
		// Packing after loading sizes the fields to any paths just restored.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller waits until OK or Cancel disposes the dialog.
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
				// The help topic key is a fixed string.
				DialogHelp.processHelp("NTISubtractInsideDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputShp.setLayout(new BorderLayout(0, 0));
		jPanelInputShp.add(new JLabel("SHP入力フォルダ "), BorderLayout.WEST);
		jPanelInputShp.add(jTextFieldInputShp, BorderLayout.CENTER);
		jPanelInputShp.add(jButtonInputShp, BorderLayout.EAST);
		jButtonInputShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv.add(new JLabel("図式とシェープの対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv.add(jTextFieldInputCsv, BorderLayout.CENTER);
		jPanelInputCsv.add(jButtonInputCsv, BorderLayout.EAST);
		jButtonInputCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputShp.setLayout(new BorderLayout(0, 0));
		jPanelOutputShp.add(new JLabel("SHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputShp.add(jTextFieldOutputShp, BorderLayout.CENTER);
		jPanelOutputShp.add(jButtonOutputShp, BorderLayout.EAST);
		jButtonOutputShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three path panels; keep this count in step if rows are added.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelInputShp);
		jPanelSection0.add(jPanelInputCsv);
		jPanelSection0.add(jPanelOutputShp);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxListupPoint.setSelected(true);
		jCheckBoxListupPolyline.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "リストアップ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxListupPoint);
		jPanelSection1.add(jCheckBoxListupPolyline);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading loads the file before the widgets are synced, and writing syncs the widgets
		// before saving, so the two branches bracket the updateIni calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the stored names; changing one loses the values saved under it.
		dialogInit.updateIni(jTextFieldInputShp, "jTextFieldInputShp", isRead);
		dialogInit.updateIni(jTextFieldInputCsv, "jTextFieldInputCsv", isRead);
		dialogInit.updateIni(jTextFieldOutputShp, "jTextFieldOutputShp", isRead);
		dialogInit.updateIni(jCheckBoxListupPoint, "jCheckBoxListupPoint", isRead);
		dialogInit.updateIni(jCheckBoxListupPolyline, "jCheckBoxListupPolyline", isRead);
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
		// Reset this before showing the dialog again so that an earlier OK is not reported twice.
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
	 * SHP入力フォルダ
	 * @return String
	 */
	String getInputShp() {
		// Returns the text as typed; checkValid only ensures it was filled.
		return jTextFieldInputShp.getText();
	}

	/**
	 * 図式とシェープの対応表(CSV)
	 * @return String
	 */
	String getInputCsv() {
		return jTextFieldInputCsv.getText();
	}

	/**
	 * SHP出力フォルダ
	 * @return String
	 */
	String getOutputShp() {
		return jTextFieldOutputShp.getText();
	}

	/**
	 * 除いた点 の場合true
	 * @return boolean
	 */
	boolean isListupPoint() {
		return jCheckBoxListupPoint.isSelected();
	}

	/**
	 * 除いた線 の場合true
	 * @return boolean
	 */
	boolean isListupPolyline() {
		return jCheckBoxListupPolyline.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// All three paths are required, and the first missing one shows its warning and ends the
		// check.
		if (!SwingUtil.checkString(menuName, "SHP入力フォルダ", jTextFieldInputShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図式とシェープの対応表(CSV)", jTextFieldInputCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "SHP出力フォルダ", jTextFieldOutputShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on a packed size; pack runs in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsetting by half the size difference centers the dialog on the parent; a dialog larger
		// than the parent gets a negative offset.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: with a 1920-wide screen and a 500-wide dialog, x is held in
		// 0..1420, and when the dialog is wider than the screen the outer max puts it at 0.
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
		// The settings are saved before isOK is set and before dispose, so the stored defaults
		// hold what the caller is about to read.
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
		// A null file means nothing was chosen, and nothing is written.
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
			// Replaces the widget values from the file; the default settings are written only by a
			// later OK.
			updateIni(true, file);
		}
	}
}
