package net.velberio.plusnetworking.signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Assina as requisições com HMAC-SHA256, em Base64
 */
public final class RequestSigner {
    public final String keyId;
    private final String secret;

    public RequestSigner(String keyId, String secret) {
        this.keyId = keyId;
        this.secret = secret;
    }

    public String sign(String data, String clientId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(mac.doFinal(clientId.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
