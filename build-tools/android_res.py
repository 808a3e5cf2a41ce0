#!/usr/bin/env python3
"""Build step run by Maven (generate-sources) from the project root.

Unpacks the AndroidX / Material AARs that Maven copied to target/aars (and the test ones to
target/test-aars), puts their classes into target/classes (target/test-classes), mends their res/
folders where Debian's aapt v1 refuses them, links app + library resources into
target/resources.ap_, writes each library's R class from aapt's R.txt, and writes the
test_config.properties that Robolectric reads. aapt's own R.java is not compiled: the app's R and
androidx.recyclerview's R are hand-written in src/main/java (values/public.xml pins their ids).
"""
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath("target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HAND_WRITTEN_R = {"com.mitazo.uwr6.demo", "androidx.recyclerview"}


def unpack(aar_dir, classes):
    libs = []
    for aar in sorted(glob.glob(f"{T}/{aar_dir}/*.aar")):
        out = f"{T}/aar/{os.path.basename(aar)[:-4]}"
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in glob.glob(f"{out}/classes.jar") + glob.glob(f"{out}/libs/*.jar"):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
        libs.append(out)
    return libs


def mend(lib, macros):
    """Copies lib's res/ to target/res/<lib>, rewritten into a form aapt v1 accepts."""
    dst = f"{T}/res/{os.path.basename(lib)}"
    shutil.rmtree(dst, ignore_errors=True)
    for src in glob.glob(f"{lib}/res/*/*"):
        folder = os.path.basename(os.path.dirname(src))
        v = re.search(r"-v(\d+)$", folder)
        if v and int(v.group(1)) > 29:  # android:lStar, @android:color/system_* ...
            continue
        os.makedirs(f"{dst}/{folder}", exist_ok=True)
        if not src.endswith(".xml"):
            shutil.copy(src, f"{dst}/{folder}")
            continue
        s = open(src, encoding="utf-8").read()
        s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
        if folder.startswith("values"):
            s = re.sub(r"<macro\b[^>]*>.*?</macro>", "", s, flags=re.S)
            s = re.sub(r"<id name=", '<item type="id" name=', s)
            s = re.sub(r'<attr [^>]*name="android:[^>]*>',
                       lambda m: re.sub(r' format="[^"]*"', "", m.group(0)), s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                       r'<item type="dimen" name="\1">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        open(f"{dst}/{folder}/{os.path.basename(src)}", "w", encoding="utf-8").write(s)
    return dst


def aapt(*args):
    """Runs aapt, leaving out its warnings about the lStar shim's short attr table."""
    r = subprocess.run(["aapt", *args], stderr=subprocess.PIPE, text=True)
    print("".join(l + "\n" for l in r.stderr.splitlines() if not l.startswith("ResourceType W")), end="")
    r.check_returncode()


def shim():
    """A tiny 'android' package declaring android:lStar (API 31), which aapt's API 29 lacks."""
    d = f"{T}/lstar"
    os.makedirs(f"{d}/res/values", exist_ok=True)
    open(f"{d}/AndroidManifest.xml", "w").write('<manifest package="android"/>\n')
    open(f"{d}/res/values/attrs.xml", "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    aapt("package", "-f", "-x", "-M", f"{d}/AndroidManifest.xml", "-S", f"{d}/res",
         "-I", FRAMEWORK, "-F", f"{d}/lstar.apk")
    return f"{d}/lstar.apk"


def symbols(path):
    """R.txt lines 'int[] styleable X { .. }' / 'int type name value' -> {(type, name): (kind, value)}."""
    out = {}
    for line in open(path):
        kind, typ, name, value = line.rstrip("\n").split(" ", 3)
        out[(typ, name)] = (kind, value)
    return out


def write_r(pkg, syms, table):
    types = {}
    for (typ, name), (kind, _) in sorted(syms.items()):
        # Symbols without a table entry (from the dropped v30+ folders) are 0: no class uses them.
        value = table.get((typ, name), (kind, "{ }" if kind == "int[]" else "0"))[1]
        decl = f"public static int[] {name} = {value};" if kind == "int[]" \
            else f"public static final int {name} = {value};"
        types.setdefault(typ, []).append(decl)
    body = "".join(f"  public static final class {t} {{\n    " + "\n    ".join(d) + "\n  }\n"
                   for t, d in sorted(types.items()))
    d = f"{T}/generated-sources/r/{pkg.replace('.', '/')}"
    os.makedirs(d, exist_ok=True)
    open(f"{d}/R.java", "w").write(f"package {pkg};\n\npublic final class R {{\n{body}}}\n")


def main():
    libs = unpack("aars", f"{T}/classes")
    unpack("test-aars", f"{T}/test-classes")
    macros = {}
    for f in glob.glob(f"{T}/aar/*/res/values/*.xml"):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                      open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    res = [mend(lib, macros) for lib in libs if os.path.isdir(f"{lib}/res")]
    os.makedirs(f"{T}/aapt", exist_ok=True)
    cmd = ["package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-I", shim(),
           "-S", "src/main/res"]
    for r in res:
        cmd += ["-S", r]
    cmd += ["-F", f"{T}/resources.ap_", "-J", f"{T}/aapt", "--output-text-symbols", f"{T}/aapt"]
    aapt(*cmd)
    table = symbols(f"{T}/aapt/R.txt")
    shutil.rmtree(f"{T}/generated-sources/r", ignore_errors=True)
    packages = {}
    for lib in libs:
        if os.path.exists(f"{lib}/R.txt"):
            pkg = re.search(r'package="([^"]+)"', open(f"{lib}/AndroidManifest.xml").read()).group(1)
            packages.setdefault(pkg, {}).update(symbols(f"{lib}/R.txt"))
    for pkg, syms in packages.items():
        if syms and pkg not in HAND_WRITTEN_R:
            write_r(pkg, syms, table)
    cfg = f"{T}/test-classes/com/android/tools"
    os.makedirs(cfg, exist_ok=True)
    open(f"{cfg}/test_config.properties", "w").write(
        f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
        f"android_resource_apk={T}/resources.ap_\n"
        "android_custom_package=com.mitazo.uwr6.demo\n")


if __name__ == "__main__":
    main()
