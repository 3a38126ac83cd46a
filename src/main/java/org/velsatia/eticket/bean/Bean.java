/*
 * Groups a code and message, key, timestamp and nonce values, channel and customer ids, and an
 * HTTP body, each with a getter and setter. A static nested class holds a set of header strings
 * that includes a signature, and an inner class holds its own separate code and message pair.
 */
package org.velsatia.eticket.bean;

public class Bean {
    private String code;
    private String msg;
    private String ccbKey;
    private String ccbTimestamp;
    private String ccbNonce;

    private String channelID;
    private String custId;

    /**
     * The accessor names CHANNEL_ID and CUST_ID differ from the fields channelID and custId, so
     * code that maps by field name sees the camel-case names, while code that maps by getter sees
     * the upper-case ones.
     */
    public String getCHANNEL_ID() {
        return channelID;
    }

    public String getCUST_ID() {
        return custId;
    }

    public void setCHANNEL_ID(String CHANNEL_ID) {
        this.channelID = CHANNEL_ID;
    }

    public void setCUST_ID(String CUST_ID) {
        this.custId = CUST_ID;
    }


    public String getCcbKey() {
        return ccbKey;
    }

    public String getCcbNonce() {
        return ccbNonce;
    }

    public String getCcbTimestamp() {
        return ccbTimestamp;
    }

    public void setCcbKey(String ccbKey) {
        this.ccbKey = ccbKey;
    }

    public void setCcbNonce(String ccbNonce) {
        this.ccbNonce = ccbNonce;
    }

    public void setCcbTimestamp(String ccbTimestamp) {
        this.ccbTimestamp = ccbTimestamp;
    }

    /**
     * Static, so it can be created without a Bean. Its five fields store header values as plain
     * strings, and the signature is only stored here, not computed.
     */
    public static class contentType{
        private String Content_Type;
        private String ccb_Key;
        private String ccb_Timestamp;
        private String ccb_Nonce;
        private String ccb_Signature;

        public String getCcb_Key() {
            return ccb_Key;
        }

        public String getCcb_Nonce() {
            return ccb_Nonce;
        }

        public String getCcb_Signature() {
            return ccb_Signature;
        }

        public String getCcb_Timestamp() {
            return ccb_Timestamp;
        }

        public String getContent_Type() {
            return Content_Type;
        }

        public void setCcb_Key(String ccb_Key) {
            this.ccb_Key = ccb_Key;
        }

        public void setCcb_Nonce(String ccb_Nonce) {
            this.ccb_Nonce = ccb_Nonce;
        }

        public void setCcb_Signature(String ccb_Signature) {
            this.ccb_Signature = ccb_Signature;
        }

        public void setCcb_Timestamp(String ccb_Timestamp) {
            this.ccb_Timestamp = ccb_Timestamp;
        }

        public void setContent_Type(String contentType) {
            this.Content_Type = contentType;
        }
    }

    public String getHttpBody() {
        return httpBody;
    }

    private contentType mContentType;


    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    private String httpBody;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setHttpBody(String httpBody) {
        this.httpBody = httpBody;
    }


    /**
     * Not static, so each instance needs an enclosing Bean, as in bean.new responseDate(). Inside
     * it, code and msg are its own fields and hide the outer Bean's fields of the same names.
     */
    public class responseDate{
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

}
