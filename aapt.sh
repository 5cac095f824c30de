#!/usr/bin/env bash
# Android resources for the Maven build (run by pom.xml after the AARs are copied to target/aar):
# each AAR's classes go into target/classes, its resources to aapt, which writes R for the app and
# every AAR with resources, and the resource package that Robolectric reads.
set -e
cd target
res=
pkgs=
mkdir -p classes generated-sources/r test-classes/com/android/tools
for a in aar/*.aar; do
  d=aar/$(basename $a .aar)
  rm -rf $d
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] && unzip -qo $j -d classes
  done
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  -A ../src/main/assets -J generated-sources/r -F resources.ap_ \
  --extra-packages $(echo $pkgs | tr ' ' :)
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/../src/main/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.jalnotia.naghshehayeclash
END
