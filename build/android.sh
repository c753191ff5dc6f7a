#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aar (their classes.jar into target/classes, Robolectric's test AARs aside), adds React
# Native's bridge classes from npm's react-native@0.59.10, and makes the R classes and the
# resources apk with Debian's aapt, then the test_config.properties that Robolectric reads.
set -e
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/test-classes/com/android/tools $t/rn
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-unpacked/$name
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
    fi
    case $name in
        androidx.*) dest=$t/test-aar-classes ;;
        *) dest=$t/classes
           [ -d "$d/res" ] && res+=(-S "$d/res")
           pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
done

rn=$t/rn/react-native-0.59.10.aar
if [ ! -f "$rn" ]; then
    (cd $t/rn && npm pack react-native@0.59.10 >/dev/null 2>&1 \
        && tar xzf react-native-0.59.10.tgz package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar \
        && mv package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar . \
        && rm -rf package react-native-0.59.10.tgz)
fi
unzip -q -o "$rn" classes.jar -d $t/rn
unzip -q -o $t/rn/classes.jar -d $t/classes -x 'META-INF/*'

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_

root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.brideno.core
PROPS
