// Single-file Java program (run with `java build/AarPrep.java ...`, Java 11+), called by exec-maven-plugin.
// 1. unpacks every AAR listed in --aars (dependency:build-classpath output) into --work/<name>/ (res/, classes.jar, libs/, R.txt, manifest)
// 2. unpacks classes.jar + libs/*.jar of every AAR into --classes (so kotlinc, javac and surefire see them)
// 3. rewrites AAR res/ so that Debian's aapt v1 (Android 10) accepts them:
//      <id name=x/>            -> <item type="id" name=x/>
//      <dimen>30%</dimen>       -> <item type="dimen" format="fraction">
//      <macro>                 -> inlined at every @macro/ reference, element removed
//      "@id/x" in XML files     -> "@+id/x" (aapt v1 rejects forward references)
//      <attr name="android:X" format=..> (re-declaration) -> <attr name="android:X"/>
//      android:X unknown to the -I framework (API 29), e.g. android:lStar:
//         in a declare-styleable -> <attr name="android_X"/>  (keeps R.styleable.S_android_X for library code)
//         as XML attribute      -> lStar becomes app:lStar, others are dropped
//         as style item         -> dropped
//      aapt --max-res-version 30 skips -v31+ folders (android:lStar, @android:color/system_* live there)
// 4. runs aapt package: full R.java for the app package (+ --extra-packages), the resource apk and R.txt
// 5. writes a small R.java for every AAR package that has resources (symbols of its own R.txt, final values)
// 6. optional --build-config pkg[:debug] writes BuildConfig.java (DEBUG, APPLICATION_ID, BUILD_TYPE)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Prepares AAR dependencies for a build that uses aapt v1. main unpacks each AAR, merges its jars'
 * classes into one folder, rewrites the AAR resource XML with fixFile so that aapt v1 and the
 * framework apk given by --framework accept it, then runs aapt package and generates R and
 * BuildConfig sources. The static fields are shared state filled in a fixed order: opt from the
 * arguments, then fwAttrs from the framework dump, then macros from all AAR values folders, and
 * only after that fixFile, which reads both and counts its changes in fixes. With --pin-r, a first
 * aapt run learns the resource table, and a generated public.xml makes the final run reuse the ids
 * of committed R.java files, which checkAndWriteAppR then verifies. writeLibraryR and checkRUses
 * read the R.txt written by the final run.
 */
public class AarPrep {
    static Map<String, String> opt = new HashMap<>();
    static Set<String> fwAttrs = new HashSet<>();
    static Map<String, String> macros = new HashMap<>();
    static int fixes = 0;

    public static void main(String[] args) throws Exception {
        // Arguments are read as pairs "--key value" with the leading dashes stripped. An unpaired
        // trailing argument is ignored, and a repeated key keeps its last value. Example: "--work
        // w --min-sdk 26" gives work=w and min-sdk=26.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        // req throws IllegalArgumentException naming the first missing required option, before
        // anything is deleted or run.
        Path aars = Paths.get(req("aars")), work = Paths.get(req("work")), classes = Paths.get(req("classes"));
        Path gen = Paths.get(req("gen")), apk = Paths.get(req("apk")), manifest = Paths.get(req("manifest"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        String fw = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
        long t0 = System.currentTimeMillis();

        // public attrs of the framework we link against
        Process p = new ProcessBuilder(aapt, "dump", "resources", fw).redirectErrorStream(true).start();
        // Only dump lines whose spec flags equal this value are taken. Their attr names decide
        // later in fixFile which android:X references are kept.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find()) fwAttrs.add(m.group(1)); }
        }
        // An empty set would make fixFile drop every android: attribute, so a failed or empty dump
        // stops the build here. The output is read to the end before waitFor, so the child cannot
        // block on a full pipe.
        if (p.waitFor() != 0 || fwAttrs.isEmpty()) throw new IllegalStateException("cannot read attrs of " + fw + " with " + aapt);

        // work and gen are emptied so that files from an earlier run cannot leak in. classes is
        // only created, so it keeps earlier class files, and the jars below overwrite entries with
        // the same path.
        deleteTree(work); Files.createDirectories(work); Files.createDirectories(classes);
        deleteTree(gen); Files.createDirectories(gen);
        // --aars: the file written by dependency:build-classpath (includeTypes=aar), or a folder of *.aar
        List<Path> aarFiles;
        // A folder is listed in sorted order, so the unpack order, and with it which jar wins a
        // duplicate class path, is the same on every run. A classpath file keeps Maven's order and
        // is split on the platform path separator.
        if (Files.isDirectory(aars)) try (Stream<Path> s = Files.list(aars)) { aarFiles = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        else aarFiles = Arrays.stream(Files.readString(aars).trim().split(File.pathSeparator)).filter(x -> !x.isBlank()).map(Paths::get).collect(Collectors.toList());

        List<Path> resDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();        // full R from aapt (app's own extra packages)
        Map<String, List<Path>> libR = new TreeMap<>();                 // AAR package -> its R.txt (symbol names)
        // Entries may be separated by ':' or ','. Blanks and a lone "-" are skipped, so "-" stands
        // for an empty list.
        for (String x : opt.getOrDefault("extra-packages", "").split("[:,]")) if (!x.isBlank() && !x.trim().equals("-")) packages.add(x.trim());
        // The app's own --res folders enter resDirs before any AAR res folder, and folders that do
        // not exist are skipped without a message. This order sets the order of the -S arguments
        // and where pin-res is inserted.
        for (String x : opt.getOrDefault("res", "").split(",")) if (!x.isBlank() && Files.isDirectory(Paths.get(x.trim()))) resDirs.add(Paths.get(x.trim()));
        int nClasses = 0;
        for (Path aar : aarFiles) {
            // Example: libs/foo-ui.aar unpacks into work/foo-ui/. Two AARs with the same file name
            // would share one folder.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve(name);
            unzip(aar, dir, e -> e.startsWith("res/") || e.equals("classes.jar") || e.startsWith("libs/") || e.equals("R.txt") || e.equals("AndroidManifest.xml"));
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
            // Manifests, jar signature files and module-info are not copied, so the merged folder
            // holds no per-jar signature or module descriptor. Every other entry overwrites an
            // earlier one with the same path, so the last jar wins. nClasses counts every
            // extracted file, not only .class files.
            for (Path j : jars) nClasses += unzip(j, classes, e -> !e.startsWith("META-INF/MANIFEST") && !e.matches("META-INF/.*\\.(SF|RSA|DSA)") && !e.equals("module-info.class"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) resDirs.add(res);
            Path rtxt = dir.resolve("R.txt");
            // A library R is made only for an AAR that ships a non-empty R.txt and whose manifest
            // names a package. AARs that share a package share one entry, and their R.txt symbols
            // are merged.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String mf = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(mf);
                if (m.find()) libR.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(rtxt);
            }
        }
        // pass 1: collect macros from all AAR values; pass 2: rewrite
        List<Path> aarRes = resDirs.stream().filter(d -> d.startsWith(work)).collect(Collectors.toList());
        // Macros are collected from every AAR values folder before any file is rewritten, so a
        // reference in one AAR can use a macro defined in another. A later definition of the same
        // name replaces an earlier one.
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Path d : aarRes) for (Path f : xmlFiles(d)) if (f.getParent().getFileName().toString().startsWith("values")) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        // Only folders under work are rewritten; the app's own res folders reach aapt unchanged.
        for (Path d : aarRes) for (Path f : xmlFiles(d)) fixFile(f);

        // aapt
        String appPkg = readPackage(manifest);
        // The app package gets its R from aapt's -m output, so it is neither an extra package nor
        // a library R.
        packages.remove(appPkg);
        // A library package also listed in --extra-packages gets aapt's full R instead of the
        // small one from writeLibraryR, so one package never receives two R.java files.
        libR.keySet().removeAll(packages); libR.remove(appPkg);
        // -m makes aapt write R.java into package folders under -J. The defaults 30, 24 and 35
        // apply when --max-res-version, --min-sdk or --target-sdk is not given.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", opt.getOrDefault("max-res-version", "30"),
                "--min-sdk-version", opt.getOrDefault("min-sdk", "24"), "--target-sdk-version", opt.getOrDefault("target-sdk", "35"),
                "-M", manifest.toString(), "-I", fw));
        if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) { cmd.add("-A"); cmd.add(opt.get("assets")); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }   // full R for these
        // aapt writes the -F output file into this folder.
        Files.createDirectories(apk.getParent());

        // --pin-r <committed R.java>: give the app's own resources the ids written in that file (aapt v1 <public>)
        Map<String, Map<String, Integer>> pinned = null;
        Set<String> appOwn = new TreeSet<>();                          // "type fieldName" defined by the app's res
        if (opt.containsKey("pin-r")) {
            // Several committed R.java files may be given, separated by commas; for the same type
            // and name, the later file's value wins.
            pinned = new TreeMap<>();
            for (String rf : opt.get("pin-r").split(","))
                for (Map.Entry<String, Map<String, Integer>> ty : parseR(Paths.get(rf.trim())).entrySet())
                    pinned.computeIfAbsent(ty.getKey(), k -> new TreeMap<>()).putAll(ty.getValue());
            // pass 1: unpinned build, only to learn the table's types and entry counts
            Path p1 = work.resolve("pin-pass1");
            Files.createDirectories(p1);
            // Pass 1 runs a copy of the base command without -F. It writes its R.java and R.txt
            // into work/pin-pass1, so nothing lands in gen.
            List<String> c1 = new ArrayList<>(cmd);
            c1.addAll(List.of("-J", p1.toString(), "--output-text-symbols", p1.toString()));
            for (Path d : resDirs) { c1.add("-S"); c1.add(d.toString()); }
            runAapt(c1, p1);
            Map<String, List<String>> table = new LinkedHashMap<>();     // type -> entry names in id order (pass 1)
            // Entries are sorted by id value, so each type's list below holds its names in
            // entry-index order.
            TreeMap<Integer, String[]> ordered = new TreeMap<>(Integer::compareUnsigned);
            for (String l : Files.readAllLines(p1.resolve("R.txt"))) {
                String[] t = l.split(" ", 4);
                // Styleable lines are skipped because their values are attr lists or indexes, not
                // resource ids.
                if (t.length == 4 && t[0].equals("int") && !t[1].equals("styleable")) ordered.put(Integer.decode(t[3]), t);
            }
            // Example: style/A at 0x7f020000 and style/B at 0x7f020001 give table entry style ->
            // [A, B].
            for (String[] t : ordered.values()) table.computeIfAbsent(t[1], k -> new ArrayList<>()).add(t[2]);

            Map<String, String> appNames = new TreeMap<>();            // "type fieldName" -> resource name as written
            // appNames holds only what the app's own res folders define. Library folders fill
            // written, and written then takes the app entries on top, so the app's spelling wins
            // for a shared key.
            for (Path d : resDirs) if (!d.startsWith(work)) collectAppResources(d, appNames);
            appOwn.addAll(appNames.keySet());
            Map<String, String> written = new TreeMap<>();             // "type fieldName" -> resource name as written, libraries too
            for (Path d : resDirs) if (d.startsWith(work)) collectAppResources(d, written);
            written.putAll(appNames);
            // a committed entry that only a library defines (e.g. an id a library makes with @+id) is pinned too
            for (Map.Entry<String, List<String>> ty : table.entrySet())
                for (String nm : ty.getValue())
                    if (pinned.getOrDefault(ty.getKey(), Map.of()).containsKey(nm)) appNames.putIfAbsent(ty.getKey() + " " + nm, written.getOrDefault(ty.getKey() + " " + nm, nm));
            Map<String, Integer> typeId = new TreeMap<>();              // committed type ids
            for (Map.Entry<String, Map<String, Integer>> ty : pinned.entrySet())
                for (int v : ty.getValue().values()) { typeId.put(ty.getKey(), (v >> 16) & 0xff); break; }
            StringBuilder px = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            StringBuilder pad = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            Map<String, Integer> maxIdx = new TreeMap<>();
            // n counts emitted <public> entries. free counts app resources that the committed R
            // lacks, which aapt numbers freely.
            int n = 0, free = 0;
            for (Map.Entry<String, String> e : appNames.entrySet()) {
                String[] k = e.getKey().split(" ");
                Integer v = pinned.getOrDefault(k[0], Map.of()).get(k[1]);
                if (v == null) { free++; continue; }
                // The name is written as in the resource files, dots kept, while the key uses the
                // field name. Example: key "style Theme_App" with name "Theme.App" and committed
                // value 0x7f110005.
                px.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", k[0], e.getValue(), v));
                // ids made only by "@+id/x" in layouts enter aapt's table after the <public> order is applied
                // ("Public symbol id/x declared here is not defined"): declare them as values too
                if (k[0].equals("id")) pad.append("    <item type=\"id\" name=\"" + e.getValue() + "\"/>\n");
                // maxIdx keeps the highest committed entry index per type, taken from the low 16
                // bits. Only types with at least one pinned app entry appear in it, and both the
                // anchor loop and the padding loop rely on that.
                maxIdx.merge(k[0], v & 0xffff, Math::max);
                n++;
            }
            // aapt v1 aborts ("First type is not attr!") when type slot 0x01 holds anything but attr, and it fills
            // free type slots from 0x01 upwards: so every type of the table gets a type id here and 0x01 stays empty
            // (unless attr itself is 0x01). Types without an app entry are anchored by their first entry.
            Set<Integer> used = new HashSet<>(typeId.values());
            // New type ids start at 2, so slot 1 is only ever given to attr.
            int next = 2;
            int anchors = 0;
            for (Map.Entry<String, List<String>> ty : table.entrySet()) {
                String t = ty.getKey();
                // A type with a pinned app entry is already placed by that entry and needs no
                // anchor.
                if (maxIdx.containsKey(t)) continue;
                Integer tid = typeId.get(t);
                if (tid == null) {
                    if (t.equals("attr") && !used.contains(1)) tid = 1;
                    else { while (used.contains(next)) next++; tid = next; }
                    used.add(tid);
                    typeId.put(t, tid);
                }
                // The anchor pins the type's first pass-1 entry to index 0 of its type id.
                // Example: "anim", with no app entries and absent from the committed R, when 0x02
                // and 0x03 are taken, gets id 0x7f040000 on its first name.
                px.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>%n", t, written.getOrDefault(t + " " + ty.getValue().get(0), ty.getValue().get(0)), tid));
                anchors++;
            }
            Integer attrTid = typeId.get("attr");
            // After assignment, any type other than attr that sits at slot 1 and appears in this
            // build's table stops the build with a message naming it.
            for (Map.Entry<String, Integer> e : typeId.entrySet())
                if (e.getValue() == 1 && !e.getKey().equals("attr") && (table.containsKey(e.getKey()) || maxIdx.containsKey(e.getKey())))
                    throw new IllegalStateException("committed R puts type " + e.getKey() + " at 0x7f01: aapt v1 needs attr (or nothing) there");
            // aapt v1: "Public entry identifier .. entry index is larger than available symbols": pad short types
            int pads = 0;
            boolean doPad = !opt.getOrDefault("pin-pad", "false").equals("false");   // Debian aapt 10 grows the type itself
            for (Map.Entry<String, Integer> e : maxIdx.entrySet()) {
                String t = e.getKey();
                // Padding is added only when --pin-pad has a value other than "false"; otherwise
                // the loop runs but adds nothing.
                if (!doPad) continue;
                int have = table.getOrDefault(t, List.of()).size();
                if (!table.containsKey(t)) for (String k : appNames.keySet()) if (k.startsWith(t + " ")) have++;  // type new in pass 1? (cannot happen)
                // Entries are added from the pass-1 count up to the highest pinned index, so the
                // type ends with at least maxIndex+1 entries. Example: "string" with 3 entries in
                // pass 1 and a highest pinned index of 5 gets pads 3, 4 and 5.
                for (int i = have; i <= e.getValue(); i++, pads++) {
                    String nm = "zz_pin_pad_" + t + "_" + i;
                    // Each listed type gets a minimal definition of its own kind; any other type
                    // gets a generic item whose value is @null.
                    switch (t) {
                        case "id": pad.append("    <item type=\"id\" name=\"" + nm + "\"/>\n"); break;
                        case "attr": pad.append("    <attr name=\"" + nm + "\" format=\"boolean\"/>\n"); break;
                        case "style": pad.append("    <style name=\"" + nm + "\"/>\n"); break;
                        case "string": pad.append("    <string name=\"" + nm + "\"></string>\n"); break;
                        case "array": pad.append("    <array name=\"" + nm + "\"/>\n"); break;
                        case "color": pad.append("    <color name=\"" + nm + "\">#00000000</color>\n"); break;
                        case "dimen": pad.append("    <dimen name=\"" + nm + "\">0dp</dimen>\n"); break;
                        default: pad.append("    <item type=\"" + t + "\" name=\"" + nm + "\">@null</item>\n");
                    }
                }
            }
            px.append("</resources>\n"); pad.append("</resources>\n");
            // public.xml and pin_padding.xml go into work/pin-res/values, a res folder of their
            // own that aapt reads like any other -S folder.
            Path pub = work.resolve("pin-res/values/public.xml");
            Files.createDirectories(pub.getParent());
            Files.writeString(pub, px.toString());
            Files.writeString(work.resolve("pin-res/values/pin_padding.xml"), pad.toString());
            // By default pin-res goes at index 1, right after the first --res folder, or first
            // when resDirs is empty. With --pin-pos 0 it goes at index 0.
            resDirs.add(opt.getOrDefault("pin-pos", "1").equals("0") ? 0 : Math.min(1, resDirs.size()), work.resolve("pin-res"));
            System.out.println("[pin] " + free + " app resources not in the committed R get free ids");
            System.out.println("[pin] " + n + " app <public> entries, " + anchors + " type anchors, " + pads + " padding entries -> " + pub.getParent());
        }
        // The final run writes R.java files to gen, the resource apk to --apk and R.txt into work.
        // writeLibraryR, checkAndWriteAppR and checkRUses all read that R.txt.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        runAapt(cmd, work);
        // missing counts library symbols that the final table lacks; each still gets a placeholder
        // field.
        int missing = writeLibraryR(work.resolve("R.txt"), libR, gen);
        if (pinned != null) checkAndWriteAppR(work.resolve("R.txt"), pinned, appOwn, appPkg, gen, opt.getOrDefault("app-r", "aapt"));
        if (pinned != null) {
            // the committed R.java files are the app's R classes: aapt's own R for the app package is not compiled
            if (opt.getOrDefault("app-r", "aapt").equals("aapt")) Files.deleteIfExists(gen.resolve(appPkg.replace('.', '/')).resolve("R.java"));
            // The R usage check runs only in a pinned build that also gives --sources.
            if (opt.containsKey("sources")) checkRUses(Paths.get(opt.get("sources")), work.resolve("R.txt"));
        }
        // --build-config pkg[:debug]  -> BuildConfig.java like AGP's (DEBUG, APPLICATION_ID, BUILD_TYPE)
        if (opt.containsKey("build-config") && !opt.get("build-config").equals("-")) {
            String[] bc = opt.get("build-config").split(":");
            // Without a ":debug" part, DEBUG is true. "pkg:false", or any text that
            // Boolean.parseBoolean does not read as true, gives a release BuildConfig.
            // APPLICATION_ID is the manifest package, not the BuildConfig package.
            boolean debug = bc.length < 2 || Boolean.parseBoolean(bc[1]);
            Path out = gen.resolve(bc[0].replace('.', '/')).resolve("BuildConfig.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, "package " + bc[0] + ";\n\npublic final class BuildConfig {\n"
                    + "  public static final boolean DEBUG = " + debug + ";\n"
                    + "  public static final String APPLICATION_ID = \"" + appPkg + "\";\n"
                    + "  public static final String BUILD_TYPE = \"" + (debug ? "debug" : "release") + "\";\n}\n");
        }
        System.out.printf("[aar-prep] %d AARs, %d class files, %d res dirs, %d library R classes (%d symbols not in final table), %d res fixes, %d ms%n",
                aarFiles.size(), nClasses, resDirs.size(), libR.size(), missing, fixes, System.currentTimeMillis() - t0);
    }

    // Like AGP: each library gets an R class holding only the symbols its own R.txt names, with the final values.
    static int writeLibraryR(Path finalRtxt, Map<String, List<Path>> libR, Path gen) throws IOException {
        // R.txt lines read "kind type name value". Splitting into at most 4 parts keeps an int[]
        // value such as "{ 0x7f010001, 0x7f010002 }" in one piece.
        Map<String, String> values = new HashMap<>();   // "type name" -> value text
        Map<String, String> kinds = new HashMap<>();    // "type name" -> int | int[]
        for (String l : Files.readAllLines(finalRtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length < 4) continue;
            values.put(t[1] + " " + t[2], t[3]); kinds.put(t[1] + " " + t[2], t[0]);
        }
        int missing = 0;
        for (Map.Entry<String, List<Path>> e : libR.entrySet()) {
            Map<String, TreeMap<String, String>> byType = new TreeMap<>();
            // All R.txt files of one package are read together, and a symbol that repeats across
            // them keeps a single declaration.
            for (Path rtxt : e.getValue()) for (String l : Files.readAllLines(rtxt)) {
                String[] t = l.split(" ", 4);
                if (t.length < 4) continue;
                String key = t[1] + " " + t[2];
                String v = values.get(key);
                // A symbol missing from the final table still gets a field, 0 or an empty array,
                // so library code that names it compiles. The count covers all packages.
                if (v == null) { missing++; v = t[0].equals("int[]") ? "{ }" : "0"; }
                String decl = "public static final " + t[0] + " " + t[2] + " = " + v + ";";
                byType.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], decl);
            }
            // Types and fields come from TreeMaps, so the generated source is sorted by type and
            // then by name.
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
            for (Map.Entry<String, TreeMap<String, String>> ty : byType.entrySet()) {
                sb.append("  public static final class ").append(ty.getKey()).append(" {\n    private ").append(ty.getKey()).append("() {}\n");
                for (String d : ty.getValue().values()) sb.append("    ").append(d).append('\n');
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        return missing;
    }

    static final Pattern R_CLASS = Pattern.compile("^\\s*public static final class (\\w+)");
    /**
     * Fields may be final or not, decimal or hex. An int[] field does not match, so styleable
     * arrays are skipped, while styleable index ints are kept.
     */
    static final Pattern R_INT = Pattern.compile("^\\s*public static (?:final )?int (\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
    static Map<String, Map<String, Integer>> parseR(Path rjava) throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        // type holds the nested class seen last; int fields before the first nested class are
        // ignored.
        String type = null;
        for (String l : Files.readAllLines(rjava)) {
            Matcher m = R_CLASS.matcher(l);
            if (m.find()) { type = m.group(1); continue; }
            m = R_INT.matcher(l);
            if (m.find() && type != null) r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), Integer.decode(m.group(2)));
        }
        return r;
    }
    /**
     * Maps a values element tag to the R type it defines, with all array tags mapped to "array".
     * Unlisted tags are skipped by collectAppResources unless they are <item type=...>.
     */
    static final Map<String, String> VALUE_TAGS = Map.ofEntries(Map.entry("string", "string"), Map.entry("color", "color"),
            Map.entry("dimen", "dimen"), Map.entry("bool", "bool"), Map.entry("integer", "integer"), Map.entry("style", "style"),
            Map.entry("attr", "attr"), Map.entry("string-array", "array"), Map.entry("integer-array", "array"), Map.entry("array", "array"),
            Map.entry("plurals", "plurals"), Map.entry("drawable", "drawable"), Map.entry("fraction", "fraction"), Map.entry("id", "id"));
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    // every resource the app's own res dir defines: "type fieldName" -> name as written
    static void collectAppResources(Path res, Map<String, String> out) throws Exception {
        // Values files are parsed with DOM, and only direct children of <resources> count. Any
        // other file defines one resource, named by its folder prefix and file name.
        javax.xml.parsers.DocumentBuilder db = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
        for (Path f : (Iterable<Path>) Files.walk(res).filter(Files::isRegularFile)::iterator) {
            String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0], file = f.getFileName().toString();
            if (type.equals("values")) {
                org.w3c.dom.NodeList top = db.parse(f.toFile()).getDocumentElement().getChildNodes();
                for (int i = 0; i < top.getLength(); i++) {
                    if (!(top.item(i) instanceof org.w3c.dom.Element)) continue;
                    org.w3c.dom.Element el = (org.w3c.dom.Element) top.item(i);
                    String tag = el.getTagName(), name = el.getAttribute("name");
                    if (tag.equals("declare-styleable")) {
                        org.w3c.dom.NodeList as = el.getElementsByTagName("attr");
                        for (int j = 0; j < as.getLength(); j++) {
                            String an = ((org.w3c.dom.Element) as.item(j)).getAttribute("name");
                            // Attrs inside a declare-styleable are recorded as attr resources
                            // unless their name carries a namespace prefix. The styleable itself
                            // is not recorded.
                            if (!an.contains(":")) out.put("attr " + an.replace('.', '_'), an);
                        }
                        continue;
                    }
                    String t = tag.equals("item") ? el.getAttribute("type") : VALUE_TAGS.get(tag);
                    // Unknown tags, items without a type, unnamed elements and namespaced names
                    // define nothing here.
                    if (t == null || t.isEmpty() || name.isEmpty() || name.contains(":")) continue;
                    // Keys use the Java field name, with dots turned into underscores. Example:
                    // "Theme.App" is keyed "style Theme_App" and keeps "Theme.App" as its value.
                    out.put(t + " " + name.replace('.', '_'), name);
                }
            } else {
                // Example: drawable-hdpi/ic_x.9.png gives type "drawable" and name "ic_x"; the
                // nine-patch suffix is removed together with the extension.
                String name = file.replaceFirst("(\\.9)?\\.[^.]+$", "");
                out.put(type + " " + name.replace('.', '_'), name);
            }
            // Every XML file, values files included, also adds each @+id/x it contains as an id.
            if (file.endsWith(".xml")) {
                Matcher m = PLUS_ID.matcher(Files.readString(f));
                while (m.find()) out.put("id " + m.group(1).replace('.', '_'), m.group(1));
            }
        }
    }
    // compare aapt's final ids with the committed ones; optionally replace aapt's app R.java
    static void checkAndWriteAppR(Path finalRtxt, Map<String, Map<String, Integer>> pinned, Set<String> appOwn, String appPkg, Path gen, String mode) throws IOException {
        Map<String, Integer> fin = new HashMap<>();
        Map<Integer, String> byValue = new HashMap<>();
        int dups = 0;
        // fin maps "type name" to aapt's id. byValue detects two symbols that share one id,
        // because the put returns the symbol stored earlier.
        for (String l : Files.readAllLines(finalRtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length < 4 || !t[0].equals("int") || t[1].equals("styleable")) continue;
            int v = Integer.decode(t[3]);
            fin.put(t[1] + " " + t[2], v);
            String prev = byValue.put(v, t[1] + " " + t[2]);
            if (prev != null) { dups++; System.out.println("[pin] DUPLICATE id " + Integer.toHexString(v) + ": " + prev + " / " + t[1] + " " + t[2]); }
        }
        int same = 0, diff = 0, absent = 0;
        for (Map.Entry<String, Map<String, Integer>> ty : pinned.entrySet()) for (Map.Entry<String, Integer> e : ty.getValue().entrySet()) {
            Integer v = fin.get(ty.getKey() + " " + e.getKey());
            // Committed entries missing from this table are only counted and do not fail the
            // build.
            if (v == null) absent++;
            else if (v.intValue() == e.getValue()) same++;
            else { diff++; System.out.printf("[pin] MISMATCH %s/%s committed 0x%08x aapt 0x%08x%n", ty.getKey(), e.getKey(), e.getValue(), v); }
        }
        System.out.printf("[pin] committed R vs aapt: %d equal, %d different, %d not in this table; %d duplicate values in table%n", same, diff, absent, dups);
        // Any changed id or shared id fails the build after all of them are printed.
        if (diff > 0 || dups > 0) throw new IllegalStateException("pinned ids differ from the committed R.java");
        // In the default "aapt" mode only the check runs, and aapt's own R.java is kept.
        if (mode.equals("aapt")) return;
        // committed-style R for the app package: committed values + app-own resources that the committed file lacks
        Map<String, TreeMap<String, Integer>> out = new TreeMap<>();
        for (Map.Entry<String, Map<String, Integer>> ty : pinned.entrySet()) out.computeIfAbsent(ty.getKey(), k -> new TreeMap<>()).putAll(ty.getValue());
        // App resources that the committed file lacks are added with aapt's values; putIfAbsent
        // never replaces a committed value.
        for (String k : appOwn) { String[] t = k.split(" "); if (fin.containsKey(k)) out.computeIfAbsent(t[0], x -> new TreeMap<>()).putIfAbsent(t[1], fin.get(k)); }
        StringBuilder sb = new StringBuilder("package " + appPkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, TreeMap<String, Integer>> ty : out.entrySet()) {
            sb.append("    public static final class ").append(ty.getKey()).append(" {\n");
            // Unlike aapt's R, fields are written non-final and in decimal.
            for (Map.Entry<String, Integer> e : ty.getValue().entrySet()) sb.append("        public static int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
            sb.append("        private ").append(ty.getKey()).append("() {}\n    }\n");
        }
        sb.append("}\n");
        Files.writeString(gen.resolve(appPkg.replace('.', '/')).resolve("R.java"), sb.toString());
        System.out.println("[pin] wrote committed-style R for " + appPkg);
    }

    // every R.type.name that the sources in the build name must stand in the final table (res/ or a library)
    static final Pattern R_USE = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
    static void checkRUses(Path sources, Path finalRtxt) throws IOException {
        Set<String> fin = new HashSet<>();
        for (String l : Files.readAllLines(finalRtxt)) {
            String[] t = l.split(" ", 4);
            if (t.length == 4) fin.add(t[1] + " " + t[2]);
        }
        TreeMap<String, TreeSet<String>> lacking = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(sources)) {
            // R.java files are excluded, so generated R classes do not count as uses.
            files = s.filter(f -> (f.toString().endsWith(".kt") || f.toString().endsWith(".java")) && !f.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String src = Files.readString(f);
            Matcher m = R_USE.matcher(src);
            while (m.find()) {
                // Any bare R.type.name that the final R.txt lacks is collected under its file path
                // relative to the sources root.
                if (!fin.contains(m.group(1) + " " + m.group(2)))
                    lacking.computeIfAbsent(sources.relativize(f).toString(), k -> new TreeSet<>()).add(m.group(1) + "." + m.group(2));
            }
        }
        if (lacking.isEmpty()) return;
        lacking.forEach((f, names) -> System.out.println("[r-check] " + f + ": " + String.join(" ", names)));
        // All findings are printed before the single exception that fails the build.
        throw new IllegalStateException(lacking.size() + " source files in the build name R entries that res/ lacks (see [r-check] above)");
    }

    /**
     * Writes the command line to aapt.cmd and all of aapt's output to aapt.log in dir. It echoes
     * up to 40 lines that are not blank, not warnings and not indented, then throws on a nonzero
     * exit code.
     */
    static void runAapt(List<String> cmd, Path dir) throws Exception {
        Path log = dir.resolve("aapt.log");
        Files.writeString(dir.resolve("aapt.cmd"), String.join(" ", cmd));
        int rc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start().waitFor();
        List<String> lines = Files.readAllLines(log);
        lines.stream().filter(l -> !l.isBlank() && !l.contains("warning:") && !l.startsWith("    ")).limit(40).forEach(l -> System.out.println("[aapt] " + l));
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "), see " + log + " and " + dir.resolve("aapt.cmd"));
    }

    static String req(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("missing --" + k); return v; }

    /**
     * Takes the first package="..." in the raw manifest text without XML parsing, and stops the
     * build when there is none.
     */
    static String readPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * Matches both <id name=x/> and an empty <id name=x></id>; an <id> with content is left
     * unchanged.
     */
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", Pattern.DOTALL);
    /**
     * Only a dimen whose whole body is a number followed by % or %p becomes a fraction item.
     * Example: <dimen name="w">30%</dimen> becomes <item name="w" type="dimen"
     * format="fraction">30%</item>.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    /**
     * Matches a self-closed attr and one with a body, such as enum or flag children, so the
     * replacement below removes the whole element.
     */
    static final Pattern ATTR_ANDROID = Pattern.compile("<attr\\b([^>]*?)name=\"android:(\\w+)\"([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * Leading whitespace is part of the match, so a removed item leaves no empty line behind.
     */
    static final Pattern ITEM_ANDROID = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern XML_ATTR = Pattern.compile("\\sandroid:(\\w+)(\\s*=\\s*\"[^\"]*\")");

    static void fixFile(Path f) throws IOException {
        String s = Files.readString(f, StandardCharsets.UTF_8), o = s;
        boolean values = f.getParent().getFileName().toString().startsWith("values");
        // Expansion runs up to 10 rounds, so a macro whose value names another macro is resolved,
        // and stops early once no @macro/ remains. An unknown name stays in place.
        // quoteReplacement keeps $ and backslashes in a macro value literal.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++)
            s = MACRO_REF.matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        if (values) {
            s = ID.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // Macro definitions are removed only after the expansion above, which may have used
            // them.
            s = MACRO.matcher(s).replaceAll("");
            s = DIMEN_FRACTION.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // A framework attr is reduced to a bare reference, dropping its format and any
            // children. An unknown one becomes a local attr android_X that accepts every listed
            // format, so R.styleable keeps a field with that name.
            s = ATTR_ANDROID.matcher(s).replaceAll(m -> fwAttrs.contains(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>" : "<attr name=\"android_" + m.group(2) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>");
            // A style item that sets an android attr unknown to the framework is removed; known
            // ones are kept exactly as written.
            s = ITEM_ANDROID.matcher(s).replaceAll(m -> fwAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        } else {
            // A one-element array lets the replacement lambda record that app:lStar was written.
            boolean[] needApp = {false};
            s = XML_ATTR.matcher(s).replaceAll(m -> {
                if (fwAttrs.contains(m.group(1))) return Matcher.quoteReplacement(m.group());
                if (m.group(1).equals("lStar")) { needApp[0] = true; return Matcher.quoteReplacement(" app:lStar" + m.group(2)); }
                return "";
            });
            // xmlns:app is added just before the first xmlns:android, and only when app:lStar was
            // written and the file has no app namespace yet.
            if (needApp[0] && !s.contains("xmlns:app=")) s = s.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
            // aapt2 accepts forward references to ids declared later with @+id, aapt v1 does not
            s = s.replace("\"@id/", "\"@+id/");
        }
        // The file is written, and fixes increased, only when some rule changed its text.
        if (!s.equals(o)) { fixes++; Files.writeString(f, s, StandardCharsets.UTF_8); }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    /**
     * Decides by zip entry name which entries unzip extracts.
     */
    interface Filter { boolean ok(String entry); }

    /**
     * Extracts matching non-directory entries under dest, replacing existing files, and returns
     * how many it wrote.
     */
    static int unzip(Path zip, Path dest, Filter filter) throws IOException {
        int n = 0;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.ok(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as one beginning with ../, is
                // skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Deleting in reverse sorted path order removes children before their parent folders.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
