/*
 * Collects the settings for building elevation-slope images from LEM data in a modal dialog: the
 * LEM input folder, optional land and water polygon shapefiles, the processing choices, and the
 * output folder. The constructor builds the controls with their defaults and then overwrites them
 * from the stored settings, so saved values win. The caller shows the dialog, which blocks until
 * OK or Cancel disposes it, then checks isOK() and reads the values through the getters. OK runs
 * checkValid() first, and only valid input is written back as the new defaults; the Save and Open
 * settings buttons write or load the same keys in a chosen file.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * LEMから標高傾斜図作成 の ダイアログ
 */
class DEMLemToImageDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to DialogInit, and as the title of the
	 * SwingUtil warnings; it is set once in the constructor.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report used when a chosen settings
	 * file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result of the last close: true only when OK passed validation; Cancel and initialize() set
	 * it back to false.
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
	private final JTextField jTextFieldFolderLem = new JTextField(30);
	private final JButton jButtonFolderLem = new JButton("選択...");
	private final JPanel jPanelFolderLem = new JPanel();
	private final JTextField jTextFieldShpRegion = new JTextField(30);
	private final JButton jButtonShpRegion = new JButton("選択...");
	private final JPanel jPanelShpRegion = new JPanel();
	private final JTextField jTextFieldShpWater = new JTextField(30);
	private final JButton jButtonShpWater = new JButton("選択...");
	private final JPanel jPanelShpWater = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Each ButtonGroup keeps the two radio buttons of one choice exclusive, so a single getter
	 * such as isProcessPoint() can tell the two apart.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessPoint = new JRadioButton("点群から直接");
	private final JRadioButton jRadioButtonProcessTin = new JRadioButton("TINを作成");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel2500 = new JRadioButton("LEMの図郭(地図情報レベル2500)");
	private final JRadioButton jRadioButtonMapLevel5000 = new JRadioButton("地図情報レベル5000");
	private final ButtonGroup buttonGroupColor = new ButtonGroup();
	private final JPanel jPanelColor = new JPanel();
	private final JRadioButton jRadioButtonColorCommon = new JRadioButton("全図郭で共通");
	private final JRadioButton jRadioButtonColorSheet = new JRadioButton("図郭ごと");
	private final JTextField jTextFieldElevationAngle = new JTextField(10);
	private final JPanel jPanelElevationAngle = new JPanel();
	private final JTextField jTextFieldHsvSaturation = new JTextField(10);
	private final JPanel jPanelHsvSaturation = new JPanel();
	private final JTextField jTextFieldImageWidth = new JTextField(10);
	private final JPanel jPanelImageWidth = new JPanel();
	private final JTextField jTextFieldSheetOffset = new JTextField(10);
	private final JPanel jPanelSheetOffset = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderImage = new JTextField(30);
	private final JButton jButtonFolderImage = new JButton("選択...");
	private final JPanel jPanelFolderImage = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMLemToImageDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building the controls is only printed, so construction goes on
			// with whatever was laid out before the failure.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit because jbInit writes the default texts and selections. Loading
		// afterwards lets the stored values replace them; in the other order every field would be
		// reset to its default.
		updateIni(true, null);
		// Sizes the dialog to the preferred size of the finished layout; setLocationToCenter reads
		// this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button handler disposes it.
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
				// The string is the help key, spelled the same as this class name.
				DialogHelp.processHelp("DEMLemToImageDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the three titled sections from top to bottom: input, processing, output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderLem.setLayout(new BorderLayout(0, 0));
		jPanelFolderLem.add(new JLabel("LEMのフォルダ "), BorderLayout.WEST);
		jPanelFolderLem.add(jTextFieldFolderLem, BorderLayout.CENTER);
		jPanelFolderLem.add(jButtonFolderLem, BorderLayout.EAST);
		jButtonFolderLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen folder into the text field; the field can also be
				// typed into directly.
				DialogOpen.selectOpenLem(false, jTextFieldFolderLem, appMediator.getLandFrame());
			}
		});
		jPanelShpRegion.setLayout(new BorderLayout(0, 0));
		jPanelShpRegion.add(new JLabel("陸域部のポリゴンのシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelShpRegion.add(jTextFieldShpRegion, BorderLayout.CENTER);
		jPanelShpRegion.add(jButtonShpRegion, BorderLayout.EAST);
		jButtonShpRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both shapefile rows use the same chooser call and may be left empty, and
				// checkValid does not test them.
				DialogOpen.selectOpenShp(true, jTextFieldShpRegion, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpWater.setLayout(new BorderLayout(0, 0));
		jPanelShpWater.add(new JLabel("水部のポリゴンのシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelShpWater.add(jTextFieldShpWater, BorderLayout.CENTER);
		jPanelShpWater.add(jButtonShpWater, BorderLayout.EAST);
		jButtonShpWater.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldShpWater, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one for each input row added below.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderLem);
		jPanelSection0.add(jPanelShpRegion);
		jPanelSection0.add(jPanelShpWater);
		jPanelCenter.add(jPanelSection0);
		// One row with as many columns as components, so the label and both buttons share the
		// width equally.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelProcess.add(new JLabel("処理"));
		buttonGroupProcess.add(jRadioButtonProcessPoint);
		jPanelProcess.add(jRadioButtonProcessPoint);
		// Defaults are direct from points, the LEM sheet (level 2500) and common colour; they hold
		// only until updateIni loads stored values.
		jRadioButtonProcessPoint.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessTin);
		jPanelProcess.add(jRadioButtonProcessTin);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("出力の図郭"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500);
		jPanelMapLevel.add(jRadioButtonMapLevel2500);
		jRadioButtonMapLevel2500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel5000);
		jPanelMapLevel.add(jRadioButtonMapLevel5000);
		jPanelColor.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelColor.add(new JLabel("色"));
		buttonGroupColor.add(jRadioButtonColorCommon);
		jPanelColor.add(jRadioButtonColorCommon);
		jRadioButtonColorCommon.setSelected(true);
		buttonGroupColor.add(jRadioButtonColorSheet);
		jPanelColor.add(jRadioButtonColorSheet);
		jPanelElevationAngle.setLayout(new BorderLayout(0, 0));
		jPanelElevationAngle.add(new JLabel("最も暗くする傾斜角(度) "), BorderLayout.WEST);
		jPanelElevationAngle.add(jTextFieldElevationAngle, BorderLayout.CENTER);
		// These default texts are likewise replaced by stored ones when stored values exist.
		jTextFieldElevationAngle.setText("45.0");
		jPanelHsvSaturation.setLayout(new BorderLayout(0, 0));
		jPanelHsvSaturation.add(new JLabel("彩度(0.0～1.0) "), BorderLayout.WEST);
		jPanelHsvSaturation.add(jTextFieldHsvSaturation, BorderLayout.CENTER);
		jTextFieldHsvSaturation.setText("0.8");
		jPanelImageWidth.setLayout(new BorderLayout(0, 0));
		jPanelImageWidth.add(new JLabel("画像の幅(ピクセル) "), BorderLayout.WEST);
		jPanelImageWidth.add(jTextFieldImageWidth, BorderLayout.CENTER);
		jTextFieldImageWidth.setText("4000");
		jPanelSheetOffset.setLayout(new BorderLayout(0, 0));
		jPanelSheetOffset.add(new JLabel("図郭の外側に広げる幅(m) "), BorderLayout.WEST);
		jPanelSheetOffset.add(jTextFieldSheetOffset, BorderLayout.CENTER);
		jTextFieldSheetOffset.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven sub-panels added next. An eighth panel would need this count
		// raised, or GridLayout would open a second column.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelColor);
		jPanelSection1.add(jPanelElevationAngle);
		jPanelSection1.add(jPanelHsvSaturation);
		jPanelSection1.add(jPanelImageWidth);
		jPanelSection1.add(jPanelSheetOffset);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderImage.setLayout(new BorderLayout(0, 0));
		jPanelFolderImage.add(new JLabel("標高傾斜図(.tif)の出力フォルダ "), BorderLayout.WEST);
		jPanelFolderImage.add(jTextFieldFolderImage, BorderLayout.CENTER);
		jPanelFolderImage.add(jButtonFolderImage, BorderLayout.EAST);
		jButtonFolderImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output row uses the save chooser, which fills the field with the chosen
				// folder.
				DialogSave.selectSaveAny(false, jTextFieldFolderImage, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelFolderImage);
		jPanelCenter.add(jPanelSection2);
		// The sections go in the centre and the button row along the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call. On read it is filled from the store before the
		// controls are updated; on write it is saved only after every control has been copied into
		// it.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// null selects the default store, used at construction and on OK; a file comes from
			// the Open or Save settings buttons and goes with the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the control's field name, so renaming a key leaves earlier saved values
		// unread. Both radio buttons of every group are stored, so the selection comes back
		// whichever one was chosen.
		dialogInit.updateIni(jTextFieldFolderLem, "jTextFieldFolderLem", isRead);
		dialogInit.updateIni(jTextFieldShpRegion, "jTextFieldShpRegion", isRead);
		dialogInit.updateIni(jTextFieldShpWater, "jTextFieldShpWater", isRead);
		dialogInit.updateIni(jRadioButtonProcessPoint, "jRadioButtonProcessPoint", isRead);
		dialogInit.updateIni(jRadioButtonProcessTin, "jRadioButtonProcessTin", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel2500, "jRadioButtonMapLevel2500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel5000, "jRadioButtonMapLevel5000", isRead);
		dialogInit.updateIni(jRadioButtonColorCommon, "jRadioButtonColorCommon", isRead);
		dialogInit.updateIni(jRadioButtonColorSheet, "jRadioButtonColorSheet", isRead);
		dialogInit.updateIni(jTextFieldElevationAngle, "jTextFieldElevationAngle", isRead);
		dialogInit.updateIni(jTextFieldHsvSaturation, "jTextFieldHsvSaturation", isRead);
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jTextFieldSheetOffset, "jTextFieldSheetOffset", isRead);
		dialogInit.updateIni(jTextFieldFolderImage, "jTextFieldFolderImage", isRead);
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
		// Clears an earlier OK. Closing the window with its close box reaches neither button
		// handler, so without this a reused dialog would still report the previous true.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// Read after the modal dialog returns. It is false after Cancel or initialize(), and it
		// keeps its previous value if the window was closed without a button.
		return isOK;
	}

	/**
	 * LEMのフォルダ
	 * @return String
	 */
	String getFolderLem() {
		return jTextFieldFolderLem.getText();
	}

	/**
	 * 陸域部のポリゴンのシェープファイル(省略可)
	 * @return String
	 */
	String getShpRegion() {
		return jTextFieldShpRegion.getText();
	}

	/**
	 * 水部のポリゴンのシェープファイル(省略可)
	 * @return String
	 */
	String getShpWater() {
		return jTextFieldShpWater.getText();
	}

	/**
	 * 点群から直接 の場合true
	 * @return boolean
	 */
	boolean isProcessPoint() {
		// false means the TIN option, the other button in the same group; isMapLevel2500 and
		// isColorCommon work the same way.
		return jRadioButtonProcessPoint.isSelected();
	}

	/**
	 * LEMの図郭(地図情報レベル2500) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500() {
		return jRadioButtonMapLevel2500.isSelected();
	}

	/**
	 * 全図郭で共通 の場合true
	 * @return boolean
	 */
	boolean isColorCommon() {
		return jRadioButtonColorCommon.isSelected();
	}

	/**
	 * 最も暗くする傾斜角(度)
	 * @return double
	 */
	double getElevationAngle() {
		// Parsed from the current text on each call. Only checkValid ensures the text is numeric,
		// so read this after isOK() returns true.
		return StringUtil.parseDouble(jTextFieldElevationAngle.getText());
	}

	/**
	 * 彩度(0.0～1.0)
	 * @return double
	 */
	double getHsvSaturation() {
		return StringUtil.parseDouble(jTextFieldHsvSaturation.getText());
	}

	/**
	 * 画像の幅(ピクセル)
	 * @return int
	 */
	int getImageWidth() {
		// Parsed as an int on each call; checkValid requires a positive integer here before OK can
		// succeed.
		return StringUtil.parseInt(jTextFieldImageWidth.getText());
	}

	/**
	 * 図郭の外側に広げる幅(m)
	 * @return int
	 */
	int getSheetOffset() {
		return StringUtil.parseInt(jTextFieldSheetOffset.getText());
	}

	/**
	 * 標高傾斜図(.tif)の出力フォルダ
	 * @return String
	 */
	String getFolderImage() {
		return jTextFieldFolderImage.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so each OK press shows at most
		// one warning and the dialog stays open for correction.
		if (!SwingUtil.checkString(menuName, "LEMのフォルダ", jTextFieldFolderLem)) {
			return false;
		}
		// The slope angle and the image width must be positive. The sheet offset, whose default is
		// 0, goes through checkInt instead.
		if (!SwingUtil.checkPositiveDouble(menuName, "最も暗くする傾斜角(度)", jTextFieldElevationAngle)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "彩度(0.0～1.0)", jTextFieldHsvSaturation)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(ピクセル)", jTextFieldImageWidth, false)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "図郭の外側に広げる幅(m)", jTextFieldSheetOffset, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高傾斜図(.tif)の出力フォルダ", jTextFieldFolderImage)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize() gives the dialog's real size only after pack(), which the constructor calls.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets by half the size difference. A parent at (100, 50) sized 800×600 with a 400×300
		// dialog gives (100+200, 50+150) = (300, 200). A dialog larger than its parent gets a
		// negative offset and moves up and left.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. With a screen 1920 wide and a dialog 400 wide, x stays within
		// 0..1520, so 1700 becomes 1520 and -30 becomes 0. If the dialog is wider than the screen,
		// the max wins and x is 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values as the defaults for the next opening; Cancel skips this, so
		// its edits are not kept.
		updateIni(false, null);
		// Set before dispose() so that the caller, released when the modal dialog closes, sees
		// true.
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
		// A null file means the chooser was cancelled, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current control values but neither closes the dialog nor changes
		// isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
