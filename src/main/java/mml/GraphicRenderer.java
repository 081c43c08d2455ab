package mml;

/**
 * Renders the MathML blocks of templates: browsers display MathML, so the element is kept.
 */
public class GraphicRenderer {
	private static final GraphicRenderer instance = new GraphicRenderer();

	public static GraphicRenderer getInstance() {
		return instance;
	}

	public String render(String mathml) {
		return mathml;
	}
}
