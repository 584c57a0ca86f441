/*
 * Collects, in a modal Swing dialog, the settings for one SHP field-value change: file or folder
 * mode, the input and output SHP paths, an on/off check box and three texts A, B and C. The
 * constructor builds the layout with jbInit and then loads stored settings through updateIni(true,
 * ...), which ends by calling updateEnabled so A–C follow the check box. OK validates, stores the
 * settings with updateIni(false, null), sets isOK and disposes, while Cancel only clears isOK and
 * disposes. The getters return the live widget texts and states, read after the dialog closes.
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

class SHPChangeFieldValue1Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	//メニュー名
	private String menuName;
	//アクション名
	private String classNameAction;
	//メイン
	private AppMediator appMediator;
	//OK/キャンセルの戻り値
	private boolean isOK;
	//SHPファイル(入力)
	private final JTextField jTextFieldOpenShp = new JTextField();
	//処理Ａテキスト
	private final JTextField jTextFieldProcess01A = new JTextField();
	//SHPファイル(出力)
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelProcess01 = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JCheckBox jCheckBoxProcess01 = new JCheckBox("実行");
	private final JLabel jLabelProcess01A = new JLabel("A");
	private final JLabel jLabelProcess01B = new JLabel("B");
	private final JTextField jTextFieldProcess01B = new JTextField();
	private final JLabel jLabelProcess01C = new JLabel("C");
	private final JTextField jTextFieldProcess01C = new JTextField();

	//コンストラクタ
	SHPChangeFieldValue1Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator)
	{
		//タイトルを設定
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		//初期設定ファイル取得用のメニュー名
		this.menuName = menuName;
		// Kept with menuName so every DialogInit built in updateIni uses the same pair of keys.
		this.classNameAction = classNameAction;
		//メイン
		this.appMediator = appMediator;
		// A failure in jbInit is only printed; construction goes on and updateIni still runs on
		// whatever widgets were set up.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//初期化
		updateIni(true, iniFile);
	}

	//初期化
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
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel calls
		// dispose, so isOK can be read right after it returns.
		setModal(true);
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
		// Six equal rows in add order: the file/folder choice, input SHP, a spacer label, the
		// process panel, a second spacer and output SHP.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
								"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null,
								new Color(0, 0, 0)));
		// Zero rows with two columns puts the two radio buttons side by side on one row.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until updateIni reads a stored choice.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(入力)",
												TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		jButtonOpenShp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passes the current file-mode flag and the input text field, so the chooser's
				// result goes straight into that field.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0,
										appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same as the input chooser, but for the output text field.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0 	, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jLabelSpace0);

		jPanelProcess01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理１：フィールドAの数値がB以下の場合、Cに変更する（Cは空白可）",
								TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcess01);
		// Seven columns fit exactly the seven components added below: check box, then label and
		// text for each of A, B and C.
		jPanelProcess01.setLayout(new GridLayout(0, 7, 0, 0));
		jCheckBoxProcess01.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelProcess01.add(jCheckBoxProcess01);
		jLabelProcess01A.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelProcess01.add(jLabelProcess01A);
		jTextFieldProcess01A.setText("浸水深");
		jTextFieldProcess01A.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelProcess01.add(jTextFieldProcess01A);
		jLabelProcess01B.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelProcess01.add(jLabelProcess01B);
		// B starts as the text "-999.0"; it is never parsed here, so any text passes through
		// getProcess01B.
		jTextFieldProcess01B.setText("-999.0");
		jTextFieldProcess01B.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelProcess01.add(jTextFieldProcess01B);
		jLabelProcess01C.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelProcess01.add(jLabelProcess01C);
		jTextFieldProcess01C.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelProcess01.add(jTextFieldProcess01C);
		jPanelCenter.add(jLabelSpace1);

		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
												"SHPファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null,
												new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help topic is named by this fixed string, not taken from the class at run
				// time.
				DialogHelp.processHelp("SHPChangeFieldValue1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	//設定ファイル操作
	void updateIni(boolean isRead, File iniFile)
	{
		// A fresh DialogInit per call; with isRead false it gathers the current widget values
		// before saving.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(isRead)
		{
			//設定ファイル読み込み
			if(iniFile == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//変数設定

		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);

		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);

		dialogInit.updateIni(jCheckBoxProcess01, "jCheckBoxProcess01", isRead);
		dialogInit.updateIni(jTextFieldProcess01A, "jTextFieldProcess01A", isRead);
		dialogInit.updateIni(jTextFieldProcess01B, "jTextFieldProcess01B", isRead);
		dialogInit.updateIni(jTextFieldProcess01C, "jTextFieldProcess01C", isRead);

		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);

		// After a read, updateEnabled must run because setting a check box programmatically fires
		// no ActionEvent, so its listener would not update A–C.
		if(!isRead)
		{
			//設定ファイル保存
			if(iniFile == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			//有効／無効
			updateEnabled();
		}
	}

	//有効／無効
	private void updateEnabled()
	{
		// Only the check box decides; A, B and C are always enabled or disabled together.
		boolean epabled	 = jCheckBoxProcess01.isSelected();
		jTextFieldProcess01A.setEnabled(epabled);
		jTextFieldProcess01B.setEnabled(epabled);
		jTextFieldProcess01C.setEnabled(epabled);
	}

	//初期化
	void initialize()
	{
		//有効／無効
		updateEnabled();
		//OK/キャンセルの戻り値
		isOK = false;
	}

	//OKで閉じられたか
	boolean isOK()
	{
		// True only after processOk passed checkValid; cancel, a failed check or initialize leave
		// it false.
		return isOK;
	}

	//入力のファイル指定あるいはフォルダ指定
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	//SHPファイル(入力)
	String getOpenShp()
	{
		// Raw text, untrimmed and unchecked for existence.
		return jTextFieldOpenShp.getText();
	}

	//処理１
	boolean isProcess01()
	{
		return jCheckBoxProcess01.isSelected();
	}
	String getProcess01A()
	{
		return jTextFieldProcess01A.getText();
	}
	String getProcess01B()
	{
		// Returned as typed; any numeric conversion is left to the caller.
		return jTextFieldProcess01B.getText();
	}
	String getProcess01C()
	{
		return jTextFieldProcess01C.getText();
	}

	//SHPファイル(出力)
	String getSaveShp()
	{
		return jTextFieldSaveShp.getText();
	}

	//入力チェック
	private boolean checkValid()
	{
		//SHPファイル(入力)
		if(!SwingUtil.checkString(menuName, "SHPファイル（入力）", jTextFieldOpenShp))
		{
			return false;
		}
		//SHPファイル(出力)
		if(!SwingUtil.checkString(menuName, "SHPファイル（出力）", jTextFieldSaveShp))
		{
			return false;
		}
		//ファイル指定またはフォルダ指定で入力と出力が同じ
		if(jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0)
		{
			appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		return true;
	}

	//位置をセット
	void setLocationToCenter(JFrame mainFrame)
	{
		// Centers on the main frame, then clamps to the screen: frame at (100,50) sized 800x600
		// with a 400x300 dialog gives (300,200); on a 1024x768 screen that stays, and a dialog
		// wider than the screen is pinned to x 0.
		Dimension dimDialog = getSize();
		Dimension dimFrame = mainFrame.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point ptDialog = mainFrame.getLocation();
		ptDialog.translate((dimFrame.width - dimDialog.width)/2, (dimFrame.height - dimDialog.height)/2);
		ptDialog.x = Math.max(0, Math.min(ptDialog.x, dimScreen.width - getSize().width));
		ptDialog.y = Math.max(0, Math.min(ptDialog.y, dimScreen.height - getSize().height));
		setLocation(ptDialog.x, ptDialog.y);
	}

	//OK
	private void processOk()
	{
		//入力チェック
		if(!checkValid())
		{
			return;
		}
		//設定ファイル保存
		updateIni(false, null);
		//OK
		isOK = true;
		// Disposing ends the modal wait in the caller.
		dispose();
	}

	//キャンセル
	private void processCancel()
	{
		//キャンセル
		isOK = false;
		// Nothing is saved, so edits made before cancelling are not stored.
		dispose();
	}

	//設定ファイル保存
	private void processInitSave()
	{
		//ダイアログ
		File iniFile = DialogInit.getFileSave(menuName, this);
		if(iniFile != null)
		{
			//設定ファイル保存
			updateIni(false, iniFile);
		}
	}

	//設定ファイル読み込み
	private void processInitOpen()
	{
		//ダイアログ
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if(iniFile != null)
		{
			//設定ファイル読込
			updateIni(true, iniFile);
		}
	}
}
