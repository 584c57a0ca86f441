// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：画像を jcodec の H.264 で符号化して動画ファイル（MP4/MOV）に書く。
package com.googlecode.javacv;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.AWTUtil;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * 画像をフレームとして動画ファイルに書く。<BR>
 * 映像は固定フレームレートのH.264。音声は書かない。<BR>
 * 大きさの違う画像は動画の大きさに拡大縮小する。<BR>
 */
public class FFmpegFrameRecorder extends FrameRecorder {
	/** 出力ファイル */
	private final File file;
	/** 動画の幅（H.264の4:2:0に合わせて偶数） */
	private final int imageWidth;
	/** 動画の高さ（偶数） */
	private final int imageHeight;
	/** 音声のチャンネル数（0のみ） */
	private final int audioChannels;
	/** 形式（拡張子、例：mp4） */
	private String format;
	/** フレームレート */
	private double frameRate = 30.0;
	/** 符号化の指定。jcodecには対応する設定がないので保持のみ */
	private final Map<String, String> videoOptions = new LinkedHashMap<String, String>();
	/** 次のフレームの番号（時刻×フレームレート） */
	private long frameNumber;
	/** 書いたフレーム数 */
	private long writtenFrames;
	/** 直前に書いたフレーム（時刻の隙間を埋める） */
	private Picture lastPicture;

	/** 出力チャンネル */
	private SeekableByteChannel channel;
	/** 符号化器 */
	private SequenceEncoder encoder;

	/**
	 * @param file 出力ファイル
	 * @param imageWidth 動画の幅（奇数は1小さい偶数にする）
	 * @param imageHeight 動画の高さ（奇数は1小さい偶数にする）
	 * @param audioChannels 音声のチャンネル数（0のみ対応）
	 */
	public FFmpegFrameRecorder(File file, int imageWidth, int imageHeight, int audioChannels) {
		this.file = file;
		this.imageWidth = imageWidth & ~1;
		this.imageHeight = imageHeight & ~1;
		this.audioChannels = audioChannels;
	}

	/**
	 * 形式を指定する。
	 * @param format 拡張子（mp4, mov, m4v）。nullはファイル名の拡張子
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * フレームレートを指定する。
	 * @param frameRate 1秒あたりのフレーム数
	 */
	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * 符号化の指定を加える。
	 * @param key 名前（例：preset）
	 * @param value 値
	 */
	public void setVideoOption(String key, String value) {
		// The value is stored but never read, whereas JavaCV hands video options to the FFmpeg
		// encoder.
		videoOptions.put(key, value);
	}

	/**
	 * 次に書くフレームの時刻を指定する。先の時刻は直前のフレームを繰り返して埋める。
	 * @param timestamp 時刻（マイクロ秒）
	 */
	public void setTimestamp(long timestamp) {
		frameNumber = Math.round(timestamp * frameRate / 1000000.0);
	}

	@Override
	public void start() throws Exception {
		if (encoder != null) {
			throw new Exception("already started: " + file);
		}
		// JavaCV records audio when the channel count is nonzero; here start throws instead.
		if (audioChannels != 0) {
			throw new Exception("audio is not supported: " + audioChannels + " channels");
		}
		if (imageWidth <= 0 || imageHeight <= 0 || frameRate <= 0) {
			throw new Exception("bad size " + imageWidth + "x" + imageHeight + " or frame rate " + frameRate);
		}
		Format container = container(format != null ? format : extension(file.getName()));
		Rational fps = Rational.reduce((int) Math.round(frameRate * 1000), 1000);
		try {
			channel = NIOUtils.writableChannel(file);
			encoder = new SequenceEncoder(channel, fps, container, Codec.H264, null);
		} catch (IOException e) {
			close();
			throw new Exception("cannot write " + file, e);
		}
		writtenFrames = 0;
		lastPicture = null;
	}

	@Override
	public void record(IplImage image) throws Exception {
		if (encoder == null) {
			throw new Exception("not started: " + file);
		}
		Picture picture = AWTUtil.fromBufferedImageRGB(scale(image.getBufferedImage()));
		try {
			while (lastPicture != null && writtenFrames < frameNumber) {
				encoder.encodeNativeFrame(lastPicture);
				writtenFrames++;
			}
			encoder.encodeNativeFrame(picture);
		} catch (IOException e) {
			throw new Exception("cannot write " + file, e);
		} catch (RuntimeException e) {
			throw new Exception("cannot encode " + file, e);
		}
		writtenFrames++;
		frameNumber = writtenFrames;
		lastPicture = picture;
	}

	@Override
	public void stop() throws Exception {
		if (encoder == null) {
			return;
		}
		try {
			encoder.finish();
		} catch (IOException e) {
			throw new Exception("cannot finish " + file, e);
		} catch (RuntimeException e) {
			throw new Exception("cannot finish " + file, e);
		} finally {
			close();
		}
	}

	@Override
	public void release() throws Exception {
		stop();
	}

	/** チャンネルを閉じる。 */
	private void close() {
		if (channel != null) {
			NIOUtils.closeQuietly(channel);
		}
		channel = null;
		encoder = null;
		lastPicture = null;
	}

	/** 動画の大きさに合わせる。 */
	private BufferedImage scale(BufferedImage image) {
		if (image.getWidth() == imageWidth && image.getHeight() == imageHeight
				&& image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
			return image;
		}
		BufferedImage scaled = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, imageWidth, imageHeight, null);
		g.dispose();
		return scaled;
	}

	/** 拡張子（点なし、小文字）を返す。 */
	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** 形式名から入れ物を決める。 */
	private static Format container(String name) throws Exception {
		String ext = name.startsWith(".") ? name.substring(1) : name;
		ext = ext.toLowerCase(Locale.ROOT);
		// Only these three extensions map to a container, and all of them map to MOV. JavaCV
		// accepts any format that FFmpeg can mux.
		if (ext.equals("mp4") || ext.equals("mov") || ext.equals("m4v")) {
			return Format.MOV;
		}
		throw new Exception("unsupported video format: " + name);
	}
}
