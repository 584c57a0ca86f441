/*
 * Builds a modal Swing dialog that collects the settings for pulling LAS points inside or outside
 * a polygon, where the polygon comes from either a SHP or a DXF file. The constructor lays out the
 * controls with jbInit, fills the coordinate-system list, and then restores stored values through
 * updateIni(true, file), which ends by recomputing which controls are enabled. Pressing OK runs
 * checkValid, writes the current values back through updateIni(false, null), sets isOK and
 * disposes the dialog. The caller then reads the result through the package getters. Before each
 * reuse the caller calls initialize, which resets isOK and the enabled states.
 */
package ixdefen.main.las;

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
import javax.swing.JCheckBox;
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

/**
 * LASサブメニューで使用するダイアログ。
 * 
 * LASのうち、ポリゴン内外処理を行う。
 */
class LASInsidePolygon0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Used in three places: as the dialog title, as one of the two keys DialogInit uses to store
     * settings, and as the heading for checkString messages.
     */
    private String menuName;
    /**
     * Passed only to DialogInit, together with menuName, to identify where settings are read and
     * written.
     */
    private String classNameAction;
    private AppMediator appMediator;

    /**
     * Defaults to false. Only processOk sets it to true, and only after validation passes and the
     * settings are saved. Cancel and initialize reset it to false.
     */
    private boolean isOK;
    
    /**
     * getCoordSystemNumber reads this list's selected index plus one. The first entry gives 1, and
     * no selection (index -1) gives 0.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JTextField jTextFieldSaveLas = new JTextField();
    private final JTextField jTextFieldOpenShp = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonOpenLas = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
    private final JButton jButtonSaveLas = new JButton();
    private final JPanel jPanelSaveLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelGenerationSoftware = new JPanel();
    /**
     * The column and row counts are set later in jbInit: 2 columns, with rows set to 0 so they
     * grow as needed.
     */
    private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();;
    private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
    private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
    /**
     * Holds the two Generation Software radios so that exactly one of them stays selected.
     */
    private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
    private final JButton jButtonOpenShp = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    /**
     * Makes file mode and folder mode mutually exclusive. Folder mode is the default set in
     * jbInit.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JRadioButton jRadioButtonOpenShp = new JRadioButton("SHP");
    private final JPanel jPanelOpenDxf = new JPanel();
    private final JTextField jTextFieldOpenDxf = new JTextField();
    private final JButton jButtonOpenDxf = new JButton();
    private final JRadioButton jRadioButtonOpenDxf = new JRadioButton("DXF");
    /**
     * Groups the SHP and DXF radios, so only one polygon source is active at a time. updateEnabled
     * and checkValid both act on whichever one is selected.
     */
    private final ButtonGroup buttonGroupOpen = new ButtonGroup();
    /**
     * updateEnabled reads this box to switch the coordinate-system panel and its combo on or off.
     */
    private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("LASのXY座標を、緯度経度から平面直角座標に変換する");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelProcess = new JPanel();
    private final JRadioButton jRadioButtonSaveInside = new JRadioButton();
    private final JRadioButton jRadioButtonSaveOutside = new JRadioButton();
    /**
     * Groups the inside and outside radios. isSaveInside returning false therefore means the
     * outside choice is selected.
     */
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();
    private final JPanel jPanelCoordSystemNumber = new JPanel();

    /**
     * ダイアログ作成のためのコンストラクタ。
     * 
     * @param menuName メニュー名
     * @param classNameAction アクションのクラス名
     * @param file 指定したファイル、無い場合はnull
     * @param appMediator アプリケーションのメディエータ
     */
    LASInsidePolygon0Dialog(String menuName, String classNameAction, File file,
            AppMediator appMediator) {
        // The title repeats menuName, which is also the storage key passed to DialogInit.
        this.setTitle(menuName + " --- " +
                "「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // If building the components throws, the trace is printed and construction carries on with
        // whatever controls were already set up.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The combo is filled here, before updateIni restores the stored choice into it.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // A null file means the default settings location is read. Otherwise the settings are read
        // from that file, with messages going to the app's report.
        updateIni(true, file);
    }

    /** コンポーネントの初期化。 
     * @throws Exception 処理例外
     */
    private void jbInit() throws Exception {

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
            
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
            
        });

        // Being modal, showing the dialog blocks the caller until dispose runs. That is why the
        // caller can read isOK and the getters right after it returns.
        this.setModal(true);

        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
            
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
            
        });

        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

        jPanelOpenLas.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP,
        null,new Color(0,0,0)));
        jPanelOpenLas.setLayout(borderLayout6);
        // Opens the LAS chooser. The first argument is the current file-or-folder choice, so the
        // chooser follows that toggle.
        jButtonOpenLas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonFileOrFolderFile.isSelected();
                DialogOpen.selectOpenLas(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldOpenLas,
                        0,
                        appMediator.getLandFrame());
            }
            
        });

        // Twelve single-column rows, one for each component added to jPanelCenter below, in the
        // order they are added. Adding or removing a row means changing this count.
        jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        // Folder mode starts selected until stored settings override it.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

        jPanelCenter.add(jPanelOpenLas);
        
        // Ticking or clearing the transform box re-runs updateEnabled, which switches the
        // coordinate-system controls.
        jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
            
        });
        jPanelCenter.add(jCheckBoxTransformBlToXy);
        
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        
        jPanelCenter.add(jLabelSpace1);
        {
            // An unnamed panel holds the SHP row. Its text field, button and radio are fields, so
            // updateEnabled can still reach them.
            JPanel _panel = new JPanel();
            jPanelCenter.add(_panel);
            _panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのシェープファイル(入力ファイル)　平面直角座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            _panel.setLayout(new BorderLayout(0, 0));

            jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
            jTextFieldOpenShp.setColumns(10);
            _panel.add(jTextFieldOpenShp, BorderLayout.CENTER);
            
            jButtonOpenShp.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Passes a constant true where the LAS chooser passes the file-or-folder
                    // choice, so the polygon chooser does not follow that toggle.
                    DialogOpen.selectOpenShp(
                            true,
                            jTextFieldOpenShp,
                            0,
                            appMediator.getLandFrame());
                }
                
            });

            jButtonOpenShp.setText("選択...");
            _panel.add(jButtonOpenShp, BorderLayout.EAST);
            
            buttonGroupOpen.add(jRadioButtonOpenShp);
            // Choosing SHP re-runs updateEnabled, which enables the SHP path controls and disables
            // the DXF ones.
            jRadioButtonOpenShp.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
                
            });
            // SHP is the default polygon source until stored settings say otherwise.
            jRadioButtonOpenShp.setSelected(true);
            _panel.add(jRadioButtonOpenShp, BorderLayout.WEST);
        }
        


        // OK, Cancel, save settings and open settings form the bottom row. The help button is
        // appended at the end of jbInit.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);

        jButtonSaveLas.setText("選択...");
        jButtonSaveLas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The output chooser also follows file-or-folder mode, so input and output stay
                // the same kind of path.
                DialogSave.selectSaveLas(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldSaveLas,
                        appMediator.getLandFrame());
            }
            
        });


        {
            jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのDXFファイル(入力ファイル)　平面直角座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            jPanelCenter.add(jPanelOpenDxf);
            jPanelOpenDxf.setLayout(new BorderLayout(0, 0));

            jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
            jTextFieldOpenDxf.setColumns(10);
            jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
            
            jButtonOpenDxf.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Like the SHP chooser, this passes a constant true rather than the
                    // file-or-folder choice.
                    DialogOpen.selectOpenDxf(
                            true,
                            jTextFieldOpenDxf,
                            0,
                            appMediator.getLandFrame());
                }
                
            });

            jButtonOpenDxf.setText("選択...");
            jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
            
            // Putting DXF in the same group as SHP means selecting it clears SHP, and the reverse.
            buttonGroupOpen.add(jRadioButtonOpenDxf);
            jRadioButtonOpenDxf.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
                
            });
            jPanelOpenDxf.add(jRadioButtonOpenDxf, BorderLayout.WEST);
        }
        // Lets the user choose what goes into the output's generation software field: this
        // application, or the text found in the source LAS.
        jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
        gl_jPanelGenerationSoftware.setColumns(2);
        gl_jPanelGenerationSoftware.setRows(0);
        
        jRadioButtonGenerationSoftwareThis.setSelected(true);
        jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
        jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
            
        });

        jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
        jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
            
        });

        jPanelCenter.add(jLabelSpace2);
        jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelProcess);
        // A local layout is enough here, since nothing later touches it.
        GridLayout gl_jPanelProcess = new GridLayout();
        gl_jPanelProcess.setColumns(2);
        gl_jPanelProcess.setRows(0);
        jPanelProcess.setLayout(gl_jPanelProcess);
        
        buttonGroupProcess.add(jRadioButtonSaveInside);
        jRadioButtonSaveInside.setText("ポリゴン内の点を取り出す");
        // Extracting points inside the polygon is the default.
        jRadioButtonSaveInside.setSelected(true);
        jPanelProcess.add(jRadioButtonSaveInside);
        
        buttonGroupProcess.add(jRadioButtonSaveOutside);
        jRadioButtonSaveOutside.setText("ポリゴン外の点を取り出す");
        jPanelProcess.add(jRadioButtonSaveOutside);
        
        jPanelCenter.add(jLabelSpace3);
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
        jPanelCenter.add(jPanelGenerationSoftware);
        // The output path panel is the last of the twelve rows, placed under the generation
        // software choice.
        jPanelSaveLas.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)ファイル出力　平面直角座標", TitledBorder.LEADING, TitledBorder.TOP,
        null,new Color(0,0,0)));
        jPanelSaveLas.setLayout(bl_jPanelSaveLas);
        
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveLas);
        getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
    
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The key string passed to DialogHelp is this class's name.
                DialogHelp.processHelp("LASInsidePolygon0Dialog");
            }
            
        });
        jPanelSouth.add(jButtonHelp);
    }

    /** INIの読み込みあるいは保管。 
     * @param isRead 読み込みか
     * @param file INIファイル */
    void updateIni(boolean isRead, File file) {
        // A fresh DialogInit is made on every call. It carries the values between the controls and
        // the settings store in whichever direction isRead picks.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        if (isRead) {
            if (file == null)   dialogInit.readFile();
            else                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        }

        // Each control is paired with a key equal to its field name. The same list serves both
        // reading and writing, so a new control needs one line here to be kept.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
        dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
        // The combo uses an overload with an extra null argument, unlike the radio, check box and
        // text field calls.
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
        dialogInit.updateIni(jRadioButtonOpenShp, "jRadioButtonOpenShp", isRead);
        dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
        dialogInit.updateIni(jRadioButtonOpenDxf, "jRadioButtonOpenDxf", isRead);
        dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
        dialogInit.updateIni(jRadioButtonSaveInside, "jRadioButtonSaveInside", isRead);
        dialogInit.updateIni(jRadioButtonSaveOutside, "jRadioButtonSaveOutside", isRead);
        dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
        dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
        dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);

        // When writing, the values are saved to the default location or to the chosen file. When
        // reading, the enabled flags are recomputed instead, because restored selections arrive
        // without the user clicking the radios or the check box.
        if (!isRead) {
            if (file == null)   dialogInit.saveFile();
            else                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        } else {
            updateEnabled();
        }
    }

    /** enabled属性の更新。 */
    private void updateEnabled() {
        // The coordinate panel and combo follow the check box. Each polygon path field and its
        // button follow their own radio. For example, with DXF selected, the SHP field and button
        // are disabled.
        boolean _isTransform = jCheckBoxTransformBlToXy.isSelected();
        jPanelCoordSystemNumber.setEnabled(_isTransform);
        jComboBoxCoordSystemNumber.setEnabled(_isTransform);
        jTextFieldOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
        jButtonOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
        jTextFieldOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
        jButtonOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
    }
    
    /**
     * ダイアログの初期化。
     * 外部からの初期化。表示項目の値のうち、ダイアログ表示後に変動する可能性がある場合に呼び出す。
     */
    void initialize() {
        // Enabled states are recomputed in case values changed after the dialog was last shown.
        // isOK is then cleared, so closing the window without OK reads as a cancel.
        updateEnabled();

        // 入力ダイアログをキャンセルした場合への対応のため、未選択に初期化
        isOK = false;
    }
    
    /**
     * ボタンがOKボタンとして選択されたかどうか。
     * @return OKが指定された場合、true
     */
    boolean isOK() {
        return isOK;
    }

    /** 「ファイルを指定」がチェックされた場合、true。 */
    boolean isFileOrFolderFile() {
        // Read by the caller to decide whether the LAS and output paths name single files or
        // folders.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /** 入力LASファイル。 */
    String getOpenLas() {
        // Returns the raw text. checkValid only guarantees it passed checkString when OK was
        // pressed.
        return jTextFieldOpenLas.getText();
    }
    
    /** 緯度経度から平面直角座標に変換する場合true。 */
    final boolean isTransformBlToXy() {
        return jCheckBoxTransformBlToXy.isSelected();
    }
    
    /** 平面直角座標系番号の取得。 */
    final int getCoordSystemNumber() {
        // 選択項目の1つ目(インデックス0)からの通番とする。
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
    
    /** 「このアプリケーション」がチェックされた場合、true。 */
    boolean isGenerationSoftwareThis() {
        // The two generation radios share a group, so exactly one of this method and
        // isGenerationSoftwareOpen returns true.
        return jRadioButtonGenerationSoftwareThis.isSelected();
    }
    
    /** 「元のLASに記録されている文字列」がチェックされた場合、true。 */
    boolean isGenerationSoftwareOpen() {
        return jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    /** 「SHP」がチェックされた場合、true。 */
    boolean isOpenShp() {
        // SHP and DXF share a group, so exactly one of isOpenShp and isOpenDxf is true.
        return jRadioButtonOpenShp.isSelected();
    }
    
    /** シェープファイル。 */
    String getOpenShp() {
        // Only the path of the selected source is validated. This text may be empty when DXF is
        // the active source.
        return jTextFieldOpenShp.getText();
    }
    
    /** 「DXF」がチェックされた場合、true。 */
    boolean isOpenDxf() {
        return jRadioButtonOpenDxf.isSelected();
    }
    
    /** DXFファイル。 */
    String getOpenDxf() {
        // Only validated when DXF is selected. Otherwise it may hold a stale or empty path.
        return jTextFieldOpenDxf.getText();
    }
    
    /** 「ポリゴン内の点を取り出す」がチェックされた場合、true。 */
    boolean isSaveInside() {
        // false means the outside radio is selected, since the two share a group.
        return jRadioButtonSaveInside.isSelected();
    }
    
    /** LAS出力ファイル、出力フォルダ。 */
    String getSaveLas() {
        // Holds a file path in file mode or a folder path in folder mode, matching getOpenLas.
        return jTextFieldSaveLas.getText();
    }
    

    /** フィールドの実行時チェック。 
     * @return 問題なければtrue
     */
    private boolean checkValid() {
        // Checks run in this order: LAS input, the active polygon source, the output path, then
        // the folder clash. The first failure returns false and stops the rest.
        if (!SwingUtil.checkString(menuName,
                "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
            return false;
        }
        // Only the path of the selected polygon source is checked. The other one may be left
        // blank.
        if (jRadioButtonOpenShp.isSelected()) {
            if (!SwingUtil.checkString(menuName,
                    "範囲指定のシェープファイル", jTextFieldOpenShp)) {
                return false;
            }
        }
        if (jRadioButtonOpenDxf.isSelected()) {
            if (!SwingUtil.checkString(menuName,
            "範囲指定のDXFファイル", jTextFieldOpenDxf)) {
                return false;
            }
        }
        if (!SwingUtil.checkString(menuName,
                "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
            return false;
        }

        // In folder mode, input and output are compared as exact, case-sensitive strings. File
        // mode skips this comparison altogether.
        if (jRadioButtonFileOrFolderFolder.isSelected()) {
            // フォルダによる指定で、入出力が同じ場合
            if (jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText()) == 0) {
                // A warning is shown and OK is refused, leaving the dialog open.
                appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
                return false;
            }
        }

        return true;
    }

    /**
     * ダイアログ表示位置を中央にする。
     * @param parent 表示中心となる親フレーム
     */
    void setLocationToCenter(JFrame parent) {

        // このダイアログのサイズ
        java.awt.Dimension _dialogSize = this.getSize();

        // 親フレームのサイズ
        java.awt.Dimension _frameSize = parent.getSize();
        // 画面サイズ
        java.awt.Dimension _screenSize = this.getToolkit().getScreenSize();

        // 親フレームの位置
        java.awt.Point _loc = parent.getLocation();

        // 親フレームサイズと自分サイズの差分を半分XY両方に適用し、親フレームの中心に位置を配置する
        _loc.translate(
                (_frameSize.width - _dialogSize.width) / 2,
                (_frameSize.height - _dialogSize.height) / 2);

        // 画面外に出てしまう場合は、画面内に収まるように
        _loc.x = Math.max(0, Math.min(_loc.x, _screenSize.width - this.getSize().width));
        // The parent's location is shifted by half the size difference, then clamped to the
        // screen. Example: a parent at (100,100) of size 800x600 and a dialog of 400x300 give
        // (300,250). On a 1920-wide screen, an x of 1600 for a 500-wide dialog is clamped to 1420,
        // and a negative value becomes 0.
        _loc.y = Math.max(0, Math.min(_loc.y, _screenSize.height - this.getSize().height));

        // ダイアログをその位置に配置
        this.setLocation(_loc.x, _loc.y);
    }

    /**
     * 「OK」ボタン選択時の処理。
     */
    private void processOk() {
        // フィールド間の実行時チェック
        if (!checkValid()) {
            // A failed check returns here with isOK unchanged and the dialog still open, so the
            // user can correct the entry.
            return;
        }
        // Settings are written to the default location only on a valid OK. Cancel leaves the
        // stored values as they were.
        updateIni(false, null);
        isOK = true;
        // Disposing ends the modal wait, so the caller can now read isOK.
        this.dispose();
    }

    /**
     * 「キャンセル」ボタン選択時の処理。
     */
    private void processCancel() {
        // Cancel discards the edits but keeps the control values for the rest of this session.
        // Nothing is saved.
        isOK = false;
        this.dispose();
    } 

    /**
     * INI保存ダイアログ
     */
    private void processInitSave() {
        // A null result means the user closed the file chooser, and nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }
    
    /**
     * INI読み込みダイアログ
     */
    private void processInitOpen() {
        // Reading a chosen file overwrites the current control values and then refreshes the
        // enabled states through updateIni.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
