/*
 * Modal Swing dialog that gathers the settings for re-saving LEM files at another map information
 * level: input folder, grid spacing, plane rectangular coordinate system number, target map level,
 * header survey and modify years, and output folder. The constructor builds the layout in jbInit,
 * fills the coordinate combo box, then loads stored settings through updateIni. OK checks that
 * both folder fields pass SwingUtil.checkString, writes the current values back through updateIni,
 * sets isOK and disposes. The caller then reads the package-private getters. The two settings
 * buttons send the same updateIni path to a file the user picks instead of the default one.
 */
package ixdefen.main.lem;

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
import ixdefen.util.ErrorLog;

/**
 * 別の地図情報レベルでLEMで保存するダイアログ
 */
class LEMToDifferentMapLevelDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	//フレーム
	private AppMediator appMediator;

	/** OKで終了したか */
	private boolean isOK;
	
	//メインパネル
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	/**
	 * Holds the input folder path that getOpenLem returns; the select button beside it and stored
	 * settings can both overwrite its text.
	 */
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JTextField jTextFieldSaveLem = new JTextField();
	/**
	 * These five buttons share buttonGroupGridSize, so selecting one clears the rest; getGridSize
	 * maps whichever is selected to metres.
	 */
	private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLem = new JPanel();
	private final JButton jButtonOpenLem = new JButton();
	private final BorderLayout bl_jPanelOpenLem = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveLem = new JButton();
	private final JPanel jPanelSaveLem = new JPanel();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final BorderLayout bl_jPanelCoordSystemNumber = new BorderLayout();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JLabel jLabelPreSurveyDate = new JLabel();
	private final JTextField jTextFieldModifyDate = new JTextField();
	private final JLabel jLabelPreModifyDate = new JLabel();
	/**
	 * Empty filler that takes the third cell of the five-column header grid, keeping the
	 * survey-year pair apart from the modify-year pair.
	 */
	private final JLabel jLabelDummy = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	/**
	 * Returns 2500 from getMapLevel just like the plain 2500 button; only getMapLevel2500Four
	 * tells the two apart.
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final ButtonGroup buttonGroupMapLevel  = new ButtonGroup();
	
	//コンストラクタ
	LEMToDifferentMapLevelDialog(String jTitle, AppMediator appMediator) {
		
		//タイトル表示
		setTitle( jTitle );
		
		//フレーム
		this.appMediator = appMediator;
		
		//コンポーネントの作成
		try {
			// A failure while building components is only printed, so construction goes on and the
			// dialog may show with part of its layout missing.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//コンボボックスの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber( this.jComboBoxCoordSystemNumber );
		// Runs after jbInit and after the combo box is filled, so a stored combo selection is
		// applied to a list that already has its items. Any stored values also replace the
		// defaults set in jbInit.
		updateIni( true, null );

	}
	
	/**
	 * コンポーネントの作成
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText( "OK" );
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOK();
				}
			}
		);
		jButtonCancel.setText( "キャンセル" );
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);
		// Being modal, showing the dialog blocks the caller until dispose, so isOK and the getters
		// are read only after the user closes it.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenLem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LEMファイル（.lemと.csv）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLem.setLayout(bl_jPanelOpenLem);
		jButtonOpenLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into the input text field, using the
				// mediator's land frame as parent.
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		// Eight equal-height rows take the eight panels and spacer labels added below, in order:
		// input, spacer, grid size, spacer, coordinate system, map level, header, output. Adding a
		// row means changing this count.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jButtonOpenLem.setText("選択...");
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLem);
		jPanelCenter.add(jLabelSpace0);
		// Zero rows with five columns keeps the five grid-size buttons on a single row.
		gridLayout1.setColumns(5);
		gridLayout1.setRows(0);
		jRadioButtonGridSize010000.setText( "10m" );
		jPanelGridSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力と出力のLEMのグリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGridSize.setLayout(gridLayout1);
		jRadioButtonGridSize005000.setText( "5m" );
		// 1m is the default spacing when no stored setting replaces it.
		jRadioButtonGridSize001000.setSelected(true);
		jRadioButtonGridSize001000.setText( "1m" );
		jRadioButtonGridSize002000.setText( "2m" );
		buttonGroupGridSize.add(jRadioButtonGridSize000500);
		buttonGroupGridSize.add(jRadioButtonGridSize001000);
		buttonGroupGridSize.add(jRadioButtonGridSize002000);
		buttonGroupGridSize.add(jRadioButtonGridSize005000);
		buttonGroupGridSize.add(jRadioButtonGridSize010000);
		jPanelGridSize.add(jRadioButtonGridSize000500);
		jRadioButtonGridSize000500.setText( "0.5m" );
		jPanelGridSize.add(jRadioButtonGridSize001000, null);
		jPanelGridSize.add(jRadioButtonGridSize002000, null);
		jPanelGridSize.add(jRadioButtonGridSize005000, null);
		jPanelGridSize.add(jRadioButtonGridSize010000, null);
		jPanelCenter.add(jPanelGridSize);
	    jPanelCenter.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,"保存するlemの平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(bl_jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLem.setText("選択...");
		jButtonSaveLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the output text field through the save chooser; the numeric argument is
				// passed through unchanged.
				DialogSave.selectSaveCsv( false , jTextFieldSaveLem,0, appMediator.getLandFrame());
			}
		});
			
		/** 地図情報レベルの選択領域を作成する */
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"保存するLEMの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		// Four columns fit the four map-level buttons on one row.
		jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);

		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);

		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// Plain 2500 is the default map level.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		
		/** ヘッダ情報の入力領域を作成する */
		JPanel jPanelModify = new JPanel();
		jPanelModify.setBorder(new TitledBorder(null,"保存するlemのヘッダ情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelModify);
		// Five columns hold: survey label, survey field, filler, modify label, modify field.
		jPanelModify.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelModify.add(jLabelPreSurveyDate);
		jLabelPreSurveyDate.setText("測量年");
		jPanelModify.add(jTextFieldSurveyDate);
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		// The survey year starts with a fixed default, while the modify year starts empty and is
		// returned as an empty string if left so.
		jTextFieldSurveyDate.setText("2018");
		jPanelModify.add(jLabelDummy);
		jPanelModify.add(jLabelPreModifyDate);
		jLabelPreModifyDate.setText("修正年");
		jPanelModify.add(jTextFieldModifyDate);
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSaveLem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LEMファイル（.lemと.csv）（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLem.setLayout(borderLayout7);
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLem);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed key string, so renaming the class does not
				// change which help page opens.
				DialogHelp.processHelp("LEMToDifferentMapLevelDialog");
			}
		});
		// Added last, so in the panel's default flow layout help sits to the right of the four
		// other buttons.
		jPanelSouth.add(jButtonHelp);
	}

	/** 設定ファイルの更新 */
	private void updateIni(boolean jInput, File jfile) {
		
		//設定ファイルの初期化
		DialogInit dialogInit = new DialogInit(getTitle());
		//ファイルから読み込み
		if( jInput ){
			// A null file reads the dialog's default settings file; otherwise it reads the chosen
			// path and reports through the mediator's land report.
			if( jfile == null ) dialogInit.readFile();
			else                dialogInit.readFile(jfile.getAbsolutePath(), appMediator.getLandReport() );
		}
		// The same key strings serve both loading and saving, so renaming a key makes previously
		// saved values for that component stop loading.
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", jInput);
		dialogInit.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", jInput);
		dialogInit.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", jInput);
		dialogInit.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", jInput);
		dialogInit.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", jInput);
		dialogInit.updateIni(jRadioButtonGridSize010000, "jRadioButtonGridSize010000", jInput);
		// Coordinate combo box entry; its extra null argument is passed through unchanged.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, jInput);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", jInput);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", jInput);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", jInput);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", jInput);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", jInput);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", jInput);
		dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", jInput);
		//ファイルに保存
		if( !jInput ){
			// Writing happens only when jInput is false; the load branch instead refreshes enabled
			// states after the values change.
			if( jfile == null) dialogInit.saveFile();
			else               dialogInit.saveFile(jfile.getAbsolutePath(), appMediator.getLandReport() );
		}
		else{
			//コンポーネントの有効無効を設定
			updateEnabled();
		}

	}
	
	/** コンポーネントの有効無効を設定 */
	private void updateEnabled(){
	}
	
	//------------------------ getter ------------------------
	
	/**
	 * コンポーネントの初期化
	 */
	void initialize() {
		
		//コンポーネントの有効無効を設定
		updateEnabled();
		
		//OKで終了したか
		isOK = false;
		
	}
	/** OKで終了したか */
	boolean isOK(){ return isOK; }
	
	/** 
	 * 入力フォルダ
	 * @return 入力フォルダ
	 */
	String getOpenLem(){ return jTextFieldOpenLem.getText(); }
	
	/** 
	 * LEMのグリッドの間隔（メートル）
	 * @return LEMのグリッドの間隔（メートル）
	 */
	double getGridSize() { 
		// The buttons are tested in ascending order and the first selected one wins. For example,
		// with 2m selected the first two tests fail and 2.0 is returned.
		if( jRadioButtonGridSize000500.isSelected() ) return 0.5;
		if( jRadioButtonGridSize001000.isSelected() ) return 1.0;
		if( jRadioButtonGridSize002000.isSelected() ) return 2.0;
		if( jRadioButtonGridSize005000.isSelected() ) return 5.0;
		if( jRadioButtonGridSize010000.isSelected() ) return 10.0;
		// Reached only when none of the five reports selected; the fallback is logged and 5.0 is
		// returned, which differs from the 1m default in jbInit.
		ErrorLog.println("LEMToDifferentMapLevelDialog::getGridSize unknown");
		return 5.0;
	}
	
	/**
	 * 保存するlemの平面直角座標系番号
	 * @return 保存するlemの平面直角座標系番号
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }
	
	/** 保存するlemの地図情報レベル
	 * @return 保存するlemの地図情報レベル
	 */
	int     getMapLevel()        { 
		if( jRadioButtonMapLevel00500.isSelected()    ) return 500 ;
		if( jRadioButtonMapLevel01000.isSelected()    ) return 1000;
		// The four-way split button is tested before plain 2500; both give 2500, so a caller
		// needing the split must also call getMapLevel2500Four.
		if( jRadioButtonMapLevel02500Four.isSelected() ) return 2500;
		if( jRadioButtonMapLevel02500.isSelected()    ) return 2500;
		// Fallback when no map-level button is selected: the fallback is logged and 2500 is
		// returned.
		ErrorLog.println("LEMToDifferentMapLevelDialog::getMapLevel unknown");
		return 2500;
	}
	
	/** 保存するlemを2500の4分割とするか
	 * @return 保存するlemを2500の4分割とするか
	 */
	boolean getMapLevel2500Four()   { return jRadioButtonMapLevel02500Four.isSelected(); }
	
	/** 保存するlemの測量年
	 * @return 保存するlemの測量年
	 */
	String getSurveyDate()   { return jTextFieldSurveyDate.getText(); }

	/** 保存するlemの修正年
	 * @return 保存するlemの修正年
	 */
	String getModifyDate()   { return jTextFieldModifyDate.getText(); }

	/** 保存フォルダ
	 * @return 保存フォルダ
	 */
	String getSaveLem() { return jTextFieldSaveLem.getText(); }

	//------------------------ コンポーネントのチェック ------------------------
	
	/** 
	 * コンポーネントのチェック
	 */
	private boolean checkValid(){
		// The input folder is checked first; when it fails, the output folder is not checked and
		// OK returns with the dialog still open.
		if( !SwingUtil.checkString(getTitle(), "入力フォルダ", jTextFieldOpenLem) ) return false;
		if( !SwingUtil.checkString(getTitle(), "出力フォルダ", jTextFieldSaveLem) ) return false;
		return true;
	}
	
	/** ダイアログの位置を中心 */
	void setLocationToCenter(JFrame parent){
		//ダイアログの位置を中心
	    Dimension d1 = this.getSize();
	    // Centres on the parent, then clamps to the screen. For example, a parent at (100,50)
	    // sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
	    Dimension d2 = parent.getSize();
	    Dimension d3 = this.getToolkit().getScreenSize();
	    // getLocation returns a new Point, so translating it below does not move the parent.
	    final Point    location = parent.getLocation();
	    location.translate((d2.width - d1.width)/2,(d2.height - d1.height)/2);

	    // Clamps so the dialog's left and top edges stay on screen: x ends between 0 and screen
	    // width minus dialog width. If the dialog is wider than the screen, the max with 0 wins
	    // and x is 0.
	    location.x = Math.max(0, Math.min(location.x, d3.width  - this.getSize().width));
	    location.y = Math.max(0, Math.min(location.y, d3.height - this.getSize().height));
		
	    //ダイアログの位置を変更
	    this.setLocation(location.x, location.y); 
	}
	
	//------------------------ イベント処理 ------------------------
	
	/**
	 * OKボタン
	 */
	private void processButtonOK(){
		
		//コンポーネントのチェック
		if( !checkValid() ) return;

		//設定ファイルに保存
		updateIni(false, null);

		//OKで終了したか
		isOK = true;
		
		//ダイアログを閉じる
		dispose();
	}
	
	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel(){
		
		//OKで終了したか
		isOK = false;
				
		//ダイアログを閉じる
		dispose();
		
	}

	/** 設定を保存 */
	private void processButtonInitSave() {

		//保存先の選択
		File file = DialogInit.getFileSave(getTitle(), this);
		// Nothing is written when no file comes back from the chooser; otherwise the current
		// values are saved to that file.
		if(file != null ) updateIni(false, file);

	}
	
	/** 設定を開く */
	private void processButtonInitOpen() {

		//読込元の選択
		File file = DialogInit.getFileOpen(getTitle(), this);
		// Loading replaces the values on screen with those in the chosen file and leaves isOK
		// unchanged.
		if(file != null ) updateIni(true, file);
	}
	
}
