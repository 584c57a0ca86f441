/*
 * Shows a modal Swing dialog that collects a DXF input folder, a JPG input folder, a fill option
 * and PNG, TIF and JPG output folders for one menu action. The constructor first builds the
 * widgets in jbInit and then fills them from saved settings through updateIni(true, file).
 * updateIni is the single path for both loading and saving, and each widget is kept in a
 * DialogInit under a key equal to its field name. OK checks only the DXF folder, saves to the
 * default settings file, sets isOK to true and closes the dialog, while Cancel clears isOK. After
 * the dialog closes, the caller reads isOK() and the getters.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 入力パラメータダイアログ
 **/
class DXFToImage0Dialog extends JDialog {

	/** 
	 *  ---------- 定数(具象) ----------
	 **/

	private static final long serialVersionUID = 1L;

	/**
	 *  ---------- 変数(具象) ----------
	 **/

	// メニュー
	private String menuName;
	// 動作クラス
	private String classNameAction;
	// 継続可否
	private boolean isOK;
	/**
	 * The listeners use this to get the frame that owns the chooser dialogs, and updateIni uses it
	 * to get the report passed when reading or writing a named settings file.
	 */
	private AppMediator appMediator;

	/**
	 * These five fields hold the folder paths that the getters return and that updateIni stores
	 * under keys matching the field names.
	 */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk  = new JButton();
	private final JButton jButtonCancel  = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonSelectOpenDxf = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectOpenJpg = new JButton();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JButton jButtonSaveTif = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelFill2D = new JPanel();
	private final JCheckBox jCheckBoxFill2D = new JCheckBox("内側を塗りつぶす");
	private final JPanel jPanelSavePng = new JPanel();
	private final JButton jButtonSavePng = new JButton();

	/**
	 *  ---------- コンストラクタ(具象) ----------
	 * @param menuName メニュー名
	 * @param classNameAction 動作クラス
	 * @param appMediator アプリケーション・メディエータ
	 * @param file 設定ファイル(nullの場合は初期設定ファイル)
	 **/
	DXFToImage0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// 一般
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// 初期化
		this.menuName         = menuName;
		// menuName and classNameAction must be set before updateIni runs, because it builds its
		// DialogInit from them.
		this.classNameAction  = classNameAction;
		this.appMediator      = appMediator;
		// GUI初期化
		try {
			// If building the GUI fails, the stack trace is printed and construction still goes on
			// to load the settings.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// データ更新
		updateIni(true, file);
	}

	/**
	 *  ---------- GUI更新 ----------
	 **/
	private void jbInit() throws Exception {
		// 一般
		getContentPane().setLayout( borderLayout1 );
		//OKボタン
		jButtonOk.setText("OK");
		// The button only calls processOk, which leaves the dialog open when validation fails.
		jButtonOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		//CANCELボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// 閉じるボタンの振る舞いを設定
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// モーダルダイアログとする
		setModal(true);

		// JPanelセット(South)
		{
			jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
			// 初期設定保存
			jButtonInitSave.setText("設定を保存");
			jButtonInitSave.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});
			// 初期設定を開く
			jButtonInitOpen.setText("設定を開く");
			jButtonInitOpen.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});
			// DXF入力フォルダ選択ボタン
			jButtonSelectOpenDxf.setText("選択...");
			jButtonSelectOpenDxf.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// appMediator is read when the button is clicked, not when the listener is
					// created.
					DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
				}
			});
			// JPG入力フォルダ選択ボタン
			jButtonSelectOpenJpg.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
				}
			});
			jButtonSelectOpenJpg.setText("選択...");
			
			jPanelSouth.add(jButtonOk, null);
			jPanelSouth.add(jButtonCancel, null);
			jPanelSouth.add( jButtonInitSave, null );
			jPanelSouth.add( jButtonInitOpen, null );
			
			// The string "South" is the same constraint as BorderLayout.SOUTH.
			getContentPane().add( jPanelSouth, "South" );

			jButtonHelp.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// ヘルプ
					DialogHelp.processHelp("DXFToImage0Dialog");
				}
			});
			jPanelSouth.add(jButtonHelp);
			
		}
		// JPanelセット(Center)
		{
			getContentPane().add( jPanelCenter, "Center" );
			
			// There are eight rows for the eight children added below, in order: DXF, JPG input,
			// spacer, fill, spacer, PNG, TIF, JPG output. If a ninth child is added, GridLayout
			// opens a second column instead of a ninth row.
			jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
			{
				// 入力フォルダ
				jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXF入力フォルダ(地図情報レベル2500)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelOpenDxf.setLayout( borderLayout2 );
				jTextFieldOpenDxf.setHorizontalAlignment( JTextField.LEFT );
				jPanelOpenDxf.add( jTextFieldOpenDxf, BorderLayout.CENTER );
				jPanelOpenDxf.add( jButtonSelectOpenDxf, BorderLayout.EAST );
				jPanelCenter.add( jPanelOpenDxf);
			}
			{
				// 入力フォルダ
				jTextFieldOpenJpg.setHorizontalAlignment( JTextField.LEFT );
				jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPG入力フォルダ(地図情報レベル2500)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelOpenJpg.setLayout( borderLayout3 );

				jPanelOpenJpg.add( jTextFieldOpenJpg, BorderLayout.CENTER );
				jPanelOpenJpg.add( jButtonSelectOpenJpg, BorderLayout.EAST );
				jPanelCenter.add( jPanelOpenJpg);
			}
			// The empty label takes a full grid cell, so it acts as a spacer row with the same
			// height as the other rows.
			jPanelCenter.add(jLabelSpace0);
			// 塗りつぶし
			jPanelFill2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "塗りつぶし", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelFill2D);
			jPanelFill2D.setLayout(new GridLayout(1, 0, 0, 0));
			jPanelFill2D.add(jCheckBoxFill2D);
			jPanelCenter.add( jLabelSpace1);
			// 出力フォルダ
			jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "PNG出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelCenter.add(jPanelSavePng);
			jPanelSavePng.setLayout(new BorderLayout());
			jTextFieldSavePng.setHorizontalAlignment( JTextField.LEFT );
			jPanelSavePng.add( jTextFieldSavePng, BorderLayout.CENTER );
			jButtonSavePng.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
				}
			});
			jButtonSavePng.setText("選択...");
			jPanelSavePng.add( jButtonSavePng, BorderLayout.EAST );
			{
				// 出力フォルダ
				jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIF出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanelCenter.add(jPanelSaveTif);
				jPanelSaveTif.setLayout(new BorderLayout());
				jTextFieldSaveTif.setHorizontalAlignment( JTextField.LEFT );
				jPanelSaveTif.add( jTextFieldSaveTif, BorderLayout.CENTER );
				jButtonSaveTif.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
					}
				});
				jButtonSaveTif.setText("選択...");
				jPanelSaveTif.add( jButtonSaveTif, BorderLayout.EAST );
			}
			{
				// 出力フォルダ
				JPanel jPanelSaveJpg = new JPanel();
				jPanelSaveJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPG出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelCenter.add(jPanelSaveJpg);
				jPanelSaveJpg.setLayout(new BorderLayout());
				jTextFieldSaveJpg.setHorizontalAlignment( JTextField.LEFT );
				jPanelSaveJpg.add( jTextFieldSaveJpg, BorderLayout.CENTER );
				JButton jButtonSaveJpg = new JButton();
				jButtonSaveJpg.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
					}
				});
				jButtonSaveJpg.setText("選択...");
				jPanelSaveJpg.add( jButtonSaveJpg, BorderLayout.EAST );
			}
		}
	}

	/**
	 *  ---------- 指定パラメータで設定を読み込み/保存して更新 ----------
	 * @param isLoad true: 読み込み, false: 保存
	 * @param file null: 初期設定ファイルを使う
	 **/
	void updateIni(boolean isLoad, File file) {

	    // 初期設定
		DialogInit init = new DialogInit(menuName, classNameAction);
		
		// 読み込み
		if (isLoad) {
			// A null file means the default settings file tied to menuName and classNameAction is
			// used.
			if (file == null) {
				// 初期設定から読み込み
				init.readFile();
			} else {
				// 指定ファイルから読み込み
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// メニュー固有
		{
		    // Load and save both use these same key strings. If a key is renamed, values saved
		    // earlier under the old name no longer reach that widget.
		    init.updateIni(jTextFieldOpenDxf,  "jTextFieldOpenDxf", isLoad);
		    init.updateIni(jTextFieldOpenJpg,  "jTextFieldOpenJpg", isLoad);
		    init.updateIni(jCheckBoxFill2D,    "jCheckBoxFill2D", isLoad);
		    init.updateIni(jTextFieldSavePng,  "jTextFieldSavePng", isLoad);
		    init.updateIni(jTextFieldSaveTif,  "jTextFieldSaveTif", isLoad);
		    init.updateIni(jTextFieldSaveJpg,  "jTextFieldSaveJpg", isLoad);
		}

		// 保存
		if (!isLoad) {
			// By this point the widget values have been passed to init, so the save writes what is
			// currently on screen.
			if (file == null) {
				// 初期設定へ保存
				init.saveFile();
			} else {
				// 指定ファイルへ保存
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 状態更新
			updateEnabled();
		}
	}
	//状態更新
	private void updateEnabled() {
		// メニュー固有
	}
	// 初期化
	void initialize() {
		// 初期化
		isOK = false;	// 継続不可
	}
	// メニュー固有のチェックOK判断
	private boolean checkValid() {

		// 入力フォルダ
		{
			// Only the DXF folder is required, so the other folders may be empty. If the check
			// returns false, processOk stops and the dialog stays open.
			if (!SwingUtil.checkString(menuName, "DXF入力フォルダ(地図情報レベル2500)", jTextFieldOpenDxf)) return false;
		}
		
		//エラー無し
		return true;
	}
	// OKを押して動作しようとしているかどうか
	boolean isOK() { return isOK; }
	// パラメータを取得
	// 入力フォルダ
	String getOpenDxf() { return jTextFieldOpenDxf.getText(); }	
	// 入力フォルダ
	String getOpenJpg() { return jTextFieldOpenJpg.getText(); }	
	// 塗りつぶし
	boolean isFill2D() { return jCheckBoxFill2D.isSelected(); }	
	// 出力フォルダ
	String getSavePng() { return jTextFieldSavePng.getText(); }	
	// 出力フォルダ
	String getSaveTif() { return jTextFieldSaveTif.getText(); }	
	// 出力フォルダ
	String getSaveJpg() { return jTextFieldSaveJpg.getText(); }	

	// 自分を指定のJFrameの中央に移動
	void setLocationToCenter(JFrame jFrame) {
		// getSize must already reflect the final size, for example after pack or setSize. If the
		// size is 0x0, the dialog's top-left corner lands at the frame's center.
		Dimension dlgSize    = getSize();
		Dimension frameSize  = jFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point loc = jFrame.getLocation();
		// For example, a frame at (100,50) of size 800x600 with a 400x300 dialog gives an offset
		// of (200,150), so loc becomes (300,200).
		loc.translate((frameSize.width - dlgSize.width) / 2, (frameSize.height - dlgSize.height) / 2);
		// Each coordinate is clamped so the dialog stays on the screen. On a 1920-wide screen, x
		// must fall between 0 and 1520, so an x of 1900 becomes 1520 and a negative x becomes 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * GUI動作
	 **/
	
	// OKボタン
	private void processOk(){
		// If validation fails, the method returns without saving or closing, and isOK keeps its
		// earlier value.
		if (!checkValid()) return;
		// 設定を保存
		updateIni(false, null);
		// 継続可能
		isOK = true;
		// ダイアログを閉じる
		dispose();
	}
	
	// Cancelボタン
	private void processCancel(){
		// 継続不可
		isOK = false;
		// ダイアログを閉じる
		dispose();
	}
	
	//初期保存
	private void processInitSave() {
		// If no file is returned, nothing is written. Otherwise, the current widget values go to
		// the chosen file instead of the default one.
		File file = DialogInit.getFileSave(menuName, this);
		if (file == null) return;
		// 設定を保存
		updateIni(false, file);
	}
	
	//初期を開く
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) return;
		// Loading overwrites all six widget values with those from the chosen file.
		updateIni(true, file);
	}
}
