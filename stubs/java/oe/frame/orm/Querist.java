/*
 * Stand-in for the oe.frame.orm framework API, which no registry serves: written from what
 * oe.midware.orm.ldap implements and calls.
 */
package oe.frame.orm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reads an application's beans: one by key, by example, a page of them, or their number.
 */
public interface Querist {

	Object loadObject(Class objClass, Serializable key);

	List queryObjects(Object obj, Map comparisonKey);

	List queryObjects(Object obj, Map comparisonKey, String conditionPre);

	List queryObjects(Object obj, Map comparisonKey, int from, int to);

	List queryObjects(Object obj, Map comparisonKey, int from, int to, String conditionPre);

	long queryObjectsNumber(Object obj, Map comparisonKey);

	long queryObjectsNumber(Object obj, Map comparisonKey, String conditionPre);
}
