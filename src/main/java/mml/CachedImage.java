package mml;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A file of the image cache (modules/mml/cache) named by a hash of its key: the same key and
 * format give the same file. The file is not created here.
 */
public class CachedImage {
	private final File file;

	public CachedImage(String key, String format) throws IOException {
		File dir = new File(SystemConf.MODULES, "mml/cache");
		if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			file = new File(dir, String.format("%032x", new BigInteger(1, hash)) + "." + format);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e.toString());
		}
	}

	public File getFile() {
		return file;
	}
}
