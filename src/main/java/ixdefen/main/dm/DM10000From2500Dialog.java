/*
 * Shows a modal Swing dialog that collects an input DM folder, an output DM folder, a path for a
 * KML/KMZ frame-check file, a plane rectangular coordinate system, and a contour-thinning option,
 * then exposes them through package-private getters. The two-argument constructor builds the
 * layout through the no-argument one, fills the coordinate system list and loads the saved control
 * values from the default settings file. OK validates the folders, writes the current values back
 * to that file, sets the OK flag and disposes the dialog. Cancel only clears the flag and
 * disposes. Callers read isOK and the getters once the dialog has closed.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * フォルダ指定のダイアログ
 */
public class DM10000From2500Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/** メイン画面 */
	private AppMediator appMediator;
	/** ボタンOKが押されたか */
	private boolean isOK;
	/**
	 * Items are added in the order BLPoint returns its descriptions, so index i stands for system
	 * number i + 1 (see getCoordSystemNumber).
	 */
	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private JTextField jTextFieldOpenDm = new JTextField();
	private JTextField jTextFieldSaveDm = new JTextField();
	private JTextField jTextFieldSaveKml = new JTextField();
	private JCheckBox jCheckBoxProcessContour = new JCheckBox("等高線を10m毎の計曲線・主曲線のみにする");

	/**
	 * Builds the controls and layout only. The listeners read appMediator only when clicked, so
	 * the two-argument constructor must set it before the dialog is shown.
	 */
	public DM10000From2500Dialog() {
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel panelOpen = new JPanel();
		panelOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.add(panelOpen, BorderLayout.NORTH);
		panelOpen.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpen.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);
		
		JButton buttonOpenDm = new JButton("選択");
		buttonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panelOpen.add(buttonOpenDm, BorderLayout.EAST);
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.SOUTH);
		// Three rows in one column, holding the coordinate system, the DM output folder and the
		// KML output panels in that order.
		panel_1.setLayout(new GridLayout(3, 0, 0, 0));
		
		JPanel panelCrd = new JPanel();
		panel_1.add(panelCrd);
		panelCrd.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelCrd.setLayout(new BorderLayout());
		panelCrd.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

		JPanel panelSave = new JPanel();
		panel_1.add(panelSave);
		panelSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSave.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDm.setColumns(10);
		panelSave.add(jTextFieldSaveDm, BorderLayout.CENTER);
		
		JButton buttonSave = new JButton("選択");
		buttonSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		panelSave.add(buttonSave, BorderLayout.EAST);

		JPanel panelKml = new JPanel();
		panel_1.add(panelKml);
		panelKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用の図郭のkml・kmz（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelKml.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setColumns(10);
		panelKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		
		JButton buttonPathKml = new JButton("選択");
		buttonPathKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		panelKml.add(buttonPathKml, BorderLayout.EAST);

		JPanel panelProcess = new JPanel();
		panelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Added without a constraint, so BorderLayout puts it in CENTER, between the input folder
		// at NORTH and the three-row grid at SOUTH.
		panel.add(panelProcess);
		panelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxProcessContour.setSelected(true);
		
		panelProcess.add(jCheckBoxProcessContour);
		
		JPanel panelButton = new JPanel();
		getContentPane().add(panelButton, BorderLayout.SOUTH);
		panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panelButton.add(buttonOk);
		
		JButton buttonCancel = new JButton("キャンセル");
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panelButton.add(buttonCancel);
		
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panelButton.add(buttonInitSave);
		
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panelButton.add(buttonInitOpen);
		
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by the simple class name, so renaming the class changes which
				// help entry opens.
				DialogHelp.processHelp(DM10000From2500Dialog.class.getSimpleName());
			}
		});
		panelButton.add(buttonHelp);
	}
	
	public DM10000From2500Dialog(String title, AppMediator appMediator) {
		// Must run first so that every control exists before the combo box is filled and the
		// settings are read.
		this();
		this.setTitle(title);
		this.appMediator = appMediator;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);

		// The list is filled before updateIni so that a saved selection can be applied to an item
		// that already exists.
		String[] str = BLPoint.getCoordinateSystemDescription();
		for (int i = 0; i < str.length; i++)
			this.jComboBoxCoordSystemNumber.addItem(str[i]);

		// Reads the default settings file. DialogInit is keyed by the title, so setTitle above has
		// to run before this call.
		updateIni(true, null);
	}
	
	void reportSetting(Reportable report) {
	}
	
	/**
	 * コントロールの状態を保持する設定ファイルを読み書きする
	 * @param isRead trueなら読み込み、falseなら書き込み
	 * @param pIniFile 設定ファイル（nullなら既定の設定ファイル）
	 */
	private void updateIni(boolean isRead, File pIniFile) {
		// Keyed by the dialog title, so dialogs with different titles keep separate settings.
		DialogInit ini = new DialogInit(this.getTitle());
		if (isRead) {
			// A null file means the default settings file. An explicit file is read by absolute
			// path and reports through the land report.
			if (pIniFile == null) ini.readFile();
			else ini.readFile(pIniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		// Reading and writing use the same key strings, so renaming a key loses the values saved
		// under the old one.
		ini.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		ini.updateIni(jCheckBoxProcessContour, "jCheckBoxProcessContour", isRead);
		ini.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

		ini.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		ini.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// On a write, every control is copied into ini before the file is saved. On a read, the
		// file is loaded before the controls are updated.
		if(! isRead) {
			if (pIniFile == null) ini.saveFile();
			else ini.saveFile(pIniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		else updateEnabled();
		updateEnabled();
	}
	
	private void updateEnabled() {
	}

	/**
	 * Clears the flag so that a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}
	
	/**
	 * 形式チェック及び文法チェック
	 * @return okならtrue
	 */
	private boolean checkValid() {
		// Each folder must pass SwingUtil.checkString, and the first failure returns false before
		// the folders are compared.
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", this.jTextFieldOpenDm)) return false;
		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", this.jTextFieldSaveDm)) return false;
		// The test compares exact text, so "C:\dm" and "C:\dm\" count as different folders and
		// pass.
		if (this.jTextFieldOpenDm.getText().compareTo(this.jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}
	
	boolean isOK() {
		return this.isOK;
	}
	
	String getOpenDm() {
		return this.jTextFieldOpenDm.getText();
	}
	
	boolean isProcessContour() {
		return this.jCheckBoxProcessContour.isSelected();
	}
	
	int getCoordSystemNumber() {
		// Converts the zero-based index to a system number: index 0 gives 1. With nothing
		// selected, the index is -1 and the result is 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	String getSaveDm() {
		return this.jTextFieldSaveDm.getText();
	}

	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * このダイアログを画面の中央にする
	 * @param frame 基準となる画面
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give (100 + 200,
		// 50 + 150) = (300, 200) before clamping.
		Dimension size = this.getSize();
		Dimension baseSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point basePosition = frame.getLocation();
		// 基準となる領域に対して中央に配置する
		basePosition.translate((baseSize.width - size.width) / 2, (baseSize.height - size.height) / 2);
		// 画面をはみ出る場合の対策
		basePosition.x = Math.max(0, Math.min(basePosition.x, screenSize.width - getSize().width));
		// Clamped to the range [0, screen height - dialog height]. If the dialog is taller than
		// the screen, max returns 0.
		basePosition.y = Math.max(0, Math.min(basePosition.y, screenSize.height - getSize().height));
		this.setLocation(basePosition.x, basePosition.y);
	}

	// =================================================================================
	// 以下、イベント処理
	private void processButtonOk() {
		// On invalid input the dialog stays open and no settings are written.
		if (! checkValid()) return;
		// Saves to the default settings file so the next dialog with this title starts from these
		// values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are not kept in the default
		// file.
		isOK = false;
		dispose();
	}
	/**
	 * 設定を保存する
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged. Otherwise the current control values go to the
		// chosen file and not to the default one.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave != null)
			updateIni(false, fileSave);
	}
	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {
		// A null file leaves the controls unchanged. Otherwise every control is overwritten with
		// the values read from the chosen file.
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen != null)
			updateIni(true, fileOpen);
	}
}
