#!/usr/bin/env python3
"""Fails when two values files of one res folder define the same resource: aapt 1 keeps one of
them silently. Usage: res-dups.py RESDIR"""
import collections, os, re, sys

seen, clashes = collections.defaultdict(list), []
for folder in sorted(os.listdir(sys.argv[1])):
    if not folder.startswith("values"):
        continue
    for name in sorted(os.listdir(os.path.join(sys.argv[1], folder))):
        text = open(os.path.join(sys.argv[1], folder, name), encoding="utf-8").read()
        text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
        for tag, attrs in re.findall(r"<(string|color|dimen|bool|integer|style|string-array|integer-array|array|plurals|declare-styleable|item)\b([^>]*)>", text):
            m = re.search(r'\bname="([^"]+)"', attrs)
            if not m:
                continue
            kind = re.search(r'\btype="([^"]+)"', attrs).group(1) if tag == "item" and 'type="' in attrs else tag
            if tag == "item" and 'type="' not in attrs:
                continue
            seen[(folder, kind, m.group(1))].append(name)
for key, files in seen.items():
    if len(files) > 1 and files[0] != "public.xml":
        clashes.append(f"{key[0]}: {key[1]} {key[2]} in {', '.join(files)}")
if clashes:
    sys.exit("resources defined twice:\n  " + "\n  ".join(clashes))
