/*
 * Modal dialog that collects the settings for 交点(ノード)挿入. It holds the checked and ordered class
 * codes in a PriorityTableModel, and a checkbox for whether vertices lying on a higher-ranked
 * polyline also take its elevation. The owning action calls initialize with the per-code counts
 * before each show, and reads isOK, getPriorityList and isSetVertexZ after the modal setVisible
 * returns. Through DialogInit only the checkbox is kept: it is read from the default settings at
 * construction, saved to them on OK, and read from or written to a chosen file by the open and
 * save buttons.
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.PriorityTableModel;

/**
 * 交点(ノード)挿入 の ダイアログ
 */
class To3DPriorityDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by a validated OK; initialize and Cancel clear it.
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
	private final JCheckBox jCheckBoxSetVertexZ = new JCheckBox("優先する要素の上にある頂点の標高も、優先する要素の標高にする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	To3DPriorityDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, and the dialog still reads its
		// settings.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading after jbInit lets the saved checkbox state replace the default of selected.
		updateIni(true, file);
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
				DialogHelp.processHelp("To3DPriorityDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// A single interval keeps the selected rows contiguous, so processButtonMove can select
		// them again with one shifted interval.
		jTablePriority.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		JScrollPane jScrollPanePriority = new JScrollPane(jTablePriority);
		jScrollPanePriority.setPreferredSize(new Dimension(480, 260));
		JPanel jPanelMove = new JPanel(new GridLayout(4, 1, 0, 0));
		String[] captions = { "上へ", "下へ", "全て選択", "全て解除" };
		for (int i = 0; i < captions.length; i++) {
			// Copied to a final local so that each listener keeps its own index 0 to 3, matching
			// the commands of processButtonMove.
			final int command = i;
			JButton jButton = new JButton(captions[i]);
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonMove(command);
				}
			});
			jPanelMove.add(jButton);
		}
		JPanel jPanelMoveNorth = new JPanel(new BorderLayout(0, 0));
		jPanelMoveNorth.add(jPanelMove, BorderLayout.NORTH);
		JPanel jPanelPriority = new JPanel(new BorderLayout(0, 0));
		jPanelPriority.setBorder(new TitledBorder(null, "分類コード (上ほど優先、チェックした分類コードの３次元の面・線が対象)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPriority.add(jScrollPanePriority, BorderLayout.CENTER);
		jPanelPriority.add(jPanelMoveNorth, BorderLayout.EAST);
		jPanelCenter.add(jPanelPriority);
		// Default before the settings are read in the constructor.
		jCheckBoxSetVertexZ.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jCheckBoxSetVertexZ);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On read, the file is loaded before the checkbox is synced; on write, the checkbox is
		// synced before the file is saved. This order of steps must stay.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxSetVertexZ, "jCheckBoxSetVertexZ", isRead);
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
	 * @param elementCounts 分類コードごとの要素数 (前回と同じなら並びとチェックを残す)
	 */
	void initialize(int[] elementCounts) {
		priorityTableModel.initialize(elementCounts, false);
		isOK = false;
	}

	/**
	 * チェックした分類コードを優先する順に返す
	 * @return 分類コード (チェックが無ければnull)
	 */
	int[] getPriorityList() {
		return priorityTableModel.getPriorityList();
	}

	/**
	 * 上へ・下へ・全て選択・全て解除
	 * @param command 0:上へ 1:下へ 2:全て選択 3:全て解除
	 */
	private void processButtonMove(int command) {
		// Commands 2 and 3 check or uncheck every code and ignore the selection.
		if (command >= 2) {
			priorityTableModel.setCheckAll(command == 2);
			return;
		}
		int[] rows = jTablePriority.getSelectedRows();
		if (rows == null || rows.length == 0) {
			return;
		}
		boolean up = (command == 0);
		// The selection follows the moved rows only when moveRows reports a move. Example: rows 3
		// to 5 moved up are selected again as 2 to 4.
		if (priorityTableModel.moveRows(rows, up)) {
			int shift = up ? -1 : 1;
			jTablePriority.setRowSelectionInterval(rows[0] + shift, rows[rows.length - 1] + shift);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 優先する要素の上にある頂点の標高も、優先する要素の標高にする の場合true
	 * @return boolean
	 */
	boolean isSetVertexZ() {
		return jCheckBoxSetVertexZ.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		int[] priority = priorityTableModel.getPriorityList();
		// At least two codes are needed because processPriority only builds a tile from the first
		// code and never changes it; with one code nothing would happen.
		if (priority == null || priority.length < 2) {
			appMediator.showWarningDialog(menuName, "分類コードを2つ以上選択してください");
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
		// Example: a parent at (100, 100) sized 800 by 600 and a 400 by 300 dialog give (300,
		// 250). Each coordinate is then clamped to keep the dialog on screen, and set to 0 when
		// the dialog is larger than the screen.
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
		// The default settings are saved only on a valid OK; Cancel leaves them as they were.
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
		// Nothing is written when no file is chosen.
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
			updateIni(true, file);
		}
	}
	/** 分類コードの優先順の表 */
	private final PriorityTableModel priorityTableModel = new PriorityTableModel();
	/**
	 * Field initializers run before the constructor body, so the model above and this table
	 * already exist when jbInit uses them; the table must be declared after the model it wraps.
	 */
	private final JTable jTablePriority = new JTable(priorityTableModel);
}
