/*
 * Modal Swing dialog that gathers two choices: which classification codes to process (either the
 * fixed codes 3001–3004 or codes picked in an ElemSelectDialog) and which of two processing
 * options to run. The constructor builds the controls with jbInit and then loads saved settings
 * through updateIni(true, file), which also creates the ElemSelectDialog preloaded with the stored
 * target codes. OK runs checkValues, writes the current settings to the default file, sets isOK
 * and disposes; Cancel only clears isOK. After the modal call returns, callers read isOK, the two
 * isProcess methods and getClassCodeTarget.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;

/**
 * 図郭線上に線（E2）を追加する ダイアログ
 */
class DMCreateLineOnSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to true only in processButtonOK, after validation and saving; initialize and Cancel
	 * reset it to false.
	 */
	private boolean isOK;
	/**
	 * Handed to ElemSelectDialog.initialize whenever that dialog is built or shown; initialize can
	 * replace it.
	 */
	private int[] classCodeTarget;
	private boolean isExtendDm;
	/**
	 * Null until the load branch of updateIni runs, and replaced by a new instance on every load,
	 * including "設定を開く".
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private JFrame jFrame;

	private AppMediator appMediator;

	private final JRadioButton jRadioButtonTargetHouse = new JRadioButton();// 対象分類コード 建物
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();// 対象分類コード 選択
	private final JButton jButtonSelectTarget = new JButton();// 対象分類コード選択
	private final JPanel jPanelSouth = new JPanel();// 押しボタンパネル用
	private final JButton jButtonOK = new JButton();// OKボタン
	private final JButton jButtonCancel = new JButton();// キャンセルボタン
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();// 対象分類コード選択ボタングループ
	private final JButton jButtonInitSave = new JButton();// 設定保存ボタン
	private final JButton jButtonInitOpen = new JButton();// 設定開くボタン
	private final JPanel jPanelProcess = new JPanel();// 処理選択パネル
	private final JRadioButton jRadioButtonProcessCreateLine = new JRadioButton();// 処理選択
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();// 処理選択ボタングループ
	private final JButton jButtonHelp = new JButton("ヘルプ");// ヘルプ
	private final JPanel jPanelNorth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel panelTmp = new JPanel();
	private final JRadioButton jRadioButtonProcessCloseToE1 = new JRadioButton();

	/**
	 * Constructor
	 */
	DMCreateLineOnSheetDialog(
		int[] classCodeTarget,
		boolean isExtendDm,
		File file,
		JFrame jFrame,
		String title,
		AppMediator appMediator) {
		super(jFrame, title);
		this.classCodeTarget = classCodeTarget;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction goes on and updateIni still
		// runs against whatever controls were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must follow jbInit, because updateIni writes into the radio buttons and calls
		// updateEnabled, which assumes the button groups already exist.
		updateIni(true, file);
	}

	/**
	 *Component initialization
	 */
	private void jbInit() throws Exception {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until dispose is called from OK, Cancel
		// or window close.
		this.setModal(true);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		jRadioButtonTargetSelect.setText("対象を分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTargetHouse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTargetHouse.setText("建物（分類コード=3001-3004）");
		jRadioButtonTargetHouse.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetHouse);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		// Starts disabled to match the default selection of the fixed-code option; updateEnabled
		// keeps it in sync from then on.
		jButtonSelectTarget.setEnabled(false);
		jButtonSelectTarget.setText("選択...");
		jButtonSelectTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCode();
			}
		});
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		jRadioButtonProcessCreateLine.setSelected(true);
		jRadioButtonProcessCreateLine.setText("図郭線上に線(E2)を追加する");
		// Both process radio buttons share this group, so at most one is selected; "create line"
		// is the default.
		buttonGroupProcess.add(jRadioButtonProcessCreateLine);
		jPanelProcess.add(jRadioButtonProcessCreateLine);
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
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMCreateLineOnSheetDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// 2x2 grid; the empty label fills the cell beside the fixed-code option so the select
		// button lines up with its own radio button.
		jPanelNorth.setLayout(new GridLayout(2, 2, 0, 0));
		jPanelNorth.add(jRadioButtonTargetHouse);
		jPanelNorth.add(jLabelSpace0);
		jPanelNorth.add(jRadioButtonTargetSelect);
		jPanelNorth.add(jButtonSelectTarget);
		panelTmp.setLayout(new GridLayout(1, 0, 0, 0));
		panelTmp.add(jPanelProcess);
		buttonGroupProcess.add(jRadioButtonProcessCloseToE1);
		jRadioButtonProcessCloseToE1.setText("図郭線上に線を追加し、面(E1)にする");
		jPanelProcess.add(jRadioButtonProcessCloseToE1);
		this.getContentPane().add(jPanelNorth, "North");
		this.getContentPane().add(panelTmp, "Center");
		this.getContentPane().add(jPanelSouth, "South");
	}

	/**
	 * 設定更新
	 * 
	 * @param load trueの場合 読込 falseの場合 保存
	 * @param file nullの場合 既定のファイル
	 */
	void updateIni(boolean load, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());
		// 読込の場合はファイルから読み込む
		if (load) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// コントロールの値
		dialogInit.updateIni(jRadioButtonTargetHouse, "jRadioButtonTargetHouse", load);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", load);
		dialogInit.updateIni(jRadioButtonProcessCreateLine, "jRadioButtonProcessCreateLine", load);
		dialogInit.updateIni(jRadioButtonProcessCloseToE1, "jRadioButtonProcessCloseToE1", load);
		// 内部の値および保存
		if (!load) {
			// Indexed directly by classification code, so codes 0–9999 fit; getClassCodeTarget
			// fills it.
			boolean[] targetListResult = new boolean[10000];
			// The "target" entry is written only when at least one code is set. For example, the
			// fixed option stores four entries, 3001 to 3004.
			if (getClassCodeTarget(targetListResult) > 0) {
				dialogInit.updateIni(targetListResult, "target", load);
			}
			// 設定ファイルの保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 変数宣言、初期化
			boolean[] targetListInput = new boolean[10000];
			// 設定の読込
			dialogInit.updateIni(targetListInput, "target", load);
			// ダイアログの作成
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
			elemSelectDialogTarget.initialize(classCodeTarget, null, targetListInput, isExtendDm);
			elemSelectDialogTarget.pack();
			elemSelectDialogTarget.setLocationToCenter(jFrame);
			// コントロールの有効無効
			updateEnabled();
		}
	}

	/**
	 * 有効無効の設定　「対象を分類コードで指定」で有効
	 */
	private void updateEnabled() {
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
	}

	/**
	 * 初期化　複数回使用可 @param classCodeTargetデータの分類コード
	 */
	void initialize(int[] classCodeTarget, boolean isExtendDm) {
		// Clears isOK so a reused dialog does not report a previous OK. The radio selections and
		// the ElemSelectDialog contents are left as they were.
		isOK = false;
		this.classCodeTarget = classCodeTarget;
		this.isExtendDm = isExtendDm;
		updateEnabled();
	}

	/**
	 * 結果設定
	 * @return OKボタンがおされたときにtrue　キャンセル等
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return 図郭線上に線(E2)を追加する処理が選択されているときtrue
	 */
	boolean isProcessCreateLine() {
		return jRadioButtonProcessCreateLine.isSelected();
	}

	/**
	 * @return 図郭線上に線を追加し面(E1)にする処理が選択されているときtrue
	 */
	boolean isProcessCloseToE1() {
		return jRadioButtonProcessCloseToE1.isSelected();
	}

	/**
	 * 処理対象分類コードの取得
	 * @param targetList 対象の分類コードにtrueを設定する配列（上書きされる）
	 * @return 対象分類コード数 取得できないとき 0
	 */
	int getClassCodeTarget(boolean[] targetList) {
		// The fixed option overwrites the whole array: with length 10000, only indices 3001–3004
		// become true. It returns the constant 4 whatever the array length.
		if (jRadioButtonTargetHouse.isSelected()) {
			for (int i = 0; i < targetList.length; i++) {
				switch (i) {
					case 3001 :
					case 3002 :
					case 3003 :
					case 3004 :
						targetList[i] = true;
						break;
					default :
						targetList[i] = false;
						break;
				}
			}
			return 4;
		}
		// Otherwise the count and the array contents come from the ElemSelectDialog's current
		// selection.
		if (this.elemSelectDialogTarget != null) {
			return elemSelectDialogTarget.getSelectedCode(targetList);
		}
		ErrorLog.println("DMCreateLineOnSheetDialog::getClassCodeTarget unknown");
		return 0;
	}

	/**
	 * 対象選択かどうか
	 */
	boolean isTargetSelect() {
		return jRadioButtonTargetSelect.isSelected();
	}

	/**
	 * 入力された情報を確認する
	 * @return true 異常なし false 異常あり（OKボタンで確定させない）
	 */
	private boolean checkValues() {
		// Only the "select by code" option needs checking; the fixed option always passes.
		if (jRadioButtonTargetSelect.isSelected()
			&& (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() == 0)) {
			JOptionPane.showMessageDialog(
				jFrame,
				"分類コードが選択されていません",
				this.getTitle(),
				JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * 中央表示
	 */
	void setLocationToCenter(JFrame jFrameArg) {
		this.jFrame = jFrameArg;
		Dimension dim1 = this.getSize();
		Dimension dim2 = jFrame.getSize();
		Dimension dimScr = this.getToolkit().getScreenSize();
		Point pnt = jFrame.getLocation();
		// Centres over the frame. For example, a frame at (100,100) sized 800x600 and a dialog of
		// 400x300 give (300,250). The next two lines then clamp the point so the dialog stays on
		// screen.
		pnt.translate((dim2.width - dim1.width) / 2, (dim2.height - dim1.height) / 2);
		pnt.x = Math.max(0, Math.min(pnt.x, dimScr.width - this.getSize().width));
		pnt.y = Math.max(0, Math.min(pnt.y, dimScr.height - this.getSize().height));
		this.setLocation(pnt.x, pnt.y);
	}

	/**
	 * 処理 対象を選択する
	 */
	private void processSelectClassCode() {
		if (elemSelectDialogTarget == null) {
			ErrorLog.println("DMCreateLineOnSheetDialog null elemSelectDialogTarget");
			return;
		}
		// Reinitialises with the current classCodeTarget, using the overload without a target
		// list, before showing that dialog modally.
		elemSelectDialogTarget.initialize(classCodeTarget, null, isExtendDm);
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 処理 OKボタン押下
	 */
	private void processButtonOK() {

		if (!checkValues()) {
			return;
		}
		// Settings go to the default file before isOK is set. dispose then ends the modal wait in
		// the caller.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * 処理 キャンセルボタン押下
	 */
	private void processButtonCancel() {
		// Nothing is saved here, so the controls can still hold unsaved changes if the dialog is
		// shown again.
		isOK = false;
		this.dispose();
	}

	/**
	 * 処理 設定保存 ボタン押下
	 */
	private void processButtonInitSave() {
		// 設定ファイルへの保存
		File file = DialogInit.getFileSave(getTitle(), this);
		// A null return leaves the settings untouched.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 処理 設定読込 ボタン押下
	 */
	private void processButtonInitOpen() {
		// ファイルから読み込み
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading also rebuilds the ElemSelectDialog with the file's target codes and
			// refreshes the enabled state.
			updateIni(true, file);
		}
	}
}
