/*
 * Turns the configured mapping resource names into file-system paths under the classpath root,
 * keyed by file name; describe returns null when the list is null or empty.
 */
package oe.midware.orm.ldap;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LdapFactory {
	
	public List mappingResources;

	public List getMappingResources() {
		return mappingResources;
	}

	public void setMappingResources(List mappingResources) {
		this.mappingResources = mappingResources;
	}
	
	public Map describe()
	{
		Map map = new LinkedHashMap();
		String path = URI.create(LdapFactory.class.getClassLoader().getResource("").toString()).getPath();
		if (mappingResources!=null&&mappingResources.size()>0)
		{
			for (Iterator i=mappingResources.iterator();i.hasNext();)
			{
				String elementData = (String)i.next();
				String xmlpath = path+elementData;
				String filename = StringUtils.substringAfterLast(xmlpath, "/");
				// Keys are the text after the last slash, so "a/u.xml" and "b/u.xml" both use key
				// "u.xml" and the later path replaces the earlier one.
				map.put(filename, xmlpath);
			}
		}
		else
			return null;
		
		return map;
	}	

}
