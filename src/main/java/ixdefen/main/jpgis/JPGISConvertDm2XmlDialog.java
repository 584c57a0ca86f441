/*
 * Modal dialog that collects the settings for converting DM files into XML: the input folder, the
 * plane rectangular coordinate system number, the code-to-feature CSV, the theme-attribute CSV,
 * the template XML, the geometry and drawing schemas, the output folder, the starting ID, the ID
 * digit count and the per-file size limit. The constructor builds the three titled sections, loads
 * the last saved settings from the ini store, and then packs. A caller calls initialize, shows the
 * dialog, and once it closes reads isOK and the getters. OK validates the fields, saves them as
 * the new defaults and closes; Cancel closes without saving. The Save and Open buttons copy the
 * same fields to or from a file the user picks.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * DMからXMLへ変換 の ダイアログ (コード対応表、主題属性、テンプレートとスキーマに従ってDMをXMLにする)
 */
class JPGISConvertDm2XmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after checkValid passes on OK. It is cleared by initialize and by Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Holds the input section; jPanelSection1 holds the conversion files and jPanelSection2 the
	 * output settings. jbInit stacks them vertically.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolderInputDm = new JTextField();
	private final JButton jButtonFolderInputDm = new JButton("選択...");
	private final JPanel jPanelFolderInputDm = new JPanel();
	/**
	 * Its entries are filled by SwingUtil. getSystemNumber turns the selected position into the
	 * number.
	 */
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldCodeFeatureCsv = new JTextField();
	private final JButton jButtonCodeFeatureCsv = new JButton("選択...");
	private final JPanel jPanelCodeFeatureCsv = new JPanel();
	private final JTextField jTextFieldThemeValueCsv = new JTextField();
	private final JButton jButtonThemeValueCsv = new JButton("選択...");
	private final JPanel jPanelThemeValueCsv = new JPanel();
	private final JTextField jTextFieldTemplateXml = new JTextField();
	private final JButton jButtonTemplateXml = new JButton("選択...");
	private final JPanel jPanelTemplateXml = new JPanel();
	private final JTextField jTextFieldSchemaGeom = new JTextField();
	private final JButton jButtonSchemaGeom = new JButton("選択...");
	private final JPanel jPanelSchemaGeom = new JPanel();
	private final JTextField jTextFieldSchemaPort = new JTextField();
	private final JButton jButtonSchemaPort = new JButton("選択...");
	private final JPanel jPanelSchemaPort = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderOutputXml = new JTextField();
	private final JButton jButtonFolderOutputXml = new JButton("選択...");
	private final JPanel jPanelFolderOutputXml = new JPanel();
	private final JTextField jTextFieldBeginID = new JTextField();
	private final JPanel jPanelBeginID = new JPanel();
	private final JTextField jTextFieldIdDigit = new JTextField();
	private final JPanel jPanelIdDigit = new JPanel();
	private final JTextField jTextFieldFileSize = new JTextField();
	private final JPanel jPanelFileSize = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISConvertDm2XmlDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the layout is only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the stored values before pack, because a text field with no column count takes its
		// preferred width from its text, and packing afterwards lets long loaded paths fit.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("JPGISConvertDm2XmlDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three sections are stacked top to bottom in the order they are added.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderInputDm.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputDm.add(new JLabel("DMファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderInputDm.add(jTextFieldFolderInputDm, BorderLayout.CENTER);
		jPanelFolderInputDm.add(jButtonFolderInputDm, BorderLayout.EAST);
		jButtonFolderInputDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected folder into the text field, and the getter then
				// reads it back from there.
				DialogOpen.selectOpenDm(false, jTextFieldFolderInputDm, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, matching the two children added below. Changing the children means changing
		// the row count.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderInputDm);
		jPanelSection0.add(jPanelSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelCodeFeatureCsv.setLayout(new BorderLayout(0, 0));
		jPanelCodeFeatureCsv.add(new JLabel("分類コードと地物の対応表CSV "), BorderLayout.WEST);
		jPanelCodeFeatureCsv.add(jTextFieldCodeFeatureCsv, BorderLayout.CENTER);
		jPanelCodeFeatureCsv.add(jButtonCodeFeatureCsv, BorderLayout.EAST);
		jButtonCodeFeatureCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeFeatureCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelThemeValueCsv.setLayout(new BorderLayout(0, 0));
		jPanelThemeValueCsv.add(new JLabel("主題属性の設定CSV "), BorderLayout.WEST);
		jPanelThemeValueCsv.add(jTextFieldThemeValueCsv, BorderLayout.CENTER);
		jPanelThemeValueCsv.add(jButtonThemeValueCsv, BorderLayout.EAST);
		jButtonThemeValueCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldThemeValueCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelTemplateXml.setLayout(new BorderLayout(0, 0));
		jPanelTemplateXml.add(new JLabel("テンプレートのXMLファイル "), BorderLayout.WEST);
		jPanelTemplateXml.add(jTextFieldTemplateXml, BorderLayout.CENTER);
		jPanelTemplateXml.add(jButtonTemplateXml, BorderLayout.EAST);
		jButtonTemplateXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(true, jTextFieldTemplateXml, appMediator.getLandFrame());
			}
		});
		jPanelSchemaGeom.setLayout(new BorderLayout(0, 0));
		jPanelSchemaGeom.add(new JLabel("図形のスキーマ(XSD) "), BorderLayout.WEST);
		jPanelSchemaGeom.add(jTextFieldSchemaGeom, BorderLayout.CENTER);
		jPanelSchemaGeom.add(jButtonSchemaGeom, BorderLayout.EAST);
		jButtonSchemaGeom.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldSchemaGeom, appMediator.getLandFrame());
			}
		});
		jPanelSchemaPort.setLayout(new BorderLayout(0, 0));
		// The label marks this schema as optional; checkValid is consistent with that and never
		// requires it.
		jPanelSchemaPort.add(new JLabel("描画のスキーマ(XSD、省略可) "), BorderLayout.WEST);
		jPanelSchemaPort.add(jTextFieldSchemaPort, BorderLayout.CENTER);
		jPanelSchemaPort.add(jButtonSchemaPort, BorderLayout.EAST);
		jButtonSchemaPort.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXsd(true, jTextFieldSchemaPort, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "変換の設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each file selector added below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelCodeFeatureCsv);
		jPanelSection1.add(jPanelThemeValueCsv);
		jPanelSection1.add(jPanelTemplateXml);
		jPanelSection1.add(jPanelSchemaGeom);
		jPanelSection1.add(jPanelSchemaPort);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderOutputXml.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutputXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderOutputXml.add(jTextFieldFolderOutputXml, BorderLayout.CENTER);
		jPanelFolderOutputXml.add(jButtonFolderOutputXml, BorderLayout.EAST);
		jButtonFolderOutputXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldFolderOutputXml, appMediator.getLandFrame());
			}
		});
		jPanelBeginID.setLayout(new BorderLayout(0, 0));
		jPanelBeginID.add(new JLabel("IDの開始番号 "), BorderLayout.WEST);
		jPanelBeginID.add(jTextFieldBeginID, BorderLayout.CENTER);
		// Defaults for the starting ID, the digit count and the size limit in MB. The settings
		// read later in the constructor can replace them.
		jTextFieldBeginID.setText("1");
		jPanelIdDigit.setLayout(new BorderLayout(0, 0));
		jPanelIdDigit.add(new JLabel("IDの番号の桁数 "), BorderLayout.WEST);
		jPanelIdDigit.add(jTextFieldIdDigit, BorderLayout.CENTER);
		jTextFieldIdDigit.setText("7");
		jPanelFileSize.setLayout(new BorderLayout(0, 0));
		jPanelFileSize.add(new JLabel("1ファイルの大きさの上限(MB) "), BorderLayout.WEST);
		jPanelFileSize.add(jTextFieldFileSize, BorderLayout.CENTER);
		jTextFieldFileSize.setText("100");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the output folder, the starting ID, the digit count and the file size.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelFolderOutputXml);
		jPanelSection2.add(jPanelBeginID);
		jPanelSection2.add(jPanelIdDigit);
		jPanelSection2.add(jPanelFileSize);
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
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the widgets are synchronised and written only after all of them
		// have stored their values. Reversing this would fill the widgets from stale data or save
		// an incomplete set.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A file the user chose reports its problems through the application's land
				// report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys must stay identical in both directions. A renamed key no longer finds values saved
		// under the old name.
		dialogInit.updateIni(jTextFieldFolderInputDm, "jTextFieldFolderInputDm", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldCodeFeatureCsv, "jTextFieldCodeFeatureCsv", isRead);
		dialogInit.updateIni(jTextFieldThemeValueCsv, "jTextFieldThemeValueCsv", isRead);
		dialogInit.updateIni(jTextFieldTemplateXml, "jTextFieldTemplateXml", isRead);
		dialogInit.updateIni(jTextFieldSchemaGeom, "jTextFieldSchemaGeom", isRead);
		dialogInit.updateIni(jTextFieldSchemaPort, "jTextFieldSchemaPort", isRead);
		dialogInit.updateIni(jTextFieldFolderOutputXml, "jTextFieldFolderOutputXml", isRead);
		dialogInit.updateIni(jTextFieldBeginID, "jTextFieldBeginID", isRead);
		dialogInit.updateIni(jTextFieldIdDigit, "jTextFieldIdDigit", isRead);
		dialogInit.updateIni(jTextFieldFileSize, "jTextFieldFileSize", isRead);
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
		// Resets only the flag. All fields keep their last values, so a second showing starts from
		// the previous input.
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
	 * DMファイルのフォルダ
	 * @return String
	 */
	String getFolderInputDm() {
		return jTextFieldFolderInputDm.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getSystemNumber() {
		// Positions start at 0, so the first entry gives 1. With no selection getSelectedIndex is
		// -1, which gives 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 分類コードと地物の対応表CSV
	 * @return String
	 */
	String getCodeFeatureCsv() {
		return jTextFieldCodeFeatureCsv.getText();
	}

	/**
	 * 主題属性の設定CSV
	 * @return String
	 */
	String getThemeValueCsv() {
		return jTextFieldThemeValueCsv.getText();
	}

	/**
	 * テンプレートのXMLファイル
	 * @return String
	 */
	String getTemplateXml() {
		return jTextFieldTemplateXml.getText();
	}

	/**
	 * 図形のスキーマ(XSD)
	 * @return String
	 */
	String getSchemaGeom() {
		return jTextFieldSchemaGeom.getText();
	}

	/**
	 * 描画のスキーマ(XSD、省略可)
	 * @return String
	 */
	String getSchemaPort() {
		return jTextFieldSchemaPort.getText();
	}

	/**
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getFolderOutputXml() {
		return jTextFieldFolderOutputXml.getText();
	}

	/**
	 * IDの開始番号
	 * @return int
	 */
	int getBeginID() {
		// Parsed from the text on every call. Its range has been checked only when the dialog
		// closed through OK.
		return StringUtil.parseInt(jTextFieldBeginID.getText());
	}

	/**
	 * IDの番号の桁数
	 * @return int
	 */
	int getIdDigit() {
		return StringUtil.parseInt(jTextFieldIdDigit.getText());
	}

	/**
	 * 1ファイルの大きさの上限(MB)
	 * @return int
	 */
	int getFileSize() {
		return StringUtil.parseInt(jTextFieldFileSize.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so only one warning appears per OK
		// press. The drawing schema is skipped because it may be left empty.
		if (!SwingUtil.checkString(menuName, "DMファイルのフォルダ", jTextFieldFolderInputDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "分類コードと地物の対応表CSV", jTextFieldCodeFeatureCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "主題属性の設定CSV", jTextFieldThemeValueCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "テンプレートのXMLファイル", jTextFieldTemplateXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図形のスキーマ(XSD)", jTextFieldSchemaGeom)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "XMLファイルのフォルダ", jTextFieldFolderOutputXml)) {
			return false;
		}
		// The starting ID only has to be an integer, while the digit count and the size limit must
		// pass the positive-integer check. Each call passes its own final flag to SwingUtil.
		if (!SwingUtil.checkInt(menuName, "IDの開始番号", jTextFieldBeginID, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "IDの番号の桁数", jTextFieldIdDigit, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "1ファイルの大きさの上限(MB)", jTextFieldFileSize, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the pack call in the constructor for a real size. Example: parent at (0,0)
		// sized 1000x800, dialog 500x400, gives (250,200) before clamping.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. The outer max is applied last, so a dialog larger than the
		// screen is pinned to the top-left edge.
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
		// The default ini is written only for input that passed validation, and the next
		// construction starts from it.
		updateIni(false, null);
		isOK = true;
		// dispose returns control from the modal show. The widgets keep their values for the
		// getters the caller reads next.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// When no file is returned, nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading updates the widgets right away but leaves the dialog open and isOK
			// unchanged.
			updateIni(true, file);
		}
	}
}
