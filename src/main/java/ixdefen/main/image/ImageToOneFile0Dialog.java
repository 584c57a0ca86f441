/*
 * Runs a modal Swing dialog that collects the settings for one image batch step: an input image
 * folder, an image extension (png, jpg or tif), an area that is either the whole image or a
 * rectangle of four coordinates, and an output image path. The constructor builds the components
 * in jbInit and then loads stored settings through updateIni(true, fileIni), which also sets
 * whether the coordinate fields are enabled. OK checks the input folder, writes the current values
 * to the default settings file and closes. Cancel only closes. After the dialog closes, isOK tells
 * which button ended it, and the getters read the current field values.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class ImageToOneFile0Dialog extends JDialog 
{

    private static final long serialVersionUID = 1L;

    /**
     * Serves as a key for DialogInit, together with classNameAction, and is passed to the settings
     * file choosers.
     */
    private String menuName;                    // ダイアログ名
    private String classNameAction;             // アクション クラス名
    private AppMediator appMediator;
 
    /**
     * Set to true only in processButtonOK, after validation and saving; reset to false by
     * initialize and by Cancel.
     */
    private boolean isOK;

    private final JTextField jTextFieldOpenImage = new JTextField();
    private final JTextField jTextFieldSaveImage = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenImage = new JPanel();
    private final JButton jButtonOpenImage = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JButton jButtonSaveImage = new JButton();
    private final JPanel jPanelSaveImage = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");  
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelArea = new JPanel();
    private final JRadioButton jRadioButtonAreaRectangle = new JRadioButton("矩形");    // 矩形 Rectangle
    private final JRadioButton jRadioButtonAreaWhole = new JRadioButton("全体");
    /**
     * Keeps the whole and rectangle choices mutually exclusive, with whole selected at the start.
     */
    private final ButtonGroup buttonGroupArea = new ButtonGroup();
    private final JLabel jLabelSpace1 = new JLabel(""); 
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JPanel jPanelRectangleArea = new JPanel();
    /**
     * The five empty labels fill the unused cells of the 3x3 rectangle grid, so each coordinate
     * field sits on the side it bounds.
     */
    private final JLabel label = new JLabel("");
    private final JTextField jTextFieldRectangMaxY = new JTextField();
    private final JLabel label_1 = new JLabel("");
    private final JLabel label_2 = new JLabel("");
    private final JLabel label_3 = new JLabel("");
    private final JTextField jTextFieldRectangMinX = new JTextField();
    private final JTextField jTextFieldRectangMaxX = new JTextField();
    private final JTextField jTextFieldRectangMinY = new JTextField();
    private final JLabel label_4 = new JLabel("");
    private final JPanel jPanelFileExtension = new JPanel();                // 画像ファイルの拡張子
    private final JRadioButton jRadioButtonExtensionPng = new JRadioButton("png");
    private final JRadioButton jRadioButtonExtensionJpg = new JRadioButton("jpg");
    private final JRadioButton jRadioButtonExtensionTif = new JRadioButton("tif");
    /**
     * Allows one extension at a time, with png selected at the start.
     */
    private final ButtonGroup buttonGroupFileExtension = new ButtonGroup(); 


   ImageToOneFile0Dialog( String mName, String className, File fileIni, AppMediator mediator )
   {
 		setTitle(mName + " --- 「バッチ処理(複数メニュー指定)」対応");

		menuName = mName;
		classNameAction = className;
		appMediator = mediator;

 		// A failure while building the layout is only printed, so updateIni below still runs on
 		// whatever components were set up.
 		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        // A null fileIni reads the default settings file; any other file is read from its absolute
        // path.
        updateIni( true, fileIni );

   }

   // 画面 部品設定
   private void jbInit() throws Exception
   {
		// 「取消」ボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { processButtonCancel(); }
		});

		// 「OK」ボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { processButtonOK(); }
		});

		// Being modal, setVisible blocks its caller until dispose, so isOK and the getters can be
		// read right after it returns.
		setModal(true);

		jTextFieldOpenImage.setHorizontalAlignment(JTextField.LEFT);
		// Cells are filled in order into the four-row, one-column grid set below: the input
		// folder, the extension, a blank spacer and the area choice.
		jPanelCenterNorth.add(jPanelOpenImage, null);
		jPanelOpenImage.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),new Color(160, 160, 160)),"画像ファイル（入力フォルダ）",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenImage.setLayout(borderLayout6);
		// 「選択」ボタン
		jButtonOpenImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny( false, jTextFieldOpenImage, appMediator.getLandFrame() );
			}
		});
		// 「選択」ボタン
		jButtonOpenImage.setText("選択...");
		jButtonInitSave.setText("設定を保存");
		// 「設定を保存」ボタン
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { processButtonInitSave(); }
		});
		jButtonInitOpen.setText("設定を開く");
		// 「設定を開く」ボタン
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { processButtonInitOpen(); }
		});

		// 現在の設定で追加
		jPanelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jPanelOpenImage.add(jButtonOpenImage, BorderLayout.EAST);
		jPanelArea.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"範囲",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupArea.add(jRadioButtonAreaWhole);
		// 「全体」ラジオポタン
		jRadioButtonAreaWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		// Whole is the default, so the coordinate fields start disabled once updateEnabled runs
		// from updateIni.
		jRadioButtonAreaWhole.setSelected(true);

		jPanelArea.add(jRadioButtonAreaWhole, null);
		buttonGroupArea.add(jRadioButtonAreaRectangle);
		// 「矩形」ラジオポタン
		jRadioButtonAreaRectangle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});

		jPanelArea.add(jRadioButtonAreaRectangle, null);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenterSouth.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCenterSouth.add(jLabelSpace1);
		jTextFieldSaveImage.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveImage.setText("選択...");
		jButtonSaveImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny( true, jTextFieldSaveImage, appMediator.getLandFrame() );
			}
		});
		jPanelCenterSouth.add(jPanelSaveImage);
		jPanelSaveImage.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "画像ファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveImage.setLayout(borderLayout7);
		jPanelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		jPanelSaveImage.add(jButtonSaveImage, BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelFileExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"画像ファイルの拡張子",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelFileExtension);
		jPanelFileExtension.setLayout(new GridLayout(0, 3, 0, 0));
		
		buttonGroupFileExtension.add(jRadioButtonExtensionPng);
		jRadioButtonExtensionPng.setSelected(true);
		jPanelFileExtension.add(jRadioButtonExtensionPng);
		
		buttonGroupFileExtension.add(jRadioButtonExtensionJpg);
		jPanelFileExtension.add(jRadioButtonExtensionJpg);
		
		buttonGroupFileExtension.add(jRadioButtonExtensionTif);
		jPanelFileExtension.add(jRadioButtonExtensionTif);
		jPanelCenterNorth.add(jLabelSpace0);
		jPanelCenterNorth.add(jPanelArea);
		jPanelArea.setLayout(new GridLayout(0, 3, 0, 0));
		// OKボタン
		jPanelSouth.add(jButtonOK, null);
		// 取消
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenterCenter.add(jPanelRectangleArea);
		// Cells fill row by row: MaxY goes top centre, MinX middle left, MaxX middle right and
		// MinY bottom centre, each separated by an empty label.
		jPanelRectangleArea.setLayout(new GridLayout(3, 3, 0, 0));
		jPanelRectangleArea.add(label);
		
		// These are starting values that show until updateIni applies any stored ones.
		jTextFieldRectangMaxY.setText("1500.0");
		jTextFieldRectangMaxY.setHorizontalAlignment(JTextField.LEFT);
		jPanelRectangleArea.add(jTextFieldRectangMaxY);
		jPanelRectangleArea.add(label_1);
		
		jTextFieldRectangMinX.setText("0.0");
		jTextFieldRectangMinX.setHorizontalAlignment(JTextField.LEFT);
		jPanelRectangleArea.add(jTextFieldRectangMinX);
		jPanelRectangleArea.add(label_3);
		
		jTextFieldRectangMaxX.setText("2000.0");
		jTextFieldRectangMaxX.setHorizontalAlignment(JTextField.LEFT);
		jPanelRectangleArea.add(jTextFieldRectangMaxX);
		jPanelRectangleArea.add(label_2);
		
		jTextFieldRectangMinY.setText("0.0");
		jTextFieldRectangMinY.setHorizontalAlignment(JTextField.LEFT);
		jPanelRectangleArea.add(jTextFieldRectangMinY);
		jPanelRectangleArea.add(label_4);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// 「ヘルプ」ボタンクリック
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			// The help topic is looked up by this fixed class-name string.
			public void actionPerformed(ActionEvent e) { DialogHelp.processHelp("ImageToOneFile0Dialog"); } 
		});
	  
		// 追加
		jPanelSouth.add(jButtonHelp);

   }
   
	//-----------------------------------------------------------------

        //  設定情報を読み込み/保存
	//
	//  ini  入力するとき true
	//  出力するとき false

	void updateIni( boolean ini, File file )
	{

		DialogInit dialogIni = new DialogInit( menuName, classNameAction );

		if ( ini == true )
		{
			if ( file == null )
			{
				//  既定の設定ファイルを読み込み
				dialogIni.readFile();
			}
			else
			{
				//  ダイアログで指定されたの 設定ファイルを読み込み
				dialogIni.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}

		// Every field that is saved is also loaded, because both directions go through the same
		// list of calls.
		dialogIni.updateIni( jTextFieldOpenImage,   "jTextFieldOpenImage",   ini );
		dialogIni.updateIni( jRadioButtonExtensionJpg, "jRadioButtonExtensionJpg", ini );
		dialogIni.updateIni( jRadioButtonExtensionPng, "jRadioButtonExtensionPng", ini );
		dialogIni.updateIni( jRadioButtonExtensionTif, "jRadioButtonExtensionTif", ini );
		
		dialogIni.updateIni( jRadioButtonAreaRectangle, "jRadioButtonAreaRectangle", ini );
		dialogIni.updateIni( jRadioButtonAreaWhole, "jRadioButtonAreaWhole", ini );
		
		dialogIni.updateIni( jTextFieldRectangMinX,   "jTextFieldRectangMinX",   ini );
		dialogIni.updateIni( jTextFieldRectangMinY,   "jTextFieldRectangMinY",   ini );
		dialogIni.updateIni( jTextFieldRectangMaxX,   "jTextFieldRectangMaxX",   ini );
		dialogIni.updateIni( jTextFieldRectangMaxY,   "jTextFieldRectangMaxY",   ini );
		
		dialogIni.updateIni( jTextFieldSaveImage,   "jTextFieldSaveImage",   ini );
		
		// Saving must come after all the updateIni calls, or the file would miss the current
		// values.
		if ( ini == false )
		{
			if ( file == null )
			{
				//  既定の設定ファイルを保存
				dialogIni.saveFile();
			}
			else
			{
				//  ダイアログで指定された設定ファイルを保存
				dialogIni.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		else
		{
			// Only the load path refreshes the enabled state, so the coordinate fields follow a
			// loaded area choice even though it was not made by clicking a radio button.
			updateEnabled();
		}

	}
  	   
    //-----------------------------------------------------------------

    //  「矩形」選択時のみ 座標入力を有効にする
    private void updateEnabled()
    {
    	
        // Reads the rectangle choice at call time; the action listeners of both radio buttons
        // route here, so switching either way updates the fields.
        boolean b = jRadioButtonAreaRectangle.isSelected();

		jTextFieldRectangMinX.setEnabled( b );
		jTextFieldRectangMinY.setEnabled( b );
		jTextFieldRectangMaxX.setEnabled( b );
		jTextFieldRectangMaxY.setEnabled( b );

    }

    //-----------------------------------------------------------------

    // 初期化
	void initialize()  
	{ 

		// Resets isOK so a reused dialog does not report an earlier OK, and matches the field
		// states to the current area choice.
		updateEnabled();
		
		isOK = false;
	    
	}

	//-----------------------------------------------------------------

	//  ＯＫか ＝取消か
	//
	boolean isOK() { return isOK; }

	//-----------------------------------------------------------------

	//  画像ファイルの入力フォルダ名を取得
	//
	String getOpenImage() 
	{ 
		return jTextFieldOpenImage.getText(); 
	}
	
	//  画像ファイルの拡張子を取得
	//
	String getFileExtension()
	{
		// Checked in the order jpg, png, tif. If no button is selected, the failure is logged and
		// png is returned.
		if ( jRadioButtonExtensionJpg.isSelected() == true ) return "jpg";
		if ( jRadioButtonExtensionPng.isSelected() == true ) return "png";
		if ( jRadioButtonExtensionTif.isSelected() == true ) return "tif";
		ErrorLog.println( "ImageToOneFile0Dialog::getFileExtension unknown" );
		return "png";
	}
	
	//  範囲：全体
	//
	boolean isAreaWhole()
	{
		return jRadioButtonAreaWhole.isSelected();
	}
	
	//  範囲：矩形
	//
	boolean isAreaRectangle()
	{
		return jRadioButtonAreaRectangle.isSelected();
	}
    //  矩形で指定された範囲の左下Ｘ座標
	//
	double getRectangMinX()
	{
		// Parses the text as typed when called; a disabled field still holds and returns its
		// value.
		return StringUtil.parseDouble( jTextFieldRectangMinX.getText() );
	}
    //  矩形で指定された範囲の左下Ｙ座標
	//
	double getRectangMinY()
	{
		return StringUtil.parseDouble( jTextFieldRectangMinY.getText() );
	}
    //  矩形で指定された範囲の右上Ｘ座標
	//
	double getRectangMaxX()
	{
		return StringUtil.parseDouble( jTextFieldRectangMaxX.getText() );
	}
    //  矩形で指定された範囲の右上Ｙ座標
	//
	double getRectangMaxY()
	{
		return StringUtil.parseDouble( jTextFieldRectangMaxY.getText() );
	}
	
	//  画像出力先名を取得
	//
	String getSaveImage() 
	{ 
		return jTextFieldSaveImage.getText(); 
	}
	
	//-----------------------------------------------------------------

	//  入力フォルダが指定されているか
	private boolean checkValid()
	{
		// Only the input folder field is checked; the dialog title and the descriptive label are
		// passed along for the message.
		if ( SwingUtil.checkString( this.getTitle(), "参照するTIFファイルのフォルダ", jTextFieldOpenImage ) == false ) return false;

		return true;
	}
   
    //-----------------------------------------------------------------

	//  指定したコンポーネントの中央
	//
	void setLocationToCenter( JFrame frame )
	{
		// Centres the dialog on the frame, then clamps it to the screen. For example, a frame at
		// (100, 50) of size 800x600 and a 400x300 dialog gives (300, 200).
		Dimension dialog = getSize();     //  ダイアログ サイズ
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize(); 
		Point framePoint = frame.getLocation();    //  指定したコンポーネントの位置（左上）
		framePoint.translate((frameSize.width - dialog.width) /2, (frameSize.height - dialog.height)/2 );

		// 画面内に収める
		framePoint.x = Math.max( 0, Math.min( framePoint.x, screenSize.width - getSize().width ));
		framePoint.y = Math.max( 0, Math.min( framePoint.y, screenSize.height - getSize().height ));

		setLocation( framePoint.x, framePoint.y );
	}

    //-----------------------------------------------------------------

	//  「取消」ボタンがクリックされたとき、呼び出し
	//
	private void processButtonCancel()
	{
		// Cancel writes no settings, so the edits are lost, and the next open shows the last
		// values saved.
		isOK = false;
		dispose();
	}

    //-----------------------------------------------------------------

	//  「OK」ボタンがクリックされたときの処理
	//
	private void processButtonOK()
	{

		//  正しい入力か
		//
		if ( checkValid() == false ) return;

		// Writes to the default settings file, so the next dialog created with a null file starts
		// from these values.
		updateIni( false, null );

		isOK = true;
		dispose();
	}

	//-----------------------------------------------------------------

	//  「設定を保存」ボタンがクリックされたときの処理
	//
	private void processButtonInitSave()
	{

		// A null file skips saving and leaves the dialog open as it is.
		File file = DialogInit.getFileSave( menuName, this );

		if ( file != null )
		{
			updateIni( false, file );
		}

	}

	//-----------------------------------------------------------------

	//  「設定を開く」ボタンがクリックされたときの処理
	//
	private void processButtonInitOpen()
	{

		// Loading a chosen file replaces the current field values and updates the enabled state
		// through updateIni.
		File file = DialogInit.getFileOpen( menuName, this );

		if ( file != null )
		{
			updateIni( true, file );
		}

	}

}
