/*
 * Modal Swing dialog that collects one JPEG input path and up to three optional outputs: a CSV
 * file, a polyline KML folder and a point KML folder, each switched on or off by its own checkbox.
 * The constructor first builds the layout in jbInit, then fills the fields from the default INI
 * file or a given one through updateIni. OK validates the input, saves the current values to the
 * default INI, sets isOK and disposes the dialog, while Cancel only clears isOK and disposes. The
 * caller then reads isOK and the getters, and may call initialize to reset the flag before showing
 * the dialog again.
 */
package ixdefen.main.jpg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * バッチ 前処理[EXIFの情報を参照] ダイアログクラス。
 */
class JPGExifListupInformation0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;

	/**
	 * Set to true only by processButtonOK, after validation and the INI save have run; cleared by
	 * Cancel and by initialize.
	 */
	private boolean isOK;

	/**
	 * アプリケーションメディエータ。
	 */
	private AppMediator appMediator = null;

	private JTextField jTextFieldOpenJpg = new JTextField();

	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOpenJpg = new JButton();
	private JPanel jPanelOpenJpg = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private BorderLayout bl_jPanelOpenJpg = new BorderLayout();
	private JButton jButtonHelp = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSaveCsv = new JPanel();
	private JTextField jTextFieldSaveCsv = new JTextField();
	private JButton jButtonSaveCsv = new JButton();
	private JLabel jLabelSpace0 = new JLabel("");

	/**
	 * While unchecked, getSaveCsv returns null and updateEnabled disables the matching text field
	 * and select button; the two KML checkboxes below work the same way for their rows.
	 */
	private JCheckBox jCheckBoxSaveCsv = new JCheckBox("");
	private JPanel jPanelSaveKml = new JPanel();
	private JTextField jTextFieldSaveKml = new JTextField();
	private JButton jButtonSaveKml = new JButton();
	private JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	
	private JPanel jPanelSaveKmlPoint = new JPanel();
	private JTextField jTextFieldSaveKmlPoint = new JTextField();
	private JButton jButtonSaveKmlPoint = new JButton();
	private JCheckBox jCheckBoxSaveKmlPoint = new JCheckBox("");

	/**
	 * コンストラクタ。
	 * @param menuName メニュー名
	 * @param classNameAction アクションクラス名
	 * @param inputFilePath ダイアログ初期値INIファイルパス
	 * @param appMediator アプリケーションメディエータ
	 */
	JPGExifListupInformation0Dialog(String menuName, String classNameAction, File inputFilePath, AppMediator appMediator)
	{
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any layout exception is printed and swallowed, so construction still continues into
		// updateIni.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Must run after jbInit because it writes into the components and calls updateEnabled; a
		// null path reads the default INI file.
		updateIni(true, inputFilePath);
	}

	/**
	 * 画面のレイアウトを実行します。
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		// Five rows with a column count of 0, filled in add order: JPEG input, spacer label, CSV,
		// polyline KML, point KML.
		jPanelCenter.setLayout(new GridLayout(5, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Modal, so setVisible blocks the caller until dispose runs in OK or Cancel, after which
		// isOK and the getters hold the result.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenJpg.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenJpg.setText("選択...");
		jPanelCenter.add(jPanelOpenJpg);
		jPanelOpenJpg.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "JPEGファイル（入力フォルダ） EXIFの情報を参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		
		jButtonHelp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogHelp.processHelp("JPGExifListupInformation0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		// The empty label only occupies the second grid row as spacing.
		jPanelCenter.add(jLabelSpace0);
		
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "EXIFの情報のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		
		jCheckBoxSaveCsv.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// Default selected state; the INI load in the constructor may overwrite it afterwards.
		jCheckBoxSaveCsv.setSelected(true);
		jPanelSaveCsv.add(jCheckBoxSaveCsv, BorderLayout.WEST);
		
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "ポリラインのKML（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		
		jCheckBoxSaveKml.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jCheckBoxSaveKml.setSelected(true);
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		
		jPanelSaveKmlPoint.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "ポイントのKML（出力フォルダ） 撮影位置と撮影方向", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlPoint);
		jPanelSaveKmlPoint.setLayout(new BorderLayout());
		jTextFieldSaveKmlPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
		jButtonSaveKmlPoint.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPoint, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlPoint.setText("選択...");
		jPanelSaveKmlPoint.add(jButtonSaveKmlPoint, BorderLayout.EAST);
		
		jCheckBoxSaveKmlPoint.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jCheckBoxSaveKmlPoint.setSelected(true);
		jPanelSaveKmlPoint.add(jCheckBoxSaveKmlPoint, BorderLayout.WEST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	}

	/**
	 * DialogInitのクラスを使用し、画面の項目を初期化または保存します。
	 * @param isDialogOpen trueなら読み込み、falseなら保存
	 * @param inputFilePath ダイアログ初期値INIファイルパス。nullの場合は既定のファイルを使用する。
	 */
	void updateIni(boolean isDialogOpen, File inputFilePath)
	{
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// ダイアログ初期値INIファイルから項目を初期化
		if(isDialogOpen)
		{
			if(inputFilePath == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(inputFilePath.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same component/key pairs are used for both reading and writing, so renaming a key
		// stops existing INI files from restoring that field.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isDialogOpen);
		dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", isDialogOpen);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isDialogOpen);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isDialogOpen);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isDialogOpen);
		dialogInit.updateIni(jCheckBoxSaveKmlPoint, "jCheckBoxSaveKmlPoint", isDialogOpen);
		dialogInit.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", isDialogOpen);
		
		// After a read, updateEnabled must be called explicitly because setting a checkbox
		// programmatically does not fire the ActionEvent that normally triggers it.
		if(!isDialogOpen){
			// ダイアログ初期値INIファイルに項目を保存
			if(inputFilePath == null){
				dialogInit.saveFile();
			} else{
				dialogInit.saveFile(inputFilePath.getAbsolutePath(), appMediator.getLandReport());
			}
		} else{
			this.updateEnabled();
		}
	}

	/**
	 * チェックボックスよりテキストフィールドの有効無効を切り替えます。
	 */
	private void updateEnabled()
	{
		// Each checkbox controls only its own row's text field and select button; the JPEG input
		// row is never disabled.
		boolean isSelectCsv = jCheckBoxSaveCsv.isSelected();
		jTextFieldSaveCsv.setEnabled(isSelectCsv);
		jButtonSaveCsv.setEnabled(isSelectCsv);
		boolean isSelectKml = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(isSelectKml);
		jButtonSaveKml.setEnabled(isSelectKml);
		boolean isSelectKmlPoint = jCheckBoxSaveKmlPoint.isSelected();
		jTextFieldSaveKmlPoint.setEnabled(isSelectKmlPoint);
		jButtonSaveKmlPoint.setEnabled(isSelectKmlPoint);
	}

	/**
	 * OKボタンを押下したか否かを初期化します。
	 */
	void initialize()
	{
		this.isOK = false;
	}

	/**
	 * OKボタンを押下したか否かを取得します。
	 * @return OKボタンを押下したか否か
	 */
	boolean isOK()
	{
		return this.isOK;
	}

	/**
	 * JPEGファイル（バッチ）の入力ファイルを取得します。
	 * @return JPEGファイル（バッチ）の入力ファイル
	 */
	String getOpenJpg()
	{
		return this.jTextFieldOpenJpg.getText();
	}

	/**
	 * CSV（出力ファイル）の出力ファイルを取得します。
	 * @return CSV（出力ファイル）の出力ファイル
	 */
	String getSaveCsv()
	{
		// Null means the CSV output is switched off; when checked, the text is returned as is and
		// may be empty, so callers must handle both cases.
		if(jCheckBoxSaveCsv.isSelected()){
			return this.jTextFieldSaveCsv.getText();
		}
		return null;
	}

	/**
	 * KML（出力フォルダ）の出力ファイルを取得します。
	 * @return KML（出力フォルダ）の出力ファイル
	 */
	String getSaveKml()
	{
		if(jCheckBoxSaveKml.isSelected()){
			return this.jTextFieldSaveKml.getText();
		}
		return null;
	}

	/**
	 * KML点用（出力フォルダ）の出力ファイルを取得します。
	 * @return KML点用（出力フォルダ）の出力ファイル
	 */
	String getSaveKmlPoint()
	{
		if(jCheckBoxSaveKmlPoint.isSelected()){
			return this.jTextFieldSaveKmlPoint.getText();
		}
		return null;
	}

	/**
	 * 入力チェックを実施します。
	 * @return 入力が正しいか否か
	 */
	private boolean checkValid()
	{
		// Only the JPEG input field is validated; when the check fails OK returns early and the
		// dialog stays open.
		if(!SwingUtil.checkString(this.menuName, "入力ファイルまたはフォルダ", this.jTextFieldOpenJpg))
		{
			return false;
		}
		return true;
	}

	/**
	 * このダイアログを引数のフレームの中心に配置します。
	 * @param dialog 基準のフレーム
	 */
	void setLocationToCenter(JFrame dialog)
	{
		// Centers on the frame and clamps to the screen, so it needs the dialog's final size from
		// pack or setSize first. Example: frame at (100,100) sized 800x600 and dialog 400x300
		// gives a shift of (200,150), so (300,250); with a 1024-wide screen an x of 700 would be
		// clamped to 1024-400=624.
		Dimension dia = this.getSize();
		Dimension fra = dialog.getSize();
		Dimension dis = this.getToolkit().getScreenSize();
		Point loc = dialog.getLocation();
		loc.translate((fra.width - dia.width)/2, (fra.height - dia.height)/2);
		loc.x = Math.max(0, (Math.min(loc.x, dis.width - this.getSize().width)));
		loc.y = Math.max(0, (Math.min(loc.y, dis.height - this.getSize().height)));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタン処理です。
	 */
	private void processButtonOK()
	{
		// Validation runs first so that an invalid input leaves both the saved INI values and isOK
		// unchanged.
		if(!checkValid())
		{
			return;
		}
		// Writes to the default INI file before setting isOK, so the next opening of this menu
		// starts from these values.
		updateIni(false, null);
		this.isOK = true;
		// Disposing releases the modal wait in the caller, which then reads isOK.
		dispose();
	}

	/**
	 * キャンセルボタン処理です。
	 */
	private void processButtonCancel()
	{
		// Cancel writes nothing, so edits made in this session are not kept in the INI file.
		this.isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」ボタン処理です。
	 */
	private void processButtonInitSave()
	{
		// A null file means the save chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(this.menuName, this);
		if(file != null)
		{
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタン処理です。
	 */
	private void processButtonInitOpen()
	{
		// Loading a chosen file replaces all seven saved values and refreshes the enabled states
		// through updateIni.
		File file = DialogInit.getFileOpen(this.menuName, this);
		if(file != null)
		{
			updateIni(true, file);
		}
	}

}
