/*
 * Lets the user change DBF field byte lengths of one shapefile held in memory. actionPerformed
 * builds an AttrInfo row per field showing its current length with the getMaxBytes value in
 * parentheses, shows the dialog, and on OK hands the rows to process0. process0 applies each row
 * whose note holds a value and reports the change. The target SHPData is fixed at construction,
 * and the dialog is created once and re-initialized on each use.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPのフィールド長を、ダイアログで入力された値に変更する。
 */
public class SHPChangeFieldLengthAction
    extends AbstractAction
{
    /** メニュー名 */
    public static final String MENU_NAME = "フィールド長変更";
    
    /** 処理するSHP */
    private SHPData shpDataTarget;
    
    /** ダイアログ */
    private SHPChangeFieldLengthDialog shpChangeFieldLengthDialog;

    /** 仲介オブジェクト */
    private AppMediator appMediator;
    
// メソッド
    
    /**
     * コンストラクタ
     * @param shpDataTarget 処理するSHP
     * @param appMediator 仲介オブジェクト
     */
    public SHPChangeFieldLengthAction(SHPData shpDataTarget, AppMediator appMediator)
    {
        // 親クラス
        super(MENU_NAME + "...");
        
        this.shpDataTarget = shpDataTarget;
        this.appMediator = appMediator;
    }


    /** 
     * ActionListener インターフェイスの実装
     * @param e イベント
     */
    public void actionPerformed(ActionEvent e)
    {
        // DBFのフィールド構成を読み込む
        DBFData dbfData = this.shpDataTarget.getDbfData();
        // With no fields there is nothing to edit, so a warning is shown and no dialog opens.
        if (dbfData.getFieldCount() == 0)
        {
            appMediator.showWarningDialog(MENU_NAME, "フィールドがありません");
            return;
        }
        
        // 最大フィールドバイト数
        int[] maxBytes = this.shpDataTarget.getMaxBytes();
        // A null array is only written to ErrorLog; the user sees no dialog.
        if (maxBytes == null)
        {
            ErrorLog.println("SHPChangeFieldLength::actionPerformed null bytes");
            return;
        }
        
        // ダイアログの初期化
        String[] fieldName = dbfData.getFieldNames();
        int[] fieldLength = dbfData.getFieldLength();
        AttrInfo attrInfo = new AttrInfo(fieldName.length);
        
        // maxBytes is indexed by field, so it must be at least as long as fieldName; e.g. length
        // 10 with value 7 shows as "10(7)".
        for (int i = 0; i < fieldName.length; ++i)
        {
            String length = fieldLength[i] + "(" + maxBytes[i] + ")";
            attrInfo.addAttribute(
                fieldName[i],
                length,
                null,
                false,
                true
            );
        }
        
        // 親コンポーネント
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログ
        if (shpChangeFieldLengthDialog == null)
        {
            // Built, packed and centred once; later calls only reload the rows.
            shpChangeFieldLengthDialog = new SHPChangeFieldLengthDialog(MENU_NAME, appMediator);
            shpChangeFieldLengthDialog.initialize(attrInfo);
            shpChangeFieldLengthDialog.pack();
            shpChangeFieldLengthDialog.setLocationToCenter(landFrame);
        }
        else
        {
            shpChangeFieldLengthDialog.initialize(attrInfo);
        }
        
        // ダイアログを表示
        shpChangeFieldLengthDialog.show();
        // On cancel no length is changed.
        if (!shpChangeFieldLengthDialog.isOK())
        {
            // キャンセル
            return;
        }
        
        // フィールドをセットする
        this.process0(attrInfo, dbfData);
        
        // 終わり
        appMediator.showReportLastRow();
    }
    
    
    /**
     * フィールド長を変更する
     * @param attrInfo フィールド情報
     * @param dbfData 変更先のデータ
     */
    private void process0(AttrInfo attrInfo, DBFData dbfData)
    {
        // The report panel is brought up before the loop so each change is shown as it is
        // reported.
        appMediator.popReportPanel();
        LandReport landReport = appMediator.getLandReport();
        
        int size = attrInfo.size();
        for (int row = 0; row < size; ++row)
        {
            String note = attrInfo.getAttributeNote(row);
            // A row with an empty note keeps its current length; row numbers equal field indexes
            // because the rows were added in field order.
            if (note == null || note.length() == 0) continue;
            
            // The old length is read before setFieldLength so the report can show both values.
            int srcLength = dbfData.getFieldLength(row);
            dbfData.setFieldLength(row, StringUtil.parseInt(note));
            
            landReport.report(
                Reportable.GOODNEWS,
                (row + 1) + "番目のフィールド[" + dbfData.getFieldName(row) + "]のフィールド長を"
                + srcLength + "から" + note + "に変更しました"
            );
        }
    }
}
