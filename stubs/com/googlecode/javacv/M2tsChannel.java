// JavaCV（com.googlecode.javacv）の代替（スタンドイン）の部品：MTS/M2TS（192バイトのパケット）を188バイトのMPEG-TSとして読ませるチャンネル。
package com.googlecode.javacv;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.NonWritableChannelException;

import org.jcodec.common.io.SeekableByteChannel;

/**
 * 各パケット先頭4バイトのタイムコードを除いて読ませる。<BR>
 * 位置は除いた後の（188バイト単位の）位置。<BR>
 */
class M2tsChannel implements SeekableByteChannel {
	/** MPEG-TSのパケット長 */
	static final int TS_PACKET = 188;
	/** MTS/M2TSのパケット長 */
	static final int M2TS_PACKET = 192;
	/** 一度に読むパケット数 */
	private static final int BUFFER_PACKETS = 512;

	/** 元のチャンネル */
	private final SeekableByteChannel base;
	/** 読み込み済みのパケット */
	private final ByteBuffer buffer = ByteBuffer.allocate(M2TS_PACKET * BUFFER_PACKETS);
	/** bufferの先頭のパケット番号（未読は-1） */
	private long bufferPacket = -1;
	/** 位置（188バイト単位の並びでのバイト位置） */
	private long position;

	M2tsChannel(SeekableByteChannel base) {
		this.base = base;
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		int total = 0;
		while (dst.hasRemaining()) {
			long packet = position / TS_PACKET;
			int offset = (int) (position % TS_PACKET);
			if (!load(packet)) {
				break;
			}
			int start = (int) (packet - bufferPacket) * M2TS_PACKET + (M2TS_PACKET - TS_PACKET) + offset;
			int length = Math.min(Math.min(TS_PACKET - offset, dst.remaining()), buffer.limit() - start);
			if (length <= 0) {
				break;
			}
			ByteBuffer part = buffer.duplicate();
			part.position(start);
			part.limit(start + length);
			dst.put(part);
			position += length;
			total += length;
		}
		return total == 0 && dst.hasRemaining() ? -1 : total;
	}

	/** パケットを含む範囲を読み込む。ファイルの終わりではfalse。 */
	private boolean load(long packet) throws IOException {
		if (bufferPacket >= 0 && packet >= bufferPacket
				&& (packet - bufferPacket + 1) * M2TS_PACKET <= buffer.limit()) {
			return true;
		}
		buffer.clear();
		base.setPosition(packet * M2TS_PACKET);
		while (buffer.hasRemaining() && base.read(buffer) > 0) {
		}
		buffer.flip();
		bufferPacket = packet;
		return buffer.limit() > M2TS_PACKET - TS_PACKET;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public SeekableByteChannel setPosition(long newPosition) {
		position = newPosition;
		return this;
	}

	@Override
	public long size() throws IOException {
		long size = base.size();
		return size / M2TS_PACKET * TS_PACKET + Math.max(0, size % M2TS_PACKET - (M2TS_PACKET - TS_PACKET));
	}

	@Override
	public SeekableByteChannel truncate(long size) {
		throw new NonWritableChannelException();
	}

	@Override
	public int write(ByteBuffer src) {
		throw new NonWritableChannelException();
	}

	@Override
	public boolean isOpen() {
		return base.isOpen();
	}

	@Override
	public void close() throws IOException {
		base.close();
	}
}
