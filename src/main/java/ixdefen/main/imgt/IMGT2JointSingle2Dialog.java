/*
 * Modal settings form for one camera's image-joining step: it collects an input JPEG folder and
 * CSV, camera image size, wall width, an approximate output width and output paths, and hands them
 * back through getters. The constructor builds the widgets, then loads the stored values, so saved
 * settings override the defaults typed in by jbInit. OK validates, stores the fields, sets isOK
 * and disposes; Cancel only clears isOK. The save and open buttons move the same eight fields to
 * or from a file the user picks, through the same updateIni.
 */
package ixdefen.main.imgt;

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
 * 連続画像作成(1カメラ)2 のダイアログ
 */
class IMGT2JointSingle2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title and is also the argument given to DialogInit, to
	 * getFileSave/getFileOpen and to every SwingUtil check, so one value ties together the title,
	 * the stored settings and the messages.
	 */
	private String menuName;
	/**
	 * Supplies the land frame used as owner for the path choosers and the land report passed only
	 * when a settings file is read or written explicitly.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only after processButtonOk has passed checkValid and stored the settings. Closing
	 * the window by its frame control calls neither button handler, so the earlier value stays
	 * until initialize clears it.
	 */
	private boolean isOK;
	/**
	 * jPanelCenter stacks the three titled sections; jPanelSouth holds the button row.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Each input sits in its own BorderLayout panel with a label on the west and, for paths, a
	 * chooser button on the east; section panels 0, 1 and 2 group these rows.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldImageWidth = new JTextField();
	private final JPanel jPanelImageWidth = new JPanel();
	private final JTextField jTextFieldImageHeight = new JTextField();
	private final JPanel jPanelImageHeight = new JPanel();
	private final JTextField jTextFieldWidthOfWall = new JTextField();
	private final JPanel jPanelWidthOfWall = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldWidthOfSave = new JTextField();
	private final JPanel jPanelWidthOfSave = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	IMGT2JointSingle2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building widgets is only printed, and construction goes on, so the
		// dialog may be left partly built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must come after jbInit, which writes the defaults 1920, 1080, 5.0 and 10000; reading
		// afterwards lets a stored value be applied over the default instead of being overwritten
		// by it.
		updateIni(true, null);
		// pack runs after loading so the size fits the loaded text; setLocationToCenter relies on
		// getSize, so it gives a sensible position only after this.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks its caller until the dialog is disposed or hidden,
		// and only then are isOK and the getters meaningful.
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
				// The help key is a string literal, so renaming the class does not change which
				// help topic opens.
				DialogHelp.processHelp("IMGT2JointSingle2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One row per titled section; GridLayout makes all rows the same height, so the two-row
		// input section gets as much room as the three-row ones.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("JPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("設定CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelImageWidth.setLayout(new BorderLayout(0, 0));
		jPanelImageWidth.add(new JLabel("ビデオカメラからの画像のサイズ(ピクセル数)(横) "), BorderLayout.WEST);
		jPanelImageWidth.add(jTextFieldImageWidth, BorderLayout.CENTER);
		// These defaults show only when the constructor's updateIni call applies no stored value
		// over them.
		jTextFieldImageWidth.setText("1920");
		jPanelImageHeight.setLayout(new BorderLayout(0, 0));
		jPanelImageHeight.add(new JLabel("ビデオカメラからの画像のサイズ(ピクセル数)(縦) "), BorderLayout.WEST);
		jPanelImageHeight.add(jTextFieldImageHeight, BorderLayout.CENTER);
		jTextFieldImageHeight.setText("1080");
		jPanelWidthOfWall.setLayout(new BorderLayout(0, 0));
		jPanelWidthOfWall.add(new JLabel("ビデオカメラに撮影されたトンネルの壁の幅(m) "), BorderLayout.WEST);
		jPanelWidthOfWall.add(jTextFieldWidthOfWall, BorderLayout.CENTER);
		jTextFieldWidthOfWall.setText("5.0");
		jPanelSection1.setBorder(new TitledBorder(null, "撮影", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelImageWidth);
		jPanelSection1.add(jPanelImageHeight);
		jPanelSection1.add(jPanelWidthOfWall);
		jPanelCenter.add(jPanelSection1);
		jPanelWidthOfSave.setLayout(new BorderLayout(0, 0));
		jPanelWidthOfSave.add(new JLabel("作成する画像のおおよその幅(ピクセル数) "), BorderLayout.WEST);
		jPanelWidthOfSave.add(jTextFieldWidthOfSave, BorderLayout.CENTER);
		jTextFieldWidthOfSave.setText("10000");
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("計算結果のCSVファイル(省略可) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelWidthOfSave);
		jPanelSection2.add(jPanelSaveJpg);
		jPanelSection2.add(jPanelSaveCsv);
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
		// A fresh DialogInit per call. For a read it is loaded first and then each updateIni
		// copies store to widget; for a write the widgets are copied into it first and only then
		// saved, so the copy block must stay between the load and the save.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A null file means the default store; a chosen file is read by absolute path
				// together with the land report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's own name as a string. Read and write share this one list, so a
		// field added to the form must be added here to persist, and a changed key no longer
		// matches values stored under the old one.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jTextFieldImageHeight, "jTextFieldImageHeight", isRead);
		dialogInit.updateIni(jTextFieldWidthOfWall, "jTextFieldWidthOfWall", isRead);
		dialogInit.updateIni(jTextFieldWidthOfSave, "jTextFieldWidthOfSave", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Clears only the result flag; field text and stored settings are kept, so reopening shows
		// the last entries.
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
	 * JPEGファイル入力フォルダ
	 * @return String
	 */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 設定CSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * ビデオカメラからの画像のサイズ(ピクセル数)(横)
	 * @return int
	 */
	int getImageWidth() {
		// After a successful OK this text has passed checkPositiveInt; before that, or after a
		// Cancel, it may be empty or non-numeric and the result depends only on
		// StringUtil.parseInt.
		return StringUtil.parseInt(jTextFieldImageWidth.getText());
	}

	/**
	 * ビデオカメラからの画像のサイズ(ピクセル数)(縦)
	 * @return int
	 */
	int getImageHeight() {
		return StringUtil.parseInt(jTextFieldImageHeight.getText());
	}

	/**
	 * ビデオカメラに撮影されたトンネルの壁の幅(m)
	 * @return double
	 */
	double getWidthOfWall() {
		// Passed checkPositiveDouble only if OK succeeded; otherwise any text reaches
		// StringUtil.parseDouble.
		return StringUtil.parseDouble(jTextFieldWidthOfWall.getText());
	}

	/**
	 * 作成する画像のおおよその幅(ピクセル数)
	 * @return int
	 */
	int getWidthOfSave() {
		return StringUtil.parseInt(jTextFieldWidthOfSave.getText());
	}

	/**
	 * JPEGファイル出力フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 計算結果のCSVファイル(省略可)
	 * @return String
	 */
	String getSaveCsv() {
		// Never checked by checkValid, so this may be an empty string even after OK.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in on-screen order and return at the first failure, so one press of OK flags
		// at most one field.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "設定CSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "ビデオカメラからの画像のサイズ(ピクセル数)(横)", jTextFieldImageWidth, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "ビデオカメラからの画像のサイズ(ピクセル数)(縦)", jTextFieldImageHeight, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ビデオカメラに撮影されたトンネルの壁の幅(m)", jTextFieldWidthOfWall)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "作成する画像のおおよその幅(ピクセル数)", jTextFieldWidthOfSave, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "JPEGファイル出力フォルダ", jTextFieldSaveJpg)) {
			return false;
		}
		// The output CSV path is not among the checks, so leaving it empty still passes.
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
		// Centers over the parent. Example: parent at (100, 50) sized 800x600 and dialog 400x300
		// move the point by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1920x1080 screen with the 400x300 dialog, x stays in 0..1520
		// and y in 0..780; if the dialog is larger than the screen the upper limit goes negative
		// and max(0, …) pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open, isOK unchanged and nothing stored.
		if (!checkValid()) {
			return;
		}
		// Storing comes before setting the flag and disposing, so the next construction loads
		// exactly the values that were accepted here.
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
		// A null file (chooser dismissed) does nothing. Unlike OK, saving runs no checks, so any
		// field text is written, and isOK is left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field text but keeps the dialog open and isOK unchanged; the loaded
		// values are checked only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
