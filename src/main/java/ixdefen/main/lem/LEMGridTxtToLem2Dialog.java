/*
 * Builds a modal Swing dialog that gathers the settings for turning CSV grid text files into lem
 * and csv output, and hands them back to the caller through package-level getters. The constructor
 * lays out the controls in jbInit, fills the coordinate-system combo, then loads saved settings
 * with updateIni(true, ...). OK runs checkValid, writes every control back through
 * updateIni(false, null), sets isOK and disposes; the caller checks isOK() before reading the
 * getters. The settings save and open buttons send a user-chosen file through the same updateIni,
 * so one list of control/key pairs serves loading, saving and OK. Each control is stored under a
 * key equal to its field name, so renaming a key string cuts it off from values saved earlier.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

class LEMGridTxtToLem2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Also passed, with classNameAction, to every DialogInit this dialog creates, and to the
     * settings file choosers and checkString calls.
     */
    private String menuName = null; //呼び出し元のメニュー名、メッセージダイアログのタイトル名に使用
    /**
     * Read only when building DialogInit in updateIni; it is never shown in the UI.
     */
    private String classNameAction = null;
    private AppMediator appMediator;
	/**
	 * Stays false until processButtonOk passes checkValid. Cancel and initialize() reset it.
	 * Closing the window with its frame button disposes the dialog and leaves the flag as it was.
	 */
	private boolean isOK = false;
    /**
     * Raw combo with no items here; the constructor fills it through SwingUtil after jbInit, and
     * getCoordSystemNumber turns its zero-based index into the returned number.
     */
    private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Required by checkValid and returned by getSaveLem.
	 */
	private JTextField jTextFieldSaveLem = new JTextField(); //lem とcsv出力フォルダを指定する。
	private JTextField jTextFieldOpenTxt = new JTextField();
	/**
	 * The only one of the two year fields that checkValid requires; the modify year may be left
	 * blank.
	 */
	private JTextField jTextFieldSurveyDate = new JTextField(); //測量年
	private JTextField jTextFieldModifyDate = new JTextField(); //修正年
	/**
	 * Input spacing buttons, all in buttonGroupGridSize; 5m is selected by default, and
	 * getGridSizeOpenDouble maps the selection to metres.
	 */
	private JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOk = new JButton();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanelCenter = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JButton jButtonSaveLem = new JButton();
    private JPanel jPanelSaveLem = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JButton jButtonOpenTxt = new JButton();
    private JPanel jPanelOpenTxt = new JPanel();
    private BorderLayout borderLayout5 = new BorderLayout();
    private JButton jButtonInitSave = new JButton();
    private JButton jButtonInitOpen = new JButton();
    private JPanel jPanelOption = new JPanel();
    private JLabel jLabelPreSurveyDate = new JLabel();
    private JLabel jLabelPreModifyDate = new JLabel();
    private GridLayout gridLayout1 = new GridLayout();
    private JPanel jPanelGridSize = new JPanel();
    private ButtonGroup buttonGroupGridSize = new ButtonGroup();
    private JPanel jPanelCoordSystemNumber = new JPanel();
	private JButton jButtonHelp = new JButton("ヘルプ");
    private JRadioButton jRadioButtonGridSize010000 = new JRadioButton();
	/**
	 * Declared after the others but added to the panel first, so 0.25m shows leftmost in the input
	 * spacing row.
	 */
	private JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
	private JLabel jLabelSpace0 = new JLabel("");
	private JPanel jPanelMapLevel = new JPanel();
	private JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private ButtonGroup buttonGroupMapLevel = new ButtonGroup();
    private JPanel jPanelOpenAnyRegion = new JPanel();
    private JTextField jTextFieldOpenAnyRegion = new JTextField();
    private JButton jButtonOpenAnyRegion = new JButton();
    private JPanel jPanelOpenAnyWater9 = new JPanel();
    private JTextField jTextFieldOpenAnyWater9 = new JTextField();
    private JButton jButtonAnyWater9 = new JButton();
    private JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
    /**
     * Reports the same 2500 as the plain 2500 button from getMapLevel; only getMapLevel2500Four
     * tells the two apart.
     */
    private JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
    private JLabel label = new JLabel("");
    private JPanel jPanelOpenAnyWater8 = new JPanel();
    private JTextField jTextFieldOpenAnyWater8 = new JTextField();
    private JButton jButtonAnyWater8 = new JButton();
    private JPanel jPanelGridSizeSave = new JPanel();
    private JRadioButton jRadioButtonGridSizeSave000250 = new JRadioButton();
    private JRadioButton jRadioButtonGridSizeSave000500 = new JRadioButton();
    private JRadioButton jRadioButtonGridSizeSave001000 = new JRadioButton();
    private JRadioButton jRadioButtonGridSizeSave002000 = new JRadioButton();
    private JRadioButton jRadioButtonGridSizeSave005000 = new JRadioButton();
    private JRadioButton jRadioButtonGridSizeSave010000 = new JRadioButton();
    /**
     * The "same as input" choice and the default; getGridSizeSaveDouble answers it by returning
     * the input spacing.
     */
    private JRadioButton jRadioButtonGridSizeSave000000 = new JRadioButton();
    private ButtonGroup buttonGroupGridSizeSave = new ButtonGroup();
    private JPanel jPanelOpenTxtGridFormat = new JPanel();
    /**
     * The two layouts offered for the input text grid; this one is the default, and the caller
     * reads the choice through isOpenTxtGridFormat_id_x_y or isOpenTxtGridFormat_x_y.
     */
    private JRadioButton jRadioButtonOpenTxtGridFormat_id_x_y = new JRadioButton("ID,数学X,数学Y,標高Z");
    private JRadioButton jRadioButtonOpenTxtGridFormat_x_y = new JRadioButton("数学X,数学Y,標高Z");
    private ButtonGroup buttonGroupOpenTxtGridFormat = new ButtonGroup();

    /**
     * Builds the dialog for one menu entry. If jbInit throws, the stack trace is printed and
     * construction goes on with whatever was built. A null iniFile makes updateIni read
     * DialogInit's default settings; otherwise the named file is read.
     */
    LEMGridTxtToLem2Dialog(String menuName, String classNameAction,File iniFile, AppMediator appMediator){
    	super();
    	setTitle( menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        try {
       	    jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // Runs after jbInit and before updateIni, so the combo holds its items by the time the
        // saved selection is applied.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // Load pass: saved values replace the defaults set in jbInit, such as the 2021 years and
        // the preselected radio buttons.
        updateIni( true,iniFile);
     }

    /**
     * Creates all components, wires their listeners and adds the rows to jPanelCenter. Row order
     * on screen is the order of the add calls, not the order of the field declarations.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // Modal with dispose on close, so the caller's setVisible call blocks until OK, Cancel or
        // the window's close button disposes the dialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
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
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenTxt.setText("選択...");
        jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
  				DialogOpen.selectOpenTxt( false, jTextFieldOpenTxt,0, appMediator.getLandFrame());
            }
        });
        // Thirteen rows match the thirteen add calls below, two of which are empty labels used as
        // blank rows. Adding more rows without raising this count makes GridLayout add columns.
        jPanelCenter.setLayout(new GridLayout(13,1));
        jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ、CSV形式、拡張子は.txt、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelOpenTxt.setLayout(borderLayout5);
        jPanelOpenTxt.add( jTextFieldOpenTxt, BorderLayout.CENTER);
        jPanelOpenTxt.add( jButtonOpenTxt, BorderLayout.EAST);
        jPanelCenter.add( jPanelOpenTxt, null);
        jPanelOpenTxtGridFormat.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)), "グリッドのフォーマット", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelCenter.add( jPanelOpenTxtGridFormat, null);
        jPanelOpenTxtGridFormat.setLayout(new GridLayout(0,2));
        {
        	buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
        	// One of the two format buttons must start selected, because ButtonGroup alone allows
        	// an empty selection until the user clicks.
        	jRadioButtonOpenTxtGridFormat_id_x_y.setSelected(true);
        	jPanelOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
        	buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
        	jPanelOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
        }
        jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelCenter.add( jPanelCoordSystemNumber, null);
        jPanelCoordSystemNumber.setLayout(new BorderLayout());
        jPanelCoordSystemNumber.add( jComboBoxCoordSystemNumber, BorderLayout.CENTER);
        jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelCenter.add( jPanelMapLevel, null);
        jPanelMapLevel.setLayout(new GridLayout(0,4));
        buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
        jPanelMapLevel.add(jRadioButtonMapLevel00500);
        buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
        jPanelMapLevel.add(jRadioButtonMapLevel01000);
        // Placed before the plain 2500 button, so the four-split choice appears third and plain
        // 2500 last in the map level row.
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four); //2500の4分割
        jPanelMapLevel.add(jRadioButtonMapLevel02500Four);

        buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
        // Default map level. getMapLevel's logged fallback is reached only if settings loading
        // leaves none of the four selected.
        jRadioButtonMapLevel02500.setSelected(true);
        jPanelMapLevel.add(jRadioButtonMapLevel02500);
        {
            // Default input spacing; it matches the 5.0 that getGridSizeOpenDouble returns as its
            // fallback.
            jRadioButtonGridSize005000.setSelected(true);
            jRadioButtonGridSize000500.setText("0.5m");
            jRadioButtonGridSize001000.setText("1m");
            jRadioButtonGridSize002000.setText("2m");
            jRadioButtonGridSize005000.setText("5m");
            // Rows set to 0 lets GridLayout grow rows as needed with eight columns, so the six
            // spacing buttons fit on one line with room to spare.
            gridLayout1.setColumns(8);
            gridLayout1.setRows(0);
            jPanelGridSize.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)), "グリッドの間隔（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
            jPanelGridSize.setLayout(gridLayout1);
            buttonGroupGridSize.add(jRadioButtonGridSize000500);
            buttonGroupGridSize.add(jRadioButtonGridSize001000);
            buttonGroupGridSize.add(jRadioButtonGridSize002000);
            buttonGroupGridSize.add(jRadioButtonGridSize005000);
            // Joins the group after the 0.5m to 5m buttons, but group order has no effect on
            // layout; panel order below puts it first.
            buttonGroupGridSize.add(jRadioButtonGridSize000250);
            jRadioButtonGridSize000250.setText("0.25m");
            jPanelGridSize.add( jRadioButtonGridSize000250, null);
            jPanelGridSize.add( jRadioButtonGridSize000500, null);
            jPanelGridSize.add( jRadioButtonGridSize001000, null);
            jPanelGridSize.add( jRadioButtonGridSize002000, null);
            jPanelGridSize.add( jRadioButtonGridSize005000, null);
            jPanelCenter.add( jPanelGridSize, null);
        }
        {
        	// 10m joins the same group in its own block, so it still excludes the other input
        	// spacings and is added to the end of the row.
        	buttonGroupGridSize.add(jRadioButtonGridSize010000);
        	jRadioButtonGridSize010000.setText("10m");
        	jPanelGridSize.add( jRadioButtonGridSize010000, null);
        }
        // Empty label used as a blank row between the spacing row and the polygon file rows.
        jPanelCenter.add( label, null);
        {
            jPanelOpenAnyRegion.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
  					"グリッドの作業範囲（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
            jPanelCenter.add( jPanelOpenAnyRegion, null);
            jPanelOpenAnyRegion.setLayout(new BorderLayout());
            jTextFieldOpenAnyRegion.setHorizontalAlignment(SwingConstants.LEFT);
            jPanelOpenAnyRegion.add( jTextFieldOpenAnyRegion, BorderLayout.CENTER);
        	jButtonOpenAnyRegion.addActionListener(new java.awt.event.ActionListener() {
        	    public void actionPerformed(ActionEvent e) {
    	  			// Region file chooser; this row and the two water rows below use the same
    	  			// DialogOpen.selectOpenAny call, each with its own text field.
    	  			DialogOpen.selectOpenAny( true, jTextFieldOpenAnyRegion, appMediator.getLandFrame());
        	    }
            });
            jButtonOpenAnyRegion.setText("選択...");

            jPanelOpenAnyRegion.add( jButtonOpenAnyRegion, BorderLayout.EAST);
        }
        {
            jPanelOpenAnyWater9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
  					"水部ポリゴン（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
            jPanelCenter.add( jPanelOpenAnyWater9, null);
            jPanelOpenAnyWater9.setLayout(new BorderLayout());
            jTextFieldOpenAnyWater9.setHorizontalAlignment(SwingConstants.LEFT);
            jPanelOpenAnyWater9.add( jTextFieldOpenAnyWater9, BorderLayout.CENTER);
        	jButtonAnyWater9.addActionListener(new java.awt.event.ActionListener() {
        	    public void actionPerformed(ActionEvent e) {
    	  			DialogOpen.selectOpenAny( true, jTextFieldOpenAnyWater9, appMediator.getLandFrame());
        	    }
            });
            jButtonAnyWater9.setText("選択...");

            jPanelOpenAnyWater9.add( jButtonAnyWater9, BorderLayout.EAST);
        }
        {
            jPanelOpenAnyWater8.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
  					"湛水域、積雪箇所等のポリゴンシェープあるいはDXFファイル(入力)（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
            jPanelCenter.add( jPanelOpenAnyWater8, null);
            jPanelOpenAnyWater8.setLayout(new BorderLayout());
            jTextFieldOpenAnyWater8.setHorizontalAlignment(SwingConstants.LEFT);
            jPanelOpenAnyWater8.add( jTextFieldOpenAnyWater8, BorderLayout.CENTER);
        	jButtonAnyWater8.addActionListener(new java.awt.event.ActionListener() {
        	    public void actionPerformed(ActionEvent e) {
    	  			DialogOpen.selectOpenAny( true, jTextFieldOpenAnyWater8, appMediator.getLandFrame());
        	    }
            });
            jButtonAnyWater8.setText("選択...");

            jPanelOpenAnyWater8.add( jButtonAnyWater8, BorderLayout.EAST);
        }
        // Second empty spacer row, placed before the output spacing row.
        jPanelCenter.add(jLabelSpace0,null);
        jPanelSouth.add(jButtonOk,null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave,null);
        jPanelSouth.add(jButtonInitOpen,null);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help is looked up by this literal class name, so renaming the class does not
                // change which help page opens.
                DialogHelp.processHelp("LEMGridTxtToLem2Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
        // jPanelCenter goes into the content pane before its last three rows are built; those rows
        // still appear because they are added to the same panel instance.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        {
        	// The title asks for an output spacing equal to or larger than the input, but
        	// checkValid does not enforce this; any pair can reach the caller.
        	jPanelGridSizeSave.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)), "グリッドの間隔（出力） 入力と同じか、入力より大きい値を指定してください", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
        	//panelの回りにtitleのある枠（Border）を作成する
        	jPanelCenter.add( jPanelGridSizeSave, null);
        	GridLayout gridLayout = new GridLayout();
        	gridLayout.setColumns(8);
        	gridLayout.setRows(0);
        	jPanelGridSizeSave.setLayout(gridLayout);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave000000);
        	jRadioButtonGridSizeSave000000.setText("入力と同じ");
        	// Default output choice; with 5m input this makes getGridSizeSaveDouble return 5.0.
        	jRadioButtonGridSizeSave000000.setSelected(true);
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave000000, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave000250);
        	jRadioButtonGridSizeSave000250.setText("0.25m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave000250, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave000500);
        	jRadioButtonGridSizeSave000500.setText("0.5m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave000500, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave001000);
        	jRadioButtonGridSizeSave001000.setText("1m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave001000, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave002000);
        	jRadioButtonGridSizeSave002000.setText("2m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave002000, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave005000);
        	jRadioButtonGridSizeSave005000.setText("5m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave005000, null);
        	buttonGroupGridSizeSave.add(jRadioButtonGridSizeSave010000);
        	jRadioButtonGridSizeSave010000.setText("10m");
        	jPanelGridSizeSave.add( jRadioButtonGridSizeSave010000, null);
        }
        {
            jPanelOption.setBorder(new TitledBorder(null, "保存するlemの項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
            jPanelOption.setLayout(new GridLayout(0, 8));
            jPanelCenter.add(jPanelOption);
            jLabelPreSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
            jPanelOption.add(jLabelPreSurveyDate);
            jLabelPreSurveyDate.setText("測量年");
            jPanelOption.add(jTextFieldSurveyDate);
            jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
            // Year defaults shown on a fresh dialog; the constructor's later updateIni load may
            // replace them.
            jTextFieldSurveyDate.setText("2021");
            jLabelPreModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
            jPanelOption.add(jLabelPreModifyDate);
            jLabelPreModifyDate.setText("修正年");
            jPanelOption.add(jTextFieldModifyDate);
            jTextFieldModifyDate.setText("2021");
            jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        // Output folder chooser; the field it fills is the last row of the center panel and a
        // required value in checkValid.
        jButtonSaveLem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveLem( false, jTextFieldSaveLem,0, appMediator.getLandFrame());
            }
        });
        jButtonSaveLem.setText("選択...");
        jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLem.setLayout(borderLayout3);
        jPanelSaveLem.setBorder(new TitledBorder(null, "lemとcsv出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
        jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
        jPanelCenter.add( jPanelSaveLem, null);
    }


    /**
     * Copies settings in either direction through one list of control/key pairs. When loading, the
     * file is read first and each updateIni call then pushes the stored value into its control.
     * When saving, each call copies the control's state into init and the file is written only
     * after all of them. Radio buttons are stored one key per button, not one per group.
     */
    void updateIni(boolean isLoadSetting, File iniFile){
       DialogInit init = new DialogInit(menuName, classNameAction);
        if (isLoadSetting) {
            // Null means the default settings location used by parameterless readFile; an explicit
            // file is read by absolute path with the land report also passed.
            if (iniFile == null) {
                init.readFile();
            }
            else {
                init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Keys are the field names as literals; a control left out of this list is neither
        // restored nor saved.
        init.updateIni(jTextFieldOpenTxt,"jTextFieldOpenTxt",isLoadSetting);
        init.updateIni(jRadioButtonOpenTxtGridFormat_id_x_y,"jRadioButtonOpenTxtGridFormat_id_x_y",isLoadSetting);
        init.updateIni(jRadioButtonOpenTxtGridFormat_x_y,"jRadioButtonOpenTxtGridFormat_x_y",isLoadSetting);
        init.updateIni(jRadioButtonMapLevel00500,"jRadioButtonMapLevel00500",isLoadSetting);
        init.updateIni(jRadioButtonMapLevel01000,"jRadioButtonMapLevel01000",isLoadSetting);
        init.updateIni(jRadioButtonMapLevel02500Four,"jRadioButtonMapLevel02500Four",isLoadSetting);
        init.updateIni(jRadioButtonMapLevel02500,"jRadioButtonMapLevel02500",isLoadSetting);
        init.updateIni(jRadioButtonGridSize000250,"jRadioButtonGridSize000250",isLoadSetting);
        init.updateIni(jRadioButtonGridSize000500,"jRadioButtonGridSize000500",isLoadSetting);
        init.updateIni(jRadioButtonGridSize001000,"jRadioButtonGridSize001000",isLoadSetting);
        init.updateIni(jRadioButtonGridSize002000,"jRadioButtonGridSize002000",isLoadSetting);
        init.updateIni(jRadioButtonGridSize005000,"jRadioButtonGridSize005000",isLoadSetting);
        init.updateIni(jRadioButtonGridSize010000,"jRadioButtonGridSize010000",isLoadSetting);
        // The coordinate-system combo is the only control passed with the extra null argument.
        init.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber",null,isLoadSetting);
        init.updateIni(jTextFieldOpenAnyRegion,"jTextFieldOpenAnyRegion",isLoadSetting);
        init.updateIni(jTextFieldOpenAnyWater9,"jTextFieldOpenAnyWater9",isLoadSetting);
        init.updateIni(jTextFieldOpenAnyWater8,"jTextFieldOpenAnyWater8",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave000000,"jRadioButtonGridSizeSave000000",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave000250,"jRadioButtonGridSizeSave000250",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave000500,"jRadioButtonGridSizeSave000500",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave001000,"jRadioButtonGridSizeSave001000",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave002000,"jRadioButtonGridSizeSave002000",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave005000,"jRadioButtonGridSizeSave005000",isLoadSetting);
        init.updateIni(jRadioButtonGridSizeSave010000,"jRadioButtonGridSizeSave010000",isLoadSetting);
        init.updateIni(jTextFieldSurveyDate,"jTextFieldSurveyDate",isLoadSetting);
        init.updateIni(jTextFieldModifyDate,"jTextFieldModifyDate",isLoadSetting);
        init.updateIni(jTextFieldSaveLem,"jTextFieldSaveLem",isLoadSetting);

        // Saving happens only after every control has been copied; a load instead ends with
        // updateEnabled once all controls hold their values.
        if( !isLoadSetting)
        {
              if( iniFile == null)	init.saveFile();
              else					init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
        }
        else updateEnabled();
    }

    /**
     * Called only at the end of a load in updateIni, after every control has received its stored
     * value.
     */
    private void updateEnabled() {
    }

    /**
     * Resets the result flag so a dialog object shown again does not report an OK from an earlier
     * showing.
     */
    void initialize(){
        isOK = false;
    }

    /**
     * Checks three fields in order and stops at the first failure: input folder, survey year
     * (labelled with the survey year label's own text), then output folder. Format, map level,
     * spacing, polygon paths and modify year are not checked here.
     */
    private boolean checkValid(){
     	if( !SwingUtil.checkString(menuName,"TIN(.txt)入力フォルダ", jTextFieldOpenTxt)) return false;
        if (!SwingUtil.checkString(menuName, jLabelPreSurveyDate.getText(), jTextFieldSurveyDate)) return false;
      	if( !SwingUtil.checkString(menuName,"lemとcsv出力フォルダ", jTextFieldSaveLem)) return false;
       return true;
    }

    boolean isOK(){
       return isOK;
    }
    String getOpenTxt(){ return jTextFieldOpenTxt.getText();}
    boolean isOpenTxtGridFormat_id_x_y(){ return jRadioButtonOpenTxtGridFormat_id_x_y.isSelected();}
    boolean isOpenTxtGridFormat_x_y(){ return jRadioButtonOpenTxtGridFormat_x_y.isSelected();}
    /**
     * Maps the selected map level to its scale number; the four-split choice also gives 2500, and
     * if no button is selected the miss is logged and 2500 is returned.
     */
    int getMapLevel(){
    	if(jRadioButtonMapLevel00500.isSelected()) return 500;
    	if(jRadioButtonMapLevel01000.isSelected()) return 1000;
    	if(jRadioButtonMapLevel02500Four.isSelected()) return 2500;
        if(jRadioButtonMapLevel02500.isSelected()) return 2500;
        ErrorLog.println("LEMGridTxtToLem2Dialog::getMapLevel unknown");
        return 2500;
    }
    /**
     * True only for the four-split choice; callers need it because getMapLevel alone cannot
     * separate it from plain 2500.
     */
    boolean getMapLevel2500Four(){ return jRadioButtonMapLevel02500Four.isSelected();}

    /**
     * Returns the input spacing in metres, testing the buttons from smallest to largest. For
     * example, with 2m selected the 0.25, 0.5 and 1 tests fail and 2.0 is returned. With nothing
     * selected the miss is logged and 5.0 is returned.
     */
    double getGridSizeOpenDouble(){
    	if( jRadioButtonGridSize000250.isSelected()) return 0.25;
    	if( jRadioButtonGridSize000500.isSelected()) return 0.5;
        if( jRadioButtonGridSize001000.isSelected()) return 1.0;
        if( jRadioButtonGridSize002000.isSelected()) return 2.0;
        if( jRadioButtonGridSize005000.isSelected()) return 5.0;
        if( jRadioButtonGridSize010000.isSelected()) return 10.0;
        ErrorLog.println("LEMGridTxtToLem2Dialog::getGridSizeOpenDouble unknown");
        return 5.0;
    }


    /**
     * Index 0 gives 1, index 1 gives 2, and so on; an empty selection, index -1, gives 0.
     */
    int getCoordSystemNumber(){ return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }
    String getOpenAnyRegion(){ return jTextFieldOpenAnyRegion.getText();}
    String getOpenAnyWater9(){ return jTextFieldOpenAnyWater9.getText();}
    String getOpenAnyWater8(){ return jTextFieldOpenAnyWater8.getText();}
    /**
     * Returns the output spacing in metres. "Same as input" is tested first and delegates to
     * getGridSizeOpenDouble. For example, 1m input with "same as input" gives 1.0, while 1m input
     * with 5m output gives 5.0.
     */
    double getGridSizeSaveDouble(){
        if( jRadioButtonGridSizeSave000000.isSelected()) return getGridSizeOpenDouble();
        if( jRadioButtonGridSizeSave000250.isSelected()) return 0.25;
    	if( jRadioButtonGridSizeSave000500.isSelected()) return 0.5;
        if( jRadioButtonGridSizeSave001000.isSelected()) return 1.0;
        if( jRadioButtonGridSizeSave002000.isSelected()) return 2.0;
        if( jRadioButtonGridSizeSave005000.isSelected()) return 5.0;
        if( jRadioButtonGridSizeSave010000.isSelected()) return 10.0;
        ErrorLog.println("LEMGridTxtToLem2Dialog::getGridSizeSaveDouble unknown");
        return 5.0;
    }
    String getSurveyDate(){ return jTextFieldSurveyDate.getText();}
    String getModifyDate(){ return jTextFieldModifyDate.getText();}
    String getSaveLem(){ return jTextFieldSaveLem.getText();}

    /** ダイアログボックスをメインフレーム内の中央へ置く。
     * (0,0)以下やスクリーンの外にウインドウを置かないようにする
    @param parent メインフレーム
     */
    void setLocationToCenter(JFrame parent){
    // このダイアログボックスの大きさと、その親フレームの大きさを獲得する
        Dimension dialogSize = this.getSize();
        // Worked case: parent 1000x800 at (100,50) with a 400x300 dialog moves by (300,250) to
        // (400,300). On a 1280x1024 screen the upper limits are 880 and 724, so it stays there. A
        // dialog larger than its parent gets a negative offset, which the clamp below can pull
        // back to 0.
        Dimension parentSize = parent.getSize();
    //スクリーンの大きさを獲得する
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point parentPoint = parent.getLocation();
    // このダイアログボックスが中央にくるようにする
        parentPoint.translate((parentSize.width-dialogSize.width)/2,(parentSize.height-dialogSize.height)/2);
    // ダイアログボックスがスクリーンをはみ出さないようにする
       parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenSize.width -getSize().width));
       // min keeps the far edge on screen and max keeps the near edge at or past 0. If the dialog
       // is larger than the screen, max wins and the dialog sits at 0.
       parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenSize.height -getSize().height));
       this.setLocation(parentPoint.x,parentPoint.y);

    }

    /**
     * If validation fails the dialog stays open and isOK is unchanged. On success the settings are
     * saved to the default location before isOK is set and the dialog disposed, so the next
     * opening starts from these accepted values.
     */
    private void processButtonOk(){
       if( !checkValid())return;
       updateIni(false,null);
       isOK = true;
       dispose();
    }

    /**
     * Closes without saving settings, so edits made in this session are not kept unless "設定を保存"
     * was used.
     */
    private void processButtonCancel(){
        isOK = false;
        dispose();
    }

    /**
     * Saves to a user-chosen file and keeps the dialog open; a null from the chooser means the
     * user backed out and nothing is written.
     */
    private void processButtonInitSave(){
      File iniFile = DialogInit.getFileSave(menuName, this);
      if( iniFile != null) updateIni(false, iniFile );
    }

    /**
     * Loads a user-chosen file into the controls, replacing current values; updateIni then calls
     * updateEnabled as in any load.
     */
    private void processButtonInitOpen(){
       File iniFile = DialogInit.getFileOpen(menuName, this);
       if( iniFile != null){
          updateIni(true, iniFile);
       }
    }

}
