#!/usr/bin/env bash
# Run by Maven in generate-sources after maven-dependency-plugin copied the AARs to $T/aar/{compile,test}/NAME.aar.
# Needs Debian's aapt + android-framework-res (apt-get install -y aapt android-framework-res) and the JDK's jar.
set -euo pipefail
T=${1:-target}; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# 0. the tree that kotlinc and javac build: src/main/java less the files that pom.xml's excluded.sources names
rm -rf "$T/src-main"; mkdir -p "$T"; cp -rs "$PWD/src/main/java" "$T/src-main"
for f in ${2:-}; do rm "$T/src-main/$f"; done
for aar in "$T"/aar/*/*.aar; do d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar"); done
# 1. AAR classes beside the app's classes (compile scope) or the test classes (test scope)
for scope in compile test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes; mkdir -p "$out"
  for jar in "$T"/aar/$scope/*/classes.jar "$T"/aar/$scope/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF); done
done
# 2. aapt2-era AAR res -> aapt v1: <id name=> -> <item type="id" name=>; no format= on android:* styleable attrs;
#    "@id/x" -> "@+id/x" (v1 rejects forward id references)
sed -i -e 's/<id name=/<item type="id" name=/g' \
       -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$T"/aar/compile/*/res/values*/*.xml
sed -i -e 's/"@id\//"@+id\//g' "$T"/aar/compile/*/res/*/*.xml
# 3. app res first (wins), AAR res as overlays, an R class per AAR that has resources, assets into the apk
res=(-S src/main/res); pkgs=
for d in "$T"/aar/compile/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=:$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
[ -d src/main/assets ] && res+=(-A src/main/assets)
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "${pkgs#:}" -F "$T/resources.ap_"
# 4. Robolectric's build-system config (4.18.1 reads exactly these keys)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=bubble.dan\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
