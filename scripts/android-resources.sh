#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the AARs that maven-dependency-plugin copied
# into target/aar onto the class paths, and makes R from the app's and the AARs' resources with aapt v1.
set -euo pipefail
base=$1
t=$base/target
x=$t/aar-unpacked
rm -rf "$x" "$t/gen"
mkdir -p "$x" "$t/gen" "$t/classes" "$t/test-classes" "$x/ids/values"

unpack() {  # unpack AAR into folder, its classes into class dir
    unzip -qo "$1" -d "$2"
    unzip -qo "$2/classes.jar" -d "$3"
    for jar in "$2"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$3"
    done
    return 0
}

sources=()
packages=()
ids=()
for aar in "$t"/aar/main/*.aar; do
    d=$x/$(basename "$aar" .aar)
    unpack "$aar" "$d" "$t/classes"
    if [ -d "$d/res" ]; then
        # aapt v1 can't take a format on an attr that re-declares an android: one.
        find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
            's{<attr\b([^>]*)>}{my $a = $1; $a =~ s/\s*format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge' {} +
        sources+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        [ -f "$d/R.txt" ] && ids+=($(awk '$2 == "id" { print $3 }' "$d/R.txt"))
    fi
done

# Test-only AARs (Robolectric's) go onto the test class path.
for aar in "$t"/aar/test/*.aar; do
    [ -e "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$x/test-$(basename "$aar" .aar)" "$t/test-classes"
done

# aapt v1 rejects the forward @id/ references in the AARs' layouts unless every id is declared first.
{
    echo '<resources>'
    printf '%s\n' "${ids[@]}" | sort -u | sed 's|.*|    <item type="id" name="&"/>|'
    echo '</resources>'
} > "$x/ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$x/ids" \
    "${sources[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/resources.ap_" \
    --extra-packages "$extra"
javac --release 17 -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
