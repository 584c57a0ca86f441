/*
 * Builds one drawable unit: a Shape3D with its own Appearance, wrapped by a ProxyGroup under a
 * Switch under a detachable BranchGroup. The owner hides the unit through showSwitch and attaches
 * it through branchGroup. A set is either a line set with LineAttributes or a point set with
 * PointAttributes. The other attribute stays null, so the setters and NIFScene's point-size calls
 * test for null. Color, line width and pattern can be changed after construction.
 */
package ixdefen.j3d.loader;

import ixdefen.j3d.node.ProxyGroup;
import ixdefen.util.Chk;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.vecmath.Color3f;

public class NodeSet {
    private static final float POINT_SIZE = 2.0f;
    private static final int LINE_PATTERN_MASK = 0xfcfc;
    
    /** パターン： 破線部分をユーザー定義とさせる */ 
    static final int PATTERN_USER_DIVIDE = -1;
    
    /** 線属性 */
    LineAttributes lineAttributes;
    
    /** 点属性 */
    PointAttributes pointAttributes;
    
    /** 色属性 */
    ColoringAttributes coloringAttributes;

    Switch showSwitch;
    Shape3D shape3D;
    ProxyGroup proxyGroup;
    BranchGroup branchGroup;

    /**
     * @param solid false ならば破線で描画する
     */
    public NodeSet(Color3f color, boolean line,
		   boolean solid, boolean pickable)
    {
	// solid matters only for line sets: false switches to a user-defined dashed pattern mask.
	if (line) {
	    lineAttributes = new LineAttributes();
	    if (!solid) {
		lineAttributes.setLinePattern(LineAttributes.PATTERN_USER_DEFINED);
		lineAttributes.setPatternMask(LINE_PATTERN_MASK);
	    }
	    lineAttributes.setCapability(0);
	    lineAttributes.setCapability(1);
	    lineAttributes.setCapability(2);
	    lineAttributes.setCapability(3);
	} else {
	    pointAttributes = new PointAttributes();
            pointAttributes.setCapability(0);
            pointAttributes.setCapability(1);
	    pointAttributes.setPointSize(POINT_SIZE);
	}

	shape3D = new Shape3D();
	shape3D.setCapability(13);
	shape3D.setCapability(1);
	shape3D.setCapability(3);
	shape3D.setCapability(5);
	shape3D.setCapability(12);
	shape3D.setPickable(pickable);

        coloringAttributes = new ColoringAttributes();
	coloringAttributes.setCapability(0);
	coloringAttributes.setCapability(1);
        coloringAttributes.setColor(color);

        Appearance appearance = new Appearance();
        appearance.setColoringAttributes(coloringAttributes);
	if (line) {
	    appearance.setLineAttributes(lineAttributes);
	} else {
	    appearance.setPointAttributes(pointAttributes);
	}
        appearance.setMaterial(new Material());

        shape3D.setAppearance(appearance);

	// shape3D reaches the graph only through this ProxyGroup; it is never added as a child
	// directly here.
	proxyGroup = new ProxyGroup(shape3D);

	showSwitch = new Switch();
        showSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        showSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
        showSwitch.setCapability(5);
        showSwitch.setCapability(14);
        showSwitch.setCapability(12);
        showSwitch.setCapability(13);
        showSwitch.setPickable(true);
	showSwitch.addChild(proxyGroup);
        // Sets start visible; NIFScene.showNode writes this switch and getShowLayer reads it.
        showSwitch.setWhichChild(Switch.CHILD_ALL);

	branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.setCapability(14);
        branchGroup.setCapability(13);
        branchGroup.setCapability(12);
        branchGroup.addChild(showSwitch);
    }

    /**
     * ラインの幅を変更する
     */
    void setLineWidth(float size) {
        // Point sets have no LineAttributes, so for them this does nothing.
        if (lineAttributes != null) {
            lineAttributes.setLineWidth(size);
        }
    }

    /**
     * ラインのパターンを変更する
     * @param flag 0:PATTERN_SOLID 1:PATTERN_DASH 2:PATTERN_DOT 3:PATTERN_DASH_DOT, -1:破線部分ユーザー定義
     */
    void setLinePattern(int flag) {
        if (lineAttributes != null) {
	    // -1 must stay distinct from the LineAttributes pattern constants, since duplicate case
	    // labels would not compile. PATTERN_USER_DEFINED is only reported through Chk.wrt, and any
	    // unlisted value is ignored; both leave the current pattern as it is.
	    switch(flag) {
		case PATTERN_USER_DIVIDE:
		    lineAttributes.setLinePattern(LineAttributes.PATTERN_USER_DEFINED);
		    Integer mask = Integer.valueOf("1111001001001111", 2);
		    lineAttributes.setPatternMask(mask.intValue());
		    break;
                case LineAttributes.PATTERN_SOLID:
                case LineAttributes.PATTERN_DASH:
                case LineAttributes.PATTERN_DOT:
                case LineAttributes.PATTERN_DASH_DOT:
                    lineAttributes.setLinePattern(flag);
                    break;
                case LineAttributes.PATTERN_USER_DEFINED:
                    Chk.wrt("NodeSet::setLinePattern PATTERN_USER_DEFINED");
                    break;
                default:
                    break;
	    }
        }
    }

    /**
     * 色を変更する
     */
    void setColor3f(Color3f color) {
        // coloringAttributes is built in the constructor for both kinds of set, so no null check
        // is needed.
        coloringAttributes.setColor(color);
    }
}
