/*
 * Offers a modal choice between two ways of opening a dropped .sl2 file, with a help button beside
 * each option and OK, cancel and general help buttons below. The constructor only builds the
 * layout. A caller may run updateIni(true) to restore the last choice, shows the dialog, and after
 * it closes reads isOk and the is_ accessors. Both radio buttons share buttonGroup, so picking one
 * clears the other. processOk and processCancel set isOk before dispose, and updateIni(false)
 * writes the current choice back under the dialog title.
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
public class DragAndDropSl2Dialog extends JDialog {
//--------------------------------------------------------------

	//**************************************************************
	//* Share Variable
	//**************************************************************
	private static final long serialVersionUID	= 1L;
	
	/**
	 * タイトル (設定ファイルの名前にもなる)
	 */
	private static final String		DIALOG_TITLE				= "ドラッグ・アンド・ドロップ .sl2";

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
	private JRadioButton			jRadioButton_SL2Open0Action;
	/**
	 * Not selected at construction; it becomes the choice only through a user click or restored
	 * settings.
	 */
	private JRadioButton			jRadioButton_SL2OpenToShp0Action;

	//==============================================================
	/**
	 * Drag and drop dialog.
	 * 
	 */
	public DragAndDropSl2Dialog() {
	//--------------------------------------------------------------

		//**************************************************************
		//* Dialog Initialize
		//**************************************************************
		setTitle( DIALOG_TITLE );
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel
		// disposes the dialog, so isOk and the accessors are final once the caller resumes.
		setModal(true);

		//**************************************************************
		//* Content Pane Outer Layout
		//**************************************************************
		JPanel mainPanel = new JPanel();
		// mainPanel fills the content pane; its own BorderLayout puts the option grid in the
		// center and the button row in the south.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		//**************************************************************
		//* Content Pane Inner Layout
		//**************************************************************
		JPanel radioPanel = new JPanel();
		mainPanel.add(radioPanel, BorderLayout.CENTER);
		// 行ごとに、ラジオボタンとそのヘルプボタンを並べる
		radioPanel.setLayout(new GridLayout(2, 2, 0, 0));
		
		// GridLayout fills cells row by row, so each radio button must be added just before its
		// help button; in this 2 by 2 grid the cells go option 0, help 0, option 1, help 1.
		jRadioButton_SL2Open0Action = new JRadioButton("開く SL2(.sl2)");
		buttonGroup.add(jRadioButton_SL2Open0Action);
		// Default choice, so a fresh dialog opens with an option picked even if no stored settings
		// are ever read.
		jRadioButton_SL2Open0Action.setSelected(true);
		radioPanel.add(jRadioButton_SL2Open0Action);

			// Each option row passes its own topic key to DialogHelp, so the help shown matches
			// the row clicked.
			JButton helpButton0 = new JButton("ヘルプ");
			helpButton0.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("SL2Open0Panel");
				}
			});
			radioPanel.add(helpButton0);
		
		// Joins the same group, so selecting it deselects the first option.
		jRadioButton_SL2OpenToShp0Action = new JRadioButton("開く SL2(.sl2)shp");
		buttonGroup.add(jRadioButton_SL2OpenToShp0Action);
		radioPanel.add(jRadioButton_SL2OpenToShp0Action);

			JButton helpButton1 = new JButton("ヘルプ");
			helpButton1.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("SL2OpenToShp0Panel");
				}
			});
			radioPanel.add(helpButton1);

		//**************************************************************
		//* Content Pane Inner Layout South
		//**************************************************************
		JPanel buttonPanel = new JPanel();
		// The button row sits south of the option grid and does not share its GridLayout.
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
				JButton okButton = new JButton("OK");
		okButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processOk();} } );
		
				JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processCancel();} } );
		
		// JPanel's default flow layout places components in add order, so OK appears left of
		// cancel.
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
			// Unlike the per-option keys, this topic key is the same one the other drag and drop
			// dialogs use.
			JButton processHelpButton = new JButton("ヘルプ");
			processHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//--------------------------------------------------------------

					DialogHelp.processHelp("DragAndDropProcess");
				}
			});
			buttonPanel.add( processHelpButton );
			
       // Hands okButton to DialogUtil as this dialog's default button; it runs last, after
       // okButton has been placed in its panel.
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
		dialogInit.updateIni(jRadioButton_SL2Open0Action, "jRadioButton_SL2Open0Action", isRead);
		// Each control is stored under its field name as the key, so renaming a key leaves
		// previously stored values unread; readFile runs before these calls and saveFile after
		// them.
		dialogInit.updateIni(jRadioButton_SL2OpenToShp0Action, "jRadioButton_SL2OpenToShp0Action", isRead);
	    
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
		// Passes the result to Chk.wrt before the window is released.
		Chk.wrt("DragAndDropSl2Dialog::processOk isOk = " + isOk );
		
		// isOk is set before dispose, so the caller released from the modal wait already sees
		// true.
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
		
		// Setting false explicitly means a dialog reused after an earlier OK does not report OK
		// when cancelled.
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
	boolean is_SL2Open0Action		(){ return jRadioButton_SL2Open0Action.isSelected(); }
	/**
	 * Reads the live button state, which stays valid after dispose; with the default choice this
	 * returns false unless the user or stored settings picked it.
	 */
	boolean is_SL2OpenToShp0Action		(){ return jRadioButton_SL2OpenToShp0Action.isSelected(); }

}
