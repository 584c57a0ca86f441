/*
 * Modal Swing dialog that gathers the options for converting LEM data in a folder to shapefiles:
 * the input folder, the land, -9999 and -8888 output choices, and two output folders, one for
 * point shapefiles and one for range polygon shapefiles. The constructor builds the controls with
 * their defaults, overwrites them from stored settings via updateIni, and packs. OK requires all
 * three folder fields to pass checkValid, saves the settings, sets isOK and disposes, so the
 * caller can read isOK and the getters when its modal show returns. The settings buttons exchange
 * the same controls with a file the user picks.
 */
package ixdefen.main.lem;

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

/**
 * LEMからシェープファイルへ変換 の ダイアログ
 */
class LEMConvertToShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, for DialogInit and its choosers, and as the first argument of each
	 * checkString call.
	 */
	private String menuName;
	/**
	 * Gives the choosers their parent frame and gives file-based reads and saves their report.
	 */
	private AppMediator appMediator;

	/**
	 * True only once processButtonOk has validated and saved; Cancel resets it, and any other
	 * close leaves it alone.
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
	 * Named without "Folder", unlike the LEM field of the CSV and DXF dialogs, and its updateIni
	 * string follows this name.
	 */
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JButton jButtonOpenLem = new JButton("選択...");
	private final JPanel jPanelOpenLem = new JPanel();
	/**
	 * Each group allows at most one selection; jbInit makes the first button of each group the
	 * default.
	 */
	private final ButtonGroup buttonGroupCodeLand = new ButtonGroup();
	private final JPanel jPanelCodeLand = new JPanel();
	private final JRadioButton jRadioButtonCodeLandDo = new JRadioButton("陸部を出力する");
	private final JRadioButton jRadioButtonCodeLandNot = new JRadioButton("陸部を出力しない");
	private final ButtonGroup buttonGroupCode9999 = new ButtonGroup();
	private final JPanel jPanelCode9999 = new JPanel();
	private final JRadioButton jRadioButtonCode9999Not = new JRadioButton("出力しない");
	private final JRadioButton jRadioButtonCode9999Zero = new JRadioButton("標高0で出力");
	private final JRadioButton jRadioButtonCode9999Just = new JRadioButton("-9999のまま出力");
	private final ButtonGroup buttonGroupCode8888 = new ButtonGroup();
	private final JPanel jPanelCode8888 = new JPanel();
	private final JRadioButton jRadioButtonCode8888Not = new JRadioButton("出力しない");
	private final JRadioButton jRadioButtonCode8888Zero = new JRadioButton("標高0で出力");
	private final JRadioButton jRadioButtonCode8888Just = new JRadioButton("-8888のまま出力");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Both output fields are required by checkValid, unlike the optional combined-file field of
	 * the CSV dialog.
	 */
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMConvertToShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception from jbInit is only printed; loading and packing still follow.
			exc.printStackTrace();
		}
		// Loading after jbInit lets stored values override the defaults; the reverse order would
		// discard them.
		updateIni(true, null);
		// Packing after loading sizes the dialog for the restored field text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the code that shows the dialog waits until a button disposes it.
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
				// The help key is the class name, whatever menuName is.
				DialogHelp.processHelp("LEMConvertToShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLem.setLayout(new BorderLayout(0, 0));
		jPanelOpenLem.add(new JLabel("LEMのフォルダ "), BorderLayout.WEST);
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		jButtonOpenLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		// One row with a column for each component.
		jPanelCodeLand.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCodeLand.add(jRadioButtonCodeLandDo);
		jPanelCodeLand.add(jRadioButtonCodeLandDo);
		jRadioButtonCodeLandDo.setSelected(true);
		buttonGroupCodeLand.add(jRadioButtonCodeLandNot);
		jPanelCodeLand.add(jRadioButtonCodeLandNot);
		// Inserting at index 0 puts the caption ahead of the buttons added before it.
		jPanelCodeLand.add(new JLabel("陸部"), 0);
		jPanelCode9999.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCode9999.add(jRadioButtonCode9999Not);
		jPanelCode9999.add(jRadioButtonCode9999Not);
		jRadioButtonCode9999Not.setSelected(true);
		buttonGroupCode9999.add(jRadioButtonCode9999Zero);
		jPanelCode9999.add(jRadioButtonCode9999Zero);
		buttonGroupCode9999.add(jRadioButtonCode9999Just);
		jPanelCode9999.add(jRadioButtonCode9999Just);
		jPanelCode9999.add(new JLabel("水部(-9999)"), 0);
		jPanelCode8888.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCode8888.add(jRadioButtonCode8888Not);
		jPanelCode8888.add(jRadioButtonCode8888Not);
		jRadioButtonCode8888Not.setSelected(true);
		buttonGroupCode8888.add(jRadioButtonCode8888Zero);
		jPanelCode8888.add(jRadioButtonCode8888Zero);
		buttonGroupCode8888.add(jRadioButtonCode8888Just);
		jPanelCode8888.add(jRadioButtonCode8888Just);
		jPanelCode8888.add(new JLabel("浸水部(-8888)"), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for four children; a fifth child would make GridLayout switch to ceil(5 / 4) =
		// 2 columns.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenLem);
		jPanelSection0.add(jPanelCodeLand);
		jPanelSection0.add(jPanelCode9999);
		jPanelSection0.add(jPanelCode8888);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("点のシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("範囲のポリゴンのシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The polygon chooser passes exactly the same arguments as the point chooser,
				// differing only in the target field.
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, point folder above polygon folder; a third child would give ceil(3 / 2) = 2
		// columns.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpPoint);
		jPanelSection1.add(jPanelSaveShpPolygon);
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
		// A new DialogInit per call; state between calls passes only through readFile and
		// saveFile.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the data is loaded before the per-control calls apply it; when writing,
		// those calls gather values first and the save follows.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same string is used for a control on read and on write, so renaming one breaks the
		// match with values written earlier.
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", isRead);
		// All buttons of a group are passed individually, so each button's state goes through
		// DialogInit.
		dialogInit.updateIni(jRadioButtonCodeLandDo, "jRadioButtonCodeLandDo", isRead);
		dialogInit.updateIni(jRadioButtonCodeLandNot, "jRadioButtonCodeLandNot", isRead);
		dialogInit.updateIni(jRadioButtonCode9999Not, "jRadioButtonCode9999Not", isRead);
		dialogInit.updateIni(jRadioButtonCode9999Zero, "jRadioButtonCode9999Zero", isRead);
		dialogInit.updateIni(jRadioButtonCode9999Just, "jRadioButtonCode9999Just", isRead);
		dialogInit.updateIni(jRadioButtonCode8888Not, "jRadioButtonCode8888Not", isRead);
		dialogInit.updateIni(jRadioButtonCode8888Zero, "jRadioButtonCode8888Zero", isRead);
		dialogInit.updateIni(jRadioButtonCode8888Just, "jRadioButtonCode8888Just", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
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
		// Call before reshowing the dialog, so an OK from a previous showing cannot be mistaken
		// for the current answer.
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
	 * LEMのフォルダ
	 * @return String
	 */
	String getOpenLem() {
		// Returns whatever is typed; only a close via OK guarantees it passed checkValid.
		return jTextFieldOpenLem.getText();
	}

	/**
	 * 陸部を出力する の場合true
	 * @return boolean
	 */
	boolean isCodeLandDo() {
		return jRadioButtonCodeLandDo.isSelected();
	}

	/**
	 * 陸部を出力しない の場合true
	 * @return boolean
	 */
	boolean isCodeLandNot() {
		return jRadioButtonCodeLandNot.isSelected();
	}

	/**
	 * 出力しない の場合true
	 * @return boolean
	 */
	boolean isCode9999Not() {
		return jRadioButtonCode9999Not.isSelected();
	}

	/**
	 * 標高0で出力 の場合true
	 * @return boolean
	 */
	boolean isCode9999Zero() {
		return jRadioButtonCode9999Zero.isSelected();
	}

	/**
	 * -9999のまま出力 の場合true
	 * @return boolean
	 */
	boolean isCode9999Just() {
		return jRadioButtonCode9999Just.isSelected();
	}

	/**
	 * 出力しない の場合true
	 * @return boolean
	 */
	boolean isCode8888Not() {
		return jRadioButtonCode8888Not.isSelected();
	}

	/**
	 * 標高0で出力 の場合true
	 * @return boolean
	 */
	boolean isCode8888Zero() {
		return jRadioButtonCode8888Zero.isSelected();
	}

	/**
	 * -8888のまま出力 の場合true
	 * @return boolean
	 */
	boolean isCode8888Just() {
		return jRadioButtonCode8888Just.isSelected();
	}

	/**
	 * 点のシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpPoint() {
		// Raw text of the point output field, checked only on the OK path.
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * 範囲のポリゴンのシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpPolygon() {
		// Raw text of the polygon output field, also checked only on the OK path.
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, in the order LEM, point, then polygon.
		if (!SwingUtil.checkString(menuName, "LEMのフォルダ", jTextFieldOpenLem)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "点のシェープファイルの保存フォルダ", jTextFieldSaveShpPoint)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲のポリゴンのシェープファイルの保存フォルダ", jTextFieldSaveShpPolygon)) {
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
		// Shifts the parent's corner by half the size gap. For a parent at (200, 100) sized
		// 600x400 and a dialog 300x200, the result is (200 + 150, 100 + 100) = (350, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Caps x at screen width minus dialog width and raises negatives to 0, so an oversized
		// dialog sits at the left edge.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// The same clamp applied to y using the screen height.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If any field fails, nothing is saved, isOK stays as it was, and the dialog stays open.
		if (!checkValid()) {
			return;
		}
		// Saving to the no-file store here is what lets the next constructor call restore these
		// choices.
		updateIni(false, null);
		// Assigned before dispose, so the resumed caller reads true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel skips saving, so the stored settings remain those of the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// With no file returned, nothing happens; a chosen file receives the current values, and
		// the no-file store is unaffected.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Opening a file refreshes the controls only; OK must follow for those values to reach the
		// no-file store.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
