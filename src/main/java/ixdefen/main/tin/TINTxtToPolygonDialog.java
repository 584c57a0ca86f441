/*
 * Builds a modal Swing dialog that collects settings for deriving outer-boundary polygons from TIN
 * .txt files: an input folder, one of two methods, DXF, shapefile and KML outputs, a plane
 * rectangular coordinate system number and a KML Z mode. The constructor lays out the widgets
 * through jbInit, fills the coordinate combo box, then loads stored values through updateIni. OK
 * validates the input-folder field, writes every field to the default settings file, sets isOK and
 * disposes. The caller then reads isOK and the getters. The save-settings and open-settings
 * buttons move the same set of fields to or from a file the user picks.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN(.txt)ファイルから外周線のポリゴンを出力する設定ダイアログ
 */
class TINTxtToPolygonDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;

	/**
	 * Passed together with menuName to every DialogInit that updateIni creates.
	 */
	private String classNameAction;

	/**
	 * Set to true only by processButtonOk, after validation and saving succeed. Cancel and
	 * initialize reset it to false; closing the window leaves it unchanged.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	/**
	 * Selection index is zero-based; getCoordSystemNumber turns it into a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JTextField jTextFieldSaveDxf1 = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonSelectOpenTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveDxf0 = new JButton();
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Both method buttons join one ButtonGroup in jbInit, so only one can be selected; the network
	 * method starts selected.
	 */
	private final JRadioButton jRadioButtonMethodNetwork =
			new JRadioButton("隣接する辺を消去して外周線を取得（高速）");
	private final JRadioButton jRadioButtonMethodBoolean =
			new JRadioButton("三角ポリゴンを重ね合わせて外周線を取得（低速）");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelKmlIs = new JPanel();
	/**
	 * The 2D and 3D buttons share buttonGroupSaveKml; 3D is selected by default in jbInit.
	 */
	private final JRadioButton jRadioButtonSaveKmlIs2D = new JRadioButton("二次元");
	private final JRadioButton jRadioButtonSaveKmlIs3D = new JRadioButton("三次元");
	private final ButtonGroup buttonGroupSaveKml = new ButtonGroup();

	/**
	 * コンストラクタ
	 */
	TINTxtToPolygonDialog(final String menuName, final String classNameAction,
			File iniFile, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If layout building throws, the stack trace is printed and construction goes on with
		// whatever part of the UI was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Items are added before updateIni so the combo box already has entries when stored values
		// are applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// A null iniFile makes updateIni read the default settings file.
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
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
		// Because the dialog is modal, the caller's setVisible(true) blocks until one of the
		// dispose calls (or the window close) ends it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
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
		jButtonSelectOpenTxt.setText("選択...");
		jButtonSelectOpenTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0,
						appMediator.getLandFrame());
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelCenterNorth.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(borderLayout2);
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);

		JPanel panelMethod = new JPanel();
		panelMethod.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panelMethod, BorderLayout.CENTER);
		panelMethod.setLayout(new GridLayout(2, 1, 0, 0));
		jRadioButtonMethodNetwork.setSelected(true);
		panelMethod.add(jRadioButtonMethodNetwork);
		panelMethod.add(jRadioButtonMethodBoolean);
		final ButtonGroup buttonGroupMethod = new ButtonGroup();
		buttonGroupMethod.add(jRadioButtonMethodNetwork);
		buttonGroupMethod.add(jRadioButtonMethodBoolean);

		final JPanel panelSaveItems = new JPanel();
		// Eight rows, filled in this order: spacer, per-TIN DXF folder, overall DXF file,
		// shapefile folder, spacer, coordinate system, KML Z mode, KML file. Adding a row means
		// raising this count.
		panelSaveItems.setLayout(new GridLayout(8, 0, 0, 0));
		jPanelCenter.add(panelSaveItems, BorderLayout.SOUTH);
		jButtonSelectSaveDxf0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The first argument is false here, as for the other folder fields, and true for
				// the single-file fields further down.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0,
						appMediator.getLandFrame());
			}
		});
		panelSaveItems.add(jLabelSpace0);
		jButtonSelectSaveDxf0.setText("選択...");
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		panelSaveItems.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)に対応するDXFファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf0.setLayout(borderLayout3);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSelectSaveDxf0, BorderLayout.EAST);

		JPanel panelSaveDxf1 = new JPanel();
		panelSaveItems.add(panelSaveDxf1);
		panelSaveDxf1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体のDXFファイル（出力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSaveDxf1.setLayout(new BorderLayout());
		jTextFieldSaveDxf1.setHorizontalAlignment(SwingConstants.LEFT);
		panelSaveDxf1.add(jTextFieldSaveDxf1, BorderLayout.CENTER);

		JButton buttonSelectSaveDxf1 = new JButton();
		buttonSelectSaveDxf1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// True here, unlike the per-TIN DXF folder chooser, because this field names a
				// single overall output file.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf1, 0,
						appMediator.getLandFrame());
				}
		});
		buttonSelectSaveDxf1.setText("選択...");
		panelSaveDxf1.add(buttonSelectSaveDxf1, BorderLayout.EAST);

		jPanelSaveShp0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)に対応するシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSaveItems.add(jPanelSaveShp0);
		jPanelSaveShp0.setLayout(new BorderLayout());
		jTextFieldSaveShp0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jButtonSaveShp0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShp0.setText("選択...");
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);

		panelSaveItems.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSaveItems.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);


		jPanelKmlIs.setBorder(new TitledBorder(null, "kml・kmzのZ座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelSaveItems.add(jPanelKmlIs);
		jPanelKmlIs.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupSaveKml.add(jRadioButtonSaveKmlIs2D);
		jPanelKmlIs.add(jRadioButtonSaveKmlIs2D);

		buttonGroupSaveKml.add(jRadioButtonSaveKmlIs3D);
		jRadioButtonSaveKmlIs3D.setSelected(true);
		jPanelKmlIs.add(jRadioButtonSaveKmlIs3D);

		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)別の範囲確認用kml・kmzファイル(出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSaveItems.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This chooser fills the KML/KMZ file field, which is labelled as a single output
				// file.
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help key is the class name as a literal, so it must be kept in step if the
				// class is renamed.
				DialogHelp.processHelp("TINTxtToPolygonDialog");
			}
		});
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 設定ファイル(ini)を読み込み、あるいは保存する
	 * @param read	true:読み込み　false:保存
	 * @param iniFile	設定ファイル（nullのときは既定の設定ファイル）
	 */
	void updateIni(boolean read, File iniFile) {
		// A fresh DialogInit is created on every call. On read, the file is loaded before the
		// fields are applied; on write, the fields are applied first and the file is saved last.
		final DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		// Each widget is bound to a key equal to its field name, and this one list serves both
		// reading and writing. A new setting needs a line here. Renaming a key stops values saved
		// under the old key from being read back.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);		//入力フォルダ
		dialogInit.updateIni(jRadioButtonMethodNetwork, "jRadioButtonMethodNetwork", read);
		dialogInit.updateIni(jRadioButtonMethodBoolean, "jRadioButtonMethodBoolean", read);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", read);	//出力フォルダ
		dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", read);	//出力ファイル
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", read);	//出力フォルダ
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jRadioButtonSaveKmlIs2D, "jRadioButtonSaveKmlIs2D", read);
		dialogInit.updateIni(jRadioButtonSaveKmlIs3D, "jRadioButtonSaveKmlIs3D", read);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);	//出力ファイル
		if (! read) {
			if (iniFile == null) {
				dialogInit.saveFile();		//既定の設定ファイル
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());		//指定された設定ファイル
			}
		} else {
			// Called only after reading, so that enabled states follow the freshly loaded values.
			updateEnabled();
		}
	}

	/**
	 * ボタンの有効無効を設定する
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化する
	 */
	void initialize() {
		// Clears the result so that a dialog shown again does not report an earlier OK.
		isOK = false;
	}

	/** OKボタンが押されて値をチェックする
	 * @return true:正常値だった
	 */
	private boolean checkValid() {
		// Only the input-folder field is checked. Output paths, the method and the coordinate
		// system are accepted as they are.
		if (! SwingUtil.checkString(menuName,
				"TIN(.txt)ファイル（入力フォルダ）", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * TIN(.txt)ファイルの入力フォルダのパスを取得
	 * @return TIN(.txt)ファイルの入力フォルダのパス
	 */
	String getOpenTxt() {
		// Returns the raw field text with no trimming or path checks; the same holds for the other
		// path getters.
		return jTextFieldOpenTxt.getText();
	}

	boolean isMethodNetwork() {
		return jRadioButtonMethodNetwork.isSelected();
	}

	boolean isMethodBoolean() {
		return jRadioButtonMethodBoolean.isSelected();
	}

	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	String getSaveDxf1() {
		return jTextFieldSaveDxf1.getText();
	}

	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * 平面直角座標系番号取得
	 * @return　平面直角座標系番号（選択位置+1）
	 */
	int getCoordSystemNumber() {
		// Example: the first item (index 0) gives 1, and the ninth (index 8) gives 9. With no
		// selection, getSelectedIndex returns -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * kml・kmzで二次元か
	 */
	boolean isSaveKmlIs2D() {
		// The two KML buttons are grouped, so at most one of this and isSaveKmlIs3D is true.
		return jRadioButtonSaveKmlIs2D.isSelected();
	}

	/**
	 * kml・kmzで三次元か
	 */
	boolean isSaveKmlIs3D() {
		return jRadioButtonSaveKmlIs3D.isSelected();
	}

	/**
	 * kml・kmzファイル
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログを画面中央に移動する
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(final JFrame parentFrame) {
		// Relies on the dialog already having its size, for example after pack, since getSize is
		// read here.
		Dimension dialogSize = this.getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentLocation = parentFrame.getLocation();
		// Example: a parent at (100,50) sized 800x600 with a 400x300 dialog gives (100+200,
		// 50+150) = (300,200).
		parentLocation.translate((parentSize.width - dialogSize.width) / 2,
				(parentSize.height - dialogSize.height) / 2);
		// Clamps to the screen. A dialog wider than the screen makes the upper bound negative, and
		// max then pins x to 0; y is handled the same way.
		parentLocation.x = Math.max(0, Math.min(parentLocation.x,
				screenSize.width - this.getSize().width));
		parentLocation.y = Math.max(0, Math.min(parentLocation.y,
				screenSize.height - this.getSize().height));
		this.setLocation(parentLocation.x, parentLocation.y);
	}

	/**
	 * OKボタンが押された
	 */
	private void processButtonOk() {
		//入力チェック
		if (! checkValid()) {
			// Invalid input leaves the dialog open and isOK unchanged.
			return;
		}
		// Saves to the default settings file before closing, so the next opening starts from these
		// values. The flag is set only after saving, and dispose comes last, which ends the modal
		// wait.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタンが押された
	 */
	private void processButtonCancel() {
		// Nothing is written to the settings file on cancel.
		isOK = false;
		this.dispose();
	}

	/**
	 * 【設定を保存】 ボタンが押された
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, and nothing is saved.
		final File saveFile = DialogInit.getFileSave(menuName, this);
		if (saveFile == null) {
			return;
		}
		// Writes the current field values to the chosen file; the default settings file is not
		// touched.
		updateIni(false, saveFile);
	}

	/**
	 * 【設定を開く】 ボタンが押された
	 */
	private void processButtonInitOpen() {
		final File openFile = DialogInit.getFileOpen(menuName, this);
		if (openFile == null) {
			return;
		}
		// Overwrites the fields with the values from the chosen file and then refreshes enabled
		// states through updateIni's read path.
		updateIni(true, openFile);
	}

}
