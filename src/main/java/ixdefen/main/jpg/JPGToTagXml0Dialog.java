/*
 * Modal Swing dialog that collects the options for saving JPEG tag information to XML and/or CSV:
 * whether the input is a file or a folder, the input path, and an XML and a CSV output folder,
 * each switched on by its own checkbox. The constructor builds the components in jbInit and then
 * fills them from saved settings through updateIni(true, file). updateIni reads or writes every
 * control under a fixed key via DialogInit and then resynchronises which output fields are
 * enabled. OK validates the input path, saves the settings, sets isOK and disposes. The caller
 * then reads isOK() and the getters once the modal dialog has returned.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * バッチ処理(複数メニュー指定)に対応した、JPEGファイルのTag情報をXML・CSVへ保存するダイアログクラス。
 */
class JPGToTagXml0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the parent frame for the chooser dialogs and the report target used when a settings
	 * file is read or written.
	 */
	private AppMediator appMediator = null;

	/**
	 * Starts false; only processButtonOk sets it true, after validation passes. Closing the window
	 * leaves it unchanged, which is why initialize() exists.
	 */
	private boolean isOK;

	/**
	 * Used in the title, as the settings key for DialogInit, in the validation message and for the
	 * settings file choosers.
	 */
	private String menuName;
	private String classNameAction;

	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JTextField jTextFieldSaveXml = new JTextField();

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
	private final JCheckBox jCheckBoxSaveXml = new JCheckBox("保存");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("保存");
	private final JButton jButtonSaveXml = new JButton();

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction 初期情報保存用クラス名称
	 * @param file 初期情報ファイル
	 * @param appMediator アプリケーションの仲介オブジェクト
	 */
	JPGToTagXml0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception while building the components is only printed, so construction continues
		// and the settings are still applied to whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit because it writes into the components; a null file means the default
		// settings location.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, making it visible blocks the caller until one of the
		// buttons calls dispose() or the window is closed.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser follows the current
				// file-or-folder choice rather than the one in effect when the dialog opened.
				DialogOpen.selectOpenJpg(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		// Five rows, filled in the order they are added: file/folder choice, JPEG input, an empty
		// spacer label, XML output, then CSV output (added further down, after the XML row).
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is only the default before settings are loaded; a saved radio state
		// overrides it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"JPEGファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jLabelSpace0);
		JPanel jPanel = new JPanel();
		jPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XMLファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanel);
		jPanel.setLayout(new BorderLayout());
		jTextFieldSaveXml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jButtonSaveXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		jButtonSaveXml.setText("選択...");
		jPanel.add(jButtonSaveXml, BorderLayout.EAST);
		jCheckBoxSaveXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// XML output is checked by default and CSV is left unchecked; the enabled state of their
		// fields is applied later by updateEnabled at the end of loading.
		jCheckBoxSaveXml.setSelected(true);
		jPanel.add(jCheckBoxSaveXml, BorderLayout.WEST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGToTagXml0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"CSVファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jCheckBoxSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveCsv.add(jCheckBoxSaveCsv, BorderLayout.WEST);
	}

	/**
	 * 初期情報更新
	 * @param load 読み込み
	 * @param file 初期情報ファイル
	 */
	void updateIni(boolean load, File file) {
		// A fresh DialogInit is built on each call, keyed by menuName and classNameAction, so
		// settings are kept separately per menu.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction); // 初期値
		// When loading, the file is read before the values are pushed into the controls. When
		// saving, the controls are copied out first and written afterwards, so the two halves of
		// this method must keep this order.
		if (load) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string must match the one used when the settings were saved; renaming a key
		// leaves that control at its current value when older settings are loaded.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", load);
		dialogInit.updateIni(jCheckBoxSaveXml, "jCheckBoxSaveXml", load);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", load);
		dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", load);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);
		if (!load) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only after loading, so the text fields and buttons match the checkbox states that
			// were just restored.
			updateEnabled();
		}
	}

	/**
	 * isSelected()に従ってGUIの非活性、活性を切り替える
	 */
	private void updateEnabled() {
		// Each output row's text field and chooser button follow its checkbox, while the checkbox
		// itself always stays enabled; for example, unchecking XML greys out the XML path and its
		// button.
		boolean selectedXml = jCheckBoxSaveXml.isSelected();
		jTextFieldSaveXml.setEnabled(selectedXml);
		jButtonSaveXml.setEnabled(selectedXml);
		boolean selectedCsv = jCheckBoxSaveCsv.isSelected();
		jTextFieldSaveCsv.setEnabled(selectedCsv);
		jButtonSaveCsv.setEnabled(selectedCsv);
	}

	/**
	 * 初期化する
	 */
	void initialize() {
		// Resets the result so that a dialog shown again does not report the OK from an earlier
		// showing.
		this.isOK = false;
	}

	/**
	 * ダイアログ内で入力された情報が有効であるのかをチェックする
	 * @return 情報が有効の場合はtrue
	 */
	private boolean checkValid() {
		// Only the JPEG input path is checked here; the XML and CSV paths are passed on as typed.
		// On failure the dialog stays open.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログの戻り値が正常を示しているかどうかを返す
	 * @return 戻り値が正常を示していればtrue
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * JPEGファイルかフォルダかを指定するGUIで、ファイルが選択されているかどうかを返す
	 * @return JPEGファイルが選択されている場合はtrue
	 */
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * JPEGファイルの情報を入力するGUI上の文字列を返す
	 * @return JPEGファイルの情報を入力するGUI上の文字列
	 */
	String getOpenJpg() {
		return this.jTextFieldOpenJpg.getText();
	}

	/**
	 * GUI上でXMLファイル保存がチェックされているかどうかを返す
	 * @return GUI上でXMLファイル保存がチェックされている場合はtrue
	 */
	boolean isSaveXml() {
		return this.jCheckBoxSaveXml.isSelected();
	}

	/**
	 * XMLファイルを保存するGUI上の文字列を返す
	 * @return XMLファイルを保存するGUI上の文字列を返す
	 */
	String getSaveXml() {
		return this.jTextFieldSaveXml.getText();
	}

	/**
	 * GUI上でCSVファイル保存がチェックされているかどうかを返す
	 * @return GUI上でCSVファイル保存がチェックされている場合はtrue
	 */
	boolean isSaveCsv() {
		return this.jCheckBoxSaveCsv.isSelected();
	}

	/**
	 * CSVファイルを保存するGUI上の文字列を返す
	 * @return CSVファイルを保存するGUI上の文字列
	 */
	String getSaveCsv() {
		return this.jTextFieldSaveCsv.getText();
	}

	/**
	 * 引数のフレームの中央にこのダイアログが来るように、位置を変更する
	 * @param appframe フレーム
	 */
	void setLocationToCenter(JFrame appframe) {
		// Centres the dialog on the frame and then clamps it to the screen, so the dialog's size
		// must already be set. Example: a frame at (100,50) sized 800x600, a dialog sized 400x300
		// and a screen of 1920x1080 give (100+200, 50+150) = (300,200), which lies inside [0,1520]
		// x [0,780] and is kept. A frame at x=-300 would give -100, clamped to 0.
		Dimension d = this.getSize();
		Dimension f = appframe.getSize();
		Dimension s = this.getToolkit().getScreenSize();
		Point p = appframe.getLocation();
		p.translate( (f.width - d.width) / 2, (f.height - d.height) / 2);
		p.x = Math.max(0, Math.min(p.x, s.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, s.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OKボタンをクリックされた場合の処理。
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Saving to the default location happens only after validation passes, so the next time
		// the dialog opens it restores these inputs.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンをクリックされた場合の処理。
	 */
	private void processButtonCancel() {
		isOK = false;
		// Cancel neither validates nor saves the settings.
		dispose();
	}

	/**
	 * 設定を保存ボタンをクリックされた場合の処理。
	 */
	private void processButtonInitSave() {
		// A null result means the user cancelled the chooser, and nothing is written.
		File saveFile = DialogInit.getFileSave(menuName, this);
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	/**
	 * 設定を開くボタンをクリックされた場合の処理。
	 */
	private void processButtonInitOpen() {
		// Loading from the chosen file overwrites every keyed control and then reapplies the
		// enabled state.
		File openFile = DialogInit.getFileOpen(menuName, this);
		if (openFile != null) {
			updateIni(true, openFile);
		}
	}

} // JPGToTagXml0Dialog
