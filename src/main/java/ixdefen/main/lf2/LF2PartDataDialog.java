/*
 * Modal Swing dialog that gathers the district information (city code, city name, region name) and
 * the map-number options used when cutting out part of the cadastral data. The constructor builds
 * the components and loads the last saved settings for this menu. The caller then calls initialize
 * with the source data's values, shows the dialog, and reads isOK and the getters. OK validates
 * the city code, saves every control to the menu's settings file and closes. Cancel only closes.
 * The two settings buttons read or write a user-chosen file through the same control-to-key
 * mapping in updateIni.
 */
package ixdefen.main.lf2;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.SimpleReport;

/**
 * 公図切り出し の ダイアログ
 */
class LF2PartDataDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the DialogInit key for the settings file, and the title of
	 * validation messages and file choosers.
	 */
	private String menuName;

	/**
	 * Becomes true only in processButtonOk after validation passes. initialize and Cancel reset it
	 * to false.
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
	private final JTextField jTextFieldCityCode = new JTextField();
	private final JPanel jPanelCityCode = new JPanel();
	private final JTextField jTextFieldCityName = new JTextField();
	private final JPanel jPanelCityName = new JPanel();
	private final JTextField jTextFieldRegionName = new JTextField();
	private final JPanel jPanelRegionName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxMapNumberOne = new JCheckBox("地図番号を一つにする");
	private final JCheckBox jCheckBoxMapNumberName = new JCheckBox("地図番号の名前を変える");
	private final JTextField jTextFieldMapNumberName = new JTextField();
	private final JPanel jPanelMapNumberName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LF2PartDataDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// If component setup throws, the trace is printed and construction continues, so the
			// dialog still opens with whatever was built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded before pack, so the preferred widths of the text fields follow the
		// restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel calls
		// dispose, after which the getters can be read.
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
				DialogHelp.processHelp("LF2PartDataDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The centre panel stacks the two titled sections vertically. Each section is a three-row
		// grid of label-and-field rows or checkboxes.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCityCode.setLayout(new BorderLayout(0, 0));
		jPanelCityCode.add(new JLabel("市区町村コード "), BorderLayout.WEST);
		jPanelCityCode.add(jTextFieldCityCode, BorderLayout.CENTER);
		jPanelCityName.setLayout(new BorderLayout(0, 0));
		jPanelCityName.add(new JLabel("市区町村名 "), BorderLayout.WEST);
		jPanelCityName.add(jTextFieldCityName, BorderLayout.CENTER);
		jPanelRegionName.setLayout(new BorderLayout(0, 0));
		jPanelRegionName.add(new JLabel("地域名 "), BorderLayout.WEST);
		jPanelRegionName.add(jTextFieldRegionName, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "地区別情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelCityCode);
		jPanelSection0.add(jPanelCityName);
		jPanelSection0.add(jPanelRegionName);
		jPanelCenter.add(jPanelSection0);
		jPanelMapNumberName.setLayout(new BorderLayout(0, 0));
		jPanelMapNumberName.add(new JLabel("地図番号の名前 "), BorderLayout.WEST);
		jPanelMapNumberName.add(jTextFieldMapNumberName, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "地図番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxMapNumberOne);
		jPanelSection1.add(jCheckBoxMapNumberName);
		jPanelSection1.add(jPanelMapNumberName);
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
		// A new DialogInit is created on every call. When reading, the file is loaded first and
		// its values are then pushed into the controls. When writing, the controls are pushed in
		// first and the file is saved afterwards, so the load, update and save order must hold.
		// The key strings must stay unchanged, or settings saved earlier no longer match.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A file chosen by the user reports its read problems to a new SimpleReport rather
				// than to an application report. The save branch below works the same way.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jTextFieldCityCode, "jTextFieldCityCode", isRead);
		dialogInit.updateIni(jTextFieldCityName, "jTextFieldCityName", isRead);
		dialogInit.updateIni(jTextFieldRegionName, "jTextFieldRegionName", isRead);
		dialogInit.updateIni(jCheckBoxMapNumberOne, "jCheckBoxMapNumberOne", isRead);
		dialogInit.updateIni(jCheckBoxMapNumberName, "jCheckBoxMapNumberName", isRead);
		dialogInit.updateIni(jTextFieldMapNumberName, "jTextFieldMapNumberName", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします。地区別情報は元のデータの値にします
	 * @param cityCode 市区町村コード
	 * @param cityName 市区町村名
	 * @param regionName 地域名
	 */
	void initialize(int cityCode, String cityName, String regionName) {
		// This runs after the constructor has loaded the settings, so the three district fields
		// always show the source data's values rather than the saved ones. The map-number
		// checkboxes and name keep their saved state. Null names become empty strings.
		isOK = false;
		jTextFieldCityCode.setText(Integer.toString(cityCode));
		jTextFieldCityName.setText((cityName == null) ? "" : cityName);
		jTextFieldRegionName.setText((regionName == null) ? "" : regionName);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 市区町村コード
	 * @return int
	 */
	int getCityCode() {
		// The value is parsed from the field text. When OK has been accepted, checkValid has
		// already passed this text through SwingUtil.checkInt.
		return StringUtil.parseInt(jTextFieldCityCode.getText());
	}

	/**
	 * 市区町村名
	 * @return String
	 */
	String getCityName() {
		return jTextFieldCityName.getText();
	}

	/**
	 * 地域名
	 * @return String
	 */
	String getRegionName() {
		return jTextFieldRegionName.getText();
	}

	/**
	 * 地図番号を一つにする の場合true
	 * @return boolean
	 */
	boolean isMapNumberOne() {
		return jCheckBoxMapNumberOne.isSelected();
	}

	/**
	 * 地図番号の名前を変える の場合true
	 * @return boolean
	 */
	boolean isMapNumberName() {
		return jCheckBoxMapNumberName.isSelected();
	}

	/**
	 * 地図番号の名前
	 * @return String
	 */
	String getMapNumberName() {
		return jTextFieldMapNumberName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the city code is validated. The names and the map-number name are accepted as
		// typed, including when empty.
		if (!SwingUtil.checkInt(menuName, "市区町村コード", jTextFieldCityCode, true)) {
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
		// Example: a parent at (100,100) with size 800x600 and a 400x300 dialog gives (100+200,
		// 100+150) = (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped so the dialog stays on screen. If the dialog is wider than the
		// screen, Math.max puts it at 0.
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
		// The default settings file is written only when OK is accepted, and before the dialog
		// closes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the settings file and all controls unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When getFileSave returns null, nothing is written.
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
			// Loading a file overwrites all six controls, including the district values set by
			// initialize.
			updateIni(true, file);
		}
	}
}
