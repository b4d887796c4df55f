/*
 * Exercises, with no directory server, the static rules of ObjClassReference (checking a bean,
 * building its DN, turning a bean plus an operator map into a search filter, reading the search
 * scope) and the MappingResources conversions that the Person mapping file drives. Two small
 * factories build InetOrgPerson and GroupOfNames beans, so each rule can be compared across two
 * object classes. The last test loads LdapFactory through a fresh class loader and checks that
 * describe() gives back a path that exists on disk.
 */
package oe.midware.orm.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Date;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oe.midware.orm.ldap.example.ExampleApp;
import oe.midware.orm.ldap.example.InetOrgPerson;
import oe.midware.orm.ldap.example.Person;

import org.apache.commons.lang.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the Ormer operations rest on, and the mapping conversions, without a directory.
 */
public class RulesTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards; only the describe test uses
	 * it.
	 */
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/**
	 * Only the naming and required fields are set here; mail and description stay null unless a
	 * test sets them.
	 */
	private static InetOrgPerson inetOrgPerson(String uid, String cn, String sn, String parentDn) {
		InetOrgPerson person = new InetOrgPerson();
		person.setUid(uid);
		person.setCn(cn);
		person.setSn(sn);
		person.setParentDn(parentDn);
		return person;
	}

	/**
	 * Every group is placed under "ou=groups", so the DN expected for a group is
	 * cn=<name>,ou=groups.
	 */
	private static GroupOfNames group(String cn, String member) {
		GroupOfNames group = new GroupOfNames();
		group.setCn(cn);
		group.setMember(member);
		group.setParentDn("ou=groups");
		return group;
	}

	@Test
	public void checkObjNeedsTheAttributesOfItsClass() {
		// A bean is expected to pass only when the attributes its class needs are non-empty: an
		// empty sn fails like a missing one, a group needs its member, a Person fails, and null
		// gives false instead of an exception.
		assertTrue(ObjClassReference.checkObj(inetOrgPerson("ann", "Ann", "Lee", null)));
		assertFalse(ObjClassReference.checkObj(inetOrgPerson("ann", "Ann", "", null)));
		assertTrue(ObjClassReference.checkObj(group("admins", "uid=ann")));
		assertFalse(ObjClassReference.checkObj(group("admins", null)));
		assertFalse(ObjClassReference.checkObj(new Person()));
		assertFalse(ObjClassReference.checkObj(null));
	}

	@Test
	public void buildDnAddsTheNamingAttributeOfItsClass() {
		// The DN is expected to be the class's naming attribute (uid here, cn for a group) joined
		// to the parent DN. An empty parent leaves "uid=ann", a missing uid gives null, and a bean
		// with no naming attribute yields only its parent.
		assertEquals("uid=ann,ou=people", ObjClassReference.buildDn(inetOrgPerson("ann", null, null, "ou=people")).toString());
		assertEquals("uid=ann", ObjClassReference.buildDn(inetOrgPerson("ann", null, null, "")).toString());
		assertNull(ObjClassReference.buildDn(inetOrgPerson(null, "Ann", "Lee", "ou=people")));
		assertEquals("cn=admins,ou=groups", ObjClassReference.buildDn(group("admins", null)).toString());
		Person other = new Person();
		other.setParentDn("ou=people");
		assertEquals("ou=people", ObjClassReference.buildDn(other).toString());
	}

	@Test
	public void searchConditionOperators() {
		// The LinkedHashMap fixes the order of the keys, and the expected filter lists its terms
		// in that order.
		InetOrgPerson person = inetOrgPerson("u", "A%", "L", "ou=people");
		person.setMail("m");
		person.setDescription("d");
		Map comparisonKey = new LinkedHashMap();
		comparisonKey.put("parentDn", "like");
		comparisonKey.put("cn", "like");
		comparisonKey.put("sn", ">");
		comparisonKey.put("uid", "<");
		comparisonKey.put("mail", ">=");
		comparisonKey.put("description", "<=");
		// "like" turns % into *, so A% becomes cn=A*. ">" becomes (sn>=L)(!(sn=L)) and "<" becomes
		// <= with a negated equality, while >= and <= pass through. parentDn never appears in the
		// filter. In the second check only x=1 survives: y= has no value, z has no '=', =2 has no
		// key and a=b=c has two '='.
		assertEquals("(&(objectClass=InetOrgPerson)(cn=A*)(sn>=L)(!(sn=L))(uid<=u)(!(uid=u))(mail>=m)(description<=d))",
				ObjClassReference.getSearchCondition(person, comparisonKey, null).encode());

		// unlisted properties are equalities; conditionPre adds only whole pairs
		assertEquals("(&(objectClass=InetOrgPerson)(uid=u)(x=1))", ObjClassReference.getSearchCondition(
				inetOrgPerson("u", null, null, "ou=people"), null, "x=1,y=,z,=2,a=b=c").encode());
	}

	@Test
	public void searchScopeFallsBackToSubtree() {
		Map comparisonKey = new LinkedHashMap();
		// The default "2" is expected both with no map and for the value "one", while "0" is kept
		// as given.
		assertEquals("2", ObjClassReference.getSearchScope(null));
		comparisonKey.put("searchScope", "one");
		assertEquals("2", ObjClassReference.getSearchScope(comparisonKey));
		comparisonKey.put("searchScope", "0");
		assertEquals("0", ObjClassReference.getSearchScope(comparisonKey));
	}

	@Test
	public void mappingConversions() {
		// The mapping turns account into uid, fullName into cn and birthday into description as
		// the text "1980-05-17", and it copies parentDn across.
		String path = ObjectConvert.getInstance().getPath(Person.class);
		InetOrgPerson ann = (InetOrgPerson) MappingResources.toLdapObj(path, ExampleApp.person("ann", "Ann Lee", "Lee", null, "1980-05-17"));
		assertEquals("ann", ann.getUid());
		assertEquals("Ann Lee", ann.getCn());
		assertEquals("1980-05-17", ann.getDescription());
		assertEquals("ou=people", ann.getParentDn());

		// The reverse conversion parses the description text back into a java.sql.Date.
		Person back = (Person) MappingResources.toExteralObject(path, ann);
		assertEquals("ann", back.getAccount());
		assertEquals(Date.valueOf("1980-05-17"), back.getBirthday());

		// The list conversions keep the input order, so index 1 is the second person in both
		// directions.
		List ldapList = MappingResources.toLdapObjList(path,
				Arrays.asList(ExampleApp.person("ann", "Ann Lee", "Lee", null, "1980-05-17"), ExampleApp.person("bob", "Bob Stone", "Stone", null, "1992-11-02")));
		assertEquals("bob", ((InetOrgPerson) ldapList.get(1)).getUid());
		List backList = MappingResources.toExteralObjectList(path, ldapList);
		assertEquals("Bob Stone", ((Person) backList.get(1)).getFullName());

		// fullName is renamed to cn, the unmapped key is dropped and searchScope passes unchanged,
		// and the expected order puts searchScope first even though it was inserted last.
		Map comparisonKey = new LinkedHashMap();
		comparisonKey.put("fullName", "like");
		comparisonKey.put("unmapped", ">");
		comparisonKey.put("searchScope", "1");
		assertEquals(Arrays.asList("searchScope", "cn"),
				Arrays.asList(MappingResources.toLdapMap(path, comparisonKey).keySet().toArray()));
	}

	@Test
	public void toLdapConditionKeepsMappedWholePairsInMappingOrder() {
		// Trace: email=e becomes mail=e and account=ann becomes uid=ann. fullName= has no value,
		// surname=a=b has two '=' and unmapped has no mapping, so all three are dropped. The
		// output lists uid before mail, which follows the mapping order and not the input order.
		String path = ObjectConvert.getInstance().getPath(Person.class);
		assertEquals("uid=ann,mail=e", MappingResources.toLdapCondition(path,
				"email=e,fullName=,surname=a=b,unmapped=x,account=ann"));
		assertEquals("", MappingResources.toLdapCondition(path, "unmapped=x"));
		assertNull(MappingResources.toLdapCondition(path, null));
	}

	@Test
	public void describeFindsMappingFilesInAFolderWithASpace() throws Exception {
		// The space in the folder name matters: a path that kept the URL-escaped form of the space
		// would not exist, and the check on exists() would fail.
		File folder = temporaryFolder.newFolder("mapping files");
		assertTrue(new File(folder, "Person.xml").createNewFile());
		// The temporary folder comes first on this loader's path, followed by the locations of
		// LdapFactory and commons-lang, so the loaded class can still find its own code and
		// StringUtils.
		URL[] urls = { folder.toURI().toURL(), LdapFactory.class.getProtectionDomain().getCodeSource().getLocation(),
				StringUtils.class.getProtectionDomain().getCodeSource().getLocation() };
		// describe() resolves against the first folder of its own class loader
		Class factoryClass = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()).loadClass(LdapFactory.class.getName());
		// Reflection is needed because this LdapFactory is a different Class object from the one
		// compiled against, and a cast to it would fail.
		Object factory = factoryClass.newInstance();
		// The map returned by describe() is keyed by the resource name, and its value is a file
		// path.
		factoryClass.getMethod("setMappingResources", List.class).invoke(factory, Arrays.asList("Person.xml"));
		Map map = (Map) factoryClass.getMethod("describe").invoke(factory);
		assertTrue(new File((String) map.get("Person.xml")).exists());
	}
}
