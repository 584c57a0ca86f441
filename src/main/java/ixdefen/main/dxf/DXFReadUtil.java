/*
 * Reads a DXF file into DXFData in one of two ways. One delegates to DXFReadAction.process4 with a
 * fixed option set. The other reads directly through DXFReader without building any scene,
 * optionally with a progress monitor. The two-argument readDxfFileWithoutDisplay forwards with the
 * monitor off.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReader;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * DXFデータの読み込み
 */
public class DXFReadUtil {

    /**
     * DXFデータの読み込み
     */
    public static DXFData readDxfFile(File file, AppMediator appMediator) {
        // All options are fixed here, and the result of process4 is returned unchanged.
        return DXFReadAction.process4(file
                , true // 属性を読み込む
                , 5.0
                , false // convertToTxt
                , false // are3d
                , false // setAttributeLayers
                , null // fileNames
                , -9 // elevationBasic
                , true // isSetElevationDatum
                , true // 標高値を読み込む
                , 0.0
                , true // データ範囲を表すポイントを作成する
                , false // dxfBoxAsRectangle
                , true // projection
                , true // readPoint
                , null
                , appMediator
        );
    }

    /**
     * 画面表示なしDXFデータの読み込み
     */
    public static DXFData readDxfFileWithoutDisplay(File file, AppMediator appMediator) {
        return readDxfFileWithoutDisplay(file, false, appMediator);
    }

    /**
     * 画面表示なしDXFデータの読み込み
     *
     * @param isMonitor : trueの場合にモニタを表示する
     */
    public static DXFData readDxfFileWithoutDisplay(File file, boolean isMonitor, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();

        DXFReader dxfReader = new DXFReader();
        // The monitor is attached to the reader before reading starts and uses the full path as
        // its label.
        if(isMonitor) {
            Monitor m = new Monitor(dxfReader, file.getAbsolutePath());
            m.spawn(appMediator.getLandFrame());
        }
        // OutOfMemoryError対策
        try {
            DXFData dxfData = dxfReader.readDxfFileAscii(file.getAbsolutePath()
                    , true // 属性を読み込む
                    , Math.toRadians(5.0)
                    , null // ファイル名フィルタ
                    , landReport // ログレポート
            );
            // Returns null when the read was cancelled through the reader, even if data was
            // produced.
            try {
                if (dxfReader.isCanceled())
                    return null;
                else if (dxfData != null) {
                    return dxfData;
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        catch(IncorrectFormatException ex) {
            ex.printStackTrace();
        }
        catch(ParsingErrorException ex) {
            ex.printStackTrace();
        }
        catch(OutOfMemoryError err) {
            // Format, parsing and memory failures all fall through to the final null; only the
            // memory case writes to the report.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
        }

        return null;
    }

}
