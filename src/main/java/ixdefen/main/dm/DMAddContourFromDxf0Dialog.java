/*
 * Modal settings dialog for adding contour polylines read from DXF to DM data. It collects a DM
 * input path and a DXF input path, each with its own file-or-folder choice, plus the contour layer
 * option, a breakline-deletion flag, a four-character acquisition year-month and a DM output path.
 * The constructor lays out the components and then fills them from stored settings through
 * updateIni(true, file). OK checks the three paths, writes the settings to the default ini, sets
 * isOK and disposes the dialog; the package-level getters then expose the chosen values. Settings
 * can also be saved to or loaded from a chosen file through the same updateIni routine.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * All option state lives in the Swing components themselves, so the components serve both as the
 * input form and as the values read and written by updateIni.
 */
class DMAddContourFromDxf0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName = null;
	private String classNameAction = null;
	private AppMediator appMediator = null;
	/**
	 * Becomes true only in processButtonOk, after validation and saving; cancel and initialize set
	 * it back to false.
	 */
	private boolean isOK = false; // ボタン処理の為に必要
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDm = new BorderLayout();
	private final JButton jButtonSaveDm = new JButton();
	private final JPanel jPanelSaveDm = new JPanel();
	/**
	 * Despite its name, this group holds the DXF file/folder radio pair, so only one of the two
	 * can be selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolderTif = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolderDxf = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileDxf = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderDxf = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelGetDate = new JPanel();
	private final JTextField jTextFieldGetDate = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelFileOrFolderDm = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileDm = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolderDm = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderDm = new ButtonGroup();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelLayerNameFrom7101To7108 = new JPanel();
	/**
	 * The only option in its panel and it is not placed in any ButtonGroup; jbInit selects it by
	 * default.
	 */
	private final JRadioButton jRadioButtonLayerNameFrom7101To7108 = new JRadioButton(
			"レイヤ名が「7101」から「7108」のポリラインが等高線");
	private final JPanel jPanelDeleteBreakLineWithFigureKind = new JPanel();
	private final JCheckBox jCheckBoxDeleteBreakLineWithFigureKind = new JCheckBox("図形区分が1から8のブレークライン(分類コード=7521)を削除する");

	/**
	 * jbInit must run before updateIni, because updateIni reads into and writes from the
	 * components it creates; an exception from jbInit is only printed, and construction goes on.
	 */
	DMAddContourFromDxf0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null file loads the default settings through DialogInit.readFile(); otherwise the
		// given file is read and its problems are passed to the app's land report.
		updateIni(true, file);
	}

	// 部品の配置
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, the dialog's setVisible(true) blocks the caller until dispose is called by
		// OK or cancel.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new java.awt.Color(255, 255, 255), new java.awt.Color(160, 160, 160)),
				"DXFファイル入力（等高線のポリライン）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new java.awt.Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF file/folder radio decides whether the chooser picks a file or a folder;
				// the chosen path is written into jTextFieldOpenDxf.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFileDxf.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// Eleven rows to match the eleven add calls on jPanelCenter below (DM mode, DM input,
		// spacer, DXF mode, DXF input, layer option, spacer, breakline option, spacer, date, DM
		// output); rows appear in add order, so a new row also needs this count raised.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelFileOrFolderDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null,
				new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderDm);
		jPanelFileOrFolderDm.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);
		jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFileDm);
		buttonGroupFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);
		// Folder mode is the default until stored settings override it in updateIni.
		jRadioButtonFileOrFolderFolderDm.setSelected(true);
		jPanelFileOrFolderDm.add(jRadioButtonFileOrFolderFolderDm);
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DMファイル入力", TitledBorder.LEADING, TitledBorder.TOP, null, new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout());
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DM file/folder radio picks the chooser mode for the DM input path.
				DialogOpen.selectOpenDm(jRadioButtonFileOrFolderFileDm.isSelected(), jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelFileOrFolderDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null,
				new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderDxf);
		jPanelFileOrFolderDxf.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFileDxf);
		// Both DXF mode radios call updateEnabled so any enabled-state rules can follow the
		// file/folder choice.
		jRadioButtonFileOrFolderFileDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolderDxf.add(jRadioButtonFileOrFolderFileDxf);
		buttonGroupFileOrFolderTif.add(jRadioButtonFileOrFolderFolderDxf);
		jRadioButtonFileOrFolderFolderDxf.setSelected(true);
		jRadioButtonFileOrFolderFolderDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolderDxf.add(jRadioButtonFileOrFolderFolderDxf);
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelLayerNameFrom7101To7108.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new java.awt.Color(255, 255, 255), new java.awt.Color(160, 160, 160)),
				"DXFでの等高線", TitledBorder.LEADING, TitledBorder.TOP, null, new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerNameFrom7101To7108);
		jPanelLayerNameFrom7101To7108.setLayout(new GridLayout(0, 1, 0, 0));
		jRadioButtonLayerNameFrom7101To7108.setSelected(true);
		jPanelLayerNameFrom7101To7108.add(jRadioButtonLayerNameFrom7101To7108);
		jPanelCenter.add(jLabelSpace1);
		jPanelDeleteBreakLineWithFigureKind.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new java.awt.Color(255, 255, 255), new java.awt.Color(160, 160, 160)),
				"DMへの処理", TitledBorder.LEADING, TitledBorder.TOP, null, new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelDeleteBreakLineWithFigureKind);
		jPanelDeleteBreakLineWithFigureKind.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelDeleteBreakLineWithFigureKind.add(jCheckBoxDeleteBreakLineWithFigureKind);
		jPanelCenter.add(jLabelSpace2);
		jPanelGetDate.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new java.awt.Color(255, 255, 255), new java.awt.Color(160, 160, 160)),
				"DMに追加する等高線の取得年月　例　2312　、　未入力は 0000", TitledBorder.LEADING, TitledBorder.TOP, null, new java.awt.Color(0, 0, 0)));
		jPanelCenter.add(jPanelGetDate);
		// Seven columns with one component keeps the date field one seventh of the panel width
		// instead of stretching it.
		jPanelGetDate.setLayout(new GridLayout(0, 7, 0, 0));
		// Default shown before the ini is read; a stored value replaces it.
		jTextFieldGetDate.setText("2312");
		jTextFieldGetDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelGetDate.add(jTextFieldGetDate);
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveDm.setText("選択...");
		jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser also uses the DM input radio, so output follows the same
				// file-or-folder mode as the DM input.
				DialogSave.selectSaveDm(jRadioButtonFileOrFolderFileDm.isSelected(), jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DMファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new java.awt.Color(0, 0, 0)));
		jPanelSaveDm.setLayout(bl_jPanelSaveDm);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDm);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is keyed by this class name as a literal string.
				DialogHelp.processHelp("DMAddContourFromDxf0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	// 部品をiniファイルから、あるいは、iniファイルに情報を保存
	void updateIni(boolean doInput, File file) {
		// A new DialogInit is made on each call, keyed by menuName and classNameAction, so each
		// menu keeps its own stored settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (doInput) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of key-component pairs serves both directions: doInput true copies stored
		// values into the components, false copies component values out; each key is the field
		// name, so reading and writing must use identical strings.
		dialogInit.updateIni(jRadioButtonFileOrFolderFileDm, "jRadioButtonFileOrFolderFileDm", doInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderDm, "jRadioButtonFileOrFolderFolderDm", doInput);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", doInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileDxf, "jRadioButtonFileOrFolderFileDxf", doInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderDxf, "jRadioButtonFileOrFolderFolderDxf", doInput);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", doInput);
		dialogInit.updateIni(jRadioButtonLayerNameFrom7101To7108, "jRadioButtonLayerNameFrom7101To7108",
				doInput);
		dialogInit.updateIni(jCheckBoxDeleteBreakLineWithFigureKind, "jCheckBoxDeleteBreakLineWithFigureKind",
				doInput);
		dialogInit.updateIni(jTextFieldGetDate, "jTextFieldGetDate", doInput);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", doInput);
		// Writing to disk happens only after every component has been copied; after loading,
		// updateEnabled refreshes the component states to match the new values.
		if (doInput == false) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	// 部品のイネーブル更新
	private void updateEnabled() {
	}

	// 初期化
	void initialize() {
		// Resets isOK so a reused dialog does not report OK left over from an earlier run.
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFileDm() {
		return jRadioButtonFileOrFolderFileDm.isSelected();
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	boolean isFileOrFolderFileDxf() {
		return jRadioButtonFileOrFolderFileDxf.isSelected();
	}

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	boolean doDeleteBreakLineWithFigureKind() {
		return jCheckBoxDeleteBreakLineWithFigureKind.isSelected();
	}

	/**
	 * Returns the field text only when it is exactly four characters; for example "2312" is
	 * returned as is, while "", "231" or "23120" all become "0000".
	 */
	String getGetDate() {
		String getDate = jTextFieldGetDate.getText();
		if (getDate == null) {
			return "0000";
		}
		if (getDate.length() == 4) {
			return getDate;
		} else {
			return "0000";
		}
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	// ロケーション
	void setLocationToCenter(JFrame jFrame) {
		// Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give p = (100 +
		// 200, 50 + 150) = (300, 200); on a 1920x1080 screen the clamp keeps x = min(300, 1520) =
		// 300.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = jFrame.getLocation();
		// センターに持ってくる
		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// はみ出し処理
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		// Clamping to at most screen minus dialog size keeps the right and bottom edges on screen;
		// if the dialog is larger than the screen the bound goes negative and max with 0 pins it
		// to the top-left.
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		// ロケーション
		this.setLocation(p.x, p.y);
	}

	// 入力チェック(OKボタン）
	private boolean processCheckValid() {
		// Checks run in order DM input, DXF input, DM output and stop at the first one
		// SwingUtil.checkString rejects, so only one problem is reported per click.
		if (SwingUtil.checkString(menuName, "DM入力", jTextFieldOpenDm) == false)
			return false;
		if (SwingUtil.checkString(menuName, "シェープ入力", jTextFieldOpenDxf) == false)
			return false;
		if (SwingUtil.checkString(menuName, "DM出力", jTextFieldSaveDm) == false)
			return false;
		return true;
	}

	// OKボタン
	private void processButtonOk() {
		// Validation comes first so that invalid paths are never saved to the default ini.
		if (processCheckValid() == false) return;
		// A null file writes to the default settings, which the constructor reads back when the
		// dialog is opened again.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait; the caller can still read isOK and the getters afterwards.
		this.dispose();
	}

	// キャンセルボタン
	private void processButtonCancel() {
		// Cancel leaves the stored settings untouched.
		isOK = false;
		this.dispose();
	}

	// 設定ファイル保存
	private void processButtonInitSave() {
		// A null result from the save chooser skips saving; otherwise the current component values
		// are written to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// 設定ファイル開く
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading replaces the current component values with those in the chosen file and then
			// refreshes their enabled states.
			updateIni(true, file);
		}
	}
	
}
