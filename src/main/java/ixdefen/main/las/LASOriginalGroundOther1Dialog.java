/*
 * Modal Swing dialog that gathers the settings for adding part of an original LAS point cloud to a
 * ground LAS: input paths in file or folder mode, a plane rectangular coordinate system number, a
 * breakline file, a 2D or 3D distance method, a distance in meters, the Generation Software choice
 * and output paths. The constructor builds the components in jbInit, fills the coordinate combo
 * box, then restores the stored values through updateIni(true, ...). OK passes three input fields
 * to SwingUtil.checkString, stores every value through updateIni(false, null), sets isOK and
 * disposes, and callers then read isOK and the getters. The save and open settings buttons run the
 * same updateIni against a file the user picks.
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
import ixdefen.util.StringUtil;

/**
 * このクラスは、オリジナルのLASの一部をグランドのLASに追加するダイヤログです。
 */
class LASOriginalGroundOther1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the base of the window title, as a key for DialogInit, and as the heading passed to
	 * SwingUtil.checkString in checkValid.
	 */
	private String menuName; //ダイヤログメニュー・タイトル名
	/**
	 * Passed with menuName to every DialogInit created in updateIni.
	 */
	private String classNameAction; //初期値保存ファイル名

	private AppMediator appMediator;	// アプリケーション・メディエータ

	/**
	 * Stays false until processOk passes validation; initialize and processCancel reset it, so a
	 * reused dialog does not report an earlier OK.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenLasOriginal = new JTextField();
	private final JTextField jTextFieldSaveLasOriginal = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLasOriginal = new JPanel();
	private final JButton jButtonOpenLasOriginal = new JButton();
	private final BorderLayout bl_jPanelOpenLasOriginal = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLasOriginal = new BorderLayout();
	private final JButton jButtonSaveLasOriginal = new JButton();
	private final JPanel jPanelSaveLasOriginal = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelOpenLasGround = new JPanel();
	private final JTextField jTextFieldOpenLasGround = new JTextField();
	private final JButton jButtonOpenLasGround = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelProcessDeleteSphere = new JPanel();
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final JPanel jPanelSaveLasGround = new JPanel();
	private final JTextField jTextFieldSaveLasGround = new JTextField();
	private final JButton jButtonSaveLasGround = new JButton();
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Raw JComboBox filled by SwingUtil; getCoordSystemNumber turns its zero-based index into the
	 * system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton();

	private final JPanel jPanelDimension = new JPanel();
	private final JRadioButton jRadioButtonDimension2D = new JRadioButton();
	private final JRadioButton jRadioButtonDimension3D = new JRadioButton();
	private final ButtonGroup buttonGroupDimension = new ButtonGroup();

	/**
	 * コンストラクタです。
	 * @param menuName ダイヤログメニュー・タイトル名
	 * @param classNameAction 初期値保存ファイル名
	 * @param standardIniFile 基準の初期値ファイル（nullの場合は直前に使用したファイル）
	 * @param appMediator	アプリケーション・メディエータ
	 */
	LASOriginalGroundOther1Dialog(String menuName, String classNameAction, File standardIniFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction continues and the dialog can
		// be shown partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before updateIni, so the stored selection is applied to a filled list rather than
		// an empty one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// A null standardIniFile makes updateIni read the last-used settings instead of a named
		// file.
		this.updateIni(true, standardIniFile);
	}

	/**
	 * 画面の部品を初期化します。
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible blocks the caller until processOk or
		// processCancel disposes it, after which isOK and the getters can be read.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// The thirteen rows match the thirteen add calls below, and their order sets the row
		// order: the option panels plus three empty labels that act as spacer rows. Adding or
		// removing a panel means changing this count.
		jPanelCenter.setLayout(
			    new GridLayout(
			        13,
			        1,
			        0,
			        0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Default for the first run; updateIni(true, ...) in the constructor may replace it with a
		// stored choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		jPanelOpenLasGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グランドのLAS（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelOpenLasGround);
		jPanelOpenLasGround.setLayout(new BorderLayout());

		jTextFieldOpenLasGround.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLasGround.add(jTextFieldOpenLasGround, BorderLayout.CENTER);

		// [選択...]ボタンを押したときの処理
		jButtonOpenLasGround.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the file or folder radio button at click time, so switching mode changes
				// what the chooser offers without rebuilding the dialog.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasGround, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenLasGround.setText("選択...");
		jPanelOpenLasGround.add(jButtonOpenLasGround, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace0);

		jTextFieldOpenLasOriginal.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オリジナルのLAS（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new  Color(0, 0, 0)));
		jPanelOpenLasOriginal.setLayout(bl_jPanelOpenLasOriginal);
		jButtonOpenLasOriginal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//ファイル選択ダイヤログを開きます。
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLasOriginal, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLasOriginal.setText("選択...");
		jPanelOpenLasOriginal.add(jTextFieldOpenLasOriginal, BorderLayout.CENTER);
		jPanelOpenLasOriginal.add(jButtonOpenLasOriginal, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLasOriginal);
		jPanelCenter.add(jLabelSpace2);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ブレークラインのDXF、SHP、KML・KMZ（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout());
		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAny ,appMediator.getLandFrame());
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelDimension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ブレークラインとの距離の計算方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDimension);

		// Zero rows with two columns lets GridLayout add rows as needed, so the two radio buttons
		// share one row.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(2);
		gridLayout1.setRows(0);
		jPanelDimension.setLayout(gridLayout1);
		
		buttonGroupDimension.add(jRadioButtonDimension2D);
		jRadioButtonDimension2D.setText("二次元");
		// Two-dimensional is the default until stored settings are applied.
		jRadioButtonDimension2D.setSelected(true);
		jPanelDimension.add(jRadioButtonDimension2D);

		buttonGroupDimension.add(jRadioButtonDimension3D);
		jRadioButtonDimension3D.setText("三次元");
		jPanelDimension.add(jRadioButtonDimension3D);
		jPanelProcessDeleteSphere.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ブレークラインとLASのポイントの距離（メートルで指定）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSphere);
		// Four columns holding a single field give the field one quarter of the panel width.
		jPanelProcessDeleteSphere.setLayout(new GridLayout(0, 4, 0, 0));

		// Default of 1.0 meters, replaced by the stored value when one is restored;
		// getSphereRadius parses this text.
		jTextFieldSphereRadius.setText("1.0");
		jTextFieldSphereRadius.setHorizontalAlignment(JTextField.RIGHT);

		jPanelProcessDeleteSphere.add(jTextFieldSphereRadius);

		
		// The south buttons appear left to right in the order they are added; the help button is
		// appended last at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLasOriginal.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLasOriginal.setText("選択...");
		jButtonSaveLasOriginal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//ファイル選択ダイヤログを開きます。
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasOriginal, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);

		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The original LAS string is the default Generation Software until stored settings
		// override it.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// This spacer is added here, not where it is declared, so that it sits between the
		// distance panel and the Generation Software panel.
		jPanelCenter.add(jLabelSpace3);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelSaveLasGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オリジナルの一部を追加したグランドのLAS（出力ファイルあるいはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasGround);
		jPanelSaveLasGround.setLayout(new BorderLayout());

		jTextFieldSaveLasGround.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasGround.add(jTextFieldSaveLasGround, BorderLayout.CENTER);
		jButtonSaveLasGround.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasGround, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasGround.setText("選択...");
		jPanelSaveLasGround.add(jButtonSaveLasGround, BorderLayout.EAST);
		jPanelSaveLasOriginal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オリジナルの一部のAS（出力ファイルまたはフォルダ）確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasOriginal.setLayout(bl_jPanelSaveLasOriginal);

		jPanelSaveLasOriginal.add(jTextFieldSaveLasOriginal, BorderLayout.CENTER);
		jPanelSaveLasOriginal.add(jButtonSaveLasOriginal, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasOriginal);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is the class name string, so renaming the class does not change
				// which help is shown.
				DialogHelp.processHelp("LASOriginalGroundOther1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * ダイアログの表示または設定を保存します。
	 * @param isOpen		表示（保存しない）
	 * @param standardIniFile		基準の初期値ファイル（nullの場合は直前に使用したファイル）
	 */
	void updateIni(boolean isOpen, File standardIniFile) {
		// A new DialogInit per call, keyed by menuName and classNameAction, holds the values being
		// read or written.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Only reading loads a file before the component calls; when saving, the components are
		// copied into dialogInit first and written afterwards.
		if (isOpen) {
			if (standardIniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(standardIniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		
		// Each key string must stay the same for reading and writing; renaming one leaves its
		// component at its default when older settings are opened. Both buttons of each radio
		// group are stored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);

		dialogInit.updateIni(jTextFieldOpenLasGround, "jTextFieldOpenLasGround", isOpen);

		dialogInit.updateIni(jTextFieldOpenLasOriginal, "jTextFieldOpenLasOriginal", isOpen);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);

		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isOpen);
		dialogInit.updateIni(jRadioButtonDimension2D, "jRadioButtonDimension2D", isOpen);
		dialogInit.updateIni(jRadioButtonDimension3D, "jRadioButtonDimension3D", isOpen);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isOpen);

		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen);

		dialogInit.updateIni(jTextFieldSaveLasGround, "jTextFieldSaveLasGround", isOpen);
		dialogInit.updateIni(jTextFieldSaveLasOriginal, "jTextFieldSaveLasOriginal", isOpen);

		// Saving runs only after every component above has been copied into dialogInit; with a
		// null file it becomes the last-used settings that the constructor reads next time.
		if (! isOpen) {
			if (standardIniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(standardIniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, enabled states are refreshed so they match the restored radio
			// buttons.
			updateEnabled();
		}
	}

	/**
	 * 項目の有効・無効を切り替えます（現在は切り替える項目がありません）。
	 */
	private void updateEnabled() {
	}


	/**
	 * 初期設定処理を行います。
	 *
	 */
	void initialize() {
		// Called before reuse so that a dialog shown again starts with isOK false.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKボタンを押したかどうかを返します。
	 *
	 * @return OKボタンを押したらtrueです。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイルを指定注かどうかを返します。（フォルダの場合はfalse）
	 * @return ファイルを指定注ならtrueです。
	 */
	boolean isFileOrFolderFile() {
		// False means the folder radio button is selected, since both belong to one ButtonGroup.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力のグランドのLASのファイル名あるいはフォルダ名を返します。
	 *
	 * @return 入力のグランドのLASのファイル名あるいはフォルダ名です
	 */
	String getOpenLasGround() {
		// Returns the raw text with no trimming; checkValid is the only check applied, and only
		// when OK is pressed.
		return jTextFieldOpenLasGround.getText();
	}

	/**
	 * 入力のオリジナルLASのファイル名あるいはフォルダ名を返します。
	 *
	 * @return 入力のオリジナルLASのファイル名あるいはフォルダ名です
	 */
	String getOpenLasOriginal() {
		return jTextFieldOpenLasOriginal.getText();
	}
	
	/**
	 * 平面直角座標系を返します。
	 *
	 * @return 平面直角座標系です。
	 */
	int getCoordSystemNumber() {
		// Index plus one gives the system number, so the third entry yields 3; with no selection
		// getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ブレークラインの入力ファイル名を返します
	 * @return ブレークラインの入力ファイル名です
	 */
	String getOpenKml() { return jTextFieldOpenAny.getText(); }
	
	/**
	 * 2次元で計算するかどうかを返します
	 * @return trueの場合は2次元で計算します。
	 */
	boolean isDimension2D() { return jRadioButtonDimension2D.isSelected(); }
	
	/**
	 * ダイアログで入力されたブレークラインとLASのポイントの距離（メートル）を返します。
	 *
	 * @return ダイアログで入力された距離（メートル）です。
	 */
	double getSphereRadius() { return StringUtil.parseDouble(jTextFieldSphereRadius.getText()); }

	/**
	 * Generation Softwareにこのアプリケーションを使うかどうかを返します
	 * @return このアプリケーションを使うならtrueです
	 */
	boolean isGenerationSoftwareThis() { return jRadioButtonGenerationSoftwareThis.isSelected(); }

	/**
	 * Generation Softwareに元のLASの文字列を使うかどうかを返します
	 * @return 元のLASの文字列を使うならtrueです
	 */
	boolean isGenerationSoftwareOpen() { return jRadioButtonGenerationSoftwareOpen.isSelected(); }

	/**
	 * 出力のグランドLASのファイル名あるいはフォルダ名を返します
	 * @return 出力のグランドLASのファイル名あるいはフォルダ名です
	 */
	String getSaveLasGround() { return jTextFieldSaveLasGround.getText(); }

	/**
	 * 出力のオリジナルLASのファイル名あるいはフォルダ名を返します（確認用）
	 * @return 出力のオリジナルLASのファイル名あるいはフォルダ名です（確認用）
	 */
	String getSaveLasOriginal() { return jTextFieldSaveLasOriginal.getText(); }

	/**
	 * ダイヤログで選択されたデーターが正常かどうかを判断します。
	 *
	 * @return 正常ならtrueです。
	 */
	private boolean checkValid() {
		
		// Checks run in order and stop at the first failure, so at most one field is reported per
		// OK press. The output paths and the distance field are not checked here.
		if (! SwingUtil.checkString(menuName, "グランドのLAS（入力ファイルまたはフォルダ）", jTextFieldOpenLasGround)) { return false; }
		if (! SwingUtil.checkString(menuName, "オリジナルのLAS（入力ファイルまたはフォルダ）", jTextFieldOpenLasOriginal)) { return false; }
		if (! SwingUtil.checkString(menuName, "ブレークラインのファイル", jTextFieldOpenAny)) { return false; }
		return true;
	}

	/**
	 * 引数の画面の真ん中に表示されるようにします。
	 * @param landFrame 親画面
	 */
	void setLocationToCenter(JFrame landFrame) {
		// Centers the dialog over landFrame and then keeps it inside the screen, so it should be
		// called after the dialog has its final size.
		Dimension mySize = this.getSize();
		Dimension parentSize = landFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = landFrame.getLocation();
		// Example: a frame at (100, 50) sized 800x600 and a dialog of 400x300 give (100 + 200, 50
		// + 150) = (300, 200).
		location.translate((parentSize.width - mySize.width) / 2, (parentSize.height - mySize.height) / 2);
		// Clamping keeps the right and bottom edges on screen; a dialog wider than the screen gets
		// a negative upper bound, and max then pins x to 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}
	
	/**
	 * [OK]ボタンを押したときの処理を行います。
	 */
	private void processOk() {
		// On failure the dialog stays open and isOK is unchanged, so the user can correct the
		// field.
		if (! checkValid()) { return; }
		// Stores the entered values as the last-used settings before closing, so the next dialog
		// opens with them.
		this.updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller, which then sees isOK as true.
		this.dispose();
	}

	/**
	 * [キャンセル]ボタンを押したときの処理を行います。
	 */
	private void processCancel() {
		// Nothing is saved on cancel, so edits made in this session are lost.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * [設定を保存...]ボタンを押したときの処理を行います。
	 */
	private void processInitSave() {
		// A null result means the user cancelled the file chooser, and nothing is written.
		File toFile = DialogInit.getFileSave(menuName, this);
		if (toFile == null) { return; }
		// Writes the current values to the chosen file; the dialog stays open and isOK is not
		// changed.
		updateIni(false, toFile);
	}
	
	/**
	 * [設定を開く...]ボタンを押したときの処理を行います。
	 */
	private void processInitOpen() {
		File fromFile = DialogInit.getFileOpen(menuName, this);
		if (fromFile == null) { return; }
		// Loads the chosen file into the components and refreshes their enabled states; the dialog
		// stays open for further edits.
		updateIni(true, fromFile);
	}
}
