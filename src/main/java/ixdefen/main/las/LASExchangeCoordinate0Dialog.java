/*
 * Builds a modal Swing dialog that collects options for a batch job that swaps the XY coordinates
 * of LAS files. The options are an input file or folder, the process choice, where the Generation
 * Software string comes from, whether VLRs are copied, and an output path. The constructor builds
 * the components in jbInit and then fills them from saved settings through updateIni(true, file),
 * so the components must exist before settings are read. OK checks both paths with checkValid,
 * saves the settings to the default file and sets isOK before closing. The getters read the live
 * component state after the dialog closes.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * LASを座標交換して出力する。
 */
class LASExchangeCoordinate0Dialog extends JDialog
{
	private static final long serialVersionUID = 1;

	/**
	 * Used for the title, as part of the DialogInit settings key and as the menu name passed to
	 * SwingUtil.checkString.
	 */
	private String menuName = null;
	private String classNameAction = null;
	/**
	 * Supplies the parent frame for the file choosers and the report object used when a settings
	 * file is read or written.
	 */
	private AppMediator appMediator = null;

  	/**
  	 * Both path fields are persisted under their field names and validated as non-empty text by
  	 * checkValid.
  	 */
  	private final JTextField jTextFieldOpenLas = new JTextField();
  	private final JTextField jTextFieldSaveLas = new JTextField();

	/** OKボタンが押されたか取消ボタンが押されたか。*/
	private boolean isOK = false;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();

	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelProcessCheckXyz = new JPanel();
	private final JRadioButton jRadioButtonExchangeCoordinate = new JRadioButton();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();

	/**
	 * コンストラクタ。
	 * @param menuName メニューの名前。
	 * @param classNameAction このクラスを呼び出すためのアクションのクラス名。
	 * @param file 設定を読み込むファイル、nullのときは標準の設定。
	 * @param appMediator LandFrame などへの仲介オブジェクト。
	 */
	LASExchangeCoordinate0Dialog(
			String menuName,
			String classNameAction,
			File file,
			AppMediator appMediator)
	{
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, so construction continues and a partly built
		// dialog can still be shown.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Runs after jbInit because updateIni copies saved values into components that must
		// already exist.
		updateIni(true,file);   // これはread
	}


	private void jbInit() throws Exception
	{
		 jButtonOK.setText("OK");

		 jButtonOK.addActionListener(new java.awt.event.ActionListener() {
		   public void actionPerformed(ActionEvent actionEvent) {
			   processOk();
		   }
		 });
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			 public void actionPerformed(ActionEvent actionEvent) {
				 processCancel();
			 }
		 });
		 // Modal, so showing the dialog blocks until processOk or processCancel calls dispose.
		 setModal(true);
		 jButtonInitSave.setText("設定を保存");
		 jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			 public void actionPerformed(ActionEvent actionEvent) {
				 processInitSave();
			 }
		 });
		 jButtonInitOpen.setText("設定を開く");
		 jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			 public void actionPerformed(ActionEvent actionEvent) {
				 processInitOpen();
			 }
		 });
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		 //入力LAS用テキストフィールド
		 jPanelOpenLas.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"LASファイル(.las)入力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		 // LAS入力用パネル
		 jPanelOpenLas.setLayout(borderLayout6);
		 // The chooser mode is taken from the file radio button at click time, so switching file
		 // or folder later does not change a path already entered.
		 jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			 public void actionPerformed(ActionEvent actionEvent) {
				 DialogOpen.selectOpenLas(
						 jRadioButtonFileOrFolderFile.isSelected(),
						 jTextFieldOpenLas,0,
						 appMediator.getLandFrame());
			 }
		 });
		 //入力LAS選択ボタン用リスナー
		 jPanelCenter.setLayout(new GridLayout(8,1));

		 jPanelFileOrFolder.setBorder(BorderFactory.createTitledBorder(null,"ファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		 // ファイルを指定するかフォルダを指定するかの選択用パネル。
		 jPanelCenter.add(jPanelFileOrFolder)   ;
		 jPanelFileOrFolder.setLayout(new GridLayout(0,2));;
		 // The button group makes the two choices exclusive, and folder is preselected until saved
		 // settings override it.
		 buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);     // ボタングループに追加する。
		 jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		 buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);   // ボタングループに追加する。
		 jRadioButtonFileOrFolderFolder.setSelected(true);              // 選択済みにするのが初期値。
		 jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		 jButtonOpenLas.setText("選択...");
		 jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		 jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		 jPanelCenter.add(jPanelOpenLas);

		 jPanelCenter.add(jLabelSpace1);         // 空白の行。

		 // 処理の種類のパネル
		 jPanelProcessCheckXyz.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"処理",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		 jPanelCenter.add(jPanelProcessCheckXyz);
		 jPanelProcessCheckXyz.setLayout(new GridLayout(0,1));;
		 // With only one member in its group, clicking this button cannot clear it, so it stays
		 // selected unless restored settings change it.
		 buttonGroupProcess.add(jRadioButtonExchangeCoordinate);
		 jRadioButtonExchangeCoordinate.setText("LASのXY座標を交換する");
		 jRadioButtonExchangeCoordinate.setSelected(true);
		 jPanelProcessCheckXyz.add(jRadioButtonExchangeCoordinate);

		 jPanelSouth.add(jButtonOK, null);                // OKボタンを配置。
		 jPanelSouth.add(jButtonCancel, null);            // キャンセルボタンを配置。

		 jPanelSouth.add(jButtonInitSave, null);
		 jPanelSouth.add(jButtonInitOpen, null);

		 getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);   //LEFT
		 jButtonSaveLas.setText("選択...");
		 jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			 public void actionPerformed(ActionEvent actionEvent) {
				 // Uses the same file or folder choice as the input chooser, so input and output
				 // are chosen in the same mode.
				 DialogSave.selectSaveLas(
						 jRadioButtonFileOrFolderFile.isSelected(),
						 jTextFieldSaveLas,
						 appMediator.getLandFrame());
			 }
		 });
		 jPanelGenerationSoftware.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"Generation Software",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		 jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		 // Zero rows with two columns fixes the column count and lets the rows grow as buttons are
		 // added.
		 gl_jPanelGenerationSoftware.setColumns(2);
		 gl_jPanelGenerationSoftware.setRows(0);
		 jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		 jRadioButtonGenerationSoftwareThis.addActionListener((new ActionListener(){
			   public void actionPerformed(ActionEvent actionEvent)
			   {
				   updateEnabled() ;// 有効状態を表示する。
			   }
		}));  // ラジオボタン用リスナー
		 // This spacer is added here, not beside jLabelSpace1, because add order alone decides its
		 // row, between the process and generation panels.
		 jPanelCenter.add(jLabelSpace2);                                 // 空白の行。
		 buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);		 // ボタンをボタングループに追加。
		 // Keeping the string stored in the source LAS is the default before settings are read.
		 jRadioButtonGenerationSoftwareOpen.setSelected(true);
		 jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		 jRadioButtonGenerationSoftwareOpen.addActionListener((new ActionListener(){
			   public void actionPerformed(ActionEvent actionEvent)
			   {
				   updateEnabled() ;// 有効状態を表示する。
			   }
		}));
		 buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);  // ボタンをボタングループに追加。
		 jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		 // Open is added first, so it sits on the left even though This was set up first.
		 jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null); // 定義の順番と左右の順番が異なることに注意。
		 jPanelCenter.add(jPanelGenerationSoftware);            // 配置
		 jPanelVariableLengthRecords.setBorder(BorderFactory.createTitledBorder(null,"Variable Length Records (VLRs)",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		 jPanelCenter.add(jPanelVariableLengthRecords);
		 jPanelVariableLengthRecords.setLayout(new GridLayout(1,0));;
		 // Copying VLRs is on by default.
		 jCheckBoxVariableLengthRecords.setSelected(true);
		 jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		 jPanelSaveLas.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"LAS(.las)ファイル出力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		 jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		 jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		 jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		 jPanelCenter.add(jPanelSaveLas);

		 getContentPane().add(jPanelSouth, BorderLayout.SOUTH);  // 下に並べる。

		 jButtonHelp.addActionListener(new ActionListener()
		 {
			 public void actionPerformed(ActionEvent e)
			 {
				 // The help topic is keyed by the simple class name, so renaming the class changes
				 // which help is shown.
				 DialogHelp.processHelp(LASExchangeCoordinate0Dialog.class.getSimpleName());
			 }
		 });
		 jPanelSouth.add(jButtonHelp);
	}

	/**
	 * ダイアログの設定値を保存または復元する。
	 * @param isToRead 復元のときtrue、保存のときfalse。
	 * @param file 設定ファイル、nullのときは標準の設定ファイル。
	 */
	void updateIni(boolean isToRead, File file) {
		// A fresh DialogInit is created on every call, keyed by menuName and classNameAction, so
		// each menu keeps its own settings.
		DialogInit dialogInit = new DialogInit(menuName,classNameAction);
		// When restoring, the file is read before any component is touched, and a null file means
		// the default settings file.
		if(isToRead){
			if(file==null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// The same key strings are used for reading and writing, so renaming a key loses the
		// values already saved under the old name.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile",isToRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder",isToRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas",isToRead);
		dialogInit.updateIni(jRadioButtonExchangeCoordinate, "jRadioButtonExchangeCoordinate",isToRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis",isToRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen",isToRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords",isToRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas",isToRead);
		// When saving, the file is written only after every component has been copied into
		// dialogInit.
		if(!isToRead){
			if(file==null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}else{
			// After a restore, the enabled state is refreshed to match the restored selections.
			updateEnabled();
		}
	}

	private void updateEnabled() {

	}

/**
 * ダイアログの初期処理。
 */
void initialize() {
	// Resets isOK so that an OK from an earlier showing is not mistaken for this one.
	updateEnabled();  // 有効状態を表示する。
	isOK = false;                // 未選択に戻す。
	}

	// ここから個々のダイアログの設定項目の受け渡し。

	boolean isOK() {
		return isOK;

	}


	/** FileOrFolderで指定したのがファイルかフォルダかを応答する。
	 */
	boolean isFileOrFolderFile(){
		// False means folder mode, because the two buttons share one group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 入力されたLASファイルを応答する。
	 */
	String getOpenLas(){
		return jTextFieldOpenLas.getText();
	}

  	/** 座標交換を実行するかを応答する。
  	 */
  	boolean isExchangeCoordinate() {
  		return jRadioButtonExchangeCoordinate.isSelected();
  	}

	/** 出力LASのソフトに自分を使うかを応答する。
	 */
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}
	/** 出力LASのソフトに元のLASの文字列を使うかを応答する。
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/** VLRsをコピーするかを応答する。
	 */
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	/** 出力ファイルLASを応答する。
	 */
	String getSaveLas(){
		return jTextFieldSaveLas.getText();
	}

	/////////////   入力有効評価メソッド     ///////////////
	/**
	 * パネルの入力有効性を評価して有効な場合trueを応答する。
	 * @return パネルの入力有効ならtrue。
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so at most one message is shown per OK press,
		// input path first.
		if(!SwingUtil.checkString(
				menuName,
				"LASの入力ファイル、入力フォルダ",             // エラーメッセージ文字列。
				jTextFieldOpenLas
				)){
			return false;
		}
		if(!SwingUtil.checkString(
				menuName,
				"LASの出力ファイル、出力フォルダ",             // エラーメッセージ文字列。
				jTextFieldSaveLas
				)){
			return false;
		}
		return true;
	}

	/**
	 * Centres the dialog on the frame, then clamps it so it stays fully on screen where it fits.
	 * For example, a frame at (100,50) of size 800x600 with a 400x300 dialog gives x = 100 +
	 * (800-400)/2 = 300 and y = 50 + (600-300)/2 = 200. On a 1024x768 screen, an x of 700 would be
	 * clamped to 1024-400 = 624. Negative results become 0.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dimension1 = this.getSize();
		Dimension dimension2 = frame.getSize();
		Dimension dimension3 = this.getToolkit().getScreenSize();
		Point point = frame.getLocation();

		point.translate((dimension2.width - dimension1.width) / 2,
				(dimension2.height - dimension1.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimension3.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimension3.height - this.getSize().height));

		this.setLocation(point.x, point.y);
	}

	/** OKボタン押下の処理。
	 */
	private void processOk(){
		// Invalid input leaves the dialog open with isOK unchanged, so the user can correct the
		// paths.
		if(!checkValid()){
			return;
		}
		// Saving to the default settings file means the next construction with a null file
		// restores these values.
		updateIni(false,null);    // 保存、ダイアログの入力が有効な場合だけここに来る。
		isOK = true;                  // OK選択にする。
		// Disposing ends the modal display and returns control to the code that showed the dialog.
		dispose();                      // ダイアログの後始末をする(システムリソースの解放)。
	}
	/** キャンセルボタンの押下。
	 */
	private void processCancel(){
		// Cancel does not save, so changes made in this session are lost, apart from any saved
		// earlier with the settings button.
		isOK = false ;                 // キャンセル選択にする。
		dispose();
	}

	/** 設定を保存ボタンの押下。
	 */
	private void processInitSave(){
		// A null result is ignored, leaving the components and the files unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if(file!=null){
			updateIni(false,file);
		}
	}

	/** 設定を開くボタンの押下。
	 */
	private void processInitOpen(){
		// Loading replaces the current component values with those from the chosen file and then
		// refreshes the enabled state.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file!=null){
			updateIni(true,file);
		}
	}

}
