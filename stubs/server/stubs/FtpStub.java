package stubs;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stands in for the complaint FTP server (uploadHostName, uploadPort, uploadUserName,
 * uploadPassword, uploadPath of config/uploadUrl.txt): Apache FtpServer with one user whose home
 * is target/ftp; FtpManager logs in, changes to uploadPath and stores in passive mode.
 */
public class FtpStub {

	static final int PORT = 18021;
	static final String USER = "complain";
	static final String PASSWORD = "complain2013";
	static final String PATH = "/complain";
	static final File HOME = new File("target/ftp").getAbsoluteFile();

	/** the folder the complaint files arrive in */
	static File uploads() {
		return new File(HOME, PATH);
	}

	static void start() throws FtpException {
		uploads().mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(PORT);
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(HOME.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.getUserManager().save(user);
		factory.createServer().start();
	}
}
