/*
 * Runs an application's whole use of the Ormer against the directory: it builds Person beans, then
 * creates, loads, queries, updates, renames and drops them, printing each result. The steps depend
 * on one another, because later loads, updates and drops act on the entries that the earlier
 * creates made. person() is also the bean factory that the tests share.
 */
package oe.midware.orm.ldap.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oe.frame.orm.Ormer;
import oe.frame.orm.OrmerEntry;
import oe.frame.orm.Querist;
import oe.frame.orm.Serializer;

/**
 * An application's use of the library: it keeps Person beans under ou=people.
 */
public class ExampleApp {

	/**
	 * The birthday text must be in the yyyy-mm-dd form that java.sql.Date.valueOf reads, and a
	 * null birthday stays null. Every bean goes under ou=people.
	 */
	public static Person person(String account, String fullName, String surname, String email, String birthday) {
		Person p = new Person();
		p.setAccount(account);
		p.setFullName(fullName);
		p.setSurname(surname);
		p.setEmail(email);
		p.setBirthday(birthday == null ? null : java.sql.Date.valueOf(birthday));
		p.setParentDn("ou=people");
		return p;
	}

	public static void main(String[] args) {
		// OrmerEntry loads applicationContext.xml once and hands out its "ormer" bean.
		Ormer ormer = (Ormer) OrmerEntry.fetchDAO("ormer");
		Serializer serializer = ormer.fetchSerializer();
		Querist querist = ormer.fetchQuerister();

		Person ann = person("ann", "Ann Lee", "Lee", "ann@example.com", "1980-05-17");
		Person bob = person("bob", "Bob Stone", "Stone", "bob@example.com", "1992-11-02");
		Person cid = person("cid", "Cid Moss", "Moss", null, "1975-01-30");
		System.out.println("create ann: " + serializer.create(ann));
		System.out.println("creates bob, cid: " + serializer.creates(Arrays.asList(bob, cid)));
		// A second create of the same entry is expected to fail, as is a bean with no surname.
		System.out.println("create ann again: " + serializer.create(ann));
		System.out.println("create without surname: "
				+ serializer.create(person("dan", "Dan", null, null, null)));

		System.out.println("load bob: " + querist.loadObject(Person.class, "bob"));
		// loadObject accepts either a bare uid or a DN relative to the base.
		System.out.println("load by DN: " + querist.loadObject(Person.class, "uid=ann,ou=people"));

		Person example = new Person();
		example.setParentDn("ou=people");
		// With only parentDn set, the query matches everyone under ou=people.
		System.out.println("query all: " + querist.queryObjects(example, null));
		example.setBirthday(java.sql.Date.valueOf("1980-01-01"));
		Map comparison = new HashMap();
		comparison.put("birthday", ">=");
		System.out.println("query born since 1980: " + querist.queryObjects(example, comparison));
		Person like = new Person();
		like.setParentDn("ou=people");
		// % is the wildcard that a "like" comparison turns into * in the filter.
		like.setFullName("%o%");
		Map likeKey = new HashMap();
		likeKey.put("fullName", "like");
		System.out.println("query name like %o%: " + querist.queryObjects(like, likeKey));
		System.out.println("query with condition surname=Lee: "
				+ querist.queryObjects(new Person(), null, "surname=Lee"));
		System.out.println("page 1 to 3: " + querist.queryObjects(new Person(), null, 1, 3));
		System.out.println("count: " + querist.queryObjectsNumber(new Person(), null));

		// Setting email to an empty value makes the update remove the mail attribute.
		ann.setEmail("");
		ann.setFullName("Ann Lee-Park");
		System.out.println("update ann (email emptied): " + serializer.update(ann));
		System.out.println("  now: " + querist.loadObject(Person.class, "ann"));
		bob.setEmail("robert@example.com");
		System.out.println("updates bob: " + serializer.updates(Arrays.asList(bob)));
		// The two-string array is a rename: the old DN first, then the new one.
		System.out.println("rename cid to uid=cyd: "
				+ serializer.update(new String[] { "uid=cid,ou=people", "uid=cyd,ou=people" }));
		System.out.println("  load cyd: " + querist.loadObject(Person.class, "cyd"));

		// cid's account has to follow the rename, or drops would look for the old uid=cid entry.
		cid.setAccount("cyd");
		System.out.println("drop ann: " + serializer.drop(ann));
		System.out.println("drops bob, cyd: " + serializer.drops(Arrays.asList(bob, cid)));
		System.out.println("drop ann again: " + serializer.drop(ann));
		System.out.println("count: " + querist.queryObjectsNumber(new Person(), null));
	}
}
