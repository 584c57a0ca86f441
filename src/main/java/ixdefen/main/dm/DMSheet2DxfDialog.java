/*
 * A modal dialog that collects the input DM folder, the label offset and height, and the DXF and
 * shapefile output paths. The constructor builds the components and loads saved values from the
 * default settings store. OK validates the fields, saves them to that store, sets isOK and
 * disposes the dialog. Cancel and closing the window leave isOK false. After setVisible returns,
 * the caller reads the results through the getters. Two extra buttons save the field values to a
 * chosen settings file or load them from one.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

class DMSheet2DxfDialog extends JDialog {
   /** java.io.Serializable用シリアルUID */
   private static final long serialVersionUID = 1L;
   /** ＯＫボタンの押され方を記憶する */
   private boolean isOK = false;
   /** 出力「DXFファイル」選択ファイルチューザー */
   private javax.swing.JFileChooser fileChooserFileDxf;
   /** 入力「DMフォルダ」選択ファイルチューザー */
   private javax.swing.JFileChooser jFileChooserFoldreDm;
   /** アプリケーション仲介 */
   private AppMediator appMediator;

   /**
    * Filled by the folder chooser or by loaded settings; checkValid only requires that it is not
    * empty.
    */
   private javax.swing.JTextField jTextFieldOpenDm = new JTextField();

   /**
    * Holds five rows of equal height, in this order: folder, text offset, text height, DXF output
    * and shapefile output.
    */
   private javax.swing.JPanel jPanelCenter = new JPanel();

   private JPanel jPanelSouth = new JPanel();

   private JButton jButtonOK = new JButton();

   private JButton jButtonCancel = new JButton();

   private JButton jButtonFolderDm = new JButton();

   private BorderLayout borderLayout2 = new BorderLayout();

   private JPanel jPanelFolderDm = new JPanel();

   private BorderLayout borderLayout3 = new BorderLayout();

   private JTextField jTextFieldSaveDxf = new JTextField();

   private JPanel jPanelFileDxf = new JPanel();

   private JButton jButtonFileDxf = new JButton();

   private BorderLayout borderLayout4 = new BorderLayout();

   private JButton jButtonInitSave = new JButton();

   private JButton jButtonInitOpen = new JButton();

   private JPanel jPanelTextSize = new JPanel();

   private JTextField jTextFieldTextSize = new JTextField();

   private JTextField jTextFieldTextOffset = new JTextField();

   private JPanel jPanelTextOffset = new JPanel();
   /**
    * Unlike the other buttons, this one gets its label here and not in jbInit.
    */
   private final JButton jButtonHelp = new JButton("ヘルプ");
   /**
    * Holds the shapefile output row: jTextFieldSaveShp and jButtonSaveShp under the shapefile
    * title.
    */
   private final JPanel jPanelSaveDxf = new JPanel();
   private final JTextField jTextFieldSaveShp = new JTextField();
   private final JButton jButtonSaveShp = new JButton();

   /**
    * 窓名称の設定
    * 
    * @param title0
    *           窓名称
    */
   DMSheet2DxfDialog(String title0, AppMediator appMediator0) {
      // The title must be set before updateIni, because the settings key is built from getTitle().
      this.setTitle(title0);
      this.appMediator = appMediator0;
      try {
         // A failure while building the components is only printed, and construction goes on to
         // load the settings.
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }
      this.updateIni(true, null);
   }

   /**
    * 画面部品の初期化
    */
   private void jbInit() throws Exception {
      // Closing the window disposes the dialog without touching isOK, so it counts as Cancel once
      // initialize has reset the flag.
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Because the dialog is modal, setVisible(true) in the caller blocks until dispose.
      this.setModal(true);
      getContentPane().setLayout(borderLayout2);
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jButtonOK_actionPerformed(e);
         }
      });
      jButtonCancel.setText("キャンセル");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jButtonCancel_actionPerformed(e);
         }
      });
      jButtonFolderDm.setText("選択...");
      jButtonFolderDm.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DialogOpen.selectOpenDm(false, DMSheet2DxfDialog.this.jTextFieldOpenDm,
                  DMSheet2DxfDialog.this.appMediator.getLandFrame());
         }
      });
      jPanelFolderDm.setBorder(new TitledBorder(null, "入力DMデータファイルのフォルダ", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));
      jPanelFolderDm.setLayout(borderLayout3);
      jPanelFileDxf.setBorder(new TitledBorder(null, "出力DXFファイル", TitledBorder.LEADING, TitledBorder.TOP,
            null, null));
      jPanelFileDxf.setLayout(borderLayout4);
      jButtonFileDxf.setText("選択...");
      jButtonFileDxf.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DialogSave.selectSaveDxf(true, DMSheet2DxfDialog.this.jTextFieldSaveDxf, 0,
                  DMSheet2DxfDialog.this.appMediator.getLandFrame());
         }
      });
      jButtonInitSave.setText("設定を保存");
      jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jButtonInitSave_actionPerformed(e);
         }
      });
      jButtonInitOpen.setText("設定を開く");
      jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jButtonInitOpen_actionPerformed(e);
         }
      });
      jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
      jPanelFolderDm.add(jTextFieldOpenDm, java.awt.BorderLayout.CENTER);
      jPanelFolderDm.add(jButtonFolderDm, java.awt.BorderLayout.EAST);
      jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
      jPanelFileDxf.add(jTextFieldSaveDxf, java.awt.BorderLayout.CENTER);
      jPanelFileDxf.add(jButtonFileDxf, java.awt.BorderLayout.EAST);
      jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
      jPanelCenter.add(jPanelFolderDm);
      jTextFieldTextOffset.setHorizontalAlignment(SwingConstants.RIGHT);
      // Default offset 50 and height 200 (set below) are set before the constructor loads
      // settings, so saved values may replace them.
      jTextFieldTextOffset.setText("50");
      jPanelTextOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "テキストの位置",
            TitledBorder.LEADING, TitledBorder.TOP,
            null, new Color(0, 0, 0)));
      jPanelCenter.add(jPanelTextOffset);
      // With five columns and a single field, the text field takes one fifth of the panel's width.
      jPanelTextOffset.setLayout(new GridLayout(0, 5, 0, 0));
      jPanelTextOffset.add(jTextFieldTextOffset);
      jPanelTextSize
            .setBorder(new TitledBorder(null, "テキストの高さ", TitledBorder.LEADING,
                    TitledBorder.TOP, null, null));
      jTextFieldTextSize.setText("200");
      jTextFieldTextSize.setHorizontalAlignment(SwingConstants.RIGHT);
      jPanelCenter.add(jPanelTextSize);
      jPanelTextSize.setLayout(new GridLayout(0, 5, 0, 0));
      jPanelTextSize.add(jTextFieldTextSize);
      jPanelCenter.add(jPanelFileDxf);
      jPanelSouth.add(jButtonOK, null);
      jPanelSouth.add(jButtonCancel, null);
      jPanelSouth.add(jButtonInitSave, null);
      jPanelSouth.add(jButtonInitOpen, null);
      getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
      jButtonHelp.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DialogHelp.processHelp("DMSheet2DxfDialog");
         }
      });
      
      jPanelSouth.add(jButtonHelp);
      getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
      
      jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
      jPanelCenter.add(jPanelSaveDxf);
      jPanelSaveDxf.setLayout(new BorderLayout());
      
      jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
      jPanelSaveDxf.add(jTextFieldSaveShp, BorderLayout.CENTER);
      jButtonSaveShp.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DialogSave.selectSaveShp(true, DMSheet2DxfDialog.this.jTextFieldSaveShp, 0,
                  DMSheet2DxfDialog.this.appMediator.getLandFrame());
         }
      });
      jButtonSaveShp.setText("選択...");
      jPanelSaveDxf.add(jButtonSaveShp, BorderLayout.EAST);

   }

   /**
    * 設定の読み込み・保存
    */
   private void updateIni(boolean isLoad, File fileIni) {
      // BorderLayout.NORTH is the string "North", so the key for this dialog is its title followed
      // by "North".
      DialogInit _dialogInit = new DialogInit(this.getTitle() + java.awt.BorderLayout.NORTH);
      if (isLoad) {
         if (fileIni == null) {
            _dialogInit.readFile();
         } else {
            _dialogInit.readFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
         }
      }

      // 入力DMフォルダ
      _dialogInit.updateIni(jTextFieldOpenDm, "入力DMフォルダ", isLoad);

      // テキストの位置
      _dialogInit.updateIni(jTextFieldTextOffset, "テキストの位置", isLoad);

      // テキストのサイズ
      _dialogInit.updateIni(jTextFieldTextSize, "テキストのサイズ", isLoad);

      // 出力DXFファイル
      _dialogInit.updateIni(jTextFieldSaveDxf, "出力DXFファイル", isLoad);

      // 出力シェープファイル
      _dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isLoad);

      // On save, the file is written only after every field has been copied into the DialogInit.
      if (!isLoad) {
         if (fileIni == null) {
            _dialogInit.saveFile();
         } else {
            _dialogInit.saveFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
         }
      } else {
         this.updateEnabled();
      }
   }

   /**
    * 有効無効の更新
    */
   private void updateEnabled() {
   }

   /**
    * 妥当性があるか？
    */
   private boolean checkValid() {
      // Returns false at the first failing check, so the OK handler returns before saving or
      // disposing and the dialog stays open. The output paths are not checked, so both may be
      // empty.
      if (!SwingUtil.checkString(this.getTitle(), "DMフォルダ", jTextFieldOpenDm)) {
         return false;
      }
      if (!SwingUtil.checkPositiveDouble(this.getTitle(), "テキストの位置", this.jTextFieldTextOffset)) {
         return false;
      }
      if (!SwingUtil.checkPositiveDouble(this.getTitle(), "テキストのサイズ", this.jTextFieldTextSize)) {
         return false;
      }
      return true;
   }

   /**************************************
    * ﾀﾞｲｱﾛｸﾞ用も追加関数
    *************************************/

   /**
    * 初期化
    */
   void initialize() {
      this.isOK = false;
   }

   /**
    * OKが押されたか？
    * 
    * @return true=OKが押された
    */
   boolean isOK() {
      return isOK;
   }

   /**
    * 入力DMフォルダの取得
    */
   String getOpenDm() {
      return jTextFieldOpenDm.getText();
   }

   /**
    * テキストの位置の取得
    */
   double getTextOffset() {
      // The text was a positive number when OK was pressed; it is parsed again on each call.
      return StringUtil.parseDouble(jTextFieldTextOffset.getText());
   }

   /**
    * テキストのサイズの取得
    */
   double getTextSize() {
      return StringUtil.parseDouble(jTextFieldTextSize.getText());
   }

   /**
    * 出力DXFファイルの取得
    */
   String getSaveDxf() {
      return jTextFieldSaveDxf.getText();
   }
   
   /**
    * 出力シェープファイルの取得
    */
   String getSaveShp() {
      return jTextFieldSaveShp.getText();
   }

   /**
    * 窓の位置を中心が合うように、中心位置に移動する
    * 
    * @param parentFrame
    *           親フレーム
    */
   void setLocationToCenter(JFrame parentFrame) {
      // Relies on the dialog's current size, so it must be called after pack.
      Dimension _sizeChild = this.getSize();
      Dimension _sizeParent = parentFrame.getSize();
      Dimension _sizeScreen = this.getToolkit().getScreenSize();
      Point _point1 = parentFrame.getLocation();
      // Parent at (100,100) sized 1000x800 and dialog 400x300 give (100+300, 100+250) = (400,350).
      _point1.translate((_sizeParent.width - _sizeChild.width) / 2, (_sizeParent.height - _sizeChild.height) / 2);

      // 画面からはみ出しているか？
      _point1.x = Math.max(0, Math.min(_point1.x, _sizeScreen.width - this.getSize().width));
      _point1.y = Math.max(0, Math.min(_point1.y, _sizeScreen.height - this.getSize().height));
      this.setLocation(_point1.x, _point1.y);
   }

   /**************************************
    * ﾀﾞｲｱﾛｸﾞ用も追加関数 終わり
    *************************************/

   /**************************************
    * ﾎﾞﾀﾝ応答関数
    *************************************/
   /**
    * OKボタン：ＯＫが押された事を記憶する
    * 
    * @param e
    */
   private void jButtonOK_actionPerformed(ActionEvent e) {
      if (!checkValid()) {
         return;
      }
      // The settings are saved only after validation passes, and before isOK is set and the dialog
      // closes.
      this.updateIni(false, null);
      isOK = true;
      dispose();
   }

   /**
    * キャンセルボタンを押した場合
    * 
    * @param e
    */
   private void jButtonCancel_actionPerformed(ActionEvent e) {
      isOK = false;
      dispose();
   }

   /**
    * 設定を書き込む
    * @param e
    */
   private void jButtonInitSave_actionPerformed(ActionEvent e) {
      // A null file means the chooser was cancelled, and nothing is written.
      File fileIni = DialogInit.getFileSave(this.getTitle(), this);
      if (fileIni != null) {
         this.updateIni(false, fileIni);
      }
   }

   /**
    * 設定を読み込む
    * @param e
    */
   private void jButtonInitOpen_actionPerformed(ActionEvent e) {
      File fileIni = DialogInit.getFileOpen(this.getTitle(), this);
      if (fileIni != null) {
         // Loading from a chosen file overwrites the current field values but does not close the
         // dialog.
         this.updateIni(true, fileIni);
      }
   }
}
