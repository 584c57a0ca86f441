/*
 * Modal dialog that collects four values: the target polygon shapefile (input), the reference
 * polygon shapefile (input), a comma-separated list of reference field names, and the target
 * shapefile (output). The constructor builds the components first and then fills the four text
 * fields from a settings file through DialogInit, keyed by menuName and classNameAction. On OK,
 * the input is validated and the fields are written back to the default settings file. isOK is
 * then set and the dialog disposed, and the caller reads the result through isOK and the getter
 * methods. The save and open settings buttons do the same round trip with a user-chosen file.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class SHPAddField21Dialog extends JDialog 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the DialogInit key, as the title of warning dialogs and when choosing settings
	 * files.
	 */
	private String	menuName;			// メニュー名
	private String	classNameAction;	// 処理クラスの名前
	private AppMediator appMediator;	// アプリコーディネータ
		
	/**
	 * Set true only in processOk, after validation and saving succeed. Closing the window with the
	 * frame button leaves it unchanged.
	 */
	private boolean	isOK;		// ＯＫボタンが選択されたら真
	
	private final JTextField jTextFieldOpenShpTar	= new JTextField();
	private final JTextField jTextFieldOpenShpRef	= new JTextField();
	private final JPanel jPanelSouth		= new JPanel();
	private final JButton jButtonOk			= new JButton();
	private final JButton jButtonCancel		= new JButton();
	private final JPanel jPanelCenter		= new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave	= new JButton();
	private final JButton jButtonInitOpen	= new JButton();
	private final JPanel jPanelOpenShpTar	= new JPanel();
	private final BorderLayout bl_jPanelOpenShpTar = new BorderLayout();
	private final JButton jButtonOpenShpTar	= new JButton();
	private final JButton jButtonOpenShpRef	= new JButton();
	private final BorderLayout bl_jPanelOpenShpRef = new BorderLayout();
	private final JPanel jPanelOpenShpRef	= new JPanel();
	private final JPanel jPanelSaveShpTar	= new JPanel();
	private final JTextField jTextFieldSaveShpTar	= new JTextField();
	private final JLabel jLabelSpace0		= new JLabel("");
	private final JButton jButtonHelp		= new JButton("ヘルプ");
	private final JLabel jLabelSpace1		= new JLabel("");
	private final JPanel jPanelFieldNameOpenRef		= new JPanel();
	private final JTextField jTextFieldFieldNameOpenRef	= new JTextField();

	/**
	 * コンストラクタ
	 * @param appMediator	アプリケーションのメインクラス
	 */
	SHPAddField21Dialog(String menuName, String classNameAction, File ifile, AppMediator appMediator )
	{
		// The title is built from menuName before the field itself is assigned.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If building the components fails, the trace is printed and construction continues, so
		// updateIni still runs on whatever components exist.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit, because reading copies the stored values into the text fields. A
		// null ifile reads the default settings file.
		this.updateIni(true, ifile);	// 初期設定ファイルから読込
	}

	// 画面部品の作成
	private void jbInit() throws Exception
	{
		
		this.getContentPane().setLayout(borderLayout1);
		
		this.jButtonOk.setText("OK");
		this.jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Being modal, showing the dialog blocks the caller until processOk, processCancel or the
		// close button disposes it.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processInitOpen();
			}
		});
		
		jTextFieldOpenShpTar.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のポリゴンのシェープファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShpTar.setLayout(bl_jPanelOpenShpTar);
		
		jButtonOpenShpTar.setText("選択...");
		jButtonOpenShpTar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogOpen.selectOpenShp(false, SHPAddField21Dialog.this.jTextFieldOpenShpTar, 0, appMediator.getLandFrame());
			}
		});
		// Six fixed rows, filled in add order: target input, spacer label, reference input, field
		// names, spacer label, output. GridLayout derives the column count from the row count, so
		// a seventh component would give ceil(7/6) = 2 columns. The row count must change with any
		// added panel.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelCenter.add(jPanelOpenShpTar);
		jPanelOpenShpTar.add(jTextFieldOpenShpTar, BorderLayout.CENTER);
		jPanelOpenShpTar.add(jButtonOpenShpTar, BorderLayout.EAST);
		
		this.jPanelSouth.add(jButtonOk, null);
		this.jPanelSouth.add(jButtonCancel, null);
		this.jPanelSouth.add(jButtonInitSave, null);
		this.jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The help key is the class name as a literal string, so it does not follow a
				// rename of the class.
				DialogHelp.processHelp("SHPAddField21Dialog");
			}
		});
		
		jPanelSouth.add(jButtonHelp);
		
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace0);
		
		jTextFieldOpenShpRef.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenShpRef.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogOpen.selectOpenShp(false, SHPAddField21Dialog.this.jTextFieldOpenShpRef, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenShpRef.setText("選択...");
		jPanelOpenShpRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のポリゴンのシェープファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShpRef.setLayout(bl_jPanelOpenShpRef);
		jPanelOpenShpRef.add(jTextFieldOpenShpRef, BorderLayout.CENTER);
		jPanelOpenShpRef.add(jButtonOpenShpRef, BorderLayout.EAST);
		
		jPanelCenter.add(jPanelOpenShpRef);
		jPanelFieldNameOpenRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のシェープファイルのフィールド名(対象に追加するフィールド名）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameOpenRef);
		jPanelFieldNameOpenRef.setLayout(new GridLayout(0, 1, 0, 0));
		// Default field list, shown until updateIni reads settings that may replace it.
		jTextFieldFieldNameOpenRef.setText("Depth(Max),Depth,Elevation,WaterElev,VelocityMx,VelocityX,VelocityY,VelocityMg");
		jTextFieldFieldNameOpenRef.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameOpenRef.add(jTextFieldFieldNameOpenRef);
		
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveShpTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のポリゴンのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpTar);
		jPanelSaveShpTar.setLayout(new BorderLayout());
		jTextFieldSaveShpTar.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelSaveShpTar.add(jTextFieldSaveShpTar, BorderLayout.CENTER);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpTar, 0, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		jPanelSaveShpTar.add(button, BorderLayout.EAST);
		
	}


	/**
	 * 初期設定ファイルから読込、または保存
	 * @param read	初期設定ファイルから読み込む場合は<tt>true</tt>
	 * @param ifile 初期設定ファイル（nullならば既定のファイル）
	 */
	void updateIni(boolean read, File ifile)
	{
		// A new DialogInit is made on every call, so nothing is held between a read and a later
		// save except the text fields themselves.
		DialogInit	init	= new DialogInit(menuName, classNameAction);
		if(read) {
			if(ifile == null)
				init.readFile();
			else
				init.readFile(ifile.getAbsolutePath(), appMediator.getLandReport());
		}
		// The same four key strings are used to read and to write. Renaming one makes earlier
		// settings files stop filling that field. The read flag selects the direction of the copy.
		init.updateIni(jTextFieldOpenShpTar, "jTextFieldOpenShpTar", read);
		init.updateIni(jTextFieldOpenShpRef, "jTextFieldOpenShpRef", read);
		init.updateIni(jTextFieldFieldNameOpenRef, "jTextFieldFieldNameOpenRef", read);
		init.updateIni(jTextFieldSaveShpTar, "jTextFieldSaveShpTar", read);
		// Saving comes after the four updateIni calls, so the file receives the values just taken
		// from the fields.
		if(!read) {		// 初期設定ファイルに保存
			if(ifile == null)
				init.saveFile();
			else
				init.saveFile(ifile.getAbsolutePath(), appMediator.getLandReport());
		}
		else {
			// 残りの画面部品のenableを更新
			updateEnabled();
		}
	}

	/**
	 * 残りの画面部品のenableを更新
	 */
	private void updateEnabled()
	{

	}



	/**
	 * ダイアログの初期化
	 */
	void initialize()
	{
		// Resets the result so a dialog shown again does not report an earlier OK.
		this.isOK 			= false;
	}

	/**
	 * 入力データのチェック
	 * @return　有効ならば true、無効ならばfalse
	 */
	private boolean checkValid()
	{
		// These casts hold because jbInit gives each of these panels a TitledBorder. The titles
		// serve as field labels in checkString's messages.
		TitledBorder borderOpenTar = (TitledBorder)jPanelOpenShpTar.getBorder();
		TitledBorder borderOpenRef = (TitledBorder)jPanelOpenShpRef.getBorder();
		TitledBorder borderSaveTar = (TitledBorder)jPanelSaveShpTar.getBorder();
		if(!SwingUtil.checkString(menuName, borderOpenTar.getTitle(), jTextFieldOpenShpTar))	return false;	
		if(!SwingUtil.checkString(menuName, borderOpenRef.getTitle(), jTextFieldOpenShpRef))	return false;	
		if(!SwingUtil.checkString(menuName, borderSaveTar.getTitle(), jTextFieldSaveShpTar))	return false;	
		
		String	string0	= jTextFieldOpenShpTar.getText();
		String	string1	= jTextFieldOpenShpRef.getText();
		String	string2	= jTextFieldSaveShpTar.getText();
		
		// 入力ファイルと出力ファイルが同じではいけない
		if(string0.compareToIgnoreCase(string2) == 0) {
			appMediator.showWarningDialog(menuName, "入力ファイルと出力ファイルが同じです");
			return false;
		}
		if(string1.compareToIgnoreCase(string2) == 0) {
			appMediator.showWarningDialog(menuName, "入力ファイルと出力ファイルが同じです");
			return false;
		}
		
		return true;
	}
	
	/**
	 * ＯＫボタンが選択されたかの取得
	 * @return ＯＫボタンが選択されたら true
	 */
	boolean isOK() {
		return this.isOK;
	}
	
	/**
	 * 対象のポリゴン（入力フォルダ）の取得
	 * @return 対象のポリゴン（入力フォルダ）
	 */
	String getOpenShpTar() {
		return jTextFieldOpenShpTar.getText();
	}
	
	/**
	 * 参照のポリゴン（入力フォルダ）の取得
	 * @return 参照のポリゴン（入力フォルダ）
	 */
	String getOpenShpRef() {
		return jTextFieldOpenShpRef.getText();
	}
	
	/**
	 * 参照のシェープファイルのフィールド名の取得
	 * @return フィールド名の配列
	 */
	String[] getFieldNameOpenRef() {
		// Returns null, after logging, when the text is empty, is empty once trailing spaces are
		// removed, or yields no names. Callers must handle null.
		String string0 = jTextFieldFieldNameOpenRef.getText();
		if(string0 == null || string0.length() == 0) {
			ErrorLog.println("SHPAddField21Dialog::getFieldNameOpenRef string0 is null");
			return null;
		}
		String string1 = StringUtil.removeLastSpace(string0);
		if(string1 == null || string1.length() == 0) {
			ErrorLog.println("SHPAddField21Dialog::getFieldNameOpenRef string1 is null");
			return null;
		}
		// Splitting is left to StringUtil.parseCommaToString, so the handling of blanks around
		// commas and empty items is whatever it does.
		String[] string2 = StringUtil.parseCommaToString(string1);
		if(string2 == null || string2.length == 0) {
			ErrorLog.println("SHPAddField21Dialog::getFieldNameOpenRef string2 is null");
			return null;
		}
		return string2;
	}
	
	/**
	 * 対象のポリゴン（出力フォルダ）の取得
	 * @return 対象のポリゴン（出力フォルダ）
	 */
	String getSaveShpTar() {
		return jTextFieldSaveShpTar.getText();
	}
	
	/**
	 * 画面表示位置を設定
	 * @param parentFrame	親のウインドウ
	 */
	void setLocationToCenter(JFrame parentFrame)
	{
		// Uses the dialog's current size, so this should be called after the size is set. Example:
		// parent at (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200).
		// This is then clamped so the dialog's right and bottom edges stay on screen and x and y
		// never go below 0.
		Dimension size = this.getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();
		loc.translate((parentSize.width - size.width)/2, (parentSize.height - size.height)/2);
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		setLocation(loc.x, loc.y);
	}
	
	
	private void processOk()
	{
		
		// Returns with the dialog still open when validation fails, so the user can correct the
		// input.
		if(!checkValid()) {
			return;
		}
		
		// Saves to the default file, so the next construction with a null file reloads the values
		// last confirmed with OK.
		updateIni(false, null);	// 初期設定ファイルに保存
		this.isOK 			= true;
		dispose();
	}
	
	private void processCancel()
	{
		// Cancel saves nothing, so edits made since opening are not kept in the default settings.
		this.isOK 			= false;
		dispose();
	}
	
	/**
	 * 初期設定ファイルに保存
	 */
	private void processInitSave()
	{
		// Nothing is written when no file is returned.
		File ofile = DialogInit.getFileSave(menuName, this);
		if(ofile != null)
			updateIni(false, ofile);
	}
	
	/**
	 * 初期設定ファイルを開く
	 */
	private void processInitOpen()
	{
		// Loading replaces the four field values with those stored in the chosen file.
		File ifile = DialogInit.getFileOpen(menuName, this);
		if(ifile != null)
			updateIni(true, ifile);
	}
	
}
