/*
 * Marks each polygon of a target shapefile with whether, and how many, polylines of a reference
 * shapefile overlap it, then saves the result as a new shapefile. processDialog must run first,
 * since the process methods read every path and field name from the dialog it builds and keeps.
 * process00 passes through to process02, which reads and checks the reference polyline file once,
 * builds a rectangle search over it, and then calls process03 either for one target file or for
 * each shapefile in a folder. process03 reads a target, process04 adds the chosen numeric fields,
 * and process05 walks its live records, calling process06 for each polygon before the edited
 * target is written with its projection file copied. The inherited measureCanceled flag stops the
 * loops between records and between files.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPAddField11Action extends WelraTroAction
{
	private static final long					serialVersionUID		= 1L;
	private static final String		MENU_NAME					=
			"シェープにフィールドを追加(ポリゴンとポリラインの重なり)";

	private static final int					DECIMAL_PLACE_0			=	0;
	private static final int					RECORD_VALUE_0			=	0;
	private static final int					RECORD_VALUE_1			=	1;

	/**
	 * Built on the first processDialog call and reused afterward; process02 through process06 all
	 * read it, so they assume processDialog has already run.
	 */
	private SHPAddField11Dialog							shpAddField11Dialog				=	null;

	/**
	*	コンストラクタ
	*/
	public SHPAddField11Action(boolean hasLicense_,		// ラインセンスがあるかないか。
								AppMediator mediator_
								)
	{
		super(	MENU_NAME,
				hasLicense_,
				mediator_);
	}

	/*
	*	ダイアログを表示し、OK が押されたときに true を返す。
	*/
	public boolean processDialog()
	{
		// Either check can turn hasLicense on for this run and later ones; nothing in this class
		// turns it back off.
		if(OptOpt.option_fukken_co_jp_20190201() == true) hasLicense = true;

		if(AppOpt.isLicenseOK() == true)	hasLicense = true;

		// Without a license the run still goes on; the missing license later makes process03 ask
		// the writer for header-only output.
		if(hasLicense == false)	appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");

		final LandFrame		landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centers the dialog; later calls only reset its contents
		// with initialize, so its size and position are kept.
		if(shpAddField11Dialog == null)
		{
			shpAddField11Dialog =	new SHPAddField11Dialog(
						MENU_NAME,
						appMediator);
			shpAddField11Dialog.initialize();
			shpAddField11Dialog.pack();
			shpAddField11Dialog.setLocationToCenter(landFrame);
		}
		else	shpAddField11Dialog.initialize();

		shpAddField11Dialog.setVisible(true);
		// False when the dialog was closed without OK, so no processing is started.
		if(shpAddField11Dialog.isOK()	==	false)	return false;

		return true;
	}

	/*
	*	処理の入口。
	*/
	public boolean	process00(CheckInfo checkInfo_,
								CheckInfo checkInfoExtra_,
								Rect3d allRect_)
	{
		// Always reports true; problems found inside are only written to the report table.
		process01(checkInfo_,
						checkInfoExtra_,
						allRect_);

		return true;
	}

	private void	process01(CheckInfo checkInfo_,
							CheckInfo checkInfoExtra_,
							Rect3d allRect_)
	{
		process02(checkInfo_,
					checkInfoExtra_,
					allRect_);
	}

	private void	process02(CheckInfo checkInfo_,
							CheckInfo checkInfoExtra_,
							Rect3d allRect_)
	{
		/////////////////////////////////////////////////////////////////////////////
		// 参照する S/A ポリライン
		final String			openShpTaru			=	shpAddField11Dialog.getOpenShpRef();

		final File			shpFileTaru			=	new File(openShpTaru);
		if(shpFileTaru.exists()	==	false)
		{
			landReport.report(Reportable.WARNING, "ファイル["
											+ openShpTaru
											+ "]がありません");
			return;
		}

		// 報告ダイアログ 計測行の変更
		measureString0				=	"リード " + shpFileTaru.getAbsolutePath();

		final SHPData				shapefileTaru		=
					SHPReadAction.readShpFile(	shpFileTaru,
												appMediator);

		if(shapefileTaru	==	null)	return;

		// The reference must be a polyline shapefile, otherwise the run stops before any target is
		// read or written.
		if(shapefileTaru.isPolyline() == false)
		{
			landReport.report(Reportable.WARNING,	shpFileTaru.getAbsolutePath()
											+ "はポリラインのシェープファイルではありません");
			return;
		}

		landReport.report(Reportable.REPORT,	shpFileTaru.getName()
										+ " レコード数="
										+ Fmt.insertComma(shapefileTaru.getRecordSize()));

		/////////////////////////////////////////////////////////////////////////
		final boolean		isFieldNameSaveZeroOne
								= shpAddField11Dialog.isFieldNameSaveZeroOne();
		String				saveFieldNameZeroOne	=	null;
		if(isFieldNameSaveZeroOne	== true)
		{
			saveFieldNameZeroOne	=
					shpAddField11Dialog.getFieldNameSaveZeroOne();
			landReport.report(Reportable.REPORT,	"追加のフィールド名 = 「"
											+ saveFieldNameZeroOne
											+ "」");
		}

		final boolean		isFieldNameSaveCount
								= shpAddField11Dialog.isFieldNameSaveCount();
		String				saveFieldNameCount	=	null;
		if(isFieldNameSaveCount	== true)
		{
			saveFieldNameCount	=
					shpAddField11Dialog.getFieldNameSaveCount();
			landReport.report(Reportable.REPORT,	"追加のフィールド名 = 「"
											+ saveFieldNameCount
											+ "」");
		}

		/////////////////////////////////////////////////////////////////////////
		// 報告表の再表示
		appMediator.showReportLastRow();

		/////////////////////////////////////////////////////////////////////////
		// 十進経緯度の互換データならtrue
		final Rect2d			rect2d			=	shapefileTaru.getFileRect();
		// The guess comes from the file's bounding rectangle; it decides whether reference
		// coordinates are scaled in process06 and is compared against each target's own guess.
		final boolean		isDoubleWide		=
			DecimalLatitudeAndLongitude.mayBeBl(rect2d.minX,
												rect2d.minY,
												rect2d.maxX,
												rect2d.maxY);


		landReport.report(Reportable.REPORT,
						shpFileTaru.getName()
									+ " 参照のシェープファイルのXY座標 "
									+ (	isDoubleWide
										? "十進経緯度"
										: "平面直角座標系" ));

		// Built once from the reference and shared by every target file, so in folder mode the
		// reference is read and indexed only once.
		final RectChecker	rectChecker		=
			SHPDataUtil.createRectChecker(shapefileTaru);

		if(rectChecker	==	null)
		{
			landReport.report(Reportable.WARNING,		shpFileTaru.getName()
												+ " ポイントの検索構造が作成できません");
			return;
		}


		/////////////////////////////////////////////////////////////////////////////
		// 調べる S/A ポリゴン
		if((shpAddField11Dialog.isFileOrFolderFile() == false))
		{
			final String			openShpSara			=	shpAddField11Dialog.getOpenShpTar();
			final File				folderSara			=	new File(openShpSara);
			if(folderSara.exists()	==	false)
			{
				landReport.report(Reportable.WARNING, "フォルダ["
												+ openShpSara
												+ "]がありません");
				return;
			}

			final File[]			fileArray			=
								SHPUtil.listupShpFiles(folderSara,		// フォルダ
														landReport);				// 報告表
			if(fileArray	==	null)	return;

			/////////////////////////////////////////////////////////////////////////
			// 保存するシェープファイルのフォルダ
			final String			openShpSave			=	shpAddField11Dialog.getSaveShpTar();
			if((openShpSave	==	null)
				|| (openShpSave.length()	==	0))
			{
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}

			final File			folderSave			=	new File(openShpSave);
			if(folderSave.exists()	==	false)
			{
				landReport.report(Reportable.WARNING,	"保存するシェープファイルのフォルダ "
												+ folderSave.getAbsolutePath()
												+ "　がありません");
				return;
			}

			/////////////////////////////////////////////////////////////////////////
			for(int ii	=	0;	ii	<	fileArray.length;	++ii)
			{
				// Cancellation is checked before each file starts, so files already written stay
				// on disk.
				if(measureCanceled	==	true)	break;
				// Each output keeps the body name of its input, so an input whose body name is A
				// is saved as A.shp in the save folder.
				final String			fileBodySara		=	StringUtil.getBodyName(fileArray[ii].getName());
				final File			fileSave			=
					new File(	folderSave,
								fileBodySara + ".shp");

				// Reset before every target file so each file starts from zero.
				consecutiveChecked		=	0;
				consecutiveConfirm		=	0;

				process03(	fileArray[ii],			// 調べる S/A ポリゴン
							shpFileTaru,			// 参照する S/A ポリライン
							shapefileTaru,			// 参照する S/A ポリライン
							isDoubleWide,			// 参照の十進経緯度の互換データならtrue
							rectChecker,			// 参照の検索構造
							fileSave,
							checkInfo_,
							allRect_);
			}		// end of for

			return;
		}

		/////////////////////////////////////////////////////////////////////////////
		// 調べる S/A ポリゴン
		final String			openShpTar	=	shpAddField11Dialog.getOpenShpTar();

		final File			shpFileTar	=	new File(openShpTar);
		if(shpFileTar.exists()	==	false)
		{
			landReport.report(Reportable.WARNING, "ファイル["
											+ openShpTar
											+ "]がありません");
			return;
		}

		/////////////////////////////////////////////////////////////////////////
		// 保存するシェープファイル
		final String			openShpSave			=	shpAddField11Dialog.getSaveShpTar();
		if((openShpSave	==	null)
			|| (openShpSave.length()	==	0))
		{
			landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
			return;
		}

		String				openShpSave2	=	openShpSave;
		// A name without the shp extension gets it appended, for example out becomes out.shp; a
		// name that already has it is kept as is.
		if(StringUtil.isSameExtension(openShpSave2, "shp")	==	false)	openShpSave2	+=	".shp";

		final File			fileSave		=	new File(openShpSave2);

		consecutiveChecked		=	0;
		consecutiveConfirm		=	0;

		process03(	shpFileTar,				// 調べる S/A ポリゴン
					shpFileTaru,		// 参照する S/A ポリライン
					shapefileTaru,			// 参照する S/A ポリライン
					isDoubleWide,			// 参照の十進経緯度の互換データならtrue
					rectChecker,			// 参照の検索構造
					fileSave,
					checkInfo_,
					allRect_);
	}

	private void	process03(	File			shpFileTar_,		// 調べる S/A ポリゴン
								File			shpFileTaru_,		// 参照する S/A ポリライン
								SHPData			shapefileTaru_,		// 参照する S/A ポリライン
								boolean			isDoubleWideTaru_,			// 参照のXY座標が十進経緯度ならtrue。平面直角座標系ならばfalse
								RectChecker		rectChecker_,		// 参照の検索構造
								File			fileSave_,			// 保存するシェープファイル
								CheckInfo		checkInfo_,
								Rect3d			allRect_)
	{
		// 報告ダイアログ 計測行の変更
		measureString0			=	"リード " + shpFileTar_.getAbsolutePath();

		final SHPData				shapefileTar				=
					SHPReadAction.readShpFile(	shpFileTar_,
												appMediator);

		if(shapefileTar	==	null)	return;

		if(shapefileTar.isPolygon() == false)
		{
			landReport.report(Reportable.WARNING,		shpFileTar_.getAbsolutePath()
												+ "はポリゴンのシェープファイルではありません");
			return;
		}

		landReport.report(Reportable.REPORT,		shpFileTar_.getName()
											+ " レコード数="
											+ Fmt.insertComma(shapefileTar.getRecordSize()));

		// Grows the caller's overall extent by every target read, even when later steps fail or
		// are cancelled.
		allRect_.expand(shapefileTar.getBoundingBox());

		/////////////////////////////////////////////////////////////////////////
		// 十進経緯度の互換データならtrue
		final Rect2d			rect2d			=	shapefileTar.getFileRect();

		final boolean		isDoubleWideTar		=
			DecimalLatitudeAndLongitude.mayBeBl(rect2d.minX,
												rect2d.minY,
												rect2d.maxX,
												rect2d.maxY);


		landReport.report(Reportable.REPORT,
						shpFileTar_.getName()
									+ " 対象のシェープファイルのXY座標 "
									+ (	isDoubleWideTar
										? "十進経緯度"
										: "平面直角座標系" ));

		// A mismatch is only reported as an attention row; processing continues, and process06
		// scales each side by its own guess.
		if(isDoubleWideTar != isDoubleWideTaru_)
		{
			landReport.report(Reportable.ATTENTION,		"対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}

		/////////////////////////////////////////////////////////////////////////
		// 報告表にインフォを表示
		appMediator.showReportLastRow();

		int				totalReference		=	0;

		/////////////////////////////////////////////////////////////////////////
		// 対象ポリゴンに重なる参照ポリラインの有無と数をフィールドに記録
		totalReference	=	process04(	shapefileTar,
										shapefileTaru_,			// 参照のシェープファイル
										rectChecker_,
										isDoubleWideTar,			// 対象が十進経緯度なら true
										isDoubleWideTaru_,
										checkInfo_);
		// On cancel nothing is written for this file, although the new fields were already
		// appended in memory.
		if(measureCanceled	==	true)	return;

		landReport.report(Reportable.REPORT,
							"値をセットしたレコード数 = "
							+ Fmt.insertComma(totalReference));



		// Writing happens only when at least one shape is alive, and the projection file is copied
		// from the target only after the write succeeds.
		if(shapefileTar.hasAliveShape()	==	true)
		{
			final int		shapeCountSave			=
				shapefileTar.getRecordCountAlive();

			// The license state chooses between full output and header-only output.
			final boolean		onlyHeaderOutput		=	!hasLicense;

			if(SHPWriteUtil.writeShpFile(	shapefileTar,
											fileSave_,
											landReport,
											"レコード数=" + Fmt.insertComma(shapeCountSave),
											onlyHeaderOutput) ==	true)
			{
				PRJWriter.copyPrjFile(shpFileTar_,	fileSave_,	landReport);
			}
		}

	}

	private int		process04(	SHPData			shapefileTar_,		// 対象シェープファイル
								SHPData			shapefileTaru_,		// 参照のシェープファイル
								RectChecker		rectChecker_,
								boolean			isDoubleWideTar_,			// 対象が十進経緯度なら true
								boolean			isDoubleWideTaru_,
								CheckInfo		checkInfo_)
	{
		/////////////////////////////////////////////////////////////////////////
		String				zeroOneName			=	null;		// フィールド名
		// The flag field is numeric, one character wide with zero decimals, holding 0 or 1.
		if(shpAddField11Dialog.isFieldNameSaveZeroOne() == true)
		{
			zeroOneName	=	shpAddField11Dialog.getFieldNameSaveZeroOne();
			shapefileTar_.appendAttribute(	zeroOneName,
								'N',	// タイプ 'N'
								1,		// 長さ
								DECIMAL_PLACE_0,		// 小数点以下の桁 0
								null);
		}

		String				countName			=	null;		// フィールド名
		if(shpAddField11Dialog.isFieldNameSaveCount() == true)
		{
			countName	=	shpAddField11Dialog.getFieldNameSaveCount();
			// The count field is nine characters wide, so counts up to 999,999,999 fit.
			shapefileTar_.appendAttribute(	countName,
								'N',	// タイプ 'N'
								9,		// 長さ
								DECIMAL_PLACE_0,		// 小数点以下の桁 0
								null);

		}

		// Fields are appended before the record loop so process06 can set them on every record; a
		// null name means that field was not chosen and is skipped.
		return process05(	shapefileTar_,			// 対象シェープファイル
							rectChecker_,		// 参照の検索構造
							isDoubleWideTar_,			// 対象が十進経緯度なら true
							isDoubleWideTaru_,
							zeroOneName,
							countName,
							checkInfo_);
	}

	private int		process05(	SHPData			shapefileTar_,		// 対象シェープファイル
	 							RectChecker		rectChecker_,		// 参照の検索構造
								boolean			isDoubleWideTar_,			// 対象が十進経緯度なら true
								boolean			isDoubleWideTaru_,
								String			zeroOneName_,
								String			countName_,
								CheckInfo		checkInfo_)
	{
		final SHPRecord[]		recordTarArray		=	shapefileTar_.getRecordArrayAlive();
		// A null array means no live records, so zero is reported as the number of set records.
		if(recordTarArray	==	null)	return 0;

		int				totalReference		=	0;

		/////////////////////////////////////////////////////////////////////////
		// 対象ポリゴンの各レコードについて参照ポリラインとの重なりを調べる
		measureCountAll	=	recordTarArray.length;
		for(int ii	=	0;	ii	<	recordTarArray.length;	++ii)
		{
			// The progress count is zero based while the text shows ii + 1, so the first record
			// reads 1 / 250 when there are 250 records.
			measureCountCurrent	=	ii;
			// 経過表示文字列の更新
			measureString0	=	"重なりを調べる レコード "
								+ Fmt.insertComma(ii + 1)
								+ " / "
								+ Fmt.insertComma(recordTarArray.length);

			// Records without live elements are skipped and are not counted.
			if(recordTarArray[ii].hasAliveElem() ==	false)	continue;

			// Counts target polygons that have at least one overlapping reference record, not the
			// total number of overlaps.
			if(process06(recordTarArray[ii],
								rectChecker_,		// 参照の検索構造
								isDoubleWideTar_,	// 対象が十進経緯度なら true
								isDoubleWideTaru_,
								zeroOneName_,
								countName_,
								checkInfo_) ==	true)	++totalReference;

			if(measureCanceled	==	true)	break;

		}		// end of for

		return totalReference;
	}

	/**
	 * Tests one target polygon against the reference polylines whose boxes meet its box, sets its
	 * fields and returns true when any reference overlaps; both fields are first set to 0, so a
	 * polygon with no hit keeps 0 in each.
	 */
	private boolean	process06(	SHPRecord		recordTar_,	// 対象ポリゴンレコード
								RectChecker		rectChecker_,		// 参照の検索構造
								boolean			isDoubleWideTar_,		// 対象が十進経緯度なら true
								boolean			isDoubleWideTaru_,
								String			zeroOneName_,
								String			countName_,
								CheckInfo		checkInfo_)
	{
		// 初期化
		if(zeroOneName_	!=	null)	recordTar_.setAttributeInt(zeroOneName_,
																	RECORD_VALUE_0);
		if(countName_	!=	null)	recordTar_.setAttributeInt(countName_,
																	RECORD_VALUE_0);

		/////////////////////////////////////////////////////////////////////////////
		// ポリゴンレコードの矩形
		final Rect2d			rectTar			=	(Rect2d)recordTar_.getBoundingBox().clone();

		// 対象ポリゴン範囲の矩形がぶつかる参照ポリライン レコードを矩形内検索リストに登録
		final ArrayList<Rect2s>		arrayRectRefDst	=	new ArrayList<Rect2s>(10);

		// The box search runs on unscaled coordinates, before any scaling below; it only narrows
		// the candidates, and the exact test follows.
		final int				rectRefDstSize	=
					rectChecker_.getRectByRectangle(rectTar,
														arrayRectRefDst);
		// 対象ポリゴンとぶつかるポリラインはなかった
		if(rectRefDstSize	==	0)	return false;

		/////////////////////////////////////////////////////////////////////////
		// 対象ポリゴンの形状要素を作成
		PolygonOutside[]		polygonOutsideTarAlive	=
						recordTar_.createPolygonOutside();

		// When no outline can be built, the error is logged and the record keeps its zero values
		// and is not counted.
		if(polygonOutsideTarAlive	==	null)
		{
			ErrorLog.println("SHPAddField11Action::process06 polygonOutsideTar is null");
			return false;
		}

		// 十進経緯度なら座標を拡大する
		if(isDoubleWideTar_	==	true)	PolygonOutsideUtil.scaleXY(polygonOutsideTarAlive, 100000.0);

	 	// Counts each reference record at most once, however many of its parts touch; the target
	 	// was multiplied by 100000 just above when it looks like decimal degrees, so 135.5 becomes
	 	// 13550000.0, in step with the reference scaling.
	 	int				totalReference		=	0;			// 重なりの参照数

		/////////////////////////////////////////////////////////////////////////
		// ぶつかる参照ポリライン レコード
		for(int jj	=	0;	jj	<	rectRefDstSize;	++jj)
		{
			// The source of each found rectangle is the reference record it was built from.
			final SHPRecord			recordRef	=
				(SHPRecord)arrayRectRefDst.get(jj).getSource();

			// 計算済のポリライン形状配列
			Polyline3d[]		polyline3dArray	=	(Polyline3d[])recordRef.getTemporary();
			// The first time a reference record is hit, its polylines are built, scaled when the
			// reference looks like decimal degrees, and stored on the record with setTemporary;
			// later polygons, and later files in folder mode, reuse the stored, already scaled
			// array, so each record is scaled only once.
			if(polyline3dArray	==	null)
			{
				polyline3dArray	=	recordRef.createPolyline3dAlive();
				// 十進経緯度なら座標を拡大する
				if(isDoubleWideTaru_	==	true)	Polyline3dUtil.scaleXY(polyline3dArray, 100000.0);

				recordRef.setTemporary(polyline3dArray);
			}

			/////////////////////////////////////////////////////////////////////////
			// 重なりがあれば true
			boolean				saveRecordTar	=	false;

			/////////////////////////////////////////////////////////////////////////
			// 対象となるポリライン部分の配列のindex
			int				segIndexS		=	0;
			while(segIndexS	<	polyline3dArray.length)
			{
				// Each part of the reference polyline is tested in turn.
				final Polyline3d		polyline3d	=	polyline3dArray[segIndexS];
				final int				pointSize	=	polyline3d.size();
				final double[]			xa			=	polyline3d.getX();
				final double[]			ya			=	polyline3d.getY();

				// 線分がポリゴン枠と交差する
				if(PolygonOutsideUtil.isIntersect(polygonOutsideTarAlive,
												pointSize,
												xa,
												ya) ==	true)
				{
					// Crossing the outline is enough; the break leaves the part loop for this
					// reference record.
					saveRecordTar	=	true;
					break;
				}

				int			pointIndexS		=	0;
				while(pointIndexS	<	pointSize)
				{
					// A polyline lying wholly inside the polygon never crosses its outline, so
					// each vertex is also tested for lying inside.
					if(PolygonOutsideUtil.isInsideAngle(polygonOutsideTarAlive,
														xa[pointIndexS],
														ya[pointIndexS],
														true) ==	true)
					{
						saveRecordTar	=	true;
						break;
					}

					if(saveRecordTar	==	true)	break;

					++pointIndexS;
				}
				++segIndexS;
			}

			/////////////////////////////////////////////////////////////////////////
			// 参照レコードが重なった
			if(saveRecordTar	==	true)	++totalReference;

		}		// end of for

		// Returning here leaves both fields at the 0 set at the start when no reference
		// overlapped.
		if(totalReference	==	0)	return false;

		/////////////////////////////////////////////////////////////////////////
		// 対象ポリゴン [重なりのレコードが、ポリラインとぶつかっている ]
		if(zeroOneName_	!=	null)
		{
			// 重なりがなかった
			if(totalReference	==	0)
				recordTar_.setAttributeInt(zeroOneName_,
													RECORD_VALUE_0);
			else	recordTar_.setAttributeInt(zeroOneName_,
													RECORD_VALUE_1);
		}

		/////////////////////////////////////////////////////////////////////////
		// 対象ポリゴン [重なりのレコード数]
		if(countName_	!=	null)
			recordTar_.setAttributeInt(countName_,
												totalReference);

		// For example, when three reference records meet the box search and two of them cross or
		// lie inside the polygon, the flag becomes 1, the count 2, and true is returned.
		return true;
	}
}
