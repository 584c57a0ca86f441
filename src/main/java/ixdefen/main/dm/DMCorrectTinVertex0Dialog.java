/*
 * A modal dialog that gathers the options for correcting the XY coordinates of TIN text triangles
 * against DM data. It takes input TIN and DM folders, a maximum vertex move distance in mm, nine
 * independent on/off steps for moving, checking and removing, and optional output folders for the
 * corrected TIN text and review TIFFs. The constructor builds the layout with every step on and
 * 10.0 mm, then overlays the last saved values. Callers call initialize, show the dialog, and once
 * it returns read isOK and the getters. OK accepts only when both input folders are filled and the
 * distance is a positive number, then saves to the default settings.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ＴＩＮ(.txt)のＸＹ座標を補正 の ダイアログ
 */
class DMCorrectTinVertex0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * This supplies the main frame for every file chooser. It also supplies the report that
	 * receives messages when a chosen settings file is read or saved.
	 */
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JLabel jLabelOpenTinTxt = new JLabel("TIN(.txt)入力フォルダ ");
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JLabel jLabelOpenDm = new JLabel("DM入力フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "補正", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldDistanceMove = new JTextField();
	private final JPanel jPanelDistanceMove = new JPanel();
	private final JLabel jLabelDistanceMove = new JLabel("三角形の頂点の移動の最大距離 ");
	/**
	 * The nine step check boxes do not affect each other's enablement. Each one is returned as is
	 * by its own getter.
	 */
	private final JCheckBox jCheckBoxMoveInDmSheet = new JCheckBox("DM間の最近点となる頂点を移動する");
	private final JCheckBox jCheckBoxConfirmValidPoint = new JCheckBox("有効な頂点を確認する");
	private final JCheckBox jCheckBoxMoveToSheetCorner = new JCheckBox("図郭の角に移動する");
	private final JCheckBox jCheckBoxConfirmOnSheet = new JCheckBox("図郭線上の頂点を確認する");
	private final JCheckBox jCheckBoxMoveToDmElem = new JCheckBox("DMの要素の頂点に移動する");
	private final JCheckBox jCheckBoxMoveToDmSheet = new JCheckBox("DMの図郭線上に移動する");
	private final JCheckBox jCheckBoxCheckOutisdeVertex = new JCheckBox("外枠の外に残っている頂点をリストアップする");
	private final JCheckBox jCheckBoxRemoveAreaZero = new JCheckBox("面積が0の三角形を削除する");
	private final JCheckBox jCheckBoxRemoveAreaMinus = new JCheckBox("面積が負の三角形を削除する");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JLabel jLabelSaveTinTxt = new JLabel("TIN(.txt)出力フォルダ (空白可) ");
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JLabel jLabelSaveTif = new JLabel("確認用TIFF出力フォルダ (空白可) ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMCorrectTinVertex0Dialog(String menuName, AppMediator appMediator) {
		// A failure in jbInit is only printed, and construction goes on. updateIni then overlays
		// the saved values on the jbInit defaults, and pack runs last so the size fits the loaded
		// text.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it.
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
				DialogHelp.processHelp("DMCorrectTinVertex0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(jLabelOpenTinTxt, BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		// The browse buttons only fill the text fields. The paths are read back through the
		// getters once the dialog has closed.
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jLabelOpenDm, BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelSection0.add(jPanelOpenDm);
		jPanelDistanceMove.setLayout(new BorderLayout(0, 0));
		jPanelDistanceMove.add(jLabelDistanceMove, BorderLayout.WEST);
		jPanelDistanceMove.add(jTextFieldDistanceMove, BorderLayout.CENTER);
		jPanelDistanceMove.add(new JLabel(" mm"), BorderLayout.EAST);
		// The default is 10.0 mm. checkValid requires a positive number, so 0, a negative value or
		// text that is not a number is rejected on OK.
		jTextFieldDistanceMove.setText("10.0");
		jTextFieldDistanceMove.setHorizontalAlignment(SwingConstants.RIGHT);
		// All nine steps start switched on, and the updateIni read in the constructor then applies
		// any saved states.
		jCheckBoxMoveInDmSheet.setSelected(true);
		jCheckBoxConfirmValidPoint.setSelected(true);
		jCheckBoxMoveToSheetCorner.setSelected(true);
		jCheckBoxConfirmOnSheet.setSelected(true);
		jCheckBoxMoveToDmElem.setSelected(true);
		jCheckBoxMoveToDmSheet.setSelected(true);
		jCheckBoxCheckOutisdeVertex.setSelected(true);
		jCheckBoxRemoveAreaZero.setSelected(true);
		jCheckBoxRemoveAreaMinus.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		// Ten rows give one for the distance panel and one for each of the nine check boxes. An
		// eleventh component would make GridLayout open a second column.
		jPanelSection1.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection1.add(jPanelDistanceMove);
		jPanelSection1.add(jCheckBoxMoveInDmSheet);
		jPanelSection1.add(jCheckBoxConfirmValidPoint);
		jPanelSection1.add(jCheckBoxMoveToSheetCorner);
		jPanelSection1.add(jCheckBoxConfirmOnSheet);
		jPanelSection1.add(jCheckBoxMoveToDmElem);
		jPanelSection1.add(jCheckBoxMoveToDmSheet);
		jPanelSection1.add(jCheckBoxCheckOutisdeVertex);
		jPanelSection1.add(jCheckBoxRemoveAreaZero);
		jPanelSection1.add(jCheckBoxRemoveAreaMinus);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(jLabelSaveTinTxt, BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(jLabelSaveTif, BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTinTxt);
		jPanelSection2.add(jPanelSaveTif);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's height is capped at its preferred height so BoxLayout keeps its natural
		// size. The vertical glue at the end absorbs extra height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// One DialogInit is created per call. On read the file is loaded before the components are
		// filled, and on write the components are copied in before the save. A null file means the
		// default settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each of the fourteen controls is stored under a key equal to its field name. Reads and
		// writes use the same list, so a saved value returns to the same control.
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldDistanceMove, "jTextFieldDistanceMove", isRead);
		dialogInit.updateIni(jCheckBoxMoveInDmSheet, "jCheckBoxMoveInDmSheet", isRead);
		dialogInit.updateIni(jCheckBoxConfirmValidPoint, "jCheckBoxConfirmValidPoint", isRead);
		dialogInit.updateIni(jCheckBoxMoveToSheetCorner, "jCheckBoxMoveToSheetCorner", isRead);
		dialogInit.updateIni(jCheckBoxConfirmOnSheet, "jCheckBoxConfirmOnSheet", isRead);
		dialogInit.updateIni(jCheckBoxMoveToDmElem, "jCheckBoxMoveToDmElem", isRead);
		dialogInit.updateIni(jCheckBoxMoveToDmSheet, "jCheckBoxMoveToDmSheet", isRead);
		dialogInit.updateIni(jCheckBoxCheckOutisdeVertex, "jCheckBoxCheckOutisdeVertex", isRead);
		dialogInit.updateIni(jCheckBoxRemoveAreaZero, "jCheckBoxRemoveAreaZero", isRead);
		dialogInit.updateIni(jCheckBoxRemoveAreaMinus, "jCheckBoxRemoveAreaMinus", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		// After a read, enablement is applied again through updateEnabled, the same way as in
		// initialize.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Call this before each showing so that a result left over from an earlier run is not
		// reported.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * TIN(.txt)入力フォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * DM入力フォルダ
	 * @return String
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 三角形の頂点の移動の最大距離
	 * @return double
	 */
	double getDistanceMove() {
		// The text is parsed at each call, and the value is in millimetres as the label shows. It
		// is known to be positive only after checkValid has passed, that is, when isOK is true.
		return StringUtil.parseDouble(jTextFieldDistanceMove.getText());
	}

	/**
	 * DM間の最近点となる頂点を移動する の場合true
	 * @return boolean
	 */
	boolean isMoveInDmSheet() {
		return jCheckBoxMoveInDmSheet.isSelected();
	}

	/**
	 * 有効な頂点を確認する の場合true
	 * @return boolean
	 */
	boolean isConfirmValidPoint() {
		return jCheckBoxConfirmValidPoint.isSelected();
	}

	/**
	 * 図郭の角に移動する の場合true
	 * @return boolean
	 */
	boolean isMoveToSheetCorner() {
		return jCheckBoxMoveToSheetCorner.isSelected();
	}

	/**
	 * 図郭線上の頂点を確認する の場合true
	 * @return boolean
	 */
	boolean isConfirmOnSheet() {
		return jCheckBoxConfirmOnSheet.isSelected();
	}

	/**
	 * DMの要素の頂点に移動する の場合true
	 * @return boolean
	 */
	boolean isMoveToDmElem() {
		return jCheckBoxMoveToDmElem.isSelected();
	}

	/**
	 * DMの図郭線上に移動する の場合true
	 * @return boolean
	 */
	boolean isMoveToDmSheet() {
		return jCheckBoxMoveToDmSheet.isSelected();
	}

	/**
	 * 外枠の外に残っている頂点をリストアップする の場合true
	 * @return boolean
	 */
	boolean isCheckOutisdeVertex() {
		return jCheckBoxCheckOutisdeVertex.isSelected();
	}

	/**
	 * 面積が0の三角形を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveAreaZero() {
		return jCheckBoxRemoveAreaZero.isSelected();
	}

	/**
	 * 面積が負の三角形を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveAreaMinus() {
		return jCheckBoxRemoveAreaMinus.isSelected();
	}

	/**
	 * TIN(.txt)出力フォルダ (空白可)
	 * @return String
	 */
	String getSaveTinTxt() {
		// checkValid does not check this folder, so an empty string can be returned.
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * 確認用TIFF出力フォルダ (空白可)
	 * @return String
	 */
	String getSaveTif() {
		// This field is also unchecked, so an empty string can be returned.
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, and each SwingUtil check shows
		// its own warning when it returns false. Both input folders must pass
		// SwingUtil.checkString.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		// The distance must pass checkPositiveDouble, so for example 10.0 passes while 0 or -5
		// fails.
		if (!SwingUtil.checkPositiveDouble(menuName, "三角形の頂点の移動の最大距離", jTextFieldDistanceMove)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and then clamped to the screen. Example: a parent at
		// (50, 40) sized 900x700 with a 500x600 dialog gives (250, 90). On a screen 600 high, y =
		// min(90, 600-600) = 0, which keeps the bottom edge visible.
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
		// The settings are saved to the default file before the flag is set, so the next
		// constructor reloads exactly what was accepted.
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
		// If the chooser returns null, nothing is written and the dialog stays open with its
		// values unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A chosen file overwrites every field and check box through updateIni, but isOK keeps its
		// current value.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
