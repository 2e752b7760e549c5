/*
 * Reads the meter's serial number over the shared link, making up to two attempts. Each packet is
 * checked against a running CRC and acknowledged, and the collected hex is then decoded into text.
 * On a complete read the thread sets gl_MeterNo. On a first-time connect it also stores the
 * consumer and last-connected-device records and queries DG support. The outer result object is
 * posted through inter_GetMeterNo_callback in the finally block, whether reading worked or not.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import timber.log.Timber;

class ReadMeterNumberThread extends Thread {
  final InstallerFreedomCommunication$5 outer;

  ReadMeterNumberThread(InstallerFreedomCommunication$5 outer) {
    this.outer = outer;
  }

  public void run() {
    StringBuilder receivedMeterNo = new StringBuilder();
    String subCheckSum="";
    String hexcheckSum="";
    String CRCCode="";
    int CRC16=0;
    String strMeterNo="";
    boolean isValidForConnect=false;
    String mErrorMessage="";
    try{
      String strCommand = "C81";
      boolean bLoopFlag = true;
      int flagIndex = 0;
      boolean isResponseCaught = false;
      // An attempt whose send returns error text is skipped, and a complete reception ends the
      // loop early.
      while (flagIndex<2 &&bLoopFlag){
        mErrorMessage=this.outer.communication.sendCommand("E5FF10CD0D");
        if(mErrorMessage.isEmpty()) {
          // The thread waits a fixed 2 s and then checks once for the marker; there is no polling
          // loop for the first reply.
          Thread.sleep(2000L);
          if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
            //command response buffer
            isResponseCaught = true;
            bLoopFlag = false;
          }
          if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
            //command response buffer
            isResponseCaught = true;
            bLoopFlag = false;
          }

          //Start receiving the meter number packets
          if (isResponseCaught) {

            int bReceiveFlag = 0;
            int counterFlag = -1;
            int ABCBillSize = 0;
            CRC16 = 0;
            receivedMeterNo.setLength(0);


            if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
              int flagIndex2 = this.outer.communication.Comm.getResponseBuffer().indexOf(strCommand);
              // The digit after the marker is the highest packet index. For example, a '2' means
              // three packets are expected and counterFlag must reach 2.
              ABCBillSize = Integer.parseInt(String.valueOf(this.outer.communication.Comm.getResponseBuffer().charAt(flagIndex2 + 3)));
            }
            while (bReceiveFlag <= ABCBillSize) {
              if (!this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
                // A missing packet gets one 10 s wait; if it is still absent, the slot is counted
                // without data.
                Thread.sleep(10000);
              }
              if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
                int flagIndexBuffer = this.outer.communication.Comm.getResponseBuffer().indexOf(strCommand);
                try {
                  CRCCode = this.outer.communication.Comm.getResponseBuffer().substring(flagIndexBuffer, flagIndexBuffer + 16);
                  subCheckSum=CRCCode.substring(0,14);
                  // The CRC runs across all packets of an attempt and is reset to 0 at each
                  // attempt; only its low byte is compared with the packet's last two characters.
                  CRC16= Utils.generateChecksumCRC16(subCheckSum,CRC16);
                  hexcheckSum=String.format("%04X", CRC16 & 0xFFFF);
                  if(hexcheckSum.substring(2,4).equals(CRCCode.substring(14,16))) {
                    hexcheckSum =JSFProtocol.generateE5Packet(hexcheckSum);
                    // Characters 6 to 13, eight hex characters per packet, carry the number; an
                    // all-zero chunk is dropped.
                    if (!CRCCode.substring(6, 14).trim().matches("[0]+")) {
                      receivedMeterNo.append(CRCCode.substring(6, 14));
                    }
                    this.outer.communication.Comm.clearResponseBuffer();
                    //Send ACK for the packet.
                    mErrorMessage=this.outer.communication.sendCommand(hexcheckSum);
                    CRCCode="";
                    Thread.sleep(1000);
                    counterFlag++;
                  } else {
                    //Checksum mismatch ends the reception
                    break;
                  }
                } catch (Exception e) {
                  // An exception while cutting or checking a packet is only printed. The slot
                  // still counts, so the attempt ends incomplete and is retried if an attempt
                  // remains.
                  e.printStackTrace();
                }
              }
              bReceiveFlag++;
            }

            //Retry unless the complete meter number was received
            isResponseCaught = false;
            bLoopFlag = true;
            if (counterFlag == ABCBillSize) {
              strMeterNo = receivedMeterNo.toString();
              // The collected hex goes through HexToString and then convertOnlyASCII before it is
              // trimmed below.
              strMeterNo = Utils.convertOnlyASCII(Utils.HexToString(strMeterNo));
              isValidForConnect=true;
              bLoopFlag = false;
            }


          }
        }

      flagIndex++;
      }
      strMeterNo=strMeterNo.trim();
      if(isValidForConnect) {
        Encryption encryption = new Encryption();
        Timber.v("forFirstTimeConnect : %s", this.outer.communication.forFirstTimeConnect);
        // Records are written only on a first-time connect; otherwise a valid read just sets
        // gl_MeterNo.
        if (this.outer.communication.forFirstTimeConnect) {
          InstallerConsumerInfoTable consumerInfo = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), strMeterNo);
          if (consumerInfo == null) {
            consumerInfo = new InstallerConsumerInfoTable();
            consumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
          }
          consumerInfo.setConnectedDeviceName(this.outer.communication.Comm.getDeviceName());
          consumerInfo.setConnectedDeviceAddress(this.outer.communication.Comm.getDeviceAddress());
          consumerInfo.setMeterNo(strMeterNo);
          MeterConnectionInfoTable meterConnectedInfoAvailable = AppController.GetLastConnectedMeterInformation();
          if (meterConnectedInfoAvailable == null)
            meterConnectedInfoAvailable = new MeterConnectionInfoTable();
          meterConnectedInfoAvailable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());

          meterConnectedInfoAvailable.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
          meterConnectedInfoAvailable.setDeviceMacID(this.outer.communication.Comm.getDeviceAddress());
          // The device name is stored encrypted, while the MAC address is stored as is.
          meterConnectedInfoAvailable.setDeviceName(encryption.encrypt(this.outer.communication.Comm.getDeviceName()));
          meterConnectedInfoAvailable.setMeterSerialNumber(strMeterNo);

          AppController.UpdateLastConnectedMeterInformation(meterConnectedInfoAvailable);
          AppController.InsertInstallerConsumerInfo(consumerInfo, false);
          //Check for DG support
          this.outer.communication.isDGABCSupport(strMeterNo,null);
        }
        this.outer.communication.gl_MeterNo = strMeterNo;
      }
    }
    catch(Exception e){
      // Only an exception clears gl_MeterNo; an incomplete read without an exception leaves its
      // earlier value unchanged.
      this.outer.communication.gl_MeterNo = "";
      e.printStackTrace();
      Utils.LogException(e);
    }
    finally{
      if(!mErrorMessage.isEmpty()){
        Shared.showToastMsg(this.outer.communication._context,mErrorMessage);
      }
      // The outer result object is attached and posted even when no number was read.
      this.outer.communication.inter_GetMeterNo_callback.tobj = this.outer.result;
      this.outer.communication.mHandler.post(this.outer.communication.inter_GetMeterNo_callback);
    }
  }
}
