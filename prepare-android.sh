#!/bin/sh
# Run by Maven before compiling: puts the libraries of libs.txt (AndroidX AARs, which Maven can't
# resolve itself, and jars) on the main or test class path, and compiles the resources with aapt.
# A line of libs.txt: group:artifact[,artifact...]:version[:type, aar when left out[:test]]
set -e
cd "$(dirname "$0")"
T=target
if [ ! -f $T/libs/done ]; then
  mkdir -p $T/libs $T/aar
  awk -F: '{n = split($2, a, ","); for (i = 1; i <= n; i++) print $1 ":" a[i] ":" $3 ":" ($4 ? $4 : "aar") ":" $5}' libs.txt > $T/libs/list
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    awk -F: '{printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", $1, $2, $3, $4}' $T/libs/list
    echo '</dependencies></project>'; } > $T/libs/pom.xml
  mvn -B -q -f $T/libs/pom.xml dependency:copy-dependencies -DoutputDirectory=.
  while IFS=: read g a v t s; do
    d=$T/classes; [ "$s" = test ] && d=$T/test-classes
    if [ $t = jar ]; then unzip -qo $T/libs/$a-$v.jar -d $d; continue; fi
    x=$T/aar/$a-$v
    unzip -qo $T/libs/$a-$v.aar -d $x
    for j in $x/classes.jar $x/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $d; done
  done < $T/libs/list
  # aapt 1 reads neither <id name=.../> nor the API 31 attribute android:lStar.
  find $T/aar -path '*/res/values*' -name '*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g'
  touch $T/libs/done
fi
mkdir -p $T/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for r in $T/aar/*/res; do echo -S $r; done) -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $T/r --extra-packages \
  $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd:)
# The app's own R is the hand-written R.java: only the libraries' R are compiled.
find $T/r -name R.java ! -path '*/soltelor/*' | xargs javac -nowarn -d $T/classes
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
