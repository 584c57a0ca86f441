/*
 * Modal Swing dialog that gathers options for processing the records of a shapefile: an input file
 * or folder, a field name, three optional conditions (blank value, numeric min–max range,
 * comma-separated string list) and an output file or folder. The constructor builds the controls
 * in jbInit, then loads saved values through updateIni(true, ...), which ends with updateEnabled
 * so the range and string inputs match their checkboxes. Because the dialog is modal, the caller's
 * setVisible blocks until OK or Cancel disposes it, after which the caller checks isOK() and reads
 * the getters. OK validates with checkValid and writes every control back through the same
 * updateIni keys; the settings buttons save to or load from a file the user picks.
 */
package ixdefen.main.shp;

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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class SHPDeleteRecord2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Used as the title prefix, as one of the two keys for DialogInit, and as the first argument
     * of every SwingUtil check message.
     */
    private String menuName;
    /**
     * Passed only to DialogInit, together with menuName, to pick which stored settings this dialog
     * reads and writes.
     */
    private String classNameAction;
    /**
     * Outcome flag read by the caller after the modal dialog closes; only processOk sets it to
     * true.
     */
    private boolean isOK;
    private AppMediator appMediator;
    private final JTextField jTextFieldSaveShp = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveShp = new JPanel();
    private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
    private final JButton jButtonSaveShp = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JTextField jTextFieldOpenShp = new JTextField();
	/**
	 * Holds the two radio buttons; their selection decides whether both the input and output
	 * choosers work on a file or a folder.
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	//ButtonGroupとJRadioButtonを実装
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelMinMax = new JPanel();
    private final JTextField jTextFieldMinMaxMin = new JTextField();
    private final JPanel jPanelFieldName = new JPanel();
    private final JTextField jTextFieldFieldName = new JTextField();
    private final JPanel jPanelSameString = new JPanel();
    private final JTextField jTextFieldSameString = new JTextField();
	/**
	 * Empty label that fills one row of the nine-row grid in jPanelCenter as visual spacing.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelBlankSpace = new JPanel();
	private final JCheckBox jCheckBoxBlankSpace = new JCheckBox("残す");
	private final JCheckBox jCheckBoxMinMax = new JCheckBox("残す");
	private final JLabel jLabelMinMax = new JLabel("<=　値 <=");
	private final JTextField jTextFieldMinMaxMax = new JTextField();
	private final JCheckBox jCheckBoxSameString = new JCheckBox("残す");

    /**
     * SHPDeleteRecord2Dialog Constructor
     */
    SHPDeleteRecord2Dialog(String menuName,
                        String classNameAction,
                        File iniFile,
                        AppMediator appMediator) {
        super();
        // The title is menuName followed by a fixed suffix, so each menu entry using this dialog
        // gets its own title.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // Any exception from building the controls is printed and swallowed, so the dialog is
        // still created and settings are still loaded even if layout fails partway.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //共通部分ここまで
        updateIni(true, iniFile);
    }

    /**
     * 画面部品の配置とイベントの登録
     */
    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Modality is what makes setVisible block in the caller until processOk or processCancel
        // calls dispose.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        // Nine rows match the nine components added below (seven panels and two spacer labels);
        // adding or removing a row means changing this count.
        jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    	jPanelFileOrFolder.setBorder(new TitledBorder(null, "\u30D5\u30A1\u30A4\u30EB\u6307\u5B9A\u3042\u308B\u3044\u306F\u30D5\u30A9\u30EB\u30C0\u6307\u5B9A", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    	jPanelCenter.add(jPanelFileOrFolder);
    	jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    	//ButtonGroupにJRadioButtonを追加
    	this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
    	// File mode is the default before any saved setting is loaded over it.
    	this.jRadioButtonFileOrFolderFile.setSelected(true);
    	jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
    	this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
    	jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
        JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u5165\u529B(\u30D5\u30A1\u30A4\u30EB\u307E\u305F\u306F\u30D5\u30A9\u30EB\u30C0)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenShp);
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The radio selection is read at click time, so switching between file and folder
				// changes which chooser DialogOpen shows without rebuilding anything.
				DialogOpen.selectOpenShp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenShp,
						0,
						appMediator.getLandFrame()
					);
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u306E\u30D5\u30A3\u30FC\u30EB\u30C9\u540D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		// Defaults set here are what the user sees when no saved setting overrides them in
		// updateIni.
		jTextFieldFieldName.setText("code");
		jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);
		jPanelBlankSpace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u306E\u5185\u5BB9\u304C\u7A7A\u767D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelBlankSpace);
		jPanelBlankSpace.setLayout(new GridLayout(1, 0, 0, 0));
		// The blank-value checkbox has no paired input in updateEnabled, so its listener only
		// re-syncs the other fields.
		jCheckBoxBlankSpace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelBlankSpace.add(jCheckBoxBlankSpace);
		jPanelMinMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u306E\u5024\u306E\u7BC4\u56F2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMinMax);
		jPanelMinMax.setLayout(new GridLayout(0, 4, 0, 0));
		jCheckBoxMinMax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMinMax.add(jCheckBoxMinMax);
		jTextFieldMinMaxMin.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default range is 0.0 to 1.0; with the range checkbox unchecked by default, updateEnabled
		// disables both bounds after loading.
		jTextFieldMinMaxMin.setText("0.0");
		jTextFieldMinMaxMin.setColumns(10);
		jPanelMinMax.add(jTextFieldMinMaxMin);
		jLabelMinMax.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelMinMax.add(jLabelMinMax);
		jTextFieldMinMaxMax.setText("1.0");
		jTextFieldMinMaxMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldMinMaxMax.setColumns(10);
		jPanelMinMax.add(jTextFieldMinMaxMax);
		jPanelSameString.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u6587\u5B57\u5217\u304C\u4E00\u81F4\uFF08\u30AB\u30F3\u30DE\u300C,\u300D\u3067\u533A\u5207\u3063\u3066\u8907\u6570\u6307\u5B9A\u53EF\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSameString);
		jPanelSameString.setLayout(new BorderLayout());
		jTextFieldSameString.setText("10501,10503,10504,10505,10512,10701,10702,10703");
		jTextFieldSameString.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSameString.add(jTextFieldSameString, BorderLayout.CENTER);
		// The string-list condition starts checked, so its text field stays enabled after the
		// first updateEnabled.
		jCheckBoxSameString.setSelected(true);
		jCheckBoxSameString.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSameString.add(jCheckBoxSameString, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace1);
        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u51FA\u529B(\u30D5\u30A1\u30A4\u30EB\u307E\u305F\u306F\u30D5\u30A9\u30EB\u30C0)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveShp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				// Like the input chooser, this reads the radio selection at click time, so input
				// and output are always chosen in the same file/folder mode.
				DialogSave.selectSaveShp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveShp,
						0,
						appMediator.getLandFrame()
					);
            }
        });
        jButtonSaveShp.setText("選択...");
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The help topic is looked up by this fixed string, which matches the class's
                // simple name.
                DialogHelp.processHelp("SHPDeleteRecord2Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    } //jbInit

    /**
     * 初期化ファイルの読み込みと初期化、及び保存の処理
     * @param loadOrSave 初期化ファイルの読み込みと初期化をするのか、初期化ファイルの保存をするのか
     */
    void updateIni(boolean loadOrSave, File iniFile) { //trueなら初期化（ファイルから読み込み）
        // One method serves both directions: with loadOrSave true the file is read first and
        // values flow into the controls; with false the controls are written and the file is saved
        // afterward, so the order of the read, the per-control calls and the save matters.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (loadOrSave == true) {
            if (iniFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(),
                		appMediator.getLandReport());
            }
        }
        // Each key string is the field name, and the same key is used for loading and saving;
        // renaming a key without migrating stored files would leave that control at its default on
        // load.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", loadOrSave);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", loadOrSave);
        dialogInit.updateIni(
        		jTextFieldOpenShp,
        		"jTextFieldOpenShp",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jTextFieldFieldName,
        		"jTextFieldFieldName",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jCheckBoxBlankSpace,
        		"jCheckBoxBlankSpace",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jCheckBoxMinMax,
        		"jCheckBoxMinMax",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jTextFieldMinMaxMin,
        		"jTextFieldMinMaxMin",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jTextFieldMinMaxMax,
        		"jTextFieldMinMaxMax",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jCheckBoxSameString,
        		"jCheckBoxSameString",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jTextFieldSameString,
        		"jTextFieldSameString",
        		loadOrSave
        	);
        dialogInit.updateIni(
        		jTextFieldSaveShp,
        		"jTextFieldSaveShp",
        		loadOrSave
        	);
        // A null iniFile means the no-argument saveFile; processOk always takes this path, while
        // processInitSave passes the file the user chose.
        if (loadOrSave == false) { //falseなら保存
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(),
                		appMediator.getLandReport());
            }
        } else { //初期化なら
            // Only after loading is this needed, because stored checkbox states may differ from
            // the ones that set the current enabled state.
            updateEnabled();
        }
    }

    /**
     * チェックボックスの状態に合わせて入力欄の有効・無効を切り替える
     */
    private void updateEnabled() {
        // Both bounds follow the range checkbox, so disabled bounds keep their text and are still
        // saved by updateIni.
        jTextFieldMinMaxMin.setEnabled(jCheckBoxMinMax.isSelected());
        jTextFieldMinMaxMax.setEnabled(jCheckBoxMinMax.isSelected());
        jTextFieldSameString.setEnabled(jCheckBoxSameString.isSelected());
    }

    /**
     * initialize 初期化
     */
    void initialize() {
    	// Resets the outcome so a reused dialog does not report a previous OK when closed another
    	// way, such as the window's close button.
    	isOK = false;
    }

    /**
     * isOK
     * @return false ･･･ キャンセルボタンが押された
     * @return true ･･･ OKボタンが押された
     */
    boolean isOK() {
    	return isOK;
    } 

    /**
	 * ダイアログで選択されたのがファイルか否か
     * @return true ･･･ ファイル
     * @return false ･･･ フォルダ
	 */
	boolean isFileOrFolderFile() {
		// Because the two radio buttons share a ButtonGroup, false here means folder mode.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 処理対象のシェープファイル（又はフォルダ）を取得
	 */
	String getOpenShp() {
        return jTextFieldOpenShp.getText();
	}

	/**
	 * フィールド名を取得
	 */
	String getFieldName() {
        return jTextFieldFieldName.getText();
	}

	/**
	 * 空白データを残すか否か
	 * @return ture ･･･ 残す
	 */
	boolean isBlankSpace() {
        return jCheckBoxBlankSpace.isSelected();
	}

	/**
	 * 値の範囲条件を抽出するか否か
	 * @return ture ･･･ 抽出する
	 */
	boolean isMinMax() {
        return jCheckBoxMinMax.isSelected();
	}

	/**
	 * 値の最小範囲を取得
	 * @return 値の最小範囲
	 */
	double getMinMaxMin() {
        // The text is validated by checkValid only when the range checkbox is selected, so callers
        // should read the bounds only when isMinMax() is true.
        return StringUtil.parseDouble(jTextFieldMinMaxMin.getText());
	}

	/**
	 * 値の最大範囲を取得
	 * @return 値の最大範囲
	 */
	double getMinMaxMax() {
        return StringUtil.parseDouble(jTextFieldMinMaxMax.getText());
	}

	/**
	 * 同じ文字列を抽出するか否か
	 * @return ture ･･･ 抽出する
	 */
	boolean isSameString() {
        return jCheckBoxSameString.isSelected();
	}

	/**
	 * 同じ文字列を取得
	 * @return 同一全列の文字配列
	 */
	String[] getSameString() {
        // An empty field is logged and returned as null rather than as an empty array, so callers
        // must handle null.
        String string0 = jTextFieldSameString.getText();
        if (string0 == null || string0.length() == 0) {
    		ErrorLog.println  (SHPDeleteRecord2Dialog.class.getSimpleName()
    				+ "：：getSameString　string0 is null");
            return null;
        }
        // The split itself is done by StringUtil.parseCommaToString; a null result from it is
        // logged and returned as null as well.
        String[] string1 = StringUtil.parseCommaToString(string0);
        if (string1 == null || string0.length() == 0) {
    		ErrorLog.println  (SHPDeleteRecord2Dialog.class.getSimpleName()
    				+ "：：getSameString　string1 is null");
            return null;
        }
        return string1;
	}

	/**
	 * 出力先のシェープファイル（又はフォルダ）を取得
     * @return 出力先のファイル名またはフォルダ名
	 */
	String getSaveShp() {
        return jTextFieldSaveShp.getText();
	}

    /**
     * 画面のフィールドのチェック
     * @return true ･･･ 画面の入力チェック成功
     */
    private boolean checkValid() {
        // Checks run in screen order and stop at the first failure: input path, then both bounds
        // only when the range is enabled, then output path; the field name and the string list are
        // not checked here.
        if (!(SwingUtil.checkString(menuName,
                "シェープファイル入力ファイルまたはフォルダ",
                jTextFieldOpenShp))) {
            return false;
        }
        if (jCheckBoxMinMax.isSelected()) {
	        if (!(SwingUtil.checkDouble(menuName,
	                "範囲の最小値",
	                jTextFieldMinMaxMin))) {
	            return false;
	        }
	        if (!(SwingUtil.checkDouble(menuName,
	                "範囲の最大値",
	                jTextFieldMinMaxMax))) {
	            return false;
	        }
	    }
        if (!(SwingUtil.checkString(menuName,
                "シェープファイル出力ファイルまたはフォルダ",
                jTextFieldSaveShp))) {
            return false;
        }
        return true;
    }

    /**
     * setLocationToCenter　 フレームの中心に表示
     * 親フレーム ･･･ この親フレームの中心にこのフレームを描画させる
     */
    void setLocationToCenter(JFrame frame) {
        // Uses the dialog's current size, so it only centers correctly after the dialog has been
        // sized, for example by pack.
        final Dimension dim0 = getSize(); // このフレームサイズ
        final Dimension dim1 = frame.getSize(); // parentFrameのサイズ
        final Dimension dim2 = getToolkit().getScreenSize(); // スクリーンサイズ
        final Point point1 = frame.getLocation();
        // Example: parent at (100, 50) sized 800×600 and dialog 400×300 gives an offset of (200,
        // 150), so the dialog's top-left corner lands at (300, 200).
        point1.translate((dim1.width - dim0.width) / 2, (dim1.height - dim0.height) / 2); // 位置の移動
        // Clamps the corner onto the screen: on a 1920-wide screen a 400-wide dialog can start at
        // x 1520 at most, so 1900 becomes 1520; a negative result becomes 0, and a dialog wider
        // than the screen always starts at 0.
        point1.x = Math.max(0, Math.min(point1.x, dim2.width - getSize().width));
        point1.y = Math.max(0, Math.min(point1.y, dim2.height - getSize().height));
        setLocation(point1.x, point1.y);
    }

    /**
     * OKボタンの実行処理　（※カスタマイズの必要はないが、jButtonOK.addActionListenerで呼び出し）
     */
    private void processOk() {
        // Invalid input returns without closing, so the user can correct the fields while the
        // dialog stays open.
        if (!(checkValid())) {
            return;
        }
        // Saving before dispose makes the next opening of this menu start with the values just
        // confirmed.
        updateIni(false, null); // 選択内容を初期化ファイルに保存
        isOK = true;
        dispose();
    }

    /**
     * キャンセルボタンの実行処理　（※カスタマイズの必要はないが、jButtonCancel.addActionListenerで呼び出し）
     */
    private void processCancel() {
    	// Cancel neither validates nor saves, so the stored settings stay as they were.
    	isOK = false;
        dispose();
    }

    /**
     * 設定ファイルの保存　（※カスタマイズの必要はないが、jButtonInitSave.addActionListenerで呼び出し）
     */
    private void processInitSave() {
        // A null result means no file was chosen, and nothing is written.
        File file0 = DialogInit.getFileSave(menuName, this);
        if (file0 != null) {
            updateIni(false, file0);
        }
    }

    /**
     * 設定ファイルのオープン　（※カスタマイズの必要はないが、jButtonInitOpen.addActionListenerで呼び出し）
     */
    private void processInitOpen() {
        File file0 = DialogInit.getFileOpen(menuName, this);
        if (file0 != null) {
            // Loading from the chosen file overwrites every control and then re-syncs enabled
            // states through updateEnabled.
            updateIni(true, file0);
        }
    }

}//SHPDeleteRecord2Dialog class
