#!/usr/bin/env bash
# Host names and certificate for the stand-in server (stubs/stubserver/StubServer.java). Writes:
#   target/stub-hosts           JVM hosts file (-Djdk.net.hosts.file): every server name the code uses -> 127.0.0.1
#   target/stub-keystore.p12    the server's RSA key and self-signed certificate naming all of them (-Dstub.keystore)
#   target/stub-truststore.p12  that certificate alone (-Djavax.net.ssl.trustStore, password changeit)
# The names are the *.example hosts found in the code plus the AWS hosts the server answers for (KMS, Cognito
# Identity, Lambda) in each region the code uses, and Firebase Remote Config. The key store is made again when missing or when the names change.
set -euo pipefail
cd "$(dirname "$0")/.."

out=${1:-target}
pass=changeit
mkdir -p "$out"
dirs=()
for dir in src/main stubs unbuilt; do
  [ -d "$dir" ] && dirs+=("$dir")
done

example_names() {
  # URLs (https://name.example/...), quoted names ("name.example") and cookie domains (.name.example) alike.
  grep -rhoIE '[A-Za-z0-9.-]+\.example[A-Za-z0-9.-]*' "${dirs[@]}" \
    | sed 's/^\.*//; s/\.*$//' | tr 'A-Z' 'a-z' \
    | grep -E '^([a-z0-9]([a-z0-9-]*[a-z0-9])?\.)+example$' || true
}

aws_names() {
  # Regions.AP_NORTHEAST_1 -> ap-northeast-1, and quoted region names such as "ap-northeast-1".
  local regions
  regions=$( { grep -rhoE 'Regions\.[A-Z]+(_[A-Z]+)*_[0-9]+' "${dirs[@]}" | sed 's/^Regions\.//' | tr 'A-Z_' 'a-z-'
               grep -rhoE '"[a-z]{2}(-gov)?-[a-z]+-[0-9]"' "${dirs[@]}" | tr -d '"'; } | sort -u || true)
  for region in $regions; do
    printf '%s\n' "kms.$region.amazonaws.com" "cognito-identity.$region.amazonaws.com" "lambda.$region.amazonaws.com"
  done
}

names=$( { example_names; aws_names; echo firebaseremoteconfig.googleapis.com; echo localhost; } | sort -u)

{
  echo "# Written by build/stubcerts.sh: every server name the app uses, answered by the local stand-in server."
  for name in $names; do
    echo "127.0.0.1 $name"
  done
} > "$out/stub-hosts"

if [ ! -f "$out/stub-keystore.p12" ] || [ ! -f "$out/stub-truststore.p12" ] \
    || [ "$names" != "$(cat "$out/stub-names" 2>/dev/null)" ]; then
  rm -f "$out/stub-keystore.p12" "$out/stub-truststore.p12" "$out/stub-cert.pem" "$out/stub-names"
  san=$(printf 'dns:%s,' $names)ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$out/stub-keystore.p12" -storepass "$pass" -keypass "$pass" \
    -dname "CN=stub server, O=local stand-in" -ext "SAN=$san"
  keytool -exportcert -rfc -alias stub -keystore "$out/stub-keystore.p12" -storepass "$pass" \
    -file "$out/stub-cert.pem"
  keytool -importcert -noprompt -alias stub -file "$out/stub-cert.pem" -storetype PKCS12 \
    -keystore "$out/stub-truststore.p12" -storepass "$pass"
  echo "$names" > "$out/stub-names"
fi
echo "stubcerts: $(echo "$names" | wc -l) names in $out/stub-hosts"
