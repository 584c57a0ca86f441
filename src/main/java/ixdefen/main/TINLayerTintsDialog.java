/*
 * Modal dialog that gathers the inputs for saving layer-tinted DXF from a TIN: a CSV of elevations
 * and colour numbers, an output DXF file, and whether entities are written as 3DFACE or as
 * polylines. Construction builds the components, loads saved settings over the defaults, and
 * packs. The caller clears the flag with initialize, shows the dialog, and after setVisible
 * returns reads isOK and the getters. OK requires both file names to pass SwingUtil.checkString,
 * stores every field in the default settings and closes; Cancel only closes. The settings buttons
 * save or load all four fields to a chosen file.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 保存 段彩DXF の ダイアログ
 */
class TINLayerTintsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only the OK and Cancel handlers set this. initialize must clear it before each reuse so an
	 * earlier OK is not reported again.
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
	private final JTextField jTextFieldCsvInName = new JTextField();
	private final JButton jButtonCsvInName = new JButton("選択...");
	private final JPanel jPanelCsvInName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDxfOutName = new JTextField();
	private final JButton jButtonDxfOutName = new JButton("選択...");
	private final JPanel jPanelDxfOutName = new JPanel();
	/**
	 * Groups the two entity radio buttons so selecting one deselects the other.
	 */
	private final ButtonGroup buttonGroupEntity = new ButtonGroup();
	private final JPanel jPanelEntity = new JPanel();
	private final JRadioButton jRadioButtonEntity3DFACE = new JRadioButton("3DFACE で書く");
	private final JRadioButton jRadioButtonEntityPolyline = new JRadioButton("ポリラインで書く");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINLayerTintsDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Order matters. The components must exist before saved values are loaded into them, and
		// pack runs last so the size fits the loaded file names.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality is what makes setVisible(true) wait until an OK or Cancel handler disposes the
		// dialog.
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
				DialogHelp.processHelp("TINLayerTintsDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCsvInName.setLayout(new BorderLayout(0, 0));
		jPanelCsvInName.add(new JLabel("標高値と色番号のCSVファイル "), BorderLayout.WEST);
		jPanelCsvInName.add(jTextFieldCsvInName, BorderLayout.CENTER);
		jPanelCsvInName.add(jButtonCsvInName, BorderLayout.EAST);
		jButtonCsvInName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsvInName, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "段彩", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCsvInName);
		jPanelCenter.add(jPanelSection0);
		jPanelDxfOutName.setLayout(new BorderLayout(0, 0));
		jPanelDxfOutName.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelDxfOutName.add(jTextFieldDxfOutName, BorderLayout.CENTER);
		jPanelDxfOutName.add(jButtonDxfOutName, BorderLayout.EAST);
		jButtonDxfOutName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldDxfOutName, 0, appMediator.getLandFrame());
			}
		});
		// Uses one row with as many columns as there are buttons, so the two choices sit side by
		// side.
		jPanelEntity.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupEntity.add(jRadioButtonEntity3DFACE);
		jPanelEntity.add(jRadioButtonEntity3DFACE);
		// Makes 3DFACE the entity type when no saved setting overrides it.
		jRadioButtonEntity3DFACE.setSelected(true);
		buttonGroupEntity.add(jRadioButtonEntityPolyline);
		jPanelEntity.add(jRadioButtonEntityPolyline);
		jPanelSection1.setBorder(new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelDxfOutName);
		jPanelSection1.add(jPanelEntity);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// When reading, the file is loaded first and each component is then set from its key. When
		// writing, each value is put under its key and the file is saved afterwards. Each radio
		// button is stored under its own key. The key strings are what the settings hold, so
		// renaming one drops previously saved values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldCsvInName, "jTextFieldCsvInName", isRead);
		dialogInit.updateIni(jTextFieldDxfOutName, "jTextFieldDxfOutName", isRead);
		dialogInit.updateIni(jRadioButtonEntity3DFACE, "jRadioButtonEntity3DFACE", isRead);
		dialogInit.updateIni(jRadioButtonEntityPolyline, "jRadioButtonEntityPolyline", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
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
	 * 標高値と色番号のCSVファイル
	 * @return String
	 */
	String getCsvInName() {
		// Returned exactly as typed, with no trimming or path resolution; it has passed checkValid
		// only if the dialog closed through OK.
		return jTextFieldCsvInName.getText();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getDxfOutName() {
		return jTextFieldDxfOutName.getText();
	}

	/**
	 * 3DFACE で書く の場合true
	 * @return boolean
	 */
	boolean isEntity3DFACE() {
		// Read straight from the button. The button group keeps this and isEntityPolyline from
		// both being true.
		return jRadioButtonEntity3DFACE.isSelected();
	}

	/**
	 * ポリラインで書く の場合true
	 * @return boolean
	 */
	boolean isEntityPolyline() {
		return jRadioButtonEntityPolyline.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing name, so one press reports at most one field.
		if (!SwingUtil.checkString(menuName, "標高値と色番号のCSVファイル", jTextFieldCsvInName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFファイル", jTextFieldDxfOutName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Must follow pack because it uses the dialog's size. The dialog centre is aligned with
		// the parent centre, and each coordinate is then clamped to 0..screen minus dialog size.
		// For example, a 400-wide dialog on a 1920-wide screen can start no further right than
		// 1520.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are stored only after validation passes, so a rejected name never reaches the
		// default settings.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the saved settings untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result means no file was chosen, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from the chosen file replaces all four fields in the dialog; a null result
		// leaves them as they are.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
