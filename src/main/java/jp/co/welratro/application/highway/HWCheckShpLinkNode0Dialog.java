/*
 * Builds a modal settings dialog for checking links against nodes. It offers four check switches,
 * the attribute field names for link start and end node IDs, node ID and node class, and the class
 * codes for link-end nodes and interpolation-point nodes. The constructor lays out the controls
 * with defaults, then loads the stored settings through updateIni and packs. The caller shows the
 * dialog, which blocks until OK or Cancel, then reads isOK and the getters. OK validates the four
 * names and two codes, saves the settings and sets the flag; the save and open buttons copy the
 * same controls to or from a file the user chooses.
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
import ixdefen.util.StringUtil;

/**
 * リンクとノードの検査 の ダイアログ
 */
class HWCheckShpLinkNode0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after checkValid passes in processButtonOk; Cancel and initialize clear it.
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
	 * The four check switches all start selected and are reported one by one through the isCheck
	 * methods.
	 */
	private final JCheckBox jCheckBoxCheckLinkToNode = new JCheckBox("リンクの始点・終点ノードIDに対応するノードの有無と座標");
	private final JCheckBox jCheckBoxCheckNodeToLink = new JCheckBox("ノードのNODE_IDに対応するリンクの始点・終点ノードIDの有無と座標");
	private final JCheckBox jCheckBoxCheckNodeOnLink = new JCheckBox("補間点のノードがリンクの中間点と一致するか");
	private final JCheckBox jCheckBoxCheckNodeSameId = new JCheckBox("同じIDのノードの有無");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The field-name boxes start with FR_NODE_ID, TO_NODE_ID, NODE_ID and PT_CLAS_C, and each is
	 * checked with checkString on OK.
	 */
	private final JTextField jTextFieldFieldName_FR_NODE_ID = new JTextField(10);
	private final JPanel jPanelFieldName_FR_NODE_ID = new JPanel();
	private final JTextField jTextFieldFieldName_TO_NODE_ID = new JTextField(10);
	private final JPanel jPanelFieldName_TO_NODE_ID = new JPanel();
	private final JTextField jTextFieldFieldName_NODE_ID = new JTextField(10);
	private final JPanel jPanelFieldName_NODE_ID = new JPanel();
	private final JTextField jTextFieldFieldName_PT_CLAS_C = new JTextField(10);
	private final JPanel jPanelFieldName_PT_CLAS_C = new JPanel();
	/**
	 * Class code for link-end nodes, 1 by default; the box below holds the interpolation-point
	 * code, 2 by default, and both are parsed as int.
	 */
	private final JTextField jTextFieldFieldValue_PT_CLAS_C_1 = new JTextField(10);
	private final JPanel jPanelFieldValue_PT_CLAS_C_1 = new JPanel();
	private final JTextField jTextFieldFieldValue_PT_CLAS_C_2 = new JTextField(10);
	private final JPanel jPanelFieldValue_PT_CLAS_C_2 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkNode0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading after jbInit lets stored names and codes replace the defaults set there.
		updateIni(true, null);
		// Packing last sizes the window to the loaded contents; setLocationToCenter reads this
		// size.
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
				// The help topic key is the class name as a literal.
				DialogHelp.processHelp("HWCheckShpLinkNode0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jCheckBoxCheckLinkToNode.setSelected(true);
		jCheckBoxCheckNodeToLink.setSelected(true);
		jCheckBoxCheckNodeOnLink.setSelected(true);
		jCheckBoxCheckNodeSameId.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "検査", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each check box added below.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckLinkToNode);
		jPanelSection0.add(jCheckBoxCheckNodeToLink);
		jPanelSection0.add(jCheckBoxCheckNodeOnLink);
		jPanelSection0.add(jCheckBoxCheckNodeSameId);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldName_FR_NODE_ID.setLayout(new BorderLayout(0, 0));
		jPanelFieldName_FR_NODE_ID.add(new JLabel("リンクの始点ノードIDのフィールド名 "), BorderLayout.WEST);
		jPanelFieldName_FR_NODE_ID.add(jTextFieldFieldName_FR_NODE_ID, BorderLayout.CENTER);
		jTextFieldFieldName_FR_NODE_ID.setText("FR_NODE_ID");
		jPanelFieldName_TO_NODE_ID.setLayout(new BorderLayout(0, 0));
		jPanelFieldName_TO_NODE_ID.add(new JLabel("リンクの終点ノードIDのフィールド名 "), BorderLayout.WEST);
		jPanelFieldName_TO_NODE_ID.add(jTextFieldFieldName_TO_NODE_ID, BorderLayout.CENTER);
		jTextFieldFieldName_TO_NODE_ID.setText("TO_NODE_ID");
		jPanelFieldName_NODE_ID.setLayout(new BorderLayout(0, 0));
		jPanelFieldName_NODE_ID.add(new JLabel("ノードのノードIDのフィールド名 "), BorderLayout.WEST);
		jPanelFieldName_NODE_ID.add(jTextFieldFieldName_NODE_ID, BorderLayout.CENTER);
		jTextFieldFieldName_NODE_ID.setText("NODE_ID");
		jPanelFieldName_PT_CLAS_C.setLayout(new BorderLayout(0, 0));
		jPanelFieldName_PT_CLAS_C.add(new JLabel("ノードの種別コードのフィールド名 "), BorderLayout.WEST);
		jPanelFieldName_PT_CLAS_C.add(jTextFieldFieldName_PT_CLAS_C, BorderLayout.CENTER);
		jTextFieldFieldName_PT_CLAS_C.setText("PT_CLAS_C");
		jPanelFieldValue_PT_CLAS_C_1.setLayout(new BorderLayout(0, 0));
		jPanelFieldValue_PT_CLAS_C_1.add(new JLabel("リンクの端点のノードの種別コード "), BorderLayout.WEST);
		jPanelFieldValue_PT_CLAS_C_1.add(jTextFieldFieldValue_PT_CLAS_C_1, BorderLayout.CENTER);
		jTextFieldFieldValue_PT_CLAS_C_1.setText("1");
		jPanelFieldValue_PT_CLAS_C_2.setLayout(new BorderLayout(0, 0));
		jPanelFieldValue_PT_CLAS_C_2.add(new JLabel("補間点のノードの種別コード "), BorderLayout.WEST);
		jPanelFieldValue_PT_CLAS_C_2.add(jTextFieldFieldValue_PT_CLAS_C_2, BorderLayout.CENTER);
		jTextFieldFieldValue_PT_CLAS_C_2.setText("2");
		jPanelSection1.setBorder(new TitledBorder(null, "フィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows hold the four field names and then the two codes, in the order they are added.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelFieldName_FR_NODE_ID);
		jPanelSection1.add(jPanelFieldName_TO_NODE_ID);
		jPanelSection1.add(jPanelFieldName_NODE_ID);
		jPanelSection1.add(jPanelFieldName_PT_CLAS_C);
		jPanelSection1.add(jPanelFieldValue_PT_CLAS_C_1);
		jPanelSection1.add(jPanelFieldValue_PT_CLAS_C_2);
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, and the same list serves reading and writing, so each
		// control is restored under the key it was saved with.
		dialogInit.updateIni(jCheckBoxCheckLinkToNode, "jCheckBoxCheckLinkToNode", isRead);
		dialogInit.updateIni(jCheckBoxCheckNodeToLink, "jCheckBoxCheckNodeToLink", isRead);
		dialogInit.updateIni(jCheckBoxCheckNodeOnLink, "jCheckBoxCheckNodeOnLink", isRead);
		dialogInit.updateIni(jCheckBoxCheckNodeSameId, "jCheckBoxCheckNodeSameId", isRead);
		dialogInit.updateIni(jTextFieldFieldName_FR_NODE_ID, "jTextFieldFieldName_FR_NODE_ID", isRead);
		dialogInit.updateIni(jTextFieldFieldName_TO_NODE_ID, "jTextFieldFieldName_TO_NODE_ID", isRead);
		dialogInit.updateIni(jTextFieldFieldName_NODE_ID, "jTextFieldFieldName_NODE_ID", isRead);
		dialogInit.updateIni(jTextFieldFieldName_PT_CLAS_C, "jTextFieldFieldName_PT_CLAS_C", isRead);
		dialogInit.updateIni(jTextFieldFieldValue_PT_CLAS_C_1, "jTextFieldFieldValue_PT_CLAS_C_1", isRead);
		dialogInit.updateIni(jTextFieldFieldValue_PT_CLAS_C_2, "jTextFieldFieldValue_PT_CLAS_C_2", isRead);
		// Saving comes after every control has been passed to dialogInit, so one save covers all
		// ten entries.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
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
	 * リンクの始点・終点ノードIDに対応するノードの有無と座標 の場合true
	 * @return boolean
	 */
	boolean isCheckLinkToNode() {
		return jCheckBoxCheckLinkToNode.isSelected();
	}

	/**
	 * ノードのNODE_IDに対応するリンクの始点・終点ノードIDの有無と座標 の場合true
	 * @return boolean
	 */
	boolean isCheckNodeToLink() {
		return jCheckBoxCheckNodeToLink.isSelected();
	}

	/**
	 * 補間点のノードがリンクの中間点と一致するか の場合true
	 * @return boolean
	 */
	boolean isCheckNodeOnLink() {
		return jCheckBoxCheckNodeOnLink.isSelected();
	}

	/**
	 * 同じIDのノードの有無 の場合true
	 * @return boolean
	 */
	boolean isCheckNodeSameId() {
		return jCheckBoxCheckNodeSameId.isSelected();
	}

	/**
	 * リンクの始点ノードIDのフィールド名
	 * @return String
	 */
	String getFieldName_FR_NODE_ID() {
		// Returns the raw text; after OK it has passed checkString.
		return jTextFieldFieldName_FR_NODE_ID.getText();
	}

	/**
	 * リンクの終点ノードIDのフィールド名
	 * @return String
	 */
	String getFieldName_TO_NODE_ID() {
		return jTextFieldFieldName_TO_NODE_ID.getText();
	}

	/**
	 * ノードのノードIDのフィールド名
	 * @return String
	 */
	String getFieldName_NODE_ID() {
		return jTextFieldFieldName_NODE_ID.getText();
	}

	/**
	 * ノードの種別コードのフィールド名
	 * @return String
	 */
	String getFieldName_PT_CLAS_C() {
		return jTextFieldFieldName_PT_CLAS_C.getText();
	}

	/**
	 * リンクの端点のノードの種別コード
	 * @return int
	 */
	int getFieldValue_PT_CLAS_C_1() {
		// Parses with StringUtil.parseInt; after OK the text has passed checkInt, and the default
		// gives 1.
		return StringUtil.parseInt(jTextFieldFieldValue_PT_CLAS_C_1.getText());
	}

	/**
	 * 補間点のノードの種別コード
	 * @return int
	 */
	int getFieldValue_PT_CLAS_C_2() {
		return StringUtil.parseInt(jTextFieldFieldValue_PT_CLAS_C_2.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks the four field names, then the two codes, stopping at the first failure so one
		// click shows at most one warning; the two codes are not compared with each other.
		if (!SwingUtil.checkString(menuName, "リンクの始点ノードIDのフィールド名", jTextFieldFieldName_FR_NODE_ID)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "リンクの終点ノードIDのフィールド名", jTextFieldFieldName_TO_NODE_ID)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "ノードのノードIDのフィールド名", jTextFieldFieldName_NODE_ID)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "ノードの種別コードのフィールド名", jTextFieldFieldName_PT_CLAS_C)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "リンクの端点のノードの種別コード", jTextFieldFieldValue_PT_CLAS_C_1, false)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "補間点のノードの種別コード", jTextFieldFieldValue_PT_CLAS_C_2, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs pack first because it reads the dialog size. For example, with the parent at (200,
		// 100) sized 300x200 and a 500x400 dialog, the offset is (-100, -100), giving (100, 0),
		// which the clamps leave as is.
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
		// Saving to the default store before closing makes the next dialog start from these
		// values.
		updateIni(false, null);
		// The flag is set before dispose, so it is already true when the blocking setVisible
		// returns to the caller.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next constructed dialog starts from the values last stored by
		// OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Values from the file replace the controls at once but reach the default store only
			// if OK follows.
			updateIni(true, file);
		}
	}
}
