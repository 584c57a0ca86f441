/*
 * Offers a modal choice among three ways of opening a dropped .txt file, two as elevation grids
 * and one as a TIN, each row paired with a help button. A caller builds the dialog, may restore
 * the last choice with updateIni(true), shows it, and once it closes reads isOk and whichever is_
 * accessor is true. All three radio buttons share one ButtonGroup, so selecting one clears the
 * others. processOk and processCancel only set isOk and dispose; saving the choice is left to a
 * caller running updateIni(false).
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.util.Chk;

/**
 * Drag and drop dialog.
 * 
 */
public class DragAndDropTxtDialog extends JDialog {
//--------------------------------------------------------------

	//**************************************************************
	//* Share Variable
	//**************************************************************
	private static final long serialVersionUID	= 1L;
	
	/**
	 * タイトル (設定ファイルの名前にもなる)
	 */
	private static final String		DIALOG_TITLE				= "ドラッグ・アンド・ドロップ .txt";

	/**
	 * OKボタンで閉じた場合true
	 */
	private boolean					isOk						= false;

	//**************************************************************
	//* Local Variable 
	//**************************************************************
	private final ButtonGroup	buttonGroup							= new ButtonGroup();

	/**
	 * どのボタンも buttonGroup に入るので、一つだけが選ばれる
	 */
	private JRadioButton			jRadioButton_DEM0ReadAction;
	/**
	 * Second option; unselected until chosen by the user or by restored settings.
	 */
	private JRadioButton			jRadioButton_DEM2ReadAction;
	/**
	 * Third option, added last, so it occupies the bottom row of the grid.
	 */
	private JRadioButton			jRadioButton_TINReadAction;

	//==============================================================
	/**
	 * Drag and drop dialog.
	 * 
	 */
	public DragAndDropTxtDialog() {
	//--------------------------------------------------------------

		//**************************************************************
		//* Dialog Initialize
		//**************************************************************
		setTitle( DIALOG_TITLE );
		// setModal makes setVisible(true) block the caller until OK or cancel disposes the dialog.
		setModal(true);

		//**************************************************************
		//* Content Pane Outer Layout
		//**************************************************************
		JPanel mainPanel = new JPanel();
		// The outer panel fills the content pane center and uses its own BorderLayout to put
		// options above buttons.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		//**************************************************************
		//* Content Pane Inner Layout
		//**************************************************************
		JPanel radioPanel = new JPanel();
		// Holds the three option rows; it takes the outer panel's center so it gets any extra
		// space.
		mainPanel.add(radioPanel, BorderLayout.CENTER);
		// 行ごとに、ラジオボタンとそのヘルプボタンを並べる
		radioPanel.setLayout(new GridLayout(3, 2, 0, 0));
		
		// With 3 rows and components added as option then help, cells fill row by row: option 0
		// and help 0 in row 0, and so on. Grid rows must match the option count: with 8 components
		// and 3 rows, GridLayout would use ceil(8/3) = 3 columns and the pairs would no longer
		// line up.
		jRadioButton_DEM0ReadAction = new JRadioButton("開く DEM(中規模データ)");
		buttonGroup.add(jRadioButton_DEM0ReadAction);
		// First option is the default, so a fresh dialog always has one choice made before
		// settings are read.
		jRadioButton_DEM0ReadAction.setSelected(true);
		radioPanel.add(jRadioButton_DEM0ReadAction);

			JButton helpButton0 = new JButton("ヘルプ");
			helpButton0.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("DEM0ReadPanel");
				}
			});
			radioPanel.add(helpButton0);
		
		// Same group as the first option; picking it clears the first.
		jRadioButton_DEM2ReadAction = new JRadioButton("開く DEMファイル");
		buttonGroup.add(jRadioButton_DEM2ReadAction);
		radioPanel.add(jRadioButton_DEM2ReadAction);

			JButton helpButton1 = new JButton("ヘルプ");
			helpButton1.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("DEM2ReadPanel");
				}
			});
			radioPanel.add(helpButton1);
		
		// Joins the group last; selecting it clears whichever of the other two was picked.
		jRadioButton_TINReadAction = new JRadioButton("開く TIN(.txt)");
		buttonGroup.add(jRadioButton_TINReadAction);
		radioPanel.add(jRadioButton_TINReadAction);

			// Help key for this option's topic, distinct from the keys of the other two rows.
			JButton helpButton2 = new JButton("ヘルプ");
			helpButton2.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("TINReadPanel");
				}
			});
			radioPanel.add(helpButton2);

		//**************************************************************
		//* Content Pane Inner Layout South
		//**************************************************************
		JPanel buttonPanel = new JPanel();
		// Buttons go south, outside the 3 by 2 grid, so they are not sized as grid cells.
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
				// OK and cancel are created here but added to the panel below, so their order on
				// screen follows the add calls, not this creation order.
				JButton okButton = new JButton("OK");
		okButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processOk();} } );
		
				JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processCancel();} } );
		
		// Flow layout places OK first and cancel second, left to right.
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
			// This key opens the help topic shared by the drag and drop dialogs, not one option's
			// topic.
			JButton processHelpButton = new JButton("ヘルプ");
			processHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//--------------------------------------------------------------

					DialogHelp.processHelp("DragAndDropProcess");
				}
			});
			buttonPanel.add( processHelpButton );
			
       // Registers okButton with DialogUtil as the default button after all components are in
       // place.
       DialogUtil.setDefaultButton(this, okButton);
	}
	//================================================================
	/**
	 * Disabled On-Off
	 */
	private void updateEnabled() {

	}
    //================================================================
    /**
     * Read Init / Write Init
     * 
     */
    void updateIni(boolean isRead) {
    //----------------------------------------------------------------

        //********************************
        //* Initialize Dialog Init
        //********************************
    	DialogInit dialogInit = new DialogInit( getTitle() );
    	
        //********************************
        //* Dialog Read
        //********************************
        if (isRead==true){ dialogInit.readFile(); }
        
        //********************************
        //* Variable Read & Write
        //********************************
		dialogInit.updateIni(jRadioButton_DEM0ReadAction, "jRadioButton_DEM0ReadAction", isRead);
		// Keys match the field names; a changed key would leave the stored value for that control
		// unread.
		dialogInit.updateIni(jRadioButton_DEM2ReadAction, "jRadioButton_DEM2ReadAction", isRead);
		// The third option is read or written the same way; any new option needs its own call here
		// to be remembered.
		dialogInit.updateIni(jRadioButton_TINReadAction, "jRadioButton_TINReadAction", isRead);
	    
        //********************************
        //* Dialog Save
        //********************************
        if (isRead==false){ dialogInit.saveFile(); }else{ this.updateEnabled(); }
    }
    //================================================================
    /**
     * 「OK」ボタン
     * 
     */
	private void processOk() {
	//--------------------------------------------------------------

		isOk = true;
		// Logs the outcome via Chk.wrt with the class name so its message is distinguishable from
		// the other dialogs.
		Chk.wrt("DragAndDropTxtDialog::processOk isOk = " + isOk );
		
		// dispose releases the caller's modal wait after isOk is already true.
		dispose();
	}
    //================================================================
    /** 
     * 「キャンセル」ボタン
     * 
     */
	private void processCancel() {
	//--------------------------------------------------------------

		isOk = false;
		
		// Resets isOk to false, so a reused instance does not carry over an earlier OK.
		dispose();
	}


//--------------------------------------------------------------		
	//****************************************************************
	//* 外部インターフェース
	//****************************************************************
    /** 
     * 「OK」ボタン
     * 
     */
	boolean isOk() { return isOk; }

//***************************************
//* ボタンの状態に関するアクセッサ
//***************************************
	boolean is_DEM0ReadAction		(){ return jRadioButton_DEM0ReadAction.isSelected(); }
	/**
	 * Valid after the dialog closes, since it reads the radio button's current state.
	 */
	boolean is_DEM2ReadAction		(){ return jRadioButton_DEM2ReadAction.isSelected(); }
	/**
	 * True only if the TIN option was chosen; the default first option leaves this false.
	 */
	boolean is_TINReadAction		(){ return jRadioButton_TINReadAction.isSelected(); }

}
