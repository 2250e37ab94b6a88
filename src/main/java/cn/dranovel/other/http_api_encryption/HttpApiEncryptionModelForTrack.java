package cn.dranovel.other.http_api_encryption;

/**
 * The text a request sign was made from (Base64, without the key) and the sign it gave, kept for
 * error reports.
 */
public class HttpApiEncryptionModelForTrack {
    private String encryptBeforeString = "";
    private String encryptAfterString = "";

    public String getEncryptBeforeString() {
        return encryptBeforeString;
    }

    public void setEncryptBeforeString(String encryptBeforeString) {
        this.encryptBeforeString = encryptBeforeString;
    }

    public String getEncryptAfterString() {
        return encryptAfterString;
    }

    public void setEncryptAfterString(String encryptAfterString) {
        this.encryptAfterString = encryptAfterString;
    }
}
