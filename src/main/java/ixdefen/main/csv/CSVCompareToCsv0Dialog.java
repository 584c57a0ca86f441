/*
 * Modal Swing dialog that collects the settings for comparing a target point file, or a folder of
 * them, against a reference point file. It gathers the input mode, file extension, X, Y and Z
 * column indices, comparison mode and two output paths. The constructor builds and wires the
 * components in jbInit, fills the column combo boxes with defaults, then loads stored settings
 * through updateIni, which may replace those defaults. After the dialog closes, the caller reads
 * isOK and the package-private getters. The same updateIni routine both loads and saves every
 * setting, chosen by its load flag.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

/**
 * Because jbInit makes the dialog modal, showing it blocks the caller until OK or Cancel calls
 * dispose, after which isOK and the getters report the user's choices.
 */
class CSVCompareToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private  String menuName;
    private  String classNameAction;
    private AppMediator appMediator;
    /**
     * Only processButtonOk sets this to true, and only after checkValid passes and the settings
     * are saved; Cancel and initialize set it back to false.
     */
    private boolean isOK;
	/**
	 * Created lazily on the first browse click and then reused, so later clicks in the same dialog
	 * open where the previous selection was made.
	 */
	private  JFileChooser jFileChooserOpenCsv;
	/**
	 * The selected index of each coordinate combo box is the column index handed out by
	 * getColumnIndexMathX, Y and Z.
	 */
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JTextField jTextFieldOpenCsvTarget = new JTextField();
	private final JTextField jTextFieldSaveCsvDiff = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsvTarget = new JPanel();
	private final JButton jButtonOpenCsvTarget = new JButton();
	private final BorderLayout bl_jPanelOpenCsvTarget = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsvDiff = new BorderLayout();
	private final JButton jButtonSaveCsvDiff = new JButton();
	private final JPanel jPanelSaveCsvDiff = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenCsvRefer = new JPanel();
	private final JTextField jTextFieldOpenCsvRefer = new JTextField();
	private final JButton jButtonOpenCsvRefer = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelProcessCompareXYZ = new JPanel();
	private final JRadioButton jRadioButtonProcessCompareXYZ = new JRadioButton("XYZ座標のみを比較");
	private final JPanel jPanelProcessCompareXyzID = new JPanel();
	private final JRadioButton jRadioButtonProcessCompareXyzID = new JRadioButton("XYZ座標と５列目の「地表面属性コード」を比較");
	/**
	 * Holds the two comparison-mode radio buttons, so selecting one clears the other.
	 */
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JPanel jPanelSaveCsvSame = new JPanel();
	private final JTextField jTextFieldSaveCsvSame = new JTextField();
	private final JButton jButtonSaveCsvSame = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	
	/**
	 * The order matters: components must exist before initComboBox1 fills them, and updateIni runs
	 * last so any stored values it applies replace the combo defaults; a null fileDefault makes
	 * updateIni read DialogInit's default location.
	 */
	CSVCompareToCsv0Dialog(String menuName,String classNameAction,File fileDefault, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception while building the UI is printed and swallowed, so construction continues
		// with a possibly partial dialog instead of failing.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initComboBox1();
		updateIni(true,fileDefault);
	}

	/**
	 * Builds the layout and wires every listener; the format, file/folder and comparison radio
	 * buttons all call updateEnabled when clicked.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelFormat.setBorder(BorderFactory.createTitledBorder(null,"拡張子",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		jPanelFormat.setLayout(gridLayout4);
		// With rows set to 0, GridLayout fixes the column count at 3, so the three extension radio
		// buttons share one row.
		gridLayout4.setColumns(3);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jTextFieldOpenCsvTarget.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsvTarget.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"対象のポイントファイル(.csv .txt .dat)入力",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenCsvTarget.setLayout(bl_jPanelOpenCsvTarget);
		jButtonOpenCsvTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenCsv(true);
			}
		});
		// Twelve rows for the twelve components added below, top to bottom in add order; with a
		// fixed row count GridLayout derives columns as ceil(n/12), so a thirteenth component
		// would open a second column.
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelFileOrFolder.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows and two columns place the file and folder radio buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenCsvTarget.setText("選択...");
		this.jPanelOpenCsvTarget.add(jTextFieldOpenCsvTarget, BorderLayout.CENTER);
		this.jPanelOpenCsvTarget.add(jButtonOpenCsvTarget, BorderLayout.EAST);
		this.jPanelCenter.add(jPanelOpenCsvTarget);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		this.jPanelCenter.add(jPanelFormat);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(数学座標)");
		// Six columns hold the X, Y and Z label/combo pairs in a single row.
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("X(数学座標)");
		jPanelCoordXYMain.setBorder(BorderFactory.createTitledBorder(null,"座標値の列",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYZ.setText("標高値(m)　");
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
		this.jPanelCenter.add(jPanelCoordXYMain);
		jTextFieldSaveCsvDiff.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsvDiff.setText("選択...");
		jButtonSaveCsvDiff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false,jTextFieldSaveCsvDiff,0,appMediator.getLandFrame());
			}
		});
		this.jPanelCenter.add(jLabelSpace0);
		jPanelOpenCsvRefer.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "参照のポイントファイル(.csv .txt .dat)入力　対象と同じフォーマット", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelOpenCsvRefer);
		jPanelOpenCsvRefer.setLayout(new BorderLayout());
		jTextFieldOpenCsvRefer.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsvRefer.add(jTextFieldOpenCsvRefer, BorderLayout.CENTER);
		jButtonOpenCsvRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenCsv(false);
			}
		});
		jButtonOpenCsvRefer.setText("選択...");
		jPanelOpenCsvRefer.add(jButtonOpenCsvRefer, BorderLayout.EAST);
		this.jPanelCenter.add(jLabelSpace1);
		jPanelProcessCompareXYZ.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "比較", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelProcessCompareXYZ);
		jPanelProcessCompareXYZ.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessCompareXYZ);
		jRadioButtonProcessCompareXYZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonProcessCompareXYZ.setSelected(true);
		jPanelProcessCompareXYZ.add(jRadioButtonProcessCompareXYZ);
		jPanelProcessCompareXyzID.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "比較", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelProcessCompareXyzID);
		jPanelProcessCompareXyzID.setLayout(new BorderLayout(0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessCompareXyzID);
		jRadioButtonProcessCompareXyzID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelProcessCompareXyzID.add(jRadioButtonProcessCompareXyzID, BorderLayout.WEST);
		this.jPanelCenter.add(jLabelSpace2);
		jPanelSaveCsvDiff.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "対象（出力フォルダ）指定された列が異なる行、参照には無い行", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		this.jPanelSaveCsvDiff.setLayout(bl_jPanelSaveCsvDiff);
		this.jPanelSaveCsvDiff.add(jTextFieldSaveCsvDiff, BorderLayout.CENTER);
		this.jPanelSaveCsvDiff.add(jButtonSaveCsvDiff, BorderLayout.EAST);
		this.jPanelCenter.add(jPanelSaveCsvDiff);
		this.jPanelSouth.add(jButtonOK, null);
		this.jPanelSouth.add(jButtonCancel, null);
		this.jPanelSouth.add(jButtonInitSave, null);
		this.jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveCsvSame.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "対象（出力フォルダ）上記以外", TitledBorder.LEADING, TitledBorder.TOP, null,new Color(0, 0, 0)));
		// Added after jPanelCenter is already in the content pane; this still works because layout
		// happens when the dialog is packed or shown, and it becomes the twelfth and last row.
		jPanelCenter.add(jPanelSaveCsvSame);
		jPanelSaveCsvSame.setLayout(new BorderLayout());
		jTextFieldSaveCsvSame.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvSame.add(jTextFieldSaveCsvSame, BorderLayout.CENTER);
		jButtonSaveCsvSame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false,jTextFieldSaveCsvSame,0,appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvSame.setText("選択...");
		jPanelSaveCsvSame.add(jButtonSaveCsvSame, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a fixed string, so renaming this class does not change which
				// help entry opens.
				DialogHelp.processHelp("CSVCompareToCsv0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Defaults X, Y and Z to indices 1, 2 and 3; JComboBox throws IllegalArgumentException for an
	 * out-of-range index, so SwingUtil.initializeComboBoxForColumn must add at least four items.
	 */
	private void initComboBox1() {
		SwingUtil.initializeComboBoxForColumn(this.jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(this.jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(this.jComboBoxCoordXYZ);
		this.jComboBoxCoordXYX.setSelectedIndex(1);
		this.jComboBoxCoordXYY.setSelectedIndex(2);
		this.jComboBoxCoordXYZ.setSelectedIndex(3);
	}

	
	/**
	 * One list of fields serves both directions: with load true the settings are read first, from
	 * the default location when file is null or from the given path otherwise, then pushed into
	 * the components, and updateEnabled runs; with load false the component values are collected
	 * and then saved. Each key is a literal string, so changing one orphans values saved under the
	 * old key, and a field must be listed here to be persisted at all.
	 */
	void updateIni(boolean load, File file){
		DialogInit init = new DialogInit(this.menuName,this.classNameAction);
		if (load) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		init.updateIni(jRadioButtonFileOrFolderFile,"jRadioButtonFileOrFolderFile",load);
		init.updateIni(jRadioButtonFileOrFolderFolder,"jRadioButtonFileOrFolderFolder",load);
		init.updateIni(jTextFieldOpenCsvTarget,"jTextFieldOpenCsvTarget",load);
		init.updateIni(jRadioButtonFormatCsv,"jRadioButtonFormatCsv",load);
		init.updateIni(jRadioButtonFormatTxt,"jRadioButtonFormatTxt",load);
		init.updateIni(jRadioButtonFormatDat,"jRadioButtonFormatDat",load);
		init.updateIni(jComboBoxCoordXYX,"jComboBoxCoordXYX",null,load);
		init.updateIni(jComboBoxCoordXYY,"jComboBoxCoordXYY", null,load);
		init.updateIni(jComboBoxCoordXYZ,"jComboBoxCoordXYZ",null,load);
		init.updateIni(this.jTextFieldOpenCsvRefer,"jTextFieldOpenCsvRefer",load);
		init.updateIni(this.jRadioButtonProcessCompareXYZ,"jRadioButtonProcessCompareXYZ",load);
		init.updateIni(this.jRadioButtonProcessCompareXyzID,"jRadioButtonProcessCompareXyzID",load);
		init.updateIni(this.jTextFieldSaveCsvDiff,"jTextFieldSaveCsvDiff",load);
		init.updateIni(this.jTextFieldSaveCsvSame,"jTextFieldSaveCsvSame",load);
		// Saving happens only after every component has been written into init above, so the saved
		// file holds the full current state.
		if (!load) {
			if (file == null) {
				 init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
		 
	}

	private  void updateEnabled() {
	}
	
	/**
	 * Clearing isOK here keeps an earlier OK from being reported when the same dialog instance is
	 * shown again.
	 */
	void initialize() {
		this.updateEnabled();
		this.isOK = false;
	}

	boolean isOK() {
		return this.isOK;
	}

	/**
	 * True in file mode and false in folder mode; selectOpenCsv uses the same radio button to
	 * choose between file-only and directory-only browsing.
	 */
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenCsvTarget() {
		return this.jTextFieldOpenCsvTarget.getText();
	}
	
	String getOpenCsvRefer() {
		return this.jTextFieldOpenCsvRefer.getText();
	}
	
	boolean isFormatCsv() {
		return this.jRadioButtonFormatCsv.isSelected();
	}

	boolean isFormatTxt() {
		return this.jRadioButtonFormatTxt.isSelected();
	}

	boolean isFormatDat() {
		return this.jRadioButtonFormatDat.isSelected();
	}

	/**
	 * Returns the combo's selected index as the column index, 1 by default, or -1 if nothing is
	 * selected.
	 */
	int getColumnIndexMathX() {
		return this.jComboBoxCoordXYX.getSelectedIndex();
	}

	int getColumnIndexMathY() {
		return this.jComboBoxCoordXYY.getSelectedIndex();
	}

	int getColumnIndexMathZ() {
		return this.jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * The two comparison radio buttons share a group and the XYZ one starts selected, so unless
	 * loaded settings clear both, exactly one of isProcessCompareXYZ and isProcessCompareXyzID is
	 * true.
	 */
	boolean isProcessCompareXYZ() {
		return this.jRadioButtonProcessCompareXYZ.isSelected();
	}

	boolean isProcessCompareXyzID() {
		return this.jRadioButtonProcessCompareXyzID.isSelected();
	}

	String getSaveCsvDiff() {
		return this.jTextFieldSaveCsvDiff.getText();
	}

	String getSaveCsvSame() {
		return this.jTextFieldSaveCsvSame.getText();
	}

	/**
	 * Checks the target input, reference input and difference output paths in that order,
	 * returning false at the first one SwingUtil.checkString rejects, so later fields are not
	 * checked; the second output path is not passed to checkString.
	 */
	private boolean checkValid(){
		if (!SwingUtil.checkString(this.menuName,"対象の入力",this.jTextFieldOpenCsvTarget)) return false;
		if (!SwingUtil.checkString(this.menuName,"参照の入力",this.jTextFieldOpenCsvRefer)) return false;
		if (!SwingUtil.checkString(this.menuName,"対象の保存",this.jTextFieldSaveCsvDiff)) return false;
		return true;
	}

	/**
	 * The target flag picks the field to fill: true writes the target input path, false writes the
	 * reference input path.
	 */
	private void selectOpenCsv(boolean target) {
		if (this.jFileChooserOpenCsv == null) {
			this.jFileChooserOpenCsv = new JFileChooser();
			// Seeds the new chooser's starting directory from LastFolder under the same key that
			// is written back below, so the next chooser starts where this selection was made.
			LastFolder.updateCurrentDirectory(jFileChooserOpenCsv,310);
		}
		
		// The selection mode is reset on every click, so switching between file and folder mode
		// between browses is always honored.
		if (this.jRadioButtonFileOrFolderFile.isSelected()) {
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
		} else {
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}

		// Cancelling the chooser or selecting nothing leaves both text fields unchanged.
		if (this.jFileChooserOpenCsv.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return ;
		}
		File fileSelected = this.jFileChooserOpenCsv.getSelectedFile();
		if (fileSelected == null) {
			return ;
		}
		LastFolder.setFolderName(fileSelected, 310,null);

		if (target){
			this.jTextFieldOpenCsvTarget.setText(fileSelected.getAbsolutePath());
		} else {
			this.jTextFieldOpenCsvRefer.setText(fileSelected.getAbsolutePath());
		}
	}
	
	/**
	 * Centers the dialog over the frame and then clamps it onto the screen; for example, a 400x300
	 * dialog over an 800x600 frame at (100,50) lands at (300,200), and the clamp only changes this
	 * if that position pushes the dialog off-screen. The dialog must already be sized, since at
	 * 0x0 its top-left corner would land on the frame's center.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		
		Dimension d = this.getToolkit().getScreenSize();
		Point offset = frame.getLocation();
		offset.translate((frameSize.width-dialogSize.width) / 2,(frameSize.height-dialogSize.height) / 2);
		// Clamps x to the range 0 to screen width minus dialog width, so the dialog's right edge
		// stays on screen; y is clamped the same way on the next line.
		offset.x = Math.max(0, Math.min(offset.x, d.width - this.getSize().width));
		offset.y = Math.max(0, Math.min(offset.y, d.height - this.getSize().height));
		this.setLocation(offset.x,offset.y);
	}

	/**
	 * Settings are saved to the default location only when validation passes, so a rejected OK
	 * keeps the dialog open and writes nothing.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return ;
		}
		updateIni(false, null);
		
		this.isOK = true;
		this.dispose();
	}

	/**
	 * Cancel saves no settings, so edits made in this session are not written to the default
	 * location.
	 */
	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}
	
	/**
	 * A null file from DialogInit.getFileSave means no file was chosen, and nothing is saved;
	 * otherwise the current settings go to the chosen file instead of the default location.
	 */
	private void processButtonInitSave(){
		File fileSave = DialogInit.getFileSave(this.menuName,this);
		if (fileSave != null) {
			updateIni(false,fileSave);
		} 
	}

	/**
	 * Loading from the chosen file refreshes every listed component through updateIni, which also
	 * calls updateEnabled; a null file leaves the dialog unchanged.
	 */
	private void processButtonInitOpen(){
		File fileOpen = DialogInit.getFileOpen(this.menuName,this);
		if (fileOpen != null) {
			updateIni(true,fileOpen);
		} 
	}
}
