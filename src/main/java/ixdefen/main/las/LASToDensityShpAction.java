package ixdefen.main.las;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASファイルから、密度の分布SHPおよびKMLの生成を行うクラス
 *
 */
public class LASToDensityShpAction extends WelraTroAction implements LASContainer
{
private static final long serialVersionUID = 1L;
public static final String MENU_NAME = "LASの範囲と密度";
private boolean isTransformBlToXy = false;	// 入力、緯度経度を平面直角座標系に変換 = true
private int coordSystemNumber = 0;	// 入力、緯度経度を平面直角座標系に変換する場合、座標系番号、変換しない場合は0
private HashMap hashMapDestinationOne;	// ファイル個別のキー毎の DataSet
private HashMap hashMapDestinationAll;	// 全ファイル合計のキー毎の DataSet
private Rect3d rect3dWhole;	// 全点の範囲
private LASToDensityShpDialog lasToDensityShpDialog;	// インスタンスを使いまわす


    /**
     * コンストラクタ
     *
     * @param isActiveMode 基底クラスへ渡すフラグ
     * @param appMediator アプリケーションのメディエータ
     */
	public LASToDensityShpAction(boolean isActiveMode, AppMediator appMediator)
	{
		super(MENU_NAME, isActiveMode, appMediator);
	}


	/**
	 * 一部オプションのライセンスをチェック
	 */
	private void processCheckLicense()
	{
		// Any one of the three checks grants the license. This method only ever sets hasLicense to
		// true, never back to false.
		if(OptOpt.option_tgt_co_jp_20170501())
		{
			hasLicense = true;
		}

		if(OptOpt.option_kk_atec_jp_20191210())
		{
			hasLicense = true;
		}

		// 共通のライセンスがある場合
		if(AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}


	/**
	 * @return boolean true:OK
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if(!hasLicense)
		{
			// Without a license the user may go on with limited output or cancel. Cancelling
			// returns false and nothing is processed.
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
			{
				return false;
			}
		}

		String classNameParent = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if(lasToDensityShpDialog == null)
		{
			// The dialog is built, packed and centered only once. Later calls only re-run
			// initialize, so its size and position are kept.
			lasToDensityShpDialog = new LASToDensityShpDialog(MENU_NAME, classNameParent, null, appMediator);

			lasToDensityShpDialog.initialize();
			lasToDensityShpDialog.pack();
			lasToDensityShpDialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasToDensityShpDialog.initialize();
		}

		lasToDensityShpDialog.setVisible(true);

		if(lasToDensityShpDialog.isOK())
		{
			return true;
		}

		return false;
	}


	/**
	 * バッチモードで呼び出しのためのダイアログボックスを準備する
	 *
	 * @param fileIni ini ファイルの対象
	 * @param reportable インターフェイス
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable)
	{
		processCheckLicense();

		String classNameParent = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if(lasToDensityShpDialog == null)
		{
			lasToDensityShpDialog = new LASToDensityShpDialog(MENU_NAME, classNameParent, fileIni, appMediator);

			lasToDensityShpDialog.initialize();
			lasToDensityShpDialog.pack();
			lasToDensityShpDialog.setLocationToCenter(landFrame);
		}
		else
		{
			// The ini file is updated before initialize runs.
			lasToDensityShpDialog.updateIni(true, fileIni);	// iniを更新

			lasToDensityShpDialog.initialize();
		}
	}


	/**
	 * 処理
	 *
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 * @param viewElevation 全点の範囲で拡張される範囲
	 * @return boolean true:処理する、false:処理しない
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoPaved, Rect3d viewElevation)
	{
		process01(checkInfo, checkInfoPaved, viewElevation);

		return true;
	}


	/**
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 * @param viewElevation 全点の範囲で拡張される範囲
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoPaved, Rect3d viewElevation)
	{
		if(!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		if(lasToDensityShpDialog.isFileOrFolderFile())
		{
			String openLas = lasToDensityShpDialog.getOpenLas();

			if(openLas == null || openLas.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");

				return;
			}

			File fileOpenLas = new File(openLas);

			if(!fileOpenLas.exists())
			{
				appMediator.showWarningDialog("ファイル[" + openLas + "]がありません");

				return;
			}
			if(!fileOpenLas.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + openLas + "]はファイルではありません");

				return;
			}

			landReport.report(Reportable.REPORT, "入力LASファイル " + fileOpenLas.getAbsolutePath());

			File[] files = new File[1];
			files[0] = fileOpenLas;

			process02(files, checkInfo, checkInfoPaved, viewElevation);
		}
		else
		{
			File folderOpenLas = new File(lasToDensityShpDialog.getOpenLas());

			File[] files = LASFileFilter.listLasFiles(folderOpenLas, landReport);

			// No file array for the folder; the run ends without output.
			if(files == null)
			{
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ= " + folderOpenLas.getAbsolutePath());

			process02(files, checkInfo, checkInfoPaved, viewElevation);
		}
	}


	/**
	 * @param files ファイル配列
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 * @param viewElevation 全点の範囲で拡張される範囲
	 */
	private void process02(File[] files, CheckInfo checkInfo, CheckInfo checkInfoPaved, Rect3d viewElevation)
	{
		this.isTransformBlToXy = lasToDensityShpDialog.isTransformBlToXy();
		if(isTransformBlToXy)
		{
			// When no conversion is used the number is forced to 0, as the field's rule requires.
			this.coordSystemNumber = lasToDensityShpDialog.getCoordSystemNumber();
		}
		else
		{
			this.coordSystemNumber = 0;
		}

		if(isTransformBlToXy)
		{
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		}
		else
		{
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		double samplingPitch = lasToDensityShpDialog.getSamplingPitch();
		landReport.report(Reportable.REPORT, "サンプリングピッチ = " + samplingPitch);

		process03(files, checkInfo, checkInfoPaved, viewElevation);
	}


	/**
	 * @param files ファイル配列
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 * @param viewElevation 全点の範囲で拡張される範囲
	 */
	private void process03(File[] files, CheckInfo checkInfo, CheckInfo checkInfoPaved, Rect3d viewElevation)
	{
		hashMapDestinationAll = new HashMap();
		rect3dWhole = new Rect3d();

		for(int i=0; i<files.length; i++)
		{
			super.measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

			// A fresh map for each file. processLasPoint writes into it during readLasFile, so it
			// must be set before the read starts.
			hashMapDestinationOne = new HashMap();

			LASReader lasReader = new LASReader();

			LandFrame landFrame = appMediator.getLandFrame();

			// processLasPoint is called back for every point during this read.
			if(!lasReader.readLasFile(files[i], LASToDensityShpAction.this, landReport, true, landFrame))
			{
				landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + " リードエラー");
			}
			else
			{
				// On cancel, this returns before the totals are written and before viewElevation
				// is widened.
				if(measureCanceled)
				{
					return;
				}

				if(!hashMapDestinationOne.isEmpty())
				{
					Object[] objectArray = hashMapDestinationOne.values().toArray();

					DataSet[] dataSets = new LASToDensityShpAction.DataSet[objectArray.length];
					System.arraycopy(objectArray, 0, dataSets, 0, objectArray.length);

					process10(files[i], dataSets, checkInfo, checkInfoPaved);
				}

				hashMapDestinationOne = null;

				appMediator.showReportLastRow();
			}
		}

		if(measureCanceled)
		{
			return;
		}

		if(!hashMapDestinationAll.isEmpty())
		{
			Object[] objectArray = hashMapDestinationAll.values().toArray();

			DataSet[] dataSets = new LASToDensityShpAction.DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSets, 0, objectArray.length);

			process10(null, dataSets, checkInfo, checkInfoPaved);

			// The average density is the point count over the summed area of occupied cells only,
			// not over the bounding range. Two cells at pitch 1.0 holding 3 and 1 points give 4 /
			// 2.0 = 2.000.
			long countPoint = 0;
			double dataSetArea = 0;
			for(int i=0; i<dataSets.length; i++)
			{
				countPoint += dataSets[i].countPoint;
				dataSetArea += dataSets[i].rect2d.getArea();
			}

			landReport.report(Reportable.REPORT, "全点数 = " + Fmt.insertComma(countPoint));
			landReport.report(Reportable.REPORT, "全面積 " + Fmt.fmt(dataSetArea, 1) + "　平方メートル");
			landReport.report(Reportable.REPORT, "平均密度 = " + Fmt.fmt(countPoint / dataSetArea, 3) + " 点/平方メートル");
		}

		viewElevation.expand(rect3dWhole);

		// Released only here, after process10 on the totals has used rect3dWhole in
		// processCheckInfo.
		hashMapDestinationAll = null;
		rect3dWhole = null;
	}


	/**
	 * LASContainer の実装
	 *
	 * @param lasHeader LasHeader
	 * @param coordX x座標
	 * @param coordY y座標
	 * @param coordZ z座標
	 * @param intensity The intensity value is the integer representation of the pulse return magnitude. This value is optional and system specific.
	 * @param returnNumber The Return Number is the pulse return number for a given output pulse. A given output laser pulse can have many returns, and they must be marked in sequence of return.
	 * @param numberOfReturns The Number of Returns is the total number of returns for a given pulse. For example, a laser data point may be return two (Return Number) within a total number of five returns.
	 * @param scanDirectionFlag The Scan Direction Flag denotes the direction at which the scanner mirror was traveling at the time of the output pulse. A bit value of 1 is a positive scan direction, and a bit value of 0 is a negative scan direction. A positive scan direction is a scan moving from the left side of the in-track direction to the right side and a negative scan the opposite.
	 * @param edgeOfFlightLine The Edge of Flight Line data bit has a value of 1 only when the point is at the end of a scan. It is the last point on a given scan line before it changes direction or the mirror facet cycles.
	 * @param classification Classification applied to this point. This uses the lower 5 bits of the field, with the first three indicating standardized types, such as ground and water.
	 * @param scanAngleRank The Scan Angle Rank is a signed one-byte number with a valid range from-90 to +90. The Scan Angle Rank is the angle (rounded to the neighest integer in the-90 to +90 degree range) at which the laser pint was output from the laser system including the roll of the aircraft. The scan angle is within 1 degree of accuracy from +90 to 90 degrees. The scan angle is an angle based on 0 degrees being ncadir, and + 90 degrees to the left side of the aircraft in the direction of flight.
	 * @param userData It may contain information or is provided for user information as required. Its use is optional.
	 * @param gpsTime The time tag value is the double floating point time tag value at which the point was measured. It is GPS Week Time if the Global Encoding low bit is clear and Adjusted Standard GPS Time if the Global Encoding low bit is set.
	 * @param red The red image channel value associated with this point's color.
	 * @param green The green image channel value associated with this point's color.
	 * @param blue The blue image channel value associated with this point's color.
	 * @param isWave 波形データのフラグ
	 * @param waveByte 波形データ
	 */
	@Override
	public void processLasPoint(	LASHeader lasHeader,
									double coordX, double coordY, double coordZ,
									int intensity,
									byte returnNumber,
									byte numberOfReturns,
									byte scanDirectionFlag,
									byte edgeOfFlightLine,
									byte classification,
									short scanAngleRank,
									int userData,
									double gpsTime,
									int red,
									int green,
									int blue,
									int isWave,
									byte[] waveByte)
	{
		if(isTransformBlToXy)
		{
			// calcXYDegree hands back its result through the static BL2XY.coordinateX and
			// coordinateY, so they must be read right after a successful call. A point that fails
			// conversion is logged and dropped: it is counted in no cell and does not widen
			// rect3dWhole.
			if(!BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber))
			{
				ErrorLog.println("LASToDensityShpAction::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " coordX=" + coordX + " coordY=" + coordY);

				return;
			}

			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}

		// The overall range is widened after the conversion, so it is in plane coordinates
		// whenever conversion is on.
		rect3dWhole.expand(coordX, coordY, coordZ);

		// The pitch is read from the dialog for every point. Keys and rectangles stay consistent
		// only while it keeps one value for the whole run.
		double samplingPitch = lasToDensityShpDialog.getSamplingPitch();

		String stringKey = createKey(coordX, coordY, samplingPitch);

		// Each point is counted twice: once in the map for the current file and once in the map
		// for all files. Both maps use the same key, so a cell shared by two files has one entry
		// in the total map holding the sum of both.
		DataSet dataSet = (DataSet)hashMapDestinationOne.get(stringKey);
		if(dataSet == null)
		{
			dataSet = createDataSet(coordX, coordY, samplingPitch, stringKey);

			hashMapDestinationOne.put(stringKey, dataSet);
		}
		dataSet.countPoint++;
		dataSet.updataZ(coordZ);

		DataSet dataSetAll = (DataSet)hashMapDestinationAll.get(stringKey);
		if(dataSetAll == null)
		{
			dataSetAll = createDataSet(coordX, coordY, samplingPitch, stringKey);

			hashMapDestinationAll.put(stringKey, dataSetAll);
		}
		dataSetAll.countPoint++;
		dataSetAll.updataZ(coordZ);

		// Only a diagnostic: a point outside its own cell is written to the check log and is still
		// counted.
		if(!dataSetAll.rect2d.isInsideOn(coordX, coordY))
		{
			Chk.wrt("LASToDensityShpAction::processLasPoint out of rectangle");
		}
	}


	/**
	 * ハッシュキーを生成する
	 *
	 * @param coordX x座標値
	 * @param coordY y座標値
	 * @param samplingPitch サンプリングピッチ
	 * @return String
	 */
	private String createKey(double coordX, double coordY, double samplingPitch)
	{
		// Both coordinates pass through shiftCoordinate before the division because an int cast
		// truncates toward zero. Without the shift, -0.5 and 0.5 would share cell 0 at pitch 1.0.
		// With it, -0.5 becomes -1.5 and gives cell -1, while 0.5 gives cell 0, so (-0.5, 0.5)
		// gets the key "-1_0".
		double dividendX = shiftCoordinate(coordX, samplingPitch);

		double dividendY = shiftCoordinate(coordY, samplingPitch);

		String stringKey = Integer.toString((int)(dividendX / samplingPitch)) + "_" + Integer.toString((int)(dividendY / samplingPitch));

		return stringKey;
	}


	/**
	 * 負の座標値をサンプリングピッチ分シフトする
	 *
	 * @param coordinate 座標値
	 * @param samplingPitch サンプリングピッチ
	 * @return 処理した座標
	 */
	final private double shiftCoordinate(double coordinate, double samplingPitch)
	{
		// 座標値のマイナス向きに拡大する
		if(coordinate < 0.0)
		{
			// Negative values are lowered by one pitch so that the truncating cast lands on the
			// cell below zero rather than on cell 0. An exact negative multiple such as -2.0 at
			// pitch 2.0 becomes -4.0 and gives cell -2, whose range [-4.0, -2.0] holds the point
			// on its upper edge.
			coordinate -= samplingPitch;
		}

		return coordinate;
	}


	/**
	 * @param coordX x座標値
	 * @param coordY y座標値
	 * @param samplingPitch サンプリングピッチ
	 * @param stringKey ハッシュキー
	 * @return DataSet
	 */
	private DataSet createDataSet(double coordX, double coordY, double samplingPitch, String stringKey)
	{
		// This must repeat the arithmetic of createKey exactly, since a cell's rectangle is looked
		// up by its key. Any change to one must be made to the other. At pitch 2.0, x = 5.3 gives
		// cell 2 with minX 4.0 and maxX 6.0, and x = -0.5 becomes -2.5, giving cell -1 with minX
		// -2.0 and maxX 0.0.
		double dividendX = shiftCoordinate(coordX, samplingPitch);

		double dividendY = shiftCoordinate(coordY, samplingPitch);

		int quotientX = (int)(dividendX / samplingPitch);

		int quotientY = (int)(dividendY / samplingPitch);

		double minX = quotientX * samplingPitch;

		double minY = quotientY * samplingPitch;

		Rect2d rect2d = new Rect2d(minX, minY, minX + samplingPitch, minY + samplingPitch);

		return new DataSet(rect2d, stringKey);
	}


	private class DataSet implements Comparable
	{
		String stringKey;	// compareTo用
		Rect2d rect2d;	// サンプリングピッチの矩形
		int countPoint = 0;	// 点の数
		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;


		DataSet(Rect2d rect2d, String stringKey)
		{
			this.rect2d = rect2d;
			this.stringKey = stringKey;
		}


		/**
		 * @param coordZ z座標
		 */
		void updataZ(double coordZ)
		{
			// minZ and maxZ start at positive and negative infinity, so the first call sets both.
			if(coordZ > this.maxZ)
			{
				this.maxZ = coordZ;
			}
			if(coordZ < minZ)
			{
				this.minZ = coordZ;
			}
		}


		/**
		 * @return 密度
		 */
		double getDensity()
		{
			// Points per square unit of the cell. 10 points at pitch 2.0 give 10 / 4.0 = 2.5.
			double area = rect2d.getArea();

			return countPoint / area;
		}


		/**
		 * @return 立方体 or null
		 */
		Polyline3d getPolyline3dCube()
		{
			// maxZ stays below minZ only when updataZ was never called for this cell. Such a cell
			// yields no box.
			if(this.maxZ < this.minZ)
			{
				return null;
			}

			Rect3d rect3d = new Rect3d(this.rect2d.minX, this.rect2d.minY, this.minZ, this.rect2d.maxX, this.rect2d.maxY, this.maxZ);

			return rect3d.createPolyline3dBox1();
		}


		@Override
		public int compareTo(Object obj)
		{
			LASToDensityShpAction.DataSet dataSet = (LASToDensityShpAction.DataSet)obj;

			// Orders by the key string, not by number, so "10_0" sorts before "2_0".
			return this.stringKey.compareTo(dataSet.stringKey);
		}

	}	// private class DataSet



	/**
	 * 密度を処理して保存する
	 *
	 * @param fileInput 大ループの入力ファイル、合計を表す場合はnull
	 * @param dataSet DataSet 配列
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 */
	private void process10(File fileInput, DataSet[] dataSet, CheckInfo checkInfo, CheckInfo checkInfoPaved)
	{
		processSaveShpRectangle(fileInput, dataSet);

		appMediator.showReportLastRow();

		// KML boxes are written only per file, never for the totals.
		if(fileInput != null)
		{
			processSaveKmlCube(fileInput, dataSet);
		}

		boolean isSaveShpOutlineOne = lasToDensityShpDialog.isSaveShpOutlineOne();
		boolean isSaveShpOutlineAll = lasToDensityShpDialog.isSaveShpOutlineAll();
		boolean isSaveKmlOutline = lasToDensityShpDialog.isSaveKmlOutline();

		// A per-file outline is built only when its SHP output is enabled. The total outline is
		// built when either its SHP or its KML output is enabled.
		if(fileInput != null)	// 個別の場合
		{
			if(!isSaveShpOutlineOne)
			{
				return;
			}
		}
		else	// 全体の場合
		{
			if(!isSaveShpOutlineAll && !isSaveKmlOutline)
			{
				return;
			}
		}

		Rect2d rect2dNet = new Rect2d();
		for(int i=0; i<dataSet.length; i++)
		{
			rect2dNet.expand(dataSet[i].rect2d);
		}

		NetWork netWork = new NetWork(rect2dNet, dataSet.length * 4);

		for(int i=0; i<dataSet.length; i++)
		{
			Polyline3d polyline3d = dataSet[i].rect2d.createPolyline3d();

			netWork.addPolygonForOutline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), polyline3d, true);
		}

		ArrayList arrayList = netWork.createOutline();

		// No outline: this is logged and nothing further is written for this set.
		if((arrayList == null) || (arrayList.size() == 0))
		{
			ErrorLog.println("LASToDensityShpAction::process20 null arrayList");

			return;
		}

		Object[] objectArray = arrayList.toArray();
		Polyline3d[] polyline3d = new Polyline3d[objectArray.length];
		System.arraycopy(objectArray, 0, polyline3d, 0, objectArray.length);

		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d, true, null);

		if(polygonOutside == null)
		{
			ErrorLog.println("LASToDensityShpAction::process20 null polygonOutside");

			return;
		}

		processSaveShpOutline(fileInput, polygonOutside);

		// The KML outline and the check info come only from the totals, so they cover the cells of
		// all files together.
		if(fileInput == null)
		{
			processSaveKmlOutline( polygonOutside);
			processCheckInfo(polygonOutside, checkInfo, checkInfoPaved);
		}
	}


	/**
	 * SHPへ保存する
	 *
	 * @param file 大ループの入力ファイル、合計のときnull
	 * @param dataSet DataSet 配列
	 */
	private void processSaveShpRectangle(File file, DataSet[] dataSet)
	{
		Chk.wrt("LASToDensityShpAction::processSaveShp0 dataSet.length=" + dataSet.length);

		File fileSaveShp;

		if(file != null)	// 個別LASの場合
		{
			String folderSaveShpOne = lasToDensityShpDialog.getSaveShpRectangleOne();	// shp保存先フォルダ（個別）

			if((folderSaveShpOne == null) || (folderSaveShpOne.isEmpty()))
			{
				return;
			}

			File folderSaveShpOneFile = new File(folderSaveShpOne);

			// ファイル名はLASに準拠する
			String body = StringUtil.getBodyName(file.getName());

			// The SHP takes the body name of the LAS file and is placed in the chosen folder.
			fileSaveShp = new File(folderSaveShpOneFile, body + ".shp");
		}
		else	// 全体の場合
		{
			String saveShpAll = lasToDensityShpDialog.getSaveShpRectangleAll();	// LAS範囲と密度のshp（全体）

			if((saveShpAll == null) || (saveShpAll.isEmpty()))
			{
				return;
			}

			// 拡張子の処理
			if(!StringUtil.isSameExtension(saveShpAll, "shp"))	// 拡張子が shp ではない
			{
				// 拡張子を付加する
				saveShpAll += ".shp";
			}

			// A name without the shp extension gets ".shp" appended, so "all" becomes "all.shp".
			fileSaveShp = new File(saveShpAll);
		}

		String[] fieldName = new String[2];
		char[] fieldType = new char[2];
		int[] fieldLength = new int[2];
		int[] fieldDecimal = new int[2];
		int[] fieldFile = new int[2];
		int[] fieldIndex = new int[2];

		int countField = 0;

		fieldName[countField] = "点数";
		fieldType[countField] = 'N';
		fieldLength[countField] = 10;
		fieldDecimal[countField] = 0;
		fieldFile[countField] = 0;
		fieldIndex[countField] = 0;
		countField++;

		fieldName[countField] = "密度";
		fieldType[countField] = 'N';
		fieldLength[countField] = 12;
		fieldDecimal[countField] = 3;
		fieldFile[countField] = 0;
		fieldIndex[countField] = 0;

		// Shape type 5 is Polygon in the ESRI shapefile format.
		int shapeType = 5;	// shapeType
		String nameShp = fileSaveShp.getName();
		String appKey = fileSaveShp.getAbsolutePath();

		SHPData shpData = new SHPData(shapeType, nameShp, appKey, fieldName, fieldType, fieldLength, fieldDecimal, fieldFile, fieldIndex, landReport);

		shpData.setEditable();	// ＜＜警告＞＞ここに書かないと、SHPDATA を変更できないので注意

		for(int i=0; i<dataSet.length; i++)
		{
			// SHPRecord を作成
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeInt(0, dataSet[i].countPoint);

			double density = dataSet[i].getDensity();
			shpRecord.setAttributeDouble(1, density);

			Polyline3d polyline3d = dataSet[i].rect2d.createPolyline3d();

			double areaZ = polyline3d.getArea2D();
			// A ring with positive signed area is reversed, so every cell ring is written with the
			// same winding.
			if(areaZ > 0)
			{
				polyline3d.reverse();
			}

			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, false, shpRecord);

			shpRecord.addElement(shpPolyline);

			shpData.addRecord(shpRecord);
		}

		// Without a license the writer is told to limit the output, as announced in processDialog.
		boolean isLimit = !hasLicense;	// ライセンスがない場合はtrue

		if(SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, isLimit))
		{
			// The PRJ file is written only after the SHP was written successfully, using the
			// coordinate system number from the dialog.
			int coordSystemNumber = lasToDensityShpDialog.getCoordSystemNumber();

			// PRJ(PROJECTION)ファイル書込み
			PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
		}
	}


	/**
	 * SHPへ保存する
	 *
	 * @param file 大ループの入力ファイル、合計のときnull
	 * @param polygonOutside 配列 PolygonOutside
	 */
	private void processSaveShpOutline(File file, PolygonOutside[] polygonOutside)
	{
		Chk.wrt("LASToDensityShpAction::processSaveShp0 polygonOutside.length=" + polygonOutside.length);

		File fileSaveShp;

		if(file != null)	// 個別LASの場合
		{
			String folderSaveShpOne = lasToDensityShpDialog.getSaveShpOutlineOne();

			if((folderSaveShpOne == null) || (folderSaveShpOne.isEmpty()))
			{
				return;
			}

			File folderSaveShpOneFile = new File(folderSaveShpOne);

			String body = StringUtil.getBodyName(file.getName());

			fileSaveShp = new File(folderSaveShpOneFile, body + ".shp");
		}
		else	// 全体の場合
		{
			String saveShpAll = lasToDensityShpDialog.getSaveShpOutlineAll();

			if((saveShpAll == null) || (saveShpAll.isEmpty()))
			{
				return;
			}

			// 拡張子の処理
			if(!StringUtil.isSameExtension(saveShpAll, "shp"))	// 拡張子が shp ではない
			{
				// 拡張子を付加する
				saveShpAll += ".shp";
			}

			fileSaveShp = new File(saveShpAll);
		}

		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] fieldDecimal = new int[1];
		int[] fieldFile = new int[1];
		int[] fieldIndex = new int[1];

		int countField = 0;

		fieldName[countField] = "ID";
		fieldType[countField] = 'N';
		fieldLength[countField] = 8;
		fieldDecimal[countField] = 0;
		fieldFile[countField] = 0;
		fieldIndex[countField] = 0;

		int shapeType = 5;	// shapeType
		String nameShp = fileSaveShp.getName();
		String appKey = fileSaveShp.getAbsolutePath();

		SHPData shpData = new SHPData(shapeType, nameShp, appKey, fieldName, fieldType, fieldLength, fieldDecimal, fieldFile, fieldIndex, landReport);

		shpData.setEditable();	// ＜＜警告＞＞ここに書かないと、SHPDATA を変更できないので注意

		for(int i=0; i<polygonOutside.length; i++)
		{
			// SHPRecord を作成
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeInt(0, i + 1);

			Polyline3d polyline3d = polygonOutside[i].createPolyline3d();
			// Only the outer ring is reversed; inner rings are written as created.
			polyline3d.reverse();

			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, false, shpRecord);

			shpRecord.addElement(shpPolyline);

			// insideArray
			int size = polygonOutside[i].getInsideSize();

			for(int j=0; j<size; j++)
			{
				Polyline3d insidePolyline3d = polygonOutside[i].createInsidePolyline3d(j);

				SHPPolyline insideShpPolyline = new SHPPolyline(insidePolyline3d, false, false, shpRecord);

				shpRecord.addElement(insideShpPolyline);
			}

			shpData.addRecord(shpRecord);
		}

		boolean isLimit = !hasLicense;	// ライセンスがない場合はtrue

		if(SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, isLimit))
		{
			int coordSystemNumber = lasToDensityShpDialog.getCoordSystemNumber();

			// PRJ(PROJECTION)ファイル書込み
			PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
		}
	}


	/**
	 * Kmlへ保存する 輪郭
	 *
	 * @param polygonOutside PolygonOutside 配列
	 */
	private void processSaveKmlOutline(PolygonOutside[] polygonOutside)
	{
		String fileSaveKml = lasToDensityShpDialog.getSaveKmlOutline();

		if((fileSaveKml == null) || (fileSaveKml.length() == 0))
		{
			return;
		}

		// 拡張子の処理
		if(!StringUtil.isSameExtension(fileSaveKml, "kml") && !StringUtil.isSameExtension(fileSaveKml, "kmz"))	// 拡張子が kml でも kmz でもない
		{
			// 拡張子を付加する
			fileSaveKml += ".kml";
		}

		// One entry per outer ring plus one per inner ring. Two outlines with 1 and 0 holes give
		// 3.
		int size = 0;

		for(int i=0; i<polygonOutside.length; i++)
		{
			size++;

			int previousSize = polygonOutside[i].getInsideSize();

			size += previousSize;
		}

		Polyline2d[] polyline2d = new Polyline2d[size];

		int count = 0;

		for(int i=0; i<polygonOutside.length; i++)
		{
			polyline2d[count] = polygonOutside[i].createPolyline2d();

			count++;

			// insideArray
			int insideSize = polygonOutside[i].getInsideSize();

			for(int j=0; j<insideSize; j++)
			{
				polyline2d[count] = polygonOutside[i].createInsidePolyline2d(j);

				count++;
			}
		}

		// A name ending in neither kml nor kmz has ".kml" appended, so "out.txt" becomes
		// "out.txt.kml".
		File fileKml = new File(fileSaveKml);

		Kml kml = new Kml();

		kml.createAndSetFolder();

		KMLSaveUtil.saveKmlFile("LASの範囲", polyline2d, lasToDensityShpDialog.getCoordSystemNumber(), fileKml, landReport);
	}


	/**
	 * Kmlへ保存する 立方体
	 *
	 * @param fileInput 大ループの入力ファイル
	 * @param dataSet DataSet 配列
	 */
	private void processSaveKmlCube(File fileInput, DataSet[] dataSet)
	{
		String folderSaveKmlCube = lasToDensityShpDialog.getSaveKmlCube();	// Kml保存先フォルダ（個別）

		if((folderSaveKmlCube == null) || (folderSaveKmlCube.length() == 0))
		{
			return;
		}

		File folderSaveKmlCubefile = new File(folderSaveKmlCube);
		// The folder must exist. A missing folder is reported and no KML is written.
		if(!folderSaveKmlCubefile.exists())
		{
			landReport.report(Reportable.WARNING, "kml保存フォルダ " + folderSaveKmlCubefile.getAbsolutePath() + " がありません");

			return;
		}

		String body = StringUtil.getBodyName(fileInput.getName());

		// 拡張子の付加
		File fileKmlCube = new File(folderSaveKmlCubefile, body + ".kml");

		ArrayList arrayList = new ArrayList(dataSet.length);

		for(int i=0; i<dataSet.length; i++)
		{
			Polyline3d polyline3dCube = dataSet[i].getPolyline3dCube();

			if(polyline3dCube != null)
			{
				arrayList.add(polyline3dCube);
			}
		}

		// If no cell yields a box, no file is written.
		if(arrayList.isEmpty())
		{
			return;
		}

		Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(arrayList);

		Kml kml = new Kml();

		kml.createAndSetFolder();

		KMLSaveUtil.saveKmlFile("LASの範囲(長方体)", polyline3d, lasToDensityShpDialog.getCoordSystemNumber(), fileKmlCube, landReport);
	}


	/**
	 * チェック情報に点群の範囲と外周・内周を追加する
	 *
	 * @param polygonOutside PolygonOutside 配列
	 * @param checkInfo 点群の範囲を追加するチェック情報、null可
	 * @param checkInfoPaved 外周・内周を追加するチェック情報、null可
	 */
	private void processCheckInfo(PolygonOutside[] polygonOutside, CheckInfo checkInfo, CheckInfo checkInfoPaved)
	{
		if(checkInfo != null)
		{
			Polyline3d polyline3dBox = rect3dWhole.createPolyline3dBox1();

			// rect3dWhole is still set here, because process03 releases it only after process10
			// returns.
			checkInfo.addInfo(1, "LASのポイントの範囲", polyline3dBox, rect3dWhole.createPoint3d(), polyline3dBox);
		}

		if(checkInfoPaved != null)
		{
			// 外周・内周の高さは全点の範囲の中間
			double numberZ = (rect3dWhole.minZ + rect3dWhole.maxZ) / 2;

			// Outlines are placed at the middle of the whole Z range, so minZ 10 and maxZ 30 give
			// 20.
			for(int i=0; i<polygonOutside.length; i++)
			{
				consecutiveConfirm = i + 1;	// 連番

				Polyline3d polyline3d = polygonOutside[i].createPolyline3d();

				polyline3d.setZ(numberZ);

				Point3d point3dMark = polyline3d.createPoint3dSouthWest();

				checkInfoPaved.addInfo(consecutiveConfirm, "外周", polyline3d, point3dMark, polyline3d);

				// insideArray
				int size = polygonOutside[i].getInsideSize();

				// Inner rings share the sequence number of their outer ring.
				for(int j=0; j<size; j++)
				{
					Polyline3d insidePolyline3d = polygonOutside[i].createInsidePolyline3d(j);

					insidePolyline3d.setZ(numberZ);

					Point3d insidePoint3dMark = insidePolyline3d.createPoint3dSouthWest();

					// 連番(consecutiveConfirm)は変えない
					checkInfoPaved.addInfo(consecutiveConfirm, "内周 " + (j + 1) + "/" + size, insidePolyline3d, insidePoint3dMark, insidePolyline3d);
				}
			}
		}
	}
}
