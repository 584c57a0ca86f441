/*
 * Shows a modal dialog that gathers the settings for a shapefile conversion whose captions speak
 * of sheet-frame (図郭) polygons: input shapefile, plane rectangular coordinate system number, map
 * information level, output postfix, character code and output folder. The constructor builds the
 * controls in jbInit, fills the coordinate combo box, then loads the last saved settings through
 * updateIni. OK validates both paths, writes the settings back to the default ini and disposes the
 * dialog. The caller then reads isOK and the getters; initialize resets the result before the
 * dialog is shown again.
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
import ixdefen.util.ErrorLog;

public class SHPToSheetShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * Set to true only by processOk after validation and the ini save succeed; processCancel and
	 * initialize set it back to false.
	 */
	private boolean isOK;
	/** 座標系番号選択コンボボックス */
	private final JComboBox jComboBoxCoordNumber = new JComboBox();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();

	/**
	 * コンストラクタ.
	 * @param title ダイアログのタイトル
	 * @param appMediator アプリを仕切るMediator
	 */
	public SHPToSheetShp1Dialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit and before updateIni, so the combo box already holds its entries when
		// the stored choice is read back into it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		// Reads the default ini into the controls; when no value is stored, the defaults set in
		// jbInit remain.
		updateIni(true, null);
	}

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent event) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent event) {
                processCancel();
            }
        });
        // Being modal, setVisible(true) blocks the caller until processOk or processCancel calls
        // dispose, after which the getters are read.
        this.setModal(true);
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

        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenShp.setLayout(borderLayout6);
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"シェープファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
       	}
        });
        // Seven rows for the seven components added below (input, spacer, coordinate system, map
        // level, postfix, character code, output); an eighth component would make GridLayout open
        // a second column.
        jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
        jButtonOpenShp.setText("選択...");
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenShp, null);
        jPanelCenter.add(jLabelSpace0, null);
        jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordNumber.setLayout(borderLayout1);
        jLabelCoordNumber.setText("系番号");
        jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
        jPanelCoordNumber.add(jLabelCoordNumber, BorderLayout.WEST);
        jPanelCenter.add(jPanelCoordNumber, null);
        // With rows set to 0 the column count governs, so all six map-level buttons sit on one
        // line.
        gridLayout1.setColumns(6);
        gridLayout1.setRows(0);
        // Default level when the ini holds no stored choice.
        jRadioButtonMapLevel02500.setSelected(true);
        jRadioButtonMapLevel02500.setText("2500");
        jRadioButtonMapLevel05000.setText("5000");
        jRadioButtonMapLevel00500.setText("500");
        jRadioButtonMapLevel01000.setText("1000");

        jRadioButtonMapLevel02500Four.setText("2500を4分割");
        jRadioButtonMapLevel01000Four.setText("5000を16分割");
        jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelMapLevel.setLayout(gridLayout1);
        // The group keeps exactly one level selected; display order comes from the panel adds
        // below, not from this order.
        buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
        buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
        buttonGroupMapLevel.add(jRadioButtonMapLevel01000Four);
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
        buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
        jPanelMapLevel.add(jRadioButtonMapLevel00500, null);
        jPanelMapLevel.add(jRadioButtonMapLevel01000, null);
        jPanelMapLevel.add(jRadioButtonMapLevel02500, null);
        jPanelMapLevel.add(jRadioButtonMapLevel02500Four, null);
        jPanelMapLevel.add(jRadioButtonMapLevel05000, null);
        jPanelMapLevel.add(jRadioButtonMapLevel01000Four, null);

        jPanelCenter.add(jPanelMapLevel, null);

        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveShp.setText("選択...");
        jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
            	DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
        	}
        });
        jPanelPostfix.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"出力するシェープファイルの接尾辞", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelPostfix, null);
        jPanelPostfix.setLayout(new GridLayout(0, 6, 0, 0));
        // Keeps the postfix text field enabled only while the checkbox is ticked.
        jCheckBoxPostfix.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				updateEnabled();
    	}
        });
        // デフォルトチェックあり
        jCheckBoxPostfix.setSelected(true);
        jPanelPostfix.add(jCheckBoxPostfix, null);
        jTextFieldPostfix.setText("_plg");
        jTextFieldPostfix.setHorizontalAlignment(SwingConstants.LEFT);

        jPanelPostfix.add(jTextFieldPostfix, null);
        jPanelCpgFile.setBorder(new TitledBorder(null, "文字コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCpgFile, null);
        jPanelCpgFile.setLayout(new GridLayout(0, 6, 0, 0));
        jPanelCpgFile.add(jRadioButtonCharacterCode_Shift_JIS, null);
        buttonGroupCharacterCode.add(jRadioButtonCharacterCode_Shift_JIS);
        // Shift_JIS is the default; only the button group ties it to UTF-8.
        jRadioButtonCharacterCode_Shift_JIS.setSelected(true);
        jPanelCpgFile.add(jRadioButtonCharacterCode_UTF_8, null);
        buttonGroupCharacterCode.add(jRadioButtonCharacterCode_UTF_8);

        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"シェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(borderLayout7);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveShp, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    	this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPToSheetShp1Dialog");
			}
		});
        jPanelSouth.add(jButtonHelp);
    }


    /** ini設定ファイルを更新する(GUI<-->ini) */
	private void updateIni(boolean isRead, File loadFile) {
		// Created with the dialog title, and used for both loading and saving in this call.
		DialogInit dlgInit = new DialogInit(getTitle());
		if(isRead) {
			if(loadFile == null) {
				dlgInit.readFile();
			} else {
				dlgInit.readFile(loadFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a key equal to its field name, and one call list serves both
		// directions, so a new persisted control needs only one more line here and its key must
		// not change between save and load.
		dlgInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dlgInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dlgInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dlgInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dlgInit.updateIni(jRadioButtonMapLevel01000Four, "jRadioButtonMapLevel01000Four", isRead);
		dlgInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dlgInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dlgInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dlgInit.updateIni(jCheckBoxPostfix, "jCheckBoxPostfix", isRead);
		dlgInit.updateIni(jTextFieldPostfix, "jTextFieldPostfix", isRead);
		dlgInit.updateIni(jRadioButtonCharacterCode_Shift_JIS, "jRadioButtonCharacterCode_Shift_JIS", isRead);
		dlgInit.updateIni(jRadioButtonCharacterCode_UTF_8, "jRadioButtonCharacterCode_UTF_8", isRead);
		dlgInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// Writing goes to the chosen file when one is given, otherwise to the default ini.
		if(isRead == false) {
			// iniを保存
			if(loadFile == null) {
				dlgInit.saveFile();
			} else {
				dlgInit.saveFile(loadFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Controls set programmatically do not fire action listeners, so the postfix field's
			// enabled state is refreshed by hand after loading.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// 付加のチェック
		jTextFieldPostfix.setEnabled(jCheckBoxPostfix.isSelected());
	}

    private JLabel jLabelCoordNumber = new JLabel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JButton jButtonSaveShp = new JButton();
    private BorderLayout borderLayout7 = new BorderLayout();

    /**
     * Validates, stores the current choices as the new defaults, then closes; a failed check
     * leaves the dialog open with isOK unchanged.
     */
    private void processOk() {
	    // 入力チェック
		if(checkValid() == false) {
			return;
		}
		// 選択を保存
		updateIni(false, null);
		isOK = true;
    	dispose();
    }

    /**
     * Closes without saving, so the ini keeps its previous values.
     */
    private void processCancel() {
        this.isOK = false;
        dispose();
    }

    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanelOpenShp = new JPanel();
	private JButton jButtonOpenShp = new JButton();
	private BorderLayout borderLayout6 = new BorderLayout();
	private JPanel jPanelCoordNumber = new JPanel();
	private JPanel jPanelSaveShp = new JPanel();
	private GridLayout gridLayout1 = new GridLayout();
	private JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
	private JRadioButton jRadioButtonMapLevel05000 = new JRadioButton();
	private JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
	private JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
	private JPanel jPanelMapLevel = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private JRadioButton jRadioButtonMapLevel01000Four = new JRadioButton();
	private JButton jButtonHelp = new JButton("ヘルプ");
	private JLabel jLabelSpace0 = new JLabel("");
	private JPanel jPanelPostfix = new JPanel();
	private JCheckBox jCheckBoxPostfix = new JCheckBox("付加する");
	private JTextField jTextFieldPostfix = new JTextField();
	private JPanel jPanelCpgFile = new JPanel();
	private JRadioButton jRadioButtonCharacterCode_Shift_JIS = new JRadioButton("ShiftJIS");
	private JRadioButton jRadioButtonCharacterCode_UTF_8 = new JRadioButton("UTF-8");
	private final ButtonGroup buttonGroupCharacterCode = new ButtonGroup();

	/**
	 * Call before each reuse of the dialog so a result from an earlier run is not read as a new
	 * OK.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	boolean isOK() {
		return isOK;
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	int getCoordNumber() {
		// Combo index 0 maps to system 1, index 8 to system 9; with nothing selected the index is
		// -1 and this returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}
	/**
	 * Both split variants return their base level, so the caller must also check
	 * getMapLevel1000Four or getMapLevel2500Four; for example "2500を4分割" yields 2500 with
	 * getMapLevel2500Four true.
	 */
	int getMapLevel() {
		if(jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if(jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if(jRadioButtonMapLevel01000Four.isSelected()) {
			// The button labelled "5000を16分割" returns 1000 here.
			return 1000;
		} else if(jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else if(jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if(jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else {
			// Reached only if no button in the group is selected; logs and falls back to the same
			// 2500 that jbInit selects by default.
			ErrorLog.println("SHPToSheetShp1Dialog::getMapLevel unknown");
			return 2500;
		}
	}
	/** 5,000を16分割か？ */
	boolean getMapLevel1000Four() {
		return jRadioButtonMapLevel01000Four.isSelected();
	}
	/** 2500を4分割か？ */
	boolean getMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	/** シェープファイルの接尾辞があるか？ */
	boolean isPostfix() {
		return jCheckBoxPostfix.isSelected();
	}
	/** シェープファイルの接尾辞 */
	String getPostfix() {
		// Returns the text even when the checkbox is off; callers check isPostfix first.
		String postfix = jTextFieldPostfix.getText();
		// Null is turned into an empty string so callers can append the result directly.
		if(postfix == null) {
			return "";
		} else {
			return postfix;
		}
	}
	boolean isCharacterCode_Shift_JIS() {
		return jRadioButtonCharacterCode_Shift_JIS.isSelected();
	}
	boolean isCharacterCode_UTF_8() {
		return jRadioButtonCharacterCode_UTF_8.isSelected();
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 入力データの妥当性をチェックする */
	private boolean checkValid() {
		// Each check receives the dialog title and a field caption; the first failing field stops
		// the check, so the output field is checked only when the input passes.
		if(SwingUtil.checkString(getTitle(), "シェープファイル（入力フォルダ）",
				jTextFieldOpenShp) == false) {
			return false;
		}
		if(SwingUtil.checkString(getTitle(), "図郭のポリゴンのシェープファイル（出力ファイル）",
				jTextFieldSaveShp) == false) {
			return false;
		}
		return true;
	}

	/** 中心に表示する */
	void setLocationToCenter(JFrame jFrame) {
		// Centers on the frame, then clamps to the screen; e.g. frame at (100,100) sized 800x600
		// and dialog 400x300 gives (300,250), left unchanged when it fits.
		Dimension dialogSize = this.getSize();
		Dimension absSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point remLocale = jFrame.getLocation();
		remLocale.translate(
				(absSize.width - dialogSize.width)/2,
				(absSize.height - dialogSize.height)/2);
		// Keeps the right edge on screen and x at least 0; a dialog wider than the screen is
		// pinned to x = 0.
		remLocale.x = Math.max(0, Math.min(remLocale.x, screenSize.width - this.getSize().width));
		remLocale.y = Math.max(0, Math.min(remLocale.y, screenSize.height- this.getSize().height));
		this.setLocation(remLocale.x, remLocale.y);
	}

	// 設定ファイルを保存する
	private void processInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	// 設定ファイルを開く
	private void processInitOpen() {
		// Loaded values only fill the controls; they become the default ini only when OK is
		// pressed.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
