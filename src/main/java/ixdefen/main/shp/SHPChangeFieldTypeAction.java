/*
 * Lists each DBF field with its one-letter current type in an AttrInfo, lets the user type new
 * types in a modal dialog, and on OK writes them into the DBFData and reports each change. In each
 * row of the AttrInfo, the value holds the old type and the note holds the user's new type. The
 * dialog is built once and reused. initialize must run before show, and isOK can only be read once
 * show returns.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AttrInfo;
import ixdefen.util.Reportable;

/**
 * SHP/DBFファイルのフィールド型を変更する。
 */
public class SHPChangeFieldTypeAction extends AbstractAction {

    // メニュー名
    public static final String MENU_NAME = "フィールド型変更";

    /**
     * 唯一のコンストラクタ
     * フィールド型を変更するSHPデータを指定する。
     */
    public SHPChangeFieldTypeAction(SHPData shpDataTarget, AppMediator appMediator) {
        super(MENU_NAME + "...");

        this.shpDataTarget = shpDataTarget;
        this.appMediator = appMediator;
    }

    private SHPData shpDataTarget;
    /**
     * Created on the first action and kept, so pack and centering happen only once.
     */
    private SHPChangeFieldTypeDialog shpChangeFieldTypeDialog;
    private AppMediator appMediator;

    /**
     * フィールド型を変更する。
     */
    public void actionPerformed(ActionEvent e) {

        DBFData dbfData = shpDataTarget.getDbfData();
        // With no fields there is nothing to show, so a warning is shown and no dialog opens.
        if (dbfData.getFieldCount() == 0) {
            appMediator.showWarningDialog(MENU_NAME, "フィールドがありません");
            return;
        }

        String[] fieldNames = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        AttrInfo info = new AttrInfo(fieldNames.length);
        for (int i = 0; i < fieldNames.length; i++) {
            Character type = new Character(fieldType[i]);
            // The current type goes in as a one-character value string. The note starts as null,
            // so the new-type column opens blank.
            info.addAttribute(fieldNames[i], type.toString(), null, false, true);
        }

        LandFrame landFrame = appMediator.getLandFrame();
        if (shpChangeFieldTypeDialog == null) {
            shpChangeFieldTypeDialog = new SHPChangeFieldTypeDialog(MENU_NAME, appMediator);
            // initialize clears isOK and loads the fresh AttrInfo, so an earlier OK or earlier
            // edits do not carry over.
            shpChangeFieldTypeDialog.initialize(info);
            shpChangeFieldTypeDialog.pack();
            shpChangeFieldTypeDialog.setLocationToCenter(landFrame);
        }
        else {
            shpChangeFieldTypeDialog.initialize(info);
        }

        // ダイアログ表示
        shpChangeFieldTypeDialog.show();
        // The dialog is modal, so show blocks until OK or cancel disposes it. Only a validated OK
        // leaves isOK true.
        if (!shpChangeFieldTypeDialog.isOK()) {
            return;
        }

        processChanges(info, dbfData);
        appMediator.showReportLastRow();
    }

    /**
     * 変更を適用する。
     */
    private void processChanges(AttrInfo info, DBFData dbfData) {

        // Brings the report panel forward and takes the report object that each change is written
        // to.
        appMediator.popReportPanel();
        LandReport landReport = appMediator.getLandReport();

        int size = info.size();
        for (int i = 0; i < size; i++) {

            // 変更なし
            String newFieldTypeStr = info.getAttributeNote(i);
            // A blank or null note means the user left this field unchanged.
            if (newFieldTypeStr == null || newFieldTypeStr.length() == 0) {
                continue;
            }

            // 新フィールド型
            char newFieldType = newFieldTypeStr.toUpperCase().charAt(0);

            // 現フィールド型
            char oldFieldType = info.getAttributeValue(i).charAt(0);

            // Index i is the DBF field index, because the AttrInfo was filled in field order.
            dbfData.setFieldType(i, newFieldType);

            // The report uses 1-based numbering: i = 2 reads "3番目のフィールド".
            landReport.report(Reportable.GOODNEWS,
                    (i + 1) + "番目のフィールド["
                    + dbfData.getFieldName(i) + "]のフィールド型を"
                    + oldFieldType + "から" + newFieldType + "に変更しました");
        }
    }

}
