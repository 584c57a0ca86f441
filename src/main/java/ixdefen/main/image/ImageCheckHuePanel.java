/*
 * Lets the user choose a hue range in degrees and a white or black fill, then hands them to the
 * right-hand image's hue replacement for every left/right image pair whose full names match. The
 * two sliders only copy their values into the text fields, and processing reads the text fields,
 * so typed values take precedence over slider positions. The display button drives
 * processDisplay0, which pairs the images, calls processDisplay1 once per pair and then redraws
 * once. The mediator is set only by the one-argument constructor, and every display action goes
 * through it.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixdefen.file.image.ImageData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/**
 * 色相(hue)の範囲を指定して、範囲外の画素を背景色で置き換えるパネル
 */
public class ImageCheckHuePanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	// ミーディエータ
	private AppMediator appMediator;
	
	/**
	 * Both sliders run from 0 to 360 degrees with 30-degree major ticks and snapping, so the
	 * values they push into the text fields are multiples of 30.
	 */
	private JSlider jSliderHueMin = new JSlider();
	private JSlider jSliderHueMax = new JSlider();
	/**
	 * These fields hold the range that processDisplay1 actually uses, and the user can type values
	 * that no slider position produces, such as the initial 60 and 210.
	 */
	private JTextField jTextFieldValueMin;
	private JTextField jTextFieldValueMax;
	// 範囲外の色＝背景色
	private JRadioButton jRadioButtonBackgroundBlack = new JRadioButton("黒");
	private JRadioButton jRadioButtonBackgroundWhite = new JRadioButton("白");
	
	public ImageCheckHuePanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{304, 0};
		gridBagLayout.rowHeights = new int[]{193, 238, 31, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel jPanelImageHueHSV = new JPanel();
		GridBagConstraints gbc_jPanelImageHueHSV = new GridBagConstraints();
		gbc_jPanelImageHueHSV.anchor = GridBagConstraints.NORTH;
		gbc_jPanelImageHueHSV.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelImageHueHSV.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelImageHueHSV.gridx = 0;
		gbc_jPanelImageHueHSV.gridy = 0;
		add(jPanelImageHueHSV, gbc_jPanelImageHueHSV);
		jPanelImageHueHSV.setLayout(new BorderLayout(0, 0));
		
		JLabel jLabelHSV = new JLabel("");
		jLabelHSV.setIcon(new ImageIcon(ImageCheckHuePanel.class.getResource("/ixdefen/main/image/hsv_degee.gif")));
		jPanelImageHueHSV.add(jLabelHSV, BorderLayout.CENTER);
		
		JPanel jPanelRange = new JPanel();
		GridBagConstraints gbc_jPanelRange = new GridBagConstraints();
		gbc_jPanelRange.anchor = GridBagConstraints.WEST;
		gbc_jPanelRange.fill = GridBagConstraints.VERTICAL;
		gbc_jPanelRange.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelRange.gridx = 0;
		gbc_jPanelRange.gridy = 1;
		add(jPanelRange, gbc_jPanelRange);
		GridBagLayout gbl_jPanelRange = new GridBagLayout();
		gbl_jPanelRange.columnWidths = new int[]{304, 0};
		gbl_jPanelRange.rowHeights = new int[]{66, 66, 41, 45, 0};
		gbl_jPanelRange.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_jPanelRange.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelRange.setLayout(gbl_jPanelRange);
		
		JPanel jPanelRangeMin = new JPanel();
		jPanelRangeMin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "色相(hue)の最小値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_jPanelRangeMin = new GridBagConstraints();
		gbc_jPanelRangeMin.anchor = GridBagConstraints.NORTH;
		gbc_jPanelRangeMin.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelRangeMin.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelRangeMin.gridx = 0;
		gbc_jPanelRangeMin.gridy = 0;
		jPanelRange.add(jPanelRangeMin, gbc_jPanelRangeMin);
		jPanelRangeMin.setLayout(new BorderLayout(0, 0));
		
		// The listener is attached before setValue(90) below, so it fires during construction
		// while jTextFieldValueMin is still null, and processSliderMin's null check covers that
		// call.
		jSliderHueMin.addChangeListener(new javax.swing.event.ChangeListener() 
		{
			public void stateChanged(ChangeEvent ce) 
			{
				processSliderMin();
			}
		});
		jSliderHueMin.setPaintLabels(true);
		jSliderHueMin.setSnapToTicks(true);
		jSliderHueMin.setPaintTicks(true);
		jSliderHueMin.setMajorTickSpacing(30);
		jSliderHueMin.setMaximum(360);
		jSliderHueMin.setValue(90);
		jPanelRangeMin.add(jSliderHueMin, BorderLayout.CENTER);
		
		JPanel jPanelRangeMax = new JPanel();
		jPanelRangeMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "色相(hue)の最大値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_jPanelRangeMax = new GridBagConstraints();
		gbc_jPanelRangeMax.anchor = GridBagConstraints.NORTH;
		gbc_jPanelRangeMax.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelRangeMax.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelRangeMax.gridx = 0;
		gbc_jPanelRangeMax.gridy = 1;
		jPanelRange.add(jPanelRangeMax, gbc_jPanelRangeMax);
		jPanelRangeMax.setLayout(new BorderLayout(0, 0));
		
		jSliderHueMax.addChangeListener(new javax.swing.event.ChangeListener() 
		{
			public void stateChanged(ChangeEvent ce) 
			{
				processSliderMax();
			}
		});
		jSliderHueMax.setPaintLabels(true);
		jSliderHueMax.setSnapToTicks(true);
		jSliderHueMax.setMajorTickSpacing(30);
		jSliderHueMax.setPaintTicks(true);
		jSliderHueMax.setMaximum(360);
		jSliderHueMax.setValue(180);
		jPanelRangeMax.add(jSliderHueMax, BorderLayout.SOUTH);
		
		JPanel jPanelValueHanic = new JPanel();
		jPanelValueHanic.setBorder(new TitledBorder(null, "色相(hue)の範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_jPanelValueHanic = new GridBagConstraints();
		gbc_jPanelValueHanic.anchor = GridBagConstraints.NORTHWEST;
		gbc_jPanelValueHanic.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelValueHanic.gridx = 0;
		gbc_jPanelValueHanic.gridy = 2;
		jPanelRange.add(jPanelValueHanic, gbc_jPanelValueHanic);
		jPanelValueHanic.setLayout(new GridLayout(0, 2, 0, 0));
		
		jTextFieldValueMin = new JTextField();
		// This runs after the slider listeners have already fired, so the field starts at 60
		// rather than at the slider's 90.
		jTextFieldValueMin.setText("60");
		jPanelValueHanic.add(jTextFieldValueMin);
		jTextFieldValueMin.setColumns(10);
		
		jTextFieldValueMax = new JTextField();
		jTextFieldValueMax.setText("210");
		jTextFieldValueMax.setColumns(10);
		jPanelValueHanic.add(jTextFieldValueMax);
		
		JPanel jPanelDepth = new JPanel();
		jPanelDepth.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲外の色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridBagConstraints gbc_jPanelDepth = new GridBagConstraints();
		gbc_jPanelDepth.anchor = GridBagConstraints.WEST;
		gbc_jPanelDepth.fill = GridBagConstraints.VERTICAL;
		gbc_jPanelDepth.gridx = 0;
		gbc_jPanelDepth.gridy = 3;
		jPanelRange.add(jPanelDepth, gbc_jPanelDepth);
		jPanelDepth.setLayout(new GridLayout(0, 2, 0, 0));
		
		// White is the initial fill, and processDisplay1 treats any state other than a selected
		// black button as white.
		jRadioButtonBackgroundWhite.setSelected(true);
		jPanelDepth.add(jRadioButtonBackgroundWhite);
		jPanelDepth.add(jRadioButtonBackgroundBlack);
		
		JPanel jPanelEXO = new JPanel();
		GridBagConstraints gbc_jPanelEXO = new GridBagConstraints();
		gbc_jPanelEXO.anchor = GridBagConstraints.NORTH;
		gbc_jPanelEXO.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelEXO.gridx = 0;
		// This takes grid row 2 of the outer layout, below the hue picture in row 0 and the range
		// controls in row 1.
		gbc_jPanelEXO.gridy = 2;
		add(jPanelEXO, gbc_jPanelEXO);
		
		JButton buttonDispaly0 = new JButton("表示");
		buttonDispaly0.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				processDisplay0();
			}		
		});
		jPanelEXO.add(buttonDispaly0);
	}
	
	/**
	 * コンストラクタ２
	 */
	public ImageCheckHuePanel(AppMediator mediator) 
	{
		// this() builds every component first, so the group below receives the fully created
		// buttons; only this constructor groups them and sets the mediator.
		this();
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(jRadioButtonBackgroundBlack);
		buttonGroup.add(jRadioButtonBackgroundWhite);
		appMediator = mediator;
	}
	
	/**
	 * スライダ０で処理
	 */
	private void processSliderMin()
	{
		// This runs on every change event, including intermediate positions while dragging, and
		// writes the value as a plain integer string.
		int value = jSliderHueMin.getValue();
		if(jTextFieldValueMin != null) jTextFieldValueMin.setText(Integer.toString(value));
	}
	
	/**
	 * スライダ１で処理
	 */
	private void processSliderMax()
	{
		int value = jSliderHueMax.getValue();
		if(jTextFieldValueMax != null) jTextFieldValueMax.setText(Integer.toString(value));
	}
	
	/**
	 * 表示0をクリックした
	 */
	private void processDisplay0()
	{
		// Judging by the warning texts, index 1 is the left display panel and index 2 the right
		// one; a null array stops with a warning before any image is touched.
		int index1 = 1;
		ImageMediator[] mediatorArray1 = appMediator.getImageMediatorArray(index1);
		if(mediatorArray1 == null)
		{
			appMediator.showWarningDialog("左側の表示パネルに画像がありません");
			return;
		}
		int index2 = 2;
		ImageMediator[] mediatorArray2 = appMediator.getImageMediatorArray(index2);
		if(mediatorArray2 == null)
		{
			appMediator.showWarningDialog("右側の表示パネルに画像がありません");
			return;
		}
		boolean isDraw = false;
		int c1 = mediatorArray1.length;
		// Every left/right pair with identical full names is processed, so with two left images
		// named A and one right image named A, the right image is processed twice, once for each
		// left source.
		for(int i1 = 0; i1 < c1; i1++)
		{
			ImageData imageData1 = mediatorArray1[i1].getImageData();
			// ２つの画像のファイル名が同じなら以下の処理
			String fullName1 = imageData1.getFullName();
			int c2 = mediatorArray2.length;
			for(int i2 = 0; i2 < c2; i2++)
			{
				ImageData imageData2 = mediatorArray2[i2].getImageData();
				String fullName2 = imageData2.getFullName();
				if(fullName1.compareTo(fullName2) == 0) 
				{
					processDisplay1(imageData1, imageData2);
					// 再表示
					isDraw = true;
				}
			}
		}
		// A single redraw after all pairs replaces one repaint per match, and nothing is redrawn
		// when no names match.
		if(isDraw) appMediator.draw2D(1);
	}
	
	/**
	 * 表示1をクリックした
	 */
	private void processDisplay1(ImageData imageData1, ImageData imageData2)
	{
		
		// The range is read from the text fields at click time, not from the sliders.
		String strValueMin = jTextFieldValueMin.getText();
		String strValueMax = jTextFieldValueMax.getText();
		double valueMin = StringUtil.parseDouble(strValueMin);
		double valueMax = StringUtil.parseDouble(strValueMax);
		Chk.wrt("ImageCheckHuePanel::processDisplay valueMin=" + valueMin + " valueMax=" + valueMax);
		// 検索範囲外の色
		int backColor = 0;
		// 0xFFFFFFFF is opaque white as an ARGB int (equal to -1), and 0 has every channel at
		// zero.
		if(jRadioButtonBackgroundBlack.isSelected())
		{
			backColor = 0;
		}
		else
		{
			backColor = 0xFFFFFFFF;
		}
		// カーソルを砂時計に変える
		LandFrame landFrame = appMediator.getLandFrame();
		// The original cursor is saved so that the finally block can restore it even if
		// processReplaceByHue throws; the work runs synchronously on the event thread that
		// delivered the click.
		Cursor cursorBackup = landFrame.getCursor();
		Cursor cursorTmp = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorTmp);
		try
		{
			// imageData2, from the right panel, is the object that is processed, and imageData1,
			// from the left panel, is passed in as the source.
			imageData2.processReplaceByHue(imageData1, valueMin, valueMax, backColor);
		}
		finally
		{
			landFrame.setCursor(cursorBackup);
		}
	}
}
