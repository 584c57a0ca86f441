/*
 * Modal options dialog for inserting a point into a link. It collects whether to add a matching
 * point to the point shapefile, the OBJECTID and NODE_ID for that point, whether to update
 * SEQUENCE, and the plane rectangular coordinate system. The constructor builds the layout, loads
 * the last stored values through DialogInit, and packs. initialize then proposes the next IDs from
 * the current maxima and clears the result flag. After the modal showing ends, isOK and the
 * getters give the choices. Values go back to the default store only on OK, while the save and
 * open buttons exchange them with a chosen file.
 */
package jp.co.welratro.application.highway;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * リンクにポイントを挿入 の ダイアログ
 */
class HWEditShpInsertPoint0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result of the last showing. It is true only after processButtonOk has run, and initialize
	 * and processButtonCancel set it back to false.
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
	private final JCheckBox jCheckBoxAddPoint = new JCheckBox("対応するポイントのシェープファイルにポイントを追加する");
	private final JTextField jTextFieldObjectID = new JTextField(10);
	private final JPanel jPanelObjectID = new JPanel();
	private final JTextField jTextFieldNodeID = new JTextField(10);
	private final JPanel jPanelNodeID = new JPanel();
	private final JCheckBox jCheckBoxUpdateSequence = new JCheckBox("ポイントのSEQUENCEを更新する");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWEditShpInsertPoint0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed. The dialog is still created,
		// possibly incomplete, and the stored values are still loaded.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading must come after jbInit because it fills controls that jbInit set up. pack runs
		// last so the window is sized to the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel calls
		// dispose, so isOK can be read straight afterwards.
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
				DialogHelp.processHelp("HWEditShpInsertPoint0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Both check boxes start selected, but a value read from the settings in the constructor
		// replaces this default.
		jCheckBoxAddPoint.setSelected(true);
		jPanelObjectID.setLayout(new BorderLayout(0, 0));
		jPanelObjectID.add(new JLabel("追加するポイントのOBJECTID "), BorderLayout.WEST);
		jPanelObjectID.add(jTextFieldObjectID, BorderLayout.CENTER);
		jTextFieldObjectID.setText("");
		jPanelNodeID.setLayout(new BorderLayout(0, 0));
		jPanelNodeID.add(new JLabel("追加するポイントのNODE_ID "), BorderLayout.WEST);
		jPanelNodeID.add(jTextFieldNodeID, BorderLayout.CENTER);
		jTextFieldNodeID.setText("");
		jCheckBoxUpdateSequence.setSelected(true);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "挿入", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has five rows, one for each control added below, and the count must follow any
		// control that is added or removed.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jCheckBoxAddPoint);
		jPanelSection0.add(jPanelObjectID);
		jPanelSection0.add(jPanelNodeID);
		jPanelSection0.add(jCheckBoxUpdateSequence);
		jPanelSection0.add(jPanelCoordSystemNumber);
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
		// A new DialogInit is built from the menu name on every call, and the settings file
		// choosers below use the same name.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the file is loaded before any control is updated. On write, the controls are
		// collected first and the file is saved after them. Swapping either order would apply or
		// save stale values. A null file selects the default store, and otherwise the file's
		// absolute path is used together with the land report from AppMediator.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the name a value is stored under, and it must stay the same for reads and
		// writes or a previously saved value will not be matched.
		dialogInit.updateIni(jCheckBoxAddPoint, "jCheckBoxAddPoint", isRead);
		dialogInit.updateIni(jTextFieldObjectID, "jTextFieldObjectID", isRead);
		dialogInit.updateIni(jTextFieldNodeID, "jTextFieldNodeID", isRead);
		dialogInit.updateIni(jCheckBoxUpdateSequence, "jCheckBoxUpdateSequence", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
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
	 * @param objectIDMax ポイントのOBJECTIDの最大値 (ない場合 -1)
	 * @param nodeIDMax ポイントのNODE_IDの最大値 (ない場合 -1)
	 */
	void initialize(int objectIDMax, int nodeIDMax) {
		// Clearing the flag matters when the dialog is reused. Closing it with the window's own
		// button calls neither handler, so without this an earlier OK would still be reported.
		isOK = false;
		// The next free IDs are suggested by adding 1 to each maximum, so -1 (none) gives "0" and
		// 41 gives "42". Any IDs loaded from the settings are overwritten. An int maximum of
		// Integer.MAX_VALUE would wrap to Integer.MIN_VALUE.
		jTextFieldObjectID.setText(Integer.toString(objectIDMax + 1));
		jTextFieldNodeID.setText(Integer.toString(nodeIDMax + 1));
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対応するポイントのシェープファイルにポイントを追加する の場合true
	 * @return boolean
	 */
	boolean isAddPoint() {
		return jCheckBoxAddPoint.isSelected();
	}

	/**
	 * 追加するポイントのOBJECTID
	 * @return String
	 */
	String getObjectID() {
		// Returns the raw text as typed, which may be empty or non-numeric, because checkValid
		// does not inspect it.
		return jTextFieldObjectID.getText();
	}

	/**
	 * 追加するポイントのNODE_ID
	 * @return String
	 */
	String getNodeID() {
		return jTextFieldNodeID.getText();
	}

	/**
	 * ポイントのSEQUENCEを更新する の場合true
	 * @return boolean
	 */
	boolean isUpdateSequence() {
		return jCheckBoxUpdateSequence.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The combo index is 0-based and the system number is 1-based, so index 0 gives 1 and
		// index 8 gives 9. With no selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// No checks are made here, so processButtonOk always goes on to save and close.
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
		// Centres the dialog over the parent. For example, a parent at (100, 50) sized 800x600
		// with a 400x300 dialog is shifted by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.min keeps the right edge on screen and Math.max keeps x at 0 or more. When the
		// dialog is wider than the screen, the max wins and x becomes 0, and y below is clamped
		// the same way.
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
		// Only accepted values reach the default store, so the next dialog built starts from them.
		// Cancel leaves the store untouched.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits made before cancelling are not written to the default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when the chooser returns null.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// The chosen file is loaded into the controls at once, but the default store is not
		// changed until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
