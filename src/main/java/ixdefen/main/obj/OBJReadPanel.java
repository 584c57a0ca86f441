/*
 * Provides the options used when opening OBJ data: a back-face culling checkbox and ten exclusive
 * offset buttons that lower the TIN display position. The constructor builds the controls, then
 * loads the ini given as fileOpen, or the default ini when that is null. updateIni moves the
 * checkbox, every offset button and the file chooser state between the controls and a DialogInit
 * built from title and classNameAction, in the direction given. Callers read isCullBack and
 * getOffsetMeter, which read the controls directly at call time.
 */
package ixdefen.main.obj;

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
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**
 * 開く OBJ のオプションのパネル（裏面を描かない、TINの表示位置を下げるオフセット）。
 * 設定は DialogInit で iniファイルに読み書きする。
 */
public class OBJReadPanel
	extends JPanel{
	private static final long serialVersionUID = 1L;

	private String title;						// 「開く」処理のラベル
	private String classNameAction;				// クラス名 String(ファイル名に使用)
	private JFileChooser jFileChooser;			// ファイル選択ダイアログ
	/**
	 * Used only to get the land report when an explicit ini file is read or written. With a null
	 * file it is not touched.
	 */
	private AppMediator appMediator;
	/**
	 * Unchecked unless an ini sets it, so culling is off by default.
	 */
	private final JCheckBox jCheckBoxCullBack = new JCheckBox();
	private final JPanel jPanelMain = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCullBack = new JPanel();
	private final JPanel jPanelOffset = new JPanel();
	/**
	 * Each label is the value that getOffsetMeter returns for its button.
	 */
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	/**
	 * Makes the ten offset buttons exclusive. getOffsetMeter relies on this when it returns the
	 * first selected one.
	 */
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();

	public OBJReadPanel(
			String title,
			String classNameAction,	
			File fileOpen,
			JFileChooser jFileChooser,
			AppMediator appMediator){
		super();
		// fileOpen is not stored. Later loads and saves use the default ini or a file picked
		// through the buttons.
		this.title				= title;
		this.classNameAction	= classNameAction;
		this.jFileChooser		= jFileChooser;
		this.appMediator		= appMediator;

		// A failure while building controls is only printed. The ini load below still runs, so the
		// panel may appear partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// jbInit の既定値を iniファイルの値で上書きする
		updateIni(true, fileOpen);
	}

	private void jbInit() throws Exception{
		this.setBorder(BorderFactory.createEtchedBorder());
		// The outer FlowLayout centres jPanelMain at its preferred size instead of stretching it.
		this.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout());
		JPanel jPanelCenter = new JPanel();
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		// Two rows: the culling section above the offset section. Zero columns lets the grid take
		// whatever width each row needs.
		jPanelCenter.setLayout(new GridLayout(2, 0));
		jPanelCullBack.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCullBack);
		jPanelCullBack.setLayout(new GridLayout(1, 0));
		jPanelCullBack.add(jCheckBoxCullBack);
		jCheckBoxCullBack.setText("裏面を表示しない(Back-face culling)");
		jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOffset);
		// Zero rows and ten columns place the ten offset buttons on a single row. An eleventh
		// button would wrap to a second row.
		jPanelOffset.setLayout(new GridLayout(0, 10));
		buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
		jPanelOffset.add(jRadioButtonOffsetMinus000000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
		jPanelOffset.add(jRadioButtonOffsetMinus000010);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
		jPanelOffset.add(jRadioButtonOffsetMinus000020);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
		jPanelOffset.add(jRadioButtonOffsetMinus000050);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
		// This is the default offset. getOffsetMeter returns -0.1 unless an ini selects another
		// button.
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
		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		// The save and open buttons are local variables, since only their listeners refer to them.
		JButton jButtonSave = new JButton();
		jButtonSave.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				processInitSave();
			}
		});
		jButtonSave.setText("設定を保存");
		jPanelSouth.add(jButtonSave);
		JButton jButtonOpen = new JButton();
		jButtonOpen.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				processInitOpen();
			}
		});
		jButtonOpen.setText("設定を開く");
		jPanelSouth.add(jButtonOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				DialogHelp.processHelp("OBJReadPanel");
			}
		});
	}

	/**
	 * iniファイルの内容を画面に反映する、逆も
	 * @param direction true:iniファイルの内容を画面に反映する・false:iniファイルに画面の内容を書き込み
	 * @param fileOpen iniファイル、nullの場合はデフォルトのiniファイル
	 */
	public void updateIni(
		boolean direction,
		File fileOpen){
		// The order matters. When loading, the file is read before the controls are set. When
		// saving, the file is written only after every control has been copied out.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if(direction == true){
			// A null file reads the default ini through the no-argument call. Otherwise the
			// absolute path is read and problems are reported through the land report.
			if(fileOpen == null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The file chooser state goes through the same dialogInit in the same direction, so it is
		// loaded and saved together with the options.
		dialogInit.updateIniForOpen(jFileChooser, direction); // ファイル選択
		// These key strings are the names stored in ini files. Renaming one makes existing files
		// lose that setting.
		dialogInit.updateIni(jCheckBoxCullBack, "jCheckBoxCullBack", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", direction);
		dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", direction);
		// Only the save direction writes, after the chooser, checkbox and all ten buttons have
		// been copied in.
		if(direction == false){
			if(fileOpen == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 初期化
	 */
	public void initialize(){
	}

	/**
	 * This always returns true, so callers are never blocked by this panel.
	 */
	public boolean checkValid(){
		return true;
	}

	/**
	 * 裏面を表示しない場合true
	 */
	public boolean isCullBack(){
		// This reads the checkbox at call time, so it reflects the last ini loaded or the user's
		// latest change.
		return this.jCheckBoxCullBack.isSelected();
	}

	/**
	 * 選択されたTINのオフセット
	 * @return TINのオフセット量（メートル）
	 */
	double getOffsetMeter(){
		// Each returned value equals its button's label, in meters. The buttonGroupOffset group
		// allows at most one of them to be selected.
		if(jRadioButtonOffsetMinus000000.isSelected()){
			return      0.0d;
		}else if(jRadioButtonOffsetMinus000010.isSelected()){
			return     -0.01d;
		}else if(jRadioButtonOffsetMinus000020.isSelected()){
			return     -0.02d;
		}else if(jRadioButtonOffsetMinus000050.isSelected()){
			return     -0.05d;
		}else if(jRadioButtonOffsetMinus000100.isSelected()){
			return     -0.1d;
		}else if(jRadioButtonOffsetMinus000200.isSelected()){
			return     -0.2d;
		}else if(jRadioButtonOffsetMinus000500.isSelected()){
			return     -0.5d;
		}else if(jRadioButtonOffsetMinus001000.isSelected()){
			return     -1.0d;
		}else if(jRadioButtonOffsetMinus002000.isSelected()){
			return     -2.0d;
		}else if(jRadioButtonOffsetMinus005000.isSelected()){
			return     -5.0d;
		}
		// This is reached only when no offset button is selected. It logs and returns 0.0, not the
		// -0.1 default.
		ErrorLog.println("OBJReadPanel::getOffsetMeter unknown");
		return      0.0d;
	}

	/**
	 * 「設定を保存」ボタン
	 */
	private void processInitSave(){
		// JCheckBoxの状態などをiniファイルに保存
		File file = DialogInit.getFileSave(title, this);
		// When no file is returned, nothing is written.
		if(file != null){
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタン
	 */
	private void processInitOpen(){
		// iniファイルを開いてJCheckBox,JRadioButtonなどに反映
		File file = DialogInit.getFileOpen(title, this);
		// When no file is returned, the controls keep their current values.
		if(file != null){
			// These values are not written back to the default ini here. That happens only through
			// a later save with a null file.
			updateIni(true, file);
		}
	}
}
