/*
 * Adds a field to shapefile records holding the larger of two source field values, for one file or
 * for each shapefile in a folder. processDialog gathers the settings in a reused dialog, then
 * process00 passes control through process01, process02 and process03 to process10. process10
 * reads each file, fills the field through process11, writes the result and copies the projection
 * file when the write succeeds. The dialog field is created in processDialog and read by process02
 * and process11 without a null check, so processDialog must run first. Progress and cancel fields
 * are updated between files.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPAddField13Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    /**
     * Used as the action name, the confirm dialog title and the dialog title.
     */
    private static final String MENU_NAME = "シェープにフィールドを追加(フィールド値を比較)";
    /**
     * Built on the first processDialog call and reused afterwards, so later calls only
     * re-initialize it.
     */
    private SHPAddField13Dialog shpAddField13Dialog;

    public SHPAddField13Action(boolean onCheck, AppMediator appMediator) {
        super(MENU_NAME, onCheck, appMediator);
    }
    /**
     * シェープにフィールドを追加ダイアログを表示します
     * @return OKが押された場合はtrue、キャンセルされた場合はfalse
     */
    @Override
    public boolean processDialog() {
    	// Either check can set hasLicense to true; when neither does, the user must agree before
    	// continuing, and hasLicense later decides the last argument passed to writeShpFile.
    	if (OptOpt.option_fukken_co_jp_20190201()) {
    	    hasLicense = true;
        }
    	if (AppOpt.isLicenseOK()) {
    	    hasLicense = true;
        }
        if (!hasLicense) {
            // Declining the confirmation returns false, so no file is read or written.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
                return false;
            }
        }

        final LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centres the dialog; later calls reset its contents and
        // keep its size and position.
        if (shpAddField13Dialog == null) {
        	shpAddField13Dialog = new SHPAddField13Dialog(MENU_NAME, appMediator);
        	shpAddField13Dialog.initialize();
        	shpAddField13Dialog.pack();
       		shpAddField13Dialog.setLocationToCenter(landFrame);
        }else {
        	shpAddField13Dialog.initialize();
        }
        shpAddField13Dialog.setVisible(true);
        // Returns whether the dialog was closed with OK; process02 and process11 then read their
        // settings from it.
        if (!shpAddField13Dialog.isOK()) {
            return false;
        }
        return true;
    }
    
   
    @Override
    public boolean process00(
        CheckInfo hyoinCheckInfo,
        CheckInfo shapeCheckInfo,
        Rect3d mapRect3d
    ) {
        // Always reports success, even when process02 stops early after a warning.
        process01(hyoinCheckInfo, shapeCheckInfo, mapRect3d);
        return true;
    }

    public void process01(
        CheckInfo hyoinCheckInfo,
        CheckInfo shapeCheckInfo,
        Rect3d mapRect3d
    ){

        process02(hyoinCheckInfo, shapeCheckInfo, mapRect3d);
    }

    public void process02(
        CheckInfo hyoinCheckInfo,
        CheckInfo shapeCheckInfo,
        Rect3d mapRect3d
    ) {
        // Chooses folder mode (every shapefile listed in a folder) or single-file mode from the
        // dialog setting.
        if (!shpAddField13Dialog.isFileOrFolderFile()) {
            String openShp = shpAddField13Dialog.getOpenShp();
            if (openShp == null || openShp.length() == 0) {
                landReport.report(
                    Reportable.WARNING,
                    "入力フォルダが指定されていません"
                );
                return;
            }
            File openFolder = new File(openShp);
            if (!openFolder.exists()) {
                landReport.report(
                    Reportable.WARNING,
                    "フォルダ[" + openShp + "]がありません"
                );
                return;
            }
            if (!openFolder.isDirectory()) {
                landReport.report(
                    Reportable.WARNING,
                    "フォルダ[" + openShp + "]はフォルダではありません"
                );
                return;
            }
            // A null or empty list stops the run before an output folder is even checked.
            File[] filesShp = SHPUtil.listupShpFiles(openFolder, landReport);
            if (filesShp == null || filesShp.length == 0) {
                landReport.report(
                    Reportable.WARNING,
                    "フォルダ[" + openShp + "]にファイルがありません"
                );
                return;
            }
            landReport.report(
                Reportable.REPORT,
                "入力フォルダ " + openFolder.getAbsolutePath()//
            );
            String saveShp = shpAddField13Dialog.getSaveShp();
            File saveFolder = null;
            // An empty output setting and a named folder that is missing both stop processing.
            if (saveShp != null && saveShp.length() > 0) {
            	saveFolder = new File(saveShp);
            	if (!saveFolder.exists()) {
                    landReport.report(
                        Reportable.WARNING,
                        "SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません"
                    );
                    return;
                }

            }
            if (saveFolder == null) {
                landReport.report(
                    Reportable.WARNING,
                    "SHP出力のフォルダが指定されていません"
                );
                return;
            }
        	// measureCountCurrent is zero-based while the label is one-based, e.g. the third of
        	// five files shows "3 / 5 name.shp" with measureCountCurrent = 2.
        	measureCountAll = filesShp.length;
    		for (int icnt = 0; icnt < filesShp.length; icnt++) {
    			// Cancel is checked only before each file, so a file already being processed is
    			// finished and written.
    			if (measureCanceled) {
    				return;
    			}
    			measureCountCurrent = icnt;
    			measureString0 = (icnt + 1) + " / " + filesShp.length + " " + filesShp[icnt].getName();
    			// Each output file keeps its input file name, placed in the output folder.
    			File fileOut = new File(saveFolder, filesShp[icnt].getName());
		        process03(filesShp[icnt], fileOut, hyoinCheckInfo, shapeCheckInfo, mapRect3d);
            }
    		if (measureCanceled) {
    			return;
    		}
        } else {
            String openShp = shpAddField13Dialog.getOpenShp();
            if (openShp == null || openShp.length() == 0) {
                landReport.report(
                    Reportable.WARNING,
                    "入力ファイルが指定されていません"
                );
                return;
            }
            File fileShp = new File(openShp);
            if (!fileShp.exists()) {
                landReport.report(
                    Reportable.WARNING,
                    "ファイル[" + openShp + "]がありません"
                );
                return;
            }
            if (!fileShp.isFile()) {
                landReport.report(
                    Reportable.WARNING,
                    "ファイル[" + openShp + "]はファイルではありません"
                );
                return;
            }
            landReport.report(
                Reportable.REPORT,
                "入力ファイル " + fileShp.getAbsolutePath()//
            );
            // In single-file mode an empty output setting leaves fileOut null, and that null is
            // passed on to process03.
            File fileOut = null;
            String saveShp = shpAddField13Dialog.getSaveShp();
            if (saveShp != null && saveShp.length() > 0) {
            	// A name without the shp extension gets one appended, e.g. "out" becomes
            	// "out.shp".
            	if (!StringUtil.isSameExtension(saveShp, "shp")) {
            		saveShp = saveShp + ".shp";
            	}
    			fileOut = new File(saveShp);
            }
	        process03(fileShp, fileOut, hyoinCheckInfo, shapeCheckInfo, mapRect3d);
        }
    }

    /**
     * シェープファイル1つを処理
     * @param fileIn 入力ファイル
     * @param fileOut 出力ファイル
     */
    private void process03(
        File fileIn,
        File fileOut,
        CheckInfo hyoinCheckInfo,
        CheckInfo shapeCheckInfo,
        Rect3d mapRect3d
    ) {
        process10(fileIn, fileOut, hyoinCheckInfo, shapeCheckInfo, mapRect3d);
    }

    /**
     * シェープファイルを読み込み、フィールドを追加して保存
     * @param fileShp 入力ファイル
     * @param fileOut 出力ファイル
     */
    private void process10(
        File fileShp,
        File fileOut,
        CheckInfo hyoinCheckInfo,
        CheckInfo shapeCheckInfo,
        Rect3d mapRect3d
    ){
        // measureString1 shows the current phase for the current file: reading here, saving below.
        measureString1 = "リード " + fileShp.getAbsolutePath();
        SHPData shpData = SHPReadUtil.readShapeFile(
            fileShp,
            landReport,
            appMediator.getLandFrame()
        );
        // A null result from reading ends work on this file with nothing written.
        if (shpData == null) {
            return;
        }
        // A negative count means a source field is missing or there are no records, so the file is
        // not written.
        int setCount = process11(fileShp, shpData);
        if (setCount < 0) {
            return;
        }
        appMediator.showReportLastRow();

        measureString1 = "保存 " + fileShp.getAbsolutePath();
        // Passes true exactly when no license was found in processDialog.
        boolean fudegenai = !hasLicense;
        if(SHPWriteUtil.writeShpFile(
                shpData,
                fileOut,
                landReport,
        		"追加したフィールドに値をセットしたレコード数=" + Fmt.insertComma(setCount),
                fudegenai
            )) {
        	// The projection file is copied only when writeShpFile returns true.
        	PRJWriter.copyPrjFile(fileShp, fileOut, landReport);
        }

    }

	/**
	 * 2つのフィールド値を比較し、大きい方の値を追加フィールドにセット
	 * @param fileShp 入力ファイル
	 * @param shpData シェープデータ
	 * @return 値をセットしたレコード数、エラーの場合は-1
	 */
    private int process11(File fileShp, SHPData shpData) {
    	// The field checks run per file, so in folder mode a file lacking either source field is
    	// skipped while the remaining files still run.
    	String fieldNameSrc0 = shpAddField13Dialog.getFieldNameSrc0();
    	String fieldNameSrc1 = shpAddField13Dialog.getFieldNameSrc1();
    	if (!shpData.hasFieldName(fieldNameSrc0)) {
            landReport.report(
                Reportable.WARNING,
                fileShp.getAbsolutePath() + "にはフィールド「" + fieldNameSrc0 + "」がありません"
            );
            return -1;
    	}
    	if (!shpData.hasFieldName(fieldNameSrc1)) {
            landReport.report(
                Reportable.WARNING,
                fileShp.getAbsolutePath() + "にはフィールド「" + fieldNameSrc1 + "」がありません"
            );
    		return -1;
    	}
        // Only records returned as alive are compared; a null array stops the file, while an empty
        // array gives a count of 0.
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            landReport.report(
                Reportable.WARNING,
                shpData.getFullName() + "にレコードがありません"
            );
            return -1;
        }
        Chk.wrt("SHPAddField13Action::process10 shpRecord.length = " + shpRecord.length);

        landReport.report(
            Reportable.REPORT,
            fileShp.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));
        String fieldNameDst = shpAddField13Dialog.getFieldNameDst();
    	int setCount0 = 0;
    	int setCount1 = 0;
    	int nanno = 0;
        // The destination field is created only if it is missing, copying the type, length and
        // decimal length of the first source field; an existing destination keeps its own
        // definition and is overwritten only on records that get a value.
        if (!shpData.hasFieldName(fieldNameDst)) {
        	DBFData dbfData = shpData.getDbfData();
        	int fieldIndex0 = dbfData.getColumnIndex(fieldNameSrc0);
        	shpData.appendAttribute(//
        			fieldNameDst, //
        			dbfData.getFieldType(fieldIndex0),
        			dbfData.getFieldLength(fieldIndex0),
        			dbfData.getDecimalLength(fieldIndex0),
        			null //
        			);
        }

		for (int icnt = 0; icnt < shpRecord.length; icnt++) {
			String fdVal0 = shpRecord[icnt].getAttributeString(fieldNameSrc0);
			String fdVal1 = shpRecord[icnt].getAttributeString(fieldNameSrc1);
			// This branch is taken whenever both values are non-null.
			if (fdVal0 != null && fdVal0.length() >= 0 && fdVal1 != null && fdVal1.length() >= 0) {
				// Values are compared as doubles but the original text is stored, e.g. "12" and
				// "7" store "12" and add to setCount0, while "3" and "8" store "8" and add to
				// setCount1.
				if (StringUtil.isNumber(fdVal0) && StringUtil.isNumber(fdVal1)) {
					// 両方数値
					double value0 = StringUtil.parseDouble(fdVal0);
					double value1 = StringUtil.parseDouble(fdVal1);
					// Ties are tested first so they are counted in nanno rather than as copies
					// from the first field; the first field's text is stored.
					if (value0 == value1) {
						// 値1と値2が同じ
						shpRecord[icnt].setAttributeString(fieldNameDst, fdVal0);
						nanno++;
					} else if (value0 >= value1) {
						// 値1の方が大きい
						shpRecord[icnt].setAttributeString(fieldNameDst, fdVal0);
						setCount0 = setCount0 + 1;
					} else {
						// 値2の方が大きい
						shpRecord[icnt].setAttributeString(fieldNameDst, fdVal1);
						setCount1 = setCount1 + 1;
					}
				} else {
					// When either value is not numeric the destination is left unset, the record
					// is not counted, and one warning is reported for each non-numeric value.
					if (!StringUtil.isNumber(fdVal0)) {
						landReport.report(
				                Reportable.WARNING,
				                fileShp.getName() + " レコード番号=" + (icnt + 1) + " フィールド名=[" + fieldNameSrc0 + "] フィールド値=" + fdVal0 + "] 数値ではないので比較できません"
				            );
					}
					if (!StringUtil.isNumber(fdVal1)) {
						landReport.report(
				                Reportable.WARNING,
				                fileShp.getName() + " レコード番号=" + (icnt + 1) + " フィールド名=[" + fieldNameSrc1 + "] フィールド値=" + fdVal1 + "] 数値ではないので比較できません"
				            );
					}
				}
			} else {
				// With one value null, the other is copied without a numeric check; with both null
				// the record is left unset and not counted.
				if (fdVal0 != null && fdVal0.length() >= 0) {
					shpRecord[icnt].setAttributeString(fieldNameDst, fdVal0);
					setCount0 = setCount0 + 1;
				} else if (fdVal1 != null && fdVal1.length() >= 0) {
					shpRecord[icnt].setAttributeString(fieldNameDst, fdVal1);
					setCount1 = setCount1 + 1;
				}
			}
		}

		// Reports the three counts separately; each record adds to at most one of them.
		landReport.report(
	            Reportable.REPORT,
	            "「" + fieldNameSrc0 + "」からコピーした数 = " + Fmt.insertComma(setCount0)
	        );
		landReport.report(
	            Reportable.REPORT,
	            "「" + fieldNameSrc1 + "」からコピーした数 = " + Fmt.insertComma(setCount1)
	        );
		landReport.report(
	            Reportable.REPORT,
	            "「" + fieldNameSrc0 + "」と「" + fieldNameSrc1 + "」の値が同じ = " + Fmt.insertComma(nanno)
	        );

		// The returned total is the sum of all three counts, e.g. 4 + 3 + 2 = 9, and process10
		// puts it in the write message.
		setCount0 += setCount1;
		setCount0 += nanno;

    	return setCount0;
    }
    
    
}
