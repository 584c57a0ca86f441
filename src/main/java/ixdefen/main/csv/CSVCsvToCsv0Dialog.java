/*
 * A modal Swing dialog that collects settings for converting CSV-format files from one folder to
 * another: the input folder, the file extension (.csv, .txt or .dat), a column rearrangement, the
 * separator (comma or half-width space) and the output folder. The constructor builds the
 * components in jbInit and then loads the saved values through updateIni(true, null). A caller
 * runs initialize(), shows the dialog, and after it closes reads isOK() and the getters. OK
 * validates with checkValid, saves to the default settings file, sets isOK and disposes. The save
 * and open settings buttons send a user-chosen file through the same updateIni key list.
 */
package ixdefen.main.csv;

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

/**
 * CSV→CSV変換設定ダイアログ。
 *
 */
class CSVCsvToCsv0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The mediator supplies the parent frame for the file choosers, the report object for
	 * settings-file I/O, and the warning dialog used by checkValid.
	 */
	private AppMediator appMediator = null;

	/**
	 * The result flag the caller reads after the modal dialog returns; initialize() resets it, and
	 * only processButtonOK sets it to true.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final GridLayout gl_jPanelProcess = new GridLayout();
	private final JPanel jPanelProcess = new JPanel();
	private final JPanel jPanelExtension = new JPanel();
	private final GridLayout gl_jPanelExtension = new GridLayout();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonProcess_same_order = new JRadioButton();
	private final JRadioButton jRadioButtonProcess_abcd_bcda = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
	private final JRadioButton jRadioButtonSeparatorCamma = new JRadioButton();
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JRadioButton jRadioButtonProcess_12_to_21 = new JRadioButton("1列目と2列目を入れ替える");
	/**
	 * An empty label that fills the first of the three rows in jPanelCenterSouth, pushing the
	 * separator and output-folder panels down.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JRadioButton jRadioButtonProcess_insert_ID_from_1 = new JRadioButton();

	/**
	 * ダイアログ設定
	 * @param title ダイアログのタイトル
	 * @param appMediator AppMediator クラスインスタンス
	 */
	CSVCsvToCsv0Dialog(String title, AppMediator appMediator){
		// ダイアログのタイトル
		setTitle(title);
		// アプリケーション仲介クラス
		this.appMediator = appMediator;
		// Any exception from jbInit is only printed, so construction goes on and updateIni still
		// runs against whatever components were built.
		try {
			// GUIetc初期化
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// パラメータ読込
		updateIni(true, null);
	}

	private void jbInit() throws Exception{

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				processButtonCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose(), so isOK() and
		// the getters can be read right after it returns.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				processButtonInitOpen();
			}
		});
		
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		// Four rows for the four process buttons; jRadioButtonProcess_insert_ID_from_1 is added
		// later in the method and becomes the fourth row.
		gl_jPanelProcess.setRows(4);
		gl_jPanelProcess.setColumns(1);
		jPanelProcess.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelProcess.setLayout(gl_jPanelProcess);
		jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
		
		jRadioButtonProcess_same_order.setText("同じ順序(区切り文字を変更する)");
		jRadioButtonProcess_same_order.setSelected(true);
		jPanelProcess.add(jRadioButtonProcess_same_order);
		jPanelProcess.add(jRadioButtonProcess_12_to_21);
		jRadioButtonProcess_abcd_bcda.setText("1-2-3-4列を2-3-4-1に入れ替える");
		jPanelProcess.add(jRadioButtonProcess_abcd_bcda);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogHelp.processHelp("CSVCsvToCsv0Dialog");
			}
		});
		
		// Each ButtonGroup keeps its options mutually exclusive; the defaults (.csv, same order,
		// comma) are selected here, and saved settings may replace them later.
		ButtonGroup bgroupExtension = new ButtonGroup();
		ButtonGroup bgroupSeparator = new ButtonGroup();
		
		JPanel jPanelExtension2 = new JPanel();
		jPanelCenter.add(jPanelExtension2, BorderLayout.NORTH);
		// Three rows with one column, because only two panels are added (input folder and
		// extension), so the third row stays empty.
		jPanelExtension2.setLayout(new GridLayout(3, 0, 0, 0));
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelExtension2.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル(.csv .txt .dat)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jButtonOpenCsv.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogOpen.selectOpenAny(false ,jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelExtension2.add(jPanelExtension);
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExtension.setLayout(gl_jPanelExtension);
		gl_jPanelExtension.setColumns(3);
		gl_jPanelExtension.setRows(0);
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jRadioButtonExtensionDat.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jRadioButtonExtensionDat.setText(".dat");
		jPanelExtension.add(jRadioButtonExtensionCsv, null);
		jPanelExtension.add(jRadioButtonExtensionTxt, null);
		jPanelExtension.add(jRadioButtonExtensionDat, null);
		bgroupExtension.add(jRadioButtonExtensionCsv);
		bgroupExtension.add(jRadioButtonExtensionTxt);
		bgroupExtension.add(jRadioButtonExtensionDat);		
			
		jPanelSouth.add(jButtonHelp);
		
		// The four column-process buttons share one group, so the getters return true for at most
		// one of them.
		ButtonGroup bgroupProcess = new ButtonGroup();
		bgroupProcess.add(jRadioButtonProcess_same_order);
		bgroupProcess.add(jRadioButtonProcess_12_to_21);
		bgroupProcess.add(jRadioButtonProcess_abcd_bcda);
		bgroupProcess.add(jRadioButtonProcess_insert_ID_from_1);
		
		jRadioButtonProcess_insert_ID_from_1.setText("1列目に、1からの連番の列を挿入する");
		jPanelProcess.add(jRadioButtonProcess_insert_ID_from_1);
				
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Rows in order: spacer label, separator panel, output-folder panel.
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelCenterSouth.add(jLabelSpace0);
		
		JPanel jPanelSeparator = new JPanel();
		jPanelCenterSouth.add(jPanelSeparator);
		jPanelSeparator.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridLayout gl_jPanelSeparator = new GridLayout();
		gl_jPanelSeparator.setColumns(2);
		gl_jPanelSeparator.setRows(0);
		jPanelSeparator.setLayout(gl_jPanelSeparator);
		jRadioButtonSeparatorCamma.setText("カンマ");
		jRadioButtonSeparatorCamma.setSelected(true);
		jPanelSeparator.add(jRadioButtonSeparatorCamma);
		jRadioButtonSeparatorSpace.setText("半角スペース");
		jPanelSeparator.add(jRadioButtonSeparatorSpace);
		bgroupSeparator.add(jRadioButtonSeparatorCamma);
		bgroupSeparator.add(jRadioButtonSeparatorSpace);
				
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogSave.selectSaveAny(false ,jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelCenterSouth.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル(.csv .txt .dat)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
	}

	/**
	 * パラメータ設定読込／保存
	 * @param toRead true=パラメータ読込
	 * @param fileIni パラメータ設定ファイル
	 */
	private void updateIni(boolean toRead, File fileIni){		
		
		// パラメータ読込／保存用クラス
		DialogInit init = new DialogInit(getTitle());

		// パラメータ読込の場合
		if(toRead == true){
			// A null file means the default settings file; otherwise the chosen file is read, with
			// the mediator's report object passed in.
			if(fileIni == null){
				// 既定の設定ファイルから読込
				init.readFile();
			}else{
				init.readFile(fileIni.getAbsolutePath(),  appMediator.getLandReport());
			}
		}
	
		// ダイアログに対しパラメータ設定
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", toRead);
		init.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", toRead);
		init.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", toRead);
		init.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", toRead);
		init.updateIni(jRadioButtonProcess_same_order, "jRadioButtonProcess_same_order", toRead);
		init.updateIni(jRadioButtonProcess_12_to_21, "jRadioButtonProcess_12_to_21", toRead);
		init.updateIni(jRadioButtonProcess_abcd_bcda, "jRadioButtonProcess_abcd_bcda", toRead);
		init.updateIni(jRadioButtonProcess_insert_ID_from_1, "jRadioButtonProcess_insert_ID_from_1", toRead);
		init.updateIni(jRadioButtonSeparatorCamma, "jRadioButtonSeparatorCamma", toRead);
		init.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", toRead);
		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", toRead);

		// パラメータ保存の場合
		if(toRead == false){
			// OK saves to the default file, which the constructor reads next time; the
			// save-settings button passes its chosen file instead.
			if(fileIni == null){
				// 既定の設定ファイルへ保存
				init.saveFile();
			}else{
				init.saveFile(fileIni.getAbsolutePath(),  appMediator.getLandReport());
			}
		}else{
			// コンポーネント有効化など
			updateEnabled();			
		}
	}
	
	/**
	 * コンポーネント有効化、表示、選択
	 */
	private void updateEnabled(){
	}
	/**
	 * ダイアログ表示前の初期化
	 */
	void initialize() {		
		// コンポーネント有効化など
		updateEnabled();
		// Resetting here keeps a reused dialog instance from reporting a previous OK after the
		// user closes it another way.
		isOK = false;
	}
	boolean isOK(){
		return isOK;
	}

// ダイアログ項目を求める
	String getOpenCsv(){
		return jTextFieldOpenCsv.getText();
	}
	
	boolean isExtensionCsv(){
		return jRadioButtonExtensionCsv.isSelected();
	}
	
	boolean isExtensionTxt(){
		return jRadioButtonExtensionTxt.isSelected();
	}
	
	boolean isExtensionDat(){
		return jRadioButtonExtensionDat.isSelected();
	}
	
	boolean isProcess_same_order(){
		return jRadioButtonProcess_same_order.isSelected();
	}
	
	boolean isProcess_12_to_21(){
		return jRadioButtonProcess_12_to_21.isSelected();
	}
		
	boolean isProcess_abcd_bcda(){
		return jRadioButtonProcess_abcd_bcda.isSelected();
	}
	
	boolean isProcess_insert_ID_from_1(){
		return jRadioButtonProcess_insert_ID_from_1.isSelected();
	}
	
	boolean isSeparatorCamma(){
		return jRadioButtonSeparatorCamma.isSelected();
	}
	
	boolean isSeparatorSpace(){
		return jRadioButtonSeparatorSpace.isSelected();
	}
	
	String getSaveCsv(){
		return jTextFieldSaveCsv.getText();
	}
	
	/**
	 * ダイアログ項目の妥当性を確認
	 * @return true=妥当、false=非妥当
	 */
	private boolean checkValid(){

		// The checks run in order and stop at the first failure, so the user sees one problem at a
		// time and the dialog stays open.
		if(!SwingUtil.checkString(this.getTitle(), "入力フォルダ", jTextFieldOpenCsv)){
			return false;
		}
		
		if(!SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSaveCsv)){
			return false;
		}
		
		// The comparison is exact text equality: "C:\data" and "C:\data\" count as different, so
		// only identically typed paths are rejected.
		if(jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText())==0){
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}
		
		return true;
	}
	
	/**
	 * ダイアログの親ウィンドウへの位置
	 * @param window 親ウィンドウ
	 */
	void setLocationToCenter(JFrame window) {
		// Centers the dialog on the window and then clamps it to the screen. Example: window at
		// (100,50), size 800x600, dialog 400x300, screen 1920x1080. The translation is (200,150),
		// so the location is (300,200), which is already inside the screen. A window near the
		// right edge at x=1800 would give x=1900, which is clamped to 1920-400=1520.
		Dimension bsize = this.getSize();
		Dimension bsizeWindow = window.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = window.getLocation();

		location.translate((bsizeWindow.width - bsize.width) / 2, (bsizeWindow.height - bsize.height) / 2);

		// If the dialog is wider than the screen, the min goes negative and the max then pins the
		// dialog to 0, keeping its left edge visible.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));

		this.setLocation(location.x, location.y);
	}
	
	/**
	 * [OK]ボタン処理
	 */
	private void processButtonOK(){
		// 内容確認
		if(checkValid() != true){
			return;
		}
		
		// 初期パラメータ保存
		updateIni(false, null);
		// Reached only after validation passes and the settings are saved; a failed check returns
		// early with isOK unchanged and the dialog still shown.
		isOK = true;
		this.dispose();
	}
	
	/**
	 * [キャンセル]ボタン処理
	 */
	private void processButtonCancel(){
		// Cancel saves nothing, so the next construction reloads the values saved at the last OK.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * [設定保存]ボタン処理
	 */
	private void processButtonInitSave(){
		// When null is returned no file is written and the dialog's values stay unchanged.
		File fileIni = DialogInit.getFileSave(this.getTitle(), this);
		if(fileIni != null){
			updateIni(false, fileIni);
		}
	}
	
	/**
	 * [設定を開く]ボタン処理
	 */
	private void processButtonInitOpen(){
		File fileIni = DialogInit.getFileOpen(this.getTitle(), this);
		if(fileIni != null){
			// Loading a chosen file overwrites every persisted component and then runs
			// updateEnabled through the read branch of updateIni.
			updateIni(true, fileIni);
		}
	}

}
