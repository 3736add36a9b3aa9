/*
 * Small file helpers that report failure through return values instead of exceptions: the readers
 * return null and the writers return false. Every stream is closed in a finally block, and close
 * errors are ignored. Text goes through character readers and writers, and binary data through raw
 * file streams.
 */
package com.android.security.action;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件读写工具
 */
public class SecurityFileUtil {
	
	/**
	 * 读取一行
	 * @param fileName
	 * @return 第一行内容，失败时为null
	 */
    public static String readLine(String fileName) {
    	BufferedReader reader = null;
        String data = null;
        try {
        	File file = new File(fileName);
        	reader = new BufferedReader(new FileReader(file));
        	// Only the first line is read, without its terminator; an empty file also yields null.
        	data = reader.readLine();
        }catch(FileNotFoundException e) {
        	
        }catch (IOException e) {
			
		}finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
        return data;
    }
    
    

    /**
     * 写一行到文本
     * @param fileName
     * @param data
     * @return 是否成功
     */
    public static boolean write(String fileName, String data) {
    	BufferedWriter writer = null;
        try {
            File file = new File(fileName);
            // FileWriter replaces any existing content with the given text, using the default
            // charset.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(data);
            writer.flush();
        } catch (IOException e) {System.out.println(e);
            return false;
        } finally {
            if (writer != null) {
                try {
                	writer.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }
    
    /**
     * 写二进制文件
     * @param fileName
     * @param data
     * @return 是否成功
     */
    public static boolean write(String fileName, byte[] data) {
    	FileOutputStream outstream = null;
        try {
        	// Opening the stream truncates any existing file before the bytes are written.
        	outstream = new FileOutputStream(fileName);
        	outstream.write(data);
        	outstream.flush();
        } catch (Exception e) {
        	// Any exception, including one from a null data array, makes the result false.
        	return false;
        } finally {
            if (outstream != null) {
                try {
                	outstream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }
    
    /**
     * 读取二进制文件
     * @param fileName
     * @return 文件内容，失败时为null
     */
    public static byte[] read(String fileName) {
    	FileInputStream instream = null;
        byte[] data = null;
        try {
        	instream = new FileInputStream(fileName);
        	// The buffer is sized from available() and filled by a single read call.
        	data = new byte[instream.available()];
        	instream.read(data);
        } catch (Exception e) {
        	// Any failure, such as a missing file, returns null rather than a partly filled array.
        	data = null;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }
}
