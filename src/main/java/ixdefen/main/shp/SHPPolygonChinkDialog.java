/*
 * Modal options dialog for finding gaps between polygons. The caller fills the file list with
 * initialize, shows the dialog, and after it closes reads isOK, getIndex, isNewShape and
 * isCheckList. The two output check boxes are restored from the default settings store when the
 * dialog is built, and written back only when OK passes validation. The save and open buttons copy
 * them to or from a file the user picks. The chosen file comes back only as a combo box index, so
 * the caller must map it through the same array it passed to initialize.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * ポリゴンの隙間 の ダイアログ
 */
class SHPPolygonChinkDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JComboBox<String> jComboBoxFileName = new JComboBox<String>();
	private final JPanel jPanelFileName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxNewShape = new JCheckBox("隙間の三角形を新しいシェープデータにする");
	private final JCheckBox jCheckBoxCheckList = new JCheckBox("隙間をチェックリストに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPPolygonChinkDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction carries on and the dialog can still be
		// shown.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the check box states set there; pack
		// comes last so the size fits the finished layout.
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
				DialogHelp.processHelp("SHPPolygonChinkDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(new JLabel("ファイル "), BorderLayout.WEST);
		jPanelFileName.add(jComboBoxFileName, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "ポリゴンのシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxNewShape.setSelected(true);
		jCheckBoxCheckList.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxNewShape, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxCheckList, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// The order matters: when reading, the store is loaded before the controls are updated;
		// when writing, the controls are copied in first and the store is saved after.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string links a check box to its stored entry, so renaming a key leaves values
		// saved under the old name unread.
		dialogInit.updateIni(jCheckBoxNewShape, "jCheckBoxNewShape", isRead);
		dialogInit.updateIni(jCheckBoxCheckList, "jCheckBoxCheckList", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているポリゴンのシェープファイル名 */
	void initialize(String[] fileNames) {
		// Clears earlier entries so repeated calls do not pile up names; a null array throws
		// NullPointerException at the length read.
		jComboBoxFileName.removeAllItems();
		for (int i = 0; i < fileNames.length; i++) {
			jComboBoxFileName.addItem(fileNames[i]);
		}
		// Math.min gives 0 for any non-empty list and -1 for an empty one, which clears the
		// selection: with three names min(0, 2) is 0, with none min(0, -1) is -1.
		jComboBoxFileName.setSelectedIndex(Math.min(0, fileNames.length - 1));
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
	 * ファイル
	 * @return int
	 */
	int getIndex() {
		// Returns -1 when nothing is selected, as after initialize with an empty array.
		return jComboBoxFileName.getSelectedIndex();
	}

	/**
	 * 隙間の三角形を新しいシェープデータにする の場合true
	 * @return boolean
	 */
	boolean isNewShape() {
		return jCheckBoxNewShape.isSelected();
	}

	/**
	 * 隙間をチェックリストに出す の場合true
	 * @return boolean
	 */
	boolean isCheckList() {
		return jCheckBoxCheckList.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// At least one output must be chosen; the warning returns false, which keeps the dialog
		// open for another try.
		if (!jCheckBoxNewShape.isSelected() && !jCheckBoxCheckList.isSelected()) {
			JOptionPane.showMessageDialog(this, "出力を選んでください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then keeps the dialog on screen: a 400x300 dialog over an 800x600
		// parent at (100, 50) is moved by (200, 150) to (300, 200), which already fits a 1920x1080
		// screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.min keeps the right and bottom edges on screen and Math.max is applied last, so a
		// dialog wider or taller than the screen is pinned at 0 on that axis.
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
		// Only an accepted OK writes the default settings store; Cancel leaves it as it was.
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
		// A null result from the file prompt leaves both the controls and the store untouched.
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
}
