#!/usr/bin/env python3
"""Rewrites the unpacked libraries' res so that Debian's aapt 1 (API 29) links them.
Usage: res-fix.py DIR  (every res folder below DIR)"""
import os, re, shutil, sys

def qualified_30_or_above(folder):
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30 for q in folder.split("-")[1:])

def fix_values(text):
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]*)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr\s+name="(android:[^"]*)"\s+format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<id\s+name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]*)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return re.sub(r'<attr\s+name="android:lStar"\s*/>', "", text)

for top, dirs, files in os.walk(sys.argv[1]):
    if os.path.basename(top) != "res":
        continue
    for folder in list(dirs):
        path = os.path.join(top, folder)
        if qualified_30_or_above(folder):
            shutil.rmtree(path)
            continue
        for name in os.listdir(path):
            if not name.endswith(".xml"):
                continue
            file = os.path.join(path, name)
            with open(file, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = fix_values(text)
            elif folder.startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(file, "w", encoding="utf-8") as f:
                f.write(text)
    dirs[:] = []
