/*
 * Builds a modal dialog that lets the user choose which of nine polygon checks to run, then hands
 * those choices to its caller. The constructor lays out the check boxes in jbInit, loads the last
 * saved choices through updateIni(true, null) so they override the defaults, and packs. A caller
 * clears the flag with initialize, shows the dialog, and once it returns reads isOK and the
 * isProcess getters. OK confirms that at least one box is ticked, writes the choices back to the
 * default settings store, sets isOK and disposes; the save and open buttons use a settings file
 * the user picks instead.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * ポリゴンチェック の ダイアログ
 */
class SHPCheckPolygonDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; passed with menuName to every DialogInit that updateIni creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation succeeds; cancel and initialize set it
	 * false. Nothing here resets it when the window is closed from its frame, so initialize
	 * belongs before each showing.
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
	private final JCheckBox jCheckBoxProcessNumber = new JCheckBox("頂点数が３点以下のポリゴン");
	private final JCheckBox jCheckBoxProcessOpen = new JCheckBox("始点と終点が異なる座標のポリゴン");
	private final JCheckBox jCheckBoxProcessArea = new JCheckBox("面積がゼロのポリゴン");
	private final JCheckBox jCheckBoxProcessOutInner = new JCheckBox("外周の外側に出ている内周");
	private final JCheckBox jCheckBoxProcessInnerIntersection = new JCheckBox("内周と内周の重複");
	private final JCheckBox jCheckBoxProcessAdjoining = new JCheckBox("外周と内周の線分の隣接");
	private final JCheckBox jCheckBoxProcessIntersection = new JCheckBox("自己交差があるポリゴンのリング");
	private final JCheckBox jCheckBoxProcessSeparate = new JCheckBox("飛び地となっているレコード");
	private final JCheckBox jCheckBoxProcessHole = new JCheckBox("内周(反時計回り,右回り)のリストアップ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCheckPolygonDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// A failure while building components is printed and swallowed, so construction still
		// finishes and settings are still loaded.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the saved states replace the defaults set there, and before pack so
		// the size reflects the final content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until dispose, after which isOK and the
		// getters can be read.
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
				DialogHelp.processHelp("SHPCheckPolygonDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		// Seven of the nine boxes start ticked; jCheckBoxProcessSeparate and jCheckBoxProcessHole
		// start unticked. The settings read in the constructor may replace any of these defaults.
		jCheckBoxProcessNumber.setSelected(true);
		jCheckBoxProcessOpen.setSelected(true);
		jCheckBoxProcessArea.setSelected(true);
		jCheckBoxProcessOutInner.setSelected(true);
		jCheckBoxProcessInnerIntersection.setSelected(true);
		jCheckBoxProcessAdjoining.setSelected(true);
		jCheckBoxProcessIntersection.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "チェック項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows for the nine check boxes added below; the row count has to follow the number
		// of boxes to keep a single column.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jCheckBoxProcessNumber);
		jPanelSection0.add(jCheckBoxProcessOpen);
		jPanelSection0.add(jCheckBoxProcessArea);
		jPanelSection0.add(jCheckBoxProcessOutInner);
		jPanelSection0.add(jCheckBoxProcessInnerIntersection);
		jPanelSection0.add(jCheckBoxProcessAdjoining);
		jPanelSection0.add(jCheckBoxProcessIntersection);
		jPanelSection0.add(jCheckBoxProcessSeparate);
		jPanelSection0.add(jCheckBoxProcessHole);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call, keyed by menuName and classNameAction, carries values
		// between the components and the settings store.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file selects the default store; a given file is read by absolute path, with
			// the land report from appMediator passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions: when reading, each box takes its stored value;
		// when writing, each box's state is copied into dialogInit. Changing a key string stops
		// previously saved values from loading into that box.
		dialogInit.updateIni(jCheckBoxProcessNumber, "jCheckBoxProcessNumber", isRead);
		dialogInit.updateIni(jCheckBoxProcessOpen, "jCheckBoxProcessOpen", isRead);
		dialogInit.updateIni(jCheckBoxProcessArea, "jCheckBoxProcessArea", isRead);
		dialogInit.updateIni(jCheckBoxProcessOutInner, "jCheckBoxProcessOutInner", isRead);
		dialogInit.updateIni(jCheckBoxProcessInnerIntersection, "jCheckBoxProcessInnerIntersection", isRead);
		dialogInit.updateIni(jCheckBoxProcessAdjoining, "jCheckBoxProcessAdjoining", isRead);
		dialogInit.updateIni(jCheckBoxProcessIntersection, "jCheckBoxProcessIntersection", isRead);
		dialogInit.updateIni(jCheckBoxProcessSeparate, "jCheckBoxProcessSeparate", isRead);
		dialogInit.updateIni(jCheckBoxProcessHole, "jCheckBoxProcessHole", isRead);
		// Writing happens only after all nine states have been copied, so the saved file holds the
		// full set.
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
	 * 頂点数が３点以下のポリゴン の場合true
	 * @return boolean
	 */
	boolean isProcessNumber() {
		return jCheckBoxProcessNumber.isSelected();
	}

	/**
	 * 始点と終点が異なる座標のポリゴン の場合true
	 * @return boolean
	 */
	boolean isProcessOpen() {
		return jCheckBoxProcessOpen.isSelected();
	}

	/**
	 * 面積がゼロのポリゴン の場合true
	 * @return boolean
	 */
	boolean isProcessArea() {
		return jCheckBoxProcessArea.isSelected();
	}

	/**
	 * 外周の外側に出ている内周 の場合true
	 * @return boolean
	 */
	boolean isProcessOutInner() {
		return jCheckBoxProcessOutInner.isSelected();
	}

	/**
	 * 内周と内周の重複 の場合true
	 * @return boolean
	 */
	boolean isProcessInnerIntersection() {
		return jCheckBoxProcessInnerIntersection.isSelected();
	}

	/**
	 * 外周と内周の線分の隣接 の場合true
	 * @return boolean
	 */
	boolean isProcessAdjoining() {
		return jCheckBoxProcessAdjoining.isSelected();
	}

	/**
	 * 自己交差があるポリゴンのリング の場合true
	 * @return boolean
	 */
	boolean isProcessIntersection() {
		return jCheckBoxProcessIntersection.isSelected();
	}

	/**
	 * 飛び地となっているレコード の場合true
	 * @return boolean
	 */
	boolean isProcessSeparate() {
		return jCheckBoxProcessSeparate.isSelected();
	}

	/**
	 * 内周(反時計回り,右回り)のリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessHole() {
		return jCheckBoxProcessHole.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Rejects the case where all nine boxes are unticked by showing a warning and returning
		// false; a new check box has to be added to this condition as well.
		if (!(jCheckBoxProcessNumber.isSelected() || jCheckBoxProcessOpen.isSelected() || jCheckBoxProcessArea.isSelected() || jCheckBoxProcessOutInner.isSelected() || jCheckBoxProcessInnerIntersection.isSelected() || jCheckBoxProcessAdjoining.isSelected() || jCheckBoxProcessIntersection.isSelected() || jCheckBoxProcessSeparate.isSelected() || jCheckBoxProcessHole.isSelected())) {
			appMediator.showWarningDialog(menuName, "チェック項目が選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (100, 50) sized
		// 800x600, dialog 400x300, screen 1920x1080: translating by (200, 150) gives (300, 200),
		// which lies inside [0, 1520] and [0, 780], so it stays. A parent at (1700, 900) gives
		// (1900, 1050), clamped to (1520, 780). When the dialog is larger than the screen,
		// Math.max puts it at 0. getSize is only meaningful after pack, which the constructor
		// already does.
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
		// On invalid input the dialog stays open, and neither the settings store nor isOK changes.
		if (!checkValid()) {
			return;
		}
		// The default settings store is written only here, so choices are remembered only when the
		// user confirms with OK.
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
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the check boxes without touching the default store; that
			// store is written only if OK follows.
			updateIni(true, file);
		}
	}
}
