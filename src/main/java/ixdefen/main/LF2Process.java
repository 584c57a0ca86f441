/*
 * Static helpers that an AppMediator-based UI calls to fill owner fields from a code, to assign
 * map numbers to land parcels, and to load CSV lookup tables. The four read methods each parse one
 * CSV file and store the result in a static holder on LF2Info. updateOwnerFromCode reads the
 * code-name and postal tables back from that holder, so it returns false until readCodeName has
 * succeeded. updateAtrMapNumber changes parcel attribute records, saves their earlier state into a
 * GeoStateEdit for undo, and logs findings into two CheckInfo lists.
 */
package ixdefen.main;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JTextField;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.csv.CSVCodeName;
import ixdefen.file.csv.CSVPlaceName;
import ixdefen.file.csv.CSVPostalCode;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LF2Process {
    /** 所有者コードから所有者情報、所有者住所情報を設定する
     * @param isSkip boolean 処理を行わず、設定内容なしでもtrueを返す
     * @param parent String 警告ダイアログのタイトル
     * @param codeField JTextField 所有者コード
     * @param kanaField JTextField 所有者カナ（設定用）
     * @param nameField JTextField 所有者名（設定用）
     * @param addressField JTextField 所有者住所（設定用）
     * @param postalField JTextField 所有者郵便番号（設定用）
     * @param mediator AppMediator
     * @return boolean
     */
    static final boolean updateOwnerFromCode(boolean isSkip,
                                             String parent,
                                             JTextField codeField,
                                             JTextField kanaField,
                                             JTextField nameField,
                                             JTextField addressField,
                                             JTextField postalField,
                                             AppMediator mediator) {

        CSVCodeName csvCodeName=LF2Info.getCsvCodeName();
        // A missing code-name table makes the method fail even when isSkip is true, so the skip
        // path reports success only if the table is loaded.
        if(csvCodeName==null) return false;
        if(isSkip) return true;
        // The code is first passed through StringUtil.getFullString, and a null or empty result
        // counts as no input.
        String ownerCode=StringUtil.getFullString(codeField.getText());
        if(ownerCode==null||ownerCode.length()==0) {
            mediator.showWarningDialog(parent,"所有者コードが入力されていません");
            return false;
        }
        String[] ownerNames=csvCodeName.getOwnerName(ownerCode,true);
        if(ownerNames==null||ownerNames.length==0) {
            mediator.showWarningDialog(parent,"所有者コード["+ownerCode+
                "]に該当するデータが情報テーブル(C)にありません");
            return false;
        }
        // With a single match, index 0 is used with no dialog. With two or more, the user picks,
        // and only the first selected index is used.
        int select=0;
        if(ownerNames.length>=2) {
            ListSelectionDialog ds=new ListSelectionDialog("所有者名",false);
            ds.initialize(ownerNames,false);
            ds.pack();
            ds.setLocationToCenter(mediator.getLandFrame());
            ds.show();
            // The selection is read as soon as show returns; an empty selection ends the method
            // with a warning.
            int[] selected=ds.getSelectedIndices();
            if(selected==null||selected.length==0) {
                mediator.showWarningDialog(parent,"所有者名が選択されていません");
                return false;
            }
            select=selected[0];
        }
        LandReport report=mediator.getLandReport();
        // The kana list is read with the same index as the name list; if it is shorter or holds
        // null there, the kana field is left unchanged and nothing is reported.
        String[] kanaNames=csvCodeName.getPronunciation(ownerCode,1,true);
        if(kanaNames!=null&&kanaNames.length>select&&kanaNames[select]!=null) {
            kanaField.setText(kanaNames[select]);
            report.report(Reportable.REPORT,"所有者コード["+ownerCode+
                "]から所有者カナ["+kanaNames[select]+"]設定しました");
        }
        nameField.setText(ownerNames[select]);
        report.report(Reportable.REPORT,"所有者コード["+ownerCode+
            "]から所有者["+ownerNames[select]+"]設定しました");
        String[] ownerAddress=csvCodeName.getOwnerAddress(ownerCode,1,true);
        // Returning false here comes after the name, and possibly the kana, are already written,
        // so a false result can still leave fields changed.
        if(ownerAddress==null||ownerAddress.length<=select) return false;
        addressField.setText(ownerAddress[select]);
        report.report(Reportable.REPORT,"所有者コード["+ownerCode+
            "]から住所["+ownerAddress[select]+"]設定しました");
        CSVPostalCode csvPostalCode=LF2Info.getCsvPostalCode();
        // Without a postal table the address is set but the postal field is left as it was, and
        // the call still counts as success.
        if(csvPostalCode==null) return true;
        String keyAddress=StringUtil.getBeforeNumber(ownerAddress[select]);
        String postalCode=csvPostalCode.getPostalCode(keyAddress,true);
        // Only a result of exactly 8 characters is accepted: "123-4567" is written to the field,
        // while "1234567" (7 characters) falls through to the report that no postal code was
        // found.
        if(postalCode!=null&&postalCode.length()==8) {
            postalField.setText(postalCode);
            report.report(Reportable.REPORT,"住所["+keyAddress+"]から郵便番号["+postalCode+"]設定しました");
        }else {
            report.report(Reportable.REPORT,"住所から郵便番号は特定できませんでした");
        }
        return true;
    }

    /** 筆属性と地図番号を更新する
     * @param data LF2Data
     * @param info CheckInfo
     * @param mapInfo CheckInfo
     * @param edit GeoStateEdit
     * @param report LandReport
     * @return int
     */
    public static int updateAtrMapNumber(LF2Data data,
                                         CheckInfo info, CheckInfo mapInfo,
                                         GeoStateEdit edit, LandReport report) {
        // Returns the number of non-deleted parcels that intersect at least one non-deleted map
        // sheet. If the data has no parcels or no map sheets, it returns 0 before any state is
        // saved or logged.
        ArrayList al=data.getFieldList();
        int fieldSize=al.size();
        if(fieldSize==0) return 0;
        ArrayList mapList=data.getMapList();
        int mapSize=mapList.size();
        if(mapSize==0) return 0;

        int count=0; // 地図番号を設定した筆の数
        Rect2d rect=new Rect2d();
        // One list is reused for every parcel and cleared at the start of each pass, so it only
        // ever holds the current parcel's map numbers.
        ArrayList mapNumber=new ArrayList(100);
        Object[] fieldData=al.toArray();
        Object[] mapedData=mapList.toArray();
        for(int i=0;i<fieldSize;i++) {
            LF2Field field=(LF2Field)fieldData[i];
            if(field.isDeleted()) continue; // 削除筆は処理しない
            String codeNumber=field.getPlaceName();
            LF2AtrRec atrRec=field.getAtrRec();
            // The new record is built from the parcel's own codes and names. The parcel's state is
            // saved before the record is attached, so undo restores the parcel without it.
            if(atrRec==null) { // 筆属性情報がない場合は生成する
                atrRec=new LF2AtrRec(
                    field.getBigCode(),field.getSmallCode(),
                    field.getBigName(),field.getSmallName(),
                    field.getPlaceName(),field);
                field.storeState(edit.getPreState());
                field.setAttRec(atrRec);
                data.addAtrRec(atrRec);
                atrRec.setDeleted(true); // アンドゥ前の状態は削除として保存する
                atrRec.storeState(edit.getPreState());
                atrRec.setDeleted(false);
                // AppOpt.hide, given the number of entries so far, decides whether this entry
                // masks the parcel number as "###" and drops the parcel and its reference point.
                // Later entries can be masked while earlier ones are not.
                boolean isHideNumber=AppOpt.hide(info.size());
                info.addInfo("("+(info.size()+1)+") 筆属性情報を生成"+
                             " 地番=["+(isHideNumber?"###":codeNumber)+"]",
                             isHideNumber?null:field,
                             isHideNumber?null:field.getReferPoint(true));
            }
            // The old count is taken before the map numbers are cleared, so a change in count can
            // be reported afterwards.
            int lastMapSize=atrRec.getMapNumberSize();
            atrRec.storeState(edit.getPreState()); // アンドゥ用に変更前の地図番号を保存する
            // The record is cleared even when no sheet turns out to intersect, so such a parcel
            // ends with no map numbers; its earlier ones are kept only in the saved undo state.
            atrRec.clearMapNumber();
            mapNumber.clear();
            int pointSize=field.getCount();
            double[] xOrd=field.getX();
            double[] yOrd=field.getY();
            // The bounding rectangle is computed once per parcel into the shared rect. It is then
            // passed with the coordinates to every sheet's isInside test.
            Geom2d.getRectangle(pointSize,xOrd,yOrd,rect);
            for(int j=0;j<mapSize;j++) {
                LF2MapRec map=(LF2MapRec)mapedData[j];
                if(map.isDeleted()) continue; // 削除図面は処理しない
                // Numbers are collected in map-list order, and two sheets with the same number
                // both pass it to addMapNumber.
                if(map.isInside(pointSize,xOrd,yOrd,rect)) mapNumber.add(map.getMapNumber());
            }
            int numberSize=mapNumber.size();
            if(numberSize>0) {
                for(int j=0;j<numberSize;j++) atrRec.addMapNumber((String)mapNumber.get(j));
                int currentMapSize=atrRec.getMapNumberSize();
                // Only a change in the count is logged: going from 1 to 3 numbers logs "1 ⇒ 3",
                // but replacing 2 numbers with 2 different ones logs nothing.
                if(lastMapSize!=currentMapSize) {
                    boolean isHideNumber=AppOpt.hide(mapInfo.size());
                    mapInfo.addInfo("("+(mapInfo.size()+1)+") 地図番号数 "+
                                    lastMapSize+" ⇒ "+currentMapSize+
                                    " 地番=["+(isHideNumber?"###":codeNumber)+"]",
                                    isHideNumber?null:field,
                                    isHideNumber?null:field.getReferPoint(true));
                }
                // The count grows only for parcels with at least one matching sheet. Parcels with
                // none are logged in info instead.
                count++;
            }else { // 地図番号と交わる図面がない
                boolean isHideNumber=AppOpt.hide(info.size());
                info.addInfo("("+(info.size()+1)+") 地図番号と交わらない図形"+
                             " 地番=["+(isHideNumber?"###":codeNumber)+"]",
                             isHideNumber?null:field,
                             isHideNumber?null:field.getReferPoint(true));
            }
        }
        return count;
    }

    /** 大字・小字CSVファイルを新規読み込みする
     * @param csvFile String
     * @param mediator AppMediator
     */
    public static void readBigSmall(String csvFile,AppMediator mediator) {
        // A null or empty path returns with no message, while a path to a missing file gives a
        // warning.
        if(csvFile==null||csvFile.length()==0) return;
        LandReport report=mediator.getLandReport();
        File inputFile=new File(csvFile);
        String fileName=inputFile.getName();
        if(!inputFile.exists()) {
            report.report(Reportable.WARNING,csvFile+"はありません");
            return;
        }
        CSVBigSmall csvBigSmall=new CSVBigSmall();
        // If parsing fails, the method returns before anything is replaced, so the table loaded
        // earlier stays in use.
        if(!csvBigSmall.readCsvSlkFile(csvFile,fileName,report)) return;
        // The table goes to both panels when they exist and to LF2Info, so the panels and later
        // lookups share the same object.
        LF2AtrPanel lf2AtrPanel=mediator.getLf2AtrPanel();
        if(lf2AtrPanel!=null) lf2AtrPanel.setBigSmall(csvBigSmall);
        LF2UndPanel lf2UndPanel=mediator.getLf2UndPanel();
        if(lf2UndPanel!=null) lf2UndPanel.setBigSmall(csvBigSmall);
        LF2Info.setCsvBigSmall(csvBigSmall);
        report.report(Reportable.GOODNEWS,csvFile+"をリードしました");
    }

    /** 郵便番号CSVファイルを新規読み込みする
     * @param csvFile String
     * @param mediator AppMediator
     */
    public static void readPostalCode(String csvFile,AppMediator mediator) {
        if(csvFile==null||csvFile.length()==0) return;
        LandReport report=mediator.getLandReport();
        File inputFile=new File(csvFile);
        String fileName=inputFile.getName();
        if(!inputFile.exists()) {
            report.report(Reportable.WARNING,csvFile+"はありません");
            return;
        }
        CSVPostalCode csvPostalCode=new CSVPostalCode();
        // As with the other tables, a failed parse leaves the earlier postal table in LF2Info; the
        // new table is used only on later lookups.
        if(!csvPostalCode.readCsvSlkFile(csvFile,fileName,report)) return;
        LF2Info.setCsvPostalCode(csvPostalCode);
        report.report(Reportable.GOODNEWS,csvFile+"をリードしました");
    }

    /** 地名CSVファイルを新規読み込みする
     * @param csvFile String
     * @param mediator AppMediator
     */
    public static void readPlaceName(String csvFile,AppMediator mediator) {
        if(csvFile==null||csvFile.length()==0) return;
        LandReport report=mediator.getLandReport();
        File inputFile=new File(csvFile);
        String fileName=inputFile.getName();
        if(!inputFile.exists()) {
            report.report(Reportable.WARNING,csvFile+"はありません");
            return;
        }
        CSVPlaceName csvPlaceName=new CSVPlaceName();
        // A failed parse returns before setCsvPlaceName, so the earlier place-name table is kept.
        if(!csvPlaceName.readCsvSlkFile(csvFile,fileName,report)) return;
        LF2Info.setCsvPlaceName(csvPlaceName);
        report.report(Reportable.GOODNEWS,csvFile+"をリードしました");
    }

    /** 情報テーブル(C)CSVファイルを新規読み込みする
     * @param csvFile String
     * @param mediator AppMediator
     */
    public static void readCodeName(String csvFile,AppMediator mediator) {
        if(csvFile==null||csvFile.length()==0) return;
        LandReport report=mediator.getLandReport();
        File inputFile=new File(csvFile);
        String fileName=inputFile.getName();
        if(!inputFile.exists()) {
          report.report(Reportable.WARNING,csvFile+"はありません");
          return;
        }
        CSVCodeName csvCodeName=new CSVCodeName();
        // Only a table that parsed successfully replaces the one that updateOwnerFromCode reads.
        if(!csvCodeName.readCsvSlkFile(csvFile,fileName,report)) return;
        LF2Info.setCsvCodeName(csvCodeName);
        report.report(Reportable.GOODNEWS,csvFile+"をリードしました");
    }
}
