/*
 * Writes checklist results (checked and confirm points and polylines taken from the application
 * mediator) to DXF. The output is either one file or, when a directory is chosen, one file per
 * group keyed by the mediator's file body name. processDialog (interactive) or
 * processDialogForBatch must run first, because they build the shared JFileChooser and option
 * panel that later steps read for the target path and drawing options. process00 then runs the
 * chain process01 to process05: license warning, resetting the remaining checked-list flags,
 * choosing single or split output, and building and writing a DXFData bounded by the enabled
 * shapes. createDataSet and getDataSet sort CheckSets into DataSet buckets for the split case.
 */
package ixdefen.main;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * チェックリスト到達項目保存→複数ファイル化
 * 座標点到達リストをもとにDXF作成対応（バッチ処理対応・複数メニュー指定）
 */
public class CheckedWriteDxf1Action extends WelraTroAction 
{
	private static final long serialVersionUID = 1L;
	//-------------------------------------------------------------------------
	private static final String MENU_NAME = "チェックリスト保存(DXF)"
			+" バッチ処理(複数メニュー指定)対応";
	//-------------------------------------------------------------------------
	// アプリケーション情報(見取独自のオブジェクト)

	private CheckedWriteDxf1Panel 	checkedWriteDxf1Panel;	//  設定コンポーネント

	/**
	 * Created once by createFileChooser and reused by every later dialog and by process03, which
	 * reads the save target from its selected file; process03 needs it to be non-null.
	 */
	private JFileChooser jFileChooser;	// ファイル選択ダイアログ

	//*************************************************************************
	/**
	 * 見取アクションの構築
	 * @param mainMode   true=グラフィカルユーザインターフェイス有,情報出力ダイアログ有(アプリケーションがメインモード)
	 * @param appMediator アプリケーション側の適合調整クラス
	 */
	//*************************************************************************
	public CheckedWriteDxf1Action(final boolean mainMode,final AppMediator appMediator)
	{
		// MENU_NAME becomes menuName in the parent, and the chooser title and report messages use
		// menuName.
		super(MENU_NAME,mainMode,appMediator);
	}

	//*************************************************************************
	/**
	 * このオブジェクトのライセンスをチェックする
	 * そのためのルーチン
	 * 見取ライセンスを持つアプリケーションによる
	 */
	//*************************************************************************
	private void processCheckLicense()
	{
		// Only sets hasLicense; it never clears it. Without a license, process01 warns but still
		// writes, and process03 switches writing to 2D mode.
		boolean checkLicenseOK = AppOpt.isLicenseOK();
		if(checkLicenseOK) hasLicense = true;
	}

	//*************************************************************************
	/**
	 * ダイアログ処理・単独使用モード時(=非バッチモード):
	 * 処理オプションを決める処理
	 * @return true 処理OK, false 処理中止(キャンセル)
	 */
	//*************************************************************************
	@Override
	public boolean processDialog()
	{
		// License and measurement state are refreshed before the chooser is built, so each dialog
		// run starts from current flags.
		processCheckLicense();
		super.measureInitialize();

		// Passing null means no batch CSV is given; this only matters on the first call, because
		// the chooser and panel are built once.
		createFileChooser(null);
		checkedWriteDxf1Panel.updateEnabled();
		LandFrame frame = appMediator.getLandFrame();
		// Cancel or close returns false, so the caller skips processing; a null file or options
		// the panel rejects also return false below.
		if(jFileChooser.showSaveDialog(frame)!=JFileChooser.APPROVE_OPTION) return false;

		final File fileSaveDxf = jFileChooser.getSelectedFile();
		if(fileSaveDxf==null) return false;
		if(!checkedWriteDxf1Panel.checkValid()) return false;

		Chk.wrt("CheckedWriteDxf1Action::processDialog file = "+fileSaveDxf.getAbsolutePath());
		// Re-selecting the file and listing getSelectedFiles only feeds debug output; the result
		// comes from getSelectedFile in process03.
		jFileChooser.setSelectedFile(fileSaveDxf);
		Chk.wrt("CheckedWriteDxf1Action::processDialog file0 = "
				+jFileChooser.getSelectedFile().getAbsolutePath());
		final File[] selectedFiles = jFileChooser.getSelectedFiles();
		if(selectedFiles!=null && selectedFiles.length>0) {
			for(int ii=0;ii<selectedFiles.length;ii++) {
				Chk.wrt("CheckedWriteDxf1Action::processDialog ii = "+ii+" file1 = "
						+selectedFiles[ii].getAbsolutePath());
			}
		}

		// Panel settings are stored and the folder is remembered only after every check has
		// passed, so a cancelled dialog leaves them unchanged.
		checkedWriteDxf1Panel.updateIni(false,null);
		LastFolder.setFolderName(fileSaveDxf,36,"dxf");
		return true;
	}

	//*************************************************************************
	/**
	 * ダイアログ処理・バッチモード時:
	 * @param fileOpenCsv   見取自分割ファイルをバッチ処理する場合の
	 *                      見取自分割ファイル(csvファイル)
	 * @param landReport    LandReportのインタフェースクラス
	 */
	//*************************************************************************
	public void processDialogForBatch(final File fileOpenCsv,final Reportable landReport)
	{
		Chk.wrt("CheckedWriteDxf1Action::processDialogForBatch fileOpenCsv = "
				+fileOpenCsv.getAbsolutePath());

		// Batch mode has no modal dialog and no validation step. The chooser keeps whatever
		// selection it had, and process03 later reads that selection.
		processCheckLicense();
		createFileChooser(fileOpenCsv);
		checkedWriteDxf1Panel.updateEnabled();
	}

	//*************************************************************************
	/**
	 * ファイル選択ダイアログ作成
	 */
	//*************************************************************************
	private void createFileChooser(final File fileOpenCsv)
	{
		// The whole body runs only on the first call; later calls, including batch calls with
		// another fileOpenCsv, reuse the existing chooser and panel unchanged.
		if(jFileChooser==null)
		{
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName
					+" --- 「保存 バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setAccessory(checkedWriteDxf1Panel);
			jFileChooser.setFileFilter(new DXFFileFilter());
			// Directories are selectable on purpose: choosing one makes process03 split the output
			// into one DXF file per group inside it.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			LastFolder.updateCurrentDirectory(jFileChooser,36);

		    final String n = Util.getClassName();
			// The panel receives the chooser itself, so its settings can react to the current
			// selection.
			checkedWriteDxf1Panel = new CheckedWriteDxf1Panel(MENU_NAME,n,fileOpenCsv,jFileChooser,landReport);

			// On tablets the panel is wrapped in AccessoryPanelForTablet before being attached;
			// otherwise it is attached directly. Either way, this replaces the accessory set
			// earlier.
			if(RunEnvironment.isTablet())	{
				final AccessoryPanelForTablet accessoryPanelForTablet
				= new AccessoryPanelForTablet(jFileChooser,checkedWriteDxf1Panel);
				jFileChooser.setAccessory(accessoryPanelForTablet);
			}	else {
				jFileChooser.setAccessory(checkedWriteDxf1Panel);
			}

			//フィルタ
			final boolean skipOK = checkedWriteDxf1Panel.isSkipOK();
			// The panel's skip setting filters the checked data, while confirm data has no filter.
			// Only the non-null presence of each array reaches the panel, which sets its initial
			// options from it.
			final Point3s[] checkedPoints = appMediator.getCheckedPoints(skipOK);
			final Polyline3d polyline3ds[] = appMediator.getCheckedPolylines(skipOK);
			final Point3s[] confirmPoints = appMediator.getConfirmPoints();
			final Polyline3d polyline3dsConfirm[] = appMediator.getConfirmPolylines();

			final boolean hasPoint = (checkedPoints!=null);
			final boolean hasPolyline = (polyline3ds!=null);
			final boolean hasPointConfirm = (confirmPoints!=null);
			final boolean hasPolylineConfirm = (polyline3dsConfirm!=null);
			final boolean hasCheckedOK = appMediator.hasCheckedOK();
			checkedWriteDxf1Panel.initialize(hasPoint,hasPolyline,hasPointConfirm,hasPolylineConfirm,
					hasCheckedOK);
		}
	}

	//*************************************************************************
	/**
	 *  見取独自オブジェクトのメイン処理
	 *  @return 常にtrue
	 */
	//*************************************************************************
	@Override
	public boolean process00(final CheckInfo checkedInfo, final CheckInfo confirmInfo,
			final Rect3d area)
	{
		// The result of process01 is never checked, so the caller always sees success even when
		// nothing was written.
		process01(checkedInfo,confirmInfo,area);
		return true;
	}

	//*************************************************************************
	/**
	 * 見取独自オブジェクトのメイン処理
	 * @param checkedInfo    チェック済みの結果
	 * @param confirmInfo    確認対象の結果
	 * @param area           測定範囲データ
	 */
	//*************************************************************************
	private void process01(final CheckInfo checkedInfo, 
						   final CheckInfo confirmInfo,
						   final Rect3d area)
	{
		if(!hasLicense)	{
			landReport.report(Reportable.WARNING,
					menuName+" - ライセンスが設定されていません");
		}

		// The checkedInfo, confirmInfo and area arguments go no further than here; the data to
		// write is fetched from the mediator later.
		process02(area);
	}

	//*************************************************************************
	/**
	 * 見取独自オブジェクトのメイン処理
	 * @param area           対象範囲情報
	 */
	//*************************************************************************
	private void process02(final Rect3d area)
	{
		// Remaining checked-list flags must be cleared before writing, and this call comes before
		// process03 reads any data.
		super.setRestCheckedListToFalse();		// ここで残りをすべてfalseにする

		process03();
	}

	//*************************************************************************
	/**
	 *  見取独自オブジェクトのメイン処理
	 */
	//*************************************************************************
	private void process03()
	{
		// A null selection is logged and nothing is written; this can happen if the chooser never
		// had a file selected.
		final File fileSaveDxf = jFileChooser.getSelectedFile();
		if(fileSaveDxf==null) {
			ErrorLog.println("CheckedWriteDxf1Action::process03 selected fileSaveDxf is null");
			return;
		}

		//フィルタ
		final boolean skipOK = checkedWriteDxf1Panel.isSkipOK();
		final Point3s[] checkedPoints = appMediator.getCheckedPoints(skipOK);
		final Polyline3d polyline3ds[] = appMediator.getCheckedPolylines(skipOK);
		final Point3s[] confirmPoints = appMediator.getConfirmPoints();
		final Polyline3d polyline3dsConfirm[] = appMediator.getConfirmPolylines();

		final LandFrame frame = appMediator.getLandFrame();
		// Without a license, writeToFile is asked for 2D contour output instead of full 3D.
		boolean saveMode2DContour = !hasLicense;

		if(fileSaveDxf.isDirectory()) {	// 出力先がディレクトリの場合

			final CheckInfo checkInfoChecked = appMediator.getCheckInfoChecked();
			final CheckInfo checkInfoConfirm = appMediator.getCheckInfoConfirm();
			// Split output needs at least one CheckInfo to group. If both are null, the method
			// warns and writes nothing, not even a single file.
			if(checkInfoChecked==null && checkInfoConfirm==null) {
				landReport.report(Reportable.WARNING,
				"チェックリスト保存(DXF) バッチ処理(複数メニュー指定)対応 リスト項目が見つからず、ファイル別に保存できません");
				return;
			}
			final DataSet[] dataSets = createDataSet(checkInfoChecked,checkInfoConfirm);
			if(dataSets==null || dataSets.length==0) {
				landReport.report(Reportable.WARNING,
				"チェックリスト保存(DXF) バッチ処理(複数メニュー指定)対応 リストの項目をファイル別に分割できませんで");
				return;
			}

			final boolean checkedPoint = checkedWriteDxf1Panel.isCheckedPoint();
			final boolean checkedPolyline = checkedWriteDxf1Panel.isCheckedPolyline();
			final boolean confirmPoint = checkedWriteDxf1Panel.isConfirmPoint();
			final boolean confirmPolyline = checkedWriteDxf1Panel.isConfirmPolyline();

			// Each group is converted back to arrays with the same skip filter as the single-file
			// path. A group is written only when at least one enabled category has a non-null
			// array, so groups with only disabled categories get no file. For example, a group
			// with only confirm points while confirm points are off produces no file.
			for(int ii=0;ii<dataSets.length;ii++) {
				final Point3s pointsChecked[] = CheckedList.getPoints(skipOK,
						dataSets[ii].checkInfoChecked);
				final Polyline3d polylinesChecked[] = CheckedList.getPolyline3d(skipOK,
						dataSets[ii].checkInfoChecked);
				final Point3s pointsConfirm[] = CheckedList.getPoints(skipOK,
						dataSets[ii].checkInfoConfirm);
				final Polyline3d polylinesConfirm[] = CheckedList.getPolyline3d(skipOK,
						dataSets[ii].checkInfoConfirm);

				if((checkedPoint && pointsChecked!=null)
				|| (checkedPolyline && polylinesChecked!=null)
				|| (confirmPoint && pointsConfirm!=null)
				|| (confirmPolyline && polylinesConfirm!=null)) {
					final boolean verbose = true;
					// The file is named after the group key, e.g. a group keyed "A01" becomes
					// A01.dxf in the chosen folder; unmatched items land in the "範囲外" group and
					// file.
					process04(pointsChecked,polylinesChecked,pointsConfirm,polylinesConfirm,
							new File(fileSaveDxf,dataSets[ii].bodyName+".dxf"),
							menuName,verbose,frame,saveMode2DContour);
				}
			}
			return;
		}
		final boolean verbose = true;
		// When a plain file is chosen, all data goes into that one file, whatever its groups.
		process04(checkedPoints,polyline3ds,confirmPoints,polyline3dsConfirm,fileSaveDxf,
				menuName,verbose,frame,saveMode2DContour);
	}

	//*************************************************************************
	/**
	 * DXF出力処理
	 * @param checkedPoints		保存対象点１
	 * @param polyline3ds		保存対象線１
	 * @param confirmPoints		保存対象点２
	 * @param polyline3dsConfirm	保存対象線２
	 * @param fileSaveDxf			保存ファイル名
	 * @param menuName				メニュー名
	 * @param verbose				報告を発生する
	 * @param parentComp				親コンポーネント
	 * @param saveMode2DContour		ライセンスが無いときは二次元保存とする
	 */
	//*************************************************************************
	private void process04(final Point3s[] checkedPoints,final Polyline3d[] polyline3ds,
			final Point3s[] confirmPoints,final Polyline3d[] polyline3dsConfirm,
			final File fileSaveDxf,final String menuName,final boolean verbose,
			final Component parentComp,final boolean saveMode2DContour)
	{
		final LandReport landReport = appMediator.getLandReport();
		// A null result means no enabled shape exists, which is reported as a warning only when
		// verbose is set.
		final DXFData writeData = process05(checkedPoints,polyline3ds,confirmPoints,polyline3dsConfirm);
		if(writeData==null)	{
			if(verbose)	 {
				landReport.report(Reportable.WARNING,
				"チェックリスト保存(DXF) バッチ処理(複数メニュー指定)対応 "+fileSaveDxf.getAbsolutePath()
				+" に保存するデータがありません");
			}
			return;
		}

		Monitor monitor = null;
		try {
			// A progress monitor is shown only when a parent component is given; it is titled with
			// the file name.
			if(parentComp!=null) {
				final String typeName = fileSaveDxf.getName();
				monitor = new Monitor(writeData,typeName);
				monitor.spawn(parentComp);
			}

			final String pathName = fileSaveDxf.getAbsolutePath();
			// appendExtension with true makes sure the path ends in .dxf, so a chosen name without
			// an extension still gets one. A false return skips the saved-file report.
			final boolean res = writeData.writeToFile(StringUtil.appendExtension(pathName,"dxf",true),
					null,saveMode2DContour,landReport);
			if(!res) return;
			landReport.reportSave(fileSaveDxf);
		}
		catch(final IncorrectFormatException e) {
			e.printStackTrace();
		}
		catch(final ParsingErrorException e) {
			e.printStackTrace();
		}
		catch(final java.lang.OutOfMemoryError err){
			System.gc();
			landReport.report(Reportable.WARNING,
				"チェックリスト保存(DXF) バッチ処理(複数メニュー指定)対応 メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
		}
		finally{
			monitor=null;
		}
	}

	//*************************************************************************
	/**
	 * DXF構造データ作成処理
	 * @param checkedPoints		保存対象点１
	 * @param polyline3ds		保存対象線１
	 * @param confirmPoints		保存対象点２
	 * @param polyline3dsConfirm	保存対象線２
	 * @return 保存する形状が無いときはnull
	 */
	//*************************************************************************
	private DXFData process05(final Point3s[] checkedPoints,final Polyline3d[] polyline3ds,
			final Point3s[] confirmPoints,final Polyline3d[] polyline3dsConfirm)
	{
		// A null panel means no chooser was built, so there are no drawing options and nothing is
		// produced.
		if(checkedWriteDxf1Panel==null)	{
			ErrorLog.println("CheckedWriteAction::process05 null checkedWriteDxf1Panel");
	 		return null;
		}

		//形状の強調表示を行う
		final boolean isPoint = checkedWriteDxf1Panel.isPoint();
		final boolean isCircle = checkedWriteDxf1Panel.isCircle();
		final boolean isRectangle = checkedWriteDxf1Panel.isRectangle();
		final boolean isText = checkedWriteDxf1Panel.isText();
		final double radius = checkedWriteDxf1Panel.getRadius();
		final double rectSize = checkedWriteDxf1Panel.getRectSize();
		final double textHeight = checkedWriteDxf1Panel.getTextHeight();

		final boolean checkedPoint = checkedWriteDxf1Panel.isCheckedPoint();
		final boolean checkedPolyline = checkedWriteDxf1Panel.isCheckedPolyline();
		final boolean confirmPoint = checkedWriteDxf1Panel.isConfirmPoint();
		final boolean confirmPolyline = checkedWriteDxf1Panel.isConfirmPolyline();

		// The first pass only expands the bounding area and counts non-null shapes in the enabled
		// categories; the DXFData built below needs that area. Null entries are skipped in both
		// passes.
		final Rect3d area = new Rect3d();
		int count=0;
		if(checkedPoint && checkedPoints!=null)	{
			for(int ii=0;ii<checkedPoints.length;ii++) {
				if(checkedPoints[ii]==null) continue;
				area.expand(checkedPoints[ii],false);
				count++;
			}
		}
		if(checkedPolyline && polyline3ds!=null)	{
			for(int ii=0;ii<polyline3ds.length;ii++) {
				if(polyline3ds[ii]==null) continue;
				area.expand(polyline3ds[ii],false);
				count++;
			}
		}
		if(confirmPoint && confirmPoints!=null)	{
			for(int ii=0;ii<confirmPoints.length;ii++) {
				if(confirmPoints[ii]==null) continue;
				area.expand(confirmPoints[ii],false);
				count++;
			}
		}
		if(confirmPolyline && polyline3dsConfirm!=null)	{
			for(int ii=0;ii<polyline3dsConfirm.length;ii++) {
				if(polyline3dsConfirm[ii]==null) continue;
				area.expand(polyline3dsConfirm[ii],false);
				count++;
			}
		}

		//----------------
		if(count==0) {
			return null;
		}

		//----------------
		final DXFData idra = new DXFData(area,null,null);

		if(checkedPoint && checkedPoints!=null)	{
			for(int ii=0;ii<checkedPoints.length;ii++) {
				if(checkedPoints[ii]==null) continue;

				// Checked shapes use layer "0" and confirm shapes use layer "1", with 256 as the
				// colour value. Each of point, circle, rectangle and text is added only if its
				// panel option is on.
				if(isPoint) idra.addPoint(checkedPoints[ii].x,checkedPoints[ii].y,checkedPoints[ii].z,"0",256,null);
				if(isCircle) idra.addCircle(checkedPoints[ii].x,checkedPoints[ii].y,checkedPoints[ii].z,
						radius,"0",256,null);

				if(isRectangle) {
					// Builds a closed square centred on the point with five vertices, the last
					// repeating the first. With rectSize 2 at (10,20), the corners are (9,19),
					// (11,19), (11,21), (9,21) and back to (9,19), all at the point's z.
					final Polyline3d polyline3d = new Polyline3d(5);

					polyline3d.add(checkedPoints[ii].x-rectSize/2.,checkedPoints[ii].y-rectSize/2.,checkedPoints[ii].z);
					polyline3d.add(checkedPoints[ii].x+rectSize/2.,checkedPoints[ii].y-rectSize/2.,checkedPoints[ii].z);
					polyline3d.add(checkedPoints[ii].x+rectSize/2.,checkedPoints[ii].y+rectSize/2.,checkedPoints[ii].z);
					polyline3d.add(checkedPoints[ii].x-rectSize/2.,checkedPoints[ii].y+rectSize/2.,checkedPoints[ii].z);
					polyline3d.add(checkedPoints[ii].x-rectSize/2.,checkedPoints[ii].y-rectSize/2.,checkedPoints[ii].z);
					idra.addPolyline(polyline3d,"0",256);
				}

				if(isText) {
					// The label is the point's source cast to String; an empty or null source adds
					// no text. The number is the array index plus one, counting null slots, so the
					// third element gets "[3] " followed by its source.
					final String annotaion = (String)checkedPoints[ii].getSource();
					if(annotaion==null || annotaion.length()<=0) continue;
					idra.addText("["+(ii+1)+"] "+annotaion,"STANDARD",
						checkedPoints[ii].x,checkedPoints[ii].y,checkedPoints[ii].z,
						textHeight,textHeight,0.0,false,"0",256);
				}
			}
		}

		if(checkedPolyline && polyline3ds!=null)	{
			for(int ii=0;ii<polyline3ds.length;ii++) {
				if(polyline3ds[ii]==null) continue;

				idra.addPolyline(polyline3ds[ii],"0");
			}
		}

		//----------------
		if(confirmPoint && confirmPoints!=null)	{
			for(int ii=0;ii<confirmPoints.length;ii++) {
				if(confirmPoints[ii]==null) continue;

				// Confirm points get point, circle and text marks but no rectangle, and their text
				// carries no index prefix.
				if(isPoint) idra.addPoint(confirmPoints[ii].x,confirmPoints[ii].y,confirmPoints[ii].z,"1",256,null);
				if(isCircle) idra.addCircle(confirmPoints[ii].x,confirmPoints[ii].y,confirmPoints[ii].z,
						radius,"1",256,null);

				if(isText) {
					final String annotaion = (String)confirmPoints[ii].getSource();
					if(annotaion==null || annotaion.length()<=0) continue;
					idra.addText(annotaion,"STANDARD",
							confirmPoints[ii].x,confirmPoints[ii].y,confirmPoints[ii].z,
							textHeight,textHeight,0.0,false,"0",256);
				}
			}
		}

		if(confirmPolyline && polyline3dsConfirm!=null)	{
			for(int ii=0;ii<polyline3dsConfirm.length;ii++) {
				if(polyline3dsConfirm[ii]==null) continue;
				idra.addPolyline(polyline3dsConfirm[ii],"1");
			}
		}

		return idra;
	}

	//*************************************************************************
	/**
	 * 保存ファイル保存用のデータ配列作成
	 * @param checkInfoChecked		保存対象点１
	 * @param checkInfoConfirm		保存対象点２
	 */
	//*************************************************************************
	private DataSet[] createDataSet(final CheckInfo checkInfoChecked,
								final CheckInfo checkInfoConfirm)
	{
		// Keys are group body names and values are DataSets. Checked and confirm items with the
		// same key share one DataSet, so each group's file holds both kinds.
		final HashMap map = new HashMap();

		// チェック済み
		if(checkInfoChecked!=null) {
			// Checked items are grouped here. Confirm items are grouped in the block below.
			final CheckSet[] checkSets = checkInfoChecked.getCheckSet();
			if(checkSets!=null) {
				for(int ii=0;ii<checkSets.length;ii++) {
					getDataSet(map,checkSets[ii]).addChecked(checkSets[ii]);
				}
			}
		}

		// 確認対象
		if(checkInfoConfirm!=null) {
			final CheckSet[] checkSets = checkInfoConfirm.getCheckSet();
			if(checkSets!=null) {
				for(int ii=0;ii<checkSets.length;ii++) {
					getDataSet(map,checkSets[ii]).addConfirm(checkSets[ii]);
				}
			}
		}

		// Null here means nothing to group; process03 reports this case and writes no files.
		if(map.isEmpty()) return null;
		// HashMap gives no order, so the order of the groups, and of the files written from them,
		// is unspecified.
		final Object[] obj = map.values().toArray();

		final DataSet[] dataSets = new DataSet[obj.length];
		System.arraycopy(obj,0,dataSets,0,obj.length);
		return dataSets;
	}

	/**
	 * 項目のファイル本体名（なければ"範囲外"）の組を返す。まだなければ空の組を作って登録する。
	 */
	private DataSet getDataSet(final HashMap map,final CheckSet checkSet)
	{
		// The key comes from the item's source and 3D point through the mediator; a null key puts
		// the item in the shared "範囲外" group.
		String keyStr = appMediator.getFileBodyName(checkSet.getSource(),checkSet.getPoint3d());
		if(keyStr==null) {
			keyStr = "範囲外";
		}

		// Lookup and insert make sure each key has exactly one DataSet, however many CheckSets
		// share that key.
		DataSet dataSet = (DataSet)map.get(keyStr);
		if(dataSet==null) {
			dataSet = new DataSet(keyStr);
			map.put(keyStr,dataSet);
		}
		return dataSet;
	}

	//*************************************************************************
	/**
	 * 内部クラス-データセット
	 */
	//*************************************************************************
	private class DataSet
	{
		/**
		 * bodyName is the group key and becomes the output file name without its .dxf extension.
		 */
		String bodyName;
		final CheckInfo checkInfoChecked;
		final CheckInfo checkInfoConfirm;

		DataSet(final String bodyName)	{
			// Both lists are always created, so a DataSet never holds a null CheckInfo.
			checkInfoChecked = new CheckInfo(1000);
			checkInfoConfirm = new CheckInfo(1000);

			this.bodyName = bodyName;
		}
		void addChecked(final CheckSet cs)	{
			this.checkInfoChecked.addInfo(cs);
		}
		void addConfirm(final CheckSet cs)	{
			this.checkInfoConfirm.addInfo(cs);
		}
	}
}
