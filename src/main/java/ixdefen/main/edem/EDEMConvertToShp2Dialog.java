/*
 * Collects the inputs for producing a polygon shapefile from a folder of LAS point-cloud files:
 * the input folder, a district ID, start and end measurement strings, the output shapefile, and an
 * optional KML output folder. The constructor builds the widgets through jbInit and then fills
 * them from stored settings through updateIni(true, file). OK validates two paths, writes the
 * widgets back to the default settings, sets isOK and disposes the modal dialog. The caller then
 * reads isOK and the getters. The text fields and check box are the only store of these values,
 * shared by the settings file, the report log and the getters.
 */
package ixdefen.main.edem;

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
import ixdefen.util.Reportable;

//
// 三次元点群データ(.las)から整備範囲ポリゴンのシェープファイルを出力するためのダイアログ。
// バッチ処理(複数メニュー指定)にも対応する。
//
class EDEMConvertToShp2Dialog extends JDialog {
	/**
	 * Fixed serial version, since JDialog is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Used in the title, as part of the settings key together with classNameAction, and as the
	 * caption for validation and settings-file dialogs.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Becomes true only in processButtonOk after checkValid passes; cancel, closing the window and
	 * initialize all leave or set it false.
	 */
	private boolean isOK;

	/**
	 * コンストラクタ Constructor EDEMConvertToShp2Dialog
	 * 
	 * @param menuName
	 * @param classNameAction
	 * @param file
	 * @param appMediator
	 */
	EDEMConvertToShp2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed, so construction continues with a possibly
		// incomplete layout and still loads settings.
		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null file loads the default settings through DialogInit.readFile(); otherwise the
		// given file is read, and errors are reported to the land report.
		updateIni(true, file);
	}

	//----------
	// 以下、フィールド
	//----------

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();

	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	private final JButton jButtonSaveKml = new JButton();

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelString_KEISOKU_F = new JPanel();
	private final JTextField jTextFieldString_KEISOKU_F = new JTextField();

	private final JPanel jPanelString_CHIIKI = new JPanel();
	private final JTextField jTextFieldString_CHIIKI = new JTextField();

	private final JPanel jPanelString_KEISOKU_T = new JPanel();
	private final JTextField jTextFieldString_KEISOKU_T = new JTextField();

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		this.jButtonOk.setText("OK");
		this.jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonOk(); // OK処理
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonCancel(); // キャンセル処理
			}
		});
		// Modal with dispose-on-close: setVisible blocks the caller until one of the buttons or
		// the window close calls dispose, after which isOK tells how it ended.
		this
				.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);

		this.jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonSaveShp.setText("選択...");
		this.jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0,
						appMediator.getLandFrame());
			}
		});

		this.jPanelSaveShp
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"三次元点群データタ整備範囲ポリゴンのシェープファイル（出力ファイル）",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		this.jPanelSaveShp.setLayout(this.bl_jPanelSaveShp);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitSave(); // 設定を保存
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitOpen(); // 設定を開く
			}
		});

		this.jPanelSaveShp.add(this.jTextFieldSaveShp, "Center");
		this.jPanelSaveShp.add(this.jButtonSaveShp, "East");

		this.jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonOpenLas.setText("選択...");
		this.jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		this.jPanelOpenLas
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"LAS(.las)入力フォルダ、三次メッシュ別のファイル",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		this.jPanelOpenLas.setLayout(this.borderLayout3);
		this.jPanelOpenLas.add(this.jTextFieldOpenLas, "Center");
		this.jPanelOpenLas.add(this.jButtonOpenLas, "East");

		// Nine rows match the nine components added below in this order: LAS panel, spacer,
		// district, start, end, spacer, shapefile panel, spacer, KML panel. Adding or removing a
		// row means changing the 9.
		this.jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		this.jPanelCenter.add(this.jPanelOpenLas);

		this.jPanelCenter.add(this.jLabelSpace0);

		this.jPanelString_CHIIKI
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"地区ID、CHIIKI（例R03GC002）",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));

		this.jPanelCenter.add(this.jPanelString_CHIIKI);

		// With three columns and a single child, the text field fills only the first third of the
		// row; the date panels below use the same trick.
		this.jPanelString_CHIIKI.setLayout(new GridLayout(0, 3, 0, 0));

		// Shown only until updateIni copies a stored value into the field, if the settings hold
		// one.
		this.jTextFieldString_CHIIKI.setText("R03GC002");
		this.jTextFieldString_CHIIKI
				.setHorizontalAlignment(SwingConstants.LEFT);

		this.jTextFieldString_CHIIKI.setColumns(10);
		this.jPanelString_CHIIKI.add(this.jTextFieldString_CHIIKI);

		this.jPanelString_KEISOKU_F
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"計測開始日、KEISOKU_F、例「20180719」",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));

		this.jPanelCenter.add(this.jPanelString_KEISOKU_F);

		this.jPanelString_KEISOKU_F
				.setLayout(new GridLayout(0, 3, 0, 0));

		this.jTextFieldString_KEISOKU_F.setText("20180719");
		this.jTextFieldString_KEISOKU_F
				.setHorizontalAlignment(SwingConstants.LEFT);

		this.jTextFieldString_KEISOKU_F.setColumns(10);
		this.jPanelString_KEISOKU_F.add(this.jTextFieldString_KEISOKU_F);

		this.jPanelString_KEISOKU_T
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"計測終了日、KEISOKU_T、例「20180727」",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));

		this.jPanelCenter.add(this.jPanelString_KEISOKU_T);

		this.jPanelString_KEISOKU_T
				.setLayout(new GridLayout(0, 3, 0, 0));

		this.jTextFieldString_KEISOKU_T.setText("20180727");
		this.jTextFieldString_KEISOKU_T
				.setHorizontalAlignment(SwingConstants.LEFT);

		this.jTextFieldString_KEISOKU_T.setColumns(10);
		this.jPanelString_KEISOKU_T.add(this.jTextFieldString_KEISOKU_T);

		this.jPanelCenter.add(this.jLabelSpace1);

		this.jPanelCenter.add(this.jPanelSaveShp);

		this.jPanelSouth.add(this.jButtonOk, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);

		getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);

		// This spacer and the KML panel still go into the grid after jPanelCenter was placed in
		// the content pane, so they fill rows eight and nine.
		this.jPanelCenter.add(this.jLabelSpace2);

		this.jPanelSaveKml
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"KML(.kml)出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveKml);

		this.jPanelSaveKml.setLayout(new BorderLayout());
		this.jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveKml.add(this.jTextFieldSaveKml, "Center");
		// Each click re-syncs the KML path field and its button with the new check state.
		this.jCheckBoxSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		this.jPanelSaveKml.add(this.jCheckBoxSaveKml, "West");
		this.jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml,
						appMediator.getLandFrame());
			}
		});
		this.jButtonSaveKml.setText("選択...");
		this.jPanelSaveKml.add(this.jButtonSaveKml, "East");

		getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);

		this.jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("EDEMConvertToShp2Dialog"); // ヘルプ
			}
		});

		this.jPanelSouth.add(this.jButtonHelp);

	}

	/**
	 * 設定ファイルの読み込み、変更
	 * 
	 * @param isOpen  読み込み時/書き込み時
	 * @param initDir 設定ファイル
	 */
	void updateIni(boolean isOpen, File initDir) {
		// A fresh DialogInit is built on every call, keyed by menuName and classNameAction, so
		// different menus keep separate settings.
		final DialogInit IO = new DialogInit(this.menuName, this.classNameAction);
		// On load the file is read first, so the updateIni calls below copy loaded values into the
		// widgets; on save they copy widget values into IO before the file is written.
		if (isOpen) {
			if (initDir == null) {
				IO.readFile();
			} else {
				// 設定ファイルの読込
				IO.readFile(initDir.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// Each key string ties a widget to its stored entry in both directions; renaming a key
		// means values saved under the old name no longer reach the widget.
		IO.updateIni(this.jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);
		IO.updateIni(this.jTextFieldString_CHIIKI, "jTextFieldString_CHIIKI", isOpen);
		IO.updateIni(this.jTextFieldString_KEISOKU_F, "jTextFieldString_KEISOKU_F", isOpen);
		IO.updateIni(this.jTextFieldString_KEISOKU_T, "jTextFieldString_KEISOKU_T", isOpen);
		IO.updateIni(this.jTextFieldSaveShp, "jTextFieldSaveShp", isOpen);
		IO.updateIni(this.jCheckBoxSaveKml, "jCheckBoxSaveKml", isOpen);
		IO.updateIni(this.jTextFieldSaveKml, "jTextFieldSaveKml", isOpen);
		// A null initDir, as passed by processButtonOk, saves to the default location; a file
		// chosen through the settings button saves there.
		if (!isOpen) {
			if (initDir == null) {
				IO.saveFile();
			} else {
				// 設定ファイルへ書き込み
				IO.saveFile(initDir.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			// After loading, the check box may have changed, so the KML field and button are
			// re-enabled or disabled to match it.
			updateEnabled();
		}
	}

	/**
	 * KML出力のチェック状態に応じて、入力欄と選択ボタンの有効/無効を切り替え
	 */
	private void updateEnabled() {
		// The KML path field and its choose button are enabled exactly when the check box is
		// selected.
		final boolean isSelected = this.jCheckBoxSaveKml.isSelected();
		this.jTextFieldSaveKml.setEnabled(isSelected);
		this.jButtonSaveKml.setEnabled(isSelected);
	}

	/** Log出力 */
	void reportDialog(Reportable landReport) {
		// Writes one line per value; the KML folder line is added only when KML output is checked.
		landReport.report(Reportable.REPORT,
				" EDEM(.edem)入力フォルダ = " + this.jTextFieldOpenLas.getText());
		landReport.report(Reportable.REPORT,
				" 地区ID日 = " + this.jTextFieldString_CHIIKI.getText());
		landReport.report(Reportable.REPORT,
				" 計測開始日 = " + this.jTextFieldString_KEISOKU_F.getText());
		landReport.report(Reportable.REPORT,
				" 計測終了日 = " + this.jTextFieldString_KEISOKU_T.getText());
		landReport.report(Reportable.REPORT,
				" 出力シェープファイル = " + this.jTextFieldSaveShp.getText());
		if (this.jCheckBoxSaveKml.isSelected()) {
			landReport.report(Reportable.REPORT,
					" KML出力フォルダ = " + this.jTextFieldSaveKml.getText());
		}
	}

	/**
	 * 初期化時の処理
	 *
	 */
	void initialize() {
		// Resets isOK so that a reused dialog reports false unless OK is pressed again, and
		// re-syncs the KML controls.
		updateEnabled();
		this.isOK = false;
	}

	/**
	 * 入力内容のチェック
	 * 
	 * @return 問題がなければtrue
	 */
	private boolean checkValid() {
		// 入力フォルダ の ファイル名チェック
		if (!SwingUtil.checkString(this.menuName, "E-DEM(.edem)入力フォルダ",
				this.jTextFieldOpenLas)) {
			// Returns on the first failure, so the shapefile path is not checked while the input
			// folder fails.
			return false;
		}

		// 出力シェープファイル の ファイル名チェック
		if (!SwingUtil.checkString(this.menuName, "XML出力フォルダ",
				this.jTextFieldSaveShp)) {
			return false;
		}

		return true;
	}

	/** OK確認 */
	boolean isOK() {
		return this.isOK;
	}

	/** LAS入力フォルダ */
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}

	/** 地区ID */
	String getString_CHIIKI() {
		return this.jTextFieldString_CHIIKI.getText();
	}

	/** 計測開始日 */
	String getString_KEISOKU_F() {
		return this.jTextFieldString_KEISOKU_F.getText();
	}

	/** 計測終了日 */
	String getString_KEISOKU_T() {
		return this.jTextFieldString_KEISOKU_T.getText();
	}

	/** 出力シェープファイル */
	String getSaveShp() {
		return this.jTextFieldSaveShp.getText();
	}

	/** KML出力の有無 */
	boolean isSaveKml() {
		return this.jCheckBoxSaveKml.isSelected();
	}

	/** KML出力フォルダ */
	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * 画面中央に表示。
	 *
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog over the parent frame and then clamps it to the screen. Example:
		// frame at (100, 50), size 800x600, dialog 400x300 gives (100 + 200, 50 + 150) = (300,
		// 200).
		final Dimension dlgSize = getSize();
		final Dimension frmSize = parent.getSize();
		final Dimension scrSize = getToolkit().getScreenSize();
		final Point loc = parent.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2,
				(frmSize.height - dlgSize.height) / 2);
		// Keeps the dialog fully on screen: with a 1920-wide screen, a 400-wide dialog and x =
		// 1700, x becomes min(1700, 1520) = 1520; a negative x becomes 0.
		loc.x = Math.max(0, Math.min(loc.x, scrSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/** OKボタン押下 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged, so the user can correct it.
		if (!checkValid()) {
			return;
		}
		// Settings are stored before dispose, so the next dialog opened with a null file starts
		// from these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, so isOK must be set before it.
		dispose();
	}

	/** キャンセルボタン押下 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/** 設定を保存 */
	private void processButtonInitSave() {
		// A null result means the user cancelled the file choice, and nothing is written.
		final File initDir = DialogInit.getFileSave(menuName, this);
		if (initDir != null) {
			updateIni(false, initDir);
		}
	}

	/** 設定を開く */
	private void processButtonInitOpen() {
		// A null result means no settings file was chosen, and the widgets keep their current
		// values.
		final File initDir = DialogInit.getFileOpen(menuName, this);
		if (initDir != null) {
			updateIni(true, initDir);
		}
	}

}
