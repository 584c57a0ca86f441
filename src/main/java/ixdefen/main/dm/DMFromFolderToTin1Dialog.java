/*
 * Shows a modal Swing dialog that collects the settings for building a TIN from a folder of DM
 * files: the input folder, three on/off options, an offset distance, three optional TIN text
 * inputs, four output locations and six region colors. The four-argument constructor first calls
 * the no-argument one to build every control, then stores the menu name, action class name and
 * mediator, and loads saved settings into the controls through updateIni. updateIni uses one
 * DialogInit, keyed by menuName and classNameAction, both to load settings into the controls and
 * to save them. After the modal dialog closes, the caller reads isOK() and then the getters, which
 * read the controls' current text, selection or background color.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINCreateInfo;
import ixdefen.util.StringUtil;

/** DMファイルの入力フォルダからTINを作成する設定ダイアログ。 */
public class DMFromFolderToTin1Dialog extends JDialog {

	//==============================================================
	// メンバー変数

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;
	/** メニュー毎ダイアログクラス名 */
	private String classNameAction;

	/** アプリ接続 */
	private AppMediator appMediator;

	/** ＯＫを押したか？ */
	private boolean isOK;

	/** 開くＤＭフォルダ */
	private final JTextField jTextFieldOpenDm = new JTextField();
	/** チェックボックス：等高線の陰線(間断区分=1)は対象外 */
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox();

	/** 海岸線外周 */
	private final JPanel jPanelCoastlineOutskirts = new JPanel();
	/** チェックボックス：海岸線(5106)と標高値が全て0.0の河川(5101)をTINの外周線とする */
	private final JCheckBox jCheckBoxCoastlineOutskirts = new JCheckBox();

	/** 地図データの線分を三角形の辺にする */
	private final JCheckBox jCheckBoxUseSegment = new JCheckBox();

	/** 図郭からのオフセット距離 */
	private final JTextField jTextFieldOffsetDistance = new JTextField();

	/** 開くＴＩＮファイル(河川) */
	private final JTextField jTextFieldOpenTinTxtRiver = new JTextField();
	/** 開くＴＩＮファイル(道路) */
	private final JTextField jTextFieldOpenTinTxtRoad = new JTextField();
	/** 開くＴＩＮファイル(射影部) */
	private final JTextField jTextFieldOpenTinTxtProjection = new JTextField();

	/** 保存ＴＩＮファイル(地盤・道路のみ) */
	private final JTextField jTextFieldSaveTinTxtGround = new JTextField();

	/** テキスト枠(地盤の色) */
	private final JTextField jTextFieldColorGround = new JTextField();
	/** テキスト枠(建物の色) */
	private final JTextField jTextFieldColorBuilding = new JTextField();
	/** テキスト枠(構囲の色) */
	private final JTextField jTextFieldColorSurrounding = new JTextField();

	/** 保存ＤＸＦファイル(地盤、建物、構囲、河川、道路、射影部) */
	private final JTextField jTextFieldSaveTinDxfWhole = new JTextField();
	/** 保存ＯＢＪファイル(地盤、道路、建物、構囲) */
	private final JTextField jTextFieldSaveTinObjWhole = new JTextField();

	/** パネル(色選択ボタン) */
	private final JPanel jPanelSaveColor1 = new JPanel();

	/** テキスト枠(河川の色) */
	private final JTextField jTextFieldColorRiver = new JTextField();
	/** テキスト枠(道路の色) */
	private final JTextField jTextFieldColorRoad = new JTextField();
	/** テキスト枠(射影部の色) */
	private final JTextField jTextFieldColorProjection = new JTextField();

	//==============================================================
	// 構築

	/** コンストラクタ */
	public DMFromFolderToTin1Dialog() {
		// The 15-row grid holds exactly 15 children in this order: DM folder, three option panels,
		// offset, spacer, river, road, projection, spacer, TIN output, color labels, color
		// buttons, DXF, OBJ. GridLayout keeps the row count fixed, so adding a sixteenth child
		// would make it add a second column rather than a new row.
		JPanel jPanel = new JPanel();
		getContentPane().add(jPanel, BorderLayout.CENTER);
		jPanel.setLayout(new GridLayout(15, 1, 0, 0));
		{
			{
				JPanel p = new JPanel();
				p.setBorder(
						new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ",
								TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
					p.add(jTextFieldOpenDm, BorderLayout.CENTER);
					jTextFieldOpenDm.setColumns(10);
					{
						JButton jButton = new JButton("選択");
						jButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								// appMediator is assigned only by the four-argument constructor,
								// so every chooser and color button that asks it for the parent
								// frame depends on the dialog having been built that way.
								DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
							}
						});
						p.add(jButton, BorderLayout.EAST);
					}
				}
			}
		}
		{
			{
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはON）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new GridLayout(0, 1, 0, 0));
					// Starts selected to match the "default ON" title; the updateIni call at the
					// end of the four-argument constructor may replace this with a stored value.
					jCheckBoxIgnoreHiddenContour.setSelected(true);
					jCheckBoxIgnoreHiddenContour.setText("等高線の陰線(間断区分=1)は対象外");
					p.add(jCheckBoxIgnoreHiddenContour);
				}
			}
			{
				jPanelCoastlineOutskirts.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"設定（デフォルトはON）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(jPanelCoastlineOutskirts);
				{
					jPanelCoastlineOutskirts.setLayout(new GridLayout(0, 1, 0, 0));
					jCheckBoxCoastlineOutskirts.setSelected(true);
					jCheckBoxCoastlineOutskirts.setText("海岸線(5106)と標高値が全て0.0の河川(5101)をTINの外周線とする");
					jPanelCoastlineOutskirts.add(jCheckBoxCoastlineOutskirts);
				}
			}
			{
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはON）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new GridLayout(0, 1, 0, 0));
					jCheckBoxUseSegment.setText("地図データの線分を三角形の辺にする");
					jCheckBoxUseSegment.setSelected(true);
					p.add(jCheckBoxUseSegment);
				}
			}
		}
		{
			{
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"図郭からのオフセット（メートル）（デフォルトは200.0）", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
				jPanel.add(p);
				{
					// A 7-column grid with a single text field gives the offset field about one
					// seventh of the row width, the same width as one color box in the rows below.
					p.setLayout(new GridLayout(0, 7, 0, 0));
					jTextFieldOffsetDistance.setHorizontalAlignment(SwingConstants.RIGHT);
					// getOffsetDistance parses this text with StringUtil.parseDouble; checkValid
					// does not look at this field.
					jTextFieldOffsetDistance.setText("200.0");
					jTextFieldOffsetDistance.setColumns(10);
					p.add(jTextFieldOffsetDistance);
				}
			}
			{
				// An empty label fills one row of the fixed 15-row grid as a spacer.
				jPanel.add(new JLabel(""));
			}

			{// 河川
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"河川のTIN(.txt)ファイル（入力ファイル）道路の判定用、指定しない場合はこの欄は空白", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenTinTxtRiver.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldOpenTinTxtRiver.setColumns(10);
					p.add(jTextFieldOpenTinTxtRiver, BorderLayout.CENTER);
					{
						JButton jButton = new JButton("選択");
						jButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								// The river, road and projection TIN inputs are optional, and
								// their panel titles say to leave them blank when unused;
								// checkValid does not require them, so their getters may return an
								// empty string.
								DialogOpen.selectOpenTxt(true, jTextFieldOpenTinTxtRiver, 0,
										appMediator.getLandFrame());
							}
						});
						p.add(jButton, BorderLayout.EAST);
					}
				}
			}

			{// 道路
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"道路のTIN(.txt)ファイル（入力ファイル）道路の判定用、指定しない場合はこの欄は空白", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenTinTxtRoad.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldOpenTinTxtRoad.setColumns(10);
					p.add(jTextFieldOpenTinTxtRoad, BorderLayout.CENTER);
					{
						JButton jButton = new JButton("選択");
						jButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								DialogOpen.selectOpenTxt(true, jTextFieldOpenTinTxtRoad, 0, appMediator.getLandFrame());
							}
						});
						p.add(jButton, BorderLayout.EAST);
					}
				}
			}

			{// 射影部
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"射影部のTIN(.txt)ファイル（入力ファイル）道路の判定用、指定しない場合はこの欄は空白", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenTinTxtProjection.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldOpenTinTxtProjection.setColumns(10);
					p.add(jTextFieldOpenTinTxtProjection, BorderLayout.CENTER);
					{
						JButton jButton = new JButton("選択");
						jButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								DialogOpen.selectOpenTxt(true, jTextFieldOpenTinTxtProjection, 0,
										appMediator.getLandFrame());
							}
						});
						p.add(jButton, BorderLayout.EAST);
					}
				}
			}
		}
		{
			jPanel.add(new JLabel(""));
		}
		{
			{
				JPanel p = new JPanel();
				p.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（出力フォルダ）地盤・道路のみ",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel.add(p);
				{
					p.setLayout(new BorderLayout(0, 0));
					jTextFieldSaveTinTxtGround.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveTinTxtGround.setColumns(10);
					p.add(jTextFieldSaveTinTxtGround, BorderLayout.CENTER);
					{
						JButton jButton = new JButton("選択");
						jButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								// Unlike the three input fields above, this chooser writes to the
								// TIN text output location, which getSaveTinTxtGround later
								// returns as entered.
								DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxtGround, 0,
										appMediator.getLandFrame());
							}
						});
						p.add(jButton, BorderLayout.EAST);
					}
				}
			}
		}

		{
			JPanel p1 = new JPanel();
			p1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地盤、建物、構囲と河川、道路、射影部の色",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(p1);
			{
				// The seven cells are ground, building, surrounding, an empty label, river, road
				// and projection. The color-button row below uses the same order and the same
				// empty fourth cell, so each button sits directly under the box whose color it
				// changes.
				p1.setLayout(new GridLayout(0, 7, 0, 0));
				{
					// テキストボックス(地盤)
					jTextFieldColorGround.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorGround.setText("地盤");
					jTextFieldColorGround.setEditable(false);
					jTextFieldColorGround.setColumns(10);
					// Each color box is read-only and stores its color as its background. The
					// getColor methods return that background, and updateIniBackgroundColor loads
					// and saves it, so these starting colors act only as defaults.
					jTextFieldColorGround.setBackground(new Color(34, 139, 34));
					p1.add(jTextFieldColorGround);
				}
				{
					// テキストボックス(建物)
					jTextFieldColorBuilding.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorBuilding.setText("建物");
					jTextFieldColorBuilding.setEditable(false);
					jTextFieldColorBuilding.setColumns(10);
					jTextFieldColorBuilding.setBackground(SystemColor.menu);
					p1.add(jTextFieldColorBuilding);
				}
				{
					// テキストボックス(構囲)
					jTextFieldColorSurrounding.setText("構囲");
					jTextFieldColorSurrounding.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorSurrounding.setEditable(false);
					jTextFieldColorSurrounding.setColumns(10);
					jTextFieldColorSurrounding.setBackground(Color.YELLOW);
					p1.add(jTextFieldColorSurrounding);
				}
				{
					JLabel label = new JLabel("");
					p1.add(label);
				}

				{
					// テキストボックス(河川)
					jTextFieldColorRiver.setText("河川");
					jTextFieldColorRiver.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorRiver.setEditable(false);
					jTextFieldColorRiver.setColumns(10);
					jTextFieldColorRiver.setBackground(Color.CYAN);
					p1.add(jTextFieldColorRiver);
				}
				{
					// テキストボックス(道路)
					jTextFieldColorRoad.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorRoad.setText("道路");
					jTextFieldColorRoad.setEditable(false);
					jTextFieldColorRoad.setColumns(10);
					jTextFieldColorRoad.setBackground(Color.GRAY);
					p1.add(jTextFieldColorRoad);
				}

				{
					// テキストボックス(射影部)
					jTextFieldColorProjection.setText("射影部");
					jTextFieldColorProjection.setHorizontalAlignment(SwingConstants.CENTER);
					jTextFieldColorProjection.setEditable(false);
					jTextFieldColorProjection.setColumns(10);
					jTextFieldColorProjection.setBackground(Color.LIGHT_GRAY);
					p1.add(jTextFieldColorProjection);
				}
			}
		}

		{// パネル(色選択ボタン)
			{
				{
					// This panel is kept in a field, but the constructor is the only code here
					// that uses it.
					JPanel p1 = jPanelSaveColor1;
					p1.setBorder(new TitledBorder(null, "地盤、建物、構囲と河川、道路、射影部の色",
							TitledBorder.LEADING, TitledBorder.TOP, null, null));
					jPanel.add(p1);

					p1.setLayout(new GridLayout(0, 7, 0, 0));
					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								// The chooser opens on the box's current color.
								// JColorChooser.showDialog returns null when the user cancels, and
								// the null check then leaves the previous color in place.
								Color colorPre = jTextFieldColorGround.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorGround.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}
					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								Color colorPre = jTextFieldColorBuilding.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorBuilding.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}
					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								Color colorPre = jTextFieldColorSurrounding.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorSurrounding.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}
					{
						JLabel label = new JLabel("");
						p1.add(label);
					}
					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								Color colorPre = jTextFieldColorRiver.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorRiver.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}
					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								Color colorPre = jTextFieldColorRoad.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorRoad.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}

					{
						// ボタン
						JButton b = new JButton();
						p1.add(b);
						b.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent actionEvent) {
								Color colorPre = jTextFieldColorProjection.getBackground();
								Color colorNew = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorPre);
								if (colorNew != null) {
									jTextFieldColorProjection.setBackground(colorNew);
								}
							}
						});
						b.setText("選択...");
					}
				}
			}
		}

		{
			JPanel jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"DXF(.dxf)ファイル（出力フォルダ）地盤・建物・構囲・河川・道路・射影部の3DFACE", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel1);
			{
				jPanel1.setLayout(new BorderLayout(0, 0));
				jTextFieldSaveTinDxfWhole.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveTinDxfWhole.setColumns(10);
				jPanel1.add(jTextFieldSaveTinDxfWhole, BorderLayout.CENTER);
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent actionEvent) {
							// The DXF and OBJ outputs are not checked by checkValid, so either may
							// be left empty and reach the caller as an empty string.
							DialogSave.selectSaveDxf(false, jTextFieldSaveTinDxfWhole, 0, appMediator.getLandFrame());
						}
					});
					jPanel1.add(jButton, BorderLayout.EAST);
				}
			}
		}
		{
			JPanel jPanel2 = new JPanel();
			jPanel2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"OBJ(.obj)ファイル（出力フォルダ）地盤・道路・建物・構囲の面", TitledBorder.LEADING, TitledBorder.TOP, null,
					new Color(0, 0, 0)));
			jPanel.add(jPanel2);
			{
				jPanel2.setLayout(new BorderLayout(0, 0));
				jTextFieldSaveTinObjWhole.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveTinObjWhole.setColumns(10);
				jPanel2.add(jTextFieldSaveTinObjWhole, BorderLayout.CENTER);
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent actionEvent) {
							DialogSave.selectSaveObj(false, jTextFieldSaveTinObjWhole, appMediator.getLandFrame());
						}
					});
					jPanel2.add(jButton, BorderLayout.EAST);
				}
			}
		}

		{
			JPanel buttonPane = new JPanel();
			// The button row is added to the content pane's south edge, outside the 15-row grid,
			// so it does not count toward that grid's rows.
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						processButtonOk();
					}
				});
				buttonPane.add(okButton);
			}

			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						processButtonCancel();
					}
				});
				buttonPane.add(cancelButton);
			}

			{
				JButton jButtonInitSave = new JButton("設定を保存");
				jButtonInitSave.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						processButtonInitSave();
					}
				});
				buttonPane.add(jButtonInitSave);
			}

			{
				JButton jButtonInitOpen = new JButton("設定を開く");
				jButtonInitOpen.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						processButtonInitOpen();
					}
				});
				buttonPane.add(jButtonInitOpen);
			}
			{
				JButton jButtonHelp = new JButton("ヘルプ");
				jButtonHelp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// The help topic is looked up by this fixed class-name string, so renaming
						// the class does not change which help is shown.
						DialogHelp.processHelp("DMFromFolderToTin1Dialog");
					}
				});
				buttonPane.add(jButtonHelp);
			}
		}
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction メニュー毎ダイアログクラス名
	 * @param file 初期設定ファイル(nullの場合は既定の設定)
	 * @param appMediator アプリ接続
	 */
	public DMFromFolderToTin1Dialog(final String menuName, final String classNameAction, final File file,
			final AppMediator appMediator) {
		// Building every control first ensures that the fields exist before updateIni below writes
		// stored values into them.
		this();

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// Closing from the window frame disposes the dialog without touching isOK. The flag
		// therefore keeps its current value, which is false unless OK succeeded earlier on this
		// instance. Because the dialog is modal, the caller's setVisible(true) blocks until one of
		// the buttons calls dispose.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		// A null file makes updateIni read DialogInit's default settings for this menu and action
		// class rather than a user-chosen file.
		updateIni(true, file);
	}

	/**
	 * Loads settings into the controls when isLoad is true, and otherwise copies the controls into
	 * settings and writes them. The same control/key list is used in both directions, so loading
	 * and saving cannot drift apart; a new control needs one line here to be remembered. On load
	 * the file is read before the per-control calls; on save it is written after them. Reversing
	 * either order would apply stale values or write values the controls do not yet hold.
	 */
	void updateIni(final boolean isLoad, final File file) {
		// A new DialogInit is made on each call, so nothing read or written by an earlier call is
		// carried over.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (isLoad) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A user-chosen file is opened by its absolute path, and the mediator's report
				// object is passed along with it.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key string matches the field name, and that key is what ties a control to its
		// stored value; renaming a key orphans previously saved settings.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isLoad);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, "jCheckBoxIgnoreHiddenContour", isLoad);
		dialogInit.updateIni(jCheckBoxCoastlineOutskirts, "jCheckBoxCoastlineOutskirts", isLoad);
		dialogInit.updateIni(jCheckBoxUseSegment, "jCheckBoxUseSegment", isLoad);
		dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isLoad);
		dialogInit.updateIni(jTextFieldOpenTinTxtRiver, "jTextFieldOpenTinTxtRiver", isLoad);
		dialogInit.updateIni(jTextFieldOpenTinTxtRoad, "jTextFieldOpenTinTxtRoad", isLoad);
		dialogInit.updateIni(jTextFieldOpenTinTxtProjection, "jTextFieldOpenTinTxtProjection", isLoad);
		dialogInit.updateIni(jTextFieldSaveTinTxtGround, "jTextFieldSaveTinTxtGround", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorGround, "jTextFieldColorGround", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorBuilding, "jTextFieldColorBuilding", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorSurrounding, "jTextFieldColorSurrounding", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorRiver, "jTextFieldColorRiver", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorRoad, "jTextFieldColorRoad", isLoad);
		dialogInit.updateIniBackgroundColor(jTextFieldColorProjection, "jTextFieldColorProjection", isLoad);
		dialogInit.updateIni(jTextFieldSaveTinDxfWhole, "jTextFieldSaveTinDxfWhole", isLoad);
		dialogInit.updateIni(jTextFieldSaveTinObjWhole, "jTextFieldSaveTinObjWhole", isLoad);

		// Only a load refreshes the enabled state; on save the values just gathered are written,
		// either to the default place or to the given file.
		if (isLoad) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 枠の表示を変更する */
	private void updateEnabled() {
	}

	/**
	 * OKを押したか？で初期化する。
	 *
	 */
	void initialize() {
		// Resets the flag so that a reused dialog instance does not report an earlier OK when it
		// is shown again.
		isOK = false;
	}

	/**
	 * 入力内容が正しいか？
	 *
	 * @return 正しい場合、true
	 */
	private boolean checkValid() {
		// The DM input folder is the only field required here. When checkString reports a problem,
		// this returns false and processButtonOk leaves the dialog open with nothing saved.
		if (!SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenDm))
			return false;

		return true;
	}

	/**
	 * OKを押したか？
	 *
	 * @return OKを押した場合、true
	 */
	boolean isOK() {
		return isOK;
	}

	public void getOptions(final TINCreateInfo info) {
		// Sets option 1 on info only when the checkbox is selected. When it is cleared, info is
		// left as it was, not set to false. The other two checkboxes are read through their own
		// getters instead.
		if (jCheckBoxUseSegment.isSelected()) {
			info.setOption(1, true);
		}
	}

	/** 開くＤＭフォルダ */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/** チェックボックス 等高線の陰線(間断区分=1)は対象外 */
	public boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	/** 海岸線外周 */
	public boolean isCoastlineOutskirts() {
		return jCheckBoxCoastlineOutskirts.isSelected();
	}

	/** 図郭からのオフセット距離 */
	double getOffsetDistance() {
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}

	/** 開くＴＩＮファイル(河川) */
	String getOpenTinTxtRiver() {
		return jTextFieldOpenTinTxtRiver.getText();
	}

	/** 開くＴＩＮファイル(道路) */
	String getOpenTinTxtRoad() {
		return jTextFieldOpenTinTxtRoad.getText();
	}

	/** 開くＴＩＮファイル(射影部) */
	String getOpenTinTxtProjection() {
		return jTextFieldOpenTinTxtProjection.getText();
	}

	/** 保存ＴＩＮファイル(地盤・道路のみ) */
	String getSaveTinTxtGround() {
		return jTextFieldSaveTinTxtGround.getText();
	}

	/** 地盤の色 */
	Color getColorGround() {
		return jTextFieldColorGround.getBackground();
	}

	/** 建物の色 */
	Color getColorBuilding() {
		return jTextFieldColorBuilding.getBackground();
	}

	/** 構囲の色 */
	Color getColorSurrounding() {
		return jTextFieldColorSurrounding.getBackground();
	}

	/** 河川の色 */
	Color getColorRiver() {
		return jTextFieldColorRiver.getBackground();
	}

	/** 道路の色 */
	Color getColorRoad() {
		return jTextFieldColorRoad.getBackground();
	}

	/** 射影部の色 */
	Color getColorProjection() {
		return jTextFieldColorProjection.getBackground();
	}

	/** 保存ＤＸＦファイル(地盤、建物、構囲、河川、道路、射影部) */
	String getSaveTinDxfWhole() {
		return jTextFieldSaveTinDxfWhole.getText();
	}

	/** 保存ＯＢＪファイル(地盤、道路、建物、構囲) */
	String getSaveTinObjWhole() {
		return jTextFieldSaveTinObjWhole.getText();
	}

	/** 既定値のDM書き込みオプションを返す。 */
	DMWriterOption getDmWriterOption() {
		// Returns a fresh DMWriterOption on each call; no control in this dialog affects it.
		return new DMWriterOption();
	}

	/**
	 * 画面を親フレームの真中の位置に移動する。
	 *
	 * @param parentFrame 親フレーム
	 */
	void setLocationToCenter(final JFrame parentFrame) {
		// Centers the dialog on the parent, then clamps it to the screen. Example: parent at (100,
		// 50) and 1000x800, dialog 600x400, so the offset is ((1000-600)/2, (800-400)/2) = (200,
		// 200) and the position is (300, 250). On a 1920x1080 screen, x is capped at 1920-600 =
		// 1320, so a parent at x=1500 gives 1700, which is clamped to 1320. The dialog's size must
		// already be set (for example by pack) because both the offset and the clamp use getSize.
		Dimension ds = getSize();
		Dimension df = parentFrame.getSize();
		Dimension d = getToolkit().getScreenSize();
		Point point = parentFrame.getLocation();

		point.translate((df.width - ds.width) / 2, (df.height - ds.height) / 2);

		// The inner min keeps the right and bottom edges on screen, and the outer max keeps the
		// top-left corner at or beyond zero. That outer clamp wins when the dialog is larger than
		// the screen.
		point.x = Math.max(0, Math.min(point.x, d.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, d.height - getSize().height));

		setLocation(point.x, point.y);
	}

	/** 「OK」ボタンが押された時の動作	 */
	private void processButtonOk() {
		// Validation comes first, so invalid input never saves settings or sets isOK.
		if (!checkValid())
			return;

		// Saves to the default settings location, so the next dialog built with a null file starts
		// with these values.
		updateIni(false, null);

		// The flag is set before dispose, so it is already true when the caller's blocking
		// setVisible call returns.
		isOK = true;
		dispose();
	}

	/** 「キャンセル」ボタンが押された時の動作 */
	private void processButtonCancel() {
		// Cancel saves nothing, so the stored defaults keep their previous values.
		isOK = false;
		dispose();
	}

	/** 設定保存ボタンが押された時の動作 */
	private void processButtonInitSave() {
		// getFileSave returning null is treated as no choice, and nothing is written in that case.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null)
			updateIni(false, file);
	}

	/** 設定を開くボタンが押された時の動作 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites every listed control, discarding anything typed
		// since the dialog opened.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)
			updateIni(true, file);
	}

}
