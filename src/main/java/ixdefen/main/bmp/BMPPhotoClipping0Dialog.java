/*
 * Shows a modal Swing dialog that collects the settings for a BMP shrink step: whether the input
 * is a single file or a folder, the input path, a shrink ratio, and the output path. The
 * constructor builds the widgets in jbInit and then loads stored settings through updateIni, which
 * reads or writes every setting with one shared list of keys. OK checks the input field, saves the
 * current values to the default settings, sets the OK flag and closes. After the dialog closes,
 * the caller reads isOK and the getters for the chosen values.
 */
package ixdefen.main.bmp;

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
 * Package-private dialog whose widgets are final fields, so jbInit, updateIni and the getters all
 * work on the same components.
 */
class BMPPhotoClipping0Dialog
		extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * AppMediator
	 */
	private AppMediator appMediator;

	/**
	 * OK
	 */
	private boolean isOK;

	/**
	 * 処理名
	 */
	private String menuName;
	/**
	 * 呼び出し元のクラス名、アクションなど
	 */
	private String classNameAction;

	/**
	 * 入力ＢＭＰフォルダ
	 */
	private final   JTextField jTextFieldOpenBmp = new JTextField();
	/**
	 * 出力ＢＭＰフォルダ
	 */
	private final   JTextField jTextFieldSaveBmp = new JTextField();

	private final   JPanel jPanelSouth  = new JPanel();
	private final   JButton jButtonOk  = new JButton();
	private final   JButton jButtonCancel  = new JButton();
	private final   JPanel   jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final   JButton jButtonOpenBmp  = new JButton();
	private final   JPanel jPanelOpenBmp = new JPanel();
	private final   BorderLayout bl_jPanelOpenBmp = new BorderLayout();
	private final   JButton jButtonInitSave  = new JButton();
	private final   JButton jButtonInitOpen  = new JButton();
	private final   JButton jButtonHelp = new JButton("ヘルプ");
	private final   JLabel jLabelSpace0 = new JLabel("");
	private final   JButton jButtonSaveBmp  = new JButton();
	private final   JPanel jPanelFileOrFolder = new JPanel();
	private final   JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final   JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final   ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final   JLabel jLabelSpace1 = new JLabel("");

	private final   JPanel jPanelProcessShrink0 = new JPanel();

	/**
	 * This is the only button in buttonGroup_from_to and starts selected, so isProcessShrink0 is
	 * true unless loaded settings clear it.
	 */
	private final   JRadioButton jRadioButtnProcessShrink0 = new JRadioButton("縮める（比率を指定 0.01 から 0.99まで）");

	private final   ButtonGroup buttonGroup_from_to = new ButtonGroup();

	/**
	 * Ratio text read by getProcessShrink0; its default is set in the constructor before jbInit
	 * adds it to the layout.
	 */
	private final   JTextField jTextFieldProcessShrink0 = new JTextField();

	/**
	 * コンストラクタ
	 * @param menuName 処理名
	 * @param classNameAction 呼び出し元のクラス名、アクションなど
	 * @param lastFile 設定を読み込むファイル（nullなら既定の設定）
	 * @param appMediator AppMediator
	 */
	BMPPhotoClipping0Dialog(
		final String menuName,
		final String classNameAction,
		final File lastFile,
		final AppMediator appMediator )
	{
		jTextFieldProcessShrink0.setHorizontalAlignment(SwingConstants.RIGHT);
		// "0.70" is only the starting text; updateIni in the constructor replaces it when a stored
		// value is loaded.
		jTextFieldProcessShrink0.setText("0.70");
		jTextFieldProcessShrink0.setColumns(10);

		this.setTitle(
				menuName + " --- " +
					"「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction goes on, so the dialog may be
		// only partly built.
		try {
			jbInit();
		} catch( Exception e ) {
			e.printStackTrace();
		}

		// Loads settings after the widgets exist; a null lastFile reads the default settings
		// instead of a chosen file.
		updateIni( true, lastFile );
	} // end of (constructor)

	/**
	 * The order of the adds to jPanelCenter fixes the six grid rows from top to bottom:
	 * file/folder choice, input, spacer, shrink, spacer, output.
	 */
	private void jbInit() throws Exception
	{
		this.getContentPane().setLayout( borderLayout1 );
		this.jButtonOk.setText("OK");
		this.jButtonOk.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					processButtonOk();
				}
			}
		);
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					processButtonCancel();
				}
			}
		);
		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		// Because the dialog is modal, showing it blocks the caller until processButtonOk or
		// processButtonCancel calls dispose.
		this.setModal( true );
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					processButtonInitSave();
				}
			}
		);
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					processButtonInitOpen();
				}
			}
		);


		this.jTextFieldOpenBmp.setHorizontalAlignment(SwingConstants.LEFT);

		this.jButtonOpenBmp.setText("選択...");
		this.jButtonOpenBmp.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					// The file/folder radio decides whether the picker asks for a file or a
					// folder; the result goes into jTextFieldOpenBmp.
					DialogOpen.selectOpenBmp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenBmp,
						appMediator.getLandFrame() );
				}
			}
		);

		// Six rows, one for each panel or spacer label added to jPanelCenter below.
		this.jPanelCenter.setLayout(
			new GridLayout( 6, 1, 0, 0 )
		);
		this.jPanelFileOrFolder.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color( 0, 0, 0 )
			)
		);
		this.jPanelCenter.add( jPanelFileOrFolder,   null );

		this.jPanelFileOrFolder.setLayout(
			new GridLayout( 0, 2, 0, 0 )
		);
		this.buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFile );
		this.jPanelFileOrFolder.add( jRadioButtonFileOrFolderFile, null );
		this.buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFolder );
		// Folder input is the default; loaded settings may switch it to file.
		this.jRadioButtonFileOrFolderFolder.setSelected( true );
		this.jPanelFileOrFolder.add( jRadioButtonFileOrFolderFolder, null );

		this.jPanelOpenBmp.setBorder(
			new  TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"BMPファイル（入力）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color( 0, 0, 0 )
			)
		);
		this.jPanelOpenBmp.setLayout( bl_jPanelOpenBmp );
		this.jPanelOpenBmp.add( jTextFieldOpenBmp, BorderLayout.CENTER );
		this.jPanelOpenBmp.add( jButtonOpenBmp, BorderLayout.EAST );
		this.jPanelCenter.add( jPanelOpenBmp,   null );
		this.jPanelCenter.add( this.jLabelSpace0,   null );
		this.jPanelProcessShrink0.setBorder(
			new  TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"画像を縮小（画像サイズは変えず、RGB値を中心に寄せる、縁は黒にする）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color( 0, 0, 0 )
			)
		);
		this.jPanelCenter.add( jPanelProcessShrink0,   null );
		this.jPanelProcessShrink0.setLayout( new GridLayout( 0, 2, 0, 0 ) );
		this.buttonGroup_from_to.add( this.jRadioButtnProcessShrink0 );
		this.jRadioButtnProcessShrink0.setToolTipText( "" );
		this.jRadioButtnProcessShrink0.setSelected(true);
		this.jPanelProcessShrink0.add( this.jRadioButtnProcessShrink0,   null );
		this.jPanelProcessShrink0.add( this.jTextFieldProcessShrink0,   null );
		this.jPanelCenter.add( this.jLabelSpace1,   null );

		final JPanel jPanelSave = new JPanel();
		jPanelSave.setBorder(
			new  TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"BMPファイル（出力）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color( 0, 0, 0 )
			)
		);
		this.jPanelCenter.add( jPanelSave,   null );
		jPanelSave.setLayout( new BorderLayout() );
		this.jTextFieldSaveBmp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSave.add( this.jTextFieldSaveBmp, BorderLayout.CENTER );
		// Like the input picker, this one reads the same file/folder radio, so input and output
		// are chosen in the same mode.
		this.jButtonSaveBmp.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					DialogSave.selectSaveBmp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveBmp,
						appMediator.getLandFrame() );
				}
			}
		);
		this.jButtonSaveBmp.setText("選択...");
		jPanelSave.add( this.jButtonSaveBmp, BorderLayout.EAST );
		this.jPanelSouth.add( this.jButtonOk, null );
		this.jPanelSouth.add( this.jButtonCancel, null );
		this.jPanelSouth.add( this.jButtonInitSave, null );
		this.jPanelSouth.add( this.jButtonInitOpen, null );
		this.getContentPane().add( this.jPanelSouth, BorderLayout.SOUTH );
		this.jButtonHelp.addActionListener(
			new  ActionListener()
			{
				public void actionPerformed( final ActionEvent e )
				{
					// The help topic is chosen by this literal class name string.
					DialogHelp.processHelp("BMPPhotoClipping0Dialog");
				}
			}
		);
		this.jPanelSouth.add( this.jButtonHelp,   null );
		this.getContentPane().add( jPanelCenter, BorderLayout.CENTER );
	} // end of jbInit()

	/**
	 * With isLoad true, values are read from the settings into the widgets; with false, the widget
	 * values are written out. A null iniFile uses the default settings in both directions. The
	 * read happens before the per-widget calls and the save after them, so each call sees loaded
	 * data or leaves data ready to write.
	 */
	void updateIni(
			final boolean isLoad,
			final File iniFile )
	{
		// The settings are scoped by menuName and classNameAction.
		final DialogInit di = new DialogInit( menuName, classNameAction );
		if( isLoad ) {
			if( iniFile == null ) {
				di.readFile();
			} else {
				di.readFile( iniFile.getAbsolutePath(), appMediator.getLandReport() );
			}
		}

		// The same calls both load and save, depending on isLoad, so a key added or renamed here
		// changes both directions at once. The ratio field is among the keys, so a stored ratio
		// replaces the 0.70 default.
		di.updateIni( jRadioButtonFileOrFolderFile,   "jRadioButtonFileOrFolderFile", isLoad );
		di.updateIni( jRadioButtonFileOrFolderFolder,   "jRadioButtonFileOrFolderFolder", isLoad );
		di.updateIni( jTextFieldOpenBmp,   "jTextFieldOpenBmp", isLoad );

		// This key differs from the field name; renaming it would detach the radio from values
		// already stored under the old key.
		di.updateIni( this.jRadioButtnProcessShrink0,  "jRadioButtn_from_1920_1080_to_1620_1080", isLoad );
		di.updateIni( this.jTextFieldProcessShrink0,   "jTextFieldProcessShrink0", isLoad );

		di.updateIni( this.jTextFieldSaveBmp,   "jTextFieldSaveBmp", isLoad );
		// Only a load refreshes enabled states; a save leaves the widgets unchanged.
		if( isLoad ) {
			updateEnabled();
		} else {
			if( iniFile == null ) {
				di.saveFile();
			} else {
				di.saveFile( iniFile.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
	} // end of updateIni

	/**
	 * The body is empty, so a load currently changes no enabled states.
	 */
	private void updateEnabled()
	{
	} // end of updateEnabled()

	/**
	 * このダイアログを表示する前に実行されます
	 */
	void initialize()
	{
		// Resets the flag so a reused dialog does not report an earlier OK.
		this.isOK = false;
	} // end of initialize()

	/**
	 * OKボタンを押したときの入力値チェック
	 * @return true;チェックＯＫ　false;チェックＮＧ
	 */
	private boolean checkValid()
	{
		// Only the input path is checked. If SwingUtil.checkString rejects it, processButtonOk
		// returns early and the dialog stays open. The output path and the ratio are not checked
		// here.
		if( !SwingUtil.checkString(menuName,"JPEGファイル入力フォルダ", this.jTextFieldOpenBmp) ) return false;

		return true;
	} // end of checkValid()

	/**
	 * OK　付きで終了した場合true
	 * @return true:OK付きで終了　false:OKが押されていない
	 */
	boolean isOK()
	{
		return this.isOK;
	} // end of isOK()

	boolean isFileOrFolderFile()
	{
		return this.jRadioButtonFileOrFolderFile.isSelected();
	} // end of isFileOrFolderFile()

	/**
	 * 入力BMPファイルまたはフォルダを返す
	 * @return 入力BMPファイルまたはフォルダ
	 */
	String getOpenBmp()
	{
		return this.jTextFieldOpenBmp.getText();
	} // end of getOpenBmp()

	boolean isProcessShrink0()
	{
		return this.jRadioButtnProcessShrink0.isSelected();
	}

	/**
	 * 縮小の比率を返す（未入力や範囲外なら1.0）
	 * @return 縮小の比率
	 */
	double getProcessShrink0()
	{
		final String str = this.jTextFieldProcessShrink0.getText();
		// Empty text means no shrink, reported as 1.0.
		if( str == null || str.length() == 0 ) {
			return 1.0;
		}
		final double rrr = StringUtil.parseDouble( str );
		// Both bounds are exclusive: "0.70" gives 0.7, while "0", "1.0" and "1.5" all fall through
		// to 1.0.
		if( 0 < rrr && rrr < 1.0 ) {
			return rrr;
		}
		return 1.0;
	} // end of getProcessShrink0()

	String getSaveBmp()
	{
		return this.jTextFieldSaveBmp.getText();
	} // end of getSaveBmp

	/**
	 * フレームの中央（どこからも見える場所）に移動する
	 * @param frame フレーム
	 */
	void setLocationToCenter( final JFrame frame )
	{
		// Worked example: a frame at (100,50) of size 800x600 and a dialog of 400x300 give
		// (100+200, 50+150) = (300,200).
		final Dimension dialogSize 		= getSize();		// このダイアログのサイズ
		final Dimension mainFrameSize	= frame.getSize();	// メインフレームのサイズ
		final Dimension screenSize 	= getToolkit().getScreenSize();	// スクリーン全体のサイズ

		final Point loc = frame.getLocation();
		loc.translate(
			(mainFrameSize.width - dialogSize.width)/2,
			(mainFrameSize.height - dialogSize.height)/2);
		// Clamps so the dialog stays on screen. The min is taken before the max, so a dialog wider
		// than the screen lands at x = 0.
		loc.x = Math.max( 0, Math.min(loc.x, screenSize.width - getSize().width) );
		loc.y = Math.max( 0, Math.min(loc.y, screenSize.height - getSize().height) );

		this.setLocation( loc.x, loc.y );
	} // end of setLocationToCenter()

	private void processButtonOk()
	{
		// Settings are saved before isOK is set, and isOK is set before dispose, so the caller
		// that resumes after the modal show sees true.
		if( !this.checkValid() ) return;
		updateIni( false, null );
		this.isOK = true;
		this.dispose();
	} // end of processButtonOk()

	private void processButtonCancel()
	{
		// Cancel saves nothing; edits made in this session are not written to the settings.
		this.isOK = false;
		this.dispose();
	} // end of processButtonCancel()

	private void processButtonInitSave()
	{
		final File file = DialogInit.getFileSave( menuName, this );
		// A null file means the chooser was cancelled, so nothing is written.
		if( file == null ) return;
		updateIni( false, file );
	}

	private void processButtonInitOpen()
	{
		final File file = DialogInit.getFileOpen( menuName, this );
		if( file == null ) return;
		// Loading a chosen file overwrites the current widget values for every key that updateIni
		// handles.
		updateIni( true, file );
	}
} // end of class BMPPhotoClipping0Dialog
