/*
 * Shows a modal Swing dialog that collects the settings for turning elevation TIFF input (a single
 * file or a folder) into shapefile output: points, rectangle polygons and contour polylines, plus
 * the attribute field name and the digit counts for the elevation value. The constructor builds
 * the components in jbInit and then loads stored settings through updateIni(true, file), so the
 * combo boxes are already filled when their stored values arrive. OK validates the input path,
 * writes the current values back to the default settings, sets isOK and disposes the dialog. The
 * caller then reads the result through the getters. The settings buttons save or load the same
 * keys through a file the user picks.
 */
package ixdefen.main.tif;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「バッチ処理(複数メニュー指定)」対応でTIFF(標高)をシェープファイルに出力(0_初期ダイアログ)
 */
class TIFFElevToShp0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the title, as the DialogInit key, in the validation message and for the settings
	 * file choosers.
	 */
	private String menuName;//メニュー名
	private AppMediator appMediator;

	/**
	 * Set true only by processOk after validation and saving; processCancel and initialize reset
	 * it to false.
	 */
	private boolean isOK;

	/**
	 * Passed with menuName to every DialogInit that is created, so reads and writes address the
	 * same settings.
	 */
	private String classNameAction;//「バッチ処理(複数メニュー指定)」対応で、チェックボックスメニューのバッチ処理時に、このクラス(Action)のメソッドmain()を呼び出す場合、クラス名が必要

	/**
	 * Both combo boxes are filled by the same SwingUtil initializer, and the getters return the
	 * selected index rather than the item.
	 */
	private final JComboBox		jComboBoxIntegerPartElev = new JComboBox();		//整数部桁数
	private final JComboBox		jComboBoxDecimalPlaceElev = new JComboBox();	//小数点以下桁数

	private final JTextField	jTextFieldOpenTif = new JTextField();		//TIFF(標高) .tif (入力ファイル、フォルダ)
	private final JTextField	jTextFieldSaveShpPolygon = new JTextField();//シェープファイル四角形のポリゴン(出力ファイル、フォルダ)

    private final JPanel 		jPanelCenter = new JPanel();
    private final JPanel 		jPanelSouth = new JPanel();
    private final JButton 		jButtonOK = new JButton();
    private final JButton 		jButtonCancel = new JButton();

    private final JPanel 		jPanelOpenTif = new JPanel();
    private final JButton 		jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();

	private final BorderLayout bl_jPanelSaveShpPolygon = new BorderLayout();
	private final JButton		jButtonSaveShpPolygon = new JButton();
	private final JPanel		jPanelSaveShpPolygon = new JPanel();

	/**
	 * Grouping makes the two radio buttons mutually exclusive, so exactly one of file or folder
	 * mode holds once one is selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();//ラジオボタンは、ボタングループに入れないと他のラジオボタンに影響がある
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton jButtonHelp = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelSaveShpPoint = new JPanel();
    private final JTextField jTextFieldSaveShpPoint = new JTextField();
    private final JButton jButtonSaveShpPoint = new JButton();
    private final JPanel jPanelFieldNameElev = new JPanel();
    private final JTextField jTextFieldFieldNameElev = new JTextField();
    private final JPanel jPanelSaveShpPolyline = new JPanel();
    private final JTextField jTextFieldSaveShpPolyline = new JTextField();
    private final JButton jButtonSaveShpPolyline = new JButton();

    /**
     * コンストラクタ<br>
     * Construct the dialog
     *
     * @param menuName	メニュー名
     * @param classNameAction	「バッチ処理(複数メニュー指定)」対応でチェックボックスメニューに必要なアクションクラスの名前
     * @param file	ファイル
     * @param appMediator appMediator
     */
    TIFFElevToShp0Dialog(String menuName, String classNameAction , File file, AppMediator appMediator) {

    	setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // An exception from jbInit is only printed; construction still goes on to updateIni with
        // whatever components were built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    	// プロパティファイルを読込(この位置で読み込むとjComboBoxの設定が反映される)
    	updateIni(true, file);

    }

    /**
     * コンポーネントの初期化<br>
     * Component initialization
     *
     * @exception Exception Exception
     */
    private void jbInit() throws Exception {

    	//jButtonOK
    	jButtonOK.setText("OK");
        // Each button delegates to a private process method, so the button logic stays out of the
        // layout code.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });

        //jButtonCancel
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });

    	// Being modal, setVisible blocks the caller until dispose runs, which is why isOK and the
    	// getters can be read right after the dialog closes.
    	this.setModal(true);

    	//jButtonInitSave
    	jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });

    	//jButtonInitOpen
    	jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });

		//TIFF(標高) .tif (入力ファイル、フォルダ)
        jTextFieldOpenTif.setHorizontalAlignment(JTextField.LEFT);//左詰め
    	jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    	"TIFF(標高) .tif (入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    	jPanelOpenTif.setLayout(bl_jPanelOpenTif);
        // The current radio state decides whether the chooser picks a file or a folder, and the
        // chosen path is written into the text field; the 0 argument is passed as it stands.
        jButtonOpenTif.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());}});

        // The seven rows are filled in the order of the add calls: file/folder choice, TIFF input,
        // spacer, field name and digits, point, polygon, polyline.
        jPanelCenter.setLayout(new GridLayout(7,1,0,0));
    	jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    	"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    	jPanelCenter.add(jPanelFileOrFolder);
    	jPanelFileOrFolder.setLayout(new GridLayout(0,2,0,0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {updateEnabled();}});
        // File mode is the default until updateIni applies a stored radio state.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {updateEnabled();}});
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

        jButtonOpenTif.setText("選択...");
        jPanelOpenTif.add(jTextFieldOpenTif,BorderLayout.CENTER);
        jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
    	jPanelCenter.add(jPanelOpenTif);

    	// The empty label only occupies the third grid row as a gap.
    	jPanelCenter.add(jLabelSpace0);

		//標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数
    	jPanelFieldNameElev.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    	"標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    	jPanelCenter.add(jPanelFieldNameElev);
    	// Five columns but only three components, so with one row each control takes a fifth of
    	// the width and the right two cells stay empty.
    	jPanelFieldNameElev.setLayout(new GridLayout(0,5,0,0));
    	// Default field name; it is set before the constructor calls updateIni.
    	jTextFieldFieldNameElev.setText("ELEVATION");
        jTextFieldFieldNameElev.setHorizontalAlignment(JTextField.LEFT);//左詰め
    	jPanelFieldNameElev.add(jTextFieldFieldNameElev);
        jPanelFieldNameElev.add(jComboBoxIntegerPartElev);
        jPanelFieldNameElev.add(jComboBoxDecimalPlaceElev);

		//シェープファイル（出力ファイル、フォルダ）ポイント
        jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "シェープファイル（出力ファイル、フォルダ）ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShpPoint);
        jPanelSaveShpPoint.setLayout(new BorderLayout());
        jTextFieldSaveShpPoint.setHorizontalAlignment(JTextField.LEFT);//左詰め
        jPanelSaveShpPoint.add(jTextFieldSaveShpPoint,BorderLayout.CENTER);
        // Output choosers follow the same file/folder radio as the input, so in folder mode every
        // output is chosen as a folder too.
        jButtonSaveShpPoint.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());}});
        jButtonSaveShpPoint.setText("選択...");
        jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);

         jTextFieldSaveShpPolygon.setHorizontalAlignment(JTextField.LEFT);//左詰め
        jButtonSaveShpPolygon.setText("選択...");
        jButtonSaveShpPolygon.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());}});

        // The combo boxes must be filled here, before the constructor's updateIni, or stored
        // selections would have no items to select.
        SwingUtil.initializeComboBoxForDecimalPlace(jComboBoxDecimalPlaceElev);
        SwingUtil.initializeComboBoxForDecimalPlace(jComboBoxIntegerPartElev);

		//シェープファイル（出力ファイル、フォルダ）四角形のポリゴン
    	jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    	"シェープファイル（出力ファイル、フォルダ）四角形のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    	jPanelSaveShpPolygon.setLayout(bl_jPanelSaveShpPolygon);
    	jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon,BorderLayout.CENTER);
    	jPanelSaveShpPolygon.add(jButtonSaveShpPolygon,BorderLayout.EAST);
    	// Added as the sixth row even though its components were set up earlier; the add order,
    	// not the setup order, fixes the position.
    	jPanelCenter.add(jPanelSaveShpPolygon);

        //jPanelSouth
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

    	//jPanelCenter
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		//シェープファイル（出力ファイル、フォルダ）等高線のポリライン、平面直角座標のみ、ファイル間の接合なし
    	jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    	"シェープファイル（出力ファイル、フォルダ）等高線のポリライン、平面直角座標のみ、ファイル間の接合なし", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    	// Seventh row, after the polygon panel.
    	jPanelCenter.add(jPanelSaveShpPolyline);
     	jPanelSaveShpPolyline.setLayout(new BorderLayout());
        jTextFieldSaveShpPolyline.setHorizontalAlignment(JTextField.LEFT);//左詰め
        jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline,BorderLayout.CENTER);
        jButtonSaveShpPolyline.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());}});
        jButtonSaveShpPolyline.setText("選択...");
        jPanelSaveShpPolyline.add(jButtonSaveShpPolyline,BorderLayout.EAST);

        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	    //jButtonHelp
	    jButtonHelp.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {DialogHelp.processHelp("TIFFElevToShp0Dialog");}});
	    jButtonHelp.setText("ヘルプ");
	    // The help button is added last, so it sits after the two settings buttons in the south
	    // panel's flow.
	    jPanelSouth.add(jButtonHelp);

    }

    /**
     * プロパティファイルの読み込みおよび書き出し
     * @param isRead プロパティファイルの読み込み(そうでない時は保存)
     * @param file	ファイル
     */
    void updateIni(boolean isRead, File file) {

    	// A fresh DialogInit per call; nothing is kept between a read and a later save except the
    	// field values themselves.
    	DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    	if (isRead) {
    		// A null file reads the default settings; otherwise it reads the chosen path and
    		// reports through the land report.
    		if (file == null) {dialogInit.readFile();}
    		else {dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());}
    	}

    	// Reads and writes use the same key strings, so renaming a key or a component name breaks
    	// the link to values saved earlier.
    	dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
    	dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);

    	dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);

    	dialogInit.updateIni(jTextFieldFieldNameElev , "jTextFieldFieldNameElev", isRead);
    	// The null argument is passed unchanged for both combo boxes.
    	dialogInit.updateIni(jComboBoxIntegerPartElev, "jComboBoxIntegerPartElev", null, isRead);
    	dialogInit.updateIni(jComboBoxDecimalPlaceElev, "jComboBoxDecimalPlaceElev", null, isRead);

    	dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
    	dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
    	dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);

    	// Saving happens only after every component has been copied into dialogInit, so the file
    	// gets the complete set of values.
    	if (isRead == false) {// 保存
    		if (file == null) {dialogInit.saveFile();}
    		else {dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());}
    	}
    	else {updateEnabled();}//読み込み

    }

    /**
     * Enabled更新
     */
    private void updateEnabled() {
    }

    /**
     * 初期状態設定
     */
    void initialize() {

    	// Resets isOK, so a reused dialog does not report the previous OK.
    	updateEnabled();// Enabled更新

	    isOK = false;

    }

    /**
     * 戻り値を返す。
     * @return isOK;
     */
    boolean isOK() {return isOK;}

	/**
	 * ファイル指定あるいはフォルダ指定
	 * @return ファイル指定の時はtrue(そうでない時はフォルダ指定)
	 */
	boolean isFileOrFolderFile() {return jRadioButtonFileOrFolderFile.isSelected();}

	/**
	 * TIFF(標高) .tif (入力ファイル、フォルダ)
	 * @return TIFF(標高) .tif (入力ファイル、フォルダ)
	 */
	String getOpenTif() {return jTextFieldOpenTif.getText();}

	/**
	 * 標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数
	 * @return 標高値（TIFFに記録されている値）をセットするフィールド名
	 */
	String getFieldNameElev() {return jTextFieldFieldNameElev.getText();}

	/**
	 * 標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数（整数部）
	 * @return 標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数（整数部）
	 */
	int getIntegerPartElev() {return jComboBoxIntegerPartElev.getSelectedIndex();}

	/**
	 * 標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数（小数点以下桁数）
	 * @return 標高値（TIFFに記録されている値）をセットするフィールド名と値の整数部・少数部の桁数（小数点以下桁数）
	 */
	int getDecimalPlaceElev() {return jComboBoxDecimalPlaceElev.getSelectedIndex();}

	/**
	 * シェープファイル（出力ファイル、フォルダ）ポイント
	 * @return シェープファイル（出力ファイル、フォルダ）ポイント
	 */
	String getSaveShpPoint() {return jTextFieldSaveShpPoint.getText();}

	/**
	 * シェープファイル（出力ファイル、フォルダ）四角形のポリゴン
	 * @return シェープファイル（出力ファイル、フォルダ）四角形のポリゴン
	 */
	String getSaveShpPolygon() {return jTextFieldSaveShpPolygon.getText();}

	/**
	 * シェープファイル（出力ファイル、フォルダ）等高線のポリライン
	 * @return シェープファイル（出力ファイル、フォルダ）等高線のポリライン
	 */
	String getSaveShpPolyline() {return jTextFieldSaveShpPolyline.getText();}

    /**
     * 整合性チェック。
     * @return 入力内容が妥当な時はtrue
     */
    private boolean checkValid() {

    	// Only the input text field is checked; the field name and the three output paths are not
    	// checked by this method.
    	if (! SwingUtil.checkString(menuName, "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)", jTextFieldOpenTif)) {return false;}//必須

    	return true;//妥当

    }

	/**
	 * 画面中央に移動する。
	 *
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {

		//dialog
		Dimension dialogSize = this.getSize();
		Dimension parentSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		// Centers over the parent: parent at (100,50) sized 800x600 with a 400x300 dialog gives
		// (100+200, 50+150) = (300,200).
		p.translate((parentSize.width - dialogSize.width)/2, (parentSize.height - dialogSize.height)/2);

		//セーフティネット(画面外に出ていないか)
		p.x = Math.max(0,Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0,Math.min(p.y, screenSize.height - this.getSize().height));

		this.setLocation(p.x, p.y);

	}

	/**
	 * OKボタン処理
	 */
	private void processOk() {

		// On failure the dialog stays open, and neither the settings nor isOK change.
		if (checkValid() == false)	return;

		// Writes to the default settings (null file), so the next dialog for this menu starts with
		// these values.
		updateIni(false, null);

		isOK = true;

		// Dispose ends the modal wait, and the caller then checks isOK.
		dispose();

	}

	/**
	 * キャンセルボタン処理
	 */
	private void processCancel() {

		// Nothing is saved on cancel; edits made in the dialog are discarded from the stored
		// settings.
		isOK = false;

	    dispose();

	}

	/**
	 * 設定ファイル保存処理
	 */
	private void processInitSave() {

    	//設定ファイル名取得(ファイル保存用)
    	File file = DialogInit.getFileSave(menuName, this);
    	// A null result skips writing; when a file is returned, all current values go to that
    	// file, not the default settings.
    	if (file != null) {
    		updateIni(false, file);//プロパティファイルの書き出し

    	}

	}

	/**
	 * 設定ファイル読込処理
	 */
	private void processInitOpen() {

    	//設定ファイル名取得(ファイルオープン)
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file != null) {
    		// Loading replaces the current field values with those in the chosen file and then
    		// calls updateEnabled.
    		updateIni(true, file);// プロパティファイルの読み込み

    	}

	}

}
