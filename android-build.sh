#!/bin/bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in
# generate-sources, from the project directory, after maven-dependency-plugin
# wrote the resolved .aar paths to target/aar-files.txt.
#   $1 = android-all jar (SDK 35): compile API; its android.R$attr gives the IDs
#        of framework attrs newer than Debian's framework-res.apk (API 29).
set -euo pipefail
ANDROID_ALL="$1"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target; A=$T/android
command -v aapt >/dev/null && [ -f $FRAMEWORK_RES ] || {
  echo "android-build.sh: needs Debian packages aapt and android-framework-res" >&2; exit 1; }

rm -rf $A $T/generated-sources/r; mkdir -p $A/aar $A/fw/res/values $T/classes $T/generated-sources/r

# 1. unpack each AAR; merge its classes.jar (and libs/*.jar) into target/classes
res_dirs=(); pkgs=()
for aar in $(tr ':' ' ' < $T/aar-files.txt); do
  d=$A/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d" -x 'jni/*' 'assets/*' 'META-INF/*' 'lint.jar' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know the <id name=".."/> shorthand that AAPT2-built AARs use
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  # every AAR with resource symbols needs an R class in its own package
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# 2. framework attrs newer than API 29 (e.g. android:lStar used by androidx.core):
#    a tiny package "android" (id 0x01) declaring them with their public IDs,
#    passed to aapt as a second -I next to framework-res.apk.
{
  echo '<resources>'
  javap -cp "$ANDROID_ALL" -constants 'android.R$attr' |
    sed -n 's/.*static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' |
    while read -r name id; do
      if [ "$id" -gt $((0x01010606)) ]; then
        printf '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' "$name"
        printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"
      fi
    done
  echo '</resources>'
} > $A/fw/res/values/attrs.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $A/fw/AndroidManifest.xml
aapt package -f -x -M $A/fw/AndroidManifest.xml -S $A/fw/res -F $A/framework-extra.apk

# 3. resources: app res first (highest priority), then every AAR's res as overlay.
#    -J: R.java for the app and for each library package; -F: resource APK for Robolectric.
extra=$(IFS=:; echo "${pkgs[*]}")
#    Debian's framework-res (API 29) lacks the foregroundServiceType values of API 30 and later
#    (camera, specialUse): aapt gets the manifest without them; Robolectric reads the real one.
sed -E 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $A/AndroidManifest.xml
aapt package -f -m --auto-add-overlay \
  -M $A/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I $FRAMEWORK_RES -I $A/framework-extra.apk \
  --extra-packages "$extra" \
  -J $T/generated-sources/r -F $A/resources.ap_ --output-text-symbols $A \
  2> >(grep -v 'ResourceType W' >&2)

# 4. tell Robolectric where the manifest and resources are
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-build.sh: ${#res_dirs[@]} res args, R packages: $app_pkg:$extra"
