#!/usr/bin/env bash
# Usage: aar.sh APP_PACKAGE APP_SRC_MAIN TARGET   (run by the pom at generate-sources)
# 1. Unzips every AAR listed in TARGET/aar/main.path and its classes.jar (+ libs/*.jar) into TARGET/classes.
# 2. Debian's aapt, against Debian's framework-res.apk: R.java for the app and every AAR package,
#    the binary resources TARGET/resources.ap_, and com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
app_pkg=$1 src=$2 out=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aar.sh: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

libs=() n=0
mkdir -p "$out/classes"
for aar in $(tr ':' ' ' < "$out/aar/main.path"); do
  n=$((n+1)); d=$out/aar/$(printf %03d $n)-$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$out/classes"; fi; done
  libs+=("$d")
done

res_args=(-S "$src/res") pkgs=()            # the app's res first: on aapt the first match wins
for d in "${libs[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

gen=$out/generated-sources/r cfg=$out/classes/com/android/tools
rm -rf "$gen"; mkdir -p "$gen" "$cfg"
assets=(); [ -d "$src/assets" ] && assets=(-A "$src/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$src/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" -I "$fw" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"

cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=$app_pkg
CFG
echo "aar.sh: ${#libs[@]} AARs, R for $app_pkg and $(tr : "\n" <<<"$extra" | wc -l) library packages"
