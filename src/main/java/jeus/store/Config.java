/*
 * Holds string properties and adds typed setters and getters on top of them. Every read goes
 * through the overridden getProperty, which trims surrounding whitespace, so the typed getters
 * parse trimmed text. load copies only the entries whose key the subclass's accept method allows.
 */
package jeus.store;

import java.util.Map;
import java.util.Properties;

public abstract class Config extends Properties {

	public void load(Properties props) {
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			// The casts throw ClassCastException if props holds a key or value that is not a
			// String.
			String name = (String)e.getKey();
			
			if (accept(name)) {
				setProperty(name, (String)e.getValue());
			}
		}
	}
	
	protected abstract boolean accept(String name);
	
	public void setBooleanProperty(String name, boolean value) {
		// Typed setters store String.valueOf text, so setIntProperty with 5 stores "5".
		super.setProperty(name, String.valueOf(value));
	}
	
	public void setIntProperty(String name, int value) {
		super.setProperty(name, String.valueOf(value));
	}
	
	public void setLongProperty(String name, long value) {
		super.setProperty(name, String.valueOf(value));
	}

	public void setFloatProperty(String name, float value) {
		super.setProperty(name, String.valueOf(value));
	}
	
	public void setDoubleProperty(String name, double value) {
		super.setProperty(name, String.valueOf(value));
	}
	
	@Override
	public String getProperty(String key) {
		String value = super.getProperty(key);
		if (value != null) {
			// A stored " 42 " is returned as "42", so Integer.parseInt in the typed getters does
			// not fail on padding.
			return value.trim();
		}
		return value;
	}

	public boolean getBooleanProperty(String name) {
		String value = getProperty(name);
		// Boolean.valueOf yields false for a missing key or for any text other than true, ignoring
		// case.
		return Boolean.valueOf(value);
	}
	
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value);
	}

	public int getIntProperty(String name) {
		// A missing key yields 0, while non-numeric text makes parseInt throw
		// NumberFormatException.
		return getIntProperty(name, 0);
	}
	
	public int getIntProperty(String name, int defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return Integer.parseInt(value);
	}

	public long getLongProperty(String name) {
		String value = getProperty(name);
		// There is no default here, so a missing key passes null to parseLong, which throws
		// NumberFormatException.
		return Long.parseLong(value);
	}

	public long getLongProperty(String name, long defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return Long.parseLong(value);
	}
	
	public float getFloatProperty(String name) {
		String value = getProperty(name);
		return Float.parseFloat(value);
	}
	
	public float getFloatProperty(String name, float defaultValue) {
		String value = getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		return Float.parseFloat(value);
	}
	
	public double getDoubleProperty(String name) {
		String value = getProperty(name);
		return Double.parseDouble(value);
	}
	
}
