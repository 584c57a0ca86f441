/*
 * A modal Swing dialog gathers the inputs for converting DM data to CityGML: a DM input path, a
 * plane rectangular coordinate system number, a mapping CSV, a choice between 3D-only and
 * 3D-plus-2D output, and an output GML path. The constructor builds the components in jbInit,
 * fills the coordinate combo box, then restores saved values through updateIni(true, ...).
 * updateIni binds each component to a key in a DialogInit settings object and either reads stored
 * values into the components or writes the components' values out. OK validates, saves settings to
 * the default file, sets isOK and disposes; the getters then expose the entered values.
 */
package jp.co.welratro.application.citygml.dm;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class CityGmlFromDm1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
    /**
     * Both names are passed to every new DialogInit; menuName also labels validation messages and
     * the settings file choosers.
     */
    private String menuName, classNameAction;
	/**
	 * Becomes true only in processButtonOK after validation and saving succeed; Cancel and
	 * initialize reset it to false.
	 */
	private boolean isOK;
    private AppMediator appMediator;

	/** 平面直角座標系番号 */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();

	/** 保存GMLファイル */
	private final JTextField jTextFieldSaveGml = new JTextField();

    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelSaveGml = new JPanel();
    private final BorderLayout bl_jPanelSaveGml = new BorderLayout();
    private final JButton jButtonSaveGml = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    /**
     * Not final because jbInit creates it; jbInit must run before updateIni, which reads and
     * writes this field.
     */
    private JTextField jTextFieldOpenDm;
    private final JButton jButtonHelp = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelOpenCsv = new JPanel();

    /** 入力CSVファイル */
	private final JTextField jTextFieldOpenCsv = new JTextField();

    private final JButton jButtonOpenCsv = new JButton();
    private final JPanel jPanelOutput2D3D = new JPanel();
    /**
     * The two radio buttons share buttonGroupOutput2D3D, so selecting one clears the other.
     */
    private final JRadioButton jRadioButtonOutputOnly3D = new JRadioButton("三次元の要素のみ変換する");
    private final JRadioButton jRadioButtonOutputBoth2D3D = new JRadioButton("三次元と二次元の要素を変換する（二次元の要素の標高値は0.0）");
    private final ButtonGroup buttonGroupOutput2D3D = new ButtonGroup();

	/**
	 * コンストラクタ
	 */
    CityGmlFromDm1Dialog(String menuName, String classNameAction, File fileInit, AppMediator appMediator) {
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // DialogのGUI利用の設定
        try {
            // A failure here is only printed, and construction continues with whatever components
            // were already set up.
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // 平面直角座標系番号の初期化
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // 入力環境ファイルの読み込み、部品の編集画面内容の設定
        updateIni(true, fileInit);
    }

	/**
	 * コンポーネント初期化
	 */
	private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
        });

        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
        });

        // Being modal, showing the dialog blocks the caller until dispose, so isOK and the getters
        // are settled once it returns.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent e) {
        		processButtonInitSave();
        	}});

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent e) {
        		processButtonInitOpen();
        	}});

        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jPanelCoordSystemNumber.setBorder(new javax.swing.border.TitledBorder(null, "平面直角座標系番号", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelSaveGml.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CityGML(.gml)ファイル（出力フォルダ）", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveGml.setLayout(bl_jPanelSaveGml);
        jTextFieldSaveGml.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveGml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGml(false, jTextFieldSaveGml, appMediator.getLandFrame());
			}
        });

        jButtonSaveGml.setText("選択...");
        jPanelSaveGml.add(jButtonSaveGml, java.awt.BorderLayout.EAST);
        jPanelSaveGml.add(jTextFieldSaveGml, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
        	@Override
    		public void actionPerformed(ActionEvent e) {
        		DialogHelp.processHelp("CityGmlFromDm1Dialog");
        	}
        });

        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
        
        JPanel jPanelOpenDm = new JPanel();
        jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenDm.setLayout(new BorderLayout(0, 0));
        
        jTextFieldOpenDm = new JTextField();
        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenDm.add(jTextFieldOpenDm);
        
        JButton jButtonOpenDm = new JButton();
        jButtonOpenDm.addActionListener(new ActionListener() {
        	@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
        	}
        });

        jButtonOpenDm.setText("選択...");
        jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        // Seven rows, filled top to bottom in add order: DM input, spacer, coordinate system, CSV,
        // 2D/3D choice, spacer, GML output.
        jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
        jPanelCenter.add(jPanelOpenDm);
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "分類コード、名称、対応するCityGML又はi-URの地物（入力CSVファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsv);
        jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
        jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
        });

        jButtonOpenCsv.setText("選択...");
        jPanelOpenCsv.add(jButtonOpenCsv, java.awt.BorderLayout.EAST);
        
        jPanelOutput2D3D.setBorder(new javax.swing.border.TitledBorder(null, "三次元の要素、二次元の要素", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelOutput2D3D);
        // Two columns, so the two radio buttons sit side by side.
        jPanelOutput2D3D.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupOutput2D3D.add(jRadioButtonOutputOnly3D);
        // The 3D-only choice is the default until updateIni restores a stored selection.
        jRadioButtonOutputOnly3D.setSelected(true);
        jPanelOutput2D3D.add(jRadioButtonOutputOnly3D);
        buttonGroupOutput2D3D.add(jRadioButtonOutputBoth2D3D);
        jPanelOutput2D3D.add(jRadioButtonOutputBoth2D3D);
        jPanelCenter.add(jLabelSpace1);
        jPanelCenter.add(jPanelSaveGml);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 入力環境ファイルの読み込み、部品の編集画面内容の設定
	 * @param load true :ファイルからの読み込み false :ファイルへの保存
	 */
    void updateIni(boolean load, File fileInit) {
        // A new DialogInit is made per call; when loading, the file is read first so the
        // per-component calls below have values to apply.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if(load) {
        	if(fileInit == null) {
        		dialogInit.readFile();
        	} else {
        		dialogInit.readFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
        	}
        }
        // The same key strings are used in both directions, so a value saved under a key is
        // restored into the same component; renaming a key orphans its stored value.
        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
        dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", load);
        dialogInit.updateIni(jRadioButtonOutputOnly3D, "jRadioButtonOutputOnly3D", load);
        dialogInit.updateIni(jRadioButtonOutputBoth2D3D, "jRadioButtonOutputBoth2D3D", load);
        dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", load);
        // When saving, the file is written only after every component has handed its value to
        // dialogInit; when loading, updateEnabled runs instead.
        if(!load) {
        	if(fileInit == null) {
        		dialogInit.saveFile();
        	} else {
        		dialogInit.saveFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
        	}
        } else {
        	updateEnabled();
        }
    }

    /**
     * 部品の活性・非活性化
     */
    private void updateEnabled() {
    }

    /**
	 * 初期化
	 */
	void initialize() {
        // Clears a previous OK result before the dialog is shown again.
        isOK = false;
	}

    /**
	 * DialogはOKか
	 */
	boolean isOK() {
        return isOK;
	}

    /**
	 * DMデータファイル
	 */
	String getOpenDm() {
    	return jTextFieldOpenDm.getText();
	}

    /**
	 * 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
    	// The system number is the zero-based selected index plus one: the first entry gives 1,
    	// the ninth gives 9; with nothing selected getSelectedIndex returns -1, so this returns 0.
    	return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

    /**
	 * 入力CSVファイル
	 */
	String getOpenCsv() {
    	return jTextFieldOpenCsv.getText();
	}

    /**
	 * 三次元の要素のみ変換するか
	 */
	boolean isOutputOnly3D() {
    	// Because of the button group, at most one of isOutputOnly3D and isOutputBoth2D3D is true.
    	return jRadioButtonOutputOnly3D.isSelected();
	}

    /**
	 * 三次元と二次元の要素を変換するか
	 */
	boolean isOutputBoth2D3D() {
    	return jRadioButtonOutputBoth2D3D.isSelected();
	}

    /**
	 * 保存GMLファイル
	 */
	String getSaveGml() {
    	return jTextFieldSaveGml.getText();
	}

    /**
     * 入力確認（未入力はエラー）
     */
    private boolean checkValid() {
    	// DMデータファイル
    	if(!SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenDm)) {
    		return false;
    	}
    	// 保存GMLファイル
    	if(!SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveGml)) {
    		return false;
    	}
		return true;
    }

	/**
	 * jFrameで指定されたJFrameの中央に表示
	 */
    void setLocationToCenter(JFrame jFrame) {
        // The dialog is centred on the frame, then clamped to the screen. Example: frame at (100,
        // 50) sized 800x600, dialog 400x300, gives (300, 200); on a 1920x1080 screen x may be at
        // most 1520 and y at most 780, and a dialog larger than the screen ends up at 0.
        Dimension dDialog = getSize();
        Dimension dFrame = jFrame.getSize();
        Dimension dScreen = getToolkit().getScreenSize();
        Point p = jFrame.getLocation();

        // Integer division rounds the half difference toward zero, and a dialog larger than the
        // frame gives a negative offset.
        p.translate((dFrame.width - dDialog.width) / 2, (dFrame.height - dDialog.height) / 2);
        p.x = Math.max(0, Math.min(p.x, dScreen.width - getSize().width));
        p.y = Math.max(0, Math.min(p.y, dScreen.height - getSize().height));

        setLocation(p.x, p.y);
    }

    /**
     * ＯＫボタンが選択された時の処理
     */
    private void processButtonOK() {
        // On failed validation the dialog stays open and isOK is unchanged.
        if(!checkValid()) {
        	return;
        }
        // メニューごとの入力環境ファイルの保存
        updateIni(false, null);
        isOK = true;
        // dispose ends the modal display, returning control to the code that showed the dialog.
        dispose();
    }

    /**
     * キャンセルボタンが選択された時の処理
     */
    private void processButtonCancel() {
        isOK = false;
        // Settings are not saved on cancel, so edits made in this session are discarded.
        dispose();
    }

    /**
     * Dialog固有の入力環境ファイルの保存
     */
    private void processButtonInitSave() {
    	// A null result means the chooser was dismissed, and nothing is written.
    	File fileSave = DialogInit.getFileSave(menuName, this);
    	if(fileSave != null) {
            updateIni(false, fileSave);
    	}
    }

    /**
     * Dialog固有の入力環境ファイルの読み込み
     */
    private void processButtonInitOpen() {
    	File fileOpen = DialogInit.getFileOpen(menuName, this);
    	// Loading from the chosen file overwrites the current component values and then calls
    	// updateEnabled.
    	if(fileOpen != null) {
	        updateIni(true, fileOpen);
    	}
    }
}
