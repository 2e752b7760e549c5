/*
 * Checks Smap messages carried by MlpCore over a link that replays bytes queued in advance.
 * Expected and scripted frames are both built by part() with crc(). Tests can therefore compare
 * sent frames byte for byte and feed replies that the reader must join, refuse or treat as a
 * termination.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpException;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SMAP messages over MLP parts as a gas meter sees them; the meter side of each exchange is built
 * here with its own part headers and CRCs.
 */
@RunWith(RobolectricTestRunner.class)
public class SmapOverMlpTest {

    /** A link whose replies are queued up front and whose sent frames are recorded. */
    private static class ScriptedLink implements IConnection {
        /**
         * Each Send is stored as a copy, so later reuse of the caller's buffer does not change
         * what was recorded.
         */
        final List<byte[]> sent = new ArrayList<>();
        final ByteArrayOutputStream replies = new ByteArrayOutputStream();
        int readIndex;

        @Override
        public void Disconnect() {
        }

        @Override
        public boolean Send(byte[] data, int start, int length) {
            sent.add(Arrays.copyOfRange(data, start, length));
            return true;
        }

        @Override
        public boolean Receive(byte[] buffer, int start, int length) {
            // It never waits: asking for more bytes than remain queued returns false at once and
            // consumes nothing.
            byte[] all = replies.toByteArray();
            if (all.length - readIndex < length) {
                return false;
            }
            System.arraycopy(all, readIndex, buffer, start, length);
            readIndex += length;
            return true;
        }
    }

    private ScriptedLink link;
    private Smap smap;

    /** CRC-16/CCITT, polynomial 0x1021, start 0, high bit first. */
    private static int crc(byte[] data, int length) {
        // With no final XOR, appending the result high byte first makes the CRC over the whole
        // frame come out 0, as readRequestGoesOutAsOneApplicationPartWithItsCrc checks.
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** One MLP part: length - 1 in 5+n bits, type, part number, payload, CRC high byte first. */
    private static byte[] part(int type, int partNumber, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        // Example: a 16-byte payload gives 15, so byte 0 is 0x0F and byte 1 is 0; a 40-byte
        // payload gives 39, so 7 and 1.
        frame[0] = (byte) ((payload.length - 1) & 0x1F);
        frame[1] = (byte) ((payload.length - 1) >> 5);
        frame[2] = (byte) type;
        frame[3] = (byte) partNumber;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // The CRC covers the four header bytes and the payload, but not itself.
        int value = crc(frame, payload.length + 4);
        frame[payload.length + 4] = (byte) (value >> 8);
        frame[payload.length + 5] = (byte) value;
        return frame;
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Before
    public void setUp() {
        link = new ScriptedLink();
        // Each test gets a fresh link and a Master-mode Smap over an MlpCore on it, so queued
        // replies and recorded frames never carry across tests.
        smap = new Smap(CommonEnum.SmapMode.Master, new MlpCore(link), false, true);
    }

    @Test
    public void readRequestGoesOutAsOneApplicationPartWithItsCrc() throws Exception {
        SmapMessage message = new SmapMessage();
        message.setObjectId(0x0702);
        message.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        message.setManufacturerSpecific(true);
        message.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        message.setLogicalDeviceID(CommonEnum.LogicalDevice.LogicalDevice1);
        message.setCommandId((byte) 0xF0);
        message.setPayload(new byte[0]);

        smap.SendSmapMessage(message);

        assertEquals(1, link.sent.size());
        byte[] frame = link.sent.get(0);
        // data fragment header, object id 0x0702 low byte first, command control, sequence, command
        byte[] smapPdu = bytes(0x00, 0x02, 0x07, CommonEnum.CommandType.SpecifictoCluster.getValue() + 0x04, 0x00, 0x00, 0xF0);
        // The whole PDU fits in one part, sent as type 2 with part number 0.
        assertArrayEquals(part(2, 0, smapPdu), frame);
        // A zero remainder over the frame confirms the CRC bytes sit at its end, high byte first.
        assertEquals(0, crc(frame, frame.length));
    }

    @Test
    public void replyInTwoPartsIsJoinedAfterAskingForTheNextPart() throws Exception {
        byte[] smapPdu = bytes(0x00, 0x02, 0x07, 0x0D, 0x00, 0x00, 0xF0,
                0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D);
        // The part numbered 1 is queued first and the part numbered 0 after it; the reader has to
        // request more between the two.
        link.replies.write(part(2, 1, Arrays.copyOfRange(smapPdu, 0, 16)));
        link.replies.write(part(2, 0, Arrays.copyOfRange(smapPdu, 16, smapPdu.length)));

        SmapMessage reply = smap.ReadSmapMessage();

        assertEquals(0x0702, reply.getObjectId());
        assertEquals((byte) 0xF0, reply.getCommandId());
        // The payload is everything after the 7-byte header, joined across the 16-byte and 6-byte
        // parts: 15 bytes.
        assertArrayEquals(Arrays.copyOfRange(smapPdu, 7, smapPdu.length), reply.getPayload());
        // the next-part request: a one-byte protocol-control part carrying 0x04
        assertEquals(1, link.sent.size());
        assertArrayEquals(part(0, 0, bytes(0x04)), link.sent.get(0));
    }

    @Test
    public void sendEndedByTheMetersTerminateReplyIsReportedAsAnError() throws Exception {
        // six bytes in fragments of three: the meter answers the first with a terminate frame
        smap.SetSmapBufferSize(4);
        // The terminate reply is queued before the send starts, so it is what the sender reads
        // after its first fragment.
        link.replies.write(part(2, 0, bytes(0xC0, 0x00)));
        SmapMessage message = new SmapMessage();
        message.setObjectId(0x0702);
        message.setCommandId((byte) 0xF0);
        message.setPayload(new byte[0]);
        try {
            smap.SendSmapMessage(message);
            fail("a terminated send must not pass for a delivered one");
        } catch (SmapException expected) {
            assertEquals(CommonEnum.SmapErrorCode.TerminateFrame, expected.getResultCode());
        }
        // Only the first fragment went out before the terminate reply ended the send.
        assertEquals(1, link.sent.size());
    }

    @Test
    public void partWithABadCrcIsRefused() throws Exception {
        byte[] frame = part(2, 0, bytes(0x00, 0x02, 0x07, 0x0D, 0x00, 0x00, 0xF0, 0x01));
        // Flipping the low CRC byte breaks the check, and the refusal surfaces from the MLP layer
        // as MlpException rather than SmapException.
        frame[frame.length - 1] ^= 0x01;
        link.replies.write(frame);
        try {
            smap.ReadSmapMessage();
            fail("a damaged part must not be accepted");
        } catch (MlpException expected) {
            // the CRC check failed
        }
    }
}
