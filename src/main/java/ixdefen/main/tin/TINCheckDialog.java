/*
 * Shows a modal dialog that collects the options for a TIN check and hands them back to the caller
 * through the package-private getters. The constructor builds the controls in jbInit, loads the
 * last saved values from the ini settings through updateIni, and removes the flat-face controls
 * for some option key types. A caller is expected to call initialize, show the dialog, and then
 * read isOK and the getters once it has been disposed. updateEnabled keeps dependent controls
 * enabled or disabled to match their parent checkbox and the contour flag, and it runs after every
 * load and on each toggle of a checkbox it watches.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.StringUtil;

/**
 * TINチェックパラメータダイアログ
 */
class TINCheckDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set true only by processButtonOK after validation and saving succeed. It is reset by Cancel
     * and by initialize, so closing the window leaves whatever value it last had.
     */
    private boolean isOK = false;
    /**
     * When false, updateEnabled keeps all five flat-face radio buttons disabled, whatever the flat
     * checkbox shows.
     */
    private boolean hasContour = false;
    /**
     * Used only to supply getLandReport() when settings are read from or written to a file the
     * user picked.
     */
    private AppMediator appMediator;
    private final JCheckBox jCheckBoxReport = new JCheckBox();
    private final JCheckBox jCheckBoxOutlineAngle = new JCheckBox();
    private final JCheckBox jCheckBoxSameTriangle = new JCheckBox();
    private final JTextField jTextFieldOutlineAngle = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelContent = new JPanel();
    private final JPanel jPanelOption = new JPanel();
    private final JPanel jPanelOutlineAngle = new JPanel();
    private final JLabel jLabelOutlineAnglePost = new JLabel();
    private final JLabel jLabelOutlineAnglePre = new JLabel();
    private final BorderLayout borderLayout3 = new BorderLayout();
    private final JCheckBox jCheckBoxListupOutline = new JCheckBox();
    private final JPanel jPanelAngle = new JPanel();
    private final JCheckBox jCheckBoxListupFlat = new JCheckBox();
    private final JPanel jPanelFlat = new JPanel();
    /**
     * The five flat radio buttons share buttonGroupFlat, so at most one is selected at a time.
     * jRadioButtonFlat3 is the default selection until loaded settings replace it.
     */
    private final JRadioButton jRadioButtonFlatAll = new JRadioButton();
    private final ButtonGroup buttonGroupFlat = new ButtonGroup();
    private final JRadioButton jRadioButtonFlat3 = new JRadioButton();
    private final JRadioButton jRadioButtonFlat2 = new JRadioButton();
    private final JRadioButton jRadioButtonFlat1 = new JRadioButton();
    private final JRadioButton jRadioButtonFlat0 = new JRadioButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JCheckBox jCheckBoxSameTwo = new JCheckBox();
    private final JPanel jPanel0 = new JPanel();
    private final JPanel jPanel3 = new JPanel();
    private final JPanel jPanelSameTwo = new JPanel();
    private final JPanel jPanelSameTriangle = new JPanel();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelListupOverlap = new JPanel();
    private final JCheckBox jCheckBoxListupOverlap = new JCheckBox();
    private final JCheckBox jCheckBoxListupOutlinePolyline = new JCheckBox();

    /**
     * コンストラクタ
     */
    TINCheckDialog(String title, boolean hasContour, AppMediator appMediator) {
        // Both fields are assigned before jbInit and updateIni run, because updateIni ends in
        // updateEnabled, which reads hasContour.
        this.hasContour = hasContour;
        this.appMediator = appMediator;

        setTitle(title);

        // If component setup throws, the stack trace is printed and construction carries on with
        // whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Must follow jbInit, because it copies saved values into controls that must already be
        // configured. Loaded values replace the defaults set in jbInit, such as the angle "10".
        updateIni(true, null);
        
        // The flat-face row stays only for the listed key types. For every other type it is
        // detached after the settings load, so a saved selection can remain set on the detached
        // checkbox.
        switch (AppOpt.getOptKeyType()) {
        case 4 :
        case 9 :
        case 10 :
        case 11 :
        case 12 :
        case 13 :
        case 44 :
        case 45 :
            // 表示する
            break;
        default:
            // 表示しない
            jPanel3.remove(jCheckBoxListupFlat);
            jPanel3.remove(jPanelFlat);
            break;
        }
    }

    /**
     * コンポーネント初期化
     */
    private void jbInit() throws Exception {
        // Modal, so showing the dialog blocks the caller until dispose() runs in OK or Cancel, or
        // the window is closed.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setModal(true);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        jPanelContent.setBorder(new TitledBorder(null, "チェック項目",
			TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // One column of check rows. jLabelSpace0 is added later as an empty spacer row.
        jPanelContent.setLayout(new GridLayout(8, 1, 0, 0));
        jPanelContent.add(jPanel0, null);
        jPanel0.setLayout(new BorderLayout(0, 0));
        jPanel0.add(jCheckBoxListupOutline, BorderLayout.WEST);
        // Toggling outline listing re-runs updateEnabled, which also enables or disables the angle
        // checkbox and its field.
        jCheckBoxListupOutline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jCheckBoxListupOutline.setSelected(true);
        jCheckBoxListupOutline.setText("外周線あるいは穴をリストアップ");
        jPanel0.add(jPanelAngle, BorderLayout.CENTER);
        jPanelAngle.setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxOutlineAngle.setText("外周線の角度チェック(XY)");
        jCheckBoxOutlineAngle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelAngle.setLayout(new BorderLayout(0, 0));
        jPanelAngle.add(jCheckBoxOutlineAngle, BorderLayout.WEST);
        jPanelOutlineAngle.setLayout(borderLayout3);
        // Default threshold shown before any saved settings are loaded.
        jTextFieldOutlineAngle.setText("10");
        jTextFieldOutlineAngle.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelOutlineAnglePost.setText("°以下");
        jLabelOutlineAnglePre.setText("　　角度");
        jPanelOutlineAngle.add(jLabelOutlineAnglePost, BorderLayout.EAST);
        jPanelOutlineAngle.add(jTextFieldOutlineAngle, BorderLayout.CENTER);
        jPanelOutlineAngle.add(jLabelOutlineAnglePre, BorderLayout.WEST);
        jPanelAngle.add(jPanelOutlineAngle, null);
        jPanelContent.add(jPanelSameTwo, null);
        jPanelSameTwo.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelSameTwo.add(jCheckBoxSameTwo, null);
        jCheckBoxSameTwo.setText("２点が同じ座標の三角ポリゴン（面積がゼロの三角ポリゴン）");
        jPanelContent.add(jPanelSameTriangle, null);
        jPanelSameTriangle.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelSameTriangle.add(jCheckBoxSameTriangle, null);
        jCheckBoxSameTriangle.setSelected(true);
        jCheckBoxSameTriangle.setText("３点が同じ座標の三角ポリゴン（同じ形の三角ポリゴンの有無）");
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelContent, BorderLayout.CENTER);
        jPanelContent.add(jPanel3, null);
        jPanel3.setLayout(new BorderLayout(0, 0));
        jPanel3.add(jCheckBoxListupFlat, BorderLayout.WEST);
        jCheckBoxListupFlat.setText("フラットな面をリストアップ");
        jPanel3.add(jPanelFlat, BorderLayout.CENTER);
        jPanelFlat.setBorder(BorderFactory.createEtchedBorder());
        jRadioButtonFlatAll.setText("すべて");
        // Preselects the three-points option so the group starts with one choice made.
        jRadioButtonFlat3.setSelected(true);
        jRadioButtonFlat3.setText("３点が等高線上");
        jRadioButtonFlat2.setText("２点が等高線上");
        jRadioButtonFlat1.setText("１点が等高線上");
        jRadioButtonFlat0.setText("０点が等高線上");
        buttonGroupFlat.add(jRadioButtonFlatAll);
        buttonGroupFlat.add(jRadioButtonFlat3);
        buttonGroupFlat.add(jRadioButtonFlat2);
        buttonGroupFlat.add(jRadioButtonFlat1);
        buttonGroupFlat.add(jRadioButtonFlat0);
        jPanelFlat.setLayout(new GridLayout(0, 5, 0, 0));
        jPanelFlat.add(jRadioButtonFlatAll, null);
        jPanelFlat.add(jRadioButtonFlat3, null);
        jPanelFlat.add(jRadioButtonFlat2, null);
        jPanelFlat.add(jRadioButtonFlat1, null);
        jPanelFlat.add(jRadioButtonFlat0, null);
        jPanelContent.add(jLabelSpace0, null);
        jPanelContent.add(jPanelListupOverlap, null);
        jPanelListupOverlap.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxListupOverlap.setText("三角形と三角形の重なり・交差（XYの２次元の重なり・交差）");
        jPanelListupOverlap.add(jCheckBoxListupOverlap, null);
        jCheckBoxListupOutlinePolyline.setText("三角形と三角形全体の輪郭のポリライン（ポリゴンではない）をリストアップ");
        jPanelContent.add(jCheckBoxListupOutlinePolyline, null);
        // Turning flat listing on or off enables or disables the radio buttons, but only when
        // hasContour is true.
        jCheckBoxListupFlat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help is looked up by the fixed key "TINCheckDialog", not by the window title.
                DialogHelp.processHelp("TINCheckDialog");
            }
        });
        jPanelSouth.add(jButtonHelp);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelOption.setBorder(new TitledBorder(null, "オプション",
			TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelOption, BorderLayout.SOUTH);
        jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelOption.add(jCheckBoxReport, null);
        jCheckBoxReport.setText("レポートパネル出力");
    }

    /**
     * iniファイル更新
     */
    private void updateIni(boolean IsRead, File file) {
        // Settings are grouped under the window title, so dialogs opened with different titles
        // keep separate values.
        DialogInit init = new DialogInit(this.getTitle());
        // On a read, the file is loaded first so the per-control calls below copy values from it
        // into the controls. On a write, the calls copy control values in and the file is saved
        // afterwards.
        if (IsRead) {
            if (file == null) {
                init.readFile();
            } else {
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        init.updateIni(jCheckBoxListupOutline, IsRead);
        init.updateIni(jCheckBoxOutlineAngle, IsRead);
        // The label's text is passed where some other calls pass a control's name, so editing that
        // label's text changes this argument as well.
        init.updateIni(jTextFieldOutlineAngle, jLabelOutlineAnglePre.getText(), IsRead);
        init.updateIni(jCheckBoxSameTwo, "jCheckBoxSameTwo", IsRead);
        init.updateIni(jCheckBoxSameTriangle, IsRead);
        init.updateIni(jCheckBoxListupFlat, IsRead);

        // Each radio button is stored on its own, so a loaded set of values decides which single
        // button of the group ends up selected.
        init.updateIni(jRadioButtonFlatAll, IsRead);
        init.updateIni(jRadioButtonFlat3, IsRead);
        init.updateIni(jRadioButtonFlat2, IsRead);
        init.updateIni(jRadioButtonFlat1, IsRead);
        init.updateIni(jRadioButtonFlat0, IsRead);

        init.updateIni(jCheckBoxListupOverlap, "jCheckBoxListupOverlap", IsRead);
        init.updateIni(jCheckBoxListupOutlinePolyline, "jCheckBoxListupOutlinePolyline", IsRead);
        init.updateIni(jCheckBoxReport, IsRead);
        
        // A write with no file goes to the default settings and a write with a file goes to that
        // path. A read instead refreshes enabled states so they match the loaded values.
        if (!IsRead) {
            if (file == null) {
                init.saveFile();
            } else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * コントロールのEnable更新
     */
    private void updateEnabled() {
        // The angle check applies only while outline listing is selected. Unchecking listing
        // disables the angle box but keeps its selection.
        jCheckBoxOutlineAngle.setEnabled(jCheckBoxListupOutline.isSelected());

        // The field and both labels need both conditions. For example, with listing off and the
        // angle box still ticked, the field is disabled.
        if (jCheckBoxOutlineAngle.isEnabled() && jCheckBoxOutlineAngle.isSelected()) {
            jLabelOutlineAnglePre.setEnabled(true);
            jLabelOutlineAnglePost.setEnabled(true);
            jTextFieldOutlineAngle.setEnabled(true);
        } else {
            jLabelOutlineAnglePre.setEnabled(false);
            jLabelOutlineAnglePost.setEnabled(false);
            jTextFieldOutlineAngle.setEnabled(false);
        }

        // The flat checkbox itself is never disabled here. Only its radio buttons follow it.
        if (hasContour) {
            jRadioButtonFlatAll.setEnabled(jCheckBoxListupFlat.isSelected());
            jRadioButtonFlat3.setEnabled(jCheckBoxListupFlat.isSelected());
            jRadioButtonFlat2.setEnabled(jCheckBoxListupFlat.isSelected());
            jRadioButtonFlat1.setEnabled(jCheckBoxListupFlat.isSelected());
            jRadioButtonFlat0.setEnabled(jCheckBoxListupFlat.isSelected());
        } else {
            jRadioButtonFlatAll.setEnabled(false);
            jRadioButtonFlat3.setEnabled(false);
            jRadioButtonFlat2.setEnabled(false);
            jRadioButtonFlat1.setEnabled(false);
            jRadioButtonFlat0.setEnabled(false);
        }
    }
    
    /**
     * ダイアログ初期化
     */
    void initialize(boolean hasContour) {
        // Lets one dialog instance be reused: the contour flag may differ per call. Clearing isOK
        // stops a previous OK from leaking into this run.
        this.hasContour = hasContour;
        isOK = false;
        updateEnabled();
    }
    
    /**
     * ＯＫ
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * 外周線あるいは穴をリストアップ
     */
    boolean isListupOutline() {
        return jCheckBoxListupOutline.isSelected();
    }
    
    /**
     * 外周線の角度チェック
     */
    boolean isOutlineAngle() {
        // Returns the raw selection even while the checkbox is disabled, so it may be true when
        // isListupOutline is false.
        return jCheckBoxOutlineAngle.isSelected();
    }

    /**
     * 外周線の角度
     */
    double getOutlineAngle() {
        // The text is validated only by checkContent and only when the angle check is active. In
        // other cases the field may hold text that was never checked.
        return StringUtil.parseDouble(jTextFieldOutlineAngle.getText());
    }

    /**
     * ２点が同じ座標の三角ポリゴン（面積がゼロの三角ポリゴン）
     */
    boolean isSameTwo() {
        return jCheckBoxSameTwo.isSelected();
    }

    /**
     * ３点が同じ座標の三角ポリゴン（同じ形の三角ポリゴンの有無）
     */
    boolean isSameTriangle() {
        return jCheckBoxSameTriangle.isSelected();
    }

    /**
     * リストアップ（フラットな面）
     */
    boolean isListupFlat() {
        // 表示しない版では、設定ファイルから読んだ選択も使わない
        return jCheckBoxListupFlat.isSelected() && jCheckBoxListupFlat.getParent() != null;
    }

    /**
     * すべて
     */
    boolean isFlatAll() {
        // The flat getters report radio selection only. Use them together with isListupFlat, since
        // the buttons keep their state while disabled or detached.
        return jRadioButtonFlatAll.isSelected();
    }

    /**
     * ３点が等高線上
     */
    boolean isFlat3() {
        return jRadioButtonFlat3.isSelected();
    }

    /**
     * ２点が等高線上
     */
    boolean isFlat2() {
        return jRadioButtonFlat2.isSelected();
    }

    /**
     * １点が等高線上
     */
    boolean isFlat1() {
        return jRadioButtonFlat1.isSelected();
    }

    /**
     * ０点が等高線上
     */
    boolean isFlat0() {
        return jRadioButtonFlat0.isSelected();
    }

    /**
     * 三角形と三角形の重なり・交差
     */
    boolean isListupOverlap() {
        return jCheckBoxListupOverlap.isSelected();
    }

    /**
     * 三角形と三角形全体の輪郭のポリライン
     */
    boolean isListupOutlinePolyline() {
        return jCheckBoxListupOutlinePolyline.isSelected();
    }

    /**
     * レポートパネル出力
     */
    boolean isReport() {
        return jCheckBoxReport.isSelected();
    }

    /**
     * 入力チェック
     */
    private boolean checkContent() {
        // The angle field is validated only when it is in use, meaning enabled and selected. Any
        // other input needs no check.
        if (jCheckBoxOutlineAngle.isEnabled() && jCheckBoxOutlineAngle.isSelected()) {
            // SwingUtil.checkPositiveDouble receives the title and label text, presumably for its
            // message, and a false result stops the OK action.
            if (!SwingUtil.checkPositiveDouble(this.getTitle(), jLabelOutlineAnglePre.getText(), jTextFieldOutlineAngle)) {
                return false;
            }
        }

        return true;
    }

    /**
     * ダイアログを親の中心に集める
     */
    void setLocationToCenter(JFrame parent) {
        Dimension size = getSize();
        Dimension parentSize = parent.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        Point point = parent.getLocation();
        // Offsets the parent's top-left corner by half the size difference. For a parent at
        // (100,50) sized 800x600 and a dialog of 400x300, the dialog lands at (300,200).
        point.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);
        // Clamps so the dialog stays on screen. For example, on a 1920-wide screen an x of 1700
        // with width 400 becomes 1520, and a negative x becomes 0.
        point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
        setLocation(point.x, point.y);
    }

    /**
     * OKボタン処理
     */
    private void processButtonOK() {
        // Invalid input leaves the dialog open with isOK unchanged, so the user can correct the
        // value.
        if (!checkContent()) {
            return;
        }

        // Saves to the default settings before setting isOK and disposing, so the next dialog
        // opens with these values.
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    /**
     * キャンセルボタン処理
     */
    private void processButtonCancel() {
        // Nothing is saved, so the next dialog reloads the previously saved values.
        isOK = false;
        this.dispose();
    }

    /**
     * INIファイルを保存ボタン処理
     */
    private void processButtonInitSave() {
        // Writes the current control values to the chosen file without validating them. The dialog
        // stays open, and a cancelled file chooser, returning null, does nothing.
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * INIファイルを開くボタン処理
     */
    private void processButtonInitOpen() {
        // Loading replaces the control values and then refreshes enabled states through
        // updateEnabled. A null file means the chooser was cancelled, and nothing changes.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }

}
