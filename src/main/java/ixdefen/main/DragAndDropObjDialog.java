/*
 * Builds a modal two-option chooser: each option is a radio button in a shared group, followed by
 * a help button for that option's topic. The constructor preselects the first option and places
 * OK, cancel and a general help button beneath the 2 x 2 grid. OK and cancel set isOk and dispose
 * the dialog, so a caller that showed it resumes and can query isOk and the two is_ accessors.
 * updateIni moves both radio states to or from a DialogInit named by the title, with readFile
 * before the transfers when loading and saveFile after them when storing.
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
public class DragAndDropObjDialog extends JDialog {
//--------------------------------------------------------------

	//**************************************************************
	//* Share Variable
	//**************************************************************
	private static final long serialVersionUID	= 1L;
	
	/**
	 * タイトル (設定ファイルの名前にもなる)
	 */
	private static final String		DIALOG_TITLE				= "ドラッグ・アンド・ドロップ .obj";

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
	private JRadioButton			jRadioButton_OBJReadAction;
	/**
	 * Kept as a field so that updateIni and is_TINOpenObj0Action can reach it once the constructor
	 * has finished.
	 */
	private JRadioButton			jRadioButton_TINOpenObj0Action;

	//==============================================================
	/**
	 * Drag and drop dialog.
	 * 
	 */
	public DragAndDropObjDialog() {
	//--------------------------------------------------------------

		//**************************************************************
		//* Dialog Initialize
		//**************************************************************
		setTitle( DIALOG_TITLE );
		// Modal display holds the caller until dispose, and the result fields are read only after
		// that.
		setModal(true);

		//**************************************************************
		//* Content Pane Outer Layout
		//**************************************************************
		JPanel mainPanel = new JPanel();
		// The default BorderLayout of the content pane makes mainPanel cover the dialog.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		//**************************************************************
		//* Content Pane Inner Layout
		//**************************************************************
		JPanel radioPanel = new JPanel();
		// Add order decides placement, so each radio is followed directly by its help button. With
		// rows fixed at 2, GridLayout sets columns to (components + 1) / 2: four components give
		// two columns, while a third pair makes six components and three columns unless the rows
		// are raised to 3.
		mainPanel.add(radioPanel, BorderLayout.CENTER);
		// 行ごとに、ラジオボタンとそのヘルプボタンを並べる
		radioPanel.setLayout(new GridLayout(2, 2, 0, 0));
		
		jRadioButton_OBJReadAction = new JRadioButton("参照 Wavefront(.obj)");
		buttonGroup.add(jRadioButton_OBJReadAction);
		// The first option is on from the start, so OK pressed immediately still yields one
		// selected action.
		jRadioButton_OBJReadAction.setSelected(true);
		radioPanel.add(jRadioButton_OBJReadAction);

			// Its listener alone uses it, opening the help topic that belongs to this row.
			JButton helpButton0 = new JButton("ヘルプ");
			helpButton0.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("OBJReadPanel");
				}
			});
			radioPanel.add(helpButton0);
		
		// Unselected at first, and picking it clears the first option through the group.
		jRadioButton_TINOpenObj0Action = new JRadioButton("開く TIN(.obj)");
		buttonGroup.add(jRadioButton_TINOpenObj0Action);
		radioPanel.add(jRadioButton_TINOpenObj0Action);

			JButton helpButton1 = new JButton("ヘルプ");
			helpButton1.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("TINOpenObj0Panel");
				}
			});
			radioPanel.add(helpButton1);

		//**************************************************************
		//* Content Pane Inner Layout South
		//**************************************************************
		JPanel buttonPanel = new JPanel();
		// The bottom row is laid out by JPanel's default FlowLayout in the order OK, cancel, help.
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
				// OK defers to processOk, which owns the isOk update.
				JButton okButton = new JButton("OK");
		okButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processOk();} } );
		
				JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processCancel();} } );
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
			// This topic string is shared with the other drag-and-drop dialogs.
			JButton processHelpButton = new JButton("ヘルプ");
			processHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//--------------------------------------------------------------

					DialogHelp.processHelp("DragAndDropProcess");
				}
			});
			buttonPanel.add( processHelpButton );
			
       // Placed after okButton is created and wired.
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
		dialogInit.updateIni(jRadioButton_OBJReadAction, "jRadioButton_OBJReadAction", isRead);
		// The key equals the field name and is used for both loading and saving, so renaming the
		// string loses earlier saved values. Loading depends on readFile having run first, and
		// saving depends on saveFile running afterwards.
		dialogInit.updateIni(jRadioButton_TINOpenObj0Action, "jRadioButton_TINOpenObj0Action", isRead);
	    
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
		// Writes the class, the method and the freshly set isOk to the log.
		Chk.wrt("DragAndDropObjDialog::processOk isOk = " + isOk );
		
		// The caller regains control after this with isOk true.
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
		
		// Selections are left as they are, and isOk false tells the caller not to act on them.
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
	boolean is_OBJReadAction		(){ return jRadioButton_OBJReadAction.isSelected(); }
	/**
	 * Reflects the current selection. With the shared group, it is true only when is_OBJReadAction
	 * is false.
	 */
	boolean is_TINOpenObj0Action		(){ return jRadioButton_TINOpenObj0Action.isSelected(); }

}
