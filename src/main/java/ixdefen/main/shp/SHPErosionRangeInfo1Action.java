/*
 * Computes an erosion depth for each polygon, either in one shapefile or in every .shp file in a
 * folder, and writes it to a new shapefile. The depth is the mean positive height difference
 * between two LOD elevation models. processDialog gathers paths and options into the dialog field.
 * Every later step reads that field, so processDialog must run first. process01 loads both LODs,
 * process02 checks the input and output for file or folder mode, and process03 passes only polygon
 * shapefiles on. process04 copies each record and calls process05, which samples a grid inside the
 * polygon. Records with no usable sample are left out and reported.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 浸食範囲ポリゴンの情報(浸食深)：2つのLODの標高差から浸食深を計算する */
public class SHPErosionRangeInfo1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "浸食範囲ポリゴンの情報(浸食深)";
	/** サンプリング間隔を切り替える面積 */
	private static final double AREA_10 = 10.0; // 10平米
	/** 面積が10平米以上のときのサンプリング間隔 */
	private static final double SAMPLING_PITCH_100 = 1.0;
	/** 面積が10平米未満のときのサンプリング間隔 */
	private static final double SAMPLING_PITCH_010 = 0.1;
	/** 丸め桁数 */
	private static final int DECIMAL_PLACE_3 = 3;
	/** ID */
	private static final String FIELD_NAME_ID = "ID";
	/** Id_2 */
	private static final String FIELD_NAME_Id_2 = "Id_2";

	/** ”浸食範囲ポリゴンの情報(浸食深)”ダイアログ */
	private SHPErosionRangeInfo1Dialog shpErosionRangeInfo1Dialog;

	/**
	 * 浸食範囲ポリゴンの情報(浸食深)
	 * @param hasLicense ライセンスの有無
	 * @param appMediator メディエータ
	 */
	public SHPErosionRangeInfo1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
		// The license flag from the constructor can later be raised to true by processDialog, but
		// nothing here lowers it again.
		this.hasLicense = hasLicense;
	}

	/**
	 * メニュー選択直後のダイアログ表示を担うメソッド
	 * @return ダイアログOKのときtrue,キャンセルのときfalse
	 */
	@Override
	public boolean processDialog()
	{
		// A license found through AppOpt sets the flag for good. Without one, the user must agree
		// to limited saving, and declining cancels the action before the dialog opens.
		if (AppOpt.isLicenseOK()) hasLicense = true;
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
			return false;

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use. Later runs re-initialize the
		// same instance, so any position the user gave it is kept.
		if (shpErosionRangeInfo1Dialog == null)
		{
			shpErosionRangeInfo1Dialog = new SHPErosionRangeInfo1Dialog(MENU_NAME, appMediator);
			shpErosionRangeInfo1Dialog.initialize();
			shpErosionRangeInfo1Dialog.pack();
			shpErosionRangeInfo1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			shpErosionRangeInfo1Dialog.initialize();
		}
		shpErosionRangeInfo1Dialog.setVisible(true);
		if (!shpErosionRangeInfo1Dialog.isOK()) return false;

		return true;
	}

	/**
	 * メイン処理層
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		// The result is true even when process01 stopped early, because problems are reported
		// through landReport or warning dialogs instead.
		process01(checkInfo0, checkInfo1, tileCoordOffset);
		return true;
	}

	/**
	 * プロセス分割層
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 */
	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		// The node read from the first dialog path is the minuend and the second is the
		// subtrahend. Each height difference is node100 minus node010.
		LODDataNode lodDataNode100 = null;
		LODDataNode lodDataNode010 = null;
		
		String pathLod100 = shpErosionRangeInfo1Dialog.getOpenLod0();
		// A blank path leaves the node null, and the check after both reads turns that into a
		// single warning.
		if (pathLod100 != null && pathLod100.length() > 0)
		{
			File openFile = new File(pathLod100);
			if (!openFile.exists())
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
				return; // ←戻る
			}
			if (!openFile.isFile())
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "はファイルではありません");
				return; // ←戻る
			}
			LODReadLodAction lodReadLodAction = new LODReadLodAction("開く LOD(.lod)", appMediator);
			// A null result means the LOD read failed, and the action stops before touching any
			// shapefile.
			lodDataNode100 = lodReadLodAction.process2(openFile, false);
			if (lodDataNode100 == null)
			{
				appMediator.showWarningDialog(MENU_NAME, openFile + "のリードで問題が発生しました");
				return; // ←戻る
			}
			Chk.wrt("LODToValley0Action::process02 after lodDataNode 0");
		}
		
		String pathLod010 = shpErosionRangeInfo1Dialog.getOpenLod1();
		if (pathLod010 != null && pathLod010.length() > 0)
		{
			File openFile = new File(pathLod010);
			if (!openFile.exists())
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
				return; // ←戻る
			}
			if (!openFile.isFile())
			{
				landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "はファイルではありません");
				return; // ←戻る
			}
			LODReadLodAction lodReadLodAction = new LODReadLodAction("開く LOD(.lod)", appMediator);
			lodDataNode010 = lodReadLodAction.process2(openFile, false);
			if (lodDataNode010 == null)
			{
				appMediator.showWarningDialog(MENU_NAME, openFile + "のリードで問題が発生しました");
				return; // ←戻る
			}
			Chk.wrt("LODToValley0Action::process02 after lodDataNode 0");
		}
		
		// Both LODs are required. If either path was blank, nothing is processed.
		if (lodDataNode100 == null || lodDataNode010 == null)
		{
			landReport.report(Reportable.WARNING, ".000.lodを指定して下さい");
			return;
		}
		
		process02(lodDataNode100, lodDataNode010, checkInfo0, checkInfo1, tileCoordOffset);
	}

	/**
	 * プロセス分割層
	 * @param lodDataNode100 引かれる側のLOD
	 * @param lodDataNode010 引く側のLOD
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 */
	public void process02(LODDataNode lodDataNode100, LODDataNode lodDataNode010, 
			CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		// In file mode, getOpenShp and getSaveShp name single files. In folder mode, they name an
		// input folder and an existing output folder.
		if (shpErosionRangeInfo1Dialog.isFileOrFolderFile())
		{
			//#ファイル OK
			String openShp = shpErosionRangeInfo1Dialog.getOpenShp();
			// オープン時のファイルが指定されていないので警告を出す
			if (openShp == null || openShp.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return; // ←戻る
			}

			File openFile = new File(openShp);
			// オープン時のファイルが無いので存在しないと警告を出す
			if (!openFile.exists())
			{
				appMediator.showWarningDialog("ファイル[" + openShp + "]がありません");
				return; // ←戻る
			}
			// オープン時のファイルが無いのでファイルでないと警告を出す
			if (!openFile.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + openShp + "]はファイルではありません");
				return; // ←戻る
			}	

			landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());

			// 作成するファイルの名前が設定されているかどうかチェック
			File saveFile = null;
			String savePathName = shpErosionRangeInfo1Dialog.getSaveShp();
			// 拡張子が.shpでなければ付ける
			if (savePathName != null && savePathName.length() > 0)
			{
				// The extension is appended only when it is missing, so "out" becomes "out.shp"
				// while "out.shp" is left as it is.
				if (!StringUtil.isSameExtension(savePathName, "shp"))
				{
					savePathName = savePathName + ".shp";
				}
				saveFile = new File(savePathName);
			}			
			
			if (saveFile == null)
			{
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return; // ←戻る
			}
			process03(openFile, lodDataNode100, lodDataNode010, saveFile, checkInfo0, checkInfo1, tileCoordOffset);
		}
		else
		{
			//#フォルダ OK
			String openShp = shpErosionRangeInfo1Dialog.getOpenShp();
			// オープン時のフォルダが指定されていないので警告を出す
			if (openShp == null || openShp.length() == 0)
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return; // ←戻る
			}
		
			File folder = new File(openShp);
			// フォルダがないと警告を出す
			if (!folder.exists())
			{
				appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
				return; // ←戻る
			}
			// フォルダでないと警告を出す
			if (!folder.isDirectory())
			{
				appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
				return; // ←戻る
			}
			// フォルダが空だと警告を出す
			File[] files = folder.listFiles();
			// listFiles returns null when the path cannot be listed. That case and an empty folder
			// both stop with the same warning.
			if (files == null || files.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
				return; // ←戻る
			}
		
			landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
				
			// SHPだけにする
			ArrayList<File> shpFileList = new ArrayList<File>(files.length);
			for (int i = 0; i < files.length; ++i)
			{
				// Only names with a .shp extension are kept. Other shapefile parts and unrelated
				// files in the folder are ignored.
				if (StringUtil.isSameExtension(files[i].getName(), "shp"))
				{
					shpFileList.add(files[i]);
				}
			}
			if (shpFileList.isEmpty())
			{
				appMediator.showWarningDialog("フォルダ[" + openShp + "]には拡張子「.shp」のファイルがありません");
				return; // ←戻る
			}
			// toArray gives Object[], and arraycopy moves its elements into a typed File[]. This
			// works because every element added was a File.
			Object[] tmpOjectAll = shpFileList.toArray();
			File[] folderShp = new File[tmpOjectAll.length];
			System.arraycopy(tmpOjectAll, 0, folderShp, 0, tmpOjectAll.length);
				
			// 出力フォルダが設定されているかどうかチェック
			File saveFile = null;
			String savePathName = shpErosionRangeInfo1Dialog.getSaveShp();
			if (savePathName != null && savePathName.length() > 0)
			{
				// In folder mode, the output location must already exist, because it is not
				// created here.
				saveFile = new File(savePathName);
				// 出力フォルダがない場合は警告を出す
				if (!saveFile.exists())
				{
					appMediator.showWarningDialog("SHP出力のフォルダ[" + saveFile.getAbsolutePath() + "]がありません");
					return; // ←戻る
				}
			}		
			if (saveFile == null)
			{
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return; // ←戻る
			}

			// フォルダ内のSHPを一つずつ処理し、出力フォルダに同じ名前で保存する
			for (int i = 0; i < folderShp.length; ++i)
			{
				// Each result keeps its input file's name inside the output folder.
				File shapeFile = new File(saveFile, folderShp[i].getName());
				process03(folderShp[i], lodDataNode100, lodDataNode010, shapeFile, checkInfo0, checkInfo1, tileCoordOffset);
			}
		
			if (measureCanceled) return; // ←戻る
		}
	}
	
	/**
	 * プロセス分割層
	 * @param shapeFile 入力SHP
	 * @param lodDataNode100 引かれる側のLOD
	 * @param lodDataNode010 引く側のLOD
	 * @param saveFile 出力SHP
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 */
	private void process03(File shapeFile, LODDataNode lodDataNode100, LODDataNode lodDataNode010, File saveFile,
			CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		// A null result means the shapefile could not be read, and the file is skipped without
		// further work.
		SHPData shpDataOpenPoly = SHPReadUtil.readShapeFile(shapeFile, landReport, appMediator.getLandFrame());
		if (shpDataOpenPoly == null)
		{
			return; // ←戻る
		}

		if (!shpDataOpenPoly.isPolygon())
		{
			String shapeStr = shpDataOpenPoly.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, shpDataOpenPoly + 
					" シェープタイプ=「" + shapeStr + "」はポリゴンではありません");
			return; // ←戻る
		}
		
		if (shpDataOpenPoly.isPolygon())
		{
			process04(shpDataOpenPoly, lodDataNode100, lodDataNode010, saveFile, checkInfo0, checkInfo1, tileCoordOffset);
		}
		else
		{
			String shapeStr = shpDataOpenPoly.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, shapeFile.getAbsolutePath() + 
					" シェープタイプ=「" + shapeStr + "」はポリゴンではなく対象外です");
			return; // ←戻る
		}
	}

	/**
	 * プロセス分割層
	 * @param shpDataOpenPoly 入力SHPデータ
	 * @param lodDataNode100 引かれる側のLOD
	 * @param lodDataNode010 引く側のLOD
	 * @param saveFile 出力SHP
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 */
	private void process04(SHPData shpDataOpenPoly, LODDataNode lodDataNode100, LODDataNode lodDataNode010, File saveFile, 
			CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		// レコード(行)公開配列を取得する
		SHPRecord[] shpRecordOpenPoly = shpDataOpenPoly.getRecordArrayAlive();
		// A null array stops this file. An empty array gets through and is written as an output
		// with zero records.
		if (shpRecordOpenPoly == null)
		{
			landReport.report(Reportable.WARNING, shpDataOpenPoly.getFullName() + "にレコードがありません");
			return; // ←戻る
		}
		
		Chk.wrt("SHPErosionRangeInfo1Action::process04 shpRecordOpen.length = " + shpRecordOpenPoly.length);
		
		// ＳＨＰデータを作成して出力する		
		// ＳＨＰデータを生成する、種類、ヘッダーはインポートから取得する
		SHPData shpDataSavePoly = new SHPData(shpDataOpenPoly, saveFile.getName(), saveFile.getAbsolutePath(), landReport);
		
		// measureCountAll, measureCountCurrent and measureString1 are inherited progress fields,
		// updated once per record.
		measureCountAll = shpRecordOpenPoly.length;
		for (int i = 0; i < shpRecordOpenPoly.length; ++i)
		{
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + shpRecordOpenPoly.length + " " + shpRecordOpenPoly[i].getFileName();
			// 属性をコピーする
			SHPRecord shpRecordSave = shpDataSavePoly.createNewRecord();
			shpRecordSave.copyAttribute(shpRecordOpenPoly[i]);
			// 図形をコピーする
			Polyline3d[] outlinerOpen = shpRecordOpenPoly[i].createPolyline3dAlive();
			for (int j = 0; j < outlinerOpen.length; ++j)
			{
				// 読み込んだ座標系のまま
				Polyline3d baseCoord = (Polyline3d)outlinerOpen[j].clone();
				SHPPolyline shpPolyline = new SHPPolyline(baseCoord, true, true, shpRecordSave);
				shpRecordSave.addElement(shpPolyline);
			}
			
			// process05 writes the erosion field into shpRecordSave. It returns true only when at
			// least one grid point had an altitude in both LODs.
			boolean confirm = process05(shpRecordOpenPoly[i], lodDataNode100, lodDataNode010, shpRecordSave, checkInfo0, checkInfo1, tileCoordOffset);
			if (confirm)
				shpDataSavePoly.addRecord(shpRecordSave);
			else // 該当無いので削除
			{
				// A left-out record is reported with its 1-based number, its ID and Id_2 when
				// those fields exist, and its plan area to 6 decimals.
				double area = shpRecordOpenPoly[i].getArea2D();
				String reportStr = "レコード番号=" + (i + 1);
				// ID属性があれば出力する
				if (shpRecordOpenPoly[i].hasFieldName(FIELD_NAME_ID))
				{
					reportStr += "　" + FIELD_NAME_ID + "=" + shpRecordOpenPoly[i].getAttributeString(FIELD_NAME_ID);
				}
				// Id_2属性があれば出力する
				if (shpRecordOpenPoly[i].hasFieldName(FIELD_NAME_Id_2))
				{
					reportStr += "　" + FIELD_NAME_Id_2 + "=" + shpRecordOpenPoly[i].getAttributeString(FIELD_NAME_Id_2);
				}
				reportStr += " ポリゴンのXYでの面積=" + Fmt.fmt(area, 6) + "平方メートル";
				reportStr += " 面積が小さい、あるいはLODの範囲外なので削除します";
				
				landReport.report(Reportable.ATTENTION, reportStr);
				appMediator.showReportLastRow();
			}
		}
		int recordCount = shpDataSavePoly.getRecordCountAlive();
		String infoStr = "レコード数=" + Fmt.insertComma(recordCount);
		// Without a license, the writer is told to limit what it saves, as the confirmation dialog
		// warned.
		boolean limited = !hasLicense;
		SHPWriteUtil.writeShpFile(shpDataSavePoly, saveFile, landReport, infoStr, limited);
	}
	
	/**
	 * ポリゴン内をサンプリングして2つのLODの標高差の平均を浸食深として属性に設定する
	 * @param shpRecordSrc 入力レコード
	 * @param lodDataNode100 引かれる側のLOD
	 * @param lodDataNode010 引く側のLOD
	 * @param shpRecordDest 出力レコード
	 * @param checkInfo0 記録(要チェック)
	 * @param checkInfo1 記録(要確認)
	 * @param tileCoordOffset 範囲
	 * @return 計算できたときtrue
	 */
	private boolean process05(SHPRecord shpRecordSrc, LODDataNode lodDataNode100, LODDataNode lodDataNode010, SHPRecord shpRecordDest,
			CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d tileCoordOffset)
	{
		boolean result = false;
		double area2D = shpRecordSrc.getArea2D();
		// Polygons of 10 m² or more are sampled every 1.0, and smaller ones every 0.1. For
		// example, a 25 m² square gives about 25 grid points, while a 4 m² square gives about 400.
		// This keeps small polygons from ending up with no samples.
		double targetPitch = SAMPLING_PITCH_100;
		if (area2D >= AREA_10)
		{
			targetPitch = SAMPLING_PITCH_100;
		}
		else
		{
			targetPitch = SAMPLING_PITCH_010;
		}
		// ＬＯＤ用の検索範囲を作成する
		Rect2d extendRangeXY = (Rect2d)shpRecordSrc.getBoundingBox().clone();
		extendRangeXY.expandRound(targetPitch, targetPitch);

		// 各ポリゴンのTINを作成する
		TriPointTile tinTile = SHPTinUtil.createPolygonTin(shpRecordSrc, true);

		boolean isListupCheckInfo = shpErosionRangeInfo1Dialog.isListupCheckInfo();
		int samplingCount = 0;
		double alldSample = 0.0;
		Point3d point100 = new Point3d();
		Point3d point010 = new Point3d();
		// samplingCount counts every point with an altitude in both LODs. store100 counts only
		// those with a positive difference, and the average divides by store100.
		int store100 = 0;
		
		// Y方向に検索する
		for (int y = 0; ; ++y)
		{
			// Each coordinate is computed as min plus index times pitch rather than added up step
			// by step, so rounding error does not grow along the row. With minY 0, maxY 2.5 and
			// pitch 1, the rows are 0, 1 and 2.
			double yyLoop = extendRangeXY.minY + (y * targetPitch);
			if (yyLoop > extendRangeXY.maxY) break;
			
			// X方向に検索する
			for (int x = 0; ; ++x)
			{
				double xxLoop = extendRangeXY.minX + (x * targetPitch);
				if (xxLoop > extendRangeXY.maxX) break;
				// TIN内であるかを調べる
				if (tinTile.isInTriangle(xxLoop, yyLoop))
				{
					point100.x = xxLoop;
					point100.y = yyLoop;
					// getAltitude's boolean result decides whether the point counts. If either LOD
					// gives false, the point is skipped and adds nothing to any counter.
					if (lodDataNode100.getAltitude(point100, true))
					{
						point010.x = xxLoop;
						point010.y = yyLoop;
						if (lodDataNode010.getAltitude(point010, true))
						{
							// A positive difference means the first surface is higher, which is
							// read as erosion depth. Zero or negative differences count as samples
							// but add nothing to the sum.
							double diffZ = (point100.z - point010.z);
							if (diffZ > 0.0)
							{
								alldSample += diffZ;
								++store100;
							}
							++samplingCount;
							// With the list-up option on, each sampled point adds a vertical
							// segment from the first LOD's height to the second's. Positive
							// differences go to checkInfo1 and the rest to checkInfo0. The
							// inherited consecutive counters keep running across records and
							// files.
							if (isListupCheckInfo)
							{
								// 線を作成　LODの線
								Polyline3d outDiff = new Polyline3d(2);
								outDiff.add(point100.x, point100.y, point100.z);
								outDiff.add(point010.x, point010.y, point010.z);
								Point3d symbol = new Point3d(point100.x, point100.y, point100.z);
								
								// オーナー文字列を作成
								String cododOwner = shpRecordSrc.getFileName();
								// ID属性があれば出力する
								if (shpRecordSrc.hasFieldName(FIELD_NAME_ID))
								{
									cododOwner += " " + FIELD_NAME_ID + "=" + shpRecordSrc.getAttributeString(FIELD_NAME_ID);
								}
								// 登録する
								if (diffZ > 0.0)
								{
									++consecutiveConfirm;
									checkInfo1.addInfo(consecutiveConfirm, cododOwner, outDiff, symbol, outDiff);
								}
								else
								{
									++consecutiveChecked;
									checkInfo0.addInfo(consecutiveChecked, cododOwner, outDiff, symbol, outDiff);
								}
							}
						}
					}
				}				
			}
		}
		
		String fieldNameChildStr = shpErosionRangeInfo1Dialog.getFieldNameErosionArea();
		if (samplingCount > 0)
		{
			double avarageSample = 0.0;
			// For example, differences of 0.2, 0.4, -0.1, 0 and 0.3 give samplingCount 5, store100
			// 3 and sum 0.9, so the average is 0.3, formatted to 3 decimals. If no difference is
			// positive, 0 is written.
			if (store100 > 0) avarageSample = (alldSample / store100);
			shpRecordDest.setAttributeString(fieldNameChildStr, Fmt.fmt(avarageSample, DECIMAL_PLACE_3));
			result = true;
		}
		else
		{
			// With no samples, the field is set to an empty string and false is returned, so
			// process04 leaves the record out of the output.
			Chk.wrt("SHPErosionRangeInfo1Action::process05 cannot calc");
			shpRecordDest.setAttributeString(fieldNameChildStr, "");
		}
		
		return result;
	}

}
