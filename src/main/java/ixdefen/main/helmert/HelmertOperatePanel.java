/*
 * Runs the Helmert transformation panel: a table of source/destination point pairs held in one
 * HelmertData, buttons that fill rows from selected points or reference points, compute a
 * translation-only, no-scale or scaled fit, and apply the fit to the first loaded Chiseki Format
 * 2000 (CF2) data. Edits to pairs or CF2 records follow one undo pattern: build a GeoStateEdit
 * from the mediator's offset vector, store the pre-state, make the change, then end the edit and
 * hand it to AppMediator. After most button actions, updateEnabled recomputes which buttons can be
 * used from the pair count, the calculated dimension, the CF2 Helmert dimension and the table
 * selection. Results can be saved as a residual CSV, as CF2 files, as a figure-point CSV or as a
 * world file. The option key type read at construction decides whether the CF2-specific controls
 * stay on the panel.
 */
package ixdefen.main.helmert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.gik.GIKData;
import ixdefen.file.gik.GIKPoint;
import ixdefen.file.helmert.HelmertData;
import ixdefen.file.helmert.HelmertPair;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LF2Mediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.image.ImageSaveWorldFileAction;
import ixdefen.main.lf2.LF2ChangeDataAction;
import ixdefen.main.lf2.LF2ChangeDataPanel;
import ixdefen.main.lf2.LF2WriteAction;
import ixdefen.swing.DialogInit;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ヘルマート変換で地籍フォーマットの座標を変換するパネル
 *
 */
public class HelmertOperatePanel extends JPanel
{
	/**
	 * Character encoding for the OutputStreamWriter that writes the figure-point CSV in
	 * processSaveFigureCsv.
	 */
	private static final String ENCODING = "Windows-31J";
	/**
	 * Number of decimal places used with Fmt.fmt when reference-point or CF2 coordinates are
	 * turned into the coordinate strings stored in a pair.
	 */
	private static final int DECIMAL_PLACE_LF2 = 3;

	/** パネル名 */
	private static final String PANEL_NAME = "Helmert";

	/**
	 * Chosen in the constructor from AppOpt.getOptKeyType. When false, the CF2 buttons are
	 * removed, reference points are read from fixed panel indices 0 and 1, and point names are
	 * generated instead of asked for.
	 */
	private boolean applicationLF2 = true;

	/** ヘルマート変換データ */
	private HelmertData helmertData = new HelmertData();

	/** 残差表csvファイルを開く用 */
	private JFileChooser openChooser;

	/** 残差表csvファイル保存用(縮尺なし) */
	private JFileChooser csvChooser;

	/** 残差表csvファイル保存用(縮尺あり) */
	private JFileChooser resultChooser;

	/** 図上測定点csvファイル保存用 */
	private JFileChooser figureChooser;

	/** 保存アクション */
	private LF2WriteAction lf2WriteActionCf2;

	/** 縮尺あり変換保存アクション */
	private LF2WriteAction lf2WriteActionCf2Scaled;

	/**
	 * Created on the first world-file button press and reused for every later press.
	 */
	private ImageSaveWorldFileAction imageSaveWorldFileAction;

	/** 2D表示と地籍フォーマットへの仲介人 */
	private AppMediator appMediator;

	/** テーブル */
	private HelmertTable helmertTable;

	private JPanel jPanelNorth = new JPanel();

	private JPanel jPanelCenter = new JPanel();

	/**
	 * Runs processCalcHelmert with dimension 4, the fit with scale, rotation and translation. In
	 * non-CF2 mode this is the only calculate button left on the panel.
	 */
	private JButton jButtonCalc4 = new JButton();

	private JScrollPane jScrollPane = new JScrollPane();

	private BorderLayout borderLayout1 = new BorderLayout();

	private BorderLayout borderLayout2 = new BorderLayout();

	private JButton jButtonOpenCsv = new JButton();

	private JButton jButtonSaveCsv0 = new JButton();

	private JButton jButtonSetDstSelected = new JButton();

	private JPanel jPanelSouth = new JPanel();

	/**
	 * Read-only line that processCalcHelmert fills with the fit title, the parameter text and, in
	 * Japanese, the residual sums.
	 */
	private JTextField jTextFieldMessage = new JTextField();

	private BorderLayout borderLayout3 = new BorderLayout();

	private JButton jButtonSetSrcSelected = new JButton();

	private JButton jButtonAddRow = new JButton();

	private JButton jButtonDeleteRow = new JButton();

	/**
	 * Runs processCalcHelmert with dimension 2, the translation-only fit.
	 */
	private JButton jButtonCalc2 = new JButton();

	/**
	 * Runs processCalcHelmert with dimension 3, the rotation and translation fit.
	 */
	private JButton jButtonCalc3 = new JButton();

	/**
	 * No-scale transform button. It is enabled only when the CF2 Helmert dimension is 0 to 2 and
	 * the calculated dimension is 1 to 3, and it shares processTransform with jButtonTransform1.
	 */
	private JButton jButtonTransform0 = new JButton();

	private JButton jButtonFigDst = new JButton();

	/**
	 * Row of no-scale and translate controls. The constructor removes the whole row in non-CF2
	 * mode.
	 */
	private JPanel jPanelButtons0 = new JPanel();

	private FlowLayout flowLayout0 = new FlowLayout();

	private FlowLayout flowLayout2 = new FlowLayout();

	private JButton jButtonResetXY = new JButton();

	private JButton jButtonFigSrc = new JButton();

	private JButton jButtonShowDst = new JButton();

	private JButton jButtonShowSrc = new JButton();

	/**
	 * Scaled transform button. It is enabled when the calculated dimension is 4 and the CF2
	 * Helmert dimension is 0 to 3.
	 */
	private JButton jButtonTransform1 = new JButton();

	private JButton jButtonSaveCsv1 = new JButton();

	private JButton jButtonSaveCF20 = new JButton();

	private JButton jButtonSaveCF21 = new JButton();

	private JButton jButtonClearTable = new JButton();

	private JButton jButtonRotate = new JButton();

	private JPanel jPanelButtons1 = new JPanel();

	private FlowLayout flowLayout1 = new FlowLayout();

	private JButton jButtonSaveFigure = new JButton();

	private JLabel jLabelBar1 = new JLabel();

	private JLabel jLabelBar2 = new JLabel();

	/**
	 * Persisted through DialogInit under PANEL_NAME. When checked, saved CF2 files and residual
	 * CSVs get the prefix HN_ (no scale) or HS_ (scaled).
	 */
	private JCheckBox jCheckBoxPrefix = new JCheckBox();

	private JLabel jLabelSpace1 = new JLabel();

	private JLabel jLabelSpace2 = new JLabel();

	private JLabel jLabelSpace3 = new JLabel();

	private JLabel jLabelSpace4 = new JLabel();

	private JLabel jLabelSpace5 = new JLabel();

	private JLabel jLabelSpace6 = new JLabel();

	private JLabel jLabelSpace7 = new JLabel();

	/**
	 * Added last to jPanelButtons1. It is enabled only when the pairs hold a dimension-4 result,
	 * and it is removed in CF2 mode.
	 */
	private JButton jButtonSaveWorldFile = new JButton();

	/**
	 * コンストラクタ
	 */
	public HelmertOperatePanel( AppMediator pAppMediator )
	{
		appMediator = pAppMediator;
		// The table must exist before jbInit, because jbInit puts it into the scroll pane's
		// viewport.
		helmertTable = new HelmertTable( this, appMediator );
		// Binds the table to the panel's single HelmertData instance. The field is never
		// reassigned, so every later change is made on this same object.
		helmertTable.setHelmertData( helmertData, -1 );
		// Any exception from building the layout is only printed, so construction goes on with
		// whatever was already added.
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// Loads the saved prefix checkbox state and then runs updateEnabled, which queries
		// appMediator for CF2 data, so the mediator must already be stored.
		updateIni( true );
		// Each label and tooltip set in jbInit is passed as the first argument of Lang.select,
		// with an English text as the second. These calls must therefore follow jbInit, so that
		// getText returns the labels built there.
		jButtonAddRow.setText( Lang.select( jButtonAddRow.getText(), "Add Row" ) );
		jButtonAddRow.setToolTipText( Lang.select( jButtonAddRow.getToolTipText(), "Add row to table" ) );
		jButtonDeleteRow.setText( Lang.select( jButtonDeleteRow.getText(), "Delete Row" ) );
		jButtonDeleteRow.setToolTipText( Lang.select( jButtonDeleteRow.getToolTipText(), "Delete selected row" ) );
		jButtonSetDstSelected.setText( Lang.select( jButtonSetDstSelected.getText(), "Set DST" ) );
		jButtonSetDstSelected.setToolTipText( Lang.select( jButtonSetDstSelected.getToolTipText(), "Set selected refer point to DST" ) );
		jButtonSetSrcSelected.setText( Lang.select( jButtonSetSrcSelected.getText(), "Set SRC" ) );
		jButtonSetSrcSelected.setToolTipText( Lang.select( jButtonSetSrcSelected.getToolTipText(), "Set selected CF2 point to SRC" ) );
		jButtonFigDst.setText( Lang.select( jButtonFigDst.getText(), "Fig DST" ) );
		jButtonFigDst.setToolTipText( Lang.select( jButtonFigDst.getToolTipText(), "Set reference coordinate to DST" ) );
		jButtonFigSrc.setText( Lang.select( jButtonFigSrc.getText(), "Fig SRC" ) );
		jButtonFigSrc.setToolTipText( Lang.select( jButtonFigSrc.getToolTipText(), "Set reference coordinate to SRC" ) );
		jButtonShowDst.setText( Lang.select( jButtonShowDst.getText(), "Show DST" ) );
		jButtonShowDst.setToolTipText( Lang.select( jButtonShowDst.getToolTipText(), "Show DST to 2DView center" ) );
		jButtonShowSrc.setText( Lang.select( jButtonShowSrc.getText(), "Show SRC" ) );
		jButtonShowSrc.setToolTipText( Lang.select( jButtonShowSrc.getToolTipText(), "Show SRC to 2DView center" ) );
		jButtonClearTable.setText( Lang.select( jButtonClearTable.getText(), "Clear" ) );
		jButtonClearTable.setToolTipText( Lang.select( jButtonClearTable.getToolTipText(), "Clear all row" ) );
		jButtonOpenCsv.setText( Lang.select( jButtonOpenCsv.getText(), "Open Result CSV" ) );
		jButtonOpenCsv.setToolTipText( Lang.select( jButtonOpenCsv.getToolTipText(), "Open result csv file" ) );
		jButtonCalc3.setText( Lang.select( jButtonCalc3.getText(), "Calc NoScaled" ) );
		jButtonCalc3.setToolTipText( Lang.select( jButtonCalc3.getToolTipText(), "Calculate not scaled transformation" ) );
		jButtonTransform0.setText( Lang.select( jButtonTransform0.getText(), "Transform CF2" ) );
		jButtonTransform0.setToolTipText( Lang.select( jButtonTransform0.getToolTipText(), "NoScaled transform Chiseki Format 2000 data" ) );
		jButtonSaveCF20.setText( Lang.select( jButtonSaveCF20.getText(), "Save CF2" ) );
		jButtonSaveCF20.setToolTipText( Lang.select( jButtonSaveCF20.getToolTipText(), "save chiseki format 2000 files : no scaled" ) );
		jButtonSaveCsv0.setText( Lang.select( jButtonSaveCsv0.getText(), "Save Result CSV" ) );
		jButtonSaveCsv0.setToolTipText( Lang.select( jButtonSaveCsv0.getToolTipText(), "Save result csv file : no scaled" ) );
		jButtonCalc2.setText( Lang.select( jButtonCalc2.getText(), "Calc Translate" ) );
		jButtonCalc2.setToolTipText( Lang.select( jButtonCalc2.getToolTipText(), "Calculate translate only" ) );
		jButtonRotate.setText( Lang.select( jButtonRotate.getText(), "Rotate CF2" ) );
		jButtonRotate.setToolTipText( Lang.select( jButtonRotate.getToolTipText(), "Rotate Chiseki Format 2000 Data" ) );
		jButtonResetXY.setText( Lang.select( jButtonResetXY.getText(), "Reset SRC XY" ) );
		jButtonResetXY.setToolTipText( Lang.select( jButtonResetXY.getToolTipText(), "Reset XY coordinate from CF2 point name" ) );
		jButtonCalc4.setText( Lang.select( jButtonCalc4.getText(), "Calc Scaled" ) );
		jButtonCalc4.setToolTipText( Lang.select( jButtonCalc4.getToolTipText(), "Calculate scaled transformation" ) );
		jButtonTransform1.setText( Lang.select( jButtonTransform1.getText(), "Transform CF2" ) );
		jButtonTransform1.setToolTipText( Lang.select( jButtonTransform1.getToolTipText(), "Scaled transform Chiseki Format 2000 data" ) );
		jButtonSaveCF21.setText( Lang.select( jButtonSaveCF21.getText(), "Save CF2" ) );
		jButtonSaveCF21.setToolTipText( Lang.select( jButtonSaveCF21.getToolTipText(), "Save chiseki format 2000 files : no scaled" ) );
		jButtonSaveCsv1.setText( Lang.select( jButtonSaveCsv1.getText(), "Save Result CSV" ) );
		jButtonSaveCsv1.setToolTipText( Lang.select( jButtonSaveCsv1.getToolTipText(), "Save result csv file : no scaled" ) );
		jButtonSaveFigure.setText( Lang.select( jButtonSaveFigure.getText(), "Save Fig DST CSV" ) );
		jButtonSaveFigure.setToolTipText( Lang.select( jButtonSaveFigure.getToolTipText(), "Save Fig DST information to csv" ) );
		jCheckBoxPrefix.setText( Lang.select( jCheckBoxPrefix.getText(), "Prefix HN_ & HS_" ) );
		jCheckBoxPrefix.setToolTipText( Lang.select( jCheckBoxPrefix.getToolTipText(), "add prefix to save files" ) );

		// Option key types 22, 25 and 64 switch the panel to non-CF2 mode; every other value keeps
		// CF2 mode.
		switch( AppOpt.getOptKeyType() )
		{
			case 22:
			case 25:
			case 64:
				applicationLF2 = false;
				break;
			default:
				applicationLF2 = true;
				break;
		}

		// CF2 mode drops only the world-file button. The other mode strips every CF2 control from
		// the north row and from both south rows.
		if( applicationLF2 )
		{
			// 地籍フォーマット2000用ではワールドファイル作成を使わない
			jPanelButtons1.remove( jButtonSaveWorldFile );
		}
		else
		{
			// 地籍フォーマット2000用のボタンを外す
			jPanelNorth.remove( jButtonSetDstSelected );
			// The buttons that copy a selected map point need CF2 or reference-point selections,
			// so they go together with the set-destination button removed just above.
			jPanelNorth.remove( jButtonSetSrcSelected );
			// Removing this panel takes out, in one step, the no-scale calculate, transform, save
			// and CSV buttons, the translate calculate button and the rotate button.
			jPanelSouth.remove( jPanelButtons0 );
			jPanelButtons1.remove( jButtonResetXY );
			jPanelButtons1.remove( jButtonTransform1 );
			jPanelButtons1.remove( jButtonSaveCF21 );
			jPanelButtons1.remove( jButtonSaveFigure );
			jPanelButtons1.remove( jLabelBar2 );
			jPanelButtons1.remove( jCheckBoxPrefix );
			// These fixed Japanese labels replace the Lang.select results set above, so in non-CF2
			// mode these three buttons show Japanese text whatever the language.
			jButtonOpenCsv.setText( "対応表を開く" );
			jButtonCalc4.setText( "計算" );
			jButtonSaveCsv1.setText( "対応表保存" );
		}
	}

	/**
	 * テスト用
	 */
	public static void main( String[] args )
	{
		// Builds one panel with a null mediator and never places it in a window.
		new HelmertOperatePanel( null );
	}

	/**
	 * UI初期化
	 */
	private void jbInit() throws Exception
	{
		// Lays out three areas: the north row of row and point buttons, the center table inside a
		// scroll pane, and a south panel stacking jPanelButtons0, jPanelButtons1 and the message
		// field. Most buttons start disabled, and updateEnabled sets their real state afterwards.
		this.setLayout( borderLayout1 );
		jPanelCenter.setBorder( BorderFactory.createEtchedBorder() );
		jPanelCenter.setLayout( borderLayout2 );
		jButtonCalc4.setEnabled( false );
		jButtonCalc4.setToolTipText( "縮尺ありのヘルマート変換を計算" );
		jButtonCalc4.setText( "計算(縮尺あり)" );
		// Each listener only forwards to the matching _actionPerformed method, which carries out
		// the action and usually refreshes the enabled state.
		jButtonCalc4.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonCalc4_actionPerformed( e );
			}
		} );
		jButtonOpenCsv.setToolTipText( "残差表用CSVファイルを開く" );
		jButtonOpenCsv.setText( "残差表を開く" );
		jButtonOpenCsv.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonOpenCsv_actionPerformed( e );
			}
		} );
		jButtonSaveCsv0.setEnabled( false );
		jButtonSaveCsv0.setToolTipText( "残差表用CSVファイル保存" );
		jButtonSaveCsv0.setText( "残差表保存(縮尺なし)" );
		jButtonSaveCsv0.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveCsv0_actionPerformed( e );
			}
		} );
		jButtonSetDstSelected.setEnabled( false );
		jButtonSetDstSelected.setToolTipText( "選択されている街区点補助点を移動先へ設定" );
		jButtonSetDstSelected.setText( "街区点を移動先" );
		jButtonSetDstSelected.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSetDstSelected_actionPerformed( e );
			}
		} );
		jPanelSouth.setLayout( borderLayout3 );
		jTextFieldMessage.setEditable( false );
		jButtonSetSrcSelected.setEnabled( false );
		jButtonSetSrcSelected.setToolTipText( "選択されている筆界点図根点を移動元に設定" );
		jButtonSetSrcSelected.setText( "筆界点を移動元" );
		jButtonSetSrcSelected.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSetSrcSelected_actionPerformed( e );
			}
		} );
		jButtonAddRow.setToolTipText( "表の最後に行を追加" );
		jButtonAddRow.setText( "行追加" );
		jButtonAddRow.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonAddRow_actionPerformed( e );
			}
		} );
		jButtonDeleteRow.setEnabled( false );
		jButtonDeleteRow.setToolTipText( "選択されている行を削除" );
		jButtonDeleteRow.setText( "行削除" );
		jButtonDeleteRow.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonDeleteRow_actionPerformed( e );
			}
		} );
		jButtonCalc2.setEnabled( false );
		jButtonCalc2.setToolTipText( "平行移動のヘルマート変換の計算" );
		jButtonCalc2.setText( "計算(平行移動)" );
		jButtonCalc2.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonCalc2_actionPerformed( e );
			}
		} );
		jButtonCalc3.setEnabled( false );
		jButtonCalc3.setToolTipText( "縮尺なしのヘルマート変換を計算" );
		jButtonCalc3.setText( "計算(縮尺なし)" );
		jButtonCalc3.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonCalc3_actionPerformed( e );
			}
		} );
		jButtonTransform0.setEnabled( false );
		jButtonTransform0.setToolTipText( "地籍フォーマット2000データを縮尺なしヘルマート変換" );
		jButtonTransform0.setText( "変換(縮尺なし)" );
		jButtonTransform0.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonTransform0_actionPerformed( e );
			}
		} );
		jButtonFigDst.setEnabled( false );
		jButtonFigDst.setToolTipText( "参照点座標を移動先へ設定" );
		jButtonFigDst.setText( "参照点を移動先" );
		jButtonFigDst.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonFigDst_actionPerformed( e );
			}
		} );
		jPanelButtons0.setLayout( flowLayout0 );
		flowLayout0.setAlignment( FlowLayout.LEFT );
		flowLayout0.setHgap( 2 );
		flowLayout0.setVgap( 2 );
		jPanelNorth.setLayout( flowLayout2 );
		flowLayout2.setAlignment( FlowLayout.LEFT );
		flowLayout2.setHgap( 2 );
		flowLayout2.setVgap( 2 );
		jButtonResetXY.setEnabled( false );
		jButtonResetXY.setToolTipText( "移動元について縮尺なしヘルマート変換後の座標にする" );
		jButtonResetXY.setText( "移動元座標を更新" );
		jButtonResetXY.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonResetXY_actionPerformed( e );
			}
		} );
		// The listener for this button is attached before its text is set; the order of these
		// calls has no effect on behaviour.
		jButtonFigSrc.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonFigSrc_actionPerformed( e );
			}
		} );
		jButtonFigSrc.setText( "参照点を移動元" );
		jButtonFigSrc.setToolTipText( "参照点座標を移動元へ設定" );
		jButtonFigSrc.setEnabled( false );
		jButtonShowDst.setEnabled( false );
		jButtonShowDst.setToolTipText( "移動先を[2D表示]中央に表示" );
		jButtonShowDst.setText( "移動先表示" );
		jButtonShowDst.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonShowDst_actionPerformed( e );
			}
		} );
		jButtonShowSrc.setEnabled( false );
		jButtonShowSrc.setToolTipText( "移動元を[2D表示]中央に表示" );
		jButtonShowSrc.setText( "移動元表示" );
		jButtonShowSrc.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonShowSrc_actionPerformed( e );
			}
		} );
		jButtonTransform1.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonTransform1_actionPerformed( e );
			}
		} );
		jButtonTransform1.setText( "変換(縮尺あり)" );
		jButtonTransform1.setToolTipText( "地籍フォーマット2000データを縮尺ありヘルマート変換" );
		jButtonTransform1.setEnabled( false );
		jButtonSaveCsv1.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveCsv1_actionPerformed( e );
			}
		} );
		jButtonSaveCsv1.setText( "残差表保存(縮尺あり)" );
		jButtonSaveCsv1.setToolTipText( "残差表用CSVファイル保存" );
		jButtonSaveCsv1.setEnabled( false );
		jButtonSaveCF20.setEnabled( false );
		jButtonSaveCF20.setToolTipText( "地籍フォーマット2000保存(縮尺なし)" );
		jButtonSaveCF20.setText( "保存(縮尺なし)" );
		jButtonSaveCF20.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveCF20_actionPerformed( e );
			}
		} );
		jButtonSaveCF21.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveCF21_actionPerformed( e );
			}
		} );
		jButtonSaveCF21.setText( "保存(縮尺あり)" );
		jButtonSaveCF21.setToolTipText( "地籍フォーマット2000保存(縮尺あり)" );
		jButtonSaveCF21.setEnabled( false );
		jButtonClearTable.setToolTipText( "すべての行を削除" );
		jButtonClearTable.setText( "表削除" );
		jButtonClearTable.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonClearTable_actionPerformed( e );
			}
		} );
		jButtonRotate.setEnabled( false );
		jButtonRotate.setToolTipText( "地籍フォーマット2000データを回転" );
		jButtonRotate.setText( "回転" );
		jButtonRotate.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonRotate_actionPerformed( e );
			}
		} );
		jPanelButtons1.setLayout( flowLayout1 );
		flowLayout1.setAlignment( FlowLayout.LEFT );
		flowLayout1.setHgap( 2 );
		flowLayout1.setVgap( 2 );
		jButtonSaveFigure.setEnabled( false );
		jButtonSaveFigure.setToolTipText( "図上測定点のCSVファイル保存" );
		jButtonSaveFigure.setText( "図上測定点保存" );
		jButtonSaveFigure.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveFigure_actionPerformed( e );
			}
		} );
		jLabelBar1.setText( " | " );
		jLabelBar2.setText( " | " );
		jCheckBoxPrefix.setToolTipText( "保存するファイル名にHN_あるいはHS_を付ける" );
		jCheckBoxPrefix.setText( "HN_ & HS_" );
		jCheckBoxPrefix.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jCheckBoxPrefix_actionPerformed( e );
			}
		} );
		jLabelSpace1.setText( "  " );
		jLabelSpace2.setText( "  " );
		jLabelSpace3.setText( "  " );
		jLabelSpace4.setText( "  " );
		jLabelSpace5.setText( "  " );
		jLabelSpace6.setText( "  " );
		jLabelSpace7.setText( "  " );
		jButtonSaveWorldFile.setText( "ワールドファイルとTIFF作成" );
		jButtonSaveWorldFile.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				jButtonSaveWorldFile_actionPerformed( e );
			}
		} );
		// North row order: row add/delete, copy selected point to destination/source, reference
		// point to destination/source, show destination/source, then clear and open. The space
		// labels only separate the groups.
		jPanelNorth.add( jButtonAddRow, null );
		jPanelNorth.add( jButtonDeleteRow, null );
		jPanelNorth.add( jLabelSpace3, null );
		jPanelNorth.add( jButtonSetDstSelected, null );
		jPanelNorth.add( jButtonSetSrcSelected, null );
		jPanelNorth.add( jLabelSpace4, null );
		jPanelNorth.add( jButtonFigDst, null );
		jPanelNorth.add( jButtonFigSrc, null );
		jPanelNorth.add( jLabelSpace5, null );
		jPanelNorth.add( jButtonShowDst, null );
		jPanelNorth.add( jButtonShowSrc, null );
		jPanelNorth.add( jLabelSpace6, null );
		jPanelNorth.add( jButtonClearTable, null );
		jPanelNorth.add( jButtonOpenCsv, null );
		// Calculate, transform, save CF2 and save CSV for the no-scale fit, then the
		// translate-only calculation and the rotate button.
		jPanelButtons0.add( jButtonCalc3, null );
		jPanelButtons0.add( jButtonTransform0, null );
		jPanelButtons0.add( jButtonSaveCF20, null );
		jPanelButtons0.add( jButtonSaveCsv0, null );
		jPanelButtons0.add( jLabelBar1, null );
		jPanelButtons0.add( jButtonCalc2, null );
		jPanelButtons0.add( jButtonRotate, null );
		// Reset source XY, then the scaled calculate, transform, save CF2 and save CSV buttons,
		// the figure-point CSV button and the prefix checkbox.
		jPanelButtons1.add( jButtonResetXY, null );
		jPanelButtons1.add( jLabelSpace1, null );
		jPanelButtons1.add( jButtonCalc4, null );
		jPanelButtons1.add( jButtonTransform1, null );
		jPanelButtons1.add( jButtonSaveCF21, null );
		jPanelButtons1.add( jButtonSaveCsv1, null );
		jPanelButtons1.add( jLabelSpace7, null );
		jPanelButtons1.add( jButtonSaveFigure, null );
		jPanelButtons1.add( jLabelBar2, null );
		jPanelButtons1.add( jCheckBoxPrefix, null );
		// The table is added to the viewport, so it scrolls inside jScrollPane.
		jScrollPane.getViewport().add( helmertTable, null );
		jPanelCenter.add( jScrollPane, BorderLayout.CENTER );
		jPanelSouth.add( jTextFieldMessage, BorderLayout.SOUTH );
		jPanelSouth.add( jPanelButtons0, BorderLayout.NORTH );
		this.add( jPanelNorth, BorderLayout.NORTH );
		this.add( jPanelCenter, BorderLayout.CENTER );
		this.add( jPanelSouth, BorderLayout.SOUTH );
		// jPanelButtons1 fills the center of the south panel. The two components added after it
		// end up at the end of its row, which is why the constructor can remove
		// jButtonSaveWorldFile on its own.
		jPanelSouth.add( jPanelButtons1, BorderLayout.CENTER );
		jPanelButtons1.add( jLabelSpace2, null );
		jPanelButtons1.add( jButtonSaveWorldFile, null );
	}

	/**
	 * プロパティ更新
	 *
	 * @param pReading
	 *            設定読み込みならtrue
	 */
	private void updateIni( boolean pReading )
	{
		// Reads or writes only the prefix checkbox. On reading, the file is loaded before the
		// value is copied into the checkbox. On writing, the checkbox value is copied out before
		// the file is saved.
		DialogInit dialogInit = new DialogInit( PANEL_NAME );

		if( pReading )
			dialogInit.readFile();
		dialogInit.updateIni( jCheckBoxPrefix, pReading );
		// Only the reading path refreshes the buttons. A checkbox toggle does not change which
		// actions are possible.
		if( !pReading )
			dialogInit.saveFile();
		else
			updateEnabled();
	}

	/**
	 * 編集可能かどうかを設定する
	 */
	public void updateEnabled()
	{
		// いったんすべて使用不可にする
		jButtonDeleteRow.setEnabled( false );
		// Together with the other disabling calls, this resets every conditional button, so each
		// later branch only needs to switch buttons on.
		jButtonSetSrcSelected.setEnabled( false );
		jButtonFigDst.setEnabled( false );
		jButtonFigSrc.setEnabled( false );
		jButtonShowDst.setEnabled( false );
		jButtonShowSrc.setEnabled( false );
		jButtonSetDstSelected.setEnabled( false );
		jButtonSaveCsv0.setEnabled( false );
		jButtonSaveCsv1.setEnabled( false );
		jButtonSaveCF20.setEnabled( false );
		jButtonSaveCF21.setEnabled( false );
		jButtonResetXY.setEnabled( false );
		jButtonCalc2.setEnabled( false );
		jButtonCalc3.setEnabled( false );
		jButtonCalc4.setEnabled( false );
		jButtonTransform0.setEnabled( false );
		jButtonTransform1.setEnabled( false );
		jButtonRotate.setEnabled( false );
		jButtonSaveFigure.setEnabled( false );
		jButtonSaveWorldFile.setEnabled( false );

		// Choosing the residual CSV button by the calculated dimension: 0 to 3 enables the
		// no-scale save, and 4 enables the scaled save plus the world file. For example, after
		// Calc Scaled with 5 pairs, the dimension is 4, so Save Result CSV (scaled) and the
		// world-file button turn on.
		if( helmertData.size() > 0 )
		{
			switch( helmertData.getDimension() )
			{
				case 0:
				case 1:
				case 2:
				case 3:
					jButtonSaveCsv0.setEnabled( true );
					break;
				case 4:
					jButtonSaveCsv1.setEnabled( true );
					jButtonSaveWorldFile.setEnabled( true );
					break;
			}
		}

		// canCalc alone decides whether all three fits and the source-coordinate reset can be run.
		if( helmertData.canCalc() )
		{
			jButtonCalc2.setEnabled( true );
			jButtonCalc3.setEnabled( true );
			jButtonCalc4.setEnabled( true );
			jButtonResetXY.setEnabled( true );
		}

		// Without CF2 data, both cached write actions are dropped, so the next CF2 save builds new
		// actions for whatever data is loaded by then.
		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();

		if( lf2DataArray == null )
		{
			lf2WriteActionCf2 = null;
			lf2WriteActionCf2Scaled = null;
		}
		else
		{
			// Rotation only needs CF2 data; it does not depend on any calculation.
			jButtonRotate.setEnabled( true );

			// The transform button depends on both the CF2 data's stored Helmert dimension and the
			// current fit. CF2 at 0 to 2 allows the no-scale transform for fits 1 to 3 and the
			// scaled transform for fit 4. CF2 at 3 allows only the scaled transform. Any other CF2
			// value enables neither. For example, CF2 at 3 with a fit of 3 leaves both transform
			// buttons off.
			switch( lf2DataArray[0].getHelmertDimension() )
			{
				case 0:
				case 1:
				case 2:
					switch( helmertData.getDimension() )
					{
						case 1:
						case 2:
						case 3:
							jButtonTransform0.setEnabled( true );
							break;
						case 4:
							jButtonTransform1.setEnabled( true );
							break;
					}
					break;
				case 3:
					switch( helmertData.getDimension() )
					{
						case 4:
							jButtonTransform1.setEnabled( true );
							break;
					}
					break;
			}

			// The CF2 save buttons follow only the CF2 data's Helmert dimension: 1 to 3 enable the
			// no-scale save and 4 the scaled save, so CF2 data at 0 can be saved from neither
			// button.
			switch( lf2DataArray[0].getHelmertDimension() )
			{
				case 1:
				case 2:
				case 3:
					jButtonSaveCF20.setEnabled( true );
					break;
				case 4:
					jButtonSaveCF21.setEnabled( true );
					break;
			}

			if( helmertData.size() > 0 )
			{
				// The figure-point CSV needs pairs, a change-data panel with attribute info, and a
				// CF2 Helmert dimension of 2 to 4.
				LF2ChangeDataPanel lF2ChangeDataPanel = appMediator.getLF2ChangeDataPanel();
				if( lF2ChangeDataPanel != null )
				{
					if( lF2ChangeDataPanel.getAttrInfo() != null )
					{
						// For dimensions 2 to 4, processSaveFigureCsv runs with false as a dry
						// run. It checks every precondition without dialogs or file output, and
						// only a true result enables the button.
						switch( lf2DataArray[0].getHelmertDimension() )
						{
							case 2:
							case 3:
							case 4:
								// 図上測定点CSVが出力できるときだけ使用可
								if( processSaveFigureCsv( false, "" ) )
									jButtonSaveFigure.setEnabled( true );
								break;
						}
					}
				}
			}
		}

		// 行を選択しているとき
		if( helmertTable.getSelectedRow() >= 0 )
		{
			// Row-specific buttons are enabled last, so a selected row turns them on even after
			// the reset above.
			jButtonDeleteRow.setEnabled( true );
			jButtonSetDstSelected.setEnabled( true );
			jButtonSetSrcSelected.setEnabled( true );
			jButtonFigDst.setEnabled( true );
			jButtonFigSrc.setEnabled( true );
			jButtonShowDst.setEnabled( true );
			jButtonShowSrc.setEnabled( true );
		}
	}

	/**
	 * 初期化(処理なし)
	 */
	void initialize()
	{
	}

	/**
	 * 2D表示へヘルマート変換データを描画する
	 *
	 * @param pRect
	 *            表示枠
	 * @param pMatrix2d
	 *            2D表示用変換行列
	 * @param g2d
	 *            描画対象Graphics2D
	 */
	public void draw2D( Rect2d pRect, double[][] pMatrix2d, Graphics2D g2d )
	{
		// Painting of the pairs is passed to helmertData, using the 2D view's frame rectangle and
		// its transformation matrix.
		if( helmertData != null )
			helmertData.draw2D( pRect, pMatrix2d, g2d );
	}

	/**
	 * 行が選択されたときに呼ばれる
	 *
	 * @param pSelectedRow
	 *            選択された行
	 */
	void processRowSelection( int pSelectedRow )
	{
		// The selected row number is not used; a selection change only changes which buttons are
		// enabled.
		updateEnabled();
	}

	/**
	 * アンドゥ・リドゥ後に呼ばれる
	 */
	public void processAfterUndoRedo()
	{
		// Undo or redo may change helmertData, so the whole table is redrawn before the buttons
		// are recomputed.
		helmertTable.fireUpdated();
		updateEnabled();
	}

	/**
	 * 行追加
	 */
	private void processAddRow( String pActionName )
	{
		// The mediator's current offset vector goes into the undo state, as in every other edit in
		// this panel.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		// The pre-state must be stored before the pair is added; otherwise undo would restore the
		// table with the new row already in it.
		helmertData.storeState( undoableEdit.getPreState() );

		// The row count before adding is the index of the appended row; for example, with 3 rows
		// the new pair gets index 3.
		int startRow = helmertData.size();
		helmertData.addPair();
		helmertTable.setHelmertData( helmertData, startRow );
		undoableEdit.end();
		// The edit is registered only after end(), so the undo history receives a finished edit.
		appMediator.addUndoableEdit( undoableEdit, false );
	}

	/**
	 * 行削除
	 */
	private void processDeleteRow( String pActionName )
	{
		// With no row selected, a warning is shown and nothing is changed or recorded.
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に行を選択して、このボタンを押してください",
					"Select row before push this button" ) );
			return;
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );

		// The row count taken here is from before the deletion and is passed to the table as its
		// start row.
		int startRow = helmertData.size();
		helmertData.deletePair( selectedRow );
		helmertTable.setHelmertData( helmertData, startRow );
		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );

		// The 2D view also draws the pairs, so it is repainted after a row disappears.
		appMediator.draw2D();
	}

	/**
	 * 選択されている街区点を移動先に設定する
	 */
	private void processSetDst( String pActionName )
	{
		// The destination is copied into the selected table row, so a row must be chosen first.
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に行を選択して、このボタンを押してください",
					"Select row before push this button" ) );
			return;
		}

		// The object comes from the application-wide selection. No selection and a selection that
		// is not a GIKPoint are reported with separate warnings.
		Object selectedObject = appMediator.getSelectManager().getSelectedObject();

		if( selectedObject == null )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に街区点あるいは補助点を選択して、このボタンを押してください",
					"Select refer point before push this button" ) );
			return;
		}

		if( !(selectedObject instanceof GIKPoint) )
		{
			appMediator.showWarningDialog( "", Lang.select( "筆界点あるいは図根点を選択しておいてください",
					"Select refer point" ) );
			return;
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );

		// The name and the coordinate strings are taken from the GIKPoint as they stand, without
		// reformatting.
		GIKPoint gIKPoint = (GIKPoint) selectedObject;
		// The final argument is 0 here and 1 in processRefDst. processSaveFigureCsv later reads
		// the pair's getDstRefer and exports rows that report 1 or -1.
		helmertData.setDstPoint( selectedRow, gIKPoint.getName(), gIKPoint.getStrX(), gIKPoint.getStrY(), 0 );
		// Only the changed row is refreshed in the table model.
		helmertTable.getHelmertTableModel().fireTableRowsUpdated( selectedRow, selectedRow );

		// The 2D view is repainted before the edit is closed; the edit holds only the helmertData
		// pre-state stored above.
		appMediator.draw2D();
		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );
	}

	/**
	 * 地籍フォーマット2000の点を移動元に設定する
	 */
	private void processSetSrc( String pActionName )
	{
		// Same guards as processSetDst, but the selected object must be an LF2Point (a PNT or TCP
		// record).
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に行を選択して、このボタンを押してください",
					"Select row before push this button" ) );
			return;
		}

		Object selectedObject = appMediator.getSelectManager().getSelectedObject();

		if( selectedObject == null )
		{
			appMediator.showWarningDialog( "", Lang.select(
					"先に筆界点あるいは図根点を選択して、このボタンを押してください",
					"Select PNT-point or TCP-point before push this button" ) );
			return;
		}

		// A GIKPoint or any other selected object is rejected here, so the source always comes
		// from CF2 data.
		if( !(selectedObject instanceof LF2Point) )
		{
			appMediator.showWarningDialog( "", Lang.select( "筆界点あるいは図根点を選択しておいてください",
					"Select PNT-point or TCP-point before push this button" ) );
			return;
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );

		LF2Point lf2Point = (LF2Point) selectedObject;
		// The point name and the coordinate strings are copied from the LF2Point, with flag 0 as
		// in processSetDst.
		helmertData.setSrcPoint( selectedRow, lf2Point.getPointName(), lf2Point.getStrX(), lf2Point.getStrY(), 0 );
		helmertTable.getHelmertTableModel().fireTableRowsUpdated( selectedRow, selectedRow );

		appMediator.draw2D();
		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );
	}

	/**
	 * 参照点を移動先に設定する
	 */
	private void processRefDst( String pActionName )
	{
		// Adds a destination from the reference point of a 2D panel rather than from a selected
		// map object.
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に行を選択して、このボタンを押してください",
					"Select row before push this button" ) );
			return;
		}

		// In non-CF2 mode the destination is always read from panel 0. In CF2 mode the panel index
		// comes from getPanelIndex(-1).
		int panelIndex = 0;
		if( applicationLF2 )
			panelIndex = appMediator.getPanelIndex( -1 );
		// A null result means no reference point is set on that panel, and nothing is changed.
		Point3d point3d = appMediator.getReferencePoint( panelIndex );
		if( point3d == null )
		{
			appMediator.showWarningDialog( "", Lang.select( "参照点を設定して、このボタンを押してください",
					"Set reference point before push this button" ) );
			return;
		}

		String pointName;

		if( applicationLF2 )
		{
			// The user types the name. Cancel gives null, and both null and an empty string end
			// the action before any state is stored.
			pointName = JOptionPane.showInputDialog( Lang.select( "点名称を入力してください",
					"Input DST NAME" ) );
		}
		else
		{
			// The generated name uses the 1-based row number; for example, selected row index 2
			// gives 移動先3.
			pointName = "移動先" + (selectedRow + 1);
		}

		if( pointName == null || pointName.length() == 0 )
			return;

		// 同名点チェック
		if( applicationLF2 )
		{
			// In CF2 mode the name must not already exist in any loaded GIK data. The first file
			// that holds the name stops the action with a warning naming that file.
			ArrayList gikMediatorList = appMediator.getGikMediatorList();
			int dataCount = gikMediatorList.size();
			for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
			{
				GIKMediator gikMediator = (GIKMediator) gikMediatorList.get( dataIndex );
				GIKData gikData = gikMediator.getGikData();
				GIKPoint gIKPoint = gikData.serchPoint( pointName );
				if( gIKPoint != null )
				{
					appMediator.showWarningDialog( "", Lang.select( "同じ名称[" + pointName + "]が" + gikData.getFileName()
							+ "にあります", gikData.getFileName() + " has same name [" + pointName + "] point" ) );
					return;
				}
			}
		}

		// The undo edit is started only after all checks pass, so an aborted action leaves no
		// empty edit behind.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );

		// The reference coordinates are formatted to DECIMAL_PLACE_LF2 places and stored with flag
		// 1, which marks a destination taken from a reference point.
		helmertData.setDstPoint( selectedRow, pointName, Fmt.fmt( point3d.x, DECIMAL_PLACE_LF2 ), Fmt.fmt(
				point3d.y, DECIMAL_PLACE_LF2 ), 1 );
		helmertTable.getHelmertTableModel().fireTableRowsUpdated( selectedRow, selectedRow );
		appMediator.draw2D();
		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );
	}

	/**
	 * 参照点を移動元に設定する
	 */
	private void processRefSrc( String pActionName )
	{
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
		{
			appMediator.showWarningDialog( "", Lang.select( "先に行を選択して、このボタンを押してください",
					"Select row before push this button" ) );
			return;
		}

		// In non-CF2 mode the source is read from panel 1, while processRefDst reads panel 0.
		int panelIndex = 1;
		if( applicationLF2 )
			panelIndex = appMediator.getPanelIndex( -1 );
		Point3d point3d = appMediator.getReferencePoint( panelIndex );
		if( point3d == null )
		{
			appMediator.showWarningDialog( "", Lang.select( "参照点を設定して、このボタンを押してください",
					"Set reference point before push this button" ) );
			return;
		}

		String pointName;
		if( applicationLF2 )
		{
			pointName = JOptionPane.showInputDialog( Lang.select( "点名称を入力してください",
					"Input SRC NAME" ) );
		}
		else
		{
			// The generated source name uses the 1-based row; for example, row index 0 gives 移動元1.
			pointName = "移動元" + (selectedRow + 1);
		}

		if( pointName == null || pointName.length() == 0 )
			return;

		// 同名点チェック
		if( applicationLF2 )
		{
			// The name is checked against both PNT and TCP records of every loaded CF2 data, PNT
			// first, and the first hit stops the action.
			ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
			int dataCount = lf2MediatorList.size();
			for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
			{
				LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList.get( dataIndex );
				LF2Data lf2Data = lf2Mediator.getLf2Data();
				LF2Point lf2Point = lf2Data.searchPntRec( pointName );
				if( lf2Point != null )
				{
					appMediator.showWarningDialog( "", Lang.select( "同じ名称[" + pointName + "]が" + lf2Data.getFileName()
							+ "にあります", lf2Data.getFileName() + " has same name [" + pointName + "] point" ) );
					return;
				}
				lf2Point = lf2Data.searchTcpRec( pointName );
				if( lf2Point != null )
				{
					appMediator.showWarningDialog( "", Lang.select( "同じ名称[" + pointName + "]が" + lf2Data.getFileName()
							+ "にあります", lf2Data.getFileName() + " has same name [" + pointName + "] point" ) );
					return;
				}
			}
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );

		// The formatting matches processRefDst: three decimal places and flag 1 for a
		// reference-derived source.
		helmertData.setSrcPoint( selectedRow, pointName, Fmt.fmt( point3d.x, DECIMAL_PLACE_LF2 ), Fmt.fmt(
				point3d.y, DECIMAL_PLACE_LF2 ), 1 );
		helmertTable.getHelmertTableModel().fireTableRowsUpdated( selectedRow, selectedRow );
		appMediator.draw2D();

		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );
	}

	/**
	 * 移動先あるいは移動元を2D表示中央に表示する
	 * 
	 * @param pDst
	 *            trueなら移動先、falseなら移動元を表示する
	 */
	private void processShow( boolean pDst )
	{
		// With no selected row this returns silently, unlike the other row actions, which warn.
		int selectedRow = helmertTable.getSelectedRow();
		if( selectedRow < 0 )
			return;

		// Reads either the destination or the source coordinate strings of the selected pair.
		HelmertPair helmertPair = helmertData.getPair( selectedRow );
		String x;
		String y;
		if( pDst )
		{
			x = helmertPair.getDstX();
			y = helmertPair.getDstY();
		}
		else
		{
			x = helmertPair.getSrcX();
			y = helmertPair.getSrcY();
		}
		// A pair whose chosen side has no coordinates yet is skipped without any message.
		if( x == null || y == null || x.length() == 0 || y.length() == 0 )
			return;
		// The strings are parsed back to doubles, and z is fixed at -999.0.
		Point3d point3d = new Point3d( StringUtil.parseDouble( x ), StringUtil.parseDouble( y ), -999.0 );
		// The third argument is -1 in CF2 mode. Otherwise it is 0 for the destination and 1 for
		// the source, the same panel indices processRefDst and processRefSrc read from.
		if( applicationLF2 )
			appMediator.updateRefCoord( point3d, 5, -1 );
		else
			appMediator.updateRefCoord( point3d, 5, pDst ? 0 : 1 );
	}

	/**
	 * 計算後のcf2ファイルの保存
	 */
	private void processSaveLf2( String pActionName )
	{
		// Without a valid license, a warning titled with the action name is shown and nothing is
		// written.
		if( !AppOpt.isLicenseOK() )
		{
			appMediator.showWarningDialog( pActionName, Lang.select( "ライセンスが設定されていなので保存できません",
					"Cannot save without license" ) );
			return;
		}

		// Only the first CF2 mediator is saved; with none loaded, the method returns without a
		// message.
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		if( lf2MediatorList.size() == 0 )
			return;
		LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList.get( 0 );
		LF2Data lf2Data = lf2Mediator.getLf2Data();
		// Data with Helmert dimension 4 is written through the scaled action with the optional
		// prefix HS_. Every other dimension uses the no-scale action with HN_.
		switch( lf2Data.getHelmertDimension() )
		{
			case 4:
				// Each write action is built once with the data and mediator current at that
				// moment. Later saves only call setMediator.
				if( lf2WriteActionCf2Scaled == null )
					lf2WriteActionCf2Scaled = new LF2WriteAction( Lang.select( "保存 地籍フォーマット2000",
							"Save Chiseki Format 2000" ), lf2Data, lf2Mediator, appMediator );
				else
					lf2WriteActionCf2Scaled.setMediator( lf2Mediator );
				if( jCheckBoxPrefix.isSelected() )
					lf2WriteActionCf2Scaled.setPrefix( "HS_" );
				else
					lf2WriteActionCf2Scaled.setPrefix( null );
				// The write action is run directly with a null event.
				lf2WriteActionCf2Scaled.actionPerformed( null );
				break;
			default:
				if( lf2WriteActionCf2 == null )
					lf2WriteActionCf2 = new LF2WriteAction( Lang.select( "保存 地籍フォーマット2000",
							"Save Chiseki Format 2000" ), lf2Data, lf2Mediator, appMediator );
				else
					lf2WriteActionCf2.setMediator( lf2Mediator );
				if( jCheckBoxPrefix.isSelected() )
					lf2WriteActionCf2.setPrefix( "HN_" );
				else
					lf2WriteActionCf2.setPrefix( null );
				lf2WriteActionCf2.actionPerformed( null );
				break;
		}
	}

	/**
	 * 残差表を保存する
	 */
	private void processSaveResultCsv( String pActionName )
	{
		// The same license check as the CF2 save runs before any dialog opens.
		if( !AppOpt.isLicenseOK() )
		{
			appMediator.showWarningDialog( pActionName, Lang.select( "ライセンスが設定されていなので保存できません",
					"Cannot save without license" ) );
			return;
		}

		if( helmertData == null )
			return;

		// The prefix stays empty unless the checkbox is ticked.
		String prefix = "";
		JFileChooser fileChooser;
		int directoryKey;
		// A dimension-4 result uses resultChooser, directory key 322 and prefix HS_. Every other
		// dimension uses csvChooser, key 321 and HN_. Each chooser is created once, and its
		// directory is set from the mediator only at creation.
		switch( helmertData.getDimension() )
		{
			case 4:
				directoryKey = 322;
				if( resultChooser == null )
				{
					resultChooser = new JFileChooser();
					resultChooser.addChoosableFileFilter( new CSVFileFilter() );
					SwingUtil.increaseFileChooserHeight( resultChooser );
					appMediator.updateCurrentDirectory( resultChooser, directoryKey );
				}
				fileChooser = resultChooser;
				if( jCheckBoxPrefix.isSelected() )
					prefix = "HS_";
				break;
			default:
				directoryKey = 321;
				if( csvChooser == null )
				{
					csvChooser = new JFileChooser();
					csvChooser.addChoosableFileFilter( new CSVFileFilter() );
					SwingUtil.increaseFileChooserHeight( csvChooser );
					appMediator.updateCurrentDirectory( csvChooser, directoryKey );
				}
				fileChooser = csvChooser;
				if( jCheckBoxPrefix.isSelected() )
					prefix = "HN_";
				break;
		}

		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
		if( lf2DataArray != null )
		{
			// With CF2 data loaded, the suggested file is the first CF2 file's name with the csv
			// extension, plus the prefix, in the chooser's current directory.
			String name = StringUtil.getChangedExtension( lf2DataArray[0].getFileName(), "csv" );
			File directory = fileChooser.getCurrentDirectory();
			fileChooser.setSelectedFile( new File( directory, prefix + name ) );
		}

		// Cancelling the dialog, or getting no selected file, ends the save quietly.
		if( fileChooser.showSaveDialog( appMediator.getLandFrame() ) != JFileChooser.APPROVE_OPTION )
			return;
		File selectedFile = fileChooser.getSelectedFile();
		if( selectedFile == null )
			return;

		// 上書きするときは警告
		if( selectedFile.exists() )
		{
			if( !appMediator.showConfirmDialog( pActionName,
					selectedFile.getAbsolutePath() + Lang.select( " 上書きしますか？", " overwrite ?" ) ) )
			{
				return;
			}
		}

		// The chosen directory is stored under the same key, so the next save opens there.
		appMediator.setDirectory( selectedFile, directoryKey, "csv" );
		// The path used for writing goes through appendExtension with csv, while fileName keeps
		// the name exactly as chosen; both are passed to writeToCsv.
		String useFilePath = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "csv", true );
		String fileName = selectedFile.getName();
		try
		{
			// A FileNotFoundException is reported as a possibly locked file; any other IOException
			// gives a general save error. In both cases the trace is printed and logged through
			// Chk.
			helmertData.writeToCsv( useFilePath, fileName );
			appMediator.reportReport( useFilePath + Lang.select( " 保存しました", " saved" ) );
		}
		catch( FileNotFoundException e )
		{
			Chk.wrt( "HelmertOperatePanel::processSaveCsv FileNotFoundException" );
			e.printStackTrace();
			appMediator.showWarningDialog( "", useFilePath
					+ Lang.select( " が保存できませんでした\nロックされている恐れがあります", " cannot save \n may be locked..." ) );
		}
		catch( IOException e )
		{
			Chk.wrt( "HelmertOperatePanel::processSaveCsv IOException" );
			e.printStackTrace();
			appMediator.showWarningDialog( "", useFilePath
					+ Lang.select( " 保存時にエラーが発生しました", " file save error" ) );
		}
	}

	/**
	 * 残差表ファイルを読み込む
	 */
	private void processOpenCsv( String pActionName )
	{
		// The open chooser is created on first use and remembers its directory under key 311.
		if( openChooser == null )
		{
			openChooser = new JFileChooser();
			openChooser.addChoosableFileFilter( new CSVFileFilter() );
			SwingUtil.increaseFileChooserHeight( openChooser );
			appMediator.updateCurrentDirectory( openChooser, 311 );
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if( openChooser.showOpenDialog( landFrame ) != JFileChooser.APPROVE_OPTION )
			return;
		File selectedFile = openChooser.getSelectedFile();
		if( selectedFile == null )
			return;
		appMediator.setDirectory( selectedFile, 311, "csv" );

		// Problems found while reading are written to the land report. A null result means the
		// file could not be used.
		HelmertData readData = HelmertData.readFromCsv( selectedFile, appMediator.getLandReport() );

		if( readData != null )
		{
			Vector3d offsetVector = appMediator.getOffsetVector();
			GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

			// アンドゥ編集
			GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
			// The current pairs are stored as the undo pre-state before restoreState loads the
			// read pairs into the same HelmertData object. The table and the 2D drawing keep their
			// reference, and undo brings back the earlier table.
			helmertData.storeState( undoableEdit.getPreState() );
			helmertData.restoreState( readData );

			// The whole table is redrawn because the row count may have changed.
			helmertTable.fireUpdated();
			undoableEdit.end();
			appMediator.addUndoableEdit( undoableEdit, false );
			appMediator.draw2D();
		}
		else
		{
			// On failure, the report panel is brought up so the read errors are visible.
			appMediator.popReportPanel();
		}
		// The read message is reported whether or not the file was accepted.
		appMediator.reportReport( selectedFile.getAbsolutePath() + Lang.select( " リードしました", " read" ) );
	}

	/**
	 * 変換の計算をする
	 * 
	 * @param pDimension
	 *            2:平行移動 3:回転と平行移動 4:縮尺と回転と平行移動
	 */
	private void processCalcHelmert( int pDimension )
	{
		if( helmertData == null )
			return;

		// The fit is computed inside helmertData; the matrices and residuals read below come from
		// this call.
		helmertData.calcTransformation( pDimension );
		String title = null;
		// The title names the fit type for dimensions 2, 3 and 4.
		switch( pDimension )
		{
			case 2:
				title = "Translation ";
				break;
			case 3:
				title = "Rotation & Translation ";
				break;
			case 4:
				title = "Scaling & Rotation & Translation ";
				break;
		}
		// The message is the title, the parameter text from helmertData and, in Japanese only, the
		// residual sums.
		jTextFieldMessage.setText( title + helmertData.getParameterMessage() + getDifferene() );
		// Passing -1 makes the table reload all rows, so the new transformed values and residuals
		// appear.
		helmertTable.setHelmertData( helmertData, -1 );
		appMediator.draw2D();
		// The detailed residual report is written before the report view scrolls to its last row.
		reportDifference();
		appMediator.showReportLastRow();
	}

	/**
	 * 残差の和をメッセージ用の文字列にする
	 */
	private String getDifferene()
	{
		// The residual sums are produced only for Japanese; any other language gets an empty
		// suffix.
		if( !Lang.isJapanese() )
			return "";

		if( helmertData == null )
			return "";
		int dataCount = helmertData.size();
		// At least two pairs are needed; with one or none, no sums are shown.
		if( dataCount < 2 )
			return "";

		// A missing matrix means no fit has been computed, so there is nothing to sum.
		double[][] matrix33 = helmertData.getMatrix33();
		if( matrix33 == null )
			return "";

		int decimalPlace = helmertData.getDecimalPlace();
		double diffDx = 0.0;
		double diffDy = 0.0;
		// Each residual is first rounded to the data's decimal places as a string and then parsed
		// back, so the sums add the values exactly as displayed.
		for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
		{
			HelmertPair helmertPair = helmertData.getPair( dataIndex );
			String diffDxTemp = helmertPair.getDiffX( decimalPlace );
			String diffDyTemp = helmertPair.getDiffY( decimalPlace );
			diffDx += StringUtil.parseDouble( diffDxTemp );
			diffDy += StringUtil.parseDouble( diffDyTemp );
		}

		// The Y sum is printed under the dx label and the X sum under dy, the same column order
		// the report and the figure CSV use. For 4 pairs the text ends with " N=4".
		return " Σdx=" + Fmt.fmt( diffDy, decimalPlace ) + " Σdy=" + Fmt.fmt( diffDx, decimalPlace ) + " N="
				+ dataCount;
	}

	/**
	 * 変換後の座標と残差を報告出力する
	 */
	private void reportDifference()
	{
		// Like getDifferene, the report is written only in Japanese.
		if( !Lang.isJapanese() )
			return;

		LandReport landReport = appMediator.getLandReport();

		if( helmertData == null )
			return;
		int dataCount = helmertData.size();
		if( dataCount < 2 )
			return;

		// Only fits with rotation (dimensions 3 and 4) produce the report; a translation-only fit
		// returns here.
		switch( helmertData.getDimension() )
		{
			case 3:
			case 4:
				break;
			default:
				return;
		}

		double[][] matrix33 = helmertData.getMatrix33();
		if( matrix33 == null )
		{
			Chk.wrt( "HelmertOperatePanel::reportDifference null matrix33" );
			return;
		}

		// The first section uses the rounded matrix matrix33 and the data's decimal places, so its
		// numbers match the table.
		landReport.report( Reportable.REPORT, "" );
		landReport.report( Reportable.REPORT, "丸めあり..." );
		helmertData.reportParameter( true, landReport );
		int decimalPlace = helmertData.getDecimalPlace();
		double diffDx = 0.0;
		double diffDy = 0.0;
		landReport.report( Reportable.REPORT, "番号,変換先X,変換先Y,残差X,残差Y,残差L," );
		for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
		{
			// For each pair, the transformed source and its residuals come from the pair itself as
			// strings rounded to decimalPlace.
			HelmertPair helmertPair = helmertData.getPair( dataIndex );
			// 変換計算
			String transSrcX = helmertPair.getTransX( matrix33, decimalPlace );
			String transSrcY = helmertPair.getTransY( matrix33, decimalPlace );
			// 移動先との差計算
			String diffDxTemp = helmertPair.getDiffX( decimalPlace );
			String diffDyTemp = helmertPair.getDiffY( decimalPlace );
			// Each row is the 1-based number, the transformed Y then X, the residual Y then X, and
			// the residual length.
			landReport.report( Reportable.REPORT, (dataIndex + 1) + "," + transSrcY + "," + transSrcX + ","
					+ diffDyTemp + "," + diffDxTemp + "," + helmertPair.getDiffL( decimalPlace ) );
			diffDx += StringUtil.parseDouble( diffDxTemp );
			diffDy += StringUtil.parseDouble( diffDyTemp );
		}
		// The sums leave the first three columns empty, so they line up under the residual
		// columns.
		landReport.report( Reportable.REPORT, "残差の和,,," + Fmt.fmt( diffDy, decimalPlace ) + ","
				+ Fmt.fmt( diffDx, decimalPlace ) + "," );

		// The second section repeats the table with the unrounded matrixOrg and computes residuals
		// directly in doubles.
		double[][] matrixOrg = helmertData.getMatrixOrg();
		if( matrixOrg == null )
		{
			Chk.wrt( "HelmertOperatePanel::reportDifference null matrix33" );
			return;
		}
		landReport.report( Reportable.REPORT, "" );
		landReport.report( Reportable.REPORT, "丸めなし..." );
		helmertData.reportParameter( false, landReport );
		double diffDxPure = 0.0;
		double diffDyPure = 0.0;
		landReport.report( Reportable.REPORT, "番号,変換先X,変換先Y,残差X,残差Y,残差L," );
		for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
		{
			HelmertPair helmertPair = helmertData.getPair( dataIndex );
			// 変換計算
			double transSrcX = helmertPair.getTransX( matrixOrg );
			// The residual is destination minus transformed source. The length is sqrt(dx² + dy²);
			// for example, dx 0.003 and dy 0.004 give 0.005.
			double transSrcY = helmertPair.getTransY( matrixOrg );
			// 移動先との差計算
			double dxTemp = StringUtil.parseDouble( helmertPair.getDstX() ) - transSrcX;
			double dyTemp = StringUtil.parseDouble( helmertPair.getDstY() ) - transSrcY;
			// Doubles are joined with plain string concatenation, so this section shows full
			// precision instead of Fmt formatting.
			landReport.report( Reportable.REPORT, (dataIndex + 1) + "," + transSrcY + "," + transSrcX + ","
					+ dyTemp + "," + dxTemp + "," + Math.sqrt( dxTemp * dxTemp + dyTemp * dyTemp ) );
			diffDxPure += dxTemp;
			diffDyPure += dyTemp;
		}
		// The unrounded sums are also printed as raw doubles, Y before X.
		landReport.report( Reportable.REPORT, "残差の和,,," + diffDyPure + "," + diffDxPure + "," );
	}

	/**
	 * 計算後にcf2を変換する
	 */
	private void processTransform( String pActionName )
	{
		// A transform needs a computed matrix and loaded CF2 data; otherwise it returns without a
		// message.
		double[][] matrix33 = helmertData.getMatrix33();
		if( matrix33 == null )
			return;
		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
		if( lf2DataArray == null )
			return;

		// CF2の変換
		int dimension = helmertData.getDimension();

		// Record kind changes and the coordinate transform go into one edit, so a single undo
		// reverts both.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );

		// When changeData returns false, the action stops before any record has been changed.
		if( !LF2ChangeDataAction.changeData( lf2DataArray[0], pActionName, undoableEdit, appMediator ) )
			return;

		// Record kinds are reset before the coordinates move, using the pair names that still
		// match the CF2 point names.
		processUpdateLf2( lf2DataArray[0], undoableEdit );

		// Only the first CF2 data is transformed, with the rounded matrix, the value 3 and the fit
		// dimension. Each change is recorded into undoableEdit.
		lf2DataArray[0].transform( matrix33, 3, dimension, undoableEdit );
		// The edit is registered only when it recorded something, which keeps empty steps out of
		// the undo history.
		if( undoableEdit != null )
		{
			if( !undoableEdit.isEmpty() )
			{
				undoableEdit.end();
				appMediator.addUndoableEdit( undoableEdit, false );
			}
		}
		appMediator.draw2D();
	}

	/**
	 * CF2データの回転をする
	 */
	private void processRotate( String pActionName )
	{
		// Without CF2 data the rotate button does nothing.
		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
		if( lf2DataArray == null )
			return;

		// The edit name is the action name with a batch-change suffix, because this edit holds
		// only the kind changes.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName
				+ Lang.select( "にともなう一括変更", " batch-change" ) );

		// changeData can stop the rotation before any record is touched.
		if( !LF2ChangeDataAction.changeData( lf2DataArray[0], pActionName, undoableEdit, appMediator ) )
			return;

		// The same batch kind update as processTransform, registered only when something was
		// recorded.
		processUpdateLf2( lf2DataArray[0], undoableEdit );
		if( undoableEdit != null )
		{
			if( !undoableEdit.isEmpty() )
			{
				undoableEdit.end();
				appMediator.addUndoableEdit( undoableEdit, false );
			}
		}
		appMediator.draw2D();
		// The rotation itself is left to HelmertRotate, created after the batch edit is
		// registered, with its own action name and the value 3.
		new HelmertRotate( pActionName + Lang.select( "での回転", " rotate" ), 3, appMediator );
	}

	/**
	 * ヘルマート変換に合わせてCF2の種別を一括変更する
	 */
	private void processUpdateLf2( LF2Data pLf2Data, GeoStateEdit pUndoableEdit )
	{
		// Resets kind fields across the four record arrays of one CF2 data. Any array may be null
		// and is then skipped.
		LF2PntRec[] lf2PntRecArray = pLf2Data.getPntArray();
		LF2Field[] lf2FieldArray = pLf2Data.getFieldArray();
		LF2MapRec[] lf2MapRecArray = pLf2Data.getMapArray();
		LF2AtrRec[] lf2AtrRecArray = pLf2Data.getAtrArray();

		// 点情報
		if( lf2PntRecArray != null )
		{
			for( int recIndex = 0; recIndex < lf2PntRecArray.length; recIndex++ )
			{
				// Each point record's state is stored into the given edit before its kind can
				// change.
				lf2PntRecArray[recIndex].storeState( pUndoableEdit.getPreState() );
				String pointName = lf2PntRecArray[recIndex].getPointName();
				// Point records are matched to pairs by source name.
				HelmertPair helmertPair = helmertData.searchSrc( pointName );
				if( helmertPair != null )
				{
					String dstName = helmertPair.getDstName();

					// For a matched pair, the loop looks for the destination name in each loaded
					// GIK data and stops at the first file that has it.
					ArrayList gikMediatorList = appMediator.getGikMediatorList();
					int arrayCount = gikMediatorList.size();
					for( int gikIndex = 0; gikIndex < arrayCount; gikIndex++ )
					{
						GIKMediator gikMediator = (GIKMediator) gikMediatorList.get( gikIndex );
						GIKData gikData = gikMediator.getGikData();
						GIKPoint gIKPoint = gikData.serchPoint( dstName );
						if( gIKPoint != null )
						{
							String groundHeight;
							// A main GIK file supplies the ground height; any other file supplies
							// the elevation.
							if( gikData.isMain() )
								groundHeight = gIKPoint.getGroundHeight();
							else
								groundHeight = gIKPoint.getElevation();
							if( groundHeight != null && groundHeight.length() > 0 )
							{
								// 小数桁数
								int decimalPlace = StringUtil.getDecimalPlace( groundHeight );
								// A height with fewer than 2 decimals is reformatted to 2 places
								// and written to the Chk log; for example, a height with 1 decimal
								// is reformatted with Fmt.fmt to 2.
								if( decimalPlace < 2 )
								{
									groundHeight = Fmt.fmt( StringUtil.parseDouble( groundHeight ), 2 );
									Chk.wrt( "HelmertOperatePanel::processUpdateLf2 set groundHeight [" + groundHeight
											+ "]" );
								}
							}
							break;
						}
					}
				}

				// Matched points get kind 111 after a dimension 3 or 4 fit and 11 after any other
				// fit. Points with no matching pair always get 11.
				if( helmertPair != null )
				{
					switch( helmertData.getDimension() )
					{
						case 3:
						case 4:
							lf2PntRecArray[recIndex].setPointKind( 111 );
							break;
						default:
							lf2PntRecArray[recIndex].setPointKind( 11 );
							break;
					}
				}
				else
				{
					lf2PntRecArray[recIndex].setPointKind( 11 );
				}
			}
		}

		// 筆ポリゴン
		if( lf2FieldArray != null )
		{
			for( int recIndex = 0; recIndex < lf2FieldArray.length; recIndex++ )
			{
				lf2FieldArray[recIndex].storeState( pUndoableEdit.getPreState() );
				// After its state is stored, every field polygon has its segment kinds set to
				// undefined.
				lf2FieldArray[recIndex].setSegmentKindUnDef();
			}
		}

		// 地図
		if( lf2MapRecArray != null )
		{
			for( int recIndex = 0; recIndex < lf2MapRecArray.length; recIndex++ )
			{
				lf2MapRecArray[recIndex].storeState( pUndoableEdit.getPreState() );
				// Every map record is set to map kind 1 after its state is stored.
				lf2MapRecArray[recIndex].setMapKind( 1 );
			}
		}

		// 属性
		if( lf2AtrRecArray != null )
		{
			// Every attribute record gets use kind 0 and, in a second loop, have kind 0.
			for( int recIndex = 0; recIndex < lf2AtrRecArray.length; recIndex++ )
				lf2AtrRecArray[recIndex].setUseKind( 0 );
			for( int recIndex = 0; recIndex < lf2AtrRecArray.length; recIndex++ )
				lf2AtrRecArray[recIndex].setHaveKind( 0 );
		}
	}

	/**
	 * 移動元の座標を地籍フォーマット2000の座標値に変更する
	 */
	private void processResetXY0( String pActionName )
	{
		// Replaces each pair's source coordinates with the current coordinates of the CF2 point of
		// the same name.
		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
		if( lf2DataArray == null )
			return;

		// With no pairs there is nothing to reset, and no undo edit is created.
		int dataCount = helmertData.size();
		if( dataCount <= 0 )
			return;

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		// The pre-state is stored before the loop, even though the edit is registered only if at
		// least one row changes.
		helmertData.storeState( undoableEdit.getPreState() );

		boolean existResetXY = false;
		String notFound = "";

		for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
		{
			HelmertPair helmertPair = helmertData.getPair( dataIndex );
			// Pairs without a source name are skipped and not listed as missing.
			String pointName = helmertPair.getSrcName();
			if( pointName == null )
				continue;

			// The point is looked up across all CF2 data: PNT records first, then TCP records.
			LF2Point lf2Point = processResetXY1( pointName, lf2DataArray );
			if( lf2Point != null )
			{
				// The coordinates are taken as doubles from the point and formatted to three
				// decimals before they are stored.
				helmertPair.resetSrcCoord( Fmt.fmt( lf2Point.getCoordX(), DECIMAL_PLACE_LF2 ), Fmt.fmt(
						lf2Point.getCoordY(), DECIMAL_PLACE_LF2 ) );
				existResetXY = true;
			}
			else
			{
				// Each missing row adds a line with its 1-based number, such as "(2) NAME" for row
				// index 1.
				notFound += "\n(" + (dataIndex + 1) + ") " + pointName;
			}
		}

		// Only when at least one row changed is the earlier fit cleared, all rows refreshed, and
		// the edit registered.
		if( existResetXY )
		{
			helmertData.resetTransform();
			helmertTable.getHelmertTableModel().fireTableRowsUpdated( 0, dataCount - 1 );
			appMediator.draw2D();
			undoableEdit.end();
			appMediator.addUndoableEdit( undoableEdit, false );
		}

		// Missing names are reported even when other rows were reset.
		if( notFound.length() > 0 )
		{
			appMediator.showWarningDialog( pActionName, Lang.select( "以下の行は該当する筆界点・図根点が見つかりませんでした",
					"cannot find point for chiseki format 2000 data" )
					+ notFound );
		}
	}

	/**
	 * 地籍フォーマット2000データの中で指定した点を探す
	 */
	private LF2Point processResetXY1( String pPointName, LF2Data[] pLf2DataArray )
	{
		// Searches the CF2 data in array order and, within each one, PNT before TCP. The first
		// match wins, and null means no data holds the name.
		for( int dataIndex = 0; dataIndex < pLf2DataArray.length; dataIndex++ )
		{
			LF2PntRec lF2PntRec = pLf2DataArray[dataIndex].searchPntRec( pPointName );
			if( lF2PntRec != null )
				return lF2PntRec;
			LF2Point lf2Point = pLf2DataArray[dataIndex].searchTcpRec( pPointName );
			if( lf2Point != null )
				return lf2Point;
		}
		return null;
	}

	/**
	 * すべての行を削除
	 */
	private void processClearTable( String pActionName )
	{
		// Clears all pairs in one undoable step. The whole table is redrawn because every row is
		// gone.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );

		// アンドゥ編集
		GeoStateEdit undoableEdit = new GeoStateEdit( stateInfo, pActionName );
		helmertData.storeState( undoableEdit.getPreState() );
		helmertData.clear();
		helmertTable.fireUpdated();
		undoableEdit.end();
		appMediator.addUndoableEdit( undoableEdit, false );
		appMediator.draw2D();
	}

	/**
	 * 現在の図上測定点についてCSVファイル出力する
	 * 
	 * @param pShowDialog
	 *            trueならダイアログを出して保存する、falseなら出力できるか調べるだけ
	 * @param pActionName
	 *            ダイアログのタイトル
	 * @return 出力できればtrue
	 */
	private boolean processSaveFigureCsv( boolean pShowDialog, String pActionName )
	{
		// The license is checked only for a real save. The dry run in updateEnabled skips it, so
		// the button can be enabled without a license.
		if( pShowDialog )
		{
			if( !AppOpt.isLicenseOK() )
			{
				appMediator.showWarningDialog( pActionName, Lang.select( "ライセンスが設定されていなので保存できません",
						"Cannot save without license" ) );
				return false;
			}
		}
		// Without pairs there is nothing to export; this returns false without a message even when
		// a dialog was requested.
		int dataCount = helmertData.size();
		if( dataCount == 0 )
			return false;
		// At least one GIK file must be open, because destination names are compared against those
		// files.
		ArrayList gikMediatorList = appMediator.getGikMediatorList();
		int mediatorCount = gikMediatorList.size();
		if( mediatorCount == 0 )
		{
			if( pShowDialog )
			{
				appMediator.showWarningDialog( pActionName, Lang.select( "街区点・補助点ファイルが開かれていません",
						"No Ref point file opened" ) );
			}
			return false;
		}

		// Collects the pairs to export, in table order.
		ArrayList figureList = new ArrayList( dataCount );
		for( int dataIndex = 0; dataIndex < dataCount; dataIndex++ )
		{
			HelmertPair helmertPair = helmertData.getPair( dataIndex );
			switch( helmertPair.getDstRefer() )
			{
				// A destination flagged -1 is exported only when no open GIK file has a point with
				// that name.
				case -1:
					// 街区点ファイルにない点だけ出力する
					String dstName = helmertPair.getDstName();
					boolean exist = false;

					for( int mediatorIndex = 0; mediatorIndex < mediatorCount; mediatorIndex++ )
					{
						GIKMediator gikMediator = (GIKMediator) gikMediatorList.get( mediatorIndex );
						GIKData gikData = gikMediator.getGikData();
						GIKPoint gIKPoint = gikData.serchPoint( dstName );
						if( gIKPoint != null )
						{
							exist = true;
							break;
						}
					}
					if( !exist )
						figureList.add( helmertPair );
					break;

				// A destination flagged 1 is always exported; any other flag value leaves the pair
				// out.
				case 1:
					figureList.add( helmertPair );
					break;
			}
		}
		// If no pair qualifies, there are no figure points to write.
		int figureCount = figureList.size();
		if( figureCount == 0 )
		{
			if( pShowDialog )
				appMediator.showWarningDialog( pActionName, Lang.select( "図上測定点がありません", "No Ref DST point" ) );
			return false;
		}

		// The CF2 header supplies several columns, so CF2 data is required.
		LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
		if( lf2DataArray == null )
		{
			if( pShowDialog )
			{
				appMediator.showWarningDialog( pActionName, Lang.select( "地籍フォーマット2000データがありません",
						"No Chiseki Format 2000 data" ) );
			}
			return false;
		}
		// The attribute info from the change-data panel supplies two column values. Without the
		// panel or its info, the method returns false.
		LF2ChangeDataPanel lF2ChangeDataPanel = appMediator.getLF2ChangeDataPanel();

		if( lF2ChangeDataPanel == null )
		{
			ErrorLog.println( "HelmertOperationPanel::HelmertOperationPanel null lf2ChangeDataPanel" );
			return false;
		}
		AttrInfo attrInfo = lF2ChangeDataPanel.getAttrInfo();
		if( attrInfo == null )
			return false;

		// At least 27 attribute values are required, because indices 25 and 26 are read next.
		if( attrInfo.size() < 27 )
		{
			ErrorLog.println( "HelmertOperationPanel::HelmertOperationPanel size " + attrInfo.size() + " is not over 25" );
			return false;
		}

		String param25 = attrInfo.getAttributeValue( 25 );
		String param26 = attrInfo.getAttributeValue( 26 );
		// For the dry run, reaching this point means every precondition holds, so it returns true
		// without opening any dialog.
		if( !pShowDialog )
			return true;

		// The figure chooser is created once and remembers its directory under key 323.
		if( figureChooser == null )
		{
			figureChooser = new JFileChooser();
			figureChooser.addChoosableFileFilter( new CSVFileFilter() );
			SwingUtil.increaseFileChooserHeight( figureChooser );
			appMediator.updateCurrentDirectory( figureChooser, 323 );
		}

		{
			// The suggested name is the first CF2 file's name with the csv extension; unlike the
			// residual CSV, no prefix is added.
			String name = StringUtil.getChangedExtension( lf2DataArray[0].getFileName(), "csv" );
			File directory = figureChooser.getCurrentDirectory();
			figureChooser.setSelectedFile( new File( directory, name ) );
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if( figureChooser.showSaveDialog( landFrame ) != JFileChooser.APPROVE_OPTION )
			return false;
		File selectedFile = figureChooser.getSelectedFile();
		if( selectedFile == null )
			return false;

		// 上書きするときは警告
		if( selectedFile.exists() )
		{
			if( !appMediator.showConfirmDialog( pActionName,
					selectedFile.getAbsolutePath() + Lang.select( " 上書きしますか？", " overwrite ?" ) ) )
			{
				return false;
			}
		}

		appMediator.setDirectory( selectedFile, 323, "csv" );

		// The header is read once and repeated in every output row.
		LF2HedElem hedElem = lf2DataArray[0].getHedElem();
		GregorianCalendar gregorienCalendar = new GregorianCalendar();
		gregorienCalendar.setTime( new Date() );
		// Today's date is built as the year followed by the two-digit month and day.
		// Calendar.MONTH counts from 0, so 1 is added.
		String dateStr = gregorienCalendar.get( Calendar.YEAR ) + Fmt.fmtZero( gregorienCalendar.get( Calendar.MONTH ) + 1, 2 )
				+ Fmt.fmtZero( gregorienCalendar.get( Calendar.DAY_OF_MONTH ), 2 );

		// The csv extension is appended to the chosen path as in processSaveResultCsv.
		String useFilePath = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "csv", true );
		try
		{
			// Rows go through a PrintWriter over a stream in Windows-31J encoding.
			FileOutputStream fos = new FileOutputStream( useFilePath );
			OutputStreamWriter out = new OutputStreamWriter( fos, ENCODING );
			PrintWriter writer = new PrintWriter( out );
			for( int figureIndex = 0; figureIndex < figureCount; figureIndex++ )
			{
				HelmertPair helmertPair = (HelmertPair) figureList.get( figureIndex );
				{
					// Each row begins with the city code, city name, coordinate system, creator
					// and creation date from the CF2 header.
					writer.print( hedElem.getCityCode() + "," );
					writer.print( hedElem.getCityName() + "," );
					writer.print( hedElem.getCoordSystem() + "," );
					writer.print( hedElem.getCreatorName() + "," );
					writer.print( hedElem.getCreateDate() + "," );
					writer.print( "," );
					writer.print( param25 + "," );
					writer.print( "," );
					writer.print( "2," );
					writer.print( "," );
					// The destination name comes next, then the Y coordinate before X, matching
					// the column order in the report.
					writer.print( helmertPair.getDstName() + "," );
					writer.print( helmertPair.getDstY() + "," );
					writer.print( helmertPair.getDstX() + "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					// Later columns hold today's date, the constant 5, attribute value 26 and a
					// final 5, with the remaining columns left empty.
					writer.print( dateStr + "," );
					writer.print( "5," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( param26 + "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "," );
					writer.print( "5," );
					writer.print( "," );
					writer.print( "," );
					// One line is written per exported pair.
					writer.println();
				}
			}
			writer.close();
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
			appMediator.showWarningDialog( pActionName, useFilePath
					+ Lang.select( " が保存できませんでした\nロックされている恐れがあります", " cannot save \n may be locked..." ) );
		}
		catch( IOException e )
		{
			e.printStackTrace();
			appMediator.showWarningDialog( pActionName, useFilePath
					+ Lang.select( " 保存時にエラーが発生しました", " file save error" ) );
		}

		// The saved message is reported after the try block.
		appMediator.reportReport( useFilePath + Lang.select( " 保存しました", " saved" ) );

		return true;
	}

	/**
	 * Each handler passes its button's current text as the action name, so undo entries and dialog
	 * titles follow the label chosen in the constructor.
	 */
	private void jButtonAddRow_actionPerformed( ActionEvent e )
	{
		processAddRow( jButtonAddRow.getText() );
		updateEnabled();
	}

	private void jButtonDeleteRow_actionPerformed( ActionEvent e )
	{
		processDeleteRow( jButtonDeleteRow.getText() );
		updateEnabled();
	}

	private void jButtonSetDstSelected_actionPerformed( ActionEvent e )
	{
		processSetDst( jButtonSetDstSelected.getText() );
		updateEnabled();
	}

	private void jButtonSetSrcSelected_actionPerformed( ActionEvent e )
	{
		processSetSrc( jButtonSetSrcSelected.getText() );
		updateEnabled();
	}

	/**
	 * The CSV save handlers do not call updateEnabled, since saving changes no data.
	 */
	private void jButtonSaveCsv0_actionPerformed( ActionEvent e )
	{
		processSaveResultCsv( jButtonSaveCsv0.getText() );
	}

	private void jButtonSaveCsv1_actionPerformed( ActionEvent e )
	{
		processSaveResultCsv( jButtonSaveCsv1.getText() );
	}

	private void jButtonOpenCsv_actionPerformed( ActionEvent e )
	{
		processOpenCsv( jButtonOpenCsv.getText() );
		updateEnabled();
	}

	private void jButtonCalc2_actionPerformed( ActionEvent e )
	{
		processCalcHelmert( 2 );
		updateEnabled();
	}

	private void jButtonCalc3_actionPerformed( ActionEvent e )
	{
		processCalcHelmert( 3 );
		updateEnabled();
	}

	private void jButtonCalc4_actionPerformed( ActionEvent e )
	{
		processCalcHelmert( 4 );
		updateEnabled();
	}

	private void jButtonTransform0_actionPerformed( ActionEvent e )
	{
		processTransform( jButtonTransform0.getText() );
		updateEnabled();
	}

	private void jButtonTransform1_actionPerformed( ActionEvent e )
	{
		processTransform( jButtonTransform1.getText() );
		updateEnabled();
	}

	private void jButtonFigDst_actionPerformed( ActionEvent e )
	{
		processRefDst( jButtonFigDst.getText() );
		updateEnabled();
	}

	private void jButtonFigSrc_actionPerformed( ActionEvent e )
	{
		processRefSrc( jButtonFigSrc.getText() );
		updateEnabled();
	}

	private void jButtonResetXY_actionPerformed( ActionEvent e )
	{
		processResetXY0( jButtonResetXY.getText() );
		updateEnabled();
	}

	private void jButtonShowDst_actionPerformed( ActionEvent e )
	{
		processShow( true );
	}

	private void jButtonShowSrc_actionPerformed( ActionEvent e )
	{
		processShow( false );
	}

	/**
	 * Both CF2 save buttons use processSaveLf2, which chooses scaled or no-scale from the CF2
	 * data's Helmert dimension, not from which button was pressed.
	 */
	private void jButtonSaveCF20_actionPerformed( ActionEvent e )
	{
		processSaveLf2( jButtonSaveCF20.getText() );
	}

	private void jButtonSaveCF21_actionPerformed( ActionEvent e )
	{
		processSaveLf2( jButtonSaveCF21.getText() );
	}

	private void jButtonClearTable_actionPerformed( ActionEvent e )
	{
		processClearTable( jButtonClearTable.getText() );
		updateEnabled();
	}

	/**
	 * The rotate handler does not refresh button states afterwards, unlike the transform handlers.
	 */
	private void jButtonRotate_actionPerformed( ActionEvent e )
	{
		processRotate( jButtonRotate.getText() );
	}

	private void jButtonSaveFigure_actionPerformed( ActionEvent e )
	{
		processSaveFigureCsv( true, jButtonSaveFigure.getText() );
	}

	/**
	 * Ticking or clearing the checkbox saves the setting right away.
	 */
	private void jCheckBoxPrefix_actionPerformed( ActionEvent e )
	{
		updateIni( false );
	}

	void jButtonSaveWorldFile_actionPerformed( ActionEvent e )
	{
		// The world-file action is built on first use. It then receives the panel's HelmertData,
		// which must hold a dimension-4 result for the button to be enabled.
		if( imageSaveWorldFileAction == null )
			imageSaveWorldFileAction = new ImageSaveWorldFileAction( appMediator );
		imageSaveWorldFileAction.process0( helmertData );
	}
}
