/*
 * Modal dialog that gathers options for turning MTS input into image files: a source of file or
 * camera, an MTS file path, and optional JPEG and PNG output folders. The constructor builds the
 * components in jbInit, restores all five values with updateIni(true, null) and packs. OK
 * validates, saves the values, sets the OK flag and disposes; Cancel clears the flag and disposes.
 * After setVisible returns, the caller reads isOK and the getters. Closing the window by its frame
 * control leaves the flag unchanged, so initialize should precede each showing. The MTS chooser is
 * built on first use and remembers its folder through LastFolder.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.image.MTSFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

/**
 * MTSを画像ファイルに変換 のダイアログ
 */
class ImageFromMtsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the DialogInit name, for the settings file choosers and in the
	 * validation warning.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by the OK and Cancel handlers and by initialize.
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
	 * Grouping makes the file and camera buttons mutually exclusive, so isSourceFile and
	 * isSourceCamera are never both true.
	 */
	private final ButtonGroup buttonGroupSource = new ButtonGroup();
	private final JPanel jPanelSource = new JPanel();
	private final JRadioButton jRadioButtonSourceFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonSourceCamera = new JRadioButton("カメラ");
	private final JTextField jTextFieldOpenMts = new JTextField();
	private final JButton jButtonOpenMts = new JButton("選択...");
	private final JPanel jPanelOpenMts = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton("選択...");
	private final JPanel jPanelSavePng = new JPanel();
	/**
	 * Created lazily by selectOpenMts and kept, so later openings of the chooser in this dialog
	 * start where the last one ended.
	 */
	private JFileChooser jFileChooserOpenMts;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageFromMtsDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction continues to load settings and
		// pack.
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
		// Being modal, setVisible(true) blocks the caller until dispose, which lets the getters be
		// read right afterwards.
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
				// The help key is this class name as a fixed string.
				DialogHelp.processHelp("ImageFromMtsDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows: the input section, then the optional output section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		// With zero columns, the grid makes one column per component in a single row.
		jPanelSource.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSource.add(jRadioButtonSourceFile);
		jPanelSource.add(jRadioButtonSourceFile);
		// File is the default source until updateIni reads a stored choice.
		jRadioButtonSourceFile.setSelected(true);
		buttonGroupSource.add(jRadioButtonSourceCamera);
		jPanelSource.add(jRadioButtonSourceCamera);
		// Added last but inserted at index 0, so the label sits left of the two radio buttons.
		jPanelSource.add(new JLabel("入力元 "), 0);
		jPanelOpenMts.setLayout(new BorderLayout(0, 0));
		jPanelOpenMts.add(new JLabel("MTSファイル "), BorderLayout.WEST);
		jPanelOpenMts.add(jTextFieldOpenMts, BorderLayout.CENTER);
		jPanelOpenMts.add(jButtonOpenMts, BorderLayout.EAST);
		jButtonOpenMts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenMts();
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelSource);
		jPanelSection0.add(jPanelOpenMts);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each output chooser writes its choice straight into its own text field.
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSavePng.setLayout(new BorderLayout(0, 0));
		jPanelSavePng.add(new JLabel("PNGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jButtonSavePng.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveJpg);
		jPanelSection1.add(jPanelSavePng);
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
		// A new DialogInit is made per call. A read loads before the fields are filled; a write
		// copies them out before saving, so one list of updateIni lines serves both directions.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under their own keys. Each key string must stay unchanged,
		// or an earlier saved value will not be found.
		dialogInit.updateIni(jRadioButtonSourceFile, "jRadioButtonSourceFile", isRead);
		dialogInit.updateIni(jRadioButtonSourceCamera, "jRadioButtonSourceCamera", isRead);
		dialogInit.updateIni(jTextFieldOpenMts, "jTextFieldOpenMts", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isSourceFile() {
		// Reflects the current selection; the getters read the live components, so they keep their
		// values after dispose.
		return jRadioButtonSourceFile.isSelected();
	}

	/**
	 * カメラ の場合true
	 * @return boolean
	 */
	boolean isSourceCamera() {
		return jRadioButtonSourceCamera.isSelected();
	}

	/**
	 * MTSファイル
	 * @return String
	 */
	String getOpenMts() {
		return jTextFieldOpenMts.getText();
	}

	/**
	 * JPEGファイル出力フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * PNGファイル出力フォルダ
	 * @return String
	 */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The MTS path is only checked when the source is a file. With the camera source, and for
		// the output folders, OK accepts empty fields.
		if (jRadioButtonSourceFile.isSelected() && !SwingUtil.checkString(menuName, "MTSファイル", jTextFieldOpenMts)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is only meaningful after pack, which the constructor does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (100,50), size 800x600, dialog 500x300: translate by (150,150) gives
		// (250,200). On a 1920x1080 screen the clamps keep it, since 250 <= 1420 and 200 <= 780. A
		// dialog larger than the screen makes the min negative, and max pulls it to 0.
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
		// Settings are saved only after validation passes. The flag is set before dispose, so the
		// caller sees true when setVisible returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so edits made in this session are not kept in the settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading from a chosen file replaces all five values at once; the default settings file
		// is not written until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * MTSファイルを選択する
	 */
	private void selectOpenMts() {
		// The chooser and its MTS filter are set up once. The starting folder is restored from
		// LastFolder only at creation; after that the chooser keeps its own.
		if (jFileChooserOpenMts == null) {
			jFileChooserOpenMts = new JFileChooser();
			jFileChooserOpenMts.setFileFilter(new MTSFileFilter());
			// The same number 150 is passed to setFolderName below, which keeps the stored folder
			// and its restore paired.
			LastFolder.updateCurrentDirectory(jFileChooserOpenMts, 150);
		}
		// Cancel or an error leaves the text field as it was.
		if (jFileChooserOpenMts.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserOpenMts.getSelectedFile();
		if (file == null) {
			return;
		}
		// Records the chosen file's folder under 150, with "mts", before the path goes into the
		// field.
		LastFolder.setFolderName(file, 150, "mts");
		jTextFieldOpenMts.setText(file.getAbsolutePath());
	}
}
