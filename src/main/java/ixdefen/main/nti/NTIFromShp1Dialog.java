/*
 * Modal Swing dialog that gathers the paths and coordinate options for building 30-second tile SHP
 * data from SHP input. jbInit builds the widgets, then the settings stored by DialogInit under
 * menuName are loaded into them. OK validates the required fields, writes every widget back to
 * those settings, sets the OK flag and disposes. Cancel only clears the flag and disposes. The
 * caller reads the result through isOK and the getters, which return the live widget values, and
 * the two settings buttons read or write the same keys against a file the user picks.
 */
package ixdefen.main.nti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * SHPから30秒区画のNTI変換用SHP作成 の ダイアログ
 */
class NTIFromShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the DialogInit section name, and as the label passed to validation
	 * warnings and the settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report used when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passed checkValid and the settings were saved; Cancel and initialize
	 * reset it.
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
	private final JTextField jTextFieldInputShp0 = new JTextField();
	private final JButton jButtonInputShp0 = new JButton("選択...");
	private final JPanel jPanelInputShp0 = new JPanel();
	private final JTextField jTextFieldInputShp1 = new JTextField();
	private final JButton jButtonInputShp1 = new JButton("選択...");
	private final JPanel jPanelInputShp1 = new JPanel();
	private final JTextField jTextFieldInputShp2 = new JTextField();
	private final JButton jButtonInputShp2 = new JButton("選択...");
	private final JPanel jPanelInputShp2 = new JPanel();
	private final JTextField jTextFieldInputCsv0 = new JTextField();
	private final JButton jButtonInputCsv0 = new JButton("選択...");
	private final JPanel jPanelInputCsv0 = new JPanel();
	private final JTextField jTextFieldInputCsv1 = new JTextField();
	private final JButton jButtonInputCsv1 = new JButton("選択...");
	private final JPanel jPanelInputCsv1 = new JPanel();
	private final JTextField jTextFieldOutputShp = new JTextField();
	private final JButton jButtonOutputShp = new JButton("選択...");
	private final JPanel jPanelOutputShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxTransXY = new JCheckBox("平面直角座標に変換する");
	/**
	 * Entries are filled by SwingUtil in jbInit; the selected index is zero-based, so
	 * getCoordNumber adds one.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTIFromShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception here is only printed, and construction continues with whatever widgets
			// were set up.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the widgets and their defaults exist before stored values are
		// applied to them.
		updateIni(true, null);
		// Packing after loading lets the text fields, created without a column count, size
		// themselves to the paths just read.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until dispose runs from OK or Cancel.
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
				// The help topic is a fixed string, so it does not follow a class rename.
				DialogHelp.processHelp("NTIFromShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputShp0.setLayout(new BorderLayout(0, 0));
		jPanelInputShp0.add(new JLabel("SHP入力フォルダ1 "), BorderLayout.WEST);
		jPanelInputShp0.add(jTextFieldInputShp0, BorderLayout.CENTER);
		jPanelInputShp0.add(jButtonInputShp0, BorderLayout.EAST);
		jButtonInputShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each selector button hands its own text field and the land frame to DialogOpen;
				// the three input folder rows differ only in the field they use.
				DialogOpen.selectOpenShp(false, jTextFieldInputShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputShp1.setLayout(new BorderLayout(0, 0));
		jPanelInputShp1.add(new JLabel("SHP入力フォルダ2 "), BorderLayout.WEST);
		jPanelInputShp1.add(jTextFieldInputShp1, BorderLayout.CENTER);
		jPanelInputShp1.add(jButtonInputShp1, BorderLayout.EAST);
		jButtonInputShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputShp2.setLayout(new BorderLayout(0, 0));
		jPanelInputShp2.add(new JLabel("SHP入力フォルダ3 "), BorderLayout.WEST);
		jPanelInputShp2.add(jTextFieldInputShp2, BorderLayout.CENTER);
		jPanelInputShp2.add(jButtonInputShp2, BorderLayout.EAST);
		jButtonInputShp2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputShp2, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv0.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv0.add(new JLabel("図式とシェープの対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv0.add(jTextFieldInputCsv0, BorderLayout.CENTER);
		jPanelInputCsv0.add(jButtonInputCsv0, BorderLayout.EAST);
		jButtonInputCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv1.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv1.add(new JLabel("図式コードとstd・infの対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv1.add(jTextFieldInputCsv1, BorderLayout.CENTER);
		jPanelInputCsv1.add(jButtonInputCsv1, BorderLayout.EAST);
		jButtonInputCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputShp.setLayout(new BorderLayout(0, 0));
		jPanelOutputShp.add(new JLabel("SHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputShp.add(jTextFieldOutputShp, BorderLayout.CENTER);
		jPanelOutputShp.add(jButtonOutputShp, BorderLayout.EAST);
		jButtonOutputShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output row uses DialogSave rather than DialogOpen, the only save-side
				// chooser in this dialog.
				DialogSave.selectSaveShp(false, jTextFieldOutputShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the six path panels added below; adding a row means changing it
		// here too.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelInputShp0);
		jPanelSection0.add(jPanelInputShp1);
		jPanelSection0.add(jPanelInputShp2);
		jPanelSection0.add(jPanelInputCsv0);
		jPanelSection0.add(jPanelInputCsv1);
		jPanelSection0.add(jPanelOutputShp);
		jPanelCenter.add(jPanelSection0);
		// This default holds until updateIni replaces it with a stored value.
		jCheckBoxTransXY.setSelected(true);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		// Index 8 becomes coordinate number 9 through getCoordNumber (8 + 1).
		jComboBoxCoordNumber.setSelectedIndex(8);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxTransXY);
		jPanelSection1.add(jPanelCoordNumber);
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
		// A fresh DialogInit is made per call. Reading loads the file before the widgets are
		// synced, and writing syncs the widgets first and saves last, so the order of steps in
		// this method matters.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings for menuName; otherwise the user-chosen file
			// is used, with problems going to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the name the value is stored under; renaming one drops values saved
		// under the old name.
		dialogInit.updateIni(jTextFieldInputShp0, "jTextFieldInputShp0", isRead);
		dialogInit.updateIni(jTextFieldInputShp1, "jTextFieldInputShp1", isRead);
		dialogInit.updateIni(jTextFieldInputShp2, "jTextFieldInputShp2", isRead);
		dialogInit.updateIni(jTextFieldInputCsv0, "jTextFieldInputCsv0", isRead);
		dialogInit.updateIni(jTextFieldInputCsv1, "jTextFieldInputCsv1", isRead);
		dialogInit.updateIni(jTextFieldOutputShp, "jTextFieldOutputShp", isRead);
		dialogInit.updateIni(jCheckBoxTransXY, "jCheckBoxTransXY", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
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
		// Call before reusing the dialog so that an earlier OK does not carry into the next
		// result.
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
	 * SHP入力フォルダ1
	 * @return String
	 */
	String getInputShp0() {
		// Returns the raw field text, which may be empty; no trimming or path check happens here.
		return jTextFieldInputShp0.getText();
	}

	/**
	 * SHP入力フォルダ2
	 * @return String
	 */
	String getInputShp1() {
		return jTextFieldInputShp1.getText();
	}

	/**
	 * SHP入力フォルダ3
	 * @return String
	 */
	String getInputShp2() {
		return jTextFieldInputShp2.getText();
	}

	/**
	 * 図式とシェープの対応表(CSV)
	 * @return String
	 */
	String getInputCsv0() {
		return jTextFieldInputCsv0.getText();
	}

	/**
	 * 図式コードとstd・infの対応表(CSV)
	 * @return String
	 */
	String getInputCsv1() {
		return jTextFieldInputCsv1.getText();
	}

	/**
	 * SHP出力フォルダ
	 * @return String
	 */
	String getOutputShp() {
		return jTextFieldOutputShp.getText();
	}

	/**
	 * 平面直角座標に変換する の場合true
	 * @return boolean
	 */
	boolean isTransXY() {
		return jCheckBoxTransXY.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// One-based: selected index 0 returns 1, and no selection (index -1) returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so at most one warning appears per press. Only folder
		// 1, both CSVs and the output folder are checked; folders 2 and 3 pass this check even
		// when empty.
		if (!SwingUtil.checkString(menuName, "SHP入力フォルダ1", jTextFieldInputShp0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図式とシェープの対応表(CSV)", jTextFieldInputCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図式コードとstd・infの対応表(CSV)", jTextFieldInputCsv1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "SHP出力フォルダ", jTextFieldOutputShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so the dialog must already be packed; the constructor does that.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers over the parent: a parent at (100, 50) sized 800×600 with a 400×300 dialog gives
		// (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: with a 1024-wide screen and a 400-wide dialog, x stays in
		// 0..624, and a dialog wider than the screen goes to 0 because max is applied last.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving comes before the flag is set, so the stored settings match what the caller is
		// about to read.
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
		// A null file leaves both the settings and the widgets untouched.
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
			// Replaces the current widget values from the file; this method writes no default
			// settings, which only OK does.
			updateIni(true, file);
		}
	}
}
