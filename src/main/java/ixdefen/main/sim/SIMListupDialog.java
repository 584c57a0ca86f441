/*
 * Modal dialog that collects which SIMA data to list (parcels, coordinates, cross sections), the
 * sort key for each, and whether to also send the list to the result panel. The constructor builds
 * the widgets, loads the last-used settings and packs. Callers then call initialize, position it
 * with setLocationToCenter, show it, and read isOK and the getters once it closes. OK validates,
 * saves the settings to the default file and disposes, while Cancel only disposes. The save and
 * open settings buttons write or read a user-chosen file without closing the dialog.
 */
package ixdefen.main.sim;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * SIM データリストアップ の ダイアログ
 */
class SIMListupDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Key for DialogInit and title of the warning messages, so the stored settings are kept per
	 * menu.
	 */
	private String menuName;

	/**
	 * Cleared by initialize and Cancel and set only by a successful OK. Closing the window by its
	 * title bar leaves the value it had, so initialize must run before each showing.
	 */
	private boolean isOK;
	/**
	 * Parent of the validation warning. It stays null until initialize is called, and with a null
	 * parent JOptionPane uses a default frame.
	 */
	private JFrame frame;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JCheckBox jCheckBoxListupField = new JCheckBox("画地をリストアップする");
	private final ButtonGroup buttonGroupField = new ButtonGroup();
	private final JPanel jPanelField = new JPanel();
	private final JRadioButton jRadioButtonFieldNumber = new JRadioButton("画地番号");
	private final JRadioButton jRadioButtonFieldPlace = new JRadioButton("地番");
	private final JRadioButton jRadioButtonFieldKind = new JRadioButton("閉じている・いない");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxListupPoint = new JCheckBox("座標をリストアップする");
	private final ButtonGroup buttonGroupPoint = new ButtonGroup();
	private final JPanel jPanelPoint = new JPanel();
	private final JRadioButton jRadioButtonPointNumber = new JRadioButton("点番号");
	private final JRadioButton jRadioButtonPointName = new JRadioButton("点名");
	private final JCheckBox jCheckBoxPointAlone = new JCheckBox("単独点(画地などで使われていない点)のみ");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxListupCross = new JCheckBox("横断をリストアップする");
	private final ButtonGroup buttonGroupCross = new ButtonGroup();
	private final JPanel jPanelCross = new JPanel();
	private final JRadioButton jRadioButtonCrossName = new JRadioButton("断面名");
	private final JRadioButton jRadioButtonCrossDistance = new JRadioButton("追加距離");
	private final JRadioButton jRadioButtonCrossGround = new JRadioButton("地盤高");
	private final JRadioButton jRadioButtonCrossStake = new JRadioButton("杭頭高");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("リストを結果パネルにも出力する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SIMListupDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loaded after jbInit so the defaults chosen there are what the stored values replace.
		// pack follows so that getSize in setLocationToCenter reports the final size.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, making it visible blocks until OK or Cancel disposes it, so
		// isOK can be read right afterwards.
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
				DialogHelp.processHelp("SIMListupDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jCheckBoxListupField.setSelected(true);
		// GridLayout(1, 0) gives one row with as many columns as components, so the radio buttons
		// sit side by side.
		jPanelField.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupField.add(jRadioButtonFieldNumber);
		jPanelField.add(jRadioButtonFieldNumber);
		// Each sort group starts with its first button selected, so one sort key is chosen before
		// any settings are loaded.
		jRadioButtonFieldNumber.setSelected(true);
		buttonGroupField.add(jRadioButtonFieldPlace);
		jPanelField.add(jRadioButtonFieldPlace);
		buttonGroupField.add(jRadioButtonFieldKind);
		jPanelField.add(jRadioButtonFieldKind);
		// Index 0 puts the caption before the radio buttons already added.
		jPanelField.add(new JLabel("並べる順 "), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "画地", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jCheckBoxListupField);
		jPanelSection0.add(jPanelField);
		jPanelCenter.add(jPanelSection0);
		jPanelPoint.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPoint.add(jRadioButtonPointNumber);
		jPanelPoint.add(jRadioButtonPointNumber);
		jRadioButtonPointNumber.setSelected(true);
		buttonGroupPoint.add(jRadioButtonPointName);
		jPanelPoint.add(jRadioButtonPointName);
		jPanelPoint.add(new JLabel("並べる順 "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxListupPoint);
		jPanelSection1.add(jPanelPoint);
		// The lone-point filter is a third row of the coordinate section, hence the 3-row grid.
		jPanelSection1.add(jCheckBoxPointAlone);
		jPanelCenter.add(jPanelSection1);
		jPanelCross.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCross.add(jRadioButtonCrossName);
		jPanelCross.add(jRadioButtonCrossName);
		jRadioButtonCrossName.setSelected(true);
		buttonGroupCross.add(jRadioButtonCrossDistance);
		jPanelCross.add(jRadioButtonCrossDistance);
		buttonGroupCross.add(jRadioButtonCrossGround);
		jPanelCross.add(jRadioButtonCrossGround);
		buttonGroupCross.add(jRadioButtonCrossStake);
		jPanelCross.add(jRadioButtonCrossStake);
		jPanelCross.add(new JLabel("並べる順 "), 0);
		jPanelSection2.setBorder(new TitledBorder(null, "横断", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxListupCross);
		jPanelSection2.add(jPanelCross);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made per call, so nothing read earlier carries over between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicit file gets a new SimpleReport for its messages, while the default
				// file uses the no-argument read and save.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Every radio button is stored under its own key, so a sort group is restored button by
		// button. The key strings must stay the same for reading and writing.
		dialogInit.updateIni(jCheckBoxListupField, "jCheckBoxListupField", isRead);
		dialogInit.updateIni(jRadioButtonFieldNumber, "jRadioButtonFieldNumber", isRead);
		dialogInit.updateIni(jRadioButtonFieldPlace, "jRadioButtonFieldPlace", isRead);
		dialogInit.updateIni(jRadioButtonFieldKind, "jRadioButtonFieldKind", isRead);
		dialogInit.updateIni(jCheckBoxListupPoint, "jCheckBoxListupPoint", isRead);
		dialogInit.updateIni(jRadioButtonPointNumber, "jRadioButtonPointNumber", isRead);
		dialogInit.updateIni(jRadioButtonPointName, "jRadioButtonPointName", isRead);
		dialogInit.updateIni(jCheckBoxPointAlone, "jCheckBoxPointAlone", isRead);
		dialogInit.updateIni(jCheckBoxListupCross, "jCheckBoxListupCross", isRead);
		dialogInit.updateIni(jRadioButtonCrossName, "jRadioButtonCrossName", isRead);
		dialogInit.updateIni(jRadioButtonCrossDistance, "jRadioButtonCrossDistance", isRead);
		dialogInit.updateIni(jRadioButtonCrossGround, "jRadioButtonCrossGround", isRead);
		dialogInit.updateIni(jRadioButtonCrossStake, "jRadioButtonCrossStake", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// Saving comes after every component has been passed with isRead false, so the file
		// receives all current states.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param frame 警告を出す親のframe
	 */
	void initialize(JFrame frame) {
		this.frame = frame;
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
	 * 画地をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupField() {
		return jCheckBoxListupField.isSelected();
	}

	/**
	 * 画地番号 の場合true
	 * @return boolean
	 */
	boolean isFieldNumber() {
		// The buttons share one ButtonGroup, so at most one of isFieldNumber, isFieldPlace and
		// isFieldKind is true. The point and cross getters follow the same rule.
		return jRadioButtonFieldNumber.isSelected();
	}

	/**
	 * 地番 の場合true
	 * @return boolean
	 */
	boolean isFieldPlace() {
		return jRadioButtonFieldPlace.isSelected();
	}

	/**
	 * 閉じている・いない の場合true
	 * @return boolean
	 */
	boolean isFieldKind() {
		return jRadioButtonFieldKind.isSelected();
	}

	/**
	 * 座標をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupPoint() {
		return jCheckBoxListupPoint.isSelected();
	}

	/**
	 * 点番号 の場合true
	 * @return boolean
	 */
	boolean isPointNumber() {
		return jRadioButtonPointNumber.isSelected();
	}

	/**
	 * 点名 の場合true
	 * @return boolean
	 */
	boolean isPointName() {
		return jRadioButtonPointName.isSelected();
	}

	/**
	 * 単独点(画地などで使われていない点)のみ の場合true
	 * @return boolean
	 */
	boolean isPointAlone() {
		return jCheckBoxPointAlone.isSelected();
	}

	/**
	 * 横断をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupCross() {
		return jCheckBoxListupCross.isSelected();
	}

	/**
	 * 断面名 の場合true
	 * @return boolean
	 */
	boolean isCrossName() {
		return jRadioButtonCrossName.isSelected();
	}

	/**
	 * 追加距離 の場合true
	 * @return boolean
	 */
	boolean isCrossDistance() {
		return jRadioButtonCrossDistance.isSelected();
	}

	/**
	 * 地盤高 の場合true
	 * @return boolean
	 */
	boolean isCrossGround() {
		return jRadioButtonCrossGround.isSelected();
	}

	/**
	 * 杭頭高 の場合true
	 * @return boolean
	 */
	boolean isCrossStake() {
		return jRadioButtonCrossStake.isSelected();
	}

	/**
	 * リストを結果パネルにも出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only a request with nothing to list is rejected. For example, all three list boxes
		// unchecked shows the warning and keeps the dialog open, while any one checked passes,
		// whatever the report box says.
		if (!isListupField() && !isListupPoint() && !isListupCross()) {
			JOptionPane.showMessageDialog(frame, "リストアップするデータが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps to the screen. With the parent at (100, 50) sized
		// 800x600 and the dialog 400x300, the point becomes (300, 200), and on a 1280x1024 screen
		// it stays there. A dialog wider than the screen makes the upper bound negative, so
		// Math.max pins x to 0.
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
		// A failed check returns before saving, so rejected input is never written to the default
		// settings and the dialog stays open.
		if (!checkValid()) {
			return;
		}
		// The default settings are saved before the flag is set and the dialog disposed, so the
		// next construction starts from this choice.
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
		if (file != null) {
			// Writes to the chosen file only; the dialog stays open and isOK is unchanged.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads into the widgets without validation; the choices take effect only when OK is
			// pressed.
			updateIni(true, file);
		}
	}
}
