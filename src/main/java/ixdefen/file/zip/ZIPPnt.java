/*
 * Loads point data stored as tiles inside a set of zip files opened through ZIPMultiInput. The
 * constructor reads the pnt.csv index, where each usable line gives a tile's 2D bounds, the entry
 * path of its binary point file and its 3D bounds. It grows the overall 2D and 3D bounds from
 * these lines and registers each tile's rectangle and path in a RectChecker. getPoint3d asks the
 * checker for tiles matching a view rectangle, reads each tile's points and keeps those the view
 * accepts, using one work list field that is emptied after each step.
 */
package ixdefen.file.zip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVTokenizer;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVファイルから、点要素の読み込み
 *
 */
public class ZIPPnt {

	/**
	 * Pnt要素一覧ファイル名
	 */
	public static final String FILE_NAME_PNT_CSV = "pnt.csv";

	/**
	 *	1タイルの格子数 
	 */
	private static final int RECTANGLE_PER_TILE = 1;

	/**
	 * zipファイル管理
	 */
	private ZIPMultiInput zipMultiInput = null;

	/**
	 * 複数zipファイルに含まれる点要素チェッカー
	 */
	private RectChecker rectChecker = null;

	/**
	 * 点要素の内包する矩形 
	 */
	private Rect2d rect2dWhole = null;

	/**
	 * 点要素の内包する立体 
	 */
	private Rect3d rect3dWhole = null;

	/**
	 * Rect2s、Point3d取得時のワーク
	 */
	private ArrayList arrayListWork = new ArrayList(10000);
	
	/**
	 * If pnt.csv is missing, no valid tile line is read, or the tiles give no valid 2D bound,
	 * rectChecker stays null, which getPoint3d treats as no data.
	 */
	public ZIPPnt(File xpfFile, int indexMinLevel) {
	
		zipMultiInput = new ZIPMultiInput(xpfFile, indexMinLevel);
		rect2dWhole = new Rect2d();
		rect3dWhole = new Rect3d();

		//	格子ごとのファイルの読み込み
		ArrayList<Rect2s> arrayList1 = new ArrayList<Rect2s>(indexMinLevel);
		try {
			//	csvファイルからデータ読み込み
			final int numMax = 11;	//	格子のパラメータ数最大値
			String[] value = new String[numMax];
			final InputStream inputStream = zipMultiInput.getInputStream(FILE_NAME_PNT_CSV);			
			if (inputStream == null) {
				return;
			}
			final InputStreamReader reader = new InputStreamReader(inputStream);
			final BufferedReader br = new BufferedReader(reader);
			
			for (;;) {
				String lin = br.readLine();
				if (lin == null) {
					br.close();
					break;
				}
				final CSVTokenizer tokenizer = new CSVTokenizer(lin);
				int j = 0;
				for (int i = 0; i < value.length; i++) {
					if (tokenizer.hasMoreTokens()) {
						value[i] = tokenizer.nextToken();
						j++;
					}
				}
				// A line is used only when it yields all 11 fields; a header or a 10-field line
				// gives j below 11 and is skipped, while fields past the eleventh are ignored.
				if (j != value.length) {
					continue;
				}

				//	点格子の内包矩形の作成
				double minX = StringUtil.parseDouble(value[0]);
				double minY = StringUtil.parseDouble(value[1]);
				double maxX = StringUtil.parseDouble(value[2]);
				double maxY = StringUtil.parseDouble(value[3]);
				// value[4] is kept as the rectangle's source, which is the entry path that
				// getPoint3d later opens.
				Rect2s rect2sAvailable = new Rect2s(minX, minY, maxX, maxY, value[4]);
				arrayList1.add(rect2sAvailable);
				rect2dWhole.expand(rect2sAvailable);

				//	点格子の内包立体の作成
				double minX3 = StringUtil.parseDouble(value[5]);
				double minY3 = StringUtil.parseDouble(value[6]);
				double minZ3 = StringUtil.parseDouble(value[7]);
				double maxX3 = StringUtil.parseDouble(value[8]);
				double maxY3 = StringUtil.parseDouble(value[9]);
				double maxZ3 = StringUtil.parseDouble(value[10]);
				rect3dWhole.expand(minX3, minY3, minZ3, true);
				rect3dWhole.expand(maxX3, maxY3, maxZ3, true);

			} //	全行
			
		} catch (IOException e) {
			ErrorLog.println("ZIPPnt::ZIPPnt IOException");
		}

		//	読み込み点格子がなければ処理中断
		if (arrayList1.isEmpty()) {
			return;
		}
		if (!rect2dWhole.isValid()) {
			return;
		}

		//	点格子から矩形受付チェッカーの作成
		Object[] arrayWork = arrayList1.toArray();
		// The checker covers the overall 2D bounds and is sized by the number of tiles read.
		rectChecker = new RectChecker(rect2dWhole, arrayWork.length, RECTANGLE_PER_TILE);
		for (int i = 0; i < arrayWork.length; i++) {
			Rect2s rect2s = (Rect2s) arrayWork[i];
			rectChecker.addRect(rect2s.minX, rect2s.minY, rect2s.maxX, rect2s.maxY, rect2s.getSource());
		}
	}

	/**
	 * 点要素の内包する矩形の取得
	 * @return 点要素の内包する矩形
	 */
	public Rect2d getRect2dWhole() {
		return rect2dWhole;
	}

	/**
	 * 点要素の内包する立体の取得
	 * @return 点要素の内包する立体
	 */
	public Rect3d getRect3dWhole() {
		return rect3dWhole;
	}

	/**
	 * 指定範囲内の点要素の取得
	 * @param rect2dView 取得範囲
	 * @return 範囲内の点要素、なければnull
	 */
	public Point3d[] getPoint3d(Rect2d rect2dView, Reportable reportable) {

		//	読み込み点格子がなければ処理中断
		if (rectChecker == null) {
			return null;
		}
			
		//	範囲内の点格子の取得
		int numRect2s = rectChecker.getRectByRectangle(rect2dView, arrayListWork);
		if (numRect2s == 0) {
			return null;
		}
		// The matched tiles are copied out and the list is cleared, so the same list can collect
		// points in the loop below.
		Object[] arrayRect2s = arrayListWork.toArray();
		arrayListWork.clear();

		//	点格子毎のループ
		for (int k = 0; k < arrayRect2s.length; k++) {

			//	点格子の読み込み
			Rect2s rect2s = (Rect2s) arrayRect2s[k];
			String path = (String) (rect2s.getSource());
			InputStream inputStream = zipMultiInput.getInputStream(path);	
			if (inputStream == null) {
				Chk.wrt("ZIPPnt::getPoint3d null inputStream path=[" + path + "]");
			}
			Point3d[] point3d = Point3dStream.readBinaryFile(inputStream, 1, null, path, reportable);
			if (point3d == null) {
				continue;
			}

			//	描画範囲内の点要素を登録
			for (int i = 0; i < point3d.length; i++) {
				double x = point3d[i].x;
				double y = point3d[i].y;
				// A tile can reach past the view, so each point is tested again against
				// rect2dView.
				if (rect2dView.isInsideOn(x, y)) {
					arrayListWork.add(point3d[i]);
				}
			}
		}
		
		//	読み込んだ点要素の記録
		if (arrayListWork.isEmpty()) {
			return null;
		}
		Object[] arrayPoint3d = arrayListWork.toArray();
		Point3d[] point3dWork = new Point3d[arrayPoint3d.length];
		// Copies the points into a typed array and clears the list, so the next call starts with
		// an empty list.
		System.arraycopy(arrayPoint3d, 0, point3dWork, 0, arrayPoint3d.length);
		arrayListWork.clear();
		return point3dWork;
	}

	/**
	 * このオブジェクトの終了処理
	 */
	public void close() {
		// zipMultiInput is set before any early return in the constructor, so this runs even when
		// no tiles were loaded.
		zipMultiInput.close();
	}
}
