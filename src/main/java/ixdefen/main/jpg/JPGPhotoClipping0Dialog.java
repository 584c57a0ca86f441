/*
 * Shows a modal Swing dialog that collects an input JPEG path (a single file or a folder), one of
 * two fixed resize choices and an output path, and stores them in a settings file. Settings are
 * read and written through DialogInit, keyed by the menu name and the action class name. The
 * constructor builds the controls with jbInit and then loads the default settings into them. OK
 * validates the input field, writes the current values back to the default settings file, sets the
 * OK flag and disposes the dialog. The caller then reads the choices through the package-level
 * getters.
 */
package ixdefen.main.jpg;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 写真の画像サイズ変更ダイアログ
 */
class JPGPhotoClipping0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;

	/**
	 * Starts false and becomes true only after OK passes validation; Cancel and initialize reset
	 * it to false, so after the modal dialog closes the caller reads it through isOK() to decide
	 * whether to run.
	 */
	private boolean isOK;

	/**
	 * Together with classNameAction this selects which DialogInit settings are read and written;
	 * menuName also appears in the title, the validation message and the settings file choosers.
	 */
	private String menuName;
	private String classNameAction;

	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenJpg = new JButton();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final BorderLayout bl_jPanelOpenJpg = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveJpg = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Grouping makes file mode and folder mode mutually exclusive, so isFileOrFolderFile() false
	 * means folder mode.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelPattern0 = new JPanel();
	private final JRadioButton jRadioButtn_from_1920_1080_to_1620_1080 = new JRadioButton("画像サイズを 1920 x 1080 を 1620 x 1080 に変更（ 16:9 から 3:2 ）");
	private final JPanel jPanel1 = new JPanel();
	private final JRadioButton jRadioButtn_from_1920_1080_to_1440_1080 = new JRadioButton("画像サイズを 1920 x 1080 を 1440 x 1080 に変更（ 16:9 から 4:3）");
	/**
	 * Holds both resize radio buttons so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup_from_to = new ButtonGroup();


	///////////////////////////////////////////////////////////////////////////
	// コンストラクタメソッド
	///////////////////////////////////////////////////////////////////////////
	JPGPhotoClipping0Dialog(
		String menuName,
		String classNameAction,
		File file,
		AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction still goes on to load the
		// default settings (a null file) into whatever controls were built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 設定を読み込む
		updateIni(true, file);
	}


	///////////////////////////////////////////////////////////////////////////
	// jbInit メソッド
	///////////////////////////////////////////////////////////////////////////
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose is called from
		// OK, Cancel or the window close.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the current file or folder mode so the chooser picks the matching kind of
				// path and writes it into the input text field.
				DialogOpen.selectOpenJpg(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenJpg,
					0,
					appMediator.getLandFrame());
			}
		});
		// Seven rows in this order: file or folder mode, input path, spacer, first resize choice,
		// second resize choice, spacer and output path.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode and the 1620 x 1080 choice are only defaults; updateIni(true, ...) in the
		// constructor can overwrite them with saved values.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEGファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jLabelSpace0);
		jPanelPattern0.setBorder(new TitledBorder(null, "画像のサイズを変更", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPattern0);
		jPanelPattern0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroup_from_to.add(jRadioButtn_from_1920_1080_to_1620_1080);
		jRadioButtn_from_1920_1080_to_1620_1080.setToolTipText("");
		jRadioButtn_from_1920_1080_to_1620_1080.setSelected(true);
		jPanelPattern0.add(jRadioButtn_from_1920_1080_to_1620_1080);
		jPanel1.setBorder(new TitledBorder(null, "画像のサイズを変更", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanel1);
		jPanel1.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroup_from_to.add(jRadioButtn_from_1920_1080_to_1440_1080);
		jRadioButtn_from_1920_1080_to_1440_1080.setToolTipText("");
		jPanel1.add(jRadioButtn_from_1920_1080_to_1440_1080);
		jPanelCenter.add(jLabelSpace1);
		JPanel jPanel = new JPanel();
		jPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEGファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanel);
		jPanel.setLayout(new BorderLayout());
		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jButtonSaveJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveJpg,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveJpg.setText("選択...");
		jPanel.add(jButtonSaveJpg, BorderLayout.EAST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Help content is looked up by this class's simple name, so renaming the class
				// changes which help is shown.
				DialogHelp.processHelp(JPGPhotoClipping0Dialog.class.getSimpleName());
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}


	/***********************************************************************************
	* 呼び出し元クラス名から初期ファイルフルパスを作り、その設定を読み込む。
	* @param isLoad	'読み込み'の時はtrue,'書き込み'の時はfalse
	 * @param file0	設定ファイル（nullの時は初期ファイル）
	***********************************************************************************/
	void updateIni(boolean isLoad, File file0) {

		// A new DialogInit is built on every call, so loading and saving always use the settings
		// identified by menuName and classNameAction.
		DialogInit ini = new DialogInit(this.menuName, this.classNameAction);

		// 初期ファイルを読み込む
		if (isLoad) {
			// A null file means the default settings file. Otherwise the chosen path is read, and
			// the land report object from appMediator is passed along with it.
			if (file0 == null) {
				ini.readFile( );
			} else {
				ini.readFile(file0.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// Each call either copies the stored value into the control (load) or copies the control's
		// value into ini (save). The string keys must stay the same, because renaming one stops
		// older settings files from restoring that control.
		ini.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		ini.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);

		ini.updateIni(this.jTextFieldOpenJpg, "jTextFieldOpenJpg", isLoad);

		ini.updateIni(
			this.jRadioButtn_from_1920_1080_to_1620_1080, "jRadioButtn_from_1920_1080_to_1620_1080", isLoad);

		ini.updateIni(
			this.jRadioButtn_from_1920_1080_to_1440_1080, "jRadioButtn_from_1920_1080_to_1440_1080", isLoad);

		ini.updateIni(this.jTextFieldSaveJpg, "jTextFieldSaveJpg", isLoad);

		// 初期ファイルを保存
		if (isLoad == false) {
			if (file0 == null) {
				ini.saveFile( );
			} else {
				ini.saveFile(file0.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			// 読み込みの時は値に応じて設定文字列の有効・無効を設定
			this.updateEnabled();
		}
	}

	/***********************************************************************************
	 * 読み込めれた値に応じて更新
***********************************************************************************/
	private void updateEnabled() {

	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Clearing the flag lets a reused instance avoid reporting an OK from an earlier showing.
		this.isOK = false;
	}


	/**
	 * Only the input path field is required. The output path and the resize choice are not checked
	 * here.
	 */
	private boolean checkValid() {

		// 必須入力チェック
		if (SwingUtil.checkString(
			this.menuName,
			"JPEGファイル入力フォルダ",
			this.jTextFieldOpenJpg) == false) {
			return false;
		}

		return true;
	}


	boolean isOK() {
		return this.isOK;
	}


	/**
	 * True means the input path names one file; false means it names a folder.
	 */
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}


	String getOpenJpg() {
		return this.jTextFieldOpenJpg.getText();
	}

	/**
	 * The button group keeps this and is_from_1920_1080_to_1440_1080 from both returning true.
	 */
	boolean is_from_1920_1080_to_1620_1080() {
		return this.jRadioButtn_from_1920_1080_to_1620_1080.isSelected();
	}

	boolean is_from_1920_1080_to_1440_1080() {
		return this.jRadioButtn_from_1920_1080_to_1440_1080.isSelected();
	}

	String getSaveJpg() {
		return this.jTextFieldSaveJpg.getText();
	}

	/**
	 * Centres the dialog over the frame and then clamps it to the screen. It uses getSize, so it
	 * must be called after the dialog has been sized. Example: frame at (100, 50) sized 800x600
	 * and dialog 400x300 gives a shift of (200, 150), so the dialog goes to (300, 200). That is
	 * kept unless it would go past the right or bottom screen edge or below 0.
	 */
	void setLocationToCenter(JFrame frame0) {
		Dimension dlg_size = this.getSize();
		Dimension frm_size = frame0.getSize();
		Dimension screen_size = this.getToolkit().getScreenSize();
		Point location = frame0.getLocation();
		location.translate((frm_size.width - dlg_size.width) / 2, (frm_size.height - dlg_size.height) / 2);
		location.x = Math.max(0, Math.min(location.x, screen_size.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen_size.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}


///////////////////////////////////////////////////////////////////////////
// processイベント
///////////////////////////////////////////////////////////////////////////

	/**
	 * 機能   ：「OK」ボタン押下処理です。
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and isOK keeps its current value.
		if (this.checkValid() == false) {	// 入力値チェック
			return;
		}

		// The values are saved to the default settings file before closing, so the next dialog
		// built with a null file restores them.
		this.updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}


	/**
	 * 機能   ：「キャンセル」ボタンを押下した処理です。
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so any edits made in this session are discarded.
		this.isOK = false;
		this.dispose();
	}


	/***********************************************************************************
	 * ファイル保存
	***********************************************************************************/
	private void processButtonInitSave() {
		// A null result from the chooser leaves everything untouched. Otherwise the current
		// control values are written to the chosen file, and the default file is not changed.
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}


	/***********************************************************************************
	 * ファイル読み込み
	***********************************************************************************/
	private void processButtonInitOpen() {
		// Loading a chosen file updates the open dialog's controls in place, using the same keys
		// that updateIni uses to save.
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
