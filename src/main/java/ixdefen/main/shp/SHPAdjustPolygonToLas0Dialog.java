/*
 * A modal Swing dialog that collects the settings for matching polygon shapefiles against LAS
 * points. It gathers an input shapefile path, a LAS input folder, a horizontal distance in
 * millimetres, and five output paths, four of which can be switched off with check boxes. The
 * constructor builds the components in jbInit, then fills them from the default settings file
 * through updateIni(true, null). After the modal dialog closes, the caller reads isOK and the
 * getters. OK validates the input, writes the current values back to the default settings file and
 * disposes the dialog. Cancel only disposes it.
 */
package ixdefen.main.shp;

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
import javax.swing.JCheckBox;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープファイルのポリゴンの頂点・線分上の点とLASのポイントをチェックする。
 * シェープファイルのポリゴンの頂点付近にあるLASのポイントまたはポリゴンの線分付近にあるLASのポイントを出力します。
 */
class SHPAdjustPolygonToLas0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only in processButtonOk, after validation passes and the settings are saved.
	 * Both initialize and processButtonCancel set it to false.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the report object that is passed to
	 * settings-file reads and writes of user-chosen files.
	 */
	private AppMediator appMediator;

	/**
	 * Path for the vertex-point shapefile output. It is enabled together with
	 * jButtonSaveShpVertex, following jCheckBoxSaveShpVertex.
	 */
	private final JTextField jTextFieldSaveShpVertex = new JTextField();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSaveShpVertex = new JPanel();

	/**
	 * Layout for jPanelSaveShpVertex only; the other output panels create their BorderLayout
	 * inline.
	 */
	private final BorderLayout bl_jPanelSaveShpVertex = new BorderLayout();

	private final JButton jButtonSaveShpVertex = new JButton();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JTextField jTextFieldOpenShp = new JTextField();

	private final JPanel jPanelFileOrFolder = new JPanel();

	/**
	 * Both radio buttons are disabled in jbInit, so the user cannot change the mode here. The
	 * selection is either the default (file) or whatever updateIni reads from a settings file.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");

	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelDistanceMilli = new JPanel();

	/**
	 * Starts as "1.0", meaning 1.0 mm. getDistanceMeter turns that into 0.001 m.
	 */
	private final JTextField jTextFieldDistanceMilli = new JTextField();

	/**
	 * The empty labels exist only to fill rows of the 14-row grid in jPanelCenter, which puts a
	 * blank row between groups.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JLabel jLabelMilliMeter = new JLabel("mm");

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelOpenLas = new JPanel();

	private final JTextField jTextFieldOpenLas = new JTextField();

	private final JButton jButtonOpenLas = new JButton();

	private final JLabel jLabelSpace3 = new JLabel("");

	private final JCheckBox jCheckBoxSaveShpVertex = new JCheckBox("");

	private final JPanel jPanelSaveLasVertex = new JPanel();

	private final JTextField jTextFieldSaveLasVertex = new JTextField();

	private final JCheckBox jCheckBoxSaveLasVertex = new JCheckBox("");

	private final JButton jButtonSaveLasVertex = new JButton();

	private final JPanel jPanelSaveLasSegment = new JPanel();

	private final JTextField jTextFieldSaveLasSegment = new JTextField();

	private final JCheckBox jCheckBoxSaveLasSegment = new JCheckBox("");

	private final JButton jButtonSaveLasSegment = new JButton();

	/**
	 * This output has no check box, so getSaveShpOutput always returns the field's text.
	 */
	private final JPanel jPanelSaveShpOutput = new JPanel();

	private final JTextField jTextFieldSaveShpOutput = new JTextField();

	private final JButton jButtonSaveShpOutput = new JButton();

	private final JLabel jLabelSpace4 = new JLabel("");

	private final JPanel jPanelSaveShpInsert = new JPanel();

	private final JTextField jTextFieldSaveShpInsert = new JTextField();

	private final JCheckBox jCheckBoxSaveShpInsert = new JCheckBox("");

	private final JButton jButtonSaveShpInsert = new JButton();

	SHPAdjustPolygonToLas0Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on with whatever
		// components were already set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit, because it writes saved values into the components built there
		// and then syncs their enabled state.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, making it visible blocks the caller until dispose is
		// called, so isOK and the getters are read only after the user has finished.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// Fourteen rows match exactly the fourteen components added below. These are the
		// file/folder panel, the shapefile input, the LAS input, the distance, five output panels
		// and five spacer labels. Adding a component without raising the row count changes the
		// layout.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setEnabled(false);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setEnabled(false);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenShp);
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The first argument is the file-mode radio state. The same value is passed to the
				// three shapefile save choosers, so the input and the shapefile outputs share one
				// mode.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Unlike the shapefile chooser, this always passes false instead of the radio
				// state, matching the border text that names the LAS input as a folder.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelDistanceMilli.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのポリゴンとLASのポイントとの水平距離（ミリメートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDistanceMilli);
		// With six columns, the text field and the "mm" label take only the first two cells, which
		// keeps the field narrow.
		jPanelDistanceMilli.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldDistanceMilli.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDistanceMilli.setText("1.0");
		jTextFieldDistanceMilli.setColumns(10);
		jPanelDistanceMilli.add(jTextFieldDistanceMilli);
		jPanelDistanceMilli.add(jLabelMilliMeter);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveShpVertex.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ポイントのシェープファイル出力（ファイルまたはフォルダ）　入力のシェープファイルのポリゴンの頂点座標、近くにLASのポイントがある", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpVertex);
		jPanelSaveShpVertex.setLayout(bl_jPanelSaveShpVertex);
		jTextFieldSaveShpVertex.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShpVertex.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpVertex, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpVertex.setText("選択...");
		jPanelSaveShpVertex.add(jButtonSaveShpVertex, BorderLayout.EAST);
		jPanelSaveShpVertex.add(jTextFieldSaveShpVertex, BorderLayout.CENTER);
		jCheckBoxSaveShpVertex.addActionListener(new ActionListener() {
			@Override
			// チェックボックスの動きにあわせて入力部分の有効・無効を切り替える
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		// Every output check box starts selected. updateIni may then overwrite this from the
		// settings file.
		jCheckBoxSaveShpVertex.setSelected(true);
		jPanelSaveShpVertex.add(jCheckBoxSaveShpVertex, BorderLayout.WEST);
		jPanelSaveLasVertex.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのポリゴンの頂点付近にあるLASのポイント（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasVertex);
		jPanelSaveLasVertex.setLayout(new BorderLayout());
		jTextFieldSaveLasVertex.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasVertex.add(jTextFieldSaveLasVertex, BorderLayout.CENTER);
		jCheckBoxSaveLasVertex.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveLasVertex.setSelected(true);
		jPanelSaveLasVertex.add(jCheckBoxSaveLasVertex, BorderLayout.WEST);
		jButtonSaveLasVertex.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both LAS output choosers pass false rather than the radio state, as the LAS
				// input chooser does.
				DialogSave.selectSaveLas(false, jTextFieldSaveLasVertex, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasVertex.setText("選択...");
		jPanelSaveLasVertex.add(jButtonSaveLasVertex, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveLasSegment.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのポリゴンの線分付近にあるLASのポイント（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasSegment);
		jPanelSaveLasSegment.setLayout(new BorderLayout());
		jTextFieldSaveLasSegment.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasSegment.add(jTextFieldSaveLasSegment, BorderLayout.CENTER);
		jCheckBoxSaveLasSegment.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveLasSegment.setSelected(true);
		jPanelSaveLasSegment.add(jCheckBoxSaveLasSegment, BorderLayout.WEST);
		jButtonSaveLasSegment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasSegment, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasSegment.setText("選択...");
		jPanelSaveLasSegment.add(jButtonSaveLasSegment, BorderLayout.EAST);
		jPanelSaveShpInsert.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのポリゴンの線分上に挿入した点の座標（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpInsert);
		jPanelSaveShpInsert.setLayout(new BorderLayout());
		jTextFieldSaveShpInsert.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpInsert.add(jTextFieldSaveShpInsert, BorderLayout.CENTER);
		jCheckBoxSaveShpInsert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveShpInsert.setSelected(true);
		jPanelSaveShpInsert.add(jCheckBoxSaveShpInsert, BorderLayout.WEST);
		jButtonSaveShpInsert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpInsert, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpInsert.setText("選択...");
		jPanelSaveShpInsert.add(jButtonSaveShpInsert, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace4);
		jPanelSaveShpOutput.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ポリゴンのシェープファイル出力（ファイルまたはフォルダ）　線分の近くに点を挿入", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpOutput);
		jPanelSaveShpOutput.setLayout(new BorderLayout());
		jTextFieldSaveShpOutput.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpOutput.add(jTextFieldSaveShpOutput, BorderLayout.CENTER);
		jButtonSaveShpOutput.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpOutput, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpOutput.setText("選択...");
		jPanelSaveShpOutput.add(jButtonSaveShpOutput, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help key is the class's simple name.
				DialogHelp.processHelp("SHPAdjustPolygonToLas0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイル(ini)の読込・入力中の値の保存
	 * @param read  true:設定ファイル読込、false:設定ファイル保存
	 * @param file 任意の設定ファイル、あるいはnull:既定の設定ファイル
	 */
	private void updateIni(boolean read, File file) {
		// Reads and writes go through one DialogInit object built from the dialog title. For a
		// read, the file is loaded before the values are pushed into the components. For a save,
		// the values are collected first and the file is written afterwards.
		DialogInit init = new DialogInit(getTitle());
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				// With an explicit file, the path and the mediator's report object are passed;
				// with null, the no-argument form handles the default settings file.
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string equals its field's name. Changing a key means values saved under the old
		// key are no longer read back into that component.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		init.updateIni(jTextFieldDistanceMilli, "jTextFieldDistanceMilli", read);
		init.updateIni(jCheckBoxSaveShpVertex, "jCheckBoxSaveShpVertex", read);
		init.updateIni(jTextFieldSaveShpVertex, "jTextFieldSaveShpVertex", read);
		init.updateIni(jCheckBoxSaveLasVertex, "jCheckBoxSaveLasVertex", read);
		init.updateIni(jTextFieldSaveLasVertex, "jTextFieldSaveLasVertex", read);
		init.updateIni(jCheckBoxSaveLasSegment, "jCheckBoxSaveLasSegment", read);
		init.updateIni(jTextFieldSaveLasSegment, "jTextFieldSaveLasSegment", read);
		init.updateIni(jCheckBoxSaveShpInsert, "jCheckBoxSaveShpInsert", read);
		init.updateIni(jTextFieldSaveShpInsert, "jTextFieldSaveShpInsert", read);
		init.updateIni(jTextFieldSaveShpOutput, "jTextFieldSaveShpOutput", read);
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Needed after a read because setSelected on a check box does not fire its
			// ActionListener. Without this call, the text fields and buttons would keep their old
			// enabled state.
			updateEnabled();
		}
	}

	/**
	 * チェックボックスの動きにあわせて入力部分の有効・無効を切り替える
	 */
	private void updateEnabled() {
		// Each output row's text field and chooser button follow its check box. Unchecked rows
		// stay visible, but their getters return null.
		boolean selectedShpVertex = jCheckBoxSaveShpVertex.isSelected();
		jTextFieldSaveShpVertex.setEnabled(selectedShpVertex);
		jButtonSaveShpVertex.setEnabled(selectedShpVertex);
		boolean selectedLasVertex = jCheckBoxSaveLasVertex.isSelected();
		jTextFieldSaveLasVertex.setEnabled(selectedLasVertex);
		jButtonSaveLasVertex.setEnabled(selectedLasVertex);
		boolean selectedLasSegment = jCheckBoxSaveLasSegment.isSelected();
		jTextFieldSaveLasSegment.setEnabled(selectedLasSegment);
		jButtonSaveLasSegment.setEnabled(selectedLasSegment);
		boolean selectedShpInsert = jCheckBoxSaveShpInsert.isSelected();
		jTextFieldSaveShpInsert.setEnabled(selectedShpInsert);
		jButtonSaveShpInsert.setEnabled(selectedShpInsert);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result, so a reused dialog reports cancel unless OK completes again.
		isOK = false;
	}

	/**
	 * @return OK が選択された場合に true 、キャンセルの場合に false
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return ファイルまたは、フォルダの選択 (true:ファイル、false:フォルダ）
	 */
	boolean isFileOrFolderFile() {
		// True when the file radio button is selected. The buttons are in one ButtonGroup, so at
		// most one of the two is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return 入力のシェープファイル(ファイルまたはフォルダ)
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * @return 入力のLASファイル(フォルダ)
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return シェープファイルのポリゴンとLASのポイントとの水平距離（ミリメートル）
	 */
	double getDistanceMilli() {
		// The text is parsed again on each call. Since checkValid runs checkDouble on this field
		// before OK succeeds, a value read after OK has passed that check. For example, "2.5"
		// returns 2.5.
		return StringUtil.parseDouble(jTextFieldDistanceMilli.getText());
	}

	/**
	 * @return シェープファイルのポリゴンとLASのポイントとの水平距離（メートル）
	 */
	double getDistanceMeter() {
		// Converts millimetres to metres by dividing by 1000. For example, "2.5" becomes 0.0025
		// and the default "1.0" becomes 0.001.
		return StringUtil.parseDouble(jTextFieldDistanceMilli.getText()) / 1000.;
	}

	/**
	 * @return 出力のシェープファイル(頂点)(ファイルまたはフォルダ）、null:save=false(出力しない)
	 */
	String getSaveShpVertex() {
		// null means "do not write this output". When the box is checked, the text is returned as
		// it stands, which can be an empty string because checkValid does not look at output
		// paths.
		if (jCheckBoxSaveShpVertex.isSelected()) {
			return jTextFieldSaveShpVertex.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return 出力のLASファイル(頂点)(フォルダ）、null:save=false(出力しない)
	 */
	String getSaveLasVertex() {
		if (jCheckBoxSaveLasVertex.isSelected()) {
			return jTextFieldSaveLasVertex.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return 出力のLASファイル(線分)(フォルダ）、null:save=false(出力しない)
	 */
	String getSaveLasSegment() {
		if (jCheckBoxSaveLasSegment.isSelected()) {
			return jTextFieldSaveLasSegment.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return 出力のシェープファイル(挿入した点)(ファイルまたはフォルダ）、null:save=false(出力しない)
	 */
	String getSaveShpInsert() {
		if (jCheckBoxSaveShpInsert.isSelected()) {
			return jTextFieldSaveShpInsert.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return 出力のシェープファイル(ファイルまたはフォルダ）
	 */
	String getSaveShpOutput() {
		// Returned whatever the check boxes say, because this output has no check box.
		return jTextFieldSaveShpOutput.getText();
	}

	/**
	 * 入力チェック。
	 */
	private boolean checkValid() {
		// Only the shapefile input (as a string) and the distance (as a double) are checked here.
		// Each SwingUtil check takes the dialog title, a label and the field. The first failure
		// stops the remaining checks.
		if (!SwingUtil.checkString(getTitle(), "シェープファイル入力ファイルまたはフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkDouble(getTitle(), "線分とグリッドの距離", jTextFieldDistanceMilli)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログをフレームの中心の位置に配置します。
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog over the frame and then clamps it to the screen. For example, a frame
		// at (100, 50) sized 800×600 with a 400×300 dialog gives (300, 200). On a 1920-wide
		// screen, an x of 2000 is clamped to 1920−400 = 1520, and a negative result becomes 0. The
		// dialog needs its final size before this call, because getSize is read here.
		Dimension size = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		loc.translate((frameSize.width - size.width) / 2, (frameSize.height - size.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Saving happens only after validation, so invalid input is never written to the default
		// settings file. isOK is set before dispose, so the caller sees true once the modal call
		// returns.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Closes without saving, so edits made in this session are not written to the default settings
	 * file.
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * Writes the current values to a file the user picks. It neither closes the dialog nor changes
	 * isOK. A null file, from a cancelled chooser, does nothing.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads values from a file the user picks and refreshes the enabled state through updateIni. A
	 * null file, from a cancelled chooser, leaves the fields unchanged.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
