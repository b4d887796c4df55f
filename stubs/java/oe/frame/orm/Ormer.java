/*
 * Stand-in for the oe.frame.orm framework API, which no registry serves: written from what
 * oe.midware.orm.ldap implements and calls.
 */
package oe.frame.orm;

/**
 * What an application gets from OrmerEntry: the parts that read and write its beans.
 */
public interface Ormer {

	Querist fetchQuerister();

	Serializer fetchSerializer();

	Selecter fetchSelecter();
}
