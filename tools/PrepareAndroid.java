/*
 * Prepares an Android build with plain JDK tools and aapt in four stages that main runs in a fixed
 * order, each relying on the one before. Unpacking records which files each library put into a
 * classes folder, so removeStaleClasses can delete everything else; loadPublicAttrs fills
 * publicAndroidAttrs before prepareRes rewrites library resources against it; runAapt writes R
 * classes into r-gen, which writeSources then copies into the compile tree. The static paths base
 * and target are set at the start of main and used by every stage. Marker files (.unzipped,
 * .prepared, .aar-*) let later runs skip work already done.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's Android step, run by exec-maven-plugin in generate-sources (java PrepareAndroid.java).
 *
 * 1. Unzips each AAR that Maven copied to target/aars/{main,test}; puts its classes.jar and libs/*.jar
 *    classes into target/classes (test-only AARs into target/test-classes).
 * 2. Adjusts the AARs' res folders for Debian's aapt (v1, Android 10 framework-res), runs aapt on the
 *    app's res first and then each AAR's res, and writes target/resources.ap_ and the R classes:
 *    the app's R (com.ralrevio.wsm.R, with copies for the other packages that share the one resource
 *    table) and each library's R from its R.txt with the values of the app's R.txt.
 * 3. Writes target/src-all: every source file of src/main/java but those on the pom's exclusion list,
 *    stubs/ and the generated R classes; kotlinc and javac compile that tree only.
 * 4. Writes com/android/tools/test_config.properties for Robolectric.
 *
 * Arguments: project base dir, path to framework-res.apk, the exclusion list (whitespace-separated).
 */
public class PrepareAndroid {
	/**
	 * The package aapt writes the main R under, and the one written into the Robolectric config.
	 */
	static final String APP_PACKAGE = "com.ralrevio.wsm";
	/**
	 * These packages get copies of the app's R with only the package line changed, so they carry
	 * the same resource IDs.
	 */
	static final String[] SHARED_R_PACKAGES = {"com.ralrevio.support", "com.ralrevio.sensormanagement.wahoosensormanagement"};
	/**
	 * keepFolder drops resource folders qualified with an API level above this.
	 */
	static final int MAX_API = 29;

	/**
	 * Set only in main; every helper resolves its paths from them, so none can run before main
	 * sets them.
	 */
	static Path base, target;
	/**
	 * Null until loadPublicAttrs runs, so prepareRes and its fixValues and fixXml must come after
	 * it.
	 */
	static Set<String> publicAndroidAttrs;

	public static void main(String[] args) throws Exception {
		base = Paths.get(args[0]).toAbsolutePath();
		Path frameworkRes = Paths.get(args[1]);
		List<String> excluded = new ArrayList<>();
		// Everything after the second argument is split on whitespace; a blank argument trims to
		// "" and gives one empty token, which is skipped.
		for (int i = 2; i < args.length; i++)
			for (String s : args[i].trim().split("\\s+"))
				if (!s.isEmpty()) excluded.add(s);
		target = base.resolve("target");

		List<Path> mainAars = listAars(target.resolve("aars/main"));
		List<Path> testAars = listAars(target.resolve("aars/test"));
		Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
		// An AAR file name present in both lists is unpacked once, into classes only.
		testAars.removeIf(p -> mainNames.contains(p.getFileName().toString()));

		List<Aar> aars = new ArrayList<>();
		// Only main AARs are kept for the resource step; test AARs contribute classes and nothing
		// else.
		for (Path p : mainAars) aars.add(unpack(p, target.resolve("classes")));
		for (Path p : testAars) unpack(p, target.resolve("test-classes"));
		// kotlinc and javac compile the whole tree each time: classes left from an earlier build
		// (of a file now excluded) must not stand in for it
		removeStaleClasses(target.resolve("classes"));
		removeStaleClasses(target.resolve("test-classes"));

		loadPublicAttrs(frameworkRes);
		Path rGen = target.resolve("r-gen");
		runAapt(aars, frameworkRes, rGen);
		writeSources(excluded, rGen);
		writeTestConfig();
	}

	// ---------------------------------------------------------------- AARs

	static class Aar {
		/**
		 * The file name without ".aar"; it keys every per-library folder and marker file.
		 */
		String name;
		Path dir;
		/**
		 * Stays null when the manifest is missing or has no package attribute; runAapt then writes
		 * no R for the library.
		 */
		String pkg;
		/**
		 * Set only when both res and R.txt exist; otherwise runAapt passes no resources for the
		 * library.
		 */
		Path res;
	}

	static List<Path> listAars(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) return new ArrayList<>();
		try (Stream<Path> s = Files.list(dir)) {
			// Sorting fixes the unpacking order and, for main AARs, the order of their -S folders
			// in aapt's command.
			return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
		}
	}

	static Aar unpack(Path aarFile, Path classesDir) throws IOException {
		Aar aar = new Aar();
		aar.name = aarFile.getFileName().toString().replaceAll("\\.aar$", "");
		aar.dir = target.resolve("aar").resolve(aar.name);
		// The marker is created only after a complete unzip, so an interrupted unzip is redone
		// from an emptied folder next run.
		Path done = target.resolve("aar").resolve(aar.name + ".unzipped");
		if (!Files.exists(done)) {
			deleteTree(aar.dir);
			unzip(aarFile, aar.dir, null);
			Files.createFile(done);
		}
		Path marker = classesDir.resolve(".aar-" + aar.name);
		// Lists every entry copied into this classes folder; removeStaleClasses keeps exactly the
		// files named in such lists.
		Path entries = target.resolve("aar").resolve(aar.name + "." + classesDir.getFileName() + ".v2.list");
		// If either file is missing all jars are extracted again and the list is rewritten from
		// scratch.
		if (!Files.exists(marker) || !Files.exists(entries)) {
			List<String> names = new ArrayList<>();
			Files.createDirectories(classesDir);
			List<Path> jars = new ArrayList<>();
			if (Files.exists(aar.dir.resolve("classes.jar"))) jars.add(aar.dir.resolve("classes.jar"));
			Path libs = aar.dir.resolve("libs");
			if (Files.isDirectory(libs))
				try (Stream<Path> s = Files.list(libs)) {
					s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
				}
			for (Path jar : jars)
				unzip(jar, classesDir, n -> {
					// META-INF/*.kotlin_module tells kotlinc where a library's top-level functions are
					boolean take = n.endsWith(".class") || n.endsWith(".kotlin_module")
							|| (!n.startsWith("META-INF/") && !n.endsWith("/"));
					if (take) names.add(n);
					return take;
				});
			// The list is written before the marker, so a run stopped between the two redoes the
			// extraction.
			Files.write(entries, names);
			Files.write(marker, new byte[0]);
		}
		Path manifest = aar.dir.resolve("AndroidManifest.xml");
		if (Files.exists(manifest)) {
			// Takes the first package="..." in the manifest text by regex, without parsing the
			// XML.
			Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(read(manifest));
			if (m.find()) aar.pkg = m.group(1);
		}
		Path res = aar.dir.resolve("res");
		if (Files.isDirectory(res) && Files.exists(aar.dir.resolve("R.txt"))) aar.res = res;
		return aar;
	}

	/** Deletes every file of a classes folder that no AAR put there. */
	static void removeStaleClasses(Path classesDir) throws IOException {
		if (!Files.isDirectory(classesDir)) return;
		Set<String> keep = new HashSet<>();
		// e.g. for target/classes the suffix is ".classes.v2.list", so only lists written for that
		// folder count.
		String suffix = "." + classesDir.getFileName() + ".v2.list";
		try (Stream<Path> s = Files.list(target.resolve("aar"))) {
			for (Path l : s.filter(f -> f.toString().endsWith(suffix)).collect(Collectors.toList()))
				keep.addAll(Files.readAllLines(l));
		}
		try (Stream<Path> s = Files.walk(classesDir)) {
			for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
				String rel = classesDir.relativize(f).toString().replace('\\', '/');
				// Everything not named in a list goes, including classes compiled from project
				// sources in an earlier build; the .aar- markers are spared so unpack keeps
				// skipping.
				if (!keep.contains(rel) && !rel.startsWith(".aar-")) Files.delete(f);
			}
		}
	}

	interface NameFilter {
		boolean accept(String name);
	}

	/**
	 * A null filter takes every file entry.
	 */
	static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				String n = e.getName();
				if (e.isDirectory() || (filter != null && !filter.accept(n))) continue;
				Path out = dest.resolve(n).normalize();
				// Entries whose normalised path leaves dest, such as "../x", are skipped.
				if (!out.startsWith(dest)) continue;
				Files.createDirectories(out.getParent());
				// Copies only the current entry's bytes; a later jar with an entry of the same
				// name overwrites the earlier one.
				Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	// ---------------------------------------------------------------- resources

	static void loadPublicAttrs(Path frameworkRes) throws Exception {
		publicAndroidAttrs = new HashSet<>();
		// Merging stderr into stdout lets the one reader below drain all of aapt's output.
		Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
		// Only lines with this exact flags value count; of those only attr entries are kept, other
		// resource types being ignored.
		Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([\\w.]+): flags=0x40000000");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				Matcher m = spec.matcher(line);
				if (!m.find()) continue;
				if (m.group(1).equals("attr")) publicAndroidAttrs.add(m.group(2));
			}
		}
		p.waitFor();
	}

	/**
	 * Matches two or three lower-case letters, a b+ tag or r plus two capitals, e.g. the fr,
	 * b+sr+Latn and rUS qualifiers.
	 */
	static final Pattern LOCALE = Pattern.compile("^([a-z]{2,3}|b\\+.*|r[A-Z]{2})$");
	static final Pattern API = Pattern.compile("^v(\\d+)$");

	/** Whether aapt v1 on Android 10 can take a res sub-folder of a library (no locales, no API above 29). */
	static boolean keepFolder(String folder) {
		// Segment 0 is the resource type, so checks start at 1: drawable-v21 is kept, values-v31
		// and values-de are dropped.
		String[] q = folder.split("-");
		for (int i = 1; i < q.length; i++) {
			if (LOCALE.matcher(q[i]).matches()) return false;
			Matcher m = API.matcher(q[i]);
			if (m.matches() && Integer.parseInt(m.group(1)) > MAX_API) return false;
		}
		return true;
	}

	static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");
	static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*(/>|>[\\s\\S]*?</item>)");
	static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+([^>]*?)name=\"android:(\\w+)\"([^>]*?)(/>|>[\\s\\S]*?</attr>)");
	static final Pattern ANDROID_ATTR_REF = Pattern.compile("\\?android:(attr/)?(\\w+)");

	static String fixValues(String x, Set<String> placeholders) {
		// Both forms of an <id> element, self-closing and empty, become <item type="id"
		// name="..."/>.
		x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
		x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
		// e.g. <dimen name="a">50%</dimen> becomes an item of type dimen with format fraction
		// holding 50%.
		x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
		// A style item setting a framework attribute that is not public is removed whole.
		x = replace(x, STYLE_ITEM, m -> publicAndroidAttrs.contains(m.group(1)) ? m.group() : "");
		// Public framework attributes keep their reference with any format attribute stripped;
		// others become a local attr named android_ plus the name, with any child elements
		// dropped, and are recorded so prepareRes declares them.
		x = replace(x, STYLEABLE_ATTR, m -> {
			if (publicAndroidAttrs.contains(m.group(2)))
				return "<attr name=\"android:" + m.group(2) + "\"" + (m.group(1) + m.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "") + m.group(4);
			placeholders.add(m.group(2));
			return "<attr name=\"android_" + m.group(2) + "\"/>";
		});
		return dropPrivateRefs(x);
	}

	/** Drops style items and attributes whose value refers to a framework attribute that is not public. */
	static String dropPrivateRefs(String x) {
		// Removes an item whose whole value is ?android:attr/x or ?android:x when x is not public.
		x = replace(x, Pattern.compile("\\s*<item\\s+name=\"[^\"]+\"[^>]*>\\s*\\?android:(attr/)?(\\w+)\\s*</item>"),
				m -> publicAndroidAttrs.contains(m.group(2)) ? m.group() : "");
		return x;
	}

	static String fixXml(String x) {
		// Turns every @id reference into @+id, so an ID that is only referenced gets created.
		x = x.replace("\"@id/", "\"@+id/");
		// Removes each android: attribute whose name is not public from layouts, drawables and
		// other non-values XML.
		x = replace(x, ANDROID_XML_ATTR, m -> publicAndroidAttrs.contains(m.group(1)) ? m.group() : "");
		// Also removes any attribute, whatever its name, whose value refers to a framework
		// attribute that is not public.
		x = replace(x, Pattern.compile("\\s+[\\w:]+\\s*=\\s*\"\\?android:(attr/)?(\\w+)\""),
				m -> publicAndroidAttrs.contains(m.group(2)) ? m.group() : "");
		return x;
	}

	interface Repl {
		String apply(Matcher m);
	}

	/**
	 * quoteReplacement keeps $ and \ in the returned text literal; with no match the input comes
	 * back unchanged.
	 */
	static String replace(String s, Pattern p, Repl r) {
		Matcher m = p.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(r.apply(m)));
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Cached by the .prepared marker, so changed rewrite rules take effect only after
	 * target/aar-res is deleted.
	 */
	static Path prepareRes(Aar aar) throws IOException {
		Path out = target.resolve("aar-res").resolve(aar.name);
		Path done = target.resolve("aar-res").resolve(aar.name + ".prepared");
		if (Files.exists(done)) return out;
		deleteTree(out);
		Set<String> placeholders = new TreeSet<>();
		try (Stream<Path> folders = Files.list(aar.res)) {
			for (Path folder : folders.sorted().collect(Collectors.toList())) {
				String fname = folder.getFileName().toString();
				if (!Files.isDirectory(folder) || !keepFolder(fname)) continue;
				Path dest = out.resolve(fname);
				Files.createDirectories(dest);
				try (Stream<Path> files = Files.list(folder)) {
					for (Path f : files.collect(Collectors.toList())) {
						Path d = dest.resolve(f.getFileName().toString());
						// Non-XML files such as images are copied unchanged.
						if (!f.toString().endsWith(".xml")) {
							Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
							continue;
						}
						String x = read(f);
						// Any folder starting with values, e.g. values-v21, goes through
						// fixValues; all other XML goes through fixXml.
						x = fname.startsWith("values") ? fixValues(x, placeholders) : fixXml(x);
						write(d, x);
					}
				}
			}
		}
		// The TreeSet declares each renamed attribute once, in name order, with format string.
		if (!placeholders.isEmpty()) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
			for (String a : placeholders) sb.append("    <attr name=\"android_").append(a).append("\" format=\"string\"/>\n");
			sb.append("</resources>\n");
			Files.createDirectories(out.resolve("values"));
			write(out.resolve("values/placeholder_attrs.xml"), sb.toString());
		}
		// Written last, so an interrupted run prepares the library again from an emptied folder.
		Files.createFile(done);
		return out;
	}

	static void runAapt(List<Aar> aars, Path frameworkRes, Path rGen) throws Exception {
		Path manifest = base.resolve("src/main/AndroidManifest.xml");
		Path appRes = base.resolve("src/main/res");
		Path assets = base.resolve("src/main/assets");
		Path apk = target.resolve("resources.ap_");
		Path rTxt = target.resolve("R.txt");

		// -m creates package folders under -J, and --auto-add-overlay lets later -S folders add
		// resources the earlier ones lack.
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
				"-M", manifest.toString(), "-I", frameworkRes.toString()));
		List<Path> resDirs = new ArrayList<>();
		// The app's res is always the first -S folder, ahead of every library.
		if (Files.isDirectory(appRes)) resDirs.add(appRes);
		for (Aar aar : aars)
			if (aar.res != null) resDirs.add(prepareRes(aar));
		for (Path r : resDirs) {
			cmd.add("-S");
			cmd.add(r.toString());
		}
		if (Files.isDirectory(assets)) {
			cmd.add("-A");
			cmd.add(assets.toString());
		}
		deleteTree(rGen);
		Files.createDirectories(rGen);
		// --output-text-symbols makes aapt write target/R.txt, which is read below.
		cmd.addAll(List.of("-J", rGen.toString(), "--output-text-symbols", target.toString(), "-F", apk.toString()));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// aapt's output goes to the build log; a non-zero exit stops the whole step and reports
		// the full command.
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

		// the app's R and the packages that share its resource table
		Path appR = rGen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
		String appRSource = read(appR);
		for (String pkg : SHARED_R_PACKAGES)
			write(rGen.resolve(pkg.replace('.', '/')).resolve("R.java"),
					appRSource.replaceFirst("package " + Pattern.quote(APP_PACKAGE) + ";", "package " + pkg + ";"));

		// the libraries' R classes: their R.txt names with the app's values
		Map<String, String> values = new HashMap<>();
		for (String line : Files.readAllLines(rTxt)) {
			// The limit of 4 keeps a styleable array's braced list whole, e.g. "int[] styleable X
			// { 0x1, 0x2 }" gives key "styleable X" and value "{ 0x1, 0x2 }".
			String[] t = line.split(" ", 4);
			if (t.length == 4) values.put(t[1] + " " + t[2], t[3]);
		}
		Map<String, TreeMap<String, TreeMap<String, String>>> byPackage = new TreeMap<>();
		Set<String> own = new HashSet<>(Arrays.asList(SHARED_R_PACKAGES));
		own.add(APP_PACKAGE);
		// These packages get no R generated from a library R.txt.
		own.add("com.parse"); // com/parse/R.java is a source file of the project
		for (Aar aar : aars) {
			if (aar.pkg == null || aar.res == null || own.contains(aar.pkg)) continue;
			// Two AARs with the same package merge into one R, a later entry of the same type and
			// name replacing an earlier one.
			TreeMap<String, TreeMap<String, String>> types = byPackage.computeIfAbsent(aar.pkg, k -> new TreeMap<>());
			for (String line : Files.readAllLines(aar.dir.resolve("R.txt"))) {
				String[] t = line.split(" ", 4);
				if (t.length != 4) continue;
				// A name missing from the app's R.txt keeps the value from the library's own
				// R.txt.
				String v = values.getOrDefault(t[1] + " " + t[2], t[3]);
				types.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], t[0] + " " + v);
			}
		}
		for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> e : byPackage.entrySet()) {
			StringBuilder sb = new StringBuilder("/* Generated by tools/PrepareAndroid.java from the library's R.txt. */\npackage ")
					.append(e.getKey()).append(";\n\npublic final class R {\n");
			for (Map.Entry<String, TreeMap<String, String>> type : e.getValue().entrySet()) {
				sb.append("    public static final class ").append(type.getKey()).append(" {\n");
				for (Map.Entry<String, String> f : type.getValue().entrySet()) {
					String[] tv = f.getValue().split(" ", 2);
					// Array entries become new int[]{...} initialisers; every other kind is
					// written as int.
					String javaType = tv[0].equals("int[]") ? "int[]" : "int";
					sb.append("        public static ").append(javaType).append(' ').append(f.getKey()).append(" = ")
							.append(tv[0].equals("int[]") ? "new int[]" + tv[1] : tv[1]).append(";\n");
				}
				sb.append("    }\n");
			}
			sb.append("}\n");
			write(rGen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), sb.toString());
		}
	}

	// ---------------------------------------------------------------- sources

	static void writeSources(List<String> excluded, Path rGen) throws IOException {
		Path out = target.resolve("src-all");
		// Emptied each run, so source files removed or newly excluded drop out of the compile
		// tree.
		deleteTree(out);
		Path src = base.resolve("src/main/java");
		Set<String> used = new HashSet<>();
		int[] count = {0, 0};
		try (Stream<Path> s = Files.walk(src)) {
			for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
				String rel = src.relativize(f).toString().replace('\\', '/');
				String hit = null;
				for (String e : excluded)
					if (e.endsWith("/") ? rel.startsWith(e) : rel.equals(e)) {
						hit = e;
						break;
					}
				if (hit != null) {
					used.add(hit);
					count[1]++;
					continue;
				}
				copy(f, out.resolve(rel));
				count[0]++;
			}
		}
		// Copied after the sources with REPLACE_EXISTING, so a stub or R class at the same
		// relative path replaces the source file; only .java and .kt files come along.
		for (Path dir : List.of(base.resolve("stubs"), rGen)) {
			if (!Files.isDirectory(dir)) continue;
			try (Stream<Path> s = Files.walk(dir)) {
				for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
					if (f.toString().endsWith(".java") || f.toString().endsWith(".kt"))
						copy(f, out.resolve(dir.relativize(f).toString()));
			}
		}
		for (String e : excluded)
			if (!used.contains(e)) System.out.println("[PrepareAndroid] exclusion matches no file: " + e);
		System.out.println("[PrepareAndroid] sources: " + count[0] + " included, " + count[1] + " excluded");
	}

	static void writeTestConfig() throws IOException {
		// Placed in test-classes so the file is on the test classpath.
		Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
		Properties p = new Properties();
		p.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
		p.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
		p.setProperty("android_custom_package", APP_PACKAGE);
		Files.createDirectories(f.getParent());
		try (OutputStream o = Files.newOutputStream(f)) {
			p.store(o, "Generated by tools/PrepareAndroid.java");
		}
	}

	// ---------------------------------------------------------------- files

	static void copy(Path from, Path to) throws IOException {
		Files.createDirectories(to.getParent());
		// COPY_ATTRIBUTES keeps the source files' timestamps on the copies.
		Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	static void write(Path p, String s) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, s.getBytes(StandardCharsets.UTF_8));
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) return;
		try (Stream<Path> s = Files.walk(dir)) {
			// Files.walk lists parents before children, so reverse order deletes the contents of
			// each folder before the folder itself.
			for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
		}
	}
}
