/*
 * Modal settings dialog for the cut-bank calculation: two combos choose the old and new TIN, and
 * seven text fields hold the left bank, right bank and center in survey order (X north) plus the
 * sampling pitch. The constructor builds the layout and then loads the saved settings, and the
 * caller must call initialize before each showing to fill the TIN lists and clear the OK flag. OK
 * validates every field, saves the values as the default settings and disposes; the caller then
 * reads the getters, which parse the text at call time. Save and Open write or read the same keys
 * in a file chosen by the user.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * 新旧TINの横断で侵食部分を計算 の ダイアログ
 */
class DemCutBankDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the section name given to DialogInit and as the title of
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and by Cancel, and set true only by OK after checkValid passes, so
	 * closing the window any other way leaves it false.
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
	 * Both combos receive the same list of names, so the same index can be picked in each;
	 * checkValid is what rejects that.
	 */
	private final JComboBox<String> jComboBoxTinOld = new JComboBox<String>();
	private final JPanel jPanelTinOld = new JPanel();
	private final JComboBox<String> jComboBoxTinNew = new JComboBox<String>();
	private final JPanel jPanelTinNew = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The coordinate fields are in survey order; DemCutBankAction swaps X and Y when it builds its
	 * section array.
	 */
	private final JTextField jTextFieldStartX = new JTextField();
	private final JPanel jPanelStartX = new JPanel();
	private final JTextField jTextFieldStartY = new JTextField();
	private final JPanel jPanelStartY = new JPanel();
	private final JTextField jTextFieldEndX = new JTextField();
	private final JPanel jPanelEndX = new JPanel();
	private final JTextField jTextFieldEndY = new JTextField();
	private final JPanel jPanelEndY = new JPanel();
	private final JTextField jTextFieldCenterX = new JTextField();
	private final JPanel jPanelCenterX = new JPanel();
	private final JTextField jTextFieldCenterY = new JTextField();
	private final JPanel jPanelCenterY = new JPanel();
	private final JTextField jTextFieldPitch = new JTextField();
	private final JPanel jPanelPitch = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DemCutBankDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit so that saved values replace the defaults typed in there;
		// the other order would let the defaults win.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so that setVisible(true) in the caller blocks until OK or Cancel disposes the
		// dialog.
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
				// Help is looked up by a fixed string, so renaming the class does not change the
				// help key.
				DialogHelp.processHelp("DemCutBankDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTinOld.setLayout(new BorderLayout(0, 0));
		jPanelTinOld.add(new JLabel("旧TIN "), BorderLayout.WEST);
		jPanelTinOld.add(jComboBoxTinOld, BorderLayout.CENTER);
		jPanelTinNew.setLayout(new BorderLayout(0, 0));
		jPanelTinNew.add(new JLabel("新TIN "), BorderLayout.WEST);
		jPanelTinNew.add(jComboBoxTinNew, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelTinOld);
		jPanelSection0.add(jPanelTinNew);
		jPanelCenter.add(jPanelSection0);
		jPanelStartX.setLayout(new BorderLayout(0, 0));
		jPanelStartX.add(new JLabel("左岸 X "), BorderLayout.WEST);
		jPanelStartX.add(jTextFieldStartX, BorderLayout.CENTER);
		jTextFieldStartX.setText("0.0");
		jPanelStartY.setLayout(new BorderLayout(0, 0));
		jPanelStartY.add(new JLabel("左岸 Y "), BorderLayout.WEST);
		jPanelStartY.add(jTextFieldStartY, BorderLayout.CENTER);
		jTextFieldStartY.setText("0.0");
		jPanelEndX.setLayout(new BorderLayout(0, 0));
		jPanelEndX.add(new JLabel("右岸 X "), BorderLayout.WEST);
		jPanelEndX.add(jTextFieldEndX, BorderLayout.CENTER);
		jTextFieldEndX.setText("0.0");
		jPanelEndY.setLayout(new BorderLayout(0, 0));
		jPanelEndY.add(new JLabel("右岸 Y "), BorderLayout.WEST);
		jPanelEndY.add(jTextFieldEndY, BorderLayout.CENTER);
		jTextFieldEndY.setText("100.0");
		jPanelCenterX.setLayout(new BorderLayout(0, 0));
		jPanelCenterX.add(new JLabel("中心 X "), BorderLayout.WEST);
		jPanelCenterX.add(jTextFieldCenterX, BorderLayout.CENTER);
		jTextFieldCenterX.setText("0.0");
		jPanelCenterY.setLayout(new BorderLayout(0, 0));
		jPanelCenterY.add(new JLabel("中心 Y "), BorderLayout.WEST);
		jPanelCenterY.add(jTextFieldCenterY, BorderLayout.CENTER);
		jTextFieldCenterY.setText("50.0");
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(new JLabel("標高を取る間隔(m) "), BorderLayout.WEST);
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		jTextFieldPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "横断線 (X は北方向)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows match the seven labeled rows added below; adding a field without raising the
		// count makes GridLayout open a second column.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelStartX);
		jPanelSection1.add(jPanelStartY);
		jPanelSection1.add(jPanelEndX);
		jPanelSection1.add(jPanelEndY);
		jPanelSection1.add(jPanelCenterX);
		jPanelSection1.add(jPanelCenterY);
		jPanelSection1.add(jPanelPitch);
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
		// A fresh DialogInit keyed by menuName is made on every call. When reading, the file is
		// loaded before the components are updated; when writing, the components are copied in
		// first and the file is written last. A null file means the default settings file,
		// otherwise the chosen path is used and the land report is passed along.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are fixed strings equal to the field names, so old settings keep loading only while
		// these strings stay the same, even if a field is renamed.
		dialogInit.updateIni(jComboBoxTinOld, "jComboBoxTinOld", null, isRead);
		dialogInit.updateIni(jComboBoxTinNew, "jComboBoxTinNew", null, isRead);
		dialogInit.updateIni(jTextFieldStartX, "jTextFieldStartX", isRead);
		dialogInit.updateIni(jTextFieldStartY, "jTextFieldStartY", isRead);
		dialogInit.updateIni(jTextFieldEndX, "jTextFieldEndX", isRead);
		dialogInit.updateIni(jTextFieldEndY, "jTextFieldEndY", isRead);
		dialogInit.updateIni(jTextFieldCenterX, "jTextFieldCenterX", isRead);
		dialogInit.updateIni(jTextFieldCenterY, "jTextFieldCenterY", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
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
	 * @param tinNames TINの名前
	 */
	void initialize(String[] tinNames) {
		isOK = false;
		// The previous selections are read before removeAllItems clears them; Math.max turns a
		// missing selection (-1) into 0.
		int indexOld = Math.max(0, jComboBoxTinOld.getSelectedIndex());
		int indexNew = Math.max(0, jComboBoxTinNew.getSelectedIndex());
		jComboBoxTinOld.removeAllItems();
		jComboBoxTinNew.removeAllItems();
		for (int i = 0; i < tinNames.length; i++) {
			jComboBoxTinOld.addItem(tinNames[i]);
			jComboBoxTinNew.addItem(tinNames[i]);
		}
		// Out-of-range or clashing indices are repaired so the two combos start on different TINs.
		// With three names and previous indices 2 and 2, indexNew becomes (2+1)%3 = 0; with
		// previous indices 0 and 3, indexNew becomes 1. The modulo needs a non-empty tinNames, and
		// DemCutBankAction always passes at least two.
		if (indexOld >= tinNames.length) {
			indexOld = 0;
		}
		if (indexNew >= tinNames.length || indexNew == indexOld) {
			indexNew = (indexOld + 1) % tinNames.length;
		}
		jComboBoxTinOld.setSelectedIndex(indexOld);
		jComboBoxTinNew.setSelectedIndex(indexNew);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 旧TIN
	 * @return int
	 */
	int getIndexTinOld() {
		// The returned combo index is applied by DemCutBankAction to its own parallel name and
		// tile arrays.
		return jComboBoxTinOld.getSelectedIndex();
	}

	/**
	 * 新TIN
	 * @return int
	 */
	int getIndexTinNew() {
		return jComboBoxTinNew.getSelectedIndex();
	}

	/**
	 * 左岸 X
	 * @return double
	 */
	double getStartX() {
		// Parsed from the text at call time; the caller reads this only after OK, when checkValid
		// has accepted the field.
		return StringUtil.parseDouble(jTextFieldStartX.getText());
	}

	/**
	 * 左岸 Y
	 * @return double
	 */
	double getStartY() {
		return StringUtil.parseDouble(jTextFieldStartY.getText());
	}

	/**
	 * 右岸 X
	 * @return double
	 */
	double getEndX() {
		return StringUtil.parseDouble(jTextFieldEndX.getText());
	}

	/**
	 * 右岸 Y
	 * @return double
	 */
	double getEndY() {
		return StringUtil.parseDouble(jTextFieldEndY.getText());
	}

	/**
	 * 中心 X
	 * @return double
	 */
	double getCenterX() {
		return StringUtil.parseDouble(jTextFieldCenterX.getText());
	}

	/**
	 * 中心 Y
	 * @return double
	 */
	double getCenterY() {
		return StringUtil.parseDouble(jTextFieldCenterY.getText());
	}

	/**
	 * 標高を取る間隔(m)
	 * @return double
	 */
	double getPitch() {
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and stop at the first failure, so the user sees one warning
		// at a time; the numeric checks come first so that the getters used in the last test parse
		// text that was already accepted.
		if (!SwingUtil.checkDouble(menuName, "左岸 X", jTextFieldStartX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左岸 Y", jTextFieldStartY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右岸 X", jTextFieldEndX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右岸 Y", jTextFieldEndY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "中心 X", jTextFieldCenterX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "中心 Y", jTextFieldCenterY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "標高を取る間隔(m)", jTextFieldPitch)) {
			return false;
		}
		// The same TIN on both sides is rejected here and not in initialize, because the user can
		// change either combo after the lists are filled.
		if (jComboBoxTinOld.getSelectedIndex() == jComboBoxTinNew.getSelectedIndex()) {
			appMediator.showWarningDialog(menuName, "旧TINと新TINが同じです");
			return false;
		}
		// Compares the parsed coordinates for exact equality to refuse a zero-length line;
		// calculateCutBank also returns null for one.
		if (getStartX() == getEndX() && getStartY() == getEndY()) {
			appMediator.showWarningDialog(menuName, "左岸と右岸が同じ点です");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. For a parent at (100, 50) sized
		// 800x600 and a 300x200 dialog, the point moves by (250, 200) to (350, 250); on a 1024x768
		// screen the limits are 724 and 568, so it stays. A dialog larger than the screen is
		// placed at 0.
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
		// Invalid input leaves the dialog open with isOK still false. Valid input is saved as the
		// default settings before dispose, so the next construction reads it back.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the settings file untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When the chooser returns null nothing is written; either way the dialog stays open and
		// isOK is unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites the current combo and field values but not isOK,
		// so the dialog still waits for OK or Cancel.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
