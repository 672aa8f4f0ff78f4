#!/usr/bin/env python3
"""Links the app's resources with those of its Android libraries through Debian's aapt.

aapt (v1) and its framework-res (API 29) predate two things in the libraries' resources: <macro>
values (inlined here where they are used) and framework attributes newer than API 29 (dropped).
Writes R.java for the app's package, for every package that the code imports an R from and for
every library package, and packs the resources that Robolectric loads. Then writes the code's other
resource holders named in res-holders.txt (`pkg.Holder Nested=kind ...`): each nested class there is a
copy of the app's R.kind (a plain `kind` keeps the name); a holder named R gains them beside aapt's.
Usage: build-res.py AAR_DIR OUT_RES_DIR R_DIR APK FRAMEWORK_RES EXTRA_PACKAGES
"""
import glob, os, re, shutil, subprocess, sys, zipfile

aar_dir, out_dir, r_dir, apk, framework, extra = sys.argv[1:7]
known = set(re.findall(r'attr/(\w+)', subprocess.run(
    ['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout))
shutil.rmtree(out_dir, ignore_errors=True)
# aapt takes one assets folder: the app's and the libraries' assets are merged into out_dir/assets
assets = os.path.join(out_dir, 'assets')
if os.path.isdir('src/main/assets'):
    shutil.copytree('src/main/assets', assets)
res_dirs, packages, newer = [], [], set()
for aar in sorted(glob.glob(os.path.join(aar_dir, '*', '*.aar'))):
    with zipfile.ZipFile(aar) as z:
        # folders for API 30 and later need a newer framework than aapt's: the defaults stand in
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')
                 and not any(int(v) >= 30 for v in re.findall(r'-v(\d+)\b', n.split('/')[1]))]
        # a library's assets (the icon fonts of the iconics typefaces) join the app's
        z.extractall(out_dir, [n for n in z.namelist() if n.startswith('assets/') and not n.endswith('/')])
        if not names:
            continue
        packages.append(re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode())
        dest = os.path.join(out_dir, os.path.basename(os.path.dirname(aar)))
        files = {n: z.read(n) for n in names}
    macros = {}
    for n, data in files.items():
        for m in re.finditer(rb'<macro name="([^"]+)">([^<]*)</macro>', data):
            macros[m.group(1)] = m.group(2)
    for n, data in files.items():
        if n.endswith('.xml'):
            data = re.sub(rb'\s*<macro name="[^"]+">[^<]*</macro>', b'', data)
            data = re.sub(rb'@macro/(\w+)', lambda m: macros[m.group(1)], data)
            def unknown(m):
                return m.group(1).decode() not in known
            # framework attributes this aapt doesn't know: their declarations, uses and style items
            data = re.sub(rb'<attr format="[^"]*" name="android:', b'<attr name="android:', data)
            # a styleable keeps its index under the name the library's code reads (S_android_X)
            def own(m):
                if not unknown(m):
                    return m.group(0)
                newer.add(m.group(1))
                return b'<attr name="android_' + m.group(1) + b'"/>'
            data = re.sub(rb'<attr name="android:(\w+)"\s*/>', own, data)
            data = re.sub(rb'<dimen name="([^"]+)">([^<]*%)</dimen>', rb'<item name="\1" type="dimen">\2</item>', data)
            data = re.sub(rb'="@id/', b'="@+id/', data)
            data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
            data = re.sub(rb'\s+android:(\w+)="[^"]*"', lambda m: b'' if unknown(m) else m.group(0), data)
            data = re.sub(rb'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: b'' if unknown(m) else m.group(0), data)
        path = os.path.join(dest, n)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'wb').write(data)
    res_dirs.append(os.path.join(dest, 'res'))

own = os.path.join(out_dir, 'newer-framework-attrs', 'res', 'values')
os.makedirs(own)
with open(os.path.join(own, 'attrs.xml'), 'wb') as f:
    f.write(b'<resources>\n' + b''.join(b'<attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % n
                                        for n in sorted(newer)) + b'</resources>\n')
res_dirs.append(os.path.dirname(own))
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
if os.path.isdir(assets):
    cmd += ['-A', assets]  # the bundled pages, data and fonts, read through AssetManager
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-I', framework, '-J', r_dir, '-F', apk, '--extra-packages', ':'.join([extra] + packages)]
rc = subprocess.run(cmd).returncode
app = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)
if rc == 0 and os.path.exists('res-holders.txt'):
    r = open(os.path.join(r_dir, *app.split('.'), 'R.java')).read()
    kinds = {m.group(1): re.sub(r'\s*/\*\*.*?\*/', '', m.group(2), flags=re.S)
             for m in re.finditer(r'\n    public static final class (\w+) \{(.*?)\n    \};?', r, re.S)}
    for line in open('res-holders.txt'):
        words = line.split('#')[0].split()
        if not words:
            continue
        pkg, name = words[0].rsplit('.', 1)
        body = ''.join('    public static final class %s {%s\n    }\n' % (n, kinds.get(k, ''))
                       for n, _, k in (w.partition('=') if '=' in w else (w, '=', w) for w in words[1:]))
        path = os.path.join(r_dir, *pkg.split('.'), name + '.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        if os.path.exists(path):
            old = open(path).read().rstrip()
            text = old[:-1] + body + '}\n'
        else:
            text = 'package %s;\n\n/** The app\'s resource ids (see build-res.py). */\npublic final class %s {\n%s}\n' % (pkg, name, body)
        open(path, 'w').write(text)
sys.exit(rc)
