#!/usr/bin/env bash
# Unpacks the Android libraries (.aar) into target/classes (test-only ones into target/test-aar-classes) and runs aapt over the app's and
# the libraries' resources: R classes for learn.com.gaosi, com.dratevan.navi and every library,
# and target/resources.ap_, the resource apk that Robolectric reads.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/assets $t/generated-sources/r
mkdir -p $t/aar/x $t/assets $t/generated-sources/r $t/classes $t/test-classes $t/test-aar-classes
packages=com.dratevan.navi
res_args=()
unpack() { # aar, class folder
  local name dir pkg
  name=$(basename "$1" .aar); dir=$t/aar/x/$name
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets/
  return 0
}
[ -d $t/jar-assets/assets ] && cp -r $t/jar-assets/assets/. $t/assets/
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" $t/test-aar-classes
done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A $t/assets -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$packages"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_custom_package=learn.com.gaosi
PROPS
