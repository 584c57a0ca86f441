/*
 * Collects the options for a check of overlapping polygons in DM data and hands them to the caller
 * through getters that read the widgets directly. The polygon codes come from one of three
 * sources: all codes, a list picked in an ElemSelectDialog, or codes read from a CSV file. Other
 * options are codes of elements that are not closed at the sheet frame, figure-kind exclusions, a
 * small-overlap area limit and an OK-list CSV path. The constructor builds the widgets with jbInit
 * and then loads saved settings with updateIni(true, ...), which also creates both selection
 * dialogs. OK validates with checkValid, saves settings, sets isOK and disposes the dialog; the
 * caller then reads isOK and the getters.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DM polygon overlap check dialog
 */
class DMPolygonOverlapDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set to true only in processOk after validation passes; processCancel and initialize reset
     * it, so the caller must check isOK before trusting any getter.
     */
    private boolean isOK = false;
    /**
     * Passed unchanged into both selection dialogs whenever they are initialized, and returned by
     * getCount2D; initialize can replace it before the dialog is shown again.
     */
    private int[] count2D; // 2D数 for DM
    private int[] count3D; // 3D数
    private boolean isExtendDm; // Extended DM考慮
    /**
     * Null until updateIni loads settings, and rebuilt on every load; its selection is used only
     * while the list radio button is selected.
     */
    private ElemSelectDialog elemSelectDialogPolygon; // Polygon分類コード
    private JFrame jFrame;
    private Reportable reportable;
    private AppMediator appMediator;
    /**
     * Created on first use and then kept, so later file choices start from the folder the chooser
     * was last in.
     */
    private JFileChooser jFileChooser;
    /**
     * Rebuilt on every load like the polygon dialog; its selection is turned into the comma text
     * of jTextFieldClassCodeNotClose and is saved under "DM-NotClose".
     */
    private ElemSelectDialog elemSelectDialogNotClose; // 図郭で閉じない要素の分類コード
    private final JTextField jTextFieldPolygonFile = new JTextField();
    private final JTextField jTextFieldArea = new JTextField();
    private final JTextField jTextFieldOkListCsv = new JTextField();
    private final JCheckBox jCheckBoxIgnoreInclude = new JCheckBox();
    private final JCheckBox jCheckBoxIgnore3135 = new JCheckBox();
    private final JCheckBox jCheckBoxShowTin = new JCheckBox();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelProcess = new JPanel();
    private final JRadioButton jRadioButtonPolygonFile = new JRadioButton();
    private final JPanel jPanelPolygonAll = new JPanel();
    private final JButton jButtonPolygonList = new JButton();
    private final JPanel jPanelPolygonList = new JPanel();
    private final JRadioButton jRadioButtonPolygonList = new JRadioButton();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final BorderLayout borderLayout8 = new BorderLayout();
    private final BorderLayout borderLayout9 = new BorderLayout();
    private final GridLayout gridLayout4 = new GridLayout();
    private final JRadioButton jRadioButtonPolygonAll = new JRadioButton();
    private final JButton jButtonPolygonFile = new JButton();
    private final JPanel jPanelPolygonFile = new JPanel();
    private final JPanel jPanelPolygonMain = new JPanel();
    private final ButtonGroup buttonGroupPolygon = new ButtonGroup();
    private final BorderLayout borderLayout10 = new BorderLayout();
    private final JPanel jPanelOkListCsv = new JPanel();
    private final JButton jButtonOkListCsv = new JButton();
    private final JCheckBox jCheckBoxIgnoreSmall = new JCheckBox();
    private final JLabel jLabelPreArea = new JLabel();
    private final JPanel jPanelArea = new JPanel();
    private final JLabel jLabelPostArea = new JLabel();
    private final GridBagLayout gridBagLayout2 = new GridBagLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelClassCodeNotClose = new JPanel();
    private final JCheckBox jCheckBoxClassCodeNotClose = new JCheckBox("図郭で閉じない要素の分類コード");
    private final JTextField jTextFieldClassCodeNotClose = new JTextField();
    private final JButton jButtonClassCodeNotClose = new JButton("選択...");
    private final JPanel jPanelIgnoreFigureKind99 = new JPanel();
    private final JCheckBox jCheckBoxIgnoreFigureKind99 = new JCheckBox("図形区分=99は対象外");
    private final JPanel jPanelIgnore3135 = new JPanel();

    /**
     * Constructor
     */
    DMPolygonOverlapDialog(final String title, final int[] count2D, final int[] count3D, final boolean isExtendDm, final File configFile,
            final JFrame jFrame, final Reportable reportable, final AppMediator appMediator) {
        setTitle(title);
        this.jFrame = jFrame;
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
        this.reportable = reportable;
        this.appMediator = appMediator;
        // A failure while building the widgets is only printed, so the settings below are still
        // loaded into whatever was built.
        try {
            jbInit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Must follow jbInit and the field assignments, because loading writes into the widgets
        // and builds the selection dialogs from count2D, count3D and isExtendDm.
        updateIni(true, configFile); // 初期化ファイル読込
    }

    /**
     * コンポーネント初期化
     */
    private void jbInit() throws Exception {
        jPanelCenter.setLayout(gridBagLayout2);
        jCheckBoxIgnoreInclude.setText("ポリゴンが他のポリゴンに完全に含んでいる場合は対象外");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
        // dialog, and the results can be read right after it.
        setModal(true);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processCancel();
            }
        });
        jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jRadioButtonPolygonFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonPolygonFile.setText("分類コードをファイルで指定");
        jPanelPolygonAll.setLayout(borderLayout8);
        jTextFieldPolygonFile.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonPolygonList.setText("選択...");
        jButtonPolygonList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                jButtonPolygonList_actionPerformed(e);
            }
        });
        jPanelPolygonList.setLayout(borderLayout9);
        jRadioButtonPolygonList.setText("分類コードをリストで選択");
        jRadioButtonPolygonList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        // Six rows in a single column, one each for all, list, file, not-closed codes, figure kind
        // 31 to 35 and figure kind 99, in the order they are added below.
        gridLayout4.setColumns(1);
        gridLayout4.setRows(6);
        // Default source is all codes; saved settings loaded afterwards can select another button.
        jRadioButtonPolygonAll.setSelected(true);
        jRadioButtonPolygonAll.setText("すべて");
        jRadioButtonPolygonAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jButtonPolygonFile.setText("指定...");
        jButtonPolygonFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processSelectFile();
            }
        });
        jPanelPolygonFile.setLayout(borderLayout7);
        jPanelPolygonMain.setBorder(new TitledBorder(null, "対象のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        jPanelPolygonMain.setLayout(gridLayout4);
        jCheckBoxShowTin.setSelected(true);
        jCheckBoxShowTin.setText("ポリゴン確認用のTINを表示する");
        jPanelOkListCsv.setBorder(new TitledBorder(null, "OKリストCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOkListCsv.setLayout(borderLayout10);
        jButtonOkListCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                jButtonOkListCsv_actionPerformed(e);
            }
        });
        jButtonOkListCsv.setText("指定...");
        jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jCheckBoxIgnoreSmall.setText("重複の面積が小さい場合リストアップしない");
        jCheckBoxIgnoreSmall.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processInitOpen();
            }
        });
        // The group keeps the three sources mutually exclusive, which getSelectedCodePolygon and
        // checkValid rely on when they test list first and file second.
        buttonGroupPolygon.add(jRadioButtonPolygonAll);
        buttonGroupPolygon.add(jRadioButtonPolygonList);
        buttonGroupPolygon.add(jRadioButtonPolygonFile);
        jPanelPolygonAll.add(jRadioButtonPolygonAll, BorderLayout.WEST);
        jPanelPolygonList.add(jRadioButtonPolygonList, BorderLayout.WEST);
        jPanelPolygonList.add(jButtonPolygonList, BorderLayout.EAST);
        jPanelPolygonFile.add(jRadioButtonPolygonFile, BorderLayout.WEST);
        jPanelPolygonFile.add(jTextFieldPolygonFile, BorderLayout.CENTER);
        jPanelPolygonFile.add(jButtonPolygonFile, BorderLayout.EAST);
        jPanelPolygonMain.add(jPanelPolygonAll, null);
        jPanelPolygonMain.add(jPanelPolygonList, null);
        jPanelPolygonMain.add(jPanelPolygonFile, null);
        jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelProcess.add(jCheckBoxIgnoreSmall);
        jLabelPreArea.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPreArea.setText("面積");
        // Default limit in square metres; it is validated and reported only while the ignore-small
        // box is ticked.
        jTextFieldArea.setText("0.01");
        jTextFieldArea.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPostArea.setText("㎡未満");
        jPanelProcess.add(jPanelArea);
        jPanelArea.setLayout(new GridLayout(0, 5, 0, 0));
        jPanelArea.add(jLabelPreArea);
        jPanelArea.add(jTextFieldArea);
        jPanelArea.add(jLabelPostArea);
        jPanelProcess.add(jCheckBoxIgnoreInclude);
        jPanelProcess.add(jCheckBoxShowTin);
        jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
        jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
        // Row 0 of the center panel; the last two numbers add 132 pixels of width and remove 12 of
        // height from the panel's preferred size.
        jPanelCenter.add(jPanelPolygonMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                0, 3, 0, 5), 132, -12));
        jPanelPolygonMain.add(jPanelClassCodeNotClose);
        jPanelClassCodeNotClose.setLayout(new BorderLayout(0, 0));
        jCheckBoxClassCodeNotClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelClassCodeNotClose.add(jCheckBoxClassCodeNotClose, BorderLayout.WEST);
        jTextFieldClassCodeNotClose.setHorizontalAlignment(SwingConstants.LEFT);
        // Default codes for elements not closed at the frame; getClassCodeNotClose uses this text
        // only while the checkbox is ticked.
        jTextFieldClassCodeNotClose.setText("2222,2226");
        jTextFieldClassCodeNotClose.setColumns(10);
        jPanelClassCodeNotClose.add(jTextFieldClassCodeNotClose, BorderLayout.CENTER);
        jButtonClassCodeNotClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                processSelectClassCode();
            }
        });
        jPanelClassCodeNotClose.add(jButtonClassCodeNotClose, BorderLayout.EAST);
        jPanelPolygonMain.add(jPanelIgnore3135);
        jPanelIgnore3135.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelIgnore3135.add(jCheckBoxIgnore3135);
        jCheckBoxIgnore3135.setText("図形区分が31から35は対象外");

        jPanelPolygonMain.add(jPanelIgnoreFigureKind99);
        jPanelIgnoreFigureKind99.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelIgnoreFigureKind99.add(jCheckBoxIgnoreFigureKind99);

        // Rows 1 and 2 of the center panel hold the processing options and the OK-list CSV path.
        jPanelCenter.add(jPanelProcess, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 3, 0, 5),
                0, 0));
        jPanelCenter.add(jPanelOkListCsv, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 3, 5, 5),
                244, -5));
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The help topic key is the class name as a string.
                DialogHelp.processHelp("DMPolygonOverlapDialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * 設定ファイル入出力
     *
     * @param load true=ファイル読込、false=ファイル保存
     */
    void updateIni(final boolean load, final File configFile) {
        // Settings are grouped under the dialog title, so dialogs created with another title read
        // and write a separate set.
        final DialogInit init = new DialogInit(getTitle());
        // A null config file uses DialogInit's default location; a given file is read with the
        // land report as the target for messages.
        if (load) {
            if (configFile == null) {
                init.readFile();
            } else {
                init.readFile(configFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // The same calls serve load and save, so each widget keeps one key in both directions; key
        // arguments built from widget text, such as the radio labels with a suffix or the area
        // label, change if that text changes.
        init.updateIni(jRadioButtonPolygonAll, load);
        init.updateIni(jRadioButtonPolygonList, jRadioButtonPolygonList.getText() + "(ポリゴン)", load);
        init.updateIni(jRadioButtonPolygonFile, jRadioButtonPolygonFile.getText() + "(ポリゴン)", load);
        init.updateIni(jTextFieldPolygonFile, "ポリゴンファイル名", load);
        init.updateIni(jCheckBoxClassCodeNotClose, "jCheckBoxClassCodeNotClose", load);
        init.updateIni(jTextFieldClassCodeNotClose, "jTextFieldClassCodeNotClose", load);
        init.updateIni(jCheckBoxIgnoreFigureKind99, "jCheckBoxIgnoreFigureKind99", load);
        init.updateIni(jCheckBoxIgnoreSmall, load);
        init.updateIni(jCheckBoxIgnoreInclude, load);
        init.updateIni(jCheckBoxIgnore3135, load);
        init.updateIni(jCheckBoxShowTin, load);
        init.updateIni(jTextFieldArea, jLabelPreArea.getText(), load);
        init.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", load);
        // Saving: each code selection is written only when at least one code is selected, so an
        // empty selection writes no "DM-Polygon" or "DM-NotClose" entry.
        if (!load) {
            // 10000 entries cover codes 0 to 9999; every code array in this class uses this size.
            final boolean[] selected = new boolean[10000];
            // In file mode this reads the CSV, so the codes currently in the file are what gets
            // stored under "DM-Polygon".
            if (getSelectedCodePolygon(selected) > 0) {
                init.updateIni(selected, "DM-Polygon", load);
            }
            final boolean[] selectedNotClose = new boolean[10000];
            if (elemSelectDialogNotClose != null && elemSelectDialogNotClose.getSelectedCode(selectedNotClose) > 0) {
                init.updateIni(selectedNotClose, "DM-NotClose", load);
            }
            if (configFile == null) {
                // A null file means the save from OK goes to the default location, which the
                // constructor reads back when it is given no config file.
                init.saveFile();
            } else {
                init.saveFile(configFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Loading: both selection dialogs are built anew from the stored selections, so
            // opening a settings file replaces any list choice made before.
            final boolean[] selected = new boolean[10000];
            init.updateIni(selected, "DM-Polygon", true);
            elemSelectDialogPolygon = new ElemSelectDialog(3, getTitle(), true, reportable);
            elemSelectDialogPolygon.initialize(count2D, count3D, selected, isExtendDm);
            elemSelectDialogPolygon.pack();
            elemSelectDialogPolygon.setLocationToCenter(jFrame);

            final boolean[] selectedNotClose = new boolean[10000];
            init.updateIni(selectedNotClose, "DM-NotClose", true);
            elemSelectDialogNotClose = new ElemSelectDialog(3, getTitle());
            // The not-closed dialog is filled only when both count arrays exist; the polygon
            // dialog above is initialized even when they are null.
            if (count2D != null && count3D != null) {
                elemSelectDialogNotClose.initialize(count2D, count3D, selectedNotClose, isExtendDm);
            }
            elemSelectDialogNotClose.pack();
            elemSelectDialogNotClose.setLocationToCenter(jFrame);
            // Selecting buttons through code fires no ActionEvent, so the enabled state is brought
            // in line with the loaded values here.
            updateEnabled();
        }
    }

    /**
     * レポート
     */
    void report(final Reportable reportable) {
        // Writes the current choices as readable lines; the file path and the area text are
        // written only when their option is active.
        reportable.report(Reportable.REPORT, "[" + getTitle() + "]");
        reportable.report(Reportable.REPORT, "対象のポリゴン");
        reportable.report(Reportable.REPORT, " " + jRadioButtonPolygonAll.getText() + " = " + jRadioButtonPolygonAll.isSelected());
        reportable.report(Reportable.REPORT, " " + jRadioButtonPolygonList.getText() + " = " + jRadioButtonPolygonList.isSelected());
        reportable.report(Reportable.REPORT, " " + jRadioButtonPolygonFile.getText() + " = " + jRadioButtonPolygonFile.isSelected());
        if (jRadioButtonPolygonFile.isSelected()) {
            reportable.report(Reportable.REPORT, " " + jTextFieldPolygonFile.getText());
        }
        reportable.report(Reportable.REPORT, " " + jCheckBoxIgnoreSmall.getText() + " = " + jCheckBoxIgnoreSmall.isSelected());
        if (jCheckBoxIgnoreSmall.isSelected()) {
            reportable.report(Reportable.REPORT, " " + jTextFieldArea.getText());
        }
        reportable.report(Reportable.REPORT, " " + jCheckBoxIgnoreInclude.getText() + " = " + jCheckBoxIgnoreInclude.isSelected());
        reportable.report(Reportable.REPORT, " " + jCheckBoxIgnore3135.getText() + " = " + jCheckBoxIgnore3135.isSelected());
        reportable.report(Reportable.REPORT, " " + jCheckBoxShowTin.getText() + " = " + jCheckBoxShowTin.isSelected());
    }

    /**
     * コンポーネント有効化
     */
    private void updateEnabled() {
        // Enables only the inputs that belong to the selected source and the ticked options; it is
        // called from the listeners and after each load.
        jButtonPolygonList.setEnabled(jRadioButtonPolygonList.isSelected());
        jButtonPolygonFile.setEnabled(jRadioButtonPolygonFile.isSelected());
        jTextFieldPolygonFile.setEnabled(jRadioButtonPolygonFile.isSelected());
        jTextFieldClassCodeNotClose.setEnabled(jCheckBoxClassCodeNotClose.isSelected());
        jButtonClassCodeNotClose.setEnabled(jCheckBoxClassCodeNotClose.isSelected());

        jLabelPreArea.setEnabled(jCheckBoxIgnoreSmall.isSelected());
        jTextFieldArea.setEnabled(jCheckBoxIgnoreSmall.isSelected());
        jLabelPostArea.setEnabled(jCheckBoxIgnoreSmall.isSelected());
    }

    /**
     * 初期化
     *
     * @param count2D 2D数
     * @param count3D 3D数
     */
    void initialize(final int[] count2D, final int[] count3D, final boolean isExtendDm) {
        // Prepares the dialog for reuse with new data; the selection dialogs receive the new
        // counts only when their buttons are next pressed.
        this.isOK = false;
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
    }

    /**
     * 入力チェック
     *
     * @return true=OK
     */
    private boolean checkValid() {
        // List mode needs at least one selected code; a dialog that was never built counts as
        // none.
        if (jRadioButtonPolygonList.isSelected()) {
            if (elemSelectDialogPolygon == null || elemSelectDialogPolygon.getSelectedCount() == 0) {
                JOptionPane.showMessageDialog(jFrame, "ポリゴンの分類コードがリスト選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        } else if (jRadioButtonPolygonFile.isSelected()) {
            // File mode first needs a non-empty path, then at least one code read from it; a path
            // to a missing file also yields 0 codes and the same warning.
            if (!SwingUtil.checkString(getTitle(), jRadioButtonPolygonFile.getText(), jTextFieldPolygonFile)) {
                return false;
            }
            final boolean selected[] = new boolean[10000];
            if (getSelectedCodePolygon(selected) == 0) {
                JOptionPane.showMessageDialog(jFrame, jTextFieldPolygonFile.getText() + "で選択されている分類コードがありません", getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        // The area is checked only while the option is ticked; returning false leaves the dialog
        // open because processOk stops there.
        if (jCheckBoxIgnoreSmall.isSelected()) {
            if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelPreArea.getText(), jTextFieldArea)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true=OK
     */
    boolean isOK() {
        return isOK;
    }

    int[] getCount2D() {
        return count2D;
    }

    int[] getCount3D() {
        return count3D;
    }

    /**
     * @return true=すべての分類コードを対象とする
     */
    boolean isPolygonAll() {
        return jRadioButtonPolygonAll.isSelected();
    }

    /**
     * Polygonの選択分類コードを取得
     *
     * @param selected ret true=選択
     * @return 分類コード選択数
     */
    int getSelectedCodePolygon(final boolean[] selected) {
        // Returns 0 without touching the array in all mode, so callers must ask isPolygonAll to
        // tell all codes from none.
        if (jRadioButtonPolygonList.isSelected()) {
            if (elemSelectDialogPolygon != null) {
                return elemSelectDialogPolygon.getSelectedCode(selected);
            }
        } else if (jRadioButtonPolygonFile.isSelected()) {
            // The CSV is read again on every call; one OK reads it twice, once in checkValid and
            // once when saving settings.
            final String str = jTextFieldPolygonFile.getText();
            if (str != null && str.length() > 0) {
                final File file = new File(str);
                if (file.exists()) {
                    return ElemSelectTable.readCsv(file, selected, reportable);
                }
            }
        }
        return 0;
    }

    /**
     * @return ポリゴンファイル
     */
    String getPolygonFile() {
        return jTextFieldPolygonFile.getText();
    }

    /**
     * 図郭で閉じない要素の分類コードを取得
     *
     * @param selected true=選択
     * @return 選択数
     */
    int getClassCodeNotClose(final boolean[] selected) {
        // The array is cleared first, so the result reflects only the current text, and an
        // unticked box or empty text gives 0 and an all-false array.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        if (!jCheckBoxClassCodeNotClose.isSelected()) {
            return 0;
        }
        final String string0 = jTextFieldClassCodeNotClose.getText();
        if (string0 == null || string0.length() == 0) {
            return 0;
        }
        final String strings[] = StringUtil.parseCommaToString(string0);
        if (strings == null || strings.length == 0) {
            ErrorLog.println("DMPolygonOverlapDialog::getClassCodeNotClose string0=[" + string0 + "]");
            return 0;
        }
        int count = 0;
        // Each piece that is an integer in the array's range sets its entry and is counted; others
        // are only logged. For "2222,abc,20000" with 10000 entries, only selected[2222] is set and
        // 1 is returned; a repeated code such as "5,5" sets one entry but counts 2.
        for (int i = 0; i < strings.length; i++) {
            if (StringUtil.isInsideInteger(strings[i])) {
                final int number = StringUtil.parseInt(strings[i]);
                if (number >= 0 && number < selected.length) {
                    selected[number] = true;
                    count++;
                } else {
                    ErrorLog.println("DMPolygonOverlapDialog::getClassCodeNotClose number=[" + number + "] string0=[" + string0 + "]");
                }
            } else {
                ErrorLog.println("DMPolygonOverlapDialog::getClassCodeNotClose not integer [" + strings[i] + "] string0=[" + string0 + "]");
            }
        }
        return count;
    }

    boolean isIgnoreFigureKind99() {
        return jCheckBoxIgnoreFigureKind99.isSelected();
    }

    /**
     * @return true=重複の面積が小さい場合は無視する
     */
    boolean isIgnoreSmall() {
        return jCheckBoxIgnoreSmall.isSelected();
    }

    double getIgnoreArea() {
        // Parsed whatever the checkbox state; the value has been validated only if isIgnoreSmall
        // was true when OK was pressed.
        return StringUtil.parseDouble(jTextFieldArea.getText());
    }

    boolean isIgnoreInclude() {
        return jCheckBoxIgnoreInclude.isSelected();
    }

    boolean isIgnore3135() {
        return jCheckBoxIgnore3135.isSelected();
    }

    boolean isShowTin() {
        return jCheckBoxShowTin.isSelected();
    }

    String getOkListCsv() {
        return jTextFieldOkListCsv.getText();
    }

    /**
     * Polygonファイル指定
     */
    private void processSelectFile() {
        // The same key 310 is used to restore the last folder here and to store it after a choice,
        // tagged as a csv folder.
        if (jFileChooser == null) {
            jFileChooser = new JFileChooser();
            jFileChooser.setFileFilter(new CSVFileFilter());
            LastFolder.updateCurrentDirectory(jFileChooser, 310);
        }
        // Cancelling the chooser, or getting no file back, leaves the path field as it was.
        if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = jFileChooser.getSelectedFile();
        if (file == null) {
            return;
        }
        LastFolder.setFolderName(file, 310, "csv");
        jTextFieldPolygonFile.setText(file.getAbsolutePath());
    }

    /**
     * 図郭で閉じない要素の分類コード選択ダイアログを表示する
     */
    private void processSelectClassCode() {
        if (elemSelectDialogNotClose == null) {
            ErrorLog.println("DMOrderBatchDialog null elemSelectDialog");
            return;
        }
        // Counts are refreshed before showing, and the selection is read as soon as setVisible
        // returns.
        elemSelectDialogNotClose.initialize(count2D, count3D, isExtendDm);
        elemSelectDialogNotClose.setVisible(true);
        final boolean selected[] = new boolean[10000];
        elemSelectDialogNotClose.getSelectedCode(selected);
        // Builds an ascending comma list of the selected codes, for example codes 2222 and 2226
        // give "2222,2226"; with no selection the field is emptied. Text typed into the field is
        // not sent to the dialog, so picking in the dialog replaces it.
        String string0 = "";
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (string0.length() == 0) {
                    string0 += i;
                } else {
                    string0 += "," + i;
                }
            }
        }
        jTextFieldClassCodeNotClose.setText(string0);
    }

    void setLocationToCenter(final JFrame jFrame) {
        final Dimension d1 = getSize();
        final Dimension d2 = jFrame.getSize();
        final Dimension deskSize = getToolkit().getScreenSize();
        final Point point = jFrame.getLocation();
        // Centers on the frame: a frame at (100,50) sized 800x600 with a 400x300 dialog gives
        // (300,200).
        point.translate((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
        // Clamps the position so the dialog stays on screen; max is applied last, so a dialog
        // larger than the screen is placed at 0.
        point.x = Math.max(0, Math.min(point.x, deskSize.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, deskSize.height - getSize().height));
        setLocation(point.x, point.y);
    }

    private void jButtonPolygonList_actionPerformed(final ActionEvent e) {
        if (elemSelectDialogPolygon == null) {
            ErrorLog.println("DMPolygonOverlapDialog null elemSelectDialog");
            return;
        }
        // Counts are refreshed before showing; the selection stays inside the dialog and is read
        // later by getSelectedCodePolygon and checkValid.
        elemSelectDialogPolygon.initialize(count2D, count3D, isExtendDm);
        elemSelectDialogPolygon.setVisible(true);
    }

    private void jButtonOkListCsv_actionPerformed(final ActionEvent e) {
        SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
    }

    private void processOk() {
        if (!checkValid()) {
            return;
        }
        // Settings are saved to the default location only after validation passes, so the next
        // dialog built without a config file starts from them.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    private void processCancel() {
        // Cancel saves nothing and clears isOK, so the caller ignores every other value.
        isOK = false;
        dispose();
    }

    private void processInitSave() {
        final File file = DialogInit.getFileSave(getTitle(), this);
        // A null result from the save chooser writes nothing.
        if (file != null) {
            updateIni(false, file);
        }
    }

    private void processInitOpen() {
        final File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            // Loading rebuilds both selection dialogs and refreshes the enabled state through
            // updateIni.
            updateIni(true, file);
        }
    }
}
