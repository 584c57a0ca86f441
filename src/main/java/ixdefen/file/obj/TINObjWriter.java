/*
 * Collects triangles through addTriPoint, merges apexes at the same coordinates into shared
 * numbered vertices, and writes them as an OBJ file with every vertex line before any face line.
 * addVertex finds an existing vertex by traversing a Tiles2d over the XY bounds with one reusable
 * FilterSearchVertex, and appends new vertices to vertexList so each vertex's 1-based number
 * matches its line in the output. writeObjFile runs after all triangles have been added; it writes
 * vertexList and then all or part of faceList, counting each line for progress, and stopTask stops
 * either loop.
 */
package ixdefen.file.obj;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.TraverseFilter;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 三角ポリゴンデータを objファイルへ出力する.
 * 
 * 頂点は重複したものが出力されないよう、Tiles2d を利用して同一座標の頂点を共有する。
 * 出力は頂点を先に行い、その後に面を出力する。
 */
public class TINObjWriter implements TriPointProcessable, Measurable {
    /**
     * Passed to Fmt.fmt for each coordinate that writeVertex prints.
     */
    private static final int PLACE = 3;

	/** 使うTilesの 1タイルあたりの頂点数. */
	private static final int VERTEX_PER_TILE = 10;



	// ////////////////////////////////////////
	// フィールド
	// ////////////////////////////////////////

	/** トラバース実行用. */
	private Tiles2d vertexTile;

	/** ファイル出力のため予めすべて記録しておく配列リスト. */
	private ArrayList vertexList;

	/** ファイル出力のため予めすべて記録しておく配列リスト. */
	private ArrayList faceList;

	/** vertexTile の accept 用. 同一座標の頂点が既に存在していれば受け入れる. */
	private FilterSearchVertex filterSearchVertex = new FilterSearchVertex();

	/** 点群バウンディングボックスの中心点X座標. */
	private double centerX;
	/** 点群バウンディングボックスの中心点Y座標. */
	private double centerY;

	// 進捗計測用
	private long currentCount = 0;
	private long totalCount = 0;
	private boolean isCanceled = false;
	private boolean isProcessDone = false;

	// ////////////////////////////////////////
	// メソッド
	// ////////////////////////////////////////

	/**
	 * TINObjWriterのコンストラクタ.
	 * @param rect2d バウンディングボックス
	 * @param size 初期容量
	 */
	public TINObjWriter(Rect2d rect2d, int size) {
		// rect2d bounds the tile grid used for vertex lookup, and size is the initial capacity for
		// the grid and both lists.
		this.vertexTile = new Tiles2d(rect2d, size, VERTEX_PER_TILE);

		this.vertexList = new ArrayList(size);
		this.faceList = new ArrayList(size);

		// バウンディングボックスの中心点
		centerX = (rect2d.minX + rect2d.maxX) / 2;
		centerY = (rect2d.minY + rect2d.maxY) / 2;
	}

	/**
	 * 1つの TriPointを受け付け、処理する.
	 * @param triPoint 三角ポリゴン
	 */
	@Override
    public void addTriPoint(TriPoint triPoint) {
		// Each apex is merged with any stored vertex at the same coordinates, so adjacent
		// triangles share vertex numbers in the output.
		OBJVertex v0 = addVertex(triPoint.apex0);
		OBJVertex v1 = addVertex(triPoint.apex1);
		OBJVertex v2 = addVertex(triPoint.apex2);

		OBJFace objFace = new OBJFace(v0, v1, v2);
		faceList.add(objFace);
	}

	/**
	 * TriPoint のリストを受け付け、処理する.
	 * @param alTriPoint 三角ポリゴンリスト
	 */
    public void addTriPoint(ArrayList alTriPoint) {
		// A null or empty list adds nothing.
		if (alTriPoint == null || alTriPoint.isEmpty()) {
			return;
		}

		Object[] oaPoint = alTriPoint.toArray();
		for (int idx = 0; idx < oaPoint.length; idx++) {
			addTriPoint((TriPoint)oaPoint[idx]);
		}
	}

	/**
	 * 頂点の追加. 同一座標の頂点があればそれを返す.
	 * @param point3d 座標点
	 * @return 追加した Vertex
	 */
	private OBJVertex addVertex(Point3d point3d) {
		// 同じ座標に頂点があるかを探す
		filterSearchVertex.initialize(point3d);
		// initialize must run first: it sets the search window and clears the previous result,
		// because one filter object serves every lookup.
		vertexTile.traverse(point3d.x, point3d.y, filterSearchVertex, false, null);

		OBJVertex vertex = filterSearchVertex.result;
		if(vertex == null) {
			// なければ新規作成
			int count = vertexList.size();
			// Pre-increment makes the number equal to the new list size, so with 4 stored vertices
			// the new one is 5, matching OBJ's 1-based indexing and its line position in
			// writeVertex.
			vertex = new OBJVertex(++count, point3d.x, point3d.y, point3d.z);

			// タイルに追加
			vertexTile.addPoint(point3d.x, point3d.y, vertex);

			// 配列に追加
			vertexList.add(vertex);
		}

		return vertex;
	}

	/**
	 * objファイルへの保存. 全保存/間引き保存 選択可とする.
	 * @param fileName ファイル名
	 * @param reportable エラーメッセージ出力先
	 * @param message 保存後メッセージ
	 * @param saveAll すべて保存するフラグ
	 * @return 保存データがあり、正常書き込み なら true
	 */
	public final boolean writeObjFile(String fileName, Reportable reportable, String message, boolean saveAll) {
		// 保存面データがひとつもなければ、ファイルを作成せずに false を返す
		int count = faceList.size();
		// With no faces, no file is created; isProcessDone is still set so progress reaches 100.
		if (count < 1) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + fileName + "保存で、三角ポリゴンデータがありません");
			}

			this.isProcessDone = true;
			return false;
		}

		// progress 用の総数は、Vertex数と Face数の合計
		this.totalCount = count + vertexList.size();

		// totalCount covers every vertex and face line; for example, 300 vertices and 700 faces
		// give 1000.
		try {
			boolean ret = true;

			FileOutputStream fos = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// 頂点の出力
			if (writeVertex(ps, fileName, reportable) == false) {
				ret = false;
			}

			// 面の出力
			if (ret == true) {
				// Faces are written only after all vertex lines succeed, because their lines refer
				// back to vertex numbers.
				ret = writeFace(ps, fileName, reportable, saveAll);
			}

			ps.close();

			// PrintStream does not throw on write failures but records them, so checkError after
			// close reveals any failure in writing or flushing.
			if (ps.checkError()) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の書き出しで何らかの問題が発生しました");
				}
				return false;
			}

			// 保存完了のメッセージ表示
			if (reportable != null) {
				reportable.reportSave(new File(fileName), message);
			}

			return ret;

		} catch (FileNotFoundException e) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + fileName + "を開くことができません");
			}
			return false;
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + fileName + "の書き出しで何らかの問題が発生しました");
			}
			return false;

		} finally {
			// Set on every exit so getProgress jumps to 100.
			this.isProcessDone = true;
		}
	}

	/**
	 * 頂点リストのすべての頂点を objファイルへ出力する.
	 * @param ps 出力ストリーム
	 * @param fileName ファイル名
	 * @param reportable エラーメッセージ出力先
	 * @return 正常書き込みなら true
	 */
	private final boolean writeVertex(PrintStream ps, String fileName, Reportable reportable) {

		int size = vertexList.size();
		Object[] oaTP = vertexList.toArray();
		for (int idx = 0; idx < size; idx++) {
			OBJVertex vertex = (OBJVertex)oaTP[idx];
			// Written in list order, so the k-th "v" line is the vertex numbered k.
			ps.println("v " + Fmt.fmt(vertex.x, PLACE) + " " + Fmt.fmt(vertex.y, PLACE) + " " + Fmt.fmt(vertex.z, PLACE));

			// progress 計測
			this.currentCount++;

			// task キャンセル処理
			if (this.isCanceled) {
				// Cancellation leaves a partial file that ends at this vertex.
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の保存がキャンセルされました");
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "が途中で切れている恐れがあります");
				}
				return false;
			}
		} // idx

		return true;
	}

	/**
	 * 面リストから面ごとに objファイルへ出力する.
	 * @param ps 出力ストリーム
	 * @param fileName ファイル名
	 * @param reportable エラーメッセージ出力先
	 * @param saveAll trueなら全保存、false なら間引き保存
	 * @return 正常書き込みなら true
	 */
	private final boolean writeFace(PrintStream ps, String fileName, Reportable reportable, boolean saveAll) {

		// 出力する面数は Util.getCount80 で決める
		int count = Util.getCount80(faceList.size(), saveAll);

		// Util.getCount80 decides, from the face count and the saveAll flag, how many faces are
		// written, taken from the front of the list.
		Object[] oaTP = faceList.toArray();
		for (int idx = 0; idx < count; idx++) {
			OBJFace objFace = (OBJFace)oaTP[idx];
			// Each OBJFace writes its own line using the numbers of its shared vertices.
			objFace.writeToObj(ps);

			// progress 計測
			this.currentCount++;

			// task キャンセル処理
			if (this.isCanceled) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の保存がキャンセルされました");
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "が途中で切れている恐れがあります");
				}
				return false;
			}
		}

		return true;
	}

	// ////////////////////////////////////////
	// implementation of Measurable
	// ////////////////////////////////////////

	/**
	 * 進捗を 0～100で返す.
	 * @return 進捗（０～１００）
	 * @see ixdefen.util.Measurable#getProgress()
	 */
	@Override
    public int getProgress() {
		// When fewer faces are written than were counted, currentCount stays below totalCount, so
		// this flag is what shows completion.
		if (this.isProcessDone == true) {
			return 100;
		}

		if (this.totalCount == 0) {
			return 0;
		}

		// 進捗は計測ポイントのカウントから計算
		long progress = currentCount * 100 / totalCount;

		// getProgress では、0～99の範囲とし、ファイル保存の完了時のみ、100とする
		if (progress >= 100) {
			// Held at 99 until writeObjFile sets isProcessDone; for example, 250 of 1000 lines
			// gives 25.
			progress = 99;
		}

		return (int)progress;
	}

	/**
	 * 進捗率を「n%」形式の文字列で返す.
	 * @return 進捗率の文字列
	 * @see ixdefen.util.Measurable#getActivity()
	 */
	@Override
    public String getActivity() {
		if (this.totalCount == 0) {
			return "0%";
		}

		// Neither capped nor set to 100 on completion.
		long progress = currentCount * 100 / totalCount;
		return progress + "%";
	}

	/**
	 * 処理のキャンセルを受けたときに呼ばれる.
	 * @see ixdefen.util.Measurable#stopTask()
	 */
	@Override
    public void stopTask() {
		// The write loops check this flag after each line and return false.
		this.isCanceled = true;
	}

	// ////////////////////////////////////////
	// inner class
	// ////////////////////////////////////////

	/**
     * タイルから同じ座標の同一頂点を探すためのトラバースフィルタ.
     */
    class FilterSearchVertex implements TraverseFilter {

    	private double coordX;
    	private double coordY;
    	private double coordZ;

		private double minX;
		private double minY;
		private double maxX;
		private double maxY;

    	/** 結果返し用. */
		OBJVertex result;

		/**
		 * 検索する座標データをセットし、
		 * 検索範囲（キー座標から ±1e-05、境界を含む）を計算する.
		 */
		final void initialize(Point3d apex) {
			// 検索のキー座標
			this.coordX = apex.x;
			this.coordY = apex.y;
			this.coordZ = apex.z;

			// 検索範囲の計算
			this.minX = this.coordX - 1e-05;
			// The window spans ±1e-05 around the key in X and Y, bounds included, so only vertices
			// that close are compared in full.
			this.minY = this.coordY - 1e-05;
			this.maxX = this.coordX + 1e-05;
			this.maxY = this.coordY + 1e-05;

			// Cleared so that a lookup matching nothing leaves null for addVertex.
			this.result = null;
		}
		/**
		 * accept メソッド.
		 * @return 同一頂点が見つかれば 2、それ以外は 0
		 * @see ixdefen.util.TraverseFilter#acceptObject(Object)
		 */
		@Override
		public final int acceptObject(Object element) {
			// Every element in vertexTile is an OBJVertex, since addVertex is the only code that
			// adds to it.
			OBJVertex vertexTmp = (OBJVertex)element;

			// 検索範囲外は除外
			if (vertexTmp.x < minX) return 0;
			// The cheap box test rejects vertices outside the window before the Geom2d and Geom3d
			// comparisons run.
			if (vertexTmp.y < minY) return 0;
			if (vertexTmp.x > maxX) return 0;
			if (vertexTmp.y > maxY) return 0;

			// XY、Zの順に結果比較
			if (Geom2d.isSame(this.coordX, this.coordY, vertexTmp.x, vertexTmp.y) && Geom3d.isSameZ(this.coordZ, vertexTmp.z)) {
				// 一致した頂点を記録
				this.result = vertexTmp;

				// Returns 2 to signal a match to the traversal; result keeps the matched vertex,
				// and a later match in the same traversal, if any, replaces it.
				return 2;
			}

			return 0;
		}
    }
}
