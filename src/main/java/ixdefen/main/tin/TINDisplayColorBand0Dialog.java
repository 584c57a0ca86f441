/*
 * A modal Swing dialog that sets up colouring a TIN by elevation: whether the colour band covers
 * all elevations or a given min/max range, whether only triangles inside that range are shown, and
 * a saturation value. jbInit lays out the controls and fills in default texts, the constructor
 * then replaces them with stored settings through updateIni and packs the window, and OK runs
 * checkValid before saving the settings and setting isOK. The caller reads the result through the
 * typed getters after the modal dialog closes, and those getters parse the field text every time
 * they are called.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN表示(標高で色分け) のダイアログ
 */
class TINDisplayColorBand0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is the window title, the name DialogInit uses for the settings, and the title of
	 * the warnings raised by checkValid.
	 */
	private String menuName;
	/**
	 * appMediator provides the report object used with a settings file the user chose, and it
	 * shows the min/max range warning.
	 */
	private AppMediator appMediator;

	/**
	 * This is true only after an OK press that passed validation; initialize or Cancel resets it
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
	/**
	 * Grouping the two radio buttons keeps exactly one of them selected; jbInit selects the
	 * whole-range button first.
	 */
	private final ButtonGroup buttonGroupSaturationAltitude = new ButtonGroup();
	private final JPanel jPanelSaturationAltitude = new JPanel();
	private final JRadioButton jRadioButtonSaturationAltitudeWhole = new JRadioButton("全体");
	private final JRadioButton jRadioButtonSaturationAltitudePart = new JRadioButton("標高値の範囲を指定");
	private final JTextField jTextFieldAltitudeMax = new JTextField();
	private final JPanel jPanelAltitudeMax = new JPanel();
	private final JTextField jTextFieldAltitudeMin = new JTextField();
	private final JPanel jPanelAltitudeMin = new JPanel();
	private final JCheckBox jCheckBoxOnlyBetween = new JCheckBox("範囲内の三角ポリゴンだけ表示する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaturation = new JTextField();
	private final JPanel jPanelSaturation = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINDisplayColorBand0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on, so the dialog may
		// lack some controls.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored settings are loaded after the defaults set in jbInit, so stored values can
		// replace those defaults; pack comes afterwards so that sizing uses the final text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes showing the dialog block the caller until dispose runs.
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
				DialogHelp.processHelp("TINDisplayColorBand0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		// A row count of 1 with 0 columns lays the radio buttons side by side and adds columns as
		// needed.
		jPanelSaturationAltitude.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSaturationAltitude.add(jRadioButtonSaturationAltitudeWhole);
		jPanelSaturationAltitude.add(jRadioButtonSaturationAltitudeWhole);
		jRadioButtonSaturationAltitudeWhole.setSelected(true);
		buttonGroupSaturationAltitude.add(jRadioButtonSaturationAltitudePart);
		jPanelSaturationAltitude.add(jRadioButtonSaturationAltitudePart);
		jPanelAltitudeMax.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeMax.add(new JLabel("最大値(m) "), BorderLayout.WEST);
		jPanelAltitudeMax.add(jTextFieldAltitudeMax, BorderLayout.CENTER);
		// These are the starting texts (100.0, 0.0 and 0.25) that apply before any stored settings
		// are read in the constructor.
		jTextFieldAltitudeMax.setText("100.0");
		jPanelAltitudeMin.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeMin.add(new JLabel("最小値(m) "), BorderLayout.WEST);
		jPanelAltitudeMin.add(jTextFieldAltitudeMin, BorderLayout.CENTER);
		jTextFieldAltitudeMin.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "段彩の範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the range choice, the maximum, the minimum and the only-between check box.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelSaturationAltitude);
		jPanelSection0.add(jPanelAltitudeMax);
		jPanelSection0.add(jPanelAltitudeMin);
		jPanelSection0.add(jCheckBoxOnlyBetween);
		jPanelCenter.add(jPanelSection0);
		jPanelSaturation.setLayout(new BorderLayout(0, 0));
		jPanelSaturation.add(new JLabel("彩度(0～1) "), BorderLayout.WEST);
		jPanelSaturation.add(jTextFieldSaturation, BorderLayout.CENTER);
		jTextFieldSaturation.setText("0.25");
		jPanelSection1.setBorder(new TitledBorder(null, "色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaturation);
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
		// The file is read before the per-control calls so that they pick up the loaded values,
		// and on a write it is saved only after every control has been collected.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button is stored under its own key, alongside the other controls, and those
		// key strings are the stored names, so renaming one loses its saved value.
		dialogInit.updateIni(jRadioButtonSaturationAltitudeWhole, "jRadioButtonSaturationAltitudeWhole", isRead);
		dialogInit.updateIni(jRadioButtonSaturationAltitudePart, "jRadioButtonSaturationAltitudePart", isRead);
		dialogInit.updateIni(jTextFieldAltitudeMax, "jTextFieldAltitudeMax", isRead);
		dialogInit.updateIni(jTextFieldAltitudeMin, "jTextFieldAltitudeMin", isRead);
		dialogInit.updateIni(jCheckBoxOnlyBetween, "jCheckBoxOnlyBetween", isRead);
		dialogInit.updateIni(jTextFieldSaturation, "jTextFieldSaturation", isRead);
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
		// Clears an OK result left over from an earlier showing of the same dialog.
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
	 * 全体 の場合true
	 * @return boolean
	 */
	boolean isSaturationAltitudeWhole() {
		return jRadioButtonSaturationAltitudeWhole.isSelected();
	}

	/**
	 * 標高値の範囲を指定 の場合true
	 * @return boolean
	 */
	boolean isSaturationAltitudePart() {
		return jRadioButtonSaturationAltitudePart.isSelected();
	}

	/**
	 * 最大値(m)
	 * @return double
	 */
	double getAltitudeMax() {
		// Parses the text on every call, so the value is a validated number only if checkValid has
		// passed on OK since the text last changed.
		return StringUtil.parseDouble(jTextFieldAltitudeMax.getText());
	}

	/**
	 * 最小値(m)
	 * @return double
	 */
	double getAltitudeMin() {
		return StringUtil.parseDouble(jTextFieldAltitudeMin.getText());
	}

	/**
	 * 範囲内の三角ポリゴンだけ表示する の場合true
	 * @return boolean
	 */
	boolean isOnlyBetween() {
		return jCheckBoxOnlyBetween.isSelected();
	}

	/**
	 * 彩度(0～1)
	 * @return double
	 */
	double getSaturation() {
		return StringUtil.parseDouble(jTextFieldSaturation.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The numeric checks run before the range comparison, so getAltitudeMin and getAltitudeMax
		// only parse text that checkDouble has accepted.
		if (!SwingUtil.checkDouble(menuName, "最大値(m)", jTextFieldAltitudeMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最小値(m)", jTextFieldAltitudeMin)) {
			return false;
		}
		// This method requires only that saturation parse as a number.
		if (!SwingUtil.checkDouble(menuName, "彩度(0～1)", jTextFieldSaturation)) {
			return false;
		}
		// Minimum and maximum are compared only when a range was chosen. For example, min 100 and
		// max 100 is rejected because equal values count as an error, while with the whole-range
		// choice min 200 and max 100 passes.
		if (isSaturationAltitudePart() && getAltitudeMin() >= getAltitudeMax()) {
			appMediator.showWarningDialog(menuName, "段彩の範囲の最小値が最大値以上です");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize reflects the packed size, so this should be called after the constructor has
		// run.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centre over the parent and then clamp to the screen. For example, a parent at (1500,900)
		// of size 400x300, a dialog of 500x400 and a 1920x1080 screen give (1450,850) after the
		// move.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Continuing the example, x becomes min(1450, 1920-500) = 1420 and y becomes min(850,
		// 1080-400) = 680; the outer max keeps both from going below 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry leaves the dialog open and writes nothing; checkValid has already shown
		// a warning.
		if (!checkValid()) {
			return;
		}
		// Only accepted input is stored in the default settings, and isOK is set before dispose so
		// the resumed caller sees true.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, but the edits stay in the fields of this dialog object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, the settings are not written anywhere.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a file replaces the control values without changing isOK or the default
		// settings.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
