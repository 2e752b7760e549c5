/*
 * Connects the shared Bluetooth link on a worker thread, reading the link, context and handler
 * through the communication object of the StartConnectRunnable that starts it. On success it sets
 * the static isShouldbeDisconectFreedom flag and passes the caller's callback to the handler; on
 * failure it dismisses the progress message and shows a disconnected prompt.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;

class ConnectRunnable implements Runnable {
  final StartConnectRunnable outer;

  ConnectRunnable(StartConnectRunnable outer) {
    this.outer = outer;
  }

  public void run() {
    try {
      Shared.showProgressMessage(this.outer.communication._context, this.outer.communication._context.getString(R.string.connectingFreedom));
      // A link that is already connected skips connect(); a null link falls through to the error
      // branch below.
      if (this.outer.communication.Comm != null && !this.outer.communication.Comm.isConnected()) {
        this.outer.communication.Comm.connect();
        if (this.outer.communication.Comm == null || !this.outer.communication.Comm.isConnected()) {
          Shared.dismissProgressMessage(this.outer.communication._context);
          Shared.displayErrorPrompt(this.outer.communication._context, this.outer.communication._context.getString(R.string.socketDisconnected));
          return;
        }
      }
      if (this.outer.communication.Comm != null && this.outer.communication.Comm.isConnected()) {
        InstallerFreedomCommunication.isShouldbeDisconectFreedom=true;
        if (this.outer.callback != null) {
          // Posting puts the callback on the handler's thread instead of running it on this
          // worker.
          this.outer.communication.mHandler.post(this.outer.callback);
        }
      } else {
        Shared.dismissProgressMessage(this.outer.communication._context);
        Shared.displayErrorPrompt(this.outer.communication._context, this.outer.communication._context.getString(R.string.socketDisconnected));
      }
    } catch (Exception e) {
      // An exception dismisses the progress message but shows no prompt and posts no callback.
      e.printStackTrace();
      Utils.LogException(e);
      Shared.dismissProgressMessage(this.outer.communication._context);
    }
  }
}
