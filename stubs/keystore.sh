#!/bin/bash
# Makes the backend replacement's TLS key store for the tests' JVM, once: a self-signed
# certificate for every host name in stubs/hosts, with its key, and the same certificate as a
# trusted entry, so that one file is both the server's key store and the app's trust store.
# JKS, since every new OkHttpClient of the app loads the trust store, and PKCS12's key
# derivation would cost each of them tens of milliseconds.
# Run by Maven in generate-test-resources. Arguments: the key store file, its password.
set -e
store=$1
pass=$2
[ -f "$store" ] && exit 0
hosts=$(cd "$(dirname "$0")" && awk '!/^#/ && NF > 1 { printf "%sdns:%s", sep, $2; sep = "," }' hosts)
mkdir -p "$(dirname "$store")"
{
	keytool -genkeypair -alias backend -keyalg EC -groupname secp256r1 -validity 36500 -dname "CN=app.example" \
		-ext "SAN=$hosts,ip:127.0.0.1" -storetype JKS -keystore "$store.tmp" -storepass "$pass" -keypass "$pass"
	keytool -exportcert -alias backend -keystore "$store.tmp" -storepass "$pass" -file "$store.crt"
	keytool -importcert -noprompt -alias backend-trusted -file "$store.crt" -keystore "$store.tmp" -storepass "$pass"
} > "$store.log" 2>&1 || { cat "$store.log"; exit 1; }
rm "$store.crt"
mv "$store.tmp" "$store"
