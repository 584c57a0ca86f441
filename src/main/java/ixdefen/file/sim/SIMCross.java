/*
 * Holds one cross-section read from SIM data: the six text fields routeNumber, routeName,
 * crossName, addDistance, groundElevation and stakeElevation, the 3D polyline kept by the parent
 * class, and a separate polyline2dDH. The fields are offered as raw strings, as an attribute list
 * for display, and in the case of addDistance as a number. getPolyline3dForTin builds a thinned
 * copy of the 3D line and leaves the stored line unchanged. updatePolyline3dToWorld swaps in a
 * world-coordinate line and sets the world flag.
 */
package ixdefen.file.sim;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

//******************************************************************
//  SIMCross
//******************************************************************
public class SIMCross extends SIMPolyline
{
	private String routeNumber;
	private String routeName;
	private String crossName;
	private String addDistance;
	private String groundElevation;
	private String stakeElevation;

	private Polyline2d polyline2dDH;
    /**
     * Starts false and is set true by updatePolyline3dToWorld or setCoordinateIsWorldTrue; nothing
     * in this class resets it.
     */
    private boolean coordinateIsWorld=false;
//****************************************************
//constructor
//****************************************************
public SIMCross(String comment1,String comment2,String comment3,
					String comment4,String comment5,String comment6,
						Polyline2d polyline2dDH,Polyline3d polyline3d,SIMData simData,int lineNumber)
{
	super(polyline3d,simData,lineNumber);
	// comment1 to comment6 map in order to routeNumber, routeName, crossName, addDistance,
	// groundElevation and stakeElevation.
	routeNumber	 	= comment1;
	routeName 		= comment2;
	crossName 		= comment3;
	addDistance 	= comment4;
	groundElevation	= comment5;
	this.polyline2dDH = polyline2dDH;
	stakeElevation	= comment6;
}
/******************************************************************/
/*  dump			                				              */
/*******************************************************************/
public void dump(PrintStream ps,int indentSize)
{
	Util.printIndent(ps,indentSize);
	// Only routeNumber and routeName are printed.
	ps.println("SIMCross::dump routeNumber="+routeNumber+" routeName="+routeName);
}
/******************************************************************/
/*  getRouteNumber, getRouteName, getCrossName, getAddDistance,   */
/*  	getGroundElevation, getStakeElevation               		  */
/*******************************************************************/
public String getRouteNumber()
{
	return(routeNumber);
}
public String getRouteName()
{
	return(routeName);
}
public String getCrossName()
{
	return(crossName);
}
public String getAddDistance()
{
	return(addDistance);
}
public double getAddDistanceDouble()
{
	// An empty or non-numeric addDistance yields 0.0 after a Chk.wrt log, so callers cannot tell
	// it apart from a real distance of zero.
	if(addDistance == null || addDistance.length() == 0){
		Chk.wrt("SIMCross::getAddDistanceDouble addDistance is null");
		return(0.0);
	}
	if(StringUtil.isNumber(addDistance) == false){
		Chk.wrt("SIMCross::getAddDistanceDouble addDistance is not number ["+addDistance+"]");
		return(0.0);
	}
	return(StringUtil.parseDouble(addDistance));
}
public String getGroundElevation()
{
	return(groundElevation);
}
public String getStakeElevation()
{
	return(stakeElevation);
}
/******************************************************************/
/*  getAttrInfo
 *   線情報			                				              */
/*******************************************************************/
public AttrInfo getAttrInfo()
{
	// 可変長のため属性数を指定
	AttrInfo rtnInfo = new AttrInfo(10);
	// The capacity of 10 fits the most entries this method adds: seven section entries, the null
	// entry, the file name and the optional line number.
	rtnInfo.addAttribute("\u533a\u5206","I01","\u6a2a\u65ad\u6210\u679c",true,false);
	rtnInfo.addAttribute("\u8def\u7dda\u756a\u53f7",routeNumber,null,true,false);
	rtnInfo.addAttribute("\u8def\u7dda\u540d\u79f0",routeName,null,true,false);
	rtnInfo.addAttribute("\u65ad\u9762\u540d",crossName,null,true,false);
	rtnInfo.addAttribute("\u8ffd\u52a0\u8ddd\u96e2",addDistance,null,true,false);
	rtnInfo.addAttribute("\u5730\u76e4\u9ad8",groundElevation,null,true,false);
	rtnInfo.addAttribute("\u676d\u982d\u9ad8",stakeElevation,null,true,false);
	// 通常出力属性
	rtnInfo.addAttribute(null,null,null,false,false);
	// Entries from here on pass false as the fourth argument, unlike the seven section entries
	// above.
	rtnInfo.addAttribute("\u30d5\u30a1\u30a4\u30eb\u540d",simData.getFileName(),null,false,false);
	// 行番号
	if(lineNumber > 0){
		rtnInfo.addAttribute("\u884c\u756a\u53f7",Integer.toString(lineNumber),null,false,false);
	}
	return(rtnInfo);
}
/******************************************************************/
/*  getReferPoint	判別基点の取得			                       */
/*                                					 	         */
/*******************************************************************/
@Override
public Point3d getReferPoint()
{
	// The reference point is the first vertex whose x Geom2d.isSame treats as equal to 0.0,
	// falling back to the first vertex; an empty line gives null.
	int size = polyline3d.size();
	if(size <= 0){
		return(null);
	}
	double[] x = polyline3d.getX();
	double[] y = polyline3d.getY();
	double[] z = polyline3d.getZ();
	for(int i=0;i<size;i++){
		if(Geom2d.isSame(x[i],0.0) == true){
			return(new Point3d(x[i],y[i],z[i]));
		}
	}
	return(new Point3d(x[0],y[0],z[0]));
}
/******************************************************************/
/*  getPolyline3dForTin				                           */
/*                                					 	         */
/*******************************************************************
	連続する同一点や重なり線を省略した線を返す
*/
Polyline3d getPolyline3dForTin()
{
	// An empty line gives null; the stored polyline3d is only read, and a new line of at most
	// totalNum points is built from it.
	int totalNum = this.polyline3d.size();
	if(totalNum <= 0){
		return(null);
	}
	double[] x = this.polyline3d.getX();
	double[] y = this.polyline3d.getY();
	double[] z = this.polyline3d.getZ();
	Polyline3d rtnPoly = new Polyline3d(totalNum);
	// p0 to p3 form a four-point window sliding along the line, with p1 as the candidate on each
	// step; lastX and lastY hold the last kept point, so repeats in x and y are dropped while z
	// alone never keeps a point.
	int p0 = 0, p1 = 1, p2 = 2;
	double lastX = x[p0];
	double lastY = y[p0];
	// The first point is always kept.
	rtnPoly.add(lastX,lastY,z[p0]);
	// With five distinct points A to E, the loop keeps B and C and the tail keeps D and E; with
	// A,A,A,B,C the first branch fires once, the loop ends, and the result is A,B,C.
	for(int p3 = 3;p3<totalNum;p3++){
		//同一点連続のとき端点2点を取り消す
		if(Geom2d.isSame(x[p0],y[p0],x[p1],y[p1]) == true && Geom2d.isSame(x[p1],y[p1],x[p2],y[p2]) == true){
			// With three equal points in a row, p1 and p2 are not added. Counting the loop step,
			// the window moves on by two.
			p0 += 1; p1 += 1; p2 += 1; p3 += 1;
		}
		//重なり線の時、2点にする
		else if(  Geom2d.isSame(x[p0],y[p0],x[p1],y[p1]) == true &&
					Geom2d.isSame(x[p2],y[p2],x[p3],y[p3]) == true &&
					Geom3d.isSameZ(z[p1],z[p2]) == true ){
			// When p0 equals p1 and p2 equals p3 with equal heights at p1 and p2, the pair
			// collapses to p3. The window then moves on by three.
			rtnPoly.add(x[p3],y[p3],z[p3]);
			lastX = x[p3];
			lastY = y[p3];
			p0 += 2; p1 += 2; p2 += 2; p3 += 2;
		}
		else if(Geom2d.isSame(lastX,lastY,x[p1],y[p1]) == false){
			rtnPoly.add(x[p1],y[p1],z[p1]);
			lastX = x[p1];
			lastY = y[p1];
		}
		// Together with the loop's p3++ this keeps p1, p2 and p3 one apart, and the loop ends once
		// p3 passes the last index.
		p0++; p1++; p2++;
	}
	// totalNum-2 is read only when there are at least two points. Each of the last two points is added
	// only if it differs from the last kept point.
	if(totalNum >= 2 && Geom2d.isSame(lastX,lastY,x[totalNum-2],y[totalNum-2]) == false){
		rtnPoly.add(x[totalNum-2],y[totalNum-2],z[totalNum-2]);
		lastX = x[totalNum-2];
		lastY = y[totalNum-2];
	}
	// For a single-point line both tail checks find the first point again, so the result holds
	// just that point.
	if(Geom2d.isSame(lastX,lastY,x[totalNum-1],y[totalNum-1]) == false){
		rtnPoly.add(x[totalNum-1],y[totalNum-1],z[totalNum-1]);
	}
	return(rtnPoly);
}
/******************************************************************/
/*  updatePolyline3dToWorld					                    */
/*                                					 	         */
/*******************************************************************
	Polyline3dを世界座標系のものに交換する
*/
void updatePolyline3dToWorld(Polyline3d world)
{
	// This replaces the stored line itself, so later calls such as getReferPoint and
	// getPolyline3dForTin work on the world line.
	this.polyline3d = world;
	this.coordinateIsWorld = true;
}
public boolean isCoordinateIsWorld()
{
	return(this.coordinateIsWorld);
}
public void setCoordinateIsWorldTrue()
{
	// Sets the flag without touching the stored line.
	this.coordinateIsWorld = true;
}
/******************************************************************/
/*  getPolyline2dDH					                    */
/*******************************************************************
	抽出した平断縦変換線を返す
*/
public Polyline2d getPolyline2dDH()
{
	return(this.polyline2dDH);
}
// ********************************************************************
}
