package ixdefen.file.sim;

import java.awt.Graphics;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

/**
 * 座標属性。
 * 点座標情報を保持します。
 * 
 *
 */
public class SIMPoint extends SIMElem {
	
	static final int KIND_A01 = 0;//任意の座標
	
	private static final int DECIMAL_PLACE_3 = 3;//小数点以下の桁数
	
	private static final int DRAW_RADIUS = 2;
	
	/**
	 * Only KIND_A01 is ever assigned, so getAttrInfo always reports 区分 A01.
	 */
	private int pointKind = KIND_A01;
	
	/** 点番号(無い場合有り得る) */
	private int pointNumber;
	
	/** 点名称(無い場合有り得る) */
	private String pointName;
	
	/** 基座標系での平面座標 X */
	protected String strX;

	/** 基座標系での平面座標 Y */
	protected String strY;
	
	/** 座標 Z */
	protected String strZ;
	
	/** この点属性を参照されたことがあるか */
	private boolean isRefered;
	
	/**
	 * オプションデータ。１つだけつけることができる。
	 */
	private Object option;
	
	/**
	 * Numeric coordinates are taken as given by the caller. coordZ is stored even when strZ is
	 * null, so check is3D before relying on it.
	 */
	private double coordX,coordY,coordZ;
	
	/**
	 * コンストラクタ。数値化した値も渡す。
	 * @param pointNumber
	 * @param pointName
	 * @param strX
	 * @param strY
	 * @param strZ
	 * @param coordX
	 * @param coordY
	 * @param coordZ
	 * @param simData
	 * @param lineNumber
	 */
	public SIMPoint(int pointNumber,String pointName,
			String strX, String strY, String strZ,
			double coordX, double coordY, double coordZ,
			SIMData simData, int lineNumber){
		super(simData, lineNumber);
		
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
		
		this.pointNumber = pointNumber;
		this.pointName = pointName;
		
		this.strX = strX;
		this.strY = strY;
		this.strZ = strZ;
		
		// A missing or empty text X is rebuilt from the numeric value with 3 decimals, so getStrX
		// never returns null or empty after construction. The numeric value is kept as given.
		if(this.strX == null || this.strX.length() == 0){
			Chk.wrt("SIMPoint::SIMPoint strX=[" + this.strX + "]");
			this.strX = Fmt.fmt(coordX, DECIMAL_PLACE_3);
		}
		if(this.strY == null || this.strY.length() == 0){
			Chk.wrt("SIMPoint::SIMPoint strY=[" + this.strY + "]");
			this.strY = Fmt.fmt(coordY, DECIMAL_PLACE_3);
		}
		// Z works the other way: an empty text Z becomes null, because null is what marks a point
		// as 2D in is3D, toStringInfo and getAttrInfo.
		if(this.strZ != null && this.strZ.length() == 0){
			Chk.wrt("SIMPoint::SIMPoint strZ=[" + this.strZ + "]");
			this.strZ = null;
		}
	}//SIMPoint
	
	/**
	 * この SIM属性を参照されたことをセットする。
	 */
	public final void setRefered(){
		isRefered = true;
	}
	
	/**
	 * この属性を参照されたことがあるか
	 * @return この属性を参照されたことがあるか
	 */
	public final boolean isRefered(){
		return isRefered;
	}
	
	/**
	 * 点番号を取得する。
	 * @return 点番号
	 */
	public final int getPointNumber() {
		return pointNumber;
	}

	/** 
	 * 点名称を取得する。ない場合は null を返す。 
	 */
	public final String getPointName() {
		return pointName;
	}
	
	/**
	 * メッセージ用の点名称を取得する。
	 * @return 点名称（なければ「」）
	 */
	public final String getPointNameForMessage() {
		return pointName == null ? "" : pointName;
	}

	/**
	 * 基座標系での平面座標 X を取得する。
	 * @return 基座標系での平面座標 X
	 */
	public String getStrX() {
		return strX;
	}

	/**
	 * 基座標系での平面座標 Y を取得する。
	 * @return 基座標系での平面座標 Y
	 */
	public String getStrY() {
		return strY;
	}

	/**
	 * 座標 Z を取得する。
	 * @return 座標 Z
	 */
	public String getStrZ() {
		return strZ;
	}
	
	/**
	 * オブジェクトの情報を取得する。
	 */
	@Override
	public String toString() {
		return toStringInfo(false);
	}
	
	/**
	 * オブジェクトの情報を取得する。
	 * @param isHidden マスクするか
	 * @return 情報
	 */
	public String toStringInfo(boolean isHidden){
		StringBuffer sb = new StringBuffer();
		
		if(isHidden) {
			sb.append("【点番号(###),");
			sb.append("点名称(###),");
		}else {
			sb.append("【点番号(" + pointNumber + "),");
			if (pointName != null) {// 点名称が無い場合があり得る
				sb.append("点名称(" + pointName + "),");
			} else {
				sb.append("点名称(),");
			}
		}
		
		// 位置
		if(!isHidden) {
			// The text prints Y before X. Masked output keeps the same shape with ###, and the
			// third slot appears only for 3D points.
			sb.append("座標(" + strY + "," + strX);
			if (strZ != null) {// Z座標があり得る
				sb.append("," + strZ);
			}
		}else {
			sb.append("座標(###,###");
			if (strZ != null) {// Z座標があり得る
				sb.append(",###");
			}
		}
		
		sb.append(")");
		
		if(isHidden) {
			// The file name is shown even when masked; only the line number is hidden.
			sb.append(simData.getFileName() + "での行番号(###)】");
		}else {
			sb.append(simData.getFileName() + "での行番号(" + lineNumber + ")】");
		}
		
		return sb.toString();
	}
	
	/**
	 * Z座標があるか
	 * @return 3Dかどうか
	 */
	public boolean is3D(){
		return strZ != null;// Z座標があり得る
	}// is3D
	
	/**
	 * 座標Ｘを取得する。数値化したもの。
	 * @return 座標Ｘ
	 */
	public final double getCoordX(){
		return coordX;
	}

	/**
	 * 座標Ｙを取得する。数値化したもの。
	 * @return 座標Ｙ
	 */
	public final double getCoordY(){ 
		return coordY;
	}

	/**
	 * 座標Ｚを取得する。数値化したもの。
	 * @return 座標Ｚ
	 */
	public final double getCoordZ(){
		return coordZ;// ある場合とない場合がある
	}
	
	/**
	 * オプションオブジェクトをセットする。
	 * @param option オプションオブジェクト
	 */
	public void setOptionObject(Object option) {
		this.option = option;
	}
	
	/**
	 * オプションオブジェクトを取得する。
	 * @return オプションオブジェクト
	 */
	public Object getOptionObject() {
		return option;
	}

	/**
	 * デバッグ用ダンプメソッド
	 * @param outx 出力ストリーム
	 * @param indent インデントの大きさ
	 */
	public void dump(PrintStream outx, int indent) {
		Util.printIndent(outx, indent);
		outx.println("SIMPoint::dump"//
				+ " lineNumber=" + lineNumber//
				+ " pointNumber=" + pointNumber//
				+ " pointName=" + pointName//
				+ " x=" + coordX//
				+ " y=" + coordY//
				+ " z=" + coordZ//
				);
	}

	/**
	 * SimPoint かどうか
	 * @param obj
	 * @return SimPoint かどうか
	 */
	public static final boolean isSimPoint(Object obj) {
		if(obj == null){
			return false;
		}
		if(obj instanceof SIMPoint){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 属性情報
	 * 属性名、値、基準名、固定か、条件満足状況のリストを返す。
	 * @return 属性情報
	 */
	public AttrInfo getAttrInfo() {
		AttrInfo out			= new AttrInfo(9);
		switch(pointKind) {
		case KIND_A01:
			out.addAttribute("区分", "A01", "座標", true, false);
			break;
		}
		
		out.addAttribute("点番号", Integer.toString(pointNumber), null, true, false);
		out.addAttribute("点名称", pointName, null, true, false);
		out.addAttribute("X", strX, null, true, false);
		out.addAttribute("Y", strY, null, true, false);
		out.addAttribute("Z", strZ, null, true, false);

		// An all-null entry sits between the point values and the file rows.
		out.addAttribute(null, null, null, false, false);

		out.addAttribute("ファイル名",simData.getFileName(),null,false, false);
		// The line number row is left out when lineNumber is 0 or less.
		if (lineNumber > 0) {
			out.addAttribute("行番号", Integer.toString(lineNumber), null, false, false);
		}
		return out;
	}// getAttrInfo

	void draw2D(Rect2d rect2d, int size, double[][] mat, Graphics g2d) {
		
		// A null rect draws every point; otherwise points outside it are skipped.
		if (rect2d != null) {
			if (!rect2d.isInside(coordX, coordY)) return;
		}
		
		double wx = coordX;
		double wy = coordY;
		// A size of 0 or less falls back to DRAW_RADIUS (2).
		DrawUtil.drawPoint(wx, wy +0.0, 0, size>0?size:DRAW_RADIUS,mat,g2d);
	}

	/**
	 * 未ライセンス時に座標を移動する。文字列の座標も更新する。
	 */
	void moveForNoLicense(double x, double y){
		// Text and numeric X and Y are replaced together so they stay consistent. Z and strZ are
		// left unchanged.
		coordX = x;
		coordY = y;
		strX = Fmt.fmt(coordX, DECIMAL_PLACE_3);
		strY = Fmt.fmt(coordY, DECIMAL_PLACE_3);
	}
}//SIMPoint
