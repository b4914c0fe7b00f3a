#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths, links the app's and the libraries' resources with Debian's aapt, writes
# an R class per library package with the final ids, and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t"
exec 9> "$t/.android-resources.lock"
flock 9
stamp=$t/aapt/.done
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$0" "$base/pom.xml" \
        -newer "$stamp" -print -quit)" ]; then
    exit 0   # nothing changed since the last run
fi
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/aapt" "$t/aapt" "$t/rtxt"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/aapt" "$t/rtxt" \
    "$t/generated-test-resources/com/android/tools"

res_args=(-S "$base/src/main/res")
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -e "$t/aars/main/$(basename "$aar")" ] && continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not read some aapt2-only syntax of newer libraries.
            find "$dir/res" -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr [^>]*name="android:/s# format="[^"]*"##' {} +
            [ -d "$dir/res/layout" ] && sed -i 's#"@id/#"@+id/#g' "$dir"/res/layout*/*.xml
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            awk '{print $2" "$3}' "$dir/R.txt" >> "$t/rtxt/$pkg"
        fi
    done
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" "${res_args[@]}" -J "$t/generated-sources/aapt" \
    --output-text-symbols "$t/aapt" -F "$t/aapt/resources.ap_"

# One R per library package: the symbols of its own R.txt, with the values aapt gave them.
for list in "$t/rtxt"/*; do
    pkg=$(basename "$list")
    dir=$t/generated-sources/aapt/${pkg//.//}
    mkdir -p "$dir"
    awk -v pkg="$pkg" 'NR == FNR { want[$1 " " $2] = 1; next }
        want[$2 " " $3] {
            value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
            if ($1 == "int[]") value = "new int[] " value
            body[$2] = body[$2] "    public static " $1 " " $3 " = " value ";\n"
        }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (type in body) print "  public static final class " type " {\n" body[type] "  }"
            print "}"
        }' "$list" "$t/aapt/R.txt" > "$dir/R.java"
done

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/aapt/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=tw.com.belsanex.Yzucems
PROPS
touch "$stamp"
