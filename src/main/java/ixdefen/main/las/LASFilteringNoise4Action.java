/*
 * Removes airborne noise points from LAS point clouds one map sheet at a time, judging each point
 * by how many other points lie within a sphere around it. process00 runs process01, which runs
 * process02; process02 reads the dialog parameters, builds one DataSetFile per LAS file with its
 * sheet rectangle, and checks the output folders. process03 then reads one file and gathers the
 * points of overlapping neighbour files, and process04 classifies every point of that file and
 * writes the kept points, the removed points and DXF circles. The dialog must exist through
 * processDialog or processDialogForBatch before process00 runs, because every later step reads its
 * parameters from it. selected_file_index is shared state: processCreateDataSetFile sets it, and
 * process01 resets it to -1.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASFilteringNoise4Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASのノイズを除去(空中)(図郭別)";
	
	/**
	 * Index into the DataSetFile array of the single file chosen in file mode, or -1 to process
	 * every file; process02 reads it after processCreateDataSetFile has set it.
	 */
	private int selected_file_index = -1;   //	-1 : not selected   0- : selected
	
	/**
	 * Created on the first dialog call and reused afterwards; process02 to process04 and the save
	 * helpers read all parameters and output choices from it.
	 */
	private LASFilteringNoise4Dialog lasFilteringNoise4Dialog;

	/**********************************************************/
	/****** コンストラクタ                               ******/
	/**********************************************************/
	public LASFilteringNoise4Action(
			boolean isStandAlone,
			AppMediator appMediator)
	{
		super(MENU_NAME, isStandAlone, appMediator);
	}
	
	
	/**
	 * Can only raise hasLicense to true and never clears it, so a true value from an earlier call
	 * stays true.
	 */
	private void processCheckLicense()
	{
		if (OptOpt.optionAerotech() == true)	hasLicense = true;
		if (AppOpt.isLicenseOK() == true)	hasLicense = true;					//	ライセンスがあるとき
	}


	/**********************************************************/
	/****** ダイアログ ****************************************/
	/**********************************************************/
	@Override
	public boolean processDialog()
	{
		//	ライセンス条件
		processCheckLicense();
		
		//	ライセンスがない場合、続行するかどうかを確認する
		if (hasLicense == false)
		{
			// Without a license the user must agree to continue; declining aborts before the
			// dialog opens, and hasLicense stays false for the writers called later.
			boolean bRet = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (bRet == false)		return false;
		}
		
		//	.iniファイルの読み込み
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame; later calls
		// only re-initialize it, so its size and position are kept.
		if (lasFilteringNoise4Dialog == null)
		{
			lasFilteringNoise4Dialog = new LASFilteringNoise4Dialog(MENU_NAME, className, null, appMediator);
			lasFilteringNoise4Dialog.initialize();
			lasFilteringNoise4Dialog.pack();
			lasFilteringNoise4Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasFilteringNoise4Dialog.initialize();
		}
		
		// The OK state is read from the dialog once setVisible returns, and it decides whether
		// processing goes ahead.
		lasFilteringNoise4Dialog.setVisible(true);
		
		//	ＯＫしたかどうか
		if (lasFilteringNoise4Dialog.isOK() == false)
		{
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param dirOpenLas
	 * @param reportable
	 */
	public void processDialogForBatch(
			File dirOpenLas,
			Reportable reportable)
	{
		
		//	ライセンス条件
		processCheckLicense();
		
		//	.iniファイルの読み込み
		String className = Util.getClassName();
		// Batch variant: it never shows the dialog and never asks for license confirmation, so the
		// stored settings plus dirOpenLas drive the run.
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasFilteringNoise4Dialog == null)
		{
			lasFilteringNoise4Dialog = new LASFilteringNoise4Dialog(MENU_NAME, className, dirOpenLas, appMediator);
			lasFilteringNoise4Dialog.initialize();
			lasFilteringNoise4Dialog.pack();
			lasFilteringNoise4Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// A reused dialog gets dirOpenLas through updateIni before it is re-initialized, and a
			// new dialog receives it in its constructor.
			lasFilteringNoise4Dialog.updateIni(true, dirOpenLas);
			lasFilteringNoise4Dialog.initialize();
		}
	}
	
	
	
	/**********************************************************/
	/****** 処理を実施                                   ******/
	/**********************************************************/
	@Override
	public boolean process00(
			CheckInfo sheetCheckInfo,
			CheckInfo pointCheckInfo,
			Rect3d calcRect)
	{
		// The result of process01 is not inspected, so this returns true even when processing
		// stopped early.
		process01(sheetCheckInfo, pointCheckInfo, calcRect);
	
		return true;
	}

	/**********************************************************/
	/****** データ処理                                   ******/
	/**********************************************************/
	public void process01(
			CheckInfo sheetCheckInfo, 
			CheckInfo pointCheckInfo,
			Rect3d 	calcRect)
	{
		/****** レポート ライセンス ******/
		if (hasLicense == false)
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try
		{
			process02(sheetCheckInfo, pointCheckInfo, calcRect);
		}
		finally
		{
			// Done in finally so a single-file selection is cleared even if processing throws, and
			// the next run does not reuse a stale index.
			selected_file_index = -1;		
		}
	}

	
	/**********************************************************/
	/****** 実施                                         ******/
	/**********************************************************/
	public void process02(
			CheckInfo sheetCheckInfo, 
			CheckInfo pointCheckInfo,
			Rect3d 	calcRect)
	{
		//	パラメータ
		double gap = lasFilteringNoise4Dialog.getRadiusSphere();
		// The parameters are read here only to report them; process03 and process04 fetch them
		// from the dialog again when they need them.
		landReport.report(Reportable.REPORT, "球の半径（メートル） = " +	gap);
		int countOfOther = lasFilteringNoise4Dialog.getCountOfOther();
		landReport.report(Reportable.REPORT, "ノイズと判定できる近傍の他のポイント数 = " +	countOfOther);
		//	CheckOver
		boolean checkOver = lasFilteringNoise4Dialog.isCheckOver();
		landReport.report(Reportable.REPORT, "球の上方に他の点があればノイズとしない = " +	checkOver);
		//	radiusDxfCircle
		double radiusDxfCircle = lasFilteringNoise4Dialog.getDxfCircleRadius();
		landReport.report(Reportable.REPORT, "保存するDXFの円の半径（メートル） = " +	radiusDxfCircle);
		//	チェック用　インスタンスを作成する
		DataSetFile[] dataSets = processCreateDataSetFile();
		// A null array means an input error has already been reported, or a sheet rectangle could
		// not be derived for some file.
		if (dataSets == null)
		{
			return;	//-------------->
		}
		
		//	陸測データ（ポイント）の読み込み
		TriPointTile triPointTile = null;
		// The optional land-survey point file becomes a triangle tile; process04 tests for noise
		// only the points that fall inside its triangles, and a failed load aborts the run.
		if (lasFilteringNoise4Dialog.isOpenFile() == true)
		{
			String fileOpenLandPoint = lasFilteringNoise4Dialog.getOpenFile();
			if (fileOpenLandPoint != null && fileOpenLandPoint.length() > 0)
			{
				triPointTile = DifferentExtensions.createTriPointTile(2, fileOpenLandPoint, 0, sheetCheckInfo, appMediator);
				if (triPointTile == null)		return;	//-------------->
			}
		}

		//	LAS出力フォルダ（除去された点）
		File dirLasFiltered = null;
		String dirLasFilteredString = lasFilteringNoise4Dialog.getSaveLasFiltered();
		// An empty path leaves the folder null, so that output is skipped in process04; a path
		// that is missing or is not a directory aborts the whole run before any file is read.
		if (dirLasFilteredString != null && dirLasFilteredString.length() > 0)
		{
			dirLasFiltered = new File(dirLasFilteredString);
			if (dirLasFiltered.exists() == false)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirLasFilteredString + "]がありません");
				return;
			}
			if (dirLasFiltered.isDirectory() != true)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirLasFilteredString + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "LAS出力フォルダ " + dirLasFiltered.getAbsolutePath());
		}

		//	DXF出力フォルダ
		File dirDxfFiltered = null;
		String dirDxfFilteredString = lasFilteringNoise4Dialog.getSaveDxfFiltered();
		if (dirDxfFilteredString != null && dirDxfFilteredString.length() > 0)
		{
			dirDxfFiltered = new File(dirDxfFilteredString);
			if (dirDxfFiltered.exists() == false)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirDxfFilteredString + "]がありません");
				return;
			}
			if (dirDxfFiltered.isDirectory() != true)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirDxfFilteredString + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "DXF出力フォルダ " + dirDxfFiltered.getAbsolutePath());
		}

		//	LAS出力フォルダ（フィルタリング後の点）
		File dirLasOriginal = null;
		String dirLasOriginalString = lasFilteringNoise4Dialog.getSaveLasOriginal();
		if (dirLasOriginalString != null && dirLasOriginalString.length() > 0)
		{
			dirLasOriginal = new File(dirLasOriginalString);
			if (dirLasOriginal.exists() == false)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirLasOriginalString + "]がありません");
				return;
			}
			if (dirLasOriginal.isDirectory() != true)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + dirLasOriginalString + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "LAS出力フォルダ " + dirLasOriginal.getAbsolutePath());
		}
		
		/****** 指定されたファイルだけを処理する ******/
		if (selected_file_index >= 0)
		{
			process03(selected_file_index, dataSets, triPointTile, dirLasOriginal, dirLasFiltered, dirDxfFiltered, sheetCheckInfo, pointCheckInfo);
			return;		//-------------->
		}
		
		/****** 全部を処理する ******/
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int ii = 0; ii < dataSets.length; ++ii)
		{
			// Progress text such as "3 / 10 name.las" for the file being processed.
			measureString0 = (ii + 1) + " / " + dataSets.length + " " + dataSets[ii].fileOpenLas.getName();
			process03(ii, dataSets, triPointTile, dirLasOriginal, dirLasFiltered, dirDxfFiltered, sheetCheckInfo, pointCheckInfo);
			// Cancellation is checked after each file, so the file in progress is completed or
			// abandoned inside process03 and process04 first.
			if (measureCanceled == true)		return;						//	キャンセルされた
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}
	}

	//	process02	全部を処理する
	private void process03(
			int ii,
			DataSetFile[] dataSets, 
			TriPointTile triPointTile,
			File dirLasOriginal,
			File dirLasFiltered, 
			File dirDxfFiltered, 
			CheckInfo sheetCheckInfo, 
			CheckInfo pointCheckInfo)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		
		//	処理するファイルを読み込む
		LASData lasDataSelf = LASReaderUtil.readLasFile(dataSets[ii].fileOpenLas, null, landReport, false, landFrame);
		if (lasDataSelf == null)
		{
			ErrorLog.println("LASFilteringNoise4Action::process03 lasDataSelf is null");
			return;	//-------------->
		}
		LASPoint[] lasPointSelf = lasDataSelf.getLasPoint();
		if (lasPointSelf == null)
		{
			ErrorLog.println("LASFilteringNoise4Action::process03 lasPointSelf is null");
			return;	//-------------->
		}
		Chk.wrt("LASFilteringNoise4Action::process03 lasPointSelf.length = " + Fmt.insertComma(lasPointSelf.length));

		//	キャンセルされた
		if (measureCanceled == true)		return;

		appMediator.updateMemoryStatus();
	
		//	処理するファイルのRect3dを決定する
		Rect3d rect3d = new Rect3d();
		// This rectangle spans the actual points, not the sheet, and the expanded search area
		// below is built from it.
		rect3d.expand(lasPointSelf);
		
		//	処理するファイルの3D矩形をセットする
		if (dataSets[ii].getRect3dPoint() == null)
		{
			dataSets[ii].setRect3dPoint(rect3d);
		}
		
		//	図郭処理
		//	処理するファイルの図郭
		Rect2d rect2dSelf = (Rect2d)dataSets[ii].getRect2dSheet().clone();
		{
			Polyline3d boundSelf = rect2dSelf.createPolyline3d();
			Point3d originSelf = rect2dSelf.createPoint3d();
			++ consecutiveChecked;
			sheetCheckInfo.addInfo(consecutiveChecked, 
					dataSets[ii].fileOpenLas.getName() + " 図郭", boundSelf, originSelf, boundSelf);
		}

		//	創成した点群の最小値-最大値のレポートと、創成した点群の位置の表示・レポートを行う
		Polyline3d boundSelf = rect3d.createPolyline3dBox1();
		Point3d originSelf = rect3d.createPoint3d();
		++ consecutiveConfirm;
		pointCheckInfo.addInfo(consecutiveConfirm, 
				dataSets[ii].fileOpenLas.getName() + " 点数=" + Fmt.insertComma(lasPointSelf.length), 
				boundSelf, originSelf, boundSelf);
		
		//	処理するファイルを基準として近傍のファイルを読み込む
		double gap = lasFilteringNoise4Dialog.getRadiusSphere();		//	radiusSphere
		//	処理するファイルの（矩形を拡げた）境界
		Rect2d rect2dSelfExpand = new Rect2d(
				rect3d.minX - gap - 1.0,
				rect3d.minY - gap - 1.0,
				rect3d.maxX + gap + 1.0,
				rect3d.maxY + gap + 1.0);
		//	リスト
		ArrayList<LASPoint> arrayListNext = new ArrayList<LASPoint>();
		
		//	処理するファイルを基準として近傍のファイルを読み込んでリストにセットする
		for (int jj_01 = 0; jj_01 < dataSets.length; ++jj_01)		//	全ファイル
		{
			//	自分自身はスキップする
			if (jj_01 == ii)	continue;
			
	//	> getRect2dSheet	.las		⇔	図郭	判定を行う
			//	近傍のファイルが（矩形を拡げたものと）重なっているかどうか
			if (dataSets[jj_01].rect2dSheet.isIntersect(rect2dSelfExpand) == false)					continue;
	//	> getRect2dPoint	.las		⇔	点	判定を行う
			Rect2d rect2dPoint = dataSets[jj_01].getRect2dPoint();
			if (rect2dPoint != null)
			{
				//	近傍のファイルが（矩形を拡げたものと）重なっているかどうか
				if (rect2dPoint.isIntersect(rect2dSelfExpand) == false)								continue;
			}
			
			//	近傍のファイルを読み込む
			LASData lasDataNeighbor = LASReaderUtil.readLasFile(dataSets[jj_01].fileOpenLas, null, landReport, false, landFrame);
			//	キャンセルされた
			if (measureCanceled == true)		return;
			if (lasDataNeighbor == null)									continue;
			LASPoint[] lasPointNeighbor = lasDataNeighbor.getLasPoint();
			if (lasPointNeighbor == null)									continue;

			//	判定リストにセットする
			if (rect2dPoint == null)
			{
				// The neighbour's point extent is cached on first read, so later files can reject
				// it without reading it again.
				Rect3d rect3dNext = new Rect3d();
				rect3dNext.expand(lasPointNeighbor);
				dataSets[jj_01].setRect3dPoint(rect3dNext);
				rect2dPoint = dataSets[jj_01].getRect2dPoint();
			}
			
			//	近傍のファイルが（矩形を拡げたものと）重なっているかどうか
			if (rect2dPoint.isIntersect(rect2dSelfExpand) == true)
			{
				for (int kk_02 = 0; kk_02 < lasPointNeighbor.length; ++kk_02)
				{
					//	（重なった）矩形に含まれているかどうかを判定して、リストにセットする
					boolean bInside = rect2dSelfExpand.isInside(lasPointNeighbor[kk_02].x, lasPointNeighbor[kk_02].y);
					if (bInside == true)
					{
						arrayListNext.add(lasPointNeighbor[kk_02]);
					}
				}
				//	キャンセルされた
				if (measureCanceled == true)		return;

				appMediator.updateMemoryStatus();
			}
		
		}
		
		Chk.wrt("LASFilteringNoise4Action::process03 arrayListNext.size = " + Fmt.insertComma(arrayListNext.size()));
		appMediator.showReportLastRow();

		//	近傍のリストを配列に変換
		LASPoint[] lasPointNext = LASPointUtil.systemArraycopy(arrayListNext);
		
		//	処理
		process04(dataSets[ii], lasPointSelf, lasPointNext, triPointTile, dirLasOriginal, dirLasFiltered, dirDxfFiltered, sheetCheckInfo, pointCheckInfo);
	}
	
	
	
	//	process04
	//	dataSetFile		処理するファイルのデータセット
	//	lasPointSelf	処理するファイルのデータ
	//	lasPointNext	近傍の（矩形に含まれる）点
	private void process04(
			DataSetFile dataSetFile, 
			LASPoint[] lasPointSelf,
			LASPoint[] lasPointNext, 
			TriPointTile triPointTile,
			File dirLasOriginal, 
			File dirLasFiltered,
			File dirDxfFiltered, 
			CheckInfo sheetCheckInfo, 
			CheckInfo pointCheckInfo)
	{
		File fileOpen = dataSetFile.fileOpenLas;
		
		//	PointChecker
		PointChecker pointChecker = processCreatePointChecker(lasPointSelf, lasPointNext);
		
		//	パラメータ
		double gpas = lasFilteringNoise4Dialog.getRadiusSphere();
		int countOfOther = lasFilteringNoise4Dialog.getCountOfOther();
		//	ckeckOver	球の上方に他の点があればノイズとしない
		boolean checkOver = lasFilteringNoise4Dialog.isCheckOver();
	
		//	結果のリスト１（フィルタリング後）
		ArrayList<LASPoint> arrayListLasPointFiltered = new ArrayList<LASPoint>(lasPointSelf.length);
		//	結果のリスト２（フィルタリングされて除去された点）
		ArrayList<LASPoint> arrayListLasPointNoise = new ArrayList<LASPoint>(10000);
		//	球と判定された点のうち、球の上方に他の点がありノイズとされなかった点
		int countUpper = 0;
		
		measureCountAll = lasPointSelf.length;
		for (int nn = 0; nn < lasPointSelf.length; ++nn)
		{
			measureCountCurrent = nn;
			measureString1 = "判定 " + Fmt.insertComma(nn+1) + " / " + Fmt.insertComma(lasPointSelf.length);

			//	triPointTile	外部データ（ガイドライン等）が存在する場合
			if (triPointTile != null)
			{
				//	外部データ（ガイドライン等）の三角形の内側にあるかどうかを判定する
				boolean bInTriangle = triPointTile.isInTriangle(lasPointSelf[nn].x,  lasPointSelf[nn].y);
				//	三角形の内側ではないとき
				if (bInTriangle != true)
				{
					//	リストにこの点を追加する
					arrayListLasPointFiltered.add(lasPointSelf[nn]);
					continue;
				}
			}
			
			//	球の内部にある点
			ArrayList<Point3s> arrayInSphere = new ArrayList<Point3s>(10);
			
			//	球の内部の点の数
			int inSphereCount = pointChecker.listInSphere(lasPointSelf[nn].x, lasPointSelf[nn].y, lasPointSelf[nn].z, gpas, arrayInSphere);
			//	点数を判定する
			if ((inSphereCount - 1) > countOfOther)
			{
				//	この点をリストに追加する
				arrayListLasPointFiltered.add(lasPointSelf[nn]);
				continue;
			}
			//	checkOver	true : 球の上方に他の点があればノイズとしない
			boolean bOthers = true;
			
			// For a candidate, any point higher in z within the radius in plan view that is not
			// itself inside the sphere shows that there is surface above, so the point is kept and
			// counted in countUpper; otherwise it goes to the noise list.
			if (checkOver == true)
			{
				//	球の内側の点のLASPointだけのセット（自身の点を含む）
				HashSet<LASPoint> hashSetInSphere = new HashSet<LASPoint>(10);
				for (int kk_01 = 0; kk_01 < inSphereCount; ++kk_01)
				{
					LASPoint lasPointNeighbor = (LASPoint)arrayInSphere.get(kk_01).getSource();
					hashSetInSphere.add(lasPointNeighbor);
				}
				// This is a vertical column query on x and y only, so it also returns points far
				// above and below the sphere.
				Point3s[] point3sCircles = pointChecker.listInCircle(lasPointSelf[nn].x, lasPointSelf[nn].y, gpas);
				bOthers = false;
				if (point3sCircles != null)
				{
					for (int kk_02 = 0; kk_02 < point3sCircles.length; ++kk_02)
					{
						if (point3sCircles[kk_02].z > lasPointSelf[nn].z)			// 球の上方
						{
							LASPoint lasPointNeighbor = (LASPoint)point3sCircles[kk_02].getSource();
							//	球の内側の点のセット（自身の点を含む）に含まれている
							if (hashSetInSphere.contains(lasPointNeighbor) != true)		// 球の中の点ではないとき
							{
								bOthers = true;
								break;
							}
						}
					}
				}
				if (bOthers == true)
				{
					//	この点をリストに追加する
					arrayListLasPointFiltered.add(lasPointSelf[nn]);
					++ countUpper;		//	他の点があったので球と判定された点のうち球の上方に他の点がありノイズとされなかった点の数
				}
				else
				{
					//	この点をリストに追加する
					arrayListLasPointNoise.add(lasPointSelf[nn]);
				}
				
				//	キャンセルされた
				if (measureCanceled == true)		return;
			}
			//	checkOver	false : 球の上方の点を調べない
			else
			{
				//	この点をリストに追加する
				arrayListLasPointNoise.add(lasPointSelf[nn]);
			}
			
		}	//	for (int nn = 0; nn < lasPointSelf.length; ++nn)
		// Progress fields are cleared so the next file's progress display starts from zero.
		measureString1 = null;
		measureCountAll = 0;
		measureCountCurrent = 0;
		
		if (checkOver == true)		//	球の上方に他の点があればノイズとしない
		{
			landReport.report(Reportable.REPORT, fileOpen.getName() + " 球の上方に他の点があり、ノイズとしなかった点数 = " + Fmt.insertComma(countUpper));
		}
		landReport.report(Reportable.REPORT, fileOpen.getName() + " フィルタリングされなかった点数 = " + Fmt.insertComma(arrayListLasPointFiltered.size()));
		landReport.report(Reportable.REPORT, fileOpen.getName() + " フィルタリングされた点数 = " + Fmt.insertComma(arrayListLasPointNoise.size()));

		//	キャンセルされた
		if (measureCanceled == true)		return;

		//	出力
			//	結果のリストの配列を創成
		LASPoint[] lasArrayFiltered = LASPointUtil.systemArraycopy(arrayListLasPointFiltered);
		LASPoint[] lasArrayNoise = LASPointUtil.systemArraycopy(arrayListLasPointNoise);

		//	ベース名
		String baseName = StringUtil.getBodyName(fileOpen.getName());
		
		//	LAS出力フォルダ（フィルタリング後の点）
		if (lasArrayFiltered != null)
		{
			if (dirLasOriginal != null)
			{
				// Kept points are saved under the input's base name plus ".las", so choosing the
				// input folder as the output would overwrite the source.
				File fileSaveLas = new File(dirLasOriginal, baseName + ".las");
				processSaveLas(fileOpen, lasArrayFiltered, fileSaveLas);
			}
		}

		//	LAS出力フォルダ（除去された点）
		String postfixFiltered = lasFilteringNoise4Dialog.getPostfixFiltered();
		if (dirLasFiltered != null)
		{
			if (lasArrayNoise != null)
			{
				File fileSaveLas = new File(dirLasFiltered, baseName + postfixFiltered + ".las");
				processSaveLas(fileOpen, lasArrayNoise, fileSaveLas);
			}
			else
			{
				landReport.report(Reportable.ATTENTION, "ノイズがないのでLASファイルを保存しません");
			}
		}

		//	DXF出力フォルダ
		if (dirDxfFiltered != null)
		{
			if (lasArrayNoise != null)
			{
				//	点群の小さい円を生成してDXFに保存する
				File fileSaveDxf = new File(dirDxfFiltered, baseName + postfixFiltered + ".dxf");
				processSaveDxf(lasArrayNoise, fileSaveDxf);
			}
			else
			{
				landReport.report(Reportable.ATTENTION, "ノイズがないのでDXFファイルを保存しません");
			}
		}
		
		appMediator.showReportLastRow();
	}

	/**
	 * 
	 * @param lasPointSelf
	 * @param lasPointNext
	 * @return
	 */
	private PointChecker processCreatePointChecker(
			LASPoint[] lasPointSelf, 
			LASPoint[] lasPointNext)
	{
		//	Rect2d	PointChecker	総合
		Rect2d rect2dMax = new Rect2d();
		// The bounds cover both point sets and the capacity is their combined count, so every
		// added point falls inside the checker's area.
		rect2dMax.expand(lasPointSelf);
		if (lasPointNext != null)	rect2dMax.expand(lasPointNext);

		int count = lasPointSelf.length;
		if (lasPointNext != null)	count += lasPointNext.length;
		
		//	md_PointChecker総合		コンストラクタ
		PointChecker pointChecker = new PointChecker(rect2dMax, count);
		

		
		//	md_LasPointSelf	処理するファイルのLAS点
		for (int jj = 0; jj <lasPointSelf.length; ++jj)
		{
			// Own and neighbour points are added with the same flag, so both count as sphere
			// members, but only this file's points are classified in process04.
			pointChecker.addPoint(lasPointSelf[jj].x, lasPointSelf[jj].y, lasPointSelf[jj].z, lasPointSelf[jj], true);	
		}
		
		//	lasPointNext	近傍の（矩形に含まれる）点
		if (lasPointNext != null)
		{
			for (int kk = 0; kk < lasPointNext.length; ++kk)
			{
				pointChecker.addPoint(lasPointNext[kk].x, lasPointNext[kk].y, lasPointNext[kk].z, lasPointNext[kk], true);
			}
		}
		return pointChecker;
	}
	
	/**
	 * 点群をLASファイルに保存する
	 * @param fileOpen	
	 * @param lasPointOut
	 * @param fileSaveLas
	 */
	private void processSaveLas(
			File fileOpen, 
			LASPoint[] lasPointOut, 
			File fileSaveLas)
	{
		//	読み込んだヘッダー
		LASHeader lasHeader = LASReaderUtil.readLasHeader(fileOpen, landReport);
		

		//	GenerationSoftware
		byte[] generationSoftware = null;
		boolean bCheck_GenerationSoftware = lasFilteringNoise4Dialog.isGenerationSoftwareOpen();
		// With the option off, generationSoftware stays null and the writer decides that field.
		if (bCheck_GenerationSoftware == true)		//	ヘッダーのままを維持する
		{
			//	読み込んだヘッダーから、ジェネレートソフトウェアをセットする
			generationSoftware = lasHeader.getGenerationSoftware0();
		}
		
		
		long numberOfVLR = 0;
		byte[] valiableLengthRecord = null;
		boolean bCheck_ValiableLengthRecord = lasFilteringNoise4Dialog.isVariableLengthRecords();
		// With the option off, the VLRs are dropped: zero records and null bytes are passed.
		if (bCheck_ValiableLengthRecord == true)					//	ヘッダーのままを維持する
		{
			//	読み込んだヘッダーから、numberOfVLRをセットする
			numberOfVLR = lasHeader.getNumberOfVariableLengthRecords();
			//	読み込んだヘッダーから、valiableLengthRecordをセットする
			valiableLengthRecord = lasHeader.getValiableLengthRecord();
		}
		
		//	ポイントデータフォーマット
		int versionFormatPdrf = lasHeader.getPointDataFormatID1();
	
		
		//	LASFileWriter
		LASWriter lasWriter = new LASWriter();
		
		// hasLicense is passed on, so the writer may alter the data when there is no license, as
		// the dialog warns.
		int length = lasWriter.saveLasFile1(
				lasHeader, 
				lasPointOut,
				generationSoftware,
				numberOfVLR,
				versionFormatPdrf,
				valiableLengthRecord,
				fileSaveLas,
				hasLicense,
				null);
		
		if (length > 0)
		{
			// A save is reported only when the writer returns a positive point count.
			landReport.reportSave(fileSaveLas, "点数=" + Fmt.insertComma(length));
		}
	}

	/**
	 * 点群の小さい円を生成してDXFに保存する
	 * @param lasPointNoise
	 * @param fileSaveDxf
	 */
	private void processSaveDxf(
			LASPoint[] lasPointNoise, 
			File fileSaveDxf)
	{
		// An empty noise set or a missing target writes nothing, which also guards the direct
		// calls.
		if (lasPointNoise == null || lasPointNoise.length == 0)					return;
		if (fileSaveDxf == null)				return;
		
		
		//	円の半径（メートル）
		double radiusCircle = lasFilteringNoise4Dialog.getDxfCircleRadius();

		//	DXFData
		DXFData DataOut = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
	
		for (int kk_01 = 0; kk_01 < lasPointNoise.length; ++kk_01)
		{
			//	fileSaveDxf
			DataOut.addCircle(lasPointNoise[kk_01].x, lasPointNoise[kk_01].y, 
					lasPointNoise[kk_01].z,
					radiusCircle, 
					"0", 256, null);
		}
		
		// The data rectangle is updated after all circles are added, so the written file's extent
		// covers them.
		DataOut.updateDataRect();
		
		//	ダミーの座標範囲
		ArrayList<Point3d>[][] dmyPoints = null;
		
		//	DXF形式で保存する
		boolean bLicense = (hasLicense == false);
		LandReport lr = appMediator.getLandReport();
		
		boolean bWrite = DataOut.writeToFile(
				fileSaveDxf.getAbsolutePath(), 
				dmyPoints,
				bLicense,
				lr);
		if (bWrite == true)
		{
			//	レポート
			lr.reportSave(fileSaveDxf,  "円の数=" + Fmt.insertComma(lasPointNoise.length));
		}
	}

	
	private DataSetFile[] processCreateDataSetFile()
	{
		// Reset first, so folder mode, or a file that does not match any listed name, leaves -1
		// and every file is processed.
		selected_file_index = -1;
	
		File[] files = null;
		
		//	Doing_Select 指定ファイル参照 を選択したとき
		if (lasFilteringNoise4Dialog.isFileOrFolderFile() == true)		//	true : 指定ファイル参照
		{
			//	指定ファイル
			String ee_fileOpenLas = lasFilteringNoise4Dialog.getOpenLasOriginal();
			if (ee_fileOpenLas == null || ee_fileOpenLas.length() == 0)
			{
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return null;
			}
			
			File file = new File(ee_fileOpenLas);
			if (file.exists() != true)
			{
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + " ありません");
				return null;
			}
			// In file mode the whole parent folder is listed so the neighbours are available, and
			// the chosen file is found by a case-insensitive name comparison.
			files = LASFileUtil.listupLasFiles(file.getParentFile(), landReport);
			//	file.getName()
			String target_FileName = file.getName();
			//	リストの中で、選択されたファイルであるかを判断する
			for (int ii = 0; ii < files.length; ++ii)
			{
				if (files[ii].getName().compareToIgnoreCase(target_FileName) == 0)
				{
					selected_file_index = ii;
					break;		//	for (int ii = 0; ii < files.length; ++ii)
					
				}
				
			}
			
		}
		//	Doing_Select フォルダ参照 がチェックされとる場合はフォルダを選択する
		else
		{
			String ee_dirOpenLas = lasFilteringNoise4Dialog.getOpenLasOriginal();
			if (ee_dirOpenLas == null || ee_dirOpenLas.length() == 0)
			{
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return null;
			}
			File dirOpenLas = new File(ee_dirOpenLas);
			if (dirOpenLas.exists() != true)
			{
				landReport.report(Reportable.WARNING, dirOpenLas + " フォルダがありません");
				return null;
			}
			if (dirOpenLas.isDirectory() != true)
			{
				landReport.report(Reportable.WARNING, dirOpenLas + " フォルダではありません");
				return null;
			}
			// An empty folder or a failed listing aborts with a warning.
			files = LASFileUtil.listupLasFiles(dirOpenLas, landReport);
			if (files == null || files.length == 0)
			{
				landReport.report(Reportable.WARNING, dirOpenLas + " フォルダに.lasファイルがありません");
				return null;
			}
		}
		DataSetFile[] dataSets = new DataSetFile[files.length];
		//	作成
		for (int ii = 0; ii < files.length; ++ii)
		{
			String gg_BaseName = StringUtil.getBodyName(files[ii].getName());
			// Each sheet rectangle comes from the file's base name; if any one name cannot be
			// resolved, the whole run aborts with null.
			Rect2d rect2d = SheetUtil.getSheetRectMultiple(gg_BaseName);
			if (rect2d == null)
			{
				ErrorLog.println("LASFilteringNoise4Action::processCreateDataSet cannot get sheet for " + gg_BaseName);
				return null;
			}
			Chk.wrt("LASFilteringNoise4Action::processCreateDataSet rect2d = " + rect2d.toString() + " for ii=" + ii);
			
			dataSets[ii] = new DataSetFile(files[ii], rect2d);
		}
		return dataSets;
	}
	
	
	/**
	 * Per-file record pairing the LAS file with its sheet rectangle and a lazily cached point
	 * extent, which are shared between the file's own pass and its use as a neighbour.
	 */
	private class DataSetFile
	{
		//	入力LASファイル
		final File fileOpenLas;
		
		//	図郭
		private final Rect2d rect2dSheet;
		
		/**
		 * Null until the file's points are read, either as the file being filtered or as a
		 * neighbour.
		 */
		private Rect3d rect3dPoint = null;

		DataSetFile(
				File file,
				Rect2d rect2d)
		{
			fileOpenLas = file;
			rect2dSheet = rect2d;
		}
		
		//	.las		図郭
		Rect2d getRect2dSheet()
		{
			return rect2dSheet;
		}
		//	.las		点
		Rect2d getRect2dPoint()
		{
			// Returns a fresh 2D rectangle on each call, or null while the extent is still
			// unknown, which callers take to mean the file must be read.
			if (rect3dPoint == null)		return null;
			return new Rect2d(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
		}
		
		void setRect3dPoint(Rect3d rect3d)
		{
			rect3dPoint = rect3d;
		}

		Rect3d getRect3dPoint()
		{
			return rect3dPoint;
		}

	}

}
