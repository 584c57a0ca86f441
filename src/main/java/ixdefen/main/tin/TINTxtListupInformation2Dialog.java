/*
 * Builds the modal settings dialog for listing TIN information. It collects an input folder, an
 * output CSV file and an optional output folder for the overlapping TIN. The widgets are loaded
 * from stored settings when the dialog is built, and they are written back when OK is pressed.
 * Settings can also be saved to, or opened from, a file the user picks. Every load or save goes
 * through updateIni, which uses a DialogInit keyed by the menu name and the action class name. The
 * caller reads the result through isOK() and the getters after the dialog closes.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Package-private dialog. The caller learns the outcome only through isOK() and getOpenTxt(),
 * getSaveCsv0() and getSaveTxt0().
 */
class TINTxtListupInformation2Dialog extends JDialog {
	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;
	private String menuName;	
	private String classNameAction;	
	/**
	 * Set to true only after OK passes checkValid and the settings have been written. It is set to
	 * false by Cancel and by initialize().
	 */
	private boolean isOK;		
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenTxt = new JButton();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Shown ticked and disabled by jbInit, so the user cannot change it, but its state is still
	 * stored and loaded by updateIni.
	 */
	private final JCheckBox jCheckBoxListupArea2D_original = new JCheckBox("三角形全体のXY平面での面積の合計");
	private final JPanel jPanelListupArea2D_overlap = new JPanel();
	private final JPanel jPanelListupArea2D_original = new JPanel();
	private final JCheckBox jCheckBoxListupArea2D_overlap = new JCheckBox("三角形が重なっている部分の面積の合計");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final JButton jButtonSaveTxt0 = new JButton();
	/**
	 * Gates the overlap TIN output. updateEnabled uses it to enable the folder field and its
	 * button, and getSaveTxt0 returns null when it is unticked.
	 */
	private final JCheckBox jCheckBoxSaveTxt0 = new JCheckBox("");
	
	/** コンストラクタ
	* @param menuName メニュー名(表題に使用)
	* @param classNameAction 呼び出し元のアクションクラス
	* @param file null = 1.後の処理
	* @param appMediator アプリケーション・メディエータ
	*/	
	TINTxtListupInformation2Dialog(String menuName, String classNameAction, File file,
			AppMediator appMediator){
		super();
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If layout fails, the exception is only printed and construction goes on, so updateIni
		// below still runs on the partly built widgets.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		//パラメータの更新
		updateIni(true, file);
	}
	private void jbInit() throws Exception {
		// The seven rows match the seven children added below, in this order: input folder,
		// spacer, whole-area checkbox, overlap checkbox, spacer, CSV output, TIN output.
		jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		//モーダルモード
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 2,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelCenter.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（.dmと.kih）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINTxtListupInformation2Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0,
					appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jPanelListupArea2D_overlap);
		jPanelListupArea2D_overlap.setLayout(new GridLayout(1, 0, 0, 0));
		// Both area checkboxes are forced on and made read-only, so both area totals are always
		// listed.
		jCheckBoxListupArea2D_original.setSelected(true);
		jCheckBoxListupArea2D_original.setEnabled(false);
		// This panel receives the whole-triangle-area checkbox, and the next panel receives the
		// overlap-area checkbox.
		jPanelListupArea2D_overlap.add(jCheckBoxListupArea2D_original, "name_112020459442700");
		jPanelCenter.add(jPanelListupArea2D_original);
		jPanelListupArea2D_original.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupArea2D_overlap.setSelected(true);
		jCheckBoxListupArea2D_overlap.setEnabled(false);
		jPanelListupArea2D_original.add(jCheckBoxListupArea2D_overlap);
		jPanelCenter.add(jLabelSpace1);
		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv0);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveTxt0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "重複部分のTIN(.txt)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTxt0);
		jPanelSaveTxt0.setLayout(new BorderLayout());
		jTextFieldSaveTxt0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jButtonSaveTxt0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt0, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveTxt0.setText("選択...");
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		// Toggling by the user updates the enabled state of the TIN output field and button at
		// once.
		jCheckBoxSaveTxt0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveTxt0.add(jCheckBoxSaveTxt0, BorderLayout.WEST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/** パラメータ値の更新
	 * @param load true = 設定をダイアログに読み込み, false = ダイアログから設定に書き込み
	 * @param file null = 1.後の処理
	 */
	void updateIni(boolean load, File file) {
		//設定アクセスクラスの生成
		DialogInit init = new DialogInit(menuName, classNameAction);
		// On load, the settings must be read before the widget copies below. On save, the widgets
		// are copied first and the file is written afterwards, so these two steps cannot be
		// reordered.
		if (load) {
			if (file == null) {
				//1.後の処理
				init.readFile();
			}
			else {
				// The absolute path is used, and read problems are reported through the land
				// report.
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
				
			}
		}
		//初期設定の共通更新		
		init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", load);
		init.updateIni(jCheckBoxListupArea2D_original, "jCheckBoxListupArea2D_original", load);
		init.updateIni(jCheckBoxListupArea2D_overlap, "jCheckBoxListupArea2D_overlap", load);
		init.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", load);
		init.updateIni(jCheckBoxSaveTxt0, "jCheckBoxSaveTxt0", load);
		init.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", load);
		if (!load) {			
			if (file == null) {
				//1.後の処理
				init.saveFile();
			}
			else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
			
		}
		else {
			// A checkbox state set in code does not fire its ActionListener, so the enabled state
			// is refreshed here after every load.
			updateEnabled();
		}
	}
	/** 入力有効状態の更新
	 * 
	 */
	private void updateEnabled() {
		// When the box is unticked, both the folder text field and its chooser button are disabled
		// together.
		boolean isSelected = jCheckBoxSaveTxt0.isSelected();
		jTextFieldSaveTxt0.setEnabled(isSelected);
		jButtonSaveTxt0.setEnabled(isSelected);
	}
	/** 
	* 初期設定
	*/
	void initialize() {
		// Resets the result, so a dialog closed without pressing OK reports false.
		isOK = false;
	}
	/** OKが押されたか
	 * @return true = OKが押された、false = キャンセルされた
	 */
	boolean isOK() {return isOK;}
	/** 入力フォルダのTINテキスト・ファイルの取得
	 * @return DMファイルのフォルダ名
	 */
	String getOpenTxt() {return jTextFieldOpenTxt.getText();}
	/** 「情報の一覧のCSVファイル（出力）」の取得
	 * @return ファイル名
	 */
	String getSaveCsv0() {return jTextFieldSaveCsv0.getText();}
	/** 重複したTINのテキスト・ファイルの取得
	 * @return 重複したTINのテキスト・ファイルの出力フォルダ名，null = 出力しない
	 */
	String getSaveTxt0() {
		// Returning null rather than the stale text tells the caller not to write overlap TIN
		// files.
		if (jCheckBoxSaveTxt0.isSelected()) {
			return jTextFieldSaveTxt0.getText();
		}
		return null;
	}
	/** 有効値のチェック
	 * @return true = 有効値，false = 無効値
	 */
	private boolean checkValid() {
		//入力フォルダのチェック
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) return false;
		// Only the input folder is checked. The CSV and TIN output fields are not validated here.
		return true;
	}
//	 ダイアログの表示位置を変更(中心に変更)
	void setLocationToCenter(JFrame jframe) {
		final Dimension dlgSize = this.getSize();
		final Dimension frmSize = jframe.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();
		final Point loc = jframe.getLocation();
		// For a frame at (100,50) sized 800x600 and a dialog sized 400x300, loc becomes (100+200,
		// 50+150) = (300,200).
		loc.translate(
			(frmSize.width - dlgSize.width) / 2,
			(frmSize.height - dlgSize.height) / 2
		);
		// Clamps the dialog so it stays on screen. On a 1920-wide screen, x=1700 with a 400-wide
		// dialog becomes 1520, and a negative x becomes 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}
	/** okが押された場合の動作**/
	private void processButtonOK() {
		// When validation fails, the dialog stays open and isOK keeps its value.
		if (!checkValid()) return;//入力チェック
		// The settings are saved to the default location before the flag is set, so the next
		// construction starts from these values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	/** キャンセルが押された場合の動作**/
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}
	//［設定を保存］が押された場合の動作
	private void processButtonInitSave() {
		// A null file leaves both the settings and the widgets untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	} 
	//［設定を開く］が押された場合の動作
	private void processButtonInitOpen() {
		// An opened settings file overwrites every widget and then refreshes the enabled state
		// through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
