/*
 * Modal dialog for the 3D DM step. It chooses between checking only and processing, sets which
 * polygons and contour lists to show, which of fourteen edits to apply with the point class codes
 * to delete, and whether to list processed elements. The constructor stores the per-code point
 * counts and isExtend, builds the components, then reads saved values; that read also creates the
 * point class-code selector. initialize clears isOK and refreshes the counts before each show. OK
 * writes every value, including the selector's chosen codes, to the default settings file and
 * disposes the dialog, and the caller then reads isOK and the getters.
 */
package ixdefen.main;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;

/**
 * ３次元ＤＭ化 の ダイアログ
 */
class LandSlide3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit constructor argument, and in the settings-file
	 * choosers.
	 */
	private String menuName;
	/**
	 * Set in the constructor; used only for reporting reads and writes of named settings files.
	 */
	private AppMediator appMediator;

	/**
	 * false after initialize or Cancel; true only after OK, which checkValid never blocks.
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
	 * Grouping the two radio buttons means at most one of them is selected at a time.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton("確認だけをする");
	private final JRadioButton jRadioButtonProcessProcess = new JRadioButton("処理する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShowBridge = new JCheckBox("道路橋のポリゴンを表示する");
	private final JCheckBox jCheckBoxShowProjection = new JCheckBox("射影部のポリゴンを表示する");
	private final JCheckBox jCheckBoxShowHouse = new JCheckBox("建物のポリゴンを表示する");
	private final JCheckBox jCheckBoxListupContourBridge = new JCheckBox("道路橋の下の等高線をリストに出す");
	private final JCheckBox jCheckBoxListupContourHouse = new JCheckBox("建物の下の等高線をリストに出す");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxReleaseUnderBridge = new JCheckBox("道路橋の下の等高線の間断区分を解除する");
	private final JCheckBox jCheckBoxReleaseUnderHouse = new JCheckBox("建物の下の等高線の間断区分を解除する");
	private final JCheckBox jCheckBoxDeleteBridge = new JCheckBox("道路橋を削除する");
	private final JCheckBox jCheckBoxDelete999 = new JCheckBox("標高値が-999以下の要素を削除する");
	private final JCheckBox jCheckBoxDelete2D = new JCheckBox("２次元の要素を削除する");
	private final JCheckBox jCheckBoxSubtractRoad = new JCheckBox("道路と重なる部分を除く");
	private final JCheckBox jCheckBoxSubtractRiver = new JCheckBox("河川と重なる部分を除く");
	private final JCheckBox jCheckBoxSubtractSelf = new JCheckBox("同じ要素同士の重なりを除く");
	private final JCheckBox jCheckBoxSubtractPriority = new JCheckBox("優先順位で重なりを除く");
	private final JCheckBox jCheckBoxResetRiver = new JCheckBox("河川を元に戻す");
	private final JCheckBox jCheckBoxDeleteHidden1 = new JCheckBox("間断区分1の等高線を削除する");
	private final JCheckBox jCheckBoxDeleteHidden9 = new JCheckBox("間断区分9の等高線を削除する");
	private final JCheckBox jCheckBoxClearHidden = new JCheckBox("間断区分を0にする");
	private final JCheckBox jCheckBoxDeletePoint = new JCheckBox("点要素を削除する");
	/**
	 * Created, and replaced, only by updateIni when reading, so it exists from construction on and
	 * is rebuilt each time settings are opened from a file.
	 */
	private ElemSelectDialog elemSelectDialogPoint;
	private final JButton jButtonPoint = new JButton("分類コード選択...");
	private final JPanel jPanelPoint = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxListupConfirm = new JCheckBox("処理した要素を確認済みリストに出す");
	/**
	 * The counts and isExtend are handed to the selector whenever it is built or reopened;
	 * initialize refreshes them before each show.
	 */
	private int[] classCodeCountPoint;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCountPolyline 分類コード毎の線の数
	 * @param hiddenCountPolyline 分類コード毎の非表示の線の数
	 * @param classCodeCountPoint 分類コード毎の点の数
	 * @param hiddenCountPoint 分類コード毎の非表示の点の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	LandSlide3Dialog(String menuName, int[] classCodeCountPolyline, int[] hiddenCountPolyline, int[] classCodeCountPoint, int[] hiddenCountPoint, boolean isExtend, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Both must be assigned before jbInit and updateIni, because updateIni(true, null) builds
		// the selector from them.
		this.classCodeCountPoint = classCodeCountPoint;
		this.isExtend = isExtend;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception while building the components is printed and construction continues
			// with whatever was built.
			exc.printStackTrace();
		}
		// Besides filling the check boxes, this read builds elemSelectDialogPoint, which the code
		// button and getPointCode rely on.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block the caller until OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("LandSlide3Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal columns: processing mode and check options on the left, processing contents
		// and output on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		jPanelProcess.add(jRadioButtonProcessCheck);
		// "Check only" is selected initially, so the default run changes nothing unless the user
		// picks "process".
		jRadioButtonProcessCheck.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessProcess);
		jPanelProcess.add(jRadioButtonProcessProcess);
		jPanelSection0.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelProcess);
		jPanelColumn0.add(jPanelSection0);
		jCheckBoxListupContourBridge.setSelected(true);
		jCheckBoxListupContourHouse.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "確認", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jCheckBoxShowBridge);
		jPanelSection1.add(jCheckBoxShowProjection);
		jPanelSection1.add(jCheckBoxShowHouse);
		jPanelSection1.add(jCheckBoxListupContourBridge);
		jPanelSection1.add(jCheckBoxListupContourHouse);
		jPanelColumn0.add(jPanelSection1);
		jCheckBoxReleaseUnderBridge.setSelected(true);
		jCheckBoxReleaseUnderHouse.setSelected(true);
		jCheckBoxDelete999.setSelected(true);
		jPanelPoint.setLayout(new BorderLayout(0, 0));
		jPanelPoint.add(new JLabel("削除する点の分類コード "), BorderLayout.CENTER);
		jPanelPoint.add(jButtonPoint, BorderLayout.EAST);
		jButtonPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current selection is copied out first so it can be passed back in with fresh
				// counts; the array is the same size as the one updateIni stores.
				boolean[] codes = new boolean[10000];
				elemSelectDialogPoint.getSelectedCode(codes);
				// Re-initialising on every click picks up the counts and isExtend from the latest
				// initialize call while keeping the user's earlier choice.
				elemSelectDialogPoint.initialize(classCodeCountPoint, null, codes, isExtend);
				// The selector opens centred over this dialog rather than over the main frame.
				elemSelectDialogPoint.setLocationRelativeTo(LandSlide3Dialog.this);
				elemSelectDialogPoint.setVisible(true);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "処理の内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Fifteen rows hold the fourteen check boxes plus the class-code row.
		jPanelSection2.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelSection2.add(jCheckBoxReleaseUnderBridge);
		jPanelSection2.add(jCheckBoxReleaseUnderHouse);
		jPanelSection2.add(jCheckBoxDeleteBridge);
		jPanelSection2.add(jCheckBoxDelete999);
		jPanelSection2.add(jCheckBoxDelete2D);
		jPanelSection2.add(jCheckBoxSubtractRoad);
		jPanelSection2.add(jCheckBoxSubtractRiver);
		jPanelSection2.add(jCheckBoxSubtractSelf);
		jPanelSection2.add(jCheckBoxSubtractPriority);
		jPanelSection2.add(jCheckBoxResetRiver);
		jPanelSection2.add(jCheckBoxDeleteHidden1);
		jPanelSection2.add(jCheckBoxDeleteHidden9);
		jPanelSection2.add(jCheckBoxClearHidden);
		jPanelSection2.add(jCheckBoxDeletePoint);
		jPanelSection2.add(jPanelPoint);
		jPanelColumn1.add(jPanelSection2);
		jCheckBoxListupConfirm.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxListupConfirm);
		jPanelColumn1.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A null file means the default settings file; otherwise the chosen path is used, with
		// messages going to the LandReport. Reads and writes use the same keys in the same order,
		// so a saved file loads back into the same fields.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under their own keys, so the saved mode comes back from
		// either entry.
		dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessProcess, "jRadioButtonProcessProcess", isRead);
		// The key strings must stay unchanged, or values saved under the old keys are no longer
		// found.
		dialogInit.updateIni(jCheckBoxShowBridge, "jCheckBoxShowBridge", isRead);
		dialogInit.updateIni(jCheckBoxShowProjection, "jCheckBoxShowProjection", isRead);
		dialogInit.updateIni(jCheckBoxShowHouse, "jCheckBoxShowHouse", isRead);
		dialogInit.updateIni(jCheckBoxListupContourBridge, "jCheckBoxListupContourBridge", isRead);
		dialogInit.updateIni(jCheckBoxListupContourHouse, "jCheckBoxListupContourHouse", isRead);
		dialogInit.updateIni(jCheckBoxReleaseUnderBridge, "jCheckBoxReleaseUnderBridge", isRead);
		dialogInit.updateIni(jCheckBoxReleaseUnderHouse, "jCheckBoxReleaseUnderHouse", isRead);
		dialogInit.updateIni(jCheckBoxDeleteBridge, "jCheckBoxDeleteBridge", isRead);
		dialogInit.updateIni(jCheckBoxDelete999, "jCheckBoxDelete999", isRead);
		dialogInit.updateIni(jCheckBoxDelete2D, "jCheckBoxDelete2D", isRead);
		dialogInit.updateIni(jCheckBoxSubtractRoad, "jCheckBoxSubtractRoad", isRead);
		dialogInit.updateIni(jCheckBoxSubtractRiver, "jCheckBoxSubtractRiver", isRead);
		dialogInit.updateIni(jCheckBoxSubtractSelf, "jCheckBoxSubtractSelf", isRead);
		dialogInit.updateIni(jCheckBoxSubtractPriority, "jCheckBoxSubtractPriority", isRead);
		dialogInit.updateIni(jCheckBoxResetRiver, "jCheckBoxResetRiver", isRead);
		dialogInit.updateIni(jCheckBoxDeleteHidden1, "jCheckBoxDeleteHidden1", isRead);
		dialogInit.updateIni(jCheckBoxDeleteHidden9, "jCheckBoxDeleteHidden9", isRead);
		dialogInit.updateIni(jCheckBoxClearHidden, "jCheckBoxClearHidden", isRead);
		dialogInit.updateIni(jCheckBoxDeletePoint, "jCheckBoxDeletePoint", isRead);
		// When writing, the array starts from the selector's current choice. When reading, it
		// starts all false and updateIni fills it from the file.
		boolean[] codesPoint = new boolean[10000];
		// The null check covers a write before any selector exists; all codes are then stored as
		// false.
		if (!isRead && elemSelectDialogPoint != null) {
			elemSelectDialogPoint.getSelectedCode(codesPoint);
		}
		dialogInit.updateIni(codesPoint, "elemSelectDialogPoint", isRead);
		if (isRead) {
			// A new selector is built on every read, so opening a settings file discards the
			// previous selector and its choice in favour of the file's codes.
			elemSelectDialogPoint = new ElemSelectDialog(0, getTitle());
			elemSelectDialogPoint.initialize(classCodeCountPoint, null, codesPoint, isExtend);
			elemSelectDialogPoint.pack();
		}
		// Stored after the codes on both read and write, keeping the key order the same in both
		// directions.
		dialogInit.updateIni(jCheckBoxListupConfirm, "jCheckBoxListupConfirm", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param classCodeCountPolyline 分類コード毎の線の数
	 * @param hiddenCountPolyline 分類コード毎の非表示の線の数
	 * @param classCodeCountPoint 分類コード毎の点の数
	 * @param hiddenCountPoint 分類コード毎の非表示の点の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(int[] classCodeCountPolyline, int[] hiddenCountPolyline, int[] classCodeCountPoint, int[] hiddenCountPoint, boolean isExtend) {
		// Only the stored counts change here; the selector receives them the next time its button
		// is pressed.
		isOK = false;
		this.classCodeCountPoint = classCodeCountPoint;
		this.isExtend = isExtend;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 確認だけをする の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		// isProcessCheck and isProcessProcess come from the same button group, so at most one of
		// them is true.
		return jRadioButtonProcessCheck.isSelected();
	}

	/**
	 * 処理する の場合true
	 * @return boolean
	 */
	boolean isProcessProcess() {
		return jRadioButtonProcessProcess.isSelected();
	}

	/**
	 * 道路橋のポリゴンを表示する の場合true
	 * @return boolean
	 */
	boolean isShowBridge() {
		return jCheckBoxShowBridge.isSelected();
	}

	/**
	 * 射影部のポリゴンを表示する の場合true
	 * @return boolean
	 */
	boolean isShowProjection() {
		return jCheckBoxShowProjection.isSelected();
	}

	/**
	 * 建物のポリゴンを表示する の場合true
	 * @return boolean
	 */
	boolean isShowHouse() {
		return jCheckBoxShowHouse.isSelected();
	}

	/**
	 * 道路橋の下の等高線をリストに出す の場合true
	 * @return boolean
	 */
	boolean isListupContourBridge() {
		return jCheckBoxListupContourBridge.isSelected();
	}

	/**
	 * 建物の下の等高線をリストに出す の場合true
	 * @return boolean
	 */
	boolean isListupContourHouse() {
		return jCheckBoxListupContourHouse.isSelected();
	}

	/**
	 * 道路橋の下の等高線の間断区分を解除する の場合true
	 * @return boolean
	 */
	boolean isReleaseUnderBridge() {
		return jCheckBoxReleaseUnderBridge.isSelected();
	}

	/**
	 * 建物の下の等高線の間断区分を解除する の場合true
	 * @return boolean
	 */
	boolean isReleaseUnderHouse() {
		return jCheckBoxReleaseUnderHouse.isSelected();
	}

	/**
	 * 道路橋を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteBridge() {
		return jCheckBoxDeleteBridge.isSelected();
	}

	/**
	 * 標高値が-999以下の要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDelete999() {
		return jCheckBoxDelete999.isSelected();
	}

	/**
	 * ２次元の要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDelete2D() {
		return jCheckBoxDelete2D.isSelected();
	}

	/**
	 * 道路と重なる部分を除く の場合true
	 * @return boolean
	 */
	boolean isSubtractRoad() {
		return jCheckBoxSubtractRoad.isSelected();
	}

	/**
	 * 河川と重なる部分を除く の場合true
	 * @return boolean
	 */
	boolean isSubtractRiver() {
		return jCheckBoxSubtractRiver.isSelected();
	}

	/**
	 * 同じ要素同士の重なりを除く の場合true
	 * @return boolean
	 */
	boolean isSubtractSelf() {
		return jCheckBoxSubtractSelf.isSelected();
	}

	/**
	 * 優先順位で重なりを除く の場合true
	 * @return boolean
	 */
	boolean isSubtractPriority() {
		return jCheckBoxSubtractPriority.isSelected();
	}

	/**
	 * 河川を元に戻す の場合true
	 * @return boolean
	 */
	boolean isResetRiver() {
		return jCheckBoxResetRiver.isSelected();
	}

	/**
	 * 間断区分1の等高線を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteHidden1() {
		return jCheckBoxDeleteHidden1.isSelected();
	}

	/**
	 * 間断区分9の等高線を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteHidden9() {
		return jCheckBoxDeleteHidden9.isSelected();
	}

	/**
	 * 間断区分を0にする の場合true
	 * @return boolean
	 */
	boolean isClearHidden() {
		return jCheckBoxClearHidden.isSelected();
	}

	/**
	 * 点要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDeletePoint() {
		return jCheckBoxDeletePoint.isSelected();
	}

	/**
	 * 削除する点の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getPointCode(boolean[] codes) {
		// Delegates to the selector, which the constructor's read has always created, and returns
		// whatever the selector returns.
		return elemSelectDialogPoint.getSelectedCode(codes);
	}

	/**
	 * 処理した要素を確認済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isListupConfirm() {
		return jCheckBoxListupConfirm.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Returns true for every state, so OK always saves and closes.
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
		// Centres the dialog over the parent, then clamps it so it neither leaves the right or
		// bottom screen edge nor goes below 0; the dialog must be packed first so that getSize is
		// real.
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
		// Saving here also stores the selector's chosen point codes, because updateIni reads them
		// when writing.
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
		// A null file means the chooser was cancelled, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a file refills every control and rebuilds the selector with the file's codes;
		// nothing reaches the default file unless OK follows.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
