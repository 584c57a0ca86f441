/*
 * Builds a modal dialog for choosing layers, a condition (polylines whose start and end points
 * coincide and repeat), and whether to list the matches or remove the duplicates. The caller
 * supplies layer names through initialize, which replaces the list data and keeps any previously
 * selected names selected. If nothing was selected before, the saved settings pick the selection.
 * All controls are persisted through DialogInit: restored in the constructor, saved to the default
 * settings on OK, and read from or written to a user-chosen file by the settings buttons. Once the
 * dialog closes, the caller reads isOK and the getters.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * DXF ポリラインをリストアップ の ダイアログ
 */
class DXFQueryPolylineDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * False until OK completes; initialize and Cancel reset it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Empty until initialize supplies layer names; its selection feeds getLayerName.
	 */
	private final JList<String> jListLayerName = new JList<String>();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxConditionDuplicate = new JCheckBox("始点と終点が一致して重複している");
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Makes listing and removing mutually exclusive.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessListup = new JRadioButton("リストアップ");
	private final JRadioButton jRadioButtonProcessRemoveDuplicate = new JRadioButton("重複を削除");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFQueryPolylineDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Exceptions while building are printed and construction continues with restoring and
			// packing.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved values are applied after the controls exist and before pack sizes the window.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Any set of layers can be selected, including ones that are not next to each other.
		jListLayerName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListLayerName.setVisibleRowCount(8);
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
				DialogHelp.processHelp("DXFQueryPolylineDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "対象のレイヤ（複数選択可）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(new JScrollPane(jListLayerName));
		jPanelCenter.add(jPanelSection0);
		// The condition starts checked unless the saved settings say otherwise.
		jCheckBoxConditionDuplicate.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jCheckBoxConditionDuplicate);
		jPanelCenter.add(jPanelSection1);
		// Rows = 1 and columns = 0 put both radio buttons on one row.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessListup);
		jPanelProcess.add(jRadioButtonProcessListup);
		// A default selection keeps exactly one process button on, so isProcessListup and
		// isProcessRemoveDuplicate never agree.
		jRadioButtonProcessListup.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessRemoveDuplicate);
		jPanelProcess.add(jRadioButtonProcessRemoveDuplicate);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelProcess);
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
		// Created fresh on every call, so no state carries over between reads and saves.
		DialogInit dialogInit = new DialogInit(menuName);
		// Loading must come before the per-control calls so they copy file values into the
		// controls rather than stale ones.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The selection is stored under the key "jListLayerName"; each call below uses the same
		// key for reading and saving.
		dialogInit.updateIniListNameAny(jListLayerName, "jListLayerName", false, isRead);
		dialogInit.updateIni(jCheckBoxConditionDuplicate, "jCheckBoxConditionDuplicate", isRead);
		dialogInit.updateIni(jRadioButtonProcessListup, "jRadioButtonProcessListup", isRead);
		dialogInit.updateIni(jRadioButtonProcessRemoveDuplicate, "jRadioButtonProcessRemoveDuplicate", isRead);
		// Saving comes after the controls have been copied into dialogInit.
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
	 * @param layerName 選択肢のレイヤ名
	 */
	void initialize(String[] layerName) {
		// Captured before setListData, because replacing the list data clears the selection.
		List<String> selectedLayerName = jListLayerName.getSelectedValuesList();
		jListLayerName.setListData(layerName);
		// 初回は保存した設定から選択する
		if (selectedLayerName.isEmpty()) {
			// This also resets the check box and radio buttons to the default settings.
			updateIni(true, null);
		}
		// Matches by name. Example: old selection {"L1"} and new data {"L0","L1"} selects index 1.
		for (int i = 0; i < layerName.length; i++) {
			if (selectedLayerName.contains(layerName[i])) {
				jListLayerName.addSelectionInterval(i, i);
			}
		}
		// Cleared last so each use of the dialog starts as not OK.
		isOK = false;
	}

	/**
	 * 対象のレイヤ名
	 * @return 選択したレイヤ名（選択が無い場合はnull）
	 */
	String[] getLayerName() {
		List<String> list = jListLayerName.getSelectedValuesList();
		if (list.isEmpty()) {
			// An empty selection comes back as null, not as an empty array.
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 始点と終点が一致して重複している の場合true
	 * @return boolean
	 */
	boolean isConditionDuplicate() {
		return jCheckBoxConditionDuplicate.isSelected();
	}

	/**
	 * リストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessListup() {
		return jRadioButtonProcessListup.isSelected();
	}

	/**
	 * 重複を削除 の場合true
	 * @return boolean
	 */
	boolean isProcessRemoveDuplicate() {
		return jRadioButtonProcessRemoveDuplicate.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Returns true unconditionally, so processButtonOk always goes on to save and close.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100,100) sized 600x400 and dialog sized 300x200 gives (250,200)
		// before clamping to the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog inside the screen; a dialog larger than the screen is pinned
		// to 0.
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
		// Only a completed OK writes the default settings.
		updateIni(false, null);
		// Set before dispose so the caller sees it as soon as the modal call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits are not saved, but they stay in the controls.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when getFileSave returns null.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file replaces every control's value, including the list selection.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
