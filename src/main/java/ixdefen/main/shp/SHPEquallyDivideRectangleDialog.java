/*
 * A modal Swing dialog that gathers the options for the rectangle division: file or folder mode,
 * input path, grid size (2 x 2 or 5 x 5) and output path. Construction builds the components and
 * loads saved values from the settings store keyed by the dialog title; OK validates, saves the
 * values back and closes. The Save and Open buttons write or read the same keys to a file the user
 * picks. The action reads the choices through package-private getters after setVisible returns,
 * and it calls initialize before each reuse to clear the OK flag.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 *　【SHP】矩形ポリゴンを等分割
 */

class SHPEquallyDivideRectangleDialog extends JDialog {	
	private static final long serialVersionUID = 1L;

//===========================================================
// フィールド
//===========================================================

	/**OKされた*/
	private boolean isOK;
	
	/**アプリ仲介*/
	private AppMediator appMediator;
	
	/** 入力テキストフィールド 出力SHP*/
	private JTextField jTextFieldSaveShp = new JTextField();
	
		/** 南 ボタンパネル */
	private JPanel jPanelSouth = new JPanel();
	
		/** OK ボタン  */
	private JButton jButtonOK = new JButton();
	
		/** Cancel ボタン  */
	private JButton jButtonCancel = new JButton();
	
		/** 中央 設定パネル  */
	private JPanel jPanelCenter = new JPanel();
	
		/** SHP 出力パネル */
	private JPanel jPanelSaveShp = new JPanel();
	private BorderLayout bl_jPanelSaveShp = new BorderLayout();
	
		/** SHP 出力 選択ボタン */
	private JButton jButtonSaveShp = new JButton();

		/** ダイアログ設定保存ボタン*/
	private JButton jButtonInitSave = new JButton();
	
		/** ダイアログ設定読込みボタン*/
	private JButton jButtonInitOpen = new JButton();

		/** 入力テキストフィールド 入力SHP*/
	private JTextField jTextFieldOpenShp;
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * The group keeps the file and folder choices exclusive, so isFileOrFolderFile false means
	 * folder mode.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelDivide = new JPanel();
	private final JRadioButton jRadioButtonDivide02x02 = new JRadioButton("2 x 2");
	private final JRadioButton jRadioButtonDivide05x05 = new JRadioButton("5 x 5");
	private final ButtonGroup buttonGroupDivide = new ButtonGroup();
	
//===========================================================
// コンストラクタ・初期化
//===========================================================
	
	/**
	 * コンストラクタ。
	 *   ダイアログを作成します。
	 *
	 */
	SHPEquallyDivideRectangleDialog(String dialogName, AppMediator appMediator){
		// The title has to be set before updateIni, because DialogInit is created from getTitle()
		// and the title keys the saved settings.
		setTitle(dialogName);
		this.appMediator = appMediator;
		try{
			jbInit();
		}catch(Exception e){
			// A failure while building components is only printed, and construction still goes on
			// to load settings.
			e.printStackTrace();
		}
		//持続化 ファイルより読み込み
		updateIni(true, null);
	}

	/*
	 * コンポーネント初期化
	 * @throws java.lang.Exception
	 */
    private void jbInit() throws Exception{
		//ok ボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){jButtonOK_actionPerformed(e);}
		});
		
		//キャンセル ボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){jButtonCancel_actionPerformed(e);}
		});

		//モーダル
		setModal(true);

		//ダイアログ設定保存ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){jButtonInitSave_actionPerformed(e);}
		});
		
		//ダイアログ設定読込みボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){jButtonInitOpen_actionPerformed(e);}
		});

		// Six rows, one per component added below: file/folder choice, input, spacer, grid choice,
		// spacer, output.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		//ファイル指定あるいはフォルダ指定
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until loaded settings override it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		//SHP 入力パネル
		JPanel jPanelOpenShp = new JPanel();
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "矩形のポリゴンのシェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		
		//入力Shp
		jTextFieldOpenShp = new JTextField();
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp);

		//SHP 入力 選択ボタン
		JButton jButtonPlnOut = new JButton();
		jButtonPlnOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current file/folder choice is passed at click time, so browsing follows
				// whichever mode is selected then.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonPlnOut.setText("選択...");
		jPanelOpenShp.add(jButtonPlnOut, BorderLayout.EAST);
		
		//dummy
		jPanelCenter.add(jLabelSpace0);
		
		//分割パネル
		jPanelDivide.setBorder(new TitledBorder(null, "分割数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDivide);
		jPanelDivide.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDivide.add(jRadioButtonDivide02x02);
		// 2 x 2 is the default grid until loaded settings override it.
		jRadioButtonDivide02x02.setSelected(true);
		jPanelDivide.add(jRadioButtonDivide02x02);
		
		buttonGroupDivide.add(jRadioButtonDivide05x05);
		jPanelDivide.add(jRadioButtonDivide05x05);
		
		//dummy
		jPanelCenter.add( jLabelSpace1);

		//SHP 出力
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "矩形のポリゴンのシェープファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);

		//OUT テキストフィールド
		jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);

		//選択ボタン
		jButtonSaveShp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// Output browsing uses the same file/folder choice as input browsing.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), 
						jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");

		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		//ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this class's simple name.
				DialogHelp.processHelp(SHPEquallyDivideRectangleDialog.class.getSimpleName());
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
    }	
    
    
    /**
     * 活性関係 更新
     */
    private void updateEnabled() {
    	
    }
    
    
    
    /**
     * ダイアログ変数初期化
     */
	void initialize() {
		// Only the OK flag is reset; the field contents remain from the previous run.
		isOK = false;
	}

	/**
	 * OKか調べる
	 * @return OKか
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力するファイルかフォルダか
	 * @return true=ファイル
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
		
	/**
	 * SHP入力
	 * @return SHPファイル
	 */
	String getOpenShp() {
		// Returns the raw text, which may be empty; the action checks for that itself.
		return jTextFieldOpenShp.getText();
	}


	/**
	 * 分割数＝2x2か？
	 * @return true=2x2 falseではない
	 */
	boolean isDivide02x02() {
		return jRadioButtonDivide02x02.isSelected();
	}
	
	/**
	 * 分割数＝5x5か？
	 * @return true=5x5 falseではない
	 */
	boolean isDivide05x05() {
		return jRadioButtonDivide05x05.isSelected();
	}
	
	
	/**
	 * SHP出力
	 * @return SHPファイル
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}


	/**
	 * 入力チェック
	 * @return true=正常値
	 */
	private boolean checkValid() {

		//入力SHP
		if(!SwingUtil.checkString(getTitle(), "シェープファイル入力ファイルまたはフォルダ", jTextFieldOpenShp)) {
			// Both paths must pass SwingUtil.checkString, given the dialog title and a field
			// label; on failure OK returns without closing, so the user can correct the input.
			return false;
		}

		//出力
		if(!SwingUtil.checkString(getTitle(), "シェープファイル出力ファイルまたはフォルダ", jTextFieldSaveShp)) {
			return false;
		}

		return true;
	}
	
	/**
	 * ダイアログの位置をフレームdlgの中心に据える
	 * @param dlg フレーム
	 */
	void setLocationToCenter(JFrame dlg) {
		// Centers the dialog on the frame and then clamps it onto the screen: a 400x300 dialog
		// over an 800x600 frame at (100,50) goes to (300,200), while a negative result is raised
		// to 0.
		Dimension sd = getSize();
		Dimension dd = dlg.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point location = dlg.getLocation();
		location.translate((dd.width - sd.width )/ 2,(dd.height - sd.height) / 2 );
		location.x = Math.max(0, Math.min(location.x,screen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y,screen.height - getSize().height));
		setLocation(location.x, location.y);
	}
	
  
     //====================================================
    // コンポーネントのイベントリスナ
    //====================================================			
    /**
     * OKボタンが押された
     * @param e ActionEvent
     */
    private void jButtonOK_actionPerformed(ActionEvent e){
    	//検査
    	if(!checkValid()) {
    		return;
    	}
    	
       	//持続化ファイルに出力
    	updateIni(false, null);
		
    	//ダイアログを閉じて戻る
		isOK = true;
		// Settings are saved before closing; dispose makes the modal setVisible call in
		// processDialog return.
		dispose();
    }
    
    
    /**
     * キャンセルボタンが押された
     * @param e ActionEvent
     */
    private void jButtonCancel_actionPerformed(ActionEvent e){
		// Clears the flag so processDialog returns false; no settings are saved on cancel.
		isOK = false;
		dispose();
    }

	
	/**
	 * 初期値設定 保存ボタンが押された
	 * @param e ActionEvent
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e){
		// Values are written only when a file was returned; otherwise nothing changes.
		File outputFile = DialogInit.getFileSave(getTitle(), this);
		if(outputFile != null) {
			updateIni(false, outputFile);
		}
	}
		
	/**
	 * 初期値設定　読込みボタンが押された
	 * @param e ActionEvent
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e){
		File inputFile = DialogInit.getFileOpen(getTitle(), this);
		if(inputFile != null) {
			// Loading from a chosen file replaces the current field values immediately.
			updateIni(true, inputFile);
		}
	}
    
	
    /**
     * ダイアログ持続化 変数値をファイルから読み込む、ファイルに出力する
     * @param input true=読込、false=出力
	 * @param file ファイル
     */
    private void updateIni(boolean input, File file) {		
		// One method serves both directions: the same fields are synced under the same keys in the
		// same order, reading before the sync when input is true and saving after it when input is
		// false.
		DialogInit diaIni = new DialogInit(getTitle());
		if(input) {
			if(file == null) {
				//持続化ファイルから読み込む
				diaIni.readFile();
			} else {
				//指定のファイルから読み込む
				diaIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		//ファイルまたはフォルダ
		diaIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", input);
		// Both radio buttons are stored, so the selection is restored button by button.
		diaIni.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", input);

		//入力SHP
		diaIni.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", input);
		
		//分割数
		diaIni.updateIni(jRadioButtonDivide02x02, "jRadioButtonDivide02x02", input);		
		// Both grid buttons are stored the same way as the file/folder pair.
		diaIni.updateIni(jRadioButtonDivide05x05, "jRadioButtonDivide05x05", input);
		
		//出力SHP
		diaIni.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", input);

		// A null file means the default settings store for this title; otherwise the chosen path
		// is used, with problems reported to the land report.
		if(!input) {
			if(file == null) {
				//持続化ファイルに出力
				diaIni.saveFile();
			} else {
				//指定のファイルに出力
				diaIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
    }
}
