#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars
# (the app's) and target/test-aars (Robolectric's), then makes R and the resource apk with aapt.
set -e
cd target
unpack() { # $1: folder of AARs, $2: where their classes go
  for a in $1/*.aar; do
    d=aar/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $2; done
    [ $2 = classes ] || continue
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)"
  done; true
}
mkdir -p aar classes test-classes/com/android/tools gen
unpack aars classes; unpack test-aars test-classes
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J gen -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.free.hotxx.xxxxxx.videoplayer
P
