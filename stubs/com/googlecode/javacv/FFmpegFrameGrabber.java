// JavaCV（com.googlecode.javacv）の代替（スタンドイン）：動画ファイル（MP4/MOV、MPEG-TS/MTS）のフレームを jcodec で復号して表示順に返す。
package com.googlecode.javacv;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.PriorityQueue;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoDecoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mps.MPSDemuxer;
import org.jcodec.containers.mps.MTSDemuxer;
import org.jcodec.scale.AWTUtil;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

/**
 * 動画ファイルからフレームを取り出す。<BR>
 * MP4/MOV は jcodec の FrameGrab、MPEG-TS（188バイト）と MTS/M2TS（192バイト）は<BR>
 * jcodec の TS 分離と復号器で読む。復号順のフレームを時刻順に並べ替えて返す。<BR>
 */
public class FFmpegFrameGrabber extends FrameGrabber {
	/** 並べ替えのために先読みするフレーム数 */
	private static final int REORDER_DEPTH = 4;

	/** 動画ファイル */
	private final File file;
	/** ファイルのチャンネル */
	private SeekableByteChannel channel;
	/** MP4/MOV の取り出し */
	private FrameGrab frameGrab;
	/** TS の映像トラック */
	private DemuxerTrack tsTrack;
	/** TS の復号器 */
	private VideoDecoder tsDecoder;
	/** TS の復号用バッファ */
	private byte[][] tsBuffer;
	/** 時刻順のフレーム */
	private final PriorityQueue<Timed> queue = new PriorityQueue<Timed>();
	/** 全フレームを読んだ */
	private boolean endOfStream;
	/** 同時刻のフレームを読んだ順に並べる番号 */
	private long sequence;

	/**
	 * @param file 動画ファイル
	 */
	public FFmpegFrameGrabber(File file) {
		this.file = file;
	}

	@Override
	public void start() throws Exception {
		if (channel != null) {
			throw new Exception("already started: " + file);
		}
		try {
			channel = NIOUtils.readableChannel(file);
			int packetSize = tsPacketSize(channel);
			channel.setPosition(0);
			// Only MPEG-TS and M2TS, through jcodec's demuxer, and MP4/MOV, through FrameGrab, are
			// opened. JavaCV's FFmpegFrameGrabber opens any container that FFmpeg can read.
			if (packetSize > 0) {
				openTs(packetSize == M2tsChannel.M2TS_PACKET ? new M2tsChannel(channel) : channel);
			} else {
				frameGrab = FrameGrab.createFrameGrab(channel);
			}
			endOfStream = false;
			fill();
			Timed first = queue.peek();
			if (first != null) {
				imageWidth = first.image.cvSize().width();
				imageHeight = first.image.cvSize().height();
			}
		} catch (IOException e) {
			close();
			throw new Exception("cannot open " + file, e);
		} catch (JCodecException e) {
			close();
			throw new Exception("cannot open " + file, e);
		} catch (RuntimeException e) {
			close();
			throw new Exception("cannot open " + file, e);
		}
	}

	@Override
	public Frame grabFrame() throws Exception {
		if (channel == null) {
			throw new Exception("not started: " + file);
		}
		try {
			fill();
		} catch (IOException e) {
			throw new Exception("cannot read " + file, e);
		} catch (RuntimeException e) {
			throw new Exception("cannot decode " + file, e);
		}
		Timed next = queue.poll();
		if (next == null) {
			return null;
		}
		// Each Frame holds only an image. JavaCV's grabFrame also returns audio frames with
		// samples, which this class never does.
		Frame frame = new Frame();
		frame.image = next.image;
		return frame;
	}

	@Override
	public void stop() throws Exception {
		close();
	}

	@Override
	public void release() throws Exception {
		close();
	}

	/** ファイルを閉じて状態を戻す。 */
	private void close() {
		if (channel != null) {
			NIOUtils.closeQuietly(channel);
		}
		channel = null;
		frameGrab = null;
		tsTrack = null;
		tsDecoder = null;
		tsBuffer = null;
		queue.clear();
		endOfStream = true;
	}

	/** 先読みを並べ替えの深さまで満たす。 */
	private void fill() throws IOException {
		while (!endOfStream && queue.size() <= REORDER_DEPTH) {
			if (!decodeNext()) {
				endOfStream = true;
			}
		}
	}

	/**
	 * 次のフレームを復号して先読みに加える。
	 * @return 続きがあればtrue（画像にならなかったフレームも含む）
	 */
	private boolean decodeNext() throws IOException {
		if (frameGrab != null) {
			PictureWithMetadata p = frameGrab.getNativeFrameWithMetadata();
			if (p == null) {
				return false;
			}
			add(p.getTimestamp(), p.getPicture());
			return true;
		}
		Packet packet = tsTrack.nextFrame();
		if (packet == null) {
			return false;
		}
		ByteBuffer data = packet.getData();
		if (tsDecoder == null) {
			// シーケンスヘッダのあるフレームから復号を始める
			Codec codec = JCodecUtil.detectDecoder(data.duplicate());
			if (codec == null) {
				return true;
			}
			VideoDecoder decoder = JCodecUtil.createVideoDecoder(codec, data.duplicate());
			VideoCodecMeta meta = decoder == null ? null : decoder.getCodecMeta(data.duplicate());
			if (meta == null || meta.getSize() == null) {
				return true;
			}
			int w = (meta.getSize().getWidth() + 15) & ~15;
			int h = (meta.getSize().getHeight() + 31) & ~31;
			tsDecoder = decoder;
			tsBuffer = Picture.create(w, h, ColorSpace.YUV444).getData();
		}
		Picture picture = tsDecoder.decodeFrame(data, tsBuffer);
		if (picture != null) {
			add(packet.getPtsD(), picture);
		}
		return true;
	}

	/** 画像に変換して先読みに加える。 */
	private void add(double time, Picture picture) {
		IplImage image = IplImage.createFrom(AWTUtil.toBufferedImage(picture));
		queue.add(new Timed(time, sequence++, image));
	}

	/**
	 * 先頭がTSのパケットか調べる。
	 * @return 188（MPEG-TS）、192（MTS/M2TS）、TSでなければ0
	 */
	private static int tsPacketSize(SeekableByteChannel ch) throws IOException {
		ByteBuffer head = ByteBuffer.allocate(M2tsChannel.M2TS_PACKET * 3);
		ch.setPosition(0);
		while (head.hasRemaining() && ch.read(head) > 0) {
		}
		head.flip();
		if (head.limit() < head.capacity()) {
			return 0;
		}
		if (isSync(head, 0, M2tsChannel.TS_PACKET)) {
			return M2tsChannel.TS_PACKET;
		}
		if (isSync(head, M2tsChannel.M2TS_PACKET - M2tsChannel.TS_PACKET, M2tsChannel.M2TS_PACKET)) {
			return M2tsChannel.M2TS_PACKET;
		}
		return 0;
	}

	/** 同期バイト(0x47)がoffsetからstep間隔で3つ並ぶか。 */
	private static boolean isSync(ByteBuffer b, int offset, int step) {
		for (int i = 0; i < 3; i++) {
			if (b.get(offset + i * step) != 0x47) {
				return false;
			}
		}
		return true;
	}

	/**
	 * TSの映像を含む番組を開く。<BR>
	 * 番組ごとに先頭から分離し直す（分離器は読んだパケットを全番組に貯めるため）。<BR>
	 * 映像以外の番組は閉じて貯めないようにする。<BR>
	 */
	private void openTs(SeekableByteChannel ts) throws IOException {
		for (int pid : new MTSDemuxer(ts).getPrograms()) {
			ts.setPosition(0);
			MTSDemuxer mts = new MTSDemuxer(ts);
			MPSDemuxer program = new MPSDemuxer(mts.getProgram(pid));
			if (!program.getVideoTracks().isEmpty()) {
				for (int other : mts.getPrograms()) {
					if (other != pid) {
						mts.getProgram(other).close();
					}
				}
				tsTrack = program.getVideoTracks().get(0);
				return;
			}
		}
		throw new IOException("no video stream in " + file);
	}


	/**
	 * 時刻付きの画像。
	 */
	private static class Timed implements Comparable<Timed> {
		final double time;
		final long sequence;
		final IplImage image;

		Timed(double time, long sequence, IplImage image) {
			this.time = time;
			this.sequence = sequence;
			this.image = image;
		}

		@Override
		public int compareTo(Timed o) {
			int c = Double.compare(time, o.time);
			return c != 0 ? c : Long.compare(sequence, o.sequence);
		}
	}
}
