/*
 * Extracts the points that lie inside, or outside, a boundary polygon from point-list files, with
 * the boundary read from a shapefile or a DXF file. A dialog holds every setting. process03 builds
 * a triangulated boundary (TriPointTile) and its area, then runs processFile on one file or on
 * each file with the chosen extension in a folder. processFile opens an optional per-file output
 * and hands the work to filterPoints, which copies header lines and tests each data line against
 * the boundary. Kept lines go to the per-file output and to an optional combined output.
 * processDialog or processDialogForBatch must prepare the dialog before process00 runs, because
 * every later step reads its settings from it.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVからポリゴン内（または外）の点を取り出すアクション
 */
public class CSVCsvToPartCsv2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからポリゴン内の点を取り出す";

	/**
	 * Created on first use and reused on later runs. process03 and filterPoints read all their
	 * settings from it, so it must be non-null before process00 is called.
	 */
	private CSVCsvToPartCsv2Dialog csvCsvToPartCsv2Dialog;

	public CSVCsvToPartCsv2Action(boolean isiKakai00, AppMediator appPub) {
		super(MENU_NAME, isiKakai00, appPub);
	}

	//-------------------------------------------------------------
	// ▽▽▽ライセンスチェック▽▽▽
	//-------------------------------------------------------------

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Any one of these options, or a valid application license, is enough. This method only
		// ever sets hasLicense to true and never clears a flag that an earlier call set.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (OptOpt.option_tamaas_20190710()) {
			hasLicense = true;
		}
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Interactive entry. Returns false if the user declines to go on without a license or cancels
	 * the modal dialog, and true when process00 should run with the dialog's settings.
	 */
	@Override
	public boolean processDialog() {
		// ライセンス処理
		processCheckLicense();
		// ライセンスがなければ続行するか確認する
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog("CSVからポリゴン内の点を取り出す", "ライセンスが設定されていないので、一部のデータが保存されません") == false) {
				return false;
			}
		}

		String title = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		// 初回だけ作成して使い回す
		if (this.csvCsvToPartCsv2Dialog == null) {
			this.csvCsvToPartCsv2Dialog = new CSVCsvToPartCsv2Dialog("CSVからポリゴン内の点を取り出す", title, null, appMediator);
			this.csvCsvToPartCsv2Dialog.initialize();
			this.csvCsvToPartCsv2Dialog.pack();
			this.csvCsvToPartCsv2Dialog.setLocationToCenter(mainFrame);
		} else {
			// On reuse only initialize is run again; pack and centering happen only when the
			// dialog is first created.
			this.csvCsvToPartCsv2Dialog.initialize();
		}
		// モーダル
		this.csvCsvToPartCsv2Dialog.setVisible(true);
		// キャンセル時は何もしない
		if (this.csvCsvToPartCsv2Dialog.isOK() == false) {
			return false;
		}
		// OKの場合は処理する
		return true;
	}

	/**
	 * Batch entry. Prepares the dialog from iniFile without showing it and without asking for
	 * confirmation, so process00 can follow directly.
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// ライセンス処理（バッチ処理では警告を出さない）
		processCheckLicense();

		String title = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		// 初回だけ作成して使い回す
		if (this.csvCsvToPartCsv2Dialog == null) {
			this.csvCsvToPartCsv2Dialog = new CSVCsvToPartCsv2Dialog("CSVからポリゴン内の点を取り出す", title, iniFile, appMediator);
			this.csvCsvToPartCsv2Dialog.initialize();
			this.csvCsvToPartCsv2Dialog.pack();
			this.csvCsvToPartCsv2Dialog.setLocationToCenter(mainFrame);
		} else {
			// An existing dialog still holds the earlier ini file, so the new one is loaded before
			// initialize reads the settings; a new dialog receives iniFile through its constructor
			// instead.
			this.csvCsvToPartCsv2Dialog.updateIni(true, iniFile);
			this.csvCsvToPartCsv2Dialog.initialize();
		}
	}

	//-------------------------------------------------------------
	// ▽▽▽メイン処理▽▽▽
	//-------------------------------------------------------------

	/**
	 * メイン処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoPartner, Rect3d lastViewRect3d) {
		// Always returns true; problems are written to landReport rather than signalled through
		// the return value.
		runWithLicenseCheck(checkInfo, checkInfoPartner, lastViewRect3d);
		return true;
	}

	/**
	 * ライセンスチェック
	 */
	private void runWithLicenseCheck(final CheckInfo checkInfo, final CheckInfo checkInfoPartner,
			final Rect3d lastViewRect3d) {
		// Without a license this only writes a warning to the report; the extraction still runs.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		runMain(checkInfo, checkInfoPartner, lastViewRect3d);
	}

	/**
	 * メイン処理
	 */
	private void runMain(final CheckInfo checkInfo, final CheckInfo checkInfoPartner, final Rect3d lastViewRect3d) {
		process03(checkInfo, checkInfoPartner, lastViewRect3d);
	}

	//-------------------------------------------------------------
	// ▽▽▽点の取り出し処理▽▽▽
	//-------------------------------------------------------------

	/**
	 * ポリゴンの内側または外側の点を取り出す処理
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfoPartner, Rect3d lastViewRect3d) {
		// The area is passed back through a one-element array, so each open method can return the
		// TIN and fill in the boundary area at the same time.
		TriPointTile targetTin = null;
		double[] targetTinArea = new double[1];

		// 範囲指定シェープか範囲指定DXFを読み込み
		if (csvCsvToPartCsv2Dialog.isOpenShp()) {
			targetTin = openShpFile(targetTinArea);
		} else if (csvCsvToPartCsv2Dialog.isOpenDxf()) {
			targetTin = openDxfFile(targetTinArea, checkInfo);
		}
		// キャンセル
		if (targetTin == null) {
			// A null boundary covers a missing, unreadable or canceled source, and also the case
			// where neither shapefile nor DXF is selected.
			return;
		}
		// 処理タイプ
		if (csvCsvToPartCsv2Dialog.isProcessLeaveInside()) {
			landReport.report(Reportable.REPORT, "処理　＝　ポリゴンの内側を取り出す");
		} else {
			landReport.report(Reportable.REPORT, "処理　＝　ポリゴンの外側を取り出す");
		}

		// 全部の点
		File saveWhole = null;
		PrintStream psWhole = null;
		// 全部の点
		String filePathWhole = csvCsvToPartCsv2Dialog.getSaveWhole();
		// 全部の点
		if (filePathWhole != null && filePathWhole.length() > 0) {
			// The combined output is opened before the inputs are checked and is shared by every
			// file processed below; it is closed only after all files are done.
			saveWhole = new File(filePathWhole);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(saveWhole);
				psWhole = new PrintStream(fileOutputStream);
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, saveWhole.getAbsolutePath() + "ファイルを開くことができません");
				return;
			}
		}

		// Total of kept points across all files. Only positive results are added, so a -1 from
		// processFile never lowers it.
		int countWhole = 0;
		// 単一ファイルモード
		if (csvCsvToPartCsv2Dialog.isFileOrFolderFile()) {
			// 入力ファイル
			String folderPathOpen = csvCsvToPartCsv2Dialog.getFolderOpenPoint();
			if (folderPathOpen == null || folderPathOpen.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			// handle 入力ファイル
			File openFile = new File(folderPathOpen);
			if (openFile.exists() == false) {
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
				return;
			}
			// 出力ファイル
			String folderPathSave = csvCsvToPartCsv2Dialog.getFolderSavePoint();
			// handle 出力ファイル
			File saveFile = null;
			// In single-file mode the save path names an output file, not a folder. If it is
			// empty, only the combined output (if set) receives points.
			if (folderPathSave != null && folderPathSave.length() > 0) {
				saveFile = new File(folderPathSave);
			}
			// 1ファイル毎に処理
			int countOne = processFile(true, openFile, targetTin, targetTinArea[0], psWhole, saveFile, checkInfo);
			// エラーでなければ範囲内の点をカウント
			if (countOne > 0) {
				countWhole += countOne;
			}
		}
		// 複数フォルダファイルモード
		else {
			// 入力ファイル
			String folderPathOpen = csvCsvToPartCsv2Dialog.getFolderOpenPoint();
			if (folderPathOpen == null || folderPathOpen.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			// handle 入力フォルダ
			File openFolder = new File(folderPathOpen);
			if (openFolder.exists() == false) {
				landReport.report(Reportable.WARNING, folderPathOpen + " フォルダがありません");
				return;
			}
			if (openFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, folderPathOpen + " フォルダではありません");
				return;
			}
			// listFiles returns null when the path cannot be listed, so both null and an empty
			// array stop here; subfolders are filtered out later by the extension test.
			File[] openFiles = openFolder.listFiles();
			if (openFiles == null || openFiles.length == 0) {
				landReport.report(Reportable.WARNING, folderPathOpen + " フォルダにファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

			// 出力ファイル
			String folderPathSave = csvCsvToPartCsv2Dialog.getFolderSavePoint();
			// handle 出力ファイル
			File saveFolder = null;
			if (folderPathSave != null && folderPathSave.length() > 0) {
				saveFolder = new File(folderPathSave);
				// Unlike single-file mode, this path must already exist as a folder, and each
				// output file takes the name of its input file inside it.
				if (saveFolder.exists() == false) {
					landReport.report(Reportable.WARNING, folderPathSave + " フォルダがありません");
					return;
				}
				if (saveFolder.isDirectory() == false) {
					landReport.report(Reportable.WARNING, folderPathSave + " フォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
			}

			// 入力ファイル形式の拡張子
			String extension = "csv";
			// The format checks run in order, so if more than one flag were set the later one
			// wins, with rnd checked last; csv is the default when none is set.
			if (csvCsvToPartCsv2Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvCsvToPartCsv2Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvCsvToPartCsv2Dialog.isFormatDat()) {
				extension = "dat";
			}
			if (csvCsvToPartCsv2Dialog.isFormatRnd()) {
				extension = "rnd";
			}
			// 選択したフォーマットの拡張子だけにする
			ArrayList<File> listInputFiles = new ArrayList<File>(openFiles.length);
			// Keeps only names with the chosen extension; with txt selected, a.txt is processed
			// and a.csv is skipped.
			for (int i = 0; i < openFiles.length; i++) {
				if (StringUtil.isSameExtension(openFiles[i].getName(), extension)) {
					listInputFiles.add(openFiles[i]);
				}
			}
			if (listInputFiles.isEmpty()) {
				landReport.report(Reportable.WARNING,
						folderPathOpen + " フォルダには拡張子" + extension + "のファイルがありません");
				return;
			}
			// ArrayList→File[]
			Object[] objectFiles = listInputFiles.toArray();
			// The Object[] from toArray is copied into a typed File[] for the loop below.
			File[] inputFiles = new File[objectFiles.length];
			System.arraycopy(objectFiles, 0, inputFiles, 0, objectFiles.length);

			// 全ファイルを処理する
			for (int i = 0; i < inputFiles.length; i++) {
				// 1ファイル目？
				boolean isFirstFile = (i == 0);
				// 出力ファイル
				File fileOut = null;
				// isFirstFile is true only for index 0, so the header lines reach the combined
				// output once, while each per-file output still gets its own header.
				if (saveFolder != null) {
					fileOut = new File(saveFolder, inputFiles[i].getName());
				}
				// 1ファイル毎に処理
				int countOne = processFile(isFirstFile, inputFiles[i], targetTin, targetTinArea[0], psWhole, fileOut,
						checkInfo);
				// エラーでなければ範囲内の点をカウント
				if (countOne > 0) {
					countWhole += countOne;
				}
			}
		}

		// 後始末
		if (psWhole != null) {
			psWhole.close();
		}

		// 全部のファイルの点
		if (saveWhole != null) {
			// Reports the combined file with the total number of kept points from all input files.
			landReport.reportSave(saveWhole, "点数=" + Fmt.insertComma(countWhole));
		}
	}

	/**
	 * 1ファイルの処理
	 * 
	 * @param isFirstFile   先頭のファイル？
	 * @param openFile      入力ファイル
	 * @param targetTin     処理面
	 * @param targetTinArea 処理面の面積
	 * @param psWhole       全点の出力
	 * @param saveFile      出力ファイル、nullなら出力しない
	 * @param checkInfo     チェック情報
	 * @return 処理点数、-1は出力ファイルのエラー
	 */
	private int processFile(boolean isFirstFile, File openFile, TriPointTile targetTin, double targetTinArea,
			PrintStream psWhole, File saveFile, CheckInfo checkInfo) {
		// 出力ファイルがあれば
		PrintStream psPart = null;
		// The per-file stream exists only when saveFile is given. A FileNotFoundException from
		// opening it is caught below and becomes a -1 result.
		try {
			FileOutputStream fosPart = null;
			if (saveFile != null) {
				fosPart = new FileOutputStream(saveFile);
			}
			if (fosPart != null) {
				psPart = new PrintStream(fosPart);
			}

			// 点を選択して出力
			int count = filterPoints(isFirstFile, openFile, targetTin, targetTinArea, psWhole, psPart, checkInfo);

			// 後始末
			if (psPart != null) {
				// The stream is closed before the zero check so the file can then be deleted. With
				// no kept points, the output, which may hold only header lines, is removed instead
				// of reported.
				psPart.close();
			}

			// 選択された点が0の場合は空ファイルを残さない
			if (count == 0) {
				// 出力ファイルがあれば
				if (saveFile != null) {
					// 消す
					saveFile.delete();
				}
			} else {
				// 出力ファイルがあれば保存の報告
				if (saveFile != null) {
					landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(count));
				}
			}
			return count;
		} catch (FileNotFoundException e) {
			// 出力ファイルがあれば
			if (saveFile != null) {
				landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
			}
		} catch (IOException e) {
			// 出力ファイルがあれば
			if (saveFile != null) {
				landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
			}
		}
		// Reached only through the catch blocks, so the caller can tell a failed output file (-1)
		// from a file with no kept points (0).
		return -1;
	}

	/**
	 * 点をフィルターして出力する
	 * 
	 * @param isFirstFile   先頭のファイル？
	 * @param openFile      入力ファイル
	 * @param targetTin     処理面
	 * @param targetTinArea 処理面の面積
	 * @param psWhole       全点の出力
	 * @param psPart        部分点群の出力、nullなら出力しない
	 * @param checkInfo     チェック情報
	 * @return 選択された点の数
	 */
	private int filterPoints(boolean isFirstFile, File openFile, TriPointTile targetTin, double targetTinArea,
			PrintStream psWhole, PrintStream psPart, CheckInfo checkInfo) {
		// RND以外はCSV
		boolean isCsv = !csvCsvToPartCsv2Dialog.isFormatRnd();
		// 内側を処理
		boolean isLeaveInside = csvCsvToPartCsv2Dialog.isProcessLeaveInside();
		// 外側を処理
		boolean isLeaveOutside = csvCsvToPartCsv2Dialog.isProcessLeaveOutside();
		// X列、Y列（0始まり）
		int columnIndexX = csvCsvToPartCsv2Dialog.getColumnIndexXYX();
		// Column indexes are 0-based. columnIndexMax sets how many fields a line needs; with X=1
		// and Y=2 a line needs at least 3 fields, and shorter lines are counted as read but
		// skipped.
		int columnIndexY = csvCsvToPartCsv2Dialog.getColumnIndexXYY();
		int columnIndexMax = Math.max(columnIndexX, columnIndexY);
		// 進捗の計測
		this.measureCountAll = openFile.length();
		// The total is the file length in bytes, and the current value is advanced per line in the
		// loop below, so their ratio follows how much of the file has been read.
		this.measureCountCurrent = 0;
		// 読み込んだ行数
		int count = 0;

		// 保存する点の数
		int countPoints = 0;

		// テーブル読み込み
		try {
			FileReader fileReader = new FileReader(openFile);
			BufferedReader in = new BufferedReader(fileReader);

			String here; // 1行読み込み用
			// ヘッダ行数
			int lines2 = csvCsvToPartCsv2Dialog.getHeaderRow();
			// RND形式ならヘッダーは5行
			if (isCsv == false) {
				// RND files always have a five-line header, whatever header row count the dialog
				// gives.
				lines2 = 5;
			}
			for (int i = 0; i < lines2; i++) {
				here = in.readLine();
				// Header lines are copied to the combined output only for the first file, but
				// always to the per-file output. They add to the lines-read count, not to the
				// kept-point count.
				if (psWhole != null && isFirstFile) {
					psWhole.println(here);
				}
				if (psPart != null) {
					// 普通に出力
					psPart.println(here);
				}
				// 行数カウント
				count++;
			}
			// ファイルの最後まで
			while ((here = in.readLine()) != null) {
				// 自分の文字列+改行2バイト分を加算
				measureCountCurrent += here.length() + 2;

				// RNDフォーマット
				if (isCsv == false) {
					// For RND lines, RNDPoint parses the coordinates itself; the inside or outside
					// choice and the output steps match the CSV branch below.
					RNDPoint rndPoint = new RNDPoint(here);
					// ポリゴン内か
					if (targetTin.isInTriangle(rndPoint.getCoordX(), rndPoint.getCoordY())) {
						// 内側を処理する？
						if (isLeaveInside) {
							if (psWhole != null) {
								psWhole.println(here);
							}
							if (psPart != null) {
								// 普通に出力
								psPart.println(here);
							}
							countPoints++;
						}
					}
					// ポリゴンの外側
					else {
						// 外側を処理する？
						if (isLeaveOutside) {
							if (psWhole != null) {
								psWhole.println(here);
							}
							if (psPart != null) {
								// 普通に出力
								psPart.println(here);
							}
							countPoints++;
						}
					}
				} else {
					// 分解
					ArrayList<String> list = StringUtil.parseAny(here, ", ");
					// 必要な列がある
					if (list.size() > columnIndexMax) {
						// 座標の文字列
						String changeCoordY = list.get(columnIndexY);
						// The coordinate fields are chosen by the dialog's column indexes and
						// parsed to doubles only for the boundary test; the original line is
						// written unchanged.
						String changeCoordX = list.get(columnIndexX);

						// ポリゴン内か
						if (targetTin.isInTriangle(StringUtil.parseDouble(changeCoordY),
								StringUtil.parseDouble(changeCoordX))) {
							// 内側を処理する？
							if (isLeaveInside) {
								// 保存する
								if (psWhole != null) {
									psWhole.println(here);
								}
								if (psPart != null) {
									// 普通に出力
									psPart.println(here);
								}
								countPoints++;
							}
						} else {
							// 外側を処理する？
							if (isLeaveOutside) {
								// 保存する
								if (psWhole != null) {
									psWhole.println(here);
								}
								if (psPart != null) {
									// 普通に出力
									psPart.println(here);
								}
								countPoints++;
							}
						}
					}
				}
				// 行数カウント
				count++;
				// 計測中断要求の場合抜ける
				if (measureCanceled) {
					// Cancellation stops after the current line. Lines already written stay in the
					// outputs, and the counts so far are still reported and returned.
					break;
				}
			}
			in.close();
		} catch (IOException e) {
			;
		}

		// 点数を表示
		landReport.reportOpen(openFile, "点数=" + Fmt.insertComma(count));
		// Density is reported only when points were kept. For example, 500 kept points over a 250
		// ㎡ boundary gives 500 / 250 = 2 points per ㎡.
		if (countPoints > 0) {
			// 面積あたりの保存点の密度
			double scoreDensity = countPoints / targetTinArea;
			landReport.report(Reportable.REPORT, "  保存する点の密度=" + Fmt.fmt(scoreDensity, 3) + "(点/㎡)");
		}

		return countPoints;
	}

	/**
	 * 範囲指定シェープファイルを読み込む
	 */
	private TriPointTile openShpFile(double[] outFileSize) {
		// The area is set to zero first, so every failure path leaves 0.0 in the caller's array.
		outFileSize[0] = 0.0D;

		// ユーザが指定した入力ファイル
		SHPData partShpData = null;
		// 入力ファイル
		String openFilePoint = csvCsvToPartCsv2Dialog.getOpenShp();
		if (openFilePoint == null || openFilePoint.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイルが指定されていません");
			return null;
		}
		// handle 入力ファイル
		File openFile = new File(openFilePoint);
		if (openFile.exists() == false) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "がありません");
			return null;
		}
		// 形状読み込み機
		SHPReader shpReader = new SHPReader();
		// 属性指定・範囲指定なし
		String[] fixSpecialAttributes = null;
		Rect2d boundRect = null;
		LandFrame mainFrame = appMediator.getLandFrame();
		partShpData = shpReader.readShpFile(openFile.getAbsolutePath(), openFile.getName(), fixSpecialAttributes,
				boundRect, landReport, false, mainFrame);
		// キャンセルされた場合
		if (shpReader.isCanceled()) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "のリードがキャンセルされました");
			return null;
		}
		// 読み込みエラー
		if (partShpData == null) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "が開けません");
			return null;
		}
		// ポリゴンではない
		if (partShpData.isPolygon() == false) {
			// Only a polygon shapefile can define an inside and an outside, so other shape types
			// stop here.
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "はポリゴンではありません");
			return null;
		}
		// 判定用のTINを作成
		TriPointTile targetTin = SHPTinUtil.createPolygonTin(partShpData, landReport);
		if (targetTin == null) {
			landReport.report(Reportable.WARNING,
					"範囲指定のシェープファイル「" + openFile.getAbsolutePath() + "から判定用のデータ構造が作成できませんでした");
			return null;
		}
		// 面積（単位面積あたりの点数に使う）
		outFileSize[0] = partShpData.getArea2D();

		// 面積を報告
		landReport.report(Reportable.REPORT,
				"範囲指定シェープファイル " + openFile.getAbsolutePath() + " 面積=" + Fmt.fmt(outFileSize[0], 1) + "㎡");
		// Here the area comes from the shapefile data itself, whereas openDxfFile takes it from
		// the TIN it builds.
		return targetTin;
	}

	/**
	 * 範囲指定DXFを読み込む
	 */
	private TriPointTile openDxfFile(double[] outFileSize, CheckInfo checkInfo) {
		outFileSize[0] = 0.0D;

		// ユーザが指定した入力ファイル
		DXFData partDxfData = null;
		// 入力ファイル
		String openFilePoint = csvCsvToPartCsv2Dialog.getOpenDxf();
		if (openFilePoint == null || openFilePoint.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイルが指定されていません");
			return null;
		}
		// handle 入力ファイル
		File openFile = new File(openFilePoint);
		if (openFile.exists() == false) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイル「" + openFile.getAbsolutePath() + "がありません");
			return null;
		}
		// A null result is treated as a cancellation and returns without a warning of its own.
		partDxfData = DXFReadUtil.readDxfFileWithoutDisplay(openFile, appMediator);
		// キャンセルされた場合
		if (partDxfData == null) {
			return null;
		}
		// 判定用のTINを作成
		TriPointTile targetTin = DXFDataUtil.createTriPointTile(partDxfData, null, checkInfo);
		if (targetTin == null) {
			landReport.report(Reportable.WARNING, "範囲指定のポリゴンのDXF " + openFile.getAbsolutePath() + "には閉じたポリラインがありません");
			return null;
		}
		// 面積（単位面積あたりの点数に使う）
		outFileSize[0] = targetTin.getArea2D();

		// The returned TIN drives the inside test, and the area placed in outFileSize feeds the
		// density figures in filterPoints.
		return targetTin;
	}
	
}
