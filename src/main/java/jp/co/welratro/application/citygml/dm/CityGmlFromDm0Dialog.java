/*
 * A modal Swing dialog that collects four settings for building CityGML from DM data: the input DM
 * data folder, a plane rectangular coordinate system number, an input CSV of classification codes
 * and features, and an output CityGML folder. The constructor builds the components in jbInit,
 * fills the coordinate combo box, and then loads saved values through updateIni(true, fileIni). OK
 * validates two of the fields, saves the settings to the default file, sets isOK and disposes the
 * dialog. Cancel clears isOK and disposes it. Because the dialog is modal, callers read isOK and
 * the getters after it closes, and call initialize beforehand to reset isOK.
 */
package jp.co.welratro.application.citygml.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
* DMデータから、CityGMLを作成するダイアログ
*/
class CityGmlFromDm0Dialog extends JDialog
{
    /**
    * Serializable を実装しているクラスのため
    */
    private static final long serialVersionUID = 1L;

    /**
     * Used as the title prefix, as the message label in checkValid, and together with
     * classNameAction as the key that DialogInit uses to find the settings.
     */
    private String menuName;
    private String classNameAction;

    /**
    * AppMediatorを送り、Framを取得する
    */
    private AppMediator appMediator;

    // 変数
    private boolean isOK;

    /**
    * 平面直角座標系番号
    */
    private JComboBox jComboBoxCoordSystemNumber = new JComboBox();

    /**
     * Unlike most fields, this one is created inside jbInit rather than at its declaration, so it
     * stays null until jbInit has run.
     */
    private JTextField jTextFieldOpenDm;
    private JTextField jTextFieldSaveGml = new JTextField();
    private JLabel jLabelSpace0 = new JLabel("");
    private JLabel jLabelSpace1 = new JLabel("");
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanelSaveGml = new JPanel();
    private BorderLayout bl_jPanelSaveGml = new BorderLayout();
    private JButton jButtonSaveGml = new JButton();
    private JButton jButtonInitSave = new JButton();
    private JButton jButtonInitOpen = new JButton();
    private JButton jButtonHelp = new JButton();
    private JPanel jPanelCoordSystemNumber = new JPanel();
   private JPanel jPanelCenter = new JPanel();
   /**
    * Created in jbInit, like jTextFieldOpenDm.
    */
   private JPanel jPanelOpenCsv;
   private JTextField jTextFieldOpenCsv = new JTextField();
   private JButton jButtonOpenCsv = new JButton();

    /**
     * The order matters: jbInit creates jTextFieldOpenDm, the combo box must be filled before
     * updateIni can restore a selection into it, and updateIni writes into every input field.
     */
    CityGmlFromDm0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator)
    {
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        try
        {
            jbInit();
        }
        catch(Exception exception)
        {
            // The exception is only printed, and construction continues with the combo setup and
            // the settings load.
            exception.printStackTrace();
        }

        // 平面直角座標系番号のコンボボックスの中身をプログラムで作る
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // A null fileIni makes updateIni read the default settings file.
        updateIni(true, fileIni);
   }
    /**
    * ＜Componentの初期化＞
    * コンストラクタから呼び出される
    */
    private void jbInit() throws Exception
    {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clickedOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processButtonCancel();
            }
        });
        // Being modal means that showing the dialog blocks the caller until clickedOK or
        // processButtonCancel calls dispose.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processButtonInitOpen();
            }
        });

        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

        jPanelSaveGml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CityGML(.gml)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveGml.setLayout(bl_jPanelSaveGml);
        jTextFieldSaveGml.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveGml.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Passes the output text field and the main frame obtained from appMediator.
                DialogSave.selectSaveGml(false, jTextFieldSaveGml, appMediator.getLandFrame());
            }
        });
        jButtonSaveGml.setText("選択...");
        jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
        jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);

        getContentPane().add(jPanelSouth, "South");
        jButtonHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The help key is the class name as a literal string, so it does not follow a
                // rename of the class.
                DialogHelp.processHelp("CityGmlFromDm0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);

        JPanel jPanelOpenDm = new JPanel();
        jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenDm.setLayout(new BorderLayout(0, 0));
        jTextFieldOpenDm = new JTextField();
        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenDm.add(jTextFieldOpenDm);
        JButton jButtonOpenDm = new JButton();
        jButtonOpenDm.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
        });
        jButtonOpenDm.setText("選択...");
        jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        // Six rows with zero columns give a single column, so the six components added below are
        // stacked in the order they are added: DM folder, spacer, coordinate number, CSV, spacer,
        // output folder.
        jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));
        jPanelCenter.add(jPanelOpenDm);
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelOpenCsv = new JPanel();
        jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "分類コード、名称、対応するCityGML又はi-URの地物（入力CSVファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsv);
        jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
        jButtonOpenCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // Fills jTextFieldOpenCsv, which is read by getOpenCsv.
                DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenCsv.setText("選択...");
        jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace1);
        jPanelCenter.add(jPanelSaveGml);

        // Also adds the content in the center, while the button row is placed south.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
   }

    /**
    * 設定ファイルの読み・書き
    *
    * @param isRead true:読み込み、false:保存
    * @param fileIni 設定ファイル。nullの場合は既定の設定ファイル
    */
    void updateIni(boolean isRead, File fileIni)
    {
        // 設定ファイルの読み・書き
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // Reading loads the file before the field calls below, so they copy stored values into the
        // widgets. When saving, the same calls copy widget values into dialogInit before saveFile,
        // so each key string must stay the same for both directions.
        if(isRead)
        {
            // 設定ファイルを読み込む
            if(fileIni == null)
            {
                dialogInit.readFile();
            }
            else
            {
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // 入力DMデータファイル
        dialogInit.updateIni(jTextFieldOpenDm,                   "jTextFieldOpenDm",        isRead);
        // 座標系設定
        dialogInit.updateIni(jComboBoxCoordSystemNumber,          "jComboBoxCoordSystemNumber",  null, isRead);
        // 入力CSVファイル
        dialogInit.updateIni(jTextFieldOpenCsv,                  "jTextFieldOpenCsv",       isRead);
        // 出力CityGMLファイル
        dialogInit.updateIni(jTextFieldSaveGml,                  "jTextFieldSaveGml",       isRead);

        // Saving happens only after every field has been copied into dialogInit above.
        if(!isRead)
        {
            if(fileIni == null)
            {
                dialogInit.saveFile();
            }
            else
            {
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else
        {
            // Runs only after a read, once the widgets hold the loaded values.
            updateEnabled();
        }
    }

    private void updateEnabled()
    {
    }

    /**
     * Resets the result, because isOK is set to true only in clickedOK.
     */
    void initialize()
    {
        isOK = false;
    }
    boolean isOK()
    {
        return isOK;
    }

    String getOpenDm()
    {
        return jTextFieldOpenDm.getText();
    }

    /**
    * コンボボックスの選択位置に1を足して座標系番号とする
    */
    int getCoordSystemNumber()
    {
        // For example, selected index 8 gives 9. When nothing is selected, getSelectedIndex
        // returns -1 and this returns 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    String getOpenCsv()
    {
        return jTextFieldOpenCsv.getText();
    }

    String getSaveGml()
    {
        return jTextFieldSaveGml.getText();
    }

    /**
    * パラメータ入力が正しくチェックする。入力不正の場合、エラーメッセージを表示する
    */
    private boolean checkValid()
    {
        // Only the DM folder and the output field are checked; the CSV field and the coordinate
        // number are not.
        if (!SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenDm))
        {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveGml))
        {
            return false;
        }
        return true;
    }

    void setLocationToCenter(JFrame frameParent)
    {
        // Centers the dialog on the parent. For example, a parent at (100, 50) of size 800x600 and
        // a dialog of 400x300 give (100+200, 50+150) = (300, 200) before clamping.
        Dimension dimensionDialog = getSize();
        Dimension dimensionParent = frameParent.getSize();
        Dimension dimensionScreen = this.getToolkit().getScreenSize();
        Point point = frameParent.getLocation();
        point.translate((dimensionParent.width - dimensionDialog.width)/2,
            (dimensionParent.height - dimensionDialog.height)/2);
        // The min keeps the right and bottom edges on screen. The max that follows keeps the
        // top-left at 0 or more, even when the dialog is larger than the screen.
        point.x = Math.max(0, Math.min(point.x, dimensionScreen.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, dimensionScreen.height - getSize().height));
        this.setLocation(point.x, point.y);
    }

    /* ＊＊＊イベント関連＊＊＊ */

    private void clickedOK()
    {
        // パラメータ入力が正しくチェックする。入力不正の場合、エラーメッセージを表示する
        if(!checkValid())
        {
            // Invalid input leaves the dialog open and isOK unchanged.
            return;
        }
        // 設定ファイル保存
        updateIni(false, null);

        // Set only after a successful save, so callers see true only for validated, stored input.
        isOK = true;
        dispose();
    }

    private void processButtonCancel()
    {
        // Closes the dialog without saving any settings.
        isOK = false;
        dispose();
    }

    /**
    * 設定ファイル保存
    */
    private void processButtonInitSave()
    {
        // Nothing is saved when no file is returned.
        File fileSave = DialogInit.getFileSave(menuName, this);
        if (fileSave != null)
        {
            updateIni(false, fileSave);
        }
    }

    /**
    * 設定ファイルを開く
    */
    private void processButtonInitOpen()
    {
        File fileOpen = DialogInit.getFileOpen(menuName, this);
        if (fileOpen != null)
        {
            // Loading refills every field from the chosen file.
            updateIni(true, fileOpen);
        }
    }
}
