# Unpacks the aar libraries into target/classes and builds R and the resource package with Debian's aapt.
set -e
T=target; rm -rf $T/aar $T/gen; mkdir -p $T/aar $T/gen $T/classes $T/ids/values
S=""; P=""
for a in $T/dependency/*.aar; do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr [^>]*name="android:/s/ format="[^"]*"//'
    S="$S -S $d/res"
  fi
  [ -s $d/R.txt ] && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
{ echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res $T/aar/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'; echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $S -S $T/ids -J $T/gen --extra-packages ${P#:} -F $T/galnodor.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
