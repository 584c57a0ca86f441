/*
 * Modal dialog for the overshoot and undershoot check. The user picks polyline layers to check and
 * layers to compare against from two multi-select lists, turns overshoot and undershoot checking
 * on or off, sets a minimum and maximum length in metres and chooses whether endpoints are moved.
 * The constructor builds the layout with defaults and loads the saved settings. Before each
 * showing, the caller passes the current layer names to initialize(String[]), which refills both
 * lists while keeping earlier selections. OK validates the length fields, saves all settings and
 * sets the OK flag, after which the getters return the choices, with null for an empty layer
 * selection.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * オーバーシュート・アンダーシュート の ダイアログ
 */
class DXFShootCheck0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK passed checkValid; initialize(String[]) and Cancel clear it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JList<String> jListLayerNameRefer = new JList<String>();
	private final JList<String> jListLayerNameTarget = new JList<String>();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxProcessOvershoot = new JCheckBox("オーバーシュート");
	private final JCheckBox jCheckBoxProcessUndershoot = new JCheckBox("アンダーシュート");
	private final JTextField jTextFieldShootLengthMin = new JTextField();
	private final JPanel jPanelShootLengthMin = new JPanel();
	private final JTextField jTextFieldShootLengthMax = new JTextField();
	private final JPanel jPanelShootLengthMax = new JPanel();
	private final JCheckBox jCheckBoxMoveTerminal = new JCheckBox("端点を移動する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFShootCheck0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, and loading settings and packing still follow.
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
		// Both lists allow several separate ranges to be selected and show eight rows before
		// scrolling.
		jListLayerNameRefer.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListLayerNameRefer.setVisibleRowCount(8);
		jListLayerNameTarget.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListLayerNameTarget.setVisibleRowCount(8);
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
				DialogHelp.processHelp("DXFShootCheck0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "チェックするポリラインのレイヤ（複数選択可）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(new JScrollPane(jListLayerNameTarget));
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "照合するポリラインのレイヤ（複数選択可）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(new JScrollPane(jListLayerNameRefer));
		jPanelCenter.add(jPanelSection1);
		// These defaults are set before the constructor loads saved settings, which runs later and
		// can replace them.
		jCheckBoxProcessOvershoot.setSelected(true);
		jCheckBoxProcessUndershoot.setSelected(true);
		jPanelShootLengthMin.setLayout(new BorderLayout(0, 0));
		jPanelShootLengthMin.add(new JLabel("ショートの最小長(m) "), BorderLayout.WEST);
		jPanelShootLengthMin.add(jTextFieldShootLengthMin, BorderLayout.CENTER);
		jTextFieldShootLengthMin.setText("0.0");
		jPanelShootLengthMax.setLayout(new BorderLayout(0, 0));
		jPanelShootLengthMax.add(new JLabel("ショートの最大長(m) "), BorderLayout.WEST);
		jPanelShootLengthMax.add(jTextFieldShootLengthMax, BorderLayout.CENTER);
		jTextFieldShootLengthMax.setText("1.0");
		jPanelSection2.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, matching the five controls added below.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jCheckBoxProcessOvershoot);
		jPanelSection2.add(jCheckBoxProcessUndershoot);
		jPanelSection2.add(jPanelShootLengthMin);
		jPanelSection2.add(jPanelShootLengthMax);
		jPanelSection2.add(jCheckBoxMoveTerminal);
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// In the constructor both lists are still empty; initialize(String[]) repeats the read
		// after filling them the first time.
		dialogInit.updateIniListNameAny(jListLayerNameRefer, "jListLayerNameRefer", false, isRead);
		dialogInit.updateIniListNameAny(jListLayerNameTarget, "jListLayerNameTarget", false, isRead);
		dialogInit.updateIni(jCheckBoxProcessOvershoot, "jCheckBoxProcessOvershoot", isRead);
		dialogInit.updateIni(jCheckBoxProcessUndershoot, "jCheckBoxProcessUndershoot", isRead);
		dialogInit.updateIni(jTextFieldShootLengthMin, "jTextFieldShootLengthMin", isRead);
		dialogInit.updateIni(jTextFieldShootLengthMax, "jTextFieldShootLengthMax", isRead);
		dialogInit.updateIni(jCheckBoxMoveTerminal, "jCheckBoxMoveTerminal", isRead);
		// Saving follows the per-field calls so it stores the current component states.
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
		// Each selection is captured before its setListData call, because replacing a JList's
		// model clears its selection.
		List<String> selectedLayerNameTarget = jListLayerNameTarget.getSelectedValuesList();
		jListLayerNameTarget.setListData(layerName);
		List<String> selectedLayerNameRefer = jListLayerNameRefer.getSelectedValuesList();
		jListLayerNameRefer.setListData(layerName);
		// 初回は保存した設定から選択する
		if (selectedLayerNameTarget.isEmpty()) {
			// Only an empty target selection triggers this reload, and it reloads every field from
			// the saved settings, including checkboxes and lengths; the reference list's captured
			// selection is still reapplied by the loop below.
			updateIni(true, null);
		}
		// Reapplies old selections by name. Example: a previous selection of ["A", "C"] with new
		// names ["A", "B", "C"] selects indices 0 and 2, and a name missing from the new array is
		// dropped. addSelectionInterval adds to whatever the reload above selected.
		for (int i = 0; i < layerName.length; i++) {
			if (selectedLayerNameTarget.contains(layerName[i])) {
				jListLayerNameTarget.addSelectionInterval(i, i);
			}
		}
		for (int i = 0; i < layerName.length; i++) {
			if (selectedLayerNameRefer.contains(layerName[i])) {
				jListLayerNameRefer.addSelectionInterval(i, i);
			}
		}
		// The flag is cleared last so the coming showing starts unconfirmed.
		isOK = false;
	}

	/**
	 * チェックするポリラインのレイヤ名
	 * @return 選択したレイヤ名（選択が無い場合はnull）
	 */
	String[] getLayerNameTarget() {
		// An empty selection gives null rather than an empty array; checkValid does not require a
		// selection, so callers must handle null even after OK.
		List<String> list = jListLayerNameTarget.getSelectedValuesList();
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 照合するポリラインのレイヤ名
	 * @return 選択したレイヤ名（選択が無い場合はnull）
	 */
	String[] getLayerNameRefer() {
		List<String> list = jListLayerNameRefer.getSelectedValuesList();
		if (list.isEmpty()) {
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
	 * オーバーシュート の場合true
	 * @return boolean
	 */
	boolean isProcessOvershoot() {
		return jCheckBoxProcessOvershoot.isSelected();
	}

	/**
	 * アンダーシュート の場合true
	 * @return boolean
	 */
	boolean isProcessUndershoot() {
		return jCheckBoxProcessUndershoot.isSelected();
	}

	/**
	 * ショートの最小長(m)
	 * @return double
	 */
	double getShootLengthMin() {
		// Parses with StringUtil.parseDouble; after OK the text has already passed
		// SwingUtil.checkDouble.
		return StringUtil.parseDouble(jTextFieldShootLengthMin.getText());
	}

	/**
	 * ショートの最大長(m)
	 * @return double
	 */
	double getShootLengthMax() {
		// After OK this text has already passed SwingUtil.checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldShootLengthMax.getText());
	}

	/**
	 * 端点を移動する の場合true
	 * @return boolean
	 */
	boolean isMoveTerminal() {
		return jCheckBoxMoveTerminal.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The minimum is checked with checkDouble and the maximum with checkPositiveDouble, so the
		// two fields are held to different rules.
		if (!SwingUtil.checkDouble(menuName, "ショートの最小長(m)", jTextFieldShootLengthMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ショートの最大長(m)", jTextFieldShootLengthMax)) {
			return false;
		}
		// Equal values pass, and only a minimum above the maximum is rejected. Example: 2.0 and
		// 1.0 show the warning, while 1.0 and 1.0 are accepted.
		if (getShootLengthMin() > getShootLengthMax()) {
			appMediator.showWarningDialog(menuName, "最小長は最大長以下にしてください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Adds half the size difference to the parent's corner, then clamps each coordinate to the
		// range 0 to screen size minus dialog size, with 0 winning when the dialog is larger than
		// the screen.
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
		// A failed check keeps the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// Settings are written before dispose so the next construction reads them back.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The current field values are kept but not saved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file replaces the field values but is not saved until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
