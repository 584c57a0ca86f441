/*
 * Adds the columns of a CSV to the attribute table of each shapefile and writes the result into a
 * save folder. processDialog gathers the paths and options through the dialog. process00 then
 * checks a definition CSV and loops over the shapefiles, pairing each one with a same-named .csv
 * beside it. createHashMap indexes that CSV by a key column and records column byte widths in
 * columnLengthCsv. createShpData then reads those widths to append one field per CSV column, so
 * for each file the widths must be set before the output data is built. process03 copies each
 * record's geometry and attributes and fills the appended fields from the CSV row whose key equals
 * the record's key attribute.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

public class SHPIncludeCsv1Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "CSVデータを付加";
    private static final String PREFIX = "TABLE";

    private SHPIncludeCsv1Dialog shpIncludeCsv1Dialog;

    /**
     * Rebuilt for every shapefile: by createHashMap from the CSV data rows, or, when no CSV
     * exists, from column index 2 of the definition CSV. Its length sets how many fields
     * createShpData appends.
     */
    private int[] columnLengthCsv; // CSVの１列の長さ（実際のデータの最大長）
    /**
     * Reset in process02 for each shapefile. It counts records whose key is blank or absent from
     * the CSV map, but not records processed without any CSV.
     */
    private int countNotMatch;

    /**
     * Passed as the last argument to both shapefile writers in process02.
     */
    private boolean license80 = false; // licenseが有効でない場合true（一部のデータのみ保存）

    public SHPIncludeCsv1Action(AppMediator mediator)
    {
        super(MENU_NAME, mediator);
    }

    @Override
    public boolean processDialog()
    {
        // ライセンスが有効でない場合は確認のうえ一部のデータのみ保存する
        if(!AppOpt.isLicenseOK())
        {
            // Declining the confirmation cancels the whole action before the dialog is shown.
            if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
            {
                return false;
            }
            license80 = true;
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on first use; later runs re-initialize and
        // reuse the same window.
        if(shpIncludeCsv1Dialog == null)
        {
            shpIncludeCsv1Dialog = new SHPIncludeCsv1Dialog(MENU_NAME, appMediator);
            shpIncludeCsv1Dialog.initialize();
            shpIncludeCsv1Dialog.pack();
            shpIncludeCsv1Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            shpIncludeCsv1Dialog.initialize();
        }
        shpIncludeCsv1Dialog.setVisible(true);

        if(!shpIncludeCsv1Dialog.isOK())
            return false;

        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d measureRect)
    {
        process01(checkInfo1, checkInfo2, measureRect);
        return true;
    }

    private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d measureRect)
    {
        String openShp = shpIncludeCsv1Dialog.getOpenShp();
        File[] shpFiles = SHPUtil.listupShpFiles(new File(openShp), landReport);
        if(shpFiles == null || shpFiles.length == 0)
            return;

        String saveShp = shpIncludeCsv1Dialog.getSaveShp();
        File folderSave = new File(saveShp);
        // The save folder is not created here; if it is missing, nothing is written for any
        // shapefile.
        if(!folderSave.exists())
        {
            landReport.report(Reportable.WARNING, "フォルダ"+folderSave+"がありません");
            return;
        }

        File fileDefine = new File(shpIncludeCsv1Dialog.getOpenCsv());
        CSVData defineCsv = new CSVData();
        if(!defineCsv.readCsvFile(fileDefine.getAbsolutePath(), fileDefine.getName(), landReport))
            return;

        // Two rows are required even though row 0 alone carries the signature.
        if(defineCsv.getRowCount() < 2)
        {
            landReport.report(Reportable.WARNING, fileDefine.getAbsolutePath()+"の行数が2行より少なく、定義ファイルではありません");
            return;
        }

        if(defineCsv.getColumnCount(0) < 8)
        {
            landReport.report(Reportable.WARNING, fileDefine.getAbsolutePath()+"の1行目の列数が8より少なく、定義ファイルではありません");
            return;
        }

        // Row 0 serves twice: column index 7 holds the signature, and columns 0 to 3 also describe
        // the first appended field in createShpData.
        String signature = defineCsv.getString(0, 7);
        // indexOf(...) != 0 rejects both a missing prefix and a prefix not at the start. Extra
        // text after "WelraTroSystems-CSV-SHP-0" is accepted.
        if(signature == null || signature.indexOf("WelraTroSystems-CSV-SHP-0") != 0)
        {
            landReport.report(Reportable.WARNING,
                    fileDefine.getAbsolutePath()+"の1行8列が「WelraTroSystems-CSV-SHP-0」ではなく、定義ファイルではありません");
            return;
        }

        for(int i = 0; i < shpFiles.length; i++)
        {
            // The partner CSV sits next to the shapefile with the same base name, so roads.shp
            // pairs with roads.csv.
            File fileOpenCsv = new File(shpFiles[i].getParent(), StringUtil.getBodyName(shpFiles[i].getName())+".csv");
            HashMap hashMap;
            if(!fileOpenCsv.exists())
            {
                landReport.report(Reportable.WARNING, shpFiles[i].getAbsolutePath()+"に対応するCSVファイルがありません");
                hashMap = null;

                // createShpDataのために列の長さが必要。マッチするCSVがないので、定義CSVから取得する。
                int csvRowCount = defineCsv.getRowCount();
                columnLengthCsv = new int[csvRowCount];
                for(int row = 0; row < csvRowCount; row++)
                {
                    String length = defineCsv.getString(row, 2);
                    if(length != null && length.length() > 0 && StringUtil.isInsideInteger(length))
                        columnLengthCsv[row] = StringUtil.parseInt(length);
                    else
                        columnLengthCsv[row] = 254;
                }
            }
            else
            {
                hashMap = createHashMap(fileOpenCsv);
                // A CSV that cannot be read or has no rows skips this shapefile entirely, unlike a
                // missing CSV, which still produces output.
                if(hashMap == null)
                {
                    landReport.report(Reportable.WARNING,
                            shpFiles[i].getAbsolutePath()+"からのシェープファイルは作成しません");
                    continue;
                }
            }
            
            SHPData shpData = SHPReadAction.readShpFile(shpFiles[i], appMediator);
            if(shpData != null)
            {
                process02(shpData, hashMap, fileOpenCsv, defineCsv, folderSave, checkInfo1);
            }
            // Cancelling stops before the next shapefile; files already written stay written.
            if(measureCanceled)
                return;
        }
    }

    private void process02(SHPData shpDataOpen,
                            HashMap hashMap, File fileOpenCsv,
                            CSVData defineCsv,
                            File folderSave, CheckInfo checkInfo1)
    {
        // Only alive records are copied, so deleted records are dropped from the output.
        SHPRecord[] shpRecords = shpDataOpen.getRecordArrayAlive();
        if(shpRecords == null)
            return;

        File shpFile = new File(folderSave, shpDataOpen.getFileName());
        // Relies on columnLengthCsv having been set in process01 for this same shapefile; a null
        // or empty array makes this return null and the file is skipped.
        SHPData shpDataSave = createShpData(shpFile, shpDataOpen, defineCsv);
        if(shpDataSave == null)
            return;

        // CSV values are written starting at this index, right after the original fields.
        int mainFieldCount = shpDataOpen.getDbfData().getFieldCount();
        // Restarting the counter per file makes the info numbering in checkInfo1 begin again for
        // each shapefile.
        consecutiveChecked = 0;
        countNotMatch = 0;
        for(int i = 0; i < shpRecords.length; i++)
        {
            process03(shpRecords[i], mainFieldCount, hashMap, fileOpenCsv, shpDataSave, checkInfo1);
        }

        landReport.report(Reportable.REPORT,
                shpDataOpen.getFullName()+" シェープに対応するCSVの行が見つからなかったレコード数="+countNotMatch);

        if(shpDataSave.isPoly())
            SHPWriteUtil.writeShpPoly(shpDataSave.getFullName(), shpDataSave,
                                        0, -1, false, landReport, license80);
        else
            SHPWriteUtil.writeShpPoint(shpDataSave.getFullName(), shpDataSave,
                                        0, -1, false, landReport, license80);
        landReport.report(Reportable.REPORT,
                shpDataSave.getFullName()+"を保存しました レコード数="+shpDataSave.getRecordSize());
    }

    private void process03(SHPRecord shpRecordOpen, int mainFieldCount,
                            HashMap hashMap, File fileOpenCsv,
                            SHPData shpDataSave, CheckInfo checkInfo1)
    {
        // Geometry is rebuilt rather than shared: polylines go through a fresh Polyline3d, and
        // points are built from their coordinates. Elements of any other type are not copied, and
        // every copy is made visible.
        SHPRecord shpRecordSave = shpDataSave.createNewRecord();
        SHPElem[] shpElems = shpRecordOpen.getShpElemsAlive();
        for(int i = 0; i < shpElems.length; i++)
        {
            boolean visible = true;
            if(shpElems[i] instanceof SHPPolyline)
            {
                Polyline3d polyline3d = ((SHPPolyline)shpElems[i]).createPolyline3d();
                shpRecordSave.addElement(new SHPPolyline(polyline3d, visible, true, shpRecordSave));
            }
            else if(shpElems[i] instanceof SHPPoint)
            {
                SHPPoint shpPoint = (SHPPoint)shpElems[i];
                shpRecordSave.addElement(new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(), shpPoint.getCoordZ(), visible, true, shpRecordSave));
            }
        }
        shpDataSave.addRecord(shpRecordSave);
        // Record numbers are one-based, because size() already counts this record after addRecord;
        // the first record gets 1.
        shpRecordSave.setRecordNumber(shpDataSave.size());
        // Original values fill the first mainFieldCount fields. The appended CSV fields stay unset
        // unless a matching row is found below.
        shpRecordSave.copyAttribute(shpRecordOpen);

        // 保存用レコードの属性値を設定する。
        String keyFieldName = shpIncludeCsv1Dialog.getKeyFieldName();
        SHPElem elemInfo = shpRecordOpen.getFirstAliveElem();
        String key = shpRecordOpen.getAttributeString(keyFieldName);
        if(key == null || key.length() == 0)
        {
            // hide receives the count before the increment while addInfo receives the incremented
            // value, so the first problem is numbered 1.
            boolean visibleInfo = AppOpt.hide(consecutiveChecked++);
            checkInfo1.addInfo(consecutiveChecked, shpRecordOpen.getShpData().getFileName()
                    +" 属性["+keyFieldName+"]の値が空白です"
                    +SHPApplicationUtil.getInfoString(shpRecordOpen, visibleInfo),
                    elemInfo, elemInfo.getReferPoint());
            countNotMatch++;
            return;
        }

        // A null map means no CSV was found for this shapefile; such records keep only their
        // original attributes and are not counted as unmatched.
        if(hashMap != null)
        {
            int fieldIndex = mainFieldCount;
            String[] stringArray = (String[])hashMap.get(key);
            if(stringArray == null)
            {
                boolean visibleInfo = AppOpt.hide(consecutiveChecked++);
                checkInfo1.addInfo(consecutiveChecked, shpRecordOpen.getShpData().getFileName()
                            +" 属性[" + keyFieldName + "]の値[" + key + "]に該当する行が「"+fileOpenCsv.getName()
                            +"」の"+shpIncludeCsv1Dialog.getCsvColumn()+"列にありません"
                            +SHPApplicationUtil.getInfoString(shpRecordOpen, visibleInfo),
                            elemInfo, elemInfo.getReferPoint());
                    countNotMatch++;
            }
            else
            {
                // Values are trimmed at both ends and written in CSV column order, key column
                // included. For example, with mainFieldCount 5, a three-value row fills fields 5,
                // 6 and 7, and fields past a short row stay unset.
                for(int i = 0; i < stringArray.length; i++)
                {
                    String fieldValue = StringUtil.removeFirstSpace(StringUtil.removeLastSpace(stringArray[i]));
                    shpRecordSave.setAttributeMisc(fieldIndex++, fieldValue, landReport);
                }
            }
        }
    }

    // キー列の値から行の文字列配列を引くマップを作る。
    // キーが重複する行は後の行で上書きされる。
    private HashMap createHashMap(File fileCsv)
    {
        LandReport landReport = appMediator.getLandReport();
        CSVData csvData = new CSVData();
        if(!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport))
        {
            return null;
        }
        int csvRowCount = csvData.getRowCount();
        // Unlike read failures, which go to the report, an empty file also shows a warning dialog.
        if(csvRowCount == 0)
        {
            appMediator.showWarningDialog(MENU_NAME, fileCsv.getAbsolutePath()+"にはデータがありません");
            return null;
        }

        boolean hasHeader = shpIncludeCsv1Dialog.isCsvHasHeader();
        // The dialog's key column is one-based, so column 2 means array index 1.
        int csvColumn1 = shpIncludeCsv1Dialog.getCsvColumn(); // 1, 2, 3
        int csvColumn0 = csvColumn1-1; // 0, 1, 2

        HashMap hashMap = new HashMap(csvRowCount);

        // The width array is sized by the widest row, header included, so every row's columns can
        // index into it.
        int maxColumnCount = 0;
        for(int row = 0; row < csvRowCount; row++)
        {
            int columnCount = csvData.getColumnCount(row);
            if(columnCount > maxColumnCount)
                maxColumnCount = columnCount;
        }
        columnLengthCsv = new int[maxColumnCount]; // createShpDataで列の長さを使うのでフィールドに保持。
        // The header row is excluded from both keys and measured widths.
        for(int row = hasHeader ? 1 : 0; row < csvRowCount; row++)
        {
            int columnCount = csvData.getColumnCount(row);
            // A row shorter than the key column is reported and contributes neither a key nor
            // widths.
            if(columnCount >= csvColumn1)
            {
                String[] stringArray = new String[columnCount];
                for(int col = 0; col < columnCount; col++)
                {
                    stringArray[col] = csvData.getString(row, col);
                    if(stringArray[col] != null)
                    {
                        // Widths are byte counts in the platform default encoding, so a multibyte
                        // character counts as more than one unit.
                        int length = stringArray[col].getBytes().length;
                        if(length > columnLengthCsv[col]) // columnLengthCsv.length >= columnCount
                            columnLengthCsv[col] = length;
                    }
                }

                // A blank-key row is skipped only after its widths have been counted, so it can
                // still widen the fields.
                if(stringArray[csvColumn0] == null || stringArray[csvColumn0].length() == 0)
                {
                    landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()+"の"+(row+1)+"行"+csvColumn1+"列のキーとなる文字列が空白です");
                    continue;
                }
                hashMap.put(stringArray[csvColumn0], stringArray);
            }
            else
                landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath()+"の"+(row+1)+"行目の列数が"+columnCount+"です");
        }
        Chk.wrt("SHPIncludeCsv1Action::createHashMap columnLength.length="+columnLengthCsv.length);

        return hashMap;
    }

    // 元のシェープのフィールドにCSVの列のフィールドを加えた保存用SHPDataを作る
    private SHPData createShpData(File shpFile, SHPData shpDataTT, CSVData defineCsv)
    {
        // Also reached when createHashMap found a CSV whose rows are all empty of columns, leaving
        // a zero-length width array.
        if(columnLengthCsv == null || columnLengthCsv.length == 0)
        {
            ErrorLog.println("SHPIncludeCsv1Action::createShpData null columnLength");
            return null;
        }
        DBFData dbfDataTT = shpDataTT.getDbfData();

        int orgFieldCount = dbfDataTT.getFieldCount();
        String[] orgFieldName = dbfDataTT.getFieldNames(); // 変更しない
        char[]  orgFieldType = dbfDataTT.getFieldType();   // 変更しない Y, T, L, C, D, M, F, N
        int[]   orgFieldLength = dbfDataTT.getFieldLength();   // 変更しない
        int[]   orgDecimalCount = dbfDataTT.getDecimalLength();
        int[]   orgWorkArea = dbfDataTT.getWorkAreaID();
        int[]   orgMDXField = dbfDataTT.getMdxField();

        // CSVの各列の長さをコピー
        int colCount0 = columnLengthCsv.length;
        int[] columnLength = new int[colCount0];
        for(int i = 0; i < columnLength.length; i++)
            columnLength[i] = columnLengthCsv[i];

        int fieldCountCsv = colCount0;
        int fieldCountTotal = orgFieldCount + fieldCountCsv;
        String[] fieldName = new String[fieldCountTotal];
        char[]   fieldType = new char[fieldCountTotal];
        int[]    fieldLength = new int[fieldCountTotal];
        int[]    decimalCount = new int[fieldCountTotal];
        int[]    workArea = new int[fieldCountTotal];
        int[]    mdxField = new int[fieldCountTotal];

        for(int field = 0; field < orgFieldCount; field++) // 元のシェープのフィールドを先に設定する。
        {
            fieldName[field] = orgFieldName[field];
            fieldType[field] = orgFieldType[field];
            fieldLength[field] = orgFieldLength[field];
            decimalCount[field] = orgDecimalCount[field];
            workArea[field] = orgWorkArea[field];
            mdxField[field] = orgMDXField[field];
        }

        // CSVの列に対応するフィールドの名前（簡単な名前）、型（N/F/それ以外:C）、長さ（int）、小数点桁数、workarea, mdxField
        char ch;
        String value;
        for(int k = 0, field = orgFieldCount; k < fieldCountCsv; k++, field++) // フィールドはCSVの一列に対応。元のフィールドの次に設定。
        {
            // The default name is PREFIX joined to k+1 as formatted by Fmt.fmtZero with argument
            // 3, and the default type is character.
            fieldName[field] = PREFIX+Fmt.fmtZero(k +1, 3);
            fieldType[field] = 'C';

            // Width is at least 1, so a column that is empty in every row still gets a one-byte
            // field.
            fieldLength[field] = columnLength[k] > 1 ? columnLength[k] : 1;
            decimalCount[field] = 0;
            workArea[field] = 0; // 0x00
            mdxField[field] = 0; // 0x00

            if(k >= defineCsv.getRowCount()) // CSVが111列だが、定義CSVが108行などのとき
                continue;

            // Definition row k configures appended field k. Column index 0 gives the name, 1 the
            // type, 2 the width and 3 the decimal count; any column the row lacks leaves that
            // default in place.
            int columnCount = defineCsv.getColumnCount(k);
            if(columnCount > 0)
            {
                value = defineCsv.getString(k, 0);
                if(value != null && value.length() > 0)
                {
                    // Names over 10 bytes are rejected because dBase field names hold at most that
                    // many; the default name is then kept.
                    if(value.getBytes().length <= 10)
                    {
                        fieldName[field] = value; // 定義CSVに名前があれば変更
                    }
                    else
                        landReport.report(Reportable.WARNING,
                                "定義CSVの"+(k+1)+"行のフィールド名["+value+"]は長すぎます");
                }
            }
            if(columnCount > 1)
            {
                value = defineCsv.getString(k, 1);
                if(value != null && value.length() > 0)
                {
                    // Only the first character is checked, so a type such as Number selects N.
                    // Anything other than N or F leaves the field as C.
                    ch = value.charAt(0);
                    if(ch == 'N')
                    {
                        fieldType[field] = 'N';
                        if(columnCount > 3)
                        {
                            value = defineCsv.getString(k, 3);
                            if(value != null && value.length() > 0 && StringUtil.isNumber(value))
                            {
                                int count = StringUtil.parseInt(value);
                                // The decimal count starts at 0, so only a positive value from
                                // column index 3 takes effect.
                                if(count > decimalCount[field]) // 大きい値を設定
                                    decimalCount[field] = count;
                            }
                        }
                    }
                    else if(ch == 'F')
                    {
                        fieldType[field] = 'F';
                        if(columnCount > 3)
                        {
                            value = defineCsv.getString(k, 3);
                            if(value != null && value.length() > 0 && StringUtil.isNumber(value))
                            {
                                int count = StringUtil.parseInt(value);
                                if(count > decimalCount[field]) // 大きい値を設定
                                    decimalCount[field] = count;
                            }
                        }
                    }
                    // Cはそのまま
                }
            }
            if(columnCount > 2)
            {
                value = defineCsv.getString(k, 2);
                if(value != null && value.length() > 0 && StringUtil.isNumber(value))
                {
                    int length = StringUtil.parseInt(value);
                    // Over-long widths are reported and clamped rather than rejected, so the row
                    // still widens the field.
                    if(length > 254)
                    {
                        landReport.report(Reportable.WARNING,
                                "定義CSVの"+(k+1)+"行のフィールド長="+length
                                +"はシェープファイルでの最大値254より長すぎます");
                        length = 254; // 最大値に丸める
                    }

                    // The definition width only widens the field, never narrows it: a measured
                    // width of 12 stays 12 with a definition of 8, and becomes 20 with a
                    // definition of 20.
                    if(length > fieldLength[field]) // 大きい値を設定
                    {
                        fieldLength[field] = length;
                    }
                }
            }
        }

        // The new data keeps the original shape type and takes its name and path from shpFile in
        // the save folder.
        SHPData shpData = new SHPData(shpDataTT.getShapeType(),
                shpFile.getName(), shpFile.getAbsolutePath(),
                fieldName, fieldType, fieldLength, decimalCount,
                workArea, mdxField, landReport);
        shpData.setEditable();
        return shpData;
    }
}
