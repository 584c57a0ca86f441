/*
 * Reads the points of one LAS file, or of every LAS file in a folder, picks out runs of
 * consecutive points that lie along straight segments, and writes those points to a new LAS file
 * and the segments as lines to a DXF file. Settings come from a dialog, shown by processDialog or
 * loaded without display by processDialogForBatch, and one of them must run before process00,
 * because process02 and extractStraightPoints read the dialog directly. process02 copies the
 * coordinate-transform settings into fields before any file is read, because processLasPoint,
 * called back by LASReader for each point, uses them to convert coordinates while filling
 * arrayListLasPoint. measureLasFile then turns that list into an array, runs
 * extractStraightPoints, saves the results, and sets the list back to null after each file.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
 * LASから直線部分を取り出す
 */
public class LASGetPointOnSegment0Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;

	private final static String MENU_NAME = "LASから直線部分を取り出す";

	/**
	 * Points of the current LAS file in file order, added by processLasPoint; it holds a list only
	 * while measureLasFile runs, since both measureLasFile and process01 set it to null in finally
	 * blocks.
	 */
	private ArrayList arrayListLasPoint;

	/*
	 * 平面直角座標系への変換 ON
	 */
	private boolean isTransformBlToXy = false;

	/*
	 * 平面直角座標系番号
	 */
	private int coordSystemNumber = 0;

	/*
	 * LASから直線部分を取り出すダイアログ
	 */
	private LASGetPointOnSegment0Dialog lasGetPointOnSegment0Dialog;

	public LASGetPointOnSegment0Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);

	}

	/*
	 * ライセンスを確認する
	 */
	private void processCheckLicense() {
		// This method only ever sets hasLicense to true and never resets it, so once a check
		// succeeds the flag stays set for later runs of this action object.
		if (AppOpt.isLicenseOK()) {

			/*
			 * フラグにセットする
			 */
			hasLicense = true;
		}
	}

	/*
	 * メインダイアログ　LASから直線部分を取り出す
	 */
	@Override
	public boolean processDialog() {

		// Without a license the user must confirm before going on; declining returns false before
		// the dialog is built.
		processCheckLicense();

		/*
		 * ライセンスがない場合は、続けるかを確認する
		 */
		if (!hasLicense) {

			if (!appMediator.showConfirmDialog("LASから直線部分を取り出す", "ライセンスが設定されていないので、一部のデータを改変します")) {

				return false;
			}
		}

		String what = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call; later calls reuse the
		// same object and only call initialize on it again.
		if (lasGetPointOnSegment0Dialog == null) {

			lasGetPointOnSegment0Dialog = new LASGetPointOnSegment0Dialog(MENU_NAME, what, null, appMediator);

			lasGetPointOnSegment0Dialog.initialize();
			lasGetPointOnSegment0Dialog.pack();
			lasGetPointOnSegment0Dialog.setLocationToCenter(frame);
		} else {

			lasGetPointOnSegment0Dialog.initialize();
		}

		/*
		 * ダイアログを表示する
		 */
		lasGetPointOnSegment0Dialog.setVisible(true);

		/*
		 * OK以外で閉じられた場合は処理しない
		 */
		if (!lasGetPointOnSegment0Dialog.isOK()) {

			return false;
		}
		// Reached only when the dialog was closed with OK.
		return true;
	}

	/*
	 * バッチ処理用に、ダイアログを表示せずに設定を読み込む
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		String what;
		LandFrame frame;

		// Batch mode sets up the same dialog without showing it: on first use the settings file
		// goes to the constructor, and on reuse it goes to updateIni before initialize runs.
		processCheckLicense();

		what = Util.getClassName();
		frame = appMediator.getLandFrame();
		if (lasGetPointOnSegment0Dialog == null) {
			lasGetPointOnSegment0Dialog = new LASGetPointOnSegment0Dialog(MENU_NAME, what, file, appMediator);

			/*
			 * ダイアログの初期設定を行う
			 */
			lasGetPointOnSegment0Dialog.initialize();

			/*
			 * ダイアログのサイズを決める
			 */
			lasGetPointOnSegment0Dialog.pack();

			/*
			 * ダイアログをフレームの中央に表示
			 */
			lasGetPointOnSegment0Dialog.setLocationToCenter(frame);

		} else {
			/*
			 * ダイアログの初期設定を行う
			 */
			lasGetPointOnSegment0Dialog.updateIni(true, file);

			lasGetPointOnSegment0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo metaInfo, Rect3d rect3d) {
		// The outcome of process01 is not checked; this returns true even when input checks stop
		// the run early or the user cancels.
		process01(checkInfo, metaInfo, rect3d);

		return true;
	}

	/*
	 * ダイアログの処理が終わった後に、処理を始める
	 */
	public void process01(CheckInfo checkInfo, CheckInfo metaInfo, Rect3d rect3d) {
		String nameStr;

		// Only the menu name prefixes the license warning, and processing goes on after the
		// warning.
		nameStr = menuName;

		/*
		 * ライセンスがなければ報告する
		 */
		if (!hasLicense) {

			/* ライセンスが設定されていません */
			landReport.report(Reportable.WARNING, nameStr + " - ライセンスが設定されていません");
		}

		{
			// The finally block drops the point list even if process02 throws, so a failed run
			// does not keep a whole file's points referenced by this action.
			try {

				process02(checkInfo, metaInfo, rect3d);
			} finally {

				/*
				 * ポイントの配列を解放する
				 */

				arrayListLasPoint = null;
			}
		}
	}

	/*
	 * ダイアログの設定を報告し、ファイルもしくはフォルダ内のLASを処理する
	 */
	public void process02(CheckInfo checkInfo, CheckInfo metaInfo, Rect3d rect3d) {
		/*
		 * 平面直角座標系への変換 ON
		 */
		isTransformBlToXy = lasGetPointOnSegment0Dialog.isTransformBlToXy();

		/*
		 * 平面直角座標系番号
		 */
		if (isTransformBlToXy) {

			// Both fields must be set here, before any file is read, because processLasPoint reads
			// them for every point; with conversion off the number is reset to 0.
			coordSystemNumber = lasGetPointOnSegment0Dialog.getCoordSystemNumber();
		} else {

			coordSystemNumber = 0;
		}

		if (isTransformBlToXy) {

			/*
			 * 平面直角座標系への変換 = ON
			 */
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");

			/*
			 * 平面直角座標系番号 = [coordSystemNumber]
			 */
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		} else {

			/*
			 * 平面直角座標系への変換 = OFF
			 */
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		{
			// The three thresholds are only reported here; extractStraightPoints reads them again
			// from the dialog for each file.
			double distanceFromSegment = lasGetPointOnSegment0Dialog.getDistanceFromSegment();

			/*
			 * 直線からLASのポイントまでの距離（メートル） = [distanceFromSegment]
			 */
			landReport.report(Reportable.REPORT, "直線からLASのポイントまでの距離（メートル） = " + distanceFromSegment);
		}

		{
			double distanseFromPointToPoint = lasGetPointOnSegment0Dialog.getDistanseFromPointToPoint();

			/*
			 * LASのポイントと、次のLASポイントまでの最大距離（メートル） = [distanseFromPointToPoint]
			 */
			landReport.report(Reportable.REPORT, "LASのポイントと、次のLASポイントまでの最大距離（メートル） = " + distanseFromPointToPoint);
		}

		{
			int pointCountMin = lasGetPointOnSegment0Dialog.getPointCountMin();

			/*
			 * 直線の近くに、連続して位置するLASのポイントの最小数） = [pointCountMin]
			 */
			landReport.report(Reportable.REPORT, "直線の近くに、連続して位置するLASのポイントの最小数） = " + pointCountMin);
		}

		/*
		 * 入力がフォルダの場合
		 */
		if (!lasGetPointOnSegment0Dialog.isFileOrFolderFile()) {

			/*
			 * 入力フォルダ名を取得する
			 */
			String lasPathName;

			// Folder mode: the input path must name an existing directory in which
			// LASFileUtil.listupLasFiles finds at least one file, otherwise a warning is shown and
			// nothing is processed.
			lasPathName = lasGetPointOnSegment0Dialog.getOpenLas();

			if (lasPathName == null || lasPathName.length() == 0) {

				/*
				 * 入力フォルダが指定されていません
				 */
				appMediator.showWarningDialog("入力フォルダが指定されていません");

				return;
			}
			{
				File folder;
				File[] fileA;

				folder = new File(lasPathName);

				if (!folder.exists()) {

					/*
					 * フォルダ[folder]がありません
					 */
					appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");

					return;
				}
				if (!folder.isDirectory()) {

					/*
					 * フォルダ[folder]はフォルダではありません
					 */
					appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");

					return;
				}

				{
					/*
					 * LASファイル一覧を作る
					 */
					fileA = LASFileUtil.listupLasFiles(folder, landReport);
				}
				if (fileA == null || fileA.length == 0) {

					/*
					 * フォルダ[folder]に.lasファイルがありません
					 */
					appMediator.showWarningDialog("フォルダ[" + folder + "]に.lasファイルがありません");

					return;
				}

				{
					/*
					 * 入力フォルダ
					 */
					landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
				}

				{
					/*
					 * ＬＡＳの保存先フォルダ
					 */
					File lasFolder = null;
					{
						String pathName;

						pathName = lasGetPointOnSegment0Dialog.getSaveLas();

						// Output folders are optional: a null or empty path leaves lasFolder null
						// and no LAS is written, but a given path must already exist as a
						// directory, since nothing here creates it.
						if (pathName != null && pathName.length() > 0) {

							lasFolder = new File(pathName);

							if (!lasFolder.exists()) {

								/*
								 * フォルダ[pathName]がありません
								 */
								appMediator.showWarningDialog("フォルダ[" + pathName + "]がありません");

								return;
							}
							if (!lasFolder.isDirectory()) {

								/*
								 * フォルダ[pathName]はフォルダではありません
								 */
								appMediator.showWarningDialog("フォルダ[" + pathName + "]はフォルダではありません");

								return;
							}

							{
								/*
								 * LAS出力フォルダ
								 */
								landReport.report(Reportable.REPORT, "LAS出力フォルダ " + lasFolder.getAbsolutePath());
							}
						}
					}

					/*
					 * ＤＸＦの保存先フォルダ
					 */
					File dxfFolder = null;
					{
						String pathName;

						pathName = lasGetPointOnSegment0Dialog.getSaveDxf();

						// The DXF output folder follows the same rule: an empty path means no DXF
						// files, and a given path must be an existing directory.
						if (pathName != null && pathName.length() > 0) {

							dxfFolder = new File(pathName);

							if (!dxfFolder.exists()) {

								/*
								 * フォルダ[pathName]がありません
								 */
								appMediator.showWarningDialog("フォルダ[" + pathName + "]がありません");

								return;
							}
							if (!dxfFolder.isDirectory()) {

								/*
								 * フォルダ[pathName]はフォルダではありません
								 */
								appMediator.showWarningDialog("フォルダ[" + pathName + "]はフォルダではありません");

								return;
							}

							{
								/*
								 * DXF出力フォルダ
								 */
								landReport.report(Reportable.REPORT, "DXF出力フォルダ " + dxfFolder.getAbsolutePath());
							}
						}
					}

					/*
					 * LASファイルを一つずつ処理する
					 */
					for (int loopCnt = 0; loopCnt < fileA.length; loopCnt++) {

						String nameStr1;

						// Progress prefix; for example the second of five files, named a.las,
						// gives "2 / 5 a.las ".
						nameStr1 = (loopCnt + 1) + " / " + fileA.length + " " + fileA[loopCnt].getName() + " ";

						/*
						 * 拡張子を除いたファイル名を得る
						 */
						{
							String fileBodyName;
							File saveDxfFile;
							File saveLasFile1;

							// Each output keeps the input's base name in the chosen folder, so
							// input site.las gives site.las and site.dxf there; a null output file
							// tells measureLasFile to skip that output.
							fileBodyName = StringUtil.getBodyName(fileA[loopCnt].getName());

							/*
							 * ＬＡＳの保存先
							 */
							saveLasFile1 = null;
							{
								if (lasFolder != null) {

									saveLasFile1 = new File(lasFolder, fileBodyName + ".las");
								}
							}

							/*
							 * ＤＸＦの保存先
							 */
							saveDxfFile = null;
							{
								if (dxfFolder != null) {

									saveDxfFile = new File(dxfFolder, fileBodyName + ".dxf");
								}
							}

							/*
							 * 一つのLASファイルを処理する
							 */
							measureLasFile(nameStr1, fileA[loopCnt], saveLasFile1, saveDxfFile, checkInfo);
						}

						/*
						 * ＧＣ
						 */
						System.gc();

						/*
						 * キャンセルされたらループを出る
						 */
						if (measureCanceled) {

							// A cancel during one file ends the loop, so the remaining files are
							// never read.
							return;
						}
					}
				}
			}
		} else {

			/*
			 * 入力ファイル名を取得する
			 */
			String lasPathName;

			// File mode: only the input's existence is checked; the output paths are used as
			// given, apart from the added extension.
			lasPathName = lasGetPointOnSegment0Dialog.getOpenLas();

			if (lasPathName == null || lasPathName.length() == 0) {

				/*
				 * 入力ファイルが指定されていません
				 */
				appMediator.showWarningDialog("入力ファイルが指定されていません");

				return;
			}
			{
				File lasFile;

				lasFile = new File(lasPathName);

				if (!lasFile.exists()) {

					/*
					 * ファイル[FilePathName]がありません
					 */
					appMediator.showWarningDialog(lasFile.getAbsolutePath() + "がありません");

					return;
				}

				/*
				 * 保存するＬＡＳファイル
				 */
				File saveLasFile;
				{
					String pathName;

					pathName = lasGetPointOnSegment0Dialog.getSaveLas();

					saveLasFile = null;

					if (pathName != null && pathName.length() > 0) {

						/*
						 * 拡張子がなければ付ける
						 */
						if (!StringUtil.isSameExtension(pathName, "las")) {

							// For example an output path out/result becomes out/result.las, while
							// out/result.las is kept as it is.
							pathName += ".las";
						}

						saveLasFile = new File(pathName);
					}
				}

				File saveDxfFile;
				{
					String saveDxf;

					saveDxf = lasGetPointOnSegment0Dialog.getSaveDxf();

					saveDxfFile = null;

					if (saveDxf != null && saveDxf.length() > 0) {

						/*
						 * 拡張子がなければ付ける
						 */
						if (!StringUtil.isSameExtension(saveDxf, "dxf")) {

							saveDxf += ".dxf";
						}

						saveDxfFile = new File(saveDxf);
					}
				}

				/*
				 * 一つのLASファイルを処理する
				 */
				measureLasFile(lasFile.getName() + " ", lasFile, saveLasFile, saveDxfFile, checkInfo);

				return;
			}
		}
	}

	/**
	 * Handles one input: reads all its points into arrayListLasPoint through the LASReader
	 * callback, copies them into an array, extracts straight runs, then writes the LAS file and
	 * the DXF file for whichever of saveLasFile and saveDxfFile is non-null. nameStr1 is the
	 * progress prefix shown while reading. measureCanceled is checked between the stages, and a
	 * cancel skips every later output of this file.
	 */
	private void measureLasFile(String nameStr1, File lasFile, File saveLasFile, File saveDxfFile, CheckInfo checkInfo) {
		{
			/*
			 * ポイントを入れるＡｒｒａｙＬｉｓｔを作り直す
			 */
			arrayListLasPoint = new ArrayList(10000000);

			// The list is presized for ten million points so files up to that size are added
			// without the list growing; the finally block releases it however the method ends.
			try {

				/*
				 * 進捗表示の文字列
				 */
				{
					String nameStr;

					nameStr = nameStr1 + "リード";

					// measureString0 holds the progress text for the current stage and is switched
					// to the save message before writing.
					measureString0 = nameStr;
				}

				/*
				 * LASリーダを確保する
				 */
				LASReader lasReader;
				{
					/*
					 * リーダーを生成する
					 */
					lasReader = new LASReader();
				}

				/*
				 * ＬＡＳファイルを読み込む
				 */
				{
					// This object is passed as the LASContainer, so each point comes back through
					// processLasPoint, which may drop points whose coordinate conversion fails.
					LandFrame frame = appMediator.getLandFrame();

					/*
					 * 読み込んだポイントは processLasPoint で arrayListLasPoint に追加される
					 */
					lasReader.readLasFile(lasFile, this, landReport, false, frame);
				}

				/*
				 * ポイントがあれば処理する
				 */
				if (!arrayListLasPoint.isEmpty()) {

					LASPoint[] lasPointA;

					{
						Object[] objA;

						// The untyped list is copied into a typed LASPoint array by way of an
						// Object array.
						objA = arrayListLasPoint.toArray();

						lasPointA = new LASPoint[objA.length];

						System.arraycopy(objA, 0, lasPointA, 0, objA.length);
					}

					/*
					 * 最終行の報告を表示する
					 */
					appMediator.showReportLastRow();

					{
						LASPoint[] lasPointA2;

						/*
						 * キャンセルされたら中止する
						 */
						if (measureCanceled) {

							return;
						} else {

							/*
							 * 見つかった直線を入れるリスト
							 */
							ArrayList segment3dList;

							{
								segment3dList = new ArrayList();
							}

							// Returns null when no run is found or on cancel; the segments it
							// finds are appended to segment3dList, which the DXF step uses.
							lasPointA2 = extractStraightPoints(lasPointA, segment3dList);

							/*
							 * キャンセルされたら中止する
							 */
							if (measureCanceled) {

								return;
							}

							/*
							 * ＬＡＳファイルを出力する
							 */
							if (lasPointA2 != null && saveLasFile != null) {

								{
									LASWriter lasWriter;

									{
										/*
										 * ライターを生成する
										 */
										lasWriter = new LASWriter();
									}

									/*
									 * ＬＡＳを保存する
									 */
									{
										LASHeader fileHeader;
										byte[] generationApplication;
										long globalEncoding;
										String projectID;
										long numberOfVariableLengthRecords;
										byte[] variableLengthRecord;
										int pointDataFormatID;
										int numberOfPointRecords;

										/*
										 * ファイルヘッダ
										 */
										fileHeader = lasReader.getLasHeader();

										/*
										 * 生成ソフトウエア
										 */
										generationApplication = null;
										// The generation software field of the input header is
										// carried over only when the dialog option is on;
										// otherwise null is passed.
										if (lasGetPointOnSegment0Dialog.isGenerationSoftwareOpen()) {

											generationApplication = fileHeader.getGenerationSoftware0();
										}

										globalEncoding = 0L;
										projectID = null;

										/*
										 * 可変長レコードの数
										 */
										numberOfVariableLengthRecords = fileHeader.getNumberOfVariableLengthRecords();

										/*
										 * 可変長レコード
										 */
										variableLengthRecord = fileHeader.getValiableLengthRecord();

										/*
										 * ＬＡＳのフォーマット
										 */
										pointDataFormatID = fileHeader.getPointDataFormatID1();

										{
											/*
											 * 進捗表示の文字列
											 */
											{
												String nameStr;

												nameStr = "保存 " + saveLasFile.getAbsolutePath();

												measureString0 = nameStr;
											}

											/*
											 * ＬＡＳを保存する
											 */
											numberOfPointRecords = lasWriter.saveLasFile1(fileHeader, lasPointA2, generationApplication,
													numberOfVariableLengthRecords, pointDataFormatID, variableLengthRecord, saveLasFile, hasLicense, this);
											// saveLasFile1 returns the number of point records
											// written, and the save is reported only when that
											// number is positive.
											if (numberOfPointRecords > 0) {

												/*
												 * 保存したことを報告する
												 */
												landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(numberOfPointRecords));
											}

											/*
											 * 最終行の報告を表示する
											 */
											appMediator.showReportLastRow();
										}
									}
								}
							}

							/*
							 * キャンセルされたら中止する
							 */
							if (measureCanceled) {

								return;
							}

							/*
							 * 直線がなければＤＸＦは出力しない
							 */
							if (segment3dList.isEmpty()) {


							} else {

								/*
								 * 保存先がなければＤＸＦは出力しない
								 */
								if (saveDxfFile == null) {


								} else {

									Segment3d[] segment3dA;

									// The segment list is copied into the array form that
									// processSaveDxf takes.
									segment3dA = Segment3dUtl.systemArraycopy(segment3dList);

									processSaveDxf(segment3dA, saveDxfFile);
								}
							}
						}
					}
				} else {

					/*
					 * ポイントがありません
					 */
					landReport.report(Reportable.WARNING, lasFile.getAbsolutePath() + " ポイントがありません");
				}
			} finally {

				/*
				 * ポイントの配列を解放する
				 */

				arrayListLasPoint = null;
			}
		}
	}

	/*
	 * 連続するポイントのうち、始点と終点を結ぶ線分の近くに並ぶものを取り出す
	 *
	 * 見つかった線分は segment3dList に追加し、線分上のポイントの配列を返す。なければ null
	 */
	private LASPoint[] extractStraightPoints(LASPoint[] lasPointA, ArrayList segment3dList) {
		// Finds straight runs in file order: for each start index i, the end index j starts at i +
		// pointCountMin - 1 and moves forward while every point strictly between i and j lies
		// within the point-to-point gap of its predecessor, projects strictly inside segment i to
		// j, and lies within the segment distance; the end point must also be within the gap of
		// the point before it. The last j that passed becomes the run's end. Runs touch only at a
		// shared end point, which the HashSet keeps from being listed twice.
		LASPoint[] lasPointA1;

		/*
		 * 許容距離
		 */
		double midDistance;
		double MIDmidDistance;
		{
			/*
			 * 直線からLASのポイントまでの距離（メートル）
			 */
			midDistance = lasGetPointOnSegment0Dialog.getDistanceFromSegment();

			// Distances are compared squared to avoid square roots; for example a segment distance
			// of 0.05 m becomes 0.0025.
			MIDmidDistance = midDistance * midDistance;
		}

		/*
		 * 許容値
		 */
		double immediate;
		double iMMEDIATE;
		{
			/*
			 * LASのポイントと、次のLASポイントまでの最大距離（メートル）
			 */
			immediate = lasGetPointOnSegment0Dialog.getDistanseFromPointToPoint();

			// The gap between neighbouring points is squared the same way, so 0.5 m becomes 0.25;
			// a squared distance equal to the limit still passes.
			iMMEDIATE = immediate * immediate;
		}

		/*
		 * 許容値
		 */
		int pointCountMin;
		{
			/*
			 * 直線の近くに、連続して位置するLASのポイントの最小数
			 */
			pointCountMin = lasGetPointOnSegment0Dialog.getPointCountMin();
		}

		/*
		 * 線分上のポイントを重複なく記録する
		 */
		{
			ArrayList lasPointList;
			// header records which points, by LASPoint equality, are already in lasPointList, so a
			// point shared by two runs is added once while lasPointList keeps the order in which
			// points were first found.
			HashSet<LASPoint> header;

			lasPointList = new ArrayList(lasPointA.length);

			header = new HashSet<LASPoint>(lasPointA.length);

			/*
			 * プログレスバーを報告する
			 */
			measureCountAll = lasPointA.length;

			/*
			 * 各ポイントを始点として調べる
			 */
			for (int loopCnt = 0; loopCnt < lasPointA.length; loopCnt++) {

				/*
				 * 分母と分子
				 */
				measureCountCurrent = loopCnt;

				/*
				 * 分母と分子
				 */
				measureString1 = loopCnt + " / " + Fmt.insertComma(lasPointA.length);

				{
					LASPoint point0;
					int segoff0;

					// segoff0 stays -1 until some end index passes, so -1 after the loop means no
					// run starts at this point.
					point0 = lasPointA[loopCnt];

					/*
					 * 終点を一つずつ先へ移し、条件を満たす限り線分を延ばす
					 */
					segoff0 = -1;
					// Example with pointCountMin 3 and start 10: ends 12, 13, 14 and so on are
					// tried in turn; if 12 to 14 pass and 15 fails, segoff0 is 14 and points 10 to
					// 14 form the run.
					for (int loopCnt2 = loopCnt + pointCountMin - 1; loopCnt2 < lasPointA.length && loopCnt2 < lasPointA.length; loopCnt2++) {

						LASPoint point3;

						point3 = lasPointA[loopCnt2];

						{
							double mid;

							mid = 0.0;

							boolean isAdd = true;

							/*
							 * 始点と終点の間のポイントを調べる
							 */
							double footX = point0.x;
							// The foot coordinates track the previous point of the run, starting
							// at the start point, so each gap check compares a point with the one
							// just before it.
							double footY = point0.y;
							double footZ = point0.z;

							// Each new end index rescans every point between the start and itself,
							// because moving the end changes the segment that each point is
							// projected onto; the work for one run therefore grows with the square
							// of its length.
							for (int loopCnt3 = loopCnt + 1; loopCnt3 < loopCnt2; loopCnt3++) {

								if (loopCnt3 >= lasPointA.length) {

									isAdd = false;

									break;
								} else {

									LASPoint point;

									point = lasPointA[loopCnt3];

									/*
									 * 前のポイントまでの距離が許容値以内かの判定
									 */
									{
										double xx, yy, zz;
										double distance2;

										xx = point.x - footX;
										yy = point.y - footY;
										zz = point.z - footZ;

										distance2 = xx * xx + yy * yy + zz * zz;

										// A gap wider than the limit between neighbouring points
										// ends the run even if both points lie on the line.
										if (distance2 > iMMEDIATE) {

											isAdd = false;

											break;
										} else {

										}
									}

									/*
									 * 座標を保存する
									 */
									footX = point.x;
									footY = point.y;
									footZ = point.z;

									/*
									 * 点から線分までの垂線の足を求める
									 */
									{
										boolean getFootSegment;

										// The projection result is read from Geom3d's static
										// fields right after the call, so no other Geom3d call may
										// come in between; a false return also ends the run.
										getFootSegment = Geom3d.getFootSegment(point.x, point.y, point.z, point0.x, point0.y, point0.z,
												point3.x, point3.y, point3.z);
										if (getFootSegment) {

											/*
											 * 垂線の足が線分の外なら失敗
											 */
											double s1;

											s1 = Geom3d.parameterS;

											// The foot must lie strictly inside the segment; an s
											// of 0 or 1 or beyond, as for a point that projects
											// exactly onto the start, ends the run.
											if (s1 <= 0.0 || 1.0 <= s1) {

												isAdd = false;

												break;
											}

											/*
											 * 垂線の足の座標　と　元の座標の距離を求める
											 */
											double x1, y1, z1;
											double xx, yy, zz;

											x1 = Geom3d.intersectionX;
											y1 = Geom3d.intersectionY;
											z1 = Geom3d.intersectionZ;

											xx = point.x - x1;
											yy = point.y - y1;
											zz = point.z - z1;

											{
												// Squared perpendicular distance from the point to
												// its foot; a value equal to the limit still passes.
												double distance2 = xx * xx + yy * yy + zz * zz;

												/*
												 * 線分からの距離が許容値を超えたら失敗
												 */
												if (distance2 <= MIDmidDistance) {


												} else {

													isAdd = false;

													break;
												}
											}
										} else {

											/*
											 * フラグを失敗にする
											 */
											isAdd = false;

											break;
										}
									}
								}
							}

							/*
							 * 終点と直前の座標の距離を求める
							 */
							if (isAdd) {

								LASPoint point;
								double xx, yy, zz;
								double distance2;

								// After the inner loop the foot coordinates hold the last point
								// before the end, or the start itself when there is none; with
								// pointCountMin 2 the end therefore only has to lie within the gap
								// of the start.
								point = lasPointA[loopCnt2];
								xx = point.x - footX;
								yy = point.y - footY;
								zz = point.z - footZ;

								distance2 = xx * xx + yy * yy + zz * zz;

								if (distance2 > iMMEDIATE) {

									isAdd = false;
								} else {


								}
							}

							// The first failing end stops the extension, so a run never skips a
							// bad end to reach a later good one.
							if (isAdd) {


							} else {

								/*
								 * 失敗したら延長をやめる
								 */
								break;
							}

							/*
							 * 終点を更新
							 */
							segoff0 = loopCnt2;
						}
					}

					/*
					 * 線分が見つかった場合
					 */
					if (segoff0 > loopCnt) {

						int countTmp;

						/*
						 * 線分上のポイント数
						 */
						countTmp = segoff0 - loopCnt + 1;

						if (countTmp < pointCountMin) {

							Chk.wrt("LASGetPointOnSegment0Action::process04 countTmp = " + countTmp);
						}

						/*
						 * 線分上のポイントを重複なく追加する
						 */
						for (int loopCnt2 = loopCnt; loopCnt2 <= segoff0; loopCnt2++) {


							// Because the next search starts at this run's end, that end point
							// also begins the next run; the contains check keeps it in
							// lasPointList once.
							if (!header.contains(lasPointA[loopCnt2])) {

								header.add(lasPointA[loopCnt2]);

								lasPointList.add(lasPointA[loopCnt2]);
							} else {

							}


						}

						/*
						 * 線分を追加する
						 */
						{
							double initX, initY, initZ;
							double termX, termY, termZ;

							initX = lasPointA[loopCnt].x;
							initY = lasPointA[loopCnt].y;
							initZ = lasPointA[loopCnt].z;

							termX = lasPointA[segoff0].x;
							termY = lasPointA[segoff0].y;
							termZ = lasPointA[segoff0].z;

							// The segment joins the first and last points of the run rather than a
							// fitted line, so each DXF line passes exactly through those two
							// points.
							segment3dList.add(new Segment3d(initX, initY, initZ, termX, termY, termZ));
						}

						/*
						 * 次の始点は今回の終点にする
						 */
						if (true) {

							// Setting loopCnt to segoff0 - 1 lets the loop increment land on
							// segoff0, so the next search starts at this run's end and points
							// inside the run are never tried as starts; without a run the start
							// moves on by one.
							loopCnt = segoff0 - 1;
						}
					}
				}


				/*
				 * キャンセルされたら中止する
				 */
				if (measureCanceled) {

					// measureLasFile checks measureCanceled right after this call, so this null is
					// not taken as an empty result.
					return null;
				}
			}

			/*
			 * 線分上のポイントを配列にする
			 */
			{
				{
					int size;

					size = lasPointList.size();

					// An empty list returns null, which measureLasFile reads as nothing to write
					// to LAS.
					if (size == 0) {

						Chk.wrt("LASGetPointOnSegment0Action::process04 lasPoijnt1 size is zero");

						return null;
					} else {

						{
							Chk.wrt("LASGetPointOnSegment0Action::process04 lasPoijnt1 " + Fmt.insertComma(size));

							lasPointA1 = LASPointUtil.systemArraycopy(lasPointList);
						}
					}
				}
			}
		}

		return lasPointA1;
	}

	/*
	 * セグメントの配列をＤＸＦファイルに保存する
	 *
	 * セグメントの配列が空である場合は、処理しない
	 */
	private void processSaveDxf(Segment3d[] segment3dA, File saveDxfFile) {
		{
			// Returns without writing when there are no segments or no file; measureLasFile checks
			// both before calling as well.
			if (segment3dA == null || segment3dA.length == 0) {

				return;
			}
			if (saveDxfFile == null) {

				return;
			}

			{
				/*
				 * 全セグメントを含む３次元矩形を求める
				 */
				Rect3d rMeshRect3d = new Rect3d();

				// The bounding box of all segments is built first because DXFData takes it in its
				// constructor.
				for (int loopCnt = 0; loopCnt < segment3dA.length; loopCnt++) {

					rMeshRect3d.expand(segment3dA[loopCnt]);
				}

				/*
				 * DXFDataを作成する
				 */
				DXFData dxfData57 = new DXFData(rMeshRect3d, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());

				for (int loopCnt = 0; loopCnt < segment3dA.length; loopCnt++) {

					/*
					 * 直線をレイヤ"0"に追加する
					 */
					Segment3d line3d33;
					{
						line3d33 = segment3dA[loopCnt];

						// Each segment becomes one 3D line on layer "0", in segment order.
						dxfData57.addLine(line3d33.initX, line3d33.initY, line3d33.initZ, line3d33.termX, line3d33.termY,
								line3d33.termZ, "0");
					}
				}

				// The data rectangle is updated once, after every line has been added and before
				// writing.
				dxfData57.updateDataRect();

				{
					/*
					 * ライセンスがなければ true
					 */
					boolean dxfExportFileOKNS;
					{
						// The DXF write is given the inverse of hasLicense, while the LAS writer
						// in measureLasFile is given hasLicense itself.
						dxfExportFileOKNS = !hasLicense;
					}

					ArrayList[][] cursorLSpace;
					{
						cursorLSpace = null;
					}

					// This local report is fetched from appMediator and hides the landReport field
					// for the rest of the method.
					LandReport landReport = appMediator.getLandReport();

					/*
					 * ＤＸＦファイルに書き込む
					 */
					{
						// The save is reported with the line count only when writeToFile returns
						// true.
						if (dxfData57.writeToFile(saveDxfFile.getAbsolutePath(), cursorLSpace, dxfExportFileOKNS, landReport)) {

							/*
							 * 保存したことを報告する
							 */
							landReport.reportSave(saveDxfFile, "ラインの数=" + Fmt.insertComma(segment3dA.length));
						}
					}
				}
			}
		}
	}

	/*
	 * 読み込んだポイントを配列に記録する
	 */
	@Override
	public void processLasPoint(LASHeader fileHeader, double xx, double yy, double zz, int intencity,
			byte reciedEchoNumber, byte classification, byte scanDirection, byte userBit5, byte endOfPath6,
			short scanAngleRank, int pointSourceID, double gpsTime, int red, int green, int blue, int nir,
			byte[] extendPoint) {

		// Called by LASReader once per point while measureLasFile reads a file; only x and y may
		// change here, while z and every other attribute go unchanged into the new LASPoint.
		double x;
		double y;

		/*
		 * 緯度経度から平面直角座標へ変換する
		 */
		if (isTransformBlToXy) {

			/*
			 * 平面直角座標系を計算する
			 */
			if (BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {

				// calcXYDegree leaves its result in BL2XY's static fields, so they are read right
				// after a true return.
				x = BL2XY.coordinateX;
				y = BL2XY.coordinateY;
			} else {

				{
					/*
					 * 変換に失敗したポイントは記録しない
					 */
					ErrorLog.println(
							"LASGetPointOnSegment0Action::processLasPoint" + " fail" + " coordSystemNumber=" + coordSystemNumber
									+ " xx=" + xx + " yy=" + yy);
				}

				// A point whose conversion fails is logged and skipped, so the list can hold fewer
				// points than the file and the runs in extractStraightPoints join the neighbours
				// of a dropped point.
				return;
			}
		} else {

			// Without conversion the file's x and y are used as they are.
			x = xx;
			y = yy;
		}

		/*
		 * LASPointを作成する
		 */
		LASPoint lasPoint;
		{
			lasPoint = new LASPoint(fileHeader, x, y, zz, intencity, reciedEchoNumber, classification, scanDirection, userBit5,
					endOfPath6, scanAngleRank, pointSourceID, gpsTime, red, green, blue, nir, extendPoint);
		}

		/*
		 * ポイントを配列に記録する
		 */
		arrayListLasPoint.add(lasPoint);
	}
}
