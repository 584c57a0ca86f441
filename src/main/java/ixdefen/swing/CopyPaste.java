/*
 * Gives a JTextField a right-click menu with Copy, plus Paste when the field is editable.
 * doTextField is meant to be called from a mouse listener; it ignores any event that is not a
 * popup trigger on a JTextField and builds a fresh menu for each event.
 */
package ixdefen.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CopyPaste
{
	/**
	 * A null event, a non-trigger event, or any source other than a JTextField returns without
	 * showing anything.
	 */
	public static void doTextField(MouseEvent mouseEvent)
	{
		if (mouseEvent == null)
			return;
		if (! mouseEvent.isPopupTrigger())
			return;
		
		Object obj = mouseEvent.getSource();
		if (obj == null)
			return;
		
		if (! (obj instanceof JTextField))
			return;
		final JTextField jTextField = (JTextField) obj;
		// A new menu is built each time, so the Paste item always matches the field's current
		// editable state.
		final JPopupMenu jPopupMenu = createPopupMenu(jTextField);
		
		if (mouseEvent.isPopupTrigger())
			jPopupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
	}
	
	//--------------------------------------------------------------------------------------

	private static JPopupMenu createPopupMenu(JTextField jTextField)
	{
		final JPopupMenu jPopupMenu = new JPopupMenu("jPopupMenu");
		jPopupMenu.add(createItemCopy(jTextField));
		// Read-only fields get no Paste item at all.
		if (jTextField.isEditable())
			jPopupMenu.add(createItemPaste(jTextField));
		return jPopupMenu;
	}

	//--------------------------------------------------------------------------------------

	private static JMenuItem createItemCopy(JTextField jTextField)
	{
		JMenuItem jMenuItem = new JMenuItem("コピー");
		jMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// With a selection, only the selected text is copied.
				if (jTextField.getSelectedText() != null)
					jTextField.copy();
				else
				{
					// With no selection, the whole text is copied; the old selection bounds are
					// saved first and restored after the copy, so the caret and selection look
					// unchanged to the user.
					int loc0 = jTextField.getSelectionStart();
					int loc1 = jTextField.getSelectionEnd();
					jTextField.selectAll();
					jTextField.copy();
					jTextField.select(loc0, loc1);
				}
			}
		});
		return jMenuItem;
	}

	private static JMenuItem createItemPaste(JTextField jTextField)
	{
		JMenuItem jMenuItem = new JMenuItem("貼り付け");
		jMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Uses the standard JTextField paste, which acts on the current selection or the
				// caret.
				jTextField.paste();
			}
		});
		return jMenuItem;
	}
}
