/*
 * Swing panel that shows live GPS fixes and draws the vessel in the 3D scene. The Start button
 * runs openConnectDialog, which builds an NMEA0183 reader fed by an RS232C port and hands this
 * panel to it. updated() then refreshes the text fields and enabled states, optionally moves the
 * refer point, and redraws a hull outline, heading arrow and predicted-position markers through
 * TrunkScene. Whether nmea0183 is null is the connection state that every method checks. The
 * shared coordX/Y/Z fields carry the converted position from updateCoord to the polyline builders.
 * Stop runs closeConnect, which saves the display settings, clears the drawing and drops both
 * objects.
 */
package ixdefen.comm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ReferPointable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Updatable;

import org.jogamp.vecmath.Vector3d;

/**
 * A null nmea0183 means not connected; a non-null one means a port was opened successfully, though
 * its fix may still be invalid.
 */
public class GPSInfoPanel extends JPanel implements Updatable {
  /** UID */
  private static final long serialVersionUID = 1L;
  /** タイトル */
  private static final String TITLE= "GPSパネル" ;
  /** 向きの矢印の先端長 */
  private static final double ARROW_SIZE= 10.0 ;
    //============================================================
    //オブジェクト参照
  /** 注目点変更への登録 */
  private ReferPointable referPointable ;
  /** メッセージ受付 */
  private Reportable reportable ;
  /** 表示 */
  private TrunkScene trunkScene ;
  /** NMEA 0183 */
  private NMEA0183 nmea0183 ;
  /** RS232C */
  private RS232C rs232c ;
    //ダイアログ　
  /** GPS接続ダイアログ */
  private GPSConnectDialog gpsConnectDialog ;
  /** フレーム */
  private JFrame jFrame ;


  /** ボーダー */
  private TitledBorder titledBorder1;
  /** ボーダー */
  private TitledBorder titledBorder2;
  /** ボーダー */
  private TitledBorder titledBorder3;

    //============================================================
    //副作用用
  /** 座標 */
  private double coordX ;
  /** 座標 */
  private double coordY ;
  /** 座標 */
  private double coordZ ;


    //============================================================
    //GUI
    //チェックと入力
    /** [参照点にする]チェック用 */
  private JCheckBox jCheckBoxToRefer = new JCheckBox();
    /** [高度0.0として表示]チェック用 */
  private JCheckBox jCheckBoxReferZero = new JCheckBox();
  	/** [進行方向が上側]チェック用 */
  private JCheckBox jCheckBoxDirectionUp = new JCheckBox();
  /** 長さ */
  private JTextField jTextFieldLength = new JTextField();
  /** 幅 */
  private JTextField jTextFieldWidth = new JTextField();
	/** 進行方向矢印 */
  private JTextField jTextFieldArrow = new JTextField();
//--------------------
  /** 緯度 */
  private JTextField jTextFieldPosB = new JTextField();
  /** 経度 */
  private JTextField jTextFieldPosL = new JTextField();
  /** 標高 */
  private JTextField jTextFieldElevation = new JTextField();
  /** 衛星数 */
  private JTextField jTextFieldSatellite = new JTextField();
  /** 時刻*/
  private JTextField jTextFieldTime = new JTextField();
  /** 速度 */
  private JTextField jTextFieldSpeed = new JTextField();
  /** 方向 */
  private JTextField jTextFieldDirection = new JTextField();
//--------------------
    //メインパネルとそのレイアウト
  /** メイン */
  private JPanel jPanelMain = new JPanel();
//--------------------
    //測位
  /** 測位 */
  private JPanel jPanelPosition = new JPanel() ;
    //緯度
  /** 緯度 */
  private JPanel jPanelPosB = new JPanel();
    /** Bラベル */
  private JLabel jLabelPosB = new JLabel();
  /** レイアウト */
  private BorderLayout borderLayout1 = new BorderLayout();
    //経度
  /** 経度 */
  private JPanel jPanelPosL = new JPanel();
  /** Lラベル */
  private JLabel jLabelPosL = new JLabel();
  /** レイアウト */
  private BorderLayout borderLayout2 = new BorderLayout();
    //高度
  /** 高度 */
  private JPanel jPanelElevation= new JPanel();
  /** 高度ラベル */
  private JLabel jLabelElevation = new JLabel();
  /** 高度レイアウト */
  private BorderLayout borderLayout3 = new BorderLayout();
    //衛星数
  /** 衛星数ラベル */
  private JLabel jLabelSatellite = new JLabel();
  /** 衛星数 */
  private JPanel jPanelSatellite = new JPanel();
  /** 衛星数レイアウト */
  private BorderLayout borderLayout4 = new BorderLayout();
  /** グリッドレイアウト */
  private GridLayout gridLayout1 = new GridLayout();
//--------------------
    //接続
  /** 接続 */
  private JPanel jPanelConnect = new JPanel();
  /** 連結開始ボタン */
  private JButton jButtonStart = new JButton();
  /** 連結終了ボタン */
  private JButton jButtonStop = new JButton();
//--------------------
    //時刻
  /** 時刻ラベル */
  private JLabel jLabelTime = new JLabel();
  /** 時刻 */
  private JPanel jPanelTime = new JPanel();
  /** 時刻レイアウト */
  private BorderLayout borderLayout6 = new BorderLayout();
//--------------------
    //速度
  /** 速度 */
  private JPanel jPanelSpeed = new JPanel() ;
  /** 速度ラベル */
  private JLabel jLabelSpeed = new JLabel() ;
  /** 速度レイアウト */
  private BorderLayout borderLayout7 = new BorderLayout();
//--------------------
    //進行方向
  /** 方向 */
  private JPanel jPanelDirection = new JPanel();
  /** 方向ラベル */
  private JLabel jLabelDirection = new JLabel();
  /** 方向レイアウト */
  private BorderLayout borderLayout8 = new BorderLayout();
//--------------------
    //描画
  /** 表示 */
  private JPanel jPanelDisplay = new JPanel();
//--------------------
	/** 長さ */
  private JPanel jPanelLength = new JPanel();
  /** 長さラベル */
  private JLabel jLabelLength = new JLabel();
  /** 長さレイアウト */
  private BorderLayout borderLayout9 = new BorderLayout();
  /** 幅レイアウト */
  private BorderLayout borderLayout10 = new BorderLayout();
  /** 幅ラベル */
  private JLabel jLabelWidth = new JLabel();
  /** 幅 */
  private JPanel jPanelWidth = new JPanel();
  /** 描画項目 */
  private GridLayout gridLayout2 = new GridLayout();
//--------------------
    /** 進行方向矢印のレイアウト */
  private BorderLayout borderLayout11 = new BorderLayout();
  /** 進行方向矢印ラベル */
  private JLabel jLabelArrow = new JLabel();
  /** 進行方向矢印 */
  private JPanel jPanelArrow = new JPanel();
	/** 縦横レイアウト */
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /** ヘルプボタン */
  private JButton jButtonHelp = new JButton();


  /**
   * コンストラクタ
   * @param referPointable 注目点
   * @param reportable 一般メッセージ受付
   * @param trunkScene 表示
   * @param jFrame フレーム
   */
  public GPSInfoPanel(
      ReferPointable referPointable, Reportable reportable,
        TrunkScene trunkScene, JFrame jFrame) {
    // A null scene is only reported through Chk.wrt and construction carries on, so later calls to
    // showPoint or closeConnect would then dereference null.
    if( trunkScene==null ) Chk.wrt("GPSInfoPanel::GPSInfoPanel null trunkScene");
    this.referPointable= referPointable ;
    this.reportable= reportable ;
    this.trunkScene= trunkScene ;
    this.jFrame= jFrame ;
    //UIの初期化
    try {
      // Layout failures are printed and swallowed, so the panel may come up partly built rather
      // than failing construction.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Restores the saved checkbox states and the length, width and arrow values over the defaults
    // set in jbInit. This must run after jbInit so those defaults are already in place.
    updateIni( true ) ;
    // With nmea0183 still null, this blanks every field, disables all three checkboxes and leaves
    // only Start enabled.
    updateEnabled() ;
  }

  private void jbInit() throws Exception {
    //ボーダの初期化
    titledBorder1= new TitledBorder("");
    titledBorder2= new TitledBorder("");
    titledBorder3= new TitledBorder("");
    //メインパネル
    jPanelMain.setLayout(gridBagLayout1);
    //測位
    jPanelPosition.setBorder(titledBorder1);
    // gridLayout1 is set to 7 rows by 1 column further down, matching the seven label/field rows
    // added to jPanelPosition.
    jPanelPosition.setLayout(gridLayout1);
    titledBorder1.setTitle("GPS情報");
    //緯度
    jPanelPosB.setLayout(borderLayout1);
    jLabelPosB.setText("緯度");
    jTextFieldPosB.setBackground(Color.lightGray);
    jTextFieldPosB.setEditable(false);
    //経度
    jTextFieldPosL.setBackground(Color.lightGray);
    jTextFieldPosL.setEditable(false);
    jPanelPosL.setLayout(borderLayout2);
    jLabelPosL.setText("経度");
    //標高
    jTextFieldElevation.setBackground(Color.lightGray);
    jTextFieldElevation.setEditable(false);
    jPanelElevation.setLayout(borderLayout3);
    jLabelElevation.setText("高度(m)");
    jTextFieldSatellite.setBackground(Color.lightGray);
    jTextFieldSatellite.setEditable(false);
    jLabelSatellite.setText("捕捉衛星数");
    jPanelSatellite.setLayout(borderLayout4);
    //チェック
    jCheckBoxToRefer.setText("参照点にする");
    // Toggling "use as refer point" only re-runs updateEnabled, because the direction-up checkbox
    // is enabled only while this box is selected.
    jCheckBoxToRefer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCheckBoxToRefer_actionPerformed(e);
      }
    });
    jCheckBoxReferZero.setText("高度は0.0mで表示する");
    //測位グリッド
    gridLayout1.setColumns(1);
    gridLayout1.setRows(7);
    //通信
    jPanelConnect.setBorder(titledBorder2);
    titledBorder2.setTitle("通信");
    jButtonStart.setText("開始...");
    jButtonStart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonStart_actionPerformed(e);
      }
    });
    jButtonStop.setText("終了");
    jButtonStop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonStop_actionPerformed(e);
      }
    });
    //時刻
    jLabelTime.setToolTipText("");
    jLabelTime.setText("測位時刻");
    jPanelTime.setLayout(borderLayout6);
    jTextFieldTime.setBackground(Color.lightGray);
    jTextFieldTime.setEditable(false);
    //速度
    jTextFieldSpeed.setEditable(false);
    jTextFieldSpeed.setBackground(Color.lightGray);
    jPanelSpeed.setLayout(borderLayout7);
    jLabelSpeed.setToolTipText("");
    jLabelSpeed.setText("対地速度");
    //進行方向
    jTextFieldDirection.setEditable(false);
    jTextFieldDirection.setBackground(Color.lightGray);
    jPanelDirection.setLayout(borderLayout8);
    jLabelDirection.setToolTipText("");
    jLabelDirection.setText("進行方向(真北,度)");
    //表示
    jPanelDisplay.setBorder(titledBorder3);
    // gridLayout2 is set to 6 rows by 1 column, matching the three checkboxes and three numeric
    // rows added to jPanelDisplay.
    jPanelDisplay.setLayout(gridLayout2);
    titledBorder3.setTitle("表示");
    //スケール(長さ）
    jPanelLength.setLayout(borderLayout9);
    jLabelLength.setToolTipText("");
    jLabelLength.setText("表示図形の長さ(m)");
    jLabelWidth.setText("表示図形の幅(m)　");
    jLabelWidth.setToolTipText("");
    jPanelWidth.setLayout(borderLayout10);
    // These are the startup defaults for length, width and arrow; updateIni(true) in the
    // constructor may overwrite them with saved values.
    jTextFieldLength.setText("10.0");
    jTextFieldWidth.setText("2.0");
    //進行方向が上向き
    jCheckBoxDirectionUp.setText("進行方向がウィンドウ上側");
    //表示グリッド
    gridLayout2.setColumns(1);
    gridLayout2.setRows(6);
    //進行方向
    jLabelArrow.setText("進行方向矢印の長さ(m)");
    jLabelArrow.setToolTipText("");
    jTextFieldArrow.setText("100.0");
    jPanelArrow.setLayout(borderLayout11);
    //組み立て
    jPanelConnect.add(jButtonStart, null);
    jPanelConnect.add(jButtonStop, null);
    jPanelWidth.add(jLabelWidth, BorderLayout.WEST);
    jPanelWidth.add(jTextFieldWidth, BorderLayout.CENTER);
    jPanelArrow.add(jLabelArrow, BorderLayout.WEST);
    jPanelArrow.add(jTextFieldArrow, BorderLayout.CENTER);
    // The main grid stacks three sections in one column: GPS info at row 0, display settings at
    // row 1 and the connect buttons at row 2.
    jPanelMain.add(
        jPanelConnect,
        new GridBagConstraints(
            0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0, -1, 2, 0), 26, 2));
    //ヘルプボタン
    jButtonHelp.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("GPSInfoPanel");
       }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelConnect.add(jButtonHelp) ;
    //組み立て
    jPanelLength.add(jLabelLength, BorderLayout.WEST);
    jPanelLength.add(jTextFieldLength, BorderLayout.CENTER);
    jPanelPosB.add(jLabelPosB, BorderLayout.WEST);
    jPanelPosB.add(jTextFieldPosB, BorderLayout.CENTER);
    jPanelPosL.add(jLabelPosL, BorderLayout.WEST);
    jPanelPosL.add(jTextFieldPosL, BorderLayout.CENTER);
    jPanelElevation.add(jLabelElevation, BorderLayout.WEST);
    jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
    jPanelSatellite.add(jLabelSatellite, BorderLayout.WEST);
    jPanelSatellite.add(jTextFieldSatellite, BorderLayout.CENTER);
    jPanelTime.add(jLabelTime, BorderLayout.WEST);
    jPanelTime.add(jTextFieldTime, BorderLayout.CENTER);
    jPanelSpeed.add(jLabelSpeed, BorderLayout.WEST);
    jPanelSpeed.add(jTextFieldSpeed, BorderLayout.CENTER);
    jPanelPosition.add(jPanelPosB, null);
    jPanelPosition.add(jPanelPosL, null);
    jPanelPosition.add(jPanelElevation, null);
    jPanelPosition.add(jPanelDirection, null);
    jPanelPosition.add(jPanelSpeed, null);
    jPanelPosition.add(jPanelTime, null);
    jPanelPosition.add(jPanelSatellite, null);
    jPanelDisplay.add(jCheckBoxReferZero, null);
    jPanelDisplay.add(jCheckBoxToRefer, null);
    jPanelDisplay.add(jCheckBoxDirectionUp, null);
    jPanelDisplay.add(jPanelWidth, null);
    jPanelDisplay.add(jPanelLength, null);
    jPanelDisplay.add(jPanelArrow, null);
    jPanelDirection.add(jLabelDirection, BorderLayout.WEST);
    jPanelDirection.add(jTextFieldDirection, BorderLayout.CENTER);
    jPanelMain.add(
        jPanelPosition,
        new GridBagConstraints(
            0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0, -1, 0, 0), 68, -8));
    jPanelMain.add(
        jPanelDisplay,
        new GridBagConstraints(
            0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0, -1, 0, 0), -1, -42));
    add(jPanelMain, null);
  }



//------------------------------------------------------------------
  //ユーティリティ
  /**
   * 初期化ファイルを読み込む、または保存する。
   * @param isExecRead 実際に読み込むときはtrue 保存するときはfalse
   */
  private void updateIni( boolean isExecRead ) {
    // One method both loads and saves the same set of controls, so the set of persisted settings
    // stays consistent between the two directions. Each text field is paired with its label's
    // text.
    DialogInit dialogInit= new DialogInit( TITLE ) ;
    // When loading, the file must be read before the per-control calls copy values into the
    // widgets.
    if( isExecRead ) dialogInit.readFile() ;
    dialogInit.updateIni( jCheckBoxToRefer, isExecRead ) ;
    dialogInit.updateIni( jCheckBoxReferZero, isExecRead ) ;
    dialogInit.updateIni( jCheckBoxDirectionUp, isExecRead ) ;
    dialogInit.updateIni( jTextFieldLength, jLabelLength.getText(), isExecRead ) ;
    dialogInit.updateIni( jTextFieldWidth, jLabelWidth.getText(), isExecRead ) ;
    dialogInit.updateIni( jTextFieldArrow, jLabelArrow.getText(), isExecRead ) ;
    // When saving, every control value is gathered first and the file is written only at the end.
    if( ! isExecRead ) dialogInit.saveFile() ;
  }

  /**
   * フィールドの値に基づいて各種コントロールのactivate処理を行う。
   */
  private void updateEnabled() {
    // There are three display states: disconnected (empty fields), connected without a valid fix
    // ("-----"), and connected with a fix (live values). The enabled flags set here are read again
    // later by moveReferPoint, updateCoord and showPoint.
    if( nmea0183!=null ) {
      if( nmea0183.isValidPosition() ) {
        jTextFieldPosB.setText( nmea0183.getFormatStringB() ) ;
        jTextFieldPosL.setText( nmea0183.getFormatStringL() ) ;
      jTextFieldElevation.setText( nmea0183.getStringElevation() ) ;
      // Speed and heading are shown only when the receiver reports a valid direction; otherwise
      // those two fields show "-----" while the position fields keep their values.
      if( nmea0183.isValidDirection() ) {
      jTextFieldDirection.setText( nmea0183.getStringDirection() ) ;
        jTextFieldSpeed.setText( nmea0183.getStringSpeedKnot() +" kt, "
            + nmea0183.getStringSpeedKmh()+ " km/h" ) ;
      }
      else {
        //方向が得られないときは位置だけに意味がある。
        jTextFieldDirection.setText( "-----" ) ;
        jTextFieldSpeed.setText( "-----" ) ;
      }
        jTextFieldTime.setText( nmea0183.getStringTime() ) ;
        jTextFieldSatellite.setText( nmea0183.getStringSatellite() ) ;
        jCheckBoxToRefer.setEnabled( true ) ;
        jCheckBoxReferZero.setEnabled( true ) ;
      // Direction-up is allowed only with a valid heading and with the refer-point option
      // selected, since rotating the view makes sense only while it follows the vessel.
      if( nmea0183.isValidDirection() ) {
        jCheckBoxDirectionUp.setEnabled( jCheckBoxToRefer.isSelected() ) ;
      } else {
        jCheckBoxDirectionUp.setEnabled( false ) ;
      }
      }
      else {
        //測位ができないときはNMEA 0183は存在しているが、情報は無効
        jTextFieldPosB.setText( "-----" ) ;
        jTextFieldPosL.setText( "-----" ) ;
        jTextFieldElevation.setText( "-----" ) ;
        jTextFieldDirection.setText( "-----" ) ;
        jTextFieldSpeed.setText( "-----" ) ;
        jTextFieldTime.setText( "-----" ) ;
        jTextFieldSatellite.setText( "-----" ) ;
        jCheckBoxToRefer.setEnabled( false ) ;
        jCheckBoxReferZero.setEnabled( false ) ;
        jCheckBoxDirectionUp.setEnabled( false ) ;
      }
    }
    else {
      //未接続のときは空表示
        jTextFieldPosB.setText( "" ) ;
        jTextFieldPosL.setText( "" ) ;
        jTextFieldElevation.setText( "" ) ;
        jTextFieldTime.setText( "" ) ;
      jTextFieldDirection.setText( "" ) ;
      jTextFieldSpeed.setText( "" ) ;
      jTextFieldSatellite.setText( "" ) ;
      jCheckBoxToRefer.setEnabled( false ) ;
      jCheckBoxReferZero.setEnabled( false ) ;
      jCheckBoxDirectionUp.setEnabled( false ) ;
    }
    // Start and Stop are mutually exclusive, keyed solely on whether a connection object exists,
    // so Start cannot create a second reader while one is active.
    if( nmea0183==null ) {
      jButtonStart.setEnabled( true ) ;
      jButtonStop.setEnabled( false ) ;
    } else {
      jButtonStart.setEnabled( false ) ;
      jButtonStop.setEnabled( true ) ;
    }
  }

  /**
   * 更新通知
   */
  public void updated() {
    //有効か無効かの更新
    updateEnabled() ;
    //通信・表示などの更新
    moveReferPoint() ;
		// Runs after updateEnabled because moveReferPoint, updateCoord and showPoint decide what
		// to do from the checkbox enabled flags that updateEnabled has just refreshed.
		showPoint() ;
  }

  /**
   * 緯度経度から平面直角座標系へ変更処理
   */
  private void updateCoord() {
		//現在の位置座標
    double degreeB= nmea0183.getDegreeB() ;
    // Longitude gives the plane X coordinate and latitude gives Y, through BLBase. Callers must
    // already have checked that nmea0183 is non-null, the fix is valid and BLBase is available.
    coordX= BLBase.getCoordX( nmea0183.getDegreeL() ) ;
    coordY= BLBase.getCoordY( degreeB ) ;
    // Elevation is forced to 0.0 only when the option is both enabled and selected. Because
    // updateEnabled disables it when there is no fix, a stale selection has no effect then.
    if( jCheckBoxReferZero.isEnabled() && jCheckBoxReferZero.isSelected() ) {
      coordZ= 0.0 ;
    } else {
      coordZ= nmea0183.getElevation() ;
    }
  }

  /**
   * 注目点に位置合わせ処理
   */
  private void moveReferPoint() {
    // Each guard returns silently: the option must be enabled and selected, a connection must
    // exist with a valid fix, and BLBase must be available before coordinates can be converted.
    if( ! jCheckBoxToRefer.isEnabled() ) return ;
    if( ! jCheckBoxToRefer.isSelected() ) return ;
    if( nmea0183==null ) return ;
    if( ! nmea0183.isValidPosition() ) return ;
    if( ! BLBase.isAvailable() ) return ;
    //座標系に変換
    updateCoord() ;
		//位置合わせ
    referPointable.moveReferPoint( coordX,  coordY, coordZ ) ;
  }

  /**
   * 位置の表示処理 + 対地速度表示処理
   */
  private void showPoint() {
    // When there is no usable fix, any earlier marker and polylines are removed, so a lost fix
    // does not leave a stale vessel drawn in the scene.
    if( nmea0183==null
        || !nmea0183.isValidPosition() || !BLBase.isAvailable()) {
      Vector3d offset= trunkScene.getOffsetVector() ;
      trunkScene.clearConfirmPoints( offset ) ;
      trunkScene.clearConfirmPolylines() ;
      return ;
    }
    //座標系への変換
    updateCoord() ;
    //表示
    double[] coordXes= new double[1] ;
    double[] coordYes= new double[1] ;
    double[] coordZes= new double[1] ;
    coordXes[0]= coordX ;
    coordYes[0]= coordY ;
    coordZes[0]= coordZ ;
    // A single point is passed as one-element arrays, which is the array-based form
    // addConfirmPoints takes.
    trunkScene.addConfirmPoints( 1, coordXes, coordYes, coordZes ) ;
    // Old polylines are cleared before new ones are added, so each update replaces the previous
    // drawing instead of piling up shapes.
    trunkScene.clearConfirmPolylines() ;
    //進行方向があるときは表示
    if( nmea0183.isValidDirection() ) {
      double length= 10.0 ;
      double width= 3.0 ;
      double arrow= 100.0 ;
      // If an entry does not check out as a positive number, the hard-coded fallback is used
      // (length 10, width 3, arrow 100), which is not the same as the field's startup text for
      // width (2.0).
      if( SwingUtil.checkPositiveDouble( TITLE, jLabelLength.getText(),
          jTextFieldLength ) ) {
        length= StringUtil.parseDouble( jTextFieldLength.getText() ) ;
      }
      if( SwingUtil.checkPositiveDouble(  TITLE, jLabelWidth.getText(),
          jTextFieldWidth ) ) {
        width= StringUtil.parseDouble( jTextFieldWidth.getText() ) ;
      }
      //進行方向矢印
      if( SwingUtil.checkPositiveDouble(  TITLE, jLabelArrow.getText(),
          jTextFieldArrow ) ) {
        arrow= StringUtil.parseDouble( jTextFieldArrow.getText() ) ;
      }
      double radian= nmea0183.getDirectionRadian() ;
      double speed_kmph= 0.0 ;
      if( nmea0183.isValidDirection() ) {
        speed_kmph= nmea0183.getSpeedKmh() ;
      }
      // The heading is negated before being used as a rotation angle for all four shapes, while
      // setUpperAngle below receives it unnegated. Predicted positions are drawn for 1, 3 and 10
      // minutes ahead; at 12 km/h they land 200 m, 600 m and 2000 m forward.
      Polyline3d[] plys= new Polyline3d[4] ;
      plys[0]= createShipPolyline(
          length, width, arrow, - radian ) ;
      plys[1]= createNextPolyline( - radian, speed_kmph, 1.0 ) ;
      plys[2]= createNextPolyline( - radian, speed_kmph, 3.0 ) ;
      plys[3]= createNextPolyline( - radian, speed_kmph, 10.0 ) ;
      trunkScene.addConfirmPolylines( plys ) ;
      // Rotates the view only when the option is both enabled and selected, so stale selections
      // from a lost heading are ignored.
      if( jCheckBoxDirectionUp.isEnabled()
          && jCheckBoxDirectionUp.isSelected() ) {
        trunkScene.setUpperAngle( radian ) ;
      }
    }
  }


  /**
   * 接続ダイアログのオープン処理
   */
  private void openConnectDialog() {
    // A missing message sink is only reported and the dialog still opens; reportable is handed to
    // the dialog's initialize below.
    if( reportable==null )
        Chk.wrt("GPSInfoPanel::openConnectDialog null reportable") ;
    // Coordinate conversion needs BLBase, so connecting is refused until a data file is open,
    // rather than letting the reader run with no way to place its fixes.
    if( ! BLBase.isAvailable() ) {
      SwingUtil.doWarning( "GPS", "データファイルを開いてください", this );
      return;
    }
    // The dialog is created, sized and centred only once and reused on later connects; initialize
    // is still called each time.
    if( gpsConnectDialog==null ) {
      gpsConnectDialog= new GPSConnectDialog( "GPS接続" ) ;
      gpsConnectDialog.pack() ;
      gpsConnectDialog.setLocationToCenter( jFrame ) ;
    }
    if( ! gpsConnectDialog.initialize( reportable ) ) return ;
    gpsConnectDialog.show() ;
    // The choice is read as soon as show returns; cancelling, or leaving no port selected, aborts
    // without creating any connection objects.
    if( ! gpsConnectDialog.isOK() ) return ;
    String portname= gpsConnectDialog.getPortName() ;
    if( portname==null ) return ;
    int sleepSecond= gpsConnectDialog.getSleepSecond() ;
    //処理用スレッドの生成
    nmea0183= new NMEA0183( sleepSecond * 1000, this ) ;
    //接続
    rs232c= new RS232C( nmea0183 )  ;
    // Codes 0 (no such port), 1 (port in use) and 4 (communication error) each warn and reset both
    // references so the panel returns to the disconnected state. Any other code falls through to
    // the isConnected check.
    int rc= rs232c.initialize( portname ) ;
    switch( rc ) {
    case 0:
      //ポートが存在しない
      SwingUtil.doWarning( "GPS", portname+"は存在しません", this );
      nmea0183= null ;
      rs232c= null ;
      return;
    case 1:
      //ポートが使用中
      SwingUtil.doWarning( "GPS", portname+"は使用中です", this );
      nmea0183= null ;
      rs232c= null ;
      return;
    case 4:
      //通信エラー
      SwingUtil.doWarning( "GPS", portname+"との通信でエラーが発生しました", this );
      nmea0183= null ;
      rs232c= null ;
      return;
    default:
    }
    if( ! rs232c.isConnected() ) {
      //つながらないとき
      SwingUtil.doWarning( "GPS", portname+"との通信でエラーが発生しました", this );
      nmea0183= null ;
      rs232c= null ;
      return;
    }
    // The buttons and fields switch to the connected state before the reader is started.
    updateEnabled() ;
    nmea0183.start() ;
  }

  /**
   * 自船図形の作成。回転後に現在位置へ移動する。
   * @param length 長さ(m)
   * @param width 幅(m)
   * @param arrow 進行方向矢印の長さ(m)
   * @param radian 方向角(rad)
   * @return ポリライン
   */
  private Polyline3d createShipPolyline( double length, double width,
      double arrow, double radian ) {
    //ここで、底辺は、船尾とする。
    double len2= length /2. ;
    double width2= width / 2.0 ;
    double width8= width / 8.0 ;
    Polyline3d ply= new Polyline3d( 12 ) ;
    ply.add( 0.0, len2, 0.0 ) ;
    ply.add( - width2, len2 - width2 , 0.0 ) ;
    ply.add( - width2, - len2 + width8,  0.0 ) ;
    ply.add( - width2 + width8, - len2, 0.0 ) ;
    ply.add( width2 - width8, - len2, 0.0 ) ;
    ply.add( width2, - len2 + width8,  0.0 ) ;
    ply.add( width2, len2 - width2 , 0.0 ) ;
    ply.add( 0.0, len2, 0.0 ) ;
    //進行方向矢印
    ply.add( 0.0, len2 + arrow, 0.0 ) ;
    ply.add( - ARROW_SIZE, len2 + arrow - ARROW_SIZE, 0.0 ) ;
    ply.add( ARROW_SIZE, len2 + arrow - ARROW_SIZE, 0.0 ) ;
    ply.add( 0.0, len2 + arrow, 0.0 ) ;
    ply.rotateRadianZ( radian ) ;
    ply.translate( coordX, coordY, coordZ ) ;
    return ply ;
  }

  /**
   * 進路線の作成
   * @param radian 方向角(rad)
   * @param speed_kmph 速度(km/h)
   * @param minutes 時間(分)
   * @return ポリライン
   */
  private Polyline3d createNextPolyline( double radian, double speed_kmph,
                                         double minutes ) {
    // Returns null when there is no forward speed or no time span, so entries in the polyline
    // array passed to addConfirmPolylines can be null.
    if( speed_kmph<=0.0 || minutes<=0.0 ) return null ;
    //処理開始
    double length_m= minutes * speed_kmph *1000./60. ;
    Polyline3d ply= new Polyline3d(18) ;
    ply.add( 0.0, 0.0, 0.0 ) ;
    //到達予定位置を中心とする半円
    for( int ii=0 ; ii < 17 ; ii++ ) {
      double radian2= Math.PI * (ii- 4) /8. ;
      ply.add( ARROW_SIZE * Math.cos( radian2 ),
          length_m + ARROW_SIZE * Math.sin( radian2 ), 0.0 ) ;
    }
    ply.rotateRadianZ( radian ) ;
    ply.translate( coordX, coordY, coordZ ) ;
    return ply ;
  }

  /**
   * 接続の終了処理を行う。
   */
  private void closeConnect() {
    // The display settings are saved here, when the connection is stopped, before any state is
    // torn down.
    updateIni( false ) ;
    //表示の削除
    Vector3d offset= trunkScene.getOffsetVector() ;
    trunkScene.clearConfirmPoints( offset ) ;
    trunkScene.clearConfirmPolylines() ;
    //停止
    if( nmea0183!=null ) {
      // The reader is told to finish before the port is closed, and both references are nulled
      // afterwards so updateEnabled shows the disconnected state and re-enables Start. It also
      // works when only part of the connection exists.
      nmea0183.finishRun() ;
    }
    //接続の切断
    if( rs232c!=null ) rs232c.close() ;
    rs232c= null ;
    nmea0183= null ;
    updateEnabled() ;
  }

  
  void jButtonStart_actionPerformed(ActionEvent e) {
    // Only Start leads to openConnectDialog, and updateEnabled disables it while connected, so a
    // second reader cannot be created over the first.
    openConnectDialog() ;
  }

  void jButtonStop_actionPerformed(ActionEvent e) {
    // Stop is the path that tears the connection down and saves the display settings.
    closeConnect() ;
  }

  void jCheckBoxToRefer_actionPerformed(ActionEvent e) {
    updateEnabled() ;
  }


}
