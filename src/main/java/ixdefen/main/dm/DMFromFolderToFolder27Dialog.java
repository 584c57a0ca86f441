/*
 * Modal Swing dialog that collects the settings for one batch job: an input DM folder, a LAS
 * folder, an output DM folder, a horizontal-distance limit, an altitude-difference limit, a
 * point-to-annotation distance, and two annotation update flags. The titled constructor builds the
 * controls, then fills them from the settings file chosen by the dialog title. OK validates the
 * folders, writes the current values back to that file, sets isOK and disposes. Because the dialog
 * is modal, the caller regains control after dispose and then reads isOK and the package-private
 * getters; initialize clears isOK before the dialog is shown again.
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

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DMファイルをフォルダ単位で処理してフォルダへ出力するダイアログ
 */
public class DMFromFolderToFolder27Dialog extends JDialog {
	
	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * メディエータ
	 */
	private AppMediator appMediator;
	
	/**
	 * OKボタンを押したか否か
	 */
	private boolean isOK;
	
	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDm;
	/**
	 * The group holds the single radio button, so once it is selected a user click cannot clear
	 * it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButtonProcessMove;
	private JTextField jTextFieldOpenLas;
	private JTextField jTextFieldHorizontalDistance;
	private JTextField jTextFieldAltitudeDifference;
	private JTextField jTextFieldDistanceFromPointToAnntation;
	private JCheckBox jCheckBoxUpdateAnnotationString;
	private JCheckBox jCheckBoxUpdateAnnotationCoordinate;

	/** デフォルトコンストラクタ */
	public DMFromFolderToFolder27Dialog() {
		JPanel jPanelMain = new JPanel();
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		// Eleven rows match the eleven components added below, in top-to-bottom order: two input
		// folders, spacer, process, two limits, two checkboxes, distance, spacer, output folder.
		// Adding a row without raising this count makes GridLayout add a column instead.
		jPanelMain.setLayout(new GridLayout(11, 1, 0, 0));
		
		JPanel jPanelOpenDm = new JPanel();
		jPanelOpenDm.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenDm = new JTextField();
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);
		
		JButton jButtonOpenDm = new JButton("選択");
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into the text field it is given, so the
				// getters always read whatever that field holds when OK is pressed. appMediator is
				// looked up at click time, so it must be set before any button is pressed.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		
		JPanel jPanelOpenLas = new JPanel();
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"LASFファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelOpenLas);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenLas = new JTextField();
		jTextFieldOpenLas.setColumns(10);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		
		JButton jButtonOpenLas = new JButton("選択");
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		
		// Empty label that fills one grid row to act as a spacer.
		JLabel jLabelBlank = new JLabel("");
		jPanelMain.add(jLabelBlank);
		
		JPanel jPanelProcess = new JPanel();
		jPanelProcess.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelProcess);
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		
		jRadioButtonProcessMove = new JRadioButton("DMの点(E5)のXYZ座標を、近くのLASのポイントと同じ座標に移動する");
		buttonGroup.add(jRadioButtonProcessMove);
		// Selected by default, so isProcessMove returns true unless loaded settings change it.
		jRadioButtonProcessMove.setSelected(true);
		jPanelProcess.add(jRadioButtonProcessMove);
		
		JPanel jPanelHorizontalDistance = new JPanel();
		jPanelHorizontalDistance.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"水平距離", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelHorizontalDistance);
		// With zero rows and five columns, the two components fill one row and each gets a fifth
		// of the width. For example, on a 500 px panel the field takes 100 px, the label takes the
		// next 100 px, and the remaining 300 px stay empty.
		jPanelHorizontalDistance.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldHorizontalDistance = new JTextField();
		jTextFieldHorizontalDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default limit of 2.0 meters, parsed by getHorizontalDistance.
		jTextFieldHorizontalDistance.setText("2.0");
		jPanelHorizontalDistance.add(jTextFieldHorizontalDistance);
		jTextFieldHorizontalDistance.setColumns(10);
		
		JLabel jLabelHorizontalDistanceMeter = new JLabel("メートル以下");
		jPanelHorizontalDistance.add(jLabelHorizontalDistanceMeter);
		
		JPanel jPanelAltitudeDifference = new JPanel();
		jPanelAltitudeDifference.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"標高差", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelAltitudeDifference);
		jPanelAltitudeDifference.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldAltitudeDifference = new JTextField();
		// Default limit of 1.0 meter, parsed by getAltitudeDifference.
		jTextFieldAltitudeDifference.setText("1.0");
		jTextFieldAltitudeDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeDifference.add(jTextFieldAltitudeDifference);
		jTextFieldAltitudeDifference.setColumns(10);
		
		JLabel jLabelAltitudeDifferenceMeter = new JLabel("メートル以下");
		jPanelAltitudeDifference.add(jLabelAltitudeDifferenceMeter);
		
		JPanel jPanelUpdateString = new JPanel();
		jPanelMain.add(jPanelUpdateString);
		jPanelUpdateString.setLayout(new GridLayout(1, 0, 0, 0));
		
		jCheckBoxUpdateAnnotationString = new JCheckBox("注記(E7)の文字列を更新する");
		jCheckBoxUpdateAnnotationString.setSelected(true);
		jPanelUpdateString.add(jCheckBoxUpdateAnnotationString);
		
		JPanel jPanelUpdateCoordinate = new JPanel();
		jPanelMain.add(jPanelUpdateCoordinate);
		jPanelUpdateCoordinate.setLayout(new GridLayout(1, 0, 0, 0));
		
		jCheckBoxUpdateAnnotationCoordinate = new JCheckBox("注記(E7)の座標を更新する");
		jCheckBoxUpdateAnnotationCoordinate.setSelected(true);
		jPanelUpdateCoordinate.add(jCheckBoxUpdateAnnotationCoordinate);
		
		JPanel jPanelDistanceFromPointToAnntation = new JPanel();
		jPanelDistanceFromPointToAnntation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"点(E5)から注記(E7)までの距離", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelDistanceFromPointToAnntation);
		jPanelDistanceFromPointToAnntation.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldDistanceFromPointToAnntation = new JTextField();
		// Default distance of 10.0 meters, parsed by getDistanceFromPointToAnntation.
		jTextFieldDistanceFromPointToAnntation.setText("10.0");
		jTextFieldDistanceFromPointToAnntation.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDistanceFromPointToAnntation.setColumns(10);
		jPanelDistanceFromPointToAnntation.add(jTextFieldDistanceFromPointToAnntation);
		
		JLabel jLabelDistanceFromPointToAnntationMeter = new JLabel("メートル以下");
		jPanelDistanceFromPointToAnntation.add(jLabelDistanceFromPointToAnntationMeter);
		
		JLabel jLabelBlank1 = new JLabel("");
		jPanelMain.add(jLabelBlank1);
		
		JPanel jPanelSaveDm = new JPanel();
		jPanelSaveDm.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelSaveDm);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDm = new JTextField();
		jTextFieldSaveDm.setColumns(10);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		
		JButton jButtonSaveDm = new JButton("選択");
		jButtonSaveDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);

		JPanel jPanelButton = new JPanel();
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
		jPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jPanelButton.add(jButtonOk);
		
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jPanelButton.add(jButtonCancel);
		
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jPanelButton.add(buttonInitSave);
		
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelButton.add(buttonInitOpen);
		
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed class-name string.
				DialogHelp.processHelp("DMFromFolderToFolder27Dialog");
			}
		});
		jPanelButton.add(jButtonHelp);
		
	}

	/** コンストラクタ
	 * @param title タイトルバー
	 * @param appMediator メディエータ
	 */
	public DMFromFolderToFolder27Dialog(String title, AppMediator appMediator) {
		// Builds every control first, so updateIni below has the text fields and buttons to fill.
		this();
		// The title must be set before updateIni, because DialogInit is created from getTitle and
		// that title selects the settings file.
		setTitle(title);
		this.appMediator = appMediator;
		
		this.setDefaultCloseOperation(
				javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, the call that shows the dialog blocks until dispose runs in OK or Cancel.
		this.setModal(true);
		
		// With a null file, the settings are loaded from the default location that DialogInit
		// derives from the title.
		updateIni(true, null);
	}
	
	/**
	 * 設定ファイルのロードまたはセーブ
	 * @param load ロードする場合はtrue
	 *             セーブする場合はfalse
	 * @param fileIni 設定ファイル
	 */
	private void updateIni(boolean load, File fileIni) {
		// On load, the file is read before the controls are mapped. On save, the controls are
		// mapped before the file is written. Reversing either order would apply stale or empty
		// values.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (load) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(),
									appMediator.getLandReport());
			}
		}
		// Load and save share this key list, so it stays symmetric. A new control must be added
		// here with a unique key, or it will neither be restored nor saved.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
		dialogInit.updateIni(jRadioButtonProcessMove, "jRadioButtonProcessMove", load);
		dialogInit.updateIni(jTextFieldHorizontalDistance, "jTextFieldHorizontalDistance", load);
		dialogInit.updateIni(jTextFieldAltitudeDifference, "jTextFieldAltitudeDifference", load);
		dialogInit.updateIni(jCheckBoxUpdateAnnotationString, "jCheckBoxUpdateAnnotationString", load);
		dialogInit.updateIni(jCheckBoxUpdateAnnotationCoordinate, "jCheckBoxUpdateAnnotationCoordinate", load);
		dialogInit.updateIni(jTextFieldDistanceFromPointToAnntation, "jTextFieldDistanceFromPointToAnntation", load);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", load);
		if (!load) {
			// A null file means the default settings file. Otherwise the chosen path is used, with
			// the land report passed along.
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(),
									appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}
	
	void initialize() {
		// Clears the previous result so a reused dialog does not report an earlier OK.
		isOK = false;
	}
	
	/** 入力チェック 
	 * @return true = 有効 */
	private boolean checkValid() {
		// Both folder fields must pass SwingUtil.checkString. The title and label are passed for
		// the message shown when a check fails.
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		// The comparison is exact string equality. "C:\dm" and "C:\dm\" differ, so that pair
		// passes even though both name the same folder.
		if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}
	
	boolean isOK() { return isOK; }
	String getOpenDm() { return jTextFieldOpenDm.getText(); }
	String getOpenLas() { return jTextFieldOpenLas.getText(); }
	boolean isProcessMove() { return jRadioButtonProcessMove.isSelected(); }
	/**
	 * The text is parsed on each call, so the value reflects the field at the time of the call,
	 * not at the time OK was pressed.
	 */
	double getHorizontalDistance() { return StringUtil.parseDouble(jTextFieldHorizontalDistance.getText()); }
	double getAltitudeDifference() { return StringUtil.parseDouble(jTextFieldAltitudeDifference.getText()); }
	boolean isUpdateAnnotationString() { return jCheckBoxUpdateAnnotationString.isSelected(); }
	boolean isUpdateAnnotationCoordinate() { return jCheckBoxUpdateAnnotationCoordinate.isSelected(); }
	double getDistanceFromPointToAnntation() { return StringUtil.parseDouble(jTextFieldDistanceFromPointToAnntation.getText()); }
	/** 出力オプションの情報を取得する
	 * @return 出力オプションの情報 */
	DMWriterOption getDmWriterOption() {
		// Returns a new default DMWriterOption on every call. No control in this dialog affects
		// it.
		return new DMWriterOption();
	}
	
	String getSaveDm() { return jTextFieldSaveDm.getText(); }
	
	/**
	 * ダイアログを画面中心に設定する
	 * @param owner 親フレーム
	 */
    void setLocationToCenter(JFrame owner) {
        // Relies on the dialog already having its final size, so call this after pack or setSize.
        Dimension dialogSize = this.getSize();
        Dimension frameSize = owner.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point p = owner.getLocation();
        
        // Centers the dialog on the owner. For example, an owner at (100,50) sized 800x600 and a
        // dialog sized 400x300 give p = (100+200, 50+150) = (300,200).
        p.translate((frameSize.width - dialogSize.width) / 2,
                (frameSize.height - dialogSize.height) / 2);
        // Clamps the position to the toolkit screen size so the dialog stays fully visible. For
        // example, with a 1920 px wide screen and a 400 px wide dialog, x = 1700 becomes 1520. A
        // negative x becomes 0.
        p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
        
        this.setLocation(p.x, p.y);
    }

	/** OKボタン処理 */
	private void processButtonOk() {
		// On invalid input the dialog stays open with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default file only after validation passes.
		updateIni(false, null);
		// isOK is set before dispose, so the caller sees true as soon as the modal call returns.
		isOK = true;
		dispose();
	}
	/** キャンセルボタン処理 */
	private void processButtonCancel() {
		// Cancel writes no settings, so any edits are lost for the next opening.
		isOK = false;
		dispose();
	}

	/** 設定保存処理 */
	private void processButtonInitSave() {
		// A null result leaves the settings untouched. A chosen file receives the current control
		// values without closing the dialog.
		File fileIni = DialogInit.getFileSave(getTitle(), this);
		if (fileIni != null) {
			updateIni(false, fileIni);
		}
	}

	/** 設定を開く処理 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites the current control values with the values stored under
		// the same keys.
		File fileIni = DialogInit.getFileOpen(getTitle(), this);
		if (fileIni != null) {
			updateIni(true, fileIni);
		}
	}
}
