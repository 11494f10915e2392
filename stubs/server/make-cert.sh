#!/usr/bin/env bash
# Makes the file server's key and certificate for its host names, and a trust store that holds
# the certificate, in the folder given (once): make-cert.sh target/stub-server
set -euo pipefail
out=$1
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/keystore.p12" "$out/server.crt"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=files.example \
  -ext SAN=dns:files.example,dns:wallpapers.example,dns:i.imgur.com,dns:d2se4xoog9yknn.cloudfront.net \
  -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/keystore.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" -storetype PKCS12 \
  -keystore "$out/truststore.p12" -storepass changeit
