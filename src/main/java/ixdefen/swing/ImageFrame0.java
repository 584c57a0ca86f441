/*
 * Flashes an image file centered over a panel for a set number of milliseconds, using a
 * transparent JWindow; the JFrame itself is never shown. The constructor blocks its calling thread
 * for the whole duration, then disposes the window.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

import ixdefen.util.ErrorLog;

public class ImageFrame0 extends JFrame {

	/**
	 * Create the frame.
	 */
	public ImageFrame0( File imageFile, int duration, JPanel parent ) {

		// A missing file is only logged, and the icon is still built.
		if ( imageFile.exists() == false ) {
			ErrorLog.println( "ImageFrame0::ImageFrame0 not exist " + imageFile.getAbsolutePath() );
		}

		ImageIcon icon = new ImageIcon( imageFile.getAbsolutePath() );
		JButton button = new JButton( icon );
		button.setContentAreaFilled( false );		// 背景を透明に
		button.setBorderPainted( false );			// 枠を消す

		JWindow dialog = new JWindow();
		dialog.setBackground( new Color( 0, true ) );	// ウインドウ背景を透明に
		dialog.getContentPane().add( button, BorderLayout.CENTER );
		dialog.pack();

		setLocationToCenter( parent, dialog );

		dialog.show();		// JPanelの場合と異なり、ここで止まらない
		try {
			// An interrupt is printed, and the window then closes early.
			Thread.sleep( duration );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		dialog.dispose();
	}

	/**
	 * Centers the child over the parent's location, then clamps it onto the screen. Example: a
	 * parent of 800x600 at (100,50) and a child of 200x100 give (400,300). Each coordinate is then
	 * held between 0 and the screen size minus the child's size.
	 */
	private static void setLocationToCenter( JPanel parent, JWindow child ) {

		// 親ウィンドウの中心位置
		Dimension dChild = child.getSize();
		Dimension dParent = parent.getSize();
		Dimension dScreen = child.getToolkit().getScreenSize();

		Point pt = parent.getLocation();
		pt.translate( ( dParent.width - dChild.width ) / 2, ( dParent.height - dChild.height ) / 2 );

		pt.x = Math.max( 0, Math.min( pt.x, dScreen.width - child.getSize().width ) );
		pt.y = Math.max( 0, Math.min( pt.y, dScreen.height - child.getSize().height ) );
		child.setLocation( pt.x, pt.y );

		return;
	}

} // end of class ImageFrame0
