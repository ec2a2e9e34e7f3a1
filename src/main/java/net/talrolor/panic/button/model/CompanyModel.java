/*
 * Gson mapping of the companies reply. Fields are filled by reflection from JSON keys of the same
 * name, except status, which @SerializedName binds to the capitalised Status key. Unknown keys are
 * ignored, and missing ones leave null or 0.
 */
package net.talrolor.panic.button.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The security companies reply, {"data":{"Status":200,"response":[...]}}, as Gson reads it.
 */
public class CompanyModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A reply without Status leaves 0 here, not 200.
         */
        @SerializedName("Status")
        private int status;
        private List<ResponseBean> response;

        public int getStatus() {
            return status;
        }

        public List<ResponseBean> getResponse() {
            return response;
        }

        public static class ResponseBean {
            private String company_name;
            private String security_number;
            private String company_image;

            public String getCompany_name() {
                return company_name;
            }

            public String getSecurity_number() {
                return security_number;
            }

            public String getCompany_image() {
                return company_image;
            }
        }
    }
}
