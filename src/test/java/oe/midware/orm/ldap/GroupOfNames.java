package oe.midware.orm.ldap;

/**
 * An LDAP-side bean of a second object class, for the rules that differ by class.
 */
public class GroupOfNames {
	private String cn;
	private String member;
	private String parentDn;

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getParentDn() {
		return parentDn;
	}

	public void setParentDn(String parentDn) {
		this.parentDn = parentDn;
	}
}
