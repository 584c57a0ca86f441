/*
 * Builds the toolbar for the land view: a zoom slider, a vertical-scale combo box, reference-point
 * fields with a change button, and, depending on AppOpt.getOptKeyType, a rotation-reset button and
 * a select-to-3D button. Each user edit goes to AppMediator, usually for the panel returned by
 * getPanelIndex(-1). updateZoomSlider and updateRefCoord let the mediator push its state back into
 * these widgets. The three reference fields are created in createRefPanel, which the constructor
 * runs, and they are read by changeRefCoord and written by updateRefCoord.
 */
package ixdefen.main;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

class LandToolBar extends JToolBar {

	private AppMediator appMediator;
	private JSlider zoomSlider;
	private JTextField refXField;
	private JTextField refYField;
	private JTextField refZField;
	/**
	 * Margin by which an entered reference point may lie outside the data box; for example, with
	 * minY 0 an X entry of -100 is accepted and -100.1 is rejected.
	 */
	private final double REF_OFFSET = 100;

	LandToolBar(AppMediator appMediator) {
		this.appMediator = appMediator;
		JButton button;

		add(createSeparator());

		add(new JLabel("ズーム"));
		zoomSlider = createZoomSlider();
		add(zoomSlider);

		add(createSeparator());

		add(new JLabel("鉛直方向スケール　"));
		add(createElevationComboBox());



		add(this.createSeparator());

		add(this.createRefPanel());


		// Key types 2 to 59 and 61 to 65 add a separator and a button that calls resetRotation; 60
		// and any other value add neither.
		switch (AppOpt.getOptKeyType()) {
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
			add(this.createSeparator());

			button = new JButton("鉛直表示");
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					appMediator.resetRotation();
				}
			});
			add(button);
			break;

		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			add(this.createSeparator());

			button = new JButton("鉛直表示");
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					appMediator.resetRotation();
				}
			});
			add(button);
			break;
		}

		// Only key type 11 gets this button; JToolBar.add wraps the mediator's action in a
		// JButton, whose text is then replaced and whose tooltip is copied from the action's
		// "ToolTipText" value.
		switch (AppOpt.getOptKeyType()) {
		case 11:
			AbstractAction action;

			action = appMediator.getAction("To3DSelectAction");
			button = this.add(action);
			button.setText("３次元化(選択)");
			button.setToolTipText((String)action.getValue("ToolTipText"));
			break;

		}
	}

	private JSlider createZoomSlider() {
		JSlider slider = new JSlider(0, 600, 200);
		slider.setPaintTicks(true);
		slider.setMajorTickSpacing(100);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				int value = ((JSlider) ce.getSource()).getValue();
				// slider range 0..600 maps logarithmically onto zoom 0.00001..10
				double newScale;
				switch (value) {
				case 0:
					newScale = 0.00001;
					break;
				case 600:
					newScale = 10;
					break;
				default:
					newScale = Math.pow(0.1, 6 - (double)(value) / 100 - 1);
					break;
				}
				// The zoom is applied to the panel the mediator reports for index -1.
				int panelIdx = appMediator.getPanelIndex(-1);
				appMediator.setZoomScale(newScale, 2, panelIdx);
			}
		});

		return slider;
	}

	void initZoomSlider() {
		// Value 200 corresponds to zoom 0.001 under the slider mapping; setValue fires the change
		// listener when the value differs.
		zoomSlider.setValue(200);
	}

	private JComboBox createElevationComboBox() {
		JComboBox comboBox = new JComboBox();
		String item;
		// Counts the items added so that the drop-down can show all 13 entries without scrolling.
		int rowNum = 0;

		item = "0.0001";
		comboBox.addItem(item);
		rowNum++;
		item = "0.001";
		comboBox.addItem(item);
		rowNum++;
		item = "0.01";
		comboBox.addItem(item);
		rowNum++;
		item = "0.1";
		comboBox.addItem(item);
		rowNum++;
		item = "0.2";
		comboBox.addItem(item);
		rowNum++;
		item = "0.5";
		comboBox.addItem(item);
		rowNum++;
		item = "1.0";
		comboBox.addItem(item);
		rowNum++;
		item = "2.0";
		comboBox.addItem(item);
		rowNum++;
		item = "5.0";
		comboBox.addItem(item);
		rowNum++;
		item = "10.0";
		comboBox.addItem(item);
		rowNum++;
		item = "20.0";
		comboBox.addItem(item);
		rowNum++;
		item = "50.0";
		comboBox.addItem(item);
		rowNum++;
		item = "100.0";
		comboBox.addItem(item);
		rowNum++;

		// The default is selected before the listener is attached, so this initial choice does not
		// call setElevationScale.
		comboBox.setSelectedItem("1.0");
		comboBox.setMaximumRowCount(rowNum);
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection also fires a DESELECTED event for the old item; only the
				// newly selected item is applied.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					double value = Util.parseDouble((String) e.getItem());
					// A parsed value of 0 falls back to a scale of 1.
					if (value == 0) {
						value = 1;
					}
					int panelIdx = appMediator.getPanelIndex(-1);
					appMediator.setElevationScale(value, panelIdx, true);
				}
			}
		});

		return comboBox;
	}

	private JPanel createRefPanel() {
		JLabel label;
		JButton button;

		JPanel panel = new JPanel();

		refXField = new JTextField(10);
		refYField = new JTextField(10);
		refZField = new JTextField(10);

		label = new JLabel("参照点座標　X");
		panel.add(label);
		panel.add(refXField);
		label = new JLabel(" Y");
		panel.add(label);
		panel.add(refYField);
		label = new JLabel(" Z");
		panel.add(label);
		panel.add(refZField);


		button = new JButton("変更");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changeRefCoord();
			}
		});
		panel.add(button);

		return panel;
	}

	/**
	 * Parses the fields in order and stops at the first one that fails, with a warning naming it;
	 * a missing data box is only logged; each coordinate must then lie within REF_OFFSET of the
	 * data box, otherwise a warning shows the violated bound and no update is made.
	 */
	private void changeRefCoord() {
		Point3d newRef = new Point3d();

		// the X field holds the point's y value and the Y field its x value
		try {
			newRef.y = Util.parseDoubleException(refXField.getText());
		} catch (NumberFormatException e) {
			appMediator.showWarningDialog("X座標に誤りがあります");
			return;
		}

		try {
			newRef.x = Util.parseDoubleException(refYField.getText());
		} catch (NumberFormatException e) {
			appMediator.showWarningDialog("Y座標に誤りがあります");
			return;
		}

		try {
			newRef.z = Util.parseDoubleException(refZField.getText());
		} catch (NumberFormatException e) {
			appMediator.showWarningDialog("Z座標に誤りがあります");
			return;
		}

		Rect3d totalDataBox = appMediator.getTotalDataBox();
		if (totalDataBox == null) {
			ErrorLog.println("LandToolber::changeRefCoord null rect3d");
			return;
		}

		if (newRef.y < totalDataBox.minY - REF_OFFSET) {
			appMediator.showWarningDialog("X座標が地図データの範囲" + totalDataBox.minY + "より小さくなっています");
			return;
		} else if (newRef.y > totalDataBox.maxY + REF_OFFSET) {
			appMediator.showWarningDialog("X座標が地図データの範囲" + totalDataBox.maxY + "より大きくなっています");
			return;
		}

		if (newRef.x < totalDataBox.minX - REF_OFFSET) {
			appMediator.showWarningDialog("Y座標が地図データの範囲" + totalDataBox.minX + "より小さくなっています");
			return;
		} else if (newRef.x > totalDataBox.maxX + REF_OFFSET) {
			appMediator.showWarningDialog("Y座標が地図データの範囲" + totalDataBox.maxX + "より大きくなっています");
			return;
		}

		if (newRef.z < totalDataBox.minZ - REF_OFFSET) {
			appMediator.showWarningDialog("Z座標が地図データの範囲" + totalDataBox.minZ + "より小さくなっています");
			return;
		} else if (newRef.z > totalDataBox.maxZ + REF_OFFSET) {
			appMediator.showWarningDialog("Z座標が地図データの範囲" + totalDataBox.maxZ + "より大きくなっています");
			return;
		}

		// Reached only when all three values parsed and passed the range checks.
		appMediator.updateRefCoord(newRef, 2, 0);
	}

	private JSeparator createSeparator() {
		// A vertical separator that keeps its natural width but has a preferred height of 10.
		JSeparator sep = new JSeparator(JSeparator.VERTICAL);
		Dimension dim = sep.getPreferredSize();
		sep.setPreferredSize(new Dimension(dim.width, 10));
		return sep;
	}

	void updateRefCoord(Point3d ref) {
		// Writes y into the X field and x into the Y field, matching the way changeRefCoord parses
		// them back.
		refXField.setText(Fmt.fmt(ref.y));
		refYField.setText(Fmt.fmt(ref.x));
		refZField.setText(Fmt.fmt(ref.z));
	}

	void updateZoomSlider(double scale) {
		// Inverts the slider mapping by searching for the first value i from 0 whose scale is at
		// least the given one; for example, 0.002 gives 231, since i=230 yields about 0.001995 and
		// i=231 about 0.002042. setValue fires the change listener when the value changes, so the
		// mediator then receives the scale for that slider position.
		if (scale <= 0.00001) {
			zoomSlider.setValue(0);
		} else if (scale >= 10) {
			zoomSlider.setValue(600);
		} else {
			double p = 6;
			for (int i = 0; i < 600; i++) {
				if (Math.pow(0.1, p - (double)(i) / 100 - 1) >= scale) {
					zoomSlider.setValue(i);
					return;
				}
			}
			// Reached when the scale exceeds the value at i=599, which is about 9.77.
			zoomSlider.setValue(600);
		}
	}
}
