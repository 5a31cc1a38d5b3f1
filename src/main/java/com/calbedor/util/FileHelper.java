/*
 * Static helpers that read and write whole files as bytes or encoded text. Writes create missing
 * parent folders first. readBytes closes the stream it is given, so HttpClient can hand it a
 * connection stream directly.
 */
package com.calbedor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 文件读写 */
public class FileHelper {
	/** 写入文本，自动创建上级目录 */
	public static void writeFile(String _path, String _text, String _enc) throws Exception {
		writeBytes(_path, _text.getBytes(_enc));
	}

	/** 写入字节，自动创建上级目录 */
	public static void writeBytes(String _path, byte[] _data) throws Exception {
		File f = new File(_path);
		// The mkdirs result is not checked; a folder that cannot be created shows up as an
		// exception when the stream opens.
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(_data);
		} finally {
			out.close();
		}
	}

	public static String readFile(String _path, String _enc) throws Exception {
		return new String(readBytes(new FileInputStream(_path)), _enc);
	}

	/** 读完并关闭输入流 */
	public static byte[] readBytes(InputStream _in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			// The loop ends at end of stream (-1). A zero-length read also ends it, but read
			// returns 0 only for an empty buffer, and this buffer never is.
			for (int n; (n = _in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			_in.close();
		}
		return out.toByteArray();
	}

	public static boolean fileExists(String _path) {
		// Returns false for null, for missing paths and for directories.
		return _path != null && new File(_path).isFile();
	}
}
