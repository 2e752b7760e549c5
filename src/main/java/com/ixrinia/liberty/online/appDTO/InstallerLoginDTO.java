package com.ixrinia.liberty.online.appDTO;

import java.util.List;

/**
 * Installer login input. The URL list and its counter are kept together, as in ConsumerLoginDTO.
 */
public class InstallerLoginDTO {
    public String userId;
    public String mobileNo;
    public String password;
    public boolean overwriteBaseUrl;
    public List<String> sumoMobileApiUrlList;
    public int sumoMobileApiUrlListCounter;
    public boolean isResponseFromDefaultSumoHesUrl;
    public String sumoHesUrl;
}
