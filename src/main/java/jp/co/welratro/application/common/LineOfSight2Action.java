/*
 * Drives a screenshot run that turns the 3D view to eight horizontal compass directions around a
 * point chosen in a dialog, renders one off-screen image per direction and can save each as a TIF
 * and the sight lines as KML. processDialog must run first, because every later step reads its
 * settings from the dialog it creates and keeps. process00 then passes through process01 (folder
 * check), process02 (the eight-direction loop), process03 (geometry and camera move) and process04
 * (render and save). The static field of view in FieldOfView is shared state: process02 changes it
 * only for the run and restores it in a finally block.
 */
package jp.co.welratro.application.common;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * スクリーンショット(水平方向) 視点から8方向の水平視線ごとに画像を出力し、視線をKMLに保存します。
 */
public class LineOfSight2Action extends WelraTroAction {

    /**
     * ダミー
     */
    private static final long serialVersionUID = 1;

    /**
     * WelraTroAction で生成するメニューの名前
     */
    private static final String MENU_NAME = "スクリーンショット(水平方向)";

    /**
     * 初回の起動時に生成され保持される ダイアログ
     */
    private LineOfSight2Dialog lineOfSight2Dialog;

    /**
     * WelraTroAction コンストラクタ
     * 
     * @param hasLicense true=ライセンスあり/false=ライセンスなし
     * @param appMediator アプリケーションクラス
     */
    public LineOfSight2Action(boolean hasLicense, AppMediator appMediator) {
        // The menu name doubles as the title of the dialog and of the warning and confirmation
        // dialogs.
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ダイアログを表示し、処理の条件を取得する
     * 
     * @return true=継続する/false=継続しない
     */
    @Override
    public boolean processDialog() {
        // ライセンスがない場合は確認ダイアログでイエスのときのみ動作継続
        if (!hasLicense) {
            // Without a license the user must confirm before continuing; declining ends the action
            // before any dialog is built.
            if (!appMediator.showConfirmDialog(menuName,
                    "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u60c5\u5831\u3092\u6539\u5909\u3057\u307e\u3059")) {
                return false;
            }
        }
        
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first run; later runs only
        // re-initialize it, so it keeps its size and position.
        if (lineOfSight2Dialog == null) {

            // ダイアログの生成
            lineOfSight2Dialog = new LineOfSight2Dialog(MENU_NAME, appMediator);

            // ダイアログの初期化
            lineOfSight2Dialog.initialize();

            // ダイアログサイズの調整
            lineOfSight2Dialog.pack();

            // ダイアログの表示位置の調整
            lineOfSight2Dialog.setLocationToCenter(landFrame);

        } else {

            // ダイアログの初期化
            lineOfSight2Dialog.initialize();
        }

        // ダイアログの表示
        lineOfSight2Dialog.setVisible(true);

        // ダイアログのキャンセル確認
        if (!lineOfSight2Dialog.isOK()) {
            // A cancelled or closed dialog stops the action here, so the process methods can rely
            // on the dialog's settings being confirmed.
            return false;
        }
        return true;

    }

    /**
     * アプリケーションから呼び出されるメソッド
     * 
     * @param allInfo 親チェックのCheckInfo
     * @param lineInfo 直線描画のCheckInfo
     * @param georeferencingAuthoring 編集状態
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo allInfo, CheckInfo lineInfo,
            GeoStateEdit georeferencingAuthoring) {

        // Only lineInfo is used; it receives the confirmation entries, and allInfo is not read.
        process01(lineInfo);

        return true;
    }

    /**
     * ScrollShot(horizontal)の処理 画像の保存フォルダの確認
     * 
     * @param allInfo 確認表示用のCheckInfo
     */
    private void process01(CheckInfo allInfo) {

        // A null or empty folder name leaves saveImageFolder null, so images are still rendered
        // but not written to disk.
        File saveImageFolder = null;
        String saveImageFolderName = lineOfSight2Dialog.getSaveTif();
        if (saveImageFolderName != null && saveImageFolderName.length() > 0) {
            saveImageFolder = new File(saveImageFolderName);
            // A named folder that does not exist stops the whole run with a warning, before the
            // view or the field of view is changed.
            if (!saveImageFolder.exists()) {
                landReport.report(Reportable.WARNING,
                        "\u753b\u50cf\u306e\u4fdd\u5b58\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
        }

        process02(allInfo, saveImageFolder);
    }

    /**
     * ScrollShot(horizontal)の処理 8方向の水平視線
     * 
     * @param allInfo 確認表示用のCheckInfo
     * @param saveImageFolder 画像の保存フォルダ
     */
    private void process02(CheckInfo allInfo, File saveImageFolder) {

        // trunkSceneが取得できない場合は処理を継続しない
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // Each missing prerequisite (scene, reference point, eye point) ends the run silently with
        // no report.
        if (trunkScene == null) {
            return;
        }
        // 参照点が取得できない場合は処理を継続しない
        int panelIndex = appMediator.getPanelIndex(-1);
        Point3d referPoint = appMediator.getReferencePoint(panelIndex);
        if (referPoint == null) {
            return;
        }
        // 視点が取得できない場合は処理を継続しない
        Point3d eyePoint = trunkScene.getEyePoint();
        if (eyePoint == null) {
            return;
        }

        /** 視点から参照点までの距離 */
        double horizontalDistanceMeter = referPoint.distance(eyePoint);
        landReport.report(Reportable.REPORT,
                "\u8996\u70b9\u304b\u3089\u53c2\u7167\u70b9\u307e\u3067\u306e\u8ddd\u96e2 = "
                        + Fmt.fmt(horizontalDistanceMeter, 3));

        /**
         * ダイアログで指定された新しい視点
         */
        Point3d newEyePoint = new Point3d(lineOfSight2Dialog.getVisualPointX(),
                lineOfSight2Dialog.getVisualPointY(), lineOfSight2Dialog.getVisualPointZ());
        // The new eye point comes from the dialog, not from the current camera; the current eye
        // point is used only for the distance above.
        landReport.report(Reportable.REPORT, "\u65b0\u3057\u3044\u8996\u70b9 \u6e2c\u91cfX = " + Fmt.fmt(newEyePoint.y, 3));
        landReport.report(Reportable.REPORT, "\u65b0\u3057\u3044\u8996\u70b9 \u6e2c\u91cfY = " + Fmt.fmt(newEyePoint.x, 3));
        landReport.report(Reportable.REPORT, "\u65b0\u3057\u3044\u8996\u70b9 \u6a19\u9ad8\u5024 = " + Fmt.fmt(newEyePoint.z, 3));

        /**
         * 視野角(左右) 3D表示
         */
        double standardFieldOfView = FieldOfView.getFieldOfView();
        // This first report shows the field of view before any change, so it can be compared with
        // the capture value and the restored value reported later.
        landReport.report(Reportable.REPORT,
                "\u8996\u91ce\u89d2(\u5de6\u53f3) = " + Fmt.fmt(Math.toDegrees(standardFieldOfView), 3)
                        + " \u5ea6 : 3D\u8868\u793a");

        /** 視野角の度数 */
        int initialViewingAngleDegree = lineOfSight2Dialog.getViewingAngleDegree();

        // The try/finally ensures the field of view set for capture is reset even if rendering or
        // saving fails partway through the eight directions.
        try {

            /**
             * 視野角の設定
             * 変更が必要である時のみ
             */
            if (initialViewingAngleDegree != 45) {
                // 45 degrees is treated as the value needing no change, so only other values are
                // written to the shared FieldOfView setting.
                FieldOfView.setViewingAngleDegree(initialViewingAngleDegree);
            }
            // Reading the angle back after the change reports what rendering will actually use.
            double leftRightFieldOfView = FieldOfView.getFieldOfView();
            landReport.report(Reportable.REPORT,
                    "\u8996\u91ce\u89d2(\u5de6\u53f3) = " + Fmt.fmt(Math.toDegrees(leftRightFieldOfView), 3)
                            + " \u5ea6 : \u64ae\u5f71");

            // Collects one centre sight line per direction, in loop order, for the KML output.
            ArrayList<Polyline3d> allLine = new ArrayList<Polyline3d>(8);

            // 8方向
            for (int ii = 0; ii < 8; ii++) {

                // 東を 0 とし反時計回りの度単位とする
                int degreeDirection = (int)(45.0 - 45.0 * ii);
                // The formula gives 45, 0, -45, ..., -270 for ii 0 to 7; adding 360 to negatives
                // yields 45, 0, 315, 270, 225, 180, 135, 90, a clockwise sweep that starts
                // north-east.
                if (degreeDirection < 0) {
                    degreeDirection = degreeDirection + 360;
                }
                // With ii limited to 0 to 7 the value never reaches 360, so this branch only
                // guards the range 0 to 359.
                if (degreeDirection >= 360) {
                    degreeDirection = degreeDirection - 360;
                }

                // 東 北東 北 など表示する
                String nsewDirection = "";
                // Each of the eight values above hits one case; the name is used in reports,
                // confirmation labels and the image file name.
                switch (degreeDirection) {
                    case(0):
                        nsewDirection += "\u6771";
                        break;
                    case(45):
                        nsewDirection += "\u5317\u6771";
                        break;
                    case(90):
                        nsewDirection += "\u5317";
                        break;
                    case(135):
                        nsewDirection += "\u5317\u897f";
                        break;
                    case(180):
                        nsewDirection += "\u897f";
                        break;
                    case(225):
                        nsewDirection += "\u5357\u897f";
                        break;
                    case(270):
                        nsewDirection += "\u5357";
                        break;
                    case(315):
                        nsewDirection += "\u5357\u6771";
                        break;
                    // An unmatched angle is only logged, leaving an empty direction name and the
                    // run continuing.
                    default:
                        // エラー処理
                        ErrorLog.println("LineOfSight2Action::process02 degreeDirection = "
                                + degreeDirection);
                }
                landReport.report(Reportable.REPORT, "\u8996\u7dda\u306e\u65b9\u5411 = " + nsewDirection);
                // Shows the report's last row so the current direction is visible while the slower
                // render for it runs.
                appMediator.showReportLastRow();

                /**
                 * 視線と視野の表示
                 */
                process03(horizontalDistanceMeter, newEyePoint, ii + 1, degreeDirection,
                        nsewDirection, saveImageFolder, allLine, allInfo);

                // Called once per direction with the lines gathered so far, so it is passed 1 line
                // after the first pass and all 8 after the last.
                processSaveKml(Polyline3dUtil.systemArraycopy(allLine));
            }
        } finally {
            /**
             * 視野角の設定
             * 変更したものは戻す
             */
            if (initialViewingAngleDegree != 45) {
                // Only a changed angle is reset, matching the condition used when it was set.
                FieldOfView.setViewingAngleDefault();
            }

            // Reports the angle after restoration, which should match the first report made before
            // capture.
            double defaultFieldOfView = FieldOfView.getFieldOfView();
            landReport.report(Reportable.REPORT,
                    "\u8996\u91ce\u89d2(\u5de6\u53f3) = " + Fmt.fmt(Math.toDegrees(defaultFieldOfView), 3)
                            + " \u5ea6 : 3D\u8868\u793a");
        }
    }

    /**
     * ScrollShot(horizontal)の処理 視線移動
     * 
     * @param horizontalDistanceMeter 視点から参照点までの距離
     * @param newEyePoint ダイアログで指定された新しい視点
     * @param iPlusOne 方向インデクス+1
     * @param degreeDirection 東を 0 とした度単位の方向
     * @param nsewDirection 東 北東 北 などの方向名
     * @param saveImageFolder 画像の保存フォルダ
     * @param allLine 直線（格納用）
     * @param allInfo 確認表示用のCheckInfo
     */
    private void process03(double horizontalDistanceMeter, Point3d newEyePoint, int iPlusOne,
            double degreeDirection, String nsewDirection, File saveImageFolder,
            ArrayList<Polyline3d> allLine, CheckInfo allInfo) {

        // 選択方向の回転角度
        double dRadianRoation = Math.toRadians(degreeDirection);

        // 新しい視線端点　ＸとＹの変化点
        Point3d ptTarget = new Point3d(
                newEyePoint.x
                        + horizontalDistanceMeter * Math.cos(dRadianRoation),
                newEyePoint.y
                        + horizontalDistanceMeter * Math.sin(dRadianRoation),
                newEyePoint.z);

        // 視線方向の単位ベクトル
        Point3d unitVector = new Point3d(ptTarget.x - newEyePoint.x,
                ptTarget.y - newEyePoint.y, ptTarget.z - newEyePoint.z);

        // The target lies on the eye's horizontal plane, so length equals horizontalDistanceMeter
        // and the unit vector is (cos, sin, 0) of the direction.
        double length = newEyePoint.distance(ptTarget);
        unitVector.x /= length;
        unitVector.y /= length;
        unitVector.z /= length;

        // 移動先の参照点
        Point3d movedEyePoint = new Point3d(newEyePoint.x + horizontalDistanceMeter * unitVector.x,
                newEyePoint.y + horizontalDistanceMeter * unitVector.y,
                newEyePoint.z + horizontalDistanceMeter * unitVector.z);

        // 方位角
        double directionRadian = Math.atan2(unitVector.y, unitVector.x);
        // atan2 returns (-180, 180] degrees, so 315 becomes -45 while 0 to 180 are unchanged.
        Chk.wrt(
                "LineOfSight2Action::process02 azimuthRadian = " + Math.toDegrees(directionRadian));

        // Camera setup happens here, before process04 renders, so each image shows the view for
        // this direction.
        TrunkScene trunkScene = appMediator.getTrunkScene();

        // 方位角の設定
        trunkScene.setDirectionAngleWorld(directionRadian);
        // カメラを水平にする
        trunkScene.setCameraEyesHorizontal(0.0);
        // 参照点に移動する
        appMediator.moveReferPoint(movedEyePoint.x, movedEyePoint.y, movedEyePoint.z);

        // 視野角
        double sightRadiansStand = FieldOfView.getFieldOfView();

        // Both field-of-view edge lines have the same length as the centre sight line.
        double sightLengthStand = horizontalDistanceMeter;

        // Facing the direction, adding half the angle turns counterclockwise to the left edge;
        // with direction 90 and a 60 degree view, left is 120 and right is 60 degrees.
        double dLeft = directionRadian + sightRadiansStand / 2.0;
        double dRight = directionRadian - sightRadiansStand / 2.0;

        // 左視野終点
        double dx = newEyePoint.x + sightLengthStand * Math.cos(dLeft);
        // With eye (0, 0), distance 100 and left angle 120 degrees the endpoint is about (-50,
        // 86.6), at the moved point's height, which equals the eye height.
        double dy = newEyePoint.y + sightLengthStand * Math.sin(dLeft);
        double dz = movedEyePoint.z;

        // 右視野終点
        double ex = newEyePoint.x + sightLengthStand * Math.cos(dRight);
        double ey = newEyePoint.y + sightLengthStand * Math.sin(dRight);
        double ez = movedEyePoint.z;

        // The same variable holds the centre sight line from the eye to the moved reference point.
        Polyline3d line3d;

        /**
         * 視線（視点から参照点）
         */
        line3d = new Polyline3d(2);
        // With eye (0, 0, z), distance 100 and direction 90 degrees the second point is about (0,
        // 100, z).
        line3d.add(newEyePoint.x, newEyePoint.y, newEyePoint.z);
        line3d.add(movedEyePoint.x, movedEyePoint.y, movedEyePoint.z);

        // KML出力用
        allLine.add((Polyline3d)line3d.clone());

        /**
         * 左視野
         */
        Polyline3d leftLine3d = new Polyline3d(2);
        // The left and right edge lines go only to the confirmation display, not to the KML list.
        leftLine3d.add(newEyePoint.x, newEyePoint.y, newEyePoint.z);
        leftLine3d.add(dx, dy, dz);

        /**
         * 右視野
         */
        Polyline3d rightLine3d = new Polyline3d(2);
        rightLine3d.add(newEyePoint.x, newEyePoint.y, newEyePoint.z);
        rightLine3d.add(ex, ey, ez);

        // 確認表示
        if (lineOfSight2Dialog.isDisplayConfirm()) {

            // 視線
            Point3d origin = new Point3d(newEyePoint.x, newEyePoint.y, newEyePoint.z);
            // This counter comes from WelraTroAction and is incremented before each entry, so
            // every entry gets a new number. There are three entries per direction, up to 24 per
            // run.
            consecutiveConfirm++;
            // Each entry receives its own clones of the line and the origin rather than the shared
            // objects.
            allInfo.addInfo(consecutiveConfirm, nsewDirection
                    + " \u8996\u7dda(\u8996\u70b9\u304b\u3089\u53c2\u7167\u70b9)",
                    (Polyline3d)line3d.clone(), (Point3d)origin.clone(), (Polyline3d)line3d.clone());

            // 左視野
            consecutiveConfirm++;
            allInfo.addInfo(consecutiveConfirm, nsewDirection + " \u8996\u91ce(\u5de6)",
                    (Polyline3d)leftLine3d.clone(), (Point3d)origin.clone(), (Polyline3d)leftLine3d.clone());
            // 右視野
            consecutiveConfirm++;
            allInfo.addInfo(consecutiveConfirm, nsewDirection + " \u8996\u91ce(\u53f3)",
                    (Polyline3d)rightLine3d.clone(), (Point3d)origin.clone(), (Polyline3d)rightLine3d.clone());
        }

        // Rendering and saving run once per direction, after the camera has been moved above.
        process04(iPlusOne, nsewDirection, saveImageFolder);

    }

    /**
     * ScrollShot(horizontal)の処理 画像の作成と保存
     * 
     * @param iPlusOne 方向インデクス+1
     * @param nsewDirection 方向名
     * @param saveImageFolder 画像の保存フォルダ（nullの場合は保存しない）
     */
    private void process04(int iPlusOne, String nsewDirection, File saveImageFolder) {

        // Without an off-screen canvas this direction shows a warning and produces no image, but
        // the loop in process02 goes on to the remaining directions.
        OffScreenCanvas3D offScreenCanvas3D = appMediator.getOffScreenCanvas3D();
        if (offScreenCanvas3D == null) {

            // エラー
            ErrorLog.println("LineOfSight2Action::process03 null offScreenCanvas3D");
            appMediator.showWarningDialog(menuName,
                    "\u30a4\u30e1\u30fc\u30b8\u4f5c\u6210\u306e\u521d\u671f\u5316\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f");

            return;
        }
        // 出力画像サイズ取得
        Dimension sizeOfPanel3D;
        // The output size starts from the current 3D panel size and is scaled by the factor chosen
        // in the dialog.
        sizeOfPanel3D = appMediator.getSizePanel3D();
        int width = sizeOfPanel3D.width;
        int height = sizeOfPanel3D.height;

        // Both sides are multiplied, so an 800x600 panel at the X3 option renders 2400x1800; if no
        // option matches, the panel size is kept after logging.
        if (lineOfSight2Dialog.isImageSizeX1()) {
            // 処理なし
        } else if (lineOfSight2Dialog.isImageSizeX2()) {
            width *= 2;
            height *= 2;
        } else if (lineOfSight2Dialog.isImageSizeX3()) {
            width *= 3;
            height *= 3;
        } else if (lineOfSight2Dialog.isImageSizeX4()) {
            width *= 4;
            height *= 4;
        } else if (lineOfSight2Dialog.isImageSizeX5()) {
            width *= 5;
            height *= 5;
        } else {
            // エラー処理
            ErrorLog.println("LineOfSight2Action::process03 unknown image size X");
        }
        // 画像の元データを取得

        BufferedImage bufferedImage = offScreenCanvas3D.doRender(width, height);

        // 画像を保存する
        File saveImageFile;
        // A null folder means the image is rendered but not saved, as decided in process01.
        if (saveImageFolder != null) {
            String prefix = lineOfSight2Dialog.getPrefix();
            // The name joins prefix, direction number 1 to 8 and direction name, for example
            // prefix "a" and the first direction give "a_1_" followed by the name and ".tif".
            saveImageFile = new File(saveImageFolder,
                    prefix + "_" + iPlusOne + "_" + nsewDirection + ".tif");

            // The license flag is passed in before the image is saved, so the saved file reflects
            // the license state.
            ImageTrial.drawStringTrial(bufferedImage, hasLicense);

            // The save is reported with its pixel size only when saveImageFile reports success.
            boolean runOK = ImageUtil.saveImageFile(bufferedImage, saveImageFile, landReport);
            if (runOK) {
                landReport.reportSave(saveImageFile, String.valueOf(width) + "x"
                        + String.valueOf(height));
            }
        }
    }

    /**
     * KMLの出力処理を行う
     * 
     * @param line3dArray 視線の直線
     */
    private void processSaveKml(Polyline3d[] line3dArray) {

        // 保存ファイル名取得
        String saveKmlName = lineOfSight2Dialog.getSaveKml();

        // ファイル指定の場合のみ以下を実施
        if (saveKmlName == null || saveKmlName.length() == 0) {
            // An empty or missing KML name skips the export for this pass.
            return;
        }

        // KMLファイル保存
        if (!StringUtil.isSameExtension(saveKmlName, "kml")
                && !StringUtil.isSameExtension(saveKmlName, "kmz")) {
            // A name with neither a kml nor a kmz extension gets ".kml" appended, so "out" becomes
            // "out.kml" while "x.kmz" is kept as is.
            saveKmlName += ".kml";
        }
        // Because this method runs once per direction, the same file name is used on every pass.
        File saveKmlFile = new File(saveKmlName);

        // The lines are written with the coordinate system number chosen in the dialog, and
        // results and errors go to landReport.
        KMLSaveUtil.saveKmlFile("\u8996\u7dda",
                line3dArray, lineOfSight2Dialog.getCoordSystemNumber(), saveKmlFile, landReport);
    }
    
}
