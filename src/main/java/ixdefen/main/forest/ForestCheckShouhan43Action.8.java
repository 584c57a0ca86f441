package ixdefen.main.forest;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class ForestCheckShouhan43Action extends MeasurableAction
{
	private AppMediator appMediator;
	private int columnChimoku;
	private int columnChiban;
	/**
	 * Running count of reports from this action. It numbers each message and drives AppOpt.hide.
	 */
	private int consecutiveChecked;
	
	private boolean checkSameOld(String shinFName, String oldFName, SHPRecord shinRec, SHPRecord oldRec, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		// Without an old record there is nothing to compare, so this counts as a pass and nothing
		// is reported.
		if( oldRec == null ) return true;
		
		String shinVal = shinRec.getAttributeString( shinFName );
		String oldVal  = oldRec.getAttributeString( oldFName );
		if( shinRec.getShpData().getDbfData().isNumberField(shinFName) )
		{
			// A null value on either side counts as 0.0, so a null and a "0" compare as equal.
			// Values within 0.00001 of each other are treated as the same.
			double sub = Math.abs( (shinVal != null ? StringUtil.parseDouble( shinVal ) : 0.0) - (oldVal != null ? StringUtil.parseDouble( oldVal ) : 0.0) );
			if( sub < 0.00001 ) return true;
		}
		else
		{
			// Null and the empty string are treated alike. A blank value matches only another
			// blank, and one blank side against a filled one falls through to a mismatch report.
			if( (shinVal == null || shinVal.length() == 0 ) && (oldVal == null || oldVal.length() == 0) ) return true;
			
			if( shinVal!=null && oldVal!=null )
			{
				if( shinVal.compareTo( oldVal ) == 0 ) return true;
			}
		}
		
		String shinStr = shinVal != null && shinVal.length() != 0 ? "["+shinVal+"]" : "(空白)";
		String oldStr  = oldVal  != null && oldVal.length()  != 0 ? "["+oldVal+"]"  : "(空白)";
		
		// The hide decision uses the counter before the increment, and the message is numbered
		// with the value after it. This same pattern is used for every report in this class.
		boolean hideAll = AppOpt.hide( consecutiveChecked++ );
		checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]と旧小班の属性["+oldFName+"]の値が異なります "+"["+shinStr+"]-["+oldStr+"]"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
		return false;
	}
	
	
	private boolean checkBetweenValue( String shinFName, int minVal, int maxVal, SHPRecord shinRec, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		// Non-numeric fields are not range checked and always pass.
		if( shinRec.getShpData().getDbfData().isNumberField(shinFName) == false ) return true;
		
		String shinVal = shinRec.getAttributeString( shinFName );
		if( shinVal == null || shinVal.length() == 0 )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		if( StringUtil.isNumber( shinVal ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値["+shinVal+"]が数値ではありません"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		else
		{
			double dval = StringUtil.parseDouble( shinVal );
			// The bounds are inclusive and compared as doubles. For example, with range (1,99),
			// both 1 and 99 pass but 99.5 fails.
			if( minVal <= dval && dval <= maxVal ) return true;
			
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "新小班の属性["+shinFName+"]の値["+shinVal+"]は範囲("+minVal+","+maxVal+")外です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
	}
	
	
	/**
	 * 新小班と重なる旧小班のレコードを返す
	 * 旧市町村・旧林班・旧小班番号・旧枝番が一致するものがあればそれを、なければ重なる面積が最大のものを返す
	 */
	private SHPRecord searchRecordShouhan( SHPRecord shinRec, PolygonOutside shinPol[], RectChecker rectChecker, String shinFName, CheckInfo checkInfo )
	{
		String oldSichoson = shinRec.getAttributeString( "旧市町村" );
		String oldRinban = shinRec.getAttributeString( "旧林班" );
		String oldShoban = shinRec.getAttributeString( "旧小班番号" );
		String oldEban   = shinRec.getAttributeString( "旧枝番" );
		
		ArrayList vr = new ArrayList(10);
		Rect2d rect = shinRec.getBoundingBox();
		SHPRecord maxRec = null;
		// Starting at negative infinity lets the first overlap with any computed area be chosen,
		// even an area of zero. On equal areas the earlier candidate is kept. The result is null
		// only if nothing overlaps.
		double maxArea = Double.NEGATIVE_INFINITY;
		int iLen = rectChecker.getRectByRectangle( rect.minX, rect.minY, rect.maxX, rect.maxY, vr );
		for( int i=0; i<iLen; i++ )
		{
			Rect2s rect2s = (Rect2s)vr.get( i );
			SHPRecord oldRec = (SHPRecord)rect2s.getSource();
			
			// Holds the PolygonOutside[] stored by createRectChecker. The index must be built
			// before searching, and a record without one is skipped.
			PolygonOutside oldPnt[] = (PolygonOutside[])oldRec.getTemporary();
			if( oldPnt != null )
			{
				Polyline3d polylines[] = PolygonAreaUtil.getIntersection( shinPol, oldPnt );
				if( polylines != null && polylines.length != 0 )
				{
					// An exact match on all four old keys returns at once, even if another
					// candidate overlaps more. The key check applies only when all four keys are
					// non-null on both records.
					if( oldSichoson != null && oldRinban != null && oldShoban != null && oldEban != null )
					{
						String sichoson = oldRec.getAttributeString( "市町村" );
						String rinban = oldRec.getAttributeString( "林班" );
						String shoban = oldRec.getAttributeString( "小班" );
						String eban   = oldRec.getAttributeString( "枝番" );
						if( sichoson != null && rinban != null && shoban != null && eban != null )
						{
							if( oldSichoson.compareTo(sichoson) == 0 && oldRinban.compareTo(rinban) == 0 && oldShoban.compareTo(shoban) == 0 && oldEban.compareTo(eban) == 0 )
							{
								return oldRec;
							}
						}
					}
					
					PolygonOutside polPnts[] = PolygonCheckerUtil.createPolylgonOutside( polylines );
					if( polPnts == null )
					{
						ErrorLog.println( "ForestCheckShouhan43Action::searchRecordShouhan null polygonOutside1" );
					}
					else
					{
						double dArea = PolygonOutside.getArea( polPnts );
						if( dArea > maxArea )
						{
							maxRec  = oldRec;
							maxArea = dArea;
						}
					}
				}
			}
		}
		
		return maxRec;
	}
	
	/**
	 * 新小班と重なる地籍のレコードを返す
	 * 地番(全角または半角)が一致するものがあればそれを、なければ重なる面積が最大のものを返す
	 */
	private SHPRecord searchRecordChiseki( SHPRecord shinRec, PolygonOutside shinPol[], RectChecker rectChecker, String shinFName, CheckInfo checkInfo )
	{
		String oldChiban = shinRec.getAttributeString( "地番" );
		String oldHalfChiban = null;
		String oldFullChiban = null;
		if( oldChiban != null && oldChiban.length() > 0 )
		{
			oldHalfChiban = StringUtil.getHalfString( oldChiban );
			oldFullChiban = StringUtil.getFullString( oldChiban );
		}
		
		ArrayList vr = new ArrayList(10);
		Rect2d rect = shinRec.getBoundingBox();
		SHPRecord maxRec = null;
		double maxArea = Double.NEGATIVE_INFINITY;
		int iLen = rectChecker.getRectByRectangle( rect.minX, rect.minY, rect.maxX, rect.maxY, vr );
		for( int i=0; i<iLen; i++ )
		{
			Rect2s rect2s = (Rect2s)vr.get( i );
			SHPRecord oldRec = (SHPRecord)rect2s.getSource();
			
			PolygonOutside oldPnt[] = (PolygonOutside[])oldRec.getTemporary();
			if( oldPnt != null )
			{
				Polyline3d polylines[] = PolygonAreaUtil.getIntersection( shinPol, oldPnt );
				if( polylines != null && polylines.length != 0 )
				{
					// oldFullChiban is set together with oldHalfChiban, so it is non-null here. A
					// match on either the half-width or the full-width form counts.
					if( oldHalfChiban != null )
					{
						String chiban = oldRec.getAttributeString( "地番" );
						if( chiban != null && chiban.length() > 0 )
						{
							String ht = StringUtil.getHalfString( chiban );
							String ft = StringUtil.getFullString( chiban );
							if( oldHalfChiban.compareTo( ht ) == 0 || oldFullChiban.compareTo( ft ) == 0 )
							{
								return oldRec;
							}
						}
					}
					
					PolygonOutside polPnts[] = PolygonCheckerUtil.createPolylgonOutside( polylines );
					if( polPnts == null )
					{
						ErrorLog.println( "ForestCheckShouhan43Action::searchRecordChiseki null polygonOutside1" );
					}
					else
					{
						double dArea = PolygonOutside.getArea( polPnts );
						if( dArea > maxArea )
						{
							maxRec  = oldRec;
							maxArea = dArea;
						}
					}
				}
			}
		}
		
		return maxRec;
	}
	
	
	private RectChecker createRectChecker( SHPData forestSHPData, String typeStr )
	{
		SHPRecord oldForestRecords[] = forestSHPData.getRecordArrayAlive();
		// Returns null when there are no alive records, after warning the user. Callers must stop
		// on null.
		if( oldForestRecords == null )
		{
			appMediator.showWarningDialog( "新小班図検査(熊本県)", typeStr+"ポリゴンがありません" );
			return null;
		}
		
		// A copy of the file rectangle is passed, so the index does not share the rect object held
		// by the data.
		Rect2d rect2d = (Rect2d)forestSHPData.getFileRect().clone();
		RectChecker rectChecker = new RectChecker( rect2d, oldForestRecords.length, 10 );
		measureString1   = typeStr + "ポリゴンの検索構造作成";
		measureCountAll  = oldForestRecords.length;
		for( int i=0; i<oldForestRecords.length; i++ )
		{
			// Updates the progress display read through the measure fields.
			measureCountCurrent = i;
			oldForestRecords[i].setTemporary( oldForestRecords[i].createPolygonOutside() );
			
			Rect2d rect = oldForestRecords[i].getBoundingBox();
			rectChecker.addRect( rect.minX, rect.minY, rect.maxX, rect.maxY, oldForestRecords[i] );
		}
		
		return rectChecker;
	}
	
	private RectChecker createRectCheckerChiseki( SHPData oldForestSHPData )
	{
		SHPRecord oldForestRecords[] = oldForestSHPData.getRecordArrayAlive();
		if( oldForestRecords == null )
		{
			appMediator.showWarningDialog( "新小班図検査(熊本県)", "地籍ポリゴンがありません" );
			return null;
		}
		
		Rect2d rect2d = (Rect2d)oldForestSHPData.getFileRect().clone();
		RectChecker rectChecker = new RectChecker( rect2d, oldForestRecords.length, 10 );
		measureString1   = "地籍ポリゴンの検索構造作成";
		measureCountAll  = oldForestRecords.length;
		for( int i=0; i<oldForestRecords.length; i++ )
		{
			measureCountCurrent = i;
			
			// Road and river candidates are left out of the index, so they can never be returned
			// as a match. columnChiban and columnChimoku must be set before this runs.
			if( ForestUtil.isCandidateRoad(  oldForestRecords[i], columnChiban ) ) continue;
			if( ForestUtil.isCandidateRiver( oldForestRecords[i], columnChimoku, columnChiban ) ) continue;
			
			oldForestRecords[i].setTemporary( oldForestRecords[i].createPolygonOutside() );
			
			Rect2d rect = oldForestRecords[i].getBoundingBox();
			rectChecker.addRect( rect.minX, rect.minY, rect.maxX, rect.maxY, oldForestRecords[i] );
		}
		
		return rectChecker;
	}
	
	/**
	 * 全角半角どちらかが一致するか
	 */
	private boolean isSameFullHalf( String val1, String val2 )
	{
		// Two blanks match, and a blank never matches a filled value. Otherwise, for example, "12"
		// and "１２" match because their half-width forms are equal.
		if( (val1 == null || val1.length() == 0 ) && (val2 == null || val2.length() == 0 ) )
		{
			return true;
		}
		if( val1 == null || val1.length() == 0 ) return false;
		if( val2 == null || val2.length() == 0 ) return false;
		
		String val1H = StringUtil.getHalfString( val1 );
		String val1F = StringUtil.getFullString( val1 );
		
		String val2H = StringUtil.getHalfString( val2 );
		String val2F = StringUtil.getFullString( val2 );
		
		if( val1H.compareTo(val2H) == 0 || val1F.compareTo(val2F) == 0 ) return true;
		return false;
	}
	
	/**
	 * 分収林か
	 */
	private boolean isBunsyurin( SHPRecord bunsyurinRecords )
	{
		// Only the values 1 and 2 count. A null record is false.
		if( bunsyurinRecords == null ) return false;
		switch( bunsyurinRecords.getAttributeInt( "分収林" ) )
		{
		case 1:
		case 2:
			return true;
		}
		return false;
	}

	
	/**
	 * 所有形態コードが=A か
	 */
	private boolean isShoyukeitaiA( String shinStrs )
	{
		// Only a single upper-case character is accepted. The letters are A to N, P and Q, and 'O'
		// is not included.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case 'J':
		case 'K':
		case 'L':
		case 'M':
		case 'N':
		case 'P':
		case 'Q':
			return true;
		}
		return false;
	}
	
	/**
	 * 所有形態コードが=B か
	 */
	private boolean isShoyukeitaiB( String shinStrs )
	{
		// Only a single character from A to E is accepted.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
			return true;
		}
		return false;
	}
	
	/**
	 * 林地所有形態コードが=A か
	 */
	private boolean isRinchiShoyukeitaiA( String shinStrs )
	{
		// Only a single character from A to K is accepted.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
		case 'G':
		case 'H':
		case 'I':
		case 'J':
		case 'K':
			return true;
		}
		return false;
	}
	
	/**
	 * 林地所有形態コードが=B か
	 */
	private boolean isRinchiShoyukeitaiB( String shinStrs )
	{
		// Only a single character from A to C is accepted.
		if( shinStrs == null || shinStrs.length() != 1 ) return false;
		switch( shinStrs.charAt(0) )
		{
		case 'A':
		case 'B':
		case 'C':
			return true;
		}
		return false;
	}
	
	
	/**
	 * 在村不在村の値が市町村・住所のコードと矛盾しないか
	 * 
	 * @return 問題なければtrue
	 */
	private boolean check23ZaisonFuzaison( SHPRecord shinRec, ForestCode forestCode, SHPPolyline polyline, Point3d point, CheckInfo checkInfo )
	{
		appMediator.getLandReport();
		
		if( shinRec.hasAttributeValue( "在村不在村" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[在村不在村]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		int zaison = shinRec.getAttributeInt( "在村不在村" );
		// Only values 1 to 5 are accepted. Anything else, including a value that failed to parse,
		// is reported.
		switch( zaison )
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break;
		default:
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[在村不在村]が["+zaison+"]です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		if( shinRec.hasAttributeValue( "市町村" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[市町村]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		int sichoson = shinRec.getAttributeInt( "市町村" );
		if( shinRec.hasAttributeValue( "住所" ) == false )
		{
			boolean hideAll = AppOpt.hide( consecutiveChecked++ );
			checkInfo.addInfo( consecutiveChecked, "属性[住所]が空白です"+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
			return false;
		}
		
		int juusyo = shinRec.getAttributeInt( "住所" );
		
		// 住所=49 なら在村不在村=5
		if( juusyo == 49 ) 
		{
			if( zaison != 5 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=5になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 住所=1～48(43以外) なら在村不在村=4
		if( (1 <= juusyo && juusyo <= 48) && juusyo != 43 )
		{
			if( zaison != 4 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=4になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 在村＝市町村＝住所
		if( sichoson == juusyo )
		{
			if( zaison != 1 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=1になるべきです 市町村=住所="+sichoson+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		// 在村＝市郡町村部レベル
		String sichoSonStr1 = forestCode.getCityDistinctName( sichoson );
		String sichoSonStr2 = forestCode.getCityDistinctName( juusyo );
		if( sichoSonStr1 != null && sichoSonStr2 != null && sichoSonStr1.compareTo( sichoSonStr2 ) == 0 )
		{
			if( zaison != 2 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=2になるべきです 市町村="+sichoson+" 住所="+juusyo+" 郡市名="+sichoSonStr1+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				return false;
			}
			return true;
		}
		
		String juusyoPref = forestCode.getCityPrefString( juusyo );
		// Address 43 always ends here as expected value 3 unless an earlier rule matched. For
		// example, municipality 201 with address 43 and different district names must have 3.
		if( juusyo == 43 || (juusyoPref != null && juusyoPref.length() > 0) )
		{
			if( zaison != 3 )
			{
				boolean hideAll = AppOpt.hide( consecutiveChecked++ );
				checkInfo.addInfo( consecutiveChecked, "在村不在村=3になるべきです 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
				// No matching rule still returns true. The case is reported but does not count as
				// a failure.
				return false;
			}
			return true;
		}
		
		boolean hideAll = AppOpt.hide( consecutiveChecked++ );
		checkInfo.addInfo( consecutiveChecked, "在村不在村について判定できません"+"  市町村="+sichoson+" 住所="+juusyo+getAppendString( shinRec ), hideAll ? null : polyline, hideAll ? null : point );
		return true;
	}
	
	private String getAppendString( SHPRecord shinRec )
	{
		String fRinban = shinRec.getAttributeString( "林班" );
		String fShoban = shinRec.getAttributeString( "小班" );
		String fEban   = shinRec.getAttributeString( "枝番" );
		
		// Missing values print as empty, so the suffix always has the form " 林班=.. 小班=.. 枝番=..".
		if( fRinban == null ) fRinban = "";
		if( fShoban == null ) fShoban = "";
		if( fEban   == null )   fEban = "";
		return " 林班="+fRinban+" 小班="+fShoban+" 枝番="+fEban;
	}
	
	
}
