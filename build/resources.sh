#!/usr/bin/env bash
# Called by Maven (generate-sources): copies the sources that kapt reads, puts each AAR's
# classes on the class paths, links the app's
# and the AARs' resources with Debian's aapt2 into R classes, and writes the linked resources file
# with the settings that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/kapt-sources
cp -r src/main/java $T/kapt-sources
rm $T/kapt-sources/com/ixvino/billionaireaffirmations/ui/database/AffirmationDao_Impl.java
rm -rf $T/aar $T/aar-classes $T/res-zips $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/res-zips $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
packages=()
overlays=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    $AAPT2 compile --dir "$dir/res" -o $T/res-zips/$name.zip
    overlays+=(-R $T/res-zips/$name.zip)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is the given src/main/java/androidx/cardview/R.java.
  [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
# Kotlin leaves target/classes off its class path, so it reads target/aar-classes; javac and
# the tests read the copy in target/classes.
rm -f $T/aar-classes/module-info.class
cp -r $T/aar-classes/. $T/classes/
$AAPT2 compile --dir src/main/res -o $T/res-zips/app.zip
$AAPT2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --auto-add-overlay "${overlays[@]}" -R $T/res-zips/app.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixvino.billionaireaffirmations
PROPS
