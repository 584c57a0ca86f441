/*
 * Converts a folder of extensionless fixed-width depth grid files by replacing or blending each
 * grid value with the elevation of a TIN read from a folder of .txt files. Each result is written
 * under the same name to an output folder, along with a DXF of vertical lines marking the points
 * that changed. processDialog validates the dialog's folders, and process00 hands off to
 * processRect, which runs processFiles and then updates the scene, check lists and view centre.
 * processFiles builds one merged TIN and passes it with each input file to processFile, which
 * opens the outputs and lets process04 parse, update and write every value. Every later step reads
 * the dialog field, so processDialog must have created it first.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 水深・標高データ(拡張子なし) から水深・標高データ(拡張子なし)
 * も力技でコンバートする
 */
public class DEMTsunamiNon2NonAction extends WelraTroAction {
    /**
     * Menu captions for this action; whichever one is passed to the constructor becomes menuName.
     */
    public static final String MENU_NAME_0 = "水深・標高データ(拡張子なし)をTINで更新";

    public static final String MENU_NAME_1 = "水深・標高データ(拡張子なし)をTINで更新1";

    public static final String MENU_NAME_2 = "水深・標高データ(拡張子なし)をTINで更新2";

    /**
     * Bare caption, used as the dialog title, the confirm title and the label given to checked
     * items.
     */
    private String menuName;

    /**
     * Created on the first processDialog call and reused afterwards; all later steps read folder
     * paths and options from it.
     */
    private DEMTsunamiNon2NonDialog demTsunamiNon2NonDialog;

    /**
     * Set when the user proceeds without a license, then handed to the DXF writer in processFile.
     */
    private boolean license80 = false;

    // コンストラクタ
    public DEMTsunamiNon2NonAction(String menuName, AppMediator aMediator) {
        // The action caption gets "..." appended, while menuName keeps the plain text.
        super(menuName + "...", aMediator);
        this.menuName = menuName;
    }

    /** ダイアログを起動 */
    @Override
    public boolean processDialog() {
        // ライセンスの判定
        if (AppOpt.isLicenseOK() == false) {
            // Without a license the user must confirm; declining cancels the whole action, and
            // accepting sets license80.
            if (appMediator.showConfirmDialog(menuName,
                    "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
                return false;
            }
            license80 = true;
        }
        LandFrame theFrame = appMediator.getLandFrame();
        // ダイアログを生成
        if (demTsunamiNon2NonDialog == null) {
            demTsunamiNon2NonDialog = new DEMTsunamiNon2NonDialog(menuName,
                    appMediator);
            demTsunamiNon2NonDialog.initialize();
            demTsunamiNon2NonDialog.pack();
            demTsunamiNon2NonDialog.setLocationToCenter(theFrame);
        } else {
            demTsunamiNon2NonDialog.initialize();
        }
        // ダイアログを表示
        demTsunamiNon2NonDialog.show();
        // ダイアログの情報を取得
        if (demTsunamiNon2NonDialog.isOK() == false) {
            return false;
        }
        String openNon = demTsunamiNon2NonDialog.getOpenNon();
        if (openNon == null || openNon.length() == 0) {
            appMediator.showWarningDialog("対象フォルダが指定されていません");
            return false;
        }
        File oNon = new File(openNon);
        if (oNon.exists() == false) {
            appMediator.showWarningDialog("対象フォルダ[" + openNon + "]がありません");
            return false;
        }
        if (oNon.isDirectory() == false) {
            appMediator.showWarningDialog("対象フォルダ[" + openNon
                    + "]はフォルダではありません");
            return false;
        }
        // listFiles returns null for an unreadable directory; both null and an empty folder are
        // rejected before any work starts.
        File[] fLs = oNon.listFiles();
        if (fLs == null || fLs.length == 0) {
            appMediator.showWarningDialog("対象フォルダ[" + openNon
                    + "]にファイルがありません");
            return false;
        }
        String saveNon = demTsunamiNon2NonDialog.getSaveNon();
        if (saveNon == null || saveNon.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return false;
        }
        File sNon = new File(saveNon);
        if (sNon.exists() == false) {
            appMediator.showWarningDialog("出力フォルダ[" + saveNon + "]がありません");
            return false;
        }
        if (sNon.isDirectory() == false) {
            appMediator.showWarningDialog("出力フォルダ[" + saveNon
                    + "]はフォルダではありません");
            return false;
        }
        // Only existence and directory type are checked for the output folder; writability shows
        // up later when each file is opened.
        return true;
    }

    /** 1つの閉領域を処理 */
    @Override
    public boolean process00(CheckInfo targetC, CheckInfo targetI,
            Rect3d demRect, GeoStateEdit stateEdit) {
        // Always reports success, even when processing was cancelled or individual files were
        // skipped.
        processRect(targetC, targetI, demRect, stateEdit);
        return true;
    }

    /**
     * 四角形を処理する。
     */
    private void processRect(CheckInfo targetC, CheckInfo targetI,
            Rect3d demRect, GeoStateEdit stateEdit) {
        processFiles(targetC, targetI, demRect);
        if (measureCanceled) {
            landReport.report(Reportable.REPORT,
                    "処理が途中でキャンセルされました");
        } else {
            // Only when nothing has been loaded yet does the DEM rectangle set the scene bounds
            // and reference coordinate.
            if (appMediator.getTotalDataBox() == null) {
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if (trunkScene != null) {
                    trunkScene.addMapRectangle(demRect, false);
                    Point3d center = trunkScene.getCenter();
                    if (center != null) {
                        appMediator.updateRefCoord(center, 0, 0);
                    }
                }
            }
            appMediator.setCheckInfoChecked(targetC, menuName);
            appMediator.setCheckInfoConfirm(targetI);
            // The checked list takes priority; the confirm list pops up only if nothing was
            // checked.
            if (targetC.size() > 0) {
                appMediator.popCoordListPanelChecked();
            } else if (targetI.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        // 表示範囲を最後に設定する
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene != null) {
            Point3d center = trunkScene.getCenter();
            if (center == null) {
                Rect3d model3d = appMediator.getTotalDataBox();
                if (model3d != null) {
                    trunkScene.addMapRectangle(model3d, false);
                    center = trunkScene.getCenter();
                }
            }
            if (center != null) {
                appMediator.updateRefCoord(center, 0, 0);
            }
        }
    }

    // 対象フォルダ内の拡張子なしファイルを順にTINで更新して出力フォルダに書き出す
    private void processFiles(CheckInfo targetC, CheckInfo targetI,
            Rect3d demRect) {
        String openNon = demTsunamiNon2NonDialog.getOpenNon();
        File oNon = new File(openNon);
        // The folder is listed again here, so its contents are read at processing time rather than
        // at dialog time.
        File[] fLs = oNon.listFiles();
        if (fLs == null || fLs.length == 0) {
            ErrorLog.println("DEMTsunamiNon2NonAction::process02 null fileOpen");
            return;
        }
        String saveNon = demTsunamiNon2NonDialog.getSaveNon();
        File sNon = new File(saveNon);
        if (sNon.exists() == false) {
            landReport.report(Reportable.WARNING, "出力フォルダ["
                    + sNon + "]がありません");
            return;
        }
        // T.I.N.を読み込む
        TriPointTile tinTile;
        // If the TIN cannot be built, no file is converted; createTriPointTile has already
        // reported why.
        tinTile = createTriPointTile();
        if (tinTile == null) {
            return;
        }
        // fLsから該当数を調べる
        int size = 0;
        // size counts every regular file, including ones with an extension that are skipped below.
        // For example, with 3 extensionless files and 1 .txt file, progress shows 1 / 4 to 3 / 4.
        for (int i = 0; i < fLs.length; ++i) {
            if (fLs[i].isFile()) {
                ++size;
            }
        }
        if (size == 0) {
            landReport
                    .report(Reportable.WARNING, "フォルダ「"
                            + oNon.getAbsolutePath()
                            + "にファイルがありません");
            return;
        }
        int order = 0;
        for (int i = 0; i < fLs.length; ++i) {
            if (fLs[i].isFile() == false) {
                continue;
            }
            String fileName = fLs[i].getName();
            // Any file with an extension is skipped; only extensionless grid files are converted.
            if (StringUtil.getExtension(fileName) != null) {
                landReport.report(Reportable.WARNING, "「" + fileName
                        + "」は変換対象外です");
                continue;
            }
            ++order;
            measureString0 = order + " / " + size + " " + fLs[i].getName();
            // 1つのファイルを出力する
            processFile(fLs[i], tinTile, sNon, targetC, targetI);
            // Garbage Collectionを呼び出す
            System.gc();
            // Cancellation is checked only between files, so a file already being processed runs
            // to the end.
            if (measureCanceled) {
                break;
            }
        }
    }

    // 1つのファイルを変換して出力フォルダに保存する
    private void processFile(File fLs, TriPointTile tinTile, File sNon,
            CheckInfo targetC, CheckInfo targetI) {
        Point3d[] point3d = null;
        PrintStream vLbGen = null;

        // 出力ファイルの作成
        File vLbSaveFile;

        // The output keeps the input's file name inside the output folder.
        vLbSaveFile = new File(sNon, fLs.getName());

        try {
            // Canonical paths catch an output folder that is the input folder under another
            // spelling. Opening the stream would truncate the input before process04 reads it.
            if (vLbSaveFile.getCanonicalFile().equals(fLs.getCanonicalFile())) {
                landReport.report(Reportable.WARNING, "ファイル[" + fLs
                        + "]は出力先と同じなのでスキップします");
                return;
            }
            FileOutputStream stream = new FileOutputStream(vLbSaveFile);
            vLbGen = new PrintStream(stream);
        } catch (IOException ue) {
            ErrorLog.println("DEMTsunamiNon2NonAction::process03 IOException for SaveNon");
            ue.printStackTrace();
            return;
        }
        // 3Dデータ
        File draFile = new File(sNon, "標高差確認用" + fLs.getName() + ".dxf");
        DXFData dxfData = new DXFData(null, draFile.getName(), draFile
                .getAbsolutePath());
        dxfData.addLayer("0", 7, 0);
        // The returned points serve here only as a success flag; null means the file could not be
        // parsed.
        point3d = process04(fLs, tinTile, vLbGen, dxfData);
        if (point3d == null) {
            landReport.report(Reportable.WARNING, "ファイル[" + fLs
                    + "」はスキップします");
            return;
        }

        if (vLbGen != null) {
            vLbGen.close();
            landReport.report(Reportable.REPORT, "保存 "
                    + vLbSaveFile.getAbsolutePath());
            landReport.report(Reportable.SEPARATOR, "");

            appMediator.showReportLastRow(); // 下にスクロールする
        }
        if (dxfData != null) {
            dxfData.updateDataRect();
            boolean isOK;
            // license80 carries the user's unlicensed choice from processDialog into the DXF
            // write.
            isOK = dxfData.writeToFile(dxfData.getFullName(), null, license80,
                    landReport);
            if (isOK == false) {
                return;
            }
            landReport.report(Reportable.REPORT, "ファイル["
                    + dxfData.getFullName() + "]を保存しました");
        }
    }

    // グリッドを読み込む。読み込めなければnullを返す
    public Point3d[] process04(File fLs, TriPointTile tinTile, PrintStream vLbGen,
            DXFData dxfData) {
        // When set, only points whose elevation (negated depth) is below zero are taken from the
        // TIN; points at or above zero are written unchanged.
        boolean optionUnderZero = demTsunamiNon2NonDialog.isOptionUnderZero();
        // 標高値を読み込む

        BufferedReader rd;
        // All lines are read into memory first, so the line count can serve as the progress total
        // below.
        ArrayList list = new ArrayList(100000);
        try {
            FileReader aReader = new FileReader(fLs);
            rd = new BufferedReader(aReader);
            for (;;) {
                // １行読み込む
                String fLs0 = rd.readLine();
                if (fLs0 == null) {
                    break;
                }
                list.add(fLs0);
            }
            // ファイルを閉じる
            rd.close();
            if (list.isEmpty()) {
                landReport.report(Reportable.WARNING, "ファイル["
                        + fLs + "」は空白です");
                return null;
            }
        } catch (FileNotFoundException ne) {
            landReport.report(Reportable.WARNING, "ファイル["
                    + fLs.getAbsolutePath() + "]が見つかりません");
            return null;
        } catch (IOException ie) {
            landReport
                    .report(Reportable.WARNING, "ファイル["
                            + fLs.getAbsolutePath()
                            + "]のリードでエラーが発生しました");
            return null;
        }

        Object[] array = list.toArray();

        // 基本情報を読み取る
        int[] keta = { 5, 5, 10, 10, 10, 10, 10, 5, 5, 10 };
        // 最初の行を取得する
        String firstLine = (String) array[0];
        String[] outputLine = new String[keta.length];
        int kugiri, len;
        kugiri = 0;
        // The first line is cut into ten fixed-width fields totalling 80 characters. A first line
        // shorter than that gives shorter or empty trailing fields.
        for (int i = 0; i < keta.length; ++i) {
            outputLine[i] = Util.substring(firstLine, kugiri, kugiri + keta[i]);
            kugiri += keta[i];
        }
        landReport.report(Reportable.REPORT, fLs.getAbsolutePath());
        landReport.report(Reportable.REPORT, " NX X方向の格子点数 = ["
                + outputLine[0] + "]");
        landReport.report(Reportable.REPORT, " NY Y方向の格子点数 = ["
                + outputLine[1] + "]");
        landReport.report(Reportable.REPORT, " DELX 格子サイズ(m) = ["
                + outputLine[2] + "]");
        landReport.report(Reportable.REPORT,
                " XMIN 格子点(1,NY)のX座標(数学座標km) = [" + outputLine[3] + "]");
        landReport.report(Reportable.REPORT,
                " YMIN 格子点(1,NY)のY座標(数学座標km) = [" + outputLine[4] + "]");
        landReport.report(Reportable.REPORT,
                " XMAX 格子点(NX,1)のX座標(数学座標km) = [" + outputLine[5] + "]");
        landReport.report(Reportable.REPORT,
                " YMAX 格子点(NX,1)のY座標(数学座標km) = [" + outputLine[6] + "]");
        landReport.report(Reportable.REPORT, " NR 格子領域番号 = ["
                + outputLine[7] + "]");
        landReport.report(Reportable.REPORT, " DEP 水深値(T.P.-m) = ["
                + outputLine[8] + "]");
        // Only NX, NY, DELX, XMIN and YMIN drive the grid positions below.
        int nx = StringUtil.parseInt(outputLine[0]);
        int ny = StringUtil.parseInt(outputLine[1]);
        double delx = StringUtil.parseDouble(outputLine[2]);
        // kmをmに変換
        double xmin = StringUtil.parseDouble(outputLine[3]) * 1000;
        double ymin = StringUtil.parseDouble(outputLine[4]) * 1000;
        StringUtil.parseDouble(outputLine[5]);
        StringUtil.parseDouble(outputLine[6]);
        // Points are placed half a cell in from the grid-line position, toward +x and −y.
        double gridHalf = delx / 2.;
        Chk.wrt("DEMTsunamiNon2NonAction::process04 gridHalf=" + gridHalf
                + " " + fLs.getName());
        ArrayList point3dList = new ArrayList(100000);
        // fl is the column index from 0; fm is the row index, starting at the top row ny−1 and
        // counting down.
        int fl = 0;
        int fm = ny - 1;
        if (vLbGen != null) {
            // The header line is copied unchanged, so the output keeps the input's grid
            // description.
            vLbGen.println( firstLine );
        }
        // This is the maximum distance within which points outside the TIN are blended toward it;
        // values beyond it stay unchanged.
        double distanceFromTin = 0; // TIN参照の場合のみ使用
        if (tinTile != null) {
            distanceFromTin = demTsunamiNon2NonDialog.getDistanceFromTin();
            landReport.report(Reportable.REPORT, "TINからの最大距離(m)="
                    + distanceFromTin);
        }
        Point4d newP4 = new Point4d();
        int insideTinCount = 0;
        int nearTinCount = 0;
        double xx, yy;
        double xReal;
        double yReal;
        measureCountAll = array.length;
        // 格子データを読み込む
        for (int i = 1; i < array.length; ++i) {
            measureCountCurrent = i;
            // 1行読み取る
            String fLs1 = (String) array[i];
            len = fLs1.length();
            kugiri = 0;
            int li = 0;
            int k = 0;
            // Each value occupies 8 characters with at most 10 per line. A short line stops at its
            // last complete field, and a partial trailing field is ignored.
            int length = 8;
            for (;;) {
                if (k >= 10 || li + length > len) {
                    break;
                }

                String firstline = fLs1.substring(kugiri, kugiri + length);
                // 空白を除いて数値かどうか調べる
                boolean b0 = StringUtil
                        .isNumber(StringUtil.removeFirstSpace(firstline));
                // A single non-numeric field rejects the whole file and returns null.
                if (!b0) {
                    landReport.report(Reportable.WARNING, "ファイル["
                            + fLs + "」の" + (i + 1) + "行の" + (k + 1)
                            + "番目の文字列「" + firstline + "」は数値ではありません");
                    return null;
                }
                // With xmin=10000, delx=50, fl=2: xx=10100 and xReal=10125. With ymin=20000, fm=3:
                // yy=20150 and yReal=20125.
                xx = xmin + (double) fl * delx;
                xReal = xx + gridHalf;
                yy = ymin + (double) fm * delx;
                yReal = yy - gridHalf;

                double xx2 = xReal;
                double yy2 = yReal;
                double zz = StringUtil.parseDouble(firstline);
                point3dList.add(new Point3d(xx2, yy2, zz));
                if (vLbGen != null) {
                    // Input values are depths, so wZ holds the elevation; it is negated back to a
                    // depth when printed.
                    double wZ = -zz;
                    boolean isOK = true;
                    if (optionUnderZero) {
                        if (wZ >= 0) {
                            isOK = false;
                        }
                    }
                    if (isOK) {
                        if (tinTile != null) {
                            newP4.x = xx2;
                            newP4.y = yy2;
                            // The call fills z with the TIN elevation and w with a value compared
                            // against the maximum distance; it returns false when no TIN value
                            // applies.
                            boolean isInside = tinTile.getElevationOnTinNear(newP4);
                            if (isInside) {
                                // A w of zero takes the TIN elevation directly.
                                if (newP4.w == 0) {
                                    wZ = newP4.z;
                                    ++insideTinCount;
                                } else {
                                    // The blend goes linearly from the TIN value at w=0 to the
                                    // original value at the maximum distance. For example,
                                    // original −10, TIN −4, distance 100, w=25: rate 0.25 gives −4
                                    // + (−6)·0.25 = −5.5. Values of 999 or more are never blended.
                                    if (newP4.w < distanceFromTin
                                            && wZ < 999) { // 強制値を除く
                                        double rate = newP4.w / distanceFromTin;
                                        wZ = newP4.z + ((wZ) - newP4.z) * rate;
                                        ++nearTinCount;
                                    }
                                }
                            }
                        }
                    }
                    // TINを反映した値を出力する
                    vLbGen.print(Fmt.pad(8, Fmt.fmt(-wZ, 2)));
                    // 値が変わった点は標高差確認用DXFに線で出力する
                    if (dxfData != null) {
                        // Each changed point is drawn as a vertical line from its original
                        // elevation to the new one.
                        if (wZ != -zz) {
                            dxfData.addLine(xx2, yy2, -zz, xx2, yy2, wZ, "0");
                        }
                    }
                }
                // Reaching nx ends the grid row and the text line, so every row starts on a new
                // line. For example, nx=25 gives lines of 10, 10 and 5 values.
                ++fl;
                if (fl >= nx) {
                    fl = 0;
                    --fm;
                    break;
                }
                li += length;
                kugiri += 8;
                ++k;
            }
            // 改行文字を入れる
            if (vLbGen != null) {
                // One output line is written per input data line, keeping the input's line layout.
                vLbGen.println();
            }
        }
        Chk.wrt("DEMTsunamiNon2NonAction::process04 last indexX=" + fl);
        Chk.wrt("DEMTsunamiNon2NonAction::process04 last indexY=" + fm);
        // A file with only a header, or with no complete fields, yields no points and is rejected.
        if (point3dList.isEmpty()) {
            landReport.report(Reportable.WARNING, "ファイル["
                    + fLs + "」の点がありません");
            return null;
        }
        array = point3dList.toArray();
        Point3d[] point3d = new Point3d[array.length];
        System.arraycopy(array, 0, point3d, 0, array.length);
        Chk.wrt("DEMTsunamiNon2NonAction::process04 point3d.length "
                + point3d.length);
        // The counts separate points taken exactly from inside the TIN from points blended near
        // it.
        if (tinTile != null && vLbGen != null) {
            landReport.report(Reportable.REPORT,
                    "TINの内側から標高値を取得した点数=" + insideTinCount);
            landReport.report(Reportable.REPORT,
                    "TINの近傍から標高値を取得した点数=" + nearTinCount);
        }
        return point3d;
    }

    // TINファイルを読み込む
    // 成功すれば統合したTriPointTileを返す
    // 失敗すればnullを返す
    private TriPointTile createTriPointTile() {
        String openTin = demTsunamiNon2NonDialog.getOpenTin();
        if (openTin == null || openTin.length() == 0) {
            landReport.report(Reportable.WARNING, "TINのフォルダがダイアログで指定されていません");
            return null;
        }
        File tNon = new File(openTin);
        if (tNon.exists() == false) {
            landReport.report(Reportable.WARNING, "TINのフォルダ["
                    + tNon + "]がありません");
            return null;
        }

        // null means the folder holds no .txt files.
        File[] fLs = TXTFileUtil.listupTxtFiles(tNon, landReport);
        if (fLs == null) {
            landReport
                    .report(Reportable.WARNING, "TINのフォルダ["
                            + tNon + "]には.txtファイルがありません");
            return null;
        }
        ArrayList list = new ArrayList(fLs.length);
        for (int i = 0; i < fLs.length; ++i) {
            TriPointTile tile = TINTxtReader.createTriPointTile(fLs[i],
                    landReport);
            // Files that fail to read are skipped, and the rest are still merged.
            if (tile != null) {
                list.add(tile);
            }
        }
        // All tiles are merged into one, so each grid point needs a single lookup.
        TriPointTile newTile = TriPointTile.createMerged(list);
        landReport.report(Reportable.REPORT, tNon.getAbsolutePath()
                + "参照するTINのポリゴン数=" + newTile.size());
        return newTile;
    }

}
