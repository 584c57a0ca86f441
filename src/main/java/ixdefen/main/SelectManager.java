package ixdefen.main;

import java.awt.Color;
import ixdefen.file.dm.OffsetCopyDialog;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.AppOpt;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class SelectManager implements KeyEventable {

    private final static int SIZE = 1024;
    private static final int POINT_RADIUS = 2;
    
    private AppMediator appMediator;
    private CoordTable coordTable;
    private CoordTable2Table coordTable2Table;
    private AttrTable attrTable;
    
    /**
     * Parallel arrays indexed by the same slot, fixed at SIZE entries.
     */
    private Object[] selectedObject = new Object[SIZE];
    private Polyline3d[] selectedPolyline = new Polyline3d[SIZE];
    private double[]     selectedUpShift = new double[SIZE];
    /**
     * -1 means nothing is selected; clearSelectAll restores it unless no_sync is set.
     */
    private int selectedIndex = -1;
    
    private int currentIndex;
    private Point3d indexPoint = new Point3d();
    private boolean vectorMapped = false;

    private To3DElevationDialog to3DElevationDialog = null;
    private SetElevationNextDialog setElevationNextDialog = null;
    private OffsetMoveDialog offsetMoveDialog = null;
    private ExtendLengthDialog extendLengthDialog = null;
    private OffsetCopyDialog offsetCopyDialog = null;
    private EditInsertPointDialog editInsertPointDialog = null;

    private boolean isShowArrow = true;
    private double arrowLength = 1.0;
    private boolean isFillArrow = false;
    private boolean isShapePolygon;
    private Color colorOther = new Color(0.8f, 0.0f, 0.0f);
    private static String dxfEntityLayerNamePrevious = "0";

    private int consecutiveChecked = 0;
    private int consecutiveConfirm = 0;

    SelectManager(AppMediator appMediator) {
        this.appMediator = appMediator;
        // Key types 8, 61 and 63 start with arrows hidden; every other type keeps the default of
        // showing them.
        switch(AppOpt.getOptKeyType()) {
            case 8 :
            case 61 :
            case 63 :
            isShowArrow = false;
            break;
        }
    }

    void setCoordTable(CoordTable coordTable) {
        this.coordTable = coordTable;
    }
    void setCoordTable2(CoordTable2Table coordTable2Table) {
        this.coordTable2Table = coordTable2Table;
    }
    void setAttrTable(AttrTable attrTable) {
        this.attrTable = attrTable;
    }

    public void clearSelectAll(boolean no_sync) {
        Vector3d offsetVector = appMediator.getOffsetVector();
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if(trunkScene != null) {
            trunkScene.clearSelectedPolyline(offsetVector);
            trunkScene.clearSelectedPoint(offsetVector);
            trunkScene.clearAltiDiffFlag();
        }
        appMediator.getPickProcess().clearMarkPoint();
        if(coordTable != null)
            coordTable.setPolyline(0, null, null, null, -1, false, false);
        if(coordTable2Table != null)
            coordTable2Table.setPolyline(0, null, null, null, -1, false, false);
        for(int i = 0; i < SIZE; i++) {
            selectedPolyline[i] = null;
            selectedUpShift[i] = 0.0;
        }
        if(attrTable != null)
            attrTable.setAttrInfo(null);
        // With no_sync set, only polylines, up-shifts and tables are cleared; selectedObject,
        // selectedIndex and currentIndex are kept.
        if(!no_sync) {
            for(int i = 0; i < SIZE; i++)
                selectedObject[i] = null;
            selectedIndex = -1;
            currentIndex = 0;
        }
        updatePanel(null, -1);
    }

    /**
     * Keeps only the slot at currentIndex; every other slot's object and polyline are set to null.
     */
    public void clearSelectOther() {
        for(int i = 0; i < SIZE; i++) {
            if(i != currentIndex) {
                selectedObject[i] = null;
                selectedPolyline[i] = null;
            }
        }
    }
        
    /**
     * Delegates to the four-argument overload, passing false for the extra flag.
     */
    public void setSelectedObject(Object appObject, Point3d extent, boolean vectorMapped) {
        setSelectedObject(appObject, extent, false, vectorMapped);
    }

}
