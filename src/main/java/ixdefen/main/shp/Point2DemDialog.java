/*
 * A modal dialog that gathers the inputs for producing DEM (.dem) files. These are the folder of
 * point CSV files and its coordinate system, three polygon shapefiles for ground, sea and inland
 * water, the attribute value used outside the polygons, and the DEM output folder. The constructor
 * builds the widgets, then loads the saved settings over the defaults. Each 選択... button fills its
 * text field through DialogOpen or DialogSave, with the land frame as parent. The caller clears
 * the flag with initialize, shows the dialog, and after it closes checks isOK before reading the
 * getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * DEM(.dem)ファイル作成 の ダイアログ
 */
class Point2DemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Stays null throughout this class; updateIni hands it to DialogInit together with menuName.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Result flag read after the modal dialog closes. Only processButtonOk sets it to true, and
	 * only once checkValid has passed.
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
	private final JTextField jTextFieldFolderPoint = new JTextField();
	private final JButton jButtonFolderPoint = new JButton("選択...");
	private final JPanel jPanelFolderPoint = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFilePolygon0 = new JTextField();
	private final JButton jButtonFilePolygon0 = new JButton("選択...");
	private final JPanel jPanelFilePolygon0 = new JPanel();
	private final JTextField jTextFieldFilePolygon2 = new JTextField();
	private final JButton jButtonFilePolygon2 = new JButton("選択...");
	private final JPanel jPanelFilePolygon2 = new JPanel();
	private final JTextField jTextFieldFilePolygon3 = new JTextField();
	private final JButton jButtonFilePolygon3 = new JButton("選択...");
	private final JPanel jPanelFilePolygon3 = new JPanel();
	private final JTextField jTextFieldDefaultAttribute = new JTextField();
	private final JPanel jPanelDefaultAttribute = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderDem = new JTextField();
	private final JButton jButtonFolderDem = new JButton("選択...");
	private final JPanel jPanelFolderDem = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	Point2DemDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit has set its defaults, so stored values win over them; pack follows so
		// the window is sized for the loaded paths.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller's setVisible(true) until OK or Cancel disposes
		// it.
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
				DialogHelp.processHelp("Point2DemDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one per titled section: input, polygons and output. GridLayout gives every
		// row the same height, so the tallest section sets the height of all three.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFolderPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderPoint.add(new JLabel("ポイントCSVのフォルダ "), BorderLayout.WEST);
		jPanelFolderPoint.add(jTextFieldFolderPoint, BorderLayout.CENTER);
		jPanelFolderPoint.add(jButtonFolderPoint, BorderLayout.EAST);
		// The chooser writes the selected path straight into jTextFieldFolderPoint. The getters
		// read whatever text ends up there, whether typed or chosen.
		jButtonFolderPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(false, jTextFieldFolderPoint, 0, appMediator.getLandFrame());
			}
		});
		// Filled by SwingUtil before it is placed in the panel. getCoordNumber turns the selected
		// index into a number counted from 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderPoint);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFilePolygon0.setLayout(new BorderLayout(0, 0));
		jPanelFilePolygon0.add(new JLabel("地表面(0) "), BorderLayout.WEST);
		jPanelFilePolygon0.add(jTextFieldFilePolygon0, BorderLayout.CENTER);
		jPanelFilePolygon0.add(jButtonFilePolygon0, BorderLayout.EAST);
		// The three polygon choosers differ only in the text field they fill; all three pass the
		// same flags to DialogOpen.
		jButtonFilePolygon0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldFilePolygon0, 0, appMediator.getLandFrame());
			}
		});
		jPanelFilePolygon2.setLayout(new BorderLayout(0, 0));
		jPanelFilePolygon2.add(new JLabel("海水面(2) "), BorderLayout.WEST);
		jPanelFilePolygon2.add(jTextFieldFilePolygon2, BorderLayout.CENTER);
		jPanelFilePolygon2.add(jButtonFilePolygon2, BorderLayout.EAST);
		jButtonFilePolygon2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldFilePolygon2, 0, appMediator.getLandFrame());
			}
		});
		jPanelFilePolygon3.setLayout(new BorderLayout(0, 0));
		jPanelFilePolygon3.add(new JLabel("内水面(3) "), BorderLayout.WEST);
		jPanelFilePolygon3.add(jTextFieldFilePolygon3, BorderLayout.CENTER);
		jPanelFilePolygon3.add(jButtonFilePolygon3, BorderLayout.EAST);
		jButtonFilePolygon3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldFilePolygon3, 0, appMediator.getLandFrame());
			}
		});
		jPanelDefaultAttribute.setLayout(new BorderLayout(0, 0));
		jPanelDefaultAttribute.add(new JLabel("ポリゴン外の属性値 "), BorderLayout.WEST);
		jPanelDefaultAttribute.add(jTextFieldDefaultAttribute, BorderLayout.CENTER);
		// Default attribute value shown until stored settings replace it.
		jTextFieldDefaultAttribute.setText("1");
		jPanelSection1.setBorder(new TitledBorder(null, "ポリゴン (シェープファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the three polygon files followed by the default attribute.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelFilePolygon0);
		jPanelSection1.add(jPanelFilePolygon2);
		jPanelSection1.add(jPanelFilePolygon3);
		jPanelSection1.add(jPanelDefaultAttribute);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderDem.setLayout(new BorderLayout(0, 0));
		jPanelFolderDem.add(new JLabel("DEMの出力フォルダ "), BorderLayout.WEST);
		jPanelFolderDem.add(jTextFieldFolderDem, BorderLayout.CENTER);
		jPanelFolderDem.add(jButtonFolderDem, BorderLayout.EAST);
		jButtonFolderDem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder is chosen through DialogSave, unlike the input paths, which
				// use DialogOpen.
				DialogSave.selectSaveAny(false, jTextFieldFolderDem, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelFolderDem);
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
		// Creates a fresh DialogInit on each call, built from menuName and classNameAction. When
		// reading, the store is loaded first and then copied into the widgets. When writing, the
		// widgets are copied in first and then saved. A null file selects the default settings;
		// otherwise the chosen path is used with the land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is tied to a fixed key, and the same list serves reading and writing, so a
		// saved value returns to the same widget. A new field must be added here to be remembered.
		dialogInit.updateIni(jTextFieldFolderPoint, "jTextFieldFolderPoint", isRead);
		// The combo box entry takes one more argument than the text fields, passed as null here.
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldFilePolygon0, "jTextFieldFilePolygon0", isRead);
		dialogInit.updateIni(jTextFieldFilePolygon2, "jTextFieldFilePolygon2", isRead);
		dialogInit.updateIni(jTextFieldFilePolygon3, "jTextFieldFilePolygon3", isRead);
		dialogInit.updateIni(jTextFieldDefaultAttribute, "jTextFieldDefaultAttribute", isRead);
		dialogInit.updateIni(jTextFieldFolderDem, "jTextFieldFolderDem", isRead);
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
		// Clears any earlier OK before the dialog is shown again, so closing it from the window
		// frame does not report a stale result.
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
	 * ポイントCSVのフォルダ
	 * @return String
	 */
	String getFolderPoint() {
		return jTextFieldFolderPoint.getText();
	}

	/**
	 * 座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Returns the index plus one: the first entry gives 1 and the third gives 3. With nothing
		// selected, getSelectedIndex returns -1, so the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地表面(0)
	 * @return String
	 */
	String getFilePolygon0() {
		return jTextFieldFilePolygon0.getText();
	}

	/**
	 * 海水面(2)
	 * @return String
	 */
	String getFilePolygon2() {
		return jTextFieldFilePolygon2.getText();
	}

	/**
	 * 内水面(3)
	 * @return String
	 */
	String getFilePolygon3() {
		return jTextFieldFilePolygon3.getText();
	}

	/**
	 * ポリゴン外の属性値
	 * @return int
	 */
	int getDefaultAttribute() {
		// Parsed from the text on each call by StringUtil.parseInt. Before an OK, checkValid has
		// already passed it through checkInt.
		return StringUtil.parseInt(jTextFieldDefaultAttribute.getText());
	}

	/**
	 * DEMの出力フォルダ
	 * @return String
	 */
	String getFolderDem() {
		return jTextFieldFolderDem.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks only the point folder, the default attribute and the output folder, in that
		// order, stopping at the first failure with a warning titled with menuName. The polygon
		// paths and coordinate system are not checked here, so they may be empty even when isOK is
		// true.
		if (!SwingUtil.checkString(menuName, "ポイントCSVのフォルダ", jTextFieldFolderPoint)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "ポリゴン外の属性値", jTextFieldDefaultAttribute, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DEMの出力フォルダ", jTextFieldFolderDem)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog must already be packed for getSize to return its real size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (0, 0) sized 1000×700 with a 600×400 dialog moves by (200, 150).
		// The two clamping lines then keep x between 0 and the screen width minus 600, and y
		// between 0 and the screen height minus 400.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation runs first, so rejected input is neither stored as the default settings nor
		// reported as OK.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		// Set before dispose, so the caller sees true as soon as its blocking setVisible returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file refills the widgets in place while the dialog stays open and isOK
		// stays unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
