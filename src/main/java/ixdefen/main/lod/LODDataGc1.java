/*
 * Loads the level count, texture size and 3D extent of one LOD data set from a comma-separated
 * file, then holds the child LODDataGc2 instances and drives their display. createLodDataGc1 must
 * run first, then setLODDataGc2 supplies the children and indexes their XY rectangles in a
 * RectChecker. Each processDisplay pass builds one square window per level around the eye. It then
 * visits the children in order of distance: those containing the eye, then those in widening
 * rectangles, then the rest. The setters and getLoadStatus dereference the child array, so they
 * need setLODDataGc2 to have been called.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVTokenizer;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

/**
 * LODデータ管理クラス1。LODデータを構成する複数のLODデータ管理インスタンスを保持している。
 *
 */
public class LODDataGc1 {
	/** RectChecker に渡すタイルあたりの矩形数 */
	private static final int RECTANGLE_PER_TILE = 1;

	/** マルチ画像ファイル名 */
	private String fileName;
	/** レベル数 */
	private int levelCount;
	/** テクスチャーサイズ */
	private int textureSize;
	/** 全体の範囲 */
	private Rect3d rect3dWhole;
	/** 生成済みLODDataGc2 */
	private LODDataGc2[] lodDataGc2Array;
	/** LODDataGc2の検索用クラス */
	private RectChecker rectCheckerGc2;
	/** レベル下の画像の範囲を決める変数1 */
	private double widthLevel0 = 100.0;

	/** 作業用変数：ロード中 */
	private boolean loading;
	/** 作業用変数 */
	private ArrayList arrayListWork;
	/** 作業用変数 */
	private HashSet hashSetWork;

	LODDataGc1(String fileName) {
		// The extent is created here so that the parser can write its min/max fields directly; any
		// axis without a range record keeps Rect3d's initial values.
		this.rect3dWhole = new Rect3d();
		this.fileName = fileName;
		Chk.wrt("LODDataGc1::LODDataGc1 fileName=["+fileName+"]");
	}

	/**
	 * CSVファイルからLODDataGc1インスタンスを設定する元データを読み込み、
	 * インスタンスを構築する。このとき、元データを満たしているかチェックする
	 * @param file 元データをもつCSVファイル
	 * @param mediator アプリケーションのMediatorクラス
	 */
	static LODDataGc1 createLodDataGc1(File file, AppMediator mediator) {
		// Returns null when the file cannot be opened, or when the level count or texture size is
		// absent or not positive; only then is a warning dialog shown.
		mediator.getLandReport().report(Reportable.REPORT,file.getAbsolutePath());
		LODDataGc1 lodDataGc1 = new LODDataGc1(file.getName());
		try {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			LODDataGc1.createLodDataGc1(lodDataGc1, br, mediator);
			br.close();
		}
		catch(IOException e) {
			//とっとと終了
			e.printStackTrace();
			return null;
		}
		//「レベル数」チェック
		if(lodDataGc1.levelCount <= 0) {
			mediator.showWarningDialog("",file.getAbsolutePath()+"には[レベル数]が記録されていません");
			return null;
		}
		//「テクスチャサイズ」チェック
		if(lodDataGc1.textureSize <= 0) {
			mediator.showWarningDialog("",file.getAbsolutePath()+"には[テクスチャサイズ]が記録されていません");
			return null;
		}
		return lodDataGc1;
	}

	/**
	 * 入力 からLODDataGc1インスタンスを設定する元データを読み込み、
	 * インスタンスを構築する。ただし「チェック」は行わない
	 * @param lodDataGc1 生成するLODDataGc1インスタンス
	 * @param br 元データを読み込むBufferedReader
	 * @param mediator アプリケーションのMediatorクラス
	 */
	private static void createLodDataGc1(LODDataGc1 lodDataGc1, BufferedReader br, AppMediator mediator) {
		LandReport report = mediator.getLandReport();
		// A read error ends parsing silently, keeping whatever values were set before it, so the
		// caller's checks decide whether the result is usable.
		try {
			while(true) {
				String record = br.readLine();
				if(record == null) {
					//ファイルの終わり
					break;
				}
				report.report(Reportable.REPORT,record);
				//カンマ区切りのレコード
				CSVTokenizer st = new CSVTokenizer(record);
				// Records with fewer than two tokens are skipped, as are unknown identifiers; a
				// repeated identifier overwrites the earlier value.
				if(st.hasMoreTokens() == false)
					continue;
				String id = st.nextToken();
				if(st.hasMoreTokens() == false)
					continue;
				String value1 = st.nextToken();
				if(id.compareTo("レベル数") == 0) {
					lodDataGc1.levelCount = StringUtil.parseInt(value1);
				}
				else if(id.compareTo("テクスチャサイズ") == 0) {
					lodDataGc1.textureSize = StringUtil.parseInt(value1);
				}
				else if(id.compareTo("範囲X") == 0) {
					// Range records take a third token as the maximum, e.g. a record naming 範囲X
					// with values 0 and 1000 gives minX 0 and maxX 1000.
					String value2 = st.nextToken();
					lodDataGc1.rect3dWhole.minX = StringUtil.parseDouble(value1);
					lodDataGc1.rect3dWhole.maxX = StringUtil.parseDouble(value2);
				}
				else if(id.compareTo("範囲Y") == 0) {
					String value2 = st.nextToken();
					lodDataGc1.rect3dWhole.minY = StringUtil.parseDouble(value1);
					lodDataGc1.rect3dWhole.maxY = StringUtil.parseDouble(value2);
				}
				else if(id.compareTo("範囲Z") == 0) {
					String value2 = st.nextToken();
					lodDataGc1.rect3dWhole.minZ = StringUtil.parseDouble(value1);
					lodDataGc1.rect3dWhole.maxZ = StringUtil.parseDouble(value2);
				}
				else {
					//想定外のカンマ区切りのレコード
					continue;
				}
			}
		}
		catch(IOException e) {
			//読み込みエラー時はそこまでの内容で終了
			return;
		}
	}
	int getLevelCount() {
		return levelCount;
	}
	Rect3d getRect3dWhole() {
		return rect3dWhole;
	}
	/**
	 * マルチ画像ファイル名を返す
	 * @return マルチ画像ファイル名
	 */
	String getFileName() {
		return fileName;
	}

	/**
	 * 配下のLODデータ管理インスタンスをセットする
	 * @param lodDataGc2Array 配下のLODデータ管理インスタンス
	 */
	void setLODDataGc2(LODDataGc2[] lodDataGc2Array) {
		this.lodDataGc2Array = lodDataGc2Array;
		// The work collections are sized to the child count because one search can return at most
		// every child.
		arrayListWork = new ArrayList(lodDataGc2Array.length);
		hashSetWork = new HashSet(lodDataGc2Array.length);
		//全体範囲で検索用クラスを作成し、配下の範囲を登録
		Rect2d rect2dWhole = new Rect2d(rect3dWhole.minX, rect3dWhole.minY, rect3dWhole.maxX, rect3dWhole.maxY);
		// The checker covers only the XY plane of the whole extent; Z is ignored for searching.
		rectCheckerGc2 = new RectChecker(rect2dWhole, lodDataGc2Array.length, RECTANGLE_PER_TILE);
		for(int i = 0; i < lodDataGc2Array.length; i ++) {
			Rect3d rect3dWhole = lodDataGc2Array[i].getRect3dWhole();
			// Each child is registered as the source of its rectangle, which processDisplay
			// recovers through Rect2s.getSource.
			rectCheckerGc2.addRect(rect3dWhole.minX, rect3dWhole.minY, rect3dWhole.maxX, rect3dWhole.maxY, lodDataGc2Array[i]);
		}
	}


	/**
	 * 画像を表示する
	 * @param eye 視点
	 * @param frustumTransform3D フラスタム
	 * @param color 色（単色のときのみ有効？）
	 */
	void processDisplay(
			Point3d eye,
			Transform3D frustumTransform3D,
			boolean escapeFromGC,
			Color color,
			int colorRepresentMethod,
			int elevationAmpSide,
			double elevationAmpLevel) {
		// Re-entrancy guard: a call made while a pass is running returns at once, and the finally
		// block clears the flag even on the early return below.
		if(loading)
			return;
		try {
			loading = true;
			if(lodDataGc2Array == null)
				return;
			//ワク作り
			Rect2d[] limitRect = new Rect2d[levelCount];
			int width = 1;
			for(int i = 0; i < levelCount; i++) {
				// The window doubles per level: with widthLevel0 of 100 and the eye at x 0, level
				// 0 spans -50 to 50, level 1 spans -100 to 100, and level 2 spans -200 to 200.
				double halfWidth = widthLevel0 * width / 2;
				limitRect[i] = new Rect2d(eye.x - halfWidth, eye.y - halfWidth, eye.x + halfWidth, eye.y + halfWidth);
				width *= 2;
			}
			//処理メイン
			double xLen = 500.0;
			double yLen = 500.0;
			// The set records children whose processDisplay returned true, so later passes skip
			// them; a child that returned false can be processed again.
			hashSetWork.clear();
			//１点を含む矩形のサーチ
			int n = rectCheckerGc2.getRectByPoint(eye.x, eye.y, arrayListWork);
			if(n > 0) {
				for(int i = 0; i < n; i++) {
					LODDataGc2 lodDataGc2 = (LODDataGc2)((Rect2s)arrayListWork.get(i)).getSource();
					if(lodDataGc2.processDisplay(eye, textureSize, limitRect, frustumTransform3D, escapeFromGC, color, colorRepresentMethod
							, elevationAmpSide, elevationAmpLevel) == true) {
						hashSetWork.add(lodDataGc2);
					}
					Rect2d rect2d1 = lodDataGc2.getRect2dImage();
					// Half the image width plus one, taken from the last child that contains the
					// eye, e.g. a 1000-wide image gives 501.
					xLen = (rect2d1.maxX - rect2d1.minX) / 2.0 + 1.0;
					yLen = (rect2d1.maxY - rect2d1.minY) / 2.0 + 1.0;
				}
			}
			// Five searches, doubling each time, e.g. half-widths of 501, 1002, 2004, 4008 and
			// 8016.
			for(int i = 0; i < 5; i++) {
				//近傍の矩形のサーチ
				n = rectCheckerGc2.getRectByRectangle(
								eye.x - xLen,
								eye.y - yLen,
								eye.x + xLen,
								eye.y + yLen,
								arrayListWork);
				//近傍の矩形の処理
				for(int j = 0; j < n; j++) {
					LODDataGc2 lodDataGc2 = (LODDataGc2)(((Rect2s)arrayListWork.get(j)).getSource());
					if(hashSetWork.contains(lodDataGc2) == false) {
						if(lodDataGc2.processDisplay(eye, textureSize, limitRect, frustumTransform3D, escapeFromGC, color, colorRepresentMethod
								, elevationAmpSide, elevationAmpLevel) == true) {
							hashSetWork.add(lodDataGc2);
						}
					}
				}
				xLen *= 2.0;
				yLen *= 2.0;
			}
			// Children not found near the eye, or not yet accepted, are processed last so that
			// every child is visited in each pass.
			for(int i = 0; i < lodDataGc2Array.length; i++) {
				if(hashSetWork.contains(lodDataGc2Array[i]) == false)
					lodDataGc2Array[i].processDisplay(eye, textureSize, limitRect, frustumTransform3D,
							escapeFromGC, color, colorRepresentMethod, elevationAmpSide, elevationAmpLevel);
			}
			// Memory is freed only after every child has been processed, passing true; the
			// freeMemory method below passes false instead.
			arrayListWork.clear();
			hashSetWork.clear();
			//メモリを解放
			for(int i = 0; i < lodDataGc2Array.length; i ++)
				lodDataGc2Array[i].freeMemory(true);
		}
		finally {
			loading = false;
		}
	}
	/**
	 * メモリを解放
	 */
	void freeMemory() {
		if(lodDataGc2Array == null)
			return;
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].freeMemory(false);

	}
	/**
	 * ロード状態を出力する（デバッグ用
	 * @return ロード状態
	 */
	String getLoadStatus() {
		// Counts children per current level; levels outside 0 to levelCount-1 are not counted. For
		// example, with three levels and children at 0, 0, 2 and -1, the result is the file name,
		// then 3, then (2,0,1).
		int[] loadCount = new int[levelCount];
		for(int i = 0; i < lodDataGc2Array.length; i ++) {
			int level = lodDataGc2Array[i].getCurrentLevel();
			if(level < 0 || level >= loadCount.length)
				continue;
			loadCount[level] ++;

		}
		StringBuffer stringBuffer = new StringBuffer();
		int count = 0;
		for(int i = 0; i < levelCount; i++) {
			if(i != levelCount -1)
				stringBuffer.append(loadCount[i]+",");
			else
				stringBuffer.append(loadCount[i]);
			count += loadCount[i];
		}
 		return " "+fileName+":"+count+"("+stringBuffer.toString()+")";
	}

	/**
	 * マテリアルを返す（常に null）
	 * @param materialMode マテリアルの種類
	 * @return null
	 */
	Material getMaterial(int materialMode) {
		// Always returns null, after writing the requested mode to the Chk log.
		Chk.wrt("LODDataGc1::getMaterial type="+materialMode);
		return null;
	}
	/**
	 * テクスチャーマッピングの有無を設定する
	 * @param enable テクスチャーマッピングの有無（true:ある）
	 */
	void setEnableTexture(boolean enable) {
		// Forwards the flag unchanged to every child; the colour, polygon, shade and elevation
		// setters below follow the same pattern.
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setEnableTexture(enable);
	}

	/**
	 * 配下のLODデータ管理インスタンスに色を設定する
	 * @param color 色
	 */
	void setColor(Color3f color) {
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setColor(color);
		
	}

	/**
	 * 配下のLODデータ管理インスタンスを非表示にする
	 */
	void setUnVisible() {
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setUnVisible();
	}

	/**
	 * 配下のLODデータ管理インスタンスにポリゴンモードを設定する
	 * @param polygonMode ポリゴンモード
	 */
	void setPolygonMode(int polygonMode) {
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setPolygonMode(polygonMode);
		
	}
	/**
	 * 配下のLODデータ管理インスタンスにシェードモデルを設定する
	 * @param shadeModel シェードモデル
	 */
	void setShadeModel(int shadeModel) {
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setShadeModel(shadeModel);
		
	}

	/**
	 * 配下のLODデータ管理インスタンスに標高オフセットを設定する
	 * @param elev 標高オフセット
	 */
	void setElevOffset(double elev) {
		for(int i = 0; i < lodDataGc2Array.length; i ++)
			lodDataGc2Array[i].setElevOffset(elev);
		
	}
	
}
