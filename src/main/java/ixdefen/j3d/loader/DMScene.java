/*
 * Builds and manages a Java 3D scene graph that draws map data in three layers (1D, 2D and 3D),
 * plus text annotations and two boundary outlines. The constructor lays out a fixed tree of
 * switches and branch groups once. The add methods then find or create a DMSet for each key of
 * class code, dimension, kind and data flag, hang its branch group under the matching layer, and
 * return a proxy that holds the coordinates. showNode changes visibility by flipping switches:
 * either fixed ones, or those of all matching sets in nodeList. After tearDown most fields are
 * null, so only the isShow getters and a few null-checked methods stay usable.
 */
package ixdefen.j3d.loader;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMColorTableUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.ProxyGroup;
import ixdefen.j3d.node.SymbolProxy;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.java3d.utils.geometry.Text2D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * @see ixdefen.geometry.PolylineProcessable
 */
public class DMScene extends SceneBase implements PolylineProcessable {
private static final float POINT_SIZE = 2;
private static final double MAP_TEXT_HEIGHT = 1.0;
private static final String FONT_NAME = "dialog.plain";

private static final int LINE_PATTERN_MASK = 0xFCFC;

/**
 * The color constants are never handed out directly; addBoundaryBox clones them for the data box
 * and the sheet box.
 */
private static final Color3f COLOR3F_BOUNDARY_DATA = new Color3f( 0.5f, 0.5f, 0.5f );
private static final Color3f COLOR3F_BOUNDARY_SHEET = new Color3f( 0.5f, 0.5f, 0.2f );

/**
 * Fixed at construction; createText multiplies it into the text scale.
 */
private int mapLevel;
private Shape3D shape3dDataBox, shape3dSheetBox;
private Switch switchWhole;
private Switch switchPointText;
private Switch switchAnnotation2D;
private BranchGroup branchGroupAnnotation2D;
private Switch switchAnnotation1D;
private BranchGroup branchGroupAnnotation1D;
private Switch switchDataBox, switchSheetBox;
/**
 * Copy of the last 3D rectangle passed to addBoundaryBox, in unshifted coordinates; null before
 * that call and after tearDown.
 */
private Rect3d boundaryBox;
/**
 * Single child of switchWhole that holds all layers; attachMidGroup detaches it and adds it back.
 */
private BranchGroup midGroup;
/**
 * Parent of the 2D layer, the sheet box and the 2D annotations. Its transform, written by
 * setElevation2D, lifts everything built at z = -999 to the chosen elevation.
 */
private TransformGroup translate2d;
/**
 * These values select parts in showNode and serve as set kinds in searchDmSet. They run from 1 to
 * 21 without gaps, so TYPE_COUNT can size the proxyGroup array.
 */
public static final int TYPE_WHOLE = 1;
public static final int TYPE_DATA_BOX = 2;
public static final int TYPE_SHEET_BOX = 3;
public static final int TYPE_3D_POINT = 4;
public static final int TYPE_2D_POINT = 5;
public static final int TYPE_1D_POINT = 6;
public static final int TYPE_3D_SYMBOL = 7;
public static final int TYPE_2D_SYMBOL = 8;
public static final int TYPE_1D_SYMBOL = 9;
public static final int TYPE_BR_LINE = 10;
public static final int TYPE_RO_LINE = 11;
public static final int TYPE_RI_LINE = 12;
public static final int TYPE_HI_LINE = 13;
public static final int TYPE_LO_LINE = 14;
public static final int TYPE_3D_LINE = 15;
public static final int TYPE_2D_LINE = 16;
public static final int TYPE_1D_LINE = 17;
public static final int TYPE_2D_ANNOTATION = 18;
public static final int TYPE_1D_ANNOTATION = 19;
public static final int TYPE_POINT_TEXT = 20;
public static final int TYPE_ERROR = 21;
public static final int TYPE_COUNT = 22;	// = TYPE_ERROR + 1
/**
 * Indexed by the TYPE_ values; updateDraw and tearDown skip null slots.
 */
private ProxyGroup[] proxyGroup = new ProxyGroup[TYPE_COUNT];
/**
 * Layer roots. searchDmSet adds each new set's branch group under the root matching its dimension
 * of 1, 2 or 3.
 */
private BranchGroup branch1d;
private BranchGroup branch2d;
private BranchGroup branch3d;

/**
 * Holds every DMSet created by searchDmSet, in creation order. Lookups scan it linearly and create
 * only on a miss, so each key appears once.
 */
private ArrayList nodeList = new ArrayList( 1000 );

/**
 * Drops the references to the graph and tears down each proxy group first. Afterwards the add,
 * update and showNode methods would hit null fields, while the isShow getters report true.
 */
public void tearDown() {
	this.shape3dDataBox = null;
	this.shape3dSheetBox = null;
	this.switchWhole = null;
	this.switchPointText = null;
	this.switchAnnotation2D = null;
	this.branchGroupAnnotation2D = null;
	this.switchDataBox = null;
	this.switchSheetBox = null;
	this.boundaryBox = null;
	this.midGroup = null;
	this.translate2d = null;
	if( this.proxyGroup != null ) {
		for( int index = 0; index < this.proxyGroup.length; index++ ) {
			if( this.proxyGroup[ index ] != null ) {
				this.proxyGroup[ index ].tearDown();
				this.proxyGroup[ index ] = null;
			}	// if
		}	// for
		this.proxyGroup = null;
	}	// if
	this.branch1d = null;
	this.branch2d = null;
	this.branch3d = null;
	if( this.nodeList != null ) {
		this.nodeList.clear();
		this.nodeList = null;
	}	// if
}	// tearDown
@Override
protected void finalize() {
	Chk.wrt( "DMScene::finalize invoked" );
}	// finalize
// getter
public boolean isShowSheetBox() {
	// A null switch, as after tearDown, counts as shown. Both 0 from createBaseGraph and CHILD_ALL
	// from showNode count as visible; only CHILD_NONE (-1) counts as hidden.
	if( this.switchSheetBox == null ) {
		return true;
	}	// if
	return ( this.switchSheetBox.getWhichChild() != -1 );
}	// isShowSheetBox
public boolean isShowDataBox() {
	if( this.switchDataBox == null ) {
		return true;
	}
	return ( this.switchDataBox.getWhichChild() != -1 );
}	// isShowDataBox
/**
 * The graph must exist before setElevation2D, which writes translate2d's transform; translateZ is
 * the elevation the 2D layer is moved to.
 */
@SuppressWarnings("unchecked")
public DMScene( int mapLevel, double translateZ ) {
	this.mapLevel = mapLevel;
	this.createBaseGraph();
	this.setElevation2D( translateZ );
}	// DMScene
/**
 * Builds the fixed tree: root BranchGroup, then switchWhole, then midGroup. Under midGroup sit the
 * point-text switch, the 2D transform (2D annotations, sheet box, branch2d), the data box switch,
 * branch1d (which holds the 1D annotations) and branch3d. Capabilities are set here because Java
 * 3D allows changing a live node's children, switch value or transform only if that capability was
 * set before the node went live.
 */
protected void createBaseGraph() {
	this.switchPointText = new Switch();
	this.switchPointText.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchPointText.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchPointText.setPickable( false );
	// Point text starts hidden until showNode(TYPE_POINT_TEXT) turns it on.
	this.switchPointText.setWhichChild( Switch.CHILD_NONE );
	this.branchGroupAnnotation2D = new BranchGroup();
	this.branchGroupAnnotation2D.setCapability( BranchGroup.ALLOW_DETACH );
	this.branchGroupAnnotation2D.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	this.branchGroupAnnotation2D.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.branchGroupAnnotation2D.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
	this.switchAnnotation2D = new Switch();
	this.switchAnnotation2D.setCapability( Group.ALLOW_CHILDREN_EXTEND );
	this.switchAnnotation2D.setCapability( Group.ALLOW_CHILDREN_READ );
	this.switchAnnotation2D.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchAnnotation2D.setCapability( Group.ALLOW_CHILDREN_WRITE );
	this.switchAnnotation2D.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchAnnotation2D.setPickable( false );
	// Annotations start visible; the branch group below receives one child group per addAnnotation
	// call.
	this.switchAnnotation2D.setWhichChild( Switch.CHILD_ALL );
	this.switchAnnotation2D.addChild( this.branchGroupAnnotation2D );
	this.branchGroupAnnotation1D = new BranchGroup();
	this.branchGroupAnnotation1D.setCapability( BranchGroup.ALLOW_DETACH );
	this.branchGroupAnnotation1D.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	this.branchGroupAnnotation1D.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.branchGroupAnnotation1D.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
	this.switchAnnotation1D = new Switch();
	this.switchAnnotation1D.setCapability( Group.ALLOW_CHILDREN_EXTEND );
	this.switchAnnotation1D.setCapability( Group.ALLOW_CHILDREN_READ );
	this.switchAnnotation1D.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchAnnotation1D.setCapability( Group.ALLOW_CHILDREN_WRITE );
	this.switchAnnotation1D.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchAnnotation1D.setPickable( false );
	this.switchAnnotation1D.setWhichChild( Switch.CHILD_ALL );
	this.switchAnnotation1D.addChild( this.branchGroupAnnotation1D );
	this.shape3dDataBox = new Shape3D();
	this.switchDataBox = new Switch();
	this.switchDataBox.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchDataBox.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchDataBox.setPickable( false );
	this.switchDataBox.addChild( this.shape3dDataBox );
	// Both boxes start shown as child 0, but their shapes stay empty until addBoundaryBox adds
	// geometry.
	this.switchDataBox.setWhichChild( 0 );
	this.shape3dSheetBox = new Shape3D();
	this.switchSheetBox = new Switch();
	this.switchSheetBox.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchSheetBox.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchSheetBox.setPickable( false );
	this.switchSheetBox.addChild( this.shape3dSheetBox );
	this.switchSheetBox.setWhichChild( 0 );
	this.branch1d = new BranchGroup();
	this.branch1d.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.branch1d.setCapability( BranchGroup.ALLOW_DETACH );
	this.branch1d.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	this.branch1d.addChild( this.switchAnnotation1D );
	this.branch2d = new BranchGroup();
	this.branch2d.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.branch2d.setCapability( BranchGroup.ALLOW_DETACH );
	this.branch2d.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	this.branch3d = new BranchGroup();
	this.branch3d.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.branch3d.setCapability( BranchGroup.ALLOW_DETACH );
	this.branch3d.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	// draw2d (elevation2d)
	this.translate2d = new TransformGroup();
	this.translate2d.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
	this.translate2d.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
	this.translate2d.setCapability( 1 );
	this.translate2d.setCapability( 5 );
	this.translate2d.setCapability( 6 );
	// Only this 2D subtree starts pickable; the boxes, the annotation switches and the point text
	// are set unpickable.
	this.translate2d.setPickable( true );
	this.translate2d.addChild( this.switchAnnotation2D );
	this.translate2d.addChild( this.switchSheetBox );
	this.translate2d.addChild( this.branch2d );
	this.midGroup = new BranchGroup();
	this.midGroup.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	this.midGroup.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	this.midGroup.setCapability( BranchGroup.ALLOW_DETACH );
	this.midGroup.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
	this.midGroup.addChild( this.switchPointText );
	this.midGroup.addChild( this.translate2d );	// 2d
	this.midGroup.addChild( this.switchDataBox );
	this.midGroup.addChild( this.branch1d );	// 1d
	this.midGroup.addChild( this.branch3d );	// 3d
	this.switchWhole = new Switch();
	this.switchWhole.setCapability( Group.ALLOW_CHILDREN_EXTEND );
	this.switchWhole.setCapability( Group.ALLOW_CHILDREN_WRITE );
	this.switchWhole.setCapability( Switch.ALLOW_SWITCH_READ );
	this.switchWhole.setCapability( Group.ALLOW_CHILDREN_READ );
	this.switchWhole.setCapability( Switch.ALLOW_SWITCH_WRITE );
	this.switchWhole.addChild( this.midGroup );
	this.switchWhole.setWhichChild( 0 );
	BranchGroup branchGroup = new BranchGroup();
	branchGroup.setCapability( BranchGroup.ALLOW_DETACH );
	branchGroup.addChild( this.switchWhole );
	// Registering the root with SceneBase makes it the scene group this loader scene returns.
	super.setSceneGroup( branchGroup );
}	// createBaseGraph
/**
 * Builds one text node per annotation, each under its own Switch stored on the annotation so it
 * can be toggled alone. The text nodes are collected in a new branch group, which is attached to
 * the 1D or 2D annotation branch. Here dimension is TYPE_1D_ANNOTATION or TYPE_2D_ANNOTATION, not
 * 1 or 2, and an empty list returns at once.
 */
public synchronized void addAnnotation( ArrayList annotationList, int dimension, DMColorTable dmColorTable, Vector3d offset ) {
	int size2 = annotationList.size();
	if( size2 <= 0 ) {
		return;
	}
	BranchGroup branchGroup = new BranchGroup();
	branchGroup.setCapability( BranchGroup.ALLOW_DETACH );
	branchGroup.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
	branchGroup.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
	branchGroup.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
	for( int index2 = 0; index2 < size2; index2++ ) {
		DMAnnotation annotation = (DMAnnotation)annotationList.get( index2 );
		// An annotation that already has a show switch was added by an earlier call and is
		// skipped, so repeated calls do not duplicate its text.
		if( annotation.hasShowSwitch() ) {
			Chk.wrt( "DMScene::addAnnotation already show switch" );
			continue;
		}	// if
		int classCode = annotation.getClassCode();
		Color3f color3f;
		// Color comes from the given table, falling back to DMColorTableUtil. The false flag is
		// the one searchDmSet sets only for dimension 3.
		if( dmColorTable != null ) {
			color3f = dmColorTable.getColor3f( classCode, false );
		} else {
			color3f = DMColorTableUtil.getColor3f( classCode, false );
		}
		// The annotation's text height is divided by 10 here, then createText scales it further by
		// the map level.
		TransformGroup transformGroup = createText( annotation.getAnnotation(), annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ(), annotation.getDirectionRadian(),
				annotation.getTextHeight() / 10.0, color3f, offset );
		Switch textSwitch = new Switch();
		textSwitch.setCapability( Switch.ALLOW_SWITCH_WRITE );
		textSwitch.setCapability( Switch.ALLOW_SWITCH_READ );
		textSwitch.setCapability( Group.ALLOW_CHILDREN_READ );
		textSwitch.setWhichChild( Switch.CHILD_ALL );
		textSwitch.addChild( transformGroup );
		annotation.setShowSwitch( textSwitch );
		branchGroup.addChild( textSwitch );
		switch( dimension ) {
		// A 2D annotation also gets its region outline as a line proxy in the dimension-2,
		// TYPE_LO_LINE set with data flag true. showNode(TYPE_2D_ANNOTATION) toggles that set
		// together with the text.
		case TYPE_2D_ANNOTATION:
			Polyline3d polyline3d = annotation.getRegionPolyline();
			DMSet dmSet = this.searchDmSet( annotation.getClassCode(), 2, TYPE_LO_LINE, true, dmColorTable, true, true );
			LinesProxy linesProxy = new LinesProxy( dmSet.proxyGroup, true );
			double coordZ = annotation.getUpShift();	// lift the region line above the data lines
			linesProxy.setCoordinate( polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), coordZ );
			annotation.setLinesProxyRegion( linesProxy );
			// The annotation keeps a reference to this scene as well as to its region proxy.
			annotation.setDmScene( this );
			break;
		}	// ending switch
	}	// for
	// The annotation branch is detached before compile because Java 3D allows compile only on a
	// branch that is not live; it is then re-added to its switch. An unknown dimension is logged
	// and the new group is left unattached.
	switch( dimension ) {
	case TYPE_1D_ANNOTATION:
		this.branchGroupAnnotation1D.detach();
		this.branchGroupAnnotation1D.addChild( branchGroup );
		this.branchGroupAnnotation1D.compile();
		this.switchAnnotation1D.addChild( this.branchGroupAnnotation1D );
		break;
	case TYPE_2D_ANNOTATION:
		this.branchGroupAnnotation2D.detach();
		this.branchGroupAnnotation2D.addChild( branchGroup );
		this.branchGroupAnnotation2D.compile();
		this.switchAnnotation2D.addChild( this.branchGroupAnnotation2D );
		break;
	default:
		ErrorLog.println( "DMScene::addAnnotation type=" + dimension );
		break;
	}	// ending switch
	return;
}	// addAnnotation
/**
 * Fills the data box with a wireframe of rect3d and the sheet box with rect2d at the 2D base
 * height, both shifted by minus offset. Either rectangle being null is logged and returns before
 * any change. Each call appends geometry to the two shapes rather than replacing it.
 */
public synchronized void addBoundaryBox( Rect3d rect3d, Rect2d rect2d, Vector3d offset ) {
	if( rect3d == null ) {
		ErrorLog.println( "DMScene::addBoundaryBox null rect3d" );
		return;
	}
	if( rect2d == null ) {
		ErrorLog.println( "DMScene::addBoundaryBox null rect2d" );
		return;
	}
	Color3f color3fData, color3fSheet;
	color3fData = (Color3f)COLOR3F_BOUNDARY_DATA.clone();
	color3fSheet = (Color3f)COLOR3F_BOUNDARY_SHEET.clone();
	ColoringAttributes coloringAttributesData, coloringAttributesSheet;
	coloringAttributesData = new ColoringAttributes();
	coloringAttributesSheet = new ColoringAttributes();
	coloringAttributesData.setColor( color3fData );
	coloringAttributesSheet.setColor( color3fSheet );
	Appearance appearanceData, appearanceSheet;
	appearanceData= new Appearance();
	appearanceSheet = new Appearance();
	appearanceData.setColoringAttributes( coloringAttributesData );
	appearanceSheet.setColoringAttributes( coloringAttributesSheet );
	LineAttributes lineAttributesData, lineAttributesSheet;
	lineAttributesData = new LineAttributes();
	lineAttributesSheet = new LineAttributes();
	appearanceData.setLineAttributes( lineAttributesData );
	appearanceSheet.setLineAttributes( lineAttributesSheet );
	this.shape3dDataBox.setAppearance( appearanceData );
	this.shape3dSheetBox.setAppearance( appearanceSheet );
	// The stored box keeps unshifted coordinates; only the vertex arrays below get the offset.
	this.boundaryBox = new Rect3d();
	this.boundaryBox.copy( rect3d );
	// 18 vertices: two closed 5-point loops (bottom at minZ, top at maxZ) and four 2-point
	// vertical edges. Each vertex takes x, y and z, hence 3 * 18 = 54 doubles.
	int size = 5 * 2 + 2 * 4;
	double[] pointBox3d = new double[ 3 * size ];
	double[] pointBox2d = new double[ 3 * 5 ];
	int index = 0;
	// Bottom loop at minZ: (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), then back to
	// (minX,minY).
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.minZ;
	// The top loop repeats the same corners at maxZ.
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	// Vertical edges, one pair per corner from minZ to maxZ, in the order (minX,minY),
	// (maxX,minY), (maxX,maxY), (minX,maxY).
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.minY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.maxX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.minZ;
	pointBox3d[ index++ ] = rect3d.minX;
	pointBox3d[ index++ ] = rect3d.maxY;
	pointBox3d[ index++ ] = rect3d.maxZ;
	// sheet
	index = 0;
	// A closed 5-point rectangle; every point shares the 2D base z, so translate2d moves it with
	// the rest of the 2D layer.
	pointBox2d[ index++ ] = rect2d.minX;
	pointBox2d[ index++ ] = rect2d.minY;
	pointBox2d[ index++ ] = -999;	// base elevation of the 2D layer, shifted by setElevation2D
	pointBox2d[ index++ ] = rect2d.maxX;
	pointBox2d[ index++ ] = rect2d.minY;
	pointBox2d[ index++ ] = -999;
	pointBox2d[ index++ ] = rect2d.maxX;
	pointBox2d[ index++ ] = rect2d.maxY;
	pointBox2d[ index++ ] = -999;
	pointBox2d[ index++ ] = rect2d.minX;
	pointBox2d[ index++ ] = rect2d.maxY;
	pointBox2d[ index++ ] = -999;
	pointBox2d[ index++ ] = rect2d.minX;
	pointBox2d[ index++ ] = rect2d.minY;
	pointBox2d[ index++ ] = -999;
	// offset
	index = 0;
	// Each pass subtracts the offset from one x, y, z triple; index, index2 and index3 advance
	// together by 3. Worked example: with offset.z = 10 the sheet z becomes -1009, and after
	// setElevation2D(50) it is drawn at -1009 + 1049 = 40, which is the elevation minus offset.z.
	int index2 = 1;
	int index3 = 2;
	while( index < pointBox3d.length ) {
		pointBox3d[ index ] -= offset.x;
		pointBox3d[ index2 ] -= offset.y;
		pointBox3d[ index3 ] -= offset.z;
		index += 3;
		index2 += 3;
		index3 += 3;
	}	// while
	index = 0;
	index2 = 1;
	index3 = 2;
	while( index < pointBox2d.length ) {
		pointBox2d[ index ] -= offset.x;
		pointBox2d[ index2 ] -= offset.y;
		pointBox2d[ index3 ] -= offset.z;
		index += 3;
		index2 += 3;
		index3 += 3;
	}	// while
	// The strip lengths 5, 5, 2, 2, 2, 2 add up to the 18 vertices and must follow the vertex
	// order above, or loops and edges would be joined wrongly.
	int[] stripVertexCounts = new int[ 2 * 3 ];
	stripVertexCounts[ 0 ] = 5;
	stripVertexCounts[ 1 ] = 5;
	stripVertexCounts[ 2 ] = 2;
	stripVertexCounts[ 3 ] = 2;
	stripVertexCounts[ 4 ] = 2;
	stripVertexCounts[ 5 ] = 2;
	LineStripArray  lineStripArray =  new LineStripArray( 5 * 2 + 2 * 4, GeometryArray.COORDINATES, stripVertexCounts );
	lineStripArray.setCoordinates( 0, pointBox3d );
	this.shape3dDataBox.addGeometry( lineStripArray );
	int[] stripVertexCounts2 = new int[ 1 ];
	stripVertexCounts2[ 0 ] = 5;
	// The sheet outline is one strip of its 5 points.
	LineStripArray lineStripArray2 = new LineStripArray( 5, GeometryArray.COORDINATES, stripVertexCounts2 );
	lineStripArray2.setCoordinates( 0, pointBox2d );
	this.shape3dSheetBox.addGeometry( lineStripArray2 );
	return;
}	// addBoundaryBox
@Override
public void addPolyline( Polyline3d polyline3d, Object objectData ) {
	Chk.wrt( "DMScene::addPolyline not yet offset" );
	return;
}	// addPolyline
/**
 * Stores a polyline as a line-based proxy in the TYPE_RO_LINE set for its class, dimension and
 * data flag, creating a shown set if none exists. A null x array returns null, and a count below 1
 * is logged and returns null. The y and z arrays must be at least vertexCount long.
 */
public synchronized LinesProxy addPolyline( int vertexCount, double[] x, double[] y, double[] z, double coordZ, int classCode, int dimension, boolean dataBased, DMColorTable dmColorTable, Vector3d offset ) {
	if( x == null ) {
		return null;
	}
	if( vertexCount < 1  ) {
		ErrorLog.println( "DMScene::addPolyline count=" + vertexCount );
		return null;
	}
	// A line strip needs at least two vertices, so a single point becomes a segment whose second z
	// is lower by a tenth of the elevation tolerance. For example, a tolerance of 0.1 gives z[0] -
	// 0.01.
	if( vertexCount == 1 ) {
		// a single point becomes a short vertical segment
		double[] tempX = new double[ 2 ];
		double[] tempY = new double[ 2 ];
		double[] tempZ = new double[ 2 ];
		tempX[ 0 ] = tempX[ 1 ] = x[ 0 ];
		tempY[ 0 ] = tempY[ 1 ] = y[ 0 ];
		tempZ[ 0 ] = z[ 0 ];
		tempZ[ 1 ] = z[ 0 ] - Geom3d.getElevTolerance099() / 10.0;
		x = tempX;
		y = tempY;
		z = tempZ;
		vertexCount = 2;
	}	// if
	DMSet dmSet;
	dmSet = this.searchDmSet( classCode, dimension, TYPE_RO_LINE, dataBased, dmColorTable, true, true );
	LinesProxy linesProxy = new LinesProxy( dmSet.proxyGroup, true );
	linesProxy.setCoordinate( vertexCount, x, y, z, coordZ );
	return linesProxy;
}	//addPolyline
public Rect3d getBoundaryBox() {
	return this.boundaryBox;
}	// getBoundaryBox
public boolean isShowWhole() {
	// A null switch, as after tearDown, counts as shown; only CHILD_NONE counts as hidden.
	if( this.switchWhole == null ) {
		return true;
	}	// if
	return ( this.switchWhole.getWhichChild() != Switch.CHILD_NONE );
}	// isShowWhole
/**
 * Turns one part of the scene on or off. Fixed parts (the whole scene, the boxes, point text and
 * 1D annotations) flip their own switch. Data parts flip the show switch of every set whose
 * dimension and kind match: points are TYPE_RI_LINE sets, symbols TYPE_HI_LINE and lines
 * TYPE_RO_LINE. Other values are logged and change nothing.
 */
public void showNode( int whichNode, boolean show ) {
	int which = ( show ? Switch.CHILD_ALL : Switch.CHILD_NONE );
	int count = this.nodeList.size();
	DMSet dmSet;
	switch( whichNode ) {
	case TYPE_WHOLE:
		if( this.switchWhole != null ) {
			if( show ) {
				this.switchWhole.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchWhole.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		break;
	// Besides the text switch, the 2D region outlines added by addAnnotation (dimension 2,
	// TYPE_LO_LINE) follow the same flag.
	case TYPE_2D_ANNOTATION:
		if( this.switchAnnotation2D != null ) {
			if( show ) {
				this.switchAnnotation2D.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchAnnotation2D.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 2 && dmSet.kind == TYPE_LO_LINE ) {
				dmSet.showSwitch.setWhichChild( which );	// CHILD_NONE/CHILD_ALL
			}	// if
		}	// for
		break;
	case TYPE_DATA_BOX:
		if( this.switchDataBox != null ) {
			if( show ) {
				this.switchDataBox.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchDataBox.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		break;
	case TYPE_SHEET_BOX:
		if( this.switchSheetBox != null ) {
			if( show ) {
				this.switchSheetBox.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchSheetBox.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		break;
	case TYPE_POINT_TEXT:
		if( this.switchPointText != null ) {
			if( show ) {
				this.switchPointText.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchPointText.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		break;
	case TYPE_3D_POINT:
		// Only sets that exist now are changed; a set created later by searchDmSet starts from its
		// own show argument.
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 3 && dmSet.kind == TYPE_RI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_2D_POINT:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 2 && dmSet.kind == TYPE_RI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_1D_POINT:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 1 && dmSet.kind == TYPE_RI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_3D_SYMBOL:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 3 && dmSet.kind == TYPE_HI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_3D_LINE:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 3 && dmSet.kind == TYPE_RO_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}
		}	// for
		break;
	case TYPE_1D_SYMBOL:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 1 && dmSet.kind == TYPE_HI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_2D_SYMBOL:
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 2 && dmSet.kind == TYPE_HI_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_2D_LINE:	// data-line
		for( int index = 0; index < count; index++ ) {
			dmSet = (DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 2 && dmSet.kind == TYPE_RO_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	//for
		break;
	case TYPE_1D_LINE:
		for( int index = 0; index < count; index++ ) {
			dmSet =(DMSet)this.nodeList.get( index );
			if( dmSet.dimension == 1 && dmSet.kind == TYPE_RO_LINE ) {
				dmSet.showSwitch.setWhichChild( which );
			}	// if
		}	// for
		break;
	case TYPE_1D_ANNOTATION:
		if( this.switchAnnotation1D != null ) {
			if( show ) {
				this.switchAnnotation1D.setWhichChild( Switch.CHILD_ALL );
			} else {
				this.switchAnnotation1D.setWhichChild( Switch.CHILD_NONE );
			}
		}	// if
		break;
	default:
		ErrorLog.println( "DMScene::showNode no whichNode=" + whichNode );
		break;
	}	// ending switch
	return;
}	// showNode
/**
 * Places one Text2D at the offset-shifted point, turned about the z axis by directionRadian and
 * scaled by textHeight * mapLevel / 1000 * 0.8 / 0.0625. For example, textHeight 0.5 and mapLevel
 * 2500 give 1.25, times 0.8 is 1.0, and divided by 0.0625 is 16.
 */
private TransformGroup createText( String string, double coordX, double coordY, double coordZ, double directionRadian, double textHeight, Color3f color, Vector3d offset ) {
	// scale of the text relative to the map level
	double decorDouble = textHeight * this.mapLevel / 1000 * 0.8 / 0.0625;
	Vector3d vector = new Vector3d( coordX - offset.x, coordY - offset.y, coordZ - offset.z );
	Transform3D transform3D = new Transform3D();
	// A zero direction keeps the identity rotation. setScale and setTranslation then replace only
	// the scale and the translation, so any rotation set here is kept.
	if( directionRadian != 0 ) {
		transform3D.rotZ( directionRadian );
	}
	transform3D.setScale( decorDouble );
	transform3D.setTranslation( vector );
	TransformGroup transformGroup = new TransformGroup( transform3D );
	transformGroup.setCapability( Group.ALLOW_CHILDREN_READ );
	transformGroup.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
	transformGroup.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
	// The text is drawn in the given color in a 16-point plain font. The appearance and texture
	// capabilities let its look be read or replaced while the node is live.
	Text2D text = new Text2D( string, color, FONT_NAME, 16, Font.PLAIN );
	text.setCapability( Shape3D.ALLOW_APPEARANCE_READ );
	text.setCapability( Shape3D.ALLOW_APPEARANCE_WRITE );
	Appearance appearance = text.getAppearance();
	appearance.setCapability( Appearance.ALLOW_TEXTURE_READ );
	appearance.setCapability( Appearance.ALLOW_TEXTURE_WRITE );
	// Labels are excluded from picking.
	text.setPickable( false );
	transformGroup.addChild( text );
	return transformGroup;
}	// createText
private void listFontName() {
	// Prints the index and name of each font the local graphics environment reports, to standard
	// output.
	GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
	Font[] fonts = environment.getAllFonts();
	for( int index = 0, count = fonts.length; index < count; index ++ ) {
		System.out.println( "DMScene::checkFontName " + index + " (" + fonts[ index ].getName() + ")" );
	}	// for
	return;
}	// listFontName
/**
 * Empties the 1D layer but keeps its sets. Each dimension-1 set loses its proxies and geometry but
 * stays in nodeList, so later adds reuse it. All 1D annotation groups are removed as well.
 */
public void remove1dGeometry() {
	int count = this.nodeList.size();
	DMSet dmSet;
	for( int index = 0; index < count; index ++ ) {
		dmSet = (DMSet)this.nodeList.get( index );
		if( dmSet.dimension == 1 ) {
			dmSet.proxyGroup.clearProxy();
			dmSet.shape3D.removeAllGeometries();
		}	// if
	}	// for
	if( this.branchGroupAnnotation1D != null ) {
		this.branchGroupAnnotation1D.removeAllChildren();
	}
	return;
}	// remove1dGeometry
public void attachBranch1d( boolean attach ) {
	// Java 3D rejects adding a node that already has a parent, so attach and detach calls must
	// alternate.
	if( attach ) {
		this.midGroup.addChild( this.branch1d );
	} else {
		this.branch1d.detach();
	}
}	// attachBranch1d
public void attachMidGroup( boolean attach ) {
	if( attach ) {
		// Java 3D allows compile only on a branch that is not live, so midGroup must have been
		// detached with attach false before it is compiled and re-added under switchWhole.
		this.midGroup.compile();	// to show
		this.switchWhole.addChild( this.midGroup );
	} else {
		this.midGroup.detach();
	}
}	// attachMidGroup
public void setPointSize( float pointSize ) {
	// Sizes of zero or less are logged and ignored. Sets without point attributes are skipped.
	if( pointSize <= 0 ) {
		ErrorLog.println( "DMScene::setPointSize size=" + pointSize );
		return;
	}	// if
	int count = this.nodeList.size();
	DMSet dmSet = null;
	for( int index = 0; index < count; index++ ) {
		dmSet = (DMSet)this.nodeList.get( index );
		if( dmSet.pointAttributes != null ) {
			dmSet.pointAttributes.setPointSize( pointSize );
		}	// if
	}	// for
	return;
}	// setPointSize
/**
 * The owning set of a geometry is not tracked, so every set's shape is asked to remove it.
 */
public void removeGeometry( Geometry geometry ) {
	int size = this.nodeList.size();
	for( int index = 0; index < size; index++ ) {
		((DMSet)this.nodeList.get( index )).shape3D.removeGeometry( geometry );
	}	// for
}	// removeGeometry
public synchronized LinesProxy addPoint( double x, double y, double z, double coordZ, int classCode, int dimension, DMColorTable dmColorTable, Vector3d offset ) {
	DMSet dmSet;
	// Points go into TYPE_RI_LINE sets with the data flag false, as point-based proxies.
	dmSet = this.searchDmSet( classCode, dimension, TYPE_RI_LINE, false, dmColorTable, true, true );
	LinesProxy linesProxy = new LinesProxy( dmSet.proxyGroup, false );
	linesProxy.setCoordinate( x, y, z, coordZ );
	return linesProxy;
}	// addPoint
public synchronized SymbolProxy addSymbol( Polyline3d[] polyline3dArray, int classCode, int dimension, DMColorTable dmColorTable ) {
	DMSet dmSet;
	// Symbols go into TYPE_HI_LINE sets with the data flag false. Unlike points and lines, a new
	// set is created with the show argument false.
	dmSet = this.searchDmSet( classCode, dimension, TYPE_HI_LINE, false, dmColorTable, true, false );
	SymbolProxy symbolProxy = new SymbolProxy( dmSet.proxyGroup );
	symbolProxy.setCoordinate( polyline3dArray );
	return symbolProxy;
}	// addSymbol
public void updateDraw( Vector3d offset ) {
	// Passes the offset first to each non-null slot of the proxyGroup array, then to the proxy
	// group of each set in nodeList.
	for( int index = 0; index < TYPE_COUNT; index++ ) {
		if( this.proxyGroup[ index ] != null ) {
			this.proxyGroup[ index ].updateDraw( offset );
		}	// if
	}	// for
	int count = this.nodeList.size();
	for( int index = 0; index < count; index++ ) {
		((DMSet)this.nodeList.get( index )).proxyGroup.updateDraw( offset );
	}	// for
}	// updateDraw
/**
 * Finds or creates the set for the new class, dimension, kind and data flag, and returns a fresh
 * proxy in it. It returns null when the old proxy already belongs to that set's group. The old
 * proxy is only compared, so it must not be null.
 */
public LinesProxy replaceLinesProxy( LinesProxy oldLinesProxy, int classCode, int dimension, int kind, boolean dataBased, DMColorTable dmColorTable ) {
	DMSet dmSet = this.searchDmSet( classCode, dimension, kind, dataBased, dmColorTable, true, true );
	if( oldLinesProxy.getProxyGroup() == dmSet.proxyGroup ) {
		return null;	// already in the matching group
	}	// if
	boolean lineBased = false;
	// Line kinds get a line-based proxy and TYPE_RI_LINE a point-based one; any other kind is
	// logged and also gets a point-based proxy.
	switch( kind ) {
	case TYPE_RO_LINE:
	case TYPE_HI_LINE:
	case TYPE_LO_LINE:
		lineBased = true;
		break;
	case TYPE_RI_LINE:
		lineBased = false;	// point
		break;
	default:
		ErrorLog.println( "DMScene::replaceLinesProxy kind=" + kind );
		break;
	}	// ending switch
	return new LinesProxy( dmSet.proxyGroup, lineBased );
}	// replaceLinesProxy
public SymbolProxy replaceSymbolProxy( SymbolProxy oldSymbolProxy, int classCode, int dimension, DMColorTable dmColorTable ) {
	// Works like replaceLinesProxy for symbol sets, created with show false. A null old proxy
	// always gets a new proxy.
	DMSet dmSet = this.searchDmSet( classCode, dimension, TYPE_HI_LINE, false, dmColorTable, true, false );
	if( oldSymbolProxy != null && oldSymbolProxy.getProxyGroup() == dmSet.proxyGroup ) {
		return null;	// already in the matching group
	}	// if
	return new SymbolProxy( dmSet.proxyGroup );
}	// replaceSymbolProxy
public void setPickable( boolean pickable ) {
	// ピックの可否を変えられるのは2次元の層だけ（createBaseGraph で許可）
	if( this.translate2d != null ) {
		this.translate2d.setPickable( pickable );
	}
}	// setPickable
public void setElevation2D( double elevation ) {
	// the 2D layer is built at z=-999 and moved to the given elevation
	Vector3d vector = new Vector3d( 0, 0, elevation - -999 );
	Transform3D transform3D = new Transform3D();
	transform3D.setTranslation( vector );
	this.translate2d.setTransform( transform3D );
}	// setElevation2D
/**
 * Searches nodeList linearly for a set with the same class code, dimension and kind, and a hidden
 * field equal to dataBased. On a miss it returns null if create is false. Otherwise it builds a
 * set colored from the table or DMColorTableUtil, with the 3D flag set for dimension 3. The new
 * set is appended and attached to its layer.
 */
private DMSet searchDmSet( int classCode, int dimension, int kind, boolean dataBased, DMColorTable dmColorTable, boolean create, boolean show ) {
	int count = this.nodeList.size();
	DMSet dmSet = null;
	for( int index = 0; index < count; index++ ) {
		dmSet = (DMSet)this.nodeList.get( index );
		if( dmSet.classCode == classCode && dmSet.dimension == dimension && dmSet.kind == kind && dmSet.hidden == dataBased ) {
			return dmSet;
		}	// if
	}	// for
	if( ! create ) {
		return null;
	}	// if
	Color3f color3f;
	boolean is3d = ( dimension == 3 );
	if( dmColorTable != null ) {
		color3f = dmColorTable.getColor3f( classCode, is3d );
	} else {
		color3f = DMColorTableUtil.getColor3f( classCode, is3d );
	}
	// Adding to a live layer relies on the ALLOW_CHILDREN_EXTEND capability set on branch1d,
	// branch2d and branch3d in createBaseGraph.
	dmSet = new DMSet( classCode, dimension, kind, dataBased, show, color3f );
	this.nodeList.add( dmSet );
	switch( dimension ) {
	case 1:
		this.branch1d.addChild( dmSet.branchGroup );
		break;
	case 2:
		this.branch2d.addChild( dmSet.branchGroup );
		break;
	case 3:
		this.branch3d.addChild( dmSet.branchGroup );
		break;
	// A dimension outside 1 to 3 is logged, yet the set stays in nodeList and is returned without
	// being attached.
	default:
		ErrorLog.println( "DMScene::searchDmSet dimension=" + dimension );
		break;
	}	// ending switch
	return dmSet;
}	// searchDmSet
}	// DMScene
