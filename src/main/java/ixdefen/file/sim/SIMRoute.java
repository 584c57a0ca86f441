/*
 * Represents a route record of kind F00 on top of the polyline kept by SIMPolyline. It holds the
 * route and group numbers, name, kind code, optional distance and pitch strings, and the point
 * numbers that form the route. getAttrInfo turns these into labeled rows for display, ending with
 * the source file and line.
 */
package ixdefen.file.sim;

import java.io.PrintStream;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Util;

/**
 * 路線属性
 * F00 のときのオブジェクト
 * 
 *
 */
public class SIMRoute extends SIMPolyline {

	//F00 ＜共通部＞
	
	/** 路線番号 */
	private int routeNumber;
	
	/** グループ番号 */
	private int groupNumber;
	
	/** 路線名称 */
	private String routeName;
	
	/** 路線種別 */
	private int routeKind;

	/** 開始追加距離 */
	private String startDistance;
	
	/** ステーションピッチ */
	private String stationPitch;
	
	/** 中間ピッチ */
	private String middlePitch;
	
	/**
	 * 路線を構成する点番号
	 */
	private int[] pointNumber;

	/**
	 * コンストラクタ
	 */
	SIMRoute(//
			int routeNumber, int groupNumber,//
			String routeName, int routeKind, //
			String startDistance,//
			String stationPitch,
			String middlePitch, int[] pointNumber,
			Polyline3d polyline3d, SIMData simData, int lineNumber) {
		super(polyline3d, simData, lineNumber);
		
		this.routeNumber = routeNumber;
		this.groupNumber = groupNumber;
		this.routeName = routeName;
		this.routeKind = routeKind;
		this.startDistance = startDistance;
		this.stationPitch = stationPitch;
		this.middlePitch = middlePitch;
		// The point number array is stored as passed, and getPointNumber hands back that same
		// array.
		this.pointNumber = pointNumber;
		
	}// コンストラクタ

	/**
	 * 点の個数を取得する。点番号の数。
	 */
	@Override
	public final int getPointCount() {
		// Counts the listed point numbers rather than the polyline vertices used by the parent
		// method.
		return pointNumber.length;
	}///getPointCount

	public final int[] getPointNumber(){
		return pointNumber;
	}
	
	/**
	 * デバッグ用ダンプメソッド
	 */
	public void dump(PrintStream outx, int indent) {
		Util.printIndent(outx, indent);
		// Only the route number, name and kind are printed.
		outx.println("SIMRoute::dump"//
				+ " routeNumber=" + routeNumber//
				+ " routeName=" + routeName//
				+ " routeKind=" + routeKind//
				);
	}

	// -----------------------------------------------------------

	/**
	 * 路線番号を取得する。
	 * @return 路線番号
	 */
	public int getRouteNumber() {
		return routeNumber;
	}

	/**
	 * グループ番号を取得する。
	 * @return グループ番号
	 */
	public int getGroupNumber() {
		return groupNumber;
	}

	/**
	 * 路線名称を取得する。
	 * @return 路線名称
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * 路線種別を取得する。
	 * @return 路線種別
	 */
	public int getRouteKind() {
		return routeKind;
	}

	/**
	 * 開始追加距離を取得する。
	 * @return 開始追加距離
	 */
	public String getStartDistance(){
		return startDistance;
	}
	
	/**
	 * ステーションピッチを取得する。
	 * @return ステーションピッチ
	 */
	public String getStationPitch(){
		return stationPitch;
	}
	
	/**
	 * 中間ピッチを取得する。
	 * @return 中間ピッチ
	 */
	public String getMiddlePitch(){
		return middlePitch;
	}
	
	/**
	 * 属性情報
	 * 属性名、値、基準名、固定か、条件満足状況のリストを返す。
	 * @return 属性情報
	 */
	public AttrInfo getAttrInfo() {
		AttrInfo out = new AttrInfo(6);
		out.addAttribute("区分", "F00", "路線", true, false);
		out.addAttribute("路線番号", Integer.toString(routeNumber), null, true, false);
		out.addAttribute("グループ番号", Integer.toString(groupNumber), null, true, false);
		out.addAttribute("路線名称", (routeName != null ? routeName : ""), null, true, false);
		// Kinds 1 to 7 each add one row with its label. Any other value adds no kind row and is
		// only written to the check log.
		switch (routeKind) {
		case 1:
			out.addAttribute("路線種別", "1", "IP線(直線のみ)", true, false);
			break;
		case 2:
			out.addAttribute("路線種別", "2", "主要線(曲線含み)", true, false);
			break;
		case 3:
			out.addAttribute("路線種別", "3", "中心線(曲線含み)", true, false);
			break;
		case 4:
			out.addAttribute("路線種別", "4", "幅杭線左(直線のみ)", true, false);
			break;
		case 5:
			out.addAttribute("路線種別", "5", "幅杭線右(直線のみ)", true, false);
			break;
		case 6:
			out.addAttribute("路線種別", "6", "連続線(直線のみ)", true, false);
			break;
		case 7:
			out.addAttribute("路線種別", "7", "連続線(曲線含み)", true, false);
			break;
		default:
			Chk.wrt("SIMRoute::getAttrInfo routeKind=" + routeKind);
		}
		// The start distance controls all three distance rows, so station pitch and middle pitch
		// appear only together with it.
		if (startDistance != null) {
			out.addAttribute("開始追加距離", startDistance, null, true, false);
			out.addAttribute("ステーションピッチ", stationPitch, null, true, false);
			out.addAttribute("中間ピッチ", middlePitch, null, true, false);
		}
		
		// An all-null row separates the route fields from the file rows that follow.
		out.addAttribute(null, null, null, false, false);
		
		out.addAttribute("ファイル名",simData.getFileName(),null,false, false);
		// A zero or negative line number adds no line-number row.
		if(lineNumber > 0){
			out.addAttribute("行番号", Integer.toString(lineNumber), null, false, false);
		}
		return out;
	}// getAttrInfo

}//SIMRoute
