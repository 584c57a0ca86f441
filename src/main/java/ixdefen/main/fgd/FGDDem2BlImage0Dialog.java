/*
 * Modal dialog that collects an input folder of elevation-model XML, one of three mesh types, and
 * up to three optional outputs (two PNG folders and one CSV file), each output switched on by its
 * own checkbox. The constructor builds the controls and then loads the stored settings into them.
 * The caller should call initialize, show the dialog, and after it returns read isOK and the
 * getters. OK validates the input, writes the settings back through DialogInit and disposes. The
 * two settings buttons save to or load from a file the user picks.
 */
package ixdefen.main.fgd;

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

class FGDDem2BlImage0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only by processButtonOk, after validation and saving; Cancel and initialize
	 * reset it to false, while closing the window without a button leaves it unchanged.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JTextField jTextFieldSavePng00 = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonOpenXml = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSavePng00 = new JPanel();
	private final BorderLayout bl_jPanelSavePng00 = new BorderLayout();
	private final JButton jButtonSavePng00 = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSavePng01 = new JPanel();
	private final JTextField jTextFieldSavePng01 = new JTextField();
	private final JButton jButtonSavePng01 = new JButton();
	private final JCheckBox jCheckBoxSavePng00 = new JCheckBox("");
	private final JCheckBox jCheckBoxSavePng01 = new JCheckBox("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveCsv00 = new JPanel();
	private final JCheckBox jCheckBoxSaveCsv00 = new JCheckBox("");
	private final JTextField jTextFieldSaveCsv00 = new JTextField();
	private final JButton jButtonSaveCsv00 = new JButton();
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton();
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton();
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton();

	// -------------------------------------------------------------------------
	// ダイアログ作成

	/** コンストラクタ */
	FGDDem2BlImage0Dialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;

		// A failure while building the controls is only printed, so construction goes on and the
		// dialog may be incomplete.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit because every control must exist before stored values can be put into
		// it; reading also refreshes the enabled states.
		this.updateIni(true,null);
	}

	// -------------------------------------------------------------------------
	// フレーム作成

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
		// Because the dialog is modal, showing it blocks the caller until dispose, so isOK and the
		// getters are read only after the user has finished.
		this.setModal(true);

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

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Seven rows for exactly seven children, added in this order: input folder, mesh type,
		// spacer, two PNG outputs, spacer, CSV output.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

		jPanelOpenXml.setBorder(new TitledBorder(null,
			"基盤地図情報の数値標高モデル（入力フォルダ）",
			TitledBorder.LEADING,
			TitledBorder.TOP));
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);

		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Lets the user pick the input through DialogOpen, with the land frame as parent,
				// and places the result in the text field.
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml,appMediator.getLandFrame());
			}
		});
		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		
		jPanelMeshType.setBorder(new TitledBorder(null, "タイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMeshType);
		
		// With zero rows and three columns, GridLayout adds rows as needed, so the three mesh
		// radio buttons sit on one line.
		GridLayout gl_jPanelMeshType = new GridLayout();
		gl_jPanelMeshType.setColumns(3);
		gl_jPanelMeshType.setRows(0);
		jPanelMeshType.setLayout(gl_jPanelMeshType);
		// The button group keeps the mesh choice exclusive; 5 m is selected by default, but stored
		// settings loaded in the constructor can override it.
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		
		jRadioButtonMeshType001.setText("1mメッシュ(標高) 0.04秒間隔");
		jPanelMeshType.add(jRadioButtonMeshType001);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		
		jRadioButtonMeshType005.setText("5mメッシュ(標高) 0.2秒間隔");
		jRadioButtonMeshType005.setSelected(true);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		
		jRadioButtonMeshType010.setText("10mメッシュ(標高) 0.4秒間隔");
		jPanelMeshType.add(jRadioButtonMeshType010);
		jPanelCenter.add(jLabelSpace0);

		jPanelSavePng00.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（出力フォルダ）　拡張子.png　標高値で段彩", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng00);
		jPanelSavePng00.setLayout(bl_jPanelSavePng00);

		jTextFieldSavePng00.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSavePng00.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePng(false, jTextFieldSavePng00,appMediator.getLandFrame());
			}
		});
		jButtonSavePng00.setText("選択...");
		jPanelSavePng00.add(jButtonSavePng00, BorderLayout.EAST);
		jPanelSavePng00.add(jTextFieldSavePng00, BorderLayout.CENTER);

		// Each output checkbox calls updateEnabled when clicked, so its path field and select
		// button follow the check state.
		jCheckBoxSavePng00.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSavePng00.add(jCheckBoxSavePng00, BorderLayout.WEST);

		jPanelSavePng01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（出力フォルダ）　拡張子.png　DEM構成点種別で色分け", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng01);
		jPanelSavePng01.setLayout(new BorderLayout(0, 0));

		jTextFieldSavePng01.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePng01.add(jTextFieldSavePng01, BorderLayout.CENTER);
		jButtonSavePng01.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePng(false, jTextFieldSavePng01,appMediator.getLandFrame());
			}
		});
		jButtonSavePng01.setText("選択...");
		jPanelSavePng01.add(jButtonSavePng01, BorderLayout.EAST);

		jCheckBoxSavePng01.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSavePng01.add(jCheckBoxSavePng01, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveCsv00.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"一覧のCSV(.csv)（出力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv00);
		jPanelSaveCsv00.setLayout(new BorderLayout(0, 0));
		jCheckBoxSaveCsv00.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveCsv00.add(jCheckBoxSaveCsv00, BorderLayout.WEST);

		jTextFieldSaveCsv00.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv00.add(jTextFieldSaveCsv00, BorderLayout.CENTER);
		jButtonSaveCsv00.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true,
					jTextFieldSaveCsv00,0,appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv00.setText("選択...");
		jPanelSaveCsv00.add(jButtonSaveCsv00, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic is passed as the class name string.
				DialogHelp.processHelp("FGDDem2BlImage0Dialog");			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	// -------------------------------------------------------------------------
	// 設定の読み書き

	/** 設定を読み込んでswingオブジェクトに反映する、またはswingオブジェクトの値を設定として保存する */
	private void updateIni(boolean read, File file) {
		DialogInit init = new DialogInit(getTitle());
		// When reading, a null file reads the default settings; otherwise the chosen file is read,
		// with the land report passed along.
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// Each call fills the control from the settings when read is true, or stores the control's
		// value when false; this one list serves both directions, so every key is the same for
		// reading and writing.
		init.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", read);
		init.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", read);
		init.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", read);
		init.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", read);
		init.updateIni(jCheckBoxSavePng00, "jCheckBoxSavePng00", read);
		init.updateIni(jTextFieldSavePng00, "jTextFieldSavePng00", read);
		init.updateIni(jCheckBoxSavePng01, "jCheckBoxSavePng01", read);
		init.updateIni(jTextFieldSavePng01, "jTextFieldSavePng01", read);
		init.updateIni(jCheckBoxSaveCsv00, "jCheckBoxSaveCsv00", read);
		init.updateIni(jTextFieldSaveCsv00, "jTextFieldSaveCsv00", read);

		// Saving happens only after every control has been collected, into the default store or
		// into the chosen file.
		if (read == false) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			// Needed after reading, because setSelected on a checkbox does not fire its
			// ActionListener, so the enabled states would otherwise stay out of step with the
			// loaded checks.
			updateEnabled();
		}
	}

	/** チェックした場合のみ、出力先を入力可能にする */
	private void updateEnabled() {
		// For example, with PNG 00 checked and CSV unchecked, the first PNG field and button are
		// enabled and the CSV field and button are greyed out.
		boolean bbb0 = jCheckBoxSavePng00.isSelected();
		jTextFieldSavePng00.setEnabled(bbb0);
		jButtonSavePng00.setEnabled(bbb0);
		boolean bbb1 = jCheckBoxSavePng01.isSelected();
		jTextFieldSavePng01.setEnabled(bbb1);
		jButtonSavePng01.setEnabled(bbb1);
		boolean bbb2 = jCheckBoxSaveCsv00.isSelected();
		jTextFieldSaveCsv00.setEnabled(bbb2);
		jButtonSaveCsv00.setEnabled(bbb2);
	}

	// -------------------------------------------------------------------------
	// ダイアログで設定された値を外部が参照する

	/** OKかを初期化。ダイアログ表示前 */
	void initialize() {
		// Must be called before each showing, because isOK keeps its last value on the same
		// instance.
		isOK = false;
	}

	/** OKかを取得。ダイアログが返った後 */
	boolean isOK() {
		return isOK;
	}

	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}
	
	/**
	 * The button group means that normally only one of the three mesh getters returns true.
	 */
	boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}
	
	boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}
	
	boolean isMeshType010() {
		return jRadioButtonMeshType010.isSelected();
	}

	/** 出力pngフォルダ名。チェックなければnull */
	String getSavePng00() {
		// Returns null when unchecked, even if the field still holds a path; when checked, the
		// text is returned exactly as typed.
		if (jCheckBoxSavePng00.isSelected()) {
			return jTextFieldSavePng00.getText();
		} else {
			return null;
		}
	}

	/** 出力pngフォルダ名。チェックなければnull */
	String getSavePng01() {
		if (jCheckBoxSavePng01.isSelected()) {
			return jTextFieldSavePng01.getText();
		} else {
			return null;
		}
	}

	/** 出力csvファイル名。チェックなければnull */
	String getSaveCsv00() {
		if (jCheckBoxSaveCsv00.isSelected()) {
			return jTextFieldSaveCsv00.getText();
		} else {
			return null;
		}
	}

	// -------------------------------------------------------------------------
	// 共通ロジック

	/** 妥当性をチェック */
	private boolean checkValid() {
		// Only the input folder is checked; SwingUtil.checkString gets the title and a field
		// label.
		if (SwingUtil.checkString(this.getTitle(),
			"XML入力フォルダ", jTextFieldOpenXml) == false) {
			return false;
		}
		return true;
	}

	/** this の場所を、指定された場所の中心に移動 */
	void setLocationToCenter(JFrame frameParent) {
		// Reads the dialog's current size, so it should be called once the dialog has been sized.
		Dimension dDialog = this.getSize();
		Dimension dParent = frameParent.getSize();
		Dimension dScreen = this.getToolkit().getScreenSize();
		Point pCenter = frameParent.getLocation();

		// translateは相対値
		pCenter.translate((dParent.width - dDialog.width) / 2, (dParent
			.height - dDialog.height) / 2);

		// Clamps the dialog onto the screen: on a 1920-wide screen, a parent at x=1700 gives 1900,
		// which is reduced to 1920-400=1520; the lower bound is 0.
		pCenter.x = Math.max(0, Math.min(pCenter.x, dScreen.width
			- this.getSize().width));
		pCenter.y = Math.max(0, Math.min(pCenter.y, dScreen.height
			- this.getSize().height));

		this.setLocation(pCenter.x, pCenter.y);
	}

	// -------------------------------------------------------------------------
	// もろもろのイベント

	/** ボタン（OK） */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved.
		if (this.checkValid() == false) {
			return;
		}

		// Saves the settings before dispose, so that the next dialog built with this title starts
		// from these values.
		this.updateIni(false, null);
		isOK = true;
		dispose();
	}

	/** ボタン（キャンセル） */
	private void processButtonCancel() {
		// Cancel discards the edits; the settings are not saved.
		isOK = false;
		dispose();
	}

	/** ボタン（設定保存） */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(this.getTitle(), this);
		// A null file from the chooser skips saving.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/** ボタン（設定読込） */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		// Loads the chosen file into the controls, which also refreshes the enabled states through
		// updateIni.
		if (file != null) {
			updateIni(true, file);
		}
	}

}
