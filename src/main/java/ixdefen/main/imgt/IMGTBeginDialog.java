/*
 * Modal dialog that collects a camera count (1, 3, 4 or 5), six folder paths indexed 0 to 5 and
 * thirteen size fields, and validates them before closing with OK. The constructor builds the
 * widgets in jbInit and then loads saved settings through updateIni(true, null), which ends by
 * calling updateEnabled so the enabled folder and size rows match the selected camera count. A
 * caller is expected to call initialize, show the dialog, then read isOK and the getters. OK runs
 * checkValid, saves the values through updateIni(false, null), sets isOK and disposes. Every
 * folder button routes through selectOpen with its row index.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

//--------------------------------------------------------------
// 画像作成
//--------------------------------------------------------------
class IMGTBeginDialog extends JDialog {
    // Swing関係の宣言
    private static final long serialVersionUID = 1L;		// シリアルUID
    /**
     * Used only to supply getLandReport when a settings file picked by the user is read or
     * written; the default settings path does not touch it.
     */
    private AppMediator appMediator;
    /**
     * Set to true only after OK passes checkValid and the settings are saved; Cancel and
     * initialize set it to false, and isOK() reports it after the modal dialog closes.
     */
    private boolean isOK;
    /**
     * Created on the first selectOpen call and reused by each folder button, so every row shares
     * one chooser and its current directory.
     */
    private JFileChooser jFileChooserOpen;
    /**
     * Row 0 folder, which checkValid requires for every camera count and which updateEnabled never
     * disables.
     */
    private JTextField jTextFieldOpen0 = new JTextField();
    private JPanel jPanelCenter = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    private JButton jButtonOK = new JButton();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanelOpen0 = new JPanel();
    private JButton jButtonOpen0 = new JButton();
    private BorderLayout borderLayout6 = new BorderLayout();
    private TitledBorder titledBorderOpen0;
    private TitledBorder titledBorderSize;
    private TitledBorder titledBorderMisc;
    private GridLayout gridLayout3 = new GridLayout();
    private JRadioButton jRadioButtonCamera3 = new JRadioButton();
    private JRadioButton jRadioButtonCamera5 = new JRadioButton();
    private JPanel jPanelCamera = new JPanel();
    private TitledBorder titledBorderCamera;
    private JTextField jTextFieldOpen1 = new JTextField();
    private JButton jButtonOpen1 = new JButton();
    private BorderLayout borderLayout7 = new BorderLayout();
    private JPanel jPanelOpen1 = new JPanel();
    private JTextField jTextFieldOpen2 = new JTextField();
    private JButton jButtonOpen2 = new JButton();
    private BorderLayout borderLayout8 = new BorderLayout();
    private JPanel jPanelOpen2 = new JPanel();
    private JTextField jTextFieldOpen3 = new JTextField();
    private JButton jButtonOpen3 = new JButton();
    private BorderLayout borderLayout9 = new BorderLayout();
    private JPanel jPanelOpen3 = new JPanel();
    private TitledBorder titledBorderOpen1;
    private TitledBorder titledBorderOpen2;
    private TitledBorder titledBorderOpen3;
    /**
     * Holds all four camera radio buttons (1, 3, 4 and 5), so selecting one clears the others;
     * jRadioButtonCamera1 joins it near the end of jbInit.
     */
    private ButtonGroup buttonGroupCamera = new ButtonGroup();
    private JPanel jPanelSizeY0A = new JPanel();
    private JPanel jPanelSizeX = new JPanel();
    private JTextField jTextFieldSizeY0A = new JTextField();
    private JTextField jTextFieldSizeX = new JTextField();
    private BorderLayout borderLayout5 = new BorderLayout();
    private BorderLayout borderLayout4 = new BorderLayout();
    private GridLayout gridLayout4 = new GridLayout();
    private JPanel jPanelImageSize = new JPanel();
    private JLabel jLabelPreSizeY0A = new JLabel();
    private JLabel jLabelPreSizeX = new JLabel();
    private JButton jButtonInitSave = new JButton();
    private JButton jButtonInitOpen = new JButton();
    private JTextField jTextFieldSizeY1A = new JTextField();
    private JPanel jPanelSizeY1A = new JPanel();
    private JLabel jLabelPreSizeY1A = new JLabel();
    private BorderLayout borderLayout10 = new BorderLayout();
    private JTextField jTextFieldSizeY2A = new JTextField();
    private JPanel jPanelSizeY2A = new JPanel();
    private JLabel jLabelPreSizeY2A = new JLabel();
    private BorderLayout borderLayout11 = new BorderLayout();
    private JTextField jTextFieldSizeY3A = new JTextField();
    private JPanel jPanelSizeY3A = new JPanel();
    private JLabel jLabelPreSizeY3A = new JLabel();
    private BorderLayout borderLayout12 = new BorderLayout();
    private JButton jButtonOpen4 = new JButton();
    private BorderLayout borderLayout13 = new BorderLayout();
    private JPanel jPanelOpen4 = new JPanel();
    private JTextField jTextFieldOpen4 = new JTextField();
    private TitledBorder titledBorderOpen4;
    private JLabel jLabelPreSizeY4A = new JLabel();
    private BorderLayout borderLayout14AA = new BorderLayout();
    private JTextField jTextFieldSizeY4A = new JTextField();
    private JPanel jPanelSizeY4A = new JPanel();
    private JLabel jLabelPreSizeY0B = new JLabel();
    private JTextField jTextFieldSizeY0B = new JTextField();
    private BorderLayout borderLayout14 = new BorderLayout();
    private JPanel jPanelSizeY0B = new JPanel();
    private JLabel jLabelPreSizeY1B = new JLabel();
    private JTextField jTextFieldSizeY1B = new JTextField();
    private BorderLayout borderLayout15 = new BorderLayout();
    private JPanel jPanelSizeY1B = new JPanel();
    private JPanel jPanelSizeY2B = new JPanel();
    private JLabel jLabelPreSizeY2B = new JLabel();
    private BorderLayout borderLayout16 = new BorderLayout();
    private JTextField jTextFieldSizeY2B = new JTextField();
    private JPanel jPanelSizeY3B = new JPanel();
    private BorderLayout borderLayout17 = new BorderLayout();
    private JLabel jLabelPreSizeY3B = new JLabel();
    private JTextField jTextFieldSizeY3B = new JTextField();
    private JTextField jTextFieldSizeY4B = new JTextField();
    private BorderLayout borderLayout14B = new BorderLayout();
    private JLabel jLabelPreSizeY4B = new JLabel();
    private JPanel jPanelSizeY4B = new JPanel();
    private JPanel jPanelFolder = new JPanel();
    private GridLayout gridLayout1 = new GridLayout();
    private JRadioButton jRadioButtonCamera4 = new JRadioButton();
    private BorderLayout borderLayout18 = new BorderLayout();
    private JPanel jPanelOpen5 = new JPanel();
    private JTextField jTextFieldOpen5 = new JTextField();
    private JButton jButtonOpen5 = new JButton();
    private TitledBorder titledBorderOpen5;
    private JTextField jTextFieldSizeY5A = new JTextField();
    private JPanel jPanelSizeY5A = new JPanel();
    private BorderLayout borderLayout14AA1 = new BorderLayout();
    private JLabel jLabelPreSizeY5A = new JLabel();
    private JTextField jTextFieldSizeY5B = new JTextField();
    private BorderLayout borderLayout14B1 = new BorderLayout();
    private JPanel jPanelSizeY5B = new JPanel();
    private JLabel jLabelPreSizeY5B = new JLabel();
    /**
     * The 1-camera option; when it is selected, updateEnabled turns off rows 1 to 5 and checkValid
     * skips every check except row 0 and the row 0 and width sizes.
     */
    private final JRadioButton jRadioButtonCamera1 = new JRadioButton();
    private final JButton jButtonHelp = new JButton();

    // コンストラクタ
    IMGTBeginDialog(String title, AppMediator appMediator) {
		// デフォルトタイトルの設定
		setTitle(title);
		// アプリモデレータ
		this.appMediator = appMediator;
		// Swing構築
		try {
		    // Any exception from building the layout is printed and swallowed, so the constructor
		    // still goes on to load settings into whatever widgets were set up.
		    jbInit();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// 設定ファイル読み込み
		updateIni(true, null);
    }

    // Swing構築
    private void jbInit() throws Exception {
		// タイトル
		titledBorderOpen0 = new TitledBorder("");
		// Borders start with empty titles and get their text further down; those titles must be
		// set before updateIni runs, because it passes each folder border's title as the name of
		// that field.
		titledBorderSize = new TitledBorder("");
		titledBorderMisc = new TitledBorder("");
		titledBorderCamera = new TitledBorder("");
		titledBorderOpen1 = new TitledBorder("");
		titledBorderOpen2 = new TitledBorder("");
		titledBorderOpen3 = new TitledBorder("");
		titledBorderOpen4 = new TitledBorder("");
		titledBorderOpen5 = new TitledBorder("");
		// 各ボタン
		jButtonOK.setText("OK");
		// Each button forwards to a private handler method so the event logic sits outside this
		// layout code.
		jButtonOK.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
		    }
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
		    }
		});
		// Modal, so showing the dialog blocks the caller until dispose runs in the OK or Cancel
		// handler; only then are isOK and the getters meaningful.
		setModal(true);
		// 第1行
		jTextFieldOpen0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpen0.setLayout(borderLayout6);
		jPanelOpen0.setBorder(titledBorderOpen0);
		jButtonOpen0.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOpen0_actionPerformed(e);
		    }
		});
		jButtonOpen0.setText("選択...");
		// その他
		titledBorderOpen0.setTitle("補正画像フォルダ(右)");
		titledBorderSize.setTitle("画像サイズ");
		titledBorderMisc.setTitle("その他");
		gridLayout3.setColumns(4);
		jRadioButtonCamera3.setText("3台");
		jRadioButtonCamera3.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				updateEnabled();
		    }
		});
		// 3 cameras is the default selection until updateIni loads saved settings, which may
		// select a different button.
		jRadioButtonCamera3.setSelected(true);
		jRadioButtonCamera5.setText("5台");
		jRadioButtonCamera5.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				updateEnabled();
		    }
		});
		jPanelCamera.setBorder(new TitledBorder(null, "カメラの台数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCamera.setLayout(gridLayout3);
		titledBorderCamera.setTitle("カメラの台数");
		jTextFieldOpen1.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpen1.setText("選択...");
		jButtonOpen1.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOpen1_actionPerformed(e);
		    }
		});
		jPanelOpen1.setBorder(titledBorderOpen1);
		jPanelOpen1.setLayout(borderLayout7);
		jTextFieldOpen2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpen2.setText("選択...");
		jButtonOpen2.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOpen2_actionPerformed(e);
		    }
		});
		jPanelOpen2.setBorder(titledBorderOpen2);
		jPanelOpen2.setLayout(borderLayout8);
		jTextFieldOpen3.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpen3.setText("選択...");
		jButtonOpen3.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOpen3_actionPerformed(e);
		    }
		});
		jPanelOpen3.setBorder(titledBorderOpen3);
		jPanelOpen3.setLayout(borderLayout9);
		titledBorderOpen1.setTitle("補正画像フォルダ(右上)");
		titledBorderOpen2.setTitle("補正画像フォルダ(上)");
		titledBorderOpen3.setTitle("補正画像フォルダ(左上)");
		// Each size row is a small panel with the label on the west and the right-aligned number
		// field in the centre; the label text is also the name passed to DialogInit and checkInt.
		jPanelSizeY0A.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY0A.setLayout(borderLayout5);
		jPanelSizeX.setLayout(borderLayout4);
		jPanelSizeX.setBorder(BorderFactory.createEtchedBorder());
		jTextFieldSizeY0A.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeY0A.setText("1000");
		jTextFieldSizeX.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeX.setScrollOffset(1944);
		jTextFieldSizeX.setText("1000");
		// Seven rows by two columns gives fourteen cells for the thirteen size panels added later,
		// so each row index puts its A and B heights side by side and the width sits alone in the
		// last row.
		gridLayout4.setColumns(2);
		gridLayout4.setRows(7);
		jPanelImageSize.setBorder(titledBorderSize);
		jPanelImageSize.setLayout(gridLayout4);
		// Labels are padded with full-width spaces to a common length so the fields line up;
		// changing this text also changes the name under which updateIni stores the value.
		jLabelPreSizeY0A.setText("高さ(右-下)　");
		jLabelPreSizeX.setToolTipText("");
		jLabelPreSizeX.setText("幅　　　　　");
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
		    }
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
 				jButtonInitOpen_actionPerformed(e);
		    }
		});
		jTextFieldSizeY1A.setText("1000");
		jTextFieldSizeY1A.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY1A.setLayout(borderLayout10);
		jPanelSizeY1A.setBorder(BorderFactory.createEtchedBorder());
		jLabelPreSizeY1A.setText("高さ(右上-下)");
		jTextFieldSizeY2A.setText("1000");
		jTextFieldSizeY2A.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY2A.setLayout(borderLayout11);
		jPanelSizeY2A.setBorder(BorderFactory.createEtchedBorder());
		jLabelPreSizeY2A.setText("高さ(上-右)　");
		jTextFieldSizeY3A.setText("1000");
		jTextFieldSizeY3A.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY3A.setLayout(borderLayout12);
		jPanelSizeY3A.setBorder(BorderFactory.createEtchedBorder());
		jLabelPreSizeY3A.setText("高さ(左上-上)");
		jButtonOpen4.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
 				jButtonOpen4_actionPerformed(e);
		    }
		});
		jButtonOpen4.setText("選択...");
		jPanelOpen4.setLayout(borderLayout13);
		jPanelOpen4.setBorder(titledBorderOpen4);
		jTextFieldOpen4.setHorizontalAlignment(SwingConstants.LEFT);
		titledBorderOpen4.setTitle("補正画像フォルダ(左)");
		jLabelPreSizeY4A.setText("高さ(左-上)　");
		jTextFieldSizeY4A.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeY4A.setText("1000");
		jPanelSizeY4A.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY4A.setLayout(borderLayout14AA);
		jLabelPreSizeY0B.setText("高さ(右-上)　");
		jTextFieldSizeY0B.setText("1500");
		jTextFieldSizeY0B.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY0B.setLayout(borderLayout14);
		jPanelSizeY0B.setBorder(BorderFactory.createEtchedBorder());
		jLabelPreSizeY1B.setText("高さ(右上-上)");
		jTextFieldSizeY1B.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeY1B.setText("1500");
		jPanelSizeY1B.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY1B.setLayout(borderLayout15);
		jPanelSizeY2B.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY2B.setLayout(borderLayout16);
		jLabelPreSizeY2B.setText("高さ(上-左)　");
		jTextFieldSizeY2B.setText("1000");
		jTextFieldSizeY2B.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY3B.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY3B.setLayout(borderLayout17);
		jLabelPreSizeY3B.setText("高さ(左上-下)");
		jTextFieldSizeY3B.setText("1500");
		jTextFieldSizeY3B.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeY4B.setText("1500");
		jTextFieldSizeY4B.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPreSizeY4B.setText("高さ(左-下)　");
		jPanelSizeY4B.setLayout(borderLayout14B);
		jPanelSizeY4B.setBorder(BorderFactory.createEtchedBorder());
		// Six rows in one column, one per folder panel, added below in index order 0 to 5.
		jPanelFolder.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setRows(6);
		jRadioButtonCamera4.setText("4台");
		// Every camera radio button calls updateEnabled on click, so the folder and size rows for
		// cameras that are not in use go grey at once.
		jRadioButtonCamera4.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				updateEnabled();
		    }
		});
		jPanelOpen5.setBorder(titledBorderOpen5);
		jPanelOpen5.setLayout(borderLayout18);
		jTextFieldOpen5.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpen5.addActionListener(new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
				jButtonOpen5_actionPerformed(e);
		    }
		});
		jButtonOpen5.setText("選択...");
		titledBorderOpen5.setTitle("補正画像フォルダ(下)");
		jTextFieldSizeY5A.setText("1000");
		jTextFieldSizeY5A.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSizeY5A.setLayout(borderLayout14AA1);
		jPanelSizeY5A.setBorder(BorderFactory.createEtchedBorder());
		jLabelPreSizeY5A.setText("高さ(下-左)　");
		jTextFieldSizeY5B.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeY5B.setText("1500");
		jPanelSizeY5B.setBorder(BorderFactory.createEtchedBorder());
		jPanelSizeY5B.setLayout(borderLayout14B1);
		jLabelPreSizeY5B.setText("高さ(下-右)　");
		// Three buttons join the group here and jRadioButtonCamera1 joins later; all four end up
		// in the one group.
		buttonGroupCamera.add(jRadioButtonCamera3);
		buttonGroupCamera.add(jRadioButtonCamera5);
		buttonGroupCamera.add(jRadioButtonCamera4);
		jPanelSizeY5B.add(jLabelPreSizeY5B, java.awt.BorderLayout.WEST);
		jPanelSizeY5B.add(jTextFieldSizeY5B, java.awt.BorderLayout.CENTER);
		jPanelSizeX.add(jLabelPreSizeX, java.awt.BorderLayout.WEST);
		jPanelSizeX.add(jTextFieldSizeX, java.awt.BorderLayout.CENTER);
		jPanelSizeY4B.add(jLabelPreSizeY4B, java.awt.BorderLayout.WEST);
		jPanelSizeY4B.add(jTextFieldSizeY4B, java.awt.BorderLayout.CENTER);
		jPanelSizeY5A.add(jLabelPreSizeY5A, java.awt.BorderLayout.WEST);
		jPanelSizeY5A.add(jTextFieldSizeY5A, java.awt.BorderLayout.CENTER);
		jPanelSizeY4A.add(jLabelPreSizeY4A, java.awt.BorderLayout.WEST);
		jPanelSizeY4A.add(jTextFieldSizeY4A, java.awt.BorderLayout.CENTER);
		jPanelSizeY3B.add(jLabelPreSizeY3B, java.awt.BorderLayout.WEST);
		jPanelSizeY3B.add(jTextFieldSizeY3B, java.awt.BorderLayout.CENTER);
		jPanelSizeY3A.add(jLabelPreSizeY3A, java.awt.BorderLayout.WEST);
		jPanelSizeY3A.add(jTextFieldSizeY3A, java.awt.BorderLayout.CENTER);
		jPanelSizeY2B.add(jLabelPreSizeY2B, java.awt.BorderLayout.WEST);
		jPanelSizeY2B.add(jTextFieldSizeY2B, java.awt.BorderLayout.CENTER);
		jPanelSizeY2A.add(jLabelPreSizeY2A, java.awt.BorderLayout.WEST);
		jPanelSizeY2A.add(jTextFieldSizeY2A, java.awt.BorderLayout.CENTER);
		jPanelSizeY1B.add(jLabelPreSizeY1B, java.awt.BorderLayout.WEST);
		jPanelSizeY1B.add(jTextFieldSizeY1B, java.awt.BorderLayout.CENTER);
		jPanelSizeY1A.add(jLabelPreSizeY1A, java.awt.BorderLayout.WEST);
		jPanelSizeY1A.add(jTextFieldSizeY1A, java.awt.BorderLayout.CENTER);
		jPanelSizeY0B.add(jLabelPreSizeY0B, java.awt.BorderLayout.WEST);
		jPanelSizeY0B.add(jTextFieldSizeY0B, java.awt.BorderLayout.CENTER);
		jPanelSizeY0A.add(jLabelPreSizeY0A, java.awt.BorderLayout.WEST);
		jPanelSizeY0A.add(jTextFieldSizeY0A, java.awt.BorderLayout.CENTER);
		buttonGroupCamera.add(jRadioButtonCamera1);
		jRadioButtonCamera1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonCamera1.setText("1台");
		// Radio buttons are shown in ascending count order 1, 3, 4, 5, which differs from the
		// order they were joined to the group.
		jPanelCamera.add(jRadioButtonCamera1);
		jPanelCamera.add(jRadioButtonCamera3, null);
		jPanelCamera.add(jRadioButtonCamera4, null);
		jPanelCamera.add(jRadioButtonCamera5, null);
		jPanelOpen0.add(jTextFieldOpen0, java.awt.BorderLayout.CENTER);
		jPanelOpen0.add(jButtonOpen0, java.awt.BorderLayout.EAST);
		jPanelOpen1.add(jTextFieldOpen1, java.awt.BorderLayout.CENTER);
		jPanelOpen1.add(jButtonOpen1, java.awt.BorderLayout.EAST);
		jPanelOpen2.add(jTextFieldOpen2, java.awt.BorderLayout.CENTER);
		jPanelOpen2.add(jButtonOpen2, java.awt.BorderLayout.EAST);
		jPanelOpen3.add(jTextFieldOpen3, java.awt.BorderLayout.CENTER);
		jPanelOpen3.add(jButtonOpen3, java.awt.BorderLayout.EAST);
		jPanelOpen4.add(jTextFieldOpen4, java.awt.BorderLayout.CENTER);
		jPanelOpen4.add(jButtonOpen4, java.awt.BorderLayout.EAST);
		jPanelOpen5.add(jTextFieldOpen5, java.awt.BorderLayout.CENTER);
		jPanelOpen5.add(jButtonOpen5, java.awt.BorderLayout.EAST);
		// Panel order gives the on-screen order of rows 0 to 5, which matches the indices used by
		// selectOpen and updateEnabled.
		jPanelFolder.add(jPanelOpen0, null);
		jPanelFolder.add(jPanelOpen1, null);
		jPanelFolder.add(jPanelOpen2, null);
		jPanelFolder.add(jPanelOpen3, null);
		jPanelFolder.add(jPanelOpen4, null);
		jPanelFolder.add(jPanelOpen5, null);
		// Each A panel goes before its B panel so the two-column grid pairs them per row index.
		jPanelImageSize.add(jPanelSizeY0A, null);
		jPanelImageSize.add(jPanelSizeY0B, null);
		jPanelImageSize.add(jPanelSizeY1A, null);
		jPanelImageSize.add(jPanelSizeY1B, null);
		jPanelImageSize.add(jPanelSizeY2A, null);
		jPanelImageSize.add(jPanelSizeY2B, null);
		jPanelImageSize.add(jPanelSizeY3A, null);
		jPanelImageSize.add(jPanelSizeY3B, null);
		jPanelImageSize.add(jPanelSizeY4A, null);
		jPanelImageSize.add(jPanelSizeY4B, null);
		jPanelImageSize.add(jPanelSizeY5A, null);
		jPanelImageSize.add(jPanelSizeY5B, null);
		jPanelImageSize.add(jPanelSizeX, null);
		// Camera choice on top, folders in the stretching centre, sizes at the bottom; the button
		// strip goes below that in the content pane.
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCamera, BorderLayout.NORTH);
		jPanelCenter.add(jPanelFolder, BorderLayout.CENTER);
		jPanelCenter.add(jPanelImageSize, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help button passes the class name as a fixed string to DialogHelp.processHelp, so
		// renaming the class does not change which help is shown.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("IMGTBeginDialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
    }

    // 設定の読み込み・保存
    private void updateIni(boolean isRead, File file) {
		// Built from the dialog title, which the constructor sets before calling this method;
		// dialogs opened with different titles therefore hand DialogInit different titles.
		DialogInit init = new DialogInit(getTitle());
		// ファイルを開く
		if (isRead) {
		    // A null file means DialogInit's own readFile with no arguments; a chosen file is read
		    // by absolute path together with the land report from appMediator.
		    if (file == null) {
				init.readFile();
		    } else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		    }
		}
		// フィールドと変数を関連付ける
		init.updateIni(jRadioButtonCamera1, "jRadioButtonCamera1", isRead);
		init.updateIni(jRadioButtonCamera3, isRead);
		init.updateIni(jRadioButtonCamera4, isRead);
		init.updateIni(jRadioButtonCamera5, isRead);
        // Folder fields are registered under their border titles and size fields under their label
        // texts.
        init.updateIni(jTextFieldOpen0, titledBorderOpen0.getTitle(), isRead);
		init.updateIni(jTextFieldOpen1, titledBorderOpen1.getTitle(), isRead);
		init.updateIni(jTextFieldOpen2, titledBorderOpen2.getTitle(), isRead);
		init.updateIni(jTextFieldOpen3, titledBorderOpen3.getTitle(), isRead);
		init.updateIni(jTextFieldOpen4, titledBorderOpen4.getTitle(), isRead);
		init.updateIni(jTextFieldOpen5, titledBorderOpen5.getTitle(), isRead);
		init.updateIni(jTextFieldSizeY0A, jLabelPreSizeY0A.getText(), isRead);
		init.updateIni(jTextFieldSizeY0B, jLabelPreSizeY0B.getText(), isRead);
		init.updateIni(jTextFieldSizeY1A, jLabelPreSizeY1A.getText(), isRead);
		init.updateIni(jTextFieldSizeY1B, jLabelPreSizeY1B.getText(), isRead);
		init.updateIni(jTextFieldSizeY2A, jLabelPreSizeY2A.getText(), isRead);
		init.updateIni(jTextFieldSizeY2B, jLabelPreSizeY2B.getText(), isRead);
		init.updateIni(jTextFieldSizeY3A, jLabelPreSizeY3A.getText(), isRead);
		init.updateIni(jTextFieldSizeY3B, jLabelPreSizeY3B.getText(), isRead);
		init.updateIni(jTextFieldSizeY4A, jLabelPreSizeY4A.getText(), isRead);
		init.updateIni(jTextFieldSizeY4B, jLabelPreSizeY4B.getText(), isRead);
		init.updateIni(jTextFieldSizeY5A, jLabelPreSizeY5A.getText(), isRead);
		init.updateIni(jTextFieldSizeY5B, jLabelPreSizeY5B.getText(), isRead);
		init.updateIni(jTextFieldSizeX, jLabelPreSizeX.getText(), isRead);
		// ファイルに送る
		if (!isRead) {
		    if (file == null) {
				init.saveFile();
		    } else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		    }
		} else {
		    // After a load, the enabled rows are recomputed from whichever radio button the loaded
		    // settings left selected.
		    updateEnabled();
		}
    }

    // 有効/無効の設定
    private void updateEnabled() {
		// Reads all four selections; since the buttons share a group, at most one of these is
		// true.
		boolean is1Camera = jRadioButtonCamera1.isSelected();
		boolean is3Camera = jRadioButtonCamera3.isSelected();
		boolean is4Camera = jRadioButtonCamera4.isSelected();
		boolean is5Camera = jRadioButtonCamera5.isSelected();
		// One flag per folder and size row 1 to 5; row 0 and the width have no flag and stay
		// enabled. If no button is selected, all five stay false.
		boolean is1 = false;
		boolean is2 = false;
		boolean is3 = false;
		boolean is4 = false;
		boolean is5 = false;
		// 1台は何も下図なし
		if (is1Camera) {
		    // 何もしない
		// 3台
		} else if (is3Camera) {
		    // 3 cameras enables rows 2 and 4 besides row 0, leaving 1, 3 and 5 disabled.
		    is2 = true;
		    is4 = true;
		// 4台
		} else if (is4Camera) {
		    // 4 cameras enables rows 2, 4 and 5; rows 1 and 3 stay off.
		    is2 = true;
		    is4 = true;
		    is5 = true;
		// 5台
		} else if (is5Camera) {
		    // 5 cameras enables rows 1 to 4 and leaves row 5 disabled, so row 5 is used only by
		    // the 4-camera choice.
		    is1 = true;
		    is2 = true;
		    is3 = true;
		    is4 = true;
		}
		// Each row's folder field, browse button, both labels and both height fields follow that
		// row's flag; for example, with 4 cameras rows 1 and 3 go grey and rows 2, 4 and 5 stay
		// active.
		jTextFieldOpen1.setEnabled(is1);
		jButtonOpen1.setEnabled(is1);
		jLabelPreSizeY1A.setEnabled(is1);
		jLabelPreSizeY1B.setEnabled(is1);
		jTextFieldSizeY1A.setEnabled(is1);
		jTextFieldSizeY1B.setEnabled(is1);
		jTextFieldOpen2.setEnabled(is2);
		jButtonOpen2.setEnabled(is2);
		jLabelPreSizeY2A.setEnabled(is2);
		jLabelPreSizeY2B.setEnabled(is2);
		jTextFieldSizeY2A.setEnabled(is2);
		jTextFieldSizeY2B.setEnabled(is2);
		jTextFieldOpen3.setEnabled(is3);
		jButtonOpen3.setEnabled(is3);
		jLabelPreSizeY3A.setEnabled(is3);
		jLabelPreSizeY3B.setEnabled(is3);
		jTextFieldSizeY3A.setEnabled(is3);
		jTextFieldSizeY3B.setEnabled(is3);
		jTextFieldOpen4.setEnabled(is4);
		jButtonOpen4.setEnabled(is4);
		jLabelPreSizeY4A.setEnabled(is4);
		jLabelPreSizeY4B.setEnabled(is4);
		jTextFieldSizeY4A.setEnabled(is4);
		jTextFieldSizeY4B.setEnabled(is4);
		jTextFieldOpen5.setEnabled(is5);
		jButtonOpen5.setEnabled(is5);
		jLabelPreSizeY5A.setEnabled(is5);
		jLabelPreSizeY5B.setEnabled(is5);
		jTextFieldSizeY5A.setEnabled(is5);
		jTextFieldSizeY5B.setEnabled(is5);
    }

    // 初期化
    void initialize() {
		// OK以外で終了
		isOK = false;
    }

    // OKで閉じたか
    boolean isOK() {
		// Meaningful only after the modal dialog has closed; it stays false unless OK passed
		// checkValid.
		return isOK;
    }
    
    // カメラの台数
    // 1台(右)
    boolean isCamera1() {
		// Each of these returns the live radio state, so after OK it reflects the count that
		// checkValid checked against.
		return jRadioButtonCamera1.isSelected();
    }
    // 3台(右+上+左)
    boolean isCamera3() {
		return jRadioButtonCamera3.isSelected();
    }
    // 4台(右+上+左+下)
    boolean isCamera4() {
    	return jRadioButtonCamera4.isSelected();
    }
    // 5台(右+右上+上+左上+左)
    boolean isCamera5() {
		return jRadioButtonCamera5.isSelected();
    }

    // 変更後の値で計算
    // フォルダ
    String getFolderOpen0() {
		// Returns the raw text whether or not the row is enabled, so a disabled row can still
		// return a path left over from earlier settings.
		return jTextFieldOpen0.getText();
    }
    String getFolderOpen1() {
		return jTextFieldOpen1.getText();
    }
    String getFolderOpen2() {
		return jTextFieldOpen2.getText();
    }
    String getFolderOpen3() {
		return jTextFieldOpen3.getText();
    }
    String getFolderOpen4() {
		return jTextFieldOpen4.getText();
    }
    String getFolderOpen5() {
    	return jTextFieldOpen5.getText();
    }
    int getSizeX() {
		// The width and height getters all parse the current text with StringUtil.parseInt;
		// checkValid runs checkInt only on the rows the selected camera count uses, so getters for
		// the other rows may return values that were never checked.
		return StringUtil.parseInt(jTextFieldSizeX.getText());
    }
    int getSizeY0A() {
		return StringUtil.parseInt(jTextFieldSizeY0A.getText());
    }
    int getSizeY0B() {
		return StringUtil.parseInt(jTextFieldSizeY0B.getText());
    }
    int getSizeY1A() {
		return StringUtil.parseInt(jTextFieldSizeY1A.getText());
    }
    int getSizeY1B() {
		return StringUtil.parseInt(jTextFieldSizeY1B.getText());
    }
    int getSizeY2A() {
		return StringUtil.parseInt(jTextFieldSizeY2A.getText());
    }
    int getSizeY2B() {
		return StringUtil.parseInt(jTextFieldSizeY2B.getText());
    }
    int getSizeY3A() {
		return StringUtil.parseInt(jTextFieldSizeY3A.getText());
    }
    int getSizeY3B() {
		return StringUtil.parseInt(jTextFieldSizeY3B.getText());
    }
    int getSizeY4A() {
		return StringUtil.parseInt(jTextFieldSizeY4A.getText());
    }
    int getSizeY4B() {
		return StringUtil.parseInt(jTextFieldSizeY4B.getText());
    }
    int getSizeY5A() {
    	return StringUtil.parseInt(jTextFieldSizeY5A.getText());
    }
    int getSizeY5B() {
    	return StringUtil.parseInt(jTextFieldSizeY5B.getText());
    }

    // 値のチェック
    private boolean checkValid() {
		// Checks run in a fixed order: required folders, then distinct folders, then the numeric
		// sizes; the first failure returns false, so OK leaves the dialog open.
		boolean is1Camera = jRadioButtonCamera1.isSelected();
		boolean is3Camera = jRadioButtonCamera3.isSelected();
		boolean is4Camera = jRadioButtonCamera4.isSelected();
		boolean is5Camera = jRadioButtonCamera5.isSelected();
		// The row 0 folder is checked for every camera count, including 1.
		if (!SwingUtil.checkString(getTitle(), titledBorderOpen0.getTitle(), jTextFieldOpen0)) {
		    return false;
		}
		// Rows 2 and 4 are required for 3, 4 and 5 cameras, the same rows updateEnabled turns on
		// in all three cases.
		if (is3Camera || is4Camera || is5Camera) {
			if (!SwingUtil.checkString(getTitle(), titledBorderOpen2.getTitle(), jTextFieldOpen2)) {
				return false;
			}
		    if (!SwingUtil.checkString(getTitle(), titledBorderOpen4.getTitle(), jTextFieldOpen4)) {
				return false;
		    }
		}
		// Rows 1 and 3 are required only for 5 cameras.
		if (jRadioButtonCamera5.isSelected()) {
		    if (!SwingUtil.checkString(getTitle(), titledBorderOpen1.getTitle(), jTextFieldOpen1)) {
				return false;
		    }
		    if (!SwingUtil.checkString(getTitle(), titledBorderOpen3.getTitle(), jTextFieldOpen3)) {
				return false;
		    }
		}
		// Row 5 is required only for 4 cameras, matching updateEnabled.
		if (jRadioButtonCamera4.isSelected()) {
		    if (!SwingUtil.checkString(getTitle(), titledBorderOpen5.getTitle(), jTextFieldOpen5)) {
				return false;
		    }
		}
		// 同じフォルダを指定していないか
		String[] sFolders = new String[5];
		sFolders[0] = jTextFieldOpen0.getText();
		sFolders[1] = jTextFieldOpen1.getText();
		sFolders[2] = jTextFieldOpen2.getText();
		sFolders[3] = jTextFieldOpen3.getText();
		sFolders[4] = jTextFieldOpen4.getText();
		// 1台
		if (is1Camera) {
			// 何もしない
		// 5台
		} else if (jRadioButtonCamera5.isSelected()){
			// With 5 cameras every pair among rows 0 to 4 is compared, ten comparisons in all;
			// compareTo equal to zero means exactly the same text, so two spellings of one folder
			// are not matched.
			for (int i = 0; i < 4; i++) {
				for (int j = i + 1; j < 5; j++) {
					if (sFolders[i].compareTo(sFolders[j]) == 0) {
						JOptionPane.showMessageDialog(this, "同じフォルダが指定されています。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
		// 3台すべて・4台すべて
		} else {
			// For 3 or 4 cameras, i takes 0 and 2 and j steps by two from i+2 while it is below 5,
			// giving the pairs (0,2), (0,4) and (2,4), which are the rows 3 cameras use; rows 1
			// and 3 are not compared.
			for (int i = 0; i < 4; i += 2) {
				for (int j = i + 2; j < 5; j += 2) {
					if (sFolders[i].compareTo(sFolders[j]) == 0) {
						JOptionPane.showMessageDialog(this, "同じフォルダが指定されています。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
		}
		// 数字のチェック
		if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY0A.getText(), jTextFieldSizeY0A, true)) {
		    return false;
		}
		if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY0B.getText(), jTextFieldSizeY0B, true)) {
		    return false;
		}
		if (is3Camera || is4Camera || is5Camera) {
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY2A.getText(), jTextFieldSizeY2A, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY2B.getText(), jTextFieldSizeY2B, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY4A.getText(), jTextFieldSizeY4A, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY4B.getText(), jTextFieldSizeY4B, true)) {
				return false;
		    }
		}
		if (jRadioButtonCamera5.isSelected()) {
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY1A.getText(), jTextFieldSizeY1A, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY1B.getText(), jTextFieldSizeY1B, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY3A.getText(), jTextFieldSizeY3A, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY3B.getText(), jTextFieldSizeY3B, true)) {
				return false;
		    }
		}
		if (jRadioButtonCamera4.isSelected()) {
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY5A.getText(), jTextFieldSizeY5A, true)) {
				return false;
		    }
		    if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeY5B.getText(), jTextFieldSizeY5B, true)) {
				return false;
		    }
		}
		if (!SwingUtil.checkInt(getTitle(), jLabelPreSizeX.getText(), jTextFieldSizeX, true)) {
		    return false;
		}
		return true;
    }

    // フォルダを開く
    private void selectOpen(int n) {
    	// 前回のフォルダ
		if (jFileChooserOpen == null) {
		    // Directories only; the start directory is restored once, when the chooser is created,
		    // using slot 5 of LastFolder, and the same slot records each pick below.
		    jFileChooserOpen = new JFileChooser();
		    jFileChooserOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		    // 以前のフォルダ名設定
		    LastFolder.updateCurrentDirectory(jFileChooserOpen, 5);
		}
		// Cancel or an error in the chooser leaves every text field unchanged.
		if (jFileChooserOpen.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
		    return;
		}
		File file = jFileChooserOpen.getSelectedFile();
		if (file == null) {
		    return;
		}
		// The picked folder is recorded before the switch, so it is saved even if n matches no
		// row.
		LastFolder.setFolderName(file, 5, null);
	
		// TextFieldにセット
		switch (n) {
		case 0:
		    jTextFieldOpen0.setText(file.getAbsolutePath());
		    break;
		case 1:
		    jTextFieldOpen1.setText(file.getAbsolutePath());
		    break;
		case 2:
		    jTextFieldOpen2.setText(file.getAbsolutePath());
		    break;
		case 3:
		    jTextFieldOpen3.setText(file.getAbsolutePath());
		    break;
		case 4:
		    jTextFieldOpen4.setText(file.getAbsolutePath());
		    break;
		case 5:
			jTextFieldOpen5.setText(file.getAbsolutePath());
			break;
		default:
		    break;
		}
    }

    // オーナー中央
    void setLocationToCenter(JFrame owner) {
		// Uses the dialog's current size, so it must run after the dialog has been sized (for
		// example after pack), or the centring is computed for a zero size.
		Dimension dimMe = getSize();
		Dimension dimOwner = owner.getSize();
		Dimension dimDeskTop = this.getToolkit().getScreenSize();
		Point p = owner.getLocation();
		// Offsets the owner's top-left corner by half the size difference; for an owner at
		// (100,100) sized 800x600 and a 400x300 dialog, the dialog lands at (300,250).
		p.translate((dimOwner.width - dimMe.width) / 2, (dimOwner.height - dimMe.height) / 2);
		// デスクトップからはみ出さないように調整
		p.x = Math.max(0, Math.min(p.x, dimDeskTop.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, dimDeskTop.height - this.getSize().height));
		this.setLocation(p.x, p.y);
    }

    // OKボタン
    private void jButtonOK_actionPerformed(ActionEvent e) {
		// 値のチェック
		if (!checkValid()) {
		    // Returning here keeps the dialog open with the user's input intact so the value can
		    // be corrected.
		    return;
		}
		// 閉じる
		updateIni(false, null);
		// Set only after the values are saved to the default settings, so a caller that sees isOK
		// true also finds them on the next open.
		isOK = true;
		dispose();
    }
    
    // キャンセルボタン
    private void jButtonCancel_actionPerformed(ActionEvent e) {
		// 閉じる
		isOK = false;
		// Cancel saves nothing; the field contents stay in this dialog instance until settings are
		// next loaded.
		dispose();
    }

    // 設定保存ボタン
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// Writes the current field values to a file the user chooses, without running checkValid
		// and without closing the dialog.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file == null) {
		    return;
		}
		updateIni(false, file);
    }

    // 設定読み込みボタン
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// Reading a chosen file also reruns updateEnabled through updateIni, so the enabled rows
		// follow the loaded camera count.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file == null) {
		    return;
		}
		updateIni(true, file);
    }

    // フォルダを開く
    private void jButtonOpen0_actionPerformed(ActionEvent e) {
		// Each folder button passes its own row index, which selectOpen maps to the text field of
		// the same number.
		selectOpen(0);
    }
    private void jButtonOpen1_actionPerformed(ActionEvent e) {
    	selectOpen(1);
    }
    private void jButtonOpen2_actionPerformed(ActionEvent e) {
    	selectOpen(2);
    }
    private void jButtonOpen3_actionPerformed(ActionEvent e) {
    	selectOpen(3);
    }
    private void jButtonOpen4_actionPerformed(ActionEvent e) {
    	selectOpen(4);
    }
    private void jButtonOpen5_actionPerformed(ActionEvent e) {
    	selectOpen(5);
    }
}
