/*
 * Modal Swing dialog that collects the listing's settings: file or folder mode, the input
 * shapefile path and the output CSV path. DialogInit persists each widget under a fixed key: the
 * constructor loads the settings, OK saves them to the default store, and the save and open
 * buttons write them to or read them from a chosen file. The action calls initialize before each
 * showing to clear the last result, then reads isOK and the package-private getters after the
 * modal call returns.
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
 * シェープファイルの文字セット
 */
class SHPCharacterSet0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to DialogInit together with classNameAction, so changing either one points the dialog
	 * at other stored settings.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Set true only by processOk after validation; initialize and processCancel clear it.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel panelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");

	SHPCharacterSet0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A layout failure is only printed; construction goes on and still loads the settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null iniFile reads the default store, otherwise the given file.
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Modal, so the caller's setVisible(true) returns only after dispose.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPCharacterSet0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		// Four rows: mode radios, input path, an empty spacer label, output CSV.
		panelCenter.setLayout(new GridLayout(4, 0, 0, 0));
		panelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Both radios share one group, so exactly one is selected; "file" is the default until
		// stored settings override it.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		JPanel panelOpenShp = new JPanel();
		panelCenter.add(panelOpenShp);
		panelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOpenShp.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenShp.add(jTextFieldOpenShp);

		JButton buttonSelectOpenShp = new JButton();
		buttonSelectOpenShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The picker is told to choose a file or a folder from the radio selected at click
				// time.
				boolean isFileElseFolder = jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenShp(isFileElseFolder, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		buttonSelectOpenShp.setText("選択...");
		panelOpenShp.add(buttonSelectOpenShp, BorderLayout.EAST);
		panelCenter.add(jLabelSpace0);
		panelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "一覧のCSV（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
	}

	/**
	 * When reading, the stored file is loaded before the widgets are filled and enablement is
	 * refreshed; when saving, the widgets are copied out first and the file is written after. The
	 * four keys must stay the same for both directions, or saved values will not come back.
	 */
	void updateIni(boolean isRead, File iniFile) {
		DialogInit ini = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (iniFile == null) {
				ini.readFile();
			} else {
				ini.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		ini.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		ini.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		ini.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		ini.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		if (!isRead) {
			if (iniFile == null) {
				ini.saveFile();
			} else {
				ini.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Called before each showing, so an OK from an earlier run is not seen again.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * OKボタンを押したか返す
	 * @return true:OKボタンを押した
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力のファイル指定か否か？
	 * @return true:入力のファイル指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力のシェープファイルを返す
	 * @return 入力のシェープファイル
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力のCSVを返す
	 * @return 出力のCSV
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * データの正しさをチェックする
	 * @return true:データは正しい。かつOK
	 */
	private boolean checkValid() {
		//入力・チェック
		if (!SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveCsv)) {
			return false;
		}

		return true;
	}

	/**
	 * ウィンドウをセントラルに表示する
	 * @param parent 親ウィンドウ
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres over the parent, then clamps to the screen. Example: frame at (100,100) sized
		// 800x600 and dialog 400x300 gives (300,250). Each coordinate is then kept between 0 and
		// the screen size minus the dialog size.
		Dimension dlgSize = getSize();
		Dimension frmSize = parent.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, scrSize.width  - getSize().width ));
		loc.y = Math.max(0, Math.min(loc.y, scrSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	private void processOk() {
		// Invalid input keeps the dialog open, and isOK stays false.
		if (!checkValid()) {
			return;
		}
		// Saves the fields to the default store before closing, so the next construction reloads
		// them.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait and returns control to the action.
		dispose();
	}

	private void processCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this); //保存ファイルを取得
		// A null file leaves the current settings untouched.
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this); //開くファイルを取得
		if (file != null) {
			// Loading replaces the field values while the dialog stays open.
			updateIni(true, file);
		}
	}

}
