#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, makes R
# and the resource apk that Robolectric loads with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
res=()
packages=()
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$T/aar/$name.aar" ]; then
        classes=$T/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    else
        classes=$T/test-classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res -S stubs/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=me.carc.zzzzs
END
