/*
 * Trims a selected open polyline shape by a closed polygon or closed polyline that the user then
 * clicks on the map. actionPerformed checks the selection, asks for confirmation, stores the
 * target in shpPolylineTarget and installs an OperationSelect rubberband. On mouse release the
 * flow runs finishSubtract, then pickReference, then subtractWhole, and subtractCrossing when the
 * two lines cross. The target is either marked deleted or given a new polyline inside a
 * GeoStateEdit registered for undo. Afterwards the target is selected again and the field is
 * cleared.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.Map2DPanel;
import ixdefen.main.PickProcess;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkCancelHelpDialog;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandTransparent;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

public class SHPPolylineSubtractAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the action label with "..." appended and as the title of every dialog this action
     * shows.
     */
    static final String MENU_NAME = "ポリラインからポリゴンを引く";

    private AppMediator appMediator;

    /**
     * Bridges the two steps. It is set in actionPerformed, read later by the mouse-release
     * callback, and reset to null in finishSubtract once the target is selected again.
     */
    private SHPPolyline shpPolylineTarget;

    public SHPPolylineSubtractAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Only proceeds when the current selection is an SHPPolyline that reports isPolyline() and the
     * user confirms the dialog. Any other selection, or null, ends with a warning dialog.
     */
    public void actionPerformed(ActionEvent event) {
        Object objTarget = appMediator.getSelectManager().getSelectedObject();
        if (objTarget == null) {
            OkHelpDialog.showDialog(MENU_NAME, "干渉を受けるポリラインが選択されていません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
            return;
        }
        if (objTarget instanceof SHPPolyline shppolyline) {
            if (!shppolyline.isPolyline()) {
                OkHelpDialog.showDialog(MENU_NAME, "選択されているのはポリラインではありません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
                return;
            }
            boolean ans = OkCancelHelpDialog.showDialog(MENU_NAME,
                "現在選択されているポリラインが干渉を受けます、干渉する側のポリゴンある" +
                "いは閉じたポリラインを選択してください",
                "SHPPolylineSubtractAction", appMediator.getLandFrame());
            if(!ans)
                return;

            // Stored before the rubberband starts because the release callback runs later and has
            // no other way to reach the target.
            shpPolylineTarget = shppolyline;

            // Uses the panel from getPanelIndex(-1), the same lookup that pickReference uses when
            // converting the click.
            new OperationSelect(appMediator.getMap2DPanel(appMediator.getPanelIndex(-1)));
        } else {
            OkHelpDialog.showDialog(MENU_NAME, "干渉を受けるポリラインが選択されていません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
        }
    }


    /**
     * Runs whether or not pickReference changed anything. Picking replaces the selection with the
     * clicked shape, so the target is selected again and the map redrawn.
     */
    private void finishSubtract(int nx, int ny, MouseEvent mouseevent) {

        pickReference(nx, ny, mouseevent);

        SelectManager selectmanager = appMediator.getSelectManager();
        selectmanager.setSelectedObject(shpPolylineTarget, shpPolylineTarget.getReferPoint(true), false);
        appMediator.draw2D();

        shpPolylineTarget = null;
    }


    private void pickReference(int nx, int ny, MouseEvent mouseevent) {
        SelectManager selectmanager = appMediator.getSelectManager();
        int panelIndex = appMediator.getPanelIndex(-1);
        Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
        PickProcess pickprocess = appMediator.getPickProcess();
        double ad[] = new double[2];
        // Converts the release point from panel pixels to world coordinates in ad[0] and ad[1].
        map2DPanel.getWorldCoord(nx, ny, ad);
        // The pick box is a square centred on the click with side equal to the aperture size. For
        // example, aperture 10 at world (100, 200) gives a box from (95, 195) to (105, 205).
        double apt = map2DPanel.getApertureSize() / 2D;
        Rect3d box = new Rect3d(ad[0] - apt, ad[1] - apt, -999D, ad[0] + apt, ad[1] + apt, -999D);
        pickprocess.processPickPoint(mouseevent, ad[0], ad[1], -999D, 0, 0, 0.0D, 0.0D, 0.0D, box, false, shpPolylineTarget, panelIndex);
        // processPickPoint reports its result through the selection manager, so the picked
        // reference shape is read back from there.
        Object obj = selectmanager.getSelectedObject();
        if (obj == null) {
            OkHelpDialog.showDialog(MENU_NAME, "参照するポリゴンあるいは閉じたポリラインが選択されていません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
            return;
        }

        if (!(obj instanceof SHPPolyline shppolyline)) {

            OkHelpDialog.showDialog(MENU_NAME, "参照するポリゴンシェープあるいは" + "閉じたポリラインシェープが選択されていません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
            return;
        }
        if (!shppolyline.isClosed()) {
            OkHelpDialog.showDialog(MENU_NAME, "選択された図形はポリゴンシェープあるいは" + "閉じたポリラインシェープではありません", "SHPPolylineSubtractAction", appMediator.getLandFrame());
            return;
        }
        // A closed target picked as its own reference is rejected, since it would be clipped by
        // itself.
        if (shppolyline == shpPolylineTarget) {

            OkHelpDialog.showDialog(MENU_NAME, "同じオブジェクトが選択されています", "SHPPolylineSubtractAction",
                    appMediator.getLandFrame());
            return;
        } else {
            subtractWhole(shppolyline);
            return;
        }
    }


    /**
     * Sends crossing cases to subtractCrossing. Otherwise it deletes the target when it lies
     * inside the reference, or only warns when it lies outside.
     */
    private void subtractWhole(SHPPolyline shppolyline) {
        Polyline3d polylinetarget = shpPolylineTarget.getPolyline3d();
        Polyline3d polyline = shppolyline.getPolyline3d();
        int ni = polylinetarget.size();
        double ax[] = polylinetarget.getX();
        double ay[] = polylinetarget.getY();
        int nv = polyline.size();
        double v[] = polyline.getX();
        double w[] = polyline.getY();
        if (Geom2d.getIntersection(ni, ax, ay, nv, v, w)) {
            subtractCrossing(shppolyline);
            return;
        }
        // no crossing: the target is either entirely inside the polygon or entirely outside
        if (Geom2d.isInsideAngle(ax[0], ay[0], nv, v, w, true, true)) {
            boolean ans = appMediator.showConfirmDialog(MENU_NAME, "干渉を受けるポリラインがすべて含まれているので削除します");
            if(ans) {
                Vector3d vec = appMediator.getOffsetVector();
                GeoStateInfo geostateinfo = new GeoStateInfo(vec);
                GeoStateEdit geostateedit = new GeoStateEdit(geostateinfo, MENU_NAME);
                // The pre-state is captured before setDeleted so that undo can restore the shape.
                shpPolylineTarget.storeState(geostateedit.getPreState());
                shpPolylineTarget.setDeleted(true);
                geostateedit.end();
                appMediator.addUndoableEdit(geostateedit, false);
                appMediator.draw2D();
            }
        }
        else
            appMediator.showWarningDialog(MENU_NAME,
                "ポリラインとポリゴンは交差しません");

    }


    private void subtractCrossing(SHPPolyline shppolyline) {
        // Cloned so the coordinate arrays and the reversal below work on copies, not on the
        // shapes' own geometry.
        Polyline3d polylinetarget = (Polyline3d)shpPolylineTarget.getPolyline3d().clone();
        Polyline3d polyline = (Polyline3d)shppolyline.getPolyline3d().clone();
        int ni = polylinetarget.size();
        double ax[] = polylinetarget.getX();
        double ay[] = polylinetarget.getY();
        int nv = polyline.size();
        double v[] = polyline.getX();
        double w[] = polyline.getY();
        // 0 = end point lies inside the polygon, 1 = outside
        int is;
        if (Geom2d.isInsideAngle(ax[0], ay[0], nv, v, w, true, false))
            is = 0;
        else
            is = 1;
        int ie;
        if (Geom2d.isInsideAngle(ax[ni - 1], ay[ni - 1], nv, v, w, true, false))
            ie = 0;
        else
            ie = 1;
        // Searching forward from the start gives the first crossing, whose point is read from
        // Geom2d's static intersection fields just after the call.
        if (!Geom2d.getIntersection(ni, ax, ay, nv, v, w)) {
            ErrorLog.println("SHPPolylineSubtractAction::process3 no init intersection");
            return;
        }
        double ix = Geom2d.intersectionX;
        double iy = Geom2d.intersectionY;
        // searching the reversed line yields the intersection nearest the end point
        Polyline3d polyline2 = (Polyline3d)polylinetarget.clone();
        polyline2.reverse();
        if (!Geom2d.getIntersection(polyline2.size(), polyline2.getX(), polyline2.getY(), nv, v, w)) {
            ErrorLog.println("SHPPolylineSubtractAction::process3 no term intersection");
            return;
        }
        double ix2 = Geom2d.intersectionX;
        double iy2 = Geom2d.intersectionY;
        Vector3d vec = appMediator.getOffsetVector();
        GeoStateInfo geostateinfo = new GeoStateInfo(vec);
        GeoStateEdit geostateedit = new GeoStateEdit(geostateinfo, MENU_NAME);
        // Output buffers for getPartPolyline, sized to the target's vertex count.
        double vx[] = new double[ni];
        double vy[] = new double[ni];
        // Both ends inside: the kept piece runs from the first crossing to the last one.
        if (is == 0 && ie == 0) {
            // When the first and last crossings coincide, the result would be a single point, so
            // the target is left unchanged.
            if (Geom2d.isSame(ix, iy, ix2, iy2)) {
                appMediator.showWarningDialog(MENU_NAME, "残るのは一点になってしまいます");
                return;
            }
            int nc = Geom2d.getPartPolyline(ix, iy, ix2, iy2, ni, ax, ay, vx, vy, false);
            // Fewer than two vertices cannot form a polyline, so the change is abandoned and
            // logged.
            if (nc < 2) {
                ErrorLog.println("SHPPolylineSubtractAction::process3 in-in nv=" + nc);
                return;
            }
            shpPolylineTarget.storeState(geostateedit.getPreState());
            shpPolylineTarget.setPolyline(new Polyline3d(nc, vx, vy));
        } else
          if (is != 0 && ie == 0) {
            int nc = Geom2d.getPartPolyline(ax[0], ay[0], ix, iy, ni, ax, ay, vx, vy, false);
            if (nc < 2) {
                ErrorLog.println("SHPPolylineSubtractAction::process3 out-in nv=" + nc);
                return;
            }
            shpPolylineTarget.storeState(geostateedit.getPreState());
            shpPolylineTarget.setPolyline(new Polyline3d(nc, vx, vy));
        } else
          if (is == 0 && ie != 0) {
            int nc = Geom2d.getPartPolyline(ix2, iy2, ax[ni - 1], ay[ni - 1], ni, ax, ay, vx, vy, false);
            if (nc < 2) {
                ErrorLog.println("SHPPolylineSubtractAction::process3 in-out nv=" + nc);
                return;
            }
            shpPolylineTarget.storeState(geostateedit.getPreState());
            shpPolylineTarget.setPolyline(new Polyline3d(nc, vx, vy));
        } else
          if (is != 0 && ie != 0) {
            // Capacity covers every target vertex plus every polygon vertex.
            Polyline2d poly = new Polyline2d(ni + nv);
            int nc = Geom2d.getPartPolyline(ax[0], ay[0], ix, iy, ni, ax, ay, vx, vy, false);
            for (int i = 0; i < nc; i++)
                poly.add(vx[i], vy[i]);

            // Room for the polygon vertices plus the two crossing points.
            double ux[] = new double[nv + 2];
            double uy[] = new double[nv + 2];
            // left is the boundary from ix to ix2, and right is the boundary from ix2 back to ix.
            int nu = Geom2d.getPartPolygon(ix, iy, ix2, iy2, nv, v, w, ux, uy, false);
            Polyline2d left = new Polyline2d(nu, ux, uy);
            nu = Geom2d.getPartPolygon(ix2, iy2, ix, iy, nv, v, w, ux, uy, false);
            Polyline2d right = new Polyline2d(nu, ux, uy);
            // detour along the shorter side of the polygon boundary
            Polyline2d shorter;
            if (left.getLength() <= right.getLength()) {
                shorter = left;
            }
            else {
                // Reversed so that right also runs from ix to ix2 and joins the start piece in
                // order.
                right.reverse();
                shorter = right;
            }
            int nw = shorter.size();
            double wx[] = shorter.getX();
            double wy[] = shorter.getY();
            // Starts at index 1, dropping the detour's first vertex where it joins the start
            // piece.
            for (int i = 1; i < nw; i++)
                poly.add(wx[i], wy[i]);

            nc = Geom2d.getPartPolyline(ix2, iy2, ax[ni - 1], ay[ni - 1], ni, ax, ay, vx, vy, false);
            for (int i = 0; i < nc; i++)
                poly.add(vx[i], vy[i]);

            shpPolylineTarget.storeState(geostateedit.getPreState());
            shpPolylineTarget.setPolyline(new Polyline3d(poly.size(), poly.getX(), poly.getY()));
        } else {
            ErrorLog.println("SHPPolylineSubtractAction::process3 unknown case");
            return;
        }
        // Only the four branches that called setPolyline reach here, so only a real change is
        // registered as an undoable edit.
        geostateedit.end();
        appMediator.addUndoableEdit(geostateedit, false);
   }


    /**
     * A one-shot picker that waits for a single mouse release on the map panel, then removes
     * itself.
     */
    private class OperationSelect implements Rubberbandable {

        private Map2DPanel map2DPanel;

        public OperationSelect(Map2DPanel map2dpanel) {
            map2DPanel = map2dpanel;
            RubberbandTransparent rubberbandtransparent = new RubberbandTransparent();
            map2DPanel.cursorPushMove();
            map2DPanel.setRubberband(rubberbandtransparent, this);
            // Anchored at (0, 0), so only the rubberband's end point, the release position, is
            // used.
            rubberbandtransparent.anchor(new Point(0, 0));
        }

        public void rubberbandEnded(Rubberband rubberband) {
            Point p = rubberband.getEnd();
            // The cursor and rubberband are restored before finishSubtract, so dialogs shown
            // during picking do not leave the panel in picking mode.
            map2DPanel.cursorPopAll();
            map2DPanel.setRubberband(null, null);
            finishSubtract(p.x, p.y, rubberband.getMouseEventRelease());
        }

    }

}
