/*
 * Collects the settings for exporting Exif photo positions: an input photo folder, a plane
 * rectangular coordinate system, 2D or 3D point shapefile output, a CSV column layout, and output
 * paths for shapefile, CSV, SIMA and KML/KMZ files. The constructor builds the components, fills
 * the coordinate combo and loads the last saved values through DialogInit. Each time the dialog is
 * shown, the caller runs initialize, shows it, then reads isOK and the getters. OK validates the
 * inputs, saves every value back to the default ini and closes the dialog, while Cancel closes it
 * without saving. Two further buttons write all values to a chosen file or load them from one.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
import ixdefen.util.ErrorLog;

/**
 * ＜概要＞Exif情報からポイントのシェープファイル出力の設定を行うダイアログです。
 */

class ImageExifToShp1Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the parent frame for the file choosers and the report object passed when settings
     * are read from or written to a chosen file.
     */
    private AppMediator appMediator;
    /**
     * Cleared by initialize and by Cancel, and set true only in processOk after validation and the
     * ini save, so a caller sees true only for a confirmed dialog.
     */
    private boolean isOK;

    // ＜レイアウト＞
    // BorderLayout
    // 　　CENTER: 全ての項目が入っているパネル
    // 　　SOUTH: OK キャンセルが入っているパネル

    private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
    private final JTextField jTextFieldOpenJpg = new JTextField();
    private final JTextField jTextFieldSaveShp = new JTextField();

    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenJpg = new JPanel();
    private final JButton jButtonOpenJpg = new JButton();
    private final BorderLayout bl_jPanelOpenJpg = new BorderLayout();
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final BorderLayout bl_jPanelCoordSystemNumber = new BorderLayout();
    private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
    private final JButton jButtonSaveShp = new JButton();
    private final JPanel jPanelSaveShp = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelShpFormat = new JPanel();
    private final GridLayout gl_jPanelShpFormat = new GridLayout();
    private final JRadioButton jRadioButtonShpFormat2D = new JRadioButton();
    private final JRadioButton jRadioButtonShpFormat3D = new JRadioButton();
    private final ButtonGroup buttonGroupFormat = new ButtonGroup();
    final private JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelSaveKml = new JPanel();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private final JButton jButtonSaveKml = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelCsvFormat = new JPanel();
    private final JRadioButton jRadioButtonFormat00NameBLDegree = new JRadioButton();
    private final JRadioButton jRadioButtonFormat01NameXYZ = new JRadioButton();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final ButtonGroup buttonGroupCsvFormat = new ButtonGroup();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JButton jButtonSaveCsv = new JButton();
    private final JPanel jPanelSaveSim = new JPanel();
    private final JTextField jTextFieldSaveSim = new JTextField();
    private final JButton jButtonSaveSim = new JButton();

    /**
     * Components are built first, then the combo is filled, and the ini is read last, so every
     * component and combo item exists when saved values are pushed into them.
     */
    ImageExifToShp1Dialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        updateIni(true, null); // ini読み込み
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Being modal, setVisible(true) blocks the caller until processOk or processCancel
        // disposes the dialog, which is why the caller can read isOK straight after showing it.
        this.setModal(true);
        jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Exif写真ファイル（入力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
        jButtonOpenJpg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenJpg.setText("選択...");
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });

        // jPanelOpenJpg に入れる ///////
        jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
        jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);

        // jPanelCenterに全ての項目を貼り付ける ///////
        jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
        jPanelCenter.add(jPanelOpenJpg);

        // jPanelSouth
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        // jPanelCoordSystemNumber
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCoordSystemNumber.setLayout(bl_jPanelCoordSystemNumber);
        jComboBoxCoordSystemNumber.setEditable(true);
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

        // jPanelSaveShp
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveShp.setText("選択...");
        jButtonSaveShp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
            }
        });
        jPanelShpFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ポイントのシェープファイルのタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelShpFormat.setLayout(gl_jPanelShpFormat);
        // Zero rows with two columns lets GridLayout create as many rows as needed, so the two
        // radio buttons sit side by side on one row.
        gl_jPanelShpFormat.setColumns(2);
        gl_jPanelShpFormat.setRows(0);
        jRadioButtonShpFormat2D.setText("2D");
        jRadioButtonShpFormat2D.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // 3D is the default before any ini exists; a saved value read in the constructor overrides
        // it.
        jRadioButtonShpFormat3D.setSelected(true);
        jRadioButtonShpFormat3D.setText("3D");
        jRadioButtonShpFormat3D.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        // jLabelSpace1
        jPanelCenter.add(jLabelSpace1);

        // jPanelShpFormat
        buttonGroupFormat.add(jRadioButtonShpFormat2D);
        buttonGroupFormat.add(jRadioButtonShpFormat3D);
        jPanelShpFormat.add(jRadioButtonShpFormat2D, null);
        jPanelShpFormat.add(jRadioButtonShpFormat3D, null);
        jPanelCenter.add(jPanelShpFormat);

        // jPanelSaveShp
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ポイントのシェープファイル（出力ファイル）平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

        // jButtonHelp
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("ImageExifToShp1Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);

        // The center panel is attached before all its children are added, which works because
        // layout is computed later when the caller packs the dialog.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.add(jLabelSpace2);

        // jPanelCsvFormat
        jPanelCsvFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイルの内容",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCsvFormat);
        GridLayout gl_g = new GridLayout();
        gl_g.setColumns(2);
        gl_g.setRows(0);
        jPanelCsvFormat.setLayout(gl_g);
        buttonGroupCsvFormat.add(jRadioButtonFormat00NameBLDegree);
        jRadioButtonFormat00NameBLDegree.setText("ファイル名,年月日時分秒,緯度,経度,方向");
        // The latitude/longitude layout is the default choice, matching the value
        // getCsvFormatIndex falls back to.
        jRadioButtonFormat00NameBLDegree.setSelected(true);
        jPanelCsvFormat.add(jRadioButtonFormat00NameBLDegree);
        buttonGroupCsvFormat.add(jRadioButtonFormat01NameXYZ);
        jRadioButtonFormat01NameXYZ.setText("ファイル名,年月日時分秒,測量X,測量Y,標高,方向");
        jPanelCsvFormat.add(jRadioButtonFormat01NameXYZ);

        // jPanelSaveCsv
        jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力ファイル）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv);
        jPanelSaveCsv.setLayout(new BorderLayout());
        jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jButtonSaveCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv.setText("選択...");
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

        // jLabelSpace3
        jPanelCenter.add(jLabelSpace3);

        // jPanelSaveSim
        jPanelSaveSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "座標データSIMA共通フォーマットファイル(.sim)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveSim);
        jPanelSaveSim.setLayout(new BorderLayout());
        jTextFieldSaveSim.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
        jButtonSaveSim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveSim(true, jTextFieldSaveSim, appMediator.getLandFrame());
            }
        });
        jButtonSaveSim.setText("選択...");
        jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);

        // jPanelSaveKml
        jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "撮影位置のkML,KMZ（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKml);
        jPanelSaveKml.setLayout(new BorderLayout());
        jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
        jButtonSaveKml.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
            }
        });
        jButtonSaveKml.setText("選択...");
        jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    // iniファイルを設定、読み込みする
    private void updateIni(boolean isRead, File file) {
        // One method handles both directions: when reading, values are loaded first and then
        // pushed into the components; when writing, the components' values are collected first and
        // saved afterwards. A null file means the default ini under this dialog's title, otherwise
        // the chosen file. The key strings must stay the same, or values saved earlier will no
        // longer be found.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (isRead) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
        dialogInit.updateIni(jRadioButtonShpFormat2D, "jRadioButtonShpFormat2D", isRead);
        dialogInit.updateIni(jRadioButtonShpFormat3D, "jRadioButtonShpFormat3D", isRead);
        dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
        dialogInit.updateIni(jRadioButtonFormat00NameBLDegree, "jRadioButtonFormat00NameBLDegree", isRead);
        dialogInit.updateIni(jRadioButtonFormat01NameXYZ, "jRadioButtonFormat01NameXYZ", isRead);
        dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
        dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
        dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);

        // Saving must come after every updateIni call, or the file would miss the current values.
        if (!isRead) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // After a read, loaded selections may differ from the defaults, so the enabled state
            // is refreshed.
            updateEnabled();
        }
    }

    // 有効無効の切替（現在は切替える項目なし）
    private void updateEnabled() {
    }

    // 表示前の初期化
    void initialize() {
        // Called before each showing so a reused dialog does not report an OK left over from a
        // previous run.
        updateEnabled();
        isOK = false;
    }

    // このダイアログがOKだったか
    boolean isOK() {
        return isOK;
    }

    String getFolderOpenJpg() {
        return jTextFieldOpenJpg.getText();
    }

    int getCoordSystemNumber() {
        // Example: the first item, index 0, gives system 1. Because the combo is editable, typed
        // text that matches no item gives index -1 and therefore 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; // 0 から 1 へ
    }

    boolean isShpFormat2D() {
        return jRadioButtonShpFormat2D.isSelected();
    }

    String getSaveShp() {
        return jTextFieldSaveShp.getText();
    }

    // 0: "ファイル名,年月日時分秒,緯度,経度,方向"
    // 1: "ファイル名,年月日時分秒,測量X,測量Y,標高,方向"
    int getCsvFormatIndex() {
        // The button group normally keeps one layout selected; if neither is selected, the
        // mismatch is logged and layout 0 is returned.
        if (jRadioButtonFormat00NameBLDegree.isSelected()) {
            return 0;
        } else if (jRadioButtonFormat01NameXYZ.isSelected()) {
            return 1;
        } else {
            ErrorLog.println("ImageExifToShp1Dialog::getCsvFormatIndex unknown");
            return 0;
        }
    }

    String getSaveCsv() {
        return jTextFieldSaveCsv.getText();
    }

    String getSaveSim() {
        return jTextFieldSaveSim.getText();
    }

    String getSaveKml() {
        return jTextFieldSaveKml.getText();
    }

    // 入力データがok か判定  
    private boolean checkValid() {
        // Only the input folder and the shapefile output are checked here, so the CSV, SIMA and
        // KML paths may be left empty. The first failed check stops validation.
        if (!SwingUtil.checkString(getTitle(), "入力フォルダ", jTextFieldOpenJpg)) {
            return false;
        }
        if (!SwingUtil.checkString(getTitle(), "出力ファイル", jTextFieldSaveShp)) {
            return false;
        }
        return true;
    }

    // このダイアログを親 JFrame の中心に配置する
    void setLocationToCenter(JFrame frame) {
        Dimension size1 = this.getSize();
        Dimension size2 = frame.getSize();
        Dimension screen = this.getToolkit().getScreenSize();
        // Worked example: parent at (100, 50) sized 800x600 and dialog sized 400x300 give (100 +
        // 200, 50 + 150) = (300, 200).
        Point point = frame.getLocation();
        // 親ウインドウ座標＋（親ウインドウの大きさ－ダイアログの大きさ）/ 2
        point.translate((size2.width - size1.width) / 2, (size2.height - size1.height) / 2);
        // 画面からはみ出す場合は、強制的に画面に収める
        point.x = Math.max(0, Math.min(point.x, screen.width - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screen.height - this.getSize().height));
        this.setLocation(point.x, point.y);
    }

    // 以下イベント

    private void processOk() {
        // On invalid input the dialog stays open and isOK is left unchanged, so the user can
        // correct the values.
        if (!checkValid()) {
            return;
        }
        // The values are persisted only after validation passes, so the next construction reloads
        // the last accepted settings.
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    private void processCancel() {
        // Nothing is written to the ini, so edits made in this showing are not stored for the next
        // construction.
        isOK = false;
        this.dispose();
    }

    // 設定保存
    private void processInitSave() {
        File file = DialogInit.getFileSave(getTitle(), this);
        // A null file means the chooser was cancelled, so nothing is saved.
        if (file != null) {
            updateIni(false, file);
        }
    }

    // 設定読込
    private void processInitOpen() {
        File file = DialogInit.getFileOpen(getTitle(), this);
        // A null file means the chooser was cancelled; otherwise every component is overwritten
        // with that file's values.
        if (file != null) {
            updateIni(true, file);
        }
    }
}
