#!/usr/bin/env python3
"""Build step called by pom.xml: mirrors the sources that compile into the build folder.

main-src gets src/main/java less every path listed in keep-out/*.txt (one path a line,
relative to src/main/java; a line may use * and ** as in Ant; a line starting with '#' is a comment);
stubs-src gets every stand-in under stubs/NAME/, with the NAME folder cut off.
Only changed files are copied, and files no longer wanted are removed.
"""
import os, re, shutil, sys

base, out = sys.argv[1], sys.argv[2]


def pattern(line):
    rx = ""
    i = 0
    while i < len(line):
        if line.startswith("**/", i):
            rx += "(?:.*/)?"; i += 3
        elif line.startswith("**", i):
            rx += ".*"; i += 2
        elif line[i] == "*":
            rx += "[^/]*"; i += 1
        else:
            rx += re.escape(line[i]); i += 1
    return re.compile(rx + "$")


exact, globs = set(), []
keep_out = os.path.join(base, "keep-out")
for name in sorted(os.listdir(keep_out)):
    if name.endswith(".txt"):
        for line in open(os.path.join(keep_out, name), encoding="utf-8"):
            line = line.strip()
            if not line or line.startswith("#"):
                continue
            (globs.append(pattern(line)) if "*" in line else exact.add(line))


def mirror(wanted, dest):
    for rel, src in wanted.items():
        dst = os.path.join(dest, rel)
        if not os.path.exists(dst) or os.path.getmtime(dst) != os.path.getmtime(src) or os.path.getsize(dst) != os.path.getsize(src):
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(src, dst)
    for root, dirs, files in os.walk(dest, topdown=False):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), dest)
            if rel not in wanted:
                os.remove(os.path.join(root, f))
        if not os.listdir(root) and root != dest:
            os.rmdir(root)


def tree(top, strip_first=False):
    found = {}
    if not os.path.isdir(top):
        return found
    for root, _, files in os.walk(top):
        for f in files:
            if f.endswith((".kt", ".java")):
                rel = os.path.relpath(os.path.join(root, f), top)
                if strip_first:
                    parts = rel.split(os.sep, 1)
                    if len(parts) < 2:
                        continue
                    rel = parts[1]
                found[rel] = os.path.join(root, f)
    return found


main = {rel: p for rel, p in tree(os.path.join(base, "src/main/java")).items()
        if rel not in exact and not any(g.match(rel) for g in globs)}
os.makedirs(os.path.join(out, "main-src"), exist_ok=True)
os.makedirs(os.path.join(out, "stubs-src"), exist_ok=True)
mirror(main, os.path.join(out, "main-src"))
mirror(tree(os.path.join(base, "stubs"), strip_first=True), os.path.join(out, "stubs-src"))
os.makedirs(os.path.join(out, "main-src/com/dalvator/teacher/database"), exist_ok=True)  # Room's kapt reads it
print(f"sources: {len(main)} of src/main/java compile; {len(exact) + len(globs)} kept-out lines")
