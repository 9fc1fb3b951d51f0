#!/usr/bin/env bash
# Runs at Maven's initialize phase (pom.xml): copies the sources, unpacks the AARs,
# makes R and the resource package with aapt, runs Room's kapt and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/java && mkdir -p $T/java
cp -r src/main/java/. $T/java/

# AARs: classes into target/classes (and one jar for kapt), res and packages for aapt
rm -rf $T/aar/x $T/aar/cls && mkdir -p $T/aar/x $T/aar/cls $T/classes
RES_ARGS=(); PKGS=()
for a in $T/aar/files/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/x/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar/cls -x "META-INF/*" >/dev/null 2>&1 || true; done
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
jar cf $T/aar/classes.jar -C $T/aar/cls . && cp -r $T/aar/cls/. $T/classes/

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
EXTRA=$(IFS=:; echo "${PKGS[*]}:com.telrovio.library")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -F $T/haj.ap_

# Room: kapt over the entities, the DAO and Database_haj; the checked-in Database_haj_Impl stays
rm -rf $T/kapt-src $T/generated-sources/kapt && mkdir -p $T/kapt-src $T/generated-sources/kapt
(cd src/main/java && cp --parents com/cymetra/haj/android/sampleClasses/*.kt \
  com/cymetra/haj/android/interfaces/interface_daoReference.kt com/cymetra/haj/android/database/Database_haj.kt ../../../$T/kapt-src/)
mvn -q -f build/kapt.xml generate-sources
cp -r $T/kapt-build/generated-sources/kapt/compile/. $T/generated-sources/kapt/
rm -f $T/generated-sources/kapt/com/cymetra/haj/android/database/Database_haj_Impl.java

# Robolectric finds the resources here
mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/haj.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cymetra.haj.android
P
