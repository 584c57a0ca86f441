/*
 * Builds a modal Swing dialog that collects the settings for comparing old and new DM data. Those
 * settings are the input folders for new and old data, a horizontal distance tolerance, the E1/E2
 * options, which differences count, the point-list output mode and the two output folders. The
 * constructor builds the components in jbInit, loads the last stored values through
 * updateIni(true, null) and then applies the enabled rules in updateEnabled. After the modal
 * dialog closes, callers read isOK and the getters. The OK path validates with checkValid, stores
 * values through updateIni(false, null) and sets isOK before disposing. The settings-file buttons
 * reuse updateIni with a chosen file.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog whose results are read through its getters after setVisible returns.
 * Stored settings are grouped under the dialog title plus "North", so dialogs with the same title
 * share them.
 */
class DMOldNewSaveDiff1Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Result flag: processOk sets it true only after validation passes, and processCancel and
     * initialize set it false.
     */
    private boolean isOK = false;
    /**
     * Supplies the parent frame for the file choosers, the report object for reading or saving a
     * chosen INI file, and the warning dialog for duplicate folders.
     */
    private AppMediator appMediator = null;
    private final JTextField jTextFieldInputDmOld = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonInputDmOld = new JButton();
    private final BorderLayout borderLayout2 = new BorderLayout();
    private final JPanel jPanelInputDmOld = new JPanel();
    private final BorderLayout borderLayout3 = new BorderLayout();
    private final JTextField jTextFieldOutputDmNew = new JTextField();
    private final JPanel jPanelOutputDmNew = new JPanel();
    private final JButton jButtonOutputDmNew = new JButton();
    private final BorderLayout borderLayout4 = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonInputDmNew = new JButton();
    private final JPanel jPanelInputDmNew = new JPanel();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JTextField jTextFieldInputDmNew = new JTextField();
    private final JCheckBox jCheckBoxNewIsOpened = new JCheckBox();
    private final JButton jButtonOutputDmOld = new JButton();
    private final JPanel jPanelOutputDmOld = new JPanel();
    private final JTextField jTextFieldOutputDmOld = new JTextField();
    private final BorderLayout borderLayout5 = new BorderLayout();
    private final JPanel jPanelPolyline = new JPanel();
    private final JRadioButton jRadioButtonPolylineDiff = new JRadioButton();
    private final JRadioButton jRadioButtonPolylineAll = new JRadioButton();
    private final ButtonGroup buttonGroupPolyline = new ButtonGroup();
    private final JCheckBox jCheckBoxDiffFigure = new JCheckBox();
    private final JPanel jPanelTypeE1E2 = new JPanel();
    private final JRadioButton jRadioButtonTypeE1E2Each = new JRadioButton();
    private final JRadioButton jRadioButtonTypeE1E2Both = new JRadioButton();
    private final ButtonGroup buttonGroupTypeE1E2 = new ButtonGroup();
    private final JPanel jPanelOption = new JPanel();
    private final JCheckBox jCheckBoxDiffHidden = new JCheckBox();
    private final JCheckBox jCheckBoxDiffAttribute = new JCheckBox();
    /**
     * Enabled only while the "differences only" point-list radio button is selected; updateEnabled
     * keeps that rule.
     */
    private final JCheckBox jCheckBoxToPolygon = new JCheckBox("面(E1)を面(E1)として出力する");
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelCnter = new JPanel();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel label = new JLabel("");
    private final JPanel jPanelDistance2D = new JPanel();
    /**
     * Holds the tolerance text that getDistance2D parses on each call.
     */
    private final JTextField jTextFieldDistance2D = new JTextField();

    /**
     * コンストラクタ
     *
     * @param	title			ダイアログタイトル
     * @param	appMediator		アプリケーションメディエータ
     */
    DMOldNewSaveDiff1Dialog(final String title, final AppMediator appMediator) {
        // These defaults are set before updateIni reads stored settings, so "1.0" shows unless the
        // read settings replace it.
        jTextFieldDistance2D.setHorizontalAlignment(JTextField.RIGHT);
        jTextFieldDistance2D.setText("1.0");
        jTextFieldDistance2D.setColumns(10);

        this.setTitle(title);
        this.appMediator = appMediator;
        // An exception from jbInit is printed and construction continues, so the dialog may be
        // only partly built.
        try {
            this.jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads from the default settings file, because the file argument is null, into components
        // that jbInit has already laid out.
        this.updateIni(true, null);
        this.updateEnabled();
    }

    /**
     * GUI構築
     *
     * @exception Exception	例外
     */
    private void jbInit() throws Exception {
        // Being modal means setVisible blocks until dispose. Closing through the window frame does
        // not touch isOK, so a reused dialog needs initialize before it is shown again.
        this.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        this.setModal(true);
        this.getContentPane().setLayout(borderLayout2);
        this.jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        this.jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        this.jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        // OK, Cancel, the two settings-file buttons and Help (added below) all sit in one row at
        // the bottom.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The help topic key is the class name as a literal string, so renaming the class
                // does not change it.
                DialogHelp.processHelp("DMOldNewSaveDiff1Dialog");
            }
        });

        jPanelSouth.add(jButtonHelp);
        getContentPane().add(jPanelCnter, BorderLayout.CENTER);
        jPanelCnter.setLayout(new BorderLayout(0, 0));
        jPanelCnter.add(jPanelCenterCenter, BorderLayout.CENTER);
        jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
        // Within the center panel, the E1/E2 choice goes at the top, the option checkboxes fill
        // the middle and the point-list choice goes at the bottom.
        jPanelCenterCenter.add(jPanelTypeE1E2, BorderLayout.NORTH);
        jPanelTypeE1E2.setBorder(new TitledBorder(null, "面(E1)と線(E2)の区別", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jRadioButtonTypeE1E2Each.setSelected(true);
        jRadioButtonTypeE1E2Each.setText("面(E1)と線(E2)を区別する");
        jRadioButtonTypeE1E2Both.setText("面(E1)と線(E2)を区別しない");
        buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Each);
        buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Both);
        jPanelTypeE1E2.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelTypeE1E2.add(jRadioButtonTypeE1E2Each);
        jPanelTypeE1E2.add(jRadioButtonTypeE1E2Both);
        jCheckBoxDiffFigure.setText("図形区分が異なる場合も対象");
        // Added with no constraint, so BorderLayout places the option panel in CENTER.
        jPanelCenterCenter.add(jPanelOption);
        jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jCheckBoxDiffHidden.setText("間断区分が異なる場合も対象");
        jCheckBoxDiffAttribute.setText("属性数値が異なる場合も対象");
        jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelOption.add(jCheckBoxDiffFigure);
        jPanelOption.add(jCheckBoxDiffHidden);
        jPanelOption.add(jCheckBoxDiffAttribute);
        jPanelCenterCenter.add(jPanelPolyline, BorderLayout.SOUTH);
        jPanelPolyline.setBorder(new TitledBorder(null, "面(E1)と線(E2)の点列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Both radio buttons in the group need this listener, because selecting one does not fire
        // an action on the button that becomes deselected.
        jRadioButtonPolylineDiff.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPolyline.setLayout(new GridLayout(0, 1, 0, 0));
        jRadioButtonPolylineDiff.setSelected(true);
        jRadioButtonPolylineDiff.setText("異なる部分のみ出力");
        buttonGroupPolyline.add(jRadioButtonPolylineDiff);
        jPanelPolyline.add(jRadioButtonPolylineDiff);
        jRadioButtonPolylineAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // The checkbox is added between the two radio buttons, so it appears directly under the
        // "differences only" choice it depends on.
        jPanelPolyline.add(jCheckBoxToPolygon);
        jRadioButtonPolylineAll.setText("すべての点列を出力");
        buttonGroupPolyline.add(jRadioButtonPolylineAll);
        jPanelPolyline.add(jRadioButtonPolylineAll);
        jPanelCnter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        // Four rows in this order: spacer, new-data output panel, spacer label, old-data output
        // panel.
        jPanelCenterSouth.setLayout(new GridLayout(4, 0, 0, 0));
        jPanelCenterSouth.add(jLabelSpace1);
        jPanelCenterSouth.add(jPanelOutputDmNew);
        jPanelOutputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOutputDmNew.setLayout(borderLayout4);
        jButtonOutputDmNew.setText("選択...");
        jButtonOutputDmNew.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the target text field and the main frame to DialogSave.selectSaveDm, and
                // the same pattern is used for every folder button.
                DialogSave.selectSaveDm(false, jTextFieldOutputDmNew, appMediator.getLandFrame());
            }
        });
        jTextFieldOutputDmNew.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOutputDmNew.add(jTextFieldOutputDmNew, BorderLayout.CENTER);
        jPanelOutputDmNew.add(jButtonOutputDmNew, BorderLayout.EAST);
        jPanelCenterSouth.add(label);
        jButtonOutputDmOld.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveDm(false, jTextFieldOutputDmOld, appMediator.getLandFrame());
            }
        });
        jButtonOutputDmOld.setText("選択...");
        jPanelCenterSouth.add(jPanelOutputDmOld);
        jPanelOutputDmOld.setBorder(new TitledBorder(null, "旧DMデータファイルの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOutputDmOld.setLayout(borderLayout5);
        jTextFieldOutputDmOld.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOutputDmOld.add(jTextFieldOutputDmOld, BorderLayout.CENTER);
        jPanelOutputDmOld.add(jButtonOutputDmOld, BorderLayout.EAST);
        jPanelCnter.add(jPanelCenterNorth, BorderLayout.NORTH);
        // Six rows, filled by the checkbox, the new-data input panel, a spacer, the old-data input
        // panel and the distance panel. That is five components, so the sixth row stays empty.
        jPanelCenterNorth.setLayout(new GridLayout(6, 0, 0, 0));
        jPanelCenterNorth.add(jCheckBoxNewIsOpened);
        jCheckBoxNewIsOpened.setText("開いているファイルが新DM");
        jButtonInputDmNew.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenDm(false, jTextFieldInputDmNew, appMediator.getLandFrame());
            }
        });
        jButtonInputDmNew.setText("選択...");
        jPanelCenterNorth.add(jPanelInputDmNew);
        jPanelInputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelInputDmNew.setLayout(borderLayout7);
        jTextFieldInputDmNew.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelInputDmNew.add(jTextFieldInputDmNew, BorderLayout.CENTER);
        jPanelInputDmNew.add(jButtonInputDmNew, BorderLayout.EAST);
        jPanelCenterNorth.add(jLabelSpace0);
        jButtonInputDmOld.setText("選択...");
        jButtonInputDmOld.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenDm(false, jTextFieldInputDmOld, appMediator.getLandFrame());
            }
        });
        jPanelCenterNorth.add(jPanelInputDmOld);
        jPanelInputDmOld.setBorder(new TitledBorder(null, "旧DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelInputDmOld.setLayout(borderLayout3);
        jTextFieldInputDmOld.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelInputDmOld.add(jTextFieldInputDmOld, BorderLayout.CENTER);
        jPanelInputDmOld.add(jButtonInputDmOld, BorderLayout.EAST);
        jPanelDistance2D.setBorder(new TitledBorder(null, "新旧の要素の水平距離（メートル）この距離以下の場合、同一座標とになします", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterNorth.add(jPanelDistance2D);
        // Six columns hold a single field, so the distance field takes about a sixth of the panel
        // width.
        jPanelDistance2D.setLayout(new GridLayout(0, 6, 0, 0));
        jPanelDistance2D.add(jTextFieldDistance2D);
        // Toggling this checkbox re-runs updateEnabled so the new-data input field and its button
        // follow it.
        jCheckBoxNewIsOpened.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
    }

    /**
     * 設定値の取得・設定
     *
     * @param	isRead		読み取りフラグ　true:読み取り false:書き込み
     * @param	fileIni		INIファイル
     */
    private void updateIni(boolean isRead, File fileIni) {
        // INI設定
        DialogInit init = new DialogInit(getTitle() + "North");
        // When reading, the file is loaded before the per-control calls: a null file means the
        // default settings file, otherwise the chosen path is read with errors going to the report
        // object.
        if (isRead) {
            if (fileIni == null) {
                init.readFile();
            } else {
                init.readFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        // The same list serves reading and writing, with each key equal to the field name. Adding
        // a control needs one line here, and both radio buttons of each group are listed so the
        // group's selection can be restored.
        init.updateIni(jCheckBoxNewIsOpened, "jCheckBoxNewIsOpened", isRead);
        init.updateIni(jTextFieldInputDmNew, "jTextFieldInputDmNew", isRead);
        init.updateIni(jTextFieldInputDmOld, "jTextFieldInputDmOld", isRead);
        init.updateIni(jTextFieldDistance2D, "jTextFieldDistance2D", isRead);
        init.updateIni(jRadioButtonTypeE1E2Each, "jRadioButtonTypeE1E2Each", isRead);
        init.updateIni(jRadioButtonTypeE1E2Both, "jRadioButtonTypeE1E2Both", isRead);
        init.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", isRead);
        init.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isRead);
        init.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isRead);
        init.updateIni(jRadioButtonPolylineDiff, "jRadioButtonPolylineDiff", isRead);
        init.updateIni(jCheckBoxToPolygon, "jCheckBoxToPolygon", isRead);
        init.updateIni(jRadioButtonPolylineAll, "jRadioButtonPolylineAll", isRead);
        init.updateIni(jTextFieldOutputDmNew, "jTextFieldOutputDmNew", isRead);
        init.updateIni(jTextFieldOutputDmOld, "jTextFieldOutputDmOld", isRead);

        // INI FILE設定
        if (!isRead) {
            if (fileIni == null) {
                init.saveFile();
            } else {
                init.saveFile(fileIni.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } // パネルの操作可否設定
        else {
            // Programmatic setSelected does not fire ActionListeners, so after loading values the
            // enabled states must be recomputed here.
            this.updateEnabled();
        }
    }

    /**
     * パネルの操作可否設定
     */
    private void updateEnabled() {
        // When the open file serves as the new data, the new-data input folder is not used, so its
        // field and button are disabled.
        if (jCheckBoxNewIsOpened.isSelected()) {
            jTextFieldInputDmNew.setEnabled(false);
            jButtonInputDmNew.setEnabled(false);
        } else {
            jTextFieldInputDmNew.setEnabled(true);
            jButtonInputDmNew.setEnabled(true);
        }
        // Converting to polygons applies only when just the differing parts of the point lists are
        // output.
        this.jCheckBoxToPolygon.setEnabled(this.jRadioButtonPolylineDiff.isSelected());
    }

    /**
     * 入力値のチェック
     *
     * @return	true:入力値正常　false:入力値異常
     */
    private boolean checkValid() {
        // String:文字列チェック
        if (!jCheckBoxNewIsOpened.isSelected()
                && !SwingUtil.checkString(this.getTitle(), "新DMデータファイルの入力フォルダ", jTextFieldInputDmNew)) {
            return false;
        }
        if (!SwingUtil.checkString(this.getTitle(), "旧DMデータファイルの入力フォルダ", jTextFieldInputDmOld)) {
            return false;
        }
        if (!SwingUtil.checkString(this.getTitle(), "新DMデータファイルの出力フォルダ", jTextFieldOutputDmNew)) {
            return false;
        }
        if (!SwingUtil.checkString(this.getTitle(), "旧DMデータフィルの出力フォルダ", jTextFieldOutputDmOld)) {
            return false;
        }

        // String:重複チェック（全部入力コンポーネントに対して重複チェック）
        String[] displayNames = new String[4];
        String[] values = new String[4];

        if (!jCheckBoxNewIsOpened.isSelected()) {
            displayNames[0] = "入力新DM";
            values[0] = jTextFieldInputDmNew.getText();
        }
        displayNames[1] = "入力旧DM";
        displayNames[2] = "出力新DM";
        displayNames[3] = "出力旧DM";
        values[1] = jTextFieldInputDmOld.getText();
        values[2] = jTextFieldOutputDmNew.getText();
        values[3] = jTextFieldOutputDmOld.getText();

        // The loops visit all six pairs (i from 0 to 2, j from i+1 to 3). For example, equal text
        // in the old-data input and the new-data output matches at i=1 and j=2, giving the warning
        // "入力旧DMフォルダと出力新DMフォルダが同じです". Only an exact string match counts.
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (values[i] != null && values[j] != null && values[i].compareTo(values[j]) == 0) {
                    appMediator.showWarningDialog(this.getTitle(), displayNames[i] + "フォルダと" + displayNames[j] + "フォルダが同じです");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 初期化
     */
    void initialize() {
        // Resets the result before the dialog is shown again and re-syncs the enabled states with
        // the current selections.
        this.isOK = false;
        this.updateEnabled();
    }

    /**
     * 取消操作の有無
     *
     * @return	true:OK false:取消操作
     */
    boolean isOK() {
        return this.isOK;
    }

    /**
     * When true, the new-data input text is neither validated nor included in the duplicate check.
     */
    boolean isNewIsOpend() {
        return this.jCheckBoxNewIsOpened.isSelected();
    }

    /**
     * 新DMデータの入力フォルダ
     *
     * @return	新DMデータの入力フォルダ
     */
    String getInputDmNew() {
        return this.jTextFieldInputDmNew.getText();
    }

    /**
     * 旧DMデータの入力フォルダ
     *
     * @return	旧DMデータの入力フォルダ
     */
    String getInputDmOld() {
        return this.jTextFieldInputDmOld.getText();
    }

    /**
     * Parses the current text through StringUtil.parseDouble on every call, and its result for
     * non-numeric text is whatever that helper returns.
     */
    double getDistance2D() {
        return StringUtil.parseDouble(this.jTextFieldDistance2D.getText());
    }

    /**
     * 面(E1)と線(E2)が区別有無か？
     *
     * @return	true:区別有 false:区別無
     */
    boolean isTypeE1E2Each() {
        return this.jRadioButtonTypeE1E2Each.isSelected();
    }

    /**
     * 面(E1)と線(E2)の点列比較の有無
     *
     * @return	true:異なる部分だけ出力 false:すべての点列を出力
     */
    boolean isPolylineDiff() {
        return this.jRadioButtonPolylineDiff.isSelected();
    }

    /**
     * 面(E1)を面(E1)として出力するか？
     *
     * @return	true:面(E1)として出力する
     */
    boolean isToPolygon() {
        return this.jCheckBoxToPolygon.isSelected();
    }

    /**
     * 図形区分比較の有無
     *
     * @return	true:図形区分が異なる場合も対象 false:図形区分が異なる場合は対象外
     */
    boolean isDiffFigure() {
        return this.jCheckBoxDiffFigure.isSelected();
    }

    /**
     * 間断区分比較の有無
     *
     * @return	true:間断区分が異なる場合も対象 false:間断区分が異なる場合は対象外
     */
    boolean isDiffHidden() {
        return this.jCheckBoxDiffHidden.isSelected();
    }

    /**
     * 属性比較の有無
     *
     * @return	true:属性が異なる場合も対象 false:属性が異なる場合は対象外
     */
    boolean isDiffAttribute() {
        return this.jCheckBoxDiffAttribute.isSelected();
    }

    /**
     * 新DMデータの出力フォルダ
     *
     * @return	新DMデータの出力フォルダ
     */
    String getOutputDmNew() {
        return this.jTextFieldOutputDmNew.getText();
    }

    /**
     * 旧DMデータの出力フォルダ
     *
     * @return	旧DMデータの出力フォルダ
     */
    String getOutputDmOld() {
        return this.jTextFieldOutputDmOld.getText();
    }

    /**
     * ダイアログの位置の設定
     *
     * @param	frame	親のフレーム
     */
    void setLocationToCenter(JFrame frame) {
//      親ダイアログの中心が自分の中心なる座標
        Dimension dimThis = this.getSize();
        // Uses the dialog's current size, so the dialog should already be packed or sized before
        // this is called.
        Dimension dimParent = frame.getSize();
        Dimension screen = this.getToolkit().getScreenSize();

//      画面からはみ出す場合は画面内に収める
        Point loc = frame.getLocation();
        // Centers the dialog on the parent. For example, a parent at (100,50) sized 800x600 and a
        // dialog of 400x300 give (100+200, 50+150) = (300,200).
        loc.translate((dimParent.width - dimThis.width) / 2, (dimParent.height - dimThis.height) / 2);
        // Clamps each coordinate so the dialog stays on screen. For example, on a 1920-wide screen
        // with a 400-wide dialog, x is limited to 0..1520, and a negative x becomes 0.
        loc.x = Math.max(0, Math.min(loc.x, screen.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screen.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
    }

    /**
     * 「OK」ボタン　クリック時の処理
     */
    private void processOk() {
        // A failed check keeps the dialog open, since checkValid has already shown the reason.
        if (!checkValid()) {
            return;
        }

//      設定値のINI FILE保存
        this.updateIni(false, null);

        // The flag is set before dispose so that the blocked setVisible call returns to a caller
        // that sees true.
        this.isOK = true;
        this.dispose();
    }

    /**
     * 「キャンセル」ボタン　クリック時の処理
     */
    private void processCancel() {
        // Cancelling discards edits without saving them, though the controls keep their values if
        // the dialog instance is shown again.
        this.isOK = false;
        this.dispose();
    }

    /**
     * 「設定を保存」ボタン　クリック時の処理
     */
    private void processInitSave() {
        // A null file from the chooser leaves everything unchanged. Otherwise the current values
        // are written to that file, not the default one.
        File fileIni = DialogInit.getFileSave(this.getTitle(), this);
        if (fileIni != null) {
            this.updateIni(false, fileIni);
        }
    }

    /**
     * 「設定を開く」ボタン　クリック時の処理
     */
    private void processInitOpen() {
        // Reading a chosen file replaces the control values and, through updateIni, recomputes the
        // enabled states.
        File fileIni = DialogInit.getFileOpen(this.getTitle(), this);
        if (fileIni != null) {
            this.updateIni(true, fileIni);
        }
    }
}
