package oe.midware.orm.ldap.example;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * The tests' LDAP server: UnboundID's in-memory server, in process, set up as stubs/ldap-server.sh
 * sets up the stand-in that the example uses.
 */
public class Directory {
	private static InMemoryDirectoryServer server;

	/**
	 * Starts the server once, then brings it back to the entries of stubs/example.ldif.
	 */
	public static InMemoryDirectoryServer reset() throws LDAPException {
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
			config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", 10389));
			server = new InMemoryDirectoryServer(config);
			server.startListening();
		}
		server.importFromLDIF(true, "stubs/example.ldif");
		return server;
	}
}
