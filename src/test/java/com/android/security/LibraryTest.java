/*
 * Checks the crypto and file helpers: a triple-DES key from initKey and encrypt/decrypt round
 * trips, fixed expected outputs for triple DES and MD5, and SecurityFileUtil's line, text and byte
 * reads and writes. It also checks the null and false results SecurityFileUtil gives when a file's
 * folder does not exist. Files go only into the JUnit TemporaryFolder, which is made fresh for
 * each test.
 */
package com.android.security;

import com.android.security.action.SecurityFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LibraryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tripleDesRoundTripsWithANewKey() throws Exception {
		String key = Lib3DES.initKey();
		// initKey returns the key Base64-encoded, and decoded it must be 24 bytes: three 8-byte
		// DES keys.
		assertEquals(24, LibBase64.decryptBASE64(key).length);
		// Chinese characters next to ASCII make the round trip cover multi-byte UTF-8 sequences.
		byte[] data = "回拨 abcdefg".getBytes("UTF-8");
		assertArrayEquals(data, Lib3DES.decrypt(Lib3DES.encrypt(data, key), key));
		// decrypt must also accept the Base64 String that encryptAsString returns and give back
		// the same bytes.
		assertArrayEquals(data, Lib3DES.decrypt(Lib3DES.encryptAsString(data, key), key));
	}

	@Test
	public void tripleDesMatchesAKnownVector() throws Exception {
		// The key text is exactly 24 ASCII characters, so its bytes form a full 24-byte key; it is
		// Base64-encoded because Lib3DES takes keys in the form initKey returns.
		String key = LibBase64.encryptBASE64("0123456789abcdefFEDCBA98".getBytes("UTF-8"));
		// The expected result has 12 Base64 characters with one '=', which is 8 bytes, one DES
		// block, so the 7 input bytes come out as a single padded block.
		assertEquals("16NYQm0PyNo=", Lib3DES.encryptAsString("abcdefg".getBytes("UTF-8"), key));
	}

	@Test
	public void md5MatchesAKnownVector() throws Exception {
		// The digest as 32 lowercase hex characters, two per byte, leading zeros kept.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", LibMD5.encryptMD5AsString("123456"));
		// The raw digest's first byte matches the hex string's first two digits; masking with 0xff
		// turns the signed byte -31 into 225 so it equals 0xe1.
		assertEquals(0xe1, LibMD5.encryptMD5("123456".getBytes("UTF-8"))[0] & 0xff);
	}

	@Test
	public void fileUtilWritesAndReadsALineAndBytes() throws Exception {
		String text = new File(tmp.getRoot(), "t.txt").getPath();
		// write returns true on success.
		assertTrue(SecurityFileUtil.write(text, "第一行\nsecond"));
		// readLine returns only the first line, without its line break.
		assertEquals("第一行", SecurityFileUtil.readLine(text));

		String bin = new File(tmp.getRoot(), "b.bin").getPath();
		// 10 and 13 are line feed and carriage return, and 0, 127 and -128 sit at the byte range's
		// edges, so any text or line-ending conversion would change the bytes.
		byte[] data = {0, -1, 10, 13, 127, -128};
		assertTrue(SecurityFileUtil.write(bin, data));
		assertArrayEquals(data, SecurityFileUtil.read(bin));
	}

	@Test
	public void fileUtilReportsFailures() {
		// The folder "none" is never created, so opening fails. The helpers report this as null
		// for reads and false for writes instead of throwing.
		String missing = new File(tmp.getRoot(), "none/x").getPath();
		assertNull(SecurityFileUtil.readLine(missing));
		assertNull(SecurityFileUtil.read(missing));
		assertFalse(SecurityFileUtil.write(missing, "x"));
		assertFalse(SecurityFileUtil.write(missing, new byte[]{1}));
	}
}
