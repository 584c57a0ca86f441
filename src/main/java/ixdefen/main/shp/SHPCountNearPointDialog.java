/*
 * Builds a modal dialog where the user picks a target shape and a reference point shape from the
 * currently open shape files, a distance in metres and an optional output field name, and hands
 * these back through getters. The constructor lays out the components, loads saved values into the
 * two text fields through DialogInit, and then sizes the window with pack. Before each showing, a
 * caller fills both combo boxes with initialize(String[], boolean), which also clears the OK flag.
 * After the modal dialog closes, isOK tells whether the getters hold validated input. OK
 * validates, saves the text fields as the default settings and disposes; Cancel disposes without
 * saving anything.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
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
import ixdefen.util.StringUtil;

/**
 * 近くのポイントをカウント の ダイアログ
 */
class SHPCountNearPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; it is passed to every DialogInit that updateIni creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes; initialize and
	 * Cancel clear it, so a dialog closed from its window frame keeps false if initialize ran
	 * before it was shown.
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
	private final JComboBox<String> jComboBoxIndexTarget = new JComboBox<String>();
	private final JPanel jPanelIndexTarget = new JPanel();
	private final JComboBox<String> jComboBoxIndexRefer = new JComboBox<String>();
	private final JPanel jPanelIndexRefer = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDistanceToPoint = new JTextField();
	private final JPanel jPanelDistanceToPoint = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JPanel jPanelFieldName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCountNearPointDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// jbInit runs first so the loaded settings land in fully laid-out fields, and pack runs
		// last so the window size accounts for the loaded text; an exception from jbInit is only
		// printed and construction continues.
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
				DialogHelp.processHelp("SHPCountNearPointDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows: the shape-data section and the count section, each of which is itself a
		// two-row grid.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelIndexTarget.setLayout(new BorderLayout(0, 0));
		jPanelIndexTarget.add(new JLabel("対象（ポリゴン・ポリライン） "), BorderLayout.WEST);
		jPanelIndexTarget.add(jComboBoxIndexTarget, BorderLayout.CENTER);
		jPanelIndexRefer.setLayout(new BorderLayout(0, 0));
		jPanelIndexRefer.add(new JLabel("参照（ポイント） "), BorderLayout.WEST);
		jPanelIndexRefer.add(jComboBoxIndexRefer, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "シェープデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelIndexTarget);
		jPanelSection0.add(jPanelIndexRefer);
		jPanelCenter.add(jPanelSection0);
		jPanelDistanceToPoint.setLayout(new BorderLayout(0, 0));
		jPanelDistanceToPoint.add(new JLabel("ポイントまでの距離(m) "), BorderLayout.WEST);
		jPanelDistanceToPoint.add(jTextFieldDistanceToPoint, BorderLayout.CENTER);
		// This default of 1.0 m is set before the constructor calls updateIni, which can replace
		// it with a saved value.
		jTextFieldDistanceToPoint.setText("1.0");
		jPanelFieldName.setLayout(new BorderLayout(0, 0));
		jPanelFieldName.add(new JLabel("数を記録するフィールド名（空白の場合はリストアップのみ） "), BorderLayout.WEST);
		jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "カウント", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelDistanceToPoint);
		jPanelSection1.add(jPanelFieldName);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The file must be read before the updateIni calls below copy its values into the fields,
		// and the save further down must come after those calls copy the fields out; swapping
		// either step would load or store stale values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only the two text fields are stored; the combo box selections are not saved and are
		// rebuilt by initialize each time the dialog is shown.
		dialogInit.updateIni(jTextFieldDistanceToPoint, "jTextFieldDistanceToPoint", isRead);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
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
	 * 対象（ポリゴン・ポリライン）
	 * @return int
	 */
	int getIndexTarget() {
		// Returns -1 when the combo box has no selection, for example when it was filled from an
		// empty file list.
		return jComboBoxIndexTarget.getSelectedIndex();
	}

	/**
	 * 参照（ポイント）
	 * @return int
	 */
	int getIndexRefer() {
		return jComboBoxIndexRefer.getSelectedIndex();
	}

	/**
	 * ポイントまでの距離(m)
	 * @return double
	 */
	double getDistanceToPoint() {
		// Reads the raw field text at the time of the call; the text has passed
		// checkPositiveDouble only when isOK is true.
		return StringUtil.parseDouble(jTextFieldDistanceToPoint.getText());
	}

	/**
	 * 数を記録するフィールド名（空白の場合はリストアップのみ）
	 * @return String
	 */
	String getFieldName() {
		// Returned untrimmed; checkValid does not check this field, so the result may be empty.
		return jTextFieldFieldName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The distance check runs first and returns early, so one press of OK shows at most one
		// warning even if the combo boxes also match.
		if (!SwingUtil.checkPositiveDouble(menuName, "ポイントまでの距離(m)", jTextFieldDistanceToPoint)) {
			return false;
		}
		// Comparing indexes rejects the same file chosen twice. For example, a single open file
		// leaves both boxes at index 0 and OK is refused; two empty boxes both return -1 and are
		// refused too.
		if (jComboBoxIndexTarget.getSelectedIndex() == jComboBoxIndexRefer.getSelectedIndex()) {
			appMediator.showWarningDialog(menuName, "対象と参照に同じシェープファイルが選択されています");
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
		// Offsets the parent's corner by half the size difference. Example: parent at (100,50)
		// sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the corner so the dialog stays on screen. Example: on a 1920-wide screen x is
		// capped at 1920-400 = 1520; if the dialog is wider than the screen, the bound is negative
		// and max pins x to 0.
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
		// The default settings are saved before isOK is set and before dispose, so input that
		// fails validation is never stored.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so edits made during this showing are not kept in the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// If getFileSave returns null, nothing is written.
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

	/**
	 * シェープファイル名を設定し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイルの名前
	 * @param isFirst 初回の場合true (対象と参照の既定を選択します)
	 */
	void initialize(String[] fileNames, boolean isFirst) {
		// Clears isOK first so that an earlier OK does not carry over into this showing.
		initialize();
		// The previous selections have to be captured before removeAllItems empties both boxes.
		int indexTarget = jComboBoxIndexTarget.getSelectedIndex();
		int indexRefer = jComboBoxIndexRefer.getSelectedIndex();
		jComboBoxIndexTarget.removeAllItems();
		jComboBoxIndexRefer.removeAllItems();
		// Both boxes receive the same names in the same order, so a given index means the same
		// file in either box.
		for (int i = 0; i < fileNames.length; i++) {
			jComboBoxIndexTarget.addItem(fileNames[i]);
			jComboBoxIndexRefer.addItem(fileNames[i]);
		}
		// 既定は 対象=1番目、参照=2番目
		if (fileNames.length >= 2) {
			// With at least two files, refer moves to index 1 while target stays on the first item
			// added; with only one file, both boxes stay at 0 and checkValid will refuse OK.
			jComboBoxIndexRefer.setSelectedIndex(1);
		}
		// 2回目以降は前回の選択を残す
		if (!isFirst && indexTarget >= 0 && indexTarget < fileNames.length && indexRefer >= 0 && indexRefer < fileNames.length) {
			// Example: with three files, a previous target of 2 and refer of 0 are restored as 2
			// and 0; if the list shrinks to two files, index 2 is out of range and both boxes keep
			// the defaults 0 and 1.
			jComboBoxIndexTarget.setSelectedIndex(indexTarget);
			jComboBoxIndexRefer.setSelectedIndex(indexRefer);
		}
	}
}
