/*
 * Compares the elevations of verification points from a SIM file with the LAS points around them.
 * It writes a CSV of elevation differences with summary statistics, one coordinate CSV per point
 * and one DXF per point. The dialog is set up first; process00 then runs process01 to process04,
 * which stream every selected LAS file through LASReader. The reader calls back processLasPoint
 * for each point, and the call fans out to one DataSetSim per verification point. Each DataSetSim
 * filters the point by radius and keeps it in a DataSetLas grouped by LAS body name. The *_private
 * fields hold the search options and per-file state for those callbacks and are cleared once
 * processing ends.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** SIMの検証点の周囲にあるLAS点の平均標高を求め、較差をCSV・DXFに出力します <br>
 * */
public class LASGetAltitudeDifference4Action extends WelraTroAction implements LASContainer
{
	private static final long serialVersionUID = 1L;

	/** メニュー名*/
	public static final String MENU_NAME_1 = "様式14-1 点検測量結果精度管理表(検証点・標高)";

	/** ダイアログ */
	private LASGetAltitudeDifference4Dialog lasGetAltitudeDifference4Dialog;

	/** ライセンス登録されていないときのlaspoint 最大数 */
	private final static int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;

	/** 3 小数点位置 */
	private final static int DECIMAL_PLACE_3 = 3;

	/** 平面的な円で検索する場合は、true */
	private boolean isSearchCircle_private;
	/** 円柱で検索する場合は、true */
	private boolean isSearchCylinder_private;
	/** 円柱の高さ */
	private double cylinderHeight_private = 0.0;

	/** private変数 SIMデータ */
	private DataSetSim[] dataSetSim_private;
	/** private変数 LASの範囲　*/
	private Rect3d rect3d_private;
	/** private変数 現在読み込み中のLASファイルの本体名 */
	private String bodyNameLas_private;

	/**
	 * コンストラクタ
	 * 
	 * @param itemName
	 *            メニュー項目名
	 */
	public LASGetAltitudeDifference4Action(String itemName, boolean lasEnabled, AppMediator appMediator)
	{
		super(itemName, lasEnabled, appMediator);
	}

	/**
	 * ライセンス設定されていれば、hasLicense を true にします
	 */
	private void processCheckLicense()
	{
		// This method only ever sets hasLicense to true; it never sets it back to false.
		if (!AppOpt.isLicenseOK())
		{
			return;
		}
		hasLicense = true;
	}


	/**
	 * ダイアログを表示します
	 * 
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		// Without a license the user must accept the point limit; declining returns false before
		// the dialog is built or shown.
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します"))
			{
				return false;
			}
		}

		String helpIdKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, sized and centred only once, then reused; later calls only run
		// initialize again so the file fields are re-read.
		if (lasGetAltitudeDifference4Dialog == null)
		{
			//ダイアログnull
			lasGetAltitudeDifference4Dialog = new LASGetAltitudeDifference4Dialog(menuName, helpIdKey, null, appMediator);
			lasGetAltitudeDifference4Dialog.initialize();
			lasGetAltitudeDifference4Dialog.pack();
			lasGetAltitudeDifference4Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			//参照ファイル再設定
			lasGetAltitudeDifference4Dialog.initialize();

		}

		// The choice is read back through isOK once setVisible returns, so a cancel gives false
		// and no processing follows.
		lasGetAltitudeDifference4Dialog.setVisible(true);

		//キャンセルされた場合、falseを返す
		if (lasGetAltitudeDifference4Dialog.isOK())
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Batch variant of processDialog: it never asks about the license and never shows the dialog,
	 * so the settings come from commandFile.
	 */
	public void processDialogForBatch(File commandFile, Reportable batchReport)
	{
		processCheckLicense();

		String helpIdKey = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (lasGetAltitudeDifference4Dialog == null)
		{
			lasGetAltitudeDifference4Dialog = new LASGetAltitudeDifference4Dialog(menuName, helpIdKey, commandFile,
					appMediator);
			lasGetAltitudeDifference4Dialog.initialize();
			lasGetAltitudeDifference4Dialog.pack();
			lasGetAltitudeDifference4Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// A reused dialog must first reload its settings from the new command file before
			// initialize, or the previous run's values would remain.
			lasGetAltitudeDifference4Dialog.updateIni(true, commandFile);
			lasGetAltitudeDifference4Dialog.initialize();
		}

	}


	/**
	 * Always reports success; failures inside process01 and later steps are only written to the
	 * report or shown as warnings.
	 */
	@Override
	public boolean process00(CheckInfo infoRead, CheckInfo infoOpen, Rect3d dataRect3d)
	{
		process01(infoRead, infoOpen, dataRect3d);
		return true;
	}

	/**
	 * @param infoRead info for read LAS file
	 * @param infoOpen info for open sim file
	 * @param dataRect3d 使わない
	 */
	private void process01(CheckInfo infoRead, CheckInfo infoOpen, Rect3d dataRect3d)
	{
		//①計算開始
		if (!hasLicense)
		{
			//ライセンスがないときは報告のみ行い、計算は続ける
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		//②ダイアログから属性を読み込む
		isSearchCircle_private = lasGetAltitudeDifference4Dialog.isSearchCircle();
		isSearchCylinder_private = lasGetAltitudeDifference4Dialog.isSearchCylinder();
		// When the cylinder search is off the height is forced to 0.0, so no earlier run's height
		// carries over into the cube built by DataSetSim.
		if (isSearchCylinder_private)
		{
			cylinderHeight_private = lasGetAltitudeDifference4Dialog.getCylinderHeight();
		}
		else
		{
			cylinderHeight_private = 0.0;
		}
		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle_private);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder_private);
		if (isSearchCylinder_private)
		{
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight_private);
		}
		try
		{
			// The options above must be set before this call, because each DataSetSim constructor
			// reads cylinderHeight_private when processOpenSim0 builds it.
			process02(infoRead, infoOpen, dataRect3d);
		}
		finally
		{
			//private変数を初期化
			dataSetSim_private = null;
			// Runs even if processing throws, so no later run or stray callback sees data from
			// this run.
			rect3d_private = null;
			bodyNameLas_private = null;
		}
	}

	/**
	 * 選択されている入力LASを設定します
	 * @param infoRead info for read LAS file
	 * @param infoOpen info for open sim file
	 * @param dataRect3d 使わない
	 */
	private void process02(CheckInfo infoRead, CheckInfo infoOpen, Rect3d dataRect3d)
	{
		// File mode takes one LAS file; folder mode gathers every LAS file that LASFileFilter
		// lists in the folder.
		if (lasGetAltitudeDifference4Dialog.isFileOrFolderFile())
		{
			//①LASファイル
			File[] readLasFileArray = null;
			String inputLas = lasGetAltitudeDifference4Dialog.getOpenLas();
			// With an empty path readLasFileArray stays null; process03 still opens the SIM and
			// writes outputs, with no LAS points for any verification point.
			if ((inputLas != null) && (inputLas.length() > 0))
			{
				File readFile = new File(inputLas);
				if (!readFile.exists())
				{
					String messageText = "ファイル[" + inputLas + "]がありません";
					appMediator.showWarningDialog(messageText);
					return;
				}
				if (readFile.isFile())
				{
					readLasFileArray = new File[1];
					readLasFileArray[0] = readFile;
					landReport.report(Reportable.REPORT, "入力LASファイル " + readFile.getAbsolutePath());
				}
				else
				{
					String messageText = "ファイル[" + inputLas + "]はファイルではありません";
					appMediator.showWarningDialog(messageText);
					return;
				}
			}
			// Both branches end here; a missing path or a directory path returns earlier with a
			// warning dialog.
			process03(readLasFileArray, infoRead, infoOpen, dataRect3d);
		}
		else
		{
			//②フォルダ
			File[] readLasFileArray = null;
			String inputLas = lasGetAltitudeDifference4Dialog.getOpenLas();
			if ((inputLas != null) && (inputLas.length() > 0))
			{
				File readFolder = new File(inputLas);
				readLasFileArray = LASFileFilter.listLasFiles(readFolder, landReport);
				// A null list ends the run here; an empty path instead passes null on to
				// process03.
				if (readLasFileArray == null)
				{
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + readFolder.getAbsolutePath());
			}
			process03(readLasFileArray, infoRead, infoOpen, dataRect3d);
		}
	}

	/**
	 * @param readLasFileArray 入力 LASファイル配列
	 * @param infoRead info for read LAS file
	 * @param infoOpen info for open sim file
	 * @param dataRect3d 使わない
	 */
	private void process03(File[] readLasFileArray, CheckInfo infoRead, CheckInfo infoOpen, Rect3d dataRect3d)
	{
		//③SIMファイルを開く
		DataSetSim[] dataSetSim = processOpenSim0(infoOpen);
		// A null result means no usable SIM points, so nothing is read or written.
		if (dataSetSim == null)
		{
			return;
		}
		Chk.wrt("LASGetAltitudeDifference4Action::process03 dataSetSim.length = " + dataSetSim.length);

		//④LASファイル読み込み
		process04(readLasFileArray, dataSetSim, infoRead, infoOpen, dataRect3d);
		//⑤標高の較差を書き込む
		processSaveCsvElev(dataSetSim);
		//⑥座標リストを書き込む
		processSaveCsvCoord0(dataSetSim);
		//⑦DXFファイルを出力
		processSaveDxf0(dataSetSim);
	}

	/**
	 * @param readLasFileArray 入力 LAS ファイル配列
	 * @param dataSetSim
	 * @param infoRead info for read LAS file
	 * @param infoOpen info for open sim file
	 * @param dataRect3d 使わない
	 */
	private void process04(File[] readLasFileArray, DataSetSim[] dataSetSim, CheckInfo infoRead, CheckInfo infoOpen,
			Rect3d dataRect3d)
	{
		//LASファイル読み込み
		//コールバックで使うためprivate変数にセット
		dataSetSim_private = dataSetSim;
		// Each output step below reads the DataSetSim array filled here, so all LAS files are read
		// before any output is written.
		if (readLasFileArray != null)
		{
			// measureCountAll, measureString0 and measureCountCurrent only feed the progress
			// display: total files, a label, and the zero-based index of the current file.
			measureCountAll = readLasFileArray.length; //表示するために更新
			//LASファイルを処理(ファイルループ)
			for (int i = 0; i < readLasFileArray.length; i++)
			{
				measureString0 = (i + 1) + " / " + readLasFileArray.length + " "
						+ readLasFileArray[i].getAbsolutePath();
				measureCountCurrent = i;

				//初期化
				rect3d_private = new Rect3d();
				//private変数にセット
				bodyNameLas_private = StringUtil.getBodyName(readLasFileArray[i].getName());

				// A new reader per file; rect3d_private and bodyNameLas_private are set just
				// before this so the callbacks can record the extent and tag the points.
				LASReader reader = new LASReader();
				//1つのファイルを読み込む
				LandFrame landFrame = appMediator.getLandFrame();
				//２つめ引数はこのクラス(点ごとに processLasPoint が呼ばれる)
				reader.readLasFile(readLasFileArray[i], this, landReport, false, landFrame);

				//LASの範囲をインフォ出力
				if (rect3d_private.isValid())
				{
					// The extent, grown point by point in processLasPoint, is added as a box with
					// its centre, numbered from 1 by file order.
					Polyline3d polyline3d = rect3d_private.createPolyline3dBox1();
					Point3d gravityPoint3d = rect3d_private.createPoint3d();
					infoRead.addInfo((i + 1), "lasの範囲 " + readLasFileArray[i].getName(), polyline3d,
							gravityPoint3d, polyline3d);
				}
				// Cleared after each file so a callback outside a file read cannot grow a stale
				// extent.
				rect3d_private = null;
				bodyNameLas_private = null;
				appMediator.showReportLastRow();

			}
		}
		//private変数リセット
		dataSetSim_private = null;
	}

	/**
	 * LAS点群のコールバック
	 */
	@Override
	public void processLasPoint(LASHeader header, double coordx, double coordy, double coordz, int intensity,
			byte returnNumberMod, byte numberOfReturnMod, byte classification, byte scanAngleRank, byte userDataInByte,
			short pointSourceID, int recordLength, double dataGPSTime, int red, int green, int blue, int recordID,
			byte[] missingBytes)
	{
		// Every LAS point is offered to every verification point, so the work grows as LAS points
		// times SIM points; dataSetSim_private must be set before reading starts.
		for (int i = 0; i < dataSetSim_private.length; i++)
		{
			dataSetSim_private[i].processLasPoint(bodyNameLas_private, coordx, coordy, coordz);
		}

		// The extent is tracked only while process04 has a Rect3d set for the current file.
		if (rect3d_private != null)
		{
			rect3d_private.expand(coordx, coordy, coordz);
		}
	}

	/**
	 * 選択された入力SIM(read params)を設定
	 * @param infoOpen info for open sim file
	 * @return 選択ファイルからの座標 データの配列 データがなければnull
	 */
	private DataSetSim[] processOpenSim0(CheckInfo infoOpen)
	{
		DataSetSim[] dataSetSimArray = null;
		String inputSim = lasGetAltitudeDifference4Dialog.getOpenSim();
		// An empty SIM path returns null without a report; a missing file, unreadable data or zero
		// points are reported as warnings.
		if ((inputSim == null) || (inputSim.length() == 0))
		{
			return null;
		}
		File simFile = new File(inputSim);
		if (!simFile.exists())
		{
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + "がありません");
			return null;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		SIMData simData = SIMReadUtil.readSimFile(simFile, landFrame, landReport);
		if (simData == null)
		{
			return null;
		}
		SIMPoint[] simPoint = simData.getSimPointArray();
		if ((simPoint == null) || (simPoint.length == 0))
		{
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + " 座標データがありません");
			return null;
		}

		// One DataSetSim per SIM point, in SIM order; each reads the radius and cylinder height at
		// construction.
		dataSetSimArray = new DataSetSim[simPoint.length];
		for (int i = 0; i < simPoint.length; i++)
		{
			dataSetSimArray[i] = new DataSetSim(simPoint[i]);

		}

		// With a CheckInfo, each point gets a horizontal circle of the dialog radius drawn at its
		// own elevation, numbered 1, 2, 3 in SIM order.
		if (infoOpen == null)
		{
			// infoがnullの場合は作図情報を出力しない

		}
		else
		{
			//作図
			double radius = lasGetAltitudeDifference4Dialog.getRadius01();

			simFile.getName();
			// consecutiveChecked restarts at 0 so numbering starts from 1 on each run.
			consecutiveChecked = 0;
			for (int i = 0; i < dataSetSimArray.length; i++)
			{
				Point3d gravityPoint3d = new Point3d(dataSetSimArray[i].getCoordX(), dataSetSimArray[i].getCoordY(),
						dataSetSimArray[i].getCoordZ());
				Circle2d circle = new Circle2d(dataSetSimArray[i].getCoordX(), dataSetSimArray[i].getCoordY(), radius);
				Polyline3d circlePolyline3d = circle.createPolyline3d(dataSetSimArray[i].getCoordZ());
				String pointNumberText = "点番号=" + dataSetSimArray[i].getPointNumber();
				String itemInfo = pointNumberText + "　点名=[" + dataSetSimArray[i].getPointName() + "]";

				consecutiveChecked++;
				infoOpen.addInfo(consecutiveChecked, itemInfo, circlePolyline3d, gravityPoint3d, circlePolyline3d);
			}
		}
		// The count reported is the number of SIM points, with thousands separators, whether or
		// not any LAS points were found.
		landReport.reportOpen(simFile, "ポイント数=" + Fmt.insertComma(dataSetSimArray.length));
		return dataSetSimArray;
	}

	/**
	 * 選択された出力CSV(result)を設定
	 * @param dataSetSimArray
	 */
	private void processSaveCsvElev(DataSetSim[] dataSetSimArray)
	{
		//ダイアログから仕様を取得
		String outputFile = lasGetAltitudeDifference4Dialog.getSaveCsvElev();
		// No output name means no elevation CSV; this does not stop the coordinate CSV or DXF
		// steps.
		if ((outputFile == null) || (outputFile.length() == 0))
		{
			return;
		}

		boolean hasOpen = true;
		// A missing .csv extension is appended, so "result" becomes "result.csv".
		if (!StringUtil.isSameExtension(outputFile, "csv"))
		{
			outputFile = outputFile + ".csv";
		}
		File outputCsvFile = new File(outputFile);

		//ファイル出力
		int id = 0;
		try
		{
			// An existing file is overwritten; a FileNotFoundException here is reported and also
			// skips the Excel step.
			FileOutputStream fos = new FileOutputStream(outputCsvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);
			PrintStream fosPs = new PrintStream(bufferedOutputStream);
			//ヘッダー
			String headerString = "番号,点検箇所名,検証点の標高（h）,オリジナルデータの平均標高(H),較差(H-h)";
			fosPs.println(headerString);

			double diff;

			//比較準備
			///データ結果
			double diffValue[] = new double[dataSetSimArray.length];
			// diffValue has room for every SIM point, but only the first validCount entries are
			// filled.
			int validCount = 0;
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;

			for (int i = 0; i < dataSetSimArray.length; i++)
			{
				double refz = dataSetSimArray[i].getCoordZ();

				//LAS点の平均標高
				double z = dataSetSimArray[i].getLasAverageZ();
				// The average is rounded to 3 decimals before subtracting, so the printed H and
				// H-h agree; with h = 12.345 and average 12.3456, H is 12.346 and the difference
				// prints as 0.001.
				z = Geom1d.roundDecimal(z, 3);

				//比較
				diff = z - refz;
				// A point with no LAS points is still written, with H = -999.000, but its
				// difference stays out of diffValue.
				if (dataSetSimArray[i].getDataSetLas() != null)
				{
					diffValue[validCount] = diff;
					validCount++;
				}

				// The row number counts every SIM point from 1, so at the end id equals the number
				// of SIM points and is the count reported on save.
				String coordString = "" + (id + 1);
				//文字列作成

				coordString = coordString + ",";

				coordString = coordString + dataSetSimArray[i].getPointName();
				coordString = coordString + ",";
				coordString = coordString + dataSetSimArray[i].getStringZ();
				coordString = coordString + ",";

				//z値を3桁で表示
				String fmtz = Fmt.fmt(z, 3);
				coordString = coordString + fmtz;
				coordString = coordString + ",";
				coordString = coordString + Fmt.fmt(diff, DECIMAL_PLACE_3);

				fosPs.println(coordString);
				id++;
			}

			//統計

			double mean = 0;
			// Only counted differences feed the sum, max and min, so with none of them max and min
			// stay infinite but are never printed.
			for (int i = 0; i < validCount; i++)
			{
				mean += diffValue[i];
				if (diffValue[i] > max)
				{
					max = diffValue[i];
				}
				if (diffValue[i] < min)
				{
					min = diffValue[i];
				}
			}

			// Only verification points with LAS points are counted in the statistics.
			if (validCount > 0)
			{
				mean = mean / validCount;
			}
			double samplesd = 0;
			// Sample standard deviation needs at least two values; with one counted verification
			// point, 0 is written.
			if (validCount >= 2)
			{
				// validCount is passed with the whole array, so the unfilled trailing zeros are
				// not part of the deviation.
				samplesd = Geom1d.getStandardDeviation1(validCount, diffValue);
			}
			fosPs.println();
			String headerCoord = "データ数,較差の平均値,最大値,最小値,最大値-最小値,較差の標準偏差";
			fosPs.println(headerCoord);
			String statString = validCount + "";
			statString = statString + ",";

			// With no counted verification point the statistics are left blank.
			if (validCount > 0)
			{
				//平均は3桁で表示
				statString = statString + Fmt.fmt(mean, DECIMAL_PLACE_3);
				statString = statString + ",";

				//最大値・最小値。四捨五入しない
				statString = statString + max;
				// max, min and their range are written by plain string concatenation, at full
				// double precision, unlike the mean and deviation.
				statString = statString + ",";
				statString = statString + min;
				statString = statString + ",";

				statString = statString + (max - min);
				statString = statString + ",";

				//sdは3桁の精度で表示
				statString = statString + Fmt.fmt(samplesd, DECIMAL_PLACE_3);
			}
			else
			{
				// Keeps six columns to match the header, giving "0,,,,," when no point had LAS
				// data.
				statString = statString + ",,,,";
			}
			fosPs.println(statString);

			// The stream is closed only on this success path; reportSave follows the close.
			fosPs.close();
			landReport.reportSave(outputCsvFile, "点数=" + Fmt.insertComma(id));
		}
		catch (FileNotFoundException e)
		{
			landReport.report(Reportable.WARNING, outputCsvFile.getAbsolutePath() + "を保存のため開くことができません");
			hasOpen = false;
		}
		catch (IOException e)
		{
			landReport.report(Reportable.WARNING, outputCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
			hasOpen = false;
		}

		// Excel is opened only if neither exception was caught and the dialog option is set.
		if (hasOpen)
		{
			//ダイアログの設定によりExcelで開く
			if (lasGetAltitudeDifference4Dialog.isOpenCsvByExcel())
			{
				FileFileUtil.openCsvByExel(outputCsvFile);
			}
		}
	}


	/**
	 * CSVデータ(座標リスト)保存
	 * @param dataSetSimArray
	 */
	private void processSaveCsvCoord0(DataSetSim[] dataSetSimArray)
	{
		// The coordinate output is a folder; an empty value skips this step.
		String folderName = lasGetAltitudeDifference4Dialog.getSaveCsvCoord();
		if ((folderName == null) || (folderName.length() == 0))
		{
			return;
		}

		File csvFolder = new File(folderName);
		// Unlike the elevation CSV, this step needs the folder to exist already and does not
		// create it.
		if (!csvFolder.exists())
		{
			landReport.report(Reportable.WARNING, csvFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}

		// Files are named after getPointName, so two SIM points with the same name write to the
		// same file and the later one replaces the earlier.
		for (int i = 0; i < dataSetSimArray.length; i++)
		{
			//ファイル名
			String pointName = dataSetSimArray[i].getPointName();
			File outputCsvFile = new File(csvFolder, pointName + ".csv");

			//座標リストを書き込む
			processSaveCsvCoord1(dataSetSimArray[i], outputCsvFile);
		}
	}

	/**
	 * @param dataSetSim 座標
	 * @param outputCsvFile 書き込むファイル
	 */
	private void processSaveCsvCoord1(DataSetSim dataSetSim, File outputCsvFile)
	{
		// A point with no LAS points gets no file at all, and no earlier file of that name is
		// overwritten.
		DataSetLas[] dataSetLasArray = dataSetSim.getDataSetLas();
		if ((dataSetLasArray == null) || (dataSetLasArray.length == 0))
		{
			return;
		}

		// The number of decimals for every value in this file comes from the dialog, not from
		// DECIMAL_PLACE_3.
		int decimalPlace = lasGetAltitudeDifference4Dialog.getDecimaPlace();

		//ファイル出力
		int id = 0;
		try
		{
			FileOutputStream fos = new FileOutputStream(outputCsvFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);
			PrintStream fosPs = new PrintStream(bufferedOutputStream);
			//ヘッダ
			String idString = "ID," + dataSetSim.getPointName();
			fosPs.println(idString);

			// 測量X、測量Yの順
			String headerCoord = ",測量X,測量Y,標高Z,LASファイル名";

			fosPs.println(headerCoord);

			//平均は出力した桁数の値から求める
			double sumX = 0;
			double sumY = 0;
			double sumZ = 0;

			// getDataSetLas returns groups sorted by LAS body name, and id keeps counting across
			// groups, so rows are numbered 1..n over all files.
			for (int j = 0; j < dataSetLasArray.length; j++)
			{
				String bodyNameLas = dataSetLasArray[j].getBodyNameLas();
				Point3d point3dArray[] = dataSetLasArray[j].createPoint3dLas();
				if (point3dArray == null)
				{
					//点なし
					continue;
				}
				for (int i = 0; i < point3dArray.length; i++)
				{
					id++;
					String coordString = "" + id;
					//文字列作成

					//測量X (y座標) 平均算出には指定小数点の値
					coordString = coordString + ",";
					// Each value is summed from its printed text, so the average row is the mean
					// of the numbers shown above it rather than of the raw coordinates.
					String fmtY = Fmt.fmt(point3dArray[i].y, decimalPlace);
					sumY += StringUtil.parseDouble(fmtY);
					coordString += fmtY;
					coordString = coordString + ",";

					//測量Y (x座標) 平均算出には指定小数点の値
					String fmtX = Fmt.fmt(point3dArray[i].x, decimalPlace);
					sumX += StringUtil.parseDouble(fmtX);
					coordString += fmtX;
					coordString = coordString + ",";

					//Z 平均算出には指定小数点の値
					String fmtZ = Fmt.fmt(point3dArray[i].z, decimalPlace);
					sumZ += StringUtil.parseDouble(fmtZ);
					coordString += fmtZ;
					coordString = coordString + ",";
					coordString = coordString + bodyNameLas;

					fosPs.println(coordString);
				}
			}

			//平均
			fosPs.println();
			String statString = "平均";
			// Whenever this file is written, id is at least 1, since every stored group holds at
			// least one point; the else branch writes "平均,,,".
			if (id > 0)
			{
				statString = statString + ",";
				double aveX = sumX / id;
				double aveY = sumY / id;
				double aveZ = sumZ / id;

				statString += Fmt.fmt(aveY, decimalPlace);
				statString = statString + ",";
				statString += Fmt.fmt(aveX, decimalPlace);
				statString = statString + ",";
				statString += Fmt.fmt(aveZ, decimalPlace);
			}
			else
			{
				statString = statString + ",";
				statString = statString + ",";
				statString = statString + ",";
			}
			fosPs.println(statString);

			fosPs.close();
			landReport.reportSave(outputCsvFile, "座標の行数=" + Fmt.insertComma(id));
		}
		catch (FileNotFoundException e)
		{
			landReport.report(Reportable.WARNING, outputCsvFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException e)
		{
			landReport.report(Reportable.WARNING, outputCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 選択された出力DXF(draw option)を設定
	 * @param dataSetSimArray
	 */
	private void processSaveDxf0(DataSetSim[] dataSetSimArray)
	{
		// The DXF folder is not checked for existence here; any failure to write is left to
		// writeToFile and its report.
		String folderName = lasGetAltitudeDifference4Dialog.getSaveDxf0();
		if ((folderName == null) || (folderName.length() == 0))
		{
			return;
		}

		File dxfFolder = new File(folderName);

		// One DXF per SIM point named after its point name, with the same name collision rule as
		// the coordinate CSVs.
		for (int i = 0; i < dataSetSimArray.length; i++)
		{
			//ファイル名
			String pointName = dataSetSimArray[i].getPointName();
			File outputDxfFile = new File(dxfFolder, pointName + ".dxf");

			//DXFに書き込み
			processSaveDxf1(dataSetSimArray[i], outputDxfFile);
		}
	}

	/**
	 * @param dataSetSim 座標
	 * @param outputDxfFile 書き込むファイル
	 */
	private void processSaveDxf1(DataSetSim dataSetSim, File outputDxfFile)
	{
		// The empty Rect3d is filled by updateDataRect once all entities are added.
		Rect3d rect3d = new Rect3d();

		DXFData dxfData = new DXFData(rect3d, outputDxfFile.getName(), outputDxfFile.getAbsolutePath());

		//点カウント
		int countPointDxf = 0;

		// Points, circle and text are each optional, chosen by the dialog's DXF entity settings.
		if (lasGetAltitudeDifference4Dialog.isDxfEntityPoint())
		{
			//点文字列
			String simPointName = dataSetSim.getPointName();

			//点(レイヤは 点名_LASの本体名)
			DataSetLas[] dataSetLasArray = dataSetSim.getDataSetLas();
			if (dataSetLasArray != null)
			{
				for (int j = 0; j < dataSetLasArray.length; j++)
				{
					// One layer per verification point and LAS file, such as "P1_area01" for point
					// P1 and LAS body name area01, after invalid characters become underscores.
					String dxfLayer = simPointName + "_" + dataSetLasArray[j].getBodyNameLas();
					//DXFレイヤ名に使えない文字を"_"にする
					dxfLayer = DXFLayerUtil.replaceToUnderScore(dxfLayer);

					// getDataSetLas is null for a point with no LAS points, so that point's DXF
					// can only hold the circle and text.
					Point3d point3dArray[] = dataSetLasArray[j].createPoint3dLas();
					if (point3dArray == null)
					{
						//点なし
						continue;
					}
					for (int i = 0; i < point3dArray.length; i++)
					{
						dxfData.addPoint(point3dArray[i], dxfLayer);
						countPointDxf++;
					}
				}
			}
		}

		if (lasGetAltitudeDifference4Dialog.isDxfEntityCircle())
		{
			double radius = lasGetAltitudeDifference4Dialog.getRadius01();
			//円のレイヤは点名
			String simPointName = dataSetSim.getPointName();
			String dxfLayerCircle = DXFLayerUtil.replaceToUnderScore(simPointName);
			// Colour index 256 is ByLayer in DXF, so the circle takes its layer's colour.
			int circleColorIndex = 256;
			dxfData.addCircle(dataSetSim.getCoordX(), dataSetSim.getCoordY(), dataSetSim.getCoordZ(), radius,
					dxfLayerCircle, circleColorIndex, null);
		}

		if (lasGetAltitudeDifference4Dialog.isDxfEntityText())
		{
			//文字サイズ　幅と高さ共通
			double textHeight = lasGetAltitudeDifference4Dialog.getDxfTextHeight();


			double textAnchorX = dataSetSim.getCoordX();
			double textAnchorY = dataSetSim.getCoordY();
			double textAnchorZ = dataSetSim.getCoordZ();

			String simPointName = dataSetSim.getPointName();
			//レイヤ名は点名
			String dxfLayerText = DXFLayerUtil.replaceToUnderScore(simPointName);

			String valueTag = dxfLayerText;

			//色番号 256 固定
			int colorNumber = 256;

			//文字
			String text = dxfLayerText;

			// The same height is passed for both text size arguments, with the STANDARD style,
			// zero rotation and the layer-safe point name as both tag and text.
			dxfData.addText(valueTag, "STANDARD", textAnchorX, textAnchorY, textAnchorZ, textHeight, textHeight, 0.0,
					false, text, colorNumber);

		}

		// A file is written only if at least one entity was added; the reported count covers
		// points only, not the circle or text.
		if (dxfData.hasEntity())
		{
			dxfData.updateDataRect();
			//DXF書き込み
			if (dxfData.writeToFile(outputDxfFile.getAbsolutePath(), null, false, landReport))
			{
				landReport.reportSave(outputDxfFile, "ポイント数=" + Fmt.insertComma(countPointDxf));
			}
		}

	}

	/** 座標ごとの情報 <br>
	 *
	 */
	private class DataSetSim
	{
		/** 検証点 */
		private SIMPoint simPoint;

		/**
		 * State for one verification point: its SIM coordinates, the search shapes derived from
		 * the radius, and the LAS points found, grouped by LAS body name in hashMap; stringZ keeps
		 * the elevation text as read from the SIM file for the CSV.
		 */
		private String stringX;
		private String stringY;
		private String stringZ;
		/** 円の半径  */
		double radius1;
		/** 計算用 半径2乗 */
		double radius2;
		/** 基準点X座標 */
		double referX;
		/** 基準点Y座標 */
		double referY;
		/** 基準点Z座標 */
		double referZ;
		/** 四角検索用 */
		private Rect2d rect2dSquare;
		/** 円柱検索用 */
		private Rect3d rect3dCube;

		/** LASコンテナ<br>
		 * key=String LAS本体名 <br>
		 * value=DataSetLas <br>
		 */
		private HashMap hashMap = new HashMap();

		/** コンストラクタ
		 * @param simPoint
		 */
		DataSetSim(SIMPoint simPoint)
		{
			this.simPoint = simPoint;
			//stringは保持
			stringX = simPoint.getStrX();
			stringY = simPoint.getStrY();
			stringZ = simPoint.getStrZ();

			//計算用の値
			referX = simPoint.getCoordX();
			// The refer* values copy the SIM coordinates once, so the callback's distance test
			// reads fields instead of calling SIMPoint for every LAS point.
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();
			// radius2 is kept so the callback compares squared distances without a square root;
			// the square spans refer±radius and the cube adds refer Z ± half the cylinder height,
			// so referZ 50 with height 2 gives 49 to 51.
			radius1 = lasGetAltitudeDifference4Dialog.getRadius01();
			//計算用
			radius2 = radius1 * radius1;
			//四角検索用
			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			//円柱検索用
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight_private / 2.0,
					referX + radius1, referY + radius1, referZ + cylinderHeight_private / 2.0);
		}

		/** 点番号 */
		public final int getPointNumber()
		{
			return simPoint.getPointNumber();
		}

		/** 点名。null または空のときは点番号の文字列 */
		String getPointName()
		{
			// The name is used for file names, layers and CSV rows, so an unnamed point falls back
			// to its point number, such as "15".
			String pointName = simPoint.getPointName();
			if ((pointName == null) || (pointName.length() <= 0))
			{
				return Integer.toString(simPoint.getPointNumber());
			}
			else
			{
				return pointName;
			}
		}


		double getCoordX()
		{
			return simPoint.getCoordX();
		}

		double getCoordY()
		{
			return simPoint.getCoordY();
		}

		double getCoordZ()
		{
			return simPoint.getCoordZ();
		}

		String getStringZ()
		{
			return stringZ;
		}

		double getReferZ()
		{
			return referZ;
		}

		//LASコールバック
		void processLasPoint(String bodyNameLas, double x, double y, double z)
		{
			//高速化のため四角検索を先に行う
			//計算用四角形内か？
			if (isSearchCircle_private)
			{
				// The square contains the circle, so this check never changes the result; it only
				// drops far points before the distance test.
				if (rect2dSquare == null)
				{
					return;
				}
				if (!rect2dSquare.isInsideOn(x, y))
				{
					return;
				}
			}

			//円柱条件 高さの範囲外の点は除く
			if (isSearchCylinder_private)
			{
				if (rect3dCube == null)
				{
					return;
				}
				// The cylinder adds a vertical limit; points outside the height band are dropped
				// even when horizontally inside the circle.
				if (!rect3dCube.isInsideOn(x, y, z))
				{
					return;
				}
			}

			//計算用の円内か？
			double distx = x - referX;
			double disty = y - referY;
			// The circle test always applies and its edge counts as inside: for radius 0.5 at (10,
			// 20), the point (10.3, 20.4) gives 0.09 + 0.16 = 0.25, not above 0.25, so it is kept.
			if ((distx * distx + disty * disty) > radius2)
			{
				return;
			}

			// The first point from a LAS file creates its group, so a file with no point in range
			// leaves no entry and no empty group exists.
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyNameLas);
			if (dataSetLas == null)
			{
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}

			dataSetLas.addPoint3d(new Point3d(x, y, z));
		}

		/**有効なものはゼロ長さにならない
		 * @return LASデータ。ないときはnull
		 */
		DataSetLas[] getDataSetLas()
		{
			// An empty map gives null, not a zero-length array, so callers check for null.
			if (hashMap.isEmpty())
			{
				return null;
			}

			//結果用オブジェクト出力
			Object[] hashValueArray = hashMap.values().toArray();
			DataSetLas[] dataSetLasArray = new DataSetLas[hashValueArray.length];
			// hashMap order is not fixed, so sorting by LAS body name keeps the CSV and DXF output
			// order stable across runs.
			System.arraycopy(hashValueArray, 0, dataSetLasArray, 0, hashValueArray.length);
			//ソート DataSetLas が Comparable
			Arrays.sort(dataSetLasArray);
			return dataSetLasArray;
		}

		/** LAS点の平均標高を計算する。
		 * @return 平均標高。点がないときは -999.0
		 */
		double getLasAverageZ()
		{
			// The -999.0 marker also flows into the difference written in the CSV row.
			DataSetLas[] dataSetLasArray = getDataSetLas();
			if ((dataSetLasArray == null) || (dataSetLasArray.length == 0))
			{
				// -999.0 marks "no LAS points". processSaveCsvElev still writes it as the average,
				// but leaves its difference out of the statistics.
				return -999.0;
			}

			double sumZ = 0;
			double sumCount = 0;
			// Every stored point counts once, whichever file it came from: z values 10 and 11 from
			// one file and 13 from another average to 34 / 3 = 11.333.
			for (int j = 0; j < dataSetLasArray.length; j++)
			{
				Point3d point3dArray[] = dataSetLasArray[j].createPoint3dLas();
				if (point3dArray == null)
				{
					//点なし
					continue;
				}
				for (int i = 0; i < point3dArray.length; i++)
				{
					sumZ = sumZ + point3dArray[i].z;
					sumCount++;
				}
			}

			// Unreachable in practice, since a group only exists with at least one point, but it
			// stops a division by zero.
			if (sumCount == 0)
			{
				return -999.0;
			}

			sumZ = sumZ / sumCount;

			return sumZ;
		}
	}

	/** LASデータ/ 座標コンテナ
	 */
	private class DataSetLas implements Comparable
	{
		/** LAS本体名 */
		private final String bodyNameLas;

		/** LASデータ */
		private ArrayList arrayListPoint3d = new ArrayList(100);

		/**
		 * Points that one LAS file contributed to one verification point, in the order the reader
		 * delivered them.
		 */
		DataSetLas(String bodyName)
		{
			bodyNameLas = bodyName;
		}

		// LAS本体名で辞書順
		@Override
		public int compareTo(Object arg0)
		{
			DataSetLas opp = (DataSetLas) arg0;
			// Plain String order, so "B" sorts before "a" and "10" before "9".
			return bodyNameLas.compareTo(opp.bodyNameLas);
		}

		// LAS本体名
		String getBodyNameLas()
		{
			return bodyNameLas;
		}

		void addPoint3d(Point3d point3d)
		{
			//ライセンス制限
			if (!hasLicense)
			{
				// The cap applies per verification point and LAS file, so without a license each
				// point keeps at most 10 points from each file, the first ones the reader
				// delivered.
				if (arrayListPoint3d.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE)
				{
					//ライセンスがなく規定数以上のときは追加しない
					return;
				}
			}

			arrayListPoint3d.add(point3d);
		}

		/**
		 * @return Point3dの配列。ないときはnull
		 */
		Point3d[] createPoint3dLas()
		{
			// Null rather than an empty array when nothing was added; callers skip the group on
			// null.
			if (arrayListPoint3d.isEmpty())
			{
				return null;
			}

			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}

	}

}
