/*
 * Shows a modal Swing dialog that collects a batch conversion's settings: an input shapefile path,
 * a Z-value field name that defaults to WaterElev, a two-way same-elevation option, an output
 * path, and whether the paths name a file or a folder. The constructor builds the widgets in
 * jbInit and then fills them from stored settings through updateIni(true, file). OK validates both
 * paths, writes the settings back through updateIni(false, null), sets isOK and disposes the
 * dialog. After the modal call returns, the caller reads isOK and the getters, which read the live
 * widget state.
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

class SHPTo3DFile1Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used in the title, as the DialogInit key together with classNameAction, and in validation
	 * and settings-file messages.
	 */
	private String         menuName;
	private String         classNameAction;
	/**
	 * Set to true only by processOk after validation and saving succeed; cancel and initialize set
	 * it back to false.
	 */
	private boolean        isOK;
	private AppMediator appMediator;

	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelFieldName = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelToSameElevation = new JPanel();
	private final JRadioButton jRadioButtonToSameElevationNot = new JRadioButton("処理しない");
	private final JRadioButton jRadioButtonToSameElevationHigher = new JRadioButton("高い方のZを採る");
	private final ButtonGroup buttonGroupToSameElevation = new ButtonGroup();

	/**
	 *
	 * @param file  or null
	 */
	SHPTo3DFile1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		super();

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception in jbInit is only printed, so construction continues and updateIni still
		// runs against whatever widgets were built.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// A null file loads from DialogInit's default store; a non-null file loads the settings
		// file the caller picked.
		updateIni(true, file);
	}

	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until processOk or processCancel disposes
		// the dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});
		// Eight rows for the eight children added below, in this order: file/folder panel, input
		// panel, spacer, field-name panel, spacer, elevation panel, spacer, output panel. Adding a
		// row means changing this count.
		jPanelCenter.setLayout(new GridLayout(8,1,0,0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The button group keeps exactly one of the two selected, and "file" is the default until
		// stored settings say otherwise.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenShp);

		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The file/folder choice is read at click time, so the chooser follows the radio
				// button's current state.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのフィールド名（Z値が記録されているフィールド）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		// With 0 rows and 5 columns, the single text field sits in a one-row grid and gets a fifth
		// of the panel width. For example, a 500-pixel panel gives a field about 100 pixels wide.
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		// This default is what shows before the constructor's updateIni(true, ...) call applies
		// any stored value.
		jTextFieldFieldName.setText("WaterElev");
		jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);
		jPanelCenter.add(jLabelSpace1);
		jPanelToSameElevation.setBorder(new TitledBorder(null, "同じXY座標では、同じZ値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelToSameElevation);
		jPanelToSameElevation.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupToSameElevation.add(jRadioButtonToSameElevationNot);
		jRadioButtonToSameElevationNot.setSelected(true);
		jPanelToSameElevation.add(jRadioButtonToSameElevationNot);
		buttonGroupToSameElevation.add(jRadioButtonToSameElevationHigher);
		jPanelToSameElevation.add(jRadioButtonToSameElevationHigher);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The save chooser also follows the shared file/folder choice, so input and output
				// use the same mode.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Help is looked up by this literal string, so renaming the class does not change
				// the help topic.
				DialogHelp.processHelp("SHPTo3DFile1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * With load true, settings are read first and then pushed into the widgets. With load false,
	 * widget values are pulled into init first and then written out. The key strings below are the
	 * widget field names, so changing one stops older settings from being read back for that
	 * widget.
	 */
	void updateIni(boolean load, File file)
	{
		DialogInit init = new DialogInit(menuName, classNameAction);

		if(load)
		{
			if(file == null)
			{
				init.readFile();
			}
			else
			{
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each radio button of a pair is stored under its own key.
		init.updateIni(jRadioButtonFileOrFolderFile         , "jRadioButtonFileOrFolderFile"         , load);
		init.updateIni(jRadioButtonFileOrFolderFolder       , "jRadioButtonFileOrFolderFolder"       , load);
		init.updateIni(jTextFieldOpenShp                    , "jTextFieldOpenShp"                    , load);
		init.updateIni(jTextFieldFieldName                  , "jTextFieldFieldName"                  , load);
		init.updateIni(jRadioButtonToSameElevationNot       , "jRadioButtonToSameElevationNot"       , load);
		init.updateIni(jRadioButtonToSameElevationHigher    , "jRadioButtonToSameElevationHigher"    , load);
		init.updateIni(jTextFieldSaveShp                    , "jTextFieldSaveShp"                    , load);

		// Saving happens only after all seven updateIni calls, so the written settings hold every
		// current widget value.
		if(!load)
		{
			if(file == null)
			{
				init.saveFile();
			}
			else
			{
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
	}

	void initialize()
	{
		isOK = false;
	}

	boolean isOK()
	{
		return isOK;
	}

	/**
	 * The getters stay valid after dispose because the widgets are fields that remain in memory,
	 * not rebuilt components.
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenShp()
	{
		return jTextFieldOpenShp.getText();
	}

	String getFieldName()
	{
		return jTextFieldFieldName.getText();
	}

	boolean isToSameElevationNot()
	{
		return jRadioButtonToSameElevationNot.isSelected();
	}

	boolean isToSameElevationHigher()
	{
		return jRadioButtonToSameElevationHigher.isSelected();
	}

	String getSaveShp()
	{
		return jTextFieldSaveShp.getText();
	}

	/*
	 * 入力チェック
	 */
	private boolean checkValid()
	{

		// Only the input and output paths are checked. The first failing check returns false
		// before the second one runs.
		if(!SwingUtil.checkString(menuName, "シェープファイル入力ファイルまたはフォルダ"   , jTextFieldOpenShp)) return false;
		if(!SwingUtil.checkString(menuName, "シェープファイル出力ファイルまたはフォルダ"   , jTextFieldSaveShp)) return false;

		return true;
	}

	/**
	 * Call this after the dialog has been sized, because a zero size centers its corner rather
	 * than the dialog.
	 */
	void setLocationToCenter(JFrame frame)
	{
		Dimension sizeDialog = this.getSize();
		Dimension sizeParent = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point  locationParent = frame.getLocation();
		// Shifts the frame's corner by half the size difference. For example, a frame at (100,50)
		// sized 800x600 with a 400x300 dialog gives (300,200).
		locationParent.translate((sizeParent.width - sizeDialog.width) / 2, (sizeParent.height - sizeDialog.height) / 2);
		// Clamps the position so the dialog stays on screen. If the dialog is wider than the
		// screen, the min goes negative and max pins it to 0.
		locationParent.x = Math.max(0, Math.min(locationParent.x, screenSize.width  - this.getSize().width ));
		locationParent.y = Math.max(0, Math.min(locationParent.y, screenSize.height - this.getSize().height));
		this.setLocation(locationParent.x, locationParent.y);
	}

	/*
	 * メニュー「OK」が押された時
	 */
	private void processOk()
	{
		// On invalid input the dialog stays open and isOK keeps its earlier value.
		if(!checkValid()) return;	// 入力エラー。仕事してない
		// A null file saves to the default store, so the next construction with a null file
		// restores these values.
		updateIni(false, null);

		isOK = true;
		this.dispose();
	}

	/*
	 * メニュー「キャンセル」が押された時
	 */
	private void processCancel()
	{
		isOK = false;
		this.dispose();
	}
	private void processInitSave()
	{
		// A null result means no file was chosen, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);	// static

		if(file != null)
		{
			updateIni(false, file);
		}
	}
	private void processInitOpen()
	{
		File file = DialogInit.getFileOpen(menuName, this);

		if(file != null)
		{
			// Loading overwrites every stored widget value in the open dialog; the choice is not
			// saved until OK or "save settings".
			updateIni(true, file);
		}
	}
}
