/*
 * Modal Swing dialog that collects the settings for a DM mutual network check. It covers which
 * polylines to check (all, by list, or by CSV file), which reference polygons to use (none, list,
 * or file), 2D or 3D comparison, whether sheet-border endpoints are skipped, and an OK-list CSV
 * path. The constructor stores the element counts, builds the components in jbInit, then loads the
 * default saved settings through updateIni, which also creates the two ElemSelectDialog instances
 * seeded with the stored codes. After the modal dialog closes, the caller reads isOK and the
 * getters. OK validates through checkValid, saves the settings to the default file, sets isOK and
 * disposes. Selected codes travel as 10000-element boolean arrays filled either by a selection
 * dialog or by ElemSelectTable.readCsv, with the filled count returned.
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

import javax.swing.BorderFactory;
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

/**
 * DMの相互関連ネットワークチェック設定画面
 */
class DMRelNetworkDialog extends JDialog {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
    
    /** OKボタン押下かどうか */
    private boolean isOK = false;
    
    /** 確認2D要素数(インデックス:要素キー) */
    private int[] count2D;
    
    /** 確認3D要素数(インデックス:要素キー) */
    private int[] count3D;
    
    /** 拡張DMかどうか */
    private boolean isExtendDm;
    
    /** 要素選択ダイアログ(ポリライン) */
    private ElemSelectDialog elemSelectDialogPolyline;
    
    /** 要素選択ダイアログ(ポリゴン) */
    private ElemSelectDialog elemSelectDialogPolygon;
    
    /** 親フレーム */
    private JFrame jFrame;
    
    /** 出力ストリーム */
    private Reportable reportable;
    
    /** ファイル選択ダイアログ */
    private JFileChooser jFileChooser;
    
    /** AppMediator */
    private AppMediator appMediator;
    
    /** ポリライン選択 ファイル */
    private JTextField jTextFieldPolylineFile = new JTextField();
    
    /** OKリストCSV */
    private JTextField jTextFieldOkListCsv = new JTextField();
    
    /** 図郭線上の端点は対象外 */
    private JCheckBox jCheckBoxIgnoreOnSheet = new JCheckBox();

    /** ポリライン選択 すべて */
    private JRadioButton jRadioButtonPolylineAll = new JRadioButton();
    
    /** ポリライン選択 リスト */
    private JRadioButton jRadioButtonPolylineList = new JRadioButton();
    
    /**
     * North panel is added to the content pane but receives no components; center holds the four
     * option sections and south holds the command buttons.
     */
    private JPanel jPanelNorth = new JPanel();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    
    /** ポリライン選択のメインパネル */
    private JPanel jPanelPolylineMain = new JPanel();
    /**
     * Besides framing the polyline section, this border's title is reused as the section heading
     * written by report().
     */
    private TitledBorder titledBorderPolyline;
    
    /**
     * Makes the three polyline radios (all, list, file) mutually exclusive, so exactly one mode
     * drives getSelectedCodePolyline.
     */
    private ButtonGroup buttonGroupPolyline = new ButtonGroup();
    private JButton jButtonPolylineList = new JButton();
    private JPanel jPanelPolylineAll = new JPanel();
    private JPanel jPanelPolylineList = new JPanel();
    private BorderLayout borderLayout4 = new BorderLayout();
    private BorderLayout borderLayout5 = new BorderLayout();
    private JPanel jPanelPolylineFile = new JPanel();
    private JRadioButton jRadioButtonPolylineFile = new JRadioButton();
    private JButton jButtonPolylineFile = new JButton();
    private BorderLayout borderLayout6 = new BorderLayout();

    private GridLayout gridLayout1 = new GridLayout();
    private JPanel jPanelProcess = new JPanel();
    private JRadioButton jRadioButton2D = new JRadioButton();
    private JRadioButton jRadioButton3D = new JRadioButton();
    private GridLayout gridLayout2 = new GridLayout();
    /**
     * Holds only the 3D and 2D radios, so is3D returning false means 2D was chosen.
     */
    private ButtonGroup buttonGroupDimension = new ButtonGroup();
    private JRadioButton jRadioButtonPolygonFile = new JRadioButton();
    /**
     * Despite its name, this panel holds the polygon "none" radio and sits inside the polygon
     * section.
     */
    private JPanel jPanelPolylineNone = new JPanel();
    private JTextField jTextFieldPolygonFile = new JTextField();
    private JButton jButtonPolygonList = new JButton();
    private JPanel jPanelPolygonList = new JPanel();
    private JRadioButton jRadioButtonPolygonList = new JRadioButton();
    private BorderLayout borderLayout7 = new BorderLayout();
    private BorderLayout borderLayout8 = new BorderLayout();
    private BorderLayout borderLayout9 = new BorderLayout();
    private GridLayout gridLayout4 = new GridLayout();
    private JRadioButton jRadioButtonPolygonNone = new JRadioButton();
    private JButton jButtonPolygonFile = new JButton();
    private JPanel jPanelPolygonFile = new JPanel();
    
    /** 参照ポリゴンのメインパネル */
    private JPanel jPanelPolygonMain = new JPanel();
    private TitledBorder titledBorderPolygon;
    
    /**
     * Makes the polygon radios (none, list, file) mutually exclusive for getSelectedCodePolygon
     * and checkValid.
     */
    private ButtonGroup buttonGroupPolygon = new ButtonGroup();
    private TitledBorder titledBorderProcess;
    /**
     * The label text is also the settings key for the OK-list path in updateIni and the label
     * printed by report(), so changing it changes the saved key.
     */
    private JLabel jLabelOkListCsv = new JLabel();
    private BorderLayout borderLayout10 = new BorderLayout();
    private JPanel jPanelOkListCsv = new JPanel();
    private JButton jButtonOkListCsv = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JButton jButtonInitSave = new JButton();
    private JButton jButtonInitOpen = new JButton();
    /**
     * Help is looked up by this class's simple name rather than by the dialog title.
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");
    
    /**
     * コンストラクター
     * 
     * @param title タイトル
     * @param count2D 確認2D要素数(インデックス:要素キー)
     * @param count3D 確認3D要素数(インデックス:要素キー)
     * @param isExtendDm 拡張DMかどうか
     * @param jFrame 親フレーム
     * @param reportable 出力ストリーム
     * @param appMediator AppMediator
     */
    DMRelNetworkDialog(String title, int[] count2D, int[] count3D, boolean isExtendDm,
        JFrame jFrame, Reportable reportable, AppMediator appMediator) {

    	// Fields are stored before jbInit and updateIni run, because updateIni passes count2D,
    	// count3D, isExtendDm and jFrame to the selection dialogs it creates.
    	this.setTitle(title);
        this.jFrame = jFrame;
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
        this.reportable = reportable;
        this.appMediator = appMediator;
        
        // A failure inside jbInit is only printed, so construction continues and the dialog may be
        // partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after jbInit: it uses component texts as settings keys and creates the two
        // selection dialogs, without which the list buttons only log an error and list validation
        // fails.
        updateIni(true, null);
    }
    
    /**
     * コンポーネントを初期化します。
     * 
     * @throws Exception 例外
     */
    private void jbInit() throws Exception {
        // Borders are created first because the panels below are given them before their titles
        // are set.
        titledBorderPolyline =  new TitledBorder("");
        titledBorderPolygon =  new TitledBorder("");
        titledBorderProcess =  new TitledBorder("");
        jPanelCenter.setLayout(gridBagLayout1);
        // These defaults (ignore-on-sheet checked, polylines "all", polygons "none", 3D) hold only
        // until updateIni loads saved values.
        jCheckBoxIgnoreOnSheet.setSelected(true);
        jCheckBoxIgnoreOnSheet.setText("図郭線上の端点は対象外");
        jPanelPolylineMain.setBorder(titledBorderPolyline);
        jPanelPolylineMain.setLayout(gridLayout1);
        titledBorderPolyline.setTitle("対象ポリライン");
        jRadioButtonPolylineAll.setSelected(true);
        jRadioButtonPolylineAll.setText("すべて");
        jRadioButtonPolylineAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolylineAll_actionPerformed(e);
            }
        });
        jRadioButtonPolylineList.setText("分類コードをリストで選択");
        jRadioButtonPolylineList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolylineList_actionPerformed(e);
            }
        });
        jButtonPolylineList.setText("選択...");
        jButtonPolylineList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPolylineList_actionPerformed(e);
            }
        });
        jTextFieldPolylineFile.setHorizontalAlignment(SwingConstants.LEFT);
        // Closing from the window frame disposes without touching isOK, so the caller sees the
        // same result as Cancel.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
        this.setModal(true);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        jPanelPolylineAll.setLayout(borderLayout5);
        jPanelPolylineList.setLayout(borderLayout4);
        jPanelPolylineFile.setLayout(borderLayout6);
        jRadioButtonPolylineFile.setText("分類コードをファイルで指定");
        jRadioButtonPolylineFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolylineFile_actionPerformed(e);
            }
        });
        jButtonPolylineFile.setText("指定...");
        jButtonPolylineFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPolylineFile_actionPerformed(e);
            }
        });
        // One column of three rows gives one row each to the all, list and file options.
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        jPanelProcess.setBorder(titledBorderProcess);
        jPanelProcess.setLayout(gridLayout2);
        jRadioButton2D.setText("XY座標で検査");
        jRadioButton3D.setSelected(true);
        jRadioButton3D.setText("XYZ座標で検査");
        gridLayout2.setColumns(1);
        gridLayout2.setRows(3);
        jRadioButtonPolygonFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolygonFile_actionPerformed(e);
            }
        });
        jRadioButtonPolygonFile.setText("分類コードをファイルで指定");
        jPanelPolylineNone.setLayout(borderLayout8);
        jTextFieldPolygonFile.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonPolygonList.setText("選択...");
        jButtonPolygonList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPolygonList_actionPerformed(e);
            }
        });
        jPanelPolygonList.setLayout(borderLayout9);
        jRadioButtonPolygonList.setText("分類コードをリストで選択");
        jRadioButtonPolygonList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolygonList_actionPerformed(e);
            }
        });
        gridLayout4.setColumns(1);
        gridLayout4.setRows(3);
        jRadioButtonPolygonNone.setSelected(true);
        jRadioButtonPolygonNone.setText("なし");
        jRadioButtonPolygonNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonPolygonNone_actionPerformed(e);
            }
        });
        jButtonPolygonFile.setText("指定...");
        jButtonPolygonFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPolygonFile_actionPerformed(e);
            }
        });
        jPanelPolygonFile.setLayout(borderLayout7);
        jPanelPolygonMain.setBorder(titledBorderPolygon);
        jPanelPolygonMain.setLayout(gridLayout4);
        titledBorderPolygon.setTitle("参照ポリゴン");
        titledBorderProcess.setTitle("検査内容");
        jLabelOkListCsv.setText("OKリストCSV");
        jPanelOkListCsv.setBorder(BorderFactory.createEtchedBorder());
        jPanelOkListCsv.setLayout(borderLayout10);
        jButtonOkListCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOkListCsv_actionPerformed(e);
            }
        });
        jButtonOkListCsv.setText("指定...");
        jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitSave_actionPerformed(e);
            }
        });
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        jButtonInitOpen_actionPerformed(e);
		    }
		});
        // Group membership is set before layout; the list and file radios are grouped the same way
        // in both the polyline and polygon sections.
        buttonGroupPolyline.add(jRadioButtonPolylineAll);
        buttonGroupPolyline.add(jRadioButtonPolylineList);
        buttonGroupPolyline.add(jRadioButtonPolylineFile);
        buttonGroupPolygon.add(jRadioButtonPolygonNone);
        buttonGroupPolygon.add(jRadioButtonPolygonList);
        buttonGroupPolygon.add(jRadioButtonPolygonFile);
        buttonGroupDimension.add(jRadioButton2D);
        buttonGroupDimension.add(jRadioButton3D);
        // Each option row puts the radio on the West, any path field in the Center so it
        // stretches, and the button on the East.
        jPanelPolylineList.add(jRadioButtonPolylineList, BorderLayout.WEST);
        jPanelPolylineList.add(jButtonPolylineList, BorderLayout.EAST);
		jPanelPolylineFile.add(jRadioButtonPolylineFile, BorderLayout.WEST);
		jPanelPolylineFile.add(jTextFieldPolylineFile, BorderLayout.CENTER);
		jPanelPolylineFile.add(jButtonPolylineFile, BorderLayout.EAST);
        jPanelPolylineAll.add(jRadioButtonPolylineAll, BorderLayout.WEST);
        jPanelPolylineNone.add(jRadioButtonPolygonNone, BorderLayout.WEST);
        jPanelPolygonList.add(jRadioButtonPolygonList, BorderLayout.WEST);
        jPanelPolygonList.add(jButtonPolygonList, BorderLayout.EAST);
		jPanelPolygonFile.add(jRadioButtonPolygonFile, BorderLayout.WEST);
		jPanelPolygonFile.add(jTextFieldPolygonFile,BorderLayout.CENTER);
		jPanelPolygonFile.add(jButtonPolygonFile, BorderLayout.EAST);
        jPanelPolylineMain.add(jPanelPolylineAll, null);
        jPanelPolylineMain.add(jPanelPolylineList, null);
		jPanelPolylineMain.add(jPanelPolylineFile, null);
        jPanelPolygonMain.add(jPanelPolylineNone, null);
        jPanelPolygonMain.add(jPanelPolygonList, null);
		jPanelPolygonMain.add(jPanelPolygonFile, null);
        // 3D is added above 2D, matching 3D as the default choice.
        jPanelProcess.add(jRadioButton3D, null);
        jPanelProcess.add(jRadioButton2D, null);
        jPanelProcess.add(jCheckBoxIgnoreOnSheet, null);
        jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
        jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
        jPanelOkListCsv.add(jLabelOkListCsv, BorderLayout.WEST);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(DMRelNetworkDialog.class.getSimpleName());
			}
		});
        // All four sections share column 0 in rows 0 to 3 with equal weights, so extra space is
        // split among them; the negative ipady values shrink each section's preferred height.
        jPanelCenter.add(jPanelPolylineMain,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 0, 9), 126, -18));
        jPanelCenter.add(jPanelPolygonMain,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 9), 126, -19));
        jPanelCenter.add(jPanelProcess,new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 208), 18, -12));
        jPanelCenter.add(jPanelOkListCsv,new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 5, 0, 9), 237, -5));
        // Button order in the south panel is OK, Cancel, save settings, open settings, help.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jPanelSouth.add(jButtonHelp);
        this.getContentPane().add(jPanelNorth, BorderLayout.NORTH);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }
    
    /**
     * 設定を読み込み、または保存します．
     * 
     * @param load trueの場合，読み込む
     * @param file ファイル(nullの場合はデフォルト)
     */
    private void updateIni(boolean load, File file) {
    	
        // Settings are keyed by the dialog title, so a different title reads and writes a
        // different settings section.
        DialogInit init = new DialogInit(this.getTitle());        
        // When loading, the file is read before the per-component calls; each updateIni call then
        // either copies stored values into a component or copies the component into the settings,
        // depending on load.
        if (load) {
            if (file == null) {
            	init.readFile();
            } else {
            	init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        init.updateIni(jRadioButtonPolylineAll, load);
        // The "(ポリライン)" and "(ポリゴン)" suffixes keep the keys apart, because the list radios and the
        // file radios have identical texts in both sections.
        init.updateIni(jRadioButtonPolylineList, jRadioButtonPolylineList.getText() + "(ポリライン)", load);
        init.updateIni(jRadioButtonPolylineFile, jRadioButtonPolylineFile.getText() + "(ポリライン)", load);
		init.updateIni(jTextFieldPolylineFile,"ポリラインファイル名",load);
        init.updateIni(jRadioButtonPolygonNone, load);
        init.updateIni(jRadioButtonPolygonList, jRadioButtonPolygonList.getText() + "(ポリゴン)", load);
        init.updateIni(jRadioButtonPolygonFile, jRadioButtonPolygonFile.getText() + "(ポリゴン)", load);
		init.updateIni(jTextFieldPolygonFile,"ポリゴンファイル名",load);
        init.updateIni(jRadioButton3D, load);
        init.updateIni(jRadioButton2D, load);
        init.updateIni(jCheckBoxIgnoreOnSheet, load);
        init.updateIni(jTextFieldOkListCsv, jLabelOkListCsv.getText(), load);
        // Codes are saved only when at least one is selected, so with "all" or "none" chosen, or
        // an empty or missing CSV, no DM-Polyline or DM-Polygon entry is written.
        if (!load) {
            //保存する場合
            boolean[] codePolyline = new boolean[10000];
            // In file mode this call re-reads the CSV, so the codes saved are those in the file at
            // save time.
            if (this.getSelectedCodePolyline(codePolyline) > 0){
                init.updateIni(codePolyline, "DM-Polyline", load);
            }
            boolean[] codePolygon = new boolean[10000];
            if (this.getSelectedCodePolygon(codePolygon) > 0){
                init.updateIni(codePolygon, "DM-Polygon", load);
            }
            // A null file means the default settings location used by the constructor and by OK;
            // otherwise the chosen path is written and reported through the mediator's report.
            if (file == null) {
            	init.saveFile();
            } else {
            	init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            //ロードする場合
            boolean[] codePolyline = new boolean[10000];
            init.updateIni(codePolyline, "DM-Polyline", load);
            this.elemSelectDialogPolyline = new ElemSelectDialog(
                3, this.getTitle(), true, this.reportable);
            this.elemSelectDialogPolyline.initialize(
                this.count2D, this.count3D, codePolyline, this.isExtendDm);
            this.elemSelectDialogPolyline.pack();
            this.elemSelectDialogPolyline.setLocationToCenter(this.jFrame);
            
            boolean[] codePolygon = new boolean[10000];
            init.updateIni(codePolygon, "DM-Polygon", load);
            this.elemSelectDialogPolygon = new ElemSelectDialog(
                3, this.getTitle(), true, this.reportable);
            this.elemSelectDialogPolygon.initialize(
                this.count2D, this.count3D, codePolygon, this.isExtendDm);
            this.elemSelectDialogPolygon.pack();
            this.elemSelectDialogPolygon.setLocationToCenter(this.jFrame);

            // Loading sets radio states without going through the click handlers, so the enabled
            // state of buttons and fields is synced here.
            this.updateEnabled();
        }
    }

    /**
     * 設定内容を出力ストリームに出力します．
     * 
     * @param reportable 出力ストリーム
     */
    void report(Reportable reportable) {
    	
    	// Output is the bracketed title, then for each section its border title followed by lines
    	// such as " すべて = true"; a file path is printed only when that section's file radio is
    	// selected.
    	reportable.report(Reportable.REPORT, "[" + this.getTitle() + "]");
        reportable.report(Reportable.REPORT, this.titledBorderPolyline.getTitle());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolylineAll.getText()
        	+ " = " + this.jRadioButtonPolylineAll.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolylineList.getText()
        	+ " = " + this.jRadioButtonPolylineList.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolylineFile.getText()
    		+ " = " + this.jRadioButtonPolylineFile.isSelected());
        if (this.jRadioButtonPolylineFile.isSelected()){
            reportable.report(Reportable.REPORT, " " + this.jTextFieldPolylineFile.getText());
        }
        reportable.report(Reportable.REPORT, this.titledBorderPolygon.getTitle());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolygonNone.getText()
        	+ " = " + this.jRadioButtonPolygonNone.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolygonList.getText()
        	+ " = " + this.jRadioButtonPolygonList.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jRadioButtonPolygonFile.getText()
        	+ " = " + this.jRadioButtonPolygonFile.isSelected());
        if (this.jRadioButtonPolygonFile.isSelected()){
            reportable.report(Reportable.REPORT, " " + this.jTextFieldPolygonFile.getText());
        }
        reportable.report(Reportable.REPORT, this.titledBorderProcess.getTitle());
        reportable.report(Reportable.REPORT, " " + this.jRadioButton3D.getText()
        	+ " = " + this.jRadioButton3D.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jRadioButton2D.getText()
        	+ " = " + this.jRadioButton2D.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jCheckBoxIgnoreOnSheet.getText()
        	+ " = " + this.jCheckBoxIgnoreOnSheet.isSelected());
        reportable.report(Reportable.REPORT, " " + this.jLabelOkListCsv.getText()
        	+ " = " + this.jTextFieldOkListCsv.getText());
    }

    /**
     * イネーブル設定をします。
     */
    private void updateEnabled() {
        // Each list button is usable only while its list radio is selected, and each file field
        // and button only while its file radio is selected.
        this.jButtonPolylineList.setEnabled(this.jRadioButtonPolylineList.isSelected());
		this.jButtonPolylineFile.setEnabled(this.jRadioButtonPolylineFile.isSelected());
		this.jTextFieldPolylineFile.setEnabled(this.jRadioButtonPolylineFile.isSelected());
        this.jButtonPolygonList.setEnabled(this.jRadioButtonPolygonList.isSelected());
		this.jButtonPolygonFile.setEnabled(this.jRadioButtonPolygonFile.isSelected());
		this.jTextFieldPolygonFile.setEnabled(this.jRadioButtonPolygonFile.isSelected());
    }

    /**
     * 初期化します。
     * 
     * @param count2D 確認2D要素数(インデックス:要素キー)
     * @param count3D 確認3D要素数(インデックス:要素キー)
     * @param isExtendDm 拡張DMかどうか
     */
    void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
        // Resets isOK so a reused dialog does not report an earlier OK; the new counts reach the
        // selection dialogs only when a list button is next pressed.
        this.isOK = false;
        this.count2D = count2D;
        this.count3D = count3D;
		this.isExtendDm = isExtendDm;
    }
    
    /**
     * データチェックをします。
     * 
     * @return 正常の場合、true
     */
    private boolean checkValid() {
        // List mode fails when the selection dialog is missing or has nothing selected; the "all"
        // and "none" modes pass with no check.
        if (this.jRadioButtonPolylineList.isSelected()) {
            if (this.elemSelectDialogPolyline == null || 
                this.elemSelectDialogPolyline.getSelectedCount() == 0) {
	            JOptionPane.showMessageDialog(this.jFrame,
	                "ポリラインの分類コードがリスト選択されていません",
	                this.getTitle(), JOptionPane.WARNING_MESSAGE);
	            return false;
            }
        }else{
			if (this.jRadioButtonPolylineFile.isSelected()) {
				// In file mode the path text is checked first, then the CSV is read; a count of
				// zero also covers a path that does not exist, since getSelectedCodePolyline
				// returns 0 then.
				if (!SwingUtil.checkString(this.getTitle(),this.jRadioButtonPolylineFile.getText(),this.jTextFieldPolylineFile)) {
                    return false;
                }
				boolean[] codePolyline=new boolean[10000];
				if(getSelectedCodePolyline(codePolyline)==0){
					JOptionPane.showMessageDialog(this.jFrame,jTextFieldPolylineFile.getText()+"で選択されている分類コードがありません",getTitle(),JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
        // Same checks as for polylines, applied to the reference polygon section.
        if (this.jRadioButtonPolygonList.isSelected()) {
            if (this.elemSelectDialogPolygon == null || 
                this.elemSelectDialogPolygon.getSelectedCount() == 0) {
	            JOptionPane.showMessageDialog(this.jFrame,
	                "ポリゴンの分類コードがリスト選択されていません",
	                this.getTitle(), JOptionPane.WARNING_MESSAGE);
	            return false;
            }
        }else{
			if (this.jRadioButtonPolygonFile.isSelected()) {
				if (!SwingUtil.checkString(this.getTitle(),this.jRadioButtonPolygonFile.getText(),this.jTextFieldPolygonFile)) {
                    return false;
                }
				boolean[] codePolygon=new boolean[10000];
				if(getSelectedCodePolygon(codePolygon)==0){
					JOptionPane.showMessageDialog(this.jFrame,jTextFieldPolygonFile.getText()+"で選択されている分類コードがありません",getTitle(),JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
        // Reached only when each section is in a mode that needs no codes or yields at least one
        // code.
        return true;
    }

    /**
     * OKボタン押下かどうかを返します。
     * 
     * @return OKボタン押下の場合、true
     */
    boolean isOK() {
        return this.isOK;
    }
    
    /**
     * 確認2D要素数(インデックス:要素キー)を返します。
     * 
     * @return 確認2D要素数(インデックス:要素キー)
     */
    int[] getCount2D() {
        return this.count2D;
    }
    
    /**
     * 確認3D要素数(インデックス:要素キー)を返します。
     * 
     * @return 確認3D要素数(インデックス:要素キー)
     */
    int[] getCount3D() {
        return this.count3D;
    }
    
    /**
     * ポリライン選択 すべての場合、true
     * 
     * @return ポリライン選択 すべての場合、true
     */
    boolean isPolylineAll() {
        return this.jRadioButtonPolylineAll.isSelected();
    }
    
    /**
     * ポリラインチェック分類コードを返します。
     * 
     * @param code ポリラインチェック分類コード(OUT)
     * @return 選択分類コード数
     */
    int getSelectedCodePolyline(boolean[] code) {
        // Fills code and returns the number selected. List mode delegates to the selection dialog,
        // file mode reads the CSV only if the path is non-empty and exists, and every other case
        // returns 0 with code untouched. A 0 therefore also means "all", which callers tell apart
        // through isPolylineAll.
        if (this.jRadioButtonPolylineList.isSelected()) {
            return (this.elemSelectDialogPolyline != null ?
                    this.elemSelectDialogPolyline.getSelectedCode(code) : 0);
        }else{
			if (this.jRadioButtonPolylineFile.isSelected()) {
				String file=this.jTextFieldPolylineFile.getText();
				if(file!=null && file.length()>0){
					File f=new File(file);
					if(f.exists()){
						return ElemSelectTable.readCsv(f,code,reportable);
					}
				}
			}
	        return 0;
        }
    }
    
    /**
     * Returns the field text whether or not the file radio is selected.
     */
    String getPolylineFile(){
		return this.jTextFieldPolylineFile.getText();
	}
    
    /**
     * ポリゴン選択 なしの場合、true
     * 
     * @return ポリゴン選択 なしの場合、true
     */
    boolean isPolygonNone() {
        return this.jRadioButtonPolygonNone.isSelected();
    }
    
    /**
     * 参照ポリゴン分類コードを返します。
     * 
     * @param code 参照ポリゴン分類コード(OUT)
     * @return 選択分類コード数
     */
    int getSelectedCodePolygon(boolean[] code) {
        // Same rules as getSelectedCodePolyline; a 0 result also covers "none", which
        // isPolygonNone distinguishes.
        if (this.jRadioButtonPolygonList.isSelected()) {
            return (this.elemSelectDialogPolygon != null ?
                    this.elemSelectDialogPolygon.getSelectedCode(code) : 0);
        }else{
			if (this.jRadioButtonPolygonFile.isSelected()) {
				String file=this.jTextFieldPolygonFile.getText();
				if(file!=null && file.length()>0){
					File f=new File(file);
					if(f.exists()){
						return ElemSelectTable.readCsv(f,code,reportable);
					}
				}
			}
	        return 0;
        }
    }
    
    /**
     * Returns the field text whether or not the polygon file radio is selected.
     */
    String getPolygonFile(){
		return this.jTextFieldPolygonFile.getText();
	}
    
    /**
     * 2D検査の場合、false
     * 
     * @return 2D検査の場合、false
     */
    boolean is3D() {
        // The dimension group has only the 3D and 2D radios, so false means the 2D (XY) check.
        return this.jRadioButton3D.isSelected();
    }
    
	/**
	 * 図郭線上の端点は対象外の場合、true
	 * 
	 * @return 図郭線上の端点は対象外の場合、true
	 */
	boolean isIgnoreOnSheet() {
		// Reflects the checkbox directly; it starts checked and may be overwritten by loaded
		// settings.
		return this.jCheckBoxIgnoreOnSheet.isSelected();
	}

	/**
	 * OKリストCSVを返します．
	 * 
	 * @return OKリストCSV
	 */
	String getOkListCsv() {
		// Returned as typed; no existence check is made here or in checkValid.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 参照ポリライン選択／参照ポリゴン選択
	 * 
	 * @param polyline ポリラインの場合、true
	 */
	private void selectFile(boolean polyline) {
		// The chooser is created once and reused, so later openings within this dialog start where
		// the last one ended; the folder is restored and recorded under the same id 310.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setFileFilter(new CSVFileFilter());
			LastFolder.updateCurrentDirectory(jFileChooser, 310);
		}
		// Cancelling the chooser or getting no file leaves the path field unchanged.
		if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		// The chosen folder is recorded before the path is written into whichever field the
		// polyline flag selects.
		LastFolder.setFolderName(file, 310, "csv");
		if (polyline) {
			this.jTextFieldPolylineFile.setText(file.getAbsolutePath());
		}else{
			this.jTextFieldPolygonFile.setText(file.getAbsolutePath());
		}
	}

    /**
     * ダイアログを中央に配置します。
     * 
     * @param jFrame 親フレーム
     */
    void setLocationToCenter(JFrame jFrame) {
        
        // Centers on the parent, then clamps to the screen. Example: parent at (100, 50) sized
        // 800x600 with a 400x300 dialog gives (300, 200). On a 1920-wide screen an x of 1700
        // becomes min(1700, 1520) = 1520, and any negative result is raised to 0.
        Dimension childSize = this.getSize();
        Dimension parentSize = jFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point location = jFrame.getLocation();
        location.translate((parentSize.width - childSize.width) / 2,
            (parentSize.height - childSize.height) / 2);
        location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
        location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
        
        this.setLocation(location.x, location.y);
    }
    
    /**
     * OKボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonOK_actionPerformed(ActionEvent e) {
    	
        // Invalid input keeps the dialog open with a warning already shown; settings are saved to
        // the default file only after validation passes.
        if (!this.checkValid()) {
            return;
        }
        this.updateIni(false, null);
        // isOK is set before dispose so that, once the modal call returns, the caller sees true.
        this.isOK = true;
        this.dispose();
    }
    
    /**
     * キャンセルボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonCancel_actionPerformed(ActionEvent e) {
        
        // Cancel saves nothing, so changes made in this session are not persisted.
        this.isOK = false;
        this.dispose();
    }
    
    /**
     * 設定を保存するボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
    	
        // A null file means the save chooser was cancelled and nothing is written.
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if (file != null){
        	this.updateIni(false, file);
        }
    }

	/**
	 * 設定を開くボタンを処理します。
	 * 
	 * @param e イベント
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {

		// Loading from the chosen file replaces component states and recreates both selection
		// dialogs.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}

    /**
     * ポリライン分類コードリストボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonPolylineList_actionPerformed(ActionEvent e) {
        
        // The dialog is null only if updateIni never ran its load branch; the press is then logged
        // and ignored.
        if (this.elemSelectDialogPolyline == null) {
            ErrorLog.println("DMRelNetworkDialog null elemSelectDialog");
            return;
        }
        // The current counts are pushed before showing, so counts changed through initialize take
        // effect here.
        this.elemSelectDialogPolyline.initialize(
            this.count2D, this.count3D, this.isExtendDm);
        this.elemSelectDialogPolyline.setVisible(true);
    }
    
    /**
     * ポリゴン分類コードリストボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonPolygonList_actionPerformed(ActionEvent e) {
        
        // Same guard and refresh as the polyline list button, applied to the polygon selection
        // dialog.
        if (this.elemSelectDialogPolygon == null) {
            ErrorLog.println("DMRelNetworkDialog null elemSelectDialog");
            return;
        }
        this.elemSelectDialogPolygon.initialize(
            this.count2D, this.count3D, this.isExtendDm);
        this.elemSelectDialogPolygon.setVisible(true);
    }
    
    /**
     * ポリラインファイルボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonPolylineFile_actionPerformed(ActionEvent e) {
        
        // True routes the chosen path into the polyline file field.
        this.selectFile(true);
    }
    
    /**
     * ポリゴンファイルボタンを処理します。
     * 
     * @param e イベント
     */
    private void jButtonPolygonFile_actionPerformed(ActionEvent e) {
        
    	// False routes the chosen path into the polygon file field.
    	this.selectFile(false);
    }
    
    /**
     * ポリライン選択 すべてボタンを処理します。
     * 
     * @param e イベント
     */
    private void jRadioButtonPolylineAll_actionPerformed(ActionEvent e) {
        
        // Each radio handler only refreshes which list and file controls are enabled.
        this.updateEnabled();
    }
    
    /**
     * ポリライン選択 リストボタンを処理します。
     * 
     * @param e イベント
     */
    private void jRadioButtonPolylineList_actionPerformed(ActionEvent e) {
        
        this.updateEnabled();
    }
    
    /**
     * ポリライン選択 ファイルボタンを処理します。
     * 
     * @param e イベント
     */
    private void jRadioButtonPolylineFile_actionPerformed(ActionEvent e) {
        
        this.updateEnabled();
    }
    
    /**
     * 参照ポリゴン選択 リストボタンを処理します。
     * 
     * @param e イベント
     */
    private void jRadioButtonPolygonList_actionPerformed(ActionEvent e) {
        
        this.updateEnabled();
    }
    
    /**
     * 参照ポリゴン選択 なしボタンを処理します。
     * 
     * @param e イベント
     */
    private void jRadioButtonPolygonNone_actionPerformed(ActionEvent e) {
        
        this.updateEnabled();
	}
	/**
	 * 参照ポリゴン選択 ファイルボタンを処理します。
	 * 
	 * @param e イベント
	 */
	private void jRadioButtonPolygonFile_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}

	/**
	 * OKリストCSV選択ボタンを処理します．
	 * 
	 * @param e イベント
	 */
	private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
		// Choosing the CSV and writing its path into the field are both handled by SwingUtil.
		SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
	}

}
