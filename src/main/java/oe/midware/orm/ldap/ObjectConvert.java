package oe.midware.orm.ldap;

import java.util.Map;

import oe.frame.orm.OrmerEntry;

import org.apache.commons.lang.StringUtils;

/**
 * 转换类
 */
public class ObjectConvert {
	/**
	 * Created eagerly, so the ldapFactory lookup and describe() below run once, when this class is
	 * first loaded.
	 */
	private final static ObjectConvert oc = new ObjectConvert();

	private ObjectConvert() {

	}

	public static ObjectConvert getInstance() {
		return oc;
	}

	private LdapFactory ldapFactory = (LdapFactory) OrmerEntry.fetchDAO("ldapFactory");
	/**
	 * Maps "<simple class name>.xml" to a mapping-file path.
	 */
	private Map map = ldapFactory.describe();

	/**
	 * 获得对象映射文件的路径
	 * 
	 * @param sourceObj
	 *            obj
	 */
	public String getPath(Object sourceObj) {
		if (sourceObj == null)
			return null;
		if (map != null) {
			// For example a Person bean is looked up under "Person.xml".
			String filename = ObjClassReference.getObjClassName(sourceObj) + ".xml";
			String path = (String) map.get(filename);
			if (StringUtils.isNotEmpty(path))
				return path;
		}
		return null;
	}

	/**
	 * 获得对象映射文件的路径
	 * 
	 * @param objClass
	 *            objClass
	 */
	public String getPath(Class objClass) {
		try {
			return getPath(objClass.newInstance());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
