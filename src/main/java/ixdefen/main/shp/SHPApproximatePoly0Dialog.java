/*
 * This is the modal settings dialog for the point-thinning tool. It collects the input folder, the
 * maximum distance, the output folder and two output options. The constructor builds the layout
 * and then loads the last saved settings. OK first validates the fields, then saves the settings
 * to the default ini, sets the OK flag and disposes the dialog. Cancel or closing the window
 * leaves the flag false. The action reads the getters after setVisible returns. Two more buttons
 * save the settings to a chosen ini file or load them from one.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 「点列を粗くする」ダイアログ
 */
class SHPApproximatePoly0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    
    /** mainFrameData */
    private AppMediator appMediator;

    /** OKボタン押された場合 */
    private boolean isOK;

    /** 「入力フォルダー」選択ダイアログ */
    private JFileChooser jFileChooserOpenShpTar;
    
    /** 「出力フォルダー」選択ダイアログ */
    private JFileChooser jFileChooserSaveShpTar;

    /** 入力フォルダー */
    private final JTextField jTextFieldOpenShp = new JTextField();

    /** 元の点と近似した線との最大の距離 */
    private final JTextField jTextFieldMaxDistance = new JTextField();

    /** 南 */
    private final JPanel jPanelSouth = new JPanel();
    
    /**
     * The OK, Cancel, save-settings, open-settings and help buttons all sit in the bottom panel.
     */
    private final JButton jButtonOk = new JButton();
    
    private final JButton jButtonCancel = new JButton();
    
    private final JPanel jPanelCenter = new JPanel();
    
    private final BorderLayout borderLayout1 = new BorderLayout();
    
    private final JButton jButtonInitSave = new JButton();
    
    private final JButton jButtonInitOpen = new JButton();
    
    private final JPanel jPanelOpenShp = new JPanel();
    
    private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
    
    private final JButton jButtonOpenShp = new JButton();
    
    private final BorderLayout bl_jPanelMaxDistance = new BorderLayout();
    
    private final JPanel jPanelMaxDistance = new JPanel();
    
    private final JPanel jPanelSaveShp = new JPanel();
    
    private final JTextField jTextFieldSaveShp = new JTextField();
    
    /**
     * This label fills the blank third row of the five-row center grid, between the distance row
     * and the output row.
     */
    private final JLabel jLabelSpace = new JLabel("");
    
    private final JPanel jPanelOption = new JPanel();
    
    private final JCheckBox jCheckBoxOptionReport = new JCheckBox("点数の変化をレポートする");
    
    private final JCheckBox jCheckBoxOptionConfirm = new JCheckBox("点数の変化をリストアップする");
    
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * コンストラクタ
     * @param windowName ウィンドー名
     * @param appMediator メインフレームData
     */
    SHPApproximatePoly0Dialog(String windowName, AppMediator appMediator) {
        this.setTitle(windowName);
        this.appMediator = appMediator;
        try {
            // Any exception while building the layout is only printed, and the dialog is still
            // created.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saved values are loaded after the layout is built, so they replace the defaults such as
        // "1.0" for the distance.
        updateIni(true, null);
    }

    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonCancel();
            }
        });
        // Closing the window disposes the dialog without touching isOK, so closing works the same
        // as Cancel.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Modality is what makes the action's setVisible(true) call block until the dialog is
        // disposed.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                processButtonInitOpen();
            }
        });
        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        // タイトル付の框
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ポリライン・ポリゴンのシェープファイル入力フォルダ",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanelOpenShp.setLayout(bl_jPanelOpenShp);
        jButtonOpenShp.setText("選択...");
        jButtonOpenShp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectOpenShp();
            }
        });
        // The five rows, from top to bottom, are input folder, maximum distance, spacer, output
        // folder and options.
        jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
        jPanelCenter.add(jPanelOpenShp);
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
        
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("SHPApproximatePoly0Dialog");
            }
        });
        
        jPanelSouth.add(jButtonHelp);
        
        jTextFieldMaxDistance.setText("1.0");
        jTextFieldMaxDistance.setHorizontalAlignment(SwingConstants.RIGHT);
        
        jPanelMaxDistance.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "元の点と近似した線との最大の距離",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanelMaxDistance.setLayout(bl_jPanelMaxDistance);
        jPanelMaxDistance.add(jTextFieldMaxDistance, BorderLayout.CENTER);
        jPanelCenter.add(jPanelMaxDistance);
        jPanelCenter.add(jLabelSpace);
        jPanelSaveShp.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "ポリライン・ポリゴンのシェープファイル出力フォルダ",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setLayout(new BorderLayout());
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        
        final JButton jButtonSaveShp = new JButton();
        jButtonSaveShp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectSaveShp();
            }
        });
        jButtonSaveShp.setText("選択...");
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        
        jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelOption);
        // With zero rows and two columns, the two checkboxes sit side by side.
        jPanelOption.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelOption.add(jCheckBoxOptionReport);
        jPanelOption.add(jCheckBoxOptionConfirm);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    }

    /**
     * iniファイルの読み込み、書き込み
     */
    private void updateIni(boolean isRead, File iniFile) {
        
        DialogInit dialogInit = new DialogInit(getTitle());
        
        // When reading, the file is loaded before the fields are set. When writing, the fields are
        // collected first and the file is saved afterward. The key names must stay the same in
        // both directions.
        if (isRead) {
            if (iniFile == null) {
                // A null file means the default settings for this dialog title. A non-null file is
                // one the user picked through the save or open buttons.
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } 
        
        dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
        dialogInit.updateIni(jTextFieldMaxDistance, "jTextFieldMaxDistance", isRead);
        dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
        dialogInit.updateIni(jCheckBoxOptionReport, "jCheckBoxOptionReport", isRead);
        dialogInit.updateIni(jCheckBoxOptionConfirm, "jCheckBoxOptionConfirm", isRead);
        
        if (!isRead) {
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }
    
    /**
     * 表示の有効・無効を切替える（現在は何もしない）
     */
    private void updateEnabled() {
    }

    /**
     * 初期化
     */
    void initialize() {
        isOK = false;
    }

    /**
     * まともか判定 
     */
    private boolean checkValid() {
        
        // The border titles are reused as field names in the warning messages. This cast needs
        // every one of these three panels to have a TitledBorder.
        TitledBorder tbOpenShp = (TitledBorder) jPanelOpenShp.getBorder();
        TitledBorder tbJTextFieldMaxDistance = (TitledBorder) jPanelMaxDistance.getBorder();
        TitledBorder tbSaveShp = (TitledBorder) jPanelSaveShp.getBorder();

        // The checks run in order: input text present, distance a positive number, output text
        // present. The first one that fails stops validation and keeps the dialog open.
        if (!SwingUtil.checkString(this.getTitle(), tbOpenShp.getTitle(), jTextFieldOpenShp)) {
            return false;
        }
        
        if (!SwingUtil.checkPositiveDouble(this.getTitle(), tbJTextFieldMaxDistance.getTitle(), jTextFieldMaxDistance)) {
            return false;
        }
        
        if (!SwingUtil.checkString(this.getTitle(), tbSaveShp.getTitle(), jTextFieldSaveShp)) {
            return false;
        }
        
        // 入力フォルダと出力フォルダが同じか
        String openShp = jTextFieldOpenShp.getText();
        String jTextFieldMaxDistanceString = jTextFieldMaxDistance.getText();
        String saveShpCurrent = jTextFieldSaveShp.getText();
        // The paths are compared ignoring case, so "D:\Shp" and "d:\shp" count as the same folder
        // and are rejected.
        if (openShp.compareToIgnoreCase(saveShpCurrent) == 0) {
            appMediator.showWarningDialog(this.getTitle(), "入力ファイルと出力ファイルが同じです");
            return false;
        }
        if (jTextFieldMaxDistanceString.compareToIgnoreCase(saveShpCurrent) == 0) {
            appMediator.showWarningDialog(this.getTitle(), "入力ファイルと出力ファイルが同じです");
            return false;
        }
        
        return true;
    }

    /**
     * OKボタン押された場合true
     * @return OKボタン押された場合true
     */
    boolean isOK() {
        return this.isOK;
    }

    /**
     * 「入力フォルダー」
     * @return 入力フォルダー
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }

    /**
     * 「レポート」
     * @return 点数の変化をレポートするならtrue
     */
    boolean isOptionReport() {
        return jCheckBoxOptionReport.isSelected();
    }

    /**
     * 「リストアップ」
     * @return 点数の変化をリストアップするならtrue
     */
    boolean isOptionConfirm() {
        return jCheckBoxOptionConfirm.isSelected();
    }

    /**
     * 「元の点と近似した線との最大の距離」
     * @return 最大の距離
     */
    double getMaxDistance() {
        // An empty or non-numeric value is logged and replaced with 1.0. For example, "abc" gives
        // 1.0 and "2.5" gives 2.5.
        String s = jTextFieldMaxDistance.getText();
        if (s == null || s.length() == 0) {
            ErrorLog.println("SHPApproximatePoly0Dialog::getMaxDisnce empty string");
            return 1.0;
        } 
        if (!StringUtil.isNumber(s)) {
            ErrorLog.println("SHPApproximatePoly0Dialog::getMaxDisnce string is not number string=[" + s + "]");
            return 1.0;
        }
        return StringUtil.parseDouble(s);
    }

    /**
     * 「出力フォルダ」
     * @return 出力フォルダ
     */
    String getSaveShp() {
        return jTextFieldSaveShp.getText();
    }

    /**
     * 「入力フォルダー」ボタン
     */
    private void selectOpenShp() {

        // ＳＨＰファイルの存在する入力フォルダ
        if (jFileChooserOpenShpTar == null) {
            jFileChooserOpenShpTar = new JFileChooser();
            jFileChooserOpenShpTar.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The number 210 is used both to restore the start folder and to store the chosen one.
            // The two calls must keep the same value to stay paired.
            LastFolder.updateCurrentDirectory(jFileChooserOpenShpTar, 210);
        }
        if (jFileChooserOpenShpTar.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        } 

        // 選択されたファイル
        File file = jFileChooserOpenShpTar.getSelectedFile();
        // Cancelling or picking nothing leaves the text field unchanged.
        if (file == null) {
            return;
        }

        LastFolder.setFolderName(file, 210, "shp");
        jTextFieldOpenShp.setText(file.getAbsolutePath());
    }

    /**
     * 「出力フォルダ」ボタン
     */
    private void selectSaveShp() {
        
        // 出力フォルダー
        if (jFileChooserSaveShpTar == null) {
            jFileChooserSaveShpTar = new JFileChooser();
            jFileChooserSaveShpTar.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The number 230 pairs the restore and store calls for the output folder, just as 210
            // does for the input folder.
            LastFolder.updateCurrentDirectory(jFileChooserSaveShpTar, 230);
        }
        if (jFileChooserSaveShpTar.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // 選択されたファイル
        File file = jFileChooserSaveShpTar.getSelectedFile();
        if (file == null) {
            return;
        }

        LastFolder.setFolderName(file, 230, "shp");
        jTextFieldSaveShp.setText(file.getAbsolutePath());
    }

    /**
     * ダイアログの表示位置を親Frameの中央に配置する
     * @param parent 親フレーム
     */
    void setLocationToCenter(JFrame parent) {
        
        // ダイアログのサイズ
        Dimension dialogSize = this.getSize();
        
        // 親Frame の位置とサイズ
        Dimension frameSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        
        // 親Frameの中央に来るように座標を設定
        Point parentLocation = parent.getLocation();
        // For example, with the frame at (100,50) and sized 800x600, a 400x300 dialog is moved by
        // (200,150) and lands at (300,200).
        parentLocation.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        
        // 確定
        parentLocation.x = Math.max(0, Math.min(parentLocation.x, screenSize.width - getSize().width));
        parentLocation.y = Math.max(0, Math.min(parentLocation.y, screenSize.height - getSize().height));
        setLocation(parentLocation.x, parentLocation.y);
    }

    /**
     * OKボタン処理
     */
    private void processButtonOk() {
        // If validation fails, the dialog stays open and isOK stays false.
        if (!checkValid()) {
            return;
        }
        // Saving before dispose means the next time the dialog is built, these values come back.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * キャンセルボタン処理
     */
    private void processButtonCancel() {
        // The fields are not restored on Cancel, so edits made here stay in the reused dialog for
        // its next showing.
        isOK = false;
        dispose();
    }
    
    /**
     * 設定保存ボタン
     */
    private void processButtonInitSave() {
        File f = DialogInit.getFileSave(getTitle(), this);
        if (f != null) {
            updateIni(false, f);
        }
    }
    
    /**
     * 設定開くボタン
     */
    private void processButtonInitOpen() {
        File f = DialogInit.getFileOpen(getTitle(), this);
        if (f != null) {
            updateIni(true, f);
        }
    }
}
