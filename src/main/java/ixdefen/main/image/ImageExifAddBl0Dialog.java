/*
 * Modal Swing dialog that collects four paths for the EXIF action: the JPEG input folder, the log
 * text file, the JPEG output folder and the KML output folder. The constructor builds the
 * components and then fills the fields through DialogInit, either from the ini settings or from a
 * given file; initialize resets the OK flag before each showing. OK validates the fields, saves
 * them to the ini settings, sets the flag and disposes the dialog, after which the action reads
 * the fields through the getters. The two settings buttons save the fields to, or load them from,
 * a file the user picks, and leave the dialog open.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

class ImageExifAddBl0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

    /**
     * Used as the title prefix, as the settings name given to DialogInit and as the title of
     * validation messages, so it must be set before updateIni runs.
     */
    private String menuName;//最初にセットしておくこと
    /**
     * Passed to DialogInit together with menuName to identify the stored settings.
     */
    private String classNameAction;//このアクションのクラス名
	private AppMediator appMediator;
	/**
	 * False from initialize until OK passes validation; Cancel sets it false and closing the
	 * window leaves it false.
	 */
	private boolean isOK;
	
	//JPEGの入力フォルダ
	private final JTextField jTextFieldOpenJpg = new JTextField();
	//JPEGの出力フォルダ
	private final JTextField jTextFieldSaveJpg = new JTextField();
	//KMLの出力フォルダ
	private final JTextField jTextFieldSaveKml = new JTextField();
	//ログのテキストファイル
	private final JTextField jTextFieldOpenTxt = new JTextField();
	
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JButton jButtonOpenJpg = new JButton();
	private final JLabel jLabelSpace = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName 最初にセットしておくこと
	 * @param classNameAction アクションのクラス名
	 * @param openFile 設定を読み込むファイル(nullのときはIniファイル)
	 * @param appMediator    AppMediator
	 */
	ImageExifAddBl0Dialog(String menuName, String classNameAction, File openFile, AppMediator appMediator)
	{
		super();
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
  	
		// If building the components throws, the stack trace is printed and the constructor still
		// goes on to load settings into the fields.
		try {
			this.jbInit();
		}
		catch(Exception e) {
	        e.printStackTrace();
	    };
	    
	    //設定を読み込む
	    updateIni(true, openFile);	
	}
    
    //*******************************************************************************************
    //コンポーネントのインストール
    //*******************************************************************************************
	private void jbInit() throws Exception
	{
	    // The input and output panels go in the centre and the buttons in the south.
	    this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				processButtonCancel();
			}
		});
		// Together with the modal setting, closing the window disposes the dialog and ends the
		// action's wait with isOK still false.
		this.setDefaultCloseOperation(
		    JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				processButtonInitSave();
			}
		});
		
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				processButtonInitOpen();
			}
		});
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"JPEG(.jpg)　（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(borderLayout10);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				final int mateSection = 0;
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, mateSection, appMediator.getLandFrame());
			}
		});
		// One column with one row per added component: JPEG input, log file, a blank label as
		// separator, JPEG output and KML output, in that order.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelOpenJpg, null);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		
		JPanel jPanelOpenTxt = new JPanel();
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ログのテキストファイル　（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxt, null);
		jPanelOpenTxt.setLayout(new BorderLayout());
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		
		JButton jButtonOpenTxt = new JButton();
		jButtonOpenTxt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				final boolean ifSync = true;
				final int mateSection = 0;
				DialogOpen.selectOpenTxt(ifSync, jTextFieldOpenTxt, mateSection, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		
		//上の設定から区切り
		jPanelCenter.add(jLabelSpace, null);

		JPanel jPanelSaveJpg = new JPanel();
		jPanelSaveJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"JPEG(.jpg)　（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveJpg, null);
		jPanelSaveJpg.setLayout(new BorderLayout());
		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		
		JButton jButtonSaveJpg = new JButton();
		jButtonSaveJpg.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				final boolean ifSync = false;//同期チェックボックスがない場合
				DialogSave.selectSaveJpg(ifSync, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jButtonSaveJpg.setText("選択...");
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		
		JPanel jPanelSaveKml = new JPanel();
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"確認用のKML(.km)　（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml, null);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		
		JButton jButtonSaveKml = new JButton();
		jButtonSaveKml.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				final boolean ifSync = false;//同期チェックボックスがない場合
				DialogSave.selectSaveKml(ifSync, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this literal string, which matches the class
				// name.
				DialogHelp.processHelp("ImageExifAddBl0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

    /**
     * Iniファイルまたは指定ファイルとの間で設定を読み込む、または保存する
     * @param read 設定を読み込むときはtrue、保存するときはfalse
     * @param openFile ダイアログの設定を渡す場合
     */
    void updateIni(boolean read, File openFile)
    {
	    //DialogInitで設定を読み書きする
	    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
	    // Reading loads the whole file into DialogInit before the field calls copy values into the
	    // fields; writing lets the field calls copy the fields into DialogInit before the file is
	    // saved, so the two branches must stay on either side of those calls.
	    if(read) {//設定を読み込むとき
		    if(openFile == null) {
				dialogInit.readFile();//Iniファイルから読み込む
		    }
		    else {
		    	dialogInit.readFile(openFile.getAbsolutePath(), appMediator.getLandReport());
		    }
	    }
	    
	    //Iniファイルから設定を読み込む、または保存する
	    dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", read);
	    dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
	    dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", read);
	    dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
	    
	    if(!read) {//設定を保存するとき
		    if(openFile == null) {
		    	dialogInit.saveFile();
		    }
		    else {
		    	dialogInit.saveFile(openFile.getAbsolutePath(), appMediator.getLandReport());
		    }
	    }
	    else {//設定を読み込むとき
			updateEnabled();
		}
    }
    
    private void updateEnabled()
	{
	}

    /**
     * ダイアログオブジェクトの初期化処理
     */
    void initialize()
	{
		// Called before each showing, because the dialog object is reused and would otherwise keep
		// the flag from the previous OK.
		isOK = false;//「OK」ボタンが押されたときはtrue
		
	}
	
	private boolean checkValid()
	{
		// Only the JPEG input folder field is checked here and a false result stops validation;
		// the log file and output fields are checked by the action when it runs.
		if(!SwingUtil.checkString(menuName, "JPEG(.jpg)入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		
		String openJpg = jTextFieldOpenJpg.getText();
		String saveJpg = jTextFieldSaveJpg.getText();
		// Output must differ from input because the action writes each image under its own name
		// into the output folder, which would replace the source files. The comparison is on exact
		// text, so only identical strings are rejected.
		if(openJpg != null && openJpg.length() > 0 && saveJpg != null && saveJpg.length() > 0)
		{
			if(openJpg.compareTo(saveJpg) == 0)
			{
				appMediator.showWarningDialog(
						"JPEGの出力フォルダは入力フォルダとは別にしてください");
				return false;
			}
		}
		return true;
	}
    
    /**
     * 「OK」ボタンが押されたときはtrueを返す
     * @return true
     */
    boolean isOK()
    {
    	return isOK;
    }
    
    /**
     * jTextFieldOpenJpgの値を取得
     * @return jTextFieldOpenJpg 
     */
    String getOpenJpg()
    {
    	// Each getter returns the current field text, which may be empty; the action treats an
    	// empty value as not set.
    	return jTextFieldOpenJpg.getText();
    }

    String getOpenTxt()
    {
    	return jTextFieldOpenTxt.getText();
    }
    
    /**
     * jTextFieldSaveJpgの値を取得
     * @return jTextFieldSaveJpg 
     */
    String getSaveJpg()
    {
    	return jTextFieldSaveJpg.getText();
    }

    /**
     * jTextFieldSaveKmlの値を取得
     * @return jTextFieldSaveKml 
     */
    String getSaveKml()
    {
    	return jTextFieldSaveKml.getText();
    }

    //***********************************************************************************

    void setLocationToCenter(JFrame mainFrame)
	{
		//ダイアログのサイズを取得
		Dimension d1 = this.getSize();
		//親フレームのサイズを取得
	    Dimension d2 = mainFrame.getSize();
	    //スクリーンサイズを取得
		Dimension d3 = this.getToolkit().getScreenSize();
		//親フレームの位置を取得
		Point pt = mainFrame.getLocation();

		//親フレームの中央にダイアログが来るようにずらす
		pt.translate((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
		//ダイアログが画面からはみ出さないようにする
		pt.x = Math.max(0, Math.min(pt.x, d3.width - this.getSize().width));
		// Centres the dialog on the frame and keeps it on screen; it must already be packed so its
		// size is known. Example: an 800x600 frame at (100,100) and a 400x300 dialog give
		// (100+200, 100+150) = (300,250); a position past the right or bottom edge is pulled back
		// so the dialog fits, and never goes below 0.
		pt.y = Math.max(0, Math.min(pt.y, d3.height - this.getSize().height));
		//ダイアログの位置をセット
		this.setLocation(pt.x, pt.y);
	}

    /**
     * ボタンをクリックしたときの処理*****************************************************************************
     */

	/**
	 * OKボタン処理
	 */
	private void processButtonOk()
	{
        //入力を確認してIniファイルに設定を保存
		if(!checkValid()) {
			// A failed check keeps the dialog open so the user can correct the fields.
			return;
		}
		// OK saves to the ini settings on every successful press, even when the fields were loaded
		// from a batch or settings file.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the action, which then reads isOK.
		this.dispose();
	}
	
	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel()
	{
		isOK = false;
		this.dispose();
	}

	/**
     * セーブボタンを押したときの処理
     */
    private void processButtonInitSave()
    {
    	// A null file means the user cancelled the file choice.
    	File saveFile = DialogInit.getFileSave(menuName, this);
    	if(saveFile == null) {
			return;
		}
		// Writes the current fields to the chosen file; the dialog stays open and the OK flag is
		// unchanged.
		updateIni(false, saveFile);
		return;
    }

    /**
     * オープンボタンを押したときの処理
     */
    private void processButtonInitOpen()
    {
    	//設定ファイル名を取得
    	File openFile = DialogInit.getFileOpen(menuName, this);
    	if(openFile == null) {
    		return;
    	}
    	
    	// Replaces the field values with those in the chosen file; nothing goes to the ini
    	// settings until OK is pressed.
    	updateIni(true, openFile);
    }
}
