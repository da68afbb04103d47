#!/bin/bash
# Unpacks the AAR libraries (classes onto the class path, res into the resource link) and runs aapt.
set -e
t=${1:-target}; rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pk=()
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); mkdir -p $t/aar-x/$n; unzip -q -o $a -d $t/aar-x/$n
  [ -f $t/aar-x/$n/classes.jar ] && unzip -q -o $t/aar-x/$n/classes.jar -d $t/classes -x 'META-INF/*'
  if [ -d $t/aar-x/$n/res ]; then res+=(-S $t/aar-x/$n/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-x/$n/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra:com.brivatia.sunlogin:com.brivatia.auth"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.brivatia.sunlogin.service
EOT
