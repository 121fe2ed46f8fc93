/* Stand-in of Discord's webhook endpoint (stubs/): an HTTPS proxy on a local port that ends the TLS meant for
 * discord.com with stubs/discord.p12, prints each webhook message and answers it with 204 No Content. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Serves one proxied connection at a time: it ends the TLS with the given key store, reads the
 * request, queues the webhook id and body, and replies.
 */
public class DiscordStandIn extends Thread {
    /** "<webhook id> <JSON body>" for each message received, in order. */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final SSLSocketFactory tls;

    /** Listens on that port of the loopback address (0: a free one). */
    public DiscordStandIn(int port, File keyStore, char[] password) throws IOException, GeneralSecurityException {
        super("Discord stand-in");
        setDaemon(true);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Arguments: port, key store, its password. */
    public static void main(String[] args) throws Exception {
        DiscordStandIn discord = new DiscordStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray());
        System.out.println("Discord stand-in: HTTPS proxy on localhost:" + discord.getPort());
        discord.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket client = server.accept()) {
                readHead(client.getInputStream());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket socket = (SSLSocket) tls.createSocket(client, "discord.com", 443, false);
                socket.setUseClientMode(false);
                List<String> head = readHead(socket.getInputStream());
                int length = 0;
                for (String header : head) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                new DataInputStream(socket.getInputStream()).readFully(body);
                // POST /api/v9/webhooks/<id>/<token>?wait=true HTTP/1.1
                String message = head.get(0).split("[ /]+")[4] + " " + new String(body, StandardCharsets.UTF_8);
                System.out.println(message);
                messages.add(message);
                OutputStream out = socket.getOutputStream();
                // Every request gets 204, whatever its path, token or body, unlike Discord, which
                // rejects an unknown webhook or a wrong token.
                out.write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                socket.close();
            } catch (IOException | RuntimeException e) {
                System.out.println("Discord stand-in: " + e);
            }
        }
    }

    /** The request line and headers, read up to the empty line that ends them. */
    private static List<String> readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        while (last4 != 0x0D0A0D0A && (b = in.read()) != -1) {
            head.write(b);
            last4 = last4 << 8 | b;
        }
        return Arrays.asList(head.toString("US-ASCII").split("\r\n"));
    }
}
