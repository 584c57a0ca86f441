/*
 * Builds a modal form for a target TIFF folder and a reference TIFF folder, each with a start and
 * end hue angle in degrees, plus an optional shapefile giving a range and two optional output
 * folders. The getters parse the angle fields into doubles and return the paths as typed. The
 * constructor builds the rows in jbInit, restores stored values with updateIni and then packs, so
 * stored angles replace the 60 and 180 defaults. The caller calls initialize, shows the dialog and
 * reads the getters once isOK is true. OK validates both folders and all four angles, saves to the
 * default settings and disposes; the settings buttons exchange values with a chosen file without
 * closing.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * 緑地の増分を抽出 のダイアログ
 */
class ImageExtractGrass2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Acts as the title, the DialogInit section that holds all nine stored values, and the title
	 * of every warning from checkValid.
	 */
	private String menuName;
	/**
	 * Supplies the choosers' parent frame and the report object for reading or writing a chosen
	 * settings file.
	 */
	private AppMediator appMediator;

	/**
	 * True only after checkValid passed and the settings were saved; initialize and Cancel reset
	 * it to false.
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
	private final JTextField jTextFieldOpenTifTar = new JTextField();
	private final JButton jButtonOpenTifTar = new JButton("選択...");
	private final JPanel jPanelOpenTifTar = new JPanel();
	private final JTextField jTextFieldHueMinTar = new JTextField();
	private final JPanel jPanelHueMinTar = new JPanel();
	private final JTextField jTextFieldHueMaxTar = new JTextField();
	private final JPanel jPanelHueMaxTar = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenTifRef = new JTextField();
	private final JButton jButtonOpenTifRef = new JButton("選択...");
	private final JPanel jPanelOpenTifRef = new JPanel();
	private final JTextField jTextFieldHueMinRef = new JTextField();
	private final JPanel jPanelHueMinRef = new JPanel();
	private final JTextField jTextFieldHueMaxRef = new JTextField();
	private final JPanel jPanelHueMaxRef = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTifTar = new JTextField();
	private final JButton jButtonSaveTifTar = new JButton("選択...");
	private final JPanel jPanelSaveTifTar = new JPanel();
	private final JTextField jTextFieldSaveTifDif = new JTextField();
	private final JButton jButtonSaveTifDif = new JButton("選択...");
	private final JPanel jPanelSaveTifDif = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageExtractGrass2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// The rows must exist before updateIni fills them, and packing after loading sizes the
			// dialog to the restored text.
			jbInit();
		}
		catch (Exception exc) {
			// Construction errors are printed, and the constructor still loads and packs the rows
			// that exist.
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
		// Modal: the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				// The literal key, not the class name, selects the help entry.
				DialogHelp.processHelp("ImageExtractGrass2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows for the target, reference and output sections, in that order on screen.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTifTar.setLayout(new BorderLayout(0, 0));
		jPanelOpenTifTar.add(new JLabel("対象のTIFF入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTifTar.add(jTextFieldOpenTifTar, BorderLayout.CENTER);
		jPanelOpenTifTar.add(jButtonOpenTifTar, BorderLayout.EAST);
		jButtonOpenTifTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTifTar, 0, appMediator.getLandFrame());
			}
		});
		jPanelHueMinTar.setLayout(new BorderLayout(0, 0));
		jPanelHueMinTar.add(new JLabel("対象の色相の開始角(度) "), BorderLayout.WEST);
		jPanelHueMinTar.add(jTextFieldHueMinTar, BorderLayout.CENTER);
		// The target default is a 60 to 180 degree hue range; it shows only if the stored settings
		// leave the field unchanged, because updateIni runs after jbInit.
		jTextFieldHueMinTar.setText("60");
		jPanelHueMaxTar.setLayout(new BorderLayout(0, 0));
		jPanelHueMaxTar.add(new JLabel("対象の色相の終了角(度) "), BorderLayout.WEST);
		jPanelHueMaxTar.add(jTextFieldHueMaxTar, BorderLayout.CENTER);
		jTextFieldHueMaxTar.setText("180");
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: folder, start angle and end angle for the target.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTifTar);
		jPanelSection0.add(jPanelHueMinTar);
		jPanelSection0.add(jPanelHueMaxTar);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenTifRef.setLayout(new BorderLayout(0, 0));
		jPanelOpenTifRef.add(new JLabel("参照のTIFF入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTifRef.add(jTextFieldOpenTifRef, BorderLayout.CENTER);
		jPanelOpenTifRef.add(jButtonOpenTifRef, BorderLayout.EAST);
		jButtonOpenTifRef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTifRef, 0, appMediator.getLandFrame());
			}
		});
		jPanelHueMinRef.setLayout(new BorderLayout(0, 0));
		jPanelHueMinRef.add(new JLabel("参照の色相の開始角(度) "), BorderLayout.WEST);
		jPanelHueMinRef.add(jTextFieldHueMinRef, BorderLayout.CENTER);
		// The reference uses the same 60 to 180 default range as the target; the two ranges are
		// stored and returned independently.
		jTextFieldHueMinRef.setText("60");
		jPanelHueMaxRef.setLayout(new BorderLayout(0, 0));
		jPanelHueMaxRef.add(new JLabel("参照の色相の終了角(度) "), BorderLayout.WEST);
		jPanelHueMaxRef.add(jTextFieldHueMaxRef, BorderLayout.CENTER);
		jTextFieldHueMaxRef.setText("180");
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲のシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other choosers in this dialog, this one passes true and uses the
				// shapefile open chooser; its field may stay blank, since checkValid never checks
				// it.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "参照", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, because the range shapefile sits in the reference section below the reference
		// angles.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelOpenTifRef);
		jPanelSection1.add(jPanelHueMinRef);
		jPanelSection1.add(jPanelHueMaxRef);
		jPanelSection1.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTifTar.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifTar.add(new JLabel("対象のTIFF出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTifTar.add(jTextFieldSaveTifTar, BorderLayout.CENTER);
		jPanelSaveTifTar.add(jButtonSaveTifTar, BorderLayout.EAST);
		jButtonSaveTifTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifTar, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifDif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifDif.add(new JLabel("比較のTIFF出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTifDif.add(jTextFieldSaveTifDif, BorderLayout.CENTER);
		jPanelSaveTifDif.add(jButtonSaveTifDif, BorderLayout.EAST);
		jButtonSaveTifDif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifDif, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the target and comparison output folders; checkValid checks neither, so
		// both may be blank.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTifTar);
		jPanelSection2.add(jPanelSaveTifDif);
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
		// A new DialogInit bound to menuName handles each read or write, so nothing from an
		// earlier call is reused.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Null uses the default settings location, as at construction and on OK; a file picked
			// through the buttons is read or written with the report object.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same nine calls load or gather the fields depending on isRead, each under its own
		// key. Angles are stored as text, so a value that fails checkDouble can still be saved
		// through the save-settings button.
		dialogInit.updateIni(jTextFieldOpenTifTar, "jTextFieldOpenTifTar", isRead);
		dialogInit.updateIni(jTextFieldHueMinTar, "jTextFieldHueMinTar", isRead);
		dialogInit.updateIni(jTextFieldHueMaxTar, "jTextFieldHueMaxTar", isRead);
		dialogInit.updateIni(jTextFieldOpenTifRef, "jTextFieldOpenTifRef", isRead);
		dialogInit.updateIni(jTextFieldHueMinRef, "jTextFieldHueMinRef", isRead);
		dialogInit.updateIni(jTextFieldHueMaxRef, "jTextFieldHueMaxRef", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSaveTifTar, "jTextFieldSaveTifTar", isRead);
		dialogInit.updateIni(jTextFieldSaveTifDif, "jTextFieldSaveTifDif", isRead);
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
	 * 対象のTIFF入力フォルダ
	 * @return String
	 */
	String getOpenTifTar() {
		return jTextFieldOpenTifTar.getText();
	}

	/**
	 * 対象の色相の開始角(度)
	 * @return double
	 */
	double getHueMinTar() {
		// Parses on every call. On the OK path checkDouble has already accepted this text, so
		// after isOK is true the value is the number typed, for example "60" gives 60.0.
		return StringUtil.parseDouble(jTextFieldHueMinTar.getText());
	}

	/**
	 * 対象の色相の終了角(度)
	 * @return double
	 */
	double getHueMaxTar() {
		return StringUtil.parseDouble(jTextFieldHueMaxTar.getText());
	}

	/**
	 * 参照のTIFF入力フォルダ
	 * @return String
	 */
	String getOpenTifRef() {
		return jTextFieldOpenTifRef.getText();
	}

	/**
	 * 参照の色相の開始角(度)
	 * @return double
	 */
	double getHueMinRef() {
		return StringUtil.parseDouble(jTextFieldHueMinRef.getText());
	}

	/**
	 * 参照の色相の終了角(度)
	 * @return double
	 */
	double getHueMaxRef() {
		return StringUtil.parseDouble(jTextFieldHueMaxRef.getText());
	}

	/**
	 * 範囲のシェープファイル(省略可)
	 * @return String
	 */
	String getOpenShp() {
		// Returned as typed; an empty string means no range shapefile was given.
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 対象のTIFF出力フォルダ
	 * @return String
	 */
	String getSaveTifTar() {
		return jTextFieldSaveTifTar.getText();
	}

	/**
	 * 比較のTIFF出力フォルダ
	 * @return String
	 */
	String getSaveTifDif() {
		return jTextFieldSaveTifDif.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure: target folder, target start,
		// target end, then the same three for the reference. With the target folder blank and an
		// angle also wrong, only the folder warning appears.
		if (!SwingUtil.checkString(menuName, "対象のTIFF入力フォルダ", jTextFieldOpenTifTar)) {
			return false;
		}
		// checkDouble only requires the text to be a number; this method never compares the start
		// and end angles.
		if (!SwingUtil.checkDouble(menuName, "対象の色相の開始角(度)", jTextFieldHueMinTar)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "対象の色相の終了角(度)", jTextFieldHueMaxTar)) {
			return false;
		}
		// Both input folders are required, while the range shapefile and the two output folders
		// are never checked.
		if (!SwingUtil.checkString(menuName, "参照のTIFF入力フォルダ", jTextFieldOpenTifRef)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "参照の色相の開始角(度)", jTextFieldHueMinRef)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "参照の色相の終了角(度)", jTextFieldHueMaxRef)) {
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
		// getLocation returns a new Point, so the translation below does not move the parent
		// frame.
		Point pointParent = parent.getLocation();
		// Example: a parent at (50, 50) sized 900x700 and a dialog sized 500x600 shift by (200,
		// 50) to (250, 100). A dialog taller than its parent gives a negative offset, placing it
		// above the parent's top edge.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each axis to [0, screen - dialog]; a dialog taller than a 768-high screen gets a
		// negative bound, and max pins y at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and isOK as it was.
		if (!checkValid()) {
			return;
		}
		// The default settings are written before isOK is set and before dispose releases the
		// blocked caller.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so changed angles or paths are lost from the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is saved when the chooser returns null; otherwise all nine fields are written as
		// typed, without checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values read from the chosen file are validated only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
