#!/usr/bin/env python3
"""Source step of the Maven build (exec-maven-plugin, phase generate-sources, before aar.py): mirrors the app's
own tree src/main/java into target/app-src, leaving out each file that pending.txt lists (one path under
src/main/java a line, then '  # ' and why it is left out). Kotlin and javac compile target/app-src, stubs/ and the
generated R classes. Files that vanished or became pending are removed from the mirror; unchanged ones are kept.

usage: sources.py <src/main/java> <pending.txt> <target/app-src>
"""
import os, shutil, sys

SRC, PENDING, OUT = sys.argv[1:4]
left_out = set()
for line in open(PENDING, encoding='utf-8'):
    path = line.split('#', 1)[0].strip()
    if path:
        if not os.path.exists(os.path.join(SRC, path)):
            sys.exit(f'sources.py: pending.txt names a file that does not exist: {path}')
        left_out.add(path)
wanted = set()
for d, _, fs in os.walk(SRC):
    for f in fs:
        rel = os.path.relpath(os.path.join(d, f), SRC)
        if rel not in left_out:
            wanted.add(rel)
for d, _, fs in os.walk(OUT):
    for f in fs:
        if os.path.relpath(os.path.join(d, f), OUT) not in wanted:
            os.remove(os.path.join(d, f))
for rel in wanted:
    src, dst = os.path.join(SRC, rel), os.path.join(OUT, rel)
    if not os.path.exists(dst) or os.path.getmtime(dst) < os.path.getmtime(src):
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy2(src, dst)
print(f'sources.py: {len(wanted)} files built, {len(left_out)} pending')
