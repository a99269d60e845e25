package sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the modem stand-in (stubs/modem.sh) for one test and joins SmsData, G24 and SmsThread to
 * it as Main does, with init(false): the license is not checked.
 */
public class ModemStandIn implements AutoCloseable {

	public static final String LINK = "/dev/ttyUSB8";

	public final Path inbox, outbox;
	final Path dir;
	final Process process;
	SmsData data;
	SmsThread smsThread;
	int dropped = 0;

	public ModemStandIn(String... options) throws Exception {
		// A new stand-in starts with empty queues.
		Files.deleteIfExists(Path.of("inQueue.backup"));
		Files.deleteIfExists(Path.of("outQueue.backup"));
		dir = Files.createTempDirectory("modem");
		inbox = Files.createDirectory(dir.resolve("inbox"));
		outbox = dir.resolve("outbox.txt");
		List<String> cmd = new ArrayList<>(List.of("bash", System.getProperty("basedir") + "/stubs/modem.sh",
				"--link", LINK, "--inbox", inbox.toString(), "--outbox", outbox.toString()));
		cmd.addAll(List.of(options));
		process = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = err.readLine()) != null && !line.contains("listo")) {
			System.out.println("modem: " + line);
		}
		if (line == null) throw new IllegalStateException("the modem stand-in did not start");
		Thread drain = new Thread(() -> err.lines().forEach(l -> System.out.println("modem: " + l)));
		drain.setDaemon(true);
		drain.start();
	}

	/** A G24 on the stand-in, opened and initialised as Main does. */
	public G24 g24(G24.EncodingType encoding) throws Exception {
		data = new SmsData(LINK);
		G24 g24 = new G24(data, encoding, "nada");
		g24.init(false);
		return g24;
	}

	/** Waits up to 30 s for the condition, and fails if it never holds. */
	public static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		if (!condition.getAsBoolean()) throw new AssertionError("the condition never held");
	}

	/** A loopback port that nothing listens on. */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public SmsThread startSmsThread() throws Exception {
		smsThread = new SmsThread(g24(G24.EncodingType.ASCII));
		smsThread.startThread();
		return smsThread;
	}

	public void stopSmsThread() throws Exception {
		smsThread.stopThread();
		smsThread.thread.join(20000);
	}

	/** An incoming SMS, moved into the inbox folder whole. */
	public void dropSms(String from, String text) throws Exception {
		Path file = dir.resolve("sms" + (++dropped));
		Files.writeString(file, from + "\n" + text + "\n", StandardCharsets.UTF_8);
		Files.move(file, inbox.resolve(file.getFileName()), StandardCopyOption.ATOMIC_MOVE);
	}

	public String outbox() {
		try {
			return Files.exists(outbox) ? Files.readString(outbox, StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void awaitOutbox(String text) throws Exception {
		until(() -> outbox().contains(text));
	}

	/** The stand-in stops answering, as a modem switched off; the serial line stays. */
	public void stopModem() throws Exception {
		for (ProcessHandle p : process.descendants().toList()) {
			new ProcessBuilder("kill", "-STOP", String.valueOf(p.pid())).start().waitFor();
		}
	}

	@Override
	public void close() throws Exception {
		if (smsThread != null) stopSmsThread();
		if (data != null) data.Close();
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroy();
		process.waitFor();
	}
}
