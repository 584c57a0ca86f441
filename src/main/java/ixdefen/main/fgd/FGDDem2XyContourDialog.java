/*
 * Collects the settings for making contour lines from a folder of elevation-model XML. The input
 * section takes the folder, the source mesh spacing (1, 5 or 10 m) and a plane rectangular zone
 * number. The contour section sets the interval, and the output section takes up to four
 * destination paths plus a 2D or 3D shapefile choice. The constructor builds the components with
 * defaults, then overlays the stored settings and packs. The modal dialog returns to its caller
 * when OK or Cancel disposes it. OK requires only the input folder, saves the settings and sets
 * the flag isOK reports; getStepDouble then converts the selected interval button into metres.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 基盤地図情報の数値標高モデルから等高線作成 の ダイアログ
 */
class FGDDem2XyContourDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag. Only a validated OK sets it to true; Cancel and initialize clear it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	/**
	 * The three mesh buttons share this group, so choosing one clears the others; each button is
	 * stored under its own key in updateIni.
	 */
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JRadioButton jRadioButtonMeshSize01 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize05 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize10 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The seven interval buttons share this group. getStepDouble reads their selection state, not
	 * their labels.
	 */
	private final ButtonGroup buttonGroupStep = new ButtonGroup();
	private final JPanel jPanelStep = new JPanel();
	private final JRadioButton jRadioButtonStep00100 = new JRadioButton("0.1");
	private final JRadioButton jRadioButtonStep00200 = new JRadioButton("0.2");
	private final JRadioButton jRadioButtonStep00500 = new JRadioButton("0.5");
	private final JRadioButton jRadioButtonStep01000 = new JRadioButton("1");
	private final JRadioButton jRadioButtonStep02000 = new JRadioButton("2");
	private final JRadioButton jRadioButtonStep05000 = new JRadioButton("5");
	private final JRadioButton jRadioButtonStep10000 = new JRadioButton("10");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxfWhole = new JTextField(30);
	private final JButton jButtonSaveDxfWhole = new JButton("選択...");
	private final JPanel jPanelSaveDxfWhole = new JPanel();
	private final JTextField jTextFieldSaveShpContour = new JTextField(30);
	private final JButton jButtonSaveShpContour = new JButton("選択...");
	private final JPanel jPanelSaveShpContour = new JPanel();
	/**
	 * This group holds the 2D and 3D shapefile choice, but only isShp2D exposes it.
	 */
	private final ButtonGroup buttonGroupShp = new ButtonGroup();
	private final JPanel jPanelShp = new JPanel();
	private final JRadioButton jRadioButtonShp2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonShp3D = new JRadioButton("3次元");
	private final JTextField jTextFieldSaveDxfConfirm = new JTextField(30);
	private final JButton jButtonSaveDxfConfirm = new JButton("選択...");
	private final JPanel jPanelSaveDxfConfirm = new JPanel();
	private final JTextField jTextFieldSaveShpConfirm = new JTextField(30);
	private final JButton jButtonSaveShpConfirm = new JButton("選択...");
	private final JPanel jPanelSaveShpConfirm = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyContourDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, and construction goes on to load the settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so stored values replace the defaults set there: the 1 m mesh,
		// the 1 m interval and the 2D shapefile type.
		updateIni(true, null);
		// The packed size, taken after every component and loaded value is in place, is the size
		// setLocationToCenter centres on.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller blocks in setVisible(true) until OK or Cancel
		// disposes it.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("FGDDem2XyContourDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelMeshSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshSize.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshSize.add(jRadioButtonMeshSize01);
		jPanelMeshSize.add(jRadioButtonMeshSize01);
		// The 1 m mesh starts selected; stored settings may choose another.
		jRadioButtonMeshSize01.setSelected(true);
		buttonGroupMeshSize.add(jRadioButtonMeshSize05);
		jPanelMeshSize.add(jRadioButtonMeshSize05);
		buttonGroupMeshSize.add(jRadioButtonMeshSize10);
		jPanelMeshSize.add(jRadioButtonMeshSize10);
		// The zone combo box is filled here, before the constructor's updateIni, so a stored zone
		// selection has entries to land on.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// There are three rows for the three components added below. A fourth component would make
		// GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelMeshSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelStep.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelStep.add(new JLabel("等高線の間隔(メートル)"));
		buttonGroupStep.add(jRadioButtonStep00100);
		jPanelStep.add(jRadioButtonStep00100);
		buttonGroupStep.add(jRadioButtonStep00200);
		jPanelStep.add(jRadioButtonStep00200);
		buttonGroupStep.add(jRadioButtonStep00500);
		jPanelStep.add(jRadioButtonStep00500);
		buttonGroupStep.add(jRadioButtonStep01000);
		jPanelStep.add(jRadioButtonStep01000);
		// The 1 m interval is the default; the other six buttons start unselected because they
		// share buttonGroupStep.
		jRadioButtonStep01000.setSelected(true);
		buttonGroupStep.add(jRadioButtonStep02000);
		jPanelStep.add(jRadioButtonStep02000);
		buttonGroupStep.add(jRadioButtonStep05000);
		jPanelStep.add(jRadioButtonStep05000);
		buttonGroupStep.add(jRadioButtonStep10000);
		jPanelStep.add(jRadioButtonStep10000);
		jPanelSection1.setBorder(new TitledBorder(null, "等高線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelStep);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxfWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfWhole.add(new JLabel("等高線のDXF "), BorderLayout.WEST);
		jPanelSaveDxfWhole.add(jTextFieldSaveDxfWhole, BorderLayout.CENTER);
		jPanelSaveDxfWhole.add(jButtonSaveDxfWhole, BorderLayout.EAST);
		jButtonSaveDxfWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpContour.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpContour.add(new JLabel("等高線のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpContour.add(jTextFieldSaveShpContour, BorderLayout.CENTER);
		jPanelSaveShpContour.add(jButtonSaveShpContour, BorderLayout.EAST);
		jButtonSaveShpContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpContour, 0, appMediator.getLandFrame());
			}
		});
		jPanelShp.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShp.add(new JLabel("シェープファイルのタイプ"));
		buttonGroupShp.add(jRadioButtonShp2D);
		jPanelShp.add(jRadioButtonShp2D);
		jRadioButtonShp2D.setSelected(true);
		buttonGroupShp.add(jRadioButtonShp3D);
		jPanelShp.add(jRadioButtonShp3D);
		jPanelSaveDxfConfirm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfConfirm.add(new JLabel("確認用の範囲のDXF "), BorderLayout.WEST);
		jPanelSaveDxfConfirm.add(jTextFieldSaveDxfConfirm, BorderLayout.CENTER);
		jPanelSaveDxfConfirm.add(jButtonSaveDxfConfirm, BorderLayout.EAST);
		jButtonSaveDxfConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfConfirm, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpConfirm.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpConfirm.add(new JLabel("確認用の範囲のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpConfirm.add(jTextFieldSaveShpConfirm, BorderLayout.CENTER);
		jPanelSaveShpConfirm.add(jButtonSaveShpConfirm, BorderLayout.EAST);
		jButtonSaveShpConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpConfirm, 0, appMediator.getLandFrame());
			}
		});
		// Any of the four output paths may be left blank, because checkValid tests only the input
		// folder.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// These five rows hold the two contour outputs, the shapefile type and the two check-range
		// outputs; the row count must match the number of components added.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxfWhole);
		jPanelSection2.add(jPanelSaveShpContour);
		jPanelSection2.add(jPanelShp);
		jPanelSection2.add(jPanelSaveDxfConfirm);
		jPanelSection2.add(jPanelSaveShpConfirm);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by the menu name is made on each call, so this dialog's settings
		// stay separate from other menus' settings.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the store is loaded before the components are updated. On write, the components
		// are copied out before the store is saved, so the two halves only work in this order.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is paired with one fixed key for both directions; the names written here
		// are the names looked up on the next read.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize01, "jRadioButtonMeshSize01", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize05, "jRadioButtonMeshSize05", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize10, "jRadioButtonMeshSize10", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Each of the seven interval buttons is stored separately under its own key, which is how
		// a loaded file restores which interval was on.
		dialogInit.updateIni(jRadioButtonStep00100, "jRadioButtonStep00100", isRead);
		dialogInit.updateIni(jRadioButtonStep00200, "jRadioButtonStep00200", isRead);
		dialogInit.updateIni(jRadioButtonStep00500, "jRadioButtonStep00500", isRead);
		dialogInit.updateIni(jRadioButtonStep01000, "jRadioButtonStep01000", isRead);
		dialogInit.updateIni(jRadioButtonStep02000, "jRadioButtonStep02000", isRead);
		dialogInit.updateIni(jRadioButtonStep05000, "jRadioButtonStep05000", isRead);
		dialogInit.updateIni(jRadioButtonStep10000, "jRadioButtonStep10000", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfWhole, "jTextFieldSaveDxfWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveShpContour, "jTextFieldSaveShpContour", isRead);
		dialogInit.updateIni(jRadioButtonShp2D, "jRadioButtonShp2D", isRead);
		dialogInit.updateIni(jRadioButtonShp3D, "jRadioButtonShp3D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfConfirm, "jTextFieldSaveDxfConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveShpConfirm, "jTextFieldSaveShpConfirm", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize01() {
		return jRadioButtonMeshSize01.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize05() {
		return jRadioButtonMeshSize05.isSelected();
	}

	/**
	 * 10mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize10() {
		return jRadioButtonMeshSize10.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The result is one-based: index 0 gives 1 and index 4 gives 5.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 0.1 の場合true
	 * @return boolean
	 */
	boolean isStep00100() {
		return jRadioButtonStep00100.isSelected();
	}

	/**
	 * 0.2 の場合true
	 * @return boolean
	 */
	boolean isStep00200() {
		return jRadioButtonStep00200.isSelected();
	}

	/**
	 * 0.5 の場合true
	 * @return boolean
	 */
	boolean isStep00500() {
		return jRadioButtonStep00500.isSelected();
	}

	/**
	 * 1 の場合true
	 * @return boolean
	 */
	boolean isStep01000() {
		return jRadioButtonStep01000.isSelected();
	}

	/**
	 * 2 の場合true
	 * @return boolean
	 */
	boolean isStep02000() {
		return jRadioButtonStep02000.isSelected();
	}

	/**
	 * 5 の場合true
	 * @return boolean
	 */
	boolean isStep05000() {
		return jRadioButtonStep05000.isSelected();
	}

	/**
	 * 10 の場合true
	 * @return boolean
	 */
	boolean isStep10000() {
		return jRadioButtonStep10000.isSelected();
	}

	/**
	 * 等高線の間隔(メートル)
	 * @return double
	 */
	double getStepDouble() {
		// This tests the buttons from the smallest interval upward and returns the value of the
		// first selected one; for example, the "2" button gives 2.0.
		if (jRadioButtonStep00100.isSelected()) {
			return 0.1;
		}
		if (jRadioButtonStep00200.isSelected()) {
			return 0.2;
		}
		if (jRadioButtonStep00500.isSelected()) {
			return 0.5;
		}
		if (jRadioButtonStep01000.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonStep02000.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonStep05000.isSelected()) {
			return 5.0;
		}
		// The 10 m button is never tested directly. 10.0 is returned whenever none of the first
		// six buttons is selected.
		return 10.0;
	}

	/**
	 * 等高線のDXF
	 * @return String
	 */
	String getSaveDxfWhole() {
		return jTextFieldSaveDxfWhole.getText();
	}

	/**
	 * 等高線のシェープファイル
	 * @return String
	 */
	String getSaveShpContour() {
		return jTextFieldSaveShpContour.getText();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		// This reports only the 2D button; there is no separate getter for 3D.
		return jRadioButtonShp2D.isSelected();
	}

	/**
	 * 確認用の範囲のDXF
	 * @return String
	 */
	String getSaveDxfConfirm() {
		return jTextFieldSaveDxfConfirm.getText();
	}

	/**
	 * 確認用の範囲のシェープファイル
	 * @return String
	 */
	String getSaveShpConfirm() {
		return jTextFieldSaveShpConfirm.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder is required. Blank output paths pass, matching the section title
		// that says omitted outputs are not produced.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// The parent's corner is the starting point. For a parent at (200, 100) sized 1200x900 and
		// a 700x500 dialog, the translate adds (250, 200) to give (450, 300).
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen. On a 1280x720 screen the limits are 580 for x and
		// 220 for y, so (450, 300) becomes (450, 220).
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Without an input folder the method returns early, so the dialog stays open and isOK is
		// unchanged.
		if (!checkValid()) {
			return;
		}
		// The settings are saved before the flag is set and the dialog disposed, so the next
		// dialog for this menu starts from the values just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the store; it only clears the flag and closes.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write. This path does not run checkValid, so a blank input folder
		// can be saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites every paired component in place. The dialog stays open and
		// isOK keeps its value.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
