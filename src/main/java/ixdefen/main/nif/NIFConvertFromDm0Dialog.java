/*
 * Modal dialog that asks for a DM input path, a NIF2 (.dat) output path and whether the input is a
 * single file or a folder, and keeps these four values in settings files through DialogInit. The
 * constructor builds the widgets with jbInit and then loads saved values into them with
 * updateIni(true, ...). Because the dialog is modal, the caller is blocked while it is shown.
 * Afterwards the caller reads isOK() and the getters. OK validates both paths, saves the current
 * values to the default settings and closes; Cancel closes with isOK false. The settings buttons
 * write or read the same four keys in a file the user picks.
 */
package ixdefen.main.nif;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ＤＭ０→ＮＩＦバッチ処理(複数メニュー指定)用ダイアログ
 */
class NIFConvertFromDm0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOK has validated and saved; set false by Cancel and by
	 * initialize(), so callers read it after the modal dialog returns.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveNif = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonOpenDm = new JButton();
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();
	private final BorderLayout bl_jPanelSaveNif = new BorderLayout();
	private final JButton jButtonSaveNif = new JButton();
	private final JPanel jPanelSaveNif = new JPanel();

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();

	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * コンストラクタ
	 *
	 * @param   iniFile 設定ファイル（null の場合は既定の設定を読み込む）
	 * @param   appMediator AppMediator のインスタンスが格納されること。
	 */
	NIFConvertFromDm0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
    	super();
    	setTitle(menuName + " --- "
    			+ "「バッチ処理(複数メニュー指定)」対応");
    	this.menuName = menuName;
    	this.classNameAction = classNameAction;
    	this.appMediator = appMediator;

        // A failure while building the widgets is only printed, so construction goes on and
        // updateIni still runs on whatever was built.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after jbInit so stored values replace the defaults set there, such as the File
        // radio button selected by default.
        updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(
			new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					processButtonOK();
				}
			});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(
    		new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});

		// Modal, so showing the dialog blocks the caller until dispose() in OK or Cancel.
		this.setModal(true);

		// 「設定を保存」ボタン
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		// 「設定を開く」ボタン
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// ファイル選択( DMファイル )
		this.jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DMファイル(入力)",
				TitledBorder.LEADING,
				TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelOpenDm.setLayout(this.bl_jPanelOpenDm);
		this.jButtonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The File radio decides whether the chooser picks a file or a folder, and the
				// chosen path is written into the input text field. The chooser uses the land
				// frame as its parent.
				DialogOpen.selectOpenDm(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});

		// Four rows in add order: the file/folder choice, the input panel, an empty spacer label
		// and the output panel.
		this.jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));

		this.jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelFileOrFolder);
		// Zero rows with two columns places the two radio buttons side by side and adds rows only
		// as needed.
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		// ファイルを指定(ラジオボタン)
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		this.jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		// フォルダを指定(ラジオボタン)
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		this.jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);

		this.jButtonOpenDm.setText("選択...");
		this.jPanelOpenDm.add(this.jTextFieldOpenDm, BorderLayout.CENTER);
		this.jPanelOpenDm.add(this.jButtonOpenDm, BorderLayout.EAST);

		this.jPanelCenter.add(this.jPanelOpenDm);

		this.jPanelCenter.add(this.jLabelSpace0);

		// ファイル選択（NIFファイル）
		this.jTextFieldSaveNif.setHorizontalAlignment(JTextField.LEFT);
		this.jButtonSaveNif.setText("選択...");
		this.jButtonSaveNif.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveNif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveNif, appMediator.getLandFrame());
			}
		});
		this.jPanelSaveNif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"NIF2(.dat)ファイル(出力)",
				TitledBorder.LEADING,
				TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelSaveNif.setLayout(bl_jPanelSaveNif);
		this.jPanelSaveNif.add(this.jTextFieldSaveNif, BorderLayout.CENTER);
		this.jPanelSaveNif.add(this.jButtonSaveNif, BorderLayout.EAST);

		this.jPanelCenter.add(this.jPanelSaveNif);

		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);

		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);

		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic key is the simple class name.
				DialogHelp.processHelp(NIFConvertFromDm0Dialog.class.getSimpleName());
			}
		});
		this.jButtonHelp.setText("ヘルプ");
		this.jPanelSouth.add(this.jButtonHelp);

	}

	/**
	 * With read true, settings are loaded first and then pushed into the widgets. With read false,
	 * widget values are collected first and then saved. A null iniFile uses the no-argument
	 * readFile/saveFile of a DialogInit built from menuName and classNameAction.
	 */
	void updateIni(boolean read, File iniFile) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// These key strings must match between saving and loading, or stored values will not be
		// found.
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);

		dialogInit.updateIni(this.jTextFieldOpenDm, "jTextFieldOpenDm", read);
		dialogInit.updateIni(this.jTextFieldSaveNif, "jTextFieldSaveNif", read);

		if (!read) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
			}

		} else {
			updateEnabled();
		}

	}

	private void updateEnabled() {
	}

	/**
	 * Resets the result so a reused dialog does not report a previous OK.
	 */
	void initialize() {
		updateEnabled();
		this.isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	// ファイルを指定あるいはフォルダを指定
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenDm() {
		return this.jTextFieldOpenDm.getText();
	}

	String getSaveNif() {
		return this.jTextFieldSaveNif.getText();
	}

	// チェック
	private boolean checkValid() {

		// ＤＭファイル(入力)
		if (!SwingUtil.checkString(
				this.menuName, "DMファイル(入力)", this.jTextFieldOpenDm)) {
			// Checks stop at the first field SwingUtil.checkString rejects, so the output field is
			// checked only when the input field passes.
			return false;
		}

		// ＮＩＦ２ファイル(出力)
		if (!SwingUtil.checkString(
				this.menuName, "NIF2(.dat)ファイル(出力)", this.jTextFieldSaveNif)) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the dialog's current size, so it should be called after the dialog has been sized.
	 */
	void setLocationToCenter(JFrame landFrame) {
		Dimension sizeMe = this.getSize();
		Dimension sizeLandFrame = landFrame.getSize();
		Dimension sizeWindow = this.getToolkit().getScreenSize();

		Point pointLandFrame = landFrame.getLocation();

		// Example: frame at (100,50) sized 800x600 with a 400x300 dialog moves the point by
		// (200,150) to (300,200), centring the dialog over the frame.
		pointLandFrame.translate((sizeLandFrame.width - sizeMe.width) / 2, (sizeLandFrame.height - sizeMe.height) / 2);
		// Clamps so the dialog stays on screen: x is kept between 0 and screen width minus dialog
		// width, e.g. at most 1520 on a 1920-wide screen for a 400-wide dialog.
		pointLandFrame.x = Math.max(0, Math.min(
				pointLandFrame.x, sizeWindow.width - this.getSize().width));
		pointLandFrame.y = Math.max(0, Math.min(
				pointLandFrame.y, sizeWindow.height - this.getSize().height));
		this.setLocation(pointLandFrame.x, pointLandFrame.y);

	}

	// OKボタンのイベント処理
	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings so a later dialog built with a null iniFile starts with
		// these values.
		updateIni(false, null);
		this.isOK = true;
		// Closing ends the modal wait, and the caller then sees isOK true.
		this.dispose();
	}

	// キャンセルボタンのイベント処理
	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	// 「設定を保存」ボタンのイベント処理
	private void processButtonInitSave() {
		// A null result means no file was chosen, and nothing is saved.
		File iniFile = DialogInit.getFileSave(this.menuName, this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	// 「設定を開く」ボタンのイベント処理
	private void processButtonInitOpen() {
		// The values loaded from the chosen file replace the current widget contents. The dialog
		// stays open so the user can still edit before OK.
		File iniFile = DialogInit.getFileOpen(this.menuName, this);
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}

}
