/*
 * The application's own bean, free of LDAP types: account, fullName, surname and email become uid,
 * cn, sn and mail through Person.xml. birthday is stored as description text, and parentDn names
 * the container entry.
 */
package oe.midware.orm.ldap.example;

import java.util.Date;

/**
 * The application's own bean; Person.xml maps it to InetOrgPerson.
 */
public class Person {
	private String account;
	private String fullName;
	private String surname;
	private String email;
	/**
	 * It is declared as java.util.Date, but the values set by ExampleApp, and those read back, are
	 * java.sql.Date.
	 */
	private Date birthday;
	private String parentDn;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getParentDn() {
		return parentDn;
	}

	public void setParentDn(String parentDn) {
		this.parentDn = parentDn;
	}

	/**
	 * Used by ExampleApp's printing; fields that are null print as "null".
	 */
	public String toString() {
		return account + " (" + fullName + ", " + email + ", born " + birthday + ") in " + parentDn;
	}
}
