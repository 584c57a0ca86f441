/*
 * Collects the settings for a run that compares a current and a past TIN text file: the two input
 * paths (as files or folders), a rectangular X/Y region, sampling and thickness conditions, two
 * part counts, and up to three output paths. The constructor builds the controls in jbInit, then
 * loads the stored values through updateIni so they replace the hard-coded defaults. The dialog is
 * modal. OK runs checkValid, writes the values back through updateIni, sets isOK and disposes,
 * while Cancel only clears isOK. After the dialog closes, the caller reads isOK and the typed
 * getters, which parse the text fields on every call rather than caching values.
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
 * TIN(.txt)とTIN(.txt)の差 のダイアログ
 */
class TINTxtToDiffTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk, after validation and saving; Cancel and initialize set
	 * it to false, and closing the window any other way leaves it as it was.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldRegionWest = new JTextField();
	private final JPanel jPanelRegionWest = new JPanel();
	private final JTextField jTextFieldRegionEast = new JTextField();
	private final JPanel jPanelRegionEast = new JPanel();
	private final JTextField jTextFieldRegionSouth = new JTextField();
	private final JPanel jPanelRegionSouth = new JPanel();
	private final JTextField jTextFieldRegionNorth = new JTextField();
	private final JPanel jPanelRegionNorth = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldThickness = new JTextField();
	private final JPanel jPanelThickness = new JPanel();
	private final JTextField jTextFieldPartCountCurr = new JTextField();
	private final JPanel jPanelPartCountCurr = new JPanel();
	private final JTextField jTextFieldPartCountPast = new JTextField();
	private final JPanel jPanelPartCountPast = new JPanel();
	private final JTextField jTextFieldBaseThickness = new JTextField();
	private final JPanel jPanelBaseThickness = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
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
	TINTxtToDiffTxt0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is printed and construction carries on, so the
		// dialog can still open with whatever parts were built before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values overwrite the defaults set there; the null file
		// selects DialogInit's own settings location for this menu name.
		updateIni(true, null);
		// Sizes the window after the loaded text is in place, and setLocationToCenter depends on
		// the size this produces.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button handler calls dispose.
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
				DialogHelp.processHelp("TINTxtToDiffTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Four rows, one for each titled section added below; adding a fifth section without
		// raising the count would make GridLayout add a column instead of a row.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default, but the radio states read later in updateIni can replace it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTxtCurr.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxtCurr.add(new JLabel("現在のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxtCurr.add(jTextFieldOpenTxtCurr, BorderLayout.CENTER);
		jPanelOpenTxtCurr.add(jButtonOpenTxtCurr, BorderLayout.EAST);
		jButtonOpenTxtCurr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes whether ファイル is selected at the moment of the click, so the chooser call
				// follows the current mode rather than the mode at construction.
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
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxtCurr);
		jPanelSection0.add(jPanelOpenTxtPast);
		jPanelCenter.add(jPanelSection0);
		jPanelRegionWest.setLayout(new BorderLayout(0, 0));
		jPanelRegionWest.add(new JLabel("西端X(m) "), BorderLayout.WEST);
		jPanelRegionWest.add(jTextFieldRegionWest, BorderLayout.CENTER);
		// The region defaults give a 100 m by 100 m square starting at the origin; stored values
		// loaded after jbInit replace them.
		jTextFieldRegionWest.setText("0.0");
		jPanelRegionEast.setLayout(new BorderLayout(0, 0));
		jPanelRegionEast.add(new JLabel("東端X(m) "), BorderLayout.WEST);
		jPanelRegionEast.add(jTextFieldRegionEast, BorderLayout.CENTER);
		jTextFieldRegionEast.setText("100.0");
		jPanelRegionSouth.setLayout(new BorderLayout(0, 0));
		jPanelRegionSouth.add(new JLabel("南端Y(m) "), BorderLayout.WEST);
		jPanelRegionSouth.add(jTextFieldRegionSouth, BorderLayout.CENTER);
		jTextFieldRegionSouth.setText("0.0");
		jPanelRegionNorth.setLayout(new BorderLayout(0, 0));
		jPanelRegionNorth.add(new JLabel("北端Y(m) "), BorderLayout.WEST);
		jPanelRegionNorth.add(jTextFieldRegionNorth, BorderLayout.CENTER);
		jTextFieldRegionNorth.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelRegionWest);
		jPanelSection1.add(jPanelRegionEast);
		jPanelSection1.add(jPanelRegionSouth);
		jPanelSection1.add(jPanelRegionNorth);
		jPanelCenter.add(jPanelSection1);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// The defaults in this section are already values that checkValid accepts, so a first run
		// can press OK without editing them.
		jTextFieldSamplingPitch.setText("1.0");
		jPanelThickness.setLayout(new BorderLayout(0, 0));
		jPanelThickness.add(new JLabel("堆積・浸食の厚さ・深さ(m以上) "), BorderLayout.WEST);
		jPanelThickness.add(jTextFieldThickness, BorderLayout.CENTER);
		jTextFieldThickness.setText("0.5");
		jPanelPartCountCurr.setLayout(new BorderLayout(0, 0));
		jPanelPartCountCurr.add(new JLabel("「現在」「堆積」のパート数 "), BorderLayout.WEST);
		jPanelPartCountCurr.add(jTextFieldPartCountCurr, BorderLayout.CENTER);
		jTextFieldPartCountCurr.setText("1");
		jPanelPartCountPast.setLayout(new BorderLayout(0, 0));
		jPanelPartCountPast.add(new JLabel("「過去」「浸食」のパート数 "), BorderLayout.WEST);
		jPanelPartCountPast.add(jTextFieldPartCountPast, BorderLayout.CENTER);
		jTextFieldPartCountPast.setText("1");
		jPanelBaseThickness.setLayout(new BorderLayout(0, 0));
		jPanelBaseThickness.add(new JLabel("基盤の最小の厚さ(m) "), BorderLayout.WEST);
		jPanelBaseThickness.add(jTextFieldBaseThickness, BorderLayout.CENTER);
		jTextFieldBaseThickness.setText("1.0");
		jPanelSection2.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSamplingPitch);
		jPanelSection2.add(jPanelThickness);
		jPanelSection2.add(jPanelPartCountCurr);
		jPanelSection2.add(jPanelPartCountPast);
		jPanelSection2.add(jPanelBaseThickness);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("堆積・浸食の輪郭のシェープ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("基盤のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("堆積・浸食のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt1, 0, appMediator.getLandFrame());
			}
		});
		// The section title says blank output paths are not written, which is why checkValid never
		// tests the three fields in this section.
		jPanelSection3.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelSaveShp);
		jPanelSection3.add(jPanelSaveTxt0);
		jPanelSection3.add(jPanelSaveTxt1);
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
		// A new DialogInit is built on each call and keyed by menuName, so reading and writing for
		// this dialog share one settings name. When reading, the file is loaded before the
		// controls are updated; when writing, the controls are copied first and the file is saved
		// afterwards, so the two isRead blocks must stay on either side of the updateIni calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals its field name and is used for both reading and writing, so renaming a
		// key separates the control from values stored under the old one. Both radio buttons are
		// stored so that either button's saved state can be restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtCurr, "jTextFieldOpenTxtCurr", isRead);
		dialogInit.updateIni(jTextFieldOpenTxtPast, "jTextFieldOpenTxtPast", isRead);
		dialogInit.updateIni(jTextFieldRegionWest, "jTextFieldRegionWest", isRead);
		dialogInit.updateIni(jTextFieldRegionEast, "jTextFieldRegionEast", isRead);
		dialogInit.updateIni(jTextFieldRegionSouth, "jTextFieldRegionSouth", isRead);
		dialogInit.updateIni(jTextFieldRegionNorth, "jTextFieldRegionNorth", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldThickness, "jTextFieldThickness", isRead);
		dialogInit.updateIni(jTextFieldPartCountCurr, "jTextFieldPartCountCurr", isRead);
		dialogInit.updateIni(jTextFieldPartCountPast, "jTextFieldPartCountPast", isRead);
		dialogInit.updateIni(jTextFieldBaseThickness, "jTextFieldBaseThickness", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
		// Lets a caller reuse the same instance without an earlier true from OK still showing.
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
		// The two radios share one ButtonGroup, so false here means フォルダ is selected.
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
	 * 西端X(m)
	 * @return double
	 */
	double getRegionWest() {
		// Parses the text on each call; the value has passed checkDouble only when isOK is true,
		// so read these getters only after an accepted OK.
		return StringUtil.parseDouble(jTextFieldRegionWest.getText());
	}

	/**
	 * 東端X(m)
	 * @return double
	 */
	double getRegionEast() {
		return StringUtil.parseDouble(jTextFieldRegionEast.getText());
	}

	/**
	 * 南端Y(m)
	 * @return double
	 */
	double getRegionSouth() {
		return StringUtil.parseDouble(jTextFieldRegionSouth.getText());
	}

	/**
	 * 北端Y(m)
	 * @return double
	 */
	double getRegionNorth() {
		return StringUtil.parseDouble(jTextFieldRegionNorth.getText());
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 堆積・浸食の厚さ・深さ(m以上)
	 * @return double
	 */
	double getThickness() {
		return StringUtil.parseDouble(jTextFieldThickness.getText());
	}

	/**
	 * 「現在」「堆積」のパート数
	 * @return int
	 */
	int getPartCountCurr() {
		// checkPositiveInt must have passed for this field before OK was accepted.
		return StringUtil.parseInt(jTextFieldPartCountCurr.getText());
	}

	/**
	 * 「過去」「浸食」のパート数
	 * @return int
	 */
	int getPartCountPast() {
		return StringUtil.parseInt(jTextFieldPartCountPast.getText());
	}

	/**
	 * 基盤の最小の厚さ(m)
	 * @return double
	 */
	double getBaseThickness() {
		return StringUtil.parseDouble(jTextFieldBaseThickness.getText());
	}

	/**
	 * 堆積・浸食の輪郭のシェープ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 基盤のTIN(.txt)
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * 堆積・浸食のTIN(.txt)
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
		// The checks run in on-screen order and stop at the first failure, so the user sees a
		// single warning, for the earliest bad field.
		if (!SwingUtil.checkString(menuName, "現在のTIN(.txt)", jTextFieldOpenTxtCurr)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "過去のTIN(.txt)", jTextFieldOpenTxtPast)) {
			return false;
		}
		// The region edges only need to parse as numbers; their values are not compared with one
		// another here.
		if (!SwingUtil.checkDouble(menuName, "西端X(m)", jTextFieldRegionWest)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東端X(m)", jTextFieldRegionEast)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南端Y(m)", jTextFieldRegionSouth)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "北端Y(m)", jTextFieldRegionNorth)) {
			return false;
		}
		// Pitch, thickness and base thickness go through checkPositiveDouble, which is stricter
		// than the plain number check used for the region edges.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "堆積・浸食の厚さ・深さ(m以上)", jTextFieldThickness)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "「現在」「堆積」のパート数", jTextFieldPartCountCurr, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "「過去」「浸食」のパート数", jTextFieldPartCountPast, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "基盤の最小の厚さ(m)", jTextFieldBaseThickness)) {
			return false;
		}
		// Reached only when every input and condition field has passed.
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
		// getLocation returns a new Point, so translating it moves only this copy and not the
		// parent.
		Point pointParent = parent.getLocation();
		// Offsets by half the size difference. Example: parent at (100, 50) sized 800x600 and a
		// 400x300 dialog give an offset of (200, 150), so the dialog is placed at (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into [0, screen - dialog]. With a 1920x1080 screen, x = 300 stays inside [0,
		// 1520]. If the dialog is wider than the screen, the upper bound is negative and max pins
		// x to 0, which keeps the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged; the warning has already been
		// shown inside checkValid.
		if (!checkValid()) {
			return;
		}
		// Saves before disposing, so the accepted values become the defaults that the constructor
		// loads next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to settings, so the edits do not reach the stored defaults, although
		// the controls keep them if this instance is shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the chooser means nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loads the chosen file into the controls straight away; the default settings change only
		// if OK later saves them.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
