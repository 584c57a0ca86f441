/*
 * Lets the user pick control point records from a list and choose which of six attributes to
 * overwrite on them, each with its own value. initialize fills the list from the caller's array.
 * After the modal dialog closes with isOK, getSelectedTcp maps the selection back to records, and
 * updateTcpRec writes the ticked values into a record. The check boxes and fields are saved and
 * loaded through updateIni: the default settings on construction and OK, or a chosen file through
 * the save and open buttons. OK validates that something is selected and that each ticked integer
 * field parses.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 図根点の一括設定 の ダイアログ
 */
class LF2BatchTcpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Set only by initialize. checkValid uses it for its warning, and updateIni needs it for a
	 * named file, so initialize must come first.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passes checkValid. It stays false after Cancel or when the window is
	 * closed directly.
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
	 * Same objects in the same order as tcpRecArray, which lets getSelectedTcp treat list indices
	 * as array indices.
	 */
	private final DefaultListModel<Object> listModelList = new DefaultListModel<Object>();
	private final JList<Object> jListList = new JList<Object>(listModelList);
	private final JPanel jPanelList = new JPanel();
	private final JButton jButtonListAll = new JButton("すべて選択");
	private final JButton jButtonListClear = new JButton("選択解除");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSetPointKind = new JCheckBox("点種別を設定する");
	private final JTextField jTextFieldPointKind = new JTextField();
	private final JPanel jPanelPointKind = new JPanel();
	private final JCheckBox jCheckBoxSetGradeLevel = new JCheckBox("等級種別を設定する");
	private final JTextField jTextFieldGradeLevel = new JTextField();
	private final JPanel jPanelGradeLevel = new JPanel();
	private final JCheckBox jCheckBoxSetMarkerKind = new JCheckBox("標識種別を設定する");
	private final JTextField jTextFieldMarkerKind = new JTextField();
	private final JPanel jPanelMarkerKind = new JPanel();
	private final JCheckBox jCheckBoxSetMaterialKind = new JCheckBox("材質種別を設定する");
	private final JTextField jTextFieldMaterialKind = new JTextField();
	private final JPanel jPanelMaterialKind = new JPanel();
	private final JCheckBox jCheckBoxSetSurveyDate = new JCheckBox("測定年月日を設定する");
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JCheckBox jCheckBoxSetSurveyMethod = new JCheckBox("測定方法を設定する");
	private final JTextField jTextFieldSurveyMethod = new JTextField();
	private final JPanel jPanelSurveyMethod = new JPanel();
	/**
	 * Empty until initialize, so getSelectedTcp returns an empty array before then.
	 */
	private Object[] tcpRecArray = new Object[0];

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LF2BatchTcpDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// Components are built before the stored values are loaded into them, and pack runs last
		// so the size fits. If jbInit fails, the exception is only printed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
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
				DialogHelp.processHelp("LF2BatchTcpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jListList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListList.setVisibleRowCount(12);
		jPanelList.setLayout(new BorderLayout(0, 0));
		jPanelList.add(new JScrollPane(jListList), BorderLayout.CENTER);
		JPanel jPanelListButtons = new JPanel();
		jPanelListButtons.add(jButtonListAll);
		jPanelListButtons.add(jButtonListClear);
		jPanelList.add(jPanelListButtons, BorderLayout.SOUTH);
		jButtonListAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The empty case is skipped because the selection interval would end at -1.
				if (listModelList.getSize() > 0) {
					jListList.setSelectionInterval(0, listModelList.getSize() - 1);
				}
			}
		});
		jButtonListClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jListList.clearSelection();
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象の図根点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		jPanelSection0.add(jPanelList, BorderLayout.CENTER);
		jPanelPointKind.setLayout(new BorderLayout(0, 0));
		jPanelPointKind.add(new JLabel("点種別 "), BorderLayout.WEST);
		jPanelPointKind.add(jTextFieldPointKind, BorderLayout.CENTER);
		jTextFieldPointKind.setText("");
		jPanelGradeLevel.setLayout(new BorderLayout(0, 0));
		jPanelGradeLevel.add(new JLabel("等級種別 "), BorderLayout.WEST);
		jPanelGradeLevel.add(jTextFieldGradeLevel, BorderLayout.CENTER);
		// Blank by default; the stored settings read by the constructor may replace it.
		jTextFieldGradeLevel.setText("");
		jPanelMarkerKind.setLayout(new BorderLayout(0, 0));
		jPanelMarkerKind.add(new JLabel("標識種別 "), BorderLayout.WEST);
		jPanelMarkerKind.add(jTextFieldMarkerKind, BorderLayout.CENTER);
		jTextFieldMarkerKind.setText("");
		jPanelMaterialKind.setLayout(new BorderLayout(0, 0));
		jPanelMaterialKind.add(new JLabel("材質種別 "), BorderLayout.WEST);
		jPanelMaterialKind.add(jTextFieldMaterialKind, BorderLayout.CENTER);
		jTextFieldMaterialKind.setText("");
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(new JLabel("測定年月日 "), BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("");
		jPanelSurveyMethod.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMethod.add(new JLabel("測定方法 "), BorderLayout.WEST);
		jPanelSurveyMethod.add(jTextFieldSurveyMethod, BorderLayout.CENTER);
		jTextFieldSurveyMethod.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "設定する項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// 12 rows hold six check box and field pairs. The count must change with the number of
		// attributes.
		jPanelSection1.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSetPointKind);
		jPanelSection1.add(jPanelPointKind);
		jPanelSection1.add(jCheckBoxSetGradeLevel);
		jPanelSection1.add(jPanelGradeLevel);
		jPanelSection1.add(jCheckBoxSetMarkerKind);
		jPanelSection1.add(jPanelMarkerKind);
		jPanelSection1.add(jCheckBoxSetMaterialKind);
		jPanelSection1.add(jPanelMaterialKind);
		jPanelSection1.add(jCheckBoxSetSurveyDate);
		jPanelSection1.add(jPanelSurveyDate);
		jPanelSection1.add(jCheckBoxSetSurveyMethod);
		jPanelSection1.add(jPanelSurveyMethod);
		jPanelCenter.add(jPanelSection1);
		JPanel jPanelMain = new JPanel(new BorderLayout(0, 0));
		// The record list takes the CENTER slot and grows with the dialog, while the attribute
		// grid keeps its preferred height.
		jPanelMain.add(jPanelSection0, BorderLayout.CENTER);
		jPanelMain.add(jPanelCenter, BorderLayout.SOUTH);
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// The source is loaded before values flow into the components, and the components are
		// copied out before saving. Swapping these steps would load or save stale values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are shared between reading and writing. Renaming one means settings already saved
		// under the old name no longer load.
		dialogInit.updateIni(jCheckBoxSetPointKind, "jCheckBoxSetPointKind", isRead);
		dialogInit.updateIni(jTextFieldPointKind, "jTextFieldPointKind", isRead);
		dialogInit.updateIni(jCheckBoxSetGradeLevel, "jCheckBoxSetGradeLevel", isRead);
		dialogInit.updateIni(jTextFieldGradeLevel, "jTextFieldGradeLevel", isRead);
		dialogInit.updateIni(jCheckBoxSetMarkerKind, "jCheckBoxSetMarkerKind", isRead);
		dialogInit.updateIni(jTextFieldMarkerKind, "jTextFieldMarkerKind", isRead);
		dialogInit.updateIni(jCheckBoxSetMaterialKind, "jCheckBoxSetMaterialKind", isRead);
		dialogInit.updateIni(jTextFieldMaterialKind, "jTextFieldMaterialKind", isRead);
		dialogInit.updateIni(jCheckBoxSetSurveyDate, "jCheckBoxSetSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jCheckBoxSetSurveyMethod, "jCheckBoxSetSurveyMethod", isRead);
		dialogInit.updateIni(jTextFieldSurveyMethod, "jTextFieldSurveyMethod", isRead);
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
	 * @param tcpRecArray 図根点
	 * @param appMediator AppMediator
	 * @param frame 親のフレーム
	 */
	void initialize(Object[] tcpRecArray, AppMediator appMediator, JFrame frame) {
		isOK = false;
		this.appMediator = appMediator;
		// The reference is kept for index mapping, and the model is refilled in array order.
		// Clearing it also clears any earlier selection.
		this.tcpRecArray = tcpRecArray;
		listModelList.clear();
		for (int i = 0; i < tcpRecArray.length; i++) {
			listModelList.addElement(tcpRecArray[i]);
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
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, which has already shown its own message.
		if (jListList.getSelectedIndices().length == 0) {
			appMediator.showWarningDialog(menuName, "対象が選択されていません");
			return false;
		}
		// Only ticked integer fields are checked. The survey date is set as text and is not
		// validated.
		if (jCheckBoxSetPointKind.isSelected() && !SwingUtil.checkInt(menuName, "点種別", jTextFieldPointKind, true)) {
			return false;
		}
		if (jCheckBoxSetGradeLevel.isSelected() && !SwingUtil.checkInt(menuName, "等級種別", jTextFieldGradeLevel, true)) {
			return false;
		}
		if (jCheckBoxSetMarkerKind.isSelected() && !SwingUtil.checkInt(menuName, "標識種別", jTextFieldMarkerKind, true)) {
			return false;
		}
		if (jCheckBoxSetMaterialKind.isSelected() && !SwingUtil.checkInt(menuName, "材質種別", jTextFieldMaterialKind, true)) {
			return false;
		}
		if (jCheckBoxSetSurveyMethod.isSelected() && !SwingUtil.checkInt(menuName, "測定方法", jTextFieldSurveyMethod, true)) {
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
		// Centres on the parent. A parent at (0,0) sized 1000x800 with a 400x600 dialog gives
		// (300,100), which is then clamped so the dialog stays on screen.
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
		// Reached only with valid input. Saving the defaults first makes the next dialog built
		// with this menu name open with these values.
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
		// A null file skips the write.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file leaves the current values unchanged.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 選ばれた図根点
	 * @return 図根点
	 */
	LF2TcpRec[] getSelectedTcp() {
		// Indices come back in ascending order, so selecting rows 3 and 1 returns tcpRecArray[1]
		// and then tcpRecArray[3]. The cast requires LF2TcpRec elements.
		int[] indices = jListList.getSelectedIndices();
		LF2TcpRec[] selected = new LF2TcpRec[indices.length];
		for (int i = 0; i < indices.length; i++) {
			selected[i] = (LF2TcpRec) tcpRecArray[indices[i]];
		}
		return selected;
	}

	/**
	 * 設定すると選んだ項目を図根点に設定する
	 * @param tcpRec 図根点
	 */
	void updateTcpRec(LF2TcpRec tcpRec) {
		// Only ticked attributes are written, so the others keep their current values on the
		// record. Integer fields were checked by checkValid on the OK path.
		if (jCheckBoxSetPointKind.isSelected()) {
			tcpRec.setPointKind(StringUtil.parseInt(jTextFieldPointKind.getText()));
		}
		if (jCheckBoxSetGradeLevel.isSelected()) {
			tcpRec.setGradeLevel(StringUtil.parseInt(jTextFieldGradeLevel.getText()));
		}
		if (jCheckBoxSetMarkerKind.isSelected()) {
			tcpRec.setMarkerKind(StringUtil.parseInt(jTextFieldMarkerKind.getText()));
		}
		if (jCheckBoxSetMaterialKind.isSelected()) {
			tcpRec.setMaterialKind(StringUtil.parseInt(jTextFieldMaterialKind.getText()));
		}
		if (jCheckBoxSetSurveyDate.isSelected()) {
			// The survey date is passed as the raw field text.
			tcpRec.setSurveyDate(jTextFieldSurveyDate.getText());
		}
		if (jCheckBoxSetSurveyMethod.isSelected()) {
			tcpRec.setSurveyMethod(StringUtil.parseInt(jTextFieldSurveyMethod.getText()));
		}
	}
}
