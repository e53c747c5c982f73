#!/usr/bin/env python3
"""Dev helper: takes paths (relative to src/main/java) out of pom.xml's exclude list."""
import sys, re
p = open('pom.xml').read()
for path in sys.argv[1:]:
    n = len(p)
    p = p.replace('                    <exclude>%s</exclude>\n' % path, '')
    if len(p) == n:
        print('not excluded:', path)
open('pom.xml', 'w').write(p)
