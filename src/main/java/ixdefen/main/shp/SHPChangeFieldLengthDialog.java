/*
 * Shows a modal table of fields where the user types a new length for each field, then checks
 * those entries before accepting them. The constructor builds the layout and reads saved dialog
 * settings. initialize hands the same AttrInfo to the table and clears the result flag. On OK,
 * checkValues warns through appMediator and stops at the first problem; otherwise it asks for
 * confirmation with a list of the changes. Only after the user confirms are the settings saved,
 * isOK set and the dialog disposed, so the caller reads isOK after show returns.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.util.AttrInfo;
import ixdefen.util.StringUtil;

class SHPChangeFieldLengthDialog extends JDialog 
{
  /**
   * Rows being edited: each row's note holds the typed new length and its value holds the current
   * length, which is how checkValues reads them.
   */
  private AttrInfo attrInfo;
  private AppMediator appMediator;
  /**
   * Cleared by initialize and by Cancel, and set only after OK passes every check.
   */
  private boolean isOK = false;

  private SHPChangeFieldLengthTable shpChangeFieldLengthTable = new SHPChangeFieldLengthTable();
  private JPanel jPanelMain = new JPanel();
  private JPanel jPanelCenter = new JPanel();
  private JPanel jPanelSouth = new JPanel();
  private JButton jButtonCancel = new JButton();
  private JButton jButtonOK = new JButton();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JScrollPane jScrollPane = new JScrollPane(shpChangeFieldLengthTable);
  private ButtonGroup buttonGroupRecord = new ButtonGroup();
  private TitledBorder titledBorderNorth;
  private JLabel jLabelEnterKey = new JLabel();
  private BorderLayout borderLayout2 = new BorderLayout();

  /**
   * Builds the components, then loads saved settings; an exception thrown during layout is printed
   * and construction still finishes.
   */
  SHPChangeFieldLengthDialog(String title, AppMediator appMediator)
  {
    setTitle(title);
    this.appMediator = appMediator;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    updateIni(true);
  }

  private void jbInit() throws Exception
  {
    titledBorderNorth = new TitledBorder("");
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonCancel_actionPerformed(e);
        }
      });
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonOK_actionPerformed(e);
        }
      });
    jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Modal, so show() blocks the caller until dispose, and the caller can read isOK afterwards.
    setModal(true);
    jPanelMain.setLayout(borderLayout1);
    jPanelCenter.setLayout(borderLayout2);
    jScrollPane.setPreferredSize(new Dimension(300, 300));
    jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
    titledBorderNorth.setTitle("参照図形が複数の場合");

    jLabelEnterKey.setBackground(Color.yellow);
    jLabelEnterKey.setText("新フィールド長のタイプ後、エンターキーをタイプしてください");
    jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
    jPanelCenter.add(jLabelEnterKey, BorderLayout.NORTH);

    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
    jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
    getContentPane().add(jPanelMain, BorderLayout.CENTER);
  }

  /**
   * true loads settings from a DialogInit built with the dialog title, false saves them; the
   * constructor reads and a successful OK saves.
   */
  private void updateIni(boolean read)
  {
    DialogInit dialogInit = new DialogInit(getTitle());
    if(read == true) {
      dialogInit.readFile();
    }
    if(read == false) {
      dialogInit.saveFile();
    }
  }

  private void updateEnabled()
  {
  }

  /**
   * Call before every show, because it resets isOK so an earlier OK does not carry over to the
   * next use.
   */
  void initialize(AttrInfo attrInfo)
  {
    this.attrInfo = attrInfo;

    isOK = false;
    shpChangeFieldLengthTable.setAttrInfo(attrInfo);

    updateEnabled();
  }

  boolean isOK()
  {
    return isOK;
  }

  /**
   * Call after pack so getSize is real: a 800x600 frame at (100,100) and a 300x300 dialog give
   * (350,250), and the result is then clamped so the dialog stays on screen.
   */
  void setLocationToCenter(JFrame landFrame)
  {
    Dimension dialogSize = getSize();
    Dimension frameSize = landFrame.getSize();
    Dimension screenSize = getToolkit().getScreenSize();

    Point p = landFrame.getLocation();
    p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

    p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
    p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));

    setLocation(p.x, p.y);
  }

  /**
   * Rows whose note is null or empty are skipped by every pass, so only typed rows are checked and
   * listed.
   */
  private boolean checkValues()
  {
    int size = attrInfo.size();

    // At least one row must have a new length, or the user is warned and nothing proceeds.
    boolean existFieldLength = false;
    for(int i = 0; i < size; i++) {
      String fieldLength = attrInfo.getAttributeNote(i);
      if(fieldLength == null || fieldLength.length() == 0) {
        continue;
      }
      existFieldLength = true;
    }
    if(existFieldLength == false) {
      String title = getTitle();
      String message = "変更後のフィールド長が指定されていません";
      appMediator.showWarningDialog(title, message);
      return false;
    }

    // Each typed length must pass the integer test and lie in 1..254 inclusive: "abc" fails the
    // digit test, "0" is below 1 and "255" is above the maximum.
    for(int i = 0; i < size; i++) {
      String fieldLength = attrInfo.getAttributeNote(i);
      if(fieldLength == null || fieldLength.length() == 0) {
        continue;
      }
      if(StringUtil.isIntegerNumber(fieldLength) == false) {
        String title = getTitle();
        String message = (i + 1) + "番目のフィールド長[" + fieldLength + "]に数字以外がふくまれています";
        appMediator.showWarningDialog(title, message);
        return false;
      }
      int fieldLengthI = StringUtil.parseInt(fieldLength);
      if(fieldLengthI <= 0) {
        String title = getTitle();
        String message = (i + 1) + "番目のフィールド長[" + fieldLength + "]は1未満です";
        appMediator.showWarningDialog(title, message);
        return false;
      }
      if(fieldLengthI > 254) {
        String title = getTitle();
        String message = (i + 1) + "番目のフィールド長[" + fieldLength + "]は最大値254よりも大きいです";
        appMediator.showWarningDialog(title, message);
        return false;
      }
    }

    // Rejects a new length equal to the current one. A current value such as "10(2)" is cut at '('
    // and compares as 10. A value starting with '(' has index 0 and is kept whole, and rows with
    // an empty current value skip this check.
    for(int i = 0; i < size; i++) {
      String fieldLength = attrInfo.getAttributeNote(i);
      if(fieldLength == null || fieldLength.length() == 0) {
        continue;
      }
      String fieldLengthOld = attrInfo.getAttributeValue(i);
      if(fieldLengthOld == null || fieldLengthOld.length() == 0) {
        continue;
      }
      int index = fieldLengthOld.indexOf('(');
      if(index > 0) {
        fieldLengthOld = fieldLengthOld.substring(0, index);
      }
      if(StringUtil.parseInt(fieldLength) == StringUtil.parseInt(fieldLengthOld)) {
        String title = getTitle();
        String message = (i + 1) + "番目のフィールド[" + fieldLength + "]が変更前と同じです";
        appMediator.showWarningDialog(title, message);
        return false;
      }
    }

    for(int i = 0; i < size; i++) {
      String fieldLength = attrInfo.getAttributeNote(i);
      if(fieldLength == null || fieldLength.length() == 0) {
        continue;
      }
      StringUtil.parseInt(fieldLength);
    }

    // Lists each change as position, name, old and new: row 3 named CODE with "10(2)" and "20"
    // adds " 3 CODE [10] -> [20]". Declining the confirmation returns false.
    String message = "フィールド長を変更します";
    for(int i = 0; i < size; i++) {
      String fieldLength = attrInfo.getAttributeNote(i);
      if(fieldLength == null || fieldLength.length() == 0) {
        continue;
      }
      String fieldName = attrInfo.getAttributeName(i);
      String fieldLengthOld = attrInfo.getAttributeValue(i);
      int index = fieldLengthOld.indexOf('(');
      if(index > 0) {
        fieldLengthOld = fieldLengthOld.substring(0, index);
      }
      message += "\n " + (i + 1) + " " + fieldName + " [" + fieldLengthOld + "] -> [" + fieldLength + "]";
    }
    message += "\n変更を元に戻すことはできません";
    String title = getTitle();
    if(appMediator.showConfirmDialog(title, message) == false) {
      return false;
    }

    return true;
  }

  /**
   * A failed check returns early, leaving the dialog open with the entries intact so they can be
   * corrected.
   */
  private void jButtonOK_actionPerformed(ActionEvent e)
  {
    if(checkValues() == false) {
      return;
    }
    updateIni(false);
    isOK = true;
    this.dispose();
  }

  /**
   * Cancel leaves the saved settings untouched and reports isOK false.
   */
  private void jButtonCancel_actionPerformed(ActionEvent e)
  {
    isOK = false;
    this.dispose();
  }
}
