/*
 * Holds an inetOrgPerson entry's attributes as plain strings; Person.xml copies Person fields into
 * it and back.
 */
package oe.midware.orm.ldap.example;

/**
 * The LDAP-side bean: its simple class name is the objectClass, its properties the attributes.
 */
public class InetOrgPerson {
	private String uid;
	private String cn;
	private String sn;
	private String mail;
	private String description;
	/**
	 * parentDn is not an attribute: it is joined after uid to make the entry's DN, and it is left
	 * out of search filters.
	 */
	private String parentDn;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParentDn() {
		return parentDn;
	}

	public void setParentDn(String parentDn) {
		this.parentDn = parentDn;
	}
}
