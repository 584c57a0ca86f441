/*
 * Provides the accessory panel shown inside a KML and KMZ open file chooser, where the user picks
 * the plane rectangular coordinate system used to convert longitude and latitude and the elevation
 * given to points that have none. The constructor lays out the controls and restores settings from
 * the given file, or from the default settings when it is null. updateIni also stores the
 * chooser's own state alongside the two controls, and initialize fills an empty elevation from the
 * application's 2D elevation before display.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * KMLファイル(.kml .kmz) を開くダイアログのアクセサリパネル<br>
 * 経度緯度を変換する平面直角座標系と、標高の無い点の標高を指定する
 */
class KMLRead0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with classNameAction, names the settings handled by updateIni, and also names the
	 * settings files offered by the save and open buttons.
	 */
	private String title;
	private String classNameAction;
	/**
	 * The chooser this panel is attached to; its state is saved and restored with the panel's
	 * settings.
	 */
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JPanel jPanelMain = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldElevation2D = new JTextField();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param title このプログラムの名前
	 * @param classNameAction 親となるActionクラス名
	 * @param file 設定ファイル（nullなら既定の設定ファイル）
	 * @param jFileChooser このパネルを付けるファイル選択ダイアログ
	 * @param appMediator AppMediator
	 */
	KMLRead0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser,
			AppMediator appMediator) {
		super();
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so restored values land on controls that are already set up.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		// FlowLayout keeps jPanelMain at its preferred size instead of stretching it to the
		// chooser's accessory area.
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanelCenter = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);

		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "経度緯度を変換する平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);

		JPanel jPanelElevation2D = new JPanel(new BorderLayout(0, 0));
		jPanelElevation2D.setBorder(new TitledBorder(null, "標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelElevation2D.add(new JLabel("標高の無い点の標高(m) "), BorderLayout.WEST);
		jPanelElevation2D.add(jTextFieldElevation2D, BorderLayout.CENTER);
		jPanelCenter.add(jPanelElevation2D);

		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("KMLRead0Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルの読み込み・書き込み
	 * @param open trueなら読み込み、falseなら書き込み
	 * @param file 設定ファイル。nullなら既定の設定ファイル
	 */
	void updateIni(boolean open, File file) {
		// Unlike a dialog keyed only by its title, these settings are keyed by both the title and
		// the owning action's class name.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// Reading loads the file before controls are updated; writing pushes the controls first
		// and saves afterwards.
		if (open) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The chooser's state goes into the same settings as the two controls, so saving or
		// opening settings affects the chooser too.
		dialogInit.updateIniForOpen(jFileChooser, open);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, open);
		dialogInit.updateIni(jTextFieldElevation2D, "jTextFieldElevation2D", open);
		if (!open) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 表示前の初期化。標高が空欄なら2次元表示の基準標高を入れる
	 */
	void initialize() {
		// Only a blank or whitespace-only field is filled, so a value the user typed or that was
		// restored from settings is kept.
		if (jTextFieldElevation2D.getText().trim().length() == 0) {
			jTextFieldElevation2D.setText(Fmt.fmt(appMediator.getElevation2D(), 3));
		}
	}

	/**
	 * 平面直角座標系番号 (1から19)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Zero-based combo index plus one, so index 0 gives system 1.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 標高の無い点の標高(m)
	 * @return double
	 */
	double getElevation2D() {
		// No range or format check happens in this panel; the result is whatever
		// StringUtil.parseDouble makes of the text.
		return StringUtil.parseDouble(jTextFieldElevation2D.getText());
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		// A null file means the chooser was cancelled and nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
