/*
 * Holds a picked location together with the SIM object found there. getMessage and is3D both
 * branch on the object's runtime type: point, parcel, vertical profile, cross section or route.
 * getMessage builds a one-line bracketed description from the getters of that type. An
 * unrecognised source is logged, and the methods then return an empty string or false.
 */
package ixdefen.file.sim;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.PickInfo;

public class SIMInfo extends  PickInfo{


  /**
  * 構築子<br>
  * レコードを取り込む。
  */
  public SIMInfo(
      double x, double y, double z,
      Object source
  ){
    super(x,y,z,source,false);
  }


  
  /**
  * レコードの内容の文字列を作成して返す。<br>
  * レコードの内容を表示するために用いる。
  * @return String 作成した文字列
  */
  @Override
  public String getMessage(double mx, double my, double mz){
    StringBuffer buf = new StringBuffer();


    // Each branch builds its own bracketed record. Only one branch runs, because the instanceof
    // checks are chained.
    if(source instanceof SIMPoint){
      SIMPoint point = (SIMPoint)source;

      // 座標データ
      buf.append("【座標データ : 点番号="+point.getPointNumber());
      String name = point.getPointName();
      
      String x = point.getStrX();
      String y = point.getStrY();
      String z = point.getStrZ();
      // Optional name and coordinate texts are added only when they are non-empty.
      if(name != null && name.length() > 0){
        buf.append(" 点名称=["+name+"]");
      }
	    // The label X is paired with getStrY and Y with getStrX. Keep this pairing when editing.
	    if(y != null && y.length() > 0){
	      buf.append(" X=["+y+"]");
      }
      if(x != null && x.length() > 0){
	      buf.append(" Y=["+x+"]");
      }
      if(z != null && z.length() > 0){
	      buf.append(" Z=["+z+"]");
      }

      buf.append(" 行番号="+point.getLineNumber());
      buf.append("】");
      
    }else if(source instanceof SIMField){
      SIMField field = (SIMField)source;

      // 画地データ
      buf.append("【画地 : 画地番号="+field.getFieldNumber());
      String placeName = field.getPlaceName();
      if(placeName != null && placeName.length() > 0){
        buf.append(" 地番=["+placeName+"]");
      }

      // The area is shown only for closed parcels, formatted with Fmt.fmt using 4. Open parcels
      // show only their type.
      if(field.isClosed()){
        buf.append(" 画地種別=閉合型");
        buf.append(" 面積="+Fmt.fmt(field.getArea(),4)+"平方メートル");
      }else{
        buf.append(" 画地種別=解放型");
      }

      buf.append(" 行番号="+field.getLineNumber());
      buf.append("】");
      
    }else if(source instanceof SIMVertical){
      SIMVertical vertical = (SIMVertical)source;

      // 縦断成果
      String numStr = vertical.getRouteNumber();
      String nameStr = vertical.getRouteName();
      // A null route number or name prints as an empty value rather than "null".
      buf.append("【縦断成果 : 路線番号="+(numStr!=null?numStr:""));
	    buf.append(" 路線名称="+(nameStr!=null?nameStr:""));
      buf.append(" 行番号="+vertical.getLineNumber());
      buf.append("】");

    }else if(source instanceof SIMCross){
      SIMCross cross = (SIMCross)source;

      // 横断成果
      String numStr = cross.getRouteNumber();
      String nameStr = cross.getRouteName();
      buf.append("【横断成果 : 路線番号="+(numStr!=null?numStr:""));
	    buf.append(" 路線名称="+(nameStr!=null?nameStr:""));
      buf.append(" 行番号="+cross.getLineNumber());
      buf.append("】");

    }else if(source instanceof SIMRoute){
      SIMRoute route = (SIMRoute)source;

      String str;

      buf.append("【路線 : 路線番号="+route.getRouteNumber());
      buf.append(" グループ番号="+route.getGroupNumber());

      str = route.getRouteName();
      if(str != null && str.length() > 0){
        buf.append(" 路線名称=["+str+"]");
      }

      // Route kinds 1 to 7 map to fixed labels. Any other value adds no kind text at all.
      switch(route.getRouteKind()){
      case 1:
        buf.append(" 路線種別=1.IP(直線のみ)");
        break;
      case 2:
        buf.append(" 路線種別=2.主要線(曲線含み)");
        break;
      case 3:
        buf.append(" 路線種別=3.中心線(曲線含み)");
        break;
      case 4:
        buf.append(" 路線種別=4.幅杭線左(直線のみ)");
        break;
      case 5:
        buf.append(" 路線種別=5.幅杭線右(直線のみ)");
        break;
      case 6:
        buf.append(" 路線種別=6.連続線(直線のみ)");
        break;
      case 7:
        buf.append(" 路線種別=7.連続線(曲線含み)");
        break;

      }

      str = route.getStartDistance();
      if(str != null && str.length() > 0){
        buf.append(" 開始追加距離="+str);
      }
      str = route.getStationPitch();
      if(str != null && str.length() > 0){
        buf.append(" ステーションピッチ="+str);
      }
      str = route.getMiddlePitch();
      if(str != null && str.length() > 0){
        buf.append(" 中間ピッチ="+str);
      }

      buf.append(" 行番号="+route.getLineNumber());
      buf.append("】");
      
    }else{
      // For an unknown source the buffer stays empty, so an empty string is returned.
      ErrorLog.println("SIMInfo::getMessage unknown souce");
    }


    return buf.toString();
  }
  
  
  /**
  * ３次元点/２次元点を返す。<br>
  * 参照元データの判定を返す。
  * @return boolean true=３次元点 false=２次元点
  */
  @Override
  public boolean is3D(){
    if(source instanceof SIMPoint){
      return ((SIMPoint)source).is3D();

    }else if(source instanceof SIMField){
      return ((SIMField)source).is3D();

    }else if(source instanceof SIMVertical){
      return ((SIMVertical)source).is3D();

    }else if(source instanceof SIMCross){
      return ((SIMCross)source).is3D();

    }else if(source instanceof SIMRoute){
      return ((SIMRoute)source).is3D();

    }else{
      ErrorLog.println("SIMInfo::is3D unknown souce");
    }


    // This point is reached only for an unknown source, which is treated as 2D.
    return false;
  }
  

}
