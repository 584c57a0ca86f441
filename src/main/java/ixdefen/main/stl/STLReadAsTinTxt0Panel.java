/*
 * Builds a Swing panel that collects two STL import settings: the axis order of the stored
 * coordinates, from a group of two radio buttons, and a downward offset in meters, from a group of
 * ten. The constructor lays out the widgets and then loads saved settings through updateIni(true,
 * file). The save and open buttons ask DialogInit for a file and pass it to updateIni with false
 * or true. One DialogInit is used for both directions over the same widget and key pairs, so
 * whatever is saved can be read back. Callers read the current choice through getCoordType and
 * getOffsetMeter.
 */
package ixdefen.main.stl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

//////////////////////////////////////////////////////////////////////
// STL読み込み用パラメータ
//////////////////////////////////////////////////////////////////////
class STLReadAsTinTxt0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * title is passed to the DialogInit constructor and to the save and open file dialogs;
	 * classNameAction is the second DialogInit constructor argument.
	 */
	private String title;
	private String classNameAction;

	/**
	 * This chooser's state is read or written together with the settings through updateIniForOpen.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Supplies getLandReport whenever a specific settings file is read or saved.
	 */
	private AppMediator appMediator;

    /** メインパネル */
	private final JPanel jPanelMain = new JPanel();
    /** 設定保存ボタン */
	private final JButton jButtonInitSave = new JButton();
    /** 設定を開くボタン */
	private final JButton jButtonInitOpen = new JButton();	

	/** 東西、南北、標高 */
	private final JRadioButton jRadioButtonCoordXYZ = new JRadioButton("東西、南北、標高");
	/** 座標の順序 */
    private final JPanel jPanelCoord = new JPanel();
    /** 東西、標高、-南北 */
	private final JRadioButton jRadioButtonCoordXZminusY = new JRadioButton("東西、標高、-南北");
    /** 座標の順序 ボタングループ */
	private final ButtonGroup buttonGroupCoord = new ButtonGroup();

	/** オフセット */
    private final JPanel jPanelOffset = new JPanel();
	/** 0.0 */
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	/** -0.01 */
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	/** -0.02 */
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	/** -0.05 */
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	/** -0.1 */
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	/** -0.2 */
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	/** -0.5 */
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	/** -1.0 */
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	/** -2.0 */
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	/** -5.0 */
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
    /** オフセット ボタングループ */
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();


	////////////////////////////////////////////////////////////
	// コンストラクタ
	////////////////////////////////////////////////////////////
	STLReadAsTinTxt0Panel(
		String title,
		String classNameAction,
		File fileSTLRead,
		JFileChooser jFileChooser,
		AppMediator appMediator) {

		this.title = title;
		this.classNameAction = classNameAction;

		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;

		// If jbInit throws, the stack trace is printed and construction goes on, so updateIni
		// still runs on whatever widgets were set up.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// initComboBox has an empty body.
		initComboBox();

		// fileSTLRead may be null; updateIni then reads DialogInit's default file instead of a
		// given path.
		updateIni(true, fileSTLRead);
	}
	////////////////////////////////////////////////////////////
	// UI設定
	////////////////////////////////////////////////////////////
	/**
	 * @throws Exception
	 */
	private void jbInit()throws Exception {

		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.setBorder(BorderFactory.createEtchedBorder());

		// FlowLayout keeps jPanelMain at its preferred size and centers it, instead of stretching
		// it over this panel.
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		this.add(jPanelMain, null);
		jPanelMain.setLayout(new BorderLayout());

JPanel jPanelTemp = new JPanel();
jPanelMain.add(jPanelTemp, BorderLayout.CENTER);
// Two rows with one column: the coordinate-order group on top and the offset group below it.
jPanelTemp.setLayout(new GridLayout(2, 1, 0, 0));

// 東西、南北、標高
jPanelCoord.setBorder(new TitledBorder(null, "STLに記録されている座標の順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
jPanelTemp.add(jPanelCoord);
// Zero rows and two columns, so the two axis-order buttons sit side by side.
jPanelCoord.setLayout(new GridLayout(0, 2, 0, 0));

// Putting both buttons in one ButtonGroup makes them exclusive; XYZ is selected by default, so
// getCoordType returns 0 until the user or the loaded settings change it.
buttonGroupCoord.add(jRadioButtonCoordXYZ);
jPanelCoord.add(jRadioButtonCoordXYZ);
jRadioButtonCoordXYZ.setSelected(true);
buttonGroupCoord.add(jRadioButtonCoordXZminusY);
jPanelCoord.add(jRadioButtonCoordXZminusY);


// オフセット
jPanelOffset.setBorder(
	new TitledBorder(
		UIManager.getBorder("TitledBorder.border"),
		"オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）",
		TitledBorder.LEADING,
		TitledBorder.TOP,
		null,
		new Color(0, 0, 0)
	)
);
jPanelTemp.add(jPanelOffset);

// Ten columns, so the ten offset buttons fit in a single row.
jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
jPanelOffset.add(jRadioButtonOffsetMinus000000);
buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
jPanelOffset.add(jRadioButtonOffsetMinus000010);
buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
jPanelOffset.add(jRadioButtonOffsetMinus000020);
buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
jPanelOffset.add(jRadioButtonOffsetMinus000050);
// -0.1 is the preselected offset, matching the default stated in the border title.
buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
jRadioButtonOffsetMinus000100.setSelected(true);
jPanelOffset.add(jRadioButtonOffsetMinus000100);
buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
jPanelOffset.add(jRadioButtonOffsetMinus000200);
buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
jPanelOffset.add(jRadioButtonOffsetMinus000500);
buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
jPanelOffset.add(jRadioButtonOffsetMinus001000);
buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
jPanelOffset.add(jRadioButtonOffsetMinus002000);
buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
jPanelOffset.add(jRadioButtonOffsetMinus005000);

		{
			JPanel jPanelInit = new JPanel();	//panel to be able to place the setting button at the bottom.
			jPanelMain.add(jPanelInit, BorderLayout.SOUTH);
			jPanelInit.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			jPanelInit.add(jButtonInitSave, null);
			jButtonInitSave.setText("設定を保存");
			jPanelInit.add(jButtonInitOpen, null);
			jButtonInitOpen.setText("設定を開く");
// Passes the class name as the key for DialogHelp.
final JButton jButtonListReport = new JButton("ヘルプ");
jButtonListReport.addActionListener(
	new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			DialogHelp.processHelp("STLReadAsTinTxt0Panel");
		}
	}
);
jPanelInit.add(jButtonListReport);

			// Opening settings reloads every widget from the chosen file; saving writes them out.
			// See processButtonInitOpen and processButtonInitSave.
			jButtonInitOpen.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				}
			);
			// イベント登録
			jButtonInitSave.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				}
			);
		}

	}
	////////////////////////////////////////////////////////////
	// プルダウン初期化
	////////////////////////////////////////////////////////////
	private void initComboBox() {
	}
	////////////////////////////////////////////////////////////
	// 初期設定ファイルから設定を各ＵＩ、またはメンバに反映する
	////////////////////////////////////////////////////////////
	void updateIni(
		boolean fRead,	// true、読み込む <-> false、保存する
		File fileSTLRead
	) {
		DialogInit dialogInit = new DialogInit(
			title,
			classNameAction);
		// When reading, the file is loaded before the per-widget updateIni calls, so those calls
		// copy the loaded values into the widgets. When saving, the widgets are copied first and
		// the file is written after them.
		if(fRead) {
			if(fileSTLRead == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(
					fileSTLRead.getAbsolutePath(),
					appMediator.getLandReport());
			}

		}
		// Each key string equals its field name; changing a key means that settings saved under
		// the old key are no longer applied to that control.
		dialogInit.updateIniForOpen(jFileChooser, fRead);
		dialogInit.updateIni(jRadioButtonCoordXYZ, "jRadioButtonCoordXYZ", fRead);
		dialogInit.updateIni(jRadioButtonCoordXZminusY, "jRadioButtonCoordXZminusY", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", fRead);
		dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", fRead);

		// Saving writes to the given path, or to DialogInit's default file when the path is null;
		// after a read, updateEnabled runs, and its body is empty.
		if(!fRead) {
			if(fileSTLRead == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(
					fileSTLRead.getAbsolutePath(),
					appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}
	////////////////////////////////////////////////////////////
	// ＵＩの有効無効（押せる押せないなど）を判定
	////////////////////////////////////////////////////////////
	void updateEnabled() {
	}
	void initialize() {
	}
	////////////////////////////////////////////////////////////
	// 入力値の判定
	////////////////////////////////////////////////////////////
	boolean checkValid(String title, AppMediator appMediator) {
		return true;
	}
	////////////////////////////////////////////////////////////
	// 座標の順序
	////////////////////////////////////////////////////////////
	int getCoordType() {
		// Returns 0 for east, north, height and 1 for east, height, minus north.
		if(jRadioButtonCoordXYZ.isSelected() == true) {
			return 0;
		}
		if(jRadioButtonCoordXZminusY.isSelected() == true) {
			return 1;
		}
		// This fallback is reached only when neither button is selected; it returns 0, the same as
		// XYZ.
		ErrorLog.println("STLReadAsTinTxt0Panel::getCoordType unknown");
		return 0;
	}
	////////////////////////////////////////////////////////////
	// オフセット
	////////////////////////////////////////////////////////////
	double getOffsetMeter() {
		if(jRadioButtonOffsetMinus000000.isSelected() == true) {
			return 0.0;
		}
		if(jRadioButtonOffsetMinus000010.isSelected() == true) {
			return -0.01;
		}
		if(jRadioButtonOffsetMinus000020.isSelected() == true) {
			return -0.02;
		}
		if(jRadioButtonOffsetMinus000050.isSelected() == true) {
			return -0.05;
		}
		if(jRadioButtonOffsetMinus000100.isSelected() == true) {
			return -0.1;
		}
		if(jRadioButtonOffsetMinus000200.isSelected() == true) {
			return -0.2;
		}
		if(jRadioButtonOffsetMinus000500.isSelected() == true) {
			return -0.5;
		}
		if(jRadioButtonOffsetMinus001000.isSelected() == true) {
			return -1.0;
		}
		if(jRadioButtonOffsetMinus002000.isSelected() == true) {
			return -2.0;
		}
		if(jRadioButtonOffsetMinus005000.isSelected() == true) {
			return -5.0;
		}
		// This fallback is reached only when no offset button is selected; it returns 0.0, the
		// same as the first button.
		ErrorLog.println("STLReadAsTinTxt0Panel::getOffsetMeter unknown");
		return 0.0;
	}
	////////////////////////////////////////////////////////////
	// イベント
	////////////////////////////////////////////////////////////
	/* 初期設定保存 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is saved.
		File file = DialogInit.getFileSave(title, this);
		if(file != null) {
			updateIni(false, file);
		}
	}
	/* 初期設定開く */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		// A null file means no file was chosen, and the current widget values stay as they are.
		if(file != null) {
			updateIni(true, file);
		}
	}

}
