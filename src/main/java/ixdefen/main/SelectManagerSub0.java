/*
 * Moves and turns the 3D viewpoint in response to joystick sticks, joystick buttons and arrow
 * keys, keeping it inside registered movable tiles and reporting goal and collision events. Input
 * handlers delegate to processKeyEventForward and processKeyEventTurnAround, which read the eye
 * and reference points from the mediator's TrunkScene and push new positions back through
 * AppMediator. The movable tiles, per-tile speeds, goal polygon, status listener and last-input
 * timestamp are static, so every instance and the static keyboard path share them, and the static
 * setters fill them before movement uses them. In dem-y modes 3 and 4, a forward step is scaled by
 * the time elapsed since the previous input, and a blocked step starts a search for a nearby free
 * heading.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JPanel;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.ImageFrame0;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppMode;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Joystickable;
import ixdefen.util.Reportable;
import ixdefen.util.SoundClip;
import ixdefen.util.Statusable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class SelectManagerSub0 implements Joystickable {

  private AppMediator appMediator;
  /**
   * Degrees added to or subtracted from the camera's horizontal elevation on each button press.
   */
  private static final double ANGLE_OF_ELEVATION = 1.0;
  /** 1回の回転角度（2.5度） */
  private static final double TURN_ANGLE = 0.04363323129985824;

  public SelectManagerSub0(AppMediator appMediator){
    this.appMediator = appMediator;
  }

  /**
   * ジョイスティックのスティック操作<br>
   */
  @Override
  public void processStick(int stickDirection){
    // Each stick event sends "time" to the goal listener before any movement is applied.
    if (statusableGoal != null) statusableGoal.message("time");
    /***
     * 前後方向の移動量<br>
     */
    double y0;
    // The step per stick push depends on the dem-y mode: 1.0 in modes 0 and 1, and 0.2 otherwise.
    // In modes 3 and 4, processKeyEventForward may replace it with a time-based distance.
    switch (AppMode.get_dem_y_mode()){
    case 0:
    case 1:
      y0 = 1.0;
      break;
    default:
      y0 = 0.2;
      break;
    }
    switch (stickDirection){
    case 0: //反時計回りに回転
      processKeyEventTurnAround(+TURN_ANGLE, appMediator);
      break;
    case 1: //時計回りに回転
      processKeyEventTurnAround(-TURN_ANGLE, appMediator);
      break;
    case 2: //前進
      processKeyEventForward(y0, appMediator);
      break;
    case 3: //後退
      processKeyEventForward(-y0, appMediator);
      break;
    default:
      ErrorLog.println("SelectManagerSub0::processStick unkinwo stickDirection="+
        stickDirection);
    }

    // This is recorded even for an unknown direction; the next forward step in modes 3 and 4
    // measures its elapsed time from this value.
    milliSecondLast = System.currentTimeMillis();
  }

  /**
   * ジョイスティックのボタン操作<br>
   */
  @Override
  public void processButton(int button){
    // Only buttons 3, 7 and 9 are handled; any other button returns before the timestamp is
    // updated.
    switch (button){
    case 3: //elevation down
      processAngleOfElevation(false);
      break;
    case 7: //elevation up
      processAngleOfElevation(true);
      break;
    case 9: //reset判定
      // Reset only notifies the listener; the camera is not changed here.
      if (statusableGoal != null) statusableGoal.message("reset");
      break;
    default:
      return;
    }
    milliSecondLast = System.currentTimeMillis();
  }

  /**
   * キーボード（DEMY）の場合のキーボードイベント処理<br>
   */
  static void processKeyEvent_DEM_Y(KeyEvent event, AppMediator appMediator){
    // The keyboard path always asks for a step of 1.0 whatever the mode, and it shares the same
    // static timestamp as the joystick path.
    if (statusableGoal != null) statusableGoal.message("time");
    switch (event.getKeyCode()){
    case KeyEvent.VK_LEFT: //反時計回りに回転
      processKeyEventTurnAround(+TURN_ANGLE, appMediator);
      break;
    case KeyEvent.VK_RIGHT: //時計回りに回転
      processKeyEventTurnAround(-TURN_ANGLE, appMediator);
      break;
    case KeyEvent.VK_UP: //前進
      processKeyEventForward(+1.0, appMediator);
      break;
    case KeyEvent.VK_DOWN: //後退
      processKeyEventForward(-1.0, appMediator);
      break;
    }

    // Keys other than the four arrows still refresh the timestamp.
    milliSecondLast = System.currentTimeMillis();
  }

  /**
   * キーボードイベントの前後移動処理
   */
  private static void processKeyEventForward(double distance1,
                                             AppMediator appMediator){
    // Moves the view along its horizontal direction by distance1 (positive moves forward, negative
    // moves back). The move is cancelled if the target point enters the goal or falls outside
    // every movable tile.
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene == null){
      Chk.wrt("SelectManagerSub0::processKeyEventForward null trunkScene");
      return;
    }
    Point3d point3dEye = trunkScene.getEyePoint();
    if (point3dEye == null){
      Chk.wrt("SelectManagerSub0::processKeyEventForward null point3dEye");
      return;
    }
    Point3d point3dRef = trunkScene.getReferPoint();
    if (point3dRef == null){
      Chk.wrt("SelectManagerSub0::processKeyEventForward null point3dRef");
      return;
    }
    double dx0 = (point3dRef.x-point3dEye.x);
    double dy0 = (point3dRef.y-point3dEye.y);
    // Only the XY part of the eye-to-reference vector is used, so camera pitch does not affect the
    // step. A zero horizontal length gives no heading, so the method returns.
    double dd0 = Math.sqrt(dx0*dx0+dy0*dy0);
    if (dd0<=0.0){
      Chk.wrt("SelectManagerSub0::processKeyEventForward dd0 is zero");
      return;
    }

    //視線方向（XY）を単位ベクトルに正規化する
    double dx1=dx0/dd0;
    double dy1=dy0/dd0;

    double distance2 = distance1; //移動距離

    //時間で調整する
    long milliSecondNow = 0;
    // Modes 0 to 2 keep the fixed distance, modes 3 and 4 read the clock so the distance can
    // become time-based, and any other mode moves nothing.
    switch (AppMode.get_dem_y_mode()) {
    case 0:
    case 1:
    case 2:
      //共通処理で実行
      break;
    case 3:
    case 4:
      //共通処理で実行
      milliSecondNow = System.currentTimeMillis();
      break;
    default:
      return;
    }

    // Both timestamps must be nonzero, so the first input after start keeps the fixed distance.
    if (milliSecondNow>0&&milliSecondLast>0){
      long millisec = milliSecondNow-milliSecondLast;
      int index = -1;
      // Gaps of 3000 ms or more keep the fixed distance. Otherwise, the first slot that has a
      // positive speed and whose tile contains the current eye point supplies the speed.
      if (millisec<3000){
        for (int i=0;i<speedKmPerHour.length;i++){
          if (speedKmPerHour[i]>0.0){
            if (triPointTileMove[i] != null){
              if (triPointTileMove[i].isInFlat(point3dEye.x, point3dEye.y)){
                index = i;
                break;
              }
            }
          }
        }
      }
      if (index>=0){
        double kmPerHour = speedKmPerHour[index];
        // For example, 36 km/h gives 10 m/s, and 500 ms since the last input gives distance2 =
        // 10*500/1000 = 5.0.
        double metroPerSec= kmPerHour*1000.0/3600.0;
        distance2 = metroPerSec*millisec/1000.0;
        Chk.wrt("SelectManagerSub0::processKeyEventForward "+
          "index="+index+
          " kmPerHour="+kmPerHour+
          " distance1="+distance1+" -> "+distance2);
        // The time-based distance is never negative, so the sign of the requested distance is
        // applied again here.
        if (distance1>=0.0){
          distance2 = distance2;
        } else {
          distance2 = -distance2;
        }
      }
    }

    double dx2 = dx1*distance2;
    double dy2 = dy1*distance2;

    double x2 = point3dEye.x+dx2;
    double y2 = point3dEye.y+dy2;

    //地面の標高値を取得する
    double z2 = AppMode.get_dem_y_elevation();

    // Entering the goal polygon reports "goal" and returns without moving. This check runs only
    // when both the polygon and the listener are set.
    if (polyline3dGoal != null){
      if (statusableGoal != null){
        if (Geom2d.isInsideCross(x2, y2, polyline3dGoal.size(),
                                 polyline3dGoal.getX(), polyline3dGoal.getY(), false)){
          Chk.wrt("SelectManagerSub0::processKeyEventForward goal in !!!");
          statusableGoal.message("goal");
          return;
        }
      }
    }
    // If no tile is registered, movement is unbounded and the containment test below is skipped.
    boolean isUseTriPoint = false;
    for (int i=0;i<triPointTileMove.length;i++){
      if (triPointTileMove[i] != null){
        isUseTriPoint = true;
        break;
      }
    }
    if (isUseTriPoint){
      boolean isIn = false;
      for (int i=0;i<triPointTileMove.length;i++){
        if (triPointTileMove[i] != null){
          if (triPointTileMove[i].isInFlat(x2, y2)){
            isIn = true;
            break;
          }
        }
      }
      // When the target is outside every tile, mode 2 plays a sound, shows a red status-bar
      // message and, if damage3.png exists in the working directory, shows it over the 3D panel;
      // the other modes beep. The move is cancelled in all cases.
      if (!isIn){
        Chk.wrt("SelectManagerSub0::processKeyEventForward out from move polygon : before sound");
        switch (AppMode.get_dem_y_mode()) {
        case 2:
          SoundClip.soundWave0(4, 1);
          Chk.wrt("SelectManagerSub0::processKeyEventForward out from move polygon : after sound");
          String message = ((distance2>=0.0)?"前進":"後退")+"できません。";
          message += "「←」「→」キーで進行方向を変えてください";
          appMediator.messageToStatusbar(message, Color.red);
          File file_DAM0 = new File("damage3.png");
          if (file_DAM0.exists()){
            LandFrame landFrame = appMediator.getLandFrame();
            JPanel jPanel3d = landFrame.getPanel3DView();
            new ImageFrame0(file_DAM0, 500, jPanel3d);
          } else {
            ErrorLog.println("SelectManagerSub0::processKeyEventForward not damage3.png");
          }
          break;
        default:
          Toolkit.getDefaultToolkit().beep();
          break;
        }
        if (statusableGoal != null) statusableGoal.message("collision");

        //衝突時の方向転換
        changeDirectionOnToRoute0(point3dEye.x, point3dEye.y, x2, y2, appMediator);
        return;
      }
    }
    // The reference point is shifted by the same unit direction times distance2, at height z2.
    appMediator.moveReferPoint(point3dRef.x+dx1*distance2,
              point3dRef.y+dy1*distance2,
              z2);
  }

  /**
   * キーボードイベントの時の回転処理<br>
   */
  private static void processKeyEventTurnAround(double angle0, AppMediator appMediator){
    // Rotates the heading by angle0 radians (positive turns counterclockwise) about the eye's XY
    // position, keeping the horizontal eye-to-reference distance.
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene == null){
      Chk.wrt("SelectManagerSub0::processKeyEventTurnAround null trunkScene");
      return;
    }

    Point3d point3dEye = trunkScene.getEyePoint();
    if (point3dEye == null){
      Chk.wrt("SelectManagerSub0::processKeyEventTurnAround null point3dEye");
      return;
    }
    Point3d point3dRef = trunkScene.getReferPoint();
    if (point3dRef == null){
      Chk.wrt("SelectManagerSub0::processKeyEventTurnAround null point3dRef");
      return;
    }
    double dx0 = (point3dRef.x-point3dEye.x);
    double dy0 = (point3dRef.y-point3dEye.y);
    double dd0 = Math.sqrt(dx0*dx0+dy0*dy0);
    if (dd0<=0.0){
      Chk.wrt("SelectManagerSub0::processKeyEventTurnAround dd0 is zero");
      return;
    }
    double angle1 = Math.atan2(dy0,dx0);
    double angle2 = angle1+angle0;

    double dd1 = dd0;

    dx0 /= dd0;
    dy0 /= dd0;

    // Stepping back from the reference point along the unit direction recovers the eye's XY, and
    // the new reference is placed dd1 away at angle2. For example, with the eye at (0,0), the
    // reference at (10,0) and +TURN_ANGLE, the new reference is about (9.99, 0.44).
    double x1 = point3dRef.x-dd1*dx0;
    double y1 = point3dRef.y-dd1*dy0;
    double z1 = point3dRef.z;

    double x2 = x1+dd1*Math.cos(angle2);
    double y2 = y1+dd1*Math.sin(angle2);

    //地面の標高値を取得する
    double z2 = AppMode.get_dem_y_elevation();

    //回転方向（回転角度）の取得
    double directionRotate = trunkScene.getDirectionAngleWorld();

    double directionRotateOne = angle0;

    // The rotation change (angle0) is passed here rather than the absolute angle, together with
    // the panel index from getPanelIndex(-1).
    appMediator.updateRefCoord(new Point3d(x2, y2, z2),
                                           directionRotateOne,
                                           appMediator.getPanelIndex(-1),
                                           0);

    // The stored world direction is the absolute angle2, computed from the vector before the turn.
    trunkScene.setDirectionAngleWorld(angle2);
  }

  /**
   * These indices select slots in the tile and speed arrays, which each have MOVE_MODE_INDEX_SIZE
   * slots.
   */
  public static final int MOVE_MODE_INDEX_0 = 0;
  public static final int MOVE_MODE_INDEX_1 = 1;
  public static final int MOVE_MODE_INDEX_2 = 2;
  public static final int MOVE_MODE_INDEX_SIZE = 3;
  /** 移動可能な範囲 */
  private static final TriPointTile[] triPointTileMove = new TriPointTile[MOVE_MODE_INDEX_SIZE];
  /**
   * Speed in km/h for each tile slot; a value of zero or less means that slot never supplies the
   * time-based speed.
   */
  private static final double[] speedKmPerHour = new double[MOVE_MODE_INDEX_SIZE];

  /** ゴール判定のポリゴン */
  private static Polyline3d polyline3dGoal = null;
  /**
   * This listener receives "time", "reset", "goal" and "collision"; while it is null, all of these
   * notifications and the goal check are skipped.
   */
  private static Statusable statusableGoal = null;

  /**
   * Time of the last handled input in milliseconds; 0 means no input has been handled yet.
   */
  private static long milliSecondLast = 0;
  /**
   * @param moveModeIndex
   * @param triPointTile
   */
  public static void setTriPointTileMove(int moveModeIndex, TriPointTile triPointTile){
    // The tile's size is read before the index check, so triPointTile must not be null. An
    // out-of-range index is logged and ignored.
    Chk.wrt("SelectManagerSub0::setTriPointTileMove index="+moveModeIndex);
    Chk.wrt("SelectManagerSub0::setTriPointTileMove triPointTile.size()="+triPointTile.size());
    if (moveModeIndex>=0&&moveModeIndex<triPointTileMove.length){
      triPointTileMove[moveModeIndex] = triPointTile;
    } else {
      ErrorLog.println("SelectManagerSub0::setTriPointTileMove index="+moveModeIndex);
    }
  }
  /**
   * @param moveModeIndex
   * @param speedKmPerHour0
   */
  public static void setSpeedKmPerHour(int moveModeIndex, double speedKmPerHour0){
    Chk.wrt("SelectManagerSub0::setSpeedKmPerHour index="+moveModeIndex);
    Chk.wrt("SelectManagerSub0::setSpeedKmPerHour speed="+speedKmPerHour0);
    // The index is checked against the tile array, which has the same length as the speed array.
    if (moveModeIndex>=0&&moveModeIndex<triPointTileMove.length){
      speedKmPerHour[moveModeIndex] = speedKmPerHour0;
    } else {
      ErrorLog.println("SelectManagerSub0::setSpeedKmPerHour index="+moveModeIndex);
    }
  }
  /**
   * ゴール判定のポリゴンと通知先を設定する
   * @param polyline3d ゴール判定のポリゴン
   * @param statusableGoal1 「time」「reset」「goal」「collision」のメッセージの通知先<br>
   */
  public static void setpolyline3dGoal(Polyline3d polyline3d, Statusable statusableGoal1){
    // polyline3d must not be null because its size is logged first; passing either argument as
    // null disables the goal check.
    Chk.wrt("SelectManagerSub0::setpolyline3dGoal polyline3d.size()="+polyline3d.size());
    polyline3dGoal = polyline3d;
    statusableGoal = statusableGoal1;
  }

  /**
   * 仰角の変更<br>
   */
  private void processAngleOfElevation(boolean isUp){
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene == null){
      Chk.wrt("SelectManagerSub0::processAngleOfElevation null trunkScene");
      return;
    }
    double cameraEyesHorizontalDegree = trunkScene.getCameraEyesHorizontal();
    if (isUp){
      cameraEyesHorizontalDegree += ANGLE_OF_ELEVATION;
    } else {
      cameraEyesHorizontalDegree -= ANGLE_OF_ELEVATION;
    }
    // No limit is applied, so repeated presses keep changing the value by ANGLE_OF_ELEVATION each
    // time.
    trunkScene.setCameraEyesHorizontal(cameraEyesHorizontalDegree);
  }

  /**
   * 衝突時に移動可能な方向へ向きを変える<br>
   */
  private static void changeDirectionOnToRoute0(double x0, double y0,
                                             double x1, double y1,
                                             AppMediator appMediator){

    // Turning after a collision happens only in modes 3 and 4.
    switch (AppMode.get_dem_y_mode()) {
    case 3:
    case 4:
      break;
    default:
      return;
    }

    double ddx = x1-x0;
    double ddy = y1-y0;
    double dd = Math.sqrt(ddx*ddx+ddy*ddy);
    if (dd==0.0){
      Chk.wrt("SelectManagerSub0::changeDirectionOnToRoute0 zero length");
      return;
    }

    //ベクトルの角度
    double degree = Geom2d.getAngle(ddx, ddy);
    double sizeStep = Math.toRadians(5.0);

    // Tries offsets of 5°, 10° and so on up to 175°, testing left before right at each size, and
    // stops at the first reachable heading. If none is reachable, the heading stays unchanged.
    for (int i=1;i<36;i++){//最大175度
      double sizeRad = sizeStep*i;
      //左へ回転
      if (changeDirectionOnToRoute1(x0, y0, dd, degree, sizeRad, appMediator)){
        break;
      }
      //右へ回転
      if (changeDirectionOnToRoute1(x0, y0, dd, degree, -sizeRad, appMediator)){
        break;
      }
    }
  }

  /**
   * 指定角度の回転後に移動可能範囲内なら回転する<br>
   */
  private static boolean changeDirectionOnToRoute1(double x0, double y0, double dd,
                                              double degreeFrom, double degree,
                                              AppMediator appMediator){
    // Tests the end point of a step of length dd from (x0, y0) at the offset heading. On success,
    // the view is turned by the offset degree rather than to an absolute heading.
    double degreeTmp = degreeFrom+degree;
    double x2 = x0+dd*Math.cos(degreeTmp);
    double y2 = y0+dd*Math.sin(degreeTmp);
    for (int j=0;j<triPointTileMove.length;j++){
      if (triPointTileMove[j] != null){
        if (triPointTileMove[j].isInFlat(x2, y2)){
          //回転できた
          processKeyEventTurnAround(degree, appMediator);

          Chk.wrt("SelectManagerSub0::changeDirectionOnToRoute1 degreeTmp="+Math.toDegrees(degreeTmp));

          // Adding 0.1 before truncating to int keeps a value such as 4.9999 from being shown as
          // 4.
          String message = Util.getDateTimeSting(System.currentTimeMillis(), true)+" 衝突後の方向転換";
          if (degree>=0.0){
            message += " 左へ"+(int)(Math.toDegrees(degree)+0.1)+"度";
          } else {
            message += " 右へ"+(int)(Math.toDegrees(-degree)+0.1)+"度";
          }
          // Logs the turn as a WARNING row in the land report and scrolls the report to that row.
          LandReport landReport = appMediator.getLandReport();
          landReport.report(Reportable.WARNING, message);
          landReport.showLastRow();
          return true;
        }
      }
    }
    return false;
  }
}
