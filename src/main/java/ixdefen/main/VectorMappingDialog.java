/*
 * A modal dialog that explains a copy-to-TIN operation in three label lines and offers OK, Cancel
 * and Help. The two-argument constructor builds the layout through this(), sets the title, then
 * loads saved settings keyed by that title. OK checks validity, saves settings, sets the result
 * flag and disposes. Cancel clears the flag and disposes. The caller reads isOK() once the dialog
 * has closed, and can place it with setLocationToCenter after packing.
 */
package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Chk;

/**
 * ベクトル要素のコピーをTIN上に表示するためのダイアログです
 */
public class VectorMappingDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Result read by isOK(); only processButtonOk sets it true, so closing with the window's close
	 * box leaves it false.
	 */
	private boolean isOK = false;
	
	// 設定ファイルの読み書き時にレポートを取得するメディエータ
	private AppMediator appMediator;
	
	/**
	 * このクラスを構築します
	 * コントロールは次のように配置されます
	 *      ----------------------------------------
	 *      ｜ 説明ラベル(3行)                      ｜
	 *      ----------------------------------------
	 *      　　　　　　　　[OK][キャンセル][ヘルプ]
	 */
	public VectorMappingDialog() {
		// SOUTHエリア
        JPanel panelSouth= new JPanel();
		// The button row sits at the bottom of the content pane, and the explanation labels fill
		// the center.
		getContentPane().add(panelSouth, BorderLayout.SOUTH);   
		
		JButton buttonConstruct = new JButton("OK");
		panelSouth.add(buttonConstruct);
		buttonConstruct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		
		JButton buttonCancel = new JButton("キャンセル");
		panelSouth.add(buttonCancel);
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
 
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is chosen by this fixed key string, independent of the dialog
				// title.
				DialogHelp.processHelp("VectorMappingDialog");
			}
		});
		panelSouth.add(buttonHelp);

		// CENTERエリア
		JPanel panelCenter= new JPanel();
		getContentPane().add(panelCenter, BorderLayout.CENTER);   
        // A 3x1 grid gives each label its own row of equal height.
        panelCenter.setLayout(new GridLayout(3, 1, 0, 0));
        panelCenter.add(new JLabel("２次元および標高値が-999.0m以下の３次元の点、線、面要素と注記要素のコピーをTIN上に表示します"));
		panelCenter.add(new JLabel("オリジナルの要素はそのままです。"));
		panelCenter.add(new JLabel("[注記]パネルで選択した注記について、TIN上の注記が参照点になります。"));
        
	}
	
	public VectorMappingDialog(String menuName, AppMediator mediator){
		this();
		// The title must be set before updateIni runs, because DialogInit is constructed with
		// getTitle() and so the title selects which stored settings are read or written.
		setTitle(menuName);
		appMediator = mediator;
			
		// 閉じるボタンでダイアログを破棄する
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// モーダルにする
		setModal(true);

		// Passing null reads the default settings file and then refreshes control enablement.
		updateIni(true, null);
		Chk.wrt("DMInspectPhaseConsistencyDialog::DMInspectPhaseConsistencyDialog menuName=" + menuName);
	}

	/**
	 * ダイアログを初期化します
	 */
	void initialize() {
		isOK = false; 
	}

	/**
	 * 設定ファイルを更新します
	 * @param updateToValue true:以前の設定値を読み込む false:現在の設定値を保存する
	 * @param init 読み書きするファイル nullの場合は、デフォルトのファイルが使用される
	 */
	private void updateIni(boolean updateToValue, File init){
		// 前回時の値に設定 オプションの設定はここでのみ行う
        DialogInit di = new DialogInit(getTitle());
		if (updateToValue) { //保存値読込
		    if (init==null)
		        di.readFile();
		    else
		        di.readFile(init.getAbsolutePath(), appMediator.getLandReport());
		}
		if (!updateToValue) {//保存
		    if(init==null)
		        di.saveFile();
		    else
		        di.saveFile(init.getAbsolutePath(), appMediator.getLandReport());
		} else {
		    // Enablement is refreshed only after a read, not after a save.
		    updateEnabled();
		}
	}
	
	/**
	 * 各コントロールの活性/非活性を更新します（現在は処理なし）
	 */ 
	private void updateEnabled() {
	} 

	/**
	 * 指定された設定が有効か否かを判断します
	 * @return 有効な場合はtrue 無効の場合はfalse
	 */
	private boolean checkValid() {
	    // No condition is tested, so OK always proceeds to save and close.
	    boolean ret = true;

		return ret;
	}

	/**
	 * ダイアログがOKで閉じられたか否かを返します
	 * @return OKの場合はtrue Cancelの場合はfalse
	 */
	boolean isOK() { 
		return isOK;
	}
	
    //----------------------------------
	// 以降、コントロールイベント処理
    //----------------------------------

	/**
	 * OKボタン押下時の処理
	 */
	private void processButtonOk() {
		// 指定された設定が有効か否かを判断する
		if (!checkValid())
			return;
		
		// 次回時のダイアログに保存する
        updateIni(false, null);
		// Settings are saved before the flag is set and the window disposed.
		isOK = true;

		dispose();
	}

	/**
	 * キャンセルボタン押下時の処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * ダイアログを指定された親フレームの中央に表示する
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dlgSize    = getSize();
		Dimension frameSize  = parent.getSize();
		Dimension scrnSize   = getToolkit().getScreenSize();
		Point     winLocation = parent.getLocation();
		// Example: frame at (100,50) of size 800x600 with a 400x200 dialog gives (100+200, 50+200)
		// = (300,250).
		winLocation.translate((frameSize.width  - dlgSize.width)/2,(frameSize.height - dlgSize.height)/2);					  
		// Clamps so the dialog's right and bottom edges stay on screen; if the dialog is larger
		// than the screen the coordinate becomes 0.
		winLocation.x = Math.max(0, Math.min(winLocation.x, scrnSize.width - getSize().width));
		winLocation.y = Math.max(0, Math.min(winLocation.y, scrnSize.height - getSize().height));
		setLocation(winLocation.x , winLocation.y);
	}


}
