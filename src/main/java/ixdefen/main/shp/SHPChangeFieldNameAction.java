/*
 * Menu action that renames the fields of the target shape data's DBF table. It builds one AttrInfo
 * row per field and shows a dialog reused across calls. If the dialog reports OK, it renames each
 * field whose row holds a non-empty new name and reports each change.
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

public class SHPChangeFieldNameAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;
  /**
   * Used as the action label (with "...") and as the title of both the dialog and the warning.
   */
  public static final String MENU_NAME = "フィールド名変更";

  private SHPData shpDataTarget;
  /**
   * Created on first use and reused afterwards, so pack and centering happen only the first time.
   */
  private SHPChangeFieldNameDialog shpChangeFieldNameDialog;
  private AppMediator appMediator;

  public SHPChangeFieldNameAction(SHPData shpDataTarget, AppMediator appMediator)
  {
    super(MENU_NAME + "...");
    this.shpDataTarget = shpDataTarget;
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent ae)
  {
    DBFData dbfData = shpDataTarget.getDbfData();
    // With no fields the user is warned and no dialog is shown.
    if(dbfData.getFieldCount() == 0) {
      appMediator.showWarningDialog(MENU_NAME, "フィールドがありません");
      return;
    }

    // Rows follow DBF field order, so row i in process0 refers to field i.
    String[] fieldNames = dbfData.getFieldNames();
    AttrInfo attrInfo = new AttrInfo(fieldNames.length);
    for(int i = 0; i < fieldNames.length; i++) {
      attrInfo.addAttribute(fieldNames[i], null, null, false, true);
    }

    LandFrame landFrame = appMediator.getLandFrame();
    if(shpChangeFieldNameDialog == null) {
      shpChangeFieldNameDialog = new SHPChangeFieldNameDialog(MENU_NAME, appMediator);
      shpChangeFieldNameDialog.initialize(attrInfo);
      shpChangeFieldNameDialog.pack();
      shpChangeFieldNameDialog.setLocationToCenter(landFrame);
    }
    else {
      shpChangeFieldNameDialog.initialize(attrInfo);
    }
    shpChangeFieldNameDialog.show();

    // Renaming happens only when the dialog reports OK; otherwise nothing changes.
    if(shpChangeFieldNameDialog.isOK() == false) {
      return;
    }
    process0(attrInfo, dbfData);
  }

  /**
   * The new name is read from each row's attribute value; empty rows keep their name. The report
   * panel is brought up first so each rename is shown as it happens.
   */
  private void process0(AttrInfo attrInfo, DBFData dbfData)
  {
    appMediator.popReportPanel();
    LandReport landReport = appMediator.getLandReport();
    int size = attrInfo.size();
    for(int i = 0; i < size; i++) {
      String fieldNameNew = attrInfo.getAttributeValue(i);
      if(fieldNameNew == null || fieldNameNew.length() == 0) {
        continue;
      }

      String fieldNameOld = dbfData.getFieldName(i);
      dbfData.setFieldName(i, fieldNameNew);

      landReport.report(Reportable.GOODNEWS,
          (i + 1) + "番目のフィールド名を「" + fieldNameOld + "」から「" + fieldNameNew + "」に変更しました");
    }
  }

}
