/*
 * Collects the inputs for creating world files. The inputs are an optional shapefile with the name
 * of its image-file-name field, an optional DXF file, a pixel size in metres, a world-file
 * extension and an output folder. The constructor builds the widgets and their defaults in jbInit,
 * then always loads the default settings file through updateIni and packs. checkValid lets either
 * the shapefile or the DXF input be left empty, but not both. OK validates, saves the settings to
 * the default file and sets isOK before disposing, and Cancel clears isOK. The caller reads isOK
 * and then the getters.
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
import ixdefen.util.StringUtil;

/**
 * ワールドファイル作成(SHP,DXFから) のダイアログ
 */
class ImageWorldFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK has passed checkValid and saved the settings; Cancel and initialize set
	 * it false.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldShpFieldName = new JTextField();
	private final JPanel jPanelShpFieldName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldMeterPerPixel = new JTextField();
	private final JPanel jPanelMeterPerPixel = new JPanel();
	private final JComboBox<String> jComboBoxExtension = new JComboBox<String>();
	private final JPanel jPanelExtension = new JPanel();
	private final JTextField jTextFieldSaveWorldFile = new JTextField();
	private final JButton jButtonSaveWorldFile = new JButton("選択...");
	private final JPanel jPanelSaveWorldFile = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageWorldFile0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, and construction carries on with whatever
		// layout was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// No file is passed here, so startup always reads the default settings file; another ini
		// can only be loaded later through the open-settings button.
		updateIni(true, null);
		// Packed after loading so the size matches the loaded values; setLocationToCenter needs
		// this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("ImageWorldFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpFieldName.setLayout(new BorderLayout(0, 0));
		jPanelShpFieldName.add(new JLabel("画像ファイル名のフィールド名 "), BorderLayout.WEST);
		jPanelShpFieldName.add(jTextFieldShpFieldName, BorderLayout.CENTER);
		// Default field name; it is never validated, so an empty field reaches the caller as an
		// empty string.
		jTextFieldShpFieldName.setText("NAME");
		jPanelSection0.setBorder(new TitledBorder(null, "シェープファイルから(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelShpFieldName);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "DXFから(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection1);
		jPanelMeterPerPixel.setLayout(new BorderLayout(0, 0));
		jPanelMeterPerPixel.add(new JLabel("1画素の大きさ(m) "), BorderLayout.WEST);
		jPanelMeterPerPixel.add(jTextFieldMeterPerPixel, BorderLayout.CENTER);
		// Default pixel size of 0.1 m, which checkValid requires to be a positive number.
		jTextFieldMeterPerPixel.setText("0.1");
		// Fixed list of world-file extensions; getExtension returns the selected string, such as
		// tfw.
		jComboBoxExtension.addItem("tfw");
		jComboBoxExtension.addItem("jgw");
		jComboBoxExtension.addItem("pgw");
		jComboBoxExtension.addItem("bpw");
		jPanelExtension.setLayout(new BorderLayout(0, 0));
		jPanelExtension.add(new JLabel("ワールドファイルの拡張子 "), BorderLayout.WEST);
		jPanelExtension.add(jComboBoxExtension, BorderLayout.CENTER);
		jPanelSaveWorldFile.setLayout(new BorderLayout(0, 0));
		jPanelSaveWorldFile.add(new JLabel("ワールドファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveWorldFile.add(jTextFieldSaveWorldFile, BorderLayout.CENTER);
		jPanelSaveWorldFile.add(jButtonSaveWorldFile, BorderLayout.EAST);
		jButtonSaveWorldFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveWorldFile, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: pixel size, extension and output folder.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelMeterPerPixel);
		jPanelSection2.add(jPanelExtension);
		jPanelSection2.add(jPanelSaveWorldFile);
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
		// This DialogInit is keyed by the menu name only; the per-field keys below must not
		// change, or values saved under the old keys are no longer matched.
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the widgets are updated, so the per-field calls can apply the
		// loaded values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldShpFieldName, "jTextFieldShpFieldName", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldMeterPerPixel, "jTextFieldMeterPerPixel", isRead);
		dialogInit.updateIni(jComboBoxExtension, "jComboBoxExtension", null, isRead);
		dialogInit.updateIni(jTextFieldSaveWorldFile, "jTextFieldSaveWorldFile", isRead);
		// The file is written only after every field has been passed to dialogInit.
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
		// Call before showing this instance again so that an earlier OK is not reported a second
		// time.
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
	 * シェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 画像ファイル名のフィールド名
	 * @return String
	 */
	String getShpFieldName() {
		// Returned as typed, even when no shapefile has been given.
		return jTextFieldShpFieldName.getText();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 1画素の大きさ(m)
	 * @return double
	 */
	double getMeterPerPixel() {
		// Parses the raw text; it has been checked as a positive number only if OK succeeded.
		return StringUtil.parseDouble(jTextFieldMeterPerPixel.getText());
	}

	/**
	 * ワールドファイルの拡張子
	 * @return String
	 */
	String getExtension() {
		return (String) jComboBoxExtension.getSelectedItem();
	}

	/**
	 * ワールドファイル出力フォルダ
	 * @return String
	 */
	String getSaveWorldFile() {
		return jTextFieldSaveWorldFile.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Pixel size is checked first, then the output folder, then that at least one input is
		// present; the first failure stops the checks and shows a single warning.
		if (!SwingUtil.checkPositiveDouble(menuName, "1画素の大きさ(m)", jTextFieldMeterPerPixel)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "ワールドファイル出力フォルダ", jTextFieldSaveWorldFile)) {
			return false;
		}
		// A plain length test, so a field holding only spaces counts as filled; for example, an
		// empty shapefile with "a.dxf" passes, while both fields empty fail.
		if (jTextFieldOpenShp.getText().length() == 0 && jTextFieldOpenDxf.getText().length() == 0) {
			// Unlike the single-field checks above, this warning goes through appMediator, and the
			// method then returns false.
			appMediator.showWarningDialog(menuName, "シェープファイルまたはDXFファイルが指定されていません");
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
		// Worked example: a parent at (0, 0) sized 1000x800 and a dialog of 600x400 gives the
		// point (200, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen; on a 1280-wide screen, a computed x of 900 with a
		// 600-wide dialog is pulled back to 680.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// The default settings file is updated on every accepted OK.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, so isOK must already be set at this point.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without writing any settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file leaves everything unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace the widget contents, and the dialog stays at its current size.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
