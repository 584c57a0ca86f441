/*
 * Builds a modal Swing dialog that gathers the settings for extracting road centre lines from SHP
 * data: input SHP path and whether it names a file or a folder, three rules for dropping polylines
 * at the ends of the centre-line network, a listing option, an optional intermediate TIN text path
 * and the output SHP path. The constructor lays out the components in jbInit and then loads stored
 * values through updateIni, which also syncs the enabled state of the length field. OK validates,
 * writes the values back through updateIni, sets isOK and disposes; Cancel only clears isOK and
 * disposes. The package-private getters read the component values directly, and the settings
 * buttons reuse updateIni with a user-chosen file.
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
import ixdefen.util.StringUtil;

/**
 * [ファイル名]SHPRoadCenterLine0Dialog.java<BR>
 * [概要]  SHPの道路中心線の抽出の制約条件のダイアログ<BR>
 */
class SHPRoadCenterLine0Dialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/** アプリ仲介クラス */
	private AppMediator appMediator;

	/**OKボタンが押された場合true */
	private boolean isOK;
	
	// 入力
	private final JTextField jTextFieldOpenShp = new JTextField();

	// 出力
	private final JTextField jTextFieldSaveShp = new JTextField();
	/**
	 * Holds every row of the form in a single column of 11 equal-height cells, as set in jbInit;
	 * adding or removing a row means changing that count too.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonOpenShp = new JButton();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Makes the file and folder radio buttons mutually exclusive, so exactly one mode is reported
	 * by isFileOrFolderFile once one is selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton();
	/**
	 * jLabelSpace0, jLabelSpace1 and jLabelSpace2 each take one grid row and serve only as gaps
	 * between groups of settings.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxListupToConfirm = new JCheckBox("中心線を確認リストに表示する");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelDeleteTerminalFewPointPolyline2 = new JPanel();
	private final JCheckBox jCheckBoxDeleteTerminalFewPointPolyline2 = new JCheckBox("頂点数が２点のポリラインを除く");
	private final JPanel jPanelDeleteTerminalFewPointPolyline3 = new JPanel();
	private final JCheckBox jCheckBoxDeleteTerminalFewPointPolyline3 = new JCheckBox("頂点数が３点のポリラインを除く");
	private final JPanel jPanelDeleteTerminalShortPolyline = new JPanel();
	private final JCheckBox jCheckBoxDeleteTerminalShortPolyline = new JCheckBox("２次元の長さが短いポリラインを除く");
	/**
	 * Threshold length for the short-polyline rule, defaulting to 1.0 in jbInit and read back as a
	 * number by getDeleteTerminalShortPolyline.
	 */
	private final JTextField jTextFieldDeleteTerminalShortPolyline = new JTextField();
	private final JLabel jLabelDeleteTerminalShortPolyline = new JLabel("メートル未満");

	/*******************************************************************************
	 * コンストラクタ<BR>
	 * @param title タイトル 
	 * @param appMediator アプリ仲介
	 ******************************************************************************/	
	SHPRoadCenterLine0Dialog(String title, AppMediator appMediator){
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// Any exception while building the layout is printed and construction still goes on to the
		// settings load below.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after setTitle and jbInit because DialogInit is built from the title and the loaded
		// values are written into the components jbInit has just created, on top of the defaults
		// it set.
		updateIni(true, null);
	}

	/*******************************************************************************
	 * 初期化<BR>
	 ******************************************************************************/
	private void jbInit() throws Exception {
		// The length threshold is right-aligned like a number and starts at 1.0, matching the
		// metre unit shown by the label beside it.
		jTextFieldDeleteTerminalShortPolyline.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDeleteTerminalShortPolyline.setText("1.0");
		jTextFieldDeleteTerminalShortPolyline.setColumns(10);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proocessButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until dispose, after which isOK and
		// the getters can be queried.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read at click time, so the chooser follows
				// whichever radio button is selected when the button is pressed.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		// Eleven rows: mode, input SHP, gap, two-vertex rule, three-vertex rule, short-length
		// rule, gap, listing option, TIN text, gap, output SHP.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		// File mode is the default until stored settings say otherwise.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		// The three end-polyline rule panels share one title, each holding a single rule.
		jPanelDeleteTerminalFewPointPolyline2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "中心線のネットワークの端のポリラインの処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteTerminalFewPointPolyline2);
		jPanelDeleteTerminalFewPointPolyline2.setLayout(new GridLayout(1, 0, 0, 0));
		// Only the two-vertex rule starts checked; the three-vertex and short-length rules start
		// unchecked.
		jCheckBoxDeleteTerminalFewPointPolyline2.setSelected(true);
		jPanelDeleteTerminalFewPointPolyline2.add(jCheckBoxDeleteTerminalFewPointPolyline2);
		jPanelDeleteTerminalFewPointPolyline3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "中心線のネットワークの端のポリラインの処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteTerminalFewPointPolyline3);
		jPanelDeleteTerminalFewPointPolyline3.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelDeleteTerminalFewPointPolyline3.add(jCheckBoxDeleteTerminalFewPointPolyline3);
		jPanelDeleteTerminalShortPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "中心線のネットワークの端のポリラインの処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteTerminalShortPolyline);
		jPanelDeleteTerminalShortPolyline.setLayout(new BorderLayout(0, 0));
		// Toggling this checkbox enables or disables the threshold field and its unit label
		// through updateEnabled.
		jCheckBoxDeleteTerminalShortPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDeleteTerminalShortPolyline.add(jCheckBoxDeleteTerminalShortPolyline, BorderLayout.WEST);
		// Added without a constraint, the field goes to BorderLayout.CENTER and stretches between
		// the checkbox and the unit label.
		jPanelDeleteTerminalShortPolyline.add(jTextFieldDeleteTerminalShortPolyline);
		jPanelDeleteTerminalShortPolyline.add(jLabelDeleteTerminalShortPolyline, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "リストアップ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOption.add(jCheckBoxListupToConfirm);
		jPanelCenter.add(jPanelSaveTinTxt);
		// checkValid does not check this field, so it may be left blank as the panel title allows.
		jPanelSaveTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "中間データのTIN(.txt)(出力)不要な場合は空白", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTinTxt.setLayout(new BorderLayout());
		jTextFieldSaveTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jButtonSaveTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the SHP choosers, this one also follows the current file-or-folder
				// selection.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveShp);
		// Buttons appear left to right as OK, Cancel, Save settings, Open settings, then Help.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed string, which must stay in step with whatever
				// DialogHelp expects for this dialog.
				DialogHelp.processHelp("SHPRoadCenterLine0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	/*******************************************************************************
	 * Iniファイル読み取り・書き込み<BR>
	 * @param read true:読み取り false:書き込み
	 * @param file null:規定ファイル　以外:指定されたファイル
	 ****************************************************************************/
	private void updateIni(boolean read, File file) {
		// The same title-based DialogInit serves both reading and writing in one call, so a read
		// and a later write address the same settings.
		DialogInit init = new DialogInit(getTitle());

		if(read){
			// A null file means the default settings file; otherwise the chosen file's absolute
			// path is used and appMediator's land report is passed along.
			if(file == null){
				init.readFile();
			}else{
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// Each key string links one component to its stored entry; the same list drives reading
		// and writing, so a component added here is both loaded and saved, and changing a key
		// stops it from matching entries saved under the old key.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
		init.updateIni(jCheckBoxDeleteTerminalFewPointPolyline2, "jCheckBoxDeleteTerminalFewPointPolyline2", read);
		init.updateIni(jCheckBoxDeleteTerminalFewPointPolyline3, "jCheckBoxDeleteTerminalFewPointPolyline3", read);
		init.updateIni(jCheckBoxDeleteTerminalShortPolyline, "jCheckBoxDeleteTerminalShortPolyline", read);
		init.updateIni(jTextFieldDeleteTerminalShortPolyline, "jTextFieldDeleteTerminalShortPolyline", read);
		init.updateIni(jCheckBoxListupToConfirm, "jCheckBoxListupToConfirm", read);
		init.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", read);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

		// Writing happens only after every component has been copied into init, so the saved file
		// holds the complete set of values.
		if(read == false){
			if(file == null){
				init.saveFile();
			}else{
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// After a read the checkbox may have changed without firing its listener, so the
			// threshold field's enabled state is synced here.
			updateEnabled();				
		}
	}

	/*******************************************************************************
	 * 有効無効<BR>
	 ******************************************************************************/
	private void updateEnabled(){
		// The threshold field and label are editable only while the short-polyline rule is
		// checked.
		boolean enabled = jCheckBoxDeleteTerminalShortPolyline.isSelected();
		jTextFieldDeleteTerminalShortPolyline.setEnabled(enabled);
		jLabelDeleteTerminalShortPolyline.setEnabled(enabled);
	}

	/*******************************************************************************
	 * 初期化<BR>
	 ******************************************************************************/
	void initialize(){
		// Clears any earlier OK result so a dialog shown again reports only the latest close, and
		// re-syncs the enabled state.
		updateEnabled();
		isOK = false;
	}
	/*******************************************************************************
	 * OKボタンが押されたかどうかの取得<BR>
	 * @return true:OKボタンが押された
	 ******************************************************************************/
	boolean isOK(){
		return isOK;
	}
	/*******************************************************************************
	 * ファイルあるいはフォルダがファイルを指定かどうかを取得する<BR>
	 * @return true:ファイル false:フォルダ
	 ******************************************************************************/
	boolean isFileOrFolderFile(){
		// True means the paths name single files; false means they name folders.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/*******************************************************************************
	 * 入力SHPを取得する<BR>
	 * @return 入力SHP
	 ******************************************************************************/
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	/*******************************************************************************
	 * 中心線のネットワークの端のポリライン処理を行うか否かを取得する<BR>
	 * @return true:行う false:行わない 
	 ******************************************************************************/	
	boolean isDeleteTerminalFewPointPolyline2(){
		return jCheckBoxDeleteTerminalFewPointPolyline2.isSelected();
	}
	/*******************************************************************************
	 * 中心線のネットワークの端のポリライン処理を行うか否かを取得する<BR>
	 * @return true:行う false:行わない 
	 ******************************************************************************/	
	boolean isDeleteTerminalFewPointPolyline3(){
		return jCheckBoxDeleteTerminalFewPointPolyline3.isSelected();
	}
	/*******************************************************************************
	 * 中心線のネットワークの端の長さが短いポリライン処理を行うか否かを取得する<BR>
	 * @return true:行う false:行わない 
	 ******************************************************************************/	
	boolean isDeleteTerminalShortPolyline(){
		return jCheckBoxDeleteTerminalShortPolyline.isSelected();
	}
	/*******************************************************************************
	 * 中心線のネットワークの端の長さが短いポリライン処理の距離を取得する<BR>
	 * @return 距離
	 ******************************************************************************/	
	double getDeleteTerminalShortPolyline(){
		// An empty field yields 0; otherwise the text goes through StringUtil.parseDouble, so
		// "2.5" gives 2.5. The value is returned even when the rule's checkbox is off, so callers
		// must check isDeleteTerminalShortPolyline first.
		String str = jTextFieldDeleteTerminalShortPolyline.getText();
		if(str == null || str.length() == 0) return 0;
		return StringUtil.parseDouble(str);
	}
	/*******************************************************************************
	 * 中心線のネットワーク構成をリストアップ(確認)するか否かを取得する<BR>
	 * @return true:リストアップ(確認)する false:リストアップ(確認)しない 
	 ******************************************************************************/	
	boolean isListupToConfirm(){
		return jCheckBoxListupToConfirm.isSelected();
	}
	/*******************************************************************************
	 * 中間データのTIN(.txt)(出力)を取得する<BR>
	 * @return 中間データのTIN(.txt)(出力)
	 ******************************************************************************/
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}
	/*******************************************************************************
	 * 出力SHPを取得する<BR>
	 * @return 出力SHP
	 ******************************************************************************/
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	/*******************************************************************************
	 * 妥当性チェック<BR>
	 ******************************************************************************/	
	private boolean checkValid(){
		// Checks run in order and stop at the first failure: input SHP, then output SHP, then the
		// two paths against each other.
		if(SwingUtil.checkString(getTitle(), "入力SHP", jTextFieldOpenShp) == false) return false;
		if(SwingUtil.checkString(getTitle(), "出力SHP", jTextFieldSaveShp) == false) return false;
		// Both file mode and folder mode reject matching paths. The comparison ignores case, so
		// "C:\Data" and "c:\data" count as the same.
		if(jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0){
			// On a match the warning is shown and the dialog stays open for correction.
			appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		return true;
	}
	/*******************************************************************************
	 * ダイアログの位置をセンタリング<BR>
	 * @param parentFrame 親フレーム
	 ******************************************************************************/	
	void setLocationToCenter(JFrame parentFrame){
		// ダイアログのサイズ
		Dimension size = getSize();
		// 親フレームのサイズ
		Dimension parentSize = parentFrame.getSize();
		// 画面サイズ
		Dimension screenSize = getToolkit().getScreenSize();
		// 親フレームの位置
		Point location = parentFrame.getLocation();

		// 親フレームの中心にダイアログを移動する
		location.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);

		// ダイアログが画面の外に出ないように補正する
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		// Centres on the parent, then clamps to the screen. Example: parent at (100, 50) sized
		// 800x600 and dialog 400x300 gives (300, 200); on a 1920x1080 screen an x of 1700 clamps
		// to 1520. The dialog must already be sized, because getSize reports 0x0 before packing.
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));

		// ダイアログの位置を設定する
		setLocation(location.x,location.y);
	}
	/*******************************************************************************
	 * OKボタンが押された場合の処理<BR>
	 ******************************************************************************/	
	private void proocessButtonOK(){
		// When validation fails the dialog stays open and isOK keeps its previous value.
		if(checkValid() == false) return;
		// Only the OK path writes the default settings file, so values changed before Cancel are
		// not kept.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the code that showed the dialog.
		dispose();
	}

	/*******************************************************************************
	 * CANCELボタンが押された場合の処理<BR>
	 ******************************************************************************/	
	private void processButtonCancel(){
		// Cancel leaves the default settings file untouched and marks the result as not OK.
		isOK = false;
		dispose();
	}
	/*******************************************************************************
	 * 初期設定を保存ボタンが押された場合の処理<BR>
	 ******************************************************************************/	
	private void processButtonInitSave(){
		// A null file leaves everything unchanged; otherwise the current values are written to the
		// chosen file, not to the default one.
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file != null){
			updateIni(false, file);
		}
	}
	/*******************************************************************************
	 * 初期設定を開くボタンが押された場合の処理<BR>
	 ******************************************************************************/	
	private void processButtonInitOpen(){
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file != null){
			// Loading from a chosen file replaces the component values and re-syncs the enabled
			// state, but the default file is only updated if OK is pressed later.
			updateIni(true, file);
		}
	}
}
