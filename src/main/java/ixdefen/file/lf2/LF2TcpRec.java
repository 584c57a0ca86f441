package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;

/**
 * 数値地形図データファイル(CGI)図根点作業規定準拠項目クラス
 */
public class LF2TcpRec extends LF2Point implements Cloneable, Comparable,
	StateEditable, GeoStorable
{
	///等級種別
	protected int gradeLevel;

	/**
	 * コンストラクタ
	 * @param coordX 座標値X
	 * @param coordY 座標値Y
	 * @param coordZ 座標値Z
	 * @param strCoordX 編集用文字列(省略時はnull)
	 * @param strCoordY 編集用文字列(省略時はnull)
	 * @param strCoordZ 編集用文字列(省略時はnull)
	 * @param pointName 図根点名称(省略時はnull)
	 * @param pointKind 点種別
	 * @param gradeLevel 等級種別(0～5)
	 * @param markerKind 標識種別(-1は省略)
	 * @param materialKind 材質種別(-1は省略)
	 * @param surveyDate 測定年月日
	 * @param surveyMethod 測定方法(-1は省略)
	 */
	public LF2TcpRec(double coordX, double coordY, double coordZ,
			String strCoordX, String strCoordY, String strCoordZ,
			String pointName, int pointKind, int gradeLevel,
			int markerKind, int materialKind,
			String surveyDate, int surveyMethod){
		super(coordX, coordY, coordZ, strCoordX, strCoordY, strCoordZ,
			pointName, pointKind, markerKind, materialKind, surveyDate,
			surveyMethod);

		// Unlike setGradeLevel, the constructor stores gradeLevel without a range check.
		this.gradeLevel = gradeLevel;
	}

	/**
	 * クローン作成
	 * @return クローン
	 */
	@Override
	public Object clone(){
		//上位のデータをコピー
		LF2TcpRec newObj = (LF2TcpRec)super.clone();
		//自分
		newObj.gradeLevel = gradeLevel;
		return newObj;
	}

	//------------------------------------------------------------------------
	// フィールド操作
	//------------------------------------------------------------------------

	/**
	 * 等級種別 を取得
	 * @return 等級種別
	 */
	public final int getGradeLevel(){
		return gradeLevel;
	}

	/**
	 * 等級種別 を設定
	 * @param gradeLevel 等級種別
	 */
	public void setGradeLevel(int gradeLevel){
		// Values outside 0 to 5 are only reported through Chk.wrt and are still stored.
		switch(gradeLevel){
			//値域チェック
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				break;
			default:
				Chk.wrt("LF2Point::setGradeLevel value=" + gradeLevel);
				break;
		}

		this.gradeLevel = gradeLevel;
	}

	/**
	 * 拡張データを更新
	 * @param pointName 図根点名称(省略時はnull)
	 * @param pointKind 点種別
	 * @param gradeLevel 等級種別(0～5)
	 * @param markerKind 標識種別(-1は省略)
	 * @param materialKind 材質種別(-1は省略)
	 * @param surveyDate 測定年月日
	 * @param surveyMethod 測定方法(-1は省略)
	 */
	public void updateMisc(String pointName, int pointKind, int gradeLevel,
		int markerKind, int materialKind, String surveyDate, int surveyMethod){
		//LF2_Point
		this.pointName = pointName;
		// Coordinates are left unchanged, and gradeLevel is stored without the range check.
		this.pointKind = pointKind;
		this.markerKind = markerKind;
		this.materialKind = materialKind;

		this.surveyDate = surveyDate;
		this.surveyMethod = surveyMethod;

		//自分
		this.gradeLevel = gradeLevel;
	}

	//------------------------------------------------------------------------
	// インターフェース実装アウトバウンドメソッド(StateEditable)
	//------------------------------------------------------------------------

	/**
	 * インスタンスを文字列形式で取得
	 * @return インスタンスの文字列形式
	 */
	@Override
	public String toString(){
		StringBuffer dest = new StringBuffer();
		// strY is shown before strX, the same order used for the file columns; Z appears only when
		// present.
		dest.append("【図根点名称(" + pointName + "),");
		dest.append("座標(" + strY + ", " + strX);
		if(strZ != null){
			dest.append(", " + strZ);
		}
		dest.append(")");
		dest.append("】");

		return dest.toString();
	}

	/**
	 * 他のLF2TcpRecとの比較
	 * @param obj 比較対象のオブジェクト
	 * @return 上位クラスの比較結果
	 */
	@Override
	public int compareTo(Object obj){
		return super.compareTo(obj);
	}

	/**
	 * 格納ReDoデータ追加
	 * @param table 格納ReDoテーブル( Key:自分 Value:自分のコピーデータ)
	 */
	@Override
	public void storeState(Hashtable table){
		// Only the first storeState call for a table records a copy, so the table keeps the state
		// from before the first change.
		if(table.containsKey(this) == false){
			table.put(this, clone());
		}
	}

	/**
	 * 格納ReDoデータ復帰
	 * @param table 格納ReDoテーブル( Key:自分 Value:自分のコピーデータ)
	 */
	@Override
	public void restoreState(Hashtable table){
		Object anObject = table.get(this);
		if(anObject == null){
			ErrorLog.println("LF2TcpRec::restoreState null this object");
			return;
		}
		if(anObject instanceof LF2TcpRec == false){
			ErrorLog.println("LF2TcpRec::restoreState not LF2TcpRec");
			return;
		}

		//データ復帰
		restoreState(anObject);
	}


	/**
	 * 格納ReDoデータ復帰
	 * @param anObject 格納ReDoデータ
	 */
	@Override
	public void restoreState(Object anObject){
		if(anObject == null){
			ErrorLog.println("LF2TcpRec::restoreState null this object");
			return;
		}
		if(anObject instanceof LF2TcpRec == false){
			ErrorLog.println("LF2TcpRec::restoreState not LF2TcpRec");
			return;
		}

		// Inherited fields are restored by the superclass first, then gradeLevel is set from the
		// copy.
		LF2TcpRec sLF2TcpRec = (LF2TcpRec)anObject;
		//データ復帰
		//上位のデータ復帰
		super.restoreState(sLF2TcpRec);

		//自分
		this.gradeLevel = sLF2TcpRec.gradeLevel;
	}

	//------------------------------------------------------------------------
	// ライブラリ内アウトバウンドメソッド
	//------------------------------------------------------------------------

	/**
	 * CGIファイルの主題属性記述部データとして書き込み(rec ID:TCP)
	 * @param writer 数値地形図データ(CGIファイル)のTCP行出力ストリーム
	 */
	void writeToFile(PrintWriter writer){
		// The X column is filled from strY and the Y column from strX. Every optional field still
		// writes its comma, so columns keep their positions and the line ends with a comma. With
		// no Z, point kind 1, grade 2, and no marker, material, date or method, the line is
		// "N,Y,X,,1,2,,,,,".
		StringBuffer lineStr = new StringBuffer(
			StringUtil.getFullString(pointName) + "," + //図根点名称
			StringUtil.getHalfString(strY) + "," + //座標値X
			StringUtil.getHalfString(strX) + "," + //座標値Y
			(strZ != null ? StringUtil.getHalfString(strZ) : "") + ","+ //座標値Z(Optional)
			pointKind + "," + //点種別
			gradeLevel + "," + //等級種別
			(markerKind != -1 ? markerKind + "," : "," ) + //標識種別(Optional)
			(materialKind != -1 ? materialKind + "," : "," ) //材質種別(Optional)
		);
		if(surveyDate != null && surveyDate.length() > 0){
			lineStr.append(StringUtil.getFullString(surveyDate) + ","); //測定年月日(Optional)
		}else {
			lineStr.append(","); //測定年月日(Optional)
		}
		lineStr.append(
			(surveyMethod != -1 ? surveyMethod + "," : "," ) //測定方法(Optional)
		);

		//ファイルに書き込み
		writer.println(lineStr);
	}

	/**
	 * 「数値地形図データファイル 」をＳＹＬＫ形式に書き込む
	 * @param textMode true:文字モード false:数値モード
	 * @param row 出力する行
	 * @param writer 書き込みライター
	 */
	void writeToSYLK(boolean textMode, int row, PrintWriter writer){
		// col is advanced even when Z is absent, so later cells stay in fixed columns. Text mode
		// writes coordinates as text cells and number mode writes them as numbers.
		int col = 0;
		SLKWriteUtil.writeCell(writer, row, col ++,
			StringUtil.getFullString(pointName) ); // 図根点名称
		if(textMode == true){
			SLKWriteUtil.writeCell(writer, row, col ++,
				StringUtil.getHalfString(strY) ); //座標値X
			SLKWriteUtil.writeCell(writer, row, col ++,
				StringUtil.getHalfString(strX) ); //座標値Y
			if(strZ != null){
				SLKWriteUtil.writeCell(writer, row, col ++,
					StringUtil.getHalfString(strZ) );
			}
			else{
				//座標値Z(Optional)
				col ++;
			}
		}
		else{
			SLKWriteUtil.writeNumber(writer, row, col ++,
				StringUtil.getHalfString(strY) ); //座標値X
			SLKWriteUtil.writeNumber(writer, row, col ++,
				StringUtil.getHalfString(strX) ); //座標値Y
			if(strZ != null){
				SLKWriteUtil.writeNumber(writer, row, col ++,
					StringUtil.getHalfString(strZ) );
			}
			else{
				//座標値Z(Optional)
				col ++;
			}
		}
		SLKWriteUtil.writeCell(writer, row, col ++, pointKind); //点種別
		SLKWriteUtil.writeCell(writer, row, col ++, gradeLevel); //等級種別
		SLKWriteUtil.writeNumber(writer, row, col ++, //標識種別(Optional)
			(markerKind != -1 ? (markerKind + "" ) : "") );
		SLKWriteUtil.writeNumber(writer, row, col ++, //材質種別(Optional)
			(materialKind != -1 ? (materialKind + "" ) : "") );
		// The survey date is written as it is here, while writeToFile converts it with
		// getFullString.
		SLKWriteUtil.writeCell(writer, row, col ++,
			(surveyDate != null ? surveyDate : "")); // 測定年月日(Optional)
		SLKWriteUtil.writeNumber(writer, row, col ++, //測定方法(Optional)
			(surveyMethod != -1 ? (surveyMethod + "" ) : "")) ;
	}

	/**
	 * 属性オブジェクト取得
	 * @return 属性オブジェクト
	 */
	@Override
	public AttrInfo getAttrInfo(){
		// name stays null, so the attribute is added with only its label.
		String name = null; //オブジェクト名
		AttrInfo attr = null; //主題属性
		attr = super.getAttrInfo();
		attr.addAttribute(null,
			Lang.select("図根点", "TCP point"), name, false, false);
		return attr;
	}
}
