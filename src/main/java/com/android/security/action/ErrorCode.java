/*
 * Integer result codes for the security actions. 0 means no error, and the 1xxxx range covers bad
 * parameters and symmetric cipher, certificate and account failures. The 2xxxx range covers file
 * paths, file encryption, file keys and the digital envelope steps, and 99999 is the catch-all for
 * unknown errors.
 */
package com.android.security.action;

public class ErrorCode {

	//没有错误
	public static final int ERROR_NONE = 0;
	
	//参数错误
	public static final int ERROR_PARA_IN = 10000;
	//对称加密解密错误
	public static final int ERROR_ENCRYPT_DECRYPT = 10001;
	//证书解密错误
	public static final int ERROR_CERT_DECRYPT = 10002;
	//验证失败（验证证书）
	public static final int ERROR_CERT_FAILED = 10003;
	//账户验证失败
	public static final int ERROR_ACCOUNT = 10004;
	
	//文件路径错误
	public static final int ERROR_PATH_FAILED = 20000;
	//文件加密或解密失败出错
	public static final int ERROR_FILE_FAILED = 20001;
	//生成文件密钥出错
	public static final int ERROR_FILE_KEY = 20002;
	//生成数字信封出错
	public static final int ERROR_MAKE_ENVELOPE= 20003;
	//文件加密出错
	public static final int ERROR_FILE_ENCRYPT = 20004;
	//文件解密出错
	public static final int ERROR_FILE_DECRYPT = 20005;
	//获取数字信封头出错
	public static final int ERROR_ENVELOPE = 20006;
	//验证数字信封出错
	public static final int ERROR_VERIFY_ENVELOPE = 20007;
	//修改数字信封出错
	public static final int ERROR_MODIFY_ENVELOPE = 20008;
	
	//未知错误
	public static final int ERROR_UNKNOW = 99999;
}
