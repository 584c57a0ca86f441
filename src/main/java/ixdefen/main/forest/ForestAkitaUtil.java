/*
 * Recalculates the 一面積 and 二面積 area attributes of one record from 全体面積 and the ratios 一歩合 and 二歩合,
 * stored with 2 decimals. Without an edit object both attributes are written directly. With one, a
 * value is changed only when it differs from the new value, and each change is logged to info.
 */
package ixdefen.main.forest;

import ixdefen.file.shp.SHPRecord;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ForestAkitaUtil{

  static void updateAreaValue(
    SHPRecord rec, CheckInfo info, GeoStateEdit edit, Reportable reportable){
    double d1Zenntai = rec.getAttributeDouble( "全体面積");
    double d2Zenntai = (rec.hasAttributeValue( "二歩合") == true)?
      rec.getAttributeDouble( "二歩合"):0;
    // Area for the second ratio is total × 二歩合 / 10. For example, 2.5 × 4 / 10 = 1.0. A missing
    // 二歩合 counts as 0.
    double d1Ni = d1Zenntai * d2Zenntai / 10.0;
    double d1Ichi;
    double d2Ichi;
    //一ha当たり面積=全体面積(ha)*歩合/10
    //全体面積(ha)=10/歩合*一ha当たり面積
    if( d1Ni >= 0.01){
      //---------- case 1
            Chk.wrt( "ForestUtil::updateAreaValue case 1");
      // 二面積 is the rounded total minus the rounded 一面積, so the two 2-decimal values add up to the
      // rounded total. For example, total 2.5 with 一歩合 6 gives 1.50 and 1.00.
      d1Ichi = d1Zenntai * rec.getAttributeDouble( "一歩合")/10.0;
      d2Ichi = StringUtil.parseDouble( Fmt.fmt( d1Zenntai, 2))
        - StringUtil.parseDouble( Fmt.fmt( d1Ichi, 2));
    }else{
      //---------- case 2
      d2Ichi = 0;
      // When the second share is below 0.01, the whole area goes to 一面積.
      d1Ichi = d1Zenntai;
    }

    if( edit == null){
      rec.setAttributeMisc( "一面積", Fmt.fmt( d1Ichi, 2), reportable);
      rec.setAttributeMisc( "二面積", Fmt.fmt( d2Ichi, 2), reportable);
    }else{
      //update
      if( Math.abs( rec.getAttributeDouble( "一面積")
        - StringUtil.parseDouble( Fmt.fmt( d1Ichi, 2))) > 0.001){
        if( info != null){
          String value = rec.getAttributeString( "一面積");
          info.addInfo( info.size()+1,
            rec.getShpData().getFileName()+" 一面積を変更 ["
            +((value != null)?value:"")
            +"]->["+Fmt.fmt( d1Ichi, 2)+"]"
            +SHPApplicationUtil.getInfoString( rec, false),
            rec.getFirstAliveElem(), rec.getInsidePoint());
        }
        rec.storeState( edit.getPreState());
        rec.setAttributeMisc( "一面積", Fmt.fmt( d1Ichi, 2), reportable);
      }
      if( Math.abs( rec.getAttributeDouble( "二面積")
        - StringUtil.parseDouble( Fmt.fmt( d2Ichi, 2))) > 0.001){
        if( info != null){
          String value = rec.getAttributeString( "二面積");
          info.addInfo( info.size()+1,
            rec.getShpData().getFileName()+" 二面積を変更 ["
            +((value != null)?value:"")
            +"]->["+Fmt.fmt( d2Ichi, 2)+"]"
            +SHPApplicationUtil.getInfoString( rec, false),
            rec.getFirstAliveElem(), rec.getInsidePoint());
        }
        rec.storeState( edit.getPreState());
        rec.setAttributeMisc( "二面積", Fmt.fmt( d2Ichi, 2), reportable);
      }
    }
  }

}
