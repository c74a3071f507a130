#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here, called by pom.xml's antrun executions.
#   unpack: opens the AARs that Maven copied to target/aars, puts their classes into target/classes
#           and copies their res, rewritten where Debian's aapt (v1) cannot read them.
#   aapt:   adds the relocated material-dialogs classes, then links the app's and the libraries'
#           res into target/resources.ap_ and writes R.java for each package that reads its own R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target

case "$1" in
unpack)
    rm -rf $t/aar
    mkdir -p $t/aar $t/classes
    for a in $t/aars/*.aar; do
        d=$t/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
        done
        [ -d "$d/res" ] || continue
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
            -e 's/<id name=/<item type="id" name=/g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E \
            -e 's/"@id\//"@+id\//g' \
            -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
            -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g' {} +
    done
    ;;
aapt)
    unzip -qo $t/relocated.jar -d $t/classes -x 'META-INF/*'
    res=()
    for d in $t/aar/*/res; do res+=(-S "$d"); done
    rm -rf $t/generated-sources/r
    mkdir -p $t/generated-sources/r
    aapt package -f -m --auto-add-overlay \
        -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J $t/generated-sources/r -F $t/resources.ap_ \
        --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:com.google.android.material:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar
    ;;
esac
