/*
 * Checks SecurityUtil's file encryption through the error codes it returns. An encrypted file
 * carries an envelope tied to the uids given at encryption, either inside the file or as a
 * separate file, and only a listed uid can decrypt, split, merge or extend it. Before each test a
 * seeded random source file is written to a fresh temporary folder, and path and read resolve
 * names inside that folder. Within a test the calls chain: encryptFile's output feeds decryptFile,
 * splitEncryptFile, mergeEncryptFile or envelopeFile, so a failed early step shows up in later
 * assertions.
 */
package com.android.security;

import com.android.security.action.ErrorCode;
import com.android.security.action.SecurityUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SecurityFileEncryptionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] plain;
	private String in;

	@Before
	public void source() throws Exception {
		// 2 * 128 * 1024 + 100 = 262,244 bytes, which is not a multiple of 128 KiB or of the
		// 8-byte cipher block, so the data ends partway through both.
		plain = new byte[2 * 128 * 1024 + 100];
		// Seed 1 gives the same bytes on every run, so a failure can be reproduced.
		new Random(1).nextBytes(plain);
		in = path("plain.bin");
		Files.write(Paths.get(in), plain);
	}

	@Test
	public void envelopeInsideOpensForListedUidsOnly() throws Exception {
		String enc = path("enc");
		// The first uid is required (null gives ERROR_PARA_IN below) and the second may be null.
		// This four-argument form keeps the envelope inside enc.
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.encryptFile(in, enc, "u1", "u2").getErrorCode());
		// The second uid decrypts too, so either listed uid opens the file.
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(enc, path("out"), "u2").getErrorCode());
		assertArrayEquals(plain, read("out"));
		// "u" is a prefix of both listed uids yet gets ERROR_ACCOUNT, so a prefix does not count
		// as a match.
		assertEquals(ErrorCode.ERROR_ACCOUNT, SecurityUtil.decryptFile(enc, path("out2"), "u").getErrorCode());
	}

	@Test
	public void uidWithHyphensOpensItsFileAndEnvelope() throws Exception {
		// A uid with hyphens must stay whole when it is stored and matched, both in the file and
		// in the separate envelope.
		String uid = "3f2a-9c1e-77b0";
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.encryptFile(in, path("enc"), path("env"), "u1", uid).getErrorCode());
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(path("enc"), path("env"), path("out"), uid).getErrorCode());
		assertArrayEquals(plain, read("out"));
		// The hyphenated uid also counts as a listed uid when envelopeFile adds u3.
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.envelopeFile(path("env"), path("env2"), uid, "u3").getErrorCode());
	}

	@Test
	public void bareFileNamesAreWrittenInTheWorkingFolder() throws Exception {
		// A bare name resolves against the process working folder, outside the temporary folder.
		File enc = new File("bare-name.enc");
		try {
			// null is accepted as the second uid.
			assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.encryptFile(in, enc.getName(), "u1", null).getErrorCode());
			assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(enc.getName(), path("out"), "u1").getErrorCode());
			assertArrayEquals(plain, read("out"));
		} finally {
			// Runs even when an assertion fails, so the working folder is left clean.
			enc.delete();
		}
	}

	@Test
	public void envelopeApartIsNeededToDecrypt() throws Exception {
		String enc = path("enc");
		// The subfolder "env" does not exist yet; the successful decrypt below shows the
		// five-argument encryptFile created it.
		String env = path("env/enc.env");
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.encryptFile(in, enc, env, "u1", null).getErrorCode());
		// When the envelope is stored apart, enc alone cannot be decrypted even by u1. Any code
		// other than ERROR_NONE passes.
		assertNotEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(enc, path("out1"), "u1").getErrorCode());
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(enc, env, path("out2"), "u1").getErrorCode());
		assertArrayEquals(plain, read("out2"));
	}

	@Test
	public void splitAndMergeMoveTheEnvelope() throws Exception {
		String enc = path("enc");
		// The return code is not checked here; the assertions that follow fail if this step did
		// not work.
		SecurityUtil.encryptFile(in, enc, "u1", "u2");
		// Splitting also needs a listed uid, and "u" is refused with ERROR_ACCOUNT.
		assertEquals(ErrorCode.ERROR_ACCOUNT,
				SecurityUtil.splitEncryptFile(enc, path("x.env"), path("x.body"), "u").getErrorCode());
		assertEquals(ErrorCode.ERROR_NONE,
				SecurityUtil.splitEncryptFile(enc, path("env"), path("body"), "u2").getErrorCode());
		// The split was made by u2, yet body plus env still opens for u1, so the split-off
		// envelope keeps every uid.
		assertEquals(ErrorCode.ERROR_NONE,
				SecurityUtil.decryptFile(path("body"), path("env"), path("out1"), "u1").getErrorCode());
		assertArrayEquals(plain, read("out1"));

		assertEquals(ErrorCode.ERROR_NONE,
				SecurityUtil.mergeEncryptFile(path("body"), path("env"), path("merged"), "u1").getErrorCode());
		// Merging rebuilds the original combined file byte for byte, so split then merge loses
		// nothing.
		assertArrayEquals(Files.readAllBytes(Paths.get(enc)), read("merged"));
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(path("merged"), path("out2"), "u2").getErrorCode());
		assertArrayEquals(plain, read("out2"));
	}

	@Test
	public void envelopeFileAddsUidsForAListedUidOnly() throws Exception {
		String enc = path("enc");
		String env = path("env");
		SecurityUtil.encryptFile(in, enc, env, "u1", "u2");
		// Adding uids needs one that is already in the envelope; u3 is not, so the code is
		// ERROR_VERIFY_ENVELOPE, not ERROR_ACCOUNT.
		assertEquals(ErrorCode.ERROR_VERIFY_ENVELOPE,
				SecurityUtil.envelopeFile(env, path("env3"), "u3", "u3").getErrorCode());
		// u2 is listed, so it can add the comma-separated "u3,u4"; env34 then opens for the old
		// uids and the new ones.
		assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.envelopeFile(env, path("env34"), "u2", "u3,u4").getErrorCode());
		for (String uid : new String[]{"u1", "u2", "u3", "u4"}) {
			assertEquals(ErrorCode.ERROR_NONE, SecurityUtil.decryptFile(enc, path("env34"), path(uid), uid).getErrorCode());
			assertArrayEquals(plain, read(uid));
		}
		// env is left as it was: u4 went only into env34.
		assertEquals(ErrorCode.ERROR_ACCOUNT, SecurityUtil.decryptFile(enc, env, path("out"), "u4").getErrorCode());

		// A 3-byte file cannot be read as an envelope, so it gives ERROR_ENVELOPE.
		Files.write(Paths.get(path("short")), new byte[]{1, 2, 3});
		assertEquals(ErrorCode.ERROR_ENVELOPE, SecurityUtil.envelopeFile(path("short"), path("o"), "u1", "u2").getErrorCode());
	}

	@Test
	public void refusesBadPathsAndDamagedFiles() throws Exception {
		// A null first uid gets ERROR_PARA_IN.
		assertEquals(ErrorCode.ERROR_PARA_IN, SecurityUtil.encryptFile(in, path("enc"), null, "u2").getErrorCode());
		// A source file that does not exist gives ERROR_FILE_FAILED.
		assertEquals(ErrorCode.ERROR_FILE_FAILED,
				SecurityUtil.encryptFile(path("none"), path("enc"), "u1", null).getErrorCode());
		// The output would sit under the plain file in, which cannot act as a folder, so the
		// result is ERROR_PATH_FAILED.
		assertEquals(ErrorCode.ERROR_PATH_FAILED,
				SecurityUtil.encryptFile(in, in + "/sub/enc", "u1", null).getErrorCode());

		String enc = path("enc");
		SecurityUtil.encryptFile(in, enc, "u1", null);
		byte[] all = Files.readAllBytes(Paths.get(enc));
		// Cutting off the last 10 bytes damages the encrypted data.
		Files.write(Paths.get(enc), Arrays.copyOf(all, all.length - 10));
		assertEquals(ErrorCode.ERROR_FILE_DECRYPT, SecurityUtil.decryptFile(enc, path("out"), "u1").getErrorCode());
	}

	/**
	 * Resolves a name inside this test's temporary folder.
	 */
	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(Paths.get(path(name)));
	}
}
