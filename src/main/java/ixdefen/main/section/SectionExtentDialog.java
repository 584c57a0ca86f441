/*
 * A modal dialog that collects the sediment-extent options through ten check boxes, grouped into
 * heights to compute, display choices and tributary handling. The constructor builds the layout,
 * loads the default saved settings over the built-in selections, then packs. A caller runs
 * initialize to clear the OK flag and to enable or disable the tributary boxes, shows the dialog,
 * then reads isOK and the is* getters. OK stores the current choices as the default settings. The
 * save and open buttons write or read a file the user picks instead.
 */
package ixdefen.main.section;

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
import ixdefen.util.SimpleReport;

/**
 * 堆砂範囲線計算 のダイアログ
 */
class SectionExtentDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is both the window title and the name passed to DialogInit and its file choosers.
	 */
	private String menuName;

	/**
	 * Set to true only by the OK button, after the settings have been saved. Cancel and initialize
	 * set it back to false. Without initialize, a reused dialog would report the previous answer.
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
	private final JCheckBox jCheckBoxShow0 = new JCheckBox("平常時堆砂高");
	private final JCheckBox jCheckBoxShow1 = new JCheckBox("計画堆砂高");
	private final JCheckBox jCheckBoxShow2 = new JCheckBox("計画高水位");
	private final JCheckBox jCheckBoxShow3 = new JCheckBox("計画余裕高");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShowCenter = new JCheckBox("堆砂線(中心線)を表示する");
	private final JCheckBox jCheckBoxShowPolyline = new JCheckBox("堆砂線の平行線を表示する");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("堆砂面のTINを表示する");
	private final JCheckBox jCheckBoxShowDiff = new JCheckBox("横断ごとに堆砂範囲線との標高差をリストアップする");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxMixBranch = new JCheckBox("支川の堆砂範囲線と合成する");
	private final JCheckBox jCheckBoxShowOriginal = new JCheckBox("合成前の堆砂範囲線をリストアップする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SectionExtentDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// An exception while building the components is printed and not rethrown, so the
		// constructor still loads settings and packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading settings after jbInit lets saved values replace the selections made there. pack
		// comes last so the window size fits the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or cancel disposes the dialog.
		// isOK can therefore be read right after it returns.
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
				DialogHelp.processHelp("SectionExtentDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// These are only starting selections: all four heights, the center line and tributary
		// mixing are on, and the rest are off. updateIni(true, null) in the constructor may
		// overwrite them.
		jCheckBoxShow0.setSelected(true);
		jCheckBoxShow1.setSelected(true);
		jCheckBoxShow2.setSelected(true);
		jCheckBoxShow3.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "計算する堆砂高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows by one column puts each height check box on its own line. The tributary group
		// below uses two rows for its two boxes.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jCheckBoxShow0);
		jPanelSection0.add(jCheckBoxShow1);
		jPanelSection0.add(jCheckBoxShow2);
		jPanelSection0.add(jCheckBoxShow3);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxShowCenter.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxShowCenter);
		jPanelSection1.add(jCheckBoxShowPolyline);
		jPanelSection1.add(jCheckBoxShowTin);
		jPanelSection1.add(jCheckBoxShowDiff);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxMixBranch.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "支川", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxMixBranch);
		jPanelSection2.add(jCheckBoxShowOriginal);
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
		// When reading, the file is loaded before the boxes are updated from it. When writing, the
		// boxes are copied in first and the file is saved afterwards. That order around the
		// per-box calls must be kept.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The same key string is used for reading and for writing each box. A saved file and this
		// list of keys must therefore agree for a value to come back.
		dialogInit.updateIni(jCheckBoxShow0, "jCheckBoxShow0", isRead);
		dialogInit.updateIni(jCheckBoxShow1, "jCheckBoxShow1", isRead);
		dialogInit.updateIni(jCheckBoxShow2, "jCheckBoxShow2", isRead);
		dialogInit.updateIni(jCheckBoxShow3, "jCheckBoxShow3", isRead);
		dialogInit.updateIni(jCheckBoxShowCenter, "jCheckBoxShowCenter", isRead);
		dialogInit.updateIni(jCheckBoxShowPolyline, "jCheckBoxShowPolyline", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		dialogInit.updateIni(jCheckBoxShowDiff, "jCheckBoxShowDiff", isRead);
		dialogInit.updateIni(jCheckBoxMixBranch, "jCheckBoxMixBranch", isRead);
		dialogInit.updateIni(jCheckBoxShowOriginal, "jCheckBoxShowOriginal", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param hasBranch 支川がある場合true (支川の指定ができる)
	 */
	void initialize(boolean hasBranch) {
		isOK = false;
		// Without a tributary, both branch boxes are disabled. isMixBranch and isShowOriginal then
		// report false even if a saved setting left a box ticked.
		jCheckBoxMixBranch.setEnabled(hasBranch);
		jCheckBoxShowOriginal.setEnabled(hasBranch);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 平常時堆砂高 の場合true
	 * @return boolean
	 */
	boolean isShow0() {
		return jCheckBoxShow0.isSelected();
	}

	/**
	 * 計画堆砂高 の場合true
	 * @return boolean
	 */
	boolean isShow1() {
		return jCheckBoxShow1.isSelected();
	}

	/**
	 * 計画高水位 の場合true
	 * @return boolean
	 */
	boolean isShow2() {
		return jCheckBoxShow2.isSelected();
	}

	/**
	 * 計画余裕高 の場合true
	 * @return boolean
	 */
	boolean isShow3() {
		return jCheckBoxShow3.isSelected();
	}

	/**
	 * 堆砂線(中心線)を表示する の場合true
	 * @return boolean
	 */
	boolean isShowCenter() {
		return jCheckBoxShowCenter.isSelected();
	}

	/**
	 * 堆砂線の平行線を表示する の場合true
	 * @return boolean
	 */
	boolean isShowPolyline() {
		return jCheckBoxShowPolyline.isSelected();
	}

	/**
	 * 堆砂面のTINを表示する の場合true
	 * @return boolean
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 横断ごとに堆砂範囲線との標高差をリストアップする の場合true
	 * @return boolean
	 */
	boolean isShowDiff() {
		return jCheckBoxShowDiff.isSelected();
	}

	/**
	 * 支川の堆砂範囲線と合成する の場合true
	 * @return boolean
	 */
	boolean isMixBranch() {
		// Counts only when the box is both enabled and selected. A tick loaded from settings
		// therefore has no effect unless initialize allowed tributaries.
		return jCheckBoxMixBranch.isEnabled() && jCheckBoxMixBranch.isSelected();
	}

	/**
	 * 合成前の堆砂範囲線をリストアップする の場合true
	 * @return boolean
	 */
	boolean isShowOriginal() {
		return jCheckBoxShowOriginal.isEnabled() && jCheckBoxShowOriginal.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent, then keeps it on the screen. For example, a 400-wide
		// dialog over a 1000-wide parent at x=900 gives 900+300=1200, which is clamped to
		// 1280-400=880 on a 1280-wide screen. A negative result is raised to 0.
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
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings, which the constructor reads back, before setting isOK and
		// disposing the dialog.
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
		// Writes only when a file comes back from the chooser. This leaves isOK and the default
		// settings untouched.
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
			// Replaces the current check states with the file's values straight away. The defaults
			// are not changed until OK is pressed.
			updateIni(true, file);
		}
	}
}
