#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes R and the resource apk with aapt, builds the JNI filter library.
# Arguments: framework-res.apk, java.home.
set -e
t=target
res="" pkgs=""
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$aar" in $t/aar/test/*) classes=$t/test-aar-classes ;; *) classes=$t/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    case "$aar" in $t/aar/test/*) continue ;; esac
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
mkdir -p $t/generated-sources/r $t/native
aapt package -f -m --auto-add-overlay -I "$1" -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${pkgs#:}"
gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o $t/native/libNativeImageProcessor.so stubs/native/NativeImageProcessor.c
