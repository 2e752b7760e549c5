/*
 * Receives the consumer record the user picked among multiple matches and copies its company name,
 * meter number and utility reference number onto the shared loginDto. It then repeats the
 * secondary consumer login with that loginDto. Exceptions are printed, and the method returns null
 * either way.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

class SecondaryConsumerSupplierOptionCallback implements IAnonymousCallback<Void, ConsumerAppUserInfo> {
    final SecondaryConsumerLoginResponseRunnable task;

    SecondaryConsumerSupplierOptionCallback(SecondaryConsumerLoginResponseRunnable task) { this.task = task; }

    @Override
    public Void execute(ConsumerAppUserInfo obj) {
        try {

            task.callback.loginDto.companyName = obj.getCompanyName();
            task.callback.loginDto.meterNo = obj.getMeterNo();
            task.callback.loginDto.utilityRefNumber = obj.getUtilityRefNo();
            APIClientWorker.loginSecondaryConsumer(task.callback.activity, task.callback.loginDto);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
