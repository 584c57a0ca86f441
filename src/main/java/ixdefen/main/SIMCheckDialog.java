/*
 * A modal dialog that chooses which coordinate and parcel checks to run and whether to report the
 * results. The constructor builds the widgets and loads the default saved settings without needing
 * the mediator. Before each showing the caller must call initialize, which clears the flag and
 * supplies the mediator that the settings-file branches use. After the blocking show returns, the
 * caller reads isOK and the getters; OK saves the settings and closes, and Cancel only closes.
 */
package ixdefen.main;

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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * SIMAのチェック の ダイアログ
 */
class SIMCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Null until initialize runs. The constructor's read uses the default store, so it works
	 * without this field.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true; Cancel and initialize clear it.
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
	private final JCheckBox jCheckBoxSameNumberPoint = new JCheckBox("同じ点番号の座標");
	private final JCheckBox jCheckBoxSameNamePoint = new JCheckBox("同じ点名の座標");
	private final JCheckBox jCheckBoxSameCoordPoint = new JCheckBox("同じ位置の座標");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSameNumberField = new JCheckBox("同じ画地番号の画地");
	private final JCheckBox jCheckBoxSameNameField = new JCheckBox("同じ地番の画地");
	private final JCheckBox jCheckBoxSegmentIntersection = new JCheckBox("交差している画地");
	private final JCheckBox jCheckBoxOutlineHole = new JCheckBox("外周と穴");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SIMCheckDialog(String menuName) {
		// jbInit must add the widgets before updateIni fills them, and pack comes last so that the
		// size fits the loaded state.
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// The exception is only printed, and construction goes on to read the settings and
			// pack.
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("SIMCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// All three coordinate checks start ticked until saved settings replace them.
		jCheckBoxSameNumberPoint.setSelected(true);
		jCheckBoxSameNamePoint.setSelected(true);
		jCheckBoxSameCoordPoint.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxSameNumberPoint);
		jPanelSection0.add(jCheckBoxSameNamePoint);
		jPanelSection0.add(jCheckBoxSameCoordPoint);
		jPanelCenter.add(jPanelSection0);
		// Every parcel check except outline-and-hole starts ticked.
		jCheckBoxSameNumberField.setSelected(true);
		jCheckBoxSameNameField.setSelected(true);
		jCheckBoxSegmentIntersection.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "画地", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each parcel check box added below.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSameNumberField);
		jPanelSection1.add(jCheckBoxSameNameField);
		jPanelSection1.add(jCheckBoxSegmentIntersection);
		jPanelSection1.add(jCheckBoxOutlineHole);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jCheckBoxReport);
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
		// On read, the whole settings set is loaded first and then each box is filled; on write,
		// each box is copied out and the set is saved at the end. The same keys serve both
		// directions, so they must stay unchanged for saved values to be found again.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// appMediator is set only by initialize, so this branch needs initialize to have
				// run first.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxSameNumberPoint, "jCheckBoxSameNumberPoint", isRead);
		dialogInit.updateIni(jCheckBoxSameNamePoint, "jCheckBoxSameNamePoint", isRead);
		dialogInit.updateIni(jCheckBoxSameCoordPoint, "jCheckBoxSameCoordPoint", isRead);
		dialogInit.updateIni(jCheckBoxSameNumberField, "jCheckBoxSameNumberField", isRead);
		dialogInit.updateIni(jCheckBoxSameNameField, "jCheckBoxSameNameField", isRead);
		dialogInit.updateIni(jCheckBoxSegmentIntersection, "jCheckBoxSegmentIntersection", isRead);
		dialogInit.updateIni(jCheckBoxOutlineHole, "jCheckBoxOutlineHole", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				// Also goes through appMediator, so saving to a file needs the same earlier
				// initialize.
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param appMediator appMediator
	 * @param frame 親のフレーム
	 */
	void initialize(AppMediator appMediator, JFrame frame) {
		// Must run before each showing: it clears any earlier acceptance and provides the mediator
		// that the settings-file branches of updateIni call.
		isOK = false;
		this.appMediator = appMediator;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 同じ点番号の座標 の場合true
	 * @return boolean
	 */
	boolean isSameNumberPoint() {
		return jCheckBoxSameNumberPoint.isSelected();
	}

	/**
	 * 同じ点名の座標 の場合true
	 * @return boolean
	 */
	boolean isSameNamePoint() {
		return jCheckBoxSameNamePoint.isSelected();
	}

	/**
	 * 同じ位置の座標 の場合true
	 * @return boolean
	 */
	boolean isSameCoordPoint() {
		return jCheckBoxSameCoordPoint.isSelected();
	}

	/**
	 * 同じ画地番号の画地 の場合true
	 * @return boolean
	 */
	boolean isSameNumberField() {
		return jCheckBoxSameNumberField.isSelected();
	}

	/**
	 * 同じ地番の画地 の場合true
	 * @return boolean
	 */
	boolean isSameNameField() {
		return jCheckBoxSameNameField.isSelected();
	}

	/**
	 * 交差している画地 の場合true
	 * @return boolean
	 */
	boolean isSegmentIntersection() {
		return jCheckBoxSegmentIntersection.isSelected();
	}

	/**
	 * 外周と穴 の場合true
	 * @return boolean
	 */
	boolean isOutlineHole() {
		return jCheckBoxOutlineHole.isSelected();
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Accepts any combination here, so OK always saves and closes.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and then clamps to the screen. Example: a parent at (100, 50)
		// sized 800x600 with a dialog sized 400x300 gives (300, 200), which already fits a
		// 1024x768 screen.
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
		// With checkValid accepting everything, this early return is never taken.
		if (!checkValid()) {
			return;
		}
		// Accepted choices become the default settings that the next constructor reads.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Writes no settings and only clears the flag before closing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed; otherwise the dialog stays open after
		// saving to that file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Overwrites every box from the chosen file and leaves the dialog open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
