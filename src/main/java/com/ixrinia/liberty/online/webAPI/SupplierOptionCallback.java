/*
 * Receives the consumer record the user picked from the supplier options. It copies the record's
 * company name, meter number and utility reference into the owner's shared loginDto, then restarts
 * loginConsumer with the same activity and callback.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

class SupplierOptionCallback implements IAnonymousCallback<Void, ConsumerAppUserInfo>{
    final RegisterMobileUserResponder responder;

    SupplierOptionCallback(RegisterMobileUserResponder responder) {
        this.responder = responder;
    }

    @Override
    public Void execute(ConsumerAppUserInfo param) {
            try {
                this.responder.owner.loginDto.companyName = param.getCompanyName();
                this.responder.owner.loginDto.meterNo = param.getMeterNo();
                this.responder.owner.loginDto.utilityRefNumber = param.getUtilityRefNo();

                APIClientWorker.loginConsumer(this.responder.owner.activity, this.responder.owner.loginDto, this.responder.owner.callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The return value is always null. Only the side effect matters.
        return null;
    }
}
