#!/usr/bin/env bash
# Makes R and the resources APK with Debian's aapt, and lays the AARs' classes where javac and surefire see them.
# Usage: build/aapt.sh [OUT]   (OUT, the build folder, defaults to target; the app's res, manifest and assets are read from src/main)
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
aars=$out/aar
for file in "$out"/aar-files/*.aar; do
    dir=$aars/$(basename "$file" .aar)
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done
classes=$out/classes
mkdir -p "$classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
config=$out/classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.solnetix.jianfen
PROPS
