/*
 * A modal Swing dialog collects the settings for colouring LAS points from ortho images: LAS input
 * file or folder, ortho image folder, image extension, the Generation Software choice, whether to
 * copy VLRs, and the LAS output path. The constructor builds the components in jbInit and then
 * loads saved values through updateIni(true, file). OK validates the fields, writes the current
 * values back through updateIni(false, null), sets isOK and disposes. Callers read isOK and the
 * getters after the modal dialog closes, and initialize resets isOK before each showing. The save
 * and open buttons send a user-chosen file through the same updateIni path.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * LASとオルソ画像の入力先、読み込むオルソファイルの絞り込み、LAS出力先を設定するダイアログ
 * 
 */
class LASSetColorFromOrtho0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the DialogInit section name, in the validation messages, in the settings file
	 * choosers and in the title, so it must match between saving and loading.
	 */
	private String menuName;
	// Action名
	private String classNameAction;

	/** AppMediator */
	private AppMediator appMediator;
	/** OK処理の場合はtrue */
	private boolean isOK;

	/**
	 * Each getter returns these texts as typed, untrimmed, and updateIni stores each one under a
	 * key equal to its field name.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	/**
	 * Layout of jPanelOpenLas, which puts the path field in the centre and its chooser button on
	 * the east.
	 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonOpenImage = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Folder mode is preselected in jbInit. The choice decides whether the LAS choosers pick files
	 * or folders, and whether checkValid rejects identical input and output paths.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	/**
	 * Selected by default, so VLRs are copied unless the user or a loaded settings file clears it.
	 */
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelOpenOpenExtension = new JPanel();
	/**
	 * The .tif button is preselected, so getOpenImageExtension returns "tif" until another choice
	 * is made or loaded.
	 */
	private final JRadioButton jRadioButtonOpenExtensionTif = new JRadioButton();
	private final JRadioButton jRadioButtonOpenExtensionPng = new JRadioButton();
	private final ButtonGroup buttonGroupOpenExtension = new ButtonGroup();

	/**
	 * RGBを設定するダイアログ
	 * 
	 * @param menuName       メニュー名
	 * @param classNameAction Action名
	 * @param file            『パラメータファイル設定』で指定したパラメータファイル
	 * @param appMediator    AppMediator
	 */
	LASSetColorFromOrtho0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title shows the menu name and adds a note that the menu works with batch processing
		// over several menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If building the components throws, the error is only printed and construction goes on to
		// load the settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a null file, DialogInit falls back to its own readFile(); otherwise the chosen
		// parameter file is read, reporting to the land report.
		updateIni(true, file);
	}

	// コンポーネントの初期化
	private void jbInit() throws Exception {
		jButtonOK.setText("OK"); // NOI18N
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible blocks until processOk or processCancel disposes
		// it, so the caller reads isOK only after the user has finished.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				processInitOpen();
			}
		});

		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The chooser follows the file/folder radio and writes its selection into
				// jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// The nine rows fill in add order: file/folder choice, LAS input, a spacer, the image
		// folder, the extension, a spacer, Generation Software, VLRs, then the LAS output. Adding
		// a row means raising this count.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// The ButtonGroup keeps exactly one of the two selected; folder mode is the default.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);

		// オルソ画像
		JPanel panel = new JPanel();
		this.jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"オルソ画像ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenImage.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldOpenImage.setColumns(10);
		panel.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jButtonOpenImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the LAS choosers, this passes a constant false instead of the file/folder
				// radio state, so the image chooser does not follow that setting.
				DialogOpen.selectOpenPng(false, jTextFieldOpenImage, appMediator.getLandFrame());
			}
		});
		jButtonOpenImage.setText("選択...");
		panel.add(jButtonOpenImage, BorderLayout.EAST);

		jPanelOpenOpenExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"オルソ画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenOpenExtension);
		// Zero rows with two columns lets the grid add rows as needed while keeping the two
		// extension buttons side by side.
		GridLayout gridLayout = new GridLayout();
		gridLayout.setColumns(2);
		gridLayout.setRows(0);
		jPanelOpenOpenExtension.setLayout(gridLayout);

		buttonGroupOpenExtension.add(jRadioButtonOpenExtensionTif);
		jRadioButtonOpenExtensionTif.setText(".tif");
		jRadioButtonOpenExtensionTif.setSelected(true);
		jPanelOpenOpenExtension.add(jRadioButtonOpenExtensionTif);
		
		buttonGroupOpenExtension.add(jRadioButtonOpenExtensionPng);
		jRadioButtonOpenExtensionPng.setText(".png");
		jPanelOpenOpenExtension.add(jRadioButtonOpenExtensionPng);
		
		jPanelCenter.add(jLabelSpace1);
		// The south panel lists OK, Cancel, Save settings and Open settings in add order; Help is
		// appended last, at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The output chooser also follows the file/folder radio, so the input and output
				// are picked in the same mode.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});

		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Keeping the string from the source LAS is the default Generation Software choice.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// Added before the "this application" button, so it takes the first grid column.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);

		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The help topic key is the class name, given as a literal, so renaming the class
				// does not change it.
				DialogHelp.processHelp("LASSetColorFromOrtho0Dialog");
			}
		});

		jPanelSouth.add(jButtonHelp);
	}

	/** リソースに指定されている変数の値を更新 */
	void updateIni(boolean load, File file) {
		// The settings store is keyed by menu name and action name. When loading, the file must be
		// read before the components are updated; when saving, the components are collected first
		// and written afterwards.
		DialogInit init = new DialogInit(this.menuName, classNameAction);
		if (load) {
			if (file == null)
				init.readFile();
			else
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Both radios of each group are stored separately under keys equal to the field names.
		// Changing a key string makes older settings files stop restoring that control.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
		init.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", load);
		init.updateIni(jRadioButtonOpenExtensionTif, "jRadioButtonOpenExtensionTif", load);
		init.updateIni(jRadioButtonOpenExtensionPng, "jRadioButtonOpenExtensionPng", load);
		init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", load);
		init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", load);
		init.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", load);
		init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", load);
		// The first else belongs to the file check, choosing between the default store and the
		// chosen file. The last else belongs to !load, so only a load refreshes the enabled
		// states.
		if (!load)
			if (file == null)
				init.saveFile();
			else
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		else
			updateEnabled();
	}

	/** ファイルテキストの選択状態などに合わせて使用可、不可を設定 */
	private void updateEnabled() {
	}

	/** ダイアログが表示される度に呼び出される */
	void initialize() {
		// Clearing isOK here means a dialog reused after an earlier OK reports false until OK is
		// pressed again.
		updateEnabled();
		isOK = false;
	}

	/** OK処理の場合はtrue */
	boolean isOK() {
		return isOK;
	}

	/** ファイル指定の場合はtrue、フォルダ指定の場合はfalse */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** LASファイル、入力フォルダ */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/** オルソ画像 */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	/** オルソ画像拡張子 */
	String getOpenImageExtension() {
		// Returns the extension without a dot. If neither button is selected, it logs the case and
		// falls back to "tif".
		if (jRadioButtonOpenExtensionTif.isSelected())
			return "tif";
		else if (jRadioButtonOpenExtensionPng.isSelected())
			return "png";
		ErrorLog.println("LASSetColorFromOrtho0Dialog::getOpenImageExtension unknown");
		return "tif";
	}

	/** Generation Softwareにこのアプリケーションを記録する場合はtrue */
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	/** Generation Softwareに元のLASの文字列を記録する場合はtrue */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/** Variable Length Records (VLRs)をコピーする場合はtrue */
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	/** LASファイル、出力フォルダ */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/** 入力チェック */
	private boolean checkValid() {
		// Checks run in on-screen order and stop at the first failure, so only one problem is
		// reported per OK press.
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas))
			return false;
		if (!SwingUtil.checkString(menuName, "オルソ画像ファイル（入力フォルダ）", jTextFieldOpenImage))
			return false;
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas))
			return false;
		// Applied only in folder mode, with exact string equality: "C:\a" and "C:\a\" count as
		// different, and in file mode identical paths are not rejected here.
		if (jRadioButtonFileOrFolderFolder.isSelected()
				&& jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}

	/** ダイアログの位置を親フレームの中央（画面内に収まる位置）に決定する */
	void setLocationToCenter(JFrame parent) {
		// For example, a parent at (100,50) sized 800x600 with a 400x300 dialog gives (300,200).
		// On a 1024-wide screen, an x of 700 is cut to 1024-400=624, and a negative x becomes 0.
		Dimension dialog = getSize();
		Dimension parentSize = parent.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		point.translate((parentSize.width - dialog.width) / 2, (parentSize.height - dialog.height) / 2);
		point.x = Math.max(0, Math.min(point.x, screen.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screen.height - this.getSize().height));
		setLocation(point.x, point.y);
	}

	/**
	 * On failed validation the dialog stays open with isOK unchanged; on success the values go to
	 * the default settings store before the dialog closes.
	 */
	private void processOk() {
		if (!checkValid())
			return;
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// Cancel closes without calling updateIni, so edits made in this session are not saved.
		isOK = false;
		dispose();
	}

	/** 「設定を保存」ボタンの処理 */
	private void processInitSave() {
		// A null result, such as a cancelled chooser, leaves everything untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null)
			updateIni(false, file);
	}

	/** 「設定を開く」ボタンの処理 */
	private void processInitOpen() {
		// Loading re-applies every stored control value to the open dialog, overwriting whatever
		// the user had entered.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)
			updateIni(true, file);
	}
}
