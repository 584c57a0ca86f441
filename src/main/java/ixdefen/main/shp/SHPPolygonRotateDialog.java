/*
 * Modal options dialog for checking polygon rings in three groups: ring direction, holes, and
 * whether start and end points match. Each group has a check box that turns its check on, and two
 * extra boxes ask for repairs: fixing the direction and closing rings by adding an end point. All
 * five boxes are restored from the default settings store at construction and written back only
 * when OK passes validation. The caller calls initialize, shows the dialog, then reads isOK and
 * the five getters.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * ポリゴンの向き の ダイアログ
 */
class SHPPolygonRotateDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after a validated OK; initialize and Cancel clear it, so a window closed any
	 * other way keeps the false set by initialize.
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
	/**
	 * The three "チェックする" boxes are told apart only by their fields and keys, since they share the
	 * same label text.
	 */
	private final JCheckBox jCheckBoxCheckRotate = new JCheckBox("チェックする");
	/**
	 * The two repair options start unselected and on their own do not satisfy checkValid.
	 */
	private final JCheckBox jCheckBoxModifyRotation = new JCheckBox("向きを修正する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxCheckHole = new JCheckBox("チェックする");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxCheckTerm = new JCheckBox("チェックする");
	private final JCheckBox jCheckBoxConnectTerm = new JCheckBox("一致していない場合に終点を追加してつなぐ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPPolygonRotateDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored states replace the three selected-by-default check
		// boxes; pack then sizes the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("SHPPolygonRotateDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// The three checks start selected, so a first run with no stored settings checks
		// everything and repairs nothing.
		jCheckBoxCheckRotate.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "ポリゴンの向き(外周は右回り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jCheckBoxCheckRotate, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxModifyRotation, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxCheckHole.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "穴(内周)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxCheckHole, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jCheckBoxCheckTerm.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "始点と終点の一致", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxCheckTerm, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxConnectTerm, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the store is loaded before the boxes are set; when writing, the boxes are
		// copied in first and the store is saved after.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string links one box to its stored entry; this matters most for the three boxes
		// with identical labels, which the keys alone tell apart.
		dialogInit.updateIni(jCheckBoxCheckRotate, "jCheckBoxCheckRotate", isRead);
		dialogInit.updateIni(jCheckBoxModifyRotation, "jCheckBoxModifyRotation", isRead);
		dialogInit.updateIni(jCheckBoxCheckHole, "jCheckBoxCheckHole", isRead);
		dialogInit.updateIni(jCheckBoxCheckTerm, "jCheckBoxCheckTerm", isRead);
		dialogInit.updateIni(jCheckBoxConnectTerm, "jCheckBoxConnectTerm", isRead);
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
	 * チェックする の場合true
	 * @return boolean
	 */
	boolean isCheckRotate() {
		return jCheckBoxCheckRotate.isSelected();
	}

	/**
	 * 向きを修正する の場合true
	 * @return boolean
	 */
	boolean isModifyRotation() {
		// Returned as set even when isCheckRotate is false, so the caller decides how the two
		// combine.
		return jCheckBoxModifyRotation.isSelected();
	}

	/**
	 * チェックする の場合true
	 * @return boolean
	 */
	boolean isCheckHole() {
		return jCheckBoxCheckHole.isSelected();
	}

	/**
	 * チェックする の場合true
	 * @return boolean
	 */
	boolean isCheckTerm() {
		return jCheckBoxCheckTerm.isSelected();
	}

	/**
	 * 一致していない場合に終点を追加してつなぐ の場合true
	 * @return boolean
	 */
	boolean isConnectTerm() {
		// Returned as set even when isCheckTerm is false, so the caller decides how the two
		// combine.
		return jCheckBoxConnectTerm.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// At least one of the three checks must be on; a repair option alone is rejected, since
		// only the check boxes count here.
		if (!jCheckBoxCheckRotate.isSelected() && !jCheckBoxCheckHole.isSelected() && !jCheckBoxCheckTerm.isSelected()) {
			JOptionPane.showMessageDialog(this, "チェックする項目を選んでください", menuName, JOptionPane.WARNING_MESSAGE);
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
		// Shifts by half the size difference to center: a 300x400 dialog over a 900x700 parent at
		// (50, 20) lands at (350, 170).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The upper bound keeps the far edges on screen; the lower bound of 0 is applied last, so
		// it wins for a dialog larger than the screen.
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
		// Only an accepted OK writes the default store; a rejected OK and Cancel leave it
		// unchanged.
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
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when the prompt returns null.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading a file replaces all five box states but leaves the OK flag alone.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
