#!/usr/bin/env python3
"""Resource step of the Maven build (GUIDE section 4), run at generate-sources from the project's root.

1. Unpacks the classes of every AAR in target/aar-files (classes.jar, libs/*.jar) into target/classes.
2. Copies the AARs' res folders, mended for Debian's aapt v1 (API 29 framework), and links them with
   src/main/res and src/main/assets into target/resources.ap_.
3. Writes the R classes of the app's packages and of each library, compiles them into target/classes.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
CLASSES = os.path.join(TARGET, 'classes')
AARS = os.path.join(TARGET, 'aar-files')
WORK = os.path.join(TARGET, 'aar-res')
GEN = os.path.join(TARGET, 'generated-r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RENAMED = set()  # framework attributes unknown to API 29, declared locally as android_X
APP_PACKAGES = ['com.galmebex.jinfm', 'com.galmebex.mobile.member', 'com.galmebex.tools.snslogin']


def unpack_classes(aar):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with zipfile.ZipFile(io.BytesIO(z.read(name))) as j:
                for entry in j.namelist():
                    if entry.endswith('/') or re.match(r'META-INF/.*\.(SF|RSA|DSA|MF)$', entry):
                        continue
                    j.extract(entry, CLASSES)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', out))


def mend_values(text, known):
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<id name=("[^"]*")>\s*</id>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name=("[^"]*")>([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name=\1>\2</item>', text)

    def attr(m):
        name = m.group(1)
        if name in known:
            return m.group(0)
        RENAMED.add(name)
        return m.group(0).replace('android:' + name, 'android_' + name)
    text = re.sub(r'<attr name="android:(\w+)"', attr, text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    return text


def mend_xml(text, known):
    text = re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', text)
    return text.replace('"@id/', '"@+id/')


def copy_res(src, dst, known, macros):
    for d in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            if not f.endswith('.xml'):
                shutil.copy(path, os.path.join(dst, d, f))
                continue
            text = open(path, encoding='utf-8').read()
            for k, v in macros.items():
                text = text.replace('@macro/' + k, v)
            text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
            text = mend_values(text, known) if d.startswith('values') else mend_xml(text, known)
            open(os.path.join(dst, d, f), 'w', encoding='utf-8').write(text)


def read_symbols(path):
    symbols = []
    for line in open(path, encoding='utf-8'):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols.append(tuple(parts))
    return symbols


def write_r(package, symbols, values):
    by_type = {}
    for kind, typ, name, value in symbols:
        by_type.setdefault(typ, {})[name] = (kind, values.get((typ, name), value))
    lines = ['package %s;' % package, '', 'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for name, (kind, value) in sorted(by_type[typ].items()):
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (name, value))
            else:
                lines.append('    public static final int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(GEN, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def up_to_date():
    stamp = os.path.join(CLASSES, 'com/android/tools/test_config.properties')
    if not os.path.exists(stamp):
        return False
    inputs = [MANIFEST, 'pom.xml', __file__] + [os.path.join(d, f) for top in ('src/main/res', 'src/main/assets')
                                                for d, _, fs in os.walk(top) for f in fs]
    return all(os.path.getmtime(p) < os.path.getmtime(stamp) for p in inputs)


def main():
    if up_to_date():
        return 0
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    known = framework_attrs()
    libraries = []
    for aar in sorted(os.listdir(AARS)):
        path = os.path.join(AARS, aar)
        unpack_classes(path)
        with zipfile.ZipFile(path) as z:
            names = z.namelist()
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            folder = os.path.join(WORK, aar[:-4])
            z.extractall(folder, [n for n in names if n.startswith('res/') or n == 'R.txt'])
        macros = {}
        res = os.path.join(folder, 'res')
        if os.path.isdir(res):
            for d in os.listdir(res):
                for f in os.listdir(os.path.join(res, d)) if d.startswith('values') else []:
                    text = open(os.path.join(res, d, f), encoding='utf-8').read()
                    macros.update(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', text))
            copy_res(res, os.path.join(folder, 'mended'), known, macros)
        libraries.append((package, folder))
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', MANIFEST, '-I', FRAMEWORK, '-J', GEN, '--output-text-symbols', TARGET,
               '-F', os.path.join(TARGET, 'resources.ap_')]
    if os.path.isdir('src/main/res'):
        command += ['-S', 'src/main/res']
    for package, folder in libraries:
        if os.path.isdir(os.path.join(folder, 'mended')):
            command += ['-S', os.path.join(folder, 'mended')]
    renamed = os.path.join(WORK, 'renamed', 'values')
    os.makedirs(renamed)
    with open(os.path.join(renamed, 'attrs.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('  <attr name="android_%s"/>\n' % n for n in sorted(RENAMED)))
    command += ['-S', os.path.dirname(renamed)]
    if os.path.isdir('src/main/assets'):
        command += ['-A', 'src/main/assets']
    result = subprocess.run(command, capture_output=True, text=True)
    for line in result.stderr.splitlines():
        if not line.startswith('nothing matches overlay file'):
            print(line, file=sys.stderr)
    if result.returncode:
        return 'aapt failed'
    app_symbols = read_symbols(os.path.join(TARGET, 'R.txt'))
    values = {(typ, name): value for _, typ, name, value in app_symbols}
    for package in APP_PACKAGES[1:]:
        write_r(package, app_symbols, values)
    done = set(APP_PACKAGES)
    for package, folder in libraries:
        r_txt = os.path.join(folder, 'R.txt')
        if package not in done and os.path.exists(r_txt):
            write_r(package, read_symbols(r_txt), values)
            done.add(package)
    sources = [os.path.join(d, f) for d, _, fs in os.walk(GEN) for f in fs if f.endswith('.java')]
    subprocess.run(['javac', '-nowarn', '-d', CLASSES] + sources, check=True)
    tools = os.path.join(CLASSES, 'com/android/tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, os.path.join(TARGET, 'resources.ap_'), APP_PACKAGES[0]))


if __name__ == '__main__':
    sys.exit(main())
