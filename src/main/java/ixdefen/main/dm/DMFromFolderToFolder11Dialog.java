/*
 * A modal Swing dialog that gathers the settings for converting the DM files in one folder into
 * another folder: an input folder, a plane rectangular coordinate system number, a target map
 * level, an output folder and a KML/KMZ path. The two-argument constructor builds the form and
 * then loads the last saved settings into it through DialogInit. OK validates the folders, writes
 * the current settings back, sets isOK and disposes the dialog. Because the dialog is modal, the
 * caller's show call returns at that point, and the caller then reads isOK() and the getters.
 * Settings can also be saved to or loaded from a file the user picks.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DMFromFolderToFolder11Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when only the no-argument constructor runs, yet the file-chooser listeners and
	 * processCheckValid dereference it, so the dialog needs the two-argument constructor before
	 * any of those run.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only after a successful OK; Cancel and the window close leave it false unless it
	 * was set earlier. initialize() resets it, so call initialize() before showing an instance
	 * again.
	 */
	private boolean isOK;
	
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	/**
	 * Created without a label; its text is set when the button is added to the map-level panel.
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four =  new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final ButtonGroup buttonGroupCoordUnit = new ButtonGroup();
	private JRadioButton jRadioButtonCoordUnitStandard;
	private JRadioButton jRadioButtonCoordUnitKeep;

	/**
	 * @wbp.parser.constructor
	 */
	public DMFromFolderToFolder11Dialog() {
		// The content panel holds exactly eight children in eight rows: the input folder, a spacer
		// label, the coordinate system, the map level, the coordinate unit, a second spacer, the
		// output folder and the KML path. Adding a row means raising the row count.
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(8, 1, 0, 0));
		
		JPanel openDmPanel = new JPanel();
		openDmPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DM\u30D5\u30A1\u30A4\u30EB\u5165\u529B\u30D5\u30A9\u30EB\u30C0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(openDmPanel);
		openDmPanel.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		openDmPanel.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);
		
		JButton openDmButton = new JButton("選択");
		openDmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false,
						jTextFieldOpenDm,
						appMediator.getLandFrame());
			}
		});
		openDmPanel.add(openDmButton, BorderLayout.EAST);
		
		JLabel lbl1 = new JLabel("");
		contentPanel.add(lbl1);
		
		JPanel coordSystemPanel = new JPanel();
		coordSystemPanel.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(coordSystemPanel);
		coordSystemPanel.setLayout(new BorderLayout());
		
		coordSystemPanel.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

		JPanel mapLevelPanel = new JPanel();
		mapLevelPanel.setBorder(new TitledBorder(null, "保存するDMの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(mapLevelPanel);
		// Zero rows and six columns puts all six map-level buttons on one line, in the order they
		// are added.
		mapLevelPanel.setLayout(new GridLayout(0, 6, 0, 0));

		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		mapLevelPanel.add(jRadioButtonMapLevel00500);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		mapLevelPanel.add(jRadioButtonMapLevel01000);

		// The four-way split option is added before the plain 2500 button, so it appears to the
		// left of it.
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割");
		mapLevelPanel.add(jRadioButtonMapLevel02500Four);
		
		// Plain 2500 is the initial choice. A stored setting loaded later in updateIni may replace
		// it.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		mapLevelPanel.add(jRadioButtonMapLevel02500);

		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		mapLevelPanel.add(jRadioButtonMapLevel05000);

		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		mapLevelPanel.add(jRadioButtonMapLevel10000);
		
		JPanel coordUnitPanel = new JPanel();
		coordUnitPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "座標値の単位　（2024/01/18追加、2024/02/09廃止）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(coordUnitPanel);
		coordUnitPanel.setLayout(new GridLayout(0, 2, 0, 0));

		jRadioButtonCoordUnitStandard = new JRadioButton("保存するDMの地図情報レベル");
		// Both unit buttons are disabled, and the standard one is preselected, so the user can
		// never change the unit choice; the getters below return fixed values to match.
		jRadioButtonCoordUnitStandard.setEnabled(false);
		buttonGroupCoordUnit.add(jRadioButtonCoordUnitStandard);
		jRadioButtonCoordUnitStandard.setSelected(true);
		coordUnitPanel.add(jRadioButtonCoordUnitStandard);
		
		jRadioButtonCoordUnitKeep = new JRadioButton("変換元のDMの座標値の単位");
		jRadioButtonCoordUnitKeep.setEnabled(false);
		buttonGroupCoordUnit.add(jRadioButtonCoordUnitKeep);
		coordUnitPanel.add(jRadioButtonCoordUnitKeep);
		
		JLabel lbl2 = new JLabel("");
		contentPanel.add(lbl2);
		
		JPanel saveDmPanel = new JPanel();
		saveDmPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(saveDmPanel);
		saveDmPanel.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDm.setColumns(10);
		saveDmPanel.add(jTextFieldSaveDm, BorderLayout.CENTER);
		
		JButton saveDmButton = new JButton("選択");
		saveDmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false,
						jTextFieldSaveDm,
						appMediator.getLandFrame());
			}
		});
		saveDmPanel.add(saveDmButton, BorderLayout.EAST);
		
		
		JPanel saveKmlPanel = new JPanel();
		saveKmlPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のkml・kmzファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(saveKmlPanel);
		saveKmlPanel.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setColumns(10);
		saveKmlPanel.add(jTextFieldSaveKml, BorderLayout.CENTER);
		
		JButton saveKmlButton = new JButton("選択");
		saveKmlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true,
						jTextFieldSaveKml,
						appMediator.getLandFrame());
			}
		});
		saveKmlPanel.add(saveKmlButton, BorderLayout.EAST);

		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonOk();
			}
		});
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonCancel();
			}
		});
		buttonPanel.add(cancelButton);

		JButton initSaveButton = new JButton("設定を保存");
		initSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitSave();
			}
		});
		buttonPanel.add(initSaveButton);

		JButton initOpenButton = new JButton("設定を開く");
		initOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processButtonInitOpen();
			}
		});
		buttonPanel.add(initOpenButton);

		JButton helpButton = new JButton("ヘルプ");
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("DMFromFolderToFolder11Dialog");
			}
		});
		buttonPanel.add(helpButton);

	}

	public DMFromFolderToFolder11Dialog(String strTitle,
			AppMediator appMediator) {
		// Builds the whole UI first. The title has to be set before updateIni, because DialogInit
		// is created from getTitle() and that title identifies this dialog's stored settings.
		this();
		setTitle(strTitle);
		this.appMediator = appMediator;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setModal(true);

		// 平面直角座標系番号のコンボボックス
		String[] strArrayCoordSystemDescription = BLPoint
				.getCoordinateSystemDescription();
		// The combo box is filled before updateIni so that a loaded setting is applied to a
		// populated list. The list order defines the numbers that getCoordSystemNumber returns.
		for (int i = 0; i < strArrayCoordSystemDescription.length; i++)
			jComboBoxCoordSystemNumber.addItem(strArrayCoordSystemDescription[i]);

		// Loads the default settings file into the controls each time the dialog is constructed.
		updateIni(true, null);
	}

	void reportSetting(Reportable reportable) {
	}

	/**
	 * Moves settings in either direction with one list of keys. With bLoad true it first reads the
	 * file, either the default one or the given path with errors reported to the land report, and
	 * then pushes the values into the controls. With bLoad false it pulls the control values and
	 * then writes the file. Each key equals its field name, so a new control needs a matching line
	 * here to be saved and restored.
	 */
	private void updateIni(boolean bLoad, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (bLoad) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit
						.readFile(file.getAbsolutePath(),
								appMediator.getLandReport());
		}

		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", bLoad);
		dialogInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel00500,
				"jRadioButtonMapLevel00500",  bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel01000,
				"jRadioButtonMapLevel01000",  bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four,
				"jRadioButtonMapLevel02500Four",  bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel02500,
				"jRadioButtonMapLevel02500",  bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel05000,
				"jRadioButtonMapLevel05000",  bLoad);
		dialogInit.updateIni(jRadioButtonMapLevel10000,
				"jRadioButtonMapLevel10000",  bLoad);
		dialogInit.updateIni(jRadioButtonCoordUnitStandard, "jRadioButtonCoordUnitStandard", bLoad);
		dialogInit.updateIni(jRadioButtonCoordUnitKeep, "jRadioButtonCoordUnitKeep", bLoad);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", bLoad);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", bLoad);

		if (!bLoad) {
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(),
						appMediator.getLandReport());
		} else {
			updateEnabled();
		}

		updateEnabled();
	}

	private void updateEnabled() {
	}

	void initialize() {
		isOK = false;
	}

	/**
	 * Requires non-empty input and output folder fields, checked in that order so that the first
	 * failing field is reported. It then rejects identical folders. Returning false keeps the
	 * dialog open.
	 */
	private boolean processCheckValid() {
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ",
				jTextFieldOpenDm))
			return false;

		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ",
				jTextFieldSaveDm))
			return false;
		
		// The check is an exact text comparison; no path normalisation is done first.
		if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * Converts the zero-based combo index to a one-based system number. For example, the first
	 * entry (index 0) gives 1. With nothing selected, the index is -1, which gives 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * Both 2500 options return 2500, so the caller must ask isMapLevel2500Four() to tell them
	 * apart.
	 */
	int getMapLevel() {
		if (jRadioButtonMapLevel00500.isSelected())
			return 500;

		if (jRadioButtonMapLevel01000.isSelected())
			return 1000;

		if (jRadioButtonMapLevel02500Four.isSelected())
			return 2500;

		if (jRadioButtonMapLevel02500.isSelected())
			return 2500;

		if (jRadioButtonMapLevel05000.isSelected())
			return 5000;

		if (jRadioButtonMapLevel10000.isSelected())
			return 10000;

		// This is reached only if no button in the group is selected. The method logs the case and
		// falls back to 2500.
		ErrorLog.println("DMFromFolderToFolder11Dialog::getMapLevel unknown");
		return 2500;		// デフォルト値
	}

	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * Answers true without consulting the radio buttons, which are disabled; isCoordUnitKeep
	 * correspondingly always answers false.
	 */
	boolean isCoordUnitStandard() {
		return true;
	}

	boolean isCoordUnitKeep() {
		return false;
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * Centres the dialog over the frame and clamps the result to the screen. Call it after the
	 * dialog has its size (for example after pack), since getSize() feeds the calculation.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dimensionChild = getSize();

		Dimension dimensionParent = frame.getSize();

		Dimension dimensionScreen = getToolkit().getScreenSize();

		Point locationParent = frame.getLocation();

		// Example: a frame at (100,50) sized 800x600 and a dialog sized 400x300 gives an offset of
		// (200,150), so the dialog goes to (300,200).
		locationParent.translate((dimensionParent.width - dimensionChild.width) / 2,
				(dimensionParent.height - dimensionChild.height) / 2);

		// Keeps the dialog fully on screen where possible. On a 1920-pixel-wide screen a 400-pixel
		// dialog is capped at x=1520. A dialog wider than the screen makes the upper bound
		// negative, so max pins x to 0.
		locationParent.x = Math.max(0,
				Math.min(locationParent.x, dimensionScreen.width - getSize().width));
		locationParent.y = Math.max(0,
				Math.min(locationParent.y, dimensionScreen.height - getSize().height));

		setLocation(locationParent.x, locationParent.y);
	}

	private void processButtonOk() {
		if (!processCheckValid())
			return;

		// Settings are written before the dialog closes, so the next construction reloads this
		// run's choices. Validation failure returns early and skips both the write and the close.
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A cancelled file chooser yields null, and nothing is saved in that case; the open handler
	 * below treats a null file the same way.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null)
			updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null)
			updateIni(true, file);
	}

}
