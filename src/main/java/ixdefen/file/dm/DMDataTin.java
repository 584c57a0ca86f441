/*
 * Turns DM records into triangles grouped by classification code and by figure-kind index. Closed
 * polygon records are triangulated: near-zero area as vertical faces, and otherwise after being
 * reversed when their signed area is negative. Before tiling, a network pass drops links that are
 * used in both directions. Two-point vertical polylines become cylinders with a radius of 0.15.
 * Triangles are first gathered into ArrayLists per bucket, then copied into arrays. null is
 * returned when there is no input or no triangles.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;

//DMのラインデータからTriPointを作成する
public class DMDataTin{
   //電柱の半径
   final private static double TELEPHONE_POLE_RADIUS=0.15;
   //小数点以下の桁数
   final private static int NUMBER_OF_DECIMAL_PLACES_3=3;
   /**
    * 閉じたラインと柱状の点データからTriPointを作成する
    * @param dmFileData0 入力データ
    * @param is3D true:3Dのデータだけを対象とする
    * @return TriPoint[分類コード][subMesh番号][図形数]
    */
   final public static TriPoint[][][] createTriPointFromE1(
         final DMData dmFileData0,
         final boolean is3D){
      // Buckets are indexed [classCode][figure kind] with 10000 by 100 slots, so a record's class
      // code must lie in 0 to 9999 and its figure kind in 0 to 99.
      final ArrayList[][] triPointArrayList=new ArrayList[10000][];
      for(int i=0;i<triPointArrayList.length;i++){
         triPointArrayList[i]=new ArrayList[100];
      }
      final DMPolyline[] dmPoliline=dmFileData0.getDmPolylineArray();
      // Returns null when there are no records at all.
      if(dmPoliline==null||dmPoliline.length==0){
         return null;
      }
      //レコードを読んで、平面図形ごとに三角形に分解する
      int triPointCount=0;
      for(int i=0;i<dmPoliline.length;i++){
         //3Dだけを対象とするとき、3Dでないデータは除く
         if(is3D&&!dmPoliline[i].is3D()){
            continue;
         }
         //レコード単位データの取得
         final int classCode=dmPoliline[i].getClassCode();
         final int subMeshNumber=dmPoliline[i].getFigureKind();
         TriPoint[] triPointAll=null;
         // A polygon is triangulated only when its first and last 3D points match; any other
         // polygon is skipped.
         if(dmPoliline[i].getRecordType()==DMElem.RECORD_TYPE_POLYGON){
            if(!dmPoliline[i].isSameInitTerm3D()){
               //閉ポリゴンではない
               continue;
            }
            final int maxI=dmPoliline[i].getCount();
            final double[] x=dmPoliline[i].getX();
            final double[] y=dmPoliline[i].getY();
            final double[] z=dmPoliline[i].getZ();
            final double area=Geom2d.getArea(maxI,x,y);
            // An absolute area of at most about 1e-10 means the ring has no plan extent, so
            // vertical faces are built from its points instead of a planar TIN.
            if(Math.abs(area)<=1.0000000000000002e-10){
               triPointAll=TINUtil.createVerticalTriPoint(maxI,x,y,z);
            }else{
               final Polyline3d rawPolyline3d=dmPoliline[i].createPolyline3d();
               // Reversing a ring with negative signed area gives every ring passed on the same
               // winding as a positive-area ring.
               if(area<0){
                  rawPolyline3d.reverse();
               }
               //計算で使うNetWorkに変換する
               final NetWork rawNetwork=NetWorkUtil.createNetWorkForPolygon(rawPolyline3d);
               //自己交差線を削除する
               final int deleteLinkCount=rawNetwork.deleteLinkBothSide();
               //自己交差線を削除した
               if(deleteLinkCount>0){
                  // When links were removed, the remaining network path is rebuilt as a polyline
                  // and passed through createPolylgonOutside before tiling. Otherwise the ring is
                  // triangulated as it is by createPolygonTIN, with 3 passed as its decimal-places
                  // argument.
                  final TriPointTile triPointTile=
                     PolygonOutsideUtil.createTriPointTile(
                           PolygonCheckerUtil.createPolylgonOutside(
                                 NetPathUtil.createPolyline3d(rawNetwork.getNetPath())));
                  triPointAll=triPointTile.getTriPointArray();
               }else{
                  //自己交差線を削除しない
                  final TriPointTile triPointTile=
                     TINUtil.createPolygonTIN(
                           rawPolyline3d.size(),
                           rawPolyline3d.getX(),
                           rawPolyline3d.getY(),
                           rawPolyline3d.getZ(),
                           NUMBER_OF_DECIMAL_PLACES_3);
                  triPointAll=triPointTile.getTriPointArray();
               }
            }
         }else if(dmPoliline[i].getRecordType()==DMElem.RECORD_TYPE_POLYLINE){
            final int maxI=dmPoliline[i].getCount();
            final double[] x=dmPoliline[i].getX();
            final double[] y=dmPoliline[i].getY();
            final double[] z=dmPoliline[i].getZ();
            // Only a vertical segment qualifies: exactly two points with identical x and y. For
            // example, (10,20,5) to (10,20,12) gives a zDif of 7.
            if(maxI!=2||x[0]!=x[1]||y[0]!=y[1]){
               continue;
            }
            final double zDif=Math.abs(z[1]-z[0]);
            // A zero height yields no triangles. The cylinder is built with height zDif and then
            // moved so its base sits at the lower z, which is 5 in the example above.
            if(zDif>0){
               triPointAll=TriPointUtil.createCylinder(
                     TELEPHONE_POLE_RADIUS,
                     zDif,
                     true,
                     true,
                     true);
               TriPointUtil.translate(triPointAll,
                     x[0],y[0],z[0]<z[1]?z[0]:z[1]);
            }
         }
         // Records that produce no triangles leave their bucket untouched, so a bucket stays null
         // until something is added to it.
         if(triPointAll!=null){
            if(triPointArrayList[classCode][subMeshNumber]==null){
               triPointArrayList[classCode][subMeshNumber]=new ArrayList();
            }
            for(int triPointIndex=0
                  ;triPointIndex<triPointAll.length
                  ;triPointIndex++){
               triPointArrayList[classCode][subMeshNumber].add(triPointAll[triPointIndex]);
               triPointCount++;
            }
         }
      }
      // Returns null rather than an all-empty structure when no record produced a triangle.
      if(triPointCount==0){
         return null;
      }
      // The result keeps the full 10000 by 100 shape, and empty buckets stay as null entries.
      final TriPoint[][][] rtn=new TriPoint[10000][][];
      for(int classCodeIndex=0
            ;classCodeIndex<rtn.length;classCodeIndex++){
         rtn[classCodeIndex]=new TriPoint[100][];
         for(int subMeshNumberIndex=0
               ;subMeshNumberIndex<100
               ;subMeshNumberIndex++){
            if(triPointArrayList[classCodeIndex][subMeshNumberIndex]!=null){
               //ArrayListをTriPoint[]に変換する
               rtn[classCodeIndex][subMeshNumberIndex]=
                  TriPointUtil.systemArraycopy(
                        triPointArrayList[classCodeIndex][subMeshNumberIndex]);
            }
         }
      }
      return rtn;
   }
}
