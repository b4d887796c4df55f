/*
 * Stand-in for the oe.frame.orm framework API, which no registry serves: written from what
 * oe.midware.orm.ldap implements and calls.
 */
package oe.frame.orm;

/**
 * Named only as the return type of Ormer.fetchSelecter().
 */
public interface Selecter {
}
