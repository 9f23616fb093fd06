#!/usr/bin/env bash
# Run by Maven in generate-sources. Copies the AAR closure pinned in aars.txt (one
# group:artifact:version:type a line, "test" after the test-only ones), unpacks its classes into
# target/classes or target/test-classes, and makes with Debian's aapt the app's R class, the R
# classes the AARs need at run time and target/app.apk, the resources Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/gen-r"

if ! cmp -s aars.txt "$t/classes/aars.txt"; then
  rm -rf "$t/libs" "$t/aar"
  while read -r coord scope; do
    IFS=: read -r g a v type <<<"$coord"
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type><outputDirectory>$t/libs/${scope:-main}</outputDirectory></artifactItem>"
  done < aars.txt > "$t/items.xml"
  cat > "$t/aars-pom.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.8.1</version><configuration><artifactItems>
$(cat "$t/items.xml")
</artifactItems></configuration></plugin></plugins></build></project>
POM
  mvn -q -B -f "$t/aars-pom.xml" dependency:copy

  for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    for lib in "$t/libs/$scope"/*; do
      jars=$lib
      if [[ $lib == *.aar ]]; then
        dir=$t/aar/$scope/$(basename "$lib" .aar)
        mkdir -p "$dir" && unzip -q "$lib" -d "$dir"
        jars=$(find "$dir" -name '*.jar' \( -name classes.jar -o -path '*/libs/*' \))
        # aapt 1 knows neither <id name=.../> nor android:lStar (API 31)
        [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e '/<attr name="android:lStar"\/>/d' {} +
      fi
      for jar in $jars; do
        unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null
      done
    done
  done
  cp aars.txt "$t/classes/aars.txt"
fi

res=() packages=()
for dir in "$t/aar/main"/*/res; do
  res+=(-S "$dir")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/../AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen-r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/app.apk"
javac -nowarn -d "$t/classes" $(find "$t/gen-r" -name R.java)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.controlacceso
PROPS
