/*
 * Builds and shows a window with one button per software title; each button opens a separate
 * window for issuing that title's license. main sets the look and feel, builds the frame through
 * jbInit, packs it and shows it, and closing the frame ends the process. Every button handler
 * follows the same lazy pattern: on the first press it creates the matching license window, packs
 * it, calls setMessage, centres it on this frame and keeps it in a field; later presses just make
 * that same instance visible again. The frame's only shared state is those license window fields
 * and the Swing components built in jbInit.
 */
package jp.welratro.license;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * ソフトウェアのライセンスを発行するウインドウです。<br />
 * ソフトウェアごとのボタンを押すと、そのソフトウェアのライセンス発行画面が表示されます。<br />
 */
public class LicenseIssue extends JFrame {
	// ライセンスファイルのパス
	static final String LICENSE_FILE_NAME = "D:\\license.txt";
	private static final long serialVersionUID = 1L;

	// ライセンス発行ウインドウ
	private LicenseDM_E licenseDM_E;
	/**
	 * Each of these fields stays null until its button is first pressed. From then on it holds the
	 * one window instance that every later press of that button shows again.
	 */
	private LicenseDM_P licenseDM_P;
	private LicenseDM_W licenseDM_W;
	private LicenseFGD_C licenseFGD_C;
	private LicenseGML_T licenseGML_T;
	private LicenseJPGIS_C licenseJPGIS_C;
	private LicenseJPGIS_S licenseJPGIS_S;
	private LicenseJPGIS_M licenseJPGIS_M;
	private LicenseJPGIS_T licenseJPGIS_T;
	private LicenseLF2_P licenseLF2_P;
	private LicenseLF2_O licenseLF2_O;
	private LicenseLSR_S licenseLSR_S;
	private LicenseSHP_C licenseSHP_C;
	private LicenseSHP_D licenseSHP_D;
	private LicenseSHP_E licenseSHP_E;
	private LicenseSHP_T licenseSHP_T;
	private LicenseSIMA_LF2 licenseSIMA_LF2;
	private LicenseIMG_W licenseIMG_W;
	private LicenseDEM_V licenseDEM_V;
	private LicenseNTS_R licenseNTS_R;
	private LicenseLEM_T licenseLEM_T;
	private LicenseDXF_T licenseDXF_T;
	private LicenseDXF_S licenseDXF_S;
	private LicenseCSV_T licenseCSV_T;
	private LicenseSE_0 licenseSE_0;
	private LicenseGC3D_PRO licenseGC3D_PRO;
	private LicenseGC3D_TIN licenseGC3D_TIN;

	/**
	 * Outer panel laid out by gridBagLayout1: the caption label sits on row 0 and the button panel
	 * jPanel2 on row 1.
	 */
	private JPanel jPanel1 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JButton jButtonDEM_V = new JButton();
	private JButton jButtonDM_E = new JButton();
	private JButton jButtonDM_P = new JButton();
	private JButton jButtonDM_W = new JButton();
	private JButton jButtonFGD_C = new JButton();
	private JButton jButtonIMG_W = new JButton();
	private JButton jButtonJPGIS_C = new JButton();
	private JButton jButtonJPGIS_T = new JButton();
	private JButton jButtonLF2_O = new JButton();
	private JButton jButtonLF2_P = new JButton();
	private JButton jButtonSIMA_LF2 = new JButton();
	private JButton jButtonSHP_C = new JButton();
	private JButton jButtonSHP_D = new JButton();
	private JButton jButtonSHP_E = new JButton();
	private JButton jButtonSHP_T = new JButton();
	/**
	 * Holds every button and spacer in a single column. Rows appear in the order of the add calls
	 * in jbInit, not in the order of these field declarations.
	 */
	private JPanel jPanel2 = new JPanel();
	private GridLayout gridLayout1 = new GridLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton jButtonLSR_S = new JButton();
	private JButton jButtonJPGIS_S = new JButton();
	private JButton jButtonGML_T = new JButton();
	private JButton jButtonJPGIS_M = new JButton();
	private JButton jButtonNTS_R = new JButton();
	private JButton jButtonLEM_T = new JButton();
	private JButton jButtonDXF_T = new JButton();
	private JButton jButtonDXF_S = new JButton();
	private JButton jButtonCSV_T = new JButton();
	/**
	 * These buttons are final and are wired in jbInit like the others. The two GC3D buttons get
	 * their text here through the constructor instead of through setText.
	 */
	private final JButton jButtonSE_0 = new JButton();
	private final JButton jButtonGC3D_PRO = new JButton("GC3D-PRO　ライセンス発行");
	private final JButton jButtonGC3D_TIN = new JButton("GC3D-TIN　ライセンス発行");

	/**
	 * Empty components used only to fill grid cells, leaving blank rows between groups of buttons.
	 * The JLayeredPane has no children, so it draws as an empty cell just like the empty labels.
	 */
	private final JLabel jLabelSpce0 = new JLabel("");
	private final JLayeredPane jLabelSpace1 = new JLayeredPane();

	/** コンストラクタ */
	public LicenseIssue() {
		// An exception from jbInit is only printed, so the frame is still created and may show
		// with only part of its components set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プログラムを開始します。<br />
	 * コンストラクタを呼び出しウインドウを表示します。<br />
	 */
	public static void main(String[] args) {
		// エラー出力の方向を変えておく。
		System.setErr(System.out);

		// The look and feel is set before the frame is constructed, so every component created in
		// jbInit picks it up. If setting it fails, the trace is printed and the default look and
		// feel stays in place.
		try {
			// システムに依存した外観にする
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LicenseIssue licenseIssue = new LicenseIssue();
		// pack sizes the frame from the preferred sizes of its contents, mainly the fixed
		// preferred size of jPanel1.
		licenseIssue.pack();
		licenseIssue.setVisible(true);
	}

	/** コンポーネントの初期化をします。 */
	private void jbInit() throws Exception {
		// Components are configured in an interleaved order here; only the order of the
		// jPanel2.add calls decides where each button appears.
		jPanel1.setLayout(gridBagLayout1);
		jButtonDM_P.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonDM_P.setText("DM_P「WelraTro3D」のライセンスファイル作成...");
		// Each anonymous listener only forwards the event to a private handler method, which does
		// the lazy creation and display.
		jButtonDM_P.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDM_P_actionPerformed(e);
			}
		});
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		// This preferred size is what pack in main uses to size the frame, so the window opens at
		// roughly 800 by 600 pixels plus its border and insets.
		jPanel1.setPreferredSize(new Dimension(800, 600));
		setTitle("テストラボ　ライセンス発行");
		jLabel1.setText("テストラボが開発しているソフトウェアのライセンスを発行します。");
		jButtonLF2_P.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonLF2_P_actionPerformed(e);
			}
		});
		jButtonLF2_P.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonLF2_P.setText("「地籍フォーマット2000エディタ」のライセンスファイル作成...");
		jButtonSIMA_LF2.setText("「SIMA-地籍フォーマット2000コンバーター」のライセンスファイル作成...");
		jButtonSIMA_LF2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSIMA_LF2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSIMA_LF2_actionPerformed(e);
			}
		});
		jButtonDM_E.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDM_E_actionPerformed(e);
			}
		});
		jButtonDM_E.setText("DM_E「拡張DMエディタ」のライセンスファイル作成...");
		jButtonDM_E.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonLF2_O.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonLF2_O_actionPerformed(e);
			}
		});
		jButtonLF2_O.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonLF2_O.setText("「公図標定Ｐ」のライセンスファイル作成...");
		jButtonDM_W.setText("「浸水想定区域XY」のライセンスファイル作成...");
		jButtonDM_W.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonDM_W.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDM_W_actionPerformed(e);
			}
		});
		jButtonSHP_E.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSHP_E_actionPerformed(e);
			}
		});
		jButtonSHP_E.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSHP_E.setText("「シェープファイルチェッカー」のライセンスファイル作成...");
		jButtonJPGIS_T.setText("「JPGIS-XMLツール」のライセンスファイル作成...");
		jButtonJPGIS_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonJPGIS_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonJPGIS_T_actionPerformed(e);
			}
		});
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		// With rows fixed at 30, GridLayout works out the column count as (n + 29) / 30. jbInit
		// adds exactly 30 components (27 buttons and 3 spacers), which gives one column. A 31st
		// component would give (31 + 29) / 30 = 2 columns and split the list in two.
		gridLayout1.setRows(30);
		jButtonJPGIS_C.setText("JPGIS_C「JPGIS-XML変換」のライセンスファイル作成...");
		jButtonJPGIS_C.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonJPGIS_C.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonJPGIS_C_actionPerformed(e);
			}
		});
		jButtonIMG_W.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonIMG_W_actionPerformed(e);
			}
		});
		jButtonIMG_W.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonIMG_W.setText("「ワールドファイル作成」のライセンスファイル作成...");
		jButtonDEM_V.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDEM_V_actionPerformed(e);
			}
		});
		jButtonDEM_V.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonDEM_V.setText("「DEM3Dビュー」のライセンスファイル作成...");
		jButtonLSR_S.setText("「桜島３Ｄ・写真システム」のライセンスファイル作成...");
		jButtonLSR_S.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonLSR_S.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonLSR_S_actionPerformed(e);
			}
		});
		jButtonJPGIS_S.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonJPGIS_S_actionPerformed(e);
			}
		});
		jButtonJPGIS_S.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonJPGIS_S.setText("「砂防指定地XML作成」のライセンスファイル作成...");
		jButtonGML_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonGML_T_actionPerformed(e);
			}
		});
		jButtonGML_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonGML_T.setText("「豊橋市共用空間GML作成」のライセンスファイル作成...");
		jButtonJPGIS_M.setText("「三重県XML作成」のライセンスファイル作成...");
		jButtonJPGIS_M.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonJPGIS_M.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonJPGIS_M_actionPerformed(e);
			}
		});
		jButtonNTS_R.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonNTS_R_actionPerformed(e);
			}
		});
		jButtonNTS_R.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonNTS_R.setText("「NTS道路中心線」のライセンスファイル作成...");
		jButtonDXF_S.setText("DXF_S「縦横断ツール」のライセンスファイル作成...");
		jButtonDXF_S.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonDXF_S.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDXF_S_actionPerformed(e);
			}
		});
		jButtonCSV_T.setText("CSV_T「CSVツール」のライセンスファイル作成...");
		jButtonCSV_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonCSV_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCSV_T_actionPerformed(e);
			}
		});
		// DM_P and DM_E take the first two rows. Each later add fills the next row down.
		jPanel2.add(jButtonDM_P, null);
		jPanel2.add(jButtonDM_E, null);
		jButtonSHP_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSHP_T_actionPerformed(e);
			}
		});
		jButtonSHP_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSHP_T.setText("SHP_T「SHPツール」のライセンスファイル作成...");
		jPanel2.add(jButtonSHP_T, null);
		jButtonLEM_T.setText("LEM_T「LEMツール」のライセンスファイル作成...");
		jButtonLEM_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonLEM_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonLEM_T_actionPerformed(e);
			}
		});
		jPanel2.add(jButtonLEM_T, null);
		// Empty label that takes row 5 as a visual gap before the GC3D-PRO button.
		jPanel2.add(jLabelSpce0);
		// The GC3D handlers take no parameter, so this listener drops the event instead of passing
		// it on.
		jButtonGC3D_PRO.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonGC3D_PRO_actionPerformed();
			}
		});
		jButtonGC3D_PRO.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel2.add(jButtonGC3D_PRO);
		// A second spacer, in row 7, separates GC3D-PRO from the DXF tools below it.
		jPanel2.add(jLabelSpace1);
		jButtonDXF_T.setText("DXF_T「DXFツール」のライセンスファイル作成...");
		jButtonDXF_T.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonDXF_T.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonDXF_T_actionPerformed(e);
			}
		});
		jPanel2.add(jButtonDXF_T, null);
		jButtonSHP_C
				.setText("「共有空間シェープエディタ」のライセンスファイル作成...");
		jButtonSHP_C.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSHP_C.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSHP_C_actionPerformed(e);
			}
		});
		jButtonSHP_D.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSHP_D_actionPerformed(e);
			}
		});
		jButtonSHP_D.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSHP_D.setText("「林小班図作成」のライセンスファイル作成...");
		jPanel2.add(jButtonSHP_D, null);
		jPanel2.add(jButtonSHP_C, null);
		jButtonFGD_C.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFGD_C_actionPerformed(e);
			}
		});
		jButtonFGD_C.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFGD_C.setText("「基盤地図情報作成検査ツール」のライセンスファイル作成...");
		jPanel2.add(jButtonFGD_C, null);
		// This local spacer takes row 12 and sets the FGD_C button apart from the group that
		// starts with LF2_P. No field keeps a reference to it, since nothing touches it after this
		// point.
		JLabel jLabelSpc1 = new JLabel("");
		jPanel2.add(jLabelSpc1);
		jPanel2.add(jButtonLF2_P, null);
		jPanel2.add(jButtonSIMA_LF2, null);
		jPanel2.add(jButtonLF2_O, null);
		jPanel2.add(jButtonDM_W, null);
		jPanel2.add(jButtonSHP_E, null);
		jPanel2.add(jButtonJPGIS_T, null);
		jPanel2.add(jButtonJPGIS_C, null);
		jPanel2.add(jButtonIMG_W, null);
		jPanel2.add(jButtonDEM_V, null);
		jPanel2.add(jButtonLSR_S, null);
		jPanel2.add(jButtonJPGIS_S, null);
		jPanel2.add(jButtonGML_T, null);
		jPanel2.add(jButtonJPGIS_M, null);
		jPanel2.add(jButtonNTS_R, null);
		jPanel2.add(jButtonDXF_S, null);
		jPanel2.add(jButtonCSV_T, null);
		// The caption sits at grid cell (0,0) with zero weight and no fill, so it keeps its
		// natural size and is anchored to the left edge.
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(7, 4, 0, 27), 0, 0));
		// The button panel has weight 1.0 in both directions and BOTH fill, so it takes all extra
		// space when the frame is resized. The internal padding of 30 by 25 makes its minimum size
		// a little larger than its contents.
		jPanel1.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						8, 4, 16, 9), 30, 25));
		jButtonSE_0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSE_0_actionPerformed(e);
			}
		});
		jButtonSE_0.setText("SE_0「WelraTroSE」のライセンスファイル作成...");
		jButtonSE_0.setHorizontalAlignment(SwingConstants.LEFT);
		// Even though jPanel2 is already inside jPanel1, this add still lands in row 29, since
		// GridLayout places children by the order they were added.
		jPanel2.add(jButtonSE_0);
		jButtonGC3D_TIN.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonGC3D_TIN_actionPerformed();
			}
		});
		jButtonGC3D_TIN.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel2.add(jButtonGC3D_TIN);
		// Only jPanel1 goes into the content pane, in the centre of its BorderLayout, so the whole
		// window is the caption plus the button grid.
		getContentPane().add(jPanel1, BorderLayout.CENTER);
	}

	/**
	 * ウインドウイベントを処理します。<br />
	 * ウインドウが閉じられるときは、プログラムを終了します。
	 * @param e ウインドウイベント
	 */
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first so registered window listeners still get WINDOW_CLOSING. Only
		// after that does the process exit with status 0, which also closes any open license
		// windows.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// スーパークラスの処理の後で、プログラムのシャットダウンを行います。
			System.exit(0);
		}
	}

	// 以下 各プログラムのライセンスファイルを発行するイベントです。
	private void jButtonDM_P_actionPerformed(ActionEvent e) {
		// ライセンス発行ウインドウが未作成なら新規作成し、初期化する。
		if (licenseDM_P == null) {
			// 作成
			licenseDM_P = new LicenseDM_P();
			// pack runs before setLocationToCenter, so the window already has its packed size when
			// it is placed relative to this frame.
			licenseDM_P.pack();
			// 対象ソフトのメッセージ設定
			licenseDM_P.setMessage();
			// 親ウインドウの中央に配置する。
			licenseDM_P.setLocationToCenter(this);
		}
		// ライセンス発行ウインドウのインスタンスを表示させる。
		licenseDM_P.setVisible(true);
	}

	/**
	 * Same lazy pattern as the DM_P handler. Because the instance is reused, whatever the user
	 * entered in it stays there between openings.
	 */
	private void jButtonDM_E_actionPerformed(ActionEvent e) {
		if (licenseDM_E == null) {
			licenseDM_E = new LicenseDM_E();
			licenseDM_E.pack();
			licenseDM_E.setMessage();
			licenseDM_E.setLocationToCenter(this);
		}
		licenseDM_E.setVisible(true);
	}

	/**
	 * Centring happens only when the window is first created; if the user moves it, it reopens at
	 * that new position rather than re-centred.
	 */
	private void jButtonLF2_P_actionPerformed(ActionEvent e) {
		if (licenseLF2_P == null) {
			licenseLF2_P = new LicenseLF2_P();
			licenseLF2_P.pack();
			licenseLF2_P.setMessage();
			licenseLF2_P.setLocationToCenter(this);
		}
		licenseLF2_P.setVisible(true);
	}

	private void jButtonSIMA_LF2_actionPerformed(ActionEvent e) {
		if (licenseSIMA_LF2 == null) {
			licenseSIMA_LF2 = new LicenseSIMA_LF2();
			licenseSIMA_LF2.pack();
			licenseSIMA_LF2.setMessage();
			licenseSIMA_LF2.setLocationToCenter(this);
		}
		licenseSIMA_LF2.setVisible(true);
	}

	/**
	 * The handlers are not in the same order as the buttons. Each one is reached only through the
	 * listener attached to its own button in jbInit.
	 */
	private void jButtonSHP_C_actionPerformed(ActionEvent e) {
		if (licenseSHP_C == null) {
			licenseSHP_C = new LicenseSHP_C();
			licenseSHP_C.pack();
			licenseSHP_C.setMessage();
			licenseSHP_C.setLocationToCenter(this);
		}
		licenseSHP_C.setVisible(true);
	}

	private void jButtonLF2_O_actionPerformed(ActionEvent e) {
		if (licenseLF2_O == null) {
			licenseLF2_O = new LicenseLF2_O();
			licenseLF2_O.pack();
			licenseLF2_O.setMessage();
			licenseLF2_O.setLocationToCenter(this);
		}
		licenseLF2_O.setVisible(true);
	}

	private void jButtonDM_W_actionPerformed(ActionEvent e) {
		if (licenseDM_W == null) {
			licenseDM_W = new LicenseDM_W();
			licenseDM_W.pack();
			licenseDM_W.setMessage();
			licenseDM_W.setLocationToCenter(this);
		}
		licenseDM_W.setVisible(true);
	}

	private void jButtonSHP_E_actionPerformed(ActionEvent e) {
		if (licenseSHP_E == null) {
			licenseSHP_E = new LicenseSHP_E();
			licenseSHP_E.pack();
			licenseSHP_E.setMessage();
			licenseSHP_E.setLocationToCenter(this);
		}
		licenseSHP_E.setVisible(true);
	}

	/**
	 * Pressing the button while the window is already visible calls setVisible(true) again and
	 * creates no second instance.
	 */
	private void jButtonSHP_T_actionPerformed(ActionEvent e) {
		if (licenseSHP_T == null) {
			licenseSHP_T = new LicenseSHP_T();
			licenseSHP_T.pack();
			licenseSHP_T.setMessage();
			licenseSHP_T.setLocationToCenter(this);
		}
		licenseSHP_T.setVisible(true);
	}

	private void jButtonJPGIS_T_actionPerformed(ActionEvent e) {
		if (licenseJPGIS_T == null) {
			licenseJPGIS_T = new LicenseJPGIS_T();
			licenseJPGIS_T.pack();
			licenseJPGIS_T.setMessage();
			licenseJPGIS_T.setLocationToCenter(this);
		}
		licenseJPGIS_T.setVisible(true);
	}

	private void jButtonFGD_C_actionPerformed(ActionEvent e) {
		if (licenseFGD_C == null) {
			licenseFGD_C = new LicenseFGD_C();
			licenseFGD_C.pack();
			licenseFGD_C.setMessage();
			licenseFGD_C.setLocationToCenter(this);
		}
		licenseFGD_C.setVisible(true);
	}

	private void jButtonSHP_D_actionPerformed(ActionEvent e) {
		if (licenseSHP_D == null) {
			licenseSHP_D = new LicenseSHP_D();
			licenseSHP_D.pack();
			licenseSHP_D.setMessage();
			licenseSHP_D.setLocationToCenter(this);
		}
		licenseSHP_D.setVisible(true);
	}

	/**
	 * setMessage is called only once, right after creation, so any message it sets is not
	 * refreshed on later openings.
	 */
	private void jButtonJPGIS_C_actionPerformed(ActionEvent e) {
		if (licenseJPGIS_C == null) {
			licenseJPGIS_C = new LicenseJPGIS_C();
			licenseJPGIS_C.pack();
			licenseJPGIS_C.setMessage();
			licenseJPGIS_C.setLocationToCenter(this);
		}
		licenseJPGIS_C.setVisible(true);
	}

	private void jButtonIMG_W_actionPerformed(ActionEvent e) {
		if (licenseIMG_W == null) {
			licenseIMG_W = new LicenseIMG_W();
			licenseIMG_W.pack();
			licenseIMG_W.setMessage();
			licenseIMG_W.setLocationToCenter(this);
		}
		licenseIMG_W.setVisible(true);
	}

	private void jButtonDEM_V_actionPerformed(ActionEvent e) {
		if (licenseDEM_V == null) {
			licenseDEM_V = new LicenseDEM_V();
			licenseDEM_V.pack();
			licenseDEM_V.setMessage();
			licenseDEM_V.setLocationToCenter(this);
		}
		licenseDEM_V.setVisible(true);
	}

	/**
	 * The field is set before pack and setMessage run, so if either throws, the next press skips
	 * creation and shows a window that was only partly set up.
	 */
	private void jButtonLSR_S_actionPerformed(ActionEvent e) {
		if (licenseLSR_S == null) {
			licenseLSR_S = new LicenseLSR_S();
			licenseLSR_S.pack();
			licenseLSR_S.setMessage();
			licenseLSR_S.setLocationToCenter(this);
		}
		licenseLSR_S.setVisible(true);
	}

	private void jButtonJPGIS_S_actionPerformed(ActionEvent e) {
		if (licenseJPGIS_S == null) {
			licenseJPGIS_S = new LicenseJPGIS_S();
			licenseJPGIS_S.pack();
			licenseJPGIS_S.setMessage();
			licenseJPGIS_S.setLocationToCenter(this);
		}
		licenseJPGIS_S.setVisible(true);
	}

	private void jButtonGML_T_actionPerformed(ActionEvent e) {
		if (licenseGML_T == null) {
			licenseGML_T = new LicenseGML_T();
			licenseGML_T.pack();
			licenseGML_T.setMessage();
			licenseGML_T.setLocationToCenter(this);
		}
		licenseGML_T.setVisible(true);
	}

	private void jButtonJPGIS_M_actionPerformed(ActionEvent e) {
		if (licenseJPGIS_M == null) {
			licenseJPGIS_M = new LicenseJPGIS_M();
			licenseJPGIS_M.pack();
			licenseJPGIS_M.setMessage();
			licenseJPGIS_M.setLocationToCenter(this);
		}
		licenseJPGIS_M.setVisible(true);
	}

	private void jButtonNTS_R_actionPerformed(ActionEvent e) {
		if (licenseNTS_R == null) {
			licenseNTS_R = new LicenseNTS_R();
			licenseNTS_R.pack();
			licenseNTS_R.setMessage();
			licenseNTS_R.setLocationToCenter(this);
		}
		licenseNTS_R.setVisible(true);
	}

	/**
	 * Follows the same create-once, show-always steps; the handler's event parameter is not read.
	 */
	private void jButtonLEM_T_actionPerformed(ActionEvent e) {
		if (licenseLEM_T == null) {
			licenseLEM_T = new LicenseLEM_T();
			licenseLEM_T.pack();
			licenseLEM_T.setMessage();
			licenseLEM_T.setLocationToCenter(this);
		}
		licenseLEM_T.setVisible(true);
	}

	private void jButtonDXF_T_actionPerformed(ActionEvent e) {
		if (licenseDXF_T == null) {
			licenseDXF_T = new LicenseDXF_T();
			licenseDXF_T.pack();
			licenseDXF_T.setMessage();
			licenseDXF_T.setLocationToCenter(this);
		}
		licenseDXF_T.setVisible(true);
	}

	private void jButtonDXF_S_actionPerformed(ActionEvent e) {
		if (licenseDXF_S == null) {
			licenseDXF_S = new LicenseDXF_S();
			licenseDXF_S.pack();
			licenseDXF_S.setMessage();
			licenseDXF_S.setLocationToCenter(this);
		}
		licenseDXF_S.setVisible(true);
	}

	private void jButtonCSV_T_actionPerformed(ActionEvent e) {
		if (licenseCSV_T == null) {
			licenseCSV_T = new LicenseCSV_T();
			licenseCSV_T.pack();
			licenseCSV_T.setMessage();
			licenseCSV_T.setLocationToCenter(this);
		}
		licenseCSV_T.setVisible(true);
	}

	/**
	 * The SE_0 window is created and shown the same way as the others.
	 */
	private void jButtonSE_0_actionPerformed(ActionEvent e) {
		if (licenseSE_0 == null) {
			licenseSE_0 = new LicenseSE_0();
			licenseSE_0.pack();
			licenseSE_0.setMessage();
			licenseSE_0.setLocationToCenter(this);
		}
		licenseSE_0.setVisible(true);
	}

	/** GC3D_PROのライセンスファイル作成イベント */
	private void jButtonGC3D_PRO_actionPerformed() {
		// Same lazy creation as the other handlers, but this one has no event parameter because
		// its listener calls it without one.
		if (licenseGC3D_PRO == null) {
			licenseGC3D_PRO = new LicenseGC3D_PRO();
			licenseGC3D_PRO.pack();
			licenseGC3D_PRO.setMessage();
			licenseGC3D_PRO.setLocationToCenter(this);
		}
		licenseGC3D_PRO.setVisible(true);
	}

	/** GC3D_TINのライセンスファイル作成イベント */
	private void jButtonGC3D_TIN_actionPerformed() {
		// Works exactly like the GC3D-PRO handler, but for the TIN window. Its button is the last
		// row of the grid.
		if (licenseGC3D_TIN == null) {
			licenseGC3D_TIN = new LicenseGC3D_TIN();
			licenseGC3D_TIN.pack();
			licenseGC3D_TIN.setMessage();
			licenseGC3D_TIN.setLocationToCenter(this);
		}
		licenseGC3D_TIN.setVisible(true);
	}
}
