package gateway.question;

/** A formula question whose 2-D editor shows the question's own palette (field "palette"). */
@SuppressWarnings("serial")
class PaletteQuestion extends FormulaQuestion {

	public void init(String[] fields, String value) throws InitException {
		super.init(fields, value);
		if (fields[0].equals("palette"))
			setToolbarDef(value);
	}
}
