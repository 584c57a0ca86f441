/*
 * A Swing settings panel for DXF output that holds three groups of checkboxes: which lists to
 * export, how each point is drawn (with a size field for circle, square and text), and whether to
 * skip OK items. The constructor builds the controls in jbInit and then loads saved values through
 * updateIni, which reads or writes every control under a fixed key via DialogInit. updateEnabled
 * keeps each size field enabled only while its shape is checked. The callers read the choices back
 * through the getters. initialize can disable content and option boxes, and a disabled box always
 * reads as false.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXF出力の設定パネル
 * 上が出力内容の選択、中央が点の形状の選択、下がオプション
 */
class CheckedWriteDxf1Panel extends JPanel
{

	private static final long serialVersionUID = 1L;
	/**
	 * Dialog title, passed to DialogInit, the file dialogs and validation messages.
	 */
	private String title = "";
	private Reportable reportable = null;
	private JFileChooser jFileChooser = null;
	/**
	 * Second key given to DialogInit together with the title to identify this panel's settings.
	 */
	private String classNameAction = "";

	private final JTextField jTextFieldRadius = new JTextField();
	private final JTextField jTextFieldRectSize = new JTextField();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JCheckBox jCheckBoxPoint = new JCheckBox();
	private final JCheckBox jCheckBoxCircle = new JCheckBox();
	private final JCheckBox jCheckBoxText = new JCheckBox();
	private final JCheckBox jCheckBoxCheckedPoint = new JCheckBox();
	private final JCheckBox jCheckBoxCheckedPolyline = new JCheckBox();
	private final JCheckBox jCheckBoxConfirmPoint = new JCheckBox();
	private final JCheckBox jCheckBoxConfirmPolyline = new JCheckBox();
	private final JPanel jPanelPoint = new JPanel();
	private final JLabel jLabelRadius = new JLabel();
	private final JPanel jPanelRadius = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelContent = new JPanel();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JLabel jLabelTextHeight = new JLabel();
	private final JPanel jPanelTextHeight = new JPanel();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxSkipOK = new JCheckBox();
	private final GridLayout gridLayout2 = new GridLayout();
	private final JCheckBox jCheckBoxRectangle = new JCheckBox();
	private final JLabel jLabelRectSize = new JLabel();
	private final JPanel jPanelRectSize = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelButton = new JPanel();

	/**
	 * DXF出力の設定パネルのコンストラクタ
	 * 
	 * @param t       ダイアログのタイトル
	 * @param c       クラス名
	 * @param file    読み込むINIファイル。nullなら既定のINIファイルから読む。
	 * @param chooser JFileChooser
	 * @param rp      Reportable
	 */
	CheckedWriteDxf1Panel(String t, String c, File file, JFileChooser chooser, Reportable rp)
	{
		// Set these fields before jbInit and updateIni, because updateIni reads all four of them.
		this.title = t;
		this.classNameAction = c;
		this.jFileChooser = chooser;
		this.reportable = rp;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			// A failure while building is only printed, so construction goes on and still loads
			// the settings.
			e.printStackTrace();
		}
		// This runs after jbInit so that stored values replace the defaults set there and not the
		// other way round. With a null file, the no-argument DialogInit read is used.
		updateIni(true, file);
	}

	private void jbInit() throws Exception
	{
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelButton.add(jButtonInitSave);
		jPanelButton.add(jButtonInitOpen);
		jPanelMain.add(jPanelButton, "South");
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogHelp.processHelp("CheckedWriteDxf1Panel");
			}
		});
		jPanelButton.add(jButtonHelp);
		this.add(jPanelMain);
		JPanel jPanelWest = new JPanel();
		jPanelMain.add(jPanelWest);
		jPanelWest.setLayout(new BorderLayout(0, 0));
		jPanelWest.add(jPanelOption, "South");
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(gridLayout2);
		jCheckBoxSkipOK.setText("OK項目は出力しない");
		gridLayout2.setColumns(1);
		jPanelOption.add(jCheckBoxSkipOK, null);
		jPanelWest.add(jPanelPoint, "Center");
		jPanelPoint.setBorder(new TitledBorder(null, "点の形状", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The radius, square size and text height rows start disabled to match their unchecked
		// boxes. Only the point box starts checked, and updateEnabled later keeps the two in step.
		jLabelRadius.setEnabled(false);
		jLabelRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelRadius.setText("半径(m)");
		jCheckBoxPoint.setSelected(true);
		jCheckBoxPoint.setText("ポイントエンティティ");
		jCheckBoxPoint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateEnabled();
			}
		});
		jCheckBoxCircle.setText("円エンティティ");
		jCheckBoxCircle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateEnabled();
			}
		});
		jPanelRadius.setBorder(BorderFactory.createEtchedBorder());
		jPanelRadius.setLayout(borderLayout1);
		jTextFieldRadius.setEnabled(false);
		// These defaults (radius 0.5, square 5.0, text height 1.0) last only until a stored value
		// replaces them in updateIni.
		jTextFieldRadius.setText("0.5");
		jTextFieldRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateEnabled();
			}
		});
		jCheckBoxText.setText("テキストエンティティ");
		jLabelTextHeight.setText("文字高(m)");
		jLabelTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelTextHeight.setEnabled(false);
		jTextFieldTextHeight.setText("1.0");
		jTextFieldTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTextHeight.setEnabled(false);
		jPanelTextHeight.setLayout(borderLayout2);
		jPanelTextHeight.setBorder(BorderFactory.createEtchedBorder());
		jCheckBoxRectangle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				updateEnabled();
			}
		});
		jCheckBoxRectangle.setText("ポリラインエンティティ(正方形)");
		jLabelRectSize.setText("幅・高さ(m)");
		jLabelRectSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelRectSize.setEnabled(false);
		jTextFieldRectSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRectSize.setText("5.0");
		jTextFieldRectSize.setEnabled(false);
		jPanelRectSize.setLayout(borderLayout3);
		jPanelRectSize.setBorder(BorderFactory.createEtchedBorder());
		jPanelRadius.add(jLabelRadius, BorderLayout.WEST);
		jPanelRadius.add(jTextFieldRadius, BorderLayout.CENTER);
		jPanelRectSize.add(jLabelRectSize, BorderLayout.WEST);
		jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
		jPanelTextHeight.add(jLabelTextHeight, BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		// The 4x2 grid pairs each shape checkbox with its size row. The point entity has no size,
		// so an empty label fills its right-hand cell.
		jPanelPoint.setLayout(new GridLayout(4, 2, 0, 0));
		jPanelPoint.add(jCheckBoxPoint);
		JLabel jLabelPoint = new JLabel("");
		jPanelPoint.add(jLabelPoint);
		jPanelPoint.add(jCheckBoxCircle);
		jPanelPoint.add(jPanelRadius);
		jPanelPoint.add(jCheckBoxRectangle);
		jPanelPoint.add(jPanelRectSize);
		jPanelPoint.add(jCheckBoxText);
		jPanelPoint.add(jPanelTextHeight);
		jCheckBoxCheckedPolyline.setText("チェックリストのポリライン");
		jCheckBoxConfirmPoint.setText("確認リストの点");
		jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelWest.add(jPanelContent, "North");
		jPanelContent.setLayout(gridLayout1);
		jCheckBoxCheckedPoint.setSelected(true);
		jCheckBoxCheckedPoint.setText("チェックリストの点");
		jCheckBoxConfirmPolyline.setText("確認リストのポリライン");
		gridLayout1.setColumns(1);
		// The four rows match the four content checkboxes added below, one per row.
		gridLayout1.setRows(4);
		jPanelContent.add(jCheckBoxCheckedPoint, null);
		jPanelContent.add(jCheckBoxCheckedPolyline, null);
		jPanelContent.add(jCheckBoxConfirmPoint, null);
		jPanelContent.add(jCheckBoxConfirmPolyline, null);
	}

	/**
	 * INIファイルの入出力
	 * 
	 * @param fromFile true:ファイルから読み込み
	 * @param file     INIファイル
	 */
	void updateIni(boolean fromFile, File file)
	{
		// A new DialogInit is made on each call, so both load and save take place within this one
		// method call.
		DialogInit dialogInit = new DialogInit(this.title, this.classNameAction);
		if (fromFile)
		{
			// With a null file the no-argument readFile is used, which the constructor's Javadoc
			// describes as the default INI file.
			if (file == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(), this.reportable);
			}
		}
		Chk.wrt("CheckedWriteDxf1Panel::updateIni fromFile = " + fromFile);
		Chk.wrt("CheckedWriteDxf1Panel::updateIni file = " + file);
		Chk.wrt("CheckedWriteDxf1Panel::updateIni jFileChooser = " + this.jFileChooser);
		// Called first with the shared file chooser and the same direction flag as the control
		// entries below.
		dialogInit.updateIniForSave(this.jFileChooser, fromFile, this.reportable);
		// Each control is paired with a fixed key string, and the same list serves for both
		// reading and writing. A control added to the panel must be added here, or it is neither
		// stored nor restored.
		dialogInit.updateIni(this.jCheckBoxPoint, "jCheckBoxPoint", fromFile);
		dialogInit.updateIni(this.jCheckBoxCircle, "jCheckBoxCircle", fromFile);
		dialogInit.updateIni(this.jCheckBoxRectangle, "jCheckBoxRectangle", fromFile);
		dialogInit.updateIni(this.jCheckBoxText, "jCheckBoxText", fromFile);
		dialogInit.updateIni(this.jTextFieldRadius, "jTextFieldRadius", fromFile);
		dialogInit.updateIni(this.jTextFieldRectSize, "jTextFieldRectSize", fromFile);
		dialogInit.updateIni(this.jTextFieldTextHeight, "jTextFieldTextHeight", fromFile);
		dialogInit.updateIni(this.jCheckBoxCheckedPoint, "jCheckBoxCheckedPoint", fromFile);
		dialogInit.updateIni(this.jCheckBoxCheckedPolyline, "jCheckBoxCheckedPolyline", fromFile);
		dialogInit.updateIni(this.jCheckBoxConfirmPoint, "jCheckBoxConfirmPoint", fromFile);
		dialogInit.updateIni(this.jCheckBoxConfirmPolyline, "jCheckBoxConfirmPolyline", fromFile);
		dialogInit.updateIni(this.jCheckBoxSkipOK, "jCheckBoxSkipOK", fromFile);
		// The save happens only after every control has been passed to dialogInit above, so the
		// file holds the full current state.
		if (!fromFile)
		{
			if (file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), this.reportable);
			}
		}
		else
		{
			// After a load the checkbox states may have changed without a user click, so the
			// click-driven listeners have not run. This call brings the size fields back in line
			// with their boxes.
			this.updateEnabled();
		}
	}

	/** 設定表示状態情報を反映する */
	void updateEnabled()
	{
		// Each size label and field follows its own checkbox. For example, with only the circle
		// box checked, the radius row is enabled and the square and text rows are disabled.
		boolean selectedDKCircle = this.jCheckBoxCircle.isSelected();
		this.jLabelRadius.setEnabled(selectedDKCircle);
		this.jTextFieldRadius.setEnabled(selectedDKCircle);
		boolean selectedDKRectangle = this.jCheckBoxRectangle.isSelected();
		this.jLabelRectSize.setEnabled(selectedDKRectangle);
		this.jTextFieldRectSize.setEnabled(selectedDKRectangle);
		boolean selectedDKText = this.jCheckBoxText.isSelected();
		this.jLabelTextHeight.setEnabled(selectedDKText);
		this.jTextFieldTextHeight.setEnabled(selectedDKText);
	}

	/** 出力内容とオプションの各チェックボックスの有効・無効を設定する */
	public void initialize(boolean checkedPoint, boolean checkedPolyline, boolean confirmPoint, boolean confirmPolyline, boolean skipOK)
	{
		// Disabling a box does not clear its selection. The is* getters for these five boxes check
		// isEnabled first, so a disabled box reports false whatever it shows.
		this.jCheckBoxCheckedPoint.setEnabled(checkedPoint);
		this.jCheckBoxCheckedPolyline.setEnabled(checkedPolyline);
		this.jCheckBoxConfirmPoint.setEnabled(confirmPoint);
		this.jCheckBoxConfirmPolyline.setEnabled(confirmPolyline);
		this.jCheckBoxSkipOK.setEnabled(skipOK);
		// This only refreshes the shape size rows, which these five flags do not affect.
		this.updateEnabled();
	}

	/**
	 * 入力項目が正しいかどうかを返す
	 * 
	 * @return 正しければtrue。
	 */
	boolean checkValid()
	{
		// The checks run in a fixed order (circle, then square, then text) and stop at the first
		// field that fails. The label text is passed so that the message can name the field.
		// Unchecked shapes are not validated at all.
		if (this.jCheckBoxCircle.isSelected())
		{
			if (!SwingUtil.checkPositiveDouble(this.title, this.jLabelRadius.getText(), this.jTextFieldRadius))
			{
				return false;
			}
		}
		if (this.jCheckBoxRectangle.isSelected())
		{
			if (!SwingUtil.checkPositiveDouble(this.title, this.jLabelRectSize.getText(), this.jTextFieldRectSize))
			{
				return false;
			}
		}
		if (this.jCheckBoxText.isSelected())
		{
			if (!SwingUtil.checkPositiveDouble(this.title, this.jLabelTextHeight.getText(), this.jTextFieldTextHeight))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 円エンティティの場合の半径が入力されている場合に、その半径を返す。
	 */
	public double getRadius()
	{
		// Returns 0 when circles are off, so a caller gets 0 rather than the stale text, for
		// example "0.5", from a disabled field.
		if (this.jCheckBoxCircle.isSelected())
		{
			return StringUtil.parseDouble(this.jTextFieldRadius.getText());
		}
		return 0d;
	}

	/**
	 * ポリラインエンティティ(正方形)の場合の、幅・高さが入力されている場合に、その値を返す。
	 */
	public double getRectSize()
	{
		if (this.jCheckBoxRectangle.isSelected())
		{
			// Like getRadius, this returns 0 when squares are unchecked. Its value is assumed to
			// have passed checkValid.
			return StringUtil.parseDouble(this.jTextFieldRectSize.getText());
		}
		return 0d;
	}

	/**
	 * テキストエンティティの場合の、文字高さが入力されている場合に、その値を返す。
	 */
	public double getTextHeight()
	{
		if (this.jCheckBoxText.isSelected())
		{
			// Returns 0 when text entities are unchecked. A parse of a field that was not
			// validated goes straight to StringUtil.parseDouble.
			return StringUtil.parseDouble(this.jTextFieldTextHeight.getText());
		}
		return 0d;
	}

	/**
	 * 選択されているか
	 * 
	 * @return 選択されていれば true
	 */
	public boolean isPoint()
	{
		// Unlike the content getters, the shape getters ignore the enabled state, because
		// initialize never disables the shape boxes.
		return this.jCheckBoxPoint.isSelected();
	}

	/**
	 * 選択されているか
	 * 
	 * @return 選択されていれば true
	 */
	public boolean isCircle()
	{
		return this.jCheckBoxCircle.isSelected();
	}

	/**
	 * 選択されているか
	 * 
	 * @return 選択されていれば true
	 */
	public boolean isRectangle()
	{
		return this.jCheckBoxRectangle.isSelected();
	}

	/**
	 * 選択されているか
	 * 
	 * @return 選択されていれば true
	 */
	public boolean isText()
	{
		return this.jCheckBoxText.isSelected();
	}

	/**
	 * チェックリストの点を出力するかどうか
	 * 
	 * @return 出力するなら true
	 */
	public boolean isCheckedPoint()
	{
		// A box that is disabled through initialize reads as false even if it was saved as
		// checked. For example, initialize(true, false, true, true, true) makes this return the
		// selection but makes isCheckedPolyline return false.
		if (this.jCheckBoxCheckedPoint.isEnabled())
		{
			return this.jCheckBoxCheckedPoint.isSelected();
		}
		return false;
	}

	/**
	 * チェックリストのポリラインを出力するかどうか
	 * 
	 * @return 出力するなら true
	 */
	public boolean isCheckedPolyline()
	{
		if (this.jCheckBoxCheckedPolyline.isEnabled())
		{
			return this.jCheckBoxCheckedPolyline.isSelected();
		}
		return false;
	}

	/**
	 * 確認リストの点を出力するかどうか
	 * 
	 * @return 出力するなら true
	 */
	public boolean isConfirmPoint()
	{
		if (this.jCheckBoxConfirmPoint.isEnabled())
		{
			return this.jCheckBoxConfirmPoint.isSelected();
		}
		return false;
	}

	/**
	 * 確認リストのポリラインを出力するかどうか
	 * 
	 * @return 出力するなら true
	 */
	public boolean isConfirmPolyline()
	{
		if (this.jCheckBoxConfirmPolyline.isEnabled())
		{
			return this.jCheckBoxConfirmPolyline.isSelected();
		}
		return false;
	}

	/**
	 * OK項目を出力しないかどうか
	 * 
	 * @return 出力しないなら true
	 */
	public boolean isSkipOK()
	{
		// True means OK items are left out. The box also reads false while it is disabled.
		if (this.jCheckBoxSkipOK.isEnabled())
		{
			return this.jCheckBoxSkipOK.isSelected();
		}
		return false;
	}

	/** INIファイルに保存ボタンが選択された */
	private void processButtonInitSave()
	{
		// A null result from the file dialog means the save was cancelled, and in that case
		// nothing is written or reported.
		File fileSaveDxf = DialogInit.getFileSave(this.title, this);
		if (fileSaveDxf != null)
		{
			{
				// The shared chooser's current selection is logged before and after it is applied
				// again. This does not affect the file that is written, which is always
				// fileSaveDxf.
				File fileSaveNew = this.jFileChooser.getSelectedFile();
				if (fileSaveNew != null)
				{
					Chk.wrt("CheckedWriteDxf1Panel::processButtonInitSave fileSaveDxf = " + fileSaveNew.getAbsolutePath());
					this.jFileChooser.setSelectedFile(fileSaveNew);
					fileSaveNew = this.jFileChooser.getSelectedFile();
					Chk.wrt("CheckedWriteDxf1Panel::processButtonInitSave fileSaveNew = " + fileSaveNew.getAbsolutePath());
				}
			}
			// All controls are written to the chosen file first. Only after that is the save
			// reported and the report view scrolled to its last row.
			this.updateIni(false, fileSaveDxf);
			this.reportable.reportSave(fileSaveDxf, "");
			this.reportable.showLastRow();
		}
	}

	/** INIファイルから読込ボタンが選択された */
	private void processButtonInitOpen()
	{
		// The loaded values replace the current ones right away, including the shape checkboxes,
		// and updateIni then brings the size fields back in line.
		File fileOpen = DialogInit.getFileOpen(this.title, this);
		if (fileOpen != null)
		{
			this.updateIni(true, fileOpen);
		}
	}

}
