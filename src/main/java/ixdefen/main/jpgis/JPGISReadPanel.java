/*
 * A settings panel that collects options for reading map data. These include hiding or skipping
 * certain features, 3D display, a bounding box, feature listing with a size limit, conversion of
 * longitude/latitude to a plane grid, and an elevation element name. The constructor builds the
 * component tree with jbInit, fills both combo boxes, and then loads stored settings through
 * updateIni(true, file). The save and open buttons pick a file with DialogInit and route it
 * through updateIni, where false writes the settings and true reads them. Callers read the final
 * choices through the getters, such as getListCount and getCoordNumber.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * JPGIS読み込み設定Panel
 */
public class JPGISReadPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * title and classNameAction are handed to every new DialogInit, so they select which stored
	 * settings the panel reads and writes.
	 */
	private String title;
	private String classNameAction;
	private JFileChooser      jFileChooser;
	/**
	 * Used only to obtain the land report passed to DialogInit when an explicit ini file is read
	 * or saved.
	 */
	private AppMediator  appMediator;

	//リスト個数設定コンボボックス
	private final JComboBox jComboBoxListCount = new JComboBox();
	//座標系を選択するコンボボックス
	private final JComboBox jComboBoxCoordNumber = new JComboBox();

	//標高値の要素名
	private final JTextField jTextFieldElevationName = new JTextField();

	
	//--メインパネル----------------------------------------------------------
	//地物リストにリストアップする
	private final JCheckBox jCheckBoxListFeature = new JCheckBox();
	//データを囲む矩形を表示する
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	//データを３D表示する
	private final JCheckBox jCheckBoxShow3D = new JCheckBox();
	//妥当性を検証する
	private final JCheckBox jCheckBoxCheckValid = new JCheckBox();
	//座標変換する(平面直角座標)
	private final JCheckBox jCheckBoxTransform = new JCheckBox();
	
	//--------センターパネル
	//標高を持つ
	private final JCheckBox jCheckBoxHasElevation = new JCheckBox();
	//パネル
	private final JPanel jPanelCenter = new JPanel();
	//標高値の要素名
	private final JPanel jPanelElevationName = new JPanel();
	/**
	 * Its text doubles as the ini key for jTextFieldElevationName in updateIni, so changing the
	 * label text changes which stored value is loaded.
	 */
	private final JLabel jLabelElevationName = new JLabel();
	
	//レイアウト
	private final BorderLayout borderLayout1 = new BorderLayout();

	//--設定iniボタン------------------------------------------------
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * The empty labels fill whole grid rows, acting as vertical spacers between groups of options.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	//--SL独自の機能-----------------------------------------------------------
	//地物の除去設定
	private final JCheckBox jCheckBoxRemveFeature01 = new JCheckBox("地物の属性「地番」が「地区外」で始まる場合、表示しない");
	/**
	 * These three checkboxes are persisted under explicit key strings in updateIni, unlike the
	 * other checkboxes.
	 */
	private final JCheckBox jCheckBoxRemveFeature00 = new JCheckBox("地物が「図郭」の場合、表示しない");
	private final JCheckBox jCheckBoxRemveFeature02 = new JCheckBox("地物の属性「地番」が「別図」で始まる場合、変換しない");
			
	//---------------------------------------------------------------------------
	/**
	 * コンストラクター
	 */
	public JPGISReadPanel( 
			String title ,
			String classNameAction ,
			File file,      //.iniファイル(null)は既定のファイル
			JFileChooser      jFileChooser,
			AppMediator  appMediator) {
		
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, so construction continues and the panel may be
		// left partly built.
		try {
			jbInit();
		}catch ( Exception e ) {
			e.printStackTrace();

		}

		//測地系定数の座標系パネル----------------------------------------------------
        String[] number = BLPoint.getCoordinateSystemDescription();
        // Entry order matters because getCoordNumber returns the selected index plus one, so the
        // first description corresponds to number 1.
        for ( int i=0; i < number.length; i++ ) {
        	jComboBoxCoordNumber.addItem(number[i]);
        }

        //リスト数の設定
        jComboBoxListCount.addItem("地物数が１００以下の場合リストアップ");
        // Item order must match the switch in getListCount, which maps index 0 to 100 up to index
        // 6 to 10000.
        jComboBoxListCount.addItem("地物数が２００以下の場合リストアップ");
        jComboBoxListCount.addItem("地物数が５００以下の場合リストアップ");
        jComboBoxListCount.addItem("地物数が１０００以下の場合リストアップ");
        jComboBoxListCount.addItem("地物数が２０００以下の場合リストアップ");
        jComboBoxListCount.addItem("地物数が５０００以下の場合リストアップ");
        jComboBoxListCount.addItem("地物数が１００００以下の場合リストアップ");

        //妥当性検証のチェックボックスは使用しない------------------------------------------
        jPanelCenter.remove(jCheckBoxCheckValid);  
        // jbInit added 14 children, so removing the validity checkbox leaves 13 in a 14-row
        // single-column grid with one empty row. The following updateIni call comes last because
        // stored combo selections can only apply once the items exist.
        jPanelCenter.setLayout(new GridLayout(14,1,0,0));

        //.iniならアップデートする-------------------------------------------------------
        updateIni ( true , file );
	}

	//---------------------------------------------------------------------------
	/**
	 * コンポーネントの初期化
	 */
	//---------------------------------------------------------------------------
	private void jbInit() throws Exception {
		//パネル全体
        this.setLayout( new FlowLayout( FlowLayout.CENTER , 5 , 5) );
        this.setBorder(BorderFactory.createEtchedBorder());
		jPanelCenter.setBorder( BorderFactory.createEtchedBorder() );
	      
	    //--パネルメイン----------------------------------------------------------
	     //地物リストにリストアップする
	     jCheckBoxListFeature.setText( "地物を[地物リスト]にリストアップする" );
		 // Toggling this checkbox re-runs updateEnabled, which enables the list-count combo only
		 // while listing is selected.
		 jCheckBoxListFeature.addActionListener(
		          new ActionListener() {
		    public void actionPerformed( ActionEvent e ) {
		    	jCheckBoxListFeature_actionPerformed( e );
		    }
		});

		jCheckBoxShowBox.setText( "データを囲む矩形を表示する" );
		// This default and the one for jCheckBoxTransform hold only until a stored ini value
		// overrides them during construction.
		jCheckBoxShow3D.setSelected(true);
		jCheckBoxShow3D.setText( "データを３D表示する" );

		jCheckBoxCheckValid.setText( "妥当性を検証する" );

		jCheckBoxTransform.setSelected(true);
		jCheckBoxTransform.setText( "座標が経緯度の場合、平面直角座標系で表示する" );
		// Toggling this checkbox enables or disables the coordinate-system combo through
		// updateEnabled.
		jCheckBoxTransform.addActionListener(new ActionListener() {
		          public void actionPerformed( ActionEvent e ) {
		        	  jCheckBoxTransform_actionPerformed( e );
		          }
		        });

		jCheckBoxHasElevation.setText("標高値(メートル)データがある");
		jCheckBoxHasElevation.addActionListener(
				new ActionListener() {
			          public void actionPerformed(ActionEvent e ) {
			        	  jCheckBoxHasElevation_actionPerformed( e );
			          }
			        });

		// The default holds several comma-separated element names, and it can be replaced by the
		// stored value.
		jTextFieldElevationName.setText("alti,altitude,標高値");
		jTextFieldElevationName.setHorizontalAlignment(JTextField.LEFT);
		// The label sits at the west, and the text field takes the remaining width in the centre.
		jPanelElevationName.setLayout( borderLayout1);
		jLabelElevationName.setText("標高値の要素名");
		jPanelElevationName.add( jLabelElevationName, BorderLayout.WEST );
		jPanelElevationName.add( jTextFieldElevationName, BorderLayout.CENTER );


	    //---パネルメイン----------------------------------------------------------
	    //制御地物の除去
	  jPanelCenter.add( jCheckBoxCheckValid );
	  // The add order here fixes the top-to-bottom row order in the grid, so each combo box sits
	  // directly below the checkbox that enables it.
	  jPanelCenter.add( jLabelSpace0 );
	  jPanelCenter.add( jCheckBoxRemveFeature00 );

	  jPanelCenter.add( jCheckBoxRemveFeature01 );
	  jPanelCenter.add( jCheckBoxRemveFeature02 );
	  jPanelCenter.add( jLabelSpace1 );
	  //３Dで表示する
	  jPanelCenter.add( jCheckBoxShow3D );
	  //データを囲む矩形を表示する
	  jPanelCenter.add( jCheckBoxShowBox );
	  //地物リストにリストアップする
	  jPanelCenter.add( jCheckBoxListFeature );
	  jPanelCenter.add( jComboBoxListCount );

	      jPanelCenter.add(jCheckBoxTransform);
	      jPanelCenter.add(jComboBoxCoordNumber);

	      jPanelCenter.add(jCheckBoxHasElevation);
	      jPanelCenter.add(jPanelElevationName);

	    //外側のパネル
	      JPanel jPanel1 = new JPanel();
	      // jPanel1 holds the option grid in its centre and the buttons to the south; inside the
	      // outer FlowLayout it keeps its preferred size.
	      this.add(jPanel1);
	      jPanel1.setLayout(new BorderLayout(0, 0));

	      //----ボタンパネル------------------------------------------------------
	      JPanel jPanelSouth = new JPanel();
	      jPanel1.add(jPanelSouth, BorderLayout.SOUTH);

	      // The help dialog is looked up by the fixed key string "JPGISReadPanel".
	      JButton btnNewButton_2 = new JButton("ヘルプ");
	      btnNewButton_2.addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent e) {
	      		DialogHelp.processHelp("JPGISReadPanel");
	      	}
	      });
	    //--設定を保存する-------------------------------------------
	      jButtonInitSave.addActionListener(new ActionListener() {
	          public void actionPerformed( ActionEvent e ) {
	              processInitSave();
	            }
	        });
	      jButtonInitSave.setText("設定を保存");
	      jPanelSouth.add(jButtonInitSave);
	      //--設定を開く---------------------------------------------
	      jButtonInitOpen.addActionListener(new ActionListener() {
	          public void actionPerformed( ActionEvent e ) {
	              processInitOpen();
	            }
	        });
	      jButtonInitOpen.setText("設定を開く");
	      jPanelSouth.add(jButtonInitOpen);
	      jPanelSouth.add(btnNewButton_2);

	      //---メイン作成物-----------------------------------------------------
	      jPanel1.add(jPanelCenter, BorderLayout.CENTER);
  }
	//---------------------------------------------------------------------------
	/**
	 * iniを読み込む、または保存する
	 */
	//---------------------------------------------------------------------------
	public void updateIni( boolean bo, File file ) {

		// A fresh DialogInit is used on each call. When bo is true, the file is read first and
		// each updateIni call copies the stored value into its component. When bo is false, the
		// same calls copy the components into jInit, and saving happens only after all of them.
		DialogInit jInit = new DialogInit ( title , classNameAction);
		if ( bo ) {
			// A null file means the default ini file; the constructor passes null unless a file
			// was given.
			if ( file == null ) {
				jInit.readFile();

			} else {
				jInit.readFile( file.getAbsolutePath() ,appMediator.getLandReport());
			}
		}

	      jInit.updateIniForOpen( this.jFileChooser , bo );
	      // The validity checkbox is still read and written here although the constructor removes
	      // it from the panel.
	      jInit.updateIni( this.jCheckBoxCheckValid , bo );
	      //SL独自の機能
	      jInit.updateIni( this.jCheckBoxRemveFeature00 ,"jCheckBoxRemveFeature00",  bo );
	      jInit.updateIni( this.jCheckBoxRemveFeature01 ,"jCheckBoxRemveFeature01", bo );
	      jInit.updateIni( this.jCheckBoxRemveFeature02 ,"jCheckBoxRemveFeature02", bo );

	      jInit.updateIni( this.jCheckBoxShow3D, bo );
	      jInit.updateIni( this.jCheckBoxShowBox, bo );
	      jInit.updateIni( this.jCheckBoxListFeature , bo );
	      // The combo boxes are stored under fixed labels; null is passed for the third argument.
	      jInit.updateIni( this.jComboBoxListCount , "リスト数" , null , bo );
	      jInit.updateIni( this.jCheckBoxTransform , bo );
	      jInit.updateIni( this.jComboBoxCoordNumber , "座標系", null , bo );
	      jInit.updateIni( this.jCheckBoxHasElevation , bo );
	      // The elevation field is keyed by its label's text rather than by a fixed string.
	      jInit.updateIni( this.jTextFieldElevationName , this.jLabelElevationName.getText() , bo );

		//保存の場合は.iniを保存する------------------------------------
		if ( bo == false ) {
			//.iniを生成か上書きする
			if ( file == null ) {
				jInit.saveFile();

			} else {
				jInit.saveFile( file.getAbsolutePath() ,appMediator.getLandReport());
			}
		} else {
			// Only after loading are enabled states resynced, because selecting checkboxes from
			// code does not fire their ActionListeners.
			updateEnabled();
		}
	}
    /**
     * Each dependent control is enabled exactly when its controlling checkbox is selected; it is
     * called after loading and from the checkbox handlers.
     */
    void updateEnabled() {
    	this.jComboBoxCoordNumber.setEnabled( this.jCheckBoxTransform.isSelected() );
    	this.jComboBoxListCount.setEnabled( this.jCheckBoxListFeature.isSelected() );
    	if ( this.jCheckBoxHasElevation.isSelected()) {
        	this.jTextFieldElevationName.setEnabled(true);
        	this.jLabelElevationName.setEnabled(true);
    	} else {
        	this.jTextFieldElevationName.setEnabled(false);
        	this.jLabelElevationName.setEnabled(false);
    	}
	}

	//data作成メソッド-----------------------------------------------------------
	/**
	 * 初期化する
	 */
	public void initialize() {
	}
	//-----------------------------------------------------------------------------
	/**
	 * 入力可能状態か確認する
	 */
	//-----------------------------------------------------------------------------
	public boolean checkValid() {
	  // Always reports the input as ready, so callers never see a rejection from this panel.
	  return true;
	}
	//-----------------------------------------------------------------------------
	//SL独自の機能
	boolean isRemveFeature00() { return jCheckBoxRemveFeature00.isSelected();}
	/**
	 * These three return the feature-removal choices directly from their checkboxes.
	 */
	boolean isRemveFeature01() { return jCheckBoxRemveFeature01.isSelected();}
	boolean isRemveFeature02() { return jCheckBoxRemveFeature02.isSelected();}
			
	/**
	 * 地物をリストアップする
	 */
	//-----------------------------------------------------------------------------
	public boolean isListFeature() { return jCheckBoxListFeature.isSelected();}
	//-------------------------------------------------------------------------
	//地物リスト数
	//-------------------------------------------------------------------------
	public int getListCount() {
		
          // The selected index is mapped to a feature-count limit; for example, index 2 gives 500.
          switch ( jComboBoxListCount.getSelectedIndex() ) {
            case 0 : return  100;
            case 1 : return  200;
            case 2 : return  500;
            case 3 : return  1000;
            case 4 : return  2000;
            case 5 : return  5000;
            case 6 : return  10000;
            // An index outside 0 to 6, including -1 when nothing is selected, falls back to the
            // largest limit of 10000.
            default : return  10000;
          }
	}
	
	//-----------------------------------------------------------------------------
	/**
	 * データを囲む矩形を表示する
	 */
	//-----------------------------------------------------------------------------
    public boolean isShowBox() { return jCheckBoxShowBox.isSelected(); }
	
    //-----------------------------------------------------------------------------
	/**
	 * ３Dで表示する
	 */
	//-----------------------------------------------------------------------------
    public boolean isShow3D( ) { return jCheckBoxShow3D.isSelected(); }
    //座標変換（平面直角座標系）する
    public boolean isTransform() { return jCheckBoxTransform.isSelected(); }

	//-----------------------------------------------------------------------------
	/**
	 * 座標系の原点ナンバーを応答する
	 */
	//-----------------------------------------------------------------------------
    public int getCoordNumber(){ return jComboBoxCoordNumber.getSelectedIndex()+1;}

    //標高値データがある
    public boolean hasElevationTag(){ return jCheckBoxHasElevation.isSelected();}

    //-----------------------------------------------------------------------------
	/**
	 * 標高値の要素名を取得する
	 */
	//-----------------------------------------------------------------------------
    public String getElevationName(){ return jTextFieldElevationName.getText();}
    //-----------------------------------------------------------------------------
	/**
	 * ３Dで表示する
	 */
	//-----------------------------------------------------------------------------
	private void jCheckBoxShow3D_actionPerformed( ActionEvent e ) {
		updateEnabled();
	}
	//-----------------------------------------------------------------------------
	/**
	 * 座標変換（平面直角座標系）
	 */
	//-----------------------------------------------------------------------------
    private void jCheckBoxTransform_actionPerformed( ActionEvent e ) {
      // This handler and the ones below only resync the enabled states after their checkbox
      // changes.
      updateEnabled();
    }
	//-----------------------------------------------------------------------------
	/**
	 * 標高有効
	 */
	//-----------------------------------------------------------------------------
    private void jCheckBoxHasElevation_actionPerformed( ActionEvent e ) {
      updateEnabled();
    }
	//-----------------------------------------------------------------------------
	/**
	 * リストアップ
	 */
	//-----------------------------------------------------------------------------
    private void jCheckBoxListFeature_actionPerformed( ActionEvent e ) {
      updateEnabled();
    }
	/**
	 * If the save dialog returns null, nothing is written; otherwise the current settings are
	 * saved to the chosen file.
	 */
	private void processInitSave() {
	    File file = DialogInit.getFileSave( title , this );
	    if ( file != null ) {
	      updateIni ( false , file );
	    }
	  }

	  /**
	   * Loading a chosen file overwrites every persisted control, then updateEnabled resyncs the
	   * dependent controls; a null result leaves the panel unchanged.
	   */
	  private void processInitOpen() {
	    File file = DialogInit.getFileOpen( title , this );
	    if ( file != null ) {
	      updateIni ( true , file );
	    }
	  }
      
}
