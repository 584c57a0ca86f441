/*
 * Modal dialog shown for a dropped file that offers two mutually exclusive ways of opening it,
 * each beside its own help button, plus OK, cancel and a general help button. The caller
 * constructs it, may call updateIni(true) to restore the last choice, then shows it. Because it is
 * modal, showing it blocks until OK or cancel disposes it. The caller then reads isOk() and the
 * two is_ accessors, and updateIni(false) writes the choice back.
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
public class DragAndDropEdemDialog extends JDialog {
//--------------------------------------------------------------

	//**************************************************************
	//* Share Variable
	//**************************************************************
	private static final long serialVersionUID	= 1L;
	
	/**
	 * Used as the window title and, through getTitle(), as the name DialogInit is constructed with
	 * in updateIni, so editing this text also changes what the saved settings are tied to.
	 */
	private static final String		DIALOG_TITLE				= "ドラッグ・アンド・ドロップ .tif";

	/**
	 * Result flag read by the caller after the dialog returns; it starts false, processOk sets it
	 * true and processCancel sets it false, so a dialog closed from the window frame reports
	 * not-OK unless an earlier OK set it.
	 */
	private boolean					isOk						= false;

	//**************************************************************
	//* Local Variable 
	//**************************************************************
	private final ButtonGroup	buttonGroup							= new ButtonGroup();

	/**
	 * Both radio buttons join buttonGroup, so at most one is selected at a time; the accessors at
	 * the end of the class report which one.
	 */
	private JRadioButton			jRadioButton_EDEMOpenToShp0Action;
	private JRadioButton			jRadioButton_EDEMOpenToDem0Action;

	//==============================================================
	/**
	 * Drag and drop dialog.
	 * 
	 */
	public DragAndDropEdemDialog() {
	//--------------------------------------------------------------

		//**************************************************************
		//* Dialog Initialize
		//**************************************************************
		setTitle( DIALOG_TITLE );
		// Modal, so setVisible(true) blocks the caller until a button handler calls dispose, which
		// is what lets the caller read isOk() right after showing the dialog.
		setModal(true);

		//**************************************************************
		//* Content Pane Outer Layout
		//**************************************************************
		JPanel mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		//**************************************************************
		//* Content Pane Inner Layout
		//**************************************************************
		JPanel radioPanel = new JPanel();
		mainPanel.add(radioPanel, BorderLayout.CENTER);
		// Two rows by two columns, filled left to right and top to bottom, so each radio button
		// must be added directly before its own help button to keep them on one row.
		radioPanel.setLayout(new GridLayout(2, 2, 0, 0));
		
		jRadioButton_EDEMOpenToShp0Action = new JRadioButton("開く EDEM(.edem)shp");
		// Preselected before joining the group, so the group adopts it as its selection and one
		// option is chosen even when no saved setting is restored.
		jRadioButton_EDEMOpenToShp0Action.setSelected(true);
		buttonGroup.add(jRadioButton_EDEMOpenToShp0Action);
			radioPanel.add(jRadioButton_EDEMOpenToShp0Action);
			
			JButton shpHelpButton = new JButton("ヘルプ");
			// Each help button passes a fixed topic key to DialogHelp, whatever radio button is
			// currently selected.
			shpHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("EDEMOpenToShp0Panel");
				}
			});
			radioPanel.add(shpHelpButton);
			
		jRadioButton_EDEMOpenToDem0Action = new JRadioButton("開く EDEM(.edem)dem");
		// Sharing the group means choosing this option clears the first one.
		buttonGroup.add(jRadioButton_EDEMOpenToDem0Action);
		radioPanel.add(jRadioButton_EDEMOpenToDem0Action);
		
			JButton demHelpButton = new JButton("ヘルプ");
			demHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//==============================================================

					DialogHelp.processHelp("EDEMOpenToDem0Panel");
				}
			});
			radioPanel.add(demHelpButton);

		//**************************************************************
		//* Content Pane Inner Layout South
		//**************************************************************
		JPanel buttonPanel = new JPanel();
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
				JButton okButton = new JButton("OK");
		// The OK and cancel handlers only forward to processOk and processCancel, which hold the
		// logic.
		okButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processOk();} } );
		
				JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(
			new ActionListener(){public void actionPerformed(ActionEvent actionEvent){processCancel();} } );
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
			JButton processHelpButton = new JButton("ヘルプ");
			processHelpButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				//--------------------------------------------------------------

					DialogHelp.processHelp("DragAndDropProcess");
				}
			});
			buttonPanel.add( processHelpButton );
			
       // Done last, once okButton exists and sits in the button panel, to make OK the dialog's
       // default button through DialogUtil.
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
		dialogInit.updateIni(jRadioButton_EDEMOpenToShp0Action	, "jRadioButton_DEM1ReadAction"		, isRead);
		// Each radio button is paired with a fixed key string and the isRead flag is passed
		// through; readFile runs before these calls only when reading, and saveFile runs after
		// them only when writing.
		dialogInit.updateIni(jRadioButton_EDEMOpenToDem0Action	, "jRadioButton_DEM0ReadAction"		, isRead);
	    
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
		// Records the result through Chk before the window closes.
		Chk.wrt("DragAndDropEdemDialog::processOk isOk = " + isOk );
		
		// Disposing ends the modal wait in the caller; the fields stay readable afterwards, so
		// isOk() and the accessors still work on the disposed dialog.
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
		
		// Same exit path as OK, differing only in leaving isOk false.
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
	boolean is_EDEMOpenToShp0Action	(){ return jRadioButton_EDEMOpenToShp0Action.isSelected();	}
	/**
	 * These read the live selection state, so they describe a confirmed choice only when isOk() is
	 * true.
	 */
	boolean is_EDEMOpenToDem0Action	(){ return jRadioButton_EDEMOpenToDem0Action.isSelected();	}


}
