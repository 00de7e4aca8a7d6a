/*
 * Wraps one FTP client in a lazily created singleton. login must succeed before uploadFile, which
 * stores a local file in a remote directory; closeCon logs out and disconnects. The ftpClient
 * field is the only state these calls share.
 */
package com.lorletia.reallife.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpManager {

	private static FtpManager instance = null;
	private FTPClient ftpClient = null;

	public synchronized static FtpManager getInstance() {
		if (instance == null) {
			instance = new FtpManager();
		}
		return instance;
	}

	/**
	 * 登录到FTP服务器
	 * 
	 * @param s_url
	 *            FTP服务器地址
	 * @param port
	 *            FTP服务器端口号
	 * @param uname
	 *            FTP登录帐号
	 * @param pass
	 *            FTP登录密码
	 * @return 是否连接成功
	 */
	public boolean login(String s_url, int port, String uname, String pass) {
		boolean isLogin = false;
		// Each login builds a fresh client, with a 30 s connect timeout and a 60 s data timeout.
		ftpClient = new FTPClient();
		ftpClient.setDefaultPort(port);
		try {
			ftpClient.setConnectTimeout(30 * 1000);
			ftpClient.connect(s_url, port);
			ftpClient.setDataTimeout(60 * 1000);
			ftpClient.login(uname, pass);
			int reply = ftpClient.getReplyCode();
			// Only a 2xx reply to the login counts as success; otherwise the connection is closed
			// and false returned.
			if (!FTPReply.isPositiveCompletion(reply)) {
				// 不合法时断开连接
				closeCon();

			} else {
				isLogin = true;
			}
		} catch (Exception e) {
			// 登陆失败
			closeCon();
		}
		return isLogin;
	}

	/**
	 * 
	 * @param srcUrl
	 *            本地文件路径
	 * @param targetFname
	 *            FTP服务器目标文件名称
	 * @param targetFpath
	 *            FTP目标路径
	 * @return 是否上传成功
	 */
	public boolean uploadFile(String srcUrl, String targetFname,
			String targetFpath) {
		boolean isFUpLoad = false;
		// With ftpClient null, as before any login or after a successful closeCon, this returns
		// false without opening the file.
		if (ftpClient != null) {
			File srcFile = new File(srcUrl);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(srcFile);
				// Returns false if the target directory cannot be entered; the finally block still
				// closes the stream.
				if (!ftpClient.changeWorkingDirectory(targetFpath)) {
					return false;
				}
				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("GBK");
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				// The name's GBK bytes are passed as ISO-8859-1 characters, one char per byte;
				// binary mode stores the bytes unconverted.
				isFUpLoad = ftpClient.storeFile(
						new String(targetFname.getBytes("GBK"), "iso-8859-1"),
						fis);
			} catch (Exception e) {
				e.printStackTrace();
				isFUpLoad = false;
			} finally {
				IOUtils.closeQuietly(fis);
			}
		}
		return isFUpLoad;
	}

	/**
	 * 关闭各资源
	 */
	public void closeCon() {
		if (ftpClient != null) {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.logout();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						ftpClient.disconnect();
						// The field is nulled only when disconnect succeeds; a client that is not
						// connected stays in place.
						ftpClient = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
