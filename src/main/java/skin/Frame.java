/*
 * Builds a page from a layout template of the skin. Callers add scripts, styles, buttons, content
 * and an insert template, then call manage. prepare writes the frame values into cgi and registers
 * the content and insert templates under fixed keys, and manage renders the layout through the
 * owner. Without a tile the HTML goes straight to the response. With a tile it is put in a request
 * attribute, along with the String cgi values, and the request is forwarded to the tile.
 */
package skin;

import com.tallezo.mapleta.gateway.GatewayService;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import server.cgi.CGI;
import server.cgi.JavaCGI;

/**
 * A page: the content template of a module rendered inside the layout of the skin, written to the
 * response or handed to a Struts tile.
 */
public class Frame {

	protected CGI owner;
	protected File frame_layout;
	protected String skin_tile;

	private Skin skin = new Skin();
	private StringBuilder head = new StringBuilder();
	private StringBuilder styles = new StringBuilder();
	private StringBuilder buttons = new StringBuilder();
	private String action;
	private File content;
	private File insert;
	/**
	 * Keys registered through includeFromKey, so prepare does not replace a _frame_content given
	 * by the caller.
	 */
	private Set<String> keys = new HashSet<String>();

	public Frame(CGI owner) {
		this.owner = owner;
		frame_layout = skin.getPage();
	}

	protected Skin getSkin() {
		return skin;
	}

	public void addScript(String path) {
		// Paths are HTML-escaped; esc turns null into an empty value.
		head.append("<script type=\"text/javascript\" src=\"").append(esc(path)).append("\"></script>\n");
	}

	public void addStyle(String path) {
		head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(esc(path)).append("\">\n");
	}

	public void addStyleString(String css) {
		styles.append(css).append('\n');
	}

	public void includeFromKey(String key, File f) {
		owner.includeFromKey(key, f);
		keys.add(key);
	}

	public void setContent(File f) {
		content = f;
	}

	public void insertTemplate(File f) {
		insert = f;
	}

	/** A bare module class name becomes modules/&lt;name&gt;. */
	public void setAction(String action) {
		this.action = action;
	}

	public void setModuleTitle(String title) {
		owner.cgi.put("module title", title);
	}

	public void addButton(String id, String label, String jsOnClick, String comment) {
		buttons.append("<input type=\"button\" id=\"").append(esc(id)).append("\" value=\"").append(esc(label))
				.append("\" title=\"").append(esc(comment)).append("\" onclick=\"").append(esc(jsOnClick)).append("\">\n");
	}

	/** Puts the frame values into cgi and registers the templates of the layout. */
	void prepare() {
		owner.cgi.put("frame_base", GatewayService.getServerURL());
		// Inline styles follow the script and link tags, inside a single style element.
		owner.cgi.put("frame_head", styles.length() == 0 ? head.toString()
				: head + "<style type=\"text/css\">\n" + styles + "</style>\n");
		String a = action == null ? owner.getClass().getName() : action;
		// A bare name gains the modules/ prefix, e.g. a.B becomes modules/a.B, while a value with
		// a slash is kept as it is.
		owner.cgi.put("frame_action", a.indexOf('/') < 0 ? "modules/" + a : a);
		owner.cgi.put("frame_buttons", buttons.toString());
		// With no content set, the skin's empty template fills both content keys.
		File c = content != null ? content : skin.getEmpty();
		if (!keys.contains("_frame_content")) {
			owner.includeFromKey("_frame_content", c);
		}
		owner.includeFromKey("_content", c);
		owner.includeFromKey("_insert", insert != null ? insert : skin.getEmpty());
	}

	public void manage() {
		prepare();
		String html = owner.manage(frame_layout).toString();
		HttpServletRequest request = owner.cgi.getRequest();
		HttpServletResponse response = owner.cgi.getResponse();
		if (skin_tile == null) {
			response.setContentType("text/html; charset=UTF-8");
			try {
				response.getWriter().print(html);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return;
		}
		request.setAttribute("frame_content", html);
		Enumeration<Object> names = owner.cgi.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = owner.cgi.get(name);
			// Only String values are passed, and existing attributes such as frame_content are not
			// overwritten.
			if (value instanceof String && request.getAttribute(name) == null) {
				request.setAttribute(name, value);
			}
		}
		JavaCGI.forward("/" + skin_tile, request, response);
	}

	static String esc(String s) {
		return s == null ? "" : CGI.escapeHTML(s);
	}
}
