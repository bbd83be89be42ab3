#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class path (target/classes),
# makes R for the app, com.utility, com.lanlazo.sdk.transfer and each AAR package that has resources with Debian's aapt,
# and writes the config that tells Robolectric where the resources and the manifest are.
set -eu
top=$(pwd)
target=$top/target
manifest=$top/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=com.utility:com.lanlazo.sdk.transfer
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # android.support.transition keeps the R class that the sources hold.
    [ "$pkg" = android.support.transition ] || packages+=:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$top/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.music.nicatsoftpro
PROPS
