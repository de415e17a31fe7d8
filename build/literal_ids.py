#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and literal_ids.xml: the ids that the code holds as literals
# (cafedroid AppResources, twitter4android.R, android.support.transition.R, android.support.v7.d.R)
# keep their values. A name that the code reads through R and another file defines is pinned once
# that file exists: run it again then. Usage (from the project root, after the AARs are unpacked):
#   python3 build/literal_ids.py target
import re,sys,os,glob,json,collections,tempfile,shutil
R='src/main/res'
base='src/main/java/'
files={'com/ralderel/cafedroid/AppResources.java':{'ColorIds':'color','DimenIds':'dimen','DrawableIds':'drawable','StringIds':'string','LayoutIds':'layout','ViewIds':'id','StyleIds':'style'},
'com/ralderel/twitter4android/R.java':{'string':'string','layout':'layout','id':'id'},
'android/support/transition/R.java':{'id':'id'},
'android/support/v7/d/R.java':{'drawable':'drawable','string':'string'}}
out=collections.OrderedDict()
for f,m in files.items():
    src=open(base+f).read()
    src=re.sub(r'/\*.*?\*/','',src,flags=re.S); src=re.sub(r'//[^\n]*','',src)
    stack=[];cls=None
    for tok in re.finditer(r'class\s+(\w+)|\{|\}|int\s+(\w+)\s*=\s*(\d+)',src):
        if tok.group(1): pending=tok.group(1)
        elif tok.group(0)=='{': stack.append(pending if 'pending' in dir() else None); pending=None
        elif tok.group(0)=='}': stack.pop()
        else:
            t=m[stack[-1]]; k=(t,tok.group(2)); v=int(tok.group(3))
            if k in out and out[k][0]!=v: print('CONFLICT',k,out[k],v,f)
            out.setdefault(k,(v,f))
byid=collections.defaultdict(set)
for k,(v,f) in out.items(): byid[v].add(k)
for v,ks in byid.items():
    if len(ks)>1: print('SAMEID',hex(v),ks)
types=collections.defaultdict(set)
for (t,n),(v,f) in out.items(): types[t].add(hex(v>>16))
ids=[[t,n,v,f] for (t,n),(v,f) in out.items()]

import os,re,json,glob,sys
def defined(dirs):
    d=set()
    for r in dirs:
        for sub in os.listdir(r):
            p=os.path.join(r,sub); t=sub.split('-')[0]
            for fn in os.listdir(p):
                full=os.path.join(p,fn); txt=open(full,errors='ignore').read()
                if t=='values':
                    for m in re.finditer(r'<(\w+)([^>]*)>',txt):
                        tag=m.group(1); nm=re.search(r'\bname="([^"]+)"',m.group(2))
                        if not nm: continue
                        n=nm.group(1)
                        if tag in('item',):
                            tm=re.search(r'type="(\w+)"',m.group(2)); tag=tm.group(1) if tm else None
                        if tag=='declare-styleable': tag='styleable'
                        if tag in('string-array','integer-array','array'): tag='array'
                        if tag and tag not in ('attr','enum','flag','public'): d.add((tag,n.replace('.','_')))
                else:
                    d.add((t,fn.split('.')[0]))
                for m in re.finditer(r'@\+id/(\w+)',txt): d.add(('id',m.group(1)))
    return d

# names that another file is to define (read through R by its code): pinned once they exist
others=set()
aars=[x for x in glob.glob(sys.argv[1]+'/aar/*/res') if os.listdir(x)]
da=defined(aars)
mine=set(os.path.basename(p) for p in ['cafedroid.xml','literal_ids.xml','public.xml'])
dm=defined([R])  # includes my own files on a rerun: exclude my values files
def strip_mine():
    d=set()
    for sub in os.listdir(R):
        for fn in os.listdir(os.path.join(R,sub)):
            if sub.startswith('values') and fn in mine: continue
            d|=defined_file(os.path.join(R,sub,fn),sub)
    return d
import tempfile,shutil
def defined_file(path,sub):
    t=tempfile.mkdtemp(); os.makedirs(os.path.join(t,sub)); shutil.copy(path,os.path.join(t,sub)); r=defined([t]); shutil.rmtree(t); return r
dother=strip_mine()
pub=[];lit=[];caf=[]
for t,n,v,f in sorted(ids,key=lambda x:x[2]):
    k=(t,n); lib=f.split('/')[-2]
    if k in others and k not in dother: continue
    pub.append('    <public type="%s" name="%s" id="0x%08x" />'%(t,n,v))
    if (k in da or k in dother) and t!='id': continue
    if lib=='cafedroid':
        continue  # written in cafedroid.xml
    if t=='id': lit.append('    <item type="id" name="%s" />'%n)
    elif t=='string': lit.append('    <string name="%s">%s</string>'%(n,n.replace('_',' ')))
    elif t=='drawable': lit.append('    <drawable name="%s">#00000000</drawable>'%n)
    else: print('UNHANDLED',k)
hdr='<?xml version="1.0" encoding="utf-8"?>\n'
open(R+'/values/public.xml','w').write(hdr+'<!-- The ids that the code holds as literals (cafedroid and twitter4android AppResources, the\n     support libraries\' R classes in src/main/java) keep those values. -->\n<resources>\n'+'\n'.join(pub)+'\n</resources>\n')
open(R+'/values/literal_ids.xml','w').write(hdr+'<!-- Resources that only a literal id of the code names: they exist so that public.xml can keep\n     those ids. -->\n<resources>\n'+'\n'.join(lit)+'\n</resources>\n')
