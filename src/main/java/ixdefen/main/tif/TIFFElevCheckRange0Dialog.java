/*
 * Modal Swing dialog that collects settings for a batch job. The job reads elevation TIFF input,
 * either one file or a folder, and writes outline polygons as shapefiles and KML/KMZ, both per
 * item and as one combined output. The constructor builds the layout through jbInit, fills the
 * coordinate system combo box, adds the last output panel and then loads stored settings through
 * updateIni. Showing the dialog blocks until OK or Cancel disposes it. The caller then reads isOK
 * and the getters. OK validates the input and writes the settings back to the default store first,
 * and the settings buttons save or load the same controls to a user-chosen file.
 */
package ixdefen.main.tif;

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
import javax.swing.JComboBox;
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

class TIFFElevCheckRange0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	// メニュー名
	private String menuName;
	// コマンドクラス名
	private String classNameAction;
	// アプリケーションのメディエータ
	private AppMediator appMediator;
	
	// OKで閉じられたか
	private boolean isOK;
	
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JTextField jTextFieldSaveShpOne = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final BorderLayout bl_jPanelSaveShpOne = new BorderLayout();
	private final JButton jButtonSaveShpOne = new JButton();
	private final JPanel jPanelSaveShpOne = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveKmlOne = new JPanel();
	private final JTextField jTextFieldSaveKmlOne = new JTextField();
	private final JButton jButtonSaveKmlOne = new JButton();
	private final JPanel jPanelSaveShpAll = new JPanel();
	private final JTextField jTextFieldSaveShpAll = new JTextField();
	private final JButton jButtonSaveShpAll = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelSaveKmlAll = new JPanel();
	private final JTextField jTextFieldSaveKmlAll = new JTextField();
	private final JButton jButtonSaveKmlAll = new JButton();

	/** Creates new form TIFFElevCheckRange0Dialog */
	TIFFElevCheckRange0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		// ダイアログ共通の設定
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// The menu name and action class name are kept because every DialogInit built in updateIni
		// uses them to find this dialog's settings.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		
		this.appMediator = appMediator;
		
        try
        {
            // A layout failure is only printed, so the dialog still opens, possibly incomplete,
            // rather than failing its caller.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // 座標系番号のコンボボックスを初期化する
        SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);
        
		// This panel is added here, after jbInit, so it becomes the eighth and last row of the
		// GridLayout(8, 1) center panel, below the per-item KML panel.
		this.jPanelSaveKmlAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体の輪郭線のポリゴンのkml・kmz（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveKmlAll);
		this.jPanelSaveKmlAll.setLayout(new BorderLayout());
		this.jTextFieldSaveKmlAll.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveKmlAll.add(this.jTextFieldSaveKmlAll, BorderLayout.CENTER);
		this.jButtonSaveKmlAll.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The combined KML output is always a single file, so true is passed whatever the
				// file/folder radio button says.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlAll, appMediator.getLandFrame());
			}
		});
		this.jButtonSaveKmlAll.setText("選択...");
		this.jPanelSaveKmlAll.add(this.jButtonSaveKmlAll, BorderLayout.EAST);

        //  設定値の読み込み
		this.updateIni(true, file);
	}

	//      画面の初期化&レイアウト
	private void jbInit() throws Exception
	{
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processCancel();
			}
		});
		// Modal, so the caller's setVisible(true) returns only after processOk or processCancel
		// has disposed the dialog and set isOK.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});
		this.jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高) .tif (入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		this.jPanelOpenTif.setLayout(this.bl_jPanelOpenTif);
		this.jButtonOpenTif.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// The first argument follows the file/folder choice, so the chooser picks either a
				// single TIFF or a folder.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// Eight rows in this order: file/folder choice, input, spacer label, coordinate system,
		// per-item shapefile, combined shapefile, per-item KML and combined KML, the last added in
		// the constructor.
		this.jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		this.jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelFileOrFolder);
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Both radio buttons share one ButtonGroup, so exactly one is selected. File is the
		// default until updateIni reads a stored choice.
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		this.jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		this.jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		this.jButtonOpenTif.setText("選択...");
		this.jPanelOpenTif.add(this.jTextFieldOpenTif, BorderLayout.CENTER);
		this.jPanelOpenTif.add(this.jButtonOpenTif, BorderLayout.EAST);
		this.jPanelCenter.add(this.jPanelOpenTif);
		this.jPanelCenter.add(this.jLabelSpace0);
		this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelCoordSystemNumber);
		this.jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		this.jPanelCoordSystemNumber.add(this.jComboBoxCoordSystemNumber);
		this.jTextFieldSaveShpOne.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonSaveShpOne.setText("選択...");
		this.jButtonSaveShpOne.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Per-item outputs follow the input mode. With folder input, the output chooser is
				// also asked for a folder.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpOne, 0, appMediator.getLandFrame());
			}
		});
		this.jPanelSaveShpOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "個別の輪郭線のポリゴンのシェープファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveShpOne.setLayout(this.bl_jPanelSaveShpOne);
		this.jPanelSaveShpOne.add(this.jTextFieldSaveShpOne, BorderLayout.CENTER);
		this.jPanelSaveShpOne.add(this.jButtonSaveShpOne, BorderLayout.EAST);
		this.jPanelCenter.add(this.jPanelSaveShpOne);
		this.jPanelSaveShpAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体の輪郭線のポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		this.jPanelCenter.add(this.jPanelSaveShpAll);
		this.jPanelSaveShpAll.setLayout(new BorderLayout());
		this.jTextFieldSaveShpAll.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveShpAll.add(this.jTextFieldSaveShpAll, BorderLayout.CENTER);
		this.jButtonSaveShpAll.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The combined shapefile is one file, so true is passed regardless of the input
				// mode.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpAll, 0, appMediator.getLandFrame());
			}
		});
		this.jButtonSaveShpAll.setText("選択...");
		this.jPanelSaveShpAll.add(this.jButtonSaveShpAll, BorderLayout.EAST);
		this.jPanelSaveKmlOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "個別の輪郭線のポリゴンのkml・kmz（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		this.jPanelCenter.add(this.jPanelSaveKmlOne);
		this.jPanelSaveKmlOne.setLayout(new BorderLayout());
		this.jTextFieldSaveKmlOne.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveKmlOne.add(this.jTextFieldSaveKmlOne, BorderLayout.CENTER);
		this.jButtonSaveKmlOne.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKmlOne, appMediator.getLandFrame());
			}
		});
		this.jButtonSaveKmlOne.setText("選択...");
		this.jPanelSaveKmlOne.add(this.jButtonSaveKmlOne, BorderLayout.EAST);
		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);
		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The simple class name is the key used to open this dialog's help.
				DialogHelp.processHelp(TIFFElevCheckRange0Dialog.class.getSimpleName());
			}
		});
		this.jButtonHelp.setText("ヘルプ");
		this.jPanelSouth.add(this.jButtonHelp);
	}
	
	
	//      設定値の読み込み・保存
	void updateIni(boolean read, File file)
	{
		// A fresh DialogInit is built on each call. The same control-to-key pairs serve both
		// reading and writing, so any control added here must keep the same key in both
		// directions.
		DialogInit init = new DialogInit(this.menuName, this.classNameAction);
		
		// When reading, the store is loaded before the controls are synced, so each updateIni call
		// below copies loaded values into its control. When writing, the order is reversed: the
		// controls are copied first and then saved.
		if (read)
		{
			if (file == null)
			{
				init.readFile();
			}
			else
			{
				// A chosen file is read by absolute path, and problems are reported through the
				// application's report object.
				init.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
        
        // 本ダイアログ固有の管理情報
        init.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
        init.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
        init.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", read);
		// The extra null argument is passed through to DialogInit for the combo box, unlike the
		// text field and radio button overloads.
		init.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
        init.updateIni(this.jTextFieldSaveShpOne, "jTextFieldSaveShpOne", read);
        init.updateIni(this.jTextFieldSaveShpAll, "jTextFieldSaveShpAll", read);
        init.updateIni(this.jTextFieldSaveKmlOne, "jTextFieldSaveKmlOne", read);
        init.updateIni(this.jTextFieldSaveKmlAll, "jTextFieldSaveKmlAll", read);
        
        if (!read)
        {
			// Writing with a null file goes to the default store, which is the path processOk
			// uses. A chosen file comes from processInitSave.
			if (file == null)
			{
				// 設定の保存
				init.saveFile();
			}
			else
			{
				// 設定の保存
				init.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
        }
        else
        {
			// 初期化
			this.updateEnabled();
        }
    }
    
    private void updateEnabled()
    {
	}

	void initialize()
	{
		// 計算対象の入力状態を反映
		this.updateEnabled();
		// Resets the result so a reused dialog does not report an earlier OK before the user has
		// closed it again.
		this.isOK = false;
	}
	
	boolean isOK()
	{
		return (this.isOK);
	}
	
	boolean isFileOrFolderFile()
	{
		return (this.jRadioButtonFileOrFolderFile.isSelected());
	}
	
	String getOpenTif()
	{
		return (this.jTextFieldOpenTif.getText());
	}
	
	int getCoordSystemNumber()
	{
		// Combo indexes start at 0, so the first entry maps to system number 1 and index 8 to
		// number 9. With no selection, getSelectedIndex returns -1 and this yields 0.
		return (this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}
	
	String getSaveShpOne()
	{
		return (this.jTextFieldSaveShpOne.getText());
	}
	
	String getSaveShpAll()
	{
		return (this.jTextFieldSaveShpAll.getText());
	}
	
	String getSaveKmlOne()
	{
		return (this.jTextFieldSaveKmlOne.getText());
	}
	
	String getSaveKmlAll()
	{
		return (this.jTextFieldSaveKmlAll.getText());
	}
	
	/**
	 * Only the input path is checked here. The output fields and the coordinate system are
	 * accepted as they stand.
	 */
	private boolean checkValid()
	{
		// 入力ファイル
		if (!SwingUtil.checkString(this.menuName, "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)", this.jTextFieldOpenTif))
		{
			// The check shows its own message using the menu name and the given label, so the
			// caller only stops.
			return (false);
		}
		
		return (true);
	}
	
    void setLocationToCenter(JFrame jFrame)
	{
		Dimension windowSize = this.getSize();
		Dimension parentSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentLocation = jFrame.getLocation();
		// Centers the dialog on the parent frame. Example: parent at (100, 50) sized 800x600 and
		// dialog sized 400x300 gives a shift of (200, 150) and a position of (300, 200).
		parentLocation.translate((parentSize.width - windowSize.width)/2, (parentSize.height - windowSize.height)/2);
		// 画面からはみ出さないようにする
		parentLocation.x = Math.max(0, Math.min(parentLocation.x, screenSize.width - this.getSize().width));
		parentLocation.y = Math.max(0, Math.min(parentLocation.y, screenSize.height - this.getSize().height));
		this.setLocation(parentLocation.x, parentLocation.y);
	}
    
	// 各種コマンド処理ボタンの動作定義
	private void processOk()
	{
		// 入力チェック
		if (!this.checkValid())
		{
			return;
		}

		// 設定の保存
		this.updateIni(false, null);
		// isOK is set before dispose, so it is already true when the modal setVisible call returns
		// to the caller.
		this.isOK = true;
		this.dispose();
	}
	
	private void processCancel()
	{
		// Cancel disposes without writing settings, so edits made in this session are dropped from
		// the default store.
		this.isOK = false;
		this.dispose();
	}
	
	private void processInitSave()
	{
		File fileSave = DialogInit.getFileSave(this.menuName, this);
		// A null result means the chooser was cancelled, so nothing is written.
		if (fileSave == null)
		{
			return;
		}
		
		// 設定の保存
		this.updateIni(false, fileSave);
	}
	
	private void processInitOpen()
	{
		File fileOpen = DialogInit.getFileOpen(this.menuName, this);
		// A null result means the chooser was cancelled. Otherwise the chosen file's values
		// overwrite the current controls.
		if (fileOpen == null)
		{
			return;
		}
		
		// 設定の読み込み
		this.updateIni(true, fileOpen);
	}
}
