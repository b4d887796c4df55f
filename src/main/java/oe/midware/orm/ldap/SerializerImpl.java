/*
 * Writes beans to the directory through a Spring LdapTemplate. Each write resolves the bean's
 * mapping-file path, converts the bean with MappingResources, checks it and builds its DN with
 * ObjClassReference, then binds, unbinds or modifies the entry. The batch methods call the
 * single-object method in list order and stop at the first failure without undoing earlier writes.
 */
package oe.midware.orm.ldap;

import java.io.Serializable;
import java.util.List;

import javax.naming.Name;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import oe.frame.orm.Serializer;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;

/**
 * Ldap持久化接口
 */
public class SerializerImpl implements Serializer {
	private LdapTemplate ldapTemplate;

	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	public boolean checkSecrity(Object obj) {
		throw new RuntimeException("该方法未实现");
	}

	public boolean create(Object obj) {

		if (obj == null)
			return false;
		String path = ObjectConvert.getInstance().getPath(obj);
		obj = MappingResources.toLdapObj(path, obj);
		// The bean must pass checkObj and produce a DN; otherwise nothing is written and false is
		// returned.
		if (ObjClassReference.checkObj(obj)) {
			Name dn = ObjClassReference.buildDn(obj);
			if (dn != null) {
				try {
					DirContextAdapter context = new DirContextAdapter(dn);
					ObjClassReference.mapToContext(obj, context, null);
					// Binding an entry whose DN already exists fails; that exception is caught,
					// printed and reported as false.
					ldapTemplate.bind(dn, context, null);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

		}
		return false;

	}

	/**
	 * A null element makes create return false, which ends the batch at that point.
	 */
	public boolean creates(List objs) {
		if (objs == null)
			return false;
		for (Object obj : objs) {
			if (!create(obj))
				return false;
		}
		return true;
	}

	public boolean drop(Object obj) {
		if (obj == null)
			return false;
		String path = ObjectConvert.getInstance().getPath(obj);
		obj = MappingResources.toLdapObj(path, obj);
		if (obj != null) {
			Name dn = ObjClassReference.buildDn(obj);
			if (dn == null)
				return false;
			try {
				// The lookup confirms the entry exists so a missing DN gives false; the unbind
				// below sits outside the try, so its own failures propagate to the caller.
				ldapTemplate.lookup(dn);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			ldapTemplate.unbind(dn);
			return true;
		}
		return false;
	}

	public boolean drops(List objs) {
		if (objs == null)
			return false;

		for (Object obj : objs) {
			if (!drop(obj))
				return false;
		}
		return true;
	}

	public void refreshObject(Object objClass, Serializable key) {
		throw new RuntimeException("该方法未实现");
	}

	public boolean serial(Object obj) {
		throw new RuntimeException("该方法未实现");
	}

	public boolean update(Object obj) {
		if (obj == null)
			return false;

		// a String[] of length 2 renames an entry from the first DN to the second
		if (obj instanceof String[]) {
			String[] str = (String[]) obj;
			if (str.length != 2)
				return false;
			ldapTemplate.rename(str[0], str[1]);
			return true;
		}
		String path = ObjectConvert.getInstance().getPath(obj);
		obj = MappingResources.toLdapObj(path, obj);
		if (ObjClassReference.checkObj(obj)) {
			Name dn = ObjClassReference.buildDn(obj);
			if (dn != null) {
				DirContextAdapter context = null;
				try {
					// The existing entry is loaded so that mapToContext in update mode records
					// only differences, which getModificationItems then returns.
					context = (DirContextAdapter) ldapTemplate.lookup(dn);
					ObjClassReference.mapToContext(obj, context, "update");
					ModificationItem[] item = context.getModificationItems();
					if (item != null && item.length > 0) {
						// empty values: skip adds, turn replaces into removals
						for (int i = 0; i < item.length; i++) {
							if (item[i].getModificationOp() != DirContext.REMOVE_ATTRIBUTE
									&& "".equals(item[i].getAttribute().get())) {
								if (item[i].getModificationOp() == DirContext.ADD_ATTRIBUTE) {
									item = (ModificationItem[]) ArrayUtils
											.removeElement(item, item[i]);
									// removeElement returns a shorter copy that shifts the next
									// item into index i, so stepping back keeps that item from
									// being skipped.
									i--;
								} else if (item[i].getModificationOp() == DirContext.REPLACE_ATTRIBUTE) {
									// Replacing with an empty value is sent as removing the
									// attribute: one named with no value, so all its values go.
									item[i] = new ModificationItem(
											DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(item[i]
													.getAttribute().getID()));
								}
							}
						}
					}
					ldapTemplate.modifyAttributes(dn, item);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

		}
		return false;
	}

	public boolean updates(List objs) {
		if (objs == null)
			return false;
		for (Object obj : objs) {
			if (!update(obj))
				return false;
		}
		return true;
	}

}
