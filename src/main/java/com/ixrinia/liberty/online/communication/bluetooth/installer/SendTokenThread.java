/*
 * Sends one numeric token to a meter through communication.sendCommand on its own thread, then
 * reports the outcome through communication.mHandler. run first decides, in Multiple mode, whether
 * a stored result allows the token to be resent. It then runs a C23A handshake and sends the token
 * in 10-digit C8 blocks, checking each against a CRC16 echo. Finally it scans the E5 frames that
 * follow for an accept or reject code. The shared InstallerFreedomCommunication supplies the
 * response buffer, which is cleared and re-read between steps. Its tokenProcessstatus and
 * MultiTokenAcceptCounter carry the multi-token sequence from one token to the next.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;

/**
 * Each instance carries one token send, with every input fixed at construction.
 */
class SendTokenThread extends Thread {

    /**
     * Only stores its arguments; nothing is sent until the thread is started and run executes.
     */
    SendTokenThread(InstallerFreedomCommunication communication, Enums.SendTokenMode mode, String meterNumber, String token, boolean disconnectAfter, Runnable onComplete, boolean showErrorDialog, long rechargeId, Long rechargeKey, int index) {

        this.communication = communication;
        this.mode = mode;
        this.meterNumber = meterNumber;
        this.token = token;
        this.disconnectAfter = disconnectAfter;
        this.onComplete = onComplete;
        this.showErrorDialog = showErrorDialog;
        this.rechargeId = rechargeId;
        this.rechargeKey = rechargeKey;
        this.index = index;
    }

    final InstallerFreedomCommunication communication;
    /**
     * Single reports every result through updateRechargeInfo; Multiple also consults the stored
     * token history first and advances communication.MultiTokenAcceptCounter.
     */
    final Enums.SendTokenMode mode;
    final String meterNumber;
    /**
     * Spaces and newlines are stripped before splitting into 10-digit blocks; the integer division
     * drops any digits beyond a multiple of ten.
     */
    final String token;
    /**
     * Combined with the shared isShouldbeDisconectFreedom flag after the send and passed on to
     * updateRechargeInfo.
     */
    final boolean disconnectAfter;
    /**
     * Stored in inter_sendTokenResult_callback.tobj just before that callback is posted.
     */
    final Runnable onComplete;
    /**
     * Chooses an alert dialog (an error prompt in Multiple mode) over a toast for the unableToSend
     * message.
     */
    final boolean showErrorDialog;
    /**
     * rechargeId and rechargeKey reach only updateRechargeInfo, in Single mode and for the last
     * token of a Multiple run.
     */
    final long rechargeId;
    final Long rechargeKey;
    final int index;

    @Override
    public void run() {
        String reason = "";
        UtrnRejectionDTO rejectionDTO = new UtrnRejectionDTO();
        String response = "";
        // Starts true, so Single mode always goes on to send; only Multiple mode recomputes it.
        boolean eligible = true;
        boolean disconnect1 = false;
        // accepted and rejected are set only by the final E5 scan; both can end true, and every
        // later check tests rejected first.
        boolean accepted = false;
        boolean rejected = false;
        MultiTokenInfoTable multipleTokenDetail = null;
        // Set only by an E5 frame with FF at chars 2-4, AA at 6-8 and 0D at 8-10 received after a
        // C23A.
        boolean intialAckReceived = false;
        try {
            if (mode == Enums.SendTokenMode.Multiple) {
                // Stays false if the lookup below fails
                eligible = false;
                multipleTokenDetail = AppController.GetMultipleTokenDetail(meterNumber, communication.gl_MultiTokenDetail.getTransactionNumber(), token);
                if (multipleTokenDetail != null) {
                    // A stored row allows a resend only when it was rejected and its status text
                    // differs from the reason102 string; an accepted row, or one whose status
                    // equals reason102, is skipped. No row means the token was never recorded, so
                    // it is sent.
                    if (multipleTokenDetail.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() && !multipleTokenDetail.getStatus().equalsIgnoreCase(communication._context.getString(R.string.reason102))) {
                        eligible = true;
                    } else {
                        eligible = false;
                    }
                } else {
                    eligible = true;
                }
            }

            if (eligible) {
                disconnect1 = false;
                rejected = false;

                // Cleared so bytes from earlier exchanges are not read as replies to this send.
                communication.Comm.clearResponseBuffer();
                String tokens = token.replace(" ", "").replace("\n", "");
                // One block per ten digits: a 20-digit token gives blockCount 2, and length then
                // counts down 1, 0 across the blocks.
                int blockCount = (int) (tokens.length() / 10);
                String tokenBlock = "";
                int length = blockCount - 1;
                int crc16 = 0;
                StringBuilder sbCommand = new StringBuilder();
                String transferBuffer = "";
                int blockIndex = 0;

                boolean transferResult = false;
                int C23ATryCount = 0;
                String E5Response = "";
                String lastChar = "";
                int e5ReadCount = 0;
                // At most two C23A attempts. A non-empty return from sendCommand skips reading for
                // that attempt, and response keeps the last return for the error branch after the
                // try block.
                while (C23ATryCount < 2 && !intialAckReceived) {
                    // Here we will initially send C23A command

                    response = communication.sendCommand("C23A");
                    if (response.isEmpty()) {
                        Thread.sleep(1000);
                        String buffer = communication.Comm.getResponseBuffer();
                        int readCount = 0;
                        e5ReadCount = 0;

                        // Ends on an empty buffer, on the handshake acknowledgement, or after the
                        // fifth read. e5ReadCount is reset for each C23A attempt, so both
                        // attempts get five reads.
                        while (readCount == 0) {
                            if (buffer.isEmpty()) {
                                break;
                            }
                            try {
                                if (buffer.contains("E5")) {
                                    int index = buffer.indexOf("E5");
                                    if (index >= 0) {
                                        // Cleared first so a failed read leaves it empty
                                        E5Response = "";
                                        // A frame is ten characters from E5. If fewer are
                                        // buffered, substring throws, the catch only logs it, and
                                        // the pass still counts toward the five-read limit.
                                        E5Response = buffer.substring(index, index + 10);

                                        String ack = E5Response.substring(6, 8);
                                        try {
                                            lastChar = E5Response.substring(8);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Only E5 FF .. AA 0D counts as the handshake
                                        // acknowledgement; any other E5 frame is removed from
                                        // buffer so the next one can be checked.
                                        if (lastChar.equals("0D")) {
                                            if (ack.equals("AA")) {
                                                String value = E5Response.substring(2, 4);
                                                if (value.equals("FF")) {
                                                    intialAckReceived = true;
                                                    readCount = 1;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        E5Response = "";
                                    }
                                } else {
                                    // No E5 seen yet, so wait 400 ms and take a fresh copy of the
                                    // buffer.
                                    Thread.sleep(400);
                                    buffer = communication.Comm.getResponseBuffer();
                                }
                                // Drops the frame just examined so indexOf finds the next E5; an
                                // empty E5Response leaves the buffer unchanged.
                                buffer = buffer.replace(E5Response, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (++e5ReadCount >= 5) {
                                break;
                            }
                        }

                    }
                    C23ATryCount++;
                }

                // Without the handshake, transferResult stays false and both the block transfer
                // and the result scan are skipped.
                if (intialAckReceived) {
                    communication.Comm.clearResponseBuffer();
                    disconnect1 = false;
                    rejectionDTO.RejectionReasonString = "";
                    length = blockCount - 1;
                    // Assumed good until a block's echoed checksum disagrees.
                    transferResult = true;

                    for (blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                        tokenBlock = tokens.substring(blockIndex * 10, blockIndex * 10 + 10);
                        sbCommand.setLength(0);
                        sbCommand.append("C8");
                        // Appends length + 30 as a decimal int, not hex: with two blocks the first
                        // gets 31 and the second 30. Each command is therefore C8, two digits,
                        // then ten token digits.
                        sbCommand.append(length + 0x1e);
                        // Swap the two digits of each pair in the block
                        for (int index = 0, i = 0; index < 5; index = ++index) {
                            sbCommand.append(tokenBlock.substring(i + 1, i + 2));
                            sbCommand.append(tokenBlock.substring(i, i + 1));
                            i += 2;
                        }
                        // The previous block's crc16 is passed back in as the second argument,
                        // starting from 0. Only the low byte is appended, giving a 16-character
                        // command.
                        crc16 = Utils.generateChecksumCRC16(sbCommand.toString(), crc16);
                        sbCommand.append(String.format("%02X", crc16 & 0xFF));
                        rejected = false;
                        disconnect1 = false;
                        response = communication.sendCommand(sbCommand.toString());
                        // The meter's acknowledgement is expected to start with E5D0 followed by
                        // that same low byte, which is characters 14-16 of the command.
                        String OkAckStart = "E5D0" + sbCommand.substring(14, 16);
                        Thread.sleep(500);
                        int timeCounter = 0;

                        // Polls every 500 ms for up to ten tries, about 5.5 s including the first
                        // sleep.
                        while (!(communication.Comm.getResponseBuffer().contains(OkAckStart))) {
                            Thread.sleep(500);
                            if (++timeCounter >= 10) {
                                break;
                            }
                        }

                        if (communication.Comm.getResponseBuffer().contains(OkAckStart)) {
                            transferBuffer = communication.Comm.getResponseBuffer();
                            // Waits for at least nine characters so both checksum bytes at 4-8 are
                            // present. It shares timeCounter with the wait above, so it only gets
                            // the tries that are left.
                            while (transferBuffer.length() < 9) {
                                Thread.sleep(500);
                                if (++timeCounter >= 10) {
                                    break;
                                }
                                transferBuffer = communication.Comm.getResponseBuffer();
                            }
                            communication.Comm.clearResponseBuffer();


                        }
                        String checksum = "";
                        try {
                            // The reply carries the CRC low byte first. For crc16 0x1A2B the
                            // buffer reads E5D02B1A, and joining chars 6-8 with 4-6 gives 1A2B to
                            // compare with the %04X form.
                            checksum = transferBuffer.substring(6, 8).concat(transferBuffer.substring(4, 6));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // An empty checksum from a short buffer also fails here, ending the
                        // transfer at this block.
                        if (!checksum.equals(String.format("%04X", crc16))) {
                            transferResult = false;
                            break;
                        }

                        --length;
                    }

                    // Runs whether or not every block passed. After 12 s the buffer is expected to
                    // hold the meter's verdict frames, which seed the scan below.
                    Thread.sleep(12000);
                    transferBuffer = communication.Comm.getResponseBuffer();
                    communication.Comm.clearResponseBuffer();
                }

                if (transferResult) {
                    // Token Block Transfer success
                    disconnect1 = false;
                    int countAfter = 0;
                    String fullReadBuffer = transferBuffer;

                    // Each pass takes the first E5 frame, removes it, waits 500 ms and appends any
                    // new buffer contents. It stops when no E5 remains, on an accept, on a reject
                    // with a non-blank reason, or after 25 passes (about 12.5 s).
                    while (true) {
                        if (fullReadBuffer.isEmpty() || !fullReadBuffer.contains("E5")) {
                            break;
                        }

                        String response_data = "";
                        String response_command = "";

                        int index = fullReadBuffer.indexOf("E5");
                        rejectionDTO.RejectionReasonString = "";
                        if (index >= 0) {
                            try {
                                response_data = fullReadBuffer.substring(index, index + 10);
                                response_command = response_data.substring(6, 8);

                                if (response_data.substring(8).equals("0D")) {
                                    // In a 0D-terminated frame, chars 6-8 of 02 mark a rejection
                                    // and 01 an acceptance.
                                    if (response_command.equals("02")) {
                                        rejected = true;
                                    } else if (response_command.equals("01")) {
                                        accepted = true;
                                        break;
                                    }
                                    if (rejected) {
                                        // Once rejected is set it stays set, so each later frame
                                        // is also passed to computeReasonCode, along with the
                                        // whole post-transfer buffer, until one yields a non-blank
                                        // reason.
                                        rejectionDTO = Shared.computeReasonCode(response_data, transferBuffer, communication._context);
                                        if (!rejectionDTO.RejectionReasonString.trim().isEmpty())
                                            break;

                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.LogException(e);
                            }

                            // A truncated last frame throws above and leaves response_data empty,
                            // so nothing is removed; appended data can complete that frame on a
                            // later pass.
                            fullReadBuffer = fullReadBuffer.replace(response_data, "");
                        }

                        Thread.sleep(500);

                        if (!communication.Comm.getResponseBuffer().isEmpty()) {
                            fullReadBuffer = fullReadBuffer + communication.Comm.getResponseBuffer();
                            communication.Comm.clearResponseBuffer();
                        }
                        if (++countAfter >= 25) {

                            break;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
        // Parsed as (flag && disconnectAfter) ? true : disconnect1. disconnect1 is only ever
        // assigned false in run, so the flag stays true only if it already was and disconnectAfter
        // is set.
        InstallerFreedomCommunication.isShouldbeDisconectFreedom = InstallerFreedomCommunication.isShouldbeDisconectFreedom && disconnectAfter ? true : disconnect1;

        // A non-empty sendCommand result takes precedence over any token outcome: it is shown as
        // the error and no status is recorded.
        if (!response.isEmpty()) {
            String error = response;

            Shared.showToastMsg(communication._context, error);
            communication.inter_sendTokenResult_callback.tobj = onComplete;
            communication.mHandler.post(communication.inter_sendTokenResult_callback);
        } else {
            Enums.TokenTransactionStatus status = null;

            if (mode == Enums.SendTokenMode.Single) {
                // Failure covers a missing handshake, a rejection whose reason came back blank,
                // and no verdict at all. A failed block transfer lands here too, since neither
                // flag gets set.
                if (!intialAckReceived ||
                        (rejected && (rejectionDTO.RejectionReasonString.trim().equals(""))) ||
                        (!accepted && !rejected)) {

                    String errorMessage = communication._context.getString(R.string.unableToSend);

                    if (showErrorDialog)
                        Shared.showAlertDialog(communication._context, errorMessage);
                    else
                        Shared.showToastMsg(communication._context, errorMessage);
                } else {

                    // Reaching this branch means at least one flag is true, so status is always
                    // set; rejected wins if both are.
                    if (rejected) {
                        reason = rejectionDTO.RejectionReasonString;
                        status = Enums.TokenTransactionStatus.Rejected;
                    } else if (accepted) {
                        reason = communication._context.getString(R.string.tokenAcceptMsg);
                        status = Enums.TokenTransactionStatus.Accepted;
                    }

                    Shared.showToastMsg(communication._context, reason);
                    communication.updateRechargeInfo(rechargeId, status, reason, disconnectAfter, rechargeKey, rejectionDTO);
                }

                communication.inter_sendTokenResult_callback.tobj = onComplete;
                communication.mHandler.post(communication.inter_sendTokenResult_callback);

            } else if (mode == Enums.SendTokenMode.Multiple) {
                // Written to the shared tokenProcessstatus, which the checks below read back.
                communication.tokenProcessstatus.C23AResponseReceived = intialAckReceived;
                communication.tokenProcessstatus.flagRejected = rejected;
                communication.tokenProcessstatus.E5ReasonString = rejectionDTO.RejectionReasonString;
                communication.tokenProcessstatus.flagAccepted = accepted;

                // Same failure test as Single mode but only for eligible tokens, so a skipped
                // token never counts as failed. Returning here leaves MultiTokenAcceptCounter
                // unchanged and posts no next-step runnable.
                if (eligible &&
                        (!communication.tokenProcessstatus.C23AResponseReceived ||
                                (communication.tokenProcessstatus.flagRejected && communication.tokenProcessstatus.E5ReasonString.trim().equals("")) ||
                                (!communication.tokenProcessstatus.flagAccepted && !communication.tokenProcessstatus.flagRejected))) {

                    Shared.dismissProgressMessage(communication._context);

                    String errorMessage = communication._context.getString(R.string.unableToSend);
                    if (showErrorDialog) {
                        Shared.displayErrorPrompt(communication._context, errorMessage);
                    } else {
                        Shared.showToastMsg(communication._context, errorMessage);
                    }
                    communication.inter_sendTokenResult_callback.tobj = onComplete;
                    communication.mHandler.post(communication.inter_sendTokenResult_callback);
                    return;
                }

                // A counter equal to multipleToken.length - 1 marks the last token, the only one
                // in Multiple mode that also calls updateRechargeInfo.
                if (communication.MultiTokenAcceptCounter == communication.multipleToken.length - 1) {
                    if (eligible) {
                        try {

                            if (communication.tokenProcessstatus.flagRejected) {
                                reason = communication.tokenProcessstatus.E5ReasonString;
                                status = Enums.TokenTransactionStatus.Rejected;
                            } else if (communication.tokenProcessstatus.flagAccepted) {
                                reason = communication._context.getString(R.string.tokenAcceptMsg);
                                status = Enums.TokenTransactionStatus.Accepted;
                            }

                            // A first-time token has no looked-up row, so a new one is built;
                            // otherwise the looked-up row is reused and overwritten.
                            if (multipleTokenDetail == null) {
                                multipleTokenDetail = new MultiTokenInfoTable();

                            }

                            multipleTokenDetail.setAppRegistrationId(communication.gl_MultiTokenDetail.getAppRegistrationId());
                            multipleTokenDetail.setMeterNumber(communication.gl_MultiTokenDetail.getMeterSerialNo());
                            multipleTokenDetail.setToken(token);
                            multipleTokenDetail.setTransactionNumber(communication.gl_MultiTokenDetail.getTransactionNumber());
                            // status is non-null here because the failure check above already
                            // returned when neither flag was set.
                            multipleTokenDetail.setTransactionStatus(status.getValue());
                            multipleTokenDetail.setAmount(communication.gl_MultiTokenDetail.getAmount());
                            multipleTokenDetail.setStatus(reason);
                            multipleTokenDetail.setTransactionDateTime(Utils.getDBDateString());

                            AppController.InsertUpdateMultipleTokenDetail(multipleTokenDetail);


                            Shared.showToastMsg(communication._context, reason);
                            communication.updateRechargeInfo(rechargeId, status, reason, disconnectAfter, rechargeKey, rejectionDTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    communication.inter_sendTokenResult_callback.tobj = onComplete;
                    communication.mHandler.post(communication.inter_sendTokenResult_callback);
                } else {
                    // Taken for every eligible token that passed the failure check and for every
                    // skipped token.
                    if ((communication.tokenProcessstatus.C23AResponseReceived && (accepted || rejected)) || !eligible) {

                        // Intermediate tokens are stored and toasted, but updateRechargeInfo is
                        // left to the last token.
                        if (eligible) {
                            if (communication.tokenProcessstatus.flagRejected) {
                                reason = communication.tokenProcessstatus.E5ReasonString;
                                status = Enums.TokenTransactionStatus.Rejected;
                            } else if (communication.tokenProcessstatus.flagAccepted) {
                                reason = communication._context.getString(R.string.tokenAcceptMsg);
                                status = Enums.TokenTransactionStatus.Accepted;
                            }

                            if (multipleTokenDetail == null) {
                                multipleTokenDetail = new MultiTokenInfoTable();

                            }

                            multipleTokenDetail.setAppRegistrationId(communication.gl_MultiTokenDetail.getAppRegistrationId());
                            multipleTokenDetail.setMeterNumber(communication.gl_MultiTokenDetail.getMeterSerialNo());
                            multipleTokenDetail.setToken(token);
                            multipleTokenDetail.setTransactionNumber(communication.gl_MultiTokenDetail.getTransactionNumber());
                            multipleTokenDetail.setTransactionStatus(status.getValue());
                            multipleTokenDetail.setAmount(communication.gl_MultiTokenDetail.getAmount());
                            multipleTokenDetail.setStatus(reason);
                            multipleTokenDetail.setTransactionDateTime(Utils.getDBDateString());

                            AppController.InsertUpdateMultipleTokenDetail(multipleTokenDetail);


                            Shared.showToastMsg(communication._context, reason);


                        }

                        InstallerFreedomCommunication$12$1 checkTokennCounterLimit = new InstallerFreedomCommunication$12$1(this);
                        // Raised before the comparison: with three tokens the runnable is posted
                        // after tokens 0 and 1, and token 2 goes through the last-token branch.
                        communication.MultiTokenAcceptCounter++;

                        if (communication.MultiTokenAcceptCounter < communication.multipleToken.length) {
                            communication.mHandler.post(checkTokennCounterLimit);
                        } else {
                            communication.inter_sendTokenResult_callback.tobj = onComplete;
                            communication.mHandler.post(communication.inter_sendTokenResult_callback);
                        }

                    } else {


                        communication.inter_sendTokenResult_callback.tobj = onComplete;
                        communication.mHandler.post(communication.inter_sendTokenResult_callback);
                    }
                }
            }
        }
    }
}
