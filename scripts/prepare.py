#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class path, compiles the resources with
Debian's aapt 1 (R.java and resources.ap_), stages src/main/java and src/test/java without the files in build-excludes.txt,
relocates the kotlin-android-extensions compiler plugin and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
FRAMEWORK_RES = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.dalrelor.common"


def unpack_aars(kind, classes_dir):
    """Unzips each AAR once and extracts its classes.jar and libs/*.jar into classes_dir."""
    os.makedirs(classes_dir, exist_ok=True)
    out = []
    for aar in sorted(glob.glob(os.path.join(T, "aar", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, "aar", "unpacked", name)
        if not os.path.isdir(dest):
            zipfile.ZipFile(aar).extractall(dest)
        marker = os.path.join(classes_dir, ".aar-" + name)
        if not os.path.exists(marker):
            for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
                if os.path.exists(jar):
                    zipfile.ZipFile(jar).extractall(classes_dir)
            open(marker, "w").close()
        out.append(dest)
    for f in glob.glob(os.path.join(classes_dir, "META-INF", "*.kotlin_module")) if kind == "test" else []:
        os.remove(f)
    return out


def fix_values(text):
    """Rewrites what aapt 1 rejects in AAR values files."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)

    def dedupe(m):
        seen, lines = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            lines.append(line)
        return "\n".join(lines)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def aar_resources(unpacked):
    """Copies each AAR's res with aapt 1 fixes; returns the res dirs and the packages for --extra-packages."""
    res_dirs, packages, ids = [], [], set()
    for dest in unpacked:
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        if not os.path.exists(os.path.join(BASE, "src/main/java", pkg.replace(".", "/"), "R.java")):
            packages.append(pkg)
        src = os.path.join(dest, "res")
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        fixed = os.path.join(T, "aar", "res", os.path.basename(dest))
        if not os.path.isdir(fixed):
            shutil.copytree(src, fixed)
            for f in glob.glob(os.path.join(fixed, "values*", "*.xml")):
                text = open(f, encoding="utf-8").read()
                open(f, "w", encoding="utf-8").write(fix_values(text))
        for f in glob.glob(os.path.join(fixed, "layout*", "*.xml")):
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', open(f, encoding="utf-8").read()))
        res_dirs.append(fixed)
    ids_dir = os.path.join(T, "aar", "res-ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "aar_ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    return [os.path.dirname(ids_dir)] + res_dirs, packages


def aapt(res_dirs, packages):
    r_dir = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK_RES, "-S", os.path.join(BASE, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(BASE, "src/main/assets")):
        cmd += ["-A", os.path.join(BASE, "src/main/assets")]
    cmd += ["--custom-package", PACKAGE, "--extra-packages", ":".join(sorted(set(packages))),
            "-J", r_dir, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)


def stage_sources(src_dir, staged_dir):
    """Copies a source root into target/, leaving out the files listed in build-excludes.txt."""
    excludes = set()
    for line in open(os.path.join(BASE, "build-excludes.txt"), encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            excludes.add(line)
    staged = os.path.join(T, staged_dir)
    shutil.rmtree(staged, ignore_errors=True)
    src = os.path.join(BASE, src_dir)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), BASE)
            if rel not in excludes:
                os.makedirs(os.path.join(staged, os.path.relpath(root, src)), exist_ok=True)
                shutil.copy2(os.path.join(root, f), os.path.join(staged, os.path.relpath(root, src), f))


def relocate_plugin():
    """kotlin-android-extensions is built for the embeddable compiler; kotlin-maven-plugin runs the plain one."""
    tools = os.path.join(T, "tools")
    out = os.path.join(tools, "kotlin-android-extensions-relocated.jar")
    if not os.path.exists(out):
        cp = os.pathsep.join(os.path.join(tools, j) for j in ("asm.jar", "asm-commons.jar"))
        subprocess.run(["java", "-cp", cp, os.path.join(BASE, "scripts", "Relocate.java"),
                        os.path.join(tools, "kotlin-android-extensions.jar"), out], check=True)


def test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(BASE, "src/main/AndroidManifest.xml"), os.path.join(T, "resources.ap_"), PACKAGE))


if __name__ == "__main__":
    main_aars = unpack_aars("main", os.path.join(T, "classes"))
    unpack_aars("test", os.path.join(T, "test-classes"))
    aapt(*aar_resources(main_aars))
    stage_sources("src/main/java", "staged-src")
    stage_sources("src/test/java", "staged-test")
    relocate_plugin()
    test_config()
