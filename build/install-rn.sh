#!/usr/bin/env bash
# React Native's Android library is published only inside the npm package react-native@0.63.4
# (android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar). This installs that AAR
# into the local Maven repository when it is not there yet, so that pom.xml can name it as
# com.facebook.react:react-native:0.63.4 (aar). Its dependencies are listed in pom.xml itself.
set -euo pipefail
repo=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null | sed 's/\x1b\[[0-9;]*m//g' || true)
[ -d "$repo" ] || repo=$HOME/.m2/repository
[ -f "$repo/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar" ] && exit 0
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack --silent react-native@0.63.4 >/dev/null \
  && tar xzf react-native-0.63.4.tgz package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar)
mvn -B -q install:install-file -Dfile="$tmp/package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar" \
  -DgroupId=com.facebook.react -DartifactId=react-native -Dversion=0.63.4 -Dpackaging=aar -DgeneratePom=true
