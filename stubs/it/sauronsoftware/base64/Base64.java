// Stand-in for Sauron Software's Java Base64 library (it.sauronsoftware.base64), which no Maven
// registry serves; only what LibBase64 calls, handed on to java.util.Base64.
package it.sauronsoftware.base64;

public class Base64 {

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getDecoder().decode(bytes);
	}
}
