/*
 * Merges every DXF file found in one input folder into a single output DXF, copying only the
 * entity types ticked in a dialog. The dialog is built or refreshed by processDialog or
 * processDialogForBatch; process00 then runs a chain of steps. Those steps check the input folder,
 * list its DXF files, read each one without displaying it, and record each file's bounding box in
 * the source CheckInfo. They then copy points, lines, polylines, 3D faces, circles, arcs and
 * texts, along with their layers, into one DXFData that is written once at the end. The license
 * flag, the shared dialog and the check counter are state inherited by or held in the action.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DXFUnifyOneFile0Action.
 */
public class DXFUnifyOneFile0Action extends WelraTroAction {

    /**
     * Serialization id for the action object.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Menu label, reused as the title of the dialog and of the confirm box.
     */
    private static final String MENU_NAME = "複数のDXFを1ファイルへ";

    /** DXFUnifyOneFile0Dialog. */
    private DXFUnifyOneFile0Dialog dxfUnifyOneFile0Dialog;

    /**
     * コンストラクタ.
     *
     * @param optionOneShot オプションワンショット
     * @param appMediator   AppMediator
     */
    public DXFUnifyOneFile0Action(final boolean optionOneShot, final AppMediator appMediator) {
        // The label and the one-shot option go straight to the parent action.
        super(MENU_NAME, optionOneShot, appMediator);
    }

    //////////////////////////////////////////////////////////////////////////////////

    /** processCheckLicense. */
    private void processCheckLicense() {

        //オプション
        if (OptOpt.option_ogura_20171119()) {
            // Each of the three checks can only set hasLicense to true, and none clears it, so
            // passing any one of them enables full saving.
            hasLicense = true;
        }

        //オプション
        if (OptOpt.optionAerotech()) {
            // Second way to enable the license: the option flag checked in this condition.
            hasLicense = true;
        }

        //ライセンスチェック
        if (AppOpt.isLicenseOK()) {
            // Third way to enable the license: the application license check passing.
            hasLicense = true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    /**
     * ダイアログ処理
     *
     * @return true 成功
     */
    @Override
    public boolean processDialog() {

        // The license state has to be settled before the prompt below, because that prompt only
        // appears when no license was found.
        processCheckLicense();

        //ライセンス設定がない場合
        if (!hasLicense) {
            // Without a license the user is warned that only part of the data will be saved, and
            // must confirm before going on.
            final boolean isOk = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
            // Declining the warning cancels the command before any dialog is built.
            if (!isOk) {
                return false;
            }
        }

        //クラス
        final String className  = Util.getClassName();

        //landFrame
        final LandFrame landFrame = appMediator.getLandFrame();

        //ダイアログ
        if (dxfUnifyOneFile0Dialog == null) {
            // The dialog is built only on first use, with no file in interactive mode; later calls
            // reuse it and only call initialize again.
            dxfUnifyOneFile0Dialog = new DXFUnifyOneFile0Dialog(MENU_NAME, className, null, appMediator);
            dxfUnifyOneFile0Dialog.initialize();
            dxfUnifyOneFile0Dialog.pack();
            // The dialog is centred on the main frame only when it is first built.
            dxfUnifyOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
            dxfUnifyOneFile0Dialog.initialize();
        }
        // The OK state is read right after this call, so the dialog must have closed by the time
        // it returns.
        dxfUnifyOneFile0Dialog.setVisible(true);

        //キャンセルボタン
        if (!dxfUnifyOneFile0Dialog.isOK()) {
            // Cancel or close ends the command here, and process00 is not reached.
            return false;
        }

        // True signals that the parent action may go on to the processing step.
        return true;
    }

    /**
     * ダイアログ処理（バッチ処理）
     *
     * @param file     DXFファイル
     * @param reportable     ReportFrame or LandReport
     */
    public void processDialogForBatch(final File file, final Reportable reportable) {

        // Batch mode runs the same license check but shows no confirm box, so an unlicensed run
        // only gets the warning that process01 writes to the report.
        processCheckLicense();

        //クラス
        final String className  = Util.getClassName();

        //landFrame
        final LandFrame landFrame = appMediator.getLandFrame();

        //ダイアログ
        if (dxfUnifyOneFile0Dialog == null) {
            // In batch mode the dialog is created with the given file but never made visible; its
            // settings come from that file.
            dxfUnifyOneFile0Dialog = new DXFUnifyOneFile0Dialog(MENU_NAME, className, file, appMediator);
            dxfUnifyOneFile0Dialog.initialize();
            dxfUnifyOneFile0Dialog.pack();
            dxfUnifyOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog first reloads its settings from the batch file and then initializes,
            // so the getters called later return the batch values.
            dxfUnifyOneFile0Dialog.updateIni(true, file);
            dxfUnifyOneFile0Dialog.initialize();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 作成実行
     *
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     * @return true成功
     */
    @Override
    public boolean process00(final CheckInfo srcTargetDxfInfo, final CheckInfo dstTargetDxfInfo, final Rect3d viewMemento) {

        //メイン処理
        process01(srcTargetDxfInfo, dstTargetDxfInfo, viewMemento);
        // Returns true whatever happens inside; problems such as a missing folder show up only as
        // report warnings.
        return true;
    }

    /**
     * メイン処理
     *
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     */
    private void process01(final CheckInfo srcTargetDxfInfo, final CheckInfo dstTargetDxfInfo, final Rect3d viewMemento) {

        //ライセンスの設定がない
        if (!hasLicense) {
            // The run still goes ahead without a license; the row limit is applied later, when the
            // file is written.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        //メイン処理
        process02(srcTargetDxfInfo, dstTargetDxfInfo, viewMemento);
    }

    /**
     * メイン処理 その２
     *
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     */
    private void process02(final CheckInfo srcTargetDxfInfo, final CheckInfo dstTargetDxfInfo, final Rect3d viewMemento) {

        //小数点以下桁数
        final int decimals = dxfUnifyOneFile0Dialog.getDecimalPlace();
        // The decimal count is logged here and read again in process04 to set the precision of the
        // output data.
        landReport.report(Reportable.REPORT, "保存するDXFの座標の小数点以下桁数 = " + decimals);

        //メイン処理
        process03(srcTargetDxfInfo, dstTargetDxfInfo, viewMemento);
    }

    /**
     * メイン処理 その３
     *
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     */
    public void process03(final CheckInfo srcTargetDxfInfo, final CheckInfo dstTargetDxfInfo, final Rect3d viewMemento) {

        //入力フォルダ
        final String openDxf = dxfUnifyOneFile0Dialog.getOpenDxf();
        // A null or empty folder setting stops the run with a warning and writes no file.
        if (openDxf == null || openDxf.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }

        //フォルダ
        final File dxfFolder = new File(openDxf);
        // A missing path is reported and the run stops before any files are listed.
        if (!dxfFolder.exists()) {
            landReport.report(Reportable.WARNING, openDxf + " 入力フォルダがありません");
            return;
        }

        //フォルダ？
        if (!dxfFolder.isDirectory()) {
            // A path that exists but is a file, not a folder, also stops the run.
            landReport.report(Reportable.WARNING, openDxf + "　はフォルダではありません");
            return;
        }

        //DXFファイルリスト
        final File[] dxFiles = DXFFileUtil.listupDxfFiles(dxfFolder, landReport);
        // A null or empty file list means there is nothing to merge, so the run stops before any
        // output data is created.
        if (dxFiles == null || dxFiles.length == 0) {
            landReport.report(Reportable.WARNING, openDxf + "　フォルダにDXFファイルがありません");
            return;
        }

        // The absolute path is logged, so a relative setting shows where it actually resolved.
        landReport.report(Reportable.REPORT, "入力フォルダ " + dxfFolder.getAbsolutePath());

        //出力ファイル
        String saveDxf = dxfUnifyOneFile0Dialog.getSaveDxf();
        // The extension is added only when it is missing; for example, "merged" becomes
        // "merged.dxf", while "merged.dxf" stays as it is.
        if (!StringUtil.isSameExtension(saveDxf, ".dxf")) {
            // The corrected name is used both for the output DXFData and for the file that is
            // written.
            saveDxf += ".dxf";
        }

        //統合処理
        process04(dxFiles, new File(saveDxf), srcTargetDxfInfo, dstTargetDxfInfo, viewMemento);
    }

    /**
     * DXFファイルを1ファイルに統合
     *
     * @param dxFiles          DXFファイル配列
     * @param unifiedDxfFile        出力DXFファイル
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     */
    private void process04(final File[] dxFiles,
                            final File unifiedDxfFile,
                            final CheckInfo srcTargetDxfInfo,
                            final CheckInfo dstTargetDxfInfo,
                            final Rect3d viewMemento) {

        //統合DXFファイル
        final DXFData unifiedDxfData = new DXFData(null, unifiedDxfFile.getName(), unifiedDxfFile.getAbsolutePath());

        //小数点以下桁数
        final int decimals = dxfUnifyOneFile0Dialog.getDecimalPlace();
        // The same decimal count is passed for all three arguments, so every coordinate written
        // uses one precision.
        unifiedDxfData.setDecimals(decimals, decimals, decimals);

        //Loop
        for (int idx = 0; idx < dxFiles.length; idx++) {
            // Progress text for the running job; with 5 files, the second one shows as "2 / 5
            // name.dxf".
            measureString0 = "" + (idx + 1) + " / " + dxFiles.length + " " + dxFiles[idx].getName();

            //読み込み
            final DXFData dxfData0 = DXFReadUtil.readDxfFileWithoutDisplay(dxFiles[idx], true, appMediator);

            //OK
            if (dxfData0 != null) {
                // Only files that were read successfully are logged and merged; a null result is
                // skipped without a warning.
                landReport.reportOpen(dxFiles[idx]);

                //保存範囲設定
                final Rect3d dataRect = dxfData0.getBoundingBox();
                // The file's bounding box becomes a box polyline and a point, and both are
                // recorded for this file below.
                final Polyline3d boundsPolyline3d = dataRect.createPolyline3dBox1();
                // Point made from the same bounding box, passed to addInfo as the file's centre.
                final Point3d centerPoint3d = dataRect.createPoint3d();

                //読み込んだ状態
                consecutiveChecked++;
                // The counter is incremented before use, so if it was 0 the first file is recorded
                // as 1, and numbering carries on across runs of the same action. The box polyline
                // is passed in two argument positions.
                srcTargetDxfInfo.addInfo(consecutiveChecked, dxfData0.getFileName(), boundsPolyline3d, centerPoint3d, boundsPolyline3d);

                //エンティティ一つずつ処理
                process05(dxfData0, unifiedDxfData, srcTargetDxfInfo, dstTargetDxfInfo, viewMemento);
            }
        }

        //OK（エンティティがあるとき）
        if (unifiedDxfData.hasEntity()) {

            //データ範囲設定
            unifiedDxfData.updateDataRect();

            //レイヤ間排他制御 null
            final ArrayList[][] layerExcluding = null;

            //ライセンス設定ない
            final boolean upto10000 = !hasLicense;

            //ファイルへ保存
            final boolean isOk = unifiedDxfData.writeToFile(unifiedDxfFile.getAbsolutePath(), layerExcluding, upto10000, landReport);

            //OK
            if (isOk) {

                //エンティティ数
                final int entityCount = unifiedDxfData.countEntity(upto10000);

                //ログ
                landReport.reportSave(unifiedDxfFile, "エンティティ数=" + Fmt.insertComma(entityCount));

                //ログ表示
                appMediator.showReportLastRow();
            }
        } else {
            // Reached when no file could be read, no entity type was ticked, or the ticked types
            // were empty in every file; nothing is written then.
            landReport.report(Reportable.WARNING, "ダイアログで指定されたエンティティがありません");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    /**
     * エンティティ一つずつ処理
     *
     * @param inputDxfData     入力DXFData
     * @param outputDxfData       保存用DXFData
     * @param srcTargetDxfInfo 移動元ターゲットDXF情報
     * @param dstTargetDxfInfo 移動先ターゲットDXF情報 null可
     * @param viewMemento  ビュー設定
     */
    private void process05(final DXFData inputDxfData,
                            final DXFData outputDxfData,
                            final CheckInfo srcTargetDxfInfo,
                            final CheckInfo dstTargetDxfInfo,
                            final Rect3d viewMemento) {

        //White list to keep entity type
        final boolean isEntityPoint        = dxfUnifyOneFile0Dialog.isEntityPoint();
        // The entity-type flags are read again from the dialog for each input file; one flag
        // decides whether a whole entity type is copied.
        final boolean isEntityLine         = dxfUnifyOneFile0Dialog.isEntityLine();
        final boolean isEntityPolyline    = dxfUnifyOneFile0Dialog.isEntityPolyline();
        final boolean isEntity3DFace       = dxfUnifyOneFile0Dialog.isEntity3DFace();
        final boolean isEntityText         = dxfUnifyOneFile0Dialog.isEntityText();
        final boolean isEntityCircle       = dxfUnifyOneFile0Dialog.isEntityCircle();
        final boolean isEntityArc          = dxfUnifyOneFile0Dialog.isEntityArc();

        //1.点座標
        if (isEntityPoint) {
            // A type whose array is null in this file is skipped; the other types are still
            // copied.
            final DXFPoint[] dxfPoint0 = inputDxfData.getPointArray();
            // Points keep their coordinates, layer name and color number.
            if (dxfPoint0 != null) {

                //Loop
                for (int idx = 0; idx < dxfPoint0.length; idx++) {
                    // processAddLayer runs before each entity is added. A layer is created only
                    // when its name is not yet in the output, so when files share a layer name,
                    // the color and flag from the first file that brings it win.
                    final DXFPoint dxfPoint = dxfPoint0[idx];

                    //レイヤの追加
                    processAddLayer(dxfPoint, outputDxfData);

                    //追加 座標
                    outputDxfData.addPoint(dxfPoint.getCoordX(),
                                    dxfPoint.getCoordY(),
                                    dxfPoint.getCoordZ(),
                                    dxfPoint.getLayerName(),
                                    dxfPoint.getColorNumber()
                                    );
                }
            } // OK
        } //点座標

        //2. 線分
        if (isEntityLine) {
            final DXFLine[] dxfLine0 = inputDxfData.getLineArray();
            if (dxfLine0 != null) {

                //Loop
                for (int idx = 0; idx < dxfLine0.length; idx++) {
                    // Lines are rebuilt from their start and end coordinates, with layer and color
                    // carried over.
                    final DXFLine dxfLine = dxfLine0[idx];

                    //レイヤの追加
                    processAddLayer(dxfLine, outputDxfData);

                    //追加 線分
                    outputDxfData.addLine(dxfLine.getInitX(),
                                    dxfLine.getInitY(),
                                    dxfLine.getInitZ(),
                                    dxfLine.getTermX(),
                                    dxfLine.getTermY(),
                                    dxfLine.getTermZ(),
                                    dxfLine.getLayerName(),
                                    dxfLine.getColorNumber()
                                    );
                }
            } //OK
        } //線分

        //3. ポリライン
        if (isEntityPolyline) {
            final DXFPolyline[] dxfPolyline0 = inputDxfData.getPolylineArray();
            if (dxfPolyline0 != null) {
                // Debug output of how many polylines this file holds.
                Chk.wrt("DXFUnifyOneFile0Action::process05 dxfPolyline0.length = " + dxfPolyline0.length);

                //Loop
                for (int idx = 0; idx < dxfPolyline0.length; idx++) {
                    // A clone, not the input polyline itself, goes into the output data, together
                    // with its layer name.
                    final DXFPolyline dxfPolyline = dxfPolyline0[idx];

                    //レイヤの追加
                    processAddLayer(dxfPolyline, outputDxfData);

                    //追加 ポリライン
                    outputDxfData.addPolyline((DXFPolyline) dxfPolyline.clone(), dxfPolyline.getLayerName());
                }
            } //OK
        } //ライン

        //4. 3DFace
        if (isEntity3DFace) {
            final DXF3DFace[] dxf3dFace0 = inputDxfData.get3DFaceArray();
            if (dxf3dFace0 != null) {

                //Loop
                for (int idx = 0; idx < dxf3dFace0.length; idx++) {
                    // A 3D face is copied as its four corner points, indices 0 to 3, plus layer
                    // and color; the last argument is passed as null.
                    final DXF3DFace dxf3dFace = dxf3dFace0[idx];

                    //レイヤの追加
                    processAddLayer(dxf3dFace, outputDxfData);

                    //レイヤ
                    final String layerName = dxf3dFace.getLayerName();

                    //色
                    final int colorNumber = dxf3dFace.getColorNumber();

                    //追加 3DFace
                    outputDxfData.add3DFace(dxf3dFace.getX(0), dxf3dFace.getY(0), dxf3dFace.getZ(0),
                                        dxf3dFace.getX(1), dxf3dFace.getY(1), dxf3dFace.getZ(1),
                                        dxf3dFace.getX(2), dxf3dFace.getY(2), dxf3dFace.getZ(2),
                                        dxf3dFace.getX(3), dxf3dFace.getY(3), dxf3dFace.getZ(3),
                                        layerName,
                                        colorNumber,
                                        null);
                }
            } //OK
        } //3DFace

        //5. 円
        if (isEntityCircle) {
            // Circles keep their centre, radius, layer and color; the last argument is passed as
            // null.
            final DXFCircle[] dxfCircle0 = inputDxfData.getCircleArray();
            if (dxfCircle0 != null) {

                //Loop
                for (int idx = 0; idx < dxfCircle0.length; idx++) {
                    final DXFCircle dxfCircle = dxfCircle0[idx];

                    //レイヤの追加
                    processAddLayer(dxfCircle, outputDxfData);

                    //追加 円
                    outputDxfData.addCircle(dxfCircle.getCoordX(),
                                    dxfCircle.getCoordY(),
                                    dxfCircle.getCoordZ(),
                                    dxfCircle.getRadius(),
                                    dxfCircle.getLayerName(),
                                    dxfCircle.getColorNumber(),
                                    null
                                    );
                }
            } //OK
        } //円

        //6. 円弧 Arc
        if (isEntityArc) {
            // Arcs also carry their start and end angles unchanged.
            final DXFArc[] dxfArc0 = inputDxfData.getArcArray();
            if (dxfArc0 != null) {

                //Loop
                for (int idx = 0; idx < dxfArc0.length; idx++) {
                    final DXFArc dxfArc = dxfArc0[idx];

                    //レイヤの追加
                    processAddLayer(dxfArc, outputDxfData);

                    //追加 円弧
                    outputDxfData.addArc(dxfArc.getCoordX(),
                                    dxfArc.getCoordY(),
                                    dxfArc.getCoordZ(),
                                    dxfArc.getRadius(),
                                    dxfArc.getInitAngle(),
                                    dxfArc.getTermAngle(),
                                    dxfArc.getLayerName(),
                                    dxfArc.getColorNumber(),
                                    null
                                    );
                }
            } //OK
        } //円弧

        //7. TEXT
        if (isEntityText) {
            // Text styles from the input are copied into the output once per file that has texts,
            // before any text is added. The style names the texts refer to are thus present in the
            // merged data.
            final DXFText[] dxfText0 = inputDxfData.getTextArray();
            if (dxfText0 != null) {

                //スタイルの転写
                DXFDataUtil.copyStyle(inputDxfData, outputDxfData);

                //Loop
                for (int idx = 0; idx < dxfText0.length; idx++) {
                    // Each text keeps its string, style name, position, width, height, angle in
                    // degrees, vertical flag, layer and color.
                    final DXFText dxfText = dxfText0[idx];

                    //レイヤの追加
                    processAddLayer(dxfText, outputDxfData);

                    //追加 テキスト
                    outputDxfData.addText(dxfText.getString(),
                                    dxfText.getStyleName(),
                                    dxfText.getCoordX(),
                                    dxfText.getCoordY(),
                                    dxfText.getCoordZ(),
                                    dxfText.getWidth(),
                                    dxfText.getHeight(),
                                    dxfText.getAngleDegree(),
                                    dxfText.isVertical(),
                                    dxfText.getLayerName(),
                                    dxfText.getColorNumber()
                                    );
                }
            } //OK
        } //7. TEXT
    }

    //////////////////////////////////////////////////////////////////////////////////

    /**
     * レイヤの追加
     *
     * @param source       元データ
     * @param outputDxfData       保存用DXFData
     */
    private void processAddLayer(final DXFEntity source, final DXFData outputDxfData) {

        //レイヤ名
        final String entityLayerName = source.getLayerName();

        //レイヤを追加
        if (!outputDxfData.hasDxfLayer(entityLayerName)) {

            //レイヤ
            final DXFLayer dxfLayer = source.getDxfLayer();

            //レイヤの追加
            outputDxfData.addLayer(entityLayerName, dxfLayer.getColorNumber(), dxfLayer.getStandardFlag70());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

}

//DXFUnifyOneFile0Action
