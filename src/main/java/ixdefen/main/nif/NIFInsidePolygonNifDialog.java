/*
 * Collects the settings for building an inside-polygon NIF2 from NIF2 data in a modal dialog. The
 * inputs are the NIF2 folder, two CSV files, and the layer and line type of the polygons and
 * annotations to refer to. The outputs are the save folder, whether to copy the referenced
 * polygons, and the output polygon layer and line type. The constructor builds the components in
 * jbInit and then loads the saved values through updateIni, so saved values override the "0"
 * defaults set there. The caller shows the dialog, which blocks until OK or Cancel disposes it,
 * then reads isOK and the getters. The int getters parse text that checkValid has confirmed with
 * checkInt only on the OK path.
 */
package ixdefen.main.nif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * NIF2から内側ポリゴンNIF2作成 の ダイアログ
 */
class NIFInsidePolygonNifDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Title, DialogInit section name and validation message title. Settings are stored per menu
	 * name.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after processButtonOk has validated and saved. Cancel or closing the
	 * window leaves it false.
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
	private final JTextField jTextFieldFolderOpen = new JTextField();
	private final JButton jButtonFolderOpen = new JButton("選択...");
	private final JPanel jPanelFolderOpen = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final JTextField jTextFieldOpenCsv2 = new JTextField();
	private final JButton jButtonOpenCsv2 = new JButton("選択...");
	private final JPanel jPanelOpenCsv2 = new JPanel();
	private final JTextField jTextFieldInputPolygonLayer = new JTextField();
	private final JPanel jPanelInputPolygonLayer = new JPanel();
	private final JTextField jTextFieldInputPolygonLinetype = new JTextField();
	private final JPanel jPanelInputPolygonLinetype = new JPanel();
	private final JTextField jTextFieldInputAnnotationLayer = new JTextField();
	private final JPanel jPanelInputAnnotationLayer = new JPanel();
	private final JTextField jTextFieldInputAnnotationLinetype = new JTextField();
	private final JPanel jPanelInputAnnotationLinetype = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSave = new JTextField();
	private final JButton jButtonFolderSave = new JButton("選択...");
	private final JPanel jPanelFolderSave = new JPanel();
	private final JCheckBox jCheckBoxCopyPolygon = new JCheckBox("参照したポリゴンを出力する");
	private final JTextField jTextFieldOutputPolygonLayer = new JTextField();
	private final JPanel jPanelOutputPolygonLayer = new JPanel();
	private final JTextField jTextFieldOutputPolygonLinetype = new JTextField();
	private final JPanel jPanelOutputPolygonLinetype = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NIFInsidePolygonNifDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed. The dialog is still built and may be missing
		// components.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values overwrite the "0" defaults, and before pack so the
		// size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after dispose.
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
				// Help key for this dialog. It must match the help entry name.
				DialogHelp.processHelp("NIFInsidePolygonNifDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpen.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpen.add(new JLabel("NIF2(.dat)のフォルダ "), BorderLayout.WEST);
		jPanelFolderOpen.add(jTextFieldFolderOpen, BorderLayout.CENTER);
		jPanelFolderOpen.add(jButtonFolderOpen, BorderLayout.EAST);
		jButtonFolderOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenNif(false, jTextFieldFolderOpen, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(new JLabel("種別定義CSV(種別,離れ,レイヤ,ラインタイプ,結合) "), BorderLayout.WEST);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both CSV pickers use the same arguments and differ only in the target field.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv2.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv2.add(new JLabel("注記指定CSV(注記,種別...) "), BorderLayout.WEST);
		jPanelOpenCsv2.add(jTextFieldOpenCsv2, BorderLayout.CENTER);
		jPanelOpenCsv2.add(jButtonOpenCsv2, BorderLayout.EAST);
		jButtonOpenCsv2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv2, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputPolygonLayer.setLayout(new BorderLayout(0, 0));
		jPanelInputPolygonLayer.add(new JLabel("参照するポリゴンのレイヤ "), BorderLayout.WEST);
		jPanelInputPolygonLayer.add(jTextFieldInputPolygonLayer, BorderLayout.CENTER);
		// Default used until updateIni loads a saved value. It also makes the field pass checkInt
		// if nothing is saved.
		jTextFieldInputPolygonLayer.setText("0");
		jPanelInputPolygonLinetype.setLayout(new BorderLayout(0, 0));
		jPanelInputPolygonLinetype.add(new JLabel("参照するポリゴンのラインタイプ "), BorderLayout.WEST);
		jPanelInputPolygonLinetype.add(jTextFieldInputPolygonLinetype, BorderLayout.CENTER);
		jTextFieldInputPolygonLinetype.setText("0");
		jPanelInputAnnotationLayer.setLayout(new BorderLayout(0, 0));
		jPanelInputAnnotationLayer.add(new JLabel("参照する注記のレイヤ "), BorderLayout.WEST);
		jPanelInputAnnotationLayer.add(jTextFieldInputAnnotationLayer, BorderLayout.CENTER);
		jTextFieldInputAnnotationLayer.setText("0");
		jPanelInputAnnotationLinetype.setLayout(new BorderLayout(0, 0));
		jPanelInputAnnotationLinetype.add(new JLabel("参照する注記のラインタイプ "), BorderLayout.WEST);
		jPanelInputAnnotationLinetype.add(jTextFieldInputAnnotationLinetype, BorderLayout.CENTER);
		jTextFieldInputAnnotationLinetype.setText("0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows, matching the seven rows added below. Adding a row means raising this count,
		// or GridLayout will rearrange into extra columns.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpen);
		jPanelSection0.add(jPanelOpenCsv1);
		jPanelSection0.add(jPanelOpenCsv2);
		jPanelSection0.add(jPanelInputPolygonLayer);
		jPanelSection0.add(jPanelInputPolygonLinetype);
		jPanelSection0.add(jPanelInputAnnotationLayer);
		jPanelSection0.add(jPanelInputAnnotationLinetype);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSave.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave.add(new JLabel("NIF2(.dat)の保存フォルダ "), BorderLayout.WEST);
		jPanelFolderSave.add(jTextFieldFolderSave, BorderLayout.CENTER);
		jPanelFolderSave.add(jButtonFolderSave, BorderLayout.EAST);
		jButtonFolderSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveNif(false, jTextFieldFolderSave, appMediator.getLandFrame());
			}
		});
		jPanelOutputPolygonLayer.setLayout(new BorderLayout(0, 0));
		jPanelOutputPolygonLayer.add(new JLabel("出力するポリゴンのレイヤ "), BorderLayout.WEST);
		jPanelOutputPolygonLayer.add(jTextFieldOutputPolygonLayer, BorderLayout.CENTER);
		// Output layer and line type also default to "0" until a saved value is loaded.
		jTextFieldOutputPolygonLayer.setText("0");
		jPanelOutputPolygonLinetype.setLayout(new BorderLayout(0, 0));
		jPanelOutputPolygonLinetype.add(new JLabel("出力するポリゴンのラインタイプ "), BorderLayout.WEST);
		jPanelOutputPolygonLinetype.add(jTextFieldOutputPolygonLinetype, BorderLayout.CENTER);
		jTextFieldOutputPolygonLinetype.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: save folder, copy checkbox, output layer and output line type, in that order.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSave);
		jPanelSection1.add(jCheckBoxCopyPolygon);
		jPanelSection1.add(jPanelOutputPolygonLayer);
		jPanelSection1.add(jPanelOutputPolygonLinetype);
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
		// A new DialogInit for each call. No read state is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings. A chosen file is read with problems reported
			// to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is what is stored. Renaming one loses the values saved under the old
		// key.
		dialogInit.updateIni(jTextFieldFolderOpen, "jTextFieldFolderOpen", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv2, "jTextFieldOpenCsv2", isRead);
		dialogInit.updateIni(jTextFieldInputPolygonLayer, "jTextFieldInputPolygonLayer", isRead);
		dialogInit.updateIni(jTextFieldInputPolygonLinetype, "jTextFieldInputPolygonLinetype", isRead);
		dialogInit.updateIni(jTextFieldInputAnnotationLayer, "jTextFieldInputAnnotationLayer", isRead);
		dialogInit.updateIni(jTextFieldInputAnnotationLinetype, "jTextFieldInputAnnotationLinetype", isRead);
		dialogInit.updateIni(jTextFieldFolderSave, "jTextFieldFolderSave", isRead);
		// The checkbox is stored as well, so the copy choice survives between sessions.
		dialogInit.updateIni(jCheckBoxCopyPolygon, "jCheckBoxCopyPolygon", isRead);
		dialogInit.updateIni(jTextFieldOutputPolygonLayer, "jTextFieldOutputPolygonLayer", isRead);
		dialogInit.updateIni(jTextFieldOutputPolygonLinetype, "jTextFieldOutputPolygonLinetype", isRead);
		// Saving happens after every field has been copied in, so the file holds the current
		// values.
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
	 * NIF2(.dat)のフォルダ
	 * @return String
	 */
	String getFolderOpen() {
		return jTextFieldFolderOpen.getText();
	}

	/**
	 * 種別定義CSV(種別,離れ,レイヤ,ラインタイプ,結合)
	 * @return String
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * 注記指定CSV(注記,種別...)
	 * @return String
	 */
	String getOpenCsv2() {
		return jTextFieldOpenCsv2.getText();
	}

	/**
	 * 参照するポリゴンのレイヤ
	 * @return int
	 */
	int getInputPolygonLayer() {
		// Parses the field with StringUtil.parseInt. The text is only confirmed as an integer by
		// checkValid on the OK path, so read this after isOK() is true.
		return StringUtil.parseInt(jTextFieldInputPolygonLayer.getText());
	}

	/**
	 * 参照するポリゴンのラインタイプ
	 * @return int
	 */
	int getInputPolygonLinetype() {
		return StringUtil.parseInt(jTextFieldInputPolygonLinetype.getText());
	}

	/**
	 * 参照する注記のレイヤ
	 * @return int
	 */
	int getInputAnnotationLayer() {
		// Like the polygon layer, the annotation layer text is only confirmed by checkValid on the
		// OK path.
		return StringUtil.parseInt(jTextFieldInputAnnotationLayer.getText());
	}

	/**
	 * 参照する注記のラインタイプ
	 * @return int
	 */
	int getInputAnnotationLinetype() {
		return StringUtil.parseInt(jTextFieldInputAnnotationLinetype.getText());
	}

	/**
	 * NIF2(.dat)の保存フォルダ
	 * @return String
	 */
	String getFolderSave() {
		return jTextFieldFolderSave.getText();
	}

	/**
	 * 参照したポリゴンを出力する の場合true
	 * @return boolean
	 */
	boolean isCopyPolygon() {
		// The copy choice is not validated, since a checkbox is always either on or off.
		return jCheckBoxCopyPolygon.isSelected();
	}

	/**
	 * 出力するポリゴンのレイヤ
	 * @return int
	 */
	int getOutputPolygonLayer() {
		// Parsed the same way as the input values. checkValid confirmed the text as an integer
		// when OK was accepted.
		return StringUtil.parseInt(jTextFieldOutputPolygonLayer.getText());
	}

	/**
	 * 出力するポリゴンのラインタイプ
	 * @return int
	 */
	int getOutputPolygonLinetype() {
		return StringUtil.parseInt(jTextFieldOutputPolygonLinetype.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so only one problem is
		// reported per OK press.
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)のフォルダ", jTextFieldFolderOpen)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "種別定義CSV(種別,離れ,レイヤ,ラインタイプ,結合)", jTextFieldOpenCsv1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "注記指定CSV(注記,種別...)", jTextFieldOpenCsv2)) {
			return false;
		}
		// The trailing true is passed to every integer check. What it allows is decided inside
		// SwingUtil.checkInt.
		if (!SwingUtil.checkInt(menuName, "参照するポリゴンのレイヤ", jTextFieldInputPolygonLayer, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "参照するポリゴンのラインタイプ", jTextFieldInputPolygonLinetype, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "参照する注記のレイヤ", jTextFieldInputAnnotationLayer, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "参照する注記のラインタイプ", jTextFieldInputAnnotationLinetype, true)) {
			return false;
		}
		// The output folder is required, like the three inputs above it.
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)の保存フォルダ", jTextFieldFolderSave)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "出力するポリゴンのレイヤ", jTextFieldOutputPolygonLayer, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "出力するポリゴンのラインタイプ", jTextFieldOutputPolygonLinetype, true)) {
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
		Point pointParent = parent.getLocation();
		// Centers on the parent. Example: parent at (200,100) and 600x400, dialog 700x500, shift
		// by (-50,-50) to get (150,50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The min keeps the far edge on screen and the max keeps the near edge at 0 or more. If
		// the dialog is larger than the screen, it is placed at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open, isOK is unchanged and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Only a valid OK updates the default settings. Cancel never writes them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel discards all edits without saving.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// null means the user cancelled the chooser, so no file is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file refreshes every field, including the checkbox, and leaves the dialog
		// open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
