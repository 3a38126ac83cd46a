/*
 * Models the response to a face-model verify call made through the union service. The constructor
 * registers SubBean with the base class as the type of the nested JSON bean. getSubJsonBean never
 * returns null: it substitutes an empty SubBean. SubBean's getters read the comparison flag,
 * similarity score and encoded result from the nested fields.
 */
package com.symetor.framework.transaction.facerecognition.unionservice;

import androidx.annotation.NonNull;

import Utils.LogHelper;
import com.symetor.framework.transaction.facerecognition.unionservice.base.FaceUnionServiceBaseResponse;
import com.symetor.framework.transaction.securityserver.SecurityServerTxRouteResponse;

public class FaceUnionFaceModelVerifyResponse extends FaceUnionServiceBaseResponse {
    private static final String TAG = "FaceUnionFaceModelVerifyResponse";

    public FaceUnionFaceModelVerifyResponse() {
        super();
        // Runs in the constructor, so the SubBean type is registered on the base before any caller
        // can use this response.
        setSubJsonBeanClass(SubBean.class);
    }

    @Override
    public String toString() {
        // Uses the overridden getSubJsonBean, so this prints an empty SubBean rather than "null"
        // when nothing was parsed.
        return "FaceUnionFaceModelVerifyResponse{}" + getSubJsonBean();
    }

    @NonNull
    @Override
    public SecurityServerTxRouteResponse.BaseEnCodeJsonBean getSubJsonBean() {
        SecurityServerTxRouteResponse.BaseEnCodeJsonBean subJsonBean = super.getSubJsonBean();
        if (subJsonBean == null) {
            // A new empty SubBean is created on every call and not stored, so changes made to it
            // are lost. Its getters then report false and 0.
            return new SubBean();
        } else {
            return subJsonBean;
        }
    }

    public static class SubBean extends SecurityServerTxRouteResponse.BaseEnCodeJsonBean {
        public String Cmp_Rslt_Ind = "";
        public String Rslt_Ret_Inf = "";
        public String Smlr_Dgr_Cmnt = "";
        public String Enc_Rslt_Info = "";

        public boolean getAuthResult() {
            // Only the exact lowercase text "true" counts as a match; "TRUE" or "1" yields false.
            return "true".equals(Cmp_Rslt_Ind);
        }

        public String getAuthResultStr() {
            return Cmp_Rslt_Ind;
        }

        public double getAuthScore() {
            double score = 0;
            try {
                // "87.5" parses to 87.5. Text such as "" or "abc" throws NumberFormatException,
                // which is logged, and 0 is returned. A failed parse therefore looks the same as a
                // real score of zero, and getAuthScoreStr gives the raw text.
                score = Double.valueOf(Smlr_Dgr_Cmnt);
            } catch (NumberFormatException e) {
                LogHelper.AppLog.error(e.getMessage());
            }
            return score;
        }

        public String getAuthScoreStr() {
            return Smlr_Dgr_Cmnt;
        }

        public String getAuthEncodeResult() {
            return Enc_Rslt_Info;
        }

        @Override
        public String toString() {
            return "SubBean{" +
                    "Cmp_Rslt_Ind='" + Cmp_Rslt_Ind + '\'' +
                    ", Rslt_Ret_Inf='" + Rslt_Ret_Inf + '\'' +
                    ", Smlr_Dgr_Cmnt='" + Smlr_Dgr_Cmnt + '\'' +
                    ", Enc_Rslt_Info='" + Enc_Rslt_Info + '\'' +
                    '}';
        }
    }
}
