/*
 * Builds the modal dialog for dividing a polyline, which asks for the OBJECTIDs of the front and
 * rear pieces and, in a second section, whether and which OBJECTID to give the point at the
 * dividing spot. The constructor lays out both sections, restores the last saved values and packs.
 * initialize clears the result flag and proposes IDs from two separate maxima, one for polylines
 * and one for points. OK validates, saves the values as the defaults and disposes the modal
 * dialog, after which isOK and the getters are read. The save and open buttons exchange values
 * with a chosen file without closing.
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
 * リンクを分割 の ダイアログ
 */
class HWEditShpDividePolyline0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only when OK passes validation; initialize and Cancel set it false.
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
	private final JCheckBox jCheckBoxSetObjectID = new JCheckBox("OBJECTIDをセットする");
	private final JTextField jTextFieldObjectID0 = new JTextField(10);
	private final JPanel jPanelObjectID0 = new JPanel();
	private final JTextField jTextFieldObjectID1 = new JTextField(10);
	private final JPanel jPanelObjectID1 = new JPanel();
	/**
	 * This second section holds the point's checkbox and ID, which are independent of the polyline
	 * section above.
	 */
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSetObjectIDPoint = new JCheckBox("OBJECTIDをセットする");
	private final JTextField jTextFieldObjectIDPoint = new JTextField(10);
	private final JPanel jPanelObjectIDPoint = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWEditShpDividePolyline0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception from jbInit is only printed, and the settings are still read
			// afterwards.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Coming after jbInit, this lets saved values replace the defaults there (both checkboxes
		// ticked, all three ID fields empty).
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) returns only once a button has disposed the dialog.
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
				DialogHelp.processHelp("HWEditShpDividePolyline0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jCheckBoxSetObjectID.setSelected(true);
		jPanelObjectID0.setLayout(new BorderLayout(0, 0));
		jPanelObjectID0.add(new JLabel("前部のOBJECTID "), BorderLayout.WEST);
		jPanelObjectID0.add(jTextFieldObjectID0, BorderLayout.CENTER);
		jTextFieldObjectID0.setText("");
		jPanelObjectID1.setLayout(new BorderLayout(0, 0));
		jPanelObjectID1.add(new JLabel("後部のOBJECTID "), BorderLayout.WEST);
		jPanelObjectID1.add(jTextFieldObjectID1, BorderLayout.CENTER);
		jTextFieldObjectID1.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "分割したポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxSetObjectID);
		jPanelSection0.add(jPanelObjectID0);
		jPanelSection0.add(jPanelObjectID1);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxSetObjectIDPoint.setSelected(true);
		jPanelObjectIDPoint.setLayout(new BorderLayout(0, 0));
		jPanelObjectIDPoint.add(new JLabel("OBJECTID "), BorderLayout.WEST);
		jPanelObjectIDPoint.add(jTextFieldObjectIDPoint, BorderLayout.CENTER);
		jTextFieldObjectIDPoint.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "分割点のポイント", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSetObjectIDPoint);
		jPanelSection1.add(jPanelObjectIDPoint);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Loading happens before the five components are updated, and saving after they are
		// collected. A null file uses the default settings for menuName; a file is used by its
		// absolute path with the land report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxSetObjectID, "jCheckBoxSetObjectID", isRead);
		dialogInit.updateIni(jTextFieldObjectID0, "jTextFieldObjectID0", isRead);
		dialogInit.updateIni(jTextFieldObjectID1, "jTextFieldObjectID1", isRead);
		dialogInit.updateIni(jCheckBoxSetObjectIDPoint, "jCheckBoxSetObjectIDPoint", isRead);
		dialogInit.updateIni(jTextFieldObjectIDPoint, "jTextFieldObjectIDPoint", isRead);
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
	 * @param objectIDMaxPolyline ポリラインのOBJECTIDの最大値 (ない場合 -1)
	 * @param objectIDMaxPoint ポイントのOBJECTIDの最大値 (ない場合 -1)
	 */
	void initialize(int objectIDMaxPolyline, int objectIDMaxPoint) {
		// The polyline and point IDs come from separate maxima and replace restored text. Polyline
		// max 99 and point max 9 give "100", "101" and "10"; -1 for both gives "0", "1" and "0".
		isOK = false;
		jTextFieldObjectID0.setText(Integer.toString(objectIDMaxPolyline + 1));
		jTextFieldObjectID1.setText(Integer.toString(objectIDMaxPolyline + 2));
		jTextFieldObjectIDPoint.setText(Integer.toString(objectIDMaxPoint + 1));
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * OBJECTIDをセットする の場合true
	 * @return boolean
	 */
	boolean isSetObjectID() {
		// This only reports the checkbox; validation of the polyline IDs does not depend on it.
		return jCheckBoxSetObjectID.isSelected();
	}

	/**
	 * OBJECTIDをセットする の場合true
	 * @return boolean
	 */
	boolean isSetObjectIDPoint() {
		return jCheckBoxSetObjectIDPoint.isSelected();
	}

	/**
	 * OBJECTID
	 * @return String
	 */
	String getObjectIDPoint() {
		return jTextFieldObjectIDPoint.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The front and rear ID fields are always checked, so OK needs integers there; only the
		// point field depends on its checkbox. The checks run front, rear, then point, and stop at
		// the first failure.
		if (!SwingUtil.checkInt(menuName, "前部のOBJECTID", jTextFieldObjectID0, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "後部のOBJECTID", jTextFieldObjectID1, true)) {
			return false;
		}
		if (jCheckBoxSetObjectIDPoint.isSelected() && !SwingUtil.checkInt(menuName, "OBJECTID", jTextFieldObjectIDPoint, true)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and clamps to the screen. Example: a parent at (200, 100) sized
		// 600x400 and a 500x300 dialog give (250, 150); a negative result, as with a parent partly
		// off the left edge, becomes 0.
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
		// When validation fails, the dialog stays open and neither settings nor isOK change.
		if (!checkValid()) {
			return;
		}
		// This saves the accepted values as the defaults restored by the next constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Cancel saves nothing.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file changes nothing; otherwise only that file is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading replaces the three IDs that initialize proposed, and the dialog stays open.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 分割したポリラインのOBJECTID
	 * @param isFront trueの場合前部
	 * @return String
	 */
	String getObjectID(boolean isFront) {
		// true selects the front piece's field and false the rear piece's field; the raw text is
		// returned.
		return isFront ? jTextFieldObjectID0.getText() : jTextFieldObjectID1.getText();
	}
}
