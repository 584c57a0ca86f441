/*
 * Accumulates running sums of X, Y and Z and a point count as single points or whole polylines are
 * added, and turns them into a mean point on request. The add methods only grow the sums and the
 * getters divide by the count, so the centroid can be read at any time and keeps changing as more
 * points arrive; nothing resets the state.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point3d;

/**
 * モデル座標系の点群の重心を求める。
 */
public class BaryCenter {

    /** 座標の個数。 */
    private int coordN;

    /** モデル座標系のX座標の合計値。 */
    private double coordX;

    /** モデル座標系のY座標の合計値。 */
    private double coordY;

    /** モデル座標系のZ座標の合計値。 */
    private double coordZ;

    /**
     * 点座標を加える。
     */
    public final void addPoint( double x , double y , double z )
    {
        // The first point assigns rather than adds; since the sums start at zero, the result is
        // the same either way.
        if( coordN != 0 )
        {
            coordX += x;
            coordY += y;
            coordZ += z;
            coordN++;
        }
        else
        {
             coordX = x;
             coordY = y;
             coordZ = z;
             coordN = 1;
        }
    }

    /**
     * ポリラインを加える。
     */
    public final void addPolyline( Polyline3d polyline )
    {
        addPolyline( polyline.size() , polyline.getX() ,
            polyline.getY() , polyline.getZ() );
    }

    /**
     * ポリラインを加える。
     */
    public final void addPolyline( int coordN1 ,
        double[] coordX1 , double[] coordY1 , double[] coordZ1 )
    {
        // A zero or negative count is ignored; otherwise each of the three arrays must hold at
        // least coordN1 entries.
        if( coordN1 <= 0 )
        {
            return;
        }
        
        if( coordN != 0 )
        {
            coordX += coordX1[0];
            coordY += coordY1[0];
            coordZ += coordZ1[0];
            coordN++;
        }
        else
        {
            coordX = coordX1[0];
            coordY = coordY1[0];
            coordZ = coordZ1[0];
            coordN = 1;
        }

        for( int i = 1 ; i < coordN1 ; i++ )
        {
            coordX += coordX1[i];
            coordY += coordY1[i];
            coordZ += coordZ1[i];
            coordN++;
        }
    }

    /**
     * 座標の個数を得る。
     */
    public int getCount()
    {
        return coordN;
    }

    public final double getCoordX()
    {
        // With no points the getters return 0.0 instead of dividing by zero. Example: points
        // (0,0,0) and (2,4,6) give sums (2,4,6) and count 2, so the mean is (1,2,3).
        if( coordN != 0 )
        {
            return( coordX / coordN );
        }
        else
        {
            return( 0.0 );
        }
    }

    public final double getCoordY()
    {
        if( coordN != 0 )
        {
            return( coordY / coordN );
        }
        else
        {
            return( 0.0 );
        }
    }

    public final double getCoordZ()
    {
        if( coordN != 0 )
        {
            return( coordZ / coordN );
        }
        else
        {
            return( 0.0 );
        }
    }

    public Point3d createPoint3d()
    {
        return( new Point3d( getCoordX() , getCoordY() , getCoordZ() ) );
    }

}
