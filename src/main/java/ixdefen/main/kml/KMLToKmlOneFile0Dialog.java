/*
 * A modal Swing dialog that collects the input extension, the input folder, the output extension
 * and the output file name for the merge action. jbInit builds the controls, and the constructor
 * then fills them from saved settings with updateIni(true, ...). OK validates the input folder
 * field, writes the settings back with updateIni(false, null), sets isOK and disposes; Cancel only
 * clears isOK and disposes. Once setVisible returns, the action reads the choices through the
 * package-private getters. updateIni is the one place that maps each control to its settings key,
 * reading or writing depending on isSet.
 */
package ixdefen.main.kml;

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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * [概要] KMLからKML(1ファイルにする)
 */
class KMLToKmlOneFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;
	/**
	 * Set to true only by processButtonOk; initialize and Cancel set it to false, and the action
	 * checks it after the modal dialog returns.
	 */
	private boolean isOK;
	private String menuName;
	private String classNameAction;

	private final JTextField jTextFieldOpenKml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenKml = new JButton();
	private final JPanel jPanelOpenKml = new JPanel();
	private final BorderLayout bl_jPanelOpenKml = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelOpenKmlOrKmz = new JPanel();
	private final JRadioButton jRadioButtonOpenKmlOrKmzKml = new JRadioButton(".kml");
	private final JRadioButton jRadioButtonOpenKmlOrKmzKmz = new JRadioButton(".kmz");
	private final ButtonGroup buttonGroupOpenKmlOrKmz = new ButtonGroup();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelSaveKmlOrKmz = new JPanel();
	private final JRadioButton jRadioButtonSaveKmlOrKmzKml = new JRadioButton(".kml");
	private final JRadioButton jRadioButtonSaveKmlOrKmzKmz = new JRadioButton(".kmz");
	private final ButtonGroup buttonGroupSaveKmlOrKmz = new ButtonGroup();

	KMLToKmlOneFile0Dialog(String menuName, String classNameAction, File fileBatch, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try {
			// An exception from jbInit is printed and construction continues, so the dialog may be
			// only partly built.
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		/** 設定を読み込む */
		updateIni(true, fileBatch);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				processButtonCancel();
			}
		});
		// Closing with the window button disposes without touching isOK, which initialize has
		// already set to false; modality makes setVisible(true) block the caller.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
				processButtonInitOpen();
			}
		});
		jTextFieldOpenKml.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenKml.setText("選択...");
		jButtonOpenKml.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The chooser receives the current state of the input .kml button, so it follows
				// the extension chosen at that moment.
				DialogOpen.selectOpenKml(jRadioButtonOpenKmlOrKmzKml.isSelected(), jTextFieldOpenKml, appMediator.getLandFrame());
			}
		});
		// Five rows, filled in the order panels are added: input extension, input folder, a blank
		// spacer label, output extension, then the output file panel added further down.
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelOpenKmlOrKmz.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenKmlOrKmz);
		jPanelOpenKmlOrKmz.setLayout(new GridLayout(0, 2, 0, 0));
		// The button group makes the two input choices exclusive; .kml is preselected so one is
		// selected until updateIni loads other values.
		buttonGroupOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKml);
		jRadioButtonOpenKmlOrKmzKml.setSelected(true);
		jPanelOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKml);
		buttonGroupOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKmz);
		jPanelOpenKmlOrKmz.add(jRadioButtonOpenKmlOrKmzKmz);
		jPanelOpenKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenKml.setLayout(bl_jPanelOpenKml);
		jPanelOpenKml.add(jTextFieldOpenKml, BorderLayout.CENTER);
		jPanelOpenKml.add(jButtonOpenKml, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenKml);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveKmlOrKmz.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlOrKmz);
		jPanelSaveKmlOrKmz.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKml);
		jRadioButtonSaveKmlOrKmzKml.setSelected(true);
		jPanelSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKml);
		buttonGroupSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKmz);
		jPanelSaveKmlOrKmz.add(jRadioButtonSaveKmlOrKmzKmz);
		
		
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev){
				DialogHelp.processHelp("KMLToKmlOneFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
	}

	void updateIni(boolean isSet, File fileBatch) {
		// Each call builds a new DialogInit keyed by the menu name and the action's class name, so
		// reads and writes for this menu share one set of keys.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The order differs by direction: when reading, the file is loaded before the controls are
		// updated; when writing, the controls are copied out first and saved afterwards.
		if (isSet) {
			if (fileBatch == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(fileBatch.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// These key strings must match between saving and loading; renaming one makes previously
		// saved values for that control no longer load.
		dialogInit.updateIni(jRadioButtonOpenKmlOrKmzKml, "jRadioButtonOpenKmlOrKmzKml", isSet);
		dialogInit.updateIni(jRadioButtonOpenKmlOrKmzKmz, "jRadioButtonOpenKmlOrKmzKmz", isSet);
		dialogInit.updateIni(jTextFieldOpenKml, "jTextFieldOpenKml", isSet);
		dialogInit.updateIni(jRadioButtonSaveKmlOrKmzKml, "jRadioButtonSaveKmlOrKmzKml", isSet);
		dialogInit.updateIni(jRadioButtonSaveKmlOrKmzKmz, "jRadioButtonSaveKmlOrKmzKmz", isSet);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isSet);

		if (!isSet) {
			if (fileBatch == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(fileBatch.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Called before every display so each showing starts with isOK false.
	 */
	void initialize(){
		updateEnabled();
		isOK = false;
	}

	private boolean checkValid(){
		// Only the input folder field is checked here; an empty output name passes and is caught
		// later by the action's process03.
		if (!SwingUtil.checkString(menuName, "KMZファイル入力フォルダ", jTextFieldOpenKml)) {
			return false;
		}

		return true;
	}

	boolean isOK(){
		return isOK;
	}

	boolean isOpenKmlOrKmzKml(){
		return jRadioButtonOpenKmlOrKmzKml.isSelected();
	}

	boolean isOpenKmlOrKmzKmz(){
		return jRadioButtonOpenKmlOrKmzKmz.isSelected();
	}

	String getOpenKml(){
		return jTextFieldOpenKml.getText();
	}

	boolean isSaveKmlOrKmzKml(){
		return jRadioButtonSaveKmlOrKmzKml.isSelected();
	}

	boolean isSaveKmlOrKmzKmz(){
		return jRadioButtonSaveKmlOrKmzKmz.isSelected();
	}

	String getSaveKml(){
		return jTextFieldSaveKml.getText();
	}

	/**
	 * Centres the dialog over the parent frame and keeps it on screen; for example, a frame at
	 * (100,100) sized 800x600 with a 400x300 dialog gives (300,250).
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		Point p = parent.getLocation();

		p.translate((frameSize.width - dialogSize.width) / 2,(frameSize.height - dialogSize.height) / 2);

		// Clamping keeps the right and bottom edges inside the screen and the left and top edges
		// at 0 or more, so a frame partly off screen still yields a visible dialog.
		p.x = Math.max(0, Math.min(p.x, screenSize.width  - this.getSize().width ));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));

		this.setLocation(p.x, p.y);
	}

	//■コントロールイベント処理　-------------------------------------------------
	private void processButtonOk(){
		/** テキストフィールドのチェック */
		if (!checkValid()){
			return;
		}
		
		// On OK the current values are written to the default settings, where the next dialog
		// built without a batch file will read them.
		this.updateIni(false, null);

		isOK = true;
		// Disposing ends the modal setVisible call in the action.
		this.dispose();
	}

	private void processButtonCancel(){
		isOK = false;
		this.dispose();
	}
	
	private void processButtonInitSave(){
		// A null result means the chooser was cancelled, and then nothing is saved.
		File fileSetting = DialogInit.getFileSave(menuName, this);
		if (fileSetting != null) {
			updateIni(false, fileSetting);
		}
	}
	
	private void processButtonInitOpen(){
		File fileSetting = DialogInit.getFileOpen(menuName, this);
		if (fileSetting != null) {
			// Loads the chosen settings file into the controls without closing the dialog or
			// changing isOK.
			updateIni(true, fileSetting);
		}
	}
}
