#!/usr/bin/env bash
# Unpacks the androidx AARs onto the class path and makes R (com.velsadex.todo.R, com.velsadex.slib.R
# and each library's R) from src/main/res with aapt; writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
out=target; res=() pkgs=()
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt 0.2 reads ids only in the form <item type="id" name="..."/>
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.velsadex.slib"
cat > $out/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velsadex.todo
EOP
