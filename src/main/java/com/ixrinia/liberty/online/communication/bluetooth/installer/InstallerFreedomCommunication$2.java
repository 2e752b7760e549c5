package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

/**
 * Only starts the connect thread. This catch covers thread start alone; failures inside the
 * connect are handled in InstallerFreedomCommunication$2$1.
 */
class InstallerFreedomCommunication$2 implements Runnable {
  final InstallerFreedomCommunication communication;
  final Runnable callback;

  InstallerFreedomCommunication$2(InstallerFreedomCommunication communication, Runnable callback) {
    this.communication = communication;
    this.callback = callback;
  }

  public void run() {
    try {
      new Thread(new InstallerFreedomCommunication$2$1(this)).start();
    } catch (Exception e) {
      e.printStackTrace();
      Utils.LogException(e);
      Shared.dismissProgressMessage(communication._context);
    }
  }
}
