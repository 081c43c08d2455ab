package gateway.util;

/**
 * What the browser named in a USER-AGENT header can run.
 */
public class UserAgent {
	private String header;

	public UserAgent(String header) {
		this.header = header == null ? "" : header;
	}

	/** Only Internet Explorer runs scripted Java applets (the 2-D math editor). */
	public boolean isLiveConnectEnabled() {
		return header.indexOf("MSIE") >= 0 || header.indexOf("Trident/") >= 0;
	}

	/** The rich-text editors' files are not shipped, so the plain text area is used. */
	public boolean isFCKEditorEnabled() {
		return false;
	}

	public boolean isCKEditorEnabled() {
		return false;
	}
}
