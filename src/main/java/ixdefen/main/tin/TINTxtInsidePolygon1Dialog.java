/*
 * A modal Swing dialog that collects two TIN text inputs, each a file or a folder, plus an output
 * path and a flag for treating the first column as a classification code. The constructor builds
 * the layout with jbInit and then fills the components from stored settings through
 * updateIni(true, file). OK runs checkValid, writes the current values back through
 * updateIni(false, null), sets isOK and disposes the dialog. The caller then reads isOK and the
 * getters. The components themselves hold the values, and DialogInit maps each one to a settings
 * key.
 */
package ixdefen.main.tin;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TINとポリゴンに対するバッチ処理関連ダイアログ（複数メニュー指定対応）
 */
class TINTxtInsidePolygon1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used in the title, in validation messages, and together with classNameAction to build the
	 * DialogInit that reads and saves settings.
	 */
	private String menuName;
	private String classNameAction;

	private AppMediator appMediator;
	/**
	 * Becomes true only in processOk, after validation and the settings save succeed.
	 * processCancel and initialize set it back to false.
	 */
	private boolean isOK;

	// 入力TINファイル(.txt)（ファイル、フォルダ）
	private final JTextField jTextFieldOpenTxt0 = new JTextField();
	// 出力TINファイル(.txt)
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTxt0 = new JPanel();
	private final JButton jButtonOpenTxt0 = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveTxt = new BorderLayout();
	private final JButton jButtonSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * The two radio buttons share buttonGroupFileOrFolder, so exactly one is selected. The file
	 * button's state is passed to every chooser and is exposed through isFileOrFolderFile.
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");

	// 1列目を分類コードとして扱うか
	private final JCheckBox jCheckBoxFirstClassCode = new JCheckBox("1列目は分類コード");

	// 入力TINファイル(.txt)（2つ目）
	private final JPanel jPanelOpenTxt1 = new JPanel();
	private final JTextField jTextFieldOpenTxt1 = new JTextField();
	private final JButton jButtonOpenTxt1 = new JButton();

	/*
	 * コンストラクタ
	 */
	TINTxtInsidePolygon1Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// An exception from jbInit is only printed and construction goes on. This can leave a
		// dialog that is only partly built.
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs after jbInit, so loaded values override the defaults set there, such as the
		// preselected folder radio button.
		updateIni(true, file);
	}

	/*
	 * 初期化
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Because the dialog is modal, setVisible blocks the caller until dispose is called, so
		// isOK and the getters can be read right after it returns.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 入力TINファイル(.txt)（ファイル、フォルダ）
		jTextFieldOpenTxt0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "TIN(.txt)ファイル入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt0.setLayout(borderLayout6);
		jButtonOpenTxt0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The chooser mode follows the radio selection at the moment of the click, so
				// switching between file and folder changes what the next selection dialog offers.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldOpenTxt0, 0,
						appMediator.getLandFrame());
			}
		});

		// The rows of GridLayout fill in the order components are added: file/folder choice, input
		// 0, input 1, checkbox, spacer label, output panel. Adding or removing a row needs the row
		// count changed here.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		// フォルダかファイルかの指定
		jPanelFileOrFolder.setBorder(new TitledBorder(null,
				"ファイル指定あるいはフォルダ指定", 4, 2, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// ファイルを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// フォルダを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until settings from updateIni replace it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenTxt0.setText("選択...");
		jPanelOpenTxt0.add(jTextFieldOpenTxt0, BorderLayout.CENTER);
		jPanelOpenTxt0.add(jButtonOpenTxt0, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt0);

		// 1列目を分類コードとして扱うか
		jCheckBoxFirstClassCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// 入力TINファイル(.txt)（2つ目）
		jPanelOpenTxt1.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "TIN(.txt)ファイル入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxt1);
		jPanelOpenTxt1.setLayout(new BorderLayout());
		jTextFieldOpenTxt1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt1.add(jTextFieldOpenTxt1, BorderLayout.CENTER);
		jButtonOpenTxt1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldOpenTxt1, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt1.setText("選択...");

		jPanelOpenTxt1.add(jButtonOpenTxt1, BorderLayout.EAST);

		jPanelCenter.add(jCheckBoxFirstClassCode);

		// SPACE：
		jPanelCenter.add(jLabelSpace0);

		// パネルにボタンを配置
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// 出力TINファイル(.txt)
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTxt.setText("選択...");
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser reads the same radio button as the inputs, so the output is a
				// file when the inputs are files and a folder otherwise.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "TIN(.txt)ファイル出力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(bl_jPanelSaveTxt);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ダイアログのヘルプボタン
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is chosen by this literal class-name string, so renaming the
				// class does not change which help is shown.
				DialogHelp.processHelp("TINTxtInsidePolygon1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/*
	 * 設定ファイルの読み込み、更新
	 */
	void updateIni(boolean isOpen, File file) {
		// isOpen sets the direction. When loading, the settings are read first and then pushed
		// into each component. When saving, each component's value is copied in and the file is
		// written at the end. A null file uses DialogInit's own location for this menuName and
		// classNameAction. Otherwise the given path is used, with the land report passed along.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isOpen) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), 
						appMediator.getLandReport());
			}
		}

		// ファイルかフォルダかの指定
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isOpen);

		// 入力TINファイル(.txt)（ファイル、フォルダ）
		dialogInit.updateIni(jTextFieldOpenTxt0, "jTextFieldOpenTxt0", isOpen);

		// 入力TINファイル(.txt)（2つ目）
		dialogInit.updateIni(jTextFieldOpenTxt1, "jTextFieldOpenTxt1", isOpen);

		// 1列目を分類コードとして扱うか
		dialogInit.updateIni(jCheckBoxFirstClassCode, "jCheckBoxFirstClassCode", isOpen);

		// 出力TINファイル(.txt)
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isOpen);

		// Saving must stay after all the per-component updateIni calls, or the last values would
		// be missing from the file.
		if (!isOpen) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), 
						appMediator.getLandReport());
			}
		} else {
			// コンポーネントの表示の有効無効切替
			updateEnabled();
		}
	}

	/*
	 * コンポーネントの表示の有効無効切替
	 */
	private void updateEnabled() {
	}
	
	/*
	 * 初期化
	 */
	void initialize () {
		
		// コンポーネントの表示の有効無効切替
		updateEnabled();
		
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * Each getter reads the live component, so the values reflect the last edit or the last load,
	 * including after the dialog has been disposed.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenTxt0() {
		return jTextFieldOpenTxt0.getText();
	}
	
	String getOpenTxt1() {
		return jTextFieldOpenTxt1.getText();
	}

	boolean isFirstClassCode() {
		return jCheckBoxFirstClassCode.isSelected();
	}

	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * Only the two input fields are checked, and the first one that fails stops the check. The
	 * output field and the checkbox are not validated here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName,
				"TIN(.txt)の入力ファイル、入力フォルダ", jTextFieldOpenTxt0))
			return false;
		if (!SwingUtil.checkString(menuName,
				"TIN(.txt)の入力ファイル、入力フォルダ", jTextFieldOpenTxt1))
			return false;

		return true;
	}

	/*
	 * センターに配置
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog over the frame, then clamps it onto the screen. For example, a frame
		// at (100,50) of size 800x600 and a dialog of 400x300 give (300,200). If the dialog is
		// larger than the screen, Math.max pins it to 0. The dialog's size must already be set
		// before this is called.
		Dimension size = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension desktopSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - size.width) / 2,
				(frameSize.height - size.height) / 2);
		p.x = Math.max(0, Math.min(p.x, desktopSize.width
				- this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, desktopSize.height
				- this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * On a failed check the method returns with the dialog still open and isOK unchanged. Settings
	 * are saved before isOK is set and the dialog is disposed.
	 */
	private void processOk() {
		if (!checkValid())
			return;

		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	private void processCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null result, for example when the chooser is cancelled, leaves both the settings and the
	 * components untouched.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loading replaces the current component values with those in the chosen file, without closing
	 * the dialog.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
