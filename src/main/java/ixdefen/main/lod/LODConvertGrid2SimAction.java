/*
 * Reads point files from an input folder (SIM A01 records, space-separated ascii grid, or
 * comma/space text with a column layout chosen in the dialog), optionally shifts each elevation,
 * and splits the points into one SIM file per map sheet. actionPerformed checks the dialog and
 * both folders on the calling thread, then spawn runs process0 on a new thread. process0 wraps
 * process1, which feeds each file to process2; process2 parses lines and hands every accepted
 * point to process3. process3 picks the sheet through SheetUtil and lazily opens a DataSet for it.
 * closeFiles then terminates each file, optionally converts it to .pnt, and deletes the SIM when
 * that format is not wanted. State shared across these calls: the sheet-to-DataSet map, the
 * run-wide pointName counter, rect2dWork, and the inherited measure fields polled for progress and
 * cancel.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

			/**
 * グリッド → シム 数値形式単純出力のアクション
 */
public
class LODConvertGrid2SimAction
	extends MeasurableAction
{
	private static final	String	MENU_NAME    = "グリッドからSIMへ変換";
	/**
	 * Points whose elevation is at or below this value are skipped by every parser in process2; it
	 * is also used as the Z of the sheet outline corners added to CheckInfo.
	 */
	private static final double           UNDEF_ELEVATION = -999.0;	// 未定義の標高

//==============================================================================







	/**
	 * アプリケーションの仲介者
	 */
	private		   AppMediator				appMediator;



	/**
	 * グリッド → シム 数値形式単純出力のオプション設定ダイアログ
	 */
	private		LODConvertGrid2SimDialog		lodConvertGrid2SimDialog;


	/**
	 * ワーク用
	 */
	private		Rect2d	rect2dWork   = new Rect2d();	// ワーク用4隅座標
	/**
	 * Point number shared by all output files in one run: process1 resets it and
	 * DataSet.writePoint increments it. Numbering therefore continues across sheets while each
	 * file's countAll restarts, e.g. two points on sheet A and then one on sheet B give B's first
	 * record countAll 1 and name 3.
	 */
	private		long	pointName;	// 点名
	private		int		countCloud;	// 点群の数

	/**
	 * コンストラクタ
	 *
	 * @param  appMediator  App Mediator
	 */
	public
	LODConvertGrid2SimAction(AppMediator appMediator)
	{
		// The menu label gets an ellipsis because choosing it opens the options dialog first.
		super(MENU_NAME + "...");

//
//	インスタンスのコピー
//
		this.appMediator    = appMediator;

	}







	/**
	 * アクションの実行
	 *
	 * @param  actionEvent  アクションイベント
	 */
	public
	void	actionPerformed(ActionEvent actionEvent)
	{

		super.measureInitialize();

		LandFrame		landFrame = appMediator.getLandFrame();

//
//	入力ダイアログの表示
//
		if (lodConvertGrid2SimDialog == null) {
			// The dialog is built, packed and centred only once; later runs just re-initialize it,
			// so its size and position are kept.
			lodConvertGrid2SimDialog = new LODConvertGrid2SimDialog(MENU_NAME, appMediator);
			lodConvertGrid2SimDialog.initialize();
			lodConvertGrid2SimDialog.pack();
			lodConvertGrid2SimDialog.setLocationToCenter(landFrame);
		} else {
			lodConvertGrid2SimDialog.initialize();
		}
		// isOK is read right after show, so the dialog has to block until the user closes it for
		// this check to see the choice.
		lodConvertGrid2SimDialog.show();
		if (lodConvertGrid2SimDialog.isOK() == false) {		// キャンセルボタンが押された
			return;
		}

//
//	レポートパネルを表示
//
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

//
//	入力・出力フォルダの確認
//
		String		folderOpenGrid = lodConvertGrid2SimDialog.getFolderOpenGrid();	// グリッドの保存フォルダ
		// Each failed check warns and returns before any thread is started, so nothing is read or
		// written.
		if (folderOpenGrid == null || folderOpenGrid.length() == 0) {				// 指定されていない
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File		fileOpenGrid = new File(folderOpenGrid);
		if (fileOpenGrid.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenGrid + "]がありません");
			return;
		}
		if (fileOpenGrid.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenGrid + "]はフォルダではありません");
			return;
		}
		// listFiles returns every entry; files without a recognized extension still go through
		// process2, which reads nothing from them and reports zero points.
		File[]		fileArray = fileOpenGrid.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderOpenGrid + "]にファイルがありません");
			return;
		}

		// Only the existence of the output folder is checked here; process1 reads the path from
		// the dialog again instead of receiving it.
		String		folderSaveSim = lodConvertGrid2SimDialog.getFolderSaveSim();	// 出力フォルダ
		if (folderSaveSim == null || folderSaveSim.length() == 0) {					// 指定されていない
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File		fileSaveSim = new File(folderSaveSim);
		if (fileSaveSim.exists() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveSim + "]がありません");
			return;
		}
		if (fileSaveSim.isDirectory() == false) {
			appMediator.showWarningDialog("フォルダ[" + folderSaveSim + "]はフォルダではありません");
			return;
		}

//
//	スレッドを生成
//
		spawn(fileArray);

	}

	/**
	 * スレッドを生成
	 *
	 * @param  fileArray グリッドのファイルの配列
	 */
	private
	void	spawn(File[] fileArray)
	{
		// The conversion runs off the calling thread so the progress monitor can update; every
		// read loop polls measureCanceled to stop early.
		Runnable runnable = new Runnable() {
			public void run() { process0(fileArray); }
		};
		Thread	thread = new Thread(runnable);
		thread.start();
	}


	/**
	 * 処理0
	 *
	 * @param  fileArray グリッドのファイルの配列
	 */
	private
	void	process0(File[] fileArray)
	{
		LandReport		landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "グリッドからSIMへ変換開始...");
		LandFrame		landFrame = appMediator.getLandFrame();
		Cursor		cursor = landFrame.getCursor();
		// The previous cursor is saved so that the finally block can restore it on every exit
		// path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// The monitor receives this action, whose measure fields process2 sets per input file.
			MonitorMulti	monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(fileArray);
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursor);
			landReport.report(Reportable.REPORT, "グリッドからSIMへ変換終了");
			appMediator.showReportLastRow();
			// Set in finally so the monitor is told the work is over whether the run ended
			// normally, by cancel, or by an error.
			measureProcessDone = true;		// 処理を全て終了
		}

	}

	/**
	 * 処理1
	 *
	 * @param  fileArray グリッドのファイルの配列
	 */
	private
	void	process1(File[] fileArray)
	{
		LandReport		landReport = appMediator.getLandReport();
		CheckInfo		checkInfo  = new CheckInfo(1000);
		String			folderSaveSim = lodConvertGrid2SimDialog.getFolderSaveSim();
		File			fileSaveSim = new File(folderSaveSim);

//
//	Z値の補正量を調べる
//
		double		revisionZ = 0.0D;
		// With no correction the shift stays 0.0, so elevations are written unchanged.
		if (lodConvertGrid2SimDialog.isRevision() == true) {
			revisionZ = lodConvertGrid2SimDialog.getRevisionZ();
			landReport.report(Reportable.REPORT, "Z値の補正量=" + revisionZ + "m");
		} else {
			landReport.report(Reportable.REPORT, "Z値の補正なし");
		}

//
//	ファイルを開いてグリッドデータをコンバートする
//
		Point3d		point3dMin = new Point3d();
		// Reset per run so point names start at 1 every time the action is used.
		pointName  = 0L;		// 点名
		// Keyed by sheet code string; it lives for the whole run, so points from different input
		// files that fall on the same sheet end up in one output file.
		HashMap		dataSetMap = new HashMap();
		for (int ii = 0; ii < fileArray.length; ++ii) {
			process2(fileArray[ii], dataSetMap, revisionZ, point3dMin.z, fileSaveSim, checkInfo);
			if (measureCanceled == true) {
				break;
			}
		}
		// Called even after a cancel, so partly written files still get their A99 terminator and
		// any optional .pnt conversion.
		closeFiles(dataSetMap);

//
//	コンバートした作図要素を表示させる
//
		appMediator.setCheckInfoChecked(checkInfo, "グリッドからSIMへ変換");
		appMediator.popCoordListPanelChecked();

		if (measureCanceled == true) {
			landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
		}

	}//process1()


	/**
	 * ファイルを開いてグリッドデータをコンバートする
	 *
	 * @param  fileInput  コンバートするグリッドファイル
	 * @param  dataSetMap 出力ファイル管理テーブル
	 * @param  revisionZ  Z値の補正量
	 * @param  point3dMin 未使用
	 * @param  fileSaveSim 出力フォルダ
	 * @param  checkInfo 作図要素を表示させるためのデータ
	 */
	private
	void	process2(File fileInput, HashMap dataSetMap, double revisionZ, double point3dMin, File fileSaveSim, CheckInfo checkInfo)
	{
		LandFrame		landFrame = appMediator.getLandFrame();
		LandReport		landReport = appMediator.getLandReport();

		// The extension picks the parser. txt and csv share the dialog's layout choice, and the
		// first option that is set wins, in the order 123 comma, 234 comma, 345 comma, 123 space.
		String		inputExtension = StringUtil.getFileExtension(fileInput.getName());
		boolean		simFile   = false;	// SIM形式
		boolean		ascFile   = false;	// ascii grid形式
		boolean		txtFile123comma = false;	// X,Y,Z カンマ区切り
		boolean		txtFile234comma = false;
		boolean		txtFile345comma = false;
		boolean		txtFile123space = false;	// X Y Z スペース区切り

		if (inputExtension != null) {
			// The sim test is case-sensitive, unlike asc, txt and csv, so only lowercase sim is
			// read as SIM.
			if (inputExtension.compareTo("sim") == 0) simFile = true;
			else if (inputExtension.compareToIgnoreCase("asc") == 0) ascFile = true;
			else if (inputExtension.compareToIgnoreCase("txt") == 0) {
				if (lodConvertGrid2SimDialog.isTxtType123Camma() == true) {
					txtFile123comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType234Camma() == true) {
					txtFile234comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType345Camma() == true) {
					txtFile345comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType123Space() == true) {
					txtFile123space = true;
				} else {
					ErrorLog.println("LODConvertGrid2SimAction::process2 unknown txt type");
					return;
				}
			} else if (inputExtension.compareToIgnoreCase("csv") == 0) {
				if (lodConvertGrid2SimDialog.isTxtType123Camma() == true) {
					txtFile123comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType234Camma() == true) {
					txtFile234comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType345Camma() == true) {
					txtFile345comma = true;
				} else if (lodConvertGrid2SimDialog.isTxtType123Space() == true) {
					txtFile123space = true;
				} else {
					ErrorLog.println("LODConvertGrid2SimAction::process2 unknown csv type");
					return;
				}
			}
		}

		String		attribute = null;
		Point3d		point3dWork = new Point3d();	// ワーク用
		long		countInput = 0L;	// 入力点数
		// Progress is measured against the file length in bytes. Each line adds its character
		// count plus 2, so a CR+LF file with single-byte characters matches exactly; LF-only or
		// multibyte files drift from the true byte count.
		measureString0 = fileInput.getName();
		measureString1 = null;
		measureCountAll = fileInput.length();
		measureCountCurrent = 0L;

		try {
			FileReader		fileReader = new FileReader(fileInput);
			BufferedReader	bufferedReader = new BufferedReader(fileReader);
			String		stringRead;
			String		stringX;
			String		stringY;
			String		stringZ;
			double		xx, yy, zz;
			ArrayList	tokenList;

			if (simFile == true) {		// SIM形式
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算
					// Only A01 records carry points, and they need at least six fields: index 3 is
					// Y, 4 is X, 5 is elevation. For example, "A01,1,P1,100.0,200.0,12.5," gives
					// yy 100.0, xx 200.0, zz 12.5.
					if (stringRead.regionMatches(0, "A01", 0, "A01".length()) == true) {

						tokenList = StringUtil.parseComma(stringRead);
						if (tokenList.size() > 5) {
							stringX  = (String)tokenList.get(4);	// Native座標値
							stringY  = (String)tokenList.get(3);	// Native座標値
							stringZ  = (String)tokenList.get(5);	// 標高
							xx = StringUtil.parseDouble(stringX);
							yy = StringUtil.parseDouble(stringY);
							zz = StringUtil.parseDouble(stringZ);
							// The test is strict and runs before the correction, so exactly -999.0
							// is dropped. A kept value can still fall below it after the shift,
							// e.g. -998 with a correction of -5 is written as -1003.
							if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
								process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
								++countInput;
							}
						}
					}
					if (measureCanceled == true) {
						break;
					}
				}
			} else if (ascFile == true) {	// ascii grid (Y X Z)
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算

					// Lines with fewer than three space-separated tokens, such as short header
					// lines, are skipped; the first token is Y and the second is X.
					tokenList = StringUtil.parseSpace(stringRead);
					if (tokenList.size() >= 3) {
						stringX  = (String)tokenList.get(1);	// Native座標値
						stringY  = (String)tokenList.get(0);	// Native座標値
						stringZ  = (String)tokenList.get(2);	// 標高
						xx = StringUtil.parseDouble(stringX);
						yy = StringUtil.parseDouble(stringY);
						zz = StringUtil.parseDouble(stringZ);
						if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
							process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
							++countInput;
						}
					}

					if (measureCanceled == true) {
						break;
					}
				}
			} else if (txtFile123comma == true) {	// X,Y,Z
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算

					tokenList = StringUtil.parseComma(stringRead);
					if (tokenList.size() >= 3) {
						stringX  = (String)tokenList.get(0);	// Native座標値
						stringY  = (String)tokenList.get(1);	// Native座標値
						stringZ  = (String)tokenList.get(2);	// 標高
						xx = StringUtil.parseDouble(stringX);
						yy = StringUtil.parseDouble(stringY);
						zz = StringUtil.parseDouble(stringZ);
						if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
							process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
							++countInput;
						}
					}

					if (measureCanceled == true) {
						break;
					}
				}
			} else if (txtFile234comma == true) {	// 点番号,X,Y,Z
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算

					// The leading point number is ignored; the output numbering comes from
					// pointName instead.
					tokenList = StringUtil.parseComma(stringRead);
					if (tokenList.size() >= 4) {
						stringX  = (String)tokenList.get(1);	// Native座標値
						stringY  = (String)tokenList.get(2);	// Native座標値
						stringZ  = (String)tokenList.get(3);	// 標高
						xx = StringUtil.parseDouble(stringX);
						yy = StringUtil.parseDouble(stringY);
						zz = StringUtil.parseDouble(stringZ);
						if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
							process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
							++countInput;
						}
					}

					if (measureCanceled == true) {
						break;
					}
				}
			} else if (txtFile345comma == true) {	// No.,種別No.,X,Y,Z
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算

					// The first two fields are skipped, so X, Y and Z come from positions 2 to 4.
					tokenList = StringUtil.parseComma(stringRead);
					if (tokenList.size() >= 5) {
						stringX  = (String)tokenList.get(2);	// Native座標値
						stringY  = (String)tokenList.get(3);	// Native座標値
						stringZ  = (String)tokenList.get(4);	// 標高
						xx = StringUtil.parseDouble(stringX);
						yy = StringUtil.parseDouble(stringY);
						zz = StringUtil.parseDouble(stringZ);
						if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
							process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
							++countInput;
						}
					}

					if (measureCanceled == true) {
						break;
					}
				}
			} else if (txtFile123space == true) {	// X Y Z のスペース区切り
				while ((stringRead = bufferedReader.readLine()) != null) {
					measureCountCurrent += stringRead.length() + 2;	// CR+LFの2バイトを加算

					tokenList = StringUtil.parseSpace(stringRead);
					if (tokenList.size() >= 3) {
						stringX  = (String)tokenList.get(0);	// 座標値
						stringY  = (String)tokenList.get(1);
						stringZ  = (String)tokenList.get(2);	// 標高
						xx = StringUtil.parseDouble(stringX);
						yy = StringUtil.parseDouble(stringY);
						zz = StringUtil.parseDouble(stringZ);
						if (zz > UNDEF_ELEVATION) {		// 未定義点は無視
							process3(xx, yy, zz + revisionZ, attribute, dataSetMap, fileSaveSim, checkInfo);
							++countInput;
						}
					}

					if (measureCanceled == true) {
						break;
					}
				}
			} else {
				ErrorLog.println("LODConvertGrid2SimAction::process2 unknown");
			}

			// Only reached when no IOException occurred; the report below runs in either case.
			bufferedReader.close();
		} catch (IOException e) {
		}
		// countInput counts points handed to process3, including any that process3 then drops
		// because no sheet was found.
		landReport.report(Reportable.REPORT, "入力 " + fileInput.getAbsolutePath() + " 点数=" + countInput);

	}


	/**
	 * 点を出力する
	 *
	 * @param  xx        X座標値
	 * @param  yy        Y座標値
	 * @param  zz        標高値
	 * @param  attribute 属性
	 * @param  dataSetMap 出力ファイル管理テーブル
	 * @param  fileSaveSim 出力フォルダ
	 * @param  checkInfo 作図要素を表示させるためのデータ
	 */
	private
	void	process3(double xx, double yy, double zz, String attribute, HashMap dataSetMap, File fileSaveSim, CheckInfo checkInfo)
	{
		LandReport		landReport = appMediator.getLandReport();

		// Gives the sheet code containing the point for the dialog's coordinate number and map
		// level, and rect2dWork is then read as that sheet's corners. A null code drops the point.
		String		sheetNumber = SheetUtil.calcSheetRectFromPoint(
			lodConvertGrid2SimDialog.getCoordNumber(), lodConvertGrid2SimDialog.getMapLevel(), false, false,
			xx, yy, rect2dWork, landReport);
		if (sheetNumber == null) {
			Chk.wrt("LODConvertGrid2SimAction::process3 null stirng");
			return;
		}
		// The first point landing on a sheet creates that sheet's output file and its outline
		// entry.
		DataSet		dataSet = (DataSet)dataSetMap.get(sheetNumber);
		if (dataSet == null) {
			dataSet = createDataSet(sheetNumber, fileSaveSim);
			dataSetMap.put(sheetNumber, dataSet);	// Mapに記録

			// Five vertices, the last repeating the first, give a closed outline of the sheet
			// rectangle.
			Polyline3d	polyline3d = new Polyline3d(5);
			polyline3d.add(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION);
			polyline3d.add(rect2dWork.maxX, rect2dWork.minY, UNDEF_ELEVATION);
			polyline3d.add(rect2dWork.maxX, rect2dWork.maxY, UNDEF_ELEVATION);
			polyline3d.add(rect2dWork.minX, rect2dWork.maxY, UNDEF_ELEVATION);
			polyline3d.add(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION);
			checkInfo.addInfo(0, sheetNumber, polyline3d, new Point3d(rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION), polyline3d);
		}
		// createDataSet returns null when the file cannot be opened; the point is then not written
		// and the case is only logged.
		if (dataSet != null) {
			dataSet.writePoint(xx, yy, zz, attribute);
		} else {
			Chk.wrt("LODConvertGrid2SimAction::process3 null dataSet");
		}


	}


	/**
	 * 出力ファイル作成
	 *
	 * @param  sheetNumber 図郭コード
	 * @param  fileSaveSim 出力フォルダ
	 */
	private
	DataSet		createDataSet(String sheetNumber, File fileSaveSim)
	{
//
//	出力ファイル作成
//
		File           file = new File(fileSaveSim, sheetNumber + ".sim");
		Chk.wrt("LODConvertGrid2SimAction::createDataSet " + file.getAbsolutePath());

		try {
			// FileOutputStream replaces any existing file with the same sheet name in the output
			// folder.
			FileOutputStream		fileOutputStream = new FileOutputStream(file);
			PrintStream            printStream = new PrintStream(fileOutputStream);

//
//	出力ファイルヘッダ出力
//
			SIMWriteUtil.writeHeader(1, null, printStream);
			// The header and A00 line open the record block; closeFiles writes the matching A99
			// before closing.
			printStream.println("A00,");

			DataSet				dataSet = new DataSet(printStream, file);	// ファイル情報を保存
			return dataSet;

		} catch (FileNotFoundException e) {
			appMediator.getLandReport().report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "を開くことができません");
		} catch (IOException e) {
			appMediator.getLandReport().report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
		return null;

	}

	/**
	 * シムファイルを閉じる
	 *
	 * @param  dataSetMap 出力ファイル管理テーブル
	 */
	private
	void	closeFiles(HashMap dataSetMap)
	{
		LandReport		landReport = appMediator.getLandReport();

		if (dataSetMap.isEmpty() == true) {
			return;
		}
		// The values are copied into an array first so the loop works on a fixed list.
		Object[] dataSet = dataSetMap.values().toArray();

		for (int ii = 0; ii < dataSet.length; ++ii) {
			DataSet		dataSetWork = (DataSet)dataSet[ii];
			// Null entries come from sheets whose output file could not be created.
			if (dataSetWork == null) {		// 作成に失敗した出力ファイル
				continue;
			}
			// The terminator is written and the stream closed before conversion and deletion,
			// because both reopen or remove the finished file.
			dataSetWork.printStream.println("A99,");
			dataSetWork.printStream.close();

			// The .pnt conversion reads the SIM back, so it must come before the delete below. If
			// neither format is selected, the files are removed and nothing is kept.
			if (lodConvertGrid2SimDialog.isFormatPnt() == true) {	// *.pntを出力する
				convertSim2Pnt(dataSetWork.file);
			}

			if (lodConvertGrid2SimDialog.isFormatSim() == true) {	// *.simを出力する
				landReport.report(Reportable.REPORT, "保存 " + dataSetWork.file.getAbsolutePath() + " 点数=" + dataSetWork.countAll);
			} else {
				dataSetWork.file.delete();						// 不要なので *.sim のを削除する
			}
		}

	}

	/**
	 * *.sim → *.pnt
	 *
	 * @param  fileSim 変換するsimファイル
	 */
	private
	void	convertSim2Pnt(File fileSim)
	{
		LandReport		landReport = appMediator.getLandReport();

		if (fileSim.exists() == false) {
			return;
		}
		int		mapLevel = lodConvertGrid2SimDialog.getMapLevel();

//
//	保存ファイル名を決定する
//
		String         fileName = fileSim.getName();
		// The body of the file name is the sheet code given by process3, so the sheet rectangle
		// can be recomputed from it at the same map level.
		String         filePnt  = StringUtil.getBodyName(fileName);
		Rect2d         rect2d = SheetUtil.getSheetRect(filePnt, mapLevel);
		if (rect2d == null) {
			ErrorLog.println("LODConvertGrid2SimAction::convertSim2Pnt null rect2d fileName=[" + fileName + "]");
			return;
		}

//
//	SIMファイルを読み込む
//
		Point3d[]      point3ds = readSimFile(fileSim);
		if (point3ds == null) {
			ErrorLog.println("LODConvertGrid2SimAction::convertSim2Pnt null point3d fileName=[" + fileName + "]");
			return;
		}

//
//	pntファイルを保存する
//
		File           filePntSaved = new File(fileSim.getParentFile(), filePnt + ".pnt");
		// The success line is reported only when the binary write returns true.
		if (Point3dStream.writeBinaryFile(point3ds, rect2d, filePntSaved, landReport) == true) {
			landReport.report(Reportable.REPORT, "保存 " + filePntSaved + " 点数=" + point3ds.length);
		}

	}//convertSim2Pnt()

	/**
	 * SIMファイルを読み込む
	 *
	 * @param  fileSim 読み込むファイル
	 * @return 点群の配列
	 */
	private
	Point3d []     readSimFile(File fileSim)
	{
		try {
			// An initial capacity of 100000 avoids repeated growth on large sheets.
			ArrayList      arrayList = new ArrayList(100000);

			FileReader     fileReader     = new FileReader(fileSim);
			BufferedReader bufferedReader = new BufferedReader(fileReader);

			String         strOneRead;
			String         strEasting;
			String         strNorthing;
			String         strAltitude;
			double         easting, northing, altitude;
			Point3d			point3d;
			ArrayList      tokenList;
			while ((strOneRead = bufferedReader.readLine()) != null) {
				if (strOneRead.regionMatches(0, "A01", 0, "A01".length()) == true) {
					tokenList = StringUtil.parseComma(strOneRead);
					if (tokenList.size() > 5) {
						// Columns 3 and 4 are Y then X, the order writePoint uses, so
						// "A01,1,1,100.0,200.0,12.5," becomes the point (200.0, 100.0, 12.5).
						strNorthing = (String)tokenList.get(3);
						strEasting  = (String)tokenList.get(4); // Native座標値
						strAltitude = (String)tokenList.get(5); // 標高
						easting     = StringUtil.parseDouble(strEasting);
						northing    = StringUtil.parseDouble(strNorthing);
						altitude    = StringUtil.parseDouble(strAltitude);
						point3d     = new Point3d(easting, northing, altitude);
						arrayList.add(point3d);
					}
				}
			}
			bufferedReader.close();

			// An empty file yields null, which convertSim2Pnt logs before skipping the .pnt
			// output.
			if (arrayList.isEmpty() == true) {
				return null;
			}

			Object[]       value   = arrayList.toArray();
			Point3d[]      point3ds  = new Point3d[value.length];
			// Copies the Object array into a typed Point3d array for the caller.
			System.arraycopy(value, 0, point3ds, 0, value.length);

			return point3ds;
		} catch (IOException e) {
		}

		return null;

	}//readSimFile()



//
//	内部クラス
//





	/**
	 * 管理テーブルにPUTするクラス
	 */
	private
	class DataSet
	{
		/**
		 * One instance per sheet output file, stored as a value in the sheet map.
		 */
		PrintStream    printStream;	// 出力ファイル
		File           file;		// 出力ファイル
		/**
		 * countAll is this file's record count, restarting at zero for each file and reported by
		 * closeFiles.
		 */
		long           countAll, countAttr0, countAttr1, countAttrElse;	// 点数

		DataSet(PrintStream printStream, File file)
		{
			this.printStream   = printStream;
			this.file          = file;
			countAll     = 0L;
		}

		void	writePoint(double xx, double yy, double zz, String attributeNo)
		{
			++countAll;
			// Increments the outer action's counter, so names stay unique across all sheet files
			// in the run.
			++pointName;

			// Record layout: sequence in this file, run-wide point name, then Y, X and Z;
			// attributeNo is not written. Doubles go through Double.toString, so values of 10^7 or
			// more appear in E notation, e.g. 1.0E7.
			printStream.println("A01," + countAll + "," + pointName + "," + yy + "," + xx + "," + zz + ",");	// 点ファイルに出力
		}
	}




}//LODConvertGrid2SimAction
