/*
 * Modal dialog that collects the options for comparing against a previous delivery's shapefile
 * folder: the folder path, XY and Z thresholds in metres, a plane rectangular coordinate system
 * and whether to only check or also adjust coordinates. The constructor builds the components with
 * literal defaults, then loads the last saved settings through DialogInit and packs the window. A
 * caller is expected to call initialize(), show the dialog, and after it returns read isOK() and
 * then the getters. OK validates, writes the values back to the default settings and closes; Save
 * and Open exchange the same values with a file the user picks.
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
import javax.swing.JComboBox;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 座標を調整 の ダイアログ
 */
class HWCheckShpDiffPoly0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the name given to DialogInit for the settings, and the title of
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Used only for the land frame that parents the folder chooser and the land report passed when
	 * a user-chosen settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk, after validation and saving have passed; cancel sets it
	 * false.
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
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldThresholdeMeterX = new JTextField(10);
	private final JPanel jPanelThresholdeMeterX = new JPanel();
	private final JTextField jTextFieldThresholdeMeterZ = new JTextField(10);
	private final JPanel jPanelThresholdeMeterZ = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton("検査のみ");
	private final JRadioButton jRadioButtonProcessAdjust = new JRadioButton("座標を調整する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpDiffPoly0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building is only printed, so the constructor still loads settings and
		// packs whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit because it hands the already built components to DialogInit; pack()
		// comes last so the size is taken with everything in place.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing this dialog blocks the caller until dispose() runs or the window is
		// closed.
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
				DialogHelp.processHelp("HWCheckShpDiffPoly0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("前回納品のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "前回納品", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection0);
		jPanelThresholdeMeterX.setLayout(new BorderLayout(0, 0));
		jPanelThresholdeMeterX.add(new JLabel("XYの閾値(メートル) "), BorderLayout.WEST);
		jPanelThresholdeMeterX.add(jTextFieldThresholdeMeterX, BorderLayout.CENTER);
		jTextFieldThresholdeMeterX.setText("0.01");
		jPanelThresholdeMeterZ.setLayout(new BorderLayout(0, 0));
		jPanelThresholdeMeterZ.add(new JLabel("Zの閾値(メートル) "), BorderLayout.WEST);
		jPanelThresholdeMeterZ.add(jTextFieldThresholdeMeterZ, BorderLayout.CENTER);
		jTextFieldThresholdeMeterZ.setText("0.01");
		// The item order comes from SwingUtil and getCoordSystemNumber relies on it, turning
		// position 0 into system number 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "閾値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelThresholdeMeterX);
		jPanelSection1.add(jPanelThresholdeMeterZ);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		jPanelProcess.add(jRadioButtonProcessCheck);
		// Check-only is preselected, and the ButtonGroup keeps the two choices mutually exclusive.
		jRadioButtonProcessCheck.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessAdjust);
		jPanelProcess.add(jRadioButtonProcessAdjust);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelProcess);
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
		// Reading loads the file before the per-component transfers; a null file means the default
		// settings, otherwise the chosen path together with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties one component to its stored entry in both directions, so reads and
		// saves stay in step only while both use the same keys.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldThresholdeMeterX, "jTextFieldThresholdeMeterX", isRead);
		dialogInit.updateIni(jTextFieldThresholdeMeterZ, "jTextFieldThresholdeMeterZ", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessAdjust, "jRadioButtonProcessAdjust", isRead);
		// Writing does the per-component transfers first so the save captures the current field
		// values.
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
		// Clears an OK left from an earlier showing, since closing the window by its frame passes
		// through neither button handler and leaves isOK unchanged.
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
	 * 前回納品のシェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * XYの閾値(メートル)
	 * @return double
	 */
	double getThresholdeMeterX() {
		// Parses the raw text on every call; the value has been validated only when isOK() is
		// true.
		return StringUtil.parseDouble(jTextFieldThresholdeMeterX.getText());
	}

	/**
	 * Zの閾値(メートル)
	 * @return double
	 */
	double getThresholdeMeterZ() {
		return StringUtil.parseDouble(jTextFieldThresholdeMeterZ.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo position to a one-based number: the first entry gives 1,
		// the tenth gives 10; with nothing selected getSelectedIndex is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 検査のみ の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		return jRadioButtonProcessCheck.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so one warning is shown per click and
		// the folder is reported before the thresholds; the coordinate system and process choice
		// are not checked.
		if (!SwingUtil.checkString(menuName, "前回納品のシェープファイルのフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "XYの閾値(メートル)", jTextFieldThresholdeMeterX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "Zの閾値(メートル)", jTextFieldThresholdeMeterZ)) {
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
		// Offsets the parent's corner by half the size difference: a parent at (100, 50) sized
		// 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on a 1920-wide screen a 400-wide dialog has limit 1520, so 1900
		// becomes 1520 and -50 becomes 0; a dialog wider than the screen gives a negative limit
		// and Math.max puts it at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns without disposing, so the dialog stays open for correction with
		// isOK still false.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before marking OK and closing, so the constructor's
		// updateIni(true, null) can pick these values up next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits, including values loaded with Open, are not saved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values but does not touch the default settings; that only
		// happens on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
