#!/usr/bin/env python3
"""Maven's generate-sources step: puts the AARs' classes on the class path, makes R.java and the
resources apk with Debian's aapt (v1), and points Robolectric at them."""
import glob
import io
import os
import re
import subprocess
import zipfile

import anim_type

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(dest, [n for n in jar.namelist()
                                          if not re.match(r"META-INF/.*\.(SF|RSA|DSA|EC)$", n)])


def unpack_res(aar, dest):
    """Returns the library's package when it has resources."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for name in names:
            if name.startswith(("res/", "assets/")) and not name.endswith("/"):
                folder = name.split("/")[1]
                if name.startswith("res/") and re.search(r"-v3\d", folder):
                    continue
                z.extract(name, dest)
        manifest = z.read("AndroidManifest.xml").decode()
    has_res = any(n.startswith("res/") and not n.endswith("/") for n in names)
    return re.search(r'package="([^"]+)"', manifest).group(1) if has_res else None


def attr_without_format(m):
    return re.sub(r'\s+format="[^"]*"', "", m.group(0))


def patch_res(folders):
    """Rewrites newer resource syntax that aapt v1 refuses."""
    files = [f for d in folders for f in glob.glob(d + "/**/*.xml", recursive=True)]
    macros = {}
    for f in files:
        if "/values" in f:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
                macros[name] = value.strip()

    def macro(m):
        value = macros[m.group(1)]
        while value.startswith("@macro/"):
            value = macros[value[7:]]
        return value

    for f in files:
        text = original = open(f).read()
        if "/values" in f:
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            text = re.sub(r'<attr [^>]*name="android:[^"]+"[^>]*>', attr_without_format, text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", macro, text)
        if text != original:
            open(f, "w").write(text)


def main():
    for aar in glob.glob(TARGET + "/aars/main/*.aar"):
        unpack_jars(aar, TARGET + "/classes")
    for aar in glob.glob(TARGET + "/aars/test/*.aar"):
        if not os.path.exists(TARGET + "/aars/main/" + os.path.basename(aar)):
            unpack_jars(aar, TARGET + "/test-classes")

    packages, res_folders = [], []
    assets = TARGET + "/merged-assets"
    os.makedirs(assets, exist_ok=True)
    for aar in sorted(glob.glob(TARGET + "/aars/main/*.aar")):
        dest = TARGET + "/aar-res/" + os.path.basename(aar)[:-4]
        package = unpack_res(aar, dest)
        if os.path.isdir(dest + "/assets"):
            subprocess.run(["cp", "-r", dest + "/assets/.", assets], check=True)
        if package:
            packages.append(package)
            res_folders.append(dest + "/res")
    patch_res(res_folders)
    if os.path.isdir("src/main/assets"):
        subprocess.run(["cp", "-r", "src/main/assets/.", assets], check=True)

    gen = TARGET + "/generated-sources/r"
    os.makedirs(gen, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-S", "src/main/res"]
    for folder in res_folders:
        command += ["-S", folder]
    command += ["-A", assets, "-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(sorted(set(packages))),
                "-F", TARGET + "/resources.ap_"]
    subprocess.run(command, check=True)
    anim_type.fix(TARGET + "/resources.ap_", gen)

    config = TARGET + "/test-classes/com/android/tools"
    os.makedirs(config, exist_ok=True)
    root = os.path.abspath(".")
    with open(config + "/test_config.properties", "w") as out:
        out.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % root)
        out.write("android_resource_apk=%s/%s/resources.ap_\n" % (root, TARGET))
        out.write("android_merged_assets=%s/%s\n" % (root, assets))
        out.write("android_custom_package=com.zallalio.tplus\n")


main()
