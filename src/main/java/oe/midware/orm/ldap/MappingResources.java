/*
 * Translates between directory-side and application-side names using an XML mapping file, where
 * each root-level class element lists id and property children that carry a name and a column
 * attribute. Every method opens the file at path itself, parses it with external entities
 * disabled, walks the same class/id/property structure and closes the stream in finally, so no
 * parsed state is kept between calls. The ldap methods map column to name (map keys, condition
 * pairs, or bean properties into an instance of the class in the table attribute). The external
 * methods map name to column into an instance of the class in the name attribute, and any
 * exception is printed and turns the result into null.
 */
package oe.midware.orm.ldap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MappingResources {
	
	/**
	 * Renames the keys of comparisonKey from mapped column to mapped property name and keeps each
	 * value as is; keys that match no column are dropped. Example: with
	 * {"searchScope":"1","mail":"like"} and a property name="email" column="mail", the result is
	 * {"searchScope":"1","email":"like"}. Entries from all class elements go into this one map,
	 * and a later element with the same name replaces the earlier value.
	 */
	public static Map toLdapMap ( String path,Map comparisonKey)
	{
		if (comparisonKey==null)
			return null;
		
		Map map = new LinkedHashMap();
		
		// searchScope is copied first under its own name because it is not a mapped column; a
		// mapped property actually named searchScope would overwrite it.
		if (comparisonKey.get("searchScope")!=null)
			map.put("searchScope", comparisonKey.get("searchScope"));

		InputStream input = null;
        Document doc = null;
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			// Both features are set before read, so the parser loads no external general or
			// parameter entities referenced by the mapping file; the other methods repeat the same
			// setup.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();

	        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
	        {
	            Element ele = (Element) i.next();
	            if ("class".equals(ele.getName()))
	            {
	            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
	            	{
	            		Element elem = (Element) iterator.next();
	            		
	            		// Only id and property children are mapped, and only when both column and
	            		// name are non-empty; any other child element is skipped.
	            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
	    					continue;

	        			String column = elem.attributeValue("column");
	        			String name = elem.attributeValue("name");
	        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
	        			{
	        				if (comparisonKey.get(column)!=null)
	        					map.put(name, comparisonKey.get(column));
	        			}
	            	}
	            }
	        }
	        return map;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					// If close throws, this return replaces the value the try block already
					// returned, so the caller gets null even after a successful parse; every
					// method here shares this pattern.
					return null;
				}
			}
		}
         
	}
	
	/**
	 * Rewrites a comma-separated list of column=value pairs into name=value pairs. Example:
	 * conditionPre "ou=sales,x=1" with a property name="department" column="ou" gives
	 * "department=sales", while the x pair matches no column and is dropped. The output follows
	 * the order of the mapping elements, not of conditionPre, and a column mapped twice yields its
	 * pair twice.
	 */
	public static String toLdapCondition( String path,String conditionPre)
	{
		// Null or empty input returns null, whereas input that matches no column returns an empty
		// string.
		if (StringUtils.isEmpty(conditionPre))
			return null;
		StringBuffer sb = new StringBuffer();
		InputStream input = null;
        Document doc = null;
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();

	        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
	        {
	            Element ele = (Element) i.next();
	            if ("class".equals(ele.getName()))
	            {
	            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
	            	{
	            		Element elem = (Element) iterator.next();
	            		
	            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
	    					continue;

	        			String column = elem.attributeValue("column");
	        			String name = elem.attributeValue("name");
	        			
	        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
	        			{
	    					String[] conditions = StringUtils.split(conditionPre, ",");
	    					for (int j=0;j<conditions.length;j++)
	    					{
	    						// StringUtils.split drops empty tokens, so "a==b" still gives two
	    						// parts, but "a=b=c" gives three and is skipped.
	    						String[] cons = StringUtils.split(conditions[j], "=");
	    						if (cons.length==2)
	    						{
	    							if (cons[0].equals(column))
	    								sb.append(name+"="+cons[1]+",");
	    						}
	    					}
	        			}
	            	}
	            }
	        }
	        // Strips the trailing comma left by the last append; with nothing appended, the empty
	        // buffer comes back as an empty string.
	        return StringUtils.substringBeforeLast(sb.toString(), ",");
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
         
	}
	
	/**
	 * Creates an instance of the class named by the table attribute through its no-argument
	 * constructor and, for each mapped pair, copies the source's column property into the target's
	 * name property. BeanUtils reads the source value as a String and converts it to the target
	 * property's type. With several class elements, each one creates a new instance and only the
	 * last is returned; a source without a getter for a column raises NoSuchMethodException and
	 * the whole call returns null.
	 */
	public static Object toLdapObj( String path,Object sourceObj)
	{
		if (sourceObj==null)
			return null;
		Object targetObj = null;
		
		
		InputStream input = null;
        Document doc = null;
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();

	        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
	        {
	            Element ele = (Element) i.next();
	            if ("class".equals(ele.getName()))
	            {
	            	String table = ele.attributeValue("table");
	            	Class tableobj = Class.forName(table);
	            	targetObj = tableobj.newInstance();
	            	
	            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
	            	{
	            		Element elem = (Element) iterator.next();
	            		
	            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
	    					continue;

	        			String column = elem.attributeValue("column");
	        			String name = elem.attributeValue("name");
	        			
	        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
	        				BeanUtils.setProperty(targetObj, name,BeanUtils.getProperty(sourceObj, column));

	            	}
	            	
	            }
	        }
	        return targetObj;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
         
	}
	
	/**
	 * Applies the same column-to-name copy as toLdapObj to each source object, parsing the file
	 * once and reusing the document for every element. The result holds one entry per source in
	 * input order, an empty input list gives an empty list, and if the file has no class element
	 * every entry is null. A failure on any one element discards the whole list and returns null.
	 */
	public static List toLdapObjList( String path,List sourceObjList)
	{
		if (sourceObjList==null)
			return null;
		Object targetObj = null;

		InputStream input = null;
        Document doc = null;
        List list = new ArrayList();
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();
	        
	        for (Iterator iterator2 = sourceObjList.iterator();iterator2.hasNext();)
	        {
		        Object sourceObj = iterator2.next();

		        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
		        {
		            Element ele = (Element) i.next();
		            if ("class".equals(ele.getName()))
		            {
		            	String table = ele.attributeValue("table");
		            	Class tableobj = Class.forName(table);
		            	targetObj = tableobj.newInstance();
		            	
		            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
		            	{
		            		Element elem = (Element) iterator.next();
		            		
		            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
		    					continue;
	
		        			String column = elem.attributeValue("column");
		        			String name = elem.attributeValue("name");
		        			
		        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
		        				BeanUtils.setProperty(targetObj, name,BeanUtils.getProperty(sourceObj, column));
	
		            	}
		            	
		            }
		        }
		        list.add(targetObj);
	        }
	        
	        return list;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
         
	}
	
	/**
	 * Reverse of toLdapObj: instantiates the class named by the class element's name attribute and
	 * copies each source property named by name into the target property named by column. Example:
	 * name="email" column="mail" reads the source's email property and writes it to mail on the
	 * new object.
	 */
	public static Object  toExteralObject (String path,Object sourceObj)
	{
		if (sourceObj==null)
			return null;
		// Registers JavaSqlDateConvert for java.util.Date in the BeanUtils converter registry on
		// every call, before any setProperty runs, so Date-typed target properties are converted
		// through it; the registration stays in effect for later BeanUtils conversions as well.
		ConvertUtils.register(new JavaSqlDateConvert(), Date.class);
		Object targetObj = null;
		
		
		InputStream input = null;
        Document doc = null;
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();

	        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
	        {
	            Element ele = (Element) i.next();
	            if ("class".equals(ele.getName()))
	            {
	            	String table = ele.attributeValue("name");
	            	Class tableobj = Class.forName(table);
	            	targetObj = tableobj.newInstance();
	            	
	            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
	            	{
	            		Element elem = (Element) iterator.next();
	            		
	            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
	    					continue;

	        			String column = elem.attributeValue("column");
	        			String name = elem.attributeValue("name");
	        			
	        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
	        				BeanUtils.setProperty(targetObj, column,BeanUtils.getProperty(sourceObj, name));

	            	}
	            	
	            }
	        }
	        return targetObj;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
         
	}
	
	/**
	 * List form of toExteralObject: parses the file once, builds one target per source in input
	 * order, and returns null instead of a partial list if any copy fails.
	 */
	public static List toExteralObjectList( String path,List sourceObjList)
	{
		if (sourceObjList==null)
			return null;

		ConvertUtils.register(new JavaSqlDateConvert(), Date.class);
		
		Object targetObj = null;

		InputStream input = null;
        Document doc = null;
        List list = new ArrayList();
		try
		{
			input = new FileInputStream(path);
			SAXReader reader = new SAXReader();		
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        doc = reader.read(input);
	        Element root = doc.getRootElement();
	        
	        for (Iterator iterator2 = sourceObjList.iterator();iterator2.hasNext();)
	        {
		        Object sourceObj = iterator2.next();

		        for ( Iterator i = root.elementIterator(); i.hasNext(); ) 
		        {
		            Element ele = (Element) i.next();
		            if ("class".equals(ele.getName()))
		            {
		            	String table = ele.attributeValue("name");
		            	Class tableobj = Class.forName(table);
		            	targetObj = tableobj.newInstance();
		            	
		            	for ( Iterator iterator = ele.elementIterator(); iterator.hasNext(); ) 
		            	{
		            		Element elem = (Element) iterator.next();
		            		
		            		if (("id".equals(elem.getName())||"property".equals(elem.getName()))==false)
		    					continue;
	
		        			String column = elem.attributeValue("column");
		        			String name = elem.attributeValue("name");
		        			
		        			if (StringUtils.isNotEmpty(column)&&StringUtils.isNotEmpty(name))
		        				BeanUtils.setProperty(targetObj, column,BeanUtils.getProperty(sourceObj, name));
	
		            	}
		            	
		            }
		        }
		        list.add(targetObj);
	        }
	        
	        return list;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			if (input!=null)
			{
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
         
	}
}
