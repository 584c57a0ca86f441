/*
 * Merges every shapefile found in one folder into a single output shapefile. processDialog checks
 * the license and shows the options dialog, and then process00 runs the chain process01 to
 * process05 in a fixed order. The first readable file becomes the accumulator: each later file of
 * the same shape type is copied into it, and each file optionally gets a text attribute holding
 * its own name. The shared total box grows with each file's bounds and is then shown in the tree.
 * After a successful write, a .prj file is copied beside the output and a .cpg file is written
 * there.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Keeps the dialog between runs, so process02 to process05 read the options chosen in the last
 * processDialog call.
 */
public class SHPPluralToSingle0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////////////////////////////
	// 定数
	////////////////////////////////////////////////////////////////

	private static final String MENU_NAME = "複数のシェープファイルをひとつへ";

	////////////////////////////////////////////////////////////////
	// インスタンス変数
	////////////////////////////////////////////////////////////////
	
	//------------------------------------------------------
	private SHPPluralToSingle0Dialog shpPluralToSingle0Dialog;

	////////////////////////////////////////////////////////////////
	// コンストラクタ
	////////////////////////////////////////////////////////////////
	
	public SHPPluralToSingle0Action(boolean executeInThread_,
								  AppMediator appMediator_)
	{
		super(MENU_NAME,
			  executeInThread_,
			  appMediator_ );
	}

	////////////////////////////////////////////////////////////////
	// オーバーライドするインスタンスメソッド
	////////////////////////////////////////////////////////////////

	@Override
	public boolean processDialog()
	{
		// Returns true only when the user confirms the dialog, which lets the action go on to
		// process00.
		LandFrame landFrame = appMediator.getLandFrame();

		if (AppOpt.isLicenseOK())
			hasLicense = true;

		// Without a license, the user must accept that some data will not be saved; declining
		// stops the action before the dialog opens.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません"))
				return false;
		}

		// The dialog is built, packed and centred only once; later runs call initialize again so
		// the previous values reappear.
		if (shpPluralToSingle0Dialog == null) {
			shpPluralToSingle0Dialog
				= new SHPPluralToSingle0Dialog(
								MENU_NAME,
								appMediator);
			shpPluralToSingle0Dialog.initialize();
			shpPluralToSingle0Dialog.pack();
			shpPluralToSingle0Dialog.setLocationToCenter(landFrame);
		}
		else {
			// 前回値を出す
			shpPluralToSingle0Dialog.initialize();
		}
		shpPluralToSingle0Dialog.setVisible(true);
		if (!shpPluralToSingle0Dialog.isOK())
			return false;

		return true;
	}


	/**
	 * Always returns true, even when a later step stops early with a warning.
	 */
	@Override
	public boolean process00(
					CheckInfo checkInfo,
					CheckInfo fatalInfo,
					Rect3d totalBBox_)
	{
		process01(checkInfo,
				  fatalInfo,
				  totalBBox_);

		return true;
	}

	private void process01(
					CheckInfo checkInfo,
					CheckInfo fatalInfo,
					Rect3d totalBBox_)
	{
		process02(checkInfo,
				  fatalInfo,
				  totalBBox_);
	}

	/**
	 * Checks the added-field option and logs the encoding flags before any file is read.
	 */
	private void process02(
					CheckInfo checkInfo,
					CheckInfo fatalInfo,
					Rect3d totalBBox_)
	{
		///////////////////////////////////////////
		// ファイル名を含む
		boolean addFileName
			= shpPluralToSingle0Dialog.isAddFileName();
		landReport.report(
				Reportable.REPORT,
				"ファイル名のフィールドを追加 = " + addFileName);
		if (addFileName)
		{
			String addFldName
				= shpPluralToSingle0Dialog.getAddFileName();
			if (addFldName == null ||
				addFldName.length() <= 0)
			{
				landReport.report(
					Reportable.WARNING,
					"ファイル名のフィールドを追加"
					+ " : フィールド名が指定されていません");
				// An empty field name aborts the whole action here, so process03 never runs.
				return;
			}
			// getBytes uses the platform charset; a 4-character ASCII name passes, while an
			// 11-byte name only draws a warning and processing still continues.
			if (addFldName.getBytes().length <= 10) {
				landReport.report(
					Reportable.REPORT,
					"ファイル名のフィールドを追加 = " + addFldName);
			}
			else
			{
				landReport.report(
					Reportable.WARNING,
					"ファイル名のフィールドを追加"
					+ " : フィルド名を10バイト以下にして下さい "
					+ addFldName);
			}
		}

		///////////////////////////////////////////
		boolean characterCode_Shift_JIS
			= shpPluralToSingle0Dialog.isCharacterCode_Shift_JIS();
		// Both flags are only logged here; process04 chooses the encoding.
		boolean characterCode_UTF_8
			= shpPluralToSingle0Dialog.isCharacterCode_UTF_8();
		landReport.report(
			Reportable.REPORT,
			"エンコーディング Shift_JIS = " + characterCode_Shift_JIS);
		landReport.report(
			Reportable.REPORT,
			"エンコーディング UTF8 = " + characterCode_UTF_8);

		appMediator.showReportLastRow();

		process03(checkInfo,
				  fatalInfo,
				  totalBBox_);
	}

	private void process03(
					CheckInfo checkInfo,
					CheckInfo fatalInfo,
					Rect3d totalBBox_)
	{
		// Both Z limits are set to -999.0 before process04 expands the box with each file's
		// bounds.
		totalBBox_.minZ = -999.0;
		totalBBox_.maxZ = -999.0;

		process04(checkInfo,
				  fatalInfo,
				  totalBBox_);

		//---------------------------------------------
		// ツリーへ表示する
		//---------------------------------------------
		if (measureCanceled) {
			landReport.report(
					Reportable.REPORT,
					"処理が途中でキャンセルされました");
		}
		else {
			// The merged box is added to the tree only when the mediator has no total data box
			// yet, and the scene centre then becomes the reference coordinate.
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene
					= appMediator.getTrunkScene();
				if (trunkScene != null) {
					// BBOXをツリーへ表示
					trunkScene.addMapRectangle(
							totalBBox_, false);
					Point3d center
							= trunkScene.getCenter();
					if (center != null) {
						appMediator.updateRefCoord(
									center, 0, 0);
					}
				}
			}

		}

		//---------------------------------------------
		// 中心が無ければ全データ範囲から求めて基準座標を更新
		//---------------------------------------------
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Runs even after a cancel, so the reference coordinate is still updated from the scene
		// centre or from the total data box.
		if (trunkScene != null)
		{
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if (totalDataBox != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					center = trunkScene.getCenter();
				}
			}
			if (center != null) {
				appMediator.updateRefCoord(
						center, 0, 0);
			}
		}
	}

	private void process04(
					CheckInfo checkInfo,
					CheckInfo fatalInfo,
					Rect3d totalBBox_)
	{
		String openShpPath
					= shpPluralToSingle0Dialog.getOpenShp();
		File folder = new File(openShpPath);
		File openShpFiles[] = SHPUtil.listupShpFiles(
			folder, landReport);
		if (openShpFiles == null ||
			openShpFiles.length == 0)
		{
			landReport.report(
					Reportable.WARNING,
					"フォルダ["
					+ openShpPath
					+ "]に.shpファイルがありません");
			return;
		}
		// A single file leaves nothing to merge, so the action stops without writing.
		if (openShpFiles.length == 1) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ["
					+ openShpPath
					+ "]にはひとつのシェープファイルしかありません");
			return;
		}

		///////////////////////////////////////////
		// 保存するシェープファイル名をチェック
		String saveShpFileName = shpPluralToSingle0Dialog.getSaveShp();
		// A name with another extension gets ".shp" appended, so "out" becomes "out.shp".
		if (!StringUtil.isSameExtension(saveShpFileName, "shp"))
			saveShpFileName += ".shp";
		File saveShpFile = new File(saveShpFileName);

		///////////////////////////////////////////
		// 入力シェープファイルとしてオープンして
		// ファイルが読み込めることを確認する
		SHPData shpData = SHPReadAction.readShpFile(
													openShpFiles[0],
													appMediator);
		// The first file is the accumulator: its shape type and fields define the output, and
		// later records are copied into it.
		if (shpData == null)
			return;

		landReport.report(
					Reportable.REPORT,
					"型やフィールドを参照するシェープファイル "
					+ shpData.getFileName());
		
		int recordSize = shpData.getRecordSize();
		landReport.report(
					Reportable.REPORT,
					shpData.getFileName()
					+ " レコード数 = "
					+ Fmt.insertComma(recordSize));

		///////////////////////////////////////////
		// 最初のシェープファイルから情報を追加
		addInfoToCheckInfo(shpData,
						   checkInfo,
						   totalBBox_);

		///////////////////////////////////////////
		// ファイル名を追加
		String addFldName
			= shpPluralToSingle0Dialog.getAddFileName();
		// The field is added whenever a name was entered, as a 254-wide character attribute with 0
		// decimals, valued from StringUtil.getBodyName of the file name.
		if (addFldName != null &&
			addFldName.length() > 0)
		{
			shpData.appendAttribute(
				addFldName,		// 属性の名前
				'C',				// 文字タイプ
				254,
				0,
				StringUtil.getBodyName(openShpFiles[0].getName()));
		}

		///////////////////////////////////////////
		// カウンタをクリア
		consecutiveChecked = 0;
		// The counters are cleared before the loop over the remaining files.
		consecutiveConfirm = 0;

		int totalRecordCount = recordSize;

		///////////////////////////////////////////
		// 2個目以降のシェープファイルを処理する
		measureCountAll = openShpFiles.length;
		String title = null;
		// The loop starts at index 1 because index 0 is already the accumulator; with 5 files, ii
		// = 1 gives the title "2 / 5 name.shp".
		for (int ii = 1;
			 ii < openShpFiles.length;
			 ii ++)
		{
			title = (ii + 1) + " / "
					+ openShpFiles.length + " "
					+ openShpFiles[ii].getName();
			measureCountCurrent = ii;	// プログレスバーの達成状況
			measureString0 = title;		// プログレスバー上の文字列
			landReport.report(
					Reportable.SEPARATOR, null);
			landReport.report(
					Reportable.REPORT,
					title + "...");
			// process05 returns 0 for unreadable or mismatched files, so a 100-record first file
			// plus a 50-record match and one mismatch gives a total of 150.
			totalRecordCount += process05(
					openShpFiles[ii],
					shpData,
					checkInfo,
					totalBBox_);

			// ログを表示
			landReport.showLastRow();
			
			// Cancelling returns before the write, so no output file is created.
			if (measureCanceled)
				return;

			// Requests a collection between files, after each appended file's data has been
			// copied.
			System.gc();

		}

		///////////////////////////////////////////
		// 書き出し
		landReport.report(
					Reportable.REPORT,
					shpData.getFileName()
					+ " 全レコード数="
					+ Fmt.insertComma(totalRecordCount));

		// The write is flagged as a preview whenever no license was found.
		boolean forPreview = !hasLicense;
		boolean characterCode_Shift_JIS
			= shpPluralToSingle0Dialog.isCharacterCode_Shift_JIS();
		boolean characterCode_UTF_8
			= shpPluralToSingle0Dialog.isCharacterCode_UTF_8();

		// エンコード名
		String encodeName = null;

		// Shift_JIS wins if both flags are set; if neither is set, an error is logged and nothing
		// is written.
		if (characterCode_Shift_JIS)
			encodeName = "Shift_JIS";
		else if (characterCode_UTF_8)
			encodeName = "UTF-8";
		else {
			ErrorLog.println(
				"SHPPluralToSingle0Action::process04"
				+ " unknown encoding");
			return;
		}

		// シェープファイルを保存
		boolean writed
			 = SHPWriteUtil.writeShpFile(
						shpData,
						saveShpFile,
						encodeName,
						landReport,
						"レコード数="
						+ Fmt.insertComma(totalRecordCount),
						forPreview);
		
		// The .prj copy from the first input and the .cpg encoding file are only produced after a
		// successful write.
		if (writed) {
			//---------------------------------------------------------
			// 先頭のshpファイルと同じ位置にprjファイルがあるか
			// みて、あったらコピーする
			//---------------------------------------------------------
			PRJWriter.copyPrjFile(
				openShpFiles[0],		// inShpFile,
				saveShpFile,			// outShpFile,
				landReport);

			//---------------------------------------------------------
			// 字種を記録するためにcpgファイルを保存
			CPGWriter.writeCpgFile(
								saveShpFile,
								encodeName,
								landReport);
		}

	}

	/**
	 * Reads one more file, rejects it if its shape type differs from the accumulator's, adds the
	 * file-name attribute, copies its records into the accumulator, and returns the number copied.
	 */
	private int process05(
					File openShpFile,
					SHPData shpData,
					CheckInfo checkInfo,
					Rect3d totalBBox_)
	{
		SHPData appendShpData = SHPReadAction.readShpFile(
											openShpFile,
											appMediator);
		if (appendShpData == null)
			return 0;

		int shapeType = shpData.getShapeType();
		int appendShapeType = appendShpData.getShapeType();
		// A mismatched type skips the file with a warning and contributes 0 records.
		if (shapeType != appendShapeType) {
			landReport.report(
					Reportable.WARNING,
					openShpFile.getName()
					+ "のタイプ="
					+ appendShapeType
					+ "は"
					+ shpData.getFileName()
					+ "のタイプ="
					+ shapeType
					+ "と異なります");
			return 0;
		}

		String addFldName
			= shpPluralToSingle0Dialog.getAddFileName();
		if (addFldName != null &&
			addFldName.length() > 0)
		{
			appendShpData.appendAttribute(
				addFldName,		// 属性の名前
				'C',				// 文字タイプ
				254,
				0,
				StringUtil.getBodyName(openShpFile.getName()));
		}
		
		// The returned count is what process04 adds to its running total.
		int addRecordSize
					= SHPDataUtil.copyShpRecord(
									appendShpData,
									shpData,
									landReport);
		landReport.report(
				Reportable.REPORT,
				appendShpData.getFileName()
				+ " レコード数="
				+ Fmt.insertComma(addRecordSize));

		///////////////////////////////////////
		// 今回加えたシェープファイルの範囲をツリーに表示
		// チェックリストに情報を追加
		addInfoToCheckInfo(appendShpData,
						   checkInfo,
						   totalBBox_);

		return addRecordSize;
	}

	//####################################################################
	// プライベートインスタンスメソッド
	//####################################################################

	private void addInfoToCheckInfo(
					SHPData shpData,
					CheckInfo checkInfo,
					Rect3d totalBBox)
	{
		// Turns the file's bounding box into a 2D outline placed at the centre's Z, registers it
		// in the check list under the next counter value, and widens the running total box.
		Rect3d currentBBox = shpData.getBoundingBox();

		//------------------------------------
		// 表示用の範囲
		Rect2d rect02d = new Rect2d(
			currentBBox.minX, currentBBox.minY,
			currentBBox.maxX, currentBBox.maxY );
		Point3d centerPoint3d = currentBBox.createPoint3d();
		Polyline3d sidePolyline3d = rect02d.createPolyline3d();
		// The outline takes the height of the box's centre point.
		sidePolyline3d.setZ(centerPoint3d.z);

		//------------------------------------
		// チェックツリーを追加
		consecutiveChecked ++;
		// The same polyline is passed as both the third and the fifth argument.
		checkInfo.addInfo(
				consecutiveChecked,
				shpData.getFileName(),
				sidePolyline3d,
				centerPoint3d,
				sidePolyline3d);

		//------------------------------------
		// 全体の範囲
		totalBBox.expand(currentBBox);
	}

}
