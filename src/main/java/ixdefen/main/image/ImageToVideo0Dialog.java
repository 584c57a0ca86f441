/*
 * Modal Swing dialog that collects the settings for the image-to-video action: input folder and
 * extension, output path and extension, and frame size. The no-argument constructor only builds
 * the layout. The four-argument constructor adds the title, menu name, action class name and
 * mediator, then loads the controls from an ini file. updateIni is the single place that maps
 * controls to ini keys; it loads at construction and on "open settings", and saves on OK and on
 * "save settings". The action calls initialize before each showing, reads isOK after setVisible
 * returns, and then reads the getters.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * dispose only hides the window, and the action reuses this instance, so every control keeps its
 * state from one showing to the next.
 */
public class ImageToVideo0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;	// warning対処
	
	/** メニュー名称 */
	private String menuName;
	
	/** アクションのクラス名称 */
	private String classNameAction;
	
	/** Mediatorパターン */
	private AppMediator appMediator;
	
	/** O.K.で戻ったか？ true = O.K.で戻る false= キャンセルで戻る */
	private boolean isOK;
	
	/** テキストフィールド：開く画像ファイルパス */
	private final JTextField jTextFieldOpenImage = new JTextField();

	/** テキストフィールド：保存動画ファイルパス */
	private final JTextField jTextFieldSaveVideo = new JTextField();
	
	/** 保存拡張子ラジオボタングループ */
	private final ButtonGroup buttonGroupFileExtensionSave = new ButtonGroup();
	
	/** 拡張子ラジオボタン：Jpg open */
	private final JRadioButton jRadioButtonExtensionOpenJpg = new JRadioButton("jpg");

	/** 拡張子ラジオボタン：Png open */
	private final JRadioButton jRadioButtonExtensionOpenPng = new JRadioButton("png");

	/** 拡張子ラジオボタン：Tif open */
	private final JRadioButton jRadioButtonExtensionOpenTif = new JRadioButton("tif");

	/**
	 * This group makes the three input-extension buttons mutually exclusive; because tif starts
	 * selected, one of them is normally selected.
	 */
	private final ButtonGroup buttonGroupFileExtensionOpen = new ButtonGroup();
	/**
	 * This is the only output choice offered; the recorder takes its format from the output file
	 * name's extension, not from this button.
	 */
	private final JRadioButton jRadioButtonExtensionSaveMpg = new JRadioButton("mpg");
	
	/** 動画サイズラジオボタングループ(内部用) */
	private final ButtonGroup buttonGroupVideoSize = new ButtonGroup();
	
	/** 動画サイズラジオボタン：SD画質 */
	private final JRadioButton jRadioButtonVideoSize0720x0480 = new JRadioButton("720 x 480 SD画質");
	
	/** 動画サイズラジオボタン：Full-HD */
	private final JRadioButton jRadioButtonVideoSize1920x1080 = new JRadioButton("1920 x 1080 Full-HD\t");
	
	/** 動画サイズラジオボタン：最初の画像と同じ */
	private final JRadioButton jRadioButtonVideoSizeSameToImage = new JRadioButton("変換元の画像と同じサイズ");

	/**
	 * ダイアログコンストラクタ
	 */
	public ImageToVideo0Dialog()
	{
		// 親のコンストラクタは呼び出し済み
		
		JPanel jPanelX = new JPanel();
		// jPanelX fills the centre of the content pane; the button row is placed in its SOUTH
		// further down.
		getContentPane().add(jPanelX, BorderLayout.CENTER);
		jPanelX.setLayout(new BorderLayout(0, 0));
		
		JPanel jPanelNorth = new JPanel();
		jPanelX.add(jPanelNorth, BorderLayout.NORTH);
		// The grid has three rows but only two panels are added, so the north area keeps an empty
		// third row of equal height.
		jPanelNorth.setLayout(new GridLayout(3, 0, 0, 0));
		
		JPanel jPanelOpenImage = new JPanel();
		jPanelNorth.add(jPanelOpenImage);
		jPanelOpenImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenImage.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jTextFieldOpenImage.setColumns(10);
		
		JButton jButtonOpenImage = new JButton("選択");
		jButtonOpenImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// appMediator is read when the button is clicked, so it has been assigned by then,
				// even though this constructor runs before the fields are set.
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenImage.add(jButtonOpenImage, BorderLayout.EAST);
		
		JPanel jPanelExtensionOpen = new JPanel();
		jPanelNorth.add(jPanelExtensionOpen);
		jPanelExtensionOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows with three columns lays the extension buttons side by side, adding rows only
		// as needed.
		jPanelExtensionOpen.setLayout(new GridLayout(0, 3, 0, 0));
		
		// tif starts selected so the group begins with a selection; an ini load may replace it.
		jRadioButtonExtensionOpenTif.setSelected(true);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		jPanelExtensionOpen.add(jRadioButtonExtensionOpenTif);
		
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		jPanelExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		jPanelExtensionOpen.add(jRadioButtonExtensionOpenPng);
		
		JPanel jPanelSouth = new JPanel();
		jPanelX.add(jPanelSouth, BorderLayout.SOUTH);
		// There are two rows: the output extension above and the output path below.
		jPanelSouth.setLayout(new GridLayout(2, 0, 0, 0));
		
		JPanel jPanelExtensionSave = new JPanel();
		jPanelSouth.add(jPanelExtensionSave);
		jPanelExtensionSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "動画ファイルの拡張子（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelExtensionSave.setLayout(new GridLayout(0, 3, 0, 0));
		
		jRadioButtonExtensionSaveMpg.setSelected(true);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveMpg);
		jPanelExtensionSave.add(jRadioButtonExtensionSaveMpg);
		
		JPanel jPanelSaveVideo = new JPanel();
		jPanelSouth.add(jPanelSaveVideo);
		jPanelSaveVideo.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "動画ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveVideo.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveVideo.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveVideo.setColumns(10);
		jPanelSaveVideo.add(jTextFieldSaveVideo, BorderLayout.CENTER);
		
		JButton jButtonSaveVideo = new JButton("選択");
		jButtonSaveVideo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogSave.selectSaveMpg(true, jTextFieldSaveVideo, appMediator.getLandFrame());
			}
		});
		jPanelSaveVideo.add(jButtonSaveVideo, BorderLayout.EAST);
		
		// With no constraint the panel goes to BorderLayout.CENTER, so the size choices take the
		// space between the north and south areas.
		JPanel jPanelX2 = new JPanel();
		jPanelX.add(jPanelX2);
		jPanelX2.setLayout(new BorderLayout(0, 0));		
		
		JPanel jPanelVideoSize = new JPanel();
		jPanelVideoSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存する動画の解像度(幅x高さ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelX2.add(jPanelVideoSize);
		// Each of the three size buttons gets its own row.
		jPanelVideoSize.setLayout(new GridLayout(3, 0, 0, 0));
		
		// ラジオボタン：720x480
		buttonGroupVideoSize.add(jRadioButtonVideoSize0720x0480);
		// 720 x 480 is the default until an ini load says otherwise.
		jRadioButtonVideoSize0720x0480.setSelected(true);
		jPanelVideoSize.add(jRadioButtonVideoSize0720x0480);
		
		// ラジオボタン：1920x1080
		buttonGroupVideoSize.add(jRadioButtonVideoSize1920x1080);
		jPanelVideoSize.add(jRadioButtonVideoSize1920x1080);

		buttonGroupVideoSize.add(jRadioButtonVideoSizeSameToImage);
		jPanelVideoSize.add(jRadioButtonVideoSizeSameToImage);
		
		JPanel jPanelButton = new JPanel();
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
		// The buttons are centred with 5-pixel gaps.
		jPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				processButtonOk();
			}
		});
		jPanelButton.add(okButton);
		
		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				processButtonCancel();
			}
		});
		jPanelButton.add(cancelButton);
		
		JButton jButtonIniSave = new JButton("設定を保存");
		jButtonIniSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				processButtonInitSave();
			}
		});
		jPanelButton.add(jButtonIniSave);
		
		JButton jButtonIniOpen = new JButton("設定を開く");
		jButtonIniOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				processButtonInitOpen();
			}
		});
		jPanelButton.add(jButtonIniOpen);
		
		JButton helpButton = new JButton();
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The help topic is looked up by this literal dialog name.
				DialogHelp.processHelp("ImageToVideo0Dialog");
			}
		});
		helpButton.setText("ヘルプ");
		jPanelButton.add(helpButton);
	}
	
	/**
	 * ダイアログコンストラクタ
	 * @param menuNameIn メニュー名称
	 * @param classNameActionIn アクションのクラス名称
	 * @param ini iniファイル。null = デフォルト
	 * @param appMediatorIn Mediatorパターン
	 */
	public ImageToVideo0Dialog(String menuNameIn,
			String classNameActionIn, File ini, AppMediator appMediatorIn)
	{
		// this() must run first so that every control exists before updateIni below reads values
		// into them.
		this();	// デフォルトコンストラクタ
		setTitle(menuNameIn + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		menuName		= menuNameIn;
		classNameAction	= classNameActionIn;
		appMediator		= appMediatorIn;
		
		// Closing the window skips both buttons, so isOK keeps the false value set by initialize
		// and the close counts as a cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Modality is what makes the action's setVisible(true) call block until the dialog closes.
		setModal(true);
		// Loading needs menuName and classNameAction already assigned, because DialogInit is built
		// from them.
		updateIni(true, ini);	// iniから処理
		Chk.wrt("ImageToVideo0Dialog::ImageToVideo0Dialog menuName="+menuName);
	}
	
	/**
	 * iniファイル読み込み・保存
	 * @param load true = 読み込み、false = 保存
	 * @param ini iniファイル。null = デフォルト
	 */
	void updateIni(boolean load, File ini)
	{
		// A fresh DialogInit is created on each call, keyed by the menu name and the action class
		// name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(load == true)
		{
			// A null ini uses the no-argument readFile; otherwise the given path is read, and the
			// mediator's report is passed along.
			if(ini == null)	 dialogInit.readFile();	// iniファイルから読み込み
			else			 dialogInit.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
		}
		
		// 対象テキストコントロール等はここに記入-----
		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", load);
		// Each control uses the same key string in both directions, so changing a key string loses
		// the values saved earlier for that control.
		dialogInit.updateIni(jRadioButtonExtensionOpenTif, "jRadioButtonExtensionOpenTif", load);
		dialogInit.updateIni(jRadioButtonExtensionOpenJpg, "jRadioButtonExtensionOpenJpg", load);
		dialogInit.updateIni(jRadioButtonExtensionOpenPng, "jRadioButtonExtensionOpenPng", load);
		dialogInit.updateIni(jRadioButtonVideoSize0720x0480, "jRadioButtonVideoSize0720x0480", load);
		dialogInit.updateIni(jRadioButtonVideoSize1920x1080, "jRadioButtonVideoSize1920x1080", load);
		dialogInit.updateIni(jRadioButtonVideoSizeSameToImage, "jRadioButtonVideoSizeSameToImage", load);
		dialogInit.updateIni(jRadioButtonExtensionSaveMpg, "jRadioButtonExtensionSaveTif", load);
		dialogInit.updateIni(jTextFieldSaveVideo, "jTextFieldSaveVideo", load);
		//------------------------------------------
		
		if(load == false)
		{
			// The file is written only after every control has been copied into dialogInit above.
			if(ini == null)  dialogInit.saveFile();
			else			 dialogInit.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
		}
		else
			updateEnabled();
	}
	
	/**
	 * コントロールの有効・無効設定（このダイアログでは無し）
	 */
	private void updateEnabled()
	{
	}
	
	/**
	 * 初期化
	 */
	void initialize()
	{
		// This reset before each showing is what makes a plain window close read as a cancel.
		isOK = false;	// 当然キャンセル
	}
	
	/**
	 * 入力チェック
	 * @return 正しいか？
	 * 		true = 正しい
	 * 	    false= 間違っている
	 */
	private boolean checkValid()
	{
		// テキストは必ず入力されている想定
		if(SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage) == false) return false;
		
		// Only the input folder is required; an empty output path passes here, and the action then
		// records nothing.
		return true;
	}
	
	/**
	 * @return
	 * 		true = O.K.で戻る
	 * 	    false= キャンセルで戻る
	 */
	boolean isOK() { return isOK; }
	
	/**
	 * @return 開く画像フォルダ
	 */
	String getOpenImage()
	{
		// The raw text is returned, possibly empty; the action checks for emptiness and for
		// existence.
		return jTextFieldOpenImage.getText();
	}

	/**
	 * @return 開くファイルの拡張子
	 */
	String getFileExtensionOpen()
	{
		if(jRadioButtonExtensionOpenTif.isSelected())
			return "tif";
		if(jRadioButtonExtensionOpenJpg.isSelected())
			return "jpg";
		if(jRadioButtonExtensionOpenPng.isSelected())
			return "png";
		// Reached only when no input-extension button is selected; after logging, it falls back to
		// tif.
		ErrorLog.println("ImageToVideo0Dialog::getFileExtensionOpen unknown");
		return "tif";
	}
	
	/**
	 * @return 保存するファイルの拡張子
	 */
	String getFileExtensionSave()	{ 
		// The result is "mpg" on both paths, with a log line when the button is unselected.
		if(jRadioButtonExtensionSaveMpg.isSelected())
			return "mpg";
		ErrorLog.println("ImageToVideo0Dialog::getFileExtensionSave unknown");
		return "mpg";
	}
	
	/**
	 * @return 動画フレームサイズが720x480か?
	 */
	boolean isVideoSize0720x0480()
	{ 
		// The action tests the three size getters in order; the button group allows at most one of
		// them to be true.
		return jRadioButtonVideoSize0720x0480.isSelected();
	}

	/**
	 * @return 動画フレームサイズが1920x1080か?
	 */
	boolean isVideoSize1920x1080()
	{ 
		return jRadioButtonVideoSize1920x1080.isSelected();
	}
	
	/**
	 * @return 動画フレームサイズが変換元画像と同じか？
	 */
	boolean isVideoSizeSameToImage()
	{ 
		return jRadioButtonVideoSizeSameToImage.isSelected();
	}
	
	/**
	 * @return 保存動画フォルダ
	 */
	String getSaveVideo()
	{
		return jTextFieldSaveVideo.getText();
	}
	
	/**
	 * 元frameのどまん中に、ダイアログを設定
	 * @param jFrame 親ウィンドウ
	 */
	void setLocationToCenter(JFrame jFrame)
	{
		// The dialog must already have its size, as after pack, or the centring uses a zero size.
		Dimension dmSub = this.getSize();
		Dimension dm0   = jFrame.getSize();
		Dimension dm1 = getToolkit().getScreenSize();
		Point point = jFrame.getLocation();
		// For example, a 1000-pixel-wide frame at x=100 with a 400-pixel-wide dialog gives x = 100
		// + (1000-400)/2 = 400.
		point.translate((dm0.width-dmSub.width)/2, (dm0.height-dmSub.height)/2);
		// Clamping keeps the dialog on screen; if the dialog is wider than the screen, min goes
		// negative and max brings it back to 0.
		point.x = Math.max(0, Math.min(point.x, dm1.width  - getSize().width));
		point.y = Math.max(0, Math.min(point.y, dm1.height - getSize().height));
		setLocation(point.x, point.y);
	}
	
	// ボタン(#START)
	/**
	 * OKボタン処理
	 */
	private void processButtonOk()
	{
		// Invalid input leaves the dialog open and isOK unchanged.
		if(checkValid() == false)	 return;	// 入力チェック
		// The default ini is saved only on OK, before isOK is set and the dialog closes.
		updateIni(false, null);	// iniファイルを保存
		// dispose releases the action's blocked setVisible call, which then reads isOK.
		isOK = true; dispose();
	}
	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel()
	{
		isOK = false; dispose();
	}
	
	/**
	 * 保存設定ボタン処理
	 */
	private void processButtonInitSave()
	{
		File ini = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser saves nothing.
		if(ini != null)		updateIni(false, ini);	// iniファイルを保存
	}
	
	/**
	 * 開く設定ボタン処理
	 */
	private void processButtonInitOpen()
	{
		File ini = DialogInit.getFileOpen(menuName, this);
		// Loading updates the controls at once while the dialog stays open for further edits.
		if(ini != null)		updateIni(true, ini);	// iniファイルを読込
	}
	// ボタン(#END)
}
