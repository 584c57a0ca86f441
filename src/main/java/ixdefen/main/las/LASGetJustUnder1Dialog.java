/*
 * Builds a modal Swing dialog that collects the settings for splitting LAS points by scan angle
 * and hands them back to the caller through getters. The settings are an input LAS file or folder,
 * a minimum and maximum scan angle, an output path for the in-range points and, when a checkbox is
 * ticked, an output path for the rest. The constructor lays out the widgets in jbInit and then
 * loads the last settings through updateIni. OK validates the input path, saves the settings and
 * sets the flag that isOK reports, while Cancel only clears it. The caller reads the values after
 * the modal dialog closes.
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
import ixdefen.util.StringUtil;

/**
 * LASを読み込みScanAngleの範囲内、範囲外で保存。
 *
 */
class LASGetJustUnder1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the title and passed with classNameAction to DialogInit, which pairs the two when
	 * reading or saving settings.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only by OK after validation passes; Cancel and initialize set it back to false.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the report object used when settings go
	 * to or come from a chosen file.
	 */
	private AppMediator appMediator;

	
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLasUnder = new JPanel();
	private final JTextField jTextFieldSaveLasUnder = new JTextField();
	private final JButton jButtonSaveLasUnder = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveLasOther = new JPanel();
	private final JTextField jTextFieldSaveLasOther = new JTextField();
	private final JButton jButtonSaveLasOther = new JButton();
	/**
	 * Decides whether an out-of-range output is wanted; when it is clear, getSaveLasOther returns
	 * null.
	 */
	private final JCheckBox jCheckBoxSaveLasOther = new JCheckBox("");
	private final JPanel jPanelScanAngle = new JPanel();
	/**
	 * Holds text, not a number; it is parsed only when getScanAngleMin is called.
	 */
	private final JTextField jTextFieldScanAngleMin = new JTextField();
	private final ButtonGroup buttonGroupDxfEntiry = new ButtonGroup();
	private final JLabel jLabelSacnAngle = new JLabel("<= Scan Angle <=");
	private final JTextField jTextFieldScanAngleMax = new JTextField();



	LASGetJustUnder1Dialog(
			String menuName,
			String classNameAction,
			File iniFile,
			AppMediator appMediator){
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception during layout is only printed, so construction goes on and the settings are
		// still loaded into whatever was built.
		try{
			jbInit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// A null iniFile makes updateIni read the default settings instead of a chosen file.
		updateIni(true, iniFile);
	}
	

	private void jbInit() throws Exception{
		// Seven rows hold, from top to bottom: file/folder choice, input path, spacer, angle
		// range, spacer, in-range output and out-of-range output.
		jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonCancel();
			}
		});
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The radio selection tells the chooser whether to pick a file or a folder, and
				// the chosen path is written into the input text field.
				DialogOpen.selectOpenLas(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenLas,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogHelp.processHelp("LASGetJustUnder1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveLasUnder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　Scan Angle = 範囲内", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasUnder.setLayout(new BorderLayout());
		jTextFieldSaveLasUnder.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasUnder.add(jTextFieldSaveLasUnder, BorderLayout.CENTER);
		jButtonSaveLasUnder.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The output choosers follow the same file/folder radio as the input, so the input
				// and outputs are picked the same way.
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveLasUnder,
					appMediator.getLandFrame());
			}
		});
		jPanelScanAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Scan Angle の範囲、デフォルトは -0.5 度から 0.5 度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelScanAngle);
		// With no row count and four columns, the three children (min, label, max) fill one row
		// and the fourth cell stays empty.
		jPanelScanAngle.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldScanAngleMin.setText("-0.5");
		jTextFieldScanAngleMin.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldScanAngleMin.setColumns(10);
		jPanelScanAngle.add(jTextFieldScanAngleMin);
		jLabelSacnAngle.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelScanAngle.add(jLabelSacnAngle);
		jTextFieldScanAngleMax.setText("0.5");
		jTextFieldScanAngleMax.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldScanAngleMax.setColumns(10);
		jPanelScanAngle.add(jTextFieldScanAngleMax);
		jPanelCenter.add(jLabelSpace1);
		jButtonSaveLasUnder.setText("選択...");
		jPanelSaveLasUnder.add(jButtonSaveLasUnder, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasUnder);
		// GridLayout takes no constraints, so setting it after the radios were added still places
		// them side by side in two columns.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLasOther.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　Scan Angle = 範囲外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasOther);
		jPanelSaveLasOther.setLayout(new BorderLayout());
		// Pressing Enter in this field applies the checkbox state to the field and its button
		// again.
		jTextFieldSaveLasOther.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jTextFieldSaveLasOther.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasOther.add(jTextFieldSaveLasOther, BorderLayout.CENTER);
		jButtonSaveLasOther.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveLasOther,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveLasOther.setText("選択...");
		jPanelSaveLasOther.add(jButtonSaveLasOther, BorderLayout.EAST);
		jPanelSaveLasOther.add(jCheckBoxSaveLasOther, BorderLayout.WEST);
		// Ticking or clearing the checkbox turns the out-of-range path field and its chooser
		// button on or off at once.
		jCheckBoxSaveLasOther.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
	}


	/**
	 * イニシャルファイルを読み込んだり保存したりする
	 */
	void updateIni(boolean bLoadOrSave, File iniFile){
		// With bLoadOrSave true the file is read first and each widget then takes its value. With
		// false each widget writes its value first and the file is saved after. Swapping that
		// order would load stale data or save nothing new.
		DialogInit diaInit = new DialogInit(this.menuName, this.classNameAction);
		if(bLoadOrSave){
			if(iniFile == null){
				diaInit.readFile();
			}
			else{
				diaInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//初期化のファイルに保存するものはこっちに記載
		diaInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", bLoadOrSave);
		diaInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", bLoadOrSave);
		diaInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", bLoadOrSave);
		diaInit.updateIni(jTextFieldScanAngleMin, "jTextFieldScanAngleMin", bLoadOrSave);
		diaInit.updateIni(jTextFieldScanAngleMax, "jTextFieldScanAngleMax", bLoadOrSave);
		diaInit.updateIni(jTextFieldSaveLasUnder, "jTextFieldSaveLasUnder", bLoadOrSave);
		diaInit.updateIni(jCheckBoxSaveLasOther, "jCheckBoxSaveLasOther", bLoadOrSave);
		diaInit.updateIni(jTextFieldSaveLasOther, "jTextFieldSaveLasOther", bLoadOrSave);

		// After a load the code falls through to updateEnabled, so the restored checkbox state
		// also governs the out-of-range field and button.
		if(! bLoadOrSave){
			if(iniFile == null){
				diaInit.saveFile();
			}
			else{
				diaInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else{
			//イニシャルファイル読み込みの場合は、有効無効設定が必要 
			updateEnabled();
		}
	}


	/**
	 * 範囲外出力のチェックに合わせて入力欄と選択ボタンの有効無効を切り替える
	 */
	private void updateEnabled(){
		boolean enab = jCheckBoxSaveLasOther.isSelected();
		jTextFieldSaveLasOther.setEnabled(enab);
		jButtonSaveLasOther.setEnabled(enab);
	}


	/**
	 * Lets a reused dialog report false unless OK is pressed again.
	 */
	void initialize(){
		isOK = false;
	}


	boolean isOK(){
		return isOK;
	}


	boolean isFileOrFolderFile(){
		return jRadioButtonFileOrFolderFile.isSelected();
	}


	String getOpenLas(){
		return jTextFieldOpenLas.getText();
	}


	double getScanAngleMin(){
		// checkValid does not look at the angle fields, so the caller gets whatever
		// StringUtil.parseDouble makes of the text, with no min-to-max ordering check here.
		return StringUtil.parseDouble(jTextFieldScanAngleMin.getText());
	}


	double getScanAngleMax(){
		return StringUtil.parseDouble(jTextFieldScanAngleMax.getText());
	}


	String getSaveLasUnder(){
		return jTextFieldSaveLasUnder.getText();
	}


	String getSaveLasOther(){
		// A null return tells the caller that no out-of-range output was asked for, even if the
		// field still holds an old path.
		if(jCheckBoxSaveLasOther.isSelected()){
			return jTextFieldSaveLasOther.getText();
		}
		else{
			return null;
		}
	}


	private boolean checkValid(){
		// Only the input path is checked, with menuName and a field label passed for the message.
		// The output paths and angles pass through unchecked.
		if(! SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)){
			return false;
		}
		return true;
	}


	void setLocationToCenter(JFrame parent){
		Dimension dlgSize = this.getSize();
		Dimension frmSize = parent.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		// Example: parent at (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) =
		// (300,200).
		loc.translate((frmSize.width - dlgSize.width)/2, (frmSize.height - dlgSize.height)/2);
		// Clamping keeps the dialog on screen. If the dialog is wider than the screen, the
		// Math.max sends it to 0.
		loc.x = Math.max(0, Math.min(loc.x, scrSize.width  - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}


	/**
	 * OKボタン処理
	 */
	private void processButtonOK(){
		// A failed check returns early, leaving the dialog open and isOK unchanged.
		if(! this.checkValid()){
			return;
		}
		// Saving to the default settings before dispose lets the constructor restore these values
		// the next time the dialog is opened.
		updateIni(false, null);	//設定を保存
		isOK = true;
		this.dispose();
	}


	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel(){
		// Cancel leaves the stored settings as they were, since updateIni is not called.
		isOK = false;
		this.dispose();
	}


	/**
	 * 設定を保存ボタン処理
	 */
	private void processButtonInitSave(){
		File saveFile = DialogInit.getFileSave(this.menuName, this);
		// A null result from the chooser means nothing is saved. A chosen file is written in place
		// of the default settings.
		if(saveFile != null){
			updateIni(false, saveFile);
		}
	}


	/**
	 * 設定を開くボタン処理
	 */
	private void processButtonInitOpen(){
		File openFile = DialogInit.getFileOpen(this.menuName, this);
		if(openFile != null){
			// Loading from a chosen file refills every widget and, through updateIni, refreshes
			// the enabled state of the out-of-range controls.
			updateIni(true, openFile);
		}
	}
	
}
