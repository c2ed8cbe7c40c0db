#!/usr/bin/env python3
"""Staged compile: copies src/main/java to target/staged-src, less the files that
not-yet-compiled.txt names (one path a line, relative to src/main/java; # starts a comment).
Usage: python3 tools/stage.py <project basedir>"""
import os, shutil, sys

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
SRC, OUT = os.path.join(BASE, 'src/main/java'), os.path.join(BASE, 'target/staged-src')
with open(os.path.join(BASE, 'not-yet-compiled.txt'), encoding='utf-8') as f:
    skip = {line.split('#')[0].strip() for line in f} - {''}
shutil.rmtree(OUT, ignore_errors=True)
for root, _, files in os.walk(SRC):
    for name in files:
        rel = os.path.relpath(os.path.join(root, name), SRC)
        if rel not in skip:
            os.makedirs(os.path.join(OUT, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, name), os.path.join(OUT, rel))
