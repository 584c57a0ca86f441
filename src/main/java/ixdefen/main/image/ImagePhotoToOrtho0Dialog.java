/*
 * Modal settings dialog that collects an input image folder, an image file extension, a settings
 * CSV file, a plane rectangular coordinate system number, an output image folder and an optional
 * KML file. The constructor builds the components, fills them from stored settings and packs. A
 * caller calls initialize, shows the dialog, and after setVisible returns reads isOK and, if it is
 * true, the getters. OK validates the three required paths, writes the current values back to the
 * stored settings and closes; the two settings buttons read or write the same keys against a file
 * the user picks.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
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
 * 監視カメラからオルソ画像 のダイアログ
 */
class ImagePhotoToOrtho0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only a valid OK sets this to true, while initialize and Cancel clear it; closing the window
	 * by its frame does not touch it, so it stays false after initialize.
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
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JButton jButtonOpenImage = new JButton("選択...");
	private final JPanel jPanelOpenImage = new JPanel();
	private final JComboBox<String> jComboBoxFileExtension = new JComboBox<String>();
	private final JPanel jPanelFileExtension = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveImage = new JTextField();
	private final JButton jButtonSaveImage = new JButton("選択...");
	private final JPanel jPanelSaveImage = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImagePhotoToOrtho0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the components is only printed, so the dialog still opens
		// with whatever parts were added before it.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are loaded after the components exist and before pack, so the packed size
		// accounts for the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel calls
		// dispose, which lets the caller read isOK right afterwards.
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
				DialogHelp.processHelp("ImagePhotoToOrtho0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The input and output sections share the center in two equal-height rows.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenImage.setLayout(new BorderLayout(0, 0));
		jPanelOpenImage.add(new JLabel("画像ファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jPanelOpenImage.add(jButtonOpenImage, BorderLayout.EAST);
		jButtonOpenImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
			}
		});
		// The getter returns the selected text, so item order only decides the default choice;
		// with nothing stored, the first item, jpg, stays selected.
		jComboBoxFileExtension.addItem("jpg");
		jComboBoxFileExtension.addItem("png");
		jComboBoxFileExtension.addItem("tif");
		jComboBoxFileExtension.addItem("bmp");
		jPanelFileExtension.setLayout(new BorderLayout(0, 0));
		jPanelFileExtension.add(new JLabel("画像ファイルの拡張子 "), BorderLayout.WEST);
		jPanelFileExtension.add(jComboBoxFileExtension, BorderLayout.CENTER);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("設定CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		// getCoordSystemNumber returns the selected index plus one, so the position of each item
		// filled here fixes the number it yields.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenImage);
		jPanelSection0.add(jPanelFileExtension);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveImage.setLayout(new BorderLayout(0, 0));
		jPanelSaveImage.add(new JLabel("画像ファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		jPanelSaveImage.add(jButtonSaveImage, BorderLayout.EAST);
		jButtonSaveImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("設定確認用KMLファイル(省略可) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveImage);
		jPanelSection1.add(jPanelSaveKml);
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
		// A new DialogInit keyed by the menu name is made on each call; reading happens before the
		// fields are visited so they receive the loaded values, and saving happens after so it
		// receives the field values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both reading and writing, so each key must match between the
		// two directions for a field to get its value back.
		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isRead);
		dialogInit.updateIni(jComboBoxFileExtension, "jComboBoxFileExtension", null, isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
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
	 * 画像ファイル入力フォルダ
	 * @return String
	 */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/**
	 * 画像ファイルの拡張子
	 * @return String
	 */
	String getFileExtension() {
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/**
	 * 設定CSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The first combo item yields 1; for example, index 8 gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 画像ファイル出力フォルダ
	 * @return String
	 */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/**
	 * 設定確認用KMLファイル(省略可)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so only one warning is shown at a time; the
		// optional KML path is not checked.
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "設定CSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveImage)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog's own size comes from getSize, so it must already be packed. Example: a
		// parent at (100, 50) sized 800x600 and a 400x300 dialog give (300, 200); the clamp then
		// keeps the dialog on screen, and a dialog wider than the screen is placed at x 0.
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
		// On invalid input the method returns here, leaving the dialog open, isOK unchanged and
		// nothing saved.
		if (!checkValid()) {
			return;
		}
		// Values are stored before closing, so the next construction of this dialog starts with
		// them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, but the field text stays in this dialog instance if it is shown
		// again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// With a null file nothing is written; otherwise the current fields are written to that
		// file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites the fields in place; the dialog stays open and
		// isOK is unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
