/*
 * Reads directory entries back into beans through a Spring LdapTemplate. Each query finds the
 * bean's mapping-file path with ObjectConvert, converts the bean and its conditions to directory
 * form with MappingResources, builds an AND filter with ObjClassReference, searches, maps each hit
 * with ObjectContextMapper and converts the results back. The paged and count variants run the
 * full query, then slice or count the list in memory. The template must be set before any call.
 */
package oe.midware.orm.ldap;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Name;
import javax.naming.directory.SearchControls;

import oe.frame.orm.Querist;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapEncoder;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;

/**
 * Ldap查询类
 */
public class QueristImpl implements Querist {

	private LdapTemplate ldapTemplate;

	private ContextMapper getContextMapper(Class obj) {
		return new ObjectContextMapper(obj);
	}

	/**
	 * Builds a fresh instance of the given class for each search hit and fills it from the entry's
	 * attributes.
	 */
	private static class ObjectContextMapper implements ContextMapper {
		Class objClass;

		public ObjectContextMapper(Class obj) {
			objClass = obj;
		}

		public Object mapFromContext(Object ctx) {
			Object myobj = null;
			DirContextAdapter context = (DirContextAdapter) ctx;

			// The parent DN is everything after the first comma of the entry's DN, so
			// "uid=a,ou=people,dc=x" yields "ou=people,dc=x".
			String parentDn = StringUtils.substringAfter(context.getDn()
					.toString(), ",");
			try {
				myobj = objClass.newInstance();
				Map map = BeanUtils.describe(myobj);
				if (map == null) {
					return myobj;
				}
				// Every readable bean property except "class" is filled from the entry attribute
				// with the same name.
				map.remove("class");
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					BeanUtils.setProperty(myobj, key, context
							.getObjectAttribute(key));
				}

				BeanUtils.setProperty(myobj, "parentDn", StringUtils
						.trim(parentDn));
				return myobj;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Any reflection failure is printed and the entry maps to null, so a result list can
			// contain null elements.
			return null;
		}
	}

	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	/**
	 * A key containing "=" is treated as a full DN and read with object scope; any other key is
	 * matched against a naming attribute picked by object class and searched over the subtree from
	 * an empty base, so key "jdoe" on an inetOrgPerson bean gives the condition "uid=jdoe".
	 */
	public Object loadObject(Class objClass, Serializable key) {
		try {
			String path = ObjectConvert.getInstance().getPath(objClass);
			Object obj = objClass.newInstance();
			obj = MappingResources.toLdapObj(path, obj);
			String objclass = ObjClassReference.getObjClassName(obj);
			// Returns null when the converted bean yields no object class or the key is null.
			if (!StringUtils.isNotEmpty(objclass) || key == null)
				return null;

			SearchControls sc = new SearchControls();
			sc.setReturningObjFlag(true);
			String conditionPre = "";
			Name dn = DistinguishedName.EMPTY_PATH;
			if (StringUtils.contains(key.toString(), "=")) {
				dn = new DistinguishedName(key.toString());
				sc.setSearchScope(SearchControls.OBJECT_SCOPE);
			} else {
				// Escapes filter special characters so the key value is matched literally rather
				// than changing the filter's structure.
				String keyValue = LdapEncoder.filterEncode(key.toString());
				if (objclass.equalsIgnoreCase(ObjClassReference._inetOrgPerson))
					conditionPre = "uid=" + keyValue;
				else if (objclass.equalsIgnoreCase(ObjClassReference._country)) {
					conditionPre = "c=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._account)) {
					conditionPre = "uid=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._organizationalUnit)) {
					conditionPre = "businessCategory=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._organizationalRole)) {
					conditionPre = "cn=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._groupOfNames)) {
					conditionPre = "cn=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._documentSeries)) {
					conditionPre = "cn=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._groupOfUniqueNames)) {
					conditionPre = "cn=" + keyValue;
				} else if (objclass
						.equalsIgnoreCase(ObjClassReference._domain)) {
					conditionPre = "physicalDeliveryOfficeName="
							+ keyValue;
				}
				// An object class not listed above leaves the condition empty, so only the class
				// part of the filter applies.
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			AndFilter andFilter = ObjClassReference.getSearchCondition(obj,
					null, conditionPre);
			List list = ldapTemplate.search(dn, andFilter.encode(), sc,
					getContextMapper(obj.getClass()));
			if (list == null || list.isEmpty())
				return null;
			// More than one match is treated the same as no match, giving null.
			if (list.size() != 1)
				return null;
			return MappingResources.toExteralObject(path, list.get(0));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List queryObjects(Object obj, Map comparisonKey) {
		return queryObjects(obj, comparisonKey, null);

	}

	@Override
	public List queryObjects(Object obj, Map comparisonKey, String conditionPre) {
		if (obj == null)
			return null;
		String path = ObjectConvert.getInstance().getPath(obj);
		obj = MappingResources.toLdapObj(path, obj);
		comparisonKey = MappingResources.toLdapMap(path, comparisonKey);
		conditionPre = MappingResources.toLdapCondition(path,
				conditionPre);
		Name dn = DistinguishedName.EMPTY_PATH;
		// A parent DN on the converted bean becomes the search base; without one the search starts
		// from the empty path.
		String parentDn = ObjClassReference.getParentDn(obj);
		String searchScope = ObjClassReference.getSearchScope(comparisonKey);
		if (StringUtils.isNotEmpty(parentDn)) {
			dn = new DistinguishedName(parentDn);
		}

		AndFilter andFilter = ObjClassReference.getSearchCondition(obj,
				comparisonKey, conditionPre);
		SearchControls sc = new SearchControls();
		sc.setSearchScope(Integer.valueOf(searchScope));
		sc.setReturningObjFlag(true);

		List list = ldapTemplate.search(dn, andFilter.encode(), sc,
				getContextMapper(obj.getClass()));

		return MappingResources.toExteralObjectList(path, list);
	}

	public List queryObjects(Object obj, Map comparisonKey, int from, int to) {
		return queryObjects(obj, comparisonKey, from, to, null);
	}

	@Override
	public List queryObjects(Object obj, Map comparisonKey, int from, int to,
			String conditionPre) {
		if (!(from <= to && from >= 0 && to >= 0)) {
			return null;
		}
		List list = queryObjects(obj, comparisonKey, conditionPre);
		// With from 2 and to 5, four results give items 2 and 3, one result gives null, and
		// exactly two results give an empty list.
		if (list == null || list.size() < from)
			return null;
		else if (list.size() >= to)
			return list.subList(from, to);
		else
			return list.subList(from, list.size());
	}

	public long queryObjectsNumber(Object obj, Map comparisonKey) {
		return queryObjectsNumber(obj, comparisonKey, null);
	}

	public long queryObjectsNumber(Object obj, Map comparisonKey,
			String conditionPre) {
		List list = queryObjects(obj, comparisonKey, conditionPre);
		if (list != null)
			return list.size();
		// Returns -1 when the query produced no list at all, which keeps that case distinct from
		// zero matches.
		return -1;
	}

}
