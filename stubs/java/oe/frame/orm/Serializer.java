/*
 * Stand-in for the oe.frame.orm framework API, which no registry serves: written from what
 * oe.midware.orm.ldap implements and calls.
 */
package oe.frame.orm;

import java.io.Serializable;
import java.util.List;

/**
 * Writes an application's beans: create, update, drop, one at a time or a list.
 */
public interface Serializer {

	boolean checkSecrity(Object obj);

	boolean create(Object obj);

	boolean creates(List objs);

	boolean drop(Object obj);

	boolean drops(List objs);

	void refreshObject(Object objClass, Serializable key);

	boolean serial(Object obj);

	boolean update(Object obj);

	boolean updates(List objs);
}
