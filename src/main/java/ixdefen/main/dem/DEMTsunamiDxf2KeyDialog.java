/*
 * Collects the inputs for building levee data (.key) from a DXF file: the DXF path, one or more
 * layer names, the grid depth/elevation data path without extension, and the output .key path. The
 * constructor builds the modal layout in jbInit, then loads the last saved values through
 * updateIni, so the saved text replaces the empty defaults. OK validates all four fields, writes
 * them to the default settings, sets isOK and disposes; Cancel only clears isOK. Callers read the
 * outcome through isOK and the getters, and initialize clears the flag before the dialog is
 * reused.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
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

/**
 * DXFから堤防データ(.key)作成 の ダイアログ
 */
class DEMTsunamiDxf2KeyDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it
	 * true, and it stays true until initialize or Cancel clears it.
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
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldLayerName = new JTextField(10);
	private final JPanel jPanelLayerName = new JPanel();
	private final JTextField jTextFieldOpenNon = new JTextField(30);
	private final JButton jButtonOpenNon = new JButton("選択...");
	private final JPanel jPanelOpenNon = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveKey = new JTextField(30);
	private final JButton jButtonSaveKey = new JButton("選択...");
	private final JPanel jPanelSaveKey = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMTsunamiDxf2KeyDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction still goes on to
		// load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the saved values overwrite the empty text set during layout; pack
		// comes last so the window size fits the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until a button disposes it, so
		// the getters can be read right afterwards.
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
				DialogHelp.processHelp("DEMTsunamiDxf2KeyDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("堤防のDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		// Each 選択... button writes the chosen path straight into its text field, which is what the
		// getters, the validation and the settings later read.
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerName.setLayout(new BorderLayout(0, 0));
		jPanelLayerName.add(new JLabel("堤防のレイヤ名 (複数はカンマ区切り) "), BorderLayout.WEST);
		jPanelLayerName.add(jTextFieldLayerName, BorderLayout.CENTER);
		jTextFieldLayerName.setText("");
		jPanelOpenNon.setLayout(new BorderLayout(0, 0));
		jPanelOpenNon.add(new JLabel("格子の水深・標高データ(拡張子なし) "), BorderLayout.WEST);
		jPanelOpenNon.add(jTextFieldOpenNon, BorderLayout.CENTER);
		jPanelOpenNon.add(jButtonOpenNon, BorderLayout.EAST);
		jButtonOpenNon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenNon, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three equal rows, one per input: DXF file, layer names and grid data.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerName);
		jPanelSection0.add(jPanelOpenNon);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveKey.setLayout(new BorderLayout(0, 0));
		jPanelSaveKey.add(new JLabel("堤防データ(.key)ファイル "), BorderLayout.WEST);
		jPanelSaveKey.add(jTextFieldSaveKey, BorderLayout.CENTER);
		jPanelSaveKey.add(jButtonSaveKey, BorderLayout.EAST);
		jButtonSaveKey.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveKey, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveKey);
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
		// A new DialogInit keyed by menuName is made on every call; one sequence of keys serves
		// both directions, so reading happens before the field loop and saving after it.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field's name; renaming a key means values stored under the old key
		// are no longer loaded.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerName, "jTextFieldLayerName", isRead);
		dialogInit.updateIni(jTextFieldOpenNon, "jTextFieldOpenNon", isRead);
		dialogInit.updateIni(jTextFieldSaveKey, "jTextFieldSaveKey", isRead);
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
	 * 堤防のDXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 格子の水深・標高データ(拡張子なし)
	 * @return String
	 */
	String getOpenNon() {
		return jTextFieldOpenNon.getText();
	}

	/**
	 * 堤防データ(.key)ファイル
	 * @return String
	 */
	String getSaveKey() {
		return jTextFieldSaveKey.getText();
	}

	/**
	 * 堤防のレイヤ名 (カンマで区切った名前、空の名前は除く)
	 * @return String[]
	 */
	String[] getLayerName() {
		// Example: " A, ,B," splits into " A", " " and "B" (String.split drops the trailing empty
		// piece); trimming gives "A", "" and "B", and the result is {"A", "B"}. Empty text splits
		// into one empty piece, so the result is an empty array.
		String[] names = jTextFieldLayerName.getText().split(",");
		ArrayList<String> list = new ArrayList<String>(names.length);
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (name.length() > 0) {
				list.add(name);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in display order and checking stops at the first failure, so later
		// fields are not examined once one fails.
		if (!SwingUtil.checkString(menuName, "堤防のDXFファイル", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堤防のレイヤ名 (複数はカンマ区切り)", jTextFieldLayerName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "格子の水深・標高データ(拡張子なし)", jTextFieldOpenNon)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堤防データ(.key)ファイル", jTextFieldSaveKey)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is meaningful here because the constructor has already called pack. Example: a
		// parent at (100, 50) sized 800x600 and a dialog of 400x300 give (100 + 200, 50 + 150) =
		// (300, 200); on a 1920x1080 screen x is then held within 0..1520 and y within 0..780. A
		// dialog larger than the screen gets a negative upper limit, and max puts it at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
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
		// Settings are saved only after validation passes and before dispose, so invalid entries
		// never reach the default settings.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The fields are not restored, so anything typed before cancelling stays in the dialog if
		// it is shown again; only the saved settings are left unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged; otherwise the fields are written only to the
		// chosen file, not to the default settings.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current field values with those in the chosen file; the default
		// settings are not written until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
