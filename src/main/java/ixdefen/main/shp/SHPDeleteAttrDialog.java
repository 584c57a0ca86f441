/*
 * Lets the user pick one of the open shapefiles and then the fields to delete from it, in a modal
 * dialog that works with SHPDeleteAttrAction. The caller fills the file list through initialize.
 * Each finished file selection calls the action's processFileName, which supplies that file's
 * field names through setAttrName. OK requires a file and at least one field, after which the
 * caller reads isOK, getIndexFileName and getIndexAttrName. No settings are restored or stored.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.SwingUtil;

/**
 * 属性削除 の ダイアログ<br>
 * 開いているシェープファイルを選び、その削除するフィールドを選びます
 */
class SHPDeleteAttrDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * The callback that is invoked when the file selection changes.
	 */
	private SHPDeleteAttrAction sHPDeleteAttrAction;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JList<String> jListFileName = new JList<String>();
	private final JList<String> jListAttrName = new JList<String>();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param sHPDeleteAttrAction ファイル選択時にフィールド名を設定するアクション
	 */
	SHPDeleteAttrDialog(String menuName, SHPDeleteAttrAction sHPDeleteAttrAction) {
		setTitle(menuName);
		this.menuName = menuName;
		this.sHPDeleteAttrAction = sHPDeleteAttrAction;
		try {
			// The lists start empty and stay empty until initialize supplies the file names.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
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
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPDeleteAttrDialog");
			}
		});
		jListFileName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListFileName.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// ファイルを選ぶと、そのフィールド名をアクションが設定する
				if (!e.getValueIsAdjusting()) {
					sHPDeleteAttrAction.processFileName();
				}
			}
		});
		// Several fields may be chosen. getSelectedIndices returns them in ascending order.
		jListAttrName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);
		jScrollPaneFileName.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneFileName.setPreferredSize(new Dimension(240, 240));
		JScrollPane jScrollPaneAttrName = new JScrollPane(jListAttrName);
		jScrollPaneAttrName.setBorder(new TitledBorder(null, "削除するフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneAttrName.setPreferredSize(new Dimension(240, 240));
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelCenter.add(jScrollPaneFileName);
		jPanelCenter.add(jScrollPaneAttrName);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * ファイル名を設定し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイルの名前
	 */
	void initialize(String[] fileNames) {
		isOK = false;
		// The field list is cleared first so that fields of an earlier file do not linger.
		// Replacing the file list also clears its selection.
		jListAttrName.setListData(new String[0]);
		jListFileName.setListData(fileNames);
	}

	/**
	 * 削除するフィールドを設定します
	 * @param attrNames フィールド名 (null の場合 空)
	 */
	void setAttrName(String[] attrNames) {
		// A null argument shows an empty list rather than failing.
		jListAttrName.setListData(attrNames == null ? new String[0] : attrNames);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 選択されたファイルの番号
	 * @return int 選択されていない場合-1
	 */
	int getIndexFileName() {
		return jListFileName.getSelectedIndex();
	}

	/**
	 * 選択された削除するフィールドの番号 (DBFのフィールドの順)
	 * @return int[]
	 */
	int[] getIndexAttrName() {
		return jListAttrName.getSelectedIndices();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// getSelectedIndex gives -1 when no file is selected, and an empty index array means no
		// field was chosen. Warnings are parented to this dialog.
		if (getIndexFileName() < 0) {
			SwingUtil.doWarning(menuName, "シェープファイルが選択されていません", this);
			return false;
		}
		if (getIndexAttrName().length == 0) {
			SwingUtil.doWarning(menuName, "削除するフィールドが選択されていません", this);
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
		// Only the flag is set, and the caller reads the selected indices after the dialog closes.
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
}
