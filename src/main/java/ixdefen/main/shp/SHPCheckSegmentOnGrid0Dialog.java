/*
 * Builds a modal Swing dialog that collects the settings for checking segments of polyline or
 * polygon shapefiles against an assumed grid: whether the paths name a file or a folder, the input
 * path, a distance in millimetres, one of six grid spacings in metres, and an output path for grid
 * points. The constructor lays out the components in jbInit and then loads stored values into them
 * through updateIni(true, null). The caller calls initialize, shows the dialog, and after it
 * closes reads isOK and the getters. OK validates, saves the settings and closes; Cancel only
 * closes; two further buttons save or load the same settings to or from a file the user picks.
 */
package ixdefen.main.shp;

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
import ixdefen.util.StringUtil;

class SHPCheckSegmentOnGrid0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by processButtonOk after checkValid passes; Cancel and initialize set it
	 * back to false, so a caller reading it after the modal dialog closes knows whether the
	 * getters hold accepted input.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenShpTar = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelDistanceMilli = new JPanel();
	private final JTextField jTextFieldDistanceMilli = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelGridSize = new JPanel();
	private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JLabel jLabelMilliMeter = new JLabel("mm");

	/**
	 * The title is set first because updateIni and checkValid use getTitle() as the settings key
	 * and in messages. If jbInit throws, the trace is printed and construction goes on, so
	 * updateIni still runs against whatever components were built.
	 */
	SHPCheckSegmentOnGrid0Dialog(String title, AppMediator appMediator){
		setTitle(title);
		this.appMediator = appMediator;

		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible(true) blocks the caller until dispose runs in an OK or Cancel
		// handler, which is what lets the caller read isOK right after showing the dialog.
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
		// Seven rows hold, in order: the file/folder choice, the input path, a blank spacer label,
		// the distance, the grid spacing, a second spacer, and the output path; adding a row means
		// raising this count.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリライン・ポリゴンのシェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShpTar.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenShpTar);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio button is read at click time, so changing it before
				// pressing the button changes what kind of path the chooser fills into the input
				// field.
				DialogOpen.selectOpenShp(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenShpTar,
					0,
					appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		
		jPanelDistanceMilli.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "線分とグリッドの距離（ミリメートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDistanceMilli);
		jPanelDistanceMilli.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldDistanceMilli.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default of 0.01 mm becomes 0.01 / 1000 = 0.00001 m through getDistanceMeter.
		jTextFieldDistanceMilli.setText("0.01");
		jTextFieldDistanceMilli.setColumns(10);
		
		jPanelDistanceMilli.add(jTextFieldDistanceMilli);
		jPanelDistanceMilli.add(jLabelMilliMeter);
		jPanelGridSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "想定するグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				
		jPanelCenter.add(jPanelGridSize);
		
		GridLayout gl_jPanelGridSize = new GridLayout();
		gl_jPanelGridSize.setColumns(6);
		gl_jPanelGridSize.setRows(0);
		jPanelGridSize.setLayout(gl_jPanelGridSize);
		
		buttonGroupGridSize.add(jRadioButtonGridSize000250);
		jRadioButtonGridSize000250.setText("0.25m");
		jPanelGridSize.add(jRadioButtonGridSize000250);
		buttonGroupGridSize.add(jRadioButtonGridSize000500);
		// The ButtonGroup keeps at most one spacing selected, and 0.5 m starts selected until
		// updateIni loads stored values.
		jRadioButtonGridSize000500.setSelected(true);
		jRadioButtonGridSize000500.setText("0.5m");
		jPanelGridSize.add(jRadioButtonGridSize000500);
		buttonGroupGridSize.add(jRadioButtonGridSize001000);
		jRadioButtonGridSize001000.setText("1m");
		jPanelGridSize.add(jRadioButtonGridSize001000);
		buttonGroupGridSize.add(jRadioButtonGridSize002000);
		jRadioButtonGridSize002000.setText("2m");
		jPanelGridSize.add(jRadioButtonGridSize002000);
		buttonGroupGridSize.add(jRadioButtonGridSize005000);
		jRadioButtonGridSize005000.setText("5m");
		jPanelGridSize.add(jRadioButtonGridSize005000);
		buttonGroupGridSize.add(jRadioButtonGridSize010000);
		jRadioButtonGridSize010000.setText("10m");
		jPanelGridSize.add(jRadioButtonGridSize010000);
		
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドのポイントのシェープファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser reads the same file/folder radio button as the input chooser,
				// so both paths are picked as files or both as folders.
				DialogSave.selectSaveShp(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveShp,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPCheckSegmentOnGrid0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * With isOpen true, settings are read first and then each updateIni call pushes stored values
	 * into the components; with isOpen false, the calls pull component values and only afterwards
	 * is the file written. A null file uses the default store keyed by the title; otherwise the
	 * chosen path is used and the land report is passed along. The string keys identify stored
	 * values, so renaming one leaves the old stored value unread.
	 */
	private void updateIni(boolean isOpen, File file){
		DialogInit dialogInit = new DialogInit(getTitle());
		if(isOpen){
			if(file == null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
		dialogInit.updateIni(jTextFieldOpenShpTar, "jTextFieldOpenShpTar", isOpen);
		dialogInit.updateIni(jTextFieldDistanceMilli, "jTextFieldDistanceMilli", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize000250, "jRadioButtonGridSize000250", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", isOpen);
		dialogInit.updateIni(jRadioButtonGridSize010000, "jRadioButtonGridSize010000", isOpen);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isOpen);
		
		if(!isOpen){
			if(file == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			updateEnabled();
		}
	}

	private void updateEnabled(){
	}

	/**
	 * Must be called before each showing of a reused dialog, so an earlier OK is not reported for
	 * a later close by the window button, which sets nothing.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile(){
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenShpTar(){
		return jTextFieldOpenShpTar.getText();
	}
	double getDistanceMilli(){
		// The text is parsed on every call rather than cached, so the value reflects the field at
		// the moment of the call; checkValid has already checked it as a double when OK was
		// pressed.
		return StringUtil.parseDouble(jTextFieldDistanceMilli.getText());
	}
	double getDistanceMeter(){
		return StringUtil.parseDouble(jTextFieldDistanceMilli.getText()) / 1000;
	}
	/**
	 * Checks the radio buttons from smallest to largest and returns the first selected spacing in
	 * metres. If none is selected, which the ButtonGroup allows when stored settings clear every
	 * button, it logs a message and returns 5.0.
	 */
	double getGridSizeDouble(){	
		if(jRadioButtonGridSize000250.isSelected()){
			return 0.25;
		}
		else if(jRadioButtonGridSize000500.isSelected()){
			return 0.50;
		}
		else if(jRadioButtonGridSize001000.isSelected()){
			return 1.00;
		}
		else if(jRadioButtonGridSize002000.isSelected()){
			return 2.00;
		}
		else if(jRadioButtonGridSize005000.isSelected()){
			return 5.00;	
		}
		else if(jRadioButtonGridSize010000.isSelected()){
			return 10.00;
		}
		ErrorLog.println("DEMGroundToGridTxt0Dialog::getGridSizeDouble unknown");
		return 5.00;
	}
	String getSaveShp(){
		return jTextFieldSaveShp.getText();
	}
	/**
	 * Only the input path and the distance are checked, and checking stops at the first failure;
	 * the output path and grid spacing are not checked here.
	 */
	private boolean checkValid() {
		boolean isOK = SwingUtil.checkString(getTitle(), "シェープファイル入力ファイルまたはフォルダ", jTextFieldOpenShpTar);
		if(!isOK){
			return false;
		}
		isOK = SwingUtil.checkDouble(getTitle(), "線分とグリッドの距離", jTextFieldDistanceMilli);
		if(!isOK){
			return false;
		}

		return true;
	}
	/**
	 * Centres the dialog over the parent, then clamps it so it stays on screen. Example: parent at
	 * (100, 100), size 800x600, dialog 400x300 gives (300, 250); on a 1024x768 screen x is capped
	 * at 624 and y at 468, so nothing changes. It reads getSize(), so the dialog must already be
	 * sized, e.g. by pack.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = parent.getSize();
		Dimension desktopSize = this.getToolkit().getScreenSize();
		Point targetPoint = parent.getLocation();

		targetPoint.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		targetPoint.x = Math.max(0, Math.min(targetPoint.x, desktopSize.width - this.getSize().width));
		targetPoint.y = Math.max(0, Math.min(targetPoint.y, desktopSize.height - this.getSize().height));
		this.setLocation(targetPoint.x, targetPoint.y);
	}


	/**
	 * Validation comes first so rejected input is never written to the default settings, and the
	 * settings are saved before dispose while the components still hold the accepted values.
	 */
	private void processButtonOk() {
		if(!checkValid()){
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	/**
	 * Nothing is saved, so the next opening shows the values last accepted with OK or loaded from
	 * a file.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	/**
	 * Saves the current field values to a user-chosen file without validating them and without
	 * closing the dialog; when no file is returned, nothing happens.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file != null){
			updateIni(false, file);
		}
	}
	/**
	 * Loading a chosen file overwrites the current field values with the stored ones, then runs
	 * updateEnabled as the default load in the constructor does.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file != null){
			updateIni(true, file);
		}
	}
}
