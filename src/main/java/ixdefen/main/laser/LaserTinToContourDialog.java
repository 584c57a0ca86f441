/*
 * Modal Swing dialog that gathers the options for turning TIN text input into contour lines
 * written as DXF and shapefile output. The constructor builds the components in jbInit and then
 * loads the stored settings through updateIni, which pairs every control with a string key through
 * DialogInit. The OK button validates, saves the settings to the default file, sets _isOK and
 * disposes. The caller then reads isOK and the getters such as getStepDouble and
 * getApproximateDistance. initialize clears the flag before the dialog is shown again.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * TINから等高線を作成するダイアログ
 */
class LaserTinToContourDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Becomes true only in processButtonOk, after validation and the settings save have both
	 * succeeded. Closing the window through its frame disposes without touching it, so a reused
	 * dialog keeps the previous value unless initialize is called first.
	 */
	private boolean _isOK;
	private AppMediator _appMediator;

	/**
	 * jbInit runs before updateIni so that stored values overwrite the hard-coded defaults it
	 * sets, such as the 2m step, file mode and the 0.1 tolerance; reversing the order would
	 * discard the saved settings.
	 */
	LaserTinToContourDialog(String title, AppMediator appMediator) {
		super();
		setTitle(title);
		_appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null); // 初期設定の読み込み
	}

	/**
	 * Builds a CENTER panel of option rows and a SOUTH row of OK, Cancel, save-settings,
	 * open-settings and help buttons, and wires each button to its handler.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(_borderLayout1);
		_jButtonOk.setText("OK");
		_jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		_jButtonCancel.setText("キャンセル");
		_jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal means setVisible(true) blocks the caller until dispose, so the results can
		// be read right after it returns; closing the window disposes instead of hiding.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		_jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		_jButtonInitSave.setText("設定を保存");
		_jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		_jButtonInitOpen.setText("設定を開く");
		_jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		_jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		_jButtonSelectSaveShp.setText("選択...");
		_jButtonSelectSaveShp
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The file-or-folder radio state is read at click time and passed with the
						// target text field, so the chooser follows the mode chosen above.
						DialogSave.selectSaveShp(_jRadioButtonFileOrFolderFile.isSelected(), _jTextFieldSaveShp,
								0, _appMediator.getLandFrame());
					}
				});
		_jButtonSelectOpenTxt.setText("選択...");
		_jButtonSelectOpenTxt
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenTxt(_jRadioButtonFileOrFolderFile.isSelected(), _jTextFieldOpenTxt,
								0, _appMediator.getLandFrame());
					}
				});
		// The 14 rows match the 14 components added below, including the four blank labels used as
		// spacers; adding or removing a row means changing this count, or GridLayout will reflow
		// the columns.
		_jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		JPanel _panelFileOrFolder = new JPanel();
		_panelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		_jPanelCenter.add(_panelFileOrFolder);
		_panelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		_buttonGroupFileOrFolder.add(_jRadioButtonFileOrFolderFile);
		// File mode is the default until updateIni reads a stored value.
		_jRadioButtonFileOrFolderFile.setSelected(true);
		_panelFileOrFolder.add(_jRadioButtonFileOrFolderFile);
		_buttonGroupFileOrFolder.add(_jRadioButtonFileOrFolderFolder);
		_panelFileOrFolder.add(_jRadioButtonFileOrFolderFolder);
		_jPanelOpenTxt.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		_jPanelOpenTxt.setLayout(_borderLayout2);
		_jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		_jPanelOpenTxt.add(_jTextFieldOpenTxt, BorderLayout.CENTER);
		_jPanelOpenTxt.add(_jButtonSelectOpenTxt, BorderLayout.EAST);
		_jPanelCenter.add(_jPanelOpenTxt);
		_jPanelCenter.add(_jLabelSpace0);
		_jPanelStep.setBorder(new TitledBorder(null, "等高線(主曲線)の間隔",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		_jPanelStep.setLayout(gridLayout2);
		_jRadioButtonStep02000.setSelected(true);
		_jRadioButtonStep02000.setText("2m");
		_jRadioButtonStep05000.setText("5m");
		// Zero rows with eight columns puts all eight step buttons on a single line.
		gridLayout2.setColumns(8);
		gridLayout2.setRows(0);
		_jRadioButtonStep10000.setText("10m");
		_jRadioButtonStep20000.setText("20m");
		_jRadioButtonStep01000.setText("1m");
		// The order of adding to the group does not matter, since the group only enforces one
		// selection; the on-screen order comes from the _jPanelStep.add calls, which run from 10cm
		// up to 20m.
		_buttonGroupStep.add(_jRadioButtonStep01000);
		_buttonGroupStep.add(_jRadioButtonStep02000);
		_buttonGroupStep.add(_jRadioButtonStep05000);
		_buttonGroupStep.add(_jRadioButtonStep20000);
		_buttonGroupStep.add(_jRadioButtonStep10000);
		_buttonGroupStep.add(_jRadioButtonStep00100);
		_jRadioButtonStep00100.setText("10cm");
		_jPanelStep.add(_jRadioButtonStep00100);
		_buttonGroupStep.add(_jRadioButtonStep00200);
		_jRadioButtonStep00200.setText("20cm");
		_jPanelStep.add(_jRadioButtonStep00200);
		_buttonGroupStep.add(_jRadioButtonStep00500);
		_jRadioButtonStep00500.setText("50cm");
		_jPanelStep.add(_jRadioButtonStep00500);
		_jPanelStep.add(_jRadioButtonStep01000, null);
		_jPanelStep.add(_jRadioButtonStep02000, null);
		_jPanelStep.add(_jRadioButtonStep05000, null);
		_jPanelStep.add(_jRadioButtonStep10000, null);
		_jPanelStep.add(_jRadioButtonStep20000, null);
		_jPanelCenter.add(_jPanelStep);
		_jButtonSelectSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(_jRadioButtonFileOrFolderFile.isSelected(), _jTextFieldSaveDxf, 
						0, _appMediator.getLandFrame());
			}
		});
		_jPanelCenter.add(_jLabelSpace1);
		// All three branch-handling panels share the same title, and each holds one checkbox that
		// the doDelete getters read.
		_jPanelDeleteValleysAndRidgelines.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "等高線の分岐対策",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		_jPanelCenter.add(_jPanelDeleteValleysAndRidgelines);
		_jPanelDeleteValleysAndRidgelines.setLayout(new GridLayout(1, 0, 0, 0));
		_jPanelDeleteValleysAndRidgelines.add(_jCheckBoxDeleteValleysAndRidgelines);
		_jPanelDeleteDoubleTrack
				.setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED, new Color(255, 255, 255),
						new Color(160, 160, 160)), "等高線の分岐対策",
						TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		_jPanelCenter.add(_jPanelDeleteDoubleTrack);
		_jPanelDeleteDoubleTrack.setLayout(new GridLayout(1, 0, 0, 0));
		_jPanelDeleteDoubleTrack.add(_jCheckBoxDeleteDoubleTrack);
		_jPanelDeleteFlagPole
				.setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED, new Color(255, 255, 255),
						new Color(160, 160, 160)), "等高線の分岐対策",
						TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		_jPanelCenter.add(_jPanelDeleteFlagPole);
		_jPanelDeleteFlagPole.setLayout(new GridLayout(1, 0, 0, 0));
		_jPanelDeleteFlagPole.add(_jCheckBoxDeleteFlagPole);
		_jPanelCenter.add(_jLabelSpace2);
		_jPanelApproximate.setBorder(new TitledBorder(null, "等高線の点数削減",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		_jPanelCenter.add(_jPanelApproximate);
		_jPanelApproximate.setLayout(new BorderLayout(0, 0));
		_jTextFieldApproximateDistance.setText("0.1");
		_jTextFieldApproximateDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		_jPanelApproximate.add(_jTextFieldApproximateDistance, BorderLayout.CENTER);
		// Ticking or clearing the reduction checkbox immediately enables or disables the tolerance
		// field.
		_jCheckBoxDoApproximate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		_jPanelApproximate.add(_jCheckBoxDoApproximate, BorderLayout.WEST);
		_jPanelCenter.add(_jLabelSpace3);
		_jButtonSelectSaveDxf.setText("選択...");
		_jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		_jPanelSaveDxf.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"等高線のDXFファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		_jPanelSaveDxf.setLayout(_borderLayout3);
		_jPanelSaveDxf.add(_jTextFieldSaveDxf, BorderLayout.CENTER);
		_jPanelSaveDxf.add(_jButtonSelectSaveDxf, BorderLayout.EAST);
		_jPanelCenter.add(_jPanelSaveDxf);
		JPanel _panelShapefileFileType = new JPanel();
		_panelShapefileFileType.setBorder(new TitledBorder(null, "シェープファイルのタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		_jPanelCenter.add(_panelShapefileFileType);
		_panelShapefileFileType.setLayout(new GridLayout(0, 2, 0, 0));
		_jRadioButtonShp2D.setText("2次元のポリライン");
		_jRadioButtonShp2D.setSelected(true);
		_panelShapefileFileType.add(_jRadioButtonShp2D);
		_jRadioButtonShp3D.setText("3次元のポリライン");
		_panelShapefileFileType.add(_jRadioButtonShp3D);
		// The two shapefile type buttons are mutually exclusive, so isShp2D returning false means
		// 3D was chosen.
		_buttonGroup2D3D.add(_jRadioButtonShp2D);
		_buttonGroup2D3D.add(_jRadioButtonShp3D);
		_jPanelSaveShp.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"等高線のシェープファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		_jPanelSaveShp.setLayout(_borderLayout5);
		_jPanelSaveShp.add(_jTextFieldSaveShp, BorderLayout.CENTER);
		_jPanelSaveShp.add(_jButtonSelectSaveShp, BorderLayout.EAST);
		_jPanelCenter.add(_jPanelSaveShp);
		_jPanelSouth.add(_jButtonOk, null);
		_jPanelSouth.add(_jButtonCancel, null);
		_jPanelSouth.add(_jButtonInitSave, null);
		_jPanelSouth.add(_jButtonInitOpen, null);
		getContentPane().add(_jPanelSouth, BorderLayout.SOUTH);
		_jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is named by this fixed string, not by the dialog title.
				DialogHelp.processHelp("LaserTinToContourDialog");
			}
		});
		_jButtonHelp.setText("ヘルプ");
		_jPanelSouth.add(_jButtonHelp);
		getContentPane().add(_jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 初期設定の読み込みまたは保存
	 * 
	 * @param isRead
	 *            true = 読み込み
	 * @param file
	 *            ファイル（null の場合は既定のファイル）
	 */
	private void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built from the dialog title on each call. When reading, the file
		// is loaded before the per-control calls so they receive the loaded values; when writing,
		// the file is saved after them, once every control has been recorded.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (isRead) {
			// A null file means the default settings file; an explicit file also takes the land
			// report from the mediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), _appMediator.getLandReport());
			}
		}

		// The same key list serves both directions because isRead is passed through, so a key must
		// stay identical in save and load. A new control needs one line here to persist.
		dialogInit.updateIni(_jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(_jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);

		dialogInit.updateIni(_jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);

		dialogInit.updateIni(_jRadioButtonStep00100,
				"jRadioButtonStep00100", isRead);
		dialogInit.updateIni(_jRadioButtonStep00200,
				"jRadioButtonStep00200", isRead);
		dialogInit.updateIni(_jRadioButtonStep00500,
				"jRadioButtonStep00500", isRead);
		dialogInit.updateIni(_jRadioButtonStep01000,
				"jRadioButtonStep01000", isRead);
		dialogInit.updateIni(_jRadioButtonStep02000,
				"jRadioButtonStep02000", isRead);
		dialogInit.updateIni(_jRadioButtonStep05000,
				"jRadioButtonStep05000", isRead);
		dialogInit.updateIni(_jRadioButtonStep10000,
				"jRadioButtonStep10000", isRead);
		dialogInit.updateIni(_jRadioButtonStep20000,
				"jRadioButtonStep20000", isRead);

		dialogInit.updateIni(_jCheckBoxDeleteValleysAndRidgelines,
				"jCheckBoxDeleteValleysAndRidgelines", isRead);
		dialogInit.updateIni(_jCheckBoxDeleteDoubleTrack,
				"jCheckBoxDeleteDoubleTrack", isRead);
		dialogInit.updateIni(_jCheckBoxDeleteFlagPole,
				"jCheckBoxDeleteFlagPole", isRead);
		dialogInit.updateIni(_jCheckBoxDoApproximate,
				"jCheckBoxDoApproximate", isRead);
		dialogInit.updateIni(_jTextFieldApproximateDistance,
				"jTextFieldApproximateDistance", isRead);
		dialogInit.updateIni(_jTextFieldSaveDxf,
				"jTextFieldSaveDxf", isRead);

		dialogInit.updateIni(_jRadioButtonShp2D,
				"jRadioButtonShp2D", isRead);
		dialogInit.updateIni(_jRadioButtonShp3D,
				"jRadioButtonShp3D", isRead);
		dialogInit.updateIni(_jTextFieldSaveShp,
				"jTextFieldSaveShp", isRead);
		
		// After a read, the enabled state is refreshed, because the loaded checkbox value may
		// differ from what the tolerance field currently shows.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), _appMediator.getLandReport());
			}
		}
		else{
			updateEnabled();
		}
	}

	/**
	 * The tolerance field can only be edited while point reduction is ticked. This is called from
	 * the checkbox listener and after every settings read.
	 */
	private void updateEnabled() {
		_jTextFieldApproximateDistance.setEnabled(_jCheckBoxDoApproximate.isSelected());
	}

	/**
	 * 初期化
	 */
	void initialize(){
		_isOK = false;
	}

	/**
	 * チェック
	 */
	private boolean checkValid(){
		if(!SwingUtil.checkString(getTitle(),
				"TIN(.txt)ファイル入力(ファイルまたはフォルダ)",
				_jTextFieldOpenTxt)){
			return false;
		}

		if(_jCheckBoxDoApproximate.isSelected()
				&& !SwingUtil.checkPositiveDouble(getTitle(),
					"許容誤差",
					_jTextFieldApproximateDistance)){
			return false;
		}

		return true;
	}

	boolean isOK() {
		return _isOK;
	}

	boolean isFileOrFolderFile(){
		return _jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenTxt(){
		return _jTextFieldOpenTxt.getText();
	}

	String getSaveDxf() {
		return this._jTextFieldSaveDxf.getText();
	}
	
	String getSaveShp() {
		return this._jTextFieldSaveShp.getText();
	}

	boolean isStep00100(){
		return _jRadioButtonStep00100.isSelected();
	}
	boolean isStep00200(){
		return _jRadioButtonStep00200.isSelected();
	}
	boolean isStep00500(){
		return _jRadioButtonStep00500.isSelected();
	}
	boolean isStep01000(){
		return _jRadioButtonStep01000.isSelected();
	}
	boolean isStep02000(){
		return _jRadioButtonStep02000.isSelected();
	}
	boolean isStep05000(){
		return _jRadioButtonStep05000.isSelected();
	}
	boolean isStep10000(){
		return _jRadioButtonStep10000.isSelected();
	}
	boolean isStep20000(){
		return _jRadioButtonStep20000.isSelected();
	}
	
	/**
	 * Maps the selected step button to meters; the digits in each name are millimeters, so
	 * _jRadioButtonStep00500 gives 0.5 and _jRadioButtonStep10000 gives 10. If no button is
	 * selected, the error is logged and 2 is returned, the same as the default selection in
	 * jbInit.
	 */
	double getStepDouble(){
		if (_jRadioButtonStep00100.isSelected()) {
			return .1;
		} else if (_jRadioButtonStep00200.isSelected()) {
			return .2;
		} else if (_jRadioButtonStep00500.isSelected()) {
			return .5;
		} else if (_jRadioButtonStep01000.isSelected()) {
			return 1;
		} else if (_jRadioButtonStep02000.isSelected()) {
			return 2;
		} else if (_jRadioButtonStep05000.isSelected()) {
			return 5;
		} else if (_jRadioButtonStep10000.isSelected()) {
			return 10;
		} else if (_jRadioButtonStep20000.isSelected()) {
			return 20;
		}else{
			ErrorLog.println("LaserTinToContourDialog::getStepDouble unknown");
			return 2;
		}
	}

	boolean doDeleteValleysAndRidgelines() { return _jCheckBoxDeleteValleysAndRidgelines.isSelected(); }
	boolean doDeleteDoubleTrack(){ return _jCheckBoxDeleteDoubleTrack.isSelected(); }

	boolean doDeleteFlagPole(){
		return _jCheckBoxDeleteFlagPole.isSelected();
	}

	boolean isDoApproximate()
	{
		return _jCheckBoxDoApproximate.isSelected();
	}

	/**
	 * Parses the raw field text on every call without checking it, so callers should test
	 * isDoApproximate first; only in that case has checkValid confirmed that the value is
	 * positive.
	 */
	double getApproximateDistance(){
		return StringUtil.parseDouble(_jTextFieldApproximateDistance.getText());
	}


	boolean isShp2D(){
		return _jRadioButtonShp2D.isSelected();
	}

	/**
	 * ダイアログを中央に移動
	 */
	void setLocationToCenter(JFrame parent){
		Dimension d = getSize();

		// 親フレームの中央
		Dimension pentDlgSize = parent.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point pent = parent.getLocation();
		pent.translate((pentDlgSize.width - d.width) / 2,
				(pentDlgSize.height - d.height) / 2);
		pent.x = Math.max(0, Math.min(pent.x, screenSize.width - getSize().width));
		pent.y = Math.max(0, Math.min(pent.y, screenSize.height - getSize().height));
		setLocation(pent.x, pent.y);
	}

	/**
	 * OKボタン処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false,null);

		_isOK = true; // OKボタンを押した場合だけtrue

		this.dispose();
	}
	
	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel() {
		// Resets the flag explicitly, so a reused dialog reports cancel even if a previous run
		// ended with OK.
		_isOK = false;
		this.dispose();
	}

	/**
	 * 初期設定保存ボタン処理
	 */
	private void processButtonInitSave(){
		// A null file means the chooser was dismissed, and nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file != null){
			updateIni(false, file);
		}
	}

	/**
	 * 初期設定読み込みボタン処理
	 */
	private void processButtonInitOpen(){
		// Loading from a chosen file also refreshes the enabled state, because updateIni runs
		// updateEnabled after every read.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file != null){
			updateIni(true, file);
		}
	}

	private final JTextField _jTextFieldOpenTxt = new JTextField();
	private final JTextField _jTextFieldSaveDxf = new JTextField();
	private final JTextField _jTextFieldSaveShp = new JTextField();

	/**
	 * The step buttons are named by millimeters, and the group allows only one of the eight to be
	 * selected; getStepDouble turns the selection into meters.
	 */
	private final JRadioButton _jRadioButtonStep01000 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep02000 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep05000 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep10000 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep20000 = new JRadioButton();
	private final JPanel _jPanelSouth = new JPanel();
	private final JButton _jButtonOk = new JButton();
	private final JButton _jButtonCancel = new JButton();
	private final JPanel _jPanelCenter = new JPanel();
	private final BorderLayout _borderLayout1 = new BorderLayout();
	private final JPanel _jPanelOpenTxt = new JPanel();
	private final JButton _jButtonSelectOpenTxt = new JButton();
	private final BorderLayout _borderLayout2 = new BorderLayout();
	private final ButtonGroup _buttonGroup2D3D = new ButtonGroup();
	private final JButton _jButtonSelectSaveDxf = new JButton();
	private final JPanel _jPanelSaveDxf = new JPanel();
	private final BorderLayout _borderLayout3 = new BorderLayout();
	private final JButton _jButtonSelectSaveShp = new JButton();
	private final JPanel _jPanelSaveShp = new JPanel();
	private final BorderLayout _borderLayout5 = new BorderLayout();
	private final JPanel _jPanelStep = new JPanel();
	private final ButtonGroup _buttonGroupStep = new ButtonGroup();
	private final GridLayout gridLayout2 = new GridLayout();
	private final JButton _jButtonInitSave = new JButton();
	private final JButton _jButtonInitOpen = new JButton();
	private final JRadioButton _jRadioButtonShp2D = new JRadioButton();
	private final JRadioButton _jRadioButtonShp3D = new JRadioButton();
	private final ButtonGroup _buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton _jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton _jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JRadioButton _jRadioButtonStep00200 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep00500 = new JRadioButton();
	private final JRadioButton _jRadioButtonStep00100 = new JRadioButton();
	private final JPanel _jPanelApproximate = new JPanel();
	private final JTextField _jTextFieldApproximateDistance = new JTextField();
	/**
	 * The label states that the tolerance is in meters; getApproximateDistance returns the number
	 * as typed, with no unit conversion.
	 */
	private final JCheckBox _jCheckBoxDoApproximate = new JCheckBox("削減する　許容誤差(メートル) = ");
	private final JButton _jButtonHelp = new JButton();
	private final JLabel _jLabelSpace0 = new JLabel("");
	private final JLabel _jLabelSpace1 = new JLabel("");
	/**
	 * Each of these three checkboxes sits alone in its own titled panel and is read directly by
	 * doDeleteValleysAndRidgelines, doDeleteDoubleTrack and doDeleteFlagPole.
	 */
	private final JPanel _jPanelDeleteValleysAndRidgelines = new JPanel();
	private final JCheckBox _jCheckBoxDeleteValleysAndRidgelines = new JCheckBox("等高線の線分の候補について、線分が谷ある" +
					"いは稜線に位置する場合、削除する");
	private final JPanel _jPanelDeleteFlagPole = new JPanel();
	private final JCheckBox _jCheckBoxDeleteFlagPole = new JCheckBox("閉じた等高線（旗のようになっている）に繋がる等高線（" +
					"棒の部分）を削除する");
	private final JLabel _jLabelSpace2 = new JLabel("");
	private final JLabel _jLabelSpace3 = new JLabel("");
	private final JPanel _jPanelDeleteDoubleTrack = new JPanel();
	private final JCheckBox _jCheckBoxDeleteDoubleTrack = new JCheckBox(
				"分岐し、二重になっている等高線（稜線の平坦な部分等）の短い方を削除する");

	
}
