/*
 * Reads an account balance from a meter on a background thread through outer.communication. It
 * sends a fixed request, waits for response records that start with the marker "C87", checks each
 * record's checksum, acknowledges it, and joins the balance parts of all records into one number
 * that is scaled and saved through AppController. The response buffer belongs to
 * outer.communication.Comm and is cleared after each accepted record and after a failed attempt.
 * At most three attempts are made, and the thread then sets the disconnect flag and posts the
 * results callback.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigInteger;

class ReadAccountBalanceThread extends Thread {
    final InstallerFreedomCommunication$7 outer;

    ReadAccountBalanceThread(InstallerFreedomCommunication$7 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Shared.showProgressMessage(this.outer.communication._context, this.outer.communication._context.getString(R.string.fetchAccountBalance));
        boolean retrySearchMeterLog = false;
        int retry = 0;
        String retryMessage = "";
        try {
            boolean isEnd = false;
            String balnceHEX = "";
            int balanceRecorSequencecount = 0;
            int messageLength = 0;
            StringBuilder ACCOUNT_Balance = new StringBuilder();
            retryMessage = "";
            // isEnd is set once the marker is seen and cleared again if not every record arrives
            // and passes its checksum, so a failed read sends a new request until three passes are
            // used.
            while (retry < 3 && !isEnd) {
                retryMessage = this.outer.communication.sendCommand("E5FF70CD0D");
                // Only an empty return from sendCommand leads to reading the reply; any other text
                // is kept and shown as a toast after the loop.
                if (retryMessage.isEmpty()) {
                    try {
                        Thread.sleep(500);
                        int searchCounter = 0;
                        // Polls every 600 ms up to 40 times, about 24 seconds, and ends this pass
                        // without reading if the marker never appears.
                        while (!this.outer.communication.Comm.getResponseBuffer().contains("C87")) {
                            Thread.sleep(600);
                            searchCounter++;
                            if (searchCounter >= 40) {
                                break;
                            }
                        }
                        if (this.outer.communication.Comm.getResponseBuffer().contains("C87")) {
                            isEnd = true;
                            retrySearchMeterLog = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (retrySearchMeterLog) {
                        Thread.sleep(200);
                        if (this.outer.communication.Comm.getResponseBuffer().contains("C87")) {
                            int searchFrenedom = this.outer.communication.Comm.getResponseBuffer().indexOf("C87");
                            // The one character after "C87" is the index of the last record, so
                            // '1' means two records are read; a non-digit throws
                            // NumberFormatException and ends every attempt through the outer
                            // catch.
                            balanceRecorSequencecount = Integer.parseInt(String.valueOf(this.outer.communication.Comm.getResponseBuffer().charAt(searchFrenedom + 3)));
                        }
                        // Starts at -1 and rises once per accepted record, so it equals the count
                        // only when all count + 1 records passed, e.g. count 1 gives -1, 0, 1.
                        int balnceRecorSequence = -1;
                        for (int recordIndex = 0; recordIndex <= balanceRecorSequencecount; recordIndex++) {
                            int searchCounter2 = 0;
                            while (!this.outer.communication.Comm.getResponseBuffer().contains("C87")) {
                                Thread.sleep(600);
                                searchCounter2++;
                                if (searchCounter2 >= 40) {
                                    break;
                                }
                            }
                            if (this.outer.communication.Comm.getResponseBuffer().contains("C87")) {
                                int responseBufferLength = this.outer.communication.Comm.getResponseBuffer().indexOf("C87");
                                Thread.sleep(500);
                                try {
                                    // Takes 16 characters from the marker. If the buffer is
                                    // shorter, this record is treated as failed.
                                    balnceHEX = this.outer.communication.Comm.getResponseBuffer().substring(responseBufferLength, responseBufferLength + 16);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    break;
                                }
                                // The previous record's result is passed back in as the second
                                // argument; it starts at 0 and is reset to 0 when an attempt
                                // fails.
                                messageLength = Utils.generateChecksumCRC16(balnceHEX.substring(0, 14), messageLength);
                                String checksumStr = String.format("%04X", Integer.valueOf(messageLength & 0xffff));
                                // only the low byte of the CRC is sent by the meter
                                if (!checksumStr.substring(2, 4).equals(balnceHEX.substring(14, 16))) {
                                    break;
                                }
                                String ACPPacket = JSFProtocol.generateE5Packet(checksumStr);
                                // Characters 6 to 13 of each record, eight hex digits, are its
                                // balance part; records are appended in arrival order, so the
                                // first one gives the most significant digits.
                                ACCOUNT_Balance.append(balnceHEX.substring(6, 14));
                                // Clearing before the acknowledgement lets the next marker search
                                // find only the following record, not the one just handled.
                                this.outer.communication.Comm.clearResponseBuffer();
                                this.outer.communication.sendCommand(ACPPacket);
                                Thread.sleep(1000);
                                balnceRecorSequence++;
                                balnceHEX = "";
                            }
                        }
                        if (balnceRecorSequence == balanceRecorSequencecount) {
                            String MultiplyFactor = Shared.getCurrencyMultiplier();
                            // Example: "000003E8" is 1000, and with a multiplier of "100" this
                            // gives "10.0". All records together are read as one signed
                            // (two's complement) number, so "FFFFFFFF" is -1.
                            String currentBalnce = String.valueOf(new BigInteger(Utils.hexStringToByteArray(ACCOUNT_Balance.toString())).floatValue() / Float.parseFloat(MultiplyFactor));
                            AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(), this.outer.recordId, this.outer.accountRef, currentBalnce, "");
                            retrySearchMeterLog = false;
                            isEnd = true;
                        } else {
                            // A record was missing or failed its checksum, so the partial balance,
                            // the checksum seed and the buffer are reset before the next pass.
                            retrySearchMeterLog = false;
                            isEnd = false;
                            ACCOUNT_Balance.setLength(0);
                            messageLength = 0;
                            this.outer.communication.Comm.clearResponseBuffer();
                        }
                    }
                }
                retry++;
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
            Utils.LogException(ex2);
        }
        if (!retryMessage.isEmpty()) {
            Shared.showToastMsg(this.outer.communication._context, retryMessage);
        }
        // These steps follow the try block, so the callback is posted whether the read succeeded,
        // failed or threw.
        InstallerFreedomCommunication.isShouldbeDisconectFreedom = this.outer.disconnectAfter;
        this.outer.communication.inter_accountBalanceResults_callback.tobj = this.outer.obj;
        this.outer.communication.mHandler.post(this.outer.communication.inter_accountBalanceResults_callback);
    }
}
