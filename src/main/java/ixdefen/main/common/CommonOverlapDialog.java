/*
 * Modal dialog that collects options for the line-overlap check: how contour classification codes
 * are grouped (whole, by major class, by minor class or by code), six filter conditions, and
 * whether results go to the report. Unlike the sibling dialogs, it takes no parent frame or
 * mediator, and file reads and writes get a new SimpleReport. The constructor builds the
 * components and reads the saved settings. The caller calls initialize, shows the dialog, and then
 * reads isOK and the getters. OK saves the settings and sets isOK, and Cancel only clears it.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * 線の重複チェック の ダイアログ
 */
class CommonOverlapDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is used both as the window title and as the DialogInit section name.
	 */
	private String menuName;

	/**
	 * Only processButtonOk sets this to true; initialize and Cancel reset it.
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
	 * The group keeps the four grouping radio buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupSameSeg = new ButtonGroup();
	private final JPanel jPanelSameSeg = new JPanel();
	private final JRadioButton jRadioButtonSameSegAll = new JRadioButton("全体");
	private final JRadioButton jRadioButtonSameSegBig = new JRadioButton("大分類ごと");
	private final JRadioButton jRadioButtonSameSegSmall = new JRadioButton("小分類ごと");
	private final JRadioButton jRadioButtonSameSegCode = new JRadioButton("コードごと");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSameSegKind = new JCheckBox("種別が同じ線のみ");
	private final JCheckBox jCheckBoxSameSegHouse = new JCheckBox("図形種別(CD_HOJYO)を考慮する");
	private final JCheckBox jCheckBoxSameSeg99 = new JCheckBox("CD_HOJYO=99も対象にする");
	private final JCheckBox jCheckBoxSameSegHidden = new JCheckBox("陰線(IFLAG=1)も対象にする");
	private final JCheckBox jCheckBoxSameSegOnly3D = new JCheckBox("3次元の線のみ");
	private final JCheckBox jCheckBoxOnlyDiffElev = new JCheckBox("高さの違う線の重なりのみ");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	CommonOverlapDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// An exception from jbInit is only printed, and the settings are still read and the dialog
		// packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The saved settings are applied before pack, so the dialog is sized with the restored
		// state.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible call blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("CommonOverlapDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Zero columns with one row places all four radio buttons side by side on a single row.
		jPanelSameSeg.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSameSeg.add(jRadioButtonSameSegAll);
		jPanelSameSeg.add(jRadioButtonSameSegAll);
		// The whole grouping is the default; it has no getter and corresponds to isSameSegBig,
		// isSameSegSmall and isSameSegCode all returning false.
		jRadioButtonSameSegAll.setSelected(true);
		buttonGroupSameSeg.add(jRadioButtonSameSegBig);
		jPanelSameSeg.add(jRadioButtonSameSegBig);
		buttonGroupSameSeg.add(jRadioButtonSameSegSmall);
		jPanelSameSeg.add(jRadioButtonSameSegSmall);
		buttonGroupSameSeg.add(jRadioButtonSameSegCode);
		jPanelSameSeg.add(jRadioButtonSameSegCode);
		jPanelSection0.setBorder(new TitledBorder(null, "等高線の区分コードのまとめ方", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelSameSeg);
		jPanelCenter.add(jPanelSection0);
		// The CD_HOJYO=99 and hidden-line options start checked; the other conditions start
		// unchecked.
		jCheckBoxSameSeg99.setSelected(true);
		jCheckBoxSameSegHidden.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the six checkboxes; a seventh component would make GridLayout add a
		// second column instead of a new row.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSameSegKind);
		jPanelSection1.add(jCheckBoxSameSegHouse);
		jPanelSection1.add(jCheckBoxSameSeg99);
		jPanelSection1.add(jCheckBoxSameSegHidden);
		jPanelSection1.add(jCheckBoxSameSegOnly3D);
		jPanelSection1.add(jCheckBoxOnlyDiffElev);
		jPanelCenter.add(jPanelSection1);
		// Reporting starts checked, unlike the other dialogs, where it starts unchecked.
		jCheckBoxReport.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "結果", TitledBorder.LEADING, TitledBorder.TOP, null, null));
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A fresh SimpleReport is passed for messages about the chosen file instead of a
				// mediator report.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each component is read or written under a key equal to its field name, so the keys and
		// names must stay in step.
		dialogInit.updateIni(jRadioButtonSameSegAll, "jRadioButtonSameSegAll", isRead);
		dialogInit.updateIni(jRadioButtonSameSegBig, "jRadioButtonSameSegBig", isRead);
		dialogInit.updateIni(jRadioButtonSameSegSmall, "jRadioButtonSameSegSmall", isRead);
		dialogInit.updateIni(jRadioButtonSameSegCode, "jRadioButtonSameSegCode", isRead);
		dialogInit.updateIni(jCheckBoxSameSegKind, "jCheckBoxSameSegKind", isRead);
		dialogInit.updateIni(jCheckBoxSameSegHouse, "jCheckBoxSameSegHouse", isRead);
		dialogInit.updateIni(jCheckBoxSameSeg99, "jCheckBoxSameSeg99", isRead);
		dialogInit.updateIni(jCheckBoxSameSegHidden, "jCheckBoxSameSegHidden", isRead);
		dialogInit.updateIni(jCheckBoxSameSegOnly3D, "jCheckBoxSameSegOnly3D", isRead);
		dialogInit.updateIni(jCheckBoxOnlyDiffElev, "jCheckBoxOnlyDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// Writing happens only after every component has been transferred into dialogInit.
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
		// Only the OK flag is reset; the component states persist between showings.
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
	 * 大分類ごと の場合true
	 * @return boolean
	 */
	boolean isSameSegBig() {
		return jRadioButtonSameSegBig.isSelected();
	}

	/**
	 * 小分類ごと の場合true
	 * @return boolean
	 */
	boolean isSameSegSmall() {
		return jRadioButtonSameSegSmall.isSelected();
	}

	/**
	 * コードごと の場合true
	 * @return boolean
	 */
	boolean isSameSegCode() {
		return jRadioButtonSameSegCode.isSelected();
	}

	/**
	 * 種別が同じ線のみ の場合true
	 * @return boolean
	 */
	boolean isSameSegKind() {
		return jCheckBoxSameSegKind.isSelected();
	}

	/**
	 * 図形種別(CD_HOJYO)を考慮する の場合true
	 * @return boolean
	 */
	boolean isSameSegHouse() {
		return jCheckBoxSameSegHouse.isSelected();
	}

	/**
	 * CD_HOJYO=99も対象にする の場合true
	 * @return boolean
	 */
	boolean isSameSeg99() {
		return jCheckBoxSameSeg99.isSelected();
	}

	/**
	 * 陰線(IFLAG=1)も対象にする の場合true
	 * @return boolean
	 */
	boolean isSameSegHidden() {
		return jCheckBoxSameSegHidden.isSelected();
	}

	/**
	 * 3次元の線のみ の場合true
	 * @return boolean
	 */
	boolean isSameSegOnly3D() {
		return jCheckBoxSameSegOnly3D.isSelected();
	}

	/**
	 * 高さの違う線の重なりのみ の場合true
	 * @return boolean
	 */
	boolean isOnlyDiffElev() {
		return jCheckBoxOnlyDiffElev.isSelected();
	}

	/**
	 * 結果をレポートに表示する の場合true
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
		// This always returns true, so OK always saves and closes.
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
		// Centering example: a parent at (200,100) sized 600x400 and a dialog sized 200x300 give
		// (400,150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The coordinate is clamped to [0, screen minus dialog size], and it becomes 0 when the
		// dialog is larger than the screen.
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
		// The settings are saved before isOK is set; checkValid never blocks this step.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save and does not revert the component states.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Saving to a chosen file does not change isOK or close the dialog.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a file overwrites the current radio and checkbox states with the values read
			// from it.
			updateIni(true, file);
		}
	}
}
