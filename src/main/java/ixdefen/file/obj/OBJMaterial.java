/*
 * Describes one named material: its diffuse colour, opacity, texture file and the map_Kd path to
 * write back. It also collects the triangle points that use it. MTLReader fills in the colour,
 * texture and opacity, and writeToMtl emits the material in mtl form. Triangles added with
 * addTriPoint are kept in a lazily created list and offered as an array, a live list, a copy into
 * a caller list, a subset filtered by slope type, or a TriPointTile sized from their bounding
 * rectangle. Materials sort by name.
 */
package ixdefen.file.obj;

import java.awt.Color;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * このオブジェクトの材質クラス
 */
public class OBJMaterial implements Comparable
{
    /**
     * Passed to the TriPointTile constructor by createTriPointTile.
     */
    private final static int TRIANGLE_PER_TILE = 30;
    private String materialName;
	/**
	 * -1 marks an unset component, which makes getDiffuseColor return null. writeToMtl still
	 * prints the -1 values.
	 */
	private double diffuseR=-1.0;
	private double diffuseG=-1.0;
	private double diffuseB=-1.0;
    public static final double TRANSPARECCY_OPAQUE = 1.0;
	/**
	 * The default is fully opaque; at this value writeToMtl omits the d line.
	 */
	private double opaque=TRANSPARECCY_OPAQUE;
	private File fileMapKdOpen = null;//OBJファイルのmtlファイルで指定されたファイルの開いたフルパスです
	/**
	 * Separate from fileMapKdOpen. Only set_map_Kd sets this value, and only this value is written
	 * by writeToMtl.
	 */
	private String mapKdPath = null;
	/**
	 * OBJファイルに格納されたデータを一時格納するトリアングルポイントです
	 * 材質毎に格納されています
	 */
	private ArrayList triPoints;

    /**
     * コンストラクター
     * @param materialName
     */
    public OBJMaterial(String materialName)
    {
        this.materialName = materialName;
    }
    /**
     * 色と不透明度を指定するコンストラクター
     */
    public OBJMaterial(String materialName, Color color, double opaque)
    {
        this.materialName = materialName;
        // Scales 0 to 255 into 0 to 1; for example, 128 gives about 0.502. Unlike setOpaque, this
        // constructor takes opaque without a range check.
        diffuseR = (double)color.getRed() / 255;
        diffuseG = (double)color.getGreen() / 255;
        diffuseB = (double)color.getBlue() / 255;
        this.opaque = opaque;
    }
	/**
	 * 拡散色を指定するコンストラクター
	 */
    public OBJMaterial(String materialName, double diffuseR, double diffuseG, double diffuseB)
    {
        // Opacity keeps its fully opaque default.
        this.materialName = materialName;
        this.diffuseR = diffuseR;
        this.diffuseG = diffuseG;
        this.diffuseB = diffuseB;
    }

    void setDiffuse(double diffuseR, double diffuseG, double diffuseB)
    {
        this.diffuseR = diffuseR;
        this.diffuseG = diffuseG;
        this.diffuseB = diffuseB;
    }

    /**
     * 現在開いているファイルアドレスです
     * MTLファイルから読み込んだmap_Kd ... textureファイルが見つかった場合にセットされます
     * @param fileMapKdOpen
     */
    void setFileMapKdOpen(File fileMapKdOpen)
    {
        this.fileMapKdOpen = fileMapKdOpen;
    }
    public File getFileMapKdOpen()
    {
        return this.fileMapKdOpen;
    }
    
    public String getMaterialName()
    {
        return this.materialName;
    }
    
    void writeToMtl(PrintStream stream)
    {
        stream.println("newmtl " + this.materialName);
        stream.println("Kd " + diffuseR + " " + diffuseG + " " + diffuseB);
        // Example: opaque 0.5 writes "d 0.5", while 1.0 writes no d line.
        if(0.0 <= opaque && opaque < TRANSPARECCY_OPAQUE)
        {
            stream.println("d " + opaque);
        }
        if (this.mapKdPath != null)
        {
            Chk.wrt("OBJMaterial::writeToMtl string_map_Kd = " + mapKdPath);
            stream.println("map_Kd " + this.mapKdPath);
        }
    }


	public String toString()
	{
		StringBuffer strBufToAppend =
    		new StringBuffer("OBJMaterial materialName=[" + this.materialName + "]");
		if( this.fileMapKdOpen != null)
		{
			strBufToAppend.append(" fileMapKdOpen=[" +
                    this.fileMapKdOpen.getAbsolutePath() + "]");
		}
		return strBufToAppend.toString();
	}
	/**
	 * Compares names with case-sensitive String ordering. The argument must be an OBJMaterial, or
	 * the cast throws ClassCastException.
	 */
	public int compareTo(Object objComp)
	{
        return this.materialName.compareTo(
                ((OBJMaterial)objComp).materialName);
	}
				

	/**
	 * トリアングルポイントを追加します
	 * @param triPoint
	 */
	void addTriPoint(TriPoint triPoint)
	{
		// The list is created on the first add, which is why every reader of triPoints handles
		// null.
		if(triPoints == null)
		{
			triPoints = new ArrayList(100);
		}
		triPoints.add(triPoint);
	}

    int getTriPointSize()
    {
        if(triPoints != null)
        {
            return triPoints.size();
        }
        return 0;
    }
    
    /**
     * Appends only the points whose slope type equals typeSlope, leaving addToAl's existing
     * contents in place.
     */
    void getTriPoint(int typeSlope, ArrayList addToAl)
    {
        if(triPoints != null)
        {
            Object[] arrTps = triPoints.toArray();
            for(int i=0;i < arrTps.length;i++)
            {
                    if( ((TriPoint) arrTps[i]).getTypeSlope() == typeSlope)
                    {
                        addToAl.add(arrTps[i]);
                    }
            }
        }
    }
    
	/**
	 * Returns the internal list itself, which is null before any point is added; changes to it
	 * change this material.
	 */
	public ArrayList getTriPointArrayList()
	{
		return this.triPoints;
	}	
	/**
	 * 全トリアングルポイントをタイルに追加します
	 * @param destToTile
	 */
	void addTriPointToTile(TriPointTile destToTile)
	{
		if(triPoints != null)
		{
			Object[] objA = triPoints.toArray();
			for(int i=0;i < objA.length;i++)
			{
				destToTile.addTriPoint((TriPoint) objA[i]);
			}
		}
	}
	
	/**
	 * 全トリアングルポイントを格納したタイルを作成します
	 * @return トリアングルポイントがない場合はnull
	 */
	public TriPointTile createTriPointTile()
	{
		if(triPoints == null || triPoints.isEmpty())
		{
			return null;
		}
		Object[] objA = triPoints.toArray();
		TriPoint[] tPs = new TriPoint[objA.length];
		System.arraycopy(objA,0,tPs,0,objA.length);
		// The rectangle is expanded to enclose every point before the tile is built from it.
		Rect2d ex2d = new Rect2d();
		ex2d.expand(tPs);
		TriPointTile tPTile = new TriPointTile(ex2d, tPs.length, TRIANGLE_PER_TILE);
        for(int j=0;j < tPs.length;j++)
        {
            tPTile.addTriPoint(tPs[j]);
        }
		return tPTile;
	}
    /**
     * ディフューズカラーを提供します
     * 未設定の成分がある場合はnullです
     */
    public Color getDiffuseColor()
    {
        // All three components must have been set. The float Color constructor throws if a
        // component exceeds 1.
        if(diffuseR >= 0.0 && diffuseG >= 0.0 && diffuseB >= 0.0)
        {
            return new Color((float)diffuseR,(float)diffuseG,(float)diffuseB);
        }
        return null;
    }
    
    /**
     * つまり鉛直の材質つまり壁の材質でのみ構成されている場合はTRUEです
     * @return
     */
    public boolean isVerticalAll()
    {
        if(triPoints == null || triPoints.isEmpty())
        {
            return false;
        }
        Object[] objA = triPoints.toArray();
        TriPoint[] tPs = new TriPoint[objA.length];
        System.arraycopy(objA,0,tPs,0,objA.length);
        for(int i=0;i < tPs.length;i++)
        {
            // Zero-area triangles are skipped, so a material made only of degenerate triangles
            // returns true.
            if(tPs[i].getArea3D() != 0.0)
            {
                if(! tPs[i].isVerticalFromType())
                {
                        return false;
                }
            }
        }
        return true;
    }
	
    /**
     * Returns a new array, or null when there are no points.
     */
    public TriPoint[] getTriPoint()
    {
        if(triPoints == null || triPoints.isEmpty())
        {
            return null;
        }
        Object[] objA = triPoints.toArray();
        TriPoint[] tPs = new TriPoint[objA.length];
        System.arraycopy(objA,0,tPs,0,objA.length);
        return tPs;
    }

    /**
     * 全トリアングルポイントを追加します
     * @param triPointDest
     */
    void getTriPoint(ArrayList triPointDest)
    {
        if(triPoints == null || triPoints.isEmpty())
        {
            return;
        }
        triPointDest.addAll(triPoints);
    }
    void setOpaque(double opaque)
    {
        // Uses the same 0 to 1 range MTLReader checks. An out-of-range value is logged and leaves
        // opacity unchanged.
        if(0.0 <= opaque && opaque <= 1.0)
        {
            this.opaque = opaque;
            Chk.wrt("OBJMaterial::setOpaque set opaque=" + opaque);
        }
        else
        {
            ErrorLog.println("OBJMaterial::setOpaque error opaque=" + opaque);
        }
    }
    public float getTransparency()
    {
        // Transparency is the complement of opacity; for example, opaque 0.25 gives 0.75.
        return (float)(1.0 - this.opaque);
    }
    
    void set_map_Kd(String mapKdPath)
    {
        this.mapKdPath = mapKdPath;
    }

    
}
