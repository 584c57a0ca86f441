/*
 * Collects the settings for computing silting positions from a profile DXF: the input DXF, the
 * silting-line and ground layer names, two positive pitch values in metres, an output CSV and an
 * optional output DXF. jbInit gives the controls their defaults, then updateIni overwrites them
 * from the default stored settings via DialogInit. Because the dialog is modal, it blocks its
 * caller until OK or Cancel disposes it; OK runs checkValid, saves the values as defaults and sets
 * isOK. The pitch getters parse the text on every call, so they return validated values only when
 * read after a successful OK.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 縦断図から堆砂位置を計算 の ダイアログ
 */
class DXFProfileToCsvSilting0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, the DialogInit name and every validation call, tying stored settings and
	 * warnings to this menu.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the choosers and the report object used with a settings file
	 * chosen by the user.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true; initialize clears it before the dialog is shown again.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldLayerNameSilting = new JTextField();
	private final JPanel jPanelLayerNameSilting = new JPanel();
	private final JTextField jTextFieldLayerNameGround = new JTextField();
	private final JPanel jPanelLayerNameGround = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSettingPitch = new JTextField();
	private final JPanel jPanelSettingPitch = new JPanel();
	private final JTextField jTextFieldStationPitch = new JTextField();
	private final JPanel jPanelStationPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFProfileToCsvSilting0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit runs first so the defaults it sets, such as 0.1 and 20.0, are replaced by any
		// stored values. An exception there is printed and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// No file is passed, so construction always reads the default settings.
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
				DialogHelp.processHelp("DXFProfileToCsvSilting0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("縦断図のDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed at true; this dialog offers no folder input.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerNameSilting.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameSilting.add(new JLabel("堆砂線のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameSilting.add(jTextFieldLayerNameSilting, BorderLayout.CENTER);
		// This default layer name survives only if no stored value is loaded over it.
		jTextFieldLayerNameSilting.setText("堆砂線");
		jPanelLayerNameGround.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameGround.add(new JLabel("地形のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameGround.add(jTextFieldLayerNameGround, BorderLayout.CENTER);
		jTextFieldLayerNameGround.setText("地形");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerNameSilting);
		jPanelSection0.add(jPanelLayerNameGround);
		jPanelCenter.add(jPanelSection0);
		jPanelSettingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSettingPitch.add(new JLabel("堆砂線を下げていくピッチ(m) "), BorderLayout.WEST);
		jPanelSettingPitch.add(jTextFieldSettingPitch, BorderLayout.CENTER);
		// Default of 0.1 m. checkValid requires this text to pass checkPositiveDouble, and
		// getSettingPitch parses it.
		jTextFieldSettingPitch.setText("0.1");
		jPanelStationPitch.setLayout(new BorderLayout(0, 0));
		jPanelStationPitch.add(new JLabel("測点間の距離(m) "), BorderLayout.WEST);
		jPanelStationPitch.add(jTextFieldStationPitch, BorderLayout.CENTER);
		// Default of 20.0 m between stations, validated and parsed the same way as the pitch
		// above.
		jTextFieldStationPitch.setText("20.0");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSettingPitch);
		jPanelSection1.add(jPanelStationPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		// The label states that an empty field means no output; checkValid does not check this
		// field.
		jPanelSaveDxf.add(new JLabel("DXFファイル（空の場合は出力しない） "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This chooser passes true, the same value the CSV chooser uses.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveDxf);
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
		// The read comes before the per-field calls and the save after them, so one set of calls
		// with matching keys handles both directions.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerNameSilting, "jTextFieldLayerNameSilting", isRead);
		dialogInit.updateIni(jTextFieldLayerNameGround, "jTextFieldLayerNameGround", isRead);
		// The pitch fields are stored and restored as text; parsing happens only in checkValid and
		// in the getters.
		dialogInit.updateIni(jTextFieldSettingPitch, "jTextFieldSettingPitch", isRead);
		dialogInit.updateIni(jTextFieldStationPitch, "jTextFieldStationPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Clears the result so that closing the window from its title bar reports not OK.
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
	 * 縦断図のDXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 堆砂線のレイヤ名
	 * @return String
	 */
	String getLayerNameSilting() {
		return jTextFieldLayerNameSilting.getText();
	}

	/**
	 * 地形のレイヤ名
	 * @return String
	 */
	String getLayerNameGround() {
		return jTextFieldLayerNameGround.getText();
	}

	/**
	 * 堆砂線を下げていくピッチ(m)
	 * @return double
	 */
	double getSettingPitch() {
		// Parses the current text on every call with StringUtil.parseDouble. It is checked as
		// positive only when OK is pressed, so read it only after isOK returns true.
		return StringUtil.parseDouble(jTextFieldSettingPitch.getText());
	}

	/**
	 * 測点間の距離(m)
	 * @return double
	 */
	double getStationPitch() {
		// Parsed on every call, like getSettingPitch, and checked only when OK is pressed.
		return StringUtil.parseDouble(jTextFieldStationPitch.getText());
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * DXFファイル（空の場合は出力しない）
	 * @return String
	 */
	String getSaveDxf() {
		// May be empty, because checkValid never checks this field.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in screen order and the first failure stops the check. The output DXF
		// is the only field left unchecked.
		if (!SwingUtil.checkString(menuName, "縦断図のDXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堆砂線のレイヤ名", jTextFieldLayerNameSilting)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地形のレイヤ名", jTextFieldLayerNameGround)) {
			return false;
		}
		// The two pitch fields use checkPositiveDouble instead of checkString, so text that check
		// rejects blocks OK.
		if (!SwingUtil.checkPositiveDouble(menuName, "堆砂線を下げていくピッチ(m)", jTextFieldSettingPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "測点間の距離(m)", jTextFieldStationPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイル(出力)", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0,0) sized 1200x800 and dialog 500x400 places the dialog at
		// (350,200) before clamping to the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// If the dialog is larger than the screen, the upper limit turns negative and Math.max
		// pins the corner at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and saves nothing.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings only on a valid OK, so the next construction restores
		// these values.
		updateIni(false, null);
		// Set before dispose so the flag is true when the blocked caller resumes.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so this showing's edits are not restored next time.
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
		// Replaces the current control values from the chosen file; the default settings change
		// only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
