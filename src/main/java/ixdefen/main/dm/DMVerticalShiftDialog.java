/*
 * Gathers the classification codes whose elevation values are to be shifted and the shift amount
 * in metres. The codes come from an ElemSelectDialog built from separate 2D and 3D per-code
 * counts, and the amount is a text field that getShiftValue parses. updateIni loads or saves the
 * amount and the selected codes under the key DMTarget, and rebuilds the selection dialog on every
 * read. OK requires at least one selected code and a valid number, saves the settings, sets isOK
 * and disposes.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 分類コード指定 (標高値の移動) の ダイアログ
 */
class DMVerticalShiftDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Per-code counts handed to ElemSelectDialog as separate arrays, together with count3D, and
	 * never summed.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	/**
	 * Used only as the frame over which the code selection dialog is centred.
	 */
	private JFrame jFrame;

	/**
	 * Set to true only by processButtonOk, after both checks pass and the settings are saved.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Recreated on every read in updateIni; null counts as no selected codes in getTargetCode and
	 * checkValid.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "移動量", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldShiftValue = new JTextField();
	private final JPanel jPanelShiftValue = new JPanel();
	private final JLabel jLabelShiftValue = new JLabel("標高値の移動量 ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 */
	DMVerticalShiftDialog(String menuName, int[] count2D, int[] count3D, boolean isExtendDm, JFrame jFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading here also builds the selection dialog, so count2D and count3D must be non-null
		// when the dialog is constructed.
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
				DialogHelp.processHelp("DMVerticalShiftDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		// This panel has no all-codes option, only the label and the select button on one row.
		jPanelCodesTarget.add(new JLabel("分類コード"));
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		jPanelShiftValue.setLayout(new BorderLayout(0, 0));
		jPanelShiftValue.add(jLabelShiftValue, BorderLayout.WEST);
		jPanelShiftValue.add(jTextFieldShiftValue, BorderLayout.CENTER);
		jPanelShiftValue.add(new JLabel(" m"), BorderLayout.EAST);
		// Defaults to zero shift until a stored value replaces it during the constructor's read.
		jTextFieldShiftValue.setText("0.0");
		jTextFieldShiftValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelShiftValue);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The shift amount is stored as text and restored verbatim, so an invalid value saved
		// earlier reappears and is caught at OK.
		dialogInit.updateIni(jTextFieldShiftValue, "jTextFieldShiftValue", isRead);
		if (isRead) {
			// Holds the stored codes, one element per code index, before they are handed to the
			// new selection dialog.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, selectedTarget, isExtendDm);
			elemSelectDialogTarget.pack();
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// DMTarget is written only when at least one code is selected, so with no codes chosen
			// this call does not write the key.
			if (getTargetCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		isOK = false;
		// The new counts take effect the next time processSelectTarget or a read rebuilds the
		// selection dialog.
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getTargetCode(boolean[] selected) {
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 標高値の移動量
	 * @return double
	 */
	double getShiftValue() {
		// Meant to be read after OK, when checkValid has already run checkDouble on the same text.
		return StringUtil.parseDouble(jTextFieldShiftValue.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// A code selection is always required here, and it is checked before the amount, so with
		// both missing only this warning is shown.
		if (true && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// checkDouble shows its own warning, so this method only returns false.
		if (!SwingUtil.checkDouble(menuName, "標高値の移動量", jTextFieldShiftValue)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current picks are copied out first and passed to initialize, so the list is rebuilt
		// with the latest 2D and 3D counts without losing the selection.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogTarget.pack();

		// Centred over the parent frame, not over this dialog.
		elemSelectDialogTarget.setLocationToCenter(jFrame);
		elemSelectDialogTarget.setVisible(true);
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
		// Centres over the parent; for example, a parent at (200, 100) of size 600x400 and a
		// dialog of 300x200 give (350, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen, so neither coordinate is below 0 or past the point where the
		// dialog would overflow the screen.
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
		// Saves the amount and the selected codes to the default settings file before the flag is
		// set.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so a changed amount or selection is not kept.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was dismissed, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Reading replaces the amount and rebuilds the code selection from the chosen file.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
