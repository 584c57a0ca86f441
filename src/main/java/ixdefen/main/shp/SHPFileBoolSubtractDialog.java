/*
 * Modal dialog for choosing two open shapefiles: a target to subtract from and a reference to
 * subtract. The caller fills both combo boxes with initialize, shows the dialog, and after it
 * closes reads isOK. When isOK is true, the caller reads getIndexTarget and getIndexRefer, indices
 * into the array given to initialize. Settings are read through DialogInit at construction and
 * saved again only after a validated OK. The save and open buttons write or read a file the user
 * picks.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * ポリゴンからポリゴンを引く(ファイル間) の ダイアログ
 */
class SHPFileBoolSubtractDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only a validated OK sets this true; initialize and Cancel reset it, so any other way of
	 * closing leaves false.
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
	 * The two combo boxes are filled from the same array in the same order, so equal indices
	 * always mean the same file.
	 */
	private final JComboBox<String> jComboBoxTarget = new JComboBox<String>();
	private final JPanel jPanelTarget = new JPanel();
	private final JComboBox<String> jComboBoxRefer = new JComboBox<String>();
	private final JPanel jPanelRefer = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPFileBoolSubtractDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Component-building errors are printed only; construction carries on with reading
		// settings and packing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read before pack so the restored state is in place when the dialog is
		// sized.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks on showing the dialog until a handler calls dispose.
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
				DialogHelp.processHelp("SHPFileBoolSubtractDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new BorderLayout(0, 0));
		jPanelTarget.add(new JLabel("対象(引かれる) "), BorderLayout.WEST);
		jPanelTarget.add(jComboBoxTarget, BorderLayout.CENTER);
		jPanelRefer.setLayout(new BorderLayout(0, 0));
		jPanelRefer.add(new JLabel("参照(引く) "), BorderLayout.WEST);
		jPanelRefer.add(jComboBoxRefer, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelRefer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// Each call makes a new DialogInit for the menu name. With no file its default read or
		// save is used; with a file its absolute path and the land report from appMediator are
		// passed.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名 */
	void initialize(String[] fileNames) {
		// Old items are removed so each call shows only the names passed in.
		jComboBoxTarget.removeAllItems();
		jComboBoxRefer.removeAllItems();
		for (int i = 0; i < fileNames.length; i++) {
			jComboBoxTarget.addItem(fileNames[i]);
			jComboBoxRefer.addItem(fileNames[i]);
		}
		// For three files the target starts at 0 and the reference at 1. One file makes both 0,
		// and an empty array makes both -1; checkValid rejects both cases.
		jComboBoxTarget.setSelectedIndex(Math.min(0, fileNames.length - 1));
		jComboBoxRefer.setSelectedIndex(Math.min(1, fileNames.length - 1));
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
	 * 対象(引かれる)
	 * @return int
	 */
	int getIndexTarget() {
		// Returns -1 if nothing is selected.
		return jComboBoxTarget.getSelectedIndex();
	}

	/**
	 * 参照(引く)
	 * @return int
	 */
	int getIndexRefer() {
		return jComboBoxRefer.getSelectedIndex();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The same index on both sides would subtract a file from itself; a warning is shown and
		// OK is refused.
		if (jComboBoxTarget.getSelectedIndex() == jComboBoxRefer.getSelectedIndex()) {
			JOptionPane.showMessageDialog(this, "対象と参照に同じファイルが選ばれています", menuName, JOptionPane.WARNING_MESSAGE);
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
		// Shifts the parent's corner by half the size difference: a parent at (100, 50) sized
		// 800x600 and a 400x200 dialog give (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped to the screen: capped at screen width minus dialog width, then raised to 0 if
		// that is negative.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first so that a rejected pair is not saved and isOK stays false.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings location before flagging OK and closing.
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
		// Nothing is saved when the chooser returns null.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null file leaves the current settings untouched.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
