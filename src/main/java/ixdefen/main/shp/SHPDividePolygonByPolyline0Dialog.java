/*
 * Modal Swing dialog that gathers the settings for cutting a polygon shapefile with a polyline
 * shapefile: the polygon input path (file or folder mode), the cutting polyline path, an area
 * threshold and the output path. The constructor builds the layout in jbInit, then fills the
 * controls from a settings store through updateIni(true, file). OK validates the paths, writes the
 * current values to the default store, sets isOK and disposes the dialog; the package-private
 * getters expose the entered values. The settings buttons save the values to, or load them from, a
 * file the user picks.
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
import ixdefen.util.StringUtil;

/**
 * SHPポリゴンをSHPポリラインで切断する画面
 */

class SHPDividePolygonByPolyline0Dialog
extends JDialog
{
	private static final long serialVersionUID = 1L;
	private String menuName;				// メニュー名称
	private String classNameAction;			// 動作クラス名称
	private AppMediator appMediator;		// アプリメディエータ
	/**
	 * Only processButtonOK sets this true; cancel and initialize reset it to false, so a caller
	 * can tell after the modal dialog closes whether the values were confirmed.
	 */
	private boolean isOK = false;			// OKボタンを押したかどうか

	private final JTextField	jTextFieldOpenShpPolygon = new JTextField();		// SHP(ポリゴン）入力ファイル
	private final JTextField	jTextFieldSaveShpPolygon = new JTextField();		// SHP(ポリゴン）出力ファイル
	private final JPanel 		jPanelCenter	= new JPanel();
	private final JPanel 		jPanelSouth		= new JPanel();
	private final JButton 		jButtonOK		= new JButton();
	private final JButton 		jButtonCancel	= new JButton();
	private final JPanel       jPanelOpenShpPolygon = new JPanel();
	private final JButton      jButtonOpenShpPolygon = new JButton();
	private final BorderLayout bl_jPanelOpenShpPolygon = new BorderLayout();

	private final BorderLayout bl_jPanelSaveShpPolygon = new BorderLayout();
	private final JButton      jButtonSaveShpPolygon = new JButton();
	private final JPanel       jPanelSaveShpPolygon = new JPanel();
	private final ButtonGroup  buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave     = new JButton();
	private final JButton jButtonInitOpen     = new JButton();
	private final JPanel  jPanelFileOrFolder  = new JPanel();
	/**
	 * Both radio buttons share one ButtonGroup, so exactly one mode is selected; the polygon open
	 * and save choosers read that mode when clicked.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile   = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace０ = new JLabel("");
	
	private final JPanel jPanelOpenShpPolyline = new JPanel();
	private final JTextField jTextFieldOpenShpPolyline = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JButton jButtonOpenShpPolyline = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelArea2DThreshold = new JPanel();
	private final JTextField jTextFieldArea2DThreshold = new JTextField();

	SHPDividePolygonByPolyline0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		// Set before updateIni runs in the constructor, so "1.0" is what shows unless the loaded
		// settings change it.
		jTextFieldArea2DThreshold.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldArea2DThreshold.setText("1.0");
		jTextFieldArea2DThreshold.setColumns(10);

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;					// メニュー名称
		this.classNameAction = classNameAction;		// 動作クラス名称
		this.appMediator = appMediator;				// アプリケーションメディエータ
		// An exception from jbInit is only printed and construction goes on, so the dialog may
		// open partly built; settings are still loaded afterward.
		try {
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		// A null file means the default settings store is read.
		updateIni(true, file);
	}

	/**
	 * 初期処理
	 */
	private void jbInit()
	throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
	
		// Being modal, setVisible blocks the caller until dispose is called by OK or Cancel.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			processButtonInitSave();
    		}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			processButtonInitOpen();
    		}
		});

		// Eight rows in one column, matching the eight components added below in this order: mode,
		// polygon input, spacer, polyline input, spacer, threshold, spacer, output. Adding or
		// removing a row needs this count changed too.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add( jPanelFileOrFolder, null);

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows means rows grow as needed, so the two radio buttons sit side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			updateEnabled();			// 有効/無効の更新
    		}
		});
		// File mode is the default before any saved setting is applied.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			updateEnabled();			// 有効/無効の更新
    		}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);


		jTextFieldOpenShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add( jPanelOpenShpPolygon, null);
		jPanelOpenShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のポリゴンのシェープファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShpPolygon.setLayout(bl_jPanelOpenShpPolygon);
		jButtonOpenShpPolygon.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The file or folder flag is read at click time, so switching mode changes how the
				// next selection is made.
				DialogOpen.selectOpenShp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenShpPolygon,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenShpPolygon.setText("選択...");
		jPanelOpenShpPolygon.add(jTextFieldOpenShpPolygon, BorderLayout.CENTER);
		jPanelOpenShpPolygon.add(jButtonOpenShpPolygon, BorderLayout.EAST);
		jPanelCenter.add( jLabelSpace０, null);

		jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShpPolygon.setText("選択...");
		jButtonSaveShpPolygon.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
    			DialogSave.selectSaveShp(
    					jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveShpPolygon,
						0,
						appMediator.getLandFrame());	// フレーム
    		}
		});

		jPanelOpenShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "切断線のポリラインのシェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShpPolyline);
		jPanelOpenShpPolyline.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpPolyline.add(jTextFieldOpenShpPolyline);
		jButtonOpenShpPolyline.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passes true, the same value the polygon chooser passes in file mode, whatever
				// the radio button state is.
				DialogOpen.selectOpenShp(
						true,
						jTextFieldOpenShpPolyline,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenShpPolyline.setText("選択...");
		jPanelOpenShpPolyline.add(jButtonOpenShpPolyline, BorderLayout.EAST);
		jPanelCenter.add( jLabelSpace1, null);
		
		jPanelArea2DThreshold.setBorder(new TitledBorder(null, "ポリゴンを分割した後の面積の閾値（平方メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelArea2DThreshold);
		// With five columns and one field, the threshold box takes one fifth of the row width.
		jPanelArea2DThreshold.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelArea2DThreshold.add(jTextFieldArea2DThreshold);
		jPanelCenter.add( jLabelSpace2, null);
		jPanelCenter.add( jPanelSaveShpPolygon, null);

		jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "分割されたポリラインのシェープファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpPolygon.setLayout(bl_jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener()
		{
    		public void actionPerformed(ActionEvent e)
    		{
	    		// The help key is the class name as a literal, so renaming the class does not
	    		// change which help is shown.
	    		DialogHelp.processHelp("SHPDividePolygonByPolyline0Dialog");    			// ヘルプ
    		}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期設定ファイルの処理
	 * @param	updateOrSave	true	初期値の更新、false	初期値の保存
	 * @param	file 			初期設定ファイル（nullの場合は、既定のファイル）
	 */
	void updateIni(boolean updateOrSave, File file)
	{
		// A fresh DialogInit is keyed by menu name and action class name, so each menu keeps its
		// own settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading must come before the per-control calls so they can copy loaded values into the
		// controls; for saving, the file is written only after those calls have filled dialogInit.
		if (updateOrSave) {
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(
						file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		// These keys are used for both reading and writing; renaming one stops earlier saved
		// settings from being restored for that control.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", updateOrSave);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", updateOrSave);
		dialogInit.updateIni(jTextFieldOpenShpPolygon,"jTextFieldOpenShpPolygon",  updateOrSave);
		dialogInit.updateIni(jTextFieldOpenShpPolyline,"jTextFieldOpenShpPolyline",  updateOrSave);
		dialogInit.updateIni(jTextFieldArea2DThreshold,"jTextFieldArea2DThreshold",  updateOrSave);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon",  updateOrSave);
		if (! updateOrSave) {
			if (file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(
						file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		else {
			// Runs only after loading, because loaded radio states can change which controls
			// should be enabled.
			updateEnabled();			// 有効/無効の更新
		}
    }
	
	/**
	 * 有効/無効の更新
	 */
	private void updateEnabled()
	{
	}

	/**
	 * イニシャライズ
	 */
	void initialize()
	{
		// Prepares the dialog for reuse by clearing a previous OK result.
		updateEnabled();			// 有効/無効の更新
		isOK = false;
	}

	// ---------------------------------------------
	// 取得
	// ---------------------------------------------
	/**
	 * OKを押したかどうか
	 * @return	true		OKを押した
	 * 			false		OK以外を押した
	 */
	boolean isOK()
	{
		return isOK;
	}

	/**
	 * FileかFolderか
	 * @return	true		ファイル
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * SHP(ポリゴン）入力ファイル
	 * @return					SHP(ポリゴン）入力ファイル
	 */
	String getOpenShpPolygon()
	{
		return jTextFieldOpenShpPolygon.getText();
	}

	/**
	 * SHP（線）入力ファイル
	 * @return					SHP（線）入力ファイル
	 */
	String getFieldName()
	{
		return jTextFieldOpenShpPolyline.getText();
	}

	/**
	 * ポリゴンを分割した後の面積の閾値   
	 * @return					面積の閾値（未入力の場合は0）
	 */
	double getArea2DThreshold()
	{
		String value = jTextFieldArea2DThreshold.getText();
		// Empty text gives 0 rather than a parse, e.g. "" yields 0 and "2.5" is passed to
		// StringUtil.parseDouble.
		if (value == null || value.length() == 0) {
			return 0;
		}
		else {
			return StringUtil.parseDouble(value);
		}
	}

	/**
	 * 出力ファイル(SHP(ポリラインファイル）)
	 * @return 出力ファイル
	 */
	String getSaveShpPolygon()
	{
		return jTextFieldSaveShpPolygon.getText();
	}

	// --------------------------------------------------
	// チェック
	// --------------------------------------------------
	/**
	 * データ内容の妥当性チェック
	 * @return	true  正常	false エラー
	 */
	private boolean checkValid()
	{
		// Both paths must be filled before they are compared, and the first failing check stops
		// the rest.
		if (! SwingUtil.checkString(menuName, "SHPファイル（入力）", jTextFieldOpenShpPolygon)) {
			return false;
		}
		if (! SwingUtil.checkString(menuName, "SHPファイル（出力）", jTextFieldSaveShpPolygon)) {
			return false;
		}
		// Compares ignoring case, in both file mode and folder mode.
		if (jTextFieldOpenShpPolygon.getText().compareToIgnoreCase(jTextFieldSaveShpPolygon.getText()) == 0) {
			appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		return true;
	}

	// --------------------------------------------------
	// 位置・サイズ
	// --------------------------------------------------
	/**
	 * 親フレームの中心に位置付ける
	 * @param frame					設定先のフレーム位置
	 */
	void setLocationToCenter(JFrame frame)
	{
		Dimension dlgSize = this.getSize();			// このダイアログのサイズ
		Dimension frmSize = frame.getSize();		// 親フレームのサイズ
		Dimension screenSize = getToolkit().getScreenSize();	// 画面サイズ

		// Example: a frame at (100, 100) sized 800x600 and a dialog of 400x300 give (100 + 200,
		// 100 + 150) = (300, 250).
		Point pt = frame.getLocation();
		pt.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);

		// Clamps so the dialog stays on screen; if the dialog is wider or taller than the screen,
		// the min turns negative and the max pins it to 0.
		pt.x = Math.max(0, Math.min(pt.x, screenSize.width - this.getSize().width));
		pt.y = Math.max(0, Math.min(pt.y, screenSize.height - this.getSize().height));

		this.setLocation(pt.x, pt.y);
	}

	// ---------------------------------------------------------------------------------
	// イベント処理
	// ---------------------------------------------------------------------------------
	/**
	 * OKボタン押下処理
	 */
	private void processButtonOK()
	{
		if (! checkValid()) {
			return;
		}
		// Settings are written only after validation passes, so invalid entries are never stored;
		// null selects the default store.
		updateIni(false, null);			// 画面の状態を初期設定ファイルに保存
		isOK = true;
		// Dispose ends the modal wait, and the caller then reads isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタン押下処理
	 */
	private void processButtonCancel()
	{
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存(ダイアログ呼出)
	 */
	private void processButtonInitSave()
	{
		// A null file means the chooser was cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		// ファイル指定のダイアログ
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * 設定を開く(ダイアログ呼出)
	 */
	private void processButtonInitOpen()
	{
		// Loading overwrites every control listed in updateIni and then refreshes the enabled
		// state.
		File file = DialogInit.getFileOpen(menuName, this);
		// ファイル指定のダイアログ
		if (file != null) {
			updateIni(true, file);
		}
	}
}
