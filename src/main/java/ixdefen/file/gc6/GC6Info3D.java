/*
 * Holds the settings for showing GC6 data in 3D: the frame, scene and reporter fixed at
 * construction, plus a reference point, level-of-detail object, TIN colour, texture and mode
 * values and an elevation offset, each changed directly or through setters.
 */
package ixdefen.file.gc6;

import java.awt.Color;

import javax.swing.JFrame;

import ixdefen.file.lem.LEMLOD0Texture;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class GC6Info3D {

    public static int REASON_CHANGE_MISC = 0;
    public static int REASON_CHANGE_REFERENCE_POINT = 1;
    public int reasonReason = REASON_CHANGE_MISC;

    final JFrame jFrame;
    final TrunkScene trunkScene;
    final Reportable reportable;

    /**
     * Public, so direct assignment skips the copy that setPoint3dRefer makes; through the setter,
     * later changes to the caller's point leave this one untouched.
     */
    public Point3d point3dRefer;

    GC6LevelOfDetail gc6LevelOfDetail;

    /**
     * Defaults to a light grey with 0.8 on each channel.
     */
    private Color colorTin = new Color(0.8f, 0.8f, 0.8f);

    public boolean textureMapping = true;

    /**
     * Stays null until setLemLOD0Texture is called.
     */
    LEMLOD0Texture lemLod0Texture = null;

    public int polygonMode = 2;
    public int shadeModel = 2;

    public double elevOffset = 0.0;

    /**
     * 現在の{@link #point3dRefer}から建設省図郭への近さ
     * <p>
     * 最も近いものが0
     */
    int orderFromReferencePoint;

    public GC6Info3D(TrunkScene trunkScene, JFrame jFrame, Reportable reportable) {
        this.trunkScene = trunkScene;
        this.jFrame = jFrame;
        this.reportable = reportable;
    }

    /**
     * @param point3dRefer セットする point3dRefer
     */
    public void setPoint3dRefer(Point3d point3dRefer) { this.point3dRefer = (Point3d) point3dRefer.clone(); }

    /**
     * @param gc6LevelOfDetail セットする gc6LevelOfDetail
     */
    public void setGc6LevelOfDetail(GC6LevelOfDetail gc6LevelOfDetail) { this.gc6LevelOfDetail = gc6LevelOfDetail; }

    /**
     * @param colorTin セットする colorTin
     */
    public void setColorTin(Color colorTin) { this.colorTin = colorTin; }

    /**
     * @return colorTin
     */
    public Color getColorTin() { return colorTin; }

    /**
     * @param lemLod0Texture セットする lemLod0Texture
     */
    public void setLemLOD0Texture(LEMLOD0Texture lemLod0Texture) { this.lemLod0Texture = lemLod0Texture; }
}
