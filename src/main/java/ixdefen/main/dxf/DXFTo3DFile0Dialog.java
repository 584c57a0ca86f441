/*
 * Modal Swing dialog that collects the settings for adding 3D to DXF data: the input DXF (file or
 * folder mode), the TIN text folder, a choice of TIN triangle total, whether to insert points
 * where lines cross TIN triangle edges, and the output DXF. The constructor builds the components
 * and then loads saved values through DialogInit, so stored settings replace the defaults set in
 * jbInit. OK validates, writes the current values back to the default settings, sets isOK and
 * disposes. Cancel only disposes. Callers call initialize before showing and read the getters
 * after isOK returns true.
 */
package ixdefen.main.dxf;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DXFに3Dを付加(複数メニュー指定)対応のダイアログ
 */
class DXFTo3DFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Set to true only in processButtonOK after validation and saving, and set to false by
	 * initialize and processButtonCancel.
	 */
	private boolean isOK;
	
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();
	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton();
	private final JCheckBox jCheckBoxProcessInsertIntersection = new JCheckBox("TINの三角形の辺との交差位置に点を挿入する");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelTotalTriangle = new JPanel();
	/**
	 * Few and Many share buttonGroupTotalTriangle, so selecting one clears the other; Many is the
	 * default selection from jbInit.
	 */
	private final JRadioButton jRadioButtonTotalTriangleFew = new JRadioButton("数百万点以下");
	private final JRadioButton jRadioButtonTotalTriangleMany = new JRadioButton("数百万点以上");
	private final ButtonGroup buttonGroupTotalTriangle = new ButtonGroup();
	
	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator 親
	 */
	DXFTo3DFile0Dialog(String menuName, String classNameAction, File fileSetting, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed, and construction still continues so
		// that saved settings are applied.
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Loading runs after jbInit, so values read from the settings overwrite the defaults set
		// there, such as the File radio, the Many radio and the checked intersection box; a null
		// fileSetting reads the default settings for this menu and action class.
		updateIni(true, fileSetting);
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception その他のエラー
	 */
	private void jbInit() throws Exception {


		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, setVisible blocks the caller until dispose runs in OK or
		// Cancel, and the getters are read after that.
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
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力)", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Whether the chooser picks a file or a folder is taken from the File radio at
				// click time.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// The grid has exactly 8 rows for the 8 components added below, spacer labels included;
		// with rows fixed at 8, a ninth component would make GridLayout compute a second column.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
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
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelOpenTinTxt.setLayout(new BorderLayout());
		jTextFieldOpenTinTxt.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jButtonOpenTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the DXF choosers, this call always passes false and ignores the
				// file/folder radio, which matches the folder label on its border.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTinTxt.setText("選択...");
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jPanelTotalTriangle.setBorder(new TitledBorder(null, "TINの三角ポリゴンの総数", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, null));
		jPanelCenter.add(jPanelTotalTriangle);
		jPanelTotalTriangle.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTotalTriangle.add(jRadioButtonTotalTriangleFew);
		jPanelTotalTriangle.add(jRadioButtonTotalTriangleFew);
		buttonGroupTotalTriangle.add(jRadioButtonTotalTriangleMany);
		jRadioButtonTotalTriangleMany.setSelected(true);
		jPanelTotalTriangle.add(jRadioButtonTotalTriangleMany);
		jPanelCenter.add(jLabelSpace1);
		JPanel jPanelProcess = new JPanel();
		jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcess);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxProcessInsertIntersection.setSelected(true);
		jPanelProcess.add(jCheckBoxProcessInsertIntersection);
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveDxf.setText("選択...");
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same File/Folder mode as the input, so input and
				// output are both files or both folders.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(出力)", TitledBorder.LEFT, TitledBorder.ABOVE_TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string and does not follow a renamed class.
				DialogHelp.processHelp("DXFTo3DFile0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルの更新
	 * @param isLoad ロードであるならtrue
	 * @param fileSetting 外部設定ファイルを使用する場合の外部指定ファイル
	 */
	void updateIni(boolean isLoad, File fileSetting) {
		// A new DialogInit is keyed by menuName and classNameAction, so each menu and action pair
		// keeps its own stored values.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading must come before the per-component updateIni calls so that the loaded values are
		// available to copy into the components.
		if(isLoad) {
			if(fileSetting == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileSetting.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both loading and saving, so a new setting needs one line here,
		// and renaming a key stops older settings files from restoring it.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isLoad);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isLoad);
		dialogInit.updateIni(jRadioButtonTotalTriangleFew, "jRadioButtonTotalTriangleFew", isLoad);
		dialogInit.updateIni(jRadioButtonTotalTriangleMany, "jRadioButtonTotalTriangleMany", isLoad);
		dialogInit.updateIni(jCheckBoxProcessInsertIntersection, "jCheckBoxProcessInsertIntersection", isLoad);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isLoad);
		// Saving runs only after every component value has been gathered above; on the load path
		// updateEnabled runs instead, after the new values are in place.
		if(!isLoad) {
			if(fileSetting == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileSetting.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * ボタンの選択肢の状態を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * Call before each display, because the same dialog instance keeps isOK from its previous use.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}
	
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	boolean isTotalTriangleFew() {
		return jRadioButtonTotalTriangleFew.isSelected();
	}

	boolean isTotalTriangleMany() {
		return jRadioButtonTotalTriangleMany.isSelected();
	}

	boolean isProcessInsertIntersection() {
		return jCheckBoxProcessInsertIntersection.isSelected();
	}

	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力の正しさをチェックする
	 * @return 入力文字列が正しい場合はtrue
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so the user sees one message at a
		// time and the dialog stays open.
		if(!SwingUtil.checkString(menuName, "入力DXF", jTextFieldOpenDxf)) {
			return false;
		}
		if(!SwingUtil.checkString(menuName, "入力TIN", jTextFieldOpenTinTxt)) {
			return false;
		}
		if(!SwingUtil.checkString(menuName, "出力DXF", jTextFieldSaveDxf)) {
			return false;
		}
		// This applies in both file mode and folder mode. The comparison ignores case, so paths differing only
		// in letter case count as the same.
		if(jTextFieldOpenDxf.getText().compareToIgnoreCase(jTextFieldSaveDxf.getText()) == 0) {
			appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		return true;
	}

	/**
	 * 自分自身のフレームを親フレームの中央に移動する
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// For a parent at (100,50) sized 800x600 and a dialog of 400x300, the translate gives
		// (300,200). Each coordinate is then clamped into 0 to screen size minus dialog size, and
		// a dialog larger than the screen lands at 0.
		Dimension dimDialog = this.getSize();
		Dimension dimParent = parentFrame.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		Point pointLeftTop = parentFrame.getLocation();
		pointLeftTop.translate((dimParent.width - dimDialog.width) / 2, (dimParent.height - dimDialog.height) / 2);
		pointLeftTop.x = Math.max(0, Math.min(pointLeftTop.x, dimScreen.width - this.getSize().width));
		pointLeftTop.y = Math.max(0, Math.min(pointLeftTop.y, dimScreen.height - this.getSize().height));
		this.setLocation(pointLeftTop.x, pointLeftTop.y);
	}

	/**
	 * OKボタン押下時の処理
	 */
	private void processButtonOK() {
		if(!checkValid()) {
			return;
		}
		// Values are saved to the default settings, never to an external file chosen earlier, and
		// only after validation passes.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	
	/**
	 * キャンセルボタン押下時の処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but the edited values stay in this dialog instance's components.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定ファイル保存時の処理
	 */
	private void processButtonInitSave() {
		// A null result means the chooser was cancelled, and nothing is written.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if(fileSave != null) {
			updateIni(false, fileSave);
		}
	}
	
	/**
	 * 設定ファイル読込時の処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every field listed in updateIni with the file's values.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
