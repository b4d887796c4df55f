/*
 * Holds the query and persistence components that callers obtain through the Ormer interface; both
 * are plain injected fields, so each fetch method returns whatever its setter last stored, or null
 * before injection.
 */
package oe.midware.orm.ldap;

import oe.frame.orm.Ormer;
import oe.frame.orm.Querist;
import oe.frame.orm.Selecter;
import oe.frame.orm.Serializer;

public class OrmerImp implements Ormer {
	private Querist querister;
	private Serializer serializer;

	@Override
	public Querist fetchQuerister() {
		return querister;
	}

	@Override
	public Serializer fetchSerializer() {
		return serializer;
	}

	@Override
	public Selecter fetchSelecter() {
		return null;
	}
	public Querist getQuerister() {
		return querister;
	}

	public void setQuerister(Querist querist) {
		this.querister = querist;
	}

	public Serializer getSerializer() {
		return serializer;
	}

	public void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}
	

}
