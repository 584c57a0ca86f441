/*
 * Modal Swing dialog that gathers settings for turning past and present TIFF input folders into
 * PNG images of matching pixels and a polygon shapefile. It collects two input folders, a plane
 * rectangular coordinate system number, optional past and present PNG output folders, an option to
 * drop isolated dots, and an optional shapefile output. The constructor builds the layout in
 * jbInit, fills the coordinate combo box, then loads the standard ini, which also syncs the
 * enabled states. After the modal dialog returns, the caller reads isOK and the getters;
 * initialize resets the result to cancel, and OK validates the inputs, saves the standard ini and
 * disposes.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

// 過去・現在のTIFF画像からPNG画像とポリゴンのシェープファイルを出力するための設定ダイアログ
class ImageGeoTiffToPolygon2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private AppMediator appMediator;

    /**
     * Set true only by processButtonOK after validation and the ini save succeed; initialize and
     * Cancel set it false, and closing the window from its frame leaves the value initialize set.
     */
    private boolean isOK;// OKボタンが押された場合だけtrue

    //座標系番号リスト
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

    //選択した入力フォルダ
    private final JTextField jTextFieldOpenTifPast = new JTextField();
    /**
     * Shapefile output path; getSaveShp returns it only while jCheckBoxSaveShp is selected.
     */
    private final JTextField jTextFieldSaveShp = new JTextField();

    private final JPanel jPanelCenter = new JPanel();//センターパネル
    private final JPanel jPanelSouth = new JPanel();

    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();

    //選択した入力フォルダ
    private final JPanel jPanelOpenTifPast = new JPanel();
    private final JButton jButtonOpenTifPast = new JButton();
    /**
     * These two layouts are kept as fields but are each installed on only one panel, the past TIFF
     * panel and the shapefile panel.
     */
    private final BorderLayout bl_jPanelOpenTifPast = new BorderLayout();
    private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
    private final JButton jButtonSaveShp = new JButton();

    //選択した出力フォルダ
    private final JPanel jPanelSaveShp = new JPanel();

    //設定ボタン
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();

    private final GridLayout gridLayout3 = new GridLayout();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace0 = new JLabel("");
    //選択した出力フォルダ
    private final JPanel jPanelSavePngPast = new JPanel();
    private final JTextField jTextFieldSavePngPast = new JTextField();
    private final JButton jButtonSavePngPast = new JButton();
    /**
     * These checkboxes gate their outputs: updateEnabled ties the neighbouring text field and
     * button to them, and the getters return null while they are unchecked.
     */
    private final JCheckBox jCheckBoxSavePngPast = new JCheckBox("");//選択可
    private final JCheckBox jCheckBoxSaveShp = new JCheckBox("");//選択可
    private final JPanel jPanelOpenTifPresent = new JPanel();
    private final JTextField jTextFieldOpenTifPresent = new JTextField();
    private final JButton jButtonOpenTifPresent = new JButton();
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JPanel jPanelSavePngPresent = new JPanel();
    private final JTextField jTextFieldSavePngPresent = new JTextField();
    private final JCheckBox jCheckBoxSavePngPresent = new JCheckBox("");//選択可
    private final JButton jButtonSavePngPresent = new JButton();
    private final JPanel jPanelRemoveAlone = new JPanel();
    /**
     * Starts selected in jbInit, but a value stored in the ini replaces that default when
     * updateIni loads.
     */
    private final JCheckBox jCheckBoxRemoveAlone = new JCheckBox("単独のドットは除く");//選択可

    // 新規ダイアログ
    ImageGeoTiffToPolygon2Dialog(String title, AppMediator appMediator) {
        // The title must be set before updateIni runs, because DialogInit is constructed with
        // getTitle() and the title also names the dialog in file choosers and validation messages.
        setTitle(title);
        this.appMediator = appMediator;
        try {
            // A failure while building the layout is only printed, so construction goes on with a
            // partly built dialog.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 座標系番号の初期化
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // ini読み込み
        updateIni(true, null);
    }

    // 初期化
    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // モード
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jTextFieldOpenTifPast.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenTifPast.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "TIFF(画像) (入力フォルダ)　過去", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenTifPast.setLayout(bl_jPanelOpenTifPast);
        jButtonOpenTifPast.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenTif(false, jTextFieldOpenTifPast, 0, appMediator.getLandFrame());
            }
        });
        // Nine rows to match the nine components added below (two TIFF panels, coordinate panel,
        // space, two PNG panels, space, remove-alone panel, shapefile panel). Adding one more
        // without raising 9 makes GridLayout start a second column.
        jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
        jButtonOpenTifPast.setText("選択...");
        //選択した入力フォルダ
        jPanelOpenTifPast.add(jTextFieldOpenTifPast, BorderLayout.CENTER);
        jPanelOpenTifPast.add(jButtonOpenTifPast, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenTifPast);

        //選択した入力フォルダ
        jPanelOpenTifPresent.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "TIFF(画像) (入力フォルダ)　現在", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenTifPresent);
        jPanelOpenTifPresent.setLayout(new BorderLayout());
        jTextFieldOpenTifPresent.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenTifPresent.add(jTextFieldOpenTifPresent, BorderLayout.CENTER);
        //選択ボタン
        jButtonOpenTifPresent.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenTif(false, jTextFieldOpenTifPresent, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenTifPresent.setText("選択...");
        jPanelOpenTifPresent.add(jButtonOpenTifPresent, BorderLayout.EAST);
        //選択した座標系リスト
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        //座標系番号リストの追加
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

        //スペース
        jPanelCenter.add(jLabelSpace0);
        //選択した出力フォルダ
        jPanelSavePngPast.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "落葉広葉樹など該当するピクセルのみの画像（出力フォルダ）　PNG", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSavePngPast);
        jPanelSavePngPast.setLayout(new BorderLayout());
        jTextFieldSavePngPast.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSavePngPast.add(jTextFieldSavePngPast, BorderLayout.CENTER);
        //選択ボタン
        jButtonSavePngPast.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSavePng(false, jTextFieldSavePngPast, appMediator.getLandFrame());
            }
        });
        jButtonSavePngPast.setText("選択...");
        jPanelSavePngPast.add(jButtonSavePngPast, BorderLayout.EAST);
        //チェックボックス
        jCheckBoxSavePngPast.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Each output panel puts the checkbox WEST, the path field CENTER and the chooser button
        // EAST.
        jPanelSavePngPast.add(jCheckBoxSavePngPast, BorderLayout.WEST);

        //選択した出力フォルダ
        jPanelSavePngPresent.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "落葉広葉樹など該当するピクセルのみの画像（出力フォルダ）　PNG", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSavePngPresent);
        jPanelSavePngPresent.setLayout(new BorderLayout());
        jTextFieldSavePngPresent.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSavePngPresent.add(jTextFieldSavePngPresent, BorderLayout.CENTER);
        //チェックボックス
        jCheckBoxSavePngPresent.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSavePngPresent.add(jCheckBoxSavePngPresent, BorderLayout.WEST);
        //選択ボタン
        jButtonSavePngPresent.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSavePng(false, jTextFieldSavePngPresent, appMediator.getLandFrame());
            }
        });
        jButtonSavePngPresent.setText("選択...");
        jPanelSavePngPresent.add(jButtonSavePngPresent, BorderLayout.EAST);

        //スペース
        jPanelCenter.add(jLabelSpace1);
        gridLayout3.setColumns(3);
        gridLayout3.setRows(0);

        // jPanelSouth keeps its default FlowLayout, so buttons appear in add order: OK, Cancel,
        // save settings, open settings, and Help last.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);

        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        //選択した出力フォルダ
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveShp.setText("選択...");
        jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
            }
        });

        jPanelRemoveAlone.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "単独のドットは除く、東西南北に隣接するドットがない場場合は除く（デフォルトはチェック有）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelRemoveAlone);
        jPanelRemoveAlone.setLayout(new GridLayout(1, 0, 0, 0));
        // Default applied before the constructor's ini load, which may overwrite it.
        jCheckBoxRemoveAlone.setSelected(true);
        jPanelRemoveAlone.add(jCheckBoxRemoveAlone);

        jPanelSaveShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "ポリゴンのシェープファイル（出力フォルダ）　開発中・・・", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveShp);
        //チェックボックス
        jCheckBoxSaveShp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveShp.add(jCheckBoxSaveShp, BorderLayout.WEST);

        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        //ヘルプ
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help entry is looked up by the class's simple name, so renaming the class
                // changes which help is opened.
                DialogHelp.processHelp(ImageGeoTiffToPolygon2Dialog.class.getSimpleName());
            }
        });

        jPanelSouth.add(jButtonHelp);
    }

    // iniの読み込み/保存
    // ・メンバ変数がどのiniに属するかを正しく記述すること
    private void updateIni(boolean load, File file) {
        // Settings are keyed by the dialog title, so dialogs sharing a title share stored values.
        DialogInit dialogInit = new DialogInit(getTitle());
        if (load) {
            if (file == null) {//標準ini
                dialogInit.readFile();
            } else {//非標準ini
                // A user-chosen file is read by absolute path, with the application's report
                // object passed along.
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // The same call runs in both directions, and the load flag picks whether the control is
        // filled from the ini or written to it. Each key equals the field name, so renaming a key
        // orphans saved values. The coordinate combo box is not in this list, so its selection is
        // not persisted.
        dialogInit.updateIni(jTextFieldOpenTifPast, "jTextFieldOpenTifPast", load);
        dialogInit.updateIni(jTextFieldOpenTifPresent, "jTextFieldOpenTifPresent", load);
        dialogInit.updateIni(jCheckBoxSavePngPast, "jCheckBoxSavePngPast", load);
        dialogInit.updateIni(jTextFieldSavePngPast, "jTextFieldSavePngPast", load);
        dialogInit.updateIni(jCheckBoxSavePngPresent, "jCheckBoxSavePngPresent", load);
        dialogInit.updateIni(jTextFieldSavePngPresent, "jTextFieldSavePngPresent", load);
        dialogInit.updateIni(jCheckBoxRemoveAlone, "jCheckBoxRemoveAlone", load);
        dialogInit.updateIni(jCheckBoxSaveShp, "jCheckBoxSaveShp", load);
        dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);
        // Saving writes only after every control has been copied in. Loading ends with
        // updateEnabled, because setting checkbox state from the ini fires no action listener.
        if (!load) {//保存
            if (file == null) {//標準ini
                dialogInit.saveFile();
            } else {//非標準ini
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {//読み込み
            updateEnabled();
        }
    }

    // チェックボックスに合わせて、選択ボタンのenabledを設定
    private void updateEnabled() {
        // 落葉広葉樹画像の出力
        final boolean selectBaverPast = jCheckBoxSavePngPast.isSelected();
        jTextFieldSavePngPast.setEnabled(selectBaverPast);
        jButtonSavePngPast.setEnabled(selectBaverPast);
        final boolean selectBaverPresent = jCheckBoxSavePngPresent.isSelected();
        jTextFieldSavePngPresent.setEnabled(selectBaverPresent);
        jButtonSavePngPresent.setEnabled(selectBaverPresent);
        //シェープファイルの出力
        final boolean selectDmyShp = jCheckBoxSaveShp.isSelected();
        jTextFieldSaveShp.setEnabled(selectDmyShp);
        jButtonSaveShp.setEnabled(selectDmyShp);
    }

    // 画面を初期化
    void initialize() {
        // Re-syncs enabled states and resets the result, so a dialog reused for another showing
        // does not report an earlier OK.
        updateEnabled();
        // ダイアログ結果をキャンセルとする
        isOK = false;
    }

    // ダイアログ結果を取得
    boolean isOK() {
        return isOK;
    }

    //選択したフォルダ名
    String getOpenTifPast() {
        return jTextFieldOpenTifPast.getText();
    }

    //選択したフォルダ名
    String getOpenTifPresent() {
        return jTextFieldOpenTifPresent.getText();
    }

    int getCoordSystemNumber() {
        // 座標系番号（1始まり）
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    String getSavePngPast() {
        // Returns null while unchecked, even when the field still holds a path, so a stored path
        // survives unchecking without being used.
        if (jCheckBoxSavePngPast.isSelected()) {
            return jTextFieldSavePngPast.getText();
        }
        return null;
    }

    String getSavePngPresent() {
        if (jCheckBoxSavePngPresent.isSelected()) {
            return jTextFieldSavePngPresent.getText();
        }
        return null;
    }

    /**
     * Per its panel label, when selected, dots with no neighbour to the north, south, east or west
     * are excluded.
     */
    boolean isRemoveAlone() {
        return jCheckBoxRemoveAlone.isSelected();
    }

    /**
     * Same pattern as the PNG getters: the path is returned only while the checkbox is selected.
     */
    String getSaveShp() {
        if (jCheckBoxSaveShp.isSelected()) {
            return jTextFieldSaveShp.getText();
        }
        return null;
    }

    // 入力チェック
    private boolean checkValid() {
        // 入力フォルダ（過去）
        if (!SwingUtil.checkString(getTitle(), "入力フォルダ(過去)", jTextFieldOpenTifPast)) {
            return false;
        }
        // 入力フォルダ(現在)
        if (!SwingUtil.checkString(getTitle(), "入力フォルダ(現在)", jTextFieldOpenTifPresent)) {
            return false;
        }
        return true;
    }

    // ダイアログをオーナーの中央に配置（画面内に収める）
    // ※オーナーに画面中央に配置する場合は、オーナー初期化完了後に呼び出すこと
    void setLocationToCenter(JFrame owner) {
        // Example: owner at (100,50) sized 800x600 and dialog 400x300 give (100+200, 50+150) =
        // (300,200). If that would overflow a 1920-wide screen, x is clamped to 1920-400 = 1520. A
        // dialog wider than the screen makes the min negative, and the max then pins it to 0.
        final Dimension dialogSize = getSize();
        final Dimension ownerSize = owner.getSize();
        final Dimension screenSize = getToolkit().getScreenSize();
        final Point point = owner.getLocation();
        point.translate((ownerSize.width - dialogSize.width) / 2, (ownerSize.height - dialogSize.height) / 2);
        point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
        setLocation(point.x, point.y);
    }

    //OKボタン
    private void processButtonOK() {
        // On failure the dialog stays open, isOK stays false and nothing is saved.
        if (!checkValid()) {
            return;
        }
        // Saving to the standard ini before closing lets the next construction of this dialog
        // start from these values.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    //キャンセルボタン
    private void processButtonCancel() {
        // Cancel discards edits: the standard ini is not written, so the next construction reloads
        // the previously saved values.
        isOK = false;
        dispose();
    }

    private void processButtonInitSave() {
        // Proceeds only when a file comes back; a null result leaves everything unchanged.
        final File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processButtonInitOpen() {
        final File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            // Loading a chosen file overwrites the listed controls and refreshes enabled states,
            // but it does not touch the standard ini until OK is pressed.
            updateIni(true, file);
        }
    }
}
