/*
 * Round-trips a small DXF through CryptoUtil and expects the exact original bytes back. It
 * encrypts with the resource named by ForestWorkAreaCreateAction.KEYFILE and decrypts with the map
 * resource read through the confirm action. Both calls report success as a boolean.
 */
package ixdefen.main.forest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.CryptoUtil;

/**
 * エリアファイル作成が暗号化したファイルを、エリアファイル確認が同梱のキーで解読できる。
 */
public class ForestWorkAreaKeyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void areaEncryptedByCreateIsDecryptedByConfirm() throws Exception {
		File plain = folder.newFile("area.dxf");
		// A minimal DXF with an empty ENTITIES section and CRLF line ends; the byte comparison
		// also catches any change to the line endings.
		byte[] text = "0\r\nSECTION\r\n2\r\nENTITIES\r\n0\r\nENDSEC\r\n0\r\nEOF\r\n".getBytes("US-ASCII");
		Files.write(plain.toPath(), text);
		File enc = new File(folder.getRoot(), "area.enc");
		File dec = new File(folder.getRoot(), "area2.dxf");
		assertTrue(CryptoUtil.encryptoFile(plain.getAbsolutePath(), enc.getAbsolutePath(),
			ForestWorkAreaCreateAction.class.getResourceAsStream(ForestWorkAreaCreateAction.KEYFILE)));
		// The path starts with a slash, so getResourceAsStream looks it up from the classpath root
		// rather than beside the class.
		assertTrue(CryptoUtil.decryptoFile(enc.getAbsolutePath(), dec.getAbsolutePath(),
			ForestWorkAreaConfirmAction.class.getResourceAsStream("/ixdefen/main/forest/ForestWorkArea.map")));
		assertArrayEquals(text, Files.readAllBytes(dec.toPath()));
	}
}
