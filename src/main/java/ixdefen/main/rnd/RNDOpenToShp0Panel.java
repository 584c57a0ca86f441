/*
 * Option panel shown inside the RND file chooser. Seven radio buttons in one ButtonGroup set the
 * sampling pitch from 1/1 to 1/100, and a checkbox decides whether a box around the data is shown.
 * updateIni works in both directions through one DialogInit keyed by title and action class name:
 * load=true reads the stored settings into the controls and the chooser, and load=false copies
 * them out and writes the file. The constructor builds the GUI and then loads, and the action
 * reads the result through getSamplingPitch and isShowBox.
 */
package ixdefen.main.rnd;

import java.awt.BorderLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**
 * 「ＲＮＤ」読み込みのファイル選択ダイアログに付加するパネル
 * (サンプリング、オプション、設定の保存／読み込み)
 */
class RNDOpenToShp0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	// このタイトル
	private String title;
	// アクションクラスの名称
	private String classNameAction;
	// ＪＦｉｌｅＣｈｏｏｓｅｒ
	private JFileChooser jFileChooser;
	// アプリケーションメディエータ
	private AppMediator appMediator;
	
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final GridLayout gridLayout8 = new GridLayout();
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * Only one of the seven buttons can be selected because they share buttonGroupSamplingPitch.
	 * Each button's field name is also its settings key in updateIni.
	 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling020 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling050 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling100 = new JRadioButton();
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	
	/**
	 * コンストラクタ
	 * @param title            汎用設定タイトル
	 * @param classNameAction  汎用設定アクション名
	 * @param batchFile        バッチファイル
	 * @param jFileChooser     JFileChooser
	 * @param appMediator      アプリケーションメディエータ
	 */
	RNDOpenToShp0Panel(
		String               title,
		String               classNameAction,
		File                 batchFile,
		JFileChooser         jFileChooser,
		AppMediator          appMediator) {

		this.title            = title;
		this.classNameAction  = classNameAction;
		this.jFileChooser     = jFileChooser;
		this.appMediator      = appMediator;

		// A failure while building the GUI is only printed. Settings are still loaded afterwards.
		try{
			jbInit();
		} catch(Exception e){
			e.printStackTrace();
		}
		// With batchFile null, the default settings file for this title and class is read.
		updateIni(true, batchFile);
	}
	
	/**
	 * GUIを設定する
	 *
	 * @exception Exception 例外
	 */
	private void jbInit() throws Exception{
		
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		
		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		
		jPanelSouth.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");
		
		jPanelSouth.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");
		
		JButton jButtonHelp = new JButton();
		jPanelSouth.add(jButtonHelp);
		// ヘルプ
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("RNDOpenToShp0Panel");
			}
		});
		jButtonHelp.setText("ヘルプ");
		
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		// Two rows: sampling on top, options below.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		
		jPanelSamplingPitch.setBorder(new TitledBorder(null, 
			"サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);

		GridLayout gridLayoutPitch = new GridLayout();
		// Rows 0 with 7 columns lets the layout compute the rows, so all seven pitch buttons fit
		// on one line.
		gridLayoutPitch.setColumns(7);
		gridLayoutPitch.setRows(0);
		jPanelSamplingPitch.setLayout(gridLayoutPitch);
			
		buttonGroupSamplingPitch.add(jRadioButtonSampling001);
		jRadioButtonSampling001.setText("1/1");
		jPanelSamplingPitch.add(jRadioButtonSampling001);
	
		buttonGroupSamplingPitch.add(jRadioButtonSampling002);
		jRadioButtonSampling002.setText("1/2");
		jPanelSamplingPitch.add(jRadioButtonSampling002);
		
		buttonGroupSamplingPitch.add(jRadioButtonSampling005);
		jRadioButtonSampling005.setText("1/5");
		jPanelSamplingPitch.add(jRadioButtonSampling005);
		buttonGroupSamplingPitch.add(jRadioButtonSampling010);
		jRadioButtonSampling010.setText("1/10");
		jPanelSamplingPitch.add(jRadioButtonSampling010);
		
		buttonGroupSamplingPitch.add(jRadioButtonSampling020);
		jRadioButtonSampling020.setText("1/20");
		jPanelSamplingPitch.add(jRadioButtonSampling020);
			
		buttonGroupSamplingPitch.add(jRadioButtonSampling050);
		jRadioButtonSampling050.setText("1/50");
		jPanelSamplingPitch.add(jRadioButtonSampling050);
		buttonGroupSamplingPitch.add(jRadioButtonSampling100);
		jRadioButtonSampling100.setText("1/100");
		// This default holds only when no stored setting selects another button.
		jRadioButtonSampling100.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSampling100);

		jPanelOption.setBorder(new TitledBorder(null, 
			"オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(gridLayout8);
		
		// A single column, so each option takes its own line.
		gridLayout8.setColumns(1);
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		jPanelOption.add(jCheckBoxShowBox, null);
		//
		// リスナの設定
		//
		// 設定を開く
		jButtonInitOpen.addActionListener(new ActionListener() {
			// Loads settings chosen by the user and applies them to the controls at once.
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 設定を保存
		jButtonInitSave.addActionListener(new ActionListener() {
			// Writes the current control states to a file chosen by the user.
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
	}
	
	/**
	 * 汎用設定の更新
	 * 
	 * @param load   ロード 
	 * @param batchFile バッチファイル
	 */
	void updateIni(boolean load, File batchFile){
		
		// 汎用設定ダイアログ
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// With load=true the file is read before the updateIni calls, so those calls copy the
		// stored values into the controls.
		if(load){
			// Without a batch file, the default settings file is used; otherwise the given path is
			// used and problems go to the land report.
			if(batchFile == null) dialogInit.readFile();
			else                  dialogInit.readFile(batchFile.getAbsolutePath(), appMediator.getLandReport());
		}
		// ＪＦｉｌｅＣｈｏｏｓｅｒの更新
		dialogInit.updateIniForOpen(jFileChooser, load);
		// RadioButton
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", load);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", load);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", load);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", load);
		dialogInit.updateIni(jRadioButtonSampling020, "jRadioButtonSampling020", load);
		dialogInit.updateIni(jRadioButtonSampling050, "jRadioButtonSampling050", load);
		dialogInit.updateIni(jRadioButtonSampling100, "jRadioButtonSampling100", load);
		// CheckBox
		dialogInit.updateIni(jCheckBoxShowBox, load);
		// 保存時はファイルに書き込み、ロード時は有効状態を更新する
		if(!load){
			// On save the controls are written only after every updateIni call has copied their
			// state in.
			if(batchFile == null) dialogInit.saveFile();
			else                  dialogInit.saveFile(batchFile.getAbsolutePath(), appMediator.getLandReport());
		}else{
			// Runs after every load, including the one in the constructor; the method is currently
			// empty.
			updateEnabled();
		}
	}
	
	/**
	 * 設定ファイルの読み込み後に呼ばれる。
	 */
	void updateEnabled(){
		
	}
	
	/**
	 * 初期化
	 */
	void initialize() {
	}
	
	/**
	 * 表示オプションについて、矛盾がないかどうかチェックを行う。
	 * @param menuName       メニュー名称
	 * @param appMediator    アプリケーションメディエータ
	 * @return true 正常の場合
	 */
	boolean checkValid(
		String menuName, AppMediator appMediator){
		
		// Always true, so processDialog never stops at this check.
		return true;
	}
	
	/**
	 * サンプリングを取得する
	 * @return サンプリング
	 */
	int getSamplingPitch(){
		
		// The buttons are tested from 1 upward, and the first selected one wins.
		if(jRadioButtonSampling001.isSelected()==true) return 1;
		else if(jRadioButtonSampling002.isSelected()==true) return 2;
		else if(jRadioButtonSampling005.isSelected()==true) return 5;
		else if(jRadioButtonSampling010.isSelected()==true) return 10;
		else if(jRadioButtonSampling020.isSelected()==true) return 20;
		else if(jRadioButtonSampling050.isSelected()==true) return 50;
		else if(jRadioButtonSampling100.isSelected()==true) return 100;
		else {
			// Reached only if no button in the group is selected.
			ErrorLog.println("RNDOpenToShp0Panel::getSampoingPitch unknown");			
		}
		// Falls back to 100, the same as the built-in default button.
		return 100;
	}
	/**
	 * 矩形を表示するかどうかを返す
	 * @return true  表示する
	 */
	boolean isShowBox(){
		
		// Read by process04 for each file, so a change between runs takes effect on the next read.
		return jCheckBoxShowBox.isSelected();
	}
	// FileChooserの状態保存「設定を保存」
	private void processInitSave() {

		// A null result means the user cancelled, and nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file == null) return;
		updateIni(false, file);
	}

	// FileChooserの状態を開く「設定を開く」
	private void processInitOpen() {

		// A null result means the user cancelled; otherwise the chosen file replaces the current
		// control states and chooser settings.
		File file = DialogInit.getFileOpen(title, this);
		if (file == null) return;
		updateIni(true, file);
	}
}
