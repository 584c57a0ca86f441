/*
 * A modal Swing dialog collects the settings for correcting TIN text files: an input folder, an
 * optional range file (DXF, shapefile, KML or KMZ), a plane rectangular coordinate system, five
 * correction options and an output folder. The constructor lays out the components in jbInit,
 * fills the coordinate combo box, then loads stored values through updateIni(true, file).
 * updateIni binds every input component to a key in a DialogInit object and either reads stored
 * values into the components or writes the component values out. OK validates the input folder,
 * writes the settings to the default ini, sets isOK and disposes the dialog. The caller then reads
 * the choices through the package-private getters.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

/**
 * Package-private dialog; its public surface for callers is the constructor, initialize,
 * setLocationToCenter, updateIni and the getters.
 */
class TINTxtToCorrect0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, the DialogInit section and the field name in validation messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Becomes true only in processOk after validation passes; Cancel and initialize set it back to
	 * false.
	 */
	private boolean isOK;
	
	private AppMediator appMediator;
	/**
	 * Created lazily on the first selectOpenFile call and then reused, so folder and filter
	 * choices persist while this dialog lives.
	 */
	private JFileChooser jFileChooserOpenFile;
	
	/**
	 * Selection index is mapped to a system number by getCoordSystemNumber, which adds one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenFile = new JPanel();
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveTxtFinal = new JPanel();
	private final JTextField jTextFieldSaveTxtFinal = new JTextField();
	private final JButton jButtonSaveTxtFinal = new JButton();
	private final JLabel label = new JLabel("");
	private final JPanel jPanelProcessDeleteSameTriangle = new JPanel();
	private final JCheckBox jCheckBoxProcessDeleteSameTriangle = new JCheckBox("同じ形の三角ポリゴン（三角ポリゴンの重複）を削除する");
	private final JPanel jPanelProcessUpDownVertex = new JPanel();
	private final JCheckBox jCheckBoxProcessUpDownVertex = new JCheckBox("三角形の頂点のZ値を上下する（最も頻度が高いZ値にする）");
	private final JPanel jPanelDeleteZeroArea3D = new JPanel();
	private final JCheckBox jCheckBoxDeleteZeroArea3D = new JCheckBox("三次元の面積がゼロの三角形を削除する");
	private final JPanel jPanelProcessFilltriangleHole = new JPanel();
	private final JCheckBox jCheckBoxProcessFillTriangleHole = new JCheckBox("三角形の穴を埋める");
	private final JPanel jPanelDeleteZeroArea2D = new JPanel();
	private final JCheckBox jCheckBoxDeleteZeroArea2D = new JCheckBox("二次元の面積がゼロの三角形を削除する（垂直な三角形を削除する）");
	
	/**
	* コンストラクター
	*/
	TINTxtToCorrect0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		//jbInit
		try {
			// Exceptions are printed and swallowed, so construction continues even if layout fails
			// part way.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//平面直角座標系
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		//iniファイルの更新
		this.updateIni(true, file);
	}
	
	/*
	* ＧＵＩの設定
	*/
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until dispose, after which isOK and the
		// getters can be read.
		this.setModal(true);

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
		
		
		//———————————————————————————————————————————————————————————————————
		//【中央パネル】
		// TIN(.txt)ファイルの指定
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		JPanel jPanelOpenTxt = new JPanel();
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIN(.txt)ファイル(入力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxt);
		jPanelOpenTxt.setLayout(new BorderLayout());
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		JButton jButtonOpenTxt = new JButton();
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		
		// 空白
		jPanelCenter.add(jLabelSpace0);
		
		// 命令指定のDXF、shpファイルの選択
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"範囲指定DXF、シェープファイル、kml・kmz（指定がなければ空白）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(borderLayout1);
		// Field and button start disabled, so the range file path can only come from values loaded
		// through updateIni.
		jTextFieldOpenFile.setEditable(false);
		jTextFieldOpenFile.setEnabled(false);
		jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenFile.setEnabled(false);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenFile();
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		
		// 平面直角座標系
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		// Disabled from the start; its value is the one set by initialization or by loading
		// settings.
		jComboBoxCoordSystemNumber.setEnabled(false);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
		jPanelCenter.add(jLabelSpace1);
		
		// 処理--- 三角形の頂点を上下する
		jPanelProcessUpDownVertex.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessUpDownVertex);
		jPanelProcessUpDownVertex.setLayout(new GridLayout(1, 0, 0, 0));
		// The first four options default to selected; a stored value loaded by updateIni replaces
		// the default.
		jCheckBoxProcessUpDownVertex.setSelected(true);
		jPanelProcessUpDownVertex.add(jCheckBoxProcessUpDownVertex);
		
		// 処理--- 三次元の面積がゼロの三角形を除外
		jPanelDeleteZeroArea3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteZeroArea3D);
		jPanelDeleteZeroArea3D.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDeleteZeroArea3D.setSelected(true);
		jPanelDeleteZeroArea3D.add(jCheckBoxDeleteZeroArea3D);
		
		// 処理--- 二次元の面積がゼロの三角形を除外(垂直な三角形を除外)
		jPanelDeleteZeroArea2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteZeroArea2D);
		jPanelDeleteZeroArea2D.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDeleteZeroArea2D.setSelected(true);
		jPanelDeleteZeroArea2D.add(jCheckBoxDeleteZeroArea2D);
		
		// 処理--- 三角ポリゴンの重複を除去
		jPanelProcessDeleteSameTriangle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSameTriangle);
		jPanelProcessDeleteSameTriangle.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxProcessDeleteSameTriangle.setSelected(true);
		jPanelProcessDeleteSameTriangle.add(jCheckBoxProcessDeleteSameTriangle);
		
		// 処理--- 三角形の穴を埋める
		jPanelProcessFilltriangleHole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessFilltriangleHole);
		jPanelProcessFilltriangleHole.setLayout(new GridLayout(1, 0, 0, 0));
		// Left unselected and disabled, so only a loaded setting can change it.
		jCheckBoxProcessFillTriangleHole.setEnabled(false);
		jPanelProcessFilltriangleHole.add(jCheckBoxProcessFillTriangleHole);
		
		jPanelCenter.add(label);
		
		// TIN(.txt)ファイル(出力フォルダ)
		jPanelSaveTxtFinal.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIN(.txt)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTxtFinal);
		jPanelSaveTxtFinal.setLayout(new BorderLayout());
		jTextFieldSaveTxtFinal.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveTxtFinal.add(jTextFieldSaveTxtFinal, BorderLayout.CENTER);
		jButtonSaveTxtFinal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxtFinal, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveTxtFinal.setText("選択...");
		jPanelSaveTxtFinal.add(jButtonSaveTxtFinal, BorderLayout.EAST);
		
		//———————————————————————————————————————————————————————————————————
		//【南(下方)】OK 、キャンセルボタンのパネル配置
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// Components added without a constraint go to BorderLayout.CENTER, which is where
		// jPanelCenter ends up.
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		//「中央」「南(下方)」のパネル配置
		getContentPane().add(jPanelCenter);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINTxtToCorrect0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/*
	* iniファイルの更新
	*   iniファイルの読み込みで直接メンバーに代入
	*   iniファイルの書き込みの前にメンバーからコンポーネントの領域に初期化
	*/
	void updateIni(boolean read, File file) {
		// A fresh DialogInit per call, keyed by menu and action names, so reads and writes target
		// the same section.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//初期化データ (項目の内容、保存先)
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jCheckBoxProcessUpDownVertex, "jCheckBoxProcessUpDownVertex", read);
		dialogInit.updateIni(jCheckBoxDeleteZeroArea3D, "jCheckBoxDeleteZeroArea3D", read);
		dialogInit.updateIni(jCheckBoxDeleteZeroArea2D, "jCheckBoxDeleteZeroArea2D", read);
		dialogInit.updateIni(jCheckBoxProcessDeleteSameTriangle, "jCheckBoxProcessDeleteSameTriangle", read);
		dialogInit.updateIni(jCheckBoxProcessFillTriangleHole, "jCheckBoxProcessFillTriangleHole", read);
		dialogInit.updateIni(jTextFieldSaveTxtFinal, "jTextFieldSaveTxtFinal", read);
		//書き込み時はファイルに保存、読み込み時はコンポーネントの状態設定
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Runs only after a read, so any component states would follow the loaded values; its
			// body is empty.
			updateEnabled();
		}
	}

	/*
	* コンポーネントの状態設定
	*/
	private void updateEnabled() {
	}

	/*
	* 属性値の初期化
	*/
	void initialize() {
		// Resets the result so a reused dialog does not report an earlier OK.
		isOK = false;
	}
	
	/*
	* 属性値の抽出
	*/
	boolean isOK() {
		return isOK;
	}
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}
	int getCoordSystemNumber() {
		// Index 0 returns 1, index 8 returns 9; with no selection getSelectedIndex is -1 and the
		// result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	boolean isProcessUpDownVertex() {
		return jCheckBoxProcessUpDownVertex.isSelected();
	}
	boolean isDeleteZeroArea3D() {
		return jCheckBoxDeleteZeroArea3D.isSelected();
	}
	boolean isDeleteZeroArea2D() {
		return jCheckBoxDeleteZeroArea2D.isSelected();
	}
	boolean isProcesDeletesSameTriangle() {
		return jCheckBoxProcessDeleteSameTriangle.isSelected();
	}
	boolean isProcessFillTriangleHole() {
		return jCheckBoxProcessFillTriangleHole.isSelected();
	}
	String getSaveTxtFinal() {
		return jTextFieldSaveTxtFinal.getText();
	}
	
	/**
	* 属性の正当性をチェックする。
	*/
	private boolean checkValid() {
		// Only the input folder must be non-empty; the range file and output folder are not
		// checked here.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル(入力フォルダ)", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	// 命令指定のDXF、shpファイルの選択
	private void selectOpenFile() {
		if (jFileChooserOpenFile == null) {
			jFileChooserOpenFile = new JFileChooser();
			// Each call replaces the current filter, so SHP, set last, is the one active when the
			// chooser first opens.
			jFileChooserOpenFile.setFileFilter(new KMLFileFilter());
			jFileChooserOpenFile.setFileFilter(new KMZFileFilter());
			jFileChooserOpenFile.setFileFilter(new DXFFileFilter());
			jFileChooserOpenFile.setFileFilter(new SHPFileFilter());
			// The same value 190 is passed to setFolderName below, which links the remembered
			// folder between the two calls.
			LastFolder.updateCurrentDirectory(jFileChooserOpenFile, 190);
		}

		//ファイル選択ダイアログの表示
		int result = jFileChooserOpenFile.showOpenDialog(this);
		// Cancel or an error leaves the text field unchanged.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		//選択されたファイル
		File file = jFileChooserOpenFile.getSelectedFile();
		if (file == null) {
			return;
		}

		//フォルダの保存
		LastFolder.setFolderName(file, 190, "dxf"); //拡張子はないが、"dxf"にする

		// Stores the absolute path, so the saved setting does not depend on the working directory.
		jTextFieldOpenFile.setText(file.getAbsolutePath());
		
		return;
	}
	
	/**
	* このダイアログをフレームの中央に移動する
	*/
	void setLocationToCenter(JFrame frame) {
		// Needs the dialog sized first (for example after pack); with a zero size the dialog's
		// corner lands at the frame's centre.
		Dimension dimension1 = getSize();   //ダイアログのサイズ(フレームのサイズ)
		Dimension dimension2 = frame.getSize();   //親フレームのサイズ
		Dimension dimensionMonitor = getToolkit().getScreenSize();   //モニタのサイズ
		Point pointUL = frame.getLocation();
		// Example: frame at (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) =
		// (300,200).
		pointUL.translate((dimension2.width - dimension1.width)/2, (dimension2.height - dimension1.height)/2 );
		//画面外に出さない
		pointUL.x = Math.max(0, Math.min(pointUL.x, dimensionMonitor.width - getSize().width));
		pointUL.y = Math.max(0, Math.min(pointUL.y, dimensionMonitor.height - getSize().height));
		this.setLocation(pointUL.x, pointUL.y);
	}
	
	/**
	* OKボタンの処理
	*/
	private void processOk() {
		//①属性値の正当性をチェック
		if (!this.checkValid()) {
			return;
		}
		//②iniファイルの書き込み
		this.updateIni(false, null);
		//③属性値の設定
		isOK = true;
		//④ダイアログを破棄
		this.dispose();
	}
	/**
	* キャンセルボタンの処理
	*/
	private void processCancel() {
		// Discards the result without writing the ini, so the stored settings stay as they were.
		isOK = false;
		this.dispose();
	}
	/**
	* 設定を保存ボタンの処理
	*/
	private void processInitSave() {
		// A null file leaves both the components and the stored settings untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}
	/**
	* 設定を開くボタンの処理
	*/
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading a chosen file overwrites the current component values with the stored ones.
			this.updateIni(true, file);
		}
	}
}
