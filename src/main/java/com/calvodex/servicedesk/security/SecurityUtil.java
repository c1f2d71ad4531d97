package com.calvodex.servicedesk.security;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted URL parameters: links sent in mails carry their parameters encrypted with the
 * installation's key (setting Security / URLEncryptionKey, made on first use), and each encrypted
 * value is kept under an id (table EncryptedURL).
 */
public class SecurityUtil {

    private static SecurityUtil securityUtil = null;

    private final SecureRandom random = new SecureRandom();

    public static SecurityUtil getInstance() throws Exception {
        if (securityUtil == null) {
            securityUtil = new SecurityUtil();
        }
        return securityUtil;
    }

    /**
     * The parameters as name=value pairs in name order joined by "&", AES-GCM encrypted; the result is
     * the IV and the cipher text in URL-safe Base64.
     */
    public String encryptParamValues(Map params, Object arg2) throws Exception {
        StringBuilder plain = new StringBuilder();
        for (Object entry : new TreeMap(params).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
        byte[] cipherText = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array());
    }

    /** Keeps the encrypted value and returns its new id. */
    public Long getUrlId(String encoded) throws Exception {
        DataObject dobj = DataAccessUtil.getInstance().constructDataObject();
        Row row = new Row("EncryptedURL");
        row.set("ENCODEDVALUE", encoded);
        dobj.addRow(row);
        ResourcesUtil.getInstance().add(dobj);
        return row.getLong("URLID");
    }

    /** The encrypted value kept under the id, or null. */
    public String getEncodeKey(Long encryptedUrlId) throws Exception {
        return (String) WorkOrderUtil.getInstance().getRequestValue("EncryptedURL", "ENCODEDVALUE", encryptedUrlId, "URLID");
    }

    private SecretKeySpec getKey() throws Exception {
        String key = GlobalConfigUtil.getInstance().getGlobalConfigValue("URLEncryptionKey", "Security");
        if (key == null) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            key = Base64.getEncoder().encodeToString(bytes);
            DataObject dobj = DataAccessUtil.getInstance().constructDataObject();
            Row row = new Row("GlobalConfig");
            row.set("CATEGORY", "Security");
            row.set("PARAMETER", "URLEncryptionKey");
            row.set("PARAMVALUE", key);
            dobj.addRow(row);
            ResourcesUtil.getInstance().add(dobj);
        }
        return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
    }
}
