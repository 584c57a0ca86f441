/*
 * Modal dialog that collects the target class codes as comma-separated text in a single field. The
 * constructor builds the layout, and updateIni(true, ...) then loads the field and a saved
 * selection from DialogInit settings keyed by the title and creates the ElemSelectDialog picker.
 * OK writes the settings back and sets isOK before disposing. The action reads the result through
 * isOK and getClassCodeTar, which parses the text field, so the field's text is what decides the
 * selection.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class DMHiddenKindPolyline1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private boolean isOK		;
	/**
	 * Holds the per-code count array passed in; it is replaced on every initialize call and handed
	 * to the picker.
	 */
	private int[]	classCodeTar	;
	private boolean isExtendDm	;
	private ElemSelectDialog elemSelectDialogRef;
	private ElemSelectDialog elemSelectDialogTar;
	private JFrame jFrame;
	private AppMediator appMediator	;
	private JButton jButtonTar = new JButton();

	private JPanel jPanelSouth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelTarMain = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JTextField jTextFieldClassCodeTar = new JTextField();

	DMHiddenKindPolyline1Dialog(int[] numClassCode, boolean isExtendDm, File iniFile, JFrame frame, String title, AppMediator appMediator) {
		super(frame, title);
		jTextFieldClassCodeTar.setColumns(10);

		this.classCodeTar		= numClassCode	;
		this.isExtendDm		= isExtendDm	;
		this.jFrame = frame;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Settings are loaded after jbInit so that the text field already exists; a null iniFile
		// reads the default settings file.
		updateIni( true, iniFile);
	}
	private void jbInit() throws Exception {
		if(true){
			new TitledBorder("");
		}
		// Combined with initialize resetting isOK, closing the window behaves the same as Cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jPanelTarMain);
		jPanelTarMain.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"対象の線(E2)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jButtonTar.setText("選択...");
		jButtonTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processSelectClassCodeTar();
			}
		});
		jPanelTarMain.setLayout(new BorderLayout(0, 0));
		jPanelTarMain.add(jButtonTar, BorderLayout.EAST);
		jPanelTarMain.add(jTextFieldClassCodeTar, BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOK_actionPerformed(evt);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonCancel_actionPerformed(evt);
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonInitSave_actionPerformed(evt);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonInitOpen_actionPerformed(evt);
			}
		});
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DialogHelp.processHelp("DMHiddenKindPolyline1Dialog");	
			}
		});
		jButtonHelp.setText("ヘルプ");
		
		jPanelSouth.add(jButtonHelp);		
	}

	/**
	 * With setValue true, settings are read and pushed into the widgets; with false, values are
	 * pulled from the widgets and saved to the default file or to the given file.
	 */
	void updateIni( boolean setValue, File iniFile){
		DialogInit dialogInit = new DialogInit(getTitle());
		if( setValue ){
			if( iniFile == null ) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(this.jTextFieldClassCodeTar, "jTextFieldClassCodeTar", setValue);

		if( !setValue ) {
			boolean[] selectedT = new boolean[10000];
			// The "Tar" selection is written only when the text parses to at least one code.
			if( this.getClassCodeTar(selectedT) > 0 ){
				dialogInit.updateIni( selectedT, "Tar", setValue);
			}
			if( iniFile == null ) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			boolean[] selectedT = new boolean[10000];
			// When loading, the stored "Tar" flags seed a new picker, while the text field itself
			// was already filled on the line above.
			dialogInit.updateIni(selectedT, "Tar", true);

			elemSelectDialogTar = new ElemSelectDialog(2, getTitle());
			elemSelectDialogTar.initialize(null, classCodeTar, selectedT, isExtendDm);
			elemSelectDialogTar.pack();
			elemSelectDialogTar.setLocationToCenter(jFrame);

			updateEnabled();
		}
	}

	private void updateEnabled(){
	}

	/**
	 * Resets isOK so that an OK from an earlier run does not count for this one.
	 */
	void initialize(int[] classCodeTar, boolean isExtendDm) {
		this.isOK				= false			;
		this.classCodeTar			= classCodeTar		;
		this.isExtendDm 		= isExtendDm		;

		updateEnabled();
	}
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * Example: "12,abc,20000" sets flag 12, logs "abc" as not an integer, logs 20000 as out of
	 * range and returns 1. "5,5" returns 2 but sets one flag, and empty text returns 0.
	 */
	int getClassCodeTar(boolean[] selected){
		for(int i=0; i<selected.length; i++){
			selected[i] = false;
		}

		String str0 = jTextFieldClassCodeTar.getText();
		if( str0 == null || str0.length() == 0 ) {
			return 0;
		}

		String[] string = StringUtil.parseCommaToString(str0);
		if( string == null || string.length == 0 ) {
			ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar string0=[" + str0 + "]");
			return 0;
		}
		int cnt = 0;
		for(int i=0; i<string.length; i++){
			if( StringUtil.isInsideInteger(string[i]) ) {
				int number = StringUtil.parseInt(string[i]);
				if( number >= 0 && number < selected.length ) {
					selected[number] = true;
					cnt++;
				}
				else {
					ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar number=[" + number + "] string0=[" + str0 + "]");
				}
			}
			else {
				ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar not integer [" + string[i] + "] string0=[" + str0 + "]");
			}
		}
		return cnt;
	}
	private boolean checkValues(){
		return true;
	}
	/**
	 * Example: a frame at (100,100) sized 800x600 and a dialog sized 200x100 give (400,350), which
	 * is then clamped so that the dialog stays on screen.
	 */
	void setLocationToCenter(JFrame frame){
		jFrame = frame;
		Dimension	myDim	= this.getSize();
		Dimension	parentDim 	= frame.getSize();
		Dimension	screenDim 	= this.getToolkit().getScreenSize(); 
		Point		parentLoc	= frame.getLocation();
		parentLoc.translate((parentDim.width - myDim.width)/2, (parentDim.height - myDim.height)/2);
		parentLoc.x	= Math.max(0, Math.min(parentLoc.x, screenDim.width  - this.getSize().width  ));
		parentLoc.y	= Math.max(0, Math.min(parentLoc.y, screenDim.height - this.getSize().height ));
		this.setLocation(parentLoc.x, parentLoc.y);
	}

	/**
	 * Rebuilds the text from the picker's flags in ascending code order, for example flags 3 and 7
	 * give "3,7", and replaces whatever was typed before.
	 */
	private void processSelectClassCodeTar() {
		if( elemSelectDialogTar == null ){
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialogTar");
			return;
		}
		elemSelectDialogTar.initialize(classCodeTar, classCodeTar, isExtendDm);
		elemSelectDialogTar.setVisible(true);

		boolean[] selected = new boolean[10000];
		elemSelectDialogTar.getSelectedCode(selected);
		String str = "";
		for(int i=0; i<selected.length; i++){
			if( selected[i] ){
				if( str.length() == 0 ) {
					str += i;
				}
				else {
					str += "," + i;
				}
			}
		}
		jTextFieldClassCodeTar.setText(str);
	}
	private void jButtonOK_actionPerformed(ActionEvent e) {
		if( !checkValues() ){
			return;
		}
		// Saves the current field and selection to the default settings file before closing, so
		// the next construction reloads them.
		updateIni(false, null);

		isOK = true;
		dispose();
	}
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		dispose();
	}

	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null result means no file was chosen, and nothing is saved.
		File selectedFile = DialogInit.getFileSave(getTitle(), this);
		if( selectedFile != null ) {
			updateIni(false, selectedFile);
		}		
	}

	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File selectedFile = DialogInit.getFileOpen(getTitle(), this);
		if( selectedFile != null ) {
			updateIni(true, selectedFile);
		}		
	}
}
