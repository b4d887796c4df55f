#!/usr/bin/env bash
# Stand-in for the LDAP server: UnboundID's in-memory directory server (from Maven Central) on
# port 10389, base dc=example,dc=com, with the bind DN and password of the example's
# applicationContext.xml and the entries of stubs/example.ldif. Runs until stopped (Ctrl-C).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q dependency:copy -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.6 -DoutputDirectory=target/stub
exec java -cp target/stub/unboundid-ldapsdk-7.0.6.jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
	--baseDN dc=example,dc=com --port 10389 --useDefaultSchema --ldifFile stubs/example.ldif \
	--additionalBindDN cn=admin,dc=example,dc=com --additionalBindPassword secret
