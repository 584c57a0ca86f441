/*
 * Modal Swing dialog collecting the settings for the text-to-CSV conversion: input mode (single
 * file or folder), input path, processing option and output path. Each setting is bound under a
 * fixed key to a DialogInit store by updateIni, which copies stored values into the widgets at
 * construction, on "open settings" or for batch use, and copies widget values back on OK or "save
 * settings". OK validates the input path, saves the settings and sets isOK before disposing;
 * Cancel clears isOK. The owning action reads the outcome through the package-private getters once
 * setVisible returns.
 */
package ixdefen.main.txt;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 *
 * TXTToCsv00Dialog.java
 * 
 */
class TXTToCsv00Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;

	private String classNameAction;
	
	private AppMediator appMediator;
	
	/**
	 * True only after OK passed validation; initialize and Cancel reset it, and the action reads
	 * it after the modal dialog closes.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenTxt = new JTextField();

	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenTxt = new JPanel();

	private final JButton jButtonOpenTxt = new JButton();

	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	
	/**
	 * Groups the file and folder radio buttons so exactly one is selected; isFileOrFolderFile
	 * reports which mode is active.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	
	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	//process00
	private final JPanel jPanelProcess00 = new JPanel();
	
	private final GridLayout gl_jPanelProcess00 = new GridLayout();
	
	private final JRadioButton jRadioButtonProcess00 = new JRadioButton();

	// buttonGroup
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

	//help
	private final JButton jButtonHelp = new JButton();
	
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	
	//space
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	
	/**
	 * TXTToCsv00Dialog
	 * @param menuName
	 * @param classNameAction
	 * @param iniFile iniFile or null
	 * @param appMediator
	 */
	TXTToCsv00Dialog(String menuName,
			String classNameAction, File iniFile, AppMediator appMediator) {
		
		super();
		
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the widgets is only printed; construction continues and the
		// dialog object is still returned.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//updateIni
		updateIni(true, iniFile);
		
		return;

	}

	/**
	 * jbInit
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		// button
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonOk();
				return;
			}
		});

		// button
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonCancel();
				return;
			}
		});

		// Modality makes setVisible in the action block until the dialog is disposed.
		this.setModal(true);

		// button
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonInitSave();
				return;
			}
		});

		// button
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonInitOpen();
				return;
			}
		});

		// OpenTxt
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		// OpenTxt
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "テキストファイル(.txt)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);

		// openTxt
		jButtonOpenTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// The current mode is passed to the chooser together with the text field that
				// receives the chosen path.
				DialogOpen.selectOpenTxt(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenTxt, 0, appMediator.getLandFrame());

				return;
			}
		});

		// Six rows filled in add order: mode, input path, spacer, process option, spacer, output
		// path.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		
		// jPanelFileOrFolder
		jPanelFileOrFolder.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelFileOrFolder);
		
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
				return;
			}
		});
		// File mode is the default until stored settings are applied by updateIni.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
				return;
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		jButtonOpenTxt.setText("選択...");
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt);
		
		//jPanel
		jPanelCenter.add(jLabelSpace0);
		
		//------------------------------------------------------------------
		//process00
        jPanelProcess00.setBorder(new TitledBorder(new EtchedBorder(
        		EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
        				160, 160)), "処理",
        				TitledBorder.LEADING, TitledBorder.TOP, null,
        				new Color(0, 0, 0)));
        jPanelProcess00.setLayout(gl_jPanelProcess00);
        gl_jPanelProcess00.setColumns(1);
        gl_jPanelProcess00.setRows(0);
        jRadioButtonProcess00.setSelected(true);
        jRadioButtonProcess00.setText("テキストの３行を、CSVの１行３列にする");
        jRadioButtonProcess00.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                updateEnabled();
                return;
                }
                });
        buttonGroupFormat.add(jRadioButtonProcess00);
        jPanelProcess00.add(jRadioButtonProcess00, null);
		jPanelCenter.add(jPanelProcess00);

		//jPanel
		jPanelCenter.add(jLabelSpace1);
		
		//csv
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "CSVファイル(.csv)出力",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);

		// saveCsv
	    jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				DialogSave.selectSaveCsv(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveCsv, 0, appMediator.getLandFrame());
				
				return;
			}
		});
	    jButtonSaveCsv.setText("選択...");
	    jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

		// south
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// contentPane
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		//help
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTToCsv00Dialog");
				return;
			}
		});
		
		//help
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		
		return;
	}

	/**
	 * updateIni
	 *
	 * @param read read
	 * @param iniFile iniFile or null
	 */
	void updateIni(boolean read, File iniFile) {
		
		// A fresh store is made on each call; the string keys below must match between reading and
		// writing, so renaming one drops previously saved values.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		
		// With read true the store is loaded first and each updateIni call copies its value into
		// the widget; with read false the widgets' values are copied into the store, which is then
		// saved.
		if (read) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());;
			}
		}
		
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		
		//process00
		dialogInit.updateIni(jRadioButtonProcess00, "jRadioButtonProcess00", read);
		
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		
		if (read == false) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());;
			}
		} else {
			// After reading, enabled states are refreshed to match the loaded mode.
			updateEnabled();
		}

		return;
	}
	
	/**
	 * updateEnabled
	 */
	private void updateEnabled() {
		return;
	}

	/**
	 * initialize
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
		return;
	}

	/**
	 * isOK
	 * @return isOK
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * isFileOrFolderFile
	 * 
	 * @return isFileOrFolderFile
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * getOpenTxt
	 * 
	 * @return getOpenTxt
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}
	
	/**
	 * isProcess00
	 * 
	 * @return isProcess00
	 */
	boolean isProcess00() {
		return jRadioButtonProcess00.isSelected();
	}
	
	/**
	 * getSaveCsv
	 * 
	 * @return getSaveCsv
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	/**
	 * checkValid
	 *
	 * @return isValid
	 */
	private boolean checkValid() {
		// Only the input path is checked here; the output path is checked later by the action when
		// it runs.
		if (SwingUtil.checkString(menuName, "入力", jTextFieldOpenTxt) == false) {
			return false;
		}
		return true;
	}

	/**
	 * setLocationToCenter
	 *
	 * @param mainFrame
	 */
	void setLocationToCenter(JFrame mainFrame) {

		// Example: frame at (100,100) sized 800x600 and dialog 400x300 gives translate(200,150),
		// so the dialog lands at (300,250) before clamping.
		Dimension dialogDim = this.getSize();
		Dimension frameDim = mainFrame.getSize();
		Dimension screenDim = this.getToolkit().getScreenSize();

		Point location = mainFrame.getLocation();
		location.translate((frameDim.width - dialogDim.width) / 2,
				(frameDim.height - dialogDim.height) / 2);
		// Clamping keeps the dialog on screen; a dialog larger than the screen is pinned at 0 by
		// the outer max.
		location.x = Math.max(0,
				Math.min(location.x, screenDim.width - getSize().width));
		location.y = Math.max(0,
				Math.min(location.y, screenDim.height - getSize().height));

		this.setLocation(location.x, location.y);

		return;
	}

	/**
	 * processButtonOk
	 */
	private void processButtonOk() {
		if (checkValid() == false) {
			return;
		}
		// Saving to the default store before closing lets the next construction restore these
		// values.
		updateIni(false, null);

		this.isOK = true;
		// Disposing ends the modal loop, so the action's setVisible call returns and can read
		// isOK.
		this.dispose();
		return;
	}

	/**
	 * processButtonCancel
	 */
	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
		return;
	}

	/**
	 * processButtonInitSave
	 */
	private void processButtonInitSave() {
		File iniFile = DialogInit.getFileSave(menuName, this);
		// A null result skips saving; otherwise the current widget values are written to the
		// chosen file.
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
		return;
	}

	/**
	 * processButtonInitOpen
	 */
	private void processButtonInitOpen() {
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile != null) {
			// The loaded values replace the current fields while the dialog stays open, and isOK
			// is left unchanged.
			updateIni(true, iniFile);
		}

		return;
	}
}
