/*
 * Modal Swing dialog that collects the settings for a LAS point-deletion job. It takes a target
 * LAS input and a reference LAS input, given as files or folders, and a choice between deleting
 * points with identical XYZ and deleting points inside a sphere of given radius. It also takes
 * which Generation Software string to write and two output folders, one for kept points and one
 * for excluded points. The constructor builds the components in jbInit and then loads stored
 * settings through updateIni, which reads or writes each control under a fixed key via DialogInit.
 * OK validates the two input fields, saves the settings, sets isOK and disposes the dialog; the
 * caller then reads the choices through the package-private getters, which query the live widgets.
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

/**************************************************************************
 *  Dialog : 同一ＸＹＺ座標のポイントを削除する
 *************************************************************************/
class LASDeleteSameXyz0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * menuName and classNameAction together select the settings store in DialogInit; menuName also
	 * prefixes the title and heads validation messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for file choosers and the report used when reading or writing an
	 * explicit settings file.
	 */
	private AppMediator appMediator;
	
	/**
	 * Becomes true only in processOk after validation and saving succeed; processCancel and
	 * initialize set it back to false.
	 */
	private boolean isOK;
	
	/**	対象のLASファイル */
	private final JTextField jTextFieldOpenLasTarget = new JTextField();
	/** 保存する LAS ファイル */
	private final JTextField jTextFieldSaveLas0 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLasTarget = new JPanel();
	private final JButton jButtonOpenLasTarget = new JButton();
	private final BorderLayout bl_jPanelOpenLasTarget = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas0 = new BorderLayout();
	private final JButton jButtonSaveLas0 = new JButton();
	private final JPanel jPanelSaveLas0 = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	/** ヘルプ */
	private final JButton	jButtonHelp = new JButton("ヘルプ");
	/**
	 * Both empty labels exist only to occupy a row of jPanelCenter's grid as vertical spacing.
	 */
	private final JLabel	jLabelSpace0 = new JLabel("");
	private final JLabel	jLabelSpace2 = new JLabel("");
	/** 参照のLASファイル */
	private final JPanel jPanelOpenLasRefer = new JPanel();
	private final JTextField jTextFieldOpenLasRefer = new JTextField();
	private final JButton jButtonOpenLasRefer = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelProcessDeleteSame = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを削除");
	private final JPanel jPanelProcessDeleteSphere = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを削除");
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final JPanel jPanelSaveLas1 = new JPanel();
	private final JTextField jTextFieldSaveLas1 = new JTextField();
	private final JButton jButtonSaveLas1 = new JButton();
	/**
	 * The two process radio buttons sit in different panels, so this group is what makes them
	 * mutually exclusive.
	 */
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();

	/**************************************************************************
	 *   コンストラクタ
	 * @param menuName : 設定フォルダの menuName 用
	 * @param classNameAction : 設定フォルダの action 用
	 * @param file : 設定ファイルを開く、もしくはnull
	 * @param appMediator : 親フレームと関連するオブジェクト群
	 *************************************************************************/
	LASDeleteSameXyz0Dialog(String menuName,String classNameAction,File file,
										AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction continues and updateIni still
		// runs against whatever components were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing a null file reads the default settings location, restoring the values saved by
		// the last OK.
		updateIni(true,file);
	}

	/**************************************************************************
	 *   コンポーネントの初期化
	 *************************************************************************/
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
		// Being modal, setVisible blocks the caller until dispose, so isOK and the getters can be
		// read as soon as it returns.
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
		jTextFieldOpenLasTarget.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLasTarget.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"対象のLASファイル(.las)入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLasTarget.setLayout(bl_jPanelOpenLasTarget);
		jButtonOpenLasTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder flag is read at click time, so the chooser follows the
				// current radio selection; the index argument is 0 here and 1 for the reference
				// chooser.
				DialogOpen.selectOpenLas(
								jRadioButtonFileOrFolderFile.isSelected(),
								jTextFieldOpenLasTarget,0,
								appMediator.getLandFrame());		
			}
		});
		// Ten rows, one column: the add calls below fill them in order (mode, target, reference,
		// spacer, process 1, process 2, spacer, Generation Software, kept output, excluded
		// output), so moving an add call moves its row.
		jPanelCenter.setLayout(new GridLayout(10,1,0,0));
		jPanelFileOrFolder.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0,2,0,0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until updateIni(true, …) overwrites it from stored settings.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLasTarget.setText("選択...");
		jPanelOpenLasTarget.add(jTextFieldOpenLasTarget, BorderLayout.CENTER);
		jPanelOpenLasTarget.add(jButtonOpenLasTarget,BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLasTarget);
		jPanelOpenLasRefer.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"参照のLASファイル(.las)入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenLasRefer);
		jPanelOpenLasRefer.setLayout(new BorderLayout());
		jTextFieldOpenLasRefer.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLasRefer.add(jTextFieldOpenLasRefer,BorderLayout.CENTER);
		jButtonOpenLasRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(
								jRadioButtonFileOrFolderFile.isSelected(),
								jTextFieldOpenLasRefer,1,
								appMediator.getLandFrame());		
			}
		});
		jButtonOpenLasRefer.setText("選択...");
		jPanelOpenLasRefer.add(jButtonOpenLasRefer, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelProcessDeleteSame.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"処理１", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSame);
		jPanelProcessDeleteSame.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		// Process 1 is preselected, so exactly one process button is selected from the start.
		jRadioButtonProcessDeleteSame.setSelected(true);
		jPanelProcessDeleteSame.add(jRadioButtonProcessDeleteSame);
		jPanelProcessDeleteSphere.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"処理２（半径をメートルで指定）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSphere);
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		// Choosing the sphere process calls updateEnabled, which enables the radius field.
		jRadioButtonProcessDeleteSphere.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Four columns with only two components, so the radio button and radius field each take a
		// quarter of the row width.
		jPanelProcessDeleteSphere.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelProcessDeleteSphere.add(jRadioButtonProcessDeleteSphere);
		// Default radius in meters, as the panel title states; stored settings may replace it.
		jTextFieldSphereRadius.setText("1.0");
		jTextFieldSphereRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelProcessDeleteSphere.add(jTextFieldSphereRadius);
		jPanelSouth.add(jButtonOK,null);
		jPanelSouth.add(jButtonCancel,null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLas0.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas0.setText("選択...");
		jButtonSaveLas0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same chooser helper as the excluded-output field below, called with the same
				// false flag.
				DialogSave.selectSaveLas(false,jTextFieldSaveLas0,
											appMediator.getLandFrame());		
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"Generation Software", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The string recorded in the source LAS is the default Generation Software choice.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// In the two-column grid the "original LAS" option appears left of the "this application"
		// option.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen,null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis,null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelSaveLas0.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"重複を除いた対象のLASファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas0.setLayout(bl_jPanelSaveLas0);
		jPanelSaveLas0.add(jTextFieldSaveLas0,BorderLayout.CENTER);
		jPanelSaveLas0.add(jButtonSaveLas0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas0);
		jPanelSaveLas1.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"除外された対象のLASファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLas1);
		jPanelSaveLas1.setLayout(new BorderLayout());
		jTextFieldSaveLas1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas1.add(jTextFieldSaveLas1, BorderLayout.CENTER);
		jButtonSaveLas1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false,jTextFieldSaveLas1,
											appMediator.getLandFrame());		
			}
		});
		jButtonSaveLas1.setText("選択...");
		jPanelSaveLas1.add(jButtonSaveLas1, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic key is the class name as a literal, so renaming the class does
				// not change it.
				DialogHelp.processHelp("LASDeleteSameXyz0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**************************************************************************
	 *   設定内容 読み込み、または設定内容 書き込み
	 *   @param read : true なら読み込み、false なら書き込み
	 *   @param file : File 設定ファイルを開く、もしくはnull
	 *************************************************************************/
	void updateIni(boolean read,File file) {
		// A fresh DialogInit per call, keyed by menuName and classNameAction, so read and write
		// target the same store.
		DialogInit init = new DialogInit(menuName,classNameAction);
		if (read) {
			// A null file means the default settings location; otherwise the explicit path is used
			// and appMediator's report is passed along.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// Each control is bound to a key equal to its field name, and the same calls serve both
		// directions; changing a key string makes previously saved values for that control
		// unreadable.
		init.updateIni(jRadioButtonFileOrFolderFile,
												"jRadioButtonFileOrFolderFile",
												read);
		init.updateIni(jRadioButtonFileOrFolderFolder,
												"jRadioButtonFileOrFolderFolder",
												read);
		init.updateIni(jTextFieldOpenLasTarget,
												"jTextFieldOpenLasTarget",read);
		init.updateIni(jTextFieldOpenLasRefer,
												"jTextFieldOpenLasRefer",read);
		init.updateIni(jRadioButtonProcessDeleteSame,
												"jRadioButtonProcessDeleteSame",
												read);
		init.updateIni(jRadioButtonProcessDeleteSphere,
												"jRadioButtonProcessDeleteSphere",
												read);
		init.updateIni(jTextFieldSphereRadius,
												"jTextFieldSphereRadius",
												read);
		init.updateIni(jRadioButtonGenerationSoftwareThis,
												"jRadioButtonGenerationSoftwareThis",
												read);
		init.updateIni(jRadioButtonGenerationSoftwareOpen,
												"jRadioButtonGenerationSoftwareOpen",
												read);
		init.updateIni(jTextFieldSaveLas0,"jTextFieldSaveLas0",read);
		init.updateIni(jTextFieldSaveLas1,"jTextFieldSaveLas1",read);
		// Saving happens only after every control has been pushed into init, so the file holds the
		// complete current state.
		if (read == false) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			// Reading can change radio selections without firing their listeners, so the radius
			// field's enabled state is re-synced here.
			updateEnabled();		// jTextFieldSphereRadius の enabled 設定
		}
	}

	/**************************************************************************
	 *   enabled 設定
	 *************************************************************************/
	private void updateEnabled() {
		// The radius field is editable exactly when the sphere process is selected.
		jTextFieldSphereRadius.setEnabled(
								jRadioButtonProcessDeleteSphere.isSelected());
	}

	/**************************************************************************
	 *   初期化
	 *************************************************************************/
	void initialize() {
		// Clears any earlier OK, so a reused dialog does not report the previous acceptance.
		updateEnabled();
		isOK = false;
	}
	
	/**************************************************************************
	 *   OK か
	 *   @return boolean : true ⇒ OK
	 *************************************************************************/
	boolean isOK() {
		return isOK;
	}
	
	/**************************************************************************
	 *   ファイル指定あるいはフォルダ指定
	 *   @return boolean : true ⇒ ファイル指定
	 *************************************************************************/
	boolean isFileOrFolderFile() {
		// When false, folder mode is selected, and the target and reference texts are folder paths
		// rather than file paths.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**************************************************************************
	 *   対象の LAS ファイル オープン
	 *   @return String : 対象の LAS ファイル ファイル名
	 *************************************************************************/
	String getOpenLasTarget() {
		return jTextFieldOpenLasTarget.getText();
	}
	
	/**************************************************************************
	 *   参照の LAS ファイル オープン
	 *   @return String : 参照の LAS ファイル ファイル名
	 *************************************************************************/
	String getOpenLasRefer() {
		return jTextFieldOpenLasRefer.getText();
	}
	
	/**************************************************************************
	 *   処理１を行う か
	 *   @return boolean : true なら処理１
	 *************************************************************************/
	boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}
	
	/**************************************************************************
	 *   処理２を行う か
	 *   @return boolean : true なら処理２
	 *************************************************************************/
	boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
	}
	
	/**************************************************************************
	 *   球の半径
	 *   @return double : 球の半径
	 *************************************************************************/
	double getSphereRadius() {
		// Parsed from the text at call time; checkValid does not inspect this field, so the caller
		// receives whatever StringUtil.parseDouble yields for the current text.
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
	}
	
	/**************************************************************************
	 *   Generation Software をこのソフトにするか
	 *   @return boolean : true ⇒ このソフト
	 *************************************************************************/
	boolean isGenerationSoftwareThis() {
		// The two Generation Software buttons share a group, so at most one of this and
		// isGenerationSoftwareOpen is true.
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}
	
	/**************************************************************************
	 *   Generation Software をファイルの Generation Software に
	 *     するか
	 *   @return boolean : true ⇒ ファイルの Generation Software
	 *************************************************************************/
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	
	/**************************************************************************
	 *   0の保存する LAS ファイル
	 *   @return String : 0の保存する LAS ファイル
	 *************************************************************************/
	String getSaveLas0() {
		// Output folder for the points that are kept; checkValid does not require it to be filled.
		return jTextFieldSaveLas0.getText();
	}
	
	/**************************************************************************
	 *   1の保存する LAS ファイル
	 *   @return String : 1の保存する LAS ファイル
	 *************************************************************************/
	String getSaveLas1() {
		// Output folder for the points that are excluded; like the kept-points folder, it is not
		// checked before OK.
		return jTextFieldSaveLas1.getText();
	}
	
	/**************************************************************************
	 *   有効な設定内容か
	 *   @return boolean : true なら有効
	 *************************************************************************/
	private boolean checkValid() {
		// The fields are checked in order and the first one that SwingUtil.checkString rejects
		// ends the check; title names the field concerned for that call.
		String title = "対象のLASの入力ファイル、入力フォルダ";
		if (SwingUtil.checkString(menuName,title,jTextFieldOpenLasTarget)
																== false) {
			return false;
		}
		title = "参照のLASの入力ファイル、入力フォルダ";
		if (SwingUtil.checkString(menuName,title,jTextFieldOpenLasRefer)
																== false) {
			return false;
		}
		// Only the two input fields are checked; the radius and both output folders pass through
		// unchecked.
		return true;
	}
	
	/**************************************************************************
	 *   ダイヤログ位置をセンターにする
	 *   @param frame : 親フレーム
	 *************************************************************************/
	void setLocationToCenter(JFrame frame) {
		// The dialog's size must already be set (e.g. after pack); with a 0×0 size its top-left
		// corner lands on the frame's center.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension size = this.getToolkit().getScreenSize();	// 画面サイズ取得
		Point frameLocate = frame.getLocation();
		// Example: frame at (100,50) sized 800×600 and dialog 400×300 give (100+200, 50+150) =
		// (300,200).
		frameLocate.translate((frameSize.width - dialogSize.width) / 2,
							  (frameSize.height - dialogSize.height) / 2);
		// min keeps the right and bottom edges on screen and max keeps the left and top at 0 or
		// more; e.g. x=1900 on a 1920-wide screen with a 400-wide dialog becomes 1520, and a
		// dialog wider than the screen gets x=0.
		frameLocate.x = Math.max(0, Math.min(frameLocate.x,
								 size.width - this.getSize().width));
		frameLocate.y = Math.max(0,  Math.min(frameLocate.y,
											  size.height -this.getSize().height));
		this.setLocation(frameLocate.x, frameLocate.y);
	}

	/**************************************************************************
	 *   OK 処理
	 *************************************************************************/
	private void processOk() {
		// On invalid input the dialog stays open and isOK keeps its current value.
		if (checkValid() == false) {
			return;
		}
		// Saving to the default location before closing is what lets the next construction restore
		// these values.
		updateIni(false,null);
		isOK = true;
		// Dispose ends the modal wait; component state is kept, so the getters still return the
		// entered values afterwards.
		dispose();
	}

	/**************************************************************************
	 *   キャンセル 処理
	 *************************************************************************/
	private void processCancel() {
		// Cancel closes the dialog without writing settings, so the stored values remain those of
		// the last OK or explicit save.
		isOK = false;
		dispose();
	}

	/**************************************************************************
	 *   設定を保存 処理
	 *************************************************************************/
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName,this);
		// A null file leaves both the stored settings and the dialog unchanged.
		if (file != null) {
			updateIni(false,file);
		}
	}

	/**************************************************************************
	 *   設定を開く 処理
	 *************************************************************************/
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName,this);
		if (file != null) {
			// Loading replaces every bound control's value and re-syncs the radius field through
			// updateIni's read branch.
			updateIni(true,file);
		}
	}

}
