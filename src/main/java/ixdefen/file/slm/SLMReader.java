/*
 * Loads one set of map files into an SLMData, starting from a header file whose name picks the
 * sibling files read next. readFiles drives a fixed order. readFileSlm stores the header's two
 * offsets and initializes BLBase. Each readFileSlp call replaces the shared point2dArray with
 * offset-corrected points. Each readFileSal* method then resolves the 1-based point numbers on its
 * feature lines against whichever point array is current. Those points go into place names,
 * facilities, elevation points, boundaries, coastlines, roads and rivers. byteCount, fileSize and
 * isReadDone feed the Measurable progress methods polled while reading runs.
 */
package ixdefen.file.slm;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 * SLMフォーマットの地図データを読み込む。
 *
 */
public class SLMReader implements Measurable
{
	/** 海岸線のデフォルト標高 [m] */
	private static final double ELEVATION_COASTLINE = 0.0;

	/** デフォルト標高テーブルがないときの標高値 [m] */
	private static final double ELEVATION_DEFAULT = 0.0;
		
	/** 読み込み対象：海岸線 */
	public static final int READ_COASTLINE = 1;
	/** 読み込み対象：河川・湖 */
	public static final int READ_RIVER_LAKE = 2;
	/** 読み込み対象：道路センター */
	public static final int READ_ROAD_CENTER = 4;
	/** 読み込み対象：メッシュ点 */
	public static final int READ_MESH_POINT = 8;
	
	/**
	 * Header offsets in seconds, set by readFileSlm and added to every point read by readFileSlp;
	 * elevationDefault is the z given to every polyline vertex.
	 */
	private double offsetB, offsetL, elevationDefault;

	/**
	 * Running count of characters consumed by readOneLine across all files in one readFiles call,
	 * used only for progress.
	 */
	private long byteCount;
	/**
	 * Length of the header file alone, the denominator of the progress percentage even though
	 * byteCount also counts the later files.
	 */
	private long fileSize;
	/**
	 * isReadDone is set in the finally block of readFiles, so getProgress reports 100 after
	 * success, failure or an exception.
	 */
	private boolean isCanceled, isReadDone;
	/**
	 * Point table shared by all .sal readers; a .sal point number n maps to index n-1, and every
	 * .sal reader returns false while this is still null.
	 */
	private Point2d[] point2dArray;

	/**
	 * コンストラクタ
	 * @param exist	デフォルト標高テーブルがあるときtrue
	 */
	public SLMReader(boolean exist) 
	{
		byteCount = 0;
		fileSize = 0;
		isCanceled = false;
		isReadDone = false;

		// With the flag true, polyline vertices carry -999.0 as their z; otherwise they carry
		// ELEVATION_DEFAULT, which is 0.0.
		if (exist) {
			elevationDefault = -999.0;
			} else {
			elevationDefault = ELEVATION_DEFAULT;
			}
	}

	/**
	 * SLMファイル群（*.slm等）を読み込み、SLMDataにセットする。
	 * @param fileSlm				読み込むSLMファイル名
	 * @param readType				読み込むSALファイル
	 * @param isConverToXY	true：X-Y座標系に変換する。
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData				セットするSLMData
	 * @param rep						レポート先
	 * @param c							親コンポーネント
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	public boolean readFiles(String fileSlm, int readType, boolean isConverToXY, 
		int skLevel, SLMData slmData, Reportable rep, Component c) throws FileNotFoundException
	{
		// ファイルサイズ取得
		File file = new File(fileSlm);
		// Only the header file's length is taken, so later files push byteCount past it;
		// getProgress clamps that to 99 until the read ends.
		fileSize = file.length();
		
		// ダイアログを出す場合はモニタを起動
		if (c != null) new Monitor(this, file.getName()).spawn(c);

		// Steps run in a fixed order and any false stops the chain: the header must set the
		// offsets before any point file, and a point file must load before the .sal files that
		// index it.
		try {
			// *.slm
			if (!readFileSlm(fileSlm, slmData, rep)) return(false);

			// Sibling names are built by appending a suffix such as "GK.sal" to the body name, for
			// example the body name plus "MH.slp" for mesh points.
			String body = StringUtil.getBodyName(fileSlm);
			
			// *MH.slpと*MH.sal
			if ((readType & READ_MESH_POINT) != 0 && 
					!(readFileSlp(body + "MH.slp", rep) && 
					readFileSalMH(body + "MH.sal", isConverToXY, skLevel, 
						slmData, rep))) return(false);

			// *.slp
			if (!readFileSlp(body + ".slp", rep)) return(false);

			// *GK.sal
			if (!readFileSalGK(body + "GK.sal", isConverToXY, skLevel, 
				slmData, rep)) return(false);

			// *KJ.sal
			if (!readFileSalKJ(body + "KJ.sal", isConverToXY, skLevel, 
				slmData, rep)) return(false);

			// *KO.sal
			if (!readFileSalKO(body + "KO.sal", isConverToXY, skLevel, 
				slmData, rep)) return(false);

			// *CM.sal
			if (!readFileSalCM(body + "CM.sal", isConverToXY, skLevel, 
				slmData, rep)) return(false);

			// *SK.sal
			if (!readFileSalSK(body + "SK.sal", readType, isConverToXY, skLevel, 
				slmData, rep)) return(false);

			// *DK.sal
			if ((readType & READ_ROAD_CENTER) != 0 &&
				!readFileSalDK(body + "DK.sal", isConverToXY, skLevel, 
					slmData, rep)) return(false);

			// *KK.sal
			if (!readFileSalKK(body + "KK.sal", isConverToXY, skLevel, 
				slmData, rep)) return(false);

		} finally {
			// Runs on every exit path, including a FileNotFoundException from the header, the
			// points file or the mesh files, so a polling monitor can finish.
			isReadDone = true;
			rep = null;
		}

		return(true);
	}

	/**
	 * *.slmファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSlm(String fileName, SLMData slmData, 
		Reportable rep) throws FileNotFoundException
	{
		try {
			// 先頭1行を読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);
			// Only the first line is read; any further lines in the header file are ignored.
			String line = inputReader.readLine();

			// Tokens are comma separated and parsed as long. For example, the header
			// "4860000000,1260000000" gives offsetL 486000.0 and offsetB 126000.0 seconds, and
			// BLBase is then initialized with 126000/3600 = 35.0 degrees.
			StringTokenizer token = new StringTokenizer(line, ",");
			long longitude;
			int i = 0;
			while (token.hasMoreTokens()) {
				longitude = Long.parseLong(token.nextToken());
				switch (i) {
					case 0:
						// The file stores ten-thousandths of a second, so dividing by 10000 yields
						// seconds.
						offsetL = (double)longitude / 10000;
						break;
					case 1:
						offsetB = (double)longitude / 10000;
						break;
					default:
						ErrorLog.println("SLMReader::readFileSlm offset index=" + i);
						break;
				}
				i++;
			}
			// 基準緯度でBLBaseを初期化
			BLBase.initialize(offsetB / 3600.0);
			// BLBase has already been initialized from offsetB, which the skLevel <= 0 conversions
			// below rely on.
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			return(false);
		} catch (FileNotFoundException e) {
			// A missing header is passed up, so readFiles throws rather than returning false.
			throw e;
		} catch (IOException e) {
			return(false);
		}
		return(true);
	}

	/**
	 * *.slpファイルを読み込み、座標列点を設定する。
	 * @param fileName	ファイル名
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSlp(String fileName, Reportable rep)
		throws FileNotFoundException
	{
		// lat1 and lon1 hold the two fixed-width fields of each line: the first eight characters
		// and the rest.
		String line, lat1, lon1;
		int lat0, lon0;
		// Points are collected in a list first because the line count is unknown until end of
		// file.
		ArrayList pListX = new ArrayList(10000);
		
		try {
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			double valX, valY;
			// readOneLine also advances byteCount for progress.
			while((line = readOneLine(inputReader)) != null) {
				lat1 = line.substring(0, 8);
				lon1 = line.substring(8);
				lat0 = StringUtil.parseInt(lat1);
				lon0 = StringUtil.parseInt(lon1);
				
				// The first field is added to offsetL to give x and the second to offsetB to give
				// y. For example, a first field worth 12345 on offsetL 486000.0 gives x =
				// 486001.2345 seconds.
				valX = offsetL + (double)lat0 / 10000;
				valY = offsetB + (double)lon0 / 10000;

				// 座標列点にセット
				pListX.add(new Point2d(valX, valY));
			}
	
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);

		    // point2dArrayに変換
		    int size = pListX.size();
		    // An empty points file is reported as a warning and fails the whole load; point2dArray
		    // is then left as it was.
		    if (size == 0) {
			    rep.report(Reportable.WARNING, 
			    	fileName + "に座標データがありません");
			    return false;
		    }
		    // Replaces the previous array entirely, so after the main .slp file the mesh points
		    // from MH.slp are no longer reachable.
		    point2dArray = new Point2d[size];
		    System.arraycopy(pListX.toArray(), 0, point2dArray, 0, size);

		  } catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSlp NumberFormatException");
			return(false);
		  } catch (FileNotFoundException e) {
		  	// Unlike the .sal readers, a missing points file is passed up to readFiles.
		  	throw e;
		  } catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSlp IOException");
			return(false);
		  }
		return(true);
	}

	/**
	 * *CM.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSalCM(String fileName, boolean isConverToXY, 
		int skLevel, SLMData slmData, Reportable rep)
		throws FileNotFoundException
	{
		String line, word, name=null;
		int pointIndex=0;
		
		// The points must already be loaded, because every line resolves its position through
		// point2dArray.
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalCM null point2dArray");
			return(false);
		}
		
		// ファイル存在チェック
		File file = new File(fileName);
		// An absent place name file is not an error; readFiles continues with the next file.
		if (!file.exists()) return true;
			
		// 作業用
		ArrayList pListZ = new ArrayList(10000);
		
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			// category and the point index are declared outside the line loop; each line
			// overwrites them when its fields are present.
			int category=0;
			while((line = readOneLine(inputReader)) != null) {
				// Fields are split on parentheses and braces, and i counts fields within the line
				// to select their meaning.
				StringTokenizer token = new StringTokenizer(line, "(){}");
				int i = 0;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// CM
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
							break;
							
						case 4: // カテゴリコード
							category= Integer.parseInt(word);
							break;

						case 7: // 読みがな
							// Each reading token that is not "PT" is appended as "(reading)" and i
							// is stepped back, so further readings stay on index 7. For example,
							// the tokens "name", "yomi", "PT" give the name "name(yomi)", and "PT"
							// then occupies index 7.
							if (word != null && word.compareTo("PT") != 0) {
								name += "(" + word + ")";
								i--;
							}
							break;

						case 6: // 対象物名称
							name = word;
							break;

						case 5: // 対象物コード
						case 8:
						case 9: // 対象物サブコード
							break;

						case 10: // 定義点番号
							// Point numbers in the file start at 1, so 1 selects point2dArray[0].
							pointIndex = StringUtil.parseInt(word) - 1;
							break;

						default:								
							ErrorLog.println("SLMReader::readFileSalCM number=" + i);
							// More fields than the layout expects make the whole file fail.
							return(false);
					}
					i++;
				}
			
				// 地名などをセットする
				if (pointIndex < 0 || point2dArray.length <= pointIndex) {
					// 不正な定義点番号
					ErrorLog.println("SLMReader::readFileSalCM index=" + pointIndex);
					return(false);
				}
				
				// The defining point is still in seconds here and is converted below to one of
				// three coordinate forms.
				double coordX = point2dArray[pointIndex].x;
				double coordY = point2dArray[pointIndex].y;
				
				// 定義点をセットする
				if (isConverToXY) {
					if (skLevel > 0) {		// 相対平面直角座標
						// calcXYDegree leaves its result in static fields of BL2XY, so they must
						// be read straight after this call, before any other conversion overwrites
						// them.
						BL2XY.calcXYDegree(coordX/3600, coordY/3600, skLevel);
						slmData.addPlaceName(BL2XY.coordinateX, BL2XY.coordinateY, category, name);
					} else {			// 平面直角座標
						// With skLevel zero or below, the conversion uses the base latitude set by
						// readFileSlm.
						coordX = BLBase.getCoordX( coordX/3600);
						coordY = BLBase.getCoordY(coordY/3600);
						slmData.addPlaceName(coordX, coordY, category, name);
					}
				} else {
					// 標準座標のまま格納
					slmData.addPlaceName(coordX/3600, coordY/3600, category, name);
				}
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalCM NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			// A file that vanishes between the existence check and opening it is treated like an
			// absent file.
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalCM IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *GK.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @return		成功のときtrue
	 */
	private boolean readFileSalGK(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep) 
	{
		String line, word, name=null;
		int pointId=0, category=0;
		// One polyline buffer is reused for every line and cleared at the start of each, so
		// SLMData presumably receives its coordinate arrays through the getters at the moment of
		// each add.
		Polyline3d pLine3d = new Polyline3d(1000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalGK null point2dArray");
			return(false);
		}
		
		// ファイル存在チェック
		File file = new File(fileName);
		// Absent boundary files are skipped with success.
		if (!file.exists()) return true;

		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			int j;
			while((line = readOneLine(inputReader)) != null) {
				pLine3d.clear();
				// Commas are delimiters here too, so each point number in the comma list becomes
				// its own field.
				StringTokenizer token = new StringTokenizer(line, ",(){}");
				int i = 0;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// GK
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // サブカテゴリコード
						case 7: // 読みがな
							break;
							
						case 4: // カテゴリコード
							category = Integer.parseInt(word);
							break;

						case 6: // 地番号
							name = word;
							break;

						case 8: // 定義点番号のカウント数
						case 9: // 定義点番号その1
							break;

						default:
							// Fields from index 10 onward are all point numbers, because indices 8
							// and 9 are skipped. Any number outside 1..point2dArray.length aborts
							// the entire file with false.
							j = StringUtil.parseInt(word) - 1;
							if (j >= 0 && point2dArray.length > j) {
								pointId = j;
								addToPolyline3d(isConverToXY, skLevel, point2dArray[pointId].x, 
									point2dArray[pointId].y, elevationDefault, pLine3d);
							} else {
								// 定義点番号がおかしい
								ErrorLog.println("SLMReader::readFileSalGK index=" + j);
								return(false);
							}
					}
					i++;
				}
			
				// 2点以上の行政界をセットする
				if (pLine3d.size() >= 2) {
					// Lines yielding fewer than two vertices are dropped without error.
					slmData.addAdministration(category, name, pLine3d.size(), 
						pLine3d.getX(), pLine3d.getY(), pLine3d.getZ());
				}
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalGK NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			// Missing files yield true, matching the existence check above.
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalGK IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *KJ.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY、	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSalKJ(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep)
		throws FileNotFoundException
	{
		String line, word;
		int pointIndex=0;
		double elevation=0;
		ArrayList pListZ = new ArrayList(10000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalKJ null point2dArray");
			return(false);
		}
		
		// This reader has no existence check; a missing file is caught below and still returns
		// true.
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			while((line = readOneLine(inputReader)) != null) {
				StringTokenizer token = new StringTokenizer(line, "(){}");
				int i = 0;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// KJ
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // カテゴリコード
						case 6: // サブカテゴリコード
						case 7: // 標高点識別コード
						case 9: // 読みがな
						case 10: // 表示記号コード
						case 11: // 対象物名称
						case 13: // 属性点のカウント数
						case 14: // 定義点番号その1
						case 15: // 属性点座標その1 緯度の秒
						case 16: // 属性点座標その1 経度の秒
							break;

						case 4: // 対象物コード
							// The value is parsed only as a check: a non-numeric object code
							// throws NumberFormatException and fails the file.
							Integer.parseInt(word);
							break;

						case 8: // 標高値
							// Elevation is taken as given, in metres, and becomes the z of the
							// stored point.
							elevation = Double.parseDouble(word);
							break;

						case 12: // 定義点番号その2
							// The position comes from the field commented as the second defining
							// point number, index 12, not index 14.
							pointIndex = StringUtil.parseInt(word) - 1;
							break;

						default:
							ErrorLog.println("SLMReader::readFileSalKJ number=" + i);
							return(false);
					}
					i++;
				}
			
				// 標高点をセットする
				if (pointIndex < 0 || point2dArray.length <= pointIndex) {
					// 不正な定義点番号
					ErrorLog.println("SLMReader::readFileSalKJ index=" + pointIndex);
					return(false);
				}
				// addPoint3d converts the point and stores it directly in slmData rather than in a
				// polyline.
				addPoint3d(isConverToXY, skLevel, point2dArray[pointIndex].x, 
					point2dArray[pointIndex].y, elevation, slmData);
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalKJ NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			// A missing elevation point file is treated as success.
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalKJ IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *KO.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY、	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSalKO(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep)
		throws FileNotFoundException
	{
		String line, word, name=null, objectType=null;
		int pointIndex=0;
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalKO null point2dArray");
			return(false);
		}

		// ファイル存在チェック
		File file = new File(fileName);
		if (!file.exists()) return true;
		
		// 作業用
		ArrayList pListZ = new ArrayList(10000);
		
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			int category=0;
			while((line = readOneLine(inputReader)) != null) {
				StringTokenizer token = new StringTokenizer(line, "(){}");
				int i = 0;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// KO
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // サブカテゴリコード
						case 10: // 表示記号座標その1 緯度の秒
						case 11: // 属性点にカウント数
							break;

						case 4: // カテゴリコード
							category = Integer.parseInt(word);
							break;

						case 6: // 対象物名称
							name = word;
							break;

						case 7: // 対象物名称の読みがな
							// Name readings run until a "JS" token, which then takes index 7; the
							// type readings that follow run until "PT" and take index 9.
							if (word != null && word.compareTo("JS") != 0) {
								name += "(" + word + ")";
								i--;
							}
							break;

						case 8: // 種別
							objectType = word;
							break;

						case 9: { // 種別の読みがな
							// Same step-back scheme as the name: each non-"PT" token extends
							// objectType with "(reading)".
							if (word != null && word.compareTo("PT") != 0) {
								objectType += "(" + word + ")";
								i--;
							}
							break;
						}

						case 12: // 定義点番号その1
							// The facility position comes from index 12; indices 10 and 11 are
							// skipped.
							pointIndex = StringUtil.parseInt(word) - 1;
							break;
							
						default:
							ErrorLog.println("SLMReader::readFileSalKO number=" + i);
							return(false);
					}
					i++;
				}
			
				// 公共施設をセットする
				if (pointIndex < 0 || point2dArray.length <= pointIndex) {
					// 不正な定義点番号
					ErrorLog.println("SLMReader::readFileSalKO index=" + pointIndex);
					return(false);
				}
				
				// Conversion below mirrors readFileSalCM and differs only in passing objectType to
				// addPublicFacility.
				double coordX = point2dArray[pointIndex].x;
				double coordY = point2dArray[pointIndex].y;
				
				// 定義点をセットする
				if (isConverToXY) {
					if (skLevel > 0) {		// 相対平面直角座標
						BL2XY.calcXYDegree(coordX/3600, coordY/3600, skLevel);
						slmData.addPublicFacility(BL2XY.coordinateX, BL2XY.coordinateY, category, name, objectType);
					} else {			// 平面直角座標
						coordX = BLBase.getCoordX(coordX/3600);
						coordY = BLBase.getCoordY(coordY/3600);
						slmData.addPublicFacility(coordX, coordY, category, name, objectType);
					}
				} else {
					// 標準座標のまま格納
					slmData.addPublicFacility(coordX/3600, coordY/3600, category, name, objectType);
				}
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalKO NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalKO IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *MH.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		SLMData
	 * @param rep				エラーレポート先
	 * @throws FileNotFoundException
	 * @return		成功のときtrue
	 */
	private boolean readFileSalMH(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep)
		throws FileNotFoundException
	{
		String line, word;
		int pointIndex=0;
		double elevation=0;
		ArrayList pListZ = new ArrayList(10000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalMH null point2dArray");
			return(false);
		}
		
		// Mesh point files are read only when READ_MESH_POINT is requested. A missing file is
		// passed up to readFiles as FileNotFoundException.
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			while((line = readOneLine(inputReader)) != null) {
				StringTokenizer token = new StringTokenizer(line, "(){}");
				int i = 0;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// MH
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // 詳細の数
						case 6: // 詳細情報の分類1
						case 7: // 属性の数
							break;

						case 4: // 標高
							// The elevation field comes before the point number on each mesh line.
							elevation = Double.parseDouble(word);
							break;

						case 8: // 定義点番号
							// The point number indexes point2dArray as loaded from the MH.slp
							// file, which readFiles reads just before this.
							pointIndex = StringUtil.parseInt(word) - 1;
							break;

						default:
							ErrorLog.println("SLMReader::readFileSalMH number=" + i);
							return(false);
					}
					i++;
				}
			
				// 標高点をセットする
				if (pointIndex < 0 || point2dArray.length <= pointIndex) {
					// 不正な定義点番号
					ErrorLog.println("SLMReader::readFileSalMH index=" + pointIndex);
					return(false);
				}
				addPoint3d(isConverToXY, skLevel, point2dArray[pointIndex].x, 
					point2dArray[pointIndex].y, elevation, slmData);
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalMH NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			// Mesh point files are mandatory once requested, unlike the other .sal files.
			throw e;
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalMH IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *SK.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param readType				読み込み対象ファイル種類
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @return		成功のときtrue
	 */
	private boolean readFileSalSK(String fileName, int readType, 
			boolean isConverToXY, int skLevel, SLMData slmData, Reportable rep)
	{
		String line, word;
		int pointId=0, code=0;
		Polyline3d pLine3d = new Polyline3d(1000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalSK null point2dArray");
			return(false);
		}

		// This reader has no existence check; a missing file is caught below and returns true.
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			int j;
			boolean isBreak;
			while((line = readOneLine(inputReader)) != null) {
				pLine3d.clear();
				// Commas are delimiters so each point number in a list is a separate field.
				StringTokenizer token = new StringTokenizer(line, ",(){}");
				int i = 0;
				isBreak = false;
				while (token.hasMoreTokens()) {
					word = token.nextToken();
					switch (i) {
						case 0:	// SK
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // ソート座標点
						case 6: // ソート座標系
						case 7: // ソート順
							break;

						case 4: // カテゴリコード
							// The category decides both whether the line is kept and which SLMData
							// list receives it.
							code = Integer.parseInt(word);
							switch (code) {
								// 51 is kept only when readType has READ_RIVER_LAKE; for example,
								// readType 1 (READ_COASTLINE) skips it.
								case 51:	// 河川・湖
									if ((readType & READ_RIVER_LAKE) == 0) 
										isBreak = true;
									break;
									
								// Codes 52 and 53 are kept only when readType has READ_COASTLINE.
								case 52:	// 海岸線など
								case 53:
									if ((readType & READ_COASTLINE) == 0) 
										isBreak = true;
									break;
									
								// Any other category is logged and the line is skipped.
								default:
									Chk.wrt("SLMReader::readFileSalSK code=" + code);
									isBreak = true;
							}
							break;

						default:
							// isBreak does not stop tokenizing, so points of a skipped line are
							// still converted and range checked, and a bad point number there
							// still fails the file.
							j = StringUtil.parseInt(word) - 1;
							if (j >= 0 && point2dArray.length > j) {
								pointId = j;
								addToPolyline3d(isConverToXY, skLevel, point2dArray[pointId].x, 
									point2dArray[pointId].y, elevationDefault, pLine3d);
							} else {
								// 定義点番号がおかしい
								ErrorLog.println("SLMReader::readFileSalSK index=" + j);
								return(false);
							}
					}
					i++;
				}
			
				// 2点以上の線をセットする
				if (!isBreak && pLine3d.size() >= 2) {
					// Coastlines keep their z values, while river and lake lines are stored
					// without elevation through addPolyline2d.
					switch (code) {
						case 52:
						case 53:
							slmData.addCoastline(pLine3d.size(), pLine3d.getX(), 
								pLine3d.getY(), pLine3d.getZ());
							break;
							
						case 51:
							slmData.addPolyline2d(pLine3d.size(), pLine3d.getX(), pLine3d.getY());
							break;
							
						default:
							Chk.wrt("SLMReader::readFileSalSK code=" + code);
							slmData.addPolyline2d(pLine3d.size(), pLine3d.getX(), pLine3d.getY());
					}
				}
			}
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalSK NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			// A missing coastline or river file is treated as success.
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalSK IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *DK.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @return		成功のときtrue
	 */
	private boolean readFileSalDK(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep)
	{
		String line, word, nameKana=null, name=null;
		int pointId=0, code=0;
		Polyline3d pLine3d = new Polyline3d(1000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalDK null point2dArray");
			return(false);
		}

		// ファイル存在チェック
		File file = new File(fileName);
		if (!file.exists()) return true;
		
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			int j;
			boolean readVa, stopReading;
			while((line = readOneLine(inputReader)) != null) {
				pLine3d.clear();
				StringTokenizer token = new StringTokenizer(line, ",(){}");
				int i = 0;
				// Every per-line value is reset here, so a line without a name or code does not
				// inherit one from the previous line.
				code = 0;
				name = null;
				nameKana = null;
				stopReading = false;
				readVa = false;
				// The loop ends early once stopReading is set, so fields after the point list are
				// never examined.
				while (token.hasMoreTokens() && !stopReading) {
					word = token.nextToken();
					switch (i) {
						case 0:	// DK
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 4: // 道路別
						case 5: // 詳細の数
						case 6: // 道路幅員
						case 7: // 道路種別
						case 9: // 対象物名称の読みがな
						case 11: { // 種別の読みがな
							break;
						}
						case 8: // 対象物コード
							code = StringUtil.parseInt(word);
							break;

						case 10: // 対象物名称
							name = word;
							break;

						case 12: // 種別
							// A field of two characters or fewer at index 12 is treated as a
							// marker; anything other than HR, TR, YR or CV is only logged.
							if (word != null && word.length() <= 2) {
								if (word.compareTo("HR") != 0 &&
									word.compareTo("TR") != 0 &&
									word.compareTo("YR") != 0 &&
									word.compareTo("CV") != 0)
								Chk.wrt("SLMReader::readFileSalDK name item=[" + word + "]");
							} else {
								// A longer field at index 12 is kept as the reading passed to
								// addRoad.
								nameKana = word;
							}
							break;

						default:
							// From index 13 on, only fields of at least three characters count.
							// Fields are ignored until one starts with "CV", and numeric fields
							// after that are point numbers.
							if (word != null && word.length() >= 3) {
								if (readVa) {
									if (StringUtil.isNumber(word)) {
										j = StringUtil.parseInt(word) - 1;
										if (j >= 0 && point2dArray.length > j) {
											pointId = j;
											addToPolyline3d(isConverToXY, skLevel, point2dArray[pointId].x, 
												point2dArray[pointId].y, elevationDefault, pLine3d);
										} else {
											// 定義点番号がおかしい
											ErrorLog.println("SLMReader::readFileSalDK index=" + j);
											return(false);
										}
									} else {
										// The first non-numeric field after the point list ends
										// the line's parsing.
										stopReading = true;
									}
								} else if (word.charAt(0) == 'C' && word.charAt(1) == 'V') {
									// 頭に"CV"があれば定義点の読み込み開始
									readVa = true;
								}
							}
					}
					i++;
				}
			
				// 2点以上の線をセットする
				if (pLine3d.size() >= 2) {
					// 標高なし
					slmData.addRoad(code, name, nameKana, pLine3d.size(), 
						pLine3d.getX(), pLine3d.getY(), pLine3d.getZ());
				}
			}
			// Lines with fewer than two resolved points were not added to slmData.
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalDK NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalDK IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * *KK.salファイルを読み込む。
	 * @param fileName	ファイル名
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param slmData		セットするSLMData
	 * @param rep				エラーレポート先
	 * @return		成功のときtrue
	 */
	private boolean readFileSalKK(String fileName, boolean isConverToXY, 
			int skLevel, SLMData slmData, Reportable rep)
	{
		String line, word, name=null;
		int pointId=0, code=0;
		Polyline3d pLine3d = new Polyline3d(1000);
		
		if (point2dArray == null) {
			// 座標列点が残っていない
			ErrorLog.println("SLMReader::readFileSalKK null point2dArray");
			return(false);
		}

		// ファイル存在チェック
		File file = new File(fileName);
		if (!file.exists()) return true;
		
		try {
			// 一行読み込む
			FileInputStream inputFile = 
				new FileInputStream(fileName);
			InputStreamReader inputStream = 
				new InputStreamReader(inputFile);
			LineNumberReader inputReader = 
				new LineNumberReader(inputStream);

			int j;
			boolean readVa, stopReading;
			while((line = readOneLine(inputReader)) != null) {
				pLine3d.clear();
				StringTokenizer token = new StringTokenizer(line, ",(){}");
				int i = 0;
				code = 0;
				name = null;
				stopReading = false;
				readVa = false;
				// Parsing works as in readFileSalDK: fields before a "CV" marker are ignored, and
				// numeric fields of three or more characters after it are point numbers.
				while (token.hasMoreTokens() && !stopReading) {
					word = token.nextToken();
					switch (i) {
						case 0:	// KK
						case 1: // 製品名
						case 2: // 版数
						case 3: // 数量
						case 5: // 詳細情報の数
							break;

						case 4: // 対象物コード
							code = StringUtil.parseInt(word);
							break;

						case 6: // 対象物名称
							// A field of at most two characters without "川" is taken as a marker,
							// checked against HR, TR and CV, and leaves name null. A short field
							// containing "川" is kept as the name.
							if (word != null && word.length() <= 2 && 
								word.indexOf("川") < 0) {
								if (word.compareTo("HR") != 0 &&
									word.compareTo("TR") != 0 &&
									word.compareTo("CV") != 0)
								Chk.wrt("SLMReader::readFileSalKK name item=[" + word + "]");
								break;
							}
							name = word;
							break;

						default:
							// Point fields start from index 7 here, since the river layout has
							// fewer fixed fields than the road layout.
							if (word != null && word.length() >= 3) {
								if (readVa) {
									if (StringUtil.isNumber(word)) {
										j = StringUtil.parseInt(word) - 1;
										if (j >= 0 && point2dArray.length > j) {
											pointId = j;
											addToPolyline3d(isConverToXY, skLevel, point2dArray[pointId].x, 
												point2dArray[pointId].y, elevationDefault, pLine3d);
										} else {
											// 定義点番号がおかしい
											ErrorLog.println("SLMReader::readFileSalKK index=" + j);
											return(false);
										}
									} else {
										stopReading = true;
									}
								} else if (word.charAt(0) == 'C' && word.charAt(1) == 'V') {
									// 頭に"CV"があれば定義点の読み込み開始
									readVa = true;
								}
							}
					}
					i++;
				}
			
				// 2点以上の線をセットする
				if (pLine3d.size() >= 2) {
					// 標高なし
					slmData.addRiver(code, name, pLine3d.size(), 
						pLine3d.getX(), pLine3d.getY(), pLine3d.getZ());
				}
			}
			// Rivers are stored with the elevationDefault z values from the polyline.
			inputReader.close();
			rep.report(Reportable.REPORT, 1, fileName);
		} catch (NumberFormatException e) {
			ErrorLog.println("SLMReader::readFileSalKK NumberFormatException");
			return(false);
		} catch (FileNotFoundException e) {
			return(true);
		} catch (IOException e) {
			ErrorLog.println("SLMReader::readFileSalKK IOException");
			return(false);
		}
		return(true);
	}

	/**
	 * LineNumberReaderで読み込む。
	 * @param	inputReader 読み込むファイル
	 * @return 読み込んだ文字列
	 * @throws IOException
	 */
	private final String readOneLine(LineNumberReader inputReader) throws IOException
	{
		String line = inputReader.readLine();
		if (line != null) {
			// Two characters are added for each line terminator, as for CR LF. The total is only
			// an estimate for progress and not an exact byte offset.
			byteCount += line.length() + 2;
		}
		return line;
	}
	
	/**
	 * 座標列点に追加する。
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param x	経度[sec]
	 * @param y	緯度[sec]
	 * @param z	標高[m]
	 * @param slmData		セットするSLMData
	 */
	private void addPoint3d(boolean isConverToXY, int skLevel, 
			double x, double y, double z, SLMData slmData)
	{
		// x is the first .slp field and y the second, both in seconds. For example, x = 486000.0
		// becomes 135.0 degrees before any conversion.
		if (isConverToXY) {
			if (skLevel > 0) {		// 相対平面直角座標
				// The result is read from BL2XY's static fields immediately, before the next
				// conversion replaces them.
				BL2XY.calcXYDegree(x/3600, y/3600, skLevel);
				slmData.addPoint3d(BL2XY.coordinateX, BL2XY.coordinateY, z);
			} else {			// 平面直角座標
				x = BLBase.getCoordX(x/3600);
				y = BLBase.getCoordY(y/3600);
				slmData.addPoint3d(x, y, z);
			}
		} else {
			// 標準座標のまま格納
			slmData.addPoint3d(x/3600, y/3600, z);
		}
	}
	
	/**
	 * 座標列点に追加する。
	 * @param isConverToXY	座標系を変換するときtrue
	 * @param skLevel				座標系番号（0以下のときBLBaseの座標に変換）
	 * @param x	経度[sec]
	 * @param y	緯度[sec]
	 * @param z	標高[m]
	 * @param pline3d		セットするPolyline3d
	 */
	private void addToPolyline3d(boolean isConverToXY, int skLevel, 
			double x, double y, double z, Polyline3d pline3d)
	{
		// Uses the same three-way conversion as addPoint3d but appends the vertex to the line's
		// polyline instead of storing a point.
		if (isConverToXY) {
			if (skLevel > 0) {		// 相対平面直角座標
				BL2XY.calcXYDegree(x/3600, y/3600, skLevel);
				pline3d.add(BL2XY.coordinateX, BL2XY.coordinateY, z);
			} else {			// 平面直角座標
				x = BLBase.getCoordX(x/3600);
				y = BLBase.getCoordY(y/3600);
				pline3d.add(x, y, z);
			}
		} else {
			// 標準座標のまま格納
			pline3d.add(x/3600, y/3600, z);
		}
	}

	/**
	 * 中断処理
	 */
	@Override
	public void stopTask() 
	{
		// Records the stop request from the Measurable caller.
		isCanceled = true;
	}
	
	//
	//	Measurableインタフェースの実装
	//
	@Override
	public int getProgress() 
	{
		// Once readFiles has finished by any path, progress is complete.
		if (isReadDone) return 100;
		
		// A zero-length or absent header gives 100 and also avoids dividing by zero.
		if (fileSize == 0) {
			ErrorLog.println("SLMReader::getProgress 0 fileSize");
			return 100;
		}
		// For example, byteCount 500 with fileSize 2000 gives 25. Because byteCount also counts
		// the .slp and .sal files, 2500 would give 125.
		long value = byteCount * 100 / fileSize;
		// Holds the value at 99 so completion is shown only after isReadDone is set.
		if (value >= 100) {
			value = 99;
		}
		return (int) value;
	}

	/**
	 * Returns the same ratio as text, with no clamp to 99 and no isReadDone check, so it can show
	 * more than 100%.
	 */
	@Override
	public String getActivity() 
	{
		// With no known size, no activity text is given.
		if (fileSize == 0) {
			ErrorLog.println("SLMReader::getActivity 0 fileSize");
			return null;
		}
		// Integer division truncates, so 999 of 2000 characters shows as "49%".
		return byteCount * 100 / fileSize + "%";
	}

}
