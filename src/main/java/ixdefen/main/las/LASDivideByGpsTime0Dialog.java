/*
 * A modal Swing dialog that collects the settings for splitting LAS point files wherever the GPS
 * time jumps by a given gap. The constructor builds the components in jbInit and then loads any
 * saved values through DialogInit in updateIni. The caller shows the dialog, which blocks until OK
 * or Cancel disposes it, then reads isOK and the getters for the input path, the gap, the
 * Generation Software choice, the VLR copy flag and the output paths. The OK, Save Settings and
 * Open Settings buttons all go through updateIni, which copies every control to or from the same
 * set of ini keys.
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
import ixdefen.util.StringUtil;

/**
 * LAS関係のバッチ処理「LASをGPS時間毎に分割」のダイアログ
 *
 */
class LASDivideByGpsTime0Dialog extends JDialog {

    /** Serialおまじない */
	private static final long serialVersionUID = 1L;

	/** 元になるメニュー名 */
    private String menuName = null;

    /** 入力ファイル、または、入力フォルダ、の情報クラスの名前 */
	private String classNameAction = null;

    /** 親フレーム */
    private AppMediator appMediator = null;

    /**
     * Input LAS path. It is a single file or a folder, depending on which file/folder radio button
     * is selected when the chooser is used.
     */
    private final JTextField jTextFieldOpenLas = new JTextField();

    /** 出力LASフォルダ */
    private final JTextField jTextFieldSaveLas = new JTextField();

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
    private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();

	/** GENERATION SOFTWARE に、このアプリケーションの名前を設定する */
    private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();

	/** GENERATION SOFTWARE に、オープンしたLASファイルの GENERATION SOFTWARE をそのまま設定する */
    private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();

	// JRadioButton属性 GENERATION SOFTWARE
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelFileOrFolder = new JPanel();

	// JRadioButton属性 ファイルかフォルダか
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    /**
     * Paired with jRadioButtonFileOrFolderFile through buttonGroupFileOrFolder, so exactly one of
     * the two stays selected. isFileOrFolderFile reports which one.
     */
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/**
	 * Empty labels that fill blank rows of the one-column grid in jPanelCenter, acting as vertical
	 * spacers.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelProcessGpsTime = new JPanel();
    private final JRadioButton jRadioButtonProcessGpsTime = new JRadioButton("GPS Time の時間帯別に分割する");
    private final JPanel jPanelGpsTimeGap = new JPanel();
    private final JPanel jPanelVariableLengthRecords = new JPanel();
    private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
    /**
     * Minimum GPS time gap in seconds, as free text. It is parsed and bounded only in
     * getGpsTimeGap.
     */
    private final JTextField jTextFieldGpsTimeGap = new JTextField();
    private final JLabel jLabelGpsTimeGap = new JLabel("秒以上空いていれば分割");
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelSaveCsv1 = new JPanel();
    /**
     * Output path for the check CSV. checkValid does not test it, so it may be left empty.
     */
    private final JTextField jTextFieldSaveCsv1 = new JTextField();
    private final JButton jButtonSaveCsv1 = new JButton();

    /** [OK]ボタンが押されて正常の場合true */
    private boolean isOK = false;

    /**
     * コンストラクタ
     *
     * @param menuName メニュー名
     * @param classNameAction 入力ファイル、または、入力フォルダ、の情報クラスの名前
     * @param fileIni iniファイル
     * @param appMediator 親フレーム
     */
    LASDivideByGpsTime0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator)
    {
        // ベースのコンストラクタ
        super();

        // タイトル名を修正
        setTitle(menuName + " --- "
				+ "「バッチ処理(複数メニュー指定)」対応");

        // メニュー名を設定
        this.menuName = menuName;

        // ファイルかフォルダか、の情報クラスの名前
        this.classNameAction = classNameAction;

        // 親フレーム
        this.appMediator = appMediator;

        // ダイアログの中身を作る
        try {
            // Components must exist before updateIni runs below, or the loaded ini values would
            // have nothing to fill. If building fails, the stack trace is printed and construction
            // still continues.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // iniから取り込み
        updateIni(true, fileIni);
    }

    /**
     * コンポーネント初期化
     *
     * @throws Exception 例外
     */
    private void jbInit() throws Exception
    {
        jTextFieldGpsTimeGap.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default gap of 10.0 seconds. The constructor's updateIni runs after jbInit, so a value
        // stored in the ini replaces this default.
        jTextFieldGpsTimeGap.setText("10.0");
        jTextFieldGpsTimeGap.setColumns(10);
        jButtonOK.setText("OK");
        // Each button delegates to a private process method, so the button's behaviour lives in
        // one place and the listener stays a single line.
        jButtonOK.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    processOk();
                }
            });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    processCancel();
                }
            });
        // Modal, so the caller's setVisible(true) blocks until processOk or processCancel calls
        // dispose. The caller can then read isOK straight after.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					processInitSave();
				}
			});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					processInitOpen();
				}
			});
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)（入力）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(borderLayout6);
        jButtonOpenLas.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
                    // The file/folder choice is read at click time, so the chooser follows the
                    // current radio button rather than the state at construction.
                    DialogOpen.selectOpenLas(isFile, jTextFieldOpenLas, 0, appMediator.getLandFrame());
                }
            });
        // Eleven rows, matching the eleven children added to jPanelCenter below: six panels, three
        // spacer labels and the two LAS path panels. Adding or removing a row here needs the count
        // changed too.
        jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, "East");
        jPanelCenter.add(jPanelOpenLas);
        jPanelCenter.add(jLabelSpace1);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveLas.setText("選択...");
        jButtonSaveLas.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    // Always passes false, whatever the file/folder radio says. The open and CSV
                    // choosers pass the current selection instead.
                    DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
                }
            });
        jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Generation Software",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
        jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
        gl_jPanelGenerationSoftware.setColumns(2);
        gl_jPanelGenerationSoftware.setRows(0);
        // GENERATION SOFTWARE
        jRadioButtonGenerationSoftwareOpen.setSelected(true);
        jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
        jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    updateEnabled();
                }
            });

        jPanelProcessGpsTime.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelProcessGpsTime);
        jPanelProcessGpsTime.setLayout(new GridLayout(1, 0, 0, 0));
        // Sole processing option and selected by default. It is still saved and restored through
        // the ini like the other controls.
        jRadioButtonProcessGpsTime.setSelected(true);
        jPanelProcessGpsTime.add(jRadioButtonProcessGpsTime);
        jPanelGpsTimeGap.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"GPS Time の隙間の時間（秒）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
        jPanelCenter.add(jPanelGpsTimeGap);
        // Five columns with only two children, so the gap field and its label take the left two
        // fifths of the row.
        jPanelGpsTimeGap.setLayout(new GridLayout(0, 5, 0, 0));
        jPanelGpsTimeGap.add(jTextFieldGpsTimeGap);
        jPanelGpsTimeGap.add(jLabelGpsTimeGap);
        jPanelCenter.add(jLabelSpace2);
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
        jPanelCenter.add(jPanelGenerationSoftware);

        // GENERATION SOFTWARE
        jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
        jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    updateEnabled();
                }
            });
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
        
        jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelVariableLengthRecords);
        jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
        jCheckBoxVariableLengthRecords.setSelected(true);
        jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
        jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル（出力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
        jPanelSaveLas.setLayout(bl_jPanelSaveLas);
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jPanelSaveLas.add(jButtonSaveLas, "East");
        jPanelCenter.add(jPanelSaveLas);
        jPanelCenter.add(jLabelSpace3);
        jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のCSVファイル（出力）（LASファイルでの記録順）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv1);
        jPanelSaveCsv1.setLayout(new BorderLayout());
        jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
        jButtonSaveCsv1.addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    // Passes the file/folder selection at click time, like the input chooser, so
                    // the CSV target follows the same mode as the input.
                    DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
                }
            });
        jButtonSaveCsv1.setText("選択...");
        jPanelSaveCsv1.add(jButtonSaveCsv1, "East");
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					// Topic key for the help system. It equals the class name, so renaming the
					// class does not change help lookup unless this string is changed too.
					DialogHelp.processHelp("LASDivideByGpsTime0Dialog");
				}
			});

			// Added after OK, Cancel, Save Settings and Open Settings, so Help appears last in the
			// south button row.
			jPanelSouth.add(jButtonHelp);
    }

    /**
     * ダイアログボックス Ini 読み込みと表示更新
     *
     * @param read trueなら読み込み（Read）
     * @param fileIni iniファイル、指定してあれば
     */
    void updateIni(boolean read, File fileIni)
    {
        // 初期ファイル読み込み設定クラス
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        // trueなら初期ファイル読み込み
        if (read) {
            // With no file given, DialogInit reads its default location for this menu and class
            // name. Otherwise it reads the chosen path and reports through the application's
            // report object. Reading happens before the controls below are filled from it.
            if (fileIni == null)
                dialogInit.readFile();
            else
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
        }

        // ファイルorフォルダ
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
        // Both radio buttons of each group are stored under their own keys. On read, loading the
        // second after the first lets the group settle on whichever was stored as selected.
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);

        // 入力LASフォルダ
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);

        // 処理
        dialogInit.updateIni(jRadioButtonProcessGpsTime, "jRadioButtonProcessGpsTime", read);
        // Stored as raw text, so an unparsable or non-positive value survives a round trip and is
        // only bounded when getGpsTimeGap is called.
        dialogInit.updateIni(jTextFieldGpsTimeGap, "jTextFieldGpsTimeGap", read);
        
        // GENERATION SOFTWARE
        dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", read);
        // The same key names are used for reading and writing, so renaming a key here orphans
        // values already stored under the old name.
        dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", read);
        
        // VLRs
        dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", read);
        
        // 出力LASフォルダ
        dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", read);
        
        // 出力CSVファイル１
        dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", read);

        // Iniファイルに保存する場合、
        if (!read) {
            // Saving happens only after every control has been copied into dialogInit above. With
            // no file given it writes to the same default location that a null read uses, which is
            // how OK's values reappear in the next dialog built with no ini file.
            if (fileIni == null)
                dialogInit.saveFile();
            else
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
        }
        // Iniファイルから取り込んだ場合、または、初期設定に戻った場合
        else {
            // ボタンの有効と無効の設定
            updateEnabled();
        }
    }

    /**
     * ボタンの有効と無効の設定
     */
    private void updateEnabled()
    {
        // 現在は切り替える項目なし
    }

    /**
     * 初期化<br>
     */
    void initialize()
    {
        // 有効と無効の更新
        updateEnabled();

        // OK？
        isOK = false;
    }

    /**
     * [OK]かどうか<br>
     *
     * @return  [OK]かどうか
     */
    boolean isOK()
    {
        // True only after processOk has passed checkValid and written the default ini. Cancel and
        // initialize set it back to false.
        return isOK;
    }

    /**
     * ファイルかフォルダか<br>
     *
     * @return trueならファイル
     */
    boolean isFileOrFolderFile()
    {
        // The input and CSV choosers read the same radio button, so the caller should treat both
        // paths in the mode this returns.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * LAS入力フォルダを取り出す。<br>
     *
     * @return LAS入力フォルダ
     */
    String getOpenLas()
    {
        // Returned as typed or chosen, with no trimming. Non-emptiness is checked only when OK is
        // pressed.
        return jTextFieldOpenLas.getText();
    }

    /**
     * GPS Time のギャップ時間を取り出す。<br>
     *
     * @return GPS Time のギャップ時間（秒）
     */
    double getGpsTimeGap()
    {
    	// The field holds free text, so the parse happens on every call rather than being cached.
    	double gpsTimeGap = StringUtil.parseDouble(jTextFieldGpsTimeGap.getText());
        // Any result of zero or below becomes 1 second. For example, "0" or "-3" gives 1.0, while
        // "2.5" gives 2.5.
        return (gpsTimeGap <= 0) ? 1 : gpsTimeGap;
    }

    /**
     * GENERATION SOFTWARE に、このアプリケーションの名前を指定するかどうか
     *
     * @return GENERATION SOFTWARE に、このアプリケーションの名前を指定するかどうか
     */
    boolean isGenerationSoftwareThis()
    {
        // The two Generation Software buttons share a group, so normally exactly one of this and
        // isGenerationSoftwareOpen is true.
        return jRadioButtonGenerationSoftwareThis.isSelected();
    }

    /**
     * GENERATION SOFTWARE に、オープンしたLASファイルにあった文字列を設定するかどうか
     *
     * @return GENERATION SOFTWARE に、オープンしたLASファイルにあった文字列を設定するかどうか
     */
    boolean isGenerationSoftwareOpen()
    {
        return jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    /**
     * VLRsをコピーするかどうか
     *
     * @return VLRsをコピーするかどうか
     */
    boolean isVariableLengthRecords()
    {
        // Selected by default in jbInit. A value loaded from the ini replaces that default.
        return jCheckBoxVariableLengthRecords.isSelected();
    }

    /**
     * LAS出力フォルダを取り出す。<br>
     *
     * @return LAS出力フォルダ
     */
    String getSaveLas()
    {
        // Checked for non-emptiness by checkValid before OK can succeed.
        return jTextFieldSaveLas.getText();
    }

    /**
     * 出力CSVファイル１を取り出す<br>
     *
     * @return 出力CSVファイル１
     */
    String getSaveCsv1()
    {
        // May be empty, since no check is made on it. The caller decides what an empty CSV path
        // means.
        return jTextFieldSaveCsv1.getText();
    }

    /**
     * 入力したダイアログ内の値（ファイル）が正しい値かどうか<br>
     *
     * @return 入力したダイアログ内の値（ファイル）が正しい値かどうか
     */
    private boolean checkValid()
    {
		// LAS入力フォルダ
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas))
			return false;

		// LAS出力フォルダ
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas))
			return false;

        // trueとする。
        return true;
    }

    /**
     * フレームの中心にダイアログの位置を設定する。<br>
     * 
     * @param parent 親フレーム
     */
    void setLocationToCenter(JFrame parent)
    {
        // ダイアログのサイズ
        Dimension dialogSize = this.getSize();

        // フレームのサイズ
        Dimension frameSize = parent.getSize();

        // フレームの位置
        Point framePos = parent.getLocation();

        // ダイアログの中心がフレームの中心に来るようセット
        framePos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

        // ダイアログのサイズを加味しても画面内に入るように位置を制限する。
        Dimension screenSize = this.getToolkit().getScreenSize(); // 画面サイズ
        // Clamps so the dialog's top-left keeps the whole dialog on screen. If the dialog is wider
        // than the screen, the inner min is negative and max lifts x to 0. For example, on a
        // 1920-wide screen a 400-wide dialog at x=1700 is moved to 1520.
        framePos.x = Math.max(0, Math.min(framePos.x, screenSize.width - this.getSize().width));
        // Same clamp for y. For example, a frame at (100,50) sized 800x600 with a 400x300 dialog
        // first gives (100+200, 50+150) = (300,200), which fits on screen and stays as is.
        framePos.y = Math.max(0, Math.min(framePos.y, screenSize.height - this.getSize().height));
        // Relies on the dialog already having its final size, so the caller should size or pack
        // the dialog before calling this.
        this.setLocation(framePos.x, framePos.y);
    }

    /**
     * [OK]が押された時の動作<br>
     */
    private void processOk()
    {
        // 入力したダイアログ内の値（ファイル）が正しい値かどうか
        if (!checkValid())
            return;

        // Iniファイルに保存する
        updateIni(false, null);

        // OK
        isOK = true;

        // ダイアログを閉じる
        dispose();
    }

    /**
     * [キャンセル]が押された時の動作<br>
     */
    private void processCancel()
    {
        // Cancel writes nothing to the ini, so edits made in this session are lost.
        isOK = false;
        dispose();
    }

	/**
	 * [設定を保存]が押された時の動作<br>
	 */
	private void processInitSave()
	{
		// ファイル名を選択
		File file = DialogInit.getFileSave(menuName, this);

		// 選択されれば
		if (file != null) {
			// A null file means the save chooser was dismissed, and nothing is written. The dialog
			// stays open in either case.
			updateIni(false, file);
		}
	}

	/**
	 * [設定を開く]が押された時の動作<br>
	 */
	private void processInitOpen()
	{
		// ファイル名を選択
		File file = DialogInit.getFileOpen(menuName, this);

		// 選択されれば
		if (file != null) {
			// Loads the chosen settings into the controls and then runs updateEnabled through
			// updateIni's read branch. Nothing changes if the chooser was dismissed.
			updateIni(true, file);
		}
	}

}
