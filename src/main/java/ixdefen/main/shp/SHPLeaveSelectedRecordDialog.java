/*
 * A modal confirmation dialog for deleting every shapefile record except the selected ones; it
 * deletes nothing itself and only reports the user's choice. The two-argument constructor calls
 * the no-argument one to build a label and OK, Cancel and Help buttons. It then sets the title,
 * modality and dispose-on-close, and loads the saved settings keyed by that title. OK saves the
 * settings, sets isOK and disposes the dialog; Cancel clears isOK and disposes it. The caller
 * should call initialize() before each showing and read isOK() after the modal dialog returns.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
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
import javax.swing.WindowConstants;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Chk;

/**
 * シェープファイルについて、選択されているレコード以外を削除する
 */
public class SHPLeaveSelectedRecordDialog extends JDialog {
private static final long serialVersionUID = 1L;

	/***********************************************************************/
	/* フィールド
	/***********************************************************************/
	private boolean isOK = false;
	/**
	 * Used only by updateIni when a settings file is given, to pass the land report; it stays null
	 * if only the no-argument constructor is used.
	 */
	private AppMediator appMediator = null;
	

	/***********************************************************************/
	/* コンストラクタ					                                   */
	/***********************************************************************/
	public SHPLeaveSelectedRecordDialog(){
		//-------------------------------------------
		// 中央パネル
		//-------------------------------------------
		JPanel jPanelCenter = new JPanel();
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// GridLayout(1, 0) means one row whose column count grows with the components added, so
		// the single label fills the centre.
		jPanelCenter.setLayout(new GridLayout(1, 0, 0, 0));

		//-------------------------------------------
		// ラベル
		//-------------------------------------------
		JLabel jLabel = new JLabel("シェープファイルについて、選択されているレコード以外を削除します");
		jPanelCenter.add(jLabel);
		
		//-------------------------------------------
		// 下部パネル
		//-------------------------------------------
		JPanel jPanelSouth = new JPanel();
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		//-------------------------------------------
		// OK ボタン
		//-------------------------------------------
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				processButtonOk();
			}
		});
		jPanelSouth.add(jButtonOK);

		//-------------------------------------------
		// キャンセルボタン
		//-------------------------------------------
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				processButtonCancel();
			}
		});
		jPanelSouth.add(jButtonCancel);

		//-------------------------------------------
		// ヘルプボタン
		//-------------------------------------------
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// The help topic is looked up by this fixed string, not by the window title.
				DialogHelp.processHelp("SHPLeaveSelectedRecordDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}
	
	/***********************************************************************/
	/* コンストラクタ					                                   */
	/***********************************************************************/
	public SHPLeaveSelectedRecordDialog(String menuName, 
										AppMediator appMediator){
		// Builds all components first, so the settings below apply to a fully built dialog.
		this();
		// The title must be set before updateIni, because DialogInit keys its settings by
		// getTitle().
		this.setTitle(menuName);
		this.appMediator = appMediator;
		
		// Closing with the window frame disposes the dialog without touching isOK, so it counts as
		// cancel only if initialize() reset the flag beforehand.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);

		// Reads the settings from the default location (no file) and then refreshes the component
		// states.
		updateIni(true, null);
		
		Chk.wrt("DMInspectPhaseConsistencyDialog::DMInspectPhaseConsistencyDialog menuName=" + menuName);
	}
	

	/***********************************************************************/
	/* 初期化メソッド				                                       */
	/***********************************************************************/
	void initialize(){
		// Clears a true left by an earlier OK, so a reused dialog that is closed from its frame
		// does not report OK.
		isOK = false;
	}

	/***********************************************************************/
	/* iniファイルの読み込みと書き込みを行います。	                       */
	/***********************************************************************/
	private void updateIni(boolean isRead, File file){
		// A fresh DialogInit is made on every call, always keyed by the current title.
		DialogInit dialogInit = new DialogInit( this.getTitle() );
		if ( isRead ){
			//------------------------------
			// iniファイルの読み込み
			//------------------------------
			if ( file == null ){
				dialogInit.readFile();	// 【仕様】ファイル指定無し。
			}else{
				// Needs appMediator to be non-null, which only the two-argument constructor
				// ensures.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		if ( !isRead ){
			//------------------------------
			// iniファイルの保存
			//------------------------------
			if ( file == null ){
				dialogInit.saveFile();	// 【仕様】ファイル指定無し。
			}else{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		
		// Component states are refreshed only after a read, so that they reflect the loaded
		// values; nothing is refreshed after a save.
		if ( !isRead ){
		}else{
			updateEnabled();
		}
	}
	
	/***********************************************************************/
	/* 各コンポーネントを制御します。					                   */
	/***********************************************************************/
	private void updateEnabled(){
	}

	/***********************************************************************/
	/* 入力項目のチェックを行います。					                   */
	/***********************************************************************/
	private boolean checkValid(){
		// Returns true every time, so the OK path never stops here.
		return true;
	}
	
	/***********************************************************************/
	/* 呼び出し元に、OKボタンが押されたかどうかを返します。		　　　　   */
	/***********************************************************************/
	boolean isOK(){
		return isOK;
	}

	/***********************************************************************/
	/* 「OK」ボタンが押されたときの処理を行います。						   */
	/***********************************************************************/
	private void processButtonOk(){
		// Order matters: the settings are saved before isOK is set, and dispose() comes last, so
		// that the blocked modal show() returns only after the flag is final.
		if ( !checkValid() ){
			return;	//【仕様】入力項目のチェック。
		}
		this.updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	
	/***********************************************************************/
	/* 「キャンセル」ボタンが押されたときの処理を行います。				   */
	/***********************************************************************/
	private void processButtonCancel(){
		isOK = false;
		this.dispose();
	}
	
	/***********************************************************************/
	/* ダイアログを呼び出し元の中央に配置します。						   */
	/***********************************************************************/
	void setLocationToCenter(JFrame landFrame){
		// Depends on pack() having run first; before that the dialog size is zero and the dialog
		// would be placed off-centre.
		Dimension dialogSize = this.getSize();
		Dimension frameSize  = landFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point loc = landFrame.getLocation();
		// Example: a frame at (100, 50) sized 800x600 with a 400x200 dialog gives (100+200,
		// 50+200) = (300, 250).
		loc.translate( (frameSize.width - dialogSize.width)/2, 
					   (frameSize.height - dialogSize.height)/2 );

		// Clamps the position so the dialog stays on screen: x is at most the screen width minus
		// the dialog width, and never below 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));

		this.setLocation( loc.x, loc.y );
	}
	
}
