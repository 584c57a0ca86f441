/*
 * Shows a modal Swing dialog that collects the options for writing elevation-model data from an
 * input folder to an Esri ASCII raster file: mesh type, how to replace -9999 values, coordinate
 * system number, an optional range file, an added geoid height, the lower-left cell position and
 * the output path. The constructor builds the components in jbInit, fills the coordinate-system
 * combo box, then loads saved settings through updateIni, which finishes by syncing enabled states
 * in updateEnabled. Pressing OK validates the two paths, writes the current settings back through
 * the same updateIni key list, sets the OK flag and disposes the dialog. After that, the getters
 * read the values straight from the components.
 */
package ixdefen.main.fgd;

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
import javax.swing.JComboBox;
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
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 国土地理院_基盤地図情報_数値標高モデル（EsriASCII形式）保存ダイアログ
 *
 */
class FGDDem2BlEsriAscii0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by processButtonOk, and only after validation and the settings save
	 * succeed. Cancel sets it to false. Closing the window any other way leaves it unchanged,
	 * which is why initialize clears it.
	 */
	private boolean isOK;
	
	/**
	 * Supplies the land frame that owns the file choosers and the land report passed to DialogInit
	 * when a named settings file is read or written.
	 */
	private AppMediator appMediator;
	
	/**
	 * Items are filled by SwingUtil in the constructor. getCoordSystemNumber turns the selected
	 * index into a number by adding one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = 
		new JComboBox();
	
	private final JTextField jTextFieldOpenXml = 
		new JTextField();

	private final JTextField jTextFieldSaveAny = 
		new JTextField();

	private final JPanel jPanelSouth = 
		new JPanel();
	
	private final JButton jButtonOK = 
		new JButton();
	
	private final JButton jButtonCancel = 
		new JButton();

	private final JPanel jPanelOpenXml = 
		new JPanel();
	
	private final JButton jButtonOpenXml = 
		new JButton();

	private final JPanel jPanelCenter = 
		new JPanel();

	private final JPanel jPanelSaveAny = 
		new JPanel();

	private final BorderLayout bl_jPanelSaveAny = 
		new BorderLayout();
	
	private final JButton jButtonSaveAny = 
		new JButton();

	private final BorderLayout bl_jPanelOpenXml = 
		new BorderLayout();
	
	private final JButton jButtonInitSave = 
		new JButton();
	private final JButton jButtonInitOpen = 
		new JButton();
	private final JButton jButtonHelp = 
		new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = 
		new JLabel("");
	private final JLabel jLabelSpace2 = 
		new JLabel("");
	private final JPanel jPanelCoordSystemNumber = 
		new JPanel();
	private final JPanel jPanelOpenFile = 
		new JPanel();
	private final JTextField jTextFieldOpenFile = 
		new JTextField();
	private final JButton jButtonOpenFile = 
		new JButton();
	private final JCheckBox jCheckBoxOpenFile = 
		new JCheckBox("指定");
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton();
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton();
	/**
	 * Keeps the three mesh-type radio buttons mutually exclusive, so exactly one of isMeshType001,
	 * isMeshType005 and isMeshType010 is true once one has been selected.
	 */
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JPanel jPanelGeoidHeight = new JPanel();
	private final JCheckBox jCheckBoxGeoidHeight = new JCheckBox("加える高さ");
	private final JTextField jTextFieldGeoidHeight = new JTextField();
	private final JPanel jPanelSaveType = new JPanel();
	private final JRadioButton jRadioButtonSaveTypeCorner = new JRadioButton();
	private final JRadioButton jRadioButtonSaveTypeCenter = new JRadioButton();
	private final ButtonGroup buttonGroupSaveType = new ButtonGroup();
	private final JPanel jPanelChange9999 = new JPanel();
	/**
	 * Disabled in jbInit, and no code in this class enables it again, so its checked state changes
	 * only through updateIni.
	 */
	private final JCheckBox jCheckBoxChange9999 = new JCheckBox("標高値を設定");
	private final JTextField jTextFieldElevation9999 = new JTextField();
	private final JPanel jPanelKindSeaLeve = new JPanel();
	private final JCheckBox jCheckBoxKindSeaLevel = new JCheckBox("標高値を設定");
	private final JTextField jTextFieldKindSeaLevel = new JTextField();
	private final JPanel jPanelKindInsideWater = new JPanel();
	private final JCheckBox jCheckBoxKindInsideWater = new JCheckBox("標高値を設定");
	private final JTextField jTextFieldKindInsideWater = new JTextField();
	private final JPanel jPanelKindNoData = new JPanel();
	private final JCheckBox jCheckBoxKindNoData = new JCheckBox("標高値を設定");
	private final JTextField jTextFieldKindNoData = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	/**
	 * Declared last but added first in jPanelMeshType, so it appears as the leftmost mesh option.
	 */
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton();

	/**
	 * コンストラクタ
	 */
	FGDDem2BlEsriAscii0Dialog( final String title , AppMediator appMediator ){
		
		// No owner window is given here. Centring over a frame is done separately by
		// setLocationToCenter.
		super();
		
		// The title must be set before updateIni runs, because updateIni, checkValid and the
		// settings-file choosers all read it through getTitle.
		this.setTitle( title );
		
		this.appMediator = appMediator;

		// jbInit runs before the combo box is filled and before settings are loaded, so the
		// components exist when updateIni copies values into them. If jbInit throws, the trace is
		// printed and construction carries on with whatever was built.
		try{
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// コンボボックスを設定する
		SwingUtil.initializeComboBoxCoordSystemNumber( this.jComboBoxCoordSystemNumber );

		// 設定を読み込む
		updateIni( true , null );
		
	}

	/**
	 * ＧＵＩを構築する
	 */
	private void jbInit() throws Exception{

		// ＯＫボタンを設定する
		jButtonOK.setText("OK");
		// Each button gets an anonymous listener that only forwards to a private handler, so the
		// logic lives in the processButton methods.
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			}
		);

		// キャンセルボタンを設定する
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);

		// モーダルに設定する
		this.setModal( true );

		// ダイアログの初期化の設定ファイルを保存するボタンを設定する
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				}
			);

		// ダイアログの初期化の設定ファイルを開くボタンを設定する
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				}
			);
		
		// 南部パネルにボタン類を設定する
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		// 入力フォルダ
		
		getContentPane().add( jPanelCenter , BorderLayout.CENTER );
		// The 14 rows match the 14 children added below, spacer labels included. Because
		// GridLayout derives the column count from rows, a 15th child would give (15+14-1)/14 = 2
		// columns instead of one.
		jPanelCenter.setLayout( new GridLayout( 14 , 1 , 0 , 0 ) );
	
		jPanelOpenXml.setBorder(
			new TitledBorder(
				null,
				"基盤地図情報の数値標高モデル（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null
			)
		);
		jPanelCenter.add( jPanelOpenXml );
		jPanelOpenXml.setLayout( bl_jPanelOpenXml );

		jTextFieldOpenXml.setHorizontalAlignment( SwingConstants.LEFT );
		jButtonOpenXml.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The chooser writes the chosen folder into jTextFieldOpenXml itself. The
						// frame from appMediator acts as its parent.
						DialogOpen.selectOpenXml( false , jTextFieldOpenXml , appMediator.getLandFrame() );
					}
				}
		);
		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add( jButtonOpenXml, BorderLayout.EAST );
		jPanelOpenXml.add( jTextFieldOpenXml , BorderLayout.CENTER );

		
		
		
		// タイプ
		jPanelMeshType.setBorder(
			new TitledBorder(
				null,
				"タイプ",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null
			)
		);
		jPanelCenter.add( jPanelMeshType );
		// Setting rows to 0 lets GridLayout compute rows from three columns, so the three mesh
		// buttons share one row: (3+3-1)/3 = 1.
		GridLayout jPanelMeshTypeGridLayout = new GridLayout();
		jPanelMeshTypeGridLayout.setColumns( 3 );
		jPanelMeshTypeGridLayout.setRows( 0 );
		jPanelMeshType.setLayout( jPanelMeshTypeGridLayout );

		buttonGroupMeshType.add( jRadioButtonMeshType001 );
		jRadioButtonMeshType001.setText("1mメッシュ(標高) 0.04秒間隔");
		jPanelMeshType.add( jRadioButtonMeshType001 );

		buttonGroupMeshType.add( jRadioButtonMeshType005 );
		jRadioButtonMeshType005.setText("5mメッシュ(標高) 0.2秒間隔");
		// This default holds only until updateIni loads saved settings, which may select a
		// different button.
		jRadioButtonMeshType005.setSelected( true );
		jPanelMeshType.add( jRadioButtonMeshType005 );

		buttonGroupMeshType.add( jRadioButtonMeshType010 );
		jRadioButtonMeshType010.setText("10mメッシュ(標高) 0.4秒間隔");
		jPanelMeshType.add( jRadioButtonMeshType010 );

		// An empty label takes up one of the 14 rows as a visual gap.
		jPanelCenter.add( jLabelSpace0 );
		

		// -9999の場合に標高値に置き換える
		jPanelChange9999.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"xmlの値が-9999の場合の処理（ 内水面や海水面の場合の処理）",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelChange9999 );
		// With rows 0 and 5 columns, the check box and text field fill the first two of five
		// equal-width cells, so each is one fifth of the panel width.
		jPanelChange9999.setLayout( new GridLayout( 0 , 5 , 0 , 0 ) );
		jCheckBoxChange9999.setEnabled( false );
		jCheckBoxChange9999.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		jPanelChange9999.add( jCheckBoxChange9999  );
		// updateEnabled turns this field on or off to match jCheckBoxChange9999 whenever that
		// method runs.
		jTextFieldElevation9999.setEnabled( false );
		jTextFieldElevation9999.setText("0.0");
		jTextFieldElevation9999.setHorizontalAlignment( SwingConstants.RIGHT );
		jPanelChange9999.add( jTextFieldElevation9999  );

		
		// xmlの値が-9999の場合の処理（ 海水面の場合の処理）
		jPanelKindSeaLeve.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"xmlの値が-9999の場合の処理　海水面",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelKindSeaLeve );
		jPanelKindSeaLeve.setLayout( new GridLayout( 0 , 5 , 0 , 0 ) );
		// The sea-level, inland-water and no-data check boxes call updateEnabled, but that method
		// does not touch their text fields, which keep their enabled state whatever the boxes
		// show.
		jCheckBoxKindSeaLevel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		jPanelKindSeaLeve.add( jCheckBoxKindSeaLevel  );
		jTextFieldKindSeaLevel.setText("0.0");
		jTextFieldKindSeaLevel.setHorizontalAlignment( SwingConstants.RIGHT );
		jPanelKindSeaLeve.add( jTextFieldKindSeaLevel  );

		
		// xmlの値が-9999の場合の処理（ 内水面の場合の処理）
		jPanelKindInsideWater.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"xmlの値が-9999の場合の処理　内水面",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelKindInsideWater );
		jPanelKindInsideWater.setLayout( new GridLayout( 0 , 5 , 0 , 0 ) );
		jCheckBoxKindInsideWater.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		jPanelKindInsideWater.add( jCheckBoxKindInsideWater  );
		jTextFieldKindInsideWater.setText("0.0");
		jTextFieldKindInsideWater.setHorizontalAlignment( SwingConstants.RIGHT );
		jPanelKindInsideWater.add( jTextFieldKindInsideWater  );

		
		// xmlの値が-9999の場合の処理（ データなし）
		jPanelKindNoData.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"xmlの値が-9999の場合の処理　データなし",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelKindNoData );
		jPanelKindNoData.setLayout( new GridLayout( 0 , 5 , 0 , 0 ) );
		jCheckBoxKindNoData.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		jPanelKindNoData.add( jCheckBoxKindNoData  );
		jTextFieldKindNoData.setText("0.0");
		jTextFieldKindNoData.setHorizontalAlignment( SwingConstants.RIGHT );
		jPanelKindNoData.add( jTextFieldKindNoData  );

		
		jPanelCenter.add( jLabelSpace1 );
		
		// 座標系
		jPanelCoordSystemNumber.setBorder(
			new TitledBorder(
				null,
				"平面直角座標系番号",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null
			)
		);
		jPanelCenter.add( jPanelCoordSystemNumber );
		jPanelCoordSystemNumber.setLayout( new GridLayout( 0 , 1 , 0 , 0 ) );
		jPanelCoordSystemNumber.add( jComboBoxCoordSystemNumber  );

		// 範囲指定ファイル
		jPanelOpenFile.setBorder(
			new TitledBorder(
				UIManager.getBorder( "TitledBorder.border" ),
				"範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color( 0 , 0 , 0 )
			)
		);
		jPanelCenter.add( jPanelOpenFile );
		jPanelOpenFile.setLayout( new BorderLayout() );

		jTextFieldOpenFile.setHorizontalAlignment( SwingConstants.LEFT );
		jPanelOpenFile.add( jTextFieldOpenFile , BorderLayout.CENTER );

		jButtonOpenFile.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						File file =
							DifferentExtensions.selectOpenFile(
								appMediator.getLandFrame()
							);
						// A null result means no file was chosen, and the field keeps its old
						// text.
						if( file != null ){
							jTextFieldOpenFile.setText( file.getAbsolutePath() );
						}
					}
				}
		);
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add( jButtonOpenFile, BorderLayout.EAST );
		
		// 範囲指定ファイルの使用有無チェックボックス
		jCheckBoxOpenFile.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		// Checking this box enables the range-file text field and button through updateEnabled.
		// isOpenFile reports it to the caller.
		jPanelOpenFile.add( jCheckBoxOpenFile, BorderLayout.WEST );

		// ジオイド高を加える
		jPanelGeoidHeight.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"ジオイド高を加える",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelGeoidHeight );
		jPanelGeoidHeight.setLayout( new GridLayout( 0 , 5 , 0 , 0 ) );
		jCheckBoxGeoidHeight.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
			);
		jPanelGeoidHeight.add( jCheckBoxGeoidHeight  );
		// This default is overwritten by any saved value when updateIni reads settings.
		jTextFieldGeoidHeight.setText("30.0");
		jTextFieldGeoidHeight.setHorizontalAlignment( SwingConstants.RIGHT );
		jPanelGeoidHeight.add( jTextFieldGeoidHeight  );
		
		
		jPanelCenter.add( jLabelSpace2 );
		
	
		// 左下セル位置
		jPanelSaveType.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"左下セルの位置",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		jPanelCenter.add( jPanelSaveType );
		GridLayout jPanelSaveTypeGridLayout = new GridLayout();
		jPanelSaveTypeGridLayout.setColumns( 2 );
		jPanelSaveTypeGridLayout.setRows( 0 );
		jPanelSaveType.setLayout( jPanelSaveTypeGridLayout );

		buttonGroupSaveType.add( jRadioButtonSaveTypeCorner );
		jRadioButtonSaveTypeCorner.setText("左下セルの左下角");
		// Corner is the default lower-left cell position, and the ButtonGroup makes Center its
		// only alternative.
		jRadioButtonSaveTypeCorner.setSelected( true );
		jPanelSaveType.add( jRadioButtonSaveTypeCorner );

		buttonGroupSaveType.add( jRadioButtonSaveTypeCenter );
		jRadioButtonSaveTypeCenter.setText("左下セルの中心");
		jPanelSaveType.add( jRadioButtonSaveTypeCenter );
		

		// ＥｓｒｉＡＳＣＩＩラスターファイル
		jPanelSaveAny.setBorder(
				new TitledBorder(
					UIManager.getBorder( "TitledBorder.border" ) ,
					"EsriASCIIラスターファイル（出力ファイル）",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color( 0 , 0 , 0 )
				)
		);
		
		jPanelCenter.add( jPanelSaveAny );
		jPanelSaveAny.setLayout( bl_jPanelSaveAny );

		jTextFieldSaveAny.setHorizontalAlignment( SwingConstants.LEFT );
		jButtonSaveAny.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The true flag and target field go to DialogSave, which puts the chosen
						// output path into jTextFieldSaveAny.
						DialogSave.selectSaveAny( true , jTextFieldSaveAny , appMediator.getLandFrame() );
					}
				}
		);
		jButtonSaveAny.setText("選択...");
		jPanelSaveAny.add( jButtonSaveAny, BorderLayout.EAST );
		jPanelSaveAny.add( jTextFieldSaveAny , BorderLayout.CENTER );

		
		
		
		getContentPane().add( jPanelSouth , BorderLayout.SOUTH );

		jButtonHelp.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ){
					// The help topic key is the class name as a literal string, so renaming the
					// class does not change which help is shown.
					DialogHelp.processHelp("FGDDem2BlEsriAscii0Dialog"); //$NON-NLS-1$
				}
			}
		);
		jPanelSouth.add( jButtonHelp );
	}
	
	/**
	 * 設定ファイルを読み込み、あるいは保存する
	 *
	 * @param   read       設定を読み込む
	 *                     読み込まない場合は設定を保存する
	 * @param   file       ファイル
	 */
	private void updateIni( boolean read , File file ){
		
		// ダイアログの設定ファイル
		DialogInit init = new DialogInit( this.getTitle() );
		// When reading, the file is loaded before any component is touched, so the updateIni calls
		// below copy stored values into the components. When writing, the calls copy component
		// values into init first and the save happens at the end.
		if( read ){
			if( file == null ){
				init.readFile();
			}else{
				// A null file means the default settings file tied to this DialogInit. A chosen
				// file is read by absolute path, with the land report passed along.
				init.readFile( file.getAbsolutePath() , this.appMediator.getLandReport() );
			}
		}
		
		// 入力フォルダ
		init.updateIni( this.jTextFieldOpenXml , "jTextFieldOpenXml" , read );
		
		// タイプ
		init.updateIni( this.jRadioButtonMeshType001 , "jRadioButtonMeshType001" , read );
		// Each key is the field name used on both read and write. Changing a key string makes
		// previously saved values for that component unreachable.
		init.updateIni( this.jRadioButtonMeshType005 , "jRadioButtonMeshType005" , read );
		init.updateIni( this.jRadioButtonMeshType010 , "jRadioButtonMeshType010" , read );

		// -9999の場合に標高値に置き換える
		init.updateIni( this.jCheckBoxChange9999 , "jCheckBoxChange9999" , read );
		init.updateIni( this.jTextFieldElevation9999 , "jTextFieldElevation9999" , read );

		// xmlの値が-9999の場合の処理（ 海水面の場合の処理）
		init.updateIni( this.jCheckBoxKindSeaLevel , "jCheckBoxKindSeaLevel" , read );
		init.updateIni( this.jTextFieldKindSeaLevel , "jTextFieldKindSeaLevel" , read );

		// xmlの値が-9999の場合の処理（ 内水面の場合の処理）
		init.updateIni( this.jCheckBoxKindInsideWater , "jCheckBoxKindInsideWater" , read );
		init.updateIni( this.jTextFieldKindInsideWater , "jTextFieldKindInsideWater" , read );

		// xmlの値が-9999の場合の処理（ データなし）
		init.updateIni( this.jCheckBoxKindNoData , "jCheckBoxKindNoData" , read );
		init.updateIni( this.jTextFieldKindNoData , "jTextFieldKindNoData" , read );

		// 平面直角座標系番号
		init.updateIni( this.jComboBoxCoordSystemNumber , "jComboBoxCoordSystemNumber" , null , read );

		// 範囲指定ファイル
		init.updateIni( this.jCheckBoxOpenFile , "jCheckBoxOpenFile" , read );
		// The key is jTextFieldOpenKml, not the field's own name, so the range-file path is stored
		// under that key and must stay so for existing settings files to load it.
		init.updateIni( this.jTextFieldOpenFile , "jTextFieldOpenKml" , read );
		
		// ジオイド高を加える
		init.updateIni( this.jCheckBoxGeoidHeight , "jCheckBoxGeoidHeight" , read );
		init.updateIni( this.jTextFieldGeoidHeight , "jTextFieldGeoidHeight" , read );
		
		// 左下セル位置
		init.updateIni( this.jRadioButtonSaveTypeCorner , "jRadioButtonSaveTypeCorner" , read );
		init.updateIni( this.jRadioButtonSaveTypeCenter , "jRadioButtonSaveTypeCenter" , read );
		
		// EsriASCIIラスターファイル
		init.updateIni( this.jTextFieldSaveAny , "jTextFieldSaveAny" , read );
		
		// 設定を保存する
		if( ! read ){
			// Saving waits until every component has been copied into init, so the file holds the
			// full current state.
			if( file == null ){
				init.saveFile();
			}else{
				init.saveFile( file.getAbsolutePath() , this.appMediator.getLandReport() );
			}
		}else{
			// After a read, the loaded check-box states must be reflected in which fields are
			// enabled. Without this call the fields would keep the states set in jbInit.
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの使用可能を設定する
	 */
	private void updateEnabled(){
		// 範囲指定ファイルを有効にする
		boolean openFile = this.jCheckBoxOpenFile.isSelected();
		// The range-file text field and its chooser button follow the check box together, so a
		// path can only be edited or chosen while the range file is in use.
		this.jTextFieldOpenFile.setEnabled( openFile );
		this.jButtonOpenFile.setEnabled( openFile );
		// -9999の場合に標高値に置き換える
		this.jTextFieldElevation9999.setEnabled( this.jCheckBoxChange9999.isSelected() );
		// ジオイド高を加える
		this.jTextFieldGeoidHeight.setEnabled( this.jCheckBoxGeoidHeight.isSelected() );
	}
	
	/**
	 * 初期化する
	 */
	void initialize(){

		// Resets the result flag so a later isOK call reports false unless OK is pressed during
		// the next showing.
		this.isOK = false;
	}

	/**
	 * ＯＫボタンが押されたか
	 *
	 */
	boolean isOK(){
		return this.isOK;
	}

	/**
	 * 基盤地図情報の数値標高モデル（入力フォルダ）
	 * @return      基盤地図情報の数値標高モデル（入力フォルダ）
	 */
	String getOpenXml(){
		// Reads the text field directly, so the value is whatever was typed or chosen, even after
		// dispose. checkValid only tested it when OK was pressed.
		return this.jTextFieldOpenXml.getText();
	}

	/**
	 * メッシュタイプがどれか
	 */
	boolean isMeshType001(){
		return this.jRadioButtonMeshType001.isSelected();
	}
	boolean isMeshType005(){
		return this.jRadioButtonMeshType005.isSelected();
	}
	boolean isMeshType010(){
		return this.jRadioButtonMeshType010.isSelected();
	}
	
	/**
	 * xmlの値が-9999時の置き換え処理を行うか（海水面）
	 */
	boolean isKindSeaLevel(){
		return this.jCheckBoxKindSeaLevel.isSelected();
	}
	double getKindSeaLevel(){
		// The text field is converted on every call with StringUtil.parseDouble, so the result
		// follows the field's current text rather than a value stored when OK was pressed.
		return StringUtil.parseDouble( this.jTextFieldKindSeaLevel.getText() );
	}
	
	/**
	 * xmlの値が-9999時の置き換え処理を行うか（内水面）
	 */
	boolean isKindInsideWater(){
		return this.jCheckBoxKindInsideWater.isSelected();
	}
	double getKindInsideWater(){
		return StringUtil.parseDouble( this.jTextFieldKindInsideWater.getText() );
	}
	
	/**
	 * xmlの値が-9999時の置き換え処理を行うか（データなし）
	 */
	boolean isKindNoData(){
		return this.jCheckBoxKindNoData.isSelected();
	}
	double getKindNoData(){
		return StringUtil.parseDouble( this.jTextFieldKindNoData.getText() );
	}
	
	/**
	 * 平面直角座標系番号
	 * @return      平面直角座標系番号
	 */
	int getCoordSystemNumber(){
		// Converts the zero-based combo index to a one-based number: the first entry (index 0)
		// gives 1, and the ninth (index 8) gives 9.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/**
	 * 範囲指定ファイルを使用するか
	 * @return      範囲指定ファイルを使用するか
	 */
	boolean isOpenFile(){
		return this.jCheckBoxOpenFile.isSelected();
	}
	
	/**
	 * 範囲指定ファイル
	 * @return      範囲指定ファイル
	 */
	String getOpenFile(){
		return this.jTextFieldOpenFile.getText();
	}

	/**
	 * ジオイド高を加えるか
	 */
	boolean isGeoidHeight(){
		return this.jCheckBoxGeoidHeight.isSelected();
	}

	/**
	 * 加える高さ
	 * @return      加える高さ
	 */
	double getGeoidHeight(){
		return StringUtil.parseDouble( this.jTextFieldGeoidHeight.getText() );
	}

	/**
	 * セルの左下位置がセルの左下角か
	 * @return      セルの左下位置がセルの左下角か
	 */
	boolean isSaveTypeCorner(){
		// Exactly one of isSaveTypeCorner and isSaveTypeCenter is true, because both buttons
		// belong to buttonGroupSaveType.
		return this.jRadioButtonSaveTypeCorner.isSelected();
	}
	
	/**
	 * セルの左下位置がセルの中心か
	 * @return      セルの左下位置がセルの中心か
	 */
	boolean isSaveTypeCenter(){
		return this.jRadioButtonSaveTypeCenter.isSelected();
	}
	
	/**
	 * EsriASCIIラスターファイル
	 * @return      EsriASCIIラスターファイル
	 */
	String getSaveAny(){
		return this.jTextFieldSaveAny.getText();
	}
	
	/**
	 * 入力をチェックする
	 *
	 * @return      入力をエラーのない場合に true を返す。
	 */
	private boolean checkValid(){
		// Only the input folder and output path are checked, through SwingUtil.checkString with
		// the dialog title. The first failure stops the check, so the output field is not tested
		// while the input field fails.
		if( ! SwingUtil.checkString( this.getTitle() , "XML入力フォルダ" , this.jTextFieldOpenXml ) ){
			return false;
		}
		// The string passed here is a label for SwingUtil.checkString and does not change which
		// field is tested.
		if( ! SwingUtil.checkString( this.getTitle() , "LAS出力フォルダ" , this.jTextFieldSaveAny ) ){
			return false;
		}
		return true;
	}
	
	/**
	 * ウィンドウの位置をフレームの中央にする
	 * スクリーンからはみ出さないようにする。
	 */
	void setLocationToCenter( JFrame owner ){
		Dimension dialogSize = this.getSize();
		Dimension frameSize = owner.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point point = owner.getLocation();
		// Offsets the owner's top-left corner by half the size difference. With the owner at
		// (100,50) and 800×600, and a 400×300 dialog, the corner moves by (200,150) to (300,200).
		point.translate(
			( frameSize.width - dialogSize.width ) / 2,
			( frameSize.height - dialogSize.height ) / 2
		);
		// Clamps each coordinate so the dialog stays on screen. A 1920-wide screen limits x to
		// 1920−400 = 1520. A dialog wider than the screen makes the upper bound negative, and max
		// then pins x to 0.
		point.x = Math.max( 0 , Math.min( point.x , screenSize.width - this.getSize().width ) );
		point.y = Math.max( 0 , Math.min( point.y , screenSize.height - this.getSize().height ) );
		this.setLocation( point.x , point.y );
	}
	
	/**
	 * ＯＫボタンの処理を行う
	 */
	private void processButtonOk(){
		// If validation fails the method returns early, so the dialog stays open, nothing is saved
		// and isOK is not changed.
		if( ! checkValid() ){
			// 処理しない
			return;
		}
		// The default settings file is written before the dialog closes, so the next dialog built
		// with this title loads these values in its constructor.
		this.updateIni( false , null );
		this.isOK = true;
		// Because the dialog is modal, dispose ends the blocking show. The caller then reads isOK
		// and the getters, whose components still hold their values.
		this.dispose();
	}
	
	/**
	 * キャンセルボタンの処理を行う
	 */
	private void processButtonCancel(){
		// Cancel discards edits for the settings file because updateIni is not called, but the
		// components keep their edited text until the dialog is rebuilt.
		this.isOK = false;
		this.dispose();
	}
	
	/**
	 * 設定を保存ボタンの処理を行う
	 */
	private void processButtonInitSave(){
		// ファイルを選択する
		File file = DialogInit.getFileSave( this.getTitle() , this );
		// A null result means the user cancelled the chooser, and nothing is written.
		if( file != null ){
			// 設定を保存する
			this.updateIni( false , file );
		} 
	}
	
	/**
	 * 設定を開くボタンの処理を行う
	 */
	private void processButtonInitOpen(){
		// ファイルを選択する
		File file = DialogInit.getFileOpen( this.getTitle() , this );
		// On a successful choice, updateIni reads that file into the components and then runs
		// updateEnabled. A null result leaves everything as it was.
		if( file != null ){
			// 設定を読み込む
			this.updateIni( true , file );
		} 
	}
	
}
