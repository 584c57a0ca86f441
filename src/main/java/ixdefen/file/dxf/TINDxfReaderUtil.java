/*
 * Reads a DXF file with polylines enabled and returns its triangles, reporting and returning null
 * when reading fails or yields none; isReportOpen adds a triangle count message.
 */
package ixdefen.file.dxf;

import java.io.File;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TINDxfReaderUtil
{
    public static TriPoint[] createTriPoint(File file, Reportable reportable, boolean isReportOpen) {
        TINDxfReader reader = new TINDxfReader();
        boolean isOK = reader.readDxfFile(file.getAbsolutePath(), true, reportable);
        if (!isOK) {
            reportable.report(Reportable.REPORT, file.getAbsolutePath() + "がリードできません");
            return null;
        }
        
        // readDxfFile succeeds even with no faces, so an empty result is caught here, which keeps
        // tn below non-null.
        if (reader.getCount() <= 0) {
            reportable.report(Reportable.REPORT, file.getAbsolutePath() + "には3DFACEなどがありません");
            return null;
        }
        
        TriPoint[] tn = reader.createTriPoint();
        if (isReportOpen) reportable.reportOpen(file, "3DFACEなどの三角ポリゴン数="
                                                          + Fmt.insertComma(tn.length));
        return tn;
    }
}
