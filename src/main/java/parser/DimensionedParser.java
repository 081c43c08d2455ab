package parser;

import ia_math.RealInterval;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A number with units, such as "(9.81) (m/s^2)": every name is a unit, compared in base units.
 * Units table rows are {unit, conversion[, description]}, the conversion in other units (such as
 * "1000 m"; empty for a base unit of its own). Without a table the built-in units serve; with
 * mode 16 the table's units are added to them, otherwise the table replaces them (its
 * conversions may still use built-in units). Built-in units and table units take the prefixes
 * k, c, m, u, n. An unknown unit throws NumberFormatException.
 */
public class DimensionedParser extends Parser {
	public static final int APPEND_UNITS = 16;

	private static final String[][] BUILT_IN = { { "m", "", "metre" }, { "kg", "", "kilogram" },
			{ "s", "", "second" }, { "A", "", "ampere" }, { "K", "", "kelvin" }, { "mol", "", "mole" },
			{ "cd", "", "candela" }, { "g", "0.001 kg", "gram" }, { "N", "kg m/s^2", "newton" },
			{ "J", "N m", "joule" }, { "W", "J/s", "watt" }, { "Pa", "N/m^2", "pascal" }, { "Hz", "1/s", "hertz" },
			{ "C", "A s", "coulomb" }, { "V", "W/A", "volt" }, { "ohm", "V/A", "ohm" }, { "L", "0.001 m^3", "litre" },
			{ "min", "60 s", "minute" }, { "h", "3600 s", "hour" } };
	private static final String PREFIXES = "kcmun";
	private static final double[] FACTORS = { 1e3, 1e-2, 1e-3, 1e-6, 1e-9 };

	private final Map<String, String[]> units = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> all = new LinkedHashMap<String, String[]>();
	private final Map<String, Value> values = new HashMap<String, Value>();
	private final Set<String> resolving = new HashSet<String>();

	public DimensionedParser(String expr, int mode, String[][] unitsTable) {
		super(expr, mode);
		for (String[] row : BUILT_IN) all.put(row[0], row);
		if (unitsTable == null || (mode & APPEND_UNITS) != 0) units.putAll(all);
		if (unitsTable != null) {
			for (String[] row : unitsTable) {
				units.put(row[0], row);
				all.put(row[0], row);
			}
		}
		Set<String> names = new HashSet<String>();
		collectNames(getRoot(), names);
		for (String name : names) unit(name, units);
	}

	/** The built-in units as rows {unit, conversion, description}. */
	public static String[][] getBuiltInUnits() {
		return BUILT_IN;
	}

	public String[] getVariables() {
		return new String[0];
	}

	Value lookup(String name, Map<String, Double> vars) {
		Value v = values.get(name);
		return v != null ? v : unit(name, units);
	}

	private Value unit(String name, Map<String, String[]> table) {
		String[] row = table.get(name);
		int k = PREFIXES.indexOf(name.charAt(0));
		if (row == null && (name.length() < 2 || k < 0 || !table.containsKey(name.substring(1))))
			throw new NumberFormatException("Unknown unit " + name);
		Value v = values.get(name);
		if (v != null) return v;
		if (row == null) {
			Value u = unit(name.substring(1), table);
			v = new Value(new RealInterval(u.x.lo() * FACTORS[k], u.x.hi() * FACTORS[k]), u.dims);
		} else if (row[1].trim().length() == 0 || row[1].trim().equals(name)) {
			v = new Value(new RealInterval(1));
			v.dims.put(name, 1.0);
		} else {
			if (!resolving.add(name)) throw new NumberFormatException("Circular unit " + name);
			v = evaluateIn(parse(row[1]));
			resolving.remove(name);
		}
		values.put(name, v);
		return v;
	}

	/** Evaluates a conversion, whose names may be any unit of the table or the built-in ones. */
	private Value evaluateIn(Node conversion) {
		Set<String> names = new HashSet<String>();
		collectNames(conversion, names);
		for (String name : names) unit(name, all);
		return evaluate(conversion, null);
	}
}
