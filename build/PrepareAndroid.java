// Build step, run by maven-antrun-plugin in generate-sources (see pom.xml), with the jetifier on its
// class path: java build/PrepareAndroid.java <basedir> <target> <framework-res.apk>
//
// Maven puts no AAR on a class path and there is no Android Gradle plugin here, so this step does
// their part for the AARs that maven-dependency-plugin copied to target/aars:
//  - the Google and Firebase AARs, built on androidx, are reverse-jetified back to android.support;
//  - each AAR's classes.jar and libs/*.jar are unpacked into target/classes (androidx.test's into
//    target/test-classes), where javac and Surefire see them;
//  - Debian's aapt compiles the app's res/ and assets/ with every AAR's res/ into R.java for the
//    app and each library package, and a resource apk;
//  - Robolectric is told where the manifest, the resource apk and the assets are.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String frameworkRes = args[2];
        Path unpacked = target.resolve("aar-unpacked");
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        Processor jetifier = null;

        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            if (!Files.isDirectory(dir)) {
                Path source = aar;
                if (name.startsWith("com.google.")) {
                    if (jetifier == null) {
                        jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                                true, false, true, false, false, null);
                    }
                    source = target.resolve("aar-jetified").resolve(aar.getFileName());
                    Files.createDirectories(source.getParent());
                    jetifier.transform2(Collections.singleton(new FileMapping(aar.toFile(), source.toFile())), true, false);
                }
                unzip(Files.newInputStream(source), dir);
            }
            Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !name.startsWith("androidx.test")) {
                resDirs.add(res.toString());
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find() && !packages.contains(m.group(1))) {
                    packages.add(m.group(1));
                }
            }
        }

        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString(),
                "-A", assets.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        aapt.add("--extra-packages");
        aapt.add(String.join(":", packages));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, List.of(
                "android_merged_manifest=" + manifest,
                "android_resource_apk=" + apk,
                "android_merged_assets=" + assets,
                "android_custom_package=net.talrolor.panic.button"));
    }

    private static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory() || name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")) {
                    continue;
                }
                Path out = into.resolve(name).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
