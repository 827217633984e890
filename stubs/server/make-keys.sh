#!/bin/sh
# Makes the stand-in server's keys: a CA (its certificate goes to res/raw/galvato_server, the app's
# only trust anchor, and to truststore.p12 for the JVM's own HTTPS downloads) and a server key whose
# certificate, signed by that CA, covers the app's server host and both download hosts.
# Run from the project folder: sh stubs/server/make-keys.sh
set -e
dir=stubs/server
pass=changeit
hosts="dns:server.example,dns:downloads.example,dns:media.example"
tmp=$(mktemp -d)
rm -f $dir/server.p12 $dir/truststore.p12
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 9000 -dname "CN=Stand-in Server CA" \
    -ext bc:c -keystore $tmp/ca.p12 -storepass $pass
keytool -exportcert -rfc -alias ca -keystore $tmp/ca.p12 -storepass $pass > $tmp/ca.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 9000 -dname "CN=server.example" \
    -keystore $dir/server.p12 -storepass $pass
keytool -certreq -alias server -keystore $dir/server.p12 -storepass $pass > $tmp/server.csr
keytool -gencert -alias ca -keystore $tmp/ca.p12 -storepass $pass -validity 9000 -rfc \
    -ext san=$hosts -ext ku=digitalSignature,keyEncipherment -ext eku=serverAuth \
    -infile $tmp/server.csr > $tmp/server.pem
keytool -importcert -noprompt -alias ca -file $tmp/ca.pem -keystore $dir/server.p12 -storepass $pass
cat $tmp/server.pem $tmp/ca.pem > $tmp/chain.pem
keytool -importcert -noprompt -alias server -file $tmp/chain.pem -keystore $dir/server.p12 -storepass $pass
keytool -delete -alias ca -keystore $dir/server.p12 -storepass $pass
keytool -importcert -noprompt -alias ca -file $tmp/ca.pem -keystore $dir/truststore.p12 -storepass $pass
mkdir -p src/main/res/raw
cp $tmp/ca.pem src/main/res/raw/galvato_server
rm -rf $tmp
