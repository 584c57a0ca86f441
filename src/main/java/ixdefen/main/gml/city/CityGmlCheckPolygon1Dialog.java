/*
 * A modal Swing dialog that gathers the settings for a polygon 3D-area check over CityGML input:
 * file or folder mode, input path, plane rectangular coordinate system number, an area threshold,
 * XY or latitude/longitude output, 2D or 3D output, and an output shapefile folder. The
 * constructor builds the components with jbInit, fills the coordinate combo box, then reads stored
 * settings through updateIni. OK checks the input path, writes the settings back through
 * updateIni, sets isOK and disposes, while Cancel only clears isOK and disposes. Callers then read
 * the chosen values through the getters, and can reset the flag with initialize before showing the
 * dialog again.
 */
package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 
 * 「バッチ処理（複数メニュー指定）」対応
 * 
 * ①立体面積計算
 */
class CityGmlCheckPolygon1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the title prefix, as the key given to DialogInit and its file choosers, and as the
	 * first argument of SwingUtil.checkString.
	 */
	private String menuName;
	/**
	 * Passed only to the DialogInit constructor, together with menuName.
	 */
	private String classNameAction;

	/** OK ボタン押下 */
	private boolean isOK;

	/** AppMediator を保持。 */
	private AppMediator appMediator;

	/** 座標系番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/** ファイル、フォルダ指定 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/** 出力ファイル */
	private final JTextField jTextFieldSaveShp = new JTextField();

	/** OK, キャンセル */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	/** コンポーネントのための空パネル */
	private final JPanel jPanelCenter = new JPanel();

	/** 出力ファイル */
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	/** 入力GML */
	private final JTextField jTextFieldOpenGml = new JTextField();

	/** ファイル、フォルダ指定 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

	/** ヘルプ */
	private final JButton jButtonHelp = new JButton();

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/** 座標系番号 */
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/** XY or BL */
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();

	/** 2D or 3D */
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();

	/** Polygonの3D面積 */
	private final JPanel jPanelArea3D = new JPanel();
	private final JTextField jTextFieldArea3D = new JTextField();
	private final JLabel jLabelArea3D = new JLabel("平方メートル未満");

	/**
	 * ①立体面積計算
	 * 
	 */
	CityGmlCheckPolygon1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// If jbInit throws, the stack trace is printed and construction goes on, so the combo box
		// setup and the settings read still run on a layout that may be only partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Filled before updateIni so that a stored selection for jComboBoxCoordSystemNumber is
		// read into a combo box that already has items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Reads settings with the caller's file; a null file takes the no-argument
		// dialogInit.readFile() path.
		updateIni(true, file);
	}

	/**
	 * コンポーネント初期化
	 * 
	 */
	private void jbInit() throws Exception {
		/** OK, キャンセル */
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

		// Because the dialog is modal, setVisible blocks the caller until dispose, so isOK() can
		// be checked right after showing it.
		setModal(true);

		/** 設定を保存 */
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		/** 設定を開く */
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		/** OK, キャンセル */
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// Nine rows, one for each add that follows: file/folder, input GML, coordinate number,
		// spacer, area, spacer, XY/BL, 2D/3D and output folder.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		/** ファイル、フォルダ指定 */
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Default only; updateIni with read=true may overwrite this selection with the stored one.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		/** 入力GML */
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenGml);

		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser opens in whichever mode,
				// file or folder, is selected at that moment, and its result goes into
				// jTextFieldOpenGml.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml,
						appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);

		/** 座標系番号 */
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);

		/** Polygonの3D面積 */
		jPanelArea3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Polygonの3D面積", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelArea3D);
		// With 0 rows and 4 columns, the two components fill one row of four equal cells, so the
		// text field takes a quarter of the width and the last two cells stay empty.
		jPanelArea3D.setLayout(new GridLayout(0, 4, 0, 0));
		// Default threshold in square metres; it is replaced if the settings read holds a value
		// for jTextFieldArea3D.
		jTextFieldArea3D.setText("0.0001");
		jTextFieldArea3D.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelArea3D.add(jTextFieldArea3D);
		jPanelArea3D.add(jLabelArea3D);
		jPanelCenter.add(jLabelSpace1);

		/** XY or BL */
		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);

		/** 2D or 3D */
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 4, 0, 0));
		// 2D is added first for display order, but 3D is the one selected by default.
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);

		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is this literal class name, so it must be changed by hand if the
				// class is renamed.
				DialogHelp.processHelp("CityGmlCheckPolygon1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * ini を読み込むか、保存する
	 * 
	 * @param read
	 *            ini を読み込むかどうか
	 * @param file
	 *            設定ファイル。nullの場合、デフォルトの設定ファイルを使用。
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit is made on each call; this class keeps no settings object between reads
		// and writes.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing go through the same calls with the same key strings, so a key must
		// not change or values saved earlier are no longer found; both buttons of each group are
		// stored under their own keys.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);

		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldArea3D, "jTextFieldArea3D", read);

		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);

		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);

		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

		// The write path persists after every field has been copied out; the read path instead
		// ends with updateEnabled.
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 処理成功後。必要な作業があれば実行。
	 * 
	 * @param landReport
	 */
	void processReport(LandReport landReport) {

	}

	/** 必要に応じ、ボタンを使用可能／不可にする。 */
	private void updateEnabled() {

	}

	/**
	 * OK状態を初期化
	 */
	void initialize() {
		/** OKを押しているかどうか */
		isOK = false;
	}

	/** OKを押したか */
	boolean isOK() {
		return isOK;
	}

	/** ※保存はしない */

	/** @return ファイルまたはフォルダ。true:ファイル、false:フォルダ */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** @return 入力GML */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/** @return 座標系番号 */
	int getCoordSystemNumber() {
		// The combo index is zero-based while system numbers start at 1: index 0 gives 1, index 8
		// gives 9; with no selection getSelectedIndex returns -1, giving 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** @return Polygonの3D面積 */
	double getArea3D() {
		// Parsed when called, not at OK time; checkValid does not look at this field, so the text
		// is converted as typed.
		return StringUtil.parseDouble(jTextFieldArea3D.getText());
	}

	/**
	 * @return 出力のXY座標系、true:平面直角、false:緯度経度
	 */
	boolean isSaveXyOrBl_xy() {
		// Both buttons share buttonGroupSaveXyOrBl, so at most one of this getter and
		// isSaveXyOrBl_bl returns true.
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	/**
	 * @return 出力のXY座標系、true:緯度経度、false:平面直角
	 */
	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	/**
	 * @return 出力の2D or 3D。true:2D、false:3D
	 */
	boolean isSave2DOr3D_2D() {
		// Both buttons share buttonGroupSave2DOr3D, so at most one of this getter and
		// isSave2DOr3D_3D returns true.
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}

	/**
	 * @return 出力の2D or 3D。true:3D、false:2D
	 */
	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}

	/** @return シェープファイル出力 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** OKを押した後の処理 */

	/** データの妥当性チェック */
	private boolean checkValid() {
		// Only the input GML path is checked; when checkString returns false, processOk returns
		// early and the dialog stays open without saving.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml))
			return false;

		return true;
	}

	/** 指定した JFrame の中央に表示 */
	void setLocationToCenter(JFrame jFrame) {
		Dimension dialogSize = this.getSize();
		Dimension jFrameSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		// 指定した JFrame の中央に表示
		Point point = jFrame.getLocation();
		// Example: frame at (100, 50) sized 800x600 and dialog 400x300 gives (100 + 200, 50 + 150)
		// = (300, 200).
		point.translate((jFrameSize.width - dialogSize.width) / 2, (jFrameSize.height - dialogSize.height) / 2);
		// The min keeps the right edge on screen and the max keeps x from going negative; a dialog
		// wider than the screen is placed at x = 0.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width)); // 画面の幅より大きくならないようにする
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height)); // 画面の高さより大きくならないようにする
		this.setLocation(point.x, point.y);
	}

	/** OKボタン */
	private void processOk() {
		if (!checkValid()) {
			return;
		}

		/** ini保存 */
		updateIni(false, null);

		isOK = true;
		// dispose ends the modal wait in the caller, which then reads isOK and the getters.
		dispose();
	}

	/** キャンセルボタン */
	private void processCancel() {
		// Nothing is saved on cancel, so stored settings keep their values from the last OK or
		// explicit save.
		isOK = false;
		dispose();
	}

	/** iniファイルに設定を保存 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the chooser skips the write.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/** iniファイルを開く */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading from the chosen file replaces the values of every field that updateIni
			// lists, then runs updateEnabled.
			updateIni(true, file);
		}
	}

}
