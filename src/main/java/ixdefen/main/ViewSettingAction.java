/*
 * Opens a settings dialog seeded from the live scene state and, when the user confirms, pushes the
 * dialog's values out to the pick process (reference cubes), the 3D scene and selection manager
 * (arrows), the 2D map panel (scale bar) and the mediator (2D field of view), then refreshes the
 * views. The constructor already applies the dialog's initial values once, so those consumers
 * start in step with the dialog before it is ever shown. One dialog instance is reused for every
 * invocation, and updateSetting is the single place that copies its state outward.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/** 表示画面設定アクション
 */

public class ViewSettingAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;
  public static final String MENU_NAME = "表示設定";
  //情報
  private boolean doneShow = false;          //一回表示したかどうか
  private AppMediator appMediator;  //仲介者
  //部品
  private ViewSettingDialog viewSettingDialog;  //表示設定ダイアログ


  /** コンストラクタ
   *  @param appMediator 仲介者
   */
  public ViewSettingAction(AppMediator appMediator)
  {
    super("表示設定...");
    this.appMediator = appMediator;
    viewSettingDialog = new ViewSettingDialog("表示設定");
    // Applies the newly built dialog's defaults straight away, which relies on appMediator having
    // been stored on the line before; a missing pick process at this point is only logged.
    updateSetting();
  }


  /** アクションが実行されたときの処理
   */
  public void actionPerformed(ActionEvent e)
  {
    //初期設定
    LandFrame landFrame = appMediator.getLandFrame();
    TrunkScene trunkScene = appMediator.getTrunkScene();
    SelectManager selectManager = appMediator.getSelectManager();
    boolean showArrow;
    double arrowLength;
    // The scene's arrow state takes priority, and the selection manager is read only when no scene
    // exists; this works because updateSetting writes the same arrow values to both.
    if (trunkScene != null)
    {
      showArrow = trunkScene.isShowArrow();
      arrowLength = trunkScene.getArrowLength();
    }
    else
    {
      showArrow = selectManager.isShowArrow();
      arrowLength = selectManager.getArrowLength();
    }
    boolean isScaleBarOn = Map2DPanel.getPaintScaleBar();
    boolean isFieldOfView2DOn = appMediator.isDrawFieldOfView2D();
    //表示
    if (doneShow == false)
    {
      // Every opening reseeds the dialog from the current live values, so changes made elsewhere
      // since the last opening show up instead of the dialog's old state.
      viewSettingDialog.initialize(showArrow, arrowLength,
                                   isScaleBarOn, isFieldOfView2DOn);
      viewSettingDialog.pack();
      // Packing and centring happen only on the first opening, so later openings keep the size and
      // position the dialog was left at.
      viewSettingDialog.setLocationToCenter(landFrame);
      doneShow = true;
    }
    else
    {
      viewSettingDialog.initialize(showArrow, arrowLength,
                                   isScaleBarOn, isFieldOfView2DOn);
    }
    viewSettingDialog.setVisible(true);
    // The result is read as soon as setVisible returns; when isOK is false nothing is applied, and
    // neither the selection info nor the views are refreshed.
    if (viewSettingDialog.isOK() == false)
    {
      return;
    }
    //実行
    updateSetting();
    //選択情報を更新
    selectManager.updateInfo();
    //表示を更新
    appMediator.updateDraw();
    appMediator.draw2D();
  }


  /** 画面設定更新
   */
  private void updateSetting()
  {
    //参照図形を更新
    PickProcess pickProcess = appMediator.getPickProcess();
    if (pickProcess != null)
    {
      // Slots 0 to 18 are the fixed-size cubes, each given a length argument of 1.0; slot 19 is
      // the user-sized cube, which receives the dialog's length only while it is enabled and 1.0
      // otherwise.
      pickProcess.switchReferCube(0, viewSettingDialog.isReferCube1cm(), 1.0);
      pickProcess.switchReferCube(1, viewSettingDialog.isReferCube2cm(), 1.0);
      pickProcess.switchReferCube(2, viewSettingDialog.isReferCube5cm(), 1.0);
      pickProcess.switchReferCube(3, viewSettingDialog.isReferCube10cm(),1.0);
      pickProcess.switchReferCube(4, viewSettingDialog.isReferCube20cm(),1.0);
      pickProcess.switchReferCube(5, viewSettingDialog.isReferCube50cm(),1.0);
      pickProcess.switchReferCube(6, viewSettingDialog.isReferCube1m(),1.0);
      pickProcess.switchReferCube(7, viewSettingDialog.isReferCube2m(),1.0);
      pickProcess.switchReferCube(8, viewSettingDialog.isReferCube5m(),1.0);
      pickProcess.switchReferCube(9, viewSettingDialog.isReferCube10m(),1.0);
      pickProcess.switchReferCube(10, viewSettingDialog.isReferCube20m(),1.0);
      pickProcess.switchReferCube(11, viewSettingDialog.isReferCube50m(),1.0);
      pickProcess.switchReferCube(12, viewSettingDialog.isReferCube100m(),1.0);
      pickProcess.switchReferCube(13, viewSettingDialog.isReferCube200m(),1.0);
      pickProcess.switchReferCube(14, viewSettingDialog.isReferCube500m(),1.0);
      pickProcess.switchReferCube(15, viewSettingDialog.isReferCube1km(),1.0);
      pickProcess.switchReferCube(16, viewSettingDialog.isReferCube2km(),1.0);
      pickProcess.switchReferCube(17, viewSettingDialog.isReferCube5km(),1.0);
      pickProcess.switchReferCube(18, viewSettingDialog.isReferCube10km(),1.0);
      pickProcess.switchReferCube(19, viewSettingDialog.isReferCubeAny(),
                               (viewSettingDialog.isReferCubeAny() == true)
                               ? viewSettingDialog.getReferCubeLength() : 1.0);
    }
    else
    {
      ErrorLog.println("ViewSettingAction::updateSetting " +
                       "null pickProcess");
    }
    
    //矢印
    double arrowLength = 1.0;
    boolean showArrow = viewSettingDialog.isShowArrow();
    // A hidden arrow always gets length 1.0, and a shown arrow with a non-positive length is reset
    // to 1.0, so for example 0 or -2 both become 1.0.
    if (showArrow == true)
    {
      arrowLength = viewSettingDialog.getArrowLength();
      if (arrowLength <= 0.0)
      {
        arrowLength = 1.0;
      }
    }
    boolean fillArrow = viewSettingDialog.isFillArrow();
    TrunkScene trunkScene = appMediator.getTrunkScene();
    // Without a scene, only the selection manager keeps the arrow settings.
    if (trunkScene != null)
    {
      trunkScene.setArrowSetting(showArrow, arrowLength, fillArrow);
    }
    SelectManager selectManager = appMediator.getSelectManager();
    if (selectManager != null)
    {
      selectManager.setArrowSetting(showArrow, arrowLength, fillArrow);
    }
    else
    {
      Chk.wrt("ViewSettingAction::updateSetting null selectManager");
    }
    
    //縮尺
    Map2DPanel.setPaintScaleBar(viewSettingDialog.isScaleBar());
    
    //2D描画
    boolean drawFieldOfView2D = viewSettingDialog.isDrawFieldOfView2D();
    appMediator.setDrawFieldOfView2D(drawFieldOfView2D);
  }


  /** 矢印表示をオンにする
   *  @param appMediator 仲介者
   */
  public static void setShowOn(AppMediator appMediator)
  {
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if (trunkScene != null)
    {
      boolean showArrow = trunkScene.isShowArrow();
      if (showArrow == true)
      {
        return;
      }
      // Turns arrows on, keeping the scene's current length and passing false for fill; an arrow
      // that is already shown returns earlier with its fill setting untouched, and nothing happens
      // when there is no scene.
      trunkScene.setArrowSetting(true, trunkScene.getArrowLength(), false);
    }
  }


} // end of public class ViewSettingAction extends AbstractAction
