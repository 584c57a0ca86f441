/*
 * A modal Swing dialog that collects settings for the TIFF elevation to DM grid conversion: input
 * folder, plane rectangular coordinate system number, map information level, and output folder.
 * The action reads the choices through the package-private getters after setVisible returns, and
 * checks isOK first. Field values are persisted through DialogInit under the dialog title. They
 * are loaded at construction and saved on OK, and the two settings buttons save them to, or load
 * them from, a file the user picks. updateIni uses one list of keys for both reading and writing,
 * so any field listed there round-trips in both directions.
 */
package ixdefen.main.tif;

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
import ixdefen.util.Reportable;

class TIFFElevToDmGrid1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private AppMediator appMediator;

	/**
	 * Set true only in processOk, after validation and saving. It is cleared by initialize and by
	 * Cancel, and stays false when the window is closed.
	 */
	private boolean isOK;
	
	/**
	 * Items are filled by SwingUtil. Position in the list maps to the system number as index + 1
	 * (see getCoordSystemNumber).
	 */
	private final   JComboBox<String> jComboBoxCoordSystemNumber 
			= new JComboBox<String>();
		
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JTextField jTextFieldSaveDm  = new JTextField();
	
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenTif = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonSaveDm = new JButton();
	private final JPanel jPanelSaveDm = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel  jLabelSpace = new JLabel("");
	private final JPanel  jPanelMapLevel = new JPanel();

	private final JRadioButton jRadioButtonMapLevel000250  = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel000500  = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel001000  = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel002500  = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel005000  = new JRadioButton();
	
	/**
	 * The group keeps at most one level selected. 2500 is preselected in jbInit.
	 */
	private final ButtonGroup buttonGroupMapLevel  = new ButtonGroup();

	TIFFElevToDmGrid1Dialog(String title, AppMediator appMediator){
		setTitle(title);

		this.appMediator = appMediator;
		try{
			// A failure while building components is only printed. The constructor still goes on
			// to fill the combo and load settings.
			jbInit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Filled before updateIni so that the stored combo choice has items to match when settings
		// are read.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads the last saved settings from the default store, since the file is null.
		updateIni(true, null);
	}
	private void jbInit() throws Exception{
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processCancel();
			}
		});
		// Modal, so setVisible in the action blocks until the dialog is disposed. DISPOSE_ON_CLOSE
		// makes closing the window act as a cancel, because isOK stays false.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		
		jButtonSaveDm.setText("選択...");
		jButtonSaveDm.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DMファイル(.dm)出力フォルダ",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelSaveDm.setLayout(borderLayout5);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processInitOpen();
			}
		});
		
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);							
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		
		// Five rows, one per child added below in this order: input panel, spacer label,
		// coordinate panel, map level panel, output panel.
		jPanelCenter.setLayout(new GridLayout(5,1,0,0));
		jButtonOpenTif.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});				
		jButtonOpenTif.setText("選択...");
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)(.tif)入力フォルダ",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(borderLayout3);

		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);						
						
		
		jPanelCenter.add(jPanelOpenTif);
		jPanelCenter.add(jLabelSpace);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
				"平面直角座標系番号",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1,0,0,0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"地図情報レベル",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelMapLevel);
		GridLayout gridLayoutMapLevel = new GridLayout();
		// Zero rows with five columns places the five level buttons in a single row.
		gridLayoutMapLevel.setColumns(5);
		gridLayoutMapLevel.setRows(0);
		jPanelMapLevel.setLayout(gridLayoutMapLevel);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel000250);
		jRadioButtonMapLevel000250.setText("250");
		jPanelMapLevel.add(jRadioButtonMapLevel000250);

		buttonGroupMapLevel.add(jRadioButtonMapLevel000500);
		jRadioButtonMapLevel000500.setText("500");
		jPanelMapLevel.add(jRadioButtonMapLevel000500);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel001000);
		jRadioButtonMapLevel001000.setText("1000");
		jPanelMapLevel.add(jRadioButtonMapLevel001000);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
		jRadioButtonMapLevel002500.setText("2500");
		jRadioButtonMapLevel002500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel002500);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel005000);
		jRadioButtonMapLevel005000.setText("5000");
		jPanelMapLevel.add(jRadioButtonMapLevel005000);
		
		jPanelCenter.add(jPanelSaveDm);

		// The south bar holds, in order: OK, Cancel, save settings, open settings, and then Help,
		// which is added last.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				DialogHelp.processHelp("TIFFElevToDmGrid1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * With isRead true, the stored values are loaded first and then pushed into each field. They
	 * come from the default store when file is null, or from the given file with errors sent to
	 * the report. With isRead false, each field's value is pulled in and then saved. The per-key
	 * calls must sit between the load and the save. Keys match the field names, so renaming a key
	 * detaches it from settings saved earlier.
	 */
	private void updateIni(boolean isRead, File file){
		DialogInit dialogIni = new DialogInit(this.getTitle());
		if(isRead){
			if(file == null){
				dialogIni.readFile();
			}
			else{
				dialogIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogIni.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);

		dialogIni.updateIni(jRadioButtonMapLevel000250, "jRadioButtonMapLevel000250", isRead);
		dialogIni.updateIni(jRadioButtonMapLevel000500, "jRadioButtonMapLevel000500", isRead);
		dialogIni.updateIni(jRadioButtonMapLevel001000, "jRadioButtonMapLevel001000", isRead);
		dialogIni.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", isRead);
		dialogIni.updateIni(jRadioButtonMapLevel005000, "jRadioButtonMapLevel005000", isRead);

		dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		
		dialogIni.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		if(!isRead){
			if(file == null){
				dialogIni.saveFile();
			}
			else{
				dialogIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else{
			// After a read, control states are refreshed to match the loaded values.
			updateEnabled();
		}
	}
	private void updateEnabled(){
	}
	
	/**
	 * Writes the four settings to the report: the coordinate system as its number, and the level
	 * as the scale value from getMapLevel.
	 */
	void reportDialog(Reportable reportable){
		reportable.report(Reportable.REPORT, "入力フォルダ = " + getOpenTif());
		reportable.report(Reportable.REPORT, "平面直角座標系番号 = " + getCoordSystemNumber());
		reportable.report(Reportable.REPORT, "地図情報レベル = " + getMapLevel());
		reportable.report(Reportable.REPORT, "出力フォルダ = " + getSaveDm());
	}
	/**
	 * Called by the action before each reuse. It clears isOK so that only a new OK marks the run
	 * as accepted.
	 */
	void initialize(){		
		updateEnabled();
		isOK = false;
	}
	/**
	 * Checks only the two folder text fields, through SwingUtil. Whether the folders exist is
	 * checked by the action after the dialog closes.
	 */
	private boolean checkValid(){
		if(!SwingUtil.checkString(this.getTitle(), "TIFF(標高)入力フォルダ", jTextFieldOpenTif)){
			return false;
		}
		if(!SwingUtil.checkString(this.getTitle(), "DM出力フォルダ", jTextFieldSaveDm)){
			return false;
		}
		return true;
	}
	boolean isOK(){
		return isOK;
	}
	String getOpenTif(){
		return this.jTextFieldOpenTif.getText();
	}
	/**
	 * Index 0 is system 1 and index 8 is system 9. With no selection, getSelectedIndex is -1 and
	 * this returns 0.
	 */
	int getCoordSystemNumber() {
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
	/**
	 * Maps the selected radio button to its scale value. With none selected, it logs the case and
	 * falls back to 2500, which is also the preselected default.
	 */
	int getMapLevel(){
		if(jRadioButtonMapLevel000250.isSelected()){
			return 250;
		}
		if(jRadioButtonMapLevel000500.isSelected()){
			return 500;
		}
		if(jRadioButtonMapLevel001000.isSelected()){
			return 1000;
		}
		if(jRadioButtonMapLevel002500.isSelected()){
			return 2500;
		}
		if(jRadioButtonMapLevel005000.isSelected()){
			return 5000;
		}
		ErrorLog.println("TIFFElevToDmGrid1Dialog::getMapLevel unknown");
		return 2500;
	}
	String getSaveDm(){
		return this.jTextFieldSaveDm.getText();
	}
	/**
	 * Centres the dialog over the frame, then clamps it to the screen. Example: frame at (100,50)
	 * sized 1200x800 and dialog sized 400x300 gives a translation of (400,250), so the dialog
	 * lands at (500,300). If that puts the dialog past the right edge of the screen, x is pulled
	 * back to screen width minus dialog width, and it is never set below 0. It depends on the
	 * dialog size, so the action calls it after pack.
	 */
	void setLocationToCenter(JFrame mainFrame){
		// ↓親フレームの大きさを取得
		Dimension frameSize = this.getSize();
		Dimension parentSize = mainFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		
		Point location = mainFrame.getLocation();
		location.translate((parentSize.width  - frameSize.width)  / 2,
			(parentSize.height - frameSize.height) / 2);
		
		location.x = Math.max(0, Math.min(location.x, screenSize.width  - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		
		this.setLocation(location.x, location.y);
	}
	/**
	 * Invalid input keeps the dialog open. Valid input is saved to the default store before isOK
	 * is set and the modal dialog is closed.
	 */
	private void processOk(){
		if(!checkValid()){
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	private void processCancel(){
		isOK = false;
		this.dispose();
	}
	/**
	 * A null file means the chooser was cancelled, so nothing is saved. processInitOpen handles
	 * loading the same way.
	 */
	private void processInitSave(){
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if(file != null){
			updateIni(false, file);
		}
	}
	private void processInitOpen(){
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if(file != null){
			updateIni(true, file);
		}
	}
}
