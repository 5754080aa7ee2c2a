#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs, makes the Winston database asset from
# src/main/schema/Winston.sql, and has Debian's aapt make R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/assets
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$T/aar/$name" && mkdir -p "$T/aar/$name"
    (cd "$T/aar/$name" && jar xf "../$name.aar")
    # androidx.test's monitor goes to the tests only (surefire's additionalClasspathElements).
    [ "$name" = monitor ] || (cd $T/classes && jar xf "../aar/$name/classes.jar" && rm -rf META-INF)
done
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/Winston < src/main/schema/Winston.sql
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res -S $T/aar/appcompat-v7/res -S $T/aar/support-compat/res -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.graphics.drawable:android.support.graphics.drawable.animated
