/*
 * Modal Swing dialog that collects the input DM folder, the CSV output folder and whether the
 * first CSV column holds the file name. The constructor builds the layout in jbInit and then loads
 * the last saved values through updateIni(true, null). OK validates both text fields, saves the
 * values back and sets isOK before disposing, while Cancel only clears isOK. The caller calls
 * initialize before each showing and reads the results through the package-private getters after
 * setVisible returns. The settings can also be saved to, or loaded from, a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * DMの注記をCSVに出力ダイアログ
 */
class DMAnnotationToCsv0Dialog extends JDialog{

	private static final long serialVersionUID=1L;

	/** OKが押されたらtrue */
	private boolean isOK;
	
	/** AppMediator */
	private AppMediator appMediator;
	
	/** 開くDMファイル */
	private final JTextField jTextFieldOpenDm=new JTextField();
	private final JPanel jPanelSouth=new JPanel();
	private final JButton jButtonOK=new JButton();
	private final JButton jButtonCancel=new JButton();
	private final JPanel jPanelOpenDm=new JPanel();
	private final JButton jButtonOpenDm=new JButton();
	/** 中央のパネル */
	private final JPanel jPanelCenter=new JPanel();
	/** CSV出力 */
	private final JPanel jPanelSaveCsv=new JPanel();
	private final JTextField jTextFieldSaveCsv=new JTextField();
	private final BorderLayout borderLayoutSaveCsv=new BorderLayout();
	private final JButton jButtonSaveCsv=new JButton();
	private final BorderLayout borderLayoutOpenDm=new BorderLayout();
	/** 初期ファイルを保存 */
	private final JButton jButtonInitSave=new JButton();
	/** 初期ファイルを開く */
	private final JButton jButtonInitOpen=new JButton();
	private final JButton jButtonHelp=new JButton("ヘルプ");
	private final JLabel jLabelSpace0=new JLabel("");
	private final JLabel jLabelSpace1=new JLabel("");
	/** 1列目がファイル名であることを選択 */
	private final JPanel jPanelIsTopFileName=new JPanel();
	private final JCheckBox jCheckBoxIsTopFileName=new JCheckBox("1列目はファイル名");
	
	/**
	 * コンストラクタ
	 * @param title String ダイアログタイトル
	 * @param appMediator AppMediator
	 */
	DMAnnotationToCsv0Dialog(String title,AppMediator appMediator){
		super();
		setTitle(title);
		this.appMediator=appMediator;
		try{
			// An exception while building the layout is only printed and construction goes on, so
			// the settings are still loaded.
			jbInit();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Loading runs after jbInit, so the text fields and the check box already exist when their
		// saved values are filled in.
		updateIni(true,null);
	}

	private void jbInit() throws Exception{
		// OKボタン
		jButtonOK.setText("OK");
		// processOk may leave the dialog open when validation fails.
		jButtonOK.addActionListener(new java.awt.event.ActionListener(){

			public void actionPerformed(ActionEvent e){
				processOk();
			}

		});
		// キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener(){
			
			public void actionPerformed(ActionEvent e){
				processCancel();
			}
			
		});
		// モーダルダイアログ
		setModal(true);
		// 開くDMファイル
		jPanelOpenDm.setBorder(new TitledBorder(null,"DMデータファイル（入力フォルダ）",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		jPanelOpenDm.setLayout(borderLayoutOpenDm);
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		// 開くDMの選択
		jButtonOpenDm.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				DialogOpen.selectOpenDm(false,jTextFieldOpenDm,appMediator.getLandFrame());
			}			
		});
		// 選択ボタン
		jButtonOpenDm.setText("選択...");
		
		// CSV出力
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"CSVファイル（出力フォルダ）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0,0,0)));
		jPanelSaveCsv.setLayout(borderLayoutSaveCsv);
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		// 保存するCSVの選択
		jButtonSaveCsv.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){

				DialogSave.selectSaveCsv(false,jTextFieldSaveCsv,0,appMediator.getLandFrame());
			}			
		});
		// 選択ボタン
		jButtonSaveCsv.setText("選択...");
		// 初期ファイルを保存
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				processInitSave();
			}
		});
		// 初期ファイルを開く
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				processInitOpen();
			}
		});

		jPanelOpenDm.add(jButtonOpenDm,BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm,BorderLayout.CENTER);
		
		jPanelSaveCsv.add(jButtonSaveCsv,BorderLayout.EAST);
		jPanelSaveCsv.add(jTextFieldSaveCsv,BorderLayout.CENTER);
		
		// Five rows in the order they are added: input folder, spacer, settings panel, spacer,
		// output folder.
		jPanelCenter.setLayout(new GridLayout(5,1,0,0));
		jPanelCenter.add(jPanelOpenDm);
		jPanelCenter.add(jLabelSpace0);
		
		jPanelIsTopFileName.setBorder(new TitledBorder(null,"設定",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		jPanelCenter.add(jPanelIsTopFileName);
		jPanelIsTopFileName.setLayout(new GridLayout(1,0,0,0));
		jPanelIsTopFileName.add(jCheckBoxIsTopFileName);
		
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOK,null);
		jPanelSouth.add(jButtonCancel,null);
		jPanelSouth.add(jButtonInitSave,null);
		jPanelSouth.add(jButtonInitOpen,null);
		getContentPane().add(jPanelCenter,BorderLayout.CENTER);
		getContentPane().add(jPanelSouth,BorderLayout.SOUTH);
		// ヘルプ
		jButtonHelp.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogHelp.processHelp("DMAnnotationToCsv0Dialog");
			}
		});
		// The help button is added last, after the four buttons added above.
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * ini
	 * @param load boolean
	 * @param iniFile File null:通常のini、File not null:引数で指定されたファイル
	 */
	private void updateIni(boolean load,File iniFile){
		// A new DialogInit keyed by the dialog title is made on each call, so default loads and
		// saves both use the same title-based store when iniFile is null.
		final DialogInit dialogInit=new DialogInit(getTitle());
		if(load){
			if(iniFile==null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(iniFile.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// 開くDMファイル
		dialogInit.updateIni(jTextFieldOpenDm,"jTextFieldOpenDm",load);
		// 1列目がファイル名
		dialogInit.updateIni(jCheckBoxIsTopFileName,"jCheckBoxIsTopFileName",load);
		// 保存するCSVファイル
		dialogInit.updateIni(jTextFieldSaveCsv,"jTextFieldSaveCsv",load);
		// Saving happens only after every component has passed through updateIni, so the file
		// holds the current screen values.
		if(!load){
			if(iniFile==null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(iniFile.getAbsolutePath(),appMediator.getLandReport());
			}
		}else{
			// updateEnabled runs only after a load, since saving does not change any field.
			updateEnabled();
		}
	}
	
	/**
	 * ボタンの有効／無効を更新する
	 */
	private void updateEnabled(){
		
	}
	
	/**
	 * 初期化する
	 */
	void initialize(){
		// Must be called before each showing; otherwise isOK still holds the result of the
		// previous run.
		isOK=false;
	}
	
	/**
	 * OKボタンを押された場合にtrueを戻す
	 * @return boolean
	 */
	boolean isOK(){
		return isOK;
	}
	
	/**
	 * 開くDMファイルを戻す
	 * @return String
	 */
	String getOpenDm(){
		return jTextFieldOpenDm.getText();
	}
	
	/**
	 * 1列目がファイル名ならtrue
	 * @return boolean
	 */
	boolean isTopFileName(){
		return jCheckBoxIsTopFileName.isSelected();
	}
	
	/**
	 * 保存するCSVを戻す
	 * @return String
	 */
	String getSaveCsv(){
		return jTextFieldSaveCsv.getText();
	}
	
	/**
	 * ダイアログに記入された文字列が有効かどうかをチェックします
	 * @return boolean 有効な文字列ならtrue
	 */
	private boolean checkValid(){
		final String title=getTitle();
		// DMファイル
		{
			final String label="DMファイル(入力フォルダ)";
			// Checks stop at the first failing field, so the output folder is checked only after
			// the input folder passes.
			if(!SwingUtil.checkString(title,label,jTextFieldOpenDm)){
				return false;
			}
		}
		// CSVファイル
		{
			final String label="CSVファイル（出力フォルダ)";
			if(!SwingUtil.checkString(title,label,jTextFieldSaveCsv)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * ダイアログ横幅、縦幅の半分を座標の半分との差したところを
	 * フレームの中心にしたところを、ダイアログの中心にします。
	 * ダイアログがスクリーン外なら、スクリーン内に戻します
	 * @param frame JFrame
	 */
	void setLocationToCenter(JFrame frame){
		Dimension sizeDialog=getSize();
		Dimension sizeFrame=frame.getSize();
		Dimension sizeScreen=getToolkit().getScreenSize();
		Point point=frame.getLocation();
		// The dialog is centered on the frame: with the frame at (100,50) sized 800x600 and the
		// dialog 400x300, the point becomes (100+200, 50+150) = (300,200).
		point.translate((sizeFrame.width-sizeDialog.width)/2,(sizeFrame.height-sizeDialog.height)/2);
		// Clamps the position to the screen: on a 1920-wide screen, x = max(0, min(300, 1920-400))
		// = 300, and a dialog wider than the screen is placed at 0.
		point.x=Math.max(0,Math.min(point.x,sizeScreen.width-getSize().width));
		point.y=Math.max(0,Math.min(point.y,sizeScreen.height-getSize().height));
		setLocation(point.x,point.y);
	}

	/**
	 * OKボタンを押したときの実行すること
	 */
	private void processOk(){
		// ダイアログに記入された文字列が有効かどうかをチェックします
		if(!checkValid()){
			// Invalid input leaves the dialog open and isOK unchanged.
			return;
		}
		// 画面の情報を保存する
		updateIni(false,null);
		// The values are saved before isOK is set, so the default settings always match a run that
		// was accepted.
		isOK=true;
		// dispose ends the modal wait in the caller's setVisible call.
		dispose();
	}
	
	/**
	 * キャンセルボタンを押したときの実行することろ
	 */
	private void processCancel(){
		isOK=false;
		// Cancel does not save the settings, so edits made in the dialog are not stored in the
		// defaults.
		dispose();
	}
	
	/**
	 * 初期ファイルを保存
	 */
	private void processInitSave(){
		final File file=DialogInit.getFileSave(getTitle(),this);
		// The settings are saved only when a file was returned; a null result does nothing.
		if(file!=null){
			updateIni(false,file);
		}
	}
	
	/**
	 * 初期ファイルを開く
	 */
	private void processInitOpen(){
		final File file=DialogInit.getFileOpen(getTitle(),this);
		if(file!=null){
			// Loading from a chosen file replaces all three values on screen but does not change
			// the default settings until OK is pressed.
			updateIni(true,file);
		}
	}
	
}
