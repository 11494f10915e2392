#!/bin/bash
# Regenerate the flat <dependency> block of ../pom.xml (between the BEGIN/END generated deps markers).
# Direct libraries of the app go in ROOTS; closure.py resolves them Gradle-style (newest requested version wins),
# reads each POM's <packaging> to tell aar from jar, then checks the whole list resolves with plain mvn.
#   -t g:a=aar   POM has no <packaging> although the artifact is an AAR (the .jar served there holds only sources)
#   -x g:a       drop (kotlin-stdlib-jdk7/jdk8: merged into kotlin-stdlib >= 1.8)
#   -p g:a:v     pin a version (e.g. to stay below a version aapt cannot take)
#   -r DIR       local repository to use (default ~/.m2/repository)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOTS=(
  androidx.appcompat:appcompat:1.6.1
  androidx.recyclerview:recyclerview:1.3.2
  androidx.fragment:fragment:1.6.2
  com.google.android.material:material:1.11.0
  androidx.constraintlayout:constraintlayout:2.1.4
  androidx.drawerlayout:drawerlayout:1.2.0
  androidx.coordinatorlayout:coordinatorlayout:1.2.0
  androidx.palette:palette:1.0.0
  androidx.multidex:multidex:2.0.1
  androidx.work:work-runtime:2.7.1
  com.github.bumptech.glide:glide:4.16.0
  com.android.volley:volley:1.2.1
  io.github.inflationx:calligraphy3:3.1.1
  io.github.inflationx:viewpump:2.0.3
  de.hdodenhof:circleimageview:3.1.0
  com.daimajia.androidanimations:library:2.4
  com.blankj:utilcodex:1.31.1
  com.google.code.gson:gson:2.10.1
  org.apache.commons:commons-collections4:4.4
  org.greenrobot:eventbus:3.2.0
  com.google.android.gms:play-services-base:18.0.1
)
tools/setdeps.sh pom.xml "$@" \
  -t com.daimajia.androidanimations:library=aar \
  -x org.jetbrains.kotlin:kotlin-stdlib-jdk7 -x org.jetbrains.kotlin:kotlin-stdlib-jdk8 \
  "${ROOTS[@]}"
