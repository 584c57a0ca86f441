/*
 * Collects the arguments for converting a folder of E-DEM (.edem) files into JPGIS GML (.xml)
 * files, plus optional per-mesh KML output, through a modal Swing dialog. The constructor builds
 * every control in jbInit and then loads stored settings with updateIni(true, ...), which also
 * syncs the KML controls' enabled state. A caller shows the dialog, which blocks because it is
 * modal, then checks isOK and reads each value through the getters. OK validates the two required
 * folders, saves the current settings to the default settings file, sets isOK and disposes. The
 * settings buttons save the form to a chosen file or restore it from one, reusing the same
 * updateIni path.
 */
package ixdefen.main.edem;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * EDEM(.edem)について、JPGIS-GML(.xml)とKMLへの変換をする。
 * 本クラスは引数選択ダイアログ。
 */
class EDEMConvertToXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed with classNameAction to every DialogInit, and also used for the title, validation
	 * messages and the settings file choosers.
	 */
	private String menuName;
	private String classNameAction;
	
	private AppMediator appMediator;
	
	/**
	 * Becomes true only in processButtonOk after validation passes; cancel and initialize reset
	 * it, and closing the window leaves it unchanged.
	 */
	private boolean isOK;

    private final JTextField jTextFieldOpenEdem = new JTextField();
    private final JTextField jTextFieldSaveXml = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenEdem = new JButton();
    private final JPanel jPanelOpenEdem = new JPanel();
    private final BorderLayout borderLayout3 = new BorderLayout();
    private final JButton jButtonSaveXml = new JButton();
    private final JPanel jPanelSaveXml = new JPanel();
    private final BorderLayout bl_jPanelSaveXml = new BorderLayout();
    
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();

    private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelString_MetaDataID_fmdid = new JPanel();
	private final JTextField jTextFieldString_metaDataID_fmdid = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelString_fid_fgoid = new JPanel();
	private final JTextField jTextFieldString_fid_fgoid = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	private final JButton jButtonSaveKml = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelString_CreatedDate = new JPanel();
	private final JTextField jTextFieldString_CreatedDate = new JTextField();
	private final JPanel jPanelString_orgMDId = new JPanel();
	private final JTextField jTextFieldString_orgMDId = new JTextField();
	private final JPanel jPanelString_lfSpanFr = new JPanel();
	private final JTextField jTextFieldString_lfSpanFr = new JTextField();
	private final JPanel jPanelString_devDate = new JPanel();
	private final JTextField jTextFieldString_devDate = new JTextField();


	/**
	 * コンストラクタ
	 *  @param classNameAction	呼出元クラス名
	 */
	EDEMConvertToXml0Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
		// The title is menuName plus a fixed suffix; menuName is stored afterwards, so only the
		// argument is used here.
		super();
		String title = menuName + " --- 「バッチ処理(複数メニュー指定)」対応";
		setTitle( title );

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the layout is only printed, so construction continues and
		// updateIni still runs on whatever controls were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With a null initFile the settings come from DialogInit's default readFile(); otherwise
		// from the given file, with problems going to the application's report.
		updateIni(true, initFile);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing with the window button disposes without touching isOK, so the caller sees
		// whatever value the flag already had.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Modality makes setVisible(true) block the caller until one of the buttons or the window
		// close disposes the dialog.
		setModal(true);
		jTextFieldSaveXml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveXml.setText("選択...");
		jButtonSaveXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveXml(false, jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		jPanelSaveXml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPGIS(GML)形式の数値標高モデル.xml出力フォルダ", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelSaveXml.setLayout(bl_jPanelSaveXml);
		
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitOpen();
			}
		});
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		// Twelve rows match the twelve components added to jPanelCenter below: nine titled panels
		// interleaved with three blank labels used as spacers, each occupying one equal-height row
		// in insertion order.
		jPanelCenter.setLayout(new GridLayout(12,1,0,0));
		jButtonOpenEdem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenEdem(false, jTextFieldOpenEdem, appMediator.getLandFrame());
			}
		});
		jButtonOpenEdem.setText("選択...");
		jTextFieldOpenEdem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenEdem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5mDEM、E-DEM(.edem)入力フォルダ", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelOpenEdem.setLayout(borderLayout3);
		jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
		jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenEdem);
		// An empty label used only to leave a blank row between the input folder and the metadata
		// fields.
		jPanelCenter.add(jLabelSpace0);
		jPanelString_MetaDataID_fmdid.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基盤地図情報メタデータ ID 、例 「15-3101」", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_MetaDataID_fmdid);
		// With zero rows and three columns the single text field gets one cell of a one-row grid,
		// so it spans a third of the panel width; the other parameter panels use the same layout.
		jPanelString_MetaDataID_fmdid.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_metaDataID_fmdid.setHorizontalAlignment(SwingConstants.LEFT);
		// A prefilled default shown until updateIni in the constructor loads stored settings,
		// which may replace it.
		jTextFieldString_metaDataID_fmdid.setText("15-3101");
		jTextFieldString_metaDataID_fmdid.setColumns(10);
		jPanelString_MetaDataID_fmdid.add(jTextFieldString_metaDataID_fmdid);
		jPanelString_fid_fgoid.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基盤地図情報レコードID、fid、fgoid:、例 「10-00100-15-60101」", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_fid_fgoid);
		jPanelString_fid_fgoid.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_fid_fgoid.setText("10-00100-15-60101");
		jTextFieldString_fid_fgoid.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldString_fid_fgoid.setColumns(10);
		jPanelString_fid_fgoid.add(jTextFieldString_fid_fgoid);
		jPanelString_lfSpanFr.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "整備データ登録日、lfSpanFr、例「2016-10-01」", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_lfSpanFr);
		jPanelString_lfSpanFr.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_lfSpanFr.setText("2016-10-01");
		jTextFieldString_lfSpanFr.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldString_lfSpanFr.setColumns(10);
		jPanelString_lfSpanFr.add(jTextFieldString_lfSpanFr);
		jPanelString_devDate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "整備完了日、devDate、例「2016-10-01」", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_devDate);
		jPanelString_devDate.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_devDate.setText("2016-10-01");
		jTextFieldString_devDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldString_devDate.setColumns(10);
		jPanelString_devDate.add(jTextFieldString_devDate);
		jPanelString_orgMDId.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出典メタデータID、orgMDId、地区ID、 例 「H21GC010-09 」　（「NoData」は記載しない）", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_orgMDId);
		jPanelString_orgMDId.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_orgMDId.setText("H21GC010-09");
		jTextFieldString_orgMDId.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldString_orgMDId.setColumns(10);
		jPanelString_orgMDId.add(jTextFieldString_orgMDId);
		jPanelCenter.add(jLabelSpace1);
		jPanelString_CreatedDate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "作成日、業務の納期、例 「20230124」、作成する.xmlのファイル名にセットします", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelString_CreatedDate);
		jPanelString_CreatedDate.setLayout(new GridLayout(0,3, 0, 0));
		jTextFieldString_CreatedDate.setText("20230124");
		jTextFieldString_CreatedDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldString_CreatedDate.setColumns(10);
		jPanelString_CreatedDate.add(jTextFieldString_CreatedDate);
		// The XML output panel is added after the created-date panel, so it sits on the tenth row.
		jPanelCenter.add(jPanelSaveXml);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Although added after the centre panel is placed in the content pane, this spacer still
		// takes the eleventh grid row because rows follow add order.
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML(.kml)出力フォルダ、三次メッシュ単位別、確認用", 
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		// The checkbox listener fires on user clicks and toggles the KML folder field and its
		// chooser button together.
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		// The checkbox sits to the left of the KML path field inside the same titled panel.
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The help topic is looked up by this class-name string, so renaming the class
				// does not change which help is shown.
				DialogHelp.processHelp("EDEMConvertToXml0Dialog");
			}
		});
		// Help is the last of the five south-panel buttons, after OK, Cancel, Save settings and
		// Open settings.
		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * 設定ファイルを読み込んで画面に設定する、または画面の設定を設定ファイルに保存する。
	 *  本クラスが変更されたら、本メソッドを書き換えること。
	 */
	void updateIni(boolean isRead, File initFile) {
		// A fresh DialogInit is made on each call, keyed by the menu and caller names, so nothing
		// from an earlier read or save carries over.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		
		// On read, the file is loaded before the control-by-control pass so the pass can copy
		// stored values into the controls.
		if (isRead) {
			if (initFile==null) dialogInit.readFile();
			else dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		}
	
		// Each control is paired with a string key equal to its field name; the same list serves
		// both directions, so a control added to the form must also be added here to be saved and
		// restored.
		dialogInit.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", isRead);
		dialogInit.updateIni(jTextFieldString_metaDataID_fmdid, "jTextFieldString_metaDataID_fmdid", isRead);
		dialogInit.updateIni(jTextFieldString_fid_fgoid, "jTextFieldString_fid_fgoid", isRead);
		dialogInit.updateIni(jTextFieldString_lfSpanFr, "jTextFieldString_lfSpanFr", isRead);
		dialogInit.updateIni(jTextFieldString_devDate, "jTextFieldString_devDate", isRead);
		dialogInit.updateIni(jTextFieldString_orgMDId, "jTextFieldString_orgMDId", isRead);
		dialogInit.updateIni(jTextFieldString_CreatedDate, "jTextFieldString_CreatedDate", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);

		// On save, the pass above has gathered the control values first, and only then is the file
		// written, either the default one or the chosen path.
		if (!isRead) {
			if (initFile==null) dialogInit.saveFile();
			else dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// Loaded settings can change the checkbox without a click, so the enabled state of the
			// KML path and button is recomputed here.
			updateEnabled();
		}
	}
	
	/**
	 * KML出力の有無に応じて入力欄の有効・無効を切り替える。
	 */
	private void updateEnabled() {
		// One flag drives both controls, so the KML path can only be typed or chosen while KML
		// output is selected.
		boolean boolKml = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(boolKml);
		jButtonSaveKml.setEnabled(boolKml);
	}
	
	/**
	 * ログ出力用
	 */
	void reportDialog(Reportable report) {
		// Writes the chosen arguments to the report, one line each; the KML folder line appears
		// only when KML output is selected.
		report.report(Reportable.REPORT, " EDEM(.edem)入力フォルダ = " + jTextFieldOpenEdem.getText());
		report.report(Reportable.REPORT, " メタデータID = " + jTextFieldString_metaDataID_fmdid.getText());
		report.report(Reportable.REPORT, " fgoid = " + jTextFieldString_fid_fgoid.getText());
		report.report(Reportable.REPORT, " 年月日 = " + jTextFieldString_CreatedDate.getText());
		report.report(Reportable.REPORT, " 出典データID = " + jTextFieldString_orgMDId.getText());
		report.report(Reportable.REPORT, " XML出力フォルダ = " + jTextFieldSaveXml.getText());
		if (jCheckBoxSaveKml.isSelected()) {
			report.report(Reportable.REPORT, " KML出力フォルダ = " + jTextFieldSaveKml.getText());
		}
	}
	
	/**
	 * 表示の初期化
	 */
	void initialize() {
		// Resets the dialog before a reuse: the KML controls follow the checkbox again and isOK
		// starts false, so only a fresh OK makes isOK() true.
		updateEnabled();
		isOK = false;
	}
	
	/**
	 * 入力チェック
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so only one message is produced per OK press;
		// the input folder is checked before the XML output folder.
		if (!SwingUtil.checkString(menuName, "E-DEM(.edem)入力フォルダ", jTextFieldOpenEdem)) return false;
		if (!SwingUtil.checkString(menuName, "XML出力フォルダ", jTextFieldSaveXml)) return false;
		return true;
	}
	
	/**
	 * 処理をするか
	 */
	boolean isOK() {
		// Still readable after dispose, as are the text getters below, because disposing the
		// window keeps the component contents.
		return isOK;
	}
	/**
	 * E-DEM(.edem)入力フォルダ名を取得する。
	 */
	String getOpenEdem() {
		// Returns the field text as typed, without trimming or path checks.
		return jTextFieldOpenEdem.getText();
	}

	/**
	 * 基盤地図情報メタデータ ID を取得する。fmdid
	 */
	String getString_metaDataID_fmdid() {
		return jTextFieldString_metaDataID_fmdid.getText();
	}

	/**
	 * 基盤地図情報レコードID、fid、fgoidを取得する。
	 */
	String getString_fid_fgoid() {
		return jTextFieldString_fid_fgoid.getText();
	}

	/**
	 * 整備データ登録日、lfSpanFrを取得する。
	 */
	String getString_lfSpanFr() {
		return jTextFieldString_lfSpanFr.getText();
	}
	
	/**
	 * 整備完了日、devDateを取得する。
	 */
	String getdString_devDate() {
		return jTextFieldString_devDate.getText();
	}

	/**
	 * 出典メタデータID、orgMDIdを取得する。
	 */
	String getString_orgMDId() {
		return jTextFieldString_orgMDId.getText();
	}

	/**
	 * 作成日、業務の納期を取得する。
	 */
	String getString_createdDate() {
		// Returned as typed; the label says this value becomes part of the output .xml file names.
		return jTextFieldString_CreatedDate.getText();
	}

	/**
	 * XML出力フォルダ名を取得する。
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * KML出力をするか
	 */
	boolean isSaveKml() {
		// Reflects the checkbox directly, so getSaveKml may hold a stale path when this is false.
		return jCheckBoxSaveKml.isSelected();
	}

	/**
	 * KML出力フォルダ名を取得する。
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * コンポーネントをフレームの中心に置く。
	 */
	void setLocationToCenter( JFrame frame ) {
		Dimension dLocalFrame = this.getSize();
		Dimension dMasterFrame = frame.getSize();
		Dimension dDisplay = this.getToolkit().getScreenSize();
		
		Point p = frame.getLocation();
		// Offsets the frame's top-left corner by half the size difference; for example a 400x300
		// dialog over an 800x600 frame at (100,50) gives (300,200).
		p.translate( (dMasterFrame.width-dLocalFrame.width)/2, (dMasterFrame.height-dLocalFrame.height)/2 );
		
		// Clamps into the screen: x stays within 0 and screen width minus dialog width, and a
		// dialog wider than the screen or further left than the screen edge ends up at 0; the next
		// line does the same vertically.
		p.x = Math.max(0, Math.min(p.x, dDisplay.width-this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, dDisplay.height-this.getSize().height));

		this.setLocation(p.x, p.y);
	}


	/**
	 * OKボタンを押したときの処理をする。
	 */
	private void processButtonOk() {
		// On an invalid field the dialog stays open and isOK is unchanged.
		if (!checkValid()) return;
		// The default settings file is written before the flag is set, so the next construction
		// with a null initFile starts from these values.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, returning control to the caller that then reads isOK and
		// the getters.
		this.dispose();
	}

	/**
	 * キャンセルボタンを押したときの処理をする。
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}
	
	/**
	 * 設定保存ボタンを押したときの処理をする。
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written; saving to a chosen
		// file keeps the dialog open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file!=null) updateIni(false, file);
	}

	/**
	 * 設定開くボタンを押したときの処理をする。
	 */
	private void processButtonInitOpen() {
		// Opening a chosen file replaces the control values and refreshes the KML enabled state
		// through updateIni, without closing the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file!=null) updateIni(true, file);
	}
}
