#!/usr/bin/env python3
"""Checks that the resource table has every R name the code uses.

Compares the names listed in the gap list (shared/gaps/resources.txt) and every R.<type>.<name>
written in src/main/java (the android.R ones aside) with target/R.txt, which the build's
resource step writes. Run it after `mvn generate-sources`:

    python3 tools/check_r_names.py [-v] [path/to/resources.txt]

Prints the count of names used and covered, and with -v each missing name with one file using it.
Exits 1 when a name is missing.
"""
import collections, os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args = [a for a in sys.argv[1:] if not a.startswith('-')]
gap_list = args[0] if args else os.path.join(root, '..', 'shared', 'gaps', 'resources.txt')

have = set()
for line in open(os.path.join(root, 'target', 'R.txt')):
    t = line.split()
    if len(t) >= 3:
        have.add((t[1], t[2]))

need = collections.defaultdict(set)
if os.path.exists(gap_list):
    group = typ = None
    for line in open(gap_list):
        m = re.match(r'## (\S+\.R)\b', line)
        if m:
            group = m.group(1)
            continue
        if line.startswith('## '):
            group = None
        m = re.match(r'### R\.(\w+)', line)
        if m:
            typ = m.group(1)
            continue
        if group and group != 'android.R' and typ and line.strip() and not line.startswith('#'):
            need[(typ, line.split('\t')[0].strip())].add('resources.txt')

src = os.path.join(root, 'src', 'main', 'java')
for d, _, files in os.walk(src):
    for f in files:
        if not f.endswith(('.java', '.kt')):
            continue
        path = os.path.join(d, f)
        text = open(path, errors='replace').read()
        for m in re.finditer(r'(?<![\w.])((?:\w+\.)*)R\.(\w+)\.(\w+)', text):
            qualifier = m.group(1)
            if qualifier.startswith('android.'):
                continue
            if qualifier and not qualifier.startswith(('com.ralrevio', 'com.zendeto', 'com.jalsalix')):
                continue
            need[(m.group(2), m.group(3))].add(os.path.relpath(path, src))

missing = sorted((t, n, sorted(w)[0]) for (t, n), w in need.items() if (t, n) not in have)
by_type = collections.Counter(t for t, _, _ in missing)
print('R names used: %d, in the resource table: %d, missing: %d %s'
      % (len(need), len(need) - len(missing), len(missing), dict(by_type) if by_type else ''))
if '-v' in sys.argv:
    for t, n, w in missing:
        print('  R.%s.%s  (%s)' % (t, n, w))
sys.exit(1 if missing else 0)
