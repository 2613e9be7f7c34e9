/*
 * Part of the stand-in for the library's backend (see BackendStandIn): makes, at run time, with
 * the JDK's keytool, the stand-in's own TLS certificate for all the SDK's default host names, the
 * key store it serves with, a trust store holding the certificate, and a hosts file that maps the
 * host names to the loopback address (for -Djdk.net.hosts.file).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Certificates {
    private static final String ALIAS = "backend-stand-in";

    private Certificates() {
    }

    /** Writes the key store and trust store unless both exist, and always rewrites the hosts file. */
    static void ensure(Path workDir, Path keyStore, Path trustStore, Path hostsFile) throws IOException {
        Files.createDirectories(workDir);
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        if (!Files.exists(keyStore) || !Files.exists(trustStore)) {
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(trustStore);
            Path cert = workDir.resolve("backend.crt");
            Files.deleteIfExists(cert);
            StringBuilder san = new StringBuilder("SAN=");
            for (String host : BackendStandIn.HOSTS) san.append("dns:").append(host).append(',');
            san.append("dns:localhost,ip:").append(loopback);
            keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + BackendStandIn.HOSTS.get(0) + ", O=Backend stand-in",
                    "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                    "-storepass", BackendStandIn.PASSWORD, "-keypass", BackendStandIn.PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keyStore.toString(),
                    "-storepass", BackendStandIn.PASSWORD, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(),
                    "-storetype", "PKCS12", "-keystore", trustStore.toString(),
                    "-storepass", BackendStandIn.PASSWORD);
        }
        StringBuilder hosts = new StringBuilder("# Written by the backend stand-in: its host names on this machine.\n");
        hosts.append(loopback).append(" localhost\n");
        for (String host : BackendStandIn.HOSTS) hosts.append(loopback).append(' ').append(host).append('\n');
        Files.writeString(hostsFile, hosts.toString());
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(keytoolPath());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            out = buf.toString(StandardCharsets.UTF_8);
        }
        try {
            if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }

    /** keytool of the running JDK, else of $JAVA_HOME. */
    private static String keytoolPath() {
        String exe = System.getProperty("os.name", "").startsWith("Windows") ? "keytool.exe" : "keytool";
        Path own = Paths.get(System.getProperty("java.home"), "bin", exe);
        if (Files.isExecutable(own)) return own.toString();
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && Files.isExecutable(Paths.get(javaHome, "bin", exe))) {
            return Paths.get(javaHome, "bin", exe).toString();
        }
        return exe;
    }
}
