/*
 * Plays one of five preset sound files on a background thread, keeping the playing clip in one
 * static field so that a new sound, or stopPlay, stops and closes whatever is still playing.
 * soundWave0 starts the thread. soundWave1 maps the type to a file, replaces the current clip,
 * waits about as long as playback lasts, and then closes the clip only if no later call has
 * replaced it.
 */
package ixdefen.util;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * 音声を鳴らすクラス
 */
public class SoundClip {
	
	public final static int SOUND_TYPE_NOTIFY_WAV = 0;
	public final static int SOUNT_TYPE_RINGOUT_WAV = 1;
	public final static int SOUNT_TYPE_TADA_WAV = 2;
	public final static int SOUNT_TYPE_GOAL_SOUND = 3;
	public final static int SOUNT_TYPE_LIGHTNING_SOUND = 4;

	/**
	 * Shared by every playback thread and by stopPlay; null when nothing is playing.
	 */
	private static Clip clipCurrent = null;

	/**
	 * 音を鳴らすメソッド
	 * @param soundType
	 * @param count
	 */
	public static void soundWave0(final int soundType, final int count) {
		// Playback and the wait that follows run off the caller's thread, so soundWave0 returns at
		// once.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				soundWave1(soundType, count);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * 音を鳴らすメソッド
	 * @param soundType
	 * @param count
	 */
	@SuppressWarnings("boxing")
	private static void soundWave1(final int soundType, final int count) {
		String filename = null;
		switch (soundType){
		case SOUND_TYPE_NOTIFY_WAV:
			filename = "C:\\WINDOWS\\Media\\notify.wav";
			break;
		case SOUNT_TYPE_RINGOUT_WAV:
			filename = "C:\\WINDOWS\\Media\\ringout.wav";
			break;
		case SOUNT_TYPE_TADA_WAV:
			filename = "C:\\WINDOWS\\Media\\tada.wav";
			break;
		case SOUNT_TYPE_GOAL_SOUND:
			filename = "GoalSound.wav";
			break;
		case SOUNT_TYPE_LIGHTNING_SOUND:
			filename = "LightningSound.wav";
			break;
		// An unknown type is logged and returns before the playing clip is touched.
		default:
			ErrorLog.println("SoundClip::soundWave1 unknown soundType=" + soundType);
			return;
		}
		
		// Stopping the previous clip first means a new sound cuts off the one before it.
		if (null != clipCurrent){
			clipCurrent.stop();
			clipCurrent.close();
		}
		
		clipCurrent = null;
		try {
			File fileAudio = new File(filename);
			if (!fileAudio.exists()){
				Chk.wrt("SoundClip::soundWave1 not exist [" + fileAudio.getAbsolutePath() + ":");
				return;
			}
			AudioInputStream inputStream3 = AudioSystem.getAudioInputStream(fileAudio);
			AudioFormat format3 = inputStream3.getFormat();
			DataLine.Info info = new DataLine.Info(Clip.class, format3);
			clipCurrent = (Clip)AudioSystem.getLine(info);
			clipCurrent.open(inputStream3);
			// loop(count) starts playback and returns without waiting for it to finish.
			clipCurrent.loop(count);

		} catch (UnsupportedAudioFileException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (LineUnavailableException e1) {
			e1.printStackTrace();
		}
		
		//	クリップを取得できなかった場合は何もしない
		if (null == clipCurrent){
			return;
		}
		
		Clip clipMine = clipCurrent;
		long microsecondLength = clipCurrent.getMicrosecondLength();
		Chk.wrt("SoundClip::soundWave1 micrsecond=" + microsecondLength);
		
		try {
			// The clip length is converted to milliseconds and multiplied by count: a 1,500,000
			// microsecond clip with count 2 waits 1500 × 2 = 3000 ms.
			Thread.sleep((microsecondLength / 1000) * count);
		} catch (InterruptedException e1) {}
		
		// Comparing with clipMine skips the close when stopPlay or a newer call has already
		// cleared or replaced the shared clip.
		if (null != clipCurrent && clipMine == clipCurrent){
			clipCurrent.stop();
			clipCurrent.close();
			clipCurrent = null;
		} else {
			Chk.wrt("SoundClip::soundWave1 null clipCurrent before stop");
		}
	}

	public static final void stopPlay() {
		if (null != clipCurrent) {
			clipCurrent.stop();
			clipCurrent.close();
			clipCurrent = null;
		}
	}
}
