/*
 * Modal dialog that shows how open 2D and 3D DM files are paired, or lets the user say which of
 * two unpaired files is 3D, together with two option checkboxes. A CardLayout swaps the middle
 * area between a read-only text listing of pairs and two radio buttons; initialize picks the card
 * from the lists it gets. The checkbox states are read from and written to a DialogInit store
 * keyed by the dialog title. They are read at construction, written on OK, and saved to or loaded
 * from a user-chosen file through the extra buttons. Callers run initialize before showing the
 * dialog and read isOK, is32, isAppend and isReport after it closes.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**
 * INFO:２次元ＤＭと３次元ＤＭの組み合わせDialog関連
 */
public class LandSlide4Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts with a newline, so each group in the listing begins on its own line under a dashed
	 * rule.
	 */
	private static final String SEPARATER = "\n--------------------------------------------------------------------------------";

	private AppMediator appMediator;
	private JFrame frame;
	/**
	 * Reset to false by initialize and by Cancel; only OK sets it true.
	 */
	private boolean isOK;

	private JPanel jPanelNorth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	
	private JPanel jPanel2File = new JPanel();
	private JRadioButton jRadioButton32 = new JRadioButton();
	private JRadioButton jRadioButton23 = new JRadioButton();
	/**
	 * Grouping makes the two radios exclusive; jRadioButton32 starts selected, so is32 is true
	 * unless the user picks the other.
	 */
	private ButtonGroup buttonGroupOrder = new ButtonGroup();
	private TitledBorder titledBorder2;
	private JPanel jPanelOption = new JPanel();
	private TitledBorder titledBorder1;
	private JCheckBox jCheckBoxReport = new JCheckBox();
	private JCheckBox jCheckBoxAppend = new JCheckBox();
	private GridLayout gridLayout1 = new GridLayout();
	private JPanel jPanelMid = new JPanel();
	private JPanel jPanelCard = new JPanel();
	private CardLayout cardLayout1 = new CardLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTextArea jTextArea1 = new JTextArea();
	private BorderLayout borderLayout1 = new BorderLayout();
	private GridLayout gridLayout2 = new GridLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	
	/**
	 * ２次元ＤＭと３次元ＤＭの組み合わせダイアログを生成するコンストラクタ
	 * @param title  ダイアログタイトル
	 */
	public LandSlide4Dialog(String title) {
		try {
			// An exception while building components is only printed, and the dialog is still
			// created.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The title is set after jbInit (which sets it to an empty string) and before updateIni,
		// because DialogInit is keyed on getTitle(); in the other order the settings would be read
		// under an empty title.
		setTitle( title );
		//前回の設定値を取得
		updateIni( true, null );
	}
	
	/**
	 * コンポーネントの初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder( "" );
		titledBorder2 = new TitledBorder( "" );
		jCheckBoxAppend.setText( "3次元DMにあって、2次元DMにない要素を2次元DMに加える" );
		gridLayout1.setColumns( 1 );
		gridLayout1.setRows( 2 );
		jPanelCenter.setBorder( BorderFactory.createEtchedBorder() );
		jPanelMid.setLayout( borderLayout1 );
		jPanelCard.setLayout( cardLayout1 );
		jTextArea1.setEditable( false );
		// Placeholder text; initialize replaces it whenever pairs exist.
		jTextArea1.setText( "jTextArea1" );
		gridLayout2.setColumns( 1 );
		gridLayout2.setRows( 2 );
		buttonGroupOrder.add( jRadioButton32 );
		buttonGroupOrder.add( jRadioButton23 );
		jButtonOK.setText( "OK" );
		jButtonOK.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				jButtonOK_actionPerformed( e );
			}
		});
		jButtonCancel.setText( "キャンセル" );
		jButtonCancel.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed( e );
			}
		});
		
		setModal( true );
		setTitle( "" );

		jPanel2File.setLayout( gridLayout1 );
		jRadioButton32.setSelected( true );
		
		jPanelCenter.setLayout( borderLayout2 );
		jPanel2File.setBorder( BorderFactory.createEtchedBorder() );
		titledBorder2.setTitle( "２ファイルが開かれている場合" );
		jPanelOption.setBorder( titledBorder1 );
		jPanelOption.setLayout( gridLayout2 );
		titledBorder1.setTitle( "オプション" );
		jCheckBoxReport.setText( "レポートパネル出力" );
		jScrollPane1.setViewportView( jTextArea1 );
		jPanel2File.add( jRadioButton32, null );
		jPanel2File.add( jRadioButton23, null );
		jPanelOption.add( jCheckBoxAppend, null );
		jPanelOption.add( jCheckBoxReport, null );
		// These card names must match the strings passed to show() in initialize.
		jPanelCard.add( jScrollPane1, "jScrollPane1" );
		jPanelCard.add( jPanel2File, "jPanel2File" );
		jPanelMid.add( jPanelCard, BorderLayout.CENTER );
		jPanelMid.add( jPanelOption, BorderLayout.SOUTH );
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelCenter.add( jPanelMid, BorderLayout.CENTER );
		getContentPane().add( jPanelCenter, BorderLayout.CENTER );
		getContentPane().add( jPanelNorth, BorderLayout.NORTH );
		getContentPane().add( jPanelSouth, BorderLayout.SOUTH );
		
		jButtonInitSave.addActionListener( new ActionListener() {		//設定保存
			@Override
			public void actionPerformed( ActionEvent e ) {
				processButtonInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		
		jButtonInitOpen.addActionListener( new ActionListener() {		//設定を開く
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		
		jButtonHelp.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				DialogHelp.processHelp( "LandSlide4Dialog" );
			}
		});
		jPanelSouth.add( jButtonHelp );
	}
	
	/**
	 * ＤＭ情報を設定初期化ファイルに読み込み・書き込みする
	 * @param read trueのとき設定ファイルをパネルに読み込む,falseのときパネル情報を設定ファイルに書き込む
	 * @param file 開くファイルオブジェクト(nullの場合は自動的に対象となるファイルを決定する)
	 */
	public void updateIni( boolean read, File file ) {
		
		DialogInit dialogInit = new DialogInit( this.getTitle() );
		
		if( read == true ) {
			// With no file the default settings file is used. With a file, the report comes from
			// appMediator, which only initialize sets, so opening or saving a chosen file needs
			// initialize to have run first.
			if( file == null ) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		// The same calls serve both directions, chosen by read; only the two checkboxes are kept,
		// not the radio choice.
		dialogInit.updateIni( jCheckBoxAppend, read );		//オプション情報
		dialogInit.updateIni( jCheckBoxReport, read );
		
		if( read == false ) {
			if( file == null ) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
	}
	
	/**
	 * 初期化
	 * @param dm2List 2次元DMリスト
	 * @param dm3List 3次元DMリスト
	 * @param unpairedList 組にならないDMリスト
	 * @param frame 親フレーム
	 * @param appMediator メディエーター
	 */
	void initialize(ArrayList dm2List, ArrayList dm3List, ArrayList unpairedList, JFrame frame,AppMediator appMediator ) {
		
		//dm2List,dm3List有り
		if( dm2List.size() > 0 ) {
			
			// dm2List and dm3List are paired by index, so dm3List needs at least as many entries
			// as dm2List; for two pairs the text holds two 2D/3D path blocks, each under a
			// separator.
			StringBuffer sb = new StringBuffer( 10000 );
			sb.append( "２次元DMと３次元DMの組み合わせ" );

			//組み合わせ表示
			int size = dm2List.size();
			for( int loop = 0 ; loop < size; loop++ ) {
				sb.append( SEPARATER );
				DMMediator dMMediator2d = (DMMediator)( dm2List.get( loop ) );
				DMMediator dMMediator3d = (DMMediator)( dm3List.get( loop ) );
				sb.append( "\n２次元DM " + dMMediator2d.getOpenFile().getAbsolutePath() );
				sb.append( "\n３次元DM " + dMMediator3d.getOpenFile().getAbsolutePath() );
			}

			//組み合わせに無い２次元、３次元ＤＭ表示
			int size2 = unpairedList.size();
			if( size2 > 0 ) {
				sb.append( SEPARATER );
				sb.append( "\n組にならないファイル(チェック対象外)" );
				for( int loop = 0; loop < size2; loop++ ) {
					sb.append( "\n " + ( ( DMMediator )( unpairedList.get( loop ) ) ).getOpenFile().getAbsolutePath() );
				}
			}

			sb.append( SEPARATER );
			jTextArea1.setText( sb.toString() );

			//２次元、３次元ＤＭ組み合わせ表示
			( ( CardLayout )jPanelCard.getLayout() ).show( jPanelCard, "jScrollPane1" );

		//dm2List,dm3List無しの場合
		} else if( unpairedList.size() == 2 ) {
			DMMediator dmMediator0 = (DMMediator)( unpairedList.get( 0 ) );
			DMMediator dmMediator1 = (DMMediator)( unpairedList.get( 1 ) );
			String fileName0 = dmMediator0.getOpenFile().getName();
			String fileName1 = dmMediator1.getOpenFile().getName();
			jRadioButton32.setText( fileName0 + " = ３次元ＤＭ　,　" + fileName1 + " = ２次元ＤＭ" );
			jRadioButton23.setText( fileName0 + " = ２次元ＤＭ　,　" + fileName1 + " = ３次元ＤＭ" );

			//ラジオボタン表示
			( ( CardLayout )jPanelCard.getLayout()).show( jPanelCard , "jPanel2File" );
						
		} else {
			// Any other case, such as no pairs with one or three unpaired files, is only logged,
			// and the card shown is left as it was.
			ErrorLog.println( "LandSlide4Dialog::initialize unknown pattern" );
		}
		
		this.frame = frame;
		this.appMediator = appMediator;
		// Cleared here so an OK from an earlier showing does not carry over.
		isOK = false;
	}
	
	/**
	 * ダイアログのOKボタンがクリックされたかチェック
	 * @return true:OKの場合,false:Cancelの場合
	 */
	boolean isOK() {									//[OK]ボタン状態
		return this.isOK;
	}

	/**
	 * ダイアログのラジオボタン3->2選択状態チェック
	 * @return true:3->2選択の場合,false:その他の場合
	 */
	boolean is32() {									//３ｄ->２ｄラジオボタン
		return jRadioButton32.isSelected();
	}

	/**
	 * ダイアログの要素追加チェックボックス選択状態チェック
	 * @return true:要素追加選択の場合,false:その他の場合
	 */
	boolean isAppend() {								//要素追加
		return jCheckBoxAppend.isSelected();
	}

	/**
	 * ダイアログの実行結果出力チェックボックス選択状態チェック
	 * @return true:実行結果出力選択の場合,false:その他の場合
	 */
	boolean isReport() {								//リポート出力
		return jCheckBoxReport.isSelected();
	}

	/**
	 * ダイアログの表示位置を中央に設定
	 * @param frame メインフレーム(中央合わせ位置参照用)
	 */
	public void setLocationToCenter( JFrame frame ) {
		
		Dimension dim = this.getSize();
		Dimension jFrameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point dialogPoint = frame.getLocation();
		
		// Centers over the frame: a frame at (100,50) sized 800x600 with a 400x300 dialog gives
		// (300,200).
		dialogPoint.translate( ( jFrameSize.width - dim.width ) / 2, ( jFrameSize.height - dim.height ) / 2 );
		//画面の大きさが、ダイアログより小さい場合で、ダイアログが画面左・上外にはみ出る事の修正
		dialogPoint.x = Math.max( 0, Math.min( dialogPoint.x, screenSize.width - this.getSize().width ) );
		dialogPoint.y = Math.max( 0, Math.min( dialogPoint.y, screenSize.height - this.getSize().height ) );
		
		this.setLocation( dialogPoint.x, dialogPoint.y );
	}

	/**
	 * [OK]ボタンアクション
	 * 設定情報をファイルに保存する
	 * @param e アクションイベント
	 */
	private void jButtonOK_actionPerformed( ActionEvent e ) {
		// Settings are written to the default store only here, so Cancel leaves the stored values
		// unchanged.
		isOK = true;
		updateIni( false, null );								//設定ファイルに現設定情報を書き込み
		dispose();
	}

	/**
	 * [キャンセル]ボタンアクション
	 * ダイアログを閉じる
	 * @param e アクションイベント
	 */
	private void jButtonCancel_actionPerformed( ActionEvent e ) {
		isOK = false;
		dispose();
	}

	/**
	 * [設定保存]ボタンアクション
	 * ファイルダイアログを使い、指定されたファイルに設定情報を保存する
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave( getTitle(), this );
		if( file != null ) {//OKボタン
			updateIni( false, file );
		}
	}

	/**
	 * [設定を開く]ボタンアクション
	 * ファイルダイアログを使い、指定されたファイルから設定情報を読み込む
	 */
	private void processButtonInitOpen() {
		// A loaded file updates the checkboxes at once; those values reach the default store only
		// if OK is pressed later.
		File file = DialogInit.getFileOpen( getTitle(), this );
		if( file != null ) {						//OKボタン
			updateIni( true, file );
		}
	}
}
