/*
 * Stand-in for the GSM modem on the serial port: no machine here has that device. It reads AT
 * commands (ended by CR) on stdin and answers on stdout as a text-mode GSM modem does; stubs/modem.sh
 * puts it behind a pseudo-terminal, so the program talks to it through the real serial library.
 *
 *   java stubs/GsmModem.java [--imei N] [--operator MCCMNC] [--rssi N] [--no-sim]
 *                            [--inbox DIR] [--outbox FILE]
 *
 * Sent SMS are appended to the outbox file (the number, then the text, then a blank line). Each
 * file put into the inbox folder becomes a stored unread SMS (first line the sender's number, the
 * rest its text) and is removed.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Answers AT commands from stdin on stdout like a text-mode GSM modem, and keeps stored SMS in a
 * map by index. Inbox files are read in only when a list command arrives. Sent texts are decoded
 * by the current character set and coding scheme before they go to the outbox.
 */
public class GsmModem {

    static class Sms {
        String from, time, text;
        boolean read;
    }

    String imei = "490154203237518";
    String operator = "72207";
    int rssi = 20;
    boolean sim = true;
    Path inbox, outbox;

    String charset = "IRA";
    int dcs = 0;
    int reference = 0;
    int nextIndex = 1;
    TreeMap<Integer, Sms> stored = new TreeMap<>();

    InputStream in = new BufferedInputStream(System.in);
    OutputStream out = new BufferedOutputStream(new FileOutputStream(FileDescriptor.out));

    public static void main(String[] args) throws IOException {
        GsmModem modem = new GsmModem();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--imei": modem.imei = args[++i]; break;
                case "--operator": modem.operator = args[++i]; break;
                case "--rssi": modem.rssi = Integer.parseInt(args[++i]); break;
                case "--no-sim": modem.sim = false; break;
                case "--inbox": modem.inbox = Path.of(args[++i]); break;
                case "--outbox": modem.outbox = Path.of(args[++i]); break;
                default: throw new IllegalArgumentException("opción desconocida: " + args[i]);
            }
        }
        System.err.println("GsmModem: listo");
        String cmd;
        while ((cmd = modem.readUntil('\r')) != null) {
            cmd = cmd.replace("\n", "").trim();
            if (!cmd.isEmpty()) modem.command(cmd);
        }
    }

    /** Bytes up to the terminator (not included), or null at the end of the input. */
    String readUntil(int end) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != end) {
            if (c == -1) return null;
            buf.write(c);
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** Each line framed as CR LF line CR LF, then OK. */
    void reply(String... lines) throws IOException {
        String s = "";
        for (String line : lines) s += "\r\n" + line + "\r\n";
        write(s + "\r\nOK\r\n");
    }

    void command(String cmd) throws IOException {
        // Any AT+CMEE value is accepted and ignored, and errors always come in verbose text form.
        // A real modem gives a bare ERROR or a numeric code for CMEE 0 or 1.
        if (cmd.equals("ATE0") || cmd.equals("AT") || cmd.equals("AT+CMGF=1") || cmd.matches("AT\\+CMEE=\\d")) {
            reply();
        } else if (cmd.equals("ATI9")) {
            reply("GSM modem stand-in");
        } else if (cmd.equals("AT+GMR")) {
            reply("Revision: stand-in 1.0");
        } else if (cmd.equals("AT+CPIN?")) {
            if (sim) reply("+CPIN: READY");
            else write("\r\n+CME ERROR: SIM not inserted\r\n");
        } else if (cmd.equals("AT+CGSN")) {
            reply(imei);
        } else if (cmd.equals("AT+CGSN?")) {
            reply("+CGSN: \"" + imei + "\"");
        } else if (cmd.equals("AT+CSCS=?")) {
            reply("+CSCS: (\"IRA\",\"GSM\",\"UCS2\")");
        } else if (cmd.matches("AT\\+CSCS=\"(IRA|GSM|UCS2)\"")) {
            charset = cmd.substring("AT+CSCS=\"".length(), cmd.length() - 1);
            reply();
        } else if (cmd.equals("AT+CSCS?")) {
            reply("+CSCS: \"" + charset + "\"");
        } else if (cmd.matches("AT\\+CSMP=\\d+,\\d+,\\d+,\\d+")) {
            dcs = Integer.parseInt(cmd.substring(cmd.lastIndexOf(',') + 1));
            reply();
        } else if (cmd.equals("AT+CSQ")) {
            reply("+CSQ: " + rssi + ",0");
        } else if (cmd.equals("AT+COPS?")) {
            reply("+COPS: 0,2,\"" + operator + "\"");
        } else if (cmd.equals("AT+CEER")) {
            reply("+CEER: No cause information available");
        } else if (cmd.matches("AT\\+CMGS=\"[^\"]+\"")) {
            send(cmd.substring("AT+CMGS=\"".length(), cmd.length() - 1));
        } else if (cmd.equals("AT+CMGL=\"REC UNREAD\"") || cmd.equals("AT+MMGL=\"REC UNREAD\"")) {
            list(cmd.substring(3, 7));
        } else if (cmd.matches("AT\\+CMGR=\\d+")) {
            read(Integer.parseInt(cmd.substring("AT+CMGR=".length())));
        } else if (cmd.equals("AT+CMGD=1,1")) {
            stored.values().removeIf(sms -> sms.read);
            reply();
        } else {
            write("\r\nERROR\r\n");
        }
    }

    /** Text as it travels in the current character set and data coding scheme. */
    String encode(String text) {
        String hex = "";
        if (charset.equals("UCS2")) {
            for (char c : text.toCharArray()) hex += String.format("%04X", (int) c);
        } else if (dcs == 4) {
            for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) hex += String.format("%02X", b & 0xFF);
        } else {
            return text;
        }
        return hex;
    }

    String decode(String text) {
        int digits = charset.equals("UCS2") ? 4 : dcs == 4 ? 2 : 0;
        if (digits == 0) return text;
        String ret = "";
        for (int i = 0; i + digits <= text.length(); i += digits) {
            ret += (char) Integer.parseInt(text.substring(i, i + digits), 16);
        }
        return ret;
    }

    void send(String number) throws IOException {
        write("\r\n> ");
        String text = readUntil(0x1A);
        if (text == null) return;
        text = decode(text).replace('\r', '\n');
        String entry = number + "\n" + text + "\n\n";
        if (outbox != null) {
            Files.writeString(outbox, entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.err.print("GsmModem: enviado a " + entry);
        reply("+CMGS: " + (++reference));
    }

    /** Files dropped into the inbox folder become stored unread SMS. */
    void receive() throws IOException {
        if (inbox == null) return;
        File[] files = inbox.toFile().listFiles(File::isFile);
        if (files == null) return;
        java.util.Arrays.sort(files);
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd,HH:mm:ss'+00'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (File file : files) {
            String content = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            int nl = content.indexOf('\n');
            Sms sms = new Sms();
            sms.from = (nl < 0 ? content : content.substring(0, nl)).trim();
            sms.text = nl < 0 ? "" : content.substring(nl + 1).replaceAll("\\n+$", "");
            sms.time = format.format(new Date(file.lastModified()));
            stored.put(nextIndex++, sms);
            file.delete();
        }
    }

    String header(Sms sms) {
        return "\"" + (sms.read ? "REC READ" : "REC UNREAD") + "\",\"" + sms.from + "\",,\"" + sms.time + "\"";
    }

    void list(String name) throws IOException {
        receive();
        String s = "";
        for (Integer index : stored.keySet()) {
            Sms sms = stored.get(index);
            // Listed messages stay unread here, while a standard modem marks listed unread
            // messages as read.
            if (!sms.read) s += "\r\n+" + name + ": " + index + "," + header(sms) + "\r\n" + encode(sms.text);
        }
        write(s + "\r\n\r\nOK\r\n");
    }

    void read(int index) throws IOException {
        Sms sms = stored.get(index);
        if (sms == null) {
            write("\r\n+CMS ERROR: 321\r\n");
            return;
        }
        String s = "\r\n+CMGR: " + header(sms) + "\r\n" + encode(sms.text) + "\r\n";
        sms.read = true;
        write(s + "\r\nOK\r\n");
    }
}
