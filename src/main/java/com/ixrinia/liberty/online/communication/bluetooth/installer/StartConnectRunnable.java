package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

/**
 * Only starts the connect thread. This catch covers thread start alone; failures inside the
 * connect are handled in ConnectRunnable.
 */
class StartConnectRunnable implements Runnable {
  final InstallerFreedomCommunication communication;
  final Runnable callback;

  StartConnectRunnable(InstallerFreedomCommunication communication, Runnable callback) {
    this.communication = communication;
    this.callback = callback;
  }

  public void run() {
    try {
      new Thread(new ConnectRunnable(this)).start();
    } catch (Exception e) {
      e.printStackTrace();
      Utils.LogException(e);
      Shared.dismissProgressMessage(communication._context);
    }
  }
}
