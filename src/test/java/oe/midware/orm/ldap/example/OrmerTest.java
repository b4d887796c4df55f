/*
 * Runs the Serializer and Querist operations against the in-memory directory, which is reset to
 * the example LDIF before each test so that every test starts from the same entries. Beans come
 * from ExampleApp.person. Results are checked by reading entries straight from the server or by
 * comparing sorted lists of accounts.
 */
package oe.midware.orm.ldap.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oe.frame.orm.Ormer;
import oe.frame.orm.OrmerEntry;
import oe.frame.orm.Querist;
import oe.frame.orm.Serializer;
import oe.midware.orm.ldap.ObjectConvert;
import oe.midware.orm.ldap.QueristImpl;
import oe.midware.orm.ldap.SerializerImpl;

import org.junit.Before;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

/**
 * The operations of the Ormer, run as the example application runs them, against the directory.
 */
public class OrmerTest {
	/**
	 * Kept so that tests can read entries directly under dc=example,dc=com, going around the ORM.
	 */
	private InMemoryDirectoryServer server;
	private Ormer ormer;
	private Serializer serializer;
	private Querist querist;

	/**
	 * Resetting the directory before each test undoes whatever the previous test created, renamed
	 * or dropped.
	 */
	@Before
	public void setUp() throws Exception {
		server = Directory.reset();
		ormer = (Ormer) OrmerEntry.fetchDAO("ormer");
		serializer = ormer.fetchSerializer();
		querist = ormer.fetchQuerister();
	}

	private static Person ann() {
		return ExampleApp.person("ann", "Ann Lee", "Lee", "ann@example.com", "1980-05-17");
	}

	private static Person bob() {
		return ExampleApp.person("bob", "Bob Stone", "Stone", "bob@example.com", "1992-11-02");
	}

	private static Person cid() {
		return ExampleApp.person("cid", "Cid Moss", "Moss", null, "1975-01-30");
	}

	/**
	 * Most tests start from these three people, created in a single call.
	 */
	private void createThree() {
		assertTrue(serializer.creates(Arrays.asList(ann(), bob(), cid())));
	}

	/**
	 * Full DN under the base, which the beans' parentDn "ou=people" leaves out. The result is null
	 * when the entry is absent.
	 */
	private Entry entry(String uid) throws Exception {
		return server.getEntry("uid=" + uid + ",ou=people,dc=example,dc=com");
	}

	private static Map key(String property, String operator) {
		Map map = new HashMap();
		map.put(property, operator);
		return map;
	}

	/**
	 * The accounts are sorted so that the assertions do not depend on the order in which the
	 * directory returns results.
	 */
	private static List<String> accounts(List people) {
		List<String> accounts = new ArrayList<String>();
		for (Object person : people)
			accounts.add(((Person) person).getAccount());
		Collections.sort(accounts);
		return accounts;
	}

	@Test
	public void wiring() {
		assertTrue(ormer.fetchQuerister() instanceof QueristImpl);
		assertTrue(ormer.fetchSerializer() instanceof SerializerImpl);
		assertTrue(ObjectConvert.getInstance().getPath(Person.class).endsWith("/Person.xml"));
	}

	@Test
	public void create() throws Exception {
		assertTrue(serializer.create(cid()));
		Entry cid = entry("cid");
		// cid has no email, so no mail attribute is written. Its birthday is stored as text in
		// description.
		assertTrue(cid.hasObjectClass("inetOrgPerson"));
		assertEquals("Cid Moss", cid.getAttributeValue("cn"));
		assertEquals("1975-01-30", cid.getAttributeValue("description"));
		assertFalse(cid.hasAttribute("mail"));

		// Creating the same DN again fails, and dan has no surname, so nothing is written for him.
		assertFalse(serializer.create(cid()));
		assertFalse(serializer.create(ExampleApp.person("dan", "Dan", null, null, null)));
		assertNull(entry("dan"));
		assertTrue(serializer.creates(Arrays.asList(ann(), bob())));
		assertNotNull(entry("bob"));
	}

	@Test
	public void update() throws Exception {
		createThree();
		Person bob = bob();
		bob.setFullName("Robert Stone");
		assertTrue(serializer.update(bob));
		assertEquals("Robert Stone", entry("bob").getAttributeValue("cn"));

		Person ann = ann();
		ann.setEmail("ann@lee.org");
		assertTrue(serializer.updates(Arrays.asList(ann)));
		assertEquals("ann@lee.org", entry("ann").getAttributeValue("mail"));

		// The rename keeps the entry's attributes under its new DN.
		assertTrue(serializer.update(new String[] { "uid=cid,ou=people", "uid=cyd,ou=people" }));
		assertNull(entry("cid"));
		assertEquals("Cid Moss", entry("cyd").getAttributeValue("cn"));
	}

	@Test
	public void updateThatEmptiesAFieldRemovesIt() throws Exception {
		createThree();
		Person ann = ann();
		ann.setEmail("");
		ann.setFullName("Ann Lee-Park");
		assertTrue(serializer.update(ann));
		// The emptied email removes the attribute; it does not store an empty value.
		assertFalse(entry("ann").hasAttribute("mail"));
		assertEquals("Ann Lee-Park", entry("ann").getAttributeValue("cn"));
	}

	@Test
	public void drop() throws Exception {
		createThree();
		assertTrue(serializer.drop(ann()));
		assertNull(entry("ann"));
		// Dropping an entry that is already gone returns false.
		assertFalse(serializer.drop(ann()));
		assertTrue(serializer.drops(Arrays.asList(bob(), cid())));
		assertNull(entry("cid"));
	}

	@Test
	public void load() {
		createThree();
		Person bob = (Person) querist.loadObject(Person.class, "bob");
		assertEquals("Bob Stone", bob.getFullName());
		assertEquals("ou=people", bob.getParentDn());
		assertEquals("ann", ((Person) querist.loadObject(Person.class, "uid=ann,ou=people")).getAccount());
		// An unknown uid gives null and no exception.
		assertNull(querist.loadObject(Person.class, "nobody"));

		// a second ann right under the base: two matches give null
		Person other = ann();
		// With a null parentDn the second ann gets the DN uid=ann directly under the base.
		other.setParentDn(null);
		assertTrue(serializer.create(other));
		assertNull(querist.loadObject(Person.class, "ann"));
	}

	@Test
	public void query() {
		createThree();
		Person example = new Person();
		example.setSurname("Lee");
		example.setParentDn("ou=people");
		// Only ann has sn Lee, and her birthday comes back as a date.
		List found = querist.queryObjects(example, null);
		assertEquals(Arrays.asList("ann"), accounts(found));
		assertEquals(Date.valueOf("1980-05-17"), ((Person) found.get(0)).getBirthday());

		Person since = new Person();
		since.setBirthday(Date.valueOf("1980-01-01"));
		// Trace: ann (1980-05-17) and bob (1992-11-02) are on or after 1980-01-01; cid
		// (1975-01-30) is not.
		assertEquals(Arrays.asList("ann", "bob"), accounts(querist.queryObjects(since, key("birthday", ">="))));

		Person like = new Person();
		like.setFullName("%o%");
		// %o% matches "Bob Stone" and "Cid Moss" but not "Ann Lee".
		assertEquals(Arrays.asList("bob", "cid"), accounts(querist.queryObjects(like, key("fullName", "like"))));

		// The condition uses the Person property name, which the mapping turns into sn.
		assertEquals(Arrays.asList("cid"), accounts(querist.queryObjects(new Person(), null, "surname=Moss")));
	}

	@Test
	public void querySearchScopeFromParentDn() {
		createThree();
		Map oneLevel = key("searchScope", "1");
		// With no parentDn, one level below the base holds none of the people. With parentDn
		// ou=people, one level holds all three.
		assertEquals(0, querist.queryObjects(new Person(), oneLevel).size());
		Person inPeople = new Person();
		inPeople.setParentDn("ou=people");
		assertEquals(3, querist.queryObjects(inPeople, oneLevel).size());
	}

	@Test
	public void page() {
		createThree();
		// from 1 to 3 over three entries gives two results.
		assertEquals(2, querist.queryObjects(new Person(), null, 1, 3).size());
		assertEquals(Arrays.asList("bob"), accounts(querist.queryObjects(new Person(), null, 0, 5, "surname=Stone")));
	}

	@Test
	public void pagingBounds() {
		createThree();
		// Trace: from greater than to, or a negative from, gives null. from equal to the count (3)
		// gives an empty list, and from past the count (4) gives null.
		assertNull(querist.queryObjects(new Person(), null, 2, 1));
		assertNull(querist.queryObjects(new Person(), null, -1, 1));
		assertEquals(0, querist.queryObjects(new Person(), null, 3, 5).size());
		assertNull(querist.queryObjects(new Person(), null, 4, 5));
	}

	@Test
	public void count() {
		createThree();
		assertEquals(3, querist.queryObjectsNumber(new Person(), null));
		Person like = new Person();
		like.setFullName("%o%");
		assertEquals(2, querist.queryObjectsNumber(like, key("fullName", "like")));
		// The condition narrows the two %o% matches down to cid.
		assertEquals(1, querist.queryObjectsNumber(like, key("fullName", "like"), "surname=Moss"));
	}
}
