#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, compiles the resources with Debian's aapt into R and
# target/android/resources.ap_, and writes the view-binding classes of the app's layouts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/android
rm -rf $t/aar-res $t/app-res $gen
mkdir -p $t/aar-res $t/app-res $gen $t/classes $t/android

# Each AAR: classes onto the class path, resources made readable for aapt 1.
res_dirs=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="fraction" name="\1">\2</item>#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
done

# The app's resources: aapt 1 has no navigation type, so graphs go to xml/ under another name.
cp -r src/main/res/. $t/app-res/
nav_values=$t/app-res/values/navigation_graphs.xml
echo '<resources>' > $nav_values
for g in $t/app-res/navigation/*.xml; do
  [ -f "$g" ] || continue
  n=$(basename "$g" .xml)
  mkdir -p $t/app-res/xml && mv "$g" "$t/app-res/xml/nav__$n.xml"
  echo "  <item type=\"navigation\" name=\"$n\">@xml/nav__$n</item>" >> $nav_values
done
echo '</resources>' >> $nav_values
rm -rf $t/app-res/navigation

# Every @+id of the app and the AARs declared up front, so that order and public ids do not matter.
mkdir -p $t/app-ids/values
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $t/app-res $t/aar-res/*/res | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > $t/app-ids/values/ids.xml

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S $t/app-res "${res_dirs[@]}" -S $t/app-ids \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -A src/main/assets -J $gen -F $t/android/resources.ap_
cp src/main/AndroidManifest.xml $t/android/AndroidManifest.xml

python3 scripts/viewbinding.py com.privifen.eyemagnifier src/main/res/layout $gen
