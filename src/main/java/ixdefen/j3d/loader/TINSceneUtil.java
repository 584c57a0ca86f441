/*
 * Builds a TINScene from triangle points and registers its compiled scene group with a TrunkScene;
 * also converts TINScene.DIFFUSE_NORMAL to an AWT Color.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.geometry.TriPoint;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Vector3d;

/**
 * TINScene関係の独自関数群
 *
 */
public class TINSceneUtil {

    public static Color getColorDiffuseNormal() {
        // Uses the x, y and z components of DIFFUSE_NORMAL as red, green and blue.
        return new Color(TINScene.DIFFUSE_NORMAL.x, TINScene.DIFFUSE_NORMAL.y, TINScene.DIFFUSE_NORMAL.z);
    }

    public static TINScene addTinScene(TriPoint[] tri, Color color, float f, TrunkScene trunkscene) {
        TriPointTile tpt = TriPointTile.createTriPointTile(tri);
        return addTinScene(tpt, color, f, trunkscene);
    }

    public static TINScene addTinScene(TriPointTile tpt, Color color, float f, TrunkScene trunkscene) {
        TINScene tinscene = new TINScene(color, f, true);
        tinscene.setElevOffset(0.00D);
        // The trunk scene's offset vector serves as the origin for every addTriPoint call.
        Vector3d org = trunkscene.getOffsetVector();
        // タイルごとに三角形を登録
        for (int i = 0; i < 36; i++) {
        	// Reads tile indexes 0 through 35 and skips any list that is null or empty.
        	ArrayList list = tpt.getTriPointList(i);
            if (list != null && list.size() != 0) {
                tinscene.addTriPoint(list, i, 0, org);
            }
        }
        tinscene.setVisible(true);
        tinscene.getSceneGroup().compile();
        // The group is compiled first, while still unattached. An f of exactly zero goes to
        // addTinGroup, and any other value goes to addTinGroupTransparent.
        if (f == 0.00F) {
            trunkscene.addTinGroup(tinscene.getSceneGroup());
        } else {
            trunkscene.addTinGroupTransparent(tinscene.getSceneGroup());
        }
        return tinscene;
    }
}
