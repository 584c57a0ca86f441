/*
 * Builds a Swing options panel for displaying a TIN: a show-TIN check box, an ortho-image texture
 * check box with low/high resolution radio buttons, and one of ten fixed downward offsets in
 * meters. The constructor lays out the components, then loads saved settings through
 * updateIni(true, file), so stored values replace the defaults set during layout. updateIni both
 * reads and writes settings through one DialogInit, matching each component by a string key. The
 * save and open buttons pick a file and route it through updateIni. updateEnabled keeps the
 * resolution radios enabled only while texture mapping is checked, and callers read the final
 * choices through the getters.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

public class TINOpenDm0Panel extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed with classNameAction to every DialogInit this panel creates.
	 */
	private String title;				// めにゅーめい
	private String classNameAction;		// クラス名
	/**
	 * Passed to DialogInit.updateIniForOpen so the chooser's state is loaded and saved together
	 * with the panel options.
	 */
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JCheckBox jCheckBoxShowTin = new JCheckBox();
	private final JCheckBox jCheckBoxTextureMap = new JCheckBox();
	private final JPanel jPanelMain = new JPanel();
	private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");
	private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
	private final ButtonGroup buttonGroupTexture = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelShowTin = new JPanel();
	private final JPanel jPanelTexture = new JPanel();
	private final JPanel jPanelOffset = new JPanel();
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();

	public TINOpenDm0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator){
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction still reaches updateIni and the panel
		// may be partly built.
		try{
			jbInit();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs after jbInit so that saved values override the defaults selected during layout.
		updateIni(true, file);
	}
	private void jbInit() throws Exception{
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		
		var panel = new JPanel();
		jPanelMain.add(panel, BorderLayout.CENTER);
		// Three rows: TIN display, texture mapping and offset.
		panel.setLayout(new GridLayout(3, 0, 0, 0));
		
		jPanelShowTin.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jPanelShowTin);
		jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));
		
		jPanelShowTin.add(jCheckBoxShowTin);
		jCheckBoxShowTin.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		// Default only; updateIni in the constructor may replace it with a stored value.
		jCheckBoxShowTin.setSelected(true);
		jCheckBoxShowTin.setText("TINを表示する");
		
		jPanelTexture.setBorder(new TitledBorder(null, "オルソ画像貼り付け", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jPanelTexture);
		jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelTexture.add(jCheckBoxTextureMap);
		
		jCheckBoxTextureMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jCheckBoxTextureMap.setText("オルソ貼り付け");
		// The button group makes low and high resolution mutually exclusive, with low as the
		// default.
		buttonGroupTexture.add(jRadioButtonTextureLow);
		jPanelTexture.add(jRadioButtonTextureLow);
		jRadioButtonTextureLow.setSelected(true);
		jPanelTexture.add(jRadioButtonTextureHigh);
		buttonGroupTexture.add(jRadioButtonTextureHigh);
		
		jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.add(jPanelOffset);
		// Ten columns put all offset buttons on a single row.
		jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
		jPanelOffset.add(jRadioButtonOffsetMinus000000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
		jPanelOffset.add(jRadioButtonOffsetMinus000010);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
		jPanelOffset.add(jRadioButtonOffsetMinus000020);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
		jPanelOffset.add(jRadioButtonOffsetMinus000050);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
		// -0.1 is the default selection, matching the value named in the border title.
		jRadioButtonOffsetMinus000100.setSelected(true);
		jPanelOffset.add(jRadioButtonOffsetMinus000100);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
		jPanelOffset.add(jRadioButtonOffsetMinus000200);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
		jPanelOffset.add(jRadioButtonOffsetMinus000500);
		buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
		jPanelOffset.add(jRadioButtonOffsetMinus001000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
		jPanelOffset.add(jRadioButtonOffsetMinus002000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
		jPanelOffset.add(jRadioButtonOffsetMinus005000);
		
		var panel1 = new JPanel();
		jPanelMain.add(panel1, BorderLayout.SOUTH);
		
		var button = new JButton();
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		button.setText("設定を保存");
		panel1.add(button);
		
		var button2 = new JButton();
		button2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		button2.setText("設定を開く");
		panel1.add(button2);
		
		panel1.add(jButtonHelp);
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The string is the key DialogHelp uses to pick the help content for this panel.
				DialogHelp.processHelp("TINOpenDm0Panel");
			}
		});
		

	}

	/**
	 * With open true, settings are read first and then pushed into the components. With open
	 * false, component values are collected first and then written. A null file uses DialogInit's
	 * default location, while a given file uses its absolute path plus the land report. The key
	 * strings must stay identical between runs: renaming one means values saved under the old name
	 * are no longer applied.
	 */
	public void updateIni(boolean open, File file) { // RESOURCE
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if(open == true){
			if(file == null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIniForOpen(jFileChooser, open);

		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", open);
		dialogInit.updateIni(jCheckBoxTextureMap, "jCheckBoxTextureMap", open);
		dialogInit.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", open);
		dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", open);
		dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", open);
		
		if(open == false){
			if(file == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// Only needed after loading: setSelected does not fire ActionEvents, so the check box
			// listeners never run and the radio enablement must be synced by hand.
			updateEnabled();
		}
	}

	/**
	 * Example: with texture mapping unchecked, both resolution radios are disabled but keep their
	 * selection.
	 */
	void updateEnabled(){
		var enable = jCheckBoxTextureMap.isSelected();
		jRadioButtonTextureLow.setEnabled(enable);
		jRadioButtonTextureHigh.setEnabled(enable);
	}
	public void initialize(){
		return;
	}
	
	public boolean checkValid() {
		return true;
	}
	public boolean isShowTin(){
		return jCheckBoxShowTin.isSelected();
	}
	public boolean isTextureMap(){
		return jCheckBoxTextureMap.isSelected();
	}
	/**
	 * Returns true only when texture mapping is on and high resolution is chosen. With texture
	 * unchecked it returns false even if the high radio is still selected.
	 */
	public boolean isTextureHigh(){
		if(jCheckBoxTextureMap.isSelected() && jRadioButtonTextureHigh.isSelected()){
			return true;
		}
		return false;
	}
	/**
	 * Checks the buttons in display order and returns the first selected one's value. For example,
	 * a selected -0.5 button yields -0.5 meters.
	 */
	double getOffsetMeter(){
		if(jRadioButtonOffsetMinus000000.isSelected()){
			return 0.0;
		}else if(jRadioButtonOffsetMinus000010.isSelected()){
			return -0.01;
		}else if(jRadioButtonOffsetMinus000020.isSelected()){
			return -0.02;
		}else if(jRadioButtonOffsetMinus000050.isSelected()){
			return -0.05;
		}else if(jRadioButtonOffsetMinus000100.isSelected()){
			return -0.1;
		}else if(jRadioButtonOffsetMinus000200.isSelected()){
			return -0.2;
		}else if(jRadioButtonOffsetMinus000500.isSelected()){
			return -0.5;
		}else if(jRadioButtonOffsetMinus001000.isSelected()){
			return -1.0;
		}else if(jRadioButtonOffsetMinus002000.isSelected()){
			return -2.0;
		}else if(jRadioButtonOffsetMinus005000.isSelected()){
			return -5.0;
		}
		// Reached only when no offset button is selected; it logs the case and falls back to no
		// offset.
		ErrorLog.println("TINOpenDm0Panel::getOffsetMeter unknown");
		return 0.0;
	}
	private void processInitSave(){
		var file = DialogInit.getFileSave(title, this);
		// A null file leaves the current settings untouched.
		if(file != null){
			updateIni(false, file);
		}
	}
	private void processInitOpen(){
		var file = DialogInit.getFileOpen(title, this);
		// Loading a file resets the enablement through updateIni's open branch.
		if(file != null){
			updateIni(true, file);
		}
	}
}
