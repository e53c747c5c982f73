#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, rewrites their
resources for Debian's aapt, links the app's and the AARs' resources into target/android/resources.ap_,
writes R for the app and for every library package, and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')


def unpack(aar_dir, classes_dir, res_root):
    libs = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(res_root, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs/*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.endswith('/') and (not n.startswith('META-INF/') or n.endswith('.kotlin_module')):
                            dst = os.path.join(classes_dir, n)
                            if not os.path.exists(dst):
                                os.makedirs(os.path.dirname(dst), exist_ok=True)
                                with open(dst, 'wb') as f:
                                    f.write(z.read(n))
        libs.append(out)
    return libs


def package_of(lib):
    m = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml')).read())
    return m.group(1)


def rewrite_res(lib, dst):
    """Copies a library's res to dst in a form that the API 29 aapt reads."""
    src = os.path.join(lib, 'res')
    macros = {}
    for f in glob.glob(os.path.join(src, 'values*/*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        for fn in files:
            s = os.path.join(dirpath, fn)
            d = os.path.join(dst, rel, fn)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not fn.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            x = open(s, encoding='utf-8').read()
            for k, v in macros.items():
                x = x.replace('@macro/' + k + '"', v + '"').replace('@macro/' + k + '<', v + '<')
            x = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', x)
            x = re.sub(r'\s+android:lStar="[^"]*"', '', x)
            x = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', x)
            x = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', x)
            x = re.sub(r'@android:color/system_[a-z_0-9]+', '#FF808080', x)
            if rel.startswith('values'):
                x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', x)
                x = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', x)

                def fix_styleable(m):
                    seen = set()

                    def one(a):
                        if a.group(1) in seen:
                            return ''
                        seen.add(a.group(1))
                        return '<attr name="%s"/>' % a.group(1)
                    return re.sub(r'<attr\s[^>]*?name="(android:[^"]+)"[^>]*?/>', one, m.group(0))
                x = re.sub(r'<declare-styleable.*?</declare-styleable>', fix_styleable, x, flags=re.S)
            else:
                x = re.sub(r'"@id/', '"@+id/', x)
            open(d, 'w', encoding='utf-8').write(x)


def read_symbols(path):
    table = {}
    for line in open(path):
        p = line.split(' ', 3)
        if len(p) == 4:
            table[(p[1], p[2])] = (p[0], p[3].strip())
    return table


def write_r(pkg, symbols, app, gen):
    lines = ['package %s;' % pkg, '', 'public final class R {']
    by_type = {}
    for (typ, name), (kind, _) in symbols.items():
        by_type.setdefault(typ, []).append((name, kind))
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for name, kind in sorted(by_type[typ]):
            v = app.get((typ, name))
            if v is None and typ == 'styleable' and name == 'ColorStateListItem_android_lStar':
                v = app.get(('styleable', 'ColorStateListItem_lStar'))
            if v is None:
                continue
            lines.append('    public static %s %s = %s;' % (v[0], name, v[1]))
        lines.append('  }')
    lines.append('}')
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def main():
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack(os.path.join(T, 'aars/main'), classes, os.path.join(T, 'aars/unpacked'))
    unpack(os.path.join(T, 'aars/test'), test_classes, os.path.join(T, 'aars/unpacked-test'))
    res_dirs = []
    material = [l for l in libs if os.path.basename(l).startswith('material-')]
    for lib in material + [l for l in libs if l not in material]:
        if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
            dst = os.path.join(T, 'aars/res', os.path.basename(lib))
            if not os.path.isdir(dst):
                rewrite_res(lib, dst)
            res_dirs.append(dst)
    android = os.path.join(T, 'android')
    gen = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(android, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    target_sdk = re.search(r'android:targetSdkVersion="(\d+)"', open(MANIFEST).read())
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-I', FRAMEWORK, '-S', os.path.join(ROOT, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-J', gen, '--custom-package', 'com.allafen', '--min-sdk-version', '21',
            '--target-sdk-version', target_sdk.group(1) if target_sdk else '34',
            '--output-text-symbols', android, '-F', os.path.join(android, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    app = read_symbols(os.path.join(android, 'R.txt'))
    done = {'com.allafen'}
    for lib in libs:
        rt = os.path.join(lib, 'R.txt')
        pkg = package_of(lib)
        if pkg in done or not os.path.exists(rt) or not os.path.getsize(rt):
            continue
        done.add(pkg)
        write_r(pkg, read_symbols(rt), app, gen)
    cfg = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(android, 'resources.ap_'))
        f.write('android_custom_package=com.allafen\n')


main()
