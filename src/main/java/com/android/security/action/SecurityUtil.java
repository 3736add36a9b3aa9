/*
 * Encrypts and decrypts strings and files with AES through LibAES, and every public method reports
 * its outcome as a SecurityResult holding either a result string or an ErrorCode instead of
 * throwing. Strings are encrypted under keyString and prefixed with dataPrefix; the user variant
 * also appends dataSP and an encrypted uid list that dataDecrypt checks against the caller. Files
 * get their own key from LibAES.initKey, wrapped by makeEnvelope into an envelope: a 4-byte length
 * followed by the keyEnvelop ciphertext of "uids-key". The envelope sits at the head of the
 * encrypted file or in a separate file, followed by an 8-byte block count and length-prefixed
 * encrypted blocks of up to 128 KB. decryptFile, splitEncryptFile and mergeEncryptFile recover the
 * key through verifyEnvelope, and envelopeFile repeats that parsing inline, so a key comes out
 * only when selfUid is in the stored list.
 */
package com.android.security.action;

import com.android.security.LibAES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds no instance state: every member is static and the keys and separators are constants shared
 * by the string and file methods.
 */
public class SecurityUtil {

	// prefix
	private static final String dataPrefix = "SEM1.:";

	// key
	private static final String keyString = "REPLACE_WITH_DATA_KEY";
	/**
	 * Used only to wrap and unwrap file envelopes in makeEnvelope, verifyEnvelope and
	 * envelopeFile, while keyString encrypts the string data and the uid lists of dataEncrypt and
	 * dataDecrypt.
	 */
	private static final String keyEnvelop = "REPLACE_WITH_ENVELOPE_KEY";

	// split
	private static final String dataSP = "-";

	/**
	 * Separates uids both in caller-supplied targetUid strings and in the lists stored inside
	 * ciphertexts and envelopes, so a uid that contains a comma would be split into two entries.
	 */
	public static final String uidSP = ",";

	// file per length
	private static final int filePerLength = 128*1024;

	/**
	 * 数据加密<基本数据加密>
	 * 
	 * 说明:这个算法的返回值为在结果字符传头部加一个指定前缀,解密时通过判断是否符合前缀来识别加密数据
	 *      防止未加密的数据被执行解密操作
	 * @param data 需要加密的原数据
	 * @return 加密结果
	 */
	public static SecurityResult dataEncrypt(final String data) {
		SecurityResult rs = new SecurityResult();

		// A null or whitespace-only input gives ERROR_PARA_IN with no result set; any other input
		// is encrypted exactly as given, without trimming.
		if(data == null || data.trim().equals("")) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		String encryptdata;
		try {
			// Any exception from LibAES becomes ERROR_ENCRYPT_DECRYPT, and the result is left
			// unset.
			encryptdata = LibAES.encryptAsString(data, keyString);
		} catch (Exception ex) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}

		String finaldata = dataPrefix + encryptdata;

		rs.setResult(finaldata);
		return rs;
	}

	/**
	 * 数据解密<基本数据解密>
	 * 
	 * 说明:这个算法的解密源数据为在密文头部加一个指定前缀,通过判断是否符合前缀来识别加密数据
	 *      防止未加密的数据被执行解密操作
	 * @param data 需要解密的原数据
	 * @return 解密结果
	 */
	public static SecurityResult dataDecrypt(final String data) {
		SecurityResult rs = new SecurityResult();

		if(data == null || data.trim().equals("")) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		// check
		if(!data.startsWith(dataPrefix)) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}
		
		try {
			// The prefix is cut off by its length before decrypting, so "SEM1.:abc" hands "abc" to
			// LibAES; a bad or foreign ciphertext surfaces as ERROR_ENCRYPT_DECRYPT from the
			// catch.
			String decryptdata = LibAES.decryptAsString(data.substring(dataPrefix.length(),data.length()), keyString);
			rs.setResult(decryptdata);
		} catch (Exception ex) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}

		return rs;
	}

	/**
	 * 数据加密<用户数据加密>
	 * 
	 * 说明:使用当前用户设置进行固定的加密算法进行加密,记录值为加密过程当前用户uid,以便控制解密权限
	 * @param selfUid 当前用户uid
	 * @param targetUid 允许解密用户的uid，多个用户间以逗号分割
	 * @param data 需要加密的原数据
	 * @return 加密结果
	 */
	public static SecurityResult dataEncrypt(final String selfUid, final String targetUid, final String data) {
		SecurityResult rs = new SecurityResult();

		// Only data is required here; selfUid and targetUid may be null, which only shortens the
		// stored uid list.
		if(data == null || data.trim().equals("")) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		String encryptdata;
		try {
			encryptdata = LibAES.encryptAsString(data, keyString);
		} catch (Exception ex) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}

		// Builds "self,t1,t2" and skips blank target entries, so selfUid "u" with targetUid "a,,b"
		// yields "u,a,b"; with a null selfUid and targetUid "a" the list starts with a comma, and
		// that empty entry is skipped on decryption.
		StringBuffer buffer = new StringBuffer();
		if(selfUid != null) {
			buffer.append(selfUid);
		}
		if(targetUid != null) {
			String[] tuids = targetUid.split(uidSP);
			if(tuids != null && tuids.length > 0) {
				for(String tuid : tuids) {
					if(tuid != null && !tuid.trim().equals("")) {
						buffer.append(uidSP);
						buffer.append(tuid);
					}
				}
			}
		}

		String encryptuid;
		try {
			// The uid list is encrypted with the same keyString as the data, so it can only be
			// read back through dataDecrypt.
			encryptuid = LibAES.encryptAsString(buffer.toString(), keyString);
		} catch(Exception ex) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}

		// Layout is prefix, data ciphertext, dataSP, uid ciphertext; dataDecrypt(selfUid, data)
		// splits this at the first dataSP.
		String finaldata = dataPrefix + encryptdata + dataSP + encryptuid;

		rs.setResult(finaldata);
		return rs;
	}

	/**
	 * 数据解密<用户数据解密>
	 * 
	 * 说明:当前用户(selfUid)必须包含在数据加密保存的uid里,才能进行解密操作,如果没有权限则返回无权限错误
	 * @param selfUid 当前用户uid
	 * @param data 需要解密的原数据
	 * @return 解密结果
	 */
	public static SecurityResult dataDecrypt(final String selfUid, final String data) {
		SecurityResult rs = new SecurityResult();

		// Unlike the basic variant, the caller's uid is mandatory because it is matched against
		// the stored list.
		if(selfUid == null || data == null || selfUid.trim().equals("") || data.trim().equals("")) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		// check dataSP
		if(!data.startsWith(dataPrefix) || !data.contains(dataSP)) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}

		// Everything between the prefix and the first dataSP is taken as the data ciphertext, and
		// everything after it as the uid-list ciphertext.
		int index = data.indexOf(dataSP);
		try {
			String encryptdata = data.substring(dataPrefix.length(),index);
			String uidstr = LibAES.decryptAsString(data.substring(index + 1,data.length()), keyString);

			// check uid
			if(uidstr == null || uidstr.trim().equals("")) {
				rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
				return rs;
			}
			// Splitting "u,a,b" gives three entries; entries are compared with equals, untrimmed,
			// so " a" does not match "a", and blank entries are ignored.
			String[] uids = uidstr.split(uidSP);
			if(uids == null || uids.length == 0) {
				rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
				return rs;
			}

			boolean suc = false;
			for(String uid : uids) {
				if(uid != null && !uid.trim().equals("")) {
					if(uid.equals(selfUid)) {
						suc = true;
						break;
					}
				}
			}

			// ERROR_ACCOUNT marks a caller missing from the list, as distinct from
			// ERROR_ENCRYPT_DECRYPT, which means bad format or a failed decryption.
			if(!suc) {
				rs.setErrorCode(ErrorCode.ERROR_ACCOUNT);
				return rs;
			}

			// The data part is decrypted only after the uid check passes, so an unlisted caller
			// never triggers its decryption.
			String decryptdata = LibAES.decryptAsString(encryptdata, keyString);
			rs.setResult(decryptdata);
		} catch (Exception ex) {
			rs.setErrorCode(ErrorCode.ERROR_ENCRYPT_DECRYPT);
			return rs;
		}
		return rs;
	}

	/**
	 * 文件加密<无信封>
	 * 
	 * 说明:此过程不产生外部信封文件,信封数据写在加密后的文件头部
	 * @param fileIn 需要加密的源文件
	 * @param fileOut 加密后的文件
	 * @param selfUid 当前用户uid
	 * @param targetUid 允许解密用户的uid，多个用户间以逗号分割
	 * @return 加密结果
	 */
	public static SecurityResult encryptFile(final String fileIn, final String fileOut, final String selfUid, final String targetUid) {
		// Passing a null envelope path makes the five-argument method write the envelope at the
		// head of fileOut.
		return encryptFile(fileIn,fileOut,null,selfUid,targetUid);
	}

	/**
	 * 文件加密<有信封>
	 * 
	 * 说明:当信封文件(envelopeOut)不为空时,信封数据不写入被加密的文件中,而是输出到信封文件用于封装当前文件加密过程的密钥
	 *      信封中有用户设置的userlimit存在,用于控制解密文件的用户限制
	 * @param fileIn 需要加密的源文件
	 * @param fileOut 加密后的文件
	 * @param envelopeOut 信封文件路径(若为null,则与无信封加密结果一致)
	 * @param selfUid 当前用户uid
	 * @param targetUid 允许解密用户的uid，多个用户间以逗号分割
	 * @return 加密结果
	 */
	public static SecurityResult encryptFile(final String fileIn, final String fileOut, final String envelopeOut, final String selfUid, final String targetUid) {
		SecurityResult rs = new SecurityResult();

		// params is null
		if(((selfUid == null) || (fileIn == null) || (fileOut == null)) || 
				(selfUid.trim().equals("") || fileIn.trim().equals("") || fileOut.trim().equals(""))) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		File inFile = new File(fileIn);
		File outFile = new File(fileOut);

		// The parent is taken from the absolute file so that a bare file name still has a
		// directory to check; missing directories are created, and if that fails the result is
		// ERROR_PATH_FAILED.
		File outPath = outFile.getAbsoluteFile().getParentFile();
		if(!inFile.exists()) {
			rs.setErrorCode(ErrorCode.ERROR_FILE_FAILED);
			return rs;
		} else if(!outPath.exists() && !outPath.mkdirs()) {
			rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
			return rs;
		}
		
		File envelopeFile = null;

		// A blank envelopeOut counts as no envelope file, matching the test before the envelope is
		// written below.
		if(envelopeOut != null && !envelopeOut.trim().equals("")) {
			envelopeFile = new File(envelopeOut);
			File envelopePath = envelopeFile.getAbsoluteFile().getParentFile();
			if(!envelopePath.exists() && !envelopePath.mkdirs()) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}
		
		String filekey = null;
		try {
			// The file key comes from LibAES.initKey for this call and is stored only inside the
			// envelope, so losing the envelope leaves no way to obtain the key here.
			filekey = LibAES.initKey();
		} catch (Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_FILE_KEY);
			return rs;
		}

		// makeEnvelope returns null for a blank selfUid or key or when its own encryption fails;
		// both cases are reported as ERROR_MAKE_ENVELOPE.
		byte[] envelope = makeEnvelope(selfUid, targetUid, filekey);
		if(envelope == null || envelope.length == 0) {
			rs.setErrorCode(ErrorCode.ERROR_MAKE_ENVELOPE);
			return rs;
		}

		long filelength = inFile.length();

		// The block count is the length divided by 131072, rounded up: a 300000-byte file gives 2
		// full blocks plus a 37856-byte remainder, so 3 blocks; an empty file gives 0 blocks and
		// an output of just the envelope (if embedded) and the count.
		long block = filelength / filePerLength;
		if(filelength % filePerLength != 0) {
			block = block + 1;
		}

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileOutputStream envelopeStream = null;

		try {
			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);

			// write envelope
			if(envelopeOut == null || envelopeOut.trim().equals("")) {
				// The embedded envelope must come before the block count, because decryptFile
				// reads the envelope from the same stream before reading the 8 count bytes.
				outputStream.write(envelope);
			} else {
				envelopeStream = new FileOutputStream(envelopeFile);
				envelopeStream.write(envelope);
				envelopeStream.flush();
			}

			// The 8-byte count is written to fileOut even when the envelope goes to its own file,
			// so a split body always starts with the count.
			outputStream.write(SecurityByteUtil.longToByte(block));

			byte[] temp = new byte[filePerLength];

			for(long i = 0 ; i < block ; i ++) {
				// Each block takes whatever one read returns, normally 128 KB and fewer on the
				// last block; a read of 0 or -1 before the counted blocks are done stops with
				// ERROR_FILE_ENCRYPT.
				int valid = inputStream.read(temp);
				if(valid <= 0) {
					rs.setErrorCode(ErrorCode.ERROR_FILE_ENCRYPT);
					return rs;
				}
				
				byte[] tempEncrypt;
				byte[] tempEncryptLength;
				// A short block is copied into an exact-size array so that the unused tail of
				// temp, left over from the previous block, is not encrypted.
				if(valid != temp.length) {
					// less than filePerLength 
					byte[] validdata = new byte[valid];
					System.arraycopy(temp, 0, validdata, 0, validdata.length);
					tempEncrypt = LibAES.encrypt(validdata, filekey);
					// Each block is stored as a 4-byte ciphertext length followed by the
					// ciphertext, because the ciphertext length can differ from the plain length
					// and decryptFile needs it to find block boundaries.
					tempEncryptLength = SecurityByteUtil.intToByte(tempEncrypt.length);
					outputStream.write(tempEncryptLength);
					outputStream.write(tempEncrypt);
				} else {
					tempEncrypt = LibAES.encrypt(temp, filekey);
					tempEncryptLength = SecurityByteUtil.intToByte(tempEncrypt.length);
					outputStream.write(tempEncryptLength);
					outputStream.write(tempEncrypt);
				}
			}

			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_FILE_ENCRYPT);
			return rs;
		} finally {
			// The streams are closed here on every path, including the early returns inside the
			// try, and close errors are ignored.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { }
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
			if(envelopeStream != null) {
				try {
					envelopeStream.close();
				} catch (IOException e) { }
			}
		}

		return rs;
	}
	
	/**
	 * 文件解密<无信封>
	 * 
	 * 说明:这个方法只能解密信封写在文件内部的加密文件,如果用户在加密时生成了信封文件,解密时必须调用decryptFile(final String fileIn, final String envelopeIn,
	 *      final String fileOut, final String selfUid)解密
	 * @param fileIn 需要解密的源文件
	 * @param fileOut 解密后的文件
	 * @param selfUid 当前用户id
	 * @return 解密结果
	 */
	public static SecurityResult decryptFile(final String fileIn, final String fileOut, final String selfUid) {
		// A null envelope path makes the four-argument method take the envelope from the head of
		// fileIn.
		return decryptFile(fileIn,null,fileOut,selfUid);
	} 
	
	/**
	 * 文件解密<有信封>
	 * 
	 * 说明:当加密时有额外信封文件生成时,解密时须提供信封文件的路径,信封文件会被检查(包括格式和userlimit)
	 *      如果没有生成则无须信封参数,设置为null
	 * @param fileIn 需要解密的源文件
	 * @param fileOut 解密后的文件
	 * @param selfUid 当前用户id
	 * @param envelopeIn 信封文件路径(若为null,程序内部通过读取fileIn信封加密文件内部的秘钥进行解密)
	 * @return 解密结果
	 */
	public static SecurityResult decryptFile(final String fileIn, final String envelopeIn, final String fileOut, final String selfUid) {
		SecurityResult rs = new SecurityResult();

		// params is null
		if(((selfUid == null) || (fileIn == null) || (fileOut == null)) || 
				((selfUid.trim().equals("")) || (fileIn.trim().equals("")) || (fileOut.trim().equals("")))) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		File inFile = new File(fileIn);
		File outFile = new File(fileOut);

		File outPath = outFile.getAbsoluteFile().getParentFile();
		if(!inFile.exists()) {
			rs.setErrorCode(ErrorCode.ERROR_FILE_FAILED);
			return rs;
		} else if(!outPath.exists() && !outPath.mkdirs()) {
			rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
			return rs;
		}

		File envelopeFile = null;
		if(envelopeIn != null && !envelopeIn.trim().equals("")) {
			envelopeFile = new File(envelopeIn);
			File envelopePath = envelopeFile.getAbsoluteFile().getParentFile();
			if(!envelopePath.exists() && !envelopePath.mkdirs()) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileInputStream envelopeStream = null;

		try {
			// This 4-byte buffer is reused for every block length.
			byte[] tempEncryptLength = new byte[4];

			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);

			// read envelope
			String filekey = null;
			// Reading the embedded envelope advances inputStream past it, so the block count is
			// read next from the same position; with a separate envelope, fileIn begins directly
			// with the count.
			if(envelopeIn == null || envelopeIn.trim().equals("")) {
				filekey = verifyEnvelope(inputStream, selfUid);
			} else {
				envelopeStream = new FileInputStream(envelopeFile);
				
				filekey = verifyEnvelope(envelopeStream, selfUid);
			}

			// check envelope
			if(filekey == null || filekey.trim().equals("")) {
				rs.setErrorCode(ErrorCode.ERROR_ACCOUNT);
				return rs;
			}

			byte[] blockbyte = new byte[8];

			int n = inputStream.read(blockbyte);
			if(n != 8) {
				rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
				return rs;
			}

			// The count is the value encryptFile wrote; a file with an envelope but a truncated
			// count fails the 8-byte check above.
			long block = SecurityByteUtil.bytesToLong(blockbyte);

			for(long i = 0 ; i < block ; i ++) {
				n = inputStream.read(tempEncryptLength);
				if(n != 4) {
					rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
					return rs;
				}

				int length = SecurityByteUtil.bytesToInt(tempEncryptLength);
				// Checking against available() rejects a negative or oversized length before a
				// buffer of that size is allocated.
				if(length < 0 || length > inputStream.available()) {
					rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
					return rs;
				}

				byte[] tempEncrypt = new byte[length];

				n = inputStream.read(tempEncrypt);
				if(n != length) {
					rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
					return rs;
				}

				// Every block is decrypted on its own with the same file key and appended in
				// order, rebuilding the plain file block by block.
				byte[] tempDecrypt = LibAES.decrypt(tempEncrypt, filekey);
				outputStream.write(tempDecrypt);
			}

			// Leftover bytes after the counted blocks mark the file as malformed, and
			// ERROR_FILE_DECRYPT is returned even though outFile has already been written.
			if(inputStream.available() > 0) {
				rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
				return rs;
			}

			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
			return rs;
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { }
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
			if(envelopeStream != null) {
				try {
					envelopeStream.close();
				} catch (IOException e) { }
			}
		}
		
		return rs;
	}
	
	/**
	 * 分离文件和信封
	 * 
	 * 说明:将加密文件头部的信封写入单独的信封文件,其余加密数据写入输出文件
	 * @param fileIn 需要分离的源文件
	 * @param envelopeOut 信封文件路径
	 * @param fileOut 去除信封后的加密文件
	 * @param selfUid 当前用户uid
	 * @return 分离结果
	 */
	public static SecurityResult splitEncryptFile(final String fileIn, final String envelopeOut, final String fileOut, final String selfUid) {
		// The envelope output is required here, unlike in encryptFile, because separating the
		// envelope is the whole job.
		SecurityResult rs = new SecurityResult();

		// params is null
		if(((selfUid == null) || (fileIn == null) || (fileOut == null) || (envelopeOut == null)) || 
				(selfUid.trim().equals("") || fileIn.trim().equals("") || fileOut.trim().equals("") || envelopeOut.trim().equals(""))) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		File inFile = new File(fileIn);
		File outFile = new File(fileOut);
		File envelopeFile = null;

		File outPath = outFile.getAbsoluteFile().getParentFile();
		if(!inFile.exists()) {
			rs.setErrorCode(ErrorCode.ERROR_FILE_FAILED);
			return rs;
		} else if(!outPath.exists()) {
			boolean b = outPath.mkdirs();
			if(!b) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}

		envelopeFile = new File(envelopeOut);

		File envelopePath = envelopeFile.getAbsoluteFile().getParentFile();
		if(!envelopePath.exists()) {
			boolean b = envelopePath.mkdirs();
			if(!b) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileOutputStream envelopeStream = null;

		try {
			// A 2 KB buffer is enough for the plain copy below, since nothing is decrypted.
			byte[] temp = new byte[2048];

			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);

			// verifyEnvelope copies the envelope bytes into this stream only after the uid check
			// passes, so an unlisted caller is left with an empty envelope file.
			envelopeStream = new FileOutputStream(envelopeOut);
			
			// verify &  read envelope
			String filekey = verifyEnvelope(inputStream, selfUid,envelopeStream);
			envelopeStream.flush();

			// check envelope
			if(filekey == null || filekey.trim().equals("")) {
				rs.setErrorCode(ErrorCode.ERROR_ACCOUNT);
				return rs;
			}

			// The rest of fileIn, the block count and blocks, is copied byte for byte, so fileOut
			// together with the envelope file can be read by decryptFile(fileOut, envelopeOut,
			// ...).
			int valid = inputStream.read(temp);

			while(valid > 0) {
				outputStream.write(temp, 0, valid);
				valid = inputStream.read(temp);
			}

			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
			return rs;
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { }
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
			if(envelopeStream != null) {
				try {
					envelopeStream.close();
				} catch (IOException e) { }
			}
		}
		
		return rs;
	}

	/**
	 * 合并文件和信封
	 * 
	 * 说明:由于该算法采用相同的算法进行加密,添加信封数据相当于向没有信封的加密数据添加了一个标识
	 *      这个标识用于获取解密的原始key
     * @param fileIn 需要合并的源加密文件
	 * @param envelopeIn 信封文件
	 * @param fileOut 合并后的加密文件
	 * @param selfUid 当前用户
	 * @return 合并结果
	 */
	public static SecurityResult mergeEncryptFile(final String fileIn, final String envelopeIn, final String fileOut, final String selfUid) {
		// Every path is required: the body in fileIn, the envelope in envelopeIn, and the
		// destination in fileOut.
		SecurityResult rs = new SecurityResult();
		
		// params is null
		if(((selfUid == null) || (fileIn == null) || (envelopeIn == null) || (fileOut == null)) || 
				(selfUid.trim().equals("") || fileIn.trim().equals("") || envelopeIn.trim().equals("") || fileOut.trim().equals(""))) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		File inFile = new File(fileIn);
		File outFile = new File(fileOut);
		File envelopeFile = null;

		File outPath = outFile.getAbsoluteFile().getParentFile();
		if(!inFile.exists()) {
			rs.setErrorCode(ErrorCode.ERROR_FILE_FAILED);
			return rs;
		} else if(!outPath.exists()) {
			boolean b = outPath.mkdirs();
			if(!b) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}
		
		envelopeFile = new File(envelopeIn);

		File envelopePath = envelopeFile.getAbsoluteFile().getParentFile();
		if(!envelopePath.exists()) {
			boolean b = envelopePath.mkdirs();
			if(!b) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileInputStream envelopeStream = null;
		
		try {
			byte[] temp = new byte[2048];

			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);

			// Passing outputStream to verifyEnvelope writes the checked envelope first, so the
			// merged file has the same layout as encryptFile without an envelope file.
			envelopeStream = new FileInputStream(envelopeFile);
			
			// verify & read envelope
			String filekey = verifyEnvelope(envelopeStream, selfUid,outputStream);

			// check envelope
			if(filekey == null || filekey.trim().equals("")) {
				rs.setErrorCode(ErrorCode.ERROR_ACCOUNT);
				return rs;
			}

			// The body is appended unchanged after the envelope; it is not parsed, so a bad body
			// shows up only when decryptFile runs.
			int valid = inputStream.read(temp);

			while(valid > 0) {
				outputStream.write(temp, 0, valid);
				valid = inputStream.read(temp);
			}

			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_FILE_DECRYPT);
			return rs;
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { }
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
			if(envelopeStream != null) {
				try {
					envelopeStream.close();
				} catch (IOException e) { }
			}
		}

		return rs;
	}

	/**
	 * 修改信封用户列表
	 * 
	 * 说明:不修改原始文件的内容，只更新信封文件内部的用户限制信息
	 *      当前用户必须包含在原信封的用户列表中才能修改
	 * @param envelopeIn 需要修改的信封文件
	 * @param envelopeOut 修改完成后的信封文件
	 * @param selfUid 当前用户uid
	 * @param targetUid 允许解密用户的uid，多个用户间以逗号分割(此处添加uid到原信封uid之后)
	 * @return 修改结果
	 */
	public static SecurityResult envelopeFile(final String envelopeIn, final String envelopeOut, final String selfUid, final String targetUid) {
		// Only envelopeIn and envelopeOut are involved; the encrypted body is never opened, and
		// because the file key is kept, existing bodies stay decryptable with the new envelope.
		SecurityResult rs = new SecurityResult();
		
		// params is null
		if(((selfUid == null) || (envelopeIn == null) || (envelopeOut == null)) || 
				(selfUid.trim().equals("") || envelopeIn.trim().equals("") || envelopeOut.trim().equals(""))) {
			rs.setErrorCode(ErrorCode.ERROR_PARA_IN);
			return rs;
		}

		File inFile = new File(envelopeIn);
		File outFile = new File(envelopeOut);

		File outPath = outFile.getAbsoluteFile().getParentFile();
		if(!inFile.exists()) {
			rs.setErrorCode(ErrorCode.ERROR_FILE_FAILED);
			return rs;
		} else if(!outPath.exists()) {
			boolean b = outPath.mkdirs();
			if(!b) {
				rs.setErrorCode(ErrorCode.ERROR_PATH_FAILED);
				return rs;
			}
		}

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(inFile);
			outputStream = new FileOutputStream(outFile);

			// read self envelope
			byte[] elength = new byte[4];
			// The envelope is parsed here with the same steps as verifyEnvelope but inline, so
			// each failure can be reported as ERROR_ENVELOPE and a missing uid as
			// ERROR_VERIFY_ENVELOPE.
			int n = inputStream.read(elength);
			if(n != 4) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			int length = SecurityByteUtil.bytesToInt(elength);
			if(length < 0 || length > inputStream.available()) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			byte[] envelope = new byte[length];

			n = inputStream.read(envelope);
			if(n != length) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			// check envelope
			String data = LibAES.decryptAsString(envelope, keyEnvelop);

			// The split uses the last separator, so the key is whatever follows it and everything
			// before it is the uid list.
			int index = data.lastIndexOf(dataSP);

			if(index == -1) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			String uidstr = data.substring(0, index);
			String filekey = data.substring(index + 1 ,data.length());

			if(uidstr == null || uidstr.trim().equals("")) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			String[] uids = uidstr.split(uidSP);
			if(uids == null || uids.length == 0) {
				rs.setErrorCode(ErrorCode.ERROR_ENVELOPE);
				return rs;
			}

			// Only a caller already in the list may change it; otherwise the result is
			// ERROR_VERIFY_ENVELOPE and envelopeOut stays empty.
			boolean suc = false;
			for(String uid : uids) {
				if(uid != null && !uid.trim().equals("")) {
					if(uid.equals(selfUid)) {
						suc = true;
						break;
					}
				}
			}

			if(!suc) {
				rs.setErrorCode(ErrorCode.ERROR_VERIFY_ENVELOPE);
				return rs;
			}
			
			// The old uids and then the new targets are merged in order, dropping blanks and
			// duplicates: old "u,a" with target "a,b" gives [u, a, b].
			ArrayList<String> uidarray = new ArrayList<String>();
			
			for(String uid : uids) {
				if(uid != null && !uid.trim().equals("")) {
					if(!uidarray.contains(uid)) {
						uidarray.add(uid);
					}
				}
			}
			
			if(targetUid != null && !targetUid.equals("")) {
				String[] tuids = targetUid.split(uidSP);
				
				for(String uid : tuids) {
					if(uid != null && !uid.trim().equals("")) {
						if(!uidarray.contains(uid)) {
							uidarray.add(uid);
						}
					}
				}
			}
			
			StringBuffer rsuidstr = new StringBuffer();
			
			for(String uid : uidarray) {
				rsuidstr.append(uid);
				rsuidstr.append(uidSP);
			}
			
			// Removes the trailing separator left by the append loop; the list is never empty here
			// because the caller's own uid passed the check.
			if(rsuidstr.length() > 0) {
				rsuidstr.deleteCharAt(rsuidstr.length() - 1);
			}

			// makeEnvelope puts selfUid in front of this list again, so in the example above the
			// envelope holds "u,u,a,b"; the duplicate does not affect the membership check.
			byte[] newenvelope = makeEnvelope(selfUid,rsuidstr.toString(), filekey);

			if(newenvelope == null || newenvelope.length == 0) {
				rs.setErrorCode(ErrorCode.ERROR_MAKE_ENVELOPE);
				return rs;
			}

			// Only the rebuilt envelope is written, re-encrypted under keyEnvelop with its own
			// length prefix.
			outputStream.write(newenvelope);
			outputStream.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
			rs.setErrorCode(ErrorCode.ERROR_MODIFY_ENVELOPE);
			return rs;
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) { }
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) { }
			}
		}

		return rs;
	}
    
	/**
	 * Builds "self,t1,t2-key", encrypts it with keyEnvelop, and prefixes the 4-byte ciphertext
	 * length from SecurityByteUtil.intToByte; it returns null when the input is blank or the
	 * encryption fails.
	 */
	private static byte[] makeEnvelope(String selfUid,String targetUid,String key) {
		// 非法数据
		byte[] rs = null;
		if(selfUid == null ||key == null || selfUid.trim().equals("") || key.trim().equals("")) {
			return rs;
		}

		// make uid
		StringBuffer buffer = new StringBuffer();
		buffer.append(selfUid);
		// Blank target entries are skipped, so targetUid "a,,b" with selfUid "u" gives "u,a,b".
		if(targetUid != null) {
			String[] tuids = targetUid.split(uidSP);
			if(tuids != null && tuids.length > 0) {
				for(String tuid : tuids) {
					if(tuid != null && !tuid.trim().equals("")) {
						buffer.append(uidSP);
						buffer.append(tuid);
					}
				}
			}
		}
		// The key is placed after the last separator, which is why the readers split at
		// lastIndexOf.
		buffer.append(dataSP);
		buffer.append(key);

		byte[] encryptdata;
		try {
			encryptdata = LibAES.encrypt(buffer.toString(), keyEnvelop);
		} catch (Exception ex) {
			return rs;
		}

		// make data
		byte[] lengthbyte = SecurityByteUtil.intToByte(encryptdata.length);

		// The result is the length prefix followed by the ciphertext, the exact format that
		// verifyEnvelope and envelopeFile read back.
		rs = new byte[encryptdata.length + lengthbyte.length];
		System.arraycopy(lengthbyte, 0, rs, 0, lengthbyte.length);
		System.arraycopy(encryptdata, 0, rs, lengthbyte.length, encryptdata.length);

		return rs;
	}
	
	private static String verifyEnvelope(InputStream in,String selfUid) throws Exception {
		// Used when the envelope only needs to be checked and its key returned, without copying it
		// anywhere.
		return verifyEnvelope(in,selfUid,null);
	}
	
	/**
	 * Reads one envelope from the stream's current position and returns its file key, or null when
	 * the read, the length, the format or the uid check fails; exceptions from decryption
	 * propagate to the caller.
	 */
	private static String verifyEnvelope(InputStream in,String selfUid,OutputStream envout) throws Exception {
		byte[] elength = new byte[4];
		int n = in.read(elength);
		if(n != 4) {
			return null;
		}

		int length = SecurityByteUtil.bytesToInt(elength);
		// A length beyond available() or below zero means the stream cannot contain this envelope,
		// so the method returns null instead of allocating.
		if(length < 0 || length > in.available()) {
			return null;
		}

		byte[] envelope = new byte[length];

		n = in.read(envelope);
		if(n != length) {
			return null;
		}

		// check envelope
		String data = LibAES.decryptAsString(envelope, keyEnvelop);

		int index = data.lastIndexOf(dataSP);

		if(index == -1) {
			return null;
		}

		String uidstr = data.substring(0, index);
		String filekey = data.substring(index + 1 ,data.length());

		if(uidstr == null || uidstr.trim().equals("")) {
			return null;
		}

		String[] uids = uidstr.split(uidSP);
		if(uids == null || uids.length == 0) {
			return null;
		}

		// Membership uses exact string equality on each non-blank entry, the same rule as
		// dataDecrypt and envelopeFile.
		boolean suc = false;
		for(String uid : uids) {
			if(uid != null && !uid.trim().equals("")) {
				if(uid.equals(selfUid)) {
					suc = true;
					break;
				}
			}
		}

		if(!suc) {
			return null;
		}
		
		// The original length prefix and ciphertext are copied unchanged, not rebuilt, and only
		// after the uid check passes; splitEncryptFile and mergeEncryptFile rely on this.
		if(envout != null) {
			envout.write(elength);
			envout.write(envelope);
		}
		
		return filekey;
	}
}
