package ixdefen.main.fgd;

import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point2d;

/**
 * 数値標高モデルの情報クラス
 */
public class FGDDem2Info implements Comparable {
	private String fileNameXml;			//xmlファイル名
	private String fileNameZip;			//zipファイル名
	BLMesh blMesh;						//BLMesh
	
	/**
	 * コンストラクタ
	 * @param fileNameXml		String
	 * @param fileNameZip		String
	 * @param blMesh			BLMesh
	 */
	FGDDem2Info(String fileNameXml,String fileNameZip,BLMesh blMesh){
		this.fileNameXml = fileNameXml;
		this.fileNameZip = fileNameZip;
		this.blMesh = blMesh;
		
		Chk.wrt("FGDDem2Info::FGDDem2Info fileNameXml=[" + fileNameXml + "]");
		if(fileNameZip != null){
			Chk.wrt("FGDDem2Info::FGDDem2Info fileNameZip=[" + fileNameZip + "]");
		}else{
			Chk.wrt("FGDDem2Info::FGDDem2Info fileNameZip is null");
		}
	}
	
	/**
	 *	compareToメソッド
	 */
	public int compareTo(Object obj) {
		FGDDem2Info mcmInfo2 = (FGDDem2Info)obj;
		//XMLファイル名順に並べる
	    return fileNameXml.compareTo(mcmInfo2.fileNameXml);
	}
	/**
	 * XMLファイル名の取得
	 */
	public String getFileNameXml(){
		return fileNameXml;
	}
	/**
	 * ZIPファイル名の取得
	 */
	public String getFileNameZip(){
		return fileNameZip;
	}
	/**
	 * ポリライン情報の作成
	 * @param type
	 * @return Polyline2d
	 */
	public Polyline2d createPolyline2d(int type){
		return blMesh.createPolyline2d(type);
	}
	/**
	 * 点情報の作成
	 * @param type
	 * @return Point2d
	 */
	public Point2d createPoint2d(int type){
		return blMesh.createPoint2d(type);
	}
}
