/*
 * Polls a Measurable every 100 ms with a Swing timer and mirrors its progress and activity text in
 * a ProgressDialog. spawn queues startMonitor on the event thread, and startMonitor builds the
 * dialog and starts the timer. Each tick checks first for cancellation, which also calls stopTask,
 * then for progress of 100 or more. Either case closes the dialog and stops the timer.
 */
package ixdefen.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ixdefen.swing.ProgressDialog;

public class Monitor implements ActionListener {
	
	private static final boolean USE_PROGRESS_DIALOG = true;

	private ProgressDialog progressDialog = null;
	
	private ProgressMonitor progressMonitor = null;
	private Measurable measurable;
	private Timer timer;
	private String message;
	private boolean isStopped = false;
	
	public Monitor(
			Measurable measurable, 
			String message
			){
		this.measurable = measurable;
		this.message = message;
	}
	
	/**
	 * Runs startMonitor on the event thread so the caller returns at once.
	 */
	public void spawn(final Component component){
		Runnable r = new Runnable(){
		    @Override
		    public void run(){
		    	startMonitor(component);
		    }
		};
		SwingUtilities.invokeLater(r);
	}
	
	public void startMonitor(Component component){
		progressDialog = new ProgressDialog(message,null);
		// The dialog is assigned before the timer starts, so once ticks run the null guard passes
		// and timer is set when a tick needs to stop it.
		timer = new Timer(100, this);
		timer.start();
		
		progressDialog.pack();
		progressDialog.setLocationToCenter(component);
		progressDialog.setVisible(true);
	}
	
    @Override
    public synchronized void actionPerformed(ActionEvent event) {
    	// Ignores ticks that arrive before startMonitor has created the dialog.
    	if(progressDialog==null) return ;
		if( progressDialog.isCanceled()){
			isStopped = true;
			progressDialog.close();
			timer.stop();
			measurable.stopTask();
			return;
		}
		int progress=measurable.getProgress();
		if( progress>=100){
			isStopped = true;
			progressDialog.close();
			timer.stop();
			return;
		}
		String activity=measurable.getActivity();
		// A null activity is shown as an empty note rather than passed through.
		if(activity!=null){
			progressDialog.setNote0(activity);
		}else{
			progressDialog.setNote0("");
		}
		progressDialog.setProgress(progress);
    }
}
