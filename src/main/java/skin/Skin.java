package skin;

import com.tallezo.mapleta.gateway.system.SystemConf;

import java.io.File;

/**
 * The layouts of the pages (folder skin of the modules).
 */
public class Skin {

	private File dir = new File(SystemConf.MODULES, "skin");

	public File getFrame() {
		return new File(dir, "frame.html");
	}

	public File getQuestionFrame() {
		return new File(dir, "questionFrame.html");
	}

	File getPage() {
		return new File(dir, "page.html");
	}

	File getEmpty() {
		return new File(dir, "empty.html");
	}
}
