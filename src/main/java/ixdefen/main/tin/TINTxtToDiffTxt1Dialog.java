/*
 * Collects the settings for building TIN text output for a solid from a current and/or a past TIN
 * text file, whose extent is given by a polygon shapefile. The settings are the input paths, a
 * flag for polygons with holes, a sampling pitch, the elevation of the solid's bottom face, and
 * two output paths. It follows the same lifecycle as TINTxtToDiffTxt0Dialog. jbInit sets the
 * defaults, updateIni loads stored values over them, and the modal dialog ends through OK
 * (validate, save settings, set isOK) or through Cancel. The caller then reads the getters, which
 * parse the fields on each call. Validation requires the shapefile and at least one of the two TIN
 * inputs, not both.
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から3DプリンタへのTIN(.txt) のダイアログ
 */
class TINTxtToDiffTxt1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only after checkValid passes and the settings are saved; Cancel and initialize
	 * clear it.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxtCurr = new JTextField();
	private final JButton jButtonOpenTxtCurr = new JButton("選択...");
	private final JPanel jPanelOpenTxtCurr = new JPanel();
	private final JTextField jTextFieldOpenTxtPast = new JTextField();
	private final JButton jButtonOpenTxtPast = new JButton("選択...");
	private final JPanel jPanelOpenTxtPast = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	/**
	 * Read through isPolygonInnnerHas and stored under the key jCheckBoxPolygonInnnerHas, so the
	 * spelling must stay the same to keep matching settings already stored.
	 */
	private final JCheckBox jCheckBoxPolygonInnnerHas = new JCheckBox("内穴のあるポリゴン");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldSolidMinElevation = new JTextField();
	private final JPanel jPanelSolidMinElevation = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final JButton jButtonSaveTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt1 = new JTextField();
	private final JButton jButtonSaveTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTxt1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToDiffTxt1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is printed and the constructor still loads
		// settings and packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads after jbInit so stored values replace the defaults, including the default radio
		// choice.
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
				DialogHelp.processHelp("TINTxtToDiffTxt1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows for the three titled sections: input, conditions and output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default here, unlike TINTxtToDiffTxt0Dialog; a stored radio state
		// read later can change it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxtCurr.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxtCurr.add(new JLabel("現在のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxtCurr.add(jTextFieldOpenTxtCurr, BorderLayout.CENTER);
		jPanelOpenTxtCurr.add(jButtonOpenTxtCurr, BorderLayout.EAST);
		jButtonOpenTxtCurr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes whether ファイル is selected at click time, so the chooser follows whatever
				// mode is current.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxtCurr, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTxtPast.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxtPast.add(new JLabel("過去のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxtPast.add(jTextFieldOpenTxtPast, BorderLayout.CENTER);
		jPanelOpenTxtPast.add(jButtonOpenTxtPast, BorderLayout.EAST);
		jButtonOpenTxtPast.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxtPast, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲を指定するポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is the fixed value true and does not depend on the
				// File/Folder radios, so this chooser ignores that mode.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: the mode radios, the two TIN paths, the shapefile path and the hole checkbox.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxtCurr);
		jPanelSection0.add(jPanelOpenTxtPast);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jCheckBoxPolygonInnnerHas);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m)(0はサンプリングしない) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// The label says 0 turns sampling off, which is why checkValid only uses checkDouble for
		// this field and does not require a positive value.
		jTextFieldSamplingPitch.setText("0.0");
		jPanelSolidMinElevation.setLayout(new BorderLayout(0, 0));
		jPanelSolidMinElevation.add(new JLabel("立体の下面の標高値(m) "), BorderLayout.WEST);
		jPanelSolidMinElevation.add(jTextFieldSolidMinElevation, BorderLayout.CENTER);
		// The bottom elevation may be any number, including zero or a negative value, because only
		// checkDouble is applied to it.
		jTextFieldSolidMinElevation.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jPanelSolidMinElevation);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("表面のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("立体のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt1, 0, appMediator.getLandFrame());
			}
		});
		// Blank output paths mean that output is skipped, so checkValid does not look at either
		// field.
		jPanelSection2.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTxt0);
		jPanelSection2.add(jPanelSaveTxt1);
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
		// Reading loads the file before the controls are updated; writing copies the controls
		// before saving, so the two isRead blocks must stay on either side of the key list.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtCurr, "jTextFieldOpenTxtCurr", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtPast, "jTextFieldOpenTxtPast", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		// The checkbox state is saved and restored together with the text fields under its own
		// key.
		dialogInit.updateIni(jCheckBoxPolygonInnnerHas, "jCheckBoxPolygonInnnerHas", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSolidMinElevation, "jTextFieldSolidMinElevation", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", isRead);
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
		// Clears any earlier OK result so that a reused instance starts from false.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// The radios share a ButtonGroup, so false means フォルダ is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 現在のTIN(.txt)
	 * @return String
	 */
	String getOpenTxtCurr() {
		return jTextFieldOpenTxtCurr.getText();
	}

	/**
	 * 過去のTIN(.txt)
	 * @return String
	 */
	String getOpenTxtPast() {
		return jTextFieldOpenTxtPast.getText();
	}

	/**
	 * 範囲を指定するポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 内穴のあるポリゴン の場合true
	 * @return boolean
	 */
	boolean isPolygonInnnerHas() {
		return jCheckBoxPolygonInnnerHas.isSelected();
	}

	/**
	 * サンプリングピッチ(m)(0はサンプリングしない)
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed on each call; a value of 0 passes validation and is returned as 0.0.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 立体の下面の標高値(m)
	 * @return double
	 */
	double getSolidMinElevation() {
		return StringUtil.parseDouble(jTextFieldSolidMinElevation.getText());
	}

	/**
	 * 表面のTIN(.txt)
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * 立体のTIN(.txt)
	 * @return String
	 */
	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The shapefile is required and is checked first, so when several fields are wrong its
		// warning comes before the others.
		if (!SwingUtil.checkString(menuName, "範囲を指定するポリゴンのシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "サンプリングピッチ(m)(0はサンプリングしない)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "立体の下面の標高値(m)", jTextFieldSolidMinElevation)) {
			return false;
		}
		// Either TIN input may be blank, but not both. For example, a current path with a blank
		// past path passes, while two blank fields show this warning. The test is on text length,
		// so a field holding only spaces counts as filled. Because this check runs last, a missing
		// shapefile or a bad number is reported before it.
		if (jTextFieldOpenTxtCurr.getText().length() == 0 && jTextFieldOpenTxtPast.getText().length() == 0) {
			appMediator.showWarningDialog(menuName, "現在あるいは過去のTIN(.txt)を指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the size set by pack in the constructor. The dialog is centred on the parent,
		// then each coordinate is clamped into [0, screen - dialog], so a dialog larger than the
		// screen is pinned to 0.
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
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings, so they are loaded the next time the
		// dialog is constructed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Stored settings are left as they were, so the edits from this session are not saved as
		// defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A cancelled chooser returns null and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Replaces the controls with the chosen file's values; the defaults change only if OK is
		// pressed later.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
