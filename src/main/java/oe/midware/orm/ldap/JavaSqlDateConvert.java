package oe.midware.orm.ldap;

import java.util.Date;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.lang.StringUtils;

/**
 * Converts the text that the directory gives back, such as "2021-03-04", into a java.sql.Date.
 * A Date passes through; null or empty text gives null.
 */
public class JavaSqlDateConvert implements Converter {

	public Object convert(Class type, Object value) {
		if (value instanceof Date)
			return value;
		if (value == null || StringUtils.isEmpty(value.toString()))
			return null;
		return java.sql.Date.valueOf(StringUtils.trim(value.toString()));
	}
}
