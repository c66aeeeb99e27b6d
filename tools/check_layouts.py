#!/usr/bin/env python3
"""Checks each view binding of com.ralrevio.wsm.databinding against its layout.

For every *Binding.java: the layout it inflates exists; a binding whose inflate takes a parent
has a <merge> layout, any other has a root of the binding's rootView type; every id the binding
looks up is in the layout once, on a view of the type the binding casts it to (an <include> where
the binding binds an included layout). Prints each mismatch; exits 1 when there is one.

    python3 tools/check_layouts.py
"""
import os, re, sys
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DB = os.path.join(root, 'src/main/java/com/ralrevio/wsm/databinding')
LAYOUTS = os.path.join(root, 'src/main/res/layout')
A = '{http://schemas.android.com/apk/res/android}'

def parse(path):
    t = open(path).read()
    b = {'layout': re.search(r'R\.layout\.(\w+)', t).group(1),
         'root': re.search(r'private final (\w+) rootView;', t).group(1),
         'merge': bool(re.search(r'inflate\(@NonNull LayoutInflater inflater,\s*@NonNull ViewGroup parent\)', t)),
         'rootcast': bool(re.search(r'(\w+) (\w+) = \((\w+)\) rootView;', t)), 'views': []}
    for m in re.finditer(r'id = R\.id\.(\w+);(.*?)(\w+) (\w+) = (?:ViewBindings\.findChildViewById\(rootView, id\)|rootView\.findViewById\(id\))', t, re.S):
        v = {'id': m.group(1), 'type': m.group(3)}
        if re.search(r'\w+Binding\.bind\(' + m.group(4) + r'\)', t):
            v['include'] = True
        b['views'].append(v)
    return b

bad = 0
for f in sorted(os.listdir(DB)):
    if not f.endswith('Binding.java'):
        continue
    b = parse(os.path.join(DB, f))
    path = os.path.join(LAYOUTS, b['layout'] + '.xml')
    if not os.path.exists(path):
        print('%s: no layout %s' % (f, b['layout'])); bad += 1; continue
    top = ET.parse(path).getroot()
    if b['merge'] != (top.tag == 'merge'):
        print('%s: merge layout expected %s' % (b['layout'], b['merge'])); bad += 1
    if not b['merge'] and top.tag.split('.')[-1] != b['root']:
        print('%s: root %s, binding wants %s' % (b['layout'], top.tag, b['root'])); bad += 1
    if b['rootcast'] and not top.get(A + 'id'):
        print('%s: the root needs an id' % b['layout']); bad += 1
    ids = {}
    for e in top.iter():
        if e.get(A + 'id'):
            ids.setdefault(e.get(A + 'id').split('/')[-1], []).append(e)
    for v in b['views']:
        found = ids.get(v['id'], [])
        if len(found) != 1:
            print('%s: id %s found %d times' % (b['layout'], v['id'], len(found))); bad += 1; continue
        tag = found[0].tag
        if v.get('include'):
            if tag != 'include':
                print('%s: %s should include a layout' % (b['layout'], v['id'])); bad += 1
        elif tag.split('.')[-1] != v['type']:
            print('%s: %s is %s, binding wants %s' % (b['layout'], v['id'], tag, v['type'])); bad += 1
print('layouts checked against their bindings: %d mismatch(es)' % bad)
sys.exit(1 if bad else 0)
