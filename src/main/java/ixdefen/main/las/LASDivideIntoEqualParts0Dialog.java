/*
 * A modal Swing dialog that collects the settings for dividing LAS data into equal parts: an input
 * file or folder, a division count from 2 to 9, a memory-versus-time choice, where the Generation
 * Software string comes from, whether to copy VLRs, and an output folder. The constructor builds
 * the components with jbInit and then fills them from saved settings through updateIni(true, ...).
 * OK checks the input field, writes the settings back with updateIni(false, null), sets isOK and
 * disposes the dialog. Cancel only clears isOK and disposes it. The caller then reads isOK and the
 * getters. The settings save and open buttons route through the same updateIni with a file the
 * user picks.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

// 「バッチ処理(複数メニュー指定)」対応
class LASDivideIntoEqualParts0Dialog extends JDialog {

  private static final long serialVersionUID = 1L;


  /**
   * Used as the title prefix, as the settings key handed to DialogInit, and as the name passed to
   * the input check and to the settings file choosers.
   */
  private String menuName;

  /**
   * Only passed to the DialogInit constructor, so together with menuName it selects which stored
   * settings this dialog reads and writes.
   */
  private String classNameAction;

  private AppMediator appMediator;

  /**
   * False by default. processOk sets it true only after validation and the settings write.
   * processCancel and initialize reset it to false.
   */
  private boolean isOK;

  /**
   * Both path fields are stored under their own field names by updateIni, so their text survives
   * between runs.
   */
  private final JTextField jTextFieldOpenLas = new JTextField();
  private final JTextField jTextFieldSaveLas = new JTextField();

  private final JPanel jPanelCenter = new JPanel();

  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();

  private final JPanel jPanelOpenLas = new JPanel();
  private final JButton jButtonOpenLas = new JButton();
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
  private final JButton jButtonHelp = new JButton("ヘルプ");

  private final JPanel jPanelFileOrFolder = new JPanel();
  /**
   * The state of this group is passed to DialogOpen.selectOpenLas as a boolean, so it changes how
   * the input chooser behaves.
   */
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

  private final JLabel jLabelSpace1 = new JLabel("");

  private final JLabel jLabelSpace2 = new JLabel("");

  private final JPanel jPanelMemory = new JPanel();
  /**
   * This group is read back through isMemoryLot and isMemoryFew. The Lot button is added to the
   * panel first, so it appears on the left.
   */
  private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
  private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
  private final ButtonGroup buttonGroupMemory = new ButtonGroup();

  private final JPanel jPanelVariableLengthRecords = new JPanel();
  private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");


  private final JPanel jPanelDivisionNumber = new JPanel();
  private final JRadioButton jRadioButtonDivisionNumber002 = new JRadioButton("2");
  private final JRadioButton jRadioButtonDivisionNumber003 = new JRadioButton("3");
  private final JRadioButton jRadioButtonDivisionNumber004 = new JRadioButton("4");
  private final JRadioButton jRadioButtonDivisionNumber005 = new JRadioButton("5");
  private final JRadioButton jRadioButtonDivisionNumber006 = new JRadioButton("6");
  private final JRadioButton jRadioButtonDivisionNumber007 = new JRadioButton("7");
  private final JRadioButton jRadioButtonDivisionNumber008 = new JRadioButton("8");
  private final JRadioButton jRadioButtonDivisionNumber009 = new JRadioButton("9");
  /**
   * The ButtonGroup lets at most one count be selected. getDivisionNumber relies on this and
   * returns the first selected button it finds.
   */
  private final ButtonGroup buttonGroupDivisionNumber = new ButtonGroup();


	/**
	 * If fileProessLog is null, the settings come from DialogInit's default file. Otherwise they
	 * are read from that file's absolute path, with problems going to the application's report.
	 */
	LASDivideIntoEqualParts0Dialog(String menuName_, String classNameAction_,
			File fileProessLog, AppMediator appMediator_) {
		setTitle(
				menuName_
			+ " --- 「バッチ処理(複数メニュー指定)」対応");

		menuName =
			menuName_;
		classNameAction =
			classNameAction_;
		appMediator =
			appMediator_;

		// Any exception from jbInit is printed and swallowed. Construction then goes on and
		// updateIni still runs on whatever components were set up.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// This must follow jbInit, because it writes the stored values into the components built
		// there and then calls updateEnabled.
		updateIni(true, fileProessLog); // 初期設定ファイル読み込み
	}

	/**
	 * Builds the component tree. Defaults set here are file mode, division count 2, the Lot memory
	 * choice, the original Generation Software string and VLR copy on. updateIni may replace all
	 * of them straight after.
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
		// Because the dialog is modal, setVisible(true) blocks the caller until processOk or
		// processCancel calls dispose. After that the caller can read isOK and the getters.
		this.setModal(true);

		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK,null);
		jPanelSouth.add(jButtonCancel,null);
		jPanelSouth.add(this.jButtonInitSave,null);
		jPanelSouth.add(this.jButtonInitOpen,null);

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);

		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {

				jRadioButtonFileOrFolderFile.isSelected();

				// The chooser writes the chosen path into jTextFieldOpenLas, with the
				// application's land frame as its parent.
				DialogOpen.selectOpenLas(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenLas, 0,
					appMediator.getLandFrame());

			}
		});

		// Nine rows, one column. The nine jPanelCenter.add calls below fill the rows from top to
		// bottom in call order: file/folder, input, spacer, division count, memory, spacer,
		// generation software, VLRs, output.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas,BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas,BorderLayout.EAST);
		jPanelCenter.add(this.jPanelOpenLas,null);
		jPanelCenter.add(this.jLabelSpace1, null);

		// 中身

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);

		this.jButtonSaveLas.setText("選択...");
		this.jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The chosen output location lands in jTextFieldSaveLas, with the land frame as
				// parent.
				DialogSave.selectSaveLas(
					false,
					jTextFieldSaveLas,
					appMediator.getLandFrame());
			}
		});
		this.jPanelGenerationSoftware.setBorder(new javax.swing.border.TitledBorder(UIManager.getBorder("TitledBorder.border"),"Generation Software" ,TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		this.jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Zero rows with two columns fixes the width at two, so the two Generation Software
		// buttons sit side by side.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		this.jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		this.jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDivisionNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "分割数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDivisionNumber);
		// Eight columns fit all eight count buttons, 2 through 9, on one row.
		jPanelDivisionNumber.setLayout(new GridLayout(0, 8, 0, 0));
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber002);
		jRadioButtonDivisionNumber002.setSelected(true);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber002);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber003);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber003);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber004);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber004);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber005);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber005);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber006);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber006);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber007);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber007);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber008);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber008);
		buttonGroupDivisionNumber.add(jRadioButtonDivisionNumber009);
		jPanelDivisionNumber.add(jRadioButtonDivisionNumber009);
		jPanelMemory.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"メモリ使用量、処理時間",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);
		jPanelCenter.add(this.jLabelSpace2);
		buttonGroupGenerationSoftware.add(this.jRadioButtonGenerationSoftwareThis);
		// The "Open" button is selected before it joins the group. Since the group has no
		// selection yet, it becomes the group's selected button, and
		// jRadioButtonGenerationSoftwareThis starts out unselected.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(this.jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelCenter.add(jPanelVariableLengthRecords);

		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxVariableLengthRecords.setSelected(true);

		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);


		this.jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LAS(.las)ファイル（出力フォルダ）",TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0)));
		this.jPanelSaveLas.setLayout(this.bl_jPanelSaveLas);
		this.jPanelSaveLas.add(jTextFieldSaveLas,BorderLayout.CENTER);
		this.jPanelSaveLas.add(jButtonSaveLas,BorderLayout.EAST);
		this.jPanelCenter.add(this.jPanelSaveLas,null);

		// 南（上から）

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string and not taken from the class, so renaming the
				// class leaves this key unchanged.
				DialogHelp.processHelp(
						"LASDivideIntoEqualParts0Dialog"); // クラス名
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * This works in both directions. With isInit true it loads the file, copies the stored values
	 * into every listed component, then calls updateEnabled. With isInit false it copies the
	 * component values in and writes the file. A null file means DialogInit's default readFile and
	 * saveFile.
	 */
	void updateIni(boolean isInit,File file) {

		// A new DialogInit is made on each call, so no settings state is held between calls except
		// what is in the files.
		DialogInit initDialog = new DialogInit(
			menuName,
			classNameAction);

		// 初期設定読み込み
		if(isInit) {
			if(file==null) {
				initDialog.readFile();
			} else {
				initDialog.readFile(
					file.getAbsolutePath(),
					appMediator.getLandReport());
			}
		}

		// Componentを読み込みあるいは書き込み
		initDialog.updateIni(jRadioButtonFileOrFolderFile ,"jRadioButtonFileOrFolderFile" ,isInit);
		initDialog.updateIni(jRadioButtonFileOrFolderFolder ,"jRadioButtonFileOrFolderFolder" ,isInit);
		initDialog.updateIni(jTextFieldOpenLas ,"jTextFieldOpenLas" ,isInit);

		// Each radio button is stored on its own under its field name. Renaming a key string stops
		// earlier saved settings from reaching that component.
		initDialog.updateIni(jRadioButtonDivisionNumber002 ,"jRadioButtonDivisionNumber002" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber003 ,"jRadioButtonDivisionNumber003" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber004 ,"jRadioButtonDivisionNumber004" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber005 ,"jRadioButtonDivisionNumber005" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber006 ,"jRadioButtonDivisionNumber006" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber007 ,"jRadioButtonDivisionNumber007" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber008 ,"jRadioButtonDivisionNumber008" ,isInit);
		initDialog.updateIni(jRadioButtonDivisionNumber009 ,"jRadioButtonDivisionNumber009" ,isInit);

		initDialog.updateIni(jRadioButtonMemoryLot ,"jRadioButtonMemoryLot" ,isInit);
		initDialog.updateIni(jRadioButtonMemoryFew ,"jRadioButtonMemoryFew" ,isInit);
		initDialog.updateIni(jRadioButtonGenerationSoftwareThis ,"jRadioButtonGenerationSoftwareThis" ,isInit);
		initDialog.updateIni(jRadioButtonGenerationSoftwareOpen ,"jRadioButtonGenerationSoftwareOpen" ,isInit);
		initDialog.updateIni(jCheckBoxVariableLengthRecords ,"jCheckBoxVariableLengthRecords" ,isInit);

		initDialog.updateIni(jTextFieldSaveLas ,"jTextFieldSaveLas" ,isInit);

		// 初期設定書き込み
		if(!isInit) {
			if(file==null) {
				initDialog.saveFile();
			} else {
				initDialog.saveFile(
					file.getAbsolutePath(),
					appMediator.getLandReport());
			}
		} else {
			// 活性制御
			updateEnabled();
		}
	}

	/**
	 * The body is empty, so the calls from the Generation Software listeners, initialize and
	 * updateIni change no component state.
	 */
	private void updateEnabled() {
	}

	/**
	 * A disposed dialog keeps its fields, so calling this before showing the dialog again stops an
	 * earlier OK from being reported.
	 */
	void initialize() {

		this.updateEnabled();

		this.isOK = false;
	}

	boolean isOK() {
		return this.isOK;
	}

	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}

	boolean isMemoryLot() {
		return this.jRadioButtonMemoryLot.isSelected();
	}

	boolean isMemoryFew() {
		return this.jRadioButtonMemoryFew.isSelected();
	}

	/**
	 * Returns the first selected count, checking 2 through 9 in order. If none is selected, it
	 * logs the case through ErrorLog and returns 2, which matches the built-in default.
	 */
	int getDivisionNumber() {
		if (this.jRadioButtonDivisionNumber002.isSelected()) {
			return 2;
		} else if(this.jRadioButtonDivisionNumber003.isSelected()) {
			return 3;
		} else if(this.jRadioButtonDivisionNumber004.isSelected()) {
			return 4;
		} else if(this.jRadioButtonDivisionNumber005.isSelected()) {
			return 5;
		} else if(this.jRadioButtonDivisionNumber006.isSelected()) {
			return 6;
		} else if(this.jRadioButtonDivisionNumber007.isSelected()) {
			return 7;
		} else if(this.jRadioButtonDivisionNumber008.isSelected()) {
			return 8;
		} else if(this.jRadioButtonDivisionNumber009.isSelected()) {
			return 9;
		} else {
			ErrorLog.println(
				"LASDivideIntoEqualParts0Dialog::getDivisionNumber unknown");
			return 2;
		}
	}

	boolean isGenerationSoftwareThis() {
		return this.jRadioButtonGenerationSoftwareThis.isSelected();
	}

	boolean isGenerationSoftwareOpen() {
		return this.jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	boolean isVariableLengthRecords() {
		return this.jCheckBoxVariableLengthRecords.isSelected();
	}

	String getSaveLas() {
		return this.jTextFieldSaveLas.getText();
	}

	// 入力値チェック
	private boolean checkValid() {

		// LAS入力ファイル、入力フォルダ
		if(!SwingUtil.checkString(
			this.menuName,
			"LASの入力ファイル、入力フォルダ",
			this.jTextFieldOpenLas))
		{
			// Only the input field is checked, so OK can succeed with an empty output field.
			return false;
		}

		return true;
	}

	/** Dialog表示時に親frameの中心に表示する */
	void setLocationToCenter(JFrame frame){

		// Call this after the dialog has its size, since it centres by getSize. Example: a 400x300
		// dialog over a 1000x800 frame at (100,50) moves by (300,250) to (400,300). On a 1920x1080
		// screen, x is clamped to the range 0..1520 and y to 0..780, so it stays at (400,300). If
		// the dialog is larger than the screen, it is pinned to 0.
		Dimension d1 = this.getSize();
		Dimension d2 = frame.getSize();
		Dimension scr = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();

		// Dialogを親frameの中心にする
		p.translate((d2.width - d1.width)/2, (d2.height - d1.height)/2);

		// Dialogを表示領域内に収める
		p.x = Math.max(0, Math.min(p.x, scr.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, scr.height -this.getSize().height));

		this.setLocation(p.x,p.y);
	}

	private void processOk() {

		// Invalid input returns early, which leaves the dialog open and isOK unchanged. On valid
		// input the settings go to the default file before isOK is set and the dialog is disposed.
		if(!this.checkValid()) return; // 入力値チェック

		// 初期設定書き込み
		this.updateIni(false, null);

		this.isOK = true;

		this.dispose();
	}

	private void processCancel() {
		// Cancel writes no settings, so the edits never reach the default settings file, though
		// the components of this instance keep their values.
		this.isOK = false;

		this.dispose();
	}

	/**
	 * A null result means the user closed the chooser, so nothing is written. Otherwise the
	 * current values go to the chosen file rather than the default one.
	 */
	private void processInitSave() {
		File file =
			DialogInit.getFileSave(
				this.menuName,
				this);
		if(file!=null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * Loads the chosen file into the components and calls updateEnabled. The default settings file
	 * is rewritten only when OK succeeds.
	 */
	private void processInitOpen() {
		File file =
			DialogInit.getFileOpen(
				this.menuName,
				this);
		if(file!=null) {
			this.updateIni(true, file);
		}
	}
}
