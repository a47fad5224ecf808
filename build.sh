#!/bin/bash
# Builds FleetApp on Capacitor's Android library and tests it under Robolectric.
set -e
npm ci
mkdir -p target
java -jar /usr/share/java/ivy.jar -cachepath target/cp
P=
C=node_modules/@capacitor/android/capacitor/src/main
for a in $(tr : '\n' <target/cp | grep aar$); do
  d=target/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
aapt2 compile --dir $C/res -o target/capacitor.zip
aapt2 compile --dir src/main/res -o target/app.zip
# R.java's ids stay: one stable id per field
awk '/class/{t=$(NF-1)} /0x7f/{n=$4; if (t=="style")gsub("_",".",n); print "es.telvonex.fleetapp:" t "/" n " = " substr($6,1,10)}' src/main/java/es/telvonex/fleetapp/R.java >target/ids
aapt2 link -o target/app.apk -I $(grep -o '[^:]*android-all[^:]*' target/cp) --manifest src/main/AndroidManifest.xml -A src/main/assets -A $C/assets --stable-ids target/ids --java target/r --custom-package com.getcapacitor.android --extra-packages ${P#:} target/*.zip
CP=$(cat target/cp):target/classes
javac -d target/classes -cp $CP $(find src $C/java target/r -name '*.java')
java -cp src/test/resources:$CP org.junit.runner.JUnitCore $(cd src/test/java; find * -name '*Test.java' | sed 's/.java//;s|/|.|g')
