#!/bin/bash
# Run by pom.xml in generate-sources: unzips every AAR (classes onto the main or test class path),
# readies the apklib's sources for the compile against SDK 35 (one method widened to the framework's access),
# then makes R for the app and each library package, and target/resources.ap_ for Robolectric, with aapt.
set -e
A=target/aar
for f in $A/main/*.aar $A/main/*.apklib $A/test/*.aar; do
  d=$A/x/$(basename $(dirname $f))/$(basename $f | sed 's/[.][a-z]*$//'); mkdir -p $d; unzip -qo $f -d $d
  # the apklib is sources and res; its old libs/android-support-v4.jar would shadow support 28
  case $f in *.apklib) sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $d/src/com/viewpagerindicator/IcsLinearLayout.java; continue;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] || continue
    case $f in */main/*) out=target/classes;; *) out=target/test-classes;; esac
    mkdir -p $out; unzip -qo $j -x 'META-INF/*' -d $out || [ $? = 11 ]  # 11: a jar with nothing but META-INF
  done
done
mkdir -p target/generated-sources/r target/assets target/test-classes/com/android/tools
res=$(for r in $A/x/main/*/res; do [ -d $r ] && echo -S $r; done)
pkgs=$(sed -n 's/.*package=.\([a-zA-Z0-9_.]*\).*/\1/p' $A/x/main/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -A target/assets -S src/main/res $res -J target/generated-sources/r --extra-packages $pkgs -F target/resources.ap_
echo android_resource_apk=$(pwd)/target/resources.ap_ > target/test-classes/com/android/tools/test_config.properties
