/*
 * Converts TIN triangles read from text files into ASCII STL files, for either one file or every
 * text file listed in a folder. processDialog collects the settings through a dialog that is kept
 * and reused, and that dialog must exist before process00 runs. process00 hands off to process01,
 * which makes two passes: process10 reads each source to grow one shared bounding box, then
 * process20 rereads each source, shifts and scales it through process21 relative to that box, and
 * writes the STL. Progress text, counters, the cancel flag and the report sink are fields
 * inherited from the base class, and every step of the run reads and updates them.
 */
package ixdefen.main.stl;

import java.io.File;

import ixdefen.file.stl.STLWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)からSTL(.stl)作成アクション。
 */
public class STLConvertFromTinTxt0Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名:「TIN(.txt)からSTL(.stl)作成」
	 */
	private static final String MENU_NAME = "TIN(.txt)からSTL(.stl)作成";

    /**
     * 保存TIN座標小数点以下桁数
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * 保存TIN座標小数点以下桁数
     */
    private static final int DECIMAL_PLACE_7 = 7;

    /**
     * ダイアログ
     */
    private STLConvertFromTinTxt0Dialog stlConvertFromTinTxt0Dialog = null;


	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスが設定されていればtrue, そうでなければfalse
	 * @param appMediator 仲介 nullでない
	 */
	public STLConvertFromTinTxt0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}


	/**
     * ダイアログ処理
     * @return 処理を実行するならtrue, しないならfalse
     */
    @Override
	public boolean processDialog() {

		//ライセンスない時の案内
		if (!hasLicense ) {
			// Without a license the user is only asked to confirm, and declining cancels the
			// action before the dialog appears.
			boolean result = appMediator.showConfirmDialog(MENU_NAME,
											   "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!result) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred on the land frame only on first use; later calls
		// rerun initialize on the same instance without packing or recentring it.
		if (stlConvertFromTinTxt0Dialog == null) {
			//ダイアログ新規作成
			stlConvertFromTinTxt0Dialog = new STLConvertFromTinTxt0Dialog(MENU_NAME, appMediator);
			stlConvertFromTinTxt0Dialog.initialize();
			stlConvertFromTinTxt0Dialog.pack();

	        stlConvertFromTinTxt0Dialog.setLocationToCenter(landFrame);
		}
		else {
			//ダイアログ初期化
			stlConvertFromTinTxt0Dialog.initialize();
		}

		stlConvertFromTinTxt0Dialog.setVisible(true);

        // The action proceeds only when the dialog reports OK; closing it any other way returns
        // false.
        if (!stlConvertFromTinTxt0Dialog.isOK()) {
        	return false;
        }

		return true;
	}


	/**
	 * 確認問処理で確認後の処理
	 * @param checkInfo 確認情報格納。ただしnullの場合もあり確認不要モード
	 * @param confirmInfo 確認問用ワーク。ただしnullの場合もあり確認不要モード
	 * @param congruenceRect3D ctx, cty, ctz一致矩形。ただしnullの場合もあり
	 * @return 処理を実行したらtrue, しなかったらfalse
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			                  Rect3d congruenceRect3D) {

        // confirmInfo, not checkInfo, becomes process01's check target, and true is returned even
        // when process01 stopped early on a warning or cancellation.
        process01(confirmInfo, congruenceRect3D);

        return true;
	}


	/**
     * 処理
	 * @param checkInfo 確認情報格納。ただしnullの場合もあり確認不要モード
	 * @param congruenceRect3D ctx, cty, ctz一致矩形。ただしnullの場合もあり
	 */
	private void process01(CheckInfo checkInfo,
							 Rect3d congruenceRect3D) {

		// Resetting the counter makes the check entries added in process20 number from 1 on every
		// run.
		consecutiveConfirm = 0;

		//STL(.stl)座標スケーリング
		if (stlConvertFromTinTxt0Dialog.isScalingNone()) {
			landReport.report(Reportable.REPORT, "スケーリング　= そのままメートルで");
		}
		else if (stlConvertFromTinTxt0Dialog.isScaing100000()) {
			landReport.report(Reportable.REPORT, "スケーリング　= 1 / 10,000");
		}
		else if (stlConvertFromTinTxt0Dialog.isScaing200000()) {
			landReport.report(Reportable.REPORT, "スケーリング　= 1 / 20,000");
		}
		else if (stlConvertFromTinTxt0Dialog.isScalineZeroOneX()) {
			landReport.report(Reportable.REPORT, "スケーリング　= 東西に0.0から1.0");
		}
		else {
			ErrorLog.println("STLConvertFromTinTxt0Action::process01 unknown scaling");
		}

		//STL(.stl)ファイルのヘッダ行に付加する文字
		String headerString = stlConvertFromTinTxt0Dialog.getHeaderString();
		// A null header is reported as empty, but process20 reads the header from the dialog again
		// rather than using this local value.
		if (headerString == null) headerString = "";
		landReport.report(Reportable.REPORT, "STL(.stl)ファイルのヘッダ行に付加する文字列 = " + headerString);

       	// The box accumulates over all sources in the first pass, and its minimum becomes the
       	// common origin for every output, so tiles cut from one area stay aligned.
       	Rect3d totalRect = new Rect3d();

        // 単独ファイルもしくはフォルダ内ファイルか
        if (!stlConvertFromTinTxt0Dialog.isFileOrFolderFile()) {
     	   // A false isFileOrFolderFile selects folder mode; a null listing ends the run without
     	   // output.
     	   File openFolder = new File(stlConvertFromTinTxt0Dialog.getOpenTxt());
     	   // フォルダの場合、対象となるファイルをまとめて処理
     	   File[] files = TXTFileUtil.listupTxtFiles(openFolder, landReport);
           	if (files == null) return;

     		// The measure fields feed the progress display, and measureCanceled is checked after
     		// each file so a cancel stops before the next one.
     		measureCountAll = files.length;

     		//範囲を特定
     		for (int i = 0; i < files.length; i++) {
     			measureCountCurrent = i;
     			measureString0      = "範囲を特定 " + (i + 1) + " / " + files.length + " " +files[i].getName();

     			process10(files[i], totalRect);

     			if (measureCanceled) return;
     		} // for (int i = 0; i < files.length; i++)
        }
        else {
     	   //単独ファイルの場合
           	File openFile = new File(stlConvertFromTinTxt0Dialog.getOpenTxt());
           	if (!openFile.exists()) {
           		appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
           		return;
           	}

           	process10(openFile, totalRect);
        }

        // The cancel check also covers the single-file path, which has no loop of its own.
        if (measureCanceled) return;

        // Stops with a warning when the accumulated range is not valid, so no shift is ever taken
        // from an unusable minimum.
        if (!totalRect.isValid()) {
        	appMediator.showWarningDialog("TIN全体の範囲が取得できません");
        	return;
        }

        if (!stlConvertFromTinTxt0Dialog.isFileOrFolderFile()) {
     	   File openFolder = new File(stlConvertFromTinTxt0Dialog.getOpenTxt());
     	   File saveFolder = new File(stlConvertFromTinTxt0Dialog.getSaveStl());
     	   // フォルダの場合、対象となるファイルをまとめて処理
     	   File[] files = TXTFileUtil.listupTxtFiles(openFolder, landReport);
           	if (files == null) return;

           	// The output folder is checked only now, after the whole range pass has already read
           	// every source.
           	if (!saveFolder.exists()) {
           		appMediator.showWarningDialog("STL出力フォルダ「" + saveFolder.getAbsolutePath() + "」がありません");
           		return;
           	}

           	if (!saveFolder.isDirectory()) {
           		appMediator.showWarningDialog("STL出力フォルダ「" + saveFolder.getAbsolutePath() + "」はフォルダではありません");
           		return;
           	}

     		measureCountAll = files.length;

     		//変換と保存
     		for (int i = 0; i < files.length; i++) {
     			// Each output is named from the source's body name plus .stl and placed in the
     			// save folder.
     			String bodyname = StringUtil.getBodyName(files[i].getName());
     			File   saveStl  = new File(saveFolder, bodyname + ".stl");

     			measureCountCurrent = i;
     			measureString0      = "変換と保存 " + (i + 1) + " / " + files.length + " " + bodyname;

     			process20(totalRect, files[i], saveStl, checkInfo, congruenceRect3D);

     			if (measureCanceled) return;
     		}
        }
        else {
     	   //単独ファイルの場合
           	File openFile = new File(stlConvertFromTinTxt0Dialog.getOpenTxt());
           	File saveFile = new File(stlConvertFromTinTxt0Dialog.getSaveStl());
           	if (!openFile.exists()) {
           		appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
           		return;
           	}

           	process20(totalRect, openFile, saveFile, checkInfo, congruenceRect3D);
        }

        return;
	}


    /**
     * TIN(.txt)ファイル群の範囲特定。
     * @param srcFile 変換対象ファイル
     * @param rect3d TIN範囲ワーク
     */
	private void process10(File srcFile,
			               Rect3d rect3d) {

		// Unreadable or empty sources return silently and add nothing to the range.
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(srcFile, landReport);
    	if (triPointTile == null) return;


        TriPoint[] triPointArray = triPointTile.getTriPointArray();
        if (triPointArray == null || triPointArray.length == 0) return;

        // expand grows the caller's box in place, which is how the result leaves this method.
        rect3d.expand(triPointArray);

        return;
	}


	/**
	 * 変換と保存
	 * @param totalRect3d TIN全体の範囲。最小値を0.0に座標値変換する
	 * @param srcFile 変換対象TIN(.txt)ファイル
	 * @param saveStl 保存STLファイル
	 * @param checkInfo 確認情報格納
	 * @param congruenceRect3D ctx, cty, ctz一致矩形
	 */
	private void process20(Rect3d totalRect3d,
			               File srcFile,
			               File saveStl,
			               CheckInfo checkInfo,
			               Rect3d congruenceRect3D) {

		TriPointTile triPointTile = TINTxtReader.createTriPointTile(srcFile, landReport);
    	if (triPointTile == null) return;


        TriPoint[] triPointArray = triPointTile.getTriPointArray();
        // Unlike the range pass, an empty source is reported as a warning here.
        if (triPointArray == null || triPointArray.length == 0){
            landReport.report(Reportable.WARNING,
            			   "TINのファイル「" + srcFile.getAbsolutePath() + "」には三角ポリゴンがありません");
            return;
        }

    	Rect3d triPointTileRect3d = triPointTile.getRect3d();

        // 範囲結合
        congruenceRect3D.expand(triPointTileRect3d);

        // process21 returns the input array itself when no scaling is chosen.
        TriPoint[] triPointArray2 = process21(triPointArray, totalRect3d);
        if (measureCanceled) return;

        // Output in metres keeps 3 decimals, which is millimetre resolution, while the scaled
        // modes produce much smaller values and keep 7.
        int decimalPlace;
        if (stlConvertFromTinTxt0Dialog.isScalingNone()) {
        	decimalPlace = DECIMAL_PLACE_3;
        }
        else if (stlConvertFromTinTxt0Dialog.isScaing100000()) {
        	decimalPlace = DECIMAL_PLACE_7;
        }
        else if (stlConvertFromTinTxt0Dialog.isScaing200000()) {
        	decimalPlace = DECIMAL_PLACE_7;
        }
        else if (stlConvertFromTinTxt0Dialog.isScalineZeroOneX()) {
        	decimalPlace = DECIMAL_PLACE_7;
        }
        else {
        	// An unknown scaling choice skips writing this file.
        	ErrorLog.println("STLConvertFromTinTxt0Action::process20 unknown decimalPlace");
        	return;
        }

        //STL(.stl)保存アスキー形式
        STLWriter.saveStlFileAsccii0(triPointArray2,
        		                     stlConvertFromTinTxt0Dialog.getHeaderString(),
        		                     decimalPlace,
        		                     saveStl,
        		                     landReport);

        // A non-null checkInfo adds one entry per written file, numbered by consecutiveConfirm and
        // built from the tile's unshifted box; for example, x 100 to 200, y 50 to 70 and maxZ 30
        // give the check point (150, 60, 30).
        if (checkInfo != null) {
        	Polyline3d polyline3d = triPointTileRect3d.createPolyline3dBox1();

        	//確認情報をセット
        	Point3d checkPosition = new Point3d(
        							(triPointTileRect3d.minX + triPointTileRect3d.maxX) / 2.0,
        							(triPointTileRect3d.minY + triPointTileRect3d.maxY) / 2.0,
        							triPointTileRect3d.maxZ);

			consecutiveConfirm++;
        	checkInfo.addInfo(consecutiveConfirm,
        	                  saveStl.getName() + " 三角ポリゴン数=" + triPointArray2.length,
        	                  polyline3d,
        	                  checkPosition,
        	                  polyline3d);
        }

        return;
	}


	/**
	 * STL(.stl)用に座標値変換
	 * @param triPointArray 変換前TIN三角ポリゴン配列
	 * @param totalRect3d TIN全体の範囲。最小値を0.0に座標値変換する
	 * @return 変換後TIN三角ポリゴン配列
	 */
	private TriPoint[] process21(TriPoint[] triPointArray,
				                  Rect3d totalRect3d) {

		//スケーリングなし
		if (stlConvertFromTinTxt0Dialog.isScalingNone()) {
			// No copy is made, so the coordinates are written in their original metres.
			return triPointArray;
		}

		// Each coordinate is shifted by the total minimum and then multiplied by the factor; a
		// point 1500 m east of minX becomes 150.0 with factor 0.1 and 75.0 with factor 0.05.
		double x0 = totalRect3d.minX;
		double y0 = totalRect3d.minY;
		double z0 = totalRect3d.minZ;
		double x1;
		double y1;
		double z1;

		//スケーリングする
		if (stlConvertFromTinTxt0Dialog.isScaing100000()) {
			x1 = 0.1;
			y1 = 0.1;
			z1 = 0.1;
		}
		else if (stlConvertFromTinTxt0Dialog.isScaing200000()) {
			x1 = 0.05;
			y1 = 0.05;
			z1 = 0.05;
		}
		else if (stlConvertFromTinTxt0Dialog.isScalineZeroOneX()) {
			// The east-west span maps onto 0 to 1, and y and z reuse the same factor to keep
			// proportions; a width of 2000 m gives 0.0005, so a point 500 m from minX becomes
			// 0.25.
			x1 = 1.0 / (totalRect3d.maxX - totalRect3d.minX);
			y1 = x1;
			z1 = x1;
		}
		else {
			ErrorLog.println("STLConvertFromTinTxt0Action::process21 unknown scalining");
			return triPointArray;
		}

		// The apex array is reused, but each slot gets a fresh clone per triangle, so the source
		// triangles stay unchanged and no two output triangles share points.
		TriPoint[] triPointArray2 = new TriPoint[triPointArray.length];
		Point3d[] apex = new Point3d[3];

		int i, j;
		for (i = 0; i < triPointArray.length; i++) {
			//新三角ポリゴン作成
			apex[0] = (Point3d)(triPointArray[i].apex0.clone());
			apex[1] = (Point3d)(triPointArray[i].apex1.clone());
			apex[2] = (Point3d)(triPointArray[i].apex2.clone());

			//座標シフト
			for (j = 0; j < 3; j++) {
				// Subtracting before scaling puts the total box minimum at 0,0,0 in every output
				// file.
				apex[j].x = (apex[j].x - x0) * x1;
				apex[j].y = (apex[j].y - y0) * y1;
				apex[j].z = (apex[j].z - z0) * z1;
			} // for j

			triPointArray2[i] = new TriPoint(apex[0], apex[1], apex[2]);
		} // for i

		return triPointArray2;
	}

}
