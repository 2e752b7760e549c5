/*
 * Builds an authentication header for a host app from consumer app rows stored on the device.
 * getAuthHeader loads rows for a supplier code, and for each row checkNGetHostSecret parses its
 * JSON list of host secrets, takes an entry whose host app type matches hostCode, RSA-decrypts
 * that secret and the session password, and AES-encrypts them; the bytes become a hex password in
 * authHeaderResult. hostCode, secretKey and the supplier-tracking fields are instance state:
 * getAuthHeader must set hostCode before the other two methods are used, and none of this state is
 * reset between calls.
 */
package com.ixrinia.liberty.online.controller;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.webAPI.dto.HostAppAuthHeaderInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostModel;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostSecrets;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

public class HostAuthHeaderController {
    public MobileWebHostModel mobileWebHostModel;
    private String secretKey, sessionPassword;
    private Integer hostCode;
    private String currentSupplierCode, previousSupplierCode;
    private boolean isDuplicateOverSupplier = false, isSecretFound = false;

    /**
     * Returned unchanged, with result code 1, when the database gives no rows; the same object is
     * reused and overwritten on every call.
     */
    HostAppAuthHeaderInfo authHeaderResult = new HostAppAuthHeaderInfo("", 0L, 1);

    /**
     * Encodes the three strings as UTF-8 and passes them in this order, with the flag true, to
     * CryptoUtil.aesEncrypt.
     */
    public static byte[] generateSessionPassword(String sessionRandomGenerator, String secretKey, String SessionPasswordStr) {
        return CryptoUtil.aesEncrypt(
                sessionRandomGenerator.getBytes(StandardCharsets.UTF_8),
                secretKey.getBytes(StandardCharsets.UTF_8),
                SessionPasswordStr.getBytes(StandardCharsets.UTF_8), true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] checkNGetHostSecret(@NonNull MobileWebHostModel mobileWebHostModel) {
        List<MobileWebHostSecrets> mobileWebHostSecretsList = new Gson().fromJson(mobileWebHostModel.mobileWebHostSecretsList, new TypeToken<List<MobileWebHostSecrets>>() {
        }.getType());
        for (MobileWebHostSecrets mobileWebHostSecrets : mobileWebHostSecretsList) {
            if (mobileWebHostSecrets.getHostAppType() == hostCode) {
                secretKey = mobileWebHostSecrets.getSecret();
                // A match after one has already succeeded under a different supplier code sets the
                // duplicate flag without decrypting; e.g. a row under "A" succeeds, then a match
                // under "B" makes getAuthHeader return code 2.
                if (isSecretFound && !Objects.equals(currentSupplierCode, previousSupplierCode)) {
                    isDuplicateOverSupplier = true;
                    break;
                }
                try {
                    String decryptedSecret = CryptoUtil.rsaDecrypt(secretKey, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
                    sessionPassword = CryptoUtil.rsaDecrypt(mobileWebHostModel.sessionPassword, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
                    byte[] getAuthBytes = generateSessionPassword(decryptedSecret, "                ", sessionPassword);
                    isSecretFound = true;
                    previousSupplierCode = currentSupplierCode;
                    return getAuthBytes;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] getAuth(@NonNull MobileWebHostModel mobileWebHostModel) {
        List<MobileWebHostSecrets> mobileWebHostSecretsList = new Gson().fromJson(mobileWebHostModel.mobileWebHostSecretsList, new TypeToken<List<MobileWebHostSecrets>>() {
        }.getType());
        for (MobileWebHostSecrets mobileWebHostSecrets : mobileWebHostSecretsList) {
            if (mobileWebHostSecrets.getHostAppType() == hostCode) {
                secretKey = mobileWebHostSecrets.getSecret();
            }
        }
        try {
            String decryptedSecret = CryptoUtil.rsaDecrypt(secretKey, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
            sessionPassword = CryptoUtil.rsaDecrypt(mobileWebHostModel.sessionPassword, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
            return generateSessionPassword(decryptedSecret, "                ", sessionPassword);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public HostAppAuthHeaderInfo getAuthHeader(Integer hostCode, String supplierSortCode) {
        this.hostCode = hostCode;
        List<ConsumerInfoTable> hostAppAuthHeaderInfos = DBHelper.GetConsumerApp(supplierSortCode);
        boolean isAllSupplierWise = false;
        // Only an empty supplier code can make the loop visit every row, and only when those rows
        // span more than one supplier; otherwise it stops after the first row.
        if (supplierSortCode.equals("")) {
            isAllSupplierWise = getSupplierInfoGroupBy(hostAppAuthHeaderInfos);
        }
        for (ConsumerInfoTable consumerInfoTable : hostAppAuthHeaderInfos) {
            currentSupplierCode = consumerInfoTable.getSupplierSortCode();
            mobileWebHostModel = new MobileWebHostModel(consumerInfoTable.getAppRequestId(), consumerInfoTable.getAppRegistrationID(), consumerInfoTable.getSession(), consumerInfoTable.getMobileWebHostSecrets());
            byte[] data = checkNGetHostSecret(mobileWebHostModel);
            if (isDuplicateOverSupplier) {
                authHeaderResult.password = "";
                authHeaderResult.userId = 0L;
                authHeaderResult.resultCode = 2;
                break;
            }
            if (data != null) {
                String base64Encoded = Base64.getEncoder().encodeToString(data);
                String hex = HexUtils.byteArrayToHexString(data, data.length);
                secretKey = hex;
                authHeaderResult.password = hex;
                authHeaderResult.userId = mobileWebHostModel.appRegistrationId;
                authHeaderResult.resultCode = 0;
            } else {
                authHeaderResult.password = "";
                authHeaderResult.userId = 0L;
                authHeaderResult.resultCode = 1;
            }
            // When every row is visited, each one overwrites the result, so the last row decides
            // it unless a duplicate stops the loop first.
            if (!isAllSupplierWise) {
                break;
            }
        }

        return authHeaderResult;

    }

    /**
     * True only when there are at least two rows and some supplier code differs from the first,
     * e.g. "A", "A", "B"; empty or single-row lists give false.
     */
    public boolean getSupplierInfoGroupBy(List<ConsumerInfoTable> listHost) {
        if (listHost.size() > 1) {
            String oldSupplier = listHost.get(0).getSupplierSortCode();
            for (ConsumerInfoTable eachHost : listHost) {
                if (!oldSupplier.equals(eachHost.getSupplierSortCode())) {
                    return true;
                }
            }
        }
        return false;
    }

}
