/*
 * Shows a modal Swing dialog that collects an input SHP path (a file or a folder), a conversion
 * choice with a single option, and an output path. It stores these values through DialogInit under
 * the dialog title. The constructor builds the components, then loads the last saved values into
 * them. OK validates both paths, saves the settings, sets the OK flag and disposes; Cancel clears
 * the flag and disposes. The save and load buttons send the same component-to-key mapping in
 * updateIni to a file the user picks.
 */
package ixdefen.main.shp;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class SHPChangeCharacterCode0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the parent frame for the choosers, the report used when reading or writing a chosen
	 * settings file, and the warning dialog.
	 */
	private AppMediator appMediator;

	//true...OK
	private boolean isOK;

	//SHP Open File
	private final JTextField jTextFieldOpenShp = new JTextField();
	//SHP Save File
	private final JTextField jTextFieldSaveShp = new JTextField();

	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonOpenShp = new JButton();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Makes the two mode buttons mutually exclusive; the selected mode decides whether the
	 * choosers pick files or folders, and isFileOrFolderFile reports it.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelProcess = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	//変換
	private final JRadioButton jRadioButtonProcessToShiftJis = new JRadioButton("UTF-8 から Shift_JIS");
	
	/**
	 * Holds only the Shift_JIS option, so once selected that button stays selected, since clicking
	 * a grouped radio button never clears it.
	 */
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

	SHPChangeCharacterCode0Dialog(String title, AppMediator appMediator)
	{
		super();
		setTitle(title);

		this.appMediator = appMediator;

		// A failure in jbInit is printed and swallowed, so settings are still loaded into whatever
		// components were built.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after jbInit because it writes the saved values into the components, which must
		// already be laid out.
		updateIni(true, null);
	}

	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		
		// Modality makes show block until processOk or processCancel disposes the dialog, so isOK
		// and the getters reflect the user's final choice when it returns.
		setModal(true);
		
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

		//center
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

		//south
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);


		// The six-row center grid fills in the order the panels are added below: mode, input,
		// spacer, conversion, spacer, output.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		//jPanelFileOrFolder : 入力のファイル指定かフォルダ指定か
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is only the default; the settings loaded in the constructor can switch it to
		// folder mode.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		//SHP Open
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(入力)",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		// The chooser writes the chosen path into the input field, picking a file or a folder
		// according to the mode selected at click time.
		jButtonOpenShp.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(),
							jTextFieldOpenShp, 0, appMediator.getLandFrame());
		}});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		
		jPanelCenter.add(jLabelSpace0);

		//処理
		jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcess);
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonProcessToShiftJis);
		jRadioButtonProcessToShiftJis.setSelected(true);
		jPanelProcess.add(jRadioButtonProcessToShiftJis);
		
		jPanelCenter.add(jLabelSpace1);

		//SHP Save
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.setText("選択...");
		// Like the input chooser, this follows the mode selected at the time of the click, so
		// output and input are picked the same way.
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 
					0, appMediator.getLandFrame());
			}});
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string, so renaming the class does not
				// change which help is shown.
				DialogHelp.processHelp("SHPChangeCharacterCode0Dialog");
		}});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * With read true, loads the default settings for this title or the given file, then copies
	 * each stored value into its component; with read false, copies component values into the
	 * store, then writes it. Both directions walk the same key list, so a component saved under
	 * one key is always restored from that key.
	 */
	private void updateIni(boolean read, File file)
	{
		DialogInit init = new DialogInit(getTitle());
		if (read) {
			if (file == null) {
				init.readFile();
			}
			else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Both mode buttons are stored, so loading restores whichever one was selected.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile",read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp",read);
		
		// The key string must stay as it is; a different key would not find values saved under
		// this one.
		init.updateIni(jRadioButtonProcessToShiftJis, "jRadioButtonDecilamPlace03",read);
		
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp",read);

		if (!read) {
			if (file == null) {
				init.saveFile();
			}
			else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Enablement is refreshed only after a load, because saving changes no component.
			updateEnabled();
		}
	}

	/**
	 * Called after mode changes, settings loads and initialize, so any enable or disable rule
	 * added here takes effect at each of those points.
	 */
	private void updateEnabled()
	{
		//何もしない
	}

	//////////////////////////////////////////////////////////////////////
	// メソッド
	//

	//----------------------------------------------------------------------
	// 初期化
	//----------------------------------------------------------------------
	void initialize()
	{
		// Clearing the flag matters when the same dialog object is shown again; otherwise an
		// earlier OK would still be reported.
		updateEnabled();
		isOK = false;
	}

	boolean isOK()
	{
		return isOK;
	}

	/**
	 * True for a single input file, false for a folder.
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * Returns the raw field text; it has been validated only if the dialog closed through OK.
	 */
	String getOpenShp()
	{
		return jTextFieldOpenShp.getText();
	}

	String getSaveShp()
	{
		return jTextFieldSaveShp.getText();
	}

	//----------------------------------------------------------------------
	// Private
	//----------------------------------------------------------------------
	private boolean checkValid()
	{
		// A failure on either path ends validation before the equality test below.
		if (!SwingUtil.checkString(getTitle(), "SHPファイル（入力）",
				jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "SHPファイル（出力）",
				jTextFieldSaveShp)) {
			return false;
		}
		// Both file mode and folder mode reject equal paths. The comparison ignores case but is
		// exact otherwise, so a trailing separator makes the paths differ.
		if (jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
			 appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		
		return true;
	}

	// JDialogを画面の中心に位置付ける
	void setLocationToCenter(JFrame frame)
	{
		// Example: frame at (100,50) size 800x600 and dialog 400x300 give pf = (100+200, 50+150) =
		// (300,200). The dialog must already be sized, for instance by pack, or the offsets are
		// computed for a zero size.
		Dimension dd = this.getSize();
		Dimension df  = frame.getSize();
		Dimension ds  = this.getToolkit().getScreenSize();
		Point     pf  = frame.getLocation();
		pf.translate((df.width - dd.width) / 2, (df.height - dd.height) / 2);
		// Clamps the position to between 0 and the screen size minus the dialog size, so the
		// dialog's top-left corner is never off screen and it is pulled back when it would run
		// past the right or bottom edge.
		pf.x = Math.max(0, Math.min(pf.x, ds.width  - this.getSize().width));
		pf.y = Math.max(0, Math.min(pf.y, ds.height - this.getSize().height));
		this.setLocation(pf.x, pf.y);
	}

	private void processOk()
	{
		//中身のチェック
		if (!checkValid()) {
			return;
		}

		// Settings are saved only after validation passes, so a rejected entry is never written to
		// the default settings.
		updateIni(false, null);

		// The flag is set before dispose so it is already true when the modal show returns.
		isOK = true;
		dispose();
	}

	private void processCancel()
	{
		isOK = false;
		// Cancel writes no settings, so the next opening shows the last values saved by OK or by
		// the save button.
		dispose();
	}

	//INIの保存
	private void processInitSave()
	{
		// A null result, meaning no file was chosen, leaves the settings and the fields unchanged.
		File save = DialogInit.getFileSave(getTitle(), this);
		if (save != null) {
			updateIni(false, save);
		}
	}
	
	private void processInitOpen()
	{
		File open = DialogInit.getFileOpen(getTitle(), this);
		if (open != null) {
			// Loading overwrites every mapped field, including both paths, then refreshes
			// enablement.
			updateIni(true, open);
		}
	}

}
