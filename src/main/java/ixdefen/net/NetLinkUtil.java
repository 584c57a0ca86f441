/*
 * Provides helpers for loose links. One rebuilds them into a new network with copied positions and
 * sources. The other writes them as two-point polylines on a single DXF layer. Both first compute
 * a bounding rectangle from the ends of every link.
 */
package ixdefen.net;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Reportable;

/**
 *　NetLink に関するユーティリティ
 */
public class NetLinkUtil
{
    private static final String LAYER_NAME = "LINK";

    /**
     *　リンクの配列から、同じ位置・出典のリンクからなる新しいネットワークを作る
     */
    public static NetWork createNetWorkFromNetLink(NetLink[] netLink)
    {
        Rect2d rect = new Rect2d();
        for (NetLink link : netLink)
        {
            rect.expand(link.getInitNode());
            rect.expand(link.getTermNode());
        }
        // The capacity is twice the link count, because each link has two ends, and at least 1 so
        // an empty array still builds a network.
        NetWork netWork = new NetWork(rect, Math.max(1, netLink.length * 2));
        for (NetLink link : netLink)
        {
            NetNode a = link.getInitNode();
            NetNode b = link.getTermNode();
            // The new network makes its own nodes and links from the coordinates and sources. The
            // links passed in are not changed.
            netWork.addLink(a.x, a.y, a.z, a.getSource(), b.x, b.y, b.z, b.getSource(), link.getSource(), false);
        }
        return netWork;
    }

    /**
     *　リンクを線分として DXF ファイルに保存する
     *　@param hasLicense 使用許諾の有無(書き出しの制限に使う)
     *　@return 保存できたら true
     */
    public static boolean saveDxfFile(NetLink[] netLink, File file, boolean hasLicense, Reportable report)
    {
        // A null or empty array returns false before the file is touched or report is used.
        if (netLink == null || netLink.length == 0)
        {
            return false;
        }
        Rect3d rect = new Rect3d();
        for (NetLink link : netLink)
        {
            rect.expand(link.getInitNode());
            rect.expand(link.getTermNode());
        }
        DXFData dxfData = new DXFData(rect, file.getName(), file.getAbsolutePath());
        dxfData.addLayer(LAYER_NAME, 7, 0);
        for (NetLink link : netLink)
        {
            Polyline3d polyline = new Polyline3d(2);
            polyline.add(link.getInitNode().x, link.getInitNode().y, link.getInitNode().z);
            polyline.add(link.getTermNode().x, link.getTermNode().y, link.getTermNode().z);
            dxfData.addPolyline(polyline, LAYER_NAME);
        }
        // The license flag is passed inverted as the restriction argument. report must not be null
        // here, because the success message is written to it without a check.
        if (!dxfData.writeToFile(file.getAbsolutePath(), null, !hasLicense, report))
        {
            return false;
        }
        report.report(Reportable.REPORT, file.getAbsolutePath() + " を保存しました リンク数=" + netLink.length);
        return true;
    }
}
