/*
 * Builds a modal dialog that gathers an input folder, a reference TIN folder, a maximum distance,
 * one on/off option and an output folder, and returns them through getters once it closes. jbInit
 * builds the layout and listeners, and the constructor then loads the saved values over the jbInit
 * defaults with updateIni(true, null). OK runs checkValid, which checks the four text fields in
 * order and stops at the first that fails. It then saves the values as defaults, sets isOK and
 * disposes. The save and open settings buttons route a user-chosen file through the same updateIni
 * key list.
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
import javax.swing.JCheckBox;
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
 * 水深・標高データ(拡張子なし)をTINで更新 の ダイアログ
 */
class DEMTsunamiNon2NonDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after a validated OK. Cancel and initialize reset it, and the caller reads it
	 * after the modal call returns.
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
	private final JTextField jTextFieldOpenNon = new JTextField(30);
	private final JButton jButtonOpenNon = new JButton("選択...");
	private final JPanel jPanelOpenNon = new JPanel();
	private final JTextField jTextFieldOpenTin = new JTextField(30);
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	/**
	 * The only numeric input. It is stored as text and parsed only when getDistanceFromTin is
	 * called.
	 */
	private final JTextField jTextFieldDistanceFromTin = new JTextField(10);
	private final JPanel jPanelDistanceFromTin = new JPanel();
	private final JCheckBox jCheckBoxOptionUnderZero = new JCheckBox("水深が0m以下の点は更新しない");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveNon = new JTextField(30);
	private final JButton jButtonSaveNon = new JButton("選択...");
	private final JPanel jPanelSaveNon = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMTsunamiNon2NonDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Runs before the settings load because updateIni copies values into the components
			// that this call creates.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values override jbInit defaults such as the "0.0" distance; pack then sizes the
		// window to the completed layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller's setVisible(true) does not return until dispose runs from OK or
		// Cancel.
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
				DialogHelp.processHelp("DEMTsunamiNon2NonDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenNon.setLayout(new BorderLayout(0, 0));
		jPanelOpenNon.add(new JLabel("対象フォルダ(拡張子なし) "), BorderLayout.WEST);
		jPanelOpenNon.add(jTextFieldOpenNon, BorderLayout.CENTER);
		jPanelOpenNon.add(jButtonOpenNon, BorderLayout.EAST);
		jButtonOpenNon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenNon, appMediator.getLandFrame());
			}
		});
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("参照するTIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other browse buttons, this one takes an extra 0 argument; its result
				// is likewise written into the text field.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelDistanceFromTin.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromTin.add(new JLabel("TINからの最大距離(m) "), BorderLayout.WEST);
		jPanelDistanceFromTin.add(jTextFieldDistanceFromTin, BorderLayout.CENTER);
		// Default used when no saved value exists; the constructor's updateIni read can replace
		// it.
		jTextFieldDistanceFromTin.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows in order: the input folder, the TIN folder, the distance and the checkbox.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenNon);
		jPanelSection0.add(jPanelOpenTin);
		jPanelSection0.add(jPanelDistanceFromTin);
		jPanelSection0.add(jCheckBoxOptionUnderZero);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveNon.setLayout(new BorderLayout(0, 0));
		jPanelSaveNon.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveNon.add(jTextFieldSaveNon, BorderLayout.CENTER);
		jPanelSaveNon.add(jButtonSaveNon, BorderLayout.EAST);
		jButtonSaveNon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveNon, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveNon);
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
		// A new DialogInit per call with menuName; nothing about settings is held in the dialog
		// itself.
		DialogInit dialogInit = new DialogInit(menuName);
		// For reading, the file is loaded before the copy loop; for writing, the loop copies
		// values first and the file is saved after it.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string must stay stable, since a changed key no longer finds previously saved
		// values and the component keeps its default.
		dialogInit.updateIni(jTextFieldOpenNon, "jTextFieldOpenNon", isRead);
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromTin, "jTextFieldDistanceFromTin", isRead);
		dialogInit.updateIni(jCheckBoxOptionUnderZero, "jCheckBoxOptionUnderZero", isRead);
		dialogInit.updateIni(jTextFieldSaveNon, "jTextFieldSaveNon", isRead);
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
		// Resets only the OK flag. Call it before reshowing a reused instance; the field values
		// are kept.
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
	 * 対象フォルダ(拡張子なし)
	 * @return String
	 */
	String getOpenNon() {
		return jTextFieldOpenNon.getText();
	}

	/**
	 * 参照するTIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTin() {
		return jTextFieldOpenTin.getText();
	}

	/**
	 * TINからの最大距離(m)
	 * @return double
	 */
	double getDistanceFromTin() {
		// checkValid runs checkDouble on this field before OK can succeed, so after a validated OK
		// the text is the one that passed that check.
		return StringUtil.parseDouble(jTextFieldDistanceFromTin.getText());
	}

	/**
	 * 水深が0m以下の点は更新しない の場合true
	 * @return boolean
	 */
	boolean isOptionUnderZero() {
		return jCheckBoxOptionUnderZero.isSelected();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveNon() {
		return jTextFieldSaveNon.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks are ordered, and the first failing field returns false, so at most one field
		// is reported per OK press and the later fields are not examined.
		if (!SwingUtil.checkString(menuName, "対象フォルダ(拡張子なし)", jTextFieldOpenNon)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照するTIN(.txt)のフォルダ", jTextFieldOpenTin)) {
			return false;
		}
		// The distance goes through checkDouble rather than checkString, which is what lets
		// getDistanceFromTin parse it afterwards.
		if (!SwingUtil.checkDouble(menuName, "TINからの最大距離(m)", jTextFieldDistanceFromTin)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveNon)) {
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
		// Centres on the parent. Example: parent at (0, 0) sized 1000x800 with dialog 500x400
		// gives (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the dialog stays on screen. If it is larger than the screen, max forces 0 and
		// the top-left corner remains visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Defaults are written only after validation, so invalid text such as a non-number
		// distance is never stored.
		updateIni(false, null);
		// Set before dispose so the caller sees true as soon as the modal call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written. The typed values survive in the components if this instance is
		// shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Guards against writing the default settings file: updateIni treats a null file as the
		// default one.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace the fields now and are saved as defaults only by a later
		// successful OK.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
