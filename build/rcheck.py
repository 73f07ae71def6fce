#!/usr/bin/env python3
"""Fails when aapt's R (first argument) and a committed R.java (the others) give one name two values."""
import os, re, sys

def table(path):
    out, cls = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            cls = m.group(1)
        m = re.search(r"static final int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and cls:
            out[cls + "." + m.group(1)] = int(m.group(2), 0)
    return out

if not os.path.exists(sys.argv[1]):
    print("R check: aapt made no R yet (no resources)")
    sys.exit(0)
made = table(sys.argv[1])
bad = 0
for committed in sys.argv[2:]:
    for name, value in table(committed).items():
        if name in made and made[name] != value:
            print("R mismatch in %s: %s is 0x%08x in the committed R, 0x%08x in aapt's" % (committed, name, value, made[name]))
            bad += 1
if bad:
    sys.exit(1)
print("R check: %d names of aapt's R agree with the committed R" % len(made))
