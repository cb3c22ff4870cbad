#!/bin/bash
# Makes the files that let the run and the tests reach the stub server (stubs/) over HTTPS, in <targetdir>:
# stub-keystore.p12 (server key, -Dstub.keystore), stub-truststore.p12 (-Djavax.net.ssl.trustStore),
# stub-cert.pem, and hosts (-Djdk.net.hosts.file). Store password: stubpass. Kept when already there.
set -euo pipefail
dir="$1"
pass=stubpass
mkdir -p "$dir"
if [ ! -f "$dir/stub-keystore.p12" ] || [ ! -f "$dir/stub-truststore.p12" ]; then
  rm -f "$dir/stub-keystore.p12" "$dir/stub-truststore.p12" "$dir/stub-cert.pem"
  keytool -genkeypair -noprompt -alias docs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=docs.example" -ext SAN=dns:docs.example,dns:docs.vendor.example,dns:localhost \
    -storetype PKCS12 -keystore "$dir/stub-keystore.p12" -storepass "$pass"
  keytool -exportcert -rfc -alias docs -keystore "$dir/stub-keystore.p12" -storepass "$pass" \
    -file "$dir/stub-cert.pem"
  keytool -importcert -noprompt -alias docs -file "$dir/stub-cert.pem" \
    -storetype PKCS12 -keystore "$dir/stub-truststore.p12" -storepass "$pass"
fi
echo "127.0.0.1 docs.example docs.vendor.example localhost" > "$dir/hosts"
