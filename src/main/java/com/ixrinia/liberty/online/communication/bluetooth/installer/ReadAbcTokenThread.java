/*
 * Reads this month's ABC token from the meter's main or auxiliary register over the shared link.
 * It checks a running CRC on each packet, acknowledges each good packet, and stores the assembled
 * token as an unsynced InstallerMeterReadingTable row. The outer object supplies the register
 * choice, meter number, disconnect choice and result data. The communication object holds the
 * link, the handler and the two done-flags isMainABCget and isAUXABCget. The finally block chains
 * to the other register's read through getABC when needed, and it posts the getABC callback only
 * once both flags are true.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.Date;

class ReadAbcTokenThread extends Thread {
  final InstallerFreedomCommunication$14 outer;

  ReadAbcTokenThread(InstallerFreedomCommunication$14 outer) {
    this.outer = outer;
  }

  public void run() {
    String errorMessage="";
    Enums.MeterReadingType meterType;
    if (this.outer.isMain) {
      meterType = Enums.MeterReadingType.Main;
    } else {
      meterType = Enums.MeterReadingType.Aux;
    }
    // If a token of this type is already stored for the current month, the request and receive
    // block is skipped, but the done-flag is still set and the finally block still runs.
    boolean isReadForToday = AppController.IsABCAlreadyReadForCurrentMonth(this.outer.meterNumber, meterType.toString());
    // The consumer is looked up before the try block so that the finally block can use its DG
    // support value even when reading throws.
    InstallerConsumerInfoTable installerConsumer=AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(),this.outer.meterNumber);
    try {
      // This is the reply marker searched for in the response buffer; every wait polls for it, and
      // every packet is cut starting at it.
      String strCommand = "C84";
      StringBuilder meterReadingDate = new StringBuilder();
      if(!this.outer.isMain){
        strCommand = "C88";
        // The done-flag for this register is set before any reading, so the register counts as
        // handled even if reading fails or is skipped.
        this.outer.communication.isAUXABCget=true;
      }
      else{
        this.outer.communication.isMainABCget=true;
      }
      if(!isReadForToday) {
        Shared.showProgressMessage(this.outer.communication._context, this.outer.communication._context.getString(R.string.getABCDialogMsg));
        int flagIndex = 0;
        boolean isResponseCaught = false;
        boolean bLoopFlag = true;
        //The timeout counter is shared by all retries
        int timeOut = 0;
        while (flagIndex < 3 && bLoopFlag) {
          if(this.outer.isMain){
            errorMessage=this.outer.communication.sendCommand("E5FF40CD0D");
          }
          else{
            errorMessage=this.outer.communication.sendCommand("E5FF80CD0D");
          }
          Thread.sleep(500L);
          try {
            // This loop polls every 500 ms. Because timeOut is never reset, the first attempt
            // waits up to 40 polls, about 20 s after the initial 500 ms sleep. Once timeOut has
            // reached 40, each later attempt polls only once before giving up.
            while (!this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
              Thread.sleep(500L);
              if (++timeOut >= 40) {
                break;
              }
            }
            if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
              //command response buffer
              isResponseCaught = true;
              bLoopFlag = false;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          flagIndex++;
        }
        //Start receiving the ABC packets
        if (isResponseCaught) {
          int bReceiveFlag = 0;
          int counterFlag = -1;
          int ABCBillSize = 0;
          String checksum = "";
          String hexcheckSum = "";
          int CRC16 = 0;
          Thread.sleep(200L);
          if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {

            int flagIndex2 = this.outer.communication.Comm.getResponseBuffer().indexOf(strCommand);
            // The single character three places after the marker is the highest packet index. For
            // example, a '3' there makes the loop below expect four packets, indexes 0 to 3. A
            // non-digit makes parseInt throw, which lands in the outer catch and shows the
            // not-generated toast.
            ABCBillSize = Integer.parseInt(String.valueOf(this.outer.communication.Comm.getResponseBuffer().charAt(flagIndex2+3)));
          }
          // Each pass handles one packet slot. A slot whose marker does not appear within 40 polls
          // is still counted, so counterFlag falls short and no token is stored.
          while(bReceiveFlag<=ABCBillSize){
            int recTimeOut = 0;
            while (!this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {

              Thread.sleep(500L);
              if (++recTimeOut >= 40) {
                break;
              }
            }
            if (this.outer.communication.Comm.getResponseBuffer().contains(strCommand)) {
              recTimeOut=this.outer.communication.Comm.getResponseBuffer().indexOf(strCommand);
              Thread.sleep(500L);
              try {
                // A packet is the 16 characters starting at the marker: 14 data characters
                // followed by 2 check characters.
                checksum = this.outer.communication.Comm.getResponseBuffer().substring(recTimeOut,recTimeOut+16);
              } catch (Exception e) {
                e.printStackTrace();
                break;
              }
              int charLength;
              String subCheckSum;
              String calculatedCheckSum;
              charLength = 14;
              subCheckSum = checksum.substring(0, charLength);
              // CRC16 is fed back in, so the checksum covers every packet so far and not just this
              // one. Only the low byte of the four-digit hex result is compared with the packet's
              // last two characters.
              CRC16 = Utils.generateChecksumCRC16(subCheckSum, CRC16);
              calculatedCheckSum = String.format("%04X", CRC16 & 0xFFFF);
              if (calculatedCheckSum.substring(2, 4).equals(checksum.substring(charLength, 16))) {
                hexcheckSum = JSFProtocol.generateE5Packet(calculatedCheckSum);
                // This keeps the ten characters that follow the three-character marker and its
                // count digit.
                meterReadingDate.append(checksum.substring(4, 14));
                // The buffer is cleared before the ACK goes out, so that the next marker found
                // belongs to the next packet.
                this.outer.communication.Comm.clearResponseBuffer();
                counterFlag++;
                //Send ACK for the packet.
                this.outer.communication.sendCommand(hexcheckSum);
                checksum = "";
              } else {
                //Checksum mismatch ends the reception
                break;
              }
            }
            bReceiveFlag++;
          }

          String strMeterReadingDate="";
          // counterFlag starts at -1 and rises once per verified packet, so it equals ABCBillSize
          // only when every expected packet passed its check; with a count digit of 3, four good
          // packets are needed.
          if (counterFlag == ABCBillSize){
            strMeterReadingDate=meterReadingDate.toString();
            strMeterReadingDate=Utils.ReverseByteWise(strMeterReadingDate);
            //For avoiding zero reading
            if(strMeterReadingDate.trim().matches("[0]+")){
              strMeterReadingDate="No ABC generated for this month.";
            }
          }
          // An incomplete reception leaves the string empty, and an all-zero token is replaced by
          // the placeholder text; both end in the same toast and store nothing.
          if(strMeterReadingDate.equals("")||strMeterReadingDate.equals("No ABC generated for this month.")) {
            //Not reading OR Zero reading
            Shared.showToastMsg(this.outer.communication._context, this.outer.communication._context.getString(R.string.abcNotGenrated));

          }
          else{
            // A complete non-zero token is saved with the current month formatted as MMM-yyyy and
            // the communication object's local id, marked NotSync in both reason and sync status.
            InstallerMeterReadingTable installerMeterReading= new InstallerMeterReadingTable();
            installerMeterReading.setABCToken(strMeterReadingDate);
            installerMeterReading.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
            installerMeterReading.setLocalId(this.outer.communication.mLocalId);
            installerMeterReading.setMeterSerialNumber(this.outer.meterNumber);
            installerMeterReading.setReadingType(meterType.toString());
            installerMeterReading.setMonth(Utils.formatDateTime(new Date(),"MMM-yyyy"));
            installerMeterReading.setReadingDate(Utils.getCurrentDate());
            installerMeterReading.setReason(Enums.SyncStatus.NotSync.toString());
            installerMeterReading.setSyncStatus(Enums.SyncStatus.NotSync.toString());
            AppController.InsertUpdateInstallerMeterReadInformation(installerMeterReading);
          }

        }
      }
    }
    catch(Exception e){
      e.printStackTrace();
      Shared.showToastMsg(this.outer.communication._context, this.outer.communication._context.getString(R.string.abcNotGenrated));
    }
    finally{
      //If ABC is Main, then check for Aux only if DG is supported OR support is not checked.
      if(this.outer.isMain){
        // If an aux token is already stored for this month, aux is marked done without being read
        // again.
        if(!AppController.IsABCAlreadyReadForCurrentMonth(this.outer.meterNumber, Enums.MeterReadingType.Aux.toString())) {
          boolean isDGSupportChecked=true;
          // A missing consumer row or a getIsDGSupport value of 0 means support was never checked,
          // so the meter is queried through isDGABCSupport. A value of 2 means unsupported, and
          // any other value means supported.
          if(installerConsumer==null || installerConsumer.getIsDGSupport()==0) {
            isDGSupportChecked=false;
          }
          boolean isDGSupported=false;
          if(installerConsumer!=null) {
            if (installerConsumer.getIsDGSupport() == 2) {
              isDGSupported=false;
            }
            else{
              isDGSupported=true;
            }
          }
          if(!isDGSupportChecked) {
           isDGSupported=this.outer.communication.isDGABCSupport(this.outer.meterNumber,null);
          }
          // The auxiliary read starts only when DG is supported and the auxiliary read has not
          // already been done. Otherwise the auxiliary is marked done, so the callback condition
          // below can still be met.
          if(isDGSupported && !this.outer.communication.isAUXABCget){
            this.outer.communication.getABC(this.outer.meterNumber, false, this.outer.disconnect, this.outer.data);
          }
          else{
            this.outer.communication.isAUXABCget= true;
          }
        }
        else{
          this.outer.communication.isAUXABCget= true;
        }
      }
      else{
        // After an auxiliary read, the main read is started if it has not been done yet.
        if(!this.outer.communication.isMainABCget){
          this.outer.communication.getABC(this.outer.meterNumber,true,this.outer.disconnect,this.outer.data);
        }
      }
      // The static flag takes this request's disconnect choice, replacing the true value that
      // ConnectRunnable sets on connect.
      InstallerFreedomCommunication.isShouldbeDisconectFreedom=this.outer.disconnect;
      if(this.outer.communication.isMainABCget&&this.outer.communication.isAUXABCget) {
        // errorMessage holds only the result of the last request sent in the retry loop; the ACK
        // sends' results are not kept.
        if (!errorMessage.isEmpty())
          Shared.showToastMsg(this.outer.communication._context, errorMessage);
        this.outer.communication.inter_getABC_callback.tobj = this.outer.data;
        this.outer.communication.mHandler.post(this.outer.communication.inter_getABC_callback);
      }
    }

  }
}
