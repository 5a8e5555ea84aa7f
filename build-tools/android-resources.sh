#!/bin/sh
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt over the app's
# resources and the AARs' resources: R.java for the app and each library package, and the
# resource table that Robolectric reads (test_config.properties).
set -e
base="$1"; out="$2"
aars="$out/aar"; work="$out/aar-unpacked"; classes="$out/classes"
mkdir -p "$work" "$classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=""; pkgs=""
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="${pkgs:+$pkgs:}$p"
  fi
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  -I /usr/share/android-framework-res/framework-res.apk ${pkgs:+--extra-packages $pkgs} \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.eldera.bdbk.android
EOT
