#!/usr/bin/env bash
# Starts what the example needs, builds, and runs example/AlertExample.java:
#   scripts/example.sh <ip> <phone> <mail>
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/services.sh
mvn -B -q package -DskipTests org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
  -Dmdep.includeScope=runtime -Dmdep.outputFile=.services/classpath.txt
java -Dfile.encoding=UTF-8 -Djavax.net.ssl.trustStore=.services/cdn-stub.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/classes:$(cat .services/classpath.txt)" example/AlertExample.java "$@"
