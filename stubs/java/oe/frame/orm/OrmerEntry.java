/*
 * Stand-in for the oe.frame.orm framework API, which no registry serves: written from what
 * oe.midware.orm.ldap implements and calls.
 */
package oe.frame.orm;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hands out the beans of the application's Spring context, loaded once from
 * applicationContext.xml on the classpath.
 */
public class OrmerEntry {

	private static ApplicationContext context;

	public static synchronized Object fetchDAO(String name) {
		if (context == null)
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		return context.getBean(name);
	}
}
