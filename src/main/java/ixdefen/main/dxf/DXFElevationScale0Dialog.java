/*
 * Modal dialog that collects the settings for an elevation scale written to DXF: a base point (two
 * survey coordinates and an elevation), a tick interval chosen from seven fixed radio buttons, one
 * option checkbox and the output DXF path. The titled constructor builds the controls, then loads
 * saved values from the ini store keyed by the dialog title. The caller calls initialize, shows
 * the dialog, and after it closes reads isOK and the getters. OK validates the three numeric
 * fields, writes all control values back to the ini store and disposes, while Cancel only
 * disposes. Settings can also be saved to or loaded from a file the user picks.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DXFElevationScale0Dialog
      extends JDialog
{
   private static final long serialVersionUID = 1L;

   /**
    * Supplies the frame for the file chooser, the report used with user-chosen ini files and the
    * reference point; it is set only by the titled constructor, so the no-argument constructor
    * leaves it null.
    */
   private AppMediator appMediator;

   /**
    * Cleared by initialize and Cancel and set only after checkValid passes in processButtonOk, so
    * closing the window keeps the false value set by initialize.
    */
   private boolean isOK; // OK ボタンが押された

   /**
    * Groups the seven interval buttons so at most one is selected; 100m is preselected in the
    * constructor.
    */
   private final ButtonGroup buttonGroupScale = new ButtonGroup();

   private JTextField jTextFieldSaveDxf;

   private JTextField jTextFieldCoordinateX;
   private JTextField jTextFieldCoordinateY;
   private JTextField jTextFieldCoordinateZ;
   private JRadioButton jRadioButtonScale10m;
   private JRadioButton jRadioButtonScale20m;
   private JRadioButton jRadioButtonScale50m;
   private JRadioButton jRadioButtonScale100m;
   private JRadioButton jRadioButtonScale200m;
   private JRadioButton jRadioButtonScale500m;
   private JRadioButton jRadioButtonScale1000m;
   private JCheckBox jCheckBoxOptionDisplayConfirm;

   /**
    * 構築子
    */
   public DXFElevationScale0Dialog()
   {
      // Four equal rows hold coordinates, interval, option and output file; the OK, Cancel,
      // settings and help buttons sit below in the SOUTH area.
      JPanel contentPane = new JPanel();
      getContentPane().add(contentPane, BorderLayout.CENTER);
      contentPane.setLayout(new GridLayout(4, 1, 0, 0));

      JPanel panelCoordinate = new JPanel();
      panelCoordinate.setBorder(new TitledBorder(
            UIManager.getBorder("TitledBorder.border"), "標高スケールの作成位置（測量X、測量Y、標高）",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
      contentPane.add(panelCoordinate);

      // Four columns are filled in add order: Y field, X field, elevation field, then the
      // reference-point button.
      panelCoordinate.setLayout(new GridLayout(0, 4, 0, 0));

      jTextFieldCoordinateY = new JTextField();
      jTextFieldCoordinateY.setText("0.0");
      jTextFieldCoordinateY.setHorizontalAlignment(SwingConstants.RIGHT);
      panelCoordinate.add(jTextFieldCoordinateY);
      jTextFieldCoordinateY.setColumns(10);

      JButton jButtonSetReferenceXY = new JButton("参照点から取得");
      // The listener is attached here, but the button is added to the panel only after the three
      // fields so that it takes the fourth column.
      jButtonSetReferenceXY.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            processSetReferenceXY();
         }

      });

      jTextFieldCoordinateX = new JTextField();
      jTextFieldCoordinateX.setText("0.0");
      jTextFieldCoordinateX.setHorizontalAlignment(SwingConstants.RIGHT);
      jTextFieldCoordinateX.setColumns(10);
      panelCoordinate.add(jTextFieldCoordinateX);

      jTextFieldCoordinateZ = new JTextField();
      jTextFieldCoordinateZ.setText("0.0");
      jTextFieldCoordinateZ.setHorizontalAlignment(SwingConstants.RIGHT);
      jTextFieldCoordinateZ.setColumns(10);
      panelCoordinate.add(jTextFieldCoordinateZ);

      panelCoordinate.add(jButtonSetReferenceXY);

      JPanel panelScale = new JPanel();
      panelScale.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
            "目盛りの間隔（Ｚ値の間隔）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
                  0, 0, 0)));
      contentPane.add(panelScale);
      // Seven columns put the seven interval buttons on one row.
      panelScale.setLayout(new GridLayout(0, 7, 0, 0));

      jRadioButtonScale10m = new JRadioButton("10m");
      buttonGroupScale.add(jRadioButtonScale10m);
      panelScale.add(jRadioButtonScale10m);

      jRadioButtonScale20m = new JRadioButton("20m");
      panelScale.add(jRadioButtonScale20m);
      buttonGroupScale.add(jRadioButtonScale20m);

      jRadioButtonScale50m = new JRadioButton("50m");
      panelScale.add(jRadioButtonScale50m);
      buttonGroupScale.add(jRadioButtonScale50m);

      jRadioButtonScale100m = new JRadioButton("100m");
      panelScale.add(jRadioButtonScale100m);
      buttonGroupScale.add(jRadioButtonScale100m);
      jRadioButtonScale100m.setSelected(true);

      jRadioButtonScale200m = new JRadioButton("200m");
      panelScale.add(jRadioButtonScale200m);
      buttonGroupScale.add(jRadioButtonScale200m);

      jRadioButtonScale500m = new JRadioButton("500m");
      panelScale.add(jRadioButtonScale500m);
      buttonGroupScale.add(jRadioButtonScale500m);

      jRadioButtonScale1000m = new JRadioButton("1000m");
      panelScale.add(jRadioButtonScale1000m);
      buttonGroupScale.add(jRadioButtonScale1000m);

      JPanel panelOption = new JPanel();
      panelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));
      contentPane.add(panelOption);
      panelOption.setLayout(new GridLayout(0, 1, 0, 0));

      jCheckBoxOptionDisplayConfirm = new JCheckBox("確認リストに線を表示");
      jCheckBoxOptionDisplayConfirm.setSelected(true);
      panelOption.add(jCheckBoxOptionDisplayConfirm);

      JPanel panelSaveDxf = new JPanel();
      panelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
            "保存するDXFファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
      contentPane.add(panelSaveDxf);
      panelSaveDxf.setLayout(new BorderLayout(0, 0));

      jTextFieldSaveDxf = new JTextField();
      jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
      jTextFieldSaveDxf.setColumns(10);
      panelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);

      JButton jButtonSaveSelect = new JButton("選択");
      jButtonSaveSelect.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Lets the user pick the output path into jTextFieldSaveDxf; it uses appMediator, so
            // it needs the titled constructor.
            DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
         }
      });
      panelSaveDxf.add(jButtonSaveSelect, BorderLayout.EAST);

      JPanel panelButton = new JPanel();
      getContentPane().add(panelButton, BorderLayout.SOUTH);
      // The cast holds because a new JPanel uses FlowLayout by default.
      FlowLayout flowLayout = (FlowLayout) panelButton.getLayout();
      flowLayout.setVgap(5);

      JButton jButtonOk = new JButton("OK");
      jButtonOk.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            processButtonOk();
         }
      });
      panelButton.add(jButtonOk);

      JButton jButtonCancel = new JButton("キャンセル");
      jButtonCancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            processButtonCancel();
         }
      });
      panelButton.add(jButtonCancel);

      JButton jButtonInitSave = new JButton("設定を保存");
      jButtonInitSave.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            processButtonInitSave();
         }
      });
      panelButton.add(jButtonInitSave);

      JButton jButtonInitOpen = new JButton("設定を開く");
      jButtonInitOpen.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            processButtonInitOpen();
         }
      });
      panelButton.add(jButtonInitOpen);

      JButton jButtonHelp = new JButton("ヘルプ");
      jButtonHelp.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            DialogHelp.processHelp("DXFElevationScale0Dialog");
         }
      });
      panelButton.add(jButtonHelp);
   }

   /**
    * 構築子
    * @param title String
    * @param appMediator AppMediator
    */
   public DXFElevationScale0Dialog(String title, AppMediator appMediator)
   {
      // Must come first, because updateIni below needs the controls to exist.
      this(); // コンテントペーンなどの作成

      // The title must be set before updateIni, because DialogInit is built from getTitle(), and
      // checkValid also passes the title to its messages.
      this.setTitle(title);

      this.appMediator = appMediator;

      // Being modal, setVisible(true) blocks the caller until the dialog is disposed.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setModal(true);

      // Loads the last saved settings from the default ini over the defaults set in the
      // no-argument constructor.
      updateIni(true, null);

      Chk.wrt("DXFElevationScale0Dialog::DXFElevationScale0Dialog menuName=" + title);
   }

   /**
    * iniファイルの読み込みと設定
    * @param bReadIni boolean
    * @param file File
    */
   private void updateIni(
         boolean bReadIni,
         File file)
   {
      // One method serves both directions: with bReadIni true the file is read before the controls
      // are passed to dialogInit, and with false the controls are passed first and the file is
      // written afterwards.
      DialogInit dialogInit = new DialogInit(this.getTitle());
      if (bReadIni) {
         if (file == null) {
            // A null file means the default settings file for this title; a chosen file is read
            // through its absolute path together with the land report from appMediator.
            dialogInit.readFile();
         }
         else {
            dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
         }
      }
      // Each key must match between save and load; the checkbox uses the key
      // CheckBoxOptionDisplayConfirm without the leading j, so renaming any key loses previously
      // saved values.
      dialogInit.updateIni(jTextFieldCoordinateY, "jTextFieldCoordinateY", bReadIni);
      dialogInit.updateIni(jTextFieldCoordinateX, "jTextFieldCoordinateX", bReadIni);
      dialogInit.updateIni(jTextFieldCoordinateZ, "jTextFieldCoordinateZ", bReadIni);

      dialogInit.updateIni(jRadioButtonScale1000m, "jRadioButtonScale1000m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale500m, "jRadioButtonScale500m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale200m, "jRadioButtonScale200m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale100m, "jRadioButtonScale100m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale50m, "jRadioButtonScale50m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale20m, "jRadioButtonScale20m", bReadIni);
      dialogInit.updateIni(jRadioButtonScale10m, "jRadioButtonScale10m", bReadIni);

      dialogInit.updateIni(jCheckBoxOptionDisplayConfirm, "CheckBoxOptionDisplayConfirm", bReadIni);
      dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", bReadIni);

      // Saving happens only after every control has been handed to dialogInit; after a load,
      // updateEnabled is called instead.
      if (bReadIni == false) {
         if (file == null) {
            dialogInit.saveFile();
         }
         else {
            dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
         }
      }
      else {
         updateEnabled();
      }
   }

   /**
    * 有効・無効の設定
    */
   private void updateEnabled()
   {
   }

   /**
    * 初期化
    */
   void initialize()
   {
      // Called before each showing so that a reused dialog does not report an earlier OK.
      isOK = false;
   }

   /**
    * Checks the three coordinate fields in display order and stops at the first failure; the
    * labels passed to SwingUtil.checkDouble are 測量X for the Y field and 測量Y for the X field.
    * Returns true only if all three pass.
    */
   private boolean checkValid()
   {
      String title = this.getTitle();
      if (SwingUtil.checkDouble(title, "測量X", this.jTextFieldCoordinateY) == false) {
         return false;
      }
      if (SwingUtil.checkDouble(title, "測量Y", this.jTextFieldCoordinateX) == false) {
         return false;
      }
      if (SwingUtil.checkDouble(title, "標高", this.jTextFieldCoordinateZ) == false) {
         return false;
      }

      return true;
   }

   // ////////////////////////////////////////////////////
   // 値を返すメソッド

   /**
    * OKがクリックされた
    * @return boolean true=OK、false=キャンセル
    */
   boolean isOK()
   {
      return isOK;
   }

   /**
    * X座標値を取得
    * @return double
    */
   double getCoordinateX()
   {
      // Parsed again on each call from the field text; after OK the text has already passed
      // checkValid.
      return StringUtil.parseDouble(jTextFieldCoordinateX.getText());
   }

   /**
    * Y座標値を取得
    * @return double
    */
   double getCoordinateY()
   {
      return StringUtil.parseDouble(jTextFieldCoordinateY.getText());
   }

   /**
    * 標高座標値を取得
    * @return double
    */
   double getCoordinateZ()
   {
      return StringUtil.parseDouble(jTextFieldCoordinateZ.getText());
   }

   /**
    * 目盛りの間隔（Ｚ値の間隔）を取得
    * @return double
    */
   double getScaleMeter()
   {
      // Tests the buttons from 10m upward and returns the first selected one; the float literals
      // widen to the same whole-number doubles.
      if (jRadioButtonScale10m.isSelected()) {
         return 10.0f;
      }
      if (jRadioButtonScale20m.isSelected()) {
         return 20.0f;
      }
      if (jRadioButtonScale50m.isSelected()) {
         return 50.0f;
      }
      if (jRadioButtonScale100m.isSelected()) {
         return 100.0f;
      }
      if (jRadioButtonScale200m.isSelected()) {
         return 200.0f;
      }
      if (jRadioButtonScale500m.isSelected()) {
         return 500.0f;
      }
      if (jRadioButtonScale1000m.isSelected()) {
         return 1000.0f;
      }
      // Reached only when no button is selected; the case is logged and the 100m default is
      // returned.
      ErrorLog.println("DXFElevationScale0Dialog::getScaleMeter unknown");

      return 100.0f;
   }

   /**
    * 確認リストに線を表示
    * @return boolean
    */
   boolean isDisplayConfirm()
   {
      return jCheckBoxOptionDisplayConfirm.isSelected();
   }

   /**
    * 保存するDXFファイルを取得
    * @return String
    */
   String getSaveDxf()
   {
      return jTextFieldSaveDxf.getText();
   }

   /**
    * 中央位置を設定
    * @param landFrame JFrame
    */
   void setLocationToCenter(JFrame landFrame)
   {
      // Centers the dialog over landFrame, then clamps it onto the screen; call it after pack,
      // since a zero size would center the top-left corner instead. Example: a parent at (100, 50)
      // sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200). On a 1920-wide
      // screen a result of x=2000 is clamped to 1920-400 = 1520, and a negative result becomes 0.
      Dimension sizeMe = this.getSize();
      Dimension sizeParent = landFrame.getSize();
      Dimension sizeScreen = this.getToolkit().getScreenSize();

      Point positionParent = landFrame.getLocation();
      positionParent.translate((sizeParent.width - sizeMe.width) / 2,
            (sizeParent.height - sizeMe.height) / 2);
      positionParent.x = Math.max(0, Math.min(positionParent.x, sizeScreen.width
            - this.getSize().width));
      positionParent.y = Math.max(0, Math.min(positionParent.y, sizeScreen.height
            - this.getSize().height));

      this.setLocation(positionParent.x, positionParent.y);
   }

   /**
    * OKボタンクリック
    */
   private void processButtonOk()
   {
      // Invalid input leaves the dialog open so the user can correct it.
      if (checkValid() == false) {
         return;
      }

      // Saves the accepted settings to the default ini before closing, so the next dialog opens
      // with them.
      updateIni(false, null);

      isOK = true;
      dispose();
   }

   /**
    * キャンセルボタンクリック
    */
   private void processButtonCancel()
   {
      isOK = false;
      dispose();
   }

   /**
    * 設定を保存ボタンクリック
    */
   private void processButtonInitSave()
   {
      // A null file means the user cancelled the chooser, so nothing is written.
      File file = DialogInit.getFileSave(this.getTitle(), this);
      if (file != null) {
         this.updateIni(false, file);
      }
   }

   /**
    * 設定を開くボタンクリック
    */
   private void processButtonInitOpen()
   {
      File file = DialogInit.getFileOpen(this.getTitle(), this);
      if (file != null) {
         this.updateIni(true, file);
      }
   }

   /**
    * 参照点からX座標、Y座標、標高をセットする
    */
   private void processSetReferenceXY()
   {
      // Index 0 selects the first reference point; with none, the three fields keep their current
      // text.
      Point3d pt = appMediator.getReferencePoint(0);
      if (pt != null) {
         String x = Fmt.fmt(pt.x, 3);
         String y = Fmt.fmt(pt.y, 3);
         String z = Fmt.fmt(pt.z, 3);
         // pt.x goes into the X field and pt.y into the Y field, the same fields that
         // getCoordinateX and getCoordinateY read.
         jTextFieldCoordinateX.setText(x);
         jTextFieldCoordinateY.setText(y);
         jTextFieldCoordinateZ.setText(z);
      }
   }

}
