/*
 * A modal Swing dialog that collects an input folder, an output folder and one of three
 * coordinate-unit choices, then records whether the user confirmed. The two-argument constructor
 * builds the layout through the no-argument one, stores the mediator and loads saved settings into
 * the widgets with updateIni(true, null). OK validates both folders, writes the widgets back to
 * the default settings file, sets isOK and disposes. Cancel clears isOK and disposes. Callers read
 * isOK() and the getters once the modal wait ends, and the settings can also be saved to or loaded
 * from a file the user picks.
 */
package ixdefen.main.dm;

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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

public class DMFromFolderToFolder21Dialog extends JDialog {

    /**
     * Builds only the layout. The Select listeners read appMediator when clicked, not at
     * construction, so the field can be assigned after this() returns.
     */
    public DMFromFolderToFolder21Dialog() {
        JPanel jPanelMain = new JPanel();
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
        jPanelMain.setLayout(new BorderLayout(0, 0));

        JPanel jPanelNorth2 = new JPanel();
        jPanelNorth2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelMain.add(jPanelNorth2, BorderLayout.NORTH);
        jPanelNorth2.setLayout(new BorderLayout(0, 0));

        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelNorth2.add(jTextFieldOpenDm, BorderLayout.CENTER);
        jTextFieldOpenDm.setColumns(10);

        JButton jButtonSelectOpen2 = new JButton("選択");
        jButtonSelectOpen2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
        });
        jPanelNorth2.add(jButtonSelectOpen2, BorderLayout.EAST);

        JPanel jPanelCenter1 = new JPanel();
        jPanelCenter1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        jPanelMain.add(jPanelCenter1);
        // Three rows, one per radio button, in the order they are added below.
        jPanelCenter1.setLayout(new GridLayout(3, 1, 0, 0));

        buttonGroupProcess.add(jRadioButtonProcessTo001);
        jPanelCenter1.add(jRadioButtonProcessTo001);

        // The 001 option is the default. Because the ButtonGroup keeps at most one button
        // selected, settings loaded later may replace this choice.
        jRadioButtonProcessTo001.setSelected(true);

        buttonGroupProcess.add(jRadioButtonProcessTo010);
        jPanelCenter1.add(jRadioButtonProcessTo010);

        buttonGroupProcess.add(jRadioButtonProcessTo999);
        jPanelCenter1.add(jRadioButtonProcessTo999);

        JPanel jPanelSouth2 = new JPanel();
        jPanelSouth2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（出力フォルダ）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelMain.add(jPanelSouth2, BorderLayout.SOUTH);
        jPanelSouth2.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveDm.setColumns(10);
        jPanelSouth2.add(jTextFieldSaveDm, BorderLayout.CENTER);

        JButton jButtonSelectSave2 = new JButton("選択");
        jButtonSelectSave2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
            }
        });
        jPanelSouth2.add(jButtonSelectSave2, BorderLayout.EAST);

        JPanel jPanelSouth1 = new JPanel();
        getContentPane().add(jPanelSouth1, BorderLayout.SOUTH);
        jPanelSouth1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jPanelSouth1.add(jButtonOK);

        JButton jButtonCancel = new JButton("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        jPanelSouth1.add(jButtonCancel);

        JButton jButtonInitSave = new JButton("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jPanelSouth1.add(jButtonInitSave);

        JButton jButtonInitOpen = new JButton("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelSouth1.add(jButtonInitOpen);

        JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("DMFromFolderToFolder21Dialog");
            }
        });
        jPanelSouth1.add(jButtonHelp);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Being modal, setVisible(true) blocks the caller until dispose() runs in one of the
        // button handlers.
        setModal(true);
    }

    public DMFromFolderToFolder21Dialog(String title, AppMediator appMediator) {
        // Runs the layout first, so the widgets exist before the settings are loaded into them.
        this();
        setTitle(title);
        this.appMediator = appMediator;

        // setTitle must come before this call, because updateIni builds its DialogInit from
        // getTitle().
        updateIni(true, null);
    }

    /**
     * 初期情報を更新するメソッド<br>
     *
     * @param isUpdate    true:読み込み（メモリ変数をGUIに反映）false:書き込み（GUIをメモリ変数に反映）
     * @param targetFile 設定ファイル指定（nullの場合は既定の設定ファイル）
     */
    private void updateIni(boolean isUpdate, File targetFile) {
        // The dialog title is passed as the settings key, so dialogs with different titles keep
        // separate settings.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isUpdate) {
            if (targetFile == null) {
                // The read happens before the widget pass so the loaded values are available to
                // copy into the GUI.
                dialogInit.readFile();
            } else {
                dialogInit.readFile(targetFile.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isUpdate);
        // This key differs from the field name, unlike the other keys. It is the string that links
        // the button to its stored value, so changing it would stop earlier saved values from
        // matching.
        dialogInit.updateIni(jRadioButtonProcessTo001, "jRadioButtonProcessModifyCount", isUpdate);
        dialogInit.updateIni(jRadioButtonProcessTo010, "jRadioButtonProcessTo010", isUpdate);
        dialogInit.updateIni(jRadioButtonProcessTo999, "jRadioButtonProcessTo999", isUpdate);
        dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isUpdate);

        // The write comes after the widget pass, so the file receives the values just copied from
        // the GUI.
        if (isUpdate == false) {
            if (targetFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(targetFile.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } else {
            // Enabled states are refreshed only after a load, since a save does not change the
            // widgets.
            updateEnabled();
        }
    }

    private void updateEnabled() {

    }

    void initialize() {
        // Resets the result so a reused dialog does not report an earlier OK.
        isOK = false;
    }

    private boolean checkValid() {
        // The checks run in order and stop at the first failure, so the user sees at most one
        // message per attempt.
        if (SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm) == false) {
            return false;
        }
        if (SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm) == false) {
            return false;
        }
        // This is an exact string comparison, so "C:\data" and "C:\data\" count as different
        // folders and pass this check.
        if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
            this.appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
            return false;
        }
        return true;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenDm() {
        return jTextFieldOpenDm.getText();
    }

    boolean isProcessTo001() {
        return jRadioButtonProcessTo001.isSelected();
    }

    boolean isProcessTo010() {
        return jRadioButtonProcessTo010.isSelected();
    }

    boolean isProcessTo999() {
        return jRadioButtonProcessTo999.isSelected();
    }

    String getSaveDm() {
        return jTextFieldSaveDm.getText();
    }


    // Variables declaration - do not modify
    private static final long serialVersionUID = 1L;
    private AppMediator appMediator;
    private boolean isOK;
    private final JTextField jTextFieldOpenDm = new JTextField();
    private final JTextField jTextFieldSaveDm = new JTextField();

    private final JRadioButton jRadioButtonProcessTo001 = new JRadioButton("座標値の単位を 001 ミリメートルに変更する");
    private final JRadioButton jRadioButtonProcessTo010 = new JRadioButton("座標値の単位を 010 センチメートルに変更する");
    private final JRadioButton jRadioButtonProcessTo999 = new JRadioButton("座標値の単位を 999 メートルに変更する");
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();

    // End of variables declaration

    /**
     * ダイアログの位置をメインフレームの中央に設定するメソッド<br>
     * <br>
     *
     * @param domainFrame
     *            ドメインに対するメインフレーム
     */
    void setLocationToCenter(JFrame domainFrame) {

        // For example, a frame at (100,50) sized 800x600 and a dialog sized 400x300 give p =
        // (100+200, 50+150) = (300,200) before clamping.
        Dimension s = getSize();

        Dimension fs = domainFrame.getSize(); // メインフレームの大きさの取得
        Dimension ts = this.getToolkit().getScreenSize(); // スクリーンの大きさの取得
        Point p = domainFrame.getLocation(); // メインフレームの位置を取得
        p.translate((fs.width - s.width) / 2, (fs.height - s.height) / 2); // このフレームを中央に設定
        // フレームがスクリーン内にとどまるように調整
        p.x = Math.max(0, Math.min(p.x, ts.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, ts.height - this.getSize().height));
        setLocation(p.x, p.y);

    }

    /**
     * OKの処理<br>
     */
    private void processButtonOk() {

        // Validation comes first, so invalid input is never written to the default settings file.
        if (checkValid() == false) {
            return;
        }

        /* 初期情報を保存 */
        updateIni(false, null);
        // isOK is set only after the settings are saved. dispose() then ends the modal wait, and
        // the caller reads the result.
        isOK = true;
        this.dispose();
    }

    /**
     * キャンセルの処理<br>
     */
    private void processButtonCancel() {
        // Closing with Cancel leaves the settings file untouched.
        isOK = false;
        this.dispose();
    }

    /**
     * 初期設定の保存<br>
     */
    private void processButtonInitSave() {

        /* 初期情報を保存（必要ならファイル選択） */
        File targetFile = DialogInit.getFileSave(getTitle(), this);
        // A null file means no file was chosen, so nothing is written.
        if (targetFile == null) {
            return;
        }
        updateIni(false, targetFile);
    }

    /**
     * 初期設定の読み込み<br>
     */
    private void processButtonInitOpen() {

        /* 初期情報ファイルの読み込み（必要ならファイル選択）後、画面反映 */
        File targetFile = DialogInit.getFileOpen(getTitle(), this);
        // The widgets stay unchanged when no file is chosen.
        if (targetFile == null) {
            return;
        }
        // The loaded values go straight into the widgets without checkValid. They are checked only
        // when OK is pressed.
        updateIni(true, targetFile);
    }
}
