/*
 * Bridges plain beans and Spring LDAP entries by treating a bean's simple class name as its LDAP
 * object class and its readable properties as attributes. getObjClassName supplies that name to
 * checkObj, which checks the required attributes of nine known object classes, and to buildDn,
 * which appends the naming attribute to the bean's parentDn property. mapToContext writes the
 * properties into a DirContextAdapter, while getSearchCondition and getSearchScope turn a bean
 * plus a map of per-attribute operators into an AND filter and a scope. The class and parentDn
 * properties are dropped in both places where properties become attributes or filters.
 */
package oe.midware.orm.ldap;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.naming.directory.SearchControls;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.GreaterThanOrEqualsFilter;
import org.springframework.ldap.filter.LessThanOrEqualsFilter;
import org.springframework.ldap.filter.LikeFilter;
import org.springframework.ldap.filter.NotFilter;

public class ObjClassReference {
	
	/**
	 * Compared case-insensitively with the bean's simple class name; they are public and
	 * non-final, so assigning a new value changes which beans checkObj and buildDn recognise.
	 */
	public static String _account = "account";
	public static String _organizationalUnit = "organizationalUnit";
	public static String _organizationalRole = "organizationalRole";
	public static String _inetOrgPerson = "inetOrgPerson";
	public static String _groupOfNames = "groupOfNames";
	public static String _documentSeries = "documentSeries";
	public static String _groupOfUniqueNames = "groupOfUniqueNames";
	public static String _domain = "domain";
	public static String _country = "country";
	
	
	
	/**
	 * Returns true only when the bean's class matches one of the known object classes and each
	 * attribute that class needs here is non-empty, for example cn, sn and uid for inetOrgPerson,
	 * or cn plus member for groupOfNames. An unknown class, a null bean and any reflective
	 * failure, such as a bean with no getter for a required attribute, all give false.
	 */
	public static boolean checkObj (Object obj)
	{
		boolean bool = false;
		try
		{
			if (obj == null)
				return false;
			
			// A class in the default package has no dot, so this name is empty and the check
			// fails.
			String objclass = getObjClassName(obj);
			
			if (StringUtils.isNotEmpty(objclass))
			{
				if (objclass.equalsIgnoreCase(_inetOrgPerson))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					String sn = BeanUtils.getProperty(obj, "sn");
					String uid = BeanUtils.getProperty(obj, "uid");
					if (StringUtils.isNotEmpty(cn)&&StringUtils.isNotEmpty(sn)&&StringUtils.isNotEmpty(uid))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_country))
				{
					String c = BeanUtils.getProperty(obj, "c");
					if (StringUtils.isNotEmpty(c))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_account))
				{
					String uid = BeanUtils.getProperty(obj, "uid");
					if (StringUtils.isNotEmpty(uid))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_organizationalUnit))
				{
					String ou = BeanUtils.getProperty(obj, "ou");
					if (StringUtils.isNotEmpty(ou))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_organizationalRole))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_groupOfNames))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					String member = BeanUtils.getProperty(obj, "member");
					if (StringUtils.isNotEmpty(cn)&&StringUtils.isNotEmpty(member))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_documentSeries))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_groupOfUniqueNames))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					String uniqueMember = BeanUtils.getProperty(obj, "uniqueMember");
					if (StringUtils.isNotEmpty(cn)&&StringUtils.isNotEmpty(uniqueMember))
						bool = true;
				}
				else if (objclass.equalsIgnoreCase(_domain))
				{
					String dc = BeanUtils.getProperty(obj, "dc");
					if (StringUtils.isNotEmpty(dc))
						bool = true;
				}
			}
			else
				bool = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
		
		return bool;
	}
	
	/**
	 * Starts from the bean's parentDn, or an empty name when that is blank, and appends one RDN
	 * taken from the class's naming attribute. Example: an InetOrgPerson with parentDn "ou=people"
	 * and uid "u1" gives "uid=u1,ou=people". A null bean, an empty class name, a blank naming
	 * attribute or a reflective failure returns null, and because parentDn is read through a
	 * getter, each bean passed here needs a parentDn property.
	 */
	public static DistinguishedName buildDn (Object obj)
	{
		DistinguishedName dn = null;
		try
		{
			String objclass = getObjClassName(obj);
			
			if (StringUtils.isNotEmpty(objclass))
			{
				String parentDn = BeanUtils.getProperty(obj, "parentDn");
				if (StringUtils.isEmpty(parentDn))
					dn = new DistinguishedName();
				else
					dn = new DistinguishedName(parentDn);
					
				if (objclass.equalsIgnoreCase(_inetOrgPerson))
				{
					String uid = BeanUtils.getProperty(obj, "uid");
					if (StringUtils.isNotEmpty(uid))
						dn.add("uid", uid);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_country))
				{
					String c = BeanUtils.getProperty(obj, "c");
					if (StringUtils.isNotEmpty(c))
						dn.add("c", c);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_account))
				{
					String uid = BeanUtils.getProperty(obj, "uid");
					if (StringUtils.isNotEmpty(uid))
						dn.add("uid", uid);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_organizationalUnit))
				{
					String ou = BeanUtils.getProperty(obj, "ou");
					if (StringUtils.isNotEmpty(ou))
						dn.add("ou", ou);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_organizationalRole))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						dn.add("cn", cn);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_groupOfNames))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						dn.add("cn", cn);
					else
						return null;

				}
				else if (objclass.equalsIgnoreCase(_documentSeries))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						dn.add("cn", cn);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_groupOfUniqueNames))
				{
					String cn = BeanUtils.getProperty(obj, "cn");
					if (StringUtils.isNotEmpty(cn))
						dn.add("cn", cn);
					else
						return null;
				}
				else if (objclass.equalsIgnoreCase(_domain))
				{
					String dc = BeanUtils.getProperty(obj, "dc");
					if (StringUtils.isNotEmpty(dc))
						dn.add("dc", dc);
					else
						return null;
				}
				/*
				 * other object classes keep the parent dn unchanged
				 */
			}
			else
				return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		
		return dn;
	}
	
	/**
	 * Copies the bean's properties into context according to flag. With null, the simple class
	 * name is stored as objectClass and only non-empty values are set; with "update", any
	 * objectClass property of the bean is removed first and every remaining value, empty or null
	 * included, is set. A reflective failure in describe leaves context untouched.
	 */
	public static void mapToContext (Object obj,DirContextAdapter context,String flag)
	{
		try
		{
			Map map = BeanUtils.describe(obj);
			if (map!=null)
			{
				if ("update".equals(flag))
					map.remove("objectClass");
				
				// objectClass is read from the class entry here, before that entry is removed
				// below.
				if(StringUtils.isEmpty(flag))
				{
					String objclass = StringUtils.substringAfterLast((String)map.get("class"), ".");
					map.put("objectClass", objclass);
				}
				
				// Neither entry is written as an attribute; parentDn reaches the directory only
				// through the DN that buildDn makes from it.
				map.remove("class");
				map.remove("parentDn");
				
				for (Iterator iter = map.keySet().iterator();iter.hasNext();)
				{
					String key = (String) iter.next(); 
					// BeanUtils.describe returns property values as Strings, which is why this
					// cast holds.
					String value = (String)map.get(key);
					
					if (flag==null&&StringUtils.isNotEmpty(value))
						context.setAttributeValue(key, value);
					else if ("update".equals(flag))
					{
						context.setAttributeValue(key, value);
					}
						
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the text after the last dot of the class entry from BeanUtils.describe, so a bean of
	 * class a.b.InetOrgPerson yields "InetOrgPerson". A null input or a reflective failure yields
	 * null, and a default-package class yields an empty string.
	 */
	public static String getObjClassName(Object object)
	{
		String objclass = null;
		if (object!=null)
		{
			try
			{
				Map map = BeanUtils.describe(object);
				if (map!=null)
					objclass = StringUtils.substringAfterLast((String)map.get("class"), ".");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return objclass;
	}
	
	/**
	 * Returns the bean's parentDn property as described by BeanUtils, or null for a null bean, a
	 * bean without that property, or a reflective failure.
	 */
	public static String getParentDn (Object object)
	{
		String parentDn = null;
		if (object!=null)
		{
			try
			{
				Map map = BeanUtils.describe(object);
				if (map!=null)
					parentDn = (String)map.get("parentDn");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return parentDn;		
	}
	
	/**
	 * Keeps comparisonKey's searchScope only when it is a non-empty string of digits; otherwise it
	 * falls back to SearchControls.SUBTREE_SCOPE, which is 2, so null, "" or "sub" all give "2".
	 * The digits are not range-checked, so "7" is returned as is.
	 */
	public static String getSearchScope (Map comparisonKey)
	{
		String searchScope = null;
		if (comparisonKey!= null)
			searchScope = (String)comparisonKey.get("searchScope");
		
		if (StringUtils.isEmpty(searchScope)||StringUtils.isNumeric(searchScope)==false)
			searchScope = String.valueOf(SearchControls.SUBTREE_SCOPE);
			
		
		return searchScope;
	}
	/**
	 * Builds an AND filter in which objectClass equals the simple class name, each comparisonKey
	 * entry whose value is like, >=, >, <= or < becomes an operator filter, every other non-empty
	 * property becomes an equality filter, and each attr=value pair in conditionPre adds one more.
	 * Example: class InetOrgPerson with cn "ab%" and sn "x", comparisonKey {cn:"like"} and
	 * conditionPre "ou=s" give objectClass=InetOrgPerson, cn=ab*, sn=x and ou=s ANDed. A null bean
	 * yields an empty filter.
	 */
	public static AndFilter getSearchCondition (Object object, Map comparisonKey,String conditionPre)
	{
		AndFilter andFilter = new AndFilter();
		if (object!=null)
		{
			try
			{
				Map map = BeanUtils.describe(object);
				if (map!=null)
				{
					andFilter.and(new EqualsFilter("objectClass",StringUtils.substringAfterLast((String)map.get("class"), ".")));
					map.remove("class");
					map.remove("parentDn");
					
					if (comparisonKey!= null)
					{
						for (Iterator iter = comparisonKey.keySet().iterator();iter.hasNext();)
						{
							String key = (String) iter.next();
							// parentDn never becomes a filter here; every other value must be a
							// non-null String since equalsIgnoreCase is called on it, and an
							// unrecognised value leaves its key to the equality loop below.
							if ("parentDn".equals(key))
								continue;
							String value = (String) comparisonKey.get(key);
							
							if (value.equalsIgnoreCase("like"))
							{
								value = BeanUtils.getProperty(object, key);
								// Converts SQL-style % wildcards into the * wildcard that LDAP
								// substring filters use.
								value=StringUtils.replace(value, "%", "*");
								andFilter.and(new LikeFilter(key, value)); 
								// Removing the key stops the equality loop below from adding a
								// second, exact filter for the same attribute.
								map.remove(key);
							}
							else if (">=".equals(value))
							{
								value = BeanUtils.getProperty(object, key);
								andFilter.and(new GreaterThanOrEqualsFilter(key, value));
								map.remove(key);
							}
							else if (">".equals(value))
							{
								// strict comparison expressed as ">=" and "not equal"
								value = BeanUtils.getProperty(object, key);
								andFilter.and(new GreaterThanOrEqualsFilter(key, value));
								andFilter.and(new NotFilter(new EqualsFilter(key, value)));
								map.remove(key);
							}
							else if ("<=".equals(value))
							{
								value = BeanUtils.getProperty(object, key);
								andFilter.and(new LessThanOrEqualsFilter(key, value));
								map.remove(key);
							}
							else if ("<".equals(value))
							{
								// As with >, LDAP filters offer only <= and >=, so strict
								// less-than is <= combined with not-equal.
								value = BeanUtils.getProperty(object, key);
								andFilter.and(new LessThanOrEqualsFilter(key, value));	
								andFilter.and(new NotFilter(new EqualsFilter(key, value)));
								map.remove(key);
							}
						}
					}
					
					if (map!=null)
					{
						for (Iterator iter = map.keySet().iterator();iter.hasNext();)
						{
							String key = (String) iter.next();
							String value = BeanUtils.getProperty(object, key);
							// A bean property named objectClass is skipped because objectClass was
							// already fixed from the class name at the top.
							if (key.equalsIgnoreCase("objectClass")==false&&StringUtils.isNotEmpty(value))
								andFilter.and(new EqualsFilter(key,value));
						}
					}
					
					if (StringUtils.isNotEmpty(conditionPre))
					{
						String[] conditions = StringUtils.split(conditionPre, ",");
						for (int i=0;i<conditions.length;i++)
						{
							String[] cons = StringUtils.split(conditions[i], "=");
							// Only pairs that split into exactly two non-empty parts become
							// equality filters, so "a=b=c" is ignored.
							if (cons.length==2)
								if (StringUtils.isNotEmpty(cons[0])&&StringUtils.isNotEmpty(cons[1]))
										andFilter.and(new EqualsFilter(cons[0],cons[1]));
						}
					}
						
				}
			} catch (IllegalAccessException e) {
				// A reflective failure returns the filter built so far rather than throwing.
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
		}
		
		return andFilter;
	}

}
