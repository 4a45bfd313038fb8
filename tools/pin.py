#!/usr/bin/env python3
"""Maintenance tool (not part of the build): regenerate the two GENERATED blocks of pom.xml.

Why: Google's POMs (1) pin exact version ranges like [1.8.1] that Maven cannot reconcile across the graph
("Could not resolve version conflict among ..."), (2) name many AAR-only artifacts without <type>aar</type>, so
Maven looks for .jar files that do not exist ("Could not find artifact androidx.x:y:jar:..."), (3) sometimes say
kotlin-stdlib:unspecified. This script runs `mvn dependency:tree -Dverbose` (plugin 3.9.0), writes one managed
version per artifact (AndroidX atomic groups aligned, see the policy below), adds <exclusions> on every parent that
names an AAR as a jar, and re-adds those AARs as direct dependencies (type aar). It repeats until stable.
usage: python3 tools/pin.py pom.xml [--reset]     (edit the top-level <dependencies> and the policy first)
"""
import os, re, subprocess, sys

POM = sys.argv[1]
M2 = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
# ---- policy: edit these when you change library versions ----------------------------------------------------
# Versions chosen by hand: AndroidX "atomic" groups must be one version across all their artifacts.
ATOMIC = {'androidx.lifecycle': '2.11.1', 'androidx.activity': '1.13.0', 'androidx.fragment': '1.9.1',
          'androidx.navigation': '2.10.0', 'androidx.appcompat': '1.8.0', 'androidx.work': '2.12.0',
          'androidx.emoji2': '1.7.0', 'androidx.compose.material3': '1.4.0'}
COMPOSE = '1.12.1'          # every androidx.compose.* group except material3 (from compose-bom 2026.09.00)
PIN = {('androidx.customview', 'customview-poolingcontainer'): '1.0.0',     # 1.1.0 is not served
       ('org.jetbrains.kotlin', 'kotlin-stdlib'): '${kotlin.version}',   # some POMs say 'unspecified'
       ('com.google.guava', 'listenablefuture'): '1.0',
       ('androidx.browser', 'browser'): '1.8.0',           # 1.4.0 (applovin) is not served      # 9999.0-empty-... is empty: only right beside guava
       ('androidx.compose.material', 'material-icons-core'): '1.7.8',          # icons stopped at 1.7.8 (compose-bom too)
       ('androidx.compose.material', 'material-icons-core-android'): '1.7.8'}
# groups whose artifacts have independent version lines: take the newest seen per artifact
NONATOMIC = {'androidx.annotation', 'androidx.core', 'androidx.test', 'androidx.constraintlayout',
             'androidx.graphics', 'androidx.concurrent'}
# artifacts that exist only as .aar although some POMs name them without a type
KNOWN_AAR = {('androidx.test', 'annotation'), ('androidx.test', 'runner'), ('androidx.test', 'monitor'),
             ('androidx.test', 'core'), ('androidx.test.services', 'storage'), ('androidx.test.ext', 'junit'),
             ('androidx.test.espresso', 'espresso-core'), ('androidx.test.espresso', 'espresso-idling-resource')}
MANAGE = ('androidx.', 'com.google.android.', 'org.jetbrains.kotlin')   # other groups: Maven's own choice


def vkey(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r'[.\-]', v)]


def pom_is_aar(ga, v):
    f = f'{M2}/{ga[0].replace(".", "/")}/{ga[1]}/{v}/{ga[1]}-{v}.pom'
    if not os.path.exists(f): return False
    t = open(f, errors='replace').read()   # a Kotlin-multiplatform root (ui -> ui-android) has a jar: not AAR-only
    return '<packaging>aar</packaging>' in t and f'<artifactId>{ga[1]}-android</artifactId>' not in t


def tree():
    for _ in range(40):
        r = subprocess.run(['mvn', '-B', '-f', POM, 'org.apache.maven.plugins:maven-dependency-plugin:3.9.0:tree',
                            '-Dverbose'], capture_output=True, text=True)
        if r.returncode == 0:
            return r.stdout
        m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', r.stdout)
        if not m:
            sys.exit('\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l)[:4000])
        # bootstrap: manage the conflicting artifacts, then collect again
        nodes = {}
        for e in m.group(1).split(', '):
            g, a, t, v = e.split(' -> ')[-1].split(':')[:4]
            nodes.setdefault((g, a), {}).setdefault(t, set()).add(v.strip('[]').split(',')[0])
        ver = versions(nodes)
        p = open(POM).read()
        block = p[p.index('<!-- GENERATED-MANAGED-START'):p.index('<!-- GENERATED-MANAGED-END')]
        entries = [f'      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{ver[(g, a)]}</version>'
                   f'{"" if t == "jar" else "<type>" + t + "</type>"}</dependency>\n'
                   for (g, a), types in nodes.items() for t in types]
        add = ''.join(e for e in entries if e.strip() not in block)
        if not add:
            sys.exit('conflict persists: ' + m.group(1))
        p = p.replace('      <!-- GENERATED-MANAGED-END', add + '      <!-- GENERATED-MANAGED-END')
        open(POM, 'w').write(p)
    sys.exit('too many conflicts')


NODE = re.compile(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-\[\],]+):(compile|runtime|test|provided|system)')
LINE = re.compile(r'^\[INFO\] ([| ]*)[+\\]- (.*)$')


def parse(out):
    nodes, edges = {}, []   # (g,a) -> {type: versions};  (parent(g,a,t), child(g,a,t), scope, omitted)
    stack = []
    for l in out.splitlines():
        m = LINE.match(l)
        if not m:
            continue
        depth = len(m.group(1)) // 3
        n = NODE.search(m.group(2))
        if not n:
            continue
        g, a, t, v, s = n.groups()
        if v.startswith('['):
            v = v.strip('[]').split(',')[0]
        nodes.setdefault((g, a), {}).setdefault(t, set()).add(v)
        stack = stack[:depth] + [(g, a, t)]
        if depth > 0:
            edges.append((stack[depth - 1], (g, a, t), s, 'omitted' in m.group(2)))
    return nodes, edges


def versions(nodes):
    groupmax, famax = {}, {}
    fam = lambda a: '-'.join(a.split('-')[:2]) if a.startswith('kotlinx') else a.split('-')[0]
    for (g, a), types in nodes.items():
        for v in set().union(*types.values()):
            if g not in groupmax or vkey(v) > vkey(groupmax[g]): groupmax[g] = v
            if g == 'org.jetbrains.kotlinx' and (fam(a) not in famax or vkey(v) > vkey(famax[fam(a)])): famax[fam(a)] = v
    res = {}
    for (g, a), types in nodes.items():
        allv = set().union(*types.values())
        if (g, a) in PIN: v = PIN[(g, a)]
        elif g in ATOMIC: v = ATOMIC[g]
        elif g.startswith('androidx.compose'): v = COMPOSE
        elif g.startswith('androidx.') and g not in NONATOMIC: v = groupmax[g]
        elif g == 'org.jetbrains.kotlinx': v = famax[fam(a)]
        else: v = max(allv, key=vkey)
        res[(g, a)] = v
    return res


def reset():
    p = open(POM).read()
    for b in ('MANAGED', 'AARS'):
        p = re.sub(r'(<!-- GENERATED-%s-START[^\n]*\n).*?(\n\s*<!-- GENERATED-%s-END)' % (b, b),
                   lambda m: m.group(1).rstrip('\n') + m.group(2), p, flags=re.S)
    open(POM, 'w').write(p)


def main():
    if '--reset' in sys.argv:
        reset()
    for it in range(15):
        out = tree()
        nodes, edges = parse(out)
        aar = {ga for ga, types in nodes.items() if 'aar' in types or any(pom_is_aar(ga, v) for v in set().union(*types.values()))} | KNOWN_AAR
        p = open(POM).read()
        # never go below a version managed in an earlier round (exclusions hide edges that named newer ones)
        block = p[p.index('<!-- GENERATED-MANAGED-START'):p.index('<!-- GENERATED-MANAGED-END')]
        seen = {k: dict(v) for k, v in nodes.items()}
        for g, a, v in re.findall(r'<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<$]+)</version>', block):
            seen.setdefault((g, a), {}).setdefault('managed', set()).add(v)
        allver = versions(seen)
        ver = {ga: allver[ga] for ga in nodes}
        old_excl = dict(re.findall(r'<!--X (\S+) -->(.*?)<!--/X -->', p))
        excl = {}   # parent g:a:t -> set of children g:a
        readd = {}  # g:a -> scope
        for par, ch, scope, omitted in edges:
            if ch[2] == 'jar' and (ch[0], ch[1]) in aar:
                excl.setdefault(':'.join(par), set()).add(ch[0] + ':' + ch[1])
                if readd.get(ch[0] + ':' + ch[1]) != 'compile':
                    readd[ch[0] + ':' + ch[1]] = 'test' if scope == 'test' else 'compile'
        for k, v in old_excl.items():   # keep exclusions found earlier (they hide their own edges)
            excl.setdefault(k, set()).update(f'{g}:{a}' for g, a in
                                             re.findall(r'<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId>', v))
        for k in re.findall(r'<!--R (\S+) \w+ -->', p):
            readd.setdefault(k, 'compile')
        mlines = []
        for (g, a), types in sorted(nodes.items()):
            for t in sorted(types):
                key = f'{g}:{a}:{t}'
                if not (g.startswith(MANAGE) or (g, a) in PIN or key in excl): continue
                typ = '' if t == 'jar' else f'<type>{t}</type>'
                x = ''
                if key in excl:
                    x = f'<!--X {key} --><exclusions>' + ''.join(
                        f'<exclusion><groupId>{c.split(":")[0]}</groupId><artifactId>{c.split(":")[1]}</artifactId></exclusion>'
                        for c in sorted(excl[key])) + '</exclusions><!--/X -->'
                mlines.append(f'      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                              f'<version>{ver[(g, a)]}</version>{typ}{x}</dependency>')
        outside = re.sub(r'<!-- GENERATED-AARS-START.*?GENERATED-AARS-END', '',
                         p[p.index('</dependencyManagement>'):], flags=re.S)
        direct = set(re.findall(r'<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId>[^\n]*<type>aar</type>', outside))
        rlines = []
        for k in sorted(readd):
            g, a = k.split(':')
            if (g, a) in direct: continue    # already a direct AAR dependency
            v = ver.get((g, a))
            if v is None: continue
            readd[k] = 'test' if g.startswith('androidx.test') else 'compile'   # a direct test scope would hide a main-code AAR
            sc = '<scope>test</scope>' if readd[k] == 'test' else ''
            rlines.append(f'    <!--R {k} {readd[k]} --><dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                          f'<version>{v}</version><type>aar</type>{sc}</dependency>')
        new = re.sub(r'(<!-- GENERATED-MANAGED-START[^\n]*\n).*?(\s*<!-- GENERATED-MANAGED-END)',
                     lambda m: m.group(1) + '\n'.join(mlines) + '\n' + m.group(2).lstrip('\n'), p, flags=re.S)
        new = re.sub(r'(<!-- GENERATED-AARS-START[^\n]*\n).*?(\s*<!-- GENERATED-AARS-END)',
                     lambda m: m.group(1) + '\n'.join(rlines) + '\n' + m.group(2).lstrip('\n'), new, flags=re.S)
        if new == p:
            print('stable after', it, 'rounds'); return
        open(POM, 'w').write(new)
        print('round', it, len(mlines), 'managed,', len(excl), 'parents with exclusions,', len(rlines), 're-added AARs')
    print('not stable')


main()
