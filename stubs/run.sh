#!/usr/bin/env bash
# Starts the stand-ins in this folder (S3 and the geocoding service), runs the command it is given
# with every JVM pointed at them, and stops them again.
#   stubs/run.sh mvn -B test
#   stubs/run.sh mvn spring-boot:run
# Ports: S3_STUB_PORT (default 9443) and GEOCODER_STUB_PORT (default 9480).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
s3_port=${S3_STUB_PORT:-9443}
geocoder_port=${GEOCODER_STUB_PORT:-9480}
work=$(mktemp -d)
pids=()
stop() {
    kill "${pids[@]}" 2>/dev/null || true
    rm -rf "$work"
}
trap stop EXIT

unset JAVA_TOOL_OPTIONS
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -dname CN=localhost -validity 2 \
    -storetype PKCS12 -keystore "$work/stand-in.p12" -storepass stand-in -keypass stand-in >/dev/null 2>&1
sed "s/@PORT@/$s3_port/" "$here/regions.xml" > "$work/regions.xml"
java "$here/S3Stub.java" "$s3_port" "$here/s3" "$work/stand-in.p12" stand-in & pids+=($!)
java "$here/GeocoderStub.java" "$geocoder_port" "$here/places.tsv" & pids+=($!)
for port in "$s3_port" "$geocoder_port"; do
    for _ in $(seq 100); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        sleep 0.2
    done
done

export AWS_ACCESS_KEY_ID=stand-in AWS_SECRET_ACCESS_KEY=stand-in AWS_JAVA_V1_DISABLE_DEPRECATION_ANNOUNCEMENT=true
export JAVA_TOOL_OPTIONS="-Dcom.amazonaws.regions.RegionUtils.fileOverride=$work/regions.xml \
-Dcom.amazonaws.sdk.disableCertChecking=true -Dgeocoder.url=http://127.0.0.1:$geocoder_port"
"$@"
