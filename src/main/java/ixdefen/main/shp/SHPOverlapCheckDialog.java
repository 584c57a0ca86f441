/*
 * Builds a modal Swing dialog that collects settings for a shape overlap check: whether to use the
 * shapefiles already open in the application or the .shp files of a folder, which of those files
 * to check, whether to check per type, and an OK-list CSV path. Control values are loaded from and
 * saved to DialogInit settings through the single method updateIni, which works in both
 * directions. A caller is expected to call initialize() before showing the dialog, then, once it
 * closes, read isOK() and the getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 図形重複チェックダイアログ
 */
class SHPOverlapCheckDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private AppMediator appMediator;
    /**
     * Set to true only by the OK handler after validation passes; initialize() and Cancel reset it
     * to false, so closing the window any other way leaves it false.
     */
    private boolean isOK;
    /**
     * Created lazily by selectInput() and then kept, so later openings reuse the same chooser and
     * its current directory.
     */
    private JFileChooser jFileChooserInput;

    /**
     * Holds the plain String names produced by listupFileName(); getFileName() depends on every
     * entry being a String.
     */
    private final JList jListFileName = new JList();
    private final JTextField jTextFieldInput = new JTextField();
    private final JTextField jTextFieldOkListCsv = new JTextField();

    private final JPanel jPanelCenterMain = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelInput = new JPanel();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final JButton jButtonInput = new JButton();
    private final JPanel jPanelCenterNorth = new JPanel();
    private final JRadioButton jRadioButtonTargetOpened = new JRadioButton();
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();
    private final JRadioButton jRadioButtonTargetFolder = new JRadioButton();
    private final JScrollPane jScrollPaneFileName = new JScrollPane();
    private final BorderLayout borderLayout2 = new BorderLayout();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JCheckBox jCheckBoxEachType = new JCheckBox();
    private final BorderLayout borderLayout9 = new BorderLayout();
    private final JPanel jPanelOkListCsv = new JPanel();
    private final JButton jButtonOkListCsv = new JButton();
    private final GridLayout gridLayout1 = new GridLayout();
    private final JPanel jPanelCenterSouth = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelOption = new JPanel();

    /**
     * Builds the controls, then loads the default saved settings, so the dialog opens with the
     * values last confirmed with OK.
     */
    SHPOverlapCheckDialog(String title, AppMediator appMediator) {
        super();
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after jbInit(), so it replaces the single-selection mode set there; this is what
        // lets getFileName() return several names.
        jListFileName.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Reads the default settings file (ini is null) and, because isRead is true, also syncs
        // the enabled state of the folder controls.
        updateIni(true, null);	//ダイアログ初期化
    }

    /**
     * Lays out the target group (two radio buttons plus the folder field), the file list, and the
     * options/OK-list panel, and attaches a listener to each button; the button row also offers
     * saving, loading and help.
     */
    private void jbInit() throws Exception {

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
        this.setModal(true);
        jPanelCenterMain.setLayout(borderLayout1);
        jPanelInput.setLayout(borderLayout6);
        jTextFieldInput.setHorizontalAlignment(SwingConstants.RIGHT);
        jButtonInput.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonInput_actionPerformed(e);
            }
        });
        jButtonInput.setText("選択...");
        jPanelCenterNorth.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterNorth.setLayout(gridLayout1);
        // Starts with the open-shapefile target selected, so the folder field begins disabled once
        // updateEnabled() runs.
        jRadioButtonTargetOpened.setSelected(true);
        jRadioButtonTargetOpened.setText("開いているシェープファイル");
        jRadioButtonTargetOpened.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButtonTargetOpened_actionPerformed(e);
            }
        });
        jRadioButtonTargetFolder.setText("フォルダ指定");
        jRadioButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButtonTargetFolder_actionPerformed(e);
            }
        });
        jPanelCenterCenter.setBorder(new TitledBorder(null, "ファイル名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.setLayout(borderLayout2);
        // Replaced by the multiple-selection mode set in the constructor after this method
        // returns.
        jListFileName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        jPanelCenterMain.setBorder(BorderFactory.createEtchedBorder());
        // Grouping the two radio buttons makes them exclusive, so isTargetOpened() alone tells
        // which target is in use.
        buttonGroupTarget.add(jRadioButtonTargetOpened);
        buttonGroupTarget.add(jRadioButtonTargetFolder);
        jPanelInput.add(jButtonInput, BorderLayout.EAST);
        jPanelInput.add(jTextFieldInput, BorderLayout.CENTER);
        jScrollPaneFileName.setViewportView(jListFileName);
        jPanelCenterCenter.add(jScrollPaneFileName,
                BorderLayout.CENTER);
        jPanelCenterNorth.add(jRadioButtonTargetOpened, null);
        jPanelCenterNorth.add(jRadioButtonTargetFolder, null);
        jPanelCenterNorth.add(jPanelInput, null);
        jPanelCenterSouth.setLayout(new GridLayout(2, 1, 0, 0));
        jPanelCenterMain.add(jPanelCenterNorth, BorderLayout.NORTH);
        jPanelCenterMain.add(jPanelCenterCenter, BorderLayout.CENTER);
        jPanelCenterMain.add(jPanelCenterSouth, BorderLayout.SOUTH);
        jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterSouth.add(jPanelOption);
        jPanelOption.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelOption.add(jCheckBoxEachType);
        jCheckBoxEachType.setToolTipText("");
        jCheckBoxEachType.setText("[種別]毎にチェックする");
        jPanelOkListCsv.setBorder(new TitledBorder(null, "OKリストCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOkListCsv.setLayout(borderLayout9);
        jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonOkListCsv_actionPerformed(e);
            }
        });
        jButtonOkListCsv.setText("指定...");
        jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
        jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
        jPanelCenterSouth.add(jPanelOkListCsv);
        jCheckBoxEachType.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxEachType_actionPerformed(e);
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        this.getContentPane().add(jPanelCenterMain, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonInitSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitSave.setText("設定を保存");
        jPanelSouth.add(jButtonInitSave);
        jButtonInitOpen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jPanelSouth.add(jButtonInitOpen);
        jButtonHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("SHPOverlapCheckDialog");	//リソース名
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * ダイアログ初期化処理
     */
    void updateIni(boolean isRead, File ini) {
        // Settings are keyed by the dialog title, so dialogs created with different titles keep
        // separate settings.
        final DialogInit dlgInit = new DialogInit(getTitle());
        if (isRead) {
            if (ini == null) {
                dlgInit.readFile();
            } else {
                dlgInit.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each call receives isRead, so this single list of controls drives both loading and
        // saving; a control added here is handled in both directions.
        dlgInit.updateIni(jRadioButtonTargetOpened, isRead);
        dlgInit.updateIni(jRadioButtonTargetFolder, isRead);
        dlgInit.updateIni(jTextFieldInput, "入力フォルダ", isRead);
        dlgInit.updateIniListNameAny(jListFileName, "jListFileName", false, isRead);
        dlgInit.updateIni(jCheckBoxEachType, isRead);
        dlgInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);

        if (!isRead) {
            if (ini == null) {
                dlgInit.saveFile();
            } else {
                dlgInit.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // After loading, the radio buttons may have changed, so the folder field and its
            // button must be enabled or disabled to match.
            this.updateEnabled();
        }
    }

    /**
     * コントロールの状態更新
     */
    private void updateEnabled() {
        // The folder path and its chooser button matter only in folder mode, so they are usable
        // only while that radio button is selected.
        jTextFieldInput.setEnabled(jRadioButtonTargetFolder.isSelected());
        jButtonInput.setEnabled(jRadioButtonTargetFolder.isSelected());
    }

    /**
     * ダイアログを開いた際に初期設定する
     */
    void initialize() {
        // Clears any earlier OK result and rebuilds the file list from the current target, since
        // the open files or folder contents may have changed since the last showing.
        isOK = false;
        listupFileName();
    }

    /**
     * OKならtrue
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * 開いているシェープファイルならtrue
     */
    boolean isTargetOpened() {
        return jRadioButtonTargetOpened.isSelected();
    }

    /**
     * 入力フォルダ名を取得
     */
    String getInputFolderName() {
        return jTextFieldInput.getText();
    }

    /**
     * ファイル名配列を取得
     */
    String[] getFileName() {
        // No selection gives a zero-length array here, which is turned into null below;
        // checkValid() treats null as "nothing selected".
        Object[] fileName = jListFileName.getSelectedValuesList().toArray();
        if (fileName == null || fileName.length == 0) {
            return null;
        }

        String[] result = new String[fileName.length];
        // Copying into a String[] works because listupFileName() only ever puts String entries
        // into the list.
        System.arraycopy(fileName, 0, result, 0, fileName.length);
        return result;
    }

    /**
     * 種別毎のチェックの場合trueを返す
     */
    boolean isEachType() {
        return jCheckBoxEachType.isSelected();
    }

    /**
     * OKリストCSVファイル名を取得
     */
    String getOkListCsv() {
        return jTextFieldOkListCsv.getText();
    }

    /**
     * OKボタン処理でのチェック
     */
    private boolean checkValid() {
        //入力フォルダ空白チェック
        if (jRadioButtonTargetFolder.isSelected()
                && !SwingUtil.checkString(getTitle(), jRadioButtonTargetFolder.getText(), jTextFieldInput)) {
            return false;
        }

        //ファイル名選択チェック
        if (getFileName() == null) {
            JOptionPane.showMessageDialog(this,
                    "ファイル名が選択されていません",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * 入力フォルダ選択ボタン押下時処理
     */
    private void selectInput() {
        // The chooser is set up only on first use; directory-only mode means the chosen value is
        // always a folder.
        if (jFileChooserInput == null) {
            jFileChooserInput = new JFileChooser();
            jFileChooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            LastFolder.updateCurrentDirectory(jFileChooserInput, 200);
        }

        int returnVal = jFileChooserInput.showOpenDialog(this);
        // Cancelling the chooser leaves the current folder text unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = jFileChooserInput.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        // Records the chosen folder through LastFolder so the chooser can start there next time.
        LastFolder.setFolderName(selectedFile, 200, null);

        jTextFieldInput.setText(selectedFile.getAbsolutePath());
    }

    /**
     * ファイル名一覧をリストアップする
     */
    private void listupFileName() {
        // Starts as an empty array, so when there are no open files, no usable folder or no .shp
        // files, the list is emptied instead of keeping stale entries.
        String[] names = new String[0];
        if (jRadioButtonTargetOpened.isSelected()) {
            //開いているファイル一覧
            SHPData[] shpDatas = appMediator.getShpDataArray();
            if (shpDatas != null) {
                names = new String[shpDatas.length];
                for (int i = 0; i < shpDatas.length; i++) {
                    // In open-file mode, each entry is the file name that the application's
                    // SHPData reports for that open shapefile.
                    names[i] = shpDatas[i].getFileName();
                }
            }

            Chk.wrt("SHPOverlapCheckDialog::listupFileName open length=" + names.length);
        } else {
            //指定フォルダ内のファイル一覧
            String fname = jTextFieldInput.getText();
            if (fname != null && fname.length() > 0) {
                File file = new File(fname);
                // A blank path, a path that does not exist, or a path to a plain file all fall
                // through and leave the list empty.
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        ArrayList<File> buf = new ArrayList(files.length);
                        for (int i = 0; i < files.length; i++) {
                            // Keeps only regular files with a shp extension and stores bare names,
                            // not paths; e.g. a folder holding a.shp, a.dbf and a subfolder gives
                            // ["a.shp"]. Callers must combine these names with
                            // getInputFolderName() to reach the files.
                            if (files[i].isFile()
                                    && StringUtil.isSameExtension(files[i].getName(), "shp")) {
                                buf.add(files[i]);
                            }
                        }
                        int size = buf.size();
                        if (size > 0) {
                            names = new String[size];
                            for (int i = 0; i < size; i++) {
                                names[i] = buf.get(i).getName();
                            }
                        }
                    }
                }
            }

            Chk.wrt("SHPOverlapCheckDialog::listupFileName folder length=" + names.length);
        }

        // Replacing the list data also clears the current selection, so the user picks files again
        // after every refresh.
        jListFileName.setListData(names);
    }

    /**
     * Centres the dialog over the owner, then clamps it to the screen; e.g. an 800x600 owner at
     * (100,100) with a 400x300 dialog gives (300,250). If the dialog is larger than the screen,
     * the lower bound of 0 wins and it is pinned to the top-left edge.
     */
    void setLocationToCenter(JFrame owner) {
        Dimension dialogSize = getSize();
        Dimension ownerSize = owner.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();

        Point p = owner.getLocation();
        p.translate((ownerSize.width - dialogSize.width) / 2,
                (ownerSize.height - dialogSize.height) / 2);

        p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));

        this.setLocation(p.x, p.y);
    }

    private void jButtonCancel_actionPerformed(ActionEvent e) {
        isOK = false;
        dispose();
    }

    /**
     * The list is refreshed even when the chooser was cancelled; the folder text is then
     * unchanged, so the list is rebuilt from the same folder.
     */
    private void jButtonInput_actionPerformed(ActionEvent e) {
        selectInput();
        listupFileName();
    }

    /**
     * Switching target changes which controls are usable and what the list shows, so both are
     * refreshed.
     */
    private void jRadioButtonTargetOpened_actionPerformed(ActionEvent e) {
        updateEnabled();
        listupFileName();
    }

    private void jRadioButtonTargetFolder_actionPerformed(ActionEvent e) {
        updateEnabled();
        listupFileName();
    }

    /**
     * Only refreshes the folder controls' enabled state, which does not depend on this checkbox.
     */
    private void jCheckBoxEachType_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
        SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
    }

    /**
     * Settings are saved to the default file only after validation succeeds, and isOK is set
     * before dispose() so the caller sees true once the modal call returns.
     */
    private void jButtonOK_actionPerformed(ActionEvent e) {
        if (!checkValid()) {
            return;
        }

        //ダイアログ終了処理
        updateIni(false, null);

        isOK = true;
        dispose();
    }

    /**
     * ダイアログ設定保存
     */
    private void processInitSave() {
        // A null file (no file chosen) means nothing is saved; otherwise the current controls are
        // written to the chosen file.
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * ダイアログ設定読込
     */
    private void processInitOpen() {
        // Loading from a chosen file overwrites the controls and syncs the enabled state, but does
        // not rebuild the file list.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
