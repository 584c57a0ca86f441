/*
 * Builds and runs a modal settings dialog that collects an input LAS folder and an output CSV path
 * for listing point information. The constructor lays out the widgets through jbInit and then
 * loads saved values into the two text fields through updateIni. The same updateIni writes those
 * values back when OK is pressed or when settings are saved to a chosen file. A caller calls
 * initialize, pack and setLocationToCenter, shows the dialog, and reads isOK and the getters after
 * it closes. isOK is only set true after the input passes checkValid.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

class LASListupInformation1Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private	String					menuName;
	private	String					classNameAction;
	/**
	 * Result flag that the caller reads after the dialog closes; initialize and Cancel clear it,
	 * and only an OK with valid input sets it.
	 */
	private	boolean					isOK;
	private	AppMediator			appMediator;

	private final JTextField jTextFieldOpenLas = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 *	コンストラクタ
	 *	@param		menuName
	 *	@param		classNameAction
	 *	@param		file
	 *	@param		appMediator
	 */
	LASListupInformation1Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		//	タイトルをセットします。
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// jbInit must run before updateIni so the text fields already exist to receive saved
		// values; a layout failure is only printed, and construction still continues.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//	設定ファイルを読み込みします。
		updateIni(true, file);
	}

	/**
	 *	コンポーネントの初期化をします。
	 *	@throws Exception
	 */
	private void jbInit() throws Exception {
		// Three rows with a computed column count: the input panel, an empty spacer label and the
		// CSV panel, added in that order.
		jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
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

		// Because the dialog is modal, setVisible(true) blocks the caller until dispose, so isOK
		// and the getters are read only after the user has finished.
		setModal(true);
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

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		//	入力ファイルを選択するリスナーです。
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");

		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASListupInformation1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	
		jPanelCenter.add(jLabelSpace0);
		
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ポイント情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);

		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveCsv);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 *	設定ファイルを読み込み／書き出しをします。
	 *	@param read
	 *	@param file
	 */
	void updateIni(boolean read, File file) {
		// A null file uses the default settings store for this menu and class name; a given file
		// is read from or saved to its absolute path, with messages going to the report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading happens before the field updates and saving happens after them, so one call
		// loads the store and then fills the fields, or copies the fields and then writes the
		// store.
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		//	ダイアログの初期化／保存をします。
		dialogInit.updateIni(jTextFieldOpenLas,  "jTextFieldOpenLas",  read);
		dialogInit.updateIni(jTextFieldSaveCsv,  "jTextFieldSaveCsv",  read);

		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	/**
	 *	コンポーネントの使用可／不可を制御します。(このダイアログでは何もしません)
	 */
	private void updateEnabled() {
	}

	/**
	 *	ダイアログの初期化をします。
	 */
	void initialize() {
		// Cleared before each showing so that an OK from an earlier run is not taken as this run's
		// answer.
		isOK = false;
	}

	/**
	 *	isOK の値を獲得します。
	 *	@return		isOK
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 *	入力LASフォルダ名を獲得します。
	 *	@return		入力LASフォルダ名
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 *	CSVファイル名を獲得します。
	 *	@return		CSVファイル名
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 *	ダイアログ入力の有効性を検査します。
	 *	@return			入力が有効ならば true
	 */
	private boolean checkValid() {
		// Only the input field is checked; the CSV field is not validated, so it may be left
		// empty.
		if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 *	ダイアログを、親フレームの中央に表示するようします。
	 *	@param		landFrame
	 */
	void setLocationToCenter(JFrame landFrame) {
		// Uses the current size, so call this after pack. Example: a frame at (100, 50) sized
		// 800x600 and a dialog sized 400x200 give (100+200, 50+200) = (300, 250).
		Dimension dimensionDialog = getSize();
		Dimension dimensionLandFrame = landFrame.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();

		Point	location = landFrame.getLocation();
		location.translate(
				(dimensionLandFrame.width - dimensionDialog.width) / 2,
				(dimensionLandFrame.height - dimensionDialog.height) / 2);
		// Clamps the dialog onto the screen: a right edge past the screen pulls x back to screen
		// width minus dialog width, and a dialog wider than the screen ends up at 0.
		location.x = Math.max(0, Math.min(location.x, dimensionScreen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, dimensionScreen.height - getSize().height));
		setLocation(location.x, location.y);
	}

	/**
	 *　OKボタンを処理します。
	 */
	private void processButtonOK() {
		//	ダイアログ入力の有効性を検査します。
		if (!checkValid()) {
			return;
		}
		// Current field values are written to the default settings store before isOK is set, so
		// the next construction starts from them; invalid input returns above and leaves the
		// dialog open.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 *	キャンセルボタンを処理します。
	 */
	private void processButtonCancel() {
		// Cancel discards edits without saving any settings.
		isOK = false;
		dispose();
	}

	/**
	 *	設定を保存するボタンを処理します。
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, so nothing is saved.
		if (file != null) {
			//	設定を保存します。
			updateIni(false, file);
		}
	}

	/**
	 *	設定を開くボタンを処理します。
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file means no file was chosen, so the fields stay as they are.
		if (file != null) {
			//	設定ファイルを読み込みます。
			updateIni(true, file);
		}
	}
}
