/*
 * Modal Swing dialog that gathers settings for a CityGML-to-Wavefront .obj conversion: the input
 * file or folder, the plane rectangular coordinate system number, whether roads (tran) and land
 * use (luse) are split into their own groups, three group colours, and an output folder plus a
 * whole-output file. The constructor builds the widgets, fills the coordinate combo, then loads
 * saved values through updateIni(true, ...). updateIni is the one place that binds each control to
 * a settings key named after its field, and it serves both loading and saving. OK validates the
 * input, saves the settings to the default ini, sets isOK and disposes the dialog. The caller then
 * reads the results through the getters, while Cancel only clears isOK.
 */
package ixdefen.main.gml.city;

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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「バッチ処理(複数メニュー指定)」に対応
 */

class CityGmlToObjDem0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Used in the title, as a DialogInit key together with classNameAction, for the ini file
	 * choosers and as the label in validation messages.
	 */
	private String menuName;
	private String classNameAction;
	
	/**
	 * Set to true only by processButtonOk, after validation and saving, and set to false by Cancel
	 * and initialize(). The caller reads it after the modal dialog returns.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	
  /**
   * Holds no items until the constructor calls SwingUtil.initializeComboBoxCoordSystemNumber, and
   * getCoordSystemNumber turns its index into a number starting at 1.
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JTextField jTextFieldSaveObj = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveObj = new JPanel();
  private final BorderLayout bl_jPanelSaveObj = new BorderLayout();
  private final JButton jButtonSaveObj = new JButton();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JTextField jTextFieldOpenGml = new JTextField();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final JButton jButtonHelp = new JButton();
  private final ButtonGroup buttonGroupTarget = new ButtonGroup();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelSaveObjWhole = new JPanel();

	private final JTextField jTextFieldSaveObjWhole = new JTextField();
  private final JButton jButtonSaveObjWhole = new JButton();
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelSepareteTran = new JPanel();
  private final JCheckBox jCheckBoxSepareteTran = new JCheckBox("道路（tran)を分離する");
  private final JPanel jPanelSepareteLuse = new JPanel();
  private final JCheckBox jCheckBoxSepareteLuse = new JCheckBox("土地利用（luse)を分離する");
  private final JPanel jPanelSaveColor = new JPanel();
  private final JTextField jTextFieldColorTran = new JTextField();
  private final JTextField jTextFieldColorLuse = new JTextField();
  private final JTextField jTextFieldColorDem = new JTextField();
  private final JButton jButtonColorTran = new JButton();
  private final JLabel jLabelColorSpace0 = new JLabel("");
  private final JButton jButtonColorLuse = new JButton();
  private final JLabel jLabelColorSpace1 = new JLabel("");
  private final JButton jButtonColorDem = new JButton();

	
	/**
	 * Order matters: the widgets are built first, then the combo is filled, so that it already
	 * holds its items when updateIni applies the saved selection.
	 */
	CityGmlToObjDem0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		super();
	  this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// 平面直角座標系番号のコンボボックス初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// A null fileIni loads the default settings through readFile(), and a non-null one loads
		// that file with reporting to the LandReport.
		updateIni(true, fileIni);
	}
	
	/**
	 * 画面部品の初期化
	 */
	private void jbInit() throws Exception {
		
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonOk();
			}
		});
		
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonCancel();
			}
		});
		
		
		// Being modal, setVisible(true) blocks the caller until dispose(), which is why isOK and
		// the getters can be read right after it returns.
		this.setModal(true);
		
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				processButtonInitOpen();
			}
		});
		
		//ボタンを南パネルに追加
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		//ラジオボタン
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		//ファイル指定あるいはフォルダ指定：ファイルを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default here, but the saved radio state from updateIni can override it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		//ファイル指定あるいはフォルダ指定：フォルダを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		//ファイル選択パネル
		JPanel jPanelOpenGml = new JPanel();
		jPanelCenter.add(jPanelOpenGml);
		jPanelOpenGml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenGml.setLayout(new BorderLayout(0, 0));
		//入力GMLのパス
		jTextFieldOpenGml.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenGml.add(jTextFieldOpenGml);
		//選択ボタン
		JButton jButtonOpenGml = new JButton();
		jButtonOpenGml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching between file and folder mode
				// changes the kind of chooser that opens.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jButtonOpenGml.setText("選択...");
		jPanelOpenGml.add(jButtonOpenGml, BorderLayout.EAST);
		
		// 平面直角座標系番号
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
		jPanelCenter.add(jLabelSpace0);
		
		// 道路をグループごと分ける
		jPanelSepareteTran.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グループ分け（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSepareteTran);
		jPanelSepareteTran.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelSepareteTran.add(jCheckBoxSepareteTran);
		
		// 土地利用をグループごと分ける
		jPanelSepareteLuse.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グループ分け（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSepareteLuse);
		jPanelSepareteLuse.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelSepareteLuse.add(jCheckBoxSepareteLuse);
		

		jPanelCenter.add(jLabelSpace1);

		// 各グループ保存色
		jPanelSaveColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "道路、土地利用、起伏の色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveColor);
		// Eight columns hold one row: the tran field and button, a spacer, the luse field and
		// button, a spacer, and the dem field and button.
		jPanelSaveColor.setLayout(new GridLayout(0, 8, 0, 0));
		jTextFieldColorTran.setForeground(Color.BLACK);
		jTextFieldColorTran.setText("道路");
		jTextFieldColorTran.setHorizontalAlignment(JTextField.CENTER);
		// The field is only a colour swatch: its background is the colour value that getColorTran
		// returns and that updateIniBackgroundColor persists, so it is made read-only.
		jTextFieldColorTran.setEditable(false);
		jTextFieldColorTran.setColumns(10);
		jTextFieldColorTran.setBackground(Color.ORANGE);
		
		jPanelSaveColor.add(jTextFieldColorTran);
		jButtonColorTran.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = jTextFieldColorTran.getBackground();
				Color selectColor =JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);
				// JColorChooser returns null when the user cancels, and the previous colour is
				// then kept.
				if (selectColor!=null){
					jTextFieldColorTran.setBackground(selectColor);
				}
			}
		});
		jButtonColorTran.setText("選択...");
		jPanelSaveColor.add(jButtonColorTran);
		jPanelSaveColor.add(jLabelColorSpace0);
		jTextFieldColorLuse.setText("土地利用");
		jTextFieldColorLuse.setHorizontalAlignment(JTextField.CENTER);
		jTextFieldColorLuse.setEditable(false);
		jTextFieldColorLuse.setColumns(10);
		jTextFieldColorLuse.setBackground(Color.YELLOW);
		

		jPanelSaveColor.add(jTextFieldColorLuse);
		jButtonColorLuse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = jTextFieldColorLuse.getBackground();
				Color selectColor =JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);
				if (selectColor!=null){
					jTextFieldColorLuse.setBackground(selectColor);
				}
			}
		});
		jButtonColorLuse.setText("選択...");
		jPanelSaveColor.add(jButtonColorLuse);
		jPanelSaveColor.add(jLabelColorSpace1);
		jTextFieldColorDem.setText("起伏");
		jTextFieldColorDem.setHorizontalAlignment(JTextField.CENTER);
		jTextFieldColorDem.setEditable(false);
		jTextFieldColorDem.setColumns(10);
		jTextFieldColorDem.setBackground(Color.LIGHT_GRAY);
		
		
		jPanelSaveColor.add(jTextFieldColorDem);
		jButtonColorDem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = jTextFieldColorDem.getBackground();
				Color selectColor =JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);
				if (selectColor!=null){
					jTextFieldColorDem.setBackground(selectColor);
				}
			}
		});
		jButtonColorDem.setText("選択...");
		jPanelSaveColor.add(jButtonColorDem);


		//出力ファイル選択エリア
		jPanelCenter.add(jPanelSaveObj);
		//WaveFront用objファイル
		jPanelSaveObj.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WaveFrontの.objファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveObj.setLayout(bl_jPanelSaveObj);
		//出力ファイルのパス
		jTextFieldSaveObj.setHorizontalAlignment(JTextField.LEFT);
		//選択ボタン
		jButtonSaveObj.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The first argument is false here and true for the whole-output selector,
				// matching the panel titles of output folder and output file.
				DialogSave.selectSaveObj(false, jTextFieldSaveObj, appMediator.getLandFrame());
			}
		});
		jButtonSaveObj.setText("選択...");
		
		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);
		
    // The south panel holds OK, Cancel, save settings and open settings, and Help is appended to
    // it below.
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    //ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The help topic is selected by this class-name string.
				DialogHelp.processHelp("CityGmlToObjDem0Dialog");
			}
		});
		
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		
    //全体の出力ファイル選択エリア
    jPanelSaveObjWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WaveFrontの.objファイル（出力ファイル）全体", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveObjWhole);
		jPanelSaveObjWhole.setLayout(new BorderLayout());
		//出力ファイルのパス
		jTextFieldSaveObjWhole.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveObjWhole.add(jTextFieldSaveObjWhole, BorderLayout.CENTER);
		//選択ボタン
		jButtonSaveObjWhole.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveObj(true, jTextFieldSaveObjWhole, appMediator.getLandFrame());
			}
		});
		jButtonSaveObjWhole.setText("選択...");
		
		jPanelSaveObjWhole.add(jButtonSaveObjWhole, BorderLayout.EAST);
    
	}
	
	/**
	 * iniを読込・保存
	 */
	void updateIni(boolean read, File file){
		// A fresh DialogInit is made on each call, keyed by menuName and classNameAction, so
		// loading and saving hit the same settings section.
		DialogInit dialogInit = new DialogInit(menuName,classNameAction);
		if (read){
			if (file==null){
				dialogInit.readFile();
			}else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// When reading, each call copies a stored value into its control, and when writing it
		// copies the control into dialogInit. The same list serves both directions, so a new
		// control needs one line here to be both loaded and saved.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
		// Unlike the other calls, the combo overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jCheckBoxSepareteTran, "jCheckBoxSepareteTran", read);
		dialogInit.updateIni(jCheckBoxSepareteLuse, "jCheckBoxSepareteLuse", read);
		dialogInit.updateIniBackgroundColor(jTextFieldColorTran, "jTextFieldColorTran", read);
		dialogInit.updateIniBackgroundColor(jTextFieldColorLuse, "jTextFieldColorLuse", read);
		dialogInit.updateIniBackgroundColor(jTextFieldColorDem, "jTextFieldColorDem", read);
		
		dialogInit.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", read);
		dialogInit.updateIni(jTextFieldSaveObjWhole, "jTextFieldSaveObjWhole", read);

		// Files are written only in save mode, and a null file goes to the default location
		// through saveFile().
		if (!read){
			if (file==null){
				dialogInit.saveFile();
			}else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else {
			// After loading, enabled states are refreshed, though updateEnabled currently has no
			// targets.
			updateEnabled();
		}
	}
	
	void processReport(LandReport landReport) {
			// Each line reports the checkbox label and its state at level 3, for example
			// "道路（tran)を分離する = true", and colours and paths are not reported here.
			final int LEVEL_INFO = 3;
			landReport.report(LEVEL_INFO, jCheckBoxSepareteTran.getText() +  " = " + jCheckBoxSepareteTran.isSelected());
			landReport.report(LEVEL_INFO, jCheckBoxSepareteLuse.getText() +  " = " + jCheckBoxSepareteLuse.isSelected());
		
	}
	
	/**
	 * 入力エリアの有効／無効を更新（現在は対象なし）
	 */
	private void updateEnabled(){
	}
	
	/**
	 * キャンセルボタンが押されたときなどの初期化
	 */
	void initialize(){
		// Resets the result so that a dialog shown again does not report an earlier OK.
		this.isOK = false;
	}
	
  
	/** OKボタンで閉じられたかを返す
	 *  @return true = OKボタンで閉じられた
	 */
	boolean isOK(){
		return isOK;
	}
	
	/**
	 * ファイルあるいはフォルダ指定のステータスを返す。
	 * @return true=ファイル指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenGml(){
		return jTextFieldOpenGml.getText();
	}
	
	int getCoordSystemNumber(){
		// Index 0 gives system 1 and index 8 gives system 9, and with nothing selected the index
		// is -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
	}
	
	boolean isSepareteTran(){
		return jCheckBoxSepareteTran.isSelected();
	}
	

	boolean isSepareteLuse(){
		return jCheckBoxSepareteLuse.isSelected();
	}
	
	Color getColorTran(){
		return jTextFieldColorTran.getBackground();
	}
	Color getColorLuse(){
		return jTextFieldColorLuse.getBackground();
	}
	Color getColorDem(){
		return jTextFieldColorDem.getBackground();
	}

	
	String getSaveObjEach(){
		// Path from the per-output folder field, which is separate from the whole-output file
		// returned by getSaveObjWhole.
		return jTextFieldSaveObj.getText();
	}
	
	String getSaveObjWhole(){
		return jTextFieldSaveObjWhole.getText();
	}

	
	/**
	 * 妥当性をチェック
	 */
	private boolean checkValid() {
		
		// Only the input GML field is checked, and on failure processButtonOk returns early,
		// leaving the dialog open and the settings unsaved.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)){
			return false;
		}

		return true;
		
	}
	
	/**
	 * 中央表示
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {
    // The dialog size must already be set, because it is used here. For example, a frame at
    // (100,50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300,200).
    Dimension dialogSize = this.getSize();
        Dimension frameSize = frame.getSize();
        
        Dimension screenSize
                = this.getToolkit().getScreenSize();
        
        Point dp = frame.getLocation();
        
        dp.translate( (frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        //画面サイズを超えないように調整
        dp.x = Math.max(0, Math.min(dp.x, screenSize.width - this.getSize().width));
        dp.y = Math.max(0, Math.min(dp.y, screenSize.height- this.getSize().height));
        
        this.setLocation(dp.x,dp.y);
	}

	/**
	 * OKボタン
	 */
	private void processButtonOk(){
		if (!checkValid()){
			return;
		}
		// The settings are saved to the default ini before isOK is set, so the next opening starts
		// from the values of this accepted run.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait and returns control to the caller that showed the dialog.
		this.dispose();
	}
	
	
	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel(){
		// Cancel does not save, so changes made in this session are not written to the default
		// ini.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * iniファイルを保存
	 */
	private void processButtonInitSave(){
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the user cancelled the chooser, and nothing is written.
		if (file!=null){
			updateIni(false, file);
		}
	}
	
	/**
	 * iniファイルを選択
	 */
	private void processButtonInitOpen(){
		File file = DialogInit.getFileOpen(menuName, this);
		if (file!=null){
			// Loading replaces every bound control's value with the file's contents and then
			// refreshes enabled states.
			updateIni(true, file);
		}
	}
	

	
}
