package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

/**
 * Result of an add or delete of a secondary user: the server's answer with the row it is about.
 */
public class SecondaryUserOperationDTO {
    public boolean isDeleteSlaveOperation;
    public SecondaryConsumerInfoTable secondaryConsumerInfoTable;
    public ViewConsumerSlaveResponse viewConsumerSlaveResponse;
}
