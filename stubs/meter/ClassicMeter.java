/*
 * Stand-in for the smart meter's classic Bluetooth (RFCOMM) side (a device, not rebuilt): the
 * far end of the socket that the older single-meter app and the legacy consumer and installer
 * helpers open. It shares the meter state of a StandInMeter (serial number, balance, issued
 * tokens, token log) and answers the hex frames the program writes: the transparent-mode request
 * (55BB0144), the serial number read (E5FF10CD0D: 4-byte packets, the last padded with zero
 * bytes, the next one after each acknowledgement, each closed by the low byte of the chained
 * CRC), the main and secondary ABC (account balance code) reads (E5FF40CD0D, E5FF80CD0D: the
 * meter's 20 digits of StandInMeter.abc, each byte's digits swapped, 5 bytes a packet, sent the
 * same way), the account balance read (E5FF70CD0D: the balance in the currency's lower unit, as the
 * program reads this link) and a token send (C23A, then 10-digit parts with chained CRC, each acknowledged;
 * the meter accepts an issued token once, rejects a used one (reason 102) and an unknown one
 * (reason 101)). The program's own JSFProtocol builds and Utils' CRC16 checks what is shared
 * with it. A test feeds it the socket streams of Robolectric's ShadowBluetoothSocket.
 */
package meter;

import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class ClassicMeter {
    private static final String TRANSPARENT_MODE = "55BB0144";
    private static final String TRANSPARENT_MODE_OK = "55CC0133";
    private static final String LEAVE_TRANSPARENT_MODE = "55BB0243";
    private static final String READ_SERIAL_NUMBER = "E5FF10CD0D";
    private static final String READ_BALANCE = "E5FF70CD0D";
    private static final String READ_MAIN_ABC = "E5FF40CD0D";
    private static final String READ_SECONDARY_ABC = "E5FF80CD0D";
    private static final String TOKEN_START = "C23A";
    private static final String TOKEN_READY = "E5FF14AA0D";
    private static final String TOKEN_ACCEPTED = "E5FF02010D";
    private static final int REASON_AUTHENTICATION_FAILURE = 101;
    private static final int REASON_USED = 102;
    private static final long IDLE_MS = 15000;

    private final StandInMeter meter;
    /** The packets of a multi-packet reply (serial number, ABC), the next one, the chained CRC. */
    private String[] packets = new String[0];
    private int nextPacket;
    private int crc;
    /** The token being received, its parts' chained CRC. */
    private StringBuilder token;
    private int tokenCrc;

    public ClassicMeter(StandInMeter meter) {
        this.meter = meter;
    }

    /** Answers on a daemon thread what the app writes to in, on out, until the link closes. */
    public Thread start(final InputStream in, final OutputStream out) {
        Thread thread = new Thread(() -> serve(in, out));
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void serve(InputStream in, OutputStream out) {
        StringBuilder received = new StringBuilder();
        try {
            int next;
            while ((next = read(in)) >= 0) {
                received.append(String.format("%02X", next));
                String reply = answer(received.toString());
                if (reply == null) {
                    continue;
                }
                received.setLength(0);
                if (!reply.isEmpty()) {
                    out.write(Utils.hexStringToByteArray(reply));
                    out.flush();
                }
            }
        } catch (Exception e) {
            Timber.v("Meter link closed: %s", e.getMessage());
        }
    }

    /**
     * The next byte the app writes. A piped stream fails while the thread that last wrote to it
     * has ended; the app writes each job's commands from a new thread, so the meter waits for it,
     * and drops a link left idle for IDLE_MS, as a meter does.
     */
    private static int read(InputStream in) throws Exception {
        long idleSince = 0;
        while (true) {
            try {
                return in.read();
            } catch (java.io.IOException e) {
                if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
                    throw e;
                }
                if (idleSince == 0) {
                    idleSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - idleSince > IDLE_MS) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The reply to a complete frame ("" for none), or null while the frame is incomplete. */
    private String answer(String text) {
        if (text.endsWith(TRANSPARENT_MODE)) {
            return TRANSPARENT_MODE_OK;
        } else if (text.endsWith(LEAVE_TRANSPARENT_MODE)) {
            return "";
        } else if (text.endsWith(READ_SERIAL_NUMBER)) {
            StringBuilder serialHex = new StringBuilder();
            for (char c : meter.getSerialNumber().toCharArray()) {
                serialHex.append(String.format("%02X", (int) c));
            }
            return startPackets("C81", "00", serialHex.toString(), 8);
        } else if (text.endsWith(READ_MAIN_ABC) || text.endsWith(READ_SECONDARY_ABC)) {
            boolean main = text.endsWith(READ_MAIN_ABC);
            StringBuilder swapped = new StringBuilder();
            String digits = meter.abc(main);
            for (int i = 0; i < digits.length(); i += 2) {
                swapped.append(digits.charAt(i + 1)).append(digits.charAt(i));
            }
            return startPackets(main ? "C84" : "C88", "", swapped.toString(), 10);
        } else if (text.endsWith(READ_BALANCE)) {
            String body = String.format("C87000%08X", meter.getBalance() / StandInMeter.UNITS_PER_LOWER_UNIT & 0xFFFFFFFFL);
            return body + String.format("%02X", Utils.generateChecksumCRC16(body, 0) & 0xFF);
        } else if (text.endsWith(TOKEN_START)) {
            token = new StringBuilder();
            tokenCrc = 0;
            return TOKEN_READY;
        } else if (text.startsWith("E5D0") && text.length() == 10) {
            // The app's acknowledgement: of a serial number or ABC packet, the next one follows.
            String expected = JSFProtocol.generateE5Packet(String.format("%04X", crc & 0xFFFF));
            return expected.equals(text) ? nextPacket() : "";
        } else if (token != null && text.startsWith("C83") && text.length() == 16) {
            return tokenPart(text);
        }
        return null;
    }

    /**
     * Splits hex into packets of size characters (the last padded with zeros), each the frame,
     * the packets still to come, a filler and its part, and sends the first.
     */
    private String startPackets(String frame, String filler, String hex, int size) {
        packets = new String[Math.max(1, (hex.length() + size - 1) / size)];
        StringBuilder padded = new StringBuilder(hex);
        while (padded.length() < packets.length * size) {
            padded.append('0');
        }
        for (int i = 0; i < packets.length; i++) {
            packets[i] = frame + (packets.length - 1 - i) + filler + padded.substring(i * size, i * size + size);
        }
        nextPacket = 0;
        crc = 0;
        return nextPacket();
    }

    private String nextPacket() {
        if (nextPacket >= packets.length) {
            return "";
        }
        String body = packets[nextPacket];
        crc = Utils.generateChecksumCRC16(body, crc);
        nextPacket++;
        return body + String.format("%04X", crc & 0xFFFF).substring(2, 4);
    }

    /**
     * One 10-digit part, "C83" plus the parts still to come, the digits pair-swapped, then the low
     * byte of the chained CRC: acknowledged with that CRC; after the last part the outcome follows.
     */
    private String tokenPart(String text) {
        String body = text.substring(0, 14);
        int partCrc = Utils.generateChecksumCRC16(body, tokenCrc);
        if (!String.format("%02X", partCrc & 0xFF).equals(text.substring(14, 16))) {
            return "";
        }
        tokenCrc = partCrc;
        for (int i = 4; i < 14; i += 2) {
            token.append(body.charAt(i + 1)).append(body.charAt(i));
        }
        String ack = JSFProtocol.generateE5Packet(String.format("%04X", partCrc & 0xFFFF));
        if (body.charAt(3) != '0') {
            return ack;
        }
        int outcome = meter.redeem(token.toString());
        token = null;
        if (outcome == StandInMeter.TRANSACTION_SUCCESSFUL) {
            return ack + TOKEN_ACCEPTED;
        }
        int reason = outcome == StandInMeter.DUPLICATE_TRANSACTION ? REASON_USED : REASON_AUTHENTICATION_FAILURE;
        return ack + String.format("E5%02X04020D", reason);
    }
}
