/*
 * Builds the modal dialog for connecting a link, which asks which end of the selected polyline to
 * connect to, whether and which OBJECTID the joined polyline gets, and three options for the
 * points. The constructor lays out the components in jbInit, restores the last saved choices
 * through updateIni and sizes the window with pack. initialize then clears the result flag and
 * proposes the next free OBJECTID, and setLocationToCenter places the window. After the dialog
 * closes, isOK and the getters report the choices. OK validates, saves the choices as the defaults
 * and closes; the save and open buttons write or read a chosen settings file without closing.
 */
package jp.co.welratro.application.highway;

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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * リンクを接続 の ダイアログ
 */
class HWEditShpConnect0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation passed; initialize and Cancel clear
	 * it, and closing by the window frame leaves whatever value it had.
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
	private final ButtonGroup buttonGroupConnect = new ButtonGroup();
	private final JPanel jPanelConnect = new JPanel();
	private final JRadioButton jRadioButtonConnectInit = new JRadioButton("始点側に接続");
	private final JRadioButton jRadioButtonConnectTerm = new JRadioButton("終点側に接続");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSetObjectID = new JCheckBox("OBJECTIDをセットする");
	private final JTextField jTextFieldObjectID = new JTextField(10);
	private final JPanel jPanelObjectID = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxDeletePoint = new JCheckBox("接続点のポイントを削除する");
	private final JCheckBox jCheckBoxUpdateLinkID = new JCheckBox("ポイントのリンクIDを更新する");
	private final JCheckBox jCheckBoxUpdateSequence = new JCheckBox("ポイントのSEQUENCEを更新する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWEditShpConnect0Dialog(String menuName, AppMediator appMediator) {
		// menuName is also the name given to DialogInit and the caption passed to
		// SwingUtil.checkInt.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed; construction still goes on to read the
		// settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the settings has to follow jbInit, so that saved values replace the defaults set
		// there (start point chosen, all checkboxes ticked, empty ID). pack also fixes the size
		// that setLocationToCenter later reads.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until a button disposes
		// it, and only then are isOK and the getters meaningful.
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
				DialogHelp.processHelp("HWEditShpConnect0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelConnect.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelConnect.add(new JLabel("選択したポリラインの"));
		// The two radio buttons share one ButtonGroup, so selecting one clears the other; the
		// start point is selected as the default.
		buttonGroupConnect.add(jRadioButtonConnectInit);
		jPanelConnect.add(jRadioButtonConnectInit);
		jRadioButtonConnectInit.setSelected(true);
		buttonGroupConnect.add(jRadioButtonConnectTerm);
		jPanelConnect.add(jRadioButtonConnectTerm);
		jPanelSection0.setBorder(new TitledBorder(null, "接続", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelConnect);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxSetObjectID.setSelected(true);
		jPanelObjectID.setLayout(new BorderLayout(0, 0));
		jPanelObjectID.add(new JLabel("OBJECTID "), BorderLayout.WEST);
		jPanelObjectID.add(jTextFieldObjectID, BorderLayout.CENTER);
		jTextFieldObjectID.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "接続したポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSetObjectID);
		jPanelSection1.add(jPanelObjectID);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxDeletePoint.setSelected(true);
		jCheckBoxUpdateLinkID.setSelected(true);
		jCheckBoxUpdateSequence.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxDeletePoint);
		jPanelSection2.add(jCheckBoxUpdateLinkID);
		jPanelSection2.add(jCheckBoxUpdateSequence);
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
		// One list of components and keys serves both directions. When isRead is true the settings
		// are loaded first and then pushed into the components; otherwise the components are
		// copied into the settings, which are then saved. A null file means the default settings
		// for menuName, while a given file is handled by its absolute path together with the land
		// report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored, not only the selected one.
		dialogInit.updateIni(jRadioButtonConnectInit, "jRadioButtonConnectInit", isRead);
		dialogInit.updateIni(jRadioButtonConnectTerm, "jRadioButtonConnectTerm", isRead);
		dialogInit.updateIni(jCheckBoxSetObjectID, "jCheckBoxSetObjectID", isRead);
		dialogInit.updateIni(jTextFieldObjectID, "jTextFieldObjectID", isRead);
		dialogInit.updateIni(jCheckBoxDeletePoint, "jCheckBoxDeletePoint", isRead);
		dialogInit.updateIni(jCheckBoxUpdateLinkID, "jCheckBoxUpdateLinkID", isRead);
		dialogInit.updateIni(jCheckBoxUpdateSequence, "jCheckBoxUpdateSequence", isRead);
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
	 * @param objectIDMax ポリラインのOBJECTIDの最大値 (ない場合 -1)
	 */
	void initialize(int objectIDMax) {
		// This overwrites any OBJECTID restored from the settings. For example, a largest existing
		// OBJECTID of 57 gives "58", and -1 for none gives "0".
		isOK = false;
		jTextFieldObjectID.setText(Integer.toString(objectIDMax + 1));
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 始点側に接続 の場合true
	 * @return boolean
	 */
	boolean isConnectInit() {
		// A false result means the end-point button is chosen, since the two buttons are grouped.
		return jRadioButtonConnectInit.isSelected();
	}

	/**
	 * OBJECTIDをセットする の場合true
	 * @return boolean
	 */
	boolean isSetObjectID() {
		return jCheckBoxSetObjectID.isSelected();
	}

	/**
	 * OBJECTID
	 * @return String
	 */
	String getObjectID() {
		// This returns the raw text, which was checked as an integer only if OK was pressed with
		// the OBJECTID checkbox ticked.
		return jTextFieldObjectID.getText();
	}

	/**
	 * 接続点のポイントを削除する の場合true
	 * @return boolean
	 */
	boolean isDeletePoint() {
		return jCheckBoxDeletePoint.isSelected();
	}

	/**
	 * ポイントのリンクIDを更新する の場合true
	 * @return boolean
	 */
	boolean isUpdateLinkID() {
		return jCheckBoxUpdateLinkID.isSelected();
	}

	/**
	 * ポイントのSEQUENCEを更新する の場合true
	 * @return boolean
	 */
	boolean isUpdateSequence() {
		return jCheckBoxUpdateSequence.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The ID is checked only while the checkbox is ticked, so an empty or non-numeric field
		// passes when it is unticked.
		if (jCheckBoxSetObjectID.isSelected() && !SwingUtil.checkInt(menuName, "OBJECTID", jTextFieldObjectID, true)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and then clamped to the screen. Example: a parent at
		// (100, 50) sized 800x600 and a 300x200 dialog give (350, 250), which stays inside a
		// 1920x1080 screen; a parent at x 1800 would give 2050, which is clamped to 1620. A dialog
		// wider than the screen gets x 0 from the outer max. getLocation returns a new Point, so
		// translating it leaves the parent unmoved.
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
		// When validation fails, the dialog stays open and nothing is saved or flagged.
		if (!checkValid()) {
			return;
		}
		// Saving before dispose makes the accepted values the defaults that the next constructed
		// dialog restores.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so the defaults stay as the last OK left them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file changes nothing. Otherwise the current values go to that file, and the
		// default settings are left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every stored component value, including the ID set by initialize, and
		// keeps the dialog open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
