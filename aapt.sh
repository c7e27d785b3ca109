#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aar and puts their classes into target/classes; builds the drug reference database asset
# from src/main/db/drugs.sql; runs Debian's aapt over the app's res/ plus every library's res/,
# writing R.java for the app, for com.peldavan.materialList and for each library package, and the
# binary resource table target/resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")"
out=target/aar-unpacked; rm -rf $out target/generated-sources/r target/assets
mkdir -p $out target/generated-sources/r target/classes target/assets
res=(-S src/main/res); pkgs=(com.peldavan.materialList)
for a in target/aar/*.aar; do
  n=$(basename $a .aar); d=$out/$n; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
# clans fab and getbase fab both declare the attr fab_size with the same enum; aapt refuses the twin
sed -i "s|<attr format=\"enum\" name=\"fab_size\"><enum name=\"normal\" value=\"0\"/><enum name=\"mini\" value=\"1\"/></attr>|<attr name=\"fab_size\"/>|" $out/floatingactionbutton-*/res/values/values.xml
# the drug reference database StarterDb copies: one file per locale the SessionManager selects
sqlite3 target/assets/us < src/main/db/drugs.sql
cp target/assets/us target/assets/pl
# ZBar's Android package ships libiconv, which ScannerActivity loads; its stand-in is an empty library
mkdir -p target/native
echo 'void zbar_iconv_stand_in(void) {}' | gcc -shared -fPIC -x c - -o target/native/libiconv.so
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -A target/assets \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
# the project keeps its own copy of the Manifest class aapt writes for the C2D_MESSAGE permission
rm -f target/generated-sources/r/com/ixdebex/main/Manifest.java
