/*
 * A modal Swing dialog that collects the settings for turning a DXF drawing in plane rectangular
 * coordinates into a Litchi mission CSV and a KML check file. The settings are the input file or
 * folder, the coordinate system number, altitude, speed and the two output folders. The
 * constructor builds the layout in jbInit, fills the coordinate combo box, then loads stored
 * values through updateIni. OK validates the input, writes the values back through updateIni and
 * sets isOK before disposing, while Cancel only clears isOK. Callers read isOK and the getters,
 * which return the current field contents at call time.
 */
package ixdefen.main.dxf;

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
import ixdefen.util.StringUtil;

/**
 * DXFToLitchiCsv ダイアログ
 * 
 */
class DXFToLitchiCsv0Dialog extends JDialog 
{
	/**
	 * 直列化バージョンUID。
	 * 直列化可能クラスでは推奨される属性。
	 */
	private static final long serialVersionUID = 1L;

	//-------------------------------------------------------------------------
	
	// アプリメディエータ
	private AppMediator appMediator;
	
	//-------------------------------------------------------------------------
	
	// 入力パラメータ
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Holds a single DXF path or a folder path, depending on which radio button is selected.
	 */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JTextField jTextFieldValueAltitude = new JTextField();
	private final JTextField jTextFieldValueSpeed = new JTextField();
	
	// パネル
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	
	// ボタン
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	// インタフェースコンポーネント
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelValueAltitude = new JPanel();
	private final JPanel jPaneValueSpeed = new JPanel();
	
	// ダイアログ返値
	private boolean isOK;

	//-------------------------------------------------------------------------
	
    /**
     * コンストラクタ
     * 
     * @param title        ダイアログタイトル
     * @param appMediator  アプリメディエータ
     */
    DXFToLitchiCsv0Dialog(String title, AppMediator appMediator)
    {
    	// This altitude default is set before updateIni(true, null) runs at the end of the
    	// constructor.
    	jTextFieldValueAltitude.setHorizontalAlignment(SwingConstants.RIGHT);
    	jTextFieldValueAltitude.setText("50.0");
    	jTextFieldValueAltitude.setColumns(10);
    	
        setTitle(title);

    	// Stored for the button listeners and for ini reads and saves on a chosen file; these use
    	// getLandFrame and getLandReport.
    	this.appMediator = appMediator;
    	
    	// Any exception from jbInit is only printed, and the constructor goes on to the combo box
    	// setup and the ini read.
    	try {
    		jbInit();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// 付加的な初期化
    	SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    	
    	// 入力パラメータファイルから読み込む
		updateIni(true, null);
    }

    //-------------------------------------------------------------------------
    
	/**
	 * ダイアログ初期化。
	 */
	private void jbInit() throws Exception {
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
		// Being modal, showing the dialog blocks the caller until processOk or processCancel
		// disposes it, so isOK is settled by the time control returns.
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
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル （入力）　平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file radio button's state picks the mode of the chooser, true for a single
				// DXF file and false for a folder, and the chosen path is written into
				// jTextFieldOpenDxf.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// Exactly ten children are added below, in order: mode, input, spacer, coordinate system,
		// spacer, altitude, speed, spacer, CSV and KML. They fill the ten rows; an eleventh child
		// would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(10, 1));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder, null);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2));
		// Both radio buttons share one ButtonGroup, so selecting one clears the other; the file
		// option starts selected.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// updateEnabled has an empty body, so switching modes changes no component state.
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf, null);
		jPanelCenter.add(jLabelSpace0, null);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber, null);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, null);
		jPanelCenter.add(jLabelSpace1, null);
		jPanelValueAltitude.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3 C 列の altitude(m) (ホームポイントからの高度)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelValueAltitude, null);
		// With five columns and one child, the altitude field takes only the first fifth of the
		// panel's width; the speed panel below does the same.
		jPanelValueAltitude.setLayout(new GridLayout(0, 5));
		jPanelValueAltitude.add(jTextFieldValueAltitude, null);
		jPaneValueSpeed.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "40 AN 列の speed(m/s) (スピード)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPaneValueSpeed, null);
		jPaneValueSpeed.setLayout(new GridLayout(0, 5));
		// Default speed shown until the ini read in the constructor runs.
		jTextFieldValueSpeed.setText("8.0");
		jTextFieldValueSpeed.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldValueSpeed.setColumns(10);
		jPaneValueSpeed.add(jTextFieldValueSpeed, null);
		jPanelCenter.add(jLabelSpace2, null);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LitchiのミッションのCSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv, null);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen CSV output location is written into jTextFieldSaveCsv.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// The center panel is placed before the KML panel is added to it; the KML panel still
		// takes the last grid row.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のKMLファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml, null);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The help topic key is this dialog's class name as a string.
			    DialogHelp.processHelp("DXFToLitchiCsv0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp, null);
	}

    //-------------------------------------------------------------------------
	
	/**
	 * 入力パラメータ ini ファイル更新。
	 * 
	 * @param read    読込(true)/保存(false)
	 * @param iniFile 入力パラメータファイル。null はデフォルトのファイル名
	 */
	private void updateIni(boolean read, File iniFile)
	{
		// Built with the dialog title, the same title that is passed to the ini file choosers.
		DialogInit dialogInit = new DialogInit(getTitle());
		
		// Reading comes before the component loop so the loop can copy the loaded values into the
		// components.
		if (read) {
			// 入力パラメータファイル読み込み
			if (iniFile == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// 入力パラメータ ini ファイル更新
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldValueAltitude, "jTextFieldValueAltitude", read);
		dialogInit.updateIni(jTextFieldValueSpeed, "jTextFieldValueSpeed", read);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
		
		// Saving comes after the loop, so the values just copied from the components are what gets
		// written.
		if (!read) {
			// 入力パラメータファイル保存
			if (iniFile == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// コンポーネントの有効状態を更新する
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効状態を更新する（現在は処理なし）。
	 */
	private void updateEnabled()
	{
	}
	
    //-------------------------------------------------------------------------
	
	/**
	 * 初期化。
	 */
	void initialize()
	{
		// Clears isOK so that a reused dialog does not report an earlier OK before the user
		// presses a button again.
		updateEnabled();
		
		// 初期値
		isOK = false;
	}
	
    /**
     * ダイアログに入力したデータが OK かをチェックする。
     * 
     * @return true のときダイアログに入力したデータが OK
     */
    boolean isOK()
    {
        return isOK;
    }
    
    /**
     * 入力タイプがファイル選択かを返す。
     * 
     * @return 入力タイプがファイル選択か。 true はファイル選択
     */
    boolean isFileOrFolderFile()
    {
        // True in single-file mode and false in folder mode; the selection is restored from the
        // ini on construction.
        return jRadioButtonFileOrFolderFile.isSelected();
    }
    
    /**
     * 入力 DXF を返す。
     * 単一ファイル選択のとき
     * @return 入力 DXF
     */
    String getOpenDxf()
    {
		// Returns the raw field text, which is a folder path when folder mode is selected.
		return jTextFieldOpenDxf.getText();
	}

    /**
     * 平面直角座標系番号を返す。
     * コンボボックスの選択位置に 1 を加えた値。
     * 
     * @return 平面直角座標系番号
     */
    int getCoordSystemNumber()
    {
        // For example, selected index 0 gives system 1 and index 8 gives system 9; with no
        // selection, index -1 gives 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
    
    /**
     * Altitude の値を返す。
     * 
     * @return Altitude の値
     */
    double getValueAltitude()
    {
        // Conversion of the raw text is left to StringUtil.parseDouble; this dialog does no range
        // checks on altitude.
        return StringUtil.parseDouble(jTextFieldValueAltitude.getText());
    }
    
    /**
     * Speed の値を返す。
     * 
     * @return Speed の値
     */
    double getValueSpeed()
    {
        // Like altitude, the speed text is passed to StringUtil.parseDouble without a range check.
        return StringUtil.parseDouble(jTextFieldValueSpeed.getText());
	}

    /**
     * Litchi 用ミッション CSV 出力を返す。
     * 
     * @return Litchi 用ミッション CSV 出力
     */
    String getSaveCsv()
    {
        // Raw text of the CSV output folder field, returned as typed or as chosen.
        return jTextFieldSaveCsv.getText();
	}
    
    /**
     * 確認用 KML ファイル出力を返す。
     * 
     * @return 確認用 KML ファイル出力
     */
    String getSaveKml()
    {
        // Raw text of the KML output folder field, returned as typed or as chosen.
        return jTextFieldSaveKml.getText();
	}
	
    /**
     * ダイアログに入力したデータが値正しいかチェックする。
     * 
     * @return true のときダイアログに入力したデータが値正しい
     */
	private boolean checkValid()
	{
		// 入力名
		String name = "入力";
		
		// TextField
		if (!SwingUtil.checkString(getTitle(), name, jTextFieldOpenDxf)) return false;
		
		// Only the input path is checked by SwingUtil.checkString; altitude, speed and both output
		// fields pass through unchecked.
		return true;
	}
	
	/**
	 * ダイアログを指定フレームの中央に移動する。
	 * 
	 * @param mainFrame 指定フレーム
	 */
	void setLocationToCenter(JFrame mainFrame)
	{
		// The dialog must already have its final size, for example after pack, because both
		// centering and clamping use getSize.
		Dimension paneSize = this.getSize();
		Dimension mainSize = mainFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		
		Point location = mainFrame.getLocation();
		// Example: a frame at (100, 100) sized 800x600 and a dialog of 400x300 give (100+200,
		// 100+150) = (300, 250).
		location.translate((mainSize.width - paneSize.width) / 2, (mainSize.height - paneSize.height) / 2); 
		// The dialog is clamped so its right edge stays on screen, and max is applied last so x
		// never goes below 0. That happens even if the dialog is wider than the screen.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width)); 
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		
		this.setLocation(location.x, location.y);
	}
	
	/**
	 * OK ボタンが押されたとき。
	 */
	private void processOk()
	{
		// ダイアログに入力したデータが正しいかチェック
		if (!checkValid()) return;
		
		// 入力パラメータを保存
		updateIni(false, null);
		
		// isOK becomes true only after validation passes and the settings are saved, so a failed
		// check leaves the dialog open with isOK unchanged.
		isOK = true;
		
		// Disposing ends the modal wait in the caller.
		dispose();
	}

	/**
	 * キャンセルボタンが押されたとき。
	 */
	private void processCancel()
	{
		// Reset to false so that Cancel never leaves an earlier OK in place.
		isOK = false;
		
		dispose();
	}

	/**
	 * 入力パラメータ ini ファイル保存処理。
	 */
	private void processInitSave()
	{
		// A null return from the chooser skips the save, and the default ini file is not touched
		// here.
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	/**
	 * 入力パラメータ ini ファイル開く処理。
	 */
	private void processInitOpen()
	{
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		if (iniFile != null) {
			// Loading a chosen file replaces the field values through the same key mapping and
			// then calls updateEnabled.
			updateIni(true, iniFile);
		}
	}

}
