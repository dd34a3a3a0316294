#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the .aar dependencies that Maven copied to
# target/aar, puts their classes on the classpath (target/classes) and compiles res/ with aapt
# into R.java files and target/resources.ap_ (with src/main/assets), which Robolectric loads.
set -e
AAR=target/aar
# the app's own packages that import an R of their own (framework.core, framework.secsdk and
# open.qbase keep the R.java of the sources, so aapt makes none for them)
OWN=com.norvarel.game.common:com.norvarel.framework.ui:com.norvarel.framework.update:com.norvarel.open.biz.login.ui:com.norvarel.qu.open:com.norvarel.qukan.ui:com.quaveza.perfmonitor.biz
mkdir -p target/classes target/generated-sources/r
res=""; pkgs=""
for f in "$AAR"/*.aar; do
  d="${f%.aar}"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${pkgs#:}:$OWN"
# ButterKnife reads ids through R2, a copy of R whose ids stay constant (the login screens bind
# views with R2.id.*)
R=target/generated-sources/r/com/norvarel/open/biz/login/ui
sed 's/public final class R /public final class R2 /' $R/R.java > $R/R2.java
